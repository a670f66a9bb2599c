package com.solvarix.app.services;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
public class SynResponse extends SugarRecord implements SynResponseInterface, Parcelable {
	public static final String TAG = SynResponse.class.getSimpleName();

	public final static String RESULT = "result";
	public final static String SUCCESS = "success";
	public final static String ERROR = "error";
	public final static String ERROR_CODE = "error_code";

	public final static String DEBUG = "debug";
	public final static String CACHE_KEY = "cache_key";
	public final static String CACHE_RETURN = "cache_return";
	public final static String CACHE_TTL = "cache_ttl";
	public final static String SQL_REQUEST = "sql_request";

	public final static String TOKEN = "token";

	/**
	 * user auth token
	 */
	@Ignore
	@Expose
	@SerializedName("token")
	public String token;

	/**
	 * Success status
	 */
	@Expose
	@SerializedName("success")
	public boolean  success;

	/**
	 * Error code
	 */
	@Expose
	@SerializedName("error_code")
	public int      errorCode;

	/**
	 * Error addition info
	 */
	@Expose
	@SerializedName("error")
	public String   error;

	/**
	 * Cache key preference informaition
	 */
	@Expose
	@SerializedName("cache_key")
	public String    debugCacheKey;

	/**
	 * Cache return flag preference informaition
	 */
	@Expose
	@SerializedName("cache_return")
	public boolean debugCacheReturn;

	/**
	 * Cache TTL in seconds preference informaition
	 */
	@Expose
	@SerializedName("cache_ttl")
	public int      debugCacheTTL;

	/**
	 * Request SQL preference informaition
	 */
	@Expose
	@SerializedName("sql_request")
	public String    debugRequestSQL;

	/**
	 * Cache was loaded localy
	 */
	@Expose
	@SerializedName("is_cache_local")
	public boolean isCacheLocal;

	/**
	 * Cache local name
	 */
	@Expose
	@SerializedName("caache_local_name")
	public String  cacheLocalName;


	/**
	 * Constructor
	 */
	public SynResponse() {
		// Defaults before any parsing: empty error, code 0, not successful.
		super();
		this.error = "";
		this.errorCode = 0;
		this.success = false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void populateWithJSONObject(JSONObject jsonObject) {
		// A null object leaves the current values untouched.
		if (jsonObject != null) {
			try {
				// A missing key gives a null error, replacing the "" default, along with code 0
				// and success false.
				this.error = stringValueFromJSONObject(jsonObject, ERROR);
				this.errorCode = intValueFromJSONObject(jsonObject, ERROR_CODE);
				this.success = booleanValueFromJSONObject(jsonObject, SUCCESS);

				// The debug block is optional. If it is not an object, the exception is caught and
				// the fields set above stay as they are.
				if (jsonObject.has(DEBUG)) {
					JSONObject jsonDebug = jsonObject.getJSONObject(DEBUG);
					this.debugCacheKey = stringValueFromJSONObject(jsonDebug, CACHE_KEY);
					this.debugCacheReturn = booleanValueFromJSONObject(jsonDebug, CACHE_RETURN);
					this.debugCacheTTL = intValueFromJSONObject(jsonDebug, CACHE_TTL);
					this.debugRequestSQL = stringValueFromJSONObject(jsonDebug, SQL_REQUEST);
				}

			} catch (Exception e) {
				if (e != null)
					Log.e(TAG, "" + e.getMessage() + " || " + e.getCause());
			}
		}
	}

	/**
	 * Returns instance of class by class type
	 * 
	 * @param classType Class
	 * @return Object instance
	 * @throws Exception
	 */
	public Object getInstance(Class classType) throws Exception {
		// getConstructors returns only public constructors. The first one with no parameters is
		// used.
		for (Constructor<?> ctor : classType.getConstructors()) {
			Class<?>[] paramTypes = ctor.getParameterTypes();
			if (paramTypes.length == 0)
				return ctor.newInstance();
		}

		throw new IllegalArgumentException("Don't know how to instantiate " + classType.getSimpleName());
	}

	/**
	 * Pull out results and return as HashMap
	 */
	public HashMap<String, Object> toDictionary() {
		HashMap<String, Object> dict = new HashMap<String, Object>();
		dict.put(ERROR, this.error);
		dict.put(ERROR_CODE, this.errorCode);
		dict.put(SUCCESS, this.success);
		// token may be null. When toJson runs, JSONObject.put with a null value drops the key
		// instead of storing it.
		dict.put(TOKEN, this.token);
		return dict;
	}

	/**
	 * Build JSONObject from the dictionary of this response
	 * 
	 * @return JSONObject parameters
	 */
	public JSONObject toJson() {
		HashMap<String, Object> params = toDictionary();
		JSONObject json = hashMapToJSON(params);
		return json;
	}

	/**
	 * Convert params dictionary to JSONObject
	 * 
	 * @param params Dictionary of params
	 * @return JSONObject
	 */
	public static JSONObject hashMapToJSON(HashMap<String, Object> params) {
		// Null params give an empty object. A value JSONObject rejects, such as NaN, makes the
		// whole result null, so callers must handle null.
		JSONObject json = new JSONObject();
		if (params != null) {
			try {
				Iterator<?> keys = params.keySet().iterator();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					Object value = params.get(key);
					json.put(key, value);
				}
			} catch (JSONException e) {
				json = null;
			}
		}
		return json;
	}

	// PARCELABLE METHODS

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The Parcel constructor reads in this order. Token and debug fields are not written.
		out.writeString(this.error);
		out.writeInt(this.errorCode);
		out.writeByte((byte) (this.success ? 1 : 0));
	}

	public SynResponse(Parcel in) {
		this.error = in.readString();
		this.errorCode = in.readInt();
		this.success = in.readByte() != 0 ? true : false;
	}

	public static final Parcelable.Creator<SynResponse> CREATOR = new Parcelable.Creator<SynResponse>() {
		@Override
		public SynResponse createFromParcel(Parcel in) {
			return new SynResponse(in);
		}

		@Override
		public SynResponse[] newArray(int size) {
			return new SynResponse[size];
		}
	};

	/**
	 * Helper for serilize byte to boolean
	 * 
	 * @param b Source byte
	 * @return Boolean value
	 */
	public boolean byteToBoolean(byte b) {
		// Any non-zero byte counts as true, not only 1.
		return b != 0;
	}

	/**
	 * Helper for serilize boolean to byte
	 * 
	 * @param b Source boolean
	 * @return byte value
	 */
	public byte booleanToByte(boolean b) {
		return (byte) (b ? 1 : 0);
	}

	/**
	 * Helper for extracting string from JSON
	 * 
	 * @param jsonObject JSONObject
	 * @param key Key name
	 * @return Result value
	 */
	public static String stringValueFromJSONObject(JSONObject jsonObject, String key) {
		// The helpers below need a non-null jsonObject, because only JSONException is caught.
		// Missing or JSON null gives null. getString turns numbers into text, for example 5 into
		// "5".
		String value = null;
		try {
			if (jsonObject.has(key) && !jsonObject.isNull(key))
				value = jsonObject.getString(key);
		} catch (JSONException e) {
			if (e != null)
				Log.e(TAG, "" + e.getMessage() + " || " + e.getCause());
		}
		return value;
	}

	/**
	 * Helper for extracting integer from JSON
	 * 
	 * @param jsonObject JSONObject
	 * @param key Key name
	 * @return Result value
	 */
	public static Integer integerValueFromJSONObject(JSONObject jsonObject, String key) {
		// A missing or null key gives null. A value that is present but not convertible keeps the
		// initial 0. Examples: {} gives null, {"n":"abc"} gives 0, {"n":"12"} gives 12.
		Integer value = 0;
		try {
			if (jsonObject.has(key) && !jsonObject.isNull(key))
				value = jsonObject.getInt(key);
			else
				value = null;
		} catch (JSONException e) {
			if (e != null)
				Log.e(TAG, "" + e.getMessage() + " || " + e.getCause());
		}
		return value;
	}

	/**
	 * Helper for extracting integer primitive from JSON
	 * 
	 * @param jsonObject JSONObject
	 * @param key Key name
	 * @return Result value
	 */
	public static int intValueFromJSONObject(JSONObject jsonObject, String key) {
		// A missing, null or non-convertible value all give 0, so 0 cannot be told apart from
		// absence.
		int value = 0;
		try {
			if (jsonObject.has(key) && !jsonObject.isNull(key))
				value = jsonObject.getInt(key);
		} catch (JSONException e) {
			if (e != null)
				Log.e(TAG, "" + e.getMessage() + " || " + e.getCause());
		}
		return value;
	}

	/**
	 * Helper for extracting double from JSON
	 * 
	 * @param jsonObject JSONObject
	 * @param key Key name
	 * @return Result value
	 */
	public static double doubleValueFromJSONObject(JSONObject jsonObject, String key) {
		double value = 0;
		try {
			if (jsonObject.has(key) && !jsonObject.isNull(key))
				value = jsonObject.getDouble(key);
		} catch (JSONException e) {
			if (e != null)
				Log.e(TAG, "" + e.getMessage() + " || " + e.getCause());
		}
		return value;
	}

	/**
	 * Helper for extracting long value from JSON
	 * 
	 * @param jsonObject JSONObject
	 * @param key Key name
	 * @return Result value
	 */
	public static long longValueFromJSONObject(JSONObject jsonObject, String key) {
		long value = 0;
		try {
			if (jsonObject.has(key) && !jsonObject.isNull(key))
				value = jsonObject.getLong(key);
		} catch (JSONException e) {
			if (e != null)
				Log.e(TAG, "" + e.getMessage() + " || " + e.getCause());
		}
		return value;
	}

	/**
	 * Helper for extracting boolean value from JSON
	 * 
	 * @param jsonObject JSONObject
	 * @param key Key name
	 * @return Result value
	 */
	public static boolean booleanValueFromJSONObject(JSONObject jsonObject, String key) {
		boolean value = false;
		try {
			// Only exact matches count. Boolean true gives true, integer 1 gives true, and string
			// "1" gives true. The string "true", the integer 2 and 1.0 all give false.
			Object tempValue = jsonObject.has(key) && !jsonObject.isNull(key) ? jsonObject.get(key) : false;
			if (tempValue instanceof Boolean)
				value = (Boolean) tempValue;
			else if (tempValue instanceof Integer)
				value = ((Integer) tempValue).intValue() == 1 ? true : false;
			else if (tempValue instanceof String)
				value = ((String) tempValue).equalsIgnoreCase("1") ? true : false;
		} catch (JSONException e) {
			if (e != null)
				Log.e(TAG, "" + e.getMessage() + " || " + e.getCause());
		}
		return value;
	}

	/**
	 * Helper for extracting date value from JSON
	 * 
	 * @param jsonObject JSONObject
	 * @param key Key name
	 * @return Result value
	 */
	public static Date dateValueFromJSONObject(JSONObject jsonObject, String key) {
		Date value = null;
		try {
			String tempValue = jsonObject.has(key) && !jsonObject.isNull(key) ? jsonObject.getString(key) : null;
			// A missing key passes null and yields null. parse reads from the start and ignores
			// trailing text, so a datetime string here gives midnight of that day.
			value = SynResponse.stringToDate(tempValue, "yyyy-MM-dd");
		} catch (JSONException e) {
			if (e != null)
				Log.e(TAG, "" + e.getMessage() + " || " + e.getCause());
		}
		return value;
	}

	/**
	 * Helper for extracting datetime value from JSON
	 * 
	 * @param jsonObject JSONObject
	 * @param key Key name
	 * @return Result value
	 */
	public static Date datetimeValueFromJSONObject(JSONObject jsonObject, String key) {
		Date value = null;
		try {
			String tempValue = jsonObject.has(key) && !jsonObject.isNull(key) ? jsonObject.getString(key) : null;
			value = SynResponse.stringToDate(tempValue, "yyyy-MM-dd HH:mm:ss");
		} catch (JSONException e) {
			if (e != null)
				Log.e(TAG, "" + e.getMessage() + " || " + e.getCause());
		}
		return value;
	}

	/**
	 * Helper for convert string value to date
	 * 
	 * @param stringValue Input string date value
	 * @param format Date format
	 * @return Result value
	 */
	public static Date stringToDate(String stringValue, String format) {
		Date value = null;
		if (stringValue != null)
			try {
				// A new formatter on each call avoids sharing SimpleDateFormat, which is not
				// thread-safe. It uses the device's default time zone and locale. Unparsable text
				// is logged and returns null.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
				value = simpleDateFormat.parse(stringValue);
			} catch (ParseException e) {
				if (e != null)
					Log.e(TAG, "" + e.getMessage() + " || " + e.getCause());
			}

		return value;
	}

	/**
	 * Helper for extract date from Date Object to MySQL string
	 * @param date Date object
	 * @return MySQL string
	 */
	public static String dateToMySQL(Date date) {
		// date must not be null. The output uses the device's default time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = simpleDateFormat.format(date);
		return dateString;
	}

	/**
	 * Helper for extracting Object value from JSON
	 * 
	 * @param jsonObject JSONObject
	 * @param key Key name
	 * @return Extracted Object value
	 */
	public static Object objectValueFromJSONObject(JSONObject jsonObject, String key) {
		Object value = null;
		try {
			// This may return a JSONObject, JSONArray, String, Number or Boolean as parsed.
			if (jsonObject.has(key) && !jsonObject.isNull(key))
				value = jsonObject.get(key);
		} catch (JSONException e) {
			if (e != null)
				Log.e(TAG, "" + e.getMessage() + " || " + e.getCause());
		}
		return value;
	}

}
