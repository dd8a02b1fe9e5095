package com.netease.snailread.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * A checkable button whose drawables follow state_checked. Unlike a RadioButton a click does not
 * check it: the screen decides in its click listener. setChecked tells the CheckChangeListener
 * when the state changes; setCheckedWithoutEvent does not. The state survives a configuration
 * change.
 */
public class NeteaseRadioButton extends TextView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    public interface CheckChangeListener {
        void onCheckChanged(boolean isChecked);
    }

    private boolean checked;
    private CheckChangeListener checkChangeListener;

    public NeteaseRadioButton(Context context) {
        this(context, null);
    }

    public NeteaseRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnCheckChangedListener(CheckChangeListener listener) {
        this.checkChangeListener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            setCheckedWithoutEvent(checked);
            if (checkChangeListener != null) {
                checkChangeListener.onCheckChanged(checked);
            }
        }
    }

    public void setCheckedWithoutEvent(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SaveState state = new SaveState(super.onSaveInstanceState());
        state.checked = checked;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SaveState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SaveState saved = (SaveState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        setCheckedWithoutEvent(saved.checked);
    }

    static class SaveState extends BaseSavedState {

        public static final Parcelable.Creator<SaveState> CREATOR = new SaveStateCreator();

        boolean checked;

        SaveState(Parcelable superState) {
            super(superState);
        }

        SaveState(Parcel in) {
            super(in);
            checked = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(checked ? 1 : 0);
        }
    }
}
