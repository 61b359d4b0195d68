/*
 * A single shared object wraps a Retrofit client for the server's REST API. It is built once with
 * basic OkHttp logging, lenient Gson parsing and the RxJava2 call adapter. Callers get it with
 * getInstance(context), register a response handler, then call getAdminAppointments. That call
 * shows a progress dialog, fetches the appointment list on the IO scheduler and delivers it to the
 * handler on the main thread. The context and the handler are shared by all callers, so each
 * registration or getInstance call replaces the previous one.
 */
package drive.pi.videochat.webservice.api;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import drive.pi.videochat.util.WebUrlConstants;
import drive.pi.videochat.baseinterface.IRestCallResponseHandler;
import drive.pi.videochat.baseinterface.RestApiInterface;
import drive.pi.videochat.model.Appointment;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestApiManager {

    RestApiInterface restApiInterface;
    IRestCallResponseHandler iRestCallResponseHandler;
    Retrofit retrofit;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    static RestApiManager restApiManager;
    ProgressDialog progress;
    /**
     * Static and replaced by every getInstance call, so showProgress uses whichever context was
     * passed last.
     */
    static Context mContext;


    private RestApiManager(){
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();
        // Lenient mode lets Gson accept JSON that strict parsing would reject.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        retrofit = new Retrofit.Builder().baseUrl(WebUrlConstants.SERVER_URL).client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create(gson)).build();
        restApiInterface = retrofit.create(RestApiInterface.class);

    }
    public static RestApiManager getInstance(Context context){
        // The context is updated even when the instance already exists.
        mContext = context;
        if(restApiManager == null){
            restApiManager = new RestApiManager();
        }
        return restApiManager;
    }


    public void setRestCallResponseHandler(IRestCallResponseHandler iRestCallResponseHandler){
        this.iRestCallResponseHandler = iRestCallResponseHandler;
    }

    public void getAdminAppointments(){
        showProgress();

        // Work runs on the IO scheduler, and the callbacks run on the main thread so the handler
        // and the dialog can touch UI.
        restApiInterface.getAdminAppointments().subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Appointment>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                    if(iRestCallResponseHandler!=null){
                        iRestCallResponseHandler.onRxFailure();
                    }
                hideProgress();

            }

            @Override
            public void onComplete() {

                // Both onNext and onComplete hide the dialog; the second call does nothing because
                // hideProgress clears the field.
                hideProgress();
            }

            @Override
            public void onNext(List<Appointment> appointments) {
                if(iRestCallResponseHandler!=null){
                    iRestCallResponseHandler.onRxSuccess(appointments);
                }
                hideProgress();
            }
        });
    }

    private void showProgress(){
        // Each call builds a new dialog and overwrites the field, so only the latest one can be
        // dismissed by hideProgress.
        progress = new ProgressDialog(mContext);
        progress.setTitle("Loading");
        progress.setMessage("Please wait, loading...");
        progress.setCancelable(true);
        progress.show();
    }

    private void hideProgress(){
        // The null check and reset make repeated calls harmless.
        if (progress!=null) {
            progress.dismiss();
            progress = null;
        }
    }

}
