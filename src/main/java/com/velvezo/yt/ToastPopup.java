/*
 * Shows a short text label above an anchor view that slides up and fades out, then dismisses
 * itself. The constructor builds a text view inside a relative layout, sizes the popup from it and
 * prepares an animation set. setText re-measures and resizes the popup to fit the new text. showAt
 * positions the popup over the anchor and starts the animation, and the animation's end listener
 * dismisses the popup. Touch and focus are disabled so input passes through to the views
 * underneath.
 */
package com.velvezo.yt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ToastPopup extends PopupWindow {

    private String text = "";
    private int textColor = Color.BLACK;
    /**
     * Interpreted as dp, since init applies it with COMPLEX_UNIT_DIP.
     */
    private int textSize = 16;
    private int startOffset = 0;
    /**
     * Pixels the text rises during the animation; the translation runs from startOffset to minus
     * this value.
     */
    private int endOffset = 60;
    private float alphaFrom = 1;
    private float alphaTo = 0;
    private int duration = 800;
    /**
     * Added to the popup height beyond the text's own height, leaving room for the text to slide
     * upward inside the window.
     */
    private int extraHeight = 60;
    private AnimationSet animationSet;
    /**
     * When true, showAt builds a fresh animation set before starting it instead of reusing the
     * existing one.
     */
    private boolean animationDirty = false;

    private Context context = null;
    private TextView textView = null;


    public ToastPopup(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Width is an AT_MOST limit, so long text wraps within it, while the unspecified height lets
     * the view report the full height of all wrapped lines.
     */
    private static int measureHeight(TextView view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    private void init() {
        RelativeLayout container = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        textView = new TextView(context);
        textView.setIncludeFontPadding(false);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textView.setTextColor(textColor);
        textView.setText(text);
        textView.setLayoutParams(params);

        container.addView(textView);
        setContentView(container);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Unspecified width and height let the text view report its natural single-line size,
        // which becomes the initial popup size.
        textView.measure(widthSpec, heightSpec);
        setWidth(textView.getMeasuredWidth());
        setHeight(textView.getMeasuredHeight() + extraHeight);

        // A transparent background, so only the text shows.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(false);
        setTouchable(false);
        setOutsideTouchable(false);

        animationSet = createAnimation();
    }

    private AnimationSet createAnimation() {
        // Passing true makes both animations share one interpolator; with the defaults the text
        // moves from 0 to -60 px while alpha goes from 1 to 0 over 800 ms.
        animationSet = new AnimationSet(true);
        TranslateAnimation translateAnim = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, startOffset,
                TranslateAnimation.ABSOLUTE, -endOffset);
        AlphaAnimation alphaAnim = new AlphaAnimation(alphaFrom, alphaTo);
        animationSet.addAnimation(translateAnim);
        animationSet.addAnimation(alphaAnim);
        animationSet.setDuration(duration);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (ToastPopup.this.isShowing()) {
                    // Dismissal is posted rather than called inside the end callback, so it runs
                    // after the current animation callback returns; the Handler is bound to the
                    // looper of the thread running the callback.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastPopup.this.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        return animationSet;
    }

    public void showAt(View view) {
        // A call while the popup is already visible is ignored, so the running animation is not
        // restarted.
        if (isShowing()) {
            return;
        }
        // Place the popup centered just above the anchor view
        int offsetY = -view.getHeight() - getHeight();

        // Centers horizontally: an anchor 300 px wide and a popup 120 px wide give an x offset of
        // 150 - 60 = 90.
        showAsDropDown(view, view.getWidth() / 2 - getWidth() / 2, offsetY);
        if (animationSet == null || this.animationDirty) {
            animationSet = createAnimation();
            this.animationDirty = false;
        }
        textView.startAnimation(animationSet);
    }

    public void setText(String text) {
        // TextUtils.isEmpty is true for both null and "", so either one throws.
        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("text cannot be null.");
        }
        this.text = text;
        textView.setText(text);
        textView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Width comes from the paint's single-line text measurement, and the height is then
        // measured with that width as the wrapping limit, plus extraHeight for the slide.
        int textWidth = (int) textView.getPaint().measureText(text);
        setWidth(textWidth);
        setHeight(measureHeight(textView, textWidth) + extraHeight);
    }

}
