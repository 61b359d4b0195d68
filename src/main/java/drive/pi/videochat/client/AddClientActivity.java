/*
 * Form screen that creates, updates or deletes either a lawyer or a customer record through
 * WebCallHandler POST and DELETE requests. The launching intent decides the mode: ISLAWYER picks
 * the lawyer or customer endpoints, and a CUSTOMEROBJ extra switches from add to update and
 * reveals the reset-password and delete buttons. Every request reports back to this activity
 * through IWebCallResponseHandler. The mDeleteOpn flag is set before a delete and cleared on any
 * reply, which lets onSuccess tell which request answered so it can choose the right error toast.
 */
package drive.pi.videochat.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import drive.pi.videochat.R;
import drive.pi.videochat.baseinterface.IWebCallResponseHandler;
import drive.pi.videochat.model.ClientLawyer;
import drive.pi.videochat.mydetails.VideoResetPasswordActivity;
import drive.pi.videochat.util.AppUtil;
import drive.pi.videochat.util.VideoConstants;
import drive.pi.videochat.util.WebCallType;
import drive.pi.videochat.util.WebUrlConstants;
import drive.pi.videochat.webservice.WebCallHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class AddClientActivity extends Activity implements IWebCallResponseHandler{

    /**
     * True when the record is a lawyer; it decides the id key and the endpoint family, and stays
     * false when no extras arrive.
     */
    boolean mIsLawyer;
    /**
     * Record being edited; null means add mode, where neither the reset nor the delete button is
     * shown.
     */
    ClientLawyer mClientLawyer;
    EditText mFirstName, mLastName, mPhone, mEmail;

    /**
     * Set just before a delete request and read in onSuccess; submit never sets it, so false means
     * the reply belongs to an add or an update.
     */
    boolean mDeleteOpn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_client);

        Bundle bundle = getIntent().getExtras();
        // Without extras both fields keep their defaults, so the screen opens in customer add
        // mode.
        if(bundle!=null){
            mIsLawyer = bundle.getBoolean(VideoConstants.ISLAWYER);
            mClientLawyer = bundle.getParcelable(VideoConstants.CUSTOMEROBJ);
        }

        mFirstName = (EditText)findViewById(R.id.firstNameET);
        mLastName= (EditText)findViewById(R.id.lastNameET);
        mPhone= (EditText)findViewById(R.id.phoneET);
        mEmail= (EditText)findViewById(R.id.emailET);
        Button btnResetPwd= (Button)findViewById(R.id.resetPwdBtn);
        // Hidden by default and shown below only when an existing record was passed in.
        btnResetPwd.setVisibility(View.GONE);

        Button btnDelete= (Button)findViewById(R.id.deleteBtn);
        btnDelete.setVisibility(View.GONE);

        if(mClientLawyer!=null){
            mFirstName.setText(mClientLawyer.mFirstName);
            mLastName.setText(mClientLawyer.mLastName);
            mPhone.setText(mClientLawyer.mPhone);
            mEmail.setText(mClientLawyer.mEmail);

            btnResetPwd.setVisibility(View.VISIBLE);

            btnDelete.setVisibility(View.VISIBLE);
        }

        // The listener is attached even in add mode, but the button stays hidden then, so
        // mClientLawyer is non-null whenever it can be clicked.
        btnResetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resetPwdIntent = new Intent(v.getContext(), VideoResetPasswordActivity.class);
                resetPwdIntent.putExtra(VideoConstants.CUSTEMAIL, mClientLawyer.mEmail);
                resetPwdIntent.putExtra(VideoConstants.CUSTPHONE, mClientLawyer.mPhone);
                resetPwdIntent.putExtra(VideoConstants.ISLAWYER, mIsLawyer);
                startActivity(resetPwdIntent);
            }
        });

        Button btnSubmit = (Button)findViewById(R.id.submitBtn);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields must hold non-whitespace text; trimming is used only for this
                // check, and the untrimmed text is what gets sent.
                if(mFirstName.getText().toString().trim().length()>0 && mLastName.getText().toString().trim().length()>0 && mPhone.getText().toString().trim().length()>0 && mEmail.getText().toString().trim().length()>0) {
                    //CallWebService
                    if(AppUtil.isInternetAvailable(v.getContext())){
                        JSONObject cusObj = new JSONObject();

                        try{
                            // The id key is added only in update mode; an add sends just the four
                            // fields.
                            if(mClientLawyer!=null){
                                if(mIsLawyer){
                                    cusObj.put("lawyerId", mClientLawyer.id);
                                }else{
                                    cusObj.put("clientId", mClientLawyer.id);
                                }
                            }

                            cusObj.put("email", mEmail.getText().toString());
                            cusObj.put("firstName", mFirstName.getText().toString());
                            cusObj.put("lastName", mLastName.getText().toString());

                            // Numbers lacking a +1 prefix get it added, so 5551234567 becomes
                            // +15551234567, while an entry already starting with +1 is sent as
                            // typed.
                            if(!mPhone.getText().toString().startsWith("+1")) {
                                cusObj.put("phoneNumber", "+1" + mPhone.getText().toString());
                            } else{
                                cusObj.put("phoneNumber", mPhone.getText().toString());
                            }
                        }catch (JSONException e){}

                        WebCallHandler webHandler = null;

                        // Four endpoints come from two choices, lawyer or customer and update or
                        // add; each one is a POST of the JSON body.
                        if(mIsLawyer){
                            if(mClientLawyer!=null){
                                //Update Lawyer
                                webHandler = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/lawyer/update", cusObj.toString(), v.getContext(), true, WebCallType.POST);
                            }else{
                                //Add Lawyer
                                webHandler = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/lawyer/add", cusObj.toString(), v.getContext(), true, WebCallType.POST);
                            }
                        }else{
                            if(mClientLawyer!=null){
                                //Update Customer
                                webHandler = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/customer/update", cusObj.toString(), v.getContext(), true, WebCallType.POST);
                            }else{
                                //Add Customer
                                webHandler = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/customer/add", cusObj.toString(), v.getContext(), true, WebCallType.POST);
                            }
                        }

                        // The result comes back to onSuccess or onFailure of this activity.
                        webHandler.setResponseHandler(AddClientActivity.this);
                        webHandler.execute();
                    }else{
                        Toast.makeText(v.getContext(), getString(R.string.internet_error_toast_msg), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(v.getContext(), getString(R.string.fields_blank_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtil.isInternetAvailable(v.getContext())){
                    // Set before the request goes out so that the reply is treated as a delete.
                    mDeleteOpn = true;
                    JSONObject cusObj = new JSONObject();

                    String cusId = "";

                    try{
                        if(mClientLawyer!=null){
                            if(mIsLawyer){
                                cusObj.put("lawyerId", mClientLawyer.id);
                            }else{
                                cusObj.put("clientId", mClientLawyer.id);
                            }

                            // The id becomes text by appending it to the empty string, and this
                            // string is the DELETE body.
                            cusId = cusId+mClientLawyer.id;
                        }
                    }catch (JSONException e){}

                    WebCallHandler webHandler = null;

                    // The delete endpoint follows mIsLawyer in the same way as submit.
                    if(mIsLawyer){
                        webHandler = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/lawyer/delete", cusId, v.getContext(), true, WebCallType.DELETE);
                    }else{
                        webHandler = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/customer/delete", cusId, v.getContext(), true, WebCallType.DELETE);
                    }

                    webHandler.setResponseHandler(AddClientActivity.this);
                    webHandler.execute();
                }else{
                    Toast.makeText(v.getContext(), getString(R.string.internet_error_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onSuccess(String strResponse) {
        // Copy the flag before clearing it, so the toast choice below still knows this was a
        // delete while the flag is reset for the next request.
        boolean deleteOpn = mDeleteOpn;
        if(mDeleteOpn){
            mDeleteOpn = false;
        }

        // Only a reply equal to VALID_RESPONSE counts as success and closes the screen; any other
        // body is reported as a refused delete or, for add and update, as a duplicate record.
        if(strResponse.equals(WebUrlConstants.VALID_RESPONSE)){
            finish();
        }else{
            if(deleteOpn){
                Toast.makeText(this, getString(R.string.delete_record_toast_msg), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, getString(R.string.duplicate_record_toast_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailure() {
        // Any failure clears the flag so a later submit is not mistaken for a delete.
        mDeleteOpn = false;
        Toast.makeText(this, getString(R.string.try_again_toast_msg), Toast.LENGTH_SHORT).show();
    }
}
