// Stand-in for the HN union platform SDK. Sign-in is a guest kept in the app's SharedPreferences;
// the custom data that the SDK's server holds is read from the JSON file that the system property
// hn.customData names; analytics events are written to the log; the channel is the manifest's
// HN_CHANNEL meta-data.
package com.hn.union.hnu.pub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.hn.union.ad.sdk.api.HNAd;
import com.hn.union.ad.sdk.platform.IHNCustomListener;
import com.hn.union.hnu.spg.intface.IHNELoginResultListener;
import com.hn.union.hnu.spg.intface.IHNQuitResultListener;
import com.hn.union.hnu.spg.model.UserInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;

public class HNCUnionSDK {

    private static final String TAG = "HNCUnionSDK";
    private static final String NO_NETWORK = "no connected network";
    private static Activity sActivity;

    public static void onMainActivityCreate(Activity activity) {
        sActivity = activity;
        Log.i(TAG, "onMainActivityCreate " + activity.getClass().getSimpleName() + ", channel " + getChannelId());
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public static void login(Activity activity, IHNELoginResultListener listener) {
        if (!HNAd.isNetworkConnected(activity)) {
            listener.onFailure(NO_NETWORK);
            return;
        }
        SharedPreferences preferences = activity.getSharedPreferences("hn_union_sdk", Context.MODE_PRIVATE);
        String userId = preferences.getString("guest_user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            preferences.edit().putString("guest_user_id", userId).apply();
        }
        listener.onSuccess(new UserInfo(userId, "guest"));
    }

    public static void quit(Activity activity, final IHNQuitResultListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Quit the game?")
                .setPositiveButton("Quit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onQuit();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setCancelable(false)
                .show();
    }

    public static void requestCustomData(Activity activity, IHNCustomListener listener) {
        if (!HNAd.isNetworkConnected(activity)) {
            listener.onFail(NO_NETWORK);
            return;
        }
        String path = System.getProperty("hn.customData");
        if (path == null || path.isEmpty()) {
            listener.onFail("no custom data file: the system property hn.customData is not set");
            return;
        }
        String response;
        try {
            response = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            listener.onFail("custom data file " + path + " can't be read: " + e);
            return;
        }
        listener.onSuccess(response);
    }

    public static String getChannelId() {
        try {
            ApplicationInfo info = sActivity.getPackageManager().getApplicationInfo(sActivity.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : info.metaData.getString("HN_CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void jumpSpecialArea(Activity activity) {
        Toast.makeText(activity, "The special area of channel " + getChannelId() + " can't be opened here",
                Toast.LENGTH_LONG).show();
    }

    public static void reportUserGameInfoData(Activity activity, Map<String, Object> params) {
        Log.i(TAG, "reportUserGameInfoData " + params);
    }

    public static void onEvent(Activity activity, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onEventObject(Activity activity, String eventId, Map<String, String> map) {
        Log.i(TAG, "onEventObject " + eventId + " " + map);
    }

    public static void onEventValue(Activity activity, String eventId, Map<String, String> map, int value) {
        Log.i(TAG, "onEventValue " + eventId + " " + map + " value=" + value);
    }
}
