/*
 * Connects a Unity game running in this activity with a login and payment SDK. The activity
 * forwards every lifecycle callback to the SDK singleton. Its public methods (login, pay, role
 * reports, exit) take JSON strings and pass their fields to the SDK. SDK results go back to Unity
 * as JSON event objects sent to the GameManager object's AndroidJsonData method. The isLogin flag
 * is the shared state: the login callback sets it, and logout and account switching clear it. In
 * onCreate, init registers the callback before the SDK's own onCreate hook receives the launch
 * intent.
 */
package com.privozo.zombies;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.xipu.msdk.XiPuSDK;
import com.xipu.msdk.callback.XiPuSDKCallback;
import com.xipu.msdk.model.RoleModel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Guards login(). It is true from a successful SDK login until logout() or an account change
     * clears it, and repeated login requests in that time are ignored.
     */
    boolean isLogin = false;
    /**
     * Open id from the latest successful login. logout() does not clear it; only the next login
     * overwrites it.
     */
    private String mOpenid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //欢迎页面
        XiPuSDK.getInstance().welcome(this, 6);

        // The callback registered here is the only route by which the SDK reports login, account
        // change and exit back to this activity.
        XiPuSDK.getInstance().init(this, new XiPuSDKCallback() {

            @Override
            public void loginSuccess(HashMap<String, Object> resMaps) {
                // The flag is set before the payload is read, so a login() call made while this
                // handler runs is already ignored.
                isLogin = true;
                String sign = (String) resMaps.get("sign");
                mOpenid = (String) resMaps.get("openid");
                String timestamp = (String) resMaps.get("timestamp");
                boolean newuser = (boolean) resMaps.get("is_newuser");
                String identity_status = (String) resMaps.get("identity_status");

                // Login is reported as one JSON object built from the SDK result, in the form
                // {"event":10000099,"ty":22,"openid":...,"timestamp":...,"sign":...}.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("event", 10000099);
                    obj.put("ty", 22);
                    obj.put("openid", mOpenid);
                    obj.put("timestamp", timestamp);
                    obj.put("sign", sign);
                    SendJsonToUnity(obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The floating menu is shown after each successful login, and changeAccount hides
                // it again.
                XiPuSDK.getInstance().showBallMenu(MainActivity.this, 0x68);

                if ("0".equals(identity_status)) {
                } else if ("1".equals(identity_status)) {
                } else if ("2".equals(identity_status)) {
                } else {

                }
            }

            @Override
            public void changeAccount() {
                // Clears isLogin and notifies Unity first, then hides the floating menu, so the
                // next login() from the game reaches the SDK again.
                switchAccountSuccess();
                XiPuSDK.getInstance().hideBallMenu();
            }

            @Override
            public void identityStatus(int status) {
            }

            @Override
            public void antiAddiction(String string) {
            }

            @Override
            public void exit() {
                // The SDK's exit confirmation ends here and closes the activity; exit() below only
                // asks the SDK to show that prompt.
                exitByUnity();
            }
        });

        XiPuSDK.getInstance().onCreate(this, getIntent());
    }

    /**
     * Both senders target the GameManager object in the Unity scene. This one calls its
     * AndroidMessage method with plain text, while SendJsonToUnity calls AndroidJsonData with
     * serialized JSON.
     */
    void SendMessageToUnity(String msg) {
        UnityPlayer.UnitySendMessage("GameManager", "AndroidMessage", msg);
    }

    void SendJsonToUnity(String msg) {
        UnityPlayer.UnitySendMessage("GameManager", "AndroidJsonData", msg);
    }

    /**
     * Does nothing while isLogin is true. The outcome arrives later through the loginSuccess
     * callback, not as a return value.
     */
    public void login() {
        if (!isLogin) {
            XiPuSDK.getInstance().login(this);
        }
    }

    /**
     * Expects a JSON object with the keys a, productName, productDesc, ucid, userName, level, d,
     * serverId, serverName, vip and e. A missing key or a non-numeric a or d throws JSONException,
     * which is printed, and no payment starts. The role fields, the amount d and the extra string
     * e go to the SDK; for example, {"d":600,"e":"order1",...} calls pay with amount 600 and ext
     * "order1".
     */
    public void pay(String payData) {
        try {
            JSONObject payJson = new JSONObject(payData);
            int productId = payJson.getInt("a");
            String productName = payJson.getString("productName");
            String productDesc = payJson.getString("productDesc");
            String role_id = payJson.getString("ucid");
            String role_name = payJson.getString("userName");
            String level = payJson.getString("level");
            int amt = payJson.getInt("d");
            String serverId = payJson.getString("serverId");
            String serverName = payJson.getString("serverName");
            String vip = payJson.getString("vip");
            String ext = payJson.getString("e");


            Log.d("Unity", "payData:" + payData);

            RoleModel mRoleEntity = new RoleModel();
            mRoleEntity.setServerid(serverId);
            mRoleEntity.setServername(serverName);
            mRoleEntity.setRoleid(role_id);
            mRoleEntity.setRolename(role_name);
            mRoleEntity.setRolelevel(level);
            mRoleEntity.setViplevel(vip);
            // The remainder is always sent as the fixed string "0", here and in the three role
            // methods below.
            mRoleEntity.setRemainder("0");
            XiPuSDK.getInstance().pay(this, mRoleEntity, amt, ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same seven keys as createRole and enterServer: ucid, level, userName, serverId,
     * serverName, guildName and vip. All seven must be present, or the JSONException ends the
     * report before the SDK's upgradeRole is called.
     */
    public void reportRoleData(String roleData) {
        try {
            JSONObject roleJson = new JSONObject(roleData);
            String role_id = roleJson.getString("ucid");
            String level = roleJson.getString("level");
            String role_name = roleJson.getString("userName");
            String serverId = roleJson.getString("serverId");
            String serverName = roleJson.getString("serverName");
            String guildName = roleJson.getString("guildName");
            String vip = roleJson.getString("vip");


            RoleModel mRoleEntity = new RoleModel();
            mRoleEntity.setServerid(serverId);
            mRoleEntity.setServername(serverName);
            mRoleEntity.setRoleid(role_id);
            mRoleEntity.setRolename(role_name);
            mRoleEntity.setRolelevel(level);
            mRoleEntity.setViplevel(vip);
            mRoleEntity.setRemainder("0");
            XiPuSDK.getInstance().upgradeRole(MainActivity.this, mRoleEntity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses like reportRoleData but passes the model to the SDK's createRole. It logs the role id
     * and server id joined by an underscore, so role 42 on server s1 logs "42_s1".
     */
    public void createRole(String roleData) {
        try {
            JSONObject roleJson = new JSONObject(roleData);
            String role_id = roleJson.getString("ucid");
            String level = roleJson.getString("level");
            String role_name = roleJson.getString("userName");
            String serverId = roleJson.getString("serverId");
            String serverName = roleJson.getString("serverName");
            String guildName = roleJson.getString("guildName");
            String vip = roleJson.getString("vip");

            Log.d("Unity", "createRole: " + role_id + "_" + serverId);
            RoleModel mRoleEntity = new RoleModel();
            mRoleEntity.setServerid(serverId);
            mRoleEntity.setServername(serverName);
            mRoleEntity.setRoleid(role_id);
            mRoleEntity.setRolename(role_name);
            mRoleEntity.setRolelevel(level);
            mRoleEntity.setViplevel(vip);
            mRoleEntity.setRemainder("0");
            XiPuSDK.getInstance().createRole(MainActivity.this, mRoleEntity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same RoleModel as the other role methods and sends it through the SDK's
     * loginRole.
     */
    public void enterServer(String roleData) {
        try {
            JSONObject roleJson = new JSONObject(roleData);
            String role_id = roleJson.getString("ucid");
            String level = roleJson.getString("level");
            String role_name = roleJson.getString("userName");
            String serverId = roleJson.getString("serverId");
            String serverName = roleJson.getString("serverName");
            String guildName = roleJson.getString("guildName");
            String vip = roleJson.getString("vip");
            RoleModel mRoleEntity = new RoleModel();
            mRoleEntity.setServerid(serverId);
            mRoleEntity.setServername(serverName);
            mRoleEntity.setRoleid(role_id);
            mRoleEntity.setRolename(role_name);
            mRoleEntity.setRolelevel(level);
            mRoleEntity.setViplevel(vip);
            mRoleEntity.setRemainder("0");
            XiPuSDK.getInstance().loginRole(MainActivity.this, mRoleEntity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clears the local flag, with no SDK call and no Unity event, so the next login() goes to
     * the SDK again.
     */
    public void logout() {
        isLogin = false;
    }

    /**
     * Called from the SDK's changeAccount callback. isLogin is cleared before Unity is notified,
     * so a login request the game sends in response is not ignored.
     */
    public void switchAccountSuccess() {
        isLogin = false;
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", 20000010);
            SendJsonToUnity(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void exitByUnity() {
        // Finishing the activity leads to onDestroy, which releases the SDK.
        finish();
    }


    /**
     * PaySuccess and exitPay carry no payload, so Unity tells them apart only by their event
     * numbers.
     */
    public void PaySuccess() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", 20000003);
            SendJsonToUnity(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void exitPay() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", 20000002);
            SendJsonToUnity(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the SDK to show its exit prompt. The activity finishes later, when the SDK calls the
     * exit() callback.
     */
    public void exit() {
        XiPuSDK.getInstance().exitShow();
    }



    private void showGameExit() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", 20000008);
            SendJsonToUnity(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        // Each of these lifecycle hooks calls super first and then forwards to the SDK, so the SDK
        // sees the activity already in its new state.
        super.onStart();
        XiPuSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XiPuSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XiPuSDK.getInstance().onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XiPuSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        XiPuSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XiPuSDK.getInstance().onStop(MainActivity.this);
    }

    @Override
    public void onDestroy() {
        // Teardown runs in the opposite order: the SDK is released before super.onDestroy runs.
        XiPuSDK.getInstance().onDestroy(MainActivity.this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from screens launched by the SDK are passed on without checking requestCode, and
        // all others are passed on too.
        XiPuSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
