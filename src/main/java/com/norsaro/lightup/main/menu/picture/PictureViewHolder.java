/*
 * Finds the image, checkbox and order label of one picture item view once, so callers reuse these
 * references instead of repeating lookups.
 */
package com.norsaro.lightup.main.menu.picture;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.view.util.RecyclingImageView;

public class PictureViewHolder {

	public final RecyclingImageView imageView;
	public final CheckBox checkBox;
	public final TextView selectOrder;

	/**
	 * The constructor does not set this; it stays null until a caller assigns it.
	 */
	public String url;

	public PictureViewHolder(View view) {
		imageView = (RecyclingImageView) view.findViewById(R.id.imageView);
		checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		selectOrder = (TextView) view.findViewById(R.id.selectOrder);
	}
}
