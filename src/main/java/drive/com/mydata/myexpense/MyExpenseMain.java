/*
 * Shows a list of expense rows kept as a CSV file in Google Drive, and lets the user open a form
 * to add or edit a row. On view creation it deletes the local CSV copy, registers itself with the
 * host HomeActivity as its Drive and download handler, and starts the REST API. A refresh walks a
 * small state machine held in operationType: it resolves folder ids, lists the expense folder,
 * then downloads the CSV, advancing one step per onDriveProcessSuccess callback. The downloaded
 * text goes through writeToCSV, which fills dataList, sums the costs into the total label and
 * rewrites the local CSV. ExpenseAdapter draws whatever dataList currently holds.
 */
package drive.com.mydata.myexpense;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveFolder;
import com.google.api.services.drive.model.File;
import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import drive.com.HomeActivity;
import drive.com.infrastructure.IFileDownloadHandler;
import drive.com.model.AssetDebit;
import drive.com.model.BaseFragment;
import drive.com.model.DriveOperationType;
import drive.com.model.FileData;
import drive.com.sampledrive.R;
import drive.com.util.AppUtil;
import drive.com.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyExpenseMain extends BaseFragment implements IFileDownloadHandler {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Read from the arguments under ARG_PARAM1, but newInstance stores an empty Bundle, so
     * getBoolean falls back to false.
     */
    private boolean mParam1;
    private String mParam2;

    /**
     * An empty Bundle is attached so getArguments() is non-null in onCreate.
     */
    public static MyExpenseMain newInstance()
    {
        MyExpenseMain fragment = new MyExpenseMain();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    public MyExpenseMain() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getBoolean(ARG_PARAM1);
        }
    }

    /**
     * Holds the last downloaded CSV text, or null when the download body was null.
     */
    String mCsvData;
    ListView mExpenseLV;
    ExpenseAdapter mExpenseAdapter;
    /**
     * Shared by the CSV parsers, which fill it, and the adapter and click handler, which read it
     * by position.
     */
    ArrayList<AssetDebit> dataList ;
    TextView mTotalTV;
    /**
     * External storage path plus Constants.LOCALCSVFOLDER, set in initCsvFolder; the CSV path is
     * this string with Constants.CSVFILENAME appended.
     */
    String mRootFolder;
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor mEditor;

    /**
     * The three values are the states of operationType; the field starts at 0, which matches none
     * of them.
     */
    int GET_ROOTFILES = 1;
    int GET_EXPENSEFILES = 2;
    int NO_ACTION = 3;
    int operationType ;
    /**
     * Receives the sorted folder listing in the last branch of onDriveProcessSuccess.
     */
    List<File> mFilesList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expense_list, container, false);

        mExpenseLV = view.findViewById(R.id.expenseLV);
        mTotalTV = view.findViewById(R.id.TotalTV);
        Button addBtn = view.findViewById(R.id.addNewBtn);
        Button refreshBtn = view.findViewById(R.id.refreshBtn);

        mSharedPreferences = getActivity().getSharedPreferences("DivorceSharedPref", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        // The label shows zero until a download is parsed.
        mTotalTV.setText(": $0");

        dataList = new ArrayList<>();
        mExpenseAdapter = new ExpenseAdapter();
        mExpenseLV.setAdapter(mExpenseAdapter);

        // The cached CSV is deleted before any download starts, so rows from an earlier session
        // are not shown.
        initCsvFolder();
        // From here on, HomeActivity routes Drive results and downloaded bytes to this fragment.
        HomeActivity.mContext = getActivity();
        ((HomeActivity) getActivity()).mGoogleDriveDataHandler = this;
        ((HomeActivity) getActivity()).mFileDownloadHandler = this;
        ((HomeActivity) getActivity()).InitRestApi(true);



        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored unless the fragment or its menu is visible.
                if(isMenuVisible() || isVisible()) {
                    fetchCsvData();
                }
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AddExpense as a child fragment in new-entry mode, with no row passed.
                if(isMenuVisible() || isVisible())
                ((HomeActivity)getActivity()).addFragment(getChildFragmentManager(),AddExpense.newInstance(false,null), R.id.homeContainer,1);

            }
        });
        mExpenseLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Edit mode passes the tapped row; position indexes dataList directly because the
                // adapter's count is dataList.size().
                if(isMenuVisible() || isVisible())
                ((HomeActivity)getActivity()).addFragment(getChildFragmentManager(),AddExpense.newInstance(true,dataList.get(position)), R.id.homeContainer,1);
            }
        });
        return  view;
    }
    private void initCsvFolder() {
        // Folder and file paths are joined by plain string concatenation, so the constants must
        // carry any separators.
        mRootFolder = Environment.getExternalStorageDirectory().toString() + Constants.LOCALCSVFOLDER;
        java.io.File f = new java.io.File(mRootFolder);
        f.mkdirs();
        String path = mRootFolder + Constants.CSVFILENAME;
        java.io.File file = new java.io.File(path);
        file.delete();
    }
    // Clears the cached folder id so the Drive folder ids are looked up again
    private void fetchCsvData() {
        ((HomeActivity)getActivity()).MYEXPENSEFOLDERID = null;
        // With the id just reset, this test takes the first branch and starts at the folder-id
        // lookup.
        if(((HomeActivity)getActivity()).MYEXPENSEFOLDERID == null) {
            operationType = GET_ROOTFILES;
            ((HomeActivity)getActivity()).populateDriveFolderIDs();

        } else {
            operationType = GET_EXPENSEFILES;
            FileData fileData = new FileData();
            fileData.mFileId = ((HomeActivity)getActivity()).MYEXPENSEFOLDERID;
            ((HomeActivity)getActivity()).getFilesInExpenseFolder(fileData,DriveOperationType.DATE_FROM_ROOT_FOLDER);
        }
    }
    /**
     * Rebuilds dataList and the total from the local CSV. A row whose second field contains
     * "Cost($)" is taken as the header and skipped, but index still counts it. With a header
     * followed by "Lunch,12.5", Lunch gets Id 1 and the total becomes 12.5.
     */
    private void fetchCsvDataFromFile() {
        dataList.clear();
        float total = 0;
        try {
            String path = mRootFolder + Constants.CSVFILENAME;
            CSVReader reader = new CSVReader(new FileReader(path));
            String[] nextLine;
            int index = 0;
            while ((nextLine = reader.readNext()) != null) {
                // Any row read here needs at least two fields.
                if(!nextLine[1].contains("Cost($)")) {
                    total+=Float.parseFloat(nextLine[1]);
                    AssetDebit data = new AssetDebit();
                    data.Id = index;
                    data.Title = nextLine[0];
                    data.Cost = nextLine[1];
                    if(nextLine.length>2)
                    data.DateStr = nextLine[2];
                    if(nextLine.length>3)
                        data.Image=nextLine[3];
                    dataList.add(data);

                }
                index++;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Float concatenation, so 12.5 plus 3 displays as ": $15.5".
        mTotalTV.setText(": $"+total);

        if(mExpenseAdapter!=null) {
            mExpenseAdapter.notifyDataSetChanged();
        }else {
            mExpenseAdapter = new ExpenseAdapter();
            mExpenseLV.setAdapter(mExpenseAdapter);
        }
    }
    /**
     * Counts folder-creation results and refetches once the second arrives; the counter is not
     * reset, so a third result does nothing.
     */
    ResultCallback<DriveFolder.DriveFolderResult> folderCreatedCallback = new ResultCallback<DriveFolder.DriveFolderResult>() {
        @Override
        public void onResult(DriveFolder.DriveFolderResult result) {
            folderCreatedCount++;
            if(folderCreatedCount==2) {
                fetchCsvData();
            }
        }
    };
    int folderCreatedCount = 0;
    @Override
    public void reloadData() {
        // Resets the label and re-registers this fragment with HomeActivity, then starts a fresh
        // fetch.
        super.reloadData();
        mTotalTV.setText(": $0");
        ((HomeActivity)getActivity()).mGoogleDriveDataHandler = this;
        ((HomeActivity)getActivity()).mFileDownloadHandler = this;
        HomeActivity.mContext = getActivity();
        fetchCsvData();
    }

    // Steps through folder lookup, file listing and CSV download based on operationType
    @Override
    public void onDriveProcessSuccess(List<File> files, DriveOperationType driveOperationType) {
        // A callback that arrives while hidden is dropped and leaves operationType unchanged.
        if(isMenuVisible() || isVisible()) {
            // Folder ids are now known, so the next step lists the expense folder.
            if (operationType == GET_ROOTFILES) {
                operationType = GET_EXPENSEFILES;
                FileData fileData = new FileData();
                fileData.mFileId = ((HomeActivity)getActivity()).MYEXPENSEFOLDERID;
                Log.d("Divorce", "CSV GET_ROOTFILES "+fileData.mFileId);
                ((HomeActivity)getActivity()).getFilesInExpenseFolder(fileData,DriveOperationType.DATE_FROM_ROOT_FOLDER);
            } else if (operationType == GET_EXPENSEFILES) {
                // After the download request, later callbacks are ignored until fetchCsvData sets
                // a new state.
                operationType = NO_ACTION;
                Log.d("Divorce", "CSV Download FIle "+HomeActivity.MYEXPENSECSVFILEID);
                ((HomeActivity)getActivity()).downloadFile(HomeActivity.MYEXPENSECSVFILEID,DriveOperationType.DOWNLOAD_FILE);
            } else if (operationType == NO_ACTION) {

            } else {
                // Reached only when operationType holds none of the three states, such as its
                // initial 0. Here the listing is sorted and the MYEXPENSE folder is searched; if
                // it is found the data is fetched, otherwise it is created and then fetched.
                if (driveOperationType == DriveOperationType.DATE_FROM_ROOT_FOLDER) {
                    mFilesList = files;
                    Collections.sort(mFilesList, AppUtil.comp);
                    FileData fileData = new FileData();
                    fileData.mFileName = Constants.MYEXPENSE;
                    ((HomeActivity) getActivity()).searchFile(fileData, DriveOperationType.SEARCH_FILE);
                } else if (driveOperationType == DriveOperationType.SEARCH_FILE) {
                    if (files != null && files.size() != 0) {
                        fetchCsvData();
                    } else {
                        FileData fileData = new FileData();
                        fileData.mFileName = Constants.MYEXPENSE;
                        ((HomeActivity) getActivity()).createFile(fileData, DriveOperationType.CREATE_FOLDER);
                    }
                } else if (driveOperationType == DriveOperationType.CREATE_FOLDER) {
                    fetchCsvData();
                }
            }
        }
    }

    @Override
    public void moveToNextActivity() {

    }

    @Override
    public void onFilePickSuccess(FileData fileData) {

    }

    /**
     * Parses downloaded CSV text into dataList and the total, then writes every parsed row,
     * including short ones, to the local CSV.
     */
    public void writeToCSV(String csvStr) {
        try {
            dataList.clear();
            // Read as CSV, as fetchCsvDataFromFile reads the same file: a quoted field may
            // contain a comma.
            List<String[]> csvFile = new ArrayList<String[]>();
            List<String[]> lines = new CSVReader(new StringReader(csvStr)).readAll();

            float total=0;
            for (int i = 0; i < lines.size(); i++) {
                String words[] = lines.get(i);
                // Only rows with a name, cost and date become list entries. Shorter rows are still
                // copied to the file.
                if(words.length >=3) {

                    if(!words[1].contains("Cost($)")) {
                        total += Float.parseFloat(words[1]);
                        AssetDebit data = new AssetDebit();
                        // Id is the line index in the downloaded text, header included.
                        data.Id = i;
                        data.Title = words[0];
                        data.Cost = words[1];
                        if (words.length > 2)
                            data.DateStr = words[2];
                        if (words.length > 3)
                            data.Image = words[3];
                        dataList.add(data);
                    }
                }
                csvFile.add(words);
            }
            mTotalTV.setText(": $"+total);

            java.io.File f = new java.io.File(mRootFolder);
            f.mkdirs();
            String filepath = mRootFolder + Constants.CSVFILENAME;
            CSVWriter csvWriter = new CSVWriter(new FileWriter(filepath));
            // If the first row's first field lacks "Name", a header is inserted ahead of it, so
            // the written file always starts with a header. Empty input writes an empty file.
            if(csvFile.size() > 0) {
                if(!csvFile.get(0)[0].contains("Name"))
                    csvFile.add(0,new String[]{"Name","Cost($)","Date and Time","Name of Receipt Image"});
            }
            csvWriter.writeAll(csvFile);
            csvWriter.close();


        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDataDownload(ByteArrayOutputStream bodyStream) {
        // Decodes the body as UTF-8. A null body yields an empty list and leaves the total label
        // as it was.
        if(isMenuVisible() || isVisible()) {
            try {
                mCsvData = null;
                if (bodyStream != null)
                    mCsvData = bodyStream.toString("UTF-8");
                Log.d("Divorce ", "CSV " + mCsvData);
                if (mCsvData != null) {
                    writeToCSV(mCsvData);
                    // The list view is given a new adapter after each download.
                    mExpenseAdapter = new ExpenseAdapter();
                    mExpenseLV.setAdapter(mExpenseAdapter);
                } else {
                    dataList = new ArrayList<>();
                    mExpenseAdapter = new ExpenseAdapter();
                    mExpenseLV.setAdapter(mExpenseAdapter);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Being an inner class, the adapter reads the fragment's dataList field on every call, so it
     * follows any replacement of that list.
     */
    class ExpenseAdapter extends BaseAdapter {
        LayoutInflater mLayoutInflater;
        public ExpenseAdapter() {
            mLayoutInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Item lookups return null and 0; the click handler uses the position and dataList
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // Each row layout is inflated once, and its views are cached in the tag for reuse.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.expense_list_item, null);
                holder = new ViewHolder();
                holder.textView =  view.findViewById(R.id.textView);
                holder.textView1 =  view.findViewById(R.id.textView1);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The first line shows the title and cost, e.g. "Lunch: $12.5"; the second shows the
            // date string.
            holder.textView.setText(dataList.get(position).Title+ ": $"+dataList.get(position).Cost);
            holder.textView1.setText(dataList.get(position).DateStr);
            return view;
        }
        class ViewHolder {
            TextView textView;
            TextView textView1;

        }
    }
}
