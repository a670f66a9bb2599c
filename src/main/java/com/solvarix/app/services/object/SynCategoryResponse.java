/*
 * Holds one category record (id, app id, reference and title) and converts it between server JSON,
 * a HashMap keyed by the same constants, and an Android Parcel. Parsing takes the fields from a
 * nested "result" object when one is present, otherwise from the object itself. The Parcel writer
 * and the Parcel constructor must list the four fields in the same order and with the same types.
 */
package com.solvarix.app.services.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.solvarix.app.services.SynResponse;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <div><b>Description: </b><br/>
 * SynCategoryResponse
 * The information data about the categories relate to applications
 * </div>
 * 
 */
public class SynCategoryResponse extends SynResponse implements Parcelable {

	public static final String TAG = SynCategoryResponse.class.getSimpleName();

	public static final String IDENTIFIANT = "id";
	public static final String APP_ID = "app_id";
	public static final String REFERENCE = "reference";
	public static final String TITLE = "title";

	/**
	 * <div><b>Description: </b><br/>
	 *  Constructor
	 * </div>
	 */
	public SynCategoryResponse() {
		super();
	}

	/**
	 * Fills the four fields after the base class has seen the object. A null object stops here,
	 * and any parse exception is only logged, leaving the fields after the failing one unchanged.
	 */
	public void populateWithJSONObject(JSONObject object) {
		super.populateWithJSONObject(object);

		if (object == null) {
			return;
		}

		try {
			// Use the "result" section when present, otherwise the object itself
			JSONObject result;
			if (object.has("result")) {
				result = object.getJSONObject("result");
			} else {
				result = object;
			}
            this.id = SynResponse.intValueFromJSONObject(result, IDENTIFIANT);
            this.appId = SynResponse.intValueFromJSONObject(result, APP_ID);
			this.reference =  SynResponse.stringValueFromJSONObject(result, REFERENCE);
			this.title =  SynResponse.stringValueFromJSONObject(result, TITLE);
							
		} catch (Exception ex) {
            if(ex != null)
			    Log.e(TAG, ex.getMessage()+" || "+ex.getCause());
		}
	}

	/**
	 * <div><b>Description: </b><br/>
	 * return HashMap of items
	 * </div>
	 * @return
	 */
	public HashMap<String, Object> toDictionary() {
		// Returns a new map on each call; id and appId are stored as boxed Integers.
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(SynCategoryResponse.IDENTIFIANT, this.id);
		item.put(SynCategoryResponse.APP_ID, this.appId);
		item.put(SynCategoryResponse.REFERENCE, this.reference);
		item.put(SynCategoryResponse.TITLE, this.title);
		return item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable requires this static CREATOR; it delegates to the Parcel constructor.
	 */
	public static final Creator<SynCategoryResponse> CREATOR = new Parcelable.Creator<SynCategoryResponse>() {
		@Override
		public SynCategoryResponse createFromParcel(Parcel source) {
			return new SynCategoryResponse(source);
		}

		@Override
		public SynCategoryResponse[] newArray(int size) {
			return new SynCategoryResponse[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.appId);
		dest.writeString(this.reference);
		dest.writeString(this.title);
	}

	/**
	 * Reads two ints and then two strings, matching writeToParcel exactly.
	 */
	public SynCategoryResponse(Parcel in) {
		this();
		this.id = in.readInt();
		this.appId = in.readInt();
		this.reference = in.readString();
		this.title = in.readString();
	}

	// PUBLIC

	public int id;
	public int appId;
	public String reference;
	public String title;

}
