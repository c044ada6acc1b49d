/*
 * Drives the sale-order screens end to end under Robolectric. Each test first writes its own
 * customers, products, orders, stock-outs, payments or deliveries to the test server through
 * server().add. It then logs in and works the screens as a user would, checking the text shown
 * and, in places, the server's rows. A suffix from uid() makes every name unique, so a search
 * finds only the rows that test made. Each picker is opened from a form, driven, and its result
 * handed back with Host.returnResult before the form is read again.
 */
package com.norvovel.berp.ui.neworder;

import static berp.start.Host.back;
import static berp.start.Host.expect;
import static berp.start.Host.find;
import static berp.start.Host.follow;
import static berp.start.Host.next;
import static berp.start.Host.row;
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
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import berp.start.Gallery;
import berp.start.Host;

import com.norvovel.berp.R;
import com.norvovel.berp.ui.MainActivity;
import com.norvovel.berp.ui.common.SelectCustomerActivity;
import com.norvovel.berp.ui.common.SelectInvoiceContentActivity;
import com.norvovel.berp.ui.common.SelectLogisticsActivity;
import com.norvovel.berp.ui.common.SelectOutActivity;
import com.norvovel.berp.ui.common.SelectPaymentActivity;
import com.norvovel.berp.ui.common.SelectProductActivity;
import com.norvovel.berp.ui.common.SelectRecieveActivity;
import com.norvovel.berp.ui.customer.CustomerInfoActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sale orders: list, detail, create, edit, cancel, confirm, invoice, payments, stock-outs, deliveries, reminders. */
@RunWith(RobolectricTestRunner.class)
public class SaleOrderJobsTest {
    /**
     * Counter appended by uid(), shared by all tests and never reset. Two calls within the same
     * microsecond still give different strings.
     */
    private static int seq;

    // ---- input the tests make on the server ----

    private static String uid() {
        // This is string concatenation, not addition. For example, nanoTime 123456789012345 gives
        // 123456789012, which modulo 100,000,000 is 56789012; with seq 0 the result is
        // "567890120".
        return String.valueOf(System.nanoTime() / 1000 % 100_000_000) + seq++;
    }

    /**
     * Builds the JSON by plain concatenation with no escaping, so a name must not contain quotes
     * or backslashes. The result of server().add is what the tests pass on as the customer id.
     * Owner and creator are user 31, which authorityChecks relies on to make the order someone
     * else's.
     */
    private static String customer(String name, long daysAgo) {
        return server().add("customer", "{\"customerName\":\"" + name + "\",\"mobile\":\"13900001111\",\"businessName\":\"商行" + name
                + "\",\"ownerUserId\":\"31\",\"ownerUserName\":\"管理员\",\"createUserId\":\"31\",\"createTime\":\"" + ago(daysAgo) + "\"}");
    }

    /**
     * Adds one receiving address for the customer. The pickers later find it by its address text.
     */
    private static void receiving(String customerId, String address) {
        server().add("receiving", "{\"customerId\":\"" + customerId + "\",\"name\":\"王五\",\"mobile\":\"13700000000\",\"address\":\"" + address + "\"}");
    }

    /**
     * The price goes into both netPrice and marketPrice. The model M1 and the unit 台 are what the
     * assertions later read as "/M1" and as the "台" after quantities.
     */
    private static String product(String name, String price) {
        return server().add("product", "{\"classificationId\":\"61\",\"name\":\"" + name + "\",\"factoryModel\":\"M1\",\"productUnit\":\"台\",\"netPrice\":\""
                + price + "\",\"marketPrice\":\"" + price + "\",\"onSale\":1,\"imageUrl\":\"\"}");
    }

    /** An order in a status, lines as "productId:number:price". */
    private static String order(String customerId, int status, String extra, String... lines) {
        // Each line "id:number:price" becomes one product object. Number and price are inserted
        // unquoted, so they must be numeric text. For example, "p:2:80" becomes
        // {"productId":"p","productNumber":2,"price":80}.
        StringBuilder l = new StringBuilder();
        for (String line : lines) {
            String[] p = line.split(":");
            // A comma goes before every object except the first, so one line gives a one-element
            // list.
            l.append(l.length() == 0 ? "" : ",").append("{\"productId\":\"").append(p[0]).append("\",\"productNumber\":").append(p[1])
                    .append(",\"price\":").append(p[2]).append("}");
        }
        // The extra argument is appended after the product list unchanged, so it must be empty or
        // start with a comma.
        return server().add("order", "{\"orderType\":2,\"status\":" + status + ",\"customerId\":\"" + customerId + "\",\"customerReceivingName\":\"王五\","
                + "\"customerReceivingMobile\":\"13700000000\",\"customerReceivingAddress\":\"西湖路1号\",\"freightCharge\":0,\"note1\":\"备注\","
                + "\"createUserId\":\"31\",\"createUserName\":\"管理员\",\"orderProductList\":[" + l + "]" + extra + "}");
    }

    /**
     * A stock-out of a single product line. The returned id is what the list and picker tests look
     * rows up by.
     */
    private static String out(String orderId, String productId, int number) {
        return server().add("orderOut", "{\"orderId\":\"" + orderId + "\",\"createUserName\":\"管理员\",\"orderOutProductList\":[{\"productId\":\""
                + productId + "\",\"productNumber\":" + number + "}]}");
    }

    private static String ago(long days) {
        // The day count is multiplied as a long, so 45 days is 3,888,000,000 ms with no int
        // overflow. The pattern has no zone set, so the default zone is used.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86_400_000L));
    }

    // ---- what a user does ----

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Host.pass(20) after the click lets the work the click posts run before the caller reads the
     * screen.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Host.pass(20);
    }

    /**
     * Assumes the view is a TextView; a missing id or another view type throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events and no pass afterwards.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Fires the IME search action just as the keyboard key would. Nothing waits afterwards, so
     * callers check results through see, row or waitFor.
     */
    private static void search(Activity a, String s) {
        EditText e = a.findViewById(R.id.et_search);
        e.setText(s);
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Types into the number dialog and confirms. */
    private static void number(String n) {
        // Only the most recently shown dialog is used, so the number dialog must be the last one
        // opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ev_editnum_num)).setText(n);
        d.findViewById(R.id.tv_dialog_right).performClick();
        Host.pass(20);
    }

    /** Picks an entry of the select dialog and confirms. */
    private static void pick(String name) {
        // Taps the entry by its text inside the dialog's own window, then presses the dialog's
        // confirm button.
        Dialog d = ShadowDialog.getLatestDialog();
        tap(d.getWindow().getDecorView(), name);
        d.findViewById(R.id.tv_distribution_sure).performClick();
        Host.pass(20);
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
     */
    private static void visible(Activity a, int id, boolean shown) {
        assertEquals(shown, a.findViewById(id).getVisibility() == View.VISIBLE);
    }

    /**
     * The tile is found on the main screen by its text, and follow returns the activity of the
     * given type that the tap started.
     */
    private static <T extends Activity> T work(MainActivity main, String tile, Class<T> type) {
        tap(main, tile);
        return follow(type);
    }

    /** Work tab → 销售订单 → search the customer → the order row → its detail. */
    private static OrderInfoActivity openOrder(MainActivity main, String customerName) {
        // Searching by the customer name and tapping it assumes that customer has a single order
        // row.
        SaleOrderActivity list = work(main, "销售订单", SaleOrderActivity.class);
        waitFor("the first page", () -> !list.getOrderListBean().isEmpty());
        search(list, customerName);
        tap(list, customerName);
        OrderInfoActivity info = follow(OrderInfoActivity.class);
        waitFor("the order's detail", () -> text(info, R.id.tv_order_id).length() > 0);
        Host.settle(); // and the payments that status 3 asks for
        return info;
    }

    /**
     * The customer picker is searched, the row is tapped and submitted, and the result goes back
     * to the form with request code 3298.
     */
    private static void chooseCustomer(OrderAddActivity add, String name) {
        click(add, R.id.tv_orderadd_customer);
        SelectCustomerActivity sc = follow(SelectCustomerActivity.class);
        search(sc, name);
        tap(sc, name);
        click(sc, R.id.tv_submit);
        Host.returnResult(sc, add, 3298);
    }

    /**
     * Each name is searched on its own so that its row is on screen when its select icon is
     * clicked. All choices are submitted together at the end.
     */
    private static void chooseProducts(OrderAddActivity add, String... names) {
        click(add, R.id.tv_orderadd_product);
        SelectProductActivity sp = follow(SelectProductActivity.class);
        for (String n : names) {
            search(sp, n);
            row(sp, n).findViewById(R.id.iv_select).performClick();
        }
        click(sp, R.id.tv_submit);
        Host.returnResult(sp, add, 201);
    }

    /**
     * Used from both the order form and the invoice form, so the result goes back to whichever
     * activity opened the picker.
     */
    private static void chooseAddress(Activity from, int view, String address) {
        click(from, view);
        SelectRecieveActivity sr = follow(SelectRecieveActivity.class);
        tap(sr, address);
        Host.returnResult(sr, from, 3297);
    }

    /**
     * Picks no invoice. The create and edit tests need this because submit checks for invoice
     * details.
     */
    private static void noInvoice(OrderAddActivity add) {
        click(add, R.id.tv_orderadd_invoice);
        OrderInvoiceActivity inv = follow(OrderInvoiceActivity.class);
        click(inv, R.id.tv_no_invoice);
        Host.returnResult(inv, add, 3290);
    }

    /** The picture cell of the photo grid → camera or gallery. */
    private static void photoFrom(Activity a, int choice) {
        // Camera and storage permissions are granted before the cell is tapped.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The photo cell is found by its text "0/12".
        tap(a, "0/12");
        // The choice is the id of the camera or gallery entry in the dialog that opens.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        Host.pass(20);
    }

    /**
     * Creates missing parent folders and writes the fixed bytes. The stream is closed by
     * try-with-resources, and the same File is returned so the call can be nested.
     */
    private static File png(File f) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
        }
        return f;
    }

    // ---- jobs ----

    /** The work tab's 销售订单 lists the orders, filtered by status; a row opens the detail. */
    @Test
    public void listSaleOrdersByStatus() {
        // A single customer owns all three orders, so searching by name should give exactly these
        // three.
        String u = uid(), name = "列表" + u, c = customer(name, 0), p = product("甲" + u, "80");
        // o1 and o2 are status 1 and o3 is status 3. The status filter below therefore leaves two
        // rows.
        String o1 = order(c, 1, "", p + ":1:80"), o2 = order(c, 1, "", p + ":2:80"), o3 = order(c, 3, "", p + ":10:80");
        MainActivity main = Host.login();
        SaleOrderActivity list = work(main, "销售订单", SaleOrderActivity.class);
        // The search is typed only once the first page has loaded.
        waitFor("the first page", () -> !list.getOrderListBean().isEmpty());
        search(list, name);
        waitFor("the customer's orders", () -> list.getOrderListBean().size() == 3);
        see(list, o1);
        see(list, o2);
        see(list, o3);
        // The field checked here shows 10, the quantity on o3's single line, not its 800 value.
        assertEquals("10", ((TextView) row(list, o3).findViewById(R.id.tv_order_total)).getText().toString());
        see(list, "待付款");
        click(list, R.id.tv_status);
        pick("待确认");
        // Choosing 待确认 keeps only the two status-1 orders. The exact-match find confirms o3's row
        // is gone.
        waitFor("the filtered list", () -> list.getOrderListBean().size() == 2 && find(root(list), o3, true) == null);
        see(list, o1);
        tap(list, o2);
        OrderInfoActivity info = follow(OrderInfoActivity.class);
        // The detail is ready when it shows o2's id, which proves the tapped row was o2.
        waitFor("the order's detail", () -> o2.equals(text(info, R.id.tv_order_id)));
    }

    /** The detail shows the order and, for status 1, cancel / edit / confirm. */
    @Test
    public void orderDetailShowsOrderAndButtons() {
        String u = uid(), name = "详情" + u, c = customer(name, 0), p1 = product("甲" + u, "80"), p2 = product("乙" + u, "25");
        // The extra fields repeat freightCharge and note1, and the assertions below expect the
        // repeated values. The payable 420 is below the 450 the lines add up to.
        order(c, 1, ",\"freightCharge\":1,\"payablePrice\":\"420\",\"note1\":\"加急" + u + "\"", p1 + ":5:80", p2 + ":2:25");
        OrderInfoActivity info = openOrder(Host.login(), name);
        see(info, name + "/13900001111/商行" + name);
        see(info, "王五,13700000000,西湖路1号");
        see(info, "家用系列/甲" + u + "/M1");
        see(info, "5台");
        // 5 × 80 = 400 is the first line's total. Adding the second line's 2 × 25 = 50 gives the
        // 450 order amount.
        see(info, "400");
        see(info, "订单金额  ¥450");
        see(info, "应付金额（优惠后）  ¥420");
        assertEquals("到付", text(info, R.id.tv_order_yunfei));
        assertEquals("加急" + u, text(info, R.id.tv_order_note));
        assertEquals("不开票", text(info, R.id.tv_order_invoice));
        assertEquals("* 待确认订单信息", text(info, R.id.tv_status));
        assertEquals("取消订单", text(info, R.id.tv_cancel_order));
        assertEquals("修改订单", text(info, R.id.tv_change_order));
        assertEquals("确认订单", text(info, R.id.tv_add_pay));
        visible(info, R.id.ll_outinfo, false);
    }

    /** 新建订单: customer, products with hand-set price and quantity, freight, remark, payable, address. */
    @Test
    public void createOrder() {
        String u = uid(), name = "新建" + u, c = customer(name, 0);
        receiving(c, "地址" + u);
        product("甲" + u, "80");
        product("乙" + u, "50");
        MainActivity main = Host.login();
        OrderAddActivity add = work(main, "新建订单", OrderAddActivity.class);
        // An empty form stops at the customer check first.
        expect(() -> click(add, R.id.tv_submit), "请选择客户");
        // A second customer with its own address is chosen first, together with an address and an
        // invoice. This is so the test can check that switching customer clears them.
        receiving(customer("前客" + u, 0), "前址" + u);
        chooseCustomer(add, "前客" + u);
        chooseAddress(add, R.id.tv_orderadd_recieve, "前址" + u);
        noInvoice(add);
        chooseCustomer(add, name);
        // After the switch, both the address and invoice fields are empty again.
        assertEquals("", text(add, R.id.tv_orderadd_recieve));
        assertEquals("", text(add, R.id.tv_orderadd_invoice));
        // With a customer set, the next check is for products.
        expect(() -> click(add, R.id.tv_submit), "请选择产品");
        chooseProducts(add, "甲" + u, "乙" + u);
        see(add, "已选产品 2");
        row(add, "甲" + u).findViewById(R.id.tv_grid_product_price).performClick();
        // Price 75.5 at quantity 3 gives a line total of 226.5. The other product keeps quantity 1
        // at 50, so the order amount is 276.50.
        number("75.5");
        row(add, "甲" + u).findViewById(R.id.tv_grid_product_num).performClick();
        number("3");
        View r = row(add, "甲" + u);
        assertEquals("75.50", ((TextView) r.findViewById(R.id.tv_grid_product_price)).getText().toString());
        assertEquals("226.5", ((TextView) r.findViewById(R.id.tv_grid_product_total)).getText().toString());
        assertEquals("订单金额:¥276.50", text(add, R.id.tv_totalprice));
        // Sets a payable amount of 260, below the 276.50 order amount.
        click(add, R.id.tv_payprice);
        number("260");
        // This freight choice is the one the detail later shows as 到付.
        click(add, R.id.tv_pay1);
        type(add, R.id.et_orderadd_remark, "尽快" + u);
        // The invoice must be chosen again because the customer switch cleared it. Submit then
        // stops at the still-missing address.
        noInvoice(add);
        expect(() -> click(add, R.id.tv_submit), "请选择收货信息");
        chooseAddress(add, R.id.tv_orderadd_recieve, "地址" + u);
        // Once the save succeeds, the form finishes itself.
        expect(() -> click(add, R.id.tv_submit), "成功");
        assertTrue(add.isFinishing());

        OrderInfoActivity info = openOrder(main, name);
        // The detail prints the amount as 276.5, without the form's two decimals.
        see(info, "订单金额  ¥276.5");
        see(info, "应付金额（优惠后）  ¥260");
        see(info, "3台");
        see(info, "王五,13700000000,地址" + u);
        assertEquals("到付", text(info, R.id.tv_order_yunfei));
        assertEquals("尽快" + u, text(info, R.id.tv_order_note));
        assertEquals("管理员", text(info, R.id.tv_order_user));
    }

    /** The invoice form (content and address pickers, its checks), kept on re-entry, then viewed from the order. */
    @Test
    public void enterInvoiceDetailsThenViewOrderInvoice() {
        String u = uid(), name = "开票" + u, c = customer(name, 0);
        receiving(c, "收票" + u);
        product("甲" + u, "80");
        MainActivity main = Host.login();
        OrderAddActivity add = work(main, "新建订单", OrderAddActivity.class);
        chooseCustomer(add, name);
        click(add, R.id.tv_orderadd_invoice);
        OrderInvoiceActivity inv = follow(OrderInvoiceActivity.class);
        // The invoice form checks its content first.
        expect(() -> click(inv, R.id.tv_submit), "请选择发票内容");
        click(inv, R.id.tv_content);
        SelectInvoiceContentActivity ic = follow(SelectInvoiceContentActivity.class);
        tap(ic, "货物销售");
        Host.returnResult(ic, inv, 987);
        click(inv, R.id.tv_titletype);
        pick("企业");
        // Choosing the company title type shows the tax-number row.
        visible(inv, R.id.ll_number, true);
        click(inv, R.id.tv_invoicetype);
        pick("增值税纸质专用发票");
        // The paper special invoice type hides the email row.
        visible(inv, R.id.ll_email, false);
        type(inv, R.id.et_title, "科技" + u);
        expect(() -> click(inv, R.id.tv_submit), "请选择收票地址");
        chooseAddress(inv, R.id.ll_receive, "收票" + u);
        // With the address picked, the tax number is the next thing required.
        expect(() -> click(inv, R.id.tv_submit), "请输入税号");
        type(inv, R.id.et_number, "9133" + u);
        type(inv, R.id.et_bank, "工商银行");
        click(inv, R.id.tv_submit);
        Host.returnResult(inv, add, 3290);
        // The order form now shows "详情" in place of the empty invoice field.
        assertEquals("详情", text(add, R.id.tv_orderadd_invoice));

        click(add, R.id.tv_orderadd_invoice);
        OrderInvoiceActivity again = follow(OrderInvoiceActivity.class);
        // Reopening the invoice form shows the content and title entered before.
        assertEquals("货物销售", text(again, R.id.tv_content));
        assertEquals("科技" + u, text(again, R.id.et_title));
        click(again, R.id.tv_submit);
        Host.returnResult(again, add, 3290);
        chooseProducts(add, "甲" + u);
        chooseAddress(add, R.id.tv_orderadd_recieve, "收票" + u);
        expect(() -> click(add, R.id.tv_submit), "成功");

        OrderInfoActivity info = openOrder(main, name);
        // The invoice is opened from the order detail by its "详情查看" link.
        tap(info, "详情查看");
        InvoiceInfoShowActivity show = follow(InvoiceInfoShowActivity.class);
        see(show, "科技" + u);
        assertEquals("货物销售", text(show, R.id.tv_content));
        assertEquals("9133" + u, text(show, R.id.et_number));
        assertEquals("增值税纸质专用发票", text(show, R.id.tv_invoicetype));
        // The bank row is shown for this invoice type.
        visible(show, R.id.ll_bank, true);
    }

    /** 修改订单 from the detail; the detail reloads with the new amount and remark. */
    @Test
    public void editOrder() {
        String u = uid(), name = "修改" + u, c = customer(name, 0), p = product("甲" + u, "80");
        // 2 × 80 gives the 160 checked below.
        order(c, 1, "", p + ":2:80");
        OrderInfoActivity info = openOrder(Host.login(), name);
        see(info, "订单金额  ¥160");
        click(info, R.id.tv_change_order);
        OrderAddActivity ed = follow(OrderAddActivity.class);
        // The same form class is reused for editing and tells the two apart by its title.
        assertEquals("修改订单", ed.getTitleView().getText().toString());
        row(ed, "甲" + u).findViewById(R.id.tv_grid_product_num).performClick();
        number("4");
        type(ed, R.id.et_orderadd_remark, "改后" + u);
        // The server-made order has no invoice, so the edit stops at the invoice check until one
        // is chosen.
        expect(() -> click(ed, R.id.tv_submit), "请添加发票详情");
        noInvoice(ed);
        expect(() -> click(ed, R.id.tv_submit), "修改成功");
        // 4 × 80 = 320. The detail left open underneath shows the new values after the edit, with
        // no result handed back.
        see(info, "订单金额  ¥320");
        see(info, "改后" + u);
        see(info, "4台");
    }

    /** 取消订单 asks first, closes the detail; the list shows 已取消. */
    @Test
    public void cancelOrder() {
        String u = uid(), name = "取消" + u, c = customer(name, 0), p = product("甲" + u, "80");
        String id = order(c, 1, "", p + ":1:80");
        MainActivity main = Host.login();
        OrderInfoActivity info = openOrder(main, name);
        click(info, R.id.tv_cancel_order);
        // The right button of the confirm dialog carries out the cancel.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right).performClick();
        waitFor("the detail to close", info::isFinishing);
        SaleOrderActivity list = work(main, "销售订单", SaleOrderActivity.class);
        search(list, name);
        // The order made at the start is found again by its id and shows as cancelled.
        assertEquals("已取消", ((TextView) row(list, id).findViewById(R.id.tv_order_status)).getText().toString());
    }

    /** 确认订单 opens the confirmation with the order; confirming moves it to 待付款 (3). */
    @Test
    public void confirmOrder() {
        String u = uid(), name = "确认" + u, c = customer(name, 0), p = product("甲" + u, "80");
        order(c, 1, "", p + ":2:80");
        OrderInfoActivity info = openOrder(Host.login(), name);
        click(info, R.id.tv_add_pay);
        OrderSureActivity sure = follow(OrderSureActivity.class);
        // The confirm screen shows the customer and each line as "model ¥price × quantity unit".
        see(sure, name + "/13900001111");
        see(sure, "甲" + u + "/M1  ¥80 × 2台");
        expect(() -> click(sure, R.id.tv_submit), "订单已确认");
        assertTrue(sure.isFinishing());
        // Each poll runs Host.pass(20) so that the detail's reload gets a chance to finish.
        waitFor("the reloaded detail", () -> { Host.pass(20); return "* 等待添加付款信息".equals(text(info, R.id.tv_status)); });
        assertEquals("添加付款信息", text(info, R.id.tv_add_pay));
        // The moved order has no payments yet, so the count is 0 and the button reads 添加.
        see(info, "付款信息(0)");
        assertEquals("添加", text(info, R.id.tv_payinfo_add));
    }

    /** The order's payments. */
    @Test
    public void listPayments() {
        String u = uid(), name = "付款列表" + u, c = customer(name, 0), p = product("甲" + u, "80");
        // A status 4 order is used so that the payments link opens the list.
        String o = order(c, 4, "", p + ":5:80");
        // The day digit of paymentTime is the amount's length: 3 for "100" and 5 for "300.5". The
        // day-5 check below relies on this.
        for (String amount : new String[]{"100", "300.5"})
            server().add("pay", "{\"orderId\":\"" + o + "\",\"paymentId\":\"81\",\"paymentName\":\"微信支付\",\"paymentAmount\":\"" + amount
                    + "\",\"paymentTime\":\"2024-05-0" + amount.length() + "\",\"paymentSequenceNumber\":\"WX" + amount + u + "\"}");
        OrderInfoActivity info = openOrder(Host.login(), name);
        click(info, R.id.tv_payinfo_add);
        OrderPaymentListActivity list = follow(OrderPaymentListActivity.class);
        see(list, "WX100" + u);
        see(list, "WX300.5" + u);
        see(list, "300.5");
        see(list, "2024-05-05");
    }

    /** 添加付款信息 (method, date, amount, payer, number, a photo) moves the order to 4; then 修改 from the list. */
    @Test
    public void addAndEditPayment() throws IOException {
        String u = uid(), name = "付款" + u, c = customer(name, 0), p = product("甲" + u, "80");
        order(c, 3, "", p + ":5:80");
        // The written file is passed to Gallery.show before the gallery picker is opened below.
        Gallery.show(png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pay" + u + ".png")).getPath());
        OrderInfoActivity info = openOrder(Host.login(), name);
        click(info, R.id.tv_add_pay);
        OrderPaymentAddActivity add = follow(OrderPaymentAddActivity.class);
        expect(() -> click(add, R.id.tv_submit), "请选择付款时间");
        click(add, R.id.tv_paytime);
        // The date dialog is confirmed without changes, so the field should show today's date.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_distribution_sure).performClick();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The expected day is formatted in the same zone, so the comparison holds near midnight in
        // other zones.
        day.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String today = day.format(new Date());
        assertEquals(today, text(add, R.id.tv_paytime));
        click(add, R.id.tv_payment);
        SelectPaymentActivity sp = follow(SelectPaymentActivity.class);
        tap(sp, "银行卡转账（对公）");
        Host.returnResult(sp, add, 598);
        // Choosing bank transfer shows the transaction-number row.
        visible(add, R.id.ll_payid, true);
        type(add, R.id.et_price, "300");
        type(add, R.id.et_payer, "张三");
        type(add, R.id.et_payid, "TX" + u);
        photoFrom(add, R.id.tv_popup_getpic_gallery);
        MatisseActivity m = follow(MatisseActivity.class);
        // The first item of the first grid found in the picker is selected; the confirm button
        // then reads "确定(1)".
        findGrid(root(m)).performItemClick(null, 0, 0);
        tap(m, "确定(1)");
        Host.returnResult(m, add, 100);
        click(add, R.id.tv_submit);
        waitFor("the payment saved", add::isFinishing);
        // The saved payment is reported back to the detail, which reloads. Its button then reads
        // 确认收款信息, the status-4 action.
        Host.returnResult(add, info, 202);
        waitFor("the reloaded detail", () -> { Host.pass(20); return "确认收款信息".equals(text(info, R.id.tv_add_pay)); });

        click(info, R.id.tv_payinfo_add);
        // next keeps the list's controller so back(list) can bring the list forward again after
        // the edit closes.
        ActivityController<OrderPaymentListActivity> list = next(OrderPaymentListActivity.class);
        see(list.get(), "TX" + u);
        see(list.get(), "银行卡转账（对公）");
        tap(list.get(), "修改");
        OrderPaymentAddActivity ed = follow(OrderPaymentAddActivity.class);
        // The edit form is filled with the saved amount.
        assertEquals("300", text(ed, R.id.et_price));
        assertEquals(1, ed.getAdapter().getStringList());
        type(ed, R.id.et_price, "320");
        type(ed, R.id.et_payer, "张三");
        click(ed, R.id.tv_submit);
        waitFor("the payment updated", ed::isFinishing);
        // Returning to the list shows the new amount of 320.
        back(list);
        see(list.get(), "320");
    }

    /**
     * A depth-first search that returns the first GridView in tree order, or null if there is
     * none.
     */
    private static GridView findGrid(View v) {
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = findGrid(((ViewGroup) v).getChildAt(i));
            if (g != null) return g;
        }
        return null;
    }

    /** 确认收款信息 moves the order to 待发货 (5): outbound and delivery buttons show. */
    @Test
    public void confirmPaymentReceived() {
        String u = uid(), name = "收款" + u, c = customer(name, 0), p = product("甲" + u, "80");
        order(c, 4, "", p + ":5:80");
        OrderInfoActivity info = openOrder(Host.login(), name);
        // A status 4 order waits for payment to be confirmed, and cancel is hidden at this stage.
        assertEquals("* 等待确认收款信息", text(info, R.id.tv_status));
        visible(info, R.id.tv_cancel_order, false);
        click(info, R.id.tv_add_pay);
        // The reload is polled with Host.pass(20) until the status text changes to the status-5
        // wording.
        waitFor("the reloaded detail", () -> { Host.pass(20); return "* 等待添加发货信息".equals(text(info, R.id.tv_status)); });
        // The label really has a space on each side, so the comparison needs them.
        assertEquals(" 新增出库单 ", text(info, R.id.tv_change_order));
        assertEquals("新增发货信息", text(info, R.id.tv_add_pay));
        visible(info, R.id.ll_outinfo, true);
        visible(info, R.id.ll_deliverinfo, true);
    }

    /** The order's stock-outs. */
    @Test
    public void listOutbound() {
        String u = uid(), name = "出库列表" + u, c = customer(name, 0), p1 = product("甲" + u, "80"), p2 = product("乙" + u, "20");
        String o = order(c, 5, "", p1 + ":5:80", p2 + ":4:20");
        // One stock-out per product, with quantities 2 and 3, each looked up in the list by its
        // id.
        String a = out(o, p1, 2), b = out(o, p2, 3);
        OrderInfoActivity info = openOrder(Host.login(), name);
        click(info, R.id.tv_outinfo_add);
        OrderOutListActivity list = follow(OrderOutListActivity.class);
        assertEquals("2台", ((TextView) row(list, a).findViewById(R.id.tv_grid_product_num)).getText().toString());
        assertEquals("3台", ((TextView) row(list, b).findViewById(R.id.tv_grid_product_num)).getText().toString());
        see(list, "家用系列/乙" + u + "/M1");
    }

    /** 新增出库单: each quantity is capped at what remains; all zero is refused. */
    @Test
    public void addOutboundCappedAtRemaining() {
        String u = uid(), name = "出库" + u, c = customer(name, 0), p1 = product("甲" + u, "80"), p2 = product("乙" + u, "20");
        String o = order(c, 5, "", p1 + ":5:80", p2 + ":2:20");
        out(o, p1, 2);
        OrderInfoActivity info = openOrder(Host.login(), name);
        click(info, R.id.tv_change_order);
        OrderOutAddActivity add = follow(OrderOutAddActivity.class);
        View r1 = row(add, "甲" + u), r2 = row(add, "乙" + u);
        TextView n1 = r1.findViewById(R.id.et_num), n2 = r2.findViewById(R.id.et_num);
        // Product 甲 has 5 ordered and 2 already out, so 3 remains. The quantity field starts at 3,
        // and the plus button leaves it at 3.
        see(add, "剩余未出数量  3");
        assertEquals("3", n1.getText().toString());
        r1.findViewById(R.id.tv_jia).performClick();
        assertEquals("3", n1.getText().toString());
        // Three minus clicks take 甲 from 3 to 0, and two take 乙 from 2 to 0. With every quantity
        // at zero, submit is refused.
        r1.findViewById(R.id.tv_jian).performClick();
        r1.findViewById(R.id.tv_jian).performClick();
        r1.findViewById(R.id.tv_jian).performClick();
        r2.findViewById(R.id.tv_jian).performClick();
        r2.findViewById(R.id.tv_jian).performClick();
        assertEquals("0", n2.getText().toString());
        expect(() -> click(add, R.id.tv_submit), "请至少选择一项产品出库");
        n1.performClick();
        // Typing 10 into the number dialog is clamped back to the 3 that remains.
        number("10");
        assertEquals("3", n1.getText().toString());
        expect(() -> click(add, R.id.tv_submit), "出库成功");

        click(info, R.id.tv_outinfo_add);
        OrderOutListActivity list = follow(OrderOutListActivity.class);
        see(list, "3台");
        // The list now holds the stock-out made earlier and the new one.
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.recycler_common)).getAdapter().getItemCount());
    }

    /** 修改 a stock-out from the list; the list shows the new quantity on return. */
    @Test
    public void editOutbound() {
        String u = uid(), name = "改出库" + u, c = customer(name, 0), p = product("甲" + u, "80");
        String o = order(c, 5, "", p + ":5:80"), id = out(o, p, 2);
        OrderInfoActivity info = openOrder(Host.login(), name);
        click(info, R.id.tv_outinfo_add);
        ActivityController<OrderOutListActivity> list = next(OrderOutListActivity.class);
        row(list.get(), id).findViewById(R.id.tv_change).performClick();
        OrderOutEditActivity ed = follow(OrderOutEditActivity.class);
        // The edit expects 5, all 5 ordered, so the 2 in the stock-out being edited are not
        // counted as already out.
        see(ed, "剩余未出数量  5");
        View r = row(ed, "甲" + u);
        assertEquals("2", ((TextView) r.findViewById(R.id.et_num)).getText().toString());
        // Two plus clicks raise the quantity from 2 to 4, which the list then shows as 4台.
        r.findViewById(R.id.tv_jia).performClick();
        r.findViewById(R.id.tv_jia).performClick();
        expect(() -> click(ed, R.id.tv_submit), "出库修改成功");
        back(list);
        // The list reloads on return, so the row is polled with Host.pass(20) until it shows the
        // new quantity.
        waitFor("the new quantity", () -> { Host.pass(20); return find(row(list.get(), id), "4台", true) != null; });
    }

    /** The order's deliveries. */
    @Test
    public void listDeliveries() {
        String u = uid(), name = "发货列表" + u, c = customer(name, 0), p = product("甲" + u, "80");
        // Status 6 with two stock-outs of 1 and 2. Each delivery below covers one of them.
        String o = order(c, 6, "", p + ":3:80"), a = out(o, p, 1), b = out(o, p, 2);
        server().add("deliver", "{\"orderId\":\"" + o + "\",\"orderOutIdList\":[\"" + a + "\"],\"logisticsCompanyId\":\"71\",\"logisticsCompany\":\"顺丰速运\","
                + "\"trackingNumber\":\"SF" + u + "\",\"attachInvoice\":1,\"createUserName\":\"管理员\"}");
        server().add("deliver", "{\"orderId\":\"" + o + "\",\"orderOutIdList\":[\"" + b + "\"],\"logisticsCompanyId\":\"72\",\"logisticsCompany\":\"中通快递\","
                + "\"trackingNumber\":\"ZT" + u + "\",\"attachInvoice\":0,\"createUserName\":\"管理员\"}");
        OrderInfoActivity info = openOrder(Host.login(), name);
        assertEquals("* 等待收货", text(info, R.id.tv_status));
        click(info, R.id.tv_deliverinfo_add);
        OrderDeliverListActivity list = follow(OrderDeliverListActivity.class);
        View sf = row(list, "SF" + u), zt = row(list, "ZT" + u);
        assertEquals("顺丰速运", ((TextView) sf.findViewById(R.id.tv_wuliu_company)).getText().toString());
        // attachInvoice 1 is shown as 是.
        assertEquals("是", ((TextView) sf.findViewById(R.id.tv_deliver_invoice)).getText().toString());
        assertEquals("中通快递", ((TextView) zt.findViewById(R.id.tv_wuliu_company)).getText().toString());
    }

    /** 新增发货信息 (stock-out, logistics, number, a camera photo) moves the order to 6; edit it; its detail. */
    @Test
    public void addEditAndViewDelivery() throws IOException {
        String u = uid(), name = "发货" + u, c = customer(name, 0), p = product("甲" + u, "80");
        // The single stock-out covers the whole 2 ordered and is picked below by its id.
        String o = order(c, 5, "", p + ":2:80"), outId = out(o, p, 2);
        OrderInfoActivity info = openOrder(Host.login(), name);
        click(info, R.id.tv_add_pay);
        OrderDeliverAddActivity add = follow(OrderDeliverAddActivity.class);
        // The logistics company is checked before anything else.
        expect(() -> click(add, R.id.tv_submit), "请选择物流公司");
        click(add, R.id.tv_logistics);
        SelectLogisticsActivity sl = follow(SelectLogisticsActivity.class);
        tap(sl, "顺丰速运");
        Host.returnResult(sl, add, 776);
        click(add, R.id.tv_out);
        SelectOutActivity so = follow(SelectOutActivity.class);
        tap(so, outId);
        click(so, R.id.tv_submit);
        Host.returnResult(so, add, 305);
        // The label counts the stock-outs chosen.
        assertEquals("选择1条出库信息", text(add, R.id.tv_out));
        type(add, R.id.et_tracknumber, "SF" + u);
        // This choice is what the delivery detail later shows as 是 for the invoice.
        click(add, R.id.tv_y);
        photoFrom(add, R.id.tv_popup_getpic_camera);
        // The camera choice starts an image-capture intent, which is checked here.
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The file is written where the activity expects the shot before the result is delivered.
        // With RESULT_OK and no data, the activity reads that file.
        png(add.getTempFile());
        shadowOf(add).receiveResult(capture, Activity.RESULT_OK, null);
        click(add, R.id.tv_submit);
        waitFor("the delivery saved", add::isFinishing);
        Host.returnResult(add, info, 202);
        // The saved delivery moves the order to status 6, and the detail reload shows 等待收货.
        waitFor("the reloaded detail", () -> { Host.pass(20); return "* 等待收货".equals(text(info, R.id.tv_status)); });

        click(info, R.id.tv_deliverinfo_add);
        ActivityController<OrderDeliverListActivity> list = next(OrderDeliverListActivity.class);
        row(list.get(), "SF" + u).findViewById(R.id.tv_change).performClick();
        OrderDeliverAddActivity ed = follow(OrderDeliverAddActivity.class);
        assertEquals("SF" + u, text(ed, R.id.et_tracknumber));
        type(ed, R.id.et_tracknumber, "SF9" + u);
        click(ed, R.id.tv_submit);
        waitFor("the delivery updated", ed::isFinishing);
        back(list);
        tap(list.get(), "SF9" + u);
        OrderDeliverInfoActivity detail = follow(OrderDeliverInfoActivity.class);
        see(detail, "SF9" + u);
        assertEquals("顺丰速运", text(detail, R.id.tv_wuliu_company));
        assertEquals("是", text(detail, R.id.tv_is_invoice));
        see(detail, outId);
        // The one photo taken above is the only picture in the delivery detail.
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.recycler_deliver_pic)).getAdapter().getItemCount());
    }

    /** 订单提醒 lists customers who have not ordered for the set days (30), within the chosen range; a name opens the customer. */
    @Test
    public void orderReminders() {
        String u = uid();
        // The customers were created 60, 100, 0 and 200 days ago. 曾订 also has an order 45 days
        // old.
        customer("久未" + u, 60);
        String b = customer("曾订" + u, 100), p = product("甲" + u, "80");
        customer("新客" + u, 0);
        customer("久远" + u, 200);
        // The list counts from the last order where there is one, so 曾订 shows 45 days, not 100.
        order(b, 7, ",\"createTime\":\"" + ago(45) + "\"", p + ":2:80");
        MainActivity main = Host.login();
        OrderRemindActivity remind = work(main, "订单提醒", OrderRemindActivity.class);
        // Every name contains the suffix, so searching for it lists only this test's customers.
        search(remind, u);
        see(remind, "久未" + u);
        assertEquals("距今45天未订货", ((TextView) row(remind, "曾订" + u).findViewById(R.id.tv_time)).getText().toString());
        see(remind, "距今60天未订货");
        // One order of 2 × 80 gives the 160 total.
        see(remind, "共1单，订单总金额¥160");
        // The customer created today is under the 30-day threshold and is not listed.
        assertNull(find(root(remind), "新客" + u, false));
        click(remind, R.id.tv_status);
        // The 180以上 range drops the 60-day customer and lists the 200-day one, which opens the
        // customer screen.
        pick("180以上");
        waitFor("the range", () -> find(root(remind), "久未" + u, false) == null);
        tap(remind, "久远" + u);
        follow(CustomerInfoActivity.class);
    }

    // ---- rules ----

    /** Cancelled, paid (status 3 with a payment) and shipped orders hide the buttons the code hides. */
    @Test
    public void statusHidesButtons() {
        String u = uid(), name = "状态" + u, c = customer(name, 0), p = product("甲" + u, "80");
        // Orders in status 2, 3 and 6, all opened from the same list.
        String cancelled = order(c, 2, "", p + ":1:80"), paid = order(c, 3, "", p + ":1:80"), shipped = order(c, 6, "", p + ":1:80");
        // The payment makes the status 3 order a paid one with one payment.
        server().add("pay", "{\"orderId\":\"" + paid + "\",\"paymentId\":\"83\",\"paymentName\":\"现金支付\",\"paymentAmount\":\"80\"}");
        SaleOrderActivity list = work(Host.login(), "销售订单", SaleOrderActivity.class);
        search(list, name);
        tap(list, cancelled);
        OrderInfoActivity info = follow(OrderInfoActivity.class);
        waitFor("the cancelled order", () -> "* 订单已经取消".equals(text(info, R.id.tv_status)));
        // A cancelled order hides its whole button row.
        visible(info, R.id.ll_state_0, false);
        tap(list, paid);
        OrderInfoActivity info3 = follow(OrderInfoActivity.class);
        see(info3, "付款信息(1)");
        // With one payment, the payments link reads 查看 instead of 添加.
        assertEquals("查看", text(info3, R.id.tv_payinfo_add));
        visible(info3, R.id.tv_cancel_order, false);
        visible(info3, R.id.tv_change_order, false);
        // For a paid status 3 order, only the action button stays visible.
        visible(info3, R.id.tv_add_pay, true);
        tap(list, shipped);
        OrderInfoActivity info6 = follow(OrderInfoActivity.class);
        waitFor("the shipped order", () -> text(info6, R.id.tv_order_id).equals(shipped));
        visible(info6, R.id.ll_state_0, false);
        // A shipped order hides the button row but shows the deliveries.
        visible(info6, R.id.ll_deliverinfo, true);
    }

    /** A user with only 3000 sees others' orders but may not edit, cancel or confirm receipt of them. */
    @Test
    public void authorityChecks() {
        String u = uid(), name = "权限" + u, c = customer(name, 0), p = product("甲" + u, "80"), acc = "177" + u;
        String o = order(c, 1, "", p + ":1:80");
        // A user holding only authority 3000. The orders above were created by user 31, so they
        // belong to someone else.
        server().add("user", "{\"account\":\"" + acc + "\",\"mobile\":\"" + acc + "\",\"pwd\":\"pw1234\",\"name\":\"业务员\",\"working\":1,\"authorities\":[\"3000\"]}");
        MainActivity main = Host.login(acc, "pw1234");
        OrderInfoActivity info = openOrder(main, name);
        // Each refused action shows its own message.
        expect(() -> click(info, R.id.tv_change_order), "您没有修改他人订单的权限");
        expect(() -> click(info, R.id.tv_cancel_order), "您没有取消他人订单的权限");
        String c4 = customer("收款" + name, 0);
        order(c4, 4, "", p + ":1:80");
        OrderInfoActivity info4 = openOrder(main, "收款" + name);
        // A status 4 order checks the permission to confirm payment.
        expect(() -> click(info4, R.id.tv_add_pay), "您没有确认付款的权限");
        // The server row is unchanged at status 1, and the detail stays open.
        assertEquals(1, server().row("order", o).get("status").getAsInt());
        assertFalse(info.isFinishing());
    }

    /** The server's refusal is shown: the order was paid meanwhile, so it can't be cancelled. */
    @Test
    public void cancelRefusedByServerIsShown() {
        String u = uid(), name = "拒绝" + u, c = customer(name, 0), p = product("甲" + u, "80");
        String o = order(c, 3, "", p + ":1:80");
        OrderInfoActivity info = openOrder(Host.login(), name);
        // The detail loads with no payments, so it still offers cancel.
        see(info, "付款信息(0)");
        // The payment is added only after the detail has loaded, so the screen does not know about
        // it.
        server().add("pay", "{\"orderId\":\"" + o + "\",\"paymentId\":\"83\",\"paymentName\":\"现金支付\",\"paymentAmount\":\"80\"}");
        click(info, R.id.tv_cancel_order);
        // The server's refusal message is shown, and the order stays at status 3 with the detail
        // open.
        expect(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right).performClick(), "订单当前状态不能取消");
        assertFalse(info.isFinishing());
        assertEquals(3, server().row("order", o).get("status").getAsInt());
    }
}
