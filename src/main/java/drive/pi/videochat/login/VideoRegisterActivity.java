/*
 * Registers a new account from an identifier that may be a phone number or an e-mail address, plus
 * a password and its confirmation. The submit button checks, in order, for blank fields, matching
 * passwords and connectivity, and each failed check shows its own toast. When all pass, it posts a
 * JSON body to the register endpoint with this activity as the response handler. onSuccess stores
 * the returned profile in the UserInfo singleton and moves to VideoHomeActivity, while onFailure
 * shows a user-exists toast.
 */
package drive.pi.videochat.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import drive.pi.videochat.util.WebUrlConstants;
import drive.pi.videochat.R;
import drive.pi.videochat.baseinterface.IWebCallResponseHandler;
import drive.pi.videochat.home.VideoHomeActivity;
import drive.pi.videochat.model.UserInfo;
import drive.pi.videochat.util.AppUtil;
import drive.pi.videochat.util.WebCallType;
import drive.pi.videochat.webservice.WebCallHandler;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoRegisterActivity extends Activity implements IWebCallResponseHandler{

    PhoneNumberUtil phoneNumberUtil;
    EditText mPhoneEmailET;
    EditText mPassword;
    EditText mConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_register);

        phoneNumberUtil = PhoneNumberUtil.createInstance(this);
        mPhoneEmailET = (EditText)findViewById(R.id.phoneEmailEdit);
        mPassword = (EditText)findViewById(R.id.passwordEdit);
        mConfirmPassword = (EditText)findViewById(R.id.confirmPasswordEdit);
        findViewById(R.id.submitBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The blank checks trim the text, but the equality test and the body use untrimmed
                // text, so "abc " and "abc" count as different passwords.
                if(mPhoneEmailET.getText().toString().trim().length() > 0 &&
                        mPassword.getText().toString().trim().length() > 0 &&
                        mConfirmPassword.getText().toString().trim().length() > 0) {
                    if(mPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
                        if (AppUtil.isInternetAvailable(view.getContext())) {
                            JSONObject params = new JSONObject();
                            try {
                                params.put("password", mPassword.getText().toString());
                                params.put("email", mPhoneEmailET.getText().toString());
                                // No name is collected on this screen, so both name fields are
                                // sent as empty strings.
                                params.put("firstName", "");
                                params.put("lastName", "");
                                //Adding the params to json object
                                boolean isDigits = TextUtils.isDigitsOnly(mPhoneEmailET.getText().toString());
                                // Digits-only input is treated as a US phone number, anything else as an e-mail
                                if ((mPhoneEmailET.getText().toString().startsWith("+1")) || isDigits) {
                                    if(!mPhoneEmailET.getText().toString().startsWith("+1")) {
                                        params.put("phoneNumber", "+1" + mPhoneEmailET.getText().toString());
                                    }
                                    else
                                        params.put("phoneNumber", "" + mPhoneEmailET.getText().toString());
                                    params.put("email", "");
                                } else {
                                    params.put("phoneNumber", "");
                                    params.put("email", mPhoneEmailET.getText().toString());
                                }


                            }
                            //If an error occurs
                            catch (JSONException e) {
                            }
                            // The request is sent even when building the body threw, carrying only
                            // the keys put before the error.
                            WebCallHandler webCallHandler = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/register",
                                    params.toString(), view.getContext(), true, WebCallType.POST);
                            webCallHandler.setResponseHandler(VideoRegisterActivity.this);
                            webCallHandler.execute();
                        } else {
                            Toast.makeText(view.getContext(),
                                    getString(R.string.internet_error_toast_msg), Toast.LENGTH_SHORT).show();
                        }
                    } else{
                        Toast.makeText(view.getContext(),
                                getString(R.string.pwd_error_toast_msg), Toast.LENGTH_SHORT).show();
                    }
                } else{
                    Toast.makeText(view.getContext(),
                            getString(R.string.fields_blank_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onSuccess(String resultString) {
        try {

            // Each get throws JSONException on a missing key, which skips navigation and leaves
            // the user here with no message. Every value is stored as a string, and a JSON null
            // becomes "null".
            JSONObject jObject = new JSONObject(resultString);
            UserInfo.getInstance(this).setmId("" + jObject.get("id"));
            UserInfo.getInstance(this).setmFirstName("" + jObject.get("firstName"));
            UserInfo.getInstance(this).setmLastName("" + jObject.get("lastName"));
            UserInfo.getInstance(this).setUserType("" + jObject.get("role"));
            UserInfo.getInstance(this).setmEmail("" + jObject.get("email"));
            UserInfo.getInstance(this).setmPhone("" + jObject.get("phoneNumber"));
            // Finishing first removes the registration screen from the back stack, and the home
            // screen still starts on the next line.
            finish();
            startActivity(new Intent(VideoRegisterActivity.this, VideoHomeActivity.class));

        } catch (JSONException e) {
        }
    }

    @Override
    public void onFailure() {
        Toast.makeText(this,
                getString(R.string.user_exists_toast_msg), Toast.LENGTH_SHORT).show();
    }
}
