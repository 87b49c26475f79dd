/*
 * A form for six customer attributes: credit card, housing, car, company type, loan and credit
 * record. Each is picked from a spinner, and the spinner position is the code that is stored.
 * Selections are written into this fragment's fields and into the shared customer in AppState. The
 * spinners start at the AppState values, so index 0, the 请选择 placeholder, means not chosen. On
 * save, onClick checks the AppState values, fills any field still at 0 from AppState, and
 * submitForm posts the six codes. A successful reply replaces the AppState customer and stores its
 * JSON through CacheUtils.
 */
package com.system.xm.fragment;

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
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.qmqb.cache.CacheMode;
import com.system.xm.callback.ProgressCallback;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.client.HttpClient;
import com.system.xm.model.AppState;
import com.system.xm.model.CustomerDTO2;
import com.system.qmqb.util.CacheUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps rootView across onCreateView calls, so the inflated layout and its widgets are reused when
 * the fragment's view is recreated.
 */
public class CapitalFragment2 extends Fragment implements View.OnClickListener {
    View rootView;
    private Spinner creditCardSpinner;
    private Spinner propertySpinner;
    private Spinner carSpinner;
    private Spinner companySpinner;
    private Spinner loanSpinner;
    private Spinner creditSpinner;
    private Button saveButton;
    /**
     * The order of each option array defines the codes, because the selected position is saved as
     * the value. Reordering or inserting entries changes what is stored and sent.
     */
    String[] yesNoOptions = {"请选择", "是", "否"};
    String[] propertyOptions = {"请选择", "无房产", "商品住宅", "商铺", "办公楼", "厂房", "在基地／自建房"};
    String[] carOptions = {"请选择", "无车产", "有车产", "有车但已抵押"};
    String[] companyOptions = {"请选择", "普通企业", "国企", "世界500强", "上市企业", "其他"};
    String[] creditOptions = {"请选择", "无信用记录", "信用记录良好", "少量逾期"};


    /*
    0：未选择
    1：是
    2：否
    / /0:未选择
    1：无房产
    2：商品住宅
    3：商铺
    4：办公楼
    5：厂房
    6、在基地／自建房
    //0:未选择
    1：无车产
    2：有车产
    3：有车但已抵押
    //0:未选择
    1：普通企业
    2：国企
    3：世界500强
    4：上市企业
    5：其他
    //0:未选择
    1：无信用记录
    2：信用记录良好
    3：少量逾期
     */
    long haveCreditCard = 0;//是否有信用卡
    /**
     * These six fields start at 0. They change only through a spinner listener or through the
     * fallback in onClick, and submitForm sends them as they stand.
     */
    long housePropety = 0;  //房产情况
    long carPropety = 0;    //车产情况
    long haveLoan = 0;      //是否有贷款
    long creditCase = 0;    //信用情况
    long companyType = 0;   //公司类型

    /**
     * Each spinner gets its own adapter over its option array and is preset to the stored AppState
     * code. It then gets a listener that copies every selection into both the matching field and
     * AppState.
     */
    private void initSpinners() {
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, yesNoOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        creditCardSpinner.setAdapter(adapter);
        // The stored code is cast to int and used directly as the position, so it must be a valid
        // index: 0 to 2 for the yes/no options.
        creditCardSpinner.setSelection((int) AppState.getCustomer().getHaveCreditCard(), true);
        creditCardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 (请选择) is stored as 0 as well, so picking the placeholder clears the
                // choice in AppState and later blocks saving.
                haveCreditCard = position;
                AppState.getCustomer().setHaveCreditCard(haveCreditCard);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Housing has seven entries, giving codes 0 to 6.
        adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, propertyOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        propertySpinner.setAdapter(adapter);
        propertySpinner.setSelection((int) AppState.getCustomer().getHousePropety(), true);
        propertySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                housePropety = position;
                AppState.getCustomer().setHousePropety(housePropety);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Car has four entries, giving codes 0 to 3.
        adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, carOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carSpinner.setAdapter(adapter);
        carSpinner.setSelection((int) AppState.getCustomer().getCarPropety(), true);
        carSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                carPropety = position;
                AppState.getCustomer().setCarPropety(carPropety);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Company type has six entries, giving codes 0 to 5.
        adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, companyOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        companySpinner.setAdapter(adapter);
        companySpinner.setSelection((int) AppState.getCustomer().getCompanyType(), true);
        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                companyType = position;
                AppState.getCustomer().setCompanyType(companyType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Loan reuses the yes/no options, so its codes are 0, 1 (是) and 2 (否).
        adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, yesNoOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        loanSpinner.setAdapter(adapter);
        loanSpinner.setSelection((int) AppState.getCustomer().getHaveLoan(), true);
        loanSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                haveLoan = position;
                AppState.getCustomer().setHaveLoan(haveLoan);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Credit record has four entries, giving codes 0 to 3.
        adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, creditOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        creditSpinner.setAdapter(adapter);
        creditSpinner.setSelection((int) AppState.getCustomer().getCreditCase(), true);
        creditSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                creditCase = position;
                AppState.getCustomer().setCreditCase(creditCase);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Looks up the six spinners and the save button in the inflated layout, and sends the button's
     * clicks to onClick.
     */
    private void bindViews(View rootView) {
        creditCardSpinner = (Spinner) rootView.findViewById(R.id.spinner_xyk);
        propertySpinner = (Spinner) rootView.findViewById(R.id.spinner_fc);
        carSpinner = (Spinner) rootView.findViewById(R.id.spinner_cc);
        companySpinner = (Spinner) rootView.findViewById(R.id.spinner_gs);
        loanSpinner = (Spinner) rootView.findViewById(R.id.spinner_dk);
        creditSpinner = (Spinner) rootView.findViewById(R.id.spinner_xy);
        saveButton = (Button) rootView.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
    }


    /**
     * Sends the six codes as decimal strings (for example, housePropety 2 becomes "2") with
     * caching turned off. The callback's parent classes add the shared parameters, nonce,
     * timestamp and signature before the request goes out.
     */
    private void submitForm() {
        RequestParams params = new RequestParams();
        params.put("haveCreditCard", haveCreditCard + "");
        params.put("housePropety", housePropety + "");
        params.put("carPropety", carPropety + "");
        params.put("haveLoan", haveLoan + "");
        params.put("creditCase", creditCase + "");
        params.put("companyType", companyType + "");
        // The activity is captured once, so the callback can still show toasts and write the cache
        // when the reply arrives.
        final Activity activity = getActivity();
        HttpClient.post("https://api.loanapp.example/api/customer/edit").tag(this)
                .params(params).cacheMode(CacheMode.NO_CACHE)
                .execute(new ProgressCallback<String>(activity, String.class, null) {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                        // Network replies are passed to saveCustomer, which does all the parsing.
                        saveCustomer(isFromCache, result, request, response);
                    }

                    public void handleCacheResponse(boolean isFromCache, String result, Request request, Response response) {

                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception exception) {
                        super.onError(isFromCache, call, response, exception);
                    }

                    @Override
                    public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {
                        // Cached replies go to an empty handler, so only network replies update
                        // the customer.
                        handleCacheResponse(isFromCache, result, request, response);
                    }

                    // Expects a JSON object with a statusCode field. On 200, the data field is
                    // read as text, parsed into CustomerDTO2, made the shared customer and saved
                    // in the cache under the custormer name. Any other code shows the message
                    // field as a toast. A malformed body or a missing field is only printed, and
                    // nothing changes.
                    public void saveCustomer(boolean isFromCache, String result, Request request, Response response) {
                        try {
                            JSONObject jsonData = new JSONObject(result);
                            int statusCode = jsonData.getInt("statusCode");
                            Gson gson = new Gson();
                            if (statusCode == 200) {
                                String customerJson = jsonData.getString("data");
                                CustomerDTO2 customer = gson.fromJson(customerJson, new TypeToken<CustomerDTO2>() {
                                }.getType());
                                // Replacing the AppState customer means the spinners read these
                                // saved values the next time they are initialised.
                                AppState.setCustomer(customer);
                                CacheUtils.putString(activity, "custormer", "custormer", gson.toJson(customer));
                                Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, jsonData.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }


    /**
     * Validation reads AppState rather than the fields, because AppState also holds values loaded
     * before this screen opened. A field still at 0 is then filled from AppState. For example,
     * AppState housePropety 3 with no new pick sends 3.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // The first AppState code found to be 0 stops the save with a prompt, and no
                // request is sent.
                if (AppState.getCustomer().getHaveCreditCard() == 0) {
                    Toast.makeText(getActivity(), "请选择是否有信用卡", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (haveCreditCard == 0) {
                    haveCreditCard = AppState.getCustomer().getHaveCreditCard();
                }
                if (AppState.getCustomer().getHousePropety() == 0) {
                    Toast.makeText(getActivity(), "请选择是否有房产", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (housePropety == 0) {
                    housePropety = AppState.getCustomer().getHousePropety();
                }
                if (AppState.getCustomer().getCarPropety() == 0) {
                    Toast.makeText(getActivity(), "请选择是否有车产", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (carPropety == 0) {
                    carPropety = AppState.getCustomer().getCarPropety();
                }
                if (AppState.getCustomer().getCarPropety() == 0) {
                    Toast.makeText(getActivity(), "请选择是否有车产", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (carPropety == 0) {
                    carPropety = AppState.getCustomer().getCarPropety();
                }

                if (AppState.getCustomer().getHaveLoan() == 0) {
                    Toast.makeText(getActivity(), "请选择是否有贷款记录", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (haveLoan == 0) {
                    haveLoan = AppState.getCustomer().getHaveLoan();
                }
                if (AppState.getCustomer().getCreditCase() == 0) {
                    Toast.makeText(getActivity(), "请选择信用情况", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (creditCase == 0) {
                    creditCase = AppState.getCustomer().getCreditCase();
                }
                // Company type has no required check, so it is sent as 0 when AppState also holds
                // 0.
                if (companyType == 0) {
                    companyType = AppState.getCustomer().getCompanyType();
                }

                // Reached only when the credit card, housing, car, loan and credit record codes
                // are all nonzero.
                submitForm();
                break;
            default:
                break;
        }


    }

    /**
     * Inflates the layout only once. On later calls the kept view is detached from its old parent
     * first, because a view can have only one parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_capital, container, false);
        } else {
            ViewParent p = rootView.getParent();
            if (p instanceof ViewGroup) {
                ((ViewGroup) p).removeView(rootView);
            }
        }
        // Views are rebound and the spinners re-initialised on every call, so they reflect the
        // current AppState values.
        bindViews(rootView);
        initSpinners();
        return rootView;
    }
}
