/*
 * Robolectric tests that drive the mine tab and the screens it opens as a user would, then check
 * both what the screens show and what the server behind Host.server() stored. Every test reaches
 * the tab through mineTab, directly or through agents and knowledge; tap, type and text then act
 * on views, and waitFor polls until an asynchronous answer has reached the screen. Tests make
 * their own accounts through user, with mobiles from mobile, so they don't collide on the shared
 * server, and IDS remembers each such account's server id. seq is one static counter used wherever
 * a fresh value is needed. The company test writes the shared company row and puts the old values
 * back in its finally block.
 */
package com.norvovel.berp.ui.mine;

import static berp.start.Host.follow;
import static berp.start.Host.server;
import static berp.start.Host.texts;
import static berp.start.Host.toast;
import static berp.start.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import berp.start.Gallery;
import berp.start.Host;

import com.google.gson.JsonObject;
import com.norvovel.berp.R;
import com.norvovel.berp.app.BC;
import com.norvovel.berp.net.HttpC;
import com.norvovel.berp.ui.MainActivity;
import com.norvovel.berp.ui.login.LoginActivity;
import com.norvovel.berp.ui.system.AgentActivity;
import com.norvovel.berp.utils.SPHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Mine and knowledge. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    /**
     * Filled by user with the id that server().add returned for the new row; tests read it back to
     * fetch that account's row.
     */
    private static final java.util.Map<String, String> IDS = new java.util.HashMap<>();
    /**
     * Raised on each use, so two values made in the same microsecond still differ.
     */
    private static int seq;

    private static String mobile() {
        // Microseconds plus seq, taken modulo 100000000 and zero-padded to eight digits after 136.
        // Example: a sum of 1234567890123 keeps its last eight digits 67890123, giving
        // 13667890123; a sum of 42 gives 13600000042.
        return "136" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100_000_000);
    }

    /** A colleague in 总经办 whose account is his mobile (password 123456); authorities null = the role's. */
    private static String user(String name, String authorities, String imageUrl) {
        String m = mobile();
        // The authorities key is left out when null; otherwise the text is inserted as raw JSON,
        // such as ["1000"]. The mobile is used as both account and mobile.
        IDS.put(m, server().add("user", "{\"account\":\"" + m + "\",\"mobile\":\"" + m + "\",\"pwd\":\"123456\",\"name\":\"" + name
                + "\",\"working\":1,\"departmentId\":\"11\",\"roleId\":\"21\",\"imageUrl\":\"" + imageUrl + "\""
                + (authorities == null ? "" : ",\"authorities\":" + authorities) + "}"));
        return m;
    }

    /** From the start to the mine tab with this account. */
    private static ActivityController<MainActivity> mineTab(String account, String pwd) {
        // typeLogin gets the login screen from toLogin with the credentials; next then yields the
        // MainActivity that follows.
        Host.typeLogin(Host.toLogin(), account, pwd);
        ActivityController<MainActivity> main = Host.next(MainActivity.class);
        // relative_menu_3 is the mine tab's button; the controller is returned so tests can pause,
        // resume or recreate the screen.
        main.get().findViewById(R.id.relative_menu_3).performClick();
        Host.pass(100);
        return main;
    }

    /**
     * With a MainActivity argument Java picks the more specific overload below, which looks the id
     * up in the mine fragment's view instead.
     */
    private static <T extends Activity> ActivityController<T> tap(Activity a, int id, Class<T> next) {
        a.findViewById(id).performClick();
        return Host.next(next);
    }

    private static <T extends Activity> ActivityController<T> tap(MainActivity main, int id, Class<T> next) {
        mine(main, id).performClick();
        return Host.next(next);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A view of the mine tab (the other tabs use some of the same ids). */
    private static <V extends View> V mine(MainActivity main, int id) {
        // requireView throws if the mine fragment has no view yet.
        return main.getMineFragment().requireView().findViewById(id);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) mine(main, id)).getText().toString();
    }

    /** The rows of a list as their texts, after layout. */
    private static List<List<String>> rows(RecyclerView rv) {
        // Only attached children are read, so rows outside the laid-out area are not in the
        // result.
        Host.pass(50);
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(texts(rv.getChildAt(i)));
        return out;
    }

    private static View row(RecyclerView rv, String text) {
        Host.pass(50);
        // Returns the first row whose texts contain the text; the error lists every row read so a
        // failure shows what was there.
        for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        throw new AssertionError("no row " + text + " in " + rows(rv));
    }

    /** What Glide was asked to load into the view. */
    private static Object glideModel(ImageView v) throws Exception {
        // Reads the Glide request kept in the view's tag and its private model field by
        // reflection; if no request is tagged, getTag gives null and the call throws.
        Object request = v.getTag(R.id.glide_custom_view_target_tag);
        Field f = request.getClass().getDeclaredField("model");
        f.setAccessible(true);
        return f.get(request);
    }

    /** Confirms the open MyAlertDialog and returns the device intent that followed (the dialer's). */
    private static Intent confirmCall() {
        // tv_dialog_right is the dialog's confirm button. getNextStartedActivity hands back the
        // next recorded intent and removes it, or null if none.
        Host.dialog().findViewById(R.id.tv_dialog_right).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // ---- the header and personal info ----

    @Test
    public void headerShowsNameCompanyAndAvatar() throws Exception {
        String pic = "127.0.0.1:" + server().port() + "/files/head-" + seq++ + ".png";
        MainActivity main = mineTab(user("王五", null, pic), "123456").get();
        assertEquals("王五", text(main, R.id.tv_name));
        // The expected company name is read from the server's company row 1, not written into the
        // test.
        assertEquals(server().row("company", "1").get("name").getAsString(), text(main, R.id.tv_cname));
        assertEquals("https://" + pic, glideModel(mine(main, R.id.iv_head)));
    }

    @Test
    public void personalInfoShowsWhatTheServerHolds() {
        String acc = user("赵六", null, "");
        MineInfoActivity info = tap(mineTab(acc, "123456").get(), R.id.rl_mine_info, MineInfoActivity.class).get();
        // The info screen fills itself asynchronously, so the account text is polled before the
        // other fields are read.
        waitFor("the info", () -> acc.equals(text(info, R.id.tv_account)));
        assertEquals("赵六", text(info, R.id.tv_username));
        assertEquals(acc, text(info, R.id.tv_mobile));
        assertEquals(server().row("company", "1").get("name").getAsString(), text(info, R.id.tv_company));
    }

    // ---- avatar from the gallery, cropped, uploaded ----

    @Test
    public void avatarPickedCroppedUploadedAndShown() throws Exception {
        // Both storage permissions are granted before the flow starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream o = new FileOutputStream(photo)) {
            o.write(PNG);
        }
        Gallery.show(photo.getAbsolutePath());

        String acc = user("孙七", null, "");
        ActivityController<MainActivity> main = mineTab(acc, "123456");
        ActivityController<MineInfoActivity> infoC = tap(main.get(), R.id.rl_mine_info, MineInfoActivity.class);
        // The main screen is paused as Android would pause it under the info screen; it is resumed
        // at the end to check that the header shows the new picture.
        main.pause();
        MineInfoActivity info = infoC.get();
        info.findViewById(R.id.ll_head).performClick();
        Host.dialog().findViewById(R.id.tv_popup_getpic_gallery).performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result is a content URI of the device's image store.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // The device's cropper: a square of 150 px, written where the app asks.
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        assertEquals(150, crop.getIntExtra("outputX", 0));
        // ISO-8859-1 maps each byte to one char and back, so the bytes survive unchanged; the
        // added suffix makes the cropped file differ from the picked one, so the upload check can
        // tell them apart.
        byte[] cropped = (new String(PNG, "ISO-8859-1") + "cropped").getBytes("ISO-8859-1");
        // The file is written at the path of the output URI that the app put into the crop intent.
        try (FileOutputStream o = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            o.write(cropped);
        }
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());

        String id = IDS.get(acc);
        // Polls the server row until the uploaded path has replaced the empty imageUrl.
        waitFor("the avatar kept", () -> server().row("user", id).get("imageUrl").getAsString().contains("/files/"));
        String pic = server().row("user", id).get("imageUrl").getAsString();
        // Downloads the stored file over HTTP and compares it byte for byte with what the cropper
        // wrote.
        try (InputStream in = new URL("http://" + pic).openStream()) {
            assertArrayEquals(cropped, in.readAllBytes());
        }
        ImageView head = info.findViewById(R.id.iv_mineinfo_head);
        waitFor("the info's avatar", () -> {
            try {
                // glideModel throws while no request is tagged yet, which counts as not loaded.
                return ("https://" + pic).equals(glideModel(head));
            } catch (Exception e) {
                return false;
            }
        });
        infoC.pause();
        main.resume();
        assertEquals("https://" + pic, glideModel(mine(main.get(), R.id.iv_head)));
    }

    // ---- password, mobile, company ----

    @Test
    public void passwordChangedWithSmsCodeThenLogIn() {
        String acc = user("周八", null, "");
        ActivityController<MainActivity> main = mineTab(acc, "123456");
        MineInfoActivity info = tap(main.get(), R.id.rl_mine_info, MineInfoActivity.class).get();
        ChangePsdActivity p = tap(info, R.id.tv_changepsd, ChangePsdActivity.class).get();
        // The phone field is filled from the account, which user made equal to the mobile.
        assertEquals(acc, text(p, R.id.et_changepsd_phone));
        p.findViewById(R.id.tv_changepsd_getvcode).performClick();
        // Waits for both the code on the server and the messageId the screen keeps, since
        // submitting needs both.
        waitFor("the SMS code", () -> server().smsCode(acc) != null && p.getMessageId() != null);
        type(p, R.id.et_changepsd_vcode, server().smsCode(acc));
        type(p, R.id.et_changepsd_oldpsd, "123456");
        type(p, R.id.et_changepsd_newpsd, "new789");
        type(p, R.id.et_changepsd_surepsd, "new789");
        p.findViewById(R.id.tv_submit).performClick();
        // The screen closing is taken as the sign that the server accepted the change.
        waitFor("the change", p::isFinishing);
        assertEquals("修改成功", toast());

        mine(main.get(), R.id.tv_mine_out).performClick();
        // Logging out goes through the confirm dialog; the login screen then refuses the old
        // password and accepts the new one.
        Host.dialog().findViewById(R.id.tv_dialog_right).performClick();
        LoginActivity login = follow(LoginActivity.class);
        Host.typeLogin(login, acc, "123456");
        waitFor("the old password refused", () -> "账号或密码错误".equals(toast()));
        type(login, R.id.et_login_psd, "new789");
        login.findViewById(R.id.tv_login_login).performClick();
        Host.next(MainActivity.class);
    }

    @Test
    public void mobileChangedShowsInInfo() {
        // next is a second fresh number, used as the new mobile.
        String acc = user("吴九", null, ""), next = mobile();
        ActivityController<MineInfoActivity> infoC = tap(mineTab(acc, "123456").get(), R.id.rl_mine_info, MineInfoActivity.class);
        MobileChangeActivity m = tap(infoC.get(), R.id.ll_changemobile, MobileChangeActivity.class).get();
        // The info screen is paused while the change screen is on top and resumed afterwards, and
        // the new mobile is expected after that resume.
        infoC.pause();
        // The spaces typed around the number are expected to be gone from the stored mobile.
        type(m, R.id.et_oldpsd, " " + next + " ");
        m.findViewById(R.id.tv_submit).performClick();
        waitFor("the change", m::isFinishing);
        assertEquals(next, server().row("user", IDS.get(acc)).get("mobile").getAsString());
        infoC.resume();
        waitFor("the info reloaded", () -> next.equals(text(infoC.get(), R.id.tv_mobile)));
        // The password screen's phone field follows the new mobile as well.
        assertEquals(next, text(tap(infoC.get(), R.id.tv_changepsd, ChangePsdActivity.class).get(), R.id.et_changepsd_phone));
    }

    @Test
    public void companyInfoSavedInTheFieldsTyped() {
        // The company row as it was before the test; the finally block writes these values back
        // through the API.
        JsonObject old = server().row("company", "1");
        try {
            ActivityController<MineInfoActivity> infoC = tap(mineTab("admin", "123456").get(), R.id.rl_mine_info, MineInfoActivity.class);
            // Waits until the info screen shows the company name from the server before the
            // company screen is opened.
            waitFor("the info", () -> old.get("name").getAsString().equals(text(infoC.get(), R.id.tv_company)));
            ChangeYiyeActivity c = tap(infoC.get(), R.id.tv_company, ChangeYiyeActivity.class).get();
            infoC.pause();
            waitFor("the company's values", () -> old.get("contactPerson").getAsString().equals(text(c, R.id.et_constact_name)));
            assertEquals(old.get("mobile").getAsString(), text(c, R.id.et_constact_mobile));
            String name = "新公司" + seq++, mobile = mobile();
            type(c, R.id.et_name, name);
            type(c, R.id.et_sysname, "系统" + name);
            type(c, R.id.et_constact_name, "联系人" + name);
            type(c, R.id.et_constact_mobile, mobile);
            c.findViewById(R.id.tv_submit).performClick();
            waitFor("the save", c::isFinishing);
            JsonObject now = server().row("company", "1");
            assertEquals(name, now.get("name").getAsString());
            assertEquals("系统" + name, now.get("systemName").getAsString());
            assertEquals("联系人" + name, now.get("contactPerson").getAsString());
            assertEquals(mobile, now.get("mobile").getAsString());
            infoC.resume();
            waitFor("the info reloaded", () -> name.equals(text(infoC.get(), R.id.tv_company)));
            ChangeYiyeActivity again = tap(infoC.get(), R.id.tv_company, ChangeYiyeActivity.class).get();
            waitFor("the saved values", () -> mobile.equals(text(again, R.id.et_constact_mobile)));
            assertEquals("联系人" + name, text(again, R.id.et_constact_name));
        } finally {
            // blockingFirst waits for the answer, so the row is restored before the next test
            // starts; the arguments are name, mobile, systemName, contactPerson.
            HttpC.Companion.createApi().manufacturerUpdate(old.get("name").getAsString(), old.get("mobile").getAsString(),
                    old.get("systemName").getAsString(), old.get("contactPerson").getAsString()).blockingFirst();
        }
    }

    @Test
    public void formsCheckTheirFieldsAndShowServerRefusals() {
        String acc = user("郑十", null, "");
        MineInfoActivity info = tap(mineTab(acc, "123456").get(), R.id.rl_mine_info, MineInfoActivity.class).get();
        ChangePsdActivity p = tap(info, R.id.tv_changepsd, ChangePsdActivity.class).get();
        // An empty form is refused on the device: the message is checked at once, without waiting
        // for any server answer.
        p.findViewById(R.id.tv_submit).performClick();
        assertEquals("请填写验证码", toast());
        p.findViewById(R.id.tv_changepsd_getvcode).performClick();
        waitFor("the SMS code", () -> server().smsCode(acc) != null && p.getMessageId() != null);
        type(p, R.id.et_changepsd_vcode, server().smsCode(acc));
        type(p, R.id.et_changepsd_oldpsd, "wrong1");
        type(p, R.id.et_changepsd_newpsd, "new789");
        type(p, R.id.et_changepsd_surepsd, "new789");
        p.findViewById(R.id.tv_submit).performClick();
        // A wrong old password gets past the device checks and is refused by the server; the
        // screen stays open.
        waitFor("the server's answer", () -> "原密码错误".equals(toast()));
        assertFalse(p.isFinishing());

        MobileChangeActivity m = tap(info, R.id.ll_changemobile, MobileChangeActivity.class).get();
        m.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入手机号", toast());
        // A number already held on the server, so the refusal comes back from the server.
        type(m, R.id.et_oldpsd, "13800000000");
        m.findViewById(R.id.tv_submit).performClick();
        waitFor("the server's answer", () -> "该手机号已被使用".equals(toast()));

        ChangeYiyeActivity c = tap(info, R.id.tv_company, ChangeYiyeActivity.class).get();
        // Waits until the form is filled from the server, then empties only the contact name.
        waitFor("the company's values", () -> text(c, R.id.et_name).length() > 0);
        type(c, R.id.et_constact_name, "");
        c.findViewById(R.id.tv_submit).performClick();
        assertEquals("请填写完整联系人姓名", toast());
    }


    @Test
    public void contactsByDepartmentAndCallOne() {
        // The colleague's name is made unique with seq; colleague holds his mobile.
        String name = "钱" + seq++, colleague = user(name, null, "");
        MailListActivity list = tap(mineTab("admin", "123456").get(), R.id.ll_maillist, MailListActivity.class).get();
        RecyclerView depts = list.findViewById(R.id.recycler_selectpersion);
        // The adapter is set only once the department tree has loaded.
        waitFor("the tree", () -> depts.getAdapter() != null);
        View dept = row(depts, "总经办");
        // People are listed in a RecyclerView nested inside each department row.
        View person = row(dept.findViewById(R.id.recycler_auth), name);
        // A person row shows the name and the role.
        assertEquals(List.of(name, "管理员"), texts(person));
        person.performClick();
        // The dialog's title names the person and the mobile to be dialled.
        assertEquals("拨打" + name + "电话 " + colleague + "？", ((TextView) Host.dialog().findViewById(R.id.tv_dialog_title)).getText().toString());
        Intent dial = confirmCall();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + colleague, dial.getDataString());
    }

    @Test
    public void aboutUsCallsTheHotline() {
        AboutUsActivity about = tap(mineTab("admin", "123456").get(), R.id.ll_about, AboutUsActivity.class).get();
        assertEquals("当前版本 V2.1.1", text(about, R.id.tv_version));
        about.findViewById(R.id.tv_phone).performClick();
        Intent dial = confirmCall();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10000000000", dial.getDataString());
        about.findViewById(R.id.iv_icon).performLongClick();
        // A long press on the icon shows the base URL as a toast.
        assertEquals(BC.BASEURL, toast());
    }

    @Test
    public void clearCacheResetsTheSize() throws Exception {
        // 300 × 1024 bytes are written into the cache directory, which the tab shows as 300.00KB;
        // after clearing it shows 0KB and the file is gone.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.0");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[300 * 1024]);
        }
        MainActivity main = mineTab("admin", "123456").get();
        assertEquals("300.00KB", text(main, R.id.tv_cache));
        mine(main, R.id.ll_cache).performClick();
        // Host.pass(2000) runs before the size is read again.
        Host.pass(2000);
        assertEquals("0KB", text(main, R.id.tv_cache));
        assertEquals("清理成功", toast());
        assertFalse(cached.exists());
    }

    // ---- customer agent applications ----

    private static String apply(String name) {
        // Adds a pending application with a fresh mobile and returns the server's id for it.
        return server().add("agent", "{\"agentName\":\"" + name + "\",\"agentContact\":\"联系人" + name + "\",\"agentMobile\":\""
                + mobile() + "\",\"agentAddress\":\"佛山\"}");
    }

    private static String state(RecyclerView rv, String name) {
        return ((TextView) row(rv, name).findViewById(R.id.tv_state)).getText().toString();
    }

    private static boolean shown(RecyclerView rv, String name, int id) {
        return row(rv, name).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static AgentActivity agents(String account) {
        return tap(mineTab(account, "123456").get(), R.id.ll_agent, AgentActivity.class).get();
    }

    @Test
    public void agentApplicationsListSearchAgreeRefuseTerminate() {
        // a and b share tag, and seq plus time keep the tag unique, so a search for tag matches
        // exactly these two.
        String tag = "代理" + seq++ + "-" + System.nanoTime() % 100000, a = tag + "甲", b = tag + "乙";
        String idA = apply(a), idB = apply(b);
        AgentActivity act = agents("admin");
        RecyclerView rv = act.findViewById(R.id.recycler_content);
        waitFor("the list", () -> act.getAgents().size() >= 2);
        // Newest first: b, added after a, is at index 0.
        assertEquals(b, act.getAgents().get(0).agentName);
        assertEquals(a, act.getAgents().get(1).agentName);
        // A pending application offers agree and refuse to the admin and hides the state area.
        assertTrue(shown(rv, a, R.id.tv_yes) && shown(rv, a, R.id.tv_no) && !shown(rv, a, R.id.ll_state));

        EditText search = act.findViewById(R.id.et_search);
        search.setText(tag);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits until the search has replaced the list with only the two tagged applications.
        waitFor("the search", () -> act.getAgents().size() == 2 && act.getAgents().get(0).agentName.startsWith(tag));
        assertEquals(2, rows(rv).size());

        row(rv, a).findViewById(R.id.tv_yes).performClick();
        Host.dialog().findViewById(R.id.tv_dialog_right).performClick();
        // Agreeing goes through a confirm dialog; a stays at index 1 and changes to status 2.
        waitFor("the agreement", () -> "签约成功".equals(toast()) && act.getAgents().size() == 2 && act.getAgents().get(1).status == 2);
        assertEquals("已签约", state(rv, a));
        assertTrue(shown(rv, a, R.id.tv_terminate));
        // Exactly one tagged application is signed, so agreeing to a did not touch b.
        assertEquals(1, act.getAgents().stream().filter(x -> x.agentName.startsWith(tag) && x.status == 2).count());

        row(rv, b).findViewById(R.id.tv_no).performClick();
        assertEquals("拒签理由", ((TextView) Host.dialog().findViewById(R.id.tv_dialog_title)).getText().toString());
        ((EditText) Host.dialog().findViewById(R.id.et_refuse_explain)).setText("区域已有代理");
        Host.dialog().findViewById(R.id.tv_sure).performClick();
        // The refusal reason is typed in a dialog; b stays at index 0 with status 1.
        waitFor("the refusal", () -> act.getAgents().size() == 2 && act.getAgents().get(0).status == 1);
        // Host.pass(300) runs before the rows are read, so they show the new state.
        Host.pass(300);
        assertEquals("已拒绝", state(rv, b));
        assertTrue(texts(row(rv, b)).contains("理由：区域已有代理"));

        row(rv, a).findViewById(R.id.tv_terminate).performClick();
        assertEquals("解除签约理由", ((TextView) Host.dialog().findViewById(R.id.tv_dialog_title)).getText().toString());
        ((EditText) Host.dialog().findViewById(R.id.et_refuse_explain)).setText("合同到期");
        Host.dialog().findViewById(R.id.tv_sure).performClick();
        waitFor("the termination", () -> act.getAgents().size() == 2 && act.getAgents().get(1).status == 3);
        Host.pass(300);
        assertEquals("已解约", state(rv, a));
        // The server holds status 1 for b and 3 for a, and b's reason as typed.
        assertEquals(List.of(1, 3), List.of(server().row("agent", idB).get("status").getAsInt(), server().row("agent", idA).get("status").getAsInt()));
        assertEquals("区域已有代理", server().row("agent", idB).get("explain").getAsString());
        assertEquals(2, act.getAgents().size());
    }

    @Test
    public void agentEntryAndActionsFollowAuthorities() {
        String name = "代理" + seq++ + "-" + System.nanoTime() % 100000;
        apply(name);
        // An account whose only authority is 1000 sees the list but no agree or refuse.
        AgentActivity act = agents(user("只看", "[\"1000\"]", ""));
        RecyclerView rv = act.findViewById(R.id.recycler_content);
        waitFor("the list", () -> !act.getAgents().isEmpty());
        assertFalse(shown(rv, name, R.id.tv_yes) || shown(rv, name, R.id.tv_no));

        // The stored login is cleared before the second account signs in.
        SPHelper.INSTANCE.logout();
        MainActivity none = mineTab(user("无权", "[\"2000\"]", ""), "123456").get();
        // An account whose only authority is 2000 sees neither the agent entry nor the settings
        // entry.
        assertEquals(View.GONE, mine(none, R.id.ll_agent).getVisibility());
        assertEquals(View.GONE, mine(none, R.id.ll_setting).getVisibility());
    }

    // ---- knowledge ----

    private static ActivityController<KnowledgeListActivity> knowledge() {
        ActivityController<KnowledgeListActivity> k = tap(mineTab("admin", "123456").get(), R.id.ll_knowledge, KnowledgeListActivity.class);
        // Waits until both category pages exist.
        waitFor("the categories", () -> k.get().getFragments().size() == 2);
        return k;
    }

    private static RecyclerView courses(KnowledgeListActivity k, int page) {
        return courses(k.getFragments().get(page));
    }

    private static RecyclerView courses(Fragment f) {
        // Waits until the page has a view and its list has an adapter, which happens once the
        // courses have loaded.
        waitFor("the courses", () -> f.getView() != null && ((RecyclerView) f.getView().findViewById(R.id.recycler_content)).getAdapter() != null);
        return f.getView().findViewById(R.id.recycler_content);
    }

    /** Taps a course of the category's page and opens it. */
    private static KnowledgeInfoActivity course(KnowledgeListActivity k, int page, String name) {
        // Page 0 is tapped through the first category's title, any other page through the second.
        row(k.findViewById(R.id.recycler_title), page == 0 ? "产品知识" : "销售技巧").performClick();
        Host.pass(500);
        row(courses(k, page), name).performClick();
        KnowledgeInfoActivity info = follow(KnowledgeInfoActivity.class);
        waitFor("the course", () -> name.equals(text(info, R.id.tv_knowledge_info_title)));
        return info;
    }

    @Test
    public void knowledgeCategoriesAndTheirCourses() {
        ActivityController<KnowledgeListActivity> screen = knowledge();
        KnowledgeListActivity k = screen.get();
        assertEquals(List.of(List.of("产品知识"), List.of("销售技巧")), rows(k.findViewById(R.id.recycler_title)));
        // A course row reads title, subtitle, and the time followed by two spaces and a fixed
        // word.
        assertEquals(List.of(List.of("产品安装入门", "安装前的准备与步骤", "2024-03-01 09:00:00  上新"),
                List.of("产品保养视频", "日常清洁与保养", "2024-03-02 09:00:00  上新")), rows(courses(k, 0)));
        row(k.findViewById(R.id.recycler_title), "销售技巧").performClick();
        Host.pass(500);
        assertEquals(1, ((ViewPager) k.findViewById(R.id.vp_product)).getCurrentItem());
        assertEquals(List.of(List.of("客户拜访要点", "拜访前后要做的事", "2024-03-03 09:00:00  上新")), rows(courses(k, 1)));

        // Android recreates the screen (a rotation): the pages it restores load their own categories' courses
        List<List<String>> restored = new ArrayList<>();
        // recreate gives the controller of the new activity; its FragmentManager holds the pages
        // it restored, and each is expected to load its own category's courses.
        for (Fragment f : screen.recreate().get().getSupportFragmentManager().getFragments()) {
            if (f instanceof KnowledgeListActivity.KnowledgeSubFragment) restored.addAll(rows(courses(f)));
        }
        // Three rows: two from the first category and one from the second.
        assertEquals(3, restored.size());
        assertTrue(restored.contains(List.of("客户拜访要点", "拜访前后要做的事", "2024-03-03 09:00:00  上新")));
    }

    @Test
    public void coursePageShowsHtmlVideoOrAudio() {
        KnowledgeListActivity k = knowledge().get();
        KnowledgeInfoActivity html = course(k, 0, "产品安装入门");
        assertEquals("安装前的准备与步骤", text(html, R.id.tv_knowledge_info_subtitle));
        // The course's HTML is handed to the WebView through loadDataWithBaseURL, which the shadow
        // records.
        assertEquals("<p>安装前请核对型号与配件，按说明书顺序安装。</p>",
                shadowOf((WebView) html.findViewById(R.id.web_knowledge_info)).getLastLoadDataWithBaseURL().data);
        // The video view is hidden for an HTML course, shown for video and audio courses; the
        // audio one also shows a cover.
        assertEquals(View.GONE, html.findViewById(R.id.video_knowledge_info).getVisibility());

        VideoView video = course(k, 0, "产品保养视频").findViewById(R.id.video_knowledge_info);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("http://media.example/course/care.mp4", shadowOf(video).getVideoPath());

        KnowledgeInfoActivity audio = course(k, 1, "客户拜访要点");
        assertEquals("http://media.example/course/visit.mp3", shadowOf((VideoView) audio.findViewById(R.id.video_knowledge_info)).getVideoPath());
        assertEquals(View.VISIBLE, audio.findViewById(R.id.iv_knowledge_info_cover).getVisibility());
    }

    @Test
    public void quizShowsNumberedQuestionsOptionsAndAnswers() {
        KnowledgeListActivity k = knowledge().get();
        KnowledgeInfoActivity info = course(k, 0, "产品安装入门");
        info.findViewById(R.id.tv_test).performClick();
        HaveTestActivity quiz = follow(HaveTestActivity.class);
        RecyclerView rv = quiz.findViewById(R.id.recycler_havetest);
        waitFor("the questions", () -> rv.getAdapter() != null);
        // Questions are numbered from 1, options are lettered, and each ends with its right
        // answer.
        assertEquals(List.of(
                List.of("1. ", "安装前首先要做什么？", "A.核对型号与配件", "B.直接通电", "C.拆开外壳", "正确答案：A"),
                List.of("2. ", "安装时应参照什么？", "A.经验", "B.说明书", "正确答案：B")), rows(rv));

        KnowledgeInfoActivity none = course(k, 0, "产品保养视频");
        none.findViewById(R.id.tv_test).performClick();
        waitFor("the answer", () -> "暂时没有测一测".equals(toast()));
        // A course without a quiz only shows a toast; no screen is started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
