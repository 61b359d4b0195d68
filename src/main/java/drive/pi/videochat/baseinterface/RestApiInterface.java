/*
 * Retrofit service declaring one GET endpoint whose appointment list arrives as an RxJava
 * Observable.
 */
package drive.pi.videochat.baseinterface;

import drive.pi.videochat.model.Appointment;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;

public interface RestApiInterface {
    @GET("/api/getAppointmentSchedule")
    Observable<List<Appointment>> getAdminAppointments();
}
