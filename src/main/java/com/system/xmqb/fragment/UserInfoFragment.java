/*
 * Edits the signed-in customer's profile: name, mobile, ID card number, city, marriage and
 * education. onCreateView binds the widgets, and initForm then fills them from AppData's customer,
 * which must already be set because initForm reads it directly. Spinner picks and the city picker
 * write straight into that shared customer as they change, and also into the fields marriageIndex,
 * educationIndex and cityId. Saving copies the text fields into the customer, checks each value in
 * a fixed order, stops at the first missing one with a toast, and otherwise posts the form. On
 * success the server's customer replaces AppData's and is cached as JSON.
 */
package com.system.xmqb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xmqb.bean.AppData;
import com.system.xmqb.bean.Customer;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.PostRequest;
import com.system.qmqb.util.CacheUtils;
import com.system.qmqb.util.AreaSelectListener;
import com.system.qmqb.util.AreaPickerDialog;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFragment extends Fragment implements View.OnClickListener {
    View rootView;
    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText idCardEdit;
    private Button saveButton;
    private TextView cityText;

    /**
     * Index 0 is the prompt entry. The customer's marriage value is used directly as the spinner
     * index, and 0 means nothing chosen, which onClick rejects.
     */
    String[] marriageOptions = new String[] {
            "请选择",
            "未婚",
            "已婚",
    };

    /**
     * Uses the same scheme: position 0 is the prompt, and positions 1 to 5 are the levels sent as
     * the education value.
     */
    String[] educationOptions = new String[] {
            "请选择",
            "高中",
            "大专",
            "本科",
            "硕士",
            "博士",
    };

    /**
     * Must run after bindViews, because it uses the widgets that bindViews sets.
     */
    private void initForm() {
        saveButton.setOnClickListener(this);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, marriageOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        marriageSpinner.setAdapter(adapter);
        // The stored marriage value picks the entry directly, so a stored 2 selects the third
        // entry, and the value must lie from 0 to 2 to fit the adapter.
        marriageSpinner.setSelection((int)AppData.getCustomer().getMarriage(), true);
        // Each pick updates both the local index and the shared customer at once, before any save.
        marriageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                marriageIndex = position;
                AppData.getCustomer().setMarriage(marriageIndex);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> educationAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, educationOptions);
        educationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        educationSpinner.setAdapter(educationAdapter);
        // The stored education value picks the entry the same way, and it must lie from 0 to 5.
        educationSpinner.setSelection((int)AppData.getCustomer().getEducation(), true);
        educationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                educationIndex = position;
                AppData.getCustomer().setEducation(educationIndex);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mobileEdit.setText("" + AppData.getCustomer().getMobile());

        // ID card and name are filled only when they are non-empty, and otherwise the fields keep
        // their layout defaults.
        if (!TextUtils.isEmpty(AppData.getCustomer().getSelfCard())) {
            idCardEdit.setText("" + AppData.getCustomer().getSelfCard());
        }
        if (!TextUtils.isEmpty(AppData.getCustomer().getName())) {
            nameEdit.setText(AppData.getCustomer().getName());
        }

        // Show the province and city that match the customer's saved city id
        if (AppData.getCustomer().getCityId() != 0) {
            // Searches every province's children for a city whose value string equals the
            // customer's city id in decimal, so a city id of 42 matches a child whose value is
            // "42". On a match the label shows the province name followed by the city name, and
            // cityNames is set so the picker opens on that pair. The loop does not stop at the
            // first match, so the last match wins.
            for (int m = 0; m < AppData.getProvinces().size(); m++) {
                for (int n = 0; n < AppData.getProvinces().get(m).children.size(); n++) {
                    if (AppData.getProvinces().get(m).children.get(n).value.equals(AppData.getCustomer().getCityId() + "")) {
                        Log.v("code1", AppData.getProvinces().get(m).children.get(n).value + "==========");
                        cityText.setText(AppData.getProvinces().get(m).name + AppData.getProvinces().get(m).children.get(n).name);
                        cityNames = new String[] { AppData.getProvinces().get(m).name, AppData.getProvinces().get(m).children.get(n).name };
                    }
                }
            }
        }
    }

    /**
     * The city label is made clickable here, and a tap on it opens the area picker through
     * onClick.
     */
    private void bindViews(View view) {
        marriageSpinner = (Spinner) view.findViewById(R.id.spinner_city);
        educationSpinner = (Spinner) view.findViewById(R.id.spinner_xyk);
        nameEdit = (EditText) view.findViewById(R.id.et_name);
        mobileEdit = (EditText) view.findViewById(R.id.et_mobile);
        idCardEdit = (EditText) view.findViewById(R.id.et_id_card);
        saveButton = (Button) view.findViewById(R.id.btn_save);
        cityText = (TextView) view.findViewById(R.id.tv_city);
        cityText.setOnClickListener(this);
    }

    /**
     * Posts every form value as a string parameter. cityId comes from the field rather than a
     * parameter, so the picker or onClick must fill it before this call. The request sets
     * NO_CACHE, and onCacheResponse is left empty.
     */
    private void submitEdit(String name, String mobile, String idCard, long marriage, long education) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("selfCard", idCard);
        params.put("cityId", "" + cityId);
        params.put("marriage", "" + marriage);
        params.put("edcation", "" + education);
        PostRequest request = HttpClient.post("https://backend.example/api/customer/edit").tag(this)
                .params(params).cacheMode(CacheMode.NO_CACHE);
        // the reply may come after the user has left: getActivity() is null by then
        final Activity activity = getActivity();
        request.execute(new NetworkCallback<String>(activity, String.class, null) {
            @Override
            public void onResponse(boolean isFromCache, String data, Request request, Response response) {
                try {
                    JSONObject obj = new JSONObject(data);
                    int statusCode = obj.getInt("statusCode");
                    Gson gson = new Gson();
                    // Only statusCode 200 counts as success. The returned customer then replaces
                    // AppData's and is written under the key custormer, the same entry the profile
                    // page writes after a head image upload. Otherwise the server's message is
                    // shown, and a reply that is not JSON is only printed.
                    if (statusCode == 200) {
                        Customer customer = gson.fromJson(obj.getString("data"), new TypeToken<Customer>() {}.getType());
                        AppData.setCustomer(customer);
                        CacheUtils.putString(activity, "custormer", "custormer", gson.toJson(customer));
                        Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                super.onError(isFromCache, call, response, e);
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String data, Request request, Response response) {

            }
        });
    }

    Spinner marriageSpinner;
    Spinner educationSpinner;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // The edits go into the shared customer before any validation, so they stay there
                // even when a check below fails and returns.
                String name = nameEdit.getText().toString();
                AppData.getCustomer().setName(name);
                String mobile = mobileEdit.getText().toString().trim();
                AppData.getCustomer().setMobile(mobile);
                String idCard = idCardEdit.getText().toString().trim();
                AppData.getCustomer().setSelfCard(idCard);

                // Checks run in a fixed order: name, mobile, ID card, city, marriage, education.
                // The first failure shows a toast and returns without sending anything.
                if (AppData.getCustomer().getName() == null || AppData.getCustomer().getName().isEmpty()) {
                    Toast.makeText(getActivity(), "请输入姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (name == null) {
                    name = AppData.getCustomer().getName();
                }
                if (AppData.getCustomer().getMobile() == null || AppData.getCustomer().getMobile().isEmpty()) {
                    Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mobile == null) {
                    mobile = AppData.getCustomer().getMobile();
                }
                if (AppData.getCustomer().getSelfCard() == null || AppData.getCustomer().getSelfCard().isEmpty()) {
                    Toast.makeText(getActivity(), "请输入身份证号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (idCard == null) {
                    idCard = AppData.getCustomer().getSelfCard();
                }

                // The checks read the shared customer, and a city id of 0 there means no city has
                // been chosen.
                if (AppData.getCustomer().getCityId() == 0) {
                    Toast.makeText(getActivity(), "请选择城市", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The value sent comes from the field, and a field still at 0 is filled from the
                // customer. For example, if the customer holds city 42 from an earlier save and
                // the picker was not used, cityId becomes 42.
                if (cityId == 0) {
                    cityId = (int)AppData.getCustomer().getCityId();
                }

                if (AppData.getCustomer().getMarriage() == 0) {
                    Toast.makeText(getActivity(), "请选择婚姻状况", Toast.LENGTH_SHORT).show();
                    return;
                }
                // marriageIndex stays 0 until a spinner pick sets it, so the stored value is
                // copied in and the request carries it. educationIndex below follows the same
                // rule.
                if (marriageIndex == 0) {
                    marriageIndex = (int)AppData.getCustomer().getMarriage();
                }

                if (AppData.getCustomer().getEducation() == 0) {
                    Toast.makeText(getActivity(), "请选择文化程度", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (educationIndex == 0) {
                    educationIndex = (int)AppData.getCustomer().getEducation();
                }

                submitEdit(name, mobile, idCard, marriageIndex, educationIndex);
                break;
            case R.id.tv_city:
                // The picker opens on cityNames and cityCodes, and this class never reassigns
                // cityCodes after its initial pair.
                AreaPickerDialog cityPicker = new AreaPickerDialog();
                cityPicker.show(getActivity(), cityNames, cityCodes, new AreaSelectListener() {
                    @Override
                    public void sure(String[] names, String[] codes) {
                        // codes[1] is the city code. It is parsed as a long for the customer and
                        // narrowed to int for cityId, so the picker must return at least two
                        // codes, and a non-numeric second code makes parseLong throw
                        // NumberFormatException.
                        Log.v("code", Long.parseLong(codes[1]) + "==========");
                        AppData.getCustomer().setCityId(Long.parseLong(codes[1]));
                        cityId = (int) Long.parseLong(codes[1]);
                        cityText.setText(names[0] + names[1]);
                        // Keeps the chosen pair so it is passed to the picker on its next opening.
                        cityNames = new String[] { names[0], names[1] };
                    }
                });
                break;
        }
    }

    /**
     * Initial picker pair. initForm replaces it when it finds the customer's city, and each picker
     * choice replaces it again.
     */
    String[] cityNames = new String[] { "北京市", "北京市" };
    String[] cityCodes = new String[] { "1", "1" };
    /**
     * 0 means no choice has been made in this fragment yet, and onClick falls back to the
     * customer's stored values while these fields are 0.
     */
    int marriageIndex = 0;
    int educationIndex = 0;
    int cityId = 0;

    /**
     * Reuses the root view across calls and detaches it from any old parent first. bindViews and
     * initForm run again each time, so the form is refilled from the customer on every view
     * creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user, container, false);
        } else {
            ViewParent p = rootView.getParent();
            if (p instanceof ViewGroup) ((ViewGroup) p).removeView(rootView);
        }
        bindViews(rootView);
        initForm();
        return rootView;
    }
}
