/*
 * Base list adapter that recycles rows through a view holder kept in each row's tag. Subclasses
 * override resource() for the layout, createViewHolder to build the holder once per inflated row
 * and setViewHolder to fill it for each position. The list passed in is kept both here and as the
 * ArrayAdapter's backing list, so the position getters and setItem work on the same items the
 * adapter shows.
 */
package com.norsaro.lightup.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.norsaro.lightup.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AppAdapter<T, H> extends ArrayAdapter<T> implements AppConstant {

	 private List<T> mItems;
	 private Bundle mBundle;

	 public AppAdapter(Context context) {
	  this(context, new ArrayList<T>());
	 }

	 public AppAdapter(Context context, List<T> items) {
	  super(context, 0, items);
	  this.mItems = items;
	 }

	 public Bundle getArguments() {
	  return mBundle;
	 }

	 public void setArguments(Bundle args) {
	  mBundle = args;
	 }

	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	  H holder = null;
	  // Only a new row is inflated and given a holder; a recycled row reuses the holder stored in
	  // its tag. A null holder, as from a subclass that leaves createViewHolder as is, raises
	  // IllegalArgumentException.
	  if (convertView == null) {
	   try {
	    convertView = LayoutInflater.from(getContext()).inflate(resource(), null);
	    holder = createViewHolder(convertView);

	    if (convertView == null) {
	     throw new IllegalArgumentException(String.format("call method %s", "createViewHolder(View convertView)"));
	    }

	    if (holder == null) {
	     throw new IllegalArgumentException(String.format("call method %s", "createViewHolder(View convertView)"));
	    }

	    convertView.setTag(holder);
	   } catch (Resources.NotFoundException e) {
	    // Rethrown with the layout id returned by resource() in the message.
	    throw new Resources.NotFoundException(resource() + " ");
	   }
	  } else {
	   holder = (H) convertView.getTag();
	  }
	  setViewHolder(holder, getItem(position), position, parent);
	  return convertView;
	 }

	 public List<T> getItems() {
	  return mItems;
	 }

	 /**
	  * Inserts straight into the list, without notifyDataSetChanged.
	  */
	 public void add(int index, T object) {
	  getItems().add(index, object);
	 }

	 @Override
	 public void addAll(final Collection<? extends T> collection) {
	  // Posted to the current thread's looper, so the replacement happens later, not by the time
	  // this returns; it clears, adds each item and notifies. A null collection just empties the
	  // list.
	  new Handler().post(new Runnable() {

	   @Override
	   public void run() {
	    clear();
	    if (collection != null) {
	     for (T t : collection) {
	      add(t);
	     }
	    }
	    notifyDataSetChanged();
	   }
	  });
	 }

	 @Override
	 public T getItem(int position) {
	  return mItems.get(position);
	 }

	 public T getFirstItem() {
	  return mItems.size() > 0 ? mItems.get(0) : null;
	 }

	 public T getLastItem() {
	  int size = mItems.size();
	  return size > 0 ? mItems.get(size - 1) : null;
	 }

	 /**
	  * Returns -1 for an empty list.
	  */
	 public int getLastItemIndex() {
	  return mItems.size() - 1;
	 }

	 public void setItem(int position, T object)

	 {
	  mItems.set(position, object);
	 }

	 public int resource() {
	  return 0;
	 }

	 public H createViewHolder(View view) {
	  return null;
	 }

	 public void setViewHolder(H holder, T object, int position, ViewGroup parent) {
	 }

	 public final String getString(int id) {
	  return getContext().getResources().getString(id);
	 }

	 public final String getString(int id, Object... args) {
	  return getContext().getResources().getString(id, args);
	 }

	 /**
	  * Alternating rows: even positions are transparent, odd ones use bg_main; position 3 gives 3
	  * % 2 = 1, so bg_main.
	  */
	 public void setCrossBackground(View view, int position) {
	  view.setBackgroundColor(position % 2 == 0 ? Color.TRANSPARENT : getContext().getResources().getColor(R.color.bg_main));
	 }

}
