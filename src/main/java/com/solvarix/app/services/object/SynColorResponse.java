/*
 * Holds one color definition (id, app id, name, color string, alpha and a system flag) and
 * converts it between server JSON, a HashMap and an Android Parcel. The string constants serve as
 * both the JSON keys and the map keys. The field order in writeToParcel and in the Parcel
 * constructor must match, with the flag carried as a single byte.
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
 * SynColorResponse
 * 
 */
public class SynColorResponse extends SynResponse implements Parcelable {

	public static final String TAG = SynColorResponse.class.getSimpleName();

	public static final String IDENTIFIANT = "id";
	public static final String APPID = "app_id";
	public static final String NAME = "name";
	public static final String COLOR = "color";
	public static final String ALPHA = "alpha";
	public static final String ISSYSTEM = "is_system";

	/**
	 * <div><b>Description: </b><br/>
	 *  Constructor
	 * </div>
	 */
	public SynColorResponse() {
		super();
	}

	/**
	 * Reads from the nested "result" object when there is one, otherwise from the given object;
	 * for {"name":"x"} the top-level object is used. A null object returns after the base class
	 * call, and exceptions are only logged.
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
            this.appId = SynResponse.intValueFromJSONObject(result, APPID);
			this.name =  SynResponse.stringValueFromJSONObject(result, NAME);
			this.color =  SynResponse.stringValueFromJSONObject(result, COLOR);
			// alpha is kept as whatever int the helper returns; no range is checked here.
			this.alpha =  SynResponse.intValueFromJSONObject(result, ALPHA);
			this.isSystem =  SynResponse.booleanValueFromJSONObject(result, ISSYSTEM);
							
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
		// Builds a fresh map on each call; alpha and isSystem are boxed, and null strings are
		// stored as null values.
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(SynColorResponse.IDENTIFIANT, this.id);
		item.put(SynColorResponse.APPID, this.appId);
		item.put(SynColorResponse.NAME, this.name);
		item.put(SynColorResponse.COLOR, this.color);
		item.put(SynColorResponse.ALPHA, this.alpha);
		item.put(SynColorResponse.ISSYSTEM, this.isSystem);
		return item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Static CREATOR used by Android to rebuild instances and arrays; createFromParcel delegates
	 * to the Parcel constructor.
	 */
	public static final Creator<SynColorResponse> CREATOR = new Parcelable.Creator<SynColorResponse>() {
		@Override
		public SynColorResponse createFromParcel(Parcel source) {
			return new SynColorResponse(source);
		}

		@Override
		public SynColorResponse[] newArray(int size) {
			return new SynColorResponse[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.appId);
		dest.writeString(this.name);
		dest.writeString(this.color);
		dest.writeInt(this.alpha);
		// isSystem is packed with booleanToByte and read back with byteToBoolean, so both helpers
		// must agree.
		dest.writeByte(booleanToByte(this.isSystem));
	}

	/**
	 * Reads in the same order and types as writeToParcel: int, int, string, string, int, byte.
	 */
	public SynColorResponse(Parcel in) {
		this();
		this.id = in.readInt();
		this.appId = in.readInt();
		this.name = in.readString();
		this.color = in.readString();
		this.alpha = in.readInt();
		this.isSystem = byteToBoolean(in.readByte());
	}

	// PUBLIC

	public int id;
	public int appId;
	public String name;
	public String color;
	public int alpha;
	public boolean isSystem;

}
