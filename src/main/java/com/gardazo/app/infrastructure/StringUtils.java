package com.gardazo.app.infrastructure;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class StringUtils {
    private static final String DEVICE_PREFERENCES = "device";
    private static final String DEVICE_ID = "device_id";

    /**
     * ISO 8601 in UTC with milliseconds, as JavaScript's Date.toJSON writes it, for example
     * 2016-03-01T18:30:00.000Z. A new format each call, since formats are not thread safe.
     */
    public static DateFormat getJavascriptDateFormat() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Upper-cases the first letter of every word, for example "low carb" becomes "Low Carb".
     */
    public static String fullyCapitalize(String text) {
        StringBuilder result = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            result.append(wordStart ? Character.toUpperCase(c) : c);
            // Only whitespace starts a new word, so "gluten-free" becomes "Gluten-free".
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }

    /**
     * One paragraph an item, numbered for directions and bulleted for ingredients; wrapped lines
     * are indented by the given size in pixels.
     */
    public static CharSequence getIngredientsOrDirectionsFromRecipe(List<String> items, boolean numbered, int indent) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < items.size(); i++) {
            int start = text.length();
            // For example, numbered items "a" and "b" give "1. a\n2. b".
            text.append(numbered ? (i + 1) + ". " : "\u2022 ").append(items.get(i));
            // No newline after the last item, so the text does not end in an empty paragraph.
            if (i < items.size() - 1) {
                text.append("\n");
            }
            // The span covers the item and its newline. The first line gets no margin; wrapped
            // lines get indent.
            text.setSpan(new LeadingMarginSpan.Standard(0, indent), start, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * A stable id for this install, made on first use and kept in the preferences.
     */
    public static synchronized String DeviceId(Context context) {
        // Synchronized so two first calls at once cannot each make and store a different id.
        SharedPreferences preferences = context.getSharedPreferences(DEVICE_PREFERENCES, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // apply updates the in-memory preferences at once, so a later call reads this id even
            // before the disk write ends.
            preferences.edit().putString(DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
