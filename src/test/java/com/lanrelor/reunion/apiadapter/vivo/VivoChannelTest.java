/*
 * Drives the vivo channel adapter through the ReunionSDK facade on a real game activity, using the
 * VivoUnionSDK class on the test classpath. That class logs its calls, and its static paid field,
 * set by reflection, decides pay results. Listener calls are recorded as strings in heard, in call
 * order. Report lines are checked under the Orion tag and vivo SDK calls under the VivoUnionSDK
 * tag. Dialogs are answered by clicking the latest alert dialog's buttons, and package-manager
 * shadows supply the installer name, store versions and manifest meta-data.
 */
package com.lanrelor.reunion.apiadapter.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.galberio.foodgame.UnityPlayerActivity;
import com.lanrelor.reunion.ReunionSDK;
import com.lanrelor.reunion.core.bean.OrderInfo;
import com.lanrelor.reunion.core.constant.FuncType;
import com.lanrelor.reunion.core.constant.RoleEvent;
import com.lanrelor.reunion.core.helper.UserAuthHelper;
import com.lanrelor.reunion.core.listener.ChannelInitListener;
import com.lanrelor.reunion.core.listener.ChannelLoginListener;
import com.lanrelor.reunion.core.listener.ChannelUserExtraListener;
import com.lanrelor.reunion.core.listener.ReunionExitGameListener;
import com.lanrelor.reunion.core.listener.ReunionGameRoleListener;
import com.lanrelor.reunion.core.listener.ReunionListener;
import com.lanrelor.reunion.core.listener.ReunionLogoutListener;
import com.lanrelor.reunion.core.listener.ReunionPayListener;
import com.lanrelor.reunion.core.listener.ReunionPrivacyListener;
import com.lanrelor.reunion.core.listener.ReunionVerifyIdentityListener;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The vivo channel as the game reaches it: through ReunionSDK, on the game screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoChannelTest {
    /**
     * An order that passes every check; the bad orders below each differ from it in one place.
     */
    private static final String GOOD_ORDER = "{\"appId\":\"105\",\"signature\":\"s\",\"cpOrderNumber\":\"cp1\","
            + "\"notifyUrl\":\"https://pay.example/notify\",\"orderAmount\":600,\"productName\":\"钻石\","
            + "\"productDesc\":\"60钻石\",\"extuid\":\"u1\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener calls as text, in the order they arrived; several asserts read them by index.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity game;

    @Before
    public void openGame() {
        UserAuthHelper.setChannelUserInfo(new JSONObject()); // a fresh process has no channel user
        game = Robolectric.setupActivity(UnityPlayerActivity.class);
    }

    /**
     * paid is static and outlives a test, so it is cleared after every one.
     */
    @After
    public void unpaid() throws Exception {
        setPaid(false);
    }

    @Test
    public void initSucceedsAndReportsTheChannelInfo() throws Exception {
        // The installer package name is what the channel-info report carries.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.vivo.appstore");
        ReunionSDK.init(game, initListener());
        assertEquals("[init ok]", heard.toString());
        assertTrue(reported("ChannelSdkInitSuccess null"));
        // The report can come after init returns, so this polls up to 100 times at 50 ms, 5 s in
        // all, before the final check.
        for (int i = 0; i < 100 && !reported("pubVivoChannelInfo {\"pubChannelInfo\":\"com.vivo.appstore\"}"); i++) {
            Thread.sleep(50);
        }
        assertTrue(reported("pubVivoChannelInfo {\"pubChannelInfo\":\"com.vivo.appstore\"}"));
    }

    @Test
    public void initFailsWithoutAppId() {
        // A blank App-ID counts as empty; creating the application again makes it pick up the
        // changed meta-data.
        metaData().putString("reunion.channel.params", "{\"App-ID\":\" \"}");
        app.onCreate();
        ReunionSDK.init(game, initListener());
        // The listener gets code -1, while the report carries FailReasonType 0.
        assertEquals("[init failed -1 channelParams appId isEmpty]", heard.toString());
        assertTrue(reported("ChannelSdkInitFail {\"FailReasonType\":0,\"FailReason\":\"channelParams appId isEmpty\"}"));

        metaData().remove("reunion.channel.params");
        app.onCreate();
        ReunionSDK.init(game, initListener());
        // Index 1 because the first failure is still in heard; without the meta-data entry at all
        // the reason changes to channelParams isNull.
        assertEquals("init failed -1 channelParams isNull", heard.get(1));
    }

    @Test
    public void loginPassesTheAccountOnAndCancelFails() throws Exception {
        login();
        // The login data is the JSON after the "login vivo " prefix.
        JSONObject data = new JSONObject(heard.get(0).substring("login vivo ".length()));
        assertTrue(data.getString("userName").startsWith("vivo用户"));
        // The vivo open token becomes the stored channel user id that later pay calls need.
        assertEquals(data.getString("opentoken"), UserAuthHelper.getChannelUserInfo().getString("channelUserId"));
        assertTrue(reported("ChannelLoginSuccess " + data));

        ReunionSDK.login(game, loginListener());
        // The negative button is the player refusing; the listener gets code 0 and a Chinese
        // message, while the report keeps the vivo code 8.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("login failed 0 登录失败，玩家取消授权！", heard.get(1));
        assertTrue(reported("ChannelLoginFail code=8 message=user login cancel null"));
    }

    @Test
    public void logoutSucceeds() {
        // Logout answers at once, with no dialog and no looper idle.
        ReunionSDK.getUserAdapter().logout(game, new ReunionLogoutListener() {
            @Override
            public void onSuccess() {
                heard.add("logout");
            }
        }, 0);
        assertEquals("[logout]", heard.toString());
    }

    @Test
    public void payNeedsLoginAndIsUnpaidUnlessVivoSaysPaid() throws Exception {
        // Before any login there is no channel user id, so pay fails at once.
        ReunionSDK.pay(game, order(GOOD_ORDER), payListener());
        assertEquals("error 下单失败，未获取到渠道用户ID", heard.get(0));

        login();
        ReunionSDK.pay(game, order(GOOD_ORDER), payListener());
        // heard now holds the first error, then the login line, then this one: -2 with ErrorCode's
        // text for it.
        assertEquals("error 支付失败，未完成付款(-2)！", heard.get(2));

        setPaid(true);
        ReunionSDK.pay(game, order(GOOD_ORDER), payListener());
        // With paid set, vivo reports success and the order is confirmed with reSupply=false.
        assertEquals("success", heard.get(3));
        assertTrue(logged("VivoUnionSDK", "reportOrderComplete [") && logged("VivoUnionSDK", "] reSupply=false"));
    }

    @Test
    public void payRejectsBadOrders() {
        login();
        // Rejected in turn: no data, text that is not JSON, the key extUid in place of extuid, an
        // amount of 0 and a blank signature.
        String[] bad = {null, "not json", GOOD_ORDER.replace("\"extuid\":\"u1\"", "\"extUid\":\"u1\""),
                GOOD_ORDER.replace("600", "0"), GOOD_ORDER.replace("\"s\"", "\" \"")};
        for (String infullData : bad) {
            heard.clear();
            ReunionSDK.pay(game, order(infullData), payListener());
            assertEquals("[error 下单失败，支付参数异常！]", heard.toString());
        }
    }

    @Test
    public void payResultCodesReachTheirListenerCalls() throws Exception {
        login();
        ReunionSDK.pay(game, order(GOOD_ORDER), payListener());
        // The callback the adapter handed vivo for the last pay, called directly to check how each
        // result code maps.
        Field field = PayAdapter.class.getDeclaredField("mChannelSdkPayCallback");
        field.setAccessible(true);
        VivoPayCallback vivo = (VivoPayCallback) field.get(ReunionSDK.getPayAdapter());
        heard.clear();
        // -1 maps to onCancel, -100 to onDealing, and any other code to onError with ErrorCode's
        // text and the code in brackets.
        vivo.onVivoPayResult(-1, null);
        vivo.onVivoPayResult(-100, null);
        vivo.onVivoPayResult(-7, null);
        assertEquals("[cancel, dealing, error 支付失败，未知错误(-7)！]", heard.toString());
    }

    @Test
    public void paidOrdersNeverConfirmedAreRecoveredAtLogin() throws Exception {
        ReunionSDK.init(game, initListener());
        setPaid(true);
        // the game stopped before vivo's pay result came back
        VivoUnionSDK.payV2(game, new VivoPayInfo.Builder().setCpOrderNo("cp9").setOrderAmount("600").build(),
                new VivoPayCallback() {
                    @Override
                    public void onVivoPayResult(int resultCode, OrderResultInfo info) {
                    }
                });
        // Login finds the unconfirmed order cp9, reports it for resupply and confirms it with
        // reSupply=true.
        login();
        assertTrue(logged("Orion", "ChannelSdkReSupplyOrder {\"PayCenterOrderNo\":\"cp9\",\"ChannelOrderNo\":"));
        assertTrue(logged("VivoUnionSDK", "] reSupply=true"));
        ShadowLog.clear();
        // A second login finds nothing left, so a recovered order is reported only once.
        login();
        assertFalse(logged("Orion", "ChannelSdkReSupplyOrder"));
    }

    @Test
    public void exitConfirmsOrCancels() {
        ReunionExitGameListener listener = new ReunionExitGameListener() {
            @Override
            public void onConfirm() {
                heard.add("confirm");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        };
        ReunionSDK.getUserAdapter().exitGame(game, listener);
        // The positive button calls onConfirm and the negative button onCancel.
        click(DialogInterface.BUTTON_POSITIVE);
        ReunionSDK.getUserAdapter().exitGame(game, listener);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[confirm, cancel]", heard.toString());
    }

    @Test
    public void roleReportFillsInTheDefaultServer() {
        ReunionGameRoleListener listener = new ReunionGameRoleListener() {
            @Override
            public void onSuccess() {
                heard.add("reported");
            }

            @Override
            public void onFailed(String message) {
                heard.add("failed " + message);
            }
        };
        // A blank server name makes the adapter send vivo's default server id 102 and name VIVO服,
        // even though a server id 7 was passed.
        ReunionSDK.getUserAdapter().reportGameRoleInfo(game, listener, RoleEvent.ENTER_GAME, "r1", "厨师", 35,
                "7", " ", "", 0, 0, 0);
        assertTrue(logged("VivoUnionSDK", "roleLevel=35, serverId=102, serverName=VIVO服"));
        // With a real server name, the given id and name pass through unchanged.
        ReunionSDK.getUserAdapter().reportGameRoleInfo(game, listener, RoleEvent.LEVEL_UP, "r1", "厨师", 36,
                "7", "七区", "", 0, 0, 0);
        assertTrue(logged("VivoUnionSDK", "roleLevel=36, serverId=7, serverName=七区"));
        assertEquals("[reported, reported]", heard.toString());
    }

    @Test
    public void appStorePagesNeedARecentStore() {
        // With no store installed the call fails; review needs store version 5021 or above, so
        // 5020 fails and 5021 opens.
        ReunionSDK.callFunction(game, FuncType.OPEN_REVIEW_IN_APP_STORE, storeListener());
        installStore(5020);
        ReunionSDK.callFunction(game, FuncType.OPEN_REVIEW_IN_APP_STORE, storeListener());
        installStore(5021);
        ReunionSDK.callFunction(game, FuncType.OPEN_REVIEW_IN_APP_STORE, storeListener());
        assertEquals("[failed 未安装VIVO应用商店, failed VIVO应用版本过低，请升级版本, opened]", heard.toString());
        Intent review = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=com.galberio.foodgame&th_name=need_comment", review.getDataString());
        // The review page opens in the vivo store package through a market URI tagged
        // need_comment.
        assertEquals("com.bbk.appstore", review.getPackage());

        // The update page needs version 3101 or above and uses a vivomarket URI tagged
        // self_update.
        installStore(3100);
        ReunionSDK.callFunction(game, FuncType.OPEN_UPDATE_IN_APP_STORE, storeListener());
        installStore(3101);
        ReunionSDK.callFunction(game, FuncType.OPEN_UPDATE_IN_APP_STORE, storeListener());
        assertEquals("failed VIVO应用版本过低，请升级版本", heard.get(3));
        assertEquals("opened", heard.get(4));
        assertEquals("vivomarket://details?id=com.galberio.foodgame&th_name=self_update",
                shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void privacyDialogAgreeCallsOnAgree() {
        ReunionSDK.getUserAdapter().privacy(game, new ReunionPrivacyListener() {
            @Override
            public void onAgree() {
                heard.add("agreed");
            }
        });
        // Agreeing in the privacy dialog calls onAgree.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[agreed]", heard.toString());
    }

    @Test
    public void theOtherUserCallsAnswer() throws Exception {
        // Real-name verification answers onUnsupported.
        ReunionSDK.getUserAdapter().verifyRealNameInfo(game, new ReunionVerifyIdentityListener() {
            @Override
            public void onUnsupported() {
                heard.add("unsupported");
            }
        });
        login();
        ReunionSDK.getUserAdapter().getUserExtraInfo(game, new ChannelUserExtraListener() {
            @Override
            public void onSuccess(JSONObject userExtraInfo) {
                heard.add("extra " + userExtraInfo.optString("channelUserName"));
            }
        });
        ReunionSDK.getUserAdapter().setLoginCpUserId(42);
        assertEquals("unsupported", heard.get(0));
        // The extra info's channelUserName equals the userName the login returned.
        assertEquals("extra " + new JSONObject(heard.get(1).substring("login vivo ".length())).getString("userName"),
                heard.get(2));
        assertTrue(logged("Reunion", "[channelSdk->setLoginCpUserId, cpUserId-42]"));
    }

    /**
     * Init adds "init ok", which is removed so heard starts with the login result; the positive
     * button accepts vivo's login dialog.
     */
    private void login() {
        ReunionSDK.init(game, initListener());
        heard.remove("init ok");
        ReunionSDK.login(game, loginListener());
        click(DialogInterface.BUTTON_POSITIVE);
    }

    private static void setPaid(boolean paid) throws Exception {
        Field field = VivoUnionSDK.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.setBoolean(null, paid);
    }

    private static void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Idling runs whatever the button click posted to the main thread before the caller checks
        // heard.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bundle metaData() {
        // The internal mutable package info, so edits here reach the app's own reads of its
        // meta-data.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    /**
     * Installs or replaces the vivo store package at the given version, which decides whether
     * store pages may open.
     */
    private void installStore(int versionCode) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.bbk.appstore";
        store.setLongVersionCode(versionCode);
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    private static OrderInfo order(String infullData) {
        OrderInfo order = new OrderInfo();
        order.setInfullData(infullData);
        return order;
    }

    private static boolean reported(String report) {
        // Reports must match in full, whereas logged accepts any message that contains the part.
        return ShadowLog.getLogsForTag("Orion").stream().anyMatch(l -> l.msg.equals(report));
    }

    private static boolean logged(String tag, String part) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(part));
    }

    private ChannelInitListener initListener() {
        return new ChannelInitListener() {
            @Override
            public void onSuccess() {
                heard.add("init ok");
            }

            @Override
            public void onFailed(int code, String message) {
                heard.add("init failed " + code + " " + message);
            }
        };
    }

    private ChannelLoginListener loginListener() {
        return new ChannelLoginListener() {
            @Override
            public void onSuccess(String channelId, String data) {
                heard.add("login " + channelId + " " + data);
            }

            @Override
            public void onFailed(int code, String message) {
                heard.add("login failed " + code + " " + message);
            }
        };
    }

    private ReunionPayListener payListener() {
        return new ReunionPayListener() {
            @Override
            public void onSuccess() {
                heard.add("success");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }

            @Override
            public void onDealing() {
                heard.add("dealing");
            }

            @Override
            public void onError(String message) {
                heard.add("error " + message);
            }
        };
    }

    private ReunionListener storeListener() {
        return new ReunionListener() {
            @Override
            public void onSuccess() {
                heard.add("opened");
            }

            @Override
            public void onFailed(String message) {
                heard.add("failed " + message);
            }
        };
    }
}
