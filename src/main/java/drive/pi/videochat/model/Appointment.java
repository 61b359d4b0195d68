/*
 * Holds one appointment between a client and a lawyer as decoded from JSON by Gson, whose
 * SerializedName keys map server fields onto the public fields. The object can be passed between
 * Android components in a Parcel, and appointments sort by start date and time through compareTo.
 */
package drive.pi.videochat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Appointment implements Parcelable, Comparable<Appointment> {
    @SerializedName("appointmentId")
    public int mAppointId;

    @SerializedName("clientId")
    public int mClientId;

    @SerializedName("lawyerId")
    public int mLawyerId;

    @SerializedName("adminId")
    public int mAdminId;

    @SerializedName("isconfirmed")
    public boolean mIsConfirmed;

    /**
     * Kept as text; compareTo joins it with mAppointmentTime and reads the date part as
     * yyyy-MM-dd.
     */
    @SerializedName("startDate")
    public String mAppointmentDate;

    /**
     * Kept as text; compareTo reads it as HH:mm:ss after the date.
     */
    @SerializedName("startTime")
    public String mAppointmentTime;

    @SerializedName("comments")
    public String mDescription;

    @SerializedName("sessionId")
    public String mSessionId;

    @SerializedName("cFirstName")
    public String mClientName;

    @SerializedName("lFirstName")
    public String mLawyerName;

    @SerializedName("cLastName")
    public String mClientLastName;

    @SerializedName("lLastName")
    public String mLawyerLastName;

    @SerializedName("time_zone")
    public String mTimeZone;

    public String mDisplayName;
    public String mAppointmentDateTimeTxt;
    public boolean mIsCancelled;
    public String mTokenId;
    public String mCancelReason;

    /**
     * Android rebuilds Appointment objects from a Parcel through this public static field, which
     * must keep the name CREATOR.
     */
    public static final Creator CREATOR = new Creator() {
        public Appointment createFromParcel(Parcel in) {
            return new Appointment(in);
        }
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    public Appointment() {

    }
    public Appointment(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, four ints, thirteen strings and two flags, must match readFromParcel
        // field for field, since a Parcel holds values by position and not by name; a new field
        // must go in at the same place in both methods.
        dest.writeInt(mLawyerId);
        dest.writeInt(mAdminId);
        dest.writeInt(mClientId);
        dest.writeInt(mAppointId);
        dest.writeString(mClientName);
        dest.writeString(mLawyerName);
        dest.writeString(mClientLastName);
        dest.writeString(mLawyerLastName);
        dest.writeString(mAppointmentDateTimeTxt);
        dest.writeString(mAppointmentDate);
        dest.writeString(mAppointmentTime);
        dest.writeString(mSessionId);
        dest.writeString(mTokenId);
        dest.writeString(mCancelReason);
        dest.writeString(mTimeZone);
        dest.writeString(mDescription);
        dest.writeString(mDisplayName);
        // Booleans travel as ints, 1 for true and 0 for false, and readFromParcel treats only 1 as
        // true.
        dest.writeInt(mIsCancelled?1:0);
        dest.writeInt(mIsConfirmed?1:0);
    }
    private void readFromParcel(Parcel in) {
        mLawyerId = in.readInt();
        mAdminId = in.readInt();
        mClientId = in.readInt();
        mAppointId = in.readInt();
        mClientName = in.readString();
        mLawyerName = in.readString();
        mClientLastName = in.readString();
        mLawyerLastName = in.readString();
        mAppointmentDateTimeTxt = in.readString();
        mAppointmentDate = in.readString();
        mAppointmentTime = in.readString();
        mSessionId = in.readString();
        mTokenId = in.readString();
        mCancelReason = in.readString();
        mTimeZone = in.readString();
        mDescription = in.readString();
        mDisplayName = in.readString();
        mIsCancelled = in.readInt()==1;
        mIsConfirmed = in.readInt()==1;
    }

    public int compareTo(Appointment appointment) {
        // When both sides parse, Date order decides; for zero-padded values such as 09:30:00
        // against 10:00:00 on the same date, the text order of the catch branch gives the same
        // answer.
        try {
            // Date and time are joined with one space to fit this pattern; both sides are parsed
            // in the device's default time zone, so mTimeZone plays no part and only their
            // relative order matters.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = formatter.parse(mAppointmentDate + " " + mAppointmentTime);
            Date date2 = formatter.parse(appointment.mAppointmentDate + " " + appointment.mAppointmentTime);
            
            return date1.compareTo(date2);
        } catch (ParseException e) {
            // a date or time that doesn't parse is compared as text
            return (mAppointmentDate + " " + mAppointmentTime).compareTo(appointment.mAppointmentDate + " " + appointment.mAppointmentTime);
        }
    }
}
