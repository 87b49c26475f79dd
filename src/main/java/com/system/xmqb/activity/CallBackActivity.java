/*
 * A feedback form: the user taps category tags in a grid, which fills in the text box, and then
 * submits the text to the feedback endpoint. Each tag tap flips that tag's selected flag and
 * rebuilds selectedItems from all selected tags in list order. The selected texts are joined with
 * "/" and a trailing colon and written into the text box, replacing whatever was typed. Submitting
 * posts only the text, without caching. A 200 statusCode shows a thank-you message and closes the
 * screen; any other code shows the server's message.
 */
package com.system.xmqb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.system.qmqb.R;
import com.system.xmqb.adapter.TagAdapter;
import com.system.xmqb.bean.TagItem;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.xmqb.data.OptionLists;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.PostRequest;
import com.system.qmqb.util.TitleBarHelper;
import com.system.qmqb.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CallBackActivity extends BaseActivity implements View.OnClickListener {
    MyGridView gridView;
    private EditText contentEdit;
    private Button submitButton;
    TagAdapter adapter;
    /**
     * The selected tag texts joined with "/". It is rebuilt on every tap that leaves at least one
     * tag selected.
     */
    String selectedTags = "";
    /**
     * Cleared and refilled on each tag tap, so after every tap it matches the selected flags in
     * the adapter's tags.
     */
    List<TagItem> selectedItems = new ArrayList<>();
    private void initAdapter() {
        adapter = new TagAdapter(this);
        // getReviewTypes builds a new list on each call, so every tag starts unselected each time
        // the screen opens.
        adapter.setTags(OptionLists.getReviewTypes());
        gridView.setAdapter(adapter);
    }

    private void initViews() {
        gridView = (MyGridView) findViewById(R.id.gv_tag);
        contentEdit = (EditText) findViewById(R.id.et_data);
        submitButton = (Button) findViewById(R.id.btn_subimt);
    }

    private void submitFeedback(String feedback) {
        RequestParams params=new RequestParams();
        params.put("textContent", feedback);

        PostRequest req = HttpClient.post("https://api.app.example/api/general/feedback/save").tag(this).cacheMode(CacheMode.NO_CACHE)
                .params(params);
        req.execute(new NetworkCallback<String>(this, String.class, null) {

            @Override
            public void onResponse(boolean isFromCache, String jsonStr, Request request, Response response) {
                try {
                    JSONObject dataJson = new JSONObject(jsonStr);
                    // On any other code the screen stays open and shows the server's message, so
                    // the user can submit again.
                    if (dataJson.getInt("statusCode") == 200) {
                        showToast("意见反馈成功,我们会尽快处理的。");
                        finish();
                    } else {
                        showToast(dataJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String jsonStr, Request request, Response response) {

            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                super.onError(isFromCache, call, response, e);
            }
        });

    }

    private void setListeners() {
        submitButton.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                TagItem item = (TagItem) adapter.getItem(position);
                selectedItems.clear();
                // The flag is flipped before the rescan, so the tapped tag's new state is
                // included.
                if (item.getSelected()) {
                    item.setSelected(false);
                } else {
                    item.setSelected(true);
                }
                for (int i = 0; i < adapter.getTags().size(); i++)
                    if (adapter.getTags().get(i).getSelected()) {
                        selectedItems.add(adapter.getTags().get(i));
                    }
                // Example: with the second and fourth tags selected, the box becomes "流程繁琐/体验问题:".
                // The order follows the tag list, not the order of taps. When no tag is selected,
                // the box is emptied.
                if(selectedItems.size()>0) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        String tag = selectedItems.get(i).getText();
                        if (i == 0) {
                            selectedTags = tag;
                        } else {
                            selectedTags += ("/" + tag);
                        }
                    }
                    contentEdit.setText(selectedTags + ":");
                } else {
                    contentEdit.setText("");
                }
                // Redraws the grid so the tapped tag shows its new state.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_subimt:
                String feedback = contentEdit.getText().toString();
                // Only an empty box is rejected. Text that is just a tag prefix, such as "其他:", is
                // still submitted.
                if (feedback.isEmpty()) {
                    showToast("请输入反馈意见");
                    return;
                }
                submitFeedback(feedback);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_back);
        new TitleBarHelper(this).setTitle("意见反馈",null);
        initViews();
        initAdapter();
        setListeners();
    }

}
