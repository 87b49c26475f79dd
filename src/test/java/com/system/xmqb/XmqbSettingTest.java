package com.system.xmqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xmqb.activity.AboutActivity;
import com.system.xmqb.activity.CallBackActivity;
import com.system.xmqb.activity.HomeNewActivity;
import com.system.xmqb.activity.LoginActivity;
import com.system.xmqb.activity.SettingActivity;
import com.system.xmqb.bean.AppData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The xmqb settings: logout, about, feedback, business contact, rating, customer service and the official account. */
public class XmqbSettingTest extends XmqbAccountSteps {

    /** The settings screen of a logged-in account, from the 我的 tab. */
    private static SettingActivity settings(HomeNewActivity home) {
        // The later steps run only after the screen returned by logIn is finishing, so the 我的 tab
        // is tapped on a logged-in home.
        waitFor(logIn(home, SEED_MOBILE, "123456")::isFinishing);
        click(home, R.id.ll_my);
        click(home, R.id.ll_set);
        // open first asserts that SettingActivity was the last screen started, then builds it with
        // that very intent, so a wrong target fails here.
        return open(home, SettingActivity.class);
    }

    @Test
    public void logoutAsksThenClearsTheCustomerOpensLoginAndShowsTheHomeTab() {
        HomeNewActivity home = home();
        SettingActivity settings = settings(home);
        assertEquals("设置", text(settings, R.id.tv_title));

        // The first exit press is cancelled: the dialog must close and the customer must stay set.
        click(settings, R.id.ll_exit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("退出登录", ((TextView) dialog.findViewById(R.id.tv_out)).getText().toString());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AppData.getCustomer() != null);

        click(settings, R.id.ll_exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        // settle lets the logout's queued work run before its results are checked.
        settle();
        assertNull(AppData.getCustomer());
        // The stored customer is blanked rather than removed. The null default would show a
        // missing key, so an empty string proves that the entry was overwritten.
        assertEquals("", settings.getSharedPreferences("custormer", Context.MODE_PRIVATE).getString("custormer", null));
        started(settings, LoginActivity.class);
        assertTrue(settings.isFinishing());
        // The home activity is expected back on the tab that shows lv_tuijian, with ll_msg hidden.
        assertTrue(home.findViewById(R.id.lv_tuijian).isShown());
        assertFalse(home.findViewById(R.id.ll_msg).isShown());
    }

    @Test
    public void aboutShowsTheVersion() {
        HomeNewActivity home = home();
        SettingActivity settings = settings(home);
        click(settings, R.id.ll_about);
        AboutActivity about = open(settings, AboutActivity.class);
        assertEquals("关于我们", text(about, R.id.tv_title));
        assertEquals("V1.0", text(about, R.id.tv_version));
    }

    @Test
    public void feedbackTagsFillTheTextAndTheFeedbackIsSaved() {
        HomeNewActivity home = home();
        SettingActivity settings = settings(home);
        click(settings, R.id.ll_calback);
        CallBackActivity feedback = open(settings, CallBackActivity.class);
        assertEquals("意见反馈", text(feedback, R.id.tv_title));
        click(feedback, R.id.btn_subimt);
        assertEquals("请输入反馈意见", lastToast());

        GridView tags = feedback.findViewById(R.id.gv_tag);
        assertEquals(6, tags.getAdapter().getCount());
        // Tag labels join with "/" in the order tapped: tag 0 then tag 4 gives "审核进度/app故障:". A
        // second tap on a tag drops only its label, and dropping both leaves the field empty.
        tap(tags, 0);
        tap(tags, 4);
        assertEquals("审核进度/app故障:", text(feedback, R.id.et_data));
        tap(tags, 0);
        assertEquals("app故障:", text(feedback, R.id.et_data));
        tap(tags, 4);
        assertEquals("", text(feedback, R.id.et_data));

        tap(tags, 1);
        // The typed text is appended to tag 1's label, so the submitted text is "流程繁琐:步骤太多", which
        // the server must have stored.
        type(feedback, R.id.et_data, text(feedback, R.id.et_data) + "步骤太多");
        click(feedback, R.id.btn_subimt);
        waitFor(feedback::isFinishing);
        assertEquals("意见反馈成功,我们会尽快处理的。", lastToast());
        assertTrue(server.feedback().contains("流程繁琐:步骤太多"));
    }

    @Test
    public void contactDialogRatingCustomerServiceAndOfficialAccount() {
        HomeNewActivity home = home();
        SettingActivity settings = settings(home);

        click(settings, R.id.ll_sw);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("贷款超市商务合作联系方式", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        dialog.findViewById(R.id.tv_sure).performClick();
        assertFalse(dialog.isShowing());

        click(settings, R.id.ll_good);
        // Rating opens a VIEW intent on a market URI that is built from the app's own package
        // name.
        Intent market = nextStarted(settings);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + settings.getPackageName(), market.getDataString());

        click(settings, R.id.ll_kf);
        Intent dial = nextStarted(settings);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:012300004567", dial.getDataString());

        click(settings, R.id.ll_gzh);
        // The official account name is both shown in the toast and placed on the clipboard as its
        // first item.
        assertEquals("已复制【示例账号】到你的剪切板。\n请打开你的微信粘贴关注", lastToast());
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("示例账号", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
