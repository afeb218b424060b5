/*
 * Creates the click handlers for a comment row: lighting up a comment, a report and delete menu,
 * and opening the author's journey screen. getInstance returns one shared factory and overwrites
 * its context, comment and group id on each call. A caller must therefore create its listeners
 * before the next getInstance, and each listener keeps its own copy of what it needs. The nested
 * CommentHelper splits a flat comment list into top-level comments and reply lists per parent. It
 * builds each reply list on its own thread and reports progress through States.
 */
package com.norsaro.lightup.main.menu.comment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppConstant;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.app.AppOnClickListener;
import com.norsaro.lightup.model.Comment;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.States;
import com.norsaro.lightup.util.ToastSingleton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class CommentClickFactory implements AppConstant
{
    /**
     * Created on first use and reused afterwards; its fields hold only the values from the latest
     * getInstance call.
     */
    private static CommentClickFactory sInstance;

    private Context mContext;
    private Comment mComment;
    private long mGroupId;

    private CommentClickFactory()
    {

    }

    public static CommentClickFactory getInstance(final Context context, final Comment comment, final long groupId)
    {
        if (sInstance == null) sInstance = new CommentClickFactory();

        // All three fields are reset on every call, so nothing from an earlier comment carries
        // over.
        sInstance.setContext(context);
        sInstance.setComment(comment);
        sInstance.setGroupId(groupId);

        return sInstance;
    }

    public View.OnClickListener newLightUpsListener()
    {
        return new LightUpsClickListener(getContext(), mComment);
    }

    public View.OnClickListener newMoreListener(final CommentViewHolder.OnDeleteListener l, final boolean isMyStory, final boolean isMyComment)
    {
        return new MoreClickListener(getContext(), mComment, mGroupId, l, isMyStory, isMyComment);
    }

    public View.OnClickListener newUserListener()
    {
        return new UserClickListener(getContext(), mComment);
    }

    public void setComment(Comment c)
    {
        mComment = c;
    }

    public void setGroupId(final long groupId)
    {
        mGroupId = groupId;
    }

    private Context getContext()
    {
        return mContext;
    }

    public void setContext(final Context context)
    {
        mContext = context;
    }


    /**
     * Base for the row listeners; it keeps the comment the listener was built for, whatever the
     * factory holds later.
     */
    public static abstract class CommentOnClickListener extends AppOnClickListener
    {
        private Comment mComment;

        protected CommentOnClickListener(Context context, Comment c)
        {
            super(context);
            mComment = c;
        }

        public Comment getComment()
        {
            return mComment;
        }
    }

    private static final class LightUpsClickListener extends CommentOnClickListener
    {
        private LightUpsClickListener(Context context, Comment c) {
            super(context, c);
        }

        @Override
        public void onClick(final View v)
        {
            // A comment can be lit only once. The button is marked selected and the flag is set
            // before the request, so repeated taps during the request reach the already-lighted
            // toast.
            if (!getComment().isGaveLight())
            {
                v.setSelected(true);
                getComment().setGaveLight(true);

                RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.COMMENT_LIGHT_POST, "comment_id", getComment().getId()), new ResponseAdapter<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject object)
                    {
                        // The count is raised only after the server answers, for example from 4 to
                        // 5; the text view is looked up inside the clicked view v.
                        int count = getComment().getLightsCount() + 1;

                        TextView view = (TextView) v.findViewById(R.id.lightUpsTextView);
                        view.setText(String.format(getContext().getResources().getString(R.string.format_light_ups), count));
                        getComment().setLightsCount(count);
                        view.setSelected(true);
                        getComment().setGaveLight(true);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        super.onErrorResponse(error);
                        // On failure the early selection and flag are undone, so the comment can
                        // be lit again.
                        v.setSelected(false);
                        getComment().setGaveLight(false);
                    }

                });

            }
            else
            {
                ToastSingleton.show(R.string.msg_already_lighted_comment);
            }
        }
    }

    private static final class MoreClickListener extends CommentOnClickListener
    {
        private long mGroupId;
        private final boolean mIsMyStory, mIsMyComment;
        private CommentViewHolder.OnDeleteListener mOnDeleteListener;

        private MoreClickListener(final Context context, final Comment comment, final long groupId, final CommentViewHolder.OnDeleteListener onDeleteListener, final boolean isMyStory, final boolean isMyComment)
        {
            super(context, comment);
            mGroupId = groupId;
            mOnDeleteListener = onDeleteListener;
            mIsMyStory = isMyStory;
            mIsMyComment = isMyComment;
        }

        @Override
        public void onClick(View v)
        {
            // Menu entries are the Items names, in enum order.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.template_popup_menu);

            for (Items items : Items.values())
            {
                // REPORT is always listed; DELETE is listed only when the story or the comment is
                // the user's own.
                if (mIsMyStory || mIsMyComment || items != Items.DELETE)
                {
                    arrayAdapter.add(items.name());
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Mapping the position straight onto Items.values() holds because DELETE comes
                    // last: when it is hidden, only REPORT remains, at position 0.
                    Items items = Items.values()[which];

                    switch (items)
                    {
                        case REPORT:
                            requestReport(getComment().getId());
                        break;

                        case DELETE:
                            requestDelete(getComment().getId());
                        break;
                    }
                }
            });

            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        private void requestReport(final long commentId)
        {
            // Sends the id as a comment_id parameter, and only shows a confirmation toast on
            // success.
            RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.COMMENT_REPORT), "comment_id", String.valueOf(commentId), new ResponseAdapter<JSONObject>() {

                @Override
                public void onResponse(JSONObject object)
                {
                    ToastSingleton.show(R.string.msg_report_comment_ok);
                }
            });
        }

        private void requestDelete(final long commentId)
        {
            RequestExecutor.executeString(URLFactory.create(URLFactory.URL.COMMENT_DELETE, "comment_id", commentId), new ResponseAdapter<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    // The delete callback is posted to the main looper, so the listener runs on
                    // the UI thread; the toast below is shown right away.
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (mOnDeleteListener != null)
                            {
                                // Passes the group id given at creation, which the adapter sets to
                                // the comment's parent id, together with the comment.
                                mOnDeleteListener.onDelete(mGroupId, getComment());
                            }
                        }
                    });

                    ToastSingleton.show(R.string.msg_delete_comment_ok);
                }

            });
        }

        private enum Items
        {
            REPORT,
            DELETE
        }
    }

    private static final class UserClickListener extends CommentOnClickListener
    {
        private User mToUser;

        private UserClickListener(final Context context, final Comment comment)
        {
            super(context, comment);
            // The author is taken when the listener is built; a click opens the JOURNEY screen in
            // a new task with that user's id.
            mToUser = comment.getUser();
        }

        @Override
        public void onClick(View v)
        {
            Bundle bundle = new Bundle();
            bundle.putLong("user_id", mToUser.getId());

            Intent intent = AppIntentFactory.get(AppIntentFactory.Keys.JOURNEY, Intent.FLAG_ACTIVITY_NEW_TASK, bundle);
            getContext().startActivity(intent);
        }
    }

    /**
     * Groups a flat comment list into top-level comments and reply lists keyed by parent id.
     */
    public static class CommentHelper
    {
        /**
         * Static and volatile so getSparseArray can read it from any thread; each new helper
         * points it at its own mArray, so it shows the most recent batch.
         */
        private static volatile LongSparseArray<List<Comment>> mSparseArray = null;
        private final LongSparseArray<List<Comment>> mArray = new LongSparseArray<>(); // this batch's groups

        private CommentHelper(final List<Comment> data, final States.Callback<List<Comment>> callback)
        {
            mSparseArray = mArray;
            init(data, callback);
        }

        public static void create(final List<Comment> data, final States.Callback<List<Comment>> callback)
        {
            new CommentHelper(data, callback);
        }

        public static LongSparseArray<List<Comment>> getSparseArray()
        {
            return mSparseArray;
        }

        private void init(final List<Comment> data, final States.Callback<List<Comment>> callback)
        {
            final States<List<Comment>> states = new States<>(data, callback);
            final Set<Integer> set = new HashSet<>();
            final List<Comment> list = new ArrayList<>();

            // Example: [A parent 0, B parent 7, C parent 7, D parent 9] gives list [A] and set {7,
            // 9}.
            for (final Comment comment : data)
            {
                if (comment.getParentId() > 0)
                {
                    set.add(comment.getParentId());
                }
                else
                {
                    list.add(comment);
                }
            }

            // With no replies, the callback gets the original list at once and no thread starts;
            // otherwise States gets the top-level list and one pending key per parent.
            if (!set.isEmpty())
            {
                states.setData(list);

                for (final Integer id : set)
                {
                    states.add(String.valueOf(id)); // every group pending before the first worker can end
                }

                for (final Integer id : set)
                {
                    createChild(states, data, id);
                }
            }
            else
            {
                callback.doEnd(data);
            }
        }

        /**
         * Each worker scans the whole input for one parent id; in the example above, thread
         * "comment - 7" collects [B, C] and "comment - 9" collects [D].
         */
        private void createChild(final States<List<Comment>> states, final List<Comment> data, final int id)
        {
            Thread t = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    List<Comment> list = new ArrayList<>();

                    for (Comment c : data)
                    {
                        if (c.getParentId() == id)
                        {
                            list.add(c);
                        }
                    }

                    put(id, list);
                    // put runs before notify, so the group's list is already stored when States
                    // learns this key is done.
                    states.notify(String.valueOf(id));
                }

            });

            t.setName("comment - " + id);
            t.start();
        }

        /**
         * Synchronized because all worker threads write into the same LongSparseArray, which has
         * no locking of its own.
         */
        private synchronized void put(final int key, final List<Comment> list)
        {
            mArray.put(key, list);
        }
    }
}
