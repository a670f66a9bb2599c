/*
 * Holds a numeric device id returned by the API, taken directly from the "result" key rather than
 * from a nested object. The id can be turned into a map under "deviceId" and carried through a
 * Parcel as a single int.
 */
package com.solvarix.app.services.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.solvarix.app.services.SynResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class SynDeviceResponse extends SynResponse implements Parcelable
{
    public static final String TAG = SynDeviceResponse.class.getSimpleName();

    /**
     * Used only as the map key in toDictionary; parsing reads the id from "result".
     */
    public static final String DEVICE_ID = "deviceId";

    public static final Creator<SynDeviceResponse> CREATOR = new Creator<SynDeviceResponse>() {
        @Override
        public SynDeviceResponse createFromParcel(Parcel source) {
            return new SynDeviceResponse(source);
        }

        @Override
        public SynDeviceResponse[] newArray(int size) {
            return new SynDeviceResponse[size];
        }
    };
    /** @see #DEVICE_ID */
    public int deviceId;

    public SynDeviceResponse()
    {
    }

    @Override
    public void populateWithJSONObject(JSONObject jsonObject) {
        super.populateWithJSONObject(jsonObject);

        if (jsonObject != null)
        {
            try
            {
                // The "result" value itself is the id; when the key is absent the id resets to 0,
                // so an older value never survives a new parse.
                if (jsonObject.has("result"))
                    this.deviceId = intValueFromJSONObject(jsonObject, "result");
                else
                    this.deviceId = 0;

            }
            catch (Exception e)
            {
                if (e != null)
                    Log.e(TAG, e.getMessage() + " || " + e.getCause());
            }

        }
    }

    /**
     * Holds a single entry and includes nothing from the base class.
     */
    @Override
    public HashMap<String, Object> toDictionary() {

        HashMap<String, Object> params = new HashMap<>();

        params.put(DEVICE_ID    , deviceId);

        return params;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the one int that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.deviceId);
    }

    public SynDeviceResponse(Parcel in) {
        this();

        this.deviceId = in.readInt();
    }
}
