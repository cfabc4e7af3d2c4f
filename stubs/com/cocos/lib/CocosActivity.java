// Stand-in for the Cocos engine's activity: the engine and its game surface are not rebuilt here.
// AppActivity calls only Activity's own methods through it.
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
