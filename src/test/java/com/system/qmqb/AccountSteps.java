package com.system.qmqb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.system.qmqb.activity.HomeNewActivity;
import com.system.qmqb.activity.LoginActivity;
import com.system.qmqb.activity.RegisterActivity;
import com.system.qmqb.bean.GloData;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The steps the account screens share: the qmqb launcher, screens opened from the intents they
 * send, typing and tapping, and a new account signed up or logged in through the login screen.
 */
public abstract class AccountSteps extends AppTestBase {

    private static int mobiles;

    /** A mobile that no account on the server stand-in has yet. */
    protected static String newMobile() {
        return String.format("139%08d", ++mobiles);
    }

    /** The qmqb launcher, once the city list has arrived. */
    protected static HomeNewActivity home() {
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        waitFor(() -> GloData.getList() != null);
        return home;
    }

    /** The screen that the given one started last, built from its intent. */
    protected static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The login screen, from the 我的 tab's login gate. */
    protected static LoginActivity openLogin(HomeNewActivity home) {
        click(home, R.id.ll_my);
        return open(home, LoginActivity.class);
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    /** Taps the row at the given position of a list, as its item click listener sees it. */
    protected static void tapRow(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        settle();
    }

    /** Lets the screen lay itself out (frames run on the main looper's clock). */
    protected static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Signs a new account up through 注册 (code type 1); the account stays logged in. */
    protected static String signUp(HomeNewActivity home, String password) {
        String mobile = newMobile();
        LoginActivity login = openLogin(home);
        click(login, R.id.tv_right);
        RegisterActivity register = open(login, RegisterActivity.class);
        type(register, R.id.et_mobile, mobile);
        click(register, R.id.tv_code);
        waitFor(() -> server.captcha(mobile, "1") != null);
        type(register, R.id.et_pwd, password);
        type(register, R.id.et_code, server.captcha(mobile, "1"));
        click(register, R.id.btn_register);
        waitFor(register::isFinishing);
        return mobile;
    }

    /** Logs in with mobile and password on the password tab; returns the login screen. */
    protected static LoginActivity logIn(HomeNewActivity home, String mobile, String password) {
        LoginActivity login = openLogin(home);
        click(login, R.id.tv_login);
        type(login, R.id.et_login_mobile, mobile);
        type(login, R.id.et_login_code, password);
        click(login, R.id.btn_login);
        return login;
    }
}
