/*
 * Shows upcoming appointments for admin, lawyer and customer users and runs the server calls
 * behind that list. Each request goes through a web call handler, or for an admin's "All" view
 * through the rest api manager, with this activity as the response handler. Before sending, a
 * method sets one boolean flag naming the pending request, and the success callback tests those
 * flags in a fixed order to decide how to read the reply. Admins see a lawyer spinner filled from
 * the lawyer list, and picking an entry reloads appointments for it; other users load their list
 * in onStart. Confirm, cancel and token requests lead to a list reload or the video screen.
 */
package drive.pi.videochat.appointment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import drive.pi.videochat.R;
import drive.pi.videochat.adapters.AdminAppointmentAdapter;
import drive.pi.videochat.adapters.ClientAppointmentAdapter;
import drive.pi.videochat.baseinterface.IRestCallResponseHandler;
import drive.pi.videochat.baseinterface.IWebCallResponseHandler;
import drive.pi.videochat.model.Appointment;
import drive.pi.videochat.model.ClientLawyer;
import drive.pi.videochat.model.UserInfo;
import drive.pi.videochat.util.AppUtil;
import drive.pi.videochat.util.VideoConstants;
import drive.pi.videochat.util.WebCallType;
import drive.pi.videochat.util.WebUrlConstants;
import drive.pi.videochat.videosession.VideoActivity;
import drive.pi.videochat.webservice.WebCallHandler;
import drive.pi.videochat.webservice.api.RestApiManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingAppointmentsActivity extends Activity implements
        IWebCallResponseHandler, IRestCallResponseHandler {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    Spinner mLawyerSpinner;
    /**
     * Spinner labels: index 0 is "All" and index i+1 is the lawyer at mLawyerObjList index i, so a
     * spinner position p maps to list index p-1.
     */
    String[] lawyerArr;
    /**
     * Pending-request flags, checked in onSuccess in the order lawyer list, appointments, confirm,
     * token, cancel. If two were set at once, the one earlier in that chain would take the reply,
     * and the reply for the other would be read by the wrong branch.
     */
    boolean mAppointRestCall;
    boolean mConfirmAppointRestCall;
    boolean mGetTokenIdRestCall;
    boolean mCancelAppointRestCall;
    boolean mFetchLawyerList = false;
    ArrayList<Appointment> mAppointments;
    private ArrayList<ClientLawyer> mLawyerObjList;
    /**
     * Saved by getTokenId because the token reply carries only the api key and token; onSuccess
     * adds these saved values to the video intent.
     */
    public String mSessionId, mAppointmentId, mAppointmentOwnerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_appointments);
        mAppointments = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mLawyerSpinner = (Spinner) findViewById(R.id.lawyerSpinner);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        ViewGroup lawyerLytVG = (ViewGroup) findViewById(R.id.lawyerLyt);
        // The lawyer picker starts hidden and is shown only for admins just below.
        lawyerLytVG.setVisibility(View.GONE);

        if (UserInfo.getInstance(UpcomingAppointmentsActivity.this).isAdmin()) {
            lawyerLytVG.setVisibility(View.VISIBLE);
            if (AppUtil.isInternetAvailable(this)) {
                // Set before execute so onSuccess reads the reply as the lawyer list. Offline, the
                // spinner never gets an adapter and no admin list loads from here.
                mFetchLawyerList = true;
                WebCallHandler postHandler = new WebCallHandler(
                        WebUrlConstants.SERVER_URL + "/api/lawyer/getAll",
                        null, UpcomingAppointmentsActivity.this, true, WebCallType.GET);
                postHandler.setResponseHandler(this);
                postHandler.execute();
            }
        }

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        Button addBtn = (Button) findViewById(R.id.addBtn);
        // Admins open the screen for a new appointment; other users get a button relabelled below
        // that opens completed appointments instead.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfo.getInstance(UpcomingAppointmentsActivity.this).isAdmin()) {
                    startActivity(new Intent(v.getContext(), AddNewAppointmentActivity.class));
                } else {
                    startActivity(new Intent(v.getContext(), CompletedAppointmentsActivity.class));
                }
            }
        });

        mLawyerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position goes through unchanged: 0 is the "All" entry and any higher value
                // picks a lawyer.
                getSelectedLawyerAppointments(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (UserInfo.getInstance(UpcomingAppointmentsActivity.this).isAdmin()) {
            addBtn.setVisibility(View.VISIBLE);
        } else {
            addBtn.setText(getString(R.string.completedAppointment));
        }
    }

    /**
     * Posts the ids with isconfirmed as the string "true". A VALID_RESPONSE reply makes onSuccess
     * reload through getAppointments; nothing is sent when offline.
     */
    public void initConfirmAppointment(int aptID, int clientId, int lawyerId) {
        if (AppUtil.isInternetAvailable(this)) {
            mConfirmAppointRestCall = true;
            JSONObject confirmParam = new JSONObject();
            try {
                confirmParam.put("appointmentId", aptID);
                confirmParam.put("clientId", clientId);
                confirmParam.put("lawyerId", lawyerId);
                confirmParam.put("isconfirmed", "true");
            } catch (JSONException e) {
            }
            WebCallHandler postHandler = new WebCallHandler(
                    WebUrlConstants.SERVER_URL + "/api/customer/appointments/confirm",
                    confirmParam.toString(), UpcomingAppointmentsActivity.this, true, WebCallType.POST);

            postHandler.setResponseHandler(this);
            postHandler.execute();
        }
    }

    public void getTokenId(String sessionId, String appointmentId, String ownerName) {
        if (AppUtil.isInternetAvailable(this)) {
            // The ids and name are stored before the call because the reply handler builds the
            // video intent from these fields, not from the reply.
            mSessionId = sessionId;
            mAppointmentId = appointmentId;
            mAppointmentOwnerName = ownerName;
            mGetTokenIdRestCall = true;
            JSONObject tokenIdParam = new JSONObject();
            try {
                tokenIdParam.put("appointmentId", appointmentId);
                tokenIdParam.put("sessionId", sessionId);
            } catch (JSONException e) {
            }
            WebCallHandler postHandler = new WebCallHandler(
                    WebUrlConstants.SERVER_URL + "/api/getOpenTokenFromSessionId",
                    sessionId, UpcomingAppointmentsActivity.this, true, WebCallType.POST);

            postHandler.setResponseHandler(this);
            postHandler.execute();
        }
    }

    /**
     * Sends param unchanged as a DELETE body. On a VALID_RESPONSE reply onSuccess shows a toast
     * and reloads the list that fits the user's role and, for admins, the current spinner
     * selection.
     */
    public void cancelAppointment(String param) {
        if (AppUtil.isInternetAvailable(this)) {
            mCancelAppointRestCall = true;
            WebCallHandler postHandler = new WebCallHandler(
                    WebUrlConstants.SERVER_URL + "/api/appointment/cancel",
                    param, UpcomingAppointmentsActivity.this, true, WebCallType.DELETE);

            postHandler.setResponseHandler(this);
            postHandler.execute();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Call api REST call here and on success update adapter

        if (!UserInfo.getInstance(UpcomingAppointmentsActivity.this).isAdmin()) {
            getAppointments();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Admins reload the current spinner choice on return, since onStart skips them. If nothing
        // is selected the position is -1, which takes the "All" path.
        if (UserInfo.getInstance(UpcomingAppointmentsActivity.this).isAdmin()) {
            getSelectedLawyerAppointments(mLawyerSpinner.getSelectedItemPosition());
        }
    }

    /**
     * Picks the endpoint by role: admins use a GET to the schedule endpoint, lawyers and customers
     * use POSTs to their own appointment endpoints. Each carries the user's email and phone. The
     * reply is parsed in the mAppointRestCall branch of onSuccess.
     */
    private void getAppointments() {
        if (AppUtil.isInternetAvailable(this)) {
            mAppointRestCall = true;

            JSONObject appointmentParam = new JSONObject();
            try {
                appointmentParam.put("email", UserInfo.getInstance(this).getmEmail());
                appointmentParam.put("phoneNumber", UserInfo.getInstance(this).getmPhone());
            } catch (JSONException e) {
            }
            WebCallHandler postHandler = null;

            if (UserInfo.getInstance(UpcomingAppointmentsActivity.this).isAdmin()) {
                postHandler = new WebCallHandler(
                        WebUrlConstants.SERVER_URL + "/api/getAppointmentSchedule",
                        appointmentParam.toString(), UpcomingAppointmentsActivity.this, true, WebCallType.GET);
            } else if (UserInfo.getInstance(UpcomingAppointmentsActivity.this).isLawyer()) {
                postHandler = new WebCallHandler(
                        WebUrlConstants.SERVER_URL + "/api/lawyer/appointments",
                        appointmentParam.toString(), UpcomingAppointmentsActivity.this, true, WebCallType.POST);
            } else {
                postHandler = new WebCallHandler(
                        WebUrlConstants.SERVER_URL + "/api/customer/appointments",
                        appointmentParam.toString(), UpcomingAppointmentsActivity.this, true, WebCallType.POST);
            }

            postHandler.setResponseHandler(this);
            postHandler.execute();
        }
    }

    /**
     * selPos of 0 or less ("All", or -1 with no selection) uses the rest api manager, whose reply
     * arrives in onRxSuccess or onRxFailure. A positive selPos posts the chosen lawyer's email and
     * phone; for example, selPos 3 reads mLawyerObjList index 2, labelled lawyerArr[3].
     */
    private void getSelectedLawyerAppointments(int selPos) {
        if (AppUtil.isInternetAvailable(this)) {
            // Set for both paths, because onRxSuccess and onSuccess both drop an appointment reply
            // unless this flag is on.
            mAppointRestCall = true;

            JSONObject appointmentParam = new JSONObject();
            try {
                if (selPos <= 0) {
                    appointmentParam.put("email", UserInfo.getInstance(this).getmEmail());
                    appointmentParam.put("phoneNumber", UserInfo.getInstance(this).getmPhone());
                } else {
                    appointmentParam.put("email", mLawyerObjList.get(selPos - 1).mEmail);
                    appointmentParam.put("phoneNumber", mLawyerObjList.get(selPos - 1).mPhone);
                }
            } catch (JSONException e) {
            }
            WebCallHandler postHandler = null;

            if (selPos <= 0) {
                RestApiManager.getInstance(this).setRestCallResponseHandler(this);
                RestApiManager.getInstance(this).getAdminAppointments();
                return;
            } else {
                postHandler = new WebCallHandler(
                        WebUrlConstants.SERVER_URL + "/api/lawyer/appointments",
                        appointmentParam.toString(), UpcomingAppointmentsActivity.this, true, WebCallType.POST);
            }

            postHandler.setResponseHandler(this);
            postHandler.execute();
        }
    }

    @Override
    public void onSuccess(String msg) {
        // The server's date and time are joined, parsed with the first pattern, and shown with the
        // other two; for example, a start time "14:30:00" gives a label "MM-dd-yy at 02:30PM",
        // with the AM/PM marker taken from the default locale.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-dd-yy");
        final SimpleDateFormat dateFormat1 = new SimpleDateFormat("hh:mma");
        // A null or empty reply matches no branch and leaves every flag as it was.
        if (msg != null && msg.length() > 0) {
            if (mFetchLawyerList) {
                mFetchLawyerList = false;
                mLawyerObjList = new ArrayList<>();
                try {
                    JSONArray lawyerList = new JSONArray(msg);
                    // One extra slot holds the "All" entry at index 0.
                    lawyerArr = new String[lawyerList.length() + 1];
                    lawyerArr[0] = "All";
                    for (int i = 0; i < lawyerList.length(); i++) {
                        ClientLawyer lawyerObj = new ClientLawyer();
                        if (((JSONObject) lawyerList.get(i)).has("clientId")) {
                            lawyerObj.id = ((JSONObject) lawyerList.get(i)).getInt("clientId");
                        }

                        // When a record has both keys, lawyerId wins because it is assigned
                        // second.
                        if (((JSONObject) lawyerList.get(i)).has("lawyerId")) {
                            lawyerObj.id = ((JSONObject) lawyerList.get(i)).getInt("lawyerId");
                        }

                        lawyerObj.adminId = ((JSONObject) lawyerList.get(i)).getInt("adminId");
                        lawyerObj.mFirstName = ((JSONObject) lawyerList.get(i)).getString("firstName");
                        lawyerObj.mLastName = ((JSONObject) lawyerList.get(i)).getString("lastName");
                        lawyerObj.mPhone = ((JSONObject) lawyerList.get(i)).getString("phoneNumber");
                        lawyerObj.mEmail = ((JSONObject) lawyerList.get(i)).getString("email");
                        mLawyerObjList.add(lawyerObj);
                        lawyerArr[i + 1] = lawyerObj.mFirstName + " " + lawyerObj.mLastName;
                    }
                } catch (JSONException e) {
                    // keep the lawyers read before the bad record
                    lawyerArr = Arrays.copyOf(lawyerArr == null ? new String[]{"All"} : lawyerArr, mLawyerObjList.size() + 1);
                }

                // Only the closed spinner view is made white; dropdown rows come from
                // getDropDownView, which is not overridden, so they keep the layout's own colour.
                ArrayAdapter<String> lawyerSpinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_lyt, lawyerArr) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        View view = super.getView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        tv.setTextColor(Color.WHITE);

                        return view;
                    }
                };
                // Setting the adapter makes the spinner report its first selection, position 0,
                // which loads the admin's "All" appointments through the listener above.
                mLawyerSpinner.setAdapter(lawyerSpinnerArrayAdapter);
            } else if (mAppointRestCall) {
                try {
                    if (mAppointments == null) {
                        mAppointments = new ArrayList<>();
                    }
                    // The list is cleared and refilled in place. If a record is missing a key,
                    // parsing stops there, and the records read before it are still shown.
                    mAppointments.clear();
                    JSONArray jsonArr = new JSONArray(msg);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        Appointment obj = new Appointment();
                        obj.mAppointId = ((JSONObject) jsonArr.get(i)).getInt("appointmentId");
                        obj.mClientId = ((JSONObject) jsonArr.get(i)).getInt("clientId");
                        obj.mLawyerId = ((JSONObject) jsonArr.get(i)).getInt("lawyerId");
                        obj.mAdminId = ((JSONObject) jsonArr.get(i)).getInt("adminId");
                        obj.mTimeZone = ((JSONObject) jsonArr.get(i)).getString("time_zone");
                        obj.mClientName = ((JSONObject) jsonArr.get(i)).getString("cFirstName");
                        obj.mLawyerName = ((JSONObject) jsonArr.get(i)).getString("lFirstName");
                        obj.mClientLastName = ((JSONObject) jsonArr.get(i)).getString("cLastName");
                        obj.mLawyerLastName = ((JSONObject) jsonArr.get(i)).getString("lLastName");
                        // The display name depends on role: admins see the lawyer's full name,
                        // lawyers see "with" plus the client's name, and customers see "with" plus
                        // the lawyer's name.
                        if (UserInfo.getInstance(UpcomingAppointmentsActivity.this).isAdmin()) {
                            obj.mDisplayName = ((JSONObject) jsonArr.get(i)).getString("lFirstName") + " " + ((JSONObject) jsonArr.get(i)).getString("lLastName");
                        } else if (UserInfo.getInstance(UpcomingAppointmentsActivity.this).isLawyer()) {
                            obj.mDisplayName = "with " + ((JSONObject) jsonArr.get(i)).getString("cFirstName") + " " + ((JSONObject) jsonArr.get(i)).getString("cLastName");
                        } else if (UserInfo.getInstance(UpcomingAppointmentsActivity.this).isCustomer()) {
                            obj.mDisplayName = "with " + ((JSONObject) jsonArr.get(i)).getString("lFirstName") + " " + ((JSONObject) jsonArr.get(i)).getString("lLastName");
                        }
                        String confirmed = ((JSONObject) jsonArr.get(i)).getString("isconfirmed");
                        // Only the exact string "true" counts as confirmed; any other value,
                        // including "TRUE", is treated as unconfirmed.
                        if (confirmed.equals("true")) {
                            obj.mIsConfirmed = true;
                        } else {
                            obj.mIsConfirmed = false;
                        }

                        obj.mSessionId = ((JSONObject) jsonArr.get(i)).getString("sessionId");
                        try {
                            // If the combined date and time fail to parse, mAppointmentDateTimeTxt
                            // is left unset while the raw date and time fields below are still
                            // stored.
                            java.util.Date startDateTime = dateFormat.parse(((JSONObject) jsonArr.get(i)).getString("startDate") + " " + ((JSONObject) jsonArr.get(i)).getString("startTime"));
                            String month_date = dateFormat2.format(startDateTime);
                            String time = dateFormat1.format(startDateTime);
                            obj.mAppointmentDateTimeTxt = month_date + " at " + time;
                        } catch (ParseException e) {

                        }

                        obj.mAppointmentDate = ((JSONObject) jsonArr.get(i)).getString("startDate");
                        obj.mAppointmentTime = ((JSONObject) jsonArr.get(i)).getString("startTime");
                        obj.mDescription = ((JSONObject) jsonArr.get(i)).getString("comments");
                        mAppointments.add(obj);
                    }
                } catch (JSONException e) {

                }
                // A new adapter is built for each reply, not updated in place, so the list always
                // shows the newly parsed mAppointments.
                if (UserInfo.getInstance(UpcomingAppointmentsActivity.this).isAdmin()) {
                    mAdapter = new AdminAppointmentAdapter(mAppointments, UpcomingAppointmentsActivity.this);
                } else {
                    mAdapter = new ClientAppointmentAdapter(mAppointments, UpcomingAppointmentsActivity.this);
                }
                recyclerView.setAdapter(mAdapter);
                // The flag is cleared only after a non-empty reply has been parsed.
                mAppointRestCall = false;
            } else if (mConfirmAppointRestCall) {
                mConfirmAppointRestCall = false;
                // The reload after a confirm goes through getAppointments for every role, so an
                // admin gets the schedule endpoint, not the spinner's lawyer.
                if (msg.equals(WebUrlConstants.VALID_RESPONSE)) {
                    getAppointments();
                }
            } else if (mGetTokenIdRestCall) {
                mGetTokenIdRestCall = false;
                try {
                    // The reply must hold "apiKey" and "token"; if either is missing a
                    // JSONException skips the launch and the video screen does not open.
                    JSONObject tokenResObj = new JSONObject(msg);
                    Intent callIntent = new Intent(this, VideoActivity.class);
                    callIntent.putExtra(VideoConstants.SESSIONID, mSessionId);
                    callIntent.putExtra(VideoConstants.APIKEY, tokenResObj.getString("apiKey"));
                    callIntent.putExtra(VideoConstants.TOKENID, tokenResObj.getString("token"));
                    callIntent.putExtra(VideoConstants.APPOINTMENTID, mAppointmentId);
                    callIntent.putExtra(VideoConstants.APPOINTMENTNAME, mAppointmentOwnerName);

                    startActivity(callIntent);
                } catch (JSONException e) {

                }
            } else if (mCancelAppointRestCall) {
                mCancelAppointRestCall = false;
                if (msg.equals(WebUrlConstants.VALID_RESPONSE)) {
                    Toast.makeText(UpcomingAppointmentsActivity.this, getString(R.string.cancel_toast_msg), Toast.LENGTH_SHORT).show();
                    // Admins reload the lawyer currently chosen in the spinner; other users reload
                    // their own list.
                    if (UserInfo.getInstance(UpcomingAppointmentsActivity.this).isAdmin()) {
                        getSelectedLawyerAppointments(mLawyerSpinner.getSelectedItemPosition());
                    } else {
                        getAppointments();
                    }
                }
            }
        }
    }

    @Override
    public void onFailure() {
        // Only a failed appointment load clears the list and installs an empty adapter, so old
        // rows disappear. Every flag is then cleared so a later reply is not read as the failed
        // request's.
        if (mAppointRestCall) {
            if (mAppointments == null) {
                mAppointments = new ArrayList<>();
            }
            mAppointments.clear();
            if (UserInfo.getInstance(UpcomingAppointmentsActivity.this).isAdmin()) {
                mAdapter = new AdminAppointmentAdapter(mAppointments, UpcomingAppointmentsActivity.this);
            } else {
                mAdapter = new ClientAppointmentAdapter(mAppointments, UpcomingAppointmentsActivity.this);
            }
            recyclerView.setAdapter(mAdapter);
        }
        mFetchLawyerList = false;
        mGetTokenIdRestCall = false;
        mConfirmAppointRestCall = false;
        mAppointRestCall = false;
        mCancelAppointRestCall = false;
    }

    @Override
    public void onRxSuccess(Object response) {
        // Mirrors onSuccess for replies from the rest api manager, which arrive as Appointment
        // objects with the name, date and time fields already filled; only the display name and
        // date label are computed here.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-dd-yy");
        final SimpleDateFormat dateFormat1 = new SimpleDateFormat("hh:mma");
        // Ignored unless an appointment load is pending. The response object itself becomes
        // mAppointments through an unchecked cast, so it must be an ArrayList of Appointment.
        if (response != null && mAppointRestCall) {
            mAppointments = (ArrayList<Appointment>) response;
            for (int i = 0; i < mAppointments.size(); i++) {
                if (UserInfo.getInstance(UpcomingAppointmentsActivity.this).isAdmin()) {
                    mAppointments.get(i).mDisplayName = mAppointments.get(i).mLawyerName
                            + " "
                            + mAppointments.get(i).mLawyerLastName;
                } else if (UserInfo.getInstance(UpcomingAppointmentsActivity.this).isLawyer()) {
                    mAppointments.get(i).mDisplayName = "with " + mAppointments.get(i).mClientName
                            + " " + mAppointments.get(i).mClientLastName;
                } else if (UserInfo.getInstance(UpcomingAppointmentsActivity.this).isCustomer()) {
                    mAppointments.get(i).mDisplayName = "with " + mAppointments.get(i).mLawyerName
                            + " " + mAppointments.get(i).mLawyerLastName;
                }
                try {
                    // The date and time are joined with a space and parsed as in onSuccess; on a
                    // ParseException that appointment's label stays unset.
                    java.util.Date startDateTime = dateFormat.parse(
                            mAppointments.get(i).mAppointmentDate + " " +
                                    mAppointments.get(i).mAppointmentTime);
                    String month_date = dateFormat2.format(startDateTime);
                    String time = dateFormat1.format(startDateTime);
                    mAppointments.get(i).mAppointmentDateTimeTxt = month_date + " at " + time;
                } catch (ParseException e) {

                }
            }
            // Admins get the admin adapter and everyone else the client adapter, the same choice
            // onSuccess makes.
            if (UserInfo.getInstance(UpcomingAppointmentsActivity.this).isAdmin()) {
                mAdapter = new AdminAppointmentAdapter(mAppointments, UpcomingAppointmentsActivity.this);
            } else {
                mAdapter = new ClientAppointmentAdapter(mAppointments, UpcomingAppointmentsActivity.this);
            }
            recyclerView.setAdapter(mAdapter);
            mAppointRestCall = false;
        }
    }

    @Override
    public void onRxFailure() {
        // Same recovery as onFailure: a pending appointment load becomes an empty list, and every
        // request flag is reset.
        if (mAppointRestCall) {
            if (mAppointments == null) {
                mAppointments = new ArrayList<>();
            }
            mAppointments.clear();
            if (UserInfo.getInstance(UpcomingAppointmentsActivity.this).isAdmin()) {
                mAdapter = new AdminAppointmentAdapter(mAppointments, UpcomingAppointmentsActivity.this);
            } else {
                mAdapter = new ClientAppointmentAdapter(mAppointments, UpcomingAppointmentsActivity.this);
            }
            recyclerView.setAdapter(mAdapter);
        }
        mFetchLawyerList = false;
        mGetTokenIdRestCall = false;
        mConfirmAppointRestCall = false;
        mAppointRestCall = false;
        mCancelAppointRestCall = false;
    }
}
