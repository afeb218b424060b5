/*
 * Shows a horizontal strip of picture thumbnails, each with a close icon in its top-right corner,
 * and hides the whole container whenever no pictures are held. addAll replaces both the layout's
 * children and an insertion-ordered set of forms. Each close icon removes its form from that set
 * and from the caller's collection, drops its frame and recomputes visibility. Visibility depends
 * only on the set, so the set and the layout children must change together. Thumbnails borrow the
 * plus image's layout params, so they take the same size as the plus button.
 */
package com.norsaro.lightup.main.menu.picture;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norsaro.lightup.R;
import com.norsaro.lightup.model.form.PictureForm;
import com.norsaro.lightup.util.DimensionUtil;
import com.norsaro.lightup.view.util.ImageWorker;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Set;

public class PictureHorizontal {

	private ImageView mPlusImageView;
	private LinearLayout mPictureLayout;
	private View mContainer;
	private Context mContext;
	/**
	 * Insertion-ordered set of the forms currently shown; isEmpty and so container visibility read
	 * only this. A duplicate form in the input gets its own thumbnail but only one set entry.
	 */
	private Set<PictureForm> mPictureFormSet;
	private ImageWorker mImageWorker;

	public PictureHorizontal(View view) {
		mContainer = view.findViewById(R.id.containerPicture);
		mPictureLayout = (LinearLayout) view.findViewById(R.id.pictureLayout);
		mPlusImageView = (ImageView) view.findViewById(R.id.picturePlusImageView);
		mPictureFormSet = Sets.newLinkedHashSet();
		mContext = view.getContext();
		mImageWorker = new ImageWorker(getContext(), 100);
		// The worker fades images in and shows the default drawable while a thumbnail loads.
		mImageWorker.setImageFadeIn(true);
		mImageWorker.setLoadingImage(R.drawable.ic_default_image);
		// The set is still empty here, so the container starts hidden.
		setDefinedVisibility();
	}

	public Context getContext() {
		return mContext;
	}

	public void addAll(final Collection<PictureForm> pictureForms) {
		// A null collection leaves the current thumbnails and set untouched; only visibility is
		// recomputed below.
		if (pictureForms != null) {
			mPictureLayout.removeAllViews();
			mPictureFormSet.clear();
			if (!pictureForms.isEmpty()) {
				mPictureFormSet.addAll(pictureForms);
			}
			for (final PictureForm form : pictureForms) {
				ImageView view = newPictureImageView();
				mImageWorker.loadImage(form.getPath(), view);
				FrameLayout frameLayout = new FrameLayout(getContext());
				ImageView deleteImage = new ImageView(getContext());
				deleteImage.setLayoutParams(getPictureDeleteImageParams());
				deleteImage.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
				frameLayout.addView(view);
				frameLayout.addView(deleteImage);
				deleteImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPictureFormSet.remove(form);
						// The caller's collection is edited too, so it must be mutable; an
						// unmodifiable one throws UnsupportedOperationException on the first
						// delete.
						pictureForms.remove(form);
						// The captured frame holds both the thumbnail and its close icon, so one
						// removeView drops both.
						mPictureLayout.removeView(frameLayout);
						setDefinedVisibility();
					}
				});
				mPictureLayout.addView(frameLayout);
			}
		}
		setDefinedVisibility();
	}

	public boolean isEmpty() {
		return mPictureFormSet.isEmpty();
	}

	private void setDefinedVisibility() {
		if (isEmpty()) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}

	public void setOnPlusViewClickListener(View.OnClickListener listener) {
		mPlusImageView.setOnClickListener(listener);
	}

	private void setVisibility(int visibility) {
		mContainer.setVisibility(visibility);
	}

	private ImageView newPictureImageView() {
		ImageView imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(getPictureLayoutParams());
		return imageView;
	}

	private ViewGroup.LayoutParams getPictureLayoutParams() {
		// Returns the plus view's own LayoutParams instance, so every thumbnail shares it and
		// matches the plus button's size.
		return mPlusImageView.getLayoutParams();
	}

	private ViewGroup.LayoutParams getPictureDeleteImageParams() {
		// The close icon is 22dp square, converted to pixels and rounded, and pinned top-right
		// inside the frame over the thumbnail.
		final int dimen = Math.round(DimensionUtil.dpToPx(getContext().getResources(), 22));
		return new FrameLayout.LayoutParams(dimen, dimen, Gravity.RIGHT | Gravity.TOP);
	}
}
