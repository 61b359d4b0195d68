/*
 * Lets a user choose a lawyer and a start and end date, then request a report for that range. On
 * creation it fetches all lawyers to fill a spinner whose first entry is "All". onSuccess handles
 * both the lawyer list and the report download, and tells them apart by whether lawyerArr is still
 * null. Both dates are kept as M/D/YYYY text in two TextViews. One shared date picker dialog
 * serves both fields, and mStartDateSelected tells its listener which field to update. Submit
 * turns the dates into day-bounded timestamps and sends them with the chosen lawyer id. On a
 * report response it builds a date-range subject and body and passes them, with the report file
 * path, to AppUtil.sendMail.
 */
package drive.pi.videochat.appointment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import drive.pi.videochat.util.WebUrlConstants;
import drive.pi.videochat.R;
import drive.pi.videochat.baseinterface.IWebCallResponseHandler;
import drive.pi.videochat.model.Appointment;
import drive.pi.videochat.model.ClientLawyer;
import drive.pi.videochat.util.AppUtil;
import drive.pi.videochat.util.VideoConstants;
import drive.pi.videochat.util.WebCallType;
import drive.pi.videochat.webservice.FileDownloadHandler;
import drive.pi.videochat.webservice.WebCallHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadReportActivity extends Activity implements IWebCallResponseHandler {

    TextView mStartDateTV, mEndDateTV;
    /**
     * Created once by onCreateDialog and reused, so the click handlers move it to the field's
     * current date before showing it.
     */
    public DatePickerDialog mDatePickerDialog;
    Spinner mLawyerSpinner;
    Appointment mAppointment;
    /**
     * Set by each date field's click handler so the picker listener knows whether the start or the
     * end field is being edited.
     */
    boolean mStartDateSelected = false;

    /**
     * Holds lawyers in server order; entry i backs spinner position i + 1, because position 0 is
     * "All".
     */
    private ArrayList<ClientLawyer> mLawyerObjList;
    /**
     * Spinner labels. While null, the next onSuccess is treated as the lawyer list; once set,
     * every later onSuccess is treated as a report response.
     */
    String[] lawyerArr;
    /**
     * Together with month and day, the date the picker opens on; month is 0-based as Calendar uses
     * it.
     */
    private int year;
    private int month;
    private int day;
    private int hourDay;
    private int mMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_report);

        Bundle lData = getIntent().getExtras();
        if (lData != null) {
            // An optional appointment passed in is used only to preselect its lawyer once the list
            // arrives.
            mAppointment = lData.getParcelable(VideoConstants.APPOINTMENTOBJ);
        }

        if (AppUtil.isInternetAvailable(DownloadReportActivity.this)) {

            WebCallHandler webCall = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/lawyer/getAll",
                    null, DownloadReportActivity.this, true,
                    WebCallType.GET);
            webCall.setResponseHandler(this);
            webCall.execute();
        } else {
            // Offline, the label array is set to just "All", so a later success is taken as a
            // report response.
            lawyerArr = new String[]{"All"};
        }


        mLawyerSpinner = (Spinner) findViewById(R.id.lawyerSpinner);
        mStartDateTV = (TextView) findViewById(R.id.startDateTV);
        mEndDateTV = (TextView) findViewById(R.id.endDateTV);

        // Both fields start with today's date, so submitting without picking asks for a single-day
        // range.
        initDateTime();

        mStartDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStartDateSelected = true;
                // Field text "M/D/YYYY" splits into [month, day, year], and the 1-based month is
                // lowered by one for the picker, so "3/…" opens on picker month 2. On the first
                // click the dialog is still null, and it opens on the year, month and day fields
                // instead.
                if (mDatePickerDialog != null && mStartDateTV.getText().toString().trim().length()>0) {
                    String dateSplitArr[] = mStartDateTV.getText().toString().split("\\/");
                    if (dateSplitArr.length > 2) {
                        int st_year = Integer.parseInt(dateSplitArr[2]);
                        int st_month = Integer.parseInt(dateSplitArr[0]);
                        int st_date = Integer.parseInt(dateSplitArr[1]);
                        mDatePickerDialog.updateDate(st_year, st_month - 1, st_date);
                    }
                }
                // showDialog makes the activity build dialog 1111 through onCreateDialog on first
                // use and reuse it afterwards.
                showDialog(1111);
            }
        });

        mEndDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so the listener routes the chosen date to the end field and applies the
                // start-date check.
                mStartDateSelected = false;
                if (mDatePickerDialog != null && mEndDateTV.getText().toString().trim().length()>0) {
                    String dateSplitArr[] = mEndDateTV.getText().toString().split("\\/");
                    if (dateSplitArr.length > 2) {
                        int st_year = Integer.parseInt(dateSplitArr[2]);
                        int st_month = Integer.parseInt(dateSplitArr[0]);
                        int st_date = Integer.parseInt(dateSplitArr[1]);
                        mDatePickerDialog.updateDate(st_year, st_month - 1, st_date);
                    }
                }
                showDialog(1111);
            }
        });

        Button mSubmitBtn = (Button) findViewById(R.id.submitBtn);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String startdate = null;
                String enddate = null;
                String dateSplitArr[] = mStartDateTV.getText().toString().split("\\/");
                // The time of day is literal text in the pattern, so the start always reads
                // midnight whatever time the Calendar holds; for example "3/7/YYYY" becomes
                // "YYYY-03-07T00:00:00".
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00");

                if (dateSplitArr.length > 2) {
                    int st_year = Integer.parseInt(dateSplitArr[2]);
                    int st_month = Integer.parseInt(dateSplitArr[0]);
                    int st_date = Integer.parseInt(dateSplitArr[1]);
                    Calendar appDate = Calendar.getInstance();
                    appDate.set(Calendar.YEAR, st_year);
                    appDate.set(Calendar.MONTH, st_month - 1);
                    appDate.set(Calendar.DATE, st_date);
                    startdate = dateFormatter.format(appDate.getTimeInMillis());
                }
                dateSplitArr = mEndDateTV.getText().toString().split("\\/");
                // The end date likewise always reads 23:59:59, making the range include the whole
                // end day. A field that does not split into three parts leaves its date null, and
                // putting a null value leaves that key out of the request.
                dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'23:59:59");

                if (dateSplitArr.length > 2) {
                    int st_year = Integer.parseInt(dateSplitArr[2]);
                    int st_month = Integer.parseInt(dateSplitArr[0]);
                    int st_date = Integer.parseInt(dateSplitArr[1]);
                    Calendar appDate = Calendar.getInstance();
                    appDate.set(Calendar.YEAR, st_year);
                    appDate.set(Calendar.MONTH, st_month - 1);
                    appDate.set(Calendar.DATE, st_date);
                    enddate = dateFormatter.format(appDate.getTimeInMillis());
                }

                if (AppUtil.isInternetAvailable(v.getContext())) {
                    JSONObject toSend = new JSONObject();
                    try {

                        // Position 0 is "All", which is sent as lawyerId -1; any other position is
                        // shifted down by one to index the lawyer list.
                        if (mLawyerSpinner.getSelectedItemPosition() > 0) {
                            toSend.put("lawyerId", mLawyerObjList.get(mLawyerSpinner.getSelectedItemPosition() - 1).id);
                        } else {
                            toSend.put("lawyerId", -1);
                        }
                        toSend.put("startDate", startdate);
                        toSend.put("endDate", enddate);    //yyyy-MM-dd'T'HH:mm:ss

                    } catch (JSONException e) {
                    }

                    // The reply comes back to this activity's onSuccess, where the already-filled
                    // lawyerArr routes it to the report branch.
                    FileDownloadHandler webCall = new FileDownloadHandler(WebUrlConstants.SERVER_URL + "/api/downloadReport",
                            toSend.toString(), v.getContext(), true,
                            WebCallType.GET);
                    webCall.setResponseHandler(DownloadReportActivity.this);
                    webCall.execute();
                } else {
                    Toast.makeText(v.getContext(), DownloadReportActivity.this.getString(R.string.internet_error_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private Calendar shiftTimeZone(Calendar calendar, TimeZone fromTz, TimeZone toTz) {

        //APPLY the ORIGINAL time zone to user's calendar
        //This will store the calendar with the date and time that was picked up by user
        calendar.setTimeZone(fromTz);

        //NOW create a new calendar with destination time zone
        Calendar destCal = Calendar.getInstance();

        //APPLY this calendar with time and date picked up by user in destination
        //time zone
        destCal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        destCal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        destCal.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        destCal.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        destCal.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        destCal.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        destCal.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));

        destCal.setTimeZone(toTz);
        return destCal;
    }

    private void initDateTime() {

        final Calendar calendar = Calendar.getInstance();

        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        hourDay = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);

        // set current date into textview
        mStartDateTV.setText(new StringBuilder()
                .append(month + 1).append("/").append(day).append("/").append(year));

        mEndDateTV.setText(new StringBuilder()
                .append(month + 1).append("/").append(day).append("/").append(year));

    }

    /**
     * Only id 1111 produces a dialog, a date picker opened on the stored year, month and day; any
     * other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1111:
                // set date picker to the current field values
                mDatePickerDialog = new DatePickerDialog(this, R.style.DialogTheme, datePickerListener, year, month, day);
                return mDatePickerDialog;
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // Storing the picked date means a dialog created later opens on it.
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;


            // set selected date into textview
            StringBuilder dateTxt = new StringBuilder()
                    .append(month + 1).append("/").append(day).append("/").append(year);

            // A start date is accepted as is, without comparing it to the end date.
            if (mStartDateSelected) {
                mStartDateTV.setText(dateTxt);
            } else {

                String startdate = mStartDateTV.getText().toString();
                String s_dateSplitArr[] = startdate.split("\\/");
                int s_year = 0;
                int s_month = 0;
                int s_date = 0;
                if (s_dateSplitArr.length > 2) {
                    s_year = Integer.parseInt(s_dateSplitArr[2]);
                    s_month = Integer.parseInt(s_dateSplitArr[0]);
                    s_date = Integer.parseInt(s_dateSplitArr[1]);
                }

                // end date must not be before the start date
                boolean endBeforeStart = year < s_year
                        || (year == s_year && (month + 1 < s_month || (month + 1 == s_month && day < s_date)));
                // Example: start "3/10/Y", and the user picks March 5 of the same year as the end.
                // month + 1 equals 3, and 5 is less than 10, so the pick is rejected and the end
                // field keeps its old text.
                if (endBeforeStart) {
                    Toast.makeText(DownloadReportActivity.this, DownloadReportActivity.this.getString(R.string.invaliddate_toast_msg), Toast.LENGTH_SHORT).show();
                } else {
                    mEndDateTV.setText(dateTxt);
                }

            }

            // Reset after every pick, so a dialog not opened through the start field behaves as an
            // end-date pick.
            mStartDateSelected = false;
        }

    };

    @Override
    public void onSuccess(String response) {

        // A null label array means the lawyer list has not yet loaded, so this response is parsed
        // as that list.
        if (lawyerArr == null) {
            mLawyerObjList = new ArrayList<ClientLawyer>();
            try {
                JSONArray lawyerArray = new JSONArray(response);
                // One extra slot is kept for the leading "All" entry.
                lawyerArr = new String[lawyerArray.length() + 1];
                lawyerArr[0] = "All";
                for (int a = 0, i = 1; a < lawyerArray.length(); a++, i++) {
                    ClientLawyer clientLawyer = new ClientLawyer();
                    // When a record has both keys, lawyerId wins because it is read second; with
                    // neither key, id keeps the ClientLawyer default.
                    if(((JSONObject) lawyerArray.get(a)).has("clientId")) {
                        clientLawyer.id = ((JSONObject) lawyerArray.get(a)).getInt("clientId");
                    }

                    if(((JSONObject) lawyerArray.get(a)).has("lawyerId")) {
                        clientLawyer.id = ((JSONObject) lawyerArray.get(a)).getInt("lawyerId");
                    }

                    clientLawyer.adminId = ((JSONObject) lawyerArray.get(a)).getInt("adminId");
                    clientLawyer.mFirstName = ((JSONObject) lawyerArray.get(a)).getString("firstName");
                    clientLawyer.mLastName = ((JSONObject) lawyerArray.get(a)).getString("lastName");
                    clientLawyer.mPhone = ((JSONObject) lawyerArray.get(a)).getString("phoneNumber");
                    clientLawyer.mEmail = ((JSONObject) lawyerArray.get(a)).getString("email");
                    mLawyerObjList.add(clientLawyer);
                    lawyerArr[i] = clientLawyer.mFirstName + " " + clientLawyer.mLastName;

                }
            } catch (JSONException e) {
                // keep the lawyers read before the bad record
                lawyerArr = Arrays.copyOf(lawyerArr == null ? new String[]{"All"} : lawyerArr, mLawyerObjList.size() + 1);
            }


            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.simple_spinner_lyt, lawyerArr);
            //set the view for the Drop down list
            mLawyerSpinner.setAdapter(adapter);
            // The appointment's mLawyerName is compared with the full "first last" label; if
            // several labels match, the last one is selected.
            if (mAppointment != null) {
                for (int i = 0; i < lawyerArr.length; i++) {
                    if (lawyerArr[i].equals(mAppointment.mLawyerName)) {
                        mLawyerSpinner.setSelection(i);
                    }
                }

            }
        } else {

            // The report's local path is built from the external storage root plus two constants,
            // and it is passed to the mail call as its only attachment.
            String fileDir = Environment.getExternalStorageDirectory().toString() +
                    VideoConstants.LOCALREPORTFOLDER + VideoConstants.REPORTFILENAME;

            String startDate = mStartDateTV.getText().toString();
            String[] startdateArr = startDate.split("\\/");
            String sDate = "";
            if (startdateArr.length > 2) {

                int month = Integer.parseInt(startdateArr[0]);
                int date = Integer.parseInt(startdateArr[1]);
                // "3/7/YYYY" becomes "3-7-YY", keeping the year from its third character on, which
                // is the last two digits of a four-digit year.
                sDate = month + "-" + date + "-" + startdateArr[2].substring(2, startdateArr[2].length());
            }

            String endDate = mEndDateTV.getText().toString();
            String[] enddateArr = endDate.split("\\/");
            String eDate = "";
            if (enddateArr.length > 2) {

                int month = Integer.parseInt(enddateArr[0]);
                int date = Integer.parseInt(enddateArr[1]);
                eDate = month + "-" + date + "-" + enddateArr[2].substring(2, enddateArr[2].length());
            }
            String[] filePathArr = {fileDir};

            // The same configured address list is used as recipients and shown back to the user in
            // the toast.
            AppUtil.sendMail(DownloadReportActivity.this, getResources().getStringArray(R.array.emailAddress),
                    VideoConstants.VIDEOREPORTSUBJECT + sDate,
                    VideoConstants.VIDEOREPORTBODY + sDate + " to " + eDate, filePathArr);
            Toast.makeText(this, DownloadReportActivity.this.getString(R.string.report_download_toast_msg)
                    + TextUtils.join(", ", getResources().getStringArray(R.array.emailAddress)), Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public void onFailure() {
        // When the lawyer list fails, the label array becomes just "All", so any later success is
        // handled as a report response. The report-error toast is shown for either kind of
        // failure.
        if (lawyerArr == null) {
            lawyerArr = new String[]{"All"};
        }
        Toast.makeText(DownloadReportActivity.this, DownloadReportActivity.this.getString(R.string.report_download_error_toast_msg), Toast.LENGTH_SHORT).show();
    }
}
