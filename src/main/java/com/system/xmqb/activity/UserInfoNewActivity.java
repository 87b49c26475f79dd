/*
 * Shows a profile form whose fields are filled from the shared customer held by AppData, lets the
 * user pick job, income, credit-card status and city, and posts the result to the server. onCreate
 * binds the views and then fills them from the cached customer. Each picker writes its choice both
 * into an id field of the activity and into the AppData customer. On save, the typed text is
 * copied into the customer and each required value is checked on that customer. Ids left at zero
 * are then backfilled from the customer and submitCustomer sends them. A 200 reply replaces the
 * customer in AppData and in the cache, refreshes the profile fragment and closes the screen.
 */
package com.system.xmqb.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xmqb.adapter.PopupAdapter;
import com.system.xmqb.bean.AppData;
import com.system.xmqb.bean.Customer;
import com.system.xmqb.bean.OptionItem;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.xmqb.data.OptionLists;
import com.system.xmqb.fragment.MyFragment2;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.util.CacheUtils;
import com.system.qmqb.util.AreaSelectListener;
import com.system.qmqb.util.AreaPickerDialog;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * --------------个人资料填写
 */
public class UserInfoNewActivity extends BaseActivity implements View.OnClickListener {


    private TextView titleText;
    private ImageView leftIcon;
    private EditText nameInput;
    private EditText mobileInput;
    private EditText idCardInput;
    private TextView jobText;
    private TextView incomeText;
    private TextView creditCardText;
    private Button saveButton;
    private TextView cityText;
    private View popupView;
    private ListView popupList;
    private PopupAdapter popupAdapter;
    String[] jobOptions={"请选择","上班族","个体户","企业主","自由职业","学生"};
    String[] incomeOptions={"请选择","2000元/月以下","2000-5000元/月","5000-8000元/月","8000-10000元/月","10000-15000元/月","15000-20000元/月","20000元/月以上"};
    String[] creditCardOptions={"请选择","有","无"};
    /**
     * Province and city pair, index 0 for the province and 1 for the city; these seed the area
     * picker's initial selection and are replaced by fillFormFromCache or by a new pick.
     */
    String[] cityNames={"北京市","北京市"};
    String[] cityIds={"1","1" };
    /**
     * Ids sent on save; 0 means nothing was picked on this screen, and the save handler then
     * copies the value from the cached customer.
     */
    int cityId=0;
    int jobId=0;
    int incomeId=0;
    int creditCardId=0;
    /**
     * Copies the cached customer into the form; numeric profile codes are turned back into labels
     * by scanning the matching OptionLists list for an equal value, so a code that matches no
     * option leaves that field unchanged.
     */
    private void fillFormFromCache() {
        mobileInput.setText(""+AppData.getCustomer().getMobile());
        if(!TextUtils.isEmpty(AppData.getCustomer().getSelfCard()))
            idCardInput.setText(""+AppData.getCustomer().getSelfCard());
        if(!TextUtils.isEmpty(AppData.getCustomer().getName()))
        {
            nameInput.setText(AppData.getCustomer().getName());
        }

        if(!TextUtils.isEmpty(AppData.getCustomer().getSelfCard()))
        {
            idCardInput.setText(AppData.getCustomer().getSelfCard());}

        // Zero counts as not set, so the scan runs only for a stored code; the loop has no break,
        // so if several options share a value the last one wins.
        if (AppData.getCustomer().getProfession() != 0) {
            for (int i = 0; i < OptionLists.getOccupations().size(); i++) {
                if (AppData.getCustomer().getProfession() == OptionLists.getOccupations().get(i).getValue()) {
                    jobText.setText(OptionLists.getOccupations().get(i).getText());

                }
            }
        }
        if (AppData.getCustomer().getIncomeType() != 0) {
            for (int i = 0; i < OptionLists.getIncomeRanges().size(); i++) {
                if (AppData.getCustomer().getIncomeType() == OptionLists.getIncomeRanges().get(i).getValue()) {
                    incomeText.setText(OptionLists.getIncomeRanges().get(i).getText());
                }

            }
        }

        if(AppData.getCustomer().getHaveCreditCard()!=0)
        {
            for(int i=0;i<OptionLists.getYesNoOptions().size();i++)
            {
                if(AppData.getCustomer().getHaveCreditCard()==OptionLists.getYesNoOptions().get(i).getValue())
                {
                    creditCardText.setText(OptionLists.getYesNoOptions().get(i).getText());
                }
            }

        }
        // Only city entries are searched, by comparing each child's string value with the stored
        // id as text; for example cityId 110100 matches a child whose value is "110100". On a
        // match the label joins province and city names with no separator, and both picker seed
        // arrays are replaced.
        if(AppData.getCustomer().getCityId()!=0 && AppData.getProvinces()!=null)
        {
            for(int i=0;i<AppData.getProvinces().size();i++)
            {
                for(int j=0;j<AppData.getProvinces().get(i).children.size();j++)
                {
                    if(AppData.getProvinces().get(i).children.get(j).value.equals(""+AppData.getCustomer().getCityId()))
                    {
                        Log.v("code1",AppData.getProvinces().get(i).children.get(j).value+"==========");
                        cityText.setText(AppData.getProvinces().get(i).name+AppData.getProvinces().get(i).children.get(j).name);
                        cityNames=new String[]{AppData.getProvinces().get(i).name,AppData.getProvinces().get(i).children.get(j).name};
                        cityIds=new String[]{AppData.getProvinces().get(i).value,AppData.getProvinces().get(i).children.get(j).value};
                    }
                }
            }
        }

    }



    /**
     * Sends the typed name, mobile and ID card with the four picked ids as strings to the customer
     * edit endpoint, bypassing the cache; the ids must already be backfilled by the save handler.
     */
    private void submitCustomer(String name, String mobile, String selfCard) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("name", name);
            requestParams.put("mobile", mobile);
            requestParams.put("selfCard", selfCard);
            requestParams.put("profession", "" + this.jobId);
            requestParams.put("incomeType", "" + this.incomeId);
            requestParams.put("haveCreditCard", "" + this.creditCardId);
            requestParams.put("cityId", "" + this.cityId);

            HttpClient.post("https://api.service.example/api/customer/edit").tag(this).params(requestParams).cacheMode(CacheMode.NO_CACHE).execute(new NetworkCallback<String>(this, String.class, null) {
            // A NO_CACHE save answers through the network hook only: the reply is handled here.
            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                handleSaveResponse(isFromCache, result, request, response);
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // Errors get only the base callback's handling; the form and the shared customer
                // keep the values the save handler wrote into them.
                super.onError(isFromCache, call, response, e);
            }

            // Left empty, so a cached body, if one were delivered, would change nothing.
            @Override
            public void onCacheResponse(boolean isFromCache, String body, Request request, Response response) {
            }

            // Reads the reply envelope: statusCode 200 carries the saved customer under data, and
            // any other code carries a message shown as a toast. A body without this JSON shape
            // throws JSONException, which is only printed, so the screen stays open with no toast.
            public void handleSaveResponse(boolean isFromCache, String body, Request request, Response response) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int state = jsonObject.getInt("statusCode");
                        Gson gson = new Gson();
                        if (state == 200) {
                            Customer customer = gson.fromJson(jsonObject.getString("data"),
                                    new TypeToken<Customer>() {
                                    }.getType());
                                // The server's copy replaces the in-memory customer, so what was
                                // saved overrides the local picks.
                                AppData.setCustomer(customer);
                                // Persisted as JSON so the stored copy matches the in-memory
                                // customer.
                                CacheUtils.putString(UserInfoNewActivity.this, "custormer", "custormer", gson.toJson(customer));
                                // Relies on the fragment's static instance being set at the time
                                // the save succeeds.
                                MyFragment2.instance.refreshUserInfo();
                                Toast.makeText(UserInfoNewActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                UserInfoNewActivity.this.finish();
                        } else {
                                Toast.makeText(UserInfoNewActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
    }



    /**
     * Looks up the views and routes clicks on the back icon, the four picker fields and the save
     * button to onClick; it must run before fillFormFromCache, which writes into these views.
     */
    private void bindViews() {
        titleText=(TextView)findViewById(R.id.tv_title);
        titleText.setText("我的资料");
        leftIcon=(ImageView)findViewById(R.id.iv_left);
        leftIcon.setVisibility(View.VISIBLE);
        leftIcon.setOnClickListener(this);
        nameInput = (EditText) findViewById(R.id.et_name);
        mobileInput = (EditText) findViewById(R.id.et_mobile);
        idCardInput = (EditText) findViewById(R.id.et_id_card);
        jobText = (TextView) findViewById(R.id.tv_job);
        incomeText = (TextView) findViewById(R.id.tv_income);
        creditCardText = (TextView) findViewById(R.id.tv_xyk);
        cityText=(TextView)findViewById(R.id.tv_city);
        cityText.setOnClickListener(this);
        jobText.setOnClickListener(this);
        incomeText.setOnClickListener(this);
        creditCardText.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);

    }

    /**
     * Shows a bottom-anchored dialog listing optionData. type selects the field the picked item
     * updates: 1 job, 2 income, 3 credit card. Any other value just closes the dialog.
     */
    public void showOptionPicker(List<OptionItem> optionData, final int type) {

        final Dialog dialog = new Dialog(this, R.style.mask_dialog);
        dialog.setCanceledOnTouchOutside(true);
        // A new view, list and adapter are built on every call, and the popup fields keep the
        // latest ones.
        popupView = getLayoutInflater().inflate(R.layout.layout_popupwindow, null);
        popupList = (ListView) popupView.findViewById(R.id.lv_data);
        popupAdapter = new PopupAdapter(UserInfoNewActivity.this);
        popupList.setAdapter(popupAdapter);
        popupAdapter.setItems(optionData);
        // Width is the display width in pixels, so the sheet spans the screen.
        dialog.setContentView(popupView,new RelativeLayout.LayoutParams(this.getWindowManager().getDefaultDisplay().getWidth(), RelativeLayout.LayoutParams.MATCH_PARENT));
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
             public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                OptionItem item=(OptionItem) popupAdapter.getItem(position);
                   // The dialog closes before the choice is applied, for every type.
                   dialog.dismiss();
                switch (type) {

                    case 1:
                        // Both the local id and the shared customer are updated, so the save
                        // checks, which read the customer, see this pick.
                        jobId = item.getValue();
                        AppData.getCustomer().setProfession(jobId);
                        jobText.setText(item.getText());
                        break;
                    case 2:
                        incomeId = item.getValue();
                        AppData.getCustomer().setIncomeType(incomeId);
                        incomeText.setText(item.getText());
                        break;
                    case 3:
                        creditCardId = item.getValue();
                        AppData.getCustomer().setHaveCreditCard(creditCardId);
                     creditCardText.setText(item
                                .getText());
                        break;

                    default:
                        break;
                }
                }
        });
        dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.popwin_anim_style);
        dialog.show();

    }
    @Override
    public void onClick(View view) {
    switch (view.getId()){
        case R.id.iv_left:
           finish();
            break;
        case R.id.tv_job:
            showOptionPicker(OptionLists.getOccupations(), 1);
            break;
        case R.id.tv_city:
            // The picker opens on the current province and city. Its callback takes ids[1], the
            // city id, as the customer's city, and keeps both names and ids as the seed for the
            // next opening.
            new AreaPickerDialog().show(UserInfoNewActivity.this, cityNames, cityIds, new AreaSelectListener() {
                @Override
             public void sure(String[] names, String[] ids) {
                    Log.v("code", Long.parseLong(ids[1])+"==========");
                    if (names != null && ids != null) {
                        AppData.getCustomer().setCityId(Long.parseLong(ids[1]));
                        // The long city id is narrowed to int for the request field.
                        cityId = (int) AppData.getCustomer().getCityId();
                        cityText.setText(names[0] + names[1]);
                        cityNames = new String[]{names[0], names[1]};
                        cityIds = new String[]{ids[0], ids[1]};
                     }
                }
            });
            break;

        case R.id.tv_income:
            showOptionPicker(OptionLists.getIncomeRanges(), 2);
            break;

        case R.id.tv_xyk:
            showOptionPicker(OptionLists.getYesNoOptions(), 3);
            break;

        // Typed text goes into the shared customer first. Each required value is then checked on
        // the customer in a fixed order, stopping at the first missing one with a toast. Picks are
        // checked against zero, so a choice already stored in the cached customer counts as set.
        case R.id.btn_save:
            // The name is not trimmed, unlike mobile and ID card, so a name of only spaces passes
            // the empty check.
            String name = nameInput.getText().toString() ;
            AppData.getCustomer().setName(name);
            String mobile = mobileInput.getText().toString().trim();
            AppData.getCustomer().setMobile(mobile);
             String idCard = idCardInput.getText().toString().trim();
            AppData.getCustomer().setSelfCard(idCard);
            if (AppData.getCustomer().getName() == null || AppData.getCustomer().getName().isEmpty()) {
                Toast.makeText(UserInfoNewActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
                return;
            }
            if (name == null) {
                name = AppData.getCustomer().getName();
            }
            if (AppData.getCustomer().getMobile() == null || AppData.getCustomer().getMobile().isEmpty()) {
                Toast.makeText(UserInfoNewActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (mobile == null) {
                mobile = AppData.getCustomer().getMobile();
            }

                if (AppData.getCustomer().getSelfCard() == null || AppData.getCustomer().getSelfCard().isEmpty()) {
                    Toast.makeText(UserInfoNewActivity.this, "请输入身份证号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (idCard == null) {
                    idCard = AppData.getCustomer().getSelfCard();
                }


            if (AppData.getCustomer().getProfession() == 0) {
                Toast.makeText(UserInfoNewActivity.this, "请选择职业身份", Toast.LENGTH_SHORT).show();
                return;
            }
            // A zero jobId means no pick on this screen, so the stored code is used; for example
            // profession 3 from the cache with no new pick sends 3.
            if(jobId==0){jobId = (int)  AppData.getCustomer().getProfession();}

            if (AppData.getCustomer().getIncomeType() == 0) {
                Toast.makeText(UserInfoNewActivity.this, "请选择收入金额", Toast.LENGTH_SHORT).show();
                return;
            }
            if(incomeId==0){incomeId = (int)  AppData.getCustomer().getIncomeType();}
            if (AppData.getCustomer().getHaveCreditCard() == 0) {
                Toast.makeText(UserInfoNewActivity.this, "请选择是否有信用卡", Toast.LENGTH_SHORT).show();
                return;
            }
            if(creditCardId==0){creditCardId = (int)  AppData.getCustomer().getHaveCreditCard();}
            if (AppData.getCustomer().getCityId() == 0) {
                Toast.makeText(UserInfoNewActivity.this, "请选择城市", Toast.LENGTH_SHORT).show();
                return;
            }
            if(cityId==0){cityId = (int)  AppData.getCustomer().getCityId();}
            // Reached only when all seven checks pass.
            submitCustomer(name, mobile, idCard);
            break;

    }
}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindViews looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_new);
        bindViews();
        fillFormFromCache();
    }
}
