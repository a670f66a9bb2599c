/*
 * Reads an auth token after the base fields are filled. The token is taken from inside a "result"
 * object when one exists, otherwise from the top level. toDictionary and the Parcel form carry
 * only the token.
 */
package com.solvarix.app.services;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class SynAuthResponse extends SynResponse implements Parcelable {
	public static final String TAG = SynAuthResponse.class.getSimpleName();

	/**
	 * User auth token
	 */
	public String          token;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void populateWithJSONObject(JSONObject jsonObject) {
		super.populateWithJSONObject(jsonObject);
		if (jsonObject != null) {
			try {
				// If "result" exists but is not an object, getJSONObject throws and the token
				// keeps its old value. A missing or null "token" key gives null.
				JSONObject jsonResult = jsonObject.has("result") ? jsonObject.getJSONObject("result") : jsonObject;
				this.token = stringValueFromJSONObject(jsonResult, "token");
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
		dict.put(TOKEN, this.token);
		return dict;
	}

	// PARCELABLE METHODS

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.token);
	}

	public SynAuthResponse() {
		super();
	}

	public SynAuthResponse(Parcel in) {
		this();
		this.token = in.readString();
	}

	public static final Parcelable.Creator<SynAuthResponse> CREATOR = new Parcelable.Creator<SynAuthResponse>() {
		@Override
		public SynAuthResponse createFromParcel(Parcel source) {
			return new SynAuthResponse(source);
		}

		@Override
		public SynAuthResponse[] newArray(int size) {
			return new SynAuthResponse[size];
		}
	};

}
