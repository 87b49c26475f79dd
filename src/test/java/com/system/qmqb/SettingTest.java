/*
 * Tests the settings screen reached from the 我的 tab: logout, about, business contact, rating,
 * customer service, official account copy and feedback. Every test first runs settings(), which
 * signs up an account, opens the screen and returns it, so a customer is logged in. Actions that
 * leave the app are checked through the intents they start. The clipboard, toasts and the server's
 * feedback list are read directly.
 */
package com.system.qmqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.system.qmqb.activity.AboutActivity;
import com.system.qmqb.activity.CallBackActivity;
import com.system.qmqb.activity.HomeNewActivity;
import com.system.qmqb.activity.LoginActivity;
import com.system.qmqb.activity.SettingActivity;
import com.system.qmqb.bean.GloData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Settings: logout, about, feedback, business contact, rating and the official account. */
public class SettingTest extends AccountSteps {

    private static SettingActivity settings(HomeNewActivity home) {
        signUp(home, "secret1");
        click(home, R.id.ll_my);
        click(home, R.id.ll_set);
        return open(home, SettingActivity.class);
    }

    /**
     * Cancelling keeps the customer and the screen. Confirming clears GloData's customer and the
     * stored preference, starts login, finishes settings and puts home back on its first tab.
     */
    @Test
    public void logoutAsksThenClearsTheCustomerOpensLoginAndShowsTheHomeTab() {
        HomeNewActivity home = home();
        SettingActivity settings = settings(home);

        click(settings, R.id.ll_exit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("退出登录", ((TextView) dialog.findViewById(R.id.tv_out)).getText().toString());
        dialog.findViewById(R.id.cancel).performClick();
        assertNotNull(GloData.getCustomerDTO());
        assertFalse(settings.isFinishing());

        click(settings, R.id.ll_exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        settle();
        assertNull(GloData.getCustomerDTO());
        // The default of null means the key must still exist, stored as an empty string.
        assertEquals("", settings.getSharedPreferences("custormer", Context.MODE_PRIVATE).getString("custormer", null));
        assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // Home is back on the recommended list, and the 我的 tab's entries are hidden.
        assertTrue(home.findViewById(R.id.lv_tuijian).isShown());
        assertFalse(home.findViewById(R.id.ll_msg).isShown());
    }

    @Test
    public void aboutBusinessRatingServiceAndOfficialAccount() {
        HomeNewActivity home = home();
        SettingActivity settings = settings(home);

        click(settings, R.id.ll_about);
        AboutActivity about = open(settings, AboutActivity.class);
        assertEquals("V1.0", text(about, R.id.tv_version));

        click(settings, R.id.ll_sw);
        Dialog business = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.app_name) + "商务合作联系方式",
                ((TextView) business.findViewById(R.id.tv_name)).getText().toString());
        // tv_sure closes the business contact dialog.
        business.findViewById(R.id.tv_sure).performClick();
        assertFalse(business.isShowing());

        click(settings, R.id.ll_good);
        Intent market = nextStarted(settings);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.system.qmqb", market.getDataString());

        click(settings, R.id.ll_kf);
        Intent dial = nextStarted(settings);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000000000000", dial.getDataString());

        // The official account name is copied to the clipboard and a toast tells the user to paste
        // it.
        click(settings, R.id.ll_gzh);
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("示例钱包", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制【示例钱包】到你的剪切板。\n请打开你的微信粘贴关注", lastToast());
    }

    @Test
    public void feedbackTagsFillTheTextAndTheServerKeepsIt() {
        HomeNewActivity home = home();
        SettingActivity settings = settings(home);
        click(settings, R.id.ll_calback);
        CallBackActivity feedback = open(settings, CallBackActivity.class);
        assertEquals("意见反馈", text(feedback, R.id.tv_title));

        GridView tags = feedback.findViewById(R.id.gv_tag);
        // Tags toggle labels in tap order. Tag 0 gives "审核进度:" and adding tag 5 gives "审核进度/其他:".
        // Removing tag 0 leaves "其他:", and removing tag 5 empties the text.
        tapRow(tags, 0);
        assertEquals("审核进度:", text(feedback, R.id.et_data));
        tapRow(tags, 5);
        assertEquals("审核进度/其他:", text(feedback, R.id.et_data));
        tapRow(tags, 0);
        assertEquals("其他:", text(feedback, R.id.et_data));
        // A fresh view for row 5 is built from the adapter's state, so it shows that the tag is
        // still selected.
        assertTrue(tags.getAdapter().getView(5, null, tags).findViewById(R.id.tv_tag).isSelected());
        tapRow(tags, 5);
        assertEquals("", text(feedback, R.id.et_data));

        click(feedback, R.id.btn_subimt);
        assertEquals("请输入反馈意见", lastToast());
        type(feedback, R.id.et_data, "其他:列表加载太慢");
        click(feedback, R.id.btn_subimt);
        // The feedback is sent asynchronously; after the screen finishes, the server's feedback
        // list holds the typed text.
        waitFor(feedback::isFinishing);
        assertEquals("意见反馈成功,我们会尽快处理的。", lastToast());
        assertTrue(server.feedback().contains("其他:列表加载太慢"));
    }
}
