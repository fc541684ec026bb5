package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App start, log in and home: common_url, chkLoginScreen, classlogin, crash_report, the client's
 * categories and the unread notification count.
 */
final class CommonApi implements StandInServer.Api {
    static final String HOST = "https://www.edu-portal.example";
    static final String MOB_SERVICES = "/app/classroom_b2b_services/mob_services_11.php";

    @Override
    public void register(StandInServer s) {
        s.on("/app/common_services/module_common_services.php/common_url", null, this::commonUrl);
        s.on("/app/exam_prep_app_upgraded/exam_prep.php/chkLoginScreen", null, this::checkLoginClient);
        s.on(MOB_SERVICES, "classlogin", this::classLogin);
        s.on("/app/exam_prep_app_upgraded/exam_prep.php/crash_report", null, this::crashReport);
        s.on("/app/client_services/module_login.php/categories", null, this::categories);
        s.on("/app/common_services/module_notification_services.php/get_notification_counter", null, this::unreadCount);
    }

    private Object commonUrl(Req req) throws Exception {
        JSONObject app = req.store.obj("app");
        JSONObject reply = new JSONObject().put("success", 1);
        for (String d : new String[]{"domain1", "domain2", "domain3", "domain4"}) {
            reply.put(d, HOST);
        }
        return reply.put("show_social_login", app.getString("show_social_login"))
                .put("show_sign_up", app.getString("show_sign_up"))
                .put("white_lable", app.getString("white_lable"))
                .put("version_code", app.getInt("version_code"));
    }

    /** The client a referral code belongs to. */
    private Object checkLoginClient(Req req) throws Exception {
        JSONObject client = req.store.obj("app").getJSONObject("clients").optJSONObject(req.str("reffer_code"));
        if (client == null) {
            return new JSONObject().put("success", 0).put("message", "Invalid referral code");
        }
        return new JSONObject(client.toString()).put("success", 1);
    }

    private Object classLogin(Req req) throws Exception {
        Store.User u = req.store.userByLogin(req.firstOf("username", "user_name"));
        if (u == null || !u.str("password").equals(req.str("password"))) {
            return new JSONObject().put("success", 0).put("message", "Invalid username or password");
        }
        if (!req.str("regId").isEmpty()) {
            u.data.put("regId", req.str("regId"));
        }
        return profile(u);
    }

    /** The profile, flags and routing fields the app stores after a log in. */
    static JSONObject profile(Store.User u) throws Exception {
        JSONObject p = new JSONObject().put("success", 1).put("user_id", u.id()).put("beta_id", u.id());
        for (String key : new String[]{"name", "colour", "center_logo", "center_name", "profile_pic", "assign_course",
                "client_id", "attendance", "show_online_sesion", "email"}) {
            p.put(key, u.str(key));
        }
        for (String key : new String[]{"user_type", "course_assigned", "cat_assigned", "mobile_verification", "home_menu",
                "show_gk", "show_scan", "show_doubt", "e_vocket"}) {
            p.put(key, u.num(key));
        }
        return p;
    }

    private Object crashReport(Req req) throws Exception {
        req.store.posted("crash_report").add(new JSONObject().put("type", req.str("type"))
                .put("result", req.str("result")).put("exception", req.str("exception")));
        return new JSONObject().put("success", 1);
    }

    /** The client's categories; the user's own (main_cat_id) is marked enrolled. */
    private Object categories(Req req) throws Exception {
        Store.User u = req.user();
        String mine = u == null ? "" : u.str("main_cat_id");
        JSONArray list = new JSONArray();
        JSONArray all = req.store.arr("categories");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            list.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
                    .put("enrolled", c.getString("id").equals(mine) ? 1 : 0));
        }
        return new JSONObject().put("success", 1).put("categories", list);
    }

    /** Notifications of data/notifications.json meant for the user (user_id "" = everyone). */
    static List<JSONObject> notificationsOf(Req req) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        Store.User u = req.user();
        JSONArray all = req.store.arr("notifications");
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            if (n.optString("user_id").isEmpty() || (u != null && n.optString("user_id").equals(u.id()))) {
                out.add(n);
            }
        }
        return out;
    }

    /** Whether the user has read the notification (kept in the posted kind "notification_read"). */
    static boolean isRead(Req req, String notificationId) {
        Store.User u = req.user();
        for (JSONObject r : req.store.posted("notification_read")) {
            if (u != null && r.optString("notification_id").equals(notificationId) && r.optString("user_id").equals(u.id())) {
                return true;
            }
        }
        return false;
    }

    private Object unreadCount(Req req) throws Exception {
        int count = 0;
        for (JSONObject n : notificationsOf(req)) {
            if (!isRead(req, n.getString("notification_id"))) count++;
        }
        return new JSONObject().put("success", 1).put("count", String.valueOf(count));
    }
}
