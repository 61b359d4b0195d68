/*
 * Shows the stored name, phone and email of the logged-in user for editing and sends the edits to
 * a role-specific update endpoint. The submit button checks the fields and connectivity, builds a
 * JSON body keyed by the user's role id and posts it through WebCallHandler, with this activity as
 * response handler. On a valid response onSuccess copies the edited values into UserInfo and
 * closes the screen; a password reset is handed to VideoResetPasswordActivity.
 */
package drive.pi.videochat.mydetails;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import drive.pi.videochat.R;
import drive.pi.videochat.baseinterface.IWebCallResponseHandler;
import drive.pi.videochat.model.UserInfo;
import drive.pi.videochat.util.AppUtil;
import drive.pi.videochat.util.WebCallType;
import drive.pi.videochat.util.WebUrlConstants;
import drive.pi.videochat.webservice.WebCallHandler;

import org.json.JSONException;
import org.json.JSONObject;

/** Activity to provide UI for updating the logged-in user's details. **/
public class MyDetailsActivity extends Activity implements IWebCallResponseHandler {

    /**
     * Edit boxes filled from UserInfo in onCreate and read again in onSuccess once the server
     * accepts the update.
     */
    EditText mFirstName;
    EditText mLastName;
    EditText mPhone;
    EditText mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydetails);

        mFirstName = (EditText) findViewById(R.id.firstNameET);
        mLastName = (EditText) findViewById(R.id.lastNameET);
        mPhone = (EditText) findViewById(R.id.phoneET);
        mEmail = (EditText) findViewById(R.id.emailET);

        // Any detail not stored shows as an empty box, since the UserInfo getters default to an
        // empty string.
        mFirstName.setText(UserInfo.getInstance(this).getmFirstName());
        mLastName.setText(UserInfo.getInstance(this).getmLastName());
        mPhone.setText(UserInfo.getInstance(this).getmPhone());
        mEmail.setText(UserInfo.getInstance(this).getmEmail());

        Button resetPwdBtn = (Button) findViewById(R.id.resetPwdBtn);
        resetPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without extras, so the reset screen falls back to the email and phone
                // stored in UserInfo and picks its endpoint from the stored role.
                Intent resetPwdIntent = new Intent(v.getContext(), VideoResetPasswordActivity.class);
                startActivity(resetPwdIntent);
            }
        });

        Button submitBtn = (Button) findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields must be non-blank after trimming, yet the values sent are the
                // untrimmed text.
                if(mFirstName.getText().toString().trim().length() > 0 && mLastName.getText().toString().trim().length() > 0
                        && mPhone.getText().toString().trim().length() > 0 && mEmail.getText().toString().trim().length() > 0) {
                    if(AppUtil.isInternetAvailable(v.getContext())) {
                        JSONObject json = new JSONObject();
                        try {
                            // The id key follows the stored role: admin and lawyer get their own
                            // keys, and any other role, including none, is sent as a client.
                            if (UserInfo.getInstance(MyDetailsActivity.this).isAdmin()) {
                                json.put("adminId", UserInfo.getInstance(MyDetailsActivity.this).getmId());
                            } else if (UserInfo.getInstance(MyDetailsActivity.this).isLawyer()) {
                                json.put("lawyerId", UserInfo.getInstance(MyDetailsActivity.this).getmId());
                            } else {
                                json.put("clientId", UserInfo.getInstance(MyDetailsActivity.this).getmId());
                            }
                            json.put("email", mEmail.getText().toString());
                            json.put("firstName", mFirstName.getText().toString());
                            json.put("lastName", mLastName.getText().toString());
                            // Numbers without a leading +1 get it added, so 5550100 is sent as
                            // +15550100 while +15550100 is sent unchanged.
                            if (!mPhone.getText().toString().startsWith("+1")) {
                                json.put("phoneNumber", "+1" +mPhone.getText().toString());
                            } else {
                                json.put("phoneNumber", mPhone.getText().toString());
                            }

                        } catch (JSONException jse) {

                        }

                        WebCallHandler webCallHandler = null;
                        // The endpoint is chosen by the same role test as the id key, so key and
                        // path match: admin, lawyer, or customer for everything else.
                        if (UserInfo.getInstance(MyDetailsActivity.this).isAdmin()) {
                            webCallHandler = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/admin/update", json.toString(), v.getContext(), true, WebCallType.POST);

                        } else if (UserInfo.getInstance(MyDetailsActivity.this).isLawyer()) {
                            webCallHandler = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/lawyer/update", json.toString(), v.getContext(), true, WebCallType.POST);
                       } else {
                            webCallHandler = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/customer/update", json.toString(), v.getContext(), true, WebCallType.POST);
                        }
                        // The server's answer comes back to onSuccess or onFailure of this
                        // activity.
                        webCallHandler.setResponseHandler(MyDetailsActivity.this);
                        webCallHandler.execute();
                    } else {
                        Toast.makeText(v.getContext(), getString(R.string.internet_error_toast_msg), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(v.getContext(), getString(R.string.fields_blank_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onSuccess(String response) {
        // Only the exact VALID_RESPONSE text counts as success; any other body is reported as a
        // duplicate record and the stored details stay as they were.
        if(response.equals(WebUrlConstants.VALID_RESPONSE)) {
            // The phone is stored as typed, without the +1 that may have been added to the
            // request.
            UserInfo.getInstance(MyDetailsActivity.this).setmPhone(mPhone.getText().toString());
            UserInfo.getInstance(MyDetailsActivity.this).setmEmail(mEmail.getText().toString());
            UserInfo.getInstance(MyDetailsActivity.this).setmFirstName(mFirstName.getText().toString());
            UserInfo.getInstance(MyDetailsActivity.this).setmLastName(mLastName.getText().toString());

            finish();
            Toast.makeText(this, getString(R.string.update_success_toast_msg),Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.duplicate_record_toast_msg), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onFailure() {
        // Shown when WebCallHandler reports failure; the screen stays open so the user can submit
        // again.
        Toast.makeText(this, getString(R.string.try_again_toast_msg),Toast.LENGTH_SHORT).show();
    }
}
