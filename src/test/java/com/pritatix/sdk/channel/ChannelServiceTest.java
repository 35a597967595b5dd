/*
 * Drives the game-facing PlatformSDK calls through the UC channel: sign-in, sign-out, pay, quit
 * and role reports. The test checks three things: the requests the test Backend recorded, what
 * reached UCGameSdk's PAYS and ROLE_DATA lists, and the callbacks the game received, read through
 * calls(name). A recorded callback is an array whose element 1 is the code and element 2 a JSON
 * result. The double-tap tests make two calls back to back, then use settle() to give a dropped
 * call time to show any effect before counts are asserted.
 */
package com.pritatix.sdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mu77.aam.AppActivity;
import com.mu77.aam.GameTestBase;
import com.mu77.aam.PlatformSDK;
import com.mu77.constants.SignInCode;
import com.pritatix.backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

public class ChannelServiceTest extends GameTestBase {
    /**
     * Backend path of the order-creation request, checked by both pay tests.
     */
    private static final String CREATE_ORDER = "/sdk/pay!createOrder.action";

    /**
     * All recorded requests with exactly this path, in arrival order; their count shows whether a
     * repeated call reached the backend.
     */
    private static List<Backend.Request> requests(String path) {
        return Backend.REQUESTS.stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    /** Lets work still on its way (a dropped call's effects) arrive. */
    private static void settle() throws InterruptedException {
        // The sleep lets background work finish, and the idle then runs whatever it posted to the
        // main looper, so the effects of a dropped second call would be visible to the assertions.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Parses element 2 of the index-th recorded call of method as JSON; callers wait for that call
     * first, so get(index) does not fail.
     */
    private static JSONObject result(String method, int index) throws Exception {
        return new JSONObject(calls(method).get(index)[2]);
    }

    @Test
    public void signInIsVerifiedOnTheBackendAndASecondTapWhilePendingIsDropped() throws Exception {
        startGame();
        PlatformSDK.signIn(0);
        // This second tap comes while the first sign-in is still pending; the counts below show it
        // produced neither a login request nor a second result.
        PlatformSDK.signIn(0);
        waitFor("the sign-in result", () -> !calls("onSignInResult").isEmpty());
        settle();
        assertEquals(1, calls("onSignInResult").size());
        assertEquals(1, requests("/sdk/login").size());
        Map<String, String> sent = requests("/sdk/login").get(0).params();
        assertEquals("1234567", sent.get("gameId"));
        assertEquals(String.valueOf(SignInCode.SUCCESS.value()), calls("onSignInResult").get(0)[1]);
        JSONObject user = result("onSignInResult", 0);
        assertEquals(1, user.getInt("status"));
        // The userId returned to the game is the one Backend derives from the sid the SDK sent,
        // which ties the result to the verified login.
        assertEquals(Backend.userId(sent.get("sid")), user.getString("userId"));
        assertEquals("120001", user.getString("channelNo"));
        assertEquals("0", new JSONObject(PlatformSDK.getDeviceInfo()).getString("is_xposed"));
    }

    @Test
    public void signInBeforeTheChannelIsReadyAnswersNotInitialised() throws Exception {
        // The first-run phone-state tip is still open, so the UC channel has not been initialised.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Building AppActivity directly instead of calling startGame leaves the channel
        // uninitialised; the answer is read without waiting, has status -6, and no login request
        // is sent.
        PlatformSDK.signIn(0);
        assertEquals(-6, result("onSignInResult", 0).getInt("status"));
        assertTrue(requests("/sdk/login").isEmpty());
    }

    @Test
    public void signInWithTheBackendDownReportsTheNetworkFailure() throws Exception {
        startGame();
        // With the backend stopped the login cannot be verified, so the result carries status -5
        // and the network memo.
        Backend.stop();
        PlatformSDK.signIn(0);
        waitFor("the sign-in result", () -> !calls("onSignInResult").isEmpty());
        JSONObject failure = result("onSignInResult", 0);
        assertEquals(-5, failure.getInt("status"));
        assertTrue(failure.getString("memo").contains("您当前网络不佳"));
    }

    @Test
    public void signOutReachesTheGame() throws Exception {
        startGame();
        PlatformSDK.signOut(0);
        waitFor("the sign-out result", () -> !calls("onSignOutResult").isEmpty());
    }

    @Test
    public void payCreatesTheOrderHandsItToUcAndReportsBack() throws Exception {
        startGame();
        String order = "{\"amount\":600,\"extInfo\":\"gem60\",\"roleId\":\"r1\",\"userId\":\"u1\"}";
        PlatformSDK.pay(0, order);
        // This repeated pay is dropped while the first is pending: the assertions below find one
        // createOrder request, one UC payment and one onPayResult.
        PlatformSDK.pay(0, order);
        waitFor("the pay result", () -> !calls("onPayResult").isEmpty());
        settle();
        assertEquals(1, requests(CREATE_ORDER).size());
        Map<String, String> sent = requests(CREATE_ORDER).get(0).params();
        assertEquals("600", sent.get("amount"));
        assertEquals("gem60", sent.get("extInfo"));
        assertEquals(1, UCGameSdk.PAYS.size());
        SDKParams uc = UCGameSdk.PAYS.get(0);
        // The backend receives the game's amount of 600 as is, while UC is handed "6", so the UC
        // amount is the game amount divided by 100.
        assertEquals("6", uc.get("amount"));
        assertEquals("u1", uc.get("accountId"));
        assertEquals("r1", uc.get("roleId"));
        assertEquals(Backend.URL + "/sdk/notify", uc.get("notifyUrl"));
        assertEquals(1, calls("onPayResult").size());
        JSONObject paid = result("onPayResult", 0);
        // pritatixNo returned to the game equals the cpOrderId handed to UC, and money keeps the
        // game's original 600.
        assertEquals(uc.get("cpOrderId"), paid.getString("pritatixNo"));
        assertEquals(600, paid.getInt("money"));
    }

    @Test
    public void badOrdersReportAFailedPayAndFreeTheNextPay() throws Exception {
        startGame();
        // This zero-amount order yields a failed result with status "2" and the order-parameter
        // memo, and it is the one createOrder request counted below.
        PlatformSDK.pay(0, "{\"amount\":0,\"roleId\":\"r1\",\"userId\":\"u1\"}");
        waitFor("the refused order", () -> calls("onPayResult").size() == 1);
        JSONObject refused = result("onPayResult", 0);
        assertEquals("2", refused.getString("status"));
        assertEquals("订单参数错误", refused.getString("memo"));
        // An amount that is not a number never becomes an order.
        PlatformSDK.pay(0, "{\"amount\":\"ten\",\"roleId\":\"r1\",\"userId\":\"u1\"}");
        // The second order gets its own result, so the failed first pay did not leave pay blocked.
        waitFor("the unreadable order", () -> calls("onPayResult").size() == 2);
        assertEquals("2", result("onPayResult", 1).getString("status"));
        // The single createOrder request belongs to the zero-amount order, so the "ten" order
        // failed before any request; UC received no payment for either order.
        assertEquals(1, requests(CREATE_ORDER).size());
        assertTrue(UCGameSdk.PAYS.isEmpty());
    }

    @Test
    public void quitReachesTheGameAndDestroyDetachesUc() throws Exception {
        startGame();
        PlatformSDK.SDKQuit();
        waitFor("the quit result", () -> !calls("onQuitResult").isEmpty());
        // After onDestroy a logout raised by UC must not become an onSignOutResult, which is how
        // the test sees that the channel detached.
        PlatformSDK.onDestroy();
        UCGameSdk.defaultSdk().logout(activity, null);
        settle();
        assertTrue(calls("onSignOutResult").isEmpty());
    }

    /**
     * Builds a role JSON in which only the level varies; roleCTime is a JSON number, not a string.
     */
    private static String role(String level) {
        return "{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"" + level
                + "\",\"zoneId\":\"z1\",\"zoneName\":\"Zone 1\",\"roleCTime\":1700000000}";
    }

    @Test
    public void roleReportsReachUcAndANonNumericLevelIsSkipped() throws Exception {
        startGame();
        PlatformSDK.loginReport(role("12"));
        // The non-numeric level is skipped, so ROLE_DATA holds only the login with level 12 and
        // the level-up with level 13, and levels and roleCTime arrive as Long.
        PlatformSDK.levelUpReport(role("twelve"));
        PlatformSDK.levelUpReport(role("13"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, UCGameSdk.ROLE_DATA.size());
        SDKParams login = UCGameSdk.ROLE_DATA.get(0);
        assertEquals(12L, login.get("roleLevel"));
        assertEquals("Ann", login.get("roleName"));
        assertEquals("z1", login.get("zoneId"));
        assertEquals(1700000000L, login.get("roleCTime"));
        assertEquals(13L, UCGameSdk.ROLE_DATA.get(1).get("roleLevel"));
    }
}
