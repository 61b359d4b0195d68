/*
 * Callback receiving calendar Event results tagged with the CalendarOperation that produced them.
 */
package drive.com.infrastructure;

import com.google.api.services.calendar.model.Event;

import drive.com.model.CalendarOperation;

import java.util.List;

public interface ICalendarDataHandler extends IActivityNavigationHandler {
    public void onCalendarProcessSuccess(List<Event> resultList, CalendarOperation pCalendarOperation);
}
