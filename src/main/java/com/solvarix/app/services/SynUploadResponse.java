/*
 * Holds the result of an upload. populateWithJSONObject first lets the base SynResponse read the
 * JSON, then takes the file name, URL and thumbnail URL from a nested "result" object if one
 * exists, or else from the top level. toDictionary writes the same three fields to a map under the
 * same keys. They also cross Android Parcels, so writeToParcel and the Parcel constructor must
 * keep the same order.
 */
package com.solvarix.app.services;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class SynUploadResponse extends SynResponse implements Parcelable {

    public static final String FILENAME = "file_name";
    public static final String FILEURL = "file_url";
    public static final String FILETHUMBURL = "file_thumb_url";

    public static final String TAG = SynUploadResponse.class.getSimpleName();

    public String fileName;
    public String fileUrl;
    public String fileThumbUrl;

    public SynUploadResponse() {

    }

    @Override
    public void populateWithJSONObject(JSONObject json) {
        // The base class receives json even when it is null; only the code below checks for null.
        super.populateWithJSONObject(json);
        if (json != null) {
            try {
                JSONObject jsonResult = json;
                // If "result" exists but is not a JSON object, getJSONObject throws; the catch
                // below logs it and the three fields stay unchanged.
                if (json.has("result")) {
                    jsonResult = json.getJSONObject("result");
                }

                this.fileName = SynResponse.stringValueFromJSONObject(jsonResult, FILENAME);
                this.fileUrl = SynResponse.stringValueFromJSONObject(jsonResult, FILEURL);
                this.fileThumbUrl = SynResponse.stringValueFromJSONObject(jsonResult, FILETHUMBURL);

            } catch (Exception e) {
                if (e != null) {
                    Log.e(TAG, e.getMessage() + " || " + e.getCause());
                }
            }
        }
    }

    /***
     * Convert Object to HashMap
     */
    @Override
    public HashMap<String, Object> toDictionary() {
        HashMap<String, Object> myObject = new HashMap<String, Object>();

        myObject.put(FILENAME, this.fileName);
        myObject.put(FILEURL, this.fileUrl);
        myObject.put(FILETHUMBURL, this.fileThumbUrl);

        return myObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these three fields are written, in this order; nothing held by SynResponse goes
        // into the parcel. The Parcel constructor below must read in the same order.
        dest.writeString(this.fileName);
        dest.writeString(this.fileUrl);
        dest.writeString(this.fileThumbUrl);
    }

    public SynUploadResponse(Parcel in) {
        this();
        this.fileName = in.readString();
        this.fileUrl = in.readString();
        this.fileThumbUrl = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild an instance through the Parcel constructor.
     * newArray only allocates an array of null slots.
     */
    public static final Parcelable.Creator<SynUploadResponse> CREATOR = new Parcelable.Creator<SynUploadResponse>() {
        @Override
        public SynUploadResponse createFromParcel(Parcel source) {
            return new SynUploadResponse(source);
        }

        @Override
        public SynUploadResponse[] newArray(int size) {
            return new SynUploadResponse[size];
        }
    };
}
