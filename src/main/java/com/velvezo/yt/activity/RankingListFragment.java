/*
 * Shows a fixed menu of ranking entries in a one-column list under a header view. onCreate builds
 * the entries before onCreateView hands the same list to the adapter. A tap reads the entry at the
 * tapped position. Type 0 opens YoutubeVideoRankingActivity and type 1 opens
 * YoutubeChannelRankingActivity, each with the entry's country, language, category id and name.
 */
package com.velvezo.yt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rd.youtube.player.R;
import com.velvezo.yt.adapter.RankingListItemAdapter;
import com.velvezo.yt.model.RankingItem;

import java.util.ArrayList;

public class RankingListFragment extends Fragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Filled in onCreate and shared by the adapter and the click handler.
     */
    private ArrayList<RankingItem> rankingItems;

    public static Fragment newInstance(String subtype, int type) {
        Bundle args = new Bundle();
        Fragment fragment = new RankingListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_recycleview_list, container, false);
        recyclerView = rootView.findViewById(R.id.rv_list);
        // A span count of 1 makes a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        refreshLayout = rootView.findViewById(R.id.swipeLayout);
        // Pull-to-refresh is off because the entries are fixed.
        refreshLayout.setEnabled(false);
        RankingListItemAdapter adapter = new RankingListItemAdapter(R.layout.layout_ranking_list_item, rankingItems);
        adapter.openLoadAnimation();

        // Inflated against the list's parent for layout params and added as the list header.
        View headView = getLayoutInflater().inflate(R.layout.layout_ranking_list_top_view, (ViewGroup)recyclerView.getParent(), false);
        adapter.addHeaderView(headView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // The position indexes rankingItems, the same list the adapter shows.
                RankingItem item = rankingItems.get(position);
                int nType = item.getType();
                // Type 0 opens the video ranking and type 1 the channel ranking, and any other
                // type does nothing.
                if(nType == 0)
                    YoutubeVideoRankingActivity.start(RankingListFragment.this.getActivity(),
                            item.getCountry(), item.getLanguage(), item.getCategoryId(), item.getCategoryName());
                else if(nType == 1) {
                    YoutubeChannelRankingActivity.launch(RankingListFragment.this.getActivity(),
                            item.getCountry(), item.getLanguage(), item.getCategoryId(), item.getCategoryName());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Five entries, all type 0 with US and en, that differ in title and category id.
        rankingItems = new ArrayList<RankingItem>();
        rankingItems.add(new RankingItem("VIDEOS - MOST HOTS", R.mipmap.ic_launcher, 0,
                "US", "en", 30005L, "FORYOU"));
        rankingItems.add(new RankingItem("VIDEOS - MOST VIEWS",R.mipmap.ic_launcher, 0,
                "US", "en", 30001L, "FORYOU"));
        rankingItems.add(new RankingItem("VIDEOS - MOST LIKES",R.mipmap.ic_launcher, 0,
                "US", "en", 30011L, "FORYOU"));
        rankingItems.add(new RankingItem("VIDEOS - MOST DISLIKES",R.mipmap.ic_launcher, 0,
                "US", "en", 30021L, "FORYOU"));
        rankingItems.add(new RankingItem("VIDEOS - MOST COMMENTS",R.mipmap.ic_launcher, 0,
                "US", "en", 30031L, "FORYOU"));
    }
}
