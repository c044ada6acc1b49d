/*
 * Robolectric tests that drive the real start, login, register, password reset, main-screen and
 * logout screens against the Host test server. Each test clicks views, waits for the asynchronous
 * server replies with waitFor, and follows the activity each step starts. Server state is seeded
 * or read through server(), and stored login data through SPHelper.
 */
package com.norvovel.berp.ui;

import static berp.start.Host.follow;
import static berp.start.Host.server;
import static berp.start.Host.toast;
import static berp.start.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import berp.start.Host;

import com.norvovel.berp.R;
import com.norvovel.berp.ui.login.ArgreenmentActivity;
import com.norvovel.berp.ui.login.ForgetPsdActivity;
import com.norvovel.berp.ui.login.LoginActivity;
import com.norvovel.berp.ui.login.RegistActivity;
import com.norvovel.berp.ui.mine.ChangeYiyeActivity;
import com.norvovel.berp.ui.mine.MineInfoActivity;
import com.norvovel.berp.utils.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start and login jobs, the main screen and logout. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Counter that keeps numbers apart when two calls land in the same microsecond.
     */
    private static int seq;

    private static String newMobile() {
        // Builds an 11-digit number: "139" plus eight zero-padded digits from microseconds plus
        // seq, modulo 100,000,000; a value of 1234 gives "13900001234".
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100_000_000);
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void autoLoginWithStoredTokenOpensMain() {
        Host.login();
        String token = SPHelper.INSTANCE.getString("token", null);
        assertNotNull(token);
        // Blanking the stored name proves the relaunch fetched the profile again rather than
        // reading the old value.
        SPHelper.INSTANCE.putString("name", "");
        Host.launch();
        // Waits out the launch screen's delay before it moves on.
        Host.pass(LaunchActivity.Companion.getDELAY_TIME());
        follow(MainActivity.class);
        assertEquals("管理员", SPHelper.INSTANCE.getString("name", null));
        assertTrue(SPHelper.INSTANCE.haveAuth("9003"));
    }

    @Test
    public void loginChecksFieldsAndShowsServerMessage() {
        LoginActivity login = Host.toLogin();
        login.findViewById(R.id.tv_login_login).performClick();
        // Checks run in a fixed order: agreement, then account, then password; each click stops at
        // the first failing check.
        assertEquals("请阅读并同意条款", toast());
        login.findViewById(R.id.tv_login_agreementbefore).performClick();
        login.findViewById(R.id.tv_login_login).performClick();
        assertEquals("请输入账号", toast());
        type(login, R.id.et_login_account, "admin");
        login.findViewById(R.id.tv_login_login).performClick();
        assertEquals("请输入密码", toast());
        type(login, R.id.et_login_psd, "wrong");
        login.findViewById(R.id.tv_login_login).performClick();
        // A wrong password gets past the local checks, so the message comes from the server and
        // must be waited for.
        waitFor("the server's answer", () -> "账号或密码错误".equals(toast()));
        type(login, R.id.et_login_psd, "123456");
        login.findViewById(R.id.tv_login_login).performClick();
        follow(MainActivity.class);
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        LoginActivity login = Host.toLogin();
        login.findViewById(R.id.tv_login_regist).performClick();
        RegistActivity reg = follow(RegistActivity.class);
        String mobile = newMobile();
        type(reg, R.id.et_regist_mobile, mobile);
        reg.findViewById(R.id.tv_sendvcode).performClick();
        // Waits until both the server has recorded a code and the screen holds its message id,
        // since the form sends both.
        waitFor("the SMS code", () -> server().smsCode(mobile) != null && reg.getMessageId() != null);
        // Using the mobile in the company name makes it unique to this run.
        type(reg, R.id.et_regist_company, "测试公司" + mobile);
        type(reg, R.id.et_regist_contacts, "张三");
        type(reg, R.id.et_regist_vcode, server().smsCode(mobile));
        type(reg, R.id.et_regist_psd, "abc123");
        type(reg, R.id.et_regist_psd2, "abc123");
        reg.findViewById(R.id.tv_regist_submit).performClick();
        waitFor("the registration", () -> String.valueOf(toast()).startsWith("提交注册申请后"));
        // Registration alone doesn't allow login; the server must approve it first.
        server().approveRegistration(mobile);
        MainActivity main = Host.login(mobile, "abc123");
        // the new user belongs to the company registered, on the mine tab and in 企业信息
        main.findViewById(R.id.relative_menu_3).performClick();
        // Gives the tab switch time to show the fragment.
        Host.pass(100);
        android.view.View mine = main.getMineFragment().requireView();
        assertEquals("测试公司" + mobile, ((TextView) mine.findViewById(R.id.tv_cname)).getText().toString());
        mine.findViewById(R.id.rl_mine_info).performClick();
        MineInfoActivity info = follow(MineInfoActivity.class);
        info.findViewById(R.id.tv_company).performClick();
        ChangeYiyeActivity c = follow(ChangeYiyeActivity.class);
        assertEquals("测试公司" + mobile, ((TextView) c.findViewById(R.id.et_name)).getText().toString());
        assertEquals("张三", ((TextView) c.findViewById(R.id.et_constact_name)).getText().toString());
    }

    @Test
    public void registerFormChecksItsFields() {
        Host.toLogin().findViewById(R.id.tv_login_regist).performClick();
        RegistActivity reg = follow(RegistActivity.class);
        // An empty mobile fails the format check before any request.
        reg.findViewById(R.id.tv_sendvcode).performClick();
        assertEquals("手机格式不正确", toast());
        type(reg, R.id.et_regist_mobile, newMobile());
        type(reg, R.id.et_regist_company, "公司");
        type(reg, R.id.et_regist_contacts, "张三");
        type(reg, R.id.et_regist_vcode, "123456");
        type(reg, R.id.et_regist_psd, "abc123");
        // One character differs, so only the password match fails, and it fails locally with no
        // waitFor.
        type(reg, R.id.et_regist_psd2, "abc124");
        reg.findViewById(R.id.tv_regist_submit).performClick();
        assertEquals("两次输入密码不一致", toast());
    }

    @Test
    public void resetForgottenPasswordThenLogIn() {
        String mobile = newMobile();
        // Seeds a working user with an old password, so login with the new one proves the reset
        // took effect.
        server().add("user", "{\"account\":\"" + mobile + "\",\"mobile\":\"" + mobile + "\",\"pwd\":\"old123\",\"name\":\"李四\",\"working\":1}");
        ForgetPsdActivity f = forget(mobile);
        type(f, R.id.et_regist_vcode, server().smsCode(mobile));
        f.findViewById(R.id.tv_regist_submit).performClick();
        waitFor("the new password", () -> "新密码设置成功".equals(toast()));
        Host.login(mobile, "new456");
    }

    @Test
    public void resetWithWrongCodeShowsServerMessage() {
        ForgetPsdActivity f = forget("13800000000");
        // Picks a code that surely differs from the one sent: "111111" if the server sent
        // "000000".
        type(f, R.id.et_regist_vcode, "000000".equals(server().smsCode("13800000000")) ? "111111" : "000000");
        f.findViewById(R.id.tv_regist_submit).performClick();
        waitFor("the server's answer", () -> "验证码错误".equals(toast()));
    }

    /** The forgotten-password form with the SMS code sent and the new password typed twice. */
    private static ForgetPsdActivity forget(String mobile) {
        Host.toLogin().findViewById(R.id.tv_login_forget).performClick();
        ForgetPsdActivity f = follow(ForgetPsdActivity.class);
        type(f, R.id.et_regist_mobile, mobile);
        f.findViewById(R.id.tv_sendvcode).performClick();
        waitFor("the SMS code", () -> server().smsCode(mobile) != null && f.getMessageId() != null);
        type(f, R.id.et_regist_psd, "new456");
        type(f, R.id.et_regist_psd2, "new456");
        return f;
    }

    @Test
    public void agreementPageLoadsInWebView() {
        LoginActivity login = Host.toLogin();
        login.findViewById(R.id.tv_login_agreements).performClick();
        ArgreenmentActivity a = follow(ArgreenmentActivity.class);
        WebView web = a.findViewById(R.id.web_agreements);
        // Only the loaded address is compared, since Robolectric doesn't render the page.
        assertEquals("http://object.agreement.example/license/license.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pushNotificationOpensLaunchAndDeviceTokenReachesServer() {
        // Called first only for its side effect of bringing the server up before the push arrives.
        Host.server();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PushUMActivity.class).putExtra("body", "{\"title\":\"新订单\"}");
        Host.start(PushUMActivity.class, push);
        follow(LaunchActivity.class);
        Host.pass(LaunchActivity.Companion.getDELAY_TIME());
        Host.typeLogin(follow(LoginActivity.class), "admin", "123456");
        follow(MainActivity.class);
        // The device token is written to the server only after login, so it is polled on user row
        // 31.
        waitFor("the device token", () -> server().row("user", "31").has("deviceToken"));
    }

    @Test
    public void tabsSwitchAndBackTwiceExits() {
        MainActivity main = Host.login();
        main.findViewById(R.id.relative_menu_3).performClick();
        Host.pass(100);
        assertTrue(main.getMineFragment().isVisible());
        assertTrue(main.getWorfFragment().isHidden());
        main.findViewById(R.id.relative_menu_1).performClick();
        Host.pass(100);
        assertTrue(main.getCustomerFragment().isVisible());
        // The first back press only warns; a second press then finishes.
        main.onBackPressed();
        assertEquals("再按一次退出", toast());
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void versionNoticeShowsOnce() {
        // Posted before login, so the notice is on the server when the main screen asks.
        server().postNotice(6, "新版本 2.2.0", "修复了已知问题");
        MainActivity main = Host.login();
        waitFor("the notice dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("新版本 2.2.0", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        d.findViewById(R.id.tv_close).performClick();
        Host.pass(100);
        main.finish();
        // Clears the last dialog, so null at the end shows that no dialog opened on the second
        // launch.
        ShadowDialog.reset();
        Host.launch();
        Host.pass(LaunchActivity.Companion.getDELAY_TIME());
        follow(MainActivity.class);
        // Leaves the notice request time to answer before checking.
        Host.pass(1000);
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void logoutReturnsToLoginAndOldTokenIsRefused() {
        MainActivity main = Host.login();
        String token = SPHelper.INSTANCE.getString("token", null);
        main.findViewById(R.id.relative_menu_3).performClick();
        Host.pass(100);
        main.findViewById(R.id.tv_mine_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right).performClick();
        follow(LoginActivity.class);
        assertEquals(null, SPHelper.INSTANCE.getString("token", null));
        // Puts back the token the server already revoked, to check how launch treats a stale
        // token.
        SPHelper.INSTANCE.putString("token", token);
        Host.launch();
        Host.pass(LaunchActivity.Companion.getDELAY_TIME());
        follow(LoginActivity.class);
        // Launch sends the user back to login with the relogin message instead of opening the main
        // screen.
        assertEquals("请重新登录", toast());
    }
}
