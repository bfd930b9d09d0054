/*
 * Calls the methods of the qxa JavaScript bridge directly, as the page would. It then checks what
 * the host activity does in return: the intents it starts, the toasts and dialogs it shows, and
 * the javascript: URLs it loads back into the web view. setUp builds a fresh main shell and takes
 * the bridge object from its shadow web view. Every bridge call is followed by idle() so that work
 * posted to the main looper runs before the checks. tearDown clears the QQ test account so a
 * logged-in answer cannot leak into the next test.
 */
package com.pelvavik.app;

import static com.pelvavik.app.TestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.PopupWindow;

import com.pelvavik.app.activity.LoginActivity;
import com.pelvavik.app.activity.MainWebActivity;
import com.pelvavik.app.activity.WebActivity;
import com.pelvavik.app.activity.web.WebAppInterface;
import com.pelvavik.app.view.WebView4Scroll;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

/** The jobs of the qxa bridge, called as the page would call them. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private Application app;
    private MainWebActivity main;
    private WebView4Scroll web;
    private WebAppInterface qxa;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        web = AppTest.findWebView(main);
        qxa = (WebAppInterface) shadowOf(web).getJavascriptInterface("qxa");
    }

    @After
    public void tearDown() {
        UMShareAPI.setTestAccount(SHARE_MEDIA.QQ, null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers a package with the shadow package manager. This is how a test makes an app count
     * as installed for the checks that show login buttons or pick share targets.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private String lastUrl() {
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void newPageOpensAndClosesButTheMainShellStays() {
        // Opening a new page starts WebActivity with the URL in its intent instead of loading it
        // in the shell.
        qxa.New_OpenPageWithURL("http://www.shop.example/goods/1");
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is replayed into a real WebActivity to confirm it loads the URL it
        // was given.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView4Scroll pageWeb = AppTest.findWebView(page);
        assertEquals("http://www.shop.example/goods/1", shadowOf(pageWeb).getLastLoadedUrl());

        ((WebAppInterface) shadowOf(pageWeb).getJavascriptInterface("qxa")).Close_CurrentPage();
        // The shell's own bridge also receives Close_CurrentPage, yet only the opened page
        // finishes and the shell stays open.
        qxa.Close_CurrentPage();
        idle();
        assertTrue(page.isFinishing());
        assertFalse(main.isFinishing());

        // An empty Skip_Url makes WebActivity show the load-error toast instead of loading
        // anything.
        Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra("Skip_Url", ""))
                .setup();
        assertEquals(app.getString(R.string.web_load_error), lastToast());
    }

    @Test
    public void thirdPartyLoginShowsInstalledAppsAndReturnsTheAccount() {
        // Only the QQ package is installed, so the QQ login icon is the only one left visible.
        install("com.tencent.mobileqq");
        qxa.NeedLogin();
        idle();
        Intent request = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_qq).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.iv_weixin).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.iv_sina).getVisibility());

        // performClick runs the listener even on a hidden view. With no matching app installed,
        // the Sina login reports an authorization failure.
        login.findViewById(R.id.iv_sina).performClick();
        idle();
        assertEquals("授权失败！", lastToast());
        // With no test account set, the QQ authorization ends as cancelled and the login screen
        // stays open.
        login.findViewById(R.id.iv_qq).performClick();
        idle();
        assertEquals("授权取消！", lastToast());
        assertFalse(login.isFinishing());

        // Once a test account is set, authorization succeeds. The uid and token are stored under
        // LoginUid and LoginToken in the SystemParams preferences, and the login screen finishes.
        UMShareAPI.setTestAccount(SHARE_MEDIA.QQ, "u1", "t1");
        login.findViewById(R.id.iv_qq).performClick();
        idle();
        assertTrue(login.isFinishing());
        SharedPreferences prefs = app.getSharedPreferences("SystemParams", Context.MODE_PRIVATE);
        assertEquals("u1", prefs.getString("LoginUid", null));
        assertEquals("t1", prefs.getString("LoginToken", null));
        ShadowActivity shadowLogin = shadowOf(login);
        // The login result is fed back to the shell by hand, since the shadow does not deliver it.
        // The shell then calls QXLoginSuccess in the page with the uid and token.
        shadowOf(main).receiveResult(request, shadowLogin.getResultCode(), shadowLogin.getResultIntent());
        idle();
        assertEquals("javascript:QXLoginSuccess('u1','t1')", lastUrl());
    }

    @Test
    public void sharePanelSendsToInstalledAppsAndReportsMissingOrCancelled() {
        // Only com.tencent.mm is installed. Item 0 sends a plain ACTION_SEND to that package, with
        // the title as subject and the content and URL joined by a space as text. RESULT_OK then
        // gives the success toast.
        install("com.tencent.mm");
        Intent send = share(0, Activity.RESULT_OK);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm", send.getPackage());
        assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("C http://www.shop.example/g", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("微信分享成功", lastToast());

        qxa.ShareTitleContentShareUrl("T", "C", "http://www.shop.example/g");
        idle();
        // Item 3 points at a package that is not installed, so the panel shows a toast and starts
        // no intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        assertEquals("分享失败,没有安装QQ", lastToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        qxa.ShareTitleContentShareUrl("T", "C", "http://www.shop.example/g");
        idle();
        // Dismissing the panel without a choice starts nothing and leaves the last toast
        // unchanged.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle();
        assertEquals("分享失败,没有安装QQ", lastToast());

        // Item 1 also goes to the installed package. Answering RESULT_CANCELED gives the cancelled
        // toast for that target.
        share(1, Activity.RESULT_CANCELED);
        assertEquals("微信朋友圈分享取消", lastToast());
    }

    /** Shares through the panel's item, the chosen app answering resultCode. */
    private Intent share(int item, int resultCode) {
        // Opens the share panel and checks its five targets in fixed order, so the item indexes
        // used by the tests map onto that list.
        qxa.ShareTitleContentShareUrl("T", "C", "http://www.shop.example/g");
        idle();
        ShadowAlertDialog panel = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("微信", "微信朋友圈", "新浪微博", "QQ", "QQ空间"),
                Arrays.asList(panel.getItems()));
        panel.clickOnItem(item);
        idle();
        // This throws if nothing was started for a result, so callers pass only items whose app is
        // installed.
        Intent send = shadowOf(main).getNextStartedActivityForResult().intent;
        // The result comes back with no data intent, so the result code alone decides which toast
        // appears.
        shadowOf(main).receiveResult(send, resultCode, null);
        idle();
        return send;
    }

    @Test
    public void locationGoesToThePageOnlyWithAFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // With permissions granted but no location known yet, Location sends nothing to the page,
        // and the shell still shows its start URL.
        qxa.Location();
        idle();
        assertEquals("http://www.shop.example/mobile/", lastUrl());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        fix.setTime(System.currentTimeMillis());
        // When a fix arrives, the shell passes latitude and longitude as strings to QXLoction in
        // the page, for example 30.5 and 114.25.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertEquals("javascript:QXLoction('30.5','114.25')", lastUrl());
    }

    @Test
    public void callPhoneAsksFirst() {
        // The number is not dialled at once: a confirm popup opens first, and its right button
        // closes it without starting anything.
        qxa.CallPhone("10086");
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.right_bt).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        qxa.CallPhone("10086");
        idle();
        popup = shadowOf(app).getLatestPopupWindow();
        // The left button starts ACTION_DIAL with a tel: URI. This opens the dialler with the
        // number filled in but does not place the call.
        popup.getContentView().findViewById(R.id.left_bt).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void messageAndMailOpenTheirApps() {
        // SMS and mail open with smsto: and mailto: URIs built from the raw argument.
        qxa.SendMessage("10086");
        idle();
        assertEquals("smsto:10086", shadowOf(main).getNextStartedActivity().getDataString());
        qxa.SendMail("a@shop.example");
        idle();
        assertEquals("mailto:a@shop.example", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void pullToRefreshOnlyAtTheTopWhileOpenAndReloads() {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
        // After OpenRefresh, the pull-to-refresh layout is enabled only while the web view sits at
        // the top. At a scroll position of 100 it is disabled, and back at 0 it is enabled again.
        qxa.OpenRefresh();
        idle();
        web.scrollTo(0, 100);
        assertFalse(swipe.isEnabled());
        web.scrollTo(0, 0);
        assertTrue(swipe.isEnabled());

        // The listener is read from the private field mListener because the layout has no public
        // trigger. The test therefore depends on that field name in the support library. A refresh
        // reloads the web view once.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // After CloseRefresh, returning to the top no longer re-enables the layout.
        qxa.CloseRefresh();
        idle();
        web.scrollTo(0, 50);
        web.scrollTo(0, 0);
        assertFalse(swipe.isEnabled());
    }

    @Test
    public void deviceInfoGoesToThePage() {
        qxa.GetDeviceinfo();
        idle();
        // Device info is the model and the Android release joined by a dash.
        assertEquals("javascript:QXDeviceinfo('" + Build.MODEL + "-" + Build.VERSION.RELEASE + "')", lastUrl());
    }

    @Test
    public void clearCacheDeletesOnlyCroppedPictures() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Gallery/pelvavik");
        // mkdirs returns false when the folder already exists, so this needs fresh external
        // storage for each test.
        assertTrue(dir.mkdirs());
        File crop = new File(dir, "crop_1.jpg");
        File other = new File(dir, "photo.jpg");
        assertTrue(crop.createNewFile() && other.createNewFile());
        qxa.ClearCache();
        idle();
        // ClearCache removes crop_1.jpg but keeps photo.jpg in the same folder, then shows the
        // done toast.
        assertFalse(crop.exists());
        assertTrue(other.exists());
        assertEquals("清理完成", lastToast());
    }

    @Test
    public void browserAndBaiduMapOpenTheirApps() {
        qxa.OpenSystemBrowser("http://www.shop.example/a");
        // Both calls run before a single idle. Only the browser intent is started, because no map
        // app is installed and the map call shows a toast instead.
        qxa.OpenBaiDuMap("A", "1", "2", "B", "3", "4");
        idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.shop.example/a", view.getDataString());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("没有安装百度地图", lastToast());

        install("com.baidu.BaiduMap");
        qxa.OpenBaiDuMap("A", "1", "2", "B", "3", "4");
        idle();
        // The six arguments fill origin name, latitude, longitude and then destination name,
        // latitude, longitude, in that order.
        assertEquals("baidumap://map/direction?origin=latlng:1,2|name:A&destination=latlng:3,4|name:B",
                shadowOf(main).getNextStartedActivity().getDataString());

        shadowOf(app).checkActivities(true); // no app for these
        // With activity checking on, an unresolvable URL such as x:y ends in the load-error toast
        // instead of an exception.
        qxa.OpenSystemBrowser("x:y");
        idle();
        assertEquals(main.getString(R.string.web_load_error), lastToast());
        // A null URL must not crash; the test passes as long as idling completes without an
        // exception.
        qxa.OpenSystemBrowser(null);
        idle();
    }
}
