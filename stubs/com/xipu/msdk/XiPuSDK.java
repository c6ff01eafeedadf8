/*
 * Stand-in for the XiPu login and payment SDK: sign-in and billing services are not rebuilt
 * here. Every call, and login's answer, writes one log line under the tag "XiPuSDK". login
 * answers with a stand-in account, the floating ball's tap is the player's change of account,
 * exitShow is the player confirming the exit prompt, and pay charges nothing and reports no
 * payment.
 */
package com.xipu.msdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;

import com.xipu.msdk.callback.XiPuSDKCallback;
import com.xipu.msdk.model.RoleModel;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.UUID;

public class XiPuSDK {

    private static final String TAG = "XiPuSDK";
    private static final XiPuSDK INSTANCE = new XiPuSDK();

    private Activity mActivity;
    private XiPuSDKCallback mCallback;
    /** The stand-in account: made at the first login, and again after a change of account. */
    private String mOpenid;
    private Button mBall;

    public static XiPuSDK getInstance() {
        return INSTANCE;
    }

    private static void log(String call, Object... args) {
        Log.i(TAG, (call + " " + TextUtils.join(" ", args)).trim());
    }

    public void welcome(Activity activity, int time) {
        log("welcome", activity, time);
    }

    public void init(Activity activity, XiPuSDKCallback callback) {
        log("init", activity);
        mActivity = activity;
        mCallback = callback;
    }

    public void login(Activity activity) {
        log("login", activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean newUser = mOpenid == null;
            if (newUser) {
                mOpenid = UUID.randomUUID().toString();
            }
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            HashMap<String, Object> resMaps = new HashMap<>();
            resMaps.put("openid", mOpenid);
            resMaps.put("timestamp", timestamp);
            resMaps.put("sign", sign(mOpenid + timestamp));
            resMaps.put("is_newuser", newUser);
            resMaps.put("identity_status", "0");
            log("loginSuccess", resMaps);
            mCallback.loginSuccess(resMaps);
        });
    }

    private static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void showBallMenu(Activity activity, int type) {
        log("showBallMenu", activity, type);
        removeBall();
        mBall = new Button(activity);
        mBall.setText("Account");
        mBall.setOnClickListener(v -> {
            mOpenid = null;
            mCallback.changeAccount();
        });
        activity.addContentView(mBall, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void hideBallMenu() {
        log("hideBallMenu");
        removeBall();
    }

    private void removeBall() {
        if (mBall != null && mBall.getParent() != null) {
            ((ViewGroup) mBall.getParent()).removeView(mBall);
        }
        mBall = null;
    }

    public void exitShow() {
        log("exitShow");
        mCallback.exit();
    }

    public void pay(Activity activity, RoleModel role, int amount, String ext) {
        log("pay", activity, role, amount, ext, "(stand-in: nothing paid, no payment reported)");
    }

    public void upgradeRole(Activity activity, RoleModel role) {
        log("upgradeRole", activity, role);
    }

    public void createRole(Activity activity, RoleModel role) {
        log("createRole", activity, role);
    }

    public void loginRole(Activity activity, RoleModel role) {
        log("loginRole", activity, role);
    }

    public void onCreate(Activity activity, Intent intent) {
        log("onCreate", activity, intent);
    }

    public void onStart() {
        log("onStart");
    }

    public void onRestart(Activity activity) {
        log("onRestart", activity);
    }

    public void onResume(Activity activity) {
        log("onResume", activity);
    }

    public void onNewIntent(Intent intent) {
        log("onNewIntent", intent);
    }

    public void onPause(Activity activity) {
        log("onPause", activity);
    }

    public void onStop(Activity activity) {
        log("onStop", activity);
    }

    public void onDestroy(Activity activity) {
        log("onDestroy", activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult", requestCode, resultCode, data);
    }
}
