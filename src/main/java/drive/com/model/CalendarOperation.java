/*
 * Calendar operation kinds passed along with results to ICalendarDataHandler.
 */
package drive.com.model;

public enum CalendarOperation {
    INSERT_EVENT,
    UPDATE_EVENT,
    DELETE_EVENT,
    LIST_EVENTS
}
