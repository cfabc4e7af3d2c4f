// Stand-in for the Cocos engine's script bridge: there is no script engine here, so the script
// text that would be handed to the game is written to the log.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {

    private static final String TAG = "CocosJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
