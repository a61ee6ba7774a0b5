// Stand-in for the unserved MagicIndicator library: a navigator showing one title
// view per adapter index in a horizontal scroll strip, driven by the page events.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its title strip only when it is attached to a MagicIndicator, from whatever adapter is
 * set at that moment. setAdapter just stores the adapter, so a new adapter shows only after the
 * next attach, whereas the library rebuilds an attached navigator as soon as its adapter changes.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private CommonNavigatorAdapter adapter;
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private final List<IPagerTitleView> titles = new ArrayList<>();
    private int selectedIndex;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAttachToMagicIndicator() {
        removeAllViews();
        titles.clear();
        Context context = getContext();
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);

        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(context, i);
            titles.add(title);
            titleContainer.addView((View) title, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        View content = titleContainer;
        indicator = adapter == null ? null : adapter.getIndicator(context);
        if (indicator instanceof View) {
            // The indicator is layered over the titles so it scrolls with them.
            FrameLayout layer = new FrameLayout(context);
            layer.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            layer.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            content = layer;
        }
        scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (selectedIndex >= count) {
            selectedIndex = 0;
        }
        showSelected(selectedIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        int total = titles.size();
        if (positionOffset > 0 && position >= 0 && position + 1 < total) {
            // Both titles are always told that the drag runs left to right, whichever way the page
            // moves; the library passes the real direction.
            titles.get(position).onLeave(position, total, positionOffset, true);
            titles.get(position + 1).onEnter(position + 1, total, positionOffset, true);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
        if (position < 0 || position >= titles.size()) {
            return;
        }
        selectedIndex = position;
        showSelected(position);
        scrollToTitle(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    private void showSelected(int index) {
        int total = titles.size();
        for (int i = 0; i < total; i++) {
            IPagerTitleView title = titles.get(i);
            if (i == index) {
                title.onSelected(i, total);
                title.onEnter(i, total, 1f, false);
            } else {
                title.onDeselected(i, total);
                title.onLeave(i, total, 1f, false);
            }
        }
    }

    private void scrollToTitle(int index) {
        View title = titleContainer.getChildAt(index);
        if (title == null) {
            return;
        }
        int x = title.getLeft() - (scrollView.getWidth() - title.getWidth()) / 2;
        scrollView.smoothScrollTo(Math.max(0, x), 0);
    }
}
