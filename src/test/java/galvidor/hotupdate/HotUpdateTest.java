/*
 * Installs a hot-update bundle served by a local UpdateServer and checks the result on disk and on
 * the next start. Each test puts a directory on the server, starts MainActivity and waits for the
 * "update ran" log. It then checks the files under the activity's files directory and the JS
 * bundle path that is used afterwards.
 */
package galvidor.hotupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sctvdigital.ott.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import servers.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer server;

    @Before
    public void startServer() throws Exception {
        // A fixed port 8000, with the trust store from the system property and its password.
        server = new UpdateServer(8000, System.getProperty("javax.net.ssl.trustStore"), "changeit");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds; the activity is returned even if the log
     * never appears, and the later assertions then fail.
     */
    static MainActivity startAndWaitForUpdate() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 200 && !ShadowLog.getLogsForTag("MainActivity").toString().contains("update ran"); i++) {
            Thread.sleep(50);
        }
        return activity;
    }

    @Test
    public void newerBundleIsInstalledAndLoadedOnNextStart() throws Exception {
        File bundle = folder.newFolder("bundle");
        Files.write(new File(bundle, "index.android.bundle").toPath(), "var app = 2;".getBytes(StandardCharsets.UTF_8));
        new File(bundle, "assets").mkdir();
        Files.write(new File(bundle, "assets/logo.txt").toPath(), "logo".getBytes(StandardCharsets.UTF_8));
        // The version and the timestamp name the installed file, as BUNDLE/20190612-2000000000000.
        server.addBundle("20190612", 2000000000000L, bundle);

        MainActivity first = startAndWaitForUpdate();
        File installed = new File(first.getFilesDir(), "BUNDLE/20190612-2000000000000");
        assertEquals("var app = 2;", new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8));
        // The assets go straight under the files directory, not under BUNDLE.
        assertTrue(new File(first.getFilesDir(), "assets/logo.txt").isFile());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new start loads the installed file in place of the packaged asset.
        assertEquals(installed.getAbsolutePath(), second.getReactInstanceManager().getJSBundleFile());
    }

    @Test
    public void zipWithoutIndexOrAssetsInstallsNothing() throws Exception {
        File bundle = folder.newFolder("bundle");
        Files.write(new File(bundle, "notes.txt").toPath(), "nothing to run".getBytes(StandardCharsets.UTF_8));
        server.addBundle("20190612", 2000000000000L, bundle);

        MainActivity activity = startAndWaitForUpdate();
        // The update ran even though the zip had neither an index nor assets; BUNDLE stays empty
        // and the path stays the packaged default.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").toString().contains("update ran"));
        assertEquals(0, new File(activity.getFilesDir(), "BUNDLE").list().length);
        assertEquals("assets://index.android.bundle", HotUpdateManager.getInstance(activity).getPathBundleJS());
    }
}
