/*
 * Home menu whose entries depend on the signed-in role read from UserInfo: admins, lawyers and
 * customers each get a different string array, and only admins see the header. The row position
 * drives both the icon chosen in HomeAdapter.getView and the screen launched on click, so the
 * order of each role's array must match the switch cases in both places. Sign-off logs the user
 * out through UserInfo and then closes this screen.
 */
package drive.pi.videochat.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import drive.pi.videochat.R;
import drive.pi.videochat.appointment.CompletedAppointmentsActivity;
import drive.pi.videochat.appointment.DownloadReportActivity;
import drive.pi.videochat.appointment.UpcomingAppointmentsActivity;
import drive.pi.videochat.lawyer.LawyerListActivity;
import drive.pi.videochat.model.UserInfo;
import drive.pi.videochat.mydetails.MyDetailsActivity;
import drive.pi.videochat.util.VideoConstants;

public class VideoHomeActivity extends Activity{

    ListView mHomeLV;

    /**
     * Labels for the current role; stays null if none of the three role checks passes.
     */
    private String[] mHomeArr;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_home);

        // The header is hidden first and shown again only for admins.
        findViewById(R.id.headerTV).setVisibility(View.GONE);

        // Checks run in the order admin, lawyer, customer, so the first one that holds chooses the
        // array.
        if(UserInfo.getInstance(this).isAdmin()) {
            mHomeArr = getResources().getStringArray(R.array.adminHomeArr);
            findViewById(R.id.headerTV).setVisibility(View.VISIBLE);
        } else if(UserInfo.getInstance(this).isLawyer()){
            mHomeArr = getResources().getStringArray(R.array.lawyerHomeArr);
        } else if(UserInfo.getInstance(this).isCustomer()){
            mHomeArr = getResources().getStringArray(R.array.clientHomeArr);
        }

        mHomeLV = (ListView)findViewById(R.id.homeList);
        HomeAdapter homeAdapter = new HomeAdapter();
        mHomeLV.setAdapter(homeAdapter);

        mHomeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position alone picks the target screen, because the adapter returns null items
                // and zero ids.
                switch (position){
                    // Admins get the lawyer list; other roles get their upcoming appointments,
                    // tagged with their user type string.
                    case 0:
                        if(UserInfo.getInstance(view.getContext()).isAdmin()) {
                            Intent lawyerIntent = new Intent(view.getContext(), LawyerListActivity.class);
                            lawyerIntent.putExtra(VideoConstants.ISLAWYER, true);
                            startActivity(lawyerIntent);
                        }else{
                            Intent upcomingIntent = new Intent(view.getContext(), UpcomingAppointmentsActivity.class);
                            upcomingIntent.putExtra(VideoConstants.CUSTTYPE, UserInfo.getInstance(view.getContext()).getUserTypeStr());
                            startActivity(upcomingIntent);
                        }
                        break;

                    case 1:
                        if(UserInfo.getInstance(view.getContext()).isAdmin()) {
                            // The same list screen opened with ISLAWYER false shows clients
                            // instead of lawyers.
                            Intent clientIntent = new Intent(view.getContext(), LawyerListActivity.class);
                            clientIntent.putExtra(VideoConstants.ISLAWYER, false);
                            startActivity(clientIntent);
                        } else{
                            startActivity(new Intent(view.getContext(), MyDetailsActivity.class));
                        }
                        break;

                    // Position 2 launches a screen only for admins; for other roles the click does
                    // nothing.
                    case 2:
                        if(UserInfo.getInstance(view.getContext()).isAdmin()) {
                            Intent appointIntent = new Intent(view.getContext(), UpcomingAppointmentsActivity.class);
                            appointIntent.putExtra(VideoConstants.CUSTTYPE, UserInfo.getInstance(view.getContext()).getUserTypeStr());
                            startActivity(appointIntent);
                        }
                        break;

                    // Positions 3 and 4 launch for any role whose array is long enough to contain
                    // them.
                    case 3:
                        startActivity(new Intent(view.getContext(), DownloadReportActivity.class));
                        break;

                    case 4:
                        startActivity(new Intent(view.getContext(), CompletedAppointmentsActivity.class));
                        break;
                }
            }
        });


        Button signOff = (Button) findViewById(R.id.signOffBtn);
        signOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user state is cleared through UserInfo before the home screen closes.
                UserInfo.getInstance(v.getContext()).logOff();

                finish();
            }
        });
    }

    /**
     * Adapter over mHomeArr that reuses row views by keeping a ViewHolder in each view's tag.
     */
    class HomeAdapter extends BaseAdapter {

        LayoutInflater mLayoutInflater;
        class ViewHolder{
            TextView textView;
            ImageView imageView;
        }

        public HomeAdapter(){
            mLayoutInflater = LayoutInflater.from(VideoHomeActivity.this);
        }

        @Override
        public int getCount() {
            return mHomeArr.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vh = null;
            // Child views are looked up only when a new row is inflated; recycled rows carry their
            // holder in the tag.
            if(view==null){
                view = mLayoutInflater.inflate(R.layout.home_list_item, null);
                vh = new ViewHolder();
                vh.textView = (TextView) view.findViewById(R.id.textView);
                vh.imageView = (ImageView) view.findViewById(R.id.iconImage);
                view.setTag(vh);
            } else{
                vh = (ViewHolder) view.getTag();
            }

            vh.textView.setText(mHomeArr[i]);

            // Icon choice mirrors the click cases for positions 0 to 3; no case sets an icon for
            // later rows.
            switch (i){
                case 0:
                    if(UserInfo.getInstance(view.getContext()).isAdmin()) {
                        vh.imageView.setBackgroundResource(R.drawable.lawyer);
                    }else{
                        vh.imageView.setBackgroundResource(R.drawable.appointment);
                    }
                    break;

                case 1:
                    if(UserInfo.getInstance(view.getContext()).isAdmin()) {
                        vh.imageView.setBackgroundResource(R.drawable.client);
                    } else{
                        vh.imageView.setBackgroundResource(R.drawable.mydetails);
                    }
                    break;

                case 2:
                    if(UserInfo.getInstance(view.getContext()).isAdmin()) {
                        vh.imageView.setBackgroundResource(R.drawable.appointment);
                    }else{
                        vh.imageView.setBackgroundResource(R.drawable.mydetails);
                    }
                    break;

                case 3:
                    vh.imageView.setBackgroundResource(R.drawable.download_report);
                    break;
            }

            return view;
        }
    }
}
