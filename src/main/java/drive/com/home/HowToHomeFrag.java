/*
 * Static help screen that inflates the how-to layout and puts the Home tab's help string into its
 * text view; it has no arguments or state.
 */
package drive.com.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drive.com.model.BaseFragment;
import drive.com.sampledrive.R;

/**
 * How to use the Home tab.
 */
public class HowToHomeFrag extends BaseFragment {

    public static HowToHomeFrag newInstance() {
        return new HowToHomeFrag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_how_to, container, false);
        ((TextView) view.findViewById(R.id.howToText)).setText(R.string.how_to_home);
        return view;
    }
}
