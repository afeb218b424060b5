/*
 * Shows, over the comment screen, the users who lit a story. onCreate starts the loader and
 * onCreateView builds the list, adapter and progress area. onLoaderCreate makes a GET list request
 * for the Story passed in the "story" argument, and onLoaderFinished fills the adapter and then
 * destroys the loader. Tapping the comment view button removes the fragment.
 */
package com.norsaro.lightup.main.menu.comment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.loader.LoaderBuilder;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.net.URLFactory;

import java.util.List;

public class LightUpsListFragment extends AppFragment<List<User>> {
    private LightUpsListAdapter mAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader starts before the view exists; the results are only put into mAdapter, in
        // onLoaderFinished.
        getLoaderManager().initLoader(loaderId(), null, this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateView(inflater, container, R.layout.fragment_comment_light_ups);
        
        // An empty listener still makes the overlay clickable, so it takes taps that would
        // otherwise reach the views underneath.
        LinearLayout lightUpsOverlay = findViewById(R.id.lightUpsOverlay, LinearLayout.class);
        lightUpsOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {/* ignore */}
        });
        
        View commentViewButton = view.findViewById(R.id.commentViewButton);
        commentViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        mAdapter = new LightUpsListAdapter(getActivity());
        
        ListView lightUpsListView = ListView.class.cast(view.findViewById(R.id.lightUpsListView));
        lightUpsListView.setAdapter(mAdapter);
        
        FrameLayout progressLayout = findViewById(R.id.progressLayout, FrameLayout.class);
        // The progress layout is handed to AppFragment.
        onViewProgressbar(progressLayout);
        
        return view;
    }
    
    @Override
    public Loader<List<User>> onLoaderCreate(int id, Bundle args) {
        // The arguments must hold a Story under "story"; without one, story.getId() throws
        // NullPointerException.
        Story story = getArguments().getParcelable("story");
        return new LoaderBuilder<>(getActivity(), User.class)
                .setMethod(Request.Method.GET)
                .setURL(URLFactory.toString(URLFactory.URL.STORY_LIGHT_USER, "story_id", story.getId()))
                .buildListLoader();
    }
    
    @Override
    public void onLoaderFinished(Loader<List<User>> loader, List<User> users) {
        super.onLoaderFinished(loader, users);
        updateAdapterList(mAdapter, users);
        // Destroying the loader after its first result means a later initLoader with the same id
        // starts a new request instead of handing back the old list.
        getLoaderManager().destroyLoader(loaderId());
    }
    
    /**
     * Removes this fragment through the activity's support fragment manager, which reveals the
     * view underneath again.
     */
    public void finish() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
    
}
