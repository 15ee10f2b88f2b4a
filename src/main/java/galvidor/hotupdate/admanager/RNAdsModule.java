/*
 * Exposes the ad manager to JavaScript as "RNAdsModule". Each bridge method forwards to the
 * RNAdsManager singleton, rebinding it to the Activity given to the constructor. loadAndShowAds
 * rejects its promise only if the manager throws synchronously; later outcomes reach the promise
 * through the manager's callbacks.
 */
package galvidor.hotupdate.admanager;

import android.app.Activity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNAdsModule extends ReactContextBaseJavaModule {
    Activity activity = null;
    /**
     * Keeps the Activity passed here and hands it to the manager on every call.
     */
    public RNAdsModule(ReactApplicationContext reactContext,Activity activity) {
        super(reactContext);
        this.activity = activity;
    }

    @Override
    public String getName() {
        return "RNAdsModule";
    }

    @ReactMethod
    public void loadAds(final String id){
        RNAdsManager.getInstance(this.activity).loadAds(id);
    }

    @ReactMethod
    public void showAds(){
        RNAdsManager.getInstance(this.activity).showAds();
    }

    @ReactMethod
    public void loadAndShowAds(final String id,final Promise promise){
        // Only synchronous failures are caught here.
        try {
            RNAdsManager.getInstance(this.activity).loadAndShowAds(id, promise);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

}
