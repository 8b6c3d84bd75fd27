package com.belvovik.mobileads;

/**
 * Builds time stamps such as 01:02:03.456 field by field.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Appends the prefix, then the value padded with leading zeros to at least width digits.
     */
    public static void appendPadded(StringBuilder sb, String prefix, int width, long value) {
        sb.append(prefix);
        String digits = String.valueOf(value);
        // With width 3, 5 gives "005" and 1234 stays "1234"; longer values are never cut.
        for (int i = digits.length(); i < width; i++) {
            sb.append('0');
        }
        sb.append(digits);
    }
}
