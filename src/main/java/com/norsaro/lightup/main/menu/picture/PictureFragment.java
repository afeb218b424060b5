/*
 * Lets the user pick device pictures or take a new photo, and for a mission sends the chosen
 * picture to a processing screen. The result goes back to the host through
 * PictureSelectedListener. A loader callback supplies the image cursor to PictureCursorAdapter.
 * Grid taps toggle selection against a limit of one picture for a mission and fifteen otherwise,
 * and pictures passed in as already chosen count toward that limit. A camera photo is added as a
 * new first row, which moves every checked position down by one. On back, the selection, or for a
 * mission the processed picture's URL, goes to the listener.
 */
package com.norsaro.lightup.main.menu.picture;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.model.Mission;
import com.norsaro.lightup.model.Picture;
import com.norsaro.lightup.model.form.PictureForm;
import com.norsaro.lightup.util.CollectionUtils;
import com.norsaro.lightup.util.ToastSingleton;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class PictureFragment extends AppFragment<Void>
        implements PictureLoaderCallback.LoadFinished {
    private String mAbsolutePath;

    /**
     * Stays true until the first load that finds preselected pictures.
     */
    private boolean isInitialLoad;

    private PictureCursorAdapter mAdapter;
    private PictureSelectedListener mPictureSelectedListener;

    /**
     * Counts the pictures chosen here plus any passed in under "data"; it is checked against
     * MAX_SELECTED_PICTURE before each new check.
     */
    private int mSelectedCount = 0;

    /**
     * Static, so it is shared by all instances; each onCreate sets it from whether a mission was
     * passed.
     */
    public static int MAX_SELECTED_PICTURE;
    public static final int MAX_NORMAL_PICTURE = 15;
    public static final int MAX_MISSION_PICTURE = 1;

    public static final String FILE_PREFIX = "LU_IMG_";
    public static final int REQUEST_CAMERA = 10000;
    public static final int REQUEST_PROCESS = 10001;

    /**
     * The URL returned by the processing screen; only a non-empty value is delivered on back.
     */
    private String mProcessedPictureUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The path saved under "camera_path" is the one onActivityResult puts into the new
            // row.
            mAbsolutePath = savedInstanceState.getString("camera_path");
        }
        // The callback calls onLoadFinished with the image cursor.
        getLoaderManager().initLoader(0, null,
                new PictureLoaderCallback(getActivity(), this));

        isInitialLoad = true;

        if (getMission() != null) {
            MAX_SELECTED_PICTURE = MAX_MISSION_PICTURE;
        } else {
            MAX_SELECTED_PICTURE = MAX_NORMAL_PICTURE;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = onCreateView(inflater, container, R.layout.fragment_pictures);

        findViewById(R.id.cameraButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mkdir creates only the last directory level; if it fails, no photo is taken.
                File dir = new File(makeCameraPath());
                boolean isSuccess = true;
                if (!dir.exists()) {
                    isSuccess = dir.mkdir();
                }
                if (isSuccess) {
                    String NAME = makeCameraFileName();
                    // The camera writes to this file, and the same path is kept for the row added
                    // when its result returns.
                    mAbsolutePath = String.format("%s/%s", makeCameraPath(), NAME);
                    doCamera(Uri.fromFile(new File(makeCameraPath(), NAME)));
                }
            }
        });

        findViewById(R.id.broadcastImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing in single mode, which is the default when "single" is absent.
                // Without a mission, the selection is delivered through onBackPressed. With a
                // mission, the first checked picture goes to the processing screen, and nothing
                // happens if none is checked.
                if (!getArguments().getBoolean("single", true)) {
                    if (getMission() == null) {
                        onBackPressed();
                    } else if (!mAdapter.getPictures().isEmpty()) {
                        doProcess(mAdapter.getPictures().get(0).getPath());
                    }
                }
            }
        });

        boolean isSingle = getArguments().getBoolean("single", true);
        if (isSingle) {
            findViewById(R.id.broadcastLayout).setVisibility(View.GONE);
        }

        mAdapter = new PictureCursorAdapter(getActivity(), null, isSingle);

        GridView gridView = findViewById(R.id.gridView, GridView.class);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a checked cell always unchecks it. An unchecked cell is checked only
                // while the count is below the limit; otherwise a toast shows the limit.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                if (checkBox.isChecked()) {
                    mSelectedCount--;
                    setItemChecked(checkBox, position, false);
                } else {
                    // Example: for a mission the limit is 1, so with one picture already counted,
                    // a second tap shows the mission message and changes nothing.
                    if (mSelectedCount == MAX_SELECTED_PICTURE) {
                        if (getMission() != null) {
                            ToastSingleton.show(R.string.msg_picture_upload_limit_mission);
                        } else {
                            String msg = getString(R.string.msg_picture_upload_limit);
                            ToastSingleton.show(String.format(msg, MAX_SELECTED_PICTURE));
                        }
                    } else {
                        mSelectedCount++;
                        setItemChecked(checkBox, position, true);

                        // Single mode returns as soon as one picture is chosen, delivering it
                        // through onBackPressed.
                        if (getArguments().getBoolean("single", true)) {
                            onBackPressed();
                        }
                    }
                }
            }
        });

        return view;
    }

    private void setItemChecked(CheckBox checkBox, int position, boolean isChecked) {
        // The tapped check box is set at once; the adapter then records the change and rebinds the
        // cells.
        checkBox.setChecked(isChecked);
        setItemChecked(position, isChecked);
    }

    private void setItemChecked(int position, boolean isChecked) {
        mAdapter.setItemChecked(position, isChecked);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement PictureSelectedListener; otherwise attaching fails with a
            // ClassCastException naming the activity.
            mPictureSelectedListener = (PictureSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + PictureSelectedListener.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The new photo becomes a one-row cursor with id 0 and the saved path, placed
                // before the current cursor. Every existing row moves down by one, so the checked
                // positions are shifted to match. The new photo itself is not checked.
                String[] columnName = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                MatrixCursor newCursor = new MatrixCursor(columnName);
                newCursor.addRow(new Object[]{0, mAbsolutePath});
                Cursor[] cursors = new Cursor[]{
                        newCursor,
                        mAdapter.getCursor()};
                Cursor mergeCursor = new MergeCursor(cursors);
                mAdapter.swapCursor(mergeCursor);
                mAdapter.incrementCheckIndex();
                mAdapter.notifyDataSetChanged();
            } else if (requestCode == REQUEST_PROCESS) {
                if (data != null) {
                    mProcessedPictureUrl = data.getStringExtra("picture_url");
                }
                // Going back through the activity reaches onBackPressed here, which delivers the
                // processed URL, since this path is only taken with a mission.
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_path", mAbsolutePath); // the camera's answer may reach this screen made anew
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPictureSelectedListener = null;
    }

    @Override
    public void onLoadFinished(Cursor cursor) {
        mAdapter.swapCursor(cursor);
        // Pictures passed in under "data" count toward the limit and offset the numbers shown for
        // new picks. This is applied on the first load that has any.
        if (isInitialLoad && CollectionUtils.isNonEmpty(getPictureForms())) {
            mSelectedCount = getPictureForms().size();
            mAdapter.setPreSelected(mSelectedCount);
            isInitialLoad = false;
        }
    }

    private List<PictureForm> getPictureForms() {
        return getArguments().getParcelableArrayList("data");
    }

    private void selectedPicture() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                for (PictureForm pictureForm : getPictureForms()) {
                    setItemChecked(pictureForm.getPosition(), true);
                }
            }
        });
    }

    private void saveData() {
        List<Picture> pictures = mAdapter.getPictures();
        List<PictureForm> pictureForms = Lists.newArrayList();
        for (Picture picture : pictures) {
            // A checked row that was never bound gives null and is skipped. The list is delivered
            // even when it is empty.
            if (picture != null) {
                pictureForms.add(PictureForm.of(picture.getPosition(),
                        picture.getId(), picture.getPath()));
            }
        }

        if (mPictureSelectedListener != null) {
            mPictureSelectedListener.onSelected(pictureForms);
        }
    }

    private void saveProcessedPicture() {
        List<PictureForm> pictureForms = Lists.newArrayList();
        // The processed result is sent as a single form with position 0 and id 0.
        pictureForms.add(PictureForm.of(0, 0L, mProcessedPictureUrl));
        if (mPictureSelectedListener != null) {
            mPictureSelectedListener.onSelected(pictureForms);
        }
    }

    @Override
    public BackPressed onBackPressed() {
        // With a mission, nothing is delivered until a processed URL exists; without one, the
        // current selection is always delivered. Either way EXIT_FRAGMENT lets the activity go
        // back.
        if (getMission() != null) {
            if (!Strings.isNullOrEmpty(mProcessedPictureUrl)) {
                saveProcessedPicture();
            }
        } else {
            saveData();
        }

        return BackPressed.EXIT_FRAGMENT;
    }

    private void doProcess(String path) {
        Bundle data = new Bundle();
        // The processing screen gets the picture path and the mission, and answers with
        // "picture_url".
        data.putString("picture_url", path);
        data.putParcelable("mission", getMission());
        startActivityForResult(AppIntentFactory.get(AppIntentFactory.Keys.PROCESS, data),
                REQUEST_PROCESS);
    }

    public Mission getMission() {
        Bundle arguments = getArguments();
        // Returns null when there are no arguments or no "mission" entry.
        return arguments != null ? arguments.getParcelable("mission") : null;
    }

    private void doCamera(Uri path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, path);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static String makeCameraPath() {
        // Resolves to the DCIM folder on external storage, inside a subfolder named after the app.
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + Environment.DIRECTORY_DCIM
                + "/" + App.getAppName();
    }

    public static String makeCameraFileName() {
        // The name is the prefix plus the current UTC time in milliseconds, such as
        // LU_IMG_<millis>.jpg.
        return FILE_PREFIX + DateTime.now(DateTimeZone.UTC).getMillis() + ".jpg";
    }
}
