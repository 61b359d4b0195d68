/*
 * Form for one asset or debit record; newInstance takes the asset flag, the edit flag and the
 * record. onCreateView fills the fields from the record when editing and otherwise hides Delete.
 * Save checks the title and cost, then writes through AssetDebitDB, updating when editing or
 * adding with the asset flag otherwise. Both Save and Delete end in close, which hides the
 * keyboard and goes back through HomeActivity.onBackPressed to pop the current tab's top screen.
 */
package drive.com.home.assetdebit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import drive.com.HomeActivity;
import drive.com.model.AssetDebit;
import drive.com.model.BaseFragment;
import drive.com.persistant.AssetDebitDB;
import drive.com.sampledrive.R;
import drive.com.util.AppUtil;

import java.util.Date;

/**
 * Adds an asset or debit for the husband or the wife, or edits or deletes one.
 */
public class AddAsset extends BaseFragment {
    private static final String ARG_IS_ASSET = "isAsset";
    private static final String ARG_IS_EDIT = "isEdit";

    private boolean mIsAsset;
    private boolean mIsEdit;
    /**
     * The record being edited, set only through newInstance.
     */
    private AssetDebit mAssetDebit;

    EditText mTitleET;
    EditText mCostET;
    EditText mDescriptionET;
    RadioButton mWifeRB;

    public static AddAsset newInstance(boolean isAsset, boolean isEdit, AssetDebit assetDebit) {
        AddAsset fragment = new AddAsset();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_ASSET, isAsset);
        args.putBoolean(ARG_IS_EDIT, isEdit);
        fragment.setArguments(args);
        fragment.mAssetDebit = assetDebit;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsAsset = getArguments().getBoolean(ARG_IS_ASSET);
        // Edit mode needs both the flag and a record; an edit request without a record opens an
        // empty add form.
        mIsEdit = getArguments().getBoolean(ARG_IS_EDIT) && mAssetDebit != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_asset, container, false);
        ((TextView) view.findViewById(R.id.addAssetHeader)).setText(mIsAsset ? R.string.add_asset_text : R.string.add_debit_text);
        mTitleET = (EditText) view.findViewById(R.id.titleEditText);
        mCostET = (EditText) view.findViewById(R.id.costEditText);
        mDescriptionET = (EditText) view.findViewById(R.id.descriptionEditText);
        mWifeRB = (RadioButton) view.findViewById(R.id.wifeRadio);
        Button deleteBtn = (Button) view.findViewById(R.id.deleteBtn);

        if (mIsEdit) {
            mTitleET.setText(mAssetDebit.Title);
            mCostET.setText(mAssetDebit.Cost);
            mDescriptionET.setText(mAssetDebit.Description);
            // Owner 1 checks the wife radio; any other value leaves it unchecked.
            mWifeRB.setChecked(mAssetDebit.Owner == 1);
        } else {
            // INVISIBLE hides the button but keeps its space in the layout.
            deleteBtn.setVisibility(View.INVISIBLE);
        }

        view.findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by the record's id; the button is visible only in edit mode, where
                // mAssetDebit is set.
                new AssetDebitDB(getActivity()).delete(mAssetDebit.Id);
                close();
            }
        });
        return view;
    }

    void save() {
        String title = mTitleET.getText().toString().trim();
        String cost = mCostET.getText().toString().trim();
        // Title and cost are trimmed first, so whitespace alone counts as blank; the description
        // may be empty and is stored untrimmed.
        if (title.length() == 0 || cost.length() == 0) {
            showMessage(getString(R.string.fields_blank));
            return;
        }
        // The cost is stored as text but must parse as a float. For example, 12.50 and 1e3 pass,
        // while 12,50 fails.
        try {
            // the lists add the costs up
            Float.parseFloat(cost);
        } catch (NumberFormatException e) {
            showMessage(getString(R.string.cost_invalid));
            return;
        }
        // Editing reuses the same object, so its Id is kept for update.
        AssetDebit item = mIsEdit ? mAssetDebit : new AssetDebit();
        item.Title = title;
        item.Cost = cost;
        item.Description = mDescriptionET.getText().toString();
        item.Owner = mWifeRB.isChecked() ? 1 : 0;
        // The date is reset to today on every save, edits included.
        item.DateStr = AppUtil.getDateText(new Date());
        AssetDebitDB db = new AssetDebitDB(getActivity());
        if (mIsEdit) {
            db.update(item);
        } else {
            db.add(item, mIsAsset);
        }
        close();
    }

    void close() {
        // Hides the keyboard through the title field's window before leaving the screen.
        AppUtil.hideKeyboard(mTitleET, getActivity());
        ((HomeActivity) getActivity()).onBackPressed();
    }
}
