package com.evvolin.kiosoft2.utils.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The phone number field of the registration form; the form sets its filters and formatting.
 */
public class PhoneEditextView extends AppCompatEditText {

    /**
     * Inflated from layouts through this attribute constructor; it adds nothing to
     * AppCompatEditText.
     */
    public PhoneEditextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
