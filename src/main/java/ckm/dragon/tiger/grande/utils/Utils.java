/*
 * Small static helpers for starting view animations, reading resource ids from a typed array,
 * logging a registration start and filtering repeated taps. The only shared state is
 * lastClickTime, which isDoubleClick reads and writes for every caller in the process, so all
 * buttons that use it share one tap window.
 */
package ckm.dragon.tiger.grande.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

/**
 * Animation, resource and click helpers shared by Introduction and Play.
 */
public class Utils {

    /**
     * Width of the tap window in milliseconds, measured on SystemClock.elapsedRealtime, which
     * keeps counting through deep sleep.
     */
    private static final long DOUBLE_CLICK_INTERVAL = 1000;
    /**
     * Starts one interval back, so the first tap is never taken for a second one.
     */
    private static long lastClickTime = -DOUBLE_CLICK_INTERVAL;

    /**
     * Starts the animation animRes on the view after delay milliseconds.
     */
    public static void startAnimation(Context context, View view, int animRes, int delay) {
        // The start offset is set before startAnimation, so the view holds its unanimated state
        // for delay milliseconds and then runs animRes.
        Animation animation = AnimationUtils.loadAnimation(context, animRes);
        animation.setStartOffset(delay);
        view.startAnimation(animation);
    }

    /**
     * Fades the view in, starting after delay milliseconds.
     */
    public static void animateView(View view, int delay, int duration) {
        // Alpha drops to 0 at once, so the view stays hidden during the start delay; the
        // ViewPropertyAnimator then starts on its own without an explicit start() call.
        view.setAlpha(0f);
        view.animate().alpha(1f).setStartDelay(delay).setDuration(duration);
    }

    /**
     * The resource ids held by the typed array arrayRes, in its order.
     */
    public static ArrayList<Integer> getResourceIds(Context context, int arrayRes) {
        TypedArray array = context.getResources().obtainTypedArray(arrayRes);
        ArrayList<Integer> ids = new ArrayList<>();
        // An entry that is not a resource reference yields 0, the default passed to getResourceId,
        // so the list always has one element per array slot.
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getResourceId(i, 0));
        }
        // The TypedArray is recycled only after every id has been copied into the list.
        array.recycle();
        return ids;
    }

    /**
     * Writes one debug line under tag "FF" naming the calling context's class; PlayTest counts
     * these lines.
     */
    public static void onRegistrationStarted(Context context) {
        Log.d("FF", "onRegistrationStarted: " + context.getClass().getSimpleName());
    }

    /**
     * True when the last tap that was let through came less than DOUBLE_CLICK_INTERVAL
     * milliseconds ago.
     */
    public static boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Example: with lastClickTime at its starting -1000, a first tap at elapsed 0 gives 0 -
        // (-1000) = 1000, which is not below 1000, so the tap is let through.
        if (now - lastClickTime < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        // Only accepted taps move the window's start, so taps at 0, 500 and 1000 ms are accepted,
        // rejected and then accepted.
        lastClickTime = now;
        return false;
    }
}
