/*
 * Landing screen that staggers entry animations and offers two buttons. Register hides itself,
 * shows a spinner and binds to Chrome's Custom Tabs service to warm it up and prefetch linkUrl. It
 * then opens linkUrl in a custom tab after 500 ms and finishes; if binding is refused, it launches
 * without a session. The LINE button opens lineUrl in the LINE app, or in any handler if that app
 * is missing. Rapid repeat taps are ignored via Utils.isDoubleClick.
 */
package ckm.dragon.tiger.grande;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import ckm.dragon.tiger.R;
import ckm.dragon.tiger.ads.InterstitialAdManager;
import ckm.dragon.tiger.grande.utils.Utils;

public class Play extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    private CustomTabsIntent.Builder tabIntentBuilder;
    private CustomTabsSession customTabsSession;
    private CustomTabsServiceConnection serviceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        context = this;

        startAnimations();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(serviceConnection != null)
            unbindService(serviceConnection);
    }

    /**
     * Pins the intent to the LINE package first; if no such activity exists, it clears the package
     * and lets the system choose any handler for the URL.
     */
    private void launchLine() {
        Intent lineIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(InterstitialAdManager.lineUrl));
        // FLAG_ACTIVITY_NEW_TASK starts the target in its own task.
        lineIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lineIntent.setPackage("jp.naver.line.android");
        try {
            context.startActivity(lineIntent);
        } catch(ActivityNotFoundException ex) {
            lineIntent.setPackage(null);
            context.startActivity(lineIntent);
        }
    }

    private void startRegistration() {
        // The button is hidden and the spinner shown while the service binds, so the button cannot
        // be tapped again during that time.
        findViewById(R.id.RegisterButton).setVisibility(View.GONE);
        findViewById(R.id.spin_kit).setVisibility(View.VISIBLE);

        Utils.onRegistrationStarted(context);
        bindCustomTabs();
    }

    private void bindCustomTabs() {
        String packageName = "com.android.chrome";
        // The connection is stored in the field inside the call so that onDestroy can unbind it.
        boolean conn = CustomTabsClient.bindCustomTabsService(this, packageName, serviceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                // Warming up the browser and passing linkUrl to mayLaunchUrl lets Chrome prepare
                // the page before the tab opens.
                client.warmup(0);
                customTabsSession = client.newSession(new CustomTabsCallback());
                if(customTabsSession != null)
                    customTabsSession.mayLaunchUrl(Uri.parse(InterstitialAdManager.linkUrl), null, null);
                launchCustomTab();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

        });

        // When binding is refused, the tab still opens, with customTabsSession left null.
        if (!conn) {
            launchCustomTab();
        }
    }

    private void launchCustomTab() {
        Log.d("FF", "initialCustomTab: ");
        tabIntentBuilder = new CustomTabsIntent.Builder(customTabsSession);
        tabIntentBuilder.setToolbarColor(getResources().getColor(R.color.colorPrimaryDark));
        tabIntentBuilder.enableUrlBarHiding();
        Bitmap backArrowIcon = BitmapFactory.decodeResource(getResources(), R.drawable.back_button);
        tabIntentBuilder.setCloseButtonIcon(backArrowIcon);
        tabIntentBuilder.addDefaultShareMenuItem();

        // The delayed launch is followed by finish(), so this screen leaves the back stack and
        // closing the tab does not return to the spinner.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tabIntentBuilder.build().launchUrl(context, Uri.parse(InterstitialAdManager.linkUrl));
                // overridePendingTransition(0, 0) suppresses the activity transition animation.
                overridePendingTransition(0, 0);
                finish();
            }
        }, 500);
    }

    private void startAnimations() {
        // Start delays rise from 600 to 1600 ms, so elements appear top to bottom.
        Utils.animateView(findViewById(R.id.pageBg),
                0,
                600);

        Utils.startAnimation(this, findViewById(R.id.grandLogo), R.anim.fade_start, 600);
        Utils.startAnimation(this, findViewById(R.id.paragraph1), R.anim.fade_start, 750);
        Utils.startAnimation(this, findViewById(R.id.registerPane), R.anim.fade_start, 900);
        Utils.startAnimation(this, findViewById(R.id.paragraph2), R.anim.fade_slide_up, 1050);
        Utils.startAnimation(this, findViewById(R.id.all_in_one), R.anim.fade_slide_up, 1200);
        Utils.startAnimation(this, findViewById(R.id.sports), R.anim.fade_slide_up, 1450);
        Utils.startAnimation(this, findViewById(R.id.lineButton), R.anim.fade_slide_up, 1600);

        findViewById(R.id.RegisterButton).setOnClickListener(this);
        findViewById(R.id.lineButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if ( Utils.isDoubleClick() ) {
            return;
        }

        if ( v.getId() == R.id.RegisterButton ) {
            startRegistration();
        } else {
            launchLine();
        }
    }
}
