/*
 * Turns a JSON list of categories into a swipeable row of tabs, one VideoListFragment page per
 * category. onCreate chooses the JSON: the argument if it is non-empty, otherwise the AppConfig
 * default. onCreateView then calls buildTabFragments, which fills the shared categories and
 * tabFragments fields. Both the pager adapter and the tab-title adapter read those same fields, so
 * tab i and page i come from the same item. ViewPagerHelper.bind keeps the MagicIndicator and the
 * ViewPager on the same page, and tapping a title moves the pager.
 */
package com.velvezo.yt.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.velvezo.yt.AppConfig;
import com.velvezo.yt.services.yt.Item;
import com.velvezo.yt.services.yt.ItemList;
import com.velvezo.yt.view.ScalePagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class CategoryTabFragment2 extends Fragment {
    public static String TAG = "CategoryTabFragment2";
    /**
     * Set by buildTabFragments. The navigator adapter reads it for the tab count and the titles,
     * so it must be filled before the navigator is shown.
     */
    private ItemList categories;
    private ViewPager viewPager;
    /**
     * Read once when the fragment is constructed. It is the fallback for both a missing argument
     * and JSON that Gson parses to null.
     */
    private String defaultCategories = AppConfig.getCategoriesJson();
    private String categoriesData = defaultCategories;

    /**
     * The pager adapter serves pages straight from this list. It is cleared and refilled on every
     * onCreateView.
     */
    private List<Fragment> tabFragments = new ArrayList<>();

    private net.lucode.hackware.magicindicator.FragmentContainerHelper navigatorHelper = new net.lucode.hackware.magicindicator.FragmentContainerHelper();

    MagicIndicator indicator;

    /**
     * Pages come from tabFragments by position. The page-change callbacks are empty, and the
     * indicator follows the pager through ViewPagerHelper.bind instead.
     */
    private class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public int getCount() {
            return tabFragments.size();
        }
    }

    /**
     * If categoriesData parses to null, the default JSON is parsed instead. Clearing first stops a
     * second onCreateView on the same instance from doubling the pages.
     */
    private void buildTabFragments() {
        Gson gson = new Gson();
        categories = gson.fromJson(categoriesData, ItemList.class);
        if (categories == null) {
            categories = gson.fromJson(defaultCategories, ItemList.class);
        }

        tabFragments.clear();
        for (Item item : categories.getItems()) {
            Fragment fragment = VideoListFragment.newInstance(item);
            tabFragments.add(fragment);
        }
    }

    /**
     * The bundle key must match the one read in onCreate.
     */
    public static Fragment newInstance(String data) {
        Fragment fragment = new CategoryTabFragment2();
        Bundle b = new Bundle();
        b.putString("PARAM_CATEGORIES_DATA", data);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // buildTabFragments must run before either adapter is set, because both read categories
        // and tabFragments.
        View view = inflater.inflate(com.rd.youtube.player.R.layout.layout_tab_list, container, false);

        buildTabFragments();

        // The child fragment manager keeps the page fragments nested under this fragment rather
        // than the activity.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(this.getChildFragmentManager());

        viewPager = view.findViewById(com.rd.youtube.player.R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pagerAdapter);

        indicator = view.findViewById(com.rd.youtube.player.R.id.tab_list);
        indicator.setBackgroundColor(Color.WHITE);

        net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator commonNavigator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator(view.getContext());
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards only against a null list. getTitleView still assumes categories is set.
                return categories == null ? 0 : categories.getItemCount();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                // A null indicator means no selection line is drawn; only the title colours and
                // scaling mark the current tab.
                return null;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int index) {
                // ScalePagerTitleView is used through the SimplePagerTitleView type, so the normal
                // and selected colours below apply to it.
                net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView titleView = new ScalePagerTitleView(context);
                titleView.setText(categories.getItem(index).getName());
                titleView.setTextSize(16);
                titleView.setNormalColor(Color.GRAY);
                titleView.setSelectedColor(Color.BLACK);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is final so each title's click handler keeps its own tab position.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        });

        indicator.setNavigator(commonNavigator);
        navigatorHelper.attachMagicIndicator(indicator);

        // Binding lets pager scrolls drive the tab strip's selection and scroll position.
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(indicator, viewPager);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle paramBundle = getArguments();
        if(paramBundle != null) {
            // An argument bundle without the key gives "", which the check below turns into the
            // default.
            categoriesData = paramBundle.getString("PARAM_CATEGORIES_DATA", "");
        }

        if (categoriesData == null || categoriesData.isEmpty()) {
            categoriesData = defaultCategories;
        }
    }
}
