/*
 * Shows an onboarding ViewPager whose titles and descriptions come from the static lists that
 * InterstitialAdManager fills from Firestore, and whose icons come from a resource array.
 * pageCount follows the title list and sizes the dot indicator. The next button advances one page,
 * or on the last page opens Play and finishes. The lists must be filled before onCreate runs,
 * because setupViews copies them once.
 */
package ckm.dragon.tiger.grande;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ckm.dragon.tiger.R;
import ckm.dragon.tiger.grande.utils.Utils;

import java.util.ArrayList;

public class Introduction extends AppCompatActivity {

    /**
     * Static default that setupViews overwrites with the number of titles before any dot or button
     * logic reads it.
     */
    private static int pageCount = 2;
    private String[] pageTitles;
    private Context context;
    private ViewPager viewPager;
    private Button nextButton;

    /**
     * Written by InterstitialAdManager and read here as arrays; titles and descriptions pair up by
     * index.
     */
    public static ArrayList<String> titles = new ArrayList<>();
    public static ArrayList<String> descriptions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_introduction);
        context = this;

        setupViews();
    }

    private void setupViews() {
        viewPager = findViewById(R.id.view_pager);
        nextButton = findViewById(R.id.btn_next);

        Utils.startAnimation(this, findViewById(R.id.textTitle), R.anim.fade_start, 400);
        Utils.startAnimation(this, nextButton, R.anim.fade_slide_up, 800);
        Utils.animateView(viewPager, 1200, 600);

        pageTitles = titles.toArray(new String[0]);
        // The adapter indexes icons by page position, so the resource array needs at least as many
        // entries as there are titles.
        ArrayList<Integer> pageIcons = Utils.getResourceIds(this, R.array.slider_image);

        String[] pageDesc = descriptions.toArray(new String[0]);
        // updateDots sizes its array from pageCount, so this must be set before the call on the
        // next line.
        pageCount = pageTitles.length; // Must set
        updateDots(0);

        FeaturePagerAdapter pagerAdapter = new FeaturePagerAdapter(pageTitles, pageIcons, pageDesc);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Start button listener to check if it at last page go to play page
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with two pages: on page 0, currentPos 1 < 2 moves to page 1; on page 1,
                // currentPos 2 is not less than 2, so Play opens.
                int currentPos = viewPager.getCurrentItem() + 1;
                if ( currentPos < pageCount ) {
                    viewPager.setCurrentItem(currentPos);
                } else {
                    startActivity(new Intent(context, Play.class));
                    finish();
                }

            }
        });

        findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Rebuilds every dot on each call rather than recoloring existing ones, so the dot count
     * always matches pageCount. The dots are 15 by 15 pixels with 10-pixel margins, and the
     * selected one is tinted with the accent color.
     */
    private void updateDots(int currentPage) {
        LinearLayout dotsLayout = findViewById(R.id.layoutDots);

        final ImageView[] dots = new ImageView[pageCount];

        dotsLayout.removeAllViews();

        for (int i = 0; i < pageCount; i++) {
            dots[i] = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(15, 15));
            params.setMargins(10,10, 10, 10);
            dots[i].setLayoutParams(params);
            dots[i].setImageResource(R.drawable.dot);
            dots[i].setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);

            dotsLayout.addView(dots[i]);
        }
        dots[currentPage].setImageResource(R.drawable.dot);
        dots[currentPage].setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
    }

    final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        // Change the color of footer based on page selected
        @Override
        public void onPageSelected(int position) {
            updateDots(position);

            // The last page switches the button to the register label and accent color, matching
            // the branch where the click opens Play.
            if (position == (pageTitles.length - 1)) {
                nextButton.setText(R.string.register_now);
                nextButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            } else {
                nextButton.setText(R.string.next);
                nextButton.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    /**
     * Page count comes from titles; descriptions and icons are read at the same position, so all
     * three must be at least that long.
     */
    public class FeaturePagerAdapter extends PagerAdapter {
        private final ArrayList<Integer> icons;
        private final String[] titles;
        private final String[] descriptions;

        FeaturePagerAdapter(String[] title, ArrayList<Integer> imageIds, String[] description) {
            Log.d("FF", "MyViewPagerAdapter: "+title.length+":"+imageIds.size()+":"+description.length);
            titles = title;
            icons = imageIds;
            descriptions = description;
        }

        @Override
        public Object instantiateItem(ViewGroup viewPager, int position) {
            // When no inflater is available, null is returned as the page object.
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View myView = null;
            if (layoutInflater != null) {
                myView = layoutInflater.inflate(R.layout.features_tab, viewPager, false);
                Log.d("FF", "instantiateItem: " + titles[position]+":"+position);

                TextView theTitle = myView.findViewById(R.id.title);
                theTitle.setText(titles[position]);

                TextView theDescription = myView.findViewById(R.id.description);
                theDescription.setText(descriptions[position]);

                ImageView theImageIcon = myView.findViewById(R.id.image);
                theImageIcon.setImageResource(icons.get(position));

                viewPager.addView(myView);
            }
            return myView;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own inflated view, so identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup pager, int position, Object view) {
            pager.removeView((View) view);
        }
    }
}
