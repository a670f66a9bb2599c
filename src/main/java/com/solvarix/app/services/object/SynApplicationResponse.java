/*
 * Models the application configuration returned by the web service, in 34 fields.
 * populateWithJSONObject fills them from a JSON object, or from its nested "result" object,
 * through the SynResponse value helpers. toDictionary exposes the fields under the same keys, and
 * writeToParcel with the Parcel constructor moves them between Android components in a fixed
 * order. The static getApplicationKey ignores any instance: it reads the secret key from
 * SynApplication.application and falls back to a literal default.
 */
package com.solvarix.app.services.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.solvarix.app.SynApplication;
import com.solvarix.app.services.SynResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class SynApplicationResponse extends SynResponse implements Parcelable {

    /**
     * Each constant serves both as the JSON key read in populateWithJSONObject and as the map key
     * in toDictionary, so renaming one changes both parsing and map output.
     */
    public static final String IDENTIFIANT = "id";
    public static final String CLIENT_ID = "client_id";
    public static final String APP_SECRET_KEY = "app_secret_key";
    public static final String MODE_DEMO = "mode_demo";
    public static final String KEY_FLURRY_ANDROID = "key_flurry_android";
    public static final String KEY_GA_ANDROID = "key_ga_android";
    public static final String TITLE = "title";
    public static final String THEME_LOGO = "theme_logo";
    public static final String NAV_TYPE_ANDROID = "nav_type_android";
    public static final String IDENTIFIER_ANDROID = "identifier_android";
    public static final String VERSION_ANDROID = "version_android";
    public static final String STORE_URL_ANDROID = "store_url_android";
    public static final String FORCE_UPDATE_ANDROID = "force_update_android";
    public static final String ABOUT_MAIL = "about_mail";
    public static final String ABOUT_PHONE1 = "about_phone1";
    public static final String ABOUT_PHONE2 = "about_phone2";
    public static final String ABOUT_TEXT = "about_text";
    public static final String IS_ENABLE = "is_enable";
    public static final String BEACON_ENABLE = "beacon_enable";
    /**
     * Here the key string differs from the constant name ("bg_location_enable"), as it does for
     * DATE_VALIDITY ("validity"); match server JSON by the string, not the name.
     */
    public static final String BACKGROUND_LOCATION_ENABLE = "bg_location_enable";
    public static final String PUSH_ENABLE = "push_enable";
    public static final String HOST_FTP_RESS = "host_ftp_ress";
    public static final String MODE_USER = "mode_user";
    public static final String IDENTIFICATION_START = "identification_start";
    public static final String AUTHENTIFICATION_MEMORY = "authentification_memory";
    public static final String PASSWORD_UPDATE = "password_update";
    public static final String IDENTIFICATION_INSTRUCTION = "identification_instruction";
    public static final String ACCOUNT_INSTRUCTION = "account_instruction";
    public static final String REGISTER_INSTRUCTION = "register_instruction";
    public static final String IS_MAIL_LOGIN = "is_mail_login";
    public static final String REGISTER_FORM = "register_form";
    public static final String DATE_VALIDITY = "validity";
    public static final String REGISTER_LABEL = "register_label";
    public static final String IS_FORGET_PASSWORD = "is_forget_password";

    public static final String TAG = SynApplicationResponse.class.getSimpleName();

    /**
     * Ints and booleans default to 0 and false, and strings to null, until populateWithJSONObject
     * or the Parcel constructor sets them.
     */
    public int identifiant;
    public int clientId;
    public String appSecretKey;

    public boolean modeDemo;
    public String keyFlurryAndroid;
    public String keyGaAndroid;

    public String title;
    public String themeLogo;
    public String navTypeAndroid;
    public String identifierAndroid;
    public String versionAndroid;
    public String storeUrlAndroid;
    public boolean forceUpdateAndroid;

    public String aboutMail;
    public String aboutPhone1;
    public String aboutPhone2;
    public String aboutText;

    public boolean isEnable;
    public boolean beaconEnable;
    public boolean backgroundLocationEnable;
    public boolean pushEnable;
    public String hostFtpRess;
    public String modeUser;

    public boolean identificationStart;
    public boolean authentificationMemory;
    public boolean passwordUpdate;
    public String identificationInstruction;
    public String accountInstruction;
    public String registerInstruction;
    public boolean isMailLogin;
    public boolean registerForm;
    /**
     * Kept as the raw string read from the "validity" key; no date parsing happens in this class.
     */
    public String dateValidity;
    public String registerLabel;
    public boolean isForgetPassword;

    /**
     * Leaves every field at its default. The Parcel constructor calls it before reading.
     */
    public SynApplicationResponse() {

    }

    @Override
    public void populateWithJSONObject(JSONObject json) {
        // The base class reads its share first and receives json even when it is null; only the
        // code below checks for null.
        super.populateWithJSONObject(json);
        if (json != null) {
            try {
                JSONObject jsonResult = json;
                // Example: {"result":{"title":"A"}} is read from the inner object, while
                // {"title":"A"} is read directly. When "result" exists, any top-level keys beside
                // it are not read here.
                if (json.has("result")) {
                     // Throws if "result" is not a JSON object, which skips every assignment below
                     // and goes to the catch.
                     jsonResult = json.getJSONObject("result");
                }

                // Assignments run in the order listed. If one helper throws, the fields above it
                // hold new values and the rest keep their previous ones.
                this.identifiant = SynResponse.intValueFromJSONObject(jsonResult, IDENTIFIANT);
                this.clientId = SynResponse.intValueFromJSONObject(jsonResult, CLIENT_ID);
                this.appSecretKey = SynResponse.stringValueFromJSONObject(jsonResult, APP_SECRET_KEY);
                this.modeDemo = SynResponse.booleanValueFromJSONObject(jsonResult, MODE_DEMO);

                this.keyFlurryAndroid = SynResponse.stringValueFromJSONObject(jsonResult, KEY_FLURRY_ANDROID);
                this.keyGaAndroid = SynResponse.stringValueFromJSONObject(jsonResult, KEY_GA_ANDROID);

                this.title = SynResponse.stringValueFromJSONObject(jsonResult, TITLE);
                this.themeLogo = SynResponse.stringValueFromJSONObject(jsonResult, THEME_LOGO);
                this.navTypeAndroid = SynResponse.stringValueFromJSONObject(jsonResult, NAV_TYPE_ANDROID);
                this.identifierAndroid = SynResponse.stringValueFromJSONObject(jsonResult, IDENTIFIER_ANDROID);
                this.versionAndroid = SynResponse.stringValueFromJSONObject(jsonResult, VERSION_ANDROID);
                this.storeUrlAndroid = SynResponse.stringValueFromJSONObject(jsonResult, STORE_URL_ANDROID);
                this.forceUpdateAndroid = SynResponse.booleanValueFromJSONObject(jsonResult, FORCE_UPDATE_ANDROID);

                this.aboutMail = SynResponse.stringValueFromJSONObject(jsonResult, ABOUT_MAIL);
                this.aboutPhone1 = SynResponse.stringValueFromJSONObject(jsonResult, ABOUT_PHONE1);
                this.aboutPhone2 = SynResponse.stringValueFromJSONObject(jsonResult, ABOUT_PHONE2);
                this.aboutText = SynResponse.stringValueFromJSONObject(jsonResult, ABOUT_TEXT);

                this.isEnable = SynResponse.booleanValueFromJSONObject(jsonResult, IS_ENABLE);
                this.beaconEnable = SynResponse.booleanValueFromJSONObject(jsonResult, BEACON_ENABLE);
                this.backgroundLocationEnable = SynResponse.booleanValueFromJSONObject(jsonResult, BACKGROUND_LOCATION_ENABLE);
                this.pushEnable = SynResponse.booleanValueFromJSONObject(jsonResult, PUSH_ENABLE);
                this.hostFtpRess = SynResponse.stringValueFromJSONObject(jsonResult, HOST_FTP_RESS);
                this.modeUser = SynResponse.stringValueFromJSONObject(jsonResult, MODE_USER);

                this.identificationStart = SynResponse.booleanValueFromJSONObject(jsonResult, IDENTIFICATION_START);
                this.authentificationMemory = SynResponse.booleanValueFromJSONObject(jsonResult, AUTHENTIFICATION_MEMORY);
                this.passwordUpdate = SynResponse.booleanValueFromJSONObject(jsonResult, PASSWORD_UPDATE);
                this.identificationInstruction = SynResponse.stringValueFromJSONObject(jsonResult, IDENTIFICATION_INSTRUCTION);
                this.accountInstruction = SynResponse.stringValueFromJSONObject(jsonResult, ACCOUNT_INSTRUCTION);
                this.registerInstruction = SynResponse.stringValueFromJSONObject(jsonResult, REGISTER_INSTRUCTION);
                this.isMailLogin = SynResponse.booleanValueFromJSONObject(jsonResult, IS_MAIL_LOGIN);
                this.registerForm = SynResponse.booleanValueFromJSONObject(jsonResult, REGISTER_FORM);
                this.dateValidity = SynResponse.stringValueFromJSONObject(jsonResult, DATE_VALIDITY);
                this.registerLabel = SynResponse.stringValueFromJSONObject(jsonResult, REGISTER_LABEL);
                this.isForgetPassword = SynResponse.booleanValueFromJSONObject(jsonResult, IS_FORGET_PASSWORD);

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
        // The map always gets 34 entries. Ints and booleans are boxed as Integer and Boolean, and
        // null strings are stored as null values, which HashMap allows.
        HashMap<String, Object> myObject = new HashMap<String, Object>();

        myObject.put(IDENTIFIANT, this.identifiant);
        myObject.put(CLIENT_ID, this.clientId);
        myObject.put(APP_SECRET_KEY, this.appSecretKey);
        myObject.put(MODE_DEMO, this.modeDemo);

        myObject.put(KEY_FLURRY_ANDROID, this.keyFlurryAndroid);
        myObject.put(KEY_GA_ANDROID, this.keyGaAndroid);

        myObject.put(TITLE, this.title);
        myObject.put(THEME_LOGO, this.themeLogo);
        myObject.put(NAV_TYPE_ANDROID, this.navTypeAndroid);
        myObject.put(IDENTIFIER_ANDROID, this.identifierAndroid);
        myObject.put(VERSION_ANDROID, this.versionAndroid);
        myObject.put(STORE_URL_ANDROID, this.storeUrlAndroid);
        myObject.put(FORCE_UPDATE_ANDROID, this.forceUpdateAndroid);

        myObject.put(ABOUT_MAIL, this.aboutMail);
        myObject.put(ABOUT_PHONE1, this.aboutPhone1);
        myObject.put(ABOUT_PHONE2, this.aboutPhone2);
        myObject.put(ABOUT_TEXT, this.aboutText);

        myObject.put(IS_ENABLE, this.isEnable);
        myObject.put(BEACON_ENABLE, this.beaconEnable);
        myObject.put(BACKGROUND_LOCATION_ENABLE, this.backgroundLocationEnable);
        myObject.put(PUSH_ENABLE, this.pushEnable);
        myObject.put(HOST_FTP_RESS, this.hostFtpRess);
        myObject.put(MODE_USER, this.modeUser);

        myObject.put(IDENTIFICATION_START, this.identificationStart);
        myObject.put(AUTHENTIFICATION_MEMORY, this.authentificationMemory);
        myObject.put(PASSWORD_UPDATE, this.passwordUpdate);
        myObject.put(IDENTIFICATION_INSTRUCTION, this.identificationInstruction);
        myObject.put(ACCOUNT_INSTRUCTION, this.accountInstruction);
        myObject.put(REGISTER_INSTRUCTION, this.registerInstruction);
        myObject.put(IS_MAIL_LOGIN, this.isMailLogin);
        myObject.put(REGISTER_FORM, this.registerForm);
        myObject.put(DATE_VALIDITY, this.dateValidity);
        myObject.put(REGISTER_LABEL, this.registerLabel);
        myObject.put(IS_FORGET_PASSWORD, this.isForgetPassword);

        return myObject;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence of writes is the parcel layout. The Parcel constructor must read the same
        // types in the same order, so adding, removing or moving a field needs the matching change
        // there; otherwise every later value is read out of step. No state from SynResponse is
        // written.
        dest.writeInt(this.identifiant);
        dest.writeInt(this.clientId);
        dest.writeString(this.appSecretKey);
        // Each boolean is written as a byte through SynResponse.booleanToByte and read back
        // through byteToBoolean, so both helpers must agree on the encoding.
        dest.writeByte(super.booleanToByte(this.modeDemo));

        dest.writeString(this.keyFlurryAndroid);
        dest.writeString(this.keyGaAndroid);

        dest.writeString(this.title);
        dest.writeString(this.themeLogo);
        dest.writeString(this.navTypeAndroid);
        dest.writeString(this.identifierAndroid);
        dest.writeString(this.versionAndroid);
        dest.writeString(this.storeUrlAndroid);
        dest.writeByte(super.booleanToByte(this.forceUpdateAndroid));

        dest.writeString(this.aboutMail);
        dest.writeString(this.aboutPhone1);
        dest.writeString(this.aboutPhone2);
        dest.writeString(this.aboutText);

        dest.writeByte(super.booleanToByte(this.isEnable));
        dest.writeByte(super.booleanToByte(this.beaconEnable));
        dest.writeByte(super.booleanToByte(this.backgroundLocationEnable));
        dest.writeByte(super.booleanToByte(this.pushEnable));
        dest.writeString(this.hostFtpRess);
        dest.writeString(this.modeUser);

        dest.writeByte(super.booleanToByte(this.identificationStart));
        dest.writeByte(super.booleanToByte(this.authentificationMemory));
        dest.writeByte(super.booleanToByte(this.passwordUpdate));
        dest.writeString(this.identificationInstruction);
        dest.writeString(this.accountInstruction);
        dest.writeString(this.registerInstruction);
        dest.writeByte(super.booleanToByte(this.isMailLogin));
        dest.writeByte(super.booleanToByte(this.registerForm));
        dest.writeString(this.dateValidity);
        dest.writeString(this.registerLabel);
        dest.writeByte(super.booleanToByte(this.isForgetPassword));
    }

    public SynApplicationResponse(Parcel in) {
        // Runs the no-argument constructor first, so field defaults are in place before the reads
        // overwrite them.
        this();
        // Reads mirror writeToParcel one for one: two ints, a string, a byte, and so on, ending
        // with the isForgetPassword byte.
        this.identifiant = in.readInt();
        this.clientId = in.readInt();
        this.appSecretKey = in.readString();
        this.modeDemo = super.byteToBoolean(in.readByte());

        this.keyFlurryAndroid = in.readString();
        this.keyGaAndroid = in.readString();

        this.title = in.readString();
        this.themeLogo = in.readString();
        this.navTypeAndroid = in.readString();
        this.identifierAndroid = in.readString();
        this.versionAndroid = in.readString();
        this.storeUrlAndroid = in.readString();
        this.forceUpdateAndroid = super.byteToBoolean(in.readByte());

        this.aboutMail = in.readString();
        this.aboutPhone1 = in.readString();
        this.aboutPhone2 = in.readString();
        this.aboutText = in.readString();

        this.isEnable = super.byteToBoolean(in.readByte());
        this.beaconEnable = super.byteToBoolean(in.readByte());
        this.backgroundLocationEnable = super.byteToBoolean(in.readByte());
        this.pushEnable = super.byteToBoolean(in.readByte());
        this.hostFtpRess = in.readString();
        this.modeUser = in.readString();

        this.identificationStart = super.byteToBoolean(in.readByte());
        this.authentificationMemory = super.byteToBoolean(in.readByte());
        this.passwordUpdate = super.byteToBoolean(in.readByte());
        this.identificationInstruction = in.readString();
        this.accountInstruction = in.readString();
        this.registerInstruction = in.readString();
        this.isMailLogin = super.byteToBoolean(in.readByte());
        this.registerForm = super.byteToBoolean(in.readByte());
        this.dateValidity = in.readString();
        this.registerLabel = in.readString();
        this.isForgetPassword = super.byteToBoolean(in.readByte());
    }

    /**
     * Android uses this to recreate instances from a Parcel through the Parcel constructor;
     * newArray only allocates, leaving each slot null.
     */
    public static final Parcelable.Creator<SynApplicationResponse> CREATOR = new Parcelable.Creator<SynApplicationResponse>() {
        @Override
        public SynApplicationResponse createFromParcel(Parcel source) {
            return new SynApplicationResponse(source);
        }

        @Override
        public SynApplicationResponse[] newArray(int size) {
            return new SynApplicationResponse[size];
        }
    };

    /***
     * Provide APP Secret Key (String)
     *
     * @return String
     */
    public static String getApplicationKey() {
        // Returned unchanged when SynApplication.application is null or its appSecretKey is null
        // or blank.
        String key = "YOUR_APP_SECRET_KEY";

        // The key is taken from the static SynApplication.application, not from any instance of
        // this class, so it follows whatever object that static field holds at call time.
        if (SynApplication.application != null) {
            // Example: null, "" and " " all keep the default, while "abc" or two spaces are
            // returned as they are. The ignore-case comparison changes nothing here because the
            // compared strings contain no letters.
            if (SynApplication.application.appSecretKey != null && !SynApplication.application.appSecretKey.equalsIgnoreCase("") && !SynApplication.application.appSecretKey.equalsIgnoreCase(" ")) {
                key = SynApplication.application.appSecretKey;
            }
        }

        return key;
    }
}
