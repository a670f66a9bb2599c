/*
 * Holds one app user's account fields and moves them between three forms: a JSON response read by
 * populateWithJSONObject, a map built by toDictionary, and an Android Parcel written by
 * writeToParcel and read back by the Parcel constructor. The instance methods also save, load and
 * clear the same identity in device preferences. Each of them first calls into SynApplication with
 * idMps so that SynApplication._securePrefs or SynApplication._sharedPrefs is set. Each then uses
 * the secure store when it is non-null and the plain store otherwise. The fields on this object
 * are updated along with the stored values, so one instance mirrors what was last saved, loaded or
 * cleared.
 */
package com.solvarix.app.services.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvarix.app.SynApplication;
import com.solvarix.app.libraries.Encryption;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.SynResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class SynMobinauteResponse extends SynResponse implements Parcelable
{
    // Attribute's name
    public static final String APP_ID = "app_id";
    /**
     * Each constant is both the JSON key read in populateWithJSONObject and the map key written by
     * toDictionary. The preference keys used further down are separate literals such as "email"
     * and "identifiant", so EMAIL ("mail") and ID ("id") do not match the stored names.
     */
    public static final String PASSWORD = "password";
    public static final String LOGIN = "login";
    public static final String EMAIL = "mail";
    public static final String ID = "id";
    public static final String FIRSTNAME = "firstname";
    public static final String LASTNAME = "lastname";
    public static final String ACTIVE = "active";
    public static final String CREATION_TYPE = "creation_type";
    public static final String CREATE_DATE = "create_date";
    public static final String UPDATE_DATE = "update_date";
    
    /**
     * Used as the Log tag for every error logged in this class.
     */
    public static final String TAG = SynMobinauteResponse.class.getSimpleName();
    
    // Attribute
    @Expose
    @SerializedName(PASSWORD)
    public String password;
    
    @Expose
    @SerializedName(LOGIN)
    public String login;
    
    @Expose
    @SerializedName(EMAIL)
    public String email;
    
    /**
     * Zero stands for no user here: both load branches fall back to it when the stored id can't be
     * read, and both delete methods reset it to it.
     */
    @Expose
    @SerializedName(ID)
    public int identifiant;
    
    @Expose
    @SerializedName(APP_ID)
    public int appId;
    
    @Expose
    @SerializedName(FIRSTNAME)
    public String firstname;
    
    @Expose
    @SerializedName(LASTNAME)
    public String lastname;
    
    @Expose
    @SerializedName(ACTIVE)
    public int active;
    
    @Expose
    @SerializedName(CREATION_TYPE)
    public String creationType;
    
    @Expose
    @SerializedName(CREATE_DATE)
    public String createDate;
    
    @Expose
    @SerializedName(UPDATE_DATE)
    public String updateDate;

    /*
     * Constructor
     */
    
    /**
     * Constructor
     */
    public SynMobinauteResponse()
    {
        super();
    }
    
    /*
     * Reader / Writer
     */
    
    @Override
    public void populateWithJSONObject(JSONObject jsonObject)
    {
        // The base class gets the same object first, before any user field below is read.
        super.populateWithJSONObject(jsonObject);
        // A null object leaves every user field as it was.
        if (jsonObject != null)
        {
            try
            {
                JSONObject jsonResult;

                // Take result var on case of result, else use the whole json object to compose the mobinaute object
                if (jsonObject.has("result"))
                {
                    // If "result" is present but is not a JSON object, getJSONObject throws, the
                    // catch below logs it and no user field is set.
                    jsonResult = jsonObject.getJSONObject("result");
                }
                else
                {
                    jsonResult = jsonObject;
                }
                
                // Fields are set one by one in this order, so an exception part way through keeps
                // the values already assigned and leaves the rest as they were.
                this.password = SynResponse.stringValueFromJSONObject(jsonResult, SynMobinauteResponse.PASSWORD);
                this.login = SynResponse.stringValueFromJSONObject(jsonResult, SynMobinauteResponse.LOGIN);
                this.email = SynResponse.stringValueFromJSONObject(jsonResult, SynMobinauteResponse.EMAIL);
                this.identifiant = SynResponse.intValueFromJSONObject(jsonResult, SynMobinauteResponse.ID);
                this.appId = SynResponse.intValueFromJSONObject(jsonResult, APP_ID);
                this.firstname = SynResponse.stringValueFromJSONObject(jsonResult, SynMobinauteResponse.FIRSTNAME);
                this.lastname = SynResponse.stringValueFromJSONObject(jsonResult, SynMobinauteResponse.LASTNAME);
                this.active = SynResponse.intValueFromJSONObject(jsonResult, SynMobinauteResponse.ACTIVE);
                this.creationType = SynResponse.stringValueFromJSONObject(jsonResult, SynMobinauteResponse.CREATION_TYPE);
                this.createDate = SynResponse.stringValueFromJSONObject(jsonResult, SynMobinauteResponse.CREATE_DATE);
                this.updateDate = SynResponse.stringValueFromJSONObject(jsonResult, SynMobinauteResponse.UPDATE_DATE);
            }
            catch (Exception exception)
            {
                if (exception != null)
                {
                    // The failure is logged and not rethrown, so a caller can't tell a partly
                    // filled object from a full one.
                    Log.e(TAG, exception.getMessage()+" || "+exception.getCause());
                }
            }
        }
    }

    /**
     * Builds a new map keyed by the same JSON names, with the int fields boxed as Integer; a
     * HashMap keeps no key order.
     */
    @Override
    public HashMap<String, Object> toDictionary()
    {
        HashMap<String, Object> dicto = new HashMap<String, Object>();
        dicto.put(PASSWORD, this.password);
        dicto.put(LOGIN, this.login);
        dicto.put(EMAIL, this.email);
        dicto.put(ID, this.identifiant);
        dicto.put(APP_ID, this.appId);
        dicto.put(FIRSTNAME, this.firstname);
        dicto.put(LASTNAME, this.lastname);
        dicto.put(ACTIVE, this.active);
        dicto.put(CREATION_TYPE, this.creationType);
        dicto.put(CREATE_DATE, this.createDate);
        dicto.put(UPDATE_DATE, this.updateDate);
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
     * Writes the eleven fields in a fixed order that the Parcel constructor reads back one for
     * one. Adding, removing or reordering a field here needs the same change there, or every later
     * field is read into the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.password);
        dest.writeString(this.login);
        dest.writeString(this.email);
        dest.writeInt(this.identifiant);
        dest.writeInt(this.appId);
        dest.writeString(this.firstname);
        dest.writeString(this.lastname);
        dest.writeInt(this.active);
        dest.writeString(this.creationType);
        dest.writeString(this.createDate);
        dest.writeString(this.updateDate);
    }

    /**
     * Android uses CREATOR to rebuild instances: createFromParcel hands the parcel to the
     * constructor below, and newArray returns an empty typed array of the requested size.
     */
    public static final Parcelable.Creator<SynMobinauteResponse> CREATOR = new Parcelable.Creator<SynMobinauteResponse>() {
        public SynMobinauteResponse createFromParcel(Parcel source)
        {
            return new SynMobinauteResponse(source);
        }

        public SynMobinauteResponse[] newArray(int size)
        {
            return new SynMobinauteResponse[size];
        }
    };

    public SynMobinauteResponse(Parcel in)
    {
        // Running the no-argument constructor first gives the base class the same setup as for
        // objects built from JSON.
        this();
        this.password = in.readString();
        this.login = in.readString();
        this.email = in.readString();
        this.identifiant = in.readInt();
        this.appId = in.readInt();
        this.firstname = in.readString();
        this.lastname = in.readString();
        this.active = in.readInt();
        this.creationType = in.readString();
        this.createDate = in.readString();
        this.updateDate = in.readString();
    }
    /**
     * Get mobinaute informations save on phone
     * @param idMps
     * @throws Exception 
     */
    public void getMobinaute(String idMps) throws Exception
    {
    	// Initialise SynApplication variable with mps id
    	SynApplication.getApplication().getApplicationPreferences(idMps);
    	
		// Secure preferences take priority when both stores exist; if neither is set after the
		// call above, the method returns with every field unchanged.
		if(SynApplication._securePrefs != null)
		{
			// Get secret key
			String secretKey = Tools.getSecurePreferencesValuesEncryptionKey();
			Encryption encrypter;
			
			// If the keyed Encryption can't be built, the no-argument one is used instead and the
			// error is only logged, so reading goes on.
			try
			{
				encrypter = new Encryption(secretKey);
			}
			catch(Exception ex)
			{
				encrypter = new Encryption();
				if(ex != null)
				{
					Log.e(TAG, ex.getMessage()+" || "+ex.getCause());
					ex.printStackTrace();
				}
			}
			
			try
			{
				// Secure entries are looked up under a key made by Tools.getShaHash with SHA-256
				// over the plain field name, the same scheme for every field below. A missing
				// entry yields the empty string, which is still Base64-decoded and decrypted.
				String encryptedId = SynApplication._securePrefs.getString(new String(Tools.getShaHash("SHA-256", "identifiant")), "");
				String decryptedId = new String(encrypter.decrypt(Base64.decode(encryptedId, Base64.DEFAULT)), "UTF-8");
				// The id is saved as text, because setMobinaute stores String.valueOf, so it is
				// parsed back. A stored "42" gives 42, while any failure in the lookup, decode,
				// decrypt or parse sets 0.
				this.identifiant = Integer.parseInt(decryptedId);
	        }
	        catch(Exception ex)
	        {
	        	this.identifiant = 0;
	        	if(ex != null)
				{
					Log.e(TAG, ex.getMessage()+" || "+ex.getCause());
					ex.printStackTrace();
				}
	        }
			
			// Unlike the id, these reads sit outside any try. A failed decode or decrypt stops the
			// method, leaves the later fields unset and reaches the caller through the throws
			// clause.
			String encryptedLogin = SynApplication._securePrefs.getString(new String(Tools.getShaHash("SHA-256", "login")), "");
			this.login = new String(encrypter.decrypt(Base64.decode(encryptedLogin, Base64.DEFAULT)), "UTF-8");
			
			String encryptedPassword = SynApplication._securePrefs.getString(new String(Tools.getShaHash("SHA-256", "password")), "");
			this.password = new String(encrypter.decrypt(Base64.decode(encryptedPassword, Base64.DEFAULT)), "UTF-8");
			
			String encryptedEmail = SynApplication._securePrefs.getString(new String(Tools.getShaHash("SHA-256", "email")), "");
			this.email = new String(encrypter.decrypt(Base64.decode(encryptedEmail, Base64.DEFAULT)), "UTF-8");
			
			String encryptedFirstname = SynApplication._securePrefs.getString(new String(Tools.getShaHash("SHA-256", "firstname")), "");
			this.firstname = new String(encrypter.decrypt(Base64.decode(encryptedFirstname, Base64.DEFAULT)), "UTF-8");
			
			String encryptedLastname = SynApplication._securePrefs.getString(new String(Tools.getShaHash("SHA-256", "lastname")), "");
			this.lastname = new String(encrypter.decrypt(Base64.decode(encryptedLastname, Base64.DEFAULT)), "UTF-8");
		}
		else if(SynApplication._sharedPrefs != null)
		{
			try
			{
				// The plain store uses the unhashed field names as keys, and each value goes
				// through a Tools helper before use. A missing or unparsable id becomes 0, as in
				// the secure branch.
				this.identifiant = Integer.parseInt(Tools.unobfuscateStr(SynApplication._sharedPrefs.getString("identifiant", "")));
	        }
	        catch(Exception ex)
	        {
	        	this.identifiant = 0;
	        	if(ex != null)
				{
					Log.e(TAG, ex.getMessage()+" || "+ex.getCause());
					ex.printStackTrace();
				}
	        }
			
			// These reads have no catch of their own, so an exception from the Tools helper goes
			// up to the caller.
			this.login = Tools.unobfuscateStr(SynApplication._sharedPrefs.getString("login", ""));
			this.password = Tools.unobfuscateStr(SynApplication._sharedPrefs.getString("password", ""));
			this.email = Tools.unobfuscateStr(SynApplication._sharedPrefs.getString("email", ""));
			this.firstname = Tools.unobfuscateStr(SynApplication._sharedPrefs.getString("firstname", ""));
			this.lastname = Tools.unobfuscateStr(SynApplication._sharedPrefs.getString("lastname", ""));
		}
	}
    /**
	 * This function use to set user credential (login, password or mail)
	 * @param loginOrMail
	 * @param password
	 * @param idMps
	 */
	public void setMobinauteCredentials(final String loginOrMail, final String password, final String idMps)
	{
		// Initialise SynApplication variable with mps id
		SynApplication.getApplication().getApplicationPreferences(idMps);
		
		// A LinkedHashMap keeps insertion order, so the Tools save helper receives the login or
		// email before the password.
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		// Only null, the empty string and a single space are skipped; other blank text, such as
		// two spaces, is saved as given. A skipped value leaves both the field and the stored
		// entry as they were.
		if(loginOrMail != null && !loginOrMail.equals("") && !loginOrMail.equals(" "))
		{
			// If is mail login isn't true set login
			if(SynApplication.application != null && SynApplication.application.isMailLogin)
			{
				// With isMailLogin true the value goes to the email field and the "email" entry,
				// and login is left as it was. When the flag is false or
				// SynApplication.application is null, it goes to login instead.
				this.email = loginOrMail;
				params.put("email", loginOrMail);
			}
			else
			{
				this.login = loginOrMail;
				params.put("login", loginOrMail);
			}
		}
		
		// The same three values are skipped for the password.
		if(password != null && !password.equals("") && !password.equals(" "))
		{
			this.password = password;
			params.put("password", this.password);
		}
		
		// Errors from the secure store are logged and swallowed, so the fields above keep the new
		// values even if nothing was saved. With neither store set, only the fields change.
		if(SynApplication._securePrefs != null)
		{
            try
            {
            	// Save crendential parameters
            	Tools.setSecuredPreferenceParams(SynApplication._securePrefs, params);
            }
            catch(Exception ex)
			{
				if(ex != null)
				{
					Log.e(TAG, ex.getMessage()+" || "+ex.getCause());
					ex.printStackTrace();
				}
			}
		}
		else if(SynApplication._sharedPrefs != null)
		{
			Tools.setSharedPreferenceParams(SynApplication._sharedPrefs, params);
		}
	}
	/**
	 * This function delete in a generic way mobinaute identity in shared preference store as key value, protected or not.
	 * Use SynApplication._securePrefs or SynApplication._sharedPrefs to know if the app handle secure preferences or not
	 * @param idMps
	 */
	public void deleteMobinaute(final String idMps)
	{
		// Initialise SynApplication variable with mps id
		SynApplication.getApplication().getApplicationPreferences(idMps);
		
		// The fields are reset before the map is built, so the map carries 0 and empty strings
		// under each of the six preference keys that getMobinaute reads.
		this.identifiant = 0;
		this.email = "";
		this.login = "";
		this.password = "";
		this.firstname = "";
		this.lastname = "";
		
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("identifiant", this.identifiant);
		params.put("login", this.login);
		params.put("email", this.email);
		params.put("password", this.password);
		params.put("firstname", this.firstname);
		params.put("lastname", this.lastname);
		
		// The store is chosen in the same order as the load uses: secure first, then plain.
		if(SynApplication._securePrefs != null)
		{
            // Delete identity parameters
            Tools.deleteSecuredPreferenceParams(SynApplication._securePrefs, params);
		}
		else if(SynApplication._sharedPrefs != null)
		{
			Tools.deleteSharedPreferenceParams(SynApplication._sharedPrefs, params);
		}
	}
	
	/**
	 * This function delete in a generic way mobinaute identity in shared preference store as key value, protected or not.
	 * Use SynApplication._securePrefs or SynApplication._sharedPrefs to know if the app handle secure preferences or not
	 * @param idMps
	 */
	public void deleteMobinauteByApplication(final String idMps)
	{
		// Initialise SynApplication variable with mps id
		SynApplication.getApplication();
		// Here the static setApplicationPreferences selects the store for idMps, while the other
		// methods call getApplicationPreferences on the application instance.
		SynApplication.setApplicationPreferences(idMps);
		
		this.identifiant = 0;
		this.email = "";
		this.login = "";
		this.password = "";
		this.firstname = "";
		this.lastname = "";
		
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("identifiant", this.identifiant);
		params.put("login", this.login);
		params.put("email", this.email);
		params.put("password", this.password);
		params.put("firstname", this.firstname);
		params.put("lastname", this.lastname);
		
		if(SynApplication._securePrefs != null)
		{
            // Delete identity parameters
            Tools.deleteSecuredPreferenceParams(SynApplication._securePrefs, params);
		}
		else if(SynApplication._sharedPrefs != null)
		{
			Tools.deleteSharedPreferenceParams(SynApplication._sharedPrefs, params);
		}
		
		// Initialize SynApplication variable to default value
		SynApplication.getApplication().getApplicationPreferences(null);
	}
	
	/**
	 * This function use to set mobinaute identity
	 * @param identifiant
	 * @param loginOrMail
	 * @param password
	 * @param email
	 * @param firstname
	 * @param lastname
	 * @param idMps
	 */
	public void setMobinaute(final int identifiant, final String loginOrMail, final String password, final String email, final String firstname, final String lastname, final String idMps)
	{
		// Initialise SynApplication variable with mps id
		SynApplication.getApplication().getApplicationPreferences(idMps);
		
		// Each argument is saved only when it has a usable value: identifiant above 0, and strings
		// that are not null, empty or a single space. Skipped ones keep their old field value and
		// stored entry, so a call such as (0, null, "pw", null, null, null, idMps) changes only
		// the password.
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		if(identifiant > 0)
		{
			this.identifiant = identifiant;
			// Stored as text, which matches the Integer.parseInt reads in getMobinaute.
			params.put("identifiant", String.valueOf(this.identifiant));
		}
		if(loginOrMail != null && !loginOrMail.equals("") && !loginOrMail.equals(" "))
		{
			// Unlike setMobinauteCredentials, this always treats loginOrMail as a login, whatever
			// isMailLogin says.
			this.login = loginOrMail;
			params.put("login", this.login);
		}
		if(password != null && !password.equals("") && !password.equals(" "))
		{
			this.password = password;
			params.put("password", this.password);
		}
		if(email != null && !email.equals("") && !email.equals(" "))
		{
			this.email = email;
			params.put("email", this.email);
		}
		if(firstname != null && !firstname.equals("") && !firstname.equals(" "))
		{
			this.firstname = firstname;
			params.put("firstname", this.firstname);
		}
		if(lastname != null && !lastname.equals("") && !lastname.equals(" "))
		{
			this.lastname = lastname;
			params.put("lastname", this.lastname);
		}
		
		// Secure-store errors are only logged; the plain store is used only when no secure store
		// is set.
		if(SynApplication._securePrefs != null)
		{
            try
            {
            	// Save identity parameters
            	Tools.setSecuredPreferenceParams(SynApplication._securePrefs, params);
            }
            catch(Exception ex)
			{
				if(ex != null)
				{
					Log.e(TAG, ex.getMessage()+" || "+ex.getCause());
					ex.printStackTrace();
				}
			}
		}
		else if(SynApplication._sharedPrefs != null)
		{
			Tools.setSharedPreferenceParams(SynApplication._sharedPrefs, params);
		}
	}
}
