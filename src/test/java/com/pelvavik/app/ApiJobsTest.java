/*
 * Robolectric tests that drive login, register, password reset, payment and photo upload end to
 * end against a local ShopApiServer. Each test builds MainWebActivity, calls the object the page
 * sees as qxa, follows each started-for-result activity with open and feeds its result back with
 * answer, then checks the javascript URL last loaded into the page. Network calls run on real
 * threads, so idleUntil polls for toasts, server state or page URLs. The base-URL property, which
 * tests redirect to a closed port or back to the server, is cleared after each test.
 */
package com.pelvavik.app;

import static com.pelvavik.app.TestSupport.idleUntil;
import static com.pelvavik.app.TestSupport.lastToast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvavik.app.activity.LoginActivity;
import com.pelvavik.app.activity.MainWebActivity;
import com.pelvavik.app.activity.RegisterOrModifyActivity;
import com.pelvavik.app.activity.web.WebAppInterface;
import com.pelvavik.app.http.HttpClient;
import com.pelvavik.app.http.MainService;
import com.pelvavik.app.model.params.LoginParam;
import com.pelvavik.app.model.params.RegisterParam;
import com.pelvavik.app.model.params.VerificationCodeParam;
import com.pelvavik.app.server.ShopApiServer;
import com.pelvavik.app.utils.MD5Util;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.yancy.gallerypick.activity.GalleryPickActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;

/** Login, register, password reset, payment and photo upload against the shop API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiJobsTest {

    /**
     * Passes Tools.isMobile and serves as username and tel throughout.
     */
    private static final String PHONE = "13800138000";
    /**
     * Request code expected both when the page starts LoginActivity and when Login starts the
     * register or reset form.
     */
    private static final int LOGIN = 223;

    private ShopApiServer server;
    private MainWebActivity main;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, stopped in tearDown. FileProvider caches path strategies per
        // authority in a static map, so it is emptied to drop paths resolved in an earlier test.
        server = TestSupport.startServer();
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear(); // last test's folders
    }

    @After
    public void tearDown() {
        server.stop();
        // Pingpp's test result is static, so a value set by one test would carry into the next.
        Pingpp.setTestResult(null);
        System.clearProperty("shop.api.url");
    }

    /**
     * Registers through the API, logs in through the page's NeedLogin path, and expects the page
     * to get QXLoginSuccess with that uid and a token.
     */
    @Test
    public void loginFromThePageHandsTheUserToThePage() throws Exception {
        String uid = register();
        LoginActivity login = openLogin();
        fill(login, R.id.edit_user_name, PHONE, R.id.edit_password, "secret1", R.id.btn_login);
        // Login finishes with a result that MainWebActivity turns into the javascript call checked
        // next.
        answer(main, login);
        assertTrue(page().matches(loginUrl(uid)));
    }

    /**
     * Each rejection leaves LoginActivity open: empty name, a number failing isMobile, a
     * three-character password, a wrong password answered by the server, and a server that cannot
     * be reached.
     */
    @Test
    public void loginRejectsBadInputWrongPasswordAndNoServer() throws Exception {
        register();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        loginFails(login, "", "secret1", login.getString(R.string.login_user_name_empty));
        loginFails(login, "12345678901", "secret1", login.getString(R.string.login_user_name_error));
        loginFails(login, PHONE, "123", login.getString(R.string.login_password_length_error));
        loginFails(login, PHONE, "secret2", "用户名或密码错误");
        // Nothing listens on this port, so the connection is refused and the generic network error
        // is shown.
        System.setProperty("shop.api.url", closedUrl());
        loginFails(login, PHONE, "secret1", login.getString(R.string.network_default_error));
    }

    /**
     * Login's register link opens the form, the code arrives, registration succeeds and Login
     * hands back to the page; the uid on the page must equal the one a direct API login returns.
     */
    @Test
    public void registerFromLoginCountsDownAndLogsIn() throws Exception {
        String url = viaRegisterOrModify(R.id.tv_register, "secret1");
        assertTrue(url.matches(loginUrl(apiLogin("secret1"))));
    }

    /**
     * After a reset the new password logs in through the API and returns the same uid.
     */
    @Test
    public void resetFromLoginSetsTheNewPasswordAndLogsIn() throws Exception {
        String uid = register();
        assertTrue(viaRegisterOrModify(R.id.tv_forget_password, "newpass1").matches(loginUrl(uid)));
        assertEquals(uid, apiLogin("newpass1"));
    }

    /**
     * First the code request fails because no server answers, so a toast appears and the button
     * goes back to its idle label; then a real code is sent, but resetting a number never
     * registered fails with the server's message and the form stays open.
     */
    @Test
    public void codeFailureRestoresTheButtonAndUnknownNumberCannotReset() throws Exception {
        RegisterOrModifyActivity reset = Robolectric.buildActivity(RegisterOrModifyActivity.class,
                new Intent().putExtra(RegisterOrModifyActivity.IS_REGISTER, false)).setup().get();
        TextView send = reset.findViewById(R.id.bt_send_verification);
        System.setProperty("shop.api.url", closedUrl());
        ((TextView) reset.findViewById(R.id.edt_phone)).setText(PHONE);
        send.performClick();
        idleUntil(() -> reset.getString(R.string.register_or_modify_send_verification_code_fail).equals(lastToast()));
        assertEquals("发送验证码", send.getText().toString());

        System.setProperty("shop.api.url", server.getUrl());
        send.performClick();
        idleUntil(() -> server.getCode(PHONE) != null);
        fill(reset, R.id.edt_verification, server.getCode(PHONE), R.id.edt_password, "newpass1", R.id.bt_login);
        idleUntil(() -> "该手机号未注册".equals(lastToast()));
        assertFalse(reset.isFinishing());
    }

    /**
     * The charge from postCreateOrder goes to Ping++'s PaymentActivity; with no test result the
     * page gets QXEndPay('0'), and after setTestResult("success") it gets QXEndPay('1').
     */
    @Test
    public void payHandsTheChargeToPingppAndReportsTheResult() throws Exception {
        WebAppInterface qxa = openMain();
        qxa.QuickpaymentWithTypeAndOrderno("alipay", "NO1");
        PaymentActivity payment = open(main, PaymentActivity.class, Pingpp.REQUEST_CODE_PAYMENT);
        // The charge extra is the server's data object, which carries the order number passed in.
        assertEquals("NO1", new JSONObject(payment.getIntent().getStringExtra("charge")).getString("order_no"));
        answer(main, payment);
        assertEquals("javascript:QXEndPay('0')", page());

        Pingpp.setTestResult("success");
        qxa.QuickpaymentWithTypeAndOrderno("alipay", "NO1");
        answer(main, open(main, PaymentActivity.class, Pingpp.REQUEST_CODE_PAYMENT));
        assertEquals("javascript:QXEndPay('1')", page());
    }

    /**
     * An unsupported channel stops before any payment screen: a toast, QXEndPay('0') and no
     * activity started.
     */
    @Test
    public void payWithAnUnknownChannelEndsUnpaid() throws Exception {
        openMain().QuickpaymentWithTypeAndOrderno("bitcoin", "NO1");
        idleUntil(() -> "javascript:QXEndPay('0')".equals(page()));
        assertEquals("支付方式不支持", lastToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /**
     * Native graphics mode lets Bitmap compress write real image data; the picker issues
     * ACTION_PICK, gets a real PNG back, and the upload reply gives the page a path under
     * /upload/.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumPhotoIsUploadedAndItsPathGoesToThePage() throws Exception {
        GalleryPickActivity picker = pickFromPopup("相册");
        IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked image is a real 80 by 60 PNG in the app's cache folder.
        File image = new File(main.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        answer(main, picker);
        // The name between /upload/ and .jpg may be any word or dash characters, so only the shape
        // of the path returned by the upload is fixed; a PNG input still ends as .jpg.
        idleUntil(() -> page().matches("javascript:QXGetImageWithPath\\('/upload/[-\\w]+\\.jpg'\\)"));
    }

    /**
     * An OK camera result with no data intent means no picture, and a failure toast is expected.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraThatTakesNoPictureToastsTheFailure() throws Exception {
        GalleryPickActivity picker = pickFromPopup("相机");
        IntentForResult shot = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        shadowOf(picker).receiveResult(shot.intent, Activity.RESULT_OK, null);
        answer(main, picker);
        assertEquals("选择图片失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the main activity and returns the object registered under the JavaScript name qxa,
     * which tests call as the page would.
     */
    private WebAppInterface openMain() {
        main = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        return (WebAppInterface) shadowOf(AppTest.findWebView(main)).getJavascriptInterface("qxa");
    }

    /**
     * The app's calls into the page arrive as javascript URLs, so the last loaded URL is the
     * latest call.
     */
    private String page() {
        return shadowOf(AppTest.findWebView(main)).getLastLoadedUrl();
    }

    /**
     * NeedLogin from the page must start LoginActivity with request code LOGIN.
     */
    private LoginActivity openLogin() throws Exception {
        openMain().NeedLogin();
        return open(main, LoginActivity.class, LOGIN);
    }

    /** Login → register / reset form → code, password → back through Login to the page. */
    private String viaRegisterOrModify(int link, String password) throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(link).performClick();
        // The form is started by Login, not by the page, with the same request code.
        RegisterOrModifyActivity form = open(login, RegisterOrModifyActivity.class, LOGIN);
        ((TextView) form.findViewById(R.id.edt_phone)).setText(PHONE);
        TextView send = form.findViewById(R.id.bt_send_verification);
        send.performClick();
        // The code request runs asynchronously; wait until the server holds a code for PHONE.
        idleUntil(() -> server.getCode(PHONE) != null);
        // After a successful send the button shows a countdown, digits followed by S, such as 59S.
        assertTrue(send.getText().toString().matches("\\d+S"));
        fill(form, R.id.edt_verification, server.getCode(PHONE), R.id.edt_password, password, R.id.bt_login);
        // Results unwind in order: the form to Login, then Login to the page.
        answer(login, form);
        answer(main, login);
        return page();
    }

    /**
     * Opens the picture popup through ShowCamera, clicks the item whose text matches, and expects
     * GalleryPickActivity started with request code 1995.
     */
    private GalleryPickActivity pickFromPopup(String item) throws Exception {
        openMain().ShowCamera();
        // The popup is shown by a posted task, so the looper runs before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<View> found = new ArrayList<>();
        popup.getContentView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches contained text ignoring case; the first match is clicked.
        found.get(0).performClick();
        return open(main, GalleryPickActivity.class, 1995);
    }

    /**
     * Fills and submits, waits for the expected toast, and requires the activity to still be open,
     * so no result went back.
     */
    private void loginFails(LoginActivity login, String name, String password, String toast) throws Exception {
        fill(login, R.id.edit_user_name, name, R.id.edit_password, password, R.id.btn_login);
        idleUntil(() -> toast.equals(lastToast()));
        assertFalse(login.isFinishing());
    }

    /**
     * Sets two fields by id and clicks a button; serves both LoginActivity and the register form.
     */
    private static void fill(Activity activity, int first, String firstText, int second, String secondText, int button) {
        ((TextView) activity.findViewById(first)).setText(firstText);
        ((TextView) activity.findViewById(second)).setText(secondText);
        activity.findViewById(button).performClick();
    }

    /**
     * Waits for parent to start an activity for result, checks its class and request code, then
     * builds that activity from the same intent so its extras arrive.
     */
    private static <T extends Activity> T open(Activity parent, Class<T> type, int request) throws Exception {
        // peek leaves the intent queued for the get that follows.
        idleUntil(() -> shadowOf(parent).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /**
     * Waits for the child to finish, passes its result code and data to the parent's
     * onActivityResult, then runs the main looper so follow-up work such as loading a javascript
     * URL is done before asserting.
     */
    private static void answer(Activity parent, Activity child) throws Exception {
        idleUntil(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's call: the uid, then the token that the server issued. */
    private static String loginUrl(String uid) {
        // The token pattern takes 36 hex digits or dashes, the length of a UUID string.
        return "javascript:QXLoginSuccess\\('" + uid + "','[-0-9a-f]{36}'\\)";
    }

    /**
     * Logs in through the API without the UI; msg is the uid, and a failure envelope makes execute
     * throw CustomException.
     */
    private static String apiLogin(String password) throws Exception {
        LoginParam param = new LoginParam();
        param.username = PHONE;
        param.password = MD5Util.md5(password);
        return HttpClient.Builder.getMainService().postLogin(param).execute().body().getMsg();
    }

    /** PHONE / secret1 through the app's HttpClient; returns the uid. */
    private String register() throws Exception {
        // Requests a code so the server has one to read back, then registers with both passwords
        // set to the same hash.
        MainService api = HttpClient.Builder.getMainService();
        VerificationCodeParam code = new VerificationCodeParam();
        code.tel = PHONE;
        // The reply is ignored; getCode below reads the code the server issued.
        api.postVerificationCode(code).execute();
        RegisterParam param = new RegisterParam();
        param.username = PHONE;
        param.yzm = server.getCode(PHONE);
        param.password = param.password2 = MD5Util.md5("secret1");
        return api.postRegister(param).execute().body().getMsg();
    }

    /**
     * Binds a free port and closes it at once, so the URL points at a port that refuses
     * connections.
     */
    private static String closedUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }
}
