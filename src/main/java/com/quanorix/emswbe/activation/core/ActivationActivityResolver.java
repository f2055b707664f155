/*
 * Chooses the activity class that runs activation: the web activity by default, or the market
 * activity when feature 1 is active.
 */
package com.quanorix.emswbe.activation.core;

import com.quanorix.emswbe.activation.market.MarketActivationActivity;
import com.quanorix.emswbe.activation.web.WebActivationActivity;
import com.quanorix.emswbe.library.FeatureChecker;

public class ActivationActivityResolver {
    public static Class getActivityClass() {
        Class c = WebActivationActivity.class;

        // Checked on every call, not cached.
        if (FeatureChecker.isFeatureActive(1)) {
            c = MarketActivationActivity.class;
        }

        return c;
    }
}
