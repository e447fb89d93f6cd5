/*
 * Classifies message text by keyword search: general load-shedding text, and the narrower forecast
 * text that also mentions a stage, prognosis, probability or implementation.
 */
package com.welsatro.loadsheddingnotifier;

public class LoadSheddingTextMatcher {
    public static boolean isLoadSheddingText(String text) {
        // Lowercasing first makes the matching case-insensitive. Null text throws
        // NullPointerException here.
        text = text.toLowerCase();
        return text.contains("load shedding") || text.contains("#load_shedding") || text.contains("loadshedding") || text.contains("#poweralert");
    }

    public static boolean isLoadSheddingForecast(String text) {
        text = text.toLowerCase();
        return isLoadSheddingText(text) && (text.contains("prognosis") || text.contains("probability") || text.contains("stage") || text.contains("implement"));
    }
}
