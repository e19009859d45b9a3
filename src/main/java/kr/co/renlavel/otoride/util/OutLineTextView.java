/*
 * Outlines text by drawing it twice in onDraw: first a stroked pass in the outline color, then the
 * normal filled pass in the view's own text colors.
 */
package kr.co.renlavel.otoride.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class OutLineTextView extends AppCompatTextView {

    /**
     * Nothing in this class changes these three fields, so every instance outlines in black with a
     * 1-pixel stroke.
     */
    private boolean hasStroke = true;
    private float mStrokeWidth = 1.0f;
    private int mStrokeColor = Color.BLACK;

    public OutLineTextView(Context context) {
        super(context);
    }

    public OutLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public OutLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Empty; the one-argument constructor does not call it.
     */
    private void initView(Context context, AttributeSet attrs) {
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (hasStroke) {
            // Saved before setTextColor replaces the color list, so the fill pass restores
            // state-dependent colors.
            ColorStateList states = getTextColors();
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(mStrokeWidth);
            setTextColor(mStrokeColor);
            super.onDraw(canvas);

            // Style must return to FILL before the second pass, or it would draw another outline.
            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(states);
        }

        super.onDraw(canvas);

    }
}
