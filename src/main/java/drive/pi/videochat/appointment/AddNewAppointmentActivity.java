/*
 * Screen for creating a new appointment, or editing the one passed in the launch intent, between a
 * client and a lawyer. onCreate loads the client list, and only when that response arrives does
 * onSuccess request the lawyer list, so the same callback tells the two replies apart by which
 * spinner array is still null. The date and time pickers keep the shared year, month, day, hourDay
 * and mMinute fields current, and the submit button reads those fields. It turns them into UTC
 * start and end strings and posts them to the add or update endpoint. A reply that arrives after
 * both lists are loaded is treated as the outcome of the save.
 */
package drive.pi.videochat.appointment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import drive.pi.videochat.R;
import drive.pi.videochat.baseinterface.IWebCallResponseHandler;
import drive.pi.videochat.custom.DEditText;
import drive.pi.videochat.model.Appointment;
import drive.pi.videochat.model.ClientLawyer;
import drive.pi.videochat.util.AppUtil;
import drive.pi.videochat.util.VideoConstants;
import drive.pi.videochat.util.WebCallType;
import drive.pi.videochat.util.WebUrlConstants;
import drive.pi.videochat.webservice.WebCallHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for adding Appointment for Client and Lawyer
 * @see android.app.Activity
 * @see drive.pi.videochat.baseinterface.IWebCallResponseHandler
 */
public class AddNewAppointmentActivity extends Activity implements IWebCallResponseHandler {

	/**
	 * Spinner widget
	 */
	Spinner mCustomerSpinner,mLawyerSpinner,mTimeZoneSpinner;
	
	/**
	 * TextView widget
	 */
	TextView mDateTV,mTimeTV;
	
	/**
	 * DEditText widget
	 */
	DEditText mDescriptionET;
	
	/**
	 * Spinner entries for clients, lawyers and time zones
	 */
	String[] customerArr,lawyerArr,timeZoneArr;
	
	/**
	 * Client Lawyer ArrayList
	 */
	private ArrayList<ClientLawyer> mCustomerObjList,mLawyerObjList;
	
	/**
	 * Appointment object
	 */
	Appointment mAppointment;
	
	/**
	 * TimePickerDialog object
	 */
	public TimePickerDialog mTimePickerDialog;
	
	/**
	 * DatePickerDialog object
	 */
	public DatePickerDialog mDatePickerDialog;
	
	/**
	 * Selected hour, minute, year, month and day
	 */
	private int hourDay,mMinute,year,month,day;
	
	/**
	 * TimePickerDialog.OnTimeSetListener object
	 */
	private TimePickerListener timePickerListener=new TimePickerListener();
	
	/**
	 * Inner class implementing TimePickerDialog.OnTimeSetListener
	 */
	private class TimePickerListener implements TimePickerDialog.OnTimeSetListener{

		/**
		 * Stores the picked time for submit, then shows it on a 12-hour clock. For example, 14 and
		 * 5 give "14:5", which parses under "H:mm" and formats as "2:05 PM" in an English locale.
		 * If parsing fails, the raw "14:5" text is shown.
		 */
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			hourDay=hourOfDay;
			mMinute=minute;
			String timeStr=hourDay+":"+mMinute;
			try {
		        final SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
		        final Date dateObj = sdf.parse(hourDay+":"+mMinute);
		        System.out.println(dateObj);
		        timeStr = new SimpleDateFormat("K:mm a").format(dateObj);
		        } catch (final ParseException e) {
		            e.printStackTrace();
		        }
			mTimeTV.setText(timeStr);
		}
	}
	
	/**
	 * DatePickerDialog.OnDateSetListener object
	 */
	private DatePickerListener datePickerListener=new DatePickerListener();
	
	/**
	 * Inner class implementing DatePickerDialog.OnDateSetListener
	 */
	private class DatePickerListener implements DatePickerDialog.OnDateSetListener{

		/**
		 * Rejects past dates by packing each date into one number, year*10000 + month*100 + day,
		 * with zero-based months on both sides. Because a day never reaches 100, a later month
		 * always outranks an earlier one: month 3 day 5 gives 305 against month 2 day 28, which
		 * gives 228. A rejected date leaves the stored fields and the label unchanged.
		 */
		@Override
		public void onDateSet(DatePicker view, int selectedyear,
				int selectedmonth, int selectedday) {
			Calendar c=Calendar.getInstance();
			// Accept today or any later date
			int todayValue=c.get(Calendar.YEAR)*10000+c.get(Calendar.MONTH)*100+c.get(Calendar.DAY_OF_MONTH);
			int selectedValue=selectedyear*10000+selectedmonth*100+selectedday;
			if(todayValue<=selectedValue){
				year=selectedyear;
				month=selectedmonth;
				day=selectedday;
				mDateTV.setText((month+1)+"/"+day+"/"+year);
			}else{
				Toast.makeText(AddNewAppointmentActivity.this, getString(R.string.invaliddate_toast_msg), Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_appointment);
		Bundle bundleObj=getIntent().getExtras();
		// A parcelled appointment puts the screen in edit mode; without it the screen creates a
		// new appointment.
		if(bundleObj!=null)
		mAppointment=bundleObj.getParcelable(VideoConstants.APPOINTMENTOBJ);
		
		boolean isInternetAvailable = AppUtil.isInternetAvailable(this);
		if(isInternetAvailable){
			
			// First of the two chained list requests; onSuccess starts the lawyer request after
			// this one succeeds.
			WebCallHandler mWebCallHandler=new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/customer/getAll", null, this,true, WebCallType.GET);
			mWebCallHandler.setResponseHandler(this);
			mWebCallHandler.execute();
		}
		mCustomerSpinner=(Spinner)findViewById(R.id.customerSpinner);
		mLawyerSpinner=(Spinner)findViewById(R.id.lawyerSpinner);
		mTimeZoneSpinner=(Spinner)findViewById(R.id.timeZoneSpinner);
		mDateTV=(TextView)findViewById(R.id.dateTV);
		mTimeTV=(TextView)findViewById(R.id.timeTV);
		mDescriptionET=(DEditText)findViewById(R.id.descriptionET);
		
		// Must run after the two text views are looked up, because it writes into them.
		initDateTime();
		
		timeZoneArr=getResources().getStringArray(R.array.timeZoneArr);
		ArrayAdapter<String> mTimeZoneAdapter=new ArrayAdapter<String>(this, R.layout.simple_spinner_lyt,timeZoneArr);
		mTimeZoneSpinner.setAdapter(mTimeZoneAdapter);
		// Picks the time zone entry whose text equals the stored one, so an unmatched zone leaves
		// the first entry selected.
		if(mAppointment!=null){
			for(int i=0;i<timeZoneArr.length;i++){
				if(timeZoneArr[i].equals(mAppointment.mTimeZone)){
					mTimeZoneSpinner.setSelection(i);
				}
			}
			if(mAppointment.mDescription!=null){
				mDescriptionET.setText(mAppointment.mDescription);
			}
		}		
		mDateTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Android creates a managed dialog only once per id and then reuses it, so the
				// picker is re-synced from the label before it is shown again. A label like
				// "3/5/Y" gives month 3, which becomes the zero-based 2.
				if(mDatePickerDialog!=null && mDateTV.getText().toString().trim().length()>0){
					String[] strArr=mDateTV.getText().toString().split("\\/");		
					if(strArr.length>2){
						int yearInt=Integer.parseInt(strArr[2]);
						int monthInt=Integer.parseInt(strArr[0]);
						int dayInt=Integer.parseInt(strArr[1]);
						mDatePickerDialog.updateDate(yearInt,monthInt-1,dayInt);						
					}									
				}
				showDialog(1111);
			}
		});
		
		mTimeTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mTimePickerDialog!=null && mTimeTV.getText().toString().trim().length()>0){
					String[] timeArr=mTimeTV.getText().toString().split(":");
					if(timeArr.length>0){
						// Parses the "K:mm a" label. For example, "2:05 PM" splits into "2" and
						// "05 PM"; dropping the last three characters leaves "05", and the PM
						// suffix turns hour 2 into 14.
						int hour=Integer.parseInt(timeArr[0])+(mTimeTV.getText().toString().endsWith("PM")?12:0);
						
					    int minute=Integer.parseInt(timeArr[1].substring(0,timeArr[1].length()-3));						
						mTimePickerDialog.updateTime(hour, minute);											
					}
				}
				showDialog(2222);
			}
		});
		
		Button submitBtn=(Button)findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Position 0 of each spinner is the prompt entry, and a spinner with no adapter
				// reports -1. Either way the check fails until a real client and lawyer are
				// chosen.
				if(mCustomerSpinner.getSelectedItemPosition()>0 && mLawyerSpinner.getSelectedItemPosition()>0){
					TimeZone tz = TimeZone.getDefault();
					String selectedTimeZoneStr=timeZoneArr[mTimeZoneSpinner.getSelectedItemPosition()];
					// Each short US label is replaced by a zone ID that follows daylight saving,
					// so the offset matches the chosen date.
					if(selectedTimeZoneStr.equals("EST")){
						selectedTimeZoneStr="EST5EDT";
					}if(selectedTimeZoneStr.equals("CST")){
						selectedTimeZoneStr="CST6CDT";
					}if(selectedTimeZoneStr.equals("MST")){
						selectedTimeZoneStr="MST7MDT";
					}if(selectedTimeZoneStr.equals("PST")){
						selectedTimeZoneStr="PST8PDT";
					}							
					// Only the date, hour and minute fields are overwritten, so the seconds and
					// milliseconds are still those of the current moment.
					Calendar cal=Calendar.getInstance();
					cal.setTimeZone(TimeZone.getTimeZone(selectedTimeZoneStr));
					cal.set(Calendar.YEAR,year);
					cal.set(Calendar.MONTH,month);
					cal.set(Calendar.DAY_OF_MONTH,day);
					cal.set(Calendar.HOUR_OF_DAY,hourDay);
					cal.set(Calendar.MINUTE, mMinute);
					if(tz.getDisplayName(false, TimeZone.SHORT).equals(timeZoneArr[mTimeZoneSpinner.getSelectedItemPosition()])){
						
					}
							
					boolean isInternetAvailable = AppUtil.isInternetAvailable(v.getContext());
					if(isInternetAvailable){
						
						JSONObject jsonObj=new JSONObject();
						try{
							if(mAppointment!=null){
								jsonObj.put("appointmentId",mAppointment.mAppointId);
							}
							// Subtracting one skips the prompt entry, so spinner position 3 maps
							// to list index 2.
							jsonObj.put("clientId",mCustomerObjList.get(mCustomerSpinner.getSelectedItemPosition()-1).id);
							jsonObj.put("lawyerId",mLawyerObjList.get(mLawyerSpinner.getSelectedItemPosition()-1).id);
							jsonObj.put("comments", mDescriptionET.getText().toString());
							try{
								final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
								dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
								// The instant is built in the chosen zone and printed in UTC. For
								// example, 9:00 under PST8PDT on a daylight-time day is written as
								// 16:00. The same string is sent as both startDate and startTime.
								String mNewDate=dateFormatter.format(cal.getTimeInMillis());	
								jsonObj.put("startDate", mNewDate);
								jsonObj.put("startTime", mNewDate);
								// A lenient Calendar carries the overflow into the hour, so 10:45
								// plus 30 becomes minute 75 and is normalised to 11:15.
								cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE)+30);
								dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
								jsonObj.put("endTime", dateFormatter.format(cal.getTimeInMillis()));
							}catch(Exception e){
								
							}																				
							jsonObj.put("time_zone",timeZoneArr[mTimeZoneSpinner.getSelectedItemPosition()]);
						}catch(JSONException e){
							
						}
						WebCallHandler mWebCallHandler=null;
						// Edit mode posts the same body with appointmentId added, to the update
						// endpoint instead of the add endpoint.
						if(mAppointment!=null){
							mWebCallHandler=new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/appointment/update", jsonObj.toString(), v.getContext(),true, WebCallType.POST);
						}else{
							mWebCallHandler=new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/appointment/add", jsonObj.toString(), v.getContext(),true, WebCallType.POST);
						}						
						mWebCallHandler.setResponseHandler(AddNewAppointmentActivity.this);
						mWebCallHandler.execute();
					}else{
						Toast.makeText(v.getContext(), getString(R.string.internet_error_toast_msg), Toast.LENGTH_SHORT).show();
					}	
				}else{
					Toast.makeText(v.getContext(), getString(R.string.fields_blank_toast_msg), Toast.LENGTH_SHORT).show();
				}				
			}
		});
	}
	
	private Calendar shiftTimeZone(Calendar date, TimeZone oldZone,TimeZone newZone) {
		date.setTimeZone(oldZone);
		Calendar newNext = Calendar.getInstance();
		int unitsToAdjust[] = new int[] { Calendar.YEAR, Calendar.MONTH,				
				Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE,				
				Calendar.SECOND, Calendar.MILLISECOND };
		for (int unit : unitsToAdjust) {
			newNext.set(unit, date.get(unit));
		}
		newNext.setTimeZone(newZone);
		return newNext;
	}
	
	/**
	 * Seeds the picker state with the current moment, then overrides it from an edited
	 * appointment. The date is read as dash-separated year, month and day, and the month is
	 * shifted to zero-based. The time is read as colon-separated hour and minute. Both labels are
	 * then drawn from the fields, using the same 12-hour formatting as the time listener.
	 */
	private void initDateTime(){
		Calendar mCalender = Calendar.getInstance();
		day=mCalender.get(Calendar.DAY_OF_MONTH);
		month=mCalender.get(Calendar.MONTH);
		year=mCalender.get(Calendar.YEAR);
		hourDay=mCalender.get(Calendar.HOUR_OF_DAY);
		mMinute=mCalender.get(Calendar.MINUTE);
		if(mAppointment!=null){
			String[] dateArr=mAppointment.mAppointmentDate.split("-");
			if(dateArr!=null && dateArr.length>1){
				year=Integer.parseInt(dateArr[0]);
				month=Integer.parseInt(dateArr[1])-1;
				day=Integer.parseInt(dateArr[2]);
			}
			String[] timeArr=mAppointment.mAppointmentTime.split(":");
			if(timeArr!=null && timeArr.length>1){
				hourDay=Integer.parseInt(timeArr[0]);
				mMinute=Integer.parseInt(timeArr[1]);
			}	
		}
		
		mDateTV.setText((month+1)+"/"+day+"/"+year);
		
		String timeStr=hourDay+":"+mMinute;
		try {
	        final SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
	        final Date d = sdf.parse(hourDay+":"+mMinute);
	        System.out.println(d);
	        timeStr = new SimpleDateFormat("K:mm a").format(d);
	        } catch (final ParseException e) {
	            e.printStackTrace();
	        }
		mTimeTV.setText(timeStr);
	}

	/**
	 * Handles creation of dialog
	 * @param id contains identification of dialog
	 * 
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id){
		// The two ids must match the showDialog calls in the click listeners. Each case also keeps
		// a reference to the dialog so that the listeners can update it before later showings.
		switch(id){
	     case 1111 :
	        mDatePickerDialog=new DatePickerDialog(this,R.style.DialogTheme,datePickerListener,year,month,day);   
	        return mDatePickerDialog;
	     case 2222 :
	     	mTimePickerDialog=new TimePickerDialog(this,R.style.DialogTheme,timePickerListener,hourDay,mMinute,false);
	     	return mTimePickerDialog;
		}
		return null;
		
	}

	@Override
	public void onSuccess(String response) {
		// Dispatch relies on call order. A null customerArr means the reply is the client list, a
		// null lawyerArr means it is the lawyer list, and otherwise it is the reply to a save.
		if(customerArr==null){
			mCustomerObjList=new ArrayList<ClientLawyer>();
			try {
				JSONArray mJsonArr=new JSONArray(response);
				// The array is one longer than the JSON array so that index 0 can hold the prompt,
				// keeping spinner positions one ahead of list indexes.
				customerArr=new String[mJsonArr.length()+1];
				customerArr[0]="Select Client";
				for(int i=0;i<mJsonArr.length();i++){
					ClientLawyer mClient=new ClientLawyer();
					// A record carrying both keys ends up with the lawyerId value, because that
					// assignment runs second.
					if(((JSONObject)mJsonArr.get(i)).has("clientId"))
					mClient.id=((JSONObject)mJsonArr.get(i)).getInt("clientId");
					if(((JSONObject)mJsonArr.get(i)).has("lawyerId"))
					mClient.id=((JSONObject)mJsonArr.get(i)).getInt("lawyerId");
					// Missing adminId, name, phone or email fields throw and end the loop at that
					// record.
					mClient.adminId=((JSONObject)mJsonArr.get(i)).getInt("adminId");
					mClient.mFirstName=((JSONObject)mJsonArr.get(i)).getString("firstName");
					mClient.mLastName=((JSONObject)mJsonArr.get(i)).getString("lastName");
					mClient.mPhone=((JSONObject)mJsonArr.get(i)).getString("phoneNumber");
					mClient.mEmail=((JSONObject)mJsonArr.get(i)).getString("email");
					mCustomerObjList.add(mClient);
					customerArr[i+1]=mClient.mFirstName+" "+mClient.mLastName;
				}
			} catch (JSONException e) {
				// keep the clients read before the bad record
				customerArr=Arrays.copyOf(customerArr==null?new String[]{"Select Client"}:customerArr, mCustomerObjList.size()+1);
			}			
			ArrayAdapter<String> mCustomerAdapter=new ArrayAdapter<String>(this, R.layout.simple_spinner_lyt, customerArr);
			mCustomerSpinner.setAdapter(mCustomerAdapter);
			if(mAppointment!=null){
				for(int i=0;i<customerArr.length;i++){
					// Matches on the displayed "first last" text, so two clients with the same
					// name select the later one.
					if(customerArr[i].equals(mAppointment.mClientName+" "+mAppointment.mClientLastName)){
						mCustomerSpinner.setSelection(i);
					}
				}
			}
			// The lawyer request is sent only after the client spinner is filled, which keeps the
			// null checks above in order.
			boolean isInternetAvailable = AppUtil.isInternetAvailable(this);
			if(isInternetAvailable){
				
				WebCallHandler mWebCallHandler=new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/lawyer/getAll", null, this,true, WebCallType.GET);
				mWebCallHandler.setResponseHandler(this);
				mWebCallHandler.execute();
			}
		}else if(lawyerArr==null){
			mLawyerObjList=new ArrayList<ClientLawyer>();
			try {
				JSONArray mJsonArr=new JSONArray(response);
				lawyerArr=new String[mJsonArr.length()+1];
				lawyerArr[0]="Select Lawyer";
				for(int i=0;i<mJsonArr.length();i++){
					ClientLawyer mClient=new ClientLawyer();
					if(((JSONObject)mJsonArr.get(i)).has("clientId"))
					mClient.id=((JSONObject)mJsonArr.get(i)).getInt("clientId");
					if(((JSONObject)mJsonArr.get(i)).has("lawyerId"))
					mClient.id=((JSONObject)mJsonArr.get(i)).getInt("lawyerId");
					mClient.adminId=((JSONObject)mJsonArr.get(i)).getInt("adminId");
					mClient.mFirstName=((JSONObject)mJsonArr.get(i)).getString("firstName");
					mClient.mLastName=((JSONObject)mJsonArr.get(i)).getString("lastName");
					mClient.mPhone=((JSONObject)mJsonArr.get(i)).getString("phoneNumber");
					mClient.mEmail=((JSONObject)mJsonArr.get(i)).getString("email");
					mLawyerObjList.add(mClient);
					lawyerArr[i+1]=mClient.mFirstName+" "+mClient.mLastName;
				}
			} catch (JSONException e) {
				// keep the lawyers read before the bad record
				lawyerArr=Arrays.copyOf(lawyerArr==null?new String[]{"Select Lawyer"}:lawyerArr, mLawyerObjList.size()+1);
			}
			ArrayAdapter<String> mLawyerAdapter=new ArrayAdapter<String>(this, R.layout.simple_spinner_lyt, lawyerArr);
			mLawyerSpinner.setAdapter(mLawyerAdapter);
			if(mAppointment!=null){
				for(int i=0;i<lawyerArr.length;i++){
					if(lawyerArr[i].equals(mAppointment.mLawyerName+" "+mAppointment.mLawyerLastName)){
						mLawyerSpinner.setSelection(i);
					}
				}
			}
		}else{
			// Only an exact match with the expected reply counts as saved and closes the screen;
			// any other body keeps the form open for another try.
			if(response.equals(WebUrlConstants.VALID_RESPONSE)){
				Toast.makeText(this, getString(R.string.appointment_scheduled_toast_msg), Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(this, getString(R.string.appointment_schedul_error_toast_msg), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Shown for any failed call, including the two list loads, so a failed list load also reports
	 * a scheduling error.
	 */
	@Override
	public void onFailure() {
		Toast.makeText(this, getString(R.string.appointment_schedul_error_toast_msg), Toast.LENGTH_SHORT).show();
	}
}
