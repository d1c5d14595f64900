/*
 * Sizes a TextureView to a requested aspect ratio when it is measured, with optional portrait
 * height trimming, hiding, and a choice of two sizing modes. setAspectRatio stores the ratio and
 * requests layout. onMeasure then combines that ratio with the portrait percentages, the hidden
 * flag and the view mode, and replaces both measure specs with EXACTLY sizes. Until a positive
 * ratio is set, the TextureView default measurement is used.
 */
package com.dradalia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.dradalia.camerafi.DebugTrace;

import unnamed.AspectRatioView;

public class UVCCameraTextureView extends TextureView implements AspectRatioView {
    private boolean hidden = false;
    private int portrait_y_offset_percent = 0;
    private int portrait_height_percent = 100;
    /**
     * Static, so a mode set through any instance applies to every instance of this view.
     */
    private static int viewMode = 0;
    /**
     * Stays negative until setAspectRatio is called, and onMeasure adjusts sizes only while it is
     * above zero.
     */
    private double mRequestedAspect = -1.0;

    public UVCCameraTextureView(final Context context) {
        this(context, null, 0);
    }

    public UVCCameraTextureView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UVCCameraTextureView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setAspectRatio(double aspect_ratio) {
        DebugTrace.enterMethod("UVCCameraTextureView - " + DebugTrace.getMethodName());
        // Zero passes this check, but onMeasure then treats it as unset.
        if (aspect_ratio < 0)
            throw new IllegalArgumentException();

        mRequestedAspect = aspect_ratio;
        requestLayout();
        DebugTrace.exitMethod("UVCCameraTextureView - " + DebugTrace.getMethodName());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DebugTrace.enterMethod("UVCCameraTextureView - " + DebugTrace.getMethodName());


        DebugTrace.logMessage("UVCCameraTextureView - " + DebugTrace.getMethodName(), "mRequestedAspect : %f", mRequestedAspect);

        if (mRequestedAspect > 0) {
            int initialWidth = MeasureSpec.getSize(widthMeasureSpec);
            int initialHeight = MeasureSpec.getSize(heightMeasureSpec);

            boolean portrait = (initialHeight > initialWidth);
            // On a tall area only the band between the two percentages is used: 1920 with offset
            // 20 and height 80 gives 1920*60/100 = 1152, multiplying before the integer divide.
            if (portrait)
                initialHeight = initialHeight * (portrait_height_percent - portrait_y_offset_percent) / 100;

            DebugTrace.logMessage("UVCCameraTextureView - " + DebugTrace.getMethodName(), "%d %d", initialWidth, initialHeight);

            final int horizontalPadding = getPaddingLeft() + getPaddingRight();
            final int verticalPadding = getPaddingTop() + getPaddingBottom();

            initialWidth -= horizontalPadding;
            initialHeight -= verticalPadding;

            final double aspectRatio = mRequestedAspect;
            final double viewAspectRatio = (double) initialWidth / initialHeight;
            // Positive when the requested ratio is wider than the area, negative when narrower:
            // 4:3 in 1080x1920 gives 1.333/0.5625 - 1, about 1.37.
            final double aspectDifference = aspectRatio / viewAspectRatio - 1;

            DebugTrace.logMessage("UVCCameraTextureView - " + DebugTrace.getMethodName(), "%f", aspectDifference);
            DebugTrace.logMessage("UVCCameraTextureView - " + DebugTrace.getMethodName(), "%d %d", initialWidth, initialHeight);

            // Mode 0 enlarges one side so the frame covers the area, turning the example into
            // 2560x1920. Any other mode shrinks one side so the frame fits inside, giving
            // 1080x810. The + 0.5 rounds to the nearest pixel.
            if (viewMode == 0) {
                if (aspectDifference > 0) {
                    initialWidth = (int) (initialHeight * aspectRatio + 0.5);
                } else {
                    initialHeight = (int) (initialWidth / aspectRatio + 0.5);
                }
            } else {
                if (aspectDifference > 0) {
                    initialHeight = (int) (initialWidth / aspectRatio + 0.5);
                } else {
                    initialWidth = (int) (initialHeight * aspectRatio + 0.5);
                }
            }
            DebugTrace.logMessage("UVCCameraTextureView - " + DebugTrace.getMethodName(), "%d %d", initialWidth, initialHeight);

            // Hiding zeroes the content size, but the padding is still added back below.
            if (hidden) {
                initialWidth = 0;
                initialHeight = 0;
            }

            DebugTrace.logMessage("UVCCameraTextureView - " + DebugTrace.getMethodName(), "%d %d", initialWidth, initialHeight);

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(initialWidth + horizontalPadding, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(initialHeight + verticalPadding, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        DebugTrace.exitMethod("UVCCameraTextureView - " + DebugTrace.getMethodName());
    }

    public int getViewMode(){
        return viewMode;
    }

    public void setViewMode(int mode) {
        viewMode = mode;
    }

    /**
     * Only stores the flag, which takes effect at the next measure pass.
     */
    public void setHideUVCCameraTextureView(boolean hide) {
        hidden = hide;
    }

    public void setUVCCameraTextureViewPortraitPosition(int y_offset_percent, int height_percent) {
        portrait_y_offset_percent = y_offset_percent;
        portrait_height_percent = height_percent;

    }
}
