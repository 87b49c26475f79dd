/*
 * Shows a loan list filtered by a category tab, an amount and an issue number, and reloads it from
 * the server whenever any filter changes. The category list fills up to four tabs, and the first
 * tab is selected and loaded at once. Editing the amount, choosing an option from the issue-number
 * popup, or tapping a tab all call loadLoans with the current ownId and the text of both edit
 * boxes. Tapping a list row opens the login screen when no customer is held, and otherwise opens
 * the detail screen for that card. The popup is built only after its anchor row has been measured,
 * because its width matches that row.
 */
package com.system.xmqb.fragment;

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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xmqb.activity.DetailActivity;
import com.system.xmqb.activity.LoginActivity;
import com.system.xmqb.adapter.RecommendAdapter;
import com.system.xmqb.bean.AppData;
import com.system.xmqb.bean.CheckItem;
import com.system.xmqb.bean.RecommendCard;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.GetRequest;
import com.system.qmqb.pull.PullableScrollView;
import com.system.qmqb.util.ListViewHelper;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoanFragment2 extends Fragment implements View.OnClickListener {

    View rootView;

    /**
     * The category id sent as "ownId". It is set from the first category that loads and changed by
     * tab taps. It stays null until the categories reply arrives.
     */
    public String ownId;
    int pageNum = 1;
    int pageSize = 10;

    TextView titleView, tabView1, tabView2, tabView3, tabView4, noDataView;
    EditText moneyEdit, issueNumEdit;
    LinearLayout issueLayout;
    ListView listView;
    RecommendAdapter loanAdapter;

    PopupWindow popupWindow;
    /**
     * Becomes true once the popup has been built with a width greater than zero. The pre-draw
     * listener checks it to stop rebuilding.
     */
    boolean popupWidthSet = false;

    PullableScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // a kept root view already has its listeners: a second text watcher would load twice per edit
        boolean firstInflation = rootView == null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_loan, container, false);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        // bindViews, setupList and loadCategories run on every call. Only the listeners are
        // limited to the first inflation.
        bindViews(rootView);
        setupList();
        loadCategories();
        if (firstInflation) {
            setupListeners();
        }

        // A new popup is made on each onCreateView call, and the flag is reset so the listener
        // below builds it again.
        popupWindow = new PopupWindow();
        popupWidthSet = false;

        // The popup takes the measured width of the issue-number row
        issueLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Before the first layout the measured width is 0. The popup is still
                        // built, but the flag stays false, so it is built again on the next frame
                        // until a real width arrives.
                        if (!popupWidthSet) {
                            int width = issueLayout.getMeasuredWidth();
                            buildIssuePopup(width);
                            // built once, when the row has its width
                            popupWidthSet = width > 0;

                        }
                        if (popupWidthSet) {
                            // the popup is built: this listener has done its work
                            issueLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        // Returning true lets the current frame draw. Returning false would cancel
                        // it.
                        return true;
                    }
                });

        return rootView;
    }

    /**
     * Registered only once per root view. Adding the text watcher again would stack a second
     * watcher, and each edit would then load the list twice.
     */
    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                moneyEdit.setCursorVisible(false);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // A null customer means the user must log in first. The row's card is not read in
                // that case.
                if (AppData.getCustomer() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    RecommendCard card = (RecommendCard) loanAdapter.getItem(position);
                    intent.putExtra("id", card.id);
                    intent.putExtra("fromCategoryId", card.currentCategoryId);
                    intent.putExtra("fromTagId", card.currentTagId);
                    // The title text, which bindViews sets, is passed on as the page name of the
                    // source screen.
                    intent.putExtra("fromPageName", titleView.getText().toString());
                    startActivity(intent);
                }
            }
        });

        issueNumEdit.setOnClickListener(this);
        issueLayout.setOnClickListener(this);
        // Returning false lets the EditText still handle the touch, so it keeps focus and opens
        // the keyboard. This listener only turns the cursor back on.
        moneyEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moneyEdit.setCursorVisible(true);
                return false;
            }
        });
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every character change and on setText. Typing "5000" sends four list
                // requests, one after each keystroke.
                loadLoans(ownId);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Every one of the eight options in popup_window gets the same click handler, which copies its
     * text into the issue-number box. The width parameter comes from the measured issue row.
     */
    private void buildIssuePopup(int width) {

        View contentView = getActivity().getLayoutInflater().inflate(R.layout.popup_window, null);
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


        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(width);
        popupWindow.setContentView(contentView);
        // Focusable and outside-touchable let a tap outside the popup dismiss it. The background
        // drawable is set along with these.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    /**
     * Shows the popup below the tapped view, 10 pixels lower, or closes it if it is already open.
     * In both cases it hides the money cursor and the keyboard.
     */
    private void toggleIssuePopup(View v) {
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(v, 0, 10);
        } else {
            popupWindow.dismiss();
        }
        moneyEdit.setCursorVisible(false);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Each tab keeps its own CheckItem, so a tap sets ownId to that item's id and reloads the list
     * with the current amount and issue number.
     */
    private void bindFilterTab(TextView tv, CheckItem item) {
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ownId = item.id + "";
                selectTab(tv);
                moneyEdit.setCursorVisible(false);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                loadLoans(ownId);
            }
        });
    }

    /**
     * Line mode 1 is passed to the adapter before it is attached. The list height is set here, and
     * again after each later setItems call.
     */
    private void setupList() {
        loanAdapter = new RecommendAdapter(getActivity());
        loanAdapter.setLineMode(1);
        listView.setAdapter(loanAdapter);
        ListViewHelper.setListViewHeight(listView);
    }

    private void bindViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText("贷款");

        moneyEdit = (EditText) rootView.findViewById(R.id.et_money);
        issueNumEdit = (EditText) rootView.findViewById(R.id.et_qishu);
        tabView1 = (TextView) rootView.findViewById(R.id.tv_1);
        tabView2 = (TextView) rootView.findViewById(R.id.tv_2);
        tabView3 = (TextView) rootView.findViewById(R.id.tv_3);
        tabView4 = (TextView) rootView.findViewById(R.id.tv_4);
        listView = (ListView) rootView.findViewById(R.id.lv_data);
        noDataView = (TextView) rootView.findViewById(R.id.tv_nodata);

        // Moves the cursor to the end of whatever text the amount box already holds.
        moneyEdit.setSelection(moneyEdit.getText().toString().length());

        issueLayout = (LinearLayout) rootView.findViewById(R.id.ll_qishu);

        scrollView = (PullableScrollView) rootView.findViewById(R.id.sv);
    }

    private void bindPopupItem(final TextView option) {
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText here triggers no load by itself, because only the amount box has a text
                // watcher. That is why loadLoans is called explicitly.
                issueNumEdit.setText(option.getText().toString());
                loadLoans(ownId);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * With FIRST_CACHE_THEN_REQUEST, a stored reply can reach onCacheResponse before the network
     * reply reaches onResponse. Only onResponse builds the tabs.
     */
    private void loadCategories() {
        GetRequest request = HttpClient.get("https://api.loanapp.example/api/dictionary/ownList")
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        request.execute(new NetworkCallback<String>(getActivity(), String.class, null) {

            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int statusCode = jsonObject.getInt("statusCode");
                        if (statusCode == 200) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<CheckItem>>() {
                            }.getType();

                            List<CheckItem> items = gson.fromJson(jsonObject.getJSONArray("data").toString(), type);
                            if (items != null) {
                                int count = items.size();
                                // Only the first four items get a tab. Any items after the fourth
                                // are left out.
                                for (int i = 0; i < count; i++) {
                                    if (i == 0) {
                                        tabView1.setVisibility(View.VISIBLE);
                                        tabView1.setText(items.get(i).name);
                                        selectTab(tabView1);
                                        // The first category becomes both the selected tab and the
                                        // filter, so the list loads as soon as categories arrive.
                                        ownId = items.get(0).id + "";

                                        loadLoans(ownId);
                                        bindFilterTab(tabView1, items.get(i));
                                    } else if (i == 1) {
                                        tabView2.setVisibility(View.VISIBLE);
                                        tabView2.setText(items.get(i).name);
                                        bindFilterTab(tabView2, items.get(i));
                                    } else if (i == 2) {
                                        tabView3.setVisibility(View.VISIBLE);
                                        tabView3.setText(items.get(i).name);
                                        bindFilterTab(tabView3, items.get(i));
                                    } else if (i == 3) {
                                        tabView4.setVisibility(View.VISIBLE);
                                        tabView4.setText(items.get(i).name);
                                        bindFilterTab(tabView4, items.get(i));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {
                // Cached category replies are parsed for their status only. The tabs are not
                // filled from them.
                try {
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        int statusCode = jsonObject.getInt("statusCode");
                        if (statusCode == 200) {
                            Gson gson = new Gson();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears all four tabs before marking one, so at most one tab looks selected. The given view
     * must be one of the four tabs.
     */
    public void selectTab(TextView tv) {
        tabView1.setSelected(false);
        tabView2.setSelected(false);
        tabView3.setSelected(false);
        tabView4.setSelected(false);
        tv.setSelected(true);
    }

    /**
     * Because setText notifies the text watcher, calling this after setupListeners has run also
     * reloads the list. The cursor is placed at the end and hidden.
     */
    public void setMoney(String text) {
        moneyEdit.setText(text);
        moneyEdit.setSelection(text.length());
        moneyEdit.setCursorVisible(false);
    }

    /**
     * Sends the current ownId with the trimmed amount and issue-number texts, and passes a loading
     * message string to the callback. Empty text boxes are still sent as empty parameters.
     */
    public void loadLoans(final String ownId) {

        GetRequest loanListRequest = HttpClient.get("https://api.loanapp.example/api/loan/list")
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .addParam("ownId", ownId)
                .addParam("amount", moneyEdit.getText().toString().trim())
                .addParam("issueNum", issueNumEdit.getText().toString().trim());
        loanListRequest.execute(new NetworkCallback<String>(getActivity(), String.class, "加载中...") {

            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int statusCode = jsonObject.getInt("statusCode");
                        if (statusCode == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<RecommendCard>>() {
                            }.getType();
                            List<RecommendCard> loans = gson.fromJson(jsonArray.toString(), type);

                            // A null or empty list hides the ListView and shows the no-data text.
                            // Otherwise the list is shown and the no-data text is hidden.
                            if (loans != null && loans.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                noDataView.setVisibility(View.GONE);
                            } else {
                                listView.setVisibility(View.GONE);
                                noDataView.setVisibility(View.VISIBLE);
                            }
                            // The adapter is given the list even when it is null or empty, which
                            // replaces any rows from the previous filter.
                            loanAdapter.setItems(loans);
                            ListViewHelper.setListViewHeight(listView);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int statusCode = jsonObject.getInt("statusCode");
                        if (statusCode == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<RecommendCard>>() {
                            }.getType();
                            List<RecommendCard> loans = gson.fromJson(jsonArray.toString(), type);
                            // The cached reply fills the adapter but does not switch between the
                            // list and the no-data text. The network reply in onResponse then
                            // decides which one is visible.
                            loanAdapter.setItems(loans);
                            ListViewHelper.setListViewHeight(listView);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The issue row and the issue edit box both open or close the same popup.
        switch (v.getId()) {
            case R.id.ll_qishu:
                toggleIssuePopup(v);
                break;

            case R.id.et_qishu:
                toggleIssuePopup(v);
                break;
        }
    }
}
