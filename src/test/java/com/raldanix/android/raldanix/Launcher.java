package com.raldanix.android.raldanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.raldanix.android.raldanix.classes.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start (not a test: the default test run leaves it out). Plays the device's part:
 * starts the stand-in server, starts the launcher activity of the manifest, answers the storage
 * permission request with "allow", follows each screen the app opens and prints its class and
 * visible text. Given -Dlauncher.user and -Dlauncher.password it types them into the login screen
 * and presses the log in button, as a user would.
 * Run: mvn -q test -Dtest=Launcher [-Dlauncher.user=asha -Dlauncher.password=asha@123]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        Device.prepare();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity screen = Device.start(cls, launch);
        String user = System.getProperty("launcher.user", "");
        boolean typed = false;
        for (int step = 0; step < 12 && screen != null; step++) {
            show(screen);
            if (Device.answerPermissions(screen)) {
                show(screen);
            }
            if (screen instanceof LoginActivity && !user.isEmpty() && !typed) {
                Device.type(screen, R.id.username, user);
                Device.type(screen, R.id.password, System.getProperty("launcher.password", ""));
                Device.click(screen, R.id.login_btn);
                typed = true;
                show(screen);
            }
            screen = Device.follow(screen);
        }
    }

    private static void show(Activity a) {
        System.out.println("== " + a.getClass().getName());
        System.out.println("   " + Device.screenText(a));
    }
}
