/*
 * Shows six spinners for a customer's assets and credit history, keeps each choice in step with
 * the shared customer record held by GloData, and posts the answers to the server when Save is
 * tapped. onCreateView inflates the layout once, then initView binds the widgets and addAction
 * fills each spinner from GloData and attaches a listener that writes each new position back.
 * onClick checks that every required answer is set, fills any zero field from the shared record,
 * and calls saveData. On a successful reply the returned customer replaces the shared record and
 * is written to the local cache.
 */
package com.system.qmqb.fragment;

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
import com.system.qmqb.bean.CustomerDTO;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.util.CacheUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class CapitalFragment extends Fragment implements View.OnClickListener {


    /**
     * Each spinner stands for one field of the customer record; they stay null until initView
     * runs, so initView must run before addAction.
     */
    private Spinner spinner_xyk, spinner_fc, spinner_cc, spinner_gs, spinner_dk, spinner_xy;
    private Button btn_save;
    /**
     * Index 0 of each option array is the placeholder "请选择", and the chosen index itself is stored
     * and sent, so in fc the entry 商铺 at index 3 is saved as housePropety 3.
     */
    String[] xyk = {"请选择", "是", "否"};
    String[] fc = {"请选择", "无房产", "商品住宅", "商铺", "办公楼", "厂房", "在基地／自建房"};
    String[] cc = {"请选择", "无车产", "有车产", "有车但已抵押"};
    String[] gs = {"请选择", "普通企业", "国企", "世界500强", "上市企业", "其他"};
    String[] xy = {"请选择", "无信用记录", "信用记录良好", "少量逾期"};

    /**
     * Local copies of the six spinner positions, sent by saveData. They start at 0, the
     * placeholder, and the listeners overwrite them.
     */
    long xxyk = 0;
    long fcc = 0;
    long ccc = 0;
    long dkk = 0;
    long xyy = 0;
    long gss = 0;

    /**
     * Gives every spinner an adapter over its option array, selects the index already held in the
     * shared customer record, and attaches a listener that copies each new choice to both the
     * field and the record.
     */
    private void addAction() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, xyk);
//        设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
//        将adapter 添加到spinner中
        spinner_xyk.setAdapter(adapter);
        // The stored value is cast to int and used as an index, so a stored 2 selects 否 and a
        // stored 0 selects the placeholder.
        spinner_xyk.setSelection((int) GloData.getCustomerDTO().isHaveCreditCard(), true);

        spinner_xyk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the placeholder writes 0 into the record as well, and onClick later
                // treats that as unanswered.
                xxyk = position;
                GloData.getCustomerDTO().setHaveCreditCard(xxyk);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<String> fcAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, fc);
        fcAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_fc.setAdapter(fcAdapter);
        spinner_fc.setSelection((int) GloData.getCustomerDTO().getHousePropety(), true);
        spinner_fc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fcc = position;
                GloData.getCustomerDTO().setHousePropety(fcc);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> ccAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, cc);
        ccAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_cc.setAdapter(ccAdapter);
        spinner_cc.setSelection((int) GloData.getCustomerDTO().getCarPropety(), true);
        spinner_cc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ccc = position;
                GloData.getCustomerDTO().setCarPropety(ccc);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> gsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, gs);
        gsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_gs.setAdapter(gsAdapter);
        spinner_gs.setSelection((int) GloData.getCustomerDTO().getCompanyType(), true);
        spinner_gs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                gss = position;
                GloData.getCustomerDTO().setCompanyType(gss);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The loan spinner reuses the yes/no array xyk, so haveLoan takes the same codes as
        // haveCreditCard: 1 for 是 and 2 for 否.
        ArrayAdapter<String> dkAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, xyk);
        dkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_dk.setAdapter(dkAdapter);
        spinner_dk.setSelection((int) GloData.getCustomerDTO().isHaveLoan(), true);
        spinner_dk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                dkk = position;
                GloData.getCustomerDTO().setHaveLoan(dkk);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> xyAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, xy);
        xyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_xy.setAdapter(xyAdapter);
        spinner_xy.setSelection((int) GloData.getCustomerDTO().getCreditCase(), true);
        spinner_xy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                xyy = position;
                GloData.getCustomerDTO().setCreditCase(xyy);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Binds the views from the inflated layout and routes Save clicks to onClick.
     */
    private void initView(View view) {
        spinner_xyk = (Spinner) view.findViewById(R.id.spinner_xyk);
        spinner_fc = (Spinner) view.findViewById(R.id.spinner_fc);
        spinner_cc = (Spinner) view.findViewById(R.id.spinner_cc);
        spinner_gs = (Spinner) view.findViewById(R.id.spinner_gs);
        spinner_dk = (Spinner) view.findViewById(R.id.spinner_dk);
        spinner_xy = (Spinner) view.findViewById(R.id.spinner_xy);
        btn_save = (Button) view.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
    }

    /**
     * Builds one form parameter for each answer from the local fields and posts them, taking no
     * cached reply.
     */
    private void saveData() {
        RequestParams params = new RequestParams();
        // Each long is turned into a decimal string by concatenation, so position 2 is sent as
        // "2".
        params.put("haveCreditCard", "" + xxyk);
        params.put("housePropety", "" + fcc);
        params.put("carPropety", "" + ccc);
        params.put("haveLoan", "" + dkk);
        params.put("creditCase", "" + xyy);
        params.put("companyType", "" + gss);
        // Kept for the reply: the fragment may be detached by then, and getActivity() is null.
        final Activity activity = getActivity();
        HttpClient.post("https://api.loanapp.example/api/customer/edit").tag(this)
                .params(params).cacheMode(CacheMode.NO_CACHE)
                .execute(new NetworkCallback<String>(getActivity(), String.class, null) {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                // The reply body is expected to be JSON with an int statusCode, and data or
                // message depending on whether it succeeded.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int statusCode = jsonObject.getInt("statusCode");
                    Gson gson = new Gson();
                    // On 200 the data object is parsed into a CustomerDTO, which replaces the
                    // shared record so the spinners show the server's values the next time they
                    // are filled.
                    if (statusCode == 200) {
                        String data = jsonObject.getString("data");
                        CustomerDTO customerDTO = gson.fromJson(data, new TypeToken<CustomerDTO>() {
                        }.getType());
                        GloData.setCustomerDTO(customerDTO);
                        // Stores the same customer as JSON in the local cache under the key shown,
                        // so it can be read back later.
                        CacheUtils.putString(activity, "custormer", "custormer", gson.toJson(customerDTO));
                        Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other status shows the server's message text.
                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON, or lacks a field read here, is only printed;
                    // the user gets no toast.
                    e.printStackTrace();
                }

            }

            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {

            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // Errors are passed to the base callback's handling unchanged.
                super.onError(isFromCache, call, response, e);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the Save button is handled. Each check below stops at the first unanswered
        // question, shows its prompt and sends nothing.
        switch (v.getId()) {
            case R.id.btn_save:
                // The check reads the shared record, not the local field, and a 0 there means the
                // placeholder is still selected.
                if (GloData.getCustomerDTO().isHaveCreditCard() == 0) {
                    Toast.makeText(getActivity(), "请选择是否有信用卡", Toast.LENGTH_SHORT).show();
                    return;
                }

                // If the record holds an answer but the local field is still 0, the field takes
                // the record's value so saveData sends it; a stored 1 with an untouched field
                // sends 1.
                if (xxyk == 0) {
                    xxyk = GloData.getCustomerDTO().isHaveCreditCard();
                }

                if (GloData.getCustomerDTO().getHousePropety() == 0) {
                    Toast.makeText(getActivity(), "请选择是否有房产", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (fcc == 0) {
                    fcc = GloData.getCustomerDTO().getHousePropety();
                }

                if (GloData.getCustomerDTO().getCarPropety() == 0) {
                    Toast.makeText(getActivity(), "请选择是否有车产", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (ccc == 0) {
                    ccc = GloData.getCustomerDTO().getCarPropety();
                }

                if (GloData.getCustomerDTO().getCarPropety() == 0) {
                    Toast.makeText(getActivity(), "请选择是否有车产", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (ccc == 0) {
                    ccc = GloData.getCustomerDTO().getCarPropety();
                }

                if (GloData.getCustomerDTO().isHaveLoan() == 0) {
                    Toast.makeText(getActivity(), "请选择是否有贷款记录", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (dkk == 0) {
                    dkk = GloData.getCustomerDTO().isHaveLoan();
                }

                if (GloData.getCustomerDTO().getCreditCase() == 0) {
                    Toast.makeText(getActivity(), "请选择信用情况", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (xyy == 0) {
                    xyy = GloData.getCustomerDTO().getCreditCase();
                }
                // Company type has no required check, so it is copied from the record when the
                // field is 0 and may still be sent as 0.
                if (gss == 0) {
                    gss = GloData.getCustomerDTO().getCompanyType();
                }
                // saveData is reached only after credit card, house, car, loan and credit history
                // are all nonzero in the shared record.
                saveData();
                break;
        }
    }

    /**
     * Holds the inflated layout across calls to onCreateView, so the view and its widgets are
     * reused rather than rebuilt.
     */
    View myView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated only the first time; later calls reuse the stored view.
        if (myView == null) {
            myView = inflater.inflate(R.layout.fragment_capital, container, false);
        } else {
            // A view can have only one parent, so the reused view is removed from its old
            // container before it is returned to be added again.
            ViewParent parent = myView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(myView);
            }
        }
        // Views are looked up again and every spinner gets a new adapter and listener on each
        // call, so the selections always come from the current shared record.
        initView(myView);
        addAction();
        return myView;
    }
}
