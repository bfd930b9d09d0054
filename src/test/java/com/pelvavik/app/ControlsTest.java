/*
 * Shows each of the app's custom dialogs and popup windows over a guide activity. It checks their
 * text, their tap callbacks, and that they close after a choice. The fields are initialised for
 * every test method, since JUnit creates a new instance per test. The taps list therefore starts
 * empty each time and records callback events in order, so one equality check covers them all.
 */
package com.pelvavik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelvavik.app.activity.ShowActivity;
import com.pelvavik.app.view.AgreementPopupWindow;
import com.pelvavik.app.view.BottomPopupWindow;
import com.pelvavik.app.view.ConfirmDialog;
import com.pelvavik.app.view.ConfirmPopupWindow;
import com.pelvavik.app.view.LoadDialog;
import com.pelvavik.app.view.SelectLoginPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The app's dialogs and popups open with their layouts and report their taps. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    /**
     * ShowActivity serves only as a host window; its content view is the anchor for every
     * showAtLocation call.
     */
    private final Activity activity = Robolectric.buildActivity(ShowActivity.class).setup().get();
    private final View anchor = activity.findViewById(android.R.id.content);
    private final ArrayList<String> taps = new ArrayList<>();

    @Test
    public void dialogsShowTheirTextAndConfirm() {
        ConfirmDialog confirm = new ConfirmDialog(activity).setMessage("确认删除?")
                .setOnConfirmListener(() -> taps.add("confirm"));
        confirm.show();
        assertEquals("确认删除?", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        // With no title set, the title view is gone.
        assertEquals(View.GONE, confirm.findViewById(R.id.tv_title).getVisibility());
        confirm.findViewById(R.id.tv_confirm).performClick();
        assertEquals(Arrays.asList("confirm"), taps);
        // Confirming both calls the listener and dismisses the dialog.
        assertFalse(confirm.isShowing());

        LoadDialog load = new LoadDialog(activity, "加载中");
        load.show();
        ViewGroup box = (ViewGroup) load.findViewById(android.R.id.content);
        // The text is reached by position, as the second child of the first child of content, so
        // any change to that layout breaks this lookup.
        assertEquals("加载中", ((TextView) ((ViewGroup) box.getChildAt(0)).getChildAt(1)).getText().toString());
    }

    @Test
    public void popupsReportTheTappedItem() {
        SelectLoginPopupWindow login = new SelectLoginPopupWindow(activity);
        login.setOnPopupWindowListener(which -> taps.add("login " + which));
        login.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        // Tapping the QQ icon reports 2 and closes the popup.
        login.getContentView().findViewById(R.id.iv_qq).performClick();
        assertFalse(login.isShowing());

        BottomPopupWindow bottom = new BottomPopupWindow(activity, new ArrayList<>(Arrays.asList("相机", "相册")));
        bottom.setOnPopupWindowListener(position -> taps.add("bottom " + position));
        bottom.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        ViewGroup items = bottom.getContentView().findViewById(R.id.item_list);
        // Child 2 holds the second label, and clicking it reports position 1. Child indexes in
        // item_list are therefore one more than the item positions.
        assertEquals("相册", ((TextView) items.getChildAt(2)).getText().toString());
        items.getChildAt(2).performClick();
        assertFalse(bottom.isShowing());

        ConfirmPopupWindow popup = new ConfirmPopupWindow(activity, "标题", "内容", "左", "右");
        popup.setPopupWindowListener(new ConfirmPopupWindow.PopupWindowListener() {
            @Override
            public void left(ConfirmPopupWindow pw) {
                taps.add("left");
            }

            @Override
            public void right(ConfirmPopupWindow pw) {
                taps.add("right");
            }
        });
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        popup.getContentView().findViewById(R.id.right_bt).performClick();
        // After reopening, a tap on the content view outside the buttons closes the popup without
        // calling left or right.
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        popup.getContentView().performClick();
        assertFalse(popup.isShowing());
        // The list shows that each callback fired exactly once, in the order the taps happened.
        assertEquals(Arrays.asList("login 2", "bottom 1", "right"), taps);

        AgreementPopupWindow agreement = new AgreementPopupWindow(activity);
        agreement.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        // loadWebUrl loads into the popup's content view, which is itself the WebView.
        agreement.loadWebUrl("http://www.shop.example/agreement");
        assertTrue(agreement.isShowing());
        assertEquals("http://www.shop.example/agreement",
                shadowOf((WebView) agreement.getContentView()).getLastLoadedUrl());
    }
}
