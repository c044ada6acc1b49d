/*
 * Robolectric tests drive the app's work tab, agent list with QR login, announcement screens and
 * notice list against a stub server, checking both what the screens show and what the server ends
 * up holding. Fixtures go onto the server either straight through server().add or as HTTP calls
 * made with a token through call, as another device or the PC would make them. Each test logs in
 * through Host first, because token() reads the token that login leaves in SPHelper, and template
 * and the call-based fixtures need it. Names carry a uid() suffix so each test's searches and text
 * lookups match only its own rows.
 */
package com.norvovel.berp.ui.work;

import static berp.start.Host.back;
import static berp.start.Host.expect;
import static berp.start.Host.find;
import static berp.start.Host.follow;
import static berp.start.Host.next;
import static berp.start.Host.see;
import static berp.start.Host.server;
import static berp.start.Host.tap;
import static berp.start.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import berp.start.Gallery;
import berp.start.Host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvovel.berp.R;
import com.norvovel.berp.bean.NoticeMessageBean;
import com.norvovel.berp.ui.HostActivity;
import com.norvovel.berp.ui.MainActivity;
import com.norvovel.berp.ui.aftersales.AfterSaleMessageActivity;
import com.norvovel.berp.ui.aftersales.AfterSalesListActivity;
import com.norvovel.berp.ui.announcement.AnnounceListAdapter;
import com.norvovel.berp.ui.announcement.AnnounceShowActivity;
import com.norvovel.berp.ui.announcement.AnnouncementAddActivity;
import com.norvovel.berp.ui.announcement.AnnouncementListActivity;
import com.norvovel.berp.ui.common.SelectManyCustomerActivity;
import com.norvovel.berp.ui.common.SelectManyUserActivity;
import com.norvovel.berp.ui.finance.InvoiceInfoActivity;
import com.norvovel.berp.ui.finance.InvoiceMangerActivity;
import com.norvovel.berp.ui.mine.MessageListActivity;
import com.norvovel.berp.ui.neworder.OrderAddActivity;
import com.norvovel.berp.ui.neworder.OrderInfoActivity;
import com.norvovel.berp.ui.neworder.OrderRemindActivity;
import com.norvovel.berp.ui.neworder.SaleOrderActivity;
import com.norvovel.berp.ui.sharefile.ShareFileMainActivity;
import com.norvovel.berp.ui.shareinfo.ShareInfoActivity;
import com.norvovel.berp.ui.system.AgentActivity;
import com.norvovel.berp.ui.workflow.WorkFlowInfoActivity;
import com.norvovel.berp.ui.workflow.WorkFlowListActivity;
import com.norvovel.berp.utils.SPHelper;
import com.norvovel.berp.zxing.CaptureActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The work tab, agents and the PC login by QR scan, announcements and notices. */
@RunWith(RobolectricTestRunner.class)
public class WorkJobsTest {
    /**
     * Appended after the time part, so two uid() calls inside the same microsecond still differ;
     * it is never reset, so it keeps counting across tests in one JVM.
     */
    private static int seq;

    private static String uid() {
        // Microseconds cut to their last eight digits, followed by seq. For example, nanoTime
        // 123456789012345 gives 123456789012, then 56789012, and with seq 3 the result is
        // "567890123".
        return String.valueOf(System.nanoTime() / 1000 % 100_000_000) + seq++;
    }

    // ---- the server, called as other devices (or the PC) would ----

    /** A call to the stub server with a token; body "{..}" is sent as JSON, else as a form. Answers data. */
    private static String call(String method, String path, String token, String body) throws IOException {
        // Every call goes to the stub server's port on the loopback address; path carries any
        // query string.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().port() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("token", token);
        if (body != null) {
            c.setDoOutput(true);
            // The body's first character picks the encoding: "{\"orderIdList\":…}" goes as JSON,
            // while "account=…&password=…" goes as a form.
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws IOException here on an error status, so a failed request fails
        // the test instead of returning null.
        try (InputStream in = c.getInputStream()) {
            JsonObject r = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Any other code fails the test, with the whole response as the message.
            assertEquals(r.toString(), 911000, r.get("code").getAsInt());
            // A primitive data value comes back without JSON quotes (an id "42" becomes 42), an
            // object or array as JSON text for the caller to parse, and a missing or null data as
            // null.
            return r.has("data") && !r.get("data").isJsonNull() ? (r.get("data").isJsonPrimitive() ? r.get("data").getAsString() : r.get("data").toString()) : null;
        }
    }

    /** The app's token (after Host.login). */
    private static String token() {
        // Null when no login has stored a token yet.
        return SPHelper.INSTANCE.getString("token", null);
    }

    /** A colleague's account; authorities null keeps the role's. Returns the user id. */
    private static String user(String name, String authorities) {
        // The account is "u" plus the name's hashCode, which the tests rebuild to log in as this
        // user. A null authorities leaves out both roleId and the list; otherwise roleId 21 is set
        // together with it.
        return server().add("user", "{\"account\":\"u" + name.hashCode() + "\",\"pwd\":\"123456\",\"name\":\"" + name + "\",\"working\":1,"
                + "\"departmentId\":\"11\"" + (authorities == null ? "" : ",\"roleId\":\"21\",\"authorities\":" + authorities) + "}");
    }

    private static String customer(String name, String createTime) {
        // A null createTime leaves the field out, so the server's own value applies.
        return server().add("customer", "{\"customerName\":\"" + name + "\",\"mobile\":\"13900001111\",\"businessName\":\"商行" + name
                + "\",\"ownerUserId\":\"31\",\"ownerUserName\":\"管理员\",\"createUserId\":\"31\""
                + (createTime == null ? "" : ",\"createTime\":\"" + createTime + "\"") + "}");
    }

    /**
     * Tests use the returned value as the agent's id, for example to match a notice's bizId.
     */
    private static String agent(String name) {
        return server().add("agent", "{\"agentName\":\"" + name + "\",\"manufacturerName\":\"示例制造有限公司\",\"agentContact\":\"赵六\",\"agentMobile\":\"13600000000\"}");
    }

    /** A workflow template made in the workflow settings; returns its id. */
    private static String template(String name) throws IOException {
        // Made through the app's own settings endpoint with the logged-in token, so it only works
        // after Host.login; the data returned is the new template's id.
        return call("POST", "/mo/v1/workflow/setting/add", token(), "{\"workFlowName\":\"" + name + "\",\"workFlowIcon\":\"\",\"fixed\":0,"
                + "\"customerStatus\":2,\"orderStatus\":2,\"workContentStatus\":2,\"uploadImageStatus\":2,\"launchRoleIdList\":[],\"approveUserList\":[]}");
    }

    // ---- what a user does ----

    private static View root(Activity a) {
        // The decor view covers the whole window, so text lookups also reach views outside the
        // content area.
        return a.getWindow().getDecorView();
    }

    private static boolean shows(Activity a, String text) {
        // Host.pass(50) runs before the lookup so that a change just triggered has a chance to be
        // drawn. Absence returns false here instead of failing.
        Host.pass(50);
        return find(root(a), text, true) != null;
    }

    private static void search(Activity a, String s) {
        EditText e = a.findViewById(R.id.et_search);
        e.setText(s);
        // Fires the keyboard's search action, as pressing search on the soft keyboard would;
        // setting the text alone starts nothing.
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The intent of the next screen the app starts (not started). */
    private static Intent started() {
        // One-element array so the lambda can store the intent it polls for.
        Intent[] i = new Intent[1];
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call returns
        // the next one. The activity is only recorded, not launched.
        waitFor("an activity to start", () -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return i[0];
    }

    private static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Gives the tab's reload time to run before the caller reads badges.
        Host.pass(100);
    }

    /** The pending count a work tile shows ("0" when its badge is hidden). */
    private static String badge(MainActivity main, String tile) {
        // tv_num is looked up inside the parent of the view showing the tile's label, so it is
        // that tile's badge and not another's.
        View num = ((View) see(main, tile).getParent()).findViewById(R.id.tv_num);
        // A hidden badge reads as "0", so it compares equal to a server count of 0.
        return num.getVisibility() == View.VISIBLE ? ((TextView) num).getText().toString() : "0";
    }


    /** The work tab's entries open their screens, show the server's pending counts (reloaded when the tab shows again) and the templates. */
    @Test
    public void workTabEntriesCountsAndTemplates() throws IOException {
        String u = uid();
        agent("代理" + u);
        MainActivity main = Host.login();
        // Reads the same counters straight from the server with the app's token to get the
        // expected values.
        JsonObject counts = JsonParser.parseString(call("GET", "/mo/v1/manufacturer/homePageCounter", token(), null)).getAsJsonObject();
        // Each tile label is paired with the counter key it should show, spelled exactly as the
        // server sends it.
        String[][] tiles = {{"销售订单", "orderCount"}, {"订单提醒", "remindCount"}, {"发票管理", "invoiceCount"},
            {"售后服务", "afgerSaleCount"}, {"代理申请", "agentApplicationCount"}};
        // A non-zero agent badge proves the counts have arrived; comparing earlier could match the
        // hidden "0" badges.
        waitFor("the counts", () -> !"0".equals(badge(main, "代理申请")));
        for (String[] t : tiles) assertEquals(t[0], counts.get(t[1]).getAsString(), badge(main, t[0]));

        // Kept so the reload check can expect exactly one more.
        int agents = counts.get("agentApplicationCount").getAsInt();
        // Made after the tab has loaded, so the tab only shows it after a reload.
        agent("代理" + u + "b");
        // The template is also made after loading, so its tile appears only with the reload below.
        String flow = "报销" + u, flowId = template(flow);
        tab(main, R.id.relative_menu_3);
        // Leaving for another tab and coming back is what makes the work tab fetch its counts and
        // templates again.
        tab(main, R.id.relative_menu_0);
        waitFor("the new count", () -> String.valueOf(agents + 1).equals(badge(main, "代理申请")));
        // The template's tile must start its workflow list with the template's id and name as
        // extras.
        tap(main, flow);
        Intent list = started();
        assertEquals(WorkFlowListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(flowId, list.getStringExtra("id"));
        assertEquals(flow, list.getStringExtra("name"));

        // LinkedHashMap keeps the taps in this order. 代理商 and 代理订单 both open HostActivity, so only
        // the class is checked here.
        Map<String, Class<?>> entries = new LinkedHashMap<>();
        entries.put("销售订单", SaleOrderActivity.class);
        entries.put("新建订单", OrderAddActivity.class);
        entries.put("订单提醒", OrderRemindActivity.class);
        entries.put("发票管理", InvoiceMangerActivity.class);
        entries.put("售后服务", AfterSalesListActivity.class);
        entries.put("代理申请", AgentActivity.class);
        entries.put("公告", AnnouncementListActivity.class);
        entries.put("信息共享", ShareInfoActivity.class);
        entries.put("共享文件", ShareFileMainActivity.class);
        entries.put("代理商", HostActivity.class);
        entries.put("代理订单", HostActivity.class);
        for (Map.Entry<String, Class<?>> e : entries.entrySet()) {
            tap(main, e.getKey());
            // Each started() consumes one intent, so every iteration sees the one from its own
            // tap.
            Intent i = started();
            assertEquals(e.getKey(), e.getValue().getName(), i.getComponent().getClassName());
        }
        tap(main, "代理商");
        // Tapped again because the intent from the loop is already consumed; the page extra is
        // what marks the agent page.
        assertEquals(HostActivity.AGENT, started().getStringExtra("page"));
    }

    /** A user without the order (3000), agent (1000) and announcement (8000) authorities sees neither their entries nor 新增. */
    @Test
    public void entriesFollowTheUsersAuthorities() {
        String name = "员工" + uid();
        // The user gets only authority 2000, none of 3000, 1000 or 8000.
        user(name, "[\"2000\"]");
        // Logs in with the account that user() built from the name's hashCode.
        MainActivity main = Host.login("u" + name.hashCode(), "123456");
        // 公告 and 订单提醒 must still show for this user, so the missing entries below are not a blank
        // screen.
        see(main, "公告");
        see(main, "订单提醒");
        assertFalse(shows(main, "销售订单"));
        assertFalse(shows(main, "代理申请"));
        tap(main, "公告");
        AnnouncementListActivity list = follow(AnnouncementListActivity.class);
        // The list opens, but without the add action.
        assertFalse(shows(list, "新增"));
    }


    /** 代理商 lists the agents on one page per brand; the scanner reads a PC's QR code from the camera and logs the PC in. */
    @Test
    public void agentsByBrandAndPcLoginByQrScan() throws Exception {
        String u = uid(), name = "代理" + u;
        agent(name);
        tap(Host.login(), "代理商");
        // next returns the controller, not only the activity, so the screen can be recreated at
        // the end.
        ActivityController<HostActivity> screen = next(HostActivity.class);
        HostActivity host = screen.get();
        see(host, "家用系列");
        see(host, "商用系列");
        // The search narrows the page to the new agent, so the see below finds it by its unique
        // name.
        search(host, name);
        see(host, name);

        // With the permission denied, the app must show 请打开相机权限 and not open the scanner.
        expect(() -> scan(host, PackageManager.PERMISSION_DENIED), "请打开相机权限");
        scan(host, PackageManager.PERMISSION_GRANTED);
        CaptureActivity cap = follow(CaptureActivity.class);
        SurfaceView surface = cap.findViewById(R.id.surface_capture);
        // Robolectric's surface view has a fake holder; calling its callbacks stands in for the
        // system creating the surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(surface)).getFakeSurfaceHolder();
        // Each registered callback gets surfaceCreated, after which the capture screen's camera
        // must be previewing.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        // Reflection reads the activity's private camera field to reach its shadow.
        Camera camera = ReflectionHelpers.getField(cap, "camera");
        ShadowCamera shadow = shadowOf(camera);
        assertTrue(shadow.isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An all-zero frame of NV21 size (width × height × 3/2, for example 115200 bytes for
        // 320×240) holds no code, so the screen must stay open.
        shadow.invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(cap.isFinishing());
        String code = "pc-login-" + u;
        // A frame carrying the QR code must end the scan, with the decoded text as result_string.
        shadow.invokePreviewCallback(frame(code, size.width, size.height));
        assertTrue(cap.isFinishing());
        assertEquals(code, shadowOf(cap).getResultIntent().getStringExtra("result_string"));
        // Hands the capture result back to the agent screen under request code 1, which then sends
        // the login to the server.
        Host.returnResult(cap, host, 1);
        waitFor("the PC login", () -> "登录成功".equals(Host.toast()));
        // Android recreates the screen (a rotation): the brand page it restores lists the agents again
        see(screen.recreate().get(), name);
    }

    /** Taps the scan icon and answers the system's camera permission request as the user would. */
    private static void scan(HostActivity host, int answer) {
        // The click makes the app ask for the camera permission, which Robolectric records as an
        // activity started for result.
        host.findViewById(R.id.iv_scanning).performClick();
        Intent ask = shadowOf(host).getNextStartedActivityForResult().intent;
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Only the first requested name is checked; it must be the camera.
        assertEquals(Manifest.permission.CAMERA, names[0]);
        // Granting at the system level too keeps a later permission check consistent with the
        // answer given.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // Delivers the permission result with the names and results arrays, as the system's
        // permission screen returns them.
        shadowOf(host).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {answer}));
    }

    /** An NV21 preview frame whose luminance plane holds the QR code of text, on white. */
    private static byte[] frame(String text, int w, int h) throws Exception {
        // The code fills three quarters of the shorter side, centred. For example, 640×480 gives
        // side 360, left 140 and top 60.
        int side = Math.min(w, h) * 3 / 4, left = (w - side) / 2, top = (h - side) / 2;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 keeps a full luminance plane of w × h bytes, followed by interleaved chroma of half
        // that size.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Luminance 255 makes the background white.
        Arrays.fill(nv21, 0, w * h, (byte) 255);
        // Chroma 128 is neutral, so the frame has no colour.
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        for (int y = 0; y < side; y++) {
            // Each dark module sets its pixel's luminance to 0 at row top + y and column left + x
            // of the plane.
            for (int x = 0; x < side; x++) if (m.get(x, y)) nv21[(top + y) * w + left + x] = 0;
        }
        return nv21;
    }


    private static File png(File f) throws IOException {
        // Creates the cache directory if needed, so the write cannot fail on a missing parent.
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            // The bytes written are the decode of the embedded Base64 text (flag 0 is
            // Base64.DEFAULT).
            o.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
        }
        // Returned so the caller can pass its path straight on.
        return f;
    }

    private static AnnounceListAdapter rows(AnnouncementListActivity a, int recycler) {
        // The cast holds because both of the list's recyclers use AnnounceListAdapter, whose beans
        // the tests read.
        return (AnnounceListAdapter) ((RecyclerView) a.findViewById(recycler)).getAdapter();
    }

    /** 新增 with text, a photo, two colleagues and a customer; the lists show it; its page shows who read it. */
    @Test
    public void publishAnnouncementAndSeeWhoRead() throws IOException {
        String u = uid(), b = "读者" + u, d = "未读者" + u, c = "客户" + u, content = "放假通知" + u;
        user(b, null);
        user(d, null);
        // The customer is the one picked as the external recipient below.
        customer(c, "2024-01-01 09:00:00");
        // Puts the image where the photo picker will offer it, so there is one picture to choose.
        Gallery.show(png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "notice" + u + ".png")).getPath());
        tap(Host.login(), "公告");
        ActivityController<AnnouncementListActivity> lc = next(AnnouncementListActivity.class);
        AnnouncementListActivity list = lc.get();
        tap(list, "新增");
        AnnouncementAddActivity add = follow(AnnouncementAddActivity.class);
        // With nothing chosen, submitting must stop at the recipients check; this is checked
        // before the content check.
        expect(() -> add.findViewById(R.id.tv_announceadd_submit).performClick(), "请选择通知人员");

        add.findViewById(R.id.tv_announceadd_noticeman_add).performClick();
        SelectManyUserActivity users = follow(SelectManyUserActivity.class);
        tap(users, b);
        tap(users, d);
        users.findViewById(R.id.tv_confirm).performClick();
        // Passes the picker's result to the add screen under request code 702.
        Host.returnResult(users, add, 702);
        // Chosen colleagues are shown joined by ",@".
        assertEquals(b + ",@" + d, text(add, R.id.tv_announceadd_noticeman_men));
        // With recipients set, the next missing thing must be the content.
        expect(() -> add.findViewById(R.id.tv_announceadd_submit).performClick(), "请编辑通告内容");

        add.findViewById(R.id.tv_announceadd_noticeman_outadd).performClick();
        SelectManyCustomerActivity customers = follow(SelectManyCustomerActivity.class);
        // The search narrows the customer list so the unique name can be tapped.
        search(customers, c);
        tap(customers, c);
        customers.findViewById(R.id.tv_submit).performClick();
        // The customer result goes back under request code 3298.
        Host.returnResult(customers, add, 3298);
        assertEquals(c, text(add, R.id.tv_announceadd_noticeman_outmen));

        ((EditText) add.findViewById(R.id.et_announceadd_content)).setText(content);
        // Granted in advance so the photo action opens its dialog without a permission request.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Tapping the 0/12 tile opens a dialog whose gallery option starts MatisseActivity.
        tap(add, "0/12");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_popup_getpic_gallery).performClick();
        MatisseActivity m = follow(MatisseActivity.class);
        // The grid is reached by position inside the picker's layout: the content view's first
        // child, then that child's second child.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) root(m).findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        grid.performItemClick(null, 0, 0);
        tap(m, "确定(1)");
        // The chosen photo returns to the add screen under request code 100, and submitting
        // uploads it with the announcement.
        Host.returnResult(m, add, 100);
        add.findViewById(R.id.tv_announceadd_submit).performClick();
        waitFor("the announcement published", add::isFinishing);

        back(lc);
        see(list, content);
        // The new announcement must be the first row of the internal list; its bean gives the id
        // used below.
        AnnounceListAdapter in = rows(list, R.id.recycler_left);
        String id = in.beans.get(0).id;
        assertEquals(content, in.beans.get(0).getContent());
        // findViewById returns the first state view it finds, which here belongs to the new row.
        assertEquals("未读", text(list, R.id.tv_item_flowlist_state));
        JsonObject row = server().row("announcement", id);
        // An image URL under /files/ shows that the photo was uploaded and stored with the
        // announcement.
        assertTrue(row.get("imageUrl").getAsString().contains("/files/"));
        assertEquals(1, row.getAsJsonArray("customerIdList").size());

        // Logs in as colleague b through the form endpoint; the data returned is b's token.
        String bToken = call("POST", "/mo/v1/login/manufacturer", null, "account=u" + b.hashCode() + "&password=123456");
        // b fetching the announcement is the read that the detail page must then report.
        call("GET", "/mo/v1/company/notice/get?id=" + id, bToken, null);
        tap(list, content);
        AnnounceShowActivity show = follow(AnnounceShowActivity.class);
        waitFor("the detail", () -> content.equals(text(show, R.id.tv_announcementshow_content)));
        // Only b has read it; d stays unread.
        assertEquals(b, text(show, R.id.tv_announcementshow_read));
        assertEquals(d, text(show, R.id.tv_announcementshow_noread));
        assertEquals(1, ((RecyclerView) show.findViewById(R.id.recycler_pic)).getAdapter().getItemCount());
        back(lc);
        // the reload empties the list first
        waitFor("read on the list", () -> { Host.pass(20); return list.findViewById(R.id.tv_item_flowlist_state) != null
                && "已读".equals(text(list, R.id.tv_item_flowlist_state)); });
    }

    /** Internal and external lists with search (one that finds nothing leaves no row); an external one shows its customers as unread; 删除 removes it. */
    @Test
    public void listAnnouncementsInAndOutThenDelete() throws IOException {
        String u = uid(), c = "外部客户" + u, inner = "内部" + u, outer = "外部" + u;
        String cid = customer(c, "2024-01-01 09:00:00");
        MainActivity main = Host.login();
        // Internal only: admin 31 is a recipient and the customer list is empty.
        call("POST", "/mo/v1/company/notice/add", token(), "content=" + inner + "&imageUrl=&idList=31&customerIdList=");
        // The same form, but with the customer, makes it external; its id is kept to check the
        // delete.
        String outId = call("POST", "/mo/v1/company/notice/add", token(), "content=" + outer + "&imageUrl=&idList=31&customerIdList=" + cid);
        tap(main, "公告");
        ActivityController<AnnouncementListActivity> lc = next(AnnouncementListActivity.class);
        AnnouncementListActivity list = lc.get();
        // Searching by the shared uid suffix matches both announcements.
        search(list, u);
        // The internal list must hold both, since both name admin 31 as a recipient.
        waitFor("both internal", () -> { Host.pass(20); return rows(list, R.id.recycler_left).getItemCount() == 2; });
        see(list, inner);
        see(list, outer);
        // The external tab must list only the announcement with a customer.
        list.findViewById(R.id.ll_right_out).performClick();
        see(list, outer);
        assertEquals(1, rows(list, R.id.recycler_right).getItemCount());
        assertFalse(shows(list, inner));

        tap(list, outer);
        AnnounceShowActivity show = follow(AnnounceShowActivity.class);
        // An external announcement's detail lists its customer as not having read it.
        waitFor("the detail", () -> c.equals(text(show, R.id.tv_announcementshow_noread)));
        assertEquals(outer, text(show, R.id.tv_announcementshow_content));
        tap(show, "删除");
        // The dialog's right button confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right).performClick();
        waitFor("the delete", show::isFinishing);
        // The server row must be gone, not only the screen closed.
        assertNull(server().row("announcement", outId));
        back(lc);
        // Back on the list, the external tab must reload and come up empty.
        waitFor("the reloaded list", () -> { Host.pass(20); return rows(list, R.id.recycler_right).getItemCount() == 0; });
        list.findViewById(R.id.ll_left_in).performClick();
        // After switching to the internal tab, going back again makes that list reload as well.
        back(lc);
        waitFor("the reloaded internal list", () -> { Host.pass(20); return rows(list, R.id.recycler_left).getItemCount() == 1; });
        see(list, inner);
        search(list, "无此公告" + u);
        // A search with no match must draw no rows, not leave the old ones shown.
        waitFor("no rows drawn", () -> !shows(list, inner));
    }


    /** What happens makes notices (types 1-5, 7, 8); each opens its screen on its item. */
    @Test
    public void noticesOpenTheirItems() throws IOException {
        String u = uid(), c = "通知客户" + u;
        MainActivity main = Host.login();
        // A customer with no set creation time, used for the order, invoice and after-sale below.
        String t = token(), cid = customer(c, null);
        // A second customer, created with an older creation time.
        customer("久未订货" + u, "2020-01-01 09:00:00");
        String pid = server().add("product", "{\"classificationId\":\"61\",\"name\":\"产品" + u + "\",\"factoryModel\":\"M1\",\"productUnit\":\"台\","
                + "\"netPrice\":\"10\",\"marketPrice\":\"10\",\"onSale\":1,\"imageUrl\":\"\"}");
        // The order uses the product and customer; its id is the expected bizId of the type 1
        // notice.
        String order = call("POST", "/mo/v1/order/add", t, "{\"customerId\":\"" + cid + "\",\"orderProductList\":[{\"productId\":\"" + pid
                + "\",\"productNumber\":1,\"price\":10}]}");
        // The invoice for that order should give the type 2 notice.
        String invoice = call("POST", "/mo/v1/finance/invoice/add", t, "{\"orderIdList\":[\"" + order + "\"],\"customerId\":\"" + cid
                + "\",\"invoiceType\":1,\"titleType\":1,\"title\":\"抬头" + u + "\"}");
        // agentId carries the customer's id; the explain text is later looked for in the json
        // extra of the type 3 screen.
        String sale = call("POST", "/mo/v1/aftersale/add", t, "{\"agentId\":\"" + cid + "\",\"agentName\":\"售后" + u
                + "\",\"contactPerson\":\"王五\",\"contactMobile\":\"13700000000\",\"explain\":\"漏水" + u + "\",\"productList\":[]}");
        // Reads the current order interval and sets it to the same value, so the setting stays
        // unchanged while the set call is still made.
        String days = JsonParser.parseString(call("GET", "/mo/v1/customer/remind/get", t, null)).getAsJsonObject().get("orderIntervalDay").getAsString();
        call("POST", "/mo/v1/customer/remind/set", t, "orderIntervalDay=" + days);
        String agent = agent("代理" + u);
        String flow = "审批" + u, flowId = template(flow);
        // Starting a workflow from the template with user 31 as approver must give the type 8
        // notice.
        String work = call("POST", "/mo/v1/workflow/add", t, "{\"workFlowSettingId\":\"" + flowId + "\",\"content\":\"出差" + u
                + "\",\"approveUserList\":[{\"userId\":\"31\",\"children\":[]}]}");

        tab(main, R.id.relative_menu_3);
        // The notice entry sits on the tab opened by the line before.
        main.findViewById(R.id.ll_notice).performClick();
        MessageListActivity msgs = follow(MessageListActivity.class);
        // The workflow notice's text names the template.
        see(msgs, "管理员提交的" + flow + "等待您审批");
        assertEquals(WorkFlowInfoActivity.class, open(msgs, 8, work).getClass());
        // Type 7 carries the template's id and opens with its name as an extra.
        assertEquals(flow, open(msgs, 7, flowId).getIntent().getStringExtra("name"));
        assertEquals(AgentActivity.class, open(msgs, 5, agent).getClass());
        // Type 4 is opened without checking any bizId.
        assertEquals(OrderRemindActivity.class, open(msgs, 4, null).getClass());
        Activity s = open(msgs, 3, sale);
        assertTrue(s instanceof AfterSaleMessageActivity);
        // The after-sale screen gets the item as a json extra, not as an id.
        assertTrue(s.getIntent().getStringExtra("json").contains("漏水" + u));
        assertTrue(open(msgs, 2, invoice) instanceof InvoiceInfoActivity);
        assertTrue(open(msgs, 1, order) instanceof OrderInfoActivity);
    }

    /** Taps the newest notice of this type (with this item) and follows the screen it opens, which gets the item's id. */
    private static Activity open(MessageListActivity msgs, int type, String bizId) {
        RecyclerView r = msgs.findViewById(R.id.recycler_common);
        // A linear scan for the first bean of the type; a type that is missing ends in an
        // IndexOutOfBoundsException from get.
        int pos = 0;
        while (msgs.getListBean().get(pos).type != type) pos++;
        NoticeMessageBean.DataBean.MessageBean bean = msgs.getListBean().get(pos);
        // When a bizId is given, the notice found must belong to this test's item.
        if (bizId != null) assertEquals(bizId, bean.bizId);
        // Scrolling first makes the row get bound, since findViewHolderForAdapterPosition returns
        // null for a row that is not laid out.
        r.scrollToPosition(pos);
        Host.pass(50);
        r.findViewHolderForAdapterPosition(pos).itemView.performClick();
        Intent i = started();
        // Types 3, 4 and 5 carry no id extra; every other type must pass the item's id.
        if (type != 3 && type != 4 && type != 5) assertEquals(bizId, i.getStringExtra("id"));
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
            // Starts the recorded intent through Host so the caller gets the running screen and
            // can check its class and extras.
            return Host.start(cls, i);
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }
}
