/*
 * Sends a JSON POST on a background thread, streams the response body into a report file on
 * external storage, then tells a registered handler on the UI thread whether it worked. The
 * constructor stores the request and can show a progress dialog at once. doInBackground writes
 * httpResCode and returns a message string, and onPostExecute reads both to choose between
 * onFailure and onSuccess. Download percentages pass from doInBackground through publishProgress
 * to onProgressUpdate. setResponseHandler must be called before the task finishes, or the result
 * goes nowhere.
 */
package drive.pi.videochat.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import drive.pi.videochat.baseinterface.IWebCallResponseHandler;
import drive.pi.videochat.util.VideoConstants;
import drive.pi.videochat.util.WebCallType;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The String arguments given to execute are ignored; the URL and body come from the constructor
 * fields.
 */
public class FileDownloadHandler extends AsyncTask<String, String, String> {
    IWebCallResponseHandler iWebCallResponseHandler;
    String mUrl;
    String mJsonRequest;
    Context mContext;
    boolean mPrgReqd;
    /**
     * Set on the background thread and read in onPostExecute: HTTP_OK only when at least one byte
     * was saved, and -1 on an empty body or any exception.
     */
    int httpResCode;
    ProgressDialog progress;
    WebCallType mWebCallType;
    private String folder;

    public FileDownloadHandler(String mUrl, String mJsonRequest, Context ctxt, boolean reqdPrg, WebCallType mWebCallType){
        this.mUrl = mUrl;
        this.mJsonRequest = mJsonRequest;
        this.mContext = ctxt;
        this.mPrgReqd = reqdPrg;
        this.mWebCallType = mWebCallType;

        // The dialog appears when the object is built, before execute is called; setCancelable
        // only lets the user close the dialog, and nothing here cancels the task.
        if(this.mPrgReqd){
            progress = new ProgressDialog(this.mContext);
            progress.setTitle("Loading");
            progress.setMessage("Please wait, loading...");
            progress.setCancelable(true);
            progress.show();
        }
    }
    public void setResponseHandler(IWebCallResponseHandler iWebCallResponseHandler){
        this.iWebCallResponseHandler = iWebCallResponseHandler;
    }

    @Override
    protected void onPreExecute() {



    }

    @Override
    protected String doInBackground(String... strings) {

        try {
            URL url = new URL(this.mUrl);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // The method is always POST, whatever mWebCallType says.
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Content-Length", String.valueOf(mJsonRequest.getBytes().length));
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();

            OutputStreamWriter outPut = new OutputStreamWriter(conn.getOutputStream(),"UTF-8");
            outPut.write(mJsonRequest);
            outPut.flush();
            outPut.close();

            BufferedInputStream bufferedInputStream = null;
            // The declared body length is the divisor for the percentages below.
            int total = conn.getContentLength();
            httpResCode = conn.getResponseCode();
            // For 500, 400, 405 and 404 the error stream is drained, but control then reaches
            // getInputStream, which throws IOException for these codes and lands in the catch
            // block.
            if(httpResCode == HttpURLConnection.HTTP_INTERNAL_ERROR || httpResCode == HttpURLConnection.HTTP_BAD_REQUEST
                    || httpResCode == HttpURLConnection.HTTP_BAD_METHOD || httpResCode == HttpURLConnection.HTTP_NOT_FOUND){
                StringBuffer errresponse = new StringBuffer();
                String errline;
                bufferedInputStream = new BufferedInputStream(conn.getErrorStream());
                BufferedReader webServiceErrBuffer = new BufferedReader(new InputStreamReader(bufferedInputStream));
                while ((errline = webServiceErrBuffer.readLine()) != null) {
                    errresponse.append(errline);
                }
            } else {
                Log.e("TAG", "HTTPx Response: " + httpResCode + " - " + conn.getResponseMessage());
            }

            InputStream inputStream = new BufferedInputStream(conn.getInputStream(),8192); //8k Buffer Size

            // folder is the external storage root with the constant path appended; the file name
            // is appended separately below.
            folder = Environment.getExternalStorageDirectory() + VideoConstants.LOCALREPORTFOLDER;

            File reportDirectory = new File(folder);
            // mkdirs also creates any missing parent directories.
            if(!reportDirectory.exists()){
                reportDirectory.mkdirs();
            }

            // FileOutputStream truncates an existing file, so each download replaces the previous
            // report.
            OutputStream outputStream = new FileOutputStream(folder + VideoConstants.REPORTFILENAME);

            byte data[] = new byte[1024];
            long totalProg = 0L;

            int count = 0;
            while((count = inputStream.read(data)) != -1) {
                totalProg += count;
                // The running byte count is multiplied as a long before dividing, so 512 of 2048
                // bytes gives "25" without int overflow on large files.
                publishProgress(""+(int)(totalProg*100l/total));

                Log.d("TAG", "Progress: " + (int)(totalProg*100l/total));
                outputStream.write(data, 0, count);
            }
            // An empty body counts as failure even when the server answered 200.
            if(totalProg > 0){
                httpResCode = HttpURLConnection.HTTP_OK;
            } else {
                httpResCode = -1;
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();

            // The message holds the folder, not the full file path, and becomes the argument to
            // onSuccess.
            return "Downloaded at: "+folder;

        } catch (Exception e) {
            // Any exception, including the one from an error status, routes onPostExecute to
            // onFailure.
            httpResCode = -1;
            Log.e("Error: ", String.valueOf(e.getMessage()));
            return "Something went wrong";
        }

    }

    @Override
    protected void onProgressUpdate(String... values) {
        // progress is null when no dialog was requested.
        if (progress != null) {
            progress.setProgress(Integer.parseInt(values[0]));
        }
    }

    @Override
    protected void onPostExecute(String output) {

        if (mPrgReqd) {
            progress.dismiss();
        }
        // Success needs a non-empty output and HTTP_OK; the non-empty "Something went wrong" text
        // still goes to onFailure because httpResCode is -1 by then.
        if (!(output!=null && output.length() > 0) || httpResCode!=HttpURLConnection.HTTP_OK ) {
            if (iWebCallResponseHandler != null)
                this.iWebCallResponseHandler.onFailure();
        } else {
            if (iWebCallResponseHandler != null)
                this.iWebCallResponseHandler.onSuccess(output);
        }
    }
}
