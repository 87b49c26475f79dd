package com.system.xm;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.system.qmqb.AppTestBase;
import com.system.qmqb.R;
import com.system.xm.activity.HomeNewActivity;
import com.system.xm.model.AppState;
import com.system.xm.model.CustomerDTO2;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * The xm tree's tests: its launcher against the server stand-in, with its AppState cleared first.
 */
public abstract class XmTestBase extends AppTestBase {

    @Before
    public void resetXmState() {
        AppState.setCustomer(null);
        AppState.setProvinces(null);
        AppState.setIndex(0);
    }

    /** Passes the login gate (it only asks whether a customer is kept). */
    static void login() {
        AppState.setCustomer(new Gson().fromJson("{\"id\":1,\"name\":\"示例用户\",\"mobile\":\"13800000000\"}", CustomerDTO2.class));
    }

    static HomeNewActivity startHome() {
        HomeNewActivity activity = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        waitFor(() -> AppState.getProvinces() != null);
        return activity;
    }

    /** The root view of the tab that holds the view with the given id. */
    static View tabRoot(Activity activity, int id) {
        View view = activity.findViewById(id);
        while (((View) view.getParent()).getId() != R.id.fragment_container) {
            view = (View) view.getParent();
        }
        return view;
    }

    static View clickableChild(View view) {
        if (view.hasOnClickListeners() && !(view instanceof ViewGroup)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickableChild(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String started(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }
}
