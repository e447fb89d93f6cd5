/*
 * Parses text to an int, returning a given default instead of failing.
 */
package com.welsatro.loadsheddingnotifier;

public class IntParser {
    /**
     * The trimmed text as an int, or defaultValue when it is null or not a number.
     */
    public static int parseOrDefault(String text, int defaultValue) {
        if (text == null)
            return defaultValue;
        try {
            // Trimming lets " 3\n" parse as 3. A value beyond int's range also throws
            // NumberFormatException and so yields the default.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
