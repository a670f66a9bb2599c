/*
 * Holds the version-check answer: the store URL, whether the update is forced, and the version on
 * offer. It is filled in one of two ways. populateWithJSONObject reads a server response, or the
 * response's "result" object, through SynResponse helpers, while SynCheckVersion uses the String
 * setters with raw optString values. toDictionary writes the three fields under the same keys used
 * for reading. The Parcel constructor reads them back in the exact order writeToParcel writes
 * them, after the parent's data.
 */
package com.solvarix.app.libraries.version;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.solvarix.app.services.SynResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class SynModelCheckVersion extends SynResponse {


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///@name VARs
    ///@{ ___________________________________________________________________
    private String storeUrl;
    private boolean forceUpdate;
    private String version;
    ///@} ___________________________________________________________________


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///@name KEYs
    ///@{ ___________________________________________________________________
    public static final String STORE_URL = "store_url";
    /**
     * These keys serve both for parsing and for toDictionary, so renaming one changes both the
     * input read and the dictionary produced.
     */
    public static final String FORCE_UPDATE = "force_update";
    public static final String VERSION = "version";
    ///@} ___________________________________________________________________


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///@name CONST
    ///@{ ___________________________________________________________________
    public SynModelCheckVersion(){}
    ///@} ___________________________________________________________________



    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///@name Load Objects with Data
    ///@{ ___________________________________________________________________
    @Override
    public void populateWithJSONObject(JSONObject json) {
        // Runs the parent's parsing first, before the version fields are read.
        super.populateWithJSONObject(json);

        if (json != null) {

            try {

                JSONObject item = json;

                // Accepts both a full response, where the fields sit under "result", and the bare
                // result object itself.
                if (json.has("result")) {
                    item = json.getJSONObject("result");
                }

                this.storeUrl = SynResponse.stringValueFromJSONObject(item, STORE_URL);
                this.version = SynResponse.stringValueFromJSONObject(item, VERSION);
                this.forceUpdate = SynResponse.booleanValueFromJSONObject(item, FORCE_UPDATE);

            } catch (Exception e) {
                // Any failure, such as "result" not being an object, is only logged; fields
                // assigned before the failure keep their new values and the rest keep their old
                // ones.
                if (e != null) {
                    Log.e(TAG, e.getMessage() + " || " + e.getCause());
                }
            }
        }
    }
    ///@} ___________________________________________________________________


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///@name SERIALIZE OBJECT TO DICTIONARY
    ///@{ ___________________________________________________________________
    @Override
    public HashMap<String, Object> toDictionary() {

        HashMap<String, Object> dict = new HashMap<>();

        // adds
        dict.put(STORE_URL,storeUrl);
        // forceUpdate goes in as a Boolean, not as the "1" or "0" text the setter accepts.
        dict.put(FORCE_UPDATE, forceUpdate);
        dict.put(VERSION,version);

        return dict;
    }
    ///@} ___________________________________________________________________



    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///@name Properties
    ///@{ ___________________________________________________________________
    public String getStoreUrl() {
        return storeUrl;
    }

    public void setStoreUrl(String storeUrl){
        // Setters ignore null and keep the current value, so a null argument never clears a field.
        if(storeUrl != null){
            this.storeUrl = storeUrl;
        }
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(String forceUpdate){
        if(forceUpdate != null){
            // Example: "1" gives true; "0", "true" and "" all give false.
            this.forceUpdate = "1".equals(forceUpdate);
        }
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version){
        if(version != null){
            this.version = version;
        }
    }
    ///@} ___________________________________________________________________


    ///////////////////////////////////////////////////////////////////////////////////////////
    /// PARCEL
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: parent data, storeUrl, forceUpdate as
        // one byte, then version; changing one side without the other misreads every later field.
        super.writeToParcel(dest, flags);
        dest.writeString(this.storeUrl);
        dest.writeByte(this.forceUpdate ? (byte) 1 : (byte) 0);
        dest.writeString(this.version);
    }

    protected SynModelCheckVersion(Parcel in) {
        super(in);
        this.storeUrl = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 written by writeToParcel.
        this.forceUpdate = in.readByte() != 0;
        this.version = in.readString();
    }

    public static final Parcelable.Creator<SynModelCheckVersion> CREATOR = new Parcelable.Creator<SynModelCheckVersion>() {
        public SynModelCheckVersion createFromParcel(Parcel source) {
            return new SynModelCheckVersion(source);
        }

        public SynModelCheckVersion[] newArray(int size) {
            return new SynModelCheckVersion[size];
        }
    };
}
