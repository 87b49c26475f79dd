/*
 * Edits the shared customer record held by AppState. Each time the view is created, the widgets
 * are bound and filled from the current customer. The two spinners and the city picker write their
 * choices straight back into that customer. On save, the text fields are copied into the customer,
 * the first missing field stops the save with a toast, and the values are posted to the customer
 * edit endpoint. A 200 reply replaces AppState's customer with the returned record and caches it
 * as JSON. bindViews must run before setupControls because the latter uses every widget the former
 * finds.
 */
package com.system.xm.fragment;

import android.app.Activity;
import android.os.Bundle;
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
import com.system.qmqb.cache.CacheMode;
import com.system.xm.callback.ProgressCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.PostRequest;
import com.system.xm.model.AppState;
import com.system.xm.model.CustomerDTO2;
import com.system.qmqb.util.CacheUtils;
import com.system.qmqb.util.AreaSelectListener;
import com.system.qmqb.util.AreaPickerDialog;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so the save button and the city label both reach onClick and are
 * told apart by view id.
 */
public class CustomerFormFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept across onCreateView calls so the same view tree is reused when the fragment's view is
     * rebuilt.
     */
    View rootView;

    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText idCardEdit;
    private Button saveButton;

    Spinner marriageSpinner;
    Spinner educationSpinner;
    private TextView cityText;

    /**
     * Position 0 is a placeholder prompt, and spinner positions are stored directly as the
     * marriage code. A code of 0 therefore means unset, and save rejects it.
     */
    String[] marriageOptions = new String[]{"请选择","未婚","已婚"};

    /**
     * Same scheme as marriageOptions: codes 1 to 5 are real choices and 0 is the placeholder.
     */
    String[] educationOptions=new String[]{"请选择","高中","大专","本科","硕士","博士"};

    /**
     * Mirror the spinner positions. If no selection event has set them, onClick fills them from
     * the customer just before sending.
     */
    int marriageIndex =0;
    int educationIndex =0;

    /**
     * City id sent by submitCustomer. It is set when the user picks a city, or at save time from
     * the customer's city id while it is still 0.
     */
    int cityId=0;

    /**
     * Province and city names the picker opens on. cityIds holds the matching ids in the same
     * order. Both are replaced when a saved city is found in setupControls or the user picks one.
     */
    String[] cityNames = new String[]{"北京市","北京市"};
    String[] cityIds = new String[]{"1","1"};

    /**
     * Reads AppState.getCustomer() without a null check, so a customer must exist before the view
     * is created. getSelfCard() and getName() are dereferenced with length(), so both must also be
     * non-null.
     */
    private void setupControls() {
        saveButton.setOnClickListener(this);

        ArrayAdapter<String> marriageAdapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_spinner_item,marriageOptions);

        marriageAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        marriageSpinner.setAdapter(marriageAdapter);

        // The stored marriage code is used as the spinner position, so it must lie in 0 to 2 to
        // match an option.
        marriageSpinner.setSelection((int)AppState.getCustomer().getMarriage(), true);
        marriageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writes the choice into the shared customer at once, so it stays there even if
                // save is never pressed.
                marriageIndex =position;
                AppState.getCustomer().setMarriage(marriageIndex);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<String> educationAdapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_spinner_item,educationOptions);

        educationAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        educationSpinner.setAdapter(educationAdapter);


        // As with marriage, the stored education code is the position and must lie in 0 to 5.
        educationSpinner.setSelection((int)AppState.getCustomer().getEducation(), true);
        educationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                educationIndex =position;
                AppState.getCustomer().setEducation(educationIndex);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        mobileEdit.setText(""+ AppState.getCustomer().getMobile());

        // The ID card and name are written only when non-empty, so an empty stored value leaves
        // the field as it is.
        if (AppState.getCustomer().getSelfCard().length()>0)
            idCardEdit.setText(""+ AppState.getCustomer().getSelfCard());

        if (AppState.getCustomer().getName().length()>0)
        {
            nameEdit.setText(AppState.getCustomer().getName());
        }

        // Show the saved city by looking its id up among the provinces' cities
        if (AppState.getCustomer().getCityId()!=0 && AppState.getProvinces()!=null) {
            // Scans every province's children and compares each child's string value with the city
            // id as text; for example, a city id of 110100 matches value "110100". The loop does
            // not stop at a match, so the last match wins. A match shows province plus city name
            // and reseeds cityNames and cityIds so the picker opens there. The cityId field itself
            // is not set here.
            for (int i = 0; i < AppState.getProvinces().size(); i++) {
                for (int j = 0; j < AppState.getProvinces().get(i).children.size(); j++) {
                    if (AppState.getProvinces().get(i).children.get(j).value.equals("" + AppState.getCustomer().getCityId())) {
                        Log.v("code1",AppState.getProvinces().get(i).children.get(j).value+"==========");
                        cityText.setText(AppState.getProvinces().get(i).name + AppState.getProvinces().get(i).children.get(j).name);
                        cityNames = new String[]{AppState.getProvinces().get(i).name, AppState.getProvinces().get(i).children.get(j).name};
                        cityIds = new String[]{AppState.getProvinces().get(i).value, AppState.getProvinces().get(i).children.get(j).value};
                    }
                }
            }
        }
    }

/**
 * Re-finds every widget in the cached root on each onCreateView. Only the city label's click
 * listener is set here; the save button's is set in setupControls.
 */
private void bindViews(View root){
    marriageSpinner=(Spinner)root.findViewById(R.id.spinner_city);
    educationSpinner=(Spinner)root.findViewById(R.id.spinner_xyk);
    nameEdit=(EditText)root.findViewById(R.id.et_name);
    mobileEdit=(EditText)root.findViewById(R.id.et_mobile);
    idCardEdit=(EditText)root.findViewById(R.id.et_id_card);
    saveButton=(Button)root.findViewById(R.id.btn_save);
    cityText=(TextView)root.findViewById(R.id.tv_city);
    cityText.setOnClickListener(this);
}

    /**
     * Posts the form with every value as a string. The city id comes from the cityId field rather
     * than a parameter, so onClick sets that field before calling. The education index goes under
     * the key "edcation".
     */
    private void submitCustomer(final String name, final String mobile, final String selfCard, final long marriage, final long education) {
        RequestParams requestParams=new RequestParams();
        requestParams.put("name",name);
        requestParams.put("mobile",mobile);
        requestParams.put("selfCard",selfCard);
        requestParams.put("cityId",""+cityId);
        requestParams.put("marriage",""+marriage);
        requestParams.put("edcation",""+education);

        // Captured once so the callback uses this reference for its toasts and cache write instead
        // of calling getActivity() when the reply arrives.
        final Activity activity = getActivity();
        PostRequest postRequest= HttpClient.post("https://api.app.example/api/customer/edit").tag(this).params(requestParams);
        // NO_CACHE sends every save to the server, so onCacheResponse has nothing to do.
        postRequest.cacheMode(CacheMode.NO_CACHE);
        postRequest.execute(new ProgressCallback<String>(activity,String.class,null) {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("statusCode");
                    Gson gson = new Gson();
                    // On status 200, the "data" object becomes the new shared customer, so later
                    // reads of AppState see the server's version. It is also stored as JSON with
                    // "custormer" as both name and key.
                    if (code == 200) {
                        CustomerDTO2 customerDTO2 = gson.fromJson(jsonObject.getString("data"), new TypeToken<CustomerDTO2>() {
                        }.getType());

                        AppState.setCustomer(customerDTO2);
                        CacheUtils.putString(activity, "custormer", "custormer", gson.toJson(customerDTO2));
                        Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                }  catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // Leaves network errors to ProgressCallback's handling.
                super.onError(isFromCache, call, response, e);
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, Response response) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.btn_save:

                // The three text fields are copied into the shared customer before any check, so
                // typed values stay in AppState even when a later check fails. The mobile and ID
                // card are trimmed; the name is not.
                String name=nameEdit.getText().toString();
                AppState.getCustomer().setName(name);
                String tel=mobileEdit.getText().toString().trim();
                AppState.getCustomer().setMobile(tel);
                String idCard=idCardEdit.getText().toString().trim();
                AppState.getCustomer().setSelfCard(idCard);


                // Checks run in a fixed order: name, mobile, ID card, city, marriage, education.
                // The first failure shows its prompt and returns without sending anything.
                if (AppState.getCustomer().getName() ==null|| AppState.getCustomer().getName().isEmpty())
                {
                    Toast.makeText(getActivity(),"请输入姓名",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(name==null){
                    name= AppState.getCustomer().getName();
                }

                if (AppState.getCustomer().getMobile() ==null|| AppState.getCustomer().getMobile().isEmpty())
                {
                    Toast.makeText(getActivity(),"请输入手机号码",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(tel==null){
                    tel= AppState.getCustomer().getMobile();
                }

                if (AppState.getCustomer().getSelfCard() ==null|| AppState.getCustomer().getSelfCard().isEmpty())
                {
                    Toast.makeText(getActivity(),"请输入身份证号码",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(idCard==null){
                    idCard= AppState.getCustomer().getSelfCard();
                }

                // The city check reads the customer, not the cityId field. A city restored only by
                // setupControls leaves the field at 0, so it is copied from the customer here to
                // make the request carry it.
                if (AppState.getCustomer().getCityId() ==0)
                {
                    Toast.makeText(getActivity(),"请选择城市",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(cityId==0){
                    cityId=(int) AppState.getCustomer().getCityId();
                }

                // A marriage or education code of 0 is the placeholder, so it counts as missing.
                // The same fallback fills each index field from the customer.
                if (AppState.getCustomer().getMarriage() ==0)
                {
                    Toast.makeText(getActivity(),"请选择婚姻状况",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(marriageIndex ==0){
                    marriageIndex =(int) AppState.getCustomer().getMarriage();
                }

                if (AppState.getCustomer().getEducation() ==0)
                {
                    Toast.makeText(getActivity(),"请选择文化程度",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(educationIndex ==0){
                    educationIndex=(int) AppState.getCustomer().getEducation();
                }

                submitCustomer(name,tel,idCard, marriageIndex, educationIndex);

                break;
            case R.id.tv_city:
                // The dialog opens on the current cityNames and cityIds pair.
                AreaPickerDialog cityPickerDialog = new AreaPickerDialog();


                cityPickerDialog.show(getActivity(), cityNames, cityIds, new AreaSelectListener() {
                    @Override
                    public void sure(String[] items, String[] values) {
                        // In the picker's arrays, index 0 is the province and index 1 the city.
                        // Only the city id is stored. Long.parseLong throws NumberFormatException
                        // if that value is not numeric.
                        Log.v("code",Long.parseLong(values[1])+"==========");
                        AppState.getCustomer().setCityId(Long.parseLong(values[1]));
                        cityText.setText(items[0] + items[1]);
                        cityNames = new String[]{items[0], items[1]};
                        cityIds = new String[]{values[0], values[1]};
                        // The long id is narrowed to int with a cast, so ids beyond the int range
                        // would wrap.
                        cityId = (int) AppState.getCustomer().getCityId();
                    }
                });
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated only on the first call. bindViews and setupControls still rerun every time, so
        // the form is refilled from AppState whenever the view is rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user, container, false);
        } else {
            // 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }

        bindViews(rootView);

        setupControls();

        return rootView;
    }
}
