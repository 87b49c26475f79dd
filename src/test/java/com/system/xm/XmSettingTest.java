/*
 * Robolectric tests of the xm settings screen, reached by logging in the seeded account from the
 * launcher and opening the 我的 tab and then its settings row. Each test clicks one settings row and
 * checks what that row produces: a dialog, a toast, a started Intent, clipboard text, or a record
 * on the server. The logout test also checks the state that logout clears and the tab the launcher
 * falls back to.
 */
package com.system.xm;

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
import com.system.xm.activity.AboutActivity;
import com.system.xm.activity.CallBackActivity;
import com.system.xm.activity.HomeNewActivity;
import com.system.xm.activity.LoginActivity;
import com.system.xm.activity.SettingActivity;
import com.system.xm.model.AppState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** xm: the settings screen with logout, about, feedback, cooperation, rating, customer service and the account copy. */
public class XmSettingTest extends XmAccountSteps {

    /**
     * Waits for the screen returned by `logIn` to finish, which shows that the seed account's
     * login went through, before moving to the 我的 tab.
     */
    private static SettingActivity openSettings(HomeNewActivity home) {
        waitFor(logIn(home, SEED_MOBILE, "123456")::isFinishing);
        click(home, R.id.ll_my);
        click(home, R.id.ll_set);
        return open(home, SettingActivity.class);
    }

    @Test
    public void logoutAsksClearsTheCustomerAndOpensLoginOnTheHomeTab() {
        HomeNewActivity home = startHome();
        SettingActivity settings = openSettings(home);
        click(settings, R.id.ll_exit);
        // The exit row shows a confirmation dialog, and `getLatestDialog` returns it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("退出登录", ((TextView) dialog.findViewById(R.id.tv_out)).getText().toString());
        // Cancel only dismisses the dialog: the customer stays in AppState.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AppState.getCustomer() != null);

        click(settings, R.id.ll_exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        // `settle()` runs the work the confirm click posted before the state is checked.
        settle();
        assertNull(AppState.getCustomer());
        // Logout writes an empty string under the "custormer" key rather than removing it. The
        // null default would show up if the key were gone.
        assertEquals("", settings.getSharedPreferences("custormer", Context.MODE_PRIVATE).getString("custormer", null));
        assertEquals(LoginActivity.class.getName(), started(settings));
        assertTrue(settings.isFinishing());
        // After logout, the launcher shows its home tab with the recommended list.
        assertTrue(home.findViewById(R.id.lv_tuijian).isShown());
    }

    @Test
    public void feedbackChecksJoinsTheTagsAndIsSaved() {
        HomeNewActivity home = startHome();
        SettingActivity settings = openSettings(home);
        click(settings, R.id.ll_calback);
        CallBackActivity feedback = open(settings, CallBackActivity.class);
        assertEquals("意见反馈", text(feedback, R.id.tv_title));
        // Submitting with an empty field is rejected with a toast, and nothing is sent.
        click(feedback, R.id.btn_subimt);
        assertEquals("请输入反馈意见", lastToast());

        GridView tags = feedback.findViewById(R.id.gv_tag);
        assertEquals(6, tags.getAdapter().getCount());
        // Tapped tags are joined with "/" and end with a colon. Tapping 0 then 3 gives
        // "审核进度/体验问题:". Tapping 0 again removes it and leaves "体验问题:". Removing the last tag
        // clears the field to "".
        tapRow(tags, 0);
        tapRow(tags, 3);
        assertEquals("审核进度/体验问题:", text(feedback, R.id.et_data));
        tapRow(tags, 0);
        assertEquals("体验问题:", text(feedback, R.id.et_data));
        tapRow(tags, 3);
        assertEquals("", text(feedback, R.id.et_data));

        // Typed text replaces whatever the tags wrote, and it is this field's text that gets
        // submitted.
        type(feedback, R.id.et_data, "流程繁琐:步骤太多");
        click(feedback, R.id.btn_subimt);
        waitFor(feedback::isFinishing);
        assertEquals("意见反馈成功,我们会尽快处理的。", lastToast());
        // The server's recorded feedback must contain the exact typed text.
        assertTrue(server.feedback().contains("流程繁琐:步骤太多"));
    }

    @Test
    public void aboutCooperationRatingServiceAndTheAccountCopy() {
        HomeNewActivity home = startHome();
        SettingActivity settings = openSettings(home);
        click(settings, R.id.ll_about);
        AboutActivity about = open(settings, AboutActivity.class);
        assertEquals("V1.0", text(about, R.id.tv_version));

        // The cooperation dialog's title is the app name followed by a fixed suffix. Its `tv_sure`
        // button closes it.
        click(settings, R.id.ll_sw);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String appName = settings.getString(R.string.app_name);
        assertEquals(appName + "商务合作联系方式", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        dialog.findViewById(R.id.tv_sure).performClick();
        assertFalse(dialog.isShowing());

        click(settings, R.id.ll_good);
        // Rating opens an ACTION_VIEW market link built from the app's own package name.
        Intent market = nextStarted(settings);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + settings.getPackageName(), market.getDataString());

        // Customer service starts ACTION_DIAL, which opens the dialer with the number filled in
        // rather than placing the call.
        click(settings, R.id.ll_kf);
        Intent dial = nextStarted(settings);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:012345678900", dial.getDataString());

        // The account row copies its account name to the system clipboard and names it in the
        // toast.
        click(settings, R.id.ll_gzh);
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("示例账号", clipboard.getText().toString());
        assertEquals("已复制【示例账号】到你的剪切板。\n请打开你的微信粘贴关注", lastToast());
    }
}
