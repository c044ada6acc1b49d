// Stub server area: the user's messages, home counters, company announcements, work logs, knowledge courses.
package berp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static berp.stub.StubServer.*;

final class Notices {
    private Notices() { }

    static void register(StubServer s) {
        s.on("GET", "/mo/v1/message/list", r -> page(r, mine(s, r, false)));
        s.on("POST", "/mo/v1/message/list", r -> {
            for (JsonObject n : mine(s, r, false)) n.addProperty("read", 1);
            return page(r, mine(s, r, false));
        });
        s.on("GET", "/mo/v1/message/unread", r -> {
            List<JsonObject> l = mine(s, r, true);
            return o("rows", l, "total", l.size());
        });
        s.on("GET", "/mo/v1/manufacturer/homePageCounter", r -> o(
                "orderCount", count(s, "order", "status", "1"),
                "remindCount", Customers.reminders(s, null).size(),
                "agentApplicationCount", count(s, "agent", "status", "0"),
                "invoiceCount", count(s, "invoice", "status", "0"),
                "afgerSaleCount", count(s, "afterSale", "manufacturerStatus", "1")));

        // announcements: idList = users (internal list), customerIdList = customers (out list)
        s.on("POST", "/mo/v1/company/notice/add", r -> {
            String content = r.need("content", "请输入公告内容");
            List<String> users = r.list("idList"), customers = r.list("customerIdList");
            users.removeIf(String::isEmpty);
            customers.removeIf(String::isEmpty);
            if (users.isEmpty() && customers.isEmpty()) throw new Fail("请选择公告对象");
            JsonObject n = o("content", content, "imageUrl", r.s("imageUrl", ""), "idList", users, "customerIdList", customers, "readIds", new JsonArray());
            return str(s.put("announcement", s.stamp(n, r)), "id");
        });
        for (String out : new String[]{"", "/out"}) {
            boolean isOut = !out.isEmpty();
            s.on("GET", "/mo/v1/company/notice" + (isOut ? "/out/page" : "/list"), r -> {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject n : newestFirst(s.rows("announcement"))) {
                    List<String> to = strs(n, isOut ? "customerIdList" : "idList");
                    boolean seen = isOut ? !to.isEmpty() : to.contains(r.uid()) || (!to.isEmpty() && str(n, "createUserId").equals(r.uid()));
                    if (!seen || !like(n, r.s("search"), "content", "createUserName")) continue;
                    l.add(o("id", str(n, "id"), "content", str(n, "content"), "imageUrl", str(n, "imageUrl"), "createTime", str(n, "createTime"),
                            "createUserName", str(n, "createUserName"), "read", strs(n, "readIds").contains(r.uid()) ? 1 : 0));
                }
                return page(r, l);
            });
            s.on("GET", "/mo/v1/company/notice" + out + "/get", r -> {
                JsonObject n = s.get("announcement", r.need("id"));
                List<String> read = strs(n, "readIds");
                if (!read.contains(r.uid())) n.getAsJsonArray("readIds").add(r.uid());
                read = strs(n, "readIds");
                StringBuilder yes = new StringBuilder(), no = new StringBuilder();
                for (String id : strs(n, isOut ? "customerIdList" : "idList")) {
                    String name = isOut ? str(s.find("customer", id), "customerName") : Accounts.name(s, "user", id);
                    StringBuilder b = read.contains(id) ? yes : no;
                    b.append(b.length() > 0 ? "、" : "").append(name);
                }
                return o("id", str(n, "id"), "content", str(n, "content"), "imageUrl", str(n, "imageUrl"),
                        "readUesrShow", yes.toString(), "unReadUesrShow", no.toString());
            });
            s.on("POST", "/mo/v1/company/notice" + out + "/delete", r -> { s.del("announcement", r.need("id")); return null; });
        }
        s.on("POST", "/mo/v1/company/notice/upload/image", r -> s.upload(r).get(0));
        s.on("POST", "/mo/v1/company/notice/upload/image2", r -> s.upload(r));

        // work logs
        s.on("GET", "/mo/v1/company/worklog/page", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject w : newestFirst(s.rows("worklog"))) {
                JsonObject d = w.deepCopy();
                d.addProperty("replyCount", s.rows("worklogReply", "worklogId", str(w, "id")).size());
                l.add(d);
            }
            return page(r, l);
        });
        s.on("GET", "/mo/v1/company/worklog/get", r -> s.get("worklog", r.need("id")));
        s.on("POST", "/mo/v1/company/worklog/add", r -> str(s.put("worklog", s.stamp(worklog(r, new JsonObject()), r)), "id"));
        s.on("POST", "/mo/v1/company/worklog/update", r -> { worklog(r, s.get("worklog", r.need("id"))); return null; });
        s.on("GET", "/mo/v1/company/worklog/replyList", r -> s.rows("worklogReply", "worklogId", r.need("id")));
        s.on("POST", "/mo/v1/company/worklog/addReply", r -> {
            JsonObject w = s.get("worklog", r.need("id"));
            JsonObject x = o("worklogId", str(w, "id"), "replyContent", r.need("replyContent", "请输入回复内容"), "atUserId", r.s("atUserId", ""),
                    "atUserName", Accounts.name(s, "user", r.s("atUserId")));
            return str(s.put("worklogReply", s.stamp(x, r)), "id");
        });
        s.on("GET", "/mo/v1/company/worklog/reply/page", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject x : newestFirst(s.rows("worklogReply")))
                if (str(x, "atUserId").equals(r.uid()) || str(s.find("worklog", str(x, "worklogId")), "createUserId").equals(r.uid())) l.add(x);
            return page(r, l);
        });

        // knowledge (read-only)
        s.on("GET", "/mo/v1/knowledge/type/list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : s.rows("knowledgeType")) if (like(t, r.s("search"), "name")) l.add(t);
            return page(r, l);
        });
        s.on("GET", "/mo/v1/knowledge/course/list", r -> page(r, s.rows("course", "typeId", r.need("typeId"))));
        s.on("GET", "/mo/v1/knowledge/course/get", r -> s.get("course", r.need("knowledgeCourseId")));
        s.on("GET", "/mo/v1/knowledge/testing/get", r -> s.rows("testing", "courseId", r.need("knowledgeCourseId")));
    }

    /** The caller's messages, newest first (a type-6 notice posted last is rows[0]). */
    private static List<JsonObject> mine(StubServer s, Req r, boolean unreadOnly) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject n : newestFirst(s.rows("message"))) {
            String to = str(n, "userId");
            if ((to.isEmpty() || to.equals(r.uid())) && (!unreadOnly || num(n, "read") == 0)) l.add(n);
        }
        return l;
    }

    private static int count(StubServer s, String table, String key, String value) { return s.rows(table, key, value).size(); }

    private static JsonObject worklog(Req r, JsonObject w) {
        w.addProperty("summary", r.need("summary", "请输入工作总结"));
        w.addProperty("plan", r.s("plan", ""));
        return w;
    }
}
