/*
 * Holds the id, admin id, name, email and phone of a client or lawyer so it can be passed between
 * Android components in a Parcel.
 */
package drive.pi.videochat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ClientLawyer implements Parcelable {
    public int id;
    public int adminId;
    public String mFirstName;
    public String mLastName;
    public String mEmail;
    public String mPhone;

    public ClientLawyer() {

    }

    public ClientLawyer(Parcel in) {
        readFromParcel(in);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match readFromParcel exactly: two ints, then four strings.
        dest.writeInt(id);
        dest.writeInt(adminId);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mEmail);
        dest.writeString(mPhone);

    }

    private void readFromParcel(Parcel in) {
        id = in.readInt();
        adminId = in.readInt();
        mFirstName = in.readString();
        mLastName = in.readString();
        mEmail = in.readString();
        mPhone = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        public ClientLawyer createFromParcel(Parcel in) {
            return new ClientLawyer(in);
        }
        public ClientLawyer[] newArray(int size) {
            return new ClientLawyer[size];
        }
    };
}
