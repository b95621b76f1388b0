/*
 * Checks Play's buttons: register shows a spinner, logs the start and after a short delay opens
 * the link in a Custom Tab and finishes; the line button opens its URL in the LINE app when that
 * app handles http, and otherwise in any viewer. Both buttons pass through Utils.isDoubleClick, so
 * setup rewinds its shared static window and the tests space taps with the looper clock. The
 * static link and line URLs are assigned directly before Play is built.
 */
package ckm.dragon.tiger.grande;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import ckm.dragon.tiger.R;
import ckm.dragon.tiger.ads.InterstitialAdManager;
import ckm.dragon.tiger.grande.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    private Play play;

    @Before
    public void startPlay() throws Exception {
        // Each test's clock starts anew, so no earlier test's tap may count as the first of two.
        java.lang.reflect.Field lastClick = Utils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, -10_000L);
        InterstitialAdManager.linkUrl = "http://127.0.0.1/register";
        InterstitialAdManager.lineUrl = "http://127.0.0.1/line";
        // The device has no Chrome: nothing answers the Custom Tabs bind.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        // Built last, so Play sees the URLs and the unbindable Custom Tabs service.
        play = Robolectric.buildActivity(Play.class).setup().get();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void registerOpensTheLinkInACustomTab() {
        play.findViewById(R.id.RegisterButton).performClick();
        // The tap hides the button, shows spin_kit and logs exactly one onRegistrationStarted
        // line.
        assertEquals(View.GONE, play.findViewById(R.id.RegisterButton).getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.spin_kit).getVisibility());
        assertEquals(1, ShadowLog.getLogsForTag("FF").stream()
                .filter(log -> log.msg.startsWith("onRegistrationStarted")).count());

        // Nothing has started at 400 ms, but the tab has started by 500 ms, so the launch is
        // delayed by between 400 and 500 ms.
        idleFor(400);
        assertNull(shadowOf(play).peekNextStartedActivity());
        idleFor(100);
        Intent tab = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("http://127.0.0.1/register", tab.getDataString());
        // The tab's toolbar uses colorPrimaryDark and carries a close-button icon, and Play
        // finishes after launching it.
        assertEquals(play.getColor(R.color.colorPrimaryDark), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
        assertNotNull(tab.getParcelableExtra(CustomTabsIntent.EXTRA_CLOSE_BUTTON_ICON));
        assertTrue(play.isFinishing());
    }

    @Test
    public void lineOpensTheLineAppOrElseAnyViewer() {
        // With activity checking on, a start that no activity resolves throws, so a browser with
        // an http VIEW filter is registered first.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager packages = shadowOf(play.getPackageManager());
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.View");
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, web);

        play.findViewById(R.id.lineButton).performClick();
        Intent sent = shadowOf(play).getNextStartedActivity();
        assertEquals("http://127.0.0.1/line", sent.getDataString());
        // With no LINE activity installed, the intent names no package, so any viewer may take it.
        assertNull(sent.getPackage());

        // Registering a jp.naver.line.android activity for http makes the next intent target that
        // package.
        ComponentName line = new ComponentName("jp.naver.line.android", "jp.naver.line.android.View");
        packages.addActivityIfNotPresent(line);
        packages.addIntentFilterForActivity(line, web);
        // Waiting the full 1000 ms keeps the second tap from counting as a double click, since
        // 1000 is not below 1000.
        idleFor(1000);
        play.findViewById(R.id.lineButton).performClick();
        sent = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("jp.naver.line.android", sent.getPackage());
    }

    @Test
    public void aSecondTapWithinTheIntervalDoesNothing() {
        play.findViewById(R.id.lineButton).performClick();
        // The first tap is accepted and starts the viewer.
        assertNotNull(shadowOf(play).getNextStartedActivity());
        idleFor(500);
        // A tap at 500 ms falls inside the window and starts nothing.
        play.findViewById(R.id.lineButton).performClick();
        assertNull(shadowOf(play).getNextStartedActivity());
        idleFor(500);
        // At 1000 ms from the accepted tap the window has passed; the rejected tap did not restart
        // it, so this tap starts the viewer.
        play.findViewById(R.id.lineButton).performClick();
        assertNotNull(shadowOf(play).getNextStartedActivity());
    }
}
