/*
 * Binds VideoItem rows in a compact list layout, like YoutubeVideoListAdapter but with a resized
 * thumbnail, no avatar, no like count and a play-status marker. setPlayingId records the id of the
 * video to mark, and a row shows the marker only when its item id equals that id. The id is read
 * during each bind, so rows already on screen change only when they are bound again. Tapping the
 * channel name in the first annotation line opens the channel page in Html5Activity.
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

public class YoutubeVideoListAdapterSmall extends BaseQuickAdapter {

    private Map<String, Category> channels;
    /**
     * Id of the video to mark as playing; null marks no row.
     */
    private String playingId;

    public YoutubeVideoListAdapterSmall(HashMap<String, Category> channels) {
        super(R.layout.layout_youtube_item_small, null);

        this.channels = channels;
    }

    protected void bindVideo(BaseViewHolder holder, final VideoItem item) {
        int width = item.getThumbnailWidth();
        int height = item.getThumbnailHeight();
        // If either dimension is 0, both are replaced with a 320 by 180 box, e.g. 640x0 becomes
        // 320x180.
        if (width == 0 || height == 0) {
            width = 320;
            height = 180;
        }
        ImageView coverImg = (ImageView) holder.getView(R.id.coverImg);
        Picasso.get()
                .load(item.getThumbnailUrl())
                .resize(width, height)
                .placeholder(R.mipmap.cover_img_loading)
                .error(R.mipmap.cover_img_load_err)
                .into(coverImg);
        final String channelId = item.getChannelId();
        final String channelTitle = item.getChannelTitle();
        final String channelUrl = item.getChannelUrl();

        holder.setText(R.id.duration, " " + item.getDuration() + " ");

        holder.setText(R.id.title, item.getTitle());

        TextView playStatusV = (TextView) holder.getView(R.id.playstaus);
        // The marker is shown only when a playing id is set and equals this item's id;
        // item.getId() must not return null here.
        int status = playingId != null && item.getId().equals(playingId) ? View.VISIBLE : View.GONE;
        playStatusV.setVisibility(status);

        String category = item.getCategoryName();
        // Falls back to the category map by id when the item has no name; category stays null if
        // neither source gives one.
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

            // Only the channel title is clickable; " · " and the category follow as plain text.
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
                            // The link colour comes from the clickspan_color resource, drawn
                            // underlined.
                            ds.setColor(CommonUtils.getContext().getResources().getColor(R.color.clickspan_color));
                            ds.setUnderlineText(true);
                        }
                    })
                    .append(" · " + category)
                    .build();
            TextView textView = (TextView) holder.getView(R.id.annotation);
            textView.setText(builder);
            // LinkMovementMethod passes taps on the text to the ClickableSpan.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.setText(R.id.annotation, annotation);
        }
        String annotation2 = item.getSecondaryAnnotation();
        if (annotation2 != null && !annotation2.isEmpty()) {
            holder.setText(R.id.annotation2, annotation2);
        } else {
            // This fallback line carries only the publish time and views, e.g. "3 hours ago · 1.2K
            // views".
            String viewCount = item.getViewCount();
            holder.setText(R.id.annotation2, item.getPublishTime() + " · " + viewCount + " views");
        }

    }

    /**
     * Rows already visible keep their old marker until they are bound again, e.g. through
     * notifyDataSetChanged.
     */
    public void setPlayingId(String playingId) {
        this.playingId = playingId;
    }

    @Override
    protected void convert(BaseViewHolder holder, Object object) {
        bindVideo(holder, (VideoItem) object);
    }
}
