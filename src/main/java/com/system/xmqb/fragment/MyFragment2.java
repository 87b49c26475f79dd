/*
 * Shows the signed-in customer's name, mobile number and head image on a profile page, and sends
 * taps on its rows to other screens. onCreateView inflates the layout once and reuses it, then
 * binds views, listeners and customer data in that order, because the click wiring and the refresh
 * read the fields that bindViews sets. Tapping the head image opens a photo picker limited to one
 * photo. The picked path comes back through onActivityResult under request code 0 and is posted to
 * the server by uploadHeadImg. A successful upload replaces the shared customer in AppData, shows
 * the new image and writes the customer as JSON to the cache.
 */
package com.system.xmqb.fragment;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xmqb.MyApplication;
import com.system.xmqb.activity.LookActivity;
import com.system.xmqb.activity.MyMsgActivity;
import com.system.xmqb.activity.SettingActivity;
import com.system.xmqb.activity.UserInfoNewActivity;
import com.system.xmqb.bean.AppData;
import com.system.xmqb.bean.Customer;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.PostRequest;
import com.system.qmqb.util.CacheUtils;
import com.zzti.fengyongge.imagepicker.PhotoSelectorActivity;

import java.io.File;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment2 extends Fragment implements View.OnClickListener {
    View rootView;
    LinearLayout msgLayout;
    LinearLayout lookLayout;
    LinearLayout settingLayout;
    LinearLayout loginLayout;
    FrameLayout myLayout;

    TextView nameText;
    TextView telText;
    ImageView headImage;
    ImageView unreadImage;

    /**
     * This class sets it only in onCreateView, to the fragment that last built its view, and never
     * clears it, so other code can reach refreshUserInfo or setUnreadVisible through it.
     */
    public static MyFragment2 instance;

    /**
     * Looks up each widget by id in the given root, and must run before bindClickListeners and
     * refreshUserInfo because both dereference these fields.
     */
    private void bindViews(View view) {
        msgLayout = (LinearLayout) view.findViewById(R.id.ll_msg);
        lookLayout = (LinearLayout) view.findViewById(R.id.ll_look);
        settingLayout = (LinearLayout) view.findViewById(R.id.ll_set);
        myLayout = (FrameLayout) view.findViewById(R.id.fl_my);
        loginLayout = (LinearLayout) view.findViewById(R.id.ll_my_login);

        nameText = (TextView) view.findViewById(R.id.tv_name);
        telText = (TextView) view.findViewById(R.id.tv_tel);
        headImage = (ImageView) view.findViewById(R.id.iv_head);
        unreadImage = (ImageView) view.findViewById(R.id.iv_unread);
    }

    private void uploadHeadImg(String filePath) {
        File file = new File(filePath);
        // Attaches the picked file under the part name headImg, and tag(this) labels the request
        // with this fragment.
        PostRequest request = HttpClient.post("https://backend.example/api/customer/upload/headImg").tag(this)
                .addFile("headImg", file);
        // the reply may come after the user has left: getActivity() is null by then
        final Activity activity = getActivity();
        // The callback gets the activity, the String reply type and a progress message, and
        // onResponse then reads the reply as a JSON object with a statusCode field.
        request.execute(new NetworkCallback<String>(activity, String.class, "上传中...") {
            @Override
            public void onResponse(boolean isFromCache, String data, Request request, Response response) {
                try {
                    JSONObject obj = new JSONObject(data);
                    int statusCode = obj.getInt("statusCode");
                    Gson gson = new Gson();
                    // Only statusCode 200 counts as success, and any other code shows the server's
                    // message field. A reply that is not JSON or lacks these fields raises
                    // JSONException, which is only printed.
                    if (statusCode == 200) {
                        Toast.makeText(activity, "上传成功!", Toast.LENGTH_SHORT).show();
                        // The data field is mapped onto Customer and becomes the app-wide
                        // customer, so later reads of AppData see the new head image URL.
                        Customer customer = gson.fromJson(obj.getString("data"), new TypeToken<Customer>() {}.getType());
                        AppData.setCustomer(customer);
                        MyApplication.imageLoader.displayImage(customer.getHeadImg(), headImage, displayOptions);
                        // Keeps the cached copy in step with AppData under the key custormer, the
                        // same entry the profile edit form writes after a save.
                        CacheUtils.putString(activity, "custormer", "custormer", gson.toJson(customer));
                    } else {
                        Toast.makeText(activity, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // This request sets no cache mode, and cached replies are ignored here.
            @Override
            public void onCacheResponse(boolean isFromCache, String data, Request request, Response response) {
            }
        });
    }

    private void bindClickListeners() {
        msgLayout.setOnClickListener(this);
        lookLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        myLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
    }

    /**
     * When AppData holds no customer, the views keep whatever they already show. The head image
     * loads only for a non-null, non-empty URL, so an empty URL leaves the current image in place
     * instead of showing the placeholder.
     */
    public void refreshUserInfo() {
        if (AppData.getCustomer() != null) {
            nameText.setText(AppData.getCustomer().getName());
            telText.setText(AppData.getCustomer().getMobile());
            if (AppData.getCustomer().getHeadImg() != null && !AppData.getCustomer().getHeadImg().isEmpty()) {
                MyApplication.imageLoader.displayImage(AppData.getCustomer().getHeadImg(), headImage, displayOptions);
            }
        }
    }

    /**
     * true shows the unread marker, and false uses GONE so the marker takes no layout space.
     */
    public void setUnreadVisible(boolean visible) {
        if (visible) {
            unreadImage.setVisibility(View.VISIBLE);
        } else {
            unreadImage.setVisibility(View.GONE);
        }
    }

    /**
     * Request code 0 is the one onClick uses for the photo picker. The picker returns its choice
     * as a serializable list under photos, and only the first path is uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    List<String> photos = (List<String>) bundle.getSerializable("photos");
                    uploadHeadImg(photos.get(0));
                    break;
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared by refreshUserInfo and the upload callback. The head1 drawable stands in for an empty
     * or failed URL, images are cached in memory and on disk, EXIF orientation is applied, and
     * each image fades in over 1000 ms after the view is cleared.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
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
     * Dispatches on the tapped view's id, and both the login row and the profile frame open the
     * user info screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
                // Opens the picker without a transition animation and caps the selection at one
                // photo, and the result returns to onActivityResult under request code 0.
                Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("limit", 1);
                startActivityForResult(intent, 0);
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
            case R.id.ll_my_login:
            case R.id.fl_my:
                startActivity(new Intent(getActivity(), UserInfoNewActivity.class));
                break;
        }
    }

    /**
     * Inflates the view only once per fragment instance. On later calls it detaches the kept view
     * from its old parent first, because a view can have only one parent and the framework would
     * otherwise fail when adding it to the new container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my, container, false);
        } else {
            ViewParent p = rootView.getParent();
            if (p instanceof ViewGroup) ((ViewGroup) p).removeView(rootView);
        }
        // Views are rebound and the customer is refreshed on every call, so changes made while the
        // fragment was away appear when it is shown again.
        instance = this;
        bindViews(rootView);
        bindClickListeners();
        refreshUserInfo();
        return rootView;
    }
}
