/*
 * Tests the my tab's entries and head-image upload, the single-page profile in UserInfoNewActivity
 * and the tabbed profile in UserInfoActivity. Each test signs up a new account and presses save
 * after filling each field, so every missing-field toast is checked in order. It then compares
 * what the server stored for that mobile with the choices made. The private helpers at the end
 * drive spinners, the bottom option dialog and the two-list city picker, and find ListViews inside
 * a view tree.
 */
package com.system.xm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.system.qmqb.R;
import com.system.xm.activity.HomeNewActivity;
import com.system.xm.activity.LookActivity;
import com.system.xm.activity.MyMsgActivity;
import com.system.xm.activity.SettingActivity;
import com.system.xm.activity.UserInfoActivity;
import com.system.xm.activity.UserInfoNewActivity;
import com.system.xm.model.AppState;
import com.system.xm.model.CustomerDTO2;
import com.system.xm.model.Province2;
import com.zzti.fengyongge.imagepicker.PhotoSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** xm: the 我的 tab with its head image, the profile screen and the tabbed profile. */
public class XmProfileTest extends XmAccountSteps {

    @Test
    public void myTabOpensItsEntriesAndUploadsTheHeadImage() throws Exception {
        HomeNewActivity home = startHome();
        String mobile = signUp(home, "secret1");
        click(home, R.id.ll_my);
        // The my tab shows the signed-up mobile in tv_tel.
        assertEquals(mobile, text(myTab(home), R.id.tv_tel));
        Object[][] entries = {{R.id.ll_msg, MyMsgActivity.class}, {R.id.ll_look, LookActivity.class},
                {R.id.ll_set, SettingActivity.class}, {R.id.fl_my, UserInfoNewActivity.class}};
        // Each entry id is clicked in turn and the started screen checked against the class paired
        // with it in the array above.
        for (Object[] entry : entries) {
            click(home, (Integer) entry[0]);
            assertEquals(((Class<?>) entry[1]).getName(), started(home));
        }

        // Writes a 24 by 24 PNG into the app's external pictures folder. Its bytes must match what
        // the server stores, and its width of 24 identifies it in the head view afterwards.
        File picture = new File(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "xm.png");
        ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "png", picture);
        ImageView head = myTab(home).findViewById(R.id.iv_head);
        click(home, R.id.iv_head);
        // Peeking leaves the pick request queued; the request's limit extra must be 1.
        Intent pick = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(1, pick.getIntExtra("limit", 0));
        PhotoSelectorActivity picker = open(home, PhotoSelectorActivity.class);
        tapRow(listsIn(picker.getWindow().getDecorView()).get(0), 0);
        // The picker's result intent is handed back to home as the reply to the pick request; the
        // upload toast is then awaited.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        waitFor(() -> "上传成功!".equals(lastToast()));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), server.headImg(mobile));
        // The customer's headImg must start with the server base, and the head view eventually
        // shows a bitmap 24 pixels wide.
        assertTrue(AppState.getCustomer().getHeadImg().startsWith(server.base()));
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 24);
    }

    @Test
    public void profileIsCheckedPickedSavedAndPrefilled() {
        HomeNewActivity home = startHome();
        String mobile = signUp(home, "secret1");
        click(home, R.id.ll_my);
        click(home, R.id.fl_my);
        UserInfoNewActivity profile = open(home, UserInfoNewActivity.class);
        // The mobile field is prefilled with the account's number.
        assertEquals(mobile, text(profile, R.id.et_mobile));

        // Save is pressed after each field, so each check's toast is seen in order: name, ID card,
        // job, income, credit card, city.
        click(profile, R.id.btn_save);
        assertEquals("请输入姓名", lastToast());
        type(profile, R.id.et_name, "王五");
        click(profile, R.id.btn_save);
        assertEquals("请输入身份证号码", lastToast());
        type(profile, R.id.et_id_card, "110101199003070035");
        click(profile, R.id.btn_save);
        assertEquals("请选择职业身份", lastToast());
        // Option codes are sent as position plus one. Job row 2 shows 企业主 and is stored as
        // profession 3, income row 3 as incomeType 4, and credit card row 1 shows 无 and is stored
        // as 2.
        pickOption(profile, R.id.tv_job, 2);
        assertEquals("企业主", text(profile, R.id.tv_job));
        click(profile, R.id.btn_save);
        assertEquals("请选择收入金额", lastToast());
        pickOption(profile, R.id.tv_income, 3);
        click(profile, R.id.btn_save);
        assertEquals("请选择是否有信用卡", lastToast());
        pickOption(profile, R.id.tv_xyk, 1);
        assertEquals("无", text(profile, R.id.tv_xyk));
        click(profile, R.id.btn_save);
        assertEquals("请选择城市", lastToast());
        pickCity(profile.findViewById(R.id.tv_city), 0, 2);
        // a save the server turns down (that mobile is taken), then another city: the next save sends it
        type(profile, R.id.et_mobile, SEED_MOBILE);
        click(profile, R.id.btn_save);
        // The refused save leaves the screen open, so the mobile can be set back and another city
        // picked.
        waitFor(() -> "手机号已注册".equals(lastToast()));
        type(profile, R.id.et_mobile, mobile);
        Province2 province = AppState.getProvinces().get(1);
        pickCity(profile.findViewById(R.id.tv_city), 1, 1);
        // The city field shows the province name followed by the city name.
        assertEquals(province.name + province.children.get(1).name, text(profile, R.id.tv_city));

        click(profile, R.id.btn_save);
        waitFor(profile::isFinishing);
        assertEquals("保存成功", lastToast());
        Map<String, Object> saved = server.customer(mobile);
        assertEquals("王五", saved.get("name"));
        // cityId is stored as the picked city's value read as a Long.
        assertEquals(List.of(3L, 4L, 2L, Long.valueOf(province.children.get(1).value)), List.of(saved.get("profession"),
                saved.get("incomeType"), saved.get("haveCreditCard"), saved.get("cityId")));
        // After the save, the my tab shows the new name.
        assertEquals("王五", text(myTab(home), R.id.tv_name));

        // opened again: prefilled; the city picker opens on the saved city, then on the one picked
        click(home, R.id.fl_my);
        UserInfoNewActivity again = open(home, UserInfoNewActivity.class);
        assertEquals("110101199003070035", text(again, R.id.et_id_card));
        assertEquals("8000-10000元/月", text(again, R.id.tv_income));
        assertEquals(province.name + province.children.get(1).name, text(again, R.id.tv_city));
        // Each call returns where the picker opened before it picks. The second value, 2 and 0,
        // shows the pick made just before was kept.
        assertEquals(List.of(1, 1), pickCity(again.findViewById(R.id.tv_city), 2, 0));
        assertEquals(List.of(2, 0), pickCity(again.findViewById(R.id.tv_city), 0, 0));
    }

    @Test
    public void tabbedProfileChecksAndSavesEachTab() {
        HomeNewActivity home = startHome();
        String mobile = signUp(home, "secret1");
        UserInfoActivity tabs = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // layout() is run after building and after each tab switch, before the tab's views are
        // used.
        layout();
        TabLayout tabLayout = tabs.findViewById(R.id.sliding_tabs);
        assertEquals("资产信息", tabLayout.getTabAt(2).getText().toString());
        List<Fragment> pages = tabs.getSupportFragmentManager().getFragments();
        // The user, info and capital views are the three fragments in the manager's list order.
        View user = pages.get(0).getView(), info = pages.get(1).getView(), capital = pages.get(2).getView();

        saveTab(user, "请输入姓名");
        // the reply holds the name, letters "fail" and all, and is still a success
        ((TextView) user.findViewById(R.id.et_name)).setText("rosa failla");
        ((TextView) user.findViewById(R.id.et_id_card)).setText("110101199003070051");
        saveTab(user, "请选择城市");
        pickCity(user.findViewById(R.id.tv_city), 0, 2);
        saveTab(user, "请选择婚姻状况");
        // On the user tab, spinner_city and spinner_xyk positions 1 and 4 are stored as marriage 1
        // and edcation 4.
        choose(user, R.id.spinner_city, 1);
        saveTab(user, "请选择文化程度");
        choose(user, R.id.spinner_xyk, 4);
        saveTab(user, "保存成功");
        Map<String, Object> saved = server.customer(mobile);
        assertEquals(List.of("rosa failla", 1L, 4L), List.of(saved.get("name"), saved.get("marriage"), saved.get("edcation")));
        // cityId must be the value of province 0's third city.
        assertEquals(Long.valueOf(AppState.getProvinces().get(0).children.get(2).value), saved.get("cityId"));
        // the tab stays open: a second pick is what the next save sends
        pickCity(user.findViewById(R.id.tv_city), 2, 1);
        saveTab(user, "保存成功");
        waitFor(() -> Long.valueOf(AppState.getProvinces().get(2).children.get(1).value)
                .equals(server.customer(mobile).get("cityId")));

        tabLayout.getTabAt(1).select();
        layout();
        // The info tab stores spinner positions as they are: profession 2, incomeType 1,
        // companyType 2, workTime 5, sixProvident 2, sixSocial 1. The monthly income is stored as
        // the text 9000.
        saveTab(info, "请选择职业身份");
        choose(info, R.id.spinner_job, 2);
        saveTab(info, "请选择收入形式");
        choose(info, R.id.spinner_sr, 1);
        saveTab(info, "请填写月收入");
        ((TextView) info.findViewById(R.id.et_sr)).setText("9000");
        saveTab(info, "请选择公司类型");
        choose(info, R.id.spinner_gs, 2);
        saveTab(info, "请选择当前公司工作时间");
        choose(info, R.id.spinner_gzsj, 5);
        saveTab(info, "请选择公积金情况");
        choose(info, R.id.spinner_gjj, 2);
        saveTab(info, "请选择社保情况");
        choose(info, R.id.spinner_sb, 1);
        saveTab(info, "保存成功");
        saved = server.customer(mobile);
        assertEquals(List.of("9000", 2L, 1L, 2L, 5L, 2L, 1L), List.of(saved.get("income"), saved.get("profession"),
                saved.get("incomeType"), saved.get("companyType"), saved.get("workTime"), saved.get("sixProvident"),
                saved.get("sixSocial")));

        // the capital tab saves with NO_CACHE: its reply comes on the network side
        tabLayout.getTabAt(2).select();
        layout();
        saveTab(capital, "请选择是否有信用卡");
        choose(capital, R.id.spinner_xyk, 2);
        saveTab(capital, "请选择是否有房产");
        choose(capital, R.id.spinner_fc, 3);
        saveTab(capital, "请选择是否有车产");
        choose(capital, R.id.spinner_cc, 1);
        saveTab(capital, "请选择是否有贷款记录");
        choose(capital, R.id.spinner_dk, 1);
        saveTab(capital, "请选择信用情况");
        choose(capital, R.id.spinner_xy, 3);
        // spinner_gs has no toast of its own; it is chosen before the final save and stored as
        // companyType 4.
        choose(capital, R.id.spinner_gs, 4);
        saveTab(capital, "保存成功");
        saved = server.customer(mobile);
        assertEquals(List.of(2L, 3L, 1L, 1L, 3L, 4L), List.of(saved.get("haveCreditCard"), saved.get("housePropety"),
                saved.get("carPropety"), saved.get("haveLoan"), saved.get("creditCase"), saved.get("companyType")));
        // The saved creditCase of 3 also reaches the customer held in AppState.
        assertEquals(3L, AppState.getCustomer().getCreditCase());
    }

    @Test
    public void aTabSavedJustBeforeLeavingIsStillStored() {
        HomeNewActivity home = startHome();
        String mobile = signUp(home, "secret1");
        // The controller is kept so the activity can be paused, stopped and destroyed right after
        // the save.
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        layout();
        controller.get().<TabLayout>findViewById(R.id.sliding_tabs).getTabAt(2).select();
        layout();
        View capital = controller.get().getSupportFragmentManager().getFragments().get(2).getView();
        int[] spinners = {R.id.spinner_xyk, R.id.spinner_fc, R.id.spinner_cc, R.id.spinner_dk, R.id.spinner_xy};
        for (int spinner : spinners) {
            // All five required capital spinners are set to position 1, so the save passes every
            // check.
            choose(capital, spinner, 1);
        }
        capital.findViewById(R.id.btn_save).performClick();
        // The activity is torn down before the reply is waited on. The reply must still be stored
        // both on the server and in the custormer shared preference.
        controller.pause().stop().destroy();
        waitFor(() -> "保存成功".equals(lastToast()));
        assertEquals(1L, server.customer(mobile).get("creditCase"));
        String kept = home.getSharedPreferences("custormer", Context.MODE_PRIVATE).getString("custormer", "");
        // The preference holds the customer as JSON, read back with Gson.
        assertEquals(1L, new Gson().fromJson(kept, CustomerDTO2.class).getCreditCase());
    }

    /** Taps a tab's 保存 and waits for the toast it should give. */
    private static void saveTab(View tab, String toast) {
        tab.findViewById(R.id.btn_save).performClick();
        waitFor(() -> toast.equals(lastToast()));
    }

    private static void choose(View tab, int spinner, int position) {
        ((Spinner) tab.findViewById(spinner)).setSelection(position);
        layout();
    }

    /** Opens an option picker (the bottom dialog) and taps the row at the position. */
    private static void pickOption(Activity screen, int field, int position) {
        click(screen, field);
        // The picker is taken as the latest dialog; tapping a row must close it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapRow((ListView) dialog.findViewById(R.id.lv_data), position);
        assertFalse(dialog.isShowing());
    }

    /** Picks a province and city in the city picker; returns the positions it opened on. */
    private static List<Integer> pickCity(View field, int province, int city) {
        field.performClick();
        // Settle after the click lets the dialog appear; its first list is provinces, its second
        // cities.
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<ListView> lists = listsIn(dialog.getWindow().getDecorView());
        // Checked positions are read before any tap, so they show where the picker opened.
        List<Integer> opened = List.of(lists.get(0).getCheckedItemPosition(), lists.get(1).getCheckedItemPosition());
        tapRow(lists.get(0), province);
        tapRow(lists.get(1), city);
        // The positive button confirms the pick; the field must then show the province name plus
        // the city name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Province2 p = AppState.getProvinces().get(province);
        assertEquals(p.name + p.children.get(city).name, ((TextView) field).getText().toString());
        return opened;
    }

    private static List<ListView> listsIn(View view) {
        List<ListView> lists = new ArrayList<>();
        // A ListView with an adapter is collected and not searched further. Any other view group
        // is searched through its children depth-first, so lists come in child order.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            lists.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists.addAll(listsIn(((ViewGroup) view).getChildAt(i)));
            }
        }
        return lists;
    }
}
