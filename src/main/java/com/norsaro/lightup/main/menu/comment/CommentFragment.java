/*
 * Shows the comments of one story taken from the "story" argument, and lets the user post a
 * comment or a reply. Comments arrive in pages through a loader. Each page is reversed and put in
 * front of the rows already shown, and a header row asks for the page before the first shown
 * comment. The post button's listener is swapped between story mode and reply mode as a comment is
 * selected or deselected. mOnce blocks a second send until the response ends, and then the
 * selection resets. A top-level post reloads the whole list, while a reply is inserted locally.
 * Back presses close the light-ups overlay, then the tag list, then the selection, before the
 * story and its list position are handed back to the activity.
 */
package com.norsaro.lightup.main.menu.comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.loader.LoaderBuilder;
import com.norsaro.lightup.main.tag.TagHelper;
import com.norsaro.lightup.main.tag.TaggableEditText;
import com.norsaro.lightup.model.Comment;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.model.form.CommentCreateForm;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.ActivityUtil;
import com.norsaro.lightup.util.MapUtil;
import com.norsaro.lightup.util.MyUtil;
import com.norsaro.lightup.util.StringUtil;
import com.norsaro.lightup.view.FocusListView;
import com.norsaro.lightup.view.ProgressDialogFragment;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommentFragment extends AppFragment<List<Comment>> implements
        CommentViewHolder.OnChildrenClickListener,
        CommentViewHolder.OnDeleteListener,
        CommentViewHolder.OnOutSideClickListener {

    private CommentAdapter mAdapter;
    private ProgressDialogFragment mProgressDialogFragment;

    /**
     * True from the moment a post is sent until onEndResponse; both click listeners ignore taps
     * while it is set.
     */
    private boolean mOnce = false;

    /**
     * True when the next loader result replaces the list instead of being added in front of it as
     * an earlier page.
     */
    private boolean mClearList = false;

    /**
     * Comment being replied to; its reply count is raised when a post succeeds, and it is null in
     * story mode.
     */
    private Comment mSelectedComment;

    /**
     * Caller's list position (-1 when absent), returned unchanged on exit.
     */
    private int mPosition;

    private FocusListView mListView;
    private TaggableEditText mEditText;

    private Story mStory;
    private View mPreviousCommentView;
    private ProgressBar mPreviousCommentProgressBar;

    private static final int LOADER_ID = 0;

    @Override
    public int resource() {
        return R.layout.fragment_comment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStory = getArguments().getParcelable("story");
        mPosition = getArguments().getInt("list_position", -1);
    }

    @Override
    public void onViewCreated() {
        mListView = findViewById(R.id.commentListView, FocusListView.class);
        // This fragment fills all three listener roles.
        mAdapter = new CommentAdapter(getActivity(), this, this, this, MyUtil.isMyStory(mStory));
        mListView.setAdapter(mAdapter);
        mEditText = findViewById(R.id.commentEditText, TaggableEditText.class);
        initPreviousCommentView();
        long storyId = mStory.getId();
        setCommentPostButton(storyId);
        initLightUps(mStory.getLightUpsCount());
        getLoaderManager().initLoader(LOADER_ID, null, this);
        // So the first result replaces the list and scrolls to the bottom.
        mClearList = true;
        // Dismissed in onLoaderFinished once the first page arrives.
        mProgressDialogFragment = new ProgressDialogFragment();
        mProgressDialogFragment.show(getFragmentManager(), "dialog");
    }

    private void initPreviousCommentView() {
        mPreviousCommentView = View.inflate(getActivity(), R.layout.template_previous_comment, null);
        mPreviousCommentProgressBar = (ProgressBar)mPreviousCommentView.
                findViewById(R.id.previousCommentProgressBar);
        // Asks for the page before the first shown comment by passing its id as "last_id", and
        // always clears any reply selection.
        mPreviousCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdapter != null) {
                    Comment comment = mAdapter.getFirstItem();
                    if (comment != null) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("last_id", comment.getId());
                        restartLoader(bundle);
                        mPreviousCommentProgressBar.setVisibility(View.VISIBLE);
                    }
                }
                setChildSelected(null);
            }
        });
    }

    private void restartLoader(Bundle args) {
        // Null args means a full reload that clears the list; args with "last_id" mean an earlier
        // page that is added in front of the current rows.
        mClearList = args == null;
        getLoaderManager().restartLoader(LOADER_ID, args, this);
    }

    private void setCommentPostButton(long id) {
        findViewById(R.id.postView)
                .setOnClickListener(new PostClickListener(getCommentEditText(), id));
    }

    /**
     * The next send goes to the reply endpoint for commentId instead of the story.
     */
    private void setChildCommentPostButton(long storyId, long commentId) {
        findViewById(R.id.postView).
                setOnClickListener(new ChildPostClickListener(getCommentEditText(), storyId,
                        commentId));
    }

    private TaggableEditText getCommentEditText() {
        return findViewById(R.id.commentEditText, TaggableEditText.class);
    }

    private void initLightUps(int lightUpsCount) {
        // Both light-ups views discard the draft and hide the keyboard before opening the
        // light-ups list.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                mEditText.setText("");
                mEditText.clearFocus();
                ActivityUtil.hideKeyboard(mEditText);
                addLightUpsListFragment();
            }
        };
        findViewById(R.id.lightUpsLayout).setOnClickListener(listener);
        findViewById(R.id.lightUpsViewButton).setOnClickListener(listener);
        findViewById(R.id.lightUpsCountTextView, TextView.class)
                .setText(getString(R.string.format_light_ups, lightUpsCount));
    }

    @Override
    public Loader<List<Comment>> onLoaderCreate(int id, Bundle args) {
        // The args are handed to the builder, so a restart carrying "last_id" reaches the request.
        return new LoaderBuilder<>(getActivity(), Comment.class)
                .setMethod(Request.Method.GET)
                .setURL(URLFactory.toString(URLFactory.URL.COMMENT_STORY_GET, "story_id",
                        mStory.getId()))
                .setArgs(args)
                .buildListLoader();
    }

    @Override
    public void onLoaderFinished(Loader<List<Comment>> loader, List<Comment> data) {
        if (mClearList) {
            // The page is reversed and then placed ahead of the current rows; only a full reload
            // empties the list first and jumps to the last row.
            mAdapter.clear();
        }
        mAdapter.prependItems(Lists.reverse(data));
        mAdapter.notifyDataSetChanged();
        if (mClearList) {
            scrollListViewToBottom();
        }
        // a page smaller than 15 means there are no older comments
        if (data.size() < MAX_LOAD_AT_ONCE) {
            // A full page keeps the header so that a further page can be requested.
            hidePreviousCommentView();
        } else {
            showPreviousCommentView();
        }

        // Hides the spinner started by a header tap.
        if (mPreviousCommentProgressBar.getVisibility() == View.VISIBLE) {
            mPreviousCommentProgressBar.setVisibility(View.INVISIBLE);
        }

        if (mProgressDialogFragment != null) {
            mProgressDialogFragment.dismiss();
        }
    }

    @Override
    public void destroyRunningLoader() {
        destroyLoaderSafe(LOADER_ID);
    }

    @Override
    public BackPressed onBackPressed() {
        BackPressed backPressed;
        LightUpsListFragment fragment = getLightUpsListFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.finish();
            backPressed = BackPressed.NOTHING;
        } else if (mEditText.isUserListVisible()) {
            mEditText.hideUserList();
            backPressed = BackPressed.NOTHING;
        } else if (mAdapter.isChildSelected()) {
            setChildSelected(null);
            backPressed = BackPressed.NOTHING;
        } else {
            Intent intent = new Intent();
            intent.putExtra("list_position", mPosition);
            // The story goes back with its comment count as changed by posts and deletes here.
            intent.putExtra("story", mStory);
            getActivity().setResult(RESULT_CONTENT_VIEW, intent);
            backPressed = BackPressed.EXIT_FRAGMENT;
        }
        return backPressed;
    }


    @Override
    public void onChildrenClick(View view, Comment comment) {
        setChildSelected(comment);
        mEditText.requestFocus();
        ActivityUtil.showSoftKeyboard(mEditText);
    }

    /**
     * Null returns everything to story mode: the post listener, the adapter's highlighted id (-1)
     * and the list's focus position.
     */
    private void setChildSelected(Comment comment) {
        int id;
        if (comment == null) {
            id = -1;
            setCommentPostButton(getStory().getId());
        } else {
            id = comment.getId();
            setChildCommentPostButton(getStory().getId(), id);
        }
        mAdapter.setChildSelected(id);
        mAdapter.notifyDataSetChanged();
        if (comment != null) {
            int position = mAdapter.getPosition(comment);
            scrollListViewTo(position);
            mListView.setFocusPosition(position);
        } else {
            mListView.setFocusPosition(-1);
        }
        mSelectedComment = comment;
    }

    /**
     * The fragment's own arguments are passed on, so the light-ups list sees the same story.
     */
    private void addLightUpsListFragment() {
        ActivityUtil.pushFragment(getChildFragmentManager(), new LightUpsListFragment(),
                R.id.container, LightUpsListFragment.class.getSimpleName(), getArguments());
    }

    private LightUpsListFragment getLightUpsListFragment() {
        return (LightUpsListFragment) getChildFragmentManager()
                .findFragmentByTag(LightUpsListFragment.class.getSimpleName());
    }

    private void scrollListViewTo(final int position) {
        // Posted to this thread's queue so the selection runs after the current call and its
        // adapter refresh have been handled.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(position);
            }
        });
    }

    private void scrollListViewToBottom() {
        // An empty adapter yields -1 here.
        mListView.setSelection(mAdapter.getCount() - 1);
    }

    private void showPreviousCommentView() {
        // The guard means the header is added at most once.
        if (mListView.getHeaderViewsCount() == 0) {
            mListView.addHeaderView(mPreviousCommentView);
        }
    }

    private void hidePreviousCommentView() {
        if (mListView.getHeaderViewsCount() > 0) {
            mListView.removeHeaderView(mPreviousCommentView);
        }
    }

    private Story getStory() {
        // Read again from the arguments instead of using mStory; only its id is used by callers.
        return getArguments().getParcelable("story");
    }

    @Override
    public void onOutSideClick(View view, Comment comment) {
        setChildSelected(null);
    }

    @Override
    public void onDelete(long groupId, Comment comment) {
        // The comment plus its replies: deleting a comment with 3 replies lowers the story count
        // by 4.
        int removeCount = comment.getCommentsCount() + 1;
        mAdapter.remove(comment);
        mAdapter.notifyDataSetChanged();
        mStory.setCommentCount(mStory.getCommentCount() - removeCount);
        int id = comment.getParentId();
        // For a reply, the parent row loses one from its reply count if the parent is still in the
        // adapter.
        if (id > -1) {
            Comment c = mAdapter.getItemById(id);
            if (c != null) {
                int count = c.getCommentsCount();
                c.setCommentsCount(count - 1);
            }
        }
    }

    /**
     * Sends the typed text as a reply to mCommentId; it is used only while a comment is selected.
     */
    private final class ChildPostClickListener implements View.OnClickListener {

        private TaggableEditText mText;
        private long mStoryId;
        private long mCommentId;

        private ChildPostClickListener(TaggableEditText text, long storyId, long commentId) {
            mText = text;
            mStoryId = storyId;
            mCommentId = commentId;
        }

        @Override
        public void onClick(View v) {
            String str = StringUtil.toString(mText);
            // Blank text, or a send already in flight, is ignored.
            if (!Strings.isNullOrEmpty(str.trim()) && !mOnce) {
                if (mProgressDialogFragment == null) {
                    mProgressDialogFragment = new ProgressDialogFragment();
                }
                mProgressDialogFragment.show(getFragmentManager(), "dialog");
                mOnce = true;
                Map<String, String> body = Maps.newHashMap();
                String taggedUserIds = TagHelper.toPostFormat(mText.getTaggedUsers());
                // Tagged user ids are sent only when there are any.
                if (!Strings.isNullOrEmpty(taggedUserIds)) {
                    body.put("tagged_user_ids", taggedUserIds);
                }
                body.putAll(MapUtil.toMap(CommentCreateForm.of(str)));
                RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.COMMENT_CHILD_POST,
                        "parent_id", mCommentId), body, new CommentResponseAdapter(mText, mStoryId,
                        mCommentId));
            }
        }
    }

    /**
     * Same flow as the reply listener, but it posts to the story and passes -1 as the comment id.
     */
    private final class PostClickListener implements View.OnClickListener {

        private TaggableEditText mText;
        private long mStoryId;

        private PostClickListener(TaggableEditText text, long id) {
            mText = text;
            mStoryId = id;
        }

        @Override
        public void onClick(View v) {
            String str = StringUtil.toString(mText);
            if (!Strings.isNullOrEmpty(str.trim()) && !mOnce) {
                if (mProgressDialogFragment == null) {
                    mProgressDialogFragment = new ProgressDialogFragment();
                }
                mProgressDialogFragment.show(getFragmentManager(), "dialog");
                mOnce = true;
                Map<String, String> body = Maps.newHashMap();
                String taggedUserIds = TagHelper.toPostFormat(mText.getTaggedUsers());
                if (!Strings.isNullOrEmpty(taggedUserIds)) {
                    body.put("tagged_user_ids", taggedUserIds);
                }
                body.putAll(MapUtil.toMap(CommentCreateForm.of(str)));
                RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.COMMENT_STORY_POST,
                        "story_id", mStoryId), body, new CommentResponseAdapter(mText, mStoryId,
                        -1));
            }
        }
    }

    /**
     * A comment id of -1 marks a top-level post; any other value is the parent the reply belongs
     * to.
     */
    private final class CommentResponseAdapter extends ResponseAdapter<JSONObject> {

        private EditText mText;
        private long mStoryId;
        private long mCommentId;

        private CommentResponseAdapter(EditText text, long storyId, long commentId) {
            mText = text;
            mStoryId = storyId;
            mCommentId = commentId;
        }

        @Override
        public void onResponse(JSONObject response) {
            // On success the input is cleared and the keyboard hidden before the new comment is
            // placed.
            Comment comment = ResponseDataManager.dataToObject(response, Comment.class);
            mText.setText("");
            ActivityUtil.hideKeyboard(mText);
            addNewComment(comment, mCommentId);
            mStory.setCommentCount(mStory.getCommentCount() + 1);
            if (mSelectedComment != null) {
                int count = mSelectedComment.getCommentsCount();
                mSelectedComment.setCommentsCount(count + 1);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // For a failed send the dialog is closed here; for a successful reply it is closed in
            // addNewComment, and for a successful top-level post in onLoaderFinished after the
            // reload.
            super.onErrorResponse(error);
            if (mProgressDialogFragment != null) {
                mProgressDialogFragment.dismiss();
            }
        }

        @Override
        public void onEndResponse() {
            // Re-enables sending and returns the post button to story mode.
            mOnce = false;
            setChildSelected(null);
        }

        private void addNewComment(Comment comment, long commentId) {
            if (commentId > -1) {
                mAdapter.addNewComment(comment, commentId);
                mAdapter.notifyDataSetChanged();
                if (mProgressDialogFragment != null) {
                    mProgressDialogFragment.dismiss();
                }
            } else {
                // A top-level post is not inserted locally; the list is reloaded in full and
                // cleared.
                restartLoader(null);
            }
        }
    }
}
