/*
 * Checks the update flow MainActivity starts against an UpdateServer built on a temporary updates
 * folder, where version.txt describes the latest version and updata.apk holds the package. A newer
 * versionCode brings up a dialog; accepting it opens the version panel. UploadFileService then
 * downloads the package while MainActivity shows progress, and at 100% an install view intent for
 * the file follows. An equal version gives no dialog; no network gives a toast instead.
 */
package com.selvelix.tfun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selvelix.main.MainActivity;
import com.selvelix.tfun.stubs.UpdateServer;
import com.selvelix.tversion.service.UploadFileService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File updates;
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        // Device files and update files go to separate subfolders of one temporary folder.
        Device.reset(folder.newFolder("device"));
        updates = folder.newFolder("updates");
        server = new UpdateServer(updates);
    }

    @After
    public void tearDown() {
        // The server is stopped after every test, whether it passed or not.
        server.stop();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void offersTheNewerVersionAndDownloadsIt() throws Exception {
        Files.writeString(new File(updates, "version.txt").toPath(),
                "{\"versionCode\":2,\"versionName\":\"1.1\",\"update_content\":\"修复打印\"}\n");
        byte[] apk = new byte[300000];
        // Seed 7 makes the package the same 300000 bytes on every run, compared after the
        // download.
        new Random(7).nextBytes(apk);
        Files.write(new File(updates, "updata.apk").toPath(), apk);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // another app's progress broadcast installs nothing
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // The other package must be installed before a context for it can be created to send the
        // broadcast.
        shadowOf(main.getPackageManager()).installPackage(other);
        main.createPackageContext(other.packageName, 0).sendBroadcast(
                new Intent("com.selvelix.fun.action.upload_file").putExtra("progress", 100));
        Device.advance(500);
        // A progress of 100 from another package starts no install activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        Device.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("有最新版本，是否更新？", ((TextView) dialog.findViewById(R.id.custom_msg_tv)).getText().toString());
        // custom_left_tv accepts the update.
        dialog.findViewById(R.id.custom_left_tv).performClick();
        assertEquals("当前版本:1.0\n\n最新版本:1.1", text(main, R.id.version_des_tv));
        assertEquals("修复打印", text(main, R.id.update_content_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress_sub_layt).getVisibility());

        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!UploadFileService.class.getName().equals(service.getComponent().getClassName()));
        // The service is built from that exact intent and given a single start command with
        // startId 1.
        Robolectric.buildService(UploadFileService.class, service).create().startCommand(0, 1);
        Device.waitUntil(() -> "100%".equals(text(main, R.id.show_progress_tv)));
        // 500 ms after 100% the install intent has gone out.
        Device.advance(500);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        // The file named by the intent's data path holds exactly the served bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(view.getData().getPath()).toPath()));
        assertEquals(View.GONE, main.findViewById(R.id.progress_layt).getVisibility());

        // back while the progress panel shows hides it
        main.findViewById(R.id.progress_layt).setVisibility(View.VISIBLE);
        // onKeyDown returns true, so back is consumed and the activity stays.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, main.findViewById(R.id.progress_layt).getVisibility());
    }

    @Test
    public void noDialogWithoutNewerVersionOrNetwork() throws Exception {
        Files.writeString(new File(updates, "version.txt").toPath(),
                "{\"versionCode\":1,\"versionName\":\"1.0\",\"update_content\":\"\"}\n");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Clock steps, a real second and more clock give the version check time both on and off
        // the main looper; versionCode 1 still brings no dialog.
        for (int i = 0; i < 50; i++)
            Device.advance(20);
        Thread.sleep(1000);
        Device.advance(100);
        assertNull(ShadowDialog.getLatestDialog());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo())
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("当前网络不可用，请检查网络是否连接！", ShadowToast.getTextOfLatestToast());
    }
}
