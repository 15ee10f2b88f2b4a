/*
 * Checks a server for a newer JavaScript bundle, downloads and installs it, and picks which bundle
 * path React Native should load. One shared instance holds the Activity and a Version object, both
 * replaced on every getInstance call, plus the key given to setSSLKey. update reads the offered
 * version and download URL that shouldUpdateBundleJS stores in Version, so the check must run
 * first. update fetches a zip, unpacks it into a temp folder and copies the js file and assets
 * folder into place. getPathBundleJS returns the installed bundle for the latest hybrid version or
 * falls back to the packaged asset.
 */
package galvidor.hotupdate;

import android.app.Activity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.localz.pinch.models.HttpRequest;
import com.localz.pinch.models.HttpResponse;
import com.localz.pinch.utils.HttpUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.json.JSONException;
import org.json.JSONObject;

public class HotUpdateManager {

    /**
     * Created eagerly; getInstance reassigns activity and version on this same object, so the most
     * recent caller's Activity is the one used.
     */
    private static final HotUpdateManager ourInstance = new HotUpdateManager();
    private Version version;
    private Activity activity;
    private ReactInstanceManager _reactInstanceManager = null;
    /**
     * Handed to a new HttpUtil on each check, so setSSLKey must run before shouldUpdateBundleJS
     * for the key to apply.
     */
    private String SSL_KEY = "";

    public static final String CHECK_KEY_HOTUPDATE = "MIIDvDCCAqQCCQDZ1O99bT8pnjANBgkqhkiG9w0BAQUFADCBnzELMAkGA1UEBhMC\n" +
            "Vk4xDzANBgNVBAgMBkhhIE5vaTEPMA0GA1UEBwwGSGEgTm9pMTgwNgYDVQQKDC9D\n" +
            "QVBJVEFMIENPTU1VTklDQVRJT04gTUVESUEgSk9JTlQgU1RPQ0sgQ09NUEFOWTEW\n";

    private HttpUtil httpUtil;

    private HotUpdateManager() {
    }

    public static HotUpdateManager getInstance(Activity act){
        ourInstance.activity = act;
        ourInstance.version  = Version.getInstance(act);
        return ourInstance;
    }

    public void setSSLKey(String keyContent){
        SSL_KEY = keyContent;
    }


    public void setReactInstanceManager(ReactInstanceManager reactInstanceManager) {
        this._reactInstanceManager = reactInstanceManager;
    }

    /**
     * Emits only when a React context is live; with no manager set or no current context the event
     * is dropped without error.
     */
    private void sendEmitEvent(String eventName, WritableMap map) {
        if (_reactInstanceManager != null && _reactInstanceManager.getCurrentReactContext() != null) {
            _reactInstanceManager
                    .getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, map);
        }
    }
    /**
     * Check update
     *
     * @return true if the server offers a newer hybrid js bundle than the current one
     */
    public boolean shouldUpdateBundleJS() {
        JSONObject obj;
        // Built per check, so a key set since the previous check is used.
        httpUtil = new HttpUtil(SSL_KEY);
        long newVersion = 0;
        // The query carries platform 2 plus the native and latest installed hybrid versions, e.g.
        // ?platform=2&nativeVersion=5&jsVersion=12.
        String checkUrl = Define.URL_CHECK + "?platform=2&nativeVersion=" + version.getNativeVersion() + "&jsVersion=" + version.getLatestHybridVersion();
        try {
            FullLog.e(checkUrl);
            HttpRequest request = new HttpRequest(checkUrl);
            request.method = "get";
            final HttpResponse httpResponse = httpUtil.sendHttpRequest(request);
            // The offered version, description and URL are reset only after the request returns;
            // if sendHttpRequest throws, Version keeps the values from the previous check.
            version.setHybridVersionJS(0);
            version.setDescriptionJS("");
            version.setUrlDownloadJS("");
            String strRespond = httpResponse.bodyString;

            FullLog.e("httpResponse.bodyString" + strRespond);

            // The body must be a JSON object with a numeric jsVersion and a string url. If url is
            // missing, jsVersion is already stored and the URL stays empty.
            obj = new JSONObject(strRespond);
            version.setHybridVersionJS(obj.getLong("jsVersion"));
            version.setUrlDownloadJS(obj.getString("url"));
            // newVersion is only logged; the return value below uses a different comparison.
            if (version.getHybridVersionJS() > version.getLatestHybridVersion()) {
                newVersion = version.getHybridVersionJS();
            }
        } catch (MalformedURLException e) {
            FullLog.e("CheckUpdateMalformedURLException : " + e.getMessage());
        } catch (IOException e) {
            FullLog.e("CheckUpdateIOException : " + e.getMessage());
        } catch (JSONException e) {
            FullLog.e("CheckUpdateJSONException : " + e.getMessage());
        } catch (CertificateException e) {
            FullLog.e("CertificateException : " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            FullLog.e("NoSuchAlgorithmException : " + e.getMessage());
        } catch (KeyStoreException e) {
            FullLog.e("KeyStoreException : " + e.getMessage());
        } catch (KeyManagementException e) {
            FullLog.e("KeyManagementException : " + e.getMessage());
        }

        final String description = version.getDescriptionJS();
        final WritableMap map  = Arguments.createMap();
        map.putInt("currentNativeVersion",version.getNativeVersion());
        map.putDouble("currentHybridVersion", version.getLatestHybridVersion());
        map.putDouble("newHybridVersion", version.getHybridVersionJS());
        map.putString("newHybridVersionUrl", version.getUrlDownloadJS());
        map.putString("description", description);

        FullLog.e("newVersion=" + newVersion);
        FullLog.e(version.toString());
        // Compares against the current version, meaning the one getPathBundleJS last chose, not
        // the latest installed one sent in the query. For example, current 10 and offered 12 gives
        // true, while a response that failed to parse leaves 0 and gives false.
        return version.getHybridVersionJS() > version.getCurrentHybridVersion();
    }

    /**
     * Download and install the hybrid js bundle
     *
     * @return always false
     */
    public boolean update() {
        boolean ret = false;
        final String description = version.getDescriptionJS();
        final WritableMap map  = Arguments.createMap();
        map.putInt("currentNativeVersion",version.getNativeVersion());
        map.putDouble("currentHybridVersion", version.getCurrentHybridVersion());
        map.putDouble("newHybridVersion", version.getHybridVersionJS());
        map.putString("newHybridVersionUrl", version.getUrlDownloadJS());
        map.putString("description", description);

        // The zip is saved in the temp folder under the offered version number as its file name,
        // e.g. <temp>/12.
        String bundleDownloadStr = version.getPathBundleTempFile() + "/" + Long.toString(version.getHybridVersionJS());
        try {
            // Captured before installing, so the cleanup below keeps the bundle in use before this
            // update and anything newer.
            long currentBundleFile = version.getCurrentHybridVersion();
            URL url = new URL(version.getUrlDownloadJS());
            File bundleTemp = new File(bundleDownloadStr);
            // A leftover file with the same name is replaced so the download starts from an empty
            // file; if the temp folder does not exist, createNewFile throws IOException and the
            // update ends in the catch below.
            if (!bundleTemp.exists()) {
                bundleTemp.createNewFile();
            } else {
                bundleTemp.delete();
                bundleTemp.createNewFile();
            }
            OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(bundleTemp));
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

            // An HTTP error status makes getInputStream throw IOException, which ends the update
            // before anything is unpacked.
            InputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream());

            // Save the downloaded archive to the temp file
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }

            outputStream.close();
            inputStream.close();
            httpURLConnection.disconnect();

            // Unzip downloaded file to temp folder
            String urlTempZip = version.getPathBundleTempFile() + "/" + Define.ASSETS_BUNDLE_TEMP_UNZIP_DIR;
            File tempFolder = new File(urlTempZip);
            // Delete all the files in output folder
            FileUtils.deleteRecursive(tempFolder);
            FileUtils.unZip(bundleTemp.getAbsolutePath(), urlTempZip);

            File[] listFile = new File(urlTempZip).listFiles();

            boolean isAssetsFolderExisted =  false;
            boolean isJsFileExisted = false;
            String assetFolderName = "";
            String jsFileName = "";
            // Scans only the top level of the archive. A directory named assets in any letter case
            // is taken as the asset folder. A file whose name lacks meta and whose part before the
            // first dot is index becomes the bundle, e.g. index.android.bundle. If several entries
            // match, the last one listed wins.
            for(int i = 0; i < listFile.length; i = i + 1) {
                if (listFile[i].getName().toUpperCase().equals("ASSETS") && listFile[i].isDirectory()) {
                    assetFolderName = listFile[i].getName();
                    isAssetsFolderExisted = true;
                }
                else {
                    if(listFile[i].isFile()){
                        //Check js file exist
                        String name = listFile[i].getName();
                        if(!name.contains("meta")){
                            String[] separated = listFile[i].getName().split("\\."); //need to escape the dot -> it is a regular expression
                            if (separated.length > 0) {
                                if (separated[0].equals("index")) {
                                    jsFileName = listFile[i].getName();
                                    isJsFileExisted = true;
                                }
                            }
                        }
                    }
                }
            }

            // When the archive holds neither a bundle nor an asset folder, nothing is copied and
            // no cleanup runs.
            if(isJsFileExisted || isAssetsFolderExisted) {

                FullLog.e("BUNDLE_FILE_NAME: " + jsFileName);

                // Copy js bundle and assets folder
                if (isJsFileExisted) {
                    // Installed bundles are named native-hybrid, e.g. 5-12, which is the name
                    // getPathBundleJS builds when it looks for them.
                    File bundleJSSave = new File(version.getPathBundleFile() + "/" + version.getNativeVersion() + "-" + version.getHybridVersionJS());
                    FileUtils.copyFolder(new File(version.getPathBundleTempFile() + "/" + Define.ASSETS_BUNDLE_TEMP_UNZIP_DIR + "/" + jsFileName), bundleJSSave);
                }
                if (isAssetsFolderExisted) {
                    // Assets go into the single resource folder from Version, not into a
                    // per-version folder.
                    File resourceFile = new File(version.getPathResourceFile());
                    File assetFolder = new File(version.getPathBundleTempFile() + "/" + Define.ASSETS_BUNDLE_TEMP_UNZIP_DIR + "/" + assetFolderName);
                    if (assetFolder.exists()) {
                        FileUtils.copyFolder(assetFolder, resourceFile);
                    }
                }

                // Delete old bundle files
                File[] listFileBundle = new File(version.getPathBundleFile()).listFiles();
                // Cleanup runs only when more than two entries exist. It then deletes entries for
                // another native version and those older than the bundle in use before this
                // update. For example, with native 5 and current 10 it keeps 5-10 and 5-12 but
                // deletes 4-12 and 5-8.
                if (listFileBundle.length > 2) {
                    for (int i = 0; i < listFileBundle.length; i++) {
                        String path = listFileBundle[i].getName();
                        String[] tmp = path.split("-");
                        String nativeVer = tmp[0];
                        if (!nativeVer.equals("" + version.getNativeVersion())) {
                            listFileBundle[i].delete();
                            continue;
                        }
                        if (Long.parseLong(tmp[1]) < currentBundleFile) {
                            listFileBundle[i].delete();
                        }
                    }
                }
                // Deletes the direct children of the temp folder, including the downloaded zip;
                // File.delete removes a directory only when it is empty.
                File tempFolderRoot = new File(version.getPathBundleTempFile());
                if (tempFolderRoot.isDirectory()) {
                    File[] children = tempFolderRoot.listFiles();
                    for (int i = 0; i < children.length; i++) {
                        children[i].delete();
                    }
                }

            }
        } catch (MalformedURLException e) {
            FullLog.e("HotUpdateMalformedURLException : " + e.getMessage());
        } catch (IOException e) {
            FullLog.e("HotUpdateIOException : " + e.getMessage());
        }

        return ret;
    }

    /**
     * @return path of js bundle
     */
    public String getPathBundleJS(){


        String availableBundlePath = null;
        // The latest installed version is recorded as current here, and shouldUpdateBundleJS later
        // compares the offered version against it.
        long hybridVersion = version.getLatestHybridVersion();
        String binaryJsBundleUrl = Define.ASSETS_BUNDLE_PREFIX + Define.ASSETS_BUNDLE_FILENAME;
        version.setCurrentHybridVersion(hybridVersion);
        // Version 0 means no downloaded bundle, so the packaged asset is used; otherwise the path
        // is the bundle folder plus native-hybrid, e.g. .../5-12.
        if(hybridVersion != 0) {
            availableBundlePath = version.getPathBundleFile() + "/" + version.getNativeVersion() + "-" + Long.toString(hybridVersion);
        }
        FullLog.e("availablePath: " +  availableBundlePath);

        if(availableBundlePath != null){
            File bundleDownloadFile = new File(availableBundlePath);
            // If that file is missing the method falls back to the packaged bundle, while the
            // current version stays set to the latest one.
            if(bundleDownloadFile.exists()){
                FullLog.d("availableBundlePath:" + availableBundlePath);
                return availableBundlePath;
            }
        }

        FullLog.d("binaryJsBundleUrl:" + binaryJsBundleUrl);
        return binaryJsBundleUrl;
    }

}
