/*
 * Shows two lists of AssetDebit records, one for owner 0 (the husband list) and one for owner 1
 * (the wife list), loaded from AssetDebitDB as assets or as debits depending on the boolean
 * argument. Each list also gets a summed total. onCreateView finds the views and sets the total
 * label and the database before initData runs, because initData writes into those views. Tapping a
 * row opens AddAsset with that record, and the add button opens AddAsset with null. onResume and
 * reloadData query the database again and swap in fresh adapters.
 */
package drive.com.home.assetdebit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import drive.com.HomeActivity;
import drive.com.model.AssetDebit;
import drive.com.model.BaseFragment;
import drive.com.persistant.AssetDebitDB;
import drive.com.sampledrive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AssetsList#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AssetsList extends BaseFragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_IS_ASSET = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Stays false when no arguments were supplied, so a fragment built without newInstance shows
     * debits.
     */
    private boolean mIsAsset;
    private String mParam2;

    ListView mHusbandExpenseLV;
    ListView mWifeExpenseLV;
    AssetDebitDB mAssetDebitDB;

    TextView mHusbandTotalTV;

    TextView mWifeTotalTV;

    /**
     * These starting empty lists are replaced on every initData call. Each adapter keeps the list
     * it was built with, which is why resetData must create new adapters after reloading.
     */
    List<AssetDebit> mHusbAssetsArr = new ArrayList<>();
    List<AssetDebit> mWifeAssetsArr = new ArrayList<>();

    ExpenseAdapter mHusbandExpenseAdapter;
    ExpenseAdapter mWifeExpenseAdapter;

    /**
     * Localized label placed before both totals. It must be set before initData runs, or the
     * totals would start with "null".
     */
    String mTotal;

    public AssetsList() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param isAsset true for the asset list, false for the debit list.
     * @return A new instance of fragment AssetsList.
     */

    public static AssetsList newInstance(boolean isAsset) {
        // Passing the flag through the arguments Bundle lets Android restore it when it recreates
        // the fragment, which a constructor parameter would not survive.
        AssetsList fragment = new AssetsList();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_ASSET, isAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIsAsset = getArguments().getBoolean(ARG_IS_ASSET);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_assets_list, container, false);

        // Points HomeActivity's static mContext at this fragment's activity while this screen is
        // built.
        HomeActivity.mContext = getActivity();

        mHusbandExpenseLV = (ListView) view.findViewById(R.id.husbandAssetsLV);
        mWifeExpenseLV = (ListView) view.findViewById(R.id.wifeAssetsLV);
        mHusbandTotalTV = (TextView) view.findViewById(R.id.husbandTotalText);
        mWifeTotalTV = (TextView) view.findViewById(R.id.wifeTotalText);

        Button btn = (Button)view.findViewById(R.id.addNewBtn);
        if(mIsAsset) {
            btn.setText(getActivity().getResources().getString(R.string.add_asset_text));
        }else{
            btn.setText(getActivity().getResources().getString(R.string.add_debit_text));
        }

        // The label and the database both have to exist before initData, which reads mTotal and
        // queries mAssetDebitDB.
        mTotal = getActivity().getResources().getString(R.string.total_text);
        mAssetDebitDB = new AssetDebitDB(getActivity());

        initData();

        // The adapters wrap the exact list objects initData just assigned, so a click position
        // indexes the same list the row came from.
        mHusbandExpenseAdapter = new ExpenseAdapter(mHusbAssetsArr);
        mWifeExpenseAdapter = new ExpenseAdapter(mWifeAssetsArr);

        mHusbandExpenseLV.setAdapter(mHusbandExpenseAdapter);
        mWifeExpenseLV.setAdapter(mWifeExpenseAdapter);

        mHusbandExpenseLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click acts only while isMenuVisible() or isVisible() is true.
                if(isMenuVisible() || isVisible()) {
                    HomeActivity activity = (HomeActivity) getActivity();

                    // Opens AddAsset with true as the second flag and the tapped record. The add
                    // button instead passes false and null.
                    activity.addFragment(getChildFragmentManager(), AddAsset.newInstance(mIsAsset, true, mHusbAssetsArr.get(position)), R.id.homeContainer, 0);
                }

            }
        });

        mWifeExpenseLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(isMenuVisible() || isVisible()) {
                    HomeActivity activity = (HomeActivity) getActivity();

                    activity.addFragment(getChildFragmentManager(), AddAsset.newInstance(mIsAsset, true, mWifeAssetsArr.get(position)), R.id.homeContainer, 0);
                }
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isMenuVisible() || isVisible()) {

                    // Both branches differ only in the first flag, which matches mIsAsset.
                    if(mIsAsset) {
                        ((HomeActivity) getActivity()).addFragment(getChildFragmentManager(), AddAsset.newInstance(true, false, null), R.id.homeContainer, 0);
                    }else  {
                        ((HomeActivity) getActivity()).addFragment(getChildFragmentManager(), AddAsset.newInstance(false, false, null), R.id.homeContainer, 0);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Fetches owner 0 and owner 1 records and sums each list's Cost strings with Float.parseFloat.
     * A Cost that is not a number throws NumberFormatException, and a null Cost throws
     * NullPointerException. For example, costs "10.5" and "4" give 14.5f and the text mTotal + ":
     * $14.5". An empty list shows ": $0.0", because a float prints with a decimal.
     */
    private void initData(){

        float husbandAmnt = 0;
        float wifeAmnt = 0;

        if(mIsAsset) {
            mHusbAssetsArr = mAssetDebitDB.getAssets(0);
            mWifeAssetsArr = mAssetDebitDB.getAssets(1);
        }else{
            mHusbAssetsArr = mAssetDebitDB.getDebits(0);
            mWifeAssetsArr = mAssetDebitDB.getDebits(1);
        }

        for(int i =0 ; i < mWifeAssetsArr.size(); i++){
            wifeAmnt = wifeAmnt + Float.parseFloat(mWifeAssetsArr.get(i).Cost);
        }

        mWifeTotalTV.setText(mTotal + ": $" + wifeAmnt);

        for(int i =0 ; i < mHusbAssetsArr.size(); i++){
            husbandAmnt = husbandAmnt + Float.parseFloat(mHusbAssetsArr.get(i).Cost);
        }

        mHusbandTotalTV.setText(mTotal + ": $" + husbandAmnt);

    }

    /**
     * Reloads the data and then rebuilds both adapters, since the old adapters still point at the
     * replaced lists.
     */
    private void resetData(){
        initData();

        mHusbandExpenseAdapter = new ExpenseAdapter(mHusbAssetsArr);
        mWifeExpenseAdapter = new ExpenseAdapter(mWifeAssetsArr);

        mHusbandExpenseLV.setAdapter(mHusbandExpenseAdapter);
        mWifeExpenseLV.setAdapter(mWifeExpenseAdapter);
    }

    /**
     * Overrides BaseFragment's empty hook so callers can force a refresh from the database.
     */
    public void reloadData(){
        resetData();
    }

    /**
     * Queries again every time the fragment resumes, so records changed in AddAsset appear on
     * return. On first display this runs after onCreateView has already loaded once.
     */
    @Override
    public void onResume() {
        super.onResume();

        resetData();
    }

    /**
     * Draws each record as one text row. getItem returns null and getItemId returns 0, so click
     * handlers read from the fragment's lists instead of the adapter.
     */
    class ExpenseAdapter extends BaseAdapter{
        LayoutInflater mLayoutInflater;

        List<AssetDebit> dataList;

        class ViewHolder{
            TextView textView;
        }

        ExpenseAdapter(List dataList) {
            this.dataList = dataList;
            // Needs the fragment to be attached, since the inflater comes from its activity.
            mLayoutInflater = LayoutInflater.from(AssetsList.this.getActivity());
        }

        @Override
        public int getCount() {
            return dataList.size();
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

            ViewHolder holder;

            // Inflates a row only when there is no recycled view. A recycled row reuses the
            // ViewHolder stored in its tag, which avoids repeated findViewById calls.
            if(convertView == null){

                convertView = mLayoutInflater.inflate(R.layout.home_assets_list_item, null);

                holder = new ViewHolder();

                holder.textView = (TextView)convertView.findViewById(R.id.textView);
                convertView.setTag(holder);

            } else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Shows the raw Cost string without parsing, so a record with Title "Car" and Cost
            // "4000" reads "Car: $4000".
            holder.textView.setText(dataList.get(position).Title + ": $" + dataList.get(position).Cost);

            return convertView;
        }


    }
}
