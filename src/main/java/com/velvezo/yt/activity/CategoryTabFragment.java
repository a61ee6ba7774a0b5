package com.velvezo.yt.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.a.h;
import android.support.v4.a.m;
import android.support.v4.a.q;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b.b.e;
import com.rd.youtube.player.R;
import com.velvezo.yt.services.yt.Item;
import com.velvezo.yt.services.yt.ItemList;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * One tab per category in a JSON list; each tab page is a ChannelFragment built from that
 * category's item.
 */
public class CategoryTabFragment extends h{
    public static String TAG = "c";

    private ItemList categories;
    /**
     * Used when no list is passed, when the passed one is empty, or when it parses to null.
     */
    private String defaultData = com.velvezo.yt.AppConfig.getCountriesJson();
    private String categoriesData = defaultData;
    MagicIndicator indicator;
    private List<h> fragments = new ArrayList<h>();
    private ViewPager viewPager;
    private net.lucode.hackware.magicindicator.a_2 navigatorHelper = new net.lucode.hackware.magicindicator.a_2();

    /**
     * One ChannelFragment per item, in list order, so title i and page i refer to the same
     * category.
     */
    private void loadCategories() {
        e gson = new e();
        categories = gson.a(categoriesData, ItemList.class);
        if(categories == null) {
            categories = gson.a(defaultData, ItemList.class);
        }

        for(Item item : categories.getItems()) {
            h fragment = ChannelFragment.newInstance(item);
            fragments.add(fragment);
        }
    }

    public static h newInstance(String categoriesData) {
        h fragment = new CategoryTabFragment();
        Bundle args = new Bundle();
        args.putString("PARAM_CATEGORIES_DATA", categoriesData);
        fragment.b(args);

        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_tab_list, container, false);

        loadCategories();

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(i());
        viewPager = (ViewPager)rootView.findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pagerAdapter);

        indicator = (MagicIndicator)rootView.findViewById(R.id.tab_list);
        indicator.setBackgroundColor(Color.WHITE);

        net.lucode.hackware.magicindicator.b.a.a_2 commonNavigator = new net.lucode.hackware.magicindicator.b.a.a_2(rootView.getContext());
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.b.a.a.a_2(){
            @Override
            public int a() {
                // No titles are shown before the categories are parsed.
                if(categories == null)
                    return 0;

                return categories.getItemCount();
            }

            @Override
            public net.lucode.hackware.magicindicator.b.a.a.c a(Context context) {
                return null;
            }

            @Override
            public net.lucode.hackware.magicindicator.b.a.a.d a(final Context context, final int i) {
                com.velvezo.yt.c.ScalePagerTitleView simplePagerTitleView = new com.velvezo.yt.c.ScalePagerTitleView(context);
                simplePagerTitleView.setText(categories.getItem(i).getName());
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setNormalColor(Color.GRAY);
                simplePagerTitleView.setSelectedColor(Color.BLACK);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager to the page with the same index.
                        viewPager.setCurrentItem(i);
                    }
                });

                return simplePagerTitleView;
            }
        });

        indicator.setNavigator(commonNavigator);
        navigatorHelper.a(indicator);
        net.lucode.hackware.magicindicator.d.a(indicator, viewPager);
        return rootView;
    }

    @Override
    public void f(Bundle savedInstanceState) {
        super.f(savedInstanceState);

        Bundle args = c();
        if(args!= null) {
            // A missing or empty argument falls back to defaultData below.
            categoriesData = args.getString("PARAM_CATEGORIES_DATA", "");
        }
        if(categoriesData == null || categoriesData.isEmpty()) {
            categoriesData = defaultData;
        }
    }

    /**
     * Pages come straight from fragments; the page-change callbacks do nothing.
     */
    private class TabPagerAdapter extends q implements ViewPager.f {
        public TabPagerAdapter(m fm) {
            super(fm);
        }

        @Override
        public h a(int position) {
            return fragments.get(position);
        }

        @Override
        public int b() {
            return fragments.size();
        }

        @Override
        public void a(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void a_(int state) {}

        @Override
        public void b_(int state) {}
    }

}
