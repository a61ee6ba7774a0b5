/*
 * Binds RankingItem rows for a BaseQuickAdapter list: the library calls convert for each row,
 * which casts the row object and fills its text and icon views.
 */
package com.velvezo.yt.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rd.youtube.player.R;
import com.velvezo.yt.model.RankingItem;

import java.util.List;

public class RankingListItemAdapter extends BaseQuickAdapter {


    public RankingListItemAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    protected void bindRankingItem(BaseViewHolder holder, RankingItem item) {
        holder.setText(R.id.text, item.getName());
        holder.setImageResource(R.id.icon, item.getIconResId());

    }

    @Override
    protected void convert(BaseViewHolder holder, Object object) {
        // The cast assumes every data entry is a RankingItem; any other type throws
        // ClassCastException.
        bindRankingItem(holder, (RankingItem) object);
    }
}
