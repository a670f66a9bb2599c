/*
 * Describes one font setting from the API, with a title, a font name for each platform and bold
 * and italic flags. populateWithJSONObject reads these from a JSON object, which may be wrapped in
 * "result"; toDictionary writes them back into a map under the same keys. writeToParcel and the
 * Parcel constructor copy the same seven fields in one fixed order.
 */
package com.solvarix.app.services.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.solvarix.app.services.SynResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class SynFontResponse extends SynResponse implements Parcelable
{
    public static final String TAG = SynFontResponse.class.getSimpleName();

    public static final String IDENTIFIANT = "id";
    public static final String TITLE = "title";
    public static final String NAME_IOS = "name_ios";
    public static final String NAME_ANDROID = "name_android";
    public static final String NAME_WEB = "name_web";
    public static final String IS_BOLD = "is_bold";
    public static final String IS_ITALIC = "is_italic";

    /**
     * Builds instances from a parcel through the Parcel constructor.
     */
    public static final Creator<SynFontResponse> CREATOR = new Creator<SynFontResponse>() {
        @Override
        public SynFontResponse createFromParcel(Parcel source) {
            return new SynFontResponse(source);
        }

        @Override
        public SynFontResponse[] newArray(int size) {
            return new SynFontResponse[size];
        }
    };
    /** @see #IDENTIFIANT */
    public int id;

    /** @see #TITLE */
    public String title;

    /** @see #NAME_IOS */
    public String nameIos;

    /** @see #NAME_ANDROID */
    public String nameAndroid;

    /** @see #NAME_WEB */
    public String nameWeb;

    /** @see #IS_BOLD */
    public boolean isBold;

    /** @see #IS_ITALIC */
    public boolean isItalic;
    public SynFontResponse()
    {
    }

    @Override
    public void populateWithJSONObject(JSONObject jsonObject)
    {
        // The base class parses first; the font keys are read afterwards inside one try, so an
        // exception stops the later assignments and leaves those fields unchanged.
        super.populateWithJSONObject(jsonObject);

        if (jsonObject != null)
        {
            try
            {
                // Check if there is a "result" key request
                JSONObject jsonResult;
                // Uses the "result" object when present, otherwise reads the keys from the object
                // passed in.
                if (jsonObject.has("result"))
                    jsonResult = jsonObject.getJSONObject("result");
                else
                    jsonResult = jsonObject;

                id = intValueFromJSONObject(jsonResult, IDENTIFIANT);
                title = stringValueFromJSONObject(jsonResult, TITLE);
                nameIos = stringValueFromJSONObject(jsonResult, NAME_IOS);
                nameAndroid = stringValueFromJSONObject(jsonResult, NAME_ANDROID);
                nameWeb = stringValueFromJSONObject(jsonResult, NAME_WEB);
                // Both style flags go through the base boolean helper rather than being read as
                // ints.
                isBold = booleanValueFromJSONObject(jsonResult, IS_BOLD);
                isItalic = booleanValueFromJSONObject(jsonResult, IS_ITALIC);
            }
            catch (Exception e)
            {
                // Only logs; the fields already assigned keep their new values.
                if (e != null)
                    Log.e(TAG, e.getMessage() + " || " + e.getCause());
            }

        }
    }

    /**
     * Keys match the JSON names, so a font parsed and then turned into a map keeps the same key
     * names; base class entries are not included.
     */
    @Override
    public HashMap<String, Object> toDictionary() {

        HashMap<String, Object> params = new HashMap<>();


        params.put(IDENTIFIANT, id);
        params.put(TITLE, title);
        params.put(NAME_IOS, nameIos);
        params.put(NAME_ANDROID, nameAndroid);
        params.put(NAME_WEB, nameWeb);
        params.put(IS_BOLD, isBold);
        params.put(IS_ITALIC, isItalic);

        return params;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor; swapping two string fields would not
     * fail and would silently exchange their values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.nameIos);
        dest.writeString(this.nameAndroid);
        dest.writeString(this.nameWeb);
        // Both flags are written as one byte each, 1 or 0; the two spellings give the same bytes.
        dest.writeByte(this.isBold ? (byte) 1 : (byte) 0);
        dest.writeByte((byte) (this.isItalic ? 1 : 0));
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them; any nonzero byte is read as
     * true.
     */
    public SynFontResponse(Parcel in) {

        this();

        this.id = in.readInt();
        this.title = in.readString();
        this.nameIos = in.readString();
        this.nameAndroid = in.readString();
        this.nameWeb = in.readString();
        this.isBold = in.readByte() != 0;
        this.isItalic = in.readByte() != 0;
    }
}
