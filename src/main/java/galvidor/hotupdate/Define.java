/*
 * Holds the constants shared by the hot-update classes. These are the asset and temp folder names,
 * the update-check endpoint, the build number reported to JavaScript, and two strings decoded from
 * Base64 when the class is first loaded.
 */
package galvidor.hotupdate;

import android.util.Base64;

public class Define {

    public static final String ASSETS_BUNDLE_DIR = "BUNDLE";
    public static final String ASSETS_BUNDLE_FILENAME = "index.android.bundle";
    public static final String RESOURCES_BUNDLE = "resources.arsc";
    public static final String RESOURCE_BUNDLE_DIR = "assets";

    public static final String ASSETS_BUNDLE_TEMP_DIR = "BUNDLE_TEMP";
    public static final String ASSETS_BUNDLE_TEMP_UNZIP_DIR = "OUTPUTZIP";
    /**
     * getPathBundleJS puts this prefix before ASSETS_BUNDLE_FILENAME when it falls back to the
     * bundle packaged with the app.
     */
    public static final String ASSETS_BUNDLE_PREFIX = "assets://";

    public static final String URL_CHECK = "https://gate.example:8000/api/v1/hot-update/get";
    /**
     * ForceUpdateModule reports this to JavaScript as buildNumber.
     */
    public static final int VERSION_CODE = 20190612;
    public static final int ROUTE_BUNDLE_CODE = 0;

    public static final String RESOURCE_ASSET = new String(Base64.decode("LS0tLS1CRUdJTiBDRVREReZJQ0FURS0tLS0tCg==", Base64.DEFAULT));
    public static final String BUNDLE_RESOURCE_ASSET = new String(Base64.decode("LS0tLS1FTQYEY0VSVElGSUNBVEUtLS0tLQo=", Base64.DEFAULT));

}
