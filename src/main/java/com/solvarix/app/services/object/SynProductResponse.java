/*
 * Holds one purchasable product: ids, texts, a quantity, a type, two end dates, an enabled flag
 * and two double amounts. It converts the product between a JSON response, a key-value map and an
 * Android Parcel. populateWithJSONObject reads the object under "result" when present, else the
 * top-level object, using the SynResponse typed readers for each field. writeToParcel and the
 * Parcel constructor form a pair that must list the same fields in the same order.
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

public class SynProductResponse extends SynResponse implements Parcelable
{
    // Attribute's name
    public static final String IDENTIFIANT = "id";
    public static final String SYN_APP_ID = "syn_app_id";
    public static final String TARGET = "target";
    public static final String LABEL = "label";
    public static final String DESCRIPTION = "description";
    public static final String MAX_QUANTITY = "max_quantity";
    public static final String TYPE = "type";
    public static final String DATE_END_VALIDITY = "date_end_validity";
    public static final String DATE_END_VISIBLE = "date_end_visible";
    public static final String IS_ENABLED = "is_enabled";
    public static final String AMOUNT_HT = "amount_ht";
    public static final String TVA = "tva";
    public static final String PRODUCT_GROUP = "product_group";
    public static final String STORE_IDENTIFIER = "store_identifier_android";
    
    // Product's type
    public static final String PRODUCT_TYPE_INAPP_PERIOD = "inapp_period";
    
    public static final String TAG = SynProductResponse.class.getSimpleName();
    
    // Attribute
    @Expose
    @SerializedName(PRODUCT_GROUP)
    public String productGroup;
    
    @Expose
    @SerializedName(STORE_IDENTIFIER)
    public String storeIdentifier;
    
    @Expose
    @SerializedName(IDENTIFIANT)
    public int identifiant;
    
    @Expose
    @SerializedName(SYN_APP_ID)
    public int synAppId;
    
    @Expose
    @SerializedName(TARGET)
    public String target;
    
    @Expose
    @SerializedName(LABEL)
    public String label;
    
    @Expose
    @SerializedName(DESCRIPTION)
    public String description;
    
    @Expose
    @SerializedName(MAX_QUANTITY)
    public int maxQuantity;
    
    @Expose
    @SerializedName(TYPE)
    public String type;
    
    @Expose
    @SerializedName(DATE_END_VALIDITY)
    public String dateEndValidity;
    
    @Expose
    @SerializedName(DATE_END_VISIBLE)
    public String dateEndVisible;
    
    /**
     * Boxed, so it may be null; it is read by booleanValueFromJSONObject and put into the map as
     * is, null included.
     */
    @Expose
    @SerializedName(IS_ENABLED)
    public Boolean isEnabled;
    
    @Expose
    @SerializedName(AMOUNT_HT)
    public double amountHt;
    
    @Expose
    @SerializedName(TVA)
    public double tva;
    
    /*
     * Constructor
     */
    
    /**
     * Constructor
     */
    public SynProductResponse()
    {
        super();
    }
    
    /*
     * Reader / Writer
     */
    
    @Override
    public void populateWithJSONObject(JSONObject jsonObject)
    {
        // A null object leaves every field unchanged. If "result" exists but is not a JSON object,
        // getJSONObject throws and the catch logs it before any field is set.
        super.populateWithJSONObject(jsonObject);
        if (jsonObject != null)
        {
            try
            {
                JSONObject jsonResult;

                // Take result var on case of result, else use the whole json object to compose the product object
                if (jsonObject.has("result"))
                {
                    jsonResult = jsonObject.getJSONObject("result");
                }
                else
                {
                    jsonResult = jsonObject;
                }
                
                // Fields are assigned top to bottom. An exception in one of the date reads, for
                // example, keeps the id, app id, texts, quantity and type already set and leaves
                // the flag and the two amounts unchanged.
                this.identifiant = SynResponse.intValueFromJSONObject(jsonResult, IDENTIFIANT);
                this.synAppId = SynResponse.intValueFromJSONObject(jsonResult, SYN_APP_ID);
                this.target = SynResponse.stringValueFromJSONObject(jsonResult, TARGET);
                this.label = SynResponse.stringValueFromJSONObject(jsonResult, LABEL);
                this.description = SynResponse.stringValueFromJSONObject(jsonResult, DESCRIPTION);
                this.maxQuantity = SynResponse.intValueFromJSONObject(jsonResult, MAX_QUANTITY);
                this.type = SynResponse.stringValueFromJSONObject(jsonResult, TYPE);
                this.dateEndValidity = SynResponse.stringValueFromJSONObject(jsonResult, DATE_END_VALIDITY);
                this.dateEndVisible = SynResponse.stringValueFromJSONObject(jsonResult, DATE_END_VISIBLE);
                this.isEnabled = SynResponse.booleanValueFromJSONObject(jsonResult, IS_ENABLED);
                // Both amounts are read as doubles, so a value such as 9.99 is held as binary
                // floating point, not as an exact decimal.
                this.amountHt = SynResponse.doubleValueFromJSONObject(jsonResult, AMOUNT_HT);
                this.tva = SynResponse.doubleValueFromJSONObject(jsonResult, TVA);
            }
            catch (Exception exception)
            {
                if (exception != null)
                {
                    // The error is logged and not rethrown, so callers get a possibly partial
                    // object with no signal.
                    Log.e(TAG, exception.getMessage()+" || "+exception.getCause());
                }
            }
        }
    }

    /**
     * Puts the twelve JSON-read fields under their JSON names in a new map. Ints and doubles are
     * boxed, and isEnabled goes in as the Boolean it holds.
     */
    @Override
    public HashMap<String, Object> toDictionary()
    {
        HashMap<String, Object> dicto = new HashMap<String, Object>();
        dicto.put(IDENTIFIANT, this.identifiant);
        dicto.put(SYN_APP_ID, this.synAppId);
        dicto.put(TARGET, this.target);
        dicto.put(LABEL, this.label);
        dicto.put(DESCRIPTION, this.description);
        dicto.put(MAX_QUANTITY, this.maxQuantity);
        dicto.put(TYPE, this.type);
        dicto.put(DATE_END_VALIDITY, this.dateEndValidity);
        dicto.put(DATE_END_VISIBLE, this.dateEndVisible);
        dicto.put(IS_ENABLED, this.isEnabled);
        dicto.put(AMOUNT_HT, this.amountHt);
        dicto.put(TVA, this.tva);
        return dicto;
    }

    /*
     * Methods
     */

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Writes twelve values in the order the Parcel constructor reads them: the two ints, the texts
     * and quantity as listed, then the flag byte, then the two doubles. Any change here must be
     * mirrored there, or later fields are read from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.identifiant);
        dest.writeInt(this.synAppId);
        dest.writeString(this.target);
        dest.writeString(this.label);
        dest.writeString(this.description);
        dest.writeInt(this.maxQuantity);
        dest.writeString(this.type);
        dest.writeString(this.dateEndValidity);
        dest.writeString(this.dateEndVisible);
        // The flag travels as one byte, 1 for true and 0 for false or null. On reading, any
        // nonzero byte gives true.
        dest.writeByte((byte) (Boolean.TRUE.equals(this.isEnabled) ? 1 : 0));
        dest.writeDouble(this.amountHt);
        dest.writeDouble(this.tva);
    }

    /**
     * createFromParcel hands the parcel to the constructor below, and newArray returns an empty
     * typed array of the given size.
     */
    public static final Parcelable.Creator<SynProductResponse> CREATOR = new Parcelable.Creator<SynProductResponse>() {
        public SynProductResponse createFromParcel(Parcel source)
        {
            return new SynProductResponse(source);
        }

        public SynProductResponse[] newArray(int size)
        {
            return new SynProductResponse[size];
        }
    };

    public SynProductResponse(Parcel in)
    {
        // The no-argument constructor runs first, so the base class is set up as for objects built
        // from JSON.
        this();
        this.identifiant = in.readInt();
        this.synAppId = in.readInt();
        this.target = in.readString();
        this.label = in.readString();
        this.description = in.readString();
        this.maxQuantity = in.readInt();
        this.type = in.readString();
        this.dateEndValidity = in.readString();
        this.dateEndVisible = in.readString();
        // A null flag was written as 0, so it comes back as false, and after a round trip
        // isEnabled is never null.
        this.isEnabled = (in.readByte() != 0);
        this.amountHt = in.readDouble();
        this.tva = in.readDouble();
    }
}
