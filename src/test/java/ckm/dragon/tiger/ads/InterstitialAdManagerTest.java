/*
 * Exercises InterstitialAdManager through a temporary folder that stands as the ad source: tests
 * write sbo/ads.json and image files there, then build MainActivity, Play or bare managers and
 * drain the main looper so loads complete. A shared heard list records load and dismiss callbacks
 * in order, so each test asserts the exact sequence of outcomes. Static state in the manager and
 * in Introduction survives between tests, so it is cleared by reflection and assignment before and
 * after each test. The Thai locale is the default; one test overrides it to show that other
 * locales load nothing.
 */
package ckm.dragon.tiger.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ckm.dragon.tiger.MainActivity;
import ckm.dragon.tiger.R;
import ckm.dragon.tiger.grande.Introduction;
import ckm.dragon.tiger.grande.Play;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "th-rTH")
public class InterstitialAdManagerTest {

    /**
     * Ad document used by most tests: content1 and content3 become Introduction titles, content2
     * and content4 become descriptions, gogrand controls the hand-over, and banner and inter are
     * paths relative to the folder.
     */
    private static final String AD = "{\"content1\": \"T1\", \"content2\": \"D1\", \"content3\": \"T2\","
            + " \"content4\": \"D2\", \"gogrand\": false, \"link\": \"http://127.0.0.1/link\","
            + " \"line\": \"http://127.0.0.1/line\", \"banner\": \"ads/banner.png\", \"inter\": \"ads/inter.png\"}";

    /**
     * A fresh folder for each test, deleted when the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Hears both callbacks of one manager, in order. */
    private final List<String> heard = new ArrayList<>();
    private final InterstitialAdManager.DismissCallback dismissCallback = new InterstitialAdManager.DismissCallback() {
        public void onDismissed() {
            heard.add("dismissed");
        }

        public void onSkipped() {
            heard.add("skipped");
        }
    };

    /**
     * Runs both before and after each test, so no loaded ad leaks in either direction.
     */
    @Before
    @After
    public void forgetLoadedAds() throws Exception {
        // The manager's static fields outlive an instance, and a test; each test starts without them.
        for (String field : new String[] {"interstitialImage", "bannerUrl"}) {
            // The cached fields are private statics, so reflection reaches them and set(null,
            // null) clears them without an instance.
            java.lang.reflect.Field cached = InterstitialAdManager.class.getDeclaredField(field);
            cached.setAccessible(true);
            cached.set(null, null);
        }
        InterstitialAdManager.goGrand = false;
        Introduction.titles = new ArrayList<>();
        Introduction.descriptions = new ArrayList<>();
        // Points the "firebase.folder" property at this test's folder, where write and publishAd
        // place the document and images.
        System.setProperty("firebase.folder", folder.getRoot().getPath());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private void write(String path, String content) throws Exception {
        File file = new File(folder.getRoot(), path);
        // Creates intermediate directories such as sbo before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private void publishAd(String json) throws Exception {
        write("sbo/ads.json", json);
        new File(folder.getRoot(), "ads").mkdirs();
        // Files.copy refuses an existing target, so publishAd runs at most once per test; later
        // documents are written with write alone. The source paths are relative to the project
        // root.
        Files.copy(Paths.get("src/main/res/drawable/slider_1.png"), folder.getRoot().toPath().resolve("ads/banner.png"));
        Files.copy(Paths.get("src/main/res/drawable/slider_2.png"), folder.getRoot().toPath().resolve("ads/inter.png"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A manager as MainActivity makes one, on an activity of the app, heard by this test. */
    private InterstitialAdManager manager(Activity host) {
        // A plain LinearLayout serves as the banner container.
        InterstitialAdManager manager = new InterstitialAdManager(host, new LinearLayout(host), dismissCallback);
        manager.setCallback(new InterstitialAdManager.LoadCallback() {
            public void onLoaded(String result) {
                heard.add(result);
            }

            public void onError() {
                heard.add("error");
            }
        });
        // Drains the looper, so the load callbacks have reached heard before the manager is
        // returned.
        idle();
        return manager;
    }

    private static void assertOpens(Activity activity, String url) {
        // getNextStartedActivity removes the intent it returns, so each check sees only the next
        // activity started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void outsideThailandNothingLoads() throws Exception {
        publishAd(AD);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Outside Thailand no banner view is added and no intro titles arrive.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.banner)).getChildCount());
        assertTrue(Introduction.titles.isEmpty());

        InterstitialAdManager manager = manager(activity);
        // With nothing loaded, a show request reports skipped and then dismissed without
        // displaying a dialog.
        manager.showInterstitial();
        assertEquals(Arrays.asList("skipped", "dismissed"), heard);
    }

    @Test
    public void theAdDocumentFeedsIntroBannerAndInterstitial() throws Exception {
        publishAd(AD);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(Arrays.asList("T1", "T2"), Introduction.titles);
        assertEquals(Arrays.asList("D1", "D2"), Introduction.descriptions);
        assertEquals("http://127.0.0.1/link", InterstitialAdManager.linkUrl);
        assertEquals("http://127.0.0.1/line", InterstitialAdManager.lineUrl);

        LinearLayout banner = activity.findViewById(R.id.banner);
        assertEquals(1, banner.getChildCount());
        ImageView bannerView = (ImageView) banner.getChildAt(0);
        // Polls for up to 100 × 50 ms = 5 s, draining the looper so Glide's result can be
        // delivered on the main thread.
        for (int wait = 0; wait < 100 && bannerView.getDrawable() == null; wait++) {
            Thread.sleep(50); // Glide decodes on its own threads
            idle();
        }
        assertNotNull(bannerView.getDrawable());
        // Both the banner and the interstitial image open the link URL in a VIEW intent.
        bannerView.performClick();
        assertOpens(activity, "http://127.0.0.1/link");

        // Closing the settings asks for the interstitial.
        activity.findViewById(R.id.settings).performClick();
        // Closing the settings dialog makes the latest dialog the interstitial.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        ImageView image = interstitial.findViewById(R.id.interstitial);
        assertNotNull(image.getDrawable());
        image.performClick();
        assertOpens(activity, "http://127.0.0.1/link");
        interstitial.findViewById(R.id.dismissButton).performClick();
        assertFalse(interstitial.isShowing());
    }

    @Test
    public void callbacksReportEachOutcomeOfTheLoad() throws Exception {
        Activity host = Robolectric.buildActivity(Play.class).setup().get();
        // With no document the load reports "No such document"; malformed JSON reports "error".
        manager(host);
        write("sbo/ads.json", "{ not json");
        manager(host);
        assertEquals(Arrays.asList("No such document", "error"), heard);

        // Without inter there is nothing to show.
        heard.clear();
        // Removing the inter key leaves nothing to show; the load result lists link, banner and
        // inter, each followed by a newline, with the text null in inter's place.
        publishAd(AD.replace(", \"inter\": \"ads/inter.png\"", ""));
        manager(host).showInterstitial();
        assertEquals(Arrays.asList("skipped", "http://127.0.0.1/link\nads/banner.png\nnull\n", "dismissed"), heard);

        heard.clear();
        write("sbo/ads.json", AD);
        InterstitialAdManager manager = manager(host);
        // With inter present, the loaded string names both image paths and is followed by skipped,
        // before any show is requested.
        assertEquals(Arrays.asList("http://127.0.0.1/link\nads/banner.png\nads/inter.png\n", "skipped"), heard);
        manager.showInterstitial();
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        interstitial.findViewById(R.id.dismissButton).performClick();
        idle();
        assertFalse(interstitial.isShowing());
        // Dismissing the dialog adds dismissed as the third entry.
        assertEquals("dismissed", heard.get(2));

        // A manager with no dismiss callback still closes its interstitial.
        forgetLoadedAds();
        // Null container and null dismiss callback: dismissing must still close the dialog.
        InterstitialAdManager unheard = new InterstitialAdManager(host, null, null);
        idle();
        unheard.showInterstitial();
        ShadowDialog.getLatestDialog().findViewById(R.id.dismissButton).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void goGrandHandsOverToIntroduction() throws Exception {
        // gogrand set to true makes any screen that sees the loaded ad hand over to Introduction.
        publishAd(AD.replace("\"gogrand\": false", "\"gogrand\": true"));
        // The ad loads while the activity is created: onLoaded hands over.
        MainActivity loading = Robolectric.buildActivity(MainActivity.class).create().get();
        idle();
        assertEquals(Introduction.class.getName(),
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loading.isFinishing());

        // The next launch finds the ad loaded: onPostResume hands over.
        MainActivity resumed = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Introduction.class.getName(),
                shadowOf(resumed).getNextStartedActivity().getComponent().getClassName());
        assertTrue(resumed.isFinishing());
    }
}
