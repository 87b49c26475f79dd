/*
 * Feedback form. Tapping tags in a grid prefills the text box with the chosen tags joined by "/"
 * and followed by a colon. The submit button posts the box's text to the feedback endpoint.
 * Selection state lives on the SelectableItem objects held by the tag adapter, and selectedItems
 * and selectedTagText are rebuilt from them on every tap. On a 200 status the screen closes after
 * a toast; any other status shows the server's message.
 */
package com.system.xm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.system.qmqb.R;
import com.system.xm.adapter.TagAdapter;
import com.system.qmqb.cache.CacheMode;
import com.system.xm.callback.ProgressCallback;
import com.system.app.data.FormOptions;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.PostRequest;
import com.system.xm.model.SelectableItem;
import com.system.qmqb.util.TitleBarHelper;
import com.system.qmqb.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CallBackActivity extends BaseActivity implements View.OnClickListener{
	
	MyGridView tagGrid;
	TagAdapter tagAdapter;
	private EditText contentInput;
	private Button submitButton;
	String selectedTagText ="";
	/**
	 * Rebuilt from the adapter's items on each tag tap.
	 */
	List<SelectableItem> selectedItems = new ArrayList<>();


	/***
	 * 显示TAG
	 */
	private void setupAdapter() {
		tagAdapter = new TagAdapter(this);
		// Gets a fresh option list, so every visit starts with all tags unselected.
		tagAdapter.setTags(FormOptions.getIssueOptions());
		tagGrid.setAdapter(tagAdapter);
	}

	private void bindViews(){
		tagGrid = (MyGridView) findViewById(R.id.gv_tag);
		contentInput = (EditText) findViewById(R.id.et_data);
		submitButton = (Button) findViewById(R.id.btn_subimt);
	}

		
	private void submitFeedback(String content) {
		RequestParams params = new RequestParams();
		params.put("textContent", content);
		// Only the text box content is sent. The tags matter only through the prefix they wrote
		// into it.
		PostRequest request = HttpClient.post("https://api.service.example/api/general/feedback/save").tag(this);
		request.cacheMode(CacheMode.NO_CACHE).params(params).execute(new ProgressCallback<String>(this,String.class,null) {
			@Override
			public void onCacheResponse(boolean isFromCache, String t, Request request, Response response) {
			}

			@Override
			public void onError(boolean isFromCache, Call call, Response response, Exception e) {
				super.onError(isFromCache, call, response, e);
			}

			@Override
			public void onResponse(boolean isFromCache, String t, Request request, Response response) {
				try {
					// A JSON parse failure is only logged, so the screen stays open and shows no
					// toast.
					JSONObject result = new JSONObject(t);
					if(result.getInt("statusCode") == 200){
						showToast("意见反馈成功,我们会尽快处理的。");
						finish();
					}else{
						String errorMsg = result.getString("message");
						showToast(errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void setListeners() {
		submitButton.setOnClickListener(this);

		//标签点击事件
		tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Each tap flips the tapped tag. The selected list is then rebuilt from all tags,
				// so it follows grid order, not tap order.
				SelectableItem item = (SelectableItem) tagAdapter.getItem(position);
				selectedItems.clear();
				// 如果原来状态是已选中的，则设置成未选中
				if (item.isSelected()) {
					item.setSelected(false);
				}
				// 原来状态是未选中则设置成已选中
				else {
					item.setSelected(true);
				}
				for (int i = 0; i < tagAdapter.getTags().size(); i++) {
					SelectableItem other = tagAdapter.getTags().get(i);
					if (other.isSelected()) {
						selectedItems.add(tagAdapter.getTags().get(i));
					}
				}

				// The first tag overwrites selectedTagText before the others are appended, so the
				// old value is discarded. For example, with the first and fourth tags selected,
				// the box becomes "first/fourth:". Any text the user typed is replaced by this
				// prefix, or cleared when no tag is selected.
				if (selectedItems.size() > 0){
					for (int i = 0; i < selectedItems.size(); i++) {
						String tag = selectedItems.get(i).getText();
						if(i == 0){
							selectedTagText = tag;
						}else{
							selectedTagText += "/"+tag;
						}
					}
					contentInput.setText(selectedTagText+":");
				}else{
					contentInput.setText("");
				}
				// Redraws the grid so the flipped tag shows its new state.
				tagAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_subimt:
			String feedback = contentInput.getText().toString();
			// An empty box is rejected with a toast; text made only of spaces is still sent.
			if(feedback.isEmpty()){
				showToast("请输入反馈意见");
				return;
			}
			submitFeedback(feedback);
			break;
		default:
			break;
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_call_back);
		new TitleBarHelper(this).setTitle("意见反馈", null);
		bindViews();
		setupAdapter();
		setListeners();
	}
}
