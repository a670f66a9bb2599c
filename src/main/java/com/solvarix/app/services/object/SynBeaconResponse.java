/*
 * Holds one beacon campaign record and moves it between three forms: server JSON through
 * populateWithJSONObject, a key/value HashMap through toDictionary, and an Android Parcel through
 * writeToParcel and the Parcel constructor reached via CREATOR. The string constants are the
 * shared keys for both JSON parsing and the dictionary, so changing one affects both. A Parcel
 * carries no field names, so writeToParcel and the Parcel constructor must keep exactly the same
 * field order and types. The @Table annotation marks the class for table mapping by the ORM
 * library it imports.
 */
package com.solvarix.app.services.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.orm.dsl.Table;
import com.solvarix.app.services.SynResponse;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * <div><b>Description: </b><br/>
 * SynBeaconResponse
 * </div>
 * 
 */
@Table
public class SynBeaconResponse extends SynResponse implements Parcelable {

	/**
	 * Log tag used when parsing fails.
	 */
	public static final String TAG = SynBeaconResponse.class.getSimpleName();

	public static final String IDENTIFIANT = "id";
	/**
	 * The app id is read from and stored under "syn_app_id", unlike the "app_id" key used by the
	 * other response types here.
	 */
	public static final String APP_ID = "syn_app_id";
	public static final String UUID = "uuid";
	public static final String MINOR = "minor";
	public static final String MAJOR = "major";
	public static final String MODEL = "model";
	public static final String NAME = "name";
	public static final String REFERENCE = "reference";
	public static final String DISTANCE = "distance";
	public static final String TITLE = "title";
	public static final String DATE_START = "date_start";
	public static final String DATE_END = "date_end";
	public static final String DESCRIPTION_TEXT = "description";
	public static final String PHOTO_URL = "photo_url";
	public static final String CAMPAIGN_TYPE = "campaign_type";
	public static final String SHARE_URL = "share_url";
	public static final String BACKGROUND_COLOR = "background_color";
	public static final String DISPLAY_ON_TIME = "display_one_time";
	public static final String FRENQUENCY = "frequency";
	public static final String DATE_DISPLAY = "date_display";
	public static final String EXPIRATION_TIME = "expiration_time";
	public static final String CONTENT_ID = "content_id";
	
	/**
	 * <div><b>Description: </b><br/>
	 *  Constructor
	 * </div>
	 */
	public SynBeaconResponse() {
		super();
	}

	/**
	 * Fills the fields from a server JSON reply. The base class sees the object first, even when
	 * it is null, and only then does this method return early on null.
	 */
	public void populateWithJSONObject(JSONObject object) {
		super.populateWithJSONObject(object);

		if (object == null) {
			return;
		}

		// One try covers the whole parse. If a helper throws partway, fields already assigned keep
		// their new values, later ones keep their old values, and the error is only logged with
		// its message and cause.
		try {
			// Use the "result" section when present, otherwise the object itself
			JSONObject result;
			// For {"result":{"id":7}} the id comes from the nested object; for {"id":7} it comes
			// from the top level. If "result" exists but is not an object, getJSONObject throws
			// and no field is set.
			if (object.has("result")) {
				result = object.getJSONObject("result");
			} else {
				result = object;
			}
            this.id = SynResponse.intValueFromJSONObject(result, IDENTIFIANT);
            this.app_id = SynResponse.intValueFromJSONObject(result, APP_ID);
			this.uuid =  SynResponse.stringValueFromJSONObject(result, UUID);
			this.minor =  SynResponse.stringValueFromJSONObject(result, MINOR);
			this.major =  SynResponse.stringValueFromJSONObject(result, MAJOR);
			this.model =  SynResponse.intValueFromJSONObject(result, MODEL);
			this.name =  SynResponse.stringValueFromJSONObject(result, NAME);
			this.reference =  SynResponse.stringValueFromJSONObject(result, REFERENCE);
			this.distance =  SynResponse.intValueFromJSONObject(result, DISTANCE);
			this.title =  SynResponse.stringValueFromJSONObject(result, TITLE);
			// Dates are parsed into Date objects here, while the Parcel form carries them as text.
			this.dateStart =  SynResponse.datetimeValueFromJSONObject(result, DATE_START);
			this.dateEnd =  SynResponse.datetimeValueFromJSONObject(result, DATE_END);
			this.descriptionText =  SynResponse.stringValueFromJSONObject(result, DESCRIPTION_TEXT);
			this.photoUrl =  SynResponse.stringValueFromJSONObject(result, PHOTO_URL);
			this.campaignType =  SynResponse.stringValueFromJSONObject(result, CAMPAIGN_TYPE);
			this.shareUrl =  SynResponse.stringValueFromJSONObject(result, SHARE_URL);
			this.backgroundColor =  SynResponse.stringValueFromJSONObject(result, BACKGROUND_COLOR);
            this.displayOneTime =  SynResponse.booleanValueFromJSONObject(result, DISPLAY_ON_TIME);
            this.frequency =  SynResponse.intValueFromJSONObject(result, FRENQUENCY);
			this.dateDisplay =  SynResponse.datetimeValueFromJSONObject(result, DATE_DISPLAY);
			this.expirationTime =  SynResponse.intValueFromJSONObject(result, EXPIRATION_TIME);
			this.contentId =  SynResponse.intValueFromJSONObject(result, CONTENT_ID);
							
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
		// Builds a new map on each call with one entry per parsed field, keyed by the same
		// constants used for JSON. The ints and the boolean are boxed, Dates stay Date objects,
		// and null strings are stored as null values.
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(SynBeaconResponse.IDENTIFIANT, this.id);
		item.put(SynBeaconResponse.APP_ID, this.app_id);
		item.put(SynBeaconResponse.UUID, this.uuid);
		item.put(SynBeaconResponse.MINOR, this.minor);
		item.put(SynBeaconResponse.MAJOR, this.major);
		item.put(SynBeaconResponse.MODEL, this.model);
        item.put(SynBeaconResponse.NAME, this.name);
		item.put(SynBeaconResponse.REFERENCE, this.reference);
		item.put(SynBeaconResponse.DISTANCE, this.distance);
		item.put(SynBeaconResponse.TITLE, this.title);
		item.put(SynBeaconResponse.DATE_START, this.dateStart);
		item.put(SynBeaconResponse.DATE_END, this.dateEnd);
		item.put(SynBeaconResponse.DESCRIPTION_TEXT, this.descriptionText);
		item.put(SynBeaconResponse.PHOTO_URL, this.photoUrl);
		item.put(SynBeaconResponse.CAMPAIGN_TYPE, this.campaignType);
		item.put(SynBeaconResponse.SHARE_URL, this.shareUrl);
		item.put(SynBeaconResponse.BACKGROUND_COLOR, this.backgroundColor);
		item.put(SynBeaconResponse.DISPLAY_ON_TIME, this.displayOneTime);
		item.put(SynBeaconResponse.FRENQUENCY, this.frequency);
		item.put(SynBeaconResponse.DATE_DISPLAY, this.dateDisplay);
		item.put(SynBeaconResponse.EXPIRATION_TIME, this.expirationTime);
		item.put(SynBeaconResponse.CONTENT_ID, this.contentId);
		return item;
	}

	/**
	 * Returns 0 because the Parcel holds only ints, strings and a byte, no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static CREATOR by name when unparceling; createFromParcel hands the
	 * Parcel to the Parcel constructor, which reads in the order writeToParcel wrote.
	 */
	public static final Creator<SynBeaconResponse> CREATOR = new Parcelable.Creator<SynBeaconResponse>() {
		@Override
		public SynBeaconResponse createFromParcel(Parcel source) {
			return new SynBeaconResponse(source);
		}

		@Override
		public SynBeaconResponse[] newArray(int size) {
			return new SynBeaconResponse[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.app_id);
		dest.writeString(this.uuid);
		dest.writeString(this.minor);
		dest.writeString(this.major);
		dest.writeInt(this.model);
		dest.writeString(this.name);
		dest.writeString(this.reference);
		dest.writeInt(this.distance);
		dest.writeString(this.title);
		// A null date is still written, as a null string, so its slot exists and later reads stay
		// aligned. A non-null date is turned into text by dateToMySQL, whose output must match the
		// pattern the constructor parses with.
		dest.writeString(this.dateStart!=null?dateToMySQL(this.dateStart):null);
		dest.writeString(this.dateEnd!=null?dateToMySQL(this.dateEnd):null);
		dest.writeString(this.descriptionText);
		dest.writeString(this.photoUrl);
		dest.writeString(this.campaignType);
		dest.writeString(this.shareUrl);
		dest.writeString(this.backgroundColor);
		// The flag is packed by booleanToByte and restored by byteToBoolean in the constructor, so
		// those two helpers must agree.
		dest.writeByte(booleanToByte(this.displayOneTime));
		dest.writeInt(this.frequency);
		dest.writeString(this.dateDisplay!=null?dateToMySQL(this.dateDisplay):null);
		dest.writeInt(this.expirationTime);
		dest.writeInt(this.contentId);
	}

	/**
	 * Rebuilds an instance from a Parcel. Each read must mirror writeToParcel in order and type;
	 * swapping two lines would shift every later field, for example reading the title string into
	 * dateStart.
	 */
	public SynBeaconResponse(Parcel in) {
		this();
		this.id = in.readInt();
		this.app_id = in.readInt();
		this.uuid = in.readString();
		this.minor = in.readString();
		this.major = in.readString();
		this.model = in.readInt();
		this.name = in.readString();
		this.reference = in.readString();
		this.distance = in.readInt();
		this.title = in.readString();
		// All three date strings are parsed with the pattern yyyy-MM-dd HH:mm:ss.
		this.dateStart = stringToDate(in.readString(), "yyyy-MM-dd HH:mm:ss");
		this.dateEnd = stringToDate(in.readString(), "yyyy-MM-dd HH:mm:ss");
		this.descriptionText = in.readString();
		this.photoUrl = in.readString();
		this.campaignType = in.readString();
		this.shareUrl = in.readString();
		this.backgroundColor = in.readString();
		this.displayOneTime = byteToBoolean(in.readByte());
		this.frequency = in.readInt();
		this.dateDisplay = stringToDate(in.readString(), "yyyy-MM-dd HH:mm:ss");
		this.expirationTime = in.readInt();
		this.contentId = in.readInt();
	}

	// PUBLIC

	public int id;
	public int app_id;
	public String uuid;
	public String minor;
	public String major;
	public int model;
	public String name;
	public String reference;
	public int distance;
	public String title;
	public Date dateStart;
	public Date dateEnd;
	public String descriptionText;
	public String photoUrl;
	public String campaignType;
	public String shareUrl;
	public String backgroundColor;
	public boolean displayOneTime;
	public int frequency;
	public Date dateDisplay;
	public int expirationTime;
	public int contentId;
    
    /**
     * Not set by populateWithJSONObject, toDictionary or the Parcel code, so a copy rebuilt from a
     * Parcel starts with 0.0 here.
     */
    public double distanceDetection;

}
