/*
 * Holds one connector definition: its title and type, the target url, authentication settings
 * (enabled flag, type, url, parameter pattern, login, password), two mapper strings and an enabled
 * flag. Data arrives as server JSON through populateWithJSONObject and leaves as a HashMap through
 * toDictionary, or as an Android Parcel through writeToParcel, coming back through CREATOR and the
 * Parcel constructor. The constants are the shared keys for both JSON and the map. Both booleans
 * travel in the Parcel as single bytes written inline rather than through helpers.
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
 * SynConnectorResponse
 * </div>
 * 
 */
public class SynConnectorResponse extends SynResponse implements Parcelable {

	public static final String TAG = SynConnectorResponse.class.getSimpleName();

    public static final String IDENTIFIANT = "id";
    public static final String APP_ID = "app_id";
    public static final String TITLE = "title";
    public static final String TYPE = "type";
    public static final String AUTH_ENABLE = "auth_enable";
    public static final String AUTH_TYPE = "auth_type";
    public static final String AUTH_URL = "auth_url";
    public static final String AUTH_PARAMS_PATTERN = "auth_params_pattern";
    public static final String AUTH_LOGIN = "auth_login";
    public static final String AUTH_PWD = "auth_pwd";
    public static final String URL = "url";
    public static final String MAPPER_TREE = "mapper_tree";
    public static final String MAPPER_ATTRIBUTS = "mapper_attributs";
    public static final String IS_ENABLE = "is_enable";
	
	/**
	 * <div><b>Description: </b><br/>
	 *  Constructor
	 * </div>
	 */
	public SynConnectorResponse() {
		super();
	}

	/**
	 * Parses only after the base class has seen the object; a null object returns early.
	 */
	public void populateWithJSONObject(JSONObject object) {
		super.populateWithJSONObject(object);

		if (object == null) {
			return;
		}

		// One try covers the whole parse, so a failure on any key leaves the fields after it
		// unchanged, and the error is only logged with its message and cause.
		try {
			// Use the "result" section when present, otherwise the object itself
			JSONObject result;
			// For {"result":{"url":"u"}} the url is read from the nested object; for {"url":"u"}
			// it is read from the top level.
			if (object.has("result")) {
				result = object.getJSONObject("result");
			} else {
				result = object;
			}
            this.id = SynResponse.intValueFromJSONObject(result, IDENTIFIANT);
            this.appId = SynResponse.intValueFromJSONObject(result, APP_ID);
			this.title =  SynResponse.stringValueFromJSONObject(result, TITLE);
			this.type =  SynResponse.stringValueFromJSONObject(result, TYPE);
			// The two flags come from booleanValueFromJSONObject and every other text value from
			// stringValueFromJSONObject, including authLogin and authPwd, which are kept as
			// ordinary strings in every form of the object.
			this.authEnable =  SynResponse.booleanValueFromJSONObject(result, AUTH_ENABLE);
			this.authType =  SynResponse.stringValueFromJSONObject(result, AUTH_TYPE);
			this.authUrl =  SynResponse.stringValueFromJSONObject(result, AUTH_URL);
			this.authParamsPattern =  SynResponse.stringValueFromJSONObject(result, AUTH_PARAMS_PATTERN);
			this.authLogin =  SynResponse.stringValueFromJSONObject(result, AUTH_LOGIN);
			this.authPwd =  SynResponse.stringValueFromJSONObject(result, AUTH_PWD);
			this.url =  SynResponse.stringValueFromJSONObject(result, URL);
			this.mapperTree =  SynResponse.stringValueFromJSONObject(result, MAPPER_TREE);
			this.mapperAttributs =  SynResponse.stringValueFromJSONObject(result, MAPPER_ATTRIBUTS);
			this.isEnable =  SynResponse.booleanValueFromJSONObject(result, IS_ENABLE);
							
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
		// Builds a new map on each call with all fourteen fields; booleans are boxed and null
		// strings are stored as null values.
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(SynConnectorResponse.IDENTIFIANT, this.id);
		item.put(SynConnectorResponse.APP_ID, this.appId);
        item.put(SynConnectorResponse.TITLE, this.title);
        item.put(SynConnectorResponse.TYPE, this.type);
        item.put(SynConnectorResponse.AUTH_ENABLE, this.authEnable);
        item.put(SynConnectorResponse.AUTH_TYPE, this.authType);
        item.put(SynConnectorResponse.AUTH_URL, this.authUrl);
        item.put(SynConnectorResponse.AUTH_PARAMS_PATTERN, this.authParamsPattern);
        item.put(SynConnectorResponse.AUTH_LOGIN, this.authLogin);
        item.put(SynConnectorResponse.AUTH_PWD, this.authPwd);
        item.put(SynConnectorResponse.URL, this.url);
        item.put(SynConnectorResponse.MAPPER_TREE, this.mapperTree);
        item.put(SynConnectorResponse.MAPPER_ATTRIBUTS, this.mapperAttributs);
        item.put(SynConnectorResponse.IS_ENABLE, this.isEnable);
		return item;
	}

	/**
	 * No file descriptors are written, so 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Static CREATOR that Android looks up by name; createFromParcel delegates to the Parcel
	 * constructor.
	 */
	public static final Creator<SynConnectorResponse> CREATOR = new Parcelable.Creator<SynConnectorResponse>() {
		@Override
		public SynConnectorResponse createFromParcel(Parcel source) {
			return new SynConnectorResponse(source);
		}

		@Override
		public SynConnectorResponse[] newArray(int size) {
			return new SynConnectorResponse[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.appId);
		dest.writeString(this.title);
		dest.writeString(this.type);
		// true is written as 1 and false as 0.
		dest.writeByte((byte)(this.authEnable ? 1 : 0));
		dest.writeString(this.authType);
		dest.writeString(this.authUrl);
		dest.writeString(this.authParamsPattern);
		dest.writeString(this.authLogin);
		dest.writeString(this.authPwd);
		dest.writeString(this.url);
		dest.writeString(this.mapperTree);
		dest.writeString(this.mapperAttributs);
		dest.writeByte((byte)(this.isEnable ? 1 : 0));
	}

	/**
	 * Mirrors writeToParcel field by field; adding a field to one method without the other shifts
	 * every later read.
	 */
	public SynConnectorResponse(Parcel in) {
		this();
		this.id = in.readInt();
		this.appId = in.readInt();
		this.title = in.readString();
		this.type = in.readString();
		// Any nonzero byte reads as true, so the 1 written for true becomes true and 0 becomes
		// false.
		this.authEnable = in.readByte() != 0 ? true:false;
		this.authType = in.readString();
		this.authUrl = in.readString();
		this.authParamsPattern = in.readString();
		this.authLogin = in.readString();
		this.authPwd = in.readString();
		this.url = in.readString();
		this.mapperTree = in.readString();
		this.mapperAttributs = in.readString();
		this.isEnable = in.readByte() != 0 ? true:false;
	}

	// PUBLIC

    public int id;
    public int appId;
    public String title;
    public String type;
    public boolean authEnable;
    public String authType;
    public String authUrl;
    public String authParamsPattern;
    public String authLogin;
    public String authPwd;
    public String url;
    public String mapperTree;
    public String mapperAttributs;
    public boolean isEnable;

}
