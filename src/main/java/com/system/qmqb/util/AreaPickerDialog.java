/*
 * Shows a two-column province and city chooser. show loads the province list, or converts AppState
 * or AppData data through Gson when it is empty. It then picks the starting row from the given
 * values or names and builds the lists and the dialog. provinceIndex and cityIndex are the shared
 * state that the click listeners, fillCities and the confirm button all read. One instance keeps
 * its last selection between calls, since preselect only overwrites the indices when it finds a
 * match.
 */
package com.system.qmqb.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.bean.City;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.bean.Province;
import com.system.xm.model.AppState;
import com.system.xmqb.bean.AppData;

import java.util.ArrayList;
import java.util.List;

/**
 * Province and city picker over GloData.getList(): two lists side by side and a 确定 button
 * that hands {province, city} names and values to the listener.
 * A province without cities gives its own name and value as the city.
 */
public class AreaPickerDialog {

    private List<Province> provinces;
    /**
     * Both indices start at 0, so without a match the first province and its first city are
     * preselected.
     */
    private int provinceIndex = 0;
    private int cityIndex = 0;
    private ListView provinceList;
    private ListView cityList;
    private ArrayAdapter<String> cityAdapter;

    /**
     * @param names current selection names {province, city}, may be null or blank
     * @param codes current selection values {province, city}; preselected when they match
     */
    public void show(Activity ctx, String[] names, String[] codes, final AreaSelectListener listener) {
        provinces = GloData.getList();
        // AppState is preferred; AppData is read only when AppState returns null.
        List<?> loaded = AppState.getProvinces() != null ? AppState.getProvinces() : AppData.getProvinces();
        if ((provinces == null || provinces.isEmpty()) && loaded != null) {
            // the xm and xmqb launchers keep their cities in AppState / AppData (Province2, the same JSON shape)
            Gson gson = new Gson();
            // Serialising the loaded list to JSON and parsing it back as Province copies fields by
            // their JSON names, so only fields whose names match carry over.
            provinces = gson.fromJson(gson.toJson(loaded), new TypeToken<List<Province>>() {}.getType());
        }
        if (provinces == null || provinces.isEmpty()) {
            // Without any data the dialog is not shown and the listener is never called.
            Toast.makeText(ctx, "暂无城市数据", Toast.LENGTH_SHORT).show();
            return;
        }
        preselect(names, codes);

        // The lists are 260 dp tall, e.g. 780 px at density 3, and each takes half the width
        // through weight 1.
        int height = (int) (260 * ctx.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        List<String> provinceNames = new ArrayList<>();
        for (Province p : provinces) {
            provinceNames.add(p.name);
        }
        provinceList = new ListView(ctx);
        provinceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        provinceList.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_single_choice, provinceNames));
        layout.addView(provinceList, new LinearLayout.LayoutParams(0, height, 1));

        cityList = new ListView(ctx);
        cityList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        cityAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        cityList.setAdapter(cityAdapter);
        layout.addView(cityList, new LinearLayout.LayoutParams(0, height, 1));

        // The province list is checked and scrolled before fillCities runs, so both columns open
        // on the preselected pair.
        provinceList.setItemChecked(provinceIndex, true);
        provinceList.setSelection(provinceIndex);
        fillCities();

        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the province already chosen keeps the current city; a new province
                // resets to its first city.
                if (position != provinceIndex) {
                    provinceIndex = position;
                    cityIndex = 0;
                    fillCities();
                }
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records the index; the result is built when the confirm button is pressed.
                cityIndex = position;
            }
        });

        new AlertDialog.Builder(ctx)
                .setTitle("选择城市")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Province p = provinces.get(provinceIndex);
                        String cityName = p.name;
                        String cityValue = p.value;
                        // The bounds check keeps the province's own name and value whenever
                        // cityIndex has no matching city, which is the case for every province
                        // without cities.
                        if (p.child != null && cityIndex < p.child.size()) {
                            City c = p.child.get(cityIndex);
                            cityName = c.name;
                            cityValue = c.value;
                        }
                        dialog.dismiss();
                        if (listener != null) {
                            // Both arrays are in {province, city} order, the same order as the
                            // show parameters.
                            listener.sure(new String[]{p.name, cityName}, new String[]{p.value, cityValue});
                        }
                    }
                })
                .show();
    }

    /** 城市列表跟随当前省份 */
    private void fillCities() {
        Province p = provinces.get(provinceIndex);
        List<String> cityNames = new ArrayList<>();
        if (p.child != null && !p.child.isEmpty()) {
            for (City c : p.child) {
                cityNames.add(c.name);
            }
        } else {
            cityNames.add(p.name);
        }
        // One adapter is reused and its choices are cleared, so the previous province's checked
        // row does not carry over.
        cityAdapter.clear();
        cityAdapter.addAll(cityNames);
        cityAdapter.notifyDataSetChanged();
        cityList.clearChoices();
        // cityIndex is 0 after a province change, or the found index on first open.
        cityList.setItemChecked(cityIndex, true);
        cityList.setSelection(cityIndex);
    }

    /** 按编码找当前选中项, 找不到再按名称, 都没有则选第一项 */
    private void preselect(String[] names, String[] codes) {
        // Values are tried before names.
        if (!find(codes, true)) {
            find(names, false);
        }
    }

    private boolean find(String[] keys, boolean byValue) {
        // Both parts must be present: a key array such as {province, ""} never matches and leaves
        // the indices unchanged.
        if (keys == null || keys.length < 2 || isEmpty(keys[0]) || isEmpty(keys[1])) {
            return false;
        }
        for (int i = 0; i < provinces.size(); i++) {
            Province p = provinces.get(i);
            // Provinces without cities are skipped, so they can never be preselected.
            if (!keys[0].equals(byValue ? p.value : p.name) || p.child == null) {
                continue;
            }
            for (int j = 0; j < p.child.size(); j++) {
                City c = p.child.get(j);
                // The first match in list order wins.
                if (keys[1].equals(byValue ? c.value : c.name)) {
                    provinceIndex = i;
                    cityIndex = j;
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
