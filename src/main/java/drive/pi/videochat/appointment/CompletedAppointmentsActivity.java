/*
 * Shows the signed-in user's completed appointments in a vertical list. Each time the screen
 * becomes visible it sends the user's email and phone to one of three completed-appointment
 * endpoints, chosen by role. The web call reports back through onSuccess or onFailure. onSuccess
 * turns the JSON array into Appointment objects with role-specific display names and date text,
 * then installs a fresh adapter. The mAppointRestCall flag is set before a request and cleared
 * when it answers, and only responses that arrive while it is set are processed.
 */
package drive.pi.videochat.appointment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import drive.pi.videochat.util.WebUrlConstants;
import drive.pi.videochat.R;
import drive.pi.videochat.adapters.CompletedAppointmentAdapter;
import drive.pi.videochat.baseinterface.IWebCallResponseHandler;
import drive.pi.videochat.model.Appointment;
import drive.pi.videochat.model.UserInfo;
import drive.pi.videochat.util.AppUtil;
import drive.pi.videochat.util.WebCallType;
import drive.pi.videochat.webservice.WebCallHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompletedAppointmentsActivity extends Activity implements IWebCallResponseHandler {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Rebuilt from scratch on every processed response and handed to a new adapter, so it always
     * mirrors the latest server list.
     */
    ArrayList<Appointment> mAppointments;
    /**
     * True only between sending a request and its success or failure callback; onSuccess ignores
     * responses arriving while it is false.
     */
    boolean mAppointRestCall ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_appointments);

        mAppointments = new ArrayList<Appointment>();
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, not only on first creation, so the list
        // refreshes each time the screen is shown again.
        getAppointments();
    }

    private void getAppointments(){

        // With no connection no request is sent, the flag stays unchanged and the list keeps
        // whatever it last showed.
        if (AppUtil.isInternetAvailable(CompletedAppointmentsActivity.this)) {
            mAppointRestCall = true;
            JSONObject toSend = new JSONObject();
            try {
                toSend.put("email", UserInfo.getInstance(CompletedAppointmentsActivity.this).getmEmail());
                toSend.put("phoneNumber", UserInfo.getInstance(CompletedAppointmentsActivity.this).getmPhone());

            } catch (JSONException e) {

            }

            WebCallHandler webCall;

            // Admin is tested first and is the only role that uses GET; lawyers and everyone else
            // POST the same body to their own paths.
            if(UserInfo.getInstance(CompletedAppointmentsActivity.this).isAdmin()) {
                webCall = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/admin/appointments/completed",
                        toSend.toString(), CompletedAppointmentsActivity.this, true,
                        WebCallType.GET);
            }
            else if(UserInfo.getInstance(CompletedAppointmentsActivity.this).isLawyer()) {
                webCall = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/appointments/completed",
                        toSend.toString(), CompletedAppointmentsActivity.this, true,
                        WebCallType.POST);
            }
            else {
                // Covers customers and also any user who is neither admin nor lawyer.
                webCall = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/customer/appointments/completed",
                        toSend.toString(), CompletedAppointmentsActivity.this, true,
                        WebCallType.POST);
            }
            webCall.setResponseHandler(this);
            webCall.execute();
        }
    }


    @Override
    public void onSuccess(String response) {
        SimpleDateFormat inputDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outputDateTimeFormat = new SimpleDateFormat("MM-dd-yy");
        SimpleDateFormat outputTimeFormat = new SimpleDateFormat("hh:mma");

        // Skips null or empty bodies and any response that arrives when no request is pending.
        if (null != response && response.length() > 0 && mAppointRestCall) {
            try {
                if (mAppointments == null)
                    mAppointments = new ArrayList<>();
                // Cleared before parsing so a refresh replaces entries instead of appending
                // duplicates.
                mAppointments.clear();
                // The body must be a JSON array; a missing key or wrong type throws JSONException,
                // which ends the loop, and the adapter is still built from the appointments parsed
                // before it.
                JSONArray appointArr = new JSONArray(response);
                for (int a = 0; a < appointArr.length(); a++) {
                    Appointment appointment = new Appointment();
                    appointment.mAppointId = ((JSONObject) appointArr.get(a)).getInt("appointmentId");
                    appointment.mClientId = ((JSONObject) appointArr.get(a)).getInt("clientId");
                    appointment.mLawyerId = ((JSONObject) appointArr.get(a)).getInt("lawyerId");
                    appointment.mAdminId = ((JSONObject) appointArr.get(a)).getInt("adminId");
                    appointment.mTimeZone = ((JSONObject) appointArr.get(a)).getString("time_zone");
                    appointment.mClientName = ((JSONObject) appointArr.get(a)).getString("cFirstName");
                    appointment.mLawyerName = ((JSONObject) appointArr.get(a)).getString("lFirstName");
                    appointment.mClientLastName = ((JSONObject) appointArr.get(a)).getString("cLastName");
                    appointment.mLawyerLastName = ((JSONObject) appointArr.get(a)).getString("lLastName");

                    // The display name depends on role: admins see the lawyer's name, lawyers see
                    // "with" plus the client's name, customers see "with" plus the lawyer's name.
                    // A user with none of these roles leaves mDisplayName unset.
                    if (UserInfo.getInstance(this).isAdmin()) {
                        appointment.mDisplayName = ((JSONObject) appointArr.get(a)).getString("lFirstName")
                                + " " + ((JSONObject) appointArr.get(a)).getString("lLastName");
                    } else if (UserInfo.getInstance(this).isLawyer()) {
                        appointment.mDisplayName = "with " + ((JSONObject) appointArr.get(a)).getString("cFirstName")
                                + " " + ((JSONObject) appointArr.get(a)).getString("cLastName");
                    } else if (UserInfo.getInstance(this).isCustomer()) {
                        appointment.mDisplayName = "with " + ((JSONObject) appointArr.get(a)).getString("lFirstName")
                                + " " + ((JSONObject) appointArr.get(a)).getString("lLastName");
                    }

                    // The flag is read as a string, so only the exact text "true" marks the
                    // appointment confirmed.
                    if (((JSONObject) appointArr.get(a)).getString("isconfirmed").equals("true")) {
                        appointment.mIsConfirmed = true;
                    } else {
                        appointment.mIsConfirmed = false;
                    }

                    appointment.mSessionId = ((JSONObject) appointArr.get(a)).getString("sessionId");
                    if (UserInfo.getInstance(this).isAdmin()) {
                        // Admins get the server's raw date and time strings joined by " at ", with
                        // no reformatting.
                        appointment.mAppointmentDateTimeTxt = ((JSONObject) appointArr.get(a)).getString("startDate")
                                + " at "
                                + ((JSONObject) appointArr.get(a)).getString("startTime");
                    }
                    else {
                        try {
                            // Date and time are joined and parsed as yyyy-MM-dd HH:mm:ss, then
                            // shown as MM-dd-yy plus " at " plus hh:mma; a 14:30:00 start prints
                            // as 02:30PM. On a ParseException the display text stays unset.
                            Date dte = inputDateTimeFormat.parse(((JSONObject) appointArr.get(a)).getString("startDate")
                                    + " "
                                    + ((JSONObject) appointArr.get(a)).getString("startTime"));
                            appointment.mAppointmentDateTimeTxt = outputDateTimeFormat.format(dte)
                                    + " at "
                                    + outputTimeFormat.format(dte);
                        } catch (ParseException e) {
                        }
                    }
                    // The raw strings are kept alongside the formatted text.
                    appointment.mAppointmentDate = ((JSONObject) appointArr.get(a)).getString("startDate");
                    appointment.mAppointmentTime = ((JSONObject) appointArr.get(a)).getString("startTime");
                    appointment.mDescription = ((JSONObject) appointArr.get(a)).getString("comments");
                    mAppointments.add(appointment);
                }
            } catch (JSONException e) {
            }
            mAdapter = new CompletedAppointmentAdapter(mAppointments, CompletedAppointmentsActivity.this);
            recyclerView.setAdapter(mAdapter);
            // Cleared last, so later callbacks are ignored until getAppointments runs again.
            mAppointRestCall = false;
        }
    }

    @Override
    public void onFailure() {
        mAppointRestCall = false;
    }
}
