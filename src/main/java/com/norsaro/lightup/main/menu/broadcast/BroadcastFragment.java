/*
 * Lets the user write a story with hashtags and tagged users, pick pictures and past keywords in
 * other screens, and switch Twitter and Facebook sharing on or off. Picks come back through
 * onActivityResult, with each menu item's ordinal used as the request code. Tapping post uploads
 * the chosen pictures one after another: each ImageResponseAdapter response starts the next upload
 * through mFileList and mNthFile, and after the last one the story form is sent with the collected
 * image ids. A mission in the arguments sends the post through a separate adapter that shows badge
 * or participation dialogs, and keyboard events resize the editor's maximum line count.
 */
package com.norsaro.lightup.main.menu.broadcast;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.database.service.UserService;
import com.norsaro.lightup.main.dialog.MissionPopUpDialog;
import com.norsaro.lightup.main.dialog.NewBadgePopUpDialog;
import com.norsaro.lightup.main.dialog.PopUpDialog;
import com.norsaro.lightup.main.menu.keywords.PastKeywords;
import com.norsaro.lightup.main.tag.TagConstant;
import com.norsaro.lightup.main.tag.TagHelper;
import com.norsaro.lightup.main.tag.TaggableEditText;
import com.norsaro.lightup.model.CommonImageSet;
import com.norsaro.lightup.model.Language;
import com.norsaro.lightup.model.Mission;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.form.KeywordForm;
import com.norsaro.lightup.model.form.PictureForm;
import com.norsaro.lightup.model.form.StoryCreateForm;
import com.norsaro.lightup.model.form.StoryImageForm;
import com.norsaro.lightup.model.helper.StoryCreateHelper;
import com.norsaro.lightup.net.ImageLoader;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.net.volley.request.MultiPartRequest;
import com.norsaro.lightup.util.ActivityUtil;
import com.norsaro.lightup.util.CollectionUtils;
import com.norsaro.lightup.util.DimensionUtil;
import com.norsaro.lightup.util.FacebookUtil;
import com.norsaro.lightup.util.LanguageUtil;
import com.norsaro.lightup.util.MapUtil;
import com.norsaro.lightup.util.SoftKeyboardUtil;
import com.norsaro.lightup.util.StringUtil;
import com.norsaro.lightup.util.ToastSingleton;
import com.norsaro.lightup.util.TwitterUtil;
import com.norsaro.lightup.view.ProgressDialogFragment;
import com.facebook.Session;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;

import org.json.JSONObject;

/**
 * Fragment for the broadcasting of stories.
 * <p/>
 * This screen uses a layout called {@link OverlayLayout} that holds the previous keywords this screen will use.
 * This also holds the picture related to the story and the social network integrations of twitter and facebook
 */
public class BroadcastFragment extends AppFragment<Void> implements BroadcastItemListener, SoftKeyboardUtil.SoftKeyboardStateListener, TagConstant {
	private OverlayLayout mOverlayLayout;
	private TaggableEditText mContentEditText;
	/**
	 * Pictures chosen in the gallery; each gallery result adds to it, and it is read when posting.
	 */
	private Queue<PictureForm> mPictureForms;
	/**
	 * Insertion-ordered keywords; each keyword-screen result replaces it wholesale, and the
	 * overlay's remove listener prunes it.
	 */
	private Set<KeywordForm> mKeywordForms;
	/**
	 * Reused list that addAllHashTags rebuilds from the current text.
	 */
	private List<String> mHashTags;
	/**
	 * Image ids returned by the server for the uploaded pictures; cleared before each post and
	 * filled by ImageResponseAdapter.
	 */
	private Set<StoryImageForm> mStoryImageForms;
	private ProgressDialogFragment mProgressDialogFragment;
	private String mTitle;
	/**
	 * Index in mFileList of the next picture to upload; it advances each time an upload starts.
	 */
	private int mNthFile;
	/**
	 * Local paths of the pictures to upload, copied from mPictureForms on each post.
	 */
	private ArrayList<String> mFileList = new ArrayList<>();
	/**
	 * Stays null until requestWritingLanguage gets a response; while null, getWritingLanguage
	 * falls back to the device locale.
	 */
	private Language mWritingLanguage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLoaderManager().initLoader(loaderId(), null, this);
		// Asynchronous, so the writing language may still be unknown when the user posts.
		requestWritingLanguage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = onCreateView(inflater, container, R.layout.fragment_broadcast);
		mOverlayLayout = (OverlayLayout) findViewById(R.id.overlayLayout);
		mOverlayLayout.setItemClickListener(this);
		// The plus view opens the gallery the same way the GALLERY menu item does.
		mOverlayLayout.setOnPlusViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(v, BroadcastMenu.GALLERY);
			}
		});
		mOverlayLayout.setOnRemoveKeywords(new PastKeywords.RemoveKeywordsListener() {
			@Override
			public void remove(long id, String item) {
				// Drops each keyword form whose id and text both match the removed item.
				for(Iterator<KeywordForm> it = mKeywordForms.iterator(); it.hasNext();) {
					KeywordForm keywordForm = it.next();
					if (keywordForm.getId() == id && item.equals(keywordForm.getKeyword())) {
						it.remove();
						mKeywordForms.remove(keywordForm);
					}
				}
			}
		});

		mContentEditText = (TaggableEditText) findViewById(R.id.contentEditText);
		setMissionHashTags();
		// The collections are created anew each time the view is created.
		mPictureForms = new ConcurrentLinkedQueue<>();
		mKeywordForms = Sets.newLinkedHashSet();
		mHashTags = Lists.newArrayList();
		mStoryImageForms = Sets.newLinkedHashSet();
		getActionBarLayout().setOnPostClickListener(new BroadcastClickListener());
		// Keyboard open and close events on the container drive the two max-line calculations
		// below.
		SoftKeyboardUtil keyboard = new SoftKeyboardUtil(findViewById(R.id.container));
		keyboard.addSoftKeyboardStateListener(this);
		return v;
	}

	@Override
	public BackPressed onBackPressed() {
		BackPressed back;
		// An open tagging user list closes first, and NOTHING tells BroadcastActivity not to leave
		// the screen.
		if (mContentEditText.isUserListVisible()) {
			mContentEditText.hideUserList();
			back = BackPressed.NOTHING;
		} else {
			back = super.onBackPressed();
		}
		return back;
	}

	@Override
	public void onSoftKeyboardOpened(int keyboardHeightInPx) {
		Rect rect = new Rect();
		int editTextStartingPoint = 0, imageViewStartingPoint = 0;
		int lineSize = (int) mContentEditText.getTextSize();

		// If a view is not visible its starting point stays 0.
		if (mContentEditText.getGlobalVisibleRect(rect)) {
			editTextStartingPoint = rect.top;
		}

		if (mOverlayLayout.getPictureImageViewGlobalVisibleRect(rect)) {
			imageViewStartingPoint = rect.top;
		}

		int margin = 3;
		int linePaddingsInPx = lineSize * margin;
		// Space between the editor top and the picture row, less three lines of padding, counted
		// in lines. Example: text size 40, editor top 200, picture top 800 gives abs(800 - 200 -
		// 120) = 480, so 12 lines.
		int availableSpace = Math.abs(imageViewStartingPoint - editTextStartingPoint - linePaddingsInPx);
		int remainingLines = availableSpace / lineSize;

		mContentEditText.setMaxLines(remainingLines);
	}

	@Override
	public void onSoftKeyboardClosed() {
		Rect rect = new Rect();
		int editTextStartingPoint = 0, imageViewStartingPoint = 0;
		int lineSize = (int) mContentEditText.getTextSize();
		int remainingLines;

		if (mContentEditText.getGlobalVisibleRect(rect)) {
			editTextStartingPoint = rect.top;
		}

		if (mOverlayLayout.getPictureImageViewGlobalVisibleRect(rect)) {
			imageViewStartingPoint = rect.top;
		}

		// With the keyboard closed the padding is four lines without pictures and five with them.
		// Example: text size 40, editor top 200, picture top 800 and pictures present gives
		// abs(600 - 200) = 400, so 10 lines.
		if (mOverlayLayout.isPictureFormSetEmpty()) {
			int margin = 4;
			int linePaddingsInPx = lineSize*margin;
			int availableSpace = Math.abs(imageViewStartingPoint - editTextStartingPoint - linePaddingsInPx);
			remainingLines = availableSpace/lineSize;
		} else {
			int margin = 5;
			int linePaddingsInPx = lineSize*margin;
			int availableSpace =  Math.abs(imageViewStartingPoint - editTextStartingPoint - linePaddingsInPx);
			remainingLines = availableSpace/lineSize;
		}

		mContentEditText.setMaxLines(remainingLines);
	}

	@Override
	public void onItemClick(View v, BroadcastMenu item) {
		Bundle b;

		// Each item that opens a screen uses its ordinal as the request code, which
		// onActivityResult maps back to the item.
		switch (item) {
			case GALLERY:
				b = new Bundle();
				// The gallery gets multi-select mode, the mission and the current picks under
				// "data".
				b.putBoolean("single", false);
				b.putParcelable("mission", getMission());
				b.putParcelableArrayList("data", Lists.newArrayList(mPictureForms));
				startActivityForResult(AppIntentFactory.get(AppIntentFactory.Keys.PICTURE, b), item.ordinal());
				ActivityUtil.hideKeyboard(getActivity());
				break;
			case KEYWORD:
				b = new Bundle();
				// The keyword screen gets the current keywords and returns the full new selection.
				b.putParcelableArrayList("data", Lists.newArrayList(mKeywordForms));
				startActivityForResult(AppIntentFactory.get(AppIntentFactory.Keys.KEYWORDS, b), item.ordinal());
				ActivityUtil.hideKeyboard(getActivity());
				break;
			case FACEBOOK:
				// The selection is toggled first; a progress dialog and a publish request follow
				// only when it is switched on, and cancelling the dialog switches it back off.
				mOverlayLayout.setFacebookSelected(!mOverlayLayout.isFacebook());
				if (mOverlayLayout.isFacebook()) {
					mProgressDialogFragment = new ProgressDialogFragment();
					mProgressDialogFragment.show(getChildFragmentManager(), "dialog", new ProgressDialogFragment.ProgressDialogCallback() {
						@Override
						public void onCancel() {
							mOverlayLayout.setFacebookSelected(false);
						}
					});
					FacebookUtil.requestFacebookPost(getActivity(), new BroadcastFacebookCallback());
				}
				break;
			case TWITTER:
				// Same toggle flow as Facebook; the callback confirms or clears the selection.
				mOverlayLayout.setTwitterSelected(!mOverlayLayout.isTwitter());
				if (mOverlayLayout.isTwitter()) {
					mProgressDialogFragment = new ProgressDialogFragment();
					mProgressDialogFragment.show(getChildFragmentManager(), "dialog", new ProgressDialogFragment.ProgressDialogCallback() {
						@Override
						public void onCancel() {
							mOverlayLayout.setTwitterSelected(false);
						}
					});
					TwitterUtil.broadcastStory(new BroadcastTwitterCallback());
				}
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The active Facebook session gets every result first so that its login or permission flow
		// can finish.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(getActivity(), requestCode, resultCode, data);
		}

		// Only request codes that fit the menu are handled; results without extras leave the
		// current picks unchanged.
		if (requestCode >= 0 && requestCode <= BroadcastMenu.values().length) {
			BroadcastMenu menu = BroadcastMenu.valueOf(requestCode);
			switch (menu) {
				case GALLERY:
					if (data != null && data.getExtras() != null) {
						addAllPictureForm(data.getExtras());
					}
					break;
				case KEYWORD:
					if (data != null && data.getExtras() != null) {
						addAllKeywordForm(data.getExtras());
					}
					break;
			}
		}
	}

	/**
	 * Sets the hashtag for participating in the mission
	 */
	private void setMissionHashTags() {
		Mission mission = getMission();
		String title = getArguments().getString("logo");
		// Only a "PARTICIPATE" launch with a mission pre-fills the mission hashtag and places the
		// cursor after it.
		if ("PARTICIPATE".equals(Strings.nullToEmpty(title)) && mission != null) {
			mContentEditText.setText(mission.getHashTag());
			mContentEditText.setSelection(mContentEditText.getText().length());
		}
	}

	/**
	 * Adds all images to the set after fetching the result from Gallery
	 */
	private void addAllPictureForm(Bundle b) {
		final List<PictureForm> dataSet = b.getParcelableArrayList("data");
		// Appends the returned pictures to the queue, then rebuilds the overlay from the whole
		// queue.
		mPictureForms.addAll(dataSet);
		mOverlayLayout.buildPicture(mPictureForms);
	}

	/**
	 * Replaces the keywords with the result of past keywords
	 */
	private void addAllKeywordForm(Bundle b) {
		final List<KeywordForm> dataSet = b.getParcelableArrayList("data");
		// Replaces, rather than merges, because the keyword screen was given the current set.
		mKeywordForms = Sets.newLinkedHashSet(dataSet);
		mOverlayLayout.buildKeyword(mKeywordForms);
	}

	/**
	 * Adds all hashtags of the content to the list
	 */
	private List<String> addAllHashTags() {
		CharSequence content = mContentEditText.getText();

		mHashTags.clear(); // the content as it reads now, also when posting again after a failure
		// The pattern matches one or more '#' followed by word characters. A run of '#' collapses
		// to one, and repeats are skipped, keeping first-seen order. Example: "##fun and #fun #a1"
		// gives ["#fun", "#a1"].
		Matcher m = TagHelper.findMatches(content, "#+(\\d|\\w)+");
		while (m.find()) {
			String hashTag = content.subSequence(m.start(), m.end()).toString().replaceAll("#+", "#");
			if (!mHashTags.contains(hashTag)) {
				mHashTags.add(hashTag);
			}
		}

		return mHashTags;
	}

	/**
	 * Creates the {@link com.norsaro.lightup.model.form.StoryCreateForm} sent with the broadcast
	 */
	private StoryCreateForm createForm() {
		StoryCreateForm form = StoryCreateForm.of(getTitleText(), getContentText());
		if (CollectionUtils.isNonEmpty(mKeywordForms)) {
			form.setKeywords(StoryCreateHelper.fromKeywords(mKeywordForms));
		}
		// addAllHashTags runs inside the condition, so mHashTags is fresh when it is passed on the
		// next line.
		if (CollectionUtils.isNonEmpty(addAllHashTags())) {
			form.setHashTags(StoryCreateHelper.fromHashTags(mHashTags));
		}
		if (CollectionUtils.isNonEmpty(mStoryImageForms)) {
			form.setImageIds(StoryCreateHelper.fromImages(mStoryImageForms));
		}
		// Keywords, hashtags and image ids are set only when non-empty, but both share flags are
		// always sent.
		form.setShareTwitter(mOverlayLayout.isTwitter());
		form.setShareFacebook(mOverlayLayout.isFacebook());
		return form;
	}

	/**
	 * Uploads an image to the server
	 */
	private void requestImage(String file) {
		MultiPartRequest request = new MultiPartRequest(URLFactory.create(URLFactory.URL.BROADCAST_IMAGE), new ImageResponseAdapter());
		// Uploads the file as the multipart field "image"; the ImageResponseAdapter response moves
		// the chain on.
		request.setFile("image", new File(file));
		int numProcessors = Runtime.getRuntime().availableProcessors();
		// Uses at least one thread even if the processor count comes back zero or negative.
		numProcessors = (numProcessors > 0 ? numProcessors : 1);
		ExecutorService executor = MultiPartRequest.newFixedThreadPool(numProcessors);
		executor.execute(request);
		executor.shutdown(); // its threads end once the upload is done
	}

	/**
	 * Request for hashtags, title, content, keywords, images to be broadcasted to server
	 */
	private void requestBroadcast() {
		Map<String, String> param = Maps.newHashMap();
		// Tagged users are sent only when the editor holds any.
		String taggedUserFormat = TagHelper.toPostFormat(mContentEditText.getTaggedUsers());
		if(!Strings.isNullOrEmpty(taggedUserFormat)) {
			param.put("tagged_user_ids", taggedUserFormat);
		}
		param.putAll(MapUtil.toMap(createForm()));

		// A mission adds its id and switches to the adapter that shows mission dialogs; both paths
		// post to the same endpoint in the writing language.
		if (getMission() != null) {
			param.put("mission_id", String.valueOf(getMission().getId()));
			RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.BROADCAST, getWritingLanguage()), param, new MissionBroadcastResponseAdapter());
		} else {
			RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.BROADCAST, getWritingLanguage()), param, new BroadcastResponseAdapter());
		}
	}

	/**
	 * Gets the user's chosen writing language
	 */
	private int getWritingLanguage() {
		int writingId;
		// Falls back to the id that LanguageUtil maps from the current locale.
		if (mWritingLanguage == null) {
			Locale locale = getCurrentLocale();
			writingId = LanguageUtil.getLanguageId(locale);
		} else {
			writingId = mWritingLanguage.getId();
		}

		return writingId;
	}

	/**
	 * Requests user's writing language
	 */
	private void requestWritingLanguage() {
		UserService service = new UserService();
		User user = service.get();
		// With no stored user no request is made, so the locale fallback applies.
		if (user != null) {
			RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.USER_LANGUAGE_WRITING, "user_id", user.getId()), new ResponseAdapter<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					mWritingLanguage = ResponseDataManager.dataToObject(jsonObject, Language.class);
				}
			});
		}
	}

	private final class ImageResponseAdapter extends ResponseAdapter<JSONObject> {
		@Override
		public void onResponse(JSONObject jsonObject) {
			StoryImageForm imageForm = ResponseDataManager.dataToObject(jsonObject, StoryImageForm.class);
			mStoryImageForms.add(imageForm);

			// Chains the uploads. Example with 3 files: the click uploads index 0 and sets
			// mNthFile to 1. Responses then upload index 1, then index 2, and once mNthFile is 3
			// (3 > 3 is false) the story is sent.
			if(mFileList.size() > mNthFile) {
				requestImage(mFileList.get(mNthFile));
				mNthFile++;
			} else {
				requestBroadcast();
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			if(error.toString().contains(FileNotFoundException.class.getSimpleName())) {
				// The toast is posted to the main looper so that it shows on the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						ToastSingleton.show("FileNotFoundException");
					}
				});
			}

			// Any upload error ends the chain: an error dialog shows, the story is not sent and
			// the progress dialog closes.
			PopUpDialog dialog = new PopUpDialog(getActivity());
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(R.string.error_no_server_response);
			dialog.show();
			if (mProgressDialogFragment != null) {
				mProgressDialogFragment.dismiss();
			}
		}
	}

	private final class BroadcastResponseAdapter extends ResponseAdapter<JSONObject> {
		@Override
		public void onResponse(JSONObject jsonObject) {
			final Story story = ResponseDataManager.dataToObject(jsonObject, Story.class);
			PopUpDialog dialog = new PopUpDialog(getActivity());
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(R.string.msg_broadcast_ok);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The story reaches the caller only after the success dialog is dismissed.
					performOnDismiss(story);
				}
			});
			dialog.show();
		}

		/**
		 * Performs onDismiss of PopUpDialog and sets the result
		 */
		private void performOnDismiss(Story story) {
			Bundle b = new Bundle();
			b.putParcelable("story", story);
			Intent result = new Intent();
			result.putExtras(b);
			// Returns the created story under "story" with RESULT_BROADCAST, then closes the
			// screen.
			getActivity().setResult(RESULT_BROADCAST, result);
			getActivity().finish();
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			ToastSingleton.show(getErrorData());
		}

		@Override
		public void onEndResponse() {
			// Runs after the response or error, closing the posting progress dialog.
			mProgressDialogFragment.dismiss();
		}
	}

	private final class MissionBroadcastResponseAdapter extends ResponseAdapter<JSONObject> {
		@Override
		public void onResponse(JSONObject jsonObject) {
			JSONObject data = jsonObject.optJSONObject("data");
			// The value -1 means the response carried no partake count.
			int partakeCount = -1;

			if (data != null) {
				partakeCount = data.optInt("partake_count", -1);
			}

			String title = getArguments().getString("logo");
			Mission mission = getMission();
			// Dialogs show only for a "PARTICIPATE" launch with a mission.
			if ("PARTICIPATE".equals(Strings.nullToEmpty(title)) && mission != null) {
				PopUpDialog dialog;
				// A count of zero or more picks the badge at that index and shows a new-badge
				// dialog.
				if (partakeCount > -1) {
					dialog = new NewBadgePopUpDialog(getActivity(), NewBadgePopUpDialog.TYPE.MISSION);
					CommonImageSet image = mission.getMissionBadges().get(partakeCount).getPhoto();
					dialog.setTitle(R.string.dialog_new_badge);
					dialog.setMessage("\"" + mission.getTitle() + "\"");
					dialog.setImage(image, getImageOptions(180, 180, true));
					((NewBadgePopUpDialog) dialog).setSponsor(mission.getCompany());
				} else {
					dialog = new MissionPopUpDialog(getActivity());
					// The participation dialog uses the first photo, or none if there are none,
					// and the first logo.
					CommonImageSet mainImage = mission.getPhotos().isEmpty() ? null : mission.getPhotos().get(0);
					CommonImageSet logo = mission.getLogos().get(0);
					dialog.setTitle(R.string.dialog_mission_participated);
					dialog.setImage(mainImage, getImageOptions(305, 195, false));
					((MissionPopUpDialog) dialog).setLogoImage(logo, getImageOptions(305, 75, false));
					((MissionPopUpDialog) dialog).setSponsor(mission.getCompany());
				}
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						// Returns RESULT_BROADCAST with an empty intent, since no story is passed
						// back here.
						getActivity().setResult(RESULT_BROADCAST, new Intent());
						getActivity().finish();
					}
				});
				dialog.show();
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			ToastSingleton.show(getErrorData());
		}

		@Override
		public void onEndResponse() {
			mProgressDialogFragment.dismiss();
		}

		/**
		 * Sets up image options for multiple types of image sizes
		 */
		private ImageLoader.Options getImageOptions(int width, int height, boolean round) {
			// Converts the dp sizes to pixels and loads the original image size, fitted centred,
			// rounded if asked.
			ImageLoader.Options normal = new ImageLoader.Options();
			normal.type = ImageLoader.ImageSizeType.ORIGINAL;
			normal.isRounded = round;
			normal.outWidth = (int) DimensionUtil.dpToPx(getResources(), width);
			normal.outHeight = (int) DimensionUtil.dpToPx(getResources(), height);
			normal.scaleType = ImageView.ScaleType.FIT_CENTER;
			return normal;
		}
	}

	private class BroadcastClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Content that is empty after trimming is refused with a toast, and nothing is sent.
			if (!Strings.isNullOrEmpty(getContentText().trim())) {
				Bundle b = new Bundle();
				// The "cancel" flag set to false is passed to the posting progress dialog.
				b.putBoolean("cancel", false);
				mProgressDialogFragment = new ProgressDialogFragment();
				mProgressDialogFragment.setArguments(b);
				mProgressDialogFragment.show(getChildFragmentManager(), "broadcast");

				mStoryImageForms.clear(); // the pictures go up again with each post
				if(CollectionUtils.isNonEmpty(mPictureForms)){
					// Takes a snapshot of the picture paths for this post; the chain reads only
					// this list.
					mFileList.clear();
					for(PictureForm form : mPictureForms) {
						mFileList.add(form.getPath());
					}
					mNthFile = 0;
					// Starts the first upload here, and ImageResponseAdapter uploads the rest.
					requestImage(mFileList.get(mNthFile));
					mNthFile++;
				} else {
					requestBroadcast();
				}
			} else {
				ToastSingleton.show(R.string.error_empty_title_content);
			}
		}
	}

	public Mission getMission() {
		Bundle b = getArguments();
		// Null when the fragment was created without arguments.
		return b != null ? (Mission) b.getParcelable("mission") : null;
	}

	public String getTitleText() {
		return mTitle;
	}

	public String getContentText() {
		return StringUtil.toString(mContentEditText);
	}

	private class BroadcastTwitterCallback implements TwitterUtil.TwitterCallback {
		@Override
		public String getCallbackUrl() {
			return null;
		}

		@Override
		public void onCallSuccess() {
			// Success or failure sets the final Twitter selection, and both close the progress
			// dialog.
			mOverlayLayout.setTwitterSelected(true);
			onCallEnd();
		}

		@Override
		public void onCallFail() {
			mOverlayLayout.setTwitterSelected(false);
			onCallEnd();
		}

		private void onCallEnd() {
			if (mProgressDialogFragment != null) {
				mProgressDialogFragment.dismiss();
			}
		}
	}

	private class BroadcastFacebookCallback extends FacebookUtil.FacebookPublishCallback {
		@Override
		public void onResponse(JSONObject jsonObject) {
			mOverlayLayout.setFacebookSelected(true);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Shows the error message when there is one, then clears the Facebook selection.
			if (error != null) {
				ToastSingleton.show(error.getMessage());
			}
			mOverlayLayout.setFacebookSelected(false);
		}

		@Override
		public void onEndResponse() {
			if (mProgressDialogFragment != null) {
				mProgressDialogFragment.dismiss();
			}
		}
	}
}
