/*
 * Inflates four generated view bindings with the application's inflater and checks that each
 * exposes a view from its layout.
 */
package com.evvolin.kiosoft2.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    @Test
    public void eachBindingInflatesItsLayout() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        ActivityConsumerHistoryBinding history = ActivityConsumerHistoryBinding.inflate(inflater);
        // elUsage shares the binding's root, so the field refers to a view inside the inflated
        // tree.
        assertSame(history.getRoot(), history.elUsage.getRootView());
        assertNotNull(ActivityEmailBinding.inflate(inflater).btnSubmit);
        assertNotNull(ActivityForgetBinding.inflate(inflater).webView2);
        assertNotNull(ActivityNewHistoryBinding.inflate(inflater).recycleViewHis);
    }
}
