package com.raldanix.android.raldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.raldanix.android.raldanix.classes.B2bDashboard;
import com.raldanix.android.raldanix.classes.CodeVarificationActivity;
import com.raldanix.android.raldanix.classes.LoginActivity;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * Google and Facebook sign-in on the login screen. The served SDKs start their sign-in; the
 * services themselves can't be reached here, so each test hands the app the account the way the
 * SDK returns it (Google: the sign-in activity's result Intent; Facebook: its login result and the
 * Graph "me" reply), and the app sends it to social_login.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare();
    }

    @Test
    public void aGoogleAccountOfAUserOpensThatUsersHome() throws Exception {
        LoginActivity login = Device.reach(Device.startApp(), LoginActivity.class);
        Device.click(login, R.id.button_sign_in);
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), signIn.intent.getComponent().getClassName());

        // the account as Google's sign-in activity returns it (built by the SDK from its stored form)
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject().put("id", "108200000000000005001")
                .put("email", "asha@example.com").put("displayName", "Asha Verma").put("grantedScopes", new JSONArray())
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", "5001").toString());
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        Device.settle();

        Activity home = Device.follow(login);
        assertTrue(String.valueOf(home), home instanceof B2bDashboard);
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("5001", SharedPrefManager.getPrefVal(c, "beta_id"));
        assertEquals("asha@example.com", SharedPrefManager.getPrefVal(c, "user_name"));
        // the stored login lets the next start log in again
        assertTrue(Device.startApp() instanceof B2bDashboard);
    }

    @Test
    public void aNewFacebookAccountOpensAnAccountThatVerifiesItsNumberNext() throws Exception {
        LoginActivity login = Device.reach(Device.startApp(), LoginActivity.class);
        Device.click(login, R.id.btn_fb);
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());

        answerGraphMe(new JSONObject().put("id", "1029384756").put("name", "Farah Khan")
                .put("email", "farah@example.com").put("gender", "female"));
        AccessToken token = new AccessToken("EAAtoken1029384756", FacebookSdk.getApplicationId(), "1029384756",
                Arrays.asList("email", "public_profile"), Collections.<String>emptyList(), Collections.<String>emptyList(),
                AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + 3600_000L), new Date(), null);
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK, facebookResult(facebook.intent, token));
        Device.settle();

        Activity next = Device.follow(login);
        assertTrue(String.valueOf(next), next instanceof CodeVarificationActivity);
        assertNotNull(server.store().userByLogin("farah@example.com"));
        assertEquals(server.store().userByLogin("farah@example.com").id(),
                SharedPrefManager.getPrefVal(RuntimeEnvironment.getApplication(), "beta_id"));
        assertTrue(Device.screenText(next), Device.screenText(next).contains("Mobile Number"));
    }

    @Test
    public void theServersFlagsHideSocialSignInAndSignUp() throws Exception {
        server.store().obj("app").put("show_social_login", "0").put("show_sign_up", "0");
        LoginActivity login = Device.reach(Device.startApp(), LoginActivity.class);
        for (int id : new int[]{R.id.btn_fb, R.id.button_sign_in, R.id.tv_signUp}) {
            assertEquals(View.GONE, login.findViewById(id).getVisibility());
        }
    }

    /** What FacebookActivity hands back after a login: the SDK's result for the login's own request. */
    private static Intent facebookResult(Intent loginIntent, AccessToken token) throws Exception {
        Parcelable request = loginIntent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Method create = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        create.setAccessible(true);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) create.invoke(null, request, token));
    }

    /**
     * Facebook's Graph API can't be reached here: the SDK's "me" requests get the account as
     * their reply, handed to their callbacks on the main thread as the SDK does.
     */
    private static void answerGraphMe(final JSONObject me) {
        Device.answeredByTest = command -> {
            List<GraphRequest> requests = graphRequests(command);
            if (requests == null || !requests.stream().allMatch(r -> "me".equals(r.getGraphPath()))) return false;
            for (GraphRequest r : requests) {
                new Handler(Looper.getMainLooper()).post(() -> r.getCallback().onCompleted(new GraphResponse(r, null, me.toString(), me)));
            }
            return true;
        };
    }

    /** The requests of a Graph request task (the AsyncTask behind the runnable), or null for other work. */
    @SuppressWarnings("unchecked")
    private static List<GraphRequest> graphRequests(Runnable command) {
        try {
            Field outer = command.getClass().getDeclaredField("this$0");
            outer.setAccessible(true);
            Object task = outer.get(command);
            if (!(task instanceof GraphRequestAsyncTask)) return null;
            Method requests = GraphRequestAsyncTask.class.getDeclaredMethod("getRequests");
            requests.setAccessible(true);
            return (List<GraphRequest>) requests.invoke(task);
        } catch (NoSuchFieldException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
