/*
 * Shows the logged-in customer's profile and routes taps on its rows to the message, look,
 * settings and user-info screens. Tapping the head image opens a photo picker limited to one
 * photo, using request code 0. onActivityResult then uploads the chosen file. A reply of 200
 * replaces the stored customer, shows the new image and saves the customer as JSON in the cache.
 * The static myFragment holds the instance that most recently created its view, so other code can
 * call loadData or setUnRead on it.
 */
package com.system.qmqb.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.xmqb.MyApplication;
import com.system.qmqb.R;
import com.system.qmqb.activity.LookActivity;
import com.system.qmqb.activity.MyMsgActivity;
import com.system.qmqb.activity.SettingActivity;
import com.system.qmqb.activity.UserInfoNewActivity;
import com.system.qmqb.bean.CustomerDTO;
import com.system.qmqb.bean.GloData;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.util.CacheUtils;
import com.zzti.fengyongge.imagepicker.PhotoSelectorActivity;

import java.io.File;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handler for every tappable row and for the head image.
 */
public class MyFragment extends Fragment implements View.OnClickListener {
    View myView;

    LinearLayout ll_msg;
    LinearLayout ll_look;
    LinearLayout ll_set;
    FrameLayout fl_my;
    LinearLayout ll_my_login;

    TextView tv_name;
    TextView tv_tel;
    ImageView iv_head;
    ImageView iv_unread;

    /**
     * Set in onCreateView. It stays null until the first view is created, and it points at the
     * newest instance afterwards.
     */
    public static MyFragment myFragment;
    /**
     * Used only by loadData. head1 is shown for an empty or failed image, images are cached in
     * memory and on disk, and they fade in over 1000 ms.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.head1)
            .showImageOnFail(R.drawable.head1)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .delayBeforeLoading(0)
            .resetViewBeforeLoading(true)
            .displayer(new FadeInBitmapDisplayer(1000))
            .build();

    /**
     * Runs on every onCreateView. setOnClickListener replaces any earlier listener, so repeating
     * it does not stack handlers.
     */
    private void initListener() {
        ll_msg.setOnClickListener(this);
        ll_look.setOnClickListener(this);
        ll_set.setOnClickListener(this);
        fl_my.setOnClickListener(this);
        ll_my_login.setOnClickListener(this);
        iv_head.setOnClickListener(this);
    }

    private void initView(View myView) {
        ll_msg = (LinearLayout) myView.findViewById(R.id.ll_msg);
        ll_look = (LinearLayout) myView.findViewById(R.id.ll_look);
        ll_set = (LinearLayout) myView.findViewById(R.id.ll_set);
        fl_my = (FrameLayout) myView.findViewById(R.id.fl_my);
        ll_my_login = (LinearLayout) myView.findViewById(R.id.ll_my_login);

        tv_name = (TextView) myView.findViewById(R.id.tv_name);
        tv_tel = (TextView) myView.findViewById(R.id.tv_tel);
        iv_head = (ImageView) myView.findViewById(R.id.iv_head);

        iv_unread = (ImageView) myView.findViewById(R.id.iv_unread);
    }

    /**
     * Uploads the chosen file as the headImg multipart field and shows a progress text while the
     * request runs.
     */
    private void upLoadHead(String filepath) {
        final File file = new File(filepath);
        // Kept for the reply: the fragment may be detached by then, and getActivity() is null.
        final Activity activity = getActivity();

        HttpClient.post("https://api.lender.example/api/customer/upload/headImg").tag(this).addFile("headImg", file).execute(new NetworkCallback<String>(getActivity(), String.class, "上传中...") {
            @Override
            public void onCacheResponse(boolean isFromCache, String data, Request request, Response response) {

            }

            @Override
            public void onResponse(boolean isFromCache, String data, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int statusCode = jsonObject.getInt("statusCode");
                    Gson gson = new Gson();
                    // On a 200 reply, the data field is parsed as the updated customer. The
                    // customer is then stored globally, its new image is shown, and it is saved as
                    // JSON under the key "custormer". Any other code shows the server's message
                    // instead.
                    if (statusCode == 200) {
                        Toast.makeText(activity, "上传成功!", Toast.LENGTH_SHORT).show();

                        TypeToken<CustomerDTO> typeToken = new TypeToken<CustomerDTO>() {
                        };
                        CustomerDTO customer = gson.fromJson(jsonObject.getString("data"), typeToken.getType());
                        GloData.setCustomerDTO(customer);
                        MyApplication.imageLoader.displayImage(customer.getHeadImg(), iv_head);
                        CacheUtils.putString(activity, "custormer", "custormer", gson.toJson(customer));

                    } else {
                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills name, phone and head image only when a customer is logged in. Otherwise the layout's
     * defaults stay.
     */
    public void loadData() {
        // Reads all values from GloData each time it runs, so calling it after a login or an
        // upload shows the current customer.
        if (GloData.getCustomerDTO() != null) {
            tv_name.setText(GloData.getCustomerDTO().getName());
            tv_tel.setText(GloData.getCustomerDTO().getMobile());
            // A null or empty image address falls back to the bundled head1 drawable and skips the
            // loader.
            if (GloData.getCustomerDTO().getHeadImg() != null && !GloData.getCustomerDTO().getHeadImg().isEmpty()) {
                MyApplication.imageLoader.displayImage(GloData.getCustomerDTO().getHeadImg(), iv_head, options);
            } else {
                iv_head.setImageResource(R.drawable.head1);
            }
        }
    }

    /**
     * Request code 0 comes only from the head-image tap. The picker result is read only when data
     * came back, and only the first path in the "photos" list is uploaded, matching the limit of
     * 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    List<String> photos = (List<String>) extras.getSerializable("photos");
                    upLoadHead(photos.get(0));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The header frame and the login row both open the same user-info screen.
        switch (v.getId()) {
            case R.id.iv_head:
                Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("limit", 1);
                startActivityForResult(intent, 0);
                break;
            case R.id.fl_my:
                startActivity(new Intent(getActivity(), UserInfoNewActivity.class));
                break;
            case R.id.ll_my_login:
                startActivity(new Intent(getActivity(), UserInfoNewActivity.class));
                break;
            case R.id.ll_msg:
                startActivity(new Intent(getActivity(), MyMsgActivity.class));
                break;
            case R.id.ll_look:
                startActivity(new Intent(getActivity(), LookActivity.class));
                break;
            case R.id.ll_set:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (myView == null) {
            myView = inflater.inflate(R.layout.fragment_my, container, false);
        } else {
            ViewParent parent = myView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(myView);
            }
        }
        // Published before the views are bound, so it always refers to the fragment whose layout
        // was created most recently.
        myFragment = MyFragment.this;
        initView(myView);
        initListener();
        // Refreshes the profile on every onCreateView, so returning to this screen shows the
        // current login state.
        loadData();
        return myView;
    }

    /**
     * Shows or hides the unread marker. It needs onCreateView to have bound iv_unread first.
     */
    public void setUnRead(boolean unread) {
        if (unread)
            iv_unread.setVisibility(View.VISIBLE);
        else
            iv_unread.setVisibility(View.GONE);
    }
}
