/*
 * Shows a form of six spinners for a customer's credit card, house, car, company type, loan record
 * and credit history, and saves it to the server. Each spinner starts at the position stored on
 * AppData's customer and writes each new pick back there. Position 0 ("请选择") means nothing is
 * chosen. The save button checks the customer's values, falls back to them for any field not
 * picked on this visit, and posts the form. A statusCode 200 reply replaces AppData's customer and
 * caches it as JSON.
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
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xmqb.bean.AppData;
import com.system.xmqb.bean.Customer;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.PostRequest;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.util.CacheUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CapitalInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept across view recreation so the inflated layout is reused rather than inflated again.
     */
    View rootView;
    private Spinner haveCreditCardSpinner;
    private Spinner housePropertySpinner;
    private Spinner carPropertySpinner;
    private Spinner companyTypeSpinner;
    private Spinner loanRecordSpinner;
    private Spinner creditCaseSpinner;
    private Button saveButton;

    /**
     * Each array index is the value stored on the customer and sent to the server, so reordering
     * the items would change what stored values mean. Index 0 stands for no selection.
     */
    String[] yesNo = new String[]{"请选择", "是", "否"};
    String[] propertyItems = new String[]{"请选择", "无房产", "商品住宅", "商铺", "办公楼", "厂房", "在基地／自建房"};
    String[] carPropertyItems = new String[]{"请选择", "无车产", "有车产", "有车但已抵押"};
    String[] companyTypeItems = new String[]{"请选择", "普通企业", "国企", "世界500强", "上市企业", "其他"};
    String[] creditRecordItems = new String[]{"请选择", "无信用记录", "信用记录良好", "少量逾期"};

    /**
     * Picks made on this visit, as spinner positions; 0 means untouched here, and onClick then
     * fills them from the customer. Company type has no field of its own and lives only on the
     * customer.
     */
    long haveCreditCard = 0;//是否有信用卡
    long houseProperty = 0;//是否有房产
    long carProperty = 0;//是否有车产
    long haveLoan = 0;//是否有贷款记录
    long creditCase = 0;//信用情况

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_capital, container, false);
        } else {
            // A reused root may still be attached to its old container. It is detached because a
            // view can have only one parent, and the caller adds it again.
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        // Views, adapters and listeners are rebound on every call, including when the root is
        // reused.
        bindViews(rootView);
        initSpinners();
        return rootView;
    }

    private void initSpinners() {
        ArrayAdapter creditCardAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,
                yesNo);
        creditCardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        haveCreditCardSpinner.setAdapter(creditCardAdapter);
        // The stored value is used as a position, so it must lie within the array: 0 to 2 here, 0
        // to 6 for house, 0 to 3 for car and credit, 0 to 5 for company type.
        haveCreditCardSpinner.setSelection((int) AppData.getCustomer().getHaveCreditCard(), true);
        // Each pick is written through to AppData's customer, which onClick later checks, not only
        // to the local field.
        haveCreditCardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes yesNo, so 1 is 是 and 2 is 否.
                haveCreditCard = position;
                AppData.getCustomer().setHaveCreditCard(haveCreditCard);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        ArrayAdapter houseAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,
                propertyItems);
        houseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        housePropertySpinner.setAdapter(houseAdapter);
        housePropertySpinner.setSelection((int) AppData.getCustomer().getHouseProperty(), true);
        housePropertySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                houseProperty = position;
                AppData.getCustomer().setHouseProperty(houseProperty);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        ArrayAdapter carAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,
                carPropertyItems);
        carAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carPropertySpinner.setAdapter(carAdapter);
        carPropertySpinner.setSelection((int) AppData.getCustomer().getCarProperty(), true);
        carPropertySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                carProperty = position;
                AppData.getCustomer().setCarProperty(carProperty);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ArrayAdapter companyTypeAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,
                companyTypeItems);
        companyTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        companyTypeSpinner.setAdapter(companyTypeAdapter);
        companyTypeSpinner.setSelection((int) AppData.getCustomer().getCompanyType(), true);
        companyTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the customer is updated; submitCapitalInfo reads company type from there.
                AppData.getCustomer().setCompanyType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ArrayAdapter loanRecordAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,
                yesNo);
        loanRecordAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        loanRecordSpinner.setAdapter(loanRecordAdapter);
        // The loan record reuses the yes/no items, so its values match the credit card's: 1 for 是,
        // 2 for 否.
        loanRecordSpinner.setSelection((int) AppData.getCustomer().getHaveLoan(), true);
        loanRecordSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                haveLoan = position;
                AppData.getCustomer().setHaveLoan(haveLoan);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ArrayAdapter creditCaseAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,
                creditRecordItems);
        creditCaseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        creditCaseSpinner.setAdapter(creditCaseAdapter);
        creditCaseSpinner.setSelection((int) AppData.getCustomer().getCreditCase(), true);
        creditCaseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                creditCase = position;
                AppData.getCustomer().setCreditCase(creditCase);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void bindViews(View rootView) {
        haveCreditCardSpinner = (Spinner) rootView.findViewById(R.id.spinner_xyk);
        housePropertySpinner = (Spinner) rootView.findViewById(R.id.spinner_fc);
        carPropertySpinner = (Spinner) rootView.findViewById(R.id.spinner_cc);
        companyTypeSpinner = (Spinner) rootView.findViewById(R.id.spinner_gs);
        loanRecordSpinner = (Spinner) rootView.findViewById(R.id.spinner_dk);
        creditCaseSpinner = (Spinner) rootView.findViewById(R.id.spinner_xy);
        saveButton = (Button) rootView.findViewById(R.id.btn_save);
        // The fragment handles the click itself, and onClick switches on the view id.
        saveButton.setOnClickListener(this);
    }

    /**
     * Sends each field as a decimal string, e.g. houseProperty 2 (商品住宅) is sent as housePropety=2.
     */
    private void submitCapitalInfo() {
        RequestParams params = new RequestParams();
        params.put("haveCreditCard", haveCreditCard + "");
        params.put("housePropety", houseProperty + "");
        params.put("carPropety", carProperty + "");
        params.put("haveLoan", haveLoan + "");
        params.put("creditCase", creditCase + "");
        // the customer's type: the one picked here, else the one the 身份信息 tab saved
        params.put("companyType", AppData.getCustomer().getCompanyType() + "");
        PostRequest req = HttpClient.post("https://api.loanapp.example/api/customer/edit")
                .tag(this).params(params).cacheMode(CacheMode.NO_CACHE);
        // the reply may come after the user has left: getActivity() is null by then
        final Activity activity = getActivity();
        // The null title means NetworkCallback shows no progress dialog for the save.
        req.execute(new NetworkCallback<String>(activity, String.class, null) {
            // Cache replies are ignored; only onResponse acts on the result.
            @Override
            public void onCacheResponse(boolean isCache, String data, Request request, Response response) {
            }

            // Errors go only to the parent callback; nothing here shows a message to the user.
            @Override
            public void onError(boolean isCache, Call call, Response response, Exception e) {
                super.onError(isCache, call, response, e);
            }

            @Override
            public void onResponse(boolean isCache, String data, Request request, Response response) {
                try {
                    // Expects a JSON object with an integer statusCode. A missing key or a
                    // non-JSON body throws JSONException, which is caught below without any toast.
                    JSONObject result = new JSONObject(data);
                    int statusCode = result.getInt("statusCode");
                    Gson gson = new Gson();
                    if (statusCode == 200) {
                        // "data" is read as a string and parsed into a Customer. That Customer
                        // replaces the shared one, so the spinners start from the saved values
                        // next time.
                        Customer customer = gson.fromJson(result.getString("data"),
                                new TypeToken<Customer>() {
                                }.getType());
                        AppData.setCustomer(customer);
                        // The JSON is stored under the name and key "custormer"; anything reading
                        // it back must use the same spelling.
                        CacheUtils.putString(activity, "custormer", "custormer", gson.toJson(customer));
                        Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other status shows the server's message text as it stands.
                        Toast.makeText(activity, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                // Each item is checked in turn. A customer value of 0 stops the save with a toast;
                // otherwise a field still at 0 takes the customer's value. Example: the customer
                // already has houseProperty 3 from an earlier visit and the user touched only the
                // credit card spinner, so houseProperty becomes 3 and is submitted.
                if (AppData.getCustomer().getHaveCreditCard() == 0) {
                    Toast.makeText(getActivity(), "请选择是否有信用卡", Toast.LENGTH_SHORT).show();
                    // break leaves the switch, so only the first missing item is reported and
                    // nothing is sent.
                    break;
                } else if (haveCreditCard == 0) {
                    haveCreditCard = AppData.getCustomer().getHaveCreditCard();
                }

                if (AppData.getCustomer().getHouseProperty() == 0) {
                    Toast.makeText(getActivity(), "请选择是否有房产", Toast.LENGTH_SHORT).show();
                    break;
                } else if (houseProperty == 0) {
                    houseProperty = AppData.getCustomer().getHouseProperty();
                }

                if (AppData.getCustomer().getCarProperty() == 0) {
                    Toast.makeText(getActivity(), "请选择是否有车产", Toast.LENGTH_SHORT).show();
                    break;
                } else if (carProperty == 0) {
                    carProperty = AppData.getCustomer().getCarProperty();
                }

                if (AppData.getCustomer().getCarProperty() == 0) {
                    Toast.makeText(getActivity(), "请选择是否有车产", Toast.LENGTH_SHORT).show();
                    break;
                } else if (carProperty == 0) {
                    carProperty = AppData.getCustomer().getCarProperty();
                }

                if (AppData.getCustomer().getHaveLoan() == 0) {
                    Toast.makeText(getActivity(), "请选择是否有贷款记录", Toast.LENGTH_SHORT).show();
                    break;
                } else if (haveLoan == 0) {
                    haveLoan = AppData.getCustomer().getHaveLoan();
                }

                if (AppData.getCustomer().getCreditCase() == 0) {
                    Toast.makeText(getActivity(), "请选择信用情况", Toast.LENGTH_SHORT).show();
                    break;
                } else if (creditCase == 0) {
                    creditCase = AppData.getCustomer().getCreditCase();
                }
                // Reached only when every checked customer value is non-zero.
                submitCapitalInfo();
                break;
        }
    }
}
