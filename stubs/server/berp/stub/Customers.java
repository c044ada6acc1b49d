// Stub server area: customers, their contacts, receiving addresses, service records, agreements, and order reminders.
package berp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static berp.stub.StubServer.*;

final class Customers {
    private Customers() { }

    private static final String[] TEXT = {"customerName", "mobile", "otherContactInformation", "businessName", "businessAddress",
            "deposit", "categoryId", "levelId", "ownerUserId", "ownerUserName", "ownerUserMobile", "remark"};
    private static final String[] FLAGS = {"status", "hideCustomer", "hideMobile", "hideService"};
    /** CustomerBean's properties, all non-null in the app. */
    private static final String[] BEAN_TEXT = {"businessAddress", "businessName", "categoryId", "categoryName", "createTime", "createUserId",
            "createUserName", "customerName", "deposit", "id", "lastOrderTime", "lastUpdateTime", "lastUpdateUserId", "lastUpdateUserName",
            "levelId", "levelName", "manufacturerId", "mobile", "orderTotalPrice", "businessId", "otherContactInformation", "ownerUserId",
            "ownerUserMobile", "ownerUserName", "remark", "signCreateUserId", "signCreateUserName", "signExplain", "signTime"};
    private static final String[] BEAN_INT = {"customerType", "deleted", "hideCustomer", "hideMobile", "hideService", "orderTotalCount", "status"};
    /** The reminders' ranges of days without an order, [from, to), by the list's status: 0 全部, 1 180以上, 2 90-180天, 3 30-90天, 4 30天以内. */
    private static final int[][] RANGES = {{0, Integer.MAX_VALUE}, {180, Integer.MAX_VALUE}, {90, 180}, {30, 90}, {0, 30}};

    static void register(StubServer s) {
        s.on("GET", "/mo/v1/customer/list", r -> {
            boolean my = "my".equals(r.s("scope"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : newestFirst(s.rows("customer"))) {
                boolean own = str(c, "ownerUserId").equals(r.uid()) || str(c, "createUserId").equals(r.uid());
                if ((my || num(c, "hideCustomer") == 1) && !own) continue;
                if (!eq(c, "categoryId", r.s("categoryId")) || !eq(c, "status", r.s("status")) || !eq(c, "levelId", r.s("levelId"))) continue;
                if (like(c, r.s("search"), "customerName", "mobile", "businessName", "ownerUserName")) l.add(view(s, c));
            }
            return page(r, l);
        });
        s.on("GET", "/mo/v1/customer/list/sign", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : newestFirst(s.rows("customer", "status", "1")))
                if (like(c, r.s("search"), "customerName", "mobile", "businessName")) l.add(view(s, c));
            return page(r, l);
        });
        s.on("POST", "/mo/v1/customer/add", r -> {
            JsonObject c = s.stamp(new JsonObject(), r);
            form(s, r, c, "classificationIdList");
            s.put("customer", c);
            if (str(c, "businessId").isEmpty()) c.addProperty("businessId", str(c, "id"));
            return str(c, "id");
        });
        s.on("POST", "/mo/v1/customer/update", r -> {
            JsonObject c = s.get("customer", r.need("id")).deepCopy();
            form(s, r, c, "classificationId");
            s.put("customer", c);
            c.addProperty("lastUpdateUserId", r.uid());
            c.addProperty("lastUpdateUserName", str(r.user, "name"));
            c.addProperty("lastUpdateTime", now());
            return str(c, "id");
        });
        s.on("POST", "/mo/v1/customer/get", r -> view(s, s.get("customer", r.need("id"))));
        s.on("POST", "/mo/v1/customer/upload", r -> s.upload(r).get(0));

        child(s, "contacts", "contact", true, "name", "mobile", "remark");
        child(s, "receiving", "receiving", true, "name", "mobile", "address");
        child(s, "service", "service", false, "content", "imageUrl");
        s.on("GET", "/mo/v1/customer/agreement/list", r -> s.rows("agreement", "customerId", r.need("id")));
        s.on("POST", "/mo/v1/customer/agreement/add", r -> {
            JsonObject a = agreement(s, r, s.stamp(new JsonObject(), r));
            return str(s.put("agreement", a), "id");
        });
        s.on("POST", "/mo/v1/customer/agreement/update", r -> { agreement(s, r, s.get("agreement", r.need("id"))); return null; });
        s.on("POST", "/mo/v1/customer/agreement/delete", r -> { s.del("agreement", r.need("id")); return null; });

        s.on("GET", "/mo/v1/customer/remind/get", r -> o("orderIntervalDay", num(remind(s), "orderIntervalDay")));
        s.on("POST", "/mo/v1/customer/remind/set", r -> {
            int days = r.i("orderIntervalDay", -1);
            if (days < 0) throw new Fail("请输入正确的天数");
            remind(s).addProperty("orderIntervalDay", days);
            int n = reminders(s, null).size();
            if (n > 0) s.notice(4, "订货提醒", n + "位客户已超过" + days + "天未订货", null, null, null);
            return null;
        });
        s.on("GET", "/mo/v1/customer/remind/list", r -> {
            int status = r.i("status", 0);
            if (status < 0 || status >= RANGES.length) throw new Fail("请选择范围");
            List<JsonObject> l = reminders(s, r.s("search"));
            l.removeIf(c -> num(c, "lastOrderToNow") < RANGES[status][0] || num(c, "lastOrderToNow") >= RANGES[status][1]);
            return l;
        });
    }

    /** Customer's form fields; the brand list key differs between add and update. */
    private static void form(StubServer s, Req r, JsonObject c, String brandKey) {
        fill(c, r, TEXT);
        for (String k : FLAGS) if (r.s(k) != null || !c.has(k)) c.addProperty(k, r.i(k, 0));
        if (str(c, "customerName").trim().isEmpty()) throw new Fail("请输入客户名称");
        if (r.el(brandKey) != null) c.add("classificationIdList", list(r.list(brandKey)));
        c.addProperty("categoryName", Accounts.name(s, "category", str(c, "categoryId")));
        c.addProperty("levelName", Accounts.name(s, "level", str(c, "levelId")));
        if (num(c, "status") == 1 && str(c, "signTime").isEmpty()) {
            c.addProperty("signTime", now());
            c.addProperty("signCreateUserId", r.uid());
            c.addProperty("signCreateUserName", str(r.user, "name"));
        }
    }

    /** A CustomerBean with every property set, its four lists, brands and order totals. */
    static JsonObject view(StubServer s, JsonObject c) {
        JsonObject d = c.deepCopy();
        for (String k : BEAN_TEXT) if (!d.has(k) || d.get(k).isJsonNull()) d.addProperty(k, "");
        for (String k : BEAN_INT) d.addProperty(k, num(c, k));
        d.addProperty("manufacturerId", str(Accounts.company(s), "id"));
        String id = str(c, "id");
        JsonArray brands = new JsonArray();
        for (String b : strs(c, "classificationIdList"))
            brands.add(o("classificationId", b, "classificationName", Accounts.name(s, "classification", b)));
        d.add("customerClassificationVOList", brands);
        d.add("tcustomerAgreementList", list(s.rows("agreement", "customerId", id)));
        d.add("tcustomerOtherContactsList", list(s.rows("contact", "customerId", id)));
        d.add("tcustomerReceivingList", list(s.rows("receiving", "customerId", id)));
        d.add("tcustomerServiceRecordList", list(s.rows("service", "customerId", id)));
        int count = 0;
        BigDecimal total = BigDecimal.ZERO;
        String last = "";
        for (JsonObject ord : s.rows("order", "customerId", id)) {
            if (num(ord, "status") == 2) continue;
            count++;
            total = total.add(Orders.total(ord));
            last = str(ord, "createTime");
        }
        d.addProperty("orderTotalCount", count);
        d.addProperty("orderTotalPrice", plain(total));
        d.addProperty("lastOrderTime", last);
        return d;
    }

    /** Customers who have not ordered for the set number of days (counted from creation if never). */
    static List<JsonObject> reminders(StubServer s, String search) {
        int days = num(remind(s), "orderIntervalDay");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : s.rows("customer")) {
            JsonObject v = view(s, c);
            String last = str(v, "lastOrderTime").isEmpty() ? str(c, "createTime") : str(v, "lastOrderTime");
            long ago = (System.currentTimeMillis() - time(last)) / 86_400_000L;
            if (ago < days || !like(c, search, "customerName", "mobile", "businessName")) continue;
            l.add(o("customerId", str(c, "id"), "customerName", str(c, "customerName"), "mobile", str(c, "mobile"),
                    "businessName", str(c, "businessName"), "ownerUserName", str(c, "ownerUserName"), "lastOrderToNow", String.valueOf(ago),
                    "orderTotalCount", str(v, "orderTotalCount"), "orderTotalPrice", str(v, "orderTotalPrice")));
        }
        return l;
    }

    private static JsonObject remind(StubServer s) { return s.rows("remind").get(0); }

    /** A filter the app sends: empty means any. */
    private static boolean eq(JsonObject c, String key, String want) {
        return want == null || want.isEmpty() || str(c, key).equals(want);
    }

    /** Flat rows that belong to a customer: list ?id=customer, add (id = customer), update, delete. */
    private static void child(StubServer s, String path, String table, boolean update, String... keys) {
        String base = "/mo/v1/customer/" + path;
        s.on("GET", base + "/list", r -> s.rows(table, "customerId", r.need("id")));
        s.on("POST", base + "/add", r -> {
            JsonObject row = s.stamp(fill(new JsonObject(), r, keys), r);
            row.addProperty("customerId", str(s.get("customer", r.need("id")), "id"));
            if (str(row, keys[0]).trim().isEmpty()) throw new Fail("请填写完整信息");
            return str(s.put(table, row), "id");
        });
        if (update) s.on("POST", base + "/update", r -> { fill(s.get(table, r.need("id")), r, keys); return null; });
        s.on("POST", base + "/delete", r -> { s.del(table, r.need("id")); return null; });
    }

    private static JsonObject agreement(StubServer s, Req r, JsonObject a) {
        fill(a, r, "customerId", "agreementName", "beginShow", "endShow", "customerAgreementFileList");
        s.get("customer", str(a, "customerId"));
        if (str(a, "agreementName").trim().isEmpty()) throw new Fail("请输入合同名称");
        JsonElement files = a.get("customerAgreementFileList");
        if (files == null || !files.isJsonArray()) a.add("customerAgreementFileList", new JsonArray());
        return a;
    }
}
