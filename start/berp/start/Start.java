/*
 * Runs the app's login flow once as a Robolectric test that main starts as a plain program: run
 * opens the login screen, captures it, types the seed account, waits for the main screen and
 * captures that too.
 */
package berp.start;

import static berp.start.Host.follow;
import static berp.start.Host.shot;

import com.norvovel.berp.ui.MainActivity;
import com.norvovel.berp.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Android's host is Robolectric. It starts the stub server, starts the app as Android would
 * (the manifest's Application and launcher activity), logs in with the seed account as a user would,
 * and writes a PNG of each screen it shows (target/screens) with the texts on it.
 * Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) {
        // Must be set before JUnit starts the Robolectric runner, so that it loads plain rather
        // than preinstrumented Android jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = JUnitCore.runClasses(Start.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Failure traces are printed first; the exit code is 0 only if the test passed, otherwise
        // 1.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        LoginActivity login = Host.toLogin();
        shot(login.getWindow().getDecorView(), "1-login");
        Host.typeLogin(login, "admin", "123456");
        MainActivity main = follow(MainActivity.class);
        Host.pass(500);
        shot(main.getWindow().getDecorView(), "2-main");
    }
}
