/*
 * Feedback screen with a grid of selectable tags and a text box whose content is posted as
 * textContent. Tapping a tag flips its selected flag and rebuilds the list of selected tags. Their
 * names are then joined by "/" and followed by ":", and that text is written into the box as a
 * prefix the user can extend. Submit refuses empty text and otherwise sends it. A statusCode of
 * 200 shows a thanks toast and closes the screen; any other code shows the server's message.
 */
package com.system.qmqb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.system.qmqb.R;
import com.system.qmqb.adapter.TagAdapter;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.PostRequest;
import com.system.qmqb.options.SelectOptions;
import com.system.qmqb.util.TitleBarHelper;
import com.system.qmqb.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 意见反馈
 */
public class CallBackActivity extends BaseActivity implements View.OnClickListener{

    MyGridView gv_tag;
    TagAdapter adapter;
    private EditText et_data;
    private Button btn_subimt;
    /**
     * Slash-joined names of the selected tags, rebuilt on each tag tap while at least one tag is
     * selected.
     */
    String tagText = "";


    /**
     * Scratch list of the selected tags, cleared and refilled on every tap.
     */
    List<com.system.xmqb.bean.TagItem> list = new ArrayList<>();

    private void addAction(){
        adapter = new TagAdapter(this);

        adapter.setTags(SelectOptions.getFeedbackTags());
        gv_tag.setAdapter(adapter);
    }

    private void initListener(){
        btn_subimt.setOnClickListener(this);

        gv_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                com.system.xmqb.bean.TagItem tag = (com.system.xmqb.bean.TagItem) adapter.getItem(i);

                list.clear();

                // The adapter's own tag object is toggled in place, so notifyDataSetChanged below
                // redraws it with its new state.
                if(tag.getSelected()){
                    tag.setSelected(false);
                }else{
                    tag.setSelected(true);
                }

                for(int j=0;j<adapter.getTags().size();j++){
                    if(adapter.getTags().get(j).getSelected()){
                        list.add(adapter.getTags().get(j));
                    }
                }

                if(list.size()>0){
                    for(int a=0;a<list.size();a++){
                        String name = list.get(a).getText();
                        // The first name replaces tagText and later names are appended. E.g.
                        // selecting the first and third tags gives 审核进度/产品难选, shown in the box as
                        // 审核进度/产品难选:.
                        if(a==0){
                            tagText = name;
                        }else{
                            tagText = tagText+"/"+name;
                        }
                    }

                    // Writing the prefix replaces anything the user has typed so far; with no tag
                    // selected the box is cleared instead.
                    et_data.setText(tagText+":");
                }else{
                    et_data.setText("");
                }


                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initView(){
        gv_tag = (MyGridView) findViewById(R.id.gv_tag);
        et_data = (EditText)findViewById(R.id.et_data);
        btn_subimt = (Button) findViewById(R.id.btn_subimt);
    }

    private void sendFeedback(String content){
        RequestParams params = new RequestParams();
        params.put("textContent",content);

        // NO_CACHE, so every submit goes to the server.
        PostRequest request = HttpClient.post("https://api.lender.example/api/general/feedback/save").tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);

        request.execute(new NetworkCallback<String>(this,String.class,null) {
            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, Response response) {

            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    // A body that is not valid JSON only prints the stack trace and leaves the
                    // screen open.
                    JSONObject obj = new JSONObject(s);
                    int statusCode = obj.getInt("statusCode");
                    if(statusCode==200){
                        ToastShow("意见反馈成功,我们会尽快处理的。");
                        finish();
                    }else{
                        ToastShow(obj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                super.onError(isFromCache, call, response, e);
            }
        });
    }

    @Override
    public void onClick(View view) {
        String content = "";
        switch (view.getId()){
            case R.id.btn_subimt:
                content = et_data.getText().toString();
                // A tag prefix counts as content, so a box holding only "其他:" passes this check
                // and is sent.
                if(content.isEmpty()){
                    ToastShow("请输入反馈意见");
                    return;
                }
                sendFeedback(content);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_back);
        new TitleBarHelper(this).setTitle("意见反馈",null);
        initView();
        addAction();
        initListener();

    }
}
