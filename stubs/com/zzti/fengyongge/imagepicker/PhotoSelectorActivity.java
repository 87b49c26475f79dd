/*
 * onCreate reads the limit and runs findImages before it builds any view, then fills the list from
 * the shared files field, so each row position indexes straight into files. findImages walks both
 * roots depth-first through scan, which stops at 6 folder levels, 500 images or 2000 folders,
 * skips names starting with a dot and paths already seen, and then sorts the images newest first.
 * A tap when the limit is 1, or the confirm button with at least one row checked, ends the
 * activity through finishWith with RESULT_OK.
 */
package com.zzti.fengyongge.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the fengyongge ImagePicker photo selector (the library cannot be had here).
 * Lists the image files under external storage and the app's external pictures folder, one row
 * per file, and returns at most the intent extra "limit" (default 1) of them as the result
 * extra "photos", an ArrayList of absolute paths. With a limit of 1 a tap picks the file.
 */
public class PhotoSelectorActivity extends Activity {

    private static final String[] EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".webp"};
    private static final int MAX_DEPTH = 6;
    private static final int MAX_FILES = 500;
    private static final int MAX_DIRS = 2000;

    private final List<File> files = new ArrayList<>();
    private int dirsVisited = 0;
    private int limit = 1;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limit = Math.max(1, getIntent().getIntExtra("limit", 1));
        findImages();

        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText(limit == 1 ? "选择图片" : "选择图片(最多" + limit + "张)");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);

        if (files.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有找到图片");
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(pad, pad, pad, pad);
            root.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);
            return;
        }

        List<String> names = new ArrayList<>();
        for (File f : files) {
            names.add(f.getName());
        }
        listView = new ListView(this);
        listView.setChoiceMode(limit == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, limit == 1
                ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (limit == 1) {
                    List<String> one = new ArrayList<>();
                    one.add(files.get(position).getAbsolutePath());
                    finishWith(one);
                    return;
                }
                if (listView.isItemChecked(position) && selected().size() > limit) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(PhotoSelectorActivity.this, "最多选择" + limit + "张", Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button sure = new Button(this);
        sure.setText("确定");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> paths = selected();
                if (paths.isEmpty()) {
                    Toast.makeText(PhotoSelectorActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                finishWith(paths);
            }
        });
        root.addView(sure);
        setContentView(root);
    }

    private List<String> selected() {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (listView.isItemChecked(i)) {
                paths.add(files.get(i).getAbsolutePath());
            }
        }
        return paths;
    }

    private void finishWith(List<String> paths) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("photos", new ArrayList<>(paths));
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    /** 扫描外部存储和应用图片目录, 新的在前 */
    private void findImages() {
        Set<String> seen = new LinkedHashSet<>();
        List<File> roots = new ArrayList<>();
        roots.add(getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        roots.add(Environment.getExternalStorageDirectory());
        for (File dir : roots) {
            try {
                scan(dir, 0, seen);
            } catch (SecurityException e) {
                // 没有读取权限: 跳过该目录
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
    }

    private void scan(File dir, int depth, Set<String> seen) {
        if (dir == null || depth > MAX_DEPTH || files.size() >= MAX_FILES || dirsVisited >= MAX_DIRS) {
            return;
        }
        dirsVisited++;
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (files.size() >= MAX_FILES) {
                return;
            }
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                scan(f, depth + 1, seen);
            } else if (isImage(f.getName()) && seen.add(f.getAbsolutePath())) {
                files.add(f);
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }
}
