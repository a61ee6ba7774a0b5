/*
 * Shows a row of category tabs over a swipeable pager. Each category item parsed from JSON gets
 * its own ChannelFragment page. onCreate chooses the JSON: the argument string, or the AppConfig
 * default when that is missing or empty. onCreateView then runs loadCategories, which fills both
 * `categories` and `fragments` before either adapter is built. The pager adapter reads `fragments`
 * and the title navigator reads `categories`, both by the same index. ViewPagerHelper links the
 * MagicIndicator to the ViewPager so swiping and tapping stay in step.
 */
package com.velvezo.yt.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.rd.youtube.player.R;
import com.velvezo.yt.services.yt.Item;
import com.velvezo.yt.services.yt.ItemList;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class CategoryTabFragment extends Fragment{
    public static String TAG = "CategoryTabFragment";

    private ItemList categories;
    /**
     * Read once at construction and kept as the fallback both when no usable argument arrives and
     * when the chosen JSON parses to null.
     */
    private String defaultData = com.velvezo.yt.AppConfig.getCountriesJson();
    /**
     * Starts equal to the default so it holds valid JSON even if onCreate finds no arguments
     * bundle.
     */
    private String categoriesData = defaultData;
    MagicIndicator indicator;
    /**
     * Holds one page per category item, in item order, so index i here matches
     * categories.getItem(i) in the title view.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager viewPager;
    private net.lucode.hackware.magicindicator.FragmentContainerHelper navigatorHelper = new net.lucode.hackware.magicindicator.FragmentContainerHelper();

    /**
     * Gson returns null for an empty document, and in that case the default JSON is parsed
     * instead. The list is cleared before refilling so that a second onCreateView on the same
     * instance does not double the pages.
     */
    private void loadCategories() {
        Gson gson = new Gson();
        categories = gson.fromJson(categoriesData, ItemList.class);
        if(categories == null) {
            categories = gson.fromJson(defaultData, ItemList.class);
        }

        fragments.clear();
        for(Item item : categories.getItems()) {
            Fragment fragment = ChannelFragment.newInstance(item);
            fragments.add(fragment);
        }
    }

    /**
     * Carries the raw JSON in the arguments bundle under the key that onCreate reads back.
     */
    public static Fragment newInstance(String categoriesData) {
        Fragment fragment = new CategoryTabFragment();
        Bundle args = new Bundle();
        args.putString("PARAM_CATEGORIES_DATA", categoriesData);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_tab_list, container, false);

        // Must run before the adapters below are created, because both of them read the lists it
        // fills.
        loadCategories();

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager = rootView.findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // The adapter is also the page-change listener, but its callbacks do nothing.
        viewPager.setOnPageChangeListener(pagerAdapter);

        indicator = rootView.findViewById(R.id.tab_list);
        indicator.setBackgroundColor(Color.WHITE);

        net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator commonNavigator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator(rootView.getContext());
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter(){
            @Override
            public int getCount() {
                // Guards the navigator in case it asks for a count before categories is set.
                if(categories == null)
                    return 0;

                return categories.getItemCount();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                // No indicator view is supplied, so the strip shows only the title views.
                return null;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(final Context context, final int i) {
                com.velvezo.yt.view.ScalePagerTitleView simplePagerTitleView = new com.velvezo.yt.view.ScalePagerTitleView(context);
                // Position i indexes both categories and fragments, so the title and its page
                // always match.
                simplePagerTitleView.setText(categories.getItem(i).getName());
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setNormalColor(Color.GRAY);
                simplePagerTitleView.setSelectedColor(Color.BLACK);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title switches the pager to the page with the same index.
                        viewPager.setCurrentItem(i);
                    }
                });

                return simplePagerTitleView;
            }
        });

        indicator.setNavigator(commonNavigator);
        // Gives the container helper the indicator it will drive.
        navigatorHelper.attachMagicIndicator(indicator);
        // Binds pager scrolling and selection to the indicator so the selected title follows
        // swipes.
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(indicator, viewPager);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args!= null) {
            // A missing key yields the empty string, which the check below replaces with the
            // default.
            categoriesData = args.getString("PARAM_CATEGORIES_DATA", "");
        }
        // Both a null and an empty string fall back to the default JSON.
        if(categoriesData == null || categoriesData.isEmpty()) {
            categoriesData = defaultData;
        }
    }

    /**
     * Pages come straight from the prebuilt fragments list, and the count is its size.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    }

}
