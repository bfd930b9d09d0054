/*
 * Drives MainWebActivity under Robolectric through the JavaScript object its web view registers as
 * "qxa", and checks what the user would see. It covers QR codes made from a URL: shown, saved
 * under external storage, given a web icon in the middle, and refused when empty. It also covers a
 * scan whose decoded text returns to the page as a QXScanEnd call, and the update popup that
 * enqueues an APK download and then starts its install. startShell clears static state left by the
 * previous test and builds a fresh activity before each test. Each private helper makes one bridge
 * call, idles the main looper so posted work runs, and picks up the activity or popup that
 * results.
 */
package com.pelvavik.app;

import static com.pelvavik.app.TestSupport.idleUntil;
import static com.pelvavik.app.TestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import com.pelvavik.app.activity.MainWebActivity;
import com.pelvavik.app.activity.QrProduceActivity;
import com.pelvavik.app.activity.ScanActivity;
import com.pelvavik.app.activity.web.WebAppInterface;
import com.pelvavik.app.utils.DownLoadUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Making and scanning QR codes through the bridge, the update check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrUpdateTest {
    /**
     * The content every QR test encodes and expects to decode back, both from the screen and from
     * the saved PNG.
     */
    private static final String URL = "http://www.shop.example/goods/7";
    /**
     * Package name of the system download provider; startShell installs it so DownloadManager
     * counts as present, and disabledDownloadManagerOpensItsSettings disables it again.
     */
    private static final String DOWNLOADS = "com.android.providers.downloads";
    private MainWebActivity main;
    private WebAppInterface qxa;

    @Before
    public void startShell() {
        ReflectionHelpers.setStaticField(DownLoadUtils.class, "instance", null); // holds the last test's context
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear(); // last test's folders
        // Saving the QR needs mounted storage; qrIsShownAndSavedWhileThereIsStorage unmounts it
        // midway to reach the failure toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo downloads = new PackageInfo(); // the download manager, usable while enabled
        downloads.packageName = DOWNLOADS;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
        // setup() takes the activity through create, start and resume, so the web view and its
        // bridge exist before the interface is read.
        main = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        // The same object the page's scripts call as qxa, so the tests call its methods directly
        // instead of running page JavaScript.
        qxa = (WebAppInterface) shadowOf(AppTest.findWebView(main)).getJavascriptInterface("qxa");
    }

    @Test
    public void qrIsShownAndSavedWhileThereIsStorage() throws Exception {
        QrProduceActivity qr = produce(URL, null);
        // Decoding what the ImageView shows proves the code holds the URL, not just that some
        // bitmap was set.
        assertEquals(URL, QRCodeDecoder.syncDecodeQRCode(qrBitmap(qr)));
        qr.findViewById(R.id.tv_save).performClick();
        assertEquals(qr.getString(R.string.qr_code_save_success), lastToast());
        // Expects the saved file in Gallery/pelvavik under external storage; listFiles()[0] takes
        // it, and its bytes must decode as an image holding the same URL.
        byte[] png = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Gallery/pelvavik").listFiles()[0].toPath());
        assertEquals(URL, QRCodeDecoder.syncDecodeQRCode(BitmapFactory.decodeByteArray(png, 0, png.length)));

        // The same button with storage unmounted must not save and instead toasts sd_fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        qr.findViewById(R.id.tv_save).performClick();
        assertEquals(qr.getString(R.string.sd_fail), lastToast());
    }

    @Test
    public void iconFromTheWebGoesIntoTheQrMiddle() throws Exception {
        // A plain 40 by 40 red square, so the centre pixel of the QR tells whether the icon was
        // drawn there.
        Bitmap icon = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        // Port 0 lets the system pick a free loopback port, read back later with
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/icon.png", ex -> {
            // A length of 0 makes HttpServer send a chunked reply, since the PNG size isn't known
            // until compress has written it.
            ex.sendResponseHeaders(200, 0);
            icon.compress(Bitmap.CompressFormat.PNG, 100, ex.getResponseBody());
            ex.close();
        });
        server.start();
        try {
            Bitmap shown = qrBitmap(produce(URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png"));
            // Red at the exact centre shows the fetched icon was placed over the middle of the
            // code.
            assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
            // The code must still decode with its centre covered by the icon.
            assertEquals(URL, QRCodeDecoder.syncDecodeQRCode(shown));
        } finally {
            // Stopped in finally so a failed assertion doesn't leave the port bound; 0 means no
            // wait for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void emptyUrlMakesNoQr() throws Exception {
        // An empty URL skips produce's wait for a drawable, which would never come and would fail
        // after the 10 s limit of idleUntil.
        produce("", null);
        assertEquals(main.getString(R.string.qr_code_produce_fail), lastToast());
    }

    @Test
    public void scannedQrGoesBackToThePage() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // facing back
        // The bridge starts ScanActivity for a result; the captured intent is reused to build both
        // scan activities below.
        IntentForResult started = startScan();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the view asks for a preview frame after 1.5 s
        Camera camera = ReflectionHelpers.getField(scan.findViewById(R.id.zx_view), "mCamera");
        // The frame must match the preview size the camera reports, since NV21 data is laid out by
        // its width and height.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame("qr-content-42", size.width, size.height));
        // The scan activity finishes itself after decoding; idleUntil polls for that for up to 10
        // s.
        idleUntil(scan::isFinishing);
        // A decoded scan reaches the page as a QXScanEnd call with 'true' and the decoded text.
        assertEquals("javascript:QXScanEnd('true','qr-content-42')", result(started, scan));

        // A second scan built from the same intent and left with back reports 'false' and empty
        // text.
        scan = Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();
        scan.onBackPressed();
        assertEquals("javascript:QXScanEnd('false','')", result(started, scan));
    }

    @Test
    public void cameraErrorIsToasted() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, startScan().intent).setup().get();
        scan.onScanQRCodeOpenCameraError(); // ZXingView's call when the camera can't be opened
        assertEquals(scan.getString(R.string.open_camera_error), lastToast());
    }

    @Test
    public void updateDownloadsAndInstallsTheApk() throws Exception {
        // At 2.5 s after setup no popup is shown yet; showUpdate then advances 3 s more, so the
        // popup must appear between 2.5 s and 5.5 s of looper time.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(main.getApplication()).getLatestPopupWindow());
        PopupWindow popup = showUpdate("下载更新");
        // Title and left button are checked in one string so a failure shows both texts.
        assertEquals("版本升级 取消", text(popup, R.id.tv_title) + " " + text(popup, R.id.left_bt));
        popup.getContentView().findViewById(R.id.right_bt).performClick();

        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The right button enqueued one download, and the first row of an unfiltered query is that
        // download.
        Cursor cursor = dm.query(new DownloadManager.Query());
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals("http://www.download.example/public/download/apk/app.apk", shadowOf(request).getUri().toString());
        assertEquals(main.getString(R.string.app_name) + "更新", shadowOf(request).getTitle().toString());

        // The shadow DownloadManager fetches nothing, so an empty file is created at the request's
        // destination before completion is announced.
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // The broadcast the system sends when a download ends, carrying the id read above so the
        // app can match it to its request.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(main.getApplication()).getNextStartedActivity();
        // The install is an ACTION_VIEW of the file with the APK MIME type.
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());

        PackageInfo newer = new PackageInfo(); // on a later start the downloaded apk is newer: 安装 installs it
        // One above the running build's version code, so the downloaded archive counts as newer.
        newer.versionCode = BuildConfig.VERSION_CODE + 1;
        // Makes the shadow PackageManager answer getPackageArchiveInfo for that path with the
        // newer info.
        shadowOf(main.getPackageManager()).setPackageArchiveInfo(apk.getPath(), newer);
        // A fresh MainWebActivity plays the later start; its popup must offer 安装 instead of 下载更新.
        main = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        showUpdate("安装").getContentView().findViewById(R.id.right_bt).performClick();
        // The install starts with the same file URI as after the download.
        assertEquals(install.getData(), shadowOf(main.getApplication()).getNextStartedActivity().getData());
        // Still one download: installing the file already present enqueues nothing new.
        assertEquals(1, dm.query(new DownloadManager.Query()).getCount());
    }

    @Test
    public void disabledDownloadManagerOpensItsSettings() {
        // With the download provider disabled, the right button can't enqueue, and the test
        // expects that provider's app details screen instead.
        main.getPackageManager().setApplicationEnabledSetting(DOWNLOADS, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        showUpdate("下载更新").getContentView().findViewById(R.id.right_bt).performClick();
        Intent settings = shadowOf(main.getApplication()).getNextStartedActivity();
        // Action and data are compared as one string, the data being the package: URI of the
        // download provider.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + DOWNLOADS, settings.getAction() + " " + settings.getDataString());
    }

    /**
     * Makes a QR through the bridge and returns the QrProduceActivity built from the intent the
     * bridge started; iconUrl may be null for a plain code.
     */
    private QrProduceActivity produce(String url, String iconUrl) throws Exception {
        qxa.CreatQRCodeAndIconUrl(url, iconUrl);
        // Runs what the bridge call posted to the main looper so the started intent is recorded
        // before it is read.
        ShadowLooper.idleMainLooper();
        QrProduceActivity qr = Robolectric.buildActivity(QrProduceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        if (!url.isEmpty()) { // Glide delivers the icon from its own thread
            idleUntil(() -> ((ImageView) qr.findViewById(R.id.iv_qr)).getDrawable() != null);
        }
        return qr;
    }

    private static Bitmap qrBitmap(Activity qr) {
        // Assumes a BitmapDrawable is set; a null or other drawable makes this throw.
        return ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
    }

    /**
     * Calls the bridge's scan and returns the started-for-result intent with its request code,
     * which result() later answers.
     */
    private IntentForResult startScan() {
        qxa.ScanQRCode();
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private String result(IntentForResult started, Activity scan) {
        // Delivers the scan's result code and intent to main as the answer to that request, as the
        // system does after the scan finishes; the page's reaction is then read from the web
        // view's last loaded URL.
        shadowOf(main).receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        ShadowLooper.idleMainLooper();
        return shadowOf(AppTest.findWebView(main)).getLastLoadedUrl();
    }

    /** NV21: the QR code's luminance amid white, neutral chroma. */
    private static byte[] frame(String content, int width, int height) {
        Bitmap qr = QRCodeEncoder.syncEncodeQRCode(content, 200);
        // NV21 holds width*height luma bytes followed by half as many interleaved V/U bytes; for
        // 640 by 480 that is 307200 plus 153600, 460800 bytes in all.
        byte[] frame = new byte[width * height * 3 / 2];
        // Fills every byte with 0x80, leaving the chroma neutral; the next line overwrites the
        // luma part with white.
        Arrays.fill(frame, (byte) 0x80);
        Arrays.fill(frame, 0, width * height, (byte) 0xff);
        for (int i = 0; i < 200 * 200; i++) {
            // Pixel i of the 200 by 200 code goes to row height/2-100+i/200 and column
            // width/2-100+i%200, centring it; for 640 by 480, pixel 0 lands at row 140, column
            // 220. The code is black and white, so its green channel serves as luminance. Both
            // frame sides must be at least 200 pixels.
            frame[(height / 2 - 100 + i / 200) * width + width / 2 - 100 + i % 200] = (byte) Color.green(qr.getPixel(i % 200, i / 200));
        }
        return frame;
    }

    private PopupWindow showUpdate(String right) {
        // Advances the looper clock 3 s so the delayed popup is shown.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertEquals(right, text(popup, R.id.right_bt));
        // The popup's root layout parameters must centre it on the screen.
        assertEquals(Gravity.CENTER, ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).gravity);
        return popup;
    }

    private static String text(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }
}
