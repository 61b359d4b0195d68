/*
 * Keeps the logged-in user's id, role, name, email and phone in private SharedPreferences behind
 * one shared instance. Each getter reads the stored value afresh and caches it in a field, and
 * each setter writes through the editor with apply, so every screen that calls getInstance sees
 * the change. Role checks compare the stored type string with the VideoConstants role values, and
 * logOff clears each stored entry, which makes isLoggedIn return false.
 */
package drive.pi.videochat.model;

import android.content.Context;
import android.content.SharedPreferences;

import drive.pi.videochat.util.VideoConstants;

public class UserInfo {

    /**
     * Created on the first getInstance call and reused after that; later calls ignore their
     * Context argument.
     */
    private static UserInfo userInfo = null;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    UserType userType;
    String mId;
    String mFirstName;
    String mLastName;
    String mEmail;
    String mPhone;

    private UserInfo(Context context) {
        sharedPreferences = context.getSharedPreferences(VideoConstants.CUSTSHAREDPREF, Context.MODE_PRIVATE);
        // One editor is kept and reused by all setters; each setter calls apply, which updates the
        // in-memory preferences at once and writes to disk in the background.
        editor = sharedPreferences.edit();
    }

    public static UserInfo getInstance(Context context) {
        if(userInfo == null) {
            userInfo = new UserInfo(context);
        }
        return userInfo;
    }

    public String getUserTypeStr() {
        return sharedPreferences.getString(VideoConstants.CUSTTYPE, "");
    }

    /**
     * Maps the stored type string to the enum; an empty or unknown string yields null, so callers
     * must handle a missing role.
     */
    public UserType getUserType() {
        String user = sharedPreferences.getString(VideoConstants.CUSTTYPE, "");
        if(user.equals(VideoConstants.ADMIN)) {
            userType = UserType.ADMIN;
        } else if(user.equals(VideoConstants.LAWYER)) {
            userType = UserType.LAWYER;
        } else if(user.equals(VideoConstants.CUSTOMER)) {
            userType = UserType.CLIENT;
        } else {
            userType = null;
        }
        return userType;
    }

    public boolean isLoggedIn() {
        // Logged in means a non-empty stored id; getmId returns an empty string, not null, when
        // the key is absent.
        if(null != getmId() && getmId().length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passing null to putString removes the key, so afterwards every getter returns an empty
     * string and the role checks all return false.
     */
    public void logOff() {
        this.setmFirstName(null);
        this.setmPhone(null);
        this.setmEmail(null);
        this.setUserType(null);
        this.setmLastName(null);
        this.setmId(null);
    }

    public boolean isAdmin() {
        String user = sharedPreferences.getString(VideoConstants.CUSTTYPE,"");
        if(user.equals(VideoConstants.ADMIN)) {
            return true;
        }
        return false;
    }
    public boolean isLawyer() {
        String user = sharedPreferences.getString(VideoConstants.CUSTTYPE,"");
        if(user.equals(VideoConstants.LAWYER)) {
            return true;
        }
        return false;
    }

    public boolean isCustomer() {
        String user = sharedPreferences.getString(VideoConstants.CUSTTYPE,"");
        if(user.equals(VideoConstants.CUSTOMER)) {
            return true;
        }
        return false;
    }

    /**
     * The string is stored even when null or unmatched; in those cases the cached enum field keeps
     * its old value, but getUserType recomputes it from storage anyway.
     */
    public void setUserType(String userType) {
        editor.putString(VideoConstants.CUSTTYPE, userType);
        editor.apply();
        if(null != userType) {
            if(userType.equals(VideoConstants.ADMIN)) {
                this.userType = UserType.ADMIN;
            } else if(userType.equals(VideoConstants.LAWYER)) {
                this.userType = UserType.LAWYER;
            } else if(userType.equals(VideoConstants.CUSTOMER)) {
                this.userType = UserType.CLIENT;
            }
        }
    }

    public String getmId() {
        mId = sharedPreferences.getString(VideoConstants.CUSTID, "");
        return mId;
    }

    public void setmId(String mId) {
        editor.putString(VideoConstants.CUSTID, mId);
        editor.apply();
        this.mId = mId;
    }

    public String getmFirstName() {
        mFirstName = sharedPreferences.getString(VideoConstants.CUSTFIRSTNAME, "");
        return mFirstName;
    }

    public void setmFirstName(String mFirstName) {
        editor.putString(VideoConstants.CUSTFIRSTNAME, mFirstName);
        editor.apply();
        this.mFirstName = mFirstName;
    }

    public String getmLastName() {
        mLastName = sharedPreferences.getString(VideoConstants.CUSTLASTNAME, "");
        return mLastName;
    }

    public void setmLastName(String mLastName) {
        editor.putString(VideoConstants.CUSTLASTNAME, mLastName);
        editor.apply();
        this.mLastName = mLastName;
    }

    public String getmEmail() {
        mEmail = sharedPreferences.getString(VideoConstants.CUSTEMAIL, "");
        return mEmail;
    }

    public void setmEmail(String mEmail) {
        editor.putString(VideoConstants.CUSTEMAIL, mEmail);
        editor.apply();
        this.mEmail = mEmail;
    }

    public String getmPhone() {
        mPhone = sharedPreferences.getString(VideoConstants.CUSTPHONE, "");
        return mPhone;
    }

    public void setmPhone(String mPhone) {
        editor.putString(VideoConstants.CUSTPHONE, mPhone);
        editor.apply();
        this.mPhone = mPhone;
    }


}
