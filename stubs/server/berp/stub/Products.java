// Stub server area: product brands (classifications) and products with a wholesale price per customer level.
package berp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static berp.stub.StubServer.*;

final class Products {
    private Products() { }

    private static final String[] KEYS = {"classificationId", "name", "factoryModel", "productUnit", "imageUrl", "marketPrice", "netPrice",
            "onSale", "openMarketPrice", "productPlace", "explain", "remark"};

    static void register(StubServer s) {
        s.on("GET", "/mo/v1/cloudproduct/classification/list", r -> s.rows("classification"));
        s.on("GET", "/mo/v1/cloudproduct/product/page", r -> page(r, find(s, r, null)));
        s.on("GET", "/mo/v1/cloudproduct/product/list", r -> o("rows", find(s, r, null)));
        s.on("GET", "/mo/v1/cloudproduct/product/customer/page", r ->
                page(r, find(s, r, str(s.get("customer", r.need("customerId", "请先选择客户")), "levelId"))));
        s.on("GET", "/mo/v1/cloudproduct/product/get", r -> view(s, s.get("product", r.need("cloudProductId")), null));
        s.on("POST", "/mo/v1/cloudproduct/product/add", r -> str(s.put("product", form(s, r, s.stamp(new JsonObject(), r))), "id"));
        s.on("POST", "/mo/v1/cloudproduct/product/update", r -> { s.put("product", form(s, r, s.get("product", r.need("id")).deepCopy())); return null; });
        s.on("POST", "/mo/v1/cloudproduct/image/upload", r -> s.upload(r).get(0));
    }

    private static List<JsonObject> find(StubServer s, Req r, String levelId) {
        String brand = r.s("classificationId", "");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : newestFirst(s.rows("product")))
            if ((brand.isEmpty() || brand.equals(str(p, "classificationId"))) && like(p, r.s("search"), "name", "factoryModel"))
                l.add(view(s, p, levelId));
        return l;
    }

    private static JsonObject form(StubServer s, Req r, JsonObject p) {
        fill(p, r, KEYS);
        String brand = str(p, "classificationId");
        if (brand.equals("null")) p.addProperty("classificationId", brand = "");
        if (!brand.isEmpty()) s.get("classification", brand);
        if (str(p, "name").trim().isEmpty()) throw new Fail("请输入产品名称");
        JsonElement list = r.el("list");
        if (list != null && list.isJsonArray()) {
            JsonArray w = new JsonArray();
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject x = e.getAsJsonObject();
                if (!str(x, "price").trim().isEmpty() && !str(x, "customerLevelId").isEmpty())
                    w.add(o("customerLevelId", str(x, "customerLevelId"), "price", str(x, "price").trim()));
            }
            p.add("wholesale", w);
        }
        return p;
    }

    /** A ProductBean: brand name, a price row per customer level, price, and levelPrice for a customer level (always a number). */
    static JsonObject view(StubServer s, JsonObject p, String levelId) {
        JsonObject d = p.deepCopy();
        d.remove("wholesale");
        d.addProperty("classificationName", Accounts.name(s, "classification", str(p, "classificationId")));
        JsonArray w = new JsonArray();
        String level = null;
        for (JsonObject l : s.rows("level")) { // every level, its price blank where none is set
            String price = "";
            if (p.has("wholesale")) for (JsonElement e : p.getAsJsonArray("wholesale"))
                if (str(e.getAsJsonObject(), "customerLevelId").equals(str(l, "id"))) price = str(e.getAsJsonObject(), "price");
            if (str(l, "id").equals(levelId)) level = price;
            w.add(o("customerLevelId", str(l, "id"), "customerLevelName", str(l, "name"), "price", price));
        }
        d.add("wholesalePriceList", w);
        if (number(str(p, "netPrice"))) d.addProperty("price", str(p, "netPrice").trim());
        if (level == null || !number(level)) level = number(str(p, "netPrice")) ? str(p, "netPrice").trim()
                : number(str(p, "marketPrice")) ? str(p, "marketPrice").trim() : "0";
        d.addProperty("levelPrice", level);
        return d;
    }

    static boolean number(String v) { return v.trim().matches("-?\\d+(\\.\\d+)?"); }
}
