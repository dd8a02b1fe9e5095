/*
 * Provides a ProgressBar whose indeterminate drawable is a CircularProgressDrawable configured
 * from XML attributes, with resource values as fallbacks. The constructor reads color, color
 * array, sweep and rotation speeds, sweep angle limits and stroke width ratio, then passes them to
 * the drawable's builder. In layout-editor preview it skips all of this and uses the builder's
 * defaults.
 */
package com.netease.nim.uikit.view.progressbars;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.netease.snailread.R;

public class CircularProgressBar extends ProgressBar {

    /**
     * Holds the drawable built in the constructor; it stays null when the view is created in edit
     * mode.
     */
    private CircularProgressDrawable indeterminateDrawable;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        // The default style comes from the theme attribute cpbStyle, so a theme can supply every
        // cpb_ value.
        this(context, attrs, R.attr.cpbStyle);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In preview the constructor returns early with a default drawable, so no styled
        // attributes or resources are read.
        if (isInEditMode()) {
            setIndeterminateDrawable(new CircularProgressDrawable.Builder(context)
                    .build());
            return;
        }

        final Resources res = context.getResources();

        // Each value resolves from the XML attrs first, then from the style named by defStyleAttr;
        // no default style resource is given (0).
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar,
                defStyleAttr, 0);


        int color = a.getColor(R.styleable.CircularProgressBar_cpb_color,
                res.getColor(R.color.color_split_line_ececec));
        // A result of 0 means no color array attribute was set.
        int colorsId = a.getResourceId(R.styleable.CircularProgressBar_cpb_colors, 0);
        // Float defaults are kept as string resources and parsed here; a string that is not a
        // valid float throws NumberFormatException.
        float sweepSpeed = a.getFloat(R.styleable.CircularProgressBar_cpb_sweep_speed,
                Float.parseFloat(res.getString(R.string.cpb_default_sweep_speed)));
        float rotationSpeed = a.getFloat(R.styleable.CircularProgressBar_cpb_rotation_speed,
                Float.parseFloat(res.getString(R.string.cpb_default_rotation_speed)));
        int minSweepAngle = a.getInteger(R.styleable.CircularProgressBar_cpb_min_sweep_angle,
                res.getInteger(R.integer.cpb_default_min_sweep_angle));
        int maxSweepAngle = a.getInteger(R.styleable.CircularProgressBar_cpb_max_sweep_angle,
                res.getInteger(R.integer.cpb_default_max_sweep_angle));
        float strokeWidthRatio = a.getFloat(R.styleable.CircularProgressBar_cpb_stroke_width_ratio,
                Float.parseFloat(res.getString(R.string.cpb_default_stroke_width_ratio)));
        // The TypedArray is recycled once every value has been read and must not be touched
        // afterwards.
        a.recycle();
        final int[] colors;
        if (colorsId != 0) {
            colors = res.getIntArray(colorsId);
        } else {
            colors = null;
        }

        final CircularProgressDrawable.Builder cpbBuilder = new CircularProgressDrawable.Builder(
                context)
                .sweepSpeed(sweepSpeed)
                .rotationSpeed(rotationSpeed)
                .strokeWidthRatio(strokeWidthRatio)
                .minSweepAngle(minSweepAngle)
                .maxSweepAngle(maxSweepAngle);
        // A non-empty colors array takes precedence over the single color; a missing or empty
        // array falls back to color.
        if (colors != null && colors.length > 0) {
            cpbBuilder.colors(colors);
        } else {
            cpbBuilder.color(color);
        }
        indeterminateDrawable = cpbBuilder.build();
        setIndeterminateDrawable(indeterminateDrawable);
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
