/*
 * Stores a name with its value as a string, and can be passed through a Parcel.
 */
package mobi.syvito.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class NameValuePair implements Parcelable {

    public static final Parcelable.Creator<NameValuePair> CREATOR = new Parcelable.Creator<NameValuePair>() {
        @Override
        public NameValuePair createFromParcel(Parcel source) {
            return new NameValuePair(source);
        }

        @Override
        public NameValuePair[] newArray(int size) {
            return new NameValuePair[size];
        }
    };

    private String name;
    private String value;

    public NameValuePair(String name, Object value) {
        // Rejects null, empty and whitespace-only names such as "  ".
        if (TextUtils.isEmpty(name) || name.trim().length() < 1) {
            throw new IllegalArgumentException("name should not be null");
        }
        this.name = name;
        // String.valueOf turns a null value into the text "null" and any other object into its
        // toString result.
        this.value = String.valueOf(value);
    }


    public String getName() {
        // A name read back from a parcel may be null or empty; in both cases this returns null.
        if (TextUtils.isEmpty(this.name)) {
            return null;
        }
        return this.name;
    }

    public String getValue() {
        return this.value;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
    }

    /**
     * Must read in the same order writeToParcel writes: name, then value.
     */
    protected NameValuePair(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
    }
}
