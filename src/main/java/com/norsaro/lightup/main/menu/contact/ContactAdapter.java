/*
 * Draws Contact rows with a photo sized to the screen, the contact's name and a checkbox. The
 * checkbox follows the checked state kept by the ListView that hosts the rows. The SectionIndexer
 * methods return 0 and null, so no sections are offered.
 */
package com.norsaro.lightup.main.menu.contact;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppAdapter;
import com.norsaro.lightup.model.Contact;

import java.util.List;

public class ContactAdapter extends AppAdapter<Contact, ContactAdapter.ViewHolder> implements SectionIndexer {
    
    public ContactAdapter(Context context, List<Contact> list) {
        super(context, list);
    }
    
    @Override public int getPositionForSection(int section) {
        return 0;
    }
    
    @Override public int getSectionForPosition(int position) {
        return 0;
    }
    
    @Override
    public Object[] getSections() {
        return null;
    }
    
    @Override
    public int resource() {
        return R.layout.adapter_contact;
    }
    
    @Override
    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }
    
    @Override
    public void setViewHolder(ViewHolder holder, Contact item, int position, ViewGroup parent) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // The photo side is 70% of the screen width times 0.2. For example, 1080 px gives 756,
        // then 151.2, which is cut to 151 px for both width and height.
        float displayWidth = displayMetrics.widthPixels * 0.7f;
        int imageSize = (int) (displayWidth * 0.2f);
        holder.photoImageView.getLayoutParams().width = imageSize;
        holder.photoImageView.getLayoutParams().height = imageSize;
        
        // parent must be a ListView, or this cast fails. Reading isItemChecked(position) stops a
        // reused row from showing another contact's tick.
        boolean checked = ListView.class.cast(parent).isItemChecked(position);
        holder.checkBox.setChecked(checked);
        
        holder.nameTextView.setText(item.getName());
        // The contact's drawable is the background and the circle overlay sits on top as the
        // image, so the photo shows through the overlay.
        holder.photoImageView.setBackgroundDrawable(item.getDrawable());
        holder.photoImageView.setImageResource(R.drawable.photo_overlay_circle);
    }
    
    public static class ViewHolder {
        public final ImageView photoImageView;
        public final TextView nameTextView;
        public final CheckBox checkBox;
        
        public ViewHolder(View view) {
            photoImageView = (ImageView) view.findViewById(R.id.rowPhotoImageView);
            nameTextView = (TextView) view.findViewById(R.id.rowNameTextView);
            checkBox = (CheckBox) view.findViewById(R.id.rowCheckBox);
        }
    }
}
