/*
 * Robolectric tests for the customer tab and search, the customer form and detail with its
 * sub-lists (contacts, addresses, service records, agreements), the customer settings and the
 * pickers used by orders, after-sales and announcements. They run against the Host test server,
 * seeding rows with server().add and driving the screens by taps, follow and Host.returnResult.
 * Names carry a counter-based tag() of five characters, which fits the forms' ten-character limit.
 * Where the add form debounces submit for two seconds of real time, the test sleeps in between.
 * Back navigation is replayed by pausing and resuming the lower screen so it reloads.
 */
package com.norvovel.berp.ui.customer;

import static berp.start.Host.follow;
import static berp.start.Host.gone;
import static berp.start.Host.row;
import static berp.start.Host.rows;
import static berp.start.Host.server;
import static berp.start.Host.toast;
import static berp.start.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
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
import com.norvovel.berp.ui.MainActivity;
import com.norvovel.berp.ui.aftersales.AddAfterSaleActivity;
import com.norvovel.berp.ui.aftersales.AfterSalesListActivity;
import com.norvovel.berp.ui.announcement.AnnouncementAddActivity;
import com.norvovel.berp.ui.announcement.AnnouncementListActivity;
import com.norvovel.berp.ui.common.PhotoListActivity;
import com.norvovel.berp.ui.common.SelectCustomerActivity;
import com.norvovel.berp.ui.common.SelectManyCustomerActivity;
import com.norvovel.berp.ui.common.SelectManyUserActivity;
import com.norvovel.berp.ui.common.SelectOneUserActivity;
import com.norvovel.berp.ui.common.SelectRecieveActivity;
import com.norvovel.berp.ui.neworder.OrderAddActivity;
import com.norvovel.berp.ui.system.RemindSettingActivity;
import com.norvovel.berp.ui.system.SettingActivity;
import com.norvovel.berp.ui.system.CustomerSetting.CustomerCategoryActivity;
import com.norvovel.berp.ui.system.CustomerSetting.CustomerCategoryAddActivity;
import com.norvovel.berp.ui.system.CustomerSetting.CustomerLevelActivity;
import com.norvovel.berp.ui.system.CustomerSetting.CustomerLevelAddActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zhihu.matisse.ui.MatisseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Customers, customer settings and the customer, user and address pickers. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {
    /**
     * Shared by tag and mobile, so tags skip the values mobile uses; it is static and keeps
     * counting across the tests of one JVM.
     */
    private static int seq;

    /** A unique tag of letters (forms cap names at 10 characters; list titles swap digits in place). */
    private static String tag() {
        // "q" plus 1000 + seq with each digit turned into a-j. For example, seq 0 gives "1000",
        // which becomes "qbaaa", and seq 5 gives "qbaaf"; the result stays five characters until
        // seq reaches 9000.
        StringBuilder b = new StringBuilder("q");
        for (char c : String.valueOf(1000 + seq++).toCharArray()) b.append((char) ('a' + c - '0'));
        return b.toString();
    }

    /**
     * Eleven digits: "13" plus nine zero-padded digits of the microsecond clock plus the counter.
     */
    private static String mobile() {
        return "13" + String.format("%09d", (System.nanoTime() / 1000 + seq++) % 1_000_000_000L);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Unlike the after-sales helpers, this tap does not run the looper afterwards.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps the title bar's right button ("添加", "编辑", "新增"). */
    private static void right(Activity a) {
        tap(a, R.id.title_right);
    }

    /** Lays a view out tall enough that every row of its lists is bound. */
    private static void layout(View v) {
        // An exact 720 × 20000 layout makes the RecyclerViews bind all their rows and gives pullUp
        // real coordinates to touch.
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 20000);
    }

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
     * Confirms the open dialog through its right button; used for delete and state-change
     * confirmations.
     */
    private static void confirmDialog() {
        Host.dialog().findViewById(R.id.tv_dialog_right).performClick();
    }

    /** Taps a row of the open pick dialog and its "确定". */
    private static void pickInDialog(String name) {
        // Only rows of recycler_customdialog_pro are searched; tv_distribution_sure closes the
        // dialog with that choice.
        Dialog d = Host.dialog();
        row((RecyclerView) d.findViewById(R.id.recycler_customdialog_pro), name).performClick();
        d.findViewById(R.id.tv_distribution_sure).performClick();
    }

    /** The add form ignores a second tap on submit within 2 s of real time. */
    private static void waitToTapAgain() throws InterruptedException {
        // Sleeps 2.1 s, just past the 2 s window.
        Thread.sleep(2100);
    }

    private static void tab(MainActivity main, int id) {
        // The pass lets the tab's fragment attach before its view is read.
        main.findViewById(id).performClick();
        Host.pass(100);
    }

    private static View customerTab(MainActivity main) {
        tab(main, R.id.relative_menu_1);
        return main.getCustomerFragment().requireView();
    }

    /**
     * Opens the work tab and starts the screen behind the named menu entry.
     */
    private static <T extends Activity> T openWork(MainActivity main, String entry, Class<T> type) {
        tab(main, R.id.relative_menu_0);
        row((RecyclerView) main.getWorfFragment().requireView().findViewById(R.id.recycler_work_menu), entry).performClick();
        return follow(type);
    }

    /** A customer that the app's add form creates (name and mobile only); its detail screen. */
    private static CustomerInfoActivity newCustomer(MainActivity main, String name) {
        // Fills only name and mobile, so the customer is created with the form's defaults and
        // owned by the logged-in user. Submitting leads straight to its detail, which is ready
        // once the name shows.
        customerTab(main).findViewById(R.id.tv_customer_add).performClick();
        CustomerAddActivity add = follow(CustomerAddActivity.class);
        type(add, R.id.et_name, name);
        type(add, R.id.et_phone, mobile());
        tap(add, R.id.tv_addcustomer_submit);
        CustomerInfoActivity info = follow(CustomerInfoActivity.class);
        waitFor("the new customer", () -> name.equals(text(info, R.id.tv_name)));
        return info;
    }

    /** A customer row that the test puts on the server; returns its id. */
    private static String seedCustomer(String name, String categoryId, String levelId, int status, String owner, int hideMobile) {
        return server().add("customer", "{\"customerName\":\"" + name + "\",\"mobile\":\"" + mobile() + "\",\"businessName\":\"" + name + "公司\","
                + "\"categoryId\":\"" + categoryId + "\",\"levelId\":\"" + levelId + "\",\"status\":" + status + ",\"ownerUserId\":\"" + owner
                + "\",\"createUserId\":\"" + owner + "\",\"ownerUserName\":\"负责人\",\"hideMobile\":" + hideMobile + "}");
    }

    /**
     * The account is the mobile and the password 123456, so Host.login(mobile, "123456") signs in
     * as this user; authorities is a raw JSON array such as "[]".
     */
    private static String seedUser(String name, String mobile, String authorities) {
        return server().add("user", "{\"account\":\"" + mobile + "\",\"pwd\":\"123456\",\"name\":\"" + name + "\",\"mobile\":\"" + mobile
                + "\",\"departmentId\":\"11\",\"working\":1,\"authorities\":" + authorities + "}");
    }

    private static void search(Activity a, String text) {
        type(a, R.id.et_search, text);
        ((EditText) a.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Drags the list up past its end, as a user does to load the next page. */
    private static void pullUp(SmartRefreshLayout srl) {
        // The view is laid out first so the touches land inside it. The finger goes down at y
        // 1000, moves 30 px up on each of 20 steps to y 400 (600 px in all) and lifts. pass(500)
        // gives the next page time to load.
        layout(srl);
        long t = SystemClock.uptimeMillis();
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1000, 0));
        for (int i = 1; i <= 20; i++) srl.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, 1000 - 30 * i, 0));
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400, 0));
        Host.pass(500);
    }

    // ---- photos: the device's gallery (MediaStore) and camera ----

    /** Puts images on the device and allows the camera and storage; returns their contents. */
    private static List<String> photos(int n) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> contents = new ArrayList<>(), paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            String content = "photo-" + tag();
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), content + ".png");
            try (FileOutputStream o = new FileOutputStream(f)) {
                o.write(content.getBytes(StandardCharsets.UTF_8));
            }
            paths.add(f.getAbsolutePath());
            contents.add(content);
        }
        Gallery.show(paths.toArray(new String[0]));
        return contents;
    }

    /** Opens the photo grid's add cell and its source dialog; taps the camera or the gallery. */
    private static void addPhoto(Activity form, int n, int source) {
        // The add cell's label is the current count out of 12, so n must equal the photos already
        // added; source is the dialog option to tap (camera or gallery).
        row(form, R.id.recycler_pics, n + "/12").findViewById(R.id.rl_takepic_num).performClick();
        Host.dialog().findViewById(source).performClick();
    }

    /** Ticks the first n images in the gallery picker and confirms; the result goes back to the form. */
    private static void pickFromGallery(Activity form, int n) {
        // Found by position in the picker's layout: the top bar (index 0, confirm at its child 1)
        // and the image grid (index 1); 100 is the request code the form used.
        MatisseActivity m = follow(MatisseActivity.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        for (int i = 0; i < n; i++) grid.performItemClick(null, i, i);
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        Host.returnResult(m, form, 100);
    }

    /** What the server answers for a stored file's path (it is shown as "https://" + path). */
    private static String fetch(String path) throws Exception {
        try (InputStream in = new URL("http://" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }


    @Test
    public void listCustomersFilteredByScopeCategoryStateAndLevelWithPaging() {
        String cat = "分类" + tag(), catId = server().add("category", "{\"name\":\"" + cat + "\"}"), signed = "签约客户" + tag();
        for (int i = 0; i < 11; i++) seedCustomer("潜在客户" + tag(), catId, "51", 0, "31", i == 0 ? 1 : 0);
        seedCustomer(signed, catId, "52", 1, "999", 0);
        View f = customerTab(Host.login());
        RecyclerView list = f.findViewById(R.id.recycler_content);

        filter(f, false, cat, "潜在", "一级");
        waitFor("the first page", () -> ("全公司客户（11）  >  " + cat + "  >  潜在  >  一级").equals(((TextView) f.findViewById(R.id.tv_customer_title)).getText().toString())
                && rows(list).size() == 10);
        pullUp(f.findViewById(R.id.smart_order));
        waitFor("the second page", () -> rows(list).size() == 11);
        assertTrue(Host.texts(list).contains("***********"));

        filter(f, true, null, "已签约", "全部");
        waitFor("no signed customer of mine", () -> ("我的客户（0）  >  " + cat + "  >  已签约").equals(((TextView) f.findViewById(R.id.tv_customer_title)).getText().toString())
                && rows(list).isEmpty());
        // The nulls keep the last category, state and level, so switching back to all customers
        // leaves only the signed one.
        filter(f, false, null, null, null);
        assertTrue(Host.texts(row(list, signed)).contains("已签约"));
        assertEquals(1, rows(list).size());
    }

    /** Sets the filter dialog: scope, then the named category, state and level (null keeps one), and confirms. */
    private static void filter(View f, boolean mine, String category, String state, String level) {
        f.findViewById(R.id.tv_select).performClick();
        Dialog d = Host.dialog();
        d.findViewById(mine ? R.id.tv_my : R.id.tv_all).performClick();
        if (category != null) row((RecyclerView) d.findViewById(R.id.recycler_category), category).performClick();
        if (state != null) row((RecyclerView) d.findViewById(R.id.recycler_status), state).performClick();
        if (level != null) row((RecyclerView) d.findViewById(R.id.recycler_level), level).performClick();
        d.findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void searchFindsCustomersAndMasksHiddenMobiles() {
        String t = tag(), shown = mobile();
        seedCustomer("搜索" + t + "甲", "41", "51", 0, "31", 1);
        server().add("customer", "{\"customerName\":\"搜索" + t + "乙\",\"mobile\":\"" + shown + "\",\"ownerUserId\":\"31\",\"hideService\":1}");
        customerTab(Host.login()).findViewById(R.id.et_search).performClick();
        CustomerSearchActivity s = follow(CustomerSearchActivity.class);
        search(s, t);
        RecyclerView list = s.findViewById(R.id.recycler_content);
        assertTrue(Host.texts(row(list, "搜索" + t + "甲")).contains("***********"));
        assertTrue(Host.texts(row(list, "搜索" + t + "乙")).contains(shown));
        assertEquals(2, rows(list).size());
        row(list, "搜索" + t + "乙").performClick();
        CustomerInfoActivity info = follow(CustomerInfoActivity.class);
        waitFor("the detail", () -> shown.equals(text(info, R.id.tv_mobile)));
        assertEquals(View.GONE, info.findViewById(R.id.ll_list_service).getVisibility());
    }

    @Test
    public void addSignedCustomerWithPickListsAndOwnerThenDetailShowsIt() throws Exception {
        String name = "新客户" + tag(), phone = mobile(), owner = "业务员" + tag(), ownerMobile = mobile();
        seedUser(owner, ownerMobile, "[]");
        MainActivity main = Host.login();
        View f = customerTab(main);
        f.findViewById(R.id.tv_customer_add).performClick();
        CustomerAddActivity add = follow(CustomerAddActivity.class);
        tap(add, R.id.tv_addcustomer_submit);
        assertEquals("请填写完整", toast());
        type(add, R.id.et_name, name);
        type(add, R.id.et_phone, phone);
        tap(add, R.id.tv_state_1);
        waitToTapAgain();
        tap(add, R.id.tv_addcustomer_submit);
        assertEquals("请选择已签约品牌", toast());
        // Tapping a pick field before its listener is set would open no dialog.
        waitFor("the pick lists", () -> add.findViewById(R.id.tv_qianyue).hasOnClickListeners()
                && add.findViewById(R.id.tv_customercategory).hasOnClickListeners() && add.findViewById(R.id.tv_customerlevel).hasOnClickListeners());
        tap(add, R.id.tv_qianyue);
        pickInDialog("家用系列");
        waitToTapAgain();
        tap(add, R.id.tv_addcustomer_submit);
        assertEquals("请填写公司名称", toast());
        tap(add, R.id.tv_customercategory);
        pickInDialog("经销商");
        tap(add, R.id.tv_customerlevel);
        pickInDialog("二级");
        tap(add, R.id.tv_fzr);
        SelectOneUserActivity pick = follow(SelectOneUserActivity.class);
        row(pick, R.id.recycler_selectpersion, owner).performClick();
        tap(pick, R.id.tv_select);
        Host.returnResult(pick, add, 703);
        assertEquals(owner, text(add, R.id.tv_fzr));
        assertEquals(ownerMobile, text(add, R.id.et_fzrphone));
        type(add, R.id.et_companyname, name + "公司");
        type(add, R.id.et_address, "东门路" + name);
        tap(add, R.id.switch_hidephone);
        waitToTapAgain();
        tap(add, R.id.tv_addcustomer_submit);

        CustomerInfoActivity info = follow(CustomerInfoActivity.class);
        assertEquals("新建成功", toast());
        waitFor("the detail", () -> name.equals(text(info, R.id.tv_name)));
        assertEquals("***********", text(info, R.id.tv_mobile));
        assertEquals(name + "公司", text(info, R.id.tv_company));
        assertEquals("东门路" + name, text(info, R.id.tv_address));
        assertEquals("经销商", text(info, R.id.tv_category));
        assertEquals("二级", text(info, R.id.tv_level));
        assertEquals(owner, text(info, R.id.tv_fzr));
        assertEquals(ownerMobile, text(info, R.id.tv_fzrmobile));
        assertEquals("已签约(家用系列)", text(info, R.id.tv_state));
        assertEquals("管理员", text(info, R.id.tv_creator));
        assertEquals("客户方其他联系人 0 个", text(info, R.id.tv_list_otherc));
        assertEquals("合同信息 0 条", text(info, R.id.tv_list_agreement));
        // With no service records the section button reads "添加"; the contacts test shows "查看" once
        // a contact exists.
        assertEquals("添加", text(info, R.id.tv_list_service_add));
        // The new customer must also appear in the customer tab's list.
        row((RecyclerView) f.findViewById(R.id.recycler_content), name);
    }

    @Test
    public void editOwnCustomerToSignedThenEndTheSigningAfterConfirming() {
        String name = "改前" + tag(), renamed = "改后" + tag();
        CustomerInfoActivity info = newCustomer(Host.login(), name);
        right(info);
        CustomerAddActivity edit = follow(CustomerAddActivity.class);
        assertEquals(name, text(edit, R.id.et_name));
        type(edit, R.id.et_name, renamed);
        type(edit, R.id.et_companyname, renamed + "公司");
        type(edit, R.id.et_address, "西门路" + renamed);
        tap(edit, R.id.tv_state_1);
        waitFor("the brands", () -> edit.findViewById(R.id.tv_qianyue).hasOnClickListeners());
        tap(edit, R.id.tv_qianyue);
        pickInDialog("商用系列");
        tap(edit, R.id.tv_addcustomer_submit);
        expectToast("编辑成功");
        back(edit, info);
        waitFor("the edited detail", () -> renamed.equals(text(info, R.id.tv_name)));
        assertEquals(renamed + "公司", text(info, R.id.tv_company));
        waitFor("the signed state", () -> "已签约(商用系列)".equals(text(info, R.id.tv_state)));

        right(info);
        CustomerAddActivity again = follow(CustomerAddActivity.class);
        tap(again, R.id.tv_state_2);
        assertEquals("确认要解除同该客户所有品牌的签约吗？", ((TextView) Host.dialog().findViewById(R.id.tv_dialog_title)).getText().toString());
        confirmDialog();
        tap(again, R.id.tv_addcustomer_submit);
        back(again, info);
        waitFor("the ended signing", () -> "已解约".equals(text(info, R.id.tv_state)));
    }

    @Test
    public void editSignedCustomerBackToPotentialUnsignsItsBrandsOnTheServer() {
        String name = "签约" + tag();
        String id = server().add("customer", "{\"customerName\":\"" + name + "\",\"mobile\":\"" + mobile() + "\",\"status\":1,\"ownerUserId\":\"31\",\"classificationIdList\":[\"61\"]}");
        customerTab(Host.login()).findViewById(R.id.et_search).performClick();
        CustomerSearchActivity s = follow(CustomerSearchActivity.class);
        search(s, name);
        row(s, R.id.recycler_content, name).performClick();
        CustomerInfoActivity info = follow(CustomerInfoActivity.class);
        waitFor("the signed state", () -> "已签约(家用系列)".equals(text(info, R.id.tv_state)));
        right(info);
        CustomerAddActivity edit = follow(CustomerAddActivity.class);
        tap(edit, R.id.tv_state_0);
        confirmDialog();
        tap(edit, R.id.tv_addcustomer_submit);
        expectToast("编辑成功");
        assertEquals(0, server().row("customer", id).getAsJsonArray("classificationIdList").size());
    }

    @Test
    public void withoutAuthoritiesAddingAndEditingOthersCustomersIsRefused() {
        String t = tag(), mobile = mobile();
        seedCustomer("别人的" + t, "41", "51", 0, "31", 0);
        seedUser("普通员工" + t, mobile, "[\"3000\"]");
        View f = customerTab(Host.login(mobile, "123456"));
        f.findViewById(R.id.tv_customer_add).performClick();
        assertEquals("您没有添加客户的权限", toast());
        f.findViewById(R.id.et_search).performClick();
        CustomerSearchActivity s = follow(CustomerSearchActivity.class);
        search(s, t);
        row(s, R.id.recycler_content, "别人的" + t).performClick();
        CustomerInfoActivity info = follow(CustomerInfoActivity.class);
        waitFor("the detail", () -> ("别人的" + t).equals(text(info, R.id.tv_name)));
        right(info);
        assertEquals("您没有修改其他客户的权限", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }


    @Test
    public void contactsAddEditDeleteAndDetailCounts() {
        CustomerInfoActivity info = newCustomer(Host.login(), "联系人客户" + tag());
        subList(info, R.id.tv_list_otherc_add, CustomerContactsActivity.class, CustomerContactsAddActivity.class, "请填写联系人姓名");
        waitFor("the count", () -> "客户方其他联系人 1 个".equals(text(info, R.id.tv_list_otherc)));
        assertEquals("查看", text(info, R.id.tv_list_otherc_add));
    }

    @Test
    public void receivingAddressesAddEditDeleteAndDetailCounts() {
        CustomerInfoActivity info = newCustomer(Host.login(), "收货客户" + tag());
        subList(info, R.id.tv_list_receive_add, CustomerRecieveActivity.class, CustomerRecieveAddActivity.class, "请填写收货人姓名");
        waitFor("the count", () -> "收货信息 1 条".equals(text(info, R.id.tv_list_receive)));
    }

    /**
     * A customer's name/mobile/third-field list: adds two rows through the form (after its empty-name
     * check), renames one, deletes the other, and goes back to the detail.
     */
    private static <L extends Activity, F extends Activity> void subList(CustomerInfoActivity info, int button, Class<L> listType,
            Class<F> formType, String emptyName) {
        // Only the first form gets the empty-name check. Every form has et_name, et_mobile and
        // et_address, whatever the third field means on that screen.
        info.findViewById(button).performClick();
        L list = follow(listType);
        RecyclerView rv = list.findViewById(R.id.recycler_common);
        String a = "甲" + tag(), b = "乙" + tag(), a2 = "丙" + tag();
        for (String name : new String[]{a, b}) {
            right(list);
            F form = follow(formType);
            if (name.equals(a)) {
                tap(form, R.id.tv_submit);
                assertEquals(emptyName, toast());
            }
            type(form, R.id.et_name, name);
            type(form, R.id.et_mobile, mobile());
            type(form, R.id.et_address, "地址" + name);
            tap(form, R.id.tv_submit);
            expectToast("添加成功");
            back(form, list);
        }
        assertTrue(Host.texts(row(rv, a)).contains("地址" + a));
        row(rv, b);
        assertEquals(2, rows(rv).size());

        row(rv, a).findViewById(R.id.tv_change).performClick();
        F form = follow(formType);
        assertEquals("地址" + a, text(form, R.id.et_address));
        type(form, R.id.et_name, a2);
        tap(form, R.id.tv_submit);
        expectToast("修改成功");
        back(form, list);
        row(rv, a2);
        // The rename must replace the row, not add one.
        gone(rv, a);

        row(rv, b).findViewById(R.id.tv_delete).performClick();
        confirmDialog();
        gone(rv, b);
        assertEquals(1, rows(rv).size());
        // The list screen is finished by the test itself, since only its forms close on their own;
        // back then replays the return to the detail.
        list.finish();
        back(list, info);
    }


    @Test
    public void serviceRecordWithCameraAndGalleryPhotosThenViewAndDelete() throws Exception {
        List<String> photos = photos(2);
        CustomerInfoActivity info = newCustomer(Host.login(), "服务客户" + tag());
        tap(info, R.id.tv_list_service_add);
        CustomerServiceActivity list = follow(CustomerServiceActivity.class);
        right(list);
        CustomerServiceAddActivity add = follow(CustomerServiceAddActivity.class);

        addPhoto(add, 0, R.id.tv_popup_getpic_camera);
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertTrue(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null);
        try (FileOutputStream o = new FileOutputStream(add.getTempFile())) {
            o.write("camera-shot".getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(add).receiveResult(capture, Activity.RESULT_OK, null);
        addPhoto(add, 1, R.id.tv_popup_getpic_gallery);
        pickFromGallery(add, 2);
        row(add, R.id.recycler_pics, "3/12");

        String content = "上门安装" + tag();
        type(add, R.id.et_content, content);
        tap(add, R.id.tv_submit);
        back(add, list);
        View record = row(list, R.id.recycler_common, content);
        RecyclerView pics = record.findViewById(R.id.recycler_pics);
        assertEquals(3, rows(pics).size());

        rows(pics).get(0).findViewById(R.id.riv_item_takepic).performClick();
        PhotoListActivity shown = follow(PhotoListActivity.class);
        List<String> held = new ArrayList<>();
        for (String url : shown.getIntent().getStringArrayListExtra("paths")) {
            assertTrue(url.startsWith("https://"));
            held.add(fetch(url.substring(8)));
        }
        assertTrue(held.containsAll(photos));
        assertTrue(held.contains("camera-shot"));

        record.findViewById(R.id.tv_delete).performClick();
        confirmDialog();
        gone((RecyclerView) list.findViewById(R.id.recycler_common), content);
    }


    @Test
    public void agreementAddWithFileViewEditAndDelete() throws Exception {
        List<String> photos = photos(1);
        CustomerInfoActivity info = newCustomer(Host.login(), "合同客户" + tag());
        tap(info, R.id.tv_list_agreement_add);
        CustomerAgreementActivity list = follow(CustomerAgreementActivity.class);
        RecyclerView rv = list.findViewById(R.id.recycler_common);
        right(list);
        CustomerAgreementAddActivity add = follow(CustomerAgreementAddActivity.class);
        tap(add, R.id.tv_submit);
        assertEquals("请填写合同名称", toast());
        String name = "年度合同" + tag();
        type(add, R.id.et_name, name);
        tap(add, R.id.tv_submit);
        assertEquals("请选择合同时间", toast());
        tap(add, R.id.tv_starttime);
        Host.dialog().findViewById(R.id.tv_distribution_sure).performClick();
        tap(add, R.id.tv_endtime);
        Host.dialog().findViewById(R.id.iv_calendar_right).performClick();
        Host.dialog().findViewById(R.id.tv_distribution_sure).performClick();
        String term = text(add, R.id.tv_starttime) + "至" + text(add, R.id.tv_endtime);
        assertFalse(text(add, R.id.tv_starttime).equals(text(add, R.id.tv_endtime)));
        addPhoto(add, 0, R.id.tv_popup_getpic_gallery);
        pickFromGallery(add, 1);
        tap(add, R.id.tv_submit);
        back(add, list);
        assertTrue(Host.texts(row(rv, name)).contains(term));

        row(rv, name).performClick();
        CustomerAgreementInfoActivity view = follow(CustomerAgreementInfoActivity.class);
        assertEquals(name, text(view, R.id.et_name));
        assertEquals(term, text(view, R.id.tv_starttime) + "至" + text(view, R.id.tv_endtime));
        assertEquals(1, rows((RecyclerView) view.findViewById(R.id.recycler_pics)).size());
        rows((RecyclerView) view.findViewById(R.id.recycler_pics)).get(0).findViewById(R.id.riv_item_takepic).performClick();
        String url = follow(PhotoListActivity.class).getIntent().getStringArrayListExtra("paths").get(0);
        assertEquals(photos.get(0), fetch(url.substring("https://".length())));

        String renamed = "补充合同" + tag();
        row(rv, name).findViewById(R.id.tv_change).performClick();
        CustomerAgreementAddActivity edit = follow(CustomerAgreementAddActivity.class);
        assertEquals(name, text(edit, R.id.et_name));
        row(edit, R.id.recycler_pics, "1/12");
        type(edit, R.id.et_name, renamed);
        tap(edit, R.id.tv_submit);
        back(edit, list);
        row(rv, renamed);
        gone(rv, name);
        row(rv, renamed).performClick();
        CustomerAgreementInfoActivity view2 = follow(CustomerAgreementInfoActivity.class);
        assertEquals(1, rows((RecyclerView) view2.findViewById(R.id.recycler_pics)).size());

        row(rv, renamed).findViewById(R.id.tv_delete).performClick();
        confirmDialog();
        gone(rv, renamed);
        list.finish();
        back(list, info);
        waitFor("the count", () -> "合同信息 0 条".equals(text(info, R.id.tv_list_agreement)));
    }


    /**
     * Logs in itself, so callers must not log in again; it leaves the customer-settings page open
     * in the returned SettingActivity.
     */
    private static SettingActivity customerSettings() {
        MainActivity main = Host.login();
        tab(main, R.id.relative_menu_3);
        main.getMineFragment().requireView().findViewById(R.id.ll_setting).performClick();
        SettingActivity s = follow(SettingActivity.class);
        tap(s, R.id.tv_setting_customer);
        return s;
    }

    @Test
    public void customerCategoriesAddRenameDelete() {
        tap(customerSettings(), R.id.tv_customersettting_category);
        pickList(follow(CustomerCategoryActivity.class), CustomerCategoryAddActivity.class, "类别");
    }

    @Test
    public void customerLevelsAddRenameDelete() {
        tap(customerSettings(), R.id.tv_customersettting_level);
        pickList(follow(CustomerLevelActivity.class), CustomerLevelAddActivity.class, "级别");
    }

    /** A name-only settings list: adds two (after the empty check), renames one, deletes the other. */
    private static <F extends Activity> void pickList(Activity list, Class<F> formType, String what) {
        RecyclerView rv = list.findViewById(R.id.recycler_common);
        String a = what + tag(), b = what + tag(), a2 = what + tag();
        for (String name : new String[]{a, b}) {
            right(list);
            F form = follow(formType);
            assertEquals("新增客户" + what, ((TextView) form.findViewById(R.id.title_content)).getText().toString());
            if (name.equals(a)) {
                tap(form, R.id.tv_submit);
                assertEquals("请填写", toast());
            }
            type(form, R.id.et_input, name);
            tap(form, R.id.tv_submit);
            expectToast("添加成功");
            back(form, list);
        }
        row(rv, a);
        row(rv, b);
        row(rv, a).findViewById(R.id.tv_change).performClick();
        F form = follow(formType);
        assertEquals(a, text(form, R.id.et_input));
        type(form, R.id.et_input, a2);
        tap(form, R.id.tv_submit);
        expectToast("修改成功");
        back(form, list);
        row(rv, a2);
        gone(rv, a);
        row(rv, b).findViewById(R.id.tv_delete).performClick();
        confirmDialog();
        gone(rv, b);
    }

    @Test
    public void orderReminderIntervalIsShownAndSet() {
        SettingActivity s = customerSettings();
        String was = String.valueOf(server().row("remind", "101").get("orderIntervalDay").getAsInt()), set = String.valueOf(Integer.parseInt(was) + 7);
        for (String[] step : new String[][]{{was, set}, {set, was}}) {
            tap(s, R.id.tv_customersetting_remind);
            RemindSettingActivity r = follow(RemindSettingActivity.class);
            waitFor("the interval", () -> step[0].equals(text(r, R.id.et_set)));
            type(r, R.id.et_set, step[1]);
            tap(r, R.id.tv_submit);
            expectToast("设置成功");
            waitFor("the screen to close", r::isFinishing);
        }
    }

    // ---- pickers ----

    @Test
    public void customerAndAddressPickersReturnToTheOrderForm() {
        // Opening the picker's add-customer form and closing it must leave the picker usable.
        // Submitting with nothing picked is refused. The order's customer field then reads
        // name/mobile/business name. The address picker can add a receiver in place; after back,
        // tapping its row alone picks it, and the order shows receiver, phone and address joined
        // by commas.
        String name = "下单客户" + tag();
        String id = seedCustomer(name, "41", "51", 1, "31", 0);
        OrderAddActivity order = openWork(Host.login(), "新建订单", OrderAddActivity.class);
        tap(order, R.id.tv_orderadd_customer);
        SelectCustomerActivity pick = follow(SelectCustomerActivity.class);
        right(pick);
        follow(CustomerAddActivity.class).finish();
        tap(pick, R.id.tv_submit);
        assertEquals("请选择客户", toast());
        search(pick, name);
        row(pick, R.id.recycler_content, name).performClick();
        tap(pick, R.id.tv_submit);
        Host.returnResult(pick, order, SelectCustomerActivity.SELECT_CUSTOMER);
        assertEquals(name + "/" + server().row("customer", id).get("mobile").getAsString() + "/" + name + "公司", text(order, R.id.tv_orderadd_customer));

        tap(order, R.id.tv_orderadd_recieve);
        SelectRecieveActivity address = follow(SelectRecieveActivity.class);
        right(address);
        CustomerRecieveAddActivity add = follow(CustomerRecieveAddActivity.class);
        String receiver = "收货人" + tag(), phone = mobile();
        type(add, R.id.et_name, receiver);
        type(add, R.id.et_mobile, phone);
        type(add, R.id.et_address, "仓库" + receiver);
        tap(add, R.id.tv_submit);
        expectToast("添加成功");
        back(add, address);
        row(address, R.id.recycler_common, receiver).performClick();
        Host.returnResult(address, order, SelectRecieveActivity.SELECT_RECIEVE);
        assertEquals(receiver + "," + phone + ",仓库" + receiver, text(order, R.id.tv_orderadd_recieve));
    }

    @Test
    public void signedCustomerPickerListsOnlySignedCustomers() {
        String t = tag();
        seedCustomer("代理" + t + "签约", "41", "51", 1, "31", 0);
        seedCustomer("代理" + t + "潜在", "41", "51", 0, "31", 0);
        AfterSalesListActivity list = openWork(Host.login(), "售后服务", AfterSalesListActivity.class);
        right(list);
        AddAfterSaleActivity form = follow(AddAfterSaleActivity.class);
        tap(form, R.id.tv_manu);
        SelectCustomerActivity pick = follow(SelectCustomerActivity.class);
        search(pick, t);
        row(pick, R.id.recycler_content, "代理" + t + "签约").performClick();
        assertEquals(1, rows((RecyclerView) pick.findViewById(R.id.recycler_content)).size());
        tap(pick, R.id.tv_submit);
        Host.returnResult(pick, form, SelectCustomerActivity.SELECT_CUSTOMER);
        assertEquals("代理" + t + "签约", text(form, R.id.tv_manu));
    }

    @Test
    public void manyUserAndManyCustomerPickersReturnToTheAnnouncementForm() {
        String t = tag(), staff = "同事" + t;
        seedUser(staff, mobile(), "[]");
        seedCustomer("公告甲" + t, "41", "51", 0, "31", 0);
        seedCustomer("公告乙" + t, "41", "51", 0, "31", 0);
        AnnouncementListActivity list = openWork(Host.login(), "公告", AnnouncementListActivity.class);
        right(list);
        AnnouncementAddActivity form = follow(AnnouncementAddActivity.class);

        tap(form, R.id.tv_announceadd_noticeman_add);
        SelectManyUserActivity users = follow(SelectManyUserActivity.class);
        tap(users, R.id.tv_confirm);
        assertEquals("请选择", toast());
        row(users, R.id.recycler_selectpersion, "管理员").performClick();
        row(users, R.id.recycler_selectpersion, staff).performClick();
        tap(users, R.id.tv_confirm);
        Host.returnResult(users, form, 702);
        assertEquals("管理员,@" + staff, text(form, R.id.tv_announceadd_noticeman_men));

        tap(form, R.id.tv_announceadd_noticeman_outadd);
        SelectManyCustomerActivity customers = follow(SelectManyCustomerActivity.class);
        search(customers, t);
        row(customers, R.id.recycler_content, "公告甲" + t).performClick();
        row(customers, R.id.recycler_content, "公告乙" + t).performClick();
        tap(customers, R.id.tv_submit);
        Host.returnResult(customers, form, SelectManyCustomerActivity.SELECT_CUSTOMER);
        String picked = text(form, R.id.tv_announceadd_noticeman_outmen);
        assertTrue(picked, picked.contains("公告甲" + t) && picked.contains("公告乙" + t) && picked.contains(",@"));
    }
}
