/*
 * Shows a story's photos in a swipeable pager of zoomable views, opening at the page index given
 * in the arguments. A panel holds the story's text, light-ups count and comment count. When a
 * child screen returns an updated story, it replaces the held one and the panel is rebound.
 * Pressing back hands the current story and the caller's list position back as the activity
 * result.
 */
package com.norsaro.lightup.main.menu.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppAdapter;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.main.tag.TagHelper;
import com.norsaro.lightup.model.Comment;
import com.norsaro.lightup.model.CommonImageSet;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.net.ImageLoader;
import com.norsaro.lightup.view.story.StoryClickFactory;
import com.norsaro.lightup.view.story.StoryView;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ContentImageFragment extends AppFragment<List<Comment>> {

	/**
	 * Current story. It is replaced when a child screen returns a newer one and is sent back as
	 * the result on back.
	 */
	private Story mStory;
	/**
	 * Row of the story in the caller's list, or -1 when absent. It is only echoed back so the
	 * caller can update that row.
	 */
	private int mPosition;
	
	private LinearLayout mTextLinearLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = onCreateView(inflater, container, R.layout.fragment_content_image);
		// "position" is the photo to open. "list_position" is a separate value that is only passed
		// back.
		int index = getArguments().getInt("position");
		mStory = getArguments().getParcelable("story");
		mPosition = getArguments().getInt("list_position", -1);
		mTextLinearLayout = findViewById(R.id.textLinearLayout, LinearLayout.class);

		// The text panel starts hidden whatever the layout says. setTextVisibility fades it in and
		// out.
		mTextLinearLayout.setVisibility(View.GONE);

		showContentImage(findViewById(R.id.pager, ViewPager.class), mStory.getPhotos(), index);
		
		setStoryViews();
		
		return v;
	}

	
	/**
	 * Binds the buttons, text and counts to mStory. It runs again after an updated story arrives,
	 * so every listener is rebuilt around the new object. The comment button and the comment area
	 * each get their own listener from the factory.
	 */
	private void setStoryViews() {
		StoryClickFactory factory = StoryClickFactory.getInstance(getActivity(), mStory);
		
		findViewById(R.id.lightUpsButton).setSelected(mStory.isGaveLight());
		// The light-ups listener gets an adapter whose only job is to rewrite the count label when
		// it is notified.
		findViewById(R.id.lightUpsButton).setOnClickListener(factory.newLightUpsListener(new ContentImageAdapter(getActivity(), mStory)));
		
		findViewById(R.id.commentButton).setOnClickListener(factory.newCommentListener());
		findViewById(R.id.commentViewLayout).setOnClickListener(factory.newCommentListener());
		
		TextView contentTextView = findViewById(R.id.contentTextView, TextView.class);
		contentTextView.setText(mStory.getContent());
		// ScrollingMovementMethod lets long content scroll inside the TextView.
		contentTextView.setMovementMethod(new ScrollingMovementMethod());
		
		TagHelper.addAllLinks(contentTextView, mStory.getTaggedUsers(), true);
		findViewById(R.id.lightsUpsTextView, TextView.class).setText(getString(R.string.format_light_ups, mStory.getLightUpsCount()));
		findViewById(R.id.commentsTextView, TextView.class).setText(getString(R.string.format_comments, mStory.getCommentCount()));
	}


	/**
	 * Used only as a change hook: notifyDataSetChanged rewrites the light-ups label from the
	 * story's count instead of refreshing a list. It keeps the story it was built with, which is
	 * why setStoryViews builds a new one whenever mStory is replaced.
	 */
	private class ContentImageAdapter extends AppAdapter<Story, StoryView> {
		private Story mStory;
		
		public ContentImageAdapter(Context context, Story story) {
			super(context);
			mStory = story;
		}
		
		@Override
		public void notifyDataSetChanged() {
			int count = mStory.getLightUpsCount();
			ContentImageFragment.this.findViewById(R.id.lightsUpsTextView, TextView.class).setText(getString(R.string.format_light_ups, count));
		}
		
	}
	
	/**
	 * A visible panel fades out and becomes GONE; any other state fades in to VISIBLE. The
	 * animation starts before the visibility change so it plays on the view.
	 */
	private void setTextVisibility() {
		if(mTextLinearLayout.getVisibility() == View.VISIBLE){
			Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
			mTextLinearLayout.startAnimation(fadeOut);
			
			mTextLinearLayout.setVisibility(View.GONE);
		}else{
			Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
			mTextLinearLayout.startAnimation(fadeIn);

			mTextLinearLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The current item is set after the adapter so the index names a real page. An offscreen limit
	 * of 1 keeps only the neighbouring pages alive, which caps how many full-size images stay
	 * loaded.
	 */
	private void showContentImage(ViewPager pager, List<CommonImageSet> photos, int index) {
		PhotoViewPagerAdapter adapter = new PhotoViewPagerAdapter(photos);
		pager.setAdapter(adapter);
		pager.setCurrentItem(index, true);
		pager.setOffscreenPageLimit(1);
	}
	
	/**
	 * The comment label is set directly from the returned story, and then setStoryViews rebinds
	 * every view from it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bundle args = data.getExtras();
			if (args != null) {
				Story story = args.getParcelable("story");
				if (story != null) {
					findViewById(R.id.commentsTextView, TextView.class).setText(getString(R.string.format_comments, story.getCommentCount()));
					mStory = story;
					setStoryViews();
				}
			}
		}
	}

	/**
	 * Creates one PhotoView per photo on demand and removes it when the pager drops the page. The
	 * view itself is the page key, so isViewFromObject compares identity.
	 */
	private class PhotoViewPagerAdapter extends PagerAdapter {

		private List<CommonImageSet> mPhotos;

		public PhotoViewPagerAdapter(List<CommonImageSet> sets) {
			mPhotos = sets;
		}

		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {

			CommonImageSet images = mPhotos.get(position);

			ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
			lp.width = images.getWidth();
			lp.height = images.getHeight();

			PhotoView view = new PhotoView(container.getContext());
			// The adapter must add the view to the container itself; the pager only tracks the
			// returned object.
			container.addView(view);
			load(view, images);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof PhotoView) {
				PhotoView view = (PhotoView)object;
				try {
					// Frees the page's bitmap. A missing or non-bitmap drawable throws here and is
					// only logged, and the view is removed either way.
					Bitmap bitmap = ((BitmapDrawable)view.getDrawable()).getBitmap();
					bitmap.recycle();
				} catch (Exception e) {
					Log.e("ContentImageFragment", e.toString());
				}
			}
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Requests the original-size image, unrounded and fit-centred, at the width and height
		 * stated by the image set.
		 */
		public void load(PhotoView imageView, CommonImageSet images) {
			ImageLoader.Options options = new ImageLoader.Options();
			options.type = ImageLoader.ImageSizeType.ORIGINAL;
			options.isRounded = false;
			options.outWidth = images.getWidth();
			options.outHeight = images.getHeight();
			options.scaleType = ImageView.ScaleType.FIT_CENTER;
			ImageLoader.get(imageView, images, options);
		}
	}


	@Override
	public AppFragment.BackPressed onBackPressed() {
		// Stores RESULT_CONTENT_VIEW with the list position and current story, then leaves the
		// exit decision to the base class.
		Intent intent = new Intent();
		intent.putExtra("list_position", mPosition);
		intent.putExtra("story", mStory);
		getActivity().setResult(RESULT_CONTENT_VIEW, intent);
		return super.onBackPressed();
	}
	
	
}
