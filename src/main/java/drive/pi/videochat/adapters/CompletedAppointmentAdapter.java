/*
 * Shows finished appointments using the same client_appointment_item row layout. Each row gets the
 * name, the date with its time zone and the description, and is marked completed in green. Every
 * action in the layout is hidden, so rows are display-only. Unlike the other adapters, it never
 * casts the context to a particular activity; it uses the context only for strings, colors and
 * starting an activity.
 */
package drive.pi.videochat.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import drive.pi.videochat.R;
import drive.pi.videochat.appointment.AddNewAppointmentActivity;
import drive.pi.videochat.model.Appointment;
import drive.pi.videochat.util.VideoConstants;

import java.util.ArrayList;

public class CompletedAppointmentAdapter extends RecyclerView.Adapter<CompletedAppointmentAdapter.MyViewHolder> {

    ArrayList<Appointment> mAppointments;
    Context mContext;

    public CompletedAppointmentAdapter(ArrayList<Appointment> appointments, Context context) {

        mAppointments = appointments;
        mContext = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Because the row layout is shared, every id looked up in MyViewHolder must stay present
        // in client_appointment_item for both this adapter and the client adapter.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.client_appointment_item, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {

        myViewHolder.lawyerNameTV.setText(mAppointments.get(i).mDisplayName);
        myViewHolder.dateTimeStampTV.setText(mAppointments.get(i).mAppointmentDateTimeTxt + " " + mAppointments.get(i).mTimeZone);
        myViewHolder.descriptionTV.setText(mAppointments.get(i).mDescription);

        // Every row gets the same completed status, whatever its mIsConfirmed value.
        myViewHolder.appointStatusTV.setText(mContext.getString(R.string.completedTxt));
        myViewHolder.appointStatusTV.setTextColor(mContext.getResources().getColor(R.color.colorGreenNew));

        myViewHolder.editTV.setVisibility(View.GONE);
        myViewHolder.editTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AddNewAppointmentActivity.class);
                intent.putExtra(VideoConstants.APPOINTMENTOBJ, mAppointments.get(i));
                mContext.startActivity(intent);

            }
        });

        // Confirm, cancel and the video indicator are hidden on every bind, so no row in this list
        // offers actions and recycled rows all look the same.
        myViewHolder.confirmTV.setVisibility(View.GONE);
        myViewHolder.cancelTV.setVisibility(View.GONE);

        myViewHolder.videoIndicator.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return mAppointments.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView lawyerNameTV, dateTimeStampTV, appointStatusTV, descriptionTV;
        public TextView editTV, cancelTV, confirmTV;
        /**
         * Only this holder looks up videoIndicator; the client adapter's holder leaves it alone.
         */
        public ImageView videoIndicator;


        public MyViewHolder(View itemView) {
            super(itemView);

            lawyerNameTV = itemView.findViewById(R.id.lawyerNameTV);
            dateTimeStampTV = itemView.findViewById(R.id.timeStampTV);
            appointStatusTV = itemView.findViewById(R.id.appointmentStatus);
            descriptionTV = itemView.findViewById(R.id.descriptionTV);
            editTV = itemView.findViewById(R.id.editBtn);
            cancelTV = itemView.findViewById(R.id.cancelBtn);
            confirmTV = itemView.findViewById(R.id.startSessionBtn);
            videoIndicator = itemView.findViewById(R.id.videoIndicator);


        }
    }
}
