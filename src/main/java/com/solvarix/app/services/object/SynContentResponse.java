/*
 * Models one content node from the JSON API, including its nested child nodes, and carries it
 * between Android components as a Parcelable. populateWithJSONObject fills the fields from a JSON
 * object, optionally wrapped in "result", and recurses into the "nodes" array so that the nodes
 * form a tree. While parsing, it also writes to shared state in SynApplication: it reads the app
 * id from there and stores any profil_form and mobinaute objects there. toDictionary flattens most
 * scalar fields back into a map keyed by the JSON names. writeToParcel and the Parcel constructor
 * must keep one exact field order.
 */
package com.solvarix.app.services.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvarix.app.SynApplication;
import com.solvarix.app.services.SynResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SynContentResponse extends SynResponse implements Parcelable {
    /**
     * Log tag used by the catch block in populateWithJSONObject.
     */
    public static final String TAG = SynContentResponse.class.getSimpleName();

    public static final String STYLE_CARD_SIMPLE = "simple";
    public static final String STYLE_CARD_DOUBLE = "double";

    public static final String IDENTIFIANT = "id";
    public static final String PARENT_ID = "parent_id";
    /**
     * ITEMS and NODES hold the same key; the parsing code reads children through NODES.
     */
    public static final String ITEMS = "nodes";
    public static final String APP_ID = "appId";
    public static final String FORM_ID = "formulaire_id";
    public static final String LFT = "lft";
    public static final String RGHT = "rght";
    public static final String ALIAS_ID = "alias_id";
    public static final String PROFIL_FORM = "profil_form";
    public static final String TITLE = "title";
    public static final String BANNER_URL = "banner_url";
    public static final String MEDIA_URL = "media_url";
    public static final String CATEGORY_TYPE = "category_type";
    public static final String FILTER_ENABLE = "filter_enable";
    public static final String FILTER_CATEGORY = "filter_category";
    public static final String FILTER_VALUE = "filter_value";
    public static final String CONNECTOR_ID = "connector_id";
    public static final String SUBTITLE = "subtitle";
    public static final String TYPE = "type";
    public static final String ICON_NAME = "icon_name";
    public static final String CONTENT = "content";
    public static final String EVENT_START = "event_start";
    public static final String EVENT_END = "event_end";
    public static final String PREVIEW_URL = "preview_url";
    public static final String YOUTUBE_URL = "youtube_url";
    public static final String WEB_URL = "web_url";
    public static final String ADDRESS_LNG = "address_lng";
    public static final String ADDRESS_LAT = "address_lat";
    public static final String ADDRESS_STREET1 = "address_street1";
    public static final String ADDRESS_STREET2 = "address_street2";
    public static final String ADDRESS_CITY = "address_city";
    public static final String ADDRESS_ZIP = "address_zip";
    public static final String ADDRESS_COUNTRY = "address_country";
    public static final String DISTANCE = "distance";
    public static final String CONTACT_PHONE = "contact_phone";
    public static final String CONTACT_MAIL = "contact_mail";
    public static final String SHARE_ENABLE = "share_enable";
    public static final String DISPLAY_ORDER = "display_order";
    public static final String IS_VISIBLE = "is_visible";
    public static final String FORM = "form";
    public static final String ACCESSIBILITY = "accessibility";
    public static final String STYLE_CARD = "style_card";
    public static final String KEYWORD = "keyword";
    public static final String MOBINAUTE = "mobinaute";
    public static final String DIRECTORY_ID = "directory_id";
    public static final String FILTER_RUBRIC = "filter_rubric";
    public static final String NODES = "nodes";
    public static final String SYN_CONTENT_ALIAS_ID = "syn_content_alias_id";

    /**
     * Rebuilds instances through the Parcel constructor; readTypedList also uses it to rebuild
     * each child node in items, so nested trees are restored recursively.
     */
    public static final Creator<SynContentResponse> CREATOR = new Creator<SynContentResponse>() {
        @Override
        public SynContentResponse createFromParcel(Parcel source) {
            return new SynContentResponse(source);
        }

        @Override
        public SynContentResponse[] newArray(int size) {
            return new SynContentResponse[size];
        }
    };
    /** @see #IDENTIFIANT */
    @Expose @SerializedName("id")
    public int                      identifiant;

    /** @see #PARENT_ID */
    @Expose @SerializedName("parent_id")
    public int                      parentId;

    /** @see #APP_ID */
    @Expose @SerializedName("appId")
    public int                      appId;

    /** @see #FORM_ID */
    @Expose @SerializedName("formulaire_id")
    public int                      formId;

    /** @see #LFT */
    @Expose @SerializedName("lft")
    public int                      left;

    /** @see #RGHT */
    @Expose @SerializedName("rght")
    public int                      right;

    /** @see #ALIAS_ID */
    @Expose @SerializedName("alias_id")
    public int                      aliasId;

    /** @see #TITLE */
    @Expose @SerializedName("title")
    public String                   title;

    /** @see #CATEGORY_TYPE */
    @Expose @SerializedName("category_type")
    public String                   categoryType;

    /** @see #FILTER_ENABLE */
    @Expose @SerializedName("filter_enable")
    public int                      filterEnable;

    /** @see #FILTER_CATEGORY */
    @Expose @SerializedName("filter_category")
    public int                      filterCategory;

    /** @see #FILTER_VALUE */
    @Expose @SerializedName("filter_value")
    public String                   filterValue;

    /** @see #CONNECTOR_ID */
    @Expose @SerializedName("connector_id")
    public int                      connectorId;

    /** @see #SUBTITLE */
    @Expose @SerializedName("subtitle")
    public String                   subtitle;

    /** @see #TYPE */
    @Expose @SerializedName("type")
    public String                   type;

    /** @see #ICON_NAME */
    @Expose @SerializedName("icon_name")
    public String                   iconName;

    /** @see #CONTENT */
    @Expose @SerializedName("content")
    public String                   content;

    /** @see #EVENT_START */
    @Expose @SerializedName("event_start")
    public String                   eventStart;

    /** @see #EVENT_END */
    @Expose @SerializedName("event_end")
    public String                   eventEnd;

    /** @see #PREVIEW_URL */
    @Expose @SerializedName("preview_url")
    public String                   previewUrl;

    /** @see #BANNER_URL */
    @Expose @SerializedName("banner_url")
    public String                   bannerUrl;

    /** @see #MEDIA_URL */
    @Expose @SerializedName("media_url")
    public String                   mediaUrl;

    /** @see #YOUTUBE_URL */
    @Expose @SerializedName("youtube_url")
    public String                   youtubeUrl;

    /** @see #WEB_URL */
    @Expose @SerializedName("web_url")
    public String                   webUrl;

    /** @see #ADDRESS_LNG */
    @Expose @SerializedName("address_lng")
    public String                   addressLng;

    /** @see #ADDRESS_LAT */
    @Expose @SerializedName("address_lat")
    public String                   addressLat;

    /** @see #ADDRESS_STREET1 */
    @Expose @SerializedName("address_street1")
    public String                   addressStreet1;

    /** @see #ADDRESS_STREET2 */
    @Expose @SerializedName("address_street2")
    public String                   addressStreet2;

    /** @see #ADDRESS_CITY */
    @Expose @SerializedName("address_city")
    public String                   addressCity;

    /** @see #ADDRESS_ZIP */
    @Expose @SerializedName("address_zip")
    public String                   addressZip;

    /** @see #ADDRESS_COUNTRY */
    @Expose @SerializedName("address_country")
    public String                   addressCountry;

    /** @see #CONTACT_PHONE */
    @Expose @SerializedName("contact_phone")
    public String                   contactPhone;

    /** @see #CONTACT_MAIL */
    @Expose @SerializedName("contact_mail")
    public String                   contactMail;

    /** @see #SHARE_ENABLE */
    @Expose @SerializedName("share_enable")
    public int                      shareEnable;

    /** @see #DISPLAY_ORDER */
    @Expose @SerializedName("display_order")
    public int                      displayOrder;

    /** @see #IS_VISIBLE */
    @Expose @SerializedName("is_visible")
    public int                      isVisible;

    /**
     * Has no Expose or SerializedName annotation, and populateWithJSONObject never sets it, so it
     * stays false unless code sets it directly; it is carried only through the parcel, as a byte.
     */
    public boolean                  overloadConnector;

    /** @see #ACCESSIBILITY */
    @Expose @SerializedName("accessibility")
    public String                   accessibility;

    /** @see #FILTER_RUBRIC */
    @Expose @SerializedName("filter_rubric")
    public int                      filterRubric;

    /** @see #STYLE_CARD */
    @Expose @SerializedName("style_card")
    public String                   styleCard;

    /** @see #KEYWORD */
    @Expose @SerializedName("keyword")
    public String                   keyword;

    /** @see #MOBINAUTE */
    @Expose @SerializedName("mobinaute")
    public SynMobinauteResponse     mobinaute;

    /** @see #DIRECTORY_ID */
    @Expose @SerializedName("directory_id")
    public int                      directoryId;

    /** @see #SYN_CONTENT_ALIAS_ID */
    @Expose @SerializedName("syn_content_alias_id")
    public int                      synContentAliasId;

    /** @see #DISTANCE */
    @Expose @SerializedName("distance")
    public Double                   distance;

    /** @see #PROFIL_FORM */
    @Expose @SerializedName("profil_form")
    public SynFormResponse          profilForm;

    /** @see #NODES */
    @Expose @SerializedName("nodes")
    public ArrayList<SynContentResponse>   items = new ArrayList<>();

    /**
     * Filled only when the JSON carries a "form" key; otherwise it keeps its previous value, which
     * is null on a new instance.
     */
    @Expose @SerializedName("form")
    public SynFormResponse          form;

    /**
     * Leaves items as the empty list from its field initializer; the Parcel constructor calls this
     * first so that readTypedList has a non-null list to fill.
     */
    public SynContentResponse()
    {
    }

    /**
     * Runs the base class parsing first, then maps this node's keys; the whole body sits in one
     * try, so the first exception stops all later assignments.
     */
    @Override
    public void populateWithJSONObject(JSONObject jsonObject) {
        super.populateWithJSONObject(jsonObject);

        if (jsonObject != null)
        {
            try
            {
                // Check if there is a "result" key request
                JSONObject jsonResult;
                // Top-level responses can wrap the node in "result"; child objects from the nodes
                // array are read as they are unless they carry their own "result" key.
                if (jsonObject.has("result"))
                    jsonResult = jsonObject.getJSONObject("result");
                else
                    jsonResult = jsonObject;

                // appId is taken from the running application rather than from the JSON; any value
                // of 0 or below is stored as 0.
                if (SynApplication.application.identifiant > 0)
                    appId = SynApplication.application.identifiant;
                else
                    appId = 0;

                // parentId is not read here; for child nodes the parent sets it after parsing, and
                // a top-level node keeps whatever value it had before, 0 on a new instance.
                identifiant             = intValueFromJSONObject(jsonResult, IDENTIFIANT);
                formId                  = intValueFromJSONObject(jsonResult, FORM_ID);
                left                    = intValueFromJSONObject(jsonResult, LFT);
                right                   = intValueFromJSONObject(jsonResult, RGHT);
                aliasId                 = intValueFromJSONObject(jsonResult, ALIAS_ID);
                filterEnable            = intValueFromJSONObject(jsonResult, FILTER_ENABLE);
                filterCategory          = intValueFromJSONObject(jsonResult, FILTER_CATEGORY);
                filterValue             = stringValueFromJSONObject(jsonResult, FILTER_VALUE);
                title                   = stringValueFromJSONObject(jsonResult, TITLE);
                iconName                = stringValueFromJSONObject(jsonResult, ICON_NAME);
                categoryType            = stringValueFromJSONObject(jsonResult, CATEGORY_TYPE);
                connectorId             = intValueFromJSONObject(jsonResult, CONNECTOR_ID);
                subtitle                = stringValueFromJSONObject(jsonResult, SUBTITLE);
                type                    = stringValueFromJSONObject(jsonResult, TYPE);
                content                 = stringValueFromJSONObject(jsonResult, CONTENT);
                eventStart              = stringValueFromJSONObject(jsonResult, EVENT_START);
                eventEnd                = stringValueFromJSONObject(jsonResult, EVENT_END);
                previewUrl              = stringValueFromJSONObject(jsonResult, PREVIEW_URL);
                bannerUrl               = stringValueFromJSONObject(jsonResult, BANNER_URL);
                mediaUrl                = stringValueFromJSONObject(jsonResult, MEDIA_URL);
                youtubeUrl              = stringValueFromJSONObject(jsonResult, YOUTUBE_URL);
                webUrl                  = stringValueFromJSONObject(jsonResult, WEB_URL);
                addressCity             = stringValueFromJSONObject(jsonResult, ADDRESS_CITY);
                addressCountry          = stringValueFromJSONObject(jsonResult, ADDRESS_COUNTRY);
                addressLng              = stringValueFromJSONObject(jsonResult, ADDRESS_LNG);
                addressLat              = stringValueFromJSONObject(jsonResult, ADDRESS_LAT);
                addressStreet1          = stringValueFromJSONObject(jsonResult, ADDRESS_STREET1);
                addressStreet2          = stringValueFromJSONObject(jsonResult, ADDRESS_STREET2);
                addressZip              = stringValueFromJSONObject(jsonResult, ADDRESS_ZIP);
                contactPhone            = stringValueFromJSONObject(jsonResult, CONTACT_PHONE);
                contactMail             = stringValueFromJSONObject(jsonResult, CONTACT_MAIL);
                shareEnable             = intValueFromJSONObject(jsonResult, SHARE_ENABLE);
                displayOrder            = intValueFromJSONObject(jsonResult, DISPLAY_ORDER);
                accessibility           = stringValueFromJSONObject(jsonResult, ACCESSIBILITY);
                isVisible               = intValueFromJSONObject(jsonResult, IS_VISIBLE);
                filterRubric            = intValueFromJSONObject(jsonResult, FILTER_RUBRIC);
                styleCard               = stringValueFromJSONObject(jsonResult, STYLE_CARD);
                // distance is a boxed Double, so it can stay null, unlike the int fields.
                distance                = doubleValueFromJSONObject(jsonResult, DISTANCE);

                // Check if contain items
                if (jsonResult.has(NODES))
                {
                    // A fresh list replaces the old children each time "nodes" is present; if the
                    // key is absent, any previous items are kept.
                    items = new ArrayList<>();
                    JSONArray jsonContents = jsonResult.getJSONArray(NODES);

                    if (jsonContents != null)
                    {
                        // Each element must be a JSON object; a non-object element throws here,
                        // skips the rest of the loop and skips the form, profil_form and mobinaute
                        // handling below through the catch.
                        for (int j = 0; j < jsonContents.length(); j++)
                        {
                            JSONObject jsonContent = jsonContents.getJSONObject(j);
                            SynContentResponse animationsResponse = new SynContentResponse();
                            // Recursive parse: the child runs this same method, so it also reads
                            // appId and may overwrite the SynApplication profil form and mobinaute
                            // if its own JSON has them.
                            animationsResponse.populateWithJSONObject(jsonContent);
                            // Set after the child's own parse, which does not touch parentId, and
                            // after identifiant was read above; for example, a node with id 12 and
                            // two children gives both children parentId 12.
                            animationsResponse.parentId = identifiant;
                            items.add(animationsResponse);
                        }
                    }
                }

                // Check if contain a form
                if (jsonResult.has(FORM))
                {
                    form = new SynFormResponse();
                    form.populateWithJSONObject(jsonResult.getJSONObject(FORM));
                }

                // Stores the profile form in the shared SynApplication.profilForm, not in this
                // object's profilForm field, so the last parsed node that has the key decides the
                // shared value.
                if (jsonResult.has(PROFIL_FORM) && jsonResult.getJSONObject(PROFIL_FORM) != null)
                {
                        SynApplication.profilForm = new SynFormResponse();
                        SynApplication.profilForm.populateWithJSONObject(jsonResult.getJSONObject(PROFIL_FORM));
                }

                // The mobinaute likewise goes into SynApplication.mobinaute and not into this
                // object's mobinaute field, replacing any earlier one.
                if (jsonResult.has(MOBINAUTE))
                {
                    SynApplication.mobinaute = new SynMobinauteResponse();
                    SynApplication.mobinaute.populateWithJSONObject(jsonResult.getJSONObject(MOBINAUTE));
                }
            }
            catch (Exception e)
            {
                // Only logs the message and cause; fields assigned before the failure keep their
                // new values and the rest keep their old ones.
                if (e != null)
                    Log.e(TAG, e.getMessage() + " || " + e.getCause());
            }

        }
    }

    /**
     * Builds a new map without the base class entries; items, mobinaute, profilForm, keyword,
     * directoryId, synContentAliasId and overloadConnector are left out, form is stored as an
     * object rather than as a nested map, and distance can be null.
     */
    @Override
    public HashMap<String, Object> toDictionary() {

        HashMap<String, Object> params = new HashMap<>();

        params.put(SynContentResponse.IDENTIFIANT                   , identifiant);
        params.put(SynContentResponse.PARENT_ID                     , parentId);
        params.put(SynContentResponse.APP_ID                        , appId);
        params.put(SynContentResponse.FORM_ID                       , formId);
        params.put(SynContentResponse.LFT                           , left);
        params.put(SynContentResponse.RGHT                          , right);
        params.put(SynContentResponse.ALIAS_ID                      , aliasId);
        params.put(SynContentResponse.TITLE                         , title);
        params.put(SynContentResponse.CATEGORY_TYPE                 , categoryType);
        params.put(SynContentResponse.FILTER_ENABLE                 , filterEnable);
        params.put(SynContentResponse.FILTER_CATEGORY               , filterCategory);
        params.put(SynContentResponse.FILTER_VALUE                  , filterValue);
        params.put(SynContentResponse.CONNECTOR_ID                  , connectorId);
        params.put(SynContentResponse.SUBTITLE                      , subtitle);
        params.put(SynContentResponse.TYPE                          , type);
        params.put(SynContentResponse.ICON_NAME                     , iconName);
        params.put(SynContentResponse.CONTENT                       , content);
        params.put(SynContentResponse.EVENT_START                   , eventStart);
        params.put(SynContentResponse.EVENT_END                     , eventEnd);
        params.put(SynContentResponse.PREVIEW_URL                   , previewUrl);
        params.put(SynContentResponse.BANNER_URL                    , bannerUrl);
        params.put(SynContentResponse.MEDIA_URL                     , mediaUrl);
        params.put(SynContentResponse.YOUTUBE_URL                   , youtubeUrl);
        params.put(SynContentResponse.WEB_URL                       , webUrl);
        params.put(SynContentResponse.ADDRESS_LNG                   , addressLng);
        params.put(SynContentResponse.ADDRESS_LAT                   , addressLat);
        params.put(SynContentResponse.ADDRESS_STREET1               , addressStreet1);
        params.put(SynContentResponse.ADDRESS_STREET2               , addressStreet2);
        params.put(SynContentResponse.ADDRESS_CITY                  , addressCity);
        params.put(SynContentResponse.ADDRESS_ZIP                   , addressZip);
        params.put(SynContentResponse.ADDRESS_COUNTRY               , addressCountry);
        params.put(SynContentResponse.CONTACT_PHONE                 , contactPhone);
        params.put(SynContentResponse.CONTACT_MAIL                  , contactMail);
        params.put(SynContentResponse.SHARE_ENABLE                  , shareEnable);
        params.put(SynContentResponse.DISPLAY_ORDER                 , displayOrder);
        params.put(SynContentResponse.IS_VISIBLE                    , isVisible);
        params.put(SynContentResponse.ACCESSIBILITY                 , accessibility);
        params.put(SynContentResponse.FILTER_RUBRIC                 , filterRubric);
        params.put(SynContentResponse.STYLE_CARD                    , styleCard);
        params.put(SynContentResponse.FORM                          , form);
        params.put(SynContentResponse.DISTANCE                      , distance);

        return params;
    }


    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor field for field;
     * adding, removing or reordering one call on either side shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {


        dest.writeInt(this.identifiant);
        dest.writeInt(this.parentId);
        dest.writeInt(this.appId);
        dest.writeInt(this.formId);
        dest.writeInt(this.left);
        dest.writeInt(this.right);
        dest.writeInt(this.aliasId);
        dest.writeString(this.title);
        dest.writeString(this.categoryType);
        dest.writeInt(this.filterEnable);
        dest.writeInt(this.filterCategory);
        dest.writeString(this.filterValue);
        dest.writeInt(this.connectorId);
        dest.writeString(this.subtitle);
        dest.writeString(this.type);
        dest.writeString(this.iconName);
        dest.writeString(this.content);
        dest.writeString(this.eventStart);
        dest.writeString(this.eventEnd);
        dest.writeString(this.previewUrl);
        dest.writeString(this.bannerUrl);
        dest.writeString(this.mediaUrl);
        dest.writeString(this.youtubeUrl);
        dest.writeString(this.webUrl);
        dest.writeString(this.addressLng);
        dest.writeString(this.addressLat);
        dest.writeString(this.addressStreet1);
        dest.writeString(this.addressStreet2);
        dest.writeString(this.addressCity);
        dest.writeString(this.addressZip);
        dest.writeString(this.addressCountry);
        dest.writeString(this.contactPhone);
        dest.writeString(this.contactMail);
        dest.writeInt(this.shareEnable);
        dest.writeInt(this.displayOrder);
        dest.writeInt(this.isVisible);
        // Parcel has no boolean writer here, so the flag is written as one byte, 1 or 0.
        dest.writeByte(this.overloadConnector ? (byte) 1 : (byte) 0);
        dest.writeString(this.accessibility);
        dest.writeInt(this.filterRubric);
        dest.writeString(this.styleCard);
        // Writes each child through its own writeToParcel, so the whole subtree of nodes is
        // written.
        dest.writeTypedList(this.items);
        // A null distance is written as 0, so after a round trip it comes back as 0.0 rather than
        // null.
        dest.writeDouble(this.distance != null ? this.distance : 0);
        // writeValue also records the value's type, which is why the reader must pass a class
        // loader.
        dest.writeValue(this.form);
    }

    /**
     * Restores only what writeToParcel wrote; keyword, mobinaute, profilForm, directoryId and
     * synContentAliasId come back at their defaults.
     */
    public SynContentResponse(Parcel in) {

        this();
        this.identifiant = in.readInt();
        this.parentId = in.readInt();
        this.appId = in.readInt();
        this.formId = in.readInt();
        this.left = in.readInt();
        this.right = in.readInt();
        this.aliasId = in.readInt();
        this.title = in.readString();
        this.categoryType = in.readString();
        this.filterEnable = in.readInt();
        this.filterCategory = in.readInt();
        this.filterValue = in.readString();
        this.connectorId = in.readInt();
        this.subtitle = in.readString();
        this.type = in.readString();
        this.iconName = in.readString();
        this.content = in.readString();
        this.eventStart = in.readString();
        this.eventEnd = in.readString();
        this.previewUrl = in.readString();
        this.bannerUrl = in.readString();
        this.mediaUrl = in.readString();
        this.youtubeUrl = in.readString();
        this.webUrl = in.readString();
        this.addressLng = in.readString();
        this.addressLat = in.readString();
        this.addressStreet1 = in.readString();
        this.addressStreet2 = in.readString();
        this.addressCity = in.readString();
        this.addressZip = in.readString();
        this.addressCountry = in.readString();
        this.contactPhone = in.readString();
        this.contactMail = in.readString();
        this.shareEnable = in.readInt();
        this.displayOrder = in.readInt();
        this.isVisible = in.readInt();
        // Any nonzero byte reads as true, matching the 1 or 0 written for overloadConnector.
        this.overloadConnector = in.readByte() != 0;
        this.accessibility = in.readString();
        this.filterRubric = in.readInt();
        this.styleCard = in.readString();
        // Appends into the list created by the field initializer, rebuilding each child with
        // CREATOR.
        in.readTypedList(this.items, SynContentResponse.CREATOR);
        // The primitive read is autoboxed into the Double field, so distance is never null after
        // unparcelling.
        this.distance = in.readDouble();
        this.form = (SynFormResponse) in.readValue(SynFormResponse.class.getClassLoader());
    }
}
