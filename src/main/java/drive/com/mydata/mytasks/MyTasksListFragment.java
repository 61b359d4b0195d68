/*
 * Lists the calendar's events by asking HomeActivity to run a LIST_EVENTS calendar operation with
 * this fragment as its result handler. The answer comes back through onCalendarProcessSuccess,
 * which replaces mEvents and refreshes the adapter, and the adapter draws its rows straight from
 * mEvents. Tapping a row opens AddEventFragment in edit mode with that event; the Add button opens
 * it empty, in new mode. The list loads again when the view is created, when Refresh is tapped and
 * when reloadData is called.
 */
package drive.com.mydata.mytasks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Event;

import drive.com.HomeActivity;
import drive.com.infrastructure.ICalendarDataHandler;
import drive.com.model.BaseFragment;
import drive.com.model.CalendarOperation;
import drive.com.sampledrive.R;
import drive.com.util.AppUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * My Tasks: the calendar's events; a row opens it for editing, Add opens a new one.
 */
public class MyTasksListFragment extends BaseFragment implements ICalendarDataHandler {

    ListView mTasksLV;
    /**
     * Starts empty so the adapter reports zero rows until the first result arrives. Each list
     * result replaces the whole list.
     */
    List<Event> mEvents = new ArrayList<>();
    TasksAdapter mAdapter;

    public static MyTasksListFragment newInstance(String param1, String param2) {
        return new MyTasksListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_tasks, container, false);
        mTasksLV = (ListView) view.findViewById(R.id.tasksLV);
        mAdapter = new TasksAdapter();
        mTasksLV.setAdapter(mAdapter);
        mTasksLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The click position indexes mEvents directly, because the adapter's rows are drawn
            // from that same list in the same order.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((HomeActivity) getActivity()).addFragment(getChildFragmentManager(),
                        AddEventFragment.newInstance(true, mEvents.get(position)), R.id.homeContainer, 1);
            }
        });
        view.findViewById(R.id.addNewBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).addFragment(getChildFragmentManager(),
                        AddEventFragment.newInstance(false, null), R.id.homeContainer, 1);
            }
        });
        view.findViewById(R.id.refreshBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadEvents();
            }
        });
        // Every time the view is created the events are loaded again, so coming back to this
        // screen shows the calendar as it is now.
        loadEvents();
        return view;
    }

    /**
     * The activity's static context and its handler are pointed at this fragment before the
     * operation starts. That order makes sure the LIST_EVENTS result is delivered to this
     * fragment's onCalendarProcessSuccess.
     */
    void loadEvents() {
        HomeActivity activity = (HomeActivity) getActivity();
        HomeActivity.mContext = activity;
        activity.mCalendarDataHandler = this;
        activity.performCalendarOperation(null, CalendarOperation.LIST_EVENTS, null);
    }

    /**
     * An event was added, edited or deleted on top of this screen.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        loadEvents();
    }

    @Override
    public void onCalendarProcessSuccess(List<Event> events, CalendarOperation operation) {
        // Only list results update the screen; this fragment ignores the results of any other
        // operation.
        if (operation == CalendarOperation.LIST_EVENTS) {
            // The received list is stored as it is, not copied, and the adapter reads from it on
            // every row.
            mEvents = events;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void moveToNextActivity() {
    }

    class TasksAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mEvents.size();
        }

        @Override
        public Object getItem(int position) {
            return mEvents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows reuse the expense list's row layout: textView shows the event's summary and
                // textView1 shows when it starts.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.expense_list_item, parent, false);
            }
            Event event = mEvents.get(position);
            ((TextView) convertView.findViewById(R.id.textView)).setText(event.getSummary());
            // An event with no start shows an empty time.
            String when = "";
            if (event.getStart() != null) {
                // Timed events carry a dateTime and all-day events carry only a date, so dateTime
                // is preferred and date is the fallback.
                DateTime start = event.getStart().getDateTime() != null ? event.getStart().getDateTime() : event.getStart().getDate();
                if (start != null) {
                    // An all-day start is shown as its RFC 3339 date text. A timed start goes
                    // through AppUtil.getDateText and shows in the "M/d/yyyy K:mm a" form.
                    when = start.isDateOnly() ? start.toStringRfc3339() : AppUtil.getDateText(new Date(start.getValue()));
                }
            }
            ((TextView) convertView.findViewById(R.id.textView1)).setText(when);
            return convertView;
        }
    }
}
