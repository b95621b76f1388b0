/*
 * Drives MainActivity through Robolectric and checks the labels, the "FirstRun" preferences and
 * the media players together. Each test builds a fresh activity with launch or start, which also
 * runs pending main-looper work, then clicks views and advances the paused looper clock with idle
 * before asserting. assertShownAndSaved ties every outcome to both the on-screen numbers and the
 * stored strings. The spin test re-derives each payout from the reel positions, so it checks the
 * drawing and paying logic without fixing the random symbols.
 */
package ckm.dragon.tiger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reel RecyclerView ids, indexed in the same order as symbols[] in the spin test.
     */
    private final int[] reels = {R.id.spinner1, R.id.spinner2, R.id.spinner3};

    @Before
    public void deviceKnowsTheMedia() {
        // Long enough never to end in a test: Robolectric's player doubles its events on every loop.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static ActivityController<MainActivity> launch() {
        // setup() runs the lifecycle up to a visible resumed activity; idle(Duration.ZERO) then
        // runs tasks already due without moving the clock.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(Duration.ZERO);
        return controller;
    }

    private static MainActivity start() {
        return launch().get();
    }

    private static void idle(Duration duration) {
        // Advances the paused main looper's clock by duration and runs every task that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static SharedPreferences prefs() {
        // The same private preferences file the activity is expected to seed and update.
        return RuntimeEnvironment.getApplication().getSharedPreferences("FirstRun", Context.MODE_PRIVATE);
    }

    private static int number(MainActivity activity, int id) {
        // A label that is not a plain integer throws NumberFormatException and fails the test.
        return Integer.parseInt(((TextView) activity.findViewById(id)).getText().toString());
    }

    /** The labels show the given values and "FirstRun" holds the same strings. */
    private static void assertShownAndSaved(MainActivity activity, int jackpot, int coins, int bet) {
        assertEquals(jackpot, number(activity, R.id.jackpot));
        assertEquals(coins, number(activity, R.id.myCoins));
        assertEquals(bet, number(activity, R.id.bet));
        // Values are stored as strings; the null default makes an absent key fail the comparison
        // instead of passing vacuously.
        assertEquals(String.valueOf(jackpot), prefs().getString("jackpot", null));
        assertEquals(String.valueOf(coins), prefs().getString("coins", null));
        assertEquals(String.valueOf(bet), prefs().getString("bet", null));
    }

    @Test
    public void firstRunSeedsAndStoresTheStartingValues() {
        // A clean install seeds a 100000 jackpot, 1000 coins and a bet of 5.
        assertShownAndSaved(start(), 100000, 1000, 5);
    }

    @Test
    public void spinsSettleOnTheDrawnSymbolsAndPayWhatTheyShow() {
        MainActivity activity = start();
        int jackpot = 100000, coins = 1000;
        boolean won = false;
        for (int spin = 0; spin < 40 && !won; spin++) {
            activity.findViewById(R.id.spinButton).performClick();
            assertTrue(activity.spinSound.isPlaying());
            // Three seconds of clock time is assumed to be enough for all three reels to stop and
            // lock.
            idle(Duration.ofSeconds(3));

            // Each reel rests locked at the machine's position 6..12 for symbol 1..7.
            int sevens = 0;
            int[] symbols = new int[3];
            for (int i = 0; i < 3; i++) {
                RecyclerView reel = activity.findViewById(reels[i]);
                LinearLayoutManager manager = (LinearLayoutManager) reel.getLayoutManager();
                assertFalse(manager.canScrollVertically());
                // The first visible position minus 5 gives the symbol: position 6 is symbol 1 and
                // position 12 is symbol 7.
                symbols[i] = manager.findFirstVisibleItemPosition() - 5;
                assertTrue(symbols[i] >= 1 && symbols[i] <= 7);
                sevens += symbols[i] == 7 ? 1 : 0;
            }
            // Any seven or three equal symbols count as a win, which mirrors the payout rules
            // below.
            won = sevens > 0 || (symbols[0] == symbols[1] && symbols[1] == symbols[2]);
            if (won) {
                // The amount is read from the win_coins view inside the latest custom toast.
                int win = Integer.parseInt(((TextView) ShadowToast.getLatestToast().getView()
                        .findViewById(R.id.win_coins)).getText().toString());
                int[] tripleTimes = {2, 3, 5, 7, 10, 15};
                // With a bet of 5: three sevens pay the whole jackpot, two pay 50, one pays 25,
                // and a triple of symbol s pays 5 times tripleTimes[s-1], for example three 3s
                // give 5×5 = 25.
                assertEquals(sevens == 3 ? jackpot : sevens == 2 ? 50 : sevens == 1 ? 25
                        : 5 * tripleTimes[symbols[0] - 1], win);
                coins += win;
                // Three sevens empty the jackpot; other wins leave it alone and no bet is taken.
                jackpot = sevens == 3 ? 0 : jackpot;
                assertTrue(activity.winSound.isPlaying());
            } else {
                // A loss moves the bet from coins into the jackpot, for example 1000 → 995 and
                // 100000 → 100005.
                coins -= 5;
                jackpot += 5;
            }
            assertShownAndSaved(activity, jackpot, coins, 5);
        }
        assertTrue(won);
    }

    @Test
    public void betsMoveByFiveAndAreSaved() {
        MainActivity activity = start();
        // 5 is the lowest bet, so minus changes nothing.
        activity.findViewById(R.id.minusButton).performClick();
        assertShownAndSaved(activity, 100000, 1000, 5);
        // Each plus moves 5 coins into the bet: bet 5 → 15 and coins 1000 → 990; minus moves 5
        // back, giving 995.
        activity.findViewById(R.id.plusButton).performClick();
        activity.findViewById(R.id.plusButton).performClick();
        assertShownAndSaved(activity, 100000, 990, 15);
        activity.findViewById(R.id.minusButton).performClick();
        assertShownAndSaved(activity, 100000, 995, 10);
    }

    @Test
    public void aLaterLaunchShowsWhatWasSaved() {
        // firstRun=false makes the launch read the stored strings instead of seeding; apply()
        // updates the in-memory map at once, so start() sees the values.
        prefs().edit().putBoolean("firstRun", false).putString("coins", "700")
                .putString("bet", "20").putString("jackpot", "123456").apply();
        assertShownAndSaved(start(), 123456, 700, 20);
    }

    @Test
    public void settingsToggleAndStoreMusicAndSound() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A fresh install opens with music on, and with sounds_off hidden, so sound is on.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.music_on).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.sounds_off).getVisibility());

        // Tapping the "on" icon turns that option off, and off is stored as 0.
        dialog.findViewById(R.id.music_on).performClick();
        assertFalse(activity.bgMusic.isPlaying());
        assertEquals(0, prefs().getInt("music", -1));
        dialog.findViewById(R.id.sounds_on).performClick();
        assertEquals(0, prefs().getInt("sound", -1));
        // Opening settings played the spin sound, so it is paused first; otherwise the next check
        // could not show that spinning stays silent once sound is off.
        activity.spinSound.pause(); // the tap on settings played it
        activity.findViewById(R.id.spinButton).performClick();
        assertFalse(activity.spinSound.isPlaying());
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());

        // A new dialog shows the stored states; switching on stores 1 and the music plays again.
        activity.findViewById(R.id.settings).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.music_off).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sounds_off).getVisibility());
        // Tapping an "off" icon switches the option back on and stores 1.
        dialog.findViewById(R.id.sounds_off).performClick();
        assertEquals(1, prefs().getInt("sound", -1));
        dialog.findViewById(R.id.music_off).performClick();
        // Posted work runs before music playback is checked.
        idle(Duration.ZERO);
        assertEquals(1, prefs().getInt("music", -1));
        assertTrue(controller.get().bgMusic.isPlaying());
    }

    @Test
    public void musicPausesWithTheScreenAndResumesOnlyWhenOn() {
        ActivityController<MainActivity> controller = launch();
        assertTrue(controller.get().bgMusic.isPlaying());
        // Music follows the screen: paused with the activity and playing again on resume while
        // music is on.
        controller.pause();
        assertFalse(controller.get().bgMusic.isPlaying());
        controller.resume();
        assertTrue(controller.get().bgMusic.isPlaying());

        MainActivity closed = controller.get();
        // Destroying the activity must release all three players, which leaves each shadow in
        // State.END.
        controller.pause().stop().destroy();
        for (MediaPlayer player : new MediaPlayer[] {closed.bgMusic, closed.spinSound, closed.winSound}) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        prefs().edit().putInt("music", 0).apply();
        // With music stored as 0, a new launch keeps background music silent.
        assertFalse(start().bgMusic.isPlaying());
    }

    @Test
    public void eachDensityOpensAScreenWithAllItsViews() {
        int[] views = {R.id.banner, R.id.settings, R.id.spinButton, R.id.plusButton, R.id.minusButton,
                R.id.jackpot, R.id.myCoins, R.id.bet, R.id.spinner1, R.id.spinner2, R.id.spinner3};
        for (String density : new String[] {"mdpi", "xhdpi", "xxhdpi", "xxxhdpi"}) {
            // The qualifier applies to activities built afterwards, so each start() lays the
            // screen out at that density; the density string labels any failed assertion.
            RuntimeEnvironment.setQualifiers(density);
            MainActivity activity = start();
            for (int view : views) {
                assertNotNull(density, activity.findViewById(view));
            }
        }
    }
}
