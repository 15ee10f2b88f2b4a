/*
 * Keeps one shared record of hybrid version data: the remote version, description, download URL
 * and current version, all set by callers through plain setters. Each getInstance call rebinds the
 * Activity that later file and package lookups use, so it must be called before any path or
 * version method. Directory getters resolve folders under the app's internal files directory and
 * create them when missing. getLatestHybridVersion scans the bundle folder for files whose names
 * start with the native version code, keeps the highest second number, then raises the result to
 * the APK resource entry's timestamp if that is larger.
 */
package galvidor.hotupdate;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Version {

    /**
     * Created eagerly, so getInstance never returns null, but activity stays null until the first
     * getInstance call.
     */
    private static final Version ourInstance = new Version();
    private Activity activity;
    private long hybridVersionJS;
    private String descriptionJS;
    private String urlDownloadJS;
    private long currentHybridVersion = 0;

    private Version() {
        hybridVersionJS = 0;
        descriptionJS = "";
        urlDownloadJS = "";
        currentHybridVersion = 0;
    }

    public static Version getInstance(Activity activity) {
        // Overwrites the Activity on every call, so every holder of this instance uses the most
        // recently passed Activity.
        ourInstance.activity = activity;
        return ourInstance;
    }

    public long getCurrentHybridVersion() {
        return currentHybridVersion;
    }

    public String getDescriptionJS() {
        return descriptionJS;
    }

    public String getUrlDownloadJS() {
        return urlDownloadJS;
    }

    public long getHybridVersionJS() {
        return hybridVersionJS;
    }

    public void setCurrentHybridVersion(long currentHybridVersion) {
        this.currentHybridVersion = currentHybridVersion;
    }

    public void setDescriptionJS(String descriptionJS) {
        this.descriptionJS = descriptionJS;
    }

    public void setHybridVersionJS(long hybridVersionJS) {
        this.hybridVersionJS = hybridVersionJS;
    }

    public void setUrlDownloadJS(String urlDownloadJS) {
        this.urlDownloadJS = urlDownloadJS;
    }

    /**
     * Bundle file names must start with this exact decimal string to be counted by
     * getLatestHybridVersion.
     */
    public int getNativeVersion() {
        return Define.VERSION_CODE;
    }

    /**
     * Returns filesDir + "/" + output; mkdir creates only the last path segment and its result is
     * ignored, so the path string is returned either way.
     */
    private String getPathFile(String output) {
        String appPath = activity.getFilesDir().getAbsolutePath();
        String outputPath = appPath + "/" + output;
        FullLog.e("getPathFile : " + outputPath);
        File file = new File(outputPath);
        if (!file.exists()) {
            file.mkdir();
        }
        return outputPath;
    }

    public String getPathBundleFile() {
        return getPathFile(Define.ASSETS_BUNDLE_DIR);
    }

    public String getPathResourceFile() {
        return getPathFile(Define.RESOURCE_BUNDLE_DIR);
    }

    public String getPathBundleTempFile() {
        return getPathFile(Define.ASSETS_BUNDLE_TEMP_DIR);
    }

    /**
     * Opens the installed APK (sourceDir) as a zip and returns the Define.RESOURCES_BUNDLE entry's
     * time in milliseconds since the epoch; any exception is logged and the method returns 0.
     */
    public long getBinaryResourcesModifiedTime() {
        long binaryTime = 0;
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0);
            ZipFile zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry(Define.RESOURCES_BUNDLE);
            zf.close();
            binaryTime = ze.getTime();
        } catch (Exception e) {
            FullLog.e("BinaryTimeFileError : " + e.getMessage());
        }
        return binaryTime;
    }

    public long getLatestHybridVersion() {

        File directory = new File(this.getPathBundleFile());
        File[] files = directory.listFiles();

        FullLog.e("NumberFilesBundle : " + files.length);
        // Starts at 0, so with no matching bundle files the result comes only from the APK
        // timestamp.
        long latestBundleVersion = 0;
        for (int i = 0; i < files.length; i++) {
            // Bundle file names are "<nativeVersion>-<hybridVersion>..."
            String arrFileNames[] = files[i].getName().split("-");
            String bundleNativeVersion = arrFileNames[0];
            FullLog.e(bundleNativeVersion);
            FullLog.e(this.getNativeVersion() + "");
            String nameFile = files[i].getName();

            // Metadata files sit in the same folder and are skipped before their name is parsed as
            // a number.
            if (nameFile.contains(".meta")) continue;

            if (bundleNativeVersion.equals(this.getNativeVersion() + "")) {
                long bundleVersionLong = Long.parseLong(arrFileNames[1]);
                // Keeps the maximum: with native version 12 and files "12-5", "12-9" and "11-20",
                // the loop ends at 9, because "11" does not match.
                if (bundleVersionLong >= latestBundleVersion) {
                    latestBundleVersion = bundleVersionLong;
                }
                FullLog.e("BUNDLE:--->" + bundleVersionLong);
            }
        }

        long timeSupport = this.getBinaryResourcesModifiedTime();
        // The APK resource time acts as a floor, so bundle numbers and that timestamp are compared
        // on one scale and the larger wins.
        if (latestBundleVersion < timeSupport) {
            latestBundleVersion = timeSupport;
        }

        return latestBundleVersion;
    }

    @Override
    public String toString() {
        return "HybridVersion: " + this.getHybridVersionJS() + " - CurrenHybridVersion: " + this.getCurrentHybridVersion() + " - UrlDownloadJS: " + this.getUrlDownloadJS() + " - Description: " + this.getDescriptionJS();
    }
}
