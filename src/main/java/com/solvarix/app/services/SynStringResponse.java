/*
 * Holds one string result from a service reply: populateWithJSONObject fills it after the parent's
 * own parsing, toDictionary exposes it under the "result" key, and writeToParcel with the Parcel
 * constructor carry that field between components.
 */
package com.solvarix.app.services;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class SynStringResponse extends SynResponse {

	public SynStringResponse() {
		
	}
	
	public String result;
	
	@Override
	public void populateWithJSONObject(JSONObject jsonObject) {
		super.populateWithJSONObject(jsonObject);

		if (jsonObject != null) {
			try {
				// A missing key falls back to stringValueFromJSONObject; any exception is only
				// logged, leaving result as it was.
				if (jsonObject.has("result")) {
					result = jsonObject.getString("result");
				} else {
					result = stringValueFromJSONObject(jsonObject, "result");
				}
			} catch (Exception e) {
				if (e != null) {
					Log.e(TAG,e.getMessage() + " || " + e.getCause());
				}
			}
		}
	}

	@Override
	public HashMap<String, Object> toDictionary() {
		HashMap<String, Object> dict = new HashMap<>();
		
		dict.put("result", result);
		
		return dict;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only result is written, so the Parcel constructor must read exactly one string back.
		dest.writeString(result);
	}

	public static final Parcelable.Creator<SynStringResponse> CREATOR = new Parcelable.Creator<SynStringResponse>() {

        @Override
        public SynStringResponse createFromParcel(Parcel source) {
            return new SynStringResponse(source);
        }

        @Override
        public SynStringResponse[] newArray(int size) {
            return new SynStringResponse[size];
        }
    };
    
    public SynStringResponse(Parcel in) {
    	// Reads back the single string written by writeToParcel.
    	this();
		result = in.readString();
	}
}
