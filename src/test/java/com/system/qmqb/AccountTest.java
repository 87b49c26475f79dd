/*
 * Each test drives real screens against the ApiServer started in AppTestBase and reads the SMS
 * codes it issued through server.captcha, with the code type each flow uses: 2 for SMS login, 1
 * for sign-up, 3 for password reset. Local field checks answer with a toast at once, so lastToast
 * is read right after the click, while anything that goes to the server is awaited with waitFor.
 * Tests that need a real login clear GloData's customer first, because signUp leaves the new
 * account logged in.
 */
package com.system.qmqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.system.qmqb.activity.ForgetPwdActivity;
import com.system.qmqb.activity.HomeNewActivity;
import com.system.qmqb.activity.LoginActivity;
import com.system.qmqb.activity.MobileActivity;
import com.system.qmqb.activity.RegisterActivity;
import com.system.qmqb.bean.GloData;

import org.junit.Test;

/** Login by SMS code and by password, register, and the forgotten password. */
public class AccountTest extends AccountSteps {

    /**
     * A mobile the server already has an account for; after logging in with it, the My tab shows
     * 示例用户.
     */
    private static final String SEED_MOBILE = "13800000000";

    @Test
    public void loginBySmsCodeKeepsTheCustomerAndShowsItOnMyTab() {
        HomeNewActivity home = home();
        LoginActivity login = openLogin(home);
        assertTrue(login.findViewById(R.id.ll_nopwd).isShown());

        // Checked locally in turn: an empty field gets one toast, while a number starting with 2
        // and a 10-digit number both count as wrong.
        click(login, R.id.tv_code);
        assertEquals("请输入手机号码!", lastToast());
        type(login, R.id.et_mobile, "23800000000");
        click(login, R.id.tv_code);
        assertEquals("请输入正确的手机号!", lastToast());
        type(login, R.id.et_mobile, "1380000000");
        click(login, R.id.tv_code);
        assertEquals("请输入正确的手机号!", lastToast());

        type(login, R.id.et_mobile, SEED_MOBILE);
        click(login, R.id.tv_code);
        waitFor(() -> "短信已发送,请注意查收".equals(lastToast()));
        String code = server.captcha(SEED_MOBILE, "2");
        // While the countdown runs, the button shows seconds such as "59s" and cannot be tapped.
        assertTrue(text(login, R.id.tv_code).matches("\\d+s"));
        assertFalse(login.findViewById(R.id.tv_code).isClickable());

        click(login, R.id.btn_login);
        assertEquals("请输入验证码", lastToast());
        // Builds a code that surely differs by swapping the first digit: "4821" becomes "9821",
        // and "9821" becomes "1821".
        type(login, R.id.et_code, code.charAt(0) == '9' ? "1" + code.substring(1) : "9" + code.substring(1));
        click(login, R.id.btn_login);
        waitFor(() -> "验证码错误".equals(lastToast()));
        // A rejected code keeps the login screen open.
        assertFalse(login.isFinishing());

        type(login, R.id.et_code, code);
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        assertEquals(SEED_MOBILE, GloData.getCustomerDTO().getMobile());
        // The customer is also saved to shared preferences, so the stored string must contain the
        // mobile.
        String stored = login.getSharedPreferences("custormer", Context.MODE_PRIVATE).getString("custormer", "");
        assertTrue(stored, stored.contains(SEED_MOBILE));

        // The My tab now shows the logged-in block with the customer's name and mobile.
        click(home, R.id.ll_my);
        assertTrue(home.findViewById(R.id.ll_msg).isShown());
        assertEquals("示例用户", text(home, R.id.tv_name));
        assertEquals(SEED_MOBILE, text(home, R.id.tv_tel));
    }

    @Test
    public void loginByPasswordChecksTheFieldsAndTheEyeShowsThePassword() {
        HomeNewActivity home = home();
        String mobile = signUp(home, "secret1");
        // signUp leaves the new account logged in; clearing it makes the login below a real one.
        GloData.setCustomerDTO(null);

        LoginActivity login = openLogin(home);
        click(login, R.id.tv_login);
        assertTrue(login.findViewById(R.id.ll_login).isShown());
        // Unlike the SMS tab, an empty mobile here gets the wrong-number toast, not a request to
        // enter one.
        click(login, R.id.btn_login);
        assertEquals("请输入正确的手机号!", lastToast());
        type(login, R.id.et_login_mobile, "1390000");
        click(login, R.id.btn_login);
        assertEquals("请输入正确的手机号!", lastToast());
        type(login, R.id.et_login_mobile, mobile);
        click(login, R.id.btn_login);
        assertEquals("请输入密码", lastToast());
        // Five characters are rejected, since passwords must be 6 to 18 long.
        type(login, R.id.et_login_code, "12345");
        click(login, R.id.btn_login);
        assertEquals("请输入长度6-18位的密码", lastToast());

        EditText password = login.findViewById(R.id.et_login_code);
        // The eye shows the password only while pressed: DOWN switches to plain text and UP masks
        // it again.
        touch(login, R.id.iv_password, MotionEvent.ACTION_DOWN);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        touch(login, R.id.iv_password, MotionEvent.ACTION_UP);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        type(login, R.id.et_login_code, "secret2");
        click(login, R.id.btn_login);
        waitFor(() -> "密码错误".equals(lastToast()));
        // A wrong password must not set any customer.
        assertNull(GloData.getCustomerDTO());

        type(login, R.id.et_login_code, "secret1");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        assertEquals(mobile, GloData.getCustomerDTO().getMobile());
        // Once the login screen closes, home's My tab shows the new mobile.
        assertEquals(mobile, text(home, R.id.tv_tel));
    }

    @Test
    public void registerChecksSignsUpClosesBothScreensAndTheAccountLogsIn() {
        HomeNewActivity home = home();
        LoginActivity login = openLogin(home);
        assertEquals("注册", text(login, R.id.tv_right));
        click(login, R.id.tv_right);
        RegisterActivity register = open(login, RegisterActivity.class);

        // The wrong-number toast differs by button: the code button adds "!", the register button
        // does not.
        click(register, R.id.tv_code);
        assertEquals("请输入手机号码", lastToast());
        type(register, R.id.et_mobile, "2390000000");
        click(register, R.id.tv_code);
        assertEquals("请输入正确的手机号!", lastToast());
        click(register, R.id.btn_register);
        assertEquals("请输入正确的手机号", lastToast());
        type(register, R.id.et_mobile, "");
        click(register, R.id.btn_register);
        assertEquals("请输入手机号码", lastToast());

        // With a valid mobile, register reports the first missing field in turn: password, then
        // its length, then the code.
        String mobile = newMobile();
        type(register, R.id.et_mobile, mobile);
        click(register, R.id.btn_register);
        assertEquals("请输入密码", lastToast());
        type(register, R.id.et_pwd, "12345");
        click(register, R.id.btn_register);
        assertEquals("请输入长度6-18位的密码", lastToast());
        type(register, R.id.et_pwd, "pass123");
        click(register, R.id.btn_register);
        assertEquals("请输入验证码", lastToast());

        click(register, R.id.tv_code);
        waitFor(() -> "短信已发送,请注意查收".equals(lastToast()));
        type(register, R.id.et_code, server.captcha(mobile, "1"));
        click(register, R.id.btn_register);
        waitFor(register::isFinishing);
        assertEquals("恭喜您,注册成功", lastToast());
        // A successful sign-up closes both the register and the login screens and makes the new
        // account current.
        assertTrue(login.isFinishing());
        assertEquals(mobile, GloData.getCustomerDTO().getMobile());

        GloData.setCustomerDTO(null);
        // The password chosen at sign-up then works on the password tab.
        LoginActivity again = logIn(home, mobile, "pass123");
        waitFor(again::isFinishing);
        assertEquals(mobile, GloData.getCustomerDTO().getMobile());
    }

    @Test
    public void forgottenPasswordIsResetAndOnlyTheNewOneLogsIn() {
        HomeNewActivity home = home();
        String mobile = signUp(home, "oldpass1");
        GloData.setCustomerDTO(null);

        LoginActivity login = openLogin(home);
        click(login, R.id.tv_login);
        click(login, R.id.forget_pwd);
        MobileActivity step1 = open(login, MobileActivity.class);
        TextView next = step1.findViewById(R.id.tv_right);
        assertEquals("下一步", next.getText().toString());
        // Next is enabled only while the code field has text, and its colour follows:
        // home_text_select when enabled, line_color when not.
        assertFalse(next.isEnabled());
        type(step1, R.id.et_code, "1");
        assertTrue(next.isEnabled());
        assertEquals(step1.getResources().getColor(R.color.home_text_select), next.getCurrentTextColor());
        type(step1, R.id.et_code, "");
        assertFalse(next.isEnabled());
        assertEquals(step1.getResources().getColor(R.color.line_color), next.getCurrentTextColor());

        click(step1, R.id.tv_code);
        assertEquals("请输入手机号码!", lastToast());
        type(step1, R.id.et_mobile, mobile);
        click(step1, R.id.tv_code);
        waitFor(() -> "短信已发送,请注意查收".equals(lastToast()));
        type(step1, R.id.et_code, server.captcha(mobile, "3"));
        click(step1, R.id.tv_right);
        // Next, with mobile and code filled in, opens the second step from the first screen's
        // intent.
        ForgetPwdActivity step2 = open(step1, ForgetPwdActivity.class);

        // The new password gets the same empty and 6-18 length checks as sign-up.
        click(step2, R.id.btn_save);
        assertEquals("请输入密码", lastToast());
        type(step2, R.id.et_password, "new12");
        click(step2, R.id.btn_save);
        assertEquals("请输入长度6-18位的密码", lastToast());
        type(step2, R.id.et_password, "newpass1");
        click(step2, R.id.btn_save);
        waitFor(step2::isFinishing);
        // Saving closes all three screens, and the server now holds the new password.
        assertTrue(step1.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals("newpass1", server.password(mobile));

        GloData.setCustomerDTO(null);
        // The old password is refused and its login screen stays open, while the new one logs in.
        LoginActivity old = logIn(home, mobile, "oldpass1");
        waitFor(() -> "密码错误".equals(lastToast()));
        assertFalse(old.isFinishing());
        LoginActivity fresh = logIn(home, mobile, "newpass1");
        waitFor(fresh::isFinishing);
        assertEquals(mobile, GloData.getCustomerDTO().getMobile());
    }

    /**
     * Sends one touch event straight to the view at (10,10) with the current uptime, then recycles
     * it, since obtain takes events from a pool.
     */
    private static void touch(LoginActivity screen, int id, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        screen.findViewById(id).dispatchTouchEvent(event);
        event.recycle();
    }
}
