/*
 * Collects a customer's job, income and employment details on a form, checks them, and posts them
 * to the server. The customer object from AppData acts as the live store: each spinner starts at
 * the index saved there, and every new selection is written straight back to it. The fields of
 * this fragment keep a second copy of each index. The save button reads the income text, checks
 * each value in a fixed order, and sends the request. A successful reply replaces the customer in
 * AppData and also writes it to CacheUtils.
 */
package com.system.xmqb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs AppData.getCustomer() to return a customer before the view is created, because
 * setupSpinners reads from it immediately.
 */
public class CustomerInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept across onCreateView calls so the same form view, with what the user entered, is reused
     * when the fragment's view is rebuilt.
     */
    View rootView;

    private Spinner jobSpinner, incomeSpinner, companySpinner, workTimeSpinner, providentSpinner, socialSpinner;

    private EditText incomeEdit;

    private Button saveButton;

    /**
     * Spinner positions as long values. Index 0 is the first label of each list, and onClick
     * treats it as "not chosen".
     */
    long professionIndex, incomeTypeIndex, companyTypeIndex, workTimeIndex, sixProvidentIndex, sixSocialIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent. Adding a reused root that is still attached to its old
        // container would throw IllegalStateException, so it is detached first.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_info, container, false);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        // Runs on every call, not only after the first inflation, so the adapters, listeners and
        // saved selections are applied again to the reused views.
        bindViews(rootView);
        setupSpinners();
        return rootView;
    }

    /**
     * Wires six spinners in the same pattern: build an adapter over a label array, set the
     * starting position from the stored customer, and copy each new position into both the
     * matching field and the customer. The income text box is filled last.
     */
    private void setupSpinners() {
        ArrayAdapter<String> jobAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, jobItems);
        jobAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jobSpinner.setAdapter(jobAdapter);
        // The stored value is a long and is cast to int. It must be a valid position in jobItems
        // (0 to 5), or setSelection has nothing to select.
        jobSpinner.setSelection((int) AppData.getCustomer().getProfession(), true);
        jobSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                professionIndex = position;
                // Writing back at once means the choice survives a rebuilt view, because
                // setupSpinners reads it again from the customer.
                AppData.getCustomer().setProfession(professionIndex);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 收入方式
        ArrayAdapter<String> incomeTypeAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, incomeTypeItems);
        incomeTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        incomeSpinner.setAdapter(incomeTypeAdapter);
        incomeSpinner.setSelection((int) AppData.getCustomer().getIncomeType(), true);
        incomeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                incomeTypeIndex = position;
                AppData.getCustomer().setIncomeType(incomeTypeIndex);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 公司类型
        ArrayAdapter<String> companyTypeAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, companyTypeItems);
        companyTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        companySpinner.setAdapter(companyTypeAdapter);
        companySpinner.setSelection((int) AppData.getCustomer().getCompanyType(), true);
        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                companyTypeIndex = position;
                AppData.getCustomer().setCompanyType(companyTypeIndex);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 目前工作时间
        ArrayAdapter<String> workTimeAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, workTimeItems);
        workTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        workTimeSpinner.setAdapter(workTimeAdapter);
        workTimeSpinner.setSelection((int) AppData.getCustomer().getWorkTime(), true);
        workTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                workTimeIndex = position;
                AppData.getCustomer().setWorkTime(workTimeIndex);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 公积金
        ArrayAdapter<String> providentAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, yesNoItems);
        providentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        providentSpinner.setAdapter(providentAdapter);
        providentSpinner.setSelection((int) AppData.getCustomer().getSixProvident(), true);
        providentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sixProvidentIndex = position;
                AppData.getCustomer().setSixProvident(sixProvidentIndex);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 社保
        ArrayAdapter<String> socialAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, yesNoItems);
        socialAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        socialSpinner.setAdapter(socialAdapter);
        socialSpinner.setSelection((int) AppData.getCustomer().getSixSocial(), true);
        socialSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sixSocialIndex = position;
                AppData.getCustomer().setSixSocial(sixSocialIndex);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The text box is filled from the customer, so income saved earlier appears again when the
        // view is rebuilt.
        incomeEdit.setText(AppData.getCustomer().getIncome());
    }

    /**
     * Each id must exist in fragment_info. A missing id gives null here, and the spinner or button
     * calls that follow would then throw.
     */
    private void bindViews(View rootView) {
        jobSpinner = (Spinner) rootView.findViewById(R.id.spinner_job);
        incomeSpinner = (Spinner) rootView.findViewById(R.id.spinner_sr);
        companySpinner = (Spinner) rootView.findViewById(R.id.spinner_gs);
        workTimeSpinner = (Spinner) rootView.findViewById(R.id.spinner_gzsj);
        providentSpinner = (Spinner) rootView.findViewById(R.id.spinner_gjj);
        socialSpinner = (Spinner) rootView.findViewById(R.id.spinner_sb);
        incomeEdit = (EditText) rootView.findViewById(R.id.et_sr);
        saveButton = (Button) rootView.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
    }

    /**
     * The label arrays are the spinner items, and each position is the number that is stored and
     * sent. Reordering an array changes what every saved index means.
     */
    String[] jobItems = new String[]{"请选择", "上班族", "个体户", "企业主", "自由职业", "学生"};
    String[] incomeTypeItems = new String[]{"请选择", "银行代发", "转账工资", "现金发放"};
    String[] companyTypeItems = new String[]{"请选择", "普通企业", "国企", "世界500强", "上市企业", "其他"};
    String[] workTimeItems = new String[]{"请选择", "未满3月", "3-5月", "6-12月", "1-3年", "4-7年", "7年以上"};
    String[] yesNoItems = new String[]{"请选择", "是", "否"};

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // The trimmed text is stored on the customer before any check runs. A form that
                // fails a check still keeps the typed income.
                String income = incomeEdit.getText().toString().trim();
                AppData.getCustomer().setIncome(income);
                // Checks run on the customer's values in a fixed order: profession, income type,
                // income, company type, work time, provident, social. The first value that is 0 or
                // empty shows a message and stops, so only one problem is reported per tap.
                if (AppData.getCustomer().getProfession() == 0) {
                    Toast.makeText(getActivity(), "请选择职业身份", Toast.LENGTH_SHORT).show();
                    return;
                }

                // If the field still holds 0 because its listener never fired, it is filled from
                // the customer, so the request carries the stored choice. Example: customer
                // profession 3 and field 0 sends profession 3.
                if (professionIndex == 0) {
                    professionIndex = AppData.getCustomer().getProfession();
                }

                if (AppData.getCustomer().getIncomeType() == 0) {
                    Toast.makeText(getActivity(), "请选择收入形式", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (incomeTypeIndex == 0) {
                    incomeTypeIndex = AppData.getCustomer().getIncomeType();
                }

                // An income made only of spaces counts as empty here, because it was trimmed
                // before it was stored.
                if (AppData.getCustomer().getIncome() == null || AppData.getCustomer().getIncome().isEmpty()) {
                    Toast.makeText(getActivity(), "请填写月收入", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (income == null) {
                    income = AppData.getCustomer().getIncome();
                }

                if (AppData.getCustomer().getCompanyType() == 0) {
                    Toast.makeText(getActivity(), "请选择公司类型", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (companyTypeIndex == 0) {
                    companyTypeIndex = AppData.getCustomer().getCompanyType();
                }

                if (AppData.getCustomer().getWorkTime() == 0) {
                    Toast.makeText(getActivity(), "请选择当前公司工作时间", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (workTimeIndex == 0) {
                    workTimeIndex = AppData.getCustomer().getWorkTime();
                }

                if (AppData.getCustomer().getSixProvident() == 0) {
                    Toast.makeText(getActivity(), "请选择公积金情况", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (sixProvidentIndex == 0) {
                    sixProvidentIndex = AppData.getCustomer().getSixProvident();
                }

                if (AppData.getCustomer().getSixSocial() == 0) {
                    Toast.makeText(getActivity(), "请选择社保情况", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (sixSocialIndex == 0) {
                    sixSocialIndex = AppData.getCustomer().getSixSocial();
                }

                // Reached only after all seven checks pass, so every index sent is non-zero and
                // the income is non-empty.
                submitInfo(income);
                break;
        }
    }

    /**
     * Sends the fields as form parameters, converting each long to decimal text (for example 2
     * becomes "2"). The reply then either replaces the stored customer or shows the server's
     * message.
     */
    private void submitInfo(String income) {
        RequestParams params = new RequestParams();
        params.put("profession", professionIndex + "");
        params.put("incomeType", incomeTypeIndex + "");
        params.put("income", income);
        params.put("companyType", companyTypeIndex + "");
        params.put("workTime", workTimeIndex + "");
        params.put("sixProvident", sixProvidentIndex + "");
        params.put("sixSocial", sixSocialIndex + "");

        // NO_CACHE sends a fresh request with each save. The tag marks the request with this
        // fragment.
        PostRequest request = HttpClient.post("https://api.loanapp.example/api/customer/edit")
                .tag(this)
                .params(params)
                .cacheMode(CacheMode.NO_CACHE);
        // the reply may come after the user has left: getActivity() is null by then
        final Activity activity = getActivity();
        request.execute(new NetworkCallback<String>(activity,
                String.class, null) {

            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int statusCode = jsonObject.getInt("statusCode");
                    Gson gson = new Gson();
                    // Only a statusCode of 200 is taken as success. Its "data" field must be a
                    // JSON object that Gson can map to Customer.
                    if (statusCode == 200) {
                        Type type = new TypeToken<Customer>() {
                        }.getType();
                        Customer customer = gson.fromJson(jsonObject.getString("data"), type);

                        AppData.setCustomer(customer);
                        // Saves the customer returned by the server, not the form values, as JSON
                        // under the key "custormer". Whatever reads it back must use the same
                        // spelling.
                        CacheUtils.putString(activity, "custormer", "custormer", gson.toJson(customer));

                        Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // For any other status the server's "message" string is shown as it is. A
                        // reply without "message" throws JSONException instead, which is only
                        // logged.
                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON, or that lacks statusCode or data, ends here.
                    // Only a stack trace is printed and the user is not shown any message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // Error handling is left to NetworkCallback.
                super.onError(isFromCache, call, response, e);
            }

            // Replies marked as cached are ignored, so only onResponse updates the customer.
            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {
            }
        });
    }
}
