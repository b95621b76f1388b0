package ckm.dragon.tiger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void deviceKnowsTheMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunSeedsAndStoresTheStartingValues() {
        MainActivity activity = start();

        assertEquals("100000", text(activity, R.id.jackpot));
        assertEquals("1000", text(activity, R.id.myCoins));
        assertEquals("5", text(activity, R.id.bet));
        SharedPreferences prefs = activity.getSharedPreferences("FirstRun", Context.MODE_PRIVATE);
        assertEquals("100000", prefs.getString("jackpot", null));
        assertEquals("1000", prefs.getString("coins", null));
        assertEquals("5", prefs.getString("bet", null));
    }
}
