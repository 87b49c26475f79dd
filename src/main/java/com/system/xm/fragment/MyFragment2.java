/*
 * Profile tab that shows the shared customer's name, mobile and head image, opens other screens
 * from its rows, and uploads a new head image. Tapping the head opens a photo selector limited to
 * one photo with request code 0. onActivityResult passes the first returned path to
 * uploadHeadImage, which posts it as a file. A 200 reply replaces AppState's customer, redisplays
 * the image and caches the JSON. The static instance field is updated on each onCreateView and
 * gives access to the public refreshUserInfo and setUnreadVisible.
 */
package com.system.xm.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.app.Activity;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xmqb.MyApplication;
import com.system.xm.activity.LookActivity;
import com.system.xm.activity.MyMsgActivity;
import com.system.xm.activity.SettingActivity;
import com.system.xm.activity.UserInfoNewActivity;
import com.system.xm.callback.ProgressCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.PostRequest;
import com.system.xm.model.AppState;
import com.system.xm.model.CustomerDTO2;
import com.system.qmqb.util.CacheUtils;
import com.zzti.fengyongge.imagepicker.PhotoSelectorActivity;

import java.io.File;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment2 extends Fragment implements View.OnClickListener {

    /**
     * Set to the most recent fragment whose view was created; read before any view exists, it is
     * null.
     */
    public static MyFragment2 instance;

    FrameLayout myLayout;
    LinearLayout msgLayout;
    LinearLayout lookLayout;
    LinearLayout settingLayout;
    LinearLayout loginLayout;
    TextView telText;
    TextView nameText;
    ImageView headImage;
    ImageView unreadImage;


    View rootView;

    private void bindViews(View root) {
        msgLayout = (LinearLayout) root.findViewById(R.id.ll_msg);
        lookLayout = (LinearLayout) root.findViewById(R.id.ll_look);
        settingLayout = (LinearLayout) root.findViewById(R.id.ll_set);
        myLayout=(FrameLayout)root.findViewById(R.id.fl_my);

        loginLayout=(LinearLayout)root.findViewById(R.id.ll_my_login);
        nameText=(TextView)root.findViewById(R.id.tv_name);
        telText=(TextView)root.findViewById(R.id.tv_tel);
        headImage=(ImageView)root.findViewById(R.id.iv_head);
        unreadImage=(ImageView)root.findViewById(R.id.iv_unread);
    }

    /**
     * Sends the file at imagePath under the part name "headImg", with a progress message shown
     * during the upload. The success toast appears before the reply is parsed, so a JSONException
     * after it leaves the toast but changes nothing.
     */
    private void uploadHeadImage(String imagePath){
        File file=new File(imagePath);
        final Activity activity = getActivity();
        PostRequest postRequest= HttpClient.post("https://api.app.example/api/customer/upload/headImg").tag(this).addFile("headImg",file);
        postRequest.execute(new ProgressCallback<String>(activity,String.class,"上传中...") {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("statusCode");

                    Gson gson = new Gson();
                    if (code == 200) {
                        Toast.makeText(activity, "上传成功!", Toast.LENGTH_SHORT).show();
                        CustomerDTO2 customerDTO2 = gson.fromJson(jsonObject.getString("data"), new TypeToken<CustomerDTO2>() {
                        }.getType());

                        AppState.setCustomer(customerDTO2);
                        // Uses the shared image loader without displayOptions, unlike
                        // refreshUserInfo, so no fallback drawable applies here.
                        MyApplication.imageLoader.displayImage(customerDTO2.getHeadImg(),headImage);
                        CacheUtils.putString(activity, "custormer", "custormer", gson.toJson(customerDTO2));
                    } else {
                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }  catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, Response response) {

            }
        });
    }



    private void setListeners() {
        msgLayout.setOnClickListener(this);
        lookLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        myLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
    }

    /**
     * Does nothing when no customer is set, leaving earlier texts in place. The head image loads
     * only for a non-null URL, and displayOptions falls back to head1 for empty or failed URIs.
     */
    public void refreshUserInfo(){


        if(AppState.getCustomer()!=null) {

            nameText.setText(AppState.getCustomer().getName());
            telText.setText(AppState.getCustomer().getMobile());

            if(AppState.getCustomer().getHeadImg()!=null){
                MyApplication.imageLoader.displayImage(AppState.getCustomer().getHeadImg(),headImage,displayOptions);
            }

        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden badge takes no layout space.
     */
    public void setUnreadVisible(boolean visible){
        if(visible) {
            unreadImage.setVisibility(View.VISIBLE);
        }else{
            unreadImage.setVisibility(View.GONE);
        }
    }

    // Display options for the head image
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.head1).showImageOnFail(R.drawable.head1)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT).delayBeforeLoading(0)
            .resetViewBeforeLoading(true)
            .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(1000)).build();


    /**
     * Request code 0 is the photo selector. Its paths arrive as a serialized list under "photos",
     * and only the first is uploaded. resultCode is not checked; a non-null intent is enough to
     * upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case 0:
                if (data != null)
                {
                    Bundle bundle = data.getExtras();
                    List<String> paths = (List<String>) bundle.getSerializable("photos");
                    String path = paths.get(0);
                    uploadHeadImage(path);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        Intent intent=null;
        switch (v.getId())
        {
            case R.id.ll_msg:
                intent=new Intent(getActivity(), MyMsgActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_look:
                intent=new Intent(getActivity(), LookActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_set:
                intent=new Intent(getActivity(),SettingActivity.class);
                startActivity(intent);
                break;
            // The header frame and the login row share one target, the user info screen.
            case R.id.fl_my:
            case R.id.ll_my_login:
                intent=new Intent(getActivity(), UserInfoNewActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_head:
                intent = new Intent(getActivity(), PhotoSelectorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("limit",1);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with code 0.
                startActivityForResult(intent, 0);


                break;

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated once and reused; the existing parent is detached below.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my, container, false);
        } else {
            // 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        // Updated before the views are bound, so it points at this fragment even on a reused view.
        instance = this;

        bindViews(rootView);
        setListeners();

        // Refills the header from AppState each time the view is created.
        refreshUserInfo();

        return rootView;
    }


}
