/*
 * Exposes RNSplashModule so JavaScript can show and hide the splash through SplashManager, always
 * with the activity given to the constructor.
 */
package galvidor.hotupdate;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SplashModule extends ReactContextBaseJavaModule {

    /**
     * Held strongly for the module's lifetime and passed to both show and hide.
     */
    private Activity mActivity;

    public SplashModule(ReactApplicationContext reactContext, Activity activity) {
        super(reactContext);
        mActivity = activity;
    }

    @Override
    public String getName() {
        return "RNSplashModule";
    }

    @ReactMethod
    public void show() {
        SplashManager.getInstance().show(mActivity);
    }

    @ReactMethod
    public void hide() {
        SplashManager.getInstance().hide(mActivity);
    }
}
