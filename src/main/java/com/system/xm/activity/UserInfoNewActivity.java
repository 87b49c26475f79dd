/*
 * Shows and edits the customer profile form: name, mobile, ID card number, profession, income
 * band, credit card ownership and city. onCreate binds the views and then fills them from the
 * customer held in AppState, turning stored numeric codes into labels through the FormOptions
 * lists and the province tree. The option popups and the area picker write each choice into a
 * field of this activity and also into the AppState customer. The save handler validates against
 * that customer before posting every field. A successful reply replaces the AppState customer,
 * caches it as JSON, refreshes MyFragment2 and closes the screen.
 */
package com.system.xm.activity;

import android.app.Dialog;
import android.os.Bundle;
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
import com.system.xm.adapter.PopupAdapter;
import com.system.qmqb.cache.CacheMode;
import com.system.xm.callback.ProgressCallback;
import com.system.app.data.FormOptions;
import com.system.xm.fragment.MyFragment2;
import com.system.xm.model.AppState;
import com.system.xm.model.CustomerDTO2;
import com.system.xmqb.bean.OptionItem;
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

public class UserInfoNewActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private ImageView backIcon;
    private EditText nameEdit, mobileEdit;
    private EditText idCardEdit;
    private TextView jobText;
    private TextView incomeText;
    private TextView creditCardText;
    private TextView cityText;
    private Button saveButton;

    private View popupView;
    private ListView popupList;
    private PopupAdapter popupAdapter;

    String[] professionOptions = {"请选择", "上班族", "个体户", "企业主", "自由职业", "学生"};
    String[] incomeOptions = {"请选择", "2000元/月以下", "2000-5000元/月", "5000-8000元/月", "8000-10000元/月", "10000-15000元/月", "15000-20000元/月", "20000元/月以上"};
    String[] creditCardOptions = {"请选择", "有", "无"};

    /**
     * Seed pair handed to AreaPickerDialog as its starting selection: index 0 is the province and
     * index 1 is the city. loadSavedInfo replaces it when the saved city is found.
     */
    String[] cityNames = {"北京市", "北京市"};
    /**
     * Ids that go with cityNames, with the province at index 0 and the city at index 1; when the
     * picker confirms, the id at index 1 is parsed into the customer's city code.
     */
    String[] cityIds = {"1", "1"};
    /**
     * Code picked on this screen, and 0 until the picker confirms; while it is still 0, the save
     * handler falls back to the customer's stored city code.
     */
    int cityId = 0;
    /**
     * Like cityId, these three stay 0 until a popup choice sets them, so a value loaded from the
     * saved customer reaches them only through the fallbacks in the save handler.
     */
    int professionId = 0;
    int incomeTypeId = 0;
    int haveCreditCard = 0;

    /**
     * Fills the form from the AppState customer, where each choice code of 0 means unset. A
     * nonzero code is looked up by scanning the whole option list with no break, so if two options
     * share a value the last label wins, and a code with no match leaves the layout's text. Only
     * the views are filled here, not professionId or the other local codes.
     */
    private void loadSavedInfo() {

        // Concatenating with an empty string turns the value into text, so a null mobile would
        // display as the word null.
        mobileEdit.setText("" + AppState.getCustomer().getMobile());

        if (AppState.getCustomer().getSelfCard().length() > 0) {
            idCardEdit.setText("" + AppState.getCustomer().getSelfCard());
        }

        if (AppState.getCustomer().getName().length() > 0) {
            nameEdit.setText(AppState.getCustomer().getName());
        }

        if (AppState.getCustomer().getSelfCard().length() > 0) {
            idCardEdit.setText(AppState.getCustomer().getSelfCard());
        }

        // Example: a stored profession of 3 shows the text of the occupation option whose value is
        // 3.
        if (AppState.getCustomer().getProfession() != 0) {
            for (int i = 0; i < FormOptions.getOccupationOptions().size(); i++) {
                if (AppState.getCustomer().getProfession() == FormOptions.getOccupationOptions().get(i).getValue()) {
                    jobText.setText(FormOptions.getOccupationOptions().get(i).getText());
                }
            }
        }

        if (AppState.getCustomer().getIncomeType() != 0) {
            for (int i = 0; i < FormOptions.getIncomeOptions().size(); i++) {
                if (AppState.getCustomer().getIncomeType() == FormOptions.getIncomeOptions().get(i).getValue()) {
                    incomeText.setText(FormOptions.getIncomeOptions().get(i).getText());
                }
            }
        }

        if (AppState.getCustomer().getHaveCreditCard() != 0) {
            for (int i = 0; i < FormOptions.getYesNoOptions().size(); i++) {
                if (AppState.getCustomer().getHaveCreditCard() == FormOptions.getYesNoOptions().get(i).getValue()) {
                    creditCardText.setText(FormOptions.getYesNoOptions().get(i).getText());
                }
            }
        }

        // find the province/city pair matching the saved city id
        if (AppState.getCustomer().getCityId() != 0) {
            // Two-level scan of the province tree in AppState. The saved city code is turned into
            // a string to compare with each child's value, so code 42 matches a child whose value
            // is the string 42. On a match, the province and city names are shown joined, and both
            // arrays are replaced so the picker opens on this city.
            for (int i = 0; i < AppState.getProvinces().size(); i++) {
                for (int j = 0; j < AppState.getProvinces().get(i).children.size(); j++) {
                    if (AppState.getProvinces().get(i).children.get(j).value.equals(AppState.getCustomer().getCityId() + "")) {
                        Log.v("code1", AppState.getProvinces().get(i).children.get(j).value + "==========");
                        cityText.setText(AppState.getProvinces().get(i).name + AppState.getProvinces().get(i).children.get(j).name);

                        cityNames = new String[]{AppState.getProvinces().get(i).name, AppState.getProvinces().get(i).children.get(j).name};
                        cityIds = new String[]{AppState.getProvinces().get(i).value, AppState.getProvinces().get(i).children.get(j).value};
                    }
                }
            }
        }
    }

    /**
     * Posts the form as string parameters: the three text fields come from the arguments and the
     * four codes from this activity's fields, so callers must resolve the codes first, as the save
     * handler does. The HTTP cache is skipped. The reply is JSON with a statusCode, and 200 means
     * the data member holds the updated customer.
     */
    private void submitInfo(String name, String mobileStr, String idCardStr) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("mobile", mobileStr);
        params.put("selfCard", idCardStr);
        params.put("profession", professionId + "");
        params.put("incomeType", incomeTypeId + "");
        params.put("haveCreditCard", haveCreditCard + "");
        params.put("cityId", cityId + "");

        HttpClient.post("https://api.loanapp.example/api/customer/edit")
                .tag(this)
                .params(params)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new ProgressCallback<String>(this, String.class, null) {
                    // Nothing is done with a cached reply.
                    @Override
                    public void onCacheResponse(boolean isFromCache, String t, Request request, Response response) {
                    }

                    @Override
                    public void onFinish(boolean isFromCache, String t, Call call, Response response, Exception e) {
                        super.onFinish(isFromCache, t, call, response, e);
                    }


                    @Override
                    public void onResponse(boolean isFromCache, String t, Request request, Response response) {
                        try {

                            // A body that is not JSON, or that lacks statusCode, data or message,
                            // throws JSONException, which is only printed; the user sees no toast
                            // and the screen stays open.
                            JSONObject json = new JSONObject(t);
                            int statusCode = json.getInt("statusCode");
                            Gson gson = new Gson();

                            if (statusCode == 200) {
                                // On success the server's copy becomes the app-wide customer and
                                // is cached as JSON, and the profile fragment redraws from it
                                // before this screen closes; MyFragment2.instance is dereferenced
                                // directly, so it must be set.
                                CustomerDTO2 customer = gson.fromJson(json.getString("data"), new TypeToken<CustomerDTO2>() {
                                }.getType());
                                AppState.setCustomer(customer);
                                CacheUtils.putString(UserInfoNewActivity.this, "custormer", "custormer", gson.toJson(customer));
                                MyFragment2.instance.refreshUserInfo();
                                Toast.makeText(UserInfoNewActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                // Any other status shows the server's message and keeps the form
                                // open for another try.
                                Toast.makeText(UserInfoNewActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                });
    }

    /**
     * Binds the title bar and the form views and routes the back icon, the four choice fields and
     * the save button to onClick; it must run before loadSavedInfo, which writes into these views.
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("我的资料");

        backIcon = (ImageView) findViewById(R.id.iv_left);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.et_name);
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        idCardEdit = (EditText) findViewById(R.id.et_id_card);

        jobText = (TextView) findViewById(R.id.tv_job);
        incomeText = (TextView) findViewById(R.id.tv_income);
        creditCardText = (TextView) findViewById(R.id.tv_xyk);
        cityText = (TextView) findViewById(R.id.tv_city);

        cityText.setOnClickListener(this);
        jobText.setOnClickListener(this);
        incomeText.setOnClickListener(this);
        creditCardText.setOnClickListener(this);

        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
    }

    /**
     * Shows list in a dialog anchored to the bottom of the screen. Each call makes a new dialog,
     * view and adapter, which replace the popup fields. The dialog spans the display width and
     * closes on an outside tap. type picks which field a tapped item updates; any value other than
     * 1, 2 or 3 only closes the dialog.
     */
    public void showOptionPopup(List<OptionItem> list, final int type) {
        final Dialog dialog = new Dialog(this, R.style.mask_dialog);
        dialog.setCanceledOnTouchOutside(true);

        popupView = getLayoutInflater().inflate(R.layout.layout_popupwindow, null);
        popupList = (ListView) popupView.findViewById(R.id.lv_data);
        popupAdapter = new PopupAdapter(this);
        popupList.setAdapter(popupAdapter);
        popupAdapter.setItems(list);
        dialog.setContentView(popupView, new RelativeLayout.LayoutParams(this.getWindowManager().getDefaultDisplay().getWidth(), RelativeLayout.LayoutParams.MATCH_PARENT));
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item's value becomes both the local code and the customer's field, so
                // the save checks, which read the customer, see it at once.
                OptionItem item = (OptionItem) popupAdapter.getItem(position);
                dialog.dismiss();
                // type: 1 = profession, 2 = income, 3 = credit card
                switch (type) {
                    case 1:
                        professionId = item.getValue();
                        AppState.getCustomer().setProfession(professionId);
                        jobText.setText(item.getText());
                        break;
                    case 2:
                        incomeTypeId = item.getValue();
                        AppState.getCustomer().setIncomeType(incomeTypeId);
                        incomeText.setText(item.getText());
                        break;
                    case 3:
                        haveCreditCard = item.getValue();
                        AppState.getCustomer().setHaveCreditCard(haveCreditCard);
                        creditCardText.setText(item.getText());
                        break;
                }
            }
        });
        dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        Window dialogWindow = dialog.getWindow();
        // Anchors the dialog to the bottom edge and applies the popup animation style before
        // showing it.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.popwin_anim_style);
        dialog.show();
    }

    /**
     * Dispatches by view id. Back closes the screen, and the three choice fields open the option
     * popup with their list and type code. The city field opens the area picker seeded with the
     * last pair, and save validates the form and submits it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_job:
                showOptionPopup(FormOptions.getOccupationOptions(), 1);
                break;
            case R.id.tv_income:
                showOptionPopup(FormOptions.getIncomeOptions(), 2);
                break;
            case R.id.tv_xyk:
                showOptionPopup(FormOptions.getYesNoOptions(), 3);
                break;
            case R.id.tv_city:
                new AreaPickerDialog().show(UserInfoNewActivity.this, cityNames, cityIds, new AreaSelectListener() {
                    @Override
                    public void sure(String[] name, String[] id) {
                        Log.v("code", Long.parseLong(id[1]) + "==========");
                        if ((name != null) && (id != null)) {
                            // The city id at index 1 becomes the customer's city code, parsed as a
                            // long; the province id at index 0 is kept only so the picker can
                            // reopen on it.
                            AppState.getCustomer().setCityId(Long.parseLong(id[1]));
                            cityText.setText(name[0] + name[1]);

                            // Updating the names and ids makes the picker reopen on the last choice.
                            cityNames = new String[]{name[0], name[1]};
                            cityIds = new String[]{id[0], id[1]};
                            // The long code is narrowed to int for the request, so a code above
                            // Integer.MAX_VALUE would wrap.
                            cityId = (int) AppState.getCustomer().getCityId();
                        }
                    }
                });

                break;
            case R.id.btn_save:
                // The typed text is copied into the customer before checking, so the checks below
                // read what is on screen.
                String name = nameEdit.getText().toString();  //姓名 name

                AppState.getCustomer().setName(name);
                String mobileStr = mobileEdit.getText().toString().trim();  //手机号 mobile
                AppState.getCustomer().setMobile(mobileStr);
                String idCardStr = idCardEdit.getText().toString().trim();  //身份证号码 selfCard
                AppState.getCustomer().setSelfCard(idCardStr);

                // Each check stops at the first missing value with a toast and leaves through
                // break without sending anything; the order is name, mobile, ID card, profession,
                // income, credit card, city.
                if ((AppState.getCustomer().getName() == null) || AppState.getCustomer().getName().isEmpty()) {
                    Toast.makeText(UserInfoNewActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (name == null) {
                    name = AppState.getCustomer().getName();
                }

                if ((AppState.getCustomer().getMobile() == null) || AppState.getCustomer().getMobile().isEmpty()) {
                    Toast.makeText(UserInfoNewActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (mobileStr == null) {
                    mobileStr = AppState.getCustomer().getMobile();
                }

                if ((AppState.getCustomer().getSelfCard() == null) || AppState.getCustomer().getSelfCard().isEmpty()) {
                    Toast.makeText(UserInfoNewActivity.this, "请输入身份证号码", Toast.LENGTH_SHORT).show();
                    break;
                }


                if (idCardStr == null) {
                    idCardStr = AppState.getCustomer().getSelfCard();
                }
                // The choice checks read the customer, not the local codes, so a value loaded from
                // the saved profile passes even when nothing was picked here; the fallback after
                // each check then copies it into the local code that submitInfo sends.
                if (AppState.getCustomer().getProfession() == 0) {
                    Toast.makeText(UserInfoNewActivity.this, "请选择职业身份", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (professionId == 0) {
                    professionId = (int) AppState.getCustomer().getProfession();
                }

                if (AppState.getCustomer().getIncomeType() == 0) {
                    Toast.makeText(UserInfoNewActivity.this, "请选择收入金额", Toast.LENGTH_SHORT).show();
                    break;
                }


                if (incomeTypeId == 0) {
                    incomeTypeId = (int) AppState.getCustomer().getIncomeType();
                }
                if (AppState.getCustomer().getHaveCreditCard() == 0) {
                    Toast.makeText(UserInfoNewActivity.this, "请选择是否有信用卡", Toast.LENGTH_SHORT).show();
                    break;
                }


                if (haveCreditCard == 0) {
                    haveCreditCard = (int) AppState.getCustomer().getHaveCreditCard();
                }
                if (AppState.getCustomer().getCityId() == 0) {
                    Toast.makeText(UserInfoNewActivity.this, "请选择城市", Toast.LENGTH_SHORT).show();
                    break;
                }


                // The picker sets cityId; a city saved earlier and not picked again comes from the customer.
                if (cityId == 0) {
                    cityId = (int) AppState.getCustomer().getCityId();
                }

                // Reached only when all seven values are present; each local code now holds either
                // this screen's pick or the saved value.
                submitInfo(name, mobileStr, idCardStr);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before loadSavedInfo fills them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_new);
        initViews();
        loadSavedInfo();
    }
}
