/*
 * Reads an integer from the top-level "result" key after the base fields are filled, and stores it
 * in both the dictionary and the Parcel form. For {"success":true,"result":5}, result becomes 5.
 */
package com.solvarix.app.services;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class SynIntegerResponse extends SynResponse {

	/**
	 * Integer result container
	 */
	public int          result;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void populateWithJSONObject(JSONObject jsonObject) {
		super.populateWithJSONObject(jsonObject);
		if (jsonObject != null) {
			try {
				// intValueFromJSONObject catches its own JSON errors, so a missing, null or
				// non-numeric value sets result to 0 rather than keeping its previous value.
				this.result = intValueFromJSONObject(jsonObject, "result");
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
		dict.put(RESULT, this.result);
		return dict;
	}

	// PARCELABLE METHODS

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads the base fields, then this int back.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.result);
	}

	public SynIntegerResponse() {
		super();
	}

	public SynIntegerResponse(Parcel in) {
		super(in);
		this.result = in.readInt();
	}

	public static final Parcelable.Creator<SynIntegerResponse> CREATOR = new Parcelable.Creator<SynIntegerResponse>() {
		@Override
		public SynIntegerResponse createFromParcel(Parcel source) {
			return new SynIntegerResponse(source);
		}

		@Override
		public SynIntegerResponse[] newArray(int size) {
			return new SynIntegerResponse[size];
		}
	};

}
