/*
 * Shows a loan list that is filtered by a selected tag, an amount and a period. onCreateView
 * inflates the layout or reuses it, then binds the views, attaches a fresh adapter and requests
 * the tag list. The tag reply fills up to four tabs, selects the first one, stores its id in
 * TagsId and makes the first loadData call. After that, the shared TagsId is read by every reload,
 * and a reload is started by typing an amount, tapping a tab or picking a period from the popup.
 * Tapping a list item opens the login screen when no customer is stored, and the detail screen
 * otherwise.
 */
package com.system.qmqb.fragment;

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
import com.system.qmqb.activity.DetailActivity;
import com.system.qmqb.adapter.TuiJianAdapter;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.bean.SearchTag;
import com.system.qmqb.bean.TuiJian;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.util.ListViewHelper;
import com.system.qmqb.pull.PullableScrollView;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoanFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view kept across onCreateView calls, so a returning fragment reuses the same inflated
     * layout and its listeners instead of building new ones.
     */
    View myView;

    LinearLayout ll_qishu;
    TextView tv_title;
    TextView tv_nodata;

    EditText et_qishu;
    EditText et_money;
    TextView tv_1;
    TextView tv_2;
    TextView tv_3;
    TextView tv_4;

    ListView lv_data;
    TuiJianAdapter adapter;
    PopupWindow popupWindow;
    /**
     * Set once the popup has been sized from the period row's width. It is reset whenever a new
     * popup is created, so each new popup gets sized too.
     */
    boolean hasMeasured = false;

    /**
     * Tag id string sent as ownId on every list request. It is null until the tag reply or a tab
     * click sets it.
     */
    public String TagsId;
    int pageNo=1;
    int pageSize=10;
    PullableScrollView sv;

    /**
     * Builds a new adapter in mode 1 and attaches it to the list. The height helper is called here
     * and again after each setItems in loadData, so it runs every time the adapter's content
     * changes.
     */
    private void addAction() {
        adapter = new TuiJianAdapter(getActivity());
        adapter.setMode(1);
        lv_data.setAdapter(adapter);

        ListViewHelper.setListViewHeight(lv_data);
    }

    /**
     * Only called on the first inflation. The reused view keeps these listeners, and adding a
     * second text watcher would fire two requests per keystroke.
     */
    private void initListener() {
        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Hides the amount cursor and the keyboard before leaving the screen, so neither
                // is still showing on return.
                et_money.setCursorVisible(false);
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                // A null customer means nobody is logged in. In that case the tap goes to login,
                // and the item's details are not sent.
                if (GloData.getCustomerDTO() == null) {
                    Intent intent = new Intent(getActivity(), com.system.qmqb.activity.LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    TuiJian bean = (TuiJian) adapter.getItem(position);
                    // Passes the item's id, its category and tag, and the page title set in
                    // initView, so the detail screen knows where it was opened from.
                    intent.putExtra("id", bean.id);
                    intent.putExtra("fromCategoryId", bean.currentCategoryId);
                    intent.putExtra("fromTagId", bean.currentTagId);
                    intent.putExtra("fromPageName",tv_title.getText().toString());
                    startActivity(intent);
                }
            }
        });

        ll_qishu.setOnClickListener(this);
        et_qishu.setOnClickListener(this);

        et_money.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shows the cursor again after a tab, the period row or a list item hid it.
                // Returning false lets the EditText still handle the touch itself, for focus and
                // caret placement.
                et_money.setCursorVisible(true);
                return false;
            }
        });

        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit to the amount, including each single keystroke, starts a new list
                // request with the current TagsId and period.
                loadData(TagsId);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Called only from the pre-draw listener, with the measured width of the period row, so the
     * dropdown is exactly as wide as the row it hangs from. The tv_1 to tv_8 locals hide the tab
     * fields of the same names and refer to the eight period options in the popup layout.
     */
    private void initPopuwindow(int width) {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.popup_window, null);
        TextView tv_1 = ((TextView) view.findViewById(R.id.tv_1));
        TextView tv_2 = ((TextView) view.findViewById(R.id.tv_2));
        TextView tv_3 = ((TextView) view.findViewById(R.id.tv_3));
        TextView tv_4 = ((TextView) view.findViewById(R.id.tv_4));
        TextView tv_5 = ((TextView) view.findViewById(R.id.tv_5));
        TextView tv_6 = ((TextView) view.findViewById(R.id.tv_6));
        TextView tv_7 = ((TextView) view.findViewById(R.id.tv_7));
        TextView tv_8 = ((TextView) view.findViewById(R.id.tv_8));
        setPeriodOnClick(tv_1);
        setPeriodOnClick(tv_2);
        setPeriodOnClick(tv_3);
        setPeriodOnClick(tv_4);
        setPeriodOnClick(tv_5);
        setPeriodOnClick(tv_6);
        setPeriodOnClick(tv_7);
        setPeriodOnClick(tv_8);

        // Focusable plus outside-touchable, with a background set, lets a tap outside the popup or
        // the back key dismiss it. The background is semi-transparent black.
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(width);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    /**
     * Binds the views of the cached root. It runs on every onCreateView, so the fields always
     * point at the views currently on screen.
     */
    private void initView(View myView) {
        tv_title = (TextView) myView.findViewById(R.id.tv_title);
        tv_title.setText("贷款");
        et_money = (EditText) myView.findViewById(R.id.et_money);
        et_qishu = (EditText) myView.findViewById(R.id.et_qishu);
        tv_1 = (TextView) myView.findViewById(R.id.tv_1);
        tv_2 = (TextView) myView.findViewById(R.id.tv_2);
        tv_3 = (TextView) myView.findViewById(R.id.tv_3);
        tv_4 = (TextView) myView.findViewById(R.id.tv_4);
        lv_data = (ListView) myView.findViewById(R.id.lv_data);
        tv_nodata = (TextView) myView.findViewById(R.id.tv_nodata);
        // Places the caret after any text the layout already holds.
        et_money.setSelection(et_money.getText().toString().length());
        ll_qishu = (LinearLayout) myView.findViewById(R.id.ll_qishu);
        sv= (PullableScrollView) myView.findViewById(R.id.sv);
    }

    /**
     * Requests the tag list in first-cache-then-request mode. The tabs are only built from the
     * network reply in onResponse.
     */
    private void loadTags() {
        HttpClient.get("https://api.lender.example/api/dictionary/ownList")
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new NetworkCallback<String>(getActivity(), String.class, null) {

                    @Override
                    public void onCacheResponse(boolean isFromCache, String data, Request request, Response response) {
                        try {
                            if (data != null) {
                                JSONObject jsonObject = new JSONObject(data);
                                if (jsonObject.getInt("statusCode") == 200) {
                                    Gson gson = new Gson();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String data, Request request, Response response) {
                        if (data != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                // Only a statusCode of 200 is used. Any other code, or a JSON
                                // error, leaves the tabs as they are in the layout.
                                if (jsonObject.getInt("statusCode") == 200) {
                                    Gson gson = new Gson();

                                    TypeToken<List<SearchTag>> typeToken = new TypeToken<List<SearchTag>>() {
                                    };
                                    List<SearchTag> list = gson.fromJson(jsonObject.getJSONArray("data").toString(), typeToken.getType());

                                    // Only the first four tags get a tab. For example, with six
                                    // tags, tv_1 to tv_4 show tags one to four, and tags five and
                                    // six are not shown. With only two tags, tv_3 and tv_4 keep
                                    // whatever visibility the layout gives them.
                                    if (list != null) {
                                        int size = list.size();
                                        for (int i = 0; i < size; i++) {
                                            if (i == 0) {
                                                tv_1.setVisibility(View.VISIBLE);
                                                tv_1.setText(list.get(i).name);
                                                // The first tag becomes the selected tab and its id
                                                // is loaded right away, so the list is filled
                                                // without any tap.
                                                hidnAll(tv_1);
                                                TagsId = list.get(0).id + "";
                                                loadData(TagsId);
                                                setOnClick(tv_1, list.get(i));
                                            } else if (i == 1) {
                                                tv_2.setVisibility(View.VISIBLE);
                                                tv_2.setText(list.get(i).name);
                                                setOnClick(tv_2, list.get(i));
                                            } else if (i == 2) {
                                                tv_3.setVisibility(View.VISIBLE);
                                                tv_3.setText(list.get(i).name);
                                                setOnClick(tv_3, list.get(i));
                                            } else if (i == 3) {
                                                tv_4.setVisibility(View.VISIBLE);
                                                tv_4.setText(list.get(i).name);
                                                setOnClick(tv_4, list.get(i));
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Binds one tag to one tab. A tap stores that tag's id as the current filter, marks only this
     * tab as selected, hides the keyboard and reloads the list.
     */
    private void setOnClick(final TextView tv, final SearchTag bean) {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagsId = "" + bean.id;
                hidnAll(tv);
                et_money.setCursorVisible(false);
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                loadData(TagsId);
            }
        });
    }

    /**
     * Copies the tapped option's text into the period field and reloads. The text watcher is
     * attached only to the amount field, so this setText does not start a second request.
     */
    private void setPeriodOnClick(final TextView tv) {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_qishu.setText(tv.getText().toString());
                loadData(TagsId);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Toggles the dropdown: a tap while it is open closes it. It opens 10 pixels below whichever
     * view was tapped, either the period row or its EditText.
     */
    private void showPopupWindow(View view) {
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(view, 0, 10);
        } else {
            popupWindow.dismiss();
        }
        et_money.setCursorVisible(false);
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Keeps the selection to a single tab: all four are cleared first, then only the given one is
     * set.
     */
    public void hidnAll(TextView tv) {
        tv_1.setSelected(false);
        tv_2.setSelected(false);
        tv_3.setSelected(false);
        tv_4.setSelected(false);
        tv.setSelected(true);
    }

    /**
     * Sends the tag id, the trimmed amount text and the trimmed period text as query parameters.
     * Empty fields are sent as empty strings.
     */
    public void loadData(String TagsId) {
        HttpClient.get("https://api.lender.example/api/loan/list")
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .addParam("ownId", TagsId)
                .addParam("amount", et_money.getText().toString().trim())
                .addParam("issueNum", et_qishu.getText().toString().trim() + "")
                .execute(new NetworkCallback<String>(getActivity(), String.class, "加载中...") {
                     @Override
                    public void onCacheResponse(boolean isFromCache, String data, Request request, Response response) {
                         // The cached reply only refills the adapter. It leaves the list and
                         // no-data views in whatever state the last network reply set.
                         if (data != null) {
                             try {
                                 JSONObject jsonObject = new JSONObject(data);
                                 if (jsonObject.getInt("statusCode") == 200) {
                                     JSONArray array = jsonObject.getJSONArray("data");
                                     Gson gson = new Gson();
                                     TypeToken<List<TuiJian>> typeToken = new TypeToken<List<TuiJian>>() {
                                     };
                                     List<TuiJian> list = gson.fromJson(array.toString(), typeToken.getType());
                                     adapter.setItems(list);
                                     ListViewHelper.setListViewHeight(lv_data);
                                 }
                             } catch (JSONException e) {
                                 e.printStackTrace();
                             }
                         }
                     }

                     @Override
                     public void onResponse(boolean isFromCache, String data, Request request, Response response) {
                         try {
                             if (data != null) {
                                 JSONObject jsonObject = new JSONObject(data);
                                 if (jsonObject.getInt("statusCode") == 200) {
                                     JSONArray array = jsonObject.getJSONArray("data");
                                     Gson gson = new Gson();
                                     TypeToken<List<TuiJian>> typeToken = new TypeToken<List<TuiJian>>() {
                                     };
                                     List<TuiJian> list = gson.fromJson(array.toString(), typeToken.getType());
                                     // An empty or missing array hides the list and shows the
                                     // no-data text. For example, if data is [], lv_data becomes
                                     // GONE and tv_nodata becomes VISIBLE.
                                     if (list != null && list.size() > 0) {
                                         lv_data.setVisibility(View.VISIBLE);
                                         tv_nodata.setVisibility(View.GONE);
                                     } else {
                                         lv_data.setVisibility(View.GONE);
                                         tv_nodata.setVisibility(View.VISIBLE);
                                     }
                                     adapter.setItems(list);
                                     ListViewHelper.setListViewHeight(lv_data);
                                 }
                             }
                         } catch (JSONException e) {
                             e.printStackTrace();
                         }
                     }
                 });
    }

    @Override
    public void onClick(View v) {
        // The period row and its EditText both open the same dropdown, so a tap on either part of
        // the row works.
        switch (v.getId()) {
            case R.id.ll_qishu:
                showPopupWindow(v);
                break;
            case R.id.et_qishu:
                showPopupWindow(v);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recorded before myView is assigned, because after the inflate call below this test can
        // no longer tell a first inflation from a reuse.
        boolean firstInflation = myView == null;
        if (myView == null) {
            myView = inflater.inflate(R.layout.fragment_loan, container, false);
        } else {
            // A view can only have one parent. The reused root has to be detached from the
            // container it was in before, or returning it would fail when it is added again.
            ViewParent parent = myView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(myView);
            }
        }
        // The adapter, popup and tag request are recreated on every onCreateView. The listeners
        // are set once: the cached view keeps them, and a second text watcher would send each
        // change twice.
        initView(myView);
        addAction();
        loadTags();
        if (firstInflation) {
            initListener();
        }

        // Sizing is re-armed together with the new popup, because initPopuwindow fills in the
        // content of whichever popupWindow is current.
        popupWindow = new PopupWindow();
        hasMeasured = false;

        ll_qishu.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                //获得期数栏的宽度
                int width = ll_qishu.getMeasuredWidth();
                // Sized once, at the first frame where the row has a width (a hidden tab has
                // none), and not re-inflated on every later frame.
                if (!hasMeasured && width > 0) {
                    //初始化窗口大小
                    initPopuwindow(width);
                    hasMeasured = true;
                    ll_qishu.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning true lets the current frame draw, whether or not the row has been
                // measured yet.
                return true;
            }
        });
        return myView;
    }

    /**
     * Puts a preset amount into the field with the caret at the end and the cursor hidden. It must
     * run after onCreateView has bound et_money, and money must not be null. Once the listeners
     * are set, the setText call also triggers a reload through the text watcher.
     */
    public void setData(String money) {
        et_money.setText(money);
        et_money.setSelection(money.length());
        et_money.setCursorVisible(false);
    }
}
