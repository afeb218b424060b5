/*
 * Persists one User under the fixed key "user". save turns the User into JSON with Gson, wraps
 * that String in Java object serialization, and Base64-encodes the bytes before storing them. get
 * reverses each step. get returns null when no row exists or when decoding fails with an
 * IOException or ClassNotFoundException.
 */
package com.norsaro.lightup.database.service;

import android.util.Base64;

import com.norsaro.lightup.database.DaoFactory;
import com.norsaro.lightup.database.common.AbstractService;
import com.norsaro.lightup.database.dao.UserDao;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.database.UserTable;
import com.norsaro.lightup.util.Logger;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class UserService extends AbstractService<UserTable> {

	public UserService() {
		super(new UserDao(DaoFactory.getInstance().findDao(UserTable.class)));
	}

	private Object fromString(String string) throws IOException, ClassNotFoundException {
		// Expects exactly the form that toString produces: Base64 text of an ObjectOutputStream
		// stream.
		byte[] data = Base64.decode(string, Base64.DEFAULT);
	    ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
	    Object object = ois.readObject();
	    ois.close();
	    return object;
	}
	
	/**
	 * Serializes the object with ObjectOutputStream, then Base64-encodes the bytes into a String.
	 */
	private String toString(Serializable object) throws IOException {
	    ByteArrayOutputStream o = new ByteArrayOutputStream();
	    ObjectOutputStream oos = new ObjectOutputStream(o);
	    oos.writeObject(object);
	    oos.close();
	    return new String(Base64.encode(o.toByteArray(), Base64.DEFAULT));
	}
	
	public User get() {
		User user = null;
		try{
			UserTable table = this.getByKey("user");
			// The decoded object is cast to String because save serializes the Gson JSON text, not
			// the User object itself.
			if (table != null)
				user = new Gson().fromJson((String) this.fromString(table.getValue()), User.class);
		} catch(ClassNotFoundException | IOException e) {
		} 
		return user;
	}
	
	public void save(User user) {
		try {
			UserTable table = new UserTable();
			table.setKey("user");
			// Writes under the same key "user" that get reads back.
			table.setValue(this.toString(new Gson().toJson(user)));
			this.save(table);
		} catch (IOException e) {
			Logger.e(e.toString(), e);
		}
	}
}
