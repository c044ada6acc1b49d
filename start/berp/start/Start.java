package berp.start;

import static berp.start.Host.follow;
import static berp.start.Host.shot;

import android.widget.EditText;

import com.norvovel.berp.R;
import com.norvovel.berp.ui.LaunchActivity;
import com.norvovel.berp.ui.MainActivity;
import com.norvovel.berp.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = JUnitCore.runClasses(Start.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host.server();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shot(launch.getWindow().getDecorView(), "1-launch");
        Host.pass(LaunchActivity.Companion.getDELAY_TIME());

        LoginActivity login = follow(LoginActivity.class);
        shot(login.getWindow().getDecorView(), "2-login");
        ((EditText) login.findViewById(R.id.et_login_account)).setText("admin");
        ((EditText) login.findViewById(R.id.et_login_psd)).setText("123456");
        login.findViewById(R.id.tv_login_agreementbefore).performClick();
        login.findViewById(R.id.tv_login_login).performClick();

        MainActivity main = follow(MainActivity.class);
        Host.waitFor("the work tab", () -> main.findViewById(R.id.frame_main_frag) != null);
        Host.pass(500);
        shot(main.getWindow().getDecorView(), "3-main");
    }
}
