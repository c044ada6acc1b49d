// Stub server area: workflow templates (settings) and workflow instances with their approver chain and records.
package berp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static berp.stub.StubServer.*;

final class Workflows {
    private Workflows() { }

    /** Node status: 2 pending, 3 waiting for its user, 5 approved, 7 returned. */
    private static final int PENDING = 2, WAITING = 3, DONE = 5, RETURNED = 7;

    static void register(StubServer s) {
        // templates
        s.on("GET", "/mo/v1/workflow/setting/get", r -> {
            JsonObject w = s.get("wfSetting", r.need("id"));
            return o("id", str(w, "id"), "fixed", num(w, "fixed"), "workFlowSettingForm", w,
                    "launchRoleList", roles(s, strs(w, "launchRoleIdList")), "updateRoleList", roles(s, strs(w, "updateRoleIdList")));
        });
        s.on("POST", "/mo/v1/workflow/setting/add", r -> {
            JsonObject w = setting(r, new JsonObject());
            if (!w.has("status")) w.addProperty("status", 1);
            s.put("wfSetting", s.stamp(w, r));
            settingAdded(s, w);
            return str(w, "id");
        });
        s.on("POST", "/mo/v1/workflow/setting/update", r -> { setting(r, s.get("wfSetting", r.need("id"))); return null; });
        s.on("POST", "/mo/v1/workflow/setting/delete", r -> { s.del("wfSetting", r.need("id")); return null; });
        s.on("POST", "/mo/v1/workflow/setting/stop", r -> { s.get("wfSetting", r.need("id")).addProperty("status", 0); return null; });
        s.on("POST", "/mo/v1/workflow/setting/start", r -> { s.get("wfSetting", r.need("id")).addProperty("status", 1); return null; });
        s.on("GET", "/pc/workflow/setting/list", r -> page(r, s.rows("wfSetting")));
        s.on("GET", "/mo/v1/menu/workflow", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject w : s.rows("wfSetting")) {
                List<String> roles = strs(w, "launchRoleIdList");
                if (num(w, "status") == 1 && (roles.isEmpty() || roles.contains(str(r.user, "roleId")))) l.add(w);
            }
            return l;
        });

        // instances
        s.on("GET", "/mo/v1/workflow/page", r -> {
            String setId = r.s("workFlowSettingId", "");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject w : newestFirst(s.rows("workflow")))
                if ((setId.isEmpty() || setId.equals(str(w, "workFlowSettingId"))) && like(w, r.s("search"), "content", "createUserName"))
                    l.add(o("id", str(w, "id"), "content", str(w, "content"), "createUserName", str(w, "createUserName"),
                            "createTime", str(w, "createTime"), "statusCHN", statusText(w)));
            return page(r, l);
        });
        s.on("GET", "/mo/v1/workflow/get", r -> view(s, r, s.get("workflow", r.need("id"))));
        s.on("POST", "/mo/v1/workflow/add", r -> add(s, r));
        s.on("POST", "/mo/v1/workflow/deal", r -> {
            JsonObject w = running(s, r.need("workFlowId")), n = node(w.getAsJsonObject("approveUser"), r.need("approveId"));
            if (n == null || num(n, "status") != WAITING || !str(n, "userId").equals(r.uid())) throw new Fail("当前不是您的审批节点");
            n.addProperty("status", DONE);
            record(s, r, w, "审批通过", "办理完成", str(n, "approveId"));
            refresh(s, w);
            return null;
        });
        s.on("POST", "/mo/v1/workflow/back", r -> {
            JsonObject w = running(s, r.need("id"));
            JsonObject n = waitingFor(w.getAsJsonObject("approveUser"), r.uid());
            if (n == null) throw new Fail("当前不是您的审批节点");
            n.addProperty("status", RETURNED);
            w.addProperty("state", "returned");
            record(s, r, w, "退回流程", "退回", str(n, "approveId"));
            s.notice(8, "退回提醒", str(r.user, "name") + "退回了您提交的" + str(w, "workFlowName"), str(w, "id"), null, str(w, "createUserId"));
            return null;
        });
        s.on("POST", "/mo/v1/workflow/revoke", r -> end(s, r, "revoked", "撤销流程"));
        s.on("POST", "/mo/v1/workflow/stop", r -> end(s, r, "stopped", "终止流程"));
        s.on("POST", "/mo/v1/workflow/notice/add", r -> {
            JsonObject w = s.get("workflow", r.need("workFlowId"));
            List<String> ids = strs(w, "noticeUserIdList");
            for (String id : r.need("userId", "请选择抄送人").split(","))
                if (!id.trim().isEmpty() && !ids.contains(str(s.get("user", id.trim()), "id"))) ids.add(id.trim());
            w.add("noticeUserIdList", list(ids));
            return null;
        });
        s.on("POST", "/mo/v1/workflow/approve/before/add", r -> insert(s, r));
        s.on("POST", "/mo/v1/workflow/approve/next/add", r -> insert(s, r));
        s.on("POST", "/mo/v1/workflow/approve/delete", r -> {
            String id = r.need("id");
            for (JsonObject w : s.rows("workflow")) {
                JsonObject root = w.getAsJsonObject("approveUser"), parent = parentOf(root, id);
                if (parent == null) continue;
                JsonObject n = node(root, id);
                if (!"running".equals(str(w, "state")) || num(n, "fixed") == 1 || num(n, "status") == DONE) throw new Fail("不可以删除该节点");
                JsonArray kids = kids(parent), out = new JsonArray();
                for (JsonElement e : kids) if (e == n) out.addAll(kids(n)); else out.add(e);
                parent.add("children", out);
                record(s, r, w, "删除审批人" + str(n, "userName"), "修改审批人", id);
                refresh(s, w);
                return null;
            }
            throw new Fail("审批节点不存在");
        });
        s.on("POST", "/mo/v1/workflow/record/list", r -> s.rows("wfRecord", "workFlowId", r.need("workFlowId")));
        s.on("POST", "/mo/v1/workflow/record/add", r -> {
            JsonObject w = s.get("workflow", r.need("workFlowId"));
            JsonObject x = record(s, r, w, r.need("content", "请输入提交内容"), "评论", "");
            x.addProperty("imageUrl", r.s("imageUrl", ""));
            return str(x, "id");
        });
    }

    /** A new template makes a type-7 notice that opens its list, for the users whose role may start it (all when none is set). */
    static void settingAdded(StubServer s, JsonObject w) {
        List<String> roles = strs(w, "launchRoleIdList");
        String name = str(w, "workFlowName");
        if (roles.isEmpty()) s.notice(7, name, "新的审批流程：" + name, str(w, "id"), null, null);
        else for (JsonObject u : s.rows("user"))
            if (roles.contains(str(u, "roleId"))) s.notice(7, name, "新的审批流程：" + name, str(w, "id"), null, str(u, "id"));
    }

    private static JsonObject setting(Req r, JsonObject w) {
        for (java.util.Map.Entry<String, JsonElement> e : r.obj().entrySet()) if (!e.getKey().equals("id")) w.add(e.getKey(), e.getValue());
        if (str(w, "workFlowName").trim().isEmpty()) throw new Fail("请输入流程名称");
        return w;
    }

    private static JsonArray roles(StubServer s, List<String> ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) {
            JsonObject x = s.find("role", id);
            if (x != null) a.add(o("id", id, "name", str(x, "name"), "departmentId", str(x, "departmentId"),
                    "departmentName", Accounts.name(s, "department", str(x, "departmentId"))));
        }
        return a;
    }

    private static String add(StubServer s, Req r) {
        JsonObject b = r.obj(), set = s.get("wfSetting", r.need("workFlowSettingId"));
        if (num(set, "status") != 1) throw new Fail("该流程已停用");
        if (num(set, "customerStatus") == 1 && str(b, "customerId").isEmpty()) throw new Fail("请选择客户");
        if (num(set, "orderStatus") == 1 && strs(b, "orderIdList").isEmpty()) throw new Fail("请选择订单");
        if (num(set, "workContentStatus") == 1 && str(b, "content").trim().isEmpty()) throw new Fail("请输入内容");
        if (num(set, "uploadImageStatus") == 1 && str(b, "imageUrl").isEmpty()) throw new Fail("请上传图片");
        JsonElement chain = b.get("approveUserList");
        if (chain == null || !chain.isJsonArray() || chain.getAsJsonArray().size() == 0) throw new Fail("请添加审批人");
        if (!str(b, "customerId").isEmpty()) s.get("customer", str(b, "customerId"));
        for (String id : strs(b, "orderIdList")) s.get("order", id);
        boolean fixed = num(set, "fixed") == 1;
        JsonObject root = o("id", "root", "approveId", s.next(), "userId", r.uid(), "userName", str(r.user, "name"),
                "status", DONE, "fixed", 1, "head", 0, "tail", fixed ? 0 : 1, "children", chain);
        for (JsonElement e : chain.getAsJsonArray()) prepare(s, e.getAsJsonObject(), fixed);
        JsonObject w = s.stamp(o("workFlowSettingId", str(set, "id"), "workFlowName", str(set, "workFlowName"), "state", "running",
                "approveUser", root), r);
        for (String k : new String[]{"customerId", "orderIdList", "imageUrl", "content", "customerFormDataList", "workFlowSettingForm", "noticeUserIdList"})
            if (b.has(k) && !b.get(k).isJsonNull()) w.add(k, b.get(k));
        if (!w.has("workFlowSettingForm")) w.add("workFlowSettingForm", set.deepCopy());
        s.put("workflow", w);
        record(s, r, w, "发起流程", "发起", str(root, "approveId"));
        refresh(s, w);
        return str(w, "id");
    }

    /** A new approver node (and its subtree): own approveId, pending, fixed per template. */
    private static void prepare(StubServer s, JsonObject n, boolean fixed) {
        JsonObject u = s.get("user", str(n, "userId"));
        if (str(n, "id").isEmpty()) n.addProperty("id", s.next());
        n.addProperty("approveId", s.next());
        n.addProperty("userName", str(u, "name"));
        n.addProperty("status", PENDING);
        n.addProperty("fixed", fixed ? 1 : 0);
        n.addProperty("head", fixed ? 0 : 1);
        n.addProperty("tail", fixed ? 0 : 1);
        for (JsonElement e : kids(n)) prepare(s, e.getAsJsonObject(), fixed);
    }

    /** Inserts a chain of users right after the node approveId (before its next steps). */
    private static Object insert(StubServer s, Req r) {
        String id = r.need("id");
        List<String> users = r.list("userIdList");
        if (users.isEmpty()) throw new Fail("请选择审批人");
        for (JsonObject w : s.rows("workflow")) {
            JsonObject n = node(w.getAsJsonObject("approveUser"), id);
            if (n == null) continue;
            if (!"running".equals(str(w, "state"))) throw new Fail("流程已结束");
            if (num(n, "tail") == 0) throw new Fail("不可以在该节点后添加审批人");
            JsonArray rest = kids(n);
            JsonObject at = n;
            StringBuilder names = new StringBuilder();
            for (String u : users) {
                JsonObject x = o("userId", u);
                prepare(s, x, false);
                names.append(names.length() > 0 ? "、" : "").append(str(x, "userName"));
                JsonArray one = new JsonArray();
                one.add(x);
                at.add("children", one);
                at = x;
            }
            at.add("children", rest);
            record(s, r, w, "添加审批人" + names, "修改审批人", id);
            refresh(s, w);
            return null;
        }
        throw new Fail("审批节点不存在");
    }

    /** Sets waiting/pending from the approved parents; notices newly waiting users; ends a fully approved flow. */
    private static void refresh(StubServer s, JsonObject w) {
        walk(s, w, w.getAsJsonObject("approveUser"), true);
        if ("running".equals(str(w, "state")) && allDone(w.getAsJsonObject("approveUser"))) w.addProperty("state", "done");
    }

    private static void walk(StubServer s, JsonObject w, JsonObject n, boolean parentDone) {
        int st = num(n, "status");
        if (st != DONE && st != RETURNED) {
            int now = parentDone ? WAITING : PENDING;
            if (now == WAITING && st != WAITING)
                s.notice(8, "审批提醒", str(w, "createUserName") + "提交的" + str(w, "workFlowName") + "等待您审批", str(w, "id"), null, str(n, "userId"));
            n.addProperty("status", now);
        }
        for (JsonElement e : kids(n)) walk(s, w, e.getAsJsonObject(), num(n, "status") == DONE);
    }

    private static boolean allDone(JsonObject n) {
        if (kids(n).size() == 0) return num(n, "status") == DONE;
        for (JsonElement e : kids(n)) if (!allDone(e.getAsJsonObject())) return false;
        return true;
    }

    private static JsonArray kids(JsonObject n) {
        JsonElement c = n.get("children");
        if (c == null || !c.isJsonArray()) n.add("children", c = new JsonArray());
        return c.getAsJsonArray();
    }

    private static JsonObject node(JsonObject n, String approveId) {
        if (str(n, "approveId").equals(approveId)) return n;
        for (JsonElement e : kids(n)) {
            JsonObject f = node(e.getAsJsonObject(), approveId);
            if (f != null) return f;
        }
        return null;
    }

    private static JsonObject parentOf(JsonObject n, String approveId) {
        for (JsonElement e : kids(n)) {
            if (str(e.getAsJsonObject(), "approveId").equals(approveId)) return n;
            JsonObject f = parentOf(e.getAsJsonObject(), approveId);
            if (f != null) return f;
        }
        return null;
    }

    private static JsonObject waitingFor(JsonObject n, String userId) {
        if (num(n, "status") == WAITING && str(n, "userId").equals(userId)) return n;
        for (JsonElement e : kids(n)) {
            JsonObject f = waitingFor(e.getAsJsonObject(), userId);
            if (f != null) return f;
        }
        return null;
    }

    private static JsonObject running(StubServer s, String id) {
        JsonObject w = s.get("workflow", id);
        if (!"running".equals(str(w, "state"))) throw new Fail("流程已结束");
        return w;
    }

    private static Object end(StubServer s, Req r, String state, String what) {
        JsonObject w = running(s, r.need("id"));
        if (!str(w, "createUserId").equals(r.uid())) throw new Fail("只有发起人可以" + what);
        w.addProperty("state", state);
        record(s, r, w, what, what, "");
        return null;
    }

    private static JsonObject record(StubServer s, Req r, JsonObject w, String content, String step, String approveId) {
        return s.put("wfRecord", s.stamp(o("workFlowId", str(w, "id"), "content", content, "programmeId", approveId,
                "programmeName", step, "imageUrl", ""), r));
    }

    private static String statusText(JsonObject w) {
        switch (str(w, "state")) {
            case "done": return "已完成";
            case "returned": return "已退回";
            case "revoked": return "已撤销";
            case "stopped": return "已终止";
            default: return "审批中";
        }
    }

    /** WorkFlowInfoBean: status 1 = the caller's own running flow, 2 = running (buttons if a node waits for the caller). */
    private static JsonObject view(StubServer s, Req r, JsonObject w) {
        String state = str(w, "state");
        int status = "running".equals(state) ? (waitingFor(w.getAsJsonObject("approveUser"), r.uid()) == null
                && str(w, "createUserId").equals(r.uid()) ? 1 : 2) : "done".equals(state) ? 3 : "returned".equals(state) ? 4 : 5;
        JsonObject c = s.find("customer", str(w, "customerId"));
        JsonArray cc = new JsonArray(), orders = new JsonArray();
        for (String id : strs(w, "noticeUserIdList")) {
            JsonObject u = s.find("user", id);
            if (u != null) cc.add(o("id", id, "name", str(u, "name"), "mobile", str(u, "mobile")));
        }
        for (String id : strs(w, "orderIdList")) if (s.find("order", id) != null) orders.add(Orders.view(s, s.find("order", id)));
        JsonObject form = o("content", str(w, "content"), "imageUrl", str(w, "imageUrl"), "orderIdList", w.get("orderIdList"),
                "customerFormDataList", w.get("customerFormDataList"), "workFlowSettingForm", w.get("workFlowSettingForm"));
        return o("id", str(w, "id"), "status", status, "statusCHN", statusText(w), "workFlowName", str(w, "workFlowName"),
                "createUserName", str(w, "createUserName"), "createTime", str(w, "createTime"), "approveUser", w.get("approveUser"),
                "customerShow", c == null ? "" : str(c, "customerName") + "（" + str(c, "mobile") + "）",
                "noticeUserList", cc, "orderList", orders, "workFlowDataForm", form);
    }
}
