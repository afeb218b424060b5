/*
 * Drives the app's left menu panel. Once the layout exists, it hands the menu rows to a template
 * and wires the header areas to jump to the journey menu or to a supporters or supporting row. Row
 * clicks come back through onItemClick. The template then highlights the row and reports the
 * chosen menu to the listener set by setOnMenuSelectedListener. The listener must be set after
 * onViewCreated, because the template is created there. updateUser and periodicUserUpdate fill the
 * profile header, request the story count from the server and store the user locally.
 */
package com.norsaro.lightup.main.menu;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.database.service.UserService;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.helper.UserHelper;
import com.norsaro.lightup.net.ImageLoader;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.Logger;
import com.norsaro.lightup.util.image.ImageUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class LeftMenuFragment extends AppFragment<Void> implements AdapterView.OnItemClickListener {
	/**
	 * Drawable alpha runs from 0 to 255, so 100 draws the blurred photo at about 39% opacity
	 * (100/255).
	 */
	private static final int BACKGROUND_ALPHA_DEFAULT = 100;
	private LeftMenuItemTemplate mLeftMenuItemTemplate;
	private MenuFactory.OnMenuSelectedListener mOnMenuSelectedListener;
	private LinearLayout mLeftMenuBackgroundLayout;
	private LinearLayout mStoriesLayout;
	private LinearLayout mSupportersLayout;
	private LinearLayout mSupportingLayout;
	private LinearLayout mUserImageBackgroundLayout;
	private ImageView mUserImageView;
	private TextView mHeroTextView;
	private TextView mNameTextView;
	private TextView mStoriesTextView;
	private TextView mSupportingTextView;
	private TextView mSupportersTextView;

	public interface OnMenuUpdateListener {
		void onUpdate(User user);
	}

	@Override
	public int resource() {
		return R.layout.fragment_left_menu;
	}

	@Override
	public void onViewCreated() {
		mLeftMenuItemTemplate = new LeftMenuItemTemplate(getChildView(),
				MenuFactory.LeftMenu.valueList());
		mLeftMenuItemTemplate.setOnItemClickListener(this);

		mLeftMenuBackgroundLayout = findViewById(R.id.leftMenuBackgroundLayout,
				LinearLayout.class);
		mLeftMenuBackgroundLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Do NOT Remove
				// block the left menu click event
			}
		});

		// This handler and the profile-image handler call the menu listener directly, so they
		// depend on setOnMenuSelectedListener having been called first.
		mStoriesLayout = findViewById(R.id.storiesLayout, LinearLayout.class);
		mStoriesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnMenuSelectedListener.onMenuSelected(MenuFactory.Menu.JOURNEY);
			}
		});

		mSupportersLayout = findViewById(R.id.supportersLayout,
				LinearLayout.class);
		mSupportersLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null menu makes the template look the menu up from the position, highlight
				// that row and notify the listener.
				mLeftMenuItemTemplate.setChangeSelection(
						MenuFactory.LeftMenu.SUPPORTERS.getPosition(), null);
			}
		});

		mSupportingLayout = findViewById(R.id.supportingLayout,
				LinearLayout.class);
		mSupportingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLeftMenuItemTemplate.setChangeSelection(
						MenuFactory.LeftMenu.SUPPORTING.getPosition(), null);
			}
		});

		mUserImageBackgroundLayout = findViewById(
				R.id.userImageBackgroundLayout, LinearLayout.class);

		mUserImageView = findViewById(R.id.userImageView, ImageView.class);
		mUserImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnMenuSelectedListener.onMenuSelected(MenuFactory.Menu.JOURNEY);
			}
		});
		mHeroTextView = findViewById(R.id.heroTextView, TextView.class);
		mNameTextView = findViewById(R.id.nameTextView, TextView.class);
		mStoriesTextView = findViewById(R.id.storiesTextView, TextView.class);
		mSupportingTextView = findViewById(R.id.supportingTextView,
				TextView.class);
		mSupportersTextView = findViewById(R.id.supportersTextView,
				TextView.class);

	}

	/**
	 * The listener is notified before the highlight is updated. For a menu that is not a left-menu
	 * row, setSelection clears every highlight.
	 */
	public void setMainMenu(MenuFactory.Menu menu) {
		if (mOnMenuSelectedListener == null) {
			throw new IllegalArgumentException(
					"call method setOnMenuSelectedListener");
		}

		mOnMenuSelectedListener.onMenuSelected(menu);
		mLeftMenuItemTemplate.setSelection(menu);
	}

	public void setLeftMenuSelected(MenuFactory.Menu menu) {
		mLeftMenuItemTemplate.setSelection(menu);
	}

	/**
	 * A null user is ignored. All three counters are reset to zero first; the supporting and
	 * supporters counts are then filled by the helper, and the story count arrives later from
	 * requestStories.
	 */
	public void updateUser(final User user) {
		if (user != null) {
			final String imageUrl = user.getPhoto().getThumbnailsUrl();

			mStoriesTextView.setText(String.valueOf(0));
			mSupportingTextView.setText(String.valueOf(0));
			mSupportersTextView.setText(String.valueOf(0));

			final UserHelper userHelper = UserHelper.getInstance(user);
			userHelper.setPhotoFromImageView(null, mUserImageView);
			userHelper.setHeroName(mHeroTextView);
			userHelper.setName(mNameTextView);
			userHelper.setSupport(mSupportingTextView, mSupportersTextView);
			// Loads the thumbnail and uses a blurred, translucent copy as the header background.
			// Any failure leaves the header transparent instead.
			ImageLoader.load(imageUrl, new SimpleImageLoadingListener() {
				final List<String> displayedImages = Collections
						.synchronizedList(new LinkedList<String>());

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					setBackground(mUserImageBackgroundLayout, new ColorDrawable(
							Color.TRANSPARENT));
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// A completed load with no bitmap is handled as an IO_ERROR failure, so it
					// ends in the same transparent background.
					if (loadedImage != null) {
						Drawable drawable = ImageUtil
								.createBlurredDrawable(loadedImage);
						drawable.setAlpha(BACKGROUND_ALPHA_DEFAULT);
						setBackground(mUserImageBackgroundLayout, drawable);

						if (!displayedImages.contains(imageUri)) {
							displayedImages.add(imageUri);
						}
					} else {
						onLoadingFailed(
								imageUri,
								view,
								new FailReason(FailReason.FailType.IO_ERROR,
										new FileNotFoundException()));
					}
				}
			});

			requestStories(user);
			saveUser(user);
		}
	}

	/**
	 * A lighter refresh: only the support counts, the story count and the saved copy change, while
	 * the photo, names and background stay as they are.
	 */
	public void periodicUserUpdate(final User user) {
		if (user != null) {
			final UserHelper userHelper = UserHelper.getInstance(user);
			userHelper.setSupport(mSupportingTextView, mSupportersTextView);
			requestStories(user);
			saveUser(user);
		}
	}

	/**
	 * API 16 (JELLY_BEAN) and later use setBackground; older versions fall back to the deprecated
	 * setBackgroundDrawable.
	 */
	private void setBackground(ViewGroup viewGroup, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setJellyBeanBackground(viewGroup, drawable);
		} else {
			setOtherBackground(viewGroup, drawable);
		}
	}

	@TargetApi(value = Build.VERSION_CODES.JELLY_BEAN)
	private void setJellyBeanBackground(ViewGroup viewGroup, Drawable drawable) {
		viewGroup.setBackground(drawable);
	}

	@SuppressWarnings("deprecation")
	private void setOtherBackground(ViewGroup viewGroup, Drawable drawable) {
		viewGroup.setBackgroundDrawable(drawable);
	}

	/**
	 * Save failures are only logged at debug level, so the screen update carries on even if local
	 * storage fails.
	 */
	private void saveUser(User user) {
		UserService service = new UserService();
		try {
			service.save(user);
		} catch (Exception e) {
			Logger.d(e.toString());
		}
	}

	/**
	 * Asks the STORY_COUNT endpoint for this user's id and writes the returned number, converted
	 * to a long, into the stories counter when the response arrives.
	 */
	private void requestStories(User user) {
		RequestExecutor.executeJSON(
				URLFactory.create(URLFactory.URL.STORY_COUNT, "user_id", user.getId()),
				new ResponseAdapter<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String stories = String.valueOf(ResponseDataManager
								.toLong(response));
						mStoriesTextView.setText(stories);
					}
				});
	}

	/**
	 * Both the fragment and the template keep the same listener. The template must already exist,
	 * so this cannot run before onViewCreated.
	 */
	public void setOnMenuSelectedListener(MenuFactory.OnMenuSelectedListener l) {
		mOnMenuSelectedListener = l;
		mLeftMenuItemTemplate.setOnMenuChangedListener(l);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Calls from the template arrive with a null parent. Only the position is used, and a null
		// menu lets the template resolve the menu from it.
		mLeftMenuItemTemplate.setChangeSelection(position, null);
	}

}
