// Stub server area: shared-info sets (table, file, text records) and the shared-file host's folders and recycle bin.
package berp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static berp.stub.StubServer.*;

final class Shared {
    private Shared() { }

    static void register(StubServer s) {
        s.on("GET", "/mo/v1/sharedInfo/set/list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject set : s.rows("sharedSet")) if (like(set, r.s("search"), "sharedInfoName")) l.add(setView(set, r));
            return page(r, l);
        });
        s.on("GET", "/mo/v1/sharedInfo/set/get", r -> setView(s.get("sharedSet", r.need("id")), r));
        s.on("POST", "/mo/v1/sharedInfo/set/delete", r -> { s.del("sharedSet", r.need("id")); return null; });
        s.on("GET", "/mo/v1/sharedInfo/page", r -> {
            JsonObject set = s.get("sharedSet", r.need("sharedInfoSetId"));
            if (!strs(set, "readIds").contains(r.uid())) {
                if (!set.has("readIds")) set.add("readIds", new JsonArray());
                set.getAsJsonArray("readIds").add(r.uid());
            }
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject rec : newestFirst(s.rows("sharedInfo", "sharedInfoSetId", str(set, "id")))) {
                JsonObject v = rec.deepCopy();
                v.remove("values");
                JsonArray vals = new JsonArray();
                StringBuilder all = new StringBuilder();
                for (JsonObject col : s.rows("sharedColumn", "sharedInfoSetId", str(set, "id"))) {
                    String val = rec.has("values") ? str(rec.getAsJsonObject("values"), str(col, "id")) : "";
                    vals.add(o("thisKey", str(col, "customerFieldName"), "thisValue", val));
                    all.append(val).append(' ');
                }
                if (vals.size() > 0) v.add("thisValueList", vals);
                v.addProperty("all", all.toString());
                if (like(v, r.s("search"), "all", "title", "content", "fileTitle", "fileName")) l.add(v);
                v.remove("all");
            }
            JsonObject p = page(r, l);
            p.add("records", p.get("rows"));
            return p;
        });
        s.on("GET", "/mo/v1/sharedInfo/type/table/head", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject col : s.rows("sharedColumn", "sharedInfoSetId", str(s.get("sharedSet", r.need("sharedInfoSetId")), "id")))
                l.add(o("sharedInfoCustomerSetId", str(col, "id"), "customerFieldName", str(col, "customerFieldName"), "value", ""));
            return l;
        });
        s.on("POST", "/mo/v1/sharedInfo/type/table/add", r -> {
            JsonObject rec = s.stamp(new JsonObject(), r);
            rec.add("values", values(s, r, rec));
            return str(s.put("sharedInfo", rec), "id");
        });
        s.on("POST", "/mo/v1/sharedInfo/type/table/update", r -> {
            JsonObject rec = s.get("sharedInfo", str(array(r).get(0).getAsJsonObject(), "id"));
            rec.add("values", values(s, r, rec));
            return null;
        });
        for (String t : new String[]{"table", "file", "text"})
            s.on("POST", "/mo/v1/sharedInfo/type/" + t + "/delete", r -> { s.del("sharedInfo", r.need("id")); return null; });

        // the shared-file host
        s.on("GET", "/folder/getVisibleData", r -> {
            String parent = r.s("parentId", "0");
            List<JsonObject> folders = new ArrayList<>(), files = new ArrayList<>();
            for (JsonObject f : s.rows("folder", "parentId", parent)) if (!f.has("deletedTime")) folders.add(f);
            for (JsonObject f : s.rows("shareFile", "folderId", parent)) if (!f.has("deletedTime")) files.add(f);
            return o("folder", folders, "file", files);
        });
        s.on("POST", "/recycleBin/throwInTheTrash", r -> {
            JsonObject x = s.get(r.i("type", 1) == 2 ? "folder" : "shareFile", r.need("id"));
            x.addProperty("deletedTime", now());
            return null;
        });
        s.on("GET", "/recycleBin/goToTheRecycleBin", r -> {
            String in = r.s("folderId", "0");
            List<JsonObject> l = new ArrayList<>();
            for (String t : new String[]{"folder", "shareFile"})
                for (JsonObject x : s.rows(t)) {
                    boolean file = t.equals("shareFile");
                    if (!x.has("deletedTime") || !in.equals("0") && !in.equals(str(x, file ? "folderId" : "parentId"))) continue;
                    l.add(o("sourceId", str(x, "id"), "sourceType", file ? 1 : 2, "sourceName", str(x, file ? "fileName" : "folderName"),
                            "sourceRemarkName", str(x, "remarkName"), "createUserName", str(x, "createUserName"), "createTime", str(x, "deletedTime")));
                }
            return l;
        });
        s.on("GET", "/recycleBin/recycleBinRestore", r -> {
            String id = r.need("sourceId");
            JsonObject x = s.find("shareFile", id) != null ? s.find("shareFile", id) : s.get("folder", id);
            if (!x.has("deletedTime")) throw new Fail("该文件不在回收站中");
            x.remove("deletedTime");
            return null;
        });
    }

    private static JsonObject setView(JsonObject set, Req r) {
        return o("id", str(set, "id"), "sharedInfoName", str(set, "sharedInfoName"), "sharedInfoSetType", str(set, "sharedInfoSetType"),
                "read", strs(set, "readIds").contains(r.uid()) ? 1 : 0, "createUserName", str(set, "createUserName"), "createTime", str(set, "createTime"));
    }

    private static JsonArray array(Req r) {
        if (r.body == null || !r.body.isJsonArray() || r.body.getAsJsonArray().size() == 0) throw new Fail("请填写内容");
        return r.body.getAsJsonArray();
    }

    /** A table record's values, one per column (sharedInfoCustomerSetId); the columns name the set. */
    private static JsonObject values(StubServer s, Req r, JsonObject rec) {
        JsonObject vals = new JsonObject();
        boolean any = false;
        for (JsonElement e : array(r)) {
            JsonObject col = s.get("sharedColumn", str(e.getAsJsonObject(), "sharedInfoCustomerSetId"));
            rec.addProperty("sharedInfoSetId", str(col, "sharedInfoSetId"));
            String v = str(e.getAsJsonObject(), "value").trim();
            vals.addProperty(str(col, "id"), v);
            any |= !v.isEmpty();
        }
        if (!any) throw new Fail("请至少填写一项");
        return vals;
    }
}
