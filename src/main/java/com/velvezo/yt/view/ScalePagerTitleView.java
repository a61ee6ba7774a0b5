/*
 * Pager title that grows toward full size as its page is entered and shrinks toward minScale as it
 * is left, adding scale to the parent's color transition.
 */
package com.velvezo.yt.view;

import android.content.Context;

public class ScalePagerTitleView extends net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView {

    private float minScale = 0.75f;

    public ScalePagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // Scales linearly from minScale to 1, so with 0.75 and enterPercent 0.5 the scale is
        // 0.875.
        setScaleX(minScale + (1.0f - minScale) * enterPercent);
        setScaleY(minScale + (1.0f - minScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // The mirror of onEnter, falling from 1 to minScale as leavePercent goes from 0 to 1.
        setScaleX(1.0f + (minScale - 1.0f) * leavePercent);
        setScaleY(1.0f + (minScale - 1.0f) * leavePercent);
    }

    public float getMinScale() {
        return minScale;
    }

    /**
     * Applies from the next onEnter or onLeave call and does not rescale the view now.
     */
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

}
