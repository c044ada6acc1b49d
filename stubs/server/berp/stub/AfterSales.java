// Stub server area: after-sales records (1 待处理, 2 处理中), their message thread, and tracking by number.
package berp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static berp.stub.StubServer.*;

final class AfterSales {
    private AfterSales() { }

    static void register(StubServer s) {
        s.on("GET", "/mo/v1/aftersale/page", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject a : newestFirst(s.rows("afterSale")))
                if (like(a, r.s("search"), "agentName", "explain", "contactPerson", "createUserName")) l.add(bean(a));
            return page(r, l);
        });
        s.on("GET", "/mo/v1/aftersale/get", r -> s.get("afterSale", r.need("id")));
        s.on("POST", "/mo/v1/aftersale/add", r -> {
            JsonObject a = fill(s.stamp(new JsonObject(), r), r, "agentId", "agentName", "contactPerson", "contactMobile", "explain", "imageUrl");
            if (str(a, "agentName").isEmpty()) throw new Fail("请选择代理商");
            if (str(a, "explain").trim().isEmpty()) throw new Fail("请输入问题描述");
            JsonArray products = new JsonArray();
            JsonElement list = r.el("productList");
            if (list != null && list.isJsonArray()) for (JsonElement e : list.getAsJsonArray()) {
                JsonObject x = e.getAsJsonObject(), p = s.get("product", str(x, "productId"));
                products.add(o("productId", str(p, "id"), "productName", str(p, "name"), "productImageUrl", str(p, "imageUrl"),
                        "productUnit", str(p, "productUnit"), "factoryModel", str(p, "factoryModel"),
                        "productNumber", plain(dec(str(x, "productNumber"))), "price", str(x, "price")));
            }
            a.add("productList", products);
            status(a, 1);
            s.put("afterSale", a);
            s.notice(3, "售后申请", str(a, "agentName") + "：" + str(a, "explain"), str(a, "id"), GSON.toJson(bean(a)), null);
            return str(a, "id");
        });
        s.on("POST", "/mo/v1/aftersale/image/upload", r -> s.upload(r).get(0));
        s.on("GET", "/mo/v1/aftersale/message/get", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : newestFirst(s.rows("afterSaleMessage", "afterSaleId", r.need("id")))) {
                JsonObject v = m.deepCopy(), u = s.find("user", str(m, "createUserId"));
                v.addProperty("imageUrl", str(u, "imageUrl").isEmpty() ? "" : "http://" + str(u, "imageUrl"));
                l.add(v);
            }
            return l;
        });
        s.on("POST", "/mo/v1/aftersale/message/manufacturer/add", r -> {
            JsonObject a = s.get("afterSale", r.need("afterSaleId"));
            JsonObject m = o("afterSaleId", str(a, "id"), "agentId", "", "messageType", r.i("messageType", 1),
                    "message", r.need("message", "请输入内容"));
            if (num(a, "manufacturerStatus") == 1) status(a, 2);
            return str(s.put("afterSaleMessage", s.stamp(m, r)), "id");
        });
        s.on("GET", "/mo/v1/aftersale/tracking", r -> {
            String no = r.need("trackingNumber", "请输入物流单号"), company = "";
            List<JsonObject> steps = new ArrayList<>();
            for (JsonObject d : s.rows("deliver", "trackingNumber", no)) {
                company = str(d, "logisticsCompany");
                steps.add(o("time", str(d, "createTime"), "context", str(d, "createUserName") + "已发货，" + company + " 运单号 " + no));
            }
            for (JsonObject m : s.rows("afterSaleMessage", "message", no))
                if (num(m, "messageType") == 2)
                    steps.add(o("time", str(m, "createTime"), "context", str(m, "createUserName") + "登记售后物流，运单号 " + no));
            if (steps.isEmpty()) throw new Fail("未查询到物流信息");
            return o("showapi_res_body", o("expTextName", company.isEmpty() ? "物流" : company, "mailNo", no, "data", newestFirst(steps)));
        });
    }

    private static void status(JsonObject a, int st) {
        a.addProperty("manufacturerStatus", st);
        a.addProperty("manufacturerStatusStr", st == 1 ? "待处理" : "处理中");
    }

    /** The list row / notice json: an AfterSaleBean. */
    private static JsonObject bean(JsonObject a) {
        JsonObject b = new JsonObject();
        for (String k : new String[]{"id", "agentId", "agentName", "createTime", "createUserName", "explain", "manufacturerStatus", "manufacturerStatusStr"})
            b.add(k, a.get(k) == null ? tree("") : a.get(k));
        return b;
    }
}
