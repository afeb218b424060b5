/*
 * Lets the user tick device contacts. A CursorLoader queries the Contacts provider sorted by
 * display name, and onLoadFinished turns each row into a Contact with a rounded photo or a default
 * picture. These go into the list that ContactAdapter shares. Tapping a row flips its checkbox and
 * copies the state onto the Contact. Either button ends the activity with RESULT_OK.
 */
package com.norsaro.lightup.main.menu.contact;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.model.Contact;
import com.norsaro.lightup.util.ToastSingleton;
import com.norsaro.lightup.util.image.ImageUtil;
import com.google.common.io.Closeables;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends AppActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final int LOADER_ID = 0;
    private Button enterButton;
    private Button skipButton;
    private ListView listView;
    private List<Contact> contacts;
    private ContactAdapter adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
        
        enterButton = (Button) findViewById(R.id.enterButton);
        enterButton.setOnClickListener(new ButtonClickListener());
        skipButton = (Button) findViewById(R.id.skipButton);
        skipButton.setOnClickListener(new ButtonClickListener());
        
        contacts = new ArrayList<Contact>();
        adapter = new ContactAdapter(getApplicationContext(), contacts);
        
        listView = (ListView) findViewById(R.id.listView);
        // In multiple-choice mode the ListView keeps its own checked state for each position, and
        // ContactAdapter reads that state when it rebinds a row.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ToastSingleton.show(contacts.get(position).getName());
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.rowCheckBox);
                if ( checkBox.isChecked() ) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
                // The Contact keeps its own copy of the checked state, taken from the checkbox
                // after it is flipped.
                contacts.get(position).setChecked(checkBox.isChecked());
            }
        });
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        // "display_name ASC" sorts by the contact display-name column, A to Z.
        String order = "display_name ASC";
        return new CursorLoader(getApplicationContext(), uri, null, null, null, order);
    }
    
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        
        // Column indexes are looked up once per cursor, not once per row.
        int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
        int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        
        // The list is refilled in place because the adapter holds this same list object, so
        // notifyDataSetChanged is enough to show the new rows.
        contacts.clear();
        cursor.moveToPosition(-1); // the loader keeps the cursor and may hand it again
        while ( cursor.moveToNext() ) {
            long id = cursor.getLong(idColumn);
            String name = cursor.getString(nameColumn);
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            // Returns null when the contact has no photo; the default circle drawable is used in
            // that case.
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri);
            Drawable drawable;
            if ( inputStream == null ) {
                drawable = getResources().getDrawable(R.drawable.ic_contact_picture_circle);
            } else {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // The stream is closed once the bitmap is decoded, before the next row opens its
                // own.
                Closeables.closeQuietly(inputStream);
                drawable = ImageUtil.getRoundedShape(bitmap);
            }
            
            contacts.add(Contact.of(id, name, drawable));
        }
        
        adapter.notifyDataSetChanged();
        
    }
    
    /**
     * Used by both buttons. The enter id check leads to no extra step, so both buttons set
     * RESULT_OK and finish.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override public void onClick(View view) {
            if ( view.getId() == R.id.enterButton ) {
            }
            setResult(RESULT_OK);
            finish();
        }
    }
    
}
