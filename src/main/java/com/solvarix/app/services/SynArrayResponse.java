/*
 * Turns a JSON "result" array into a list of typed items, each built from the class given to the
 * constructor and filled from its array element. Parsing runs through populateWithJSONObject,
 * which fills the base fields first. The Parcel form holds the item class name and then the list,
 * and the Parcel constructor resolves that name to a class before it reads the items.
 */
package com.solvarix.app.services;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SynArrayResponse<T> extends SynResponse implements Parcelable {

	/**
	 * Model Item Class
	 */
	public Class             _classType;

	public String            _className;

	/**
	 * Result array item container
	 */
	public ArrayList<T>      items           = new ArrayList<T>();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void populateWithJSONObject(JSONObject jsonObject) {
		super.populateWithJSONObject(jsonObject);
		if (jsonObject != null) {
			try {
				// The list is rebuilt on each call, so if "result" is missing or not an array, the
				// error is logged and the list stays empty.
				items = new ArrayList<T>();
				JSONArray elements = jsonObject.getJSONArray("result");
				for (int i = 0; i < elements.length(); i++) {
					JSONObject obj = elements.getJSONObject(i);
					// getInstance returns only classes with a public no-argument constructor and
					// otherwise throws; a class that is not a SynResponse fails the cast. Either
					// error stops the loop, keeping the items added so far.
					SynResponse response = (SynResponse) super.getInstance(_classType);
					response.populateWithJSONObject(obj);
					this.items.add((T) response);
				}
			} catch (Exception e) {
				if (e != null)
					Log.e(TAG, "" + e.getMessage() + " || " + e.getCause());
			}
		}
	}

	/**
	 * Pull out results and return as HashMap
	 */
	@Override
	public HashMap<String, Object> toDictionary() {
		HashMap<String, Object> dict = new HashMap<String, Object>();
		dict.put(RESULT, this.items);
		return dict;
	}

	/**
	 * Create response model and set class type for deserialisation parcel
	 * 
	 * @param c TypeClass
	 */
	public SynArrayResponse(Class c) {
		this._className = c.getName();
		this._classType = c;
	}

	// PARCELABLE METHODS

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This write order must match the reads in the Parcel constructor.
		out.writeString(_className);
		out.writeList(items);
	}

	public SynArrayResponse(Parcel in) {
		_className = in.readString();
		try {
			// If the name cannot be resolved, _classType stays null and the list stays empty.
			this._classType = Class.forName(_className);
			in.readList(items, _classType.getClassLoader());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static final Parcelable.Creator<SynArrayResponse> CREATOR = new Parcelable.Creator<SynArrayResponse>() {
		@Override
		public SynArrayResponse createFromParcel(Parcel source) {
			return new SynArrayResponse(source);
		}

		@Override
		public SynArrayResponse[] newArray(int size) {
			return new SynArrayResponse[size];
		}
	};

}
