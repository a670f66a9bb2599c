/*
 * Holds one selectable value of a form input: its id, an input id, its text and a default flag. It
 * is filled from JSON like its sibling classes, after unwrapping an optional "result" object, and
 * parcelled as four fields. Unlike the siblings, its parcel methods skip the parent's state both
 * when writing and when reading, which keeps the two sides aligned.
 */
package com.solvarix.app.services.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvarix.app.services.SynResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class SynListValueResponse extends SynResponse implements Parcelable {

	public static final String TAG = SynListValueResponse.class.getSimpleName();
	public static final String IDENTIFIANT = "id";
	public static final String INPUT_ID = "input_id";
	public static final String TEXT_VALUE = "text_value";
	public static final String IS_DEFAULT_VALUE = "is_default_value";

	@SerializedName(IDENTIFIANT)
	@Expose
	public int identifiant;

	@SerializedName(INPUT_ID)
	@Expose
	public int inputId;

	@SerializedName(TEXT_VALUE)
	@Expose
	public String textValue;

	/**
	 * Boxed and null until parsing sets it, so toDictionary may put null under is_default_value.
	 */
	@SerializedName(IS_DEFAULT_VALUE)
	@Expose
	public Boolean isDefaultValue;

	public SynListValueResponse(){

	}

	@Override
	public void populateWithJSONObject(JSONObject jsonObject) {
		// The parent parses the original object before any "result" unwrapping.
		super.populateWithJSONObject(jsonObject);

		if (jsonObject != null) {

			// On failure the error is logged; fields read before the exception keep their new
			// values and the rest keep their prior ones.
			try {
				// unwrap the "result" object when present
				if (jsonObject.has("result")) {
					jsonObject = jsonObject.getJSONObject("result");
				}

				this.identifiant = intValueFromJSONObject(jsonObject, IDENTIFIANT);
				this.inputId = intValueFromJSONObject(jsonObject, INPUT_ID);
				this.textValue = stringValueFromJSONObject(jsonObject, TEXT_VALUE);
				this.isDefaultValue = booleanValueFromJSONObject(jsonObject, IS_DEFAULT_VALUE);
			}catch(Exception exception){
				if (exception != null)
					Log.e(TAG, exception.getMessage() + " || " + exception.getCause());
			}
		}
	}

	@Override
	public HashMap<String, Object> toDictionary(){
		HashMap<String, Object> result = new HashMap<String, Object>();

		result.put(IDENTIFIANT, this.identifiant);
		result.put(INPUT_ID, this.inputId);
		result.put(TEXT_VALUE, this.textValue);
		result.put(IS_DEFAULT_VALUE, this.isDefaultValue);

		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags){
		// Parent state is not written. That matches the Parcel constructor, which calls this()
		// instead of a parent Parcel constructor.
		out.writeInt(this.identifiant);
		out.writeInt(this.inputId);
		out.writeString(this.textValue);
		// The boxed Boolean is stored as one byte, 1 for true and 0 for false or null. Reading maps
		// any non-zero byte to true, so a value read back from a Parcel is never null.
		out.writeByte(Boolean.TRUE.equals(this.isDefaultValue) ? (byte) 1 : (byte) 0);

	}

	/**
	 * Public, unlike the protected Parcel constructors of the form classes, and it must read
	 * fields in the order writeToParcel writes them.
	 */
	public SynListValueResponse(Parcel in) {
		this();
		this.identifiant = in.readInt();
		this.inputId = in.readInt();
		this.textValue = in.readString();
		this.isDefaultValue = in.readByte() != 0;
	}

	public static final Parcelable.Creator<SynListValueResponse> CREATOR = new Parcelable.Creator<SynListValueResponse>() {
		@Override
		public SynListValueResponse createFromParcel(Parcel source) {
			return new SynListValueResponse(source);
		}

		@Override
		public SynListValueResponse[] newArray(int size) {
			return new SynListValueResponse[size];
		}
	};

}
