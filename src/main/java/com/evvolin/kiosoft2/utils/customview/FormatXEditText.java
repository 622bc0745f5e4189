/*
 * Formats a phone field as the user types. Each edit is stripped to its digits, cut to ten, and
 * rebuilt as "(XXX) XXX-XXXX", while getInputContent strips the formatting back off.
 */
package com.evvolin.kiosoft2.utils.customview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A US phone number field (older portals): the digits typed are shown as "(555) 123-4567";
 * getInputContent gives the digits alone.
 */
public class FormatXEditText extends AppCompatEditText {

    public FormatXEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
        // 14 is the length of a full "(555) 123-4567", so formatted text never runs past this
        // limit.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String formatted = format(s.toString().replaceAll("[^0-9]", ""));
                // Replacing the text calls afterTextChanged again; this check stops that second
                // pass, which finds the text already formatted.
                if (!formatted.equals(s.toString())) {
                    s.replace(0, s.length(), formatted);
                }
            }
        });
    }

    private static String format(String digits) {
        if (digits.length() > 10) digits = digits.substring(0, 10);
        // Examples: "555" stays "555", "5551" becomes "(555) 1", and "5551234567" becomes "(555)
        // 123-4567".
        if (digits.length() <= 3) return digits;
        if (digits.length() <= 6) return "(" + digits.substring(0, 3) + ") " + digits.substring(3);
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }

    /** The digits typed, without the formatting. */
    public String getInputContent() {
        return getText() == null ? "" : getText().toString().replaceAll("[^0-9]", "");
    }

    /** Shows these digits (formatted). */
    public void updateContent(String content) {
        // The text passes through the watcher, so raw digits come out formatted; the cursor then
        // goes to the end.
        setText(content);
        setSelection(getText().length());
    }
}
