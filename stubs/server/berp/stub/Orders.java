// Stub server area: sale orders (status 1 待确认 .. 7 已收货), agent orders (orderType 1, placed from the agents' own app:
// 1 待确认, 2 已确认, 3 已付款, 4 已发货, 9 已完成, 5 已取消), stock-outs, payments, deliveries and invoices.
package berp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static berp.stub.StubServer.*;

final class Orders {
    private Orders() { }

    static final String[] STATUS = {"", "待确认", "已取消", "待付款", "待确认收款", "待发货", "待收货", "已收货"};
    static final String[] AGENT_STATUS = {"", "待确认", "已确认", "已付款", "已发货", "已取消", "", "", "", "已完成"};
    private static final String[] INVOICE = {"customerId", "invoiceContentId", "invoiceContent", "invoiceType", "titleType", "title", "taxNumber",
            "businessAddress", "businessTel", "bank", "bankAccount", "email", "receivingName", "receivingMobile", "receivingAddress"};

    static void register(StubServer s) {
        s.on("GET", "/mo/v1/order/list", r -> {
            String from = r.s("startDateStr", ""), to = r.s("endDateStr", "");
            boolean agents = r.s("startDateStr") != null; // the agent-order list asks for a date range
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject ord : newestFirst(s.rows("order"))) {
                if (agent(ord) != agents) continue;
                String day = str(ord, "createTime").substring(0, 10), st = r.s("status", ""), cu = r.s("customerId", "");
                if (!st.isEmpty() && !st.equals(str(ord, "status")) || !cu.isEmpty() && !cu.equals(str(ord, "customerId"))) continue;
                if (!from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0) continue;
                JsonObject v = view(s, ord);
                if (like(v, r.s("search"), "id", "customerName", "customerBusinessName", "customerMobile")) l.add(v);
            }
            return page(r, l);
        });
        s.on("GET", "/mo/v1/order/get", r -> view(s, s.get("order", r.need("id"))));
        s.on("POST", "/mo/v1/order/add", r -> {
            JsonObject ord = s.stamp(o("orderType", 2, "status", 1), r);
            form(s, r, ord);
            if (!ord.has("orderProductList")) throw new Fail("请选择产品");
            s.put("order", ord);
            try {
                invoiceForm(s, r, ord);
            } catch (Fail f) {
                s.del("order", str(ord, "id"));
                throw f;
            }
            s.notice(1, "订单待确认", "客户" + str(view(s, ord), "customerName") + "的订单待确认", str(ord, "id"), null, null);
            return str(ord, "id");
        });
        s.on("POST", "/mo/v1/order/product/update", r -> {
            JsonObject ord = order(s, r).deepCopy();
            if (agent(ord) ? num(ord, "status") != 1 : (num(ord, "status") != 1 && num(ord, "status") != 3) || !s.rows("pay", "orderId", str(ord, "id")).isEmpty())
                throw new Fail("订单当前状态不能修改");
            form(s, r, ord);
            invoiceForm(s, r, s.put("order", ord));
            return null;
        });
        for (String p : new String[]{"/mo/v1/order/comfirm", "/pc/order/comfirm", "/pc/order/confirm"})
            s.on("POST", p, r -> {
                JsonObject ord = order(s, r).deepCopy();
                if (num(ord, "status") != 1) throw new Fail("订单当前状态不能确认");
                form(s, r, s.put("order", ord));
                fill(ord, r, "note2", "paymentTerm");
                ord.addProperty("status", agent(ord) ? 2 : 3);
                ord.addProperty("confirmUserName", str(r.user, "name"));
                ord.addProperty("confirmTime", now());
                return null;
            });
        s.on("POST", "/mo/v1/order/cancel", r -> {
            JsonObject ord = order(s, r);
            if ((num(ord, "status") != 1 && num(ord, "status") != 3) || !s.rows("pay", "orderId", str(ord, "id")).isEmpty())
                throw new Fail("订单当前状态不能取消");
            ord.addProperty("status", 2);
            return null;
        });
        s.on("POST", "/mo/v1/order/picture/upload", r -> s.upload(r).get(0));

        // stock-outs
        s.on("GET", "/mo/v1/order/out/listVO", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject out : s.rows("orderOut", "orderId", r.need("orderId"))) l.add(outView(s, out));
            return l;
        });
        s.on("POST", "/mo/v1/order/out/getOrderOutVO", r -> {
            JsonObject out = s.get("orderOut", r.need("orderOutId")), ord = s.get("order", str(out, "orderId"));
            JsonArray l = new JsonArray();
            for (JsonElement e : lines(ord)) {
                JsonObject v = line(s, ord, e.getAsJsonObject(), str(out, "id"));
                v.add("productNumber", new JsonPrimitive(qty(out.getAsJsonArray("orderOutProductList"), str(v, "productId"))));
                l.add(v);
            }
            return l;
        });
        s.on("POST", "/mo/v1/order/out/add", r -> {
            JsonObject ord = order(s, r);
            if (num(ord, "status") != 5) throw new Fail("订单当前状态不能出库");
            return str(s.put("orderOut", s.stamp(outForm(s, r, ord, o("orderId", str(ord, "id")), null), r)), "id");
        });
        s.on("POST", "/mo/v1/order/out/update", r -> {
            JsonObject out = s.get("orderOut", r.need("id"));
            outForm(s, r, s.get("order", str(out, "orderId")), out, str(out, "id"));
            return null;
        });

        // payments
        s.on("GET", "/mo/v1/order/pay/list", r -> s.rows("pay", "orderId", r.need("id")));
        s.on("POST", "/mo/v1/order/pay/add", r -> {
            JsonObject ord = order(s, r);
            if (num(ord, "status") != 3 && num(ord, "status") != 4) throw new Fail("订单当前状态不能添加付款信息");
            JsonObject pay = payForm(s, r, s.stamp(o("orderId", str(ord, "id")), r));
            ord.addProperty("status", 4);
            s.notice(1, "订单待确认收款", "客户" + str(view(s, ord), "customerName") + "的订单已付款，待确认收款", str(ord, "id"), null, null);
            return str(s.put("pay", pay), "id");
        });
        s.on("POST", "/mo/v1/order/pay/update", r -> { payForm(s, r, s.get("pay", r.need("id"))); return null; });
        s.on("POST", "/mo/v1/order/pay/confirm", r -> {
            JsonObject ord = s.get("order", r.need("id"));
            if (num(ord, "status") != 4) throw new Fail("订单当前状态不能确认收款");
            ord.addProperty("status", 5);
            return null;
        });

        // deliveries
        s.on("GET", "/mo/v1/order/deliver/list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject d : s.rows("deliver", "orderId", r.need("orderId"))) l.add(deliverView(s, d));
            return l;
        });
        s.on("GET", "/mo/v1/order/deliver/get", r -> deliverView(s, s.get("deliver", r.need("orderDeliverId"))));
        s.on("POST", "/mo/v1/order/deliver/add", r -> {
            JsonObject ord = order(s, r);
            if (agent(ord) ? num(ord, "status") != 3 && num(ord, "status") != 4 : num(ord, "status") != 5) throw new Fail("订单当前状态不能发货");
            JsonObject d = s.put("deliver", deliverForm(s, r, ord, s.stamp(o("orderId", str(ord, "id")), r)));
            if (agent(ord)) ord.addProperty("status", 4);
            else delivered(s, ord);
            return str(d, "id");
        });
        s.on("POST", "/mo/v1/order/deliver/update", r -> {
            JsonObject d = r.s("id") != null ? s.get("deliver", r.need("id")) : sent(s, r), ord = s.get("order", str(d, "orderId"));
            deliverForm(s, r, ord, d);
            if (!agent(ord) && num(ord, "status") == 5) delivered(s, ord);
            return null;
        });

        // invoices
        s.on("GET", "/mo/v1/finance/invoice/list", r -> {
            String st = r.s("status", ""), q = r.s("search", "");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject inv : newestFirst(s.rows("invoice"))) {
                if (!st.isEmpty() && !st.equals(str(inv, "status"))) continue;
                boolean byOrder = "1".equals(r.s("searchType"));
                if (!q.isEmpty() && !(byOrder ? String.join(",", strs(inv, "orderIdList")).contains(q) : str(inv, "customerName").contains(q))) continue;
                l.add(inv);
            }
            return page(r, l);
        });
        s.on("GET", "/mo/v1/finance/invoice/get", r -> {
            JsonObject inv = s.get("invoice", r.need("id")).deepCopy();
            JsonArray orders = new JsonArray();
            for (String id : strs(inv, "orderIdList")) if (s.find("order", id) != null) orders.add(view(s, s.find("order", id)));
            inv.add("orderList", orders);
            return inv;
        });
        s.on("POST", "/mo/v1/finance/invoice/add", r -> {
            List<String> ids = r.list("orderIdList");
            if (ids.isEmpty()) throw new Fail("请选择订单");
            return invoice(s, r, r.obj(), ids);
        });
        s.on("POST", "/mo/v1/finance/invoice/confirm", r -> {
            JsonObject inv = s.get("invoice", r.need("id"));
            if (num(inv, "status") != 0) throw new Fail("发票当前状态不能确认");
            inv.addProperty("status", 1);
            inv.addProperty("operatorName", str(r.user, "name"));
            inv.addProperty("operatorTime", now());
            return null;
        });
        s.on("POST", "/mo/v1/finance/invoice/cancel", r -> {
            JsonObject inv = s.get("invoice", r.need("id"));
            if (num(inv, "status") != 1) throw new Fail("发票当前状态不能作废");
            inv.addProperty("status", 2);
            inv.addProperty("cancelUserName", str(r.user, "name"));
            inv.addProperty("cancelTime", now());
            return null;
        });
    }

    private static boolean agent(JsonObject ord) { return num(ord, "orderType") != 2; }

    /** The old order screens send a delivery back as they loaded it, without its id: it is the order's one made at that time. */
    private static JsonObject sent(StubServer s, Req r) {
        for (JsonObject d : s.rows("deliver", "orderId", r.need("orderId"))) if (str(d, "createTime").equals(r.s("createTime"))) return d;
        throw new Fail("记录不存在");
    }

    private static JsonObject order(StubServer s, Req r) { return s.get("order", r.s("orderId") != null ? r.s("orderId") : r.need("id")); }

    private static JsonArray lines(JsonObject ord) {
        return ord.has("orderProductList") ? ord.getAsJsonArray("orderProductList") : new JsonArray();
    }

    static BigDecimal total(JsonObject ord) {
        BigDecimal t = BigDecimal.ZERO;
        for (JsonElement e : lines(ord)) t = t.add(dec(str(e.getAsJsonObject(), "price")).multiply(dec(str(e.getAsJsonObject(), "productNumber"))));
        return t;
    }

    private static BigDecimal qty(JsonArray lines, String productId) {
        BigDecimal n = BigDecimal.ZERO;
        if (lines != null) for (JsonElement e : lines)
            if (str(e.getAsJsonObject(), "productId").equals(productId)) n = n.add(dec(str(e.getAsJsonObject(), "productNumber")));
        return n;
    }

    /** Ordered minus stocked-out quantity of a product, leaving one stock-out aside. */
    private static BigDecimal residue(StubServer s, JsonObject ord, String productId, String exceptOut) {
        BigDecimal n = qty(lines(ord), productId);
        for (JsonObject out : s.rows("orderOut", "orderId", str(ord, "id")))
            if (!str(out, "id").equals(exceptOut)) n = n.subtract(qty(out.getAsJsonArray("orderOutProductList"), productId));
        return n;
    }

    /** An order line as OrderProductBean: product details, price, number, residueNumber. */
    private static JsonObject line(StubServer s, JsonObject ord, JsonObject line, String exceptOut) {
        String pid = str(line, "productId");
        JsonObject p = s.find("product", pid), v = o("productId", pid, "name", str(p, "name"),
                "classificationName", Accounts.name(s, "classification", str(p, "classificationId")), "factoryModel", str(p, "factoryModel"),
                "productUnit", str(p, "productUnit"), "imageUrl", str(p, "imageUrl"));
        v.add("price", new JsonPrimitive(dec(str(line, "price"))));
        v.add("productNumber", new JsonPrimitive(dec(str(line, "productNumber"))));
        v.add("residueNumber", new JsonPrimitive(residue(s, ord, pid, exceptOut)));
        return v;
    }

    /** An OrderBean (also carrying the OldOrderBean names). */
    static JsonObject view(StubServer s, JsonObject ord) {
        JsonObject d = ord.deepCopy(), c = s.find("customer", str(ord, "customerId"));
        d.addProperty("customerName", str(c, "customerName"));
        d.addProperty("customerMobile", str(c, "mobile"));
        d.addProperty("customerBusinessName", str(c, "businessName"));
        d.addProperty("agentName", str(c, "businessName"));
        d.addProperty("agentContact", str(c, "customerName"));
        d.addProperty("agentContactMobile", str(c, "mobile"));
        d.addProperty("agentAddress", str(ord, "customerReceivingAddress"));
        JsonArray l = new JsonArray();
        BigDecimal n = BigDecimal.ZERO;
        for (JsonElement e : lines(ord)) {
            l.add(line(s, ord, e.getAsJsonObject(), null));
            n = n.add(dec(str(e.getAsJsonObject(), "productNumber")));
        }
        d.add("orderProductList", l);
        d.add("productNumber", new JsonPrimitive(n));
        d.addProperty("totalPrice", plain(total(ord)));
        if (str(ord, "payablePrice").isEmpty()) d.addProperty("payablePrice", plain(total(ord)));
        d.addProperty("statusCHN", (agent(ord) ? AGENT_STATUS : STATUS)[num(ord, "status")]);
        d.addProperty("createDate", str(ord, "createTime"));
        return d;
    }

    /** The order fields the app sent (add, edit, confirm). */
    private static void form(StubServer s, Req r, JsonObject ord) {
        fill(ord, r, "customerId", "customerReceivingId", "customerReceivingName", "customerReceivingMobile", "customerReceivingAddress", "note1");
        if (r.s("freightCharge") != null) ord.addProperty("freightCharge", r.i("freightCharge", 0));
        if (r.s("payablePrice") != null) ord.addProperty("payablePrice", plain(dec(r.s("payablePrice"))));
        s.get("customer", str(ord, "customerId"));
        JsonElement list = r.el("orderProductList");
        if (list == null || !list.isJsonArray()) return;
        JsonArray l = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject x = e.getAsJsonObject();
            BigDecimal n = dec(str(x, "productNumber"));
            if (n.signum() <= 0) continue;
            JsonObject line = o("productId", str(s.get("product", str(x, "productId")), "id"));
            line.add("productNumber", new JsonPrimitive(n));
            line.add("price", new JsonPrimitive(dec(str(x, "price"))));
            l.add(line);
        }
        if (l.size() == 0) throw new Fail("请选择产品");
        ord.add("orderProductList", l);
    }

    /** An order's invoice form (invoiceAddForm): a new invoice request, or edits of the pending one. */
    private static void invoiceForm(StubServer s, Req r, JsonObject ord) {
        JsonElement f = r.el("invoiceAddForm");
        if (f == null || !f.isJsonObject() || str(f.getAsJsonObject(), "invoiceType").isEmpty()) return;
        JsonObject inv = s.find("invoice", str(ord, "invoiceId"));
        if (inv != null && num(inv, "status") == 0) {
            for (String k : INVOICE) if (f.getAsJsonObject().has(k)) inv.add(k, f.getAsJsonObject().get(k));
            inv.addProperty("total", plain(payable(s, strs(inv, "orderIdList"))));
        } else {
            List<String> ids = new ArrayList<>();
            ids.add(str(ord, "id"));
            invoice(s, r, f.getAsJsonObject(), ids);
        }
    }

    /** A new invoice request for the given orders; makes the type-2 notice. */
    private static String invoice(StubServer s, Req r, JsonObject form, List<String> orderIds) {
        JsonObject inv = s.stamp(new JsonObject(), r);
        for (String k : INVOICE) if (form.has(k)) inv.add(k, form.get(k));
        if (str(inv, "invoiceType").isEmpty()) throw new Fail("请填写发票信息");
        if (str(inv, "title").isEmpty()) throw new Fail("请输入发票抬头");
        JsonObject c = s.get("customer", str(inv, "customerId"));
        for (String id : orderIds) {
            JsonObject ord = s.get("order", id), old = s.find("invoice", str(ord, "invoiceId"));
            if (old != null && num(old, "status") != 2) throw new Fail("订单" + id + "已申请发票");
            if (!str(ord, "customerId").equals(str(c, "id"))) throw new Fail("订单" + id + "不属于该客户");
        }
        inv.addProperty("customerName", str(c, "customerName"));
        inv.addProperty("customerMobile", str(c, "mobile"));
        inv.add("orderIdList", list(orderIds));
        inv.addProperty("total", plain(payable(s, orderIds)));
        inv.addProperty("status", 0);
        s.put("invoice", inv);
        for (String id : orderIds) s.get("order", id).addProperty("invoiceId", str(inv, "id"));
        s.notice(2, "开票申请", "客户" + str(c, "customerName") + "申请开票，金额" + str(inv, "total"), str(inv, "id"), null, null);
        return str(inv, "id");
    }

    private static BigDecimal payable(StubServer s, List<String> orderIds) {
        BigDecimal t = BigDecimal.ZERO;
        for (String id : orderIds) t = t.add(dec(str(view(s, s.get("order", id)), "payablePrice")));
        return t;
    }

    private static JsonObject outView(StubServer s, JsonObject out) {
        JsonObject ord = s.get("order", str(out, "orderId"));
        JsonArray l = new JsonArray();
        for (JsonElement e : lines(ord)) {
            JsonObject v = line(s, ord, e.getAsJsonObject(), null);
            BigDecimal n = qty(out.getAsJsonArray("orderOutProductList"), str(v, "productId"));
            v.add("productNumber", new JsonPrimitive(n));
            if (n.signum() > 0) l.add(v);
        }
        return o("id", str(out, "id"), "orderId", str(out, "orderId"), "createTime", str(out, "createTime"),
                "createUserName", str(out, "createUserName"), "orderOutProductList", l);
    }

    private static JsonObject outForm(StubServer s, Req r, JsonObject ord, JsonObject out, String self) {
        JsonElement list = r.el("orderOutProductList");
        JsonArray l = new JsonArray();
        if (list != null && list.isJsonArray()) for (JsonElement e : list.getAsJsonArray()) {
            JsonObject x = e.getAsJsonObject();
            BigDecimal n = dec(str(x, "productNumber"));
            if (n.signum() <= 0) continue;
            if (n.compareTo(residue(s, ord, str(x, "productId"), self)) > 0) throw new Fail("出库数量不能超过剩余未出数量");
            JsonObject line = o("productId", str(x, "productId"));
            line.add("productNumber", new JsonPrimitive(n));
            l.add(line);
        }
        if (l.size() == 0) throw new Fail("请至少选择一项产品出库");
        out.add("orderOutProductList", l);
        return out;
    }

    private static JsonObject payForm(StubServer s, Req r, JsonObject pay) {
        fill(pay, r, "paymentId", "paymentAmount", "payer", "paymentSequenceNumber", "paymentTime", "imageUrl", "explain");
        if (!Products.number(str(pay, "paymentAmount")) || dec(str(pay, "paymentAmount")).signum() <= 0) throw new Fail("请输入正确的付款金额");
        pay.addProperty("paymentName", str(s.get("payment", str(pay, "paymentId")), "paymentName"));
        return pay;
    }

    private static JsonObject deliverForm(StubServer s, Req r, JsonObject ord, JsonObject d) {
        fill(d, r, "orderOutIdList", "logisticsCompanyId", "logisticsCompany", "trackingNumber", "imageUrl", "explain", "orderDeliverProductList");
        if (r.s("attachInvoice") != null) d.addProperty("attachInvoice", r.i("attachInvoice", 0));
        if (str(d, "trackingNumber").trim().isEmpty()) throw new Fail("请输入物流单号");
        if (agent(ord)) d.add("orderDeliverProductList", deliverLines(s, r));
        if (!str(d, "logisticsCompanyId").isEmpty()) d.addProperty("logisticsCompany", Accounts.name(s, "logistics", str(s.get("logistics", str(d, "logisticsCompanyId")), "id")));
        for (String id : strs(d, "orderOutIdList")) {
            if (!str(s.get("orderOut", id), "orderId").equals(str(ord, "id"))) throw new Fail("出库单不属于该订单");
            for (JsonObject other : s.rows("deliver", "orderId", str(ord, "id")))
                if (other != d && strs(other, "orderOutIdList").contains(id)) throw new Fail("出库单" + id + "已发货");
        }
        return d;
    }

    /** All stocked out and every stock-out shipped: the order waits for receipt (6). */
    private static void delivered(StubServer s, JsonObject ord) {
        for (JsonElement e : lines(ord)) if (residue(s, ord, str(e.getAsJsonObject(), "productId"), null).signum() > 0) return;
        List<String> shipped = new ArrayList<>();
        for (JsonObject d : s.rows("deliver", "orderId", str(ord, "id"))) shipped.addAll(strs(d, "orderOutIdList"));
        for (JsonObject out : s.rows("orderOut", "orderId", str(ord, "id"))) if (!shipped.contains(str(out, "id"))) return;
        ord.addProperty("status", 6);
    }

    /** An agent order's delivery: the products and numbers sent (a number above 0). */
    private static JsonArray deliverLines(StubServer s, Req r) {
        JsonElement list = r.el("orderDeliverProductList");
        JsonArray l = new JsonArray();
        if (list != null && list.isJsonArray()) for (JsonElement e : list.getAsJsonArray()) {
            BigDecimal n = dec(str(e.getAsJsonObject(), "productNumber"));
            if (n.signum() <= 0) continue;
            JsonObject line = o("productId", str(s.get("product", str(e.getAsJsonObject(), "productId")), "id"));
            line.add("productNumber", new JsonPrimitive(n));
            l.add(line);
        }
        if (l.size() == 0) throw new Fail("请选择发货产品");
        return l;
    }

    private static JsonObject deliverView(StubServer s, JsonObject d) {
        JsonObject v = d.deepCopy();
        JsonArray outs = new JsonArray(), products = new JsonArray();
        JsonObject ord = s.get("order", str(d, "orderId"));
        if (agent(ord)) { // the products of each line
            JsonArray l = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("orderDeliverProductList")) l.add(line(s, ord, e.getAsJsonObject(), null));
            v.add("orderDeliverProductList", l);
        }
        for (String id : strs(d, "orderOutIdList")) {
            JsonObject out = outView(s, s.get("orderOut", id));
            outs.add(out);
            products.addAll(out.getAsJsonArray("orderOutProductList"));
        }
        v.add("orderOutVOList", outs);
        if (!d.has("orderDeliverProductList")) v.add("orderDeliverProductList", products);
        v.addProperty("attachInvoice", num(d, "attachInvoice"));
        return v;
    }
}
