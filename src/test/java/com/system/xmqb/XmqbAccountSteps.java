package com.system.xmqb;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xmqb.activity.HomeNewActivity;
import com.system.xmqb.activity.LoginActivity;
import com.system.xmqb.activity.RegisterActivity;
import com.system.xmqb.bean.AppData;

/**
 * The steps the xmqb account, profile, message and setting tests share: the launcher with its
 * cities, typing and tapping, and an account signed up or logged in through the login screen.
 */
public abstract class XmqbAccountSteps extends XmqbScreens {

    static final String SEED_MOBILE = "13800000000";
    private static int mobiles;

    /** A mobile that no account on the server stand-in has yet. */
    static String newMobile() {
        return String.format("137%08d", ++mobiles);
    }

    /** The xmqb launcher, once the city list has arrived. */
    static HomeNewActivity home() {
        HomeNewActivity home = start();
        waitFor(() -> AppData.getProvinces() != null);
        return home;
    }

    /** The login screen, from the 我的 tab's login gate. */
    static LoginActivity openLogin(HomeNewActivity home) {
        click(home, R.id.ll_my);
        return open(home, LoginActivity.class);
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    /** Taps the row at the given position of a list or grid, as its item click listener sees it. */
    static void tap(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        settle();
    }

    /** Signs a new account up through 注册 (code type 1); the account stays logged in. */
    static String signUp(HomeNewActivity home, String password) {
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
    static LoginActivity logIn(HomeNewActivity home, String mobile, String password) {
        LoginActivity login = openLogin(home);
        click(login, R.id.tv_login);
        type(login, R.id.et_login_mobile, mobile);
        type(login, R.id.et_login_code, password);
        click(login, R.id.btn_login);
        return login;
    }
}
