// Stand-in for the OneSignal 3 push SDK, which no registry serves: the builder that MainActivity
// calls, and nothing else. It registers with no push service; init only logs.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        Notification
    }

    public static Builder startInit(Context context) {
        // The context is ignored here, where OneSignal's builder keeps it to initialize the SDK.
        return new Builder();
    }

    public static class Builder {
        private OSInFocusDisplayOption displayOption;
        private boolean unsubscribeWhenDisabled;

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            unsubscribeWhenDisabled = unsubscribe;
            return this;
        }

        public void init() {
            Log.d("OneSignal", "init: " + displayOption + ", unsubscribe " + unsubscribeWhenDisabled);
        }
    }
}
