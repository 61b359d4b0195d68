/*
 * Shows a list of either lawyers or clients, chosen by a boolean intent extra, fetched from the
 * server as a JSON array and drawn by an inner adapter. onCreate reads the extra, sets the title
 * and attaches an empty list to the adapter. onStart then sends a GET to the matching getAll
 * endpoint, with this activity as the response handler. onSuccess refills that shared list and
 * notifies the adapter, whose getCount and getView read the same list. The add button and each
 * row's edit button both open AddClientActivity with the same flag, and the edit button also
 * passes the row's record.
 */
package drive.pi.videochat.lawyer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import drive.pi.videochat.util.WebUrlConstants;
import drive.pi.videochat.R;
import drive.pi.videochat.baseinterface.IWebCallResponseHandler;
import drive.pi.videochat.client.AddClientActivity;
import drive.pi.videochat.model.ClientLawyer;
import drive.pi.videochat.util.AppUtil;
import drive.pi.videochat.util.VideoConstants;
import drive.pi.videochat.util.WebCallType;
import drive.pi.videochat.webservice.WebCallHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LawyerListActivity extends Activity implements IWebCallResponseHandler {

    ListView mHomeLV;
    private ArrayList<ClientLawyer> mHomeArr;
    LawyerAdapter lawyerAdapter;
    /**
     * Stays false when the intent has no extras, so such a launch shows clients and queries the
     * customer endpoint.
     */
    boolean mIsLawyer = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lawyer_list);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.mIsLawyer = extras.getBoolean(VideoConstants.ISLAWYER);
        }
        if(mIsLawyer)
            ((TextView) findViewById(R.id.titleTV)).setText(getString(R.string.lawyer_list));
        else
            ((TextView) findViewById(R.id.titleTV)).setText(getString(R.string.client_list));

        // The list must exist before the adapter is attached, because getCount reads its size as
        // soon as the ListView asks for it.
        mHomeArr = new ArrayList<ClientLawyer>();
        mHomeLV = (ListView) findViewById(R.id.homeList);
        lawyerAdapter = new LawyerAdapter();
        mHomeLV.setAdapter(lawyerAdapter);

        findViewById(R.id.addCustomerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AddClientActivity.class);
                intent.putExtra(VideoConstants.ISLAWYER, mIsLawyer);
                startActivity(intent);
            }
        });
    }

    /**
     * Fetching here rather than in onCreate means the list reloads each time the screen becomes
     * visible, including on return from AddClientActivity after an add or an edit.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (AppUtil.isInternetAvailable(LawyerListActivity.this)) {
            WebCallHandler webCallHandler = null;
            if(mIsLawyer)
                webCallHandler = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/lawyer/getAll", null, this, true, WebCallType.GET);
            else
                webCallHandler = new WebCallHandler(WebUrlConstants.SERVER_URL + "/api/customer/getAll", null, this, true, WebCallType.GET);

            if (AppUtil.isInternetAvailable(LawyerListActivity.this)) {
                webCallHandler.setResponseHandler(this);
                webCallHandler.execute();
            }
        }
    }

    @Override
    public void onSuccess(String resultString) {
        if (resultString != null && resultString.length() > 0) {
            try {
                if (mHomeArr == null)
                    mHomeArr = new ArrayList<ClientLawyer>();
                // Clearing first makes each response replace the list rather than append to it.
                mHomeArr.clear();
                JSONArray jsArray = new JSONArray(resultString);

                for (int i = 0; i < jsArray.length(); i++) {
                    ClientLawyer clientLawyer = new ClientLawyer();
                    if (((JSONObject) jsArray.get(i)).has("clientId"))
                        clientLawyer.id = ((JSONObject) jsArray.get(i)).getInt("clientId");

                    // This check runs after the clientId check, so a record carrying both keys
                    // keeps the lawyerId; a record with neither keeps the default id.
                    if (((JSONObject) jsArray.get(i)).has("lawyerId"))
                        clientLawyer.id = ((JSONObject) jsArray.get(i)).getInt("lawyerId");

                    // These getters throw JSONException on a missing key, which ends the loop;
                    // records parsed before that point stay in the list.
                    clientLawyer.adminId = ((JSONObject) jsArray.get(i)).getInt("adminId");
                    clientLawyer.mFirstName = ((JSONObject) jsArray.get(i)).getString("firstName");
                    clientLawyer.mLastName = ((JSONObject) jsArray.get(i)).getString("lastName");
                    clientLawyer.mPhone = ((JSONObject) jsArray.get(i)).getString("phoneNumber");
                    clientLawyer.mEmail = ((JSONObject) jsArray.get(i)).getString("email");
                    mHomeArr.add(clientLawyer);
                }
            } catch (JSONException e) {
            }
            // This runs whether or not parsing finished, so the ListView shows whatever the list
            // holds.
            lawyerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure() {

    }

    /**
     * Binds the activity's list to rows that each hold a name label and an edit button, and reuses
     * row views through a holder stored in each view's tag.
     */
    class LawyerAdapter extends BaseAdapter {
        LayoutInflater mLayoutInflater;

        public LawyerAdapter() {
            mLayoutInflater = LayoutInflater.from(LawyerListActivity.this);
        }

        @Override
        public int getCount() {
            return mHomeArr.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Caches a row's child views so that a recycled row skips the findViewById lookups.
         */
        class ViewHolder {
            TextView textView;
            Button button;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.lawyer_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
                viewHolder.button = (Button) convertView.findViewById(R.id.editBtn);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();
            // Joins first and last name with one space, so "Ann" and "Lee" become "Ann Lee".
            viewHolder.textView.setText(mHomeArr.get(position).mFirstName + " " + mHomeArr.get(position).mLastName);
            // The listener is set again on every bind because a recycled row may last have shown
            // another position; the captured final position chooses which record goes to the
            // editor.
            viewHolder.button.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), AddClientActivity.class);
                    intent.putExtra(VideoConstants.ISLAWYER, mIsLawyer);
                    intent.putExtra(VideoConstants.CUSTOMEROBJ, mHomeArr.get(position));
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
