/*
 * Builds a full-screen dialog that cannot be cancelled, with two text lines stacked at the bottom
 * centre: tips above percent. setTips stores the array and runs the tip Runnable at once. The
 * Runnable shows the tip at the current index and re-posts itself on the tips view every
 * TIP_INTERVAL_MS while the dialog shows, wrapping round the array. dismissSplash and setTips both
 * drop any pending tip post first, so only one cycle is queued at a time. The colour, percent and
 * visibility setters act directly on the views.
 */
package demo;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Full-screen loading splash shown over the game at start. It holds a line of tips, the next tip
 * every few seconds while it shows, and a line with the load percentage.
 */
public class SplashDialog extends Dialog {

    static final int TIP_INTERVAL_MS = 3000;

    final LinearLayout mLayout;
    final TextView mTipsView;
    final TextView mPercentView;
    private String[] mTips = new String[0];
    private int mTipIndex = 0;

    private final Runnable mNextTip = new Runnable() {

        @Override
        public void run() {
            // An empty array or a hidden dialog ends the cycle without re-posting, and a later
            // setTips starts it again.
            if (mTips.length == 0 || !isShowing()) {
                return;
            }
            // The modulo wraps the index: with two tips, indexes 0, 1 and 2 show the first, the
            // second, then the first again.
            mTipsView.setText(mTips[mTipIndex % mTips.length]);
            mTipIndex++;
            mTipsView.postDelayed(this, TIP_INTERVAL_MS);
        }
    };

    public SplashDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mTipsView = new TextView(context);
        mPercentView = new TextView(context);
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mLayout.addView(mTipsView);
        mLayout.addView(mPercentView);
        setContentView(mLayout);
        setCancelable(false);
    }

    public void showSplash() {
        show();
    }

    public void dismissSplash() {
        mTipsView.removeCallbacks(mNextTip);
        dismiss();
    }

    public void setBackgroundColor(int color) {
        mLayout.setBackgroundColor(color);
    }

    public void setFontColor(int color) {
        mTipsView.setTextColor(color);
        mPercentView.setTextColor(color);
    }

    public void setTips(String[] tips) {
        mTipsView.removeCallbacks(mNextTip);
        mTips = tips;
        mTipIndex = 0;
        // Runs the Runnable at once, so the first tip appears straight away instead of after one
        // interval.
        mNextTip.run();
    }

    public void setPercent(int percent) {
        mPercentView.setText(percent + "%");
    }

    public void showTextInfo(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        mTipsView.setVisibility(visibility);
        mPercentView.setVisibility(visibility);
    }
}
