/*
 * Shows a list of recommended loans. onCreateView builds or reuses the view, sets the title,
 * attaches a LoanAdapter, and requests the recommendations. The cached and the network reply are
 * parsed the same way. Each posts its list to the adapter through a Handler, so the list shown is
 * whichever was posted last. onClick has no body.
 */
package com.system.qmqb.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.qmqb.adapter.LoanAdapter;
import com.system.qmqb.bean.LoanList;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuiJianFragment extends Fragment implements View.OnClickListener{
    LoanAdapter adapter;
    ListView lv_data;
    TextView tv_title;
    View myView;
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment. Adapter updates
     * posted through it run on that thread, whichever thread the callback runs on.
     */
    private Handler mHandler = new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(myView==null){
            myView = inflater.inflate(R.layout.fragment_tuijian, container, false);
        }else{
            ViewParent vp = myView.getParent();
            if (vp instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(myView);
            }

        }
        // initView must assign lv_data before addAction attaches the adapter, and the adapter must
        // exist before any posted setLoans runs.
        initView(myView);
        addAction();
        loadData();
        return myView;
    }

    private void addAction() {
        adapter = new LoanAdapter(getActivity());
        lv_data.setAdapter(adapter);
    }

    private void initView(View view) {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("推荐贷款");
        lv_data = (ListView) view.findViewById(R.id.lv_data);
    }


    private void loadData(){
        String url = "https://api.loanportal.example/api/general/loanRecommend";
        HttpClient.get(url).tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).execute(new NetworkCallback<String>(getActivity(),String.class,null) {

            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {
                if(result!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int statusCode = jsonObject.getInt("statusCode");
                        // A status other than 200, or a reply without a "data" array, leaves the
                        // list unchanged. Parse errors are caught and printed.
                        if (null != jsonObject && statusCode == 200) {
                            Gson gson = new Gson();
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Declared final so the posted Runnable can capture it. Posts run in
                            // the order they are queued, so a later reply overwrites an earlier
                            // one.
                            final List<LoanList> loans = gson.fromJson(jsonArray.toString(), new TypeToken<List<LoanList>>(){}.getType());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setLoans(loans);
                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                if(result!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int statusCode = jsonObject.getInt("statusCode");
                        if (null != jsonObject && statusCode == 200) {
                            Gson gson = new Gson();
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            final List<LoanList> loans = gson.fromJson(jsonArray.toString(), new TypeToken<List<LoanList>>(){}.getType());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setLoans(loans);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Does nothing for any view.
     */
    @Override
    public void onClick(View v) {

    }
}
