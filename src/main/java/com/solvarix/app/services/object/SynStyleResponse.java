/*
 * Holds one UI style record for a component (corner radius, background, text, shadow, cell and
 * icon settings) and moves it between three forms. populateWithJSONObject fills the public fields
 * from a server JSON object. toDictionary turns them back into a map under the same key constants.
 * The Parcelable members copy them through an Android Parcel. StyleManager keeps a list of these
 * records, finds one by its component text, and resolves some of the ids into colours and Font
 * objects. The Parcel writer and the Parcel constructor must handle the fields in exactly the same
 * order and types.
 */
package com.solvarix.app.services.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.solvarix.app.services.SynResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class SynStyleResponse extends SynResponse  implements Parcelable
{

	/**
	 * Log tag for the parse-error message written in populateWithJSONObject.
	 */
	public final static String	TAG							        = SynStyleResponse.class.getSimpleName();
	
	/**
	 * These key strings are shared by populateWithJSONObject and toDictionary, so a map from
	 * toDictionary uses the same keys as the JSON the record was read from, and renaming one
	 * changes both.
	 */
	public final static String IDENTIFIANT                          = "id";
	public final static String APP_ID                               = "app_id";
	public  final static String IS_DEFAULT						    = "is_default";
	public final static String COMPONENT						    = "component";
	public final static String CORNER_RADIUS						= "corner_radius";
	public final static String BG_COLOR_ID						    = "bg_color_id";
	public final static String BG_COLOR_SELECTED_ID				    = "bg_color_selected_id";
	public final static String BG_COLOR_DISABLED_ID				    = "bg_color_disabled_id";
	public final static String TEXT_FONT_ID						    = "text_font_id";
	public final static String TEXT_SIZE						    = "text_size";
	public final static String TEXT_COLOR_ID					    = "text_color_id";
	public final static String TEXT_COLOR_SELECTED_ID			    = "text_color_selected_id";
	public final static String TEXT_COLOR_DISABLED_ID			    = "text_color_disabled_id";
	public final static String TEXT_COLOR_SHADOW_ID				    = "text_color_shadow_id";
	public final static String TEXT_SHADOW_X					    = "text_shadow_x";
	public final static String TEXT_SHADOW_Y					    = "text_shadow_y";
	public final static String CELL_HEIGHT						    = "cell_height";
	public final static String CELL_SEPARATOR					    = "cell_separator";
	public final static String CELL_MARGIN						    = "cell_margin";
	public final static String CELL_IMG_CIRCULAR				    = "cell_img_circular";
	public final static String ICON_COLOR_ID					    = "icon_color_id";
	public final static String ICON_COLOR_SELECTED_ID			    = "icon_color_selected_id";
	public final static String ICON_COLOR_DISABLED_ID			    = "icon_color_disabled_id";
	public final static String OS_NAME			                    = "os_name";
	
	// =====================================================================
	// Parcelable implementation
	// =====================================================================

	public static final Parcelable.Creator<SynStyleResponse> CREATOR = new Parcelable.Creator<SynStyleResponse>() 
	{
		// Android rebuilds instances through this static CREATOR, which delegates to the Parcel
		// constructor below; that constructor must read the fields back in the order writeToParcel
		// writes them.
		@Override
		public SynStyleResponse createFromParcel(final Parcel _source) 
		{
			return new SynStyleResponse(_source);
		}

		@Override
		public SynStyleResponse[] newArray(final int _size) 
		{
			return new SynStyleResponse[_size];
		}
	};

	/**
	 * Returns 0 because nothing written to the Parcel is a file descriptor.
	 */
	@Override
	public int describeContents() 
	{
		return 0;
	}

	/**
	 * Writes the 24 fields in a fixed sequence. Any field added, removed or reordered here must be
	 * mirrored in the Parcel constructor, or every later read gets the wrong value.
	 */
	@Override
	public void writeToParcel(final Parcel _dest, final int flags) 
	{
		_dest.writeInt(id);
		_dest.writeInt(appId);
        // isDefault is an int field, so it travels as an int rather than as a byte flag.
        _dest.writeInt(isDefault);
        _dest.writeString(component);
        _dest.writeInt(cornerRadius);
        _dest.writeInt(bgColorId);
        _dest.writeInt(bgColorSelectedId);
        _dest.writeInt(bgColorDisabledId);
        _dest.writeInt(textFontId);
        _dest.writeInt(textSize);
        _dest.writeInt(textColorId);
        _dest.writeInt(textColorSelectedId);
        _dest.writeInt(textColorDisabledId);
        _dest.writeInt(textColorShadowId);
        _dest.writeInt(textShadowX);
        _dest.writeInt(textShadowY);
        _dest.writeInt(cellHeight);
        // Booleans are stored as one byte, 1 for true and 0 for false.
        _dest.writeByte((byte) (cellSeparator ? 1 : 0));
        // cellMargin is the only double field and must be read back with readDouble at this same
        // position.
        _dest.writeDouble(cellMargin);
        _dest.writeByte((byte) (cellImgCircular ? 1 : 0));
        _dest.writeInt(iconColorId);
        _dest.writeInt(iconColorSelectedId);
        _dest.writeInt(iconColorDisabledId);
        _dest.writeString(osName);
	}

	// Parcelable helpers
	public SynStyleResponse(final Parcel _in) 
	{
		// Runs the no-argument constructor first, so superclass construction happens before the
		// fields are overwritten from the Parcel.
		this();
		// Reads mirror writeToParcel one for one: three ints, component as a string, thirteen
		// ints, a byte, a double, a byte, three ints and osName last.
		this.id = _in.readInt();
        this.appId = _in.readInt();
        this.isDefault = _in.readInt();
        this.component = _in.readString();
        this.cornerRadius = _in.readInt();
        this.bgColorId = _in.readInt();
        this.bgColorSelectedId = _in.readInt();
        this.bgColorDisabledId = _in.readInt();
        this.textFontId = _in.readInt();
        this.textSize = _in.readInt();
        this.textColorId = _in.readInt();
        this.textColorSelectedId = _in.readInt();
        this.textColorDisabledId = _in.readInt();
        this.textColorShadowId = _in.readInt();
        this.textShadowX = _in.readInt();
        this.textShadowY = _in.readInt();
        this.cellHeight = _in.readInt();
        // Any non-zero byte becomes true, matching the 1 written for true.
        this.cellSeparator = _in.readByte() != 0;
        this.cellMargin = _in.readDouble();
        this.cellImgCircular = _in.readByte() != 0;
        this.iconColorId = _in.readInt();
        this.iconColorSelectedId = _in.readInt();
        this.iconColorDisabledId = _in.readInt();
        this.osName = _in.readString();
	}

	// =====================================================================
	// end Parcelable implementation
	// =====================================================================
	
	public int id;
    public int appId;
    /**
     * Kept as an int, not a boolean, both when parsing JSON and when parcelling.
     */
    public int isDefault;
    public String component;
    public int cornerRadius;
    public int bgColorId;
    public int bgColorSelectedId;
    public int bgColorDisabledId;
    public int textFontId;
    public int textSize;
    public int textColorId;
    public int textColorSelectedId;
    public int textColorDisabledId;
    public int textColorShadowId;
    public int textShadowX;
    public int textShadowY;
    public int cellHeight;
    public boolean cellSeparator;
    /**
     * Parsed with the double helper, unlike the other numeric fields, which are all ints.
     */
    public double cellMargin;
    public boolean cellImgCircular;
    public int iconColorId;
    public int iconColorSelectedId;
    public int iconColorDisabledId;
    public String osName;

	
	/**
	 * Leaves every field at its Java default (0, false, null) until populateWithJSONObject or the
	 * Parcel constructor fills it.
	 */
	public SynStyleResponse()
	{
		super();
	}
	
	@Override
	public void populateWithJSONObject(JSONObject jsonObject)
	{
        // The superclass call runs first and outside the try, so anything it throws is not caught
        // by the handler below.
        super.populateWithJSONObject(jsonObject);

		try
		{
			// A null object leaves every field unchanged.
			if (jsonObject != null)
			{
				JSONObject result = null;

				// Accepts both shapes: {"result": {...}} reads the nested object, and any other
				// object is read from its top level. If "result" exists but is not an object,
				// getJSONObject throws before any field is assigned.
				if (jsonObject.has("result"))
				{
					result = jsonObject.getJSONObject("result");
				}
				else
				{
					result = jsonObject;
				}
				
				// Fields are assigned one after another. If a helper throws partway, the fields
				// before it hold the new values and the ones after it keep their old values.
				this.id = SynResponse.intValueFromJSONObject(result, IDENTIFIANT);
			    this.appId = SynResponse.intValueFromJSONObject(result, APP_ID);
			    this.isDefault = SynResponse.intValueFromJSONObject(result, IS_DEFAULT);
				this.component = SynResponse.stringValueFromJSONObject(result, COMPONENT);
				this.cornerRadius = SynResponse.intValueFromJSONObject(result, CORNER_RADIUS);
                this.bgColorId = SynResponse.intValueFromJSONObject(result, BG_COLOR_ID);
                this.bgColorSelectedId = SynResponse.intValueFromJSONObject(result, BG_COLOR_SELECTED_ID);
                this.bgColorDisabledId = SynResponse.intValueFromJSONObject(result, BG_COLOR_DISABLED_ID);
                this.textFontId = SynResponse.intValueFromJSONObject(result, TEXT_FONT_ID);
                this.textSize = SynResponse.intValueFromJSONObject(result, TEXT_SIZE);
                this.textColorId = SynResponse.intValueFromJSONObject(result, TEXT_COLOR_ID);
                this.textColorSelectedId = SynResponse.intValueFromJSONObject(result, TEXT_COLOR_SELECTED_ID);
                this.textColorDisabledId = SynResponse.intValueFromJSONObject(result, TEXT_COLOR_DISABLED_ID);
                this.textColorShadowId = SynResponse.intValueFromJSONObject(result, TEXT_COLOR_SHADOW_ID);
                this.textShadowX = SynResponse.intValueFromJSONObject(result, TEXT_SHADOW_X);
                this.textShadowY = SynResponse.intValueFromJSONObject(result, TEXT_SHADOW_Y);
                this.cellHeight = SynResponse.intValueFromJSONObject(result, CELL_HEIGHT);
                this.cellSeparator = SynResponse.booleanValueFromJSONObject(result, CELL_SEPARATOR);
                this.cellMargin = SynResponse.doubleValueFromJSONObject(result, CELL_MARGIN);
                this.cellImgCircular = SynResponse.booleanValueFromJSONObject(result, CELL_IMG_CIRCULAR);
                this.iconColorId = SynResponse.intValueFromJSONObject(result, ICON_COLOR_ID);
                this.iconColorSelectedId = SynResponse.intValueFromJSONObject(result, ICON_COLOR_SELECTED_ID);
                this.iconColorDisabledId = SynResponse.intValueFromJSONObject(result, ICON_COLOR_DISABLED_ID);
                this.osName = SynResponse.stringValueFromJSONObject(result, OS_NAME);
			}
		}
		catch (Exception e)
		{
			// Errors are only logged with their message and cause, so the caller gets no signal
			// that parsing stopped.
			if (e != null) Log.e(TAG, e.getMessage() + " || " + e.getCause());
		}		
	}
	
	/**
	 * Builds a new map with one entry per field under the parsing keys. Primitives are boxed, so
	 * id becomes an Integer, cellSeparator a Boolean and cellMargin a Double, and null strings are
	 * stored as null values.
	 */
	@Override
	public HashMap<String, Object> toDictionary()
	{
		HashMap<String, Object> dico = new HashMap<String, Object>();

		dico.put(IDENTIFIANT, this.id);
        dico.put(APP_ID, this.appId);
        dico.put(IS_DEFAULT, this.isDefault);
        dico.put(COMPONENT, this.component);
        dico.put(CORNER_RADIUS, this.cornerRadius);
        dico.put(BG_COLOR_ID, this.bgColorId);
        dico.put(BG_COLOR_SELECTED_ID, this.bgColorSelectedId);
        dico.put(BG_COLOR_DISABLED_ID, this.bgColorDisabledId);
        dico.put(TEXT_FONT_ID, this.textFontId);
        dico.put(TEXT_SIZE, this.textSize);
        dico.put(TEXT_COLOR_ID, this.textColorId);
        dico.put(TEXT_COLOR_SELECTED_ID, this.textColorSelectedId);
        dico.put(TEXT_COLOR_DISABLED_ID, this.textColorDisabledId);
        dico.put(TEXT_COLOR_SHADOW_ID, this.textColorShadowId);
        dico.put(TEXT_SHADOW_X, this.textShadowX);
        dico.put(TEXT_SHADOW_Y, this.textShadowY);
        dico.put(CELL_HEIGHT, this.cellHeight);
        dico.put(CELL_SEPARATOR, this.cellSeparator);
        dico.put(CELL_MARGIN, this.cellMargin);
        dico.put(CELL_IMG_CIRCULAR, this.cellImgCircular);
        dico.put(ICON_COLOR_ID, this.iconColorId);
        dico.put(ICON_COLOR_SELECTED_ID, this.iconColorSelectedId);
        dico.put(ICON_COLOR_DISABLED_ID, this.iconColorDisabledId);
        dico.put(OS_NAME, this.osName);

		return dico;
	}

}
