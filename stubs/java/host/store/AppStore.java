// Stand-in for the app store's billing service (not rebuilt here): every product stays unpaid.
package host.store;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppStore {
    // The purchases that were started, in order; none of them completes.
    public static final List<String> startedPurchases = new ArrayList<>();
    private static final Set<String> bought = new HashSet<>();

    private AppStore() {
    }

    public static boolean isPurchased(Context context, String productId) {
        return bought.contains(productId);
    }

    public static void launchPurchase(Activity activity, String productId) {
        startedPurchases.add(productId);
    }

    // Only a test's own call marks a product bought or unpaid.
    public static void setBoughtForTest(String productId, boolean isBought) {
        if (isBought) {
            bought.add(productId);
        } else {
            bought.remove(productId);
        }
    }
}
