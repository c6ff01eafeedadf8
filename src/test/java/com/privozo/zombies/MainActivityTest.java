package com.privozo.zombies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app as a launcher does: through the package's launcher intent. */
    static MainActivity start() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.privozo.zombies");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The first word of each line that reached the SDK stand-in. */
    static List<String> sdkCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XiPuSDK")) {
            calls.add(item.msg.split(" ")[0]);
        }
        return calls;
    }

    @Test
    public void launcherStartsGameAndSdk() {
        MainActivity activity = start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertEquals(List.of("welcome", "init", "onCreate", "onStart", "onResume"), sdkCalls());
        assertTrue(ShadowLog.getLogsForTag("XiPuSDK").get(2).msg.endsWith(activity.getIntent().toString()));
    }
}
