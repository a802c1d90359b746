package com.jalrito.hidden.recorder.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrito.hidden.recorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {
    private File root;
    private SelectActivity activity;
    private ListView list;

    @Before
    public void makeFiles() throws Exception {
        root = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "pick");
        new File(root, "b").mkdirs();
        new File(root, "A").mkdir();
        new File(root, "clip.mp4").createNewFile();
    }

    private void open(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectActivity.class);
        intent.putExtra("extraPath", root.getPath()).putExtra("selectStyle", mode);
        activity = Robolectric.buildActivity(SelectActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.list_select_folder);
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add((String) ((Map<?, ?>) list.getItemAtPosition(i)).get("fileName"));
        }
        return names;
    }

    private void tap(int row) {
        shadowOf(list).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogMessage(boolean confirm) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (confirm) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(dialog).getMessage().toString();
    }

    private String result() {
        return shadowOf(activity).getResultIntent().getStringExtra("pathResult");
    }

    private void createFolder(String name) {
        shadowOf(activity).clickMenuItem(R.id.create_folder);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
        dialogMessage(true);
    }

    @Test
    public void folderModeListsOpensCreatesAndReturnsFolder() {
        open(2);
        assertEquals(Arrays.asList("Up", "A", "b"), rows());
        tap(2);
        assertEquals(Arrays.asList("Up"), rows());
        tap(0);
        createFolder("A");
        assertEquals("A", activity.getTitle());
        createFolder("new");
        activity.findViewById(R.id.select_folder).performClick();
        assertEquals(new File(root, "A/new").getPath(), result());
    }

    @Test
    public void vanishedEntryAndUnmakeableFolderWarn() {
        open(2);
        new File(root, "b").delete();
        tap(2);
        assertEquals(activity.getString(R.string.fs_cant_read, "b"), dialogMessage(false));
        createFolder("missing/child");
        assertEquals(activity.getString(R.string.fs_cant_write_parent_dir, "child"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openFileModeReturnsReadableFile() {
        open(1);
        assertEquals(Arrays.asList("Up", "A", "b", "clip.mp4"), rows());
        tap(3);
        assertEquals(new File(root, "clip.mp4").getPath(), result());
    }

    @Test
    public void saveFileModeAsksBeforeOverwritingAndSavesNewName() {
        open(4);
        tap(3);
        activity.findViewById(R.id.save_file).performClick();
        assertEquals(activity.getString(R.string.fs_save_file_overwrite, "clip.mp4"), dialogMessage(true));
        assertEquals(new File(root, "clip.mp4").getPath(), result());
        open(4);
        ((EditText) activity.findViewById(R.id.save_file_name)).setText("take2.mp4");
        activity.findViewById(R.id.save_file).performClick();
        assertEquals(new File(root, "take2.mp4").getPath(), result());
    }
}
