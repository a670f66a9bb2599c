/*
 * Describes a whole form: its identifiers, title, texts, date strings, integer flags and the
 * ordered list of SynFormInputsResponse inputs. populateWithJSONObject unwraps an optional
 * "result" object, copies the scalar keys, then parses each element of inputs_form through
 * SynFormInputsResponse.populateWithJSONObject. toDictionary gives a flat map of the scalar fields
 * only. writeToParcel and the Parcel constructor carry the inputs as a typed list at a fixed
 * position in the field order, and clone defers to the parent.
 */
package com.solvarix.app.services.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvarix.app.services.SynResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SynFormResponse extends SynResponse implements Parcelable,Cloneable {

    public static final String TAG = SynFormResponse.class.getSimpleName();
    public static final String IDENTIFIANT = "id";
    public static final String APP_ID = "syn_app_id";
    public static final String TITLE = "title";
    public static final String VALIDATION_TEXT = "validation_text";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String ACTIVE = "active";
    public static final String UNIQUE_FIELD = "unique_field";
    public static final String TYPE_FORM = "type_form";
    public static final String LABEL_VALIDATION_BUTTON = "label_validation_button";
    public static final String SYN_CONTENT_REDIRECT = "syn_content_redirect";
    public static final String INPUTS_FORM = "inputs_form";
    public static final String IS_DEBUG_JS = "is_debug_js";


    @SerializedName(IDENTIFIANT)
    @Expose
    public int identifiant;
    @SerializedName(APP_ID)
    @Expose
    public int appId;
    @SerializedName(TITLE)
    @Expose
    public String title;

    @SerializedName(VALIDATION_TEXT)
    @Expose
    public String validationText;

    @SerializedName(START_DATE)
    @Expose
    public String startDate;

    @SerializedName(END_DATE)
    @Expose
    public String endDate;
    @SerializedName(ACTIVE)
    @Expose
    public int active;

    @SerializedName(UNIQUE_FIELD)
    @Expose
    public int uniqueField;

    @SerializedName(TYPE_FORM)
    @Expose
    public String typeForm;
    @SerializedName(LABEL_VALIDATION_BUTTON)
    @Expose
    public String labelValidationButton;

    @SerializedName(SYN_CONTENT_REDIRECT)
    @Expose
    public int synContentRedirect;

    /**
     * Has no initializer, so it is null on a default-constructed form until populateWithJSONObject
     * or the Parcel constructor assigns a list.
     */
    @SerializedName(INPUTS_FORM)
    @Expose
    public ArrayList<SynFormInputsResponse> inputsForm ;

    @SerializedName(IS_DEBUG_JS)
    @Expose
    public int isDebugJs;


    /**
     * Local state only: it is not read from JSON, put in the map or parcelled, so a copy rebuilt
     * from a Parcel always starts at false.
     */
    public boolean isAlreadyAnswered = false;

    public SynFormResponse(){
        super();
    }

    @Override
    public void populateWithJSONObject(JSONObject jsonObject) {
        // The parent receives the object before any "result" unwrapping below.
        super.populateWithJSONObject(jsonObject);

        if (jsonObject != null) {
            // Exceptions anywhere below are caught and logged, and scalar fields read before the
            // failure keep their new values.
            try {
                // unwrap the "result" object when present
                if (jsonObject.has("result")) {
                    jsonObject = jsonObject.getJSONObject("result");
                }

                this.identifiant = intValueFromJSONObject(jsonObject, IDENTIFIANT);
                this.appId = intValueFromJSONObject(jsonObject, APP_ID);
                this.title = stringValueFromJSONObject(jsonObject, TITLE);
                this.validationText = stringValueFromJSONObject(jsonObject, VALIDATION_TEXT);
                this.startDate = stringValueFromJSONObject(jsonObject, START_DATE);
                this.endDate = stringValueFromJSONObject(jsonObject, END_DATE);
                this.uniqueField = intValueFromJSONObject(jsonObject, UNIQUE_FIELD);

                this.active = intValueFromJSONObject(jsonObject, ACTIVE);
                this.typeForm = stringValueFromJSONObject(jsonObject, TYPE_FORM);

                this.labelValidationButton = stringValueFromJSONObject(jsonObject, LABEL_VALIDATION_BUTTON);
                this.synContentRedirect = intValueFromJSONObject(jsonObject, SYN_CONTENT_REDIRECT);
                this.isDebugJs = intValueFromJSONObject(jsonObject, IS_DEBUG_JS);


                // The list is reset before the lookup, and unlike the input class there is no
                // has() check. A missing, null or non-array inputs_form makes getJSONArray throw
                // into the catch after every scalar field is set, so such a form still gets its
                // scalars and an empty inputsForm.
                this.inputsForm = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray(INPUTS_FORM);
                if (jsonArray != null) {
                    for (int l = 0; l < jsonArray.length(); l++) {
                        // A non-object element throws here, so inputs already added stay and later
                        // ones are dropped.
                        JSONObject obj = jsonArray.getJSONObject(l);
                        SynFormInputsResponse obj_sub = new SynFormInputsResponse();
                        obj_sub.populateWithJSONObject(obj);
                        this.inputsForm.add(obj_sub);
                    }
                }
            }catch(Exception exception){
                if (exception != null)
                    Log.e(TAG, exception.getMessage() + " || " + exception.getCause());
            }
        }
    }

    @Override
    public HashMap<String, Object> toDictionary(){
        HashMap<String, Object> result = new HashMap<String, Object>();

        result.put(IDENTIFIANT, this.identifiant);
        result.put(APP_ID, this.appId);
        result.put(TITLE, this.title);
        result.put(VALIDATION_TEXT, this.validationText);
        result.put(START_DATE, this.startDate);
        result.put(END_DATE, this.endDate);
        result.put(UNIQUE_FIELD, this.uniqueField);
        result.put(ACTIVE, this.active);
        result.put(TYPE_FORM , this.typeForm);
        result.put(LABEL_VALIDATION_BUTTON, this.labelValidationButton);
        result.put(SYN_CONTENT_REDIRECT, this.synContentRedirect);
        result.put(IS_DEBUG_JS, this.isDebugJs);

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags){
        super.writeToParcel(out, flags);
        out.writeInt(this.identifiant);
        out.writeInt(this.appId);
        out.writeString(this.title);
        out.writeString(this.validationText);
        out.writeString(this.startDate);
        out.writeString(this.endDate);
        out.writeInt(this.active);
        out.writeInt(this.uniqueField);
        out.writeString(this.typeForm);
        out.writeString(this.labelValidationButton);
        out.writeInt(this.synContentRedirect);
        out.writeTypedList(this.inputsForm);
        out.writeInt(this.isDebugJs);

    }

    protected SynFormResponse(Parcel in) {
        super(in);
        this.identifiant = in.readInt();
        this.appId = in.readInt();
        this.title = in.readString();
        this.validationText = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.active = in.readInt();
        this.uniqueField = in.readInt();
        this.typeForm = in.readString();
        this.labelValidationButton = in.readString();
        this.synContentRedirect = in.readInt();
        // read in the same order as writeToParcel; readTypedList needs a non-null list
        this.inputsForm = new ArrayList<>();
        in.readTypedList(inputsForm , SynFormInputsResponse.CREATOR);
        this.isDebugJs = in.readInt();


    }

    public static final Parcelable.Creator<SynFormResponse> CREATOR = new Parcelable.Creator<SynFormResponse>() {
        @Override
        public SynFormResponse createFromParcel(Parcel source) {
            return new SynFormResponse(source);
        }

        @Override
        public SynFormResponse[] newArray(int size) {
            return new SynFormResponse[size];
        }
    };


    @Override
    public Object clone() throws CloneNotSupportedException {

        return super.clone();
    }
}
