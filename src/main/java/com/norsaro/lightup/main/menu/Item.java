/*
 * Wraps a view with a fixed id and position, and turns clicks on that view into calls to an
 * item-click listener that receives the clicked view, this position and this id.
 */
package com.norsaro.lightup.main.menu;

import android.view.View;

import lombok.Data;

@Data
public class Item {
	private final long mId;
	private final int mPosition;
	private final View mView;

	public interface OnItemClickListener {
		public abstract void onItemClick(View view, int position, long id);
	}

	public Item(long id, int position, View view) {
		mId = id;
		mPosition = position;
		mView = view;
	}

	public void setOnItemClickListener(final OnItemClickListener l) {
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing a null listener still replaces the view's earlier click handler, so
				// clicks on it then do nothing.
				if (l != null) {
					l.onItemClick(v, getPosition(), getId());
				}
			}
		});
	}

}
