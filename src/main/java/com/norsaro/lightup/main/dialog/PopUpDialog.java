package com.norsaro.lightup.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.model.CommonImageSet;
import com.norsaro.lightup.net.ImageLoader;

public class PopUpDialog extends Dialog {
    private String mTitle;
    private String mMessage;
    private View.OnClickListener mPositiveButtonOnClickListener = new DefaultOnClickListener();
    private View.OnClickListener mNegativeButtonOnClickListener;

    private TextView mTitleTextView;
    private TextView mMessageTextView;

    private ImageView mPositiveButtonImageView;
    private ImageView mNegativeButtonImageView;

    public PopUpDialog(final Context context) {
        super(context, R.style.DefaultDialogStyle);
    }

    public PopUpDialog(final Context context, final int titleResId, final int messageResId) {
        super(context, R.style.DefaultDialogStyle);

        mTitle = getContext().getResources().getString(titleResId);
        mMessage = getContext().getResources().getString(messageResId);
    }

    public PopUpDialog(final Context context, final int titleResId, final int messageResId, final View.OnClickListener positiveButtonOnClickListener) {
        super(context, R.style.DefaultDialogStyle);

        mTitle = getContext().getResources().getString(titleResId);
        mMessage = getContext().getResources().getString(messageResId);
        mPositiveButtonOnClickListener = positiveButtonOnClickListener;
    }

    public PopUpDialog(final Context context, final String title, final String message) {
        super(context, R.style.DefaultDialogStyle);

        mTitle = title;
        mMessage = message;
    }

    public PopUpDialog(final Context context, final String title, final String message, final View.OnClickListener positiveButtonOnClickListener) {
        super(context, R.style.DefaultDialogStyle);

        mTitle = title;
        mMessage = message;
        mPositiveButtonOnClickListener = positiveButtonOnClickListener;
    }

    public int resource() {
        return R.layout.dialog_default;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resource());

        initLayout();
    }

    protected void initLayout() {
        mTitleTextView = (TextView) findViewById(R.id.dialogTitleTextView);
        mMessageTextView = (TextView) findViewById(R.id.dialogMessageTextView);
        mPositiveButtonImageView = (ImageView) findViewById(R.id.dialogPositiveButtonImageView);
        mNegativeButtonImageView = (ImageView) findViewById(R.id.dialogNegativeButtonImageView);

        setTitle(mTitle);
        setMessage(mMessage);
        setPositiveButtonOnClickListener(mPositiveButtonOnClickListener);
        setNegativeButtonOnClickListener(mNegativeButtonOnClickListener);
    }

    @Override
    public void setTitle(final int resId) {
        mTitle = getContext().getResources().getString(resId);
        if (mTitleTextView != null) {
            mTitleTextView.setText(mTitle);
        }
    }

    public void setTitle(final String title) {
        mTitle = title;
        if (mTitleTextView != null) {
            mTitleTextView.setText(mTitle);
        }
    }

    public void setMessage(final int resId) {
        mMessage = getContext().getResources().getString(resId);
        if (mMessageTextView != null) {
            mMessageTextView.setText(mMessage);
        }
    }

    public void setMessage(final String text) {
        mMessage = text;
        if (mMessageTextView != null) {
            mMessageTextView.setText(mMessage);
        }
    }

    public void setImage(final CommonImageSet image, final ImageLoader.Options options) {
    }

    public void setPositiveButtonOnClickListener(final View.OnClickListener listener) {
        mPositiveButtonOnClickListener = listener;
        if (mPositiveButtonImageView != null) {
            mPositiveButtonImageView.setOnClickListener(listener);
        }
    }

    public void setNegativeButtonOnClickListener(final View.OnClickListener listener) {
        mNegativeButtonOnClickListener = listener;
        if (mNegativeButtonImageView != null) {
            mNegativeButtonImageView.setOnClickListener(listener);
            if (mNegativeButtonOnClickListener == null) {
                mNegativeButtonImageView.setVisibility(View.GONE);
            } else {
                mNegativeButtonImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    private class DefaultOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            dismiss();
        }
    }
}
