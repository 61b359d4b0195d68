/*
 * Shows a fixed help screen: it inflates the shared how-to layout and puts the My Data help string
 * into its text view.
 */
package drive.com.mydata;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drive.com.model.BaseFragment;
import drive.com.sampledrive.R;

/**
 * How to use the My Data tab.
 */
public class HowToMyDataFrag extends BaseFragment {

    public static HowToMyDataFrag newInstance() {
        return new HowToMyDataFrag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_how_to, container, false);
        ((TextView) view.findViewById(R.id.howToText)).setText(R.string.how_to_mydata);
        return view;
    }
}
