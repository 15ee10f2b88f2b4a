/*
 * Registers the RNHotUpdate native module. Its checkUpdate and update methods wrap
 * HotUpdateManager for Java callers but carry no @ReactMethod, so openSigmaPeer is the only method
 * JavaScript can call. openSigmaPeer starts the SigmaPeerSDK proxy at most once, guarded by a flag
 * on MainActivity.
 */
package galvidor.hotupdate;

import android.app.ActivityManager;
import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.talribex.sigmapeer.SigmaPeerSDK;
import com.sctvdigital.ott.MainActivity;

public class HotUpdateModule extends ReactContextBaseJavaModule {

    public HotUpdateModule(final ReactApplicationContext reactContext) {
        super(reactContext);
    }


    @Override
    public String getName() {
        return "RNHotUpdate";
    }

    public boolean checkUpdate(){
        return HotUpdateManager.getInstance(MainActivity.getInstance()).shouldUpdateBundleJS();
    }

    public void update(){
        HotUpdateManager.getInstance(MainActivity.getInstance()).update();
    }

    @ReactMethod
    public void openSigmaPeer(boolean useSigmaPeer, Promise promise) {
        try {
            WritableMap map = Arguments.createMap();
            // The flag is cleared right after posting, so later calls create no second proxy;
            // passing false leaves the flag set for a later call.
            if (MainActivity.getInstance().firstOpenSigmaPeer && useSigmaPeer) {
                MainActivity.getInstance().runOnUiThread(new Runnable() {
                    public void run() {
                        SigmaPeerSDK.createProxy(MainActivity.getInstance());
                        if (isLowMemory()) {
                            // Devices with under 1 GiB of total memory get the proxy buffer capped
                            // at 30 * 1024 * 1024 = 31,457,280 bytes.
                            SigmaPeerSDK.setMaxBufferSize(30 * 1024 * 1024);
                        }
                    }
                });
                MainActivity.getInstance().firstOpenSigmaPeer = false;
            }
            // Resolves without waiting for the posted runnable, so the proxy may not exist yet
            // when JavaScript continues.
            promise.resolve(map);
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    private boolean isLowMemory() {
        ActivityManager actMgr = (ActivityManager) MainActivity.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actMgr.getMemoryInfo(memInfo);
        // totalMem is in bytes, so the threshold is 1,073,741,824, compared as a long.
        return memInfo.totalMem < 1024 * 1024 * 1024L;
    }

}
