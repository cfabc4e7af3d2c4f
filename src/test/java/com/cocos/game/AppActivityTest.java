/*
 * Runs AppActivity under Robolectric with HNAd, HNCUnionSDK and CocosJavascriptJavaBridge, and
 * checks its start-up, lifecycle, static ad and analytics entry points and back key. Each test
 * calls start, which writes custom events to a temporary JSON file, names it in the hn.customData
 * property and builds the activity. Results are judged mostly by counting log lines under three
 * tags, and by the placeholder views and dialogs HNAd makes. resetProcessState clears static
 * throttles and the property before each test. networkOff makes later loads, sign-in and
 * custom-data requests fail, and idle moves the main looper's clock so posted work and time
 * windows advance.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Tag the AppActivity log lines are counted under; every count(TAG, ...) assertion depends on
     * it matching.
     */
    private static final String TAG = "AppActivity";

    /**
     * Each custom-data file is created under this folder, which is deleted after the test, so a
     * path left in hn.customData is only good for one test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept so a test can drive later lifecycle steps such as pause, stop, restart and destroy on
     * the same activity that start built.
     */
    private ActivityController<AppActivity> controller;

    @Before
    public void resetProcessState() throws Exception {
        // Robolectric keeps statics from one test to the next; a new process starts with no throttle
        for (String name : new String[] {"mFullVideoTime", "mRewardVideoTime"}) {
            Field field = AppActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            // The target is null because both fields are static. If either field is renamed,
            // getDeclaredField throws and every test fails here before it runs.
            field.setLong(null, 0);
        }
        // Without this, a test that never calls start would see the previous test's path, whose
        // file is already deleted, instead of HNCUnionSDK's "not set" failure.
        System.clearProperty("hn.customData");
    }

    /** Starts AppActivity with the given custom events (single quotes allowed) as the SDK's custom data. */
    private AppActivity start(String customEvents) throws Exception {
        File file = folder.newFile();
        // Wraps the entries in a customEvents array, so start("") writes {'customEvents':[]},
        // which has no events and leaves the defaults.
        Files.write(file.toPath(), ("{'customEvents':[" + customEvents + "]}").getBytes(StandardCharsets.UTF_8));
        // Must be set before setup, because the tests expect the table to be merged by the time
        // setup returns.
        System.setProperty("hn.customData", file.getPath());
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        return controller.get();
    }

    private static void networkOff() {
        // With no active network, HNAd.isNetworkConnected is false, so HNAd loads,
        // HNCUnionSDK.login and requestCustomData all report failure. Called before start it hits
        // start-up; after start it hits only later requests.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static void idle(long millis) {
        // Runs every main-looper task due within the given time. idle(0) runs only what is already
        // queued: dialog dismiss messages and CocosHelper.runOnGameThread posts. The throttle
        // tests rely on this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int count(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Substring match, so "onAdShow" also counts "interstitial2 onAdShow" and the other
            // types. "rewardVideo onAdReady" does not match "rewardVideo2 onAdReady", because the
            // 2 splits the text.
            if (item.msg.contains(text)) {
                n++;
            }
        }
        return n;
    }

    private static int adConfig(String key) throws Exception {
        // getInt throws if the key is missing or not a number, so a wrong table fails the test
        // instead of giving a default.
        return new JSONObject(AppActivity.getAdConfig()).getInt(key);
    }

    /** The banner or feed placeholder over the activity's content whose word is the given one. */
    private static View adView(Activity activity, String word) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // Assumes each ViewGroup over the content starts with a TextView, as HNAd's
            // placeholders do. Returns null once a placeholder has been removed by Close or
            // onDestroy.
            if (child instanceof ViewGroup && ((TextView) ((ViewGroup) child).getChildAt(0)).getText().toString().equals(word)) {
                return child;
            }
        }
        return null;
    }

    private static void closeLatestDialog() {
        // Dialog.dismiss hands its OnDismissListener to a message. The idle(0) delivers HNAd's
        // onDismiss (reward, then dismissed) and whatever AppActivity posts in reply.
        ShadowDialog.getLatestDialog().dismiss();
        idle(0);
    }

    @Test
    public void startUpPreloadsVideosMergesTableAndSignsIn() throws Exception {
        start("{'eventId':'AD_1','eventValue':'20'}");
        // Expects rewardVideo, rewardVideo2 and fullVideo to be loaded once each at start-up and
        // the banner not at all. AD_1 is taken from custom data as 20, AD_2 is absent and stays at
        // 30.
        assertEquals(1, count(TAG, "rewardVideo onAdReady"));
        assertEquals(1, count(TAG, "rewardVideo2 onAdReady"));
        assertEquals(1, count(TAG, "fullVideo onAdReady"));
        assertEquals(0, count(TAG, "banner onAdReady"));
        assertEquals(20, adConfig("AD_1"));
        assertEquals(30, adConfig("AD_2"));
        assertEquals(1, count(TAG, "userName=guest"));
    }

    @Test
    public void startUpWithoutNetworkLogsFailuresAndKeepsDefaults() throws Exception {
        // Turned off before start, so the custom-data request, sign-in and every preload fail.
        // Only one window.noAd() still reaches the bridge.
        networkOff();
        start("{'eventId':'AD_1','eventValue':'20'}");
        assertEquals(1, count(TAG, "自定义事件 onFail"));
        assertEquals(15, adConfig("AD_1"));
        assertEquals(1, count(TAG, "login onFailure"));
        assertEquals(1, count(TAG, "rewardVideo onAdFailed"));
        assertEquals(1, count("CocosJavascriptJavaBridge", "window.noAd()"));
    }

    @Test
    public void customDataKeepsEmptyValuesAndStopsAtAnEntryWithoutEventId() throws Exception {
        // Trace: AD_1 becomes 20. AD_2's empty value leaves 30. The third entry has no eventId, so
        // the merge stops there and AD_3 keeps 90 although the fourth entry says 1.
        start("{'eventId':'AD_1','eventValue':'20'},{'eventId':'AD_2','eventValue':''},"
                + "{'eventValue':'7'},{'eventId':'AD_3','eventValue':'1'}");
        assertEquals(20, adConfig("AD_1"));
        assertEquals(30, adConfig("AD_2"));
        assertEquals(90, adConfig("AD_3"));
        assertEquals(10, adConfig("GAME_2"));
    }

    @Test
    public void customDataStopsAtANonNumericValueAndStartUpGoesOn() throws Exception {
        // "abc" stops the merge after AD_1 is set to 20, so AD_3 keeps 90. The sign-in line shows
        // start-up carries on past the bad value.
        start("{'eventId':'AD_1','eventValue':'20'},{'eventId':'AD_2','eventValue':'abc'},{'eventId':'AD_3','eventValue':'1'}");
        assertEquals(20, adConfig("AD_1"));
        assertEquals(30, adConfig("AD_2"));
        assertEquals(90, adConfig("AD_3"));
        assertEquals(1, count(TAG, "userName=guest"));
    }

    @Test
    public void restartShowsInterstitial3UnlessOneIsOnScreenAndDestroyReleasesAds() throws Exception {
        AppActivity activity = start("");
        // Stands for leaving and coming back; the expected interstitial3 shows on the restart, not
        // on the first launch.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, count(TAG, "interstitial3 onAdShow"));
        // Kept so the test can check that destroy closes this dialog.
        Dialog interstitial = ShadowDialog.getLatestDialog();
        controller.pause().stop().restart().start().resume();
        assertEquals(1, count(TAG, "interstitial3 onAdShow"));

        // The banner was not preloaded, so HNAd.showAd loads it on demand and adds it over the
        // content.
        AppActivity.bannerShow();
        assertNotNull(adView(activity, "BANNER"));
        controller.pause().stop().destroy();
        assertNull(adView(activity, "BANNER"));
        // HNAd.onDestroy drops the dismiss listener before dismissing, so the interstitial closes
        // without an onAdDismissed callback.
        assertFalse(interstitial.isShowing());
        assertEquals(0, count(TAG, "interstitial3 onAdDismissed"));
    }

    @Test
    public void bannerShowsAndHides() throws Exception {
        AppActivity activity = start("");
        AppActivity.bannerShow();
        assertEquals(View.VISIBLE, adView(activity, "BANNER").getVisibility());
        AppActivity.bannerHide();
        assertEquals(View.GONE, adView(activity, "BANNER").getVisibility());
    }

    @Test
    public void bannerHiddenBeforeItIsReadyStaysHidden() throws Exception {
        AppActivity activity = start("");
        AppActivity.bannerHide();
        // The load is expected to end in a show, and the placeholder is added already GONE.
        AppActivity.bannerLoad();
        assertEquals(1, count(TAG, "banner onAdShow"));
        // the hide is asked for again once the banner is ready
        assertEquals(2, count(TAG, "设置banner广告Visibility：false"));
        assertEquals(View.GONE, adView(activity, "BANNER").getVisibility());
    }

    @Test
    public void feedShowsAdOnEverySecondRequestAndHides() throws Exception {
        AppActivity activity = start("");
        AppActivity.feedShow();
        AppActivity.feedShow();
        AppActivity.feedShow();
        // Three requests give two shows: the first and third show, the second is skipped. The
        // third leaves the feed visible.
        assertEquals(2, count(TAG, "feed onAdShow"));
        assertEquals(View.VISIBLE, adView(activity, "FEED").getVisibility());
        AppActivity.feedHide();
        assertEquals(View.GONE, adView(activity, "FEED").getVisibility());
    }

    @Test
    public void feedThatFailsBringsUpTheBanner() throws Exception {
        start("");
        // Off only after start, so start-up preloads succeed and just this feed load fails.
        networkOff();
        AppActivity.feedShow();
        assertEquals(1, count(TAG, "feed onAdFailed"));
        assertEquals(1, count(TAG, "展示banner"));
    }

    // the game's 45 s wait runs on a java.util.Timer, which only real time moves
    @Test
    public void feed2ShowsAgain45SecondsAfterAClickAndAClose() throws Exception {
        AppActivity activity = start("");
        AppActivity.feedShow2();
        ViewGroup feed = (ViewGroup) adView(activity, "FEED");
        // The wait is timed from the click, so the clock starts just before it.
        long clicked = System.nanoTime();
        // Child 0 is the ad-type word, whose click reports onAdClick. Child 1 is Close, which with
        // no dialog removes the view and reports onAdDismissed.
        feed.getChildAt(0).performClick();
        feed.getChildAt(1).performClick();
        assertEquals(1, count(TAG, "feed2 onAdDismissed"));
        assertNull(adView(activity, "FEED"));
        // Polls in real time until the third feed2 show. idle(0) runs what the Timer thread posted
        // to the main looper. The 60 s cap fails the test instead of hanging it.
        while (count(TAG, "feed2 onAdShow") < 3 && System.nanoTime() - clicked < 60_000_000_000L) {
            Thread.sleep(200);
            idle(0);
        }
        assertEquals(3, count(TAG, "feed2 onAdShow"));
        // 44 s rather than 45 s leaves slack for when the Timer task and the polling fall.
        assertTrue(System.nanoTime() - clicked >= 44_000_000_000L);
        assertEquals(View.VISIBLE, adView(activity, "FEED").getVisibility());
    }

    @Test
    public void infeedRequestsAreOnlyRecorded() throws Exception {
        start("");
        int logs = ShadowLog.getLogsForTag(TAG).size();
        AppActivity.showInfeedAdForVisibility(true);
        AppActivity.showInfeedAd();
        AppActivity.setInfeedShow(false);
        // The three calls pass only if none of them adds a log line under the AppActivity tag.
        assertEquals(logs, ShadowLog.getLogsForTag(TAG).size());
    }

    @Test
    public void fullVideoTriesOncePer3SecondsLoadingWhenNotReady() throws Exception {
        start("");
        AppActivity.showFullVideoAd();
        // The first call shows the preloaded ad. The second, at the same instant, is blocked
        // quietly by the 3 s window, with no not-ready line.
        AppActivity.showFullVideoAd();
        assertEquals(1, count(TAG, "fullVideo onAdShow"));
        assertEquals(0, count(TAG, "full video ad is not ready"));
        idle(3001);
        // At 3001 ms the ad shown first is spent, because HNAd.showAd clears mReady for dialogs.
        // This call logs not-ready and reloads, making onAdReady 2, but shows nothing.
        AppActivity.showFullVideoAd();
        assertEquals(1, count(TAG, "full video ad is not ready"));
        assertEquals(2, count(TAG, "fullVideo onAdReady"));
        idle(3000);
        // Trace: the window counts from the not-ready attempt at 3001 ms. At 6001 ms only 3000 ms
        // have passed, which is still blocked. At 6002 ms the call shows, so the window needs more
        // than 3000 ms.
        AppActivity.showFullVideoAd();
        assertEquals(1, count(TAG, "fullVideo onAdShow"));
        idle(1);
        AppActivity.showFullVideoAd();
        assertEquals(2, count(TAG, "fullVideo onAdShow"));
    }

    @Test
    public void watchedRewardVideoSendsAdRewardAndBlocksRewardVideo2For3Seconds() throws Exception {
        start("");
        AppActivity.showRewardVideoAd();
        assertEquals(1, count(TAG, "rewardVideo onAdShow"));
        AppActivity.showRewardVideoAd2();
        // Asked while the reward video is still open, rewardVideo2 does not show.
        assertEquals(0, count(TAG, "rewardVideo2 onAdShow"));
        ShadowDialog.getLatestDialog().dismiss();
        // The dismiss listener is not yet delivered, so no reward has reached the game.
        assertEquals(0, count("CocosJavascriptJavaBridge", "window.adReward()"));
        // Delivers HNAd's onDismiss, which reports onAdReward, and runs the game-thread post that
        // sends window.adReward().
        idle(0);
        assertEquals(1, count(TAG, "rewardVideo onAdReward"));
        assertEquals(1, count("CocosJavascriptJavaBridge", "window.adReward()"));
    }

    @Test
    public void rewardVideoThatFailsSendsNoAd() throws Exception {
        start("");
        AppActivity.showRewardVideoAd();
        closeLatestDialog();
        // The preloaded ad was spent by the first show, so after the 3 s wait the next show loads
        // on demand with no network and fails. Start-up had network, so this failure is the only
        // one.
        networkOff();
        idle(3001);
        AppActivity.showRewardVideoAd();
        idle(0);
        assertEquals(1, count(TAG, "rewardVideo onAdFailed"));
        assertEquals(1, count("CocosJavascriptJavaBridge", "window.noAd()"));
    }

    @Test
    public void noInterstitialStartsWhileOneIsOnScreen() throws Exception {
        start("");
        AppActivity.showInterstitialAd();
        AppActivity.showInterstitialAd2();
        AppActivity.showInterstitialAd3();
        // "onAdShow" matches every ad type, so this proves only one of the three interstitials was
        // shown.
        assertEquals(1, count(TAG, "onAdShow"));
        closeLatestDialog();
        AppActivity.showInterstitialAd2();
        assertEquals(1, count(TAG, "interstitial2 onAdShow"));
    }

    @Test
    public void backKeyWithChanceShowsRewardVideo2WhoseCloseBringsTheQuitPrompt() throws Exception {
        // AD_11 is 100 here and 0 in the next test, which decides whether the back key brings
        // rewardVideo2. AD_10 is 0 here and 100 in the quit test, where a full video comes with
        // the prompt.
        AppActivity activity = start("{'eventId':'AD_11','eventValue':'100'},{'eventId':'AD_10','eventValue':'0'}");
        // True means AppActivity consumed the back key rather than leaving it to Activity.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, count(TAG, "rewardVideo2 onAdShow"));
        // The quit prompt waits until the video is closed. ShadowAlertDialog starts each test with
        // none.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        closeLatestDialog();
        // The prompt is the AlertDialog that HNCUnionSDK.quit builds.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backKeyWithoutChanceBringsTheQuitPrompt() throws Exception {
        AppActivity activity = start("{'eventId':'AD_11','eventValue':'0'}");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, count(TAG, "rewardVideo2 onAdShow"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void quitShowsThePromptAndFullVideoAndCancelStays() throws Exception {
        AppActivity activity = start("{'eventId':'AD_10','eventValue':'100'}");
        activity.quitGame();
        assertEquals(1, count(TAG, "fullVideo onAdShow"));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // AlertDialog buttons dismiss through a posted message, so the prompt closes only on idle.
        idle(0);
        assertFalse(prompt.isShowing());
        // Cancel reaches the quit listener's onCancel, and the activity must stay open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void channelAndSpecialAreaComeFromTheManifest() throws Exception {
        start("");
        // HNCUnionSDK.getChannelId reads the manifest's HN_CHANNEL meta-data, which the test
        // manifest sets to official.
        assertEquals("official", AppActivity.getChannelId());
        AppActivity.jumpSpecialArea();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("official"));
    }

    @Test
    public void roleDataAndEventsReachTheSdk() throws Exception {
        start("");
        AppActivity.reportUserGameInfoData();
        for (String key : new String[] {"roleId", "roleName", "roleLevel", "areaId", "areaName", "chapter", "combatValue", "pointValue"}) {
            // HNCUnionSDK logs the whole map in one line via Map.toString as key=value pairs, so
            // each of the eight keys must appear exactly once.
            assertEquals(1, count("HNCUnionSDK", key + "="));
        }
        AppActivity.onEvent("e1");
        AppActivity.onEventObject("e2");
        AppActivity.onEventValue("e3", 7);
        AppActivity.startLevel("L1", "3");
        AppActivity.finishLevel("L1", "30", "3");
        assertEquals(1, count("HNCUnionSDK", "onEvent e1"));
        assertEquals(1, count("HNCUnionSDK", "e2 {ss=1}"));
        assertEquals(1, count("HNCUnionSDK", "e3 {} value=7"));
        // Both startLevel and finishLevel log um_plus_game_level with level L1 and user level 3.
        // They differ by game_status 0 and 1, and only finishing carries game_duration=30.
        assertEquals(2, count("HNCUnionSDK", "um_plus_game_level"));
        assertEquals(1, count("HNCUnionSDK", "game_status=0"));
        assertEquals(1, count("HNCUnionSDK", "game_status=1"));
        assertEquals(1, count("HNCUnionSDK", "game_duration=30"));
        assertEquals(2, count("HNCUnionSDK", "game_level=L1"));
        assertEquals(2, count("HNCUnionSDK", "game_user_level=3"));
    }

    @Test
    public void metaDataIsReadAsItsCommentSays() throws Exception {
        AppActivity activity = start("");
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        // Edits the package's meta-data bundle in place through the shadow, so the lookup sees
        // these added keys.
        metaData.putInt("NUMBER", 123);
        metaData.putString("EMPTY", "");
        assertEquals("official", AppActivity.getMetaDataFromApplication(activity, "HN_CHANNEL", "d"));
        // Trace: an int value comes back as its text, "123". An empty string or a missing key
        // gives the default "d". An empty key gives "", not the default. A null activity gives "".
        assertEquals("123", AppActivity.getMetaDataFromApplication(activity, "NUMBER", "d"));
        assertEquals("d", AppActivity.getMetaDataFromApplication(activity, "EMPTY", "d"));
        assertEquals("d", AppActivity.getMetaDataFromApplication(activity, "MISSING", "d"));
        assertEquals("", AppActivity.getMetaDataFromApplication(activity, "", "d"));
        assertEquals("", AppActivity.getMetaDataFromApplication(null, "HN_CHANNEL", "d"));
    }
}
