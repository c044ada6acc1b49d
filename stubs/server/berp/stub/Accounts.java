// Stub server area: login, SMS codes, register, the current user, users, company, departments, roles, login log.
package berp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static berp.stub.StubServer.*;

final class Accounts {
    private Accounts() { }

    static void register(StubServer s) {
        s.on("POST", "/mo/v1/login/manufacturer", r -> {
            String acc = r.s("account", "").trim(), pwd = r.s("password", "");
            JsonObject u = null;
            for (JsonObject x : s.rows("user")) if (acc.equals(str(x, "account")) || acc.equals(str(x, "mobile"))) u = x;
            if (u == null || !pwd.equals(str(u, "pwd"))) throw new Fail("账号或密码错误");
            if (num(u, "working") == 0) throw new Fail("该账号已离职，不能登录");
            s.put("loginLog", o("name", str(u, "name"), "account", str(u, "account"), "addr", r.remote, "createTime", now()));
            return s.newToken(str(u, "id"));
        });
        s.on("POST", "/mo/v1/logout/manufacturer", r -> { s.endToken(r); return null; });
        s.on("GET", "/mo/v1/login/QRCodeLoginPC", r -> {
            s.put("pcLogin", o("qrCode", r.need("qrCode", "二维码无效"), "userId", r.uid(), "createTime", now()));
            return null;
        });
        s.on("GET", "/common/global/sms/verification/*", r -> {
            if (!r.tail.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
            return o("messageId", s.sendSms(r.tail));
        });
        s.on("POST", "/common/global/sms/verification", r -> { s.checkSms(r.s("messageId"), r.s("code"), null); return null; });
        s.on("POST", "/mo/v1/manufacturer/register", r -> {
            String mobile = r.need("mobile", "请输入手机号");
            s.checkSms(r.s("messageId"), r.s("code"), mobile);
            if (byMobile(s, mobile) != null || !s.rows("registration", "mobile", mobile).isEmpty()) throw new Fail("该手机号已注册");
            JsonObject reg = fill(new JsonObject(), r, "contactPerson", "mobile", "name", "pwd");
            reg.addProperty("status", 0);
            reg.addProperty("createTime", now());
            s.put("registration", reg);
            return null;
        });
        s.on("POST", "/common/global/resetPassword", r -> {
            String mobile = r.need("mobile", "请输入手机号");
            s.checkSms(r.s("messageId"), r.s("code"), mobile);
            JsonObject u = byMobile(s, mobile);
            if (u == null) throw new Fail("该手机号未注册");
            u.addProperty("pwd", r.need("pwdNew", "请输入新密码"));
            return null;
        });
        s.on("POST", "/mo/v1/manufacturer/user/update/password", r -> {
            s.checkSms(r.s("messageId"), r.s("code"), str(r.user, "mobile"));
            if (!str(r.user, "pwd").equals(r.s("pwd"))) throw new Fail("原密码错误");
            r.user.addProperty("pwd", r.need("pwdNew", "请输入新密码"));
            return null;
        });
        s.on("POST", "/mo/v1/manufacturer/user/update/mobile", r -> {
            String mobile = r.need("mobile", "请输入手机号");
            JsonObject other = byMobile(s, mobile);
            if (other != null && other != r.user) throw new Fail("该手机号已被使用");
            r.user.addProperty("mobile", mobile);
            return null;
        });
        s.on("POST", "/mo/v1/manufacturer/user/update/image", r -> { fill(r.user, r, "imageUrl"); return null; });
        s.on("POST", "/mo/v1/manufacturer/user/update/device", r -> { fill(r.user, r, "deviceType", "deviceToken"); return null; });
        s.on("POST", "/mo/v1/manufacturer/user/picture/upload", r -> {
            JsonObject f = s.upload(r).get(0);
            r.user.addProperty("imageUrl", str(f, "fullFilePath"));
            return f;
        });
        s.on("GET", "/mo/v1/manufacturer/manufacturerUserInfo", r -> info(s, r.user));

        // company
        s.on("GET", "/mo/v1/manufacturer/manufacturer", r -> company(s, r.user));
        s.on("POST", "/mo/v1/manufacturer/manufacturer/update", r -> {
            fill(company(s, r.user), r, "name", "mobile", "systemName", "contactPerson");
            return null;
        });

        // users
        s.on("GET", "/mo/v1/manufacturer/user/list", r -> page(r, newestFirst(userRows(s))));
        s.on("GET", "/mo/v1/manufacturer/user/tree2", r -> {
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonObject d : s.rows("department")) groups.put(str(d, "id"), new JsonArray());
            for (JsonObject u : s.rows("user")) {
                String img = str(u, "imageUrl");
                groups.computeIfAbsent(str(u, "departmentId"), k -> new JsonArray()).add(o("id", str(u, "id"), "name", str(u, "name"),
                        "mobile", str(u, "mobile"), "roleName", name(s, "role", str(u, "roleId")), "imageUrl", img.isEmpty() ? "" : "http://" + img));
            }
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, JsonArray> g : groups.entrySet())
                if (g.getValue().size() > 0) out.add(o("id", g.getKey(), "name", g.getKey().isEmpty() ? "未分配部门" : name(s, "department", g.getKey()), "children", g.getValue()));
            return out;
        });
        s.on("GET", "/mo/v1/manufacturer/user/get", r -> {
            JsonObject u = s.get("user", r.need("manufacturerUserId")), d = user(s, u);
            d.addProperty("sexStr", num(u, "sex") == 1 ? "女" : "男");
            d.addProperty("workingStr", num(u, "working") == 1 ? "在职" : "离职");
            return d;
        });
        s.on("POST", "/mo/v1/manufacturer/user/add", r -> {
            JsonObject u = userForm(s, r, new JsonObject());
            if (str(u, "account").isEmpty()) u.addProperty("account", str(u, "mobile"));
            for (JsonObject x : s.rows("user")) if (str(x, "account").equals(str(u, "account"))) throw new Fail("该账号已存在");
            if (str(u, "pwd").isEmpty()) u.addProperty("pwd", "123456");
            return str(s.put("user", s.stamp(u, r)), "id");
        });
        s.on("POST", "/mo/v1/manufacturer/user/update", r -> { s.put("user", userForm(s, r, s.get("user", r.need("id")).deepCopy())); return null; });
        s.on("POST", "/mo/v1/manufacturer/user/update/password/admin", r -> {
            s.get("user", r.need("manufacturerUserId")).addProperty("pwd", r.need("pwdNew", "请输入新密码"));
            return null;
        });
        s.on("POST", "/mo/v1/manufacturer/user/delete", r -> {
            String id = r.need("manufacturerRoleId");
            if (id.equals(r.uid())) throw new Fail("不能删除当前登录的账号");
            s.del("user", id);
            return null;
        });
        s.on("GET", "/mo/v1/login/log/list", r -> page(r, newestFirst(s.rows("loginLog"))));

        // departments
        s.on("GET", "/mo/v1/manufacturer/department/list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject d : s.rows("department"))
                l.add(o("id", str(d, "id"), "name", str(d, "name"), "canDelete", used(s, "departmentId", str(d, "id")) ? 0 : 1, "createTime", str(d, "createTime")));
            return page(r, l);
        });
        s.on("POST", "/mo/v1/manufacturer/department/add", r -> {
            String name = uniqueName(s, "department", r.need("manufacturerDepartmentName", "请输入部门名称"), null);
            return str(s.put("department", s.stamp(o("name", name), r)), "id");
        });
        s.on("POST", "/mo/v1/manufacturer/department/update", r -> {
            JsonObject d = s.get("department", r.need("manufacturerDepartmentId"));
            d.addProperty("name", uniqueName(s, "department", r.need("manufacturerDepartmentName", "请输入部门名称"), d));
            return null;
        });
        s.on("POST", "/mo/v1/manufacturer/department/delete", r -> {
            String id = r.need("manufacturerDepartmentId");
            if (used(s, "departmentId", id)) throw new Fail("该部门下还有岗位或员工，不能删除");
            s.del("department", id);
            return null;
        });

        // roles
        s.on("GET", "/mo/v1/manufacturer/role/list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject x : s.rows("role")) {
                JsonObject d = x.deepCopy();
                d.addProperty("departmentName", name(s, "department", str(x, "departmentId")));
                d.addProperty("canDelete", s.rows("user", "roleId", str(x, "id")).isEmpty() ? 1 : 0);
                l.add(d);
            }
            return page(r, l);
        });
        s.on("POST", "/mo/v1/manufacturer/role/add", r -> str(s.put("role", s.stamp(roleForm(s, r, new JsonObject()), r)), "id"));
        s.on("POST", "/mo/v1/manufacturer/role/update", r -> { roleForm(s, r, s.get("role", r.need("manufacturerRoleId"))); return null; });
        s.on("POST", "/mo/v1/manufacturer/role/delete", r -> {
            String id = r.need("manufacturerRoleId");
            if (!s.rows("user", "roleId", id).isEmpty()) throw new Fail("该岗位下还有员工，不能删除");
            s.del("role", id);
            return null;
        });
    }

    static JsonObject company(StubServer s) { return s.rows("company").get(0); }

    /** The company the user registered, else the seed company. */
    static JsonObject company(StubServer s, JsonObject u) {
        JsonObject c = s.find("company", str(u, "companyId"));
        return c != null ? c : company(s);
    }

    /** The name of a row (department, role, level ...), "" when absent. */
    static String name(StubServer s, String table, String id) { return str(s.find(table, id), "name"); }

    static JsonObject byMobile(StubServer s, String mobile) {
        for (JsonObject u : s.rows("user")) if (str(u, "mobile").equals(mobile)) return u;
        return null;
    }

    /** A user without its password, with department and role names. */
    static JsonObject user(StubServer s, JsonObject u) {
        JsonObject d = u.deepCopy();
        d.remove("pwd");
        d.remove("authorities");
        d.addProperty("departmentName", name(s, "department", str(u, "departmentId")));
        d.addProperty("roleName", name(s, "role", str(u, "roleId")));
        d.addProperty("canDelete", 1);
        return d;
    }

    static List<JsonObject> userRows(StubServer s) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject u : s.rows("user")) l.add(user(s, u));
        return l;
    }

    static JsonObject info(StubServer s, JsonObject u) {
        JsonObject d = user(s, u), c = company(s, u);
        d.addProperty("manufacturerId", str(c, "id"));
        d.addProperty("manufacturerName", str(c, "name"));
        d.addProperty("working", num(u, "working") == 1 ? "在职" : "离职");
        d.addProperty("canLogin", 1);
        JsonArray auth = new JsonArray();
        // The user's own authorities when the server keeps some for them, else their role's.
        for (String a : strs(u.has("authorities") ? u : s.find("role", str(u, "roleId")), "authorities")) auth.add(o("authorityId", a, "workFlow", false));
        d.add("authorityList", auth);
        return d;
    }

    private static JsonObject userForm(StubServer s, Req r, JsonObject u) {
        fill(u, r, "name", "mobile", "account", "departmentId", "roleId", "pwd");
        if (r.s("sex") != null) u.addProperty("sex", r.i("sex", 0));
        if (r.s("working") != null) u.addProperty("working", r.i("working", 1));
        if (!u.has("working")) u.addProperty("working", 1);
        if (str(u, "name").isEmpty()) throw new Fail("请输入员工姓名");
        JsonObject other = byMobile(s, str(u, "mobile"));
        if (other != null && !str(other, "id").equals(str(u, "id"))) throw new Fail("该手机号已被使用");
        if (!str(u, "roleId").isEmpty()) u.addProperty("departmentId", str(s.get("role", str(u, "roleId")), "departmentId"));
        return u;
    }

    private static JsonObject roleForm(StubServer s, Req r, JsonObject x) {
        x.addProperty("name", r.need("manufacturerRoleName", "请输入岗位名称"));
        x.addProperty("explain", r.s("explain", ""));
        x.addProperty("departmentId", str(s.get("department", r.need("manufacturerDepartmentId", "请选择部门")), "id"));
        return x;
    }

    private static boolean used(StubServer s, String key, String id) {
        return !s.rows("role", key, id).isEmpty() || !s.rows("user", key, id).isEmpty();
    }

    private static String uniqueName(StubServer s, String table, String name, JsonObject self) {
        for (JsonObject x : s.rows(table)) if (x != self && str(x, "name").equals(name)) throw new Fail("名称已存在");
        return name;
    }
}
