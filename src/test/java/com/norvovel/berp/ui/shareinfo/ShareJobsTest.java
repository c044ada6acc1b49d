/*
 * Robolectric tests that drive the shared-info screens (table, file and text sets, plus search)
 * and the shared-file host against a stub server reached through Host. Each test seeds rows with
 * server().add, logs in, and moves between screens by clicking list rows picked out by their text,
 * using follow to get the next activity. Outcomes are checked by polling with waitFor for toasts,
 * rows appearing or leaving, or server rows changing. Names carry a tag() suffix so the rows of
 * one test are not mistaken for rows another test left on the same server.
 */
package com.norvovel.berp.ui.shareinfo;

import static berp.start.Host.follow;
import static berp.start.Host.server;
import static berp.start.Host.toast;
import static berp.start.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import berp.start.Host;

import com.norvovel.berp.R;
import com.norvovel.berp.ui.HostActivity;
import com.norvovel.berp.ui.MainActivity;
import com.norvovel.berp.ui.common.TextWebViewActivity;
import com.norvovel.berp.ui.sharefile.ShareFileMainActivity;
import com.norvovel.berp.ui.sharefile.ShareFileRecycleActivity;
import com.norvovel.berp.ui.sharefile.ShareFolderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared info (with the search screen) and shared files. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    /**
     * Bumped on every tag() call; only its last decimal digit reaches the tag.
     */
    private static int seq;

    /** A unique tag of letters. */
    private static String tag() {
        StringBuilder b = new StringBuilder();
        // Microseconds are cut to their last nine digits, times ten plus seq's last digit, and
        // each decimal digit maps to a letter 'a'..'j'. Example: microseconds ending 000000123
        // with seq 4 give 1234, so "bcde". Long.toString drops leading zeros, so tags vary in
        // length.
        for (char c : Long.toString(System.nanoTime() / 1000 % 1_000_000_000L * 10 + seq++ % 10).toCharArray()) b.append((char) ('a' + c - '0'));
        return b.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The list's direct row that shows this text (laid out tall enough to bind every row), or null. */
    private static View find(RecyclerView rv, String text) {
        // A RecyclerView holds only the rows it has laid out, so a fixed 720 by 20000 exact
        // measure and layout bind every row of these short lists before the children are searched.
        // The first direct child whose collected texts contain the text wins.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 20000);
        for (int i = 0; i < rv.getChildCount(); i++) if (Host.texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        return null;
    }

    private static View row(RecyclerView rv, String text) {
        // The lambda cannot assign a local, so the match is passed out through a one-slot array;
        // waitFor keeps polling until a row is found.
        View[] hit = new View[1];
        waitFor("a row showing " + text, () -> (hit[0] = find(rv, text)) != null);
        return hit[0];
    }

    private static void gone(RecyclerView rv, String text) {
        waitFor(text + " to leave the list", () -> find(rv, text) == null);
    }

    private static void expectToast(String msg) {
        waitFor("the toast " + msg, () -> msg.equals(toast()));
    }

    private static void confirmDialog() {
        Host.dialog().findViewById(R.id.tv_dialog_right).performClick();
    }

    /**
     * Opens the work tab, lets Host.pass(100) run pending work, taps the menu row whose text is
     * entry, and returns the activity of the given type that the tap starts.
     */
    private static <T extends Activity> T openWork(MainActivity main, String entry, Class<T> type) {
        main.findViewById(R.id.relative_menu_0).performClick();
        Host.pass(100);
        row((RecyclerView) main.getWorfFragment().requireView().findViewById(R.id.recycler_work_menu), entry).performClick();
        return follow(type);
    }

    private static ShareInfoActivity sets(MainActivity main) {
        return openWork(main, "信息共享", ShareInfoActivity.class);
    }

    private static <T extends Activity> T openSet(ShareInfoActivity sets, String name, Class<T> type) {
        row((RecyclerView) sets.findViewById(R.id.recycler_shareinfomain), name).performClick();
        return follow(type);
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recycler_shareinfo_table);
    }

    /**
     * Sets the query, then fires the IME search action, just as the keyboard's search key would.
     */
    private static void search(Activity a, String text) {
        EditText et = a.findViewById(R.id.et_shareinfo_table_search);
        et.setText(text);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** A record of the seed table set "客户通讯录" (columns 161 姓名, 162 电话), as the PC side makes it. */
    private static String record(String name, String phone) {
        // Posts a record straight to the server and returns the id that server().row takes later.
        // Name and phone are spliced into the JSON unescaped, so they must not contain a quote or
        // backslash.
        return server().add("sharedInfo", "{\"sharedInfoSetId\":\"151\",\"createUserName\":\"王五\",\"values\":{\"161\":\"" + name + "\",\"162\":\"" + phone + "\"}}");
    }

    private static String file(String title, String fileName) {
        return server().add("sharedInfo", "{\"sharedInfoSetId\":\"152\",\"createUserName\":\"王五\",\"fileTitle\":\"" + title + "\",\"fileName\":\""
                + fileName + "\",\"fileUrl\":\"127.0.0.1/files/" + fileName + "\"}");
    }

    private static String textItem(String title, String content) {
        // Adds to text set 153; content is HTML that the text screen loads into a WebView.
        return server().add("sharedInfo", "{\"sharedInfoSetId\":\"153\",\"createUserName\":\"王五\",\"title\":\"" + title + "\",\"content\":\"" + content + "\"}");
    }

    /** Types into the form row labelled key. */
    private static void fill(RecyclerView form, String key, String value) {
        ((EditText) row(form, key).findViewById(R.id.et_shareinfo_subtable_value)).setText(value);
    }

    private static String value(RecyclerView form, String key) {
        return ((EditText) row(form, key).findViewById(R.id.et_shareinfo_subtable_value)).getText().toString();
    }

    /**
     * Taps the row's delete button, accepts the confirm dialog, and waits until no row shows the
     * text.
     */
    private static void deleteRow(RecyclerView rv, String text) {
        row(rv, text).findViewById(R.id.tv_item_shareinfo_delete).performClick();
        confirmDialog();
        gone(rv, text);
    }

    @Test
    public void setsListOpensEachByType() {
        String t = tag();
        // Makes one set per type, all sharing one tag, so each must open its own activity whose
        // title is the set name.
        for (String type : new String[]{"table", "file", "text"}) {
            server().add("sharedSet", "{\"sharedInfoName\":\"" + type + t + "\",\"sharedInfoSetType\":\"" + type + "\",\"createUserName\":\"王五\"}");
        }
        ShareInfoActivity sets = sets(Host.login());
        assertEquals("table" + t, text(openSet(sets, "table" + t, ShareInfoTableActivity.class), R.id.title_content));
        assertEquals("file" + t, text(openSet(sets, "file" + t, ShareInfoFileActivity.class), R.id.title_content));
        assertEquals("text" + t, text(openSet(sets, "text" + t, ShareInfoTextActivity.class), R.id.title_content));
    }

    @Test
    public void tableRecordsListAndSearch() {
        // After searching for a, b must drop out of the list while a's row still shows a's phone.
        String a = "甲" + tag(), b = "乙" + tag();
        record(a, "13800000001");
        record(b, "13800000002");
        ShareInfoTableActivity table = openSet(sets(Host.login()), "客户通讯录", ShareInfoTableActivity.class);
        row(list(table), a);
        row(list(table), b);
        search(table, a);
        gone(list(table), b);
        assertTrue(Host.texts(row(list(table), a)).contains("13800000001"));
    }

    @Test
    public void addRecordsFromTableHead() {
        ShareInfoTableActivity table = openSet(sets(Host.login()), "客户通讯录", ShareInfoTableActivity.class);
        String a = "丙" + tag(), b = "丁" + tag();
        // The empty name comes first: it submits a blank form, expects a refusal, and leaves the
        // form open. The two real names then each add a record through a fresh form.
        for (String name : new String[]{"", a, b}) {
            tap(table, R.id.title_right);
            ShareInfoTableAddActivity add = follow(ShareInfoTableAddActivity.class);
            RecyclerView form = add.findViewById(R.id.recycler_shareinfotable_edit);
            // Waits until the form's rows are bound before any field is touched.
            row(form, "电话");
            if (name.isEmpty()) {
                // nothing typed: the server refuses and the form shows why
                tap(add, R.id.tv_shareinfotable_submit);
                expectToast("请至少填写一项");
                // A refused submit must not close the form; the loop then opens a new one from the
                // table head.
                assertFalse(add.isFinishing());
                continue;
            }
            fill(form, "姓名", name);
            fill(form, "电话", "13900000000");
            tap(add, R.id.tv_shareinfotable_submit);
            expectToast("添加成功");
            waitFor("the form to close", add::isFinishing);
        }
        row(list(table), a);
        row(list(table), b);
    }

    @Test
    public void editAndDeleteRecord() {
        String a = "戊" + tag(), b = "己" + tag();
        record(a, "13700000001");
        String idB = record(b, "13700000002");
        ShareInfoTableActivity table = openSet(sets(Host.login()), "客户通讯录", ShareInfoTableActivity.class);
        row(list(table), a).findViewById(R.id.tv_item_shareinfo_edit).performClick();
        ShareInfoTableChangeActivity change = follow(ShareInfoTableChangeActivity.class);
        RecyclerView form = change.findViewById(R.id.recycler_shareinfotable_edit);
        // The edit form must start out filled with the record's current values.
        assertEquals(a, value(form, "姓名"));
        assertEquals("13700000001", value(form, "电话"));
        fill(form, "电话", "13711112222");
        tap(change, R.id.tv_shareinfotable_submit);
        expectToast("修改成功");
        // The row with the new phone must also show a, which proves the edit landed on a's record.
        waitFor("the edited record", () -> find(list(table), "13711112222") != null && Host.texts(find(list(table), "13711112222")).contains(a));

        deleteRow(list(table), b);
        // A delete in the list must remove the record from the server, not just hide its row.
        waitFor("the record to leave the server", () -> server().row("sharedInfo", idB) == null);
    }

    @Test
    public void fileSetListOpenAndDelete() {
        String a = "说明" + tag(), b = "价格" + tag();
        file(a, "spec.pdf");
        String idB = file(b, "price.xlsx");
        ShareInfoFileActivity files = openSet(sets(Host.login()), "产品资料", ShareInfoFileActivity.class);
        // File rows show the title plus the extension of fileName: title "价格" + tag with
        // price.xlsx shows as "价格" + tag + ".xlsx".
        row(list(files), b + ".xlsx");
        row(list(files), a + ".pdf").performClick();
        // Tapping a file row starts an ACTION_VIEW intent, caught here from the application's
        // shadow.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://127.0.0.1/files/spec.pdf", view.getDataString());
        deleteRow(list(files), b + ".xlsx");
        waitFor("the file to leave the server", () -> server().row("sharedInfo", idB) == null);
    }

    @Test
    public void textSetReadAndDelete() {
        String a = "制度" + tag(), b = "守则" + tag();
        textItem(a, "<p>内容" + a + "</p>");
        String idB = textItem(b, "<p>内容</p>");
        ShareInfoTextActivity texts = openSet(sets(Host.login()), "公司制度", ShareInfoTextActivity.class);
        assertEquals("公司制度", text(texts, R.id.title_content));
        row(list(texts), b);
        row(list(texts), a).performClick();
        TextWebViewActivity web = follow(TextWebViewActivity.class);
        assertEquals(a, text(web, R.id.title_content));
        // The WebView's last loadDataWithBaseURL call must carry the item's HTML unchanged.
        assertEquals("<p>内容" + a + "</p>", shadowOf((WebView) web.findViewById(R.id.web_text)).getLastLoadDataWithBaseURL().data);
        deleteRow(list(texts), b);
        waitFor("the text to leave the server", () -> server().row("sharedInfo", idB) == null);
    }

    @Test
    public void searchFindsEverySetAndShowsTableHit() {
        // k is unique, so each group must report exactly one hit.
        String k = tag();
        textItem("规章" + k, "<p>x</p>");
        file("资料" + k, "k.pdf");
        String id = record("庚" + k, "13600000000");
        ShareInfoActivity sets = sets(Host.login());
        tap(sets, R.id.title_right);
        ShareInfoSearchActivity s = follow(ShareInfoSearchActivity.class);
        search(s, k);
        // The three group counts may update at different moments, so all are checked in one poll.
        waitFor("a hit in every group", () -> "文本（1）".equals(text(s, R.id.tv_text)) && "文件（1）".equals(text(s, R.id.tv_file))
                && "表格（1）".equals(text(s, R.id.tv_table)));
        row((RecyclerView) s.findViewById(R.id.recycler_shareinfo_text), "规章" + k);
        row((RecyclerView) s.findViewById(R.id.recycler_shareinfo_file), "资料" + k);
        // Table hits show as "column：value" pairs joined by two spaces; tapping one opens the
        // record's edit form.
        row(list(s), "姓名：庚" + k + "  电话：13600000000").performClick();
        ShareInfoTableChangeActivity rec = follow(ShareInfoTableChangeActivity.class);
        RecyclerView form = rec.findViewById(R.id.recycler_shareinfotable_edit);
        assertEquals("庚" + k, value(form, "姓名"));
        fill(form, "电话", "13622223333");
        tap(rec, R.id.tv_shareinfotable_submit);
        expectToast("修改成功");
        // Checked right after the success toast: column 162 of the stored record must hold the new
        // phone.
        assertEquals("13622223333", server().row("sharedInfo", id).getAsJsonObject("values").get("162").getAsString());
    }

    @Test
    public void withoutAuthority8004NoAddEditOrDelete() {
        // An 11-digit account: "136" plus microseconds mod 100000000, zero-padded to eight digits.
        String acc = "136" + String.format("%08d", System.nanoTime() / 1000 % 100_000_000);
        // This user holds authority 8000 only, so the add, edit and delete controls checked below
        // must all be hidden.
        server().add("user", "{\"account\":\"" + acc + "\",\"mobile\":\"" + acc + "\",\"pwd\":\"abc123\",\"name\":\"读者\",\"working\":1,\"authorities\":[\"8000\"]}");
        String a = "辛" + tag(), f = "册" + tag(), t = "则" + tag();
        record(a, "13500000000");
        file(f, "r.pdf");
        textItem(t, "<p>x</p>");
        ShareInfoActivity sets = sets(Host.login(acc, "abc123"));
        ShareInfoTableActivity table = openSet(sets, "客户通讯录", ShareInfoTableActivity.class);
        // The table head's add button must be gone for this user.
        assertEquals(View.GONE, table.findViewById(R.id.title_right).getVisibility());
        View r = row(list(table), a);
        assertEquals(View.GONE, r.findViewById(R.id.tv_item_shareinfo_edit).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.tv_item_shareinfo_delete).getVisibility());
        ShareInfoFileActivity files = openSet(sets, "产品资料", ShareInfoFileActivity.class);
        assertEquals(View.GONE, row(list(files), f + ".pdf").findViewById(R.id.tv_item_shareinfo_delete).getVisibility());
        ShareInfoTextActivity texts = openSet(sets, "公司制度", ShareInfoTextActivity.class);
        assertEquals(View.GONE, row(list(texts), t).findViewById(R.id.tv_item_shareinfo_delete).getVisibility());
    }

    // ---- shared files (the shared-file host) ----

    /** A top folder, as the PC client makes it; returns its id. */
    private static String folder(String name, String parent) {
        // Tests pass parent "0" for a top-level folder and a folder id to nest one; the id is
        // returned for later lookups.
        return server().add("folder", "{\"folderName\":\"" + name + "\",\"parentId\":\"" + parent + "\",\"remarkName\":\"备注\",\"createUserName\":\"王五\"}");
    }

    private static String shareFile(String name, String folder, String extra) {
        // extra is spliced in after createUserName, so it is either empty or begins with a comma,
        // such as a deletedTime field.
        return server().add("shareFile", "{\"fileName\":\"" + name + "\",\"fileType\":\"pdf\",\"folderId\":\"" + folder
                + "\",\"remarkName\":\"备注\",\"createUserName\":\"王五\"" + extra + "}");
    }

    /** The list of the folder's tab, after tapping the tab. */
    private static RecyclerView folderPage(ShareFileMainActivity main, String name) {
        // Taps the folder's tab, lets a second pass, then takes the fragment at the ViewPager's
        // current index and checks it belongs to that folder.
        row((RecyclerView) main.findViewById(R.id.recycler_sharefile), name).performClick();
        Host.pass(1000);
        ShareFolderFragment page = (ShareFolderFragment) main.getFragments().get(((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.vp_sharefile)).getCurrentItem());
        assertEquals(name, page.getName());
        return page.requireView().findViewById(R.id.recycler_common);
    }

    @Test
    public void browseSharedFolders() {
        String t = tag();
        String top = folder("目录" + t, "0");
        String sub = folder("子目录" + t, top);
        shareFile("手册" + t + ".pdf", top, "");
        shareFile("报价" + t + ".pdf", top, "");
        shareFile("合同" + t + ".pdf", sub, "");
        RecyclerView page = folderPage(openWork(Host.login(), "共享文件", ShareFileMainActivity.class), "目录" + t);
        // Folders and files are told apart by their row labels, "文件夹：" and "文    件：".
        assertTrue(Host.texts(row(page, "子目录" + t)).contains("文件夹："));
        assertTrue(Host.texts(row(page, "手册" + t + ".pdf")).contains("文    件："));
        row(page, "报价" + t + ".pdf");
        row(page, "子目录" + t).findViewById(R.id.tv_item_sharefile_show).performClick();
        // Host.next hands back the controller rather than the activity so that the screen can be
        // recreated below.
        org.robolectric.android.controller.ActivityController<HostActivity> screen = Host.next(HostActivity.class);
        HostActivity inner = screen.get();
        assertEquals("子目录" + t, text(inner, R.id.title_content));
        row((RecyclerView) inner.findViewById(R.id.recycler_common), "合同" + t + ".pdf");
        // Android recreates the screen (a rotation): the folder page it restores lists the same folder
        row((RecyclerView) screen.recreate().get().findViewById(R.id.recycler_common), "合同" + t + ".pdf");
    }

    @Test
    public void moveFileAndFolderToRecycleBin() {
        String t = tag();
        String top = folder("目录" + t, "0");
        String sub = folder("子目录" + t, top);
        String f = shareFile("手册" + t + ".pdf", top, "");
        RecyclerView page = folderPage(openWork(Host.login(), "共享文件", ShareFileMainActivity.class), "目录" + t);
        // The file is binned first, then the subfolder; each needs the confirm dialog, which names
        // the item.
        for (String name : new String[]{"手册" + t + ".pdf", "子目录" + t}) {
            row(page, name).findViewById(R.id.tv_item_sharefile_recyle).performClick();
            assertTrue(Host.texts(Host.dialog().getWindow().getDecorView()).contains("请确认是否将" + name + "丢入垃圾箱。"));
            confirmDialog();
            expectToast("已添加到垃圾箱");
            gone(page, name);
        }
        // Binning sets deletedTime on the server row instead of removing it.
        assertTrue(server().row("shareFile", f).has("deletedTime"));
        assertTrue(server().row("folder", sub).has("deletedTime"));
    }

    @Test
    public void recycleBinListAndRestore() {
        String t = tag();
        String top = folder("目录" + t, "0");
        // A deletedTime in extra seeds this file as already in the bin.
        String f = shareFile("旧稿" + t + ".pdf", top, ",\"deletedTime\":\"2024-01-02 10:00:00\"");
        // Added as a raw folder row so that it, too, starts in the bin.
        server().add("folder", "{\"folderName\":\"旧目录" + t + "\",\"parentId\":\"" + top + "\",\"deletedTime\":\"2024-01-02 10:00:00\"}");
        ShareFileMainActivity main = openWork(Host.login(), "共享文件", ShareFileMainActivity.class);
        RecyclerView page = folderPage(main, "目录" + t);
        tap(main, R.id.tv_recycle);
        ShareFileRecycleActivity bin = follow(ShareFileRecycleActivity.class);
        RecyclerView binList = bin.findViewById(R.id.recycler_common);
        assertTrue(Host.texts(row(binList, "旧目录" + t)).contains("文件夹："));
        // Restoring is the bin row's tv_item_sharefile_download button, followed by the confirm
        // dialog.
        row(binList, "旧稿" + t + ".pdf").findViewById(R.id.tv_item_sharefile_download).performClick();
        confirmDialog();
        expectToast("已还原");
        gone(binList, "旧稿" + t + ".pdf");
        // Restoring clears deletedTime on the server row.
        assertFalse(server().row("shareFile", f).has("deletedTime"));
        // The folder page opened before the bin must list the restored file again.
        row(page, "旧稿" + t + ".pdf");
    }

    @Test
    public void fileHostRefusesAnotherToken() {
        MainActivity main = Host.login();
        // The system property is JVM-wide, so finally clears it even when the toast wait fails,
        // keeping later tests from seeing it.
        System.setProperty("berp.stub.fileToken", "another");
        try {
            openWork(main, "共享文件", ShareFileMainActivity.class);
            expectToast("token无效");
        } finally {
            System.clearProperty("berp.stub.fileToken");
        }
    }
}
