/*
 * Shows and edits a customer's job and income profile through six spinners and a monthly-income
 * text field, pre-filled from the customer object held by GloData, with a save button that posts
 * the profile to the server. onCreateView inflates the layout once and reuses it, then initView
 * looks up the widgets and addAction binds each spinner to its option array, selects the stored
 * index and installs a listener that writes the chosen position into both a field of this fragment
 * and the shared customer object. onClick validates the shared object, fills any field still at 0
 * from it, and calls saveData, whose reply replaces the shared customer and its cached JSON copy.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.qmqb.bean.CustomerDTO;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.util.CacheUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends Fragment implements View.OnClickListener{
    private Spinner spinner_job,spinner_sr,spinner_gs,spinner_gzsj,spinner_gjj,spinner_sb;
    private EditText et_sr;
    private Button btn_save;
    /**
     * Option lists for the spinners: index 0 is the prompt entry, and the selected index itself is
     * the value stored and sent, so reordering or inserting entries changes what each code means.
     * For example, picking the third entry of gs (position 2) sets companyType to 2.
     */
    String[] job = {"请选择","上班族","个体户","企业主","自由职业","学生"};
    String[] sr={"请选择","银行代发","转账工资","现金发放"};
    String[] gs={"请选择","普通企业","国企","世界500强","上市企业","其他"};
    String[] gzsj={"请选择","未满3月","3-5月","6-12月","1-3年","4-7年","7年以上"};
    /**
     * Shared by the provident-fund and social-security spinners: position 1 is yes, 2 is no, and 0
     * means nothing chosen yet.
     */
    String[] jn={"请选择","是","否"};
    /**
     * These hold the last spinner position picked in this view and stay 0 until a listener fires,
     * which is why onClick falls back to the shared customer object when one is 0.
     */
    long profession;//职业身份
    long incomeType;//收入类型
    String income;
    long companyType;//公司类型
    long workTime;//工作时间
    long sixProvident;//公积金
    long sixSocial;//社保
    /**
     * Inflated once and kept across onCreateView calls, so the same widgets are reused when the
     * fragment's view is recreated.
     */
    View myView;

    /**
     * Must run after initView, since it uses the widgets found there. Each block follows the same
     * order: adapter, stored selection, then listener, so the listener is attached only after the
     * stored index is applied.
     */
    private void addAction() {
        ArrayAdapter<String> adapter_job = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,job);
        adapter_job.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //绑定 Adapter到控件
        spinner_job.setAdapter(adapter_job);
        // The stored code is cast to int and used as a position, so it must lie between 0 and
        // job.length - 1 (here 0 to 5) for setSelection to have an item to show.
        spinner_job.setSelection((int) GloData.getCustomerDTO().getProfession(),true);
        spinner_job.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writes the choice to the shared object at once, so addAction shows it again when
                // the view is rebuilt, even if save was never pressed.
                profession=position;
                GloData.getCustomerDTO().setProfession(profession);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //收入证明
        ArrayAdapter<String> adapter_sr = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,sr);
        adapter_sr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //绑定 Adapter到控件
        spinner_sr.setAdapter(adapter_sr);
        spinner_sr.setSelection((int) GloData.getCustomerDTO().getIncomeType(),true);
        spinner_sr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                incomeType=position;
                GloData.getCustomerDTO().setIncomeType(incomeType);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //公司类型
        ArrayAdapter<String> adapter_gs = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,gs);
        adapter_gs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //绑定 Adapter到控件
        spinner_gs.setAdapter(adapter_gs);
        spinner_gs.setSelection((int) GloData.getCustomerDTO().getCompanyType(),true);
        spinner_gs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                companyType=position;
                GloData.getCustomerDTO().setCompanyType(companyType);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //工作时间
        ArrayAdapter<String> adapter_gzsj = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,gzsj);
        adapter_gzsj.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //绑定 Adapter到控件
        spinner_gzsj.setAdapter(adapter_gzsj);
        spinner_gzsj.setSelection((int) GloData.getCustomerDTO().getWorkTime(),true);
        spinner_gzsj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                workTime=position;
                GloData.getCustomerDTO().setWorkTime(workTime);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //公积金
        ArrayAdapter<String> adapter_gjj = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,jn);
        adapter_gjj.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //绑定 Adapter到控件
        spinner_gjj.setAdapter(adapter_gjj);
        // isSixProvident returns a number, not a boolean: the jn index, where 0 means unset.
        spinner_gjj.setSelection((int) GloData.getCustomerDTO().isSixProvident(),true);
        spinner_gjj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sixProvident=position;
                GloData.getCustomerDTO().setSixProvident(sixProvident);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        //社保
        ArrayAdapter<String> adapter_sb = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,jn);
        adapter_sb.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //绑定 Adapter到控件
        spinner_sb.setAdapter(adapter_sb);
        spinner_sb.setSelection((int) GloData.getCustomerDTO().isSixsocial(),true);
        spinner_sb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sixSocial=position;
                GloData.getCustomerDTO().setSixsocial(sixSocial);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The income field is only filled here; typed text reaches the shared object only when
        // save is pressed.
        et_sr.setText(GloData.getCustomerDTO().getIncome());
    }

    /**
     * Caches widget references from the inflated layout and routes save clicks to onClick. It
     * reruns on each onCreateView, which looks up the same widgets again because the view is
     * reused.
     */
    private void initView(View myView)
    {
        spinner_job=(Spinner)myView.findViewById(R.id.spinner_job);
        spinner_sr=(Spinner)myView.findViewById(R.id.spinner_sr);
        spinner_gs=(Spinner)myView.findViewById(R.id.spinner_gs);
        spinner_gzsj=(Spinner)myView.findViewById(R.id.spinner_gzsj);
        spinner_gjj=(Spinner)myView.findViewById(R.id.spinner_gjj);
        spinner_sb=(Spinner)myView.findViewById(R.id.spinner_sb);
        et_sr=(EditText) myView.findViewById(R.id.et_sr);
        btn_save=(Button)myView.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
    }
    /**
     * 保存个人信息
     */
    private void saveData(String income)
    {
        // Each code is sent as its decimal string (companyType 2 becomes "2"), and the income text
        // is passed as trimmed in onClick.
        RequestParams params = new RequestParams();
        params.put("profession",""+profession);//职业身份
        params.put("incomeType", ""+incomeType);//收入类型
        params.put("income", income);
        params.put("companyType", ""+companyType);//公司类型
        params.put("workTime", ""+workTime);//工作时间
        params.put("sixProvident", ""+sixProvident);//公积金
        params.put("sixSocial", ""+sixSocial);//社保
        // Kept for the reply: the fragment may be detached by then, and getActivity() is null.
        final Activity activity = getActivity();
        // The request is tagged with this fragment and uses the NO_CACHE mode.
        HttpClient.post("https://api.lender.example/api/customer/edit")
                .tag(this)
                .params(params)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new NetworkCallback<String>(this.getActivity(),String.class,null) {
                    // Left empty; only onResponse and onError act on the outcome.
                    @Override
                    public void onCacheResponse(boolean isFromCache, String body, Request request, Response response) {
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception exception) {
                        // Failure handling is left entirely to the base callback.
                        super.onError(isFromCache, call, response, exception);
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String body, Request request, Response response) {
                        try {
                            JSONObject json = new JSONObject(body);
                            // The statusCode field in the JSON body decides success; it is read
                            // separately from the HTTP status.
                            int code = json.getInt("statusCode");
                            Gson gson = new Gson();
                            if(code==200){
                                // On success the server's copy of the customer replaces the shared
                                // object, so later reads in addAction and onClick use what the
                                // server returned, and its JSON is also stored through CacheUtils.
                                CustomerDTO customerDTO = gson.fromJson(json.getString("data"), new TypeToken<CustomerDTO>() {}.getType());
                                GloData.setCustomerDTO(customerDTO);
                                CacheUtils.putString(activity,"custormer","custormer",gson.toJson(customerDTO));
                                Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // Any other code shows the server's message text to the user.
                                Toast.makeText(activity, json.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON, or lacks statusCode, data or message,
                            // ends here with only a stack trace and no toast.
                            e.printStackTrace();
                        }
                    }

                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_save:
                // The trimmed text is stored in the shared object before validation, so a blank
                // field fails the income check below.
                String income = et_sr.getText().toString().trim();
                GloData.getCustomerDTO().setIncome(income);
                // Each check reads the shared object rather than this fragment's field, because
                // the field is 0 until its spinner fires while the shared object also holds values
                // loaded earlier. The first missing item shows its prompt and returns, so one
                // click shows at most one message.
                if(GloData.getCustomerDTO().getProfession()==0)
                {
                    Toast.makeText(getActivity(), "请选择职业身份", Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    // Copies the stored value into the field that saveData sends; without it, an
                    // untouched spinner would send 0.
                    if(profession==0)
                    {
                        profession=GloData.getCustomerDTO().getProfession();
                    }
                }
                if(GloData.getCustomerDTO().getIncomeType()==0)
                {
                    Toast.makeText(getActivity(), "请选择收入形式", Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    if(incomeType==0)
                    {
                        incomeType=GloData.getCustomerDTO().getIncomeType();
                    }
                }
                if(GloData.getCustomerDTO().getIncome()==null || GloData.getCustomerDTO().getIncome().isEmpty())
                {
                    Toast.makeText(getActivity(), "请填写月收入", Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    if(income==null)
                    {
                        income=GloData.getCustomerDTO().getIncome();
                    }
                }
                if(GloData.getCustomerDTO().getCompanyType()==0)
                {
                    Toast.makeText(getActivity(), "请选择公司类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    if(companyType==0)
                    {
                        companyType=GloData.getCustomerDTO().getCompanyType();
                    }
                }
                if(GloData.getCustomerDTO().getWorkTime()==0)
                {
                    Toast.makeText(getActivity(), "请选择当前公司工作时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    if(workTime==0)
                    {
                        workTime=GloData.getCustomerDTO().getWorkTime();
                    }
                }
                if(GloData.getCustomerDTO().isSixProvident()==0)
                {
                    Toast.makeText(getActivity(), "请选择公积金情况", Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    if(sixProvident==0)
                    {
                        sixProvident=GloData.getCustomerDTO().isSixProvident();
                    }
                }
                if(GloData.getCustomerDTO().isSixsocial()==0)
                {
                    Toast.makeText(getActivity(), "请选择社保情况", Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    if(sixSocial==0)
                    {
                        sixSocial=GloData.getCustomerDTO().isSixsocial();
                    }
                }
                // Reached only when all seven items pass; saveData reads the fields set above.
                saveData(income);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (myView == null) {
            // Inflated without attaching to container, because the framework adds the returned
            // view itself.
            myView = inflater.inflate(R.layout.fragment_info,
                    container, false);
        } else {
            // A reused view may still belong to the previous container, so it is detached first: a
            // view that already has a parent cannot be added to another one.
            ViewParent parent = myView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(myView);
            }
        }
        // Both run on every call, rebinding adapters and listeners and reloading selections from
        // the shared customer object.
        initView(myView);
        addAction();
        return myView;
    }
}
