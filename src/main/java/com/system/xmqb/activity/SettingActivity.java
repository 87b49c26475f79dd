/*
 * Runs a settings screen whose rows open the feedback and about screens, show a business contact
 * dialog, confirm logout, open this app's store page, start a phone dial or copy a fixed account
 * name to the clipboard. onCreate sets the layout and title, initViews finds the row layouts, and
 * setListeners attaches this activity as the shared click handler. setListeners also adds touch
 * listeners to most rows that swap the row's arrow icon while it is pressed. All row clicks meet
 * in onClick, which switches on the view id.
 */
package com.system.xmqb.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xmqb.bean.AppData;
import com.system.qmqb.util.CacheUtils;
import com.system.qmqb.util.TitleBarHelper;

/**
 * @Description: 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout callbackLayout;
    LinearLayout aboutLayout;
    LinearLayout switchLayout;
    LinearLayout exitLayout;
    LinearLayout goodLayout;
    LinearLayout gzhLayout;
    LinearLayout kfLayout;
    /**
     * Number used to prefill the dialer for the customer service row.
     */
    String servicePhone = "012300004567";

    private void setListeners() {
        // Touch listeners only change the icon: the pressed drawable on ACTION_DOWN and the normal
        // one on ACTION_UP. Returning false leaves the event unconsumed, so the click listener
        // still receives the tap.
        callbackLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // v is the touched row, so the icon is looked up inside that row on each event.
                ImageView iv_callback = (ImageView) v.findViewById(R.id.iv_calback);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv_callback.setImageResource(R.drawable.go_select);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_callback.setImageResource(R.drawable.go);
                        break;
                }
                return false;
            }
        });
        callbackLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);

        aboutLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView iv_about = (ImageView) v.findViewById(R.id.iv_about);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv_about.setImageResource(R.drawable.go_select);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_about.setImageResource(R.drawable.go);
                        break;
                }
                return false;
            }
        });
        switchLayout.setOnClickListener(this);

        switchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView iv_sw = (ImageView) v.findViewById(R.id.iv_sw);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv_sw.setImageResource(R.drawable.go_select);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_sw.setImageResource(R.drawable.go);
                        break;
                }
                return false;
            }
        });
        exitLayout.setOnClickListener(this);

        exitLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView iv_exit = (ImageView) v.findViewById(R.id.iv_exit);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv_exit.setImageResource(R.drawable.go_select);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_exit.setImageResource(R.drawable.go);
                        break;
                }
                return false;
            }
        });
        goodLayout.setOnClickListener(this);

        goodLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView iv_good = (ImageView) v.findViewById(R.id.iv_goods);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv_good.setImageResource(R.drawable.go_select);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_good.setImageResource(R.drawable.go);
                        break;
                }
                return false;
            }
        });
        kfLayout.setOnClickListener(this);

        kfLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView iv_kf = (ImageView) v.findViewById(R.id.iv_kf);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv_kf.setImageResource(R.drawable.go_select);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_kf.setImageResource(R.drawable.go);
                        break;
                }
                return false;
            }
        });

        // The public-account row gets only a click listener, so its icon does not change when
        // touched.
        gzhLayout.setOnClickListener(this);
    }

    private void initViews() {
        callbackLayout = (LinearLayout) findViewById(R.id.ll_calback);
        aboutLayout = (LinearLayout) findViewById(R.id.ll_about);
        switchLayout = (LinearLayout) findViewById(R.id.ll_sw);
        exitLayout = (LinearLayout) findViewById(R.id.ll_exit);
        goodLayout = (LinearLayout) findViewById(R.id.ll_good);
        kfLayout = (LinearLayout) findViewById(R.id.ll_kf);
        gzhLayout = (LinearLayout) findViewById(R.id.ll_gzh);
    }

    /**
     * Builds the business cooperation dialog from dialog_hezuo; tapping its confirm text only
     * dismisses it.
     */
    private void showCooperationDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_hezuo, null);
        TextView sureText = (TextView) dialogView.findViewById(R.id.tv_sure);
        TextView tv_name = (TextView) dialogView.findViewById(R.id.tv_name);
        final Dialog dialog = new Dialog(SettingActivity.this, R.style.RcDialog);

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 按屏幕宽度的60%设置对话框内容的宽度
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用
        // Width in pixels; on a screen 1080 pixels wide the dialog content becomes 648 pixels
        // wide.
        int width = display.getWidth();
        // The heading joins the app_name string resource with a fixed suffix.
        tv_name.setText(getResources().getString(R.string.app_name) + "商务合作联系方式");

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        // The int cast drops the fraction, so a width of 1079 gives 647.4 and then 647. The height
        // wraps the content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (width * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(dialogView, layoutParams);
        dialog.show();
    }

    /**
     * @description 确认对话框：0 为清理缓存，其他为退出登录<br />
     */
    public void showConfirmDialog(final int type) {
        // The only shown caller is onClick, which passes 1. Any type other than 0 gets the logout
        // texts and the logout action, so 2 behaves like 1. Type 0 shows the cache texts, but its
        // confirm button only closes the dialog.
        final Dialog dialog = new Dialog(this, R.style.RcDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        View rootview = getLayoutInflater().inflate(R.layout.layout_cache, null);
        Button negativeButton = (Button) rootview.findViewById(R.id.cancel);
        Button positiveButton = (Button) rootview.findViewById(R.id.sure);
        TextView titleTextView = (TextView) rootview.findViewById(R.id.tv_out);
        TextView contentTextView = (TextView) rootview.findViewById(R.id.tv_data_out);
        if (type == 0) {
            titleTextView.setText("清理缓存");
            contentTextView.setText("根据缓存文件的大小，清理时间从几秒到几分钟不等，请耐心等待");
        } else {
            titleTextView.setText("退出登录");
            contentTextView.setText("退出当前账号不会删除任何数据，\n下次登录依然可以使用本账号。");
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout runs in this order: clear the in-memory customer, overwrite the stored
                // customer entry with an empty string, start login, switch the home screen back to
                // its home fragment, then finish this screen. HomeNewActivity.instance must be
                // non-null at this point.
                if (type != 0) {
                    AppData.setCustomer(null);
                    CacheUtils.putString(SettingActivity.this, "custormer", "custormer", "");
                    Intent intent=new Intent(SettingActivity.this,LoginActivity.class);
                    startActivity(intent);
                    HomeNewActivity.instance.showHomeFragment();
                    finish();
                }
                // Runs for both types; for logout it comes after finish.
                dialog.dismiss();
            }
        });
        dialog.setContentView(rootview);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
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
                // 退出登录
                showConfirmDialog(1);
                break;
            case R.id.ll_good:
                // The market URI carries this app's own package name from getPackageName, so the
                // store opens this app's listing.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no app handles market links, startActivity throws ActivityNotFoundException.
                // It is caught here, so the tap does nothing instead of crashing the screen.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_kf:
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone)));
                break;
            case R.id.ll_gzh:
                // Copies the fixed account text through the older android.text ClipboardManager,
                // then confirms with a toast.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText("示例账号".trim());
                showToast("已复制【" + "示例账号" + "】到你的剪切板。\n请打开你的微信粘贴关注");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        new TitleBarHelper(this).setTitle("设置", null);

        initViews();
        setListeners();
    }

}
