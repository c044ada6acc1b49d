/*
 * Drives the agent-order and invoice screens end to end under Robolectric against a test server.
 * Each test first seeds customers, products, orders, payments, deliveries and invoices through
 * server().add, then logs in and walks the screens as a user would. It finally checks both the
 * views and the rows the server stored. The seeding helpers build JSON by string concatenation and
 * return the new row's id, which later serves as the text a test taps or searches for. Screens
 * opened for a result are reached with follow and closed back into their caller with
 * Host.returnResult.
 */
package com.norvovel.berp.ui.order;

import static berp.start.Host.expect;
import static berp.start.Host.find;
import static berp.start.Host.follow;
import static berp.start.Host.row;
import static berp.start.Host.see;
import static berp.start.Host.server;
import static berp.start.Host.tap;
import static berp.start.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import berp.start.Host;

import com.google.gson.JsonObject;
import com.norvovel.berp.R;
import com.norvovel.berp.ui.HostActivity;
import com.norvovel.berp.ui.MainActivity;
import com.norvovel.berp.ui.common.SelectCustomerActivity;
import com.norvovel.berp.ui.common.SelectInvoiceContentActivity;
import com.norvovel.berp.ui.common.SelectOrderActivity;
import com.norvovel.berp.ui.finance.ContactsOrderActivity;
import com.norvovel.berp.ui.finance.InvoiceInfoActivity;
import com.norvovel.berp.ui.finance.InvoiceMangerActivity;
import com.norvovel.berp.ui.finance.TakeInvoiceActivity;
import com.norvovel.berp.ui.neworder.OrderInvoiceActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Agent orders (list, detail, confirm, change products, deliveries) and invoices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class AgentOrderInvoiceJobsTest {
    /**
     * Shared by every test in the class and only ever increased, so two uid calls within the same
     * microsecond still give different strings.
     */
    private static int seq;

    // ---- input the tests make on the server ----

    private static String uid() {
        // Keeps the last eight digits of the time in microseconds and appends seq. For nanoTime
        // 123456789012345 the division gives 123456789012, the modulo gives 56789012, and with seq
        // 0 the result is "567890120". Tests put this into names and tracking numbers, so rows
        // left on the server by earlier runs don't match their searches.
        return String.valueOf(System.nanoTime() / 1000 % 100_000_000) + seq++;
    }

    private static String customer(String name) {
        // Every customer gets the same mobile, which detail and invoice tests expect back as
        // 13900001111. Its business name is 商行 plus the name, which the lists show.
        return server().add("customer", "{\"customerName\":\"" + name + "\",\"mobile\":\"13900001111\",\"businessName\":\"商行" + name
                + "\",\"ownerUserId\":\"31\",\"createUserId\":\"31\"}");
    }

    private static String product(String name, String price) {
        // All products share classification 61 and model M1; the screens later show them as
        // 家用系列/name/M1 and count them in 台.
        return server().add("product", "{\"classificationId\":\"61\",\"name\":\"" + name + "\",\"factoryModel\":\"M1\",\"productUnit\":\"台\",\"netPrice\":\""
                + price + "\",\"onSale\":1,\"imageUrl\":\"\"}");
    }

    /** An order (orderType 1: an agent's, placed from the agents' app; 2: a sale order) in a status, lines as "productId:number:price". */
    private static String order(int type, String customerId, int status, String extra, String... lines) {
        // l collects the product objects; a comma goes before every entry but the first.
        StringBuilder l = new StringBuilder();
        for (String line : lines) {
            // Each line splits on ':' into id, count and price; a line with fewer than three parts
            // throws ArrayIndexOutOfBoundsException. Count and price go in unquoted, so "p:2:80"
            // becomes {"productId":"p","productNumber":2,"price":80}.
            String[] p = line.split(":");
            l.append(l.length() == 0 ? "" : ",").append("{\"productId\":\"").append(p[0]).append("\",\"productNumber\":").append(p[1])
                    .append(",\"price\":").append(p[2]).append("}");
        }
        // extra is pasted straight after the product list, so it must be empty or start with a
        // comma, as in ",\"paymentTerm\":\"现结\"". Address and remark are fixed, and the detail
        // test checks them.
        return server().add("order", "{\"orderType\":" + type + ",\"status\":" + status + ",\"customerId\":\"" + customerId
                + "\",\"customerReceivingAddress\":\"西湖路1号\",\"note1\":\"尽快发货\",\"orderProductList\":[" + l + "]" + extra + "}");
    }

    private static String invoice(String customerId, String name, int status, String... orderIds) {
        // The order ids are joined into a JSON array of strings: ("a","b") gives ["a","b"], and no
        // ids gives [""]. The total is fixed at 160 whatever the orders hold.
        return server().add("invoice", "{\"customerId\":\"" + customerId + "\",\"customerName\":\"" + name + "\",\"customerMobile\":\"13900001111\","
                + "\"invoiceType\":\"增值税电子普通发票\",\"invoiceContent\":\"货物销售\",\"titleType\":\"个人\",\"title\":\"抬头" + name
                + "\",\"email\":\"a@b.cn\",\"total\":\"160\",\"status\":" + status + ",\"orderIdList\":[\"" + String.join("\",\"", orderIds) + "\"]}");
    }

    // ---- what a user does ----

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * findViewById searches the whole activity and clicks the first match, so the id must be
     * unique on screen. Host.pass(20) follows the click before the caller goes on.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Host.pass(20);
    }

    private static String text(View v, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view under v has the id.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(root(a), id);
    }

    /**
     * Sets the text directly, with no key events, so it behaves like a paste rather than typing.
     */
    private static void type(View v, int id, String s) {
        ((TextView) v.findViewById(id)).setText(s);
    }

    private static void type(Activity a, int id, String s) {
        type(root(a), id, s);
    }

    private static void search(Activity a, String s) {
        EditText e = a.findViewById(R.id.et_search);
        e.setText(s);
        // Fires IME_ACTION_SEARCH on the field, as the keyboard's search key would, after the text
        // is already set.
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.pass(20);
    }

    private static void visible(Activity a, int id, boolean shown) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
        assertEquals(shown, a.findViewById(id).getVisibility() == View.VISIBLE);
    }

    private static void dialogButton(int id) {
        // Acts on the latest dialog Robolectric recorded, so a dialog opened afterwards replaces
        // the one an earlier step meant.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Host.pass(20);
    }

    /** Types into the number dialog and confirms. */
    private static void number(String n) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ev_editnum_num)).setText(n);
        // The number is set into ev_editnum_num first, and only then does tv_dialog_right confirm
        // it.
        dialogButton(R.id.tv_dialog_right);
    }

    /** Picks an entry of the select dialog and confirms. */
    private static void pick(String name) {
        // The entry is tapped by its visible text inside the dialog's own window, then
        // tv_distribution_sure confirms it.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name);
        dialogButton(R.id.tv_distribution_sure);
    }

    /** Drags the list down from its top, as a user does to reload it. */

    /** 开票's customer picker: searches the name, ticks it and returns it. */
    private static void chooseCustomer(TakeInvoiceActivity take, String name) {
        click(take, R.id.tv_takeinvoice_customer);
        SelectCustomerActivity sc = follow(SelectCustomerActivity.class);
        // The name is searched first so that it is on screen to be tapped. The pick reaches take
        // only once returnResult passes sc's result back.
        search(sc, name);
        tap(sc, name);
        click(sc, R.id.tv_submit);
        Host.returnResult(sc, take, 3298);
    }

    private static void waitText(Activity a, int id, String expected) {
        // Keeps calling Host.pass(20) between reads until the view shows expected, for screens
        // that fill in after they open.
        waitFor(expected, () -> { Host.pass(20); return expected.equals(text(a, id)); });
    }

    /** Work tab → 代理订单, its first page shown, → search. */
    private static HostActivity agentOrders(MainActivity main, String search) {
        tap(main, "代理订单");
        HostActivity host = follow(HostActivity.class);
        // The list is the fragment in frame_host. The test waits for its first page before
        // searching, so the search starts after that load.
        OrderFragment list = (OrderFragment) host.getSupportFragmentManager().findFragmentById(R.id.frame_host);
        waitFor("the first page", () -> !list.getListData().isEmpty());
        search(host, search);
        return host;
    }

    /** Work tab → 代理订单 → search → the order's row → its detail. */
    private static OldOrderInfoActivity openAgentOrder(MainActivity main, String search, String id) {
        HostActivity host = agentOrders(main, search);
        // The row is tapped by the order id it shows. The detail counts as loaded once
        // getOrderInfoBean is set.
        tap(host, id);
        OldOrderInfoActivity info = follow(OldOrderInfoActivity.class);
        waitFor("the order", () -> info.getOrderInfoBean() != null);
        return info;
    }

    private static InvoiceMangerActivity invoices(MainActivity main, String search, boolean byOrder) {
        tap(main, "发票管理");
        InvoiceMangerActivity list = follow(InvoiceMangerActivity.class);
        waitFor("the first page", () -> !list.getOrderListBean().isEmpty());
        search(list, search);
        // After the search, a dialog asks which field to search. Its right button searches by
        // order number and its left by customer name, as byOrder picks.
        dialogButton(byOrder ? R.id.tv_dialog_right : R.id.tv_dialog_left);
        return list;
    }

    // ---- agent orders ----

    /** The work tab's 代理订单 lists the agents' orders (not sale orders); a row opens the detail. */
    @Test
    public void listAgentOrders() {
        // Each test makes its own customer and products under a fresh uid, so searching the
        // customer name narrows the list to this test's orders.
        String u = uid(), name = "代理" + u, c = customer(name), p = product("甲" + u, "80");
        // Two agent orders (type 1) in statuses 1 and 3, and one sale order (type 2) that the list
        // must leave out.
        String a = order(1, c, 1, "", p + ":1:80"), b = order(1, c, 3, "", p + ":2:80"), sale = order(2, c, 1, "", p + ":1:80");
        HostActivity host = agentOrders(Host.login(), name);
        assertEquals("代理订单", host.getTitleView().getText().toString());
        View ra = row(host, a), rb = row(host, b);
        // Status 1 shows as 待确认 and 3 as 已付款. The row shows the business name in tv_dls and the
        // customer name as creator.
        assertEquals("待确认", text(ra, R.id.tv_order_state));
        assertEquals("已付款", text(rb, R.id.tv_order_state));
        assertEquals("商行" + name, text(rb, R.id.tv_dls));
        assertEquals(name, text(rb, R.id.tv_creator));
        // No view under the screen shows the sale order's id.
        assertNull(find(root(host), sale, true));
        tap(host, a);
        // The detail opens on the tapped order: its id appears once loaded.
        waitText(follow(OldOrderInfoActivity.class), R.id.tv_orderid, a);
    }

    /** A shipped order opens on its deliveries; the steps show its payment and the order; the mobile calls. */
    @Test
    public void agentOrderDetailWithPaymentAndDeliveries() {
        String u = uid(), name = "详情" + u, c = customer(name), p1 = product("甲" + u, "80"), p2 = product("乙" + u, "25");
        // Status 4, with five of p1 at 80 and two of p2 at 25, so the order totals 5 × 80 + 2 × 25
        // = 450, matching the payment.
        String o = order(1, c, 4, "", p1 + ":5:80", p2 + ":2:25");
        server().add("pay", "{\"orderId\":\"" + o + "\",\"payer\":\"付款人" + u + "\",\"paymentAmount\":\"450\",\"explain\":\"全款\"}");
        // A delivery of all five of p1, listed in the detail under its tracking number.
        server().add("deliver", "{\"orderId\":\"" + o + "\",\"trackingNumber\":\"SF" + u + "\",\"logisticsCompany\":\"顺丰速运\",\"createUserName\":\"管理员\","
                + "\"orderDeliverProductList\":[{\"productId\":\"" + p1 + "\",\"productNumber\":5}]}");
        OldOrderInfoActivity info = openAgentOrder(Host.login(), name, o);
        // A shipped order opens on its deliveries step, so the delivery row is found without a
        // click.
        View d = row(info, "SF" + u);
        assertEquals("顺丰速运", text(d, R.id.tv_wuliu));
        // The delivered count is shown with the product unit: 5 plus 台.
        assertEquals("5台", text(d, R.id.tv_grid_product_price));
        assertEquals("修改发货信息", text(d, R.id.tv_change));
        // tv_state3 switches to the payment step and tv_state1 back to the order itself.
        click(info, R.id.tv_state3);
        assertEquals("¥450", text(row(info, "付款人" + u), R.id.tv_payprice));
        click(info, R.id.tv_state1);
        assertEquals("商行" + name, text(info, R.id.tv_company));
        assertEquals("西湖路1号", text(info, R.id.tv_address));
        assertEquals("尽快发货", text(info, R.id.tv_nremark));
        // The first product's line total is 5 × 80 = 400.00. The order total adds 2 × 25 = 50.
        assertEquals("400.00", text(row(info, "家用系列/甲" + u + "/M1"), R.id.tv_grid_product_total));
        assertEquals("总计:¥ 450.00", text(info, R.id.tv_totalprice));
        visible(info, R.id.ll_bottom_1, false);
        // Tapping the mobile asks first. The right button then starts a dial intent with the
        // customer's number, read from the application's started activities.
        click(info, R.id.tv_mobile);
        dialogButton(R.id.tv_dialog_right);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13900001111", call.getDataString());
    }

    /** 确认订单 asks for the payment term (required) and a remark; the order moves to 已确认. */
    @Test
    public void confirmAgentOrder() {
        String u = uid(), name = "确认" + u, c = customer(name), p = product("甲" + u, "80");
        String o = order(1, c, 1, "", p + ":2:80");
        OldOrderInfoActivity info = openAgentOrder(Host.login(), name, o);
        // An order awaiting confirmation (status 1) shows the bottom actions.
        visible(info, R.id.ll_bottom_1, true);
        click(info, R.id.tv_sureorder);
        Dialog sure = ShadowDialog.getLatestDialog();
        // The dialog shows the order total: 2 × 80 = 160.00.
        assertEquals("160.00", text(sure.getWindow().getDecorView(), R.id.tv_sd_price));
        // Pressing sure with no payment term is refused with 请填写打款方式.
        expect(() -> sure.findViewById(R.id.tv_sd_sure).performClick(), "请填写打款方式");
        type(sure.getWindow().getDecorView(), R.id.et_sd_payment, "月结" + u);
        type(sure.getWindow().getDecorView(), R.id.et_sd_remark, "按期" + u);
        sure.findViewById(R.id.tv_sd_sure).performClick();
        waitText(info, R.id.tv_payway, "月结" + u);
        // Once saved, the dialog is closed, the confirmer and remark show, and the server holds
        // status 2.
        assertTrue(!sure.isShowing());
        assertEquals("管理员", text(info, R.id.tv_surepeople));
        assertEquals("按期" + u, text(info, R.id.tv_nremark));
        visible(info, R.id.ll_bottom_1, false);
        assertEquals(2, server().row("order", o).get("status").getAsInt());
    }

    /** 修改产品 → 选择产品 (the order's products come selected, once even after a reload; none selected is refused) → quantity → the detail reloads. */
    @Test
    public void changeAgentOrderProducts() {
        String u = uid(), name = "改产品" + u, c = customer(name), p1 = product("甲" + u, "80");
        // A second product that the test adds to the order later; it is not in the order yet.
        product("乙" + u, "50");
        String o = order(1, c, 1, "", p1 + ":2:80");
        OldOrderInfoActivity info = openAgentOrder(Host.login(), name, o);
        click(info, R.id.tv_changeproduct);
        ChangeOrderActivity change = follow(ChangeOrderActivity.class);
        see(change, "家用系列/甲" + u + "/M1");
        click(change, R.id.tv_change_product);
        SelProductActivity sp = follow(SelProductActivity.class);
        // The selection screen opens with the order's one product already ticked.
        see(sp, "查看已选产品（1）");
        // Dragging the list down reloads it. The count must still read 1, so the reload does not
        // add the order's product a second time.
        Host.drag(sp.findViewById(R.id.smart_distribution), 400);
        Host.settle();
        see(sp, "查看已选产品（1）");
        View a = row(sp, "甲" + u);
        // The ticked product keeps the order's quantity of 2.
        assertEquals("2", text(a, R.id.et_num));
        // Unticking the only product leaves none, which submit refuses. Ticking it again restores
        // it before 乙 is added.
        a.findViewById(R.id.iv_select).performClick();
        expect(() -> click(sp, R.id.tv_submit), "请至少选择一样产品");
        a.findViewById(R.id.iv_select).performClick();
        row(sp, "乙" + u).findViewById(R.id.iv_select).performClick();
        click(sp, R.id.tv_submit);
        Host.returnResult(sp, change, 201);
        // The new product's quantity is set to 3 through the number dialog.
        row(change, "家用系列/乙" + u + "/M1").findViewById(R.id.tv_grid_product_num).performClick();
        number("3");
        // 2 × 80 + 3 × 50 = 160 + 150 = 310.00.
        assertEquals("总计:¥310.00", text(change, R.id.tv_totalprice));
        click(change, R.id.tv_submit);
        // The change screen finishes once the save is done; its result then makes the detail
        // reload.
        waitFor("the products saved", change::isFinishing);
        Host.returnResult(change, info, 202);
        View b = row(info, "家用系列/乙" + u + "/M1");
        assertEquals("3台", text(b, R.id.tv_grid_product_num));
        assertEquals("总计:¥ 310.00", text(info, R.id.tv_totalprice));
        // The server now stores both products on the order.
        assertEquals(2, server().row("order", o).getAsJsonArray("orderProductList").size());
    }

    /** 添加物流信息 on a paid order (company, number, a camera photo) ships it; 修改发货信息 keeps its uploaded photo, and shows the products of a record without photos. */
    @Test
    public void addAndEditAgentOrderDelivery() throws IOException {
        String u = uid(), name = "发货" + u, c = customer(name), p = product("甲" + u, "80");
        String o = order(1, c, 3, "", p + ":2:80");
        // An earlier delivery of one unit with no photos, tagged ZT, which the end of the test
        // opens for editing.
        server().add("deliver", "{\"orderId\":\"" + o + "\",\"trackingNumber\":\"ZT" + u + "\",\"logisticsCompany\":\"中通快递\",\"createUserName\":\"管理员\","
                + "\"createTime\":\"2024-01-02 03:04:05\",\"orderDeliverProductList\":[{\"productId\":\"" + p + "\",\"productNumber\":1}]}");
        OldOrderInfoActivity info = openAgentOrder(Host.login(), name, o);
        click(info, R.id.tv_addshipping);
        AddDeliverActivity add = follow(AddDeliverActivity.class);
        type(add, R.id.et_wuliu, "顺丰速运");
        type(add, R.id.et_orderid, "SF" + u);
        type(add, R.id.et_remark, "易碎" + u);
        // Camera and storage permissions are granted beforehand, so tapping the photo slot goes
        // straight to the picker dialog.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The empty photo slot shows its count out of 12.
        tap(add, "0/12");
        dialogButton(R.id.tv_popup_getpic_camera);
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture never runs. The test writes the fixed bytes into the activity's temp file
        // itself, then hands back RESULT_OK on the intent whose action it just checked.
        try (FileOutputStream out = new FileOutputStream(add.getTempFile())) {
            out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
        }
        shadowOf(add).receiveResult(capture, Activity.RESULT_OK, null);
        click(add, R.id.tv_submit);
        waitFor("the delivery saved", add::isFinishing);
        Host.returnResult(add, info, 202);
        View d = row(info, "SF" + u);
        assertEquals("易碎" + u, text(d, R.id.tv_normal_remark));
        // The new delivery covers both units of the order, and its one picture is the captured
        // photo.
        assertEquals("2台", text(d, R.id.tv_grid_product_price));
        assertEquals(1, ((RecyclerView) d.findViewById(R.id.recycler_paypics)).getAdapter().getItemCount());
        // Adding a delivery moves the paid order from status 3 to 4.
        assertEquals(4, server().row("order", o).get("status").getAsInt());

        // Editing reuses AddDeliverActivity, titled 修改发货信息 and filled from the record.
        row(info, "SF" + u).findViewById(R.id.tv_change).performClick();
        AddDeliverActivity ed = follow(AddDeliverActivity.class);
        assertEquals("修改发货信息", ed.getTitleView().getText().toString());
        assertEquals("SF" + u, text(ed, R.id.et_orderid));
        type(ed, R.id.et_orderid, "SF9" + u);
        click(ed, R.id.tv_submit);
        waitFor("the delivery updated", ed::isFinishing);
        Host.returnResult(ed, info, 202);
        d = row(info, "SF9" + u);
        assertEquals("顺丰速运", text(d, R.id.tv_wuliu));
        // The edit changed only the tracking number; the company and the uploaded photo stay.
        assertEquals(1, ((RecyclerView) d.findViewById(R.id.recycler_paypics)).getAdapter().getItemCount());
        row(info, "ZT" + u).findViewById(R.id.tv_change).performClick();
        AddDeliverActivity zt = follow(AddDeliverActivity.class);
        // A record without photos still lists its one product.
        assertEquals(1, Host.rows(zt.findViewById(R.id.recycler_product)).size());
    }

    /** A confirmed order offers no actions and no later steps; a cancelled one (5) shows the order only. */
    @Test
    public void statusDecidesStepsAndActions() {
        String u = uid(), name = "状态" + u, c = customer(name), p = product("甲" + u, "80");
        // The confirmed order carries a payment term through extra; the cancelled one has status
        // 5.
        String confirmed = order(1, c, 2, ",\"paymentTerm\":\"现结\"", p + ":1:80"), cancelled = order(1, c, 5, "", p + ":1:80");
        MainActivity main = Host.login();
        OldOrderInfoActivity info = openAgentOrder(main, name, confirmed);
        assertEquals("现结", text(info, R.id.tv_payway));
        visible(info, R.id.ll_bottom_1, false);
        // A confirmed order offers neither confirm actions nor adding a delivery, and its payment
        // step shows no payment info.
        visible(info, R.id.tv_addshipping, false);
        click(info, R.id.tv_state3);
        visible(info, R.id.ll_payinfo, false);
        // A second detail is opened from the same main screen with the same search.
        OldOrderInfoActivity info5 = openAgentOrder(main, name, cancelled);
        assertEquals("商行" + name, text(info5, R.id.tv_company));
        visible(info5, R.id.ll_bottom_1, false);
        click(info5, R.id.tv_state1);
        visible(info5, R.id.ll_bottom_1, false);
        // A cancelled order shows no confirmer.
        visible(info5, R.id.ll_surepeople, false);
    }

    /** The server's refusal is shown: the order was confirmed meanwhile on another screen; the dialog stays. */
    @Test
    public void confirmRefusedByServerIsShown() {
        String u = uid(), name = "重复" + u, c = customer(name), p = product("甲" + u, "80");
        String o = order(1, c, 1, "", p + ":1:80");
        MainActivity main = Host.login();
        // Two detail screens on the same order, both loaded while it is still awaiting
        // confirmation.
        OldOrderInfoActivity first = openAgentOrder(main, name, o), second = openAgentOrder(main, name, o);
        // The second screen's dialog is opened and filled, then left open while the first screen
        // confirms with 现结.
        click(second, R.id.tv_sureorder);
        Dialog late = ShadowDialog.getLatestDialog();
        type(late.getWindow().getDecorView(), R.id.et_sd_payment, "月结");
        click(first, R.id.tv_sureorder);
        type(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.et_sd_payment, "现结");
        dialogButton(R.id.tv_sd_sure);
        waitText(first, R.id.tv_payway, "现结");
        // The late dialog is still open on an order that is now confirmed. The server refuses it,
        // the message is shown, and the dialog stays.
        expect(() -> late.findViewById(R.id.tv_sd_sure).performClick(), "订单当前状态不能确认");
        assertTrue(late.isShowing());
    }

    // ---- invoices ----

    /** 发票管理 searches by customer name or by order number, and filters by status; a row opens the detail. */
    @Test
    public void listInvoicesByStatusAndSearchType() {
        String u = uid(), name = "发票" + u, c = customer(name), p = product("甲" + u, "80");
        // Three sale orders, one per invoice, so searching by o3's number finds only i2.
        String o1 = order(2, c, 5, "", p + ":2:80"), o2 = order(2, c, 5, "", p + ":2:80"), o3 = order(2, c, 5, "", p + ":2:80");
        // Invoice status 0 shows 待开票, 1 shows 已开票 and 2 shows 已作废.
        String i0 = invoice(c, name, 0, o1), i1 = invoice(c, name, 1, o2), i2 = invoice(c, name, 2, o3);
        MainActivity main = Host.login();
        InvoiceMangerActivity list = invoices(main, name, false);
        assertEquals("待开票", text(row(list, i0), R.id.tv_status));
        assertEquals("已开票", text(row(list, i1), R.id.tv_status));
        assertEquals("已作废", text(row(list, i2), R.id.tv_status));
        assertEquals(name + "/13900001111", text(row(list, i1), R.id.tv_customer));
        // The type column joins invoice type and content with a dash.
        assertEquals("增值税电子普通发票-货物销售", text(row(list, i1), R.id.tv_invoicetype));
        // The status filter picks 已开票, leaving only i1 of this customer's invoices.
        click(list, R.id.tv_status);
        pick("已开票");
        waitFor("the filtered list", () -> list.getOrderListBean().size() == 1);
        see(list, i1);
        // A second visit searches by order number instead, and waits until i2 is listed and i1 is
        // not.
        InvoiceMangerActivity byOrder = invoices(main, o3, true);
        waitFor("the search result", () -> byOrder.getOrderListBean().stream().anyMatch(x -> x.id.equals(i2))
                && byOrder.getOrderListBean().stream().noneMatch(x -> x.id.equals(i1)));
        see(byOrder, i2);
        assertNull(find(root(byOrder), i1, true));
        tap(byOrder, i2);
        // The detail counts as loaded once it shows the invoice title, 抬头 plus the name.
        waitText(follow(InvoiceInfoActivity.class), R.id.tv_title, "抬头" + name);
    }

    /** 添加: customer, invoice details and orders (each required), submitted; the list shows the new invoice. */
    @Test
    public void requestInvoiceForCustomerOrders() {
        String u = uid(), name = "开票" + u, c = customer(name), p = product("甲" + u, "80");
        // Two orders of the customer, in statuses 5 and 7, worth 2 × 80 and 1 × 80, so 240
        // together.
        String o1 = order(2, c, 5, "", p + ":2:80"), o2 = order(2, c, 7, "", p + ":1:80");
        MainActivity main = Host.login();
        tap(main, "发票管理");
        InvoiceMangerActivity list = follow(InvoiceMangerActivity.class);
        click(list, R.id.title_right);
        TakeInvoiceActivity take = follow(TakeInvoiceActivity.class);
        // With nothing chosen, submit first asks for the customer.
        expect(() -> click(take, R.id.tv_submit), "请选择客户");
        // Another customer and an order of theirs, made after the screen opened; they still exist
        // by the time the search runs.
        String a = customer("前客" + u), oa = order(2, a, 5, "", p + ":1:80");
        chooseCustomer(take, "前客" + u);
        click(take, R.id.tv_takeinvoice_order);
        SelectOrderActivity soa = follow(SelectOrderActivity.class);
        tap(soa, oa);
        click(soa, R.id.tv_submit);
        Host.returnResult(soa, take, 341);
        // Switching to the test's own customer drops the order chosen for the first one, so the
        // list is empty again.
        chooseCustomer(take, name);
        assertEquals(0, ((RecyclerView) take.findViewById(R.id.recycler_invoice)).getAdapter().getItemCount());
        // The required fields are checked in order: customer, then invoice details, then orders.
        expect(() -> click(take, R.id.tv_submit), "请填写发票信息");
        click(take, R.id.tv_takeinvoice_invoice);
        OrderInvoiceActivity inv = follow(OrderInvoiceActivity.class);
        click(inv, R.id.tv_content);
        SelectInvoiceContentActivity ic = follow(SelectInvoiceContentActivity.class);
        tap(ic, "货物销售");
        // Content, title type and invoice type are picked, and title and email are typed.
        Host.returnResult(ic, inv, 987);
        click(inv, R.id.tv_titletype);
        pick("个人");
        click(inv, R.id.tv_invoicetype);
        pick("增值税电子普通发票");
        type(inv, R.id.et_title, "抬头" + u);
        type(inv, R.id.et_email, "x@y.cn");
        click(inv, R.id.tv_submit);
        Host.returnResult(inv, take, 3290);
        expect(() -> click(take, R.id.tv_submit), "请选择订单信息");
        click(take, R.id.tv_takeinvoice_order);
        SelectOrderActivity so = follow(SelectOrderActivity.class);
        tap(so, o1);
        tap(so, o2);
        click(so, R.id.tv_submit);
        Host.returnResult(so, take, 341);
        // The order field counts the two picked orders.
        assertEquals("已选 2", text(take, R.id.tv_takeinvoice_order));
        // Submitting shows 成功 and finishes the screen.
        expect(() -> click(take, R.id.tv_submit), "成功");
        assertTrue(take.isFinishing());

        InvoiceMangerActivity again = invoices(main, name, false);
        waitFor("the new invoice", () -> again.getOrderListBean().size() == 1);
        // The new invoice row is found by its amount: 160 + 80 = ¥240.
        View r = row(again, "¥240");
        assertEquals("待开票", text(r, R.id.tv_status));
        // tv_orderid holds the invoice id. It is used to read what the server stored: both orders
        // in the order they were picked, and the typed title.
        JsonObject stored = server().row("invoice", text(r, R.id.tv_orderid));
        assertEquals("[\"" + o1 + "\",\"" + o2 + "\"]", stored.get("orderIdList").toString());
        assertEquals("抬头" + u, stored.get("title").getAsString());
    }

    /** The detail of a pending invoice: 确认已开 (asks), then 是否作废 (asks); each reloads the page. */
    @Test
    public void confirmThenVoidInvoice() {
        String u = uid(), name = "确认票" + u, c = customer(name), p = product("甲" + u, "80");
        String i = invoice(c, name, 0, order(2, c, 5, "", p + ":2:80"));
        InvoiceMangerActivity list = invoices(Host.login(), name, false);
        tap(list, i);
        InvoiceInfoActivity info = follow(InvoiceInfoActivity.class);
        // The detail counts as loaded once the customer name and mobile show.
        waitText(info, R.id.tv_customer, name + "/13900001111");
        assertEquals("确认已开", text(info, R.id.tv_submit));
        assertEquals("a@b.cn", text(info, R.id.tv_email));
        // A pending invoice shows no number and no handler section yet.
        visible(info, R.id.ll_number, false);
        visible(info, R.id.ll_do, false);
        click(info, R.id.tv_submit);
        // 确认已开 asks first. Confirming shows 确认成功, and the page reloads as issued, now offering
        // 是否作废.
        expect(() -> dialogButton(R.id.tv_dialog_right), "确认成功");
        waitText(info, R.id.tv_submit, "是否作废");
        assertEquals("管理员", text(info, R.id.tv_creator));
        // An issued invoice shows no canceller yet.
        visible(info, R.id.ll_cancel, false);
        click(info, R.id.tv_submit);
        expect(() -> dialogButton(R.id.tv_dialog_right), "取消成功");
        // Voiding hides the action button. The test keeps passing until it is gone, then checks
        // the void status, the canceller and status 2 on the server.
        waitFor("the voided invoice", () -> { Host.pass(20); return info.findViewById(R.id.tv_submit).getVisibility() == View.GONE; });
        visible(info, R.id.tv_status2, true);
        assertEquals("管理员", text(info, R.id.tv_canceler));
        assertEquals(2, server().row("invoice", i).get("status").getAsInt());
    }

    /** 关联订单 → 查看 lists the invoice's orders with their products. */
    @Test
    public void viewInvoiceLinkedOrders() {
        String u = uid(), name = "关联" + u, c = customer(name), p = product("甲" + u, "80");
        String o1 = order(2, c, 5, "", p + ":2:80"), o2 = order(2, c, 7, "", p + ":1:80");
        // An issued invoice for two orders, worth 160 and 80.
        String i = invoice(c, name, 1, o1, o2);
        InvoiceMangerActivity list = invoices(Host.login(), name, false);
        tap(list, i);
        InvoiceInfoActivity info = follow(InvoiceInfoActivity.class);
        // The detail counts the linked orders: two.
        waitText(info, R.id.tv_contacts_info, "关联订单2个");
        click(info, R.id.tv_contacts_order);
        ContactsOrderActivity orders = follow(ContactsOrderActivity.class);
        // Each order shows what it paid: o1 is 2 × 80 = 160. o2, in status 7, shows 已收货.
        assertEquals("实付金额¥ 160", text(row(orders, o1), R.id.tv_totalprice));
        assertEquals("已收货", text(row(orders, o2), R.id.tv_status));
        see(orders, "家用系列/甲" + u + "/M1");
    }

    /** The server's refusal is shown: the invoice was confirmed on another screen meanwhile. */
    @Test
    public void invoiceConfirmRefusedByServerIsShown() {
        String u = uid(), name = "重票" + u, c = customer(name), p = product("甲" + u, "80");
        String i = invoice(c, name, 0, order(2, c, 5, "", p + ":2:80"));
        MainActivity main = Host.login();
        InvoiceMangerActivity list = invoices(main, name, false);
        tap(list, i);
        InvoiceInfoActivity first = follow(InvoiceInfoActivity.class);
        // The list stays underneath, so tapping the invoice again opens a second detail on the
        // same pending invoice.
        tap(list, i);
        InvoiceInfoActivity second = follow(InvoiceInfoActivity.class);
        waitText(first, R.id.tv_customer, name + "/13900001111");
        waitText(second, R.id.tv_customer, name + "/13900001111");
        click(first, R.id.tv_submit);
        // The first screen confirms, while the second still shows the invoice as pending.
        expect(() -> dialogButton(R.id.tv_dialog_right), "确认成功");
        click(second, R.id.tv_submit);
        // The server refuses the stale confirm, and the second screen keeps its 确认已开 button.
        expect(() -> dialogButton(R.id.tv_dialog_right), "发票当前状态不能确认");
        assertEquals("确认已开", text(second, R.id.tv_submit));
    }
}
