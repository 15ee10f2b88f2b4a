/*
 * Shows and hides a full-screen splash dialog built from the launch_screen layout. It keeps one
 * static dialog and a weak reference to the last activity passed to show. Both methods post their
 * work to that activity's UI thread. hide may be given null and then uses the remembered activity.
 */
package galvidor.hotupdate;

import android.app.Activity;
import android.app.Dialog;

import com.talribex.tcon.momo.R;

import java.lang.ref.WeakReference;

public class SplashManager {

    private static Dialog mSplashDialog;
    /**
     * Weak so a finished activity can still be collected; once it is, get() returns null.
     */
    private static WeakReference<Activity> mActivity;

    private static final SplashManager ourInstance = new SplashManager();

    public static SplashManager getInstance() {
        return ourInstance;
    }

    private SplashManager() {
    }

    public void show(final Activity activity) {
        if(activity != null){
            mActivity = new WeakReference<>(activity);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skipped for a finishing activity, where adding a dialog window would fail.
                    if (!activity.isFinishing()) {
                        // A splash still up is closed first, as hide() closes only the newest
                        if (mSplashDialog != null && mSplashDialog.isShowing()) {
                            mSplashDialog.dismiss();
                        }
                        mSplashDialog = new Dialog(activity, R.style.AppTheme);
                        mSplashDialog.setContentView(com.sctvdigital.ott.R.layout.launch_screen);
                        // Not cancelable, so the back button does not remove it; only hide or a
                        // later show closes it.
                        mSplashDialog.setCancelable(false);
                        if (!mSplashDialog.isShowing()) {
                            mSplashDialog.show();
                        }
                    }
                }
            });
        }
    }

    public void hide(Activity activity) {
        if(activity == null){
            activity = mActivity.get();
        }
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismisses whichever dialog is newest when this runnable runs, so a show
                    // posted before this hide is closed too.
                    if (mSplashDialog != null && mSplashDialog.isShowing()) {
                        mSplashDialog.dismiss();
                    }
                }
            });
        }
    }
}
