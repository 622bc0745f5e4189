package com.evvolin.kiosoft2.utils;

/**
 * String helpers of the forms.
 */
public class StrUtils {

    /**
     * A Philippine mobile number as the portal takes it, without its trunk prefix: "09171234567"
     * becomes "9171234567"; other numbers are left as they are.
     */
    public static String getPhoneNumPH(String phone) {
        // Only an 11-digit number starting with 0 loses that digit. Null and other numbers come
        // back unchanged.
        if (phone != null && phone.length() == 11 && phone.startsWith("0")) {
            return phone.substring(1);
        }
        return phone;
    }
}
