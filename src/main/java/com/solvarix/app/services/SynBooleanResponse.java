package com.solvarix.app.services;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * This class is parcelable through SynResponse and has its own CREATOR.
 */
@SuppressWarnings("unused")
public class SynBooleanResponse extends SynResponse {

	/**
	 * Boolean result container
	 */
	public Boolean          result;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void populateWithJSONObject(JSONObject jsonObject) {
		super.populateWithJSONObject(jsonObject);
		if (jsonObject != null) {
			try {
				// The value is read from "result" inside a "result" object, or from the top-level
				// "result" key when it holds no object. A missing key gives false.
				JSONObject nested = jsonObject.optJSONObject("result");
				JSONObject jsonResult = nested != null ? nested : jsonObject;
				this.result = booleanValueFromJSONObject(jsonResult, "result");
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
		// The base fields go first, as the Parcel constructor reads them; a null result is written as false.
		super.writeToParcel(dest, flags);
		dest.writeByte(super.booleanToByte(Boolean.TRUE.equals(this.result)));
	}

	public SynBooleanResponse() {
		super();
	}

	public SynBooleanResponse(Parcel in) {
		super(in);
		// Any non-zero byte reads back as true.
		this.result = super.byteToBoolean(in.readByte());
	}

	public static final Parcelable.Creator<SynBooleanResponse> CREATOR = new Parcelable.Creator<SynBooleanResponse>() {
		@Override
		public SynBooleanResponse createFromParcel(Parcel source) {
			return new SynBooleanResponse(source);
		}

		@Override
		public SynBooleanResponse[] newArray(int size) {
			return new SynBooleanResponse[size];
		}
	};

}
