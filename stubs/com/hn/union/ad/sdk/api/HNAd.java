// Stand-in for the HN union ad SDK's ad object. No ad network is reached: a loaded ad is a plain
// placeholder of its own, a solid colour with the ad type as its word. A banner or feed is a view
// over the activity's content; an interstitial, full-screen or reward video is a dialog.
package com.hn.union.ad.sdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hn.union.ad.sdk.platform.HNAdError;
import com.hn.union.ad.sdk.platform.IHNAdListener;

public class HNAd {

    public static final int ERROR_NO_NETWORK = 1001;

    // background and word colours, in the order of HNAdType
    private static final int[] COLOURS = {0xFF1565C0, 0xFF6A1B9A, 0xFF2E7D32, 0xFFB71C1C, 0xFFFFC107};
    private static final int[] WORD_COLOURS = {0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF000000};

    private final Activity mActivity;
    private final IHNAdListener mListener;
    private final HNAdType mType;
    private boolean mReady;
    private boolean mVisible = true;
    private View mView;
    private Dialog mDialog;

    public HNAd(Activity activity, IHNAdListener listener, HNAdType type) {
        mActivity = activity;
        mListener = listener;
        mType = type;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void loadAd(String placementId) {
        if (!isNetworkConnected(mActivity)) {
            mListener.onAdFailed(new HNAdError(ERROR_NO_NETWORK, "no connected network for placement " + placementId));
            return;
        }
        mReady = true;
        mListener.onAdReady();
    }

    public boolean isReady() {
        return mReady;
    }

    public void showAd(final String placementId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mReady) {
                    loadAd(placementId);
                    if (!mReady) {
                        return;
                    }
                }
                View placeholder = createPlaceholder();
                if (mType == HNAdType.BANNER || mType == HNAdType.FEED) {
                    removeView();
                    placeholder.setVisibility(mVisible ? View.VISIBLE : View.GONE);
                    int height = (int) ((mType == HNAdType.BANNER ? 50 : 120) * mActivity.getResources().getDisplayMetrics().density);
                    mActivity.addContentView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            height, mType == HNAdType.BANNER ? Gravity.BOTTOM : Gravity.TOP));
                    mView = placeholder;
                } else {
                    mReady = false;
                    final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_NoTitleBar_Fullscreen);
                    dialog.setContentView(placeholder);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            if (mDialog == dialog) {
                                mDialog = null;
                            }
                            if (mType == HNAdType.REWARDVIDEO) {
                                mListener.onAdReward();
                            }
                            mListener.onAdDismissed();
                        }
                    });
                    mDialog = dialog;
                    dialog.show();
                }
                mListener.onAdShow();
            }
        });
    }

    // the ad type as its word, which a click reports, beside a Close control
    private View createPlaceholder() {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setBackgroundColor(COLOURS[mType.ordinal()]);
        TextView word = new TextView(mActivity);
        word.setText(mType.name());
        word.setGravity(Gravity.CENTER);
        word.setTextColor(WORD_COLOURS[mType.ordinal()]);
        word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onAdClick();
            }
        });
        layout.addView(word, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        TextView close = new TextView(mActivity);
        close.setText("Close");
        close.setGravity(Gravity.CENTER);
        close.setTextColor(WORD_COLOURS[mType.ordinal()]);
        close.setPadding(24, 0, 24, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                } else {
                    removeView();
                    mListener.onAdDismissed();
                }
            }
        });
        layout.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    private void removeView() {
        if (mView != null && mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mView = null;
    }

    public void setVisibility(final boolean visible) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVisible = visible;
                if (mView != null) {
                    mView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    public void onDestroy() {
        removeView();
        if (mDialog != null) {
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
