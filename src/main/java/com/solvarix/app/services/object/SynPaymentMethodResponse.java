/*
 * Holds one payment method, made of an int id and a title, and converts it between a JSON
 * response, a key-value map and an Android Parcel. populateWithJSONObject reads either the object
 * under "result" or the top-level object. toDictionary returns the two values under their JSON
 * names. writeToParcel pairs with the Parcel constructor, which must read the same fields in the
 * same order.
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

public class SynPaymentMethodResponse extends SynResponse implements Parcelable
{
    // Attribute's name
    public static final String IDENTIFIANT = "id";
    public static final String TITLE = "title";
    // 1 = paypal, 2 = smc
    public static int PAYPAL_ID = 1;
    public static int SMC_ID = 2;
    
    public static final String TAG = SynPaymentMethodResponse.class.getSimpleName();
    
    // Attribute
    @Expose
    @SerializedName(IDENTIFIANT)
    public int identifiant;
    
    @Expose
    @SerializedName(TITLE)
    public String title;
    
    /*
     * Constructor
     */
    
    /**
     * Constructor
     */
    public SynPaymentMethodResponse()
    {
        super();
    }
    
    /*
     * Reader / Writer
     */
    
    @Override
    public void populateWithJSONObject(JSONObject jsonObject)
    {
        // A null object, or a "result" entry that is not a JSON object, leaves both fields as they
        // were; the second case is logged by the catch below.
        super.populateWithJSONObject(jsonObject);
        if (jsonObject != null)
        {
            try
            {
                JSONObject jsonResult;

                // Take result var on case of result, else use the whole json object to compose the payment method object
                if (jsonObject.has("result"))
                {
                    jsonResult = jsonObject.getJSONObject("result");
                }
                else
                {
                    jsonResult = jsonObject;
                }

                // If reading the id throws, the title is not read either.
                this.identifiant = SynResponse.intValueFromJSONObject(jsonResult, IDENTIFIANT);
                this.title = SynResponse.stringValueFromJSONObject(jsonResult, TITLE);
            }
            catch (Exception exception)
            {
                if (exception != null)
                {
                    Log.e(TAG, exception.getMessage()+" || "+exception.getCause());
                }
            }
        }
    }

    @Override
    public HashMap<String, Object> toDictionary()
    {
        // A new map is built on each call, with the id boxed as Integer.
        HashMap<String, Object> dicto = new HashMap<String, Object>();
        dicto.put(IDENTIFIANT, this.identifiant);
        dicto.put(TITLE, this.title);
        return dicto;
    }

    /*
     * Methods
     */

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The int comes before the string here and in the Parcel constructor, and both orders must
        // change together.
        dest.writeInt(this.identifiant);
        dest.writeString(this.title);
    }

    /**
     * createFromParcel hands the parcel to the constructor below; newArray returns an empty typed
     * array.
     */
    public static final Parcelable.Creator<SynPaymentMethodResponse> CREATOR = new Parcelable.Creator<SynPaymentMethodResponse>() {
        public SynPaymentMethodResponse createFromParcel(Parcel source)
        {
            return new SynPaymentMethodResponse(source);
        }

        public SynPaymentMethodResponse[] newArray(int size)
        {
            return new SynPaymentMethodResponse[size];
        }
    };

    public SynPaymentMethodResponse(Parcel in)
    {
        this();
        this.identifiant = in.readInt();
        this.title = in.readString();
    }
}
