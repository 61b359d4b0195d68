/*
 * Runs a form for creating or editing one calendar event: a title, a description, and start and
 * end date and time labels that the user fills through date and time pickers held by the host
 * HomeActivity. onCreateView hands the activity this fragment's two picker listeners and registers
 * the fragment as its calendar handler. Each label click sets the static flags that tell those
 * listeners which labels a pick updates. Time labels carry two forms: the 12-hour text that is
 * shown, and an hour:minute tag that is read back to preset the time picker. Save checks the title
 * and the start/end order, then asks the activity to insert the event. In edit mode the insert's
 * success starts the delete of the event given to newInstance, which stores it in a static field,
 * and a delete success goes back.
 */
package drive.com.mydata.mytasks;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Event;

import drive.com.HomeActivity;
import drive.com.custom.DEditText;
import drive.com.infrastructure.ICalendarDataHandler;
import drive.com.model.BaseFragment;
import drive.com.model.CalendarOperation;
import drive.com.model.EventData;
import drive.com.sampledrive.R;
import drive.com.util.AppUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Use the {@link AddEventFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AddEventFragment extends BaseFragment implements ICalendarDataHandler {
    /**
     * Bundle key under which newInstance stores the edit flag; onCreate reads it back with the
     * same key, so the two must stay in step.
     */
    private static final String ARG_IS_EDIT = "param1";
    private static final String ARG_PARAM2 = "param2";
    View mRootView;
    /**
     * Static, so shared by every instance: each label click sets exactly one of the four to true
     * and the rest to false, and the two picker listeners read them to decide which labels the
     * next pick updates. While all four are false a pick changes no label.
     */
    static boolean mStartDateSet, mEndDateSet, mStartTimeSet, mEndTimeSet;
    TextView mStartDateTV, mStartTimeTV, mEndDateTV, mEndTimeTV;
    DateTime mStartDateTime, mEndDateTime;
    EditText mTitleET;
    DEditText mDescriptionET;
    /**
     * hour and mMinute hold the 0-23 hour and minute of the last time pick, starting at the time
     * read in onCreateView; hourDay keeps that initial hour only for the default start label in
     * onResume.
     */
    private int hour, mMinute, hourDay;
    private boolean mIsEdit;
    /**
     * Last picked date; month is 0-based as in Calendar, so the labels add 1 to it.
     */
    private int year, month, day;
    private String mParam2;
    /**
     * Set by saveEvent just before the insert request; in edit mode onCalendarProcessSuccess takes
     * a non-null value as the sign that the insert came from Save and the old event must now be
     * deleted.
     */
    EventData eventData;

    /**
     * Receives the time picked in the dialog the activity shows; it updates the start time and
     * shifts the end to 30 minutes later, or updates only the end time, depending on which flag
     * the last time-label click set.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {

                    // Kept in the fields so the start branch and the end branch below read the
                    // same hour and minute.
                    hour = selectedHour;
                    mMinute = selectedMinute;

                    // Fallback text if parsing fails. The round trip through H:mm and K:mm a turns
                    // the 24-hour pick into 12-hour text: 14 and 5 give "14:5", parsed as 14:05
                    // and shown as "2:05 PM" in an English locale; hour 0 shows as "0:05 AM"
                    // because K counts 0-11.
                    String mDate = selectedHour + ":" + mMinute;

                    try {
                        //Date/time pattern of input date
                        DateFormat df = new SimpleDateFormat("H:mm");

                        //Date/time pattern of desired output date
                        DateFormat outputformat = new SimpleDateFormat("K:mm a");


                        //Conversion of input String to date
                        Date date = df.parse(selectedHour + ":" + mMinute);

                        System.out.println(date);
                        //old date format to new date format
                        mDate = outputformat.format(date);

                    } catch (ParseException pe) {
                        pe.printStackTrace();
                    }


                    // Start-time pick: the label shows the 12-hour text while the tag keeps the
                    // raw hour:minute form (here "14:5"), which the start-time click parses to
                    // preset the picker.
                    if (mStartTimeSet) {
                        ((TextView) mRootView.findViewById(R.id.eventStartTimeTV)).setText(mDate);
                        ((TextView) mRootView.findViewById(R.id.eventStartTimeTV)).setTag(selectedHour + ":" + selectedMinute);

                        // End time defaults to 30 minutes after the chosen start time
                        Calendar c = Calendar.getInstance();
                        // The end day starts from the end date label in month/day/year form,
                        // converted to Calendar's 0-based month; if the text does not split into
                        // three parts, the Calendar keeps today's date.
                        String[] date = ((TextView) mRootView.findViewById(R.id.eventEndDateTV)).getText().toString().split("/");
                        if (date.length > 2) {
                            c.set(Calendar.MONTH, Integer.parseInt(date[0]) - 1);
                            c.set(Calendar.DATE, Integer.parseInt(date[1]));
                            c.set(Calendar.YEAR, Integer.parseInt(date[2]));
                        }
                        // HOUR_OF_DAY takes the 0-23 hour straight from the picker, so no AM/PM
                        // field needs setting.
                        c.set(Calendar.HOUR_OF_DAY, hour);
                        c.set(Calendar.MINUTE, mMinute);
                        Log.d("AppLog", "Start Time: " + hour + " : " + mMinute);
                        // Calendar.add rolls over into the next hour and day: a 23:45 start on the
                        // end label's day gives 0:15 on the following day, and the day, month and
                        // year read next follow that roll.
                        c.add(Calendar.MINUTE, 30);
                        int endDay = c.get(Calendar.DATE);
                        int endMonth = c.get(Calendar.MONTH);
                        int endYear = c.get(Calendar.YEAR);
                        int endHour = c.get(Calendar.HOUR_OF_DAY);
                        int endMin = c.get(Calendar.MINUTE);
                        // These end values rewrite the end time text, its tag and the end date
                        // label below; endMonth is 0-based, hence the +1 when the date label is
                        // built. In the 23:45 case the tag becomes "0:15" and the end date moves
                        // one day forward.
                        String output = endHour + ":" + endMin;
                        try {
                            //Date/time pattern of input date
                            DateFormat df2 = new SimpleDateFormat("H:mm");

                            //Date/time pattern of desired output date
                            DateFormat outputformat = new SimpleDateFormat("K:mm a");

                            //Conversion of input String to date
                            Date date1 = df2.parse(endHour + ":" + endMin);

                            System.out.println(date1);
                            //old date format to new date format
                            output = outputformat.format(date1);

                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }
                        ((TextView) mRootView.findViewById(R.id.eventEndTimeTV)).setText(output);
                        ((TextView) mRootView.findViewById(R.id.eventEndTimeTV)).setTag(endHour + ":" + endMin);
                        ((TextView) mRootView.findViewById(R.id.eventEndDateTV)).setText((endMonth + 1) + "/" + endDay + "/" + endYear);
                        Log.d("AppLog", "End Time: " + endHour + " : " + endMin);
                    }
                    // End-time pick: only the end time label and its tag change, leaving the end
                    // date and the start untouched; the start/end order is checked only when Save
                    // is pressed.
                    if (mEndTimeSet) {
                        String mTime = hour + ":" + mMinute;
                        try {
                            //Date/time pattern of input date
                            DateFormat df = new SimpleDateFormat("H:mm");

                            //Date/time pattern of desired output date
                            DateFormat outputformat = new SimpleDateFormat("K:mm a");


                            //Conversion of input String to date
                            Date date = df.parse(hour + ":" + mMinute);

                            System.out.println(date);
                            //old date format to new date format
                            mTime = outputformat.format(date);

                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }
                        ((TextView) mRootView.findViewById(R.id.eventEndTimeTV)).setText(mTime);
                        ((TextView) mRootView.findViewById(R.id.eventEndTimeTV)).setTag(selectedHour + ":" + selectedMinute);
                    }

                }
            };

    /**
     * Receives the date picked in the activity's date dialog and writes it to the start or end
     * date label according to the flags set by the last date-label click.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {


            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // Labels use month/day/year with no zero padding, the same form the click handlers and
            // the time listener split on "/"; month is 0-based, so a January pick on day 3 gives
            // "1/3/" followed by the year.
            String mDate = (month + 1) + "/" + day + "/" + year;

            // A new start date also overwrites the end date, so right after the pick both labels
            // show the same day; the end time is not changed.
            if (mStartDateSet) {
                ((TextView) mRootView.findViewById(R.id.eventStartDateTV)).setText(mDate);
                ((TextView) mRootView.findViewById(R.id.eventEndDateTV)).setText(mDate);
            }
            if (mEndDateSet) {
                ((TextView) mRootView.findViewById(R.id.eventEndDateTV)).setText(mDate);
            }
        }
    };
    /**
     * Event being edited, set only by newInstance; being static it is shared by all instances, and
     * onResume fills the form from it while the delete button and the edit flow pass it to the
     * activity.
     */
    private static Event mEvent;

    public AddEventFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param isEdit Parameter 1.
     * @return A new instance of fragment AddEventFragment.
     */
    public static AddEventFragment newInstance(boolean isEdit, Event event) {
        AddEventFragment fragment = new AddEventFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_EDIT, isEdit);
        // The event goes into the static field, not the Bundle, so only the boolean travels with
        // the fragment's arguments.
        mEvent = event;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as with the empty constructor, mIsEdit stays false and Save inserts
        // without deleting.
        if (getArguments() != null) {
            mIsEdit = getArguments().getBoolean(ARG_IS_EDIT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_add_event, container, false);
        // Kept so the picker listeners and onResume can look up the labels after this method
        // returns.
        mRootView = rootView;
        HomeActivity.mContext = getActivity();
        // setRetainInstance keeps this instance across activity re-creation; the next line makes
        // it the activity's calendar handler, so the activity can deliver calendar results to
        // onCalendarProcessSuccess.
        setRetainInstance(true);
        ((HomeActivity) getActivity()).mCalendarDataHandler = this;
        mStartDateTV = (TextView) rootView.findViewById(R.id.eventStartDateTV);
        mStartTimeTV = (TextView) rootView.findViewById(R.id.eventStartTimeTV);
        mEndDateTV = (TextView) rootView.findViewById(R.id.eventEndDateTV);
        mEndTimeTV = (TextView) rootView.findViewById(R.id.eventEndTimeTV);
        mTitleET = (EditText) rootView.findViewById(R.id.titleET);
        mDescriptionET = (DEditText) rootView.findViewById(R.id.descET);
        mTitleET.getBackground().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        mDescriptionET.getBackground().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);

        Calendar calendar = Calendar.getInstance();
        // The current date and time are written both to these fields and to the activity's mDay,
        // mMonth, mYear, mHour and mMinute, and the two picker listeners are then handed to the
        // activity, which lets its dialogs call back into this instance.
        day = ((HomeActivity) getActivity()).mDay = calendar.get(Calendar.DATE);
        month = ((HomeActivity) getActivity()).mMonth = calendar.get(Calendar.MONTH);
        year = ((HomeActivity) getActivity()).mYear = calendar.get(Calendar.YEAR);
        // The time picker takes the 0-23 hour; hourDay keeps it too for the default start label
        // and its tag.
        hour = ((HomeActivity) getActivity()).mHour = calendar.get(Calendar.HOUR_OF_DAY);
        hourDay = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = ((HomeActivity) getActivity()).mMinute = calendar.get(Calendar.MINUTE);

        ((HomeActivity) getActivity()).timePickerListener = timePickerListener;
        ((HomeActivity) getActivity()).datePickerListener = pickerListener;

        // The delete button shows only in edit mode; INVISIBLE rather than GONE keeps its space in
        // the layout.
        if (mIsEdit) {
            Button deleteBtn = (Button) rootView.findViewById(R.id.deleteBtn);
            deleteBtn.setVisibility(View.VISIBLE);
        } else {
            Button deleteBtn = (Button) rootView.findViewById(R.id.deleteBtn);
            deleteBtn.setVisibility(View.INVISIBLE);
        }

        Button saveBtn = (Button) rootView.findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.hideKeyboard(mTitleET, getActivity());

                // An empty title stops the save with a message; whitespace alone counts as a title
                // because the text is not trimmed.
                if (mTitleET.getText().toString().length() > 0) {

                    // Both label pairs go through AppUtil.getDate and are compared; when the start
                    // comes after the end a message is shown and nothing is sent, while an equal
                    // start and end are allowed.
                    if (AppUtil.getDate(mStartDateTV.getText().toString(), mStartTimeTV.getText().toString())
                            .compareTo(AppUtil.getDate(mEndDateTV.getText().toString(), mEndTimeTV.getText().toString())) > 0) {
                        showMessage("Start Date Time should be greater than or equal to End Date Time.");
                    } else {
                        // The same label texts are turned into API DateTime values by
                        // AppUtil.getDateTime for saveEvent.
                        saveEvent(mTitleET.getText().toString(), mDescriptionET.getText().toString(),
                                AppUtil.getDateTime(mStartDateTV.getText().toString(), mStartTimeTV.getText().toString()),
                                AppUtil.getDateTime(mEndDateTV.getText().toString(), mEndTimeTV.getText().toString()));
                    }
                } else {
                    showMessage("Title cannot be Blank.");
                }
            }
        });
        // Delete sends mEvent with no EventData; a DELETE success then goes back through
        // onCalendarProcessSuccess.
        Button deleteBtn = (Button) rootView.findViewById(R.id.deleteBtn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode a DELETE success goes back, also after a Save whose calls failed.
                AppUtil.hideKeyboard(mTitleET, getActivity());
                ((HomeActivity) getActivity()).performCalendarOperation(null,
                        CalendarOperation.DELETE_EVENT, mEvent);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These listeners are set here rather than in onCreateView, so they are set again on every
        // resume, replacing the previous ones.
        mDescriptionET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent event) {
                if (action == EditorInfo.IME_ACTION_DONE) {
                    AppUtil.hideKeyboard(mDescriptionET, getActivity());
                }
                // Returning false leaves the IME action to the default handling after the keyboard
                // is hidden.
                return false;
            }
        });

        mRootView.findViewById(R.id.eventStartDateTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((HomeActivity) getActivity()).mDatePicker != null &&
                        mStartDateTV.getText().toString().trim().length() > 0) {
                    // Presets the activity's date picker from the current label, converting the
                    // 1-based label month back to the picker's 0-based month; nothing is preset
                    // until the activity has created its picker.
                    String[] date = mStartDateTV.getText().toString().split("\\/");
                    if (date.length > 2) {
                        int year = Integer.parseInt(date[2]);
                        int month = Integer.parseInt(date[0]);
                        int day = Integer.parseInt(date[1]);
                        ((HomeActivity) getActivity()).mDatePicker.updateDate(year, month - 1, day);
                    }
                }
                // Both date labels open dialog id 1111 and both time labels open 2222, so the
                // flags set next are what tells the listeners which label is meant; they are in
                // place before the user can pick a value.
                getActivity().showDialog(1111);
                mStartDateSet = true;
                mEndDateSet = false;
                mStartTimeSet = false;
                mEndTimeSet = false;
            }
        });
        mRootView.findViewById(R.id.eventStartTimeTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((HomeActivity) getActivity()).mTimePicker != null &&
                        mStartTimeTV.getText().toString().trim().length() > 0) {
                    // The tag, not the text, is split because it holds the 24-hour hour:minute
                    // form; the shown 12-hour text with AM/PM could not be parsed this way.
                    String[] time = mStartTimeTV.getTag().toString().split(":");
                    if (time.length > 0) {
                        int hours = Integer.parseInt(time[0]);
                        int mins = Integer.parseInt(time[1]);
                        ((HomeActivity) getActivity()).mTimePicker.updateTime(hours, mins);
                    }
                }
                ((HomeActivity) getActivity()).showDialog(2222);
                mStartDateSet = false;
                mEndDateSet = false;
                mStartTimeSet = true;
                mEndTimeSet = false;
            }
        });
        mRootView.findViewById(R.id.eventEndDateTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((HomeActivity) getActivity()).mDatePicker != null &&
                        mEndDateTV.getText().toString().trim().length() > 0) {
                    // Same preset as for the start date, taken from the end date label.
                    String[] date = mEndDateTV.getText().toString().split("\\/");
                    if (date.length > 0) {
                        int year = Integer.parseInt(date[2]);
                        int month = Integer.parseInt(date[0]);
                        int day = Integer.parseInt(date[1]);
                        ((HomeActivity) getActivity()).mDatePicker.updateDate(year, month - 1, day);
                    }
                }
                ((HomeActivity) getActivity()).showDialog(1111);
                mStartDateSet = false;
                mEndDateSet = true;
                mStartTimeSet = false;
                mEndTimeSet = false;
            }
        });
        mRootView.findViewById(R.id.eventEndTimeTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((HomeActivity) getActivity()).mTimePicker != null &&
                        mEndTimeTV.getText().toString().trim().length() > 0) {
                    // Presets the picker from the end time tag in 24-hour form, as the start time
                    // click does.
                    String[] time = mEndTimeTV.getTag().toString().split(":");
                    if (time.length > 0) {
                        int hours = Integer.parseInt(time[0]);
                        int mins = Integer.parseInt(time[1]);
                        ((HomeActivity) getActivity()).mTimePicker.updateTime(hours, mins);
                    }
                }
                ((HomeActivity) getActivity()).showDialog(2222);
                mStartDateSet = false;
                mEndDateSet = false;
                mStartTimeSet = false;
                mEndTimeSet = true;
            }
        });


        // This runs on the view's first resume only, so a later resume keeps what was picked: the
        // start and end labels are set to now and now plus 30 minutes, then mEvent's values
        // replace them if present.
        if (mStartDateTV.getText().length() > 0) {
            return;
        }
        // This Calendar is read now, while the start label uses the time captured in onCreateView;
        // the default end is 30 minutes after this reading.
        Calendar c = Calendar.getInstance();
        // Default start text, using the same conversion as the time listener: hourDay 9 and
        // mMinute 7 give "9:07 AM" with the tag "9:7".
        String output = hourDay + ":" + mMinute;
        try {
            //Date/time pattern of input date
            DateFormat df = new SimpleDateFormat("H:mm");

            //Date/time pattern of desired output date
            DateFormat outputformat = new SimpleDateFormat("K:mm a");

            //Conversion of input String to date
            Date date = df.parse(hourDay + ":" + mMinute);

            System.out.println(date);
            //old date format to new date format
            output = outputformat.format(date);

        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        ((TextView) mRootView.findViewById(R.id.eventStartDateTV)).setText((month + 1) + "/" + day + "/" + year);
        ((TextView) mRootView.findViewById(R.id.eventStartTimeTV)).setText(output);
        ((TextView) mRootView.findViewById(R.id.eventStartTimeTV)).setTag(hourDay + ":" + mMinute);

        // Default end is 30 minutes from now
        c.add(Calendar.MINUTE, 30);
        // As in the time listener, the add may cross midnight: at 23:50 the end label shows 0:20
        // AM on the next day.
        int endDay = c.get(Calendar.DATE);
        int endMonth = c.get(Calendar.MONTH);
        int endYear = c.get(Calendar.YEAR);
        // endHour is the 0-23 hour; with endMinute it feeds the H:mm parse and the tag.
        int endHour = c.get(Calendar.HOUR_OF_DAY);
        int endMinute = c.get(Calendar.MINUTE);
        output = endHour + ":" + endMinute;
        try {
            //Date/time pattern of input date
            DateFormat df2 = new SimpleDateFormat("H:mm");

            //Date/time pattern of desired output date
            DateFormat outputformat = new SimpleDateFormat("K:mm a");

            //Conversion of input String to date
            Date date1 = df2.parse(endHour + ":" + endMinute);

            System.out.println(date1);
            //old date format to new date format
            output = outputformat.format(date1);

        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        ((TextView) mRootView.findViewById(R.id.eventEndDateTV)).setText((endMonth + 1) + "/" + endDay + "/" + endYear);
        ((TextView) mRootView.findViewById(R.id.eventEndTimeTV)).setText(output);
        ((TextView) mRootView.findViewById(R.id.eventEndTimeTV)).setTag(endHour + ":" + endMinute);

        // When editing, the event's own values overwrite the defaults just set; a missing summary
        // or description leaves that field as it was.
        if (mEvent != null) {
            if (mEvent.getSummary() != null) {
                mTitleET.setText(mEvent.getSummary());
            }
            if (mEvent.getDescription() != null) {
                mDescriptionET.setText(mEvent.getDescription());
            }
            // Only timed starts are used: getValue gives milliseconds for java.util.Date, and a
            // start without a dateTime keeps the default labels. The tag is rebuilt from AppUtil's
            // hour and minute text so the time click can preset the picker.
            if (mEvent.getStart() != null && mEvent.getStart().getDateTime() != null) {
                ((TextView) mRootView.findViewById(R.id.eventStartDateTV)).setText(AppUtil.getDateOnlyText(new Date(mEvent.getStart().getDateTime().getValue())));
                ((TextView) mRootView.findViewById(R.id.eventStartTimeTV)).setText(AppUtil.getTimeText(new Date(mEvent.getStart().getDateTime().getValue())));
                ((TextView) mRootView.findViewById(R.id.eventStartTimeTV)).setTag(AppUtil.getHourText(new Date(mEvent.getStart().getDateTime().getValue()))
                        + ":" + AppUtil.getMinuteText(new Date(mEvent.getStart().getDateTime().getValue())));
            }
            // The end is filled the same way, independently, so an event with only a timed start
            // keeps the default end 30 minutes from now.
            if (mEvent.getEnd() != null && mEvent.getEnd().getDateTime() != null) {
                ((TextView) mRootView.findViewById(R.id.eventEndDateTV)).setText(AppUtil.getDateOnlyText(new Date(mEvent.getEnd().getDateTime().getValue())));
                ((TextView) mRootView.findViewById(R.id.eventEndTimeTV)).setText(AppUtil.getTimeText(new Date(mEvent.getEnd().getDateTime().getValue())));
                ((TextView) mRootView.findViewById(R.id.eventEndTimeTV)).setTag(AppUtil.getHourText(new Date(mEvent.getEnd().getDateTime().getValue()))
                        + ":" + AppUtil.getMinuteText(new Date(mEvent.getEnd().getDateTime().getValue())));
            }


        }
    }

    @Override
    public void reloadData() {
        super.reloadData();
        // Refreshes the activity's static context each time reloadData is called.
        HomeActivity.mContext = getActivity();
    }


    @Override
    public void moveToNextActivity() {

    }

    public void saveEvent(String title, String description, DateTime startDateTime, DateTime endDateTime) {
        // A fresh EventData is built on each save and kept in the field; both branches copy the
        // title, description and the two DateTimes as given, and the insert passes null where the
        // activity takes an existing event.
        eventData = new EventData();

        // A new event is inserted directly. An edit inserts it first, and the delete of mEvent
        // follows in onCalendarProcessSuccess, so a failed call loses neither event.
        if (!mIsEdit) {
            eventData.mEventTitle = title;
            eventData.mEventDescription = description;
            eventData.mEventStartDate = startDateTime;
            eventData.mEventEndDate = endDateTime;

            ((HomeActivity) getActivity()).performCalendarOperation(eventData, CalendarOperation.INSERT_EVENT, null);
        } else {
            eventData.mEventTitle = title;
            eventData.mEventDescription = description;
            eventData.mEventStartDate = startDateTime;
            eventData.mEventEndDate = endDateTime;

            // Editing inserts the new event first; the old one is deleted in onCalendarProcessSuccess
            ((HomeActivity) getActivity()).performCalendarOperation(eventData, CalendarOperation.INSERT_EVENT, null);
        }
    }

    /**
     * In edit mode, an INSERT success with eventData set starts the DELETE of mEvent, and a DELETE or
     * UPDATE success goes back. Outside edit mode, any of the three successes goes back.
     */
    @Override
    public void onCalendarProcessSuccess(List<Event> eventList, CalendarOperation calendarOperation) {
        // Callbacks are ignored unless this fragment is visible or its menu is visible, so a
        // hidden instance does not trigger calls or navigation.
        if (isMenuVisible() || isVisible()) {
            if (mIsEdit) {
                if (calendarOperation == CalendarOperation.INSERT_EVENT) {
                    // A null eventData means this instance has not run saveEvent, so the insert is
                    // not treated as the first half of an edit and the fragment just goes back.
                    if (eventData != null) {
                        ((HomeActivity) getActivity()).performCalendarOperation(null, CalendarOperation.DELETE_EVENT, mEvent);
                    } else {
                        ((HomeActivity) getActivity()).onBackPressed();
                    }
                } else if (calendarOperation == CalendarOperation.DELETE_EVENT || calendarOperation == CalendarOperation.UPDATE_EVENT) {
                    ((HomeActivity) getActivity()).onBackPressed();
                }
            } else {
                // Any other CalendarOperation value leaves the form open; eventList is not read.
                if (calendarOperation == CalendarOperation.INSERT_EVENT || calendarOperation == CalendarOperation.UPDATE_EVENT ||
                        calendarOperation == CalendarOperation.DELETE_EVENT) {
                    ((HomeActivity) getActivity()).onBackPressed();
                }
            }
        }
    }
}
