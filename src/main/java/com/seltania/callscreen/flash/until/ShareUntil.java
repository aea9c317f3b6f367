package com.seltania.callscreen.flash.until;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the chosen theme: its name and its GIF's path, empty for a built-in effect.
 */
public class ShareUntil {

    private SharedPreferences preferences;

    public ShareUntil(Context context) {
        preferences = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
    }

    public String getNameTheme() {
        return preferences.getString("name", "hoaroi");
    }

    public void putNameTheme(String name) {
        preferences.edit().putString("name", name).apply();
    }

    public String getLink() {
        return preferences.getString("link", "");
    }

    public void putLink(String link) {
        preferences.edit().putString("link", link).apply();
    }
}
