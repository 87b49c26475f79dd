/*
 * Shows a loan list filtered by an owner tab, an amount typed into a field and an issue count
 * picked from a popup, and fetches the list again whenever any of these changes. onCreateView
 * inflates or reuses the root view, binds the widgets, creates the list adapter and requests the
 * owner list. The first entry of the owner list becomes the selected tab and triggers loadLoans.
 * Listeners and the popup are created only while popupWindow is still null, and the popup is
 * filled in a pre-draw callback once the issue row has a width. Tapping a row opens the detail
 * screen, or the login screen when AppState holds no customer.
 */
package com.system.xm.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xm.activity.DetailActivity;
import com.system.xm.activity.LoginActivity;
import com.system.xm.adapter.RecommendAdapter;
import com.system.qmqb.cache.CacheMode;
import com.system.xm.callback.ProgressCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.HttpRequest;
import com.system.xm.model.AppState;
import com.system.xm.model.Filter;
import com.system.xm.model.RecommendItem;
import com.system.qmqb.pull.PullableScrollView;
import com.system.qmqb.util.ListViewHelper;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贷款页面
 * 
 */
public class LoanFragment2 extends Fragment implements
		View.OnClickListener {

	View rootView;
	TextView titleText;
	TextView tab1;
	TextView tab2;
	TextView tab3;
	TextView tab4;
	ListView listView;
	RecommendAdapter adapter;
	TextView noDataText;
	EditText moneyInput;
	EditText issueInput;
	LinearLayout issueLayout;
	/**
	 * Besides holding the issue-count popup, its being non-null tells onCreateView that the
	 * listeners are already attached.
	 */
	PopupWindow popupWindow;
	PullableScrollView scrollView;

	/**
	 * The string form of the chosen Filter id, set from the first owner entry and by tab clicks,
	 * and sent as ownId by every reload.
	 */
	public String selectedOwnId;

	int pageNo = 1;
	int pageSize = 10;

	/**
	 * Makes sure setupPopup runs only once, since the pre-draw callback fires before every draw.
	 */
	boolean popupSetup = false;

	/**
	 * Called only on the first onCreateView, so each listener is attached once to the kept views.
	 */
	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Hides the caret and the keyboard before leaving the page.
				moneyInput.setCursorVisible(false);
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

				// Without a logged-in customer a tap leads to login, and no item is read.
				if (AppState.getCustomer() == null) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							DetailActivity.class);
					// The row's item supplies its id plus category and tag ids; the page title
					// goes along as the source page name.
					RecommendItem item = (RecommendItem) adapter.getItem(position);
					intent.putExtra("id", item.id);
					intent.putExtra("fromCategoryId", item.currentCategoryId);
					intent.putExtra("fromTagId", item.currentTagId);
					intent.putExtra("fromPageName", titleText.getText()
							.toString());
					startActivity(intent);
				}
			}
		});

		// Both the issue field and its row open or close the popup through onClick.
		issueInput.setOnClickListener(this);
		issueLayout.setOnClickListener(this);

		// Returning false lets the EditText still handle the touch itself, so it takes focus and
		// shows its keyboard; the listener only makes the caret visible again.
		moneyInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				moneyInput.setCursorVisible(true);
				return false;
			}
		});

		// The list reloads on every text change, so typing "500" sends three requests, with
		// amounts "5", "50" and "500".
		moneyInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before,
					int count) {
				loadLoans(selectedOwnId);
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * The width comes from the measured issue row, so the popup lines up under it. The popup's
	 * eight entries are each wired by bindPopupItem.
	 */
	private void setupPopup(int width) {
		View contentView = getActivity().getLayoutInflater().inflate(
				R.layout.popup_window, null);
		TextView tv1 = (TextView) contentView.findViewById(R.id.tv_1);
		TextView tv2 = (TextView) contentView.findViewById(R.id.tv_2);
		TextView tv3 = (TextView) contentView.findViewById(R.id.tv_3);
		TextView tv4 = (TextView) contentView.findViewById(R.id.tv_4);
		TextView tv5 = (TextView) contentView.findViewById(R.id.tv_5);
		TextView tv6 = (TextView) contentView.findViewById(R.id.tv_6);
		TextView tv7 = (TextView) contentView.findViewById(R.id.tv_7);
		TextView tv8 = (TextView) contentView.findViewById(R.id.tv_8);
		bindPopupItem(tv1);
		bindPopupItem(tv2);
		bindPopupItem(tv3);
		bindPopupItem(tv4);
		bindPopupItem(tv5);
		bindPopupItem(tv6);
		bindPopupItem(tv7);
		bindPopupItem(tv8);
		popupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(width);
		popupWindow.setContentView(contentView);
		// Focusable, outside-touchable and a background drawable together let a tap outside the
		// popup close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	/**
	 * Shows the popup 10 pixels below the given view, or closes it if it is already showing. In
	 * both cases it hides the money caret and the keyboard.
	 */
	private void togglePopup(View view) {
		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(view, 0, 10);
		} else {
			popupWindow.dismiss();
		}

		moneyInput.setCursorVisible(false);
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Each tab keeps its own Filter. A click makes that filter's id the selected owner, highlights
	 * the tab and reloads the list.
	 */
	private void bindTab(final TextView tab, final Filter filter) {
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedOwnId = "" + filter.id;
				selectTab(tab);
				moneyInput.setCursorVisible(false);
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				loadLoans(selectedOwnId);
			}
		});
	}

	/**
	 * A new adapter is made on every onCreateView. The list height is recomputed here and again
	 * after each setItems in loadLoans.
	 */
	private void initList() {
		adapter = new RecommendAdapter(getActivity());
		adapter.setMode(1);
		listView.setAdapter(adapter);
		ListViewHelper.setListViewHeight(listView);
	}

	private void bindViews(View rootView) {
		titleText = (TextView) rootView.findViewById(R.id.tv_title);
		titleText.setText("贷款");
		moneyInput = (EditText) rootView.findViewById(R.id.et_money);
		issueInput = (EditText) rootView.findViewById(R.id.et_qishu);
		tab1 = (TextView) rootView.findViewById(R.id.tv_1);
		tab2 = (TextView) rootView.findViewById(R.id.tv_2);
		tab3 = (TextView) rootView.findViewById(R.id.tv_3);
		tab4 = (TextView) rootView.findViewById(R.id.tv_4);
		listView = (ListView) rootView.findViewById(R.id.lv_data);
		noDataText = (TextView) rootView.findViewById(R.id.tv_nodata);

		// Moves the caret to the end of any text the field already holds.
		moneyInput.setSelection(moneyInput.getText().toString().length());

		issueLayout = (LinearLayout) rootView.findViewById(R.id.ll_qishu);
		scrollView = (PullableScrollView) rootView.findViewById(R.id.sv);
	}

	/**
	 * Copies the chosen entry's text into the issue field, reloads with the current owner and then
	 * closes the popup.
	 */
	private void bindPopupItem(final TextView item) {
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				issueInput.setText(item.getText().toString());
				loadLoans(selectedOwnId);
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Builds the owner tabs. With FIRST_CACHE_THEN_REQUEST the cached body only reaches
	 * onCacheResponse, which parses it without using the data, so the tabs come from the network
	 * response alone.
	 */
	private void loadOwnList() {
		HttpRequest builder = HttpClient.get(
				"https://api.app.example/api/dictionary/ownList").tag(this)
				.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
		builder.execute(
				new ProgressCallback<String>(getActivity(), String.class, null) {
					@Override
					public void onCacheResponse(boolean isFromCache,
							String cacheContent, Request request,
							Response response) {
						try {
							if (cacheContent != null) {
								JSONObject obj = new JSONObject(cacheContent);
								int statusCode = obj.getInt("statusCode");
								if (statusCode == 200) {
									Gson gson = new Gson();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onResponse(boolean isFromCache,
							String result, Request request,
							Response response) {
						try {
							if (result != null) {
								JSONObject obj = new JSONObject(result);
								int statusCode = obj.getInt("statusCode");
								if (statusCode == 200) {
									String jsonStr = "";
									TypeToken<List<Filter>> tt = null;
									Gson gson = new Gson();
									JSONArray arr = obj.getJSONArray("data");
									jsonStr = arr.toString();
									tt = new TypeToken<List<Filter>>() {
									};
									List<Filter> items = gson.fromJson(jsonStr, tt.getType());
									if (items != null) {
										int len = items.size();
										// At most four entries become tabs and any further ones
										// are ignored. Entry 0 is selected and its loans are
										// requested at once, so the list fills without a tap.
										for (int i = 0; i < len; i++) {
											if (i == 0) {
												tab1.setVisibility(View.VISIBLE);
												tab1.setText(items.get(i).name);
												selectTab(tab1);
												selectedOwnId = ""
														+ items.get(0).id;
												loadLoans(selectedOwnId);
												bindTab(tab1, items.get(i));
											} else if (i == 1) {
												tab2.setVisibility(View.VISIBLE);
												tab2.setText(items.get(i).name);
												bindTab(tab2, items.get(i));
											} else if (i == 2) {
												tab3.setVisibility(View.VISIBLE);
												tab3.setText(items.get(i).name);
												bindTab(tab3, items.get(i));
											} else if (i == 3) {
												tab4.setVisibility(View.VISIBLE);
												tab4.setText(items.get(i).name);
												bindTab(tab4, items.get(i));
											}
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Clears all four tabs before marking one, so only one tab is shown as selected.
	 */
	public void selectTab(TextView selectedTab) {
		tab1.setSelected(false);
		tab2.setSelected(false);
		tab3.setSelected(false);
		tab4.setSelected(false);
		selectedTab.setSelected(true);
	}

	/**
	 * Setting the text fires the text watcher, so this also reloads the list; the caret goes to
	 * the end and is then hidden.
	 */
	public void setMoney(String money) {
		moneyInput.setText(money);
		moneyInput.setSelection(money.length());
		moneyInput.setCursorVisible(false);
	}

	/**
	 * Sends the owner id with the trimmed amount and issue count as they stand at the time of the
	 * call; the "加载中..." text is passed to the progress callback.
	 */
	public void loadLoans(String id) {
		HttpRequest builder = HttpClient.get(
				"https://api.app.example/api/loan/list").tag(this)
				.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
				.addParam("ownId", id)
				.addParam("amount", moneyInput.getText().toString().trim())
				.addParam("issueNum", issueInput.getText().toString().trim());
		// Both callbacks fill the adapter. Only onResponse switches between the list and the
		// no-data text.
		builder.execute(new ProgressCallback<String>(getActivity(), String.class, "加载中...") {
			@Override
			public void onCacheResponse(boolean isFromCache, String cacheContent,
					Request request, Response response) {
				// The cached body has the same shape as the network one: a statusCode of 200 and a
				// "data" array of items.
				try {
					if (cacheContent != null) {
						JSONObject obj = new JSONObject(cacheContent);
						int statusCode = obj.getInt("statusCode");
						if (statusCode == 200) {
							String jsonStr = "";
							TypeToken<List<RecommendItem>> tt = null;
							Gson gson = new Gson();
							JSONArray arr = obj.getJSONArray("data");
							jsonStr = arr.toString();
							tt = new TypeToken<List<RecommendItem>>() {
							};
							List<RecommendItem> items = gson.fromJson(jsonStr, tt.getType());
							adapter.setItems(items);
							ListViewHelper.setListViewHeight(listView);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onResponse(boolean isFromCache, String result,
					Request request, Response response) {
				try {
					if (result != null) {
						JSONObject obj = new JSONObject(result);
						int statusCode = obj.getInt("statusCode");
						if (statusCode == 200) {
							String jsonStr = "";
							TypeToken<List<RecommendItem>> tt = null;
							Gson gson = new Gson();
							JSONArray arr = obj.getJSONArray("data");
							jsonStr = arr.toString();
							tt = new TypeToken<List<RecommendItem>>() {
							};
							List<RecommendItem> items = gson.fromJson(jsonStr, tt.getType());

							// A null or empty result hides the list and shows the no-data text;
							// any non-empty result does the reverse.
							if (items != null && items.size() > 0) {
								listView.setVisibility(View.VISIBLE);
								noDataText.setVisibility(View.GONE);
							} else {
								listView.setVisibility(View.GONE);
								noDataText.setVisibility(View.VISIBLE);
							}

							adapter.setItems(items);
							ListViewHelper.setListViewHeight(listView);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The root view is reused like in the identity page, but the list and owner tabs are rebuilt
	 * on every call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_loan, container,
					false);
		} else {
			ViewParent parent = rootView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(rootView);
			}
		}

		// These three steps run on every call, so each reattach makes a new adapter and a new
		// owner request.
		bindViews(rootView);
		initList();
		loadOwnList();
		// a kept root view already has its text watcher, pre-draw listener and popup
		if (popupWindow != null) {
			return rootView;
		}
		setListeners();

		popupWindow = new PopupWindow();
		ViewTreeObserver vto = issueLayout.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// 得到宽之后，再次调用设置popup的宽度
				// sized once the row has a width (the tab starts hidden)
				int width = issueLayout.getMeasuredWidth();
				if (!popupSetup && width > 0) {
					setupPopup(width);
					popupSetup = true;
				}
				// Returning true lets the draw go ahead. The listener stays registered, and
				// popupSetup turns later calls into no-ops.
				return true;
			}
		});

		return rootView;
	}

	/**
	 * Both the issue field and the row around it toggle the same popup, anchored at the view that
	 * was tapped.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_qishu:
			togglePopup(v);
			break;

		case R.id.ll_qishu:
			togglePopup(v);
			break;
		default:
			break;
		}
	}
}
