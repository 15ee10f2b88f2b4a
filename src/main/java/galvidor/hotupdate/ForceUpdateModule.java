/*
 * Exposes a React Native module named RNForceUpdate. Its one JavaScript method passes a URL to the
 * main activity's forceUpdate. Its constants describe the app: the version name from the package
 * manager, the build number, three SigmaConfig values, the JS bundle path chosen by
 * HotUpdateManager, H.265 decoder support from TVCodecManager and the package name.
 */
package galvidor.hotupdate;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.sctvdigital.ott.MainActivity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class ForceUpdateModule extends ReactContextBaseJavaModule {

    private ReactContext _reactContext;

    public ForceUpdateModule(ReactApplicationContext reactContext) {
        super(reactContext);
        _reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNForceUpdate";
    }

    /**
     * Resolves the promise with an empty map once MainActivity.forceUpdate returns; any exception
     * thrown while getting the activity or running the call rejects it instead.
     */
    @ReactMethod
    public void forceUpdate(final String url, Promise promise){
        try {
            MainActivity.getInstance().forceUpdate(url);
            WritableMap map  = Arguments.createMap();
            promise.resolve(map);
        }catch (Exception ex){
            promise.reject(ex);
        }
    }

    @Override
    public @Nullable
    Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();

        PackageManager manager = _reactContext.getPackageManager();
        String packageName = _reactContext.getPackageName();

        // Placeholders are written first so that appVersion, buildNumber and JSPath exist even
        // when a lookup below fails.
        constants.put("appVersion", "NotAvailable");
        constants.put("buildNumber", Define.VERSION_CODE);
        constants.put("JSPath", "NotAvailable");

        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            constants.put("appVersion", info.versionName);
            constants.put("buildNumber", Define.VERSION_CODE);
            // The SigmaConfig reads sit inside this try, so a NameNotFoundException skips them and
            // dtId, spId and low are then absent from the map.
            constants.put("dtId", SigmaConfig.getConfig(SigmaConfig.CONFIG_DTID));
            constants.put("spId", SigmaConfig.getConfig(SigmaConfig.CONFIG_SPID));
            constants.put("low",  SigmaConfig.getConfig(SigmaConfig.CONFIG_LOW));
        }catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // getPathBundleJS also records the chosen hybrid version as the current one in
            // Version; any failure here leaves JSPath as NotAvailable.
            String path = HotUpdateManager.getInstance(MainActivity.getInstance()).getPathBundleJS();
            constants.put("JSPath", path);
        }catch (Exception ex){}
        constants.put("supportH265", TVCodecManager.getInstance().supportH265());
        constants.put("bundleId", packageName);
        return constants;
    }
}
