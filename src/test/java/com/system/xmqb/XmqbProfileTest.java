/*
 * Tests the 我的 tab, the single-page profile UserInfoNewActivity and the three-tab profile
 * UserInfoActivity, each after signing up a new user. The save tests press 保存 again and again,
 * expect one toast per missing field in a fixed order, and fill that field before the next press.
 * They then compare server.customer(mobile) with AppData and the cache in shared preferences.
 * pickOption and pickCity work the picker dialogs, pickCity through the lists listIn finds. Two
 * tests destroy the tabbed screen straight after a save to check the reply is still kept.
 */
package com.system.xmqb;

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
import com.system.xmqb.activity.HomeNewActivity;
import com.system.xmqb.activity.LookActivity;
import com.system.xmqb.activity.MyMsgActivity;
import com.system.xmqb.activity.SettingActivity;
import com.system.xmqb.activity.UserInfoActivity;
import com.system.xmqb.activity.UserInfoNewActivity;
import com.system.xmqb.bean.AppData;
import com.system.xmqb.bean.Customer;
import com.system.xmqb.bean.Province2;
import com.zzti.fengyongge.imagepicker.PhotoSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The xmqb 我的 tab with its head image, the profile screen and the tabbed profile. */
public class XmqbProfileTest extends XmqbAccountSteps {

    @Test
    public void myTabShowsTheCustomerOpensItsEntriesAndUploadsTheHeadImage() throws Exception {
        HomeNewActivity home = home();
        String mobile = signUp(home, "secret1");
        click(home, R.id.ll_my);
        assertEquals(mobile, text(home, R.id.tv_tel));
        // Each entry pairs a clickable view id with the activity it must start; fl_my and
        // ll_my_login both lead to UserInfoNewActivity.
        Object[][] entries = {{R.id.ll_msg, MyMsgActivity.class}, {R.id.ll_look, LookActivity.class},
                {R.id.ll_set, SettingActivity.class}, {R.id.fl_my, UserInfoNewActivity.class},
                {R.id.ll_my_login, UserInfoNewActivity.class}};
        for (Object[] entry : entries) {
            click(home, (Integer) entry[0]);
            started(home, (Class<? extends Activity>) entry[1]);
        }

        // A 20 by 20 PNG is written to the app's external pictures folder before the picker opens;
        // the later width check of 20 ties the head image back to this file.
        File picture = new File(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "me.png");
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
        ImageView head = home.findViewById(R.id.iv_head);
        click(home, R.id.iv_head);
        // The start is only peeked, which leaves it queued for open below; the intent asks for at
        // most one picture.
        Intent pick = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(1, pick.getIntExtra("limit", 0));
        PhotoSelectorActivity picker = open(home, PhotoSelectorActivity.class);
        // Tapping the first row of the picker's first list must pick and finish at once. Its
        // result intent is then passed to home by receiveResult, because Robolectric does not
        // deliver results between activities by itself.
        tap(listIn(picker.getWindow().getDecorView()).get(0), 0);
        assertTrue(picker.isFinishing());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        waitFor(() -> "上传成功!".equals(lastToast()));
        // The server must hold exactly the file's bytes, and the stored head URL must begin with
        // the server base.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), server.headImg(mobile));
        assertTrue(AppData.getCustomer().getHeadImg().startsWith(server.base()));
        // Each try idles the main looper for 100 ms so posted image-loading work runs; the width
        // of 20 tells the uploaded picture apart from other drawables.
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return head.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 20;
        });
    }

    @Test
    public void profileIsPrefilledPickedCheckedInOrderAndSaved() {
        HomeNewActivity home = home();
        String mobile = signUp(home, "secret1");
        click(home, R.id.ll_my);
        click(home, R.id.fl_my);
        UserInfoNewActivity profile = open(home, UserInfoNewActivity.class);
        assertEquals("我的资料", text(profile, R.id.tv_title));
        assertEquals(mobile, text(profile, R.id.et_mobile));

        // The order checked is name, mobile, id card, job, income, credit card, city; each press
        // shows the toast for the first missing field only.
        click(profile, R.id.btn_save);
        assertEquals("请输入姓名", lastToast());
        type(profile, R.id.et_name, "张三");
        // The prefilled mobile is cleared so the mobile check can be reached after the name is
        // filled.
        type(profile, R.id.et_mobile, "");
        click(profile, R.id.btn_save);
        assertEquals("请输入手机号码", lastToast());
        type(profile, R.id.et_mobile, mobile);
        click(profile, R.id.btn_save);
        assertEquals("请输入身份证号码", lastToast());
        type(profile, R.id.et_id_card, "110101199003070035");
        click(profile, R.id.btn_save);
        assertEquals("请选择职业身份", lastToast());
        pickOption(profile, R.id.tv_job, 1);
        assertEquals("个体户", text(profile, R.id.tv_job));
        click(profile, R.id.btn_save);
        assertEquals("请选择收入金额", lastToast());
        pickOption(profile, R.id.tv_income, 2);
        assertEquals("5000-8000元/月", text(profile, R.id.tv_income));
        click(profile, R.id.btn_save);
        assertEquals("请选择是否有信用卡", lastToast());
        pickOption(profile, R.id.tv_xyk, 0);
        assertEquals("有", text(profile, R.id.tv_xyk));
        click(profile, R.id.btn_save);
        assertEquals("请选择城市", lastToast());
        pickCity(profile, profile.findViewById(R.id.tv_city), 0, 2);
        // a save the server turns down (that mobile is taken), then another city: the next save sends it
        type(profile, R.id.et_mobile, SEED_MOBILE);
        click(profile, R.id.btn_save);
        waitFor(() -> "手机号已注册".equals(lastToast()));
        type(profile, R.id.et_mobile, mobile);
        // Province index 1 with city index 1; the field shows the province name directly followed
        // by the city name.
        Province2 province = AppData.getProvinces().get(1);
        pickCity(profile, profile.findViewById(R.id.tv_city), 1, 1);
        assertEquals(province.name + province.children.get(1).name, text(profile, R.id.tv_city));

        click(profile, R.id.btn_save);
        waitFor(profile::isFinishing);
        assertEquals("保存成功", lastToast());
        Map<String, Object> saved = server.customer(mobile);
        assertEquals("张三", saved.get("name"));
        // Each picker position is saved one higher: job 1 as profession 2, income 2 as incomeType
        // 3, and credit card 0 as haveCreditCard 1.
        assertEquals(List.of(2L, 3L, 1L), List.of(saved.get("profession"), saved.get("incomeType"), saved.get("haveCreditCard")));
        // cityId is stored as a number, so the city's string value is parsed for the comparison.
        assertEquals(Long.valueOf(province.children.get(1).value), saved.get("cityId"));
        assertEquals("张三", text(home, R.id.tv_name));

        // opened again: prefilled from the customer; the city picker opens on the saved city
        click(home, R.id.fl_my);
        UserInfoNewActivity again = open(home, UserInfoNewActivity.class);
        assertEquals("110101199003070035", text(again, R.id.et_id_card));
        assertEquals("个体户", text(again, R.id.tv_job));
        assertEquals(province.name + province.children.get(1).name, text(again, R.id.tv_city));
        // pickCity returns the positions checked before its taps, so the picker reopened on
        // province 1, city 1, the saved city.
        assertEquals(List.of(1, 1), pickCity(again, again.findViewById(R.id.tv_city), 2, 0));
    }

    @Test
    public void tabbedProfileChecksAndSavesEachTabUnderTheServerKeys() {
        HomeNewActivity home = home();
        String mobile = signUp(home, "secret1");
        // The tabbed screen is built directly with an empty intent, and its controller is kept so
        // the last save can destroy the screen.
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class, new Intent()).setup();
        UserInfoActivity tabs = controller.get();
        layout();
        TabLayout tabLayout = tabs.findViewById(R.id.sliding_tabs);
        assertEquals("资产信息", tabLayout.getTabAt(2).getText().toString());
        // The fragments are taken by index, in the order user, info, capital, matching the tabs.
        List<Fragment> pages = tabs.getSupportFragmentManager().getFragments();
        View user = pages.get(0).getView(), info = pages.get(1).getView(), capital = pages.get(2).getView();

        saveTab(user, "请输入姓名");
        ((TextView) user.findViewById(R.id.et_name)).setText("李四");
        ((TextView) user.findViewById(R.id.et_id_card)).setText("110101199003070051");
        saveTab(user, "请选择城市");
        Province2 province = AppData.getProvinces().get(0);
        pickCity(tabs, user.findViewById(R.id.tv_city), 0, 2);
        saveTab(user, "请选择婚姻状况");
        // On this tab spinner_city holds marriage and spinner_xyk education; positions 2 and 3 are
        // saved as 2 and 3, the position itself, unlike the pickers above.
        choose(user, R.id.spinner_city, 2);
        saveTab(user, "请选择文化程度");
        choose(user, R.id.spinner_xyk, 3);
        saveTab(user, "保存成功");
        Map<String, Object> saved = server.customer(mobile);
        assertEquals("李四", saved.get("name"));
        assertEquals(Long.valueOf(province.children.get(2).value), saved.get("cityId"));
        assertEquals(List.of(2L, 3L), List.of(saved.get("marriage"), saved.get("edcation")));
        assertEquals(3L, AppData.getCustomer().getEducation());

        // Selecting a tab and idling lets the pager show that page before its 保存 is pressed.
        tabLayout.getTabAt(1).select();
        layout();
        saveTab(info, "请选择职业身份");
        choose(info, R.id.spinner_job, 1);
        saveTab(info, "请选择收入形式");
        choose(info, R.id.spinner_sr, 2);
        saveTab(info, "请填写月收入");
        ((TextView) info.findViewById(R.id.et_sr)).setText("8000");
        saveTab(info, "请选择公司类型");
        choose(info, R.id.spinner_gs, 3);
        saveTab(info, "请选择当前公司工作时间");
        choose(info, R.id.spinner_gzsj, 4);
        saveTab(info, "请选择公积金情况");
        choose(info, R.id.spinner_gjj, 1);
        saveTab(info, "请选择社保情况");
        choose(info, R.id.spinner_sb, 2);
        saveTab(info, "保存成功");
        saved = server.customer(mobile);
        assertEquals("8000", saved.get("income"));
        // Every spinner position on this tab is saved unchanged, and income goes through as the
        // string 8000.
        assertEquals(List.of(1L, 2L, 3L, 4L, 1L, 2L), List.of(saved.get("profession"), saved.get("incomeType"),
                saved.get("companyType"), saved.get("workTime"), saved.get("sixProvident"), saved.get("sixSocial")));

        tabLayout.getTabAt(2).select();
        layout();
        saveTab(capital, "请选择是否有信用卡");
        choose(capital, R.id.spinner_xyk, 1);
        saveTab(capital, "请选择是否有房产");
        choose(capital, R.id.spinner_fc, 2);
        saveTab(capital, "请选择是否有车产");
        choose(capital, R.id.spinner_cc, 3);
        saveTab(capital, "请选择是否有贷款记录");
        choose(capital, R.id.spinner_dk, 2);
        saveTab(capital, "请选择信用情况");
        choose(capital, R.id.spinner_xy, 1);
        // No toast asks for spinner_gs on this tab, yet position 4 is sent as companyType 4,
        // replacing the 3 saved from the info tab.
        choose(capital, R.id.spinner_gs, 4);
        // the reply comes in after the screen is left, and is still kept
        capital.findViewById(R.id.btn_save).performClick();
        // The screen is destroyed before the reply is awaited, so the reply arrives at a screen
        // that is gone.
        controller.pause().stop().destroy();
        waitFor(() -> "保存成功".equals(lastToast()));
        saved = server.customer(mobile);
        assertEquals(List.of(1L, 2L, 3L, 2L, 1L, 4L), List.of(saved.get("haveCreditCard"), saved.get("housePropety"),
                saved.get("carPropety"), saved.get("haveLoan"), saved.get("creditCase"), saved.get("companyType")));
        // AppData must hold the new house and car values and the preferences cache must hold
        // companyType 4, so the late reply updated both.
        assertEquals(List.of(2L, 3L), List.of(AppData.getCustomer().getHouseProperty(), AppData.getCustomer().getCarProperty()));
        assertEquals(4L, cached(home).getCompanyType());
    }

    @Test
    public void personalAndIdentityTabSavesAreKeptWhenTheScreenIsLeftBeforeTheReply() {
        HomeNewActivity home = home();
        String mobile = signUp(home, "secret1");
        // Page 0 is the personal tab and page 1 the identity tab, each saved from a new
        // UserInfoActivity.
        for (int page = 0; page < 2; page++) {
            // the forms are prefilled from the customer
            Customer customer = AppData.getCustomer();
            // The AppData customer is filled before each build, so the forms open complete and the
            // first press passes every check.
            customer.setName("王五");
            customer.setSelfCard("110101199003070051");
            customer.setCityId(Long.parseLong(AppData.getProvinces().get(0).children.get(1).value));
            customer.setMarriage(1);
            customer.setEducation(2);
            customer.setProfession(3);
            customer.setIncomeType(1);
            customer.setIncome("9000");
            customer.setCompanyType(2);
            customer.setWorkTime(5);
            customer.setSixProvident(1);
            customer.setSixSocial(2);
            ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class, new Intent()).setup();
            layout();
            // Toasts are cleared so the wait can only match this save's toast, not the one from
            // the last round.
            ShadowToast.reset();
            controller.get().getSupportFragmentManager().getFragments().get(page).getView()
                    .findViewById(R.id.btn_save).performClick();
            controller.pause().stop().destroy();
            waitFor(() -> "保存成功".equals(lastToast()));
        }
        // Both saves reached the server: name and education from page 0, and income, profession
        // and work time from page 1.
        Map<String, Object> saved = server.customer(mobile);
        assertEquals(List.of("王五", "9000"), List.of(saved.get("name"), saved.get("income")));
        assertEquals(List.of(2L, 3L, 5L), List.of(saved.get("edcation"), saved.get("profession"), saved.get("workTime")));
        assertEquals("9000", cached(home).getIncome());
        assertEquals("王五", cached(home).getName());
    }

    /** The customer the app keeps in its cache. */
    private static Customer cached(Activity activity) {
        // Reads the JSON stored under custormer in the preferences file of that same name; with no
        // entry the string is null, and Gson returns null for a null string.
        String json = activity.getSharedPreferences("custormer", Context.MODE_PRIVATE).getString("custormer", null);
        return new Gson().fromJson(json, Customer.class);
    }

    /**
     * Runs main-looper tasks due within the next 100 ms, so posted layout and selection work runs
     * after setup, tab changes and spinner picks.
     */
    private static void layout() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The tapped row must also close the dialog; the assertion fails if the dialog stays
        // showing.
        tap((ListView) dialog.findViewById(R.id.lv_data), position);
        assertFalse(dialog.isShowing());
    }

    /**
     * Opens the city picker, picks a province and city and confirms; returns the positions the
     * picker opened on.
     */
    private static List<Integer> pickCity(Activity screen, View field, int province, int city) {
        field.performClick();
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<ListView> lists = listIn(dialog.getWindow().getDecorView());
        // The checked positions are read before any tap, so they show where the picker opened;
        // listIn must find the province list first and the city list second.
        List<Integer> opened = List.of(lists.get(0).getCheckedItemPosition(), lists.get(1).getCheckedItemPosition());
        tap(lists.get(0), province);
        tap(lists.get(1), city);
        // The positive button confirms the choice, and settling lets the field show the picked
        // city.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return opened;
    }

    /**
     * Searches the view tree depth first and collects, in child order, every ListView that has an
     * adapter. It does not descend into a ListView it keeps, and a ListView without an adapter is
     * searched like any other ViewGroup.
     */
    private static List<ListView> listIn(View view) {
        List<ListView> lists = new ArrayList<>();
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            lists.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists.addAll(listIn(((ViewGroup) view).getChildAt(i)));
            }
        }
        return lists;
    }
}
