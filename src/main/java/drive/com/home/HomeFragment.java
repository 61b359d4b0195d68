/*
 * Renders the app's main menu from a label array and routes each row tap, by position, to a
 * screen. The targets are a video chat activity, a phone call, the divorce information menu, an
 * external child support page, the asset and debt screen, several web pages, a referral form and a
 * how-to screen. Screens that stay in the app are pushed by HomeActivity.addFragment into
 * homeContainer through this fragment's child fragment manager. The About row hides the activity's
 * title bar, and reloadData shows it again. newInstance keeps a single static instance, so later
 * calls hand back the same fragment.
 */
package drive.com.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import drive.com.HomeActivity;
import drive.com.WebFragment;
import drive.com.home.assetdebit.AssetDebitMain;
import drive.com.model.BaseFragment;
import drive.com.sampledrive.R;
import drive.com.util.AppUtil;
import drive.com.util.Constants;
import drive.pi.videochat.home.VideoHomeActivity;
import drive.pi.videochat.login.VideoLoginActivity;
import drive.pi.videochat.model.UserInfo;

/**
 * A fragment representing a list of Items.
 */
public class HomeFragment extends BaseFragment {
    private static final String ARG_ITEMS = "column-count";

    FragmentManager fragmentManager;
    private String[] mHomeArr;
    ActionBar mActionBar;
    ListView mHomeLV;

    /**
     * Static and written by every newInstance call, so the last value passed applies to the one
     * shared fragment.
     */
    static boolean mIsHome;

    static HomeFragment fragment;

    /**
     * Creates the fragment only on the first call. Later calls reuse it and replace its arguments
     * bundle with the new items.
     */
    public static HomeFragment newInstance(String[] items, boolean mIsHome) {
        if(fragment==null){
            fragment=new HomeFragment();
        }
        HomeFragment.mIsHome=mIsHome;
        Bundle args = new Bundle();
        args.putStringArray(ARG_ITEMS, items);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The labels are read from the arguments here, so items set by a later newInstance
            // call reach the list only when onCreate runs again.
            mHomeArr = getArguments().getStringArray(ARG_ITEMS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_item_list, container, false);
        HomeActivity.mContext=getActivity();
        mActionBar = ((HomeActivity)getActivity()).getSupportActionBar();
        mHomeLV = (ListView) view.findViewById(R.id.homeList);
        HomeAdapter homeAdapter = new HomeAdapter();
        fragmentManager = getChildFragmentManager();

        mHomeLV.setAdapter(homeAdapter);
        mHomeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cases follow list positions, so the label order in the array passed to
                // newInstance must match this table; positions above 8 do nothing.
                switch (position) {
                    case 7:
                        ((HomeActivity)getActivity()).addFragment(getChildFragmentManager(),ReferFirmFragment.newInstance("",""),R.id.homeContainer,0);
                        break;
                    case 8:
                        ((HomeActivity)getActivity()).addFragment(getChildFragmentManager(),HowToHomeFrag.newInstance(),R.id.homeContainer,0);
                        break;
                    case 6:
                       ((HomeActivity)getActivity()).addFragment(getChildFragmentManager(),WebFragment.newInstance(getString(R.string.orderOurBookUrl)),R.id.homeContainer,0);
                        break;
                    // The title bar is hidden before the About page is pushed, and reloadData
                    // shows it again when this fragment is reloaded.
                    case 5:
                        ((HomeActivity)getActivity()).hideTitleBar();
                       ((HomeActivity)getActivity()).addFragment(getChildFragmentManager(),WebFragment.newInstance(getString(R.string.aboutFirmUrl)),R.id.homeContainer,0);
                        break;
                    case 4:
                       ((HomeActivity)getActivity()).addFragment(getChildFragmentManager(),AssetDebitMain.newInstance("",""),R.id.homeContainer,0);
                        break;
                    // Unlike the other web rows, this one leaves the app for whatever activity
                    // handles the URL.
                    case 3:
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.childSupportUrl)));
                        startActivity(i);
                        break;
                    // Passes null URLs and index -1 so the divorce fragment starts in menu mode,
                    // where taps only push nested lists and never read the URL array.
                    case 2:
                        ((HomeActivity)getActivity()).addFragment(getChildFragmentManager(),DivorceInfoMainFragment.newInstance(getActivity().getResources().getStringArray(R.array.divorceInfoArr1),null,-1,true),R.id.homeContainer,0);
                        break;
                    case 1:
                        // The call is placed from this tap only when the permission is already
                        // held; otherwise the tap just requests it.
                        if (AppUtil.isPermissionAvailable(getActivity(), Constants.CALL_PHONE_ACTION)) {
                            AppUtil.makeACall(getActivity(), getString(R.string.home_call));
                        } else {
                            AppUtil.requestCallPermession(getActivity());
                        }
                        break;
                    case 0:
                        // Logged-in users go straight to the video home screen, and everyone else
                        // is sent to the video login screen.
                        if (UserInfo.getInstance(view.getContext()).isLoggedIn()) {
                            startActivity(new Intent(view.getContext(), VideoHomeActivity.class));
                        } else {
                            startActivity(new Intent(view.getContext(), VideoLoginActivity.class));
                        }
                        break;
                }
            }
        });
        return view;
    }

    @Override
    public void reloadData() {
        // Calls super first, then restores the title bar that row 5 may have hidden, and re-points
        // HomeActivity's shared static context at the current activity.
        super.reloadData();
        ((HomeActivity)getActivity()).showTitleBar();
        HomeActivity.mContext=getActivity();
    }

    class HomeAdapter extends BaseAdapter{

        LayoutInflater mLayoutInflater;

        public HomeAdapter(){
            mLayoutInflater = LayoutInflater.from(getActivity());
        }
        @Override
        public int getCount() {
            // The items array passed to newInstance must not be null, because its length is read
            // without a check.
            return mHomeArr.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // On the first build of a row view, the two child views are looked up once and stored
            // in a ViewHolder on the tag; recycled rows reuse them.
            if(convertView == null){
                convertView = mLayoutInflater.inflate(R.layout.home_list_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView)convertView.findViewById(R.id.textView);
                holder.imageView  = (ImageView)convertView.findViewById(R.id.iconImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.textView.setText(mHomeArr[position]);
            // No row shows the alimony calculator (case 3), so from row 3 on a row takes the next
            // case's icon; rows 0 to 8 set an icon.
            switch (position < 3 ? position : position + 1) {
                case 0:
                    // The video icon comes from the video chat module's resources, not from this
                    // app's R class.
                    holder.imageView.setBackgroundResource(drive.pi.videochat.R.drawable.video_icon);
                    break;
                case 1:
                    holder.imageView.setBackgroundResource(R.drawable.contactus_icon2);
                    break;
                case 2:
                    holder.imageView.setBackgroundResource(R.drawable.divorce_home_icon);
                    break;
                case 3:
                    holder.imageView.setBackgroundResource(R.drawable.alimony_calculator_home_icon);
                    break;
                // Reached from row 3, whose tap opens the child support page, so the icon and the
                // action agree.
                case 4:
                    holder.imageView.setBackgroundResource(R.drawable.child_support_icon);
                    break;
                case 5:
                    holder.imageView.setBackgroundResource(R.drawable.asset_debit_icon);
                    break;
                case 6:
                    holder.imageView.setBackgroundResource(R.drawable.about_our_firm);
                    break;
                case 7:
                    holder.imageView.setBackgroundResource(R.drawable.mydata1);
                    break;
                case 8:
                    holder.imageView.setBackgroundResource(R.drawable.refer_our_firm);
                    break;
                // Reached only by row 8, the how-to row, which gets the question mark icon.
                case 9:
                    holder.imageView.setBackgroundResource(R.drawable.questionmark);
                    break;
            }

            return convertView;
        }

        class ViewHolder{
            TextView textView;
            ImageView imageView;
        }
    }

}
