/*
 * Shows each appointment as a row with the client name, the lawyer name, and the date with its
 * time zone, plus edit and cancel buttons. The constructor stores the list and context.
 * RecyclerView then calls onCreateViewHolder to inflate a row and onBindViewHolder to fill it.
 * Edit opens AddNewAppointmentActivity with the appointment as an extra. Cancel passes the
 * appointment id as a string to the hosting UpcomingAppointmentsActivity, so the context given
 * must be that activity.
 */
package drive.pi.videochat.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import drive.pi.videochat.R;
import drive.pi.videochat.appointment.AddNewAppointmentActivity;
import drive.pi.videochat.appointment.UpcomingAppointmentsActivity;
import drive.pi.videochat.model.Appointment;
import drive.pi.videochat.util.VideoConstants;

import java.util.ArrayList;

public class AdminAppointmentAdapter extends RecyclerView.Adapter<AdminAppointmentAdapter.MyViewHolder> {


    /**
     * The list is held by reference, not copied. The row count and every click read it, so changes
     * to it appear once the adapter is notified.
     */
    ArrayList<Appointment> mAppointments;
    Context mContext;

    public AdminAppointmentAdapter(ArrayList<Appointment> appointments, Context context) {

        mAppointments = appointments;
        mContext = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Inflating with attachToRoot false lets RecyclerView attach the row itself while still
        // applying the parent's layout parameters.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.admin_appointment_item, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {

        // Each name pair is joined with one space, so an empty last name leaves a trailing space,
        // and a null field prints as "null" through string concatenation.
        myViewHolder.clientNameTV.setText(mAppointments.get(i).mClientName + " " + mAppointments.get(i).mClientLastName);
        myViewHolder.lawyerNameTV.setText(mAppointments.get(i).mLawyerName + " " + mAppointments.get(i).mLawyerLastName);
        myViewHolder.dateTimeStampTV.setText(mAppointments.get(i).mAppointmentDateTimeTxt + " " + mAppointments.get(i).mTimeZone);
        myViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AddNewAppointmentActivity.class);
                // The appointment goes into the intent under VideoConstants.APPOINTMENTOBJ, so
                // putExtra needs it to be Serializable or Parcelable.
                intent.putExtra(VideoConstants.APPOINTMENTOBJ, mAppointments.get(i));
                mContext.startActivity(intent);

            }
        });

        // The cast throws ClassCastException if the adapter was built with any other context.
        // Concatenating with an empty string turns the numeric id into a String.
        myViewHolder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((UpcomingAppointmentsActivity) mContext).cancelAppointment(mAppointments.get(i).mAppointId + "");
            }
        });

    }


    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return mAppointments.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView clientNameTV, lawyerNameTV, dateTimeStampTV;
        public Button editButton, cancelBtn;

        public MyViewHolder(View itemView) {
            super(itemView);

            // These ids must exist in admin_appointment_item, or findViewById returns null and
            // binding fails. dateTimeStampTV is looked up from the timeStampTV view.
            clientNameTV = itemView.findViewById(R.id.clientNameTV);
            lawyerNameTV = itemView.findViewById(R.id.lawyerNameTV);
            dateTimeStampTV = itemView.findViewById(R.id.timeStampTV);
            editButton = itemView.findViewById(R.id.editBtn);
            cancelBtn = itemView.findViewById(R.id.cancelBtn);


        }
    }


}
