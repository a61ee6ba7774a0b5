/*
 * Binds VideoItem rows for a BaseQuickAdapter video list. For each row, convert hands the item to
 * bindVideo, which loads the thumbnail and channel avatar with Picasso, links the avatar to the
 * channel page in Html5Activity, and fills the duration, the title and two annotation lines. The
 * category map given to the constructor is shared state, used only to resolve a category name from
 * its id when the item carries none. When the item has no annotation, the first line becomes a
 * clickable channel link followed by the category.
 */
package com.velvezo.yt.adapter;

import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rd.youtube.player.R;
import com.velvezo.yt.services.yt.Category;
import com.velvezo.yt.services.yt.VideoItem;
import com.velvezo.yt.utils.CommonUtils;
import com.velvezo.yt.utils.SpanBuilder;
import com.velvezo.yt.webview.Html5Activity;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class YoutubeVideoListAdapter extends BaseQuickAdapter {

    /**
     * Category lookup by category id, read during binding; the field holds the caller's map object
     * itself, so later changes to it show on the next bind.
     */
    private Map<String, Category> channels;

    public YoutubeVideoListAdapter(HashMap<String, Category> channels) {
        super(R.layout.layout_youtube_item, null);

        this.channels = channels;
    }

    protected void bindVideo(BaseViewHolder holder, final VideoItem item) {
        ImageView coverImg = (ImageView) holder.getView(R.id.coverImg);
        Picasso.get()
                .load(item.getThumbnailUrl())
                .placeholder(R.mipmap.cover_img_loading)
                .error(R.mipmap.cover_img_load_err)
                .into(coverImg);

        ImageView avatarImg = (ImageView) holder.getView(R.id.avatarImg);
        Picasso.get()
                .load(item.getChannelAvatar())
                .placeholder(R.mipmap.img_user)
                .error(R.mipmap.img_user)
                .into(avatarImg);
        // Final copies so that both the avatar listener and the channel-name span can capture
        // them.
        final String channelId = item.getChannelId();
        final String channelTitle = item.getChannelTitle();
        final String channelUrl = item.getChannelUrl();
        avatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), channelTitle, Toast.LENGTH_SHORT).show();
                String youtubeUrl = channelUrl;
                if (youtubeUrl == null || youtubeUrl.isEmpty()) {
                    youtubeUrl = "https://m.youtube.com/channel/" + channelId;
                }
                Html5Activity.start(v.getContext(), youtubeUrl);
            }
        });

        holder.setText(R.id.duration, " " + item.getDuration() + " ");

        holder.setText(R.id.title, item.getTitle());

        // The item's own category name wins; otherwise the name is looked up by id, and it stays
        // null if the map has no Category for that id.
        String category = item.getCategoryName();
        if (category == null || category.isEmpty()) {
            String categoryId = item.getCategoryId();
            Object val = channels.get(categoryId);
            if (val != null && val instanceof Category) {
                category = ((Category) val).getName();
            }
        }
        String annotation = item.getAnnotation();

        if (annotation == null || annotation.isEmpty()) {

            holder.setText(R.id.annotation, "");

            // Builds text such as "Chan · Music" in which only "Chan" carries the click span, and
            // that span opens the same channel page as the avatar.
            CharSequence builder = SpanBuilder
                    .create("")
                    .append(channelTitle)
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(v.getContext(), channelTitle, Toast.LENGTH_SHORT).show();
                            String youtubeUrl = channelUrl;
                            if (youtubeUrl == null || youtubeUrl.isEmpty()) {
                                youtubeUrl = "https://m.youtube.com/channel/" + channelId;
                            }
                            Html5Activity.start(v.getContext(), youtubeUrl);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Draws the link in the clickspan_color resource with an underline,
                            // reading resources from the context that CommonUtils supplies.
                            ds.setColor(CommonUtils.getContext().getResources().getColor(R.color.clickspan_color));
                            ds.setUnderlineText(true);
                        }
                    })
                    .append(" · " + category)
                    .build();
            TextView textView = (TextView) holder.getView(R.id.annotation);
            textView.setText(builder);
            // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.setText(R.id.annotation, annotation);
        }
        String annotation2 = item.getSecondaryAnnotation();
        if (annotation2 != null && !annotation2.isEmpty()) {
            holder.setText(R.id.annotation2, annotation2);
        } else {
            // Without a secondary annotation, the publish time, views and likes are joined, e.g.
            // "2 days ago · 10K views · 300 likes".
            String viewCount = item.getViewCount();
            String likeCount = item.getLikeCount();
            holder.setText(R.id.annotation2, item.getPublishTime() + " · " + viewCount + " views · " + likeCount + " likes");
        }

    }


    @Override
    protected void convert(BaseViewHolder holder, Object object) {
        bindVideo(holder, (VideoItem) object);
    }
}
