package com.system.xmqb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.system.qmqb.AppTestBase;
import com.system.qmqb.R;
import com.system.xmqb.activity.HomeNewActivity;
import com.system.xmqb.bean.AppData;
import com.system.xmqb.bean.Customer;
import com.system.xmqb.bean.RecommendCard;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The xmqb tree's state reset before each test, and the steps its tests share. */
public abstract class XmqbScreens extends AppTestBase {

    @Before
    public void resetXmqbState() {
        AppData.setCustomer(null);
        AppData.setProvinces(null);
        AppData.setIndex(0);
    }

    static HomeNewActivity start() {
        return Robolectric.buildActivity(HomeNewActivity.class).setup().get();
    }

    static void logIn() {
        AppData.setCustomer(new Customer());
    }

    /** The root view of the tab that holds the view with the given id. */
    static View tab(Activity activity, int id) {
        View view = activity.findViewById(id);
        while (((View) view.getParent()).getId() != R.id.fragment_container) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Asserts that the activity started the given screen last, and returns its intent. */
    static Intent started(Activity activity, Class<? extends Activity> screen) {
        Intent intent = nextStarted(activity);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen that the activity started last. */
    static <T extends Activity> T open(Activity activity, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(activity, screen)).setup().get();
    }

    /** The names of the loans a list's adapter holds, header and footer rows left out. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof RecommendCard) names.add(((RecommendCard) adapter.getItem(i)).name);
        }
        return names;
    }

    static void waitForNames(ListView list, String... expected) {
        waitFor(() -> names(list).equals(Arrays.asList(expected)));
    }

    /** Taps the row at the list position (an XListView's position 0 is its header). */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Clicks the view and runs what the click posted (fragment transactions). */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 2000, view.getMeasuredHeight());
    }

    /** The first view under the given one that has a click listener and no children. */
    static View clickable(View view) {
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickable(group.getChildAt(i));
                if (found != null) return found;
            }
            return null;
        }
        return view.hasOnClickListeners() ? view : null;
    }
}
