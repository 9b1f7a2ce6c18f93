/*
 * The splash is built first, and the test loops until the splash asks for the consent screen. That
 * screen is then built from the same intent, and its result code is handed back to the splash,
 * which must then start the menu. Nothing is asserted: the run ends once each step is reached, and
 * its output is the menu's text.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvivik.football.MenuActivity;
import com.galvivik.football.SplashActivity;
import com.galvivik.lib.consent.ConsentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The host's part of a start, as a phone does it: the application from the manifest, then the
 * launcher's SplashActivity, the consent screen it opens and the menu that follows. Prints what
 * the menu shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadowSplash = shadowOf(splash);
        ShadowActivity.IntentForResult consent;
        // Each pass sleeps 20 ms of real time and moves the main looper's clock on by 100 ms, so
        // delayed posts from the splash get to run. A 1 s delay, for example, takes ten passes.
        while ((consent = shadowSplash.getNextStartedActivityForResult()) == null) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Activity consentScreen = Robolectric.buildActivity(ConsentActivity.class, consent.intent).setup().get();
        // receiveResult delivers to the splash's onActivityResult, matched by the intent it
        // started, the code the consent screen set before finishing. The splash goes on to the
        // menu in reply to this.
        shadowSplash.receiveResult(consent.intent, shadowOf(consentScreen).getResultCode(), null);

        // Read only after the result, since the menu is started in reply to it.
        Intent menuIntent = shadowSplash.getNextStartedActivity();
        Activity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
        // Posted work runs before printing, so texts filled in later are seen.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Menu screen:");
        print(menu.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Walks depth-first and prints only TextViews that are shown, with every parent visible,
        // and that hold text. Buttons are TextViews, so their labels are printed too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
