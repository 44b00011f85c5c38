/*
 * A TextureView that can be locked to a width-to-height ratio, and then measures itself as the
 * largest box of that ratio fitting inside the space its parent offers.
 */
package com.dalvovo.ekycvideouploading.components;

import _____.______;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {

    /**
     * Zero in either ratio field means no ratio is set, and onMeasure then takes the parent's size
     * unchanged.
     */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException(______._____78(10384));
        }
        mRatioWidth = width;
        mRatioHeight = height;
        // Forces a new measure pass so onMeasure applies the new ratio at once.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        if (mRatioWidth == 0 || mRatioHeight == 0) {
            setMeasuredDimension(width, height);
        } else {
            // Keep the full width if the height it needs fits; for ratio 4:3 and a 1080x1920 spec,
            // 1080 < 1920*4/3 = 2560, so the result is 1080x810 (integer division truncates).
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }
    }

}
