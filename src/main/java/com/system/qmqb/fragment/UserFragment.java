/*
 * Edits the stored customer's profile (name, mobile, ID card, city, marital status, education) and
 * submits it. The form starts from GloData's customer, which must already be set when the view is
 * created because addAction reads it directly. Spinner and city picks write into that shared
 * object at once, while the text fields are copied into it only when save is tapped. Save checks
 * each field in a fixed order and toasts the first one missing, then posts them all. On a 200
 * reply the returned customer replaces GloData's and is cached as JSON.
 */
package com.system.qmqb.fragment;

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
import com.system.qmqb.bean.CustomerDTO;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.util.AreaPickerDialog;
import com.system.qmqb.util.AreaSelectListener;
import com.system.qmqb.util.CacheUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends Fragment implements View.OnClickListener{
    Spinner spinner_marriage,spinner_education,spinner_sr;
    private TextView tv_city;
    private EditText et_name,et_mobile,et_id_card;
    private Button btn_save;
    View myView;

    /**
     * Index 0 is the placeholder. The selected index itself is stored as the code, so picking the
     * third education entry stores 2, and save rejects 0.
     */
    String[] marriages = {"请选择","未婚","已婚"};
    String[] educations = {"请选择","高中","大专","本科","硕士","博士"};

    /**
     * The values saveData submits. 0 means not yet set in this fragment, in which case save falls
     * back to the customer's stored value.
     */
    int marriage = 0,edcation = 0,cityid = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(myView==null){
            myView = inflater.inflate(R.layout.fragment_user, container, false);
        }else{
            ViewParent vp = myView.getParent();
            if (vp instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(myView);
            }

        }
        initView(myView);
        addAction();
        return myView;
    }
    private void addAction() {
        btn_save.setOnClickListener(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, marriages);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_marriage.setAdapter(adapter);
        // The stored code is used directly as the spinner index, so the stored codes must follow
        // the order of the array.
        spinner_marriage.setSelection((int)GloData.getCustomerDTO().isMarriage(),true);
        spinner_marriage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is written to the shared customer immediately, so the choice stays
                // in GloData even if save is never tapped.
                marriage = position;
                GloData.getCustomerDTO().setMarriage(marriage);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, educations);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_education.setAdapter(adapter2);
        spinner_education.setSelection((int)GloData.getCustomerDTO().getEdcation(),true);
        spinner_education.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                edcation = position;
                GloData.getCustomerDTO().setEdcation(edcation);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A customer may have no mobile, ID card or name yet; such a field stays empty.
        if(!TextUtils.isEmpty(GloData.getCustomerDTO().getMobile())){
            et_mobile.setText(""+GloData.getCustomerDTO().getMobile());
        }
        if(!TextUtils.isEmpty(GloData.getCustomerDTO().getSelfCard())){
            et_id_card.setText(""+GloData.getCustomerDTO().getSelfCard());
        }
        if(!TextUtils.isEmpty(GloData.getCustomerDTO().getName())){
            et_name.setText(GloData.getCustomerDTO().getName());
        }
        // Skipped when no city is stored or the area list is absent; the label then keeps its
        // layout text and the picker keeps its defaults. Otherwise every province's children are
        // scanned, comparing each child's value with the city id as a string, so cityId 110
        // matches value "110". With no break, the last match wins.
        if(GloData.getCustomerDTO().getCityId()!=0 && GloData.getList()!=null){
            for (int i = 0; i < GloData.getList().size(); i++) {
                for (int j = 0; j < GloData.getList().get(i).child.size(); j++) {
                    if(GloData.getList().get(i).child.get(j).value.equals(""+GloData.getCustomerDTO().getCityId())){
                        Log.v("code1",GloData.getList().get(i).child.get(j).value+"==========");
                        tv_city.setText(GloData.getList().get(i).name+GloData.getList().get(i).child.get(j).name);
                        // Seeds the picker with the stored province and city, names and codes at
                        // the same indexes.
                        oldCityArray = new String[]{GloData.getList().get(i).name,GloData.getList().get(i).child.get(j).name};
                        oldCodeArray = new String[]{GloData.getList().get(i).value,GloData.getList().get(i).child.get(j).value};
                    }
                }
            }
        }
    }

    private void initView(View view) {
        // The marriage spinner is the view with id spinner_city, and the education spinner is the
        // view with id spinner_xyk.
        spinner_marriage = (Spinner) view.findViewById(R.id.spinner_city);
        spinner_education = (Spinner) view.findViewById(R.id.spinner_xyk);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_mobile = (EditText) view.findViewById(R.id.et_mobile);
        et_id_card = (EditText) view.findViewById(R.id.et_id_card);
        btn_save = (Button) view.findViewById(R.id.btn_save);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        // Only the city label is wired here. The save button gets this listener in addAction.
        tv_city.setOnClickListener(this);
    }

    /**
     * Starting selection for the area picker: the stored city, then each pick, names and codes
     * together.
     */
    String[] oldCityArray = {"北京市","北京市"};
    String[] oldCodeArray = {"1","1"};
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_city:
                AreaPickerDialog dialog = new AreaPickerDialog();
                dialog.show(getActivity(), oldCityArray, oldCodeArray, new AreaSelectListener() {
                    @Override
                    public void sure(String[] names, String[] values) {
                        // values[1] is the city code. A non-numeric code throws
                        // NumberFormatException, which is not caught here.
                        Log.v("code",Long.parseLong(values[1])+"==========");
                        GloData.getCustomerDTO().setCityId(Long.parseLong(values[1]));
                        // 重新选择城市后同步要提交的城市id
                        cityid = (int)GloData.getCustomerDTO().getCityId();
                        tv_city.setText(names[0]+names[1]);
                        // Remembered so the next time the picker opens, it starts at this pick.
                        oldCityArray=new String[]{names[0],names[1]};
                        oldCodeArray=new String[]{values[0],values[1]};
                    }
                });
                break;
            case R.id.btn_save:
                // The name is stored untrimmed while mobile and ID card are trimmed, so a name of
                // only spaces counts as filled.
                String name = et_name.getText().toString();
                GloData.getCustomerDTO().setName(name);
                String mobile = et_mobile.getText().toString().trim();
                GloData.getCustomerDTO().setMobile(mobile);
                String id_card = et_id_card.getText().toString().trim();
                GloData.getCustomerDTO().setSelfCard(id_card);
                // Checks run in the order name, mobile, ID card, city, marriage, education. Only
                // the first missing field is toasted, and saveData runs only when all of them
                // pass.
                if(GloData.getCustomerDTO().getName() == null || GloData.getCustomerDTO().getName().isEmpty()){
                    Toast.makeText(getActivity(),"请输入姓名",Toast.LENGTH_SHORT).show();
                }else{
                    if(name==null){
                        name=GloData.getCustomerDTO().getName();
                    }
                    if(GloData.getCustomerDTO().getMobile() == null || GloData.getCustomerDTO().getMobile().isEmpty()){
                        Toast.makeText(getActivity(),"请输入手机号码",Toast.LENGTH_SHORT).show();
                    }else{
                        if(mobile==null){
                            mobile=GloData.getCustomerDTO().getMobile();
                        }
                        if(GloData.getCustomerDTO().getSelfCard() == null || GloData.getCustomerDTO().getSelfCard().isEmpty()){
                            Toast.makeText(getActivity(),"请输入身份证号码",Toast.LENGTH_SHORT).show();
                        }else{
                            if(id_card==null){
                                id_card=GloData.getCustomerDTO().getSelfCard();
                            }
                            if(GloData.getCustomerDTO().getCityId() ==  0){
                                Toast.makeText(getActivity(),"请选择城市",Toast.LENGTH_SHORT).show();
                            }else{

                                // cityid stays 0 until a city is picked in this fragment. For
                                // example, with stored cityId 110 and no pick, 110 is submitted.
                                // The long value is cast to int.
                                if(cityid == 0){
                                    cityid = (int)GloData.getCustomerDTO().getCityId();
                                }

                                // The stored marriage code uses 0 for the placeholder entry, the
                                // same as the spinner.
                                if(GloData.getCustomerDTO().isMarriage()==0){
                                    Toast.makeText(getActivity(),"请选择婚姻状况",Toast.LENGTH_SHORT).show();
                                }else{
                                    if(marriage == 0){
                                        marriage = (int)GloData.getCustomerDTO().isMarriage();
                                    }
                                    if(GloData.getCustomerDTO().getEdcation() == 0){
                                        Toast.makeText(getActivity(),"请选择文化程度",Toast.LENGTH_SHORT).show();
                                    }else{
                                        if(edcation == 0){
                                            edcation = (int)GloData.getCustomerDTO().getEdcation();
                                        }
                                        // marriage and edcation equal the spinner positions, or
                                        // the stored codes when no spinner event has set them.
                                        saveData(name,mobile,id_card,marriage,edcation);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * All values are sent as strings, so marry 2 becomes "2". cityid is read from the field rather
     * than passed in. NO_CACHE leaves onResponse as the only reply that updates anything.
     */
    private void saveData(String name,String mobile,String realityCard,long marry,long edc){
        String url = "https://api.loanportal.example/api/customer/edit";
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("selfCard", realityCard);
        params.put("cityId", cityid+"");
        params.put("marriage", marry+"");
        params.put("edcation",edc+"");
        // Kept for the reply: the fragment may be detached by then, and getActivity() is null.
        final Activity activity = getActivity();
        HttpClient.post(url).tag(this)
                .params(params)
                .cacheMode(CacheMode.NO_CACHE).execute(new NetworkCallback<String>(getActivity(),String.class,null) {

            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {

            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // Errors get only the default handling of NetworkCallback; no toast is added here.
                super.onError(isFromCache, call, response, e);
            }

            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int statusCode = jsonObject.getInt("statusCode");
                    Gson gson = new Gson();
                    if (null != jsonObject && statusCode == 200) {
                        //保存成功 将customerDTO写入缓存
                        CustomerDTO customerDTO = gson.fromJson(jsonObject.getString("data"), new TypeToken<CustomerDTO>() {
                        }.getType());
                        GloData.setCustomerDTO(customerDTO);
                        // Stored under the name and key written here, so code that reads the
                        // cached customer must use the same spellings.
                        CacheUtils.putString(activity, "custormer", "custormer", gson.toJson(customerDTO));
                        Toast.makeText(activity,"保存成功",Toast.LENGTH_SHORT).show();
                    }else{
                        // Non-200 replies show the server's "message". If that field is missing,
                        // getString throws, the exception is caught, and no toast appears.
                        Toast.makeText(activity,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
