// Stand-in for the unserved AlphaTabs library: a LinearLayout whose inflated
// children are tabs; a tap selects that tab and reports its index. Tab 0 starts selected.
package com.yinglan.alphatabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Selecting a tab here only toggles each child's selected flag, while the library's tabs also fade
 * their icon and text alpha.
 */
public class AlphaTabsIndicator extends LinearLayout {
    private OnTabChangedListner listener;

    public AlphaTabsIndicator(Context context) {
        super(context);
    }

    public AlphaTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markSelected(index);
                    if (listener != null) {
                        listener.onTabSelected(index);
                    }
                }
            });
        }
        markSelected(0);
    }

    public void setOnTabChangedListner(OnTabChangedListner listener) {
        this.listener = listener;
    }

    private void markSelected(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
