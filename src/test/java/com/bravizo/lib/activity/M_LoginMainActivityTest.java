/*
 * Drives the app's account flows end to end against an in-process server, starting each test as a
 * guest on the main screen and reaching the login main screen through the personal tab. Tests type
 * into fields and click views, then let M_Host follow screens as they start (next) and finish
 * (back), with run(ms) giving queued work and server replies time to land. Helpers chain in a
 * fixed order: loginMain first, then signIn, then safety for the account-safety screens.
 * Assertions check both what the screen shows and what the server's M_Store records. Every test
 * shares that store, so each one creates or signs in under its own user name.
 */
package com.bravizo.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.reader.hd.wxapi.WXEntryActivity;
import com.bravizo.server.M_DocServer;
import com.bravizo.server.M_Store;
import com.bravizo.start.M_Host;
import com.bravizo.start.M_ServerRunner;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Accounts: each flow from M_LoginMainActivity as a guest reaches it (main screen, tab "我的"). */
@RunWith(M_ServerRunner.class)
public class M_LoginMainActivityTest {

    /**
     * Fetched through M_DocServer.get() on every call, so each test reads whatever store the
     * running server holds.
     */
    private static M_Store store() {
        return M_DocServer.get().m_store;
    }

    /**
     * A substring test over every text M_Host reports, so a short name also matches a longer label
     * that contains it.
     */
    private static boolean shows(String text) {
        return M_Host.texts().stream().anyMatch(t -> t.contains(text));
    }

    /**
     * Sets the text directly on the current screen's field, without any key events, replacing
     * whatever was there before.
     */
    private static void type(int id, String text) {
        ((EditText) M_Host.current().findViewById(id)).setText(text);
    }

    /** scrolls the screen's list down to the row, as the user does, and taps it */
    private static void scrollAndClick(int id) {
        // The row may sit below the visible part of a scrolling list, and a tap there would miss
        // it.
        View v = M_Host.current().findViewById(id);
        // Walks up every ancestor, not just the direct parent, so a ScrollView several levels up
        // is still found.
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            // Scrolls by the row's top offset, which moves the row up toward the visible area.
            if (p instanceof ScrollView) ((ScrollView) p).scrollTo(0, v.getTop());
        }
        // Gives the scroll time to settle before the tap is sent.
        M_Host.run(100);
        assertTrue(M_Host.click(id));
    }

    /** a guest on the main screen taps "点击登录" on the personal tab */
    private static Activity loginMain() {
        // A null argument opens the main screen with no user signed in.
        M_Host.toMain(null);
        assertTrue(M_Host.click(R.id.main_tab_personal));
        // Lets the personal tab lay out before its text is searched for.
        M_Host.run(500);
        assertTrue(M_Host.clickText("点击登录"));
        // next() returns the activity that the tap just started.
        Activity a = M_Host.next();
        assertTrue(a instanceof M_LoginMainActivity);
        return a;
    }

    /** on the login screen: account + password, confirm; the server's reply is handled */
    private static void passwordLogin(String name, String password) {
        // Both fields are overwritten on each call, so a second attempt on the same screen starts
        // from clean input.
        type(R.id.login_username, name);
        type(R.id.login_password, password);
        assertTrue(M_Host.click(R.id.login_cofirm_btn));
        // The 2000 ms covers the request and its reply; nothing is asserted here, because callers
        // use this for both failed and successful attempts.
        M_Host.run(2000);
    }

    /** from the login main screen to the login screen, sign in, back on the main screen (personal tab) */
    private static void signIn(String name, String password) {
        // Precondition: the login main screen is the current screen, as loginMain leaves it.
        assertTrue(M_Host.click(R.id.login_main_to_login));
        assertTrue(M_Host.next() instanceof M_LoginActivity);
        passwordLogin(name, password);
        // A successful sign-in finishes the login screen and then the login main screen, in that
        // order, which leaves the main screen on top.
        assertTrue(M_Host.back() instanceof M_LoginMainActivity);
        assertTrue(M_Host.back() instanceof M_MainActivity);
        M_Host.run(1000);
    }

    /** main screen (signed in) → settings → account safety */
    private static Activity safety() {
        // Precondition: a signed-in user on the main screen's personal tab, as signIn leaves it.
        scrollAndClick(R.id.personal_to_setting);
        assertTrue(M_Host.next() instanceof M_PersonalSettingActivity);
        scrollAndClick(R.id.personal_setting_safe);
        Activity a = M_Host.next();
        assertTrue(a instanceof M_PersonalSafeActivity);
        // Lets the safety screen load its bound or unbound states before callers read them.
        M_Host.run(1000);
        return a;
    }

    /**
     * Creates the account directly in the store, skipping registration, so a test can start
     * already holding a known user.
     */
    private static M_Store.User newUser(String name, String password) {
        // Locks on the store object while the server may also be handling requests against it.
        synchronized (store()) {
            return store().newUser(name, password, name + "@example.com");
        }
    }

    /** register (username, email, password, agreement), the basic-info screen, back on the main screen signed in */
    @Test
    public void registerShowsSignedIn() {
        // Starts from the login main screen reached as a guest.
        loginMain();
        assertTrue(M_Host.click(R.id.login_main_to_register));
        assertTrue(M_Host.next() instanceof M_RegisterActivity);
        type(R.id.register_email, "reader6@example.com");
        type(R.id.register_username, "reader6");
        type(R.id.register_password, "secret66a");
        assertTrue(M_Host.click(R.id.register_check_box_confir_privacy));
        assertTrue(M_Host.click(R.id.register_cofirm_btn));
        M_Host.run(2000);
        assertTrue(M_Host.next() instanceof M_RegisterBasicInfoActivity);
        // Checks the store directly: the password is held exactly as it was typed.
        assertEquals("secret66a", store().byLogin("reader6").pwd);
        assertTrue(shows("性别") && shows("地区"));
        assertTrue(M_Host.click(R.id.register_base_info_cbx3));
        // Tapping the third checkbox leaves it checked.
        assertTrue(((CheckBox) M_Host.current().findViewById(R.id.register_base_info_cbx3)).isChecked());
        // the avatar: from the album (the gallery answers with a picture), cropped and uploaded
        Activity basic = M_Host.current();
        assertTrue(M_Host.click(R.id.register_base_info_face_img));
        assertTrue(M_Host.clickText("手机相册"));
        // Captures the gallery intent the app started, so the test can answer it the way a gallery
        // app would.
        Intent gallery = shadowOf(basic.getApplication()).getNextStartedActivity();
        // A RESULT_OK reply whose data is the file URI of a real PNG, which the crop screen can
        // then decode.
        shadowOf(basic).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(basic))));
        assertTrue(M_Host.next() instanceof M_CropIconActivityBackup);
        assertTrue(M_Host.click(R.id.crop_image_save));
        M_Host.run(2000);
        assertTrue(M_Host.back() instanceof M_RegisterBasicInfoActivity);
        // After cropping and saving, the server holds an avatar for the new user.
        assertTrue(store().byLogin("reader6").face != null);
        // Confirming unwinds four screens in order: basic info, register, login main, and finally
        // main.
        assertTrue(M_Host.click(R.id.register_base_info_confirm_btn));
        assertTrue(M_Host.back() instanceof M_RegisterActivity);
        assertTrue(M_Host.back() instanceof M_LoginMainActivity);
        assertTrue(M_Host.back() instanceof M_MainActivity);
        M_Host.run(2000);
        assertEquals("reader6", M_AppContext.getM_user().getUsername());
        assertTrue(shows("reader6"));
        assertTrue(!shows("点击登录"));
    }

    /** sign in with account and password, then sign out in the settings */
    @Test
    public void passwordSignInAndSignOut() {
        loginMain();
        signIn(M_Store.DEMO_LOGIN, M_Store.DEMO_PASSWORD);
        assertEquals(M_Store.DEMO_LOGIN, M_AppContext.getM_user().getUsername());
        // The personal tab shows the nickname held in the store, not the login name.
        assertTrue(shows(store().byLogin(M_Store.DEMO_LOGIN).nick));

        scrollAndClick(R.id.personal_to_setting);
        assertTrue(M_Host.next() instanceof M_PersonalSettingActivity);
        // Signing out finishes the settings screen and lands directly on the main screen.
        scrollAndClick(R.id.personal_setting_log_out);
        assertTrue(M_Host.back() instanceof M_MainActivity);
        assertTrue(M_AppContext.isDefaultUser());
        // After sign-out, the nickname label goes back to the sign-in prompt.
        assertEquals("点击登录", ((TextView) M_Host.current().findViewById(R.id.personal_nickname)).getText().toString());
    }

    /** a wrong password shows the server's message; the next try asks for the slider check first, then signs in */
    @Test
    public void wrongPasswordThenSliderCheck() {
        loginMain();
        assertTrue(M_Host.click(R.id.login_main_to_login));
        // A cast is needed here because the slider popup is read from the login screen's own
        // field.
        M_LoginActivity login = (M_LoginActivity) M_Host.next();
        passwordLogin(M_Store.DEMO_LOGIN, "wrong-password");
        // The message shown under the fields is the server's own text.
        assertEquals("用户名或密码错误", ((TextView) login.findViewById(R.id.login_tip)).getText().toString());
        assertTrue(M_AppContext.isDefaultUser());

        passwordLogin(M_Store.DEMO_LOGIN, M_Store.DEMO_PASSWORD);
        // The correct password alone does not sign in after a failure; the slider check must come
        // first.
        assertTrue(M_AppContext.isDefaultUser());
        assertTrue(login.m_checkPopupWindow.isShowing());
        SeekBar bar = login.m_checkPopupWindow.getContentView().findViewById(R.id.check_code_seekbar);
        // Drags the slider: down at x=1, then ten moves every 50 ms, each a tenth further (x=1
        // gives width*0.1 at t+50, x=10 gives the full width at t+500), then up at the full width
        // at t+600.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 10, 0));
        for (int x = 1; x <= 10; x++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * x, MotionEvent.ACTION_MOVE, bar.getWidth() * x / 10f, 10, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, bar.getWidth(), 10, 0));
        // The check and the sign-in that follows it both need server round-trips.
        M_Host.run(2000);
        assertEquals(M_Store.DEMO_LOGIN, M_AppContext.getM_user().getUsername());
        // Once the user is signed in, the login screen closes itself.
        assertTrue(login.isFinishing());
    }

    /** sign in by phone and SMS code */
    @Test
    public void phoneCodeSignIn() {
        String phone = "13900003333";
        loginMain();
        assertTrue(M_Host.click(R.id.login_main_to_login));
        assertTrue(M_Host.next() instanceof M_LoginActivity);
        assertTrue(M_Host.click(R.id.login_top_mobile_login_btn));
        type(R.id.mobild_number, phone);
        // Asks the server to send a code to the typed number; the toast confirms the request.
        assertTrue(M_Host.click(R.id.mobild_code_show));
        M_Host.run(1000);
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
        // The code is read back from the store for this number, standing in for the SMS the user
        // would receive.
        type(R.id.mobild_code, store().m_smsCode(phone));
        assertTrue(M_Host.click(R.id.mobile_cofirm_btn));
        M_Host.run(2000);
        assertTrue(M_Host.back() instanceof M_LoginMainActivity);
        assertTrue(M_Host.back() instanceof M_MainActivity);
        M_Host.run(1000);
        assertEquals(phone, M_AppContext.getM_user().getUsername());
        // The nickname created for a phone sign-in carries the number's last four digits, here
        // 3333.
        assertTrue(shows("用户3333"));
    }

    /** recover a password (username + email), the new one comes by mail; sign in with it */
    @Test
    public void recoverPassword() {
        // The user exists before the flow starts, so recovery can match its name and email.
        newUser("reader7", "forgotten7");
        loginMain();
        assertTrue(M_Host.click(R.id.login_main_to_login));
        Activity login = M_Host.next();
        assertTrue(M_Host.click(R.id.login_to_find_password));
        assertTrue(M_Host.next() instanceof M_FindPasswordActivity);
        type(R.id.find_password_username, "reader7");
        type(R.id.find_password_email, "reader7@example.com");
        assertTrue(M_Host.click(R.id.find_password_cofirm_btn));
        M_Host.run(1000);
        assertTrue(M_Host.next() instanceof M_FindPasswordSuccessActivity);
        assertTrue(shows("reader7@example.com"));
        // Recovery replaces the stored password; the new one is read from the store, standing in
        // for the mail.
        String mailed = store().byLogin("reader7").pwd;
        assertTrue(!"forgotten7".equals(mailed));
        assertTrue(M_Host.click(R.id.find_password_cofirm_btn));
        // the login screen comes back with the username filled in, not a second one over the "sent" screen
        assertTrue(M_Host.next() == login);
        assertEquals("reader7", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
        // The login screen reached again here is the first one, so signing in happens on it.
        passwordLogin("reader7", mailed);
        assertEquals("reader7", M_AppContext.getM_user().getUsername());
        assertTrue(M_Host.back() instanceof M_LoginMainActivity);
    }

    /** change the password in account safety (old one checked first), sign out, sign in with the new one */
    @Test
    public void changePasswordThenSignIn() {
        newUser("reader40", "oldpass40");
        loginMain();
        signIn("reader40", "oldpass40");
        safety();
        assertTrue(M_Host.click(R.id.personal_setting_safe_password));
        // The old password goes into the dialog's input field, since the dialog has no resource ID
        // the test can use.
        dialogInput().setText("oldpass40");
        assertTrue(M_Host.clickText("确定"));
        M_Host.run(1000);
        // Only after the old password is accepted does the reset screen open.
        assertTrue(M_Host.next() instanceof M_PersonalSafeResetPassword);
        type(R.id.personal_setting_safe_password_input_1, "newpass40");
        type(R.id.personal_setting_safe_password_input_2, "newpass40");
        assertTrue(M_Host.click(R.id.personal_safe_password_confirm));
        M_Host.run(1000);
        // The two inputs must match; both are given the same value here.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Leaving reset and safety returns to the settings screen, where sign-out is found.
        assertTrue(M_Host.back() instanceof M_PersonalSafeActivity);
        assertTrue(M_Host.back() instanceof M_PersonalSettingActivity);
        scrollAndClick(R.id.personal_setting_log_out);
        assertTrue(M_Host.back() instanceof M_MainActivity);
        // When signed out, tapping the header opens the login main screen.
        scrollAndClick(R.id.personal_header);
        assertTrue(M_Host.next() instanceof M_LoginMainActivity);
        signIn("reader40", "newpass40");
        assertEquals("reader40", M_AppContext.getM_user().getUsername());
        assertTrue(shows("reader40"));
    }

    /** bind a phone in account safety with an SMS code */
    @Test
    public void bindPhone() {
        String phone = "13700004040";
        newUser("reader41", "secret41a");
        loginMain();
        signIn("reader41", "secret41a");
        safety();
        // A new account starts without a phone.
        assertEquals("未绑定", ((TextView) M_Host.current().findViewById(R.id.personal_setting_safe_phone_text)).getText().toString());
        assertTrue(M_Host.click(R.id.personal_setting_safe_phone));
        assertTrue(M_Host.next() instanceof M_PersonalSafeBindingPhoneActivity);
        bindWithCode(phone);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(M_Host.back() instanceof M_PersonalSafeActivity);
        M_Host.run(1000);
        // The safety screen refreshes its state when it comes back into view, after the run lets
        // the reply land.
        assertEquals("已绑定", ((TextView) M_Host.current().findViewById(R.id.personal_setting_safe_phone_text)).getText().toString());
        // The store holds the bound number.
        assertEquals(phone, store().byLogin("reader41").phone);
    }

    /** on the phone binding screen: the phone, its SMS code from the server, confirm */
    private void bindWithCode(String phone) {
        // Precondition: the phone binding screen is current.
        type(R.id.phone_number_edit, phone);
        assertTrue(M_Host.click(R.id.get_check_code));
        M_Host.run(1000);
        // Without a prior code request for this number, the store would hold no code to read.
        type(R.id.phone_code_edit, store().m_smsCode(phone));
        assertTrue(M_Host.click(R.id.confirm_btn));
        M_Host.run(1000);
    }

    /** the change-phone screen (a link opens it): "修改手机号" binds the new phone with its SMS code */
    @Test
    public void changePhoneBindsNew() {
        String phone = "13700004444";
        newUser("reader44", "secret44a");
        loginMain();
        signIn("reader44", "secret44a");
        // Opened directly with an explicit intent rather than through a menu.
        M_Host.current().startActivity(new Intent(M_Host.current(), M_PersonalSafechangePhoneActivity.class));
        assertTrue(M_Host.next() instanceof M_PersonalSafechangePhoneActivity);
        assertTrue(M_Host.click(R.id.change_phone_btn));
        assertTrue(M_Host.next() instanceof M_PersonalSafeBindingPhoneActivity);
        bindWithCode(phone);
        assertEquals(phone, store().byLogin("reader44").phone);
    }

    /** bind WeChat in account safety: WeChat's answer (state doc88_bind) binds it to this account, no new account; then the network ID */
    @Test
    public void bindWeChat() {
        newUser("reader42", "secret42a");
        loginMain();
        signIn("reader42", "secret42a");
        safety();
        assertTrue(M_Host.click(R.id.personal_setting_safe_weixin));
        assertTrue(M_Host.click(R.id.positiveButton));   // 继续
        // With no WeChat app installed, only the message appears, and the flow continues from the
        // app's answer below.
        assertEquals("对不起，您没有安装微信", ShadowToast.getTextOfLatestToast());
        // The user count is recorded so the test can show the answer binds to the signed-in
        // account rather than creating one.
        int users = store().users.size();
        SendAuth.Resp resp = new SendAuth.Resp();   // the answer the WeChat app would deliver
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code42";
        resp.state = "doc88_bind";
        // A fresh WXEntryActivity receives the response, as it would when the WeChat app calls
        // back.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        M_Host.run(2000);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!store().byLogin("reader42").wxUnionid.isEmpty());
        // The same count as before: no new account was created.
        assertEquals(users, store().users.size());
        // The network-ID bind needs no outside answer; it completes after the confirm button and a
        // server reply.
        assertTrue(M_Host.click(R.id.personal_setting_safe_auth));   // the network ID: its bind answers for itself
        assertTrue(M_Host.click(R.id.positiveButton));
        M_Host.run(2000);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已绑定", ((TextView) M_Host.current().findViewById(R.id.personal_setting_safe_auth_text)).getText().toString());
        // Setting up a second account to try the same identities.
        assertTrue(M_Host.back() instanceof M_PersonalSettingActivity);   // a second account, same phone, same identities: refused
        scrollAndClick(R.id.personal_setting_log_out);
        assertTrue(M_Host.back() instanceof M_MainActivity);
        newUser("reader43", "secret43a");
        scrollAndClick(R.id.personal_header);
        assertTrue(M_Host.next() instanceof M_LoginMainActivity);
        signIn("reader43", "secret43a");
        safety();
        assertTrue(M_Host.click(R.id.personal_setting_safe_weixin));
        assertTrue(M_Host.click(R.id.positiveButton));
        // The same response object is reused, so its code refers to the identity already bound to
        // reader42.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        M_Host.run(2000);
        assertEquals("该微信已绑定其他账号", ShadowToast.getTextOfLatestToast());
        // On refusal, the label stays on its unbound text.
        assertEquals("未绑定", ((TextView) M_Host.current().findViewById(R.id.personal_setting_safe_weixin_text)).getText().toString());
        assertTrue(M_Host.click(R.id.personal_setting_safe_auth));
        assertTrue(M_Host.click(R.id.positiveButton));
        M_Host.run(2000);
        assertEquals("该网络身份已绑定其他账号", ShadowToast.getTextOfLatestToast());
        assertEquals("未绑定", ((TextView) M_Host.current().findViewById(R.id.personal_setting_safe_auth_text)).getText().toString());
        assertTrue(M_Host.back() instanceof M_PersonalSettingActivity);   // the network-ID sign-in still opens the first
        scrollAndClick(R.id.personal_setting_log_out);
        assertTrue(M_Host.back() instanceof M_MainActivity);
        scrollAndClick(R.id.personal_header);
        assertTrue(M_Host.next() instanceof M_LoginMainActivity);
        // Signing in by network ID opens the account it was first bound to, reader42, not the one
        // bound last.
        assertTrue(M_Host.click(R.id.login_main_to_qq_login));
        M_Host.run(1000);
        assertEquals("reader42", M_AppContext.getM_user().getUsername());
    }

    /**
     * no WeChat app here: the "not installed" message, back closes the waiting dialog; network-ID sign-in: the
     * first time bind-or-create ("创建新账号" signs in), after signing out straight in
     */
    @Test
    public void weChatAndNetworkId() {
        loginMain();
        // The waiting dialog stays open after the message until it is closed.
        assertTrue(M_Host.click(R.id.login_main_to_wx_login));
        assertEquals("对不起，您没有安装微信", ShadowToast.getTextOfLatestToast());
        Dialog waiting = ShadowDialog.getLatestDialog();
        // A back press on the dialog dismisses it.
        waiting.onBackPressed();
        assertTrue(!waiting.isShowing());
        assertTrue(M_Host.click(R.id.login_main_to_qq_login));
        M_Host.run(1000);
        // The first network-ID sign-in asks whether to bind or create; the positive button creates
        // a new account.
        assertTrue(M_Host.click(R.id.positiveButton));   // 创建新账号
        M_Host.run(1000);
        assertTrue(M_Host.back() instanceof M_MainActivity);
        // The generated name is kept so the second sign-in can be matched against it.
        String name = M_AppContext.getM_user().getUsername();
        scrollAndClick(R.id.personal_to_setting);
        assertTrue(M_Host.next() instanceof M_PersonalSettingActivity);
        scrollAndClick(R.id.personal_setting_log_out);
        assertTrue(M_Host.back() instanceof M_MainActivity);
        scrollAndClick(R.id.personal_header);
        assertTrue(M_Host.next() instanceof M_LoginMainActivity);
        assertTrue(M_Host.click(R.id.login_main_to_qq_login));
        M_Host.run(1000);
        // The second time, the same identity signs straight into the account made before, with no
        // prompt.
        assertEquals(name, M_AppContext.getM_user().getUsername());
        assertTrue(M_Host.current().isFinishing());
    }

    /** a photo in the album: a real PNG */
    private static File picture(Activity a) {
        // A 400x400 bitmap filled with one opaque color; the crop screen needs a decodable image.
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        // Written to the activity's cache directory; the same name is overwritten on each call.
        File f = new File(a.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // An I/O failure fails the test instead of passing an unreadable file on to the crop
            // screen.
            throw new AssertionError(e);
        }
        return f;
    }

    /** the input field of the dialog on screen */
    private static EditText dialogInput() {
        // The shown list can also hold dialogs already dismissed, so only those still showing are
        // searched.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Takes the first EditText found in the showing dialog's view tree.
            EditText e = d.isShowing() ? find(d.getWindow().getDecorView(), EditText.class) : null;
            if (e != null) return e;
        }
        // Reached when no showing dialog holds an input field.
        throw new AssertionError("no dialog with an input field");
    }

    /**
     * Searches depth-first in pre-order, so a view that matches is returned before any of its
     * children are checked.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        // Only a ViewGroup has children to search.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        // null means neither v nor anything below it matches the type.
        return null;
    }
}
