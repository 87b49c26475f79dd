/*
 * Settings screen built from a column of rows. They open feedback and about pages, show a
 * business-contact dialog, confirm logout, open the app's store page, dial a service number, or
 * copy an account name to the clipboard. onCreate finds the row layouts, then setListeners gives
 * every row the activity itself as its click handler. Six of the seven rows also get a touch
 * listener that swaps their arrow icon while pressed. onClick dispatches on the clicked view's id.
 * Logout goes through showCacheDialog, which clears the stored customer, opens the login screen
 * and finishes this activity.
 */
package com.system.xm.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xm.model.AppState;
import com.system.qmqb.util.CacheUtils;
import com.system.qmqb.util.TitleBarHelper;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout callbackLayout;
    LinearLayout aboutLayout;
    LinearLayout cooperationLayout;
    LinearLayout exitLayout;
    LinearLayout rateLayout;
    LinearLayout serviceLayout;

    LinearLayout officialAccountLayout;

    /**
     * Appended to a tel: URI in onClick to prefill the phone dialer.
     */
    String servicePhone = "012345678900";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        TitleBarHelper bar = new TitleBarHelper(this);
        bar.setTitle("设置", null);
        findViews();
        setListeners();
    }

    private void setListeners() {
        // Press feedback: ACTION_DOWN shows the highlighted arrow inside this row, and ACTION_UP
        // restores the normal one. Returning false leaves the event unconsumed, so the row's click
        // listener still fires.
        callbackLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The arrow is looked up inside the touched row v on every event. Each row's
                // listener uses that row's own arrow id.
                ImageView iv_go = (ImageView) v.findViewById(R.id.iv_calback);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv_go.setImageResource(R.drawable.go_select);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_go.setImageResource(R.drawable.go);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Every row shares this activity as its click listener, and onClick tells them apart by
        // view id. The ids bound in findViews therefore must match the switch cases there.
        callbackLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        // Same press feedback as the feedback row, applied to the about row's arrow.
        aboutLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView iv_go = (ImageView) v.findViewById(R.id.iv_about);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv_go.setImageResource(R.drawable.go_select);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_go.setImageResource(R.drawable.go);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        cooperationLayout.setOnClickListener(this);
        cooperationLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView iv_go = (ImageView) v.findViewById(R.id.iv_sw);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv_go.setImageResource(R.drawable.go_select);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_go.setImageResource(R.drawable.go);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        exitLayout.setOnClickListener(this);
        // The logout row uses the same pressed-arrow swap, with its own arrow id.
        exitLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView iv_go = (ImageView) v.findViewById(R.id.iv_exit);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv_go.setImageResource(R.drawable.go_select);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_go.setImageResource(R.drawable.go);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        rateLayout.setOnClickListener(this);
        rateLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView iv_go = (ImageView) v.findViewById(R.id.iv_goods);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv_go.setImageResource(R.drawable.go_select);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_go.setImageResource(R.drawable.go);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        serviceLayout.setOnClickListener(this);
        // The service row uses the same pressed-arrow swap; its click starts the dialer.
        serviceLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView iv_go = (ImageView) v.findViewById(R.id.iv_kf);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv_go.setImageResource(R.drawable.go_select);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_go.setImageResource(R.drawable.go);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // This row gets a click handler but no touch listener, so it shows no pressed-arrow
        // change.
        officialAccountLayout.setOnClickListener(this);
    }

    private void findViews() {
        callbackLayout = (LinearLayout) findViewById(R.id.ll_calback);
        aboutLayout = (LinearLayout) findViewById(R.id.ll_about);
        cooperationLayout = (LinearLayout) findViewById(R.id.ll_sw);
        exitLayout = (LinearLayout) findViewById(R.id.ll_exit);
        rateLayout = (LinearLayout) findViewById(R.id.ll_good);
        serviceLayout = (LinearLayout) findViewById(R.id.ll_kf);
        officialAccountLayout = (LinearLayout) findViewById(R.id.ll_gzh);
    }

    /**
     * Builds the business-contact dialog from a layout inflated without a parent. Its confirm text
     * only dismisses the dialog. The heading is the app name from resources followed by a fixed
     * suffix.
     */
    private void showCooperationDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_hezuo, null);
        TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        final Dialog dialog = new Dialog(this, R.style.RcDialog);
        tv_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        WindowManager windowManager = getWindowManager();
        int height = windowManager.getDefaultDisplay().getHeight();
        int width = windowManager.getDefaultDisplay().getWidth();
        tv_name.setText(getResources().getString(R.string.app_name) + "商务合作联系方式");
        // Calling setCanceledOnTouchOutside(true) after setCancelable(false) makes an Android
        // Dialog cancelable again. Both an outside tap and the back key therefore close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        // Width is 60% of the display width, truncated to an int: a 1080-pixel-wide display gives
        // 648. The height wraps the content.
        dialog.setContentView(view, new ViewGroup.LayoutParams((int) (width * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }

    /**
     * An index of 0 sets the clear-cache texts and any other value sets the logout texts. onClick
     * only calls this with 1. With index 0, confirm only dismisses the dialog.
     */
    public void showCacheDialog(int index) {
        final Dialog dialog = new Dialog(this, R.style.RcDialog);
        dialog.setCancelable(false);
        // This order also leaves the dialog cancelable by the back key and by outside taps, as in
        // showCooperationDialog.
        dialog.setCanceledOnTouchOutside(true);
        View popLayout = getLayoutInflater().inflate(R.layout.layout_cache, null);
        Button cancel = (Button) popLayout.findViewById(R.id.cancel);
        Button sure = (Button) popLayout.findViewById(R.id.sure);
        TextView tv = (TextView) popLayout.findViewById(R.id.tv_out);
        TextView tv_data = (TextView) popLayout.findViewById(R.id.tv_data_out);
        if (index == 0) {
            tv.setText("清理缓存");
            tv_data.setText("根据缓存文件的大小，清理时间从几秒到几分钟不等，请耐心等待");
        } else {
            tv.setText("退出登录");
            tv_data.setText("退出当前账号不会删除任何数据，\n下次登录依然可以使用本账号。");
        }
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The logout path clears the in-memory customer, then empties the persisted
                // customer entry under the same key. It then opens login, switches the home screen
                // through its static instance, and finishes this screen.
                if (index != 0) {
                    //退出登录
                    //跳转到登录页
                    AppState.setCustomer(null);
                    CacheUtils.putString(SettingActivity.this, "custormer", "custormer", "");
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // Reads HomeNewActivity.instance directly; showHomeFragment runs before this
                    // activity finishes.
                    HomeNewActivity.instance.showHomeFragment();
                    finish();
                }
                // Runs in both branches, so the dialog closes whether or not logout happened.
                dialog.dismiss();
            }
        });
        dialog.setContentView(popLayout);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_calback:
                intent = new Intent(this, CallBackActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_sw:
                showCooperationDialog();
                break;
            case R.id.ll_exit:
                showCacheDialog(1);
                break;
            case R.id.ll_good:
                // A market: URI built from this app's own package name. FLAG_ACTIVITY_NEW_TASK
                // starts the store page in its own task.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                break;
            case R.id.ll_kf:
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // has to press call. No call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone)));
                break;
            case R.id.ll_gzh:
                // Copies the account name to the clipboard, then a toast tells the user to paste
                // it in the messaging app to follow the account.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText("示例账号".trim());
                showToast("已复制【" + "示例账号" + "】到你的剪切板。\n请打开你的微信粘贴关注");
                break;
            default:
                break;
        }
    }
}
