package drive.com.model;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * This class is the base class for the fragments where it implements the base methods
 */
public class BaseFragment extends Fragment {

    public BaseFragment childFragment = null;
    public BaseFragment() {
    }

    /**
     * Needs an attached fragment, since getActivity supplies the toast context.
     */
    public void showMessage(String message){
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Empty by default; subclasses override it to refresh their content.
     */
    public void reloadData(){

    }
}
