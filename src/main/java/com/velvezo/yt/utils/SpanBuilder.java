/*
 * Assembles styled text for Android views one segment at a time. create starts a Builder holding
 * the first segment, and style fields set on it stay pending until append or build calls
 * applySpans. That method appends the pending text to the shared SpannableStringBuilder, attaches
 * one span per pending style over just that segment, and resets each style so it does not carry
 * into the next segment. build returns the accumulated text after applying the last segment.
 */
package com.velvezo.yt.utils;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

public class SpanBuilder {

    /**
     * The returned Builder owns a fresh SpannableStringBuilder, so separate builders never share
     * output.
     */
    public static Builder create(CharSequence text) {
        return new Builder(text);
    }

    public static class Builder {

        // Sentinel value meaning "no color set"
        private int noColor = 0x12000000;

        /**
         * Segment waiting to be appended; append replaces it after the previous segment has been
         * applied.
         */
        private CharSequence text;
        /**
         * Flags for most spans; reset to SPAN_EXCLUSIVE_EXCLUSIVE after each segment, so text
         * later inserted at either edge of a segment does not take its styles.
         */
        private int spanFlags;
        /**
         * Both colors start at the noColor sentinel, so a real color equal to that value is
         * treated as unset and never applied.
         */
        private int foregroundColor;
        private int backgroundColor;
        private boolean hasLeadingMargin;
        private int firstLineMargin;
        private int restLineMargin;
        private int quoteColor;
        private boolean hasBullet;
        private int bulletColor;
        private int bulletGapWidth;
        /**
         * -1 marks the size and horizontal scale as unset; any other value, including 0, is
         * applied.
         */
        private float relativeSize;
        private float scaleX;
        private boolean strikethrough;
        private boolean underline;
        private boolean superscript;
        private boolean subscript;
        private boolean bold;

        private boolean italic;
        private boolean boldItalic;
        private String typeface;
        private Layout.Alignment alignment;
        /**
         * Flags for the four image sources; applySpans uses only the first one set, in the order
         * bitmap, drawable, uri, resource id.
         */
        private boolean hasBitmap;
        private boolean hasDrawable;
        private boolean hasUri;
        private boolean hasResourceId;
        private Bitmap bitmap;
        private Drawable drawable;
        private Uri uri;
        private int resourceId;
        private ClickableSpan clickableSpan;

        private String url;
        private boolean hasBlur;
        private float blurRadius;

        private BlurMaskFilter.Blur blurStyle;
        /**
         * Output shared by all segments; each applySpans call appends to it, so span ranges are
         * offsets into the whole text.
         */
        private SpannableStringBuilder spannable;

        private Builder(CharSequence text) {
            this.text = text;
            spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            foregroundColor = noColor;
            backgroundColor = noColor;
            quoteColor = noColor;
            relativeSize = -1.0f;
            scaleX = -1.0f;
            spannable = new SpannableStringBuilder();
        }

        private void applySpans() {
            // start and end bound only the text appended now; e.g. create("ab") then append("cde")
            // styles [0,2) on the first pass and [2,5) on the second.
            int start = spannable.length();
            spannable.append(text);
            int end = spannable.length();
            if (foregroundColor != noColor) {
                spannable.setSpan(new ForegroundColorSpan(foregroundColor), start, end, spanFlags);
                foregroundColor = noColor;
            }
            if (backgroundColor != noColor) {
                spannable.setSpan(new BackgroundColorSpan(backgroundColor), start, end, spanFlags);
                backgroundColor = noColor;
            }
            if (hasLeadingMargin) {
                spannable.setSpan(new LeadingMarginSpan.Standard(firstLineMargin, restLineMargin), start, end, spanFlags);
                hasLeadingMargin = false;
            }
            if (quoteColor != noColor) {
                // Quote and bullet spans take flags 0 here instead of spanFlags, so a changed
                // spanFlags never affects them.
                spannable.setSpan(new QuoteSpan(quoteColor), start, end, 0);
                quoteColor = noColor;
            }
            if (hasBullet) {
                spannable.setSpan(new BulletSpan(bulletGapWidth, bulletColor), start, end, 0);
                hasBullet = false;
            }
            if (relativeSize != -1.0f) {
                spannable.setSpan(new RelativeSizeSpan(relativeSize), start, end, spanFlags);
                relativeSize = -1.0f;
            }
            if (scaleX != -1.0f) {
                spannable.setSpan(new ScaleXSpan(scaleX), start, end, spanFlags);
                scaleX = -1.0f;
            }
            if (strikethrough) {
                spannable.setSpan(new StrikethroughSpan(), start, end, spanFlags);
                strikethrough = false;
            }
            if (underline) {
                spannable.setSpan(new UnderlineSpan(), start, end, spanFlags);
                underline = false;
            }
            if (superscript) {
                spannable.setSpan(new SuperscriptSpan(), start, end, spanFlags);
                superscript = false;
            }
            if (subscript) {
                spannable.setSpan(new SubscriptSpan(), start, end, spanFlags);
                subscript = false;
            }
            if (bold) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, spanFlags);
                bold = false;
            }
            if (italic) {
                spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, end, spanFlags);
                italic = false;
            }
            if (boldItalic) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, spanFlags);
                boldItalic = false;
            }
            if (typeface != null) {
                spannable.setSpan(new TypefaceSpan(typeface), start, end, spanFlags);
                typeface = null;
            }
            if (alignment != null) {
                spannable.setSpan(new AlignmentSpan.Standard(alignment), start, end, spanFlags);
                alignment = null;
            }
            // At most one ImageSpan is attached per segment. Bitmap, Uri and resource images need
            // CommonUtils.init to have run first, because getContext throws NullPointerException
            // otherwise.
            if (hasBitmap || hasDrawable || hasUri || hasResourceId) {
                if (hasBitmap) {
                    spannable.setSpan(new ImageSpan(CommonUtils.getContext(), bitmap), start, end, spanFlags);
                    bitmap = null;
                    hasBitmap = false;
                } else if (hasDrawable) {
                    spannable.setSpan(new ImageSpan(drawable), start, end, spanFlags);
                    drawable = null;
                    hasDrawable = false;
                } else if (hasUri) {
                    spannable.setSpan(new ImageSpan(CommonUtils.getContext(), uri), start, end, spanFlags);
                    uri = null;
                    hasUri = false;
                } else {
                    spannable.setSpan(new ImageSpan(CommonUtils.getContext(), resourceId), start, end, spanFlags);
                    resourceId = 0;
                    hasResourceId = false;
                }
            }

            if (clickableSpan != null) {
                // The given object itself is attached, and setting an object that is already on
                // the spannable moves it, so each segment needs its own ClickableSpan instance.
                spannable.setSpan(clickableSpan, start, end, spanFlags);
                clickableSpan = null;
            }

            if (url != null) {
                spannable.setSpan(new URLSpan(url), start, end, spanFlags);
                url = null;
            }

            if (hasBlur) {
                spannable.setSpan(new MaskFilterSpan(new BlurMaskFilter(blurRadius, blurStyle)), start, end, spanFlags);
                hasBlur = false;
            }

            // Restores the default flags so that a flag choice applies to one segment only.
            spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        }

        public SpannableStringBuilder build() {
            // Applies the last pending segment; without this step the text from the latest create
            // or append would be missing from the result.
            applySpans();
            return spannable;
        }

        public Builder setClickSpan(ClickableSpan span) {
            // Stays pending until the next append or build and then covers only the current
            // segment.
            this.clickableSpan = span;
            return this;
        }

        public Builder append(CharSequence text) {
            // Closes the current segment with its styles before the new text replaces it, so
            // styles set after this call apply to the new text.
            applySpans();
            this.text = text;
            return this;
        }


    }

}
