/*
 * Sends a single HTTP request whose method (POST, GET or DELETE) comes from mWebCallType on a
 * background thread, reads the whole response body as text and passes it to a registered handler
 * on the UI thread. The constructor stores the request and can show a progress dialog at once.
 * doInBackground sets httpResCode and returns the body, null, or an empty string. onPostExecute
 * combines both to choose between onFailure and onSuccess.
 */
package drive.pi.videochat.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import drive.pi.videochat.baseinterface.IWebCallResponseHandler;
import drive.pi.videochat.util.WebCallType;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Raw AsyncTask type: the result is a String or null and is cast back in onPostExecute.
 */
public class WebCallHandler extends AsyncTask {
    IWebCallResponseHandler iWebCallResponseHandler;
    String mUrl;
    String mJsonRequest;
    Context mContext;
    boolean mPrgReqd;
    int httpResCode;
    ProgressDialog progress;
    WebCallType mWebCallType;


    public WebCallHandler(String mUrl, String mJsonRequest, Context ctxt, boolean reqdPrg, WebCallType mWebCallType){
        this.mUrl = mUrl;
        this.mJsonRequest = mJsonRequest;
        this.mContext = ctxt;
        this.mPrgReqd = reqdPrg;
        this.mWebCallType = mWebCallType;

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
    protected Object doInBackground(Object[] objects) {
        StringBuffer response = new StringBuffer();
        BufferedInputStream bufferedInputStream = null;
        try {
            URL url = new URL(this.mUrl);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();


            // POST and DELETE carry a JSON body and GET none; any other type keeps
            // HttpURLConnection's default method, GET.
            if(mWebCallType == WebCallType.POST){
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Content-Length", String.valueOf(mJsonRequest.getBytes().length));
                conn.setDoInput(true);
                conn.setDoOutput(true);
            } else if(mWebCallType == WebCallType.GET){
                conn.setRequestMethod("GET");
            } else if(mWebCallType == WebCallType.DELETE){
                conn.setRequestMethod("DELETE");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Content-Length", String.valueOf(mJsonRequest.getBytes().length));
                conn.setDoInput(true);
                conn.setDoOutput(true);
            }


            // Connecting and each read may each wait up to 60 seconds before an IOException ends
            // the call.
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.connect();

            // The body is sent only for the two methods that set doOutput above; writing to a GET
            // connection would not work.
            if(mWebCallType == WebCallType.POST || mWebCallType == WebCallType.DELETE){
                OutputStreamWriter outPut = new OutputStreamWriter(conn.getOutputStream(),"UTF-8");
                outPut.write(mJsonRequest);
                outPut.flush();
                outPut.close();
            }

            httpResCode = conn.getResponseCode();
            String line = "";
            // For the four listed error codes the error body is read as the response; for other
            // codes of 400 and above getInputStream throws IOException, so the method returns
            // null.
            if(httpResCode == HttpURLConnection.HTTP_INTERNAL_ERROR || httpResCode == HttpURLConnection.HTTP_BAD_REQUEST
                    || httpResCode == HttpURLConnection.HTTP_BAD_METHOD || httpResCode == HttpURLConnection.HTTP_NOT_FOUND){
                bufferedInputStream = new BufferedInputStream(conn.getErrorStream());
            } else {
                Log.e("TAG", "HTTPx Response: " + httpResCode + " - " + conn.getResponseMessage());

                bufferedInputStream = new BufferedInputStream(conn.getInputStream());
            }

            BufferedReader webServiceBuffer = new BufferedReader(new InputStreamReader(bufferedInputStream));
            // readLine drops line breaks, so a multi-line body comes back as one joined string.
            while ((line = webServiceBuffer.readLine()) != null) {
                response.append(line);
            }
            webServiceBuffer.close();
            conn.disconnect();
            // A 500 gives null, while 400, 404 and 405 return their error text; onPostExecute
            // still reports those as failures because the code is neither 200 nor 201.
            if(httpResCode == HttpURLConnection.HTTP_INTERNAL_ERROR){
                return null;
            }

        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return response.toString();
    }

    @Override
    protected void onPostExecute(Object o) {
        String output = (String)o;
        // A failed dismiss is ignored, and progress is cleared either way.
        try {
            if (mPrgReqd) {
                progress.dismiss();
            }
        }catch (Exception e){

        } finally {
            progress = null;
        }

        // Success needs a non-empty body and status 200 or 201, so a 204 with no body is reported
        // as failure.
        if (!(output!=null && output.length() > 0) || !(httpResCode == HttpURLConnection.HTTP_OK || httpResCode == HttpURLConnection.HTTP_CREATED)) {
            if (iWebCallResponseHandler != null)
                this.iWebCallResponseHandler.onFailure();
        } else {
            if (iWebCallResponseHandler != null)
                this.iWebCallResponseHandler.onSuccess(output);
        }
    }

}
