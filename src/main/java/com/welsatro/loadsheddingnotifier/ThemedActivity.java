/*
 * Picks the dark or light style from the "ui_theme" preference, using "0" when it is unset. It
 * applies the style before super.onCreate, so every view a subclass builds afterwards uses it.
 */
package com.welsatro.loadsheddingnotifier;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Applies the "ui_theme" setting: "1" is the dark theme, anything else the light one.
 */
public class ThemedActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String theme = PreferenceManager.getDefaultSharedPreferences(this).getString("ui_theme", "0");
        setTheme(theme.equals("1") ? R.style.AppTheme_Dark : R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }
}
