/*
 * Single-button screen whose click builds a plain-text ACTION_SEND intent, with subject and body
 * taken from string resources, and opens the system chooser so the user picks the sharing app.
 */
package drive.com.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drive.com.model.BaseFragment;
import drive.com.sampledrive.R;

/**
 * Refer the firm: says why, and shares a recommendation through the app the user picks.
 */
public class ReferFirmFragment extends BaseFragment {

    /**
     * Both parameters are ignored; the fragment takes no arguments.
     */
    public static ReferFirmFragment newInstance(String param1, String param2) {
        return new ReferFirmFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refer_firm, container, false);
        view.findViewById(R.id.referBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.refer_subject));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.refer_body));
                // createChooser shows the app list on every click, even when the user has set a
                // default app.
                startActivity(Intent.createChooser(intent, getString(R.string.refer_btn)));
            }
        });
        return view;
    }
}
