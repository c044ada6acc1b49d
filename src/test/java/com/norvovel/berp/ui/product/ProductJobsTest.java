/*
 * Robolectric tests of the product tab, the product add and edit forms, the product picker used by
 * after-sales, and the photo viewers, each driven through the screens and checked against the
 * server rows. Tests seed data with server().add, building product JSON with product and unique
 * names with tag, so rows from other tests don't match; every test logs in through Host.login or
 * Host.typeLogin. Lists are read with row, which scrolls each adapter position into view before
 * reading its texts. The form flows share addProduct, which fills every field, adds a gallery
 * photo through pickFromGallery and waits until the form closes; openNewest then opens a brand
 * page's first row once the list shows that product.
 */
package com.norvovel.berp.ui.product;

import static berp.start.Host.follow;
import static berp.start.Host.server;
import static berp.start.Host.texts;
import static berp.start.Host.toast;
import static berp.start.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import berp.start.Host;

import com.google.gson.JsonObject;
import com.norvovel.berp.R;
import com.norvovel.berp.bean.ProductBean;
import com.norvovel.berp.net.HttpC;
import com.norvovel.berp.ui.MainActivity;
import com.norvovel.berp.ui.aftersales.AddAfterSaleActivity;
import com.norvovel.berp.ui.aftersales.AfterSalesListActivity;
import com.norvovel.berp.ui.common.PhotoListActivity;
import com.norvovel.berp.ui.common.PhotoShowActivity;
import com.norvovel.berp.ui.common.SelectCustomerActivity;
import com.norvovel.berp.ui.common.SelectProductActivity;
import com.norvovel.berp.ui.customer.CustomerInfoActivity;
import com.norvovel.berp.ui.customer.CustomerServiceActivity;
import com.norvovel.berp.ui.login.LoginActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Products, the product picker of orders and after-sales, and the photo viewers. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    /**
     * Raised on each use so values made in the same microsecond differ.
     */
    private static int seq;

    private static String tag() {
        // Example: 5123456789012 microseconds keeps 456789012 after the modulo, giving
        // P456789012-0 when seq is 0.
        return "P" + (System.nanoTime() / 1000 % 1_000_000_000L) + "-" + seq++;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void pause() {
        try {
            // A real sleep of 2.1 s on the wall clock, just over the 2 s window; an interrupt is
            // turned into a test failure.
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A product as the server stores it; wholesale = [levelId, price, ...]. */
    private static String product(String name, String brand, int onSale, String... wholesale) {
        // classificationId is the brand; the test uses 61 and 62.
        JsonObject p = new JsonObject();
        p.addProperty("name", name);
        p.addProperty("classificationId", brand);
        p.addProperty("factoryModel", "M-" + name);
        p.addProperty("productUnit", "台");
        p.addProperty("marketPrice", "12.5");
        p.addProperty("netPrice", "10");
        p.addProperty("onSale", onSale);
        p.addProperty("imageUrl", "127.0.0.1:" + server().port() + "/files/none.png");
        com.google.gson.JsonArray w = new com.google.gson.JsonArray();
        // Pairs are read two at a time; an odd count makes the last read overrun. Example: 51, 70,
        // 52, 66 give level 51 at 70 and level 52 at 66.
        for (int i = 0; i < wholesale.length; i += 2) {
            JsonObject x = new JsonObject();
            x.addProperty("customerLevelId", wholesale[i]);
            x.addProperty("price", wholesale[i + 1]);
            w.add(x);
        }
        p.add("wholesale", w);
        return p.toString();
    }

    /** Uploads a picture as the app does (after login); answers its server path. */
    private static String upload() {
        // The body has no media type; blockingFirst waits for the answer, and the path returned is
        // what the server later stores in imageUrl.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", "p.png", RequestBody.create(null, PNG));
        return HttpC.Companion.createApi().uploadCloudproduct(part).blockingFirst().getData().getFullFilePath();
    }

    private static ProductFragment productTab(MainActivity main) {
        main.findViewById(R.id.relative_menu_2).performClick();
        ProductFragment f = main.getProductFragment();
        // Waits until at least two brand pages exist.
        waitFor("the brand pages", () -> f.getFragments().size() >= 2);
        return f;
    }

    private static ProductSubFragment page(ProductFragment f, int i) {
        return (ProductSubFragment) f.getFragments().get(i);
    }

    private static List<String> names(List<ProductBean> l) {
        List<String> out = new ArrayList<>();
        for (ProductBean p : l) out.add(p.getName());
        return out;
    }

    /** The row of a list (or dialog) that shows this text, scrolled into view. */
    private static View row(RecyclerView rv, String text) {
        // Walks the adapter's item count, not the attached children, scrolling each position into
        // view so rows beyond the screen are bound before their texts are read.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            Host.pass(20);
            // The holder is null while the position is not laid out, and that position is skipped.
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            if (h != null && texts(h.itemView).contains(text)) return h.itemView;
        }
        throw new AssertionError("no row " + text);
    }

    /** Picks a brand (or another row) in the open CustomSelectDialog and confirms. */
    private static void choose(String text) {
        // The brand is tapped in the dialog's list, then the dialog's confirm button.
        row(Host.dialog().findViewById(R.id.recycler_customdialog_pro), text).performClick();
        Host.dialog().findViewById(R.id.tv_distribution_sure).performClick();
    }

    /** Drags the list by dy (up past its end: the next page; down from its top: a reload), as a user does. */

    /** The device intent the app started; checks its action. */
    private static Intent started(String action) {
        // With no intent recorded, i is null and getAction throws.
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertEquals(action, i.getAction());
        return i;
    }

    /**
     * Taps the photo box; the camera is offered (its capture intent goes to the device, and is cancelled
     * here), then the gallery hands back a picture. The picture is a content URI the device serves as a
     * stream (a file descriptor can't be closed in this JVM).
     */
    private static void pickFromGallery(Activity a) {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.tv_takepic_num).performClick();
        Host.dialog().findViewById(R.id.tv_popup_getpic_camera).performClick();
        Intent capture = started(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is asked to write into a FileProvider URI of the app.
        assertEquals("com.norvovel.berp.fileprovider", out.getAuthority());
        // A cancelled capture leaves the box empty and ready for another try.
        shadowOf(a).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_takepic_num).getVisibility());

        a.findViewById(R.id.tv_takepic_num).performClick();
        Host.dialog().findViewById(R.id.tv_popup_getpic_gallery).performClick();
        Intent pick = started(Intent.ACTION_PICK);
        // The gallery is asked for images from external storage.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // A fresh URI per call, and the content resolver serves the image bytes for it as a
        // stream.
        Uri photo = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + seq++);
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(PNG));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_takepic_pic).getVisibility());
    }

    /** The add form from the product tab's first brand: a gallery photo, this brand, the first level's price. */
    private static void addProduct(MainActivity main, String name, String brand) {
        main.findViewById(R.id.iv_add).performClick();
        ProductInfoAddActivity add = follow(ProductInfoAddActivity.class);
        // The form loads its default brand and the customer levels from the server before it can
        // be filled.
        waitFor("the brand and the levels", () -> add.getClassifId() != null && add.getLevelAdapter() != null);
        // The first brand is preselected, so the dialog is opened only for another brand.
        assertEquals("家用系列", text(add, R.id.tv_classification));
        if (!brand.equals("家用系列")) {
            add.findViewById(R.id.tv_classification).performClick();
            choose(brand);
        }
        pickFromGallery(add);
        type(add, R.id.et_model, "M-" + name);
        type(add, R.id.et_name, name);
        type(add, R.id.et_unit, "箱");
        type(add, R.id.et_saleprice, "128.5");
        type(add, R.id.et_onlineprice, "99");
        type(add, R.id.et_addres, "佛山");
        type(add, R.id.et_explain, "说明" + name);
        type(add, R.id.et_remark, "备注" + name);
        // tv_sale_new sets the status that the detail later shows, and the iv_saleprice tap is
        // what the later check of openMarketPrice equal to 1 rests on.
        add.findViewById(R.id.tv_sale_new).performClick();
        add.findViewById(R.id.iv_saleprice).performClick();
        RecyclerView levels = add.findViewById(R.id.recycler_product_level);
        ((EditText) row(levels, "一级").findViewById(R.id.et_input)).setText("88");
        add.findViewById(R.id.tv_addproduct_submit).performClick();
        waitFor("the product saved", add::isFinishing);
    }

    /** Taps the newest row of a brand's page, once it shows this product. */
    private static ProductNewInfoActivity openNewest(ProductFragment f, int page, String name) {
        ProductSubFragment p = page(f, page);
        // The newest product is first, so the list has reloaded once it leads with this name.
        waitFor("the list reloaded", () -> !p.getProducts().isEmpty() && name.equals(p.getProducts().get(0).getName()));
        RecyclerView rv = p.requireView().findViewById(R.id.recycler_common);
        row(rv, name).performClick();
        return follow(ProductNewInfoActivity.class);
    }

    private static List<String> levelRows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recycler_product_level);
        Host.pass(50);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            // texts returns a list, so the name prints in brackets; the checks therefore expect
            // rows such as [一级]=88.
            out.add(texts(v.findViewById(R.id.tv_name)) + "=" + ((TextView) v.findViewById(R.id.et_input)).getText());
        }
        return out;
    }

    @Test
    public void browseProductsByBrandInPages() {
        String t = tag();
        server().add("product", product(t + "-home", "61", 1));
        // i % 3 gives onSale 0, 1, 2 in turn; listed newest first, -21 has 0, -20 has 2 and -19
        // has 1, which the three label checks below rest on.
        for (int i = 0; i < 22; i++) server().add("product", product(t + "-" + i, "62", i % 3));
        Host.typeLogin(Host.toLogin(), "admin", "123456");
        ActivityController<MainActivity> screen = Host.next(MainActivity.class);
        MainActivity main = screen.get();
        ProductFragment f = productTab(main);
        RecyclerView titles = main.findViewById(R.id.recycler_title);
        assertTrue(texts(titles).containsAll(Arrays.asList("家用系列", "商用系列")));
        waitFor("the first brand's rows", () -> names(page(f, 0).getProducts()).contains(t + "-home"));

        row(titles, "商用系列").performClick();
        Host.pass(500);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_product)).getCurrentItem());
        ProductSubFragment p = page(f, 1);
        // The first page holds 20 of the brand's 22 products; the product of brand 61 is not among
        // them.
        waitFor("the first page", () -> p.getProducts().size() == 20);
        assertEquals(t + "-21", p.getProducts().get(0).getName());
        assertTrue(!names(p.getProducts()).contains(t + "-home"));
        RecyclerView rv = p.requireView().findViewById(R.id.recycler_common);
        // A row reads name, status label, model, unit and the market price.
        assertEquals(Arrays.asList(t + "-21", "停产", "型号  M-" + t + "-21", "单位  台", "¥ 12.5"), texts(row(rv, t + "-21")));
        assertEquals("新品", texts(row(rv, t + "-20")).get(1));
        assertEquals("在售", texts(row(rv, t + "-19")).get(1));

        // Scrolling to the last of the 20 rows and dragging up by 400 asks for the next page,
        // which holds the two oldest.
        rv.scrollToPosition(19);
        Host.pass(100);
        Host.drag(p.requireView().findViewById(R.id.refresh_common), -400);
        waitFor("the second page", () -> p.getProducts().size() > 20);
        assertEquals(Arrays.asList(t + "-1", t + "-0"), names(p.getProducts().subList(20, 22)));

        // Android recreates the screen (a rotation): the brand page it restores lists its own brand's products
        MainActivity again = screen.recreate().get();
        waitFor("the restored brand page's products", () -> {
            for (Fragment top : again.getSupportFragmentManager().getFragments()) {
                // Skips the product fragment that the new activity holds as its own and searches
                // the others, the ones Android restored, for the page named by name.
                if (top == again.getProductFragment() || !(top instanceof ProductFragment)) continue;
                for (Fragment sub : top.getChildFragmentManager().getFragments()) {
                    if (sub instanceof ProductSubFragment && "商用系列".equals(((ProductSubFragment) sub).getName())) return names(((ProductSubFragment) sub).getProducts()).contains(t + "-21");
                }
            }
            return false;
        });
    }

    @Test
    public void productAuthoritiesCoverTabAndRefuseAddAndEdit() {
        String none = tag(), view = tag(), t = tag();
        // Accounts are added straight on the server; one has no authorities, the other only 2000.
        server().add("user", "{\"account\":\"" + none + "\",\"pwd\":\"abc123\",\"name\":\"甲\",\"working\":1,\"authorities\":[]}");
        server().add("user", "{\"account\":\"" + view + "\",\"pwd\":\"abc123\",\"name\":\"乙\",\"working\":1,\"authorities\":[\"2000\"]}");
        server().add("product", product(t, "61", 1));

        MainActivity main = Host.login(none, "abc123");
        main.findViewById(R.id.relative_menu_2).performClick();
        Host.pass(100);
        // rl_auth is shown to the account without authorities and hidden for the one holding 2000.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_auth).getVisibility());
        main.findViewById(R.id.iv_add).performClick();
        assertEquals("您没有添加产品的权限", toast());

        main.findViewById(R.id.relative_menu_3).performClick();
        Host.pass(100);
        main.findViewById(R.id.tv_mine_out).performClick();
        Host.dialog().findViewById(R.id.tv_dialog_right).performClick();
        Host.typeLogin(follow(LoginActivity.class), view, "abc123");
        main = follow(MainActivity.class);
        ProductFragment f = productTab(main);
        assertEquals(View.GONE, main.findViewById(R.id.rl_auth).getVisibility());
        ProductNewInfoActivity info = openNewest(f, 0, t);
        waitFor("the detail", () -> t.equals(text(info, R.id.et_name)));
        info.findViewById(R.id.title_right).performClick();
        assertEquals("您没有修改产品的权限", toast());
        // The refusal starts no screen.
        assertTrue(shadowOf(app()).getNextStartedActivity() == null);
    }

    @Test
    public void addProductsThenListAndDetailShowThem() {
        MainActivity main = Host.login();
        ProductFragment f = productTab(main);
        String a = tag(), b = tag();
        addProduct(main, a, "家用系列");
        addProduct(main, b, "家用系列");
        ProductSubFragment p = page(f, 0);
        // b, added last, leads the list and a follows it.
        waitFor("both rows", () -> names(p.getProducts()).indexOf(b) == 0 && names(p.getProducts()).indexOf(a) == 1);

        ProductNewInfoActivity info = openNewest(f, 0, b);
        waitFor("the detail", () -> b.equals(text(info, R.id.et_name)));
        assertEquals("家用系列", text(info, R.id.tv_classification));
        assertEquals(Arrays.asList("M-" + b, "箱", "新品", "128.5", "99", "佛山", "说明" + b, "备注" + b),
                Arrays.asList(text(info, R.id.et_model), text(info, R.id.et_unit), text(info, R.id.et_status),
                        text(info, R.id.et_saleprice), text(info, R.id.et_onlineprice), text(info, R.id.et_addres),
                        text(info, R.id.et_explain), text(info, R.id.et_remark)));
        // Level one keeps the 88 typed in addProduct, and level two stays empty.
        assertTrue(levelRows(info).containsAll(Arrays.asList("[一级]=88", "[二级]=")));
        // The server stores openMarketPrice as 1 after the iv_saleprice tap in addProduct.
        assertEquals(1, server().row("product", info.getId()).get("openMarketPrice").getAsInt());
    }

    @Test
    public void productImageShowsFullScreenAndSavesToPictures() {
        MainActivity main = Host.login();
        ProductFragment f = productTab(main);
        String t = tag();
        addProduct(main, t, "商用系列");
        ProductNewInfoActivity info = openNewest(f, 1, t);
        String url = "https://" + server().row("product", info.getId()).get("imageUrl").getAsString();
        waitFor("the detail", () -> t.equals(text(info, R.id.et_name)));
        assertEquals("商用系列", text(info, R.id.tv_classification));
        info.findViewById(R.id.iv_cover).performClick();
        PhotoShowActivity show = follow(PhotoShowActivity.class);
        assertEquals(url, show.getIntent().getStringExtra("url"));
        assertEquals("产品图片", show.getTitleView().getText().toString());
        ImageView photo = show.findViewById(R.id.photo_show);
        // A BitmapDrawable shows that the picture was loaded.
        waitFor("the picture", () -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, show.findViewById(R.id.tv_share).getVisibility());

        show.findViewById(R.id.tv_down).performClick();
        waitFor("the saved picture", () -> "下载成功".equals(toast()));
        // The last broadcast is the media scan of the saved file, which must not be empty.
        Intent scan = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);

        // the list's cover opens the same picture
        show.finish();
        RecyclerView rv = page(f, 1).requireView().findViewById(R.id.recycler_common);
        row(rv, t).findViewById(R.id.iv_product_cover).performClick();
        // The list's cover opens the viewer with the same URL as the detail's cover.
        assertEquals(url, follow(PhotoShowActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editProductWithNewPhotoBrandAndLevelPrice() throws Exception {
        MainActivity main = Host.login();
        ProductFragment f = productTab(main);
        String t = tag();
        addProduct(main, t, "家用系列");
        ProductNewInfoActivity info = openNewest(f, 0, t);
        String id = info.getId(), oldImage = server().row("product", id).get("imageUrl").getAsString();
        waitFor("the detail", () -> t.equals(text(info, R.id.et_name)));

        info.findViewById(R.id.title_right).performClick();
        ProductInfoChangeActivity edit = follow(ProductInfoChangeActivity.class);
        assertEquals(t, text(edit, R.id.et_name));
        assertEquals("家用系列", text(edit, R.id.tv_classification));
        // The brand field gets its click listener only after the brands are loaded.
        waitFor("the brands", () -> edit.findViewById(R.id.tv_classification).hasOnClickListeners());
        edit.findViewById(R.id.tv_classification).performClick();
        choose("商用系列");
        ((EditText) row(edit.findViewById(R.id.recycler_product_level), "二级").findViewById(R.id.et_input)).setText("77");
        // The stored photo is removed first, so a new one can be taken.
        edit.findViewById(R.id.iv_takepic_delete).performClick();
        // the camera's photo comes back as a file:// URI
        edit.findViewById(R.id.tv_takepic_num).performClick();
        Host.dialog().findViewById(R.id.tv_popup_getpic_camera).performClick();
        Intent capture = started(MediaStore.ACTION_IMAGE_CAPTURE);
        // The image bytes are written into the activity's temp file, where a camera would put the
        // picture; RESULT_OK carries no data because the output location was set in the intent.
        java.nio.file.Files.write(edit.getTempFile().toPath(), PNG);
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.iv_takepic_pic).getVisibility());
        type(edit, R.id.et_name, t + "改");
        edit.findViewById(R.id.tv_sale_yes).performClick();
        edit.findViewById(R.id.tv_addproduct_submit).performClick();
        waitFor("the product saved", edit::isFinishing);

        waitFor("the detail reloaded", () -> (t + "改").equals(text(info, R.id.et_name)));
        assertEquals("商用系列", text(info, R.id.tv_classification));
        assertEquals("在售", text(info, R.id.et_status));
        // Level one keeps 88 from the add form and level two now has 77.
        assertTrue(levelRows(info).containsAll(Arrays.asList("[一级]=88", "[二级]=77")));
        String newImage = server().row("product", id).get("imageUrl").getAsString();
        // The new photo is uploaded and replaces the stored path.
        assertNotEquals(oldImage, newImage);

        // without a new photo the stored one is kept
        info.findViewById(R.id.title_right).performClick();
        ProductInfoChangeActivity again = follow(ProductInfoChangeActivity.class);
        type(again, R.id.et_name, t + "再改");
        again.findViewById(R.id.tv_addproduct_submit).performClick();
        waitFor("the detail reloaded", () -> (t + "再改").equals(text(info, R.id.et_name)));
        // Saving without a new photo leaves imageUrl as it was.
        assertEquals(newImage, server().row("product", id).get("imageUrl").getAsString());
    }

    @Test
    public void productFormsCheckTheirFieldsAndShowServerRefusal() {
        String t = tag();
        server().add("product", product(t, "61", 1));
        MainActivity main = Host.login();
        ProductFragment f = productTab(main);
        main.findViewById(R.id.iv_add).performClick();
        ProductInfoAddActivity add = follow(ProductInfoAddActivity.class);
        waitFor("the brand", () -> add.getClassifId() != null);
        // Without a photo the form is refused on the device at once.
        add.findViewById(R.id.tv_addproduct_submit).performClick();
        assertEquals("请上传照片", toast());
        pickFromGallery(add);
        type(add, R.id.et_model, "型号");
        type(add, R.id.et_unit, "台");
        // A name of spaces passes the device checks and reaches the server.
        type(add, R.id.et_name, "  ");
        pause(); // the submit button takes one tap in 2 s (wall clock)
        add.findViewById(R.id.tv_addproduct_submit).performClick();
        waitFor("the server's refusal", () -> "请输入产品名称".equals(toast()));
        assertTrue(!add.isFinishing());

        ProductNewInfoActivity info = openNewest(f, 0, t);
        waitFor("the detail", () -> t.equals(text(info, R.id.et_name)));
        info.findViewById(R.id.title_right).performClick();
        ProductInfoChangeActivity edit = follow(ProductInfoChangeActivity.class);
        // An emptied model is refused on the device without waiting for the server.
        type(edit, R.id.et_model, "");
        edit.findViewById(R.id.tv_addproduct_submit).performClick();
        assertEquals("请填写完整", toast());
    }

    @Test
    public void pickProductsForCustomerAtItsLevelPrice() {
        String t = tag();
        // The customer is at level 52, which decides the prices the picker shows.
        String customer = server().add("customer", "{\"customerName\":\"客户" + t + "\",\"businessName\":\"商号\",\"status\":1,"
                + "\"levelId\":\"52\",\"ownerUserId\":\"31\",\"ownerUserName\":\"管理员\"}");
        // Product a, brand 62, has prices for levels 51 and 52; product b, brand 61, has none.
        server().add("product", product(t + "-a", "62", 1, "51", "70", "52", "66"));
        server().add("product", product(t + "-b", "61", 0));
        MainActivity main = Host.login();
        main.findViewById(R.id.relative_menu_3).performClick();
        Host.pass(100);
        main.findViewById(R.id.ll_message).performClick();
        AfterSalesListActivity list = follow(AfterSalesListActivity.class);
        list.findViewById(R.id.title_right).performClick();
        AddAfterSaleActivity add = follow(AddAfterSaleActivity.class);
        add.findViewById(R.id.tv_manu).performClick();
        SelectCustomerActivity pickCustomer = follow(SelectCustomerActivity.class);
        RecyclerView customers = pickCustomer.findViewById(R.id.recycler_content);
        waitFor("the customers", () -> customers.getAdapter() != null && customers.getAdapter().getItemCount() > 0);
        row(customers, "客户" + t).performClick();
        pickCustomer.findViewById(R.id.tv_submit).performClick();
        Host.returnResult(pickCustomer, add, 3298);

        add.findViewById(R.id.tv_change_product).performClick();
        SelectProductActivity sel = follow(SelectProductActivity.class);
        // The picker gets the chosen customer's id.
        assertEquals(customer, sel.getCustomerId());
        waitFor("the products", () -> names(sel.getOldProducets()).contains(t + "-a"));
        ((EditText) sel.findViewById(R.id.et_search)).setText(t);
        ((EditText) sel.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search by tag gives both products, b before a.
        waitFor("the search", () -> names(sel.getOldProducets()).equals(Arrays.asList(t + "-b", t + "-a")));
        RecyclerView rv = sel.findViewById(R.id.recycler_selected_product);
        // a shows 66, its price for the customer's level 52; b has no level price and shows its
        // net price of 10.
        assertEquals("¥ 66", texts(row(rv, t + "-a")).get(3));
        assertEquals("¥ 10", texts(row(rv, t + "-b")).get(3));

        sel.findViewById(R.id.tv_classification).performClick();
        // Filtering by brand 62 leaves only a.
        choose("商用系列");
        waitFor("the brand's products", () -> names(sel.getOldProducets()).equals(Arrays.asList(t + "-a")));
        View a = row(rv, t + "-a");
        a.findViewById(R.id.iv_select).performClick();
        // Selecting and tapping plus once gives one selected product with a quantity of 2.
        a.findViewById(R.id.tv_jia).performClick();
        assertEquals("查看已选产品（1）", text(sel, R.id.tv_selproduct_selnum));
        assertEquals("2", ((TextView) row(rv, t + "-a").findViewById(R.id.et_num)).getText().toString());
        sel.findViewById(R.id.tv_submit).performClick();
        Host.returnResult(sel, add, 201);
        RecyclerView chosen = add.findViewById(R.id.recyler_product);
        // The after-sales row shows brand and name, model, unit and the quantity with two
        // decimals.
        assertEquals(Arrays.asList("商用系列/" + t + "-a", "M-" + t + "-a", "台", "2.00"), texts(row(chosen, "台")));
    }

    @Test
    public void servicePhotosPageAndSave() {
        String t = tag();
        MainActivity main = Host.login();
        // The uploads run after login; both paths are stored comma-separated in one imageUrl.
        String first = upload(), second = upload();
        String customer = server().add("customer", "{\"customerName\":\"客户" + t + "\",\"businessName\":\"商号\",\"status\":1,"
                + "\"levelId\":\"51\",\"ownerUserId\":\"31\",\"ownerUserName\":\"管理员\"}");
        server().add("service", "{\"customerId\":\"" + customer + "\",\"content\":\"回访" + t + "\",\"imageUrl\":\"" + first + "," + second + "\"}");
        main.findViewById(R.id.relative_menu_1).performClick();
        Host.pass(100);
        // Dragging the customer list down by 400 reloads it with the new customer.
        Host.drag(main.getCustomerFragment().requireView().findViewById(R.id.smart_order), 400);
        RecyclerView customers = main.getCustomerFragment().requireView().findViewById(R.id.recycler_content);
        waitFor("the customers", () -> customers.getAdapter() != null && customers.getAdapter().getItemCount() > 0);
        row(customers, "客户" + t).performClick();
        CustomerInfoActivity info = follow(CustomerInfoActivity.class);
        info.findViewById(R.id.tv_list_service_add).performClick();
        CustomerServiceActivity service = follow(CustomerServiceActivity.class);
        RecyclerView records = service.findViewById(R.id.recycler_common);
        waitFor("the records", () -> records.getAdapter() != null && records.getAdapter().getItemCount() > 0);
        RecyclerView pics = row(records, "回访" + t).findViewById(R.id.recycler_pics);
        // Tapping the first picture opens the viewer on 1 of 2; moving to page 1 shows 2 of 2.
        pics.getChildAt(0).findViewById(R.id.riv_item_takepic).performClick();

        PhotoListActivity photos = follow(PhotoListActivity.class);
        assertEquals("1/2", photos.getTitleView().getText().toString());
        ViewPager vp = photos.findViewById(R.id.vp_photo_list);
        vp.setCurrentItem(1);
        Host.pass(300);
        assertEquals("2/2", photos.getTitleView().getText().toString());
        // The picture on the current page is downloaded.
        photos.findViewById(R.id.tv_down).performClick();
        waitFor("the saved picture", () -> "下载成功".equals(toast()));
    }
}
