package com.jalrito.hidden.recorder.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalrito.hidden.recorder.R;
import com.jalrito.hidden.recorder.advertisement.ads.BannerAds;
import com.jalrito.hidden.recorder.advertisement.ads.InterstitialAds;
import com.jalrito.hidden.recorder.advertisement.ads.SessionManager;
import com.jalrito.hidden.recorder.service.HvrService;
import com.jalrito.utilscommon.BaseActivity;
import com.jalrito.utilscommon.MainApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gallery of recorded videos in one folder. It allows multi-select delete, hide and show by
 * renaming, and plays a video in an external player.
 */
public class VideoGallery extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private VideoAdapter adapter;
	private BannerAds bannerAd;
	private InterstitialAds interstitialAd;
	private SessionManager sessionManager;
	private String videoFolder;
    private CoordinatorLayout coordinatorLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sessionManager = new SessionManager(getApplicationContext());

		setContentView(R.layout.list_view_video);

		setupToolbar(getResources().getString(R.string.my_video));
        coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinator);
        if (toolbar != null && getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(20);
        }

		// While the recording service runs, the gallery is never set up, so the ad and list fields
		// stay null. The lifecycle methods below check for that.
		if (isServiceRunning()) {
			new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.message_recode))
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(android.R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The dialog cannot be cancelled, so confirming it is the only
									// way out, and it closes the gallery.
									finish();

								}
							}).show();

		} else {
            RelativeLayout layout=(RelativeLayout) findViewById(R.id.mainAdViewLayout);
            bannerAd = new BannerAds(
                    this,layout);
            bannerAd.showBanner();
			interstitialAd = new InterstitialAds(
					this).setReloadOnClose(true);
			interstitialAd.loadAdmob();

			listView = (ListView) findViewById(R.id.ListView);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both storage permissions are requested together under request code 1, which
                // onRequestPermissionsResult handles.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    loadVideos();
                }
            }
			else{
                loadVideos();
            }
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only grantResults[0] is checked. It is WRITE_EXTERNAL_STORAGE, because that
                // permission is listed first in the request.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    loadVideos();

                } else {
                    // The snackbar stays until its action is pressed. Pressing it asks again with
                    // the same request code, so the same branch handles the answer.
                    Snackbar.make(coordinatorLayout, R.string.storage_permissions_need_access, Snackbar.LENGTH_INDEFINITE)
                            .setAction(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                , Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                                    }
                                }
                            }).show();
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	/**
	 * Builds the list from the files directly inside the folder. Subfolders are skipped and not
	 * searched.
	 */
	private void loadVideos() {
		ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
		String[] extensions = { "hidden", "mp4" };
			// The caller may pass the folder as the "video_folder" extra. Otherwise the default is
			// "<external storage>/HVR".
			videoFolder = getIntent().getStringExtra("video_folder");
			if (videoFolder == null) {
				videoFolder = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/HVR";
			}

			File f = new File(videoFolder);
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				if (files != null && files.length > 0) {
					for (File file : files) {
						if (file.isDirectory()) {
							continue;
						} else {
							// Matching is a plain suffix test with no dot. "a.mp4" matches "mp4"
							// and "a.mp4.hidden" matches "hidden". No name can end with both, so
							// each file is added at most once.
							for (int i = 0; i < extensions.length; i++) {
								if (file.getAbsolutePath().endsWith(
										extensions[i])) {
									VideoItem video = new VideoItem();
									video.path = file.getAbsolutePath();
									video.name = file.getName();
									// Hidden files get the same MIME type, so the player is still
									// offered "video/mp4" after the rename.
									video.mimeType = "video/mp4";
									video.thumbnailPath = file.getAbsolutePath();
									videos.add(video);
								}
							}
						}
					}
				}
			}
		// reverse the directory listing order
		Collections.reverse(videos);
		adapter = new VideoAdapter(this, videos);
		listView.setOnItemClickListener(this);
		// Long-pressing a row starts the action mode handled by MultiChoiceListener.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new MultiChoiceListener());

		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bannerAd != null) {
			bannerAd.resume();
		}
		if (interstitialAd != null) {
			interstitialAd.resume();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (bannerAd != null) {
			bannerAd.pause();
		}
		if (interstitialAd != null) {
			interstitialAd.pause();
		}
	}

	@Override
	protected void onDestroy() {
		// Only the banner is destroyed. The interstitial is only paused and resumed.
		super.onDestroy();
		if (bannerAd != null) {
			bannerAd.destroy();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		String url = adapter.getItems().get(position).path;
		String mimeType = adapter.getItems().get(position).mimeType;

		// view video in external player
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// If no app handles ACTION_VIEW for this type, startActivityForResult throws and the toast
		// is shown instead.
		intent.setDataAndType(Uri.fromFile(new File(url)), mimeType);
		try {
			startActivityForResult(intent, 125);
		} catch (Exception e) {
			Toast.makeText(this, R.string.please_install_media_player,
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.v(toString(), "onActivityResult" + requestCode);
		// 125 is the request code used when a video is opened for playback. The interstitial is
		// shown after returning from the player only if it has loaded and no ad session is
		// active.
		if (requestCode == 125) {
			if (!sessionManager.isAdSessionActive()) {
				if (interstitialAd != null) {
					if (interstitialAd.isAdLoaded()) {
						interstitialAd.showAd();
						MainApplication application = (MainApplication) getApplication();
						application.trackEvent("Ads", getClass().getName());
						// Each ad shown is recorded so that isAdSessionActive can stop further ads.
						sessionManager.startAdSession();
					}
				}
			}

		}
	}

	/**
	 * Adapter class for video list
	 */
	class VideoAdapter extends BaseAdapter {

		LayoutInflater inflater;
		private List<VideoItem> items;
		private Context context;
		/**
		 * Holds only true entries, keyed by list position, because setSelected deletes a key when
		 * deselecting.
		 */
		private SparseBooleanArray selectedItems = new SparseBooleanArray();

		public Object getItem(int position) {
			return getVideo(position);
		}

		public VideoAdapter(Context context, ArrayList<VideoItem> videos) {
			this.context = context;
			items = videos;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void removeItem(int position) {
			items.remove(position);
		}

		public int getCount() {
			return items.size();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
		}

		public VideoItem getVideo(int position) {
			return items.get(position);
		}

		public List<VideoItem> getItems() {
			return items;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled: a new row is inflated only when convertView is null, and its views
		 * are cached in a ViewHolder tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View rowView = convertView;
			if (convertView == null) {

				rowView = inflater.inflate(R.layout.list_item, null);

				holder = new ViewHolder();

				holder.thumbnail = (ImageView) rowView
						.findViewById(R.id.ImageView);
				holder.title = (TextView) rowView
						.findViewById(R.id.TextView);

				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();

			}

			holder.title.setText(items.get(position).name);
			Glide.with(context).load(items.get(position).thumbnailPath).centerCrop().error(R.drawable.no_video)
					.placeholder(R.drawable.ic_loading).crossFade()
					.into(holder.thumbnail);
			return rowView;

		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public void toggleSelection(int position) {
			setSelected(position, !selectedItems.get(position));

		}

		/**
		 * A new array is assigned rather than cleared. The delete and hide loops read a reference
		 * from getSelectedItems, which this does not change.
		 */
		public void clearSelection() {
			selectedItems = new SparseBooleanArray();
			notifyDataSetChanged();

		}

		public void setSelected(int position, boolean value) {
            if (value)
                selectedItems.put(position, value);
            else
                selectedItems.delete(position);

			notifyDataSetChanged();

		}

		public SparseBooleanArray getSelectedItems() {
			return selectedItems;
		}
	}

	private class ViewHolder {
		public TextView title;
		public ImageView thumbnail;
	}

	private class MultiChoiceListener implements
			AbsListView.MultiChoiceModeListener {
		@Override
		public void onItemCheckedStateChanged(android.view.ActionMode mode,
				int position, long id, boolean checked) {

			// The title count comes from the ListView's own checked state. The adapter's selection
			// is kept in step by toggling it on each change.
			mode.setTitle(listView.getCheckedItemCount()
					+ " "
					+ getResources()
							.getString(android.R.string.selectTextMode));
			adapter.toggleSelection(position);

		}

		@Override
		public boolean onActionItemClicked(android.view.ActionMode mode,
				MenuItem item) {
			switch (item.getItemId()) {
			case R.id.delete:

				SparseBooleanArray selected = adapter
						.getSelectedItems();

				// SparseBooleanArray keys are sorted in ascending order. Walking them from the end
				// removes the highest positions first, so lower positions still point at the right
				// items.
				for (int i = (selected.size() - 1); i >= 0; i--) {

					if (selected.valueAt(i)) {
						File videoFile = new File(adapter.getItems()
								.get(selected.keyAt(i)).path);

						try {
							// The file is deleted before its list entry is removed. The list
							// shrinks without notifyDataSetChanged here; mode.finish() leads to
							// clearSelection, which refreshes the list.
							if (!videoFile.delete()) {
								continue; // still on disk: the row stays
							}
							Log.v("delete video",
									" : "
											+ adapter
													.getItems()
													.get(selected
															.keyAt(i)).path);
						} catch (Exception e) {
							Log.d("delete video", "ERROR" + e);
						}
						adapter.removeItem(selected.keyAt(i));

					}
				}
				scanMedia();
				mode.finish();

				return true;
			case R.id.hide:
				SparseBooleanArray selectedToHide = adapter
						.getSelectedItems();
				for (int i = (selectedToHide.size() - 1); i >= 0; i--) {

					if (selectedToHide.valueAt(i)) {
						String originalPath = adapter.getItems()
								.get(selectedToHide.keyAt(i)).path;

						if (!originalPath.endsWith(".hidden")) {
							File originalFile = new File(originalPath);

							// For example "/HVR/a.mp4" becomes "/HVR/a.mp4.hidden", and the
							// displayed name becomes "a.mp4.hidden".
							String hiddenName = originalPath + ".hidden";

							try {
								if (!originalFile
										.renameTo(new File(hiddenName))) {
									continue; // not moved: the item keeps its path
								}
								Log.v("hide video in gallery", " : "
										+ originalPath
										+ " to "
										+ new File(hiddenName).getName());
							} catch (Exception e) {
								Log.d("hide video in gallery", "ERROR"
										+ e);
							}

							// The item's name and path are updated so that playback and later
							// show/delete use the new name.
							adapter.getVideo(selectedToHide.keyAt(i)).name = new File(
									hiddenName).getName();

							adapter.getVideo(selectedToHide.keyAt(i)).path = hiddenName;
						}

					}
				}
				adapter.notifyDataSetChanged();
				scanMedia();
				mode.finish();

				return true;

			case R.id.show:

				SparseBooleanArray selectedToShow = adapter
						.getSelectedItems();
				for (int i = (selectedToShow.size() - 1); i >= 0; i--) {

					if (selectedToShow.valueAt(i)) {
						String originalPath = adapter.getItems()
								.get(selectedToShow.keyAt(i)).path;

						if (originalPath.endsWith(".hidden")) {
							File originalFile = new File(originalPath);

							// This strips the 7 characters of ".hidden": "/HVR/a.mp4.hidden"
							// becomes "/HVR/a.mp4".
							String originalName = originalPath
									.substring(
											0,
											originalPath.length()
													- ".hidden".length());

							try {
								if (!originalFile.renameTo(new File(
										originalName))) {
									continue; // not moved: the item keeps its path
								}
								Log.v("show video in gallery", " : "
										+ originalPath
										+ " to "
										+ new File(originalName)
												.getName());
							} catch (Exception e) {
								Log.d("show video in gallery", "ERROR"
										+ e);
							}

							adapter.getVideo(selectedToShow.keyAt(i)).name = new File(
									originalName).getName();

							adapter.getVideo(selectedToShow.keyAt(i)).path = originalName;
						}

					}
				}
				adapter.notifyDataSetChanged();
				scanMedia();
				mode.finish();

				return true;
			default:
				return false;
			}
		}

		/**
		 * Asks the media scanner to rescan the whole video folder so that deleted or renamed files
		 * appear in, or leave, other media apps.
		 */
		public void scanMedia() {
			Uri uri = Uri.parse("file://" + videoFolder);
			Intent scanFileIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			scanFileIntent.setData(uri);
			sendBroadcast(scanFileIntent);
		}

		@Override
		public boolean onCreateActionMode(android.view.ActionMode mode,
				Menu menu) {
			mode.getMenuInflater().inflate(R.menu.list_select_menu, menu);
			return true;
		}

		@Override
		public void onDestroyActionMode(android.view.ActionMode mode) {
			// Runs however the mode ends, including after each menu action calls mode.finish().
			adapter.clearSelection();

		}

		@Override
		public boolean onPrepareActionMode(android.view.ActionMode mode,
				Menu menu) {
			return false;
		}
	}

	/**
	 * Checks whether the recording service is running.
	 * 
	 * @return true if service started
	 */

	public boolean isServiceRunning() {
		// Compares service class names across all running services. MAX_VALUE leaves the number of
		// returned entries unlimited.
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (HvrService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static class VideoItem {
		String name;
		String path;
		String mimeType;
		String thumbnailPath;
	}

}
