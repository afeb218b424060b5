/*
 * Adapts a list of Story items into StoryView rows for an endless list, reusing recycled StoryView
 * instances and leaving footer rows to the base class. Each story passes through preProcessStory
 * before it enters the list. Every bound row gets the same delete listener, which removes that
 * row's story from this adapter and refreshes the list.
 */
package com.norsaro.lightup.main.menu.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norsaro.lightup.app.AppEndlessAdapter;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.view.story.StoryView;

import java.util.List;

public class FeedAdapter extends AppEndlessAdapter<Story, StoryView> {
    /**
     * One listener is shared by every row. It removes the deleted story from this adapter and
     * calls notifyDataSetChanged so the list redraws without that row.
     */
    private final StoryView.OnDeleteListener mListener;

    public FeedAdapter(Context context) {
        super(context);
        mListener = new StoryView.OnDeleteListener() {
            @Override
            public void onDelete(Story story) {
                FeedAdapter.this.remove(story);
                notifyDataSetChanged();
            }
        };
    }

    public FeedAdapter(Context context, List<Story> storyList) {
        super(context, storyList);
        mListener = new StoryView.OnDeleteListener() {
            @Override
            public void onDelete(Story story) {
                FeedAdapter.this.remove(story);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        // Footer positions are built by the base class and are never cast to StoryView.
        if (isFooterView(position)) {
            view = getFooterView(position, convertView, parent);
        } else {
            StoryView holder;
            // A new StoryView serves as its own holder and is stored as its tag, so a recycled
            // row's tag gives back that same StoryView.
            if (convertView == null) {
                holder = new StoryView(getContext());
                view = holder;
                view.setTag(holder);
            } else {
                holder = (StoryView) convertView.getTag();
                view = holder;
            }
            setViewHolder(holder, getItem(position), position, parent);
        }
        return view;
    }

    @Override
    public void setViewHolder(StoryView view, Story item, int position, ViewGroup parent) {
        // Resets the row's builder with the story and the shared delete listener, then binds it
        // together with this adapter and the row position.
        view.setBuilder(view.getBuilder().reset(item, true, mListener), this, position);
    }

    @Override
    public void add(Story object) {
        // Stories are preprocessed before insertion, so rows only ever render processed stories.
        super.add(object.preProcessStory());
    }

    /**
     * Appends through getItems() instead of add and does not call notifyDataSetChanged, so the
     * caller must refresh the list afterwards.
     */
    public void addAllToList(List<Story> data) {
        for(Story story : data) {
            getItems().add(story.preProcessStory());
        }
    }
}
