/*
 * Hosts the Cocos game activity and drives ad display, SDK login and analytics through HNCUnionSDK
 * and HNAd. onCreate stores the instance in the static mGameMainActivity, writes default
 * percentage odds into the shared adConfig, asks the SDK for remote values that overwrite them,
 * creates the ad objects and starts login. The static methods below reach the ad objects only
 * through mGameMainActivity, so they depend on onCreate having run. Lifecycle callbacks are passed
 * on to SDKWrapper, HNCUnionSDK or both, and in most cases to each ad object that exists.
 * Visibility flags, show counters and cooldown timestamps limit how often each ad format appears,
 * and getRand turns an adConfig entry into a random yes or no that decides whether the back key
 * and quitGame show an ad.
 */
package com.cocos.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.service.SDKWrapper;
import com.hn.union.ad.sdk.api.HNAd;
import com.hn.union.ad.sdk.api.HNAdType;
import com.hn.union.ad.sdk.platform.HNAdError;
import com.hn.union.ad.sdk.platform.IHNAdListener;
import com.hn.union.ad.sdk.platform.IHNCustomListener;
import com.hn.union.hnu.pub.HNCUnionSDK;
import com.hn.union.hnu.spg.intface.IHNELoginResultListener;
import com.hn.union.hnu.spg.intface.IHNQuitResultListener;
import com.hn.union.hnu.spg.model.UserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends CocosActivity {

    private static final String TAG = "AppActivity";
    /**
     * Set in onCreate and read by every static method here; each of them dereferences it without a
     * null check, so none may be called before onCreate has run.
     */
    public static AppActivity mGameMainActivity;

    private HNAd bannerAd;
    private HNAd interstitialAd;
    private HNAd interstitialAd2;
    private HNAd interstitialAd3;
    private HNAd rewardVideoAd;
    private HNAd rewardVideoAd2;
    private HNAd fullVideoAd;
    private HNAd feedAd;
    private HNAd feedAd2;
    private HNAd infeedAd;

    /**
     * Last visibility requested for the banner; the banner listener's onAdReady reapplies it, so a
     * hide requested while the banner was still loading is kept once the banner becomes ready.
     */
    private boolean mBannerIsShow;
    /**
     * Incremented on each request to show the banner.
     */
    private long mBannerShowNum = 0;

    /**
     * Wall-clock time in milliseconds of the last accepted showFullVideoAd call; 0 means none has
     * been accepted yet. Static, so the cooldown outlives a recreated activity within the same
     * process.
     */
    private static long mFullVideoTime = 0;

    /**
     * Shared by showRewardVideoAd and showRewardVideoAd2, so a call to either one starts the 3000
     * ms cooldown for both.
     */
    private static long mRewardVideoTime = 0;

    /**
     * Starts true, so the first feed that reports ready is made visible unless a hide was
     * requested before it loaded.
     */
    private boolean mFeedIsShow = true;
    private boolean mFeedIsShow2 = true;
    /**
     * Counts requests to show the first feed; showFeedAdForVisibility only fetches a new feed when
     * this is even.
     */
    private long mFeedShowNum = 0;
    private long mFeedShowNum2 = 0;

    /**
     * Counts requests to show the infeed ad; only every fifth request fetches a new one.
     */
    private long mInfeedShowNum = 0;
    private boolean mInfeedIsShow;
    /**
     * Set while any of the three interstitials is on screen, from its onAdShow until its
     * onAdDismissed; each showInterstitialAd method returns early while it is true, so at most one
     * interstitial is requested at a time.
     */
    private boolean mInterstitialIsShow;
    /**
     * Maps event keys to integer percentages read by getRand. It is static and final, so the same
     * object is filled by initAdConfig, updated by the remote response and read by getAdConfig for
     * the life of the process.
     */
    private static final JSONObject adConfig = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKWrapper.shared().init(this);
        // 初始化
        mGameMainActivity = this;
        HNCUnionSDK.onMainActivityCreate(this);
        // Defaults are written before the remote request is made, so values from the response
        // replace the defaults rather than the reverse.
        initAdConfig();
        requestCustomData();
        // Creates the ad objects and starts loading the two reward videos and the full-screen
        // video, so they may already be ready when the game first asks for them.
        initAd();
        login();
    }


    // 默认广告概率配置，可被远端自定义事件覆盖
    private void initAdConfig(){
        try {
            // Each value is a chance out of 100 used by getRand; for example AD_1 at 15 makes
            // getRand("AD_1") return true when the random draw is 0 to 14, about 15 times in 100.
            adConfig.put("AD_1", 15);
            adConfig.put("AD_2", 30);
            adConfig.put("AD_3", 90);
            adConfig.put("AD_4", 10);
            adConfig.put("AD_5", 10);
            adConfig.put("AD_6", 10);
            adConfig.put("AD_7", 10);
            adConfig.put("AD_8", 10);
            adConfig.put("AD_9", 10);
            adConfig.put("AD_10", 5);
            adConfig.put("AD_11", 5);

            // Also read by getRand when asked for these keys; the game can see all values,
            // defaults and remote ones alike, through getAdConfig.
            adConfig.put("GAME_1", 50);
            adConfig.put("GAME_2", 10);
        } catch (JSONException e) {
            // JSONObject.put with a non-null String key and an int value does not fail, so this
            // catch only satisfies the checked exception.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.shared().onResume();
        HNCUnionSDK.onResume(this);
        // Each ad field is null-checked before forwarding, so a field that holds no instance is
        // skipped; the same pattern repeats in every lifecycle method below.
        if (bannerAd != null) {
            bannerAd.onResume();
        }
        if (interstitialAd != null) {
            interstitialAd.onResume();
        }
        if (interstitialAd2 != null) {
            interstitialAd2.onResume();
        }
        if (interstitialAd3 != null) {
            interstitialAd3.onResume();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onResume();
        }
        if (rewardVideoAd2 != null) {
            rewardVideoAd2.onResume();
        }
        if (fullVideoAd != null) {
            fullVideoAd.onResume();
        }
        if (feedAd != null) {
            feedAd.onResume();
        }
        if (feedAd2 != null) {
            feedAd2.onResume();
        }
        if (infeedAd != null) {
            infeedAd.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
        HNCUnionSDK.onPause(this);
        if (bannerAd != null) {
            bannerAd.onPause();
        }
        if (interstitialAd != null) {
            interstitialAd.onPause();
        }
        if (interstitialAd2 != null) {
            interstitialAd2.onPause();
        }
        if (interstitialAd3 != null) {
            interstitialAd3.onPause();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onPause();
        }
        if (rewardVideoAd2 != null) {
            rewardVideoAd2.onPause();
        }
        if (fullVideoAd != null) {
            fullVideoAd.onPause();
        }
        if (feedAd != null) {
            feedAd.onPause();
        }
        if (feedAd2 != null) {
            feedAd2.onPause();
        }
        if (infeedAd != null) {
            infeedAd.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The SDK and every ad object are released before super.onDestroy so they can still use
        // the activity while cleaning up.
        HNCUnionSDK.onDestroy(this);
        //释放广告 用于回收资源
        if (bannerAd != null) {
            bannerAd.onDestroy();
        }
        if (interstitialAd != null) {
            interstitialAd.onDestroy();
        }
        if (interstitialAd2 != null) {
            interstitialAd2.onDestroy();
        }
        if (interstitialAd3 != null) {
            interstitialAd3.onDestroy();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onDestroy();
        }
        if (rewardVideoAd2 != null) {
            rewardVideoAd2.onDestroy();
        }
        if (fullVideoAd != null) {
            fullVideoAd.onDestroy();
        }
        if (feedAd != null) {
            feedAd.onDestroy();
        }
        if (feedAd2 != null) {
            feedAd2.onDestroy();
        }
        if (infeedAd != null) {
            infeedAd.onDestroy();
        }
        super.onDestroy();
        // SDKWrapper is torn down only when this activity is the root of its task; if it sits on
        // top of another activity in the task, the wrapper is left running.
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.shared().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
        HNCUnionSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HNCUnionSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
        HNCUnionSDK.onNewIntent(this, intent);
        if (bannerAd != null) {
            bannerAd.onNewIntent(intent);
        }
        if (interstitialAd != null) {
            interstitialAd.onNewIntent(intent);
        }
        if (interstitialAd2 != null) {
            interstitialAd2.onNewIntent(intent);
        }
        if (interstitialAd3 != null) {
            interstitialAd3.onNewIntent(intent);
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onNewIntent(intent);
        }
        if (rewardVideoAd2 != null) {
            rewardVideoAd2.onNewIntent(intent);
        }
        if (fullVideoAd != null) {
            fullVideoAd.onNewIntent(intent);
        }
        if (feedAd != null) {
            feedAd.onNewIntent(intent);
        }
        if (feedAd2 != null) {
            feedAd2.onNewIntent(intent);
        }
        if (infeedAd != null) {
            infeedAd.onNewIntent(intent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
        HNCUnionSDK.onRestart(this);

        if (bannerAd != null) {
            bannerAd.onRestart();
        }
        if (interstitialAd != null) {
            interstitialAd.onRestart();
        }
        if (interstitialAd2 != null) {
            interstitialAd2.onRestart();
        }
        if (interstitialAd3 != null) {
            interstitialAd3.onRestart();
            // Returning to the foreground from a stopped state tries to show the third
            // interstitial right after it has been restarted; showInterstitialAd3 returns without
            // showing if another interstitial is already on screen.
            showInterstitialAd3();// 回到前台时展示插屏广告
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onRestart();
        }
        if (rewardVideoAd2 != null) {
            rewardVideoAd2.onRestart();
        }
        if (fullVideoAd != null) {
            fullVideoAd.onRestart();
        }
        if (feedAd != null) {
            feedAd.onRestart();
        }
        if (feedAd2 != null) {
            feedAd2.onRestart();
        }
        if (infeedAd != null) {
            infeedAd.onRestart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
        HNCUnionSDK.onStop(this);
        if (bannerAd != null) {
            bannerAd.onStop();
        }
        if (interstitialAd != null) {
            interstitialAd.onStop();
        }
        if (interstitialAd2 != null) {
            interstitialAd2.onStop();
        }
        if (interstitialAd3 != null) {
            interstitialAd3.onStop();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onStop();
        }
        if (rewardVideoAd2 != null) {
            rewardVideoAd2.onStop();
        }
        if (fullVideoAd != null) {
            fullVideoAd.onStop();
        }
        if (feedAd != null) {
            feedAd.onStop();
        }
        if (feedAd2 != null) {
            feedAd2.onStop();
        }
        if (infeedAd != null) {
            infeedAd.onStop();
        }
    }

    @Override
    public void onBackPressed() {
        SDKWrapper.shared().onBackPressed();
        super.onBackPressed();
        Log.i(TAG, "onBackPressed---->");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
        HNCUnionSDK.onConfigurationChanged(this, newConfig);
        if (bannerAd != null) {
            bannerAd.onConfigurationChanged(newConfig);
        }
        if (interstitialAd != null) {
            interstitialAd.onConfigurationChanged(newConfig);
        }
        if (interstitialAd2 != null) {
            interstitialAd2.onConfigurationChanged(newConfig);
        }
        if (interstitialAd3 != null) {
            interstitialAd3.onConfigurationChanged(newConfig);
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onConfigurationChanged(newConfig);
        }
        if (rewardVideoAd2 != null) {
            rewardVideoAd2.onConfigurationChanged(newConfig);
        }
        if (fullVideoAd != null) {
            fullVideoAd.onConfigurationChanged(newConfig);
        }
        if (feedAd != null) {
            feedAd.onConfigurationChanged(newConfig);
        }
        if (feedAd2 != null) {
            feedAd2.onConfigurationChanged(newConfig);
        }
        if (infeedAd != null) {
            infeedAd.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
        if (bannerAd != null) {
            bannerAd.onSaveInstanceState(outState);
        }
        if (interstitialAd != null) {
            interstitialAd.onSaveInstanceState(outState);
        }
        if (interstitialAd2 != null) {
            interstitialAd2.onSaveInstanceState(outState);
        }
        if (interstitialAd3 != null) {
            interstitialAd3.onSaveInstanceState(outState);
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onSaveInstanceState(outState);
        }
        if (rewardVideoAd2 != null) {
            rewardVideoAd2.onSaveInstanceState(outState);
        }
        if (fullVideoAd != null) {
            fullVideoAd.onSaveInstanceState(outState);
        }
        if (feedAd != null) {
            feedAd.onSaveInstanceState(outState);
        }
        if (feedAd2 != null) {
            feedAd2.onSaveInstanceState(outState);
        }
        if (infeedAd != null) {
            infeedAd.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        SDKWrapper.shared().onStart();
        super.onStart();
        HNCUnionSDK.onStart(this);
        if (bannerAd != null) {
            bannerAd.onStart();
        }
        if (interstitialAd != null) {
            interstitialAd.onStart();
        }
        if (interstitialAd2 != null) {
            interstitialAd2.onStart();
        }
        if (interstitialAd3 != null) {
            interstitialAd3.onStart();
        }

        if (rewardVideoAd != null) {
            rewardVideoAd.onStart();
        }
        if (rewardVideoAd2 != null) {
            rewardVideoAd2.onStart();
        }
        if (fullVideoAd != null) {
            fullVideoAd.onStart();
        }
        if (feedAd != null) {
            feedAd.onStart();
        }
        if (feedAd2 != null) {
            feedAd2.onStart();
        }

        if (infeedAd != null) {
            infeedAd.onStart();
        }
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    /**
     * 初始化广告
     */
    public void initAd() {
        // 广告
        if (bannerAd == null) {
            // Each ad is created only while its field is null, so calling initAd again keeps the
            // existing objects and their listeners.
            bannerAd = new HNAd(this, new IHNAdListener() {
                @Override
                public void onAdShow() {
                    Log.i(TAG, "banner onAdShow");
                }

                @Override
                public void onAdFailed(HNAdError error) {
                    Log.i(TAG, "banner onAdFailed: " + error.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "banner onAdReady");
                    // Reapplies the last requested visibility once the banner has loaded, because
                    // a show or hide issued earlier may have reached the ad before it could take
                    // effect.
                    setBannerShow(mBannerIsShow);
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "banner onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "banner onAdDismissed");
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "banner onAdReward");
                }
            }, HNAdType.BANNER);

        }

        if (interstitialAd == null) {
            interstitialAd = new HNAd(this, new IHNAdListener() {
                @Override
                public void onAdShow() {
                    Log.i(TAG, "interstitial onAdShow");
                    // This flag is shared by all three interstitials; setting it here blocks the
                    // other two show methods until onAdDismissed clears it.
                    mInterstitialIsShow = true;
                }

                @Override
                public void onAdFailed(HNAdError error) {
                    Log.i(TAG, "interstitial onAdFailed: " + error.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "interstitial onAdReady");
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "interstitial onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "interstitial onAdDismissed");
                    // Clearing the flag on dismissal is what lets any of the three interstitials
                    // be requested again.
                    mInterstitialIsShow = false;
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "interstitial onAdReward");
                }
            }, HNAdType.INTERSTITIAL);
        }

        if (interstitialAd2 == null) {
            interstitialAd2 = new HNAd(this, new IHNAdListener() {
                @Override
                public void onAdShow() {
                    Log.i(TAG, "interstitial2 onAdShow");
                    mInterstitialIsShow = true;
                }

                @Override
                public void onAdFailed(HNAdError error) {
                    Log.i(TAG, "interstitial2 onAdFailed: " + error.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "interstitial2 onAdReady");
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "interstitial2 onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "interstitial2 onAdDismissed");
                    // Same shared flag as the first interstitial, so dismissing this one also
                    // unblocks the other two.
                    mInterstitialIsShow = false;
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "interstitial onAdReward");
                }
            }, HNAdType.INTERSTITIAL);
        }
        if (interstitialAd3 == null) {
            interstitialAd3 = new HNAd(this, new IHNAdListener() {
                @Override
                public void onAdShow() {
                    Log.i(TAG, "interstitial3 onAdShow");
                    // Showing the third interstitial, including the one triggered by onRestart,
                    // blocks the other two in the same way.
                    mInterstitialIsShow = true;
                }

                @Override
                public void onAdFailed(HNAdError error) {
                    Log.i(TAG, "interstitial3 onAdFailed: " + error.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "interstitial3 onAdReady");
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "interstitial3 onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "interstitial3 onAdDismissed");
                    mInterstitialIsShow = false;
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "interstitial3 onAdReward");
                }
            }, HNAdType.INTERSTITIAL);
        }

        if (rewardVideoAd == null) {
            rewardVideoAd = new HNAd(this, new IHNAdListener() {
                @Override
                public void onAdShow() {
                    Log.i(TAG, "rewardVideo onAdShow");
                }

                @Override
                public void onAdFailed(HNAdError error) {
                    Log.i(TAG, "rewardVideo onAdFailed: " + error.toString());
                    // The script call is posted to the engine's game thread rather than run on
                    // whichever thread delivers this SDK callback; window.noAd tells the game that
                    // the reward video could not be delivered.
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("window.noAd()");
                        }
                    });
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "rewardVideo onAdReady");
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "rewardVideo onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "rewardVideo onAdDismissed");
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "rewardVideo onAdReward");
                    //激励广告回调
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            // window.adReward is evaluated only in this onAdReward callback, so
                            // the game's reward depends on the SDK reporting a reward, not on the
                            // ad being shown or dismissed.
                            CocosJavascriptJavaBridge.evalString("window.adReward()");
                        }
                    });

                }
            }, HNAdType.REWARDVIDEO);

        }
        // Loading happens outside the null check, so every call to initAd starts a fresh load even
        // when the object already existed.
        rewardVideoAd.loadAd("1000001433");

        if (rewardVideoAd2 == null) {
            rewardVideoAd2 = new HNAd(this, new IHNAdListener() {
                @Override
                public void onAdShow() {
                    Log.i(TAG, "rewardVideo2 onAdShow");
                }

                @Override
                public void onAdFailed(HNAdError error) {
                    Log.i(TAG, "rewardVideo2 onAdFailed: " + error.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "rewardVideo2 onAdReady");
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "rewardVideo2 onAdClick");
                    // This reward video is the one the back key may show, so a click on it or its
                    // dismissal leads straight to quitGame.
                    quitGame();
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "rewardVideo2 onAdDismissed");
                    // Dismissal also ends in quitGame, so closing this ad carries on the exit that
                    // the back key started.
                    quitGame();
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "rewardVideo2 onAdReward");
                }
            }, HNAdType.REWARDVIDEO);

        }
        rewardVideoAd2.loadAd("1000003281");

        if (fullVideoAd == null) {
            fullVideoAd = new HNAd(this, new IHNAdListener() {
                @Override
                public void onAdShow() {
                    Log.i(TAG, "fullVideo onAdShow");
                }

                @Override
                public void onAdFailed(HNAdError error) {
                    Log.i(TAG, "fullVideo onAdFailed: " + error.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "fullVideo onAdReady");
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "fullVideo onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "fullVideo onAdDismissed");
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "rewardVideo onAdReward");
                }
            }, HNAdType.FULLVIDEO);


        }
       // Preloads the full-screen video; showFullVideoAd shows it only once isReady reports true.
       fullVideoAd.loadAd("1000001428");

        if (feedAd == null) {
            feedAd = new HNAd(this, new IHNAdListener() {
                @Override
                public void onAdShow() {
                    Log.i(TAG, "feed onAdShow");
                }

                @Override
                public void onAdFailed(HNAdError error) {
                    // When the first feed fails to load, the banner is shown in its place through
                    // bannerShow.
                    Log.i(TAG, "feed onAdFailed: " + error.toString());
                    // 处理feed加载失败，加载banner的逻辑
                    AppActivity.bannerShow();
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "feed onAdReady");
                    // Reapplies mFeedIsShow, which starts true, so a feed that finishes loading
                    // after feedHide stays hidden.
                    setFeedShow(mFeedIsShow);
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "feed onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "feed onAdDismissed");
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "feed onAdReward");
                }
            }, HNAdType.FEED);

        }

        if (feedAd2 == null) {
            feedAd2 = new HNAd(this, new IHNAdListener() {
                @Override
                public void onAdShow() {
                    Log.i(TAG, "feed2 onAdShow");
                }

                @Override
                public void onAdFailed(HNAdError error) {
                    Log.i(TAG, "feed2 onAdFailed: " + error.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "feed2 onAdReady");
                    // Reapplies mFeedIsShow2 once the second feed is ready, keeping any hide
                    // requested while it was loading.
                    setFeedShow2(mFeedIsShow2);
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "feed2 onAdClick");
                    //模拟cd时间
                    final Timer timer = new Timer();
                    // Each click starts a new Timer that shows the second feed again after 45000
                    // ms; the task runs on the Timer's own thread, not the main thread, and two
                    // clicks schedule two re-shows.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            showFeedAdForVisibility2(true);
                            // Cancelling after the single run ends the Timer so its thread does
                            // not stay alive.
                            timer.cancel();
                        }
                    },45000);
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "feed2 onAdDismissed");
                    //模拟cd时间
                    final Timer timer = new Timer();
                    // Dismissal schedules the same 45 second re-show as a click, each on its own
                    // new Timer.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            showFeedAdForVisibility2(true);
                            timer.cancel();
                        }
                    },45000);
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "feed2 onAdReward");
                }
            }, HNAdType.FEED);
        }

    }

    // feed 广告 。展示广告。
    //======================================================================================
    public static void feedLoad() {
        Log.i(TAG, "feedLoad---->");
        // Calls showAd directly, without touching mFeedIsShow or mFeedShowNum, unlike feedShow.
        if (mGameMainActivity.feedAd != null) {
            mGameMainActivity.feedAd.showAd("1000001429");
        }
    }



    public static void feedLoad2() {
        Log.i(TAG, "feedLoad2---->");
        if (mGameMainActivity.feedAd2 != null) {
            mGameMainActivity.feedAd2.showAd("1000002101");
        }
    }


    /**
     * 控制feed广告的显示隐藏
     */
    public void showFeedAdForVisibility(boolean visible) {
        // The visibility flag is always updated, but a new feed is requested only on a show.
        setFeedShow(visible);
        if (visible) {
            // With mFeedShowNum starting at 0, the 1st, 3rd and 5th show requests fetch a feed
            // (counts 0, 2, 4) and the 2nd and 4th only make the current one visible again.
            if (mFeedShowNum % 2 == 0) {
                showFeedAd();
            }
            mFeedShowNum++;
        }
    }

    public void showFeedAdForVisibility2(boolean visible) {
        // Unlike the first feed, every show request for the second feed fetches a new one; there
        // is no counter here.
        setFeedShow2(visible);
        if (visible) {
            showFeedAd2();
        }
    }

    public void showFeedAd() {
        Log.i(TAG, "showFeedAd---->");
        if (feedAd != null) {
            feedAd.showAd("1000001429");
        }
    }


    public void showFeedAd2() {
        Log.i(TAG, "showFeedAd2---->");
        if (feedAd2 != null) {
            feedAd2.showAd("1000002101");
        }
    }

    public void setFeedShow(boolean visible) {
        // The flag is stored even when the ad does not exist yet, so the feed's onAdReady can
        // apply it later.
        mFeedIsShow = visible;
        if (feedAd != null) {
            Log.i(TAG, "设置feed广告Visibility：" + visible);
            feedAd.setVisibility(visible);
        }
    }

    public void setFeedShow2(boolean visible) {
        // Stored for feed2's onAdReady, which reapplies it once the ad has loaded.
        mFeedIsShow2 = visible;
        if (feedAd2 != null) {
            Log.i(TAG, "设置feed广告2 Visibility：" + visible);
            feedAd2.setVisibility(visible);
        }
    }

    /**
     * 展示feed 广告
     */
    public static void feedShow() {
        // Goes through the counter in showFeedAdForVisibility, so only every second call fetches a
        // feed.
        mGameMainActivity.showFeedAdForVisibility(true);
    }

    public static void feedShow2() {
        mGameMainActivity.showFeedAdForVisibility2(true);
    }
    /**
     * 隐藏feed 广告
     */
    public static void feedHide() {
        // Hiding does not advance mFeedShowNum, so only show requests decide which call fetches
        // the next feed.
        mGameMainActivity.showFeedAdForVisibility(false);
    }

    /**
     * 隐藏feed 广告
     */
    public static void feedHide2() {
        mGameMainActivity.showFeedAdForVisibility2(false);
    }



    // 全屏视频广告
    //======================================================================================

    public static void loadFullVideoAd() {
        // Starts a load only; showing is left to showFullVideoAd.
        if (mGameMainActivity.fullVideoAd != null) {
            Log.i(TAG, "加载全屏视频广告---->");
            mGameMainActivity.fullVideoAd.loadAd("1000001428");
        }
    }

    public static void showFullVideoAd() {
        long currTime = System.currentTimeMillis();
        // The first call passes because the timestamp is 0; afterwards a call passes only when
        // more than 3000 ms have gone by. For example, calls at t, t+2000 and t+3500 give pass,
        // drop, pass.
        boolean shouldDoAction = (0 == mFullVideoTime) || ((currTime - mFullVideoTime) > 3000);
        if (shouldDoAction) {
            // The timestamp is taken before readiness is checked, so a call that only triggers a
            // reload still starts the 3 second cooldown.
            mFullVideoTime = currTime;
        } else {
            return;
        }
        if (mGameMainActivity.fullVideoAd != null) {
                // Shows only a video that has finished loading; otherwise the else branch starts a
                // load and this call shows nothing.
                if ( mGameMainActivity.fullVideoAd.isReady()) {
                Log.i(TAG, "展示全屏视频广告...");
                mGameMainActivity.fullVideoAd.showAd("1000001428");
            } else {
                Log.i(TAG, "full video ad is not ready");
                // A later call, after the cooldown, can show the video once this load has
                // completed.
                mGameMainActivity.fullVideoAd.loadAd("1000001428");
            }
        }
    }

    // 激励视频广告
    //======================================================================================

    public static void loadRewardVideoAd() {
        if (mGameMainActivity.rewardVideoAd != null) {
            Log.i(TAG, "加载激励视频广告---->");
            mGameMainActivity.rewardVideoAd.loadAd("1000001433");
        }
    }

    public static void showRewardVideoAd() {
        long currTime = System.currentTimeMillis();
        // The same 3000 ms rule as showFullVideoAd, but the timestamp is shared with
        // showRewardVideoAd2.
        boolean shouldDoAction = (0 == mRewardVideoTime) || ((currTime - mRewardVideoTime) > 3000);
        if (shouldDoAction) {
            mRewardVideoTime = currTime;
        } else {
            return;
        }

        if (mGameMainActivity.rewardVideoAd != null) {
            if (mGameMainActivity.rewardVideoAd.isReady()) {
                Log.i(TAG, "展示激励视频广告...");
                mGameMainActivity.rewardVideoAd.showAd("1000001433");
            } else {
                Log.i(TAG, "reward video ad is not ready");
                mGameMainActivity.rewardVideoAd.loadAd("1000001433");
            }
        }

    }
    public static void showRewardVideoAd2() {
        long currTime = System.currentTimeMillis();
        // Uses mRewardVideoTime as well, so showing either reward video within 3000 ms of the
        // other one is dropped.
        boolean shouldDoAction = (0 == mRewardVideoTime) || ((currTime - mRewardVideoTime) > 3000);
        if (shouldDoAction) {
            mRewardVideoTime = currTime;
        } else {
            return;
        }

        if (mGameMainActivity.rewardVideoAd2 != null) {
            if (mGameMainActivity.rewardVideoAd2.isReady()) {
                Log.i(TAG, "展示激励视频广告2...");
                mGameMainActivity.rewardVideoAd2.showAd("1000003281");
            } else {
                Log.i(TAG, "reward video ad2 is not ready");
                mGameMainActivity.rewardVideoAd2.loadAd("1000003281");
            }
        }

    }

    // 插屏广告
    //======================================================================================

    public static void showInterstitialAd() {
        // Returns early while any interstitial is on screen, since the flag is shared by all
        // three.
        if (mGameMainActivity.interstitialAd == null || mGameMainActivity.mInterstitialIsShow) {
            return;
        }
        Log.i(TAG, "展示插屏---->");
        mGameMainActivity.interstitialAd.showAd("1000001434");
    }

    public static void showInterstitialAd2() {
        if (mGameMainActivity.interstitialAd2 == null || mGameMainActivity.mInterstitialIsShow) {
            return;
        }
        Log.i(TAG, "展示插屏2---->");
        mGameMainActivity.interstitialAd2.showAd("1000003463");
    }

    public static void showInterstitialAd3() {
        if (mGameMainActivity.interstitialAd3 == null || mGameMainActivity.mInterstitialIsShow) {
            return;
        }
        Log.i(TAG, "展示插屏3---->");
        mGameMainActivity.interstitialAd3.showAd("1000003464");
    }

    // banner 广告。展示广告。
    //======================================================================================
    /**
     * 控制banner 广告的显示隐藏
     */
    public void showBannerAdForVisibility(boolean visible) {
        // The flag is stored first so the banner's onAdReady sees the latest request; showing then
        // always fetches the banner through bannerLoad.
        setBannerShow(visible);
        if (visible) {
            bannerLoad();
            // Counts show requests; hiding does not change it.
            mBannerShowNum++;
        }
    }

    public static void bannerLoad() {
        // Shows the banner placement on every call; visibility is handled separately by
        // setBannerShow.
        if (mGameMainActivity.bannerAd != null) {
            Log.i(TAG, "展示banner---->");
            mGameMainActivity.bannerAd.showAd("1000001430");
        }
    }


    public void setBannerShow(boolean visible) {
        // Stored even when bannerAd is null so the banner listener can apply it once the ad is
        // ready.
        mBannerIsShow = visible;
        if (bannerAd != null) {
            Log.i(TAG, "设置banner广告Visibility：" + visible);
            bannerAd.setVisibility(visible);
        }
    }

    /**
     * 展示banner 广告
     */
    public static void bannerShow() {
        mGameMainActivity.showBannerAdForVisibility(true);
    }

    /**
     * 隐藏banner 广告
     */
    public static void bannerHide() {
        mGameMainActivity.showBannerAdForVisibility(false);
    }


    // 信息流广告
    //======================================================================================
    public static void showInfeedAdForVisibility(boolean visible) {
        // Only show requests advance the counter, and only every fifth one fetches a new infeed
        // ad.
        setInfeedShow(visible);
        if (visible) {
            // With the counter starting at 0, the 1st, 6th and 11th show requests fetch an ad
            // (counts 0, 5, 10); the others only set visibility.
            if (mGameMainActivity.mInfeedShowNum % 5 == 0) {
                showInfeedAd();
            }
            mGameMainActivity.mInfeedShowNum++;
        }
    }


    public static void showInfeedAd() {
        if (mGameMainActivity.infeedAd != null) {
            Log.i(TAG, "展示贴片广告---->");
            mGameMainActivity.infeedAd.showAd("");
        }
    }


    public static void setInfeedShow(boolean visible) {
        mGameMainActivity.mInfeedIsShow = visible;
        if (mGameMainActivity.infeedAd != null) {
            Log.i(TAG, "设置infeed广告Visibility：" + visible);
            mGameMainActivity.infeedAd.setVisibility(visible);
        }
    }


    // 登录
    //======================================================================================
    public static void login() {

        // The login result arrives through the listener; this method returns before it is known.
        HNCUnionSDK.login(mGameMainActivity, new IHNELoginResultListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                Log.i(TAG, "login onSuccess ");
                if (null != userInfo) {
                    Log.i(TAG, userInfo.toString());
                    // 游戏登陆
                    String userId = "";
                    // The user id is taken only when it is non-empty, so userId stays an empty
                    // string otherwise.
                    if (!TextUtils.isEmpty(userInfo.getUserId())) {
                        // 聚合用户ID
                        userId = userInfo.getUserId();
                    }
                    String userName = "";
                    // userName is taken only when the user id is non-empty, the same test as for
                    // userId.
                    if (!TextUtils.isEmpty(userInfo.getUserId())) {
                        // 聚合用户名
                        userName = userInfo.getUserName();
                    }
                }

            }

            @Override
            public void onFailure(String errMsg) {
                Log.i(TAG, "login onFailure errMsg=" + errMsg);
            }
        });
    }

    // 跳转专区
    //======================================================================================
    public static void jumpSpecialArea() {
        HNCUnionSDK.jumpSpecialArea(mGameMainActivity);
    }


    // 游戏角色信息数据上报
    //======================================================================================
    public static void reportUserGameInfoData() {

        // Each of the eight keys is sent with an empty string value as written.
        Map<String, Object> params = new HashMap<>();
        // 角色ID
        String roleId = "";
        // 角色名称
        String roleName = "";
        // 角色等级
        String roleLevel = "";
        // 区服ID
        String areaId = "";
        // 区服名称
        String areaName = "";
        // 关卡等信息，自定义，类型为字符串型
        String chapter = "";
        // 战力等级数值，自定义，类型为字符串型
        String combatValue = "";
        // VIP等级/积分
        String pointValue = "";

        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("roleLevel", roleLevel);
        params.put("areaId", areaId);
        params.put("areaName", areaName);
        params.put("chapter", chapter);
        params.put("combatValue", combatValue);
        params.put("pointValue", pointValue);

        // The map is handed to the SDK together with the activity.
        HNCUnionSDK.reportUserGameInfoData(mGameMainActivity, params);
    }

    public static void onEvent(String eventId) {
        // Forwards the event id with no extra attributes.
        HNCUnionSDK.onEvent(mGameMainActivity, eventId);
    }

    public static void startLevel(String level, String userLevel) {
        // startLevel and finishLevel send the same event id and keys; game_status "0" marks a
        // start and "1" a finish, and a start always reports a duration of "0".
        Map<String, String> page_key_value = new HashMap<>();
        page_key_value.put("game_level", level);//关卡名称
        page_key_value.put("game_status", "0");//关卡状态 0 开始 1结束
        page_key_value.put("game_duration", "0");//关卡花费时间，开始可设置为0
        page_key_value.put("game_user_level", userLevel);//当前等级，无需统计等级设置为0即可
        HNCUnionSDK.onEventObject(mGameMainActivity, "um_plus_game_level", page_key_value);
    }

    public static void finishLevel(String level, String duration, String userLevel) {
        Map<String, String> page_key_value = new HashMap<>();
        page_key_value.put("game_level", level);//关卡名称
        // Marks the level as finished, with the caller's duration passed through unchanged.
        page_key_value.put("game_status", "1");//关卡状态 0 开始 1结束
        page_key_value.put("game_duration", duration);//关卡花费时间，开始可设置为0
        page_key_value.put("game_user_level", userLevel);//当前等级，无需统计等级设置为0即可
        HNCUnionSDK.onEventObject(mGameMainActivity, "um_plus_game_level", page_key_value);
    }

    public static void onEventObject(String eventId) {
        Map<String, String> map = new HashMap<>();
        // Every event sent this way carries the same single attribute, "ss" with value "1",
        // whatever the event id.
        map.put("ss", "1");
        HNCUnionSDK.onEventObject(mGameMainActivity, eventId, map);
    }

    public static void onEventValue(String eventId, int value) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Sends the event with an empty attribute map and the numeric value passed in.
        HNCUnionSDK.onEventValue(mGameMainActivity, eventId, map, value);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of the back key is intercepted; every other key event, and the back
        // key's key-up, falls through to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { //拦截返回键
            Log.i(TAG, "调用退出接口---->");
           //激励广告 事件
            if(getRand("AD_11")){
                // With the AD_11 chance (5 by default) the second reward video is requested, and
                // its click or dismissal calls quitGame; otherwise quitGame is called directly.
                showRewardVideoAd2();
            }else {
                quitGame();
            }
            // Returning true keeps this key-down from reaching the default Activity back handling.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void quitGame() {
        // The SDK decides whether the player confirms; the listener's onQuit ends the app and
        // onCancel leaves it running.
        HNCUnionSDK.quit(this, new IHNQuitResultListener() {
            @Override
            public void onQuit() {
                // 游戏退出
                finish();
                // finish() closes the activity and the process is then killed outright rather than
                // left cached.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            @Override
            public void onCancel() {

            }
        });
       // The full-screen video chance is rolled right after the quit request is made, without
       // waiting for onQuit or onCancel; with AD_10 at 5, about 5 quits in 100 try to show it,
       // subject to its 3 second cooldown.
       if(getRand("AD_10")){
            showFullVideoAd();
        }
    }

    /**
     * Returns the manifest meta-data value for metaKey as text, falling back to defaultVal when
     * the key is absent or holds an empty string.
     */
    public static String getMetaDataFromApplication(Context context, String metaKey, String defaultVal) {
        String value = "";
        // Null context or empty key returns an empty string, not defaultVal.
        if (null == context || TextUtils.isEmpty(metaKey)) {
            return value;
        }
        try {
            String result = defaultVal;
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (null != info) {
                // If the application declares no meta-data, info.metaData is null; the exception
                // is caught below and the method returns an empty string.
                Object obj = info.metaData.get(metaKey);
                // Non-string values are converted with String.valueOf, so an integer 5 becomes
                // "5"; an empty string value keeps defaultVal.
                if (null != obj && (!(obj instanceof String) || !((String) obj).isEmpty())) {
                    result = String.valueOf(obj);
                }
            } else {
                result = "";
            }
            value = result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // value is set only when the try block completes, so any exception yields an empty string
        // rather than defaultVal.
        return value;
    }

    public static String getChannelId() {
        // Passes the SDK's channel id through unchanged.
        return HNCUnionSDK.getChannelId();
    }

    // 游戏外部事件控制
    //======================================================================================
    public void requestCustomData() {
        // The response comes back through the listener; defaults from initAdConfig stay in place
        // until onSuccess runs, and stay unchanged if onFail is called.
        HNCUnionSDK.requestCustomData(this, new IHNCustomListener() {

            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "自定义事件 onSuccess " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // getJSONArray throws JSONException when customEvents is missing, in which
                    // case no entry is applied.
                    JSONArray array = object.getJSONArray("customEvents");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObj = array.getJSONObject(i);
                        String eventId = jsonObj.getString("eventId");
                        String eventValue = jsonObj.getString("eventValue");
                        // An empty eventValue leaves that key's current value as it is; entries
                        // before a failing one have already been applied when the catch is
                        // reached.
                        if(!eventValue.equals("")) {
                            // Integer.parseInt throws NumberFormatException on text such as "abc"
                            // or "12.5"; the catch below stops the loop on it as on a JSONException.
                            adConfig.put(eventId, Integer.parseInt(eventValue));
                        }
                    }
                    // Logs the merged result of defaults and remote values.
                    Log.i(TAG, "自定义事件  "+   adConfig.toString());
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String errCode) {
                Log.i(TAG, "自定义事件 onFail errMsg=" + errCode);
            }

        });
    }

    public static String getAdConfig() {
        // Gives the game the whole current map as JSON text, holding the defaults plus any values
        // from the remote response.
        return adConfig.toString();
    }

    /**
     * Turns the percentage stored under key into a random true or false; a missing or non-integer
     * entry makes getInt throw, and the method returns false.
     */
    private  Boolean getRand(String key){
        try {
            // A value of 0 returns false without drawing a number.
            if (adConfig.getInt(key) == 0){
                return false;
            }else {
                Random random = new Random();
                // nextInt(100) yields 0 to 99 inclusive.
                int num = random.nextInt(100);
                Log.i(TAG, "getRand "+ num + " eventId:"+ key);
              // True when the draw is below the stored value: 30 gives true for draws 0 to 29,
              // about 30 times in 100, any value of 100 or more always gives true, and a negative
              // value never does.
              return  num<adConfig.getInt(key);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, so a bad or missing entry counts as no.
        return false;
    }
}
