/*
 * Inflates ContentMainBinding and checks the structure MainActivity relies on: the machine-number
 * entry sits directly in the ConstraintLayout two levels below rlContentMain.
 */
package com.evvolin.kiosoft2.databinding;

import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentMainBindingTest {

    @Test
    public void homeLayoutHasTheViewsMainActivityUses() {
        ContentMainBinding binding = ContentMainBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        // initBannerAd pads this ConstraintLayout; the machine-number entry moves by its bias
        ConstraintLayout content = (ConstraintLayout) ((ViewGroup) binding.rlContentMain.getChildAt(0)).getChildAt(0);
        assertSame(content, binding.rlInputMachineNumber.getParent());
        assertSame(ConstraintLayout.LayoutParams.class, binding.rlInputMachineNumber.getLayoutParams().getClass());
        assertSame(binding.getRoot(), binding.ultvTransStatus.getRootView());
    }
}
