/*
 * Lets the user browse folders and act on an entry, starting from the "extraPath" extra or the
 * external storage root. browseTo gets rows from buildEntries, which filters the listing through
 * the FileSelectionMode picked by the "selectStyle" extra, sorts it with fileComparator and puts
 * an "Up" row for the parent first. Those rows refill fileEntries, which backs the SimpleAdapter.
 * A tapped row's "fullPath" goes to the selection mode, and the options menu can create a folder
 * under currentPath and open it. currentPath survives recreation through the saved state.
 */
package com.jalrito.hidden.recorder.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.jalrito.hidden.recorder.R;
import com.jalrito.utilscommon.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectActivity extends BaseActivity {
    // Folders first, then by name ignoring case
    private static final Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            return compareFiles(lhs, rhs);
        }

        public int compareFiles(File lhs, File rhs) {
            // Files map to 1 and folders to 0, so when the kinds differ a folder sorts first:
            // folder "b" against file "a" gives 0 - 1 = -1.
            int lhsIsFile = (!lhs.isDirectory()) ? 1 : 0;
            int rhsIsFile = (!rhs.isDirectory()) ? 1 : 0;
            if (lhsIsFile == rhsIsFile) {
                // When both are the same kind the names compare case-insensitively, so "Music" and
                // "music" give 0 and keep their input order, because Arrays.sort on objects is
                // stable.
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
            return lhsIsFile - rhsIsFile;
        }
    };
    /**
     * Backing list for the adapter; browseTo clears and refills this same instance so the
     * adapter keeps seeing it.
     */
    private List<Map<String, Object>> fileEntries = new ArrayList<>();
    /**
     * Absolute path of the folder on screen; it changes only in onCreate and on a successful
     * browseTo, so a failed browse keeps the previous folder.
     */
    private String currentPath = "";
    private SimpleAdapter adapter = null;
    private FileSelectionMode fileSelector = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_activity);
        setupToolbar(getResources().getString(R.string.select_folder));
        if (toolbar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(20f);
        }
        // Set at the start so that closing without another result reports cancelled.
        setResult(Activity.RESULT_CANCELED);

        currentPath = getIntent().getStringExtra("extraPath");
        if (currentPath == null) {
            currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        File f = new File(currentPath);
        // mkdirs may create the requested folder as a side effect; only if it is missing and can't
        // be made does the path fall back to the storage root.
        if (!f.exists() && !f.mkdirs())
            currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        // A path saved by onSaveInstanceState overrides the intent extra, so recreation returns to
        // the folder the user had browsed to, without the existence check above.
        final String restoredPath = null != savedInstanceState ? savedInstanceState.getString("currentPath") : null;
        if (null != restoredPath) {
            currentPath = restoredPath;
        }

        // The style defaults to 1 when the extra is absent; the mode must exist before browseTo,
        // because buildEntries passes it to listFiles as the filter.
        fileSelector = FileSelectionMode.createMode(getIntent().getIntExtra("selectStyle", 1), this);
        fileSelector.setupControls();

        File file = new File(currentPath);
        // The adapter must exist before browseTo, which calls notifyDataSetChanged on it; the Up
        // row has no "rw" key, so that view is left without a value.
        adapter = new SimpleAdapter(this, fileEntries, R.layout.select_file_item, new String[]{"fileName", "fullPath", "fileType", "rw"},
                new int[]{R.id.fileName, R.id.fullPath, R.id.fileType, R.id.rw});
        browseTo(file);
        ListView listView = (ListView) findViewById(R.id.list_select_folder);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows are the maps built in buildEntries, so the Up row's fullPath is the parent
                // folder and goes to the same handler as any other entry.
                Map<String, Object> map = (Map<String, Object>) adapter.getItem(i);
                String fullPath = (String) map.get("fullPath");
                File file = new File(fullPath);
                fileSelector.onEntryClicked(file);
            }
        });
    }

    /**
     * New rows replace the list only on success; a null result, meaning an unreadable folder,
     * shows a warning and keeps the current list and path.
     */
    void browseTo(File file) {
        List<Map<String, Object>> entries = buildEntries(file);
        if (entries != null) {
            currentPath = file.getAbsolutePath();
            fileEntries.clear();
            fileEntries.addAll(entries);
            adapter.notifyDataSetChanged();
            setTitle(file.getName());
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.fs_warning))
                    .setMessage(getString(R.string.fs_cant_read, file.getName()))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing
                        }
                    }).create().show();
        }
    }

    private void sortFiles(File[] files) {
        Arrays.sort(files, fileComparator);
    }

    private List<Map<String, Object>> buildEntries(File file) {
        // A non-directory yields an empty list rather than null, so browseTo treats it as a
        // success and shows nothing.
        if (!file.isDirectory()) {
            return Collections.emptyList();
        }

        List<Map<String, Object>> entries = null;

        // listFiles returns null when the folder can't be listed, and that null is passed back as
        // this method's result so browseTo warns.
        File[] files = file.listFiles(fileSelector);
        if (files != null) {
            sortFiles(files);

            entries = new ArrayList<>();
            // The parent is null at the file system root, so no Up row appears there.
            File parent = file.getParentFile();
            if (null != parent) {
                Map<String, Object> map = new HashMap<>();
                map.put("fileName", "Up");
                map.put("fileType", R.drawable.type_up);
                map.put("fullPath", parent.getAbsolutePath());
                entries.add(map);
            }

            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                Map<String, Object> map = new HashMap<>();
                map.put("fileName", f.getName());
                map.put("fileType", f.isDirectory() ? R.drawable.ic_folder_open_white_24dp : R.drawable.type_file);
                map.put("fullPath", f.getAbsolutePath());
                // The result is "-rw-", "-r-", "-w-" or "--", depending on what the app can do
                // with the entry.
                String rw = "-";
                if (f.canRead())
                    rw += "r";
                if (f.canWrite())
                    rw += "w";
                rw += "-";
                map.put("rw", rw);
                entries.add(map);
            }
        }

        return entries;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_folder_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.create_folder:
                final EditText folderNameInput = new EditText(SelectActivity.this);
                folderNameInput.setHint(R.string.fs_enter_folder_name);
                folderNameInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                AlertDialog.Builder alert = new AlertDialog.Builder(SelectActivity.this);
                alert.setTitle(getResources().getString(R.string.create_folder));
                alert.setMessage(currentPath);
                alert.setView(folderNameInput);
                alert.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The typed name is appended as is; an empty name gives currentPath plus a
                        // slash, which resolves to the current folder, so it counts as existing
                        // and is simply reopened.
                        File f = new File(currentPath + "/" + folderNameInput.getText());
                        boolean result;
                        // An existing folder counts as success and is opened like a new one; an
                        // existing file fails.
                        if (!f.exists()) {
                            // mkdir makes one level only, so a name with slashes fails unless the
                            // folders between already exist.
                            result = f.mkdir();
                        } else {
                            result = f.isDirectory();
                        }
                        if (!result) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.fs_cant_write_parent_dir, f.getName()), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), f.getAbsolutePath() + " " + getString(R.string.has_been_created), Toast.LENGTH_LONG).show();
                            // Opening the new folder makes it currentPath, so a second create goes
                            // inside it.
                            browseTo(f);
                        }
                        dialog.dismiss();
                    }

                });
                alert.setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alert.show();

                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    public String getCurrentPath() {
        return currentPath;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, where it takes precedence over the intent's path.
        outState.putString("currentPath", currentPath);
    }
}
