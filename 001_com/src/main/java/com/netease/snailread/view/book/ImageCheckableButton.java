/*
 * A clickable RelativeLayout that acts as a checkable button. It builds an ImageView and a
 * TextView as children, either with the text centered over a full-size icon or with the icon
 * placed before the text. Each click toggles the checked flag, and onCreateDrawableState adds
 * state_checked so both children, which duplicate the parent's state, can switch drawables and
 * colors with it. The starting value comes from the android:checked attribute. The flag is carried
 * through instance-state saving in SaveState.
 */
package com.netease.snailread.view.book;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.snailread.R;

public class ImageCheckableButton extends RelativeLayout implements View.OnClickListener, Checkable {

    /**
     * State array merged into the drawable state whenever the button is checked.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean checked;
    private ImageView iconView;
    private TextView textView;
    private Context context;
    /**
     * Read from icb_iconAtStart; it chooses between the side-by-side and the stacked layout.
     */
    private boolean iconAtStart = false;

	public ImageCheckableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		String auth = "http://schemas.android.com/apk/res/android";
		// android:checked is read as a raw attribute string, which is null when absent. Anything
		// other than "true" in any case parses to false.
		String checkbox = attrs.getAttributeValue(auth, "checked");
		boolean defaultIsChecked = checkbox != null ? Boolean.parseBoolean(checkbox) : false;
		initImageCheckableButton(context, attrs);
		// checked starts false, so setChecked(false) is a no-op, while true refreshes the drawable
		// state.
		setChecked(defaultIsChecked);
		// The button toggles itself through this listener; setting another click listener replaces
		// it and stops the toggling.
		setOnClickListener(this);
		setClickable(true);
	}

	public ImageCheckableButton(Context context) {
		super(context);
		this.context = context;
		initImageCheckableButton(context, null);
		setChecked(false);
		setOnClickListener(this);
		setClickable(true);
	}

    private void initImageCheckableButton(Context context, AttributeSet attrs) {
        ColorStateList textColor = null;
        Drawable icon = null;
        CharSequence text = null;

		int defaultTextColor = Color.WHITE;
		int defaultIconWidth = 0;
		int defaultIconHeight = 0;
        // Uses scaledDensity, so this default follows the user's font scale.
        float textSize = dpToPx(context, 14);

		TypedArray ta = null;
		if (null != attrs) {
			ta = context.obtainStyledAttributes(attrs, R.styleable.ImageCheckableButton);
		}

		if (null != ta) {
			// If any read throws, the later attributes keep their defaults.
			try {
				icon = ta.getDrawable(R.styleable.ImageCheckableButton_icb_icon);
				textSize = ta.getDimension(R.styleable.ImageCheckableButton_icb_textSize, dpToPx(context, 14));
				// The fallback of 44 is a raw pixel count, not dp.
				defaultIconWidth = ta.getDimensionPixelSize(R.styleable.ImageCheckableButton_icb_iconWidth, 44);
				defaultIconHeight = ta.getDimensionPixelSize(R.styleable.ImageCheckableButton_icb_iconHeight, 44);
				text = ta.getText(R.styleable.ImageCheckableButton_icb_text);
				// icb_textColor is read twice. A color state list wins over the single color when
				// present.
				textColor = ta.getColorStateList(R.styleable.ImageCheckableButton_icb_textColor);
				defaultTextColor = ta.getColor(R.styleable.ImageCheckableButton_icb_textColor, Color.WHITE);
                // Any nonzero integer puts the icon at the start.
                iconAtStart = ta.getInt(R.styleable.ImageCheckableButton_icb_iconAtStart, 0) != 0 ? true : false;
			} catch (Exception e) {

			} finally {
                // Recycled in finally so the TypedArray is released even when a read throws.
                ta.recycle();
            }
		}

		iconView = new ImageView(context);
		// Lets the child take checked and pressed state from this layout, so state-list drawables
		// and colors react to the parent.
		iconView.setDuplicateParentStateEnabled(true);
		// The id is needed as the anchor for the text's RIGHT_OF rule.
		iconView.setId(R.id.img_checkable_btn_id);

		textView = new TextView(context);
		textView.setDuplicateParentStateEnabled(true);

        if(iconAtStart) {
            RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(defaultIconWidth, defaultIconHeight);
            iconViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            addView(iconView, iconViewParams);
            RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_checkable_btn_id);
            // The gap is 8 raw pixels, independent of density.
            textViewParams.leftMargin = 8;
            textViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            addView(textView, textViewParams);
        }else {

            // In the default layout the icon fills the whole button and the text is centered on
            // top of it.
            RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(iconView, iconViewParams);
			RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			addView(textView, textViewParams);
        }
        if (icon != null) {
			iconView.setImageDrawable(icon);
        }
        if (textColor != null) {
        	textView.setTextColor(textColor);
        }
        else
        {
        	textView.setTextColor(defaultTextColor);
        }
		// The size is already in pixels, so it is set with the px unit to avoid scaling it a
		// second time.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// Null text becomes an empty string.
		textView.setText(text == null ? "" : text);
	}

    public void setImageDrawable(Drawable drawable) {
        if (iconView != null) {
            iconView.setImageDrawable(drawable);
            invalidate();
        }
    }

	public void setText(String text) {
		if (textView != null) {
			textView.setText(text);
		}
	}

	public void setTextColor(int color) {
		if (textView != null) {
			textView.setTextColor(color);
			invalidate();
		}
	}

	public void setTextColor(ColorStateList color) {
		if (textView != null) {
			textView.setTextColor(color);
			invalidate();
		}
	}

    @Override
    public void onClick(View v) {
        toggle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshDrawableState();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to write state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

	@Override
	public void toggle() {
        setChecked(!checked);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
        // The drawable state is refreshed only on a real change, so repeated calls with the same
        // value do nothing.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
	}

    /**
     * Carries the checked flag as a boxed Boolean. The constructor from a Parcel reads fields in
     * the same order writeToParcel writes them.
     */
    static class SaveState extends BaseSavedState {
        boolean checked;

        public SaveState(Parcelable superState) {
            super(superState);
        }

        public SaveState(Parcel in) {
            super(in);
            checked = (Boolean) in.readValue(null);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(checked);
        }

        public static final Creator<SaveState> CREATOR = new SaveStateCreator();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        Parcelable superState = super.onSaveInstanceState();
        SaveState saveState = new SaveState(superState);

        saveState.checked = isChecked();

        return saveState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast requires the state to have come from this class's onSaveInstanceState.
        SaveState saveState = (SaveState) state;

        super.onRestoreInstanceState(saveState.getSuperState());

        setChecked(saveState.checked);
    }

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the cast rounds to nearest: 14 dp at scaledDensity 2.625 is 36.75 +
		// 0.5, which gives 37.
		return (int) (dp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
