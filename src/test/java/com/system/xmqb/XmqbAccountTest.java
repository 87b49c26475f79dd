/*
 * Robolectric tests of the xmqb account screens: SMS-code login, password login, registration and
 * the forgotten-password reset, each reached through the launcher's 我的 tab login gate. Codes are
 * read back with `server.captcha(mobile, type)`. The tests use type "2" for login, "1" for
 * register and "3" for reset. Each test first trips the field checks in order, asserting the toast
 * each one raises. It then succeeds and checks AppData's customer, the stored preference or the
 * server's password. `signUp` leaves its account logged in, so tests clear the customer before
 * they need the login gate again.
 */
package com.system.xmqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xmqb.activity.ForgetPwdActivity;
import com.system.xmqb.activity.HomeNewActivity;
import com.system.xmqb.activity.LoginActivity;
import com.system.xmqb.activity.MobileActivity;
import com.system.xmqb.activity.RegisterActivity;
import com.system.xmqb.bean.AppData;

import org.junit.Test;

import java.time.Duration;

/** The xmqb login by SMS code and by password, register, and the forgotten password. */
public class XmqbAccountTest extends XmqbAccountSteps {

    @Test
    public void loginBySmsCodeKeepsTheCustomerAndShowsItOnMyTab() {
        HomeNewActivity home = home();
        LoginActivity login = openLogin(home);
        // The SMS-code layout `ll_nopwd` is the one shown when the login screen opens.
        assertTrue(login.findViewById(R.id.ll_nopwd).isShown());

        // The code button checks for an empty mobile first and the format second. An 11-digit
        // number that starts with 2 fails the format check.
        click(login, R.id.tv_code);
        assertEquals("请输入手机号码!", lastToast());
        type(login, R.id.et_mobile, "23800000000");
        click(login, R.id.tv_code);
        assertEquals("请输入正确的手机号!", lastToast());

        type(login, R.id.et_mobile, SEED_MOBILE);
        click(login, R.id.tv_code);
        // The send result arrives asynchronously, so the code is read from the server only after
        // the success toast.
        waitFor(() -> "短信已发送,请注意查收".equals(lastToast()));
        String code = server.captcha(SEED_MOBILE, "2");
        // While the countdown runs, the button shows seconds as digits followed by "s".
        assertTrue(text(login, R.id.tv_code).matches("\\d+s"));

        click(login, R.id.btn_login);
        assertEquals("请输入验证码", lastToast());
        // Builds a wrong code of the same length by changing the first digit: a leading 9 becomes
        // 1 and any other digit becomes 9, so "1234" is sent as "9234".
        type(login, R.id.et_code, code.charAt(0) == '9' ? "1" + code.substring(1) : "9" + code.substring(1));
        click(login, R.id.btn_login);
        waitFor(() -> "验证码错误".equals(lastToast()));
        // A wrong code keeps the login screen open.
        assertFalse(login.isFinishing());

        type(login, R.id.et_code, code);
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        assertEquals(SEED_MOBILE, AppData.getCustomer().getMobile());
        // The customer is stored as text under the "custormer" key. The assertion message prints
        // what was stored if the mobile is missing.
        String stored = login.getSharedPreferences("custormer", Context.MODE_PRIVATE).getString("custormer", "");
        assertTrue(stored, stored.contains(SEED_MOBILE));

        // Once logged in, the 我的 tab shows its message row, with the customer's name and mobile.
        click(home, R.id.ll_my);
        assertTrue(home.findViewById(R.id.ll_msg).isShown());
        assertEquals("示例用户", text(home, R.id.tv_name));
        assertEquals(SEED_MOBILE, text(home, R.id.tv_tel));
    }

    @Test
    public void loginByPasswordChecksTheFields() {
        HomeNewActivity home = home();
        String mobile = signUp(home, "secret1");
        AppData.setCustomer(null);

        LoginActivity login = openLogin(home);
        // `tv_login` switches to the password layout, which also shows the forgotten-password
        // link.
        click(login, R.id.tv_login);
        assertTrue(login.findViewById(R.id.ll_login).isShown());
        assertTrue(login.findViewById(R.id.forget_pwd).isShown());
        // The checks run in order: mobile format, then empty password, then length. "12345" has
        // five characters, below the 6-18 range.
        click(login, R.id.btn_login);
        assertEquals("请输入正确的手机号!", lastToast());
        type(login, R.id.et_login_mobile, mobile);
        click(login, R.id.btn_login);
        assertEquals("请输入密码", lastToast());
        type(login, R.id.et_login_code, "12345");
        click(login, R.id.btn_login);
        assertEquals("请输入长度6-18位的密码", lastToast());
        type(login, R.id.et_login_code, "secret2");
        click(login, R.id.btn_login);
        // A wrong password only shows a toast, and no customer is set.
        waitFor(() -> "密码错误".equals(lastToast()));
        assertNull(AppData.getCustomer());

        type(login, R.id.et_login_code, "secret1");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        assertEquals(mobile, AppData.getCustomer().getMobile());
    }

    @Test
    public void registerChecksSignsUpClosesBothScreensAndTheAccountLogsIn() {
        HomeNewActivity home = home();
        LoginActivity login = openLogin(home);
        assertEquals("注册", text(login, R.id.tv_right));
        click(login, R.id.tv_right);
        RegisterActivity register = open(login, RegisterActivity.class);

        // The code button checks only for an empty mobile. The register button runs the checks in
        // order: format ("2390000000" has ten digits), password, length, then code.
        click(register, R.id.tv_code);
        assertEquals("请输入手机号码", lastToast());
        type(register, R.id.et_mobile, "2390000000");
        click(register, R.id.btn_register);
        assertEquals("请输入正确的手机号", lastToast());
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

        // a failed send stops the countdown and gives the button back
        type(register, R.id.et_mobile, SEED_MOBILE);
        // The seed mobile already has an account, so the server refuses to send a code.
        click(register, R.id.tv_code);
        waitFor(() -> "手机号已注册".equals(lastToast()));
        assertEquals("获取", text(register, R.id.tv_code));
        // Two seconds of idle main looper would move a running countdown, so a label still reading
        // 获取 shows the failed send started none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("获取", text(register, R.id.tv_code));

        type(register, R.id.et_mobile, mobile);
        click(register, R.id.tv_code);
        waitFor(() -> "短信已发送,请注意查收".equals(lastToast()));
        type(register, R.id.et_code, server.captcha(mobile, "1"));
        click(register, R.id.btn_register);
        // A successful register closes both the register and login screens and leaves the new
        // account as the customer.
        waitFor(register::isFinishing);
        assertEquals("恭喜您,注册成功", lastToast());
        assertTrue(login.isFinishing());
        assertEquals(mobile, AppData.getCustomer().getMobile());

        // Logging in again with the registration password shows the account was stored on the
        // server.
        AppData.setCustomer(null);
        LoginActivity again = logIn(home, mobile, "pass123");
        waitFor(again::isFinishing);
        assertEquals(mobile, AppData.getCustomer().getMobile());
    }

    @Test
    public void forgottenPasswordIsResetAndOnlyTheNewOneLogsIn() {
        HomeNewActivity home = home();
        String mobile = signUp(home, "oldpass1");
        AppData.setCustomer(null);

        LoginActivity login = openLogin(home);
        click(login, R.id.tv_login);
        click(login, R.id.forget_pwd);
        MobileActivity step1 = open(login, MobileActivity.class);
        // `tv_right` is enabled only while the code field is non-empty: typing "1" enables it and
        // clearing it disables it again.
        TextView next = step1.findViewById(R.id.tv_right);
        assertEquals("下一步", next.getText().toString());
        assertFalse(next.isEnabled());
        type(step1, R.id.et_code, "1");
        assertTrue(next.isEnabled());
        type(step1, R.id.et_code, "");
        assertFalse(next.isEnabled());

        click(step1, R.id.tv_code);
        assertEquals("请输入手机号码!", lastToast());
        type(step1, R.id.et_mobile, mobile);
        click(step1, R.id.tv_code);
        waitFor(() -> "短信已发送,请注意查收".equals(lastToast()));
        // Reset codes use type "3", so a code sent for another type would not match.
        type(step1, R.id.et_code, server.captcha(mobile, "3"));
        click(step1, R.id.tv_right);
        ForgetPwdActivity step2 = open(step1, ForgetPwdActivity.class);

        // The new password passes the same checks as register: it must be present and have 6-18
        // characters, and "new12" has five.
        click(step2, R.id.btn_save);
        assertEquals("请输入密码", lastToast());
        type(step2, R.id.et_password, "new12");
        click(step2, R.id.btn_save);
        assertEquals("请输入长度6-18位的密码", lastToast());
        type(step2, R.id.et_password, "newpass1");
        click(step2, R.id.btn_save);
        // Saving closes the reset screen, the mobile step and the login screen.
        waitFor(step2::isFinishing);
        assertTrue(step1.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals("newpass1", server.password(mobile));

        AppData.setCustomer(null);
        // The old password is now rejected, and its login screen stays open.
        LoginActivity old = logIn(home, mobile, "oldpass1");
        waitFor(() -> "密码错误".equals(lastToast()));
        assertFalse(old.isFinishing());
        // Only the new password logs in.
        LoginActivity fresh = logIn(home, mobile, "newpass1");
        waitFor(fresh::isFinishing);
        assertEquals(mobile, AppData.getCustomer().getMobile());
    }
}
