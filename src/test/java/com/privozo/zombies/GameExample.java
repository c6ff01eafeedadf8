package com.privozo.zombies;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's part, as its scripts would call MainActivity, and prints what reached the SDK
 * (tag XiPuSDK) and the game (tag Unity). Start it with: mvn test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() {
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> controller = MainActivityTest.start();
        MainActivity game = controller.get();
        game.login();
        shadowOf(getMainLooper()).idle();
        String role = "{" + MainActivityTest.ROLE + ",\"guildName\":\"G\"}";
        game.enterServer(role);
        game.createRole(role);
        game.reportRoleData(role);
        game.pay(MainActivityTest.PAY + ",\"productDesc\":\"60 gems\"}");
        game.pay(MainActivityTest.PAY + "}");
        game.PaySuccess();
        game.exitPay();
        MainActivityTest.ball(game).performClick();
        game.logout();
        game.login();
        shadowOf(getMainLooper()).idle();
        game.exit();
        controller.pause().stop().destroy();
    }
}
