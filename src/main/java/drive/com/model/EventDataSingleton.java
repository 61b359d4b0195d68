/*
 * Keeps one static EventDataSingleton that getInstance always returns, so every caller shares its
 * mEvent slot.
 */
package drive.com.model;

import com.google.api.services.calendar.model.Event;

public class EventDataSingleton {

    private static EventDataSingleton mEventDataSingleton = new EventDataSingleton();
    public EventDataSingleton(){

    }
    public static EventDataSingleton getInstance(){
        return mEventDataSingleton;
    }

    public Event mEvent;
}
