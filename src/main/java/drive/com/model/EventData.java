/*
 * Mutable holder for the fields of a calendar event. Its attendee and reminder lists start empty
 * rather than null.
 */
package drive.com.model;

import com.google.api.client.util.DateTime;

import java.util.ArrayList;

public class EventData {

    public String mEventTitle;
    public DateTime mEventStartDate;
    public DateTime mEventEndDate;
    public ArrayList<String> mEventAttendeeList = new ArrayList<>();
    public String mEventDescription;
    public String mEventLocation;
    public String mTimeZone;
    public ArrayList<ReminderType> mReminderTypeList = new ArrayList<>();
    /**
     * Inner (non-static) class, so creating one needs an enclosing EventData instance.
     */
    public class ReminderType{
        public String mType;
        public int mMinutes;
    }
}
