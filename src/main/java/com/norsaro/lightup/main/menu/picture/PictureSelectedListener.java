/*
 * Callback that receives the list of selected picture forms.
 */
package com.norsaro.lightup.main.menu.picture;

import com.norsaro.lightup.model.form.PictureForm;

import java.util.List;

public interface PictureSelectedListener {

	public void onSelected(List<PictureForm> pictureForms);
}
