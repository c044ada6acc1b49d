// Stub server area: pick lists kept in settings (logistics, payment, invoice content and receivers, customer levels and categories) and agent applications.
package berp.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static berp.stub.StubServer.*;

final class Settings {
    private Settings() { }

    private static final String[] AGENT = {"待处理", "已拒绝", "已签约", "已解约"};

    static void register(StubServer s) {
        crud(s, "/mo/v1/manufacturer/logistics", "logistics", "name", "请输入物流公司名称", null, "name");
        crud(s, "/mo/v1/manufacturer/payment", "payment", "paymentName", "请选择收款方式", null,
                "paymentName", "paymentUserName", "paymentBank", "paymentCardId");
        crud(s, "/mo/v1/manufacturer/invoice/content", "invoiceContent", "invoiceContent", "请输入发票内容", null, "invoiceContent", "explain");
        s.on("GET", "/mo/v1/manufacturer/invoice/content/get", r -> s.get("invoiceContent", r.need("id")));
        crud(s, "/mo/v1/manufacturer/invoice/receiving", "invoiceReceiving", "name", "请输入收票人", null, "name", "mobile", "address");
        crud(s, "/mo/v1/customer/level", "level", "name", "请输入等级名称", "levelId", "name");
        crud(s, "/mo/v1/customer/category", "category", "name", "请输入分类名称", "categoryId", "name");

        s.on("GET", "/mo/v1/agentApplication/manufacturer/list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject a : newestFirst(s.rows("agent")))
                if (like(a, r.s("search"), "agentName", "agentContact", "agentMobile")) l.add(agentView(s, a));
            return page(r, l);
        });
        s.on("POST", "/mo/v1/agentApplication/manufacturer/agree", r -> {
            JsonObject a = agent(s, r, 0, 2);
            JsonObject c = null;
            for (JsonObject x : s.rows("customer", "businessId", str(a, "id"))) c = x;
            if (c == null) c = s.put("customer", s.stamp(o("customerName", str(a, "agentContact"), "mobile", str(a, "agentMobile"),
                    "businessName", str(a, "agentName"), "businessAddress", str(a, "agentAddress"), "businessId", str(a, "id"),
                    "ownerUserId", r.uid(), "ownerUserName", str(r.user, "name"), "ownerUserMobile", str(r.user, "mobile"),
                    "hideCustomer", 0, "hideMobile", 0, "hideService", 0), r));
            c.addProperty("status", 1);
            c.addProperty("signTime", now());
            return null;
        });
        s.on("POST", "/mo/v1/agentApplication/manufacturer/reject", r -> {
            agent(s, r, 0, 1).addProperty("explain", r.s("explain", ""));
            return null;
        });
        s.on("POST", "/mo/v1/agentApplication/manufacturer/release", r -> {
            JsonObject a = agent(s, r, 2, 3);
            for (JsonObject c : s.rows("customer", "businessId", str(a, "id"))) c.addProperty("status", 2);
            return null;
        });
        s.on("POST", "/mo/v1/agentApplication/updateStatus", r -> {
            JsonObject a = s.get("agent", r.need("id"));
            int st = r.i("status", -1);
            if (st < 0 || st > 3) throw new Fail("状态不正确");
            a.addProperty("status", st);
            if (r.s("explain") != null) a.addProperty("explain", r.s("explain"));
            return null;
        });
    }

    /** An agent application arrives (made by a test): pending, with its type-5 notice. */
    static void applied(StubServer s, JsonObject a) {
        if (!a.has("status")) a.addProperty("status", 0);
        s.put("agent", a);
        s.notice(5, "代理申请", str(a, "agentName") + "申请成为代理商", str(a, "id"), null, null);
    }

    private static JsonObject agent(StubServer s, Req r, int from, int to) {
        JsonObject a = s.get("agent", r.need("id"));
        // The app also sends updateStatus with the same target, in either order: already there is fine.
        if (num(a, "status") != from && num(a, "status") != to) throw new Fail("该申请当前状态为" + AGENT[num(a, "status")] + "，不能操作");
        a.addProperty("status", to);
        return a;
    }

    private static JsonObject agentView(StubServer s, JsonObject a) {
        JsonObject d = a.deepCopy();
        d.addProperty("statusCHN", AGENT[num(a, "status")]);
        d.addProperty("manufacturerName", str(Accounts.company(s), "name"));
        return d;
    }

    /** A flat pick list: GET list (plain array), add, update (id), delete (id; refused while a customer uses it). */
    private static void crud(StubServer s, String base, String table, String required, String msg, String usedBy, String... keys) {
        s.on("GET", base + "/list", r -> s.rows(table));
        s.on("POST", base + "/add", r -> str(s.put(table, check(fill(s.stamp(new JsonObject(), r), r, keys), required, msg)), "id"));
        s.on("POST", base + "/update", r -> { s.put(table, check(fill(s.get(table, r.need("id")).deepCopy(), r, keys), required, msg)); return null; });
        s.on("POST", base + "/delete", r -> {
            String id = r.need("id");
            if (usedBy != null && !s.rows("customer", usedBy, id).isEmpty()) throw new Fail("已有客户使用，不能删除");
            s.del(table, id);
            return null;
        });
    }

    private static JsonObject check(JsonObject row, String required, String msg) {
        if (str(row, required).trim().isEmpty()) throw new Fail(msg);
        if (!row.has("name")) row.addProperty("name", str(row, required));
        if (row.has("paymentName")) row.addProperty("name", str(row, "paymentName"));
        if (row.has("invoiceContent")) row.addProperty("name", str(row, "invoiceContent"));
        return row;
    }
}
