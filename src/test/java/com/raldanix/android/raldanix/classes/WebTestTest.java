/*
 * Checks the screens that show web tests and links inside a WebView. TestPlatformWebView and
 * WebLinkNew can first ask the server for a login key and add it to the link. The page talks back
 * through a JavaScript bridge named ANDROID_FUNCTION, which stops the loading dialog or closes the
 * screen. When the saved password no longer matches, no link is loaded and a message is shown.
 * Without the auto-login extra, WebLinkNew and WebLink load the link unchanged.
 */
package com.raldanix.android.raldanix.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/** Web tests and links, signed in through the auto-login link, and the page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebTestTest {
    /**
     * A web-test link for one test and user. The screens add "&login_key=" and the key to it when
     * auto-login is requested.
     */
    static final String WEB_TEST = "https://www.edu-portal.example/app/test_platform/html.php?test_id=702&user_id=5001"
            + "&platform=android&app_name=exam_prep&t_taken_id=0";
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare();
        Device.login("asha", "asha@123");
        // Every test starts logged in as user 5001, and app is the context used to build intents
        // and write preferences.
        app = RuntimeEnvironment.getApplication();
    }

    private static ShadowWebView web(android.app.Activity a) {
        // WebLink holds its WebView under the id web; the other screens use webview.
        return shadowOf((WebView) a.findViewById(a instanceof WebLink ? R.id.web : R.id.webview));
    }

    @Test
    public void theWebTestOpensSignedInAndThePageEndsTheLoadingAndTheScreen() throws Exception {
        // as a "test" notification opens it
        TestPlatformWebView screen = Device.start(TestPlatformWebView.class, new Intent(app, TestPlatformWebView.class)
                .putExtra("link", WEB_TEST).putExtra("header_text", "Banking Mock 1").putExtra("get_auto_login", 1));
        // The auto-login request is recorded in the server store as a posted login key for the
        // user, and its key must be the one added to the link.
        String key = server.store().posted("login_keys").get(0).getString("key");
        assertEquals("5001", server.store().posted("login_keys").get(0).getString("user_id"));
        assertEquals(WEB_TEST + "&login_key=" + key, web(screen).getLastLoadedUrl());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The bridge object is fetched from the shadow and called directly, standing in for the
        // page's own script calls.
        TestPlatformWebView.AndroidJSInterface page = (TestPlatformWebView.AndroidJSInterface) web(screen).getJavascriptInterface("ANDROID_FUNCTION");
        // STOPLOADING from the page hides the loading dialog shown when the page started.
        page.STOPLOADING();
        assertFalse(loading.isShowing());
        // BACKBUTTONPRESS from the page finishes the screen.
        page.BACKBUTTONPRESS();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aStalePasswordGetsNoLinkWhileTheListsOwnLinksOpenAsTheyAre() throws Exception {
        // A saved password the server does not accept makes the login-key request fail.
        SharedPrefManager.setPrefVal(app, "password", "old-password");
        WebLinkNew refused = Device.start(WebLinkNew.class, new Intent(app, WebLinkNew.class)
                .putExtra("link", WEB_TEST).putExtra("header_text", "Banking Mock 1").putExtra("get_auto_login", 1));
        assertTrue(Device.screenText(refused).contains("Please log in again."));
        // On refusal, nothing is loaded into the WebView.
        assertNull(web(refused).getLastLoadedUrl());

        // a web-handled row of a test list, and a book code's analysis link
        WebLinkNew row = Device.start(WebLinkNew.class, new Intent(app, WebLinkNew.class)
                .putExtra("link", WEB_TEST).putExtra("header_text", "Banking Mock 1"));
        // Without get_auto_login, the link is loaded exactly as given, with no key requested.
        assertEquals(WEB_TEST, web(row).getLastLoadedUrl());
        ((WebLinkNew.AndroidJSInterface) web(row).getJavascriptInterface("ANDROID_FUNCTION")).STOPLOADING();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // is_header 0 is passed as a test list's analysis link would pass it. The link still loads
        // unchanged.
        WebLink link = Device.start(WebLink.class, new Intent(app, WebLink.class)
                .putExtra("link", WEB_TEST).putExtra("header_text", "Banking Mock 1").putExtra("is_header", 0));
        assertEquals(WEB_TEST, web(link).getLastLoadedUrl());
        assertTrue(Device.screenText(link).contains("Test"));
    }
}
