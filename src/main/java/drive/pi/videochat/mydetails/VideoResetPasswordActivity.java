/*
 * Lets a user set a new password and posts it, with an email and phone that identify the account,
 * to a resetPassword endpoint through WebCallHandler. The email, phone and lawyer flag come from
 * Intent extras when present; otherwise email and phone are read from UserInfo and the endpoint is
 * chosen from the stored role. The server's answer returns to onSuccess or onFailure here, and
 * only a valid response closes the screen.
 */
package drive.pi.videochat.mydetails;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import drive.pi.videochat.R;
import drive.pi.videochat.baseinterface.IWebCallResponseHandler;
import drive.pi.videochat.model.UserInfo;
import drive.pi.videochat.util.AppUtil;
import drive.pi.videochat.util.VideoConstants;
import drive.pi.videochat.util.WebCallType;
import drive.pi.videochat.util.WebUrlConstants;
import drive.pi.videochat.webservice.WebCallHandler;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** Activity to provide UI for resetting password **/
public class VideoResetPasswordActivity extends Activity implements IWebCallResponseHandler {

    PhoneNumberUtil phoneNumberUtil;

    EditText mPassword;
    EditText mConfirmPassword;

    /**
     * Null unless the starting Intent carries extras; a non-null mEmail switches the endpoint
     * choice to the extras path.
     */
    String mEmail;
    String mPhone;
    /**
     * False when no extras are given, which leads to the customer endpoint on the extras path.
     */
    boolean mIsLawyer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_reset_password);


        phoneNumberUtil = PhoneNumberUtil.createInstance(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Keys are the same VideoConstants names that UserInfo uses for its preferences.
            mEmail = extras.getString(VideoConstants.CUSTEMAIL);
            mPhone = extras.getString(VideoConstants.CUSTPHONE);
            mIsLawyer = extras.getBoolean(VideoConstants.ISLAWYER);
        }
        mPassword = (EditText) findViewById(R.id.passwordEdit);
        mConfirmPassword = (EditText) findViewById(R.id.confirmPasswordEdit);

        Button submitBtn = (Button) findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both boxes must hold something other than whitespace, but the equality check
                // below compares the raw text, so trailing spaces must match too.
                if(mPassword.getText().toString().trim().length() > 0 &&
                        mConfirmPassword.getText().toString().trim().length() > 0) {
                    if(mPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
                        if(AppUtil.isInternetAvailable(v.getContext())) {
                            JSONObject json = new JSONObject();
                            try {

                                json.put("password", mPassword.getText().toString());
                                // Email and phone fall back to UserInfo independently, so an
                                // Intent may supply one and not the other.
                                if(null != mEmail) {
                                    json.put("email", mEmail);
                                } else {
                                        json.put("email", UserInfo.getInstance(VideoResetPasswordActivity.this).getmEmail());
                                }
                                if(null != mPhone) {
                                    json.put("phoneNumber", mPhone);
                                } else {
                                    json.put("phoneNumber", UserInfo.getInstance(VideoResetPasswordActivity.this).getmPhone());
                                }

                            } catch (JSONException jse) {

                            }

                            WebCallHandler webCallHandler = null;

                            // With an email from extras the role comes only from mIsLawyer, giving
                            // lawyer or customer and never admin; without it the stored role
                            // decides between admin, lawyer and customer.
                            if (null != mEmail) {
                                if (mIsLawyer) {
                                    webCallHandler = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/lawyer/resetPassword", json.toString(), v.getContext(), true, WebCallType.POST);
                                } else {
                                    webCallHandler = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/customer/resetPassword", json.toString(), v.getContext(), true, WebCallType.POST);
                                }
                            } else {
                                if (UserInfo.getInstance(VideoResetPasswordActivity.this).isAdmin()) {
                                    webCallHandler = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/admin/resetPassword", json.toString(), v.getContext(), true, WebCallType.POST);
                                } else if (UserInfo.getInstance(VideoResetPasswordActivity.this).isLawyer()) {
                                    webCallHandler = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/lawyer/resetPassword", json.toString(), v.getContext(), true, WebCallType.POST);
                                } else {
                                    webCallHandler = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/customer/resetPassword", json.toString(), v.getContext(), true, WebCallType.POST);
                                }
                            }

                            // Results arrive in onSuccess or onFailure below.
                            webCallHandler.setResponseHandler(VideoResetPasswordActivity.this);
                            webCallHandler.execute();
                        } else {
                            Toast.makeText(v.getContext(), getString(R.string.internet_error_toast_msg), Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        // The two passwords differ, so nothing is sent.
                        Toast.makeText(v.getContext(), getString(R.string.pwd_error_toast_msg), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(v.getContext(), getString(R.string.fields_blank_toast_msg), Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    @Override
    public void onSuccess(String response) {

        // Only the exact VALID_RESPONSE text closes the screen; any other body keeps it open with
        // the same message that onFailure shows.
        if(response.equals(WebUrlConstants.VALID_RESPONSE)) {

            finish();
            Toast.makeText(this, getString(R.string.pwdreset_success_toast_msg),Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.new_pwd_error_toast_msg),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure() {
        Toast.makeText(this, getString(R.string.new_pwd_error_toast_msg),Toast.LENGTH_SHORT).show();
    }
}
