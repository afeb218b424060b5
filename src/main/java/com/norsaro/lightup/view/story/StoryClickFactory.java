/*
 * Builds the click handlers for one story row. A single shared instance holds the context, story
 * and position from the latest getInstance call, and each new... method copies that state into a
 * fresh listener. The listeners open the content, image or comment screens, toggle a light-up with
 * an optimistic change that the server reply confirms or an error reverts, or open a chain of
 * dialogs for share, report and delete. Always call getInstance right before the new... methods,
 * because they read whatever the shared instance last stored.
 */
package com.norsaro.lightup.view.story;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.app.AppAdapter;
import com.norsaro.lightup.app.AppConstant;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.main.dialog.PopUpDialog;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.model.helper.UserHelper;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.FacebookUtil;
import com.norsaro.lightup.util.ToastSingleton;
import com.norsaro.lightup.util.TwitterUtil;

import org.json.JSONObject;

public final class StoryClickFactory implements AppConstant {

    /**
     * Selects the more-menu entries: MINE shows all three items, while OTHERS leaves out DELETE.
     */
    public enum StoryType {
        MINE,
        OTHERS,
    }

    //-----------------------------------------------------
    // Factory
    //-----------------------------------------------------

    private static StoryClickFactory sInstance;

    /**
     * Reuses the one lazily created instance and overwrites its context and story. Position resets
     * to -1, and an adapter stored by an earlier call stays as it was.
     */
    public static StoryClickFactory getInstance(Context context, Story story) {
        if (sInstance == null) {
            sInstance = new StoryClickFactory();
        }
        sInstance.set(context, story);
        return sInstance;
    }

    /**
     * Same as the two-argument form but also stores the adapter. Position still resets to -1.
     */
    public static StoryClickFactory getInstance(Context context, Story story, AppAdapter adapter) {
        if (sInstance == null) {
            sInstance = new StoryClickFactory();
        }
        sInstance.set(context, story, adapter);
        return sInstance;
    }

    /**
     * Stores the position that the comment, content, image and text-cut handlers pass on as
     * "list_position". Any adapter stored earlier stays as it was.
     */
    public static StoryClickFactory getInstance(Context context, Story story, int position) {
        if (sInstance == null) {
            sInstance = new StoryClickFactory();
        }
        sInstance.set(context, story, position);
        return sInstance;
    }

    /**
     * The light-ups listener uses the adapter passed here, not the one stored by getInstance.
     */
    public View.OnClickListener newLightUpsListener(AppAdapter adapter) {
        return new LightUpsClickListener(getContext(), getStory(), adapter);
    }

    public View.OnClickListener newCommentListener() {
        // Each listener receives the current context, story and position through its constructor,
        // so a later getInstance call does not change listeners that are already attached.
        return new CommentClickListener(getContext(), getStory(), mPosition);
    }

    public View.OnClickListener newContentListener() {
        return new ContentTextClickListener(getContext(), getStory(), mPosition);
    }

    public View.OnClickListener newContentImageListener() {
        return new ContentImageClickListener(getContext(), getStory(), mPosition);
    }

    public View.OnClickListener newMoreListener(StoryType type, StoryView.OnDeleteListener listener) {
        return new MoreClickListener(getContext(), getStory(), type, listener);
    }

    public View.OnClickListener newUserListener() {
        // getStory() must be non-null here, because its user is read right away.
        return new UserHelper.UserClickListener(getContext(), getStory().getUser());
    }

    public ClickableSpan newClickableSpan() {
        return new TextCutClickableSpan(getContext(), getStory(), mPosition);
    }

    //-----------------------------------------------------
    // Constructor
    //-----------------------------------------------------
    private Context mContext;
    private Story mStory;
    /**
     * -1 when the instance was set without a position, for example through the two-argument
     * getInstance.
     */
    private int mPosition;
    private AppAdapter mAdapter;

    private StoryClickFactory() {

    }

    private void set(Context context, Story story) {
        this.mContext = context;
        this.mStory = story;
        mPosition = -1;
    }

    private void set(Context context, Story story, AppAdapter adapter) {
        this.mContext = context;
        this.mStory = story;
        this.mAdapter = adapter;
        mPosition = -1;
    }
    private void set(Context context, Story story, int position) {
        this.mContext = context;
        this.mStory = story;
        this.mPosition = position;
    }

    private Context getContext() {
        return mContext;
    }

    private Story getStory() {
        return mStory;
    }

    //-----------------------------------------------------
    // OnClickListener
    //-----------------------------------------------------
    private static final class LightUpsClickListener extends StoryOnClickListener {

        View.OnClickListener mLightUpsUpdateListener;

        private LightUpsClickListener(Context context, Story story) {
            super(context, story);
        }

        private LightUpsClickListener(Context context, Story story, AppAdapter adapter) {
            super(context, story, adapter);
        }

        @Override
        public void onClick(final View v) {

            // Flips the story flag and the view's selected state before the request so the button
            // reacts at once. Both are derived from the same current selected value: a view that
            // was not selected becomes selected with gaveLight true.
            getStory().setGaveLight(!v.isSelected());
            v.setSelected(!v.isSelected());

            // Sends the toggle for this story id. The reply carries the story as the server now
            // sees it.
            RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.STORY_LIGHT_POST, "story_id", getStory().getId()),
                    new ResponseAdapter<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject object) {
                            // If the reply cannot be turned into a Story, the optimistic state
                            // from the click stays as it is.
                            Story responseStory = ResponseDataManager.dataToObject(object, Story.class);
                            if (responseStory != null) {
                                // Sync with the state returned by the server
                                v.setSelected(responseStory.isGaveLight());
                                // Copies the server's count and flag into the bound story and
                                // refreshes the list.
                                updateViews(responseStory);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            // Undoes the optimistic flip with the same inversion: a view left
                            // selected becomes unselected again, with gaveLight false.
                            getStory().setGaveLight(!v.isSelected());
                            v.setSelected(!v.isSelected());
                        }
                    });
        }

        /**
         * Does nothing unless both a story and an adapter are present. A listener built without an
         * adapter therefore only updates the view's selected state.
         */
        private void updateViews(Story story) {
            Story s = getStory();
            AppAdapter a = getAdapter();
            if (s != null && a != null) {
                s.setLightUpsCount(story.getLightUpsCount());
                s.setGaveLight(story.isGaveLight());
                a.notifyDataSetChanged();
            }
        }

        /**
         * Adds one to the bound story's count and refreshes the adapter, under the same non-null
         * check as above.
         */
        private void updateViews() {
            Story s = getStory();
            AppAdapter a = getAdapter();
            if (s != null && a != null) {
                int count = s.getLightUpsCount();
                s.setLightUpsCount(count + 1);
                a.notifyDataSetChanged();
            }

        }

        /**
         * Walks three parents up from the clicked view to reach the row layout. It then increments
         * the leading number of the light-ups text and keeps the remaining words: "12 lights"
         * splits into ["12", "lights"] and becomes "13 lights". If a parent in the chain is null,
         * a NullPointerException is thrown.
         */
        private void updateViews(View v) throws NullPointerException {
            ViewParent lightUpsView = v.getParent().getParent().getParent();
            if (lightUpsView instanceof LinearLayout) {
                TextView lightUpsTextView = (TextView) ((LinearLayout) lightUpsView).findViewById(R.id.lightUpsTextView);
                if (lightUpsTextView != null) {
                    String[] lightUpsString = String.valueOf(lightUpsTextView.getText()).trim().split(" ");
                    try {
                        Integer lightUps = Integer.valueOf(lightUpsString[0]);

                        lightUps++;
                        String parsing = Integer.toString(lightUps);
                        for (int i = 1; i < lightUpsString.length; i++) {
                            parsing += " ";
                            parsing += lightUpsString[i];
                        }
                        lightUpsTextView.setText(parsing);
                    } catch (NumberFormatException e1) {
                        // The text does not start with a number, so it is left unchanged.
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    private static final class ContentTextClickListener extends StoryOnClickListener {
        private int mPosition;
        public ContentTextClickListener(Context context, Story story, int position) {
            super(context, story);
            mPosition = position;
        }

        /**
         * Sends the story and its list position to the content screen. An Activity context uses
         * startActivityForResult with REQUEST_CONTENT_VIEW so the list can react to the result.
         * Any other context uses a plain start that returns no result.
         */
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("story", getStory());
            bundle.putInt("list_position", mPosition);

            Context context = getContext();
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(AppIntentFactory.get(AppIntentFactory.Keys.CONTENT, bundle), REQUEST_CONTENT_VIEW);
            } else {
                context.startActivity(AppIntentFactory.get(AppIntentFactory.Keys.CONTENT, bundle));
            }
        }
    }

    /**
     * Span for truncated story text. Tapping it opens the same content screen, with the same
     * bundle, as ContentTextClickListener.
     */
    private static final class TextCutClickableSpan extends ClickableSpan implements AppConstant {
        private Context mContext;
        private Story mStory;
        private int mPosition;

        public TextCutClickableSpan(Context context, Story story, int position) {
            mContext = context;
            mStory = story;
            mPosition = position;
        }

        @Override
        public void onClick(View widget) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("story", mStory);
            bundle.putInt("list_position", mPosition);

            Context context = mContext;
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(AppIntentFactory.get(AppIntentFactory.Keys.CONTENT, bundle), REQUEST_CONTENT_VIEW);
            } else {
                context.startActivity(AppIntentFactory.get(AppIntentFactory.Keys.CONTENT, bundle));
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The base call applies the default link style first, then the lines below override
            // underline, color and weight. The color is read through App.getContext(), not
            // mContext.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);                                 //underline
            ds.setColor(App.getContext().getResources().getColor(R.color.story_content_more));          //color
            ds.setTypeface(Typeface.DEFAULT_BOLD);                      //bold
        }
    }

    private static final class ContentImageClickListener extends StoryOnClickListener {
        private int mPosition;
        public ContentImageClickListener(Context context, Story story, int position) {
            super(context, story);
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("story", getStory());
            // The clicked view's id is sent as "position".
            // StoryContentView.setOnImageClickListener sets each image's id to its index, so
            // tapping the third image sends 2.
            bundle.putInt("position", v.getId());
            bundle.putInt("list_position", mPosition);

            Context context = getContext();
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(AppIntentFactory.get(AppIntentFactory.Keys.CONTENT_IMAGE, bundle), REQUEST_CONTENT_VIEW);
            } else {
                context.startActivity(AppIntentFactory.get(AppIntentFactory.Keys.CONTENT_IMAGE, bundle));
            }
        }

    }

    private static final class MoreClickListener extends StoryOnClickListener {

        /**
         * The dialog's which index is looked up in Items.values(), so the menu must add entries in
         * this order. DELETE is last, so leaving it out for OTHERS keeps SHARE at 0 and REPORT at
         * 1.
         */
        private enum Items {
            SHARE(R.string.share),
            REPORT(R.string.report),
            DELETE(R.string.delete);

            private final int mResId;

            Items(int resId) {
                this.mResId = resId;
            }

            public int getResId() {
                return mResId;
            }
        }

        /**
         * The enum names are used directly as menu labels, and a tapped index maps back by
         * ordinal.
         */
        private enum ShareItems {
            FACEBOOK,
            TWITTER,
        }

        private StoryView.OnDeleteListener mOnDeleteListener;

        private StoryType mStoryType;


        private MoreClickListener(Context context, Story story, StoryType type, StoryView.OnDeleteListener listener) {
            super(context, story);
            this.mOnDeleteListener = listener;
            this.mStoryType = type;
        }

        @Override
        public void onClick(View v) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.template_popup_menu);
            // Adds every item for MINE and every item except DELETE otherwise, in enum order, so
            // list indexes match ordinals.
            for (Items item : Items.values()) {
                if (mStoryType == StoryType.MINE) {
                    adapter.add(getContext().getString(item.getResId()));
                } else {
                    if (!item.name().equals(Items.DELETE.name())) {
                        adapter.add(getContext().getString(item.getResId()));
                    }
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setInverseBackgroundForced(true)
                    .setCancelable(true)
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Maps the tapped row back to its item. This relies on the menu order
                            // matching enum order, as described above.
                            Items item = Items.values()[which];
                            switch (item) {
                                case SHARE:
                                    showShare();
                                    break;
                                case REPORT:
                                    showReport();
                                    break;
                                case DELETE:
                                    showDelete();
                                    break;
                            }
                        }
                    });
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        private void showShare() {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.template_popup_menu);
            for (ShareItems item : ShareItems.values()) {
                // Labels are the raw names FACEBOOK and TWITTER, not string resources.
                adapter.add(item.name());
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ShareItems item = ShareItems.values()[which];
                    switch (item) {
                        case FACEBOOK:
                            requestShareFacebook();
                            break;
                        case TWITTER:
                            requestShareTwitter();
                            break;
                    }
                }
            });
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        /**
         * Asks for confirmation first. The positive button sends the report and closes the dialog,
         * and the negative button only closes it.
         */
        private void showReport() {
            final PopUpDialog dialog = new PopUpDialog(getContext());
            dialog.setTitle(R.string.app_name);
            dialog.setMessage(R.string.msg_report_story);
            dialog.setPositiveButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestReport();
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        private void showDelete() {
            // Without a delete listener no dialog appears, so choosing Delete does nothing.
            if (mOnDeleteListener != null) {

                final PopUpDialog dialog = new PopUpDialog(getContext());
                dialog.setTitle(R.string.app_name);
                dialog.setMessage(R.string.msg_delete_story);
                dialog.setPositiveButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestDelete();
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }

        private void requestReport() {
            // Sends the story id as a request parameter. Only success is handled here, and errors
            // fall to the ResponseAdapter default.
            RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.STORY_REPORT),
                    "story_id", String.valueOf(getStory().getId()),
                    new ResponseAdapter<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject object) {
                            ToastSingleton.show(R.string.msg_report_story_ok);
                        }
                    });
        }

        private void requestDelete() {
            RequestExecutor.executeString(URLFactory.create(URLFactory.URL.STORY_DELETE, "story_id", getStory().getId()),
                    new ResponseAdapter<String>() {
                        @Override
                        public void onResponse(String s) {
                            // Posts the removal callback to the main thread so the listener can
                            // touch views. The listener is checked for null again when the
                            // callback runs.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mOnDeleteListener != null)
                                        mOnDeleteListener.onDelete(getStory());
                                }
                            });
                            // The toast appears right away, before the posted removal has run.
                            ToastSingleton.show(R.string.msg_delete_story_ok);
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showErrorMessage(error);
                        }
                    });
        }

        private void requestShareFacebook() {
            AppFragment fragment = null;
            if (getContext() instanceof AppActivity) {
                // A progress bar is shown only when the context is an AppActivity. Otherwise the
                // fragment stays null and nothing needs hiding later.
                fragment = ((AppActivity) getContext()).showFragmentProgressBar();
            }

            final AppFragment finalFragment = fragment;
            FacebookUtil.requestFacebookShare("story_id", getStory(), new FacebookUtil.FacebookReadCallback() {
                @Override
                public void onResponse(JSONObject object) {
                    ToastSingleton.show(R.string.msg_share_story_ok);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The callback may report an error without a VolleyError, and then no message
                    // is shown.
                    if (error != null)
                        showErrorMessage(error);
                }

                @Override
                public void onEndResponse() {
                    // The progress bar is hidden here, once the request ends.
                    if (finalFragment != null)
                        finalFragment.hideProgressbar();
                }
            });
        }

        private void requestShareTwitter() {
            AppFragment fragment = null;
            if (getContext() instanceof AppActivity) {
                fragment = ((AppActivity) getContext()).showFragmentProgressBar();
            }

            final AppFragment finalFragment = fragment;
            // Success and failure both hide the progress bar through onCallEnd. Only success shows
            // a toast.
            TwitterUtil.shareStory(getStory().getId(), new TwitterUtil.TwitterCallback() {
                @Override
                public void onCallSuccess() {
                    ToastSingleton.show(R.string.msg_share_story_ok);
                    onCallEnd();
                }

                @Override
                public void onCallFail() {
                    onCallEnd();
                }

                private void onCallEnd() {
                    if (finalFragment != null)
                        finalFragment.hideProgressbar();
                }

                @Override
                public String getCallbackUrl() {
                    return null;
                }
            });
        }
    }

    private static final class CommentClickListener extends StoryOnClickListener {
        private int mPosition;

        private CommentClickListener(Context context, Story story, int position) {
            super(context, story);
            mPosition = position;
        }

        /**
         * Opens the comment screen with the story and list position. An Activity context uses the
         * same REQUEST_CONTENT_VIEW request code as the content screens.
         */
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("story", getStory());
            bundle.putInt("list_position", mPosition);

            Context context = getContext();

            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(AppIntentFactory.get(AppIntentFactory.Keys.COMMENT, bundle), REQUEST_CONTENT_VIEW);
            } else {
                context.startActivity(AppIntentFactory.get(AppIntentFactory.Keys.COMMENT, bundle));
            }
        }
    }
}
