/*
 * Settings screen that wires seven row layouts to actions. The actions open the feedback and about
 * screens, show a business-contact dialog and a logout confirmation, open this app's store page,
 * open the phone dialer and copy text to the clipboard. onCreate sets the layout and title, then
 * initView looks up the rows and initListener attaches handlers, so initView must run first or the
 * listeners would be set on null fields. Six rows also get a touch listener that swaps their arrow
 * icon between pressed and normal images. All clicks go through the single onClick switch on view
 * id.
 */
package com.system.qmqb.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.util.CacheUtils;
import com.system.qmqb.util.TitleBarHelper;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rows filled by initView; each row is both a click target and the parent searched for its own
     * arrow ImageView.
     */
    LinearLayout ll_calback, ll_about, ll_sw, ll_exit, ll_good, ll_kf, ll_gzh;
    /**
     * Dialed by the customer-service row through a tel: URI.
     */
    String serviceNumber = "000000000000";

    /**
     * Requires initView to have filled the row fields. Every touch listener returns false, so the
     * event is not consumed and the row's click listener still fires; the same pattern repeats for
     * each row with its own icon id.
     */
    private void initListener() {

        ll_calback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The icon is looked up inside the touched row on every event, so the row's layout
                // must contain this id.
                ImageView iv_calback = (ImageView) v.findViewById(R.id.iv_calback);
                // Only down and up are handled: down shows the pressed arrow and up restores the
                // normal one, while other actions leave the image unchanged.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv_calback.setImageResource(R.drawable.go_select);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_calback.setImageResource(R.drawable.go);
                        break;
                }
                return false;
            }
        });
        ll_calback.setOnClickListener(this);
        ll_about.setOnClickListener(this);
        ll_about.setOnTouchListener(new View.OnTouchListener() {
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
        ll_sw.setOnClickListener(this);
        ll_sw.setOnTouchListener(new View.OnTouchListener() {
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
        ll_exit.setOnClickListener(this);
        ll_exit.setOnTouchListener(new View.OnTouchListener() {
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
        ll_good.setOnClickListener(this);
        ll_good.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView iv_goods = (ImageView) v.findViewById(R.id.iv_goods);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv_goods.setImageResource(R.drawable.go_select);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_goods.setImageResource(R.drawable.go);
                        break;
                }
                return false;
            }
        });
        ll_kf.setOnClickListener(this);
        ll_kf.setOnTouchListener(new View.OnTouchListener() {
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
        // This row gets only a click listener, with no pressed-image swap.
        ll_gzh.setOnClickListener(this);
    }

    private void initView() {
        ll_calback = (LinearLayout) findViewById(R.id.ll_calback);
        ll_about = (LinearLayout) findViewById(R.id.ll_about);
        ll_sw = (LinearLayout) findViewById(R.id.ll_sw);
        ll_exit = (LinearLayout) findViewById(R.id.ll_exit);
        ll_good = (LinearLayout) findViewById(R.id.ll_good);
        ll_kf = (LinearLayout) findViewById(R.id.ll_kf);
        ll_gzh = (LinearLayout) findViewById(R.id.ll_gzh);
    }

    /**
     * Builds the business-contact dialog from its own layout; tapping the confirm text only
     * dismisses it.
     */
    private void showDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_hezuo, null);
        TextView tv_sure = (TextView) layout.findViewById(R.id.tv_sure);
        TextView tv_name = (TextView) layout.findViewById(R.id.tv_name);
        final Dialog dialog = new Dialog(SettingActivity.this, R.style.RcDialog);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        WindowManager windowManager = getWindowManager();
        int screenHeight = windowManager.getDefaultDisplay().getHeight(); // 屏幕高
        int screenWidth = windowManager.getDefaultDisplay().getWidth(); // 屏幕宽
        // The heading is the app name from resources followed by a fixed suffix.
        tv_name.setText(getResources().getString(R.string.app_name) + "商务合作联系方式");
        // Back press is disabled here while a touch outside the dialog is allowed to close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        // Width is 60 percent of the display width, truncated to int, so a 1080-pixel-wide screen
        // gives 648; height wraps the content.
        dialog.setContentView(layout, new ViewGroup.LayoutParams((int) (screenWidth * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }


    /**
     * Shared confirmation dialog: type 0 shows cache-clearing text and any other value shows
     * logout text; onClick only passes 1.
     */
    public void ShowCanheDialog(final int type) {
        final Dialog dialog = new Dialog(SettingActivity.this, R.style.RcDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_cache, null);
        Button cancel = (Button) layout.findViewById(R.id.cancel);
        Button sure = (Button) layout.findViewById(R.id.sure);
        TextView tv_out = (TextView) layout.findViewById(R.id.tv_out);
        TextView tv_data_out = (TextView) layout.findViewById(R.id.tv_data_out);
        if (type == 0) {
            tv_out.setText("清理缓存");
            tv_data_out.setText("根据缓存文件的大小，清理时间从几秒到几分钟不等，请耐心等待");
        } else {
            tv_out.setText("退出登录");
            tv_data_out.setText("退出当前账号不会删除任何数据，\n下次登录依然可以使用本账号。");
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Only a non-zero type runs the logout steps, but the dialog is dismissed in both cases.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type != 0) {
                    // Clears the global customer and blanks its cached entry, so the stored
                    // session is gone before the login screen opens.
                    GloData.setCustomerDTO(null);
                    CacheUtils.putString(SettingActivity.this, "custormer", "custormer", "");
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // Reached through a static field on HomeNewActivity, so that field must be set
                    // before logout runs or this line throws.
                    HomeNewActivity.homeActivity.exitLogin();
                    // Finishing after starting login keeps back navigation from the login screen
                    // from returning here.
                    finish();
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked row's id; each of the seven rows has its own case.
        switch (view.getId()) {
//投诉建议
            case R.id.ll_calback:
                startActivity(new Intent(SettingActivity.this, CallBackActivity.class));
                break;
//关于
            case R.id.ll_about:
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                break;
//商务合作
            case R.id.ll_sw:
                showDialog();
                break;
//退出
            case R.id.ll_exit:
                ShowCanheDialog(1);
                break;
//好评
            case R.id.ll_good:
                // Opens this app's own store page through the market scheme. With no installed app
                // for that scheme, startActivity throws ActivityNotFoundException and nothing opens.
                Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
//客服
            case R.id.ll_kf:
                // ACTION_DIAL only opens the dialer with the number filled in, so the user still
                // places the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceNumber)));
                break;
//公众号
            case R.id.ll_gzh:
                // Copies a fixed name to the clipboard and shows the same text in the toast, so
                // the two literals must be changed together.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText("示例钱包".trim());
                ToastShow("已复制【" + "示例钱包" + "】到你的剪切板。\n请打开你的微信粘贴关注");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById calls search it.
        setContentView(R.layout.activity_setting);
        new TitleBarHelper(this).setTitle("设置", null);
        initView();
        initListener();
    }
}
