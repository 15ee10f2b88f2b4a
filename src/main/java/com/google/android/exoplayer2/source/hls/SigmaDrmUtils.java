/*
 * Static helpers that describe the device. They read ANDROID_ID, build a display name from the
 * build manufacturer and model, and pack these with the SDK level into a JSON string. They also
 * format bytes as hex for logging. SigmaCipher.init reads the device ID through getDeviceId.
 */
package com.google.android.exoplayer2.source.hls;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.net.URLEncoder;

import org.json.JSONObject;

public class SigmaDrmUtils {
    public static final String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns "" for null or empty input. Otherwise only the first character is upper-cased:
     * "pixel x" becomes "Pixel x", and text that already starts with a capital is returned as it
     * is.
     */
    public static final String capitalize(String text) {
        if(text != null && text.length() != 0) {
            char first = text.charAt(0);
            if(Character.isUpperCase(first)) {
                return text;
            } else {
                return Character.toUpperCase(first) + text.substring(1);
            }
        } else {
            return "";
        }
    }

    /**
     * If the model already starts with the manufacturer, only the model is used. For example,
     * manufacturer "abc" with model "abc X1" gives "Abc X1", and model "X1" gives "Abc X1". If
     * anything throws, the result falls back to the raw model.
     */
    public static final String getDeviceName() {
        String name;
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            name = model.startsWith(manufacturer) ? capitalize(model) : capitalize(manufacturer) + " " + model;
        } catch (Exception e) {
            name = Build.MODEL;
        }

        return name;
    }

    /**
     * Builds a JSON object with the keys deviceId, model, deviceName and osVersion, where
     * osVersion is a number. The device name is URL-encoded, so spaces become "+". If encoding
     * fails, only that key is left out. If a later put fails, the keys added so far are still
     * returned.
     */
    public static final String getAgen(Context context) {
        JSONObject json = new JSONObject();

        try {
            json.put("deviceId", getDeviceId(context));
            json.put("model", Build.MODEL);

            try {
                json.put("deviceName", URLEncoder.encode(getDeviceName(), "UTF-8"));
            } catch (Exception e) {
            }

            json.put("osVersion", Build.VERSION.SDK_INT);
        } catch (Exception e) {
        }

        return json.toString();
    }

    /**
     * Writes each byte as two lowercase hex digits followed by a comma, inside braces. For
     * example, {10, -1} becomes "{0a,ff,}" because Formatter treats a byte as unsigned. A null
     * array throws.
     */
    public static final String byteToString(byte[] data) {
        StringBuilder buffer = new StringBuilder(data.length*2);
        buffer.append("{");

        for(int index = 0; index < data.length; ++index) {
            buffer.append(String.format("%02x,", data[index]));
        }

        buffer.append("}");
        return buffer.toString();
    }
}
