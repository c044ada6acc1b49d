/*
 * Drives the system-settings screens under Robolectric against the stub server: departments,
 * roles, users, payment methods, logistics companies, invoice contents, invoice addresses and the
 * login log. Tests seed data with server().add, reach settings through the fourth bottom tab, and
 * act through the same helpers: tapFollow and open start screens, enter and pick fill the app's
 * dialogs, and row scans a list by scrolling through it. Add and edit screens are opened with open
 * so that the list's ActivityController is kept, and back resumes the list once the form finishes,
 * which reloads it. Several tests log out and in again to check what a given account's authorities
 * or working state allow.
 */
package com.norvovel.berp.ui.system;

import static berp.start.Host.follow;
import static berp.start.Host.server;
import static berp.start.Host.texts;
import static berp.start.Host.toast;
import static berp.start.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import berp.start.Host;

import com.google.gson.JsonObject;
import com.norvovel.berp.R;
import com.norvovel.berp.net.HttpC;
import com.norvovel.berp.ui.MainActivity;
import com.norvovel.berp.ui.login.LoginActivity;
import com.norvovel.berp.ui.mine.PsdChangeActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** System settings: departments, roles, users, payment methods, logistics, invoice contents and addresses, login log. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {
    /**
     * Counter mixed into uniq and mobile so that values made in the same tick still differ.
     */
    private static int seq;

    private static String uniq(String prefix) {
        // Adds the counter to nanoTime mod 10^8 and writes the result in base 36. For example
        // 12345678 becomes "7clzi", so uniq("x") gives "x7clzi".
        return prefix + Long.toString(System.nanoTime() % 100_000_000 + seq++, 36);
    }

    private static String mobile() {
        // An eleven-digit mobile: 137 followed by (microseconds + counter) mod 10^8, zero-padded.
        // For example 42 gives "13700000042".
        return "137" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100_000_000);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Mine tab → settings. */
    private static SettingActivity settings(MainActivity main) {
        // The fourth bottom tab holds the settings entry; the pause lets the tab's fragment settle
        // before the entry is tapped.
        main.findViewById(R.id.relative_menu_3).performClick();
        Host.pass(100);
        main.findViewById(R.id.ll_setting).performClick();
        return follow(SettingActivity.class);
    }

    private static <T extends Activity> T tapFollow(Activity from, int id, Class<T> type) {
        tap(from, id);
        return follow(type);
    }

    /** Taps and starts the screen it opens, keeping its controller so the user can come back to it. */
    private static <T extends Activity> ActivityController<T> open(View v, Class<T> type) {
        // Host.next returns the started screen's controller rather than only the activity, so the
        // caller can drive its lifecycle.
        v.performClick();
        return Host.next(type);
    }

    /** The screen that closed hands back to the one below it, which comes to the front again. */
    private static void back(Activity closed, ActivityController<?> below) {
        // Forms finish themselves after a successful save; waiting first makes sure the save went
        // through before the list is resumed.
        waitFor("the screen to close", closed::isFinishing);
        Host.back(below);
    }

    /** The row of a list that shows this text (scrolled into view), or null. */
    private static View row(RecyclerView rv, String text) {
        // Visits every adapter position, scrolling to it and pausing so its view holder binds, so
        // rows beyond the screen are found too.
        Host.pass(20);
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            Host.pass(20);
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            // The row's texts are joined with "|", so a search like "员2|" matches the text ending
            // in 员2 but not 员20 or 员21.
            if (h != null && String.join("|", texts(h.itemView)).contains(text)) return h.itemView;
        }
        return null;
    }

    private static View row(Activity a, String text) {
        return row((RecyclerView) a.findViewById(R.id.recycler_common), text);
    }

    private static View waitRow(Activity a, String text) {
        View[] r = new View[1];
        waitFor("a row with " + text, () -> (r[0] = row(a, text)) != null);
        return r[0];
    }

    /** Waits for the row with key to show text too. */
    private static void waitRow(Activity a, String key, String text) {
        // Polls until the row with key exists and one of its texts equals text, used to see an
        // edit arrive after the list reloads.
        waitFor("a row with " + key + " and " + text, () -> {
            View r = row(a, key);
            return r != null && texts(r).contains(text);
        });
    }

    private static void waitGone(Activity a, String text) {
        waitFor("no row with " + text, () -> row(a, text) == null);
    }

    private static void confirm() {
        // Taps the right-hand (confirm) button of the dialog that is currently showing.
        Host.dialog().findViewById(R.id.tv_dialog_right).performClick();
    }

    /** Types into the EditDialog that is showing and taps its OK. */
    private static void enter(String text) {
        Dialog d = Host.dialog();
        ((EditText) d.findViewById(R.id.ev_editnum_num)).setText(text);
        d.findViewById(R.id.tv_dialog_right).performClick();
    }

    /** Picks the row with this text in the CustomSelectDialog that is showing. */
    private static void pick(String text) {
        Dialog d = Host.dialog();
        View r = row((RecyclerView) d.findViewById(R.id.recycler_customdialog_pro), text);
        // Fails at once with the missing choice's text, rather than throwing when clicking null.
        assertNotNull("no choice " + text, r);
        r.performClick();
        // Picking a row only selects it; the sure button applies the choice.
        d.findViewById(R.id.tv_distribution_sure).performClick();
    }

    private static void waitToast(String text) {
        waitFor("the toast " + text, () -> text.equals(toast()));
    }

    private static MainActivity relogin(MainActivity main, String account, String pwd) {
        // Logs out from the mine tab, confirms, and logs back in as another account, returning the
        // new main screen.
        main.findViewById(R.id.relative_menu_3).performClick();
        Host.pass(100);
        main.findViewById(R.id.tv_mine_out).performClick();
        confirm();
        LoginActivity login = follow(LoginActivity.class);
        Host.typeLogin(login, account, pwd);
        return follow(MainActivity.class);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A user that the company already has (made outside the app's screens). */
    private static String addUser(String name, String account, String pwd, String roleId) {
        // Every such user joins department 11 with a fresh mobile and working set to 1, so they
        // can log in.
        return server().add("user", "{\"name\":\"" + name + "\",\"account\":\"" + account + "\",\"mobile\":\"" + mobile()
                + "\",\"pwd\":\"" + pwd + "\",\"sex\":0,\"working\":1,\"departmentId\":\"11\",\"roleId\":\"" + roleId + "\"}");
    }

    // ---- departments ----

    @Test
    public void departmentsAddRenameDelete() {
        DepartmentListActivity list = tapFollow(settings(Host.login()), R.id.tv_department_manager, DepartmentListActivity.class);
        // The seeded department is in use, so its row has no delete control.
        View seeded = waitRow(list, "总经办");
        assertFalse("a department in use can't be deleted", texts(seeded).contains("删除"));
        String a = uniq("销售部"), b = uniq("售后部");
        // The list's right-hand title button opens the name dialog for a new department.
        list.getRightView().performClick();
        enter(a);
        waitRow(list, a);
        list.getRightView().performClick();
        enter(b);
        assertTrue(texts(waitRow(list, b)).contains("删除"));
        assertNotNull(row(list, a));

        // Renaming reuses the same dialog through the row's edit control.
        waitRow(list, a).findViewById(R.id.tv_edit).performClick();
        enter(a + "一");
        waitRow(list, a + "一");
        waitRow(list, b).findViewById(R.id.tv_delete).performClick();
        confirm();
        waitGone(list, b);
        assertNotNull(row(list, a + "一"));
    }

    // ---- roles ----

    @Test
    public void rolesAddEditDelete() {
        SettingActivity s = settings(Host.login());
        ActivityController<RoleListActivity> lc = open(s.findViewById(R.id.tv_role_manager), RoleListActivity.class);
        RoleListActivity list = lc.get();
        // The seeded role has staff, so its row offers no delete.
        assertFalse("a role with staff can't be deleted", texts(waitRow(list, "总经办-管理员")).contains("删除"));
        String dep = uniq("研发部");
        // A fresh department is made so the pick below has a choice unique to this run.
        server().add("department", "{\"name\":\"" + dep + "\"}");
        String r1 = uniq("工程师"), r2 = uniq("测试员");
        for (String r : new String[]{r1, r2}) {
            RoleAddActivity add = open(list.getRightView(), RoleAddActivity.class).get();
            type(add, R.id.et_name, r);
            type(add, R.id.tv_des, r + "的职责");
            // The first submit has no department and must be refused with a toast before one is
            // picked.
            tap(add, R.id.tv_submit);
            assertEquals("请选择部门", toast());
            tap(add, R.id.tv_department);
            pick(dep);
            tap(add, R.id.tv_submit);
            back(add, lc);
        }
        // Role rows show "department-role", so both new roles appear under the new department.
        waitRow(list, dep + "-" + r2);
        View row = row(list, dep + "-" + r1);
        assertTrue(texts(row).contains("岗位描述:" + r1 + "的职责"));

        RoleAddActivity edit = open(row.findViewById(R.id.tv_edit), RoleAddActivity.class).get();
        // The edit form loads the department name asynchronously, so the test waits for it before
        // editing.
        waitFor("the department name", () -> dep.equals(((TextView) edit.findViewById(R.id.tv_department)).getText().toString()));
        assertEquals(r1, ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        type(edit, R.id.et_name, r1 + "二");
        tap(edit, R.id.tv_department);
        pick("总经办");
        tap(edit, R.id.tv_submit);
        back(edit, lc);
        waitRow(list, "总经办-" + r1 + "二");

        waitRow(list, r2).findViewById(R.id.tv_delete).performClick();
        confirm();
        waitGone(list, r2);
    }

    // ---- users: list, search, paging, delete ----

    @Test
    public void usersListSearchPageAndDelete() {
        String tag = uniq("翻页");
        String[] ids = new String[21];
        // Adds 21 filler users, more than one page of 20, so paging has something to load.
        for (int i = 0; i < 21; i++) ids[i] = addUser(tag + "员" + i, tag + "ac" + i, "123456", "21");
        String boss = uniq("人事");
        // This account holds only the authority listed here, and its settings are expected to show
        // the user manager alone.
        server().add("user", "{\"name\":\"" + boss + "\",\"account\":\"" + boss + "\",\"mobile\":\"" + mobile()
                + "\",\"pwd\":\"654321\",\"working\":1,\"roleId\":\"21\",\"authorities\":[\"9003\"]}");
        SettingActivity s = settings(Host.login(boss, "654321"));
        for (int id : new int[]{R.id.tv_setting_customer, R.id.tv_department_manager, R.id.tv_role_manager, R.id.tv_workflow_manager,
                R.id.tv_payment_manager, R.id.tv_logistics_manager, R.id.tv_invoice_manager, R.id.tv_login_manager}) {
            assertFalse(shown(s, id));
        }
        assertTrue(shown(s, R.id.tv_user_manager));
        UserListActivity list = tapFollow(s, R.id.tv_user_manager, UserListActivity.class);
        waitRow(list, boss);
        // The first page holds exactly 20 users.
        assertEquals(20, list.getUsers().size());
        assertNotNull(row(list, tag + "员2|"));
        // 员1 is expected to fall beyond the first page.
        assertNull(row(list, tag + "员1|"));

        RecyclerView rv = list.findViewById(R.id.recycler_common);
        // Scrolls to the last loaded row first; the pull-up only loads more from the end of the
        // list.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        Host.pass(50);
        pullUp(list.findViewById(R.id.refresh_common));
        waitFor("page 2", () -> list.getCurrent() == 2 && list.getUsers().size() > 20);
        assertNotNull(row(list, tag + "员0|"));

        EditText search = list.findViewById(R.id.et_search);
        search.setText(tag + "员1");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching 员1 matches 员1 and 员10 to 员19, which makes 11 rows.
        assertEquals(11, rv.getAdapter().getItemCount());
        search.setText(tag + "员7");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(texts(row(list, tag + "员7")).contains("账号:" + tag + "ac7  总经办"));

        row(list, tag + "员7").findViewById(R.id.tv_delete).performClick();
        confirm();
        // After a delete the list is expected to reload from page 1, not stay on the searched
        // page.
        waitFor("the deleted user gone", () -> server().row("user", ids[7]) == null && list.getCurrent() == 1 && !list.getUsers().isEmpty());
        assertNull(row(list, tag + "员7"));

        search.setText(boss);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        row(list, boss).findViewById(R.id.tv_delete).performClick();
        confirm();
        // The logged-in account can't delete itself; its row must remain.
        waitToast("不能删除当前登录的账号");
        assertNotNull(row(list, boss));
        // The filler users go again, so that other screens' user pickers stay short.
        for (String id : ids) if (server().row("user", id) != null) HttpC.Companion.createApi().userDelete(id).blockingFirst();
    }

    // ---- add an employee, who then logs in with the role's authorities ----

    @Test
    public void addEmployeesThenOneLogsIn() {
        String role = uniq("文员");
        // A role carrying two authorities, used to check which settings entries the new employee
        // sees.
        server().add("role", "{\"name\":\"" + role + "\",\"departmentId\":\"11\",\"explain\":\"\",\"authorities\":[\"9000\",\"9007\"]}");
        MainActivity main = Host.login();
        ActivityController<UserListActivity> lc = open(settings(main).findViewById(R.id.tv_user_manager), UserListActivity.class);
        String[] names = {uniq("王五"), uniq("赵六")};
        String[] mobiles = {mobile(), mobile()};
        for (int i = 0; i < 2; i++) {
            UserAddActivity add = open(lc.get().getRightView(), UserAddActivity.class).get();
            if (i == 0) {
                // The first pass walks through each validation toast in order: empty form, a
                // five-character password, mismatched passwords, then no role picked.
                tap(add, R.id.tv_save);
                assertEquals("请填写完整", toast());
            }
            type(add, R.id.et_name, names[i]);
            type(add, R.id.et_login, names[i]);
            type(add, R.id.et_phone, mobiles[i]);
            if (i == 0) {
                type(add, R.id.et_psd, "12345");
                tap(add, R.id.tv_save);
                assertEquals("密码长度不得小于6位大于18位", toast());
                type(add, R.id.et_psd, "abc123");
                type(add, R.id.et_psdagain, "abc124");
                tap(add, R.id.tv_save);
                assertEquals("两次密码输入不一样", toast());
            }
            type(add, R.id.et_psd, "abc123");
            type(add, R.id.et_psdagain, "abc123");
            if (i == 0) {
                tap(add, R.id.tv_save);
                assertEquals("请填写完整", toast());
            }
            // The role picker gets its click listener only after the roles have loaded, so tapping
            // earlier would do nothing.
            waitFor("the roles", () -> add.findViewById(R.id.tv_post).hasOnClickListeners());
            tap(add, R.id.tv_post);
            pick("总经办-" + role);
            // Tapping tv_men leaves sex stored as 1, as checked against the server below.
            tap(add, R.id.tv_men);
            tap(add, R.id.tv_save);
            back(add, lc);
        }
        waitRow(lc.get(), names[1]);
        assertTrue(texts(row(lc.get(), names[0])).contains("账号:" + names[0] + "  总经办"));
        // Finds the new user's id through the list's loaded users, then reads the stored row.
        JsonObject u = server().row("user", lc.get().getUsers().stream().filter(x -> names[0].equals(x.name)).findFirst().get().id);
        assertEquals(1, u.get("sex").getAsInt());
        assertEquals(1, u.get("working").getAsInt());
        assertEquals(mobiles[0], u.get("mobile").getAsString());

        SettingActivity s = settings(relogin(main, names[0], "abc123"));
        // The new employee's settings show only the entries that the role's two authorities allow.
        assertTrue(shown(s, R.id.tv_department_manager) && shown(s, R.id.tv_login_manager) && shown(s, R.id.tv_invoice_address));
        for (int id : new int[]{R.id.tv_setting_customer, R.id.tv_role_manager, R.id.tv_user_manager, R.id.tv_workflow_manager,
                R.id.tv_payment_manager, R.id.tv_logistics_manager, R.id.tv_invoice_manager}) {
            assertFalse(shown(s, id));
        }
    }

    // ---- edit an employee; one who has left can't log in ----

    @Test
    public void editEmployee() {
        String name = uniq("孙七"), acc = uniq("sq");
        String id = addUser(name, acc, "pw1234", "21");
        MainActivity main = Host.login();
        ActivityController<UserListActivity> lc = open(settings(main).findViewById(R.id.tv_user_manager), UserListActivity.class);
        // Tapping the whole row, not a control in it, opens the change screen.
        UserChangeActivity ch = open(waitRow(lc.get(), name), UserChangeActivity.class).get();
        waitFor("the user", () -> name.equals(((EditText) ch.findViewById(R.id.et_name)).getText().toString()));
        assertEquals(acc, ((EditText) ch.findViewById(R.id.et_login)).getText().toString());
        // The login account is shown but can't be edited.
        assertFalse(ch.findViewById(R.id.et_login).isEnabled());
        assertEquals("总经办-管理员", ((TextView) ch.findViewById(R.id.tv_post)).getText().toString());
        // Clearing a required field must block the save.
        type(ch, R.id.et_name, "");
        tap(ch, R.id.tv_save);
        assertEquals("请填写完整", toast());
        String mob = mobile();
        type(ch, R.id.et_name, name + "改");
        type(ch, R.id.et_phone, mob);
        tap(ch, R.id.tv_men);
        // tv_jianzhi toggles the working state; the server row must then hold working 0.
        tap(ch, R.id.tv_jianzhi);
        tap(ch, R.id.tv_save);
        back(ch, lc);
        assertTrue(texts(waitRow(lc.get(), name + "改")).contains("账号:" + acc + "  总经办"));
        JsonObject u = server().row("user", id);
        assertEquals(mob, u.get("mobile").getAsString());
        assertEquals(1, u.get("sex").getAsInt());
        assertEquals(0, u.get("working").getAsInt());

        UserChangeActivity again = open(row(lc.get(), name + "改"), UserChangeActivity.class).get();
        waitFor("the user", () -> mob.equals(((EditText) again.findViewById(R.id.et_phone)).getText().toString()));
        // Reopening shows the saved state: the working choice reads 离职, and both chosen options
        // are drawn in the theme colour.
        assertEquals("离职", ((TextView) again.findViewById(R.id.tv_jianzhi)).getText().toString());
        assertEquals(again.getResources().getColor(R.color.theme_color), ((TextView) again.findViewById(R.id.tv_jianzhi)).getCurrentTextColor());
        assertEquals(again.getResources().getColor(R.color.theme_color), ((TextView) again.findViewById(R.id.tv_men)).getCurrentTextColor());

        main.findViewById(R.id.tv_mine_out).performClick();
        confirm();
        Host.typeLogin(follow(LoginActivity.class), acc, "pw1234");
        // An account whose working state is 0 is refused at login with its own toast.
        waitToast("该账号已离职，不能登录");
    }

    // ---- an admin resets an employee's password, who then logs in with it ----

    @Test
    public void adminResetsPasswordThenEmployeeLogsIn() {
        String role = uniq("仓管");
        // A role made without authorities, so the employee who later logs in has no settings
        // entry.
        String roleId = server().add("role", "{\"name\":\"" + role + "\",\"departmentId\":\"11\",\"explain\":\"\"}");
        String name = uniq("周八"), acc = uniq("zb");
        String id = addUser(name, acc, "old123", roleId);
        MainActivity main = Host.login();
        ActivityController<UserListActivity> lc = open(settings(main).findViewById(R.id.tv_user_manager), UserListActivity.class);
        UserChangeActivity ch = open(waitRow(lc.get(), name), UserChangeActivity.class).get();
        // The password field on the change screen opens the password screen rather than being
        // typed into.
        PsdChangeActivity p = open(ch.findViewById(R.id.et_psd), PsdChangeActivity.class).get();
        type(p, R.id.et_newpsd, "new789");
        // The second field has to repeat the new password here; a different value is refused.
        type(p, R.id.et_oldpsd, "new788");
        tap(p, R.id.tv_submit);
        assertEquals("两次输入不一样", toast());
        type(p, R.id.et_oldpsd, "new789");
        tap(p, R.id.tv_submit);
        waitToast("修改成功");
        assertTrue(p.isFinishing());
        // The new password is stored on the server as typed.
        assertEquals("new789", server().row("user", id).get("pwd").getAsString());

        main.findViewById(R.id.tv_mine_out).performClick();
        confirm();
        LoginActivity login = follow(LoginActivity.class);
        Host.typeLogin(login, acc, "old123");
        // The old password no longer works after the reset.
        waitToast("账号或密码错误");
        ((EditText) login.findViewById(R.id.et_login_psd)).setText("new789");
        login.findViewById(R.id.tv_login_login).performClick();
        MainActivity m = follow(MainActivity.class);
        m.findViewById(R.id.relative_menu_3).performClick();
        Host.pass(100);
        assertFalse("a role without authorities has no settings", shown(m, R.id.ll_setting));
    }

    // ---- payment methods ----

    @Test
    public void paymentMethodsAddEditDelete() {
        ActivityController<PaymentListActivity> lc = open(settings(Host.login()).findViewById(R.id.tv_payment_manager), PaymentListActivity.class);
        // A mobile plus "01" gives a 13-digit card number unique to this run.
        String card1 = mobile() + "01", card2 = uniq("wx");
        PaymentAddActivity add = open(lc.get().getRightView(), PaymentAddActivity.class).get();
        // Submitting before a method is chosen is refused first.
        tap(add, R.id.tv_submit);
        assertEquals("请选择支付方式", toast());
        tap(add, R.id.tv_payment);
        pick("银行卡转账（对私）");
        type(add, R.id.et_name, "钱九");
        tap(add, R.id.tv_submit);
        assertEquals("请填写完整", toast());
        type(add, R.id.et_bank, "建设银行");
        type(add, R.id.et_card, card1);
        tap(add, R.id.tv_submit);
        back(add, lc);
        PaymentAddActivity wx = open(lc.get().getRightView(), PaymentAddActivity.class).get();
        tap(wx, R.id.tv_payment);
        pick("微信支付");
        // The WeChat method hides the bank block, and its row later shows no bank label.
        assertFalse(shown(wx, R.id.ll_bank));
        type(wx, R.id.et_name, "钱九");
        type(wx, R.id.et_card, card2);
        tap(wx, R.id.tv_submit);
        back(wx, lc);
        assertFalse(texts(waitRow(lc.get(), card2)).contains("开户行："));
        List<String> r1 = texts(row(lc.get(), card1));
        assertTrue(r1.contains("银行卡转账（对私）") && r1.contains("建设银行") && r1.contains("钱九"));

        PaymentAddActivity edit = open(row(lc.get(), card1).findViewById(R.id.tv_change), PaymentAddActivity.class).get();
        assertEquals(card1, ((EditText) edit.findViewById(R.id.et_card)).getText().toString());
        // In edit mode the name field's hint reads 收款人姓名.
        assertEquals("收款人姓名", ((TextView) edit.findViewById(R.id.tv_hint_name)).getText().toString());
        type(edit, R.id.et_bank, "农业银行");
        tap(edit, R.id.tv_submit);
        back(edit, lc);
        // Waits for the edited row to show the new bank.
        waitRow(lc.get(), card1, "农业银行");

        row(lc.get(), card2).findViewById(R.id.tv_delete).performClick();
        confirm();
        waitGone(lc.get(), card2);
        assertNotNull(row(lc.get(), card1));
    }

    // ---- logistics companies ----

    @Test
    public void logisticsAddRenameDelete() {
        LogisticsListActivity list = tapFollow(settings(Host.login()), R.id.tv_logistics_manager, LogisticsListActivity.class);
        String a = uniq("韵达"), b = uniq("圆通");
        // Each company is added through the name dialog and must show up before the next is added.
        for (String n : new String[]{a, b}) {
            list.getRightView().performClick();
            enter(n);
            waitRow(list, n);
        }
        assertNotNull(row(list, a));
        // Renaming and deleting go through the row's edit and delete controls.
        row(list, a).findViewById(R.id.tv_edit).performClick();
        enter(a + "快运");
        waitRow(list, a + "快运");
        row(list, b).findViewById(R.id.tv_delete).performClick();
        confirm();
        waitGone(list, b);
        assertNotNull(row(list, a + "快运"));
    }

    // ---- invoice contents ----

    @Test
    public void invoiceContentsAddEditDelete() {
        ActivityController<InvoiceListActivity> lc = open(settings(Host.login()).findViewById(R.id.tv_invoice_manager), InvoiceListActivity.class);
        String a = uniq("咨询服务"), b = uniq("维修服务");
        for (String n : new String[]{a, b}) {
            InvoiceAddActivity add = open(lc.get().getRightView(), InvoiceAddActivity.class).get();
            // Only the first add checks that an empty form is refused.
            if (n.equals(a)) {
                tap(add, R.id.tv_submit);
                assertEquals("请填写完整", toast());
            }
            type(add, R.id.et_name, n);
            type(add, R.id.et_remark, n + "说明");
            tap(add, R.id.tv_submit);
            back(add, lc);
        }
        waitRow(lc.get(), b);
        assertTrue(texts(row(lc.get(), a)).contains(a + "说明"));

        InvoiceAddActivity edit = open(row(lc.get(), a).findViewById(R.id.tv_change), InvoiceAddActivity.class).get();
        // The same form reopened from a row is titled for editing and filled with the row's
        // values.
        assertEquals("修改发票内容", edit.getTitleView().getText().toString());
        assertEquals(a + "说明", ((EditText) edit.findViewById(R.id.et_remark)).getText().toString());
        type(edit, R.id.et_remark, "改后说明");
        tap(edit, R.id.tv_submit);
        back(edit, lc);
        waitRow(lc.get(), a, "改后说明");

        row(lc.get(), b).findViewById(R.id.tv_delete).performClick();
        confirm();
        waitGone(lc.get(), b);
    }

    // ---- invoice receiving addresses ----

    @Test
    public void invoiceAddressesAddEditDelete() {
        ActivityController<InvoiceRecieveActivity> lc = open(settings(Host.login()).findViewById(R.id.tv_invoice_address), InvoiceRecieveActivity.class);
        String a = uniq("吴"), b = uniq("郑");
        for (String n : new String[]{a, b}) {
            InvoiceRecieveAddActivity add = open(lc.get().getRightView(), InvoiceRecieveAddActivity.class).get();
            // The first add walks the address form's checks in order: missing name, missing
            // mobile, a ten-digit mobile, then missing address.
            if (n.equals(a)) {
                tap(add, R.id.tv_submit);
                assertEquals("请填写收货人姓名", toast());
                type(add, R.id.et_name, n);
                tap(add, R.id.tv_submit);
                assertEquals("请填写收货人手机号", toast());
                type(add, R.id.et_mobile, "1380013800");
                tap(add, R.id.tv_submit);
                assertEquals("请填写正确的收货人手机号", toast());
                type(add, R.id.et_mobile, "13800138000");
                tap(add, R.id.tv_submit);
                assertEquals("请填写收货地址", toast());
            }
            type(add, R.id.et_name, n);
            type(add, R.id.et_mobile, "13800138000");
            type(add, R.id.et_address, n + "路1号");
            tap(add, R.id.tv_submit);
            back(add, lc);
        }
        waitRow(lc.get(), b);
        assertTrue(texts(row(lc.get(), a)).contains(a + "路1号"));

        InvoiceRecieveAddActivity edit = open(row(lc.get(), a).findViewById(R.id.tv_change), InvoiceRecieveAddActivity.class).get();
        assertEquals(a + "路1号", ((EditText) edit.findViewById(R.id.et_address)).getText().toString());
        // Changing only the mobile must show up in the same row after the list reloads.
        type(edit, R.id.et_mobile, "13900139000");
        tap(edit, R.id.tv_submit);
        back(edit, lc);
        waitRow(lc.get(), a, "13900139000");

        row(lc.get(), b).findViewById(R.id.tv_delete).performClick();
        confirm();
        waitGone(lc.get(), b);
    }

    // ---- login log ----

    @Test
    public void loginLogShowsEachLogin() {
        String name = uniq("审计"), acc = uniq("sj");
        server().add("user", "{\"name\":\"" + name + "\",\"account\":\"" + acc + "\",\"mobile\":\"" + mobile()
                + "\",\"pwd\":\"123456\",\"working\":1,\"authorities\":[\"9007\"]}");
        // Logs the same account in twice, so at least two log entries for it exist.
        MainActivity main = relogin(Host.login(acc, "123456"), acc, "123456");
        LoginListActivity list = tapFollow(settings(main), R.id.tv_login_manager, LoginListActivity.class);
        waitRow(list, name);
        RecyclerView rv = list.findViewById(R.id.recycler_common);
        // The two newest entries come first, and each shows name, a timestamp, the account and the
        // local-machine label in that order.
        for (int i = 0; i < 2; i++) {
            List<String> t = texts(rv.findViewHolderForAdapterPosition(i).itemView);
            assertEquals(name, t.get(0));
            // The timestamp must have the form yyyy-MM-dd HH:mm:ss.
            assertTrue(t.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            assertEquals("账号：" + acc, t.get(2));
            assertEquals("本机地址：127.0.0.1", t.get(3));
        }
    }

    /** Drags the list up past its end, as a user does to load the next page. */
    private static void pullUp(View v) {
        long t = SystemClock.uptimeMillis();
        // Starts 5 pixels above the view's bottom edge, centred across its width.
        float x = v.getWidth() / 2f, y = v.getHeight() - 5;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 10 ms apart, step evenly up to 5 pixels from the top. With a height of
            // 1005, y starts at 1000 and each step goes up 99.5 pixels.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * (y - 5) / 10, 0));
        }
        // Releases at the top at 120 ms, then waits long enough for the refresh layout to start
        // the next-page load.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 5, 0));
        Host.pass(400);
    }
}
