/*
 * Shows a list of labels that works in one of two modes, chosen by the index passed to
 * newInstance. With a negative index the rows are a fixed menu. Rows 0 to 4 each push a new
 * instance of this fragment, loaded with a resource pair of label and URL arrays and with that
 * row's position as its index, so the new list runs in the second mode. With an index of zero or
 * more, tapping row n opens mUrlArr[n], either in an external viewer or in a WebFragment pushed
 * through HomeActivity into homeContainer. Arguments are copied into fields in onCreate, and the
 * adapter and click handler then read those fields.
 */
package drive.com.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
public class DivorceInfoMainFragment extends BaseFragment {
    private static final String ARG_ITEMS = "column-count";
    private static final String ARG_URL_ARRAY = "column-ARG_URL_ARRAY";
    private static final String ARG_MAIN = "column-ARG_MAIN";
    private static final String ARG_INDEX = "column-ARG_INDEX";

    FragmentManager fragmentManager;
    private String[] mHomeArr;
    private String[] mUrlArr;
    /**
     * A negative value selects menu mode, and HomeFragment passes -1. Nested lists get their
     * parent row's position, 0 to 4, so they always run in URL mode.
     */
    int rowIndex;
    /**
     * Only consulted for menu row 3.
     */
    boolean mIsMain;

    ListView mHomeLV;

    /**
     * Holds only the instance created by the latest newInstance call; each call replaces it.
     */
    static DivorceInfoMainFragment fragment;

    /**
     * urls may be null in menu mode, because that mode never reads mUrlArr. In URL mode, urls
     * needs at least as many entries as items, because row n reads urls[n].
     */
    public static DivorceInfoMainFragment newInstance(String[] items,String[] urls,int selectedIndex,boolean isMain) {
        fragment = new DivorceInfoMainFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_ITEMS, items);
        args.putStringArray(ARG_URL_ARRAY,urls);
        args.putBoolean(ARG_MAIN,isMain);
        args.putInt(ARG_INDEX,selectedIndex);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: null arrays and index 0, which selects
        // URL mode.
        if (getArguments() != null) {
            mHomeArr = getArguments().getStringArray(ARG_ITEMS);
            mUrlArr = getArguments().getStringArray(ARG_URL_ARRAY);
            rowIndex = getArguments().getInt(ARG_INDEX);
            mIsMain = getArguments().getBoolean(ARG_MAIN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_item_list, container, false);
        HomeActivity.mContext=getActivity();
        mHomeLV = (ListView) view.findViewById(R.id.homeList);
        HomeAdapter homeAdapter = new HomeAdapter();
        fragmentManager = getChildFragmentManager();

        mHomeLV.setAdapter(homeAdapter);
        mHomeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions above 4 match no case, so a sixth or later menu row does nothing when
                // tapped.
                if(rowIndex<0) {
                    switch (position) {
                        case 4:
                            ((HomeActivity) getActivity()).addFragment(getChildFragmentManager(), DivorceInfoMainFragment.newInstance(getActivity().getResources().getStringArray(R.array.childSupportBasicsArr), getActivity().getResources().getStringArray(R.array.childSupportBasicsUrlArr), position, false), R.id.homeContainer, 0);
                            break;
                        case 3:
                            // For the main menu, row 3 opens the familySupport page directly.
                            // Otherwise it opens a child support list built from the
                            // childSupportArr pair.
                            if (mIsMain) {
                                ((HomeActivity) getActivity()).addFragment(getChildFragmentManager(), WebFragment.newInstance(getActivity().getResources().getString(R.string.familySupport)), R.id.homeContainer, 0);
                            } else {
                                ((HomeActivity) getActivity()).addFragment(getChildFragmentManager(), DivorceInfoMainFragment.newInstance(getActivity().getResources().getStringArray(R.array.childSupportArr), getActivity().getResources().getStringArray(R.array.childSupportUrlArr), position, false), R.id.homeContainer, 0);
                            }
                            break;
                        case 2:
                            ((HomeActivity) getActivity()).addFragment(getChildFragmentManager(), DivorceInfoMainFragment.newInstance(getActivity().getResources().getStringArray(R.array.childCustodyArr), getActivity().getResources().getStringArray(R.array.childCustodyUrlArr), position, false), R.id.homeContainer, 0);
                            break;
                        case 1:
                            ((HomeActivity) getActivity()).addFragment(getChildFragmentManager(), DivorceInfoMainFragment.newInstance(getActivity().getResources().getStringArray(R.array.divorceDataArr), getActivity().getResources().getStringArray(R.array.divorceDataUrlArr), position, false), R.id.homeContainer, 0);
                            break;
                        case 0:
                            ((HomeActivity) getActivity()).addFragment(getChildFragmentManager(), DivorceInfoMainFragment.newInstance(getActivity().getResources().getStringArray(R.array.divorceProcessArr), getActivity().getResources().getStringArray(R.array.divorceProcessUrlArr), position, false), R.id.homeContainer, 0);
                            break;
                    }
                } else {
                    // PDFs are handed to an external viewer, everything else opens in the web fragment
                    if(mUrlArr[position].endsWith("pdf")||mUrlArr[position].endsWith("PDF")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrlArr[position]));
                        startActivity(i);
                    } else {
                        ((HomeActivity) getActivity()).addFragment(getChildFragmentManager(), WebFragment.newInstance(mUrlArr[position]), R.id.homeContainer, 0);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void reloadData() {
        super.reloadData();
        // Points HomeActivity's shared static context back at the current activity when the
        // fragment is reloaded.
        HomeActivity.mContext=getActivity();
    }

    class HomeAdapter extends BaseAdapter {

        LayoutInflater mLayoutInflater;

        public HomeAdapter() {
            mLayoutInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            // Unlike ContactUsFragment's adapter, this one has no null check, so the items array
            // passed to newInstance must not be null.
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
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.home_list_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iconImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(mHomeArr[position]);
            // Every row gets the same information icon, whatever its position.
            holder.imageView.setBackgroundResource(R.drawable.information_icon);
            return convertView;
        }

        class ViewHolder {
            TextView textView;
            ImageView imageView;
        }
    }
}
