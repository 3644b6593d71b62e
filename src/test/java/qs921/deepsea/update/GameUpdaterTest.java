/*
 * Tests the game updater's download-and-install flow against the local stub server, with
 * Robolectric standing in for the package manager and dialogs. Each test builds a GameUpdater
 * through updater(), which serves the chosen apk and sets which certificate the downloaded file
 * appears signed with. The test then clicks through the prompt dialog and waits for the next
 * dialog or started activity. The callback appends to results, so a test can check both how many
 * answers were given and their order. A successful install starts a view intent and never calls
 * the callback.
 */
package qs921.deepsea.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import qs921.deepsea.StubServerSupport;
import qs921.deepsea.util.ResourceUtil;

@RunWith(RobolectricTestRunner.class)
public class GameUpdaterTest {

    /**
     * Apk expected in the build output; its bytes are served by the stub and compared with the
     * downloaded copy.
     */
    private static final File APK = new File("target/deepsea-res.apk");
    private Activity activity;
    /**
     * Every UpdateCallback answer in call order; tests compare it with List.of(...) to catch both
     * missing and repeated answers.
     */
    private final List<Boolean> results = new ArrayList<Boolean>();
    private final UpdateCallback callback = new UpdateCallback() {
        @Override
        public void callback(boolean updated) {
            results.add(updated);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The stub server must be running before updater() reads the deepsea.server property for
        // the update URL.
        StubServerSupport.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * An updater for the apk the stand-in serves, which the device reads as signed with apkCert;
     * the server's md5 hides the app's sign at the even places.
     */
    private GameUpdater updater(File apk, String apkCert) throws Exception {
        // Tells the stub server which file to return for update/apk.
        System.setProperty("stub.apk", apk.getAbsolutePath());
        byte[] cert = "test-cert".getBytes(StandardCharsets.UTF_8);
        // The installed app is made to report the "test-cert" signature, which the updater
        // compares against the downloaded file.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("qs921.deepsea").signatures =
                new Signature[]{new Signature(cert)};
        // The package info is parsed from the real apk and then registered for the download path,
        // so the check on the saved file sees the apkCert signature.
        PackageInfo served = activity.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        served.signatures = new Signature[]{new Signature(apkCert.getBytes(StandardCharsets.UTF_8))};
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(saved().getPath(), served);
        // The %032x format keeps the md5 at 32 hex digits even when the digest starts with zero
        // bytes: a first byte of 0x0f gives "0f" rather than "f".
        String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(cert)));
        UpdateConfig config = new UpdateConfig();
        config.setUrl(System.getProperty("deepsea.server") + "update/apk");
        // A z goes after every hex digit, so "ab…" becomes "azbz…" and the real digits sit at
        // indexes 0, 2, 4 and so on.
        config.setMd5(sign.replaceAll("(.)", "$1z"));
        return new GameUpdater(activity, config);
    }

    /**
     * The location the updater saves to and installs from; the tests pre-fill it, read it and
     * register package info for it.
     */
    private static File saved() {
        return new File(Environment.getExternalStorageDirectory(), "ntogame/release.apk");
    }

    private void click(String id) {
        // Looks the view up by resource name in whichever dialog was shown last, so it acts on the
        // prompt, progress or failure dialog currently on top.
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(activity, id)).performClick();
    }

    @Test
    public void acceptDownloadsAMatchingApkAndInstallsIt() throws Exception {
        saved().getParentFile().mkdirs();
        // The leftover file is 200000 bytes, so any tail not overwritten by the new download makes
        // the later byte comparison fail.
        Files.write(saved().toPath(), new byte[200000]); // a larger apk left by an earlier update
        updater(APK, "test-cert").updateGame(callback);
        click("nto_sh_find_pwd_confirm_btn");
        // Confirming the prompt must swap it for a progress dialog before the download finishes.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        StubServerSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        File saved = saved();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(saved.getAbsolutePath(), install.getData().getPath());
        assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(saved.toPath()));
        // On success the updater hands off to the installer and gives no callback answer.
        assertTrue(results.isEmpty());
        // Checks that the download stream was closed after writing.
        assertFalse(isOpen(saved));
    }

    /** Whether this process still holds the file open once the download thread has ended (Linux). */
    private static boolean isOpen(File file) throws InterruptedException {
        // Waits, up to 10 seconds each, for threads running code of Downloader's inner classes, so
        // a stream still open only because the thread is busy is not counted.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (Arrays.toString(thread.getValue()).contains(Downloader.class.getName() + "$")) {
                thread.getKey().join(10000);
            }
        }
        // Each entry in /proc/self/fd is a symlink to an open file; the download file is compared
        // by real path because the symlink target is resolved.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).equals(file.toPath().toRealPath())) {
                    return true;
                }
            } catch (IOException e) {
                // closed meanwhile
            }
        }
        return false;
    }

    @Test
    public void refusingOrCancellingTheFailDialogOfAnotherPackageAnswersFalse() throws Exception {
        // the same apk with its manifest package renamed (same length, UTF-16 string pool)
        File other = new File(activity.getCacheDir(), "other.apk");
        // The copy holds only the rewritten manifest, which is enough for getApkApplicationId to
        // read the package name.
        try (ZipFile zip = new ZipFile(APK); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(other))) {
            byte[] manifest = zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes();
            String text = new String(manifest, StandardCharsets.ISO_8859_1);
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            // The binary manifest stores strings as UTF-16LE. Both names are 13 characters, so the
            // replacement keeps every string-pool offset valid.
            out.write(text.replace(utf16("qs921.deepsea"), utf16("qs921.otherpk")).getBytes(StandardCharsets.ISO_8859_1));
        }
        assertEquals("qs921.otherpk", AppListCollector.getApkApplicationId(activity, other.getPath()));
        GameUpdater updater = updater(other, "test-cert");
        updater.updateGame(callback);
        // Cancelling the first prompt answers false without downloading anything.
        click("nto_sh_find_pwd_cancel_btn");
        assertEquals(List.of(false), results);

        updater.updateGame(callback);
        click("nto_sh_find_pwd_confirm_btn");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is replaced by the failure dialog once the download is checked.
        StubServerSupport.await(() -> ShadowDialog.getLatestDialog() != progress);
        TextView tip = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(activity, "nto_sh_tv_tip"));
        assertEquals(activity.getString(ResourceUtil.getStringId(activity, "nto_sh_update_sign_error")), tip.getText().toString());
        click("nto_sh_find_pwd_cancel_btn");
        assertEquals(List.of(false, false), results);
        // After the package check fails, no install intent is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anApkSignedWithAnotherCertIsNotInstalled() throws Exception {
        updater(APK, "other-cert").updateGame(callback);
        click("nto_sh_find_pwd_confirm_btn");
        Dialog progress = ShadowDialog.getLatestDialog();
        StubServerSupport.await(() -> ShadowDialog.getLatestDialog() != progress);
        // The package name matches but the certificate does not, so the failed check ends without
        // starting the installer.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancellingAFailedDownloadClosesTheProgressAndAnswersFalse() throws Exception {
        UpdateConfig config = new UpdateConfig();
        // Port 1 refuses the connection, so the download fails straight away; the md5 is never
        // reached.
        config.setUrl("http://127.0.0.1:1/update/apk"); // nothing answers there
        config.setMd5("");
        new GameUpdater(activity, config).updateGame(callback);
        click("nto_sh_find_pwd_confirm_btn");
        Dialog progress = ShadowDialog.getLatestDialog();
        StubServerSupport.await(() -> ShadowDialog.getLatestDialog() != progress);
        click("nto_sh_find_pwd_cancel_btn");
        // Cancelling the failure dialog must also close the progress dialog it replaced, not leave
        // it showing underneath.
        assertFalse(progress.isShowing());
        assertEquals(List.of(false), results);
    }

    private static String utf16(String text) {
        // ISO-8859-1 maps each byte from 0 to 255 to one char and back, so the UTF-16LE bytes can
        // be matched with String.replace and restored exactly.
        return new String(text.getBytes(StandardCharsets.UTF_16LE), StandardCharsets.ISO_8859_1);
    }
}
