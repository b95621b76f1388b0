/*
 * A vertical LinearLayoutManager whose scrolling can be switched off: while disabled,
 * canScrollVertically reports false. It starts enabled, and callers toggle it through
 * setScrollEnabled.
 */
package ckm.dragon.tiger;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CustomLayoutManager extends LinearLayoutManager {
    public CustomLayoutManager(Context context) {
        super(context);
    }

    private boolean scrollEnabled = true;

    public void setScrollEnabled(boolean shouldScroll) {
        scrollEnabled = shouldScroll;
    }

    @Override
    public boolean canScrollVertically() {
        // Scrolling is only allowed while enabled
        return scrollEnabled && super.canScrollVertically();
    }
}
