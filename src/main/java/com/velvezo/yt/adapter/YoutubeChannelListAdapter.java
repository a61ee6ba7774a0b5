/*
 * Binds ChannelInfo rows in a list built on BaseQuickAdapter, which calls convert for each row.
 * Each row loads the channel avatar through Picasso, makes the avatar open the channel page in
 * Html5Activity, and fills a title line and an annotation line, with fallbacks when data is
 * missing.
 */
package com.velvezo.yt.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rd.youtube.player.R;
import com.velvezo.yt.services.yt.ChannelInfo;
import com.velvezo.yt.webview.Html5Activity;
import com.squareup.picasso.Picasso;

public class YoutubeChannelListAdapter extends BaseQuickAdapter {



    public YoutubeChannelListAdapter() {
        super(R.layout.layout_youtube_channel_item, null);
    }

    protected void bindChannel(BaseViewHolder holder, final ChannelInfo item) {
        ImageView avatarImg = (ImageView) holder.getView(R.id.channelAvatar);
        Picasso.get()
                .load(item.getAvatar())
                .placeholder(R.mipmap.img_user)
                .error(R.mipmap.img_user)
                .into(avatarImg);

        // Copied into final locals so the click listener can capture them; the listener uses these
        // values at click time instead of reading the item again.
        final String channelId = item.getId();
        final String channelTitle = item.getTitle();
        final String channelUrl = item.getUrl();
        avatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), channelTitle, Toast.LENGTH_SHORT).show();
                String youtubeUrl = channelUrl;
                // A null or empty URL falls back to a channel page address built from the channel
                // id.
                if (youtubeUrl == null || youtubeUrl.isEmpty()) {
                    youtubeUrl = "https://m.youtube.com/channel/" + channelId;
                }
                Html5Activity.start(v.getContext(), youtubeUrl);
            }
        });

        String country = item.getCountry();
        // A missing country, or the placeholder "-", shows the title alone; otherwise title "News"
        // and country "US" give "News - US".
        if (country == null || country.isEmpty() || "-".equals(country)) {
            country = item.getTitle();
        } else {
            country = item.getTitle() + " - " + country;
        }
        holder.setText(R.id.channelTitle, country);

        String annotation = item.getAnnotation();

        if (annotation == null || annotation.isEmpty()) {
            // Without an annotation, the subscriber and view counts are joined, e.g. "1M" and "5M"
            // become "1M . 5M".
            annotation = item.getSubscriberCount() + " . " + item.getViewCount();
        }
        holder.setText(R.id.annotation, annotation + " ");
    }


    @Override
    protected void convert(BaseViewHolder holder, Object object) {
        bindChannel(holder, (ChannelInfo) object);
    }
}
