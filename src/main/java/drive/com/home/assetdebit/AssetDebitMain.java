/*
 * Shows the asset list and the debit list as the two pages of a ViewPager, with one tab button for
 * each page. The pager's adapter builds each page as an AssetsList and also records it in mLists,
 * so that reloadData can later reach both pages. Tapping a button moves the pager to that page.
 * Each page change recolours the buttons, so the orange one always matches the page on screen.
 */
package drive.com.home.assetdebit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import drive.com.model.BaseFragment;
import drive.com.sampledrive.R;

/**
 * Assets and debits: the asset list and the debit list, one at a time.
 */
public class AssetDebitMain extends BaseFragment {

    /**
     * Slot 0 holds the asset list and slot 1 the debit list, matching the pager positions. A slot
     * stays null until the adapter has built that page.
     */
    final AssetsList[] mLists = new AssetsList[2];
    Button[] mTabButtons;

    public static AssetDebitMain newInstance(String param1, String param2) {
        return new AssetDebitMain();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_asset_debit_main, container, false);
        final ViewPager pager = (ViewPager) view.findViewById(R.id.assetDebitPager);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 passes true and builds the asset list; position 1 builds the debit
                // list. The page is kept in mLists before it is returned so that reloadData can
                // find it.
                mLists[position] = AssetsList.newInstance(position == 0);
                return mLists[position];
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        mTabButtons = new Button[]{(Button) view.findViewById(R.id.assetsBtn), (Button) view.findViewById(R.id.debitsBtn)};
        for (int i = 0; i < 2; i++) {
            // The loop index is copied into a final local so the click listener can capture the
            // page number for its own button.
            final int page = i;
            mTabButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
        }
        // The pager reports page changes from swipes as well as from the buttons' setCurrentItem
        // calls, so the colours follow both.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectButton(position);
            }
        });
        // The pager does not report its first page as selected, so the assets button is coloured
        // here by hand.
        selectButton(0);
        return view;
    }

    void selectButton(int position) {
        for (int i = 0; i < 2; i++) {
            // The button at the selected position turns orange and the other one gets the primary
            // colour.
            mTabButtons[i].setBackgroundColor(ContextCompat.getColor(getActivity(), i == position ? R.color.colorOrange : R.color.colorPrimary));
        }
    }

    /**
     * An entry was added, edited or deleted on top of this screen: both lists load again.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        for (AssetsList list : mLists) {
            // Pages the adapter has not built yet, and pages whose view is gone, are skipped,
            // because reloading them needs their view.
            if (list != null && list.getView() != null) {
                list.reloadData();
            }
        }
    }
}
