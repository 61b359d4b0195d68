/*
 * Home menu that lists the labels passed in and sends each tapped position to a fixed screen.
 * Positions 0 to 2 first check the accounts permission, and position 2 also needs camera
 * permission. A sign-in button switches HomeActivity between signing in and signing out, and
 * setLoginState restyles the button to match. The fragment registers itself as HomeActivity's
 * IChooseAccountHandler, so a finished account choice refreshes the button. newInstance reuses one
 * static fragment.
 */
package drive.com.mydata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import drive.com.HomeActivity;
import drive.com.chat.MainActivity;
import drive.com.infrastructure.IChooseAccountHandler;
import drive.com.model.BaseFragment;
import drive.com.mydata.mydocuments.MyDocumentsFragment;
import drive.com.mydata.myexpense.MyExpenseMain;
import drive.com.mydata.mytasks.MyTasksListFragment;
import drive.com.sampledrive.R;
import drive.com.util.AppUtil;
import drive.com.util.Constants;

/**
 * A fragment representing a list of Items.
 */
public class MyDataFragment extends BaseFragment implements IChooseAccountHandler {

    /**
     * Bundle key under which the label array is stored.
     */
    private static final String ARG_ITEMS = "column-count";
    /**
     * Single shared instance. newInstance creates it once and afterwards only replaces its
     * arguments.
     */
    @SuppressLint("StaticFieldLeak")
    static MyDataFragment fragment;
    /**
     * Labels for the rows. Their order must match the fixed click and icon positions, and getCount
     * needs the array to be non-null.
     */
    private String[] mHomeArr;

    ListView mHomeLV;

    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor mEditor;

    /**
     * Static, but reassigned each time onCreateView runs.
     */
    static Button mSigninBtn;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MyDataFragment() {
    }

    /**
     * Returns the same static fragment on every call, giving it a new arguments Bundle each time.
     */
    @SuppressWarnings("unused")
    public static MyDataFragment newInstance(String[] items, boolean sideSpace) {
        if(fragment == null) {
            fragment = new MyDataFragment();
        }

        Bundle args = new Bundle();
        args.putStringArray(ARG_ITEMS, items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mHomeArr stays null.
        if (getArguments() != null) {
            mHomeArr = getArguments().getStringArray(ARG_ITEMS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        // Publishes this activity in HomeActivity's static context and registers this fragment to
        // receive onAccountChooseSuccess.
        HomeActivity.mContext = getActivity();

        ((HomeActivity)getActivity()).mIChooseAccountHandler = this;

        // Opens a private preferences file. Its editor is used only on sign-out.
        mSharedPreferences = getActivity().getSharedPreferences("DivorceSharedPref", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();

        mHomeLV = (ListView) view.findViewById(R.id.homeList);
        mSigninBtn = (Button) view.findViewById(R.id.signinBtn);

        HomeAdapter adapter = new HomeAdapter();

        mHomeLV.setAdapter(adapter);
        mHomeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens documents, 1 tasks, 2 expenses, 3 the how-to screen, and 4
                // starts the chat MainActivity. Any other position does nothing.
                switch (position){
                    case 0:
                        if(AppUtil.isPermissionAvailable(getActivity(), Constants.GETACCOUNTS_ACTION)) {
                            ((HomeActivity) getActivity()).addFragment(getChildFragmentManager(), MyDocumentsFragment.newInstance(null, true), R.id.homeContainer, 1);
                        } else {
                            showMessage(Constants.PERMESSION_ERROR_MSG);
                        }
                        break;
                    case 1:
                        if(AppUtil.isPermissionAvailable(getActivity(), Constants.GETACCOUNTS_ACTION)) {
                            ((HomeActivity) getActivity()).addFragment(getChildFragmentManager(), MyTasksListFragment.newInstance("", ""), R.id.homeContainer, 1);
                        } else {
                            showMessage(Constants.PERMESSION_ERROR_MSG);
                        }
                        break;
                    // If camera permission is missing, this only requests it and does not open the
                    // expense screen, so the user has to tap again.
                    case 2:
                        // first check ACCOUNTS permission exist or not
                        if(AppUtil.isPermissionAvailable(getActivity(), Constants.GETACCOUNTS_ACTION)) {
                            // then check CAMERA permission exist or not
                            if(!AppUtil.isPermissionAvailable(getActivity(), Constants.CAMERA_ACTION)) {
                                // if camera permission not available request for camera permission
                                // compulsory for My Expense module
                                AppUtil.requestCameraPermession(getActivity());
                            } else {
                                ((HomeActivity) getActivity()).addFragment(getChildFragmentManager(), MyExpenseMain.newInstance(), R.id.homeContainer, 1);
                            }
                        }else {
                            showMessage(Constants.PERMESSION_ERROR_MSG);
                        }
                        break;
                    case 3:
                        ((HomeActivity)getActivity()).addFragment(getChildFragmentManager(), HowToMyDataFrag.newInstance(), R.id.homeContainer, 1);
                        break;
                    case 4:
                        // Launches a separate activity rather than adding a fragment.
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        getActivity().startActivity(intent);
                        break;
                }
            }
        });

        // setLoginState right after sets the button's colour and text to match the current state.
        mSigninBtn.setVisibility(View.VISIBLE);
        setLoginState();

        mSigninBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Signing out also sets PREF_CREATE_FOLDER to true. commit writes it synchronously
                // before the click returns.
                if(AppUtil.isPermissionAvailable(getActivity(), Constants.GETACCOUNTS_ACTION)) {
                    if (((HomeActivity) getActivity()).isSignedIn()) {
                        ((HomeActivity) getActivity()).signOut();
                        mEditor.putBoolean("PREF_CREATE_FOLDER", true);
                        mEditor.commit();
                    } else {
                        ((HomeActivity) getActivity()).signIn();
                    }
                } else {
                    showMessage(Constants.PERMESSION_ERROR_MSG);
                }
                // Runs straight after the click. If sign-in finishes later, onAccountChooseSuccess
                // refreshes the button again.
                setLoginState();
            }
        });
        return view;
    }

    /**
     * Uses a red background with the sign-out text when signed in, and a blue background with the
     * sign-in text otherwise. Both drawables come from the videochat R class.
     */
    public void setLoginState(){
        if(((HomeActivity) getActivity()).isSignedIn()){
            mSigninBtn.setBackgroundResource(drive.pi.videochat.R.drawable.red_button);
            mSigninBtn.setText(getString(R.string.signout_text));
        }else{
            mSigninBtn.setBackgroundResource(drive.pi.videochat.R.drawable.blue_button);
            mSigninBtn.setText(getString(R.string.signin_text));
        }
    }

    /**
     * Points HomeActivity's static context and account handler back at this fragment, since other
     * fragments' onCreateView also writes mContext.
     */
    public void reloadData(){
        super.reloadData();

        HomeActivity.mContext = getActivity();

        ((HomeActivity)getActivity()).mIChooseAccountHandler = this;

        setLoginState();
    }

    @Override
    public void onAccountChooseSuccess() {
        setLoginState();
    }

    /**
     * Draws one label and icon per row, with no per-row item or id.
     */
    class HomeAdapter extends BaseAdapter {

        LayoutInflater mLayoutInflater;

        class ViewHolder{
            TextView textView;
            ImageView imageView;
        }

        public HomeAdapter() {
            mLayoutInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {

            // Row count equals the number of labels.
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
            ViewHolder holder;
            if(convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.home_list_item, null);

                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iconImage);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(mHomeArr[position]);

            // Icons follow the same fixed positions as the click switch. Position 4 and above get
            // the information icon.
            switch (position){
                case 0:
                    holder.imageView.setBackgroundResource(R.drawable.mydata1);
                    break;
                case 1:
                    holder.imageView.setBackgroundResource(R.drawable.mydata2);
                    break;
                case 2:
                    holder.imageView.setBackgroundResource(R.drawable.my_expenses);
                    break;
                case 3:
                    holder.imageView.setBackgroundResource(R.drawable.questionmark);
                    break;
                default: holder.imageView.setBackgroundResource(R.drawable.information_icon);
                    break;
            }
            return convertView;
        }
    }
}
