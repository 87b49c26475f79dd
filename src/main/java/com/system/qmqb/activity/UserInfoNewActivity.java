/*
 * Lets the user view and edit a profile kept in the shared customer object from GloData, then
 * posts it to the server. On create, the text fields and labels are filled from that object.
 * Profession, income and credit-card codes become labels by matching them against the
 * SelectOptions lists, and the city code is matched against the two-level area list. A pick in the
 * bottom dialog or the area picker writes the code into the shared object and into a matching int
 * field here. Save copies the typed text into the shared object and checks each field in a fixed
 * order; only when all are set does it send the edit, and a success response replaces the shared
 * object, caches it and refreshes the profile fragment.
 */
package com.system.qmqb.activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.qmqb.adapter.UserDataAdapter;
import com.system.qmqb.bean.CustomerDTO;
import com.system.qmqb.bean.GloData;
import com.system.xmqb.bean.OptionItem;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.PostRequest;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.util.AreaPickerDialog;
import com.system.qmqb.util.AreaSelectListener;
import com.system.qmqb.util.CacheUtils;
import com.system.qmqb.fragment.MyFragment;
import com.system.qmqb.options.SelectOptions;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one switch in onClick handles the back icon, the
 * three option labels, the city label and the save button.
 */
public class UserInfoNewActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title, tv_job, tv_income, tv_xyk, tv_city;
    private EditText et_name, et_mobile, et_id_card;
    private Button btn_save;
    private PopupWindow mPopupWindow;
    private View mView;
    private ListView lv_data;
    private ImageView iv_left;
    private UserDataAdapter userAdapter;

    String[] job = new String[]{"请选择", "上班族", "个体户", "企业主", "自由职业", "学生"};
    String[] sr = new String[]{"请选择", "2000元/月以下", "2000-5000元/月", "5000-8000元/月", "8000-10000元/月", "10000-15000元/月", "15000-20000元/月", "20000元/月以上"};
    String[] xyk = new String[]{"请选择", "有", "无"};
    /**
     * Seed for the area picker when no saved city is found. addAction replaces both arrays when
     * the stored cityId matches a city, and each pick replaces them again.
     */
    String oldCityArray[] = new String[]{"北京市", "北京市"};
    String oldCodeArray[] = new String[]{"1", "1"};

    /**
     * Codes sent by saveData, where 0 means not picked on this screen yet. The option dialog sets
     * profession, incomeType and xxyk, and the area picker sets cityid. When one is still 0 at
     * save time, the save path fills it from the shared customer object.
     */
    int cityid = 0, profession = 0, incomeType = 0, xxyk = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_new);
        // initView must run before addAction, because addAction writes into the views that
        // initView looks up.
        initView();
        addAction();
    }

    private void addAction() {
        // Unlike the fields below, the mobile is written with no emptiness check.
        et_mobile.setText("" + GloData.getCustomerDTO().getMobile());
        if (!TextUtils.isEmpty(GloData.getCustomerDTO().getSelfCard())) {
            et_id_card.setText("" + GloData.getCustomerDTO().getSelfCard());
        }
        if (!TextUtils.isEmpty(GloData.getCustomerDTO().getName())) {
            et_name.setText(GloData.getCustomerDTO().getName());
        }
        if (!TextUtils.isEmpty(GloData.getCustomerDTO().getSelfCard())) {
            et_id_card.setText(GloData.getCustomerDTO().getSelfCard());
        }
        // A code of 0 means unset. Otherwise the list is scanned, and the label of any item whose
        // value equals the code is shown. The loop does not stop at a match, so the last matching
        // item wins, and a code with no match leaves the label as it is.
        if (GloData.getCustomerDTO().getProfession() != 0) {
            for (int i = 0; i < SelectOptions.getUserTypes().size(); i++) {
                if (GloData.getCustomerDTO().getProfession() == SelectOptions.getUserTypes().get(i).getValue())
                    tv_job.setText(SelectOptions.getUserTypes().get(i).getText());
            }
        }
        if (GloData.getCustomerDTO().getIncomeType() != 0) {
            for (int i = 0; i < SelectOptions.getIncomeRanges().size(); i++) {
                if (GloData.getCustomerDTO().getIncomeType() == SelectOptions.getIncomeRanges().get(i).getValue())
                    tv_income.setText(SelectOptions.getIncomeRanges().get(i).getText());
            }
        }
        // isHaveCreditCard returns a numeric code here, which is compared against the yes/no
        // option values in the same way.
        if (GloData.getCustomerDTO().isHaveCreditCard() != 0) {
            for (int i = 0; i < SelectOptions.getYesNoOptions().size(); i++) {
                if (GloData.getCustomerDTO().isHaveCreditCard() == SelectOptions.getYesNoOptions().get(i).getValue())
                    tv_xyk.setText(SelectOptions.getYesNoOptions().get(i).getText());
            }
        }
        // The city code is matched only against the second level of the area list, the child
        // entries of each top-level area. It is turned into text with + "" so it can be compared
        // with the child's value string; for example, cityId 5 matches a child whose value is "5".
        // On a match, the label shows the parent name followed by the child name, and both seed
        // arrays are replaced so the picker opens at that city.
        if (GloData.getCustomerDTO().getCityId() != 0) {
            for (int i = 0; i < GloData.getList().size(); i++) {
                for (int j = 0; j < GloData.getList().get(i).child.size(); j++) {
                    if (GloData.getList().get(i).child.get(j).value.equals(GloData.getCustomerDTO().getCityId() + "")) {
                        Log.v("code1", GloData.getList().get(i).child.get(j).value + "==========");
                        tv_city.setText(GloData.getList().get(i).name + GloData.getList().get(i).child.get(j).name);
                        oldCityArray = new String[]{GloData.getList().get(i).name, GloData.getList().get(i).child.get(j).name};
                        oldCodeArray = new String[]{GloData.getList().get(i).value, GloData.getList().get(i).child.get(j).value};
                    }
                }
            }
        }
    }

    /**
     * Looks up every view and registers this activity as the click listener for the back icon, the
     * four selection labels and the save button. The three EditTexts get no listener.
     */
    private void initView() {

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("我的资料");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(this);
        et_name = findViewById(R.id.et_name);
        et_mobile = findViewById(R.id.et_mobile);
        et_id_card = findViewById(R.id.et_id_card);
        tv_job = findViewById(R.id.tv_job);
        tv_income = findViewById(R.id.tv_income);
        tv_xyk = findViewById(R.id.tv_xyk);
        tv_city = findViewById(R.id.tv_city);
        tv_city.setOnClickListener(this);
        tv_job.setOnClickListener(this);
        tv_income.setOnClickListener(this);
        tv_xyk.setOnClickListener(this);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_job:
                // The numbers 1, 2 and 3 tell the item handler in showDialog which field the
                // picked value belongs to: profession, income or credit card.
                showDialog(SelectOptions.getUserTypes(), 1);

                break;
            case R.id.tv_income:
                showDialog(SelectOptions.getIncomeRanges(), 2);

                break;
            case R.id.tv_xyk:
                showDialog(SelectOptions.getYesNoOptions(), 3);

                break;
            case R.id.tv_city:
                // The picker opens on the last chosen names and codes.
                new AreaPickerDialog().show(this, oldCityArray, oldCodeArray, new AreaSelectListener() {
                    @Override
                    public void sure(String[] names, String[] values) {
                        Log.v("code", Long.parseLong(values[1]) + "==========");
                        if (names != null && values != null) {
                            // The city is stored in the shared object as a long and copied into
                            // cityid with an int cast. The names and codes are kept so the next
                            // opening starts at this choice.
                            GloData.getCustomerDTO().setCityId(Long.parseLong(values[1]));
                            cityid = (int) GloData.getCustomerDTO().getCityId();
                            tv_city.setText(names[0] + names[1]);
                            oldCityArray = new String[]{names[0], names[1]};
                            oldCodeArray = new String[]{values[0], values[1]};
                        }

                    }
                });

                break;
            case R.id.btn_save:
                // Save first copies the three text fields into the shared customer object; the
                // name is kept as typed, while the mobile and ID card are trimmed. The checks
                // below then read back from that object.
                String name = et_name.getText().toString();
                GloData.getCustomerDTO().setName(name);
                String mobile = et_mobile.getText().toString().trim();
                GloData.getCustomerDTO().setMobile(mobile);
                String idcard = et_id_card.getText().toString().trim();
                GloData.getCustomerDTO().setSelfCard(idcard);

                // Fields are checked in this order: name, mobile, ID card, profession, income,
                // credit card, city. The first empty or zero field shows a toast and ends the tap,
                // so at most one prompt appears per press.
                if (GloData.getCustomerDTO().getName() == null || GloData.getCustomerDTO().getName().isEmpty()) {
                    Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();

                } else {
                    if (name == null) {
                        name = GloData.getCustomerDTO().getName();
                    }
                    if (GloData.getCustomerDTO().getMobile() == null || GloData.getCustomerDTO().getMobile().isEmpty()) {
                        Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();

                    } else {
                        if (mobile == null) {
                            mobile = GloData.getCustomerDTO().getMobile();
                        }
                        if (GloData.getCustomerDTO().getSelfCard() == null || GloData.getCustomerDTO().getSelfCard().isEmpty()) {
                            Toast.makeText(this, "请输入身份证号码", Toast.LENGTH_SHORT).show();

                        } else {
                            if (idcard == null) {
                                idcard = GloData.getCustomerDTO().getSelfCard();
                            }
                            if (GloData.getCustomerDTO().getProfession() == 0) {
                                Toast.makeText(this, "请选择职业身份", Toast.LENGTH_SHORT).show();

                            } else {
                                // The int field stays 0 when the value came from the loaded
                                // profile rather than a pick on this screen. It is therefore
                                // copied from the shared object here, so saveData does not send 0.
                                if (profession == 0) {
                                    profession = (int) GloData.getCustomerDTO().getProfession();
                                }
                                if (GloData.getCustomerDTO().getIncomeType() == 0) {
                                    Toast.makeText(this, "请选择收入金额", Toast.LENGTH_SHORT).show();

                                } else {
                                    if (incomeType == 0) {
                                        incomeType = (int) GloData.getCustomerDTO().getIncomeType();
                                    }
                                    if (GloData.getCustomerDTO().isHaveCreditCard() == 0) {
                                        Toast.makeText(this, "请选择是否有信用卡", Toast.LENGTH_SHORT).show();

                                    } else {
                                        if (xxyk == 0) {
                                            xxyk = (int) GloData.getCustomerDTO().isHaveCreditCard();
                                        }
                                        if (GloData.getCustomerDTO().getCityId() == 0) {
                                            Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();

                                        } else {
                                            if (cityid == 0) {
                                                cityid = (int) GloData.getCustomerDTO().getCityId();
                                            }
                                            // Reached only when every check has passed. The local
                                            // strings carry the values taken from the text fields
                                            // on this tap.
                                            saveData(name, mobile, idcard);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                break;
        }
    }

    /**
     * Sends all seven profile fields as string form parameters. The text values come from the
     * arguments and the four codes from the activity's int fields, so those fields must be filled
     * before the call. The request uses CacheMode.NO_CACHE, and onCacheResponse does nothing.
     */
    private void saveData(String name, String mobile, String idcard) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("selfCard", idcard);
        params.put("profession", "" + profession);
        params.put("incomeType", "" + incomeType);
        params.put("haveCreditCard", "" + xxyk);
        params.put("cityId", "" + cityid);
        PostRequest postRequest = HttpClient.post("https://api.lending.example/api/customer/edit").tag(this).params(params).cacheMode(CacheMode.NO_CACHE);
        postRequest.execute(new NetworkCallback<String>(this, String.class, null) {
            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {

            }

            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                try {
                    // The body must be a JSON object with an integer statusCode, where 200 means
                    // success.
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("statusCode");
                    Gson gson = new Gson();
                    if (code == 200) {
                        // On success, the data object is mapped to CustomerDTO with Gson and
                        // becomes the shared customer. It is also stored as JSON through
                        // CacheUtils, and the profile fragment reloads before this screen closes.
                        CustomerDTO userInfo = gson.fromJson(json.getString("data"), new TypeToken<CustomerDTO>() {
                        }.getType());
                        GloData.setCustomerDTO(userInfo);
                        CacheUtils.putString(UserInfoNewActivity.this, "custormer", "custormer", gson.toJson(userInfo));
                        MyFragment.myFragment.loadData();
                        Toast.makeText(UserInfoNewActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
                        UserInfoNewActivity.this.finish();

                    } else {
                        // Any code other than 200 shows the server's message text and leaves the
                        // screen open for another try.
                        Toast.makeText(UserInfoNewActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    // A body that is not the expected JSON is only logged, so the user sees no
                    // toast and the screen stays open.
                    e.printStackTrace();
                }

            }


            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // Errors are left to the base callback's handling, with nothing added here.
                super.onError(isFromCache, call, response, e);
            }
        });
    }

    /**
     * Builds a new dialog on each call: it inflates the list layout, fills a new adapter with the
     * options, and sizes the content to the display width. mView, lv_data and userAdapter are
     * replaced on every call, and showPopuWindow reads these same fields.
     */
    public void showDialog(final List<OptionItem> options, final int type) {
        final Dialog dialog = new Dialog(this, R.style.mask_dialog);
        dialog.setCanceledOnTouchOutside(true);
        mView = getLayoutInflater().inflate(R.layout.layout_popupwindow, null);
        lv_data = (ListView) mView.findViewById(R.id.lv_data);
        userAdapter = new UserDataAdapter(this);
        lv_data.setAdapter(userAdapter);
        userAdapter.setItems(options);
        dialog.setContentView(mView,new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(),
                RelativeLayout.LayoutParams.MATCH_PARENT));

        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OptionItem userData = (OptionItem) userAdapter.getItem(position);

                // The dialog closes before the pick is applied. The switch then stores the
                // option's value in the int field and the shared object and shows its text; any
                // other type changes nothing.
                dialog.dismiss();


                switch (type) {
                    case 1:
                        profession = userData.getValue();
                        GloData.getCustomerDTO().setProfession(profession);
                        tv_job.setText(userData.getText());
                        break;
                    case 2:
                        incomeType = userData.getValue();
                        GloData.getCustomerDTO().setIncomeType(incomeType);
                        tv_income.setText(userData.getText());
                        break;
                    case 3:
                        xxyk = userData.getValue();
                        GloData.getCustomerDTO().setHaveCreditCard(xxyk);
                        tv_xyk.setText(userData.getText());
                        break;
                }
            }
        });

        dialog.setFeatureDrawableAlpha(0, 0);
        Window window = dialog.getWindow();
        // The window is anchored to the bottom of the screen and slides with the popup animation
        // style.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.popwin_anim_style);

        dialog.show();
    }


    /**
     * A picker built on a PopupWindow. The window and its item listener are created only when none
     * exists, so the options and type of the first call after a close are the ones used. It takes
     * mView, lv_data and userAdapter from the last showDialog call instead of creating its own.
     */
    public void showPopuWindow(View view, List<OptionItem> options, final int type) {

        if (mPopupWindow == null) {

            userAdapter.setItems(options);
            // 得到屏幕的宽度
            int screenWidth = getResources().getDisplayMetrics().widthPixels;

            mPopupWindow = new PopupWindow(mView, screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // 设置动画
            mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
            lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    OptionItem userData = (OptionItem) userAdapter.getItem(position);
                    switch (type) {
                        case 1:
                            profession = userData.getValue();
                            GloData.getCustomerDTO().setProfession(profession);
                            tv_job.setText(userData.getText());
                            break;
                        case 2:
                            incomeType = userData.getValue();
                            GloData.getCustomerDTO().setIncomeType(incomeType);
                            tv_income.setText(userData.getText());
                            break;
                        case 3:
                            xxyk = userData.getValue();
                            GloData.getCustomerDTO().setHaveCreditCard(xxyk);
                            tv_xyk.setText(userData.getText());
                            break;
                    }
                    // Closing also clears mPopupWindow, so the next call builds a new window with
                    // the new options and type.
                    closePop();
                }
            });
        }

        // 其他属性
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        // 产生背景颜色
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        mPopupWindow.setBackgroundDrawable(dw);

        // Dims the activity window to half opacity while the popup is showing. The dismiss
        // listener below restores full opacity.
        setBackgroundAlpha(0.5f);

        // A newly inflated copy of the screen layout serves only as the anchor for showAtLocation,
        // which places the popup at the bottom center.
        View rootView = LayoutInflater.from(UserInfoNewActivity.this).inflate(R.layout.activity_user_info_new,
                null);
        mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f); // 屏幕透明度恢复
            }
        });
    }

    /**
     * 设置窗口的透明度
     */
    public void setBackgroundAlpha(float alpha) {
        // alpha runs from 0, fully transparent, to 1, opaque. The changed attributes must be set
        // back on the window for the change to take effect.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Does nothing when no popup exists. Otherwise it dismisses the popup, which fires the
     * listener that restores the window alpha, and then clears the field.
     */
    public void closePop() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

    }


}
