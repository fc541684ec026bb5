package standin;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Notifications: the user's list, newest first, page by page, and one notification, which marks it
 * read (posted kind "notification_read", the same read state the bell's unread count uses).
 * Seed: data/notifications.json and notifications-*.json.
 */
final class NotifyApi implements StandInServer.Api {
    static final String SERVICES = "/app/common_services/module_notification_services.php/";
    static final int PER_PAGE = 5;

    @Override
    public void register(StandInServer s) {
        s.on(SERVICES + "get_all_notification", null, this::list);
        s.on(SERVICES + "get_notification_detail", null, this::detail);
    }

    private Object list(Req req) throws Exception {
        List<JSONObject> all = CommonApi.notificationsOf(req);
        all.sort((x, y) -> y.optString("date").compareTo(x.optString("date")));
        int pages = (all.size() + PER_PAGE - 1) / PER_PAGE;
        int page = req.num("current_page", 1);
        if (req.user() == null || page < 1 || page > pages) {
            return new JSONObject().put("success", 0).put("message", "No notifications.");
        }
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(all.size(), page * PER_PAGE); i++) {
            JSONObject n = all.get(i);
            data.put(new JSONObject().put("title", n.getString("title")).put("message", n.getString("message"))
                    .put("notification_id", n.getString("notification_id")).put("notification_type", n.getString("type"))
                    .put("link", n.optString("url")).put("curDate", n.getString("date"))
                    .put("read_status", CommonApi.isRead(req, n.getString("notification_id")) ? "1" : "0"));
        }
        return new JSONObject().put("success", 1).put("current_page", String.valueOf(page)).put("total_page", pages)
                .put("data", data);
    }

    private Object detail(Req req) throws Exception {
        String id = req.str("notification_id");
        for (JSONObject n : CommonApi.notificationsOf(req)) {
            if (req.user() == null || !n.getString("notification_id").equals(id)) continue;
            if (req.str("read_status").equals("1") && !CommonApi.isRead(req, id)) {
                req.store.posted("notification_read").add(new JSONObject().put("notification_id", id).put("user_id", req.user().id()));
            }
            return new JSONObject().put("success", 1).put("data", new JSONObject().put("notification_id", id)
                    .put("notification_type", n.getString("type")).put("title", n.getString("title"))
                    .put("message", n.getString("message")).put("link", n.optString("url")));
        }
        return new JSONObject().put("success", 0).put("message", "This notification is no longer available.");
    }
}
