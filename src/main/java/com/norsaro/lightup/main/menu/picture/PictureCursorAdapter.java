/*
 * Binds a cursor of device images to grid cells and tracks which rows are checked and in what
 * order. getView inflates or reuses a cell, loads the row's image from a file URL and records the
 * row as a Picture keyed by position. It also shows the check state and, in multi mode, a
 * selection number. Checked positions are kept in tap order, and getPictures returns the recorded
 * Picture for each one, so a checked row that was never bound yields null. When a row is placed in
 * front of the cursor, incrementCheckIndex moves every checked position and its Picture down by
 * one.
 */
package com.norsaro.lightup.main.menu.picture;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norsaro.lightup.R;
import com.norsaro.lightup.model.Picture;
import com.norsaro.lightup.net.ImageLoader;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PictureCursorAdapter extends CursorAdapter {
    private Context mContext;
    /**
     * In single mode the check box is hidden and no order number is shown.
     */
    private boolean mSingle;
    private ArrayList<Integer> mCheckedPosition;
    private Map<Integer, Picture> mMap;
    /**
     * The number of pictures chosen before this screen opened; selection numbers continue after
     * it.
     */
    private int mPreSelected = 0;

    public PictureCursorAdapter(Context context, Cursor c, boolean single) {
        super(context, c, false);
        mContext = context;
        mSingle = single;
        mCheckedPosition = new ArrayList<>();
        mMap = Maps.newHashMap();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.adapter_picture, new FrameLayout(mContext));
            holder = new PictureViewHolder(convertView);
            convertView.setTag(holder);

            if (mSingle) {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
        } else {
            holder = (PictureViewHolder) convertView.getTag();
        }

        // getItem moves the cursor to the requested row, so the cursor's position here equals
        // position.
        setViewHolder(holder, (Cursor) getItem(position), ((Cursor) getItem(position)).getPosition());

        return convertView;
    }

    public void setViewHolder(PictureViewHolder holder, Cursor cursor, int position) {
        int columnIndexId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        int columnIndexData = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

        long ID = cursor.getLong(columnIndexId);
        String path = cursor.getString(columnIndexData);

        String url = addFileScheme(path);
        // A reused cell that already shows the same file skips reloading the image.
        if (!url.equals(holder.url)) {
            ImageLoader.displayImage(holder.imageView,
                    url,
                    ImageLoader.buildDisplayImageOptions(R.color.bg_photo, ImageLoader.NO_DEFAULT_IMAGE, 500));
            holder.url = url;
        }

        // mMap only fills as rows are bound, which is why getPictures can return null for a row
        // that was never shown.
        mMap.put(position, Picture.of(position, ID, path));

        if (mCheckedPosition.contains(position)) {
            // Numbers follow tap order after the preselected count. With mPreSelected 2 and
            // checked [5, 1], row 1 sits at index 1 and shows 2 + 2 = 4.
            int order = mCheckedPosition.indexOf(position) + 1;
            if (!mSingle) {
                holder.selectOrder.setText(String.valueOf(mPreSelected + order));
                holder.selectOrder.setVisibility(View.VISIBLE);
            } else {
                holder.selectOrder.setVisibility(View.GONE);
            }
            holder.checkBox.setChecked(true);
        } else {
            holder.selectOrder.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);
        }
    }

    public void setItemChecked(int position, boolean isChecked) {
        if (isChecked) {
            if (mCheckedPosition.contains(position)) {
                // The Integer cast makes remove match by value instead of treating position as a
                // list index. Checking a row again removes it and appends it, which moves it to
                // the end of the order.
                mCheckedPosition.remove((Integer) position);
            }
            mCheckedPosition.add(position);
        } else if (mCheckedPosition.contains(position)) {
            mCheckedPosition.remove((Integer) position);
        }
        notifyDataSetChanged();
    }

    public void setPreSelected(int preSelected) {
        mPreSelected = preSelected;
    }

    public List<Picture> getPictures() {
        List<Picture> pictures = Lists.newArrayList();
        for (Integer index : mCheckedPosition) {
            pictures.add(mMap.get(index));
        }
        return pictures;
    }

    public void incrementCheckIndex() {
        ArrayList<Integer> temp = new ArrayList<>();
        Map<Integer, Picture> map = Maps.newHashMap();
        for (Integer index : mCheckedPosition) {
            // Example: checked [0, 3] becomes [1, 4], each keeping its Picture, to match the rows
            // after one row is placed in front of the cursor.
            temp.add(index + 1);
            map.put(index + 1, mMap.get(index));
        }
        mCheckedPosition = temp;
        mMap = map;
    }

    public String addFileScheme(String path) {
        String header = "file://";
        return path.startsWith("/") ? header + path.substring(1) : header + path;
    }
}
