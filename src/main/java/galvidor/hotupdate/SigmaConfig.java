/*
 * Keeps app-wide string settings in one static JSON object that is built on the first getConfig
 * call. The defaults dtid=1, spid=1 and low=0 are set first. Each non-empty value from a JSON
 * document in the classpath resource /META-INF/app.properties then overrides a default or adds a
 * key.
 */
package galvidor.hotupdate;

import android.app.Activity;

import com.sctvdigital.ott.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SigmaConfig {
    public static final String CONFIG_DTID = "dtid";
    public static final String CONFIG_SPID = "spid";
    public static final String CONFIG_LOW = "low";
    private static JSONObject _attrs = null;

    /**
     * Each call rebuilds the settings from scratch, dropping earlier values.
     */
    public static void loadConfig(Activity activity) {
        _attrs = new JSONObject();
        try {
            _attrs.put(CONFIG_DTID, "1");
            _attrs.put(CONFIG_SPID, "1");
            _attrs.put(CONFIG_LOW,  "0");
        } catch (Exception ex) {
        }
        try {
            // A missing resource leaves only the defaults.
            InputStream inputStream = activity.getClass().getResourceAsStream("/META-INF/app.properties");
            StringBuilder responseStrBuilder = new StringBuilder();
            if(inputStream != null) {
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null) {
                    // Lines are joined without newlines, and the whole text is then parsed as one
                    // JSON object.
                    responseStrBuilder.append(inputStr);
                }
                inputStream.close();
                JSONObject obj = new JSONObject(responseStrBuilder.toString());
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Android's getString turns numbers and booleans into text, so {"low": 1}
                    // stores "1"; empty strings are skipped and keep the default.
                    String value = obj.getString(key);
                    if (value.length() > 0) {
                        _attrs.put(key, value);
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException e) {
            // Malformed JSON surfaces as IllegalArgumentException from getConfig; _attrs is
            // already assigned by then, so later calls see only the defaults.
            throw new IllegalArgumentException();
        }
    }

    public static String getConfig(String key, String def) {
        // Loads lazily through MainActivity.getInstance(), so the first call depends on that
        // activity.
        if (_attrs == null) {
            loadConfig(MainActivity.getInstance());
        }
        return _attrs.optString(key, def);
    }

    public static String getConfig(String key) {
        return getConfig(key, "");
    }
}
