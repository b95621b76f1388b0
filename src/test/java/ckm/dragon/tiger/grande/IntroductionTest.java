/*
 * Runs Introduction with two fixed pages and checks the titles, descriptions and icons of the
 * pages, the dot indicator and the navigation buttons. The titles and descriptions are static
 * lists set before each activity is built, because the pager's page count follows them. Next moves
 * through the pages and, on the last page, starts Play and finishes; close finishes at once.
 */
package ckm.dragon.tiger.grande;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import ckm.dragon.tiger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IntroductionTest {

    @Before
    public void adPages() {
        // Two titles mean two pages, and so two dots.
        Introduction.titles = new ArrayList<>(Arrays.asList("T1", "T2"));
        Introduction.descriptions = new ArrayList<>(Arrays.asList("D1", "D2"));
    }

    private static void assertCurrentDot(Introduction activity, int current) {
        LinearLayout dots = activity.findViewById(R.id.layoutDots);
        assertEquals(2, dots.getChildCount());
        for (int i = 0; i < 2; i++) {
            // The current page's dot is tinted colorAccent and every other dot colorPrimaryDark,
            // both through an SRC_IN colour filter.
            int colour = activity.getColor(i == current ? R.color.colorAccent : R.color.colorPrimaryDark);
            assertEquals(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_IN),
                    ((ImageView) dots.getChildAt(i)).getColorFilter());
        }
    }

    @Test
    public void pagesFollowTheTitlesAndNextEndsInPlay() {
        Introduction activity = Robolectric.buildActivity(Introduction.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        int[] icons = {R.drawable.slider_1, R.drawable.slider_2};
        for (int page = 0; page < 2; page++) {
            // With only two pages, both are attached at once, so child index equals page index.
            View view = pager.getChildAt(page);
            assertEquals("T" + (page + 1), ((TextView) view.findViewById(R.id.title)).getText().toString());
            assertEquals("D" + (page + 1), ((TextView) view.findViewById(R.id.description)).getText().toString());
            // getCreatedFromResId gives the drawable resource the image was loaded from: slider_1
            // for page 0 and slider_2 for page 1.
            assertEquals(icons[page],
                    shadowOf(((ImageView) view.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        }
        assertCurrentDot(activity, 0);

        Button next = activity.findViewById(R.id.btn_next);
        next.performClick();
        // Idling lets the page change and the dot update finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertCurrentDot(activity, 1);
        // On the last page the Next button's label changes to register_now.
        assertEquals(activity.getString(R.string.register_now), next.getText().toString());

        // A tap on the last page starts Play instead of moving further.
        next.performClick();
        assertEquals(Play.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeFinishes() {
        Introduction activity = Robolectric.buildActivity(Introduction.class).setup().get();
        activity.findViewById(R.id.bt_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
