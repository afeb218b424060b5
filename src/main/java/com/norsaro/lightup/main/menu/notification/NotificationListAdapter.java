/*
 * Binds notifications to rows of an endless list, colouring each row by its read flag and filling
 * in the sender photo, message and relative time. markAll and markItem set the read flag on the
 * held items and refresh the list so the rows recolour. Because the flag lives on the model, it
 * survives row recycling.
 */
package com.norsaro.lightup.main.menu.notification;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppEndlessAdapter;
import com.norsaro.lightup.model.Notification;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.helper.UserHelper;
import com.norsaro.lightup.net.ImageLoader;

import java.util.List;

/**
 * @description notification list adapter
 */
public class NotificationListAdapter extends AppEndlessAdapter<Notification, NotificationListAdapter.ViewHolder> {

    /**
     * constructor
     *
     * @param context Context
     */

    public NotificationListAdapter(Context context) {
        super(context);
    }

    public NotificationListAdapter(Context context, List<Notification> items) {
        super(context, items);
    }


    @Override
    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void setViewHolder(ViewHolder viewHolder, final Notification notification, int position, ViewGroup parent) {
        // Both branches set a colour, so a recycled row never keeps the previous item's
        // background.
        if (notification.isReadByCell()) {
            viewHolder.mAdapterLayout.setBackgroundColor(getContext().getResources().getColor(R.color.bg_notification_read));
        } else {
            viewHolder.mAdapterLayout.setBackgroundColor(getContext().getResources().getColor(R.color.bg_notification_unread));
        }

        User user = notification.getUserSender();

        if (user != null) {
            UserHelper helper = UserHelper.getInstance(user);
            helper.setPhotoFromImageView(getContext(), viewHolder.mUserImageView);
        } else { // a recycled row: not the previous sender's photo
            ImageLoader.cancel(viewHolder.mUserImageView);
            viewHolder.mUserImageView.setImageDrawable(null);
            viewHolder.mUserImageView.setOnClickListener(null);
        }

        viewHolder.mMessageTextView.setText(notification.getMessage());
        viewHolder.mTimeTextView.setText(notification.getDate().getRelativeTimeSpanString());
    }

    @Override
    public int resource() {
        return R.layout.adapter_notification;
    }

    /**
     * Only the local read flag changes; no server request is made here.
     */
    public void markAll() {
        for (Notification notification : getItems()) {
            notification.setReadByCell(true);
        }
        notifyDataSetChanged();
    }

    /**
     * A null item leaves the list untouched and skips the refresh.
     */
    public void markItem(int position) {
        Notification notification = getItem(position);
        if (notification != null) {
            notification.setReadByCell(true);
            notifyDataSetChanged();
        }
    }



    /**
     * Holds each row's child views, looked up once per inflated row when createViewHolder runs.
     */
    public static class ViewHolder {
        private final View mAdapterLayout;
        private final ImageView mUserImageView;
        private final TextView mMessageTextView;
        private final TextView mTimeTextView;

        public ViewHolder(View view) {
            mAdapterLayout = view.findViewById(R.id.adapterLayout);
            mUserImageView = (ImageView) view.findViewById(R.id.userImageView);
            mMessageTextView = (TextView) view.findViewById(R.id.messageTextView);
            mTimeTextView = (TextView) view.findViewById(R.id.timeTextView);
        }
    }
}
