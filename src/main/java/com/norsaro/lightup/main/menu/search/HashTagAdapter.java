/*
 * Endless list adapter that shows each Story as a StoryView, while footer positions use the base
 * adapter's footer view. Every story row gets the same delete listener, which removes that story
 * from the adapter and refreshes the list. Each row is bound again through its builder, so
 * recycled StoryViews fully take on the new story.
 */
package com.norsaro.lightup.main.menu.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norsaro.lightup.app.AppEndlessAdapter;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.view.story.StoryView;

public class HashTagAdapter extends AppEndlessAdapter<Story, StoryView> {

    /**
     * One shared listener for all rows; it removes the story it is given, not the one at a fixed
     * position.
     */
    private final StoryView.OnDeleteListener mListener = new StoryView.OnDeleteListener() {
        public void onDelete(Story story) {
            remove(story);
            notifyDataSetChanged();
        }
    };

    public HashTagAdapter(Context context) {
        super(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        if (isFooterView(position)) {
            rowView = getFooterView(position, convertView, parent);
        } else {
            StoryView storyView = (StoryView) convertView;
            if (storyView == null) {
                storyView = new StoryView(getContext());
                // The view tags itself, so on reuse convertView.getTag() returns the same
                // StoryView.
                storyView.setTag(storyView);
            } else {
                storyView = (StoryView) convertView.getTag();
            }
            setViewHolder(storyView, getItem(position), position, parent);
            rowView = storyView;
        }
        return rowView;
    }

    @Override
    public void setViewHolder(StoryView viewHolder, Story story, int position, ViewGroup parent) {
        // Resets the view's existing builder with the story and the shared delete listener, then
        // rebinds with this adapter and the row position.
        viewHolder.setBuilder(viewHolder.getBuilder()
                .reset(story, true, mListener), this, position);
    }
}
