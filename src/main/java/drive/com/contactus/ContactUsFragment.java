/*
 * Shows a contact list whose labels come from the contactusArr resource and whose icons are fixed
 * by row position. onCreateView loads the labels, the phone string and the URL array, then binds
 * HomeAdapter to the list. The adapter reads the labels from the static mHomeArr field. A tap on
 * the first row opens the dialer with the phone number. A tap on any other row asks HomeActivity
 * to push a WebFragment with the matching URL into homeContainer through this fragment's child
 * fragment manager.
 */
package drive.com.contactus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import drive.com.model.BaseFragment;
import drive.com.sampledrive.R;

/**
 * A fragment representing a list of Items.
 */
public class ContactUsFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Static, so the array is shared by every instance of this fragment and outlives any one of
     * them; the adapter reads it on each getCount and getView call.
     */
    private static String[] mHomeArr;

    /**
     * Loaded in onCreateView; index i holds the URL for list row i + 1.
     */
    private String[] mContactUsUrlArr;

    private String mCallUsNo;

    ListView mHomeLV;

    /**
     * The items are only written to the static mHomeArr and no arguments bundle is set.
     * onCreateView later overwrites mHomeArr with the resource array, so the labels shown are the
     * resource ones.
     */
    public static ContactUsFragment newInstance(String[] items) {
        ContactUsFragment fragment = new ContactUsFragment();
        mHomeArr = items;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        // Points HomeActivity's shared static context at this fragment's activity each time the
        // view is built.
        HomeActivity.mContext=getActivity();
        // Replaces whatever newInstance stored, and runs before the adapter below is created.
        mHomeArr = getResources().getStringArray(R.array.contactusArr);
        mCallUsNo = getString(drive.pi.videochat.R.string.contactus_call);
        mContactUsUrlArr = getActivity().getResources().getStringArray(R.array.contactUsUrlArr);
        mHomeLV = (ListView) view.findViewById(R.id.homeList);
        HomeAdapter homeAdapter = new HomeAdapter();
        mHomeLV.setAdapter(homeAdapter);
        mHomeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the phone row. Every other row maps one slot down into
                // mContactUsUrlArr, so row 3 opens URL index 2. The URL array needs one entry
                // fewer than the label array.
                if (position != 0) {
                    ((HomeActivity)getActivity()).addFragment(getChildFragmentManager(),WebFragment.newInstance(mContactUsUrlArr[position-1]),R.id.homeContainer,2);
                } else {
                    // ACTION_DIAL only fills in the dialer without placing the call, so this path
                    // has no call-phone permission check, unlike HomeFragment's call row.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + getString(drive.pi.videochat.R.string.contactus_call)));
                    startActivity(callIntent);
                }
            }
        });
        return view;
    }

    class HomeAdapter extends BaseAdapter{

        LayoutInflater mLayoutInflater;

        public HomeAdapter(){
            mLayoutInflater = LayoutInflater.from(getActivity());
        }
        @Override
        public int getCount() {
            // A null label array yields an empty list instead of a crash.
            return mHomeArr != null ? mHomeArr.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // Item objects and ids are not needed, because the click listener works from the row
            // position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The view holder caches the two child views on the row's tag, so a recycled row skips
            // the findViewById lookups.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.home_list_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView)convertView.findViewById(R.id.textView);
                holder.imageView  = (ImageView)convertView.findViewById(R.id.iconImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.textView.setText(mHomeArr[position]);
            // Icons are tied to positions 0 to 9, not to label text, so reordering contactusArr
            // without reordering these cases pairs labels with other icons.
            switch (position) {
                case 0:
                    holder.imageView.setBackgroundResource(R.drawable.contactus_icon2);
                    break;
                case 1:
                    holder.imageView.setBackgroundResource(R.drawable.contactus_icon3);
                    break;
                case 2:
                    holder.imageView.setBackgroundResource(R.drawable.contactus_icon1);
                    break;
                case 3:
                    holder.imageView.setBackgroundResource(R.drawable.facebook_icon);
                    break;
                case 4:
                    holder.imageView.setBackgroundResource(R.drawable.twitter_icon);
                    break;
                case 5:
                    holder.imageView.setBackgroundResource(R.drawable.linkedin_icon);
                    break;
                case 6:
                    holder.imageView.setBackgroundResource(R.drawable.pintrest_icon);
                    break;
                case 7:
                    holder.imageView.setBackgroundResource(R.drawable.bbbseal);
                    break;
                case 8:
                    holder.imageView.setBackgroundResource(R.drawable.martindale);
                    break;
                case 9:
                    holder.imageView.setBackgroundResource(R.drawable.avvo);
                    break;

                // Rows 10 and up, for example an eleventh label, all get the information icon.
                default:
                    holder.imageView.setBackgroundResource(R.drawable.information_icon);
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
