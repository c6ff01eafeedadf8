/*
 * Drives MainActivity under Robolectric and checks what it passes on by reading the Android log.
 * Lines tagged XiPuSDK record each SDK call, and lines tagged Unity record messages sent to the
 * game. The static helpers start the app through its launcher intent and turn the log into call
 * names, whole SDK lines and GameManager JSON events, and GameExample reuses them. Each test
 * starts from the fresh activity made in setUp, whose startup already logs five SDK calls, so
 * later checks count from index 5.
 */
package com.privozo.zombies;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JSON keys with no braces, so callers can wrap them as a whole role or append them to PAY.
     */
    static final String ROLE = "\"ucid\":\"42\",\"userName\":\"Ann\",\"level\":\"7\","
            + "\"serverId\":\"s1\",\"serverName\":\"One\",\"vip\":\"3\"";
    /**
     * RoleModel's toString for ROLE; remainder is expected to be 0 although ROLE has no remainder
     * key.
     */
    static final String ROLE_MODEL = "RoleModel{serverid=s1, servername=One, roleid=42, rolename=Ann,"
            + " rolelevel=7, viplevel=3, remainder=0}";
    /**
     * Left unclosed: a test closes it with "}" or first appends productDesc, and d and e are
     * expected as amount 600 and ext order1.
     */
    static final String PAY = "{\"a\":1,\"productName\":\"Gems\",\"d\":600,\"e\":\"order1\"," + ROLE;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Starts the app as a launcher does: through the package's launcher intent. */
    static ActivityController<MainActivity> start() {
        // This returns null when the package has no launcher activity, and getComponent below then
        // throws, so a manifest change fails every test here.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.privozo.zombies");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, which the SDK logs as its
        // first five calls.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The first word of each line that reached the SDK stand-in. */
    static List<String> sdkCalls() {
        List<String> calls = new ArrayList<>();
        for (String message : logs("XiPuSDK")) {
            // The SDK log line is the call name followed by its space-joined arguments, so the
            // first word is the call.
            calls.add(message.split(" ")[0]);
        }
        return calls;
    }

    static String sdkLine(String call) {
        List<String> lines = logs("XiPuSDK");
        // Both lists come from the same log in the same order, so the index of the last matching
        // name points at that call's newest line; an absent call gives -1 and get throws.
        return lines.get(sdkCalls().lastIndexOf(call));
    }

    /** The JSON events that reached the game's GameManager. */
    static List<String> events() {
        List<String> events = new ArrayList<>();
        for (String message : logs("Unity")) {
            // UnitySendMessage logs "object.method message", so this prefix keeps only messages to
            // GameManager's AndroidJsonData and strips it to leave the JSON.
            if (message.startsWith("GameManager.AndroidJsonData ")) {
                events.add(message.substring("GameManager.AndroidJsonData ".length()));
            }
        }
        return events;
    }

    /** The SDK's floating ball over the game, or null. */
    static Button ball(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // Child 0 is the UnityPlayer, a FrameLayout, so the first Button among the content's
            // direct children is taken as the ball.
            if (content.getChildAt(i) instanceof Button) {
                return (Button) content.getChildAt(i);
            }
        }
        return null;
    }

    @Before
    public void setUp() {
        controller = start();
        activity = controller.get();
    }

    private void login() {
        activity.login();
        // The SDK posts its login answer to the main looper, so idling runs it before anything
        // checks the events.
        shadowOf(getMainLooper()).idle();
    }

    private int sdkCount(String call) {
        return Collections.frequency(sdkCalls(), call);
    }

    @Test
    public void launcherStartsGameAndSdk() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // These five calls come from startup alone, which is why other tests slice or index from
        // 5.
        assertEquals(List.of("welcome", "init", "onCreate", "onStart", "onResume"), sdkCalls());
        assertTrue(sdkLine("onCreate").endsWith(activity.getIntent().toString()));
    }

    @Test
    public void loginSendsTheSdkAnswerAndShowsTheBall() throws JSONException {
        login();
        JSONObject event = new JSONObject(events().get(0));
        assertEquals(10000099, event.getInt("event"));
        assertEquals(22, event.getInt("ty"));
        for (String key : new String[] {"openid", "timestamp", "sign"}) {
            // The loginSuccess line prints the answer map as key=value pairs, so each forwarded
            // value must appear there unchanged.
            assertTrue(key, sdkLine("loginSuccess").contains(key + "=" + event.getString(key)));
        }
        assertNotNull(ball(activity));
        // A second login while signed in is expected to stop before the SDK, leaving one login
        // call.
        login();
        assertEquals(1, sdkCount("login"));
    }

    @Test
    public void logoutSendsNothingAndLetsLoginThrough() {
        login();
        activity.logout();
        // Only the login event is present, so logout must send the game nothing.
        assertEquals(1, events().size());
        login();
        assertEquals(2, sdkCount("login"));
    }

    @Test
    public void ballTapChangesAccount() {
        login();
        ball(activity).performClick();
        // Index 1, because the login event is at index 0.
        assertEquals("{\"event\":20000010}", events().get(1));
        assertNull(ball(activity));
        login();
        assertEquals(2, sdkCount("login"));
    }

    @Test
    public void payPassesAmountExtAndRoleOrNothing() {
        activity.pay(PAY + ",\"productDesc\":\"60 gems\"}");
        // The first pay call carries productDesc and reaches the SDK with the role, amount and
        // ext.
        assertTrue(sdkLine("pay").contains(ROLE_MODEL + " 600 order1"));
        activity.pay(PAY + "}");
        // The pay call without productDesc must not reach the SDK and must not finish the
        // activity.
        assertEquals(1, sdkCount("pay"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void roleReportsPassTheRoleOnlyWithAllKeys() {
        // Only the first role has guildName; the second is expected to be dropped by all three
        // calls.
        for (String role : new String[] {"{" + ROLE + ",\"guildName\":\"G\"}", "{" + ROLE + "}"}) {
            activity.createRole(role);
            activity.reportRoleData(role);
            activity.enterServer(role);
        }
        // The game is first told the role as ucid_serverId.
        assertEquals("createRole: 42_s1", logs("Unity").get(0));
        assertEquals(List.of("createRole", "upgradeRole", "loginRole"), sdkCalls().subList(5, 8));
        // Five startup calls plus the three from the first role, so the second role added nothing.
        assertEquals(8, sdkCalls().size());
        for (String call : new String[] {"createRole", "upgradeRole", "loginRole"}) {
            assertTrue(call, sdkLine(call).endsWith(ROLE_MODEL));
        }
    }

    @Test
    public void exitFinishesThroughTheSdkPrompt() {
        activity.exit();
        // exitShow answers through the callback's exit, which must finish the activity.
        assertEquals("exitShow", sdkCalls().get(5));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("onDestroy", sdkCalls().get(sdkCalls().size() - 1));
    }

    @Test
    public void paymentEventsReachTheGame() {
        activity.PaySuccess();
        activity.exitPay();
        // Order matters: PaySuccess's event first, then exitPay's.
        assertEquals(List.of("{\"event\":20000003}", "{\"event\":20000002}"), events());
    }

    @Test
    public void lifecycleAndResultsReachTheSdk() {
        controller.pause().stop().restart().resume().newIntent(new Intent());
        // Called directly with request 7 and null data to check that the call reaches the SDK and
        // a null Intent is accepted.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        assertEquals(List.of("onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent",
                "onActivityResult"), sdkCalls().subList(5, sdkCalls().size()));
    }
}
