package standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sign-up, mobile verification, forgot password, social sign-in and the category choice
 * (module_login.php and module_forgot_password.php). Codes are made per request and "texted": put
 * in the store's inbox under the number (or e-mail) they go to, and kept in the posted kind "sms"
 * to be checked. What a user gives (number, password, category) changes that user's record.
 */
final class AccountApi implements StandInServer.Api {
    static final String LOGIN = "/app/client_services/module_login.php/";
    static final String FORGOT = "/app/common_services/module_forgot_password.php/";
    private static final SecureRandom random = new SecureRandom();

    @Override
    public void register(StandInServer s) {
        s.on(LOGIN + "signup", null, this::signUp);
        s.on(LOGIN + "send_code", null, this::sendCode);
        s.on(LOGIN + "verify_resend_code", null, this::verifyCode);
        s.on(LOGIN + "mobile_verify_fcm", null, req -> firebaseVerified(req, req.str("mobile"), true));
        s.on(LOGIN + "social_login", null, this::socialLogin);
        s.on(LOGIN + "course_enrollment", null, this::enrol);
        s.on(FORGOT + "forgot_password", null, this::forgotPassword);
        s.on(FORGOT + "mobile_verify_fcm", null, req -> firebaseVerified(req, req.str("mobile"), false));
        s.on(FORGOT + "change_password", null, this::changePassword);
    }

    private static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("success", 0).put("message", message);
    }

    private static JSONObject done(String message) throws Exception {
        return new JSONObject().put("success", 1).put("message", message);
    }

    /** A new user of the client with the defaults of account.json. */
    private static Store.User newUser(Req req, String name, String email) throws Exception {
        JSONObject data = new JSONObject(req.store.obj("account").getJSONObject("new_user").toString());
        return req.store.addUser(data.put("name", name).put("email", email).put("username", email));
    }

    private Object signUp(Req req) throws Exception {
        String name = req.str("name").trim(), email = req.str("email").trim(), mobile = req.str("mobile").trim();
        String isd = req.str("isd_code").trim();
        if (name.isEmpty() || email.isEmpty() || mobile.isEmpty() || req.str("password").isEmpty()) {
            return fail("Please fill in all the details.");
        }
        if (req.store.userByLogin(email) != null) {
            return fail("This e-mail address is already registered. Please log in.");
        }
        if (req.store.userByLogin(mobile) != null) {
            return fail("This mobile number is already registered.");
        }
        Store.User u = newUser(req, name, email);
        u.data.put("mobile", mobile).put("country_code", isd).put("password", req.str("password"))
                .put("device_id", req.str("device_id"));
        if (textedByUs(isd)) {
            text(req, u, isd, mobile);
        }
        return done("Your account has been created. Please verify your mobile number.").put("user_id", u.id());
    }

    /** Numbers of India (and e-mail addresses) get the server's code; others are verified by Firebase. */
    private static boolean textedByUs(String isd) {
        return isd.isEmpty() || isd.equals("+91");
    }

    /** Makes a code, "texts" it to the number (or e-mail) and keeps it to be checked. */
    private static void text(Req req, Store.User u, String isd, String to) throws Exception {
        int digits = req.store.obj("account").getInt("code_digits");
        String code = String.format(Locale.US, "%0" + digits + "d", random.nextInt((int) Math.pow(10, digits)));
        req.store.posted("sms").add(new JSONObject().put("user_id", u.id()).put("isd_code", isd).put("to", to).put("code", code));
        req.store.inbox.put(to, code);
    }

    private Object sendCode(Req req) throws Exception {
        Store.User u = req.store.userById(req.str("user_id"));
        String phone = req.str("phone").trim();
        if (u == null) return fail("Please log in again.");
        if (phone.isEmpty()) return fail("Please enter valid mobile number");
        Store.User owner = req.store.userByLogin(phone);
        if (owner != null && owner != u) {
            return fail("This mobile number is already registered with another account.");
        }
        text(req, u, req.str("isd_code").trim(), phone);
        return done("A verification code has been sent to " + req.str("isd_code").trim() + phone);
    }

    /**
     * Checks the code last sent to the number for the user. A right code verifies the number (it
     * becomes the user's) and allows one password change.
     */
    private Object verifyCode(Req req) throws Exception {
        Store.User u = req.store.userById(req.str("user_id"));
        String to = req.str("phone").trim();
        JSONObject sent = null;
        List<JSONObject> sms = req.store.posted("sms");
        synchronized (sms) {
            for (JSONObject s : sms) {
                if (u != null && s.getString("user_id").equals(u.id()) && s.getString("to").equals(to)) sent = s;
            }
        }
        if (sent == null || sent.optBoolean("used") || !sent.getString("code").equals(req.str("code").trim())) {
            return fail("The verification code is incorrect. Please try again.");
        }
        sent.put("used", true);
        if (!sent.getString("isd_code").isEmpty()) {
            u.data.put("mobile", to).put("country_code", sent.getString("isd_code")).put("mobile_verification", 1);
        }
        req.store.posted("password_reset").add(new JSONObject().put("user_id", u.id()));
        return done("Your mobile number has been verified.").put("client_id", u.str("client_id"));
    }

    /** The uid the Firebase stand-in (stubs/firebase-auth) gives a phone number, as Firebase's admin API would tell. */
    static String firebaseUid(String phone) {
        return UUID.nameUUIDFromBytes(("phone:" + phone).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /**
     * A number verified by Firebase: the uid must be the one Firebase gave that number. For a
     * sign-up the number becomes the user's; for a forgotten password it must be the user's own.
     */
    private Object firebaseVerified(Req req, String mobile, boolean signUp) throws Exception {
        Store.User u = req.store.userById(req.str("user_id"));
        String isd = req.str("isd_code").trim();
        if (u == null || mobile.isEmpty() || !firebaseUid(isd + mobile).equals(req.str("uid"))) {
            return fail("Your mobile number could not be verified.");
        }
        if (signUp) {
            Store.User owner = req.store.userByLogin(mobile);
            if (owner != null && owner != u) return fail("This mobile number is already registered with another account.");
            u.data.put("mobile", mobile).put("country_code", isd).put("mobile_verification", 1);
            return done("Your mobile number has been verified.").put("client_id", u.str("client_id"));
        }
        if (!mobile.equals(u.str("mobile"))) return fail("This mobile number is not registered with us.");
        req.store.posted("password_reset").add(new JSONObject().put("user_id", u.id()));
        return done("Your mobile number has been verified.");
    }

    /** Finds the account a Google or Facebook sign-in belongs to (by its id, then by e-mail), or opens one. */
    private Object socialLogin(Req req) throws Exception {
        String type = req.str("social_type"), id = req.str("social_id"), email = req.str("email").trim();
        if (id.isEmpty()) return fail("Sign-in failed. Please try again.");
        Store.User u = null;
        JSONArray seed = req.store.obj("account").getJSONArray("social_accounts");
        for (int i = 0; i < seed.length() && u == null; i++) {
            JSONObject link = seed.getJSONObject(i);
            if (link.getString("social_type").equals(type) && link.getString("social_id").equals(id)) {
                u = req.store.userById(link.getString("user_id"));
            }
        }
        for (JSONObject link : req.store.posted("social_accounts")) {
            if (u == null && link.getString("social_type").equals(type) && link.getString("social_id").equals(id)) {
                u = req.store.userById(link.getString("user_id"));
            }
        }
        if (u == null) {
            u = email.isEmpty() ? null : req.store.userByLogin(email);
            if (u == null) {
                u = newUser(req, req.str("name").trim(), email);
                u.data.put("password", Long.toString(random.nextLong() & Long.MAX_VALUE, 36));
            }
            req.store.posted("social_accounts").add(new JSONObject().put("social_type", type).put("social_id", id)
                    .put("user_id", u.id()));
        }
        return CommonApi.profile(u).put("password", u.str("password")).put("message", "Welcome " + u.str("name"));
    }

    /** Makes the category the user's main category; answers the profile, as a log in does. */
    private Object enrol(Req req) throws Exception {
        Store.User u = req.store.userById(req.str("user_id"));
        if (u == null) return fail("Please log in again.");
        JSONArray all = req.store.arr("categories");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getString("id").equals(req.str("cat_id"))) {
                u.data.put("main_cat_id", c.getString("id")).put("cat_assigned", 1);
                return CommonApi.profile(u).put("message", "You are enrolled in " + c.getString("name"));
            }
        }
        return fail("Please select a valid category.");
    }

    /** The account of a mobile number (with its country code) or of an e-mail (no country code); sends the code. */
    private Object forgotPassword(Req req) throws Exception {
        String login = req.str("username").trim(), isd = req.str("isd_code").trim();
        Store.User u = req.store.userByLogin(login);
        if (u == null || (!isd.isEmpty() && !(login.equals(u.str("mobile")) && isd.equals(u.str("country_code"))))) {
            return fail(isd.isEmpty() ? "This e-mail address is not registered with us." : "This mobile number is not registered with us.");
        }
        JSONObject reply = done("Please enter the verification code sent to " + isd + login)
                .put("user_id", Integer.parseInt(u.id()));
        if (textedByUs(isd)) {
            text(req, u, isd, login);
        }
        return reply;
    }

    /** Sets the new password, once per verified code. */
    private Object changePassword(Req req) throws Exception {
        Store.User u = req.store.userById(req.str("user_id"));
        if (u == null) return fail("Please try again.");
        if (req.str("password").length() < req.store.obj("account").getInt("min_password")) {
            return fail("Password should be minimum of " + req.store.obj("account").getInt("min_password") + " characters");
        }
        List<JSONObject> grants = req.store.posted("password_reset");
        synchronized (grants) {
            for (Iterator<JSONObject> it = grants.iterator(); it.hasNext(); ) {
                if (it.next().getString("user_id").equals(u.id())) {
                    it.remove();
                    u.data.put("password", req.str("password"));
                    return done("Your password has been changed. Please log in with the new password.");
                }
            }
        }
        return fail("Please verify your mobile number first.");
    }
}
