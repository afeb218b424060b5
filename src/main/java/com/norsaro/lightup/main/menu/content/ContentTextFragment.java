/*
 * Shows one story in full above its best-ranked comments. The header of an expandable comment list
 * holds the story view followed by a most-popular-comments frame. A loader fetches the comments
 * for the story's id and refills the adapter, and the progress dialog shown at creation is then
 * dismissed. When a child screen returns a story, the story view is rebuilt, and the comments are
 * refetched if their count rose. Back returns the current story and list position to the caller.
 */
package com.norsaro.lightup.main.menu.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppAdapter;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.loader.LoaderBuilder;
import com.norsaro.lightup.main.menu.comment.CommentExpandableAdapter;
import com.norsaro.lightup.model.Comment;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.util.MyUtil;
import com.norsaro.lightup.view.ProgressDialogFragment;
import com.norsaro.lightup.view.story.StoryView;
import com.google.common.collect.Lists;

import java.util.List;

public class ContentTextFragment extends AppFragment<List<Comment>> {

	private Story mStory;
	private StoryView mStoryView;
	private ViewGroup mMostPopularViewGroup;
	
	private CommentExpandableAdapter mAdapter;

	private ExpandableListView mListView;
	private LinearLayout mLayout;

	private ProgressDialogFragment mProgressDialogFragment;
	/**
	 * Set at view creation and cleared by the first finished load. It makes that first fill
	 * invalidate the adapter rather than only notify a change.
	 */
	private boolean isFirstLoad = false;

	
	private int mPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = onCreateView(inflater, container, R.layout.fragment_content_text);

		mStory = getArguments().getParcelable("story");
		// -1 when the caller gave no list position; the value is only echoed back.
		mPosition = getArguments().getInt("list_position", -1);
		
		mMostPopularViewGroup = newMostPopularComments();
		
		mLayout = newLinearLayout();
		mStoryView = initStoryView(mStory);

		// Keeps the story view first and the popular frame second. onActivityResult relies on
		// mStoryView staying a child of mLayout so it can find and replace it.
		mLayout.addView(mStoryView);
		mLayout.addView(mMostPopularViewGroup);

		mListView = findViewById(R.id.commentListView, ExpandableListView.class);
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(mLayout);
		
		List<Comment> comments = Lists.newArrayList();
		// Starts with an empty list; the loader's result replaces it.
		mAdapter = new CommentExpandableAdapter(getActivity(), comments, new LongSparseArray<>(), MyUtil.isMyStory(mStory));
		mAdapter.setShowRank(true);
		mListView.setAdapter(mAdapter);
		getLoaderManager().initLoader(0, getArguments(), this);

		// Reuses a restored dialog rather than creating a second one under the same tag.
		mProgressDialogFragment = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("dialog"); // the one restored with the screen
		if (mProgressDialogFragment == null) mProgressDialogFragment = new ProgressDialogFragment();
		mProgressDialogFragment.show(getFragmentManager(), "dialog");
		
		isFirstLoad = true;
		return v;
	}

	/**
	 * Uses AbsListView.LayoutParams because this layout becomes a list header, and list children
	 * need that type.
	 */
	private LinearLayout newLinearLayout() {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(lp);
		return layout;
	}
	
	private ViewGroup newMostPopularComments() {
		FrameLayout layout = new FrameLayout(getActivity());
		// Inflates the section and attaches it straight into the frame, which is returned.
		LayoutInflater.from(getActivity()).inflate(R.layout.content_most_popular_comments, layout, true);
		return layout;
	}

	/**
	 * Builds a non-clickable story view with full, uncut content. Deleting the story sets
	 * RESULT_OK and closes the activity. Clicks on the content text are switched off after
	 * binding.
	 */
	private StoryView initStoryView(Story story) {
		StoryView storyView = new StoryView(getActivity());
		storyView.setPadding(0, 0, 0, 0);
		storyView.setClickable(false);

		StoryView.Builder builder = new StoryView.Builder(getActivity(), story).setEnableContent(true).setContentTextCut(false)
				.setOnDeleteListener(new StoryView.OnDeleteListener() {

					@Override
					public void onDelete(Story s) {
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					}
				});
		storyView.setBuilder(builder, new ContentTextAdapter(getActivity(), story));
		
		storyView.getHolder().getContentViewHolder().setTextClickable(false);
		storyView.getHolder().getContentViewHolder().setOnClickListener(null);
		
		return storyView;
	}
	
	/**
	 * Change hook only: notifyDataSetChanged writes the captured story's light-ups count into
	 * whatever mStoryView currently is.
	 */
	private class ContentTextAdapter extends AppAdapter<Story, StoryView> {
		private Story mStory;
		
		public ContentTextAdapter(Context context, Story story) {
			super(context);
			mStory = story;
		}
		
		@Override
		public void notifyDataSetChanged() {
			int count = mStory.getLightUpsCount();
			mStoryView.getHolder().getLightUpsViewHolder().setLightUpsTextView(count);
		}
		
	}

	@Override
	public Loader<List<Comment>> onLoaderCreate(int id, Bundle args) {
		// Reads the story from the arguments rather than mStory, so a restarted loader keeps
		// querying the same story id.
		Story story = getArguments().getParcelable("story");
		return new LoaderBuilder<Comment>(getActivity(), Comment.class)
		.setMethod(Request.Method.GET)
		.setURL(URLFactory.toString(URLFactory.URL.COMMENT_BEST, "story_id", story.getId()))
		.buildListLoader();
	}

	@Override
	public void onLoaderFinished(Loader<List<Comment>> loader, List<Comment> data) {
		mAdapter.resetAdapter(getActivity(), data);

		// The first fill invalidates the adapter; later fills, after a restart, only notify a
		// change.
		if (isFirstLoad) {
			mAdapter.notifyDataSetInvalidated();
			isFirstLoad = false;
		} else {
			mAdapter.notifyDataSetChanged();
		}

		// dismiss the dialog on a later pass of the message loop
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mProgressDialogFragment.dismiss();
			}

		});
		
		// The loader is dropped once its data is used, so fetching again needs restartLoader, as
		// in onActivityResult.
		getLoaderManager().destroyLoader(0);
	}


	@Override
	public void destroyRunningLoader() {
		// Tears down the single comment loader, id 0.
		destroyLoaderSafe(0);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// The index is taken before removal so the rebuilt view returns to the same slot, 0,
			// above the popular frame.
			int index = mLayout.indexOfChild(mStoryView);
			Bundle args = data.getExtras();
			if (args != null) {
				Story story = args.getParcelable("story");
				if (story != null) {
					// Comments are refetched only when the count grew, for example from 3 to 5. An
					// equal or lower count keeps the current list.
					if (mStory.getCommentCount() < story.getCommentCount()) {
						getLoaderManager().restartLoader(0, getArguments(), this);
					}
					mLayout.removeView(mStoryView);
					StoryView view = initStoryView(story);
					mLayout.addView(view, index);
					mStory = story;
					mStoryView = view;
				}
			}
		}
	}
	
	@Override
	public AppFragment.BackPressed onBackPressed() {
		// Stores RESULT_CONTENT_VIEW with the list position and the possibly updated story, then
		// lets the base class decide whether to exit.
		Intent intent = new Intent();
		intent.putExtra("list_position", mPosition);
		intent.putExtra("story", mStory);
		getActivity().setResult(RESULT_CONTENT_VIEW, intent);
		return super.onBackPressed();
	}
}
