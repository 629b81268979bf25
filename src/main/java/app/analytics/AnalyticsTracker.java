package app.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {
    public FirebaseAnalytics firebaseAnalytics;
    public Activity activity;

    /**
     * Use this method to initiate the analytic instance.
     * @param activity The activity on which the user's interaction is registered.
     */
    public AnalyticsTracker(Activity activity) {
        // Get the Analytics instance
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        this.activity = activity;
    }

    /**
     * Use this method to create an analytic event.
     * @param itemId The item ID of the content.
     * @param itemName The name of the content.
     * @param itemVariant The variant of the content.
     * @param contentType The type of the content.
     */
    public void logSelectContent(String itemId, String itemName, String itemVariant, String contentType) {
        Bundle bundle = new Bundle();
        // These keys and "select_content" are Firebase Analytics' standard parameter and event
        // names. Changing them makes the event count as a custom one. A null argument is stored as
        // a null value.
        bundle.putString("item_id", itemId);
        bundle.putString("item_name", itemName);
        bundle.putString("item_variant", itemVariant);
        bundle.putString("content_type", contentType);
        firebaseAnalytics.logEvent("select_content", bundle);
    }
}
