/*
 * Drives the app's workflow-template and workflow screens under Robolectric against a stub server,
 * and checks both what the screens show and what the server stores. Each test seeds rows through
 * server().add and logs a user in through login. It walks screens by clicking views and following
 * each started activity with follow, and hands picker results back with Host.returnResult. find,
 * tap and row search the visible view tree by exact text or empty-field hint, and waitFor polls
 * until asynchronous loads settle. The static main field holds the main screen of the latest
 * login, so login must run before any helper that clicks tabs or notices.
 */
package com.norvovel.berp.ui.workflow;

import static berp.start.Host.follow;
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
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import berp.start.Gallery;
import berp.start.Host;
import berp.stub.StubServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvovel.berp.R;
import com.norvovel.berp.net.HttpC;
import com.norvovel.berp.ui.MainActivity;
import com.norvovel.berp.ui.common.SelectCustomerActivity;
import com.norvovel.berp.ui.login.LoginActivity;
import com.norvovel.berp.ui.common.SelectManyPostActivity;
import com.norvovel.berp.ui.common.SelectManyUserActivity;
import com.norvovel.berp.ui.common.SelectOrderActivity;
import com.norvovel.berp.ui.mine.MessageListActivity;
import com.norvovel.berp.ui.system.FlowManagerActivity;
import com.norvovel.berp.ui.system.SettingActivity;
import com.norvovel.berp.ui.system.workflowSetting.WorkFlowPreviewActivity;
import com.norvovel.berp.ui.system.workflowSetting.WorkFlowSettingAddActivity;
import com.norvovel.berp.utils.SPHelper;

import com.zhihu.matisse.ui.MatisseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Workflow templates and workflows, from the start through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class WorkflowJobsTest {
    /**
     * Counter appended by uniq; being static, it keeps growing for as long as the class stays
     * loaded.
     */
    private static int seq;

    /**
     * Joins the prefix, the microsecond count modulo 100000 and the counter. For example, nanoTime
     * 12,345,678,901,000 gives 12,345,678,901 microseconds, which is 78901 after the modulo; with
     * seq at 3 the result is the prefix plus "789013". The counter alone keeps names distinct
     * within one run, and the time part varies them between runs.
     */
    private static String uniq(String prefix) {
        return prefix + (System.nanoTime() / 1000 % 100_000) + (seq++);
    }

    // ---- templates ----

    @Test
    public void templatesListStopStartDelete() {
        // Template A starts in use (status 1) and B stopped (status 0); only A's id is kept, for
        // the server checks below.
        String a = uniq("请假"), b = uniq("采购");
        String idA = server().add("wfSetting", "{\"workFlowName\":\"" + a + "\",\"status\":1}");
        server().add("wfSetting", "{\"workFlowName\":\"" + b + "\",\"status\":0}");
        FlowManagerActivity fm = toFlowManager();
        RecyclerView list = fm.findViewById(R.id.recycler_common);
        // row waits until the list shows A, so the status-label checks run against loaded data.
        View rowA = row(list, a);
        assertTrue(Host.texts(rowA).contains("已启用"));
        assertTrue(Host.texts(row(list, b)).contains("已停用"));

        // The status button toggles use, and the server row must then read status 0, so the screen
        // changes the server and not just its label.
        rowA.findViewById(R.id.tv_auth).performClick();
        waitFor("stopped", () -> Host.texts(row(list, a)).contains("已停用"));
        assertEquals(0, server().row("wfSetting", idA).get("status").getAsInt());
        // The row is looked up again instead of reusing rowA, so each click lands on the item the
        // refreshed list currently shows.
        row(list, a).findViewById(R.id.tv_auth).performClick();
        waitFor("started", () -> Host.texts(row(list, a)).contains("已启用"));

        // Delete asks for confirmation, which sure accepts; afterwards A is gone from both list
        // and server while B stays, so only the chosen row is removed.
        row(list, a).findViewById(R.id.tv_delete).performClick();
        sure();
        waitFor("deleted", () -> find(list, a) == null);
        assertNull(server().row("wfSetting", idA));
        assertTrue(find(list, b) != null);
    }

    @Test
    public void createTemplateThenEditIt() {
        // Save is pressed three times to walk the editor's checks in order: the empty form fails
        // on the customer option, the filled form without an icon fails on the icon, and only the
        // complete form saves.
        FlowManagerActivity fm = toFlowManager();
        fm.getRightView().performClick();
        WorkFlowSettingAddActivity add = follow(WorkFlowSettingAddActivity.class);
        add.findViewById(R.id.tv_save).performClick();
        assertEquals("请选择客户信息选项", toast());
        String name = uniq("出差");
        fillTemplate(add, name);
        add.findViewById(R.id.tv_save).performClick();
        assertEquals("请填写流程图标", toast());
        pickIcon(add);
        add.findViewById(R.id.tv_save).performClick();
        // Both the toast and the editor finishing are awaited, because the save completes
        // asynchronously.
        waitFor("saved", () -> "保存成功".equals(toast()) && add.isFinishing());
        // main is the screen from toFlowManager's login; the new template must appear as a notice,
        // and tapping it opens that template's workflow list titled with its name.
        main.findViewById(R.id.ll_notice).performClick();
        MessageListActivity msgs = follow(MessageListActivity.class);
        tap(msgs.getWindow().getDecorView(), "新的审批流程：" + name);
        assertEquals(name, follow(WorkFlowListActivity.class).getTitleView().getText().toString());

        // The manager screen is resumed by hand so it lists the new template; the server row then
        // confirms what fillTemplate and pickIcon chose: fixed approval, the second icon and the
        // picked role.
        resume(fm);
        View row = row(fm.findViewById(R.id.recycler_common), name);
        JsonObject saved = serverRow("wfSetting", "workFlowName", name);
        assertEquals(1, saved.get("fixed").getAsInt());
        assertEquals("wf_icon_2", saved.get("workFlowIcon").getAsString());
        assertEquals("[\"21\"]", saved.get("launchRoleIdList").toString());
        // Index 1 of customerFormDefineList is the field row, because fillTemplate added the title
        // row at index 0 first and made row 1 a radio whose options keep their typed order.
        JsonObject radio = saved.getAsJsonArray("customerFormDefineList").get(1).getAsJsonObject().getAsJsonObject("formTypeDefine");
        assertEquals("[\"北京\",\"上海\"]", radio.getAsJsonObject("dataTypeRadioData").get("optionList").toString());

        // Opening the row loads the saved template into the editor; the name field filling in
        // signals the load finished, after which role, field and approver must all be shown.
        row.performClick();
        WorkFlowSettingAddActivity edit = follow(WorkFlowSettingAddActivity.class);
        EditText et = edit.findViewById(R.id.tv_flowname);
        waitFor("the template loaded", () -> name.equals(et.getText().toString()));
        assertTrue(Host.texts(edit.findViewById(R.id.tv_useauth)).contains("总经办-管理员"));
        assertTrue(find(edit.findViewById(R.id.recycler_form), "目的地") != null);
        assertTrue(find(edit.findViewById(R.id.shman_view), "管理员") != null);
        // After renaming, the id found under the new name equals the id saved earlier, so editing
        // updates the template instead of creating a second one.
        et.setText(name + "改");
        edit.findViewById(R.id.tv_save).performClick();
        waitFor("saved", () -> edit.isFinishing());
        resume(fm);
        row(fm.findViewById(R.id.recycler_common), name + "改");
        assertEquals(str(saved, "id"), str(serverRow("wfSetting", "workFlowName", name + "改"), "id"));
    }

    @Test
    public void previewShowsTheTemplateForm() {
        // The preview works on unsaved editor content: title, form rows with the radio option and
        // the fixed approver all come from what fillTemplate typed.
        FlowManagerActivity fm = toFlowManager();
        fm.getRightView().performClick();
        WorkFlowSettingAddActivity add = follow(WorkFlowSettingAddActivity.class);
        String name = uniq("预览");
        fillTemplate(add, name);
        pickIcon(add);
        add.findViewById(R.id.tv_look).performClick();
        WorkFlowPreviewActivity p = follow(WorkFlowPreviewActivity.class);
        assertEquals(name, p.getTitleView().getText().toString());
        View form = p.findViewById(R.id.recycler_diy_show);
        waitFor("the form", () -> find(form, "行程") != null && find(form, "目的地") != null);
        assertTrue(find(form, "北京") != null);
        assertTrue(find(p.findViewById(R.id.flowadd_view), "管理员") != null);
    }

    /** Picks the editor's second icon. */
    private static void pickIcon(WorkFlowSettingAddActivity add) {
        // Waits for at least two icons, taps the one at index 1 and confirms; the saved template
        // later reads wf_icon_2 for this choice.
        add.findViewById(R.id.ll_icon).performClick();
        Dialog icons = Host.dialog();
        RecyclerView grid = icons.findViewById(R.id.recycler_icon);
        waitFor("the icons", () -> grid.getChildCount() > 1);
        grid.getChildAt(1).performClick();
        icons.findViewById(R.id.tv_dialog_right).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.iv_icon).getVisibility());
    }

    /** Fills the editor but its icon: name, the four rules, fixed approval by the admin, the role, a title and a radio field. */
    private static void fillTemplate(WorkFlowSettingAddActivity add, String name) {
        ((EditText) add.findViewById(R.id.tv_flowname)).setText(name);
        // Each id is a rule choice clicked once; tv_shenpi_guding selects fixed approval, which
        // the saved template reports as fixed 1.
        for (int id : new int[]{R.id.tv_customer_fbt, R.id.tv_order_fbt, R.id.tv_content_bt, R.id.tv_pic_fbt, R.id.tv_canchange_no,
                R.id.tv_shenpi_guding}) {
            add.findViewById(id).performClick();
        }
        // Fixed approval needs an approver, picked in the user picker; the role is then picked on
        // its own screen and returned with Host.returnResult.
        add.findViewById(R.id.tv_shenpi_add).performClick();
        pickUsers(add, "管理员");
        add.findViewById(R.id.tv_useauth).performClick();
        SelectManyPostActivity posts = follow(SelectManyPostActivity.class);
        waitFor("the roles", () -> find(posts.getWindow().getDecorView(), "总经办-管理员") != null);
        posts.findViewById(R.id.tv_confirm).performClick();
        Host.returnResult(posts, add, 722);
        // The title row must exist before the field row is added, because rows are addressed by
        // position: 0 for the title, 1 for the field.
        add.findViewById(R.id.tv_add_title).performClick();
        RecyclerView form = add.findViewById(R.id.recycler_form);
        waitFor("the title row", () -> form.getChildCount() == 1);
        form.getChildAt(0).findViewById(R.id.tv_write_name).performClick();
        typeInDialog("行程");
        add.findViewById(R.id.tv_add_form).performClick();
        waitFor("the field row", () -> form.getChildCount() == 2);
        View field = form.getChildAt(1);
        field.findViewById(R.id.tv_choose_name).performClick();
        typeInDialog("目的地");
        // The type is set to radio in a dialog, then two options are added, each through its own
        // dialog filled by typeInDialog.
        field.findViewById(R.id.tv_choose_type).performClick();
        Dialog types = Host.dialog();
        tap(types.getWindow().getDecorView(), "单选");
        types.findViewById(R.id.tv_distribution_sure).performClick();
        // The row is taken from the list again after the type change, and again before the second
        // option, so each tap targets whatever item index 1 currently holds.
        View f2 = form.getChildAt(1);
        tap(f2, "+ 添加选项");
        typeInDialog("北京");
        tap(form.getChildAt(1), "+ 添加选项");
        typeInDialog("上海");
        ((Switch) add.findViewById(R.id.switch_isuseing)).setChecked(true);
    }

    // ---- workflows ----

    @Test
    public void listWorkflowsOfATemplateWithSearch() {
        // This template has an empty form and requires neither customer nor order, so startFlow
        // only needs content and approvers.
        String tpl = addTemplate(uniq("用车"), "[]", 0, 0);
        String approver = newUser(uniq("审批"));
        WorkFlowListActivity list = toList(tpl);
        String a = uniq("去机场"), b = uniq("去车站");
        startFlow(list, a, approver);
        startFlow(list, b, approver);
        RecyclerView rows = list.findViewById(R.id.recycler_common);
        // A fresh workflow shows as under approval, and its row names the starter, the admin that
        // toList logged in.
        assertTrue(Host.texts(row(rows, a)).contains("审批中"));
        assertTrue(Host.texts(row(rows, b)).contains("管理员"));
        // The search fires on the keyboard's search action, not on each change; afterwards only
        // a's row remains.
        EditText search = list.findViewById(R.id.et_search);
        search.setText(a);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search", () -> find(rows, b) == null && find(rows, a) != null);
    }

    @Test
    public void startWorkflowWithEveryFieldThenViewIt() throws Exception {
        // Uses the FORM template with customer status 1 and order status 2, so the test seeds one
        // customer and two of its orders to pick.
        String tpl = addTemplate(uniq("报销"), FORM, 1, 2);
        String cust = uniq("客户");
        String cid = server().add("customer", "{\"customerName\":\"" + cust + "\",\"mobile\":\"13900000001\",\"status\":1,\"createUserId\":\"31\"}");
        String o1 = server().add("order", "{\"customerId\":\"" + cid + "\",\"status\":1,\"orderType\":2}");
        String o2 = server().add("order", "{\"customerId\":\"" + cid + "\",\"status\":1,\"orderType\":2}");
        String approver = newUser(uniq("审批")), cc = newUser(uniq("抄送"));
        WorkFlowListActivity list = toList(tpl);
        list.getRightView().performClick();
        WorkFlowAddActivity add = follow(WorkFlowAddActivity.class);
        View form = add.findViewById(R.id.recycler_diy_show);
        waitFor("the form", () -> find(form, "请输入事由") != null);
        // Submitting the untouched form must fail before anything else is checked.
        add.findViewById(R.id.tv_submit).performClick();
        assertEquals("请填写内容", toast());

        // The taps follow FORM's field order. Text fields fill through a dialog, while the radio
        // and checkbox are set by tapping the option text itself.
        tap(form, "请输入事由");
        typeInDialog("拜访客户");
        tap(form, "请输入说明");
        typeInDialog("两天");
        tap(form, "请输入金额");
        typeInDialog("12.5");
        tap(form, "办公");
        tap(form, "发票");
        tap(form, "合同");
        tap(form, "请输入项目");
        typeInDialog("机票");
        // Date, time and datetime pickers are confirmed with their preset values, so the test
        // depends on no particular value.
        tap(form, "请选择出发日期");
        Host.dialog().findViewById(R.id.tv_distribution_sure).performClick();
        tap(form, "请选择出发时间");
        Dialog time = Host.dialog();
        // The hour and minute lists are checked by count only: 24 plus 4 items and 60 plus 4
        // items.
        assertEquals(24 + 4, ((RecyclerView) time.findViewById(R.id.recycler_date_hour)).getAdapter().getItemCount());
        assertEquals(60 + 4, ((RecyclerView) time.findViewById(R.id.recycler_date_minute)).getAdapter().getItemCount());
        time.findViewById(R.id.tv_distribution_sure).performClick();
        tap(form, "请选择返回时间");
        Host.dialog().findViewById(R.id.tv_distribution_sure).performClick();

        // The customer picker returns one customer and the order picker two orders; the order
        // field then shows how many orders were picked.
        add.findViewById(R.id.tv_customer_name).performClick();
        SelectCustomerActivity sc = follow(SelectCustomerActivity.class);
        tap(sc.getWindow().getDecorView(), cust);
        sc.findViewById(R.id.tv_submit).performClick();
        Host.returnResult(sc, add, 3298);
        add.findViewById(R.id.tv_order_name).performClick();
        SelectOrderActivity so = follow(SelectOrderActivity.class);
        tap(so.getWindow().getDecorView(), o1);
        tap(so.getWindow().getDecorView(), o2);
        so.findViewById(R.id.tv_submit).performClick();
        Host.returnResult(so, add, 341);
        assertEquals("已选 2", ((TextView) add.findViewById(R.id.tv_order_name)).getText().toString());
        String content = uniq("出差");
        ((EditText) add.findViewById(R.id.et_content)).setText(content);
        // The picture list's add cell shows 0 of 12; tapping it opens the picture dialog that
        // pickImages works through.
        tap(add.findViewById(R.id.recycler_workflow_pics), "0/12");
        pickImages(add, 2);
        add.findViewById(R.id.tv_addshenpi).performClick();
        pickUsers(add, approver);
        // The cc picker is opened twice, first ticking the approver and then cc; the detail check
        // later looks for cc's name prefixed with @.
        add.findViewById(R.id.tv_addnotice).performClick();
        pickUsers(add, approver);
        add.findViewById(R.id.tv_addnotice).performClick();
        pickUsers(add, cc);
        add.findViewById(R.id.tv_submit).performClick();
        waitFor("submitted", add::isFinishing);

        // serverRow reads what the app sent. imageUrl holds the two uploaded pictures joined by
        // commas, so splitting it yields 2.
        JsonObject w = serverRow("workflow", "content", content);
        assertEquals(cid, str(w, "customerId"));
        assertEquals("[\"" + o1 + "\",\"" + o2 + "\"]", w.get("orderIdList").toString());
        assertEquals(2, str(w, "imageUrl").split(",").length);
        resume(list);
        row(list.findViewById(R.id.recycler_common), content).performClick();
        WorkFlowInfoActivity info = follow(WorkFlowInfoActivity.class);
        View shown = info.getWindow().getDecorView();
        waitFor("the detail", () -> find(shown, content) != null);
        // Each string must appear in the detail: the typed values, the customer with the mobile in
        // full-width brackets, the order count text, the @ name of cc, the approver and the start
        // record.
        for (String t : new String[]{"拜访客户", "两天", "12.5", "机票", cust + "（13900000001）", "选择了2条订单", "@" + cc, approver, "发起流程"}) {
            assertTrue(t, find(shown, t) != null);
        }
        RecyclerView pics = info.findViewById(R.id.recycler_workflow_pics);
        assertEquals(2, pics.getAdapter().getItemCount());
        // Index 3 of customerFormDataList is the radio, since FORM runs module 0, Text 1, TextArea
        // 2, Radio 3; its selected value must be the option tapped above.
        JsonObject radio = w.getAsJsonArray("customerFormDataList").get(3).getAsJsonObject().getAsJsonObject("formTypeData");
        assertEquals("办公", radio.getAsJsonObject("dataTypeRadioData").get("selected").getAsString());
    }

    @Test
    public void addRowToDynamicTable() {
        // Customer and order statuses are 0 here, so only content and an approver are needed to
        // submit.
        String tpl = addTemplate(uniq("行程单"), FORM, 0, 0);
        String approver = newUser(uniq("审批"));
        WorkFlowListActivity list = toList(tpl);
        list.getRightView().performClick();
        WorkFlowAddActivity add = follow(WorkFlowAddActivity.class);
        View form = add.findViewById(R.id.recycler_diy_show);
        waitFor("the form", () -> find(form, "+ 添加") != null);
        // The dynamic table's add link opens a row editor whose expected title ends in the table
        // name 行程 from FORM.
        tap(form, "+ 添加");
        AddDynimcFormActivity dyn = follow(AddDynimcFormActivity.class);
        assertEquals("新建行程", dyn.getTitleView().getText().toString());
        View fields = dyn.findViewById(R.id.recycler_common);
        waitFor("the fields", () -> find(fields, "请输入城市") != null);
        // Only the city is filled, so saving fails on the date column. ShadowToast.reset then
        // clears recorded toasts, so the next check sees only toasts shown afterwards.
        find(fields, "请输入城市").setText("杭州");
        dyn.getRightView().performClick();
        assertEquals("请完整必填项", toast());
        ShadowToast.reset();
        tap(fields, "请选择日期");
        Host.dialog().findViewById(R.id.tv_distribution_sure).performClick();
        dyn.getRightView().performClick();
        assertEquals("ok", toast());
        // The row editor reports success, then its result goes back to the start form, which must
        // show the new row's city.
        Host.returnResult(dyn, add, 2012);
        waitFor("the new row", () -> find(form, "杭州") != null);

        String content = uniq("出差");
        ((EditText) add.findViewById(R.id.et_content)).setText(content);
        add.findViewById(R.id.tv_addshenpi).performClick();
        pickUsers(add, approver);
        add.findViewById(R.id.tv_submit).performClick();
        waitFor("submitted", add::isFinishing);
        // Index 7 is the dynamic table in FORM's order. dynamicDataList is a list of rows, each a
        // list of cells, so [0][0] is the first row's city cell.
        JsonObject table = serverRow("workflow", "content", content).getAsJsonArray("customerFormDataList").get(7).getAsJsonObject()
                .getAsJsonObject("formTypeData").getAsJsonObject("tableDynamicData");
        JsonObject city = table.getAsJsonArray("dynamicDataList").get(0).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("杭州", city.getAsJsonObject("dataTypeText").get("text").getAsString());
    }

    @Test
    public void approversApproveInTurnFromTheirNotices() {
        // b and c form the chain in that order; each in turn logs in, finds the notice and
        // approves.
        String tpl = addTemplate(uniq("付款"), "[]", 0, 0);
        String b = newUser(uniq("审批")), c = newUser(uniq("复核"));
        String content = uniq("付货款");
        startFlow(toList(tpl), content, b, c);

        for (String user : new String[]{b, c}) {
            // openFromNotice switches users by logout and login. The bottom bar is shown while it
            // is this user's turn and hidden once this user has approved.
            WorkFlowInfoActivity info = openFromNotice(user, tpl);
            View bottom = info.findViewById(R.id.ll_workflow_bottom);
            assertEquals(View.VISIBLE, bottom.getVisibility());
            info.findViewById(R.id.tv_workfowshow_right).performClick();
            waitFor("approved", () -> "办理完成".equals(toast()) && bottom.getVisibility() == View.GONE);
            View records = info.findViewById(R.id.recycler_workflow_recork);
            waitFor("the record", () -> find(records, user) != null && find(records, "审批通过") != null);
            assertTrue(find(records, "发起流程") != null);
        }
        // After the last approval, the admin's list must show the workflow as completed.
        WorkFlowListActivity list = toList(tpl);
        waitFor("done", () -> Host.texts(row(list.findViewById(R.id.recycler_common), content)).contains("已完成"));
    }

    @Test
    public void approverReturnsTheWorkflow() {
        String tpl = addTemplate(uniq("盖章"), "[]", 0, 0);
        String b = newUser(uniq("审批"));
        String content = uniq("合同盖章");
        startFlow(toList(tpl), content, b);
        WorkFlowInfoActivity info = openFromNotice(b, tpl);
        // The left button returns the workflow after a confirm dialog whose title is checked; the
        // server state then reads returned.
        info.findViewById(R.id.tv_workfowshow_left).performClick();
        assertEquals("是否确定退回流程", ((TextView) Host.dialog().findViewById(R.id.tv_dialog_title)).getText().toString());
        sure();
        View bottom = info.findViewById(R.id.ll_workflow_bottom);
        waitFor("returned", () -> bottom.getVisibility() == View.GONE && find(info.findViewById(R.id.recycler_workflow_recork), "退回流程") != null);
        assertEquals("returned", str(serverRow("workflow", "content", content), "state"));
        // toList logs the admin back in; the admin then opens Mine and the notices to find the
        // return notice naming approver and template, which opens the workflow again.
        WorkFlowListActivity list = toList(tpl);
        waitFor("returned", () -> Host.texts(row(list.findViewById(R.id.recycler_common), content)).contains("已退回"));
        main.findViewById(R.id.relative_menu_3).performClick();
        // The same Host.pass(100) follows every tab click in this class, before any view on that
        // tab is clicked.
        Host.pass(100);
        main.findViewById(R.id.ll_notice).performClick();
        tap(follow(MessageListActivity.class).getWindow().getDecorView(), b + "退回了您提交的" + tpl);
        WorkFlowInfoActivity mine = follow(WorkFlowInfoActivity.class);
        waitFor("the returned flow", () -> find(mine.getWindow().getDecorView(), content) != null);
    }

    @Test
    public void creatorRevokesOwnWorkflow() {
        String tpl = addTemplate(uniq("领用"), "[]", 0, 0);
        String b = newUser(uniq("审批"));
        WorkFlowListActivity list = toList(tpl);
        String content = uniq("领笔记本");
        startFlow(list, content, b);
        RecyclerView rows = list.findViewById(R.id.recycler_common);
        // The creator opens their own workflow from the list: the left button offers revoking and
        // the right button is hidden.
        row(rows, content).performClick();
        WorkFlowInfoActivity info = follow(WorkFlowInfoActivity.class);
        TextView left = info.findViewById(R.id.tv_workfowshow_left);
        waitFor("the revoke button", () -> "撤销流程".equals(left.getText().toString()) && left.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, info.findViewById(R.id.tv_workfowshow_right).getVisibility());
        left.performClick();
        sure();
        // Revoking finishes the detail screen; the list, resumed by hand, shows the revoked label,
        // and reopening the workflow shows no bottom bar.
        waitFor("revoked", () -> "撤回流程成功".equals(toast()) && info.isFinishing());
        resume(list);
        waitFor("revoked", () -> Host.texts(row(rows, content)).contains("已撤销"));
        row(rows, content).performClick();
        WorkFlowInfoActivity again = follow(WorkFlowInfoActivity.class);
        waitFor("the detail", () -> find(again.getWindow().getDecorView(), content) != null);
        assertEquals(View.GONE, again.findViewById(R.id.ll_workflow_bottom).getVisibility());
    }

    @Test
    public void approverEditsTheChain() {
        String tpl = addTemplate(uniq("招聘"), "[]", 0, 0);
        String b = newUser(uniq("审批")), c = newUser(uniq("复核")), d = newUser(uniq("财务")), e = newUser(uniq("人事"));
        String content = uniq("招两人");
        startFlow(toList(tpl), content, b, c);
        WorkFlowInfoActivity info = openFromNotice(b, tpl);
        // Tapping a chain name opens a dialog with before, after and delete actions; adding before
        // the admin, who heads the chain, is refused with a toast.
        View chain = info.findViewById(R.id.flowshows_view);
        tap(chain, "管理员");
        Host.dialog().findViewById(R.id.tv_selectpersion_pre).performClick();
        assertEquals("不可以在之前添加", toast());

        // Deleting c, adding d after b and adding e before b must leave the server chain as admin,
        // e, b, d, read along first children by names.
        tap(chain, c);
        Host.dialog().findViewById(R.id.tv_selectpersion_delete).performClick();
        waitFor("deleted", () -> find(chain, c) == null);
        tap(chain, b);
        Host.dialog().findViewById(R.id.tv_selectpersion_next).performClick();
        pickUsers(info, d);
        waitFor("added after", () -> find(chain, d) != null);
        tap(chain, b);
        Host.dialog().findViewById(R.id.tv_selectpersion_pre).performClick();
        pickUsers(info, e);
        waitFor("added before", () -> find(chain, e) != null);
        assertEquals("管理员>" + e + ">" + b + ">" + d, names(serverRow("workflow", "content", content).getAsJsonObject("approveUser")));
        // After b edits the chain, the bottom bar stays hidden.
        assertEquals(View.GONE, info.findViewById(R.id.ll_workflow_bottom).getVisibility());
    }

    @Test
    public void ccUsersAndCommentWithPhotos() throws Exception {
        String tpl = addTemplate(uniq("维修"), "[]", 0, 0);
        String b = newUser(uniq("审批")), cc1 = newUser(uniq("抄送")), cc2 = newUser(uniq("抄送"));
        WorkFlowListActivity list = toList(tpl);
        String content = uniq("修空调");
        startFlow(list, content, b);
        row(list.findViewById(R.id.recycler_common), content).performClick();
        WorkFlowInfoActivity info = follow(WorkFlowInfoActivity.class);
        waitFor("the detail", () -> find(info.getWindow().getDecorView(), content) != null);
        // Cc users added from the detail must show as @ names joined by commas and reach the
        // server as two ids; the server side is polled because the save is asynchronous.
        info.findViewById(R.id.tv_addnotice).performClick();
        pickUsers(info, cc1, cc2);
        TextView ccs = info.findViewById(R.id.tv_noticeman);
        waitFor("the cc users", () -> ("@" + cc1 + ",@" + cc2).equals(ccs.getText().toString()));
        waitFor("the cc users kept", () -> serverRow("workflow", "content", content).has("noticeUserIdList")
                && serverRow("workflow", "content", content).getAsJsonArray("noticeUserIdList").size() == 2);

        // Submitting an empty comment fails first.
        info.findViewById(R.id.tv_workflow_submit).performClick();
        assertEquals("请输入提交内容", toast());
        // Permissions are granted before the camera choice so the app goes on to start the capture
        // intent.
        grant();
        info.findViewById(R.id.iv_workflow_pic).performClick();
        Host.dialog().findViewById(R.id.tv_popup_getpic_camera).performClick();
        // getNextStartedActivity returns the capture intent the app started. The test writes a
        // real PNG into the activity's temp file and delivers RESULT_OK with no data, so the app
        // must take the picture from that file.
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Files.copy(newPicture().toPath(), info.getTempFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
        // The second picture comes from the gallery, giving two pending pictures.
        info.findViewById(R.id.iv_workflow_pic).performClick();
        pickImages(info, 1);
        RecyclerView picked = info.findViewById(R.id.recycler_workflow_recorkpic);
        assertEquals(2, picked.getAdapter().getItemCount());
        String comment = uniq("已到现场");
        ((EditText) info.findViewById(R.id.et_workflow_content)).setText(comment);
        // Once the comment is submitted, its record carries both pictures and the pending list is
        // emptied to 0.
        info.findViewById(R.id.tv_workflow_submit).performClick();
        waitFor("the comment", () -> "提交成功".equals(toast()));
        RecyclerView records = info.findViewById(R.id.recycler_workflow_recork);
        View record = row(records, comment);
        RecyclerView pics = record.findViewById(R.id.recycler_item_workflow_recork_pics);
        assertEquals(2, pics.getAdapter().getItemCount());
        assertEquals(0, picked.getAdapter().getItemCount());
    }

    @Test
    public void startIsRefusedWhenTheTemplateWasStopped() {
        String tpl = addTemplate(uniq("借款"), "[]", 0, 0);
        String b = newUser(uniq("审批"));
        WorkFlowListActivity list = toList(tpl);
        list.getRightView().performClick();
        WorkFlowAddActivity add = follow(WorkFlowAddActivity.class);
        // The form is ready once getWorkBean is non-null.
        waitFor("the template", () -> add.getWorkBean() != null);
        ((EditText) add.findViewById(R.id.et_content)).setText("借五千");
        // Submitting without an approver fails first.
        add.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择经办人", toast());
        add.findViewById(R.id.tv_addshenpi).performClick();
        pickUsers(add, b);
        // meanwhile the template is stopped (from another device)
        HttpC.Companion.createApi().workFlowSettingStop(str(serverRow("wfSetting", "workFlowName", tpl), "id")).blockingFirst();
        // The template was just stopped through HttpC's API, where blockingFirst waits for the
        // call's first result. Submitting must then be refused with a toast while the start screen
        // stays open.
        add.findViewById(R.id.tv_submit).performClick();
        waitFor("the refusal", () -> "该流程已停用".equals(toast()));
        assertFalse(add.isFinishing());
    }

    // ---- helpers ----

    /** Ten fields, one of each kind the start form knows, after a title. */
    private static final String FORM = "[{\"type\":\"module\",\"module\":\"基本信息\"},"
            + field("Text", "事由", "") + "," + field("TextArea", "说明", ",\"require\":false") + ","
            + field("Radio", "类型", ",\"dataTypeRadioDefine\":{\"optionList\":[\"差旅\",\"办公\"]}") + ","
            + field("CheckBox", "附件", ",\"dataTypeCheckBoxDefine\":{\"optionList\":[\"发票\",\"合同\"]}") + ","
            + field("TextNumber", "金额", "") + ","
            + field("FixTable", "明细", ",\"tableFixDefine\":{\"row\":1,\"col\":2,\"titleAndDataTypeDefineList\":"
                    + "[{\"dataType\":\"Text\",\"title\":\"项目\"},{\"dataType\":\"TextNumber\",\"title\":\"数量\",\"require\":false}]}") + ","
            + field("DynamicTable", "行程", ",\"tableDynamicDefine\":{\"titleAndDataTypeDefineList\":"
                    + "[{\"dataType\":\"Text\",\"title\":\"城市\"},{\"dataType\":\"Date\",\"title\":\"日期\"}]}") + ","
            + field("Date", "出发日期", "") + "," + field("Time", "出发时间", "") + "," + field("DateTime", "返回时间", "") + "]";

    /**
     * Builds one form entry. more is pasted inside formTypeDefine after the name, so it must be
     * empty or start with a comma. Example: field("Text", "事由", "") gives
     * {"type":"form","formTypeDefine":{"dataType":"Text","formName":"事由"}}. No value is escaped,
     * so none may contain a quote.
     */
    private static String field(String type, String name, String more) {
        return "{\"type\":\"form\",\"formTypeDefine\":{\"dataType\":\"" + type + "\",\"formName\":\"" + name + "\"" + more + "}}";
    }

    /** A free-approval template in use by everyone: content required, pictures optional. */
    private static String addTemplate(String name, String form, int customer, int order) {
        // customer and order become customerStatus and orderStatus, and form becomes
        // customerFormDefineList. The name is returned instead of the server id because tests find
        // templates by name, both on screens and through serverRow.
        server().add("wfSetting", "{\"workFlowName\":\"" + name + "\",\"status\":1,\"fixed\":0,\"customerStatus\":" + customer
                + ",\"orderStatus\":" + order + ",\"workContentStatus\":1,\"uploadImageStatus\":2,\"launchRoleIdList\":[],"
                + "\"customerFormDefineList\":" + form + "}");
        return name;
    }

    /** A colleague whose account and name are both this name (password 123456). */
    private static String newUser(String name) {
        // Account, mobile and name all hold the given string, so one value serves to log in, to
        // pick the user and to find the user on screens; the password matches the one login types.
        server().add("user", "{\"account\":\"" + name + "\",\"mobile\":\"" + name + "\",\"pwd\":\"123456\",\"name\":\"" + name
                + "\",\"departmentId\":\"11\",\"roleId\":\"21\",\"sex\":0,\"working\":1,\"imageUrl\":\"\"}");
        return name;
    }

    /**
     * Main screen of the latest login, replaced on every login; every helper that clicks tabs or
     * notices starts from it.
     */
    private static MainActivity main;

    /** Logs this user in: from the start, or after logging the one before out (Mine, 退出登录). */
    private static MainActivity login(String account) {
        // No stored token means nobody is logged in, so Host.login starts fresh. Otherwise the
        // current user is logged out from the Mine tab, which needs main from an earlier login,
        // and the new user logs in on the login screen.
        if (SPHelper.INSTANCE.getString("token", null) == null) {
            return main = Host.login(account, "123456");
        }
        main.findViewById(R.id.relative_menu_3).performClick();
        Host.pass(100);
        main.findViewById(R.id.tv_mine_out).performClick();
        sure();
        Host.typeLogin(follow(LoginActivity.class), account, "123456");
        return main = follow(MainActivity.class);
    }

    /** Logs the admin in and opens the template's workflow list from the work tab. */
    private static WorkFlowListActivity toList(String template) {
        // Logs in as admin every time, even when admin is already logged in, because login always
        // logs out when a token exists.
        login("admin");
        // The work tab's flow grid lists templates by name; tapping one opens its workflow list.
        tap(main.findViewById(R.id.recycler_work_flow), template);
        return follow(WorkFlowListActivity.class);
    }

    /** Starts a workflow of the list's template with this content and chain of approvers. */
    private static void startFlow(WorkFlowListActivity list, String content, String... approvers) {
        // getWorkBean is awaited before typing so the form is filled only after the template has
        // loaded. Approvers are ticked in argument order, which the chain tests rely on as the
        // approval order.
        list.getRightView().performClick();
        WorkFlowAddActivity add = follow(WorkFlowAddActivity.class);
        waitFor("the template", () -> add.getWorkBean() != null);
        ((EditText) add.findViewById(R.id.et_content)).setText(content);
        add.findViewById(R.id.tv_addshenpi).performClick();
        pickUsers(add, approvers);
        add.findViewById(R.id.tv_submit).performClick();
        waitFor("submitted", add::isFinishing);
        // The list is resumed by hand and the new row awaited, so startFlow returns only once the
        // list shows the workflow.
        resume(list);
        row(list.findViewById(R.id.recycler_common), content);
    }

    /** Lets the flow's users see their notice and open it (Mine, notices, the type-8 notice). */
    private static WorkFlowInfoActivity openFromNotice(String user, String template) {
        login(user);
        main.findViewById(R.id.relative_menu_3).performClick();
        Host.pass(100);
        main.findViewById(R.id.ll_notice).performClick();
        MessageListActivity msgs = follow(MessageListActivity.class);
        // The notice names the starter, shown as 管理員's admin name 管理员, because startFlow always
        // runs after toList logged in the admin.
        String text = "管理员提交的" + template + "等待您审批";
        waitFor("the notice", () -> find(msgs.getWindow().getDecorView(), text) != null);
        tap(msgs.getWindow().getDecorView(), text);
        WorkFlowInfoActivity info = follow(WorkFlowInfoActivity.class);
        // The detail counts as ready once the approver chain shows this user.
        waitFor("the workflow", () -> find(info.findViewById(R.id.flowshows_view), user) != null);
        return info;
    }

    /** Picks this many new pictures in the gallery after the app's picture dialog opened. */
    static void pickImages(Activity from, int n) throws Exception {
        // The fresh picture paths go to Gallery.show before the picker opens.
        grant();
        String[] paths = new String[n];
        for (int i = 0; i < n; i++) paths[i] = newPicture().getPath();
        Gallery.show(paths);
        Host.dialog().findViewById(R.id.tv_popup_getpic_gallery).performClick();
        MatisseActivity m = follow(MatisseActivity.class);
        // Matisse's screen is walked by position: the content view's first child is its root
        // layout, with the grid at index 1 and a top bar at index 0. performItemClick selects grid
        // items 0 to n-1, and the top bar's child 1 ends the selection.
        LinearLayout root = (LinearLayout) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        for (int i = 0; i < n; i++) grid.performItemClick(null, i, i);
        ((LinearLayout) root.getChildAt(0)).getChildAt(1).performClick();
        // The selection goes back to the screen that opened the picture dialog.
        Host.returnResult(m, from, 100);
    }

    /** The user allows the camera and the pictures. */
    static void grant() {
        // Grants camera and storage permissions on the Robolectric application, so the app's
        // permission checks pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static File newPicture() throws java.io.IOException {
        // Writes a 4 by 4 bitmap as PNG into the cache directory, with a uniq name so pictures
        // never overwrite each other; PNG is lossless, so the quality of 100 has no effect.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), uniq("pic") + ".png");
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }


    /**
     * Logs in as admin and walks Mine, settings, then the workflow manager.
     */
    private static FlowManagerActivity toFlowManager() {
        login("admin");
        main.findViewById(R.id.relative_menu_3).performClick();
        Host.pass(100);
        main.findViewById(R.id.ll_setting).performClick();
        SettingActivity s = follow(SettingActivity.class);
        s.findViewById(R.id.tv_workflow_manager).performClick();
        return follow(FlowManagerActivity.class);
    }

    /** Ticks the named users in the user picker the app just opened and hands them back. */
    static void pickUsers(Activity from, String... names) {
        // Each name is awaited before tapping, since the picker fills asynchronously; all are
        // ticked before confirming, then the result goes to the screen that opened the picker.
        SelectManyUserActivity pick = follow(SelectManyUserActivity.class);
        for (String n : names) {
            waitFor("user " + n, () -> find(pick.getWindow().getDecorView(), n) != null);
            tap(pick.getWindow().getDecorView(), n);
        }
        pick.findViewById(R.id.tv_confirm).performClick();
        Host.returnResult(pick, from, 0);
    }

    /** The app's screen comes back to the front (the one above it finished). */
    static void resume(Activity a) {
        // Calls the activity's onResume directly, then Host.pass(50).
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        Host.pass(50);
    }

    /** The newest row of a server table whose key has this value (what no screen shows). */
    @SuppressWarnings("unchecked")
    static JsonObject serverRow(String table, String key, String value) {
        // Calls StubServer's private rows method by reflection to read stored rows that no screen
        // shows.
        try {
            Method m = StubServer.class.getDeclaredMethod("rows", String.class, String.class, String.class);
            m.setAccessible(true);
            List<JsonObject> l;
            // The server's monitor is held during the call, so other code synchronizing on the
            // same object can't run meanwhile.
            synchronized (server()) {
                l = (List<JsonObject>) m.invoke(server(), table, key, value);
            }
            // Returns null when no row matches, otherwise the last row as a deep copy, so later
            // server changes can't alter what an assertion reads.
            return l.isEmpty() ? null : l.get(l.size() - 1).deepCopy();
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The approver chain along first children, names joined by '>'. */
    static String names(JsonObject n) {
        // Recursion follows only the first child and stops at a missing or empty children array.
        // Example: admin with child e, e with child b, b with child d gives "管理员>e>b>d".
        String s = str(n, "userName");
        JsonArray kids = n.getAsJsonArray("children");
        return kids == null || kids.size() == 0 ? s : s + ">" + names(kids.get(0).getAsJsonObject());
    }

    /**
     * get returns null for a missing key, so a missing key makes this throw NullPointerException.
     */
    static String str(JsonObject o, String k) {
        return o.get(k).getAsString();
    }

    /**
     * Types into the app's input dialog, then presses its right button.
     */
    static void typeInDialog(String text) {
        Dialog d = Host.dialog();
        ((EditText) d.findViewById(R.id.ev_editnum_num)).setText(text);
        d.findViewById(R.id.tv_dialog_right).performClick();
        Host.pass(50);
    }

    /**
     * Presses the right button of the current dialog, which the tests use to confirm.
     */
    static void sure() {
        Host.dialog().findViewById(R.id.tv_dialog_right).performClick();
        Host.pass(50);
    }

    /** The shown TextView with exactly this text, or null. */
    static TextView find(View v, String text) {
        // Host.pass(20) runs on every call, so each poll of find inside waitFor also calls it.
        Host.pass(20);
        return search(v, text);
    }

    private static TextView search(View v, String text) {
        // A hidden view hides its whole subtree, so nothing beneath a hidden view is matched.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty text field matches by its hint, so fields still showing their prompt are
            // found by the prompt text.
            boolean hint = t.getText().length() == 0 && t.getHint() != null && text.equals(t.getHint().toString());
            if (hint || text.equals(t.getText().toString())) return t;
        }
        if (v instanceof ViewGroup) {
            // Depth-first in child order; the first match wins, so when two views show the same
            // text the earlier one in the tree is returned.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = search(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the list row (or the view itself when clickable) that shows this text. */
    static void tap(View root, String text) {
        // Waits for the text, then climbs from the match to the nearest ancestor with a click
        // listener; when none has one, the topmost view of the hierarchy is clicked.
        waitFor("a view showing " + text, () -> find(root, text) != null);
        View v = find(root, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        Host.pass(50);
    }

    /** The item view of the list that shows this text (waits for it). */
    static View row(RecyclerView list, String text) {
        // The one-element array carries the found view out of the lambda, whose captured locals
        // must be effectively final.
        View[] out = new View[1];
        waitFor("a row with " + text, () -> {
            TextView t = find(list, text);
            if (t == null) return false;
            // Climbs from the matching text to the list's direct child, the item view; the climb
            // ends because find only searches inside the list.
            View v = t;
            while (v.getParent() != list) v = (View) v.getParent();
            out[0] = v;
            return true;
        });
        return out[0];
    }
}
