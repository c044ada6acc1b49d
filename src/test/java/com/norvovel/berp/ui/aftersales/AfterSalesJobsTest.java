/*
 * Robolectric tests that drive the after-sales screens end to end against the test server that
 * Host provides. Each test seeds customers and products with server().add. It adds records,
 * messages and files through the app's own Apis client, always after Host.login. Then it taps
 * through the screens, catches each started screen with follow and hands pick results back with
 * Host.returnResult. Every name carries a tag() suffix, so a search matches only the current
 * test's rows. Uploaded and picked images are files whose bytes are their own names, so fetching a
 * stored URL proves which image reached the server.
 */
package com.norvovel.berp.ui.aftersales;

import static berp.start.Host.find;
import static berp.start.Host.follow;
import static berp.start.Host.row;
import static berp.start.Host.rows;
import static berp.start.Host.server;
import static berp.start.Host.texts;
import static berp.start.Host.toast;
import static berp.start.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import berp.start.Gallery;
import berp.start.Host;

import com.norvovel.berp.R;
import com.norvovel.berp.bean.AfterSaleBean;
import com.norvovel.berp.net.Apis;
import com.norvovel.berp.net.HttpC;
import com.norvovel.berp.ui.MainActivity;
import com.norvovel.berp.ui.common.PhotoListActivity;
import com.norvovel.berp.ui.common.PhotoShowActivity;
import com.norvovel.berp.ui.common.SelectCustomerActivity;
import com.norvovel.berp.ui.common.SelectOneUserActivity;
import com.norvovel.berp.ui.common.SelectProductActivity;
import com.norvovel.berp.ui.mine.MessageListActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After-sales: the list, a new record, the detail's message thread, tracking numbers and their tracking. */
@RunWith(RobolectricTestRunner.class)
public class AfterSalesJobsTest {
    /**
     * Counter shared by tag and mobile; it is static, so it keeps growing across the tests run in
     * one JVM and separates two calls made in the same microsecond.
     */
    private static int seq;

    /** A unique tag of letters. */
    private static String tag() {
        // Builds the value from the last nine digits of the microsecond clock times ten, plus the
        // counter's last digit, then maps each digit 0-9 to a-j. For example, microseconds ending
        // 123456789 with seq 3 give 1234567893, which becomes "bcdefghijd".
        StringBuilder b = new StringBuilder();
        for (char c : Long.toString(System.nanoTime() / 1000 % 1_000_000_000L * 10 + seq++ % 10).toCharArray()) b.append((char) ('a' + c - '0'));
        return b.toString();
    }

    /**
     * Eleven digits: "13" then nine zero-padded digits. For example, (micros + seq) % 1e9 = 12345
     * gives "13000012345".
     */
    private static String mobile() {
        return "13" + String.format("%09d", (System.nanoTime() / 1000 + seq++) % 1_000_000_000L);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Taps a view, then lets the main looper run (ButterKnife's listeners drop a tap until then). */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        Host.pass(10);
    }

    /**
     * Fires the keyboard's search action after setting the text, because typing alone does not
     * start a query; nothing here waits for the reply.
     */
    private static void search(Activity a, String text) {
        type(a, R.id.et_search, text);
        ((EditText) a.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Polls rather than reading once, for toasts that only appear after a server round trip;
     * checks the screen makes before sending anything read toast() directly.
     */
    private static void expectToast(String msg) {
        waitFor("the toast " + msg, () -> msg.equals(toast()));
    }

    /** Back from a finished screen: the screen below is paused and resumed, as Android does. */
    private static void back(Activity finished, Activity below) {
        waitFor(finished.getClass().getSimpleName() + " to close", finished::isFinishing);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(below);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(below);
    }

    /**
     * Opens the work tab, lets its fragment attach (pass(100)), taps the "售后服务" entry in the work
     * menu and returns the list screen that entry starts.
     */
    private static AfterSalesListActivity list(MainActivity main) {
        main.findViewById(R.id.relative_menu_0).performClick();
        Host.pass(100);
        row((RecyclerView) main.getWorfFragment().requireView().findViewById(R.id.recycler_work_menu), "售后服务").performClick();
        return follow(AfterSalesListActivity.class);
    }

    /** The detail of the record found by this search, opened from the list. */
    private static AfterSaleMessageActivity detail(MainActivity main, String find, String rowText) {
        // Lands on the list's first page, narrows it by search and opens the row containing
        // rowText; callers pass text unique to their record.
        AfterSalesListActivity list = list(main);
        search(list, find);
        row(list, R.id.recycler_common, rowText).performClick();
        return follow(AfterSaleMessageActivity.class);
    }

    // ---- what the other side and the server hold ----

    /** A signed customer (an agent) with its business; the after-sales name is the business name. */
    private static void agent(String name) {
        server().add("customer", "{\"customerName\":\"" + name + "\",\"businessName\":\"" + name + "商行\",\"businessId\":\"b" + name + "\",\"mobile\":\""
                + mobile() + "\",\"status\":1,\"levelId\":\"51\",\"ownerUserId\":\"31\",\"ownerUserName\":\"管理员\"}");
    }

    /**
     * Returns the id that server().add gives the new product; callers search by its name.
     */
    private static String product(String name) {
        return server().add("product", "{\"name\":\"" + name + "\",\"classificationId\":\"61\",\"factoryModel\":\"M-" + name
                + "\",\"productUnit\":\"台\",\"marketPrice\":\"12.5\",\"netPrice\":\"10\",\"onSale\":1,\"imageUrl\":\"\",\"wholesale\":[]}");
    }

    /**
     * A new client from HttpC each call; it is used only after Host.login.
     */
    private static Apis api() {
        return HttpC.Companion.createApi();
    }

    /** A record added through the server's call (as the app sends it, after login); its id. */
    private static String record(String agent, String explain, String productId, String images) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("agentId", "b" + agent);
        m.put("agentName", agent + "商行");
        m.put("contactPerson", "管理员");
        m.put("contactMobile", "13800000000");
        m.put("explain", explain);
        // With null images no imageUrl key is sent at all.
        if (images != null) m.put("imageUrl", images);
        HashMap<String, Object> line = new HashMap<>();
        line.put("productId", productId);
        line.put("productNumber", 2);
        line.put("price", 10);
        m.put("productList", Collections.singletonList(line));
        // The reply code must be 911000, or the test stops here.
        assertEquals(911000, api().addAftersale(m).blockingFirst().code);
        List<AfterSaleBean> found = api().aftersaleList(1, 20, explain).blockingFirst().data.rows;
        return found.get(0).id;
    }

    /**
     * In these tests type 1 is plain text (the record's state then shows "处理中"), type 2 a tracking
     * number and type 3 an image path.
     */
    private static void message(String id, int type, String text) {
        HashMap<String, String> m = new HashMap<>();
        m.put("afterSaleId", id);
        m.put("messageType", "" + type);
        m.put("message", text);
        assertEquals(911000, api().addMessage(m).blockingFirst().code);
    }

    private static String upload(String content) {
        // No media type is set; the bytes are the given text, so fetch can later prove the stored
        // file by comparing text.
        RequestBody body = RequestBody.create(null, content.getBytes(StandardCharsets.UTF_8));
        // Returns the server's full file path for the upload, which is usable as a record's
        // imageUrl or a type-3 message.
        return api().uploadAfterSale(MultipartBody.Part.createFormData("file", "p.png", body)).blockingFirst().getData().getFullFilePath();
    }

    /** What the server answers for a stored file's path (the app shows it as "https://" + path). */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL("http://" + url.replace("https://", "")).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---- photos: the device's gallery (MediaStore) and camera ----

    /** Puts images with these contents on the device and allows the camera and storage. */
    private static void photos(String... contents) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> paths = new ArrayList<>();
        for (String content : contents) {
            // Each file is named after its content in the app's files dir, so the same content
            // twice overwrites one file.
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), content + ".png");
            try (FileOutputStream o = new FileOutputStream(f)) {
                o.write(content.getBytes(StandardCharsets.UTF_8));
            }
            paths.add(f.getAbsolutePath());
        }
        // Makes the files visible to the gallery picker through MediaStore.
        Gallery.show(paths.toArray(new String[0]));
    }

    /** Ticks the first n images in the gallery picker and confirms; the result goes back to the screen. */
    private static void pickFromGallery(Activity to, int n) {
        // The picker's layout is reached by position: content's first child holds a top bar at
        // index 0, whose child 1 is the confirm button, and the image grid at index 1.
        MatisseActivity m = follow(MatisseActivity.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        // Ticks images by position and id i, from the top of the grid.
        for (int i = 0; i < n; i++) grid.performItemClick(null, i, i);
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        // 100 is the request code the screen used to start the picker; the picked URIs go back
        // through onActivityResult.
        Host.returnResult(m, to, 100);
    }

    /** The new-record form with the agent, the handler (a new colleague) and the products picked. */
    private static AddAfterSaleActivity form(AfterSalesListActivity list, String agent, String staff, String staffMobile, String... products) {
        server().add("user", "{\"account\":\"" + staffMobile + "\",\"pwd\":\"123456\",\"name\":\"" + staff + "\",\"mobile\":\"" + staffMobile
                + "\",\"departmentId\":\"11\",\"roleId\":\"21\",\"working\":1,\"authorities\":[]}");
        tap(list, R.id.title_right);
        AddAfterSaleActivity add = follow(AddAfterSaleActivity.class);
        tap(add, R.id.tv_manu);
        SelectCustomerActivity customers = follow(SelectCustomerActivity.class);
        search(customers, agent);
        row(customers, R.id.recycler_content, agent).performClick();
        tap(customers, R.id.tv_submit);
        Host.returnResult(customers, add, SelectCustomerActivity.SELECT_CUSTOMER);
        // The form shows the customer's own name here, not its business name.
        assertEquals(agent, text(add, R.id.tv_manu));

        tap(add, R.id.tv_user);
        SelectOneUserActivity users = follow(SelectOneUserActivity.class);
        row(users, R.id.recycler_selectpersion, staff).performClick();
        tap(users, R.id.tv_select);
        Host.returnResult(users, add, 703);
        // Picking a handler fills the contact mobile with that user's mobile.
        assertEquals(staffMobile, text(add, R.id.et_mobile));

        tap(add, R.id.tv_change_product);
        SelectProductActivity pick = follow(SelectProductActivity.class);
        // substring(1) drops the product's one-character prefix, so the search word is the bare
        // tag. For example, "件abc" gives "abc", which finds both "件abc" and "配abc" for the loop
        // below to tick.
        search(pick, products[0].substring(1));
        for (String p : products) row(pick, R.id.recycler_selected_product, p).findViewById(R.id.iv_select).performClick();
        tap(pick, R.id.tv_submit);
        Host.returnResult(pick, add, SelectProductActivity.SELECT_PRODUCT);
        return add;
    }

    /** The picked product's row of the form. */
    private static View line(AddAfterSaleActivity add, String product) {
        // A line's name cell ends in "/" + product name, so matching is by that suffix; no match
        // fails the test instead of returning null.
        for (View r : rows(add.findViewById(R.id.recyler_product))) if (text(r, R.id.tv_grid_product_name).endsWith("/" + product)) return r;
        throw new AssertionError("no line for " + product);
    }

    /** Types a quantity into the line's number dialog and confirms. */
    private static void quantity(View line, String n) {
        // Tapping the quantity opens a number dialog; its right button confirms the typed value.
        line.findViewById(R.id.tv_grid_product_total).performClick();
        ((EditText) Host.dialog().findViewById(R.id.ev_editnum_num)).setText(n);
        Host.dialog().findViewById(R.id.tv_dialog_right).performClick();
    }


    @Test
    public void listShowsRecordsWithTheirStateAndSearches() {
        MainActivity main = Host.login();
        String t = tag(), agent = "甲" + t, p = product("件" + t);
        agent(agent);
        record(agent, "漏水" + t, p, null);
        message(record(agent, "异响" + t, p, null), 1, "已受理");
        AfterSalesListActivity list = list(main);
        RecyclerView rv = list.findViewById(R.id.recycler_common);
        // Waits for the unfiltered first page before searching, so the search result is the last
        // list the adapter receives.
        waitFor("the first page", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 2);
        search(list, t);
        View leak = row(rv, "问题描述：漏水" + t), noise = row(rv, "问题描述：异响" + t);
        assertEquals(2, rows(rv).size());
        assertEquals(noise, rows(rv).get(0));
        assertEquals(agent + "商行", text(noise, R.id.tv_name));
        assertEquals("管理员", text(noise, R.id.tv_creator));
        assertTrue(text(noise, R.id.tv_create_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("待处理", text(leak, R.id.tv_order_state));
        assertEquals(list.getResources().getColor(R.color.red), ((TextView) leak.findViewById(R.id.tv_order_state)).getCurrentTextColor());
        assertEquals("处理中", text(noise, R.id.tv_order_state));
        assertEquals(list.getResources().getColor(R.color.blue2), ((TextView) noise.findViewById(R.id.tv_order_state)).getCurrentTextColor());

        // A narrower search must shrink the list to the single matching record.
        search(list, "异响" + t);
        waitFor("the search", () -> rows(rv).size() == 1 && find(rv, "问题描述：异响" + t) != null);
    }

    @Test
    public void createRecordWithPickedAgentHandlerProductsAndPhotos() throws Exception {
        String t = tag(), agent = "乙" + t, staff = "对接" + t, staffMobile = mobile();
        photos("photo-a" + t, "photo-b" + t);
        agent(agent);
        product("件" + t);
        product("配" + t);
        AfterSalesListActivity list = list(Host.login());
        AddAfterSaleActivity add = form(list, agent, staff, staffMobile, "件" + t, "配" + t);
        assertEquals("1.00", text(line(add, "件" + t), R.id.tv_grid_product_total));
        quantity(line(add, "件" + t), "3");
        assertEquals("3", text(line(add, "件" + t), R.id.tv_grid_product_total));

        RecyclerView pics = add.findViewById(R.id.recycler_workflow_pics);
        // The add cell is the grid row labelled count/12; with no photos it reads "0/12".
        row(pics, "0/12").findViewById(R.id.rl_takepic_num).performClick();
        Host.dialog().findViewById(R.id.tv_popup_getpic_gallery).performClick();
        pickFromGallery(add, 2);
        row(pics, "2/12");
        type(add, R.id.et_question, "屏幕不亮" + t);
        tap(add, R.id.tv_submit);
        back(add, list);
        View rec = row(list, R.id.recycler_common, "问题描述：屏幕不亮" + t);
        assertEquals(agent + "商行", text(rec, R.id.tv_name));
        assertEquals("待处理", text(rec, R.id.tv_order_state));
        rec.performClick();
        RecyclerView rv = follow(AfterSaleMessageActivity.class).findViewById(R.id.recycler_common);
        View head = row(rv, "屏幕不亮" + t);
        // The contact line joins name and mobile with six spaces; both come from the handler
        // picked in the form.
        assertTrue(texts(head).contains("联系人：" + staff + "      联系电话：" + staffMobile));
        assertEquals("数量：3", text(row(rv, "件" + t), R.id.tv_number));
        assertEquals("数量：1", text(row(rv, "配" + t), R.id.tv_number));
        List<View> shots = rows(head.findViewById(R.id.recycler_pic));
        assertEquals(2, shots.size());
        shots.get(0).findViewById(R.id.riv_item_takepic).performClick();
        List<String> held = new ArrayList<>();
        // PhotoListActivity receives every photo URL of the record in "paths", whichever photo was
        // tapped; order is not checked, only membership.
        for (String url : follow(PhotoListActivity.class).getIntent().getStringArrayListExtra("paths")) held.add(fetch(url));
        assertTrue(held.containsAll(Arrays.asList("photo-a" + t, "photo-b" + t)));
    }

    @Test
    public void detailFromNoticeShowsHeaderAndThreadAndSendsTextAndImages() throws Exception {
        MainActivity main = Host.login();
        String t = tag(), agent = "丙" + t, p = product("件" + t);
        agent(agent);
        // The header image is uploaded first so its path can be the record's imageUrl.
        String header = upload("header-" + t);
        String id = record(agent, "漏电" + t, p, header);
        server().add("afterSaleMessage", "{\"afterSaleId\":\"" + id + "\",\"agentId\":\"b" + agent + "\",\"messageType\":1,\"message\":\"请尽快处理" + t
                + "\",\"createUserName\":\"" + agent + "\"}");
        server().add("afterSaleMessage", "{\"afterSaleId\":\"" + id + "\",\"agentId\":\"b" + agent + "\",\"messageType\":3,\"message\":\""
                + upload("agent-" + t) + "\",\"createUserName\":\"" + agent + "\"}");

        main.findViewById(R.id.relative_menu_3).performClick();
        Host.pass(100);
        main.getMineFragment().requireView().findViewById(R.id.ll_notice).performClick();
        MessageListActivity notices = follow(MessageListActivity.class);
        row(notices, R.id.recycler_common, agent + "商行：漏电" + t).performClick();
        AfterSaleMessageActivity d = follow(AfterSaleMessageActivity.class);
        RecyclerView rv = d.findViewById(R.id.recycler_common);
        View head = row(rv, "漏电" + t);
        assertTrue(texts(head).contains("联系人：管理员      联系电话：13800000000"));
        View line = row(rv, "件" + t);
        assertEquals("数量：2", text(line, R.id.tv_number));
        assertEquals("单位：台", text(line, R.id.tv_unit));
        rows(head.findViewById(R.id.recycler_pic)).get(0).findViewById(R.id.riv_item_takepic).performClick();
        PhotoListActivity shown = follow(PhotoListActivity.class);
        assertEquals("header-" + t, fetch(shown.getIntent().getStringArrayListExtra("paths").get(0)));

        assertTrue(rv.getChildViewHolder(row(rv, "请尽快处理" + t)) instanceof AfterSaleInfoAdapter.LeftHolder);
        // Index 2 follows the header (0) and the agent's text (1).
        View agentPic = rows(rv).get(2);
        assertTrue(rv.getChildViewHolder(agentPic) instanceof AfterSaleInfoAdapter.LeftHolder);
        agentPic.findViewById(R.id.iv_pic).performClick();
        assertEquals("agent-" + t, fetch(follow(PhotoShowActivity.class).getIntent().getStringExtra("url")));

        // An empty message is refused with "请输入内容" before any request.
        tap(d, R.id.tv_submit);
        assertEquals("请输入内容", toast());
        type(d, R.id.et_content, "已安排上门" + t);
        tap(d, R.id.tv_submit);
        assertTrue(rv.getChildViewHolder(row(rv, "已安排上门" + t)) instanceof AfterSaleInfoAdapter.RightHolder);
        // A successful send clears the input.
        assertEquals("", text(d, R.id.et_content));

        photos("gallery-" + t);
        d.findViewById(R.id.ll_submit).findViewById(R.id.iv_pic).performClick();
        Host.dialog().findViewById(R.id.tv_popup_getpic_gallery).performClick();
        pickFromGallery(d, 1);
        waitFor("the gallery image", () -> rows(rv).size() == 5);
        d.findViewById(R.id.ll_submit).findViewById(R.id.iv_pic).performClick();
        Host.dialog().findViewById(R.id.tv_popup_getpic_camera).performClick();
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The screen reads the photo from its own temp file, so the test writes the camera's bytes
        // there and returns RESULT_OK with no data intent.
        try (FileOutputStream o = new FileOutputStream(d.getTempFile())) {
            o.write(("camera-" + t).getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(d).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor("the camera image", () -> rows(rv).size() == 6);
        String[] sent = {"gallery-" + t, "camera-" + t};
        for (int i = 0; i < 2; i++) {
            // Rows 4 and 5 are the gallery and camera images, in the order sent.
            View pic = rows(rv).get(4 + i);
            assertTrue(rv.getChildViewHolder(pic) instanceof AfterSaleInfoAdapter.RightHolder);
            assertEquals(View.VISIBLE, pic.findViewById(R.id.rl_pic).getVisibility());
            pic.findViewById(R.id.iv_pic).performClick();
            assertEquals(sent[i], fetch(follow(PhotoShowActivity.class).getIntent().getStringExtra("url")));
        }
    }

    @Test
    public void trackingNumberIsAddedAsAMessage() {
        MainActivity main = Host.login();
        String t = tag(), agent = "丁" + t;
        agent(agent);
        record(agent, "缺件" + t, product("件" + t), null);
        AfterSaleMessageActivity d = detail(main, "缺件" + t, "问题描述：缺件" + t);
        row(d, R.id.recycler_common, "缺件" + t);
        tap(d, R.id.title_right);
        AddLogiticsActivity add = follow(AddLogiticsActivity.class);
        tap(add, R.id.tv_submit);
        assertEquals("请输入快递单号", toast());
        String no = "SF" + mobile();
        // The number goes into et_newpsd on this form.
        type(add, R.id.et_newpsd, no);
        tap(add, R.id.tv_submit);
        expectToast("添加成功");
        waitFor("the form to close", add::isFinishing);
        Host.returnResult(add, d, 3003);
        RecyclerView rv = d.findViewById(R.id.recycler_common);
        View sent = row(rv, no);
        assertTrue(rv.getChildViewHolder(sent) instanceof AfterSaleInfoAdapter.RightHolder);
        assertEquals(View.VISIBLE, sent.findViewById(R.id.tv_logistic).getVisibility());
    }

    @Test
    public void trackingOfANumberShowsCarrierAndTimeline() {
        MainActivity main = Host.login();
        String t = tag(), agent = "戊" + t, no = "ZT" + mobile();
        agent(agent);
        message(record(agent, "换货" + t, product("件" + t), null), 2, no);
        server().add("deliver", "{\"trackingNumber\":\"" + no + "\",\"logisticsCompany\":\"中通快递\",\"createUserName\":\"仓库" + t + "\"}");
        AfterSaleMessageActivity d = detail(main, "换货" + t, "问题描述：换货" + t);
        row(d, R.id.recycler_common, no).findViewById(R.id.tv_logistic).performClick();
        LogisticsActivity l = follow(LogisticsActivity.class);
        waitFor("the carrier", () -> "中通快递".equals(text(l, R.id.tv_company)));
        assertEquals(no, text(l, R.id.tv_id));
        List<View> steps = rows(l.findViewById(R.id.recycler_logistics));
        assertEquals(2, steps.size());
        assertEquals("管理员登记售后物流，运单号 " + no, text(steps.get(0), R.id.tv_info));
        assertEquals("仓库" + t + "已发货，中通快递 运单号 " + no, text(steps.get(1), R.id.tv_info));
        for (View s : steps) assertTrue(text(s, R.id.tv_date).matches("\\d{4}-\\d\\d-\\d\\d\n\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(View.INVISIBLE, steps.get(0).findViewById(R.id.line_top).getVisibility());
        assertEquals(View.INVISIBLE, steps.get(1).findViewById(R.id.line_bottom).getVisibility());

        // Started directly with a number that no message or deliver row holds, the screen only
        // toasts that nothing was found.
        Host.start(LogisticsActivity.class, new Intent(RuntimeEnvironment.getApplication(), LogisticsActivity.class).putExtra("id", "NO" + t));
        expectToast("未查询到物流信息");
    }

    // ---- the new-record form's rules ----

    @Test
    public void formChecksPicksAndQuantityAndShowsTheServersRefusal() {
        String t = tag(), agent = "己" + t;
        agent(agent);
        product("件" + t);
        AfterSalesListActivity list = list(Host.login());
        tap(list, R.id.title_right);
        AddAfterSaleActivity empty = follow(AddAfterSaleActivity.class);
        tap(empty, R.id.tv_submit);
        assertEquals("请选择对接人", toast());
        tap(empty, R.id.tv_change_product);
        assertEquals("请先选择代理商", toast());
        empty.finish();

        AddAfterSaleActivity add = form(list, agent, "对接" + t, mobile(), "件" + t);
        quantity(line(add, "件" + t), "0");
        assertEquals("数量不可为0", toast());
        assertEquals("1", text(line(add, "件" + t), R.id.tv_grid_product_total));
        quantity(line(add, "件" + t), "2");
        assertEquals("2", text(line(add, "件" + t), R.id.tv_grid_product_total));
        type(add, R.id.et_question, "   ");
        tap(add, R.id.tv_submit);
        expectToast("请输入问题描述");
        assertTrue(!add.isFinishing());
    }
}
