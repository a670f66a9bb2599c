/*
 * Holds the three strings returned for an uploaded media file: its name, its URL and its thumbnail
 * URL. It fills them from a JSON object, whether they sit under a "result" key or at the top
 * level. It also writes them to a map under the same keys and copies them through an Android
 * Parcel in a fixed name, URL, thumbnail order.
 */
package com.solvarix.app.services.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.solvarix.app.services.SynResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class SynUploadMediaResponse extends SynResponse implements Parcelable
{

	public final static String TAG                                  = SynStyleResponse.class.getSimpleName();

	public final static String FILE_NAME				    		= "file_name";
	public final static String FILE_URL			                    = "file_url";
	public final static String FILE_THUMB_URL			            = "file_thumb_url";

	// =====================================================================
	// Parcelable implementation
	// =====================================================================

	public static final Parcelable.Creator<SynUploadMediaResponse> CREATOR = new Parcelable.Creator<SynUploadMediaResponse>()
	{
		@Override
		public SynUploadMediaResponse createFromParcel(final Parcel _source)
		{
			return new SynUploadMediaResponse(_source);
		}

		@Override
		public SynUploadMediaResponse[] newArray(final int _size)
		{
			return new SynUploadMediaResponse[_size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The Parcel constructor reads the strings back in this same order, so changing one side alone
	 * swaps the values.
	 */
	@Override
	public void writeToParcel(final Parcel _dest, final int flags)
	{
		_dest.writeString(fileName);
		_dest.writeString(fileUrl);
        _dest.writeString(fileThumbUrl);
	}

	// Parcelable helpers
	public SynUploadMediaResponse(final Parcel _in)
	{
		// Runs the no-argument constructor so superclass construction happens before the strings
		// are read.
		this();
		this.fileName = _in.readString();
        this.fileUrl = _in.readString();
        this.fileThumbUrl = _in.readString();
	}

	// =====================================================================
	// end Parcelable implementation
	// =====================================================================

	public String fileName;
    public String fileUrl;
    public String fileThumbUrl;

	public SynUploadMediaResponse()
	{
		super();
	}

	/**
	 * Parses like the style response: it reads the nested "result" object if present, otherwise
	 * the object itself. A null object changes nothing, and any exception after the superclass
	 * call is only logged, leaving already-read strings set.
	 */
	@Override
	public void populateWithJSONObject(JSONObject jsonObject)
	{
		super.populateWithJSONObject(jsonObject);

		try
		{
			if (jsonObject != null)
			{
				JSONObject result = null;

				if (jsonObject.has("result"))
				{
					result = jsonObject.getJSONObject("result");
				}
				else
				{
					result = jsonObject;
				}

				this.fileName = SynResponse.stringValueFromJSONObject(result, FILE_NAME);
                this.fileUrl = SynResponse.stringValueFromJSONObject(result, FILE_URL);
                this.fileThumbUrl = SynResponse.stringValueFromJSONObject(result, FILE_THUMB_URL);
			}
		}
		catch (Exception e)
		{
			if (e != null) Log.e(TAG, e.getMessage() + " || " + e.getCause());
		}
	}

    /**
     * A null string is kept as a null value in the map, since HashMap allows null values.
     */
    @Override
    public HashMap<String, Object> toDictionary()
    {
        HashMap<String, Object> dico = new HashMap<String, Object>();

        dico.put(FILE_NAME, this.fileName);
        dico.put(FILE_URL, this.fileUrl);
        dico.put(FILE_THUMB_URL, this.fileThumbUrl);

        return dico;
    }

}
