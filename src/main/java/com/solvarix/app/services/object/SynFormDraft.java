/*
 * Stores a form's in-progress answers, signatures and pictures as JSON strings in a Sugar ORM
 * table, keyed by the form id. Only formId and jsonResponses cross a Parcel, so a parcelled draft
 * comes back with null signatures and pictures.
 */
package com.solvarix.app.services.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

public class SynFormDraft extends SugarRecord implements Parcelable
{
    public static final String TAG = SynFormDraft.class.getSimpleName();


    public String jsonResponses;

    public String jsonSignatures;

    public String jsonPictures;

    public int formId;


    /**
     * Sugar ORM builds records through this no-argument constructor when it loads rows.
     */
    public SynFormDraft()
    {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only formId and then jsonResponses are written, in the order that the Parcel constructor
     * reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.formId);
        dest.writeString(this.jsonResponses);
    }

    /**
     * Reads the two parcelled fields in write order; jsonSignatures and jsonPictures remain null.
     */
    protected SynFormDraft(Parcel in) {

        this.formId = in.readInt();
        this.jsonResponses = in.readString();
    }

    /**
     * Rebuilds drafts through the protected Parcel constructor.
     */
    public static final Creator<SynFormDraft> CREATOR = new Creator<SynFormDraft>() {
        @Override
        public SynFormDraft createFromParcel(Parcel source) {
            return new SynFormDraft(source);
        }

        @Override
        public SynFormDraft[] newArray(int size) {
            return new SynFormDraft[size];
        }
    };
}
