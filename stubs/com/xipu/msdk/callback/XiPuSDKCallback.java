/*
 * Stand-in for the XiPu SDK's callback, which the login and payment service is not rebuilt
 * for here: how the SDK answers the game's activity.
 */
package com.xipu.msdk.callback;

import java.util.HashMap;

public interface XiPuSDKCallback {

    void loginSuccess(HashMap<String, Object> resMaps);

    void changeAccount();

    void identityStatus(int status);

    void antiAddiction(String string);

    void exit();
}
