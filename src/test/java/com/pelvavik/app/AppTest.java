/*
 * Drives the app's screens in Robolectric and checks what each does on start and when the user
 * acts. It covers the guide pager, the main web shell with its URL routing and back handling, the
 * push and analytics set-up with the foreground flag, and the two share-callback activities. Every
 * test builds its activities fresh. findWebView is shared with BridgeTest so both can reach the
 * shell's web view.
 */
package com.pelvavik.app;

import static com.pelvavik.app.TestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.pelvavik.app.activity.MainWebActivity;
import com.pelvavik.app.activity.ShowActivity;
import com.pelvavik.app.activity.web.WebAppInterface;
import com.pelvavik.app.config.SystemParams;
import com.pelvavik.app.view.WebView4Scroll;
import com.pelvavik.app.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** Start and guide, the main web shell, push and analytics set-up, the platform callbacks. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void guideLeadsToTheShopAndIsShownOnce() {
        ActivityController<ShowActivity> guide = Robolectric.buildActivity(ShowActivity.class).setup();
        ViewPager pager = guide.get().findViewById(R.id.vp);
        // The guide has three pages, and only the last one, index 2, leads on to the shop.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        ShowActivity show = guide.recreate().get(); // rotation: the pages come back from saved state
        // The pager is looked up again because the old view went away with the recreated activity.
        pager = show.findViewById(R.id.vp);
        ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView().performClick();
        // Clicking the last page's view finishes the guide and starts MainWebActivity.
        assertTrue(show.isFinishing());
        assertEquals(MainWebActivity.class.getName(),
                shadowOf(show).getNextStartedActivity().getComponent().getClassName());

        // A new guide built after the last page was clicked finishes at once and goes straight to
        // the shell, so the shown-once state outlives the first activity.
        ShowActivity again = Robolectric.buildActivity(ShowActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainWebActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainShellLoadsTheShopWithTheBridge() {
        MainWebActivity main = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        WebView4Scroll web = findWebView(main);
        ShadowWebView shadow = shadowOf(web);
        // The shell starts on the shop's mobile home, ends its user agent with ;QUXUN and
        // registers the bridge under the name qxa.
        assertEquals("http://www.shop.example/mobile/", shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith(";QUXUN"));
        assertTrue(shadow.getJavascriptInterface("qxa") instanceof WebAppInterface);
        // A URL on the shop host is loaded in the same web view, while one on another host is
        // handed to another app through an activity intent. Idling the main looper lets any posted
        // load run before the checks.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.shop.example/goods/2");
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("http://www.shop.example/goods/2", shadow.getLastLoadedUrl());
        assertEquals("http://other.example/", shadowOf(main).getNextStartedActivity().getDataString());

        // With history, back goes back in the web view exactly once.
        shadow.setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());

        // Without history, the first back press only shows the press-again toast, so a single
        // press never closes the shell.
        shadow.setCanGoBack(false);
        main.onBackPressed();
        assertEquals(main.getString(R.string.double_click_exit_app_hint), lastToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void pushAndAnalyticsAreSetUpAndForegroundFollowsTheActivity() {
        // SystemParams and the JPushInterface log already exist before any activity is built, so
        // they come from application start-up.
        assertNotNull(SystemParams.getInstance());
        assertFalse(ShadowLog.getLogsForTag("JPushInterface").isEmpty());
        ActivityController<MainWebActivity> controller = Robolectric.buildActivity(MainWebActivity.class).setup();
        // The foreground flag is static on MApplication: it turns true when the shell resumes and
        // false when it pauses.
        assertTrue(MApplication.isForeground());
        assertFalse(ShadowLog.getLogsForTag("MobclickAgent").isEmpty());
        controller.pause();
        assertFalse(MApplication.isForeground());
    }

    @Test
    public void platformCallbacksOpenAndFinish() {
        // Each callback activity is started with only an action string and no data, and it
        // finishes by itself during setup.
        Activity wx = Robolectric.buildActivity(WXEntryActivity.class, new Intent("weixin")).setup().get();
        Activity wb = Robolectric.buildActivity(WBShareActivity.class, new Intent("weibo")).setup().get();
        assertTrue(wx.isFinishing());
        assertTrue(wb.isFinishing());
    }

    static WebView4Scroll findWebView(Activity activity) {
        // Assumes the web view is the first child of content_layout; the cast fails if anything
        // else sits at index 0.
        return (WebView4Scroll) ((android.view.ViewGroup) activity.findViewById(R.id.content_layout)).getChildAt(0);
    }
}
