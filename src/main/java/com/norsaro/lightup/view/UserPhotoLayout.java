/*
 * Inflates template_user_image_layout and shows a default user picture until a caller loads a real
 * photo through getPhotoImageView.
 */
package com.norsaro.lightup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppLayout;
import com.norsaro.lightup.util.image.ImageUtil;
import com.norsaro.lightup.view.util.RecyclingImageView;

public class UserPhotoLayout extends AppLayout {

	private RecyclingImageView mPhotoImageView;

	public UserPhotoLayout(Context context) {	
		super(context);
	}

	public UserPhotoLayout(Context context, AttributeSet attrs) {	
		super(context, attrs);
	}

	public UserPhotoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int resource() {
		return R.layout.template_user_image_layout;
	}

	@Override
	public void onViewCreated() {
		mPhotoImageView = findViewById(R.id.userImageView, RecyclingImageView.class);
		// The placeholder is set as soon as the view exists, so the slot is never blank before a
		// photo arrives.
		mPhotoImageView.setImageDrawable(ImageUtil.getDefaultUserImage());
	}
	
	/**
	 * The view is handed out as a plain ImageView.
	 */
	public ImageView getPhotoImageView() {
		return mPhotoImageView;
	}
	
}
