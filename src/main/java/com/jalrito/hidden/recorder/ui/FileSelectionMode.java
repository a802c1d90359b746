package com.jalrito.hidden.recorder.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalrito.hidden.recorder.R;

import java.io.File;
import java.io.FileFilter;

/**
 * Behaviour of SelectActivity for one selection mode: which entries are listed (accept), what
 * tapping does, and when a chosen file is accepted.
 */
public abstract class FileSelectionMode implements FileFilter {
	SelectActivity activity;

	abstract int checkFile(final File f);

	abstract void onOpen(final File entry);

	abstract void setupControls();

	/**
	 * The mode values are 1 to open a file, 2 to open a folder and 4 to save a file. Any other
	 * value throws.
	 */
	static FileSelectionMode createMode(int mode, SelectActivity activity) {
		switch (mode) {
		case 1: // open file
			return new OpenFileMode(activity);
		case 2: // open folder
			return new FolderMode(activity);
		case 4: // save file
			return new SaveFileMode(activity);
		default:
			throw new IllegalArgumentException("Only OPEN_FILE, OPEN_FOLDER, SAVE_FILE allowed");
		}
	}

	/**
	 * checkFile returns 0 to accept a file, fs_do_nothing when it has already shown its own
	 * dialog, or an error string id to show.
	 */
	public void selectFile(File file) {
		int errMsgId = checkFile(file);

		if (errMsgId == R.string.fs_do_nothing) {
			return;
		}

		// Even an accepted file is returned only if its folder (the file itself when it is a
		// folder) is readable and writable and a test directory can be created under it.
		File dir = file.isDirectory() ? file : file.getParentFile();
		if (errMsgId == 0) {
			if (!dir.canRead()) {
				showError(R.string.fs_warning, R.string.fs_cant_read, file.getName());
			} else if (!dir.canWrite()) {
				showError(R.string.fs_warning, R.string.fs_cant_write_parent_dir, file.getName());
			} else if (!isDirWritable(dir.getAbsolutePath())) {
				showError(R.string.fs_warning, R.string.fs_cant_write_parent_dir_in_kikat, file.getName());
			} else {
				returnResult(file);
			}
		} else {
			showError(R.string.fs_warning, errMsgId, file.getName());
		}
	}

	public void onEntryClicked(final File entry) {
		if (!entry.canRead()) {
			showError(R.string.fs_warning, R.string.fs_cant_read, entry.getName());
			return;
		}
		onOpen(entry);
	}

	/**
	 * The caller reads the chosen absolute path from the "pathResult" extra.
	 */
	void returnResult(File f) {
		Intent data = new Intent();
		data.putExtra("pathResult", f.getAbsolutePath());
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}

	void showError(int msgId, int errorMsgId, Object... args) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		// args are formatted into the error string, which here is always given the file name.
		alert.setTitle(activity.getString(msgId)).setMessage(activity.getString(errorMsgId, args))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// nothing to do
					}
				});

		alert.create().show();
	}

	// probes write access by creating and removing a test directory
	private boolean isDirWritable( String dir) {
		File testf = new File(dir + "/testfileinkikat");
		boolean retval = true;
		if (!testf.exists()) {
			retval = testf.mkdir();
		}
		// An existing test entry also counts as writable, and it is deleted too.
		if (retval) {
			testf.delete();
		}
		return retval;
	}

	private static class OpenFileMode extends FileSelectionMode {

		public OpenFileMode(SelectActivity activity) {
			this.activity = activity;
		}

		@Override
		public int checkFile(File f) {
			return f.canRead() && f.isFile() ? 0 : R.string.fs_unacceptable;
		}

		@Override
		public boolean accept(File pathname) {
			return true;
		}

		@Override
		void onOpen(File entry) {
			if (entry.isDirectory()) {
				activity.browseTo(entry);
			} else {
				selectFile(entry);
			}
		}

		@Override
		void setupControls() {
			// form controls are not shown in this mode
		}
	}

	private static class FolderMode extends FileSelectionMode {

		public FolderMode(SelectActivity activity) {
			this.activity = activity;
		}

		@Override
		public int checkFile(File f) {
			return f.isDirectory() ? 0 : R.string.fs_unacceptable;
		}

		@Override
		public boolean accept(File pathname) {
			// Only directories are listed in folder mode. The folder currently being browsed is
			// chosen with the select_folder button.
			return pathname.isDirectory();
		}

		@Override
		void onOpen(File entry) {
			activity.browseTo(entry);
		}

		@Override
		void setupControls() {
			Button ok = (Button) activity.findViewById(R.id.select_folder);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectFile(new File(activity.getCurrentPath()));
				}
			});

			activity.findViewById(R.id.controls).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.select_folder).setVisibility(View.VISIBLE);
		}
	}

	private static class SaveFileMode extends FileSelectionMode {
		public SaveFileMode(SelectActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean accept(File pathname) {
			return true;
		}

		@Override
		public int checkFile(final File f) {

			if (!f.getParentFile().canWrite()) {
				Log.v(toString(), f.getAbsolutePath());
				return R.string.fs_cant_write_parent_dir;
			}
			// For an existing file, the user confirms the overwrite. "Yes" returns the result
			// straight away, skipping selectFile's read/write checks. "No" only closes the dialog.
			if (f.exists()) {

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							returnResult(f);
							break;
						}
					}
				};

				new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.fs_warning))
						.setMessage(activity.getString(R.string.fs_save_file_overwrite, f.getName()))
						.setPositiveButton(android.R.string.yes, listener)
						.setNegativeButton(android.R.string.no, listener).create().show();

				// This tells selectFile to do nothing further, because the dialog now decides the
				// outcome.
				return R.string.fs_do_nothing;
			}
			return 0;
		}

		@Override
		void onOpen(File entry) {
			if (entry.isDirectory()) {
				activity.browseTo(entry);
			} else {
				// copy file name to the form
				EditText fileName = (EditText) activity.findViewById(R.id.save_file_name);
				// Tapping an existing file only fills in the name. Saving still needs the save
				// button.
				fileName.setText(entry.getName());
			}
		}

		@Override
		void setupControls() {
			final EditText fileName = (EditText) activity.findViewById(R.id.save_file_name);
			Button saveFile = (Button) activity.findViewById(R.id.save_file);

			saveFile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					File folder = new File(activity.getCurrentPath());
					File f = new File(folder, fileName.getText().toString());
					selectFile(f);
				}
			});
			activity.findViewById(R.id.controls).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.controls_save).setVisibility(View.VISIBLE);
		}
	}

}
