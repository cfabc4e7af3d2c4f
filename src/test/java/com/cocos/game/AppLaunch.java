package com.cocos.game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs AppActivity in Robolectric, this app's host here, with the log on standard
 * output. Its name keeps it out of a plain mvn test; run it with -Dtest=AppLaunch.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void start() {
        // Echoes each log line as it is written. No hn.customData is set here, so the table shows
        // its defaults.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();
        System.out.println("ad table: " + AppActivity.getAdConfig());
    }
}
