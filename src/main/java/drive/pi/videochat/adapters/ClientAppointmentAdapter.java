/*
 * Binds appointments into client_appointment_item rows showing the display name, the date with its
 * time zone, the description and a colored status. Labels and actions depend on whether UserInfo
 * reports a lawyer or a customer. The action button's text carries its state: onBindViewHolder
 * sets it to confirm or start session, and the click handler reads it back. It then either
 * confirms through the hosting UpcomingAppointmentsActivity or fetches a session token through
 * getTokenId. Cancel also calls that activity, so the context passed in must be an
 * UpcomingAppointmentsActivity.
 */
package drive.pi.videochat.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drive.pi.videochat.R;
import drive.pi.videochat.appointment.AddNewAppointmentActivity;
import drive.pi.videochat.appointment.UpcomingAppointmentsActivity;
import drive.pi.videochat.model.Appointment;
import drive.pi.videochat.model.UserInfo;
import drive.pi.videochat.util.VideoConstants;

import java.util.ArrayList;

public class ClientAppointmentAdapter extends RecyclerView.Adapter<ClientAppointmentAdapter.MyViewHolder> {

    ArrayList<Appointment> mAppointments;
    Context mContext;

    public ClientAppointmentAdapter(ArrayList<Appointment> appointments, Context context) {

        mAppointments = appointments;
        mContext = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.client_appointment_item, viewGroup, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {

        myViewHolder.lawyerNameTV.setText(mAppointments.get(i).mDisplayName);
        myViewHolder.dateTimeStampTV.setText(mAppointments.get(i).mAppointmentDateTimeTxt + " " + mAppointments.get(i).mTimeZone);
        myViewHolder.descriptionTV.setText(mAppointments.get(i).mDescription);

        // Text and color are set in both branches so a recycled row never keeps the previous
        // appointment's status. Confirmed rows show green; unconfirmed rows show orange, with
        // wording that differs for lawyers.
        if (mAppointments.get(i).mIsConfirmed) {
            myViewHolder.appointStatusTV.setText(mContext.getString(R.string.confirmedTxt));
            myViewHolder.appointStatusTV.setTextColor(mContext.getResources().getColor(R.color.colorGreenNew));
        } else {

            if (UserInfo.getInstance(mContext).isLawyer()) {
                myViewHolder.appointStatusTV.setText(mContext.getString(R.string.clientNotConfirmedTxt));
            } else {
                myViewHolder.appointStatusTV.setText(mContext.getString(R.string.notConfirmedTxt));
            }
            myViewHolder.appointStatusTV.setTextColor(mContext.getResources().getColor(R.color.colorOrange));
        }


        // Edit is hidden on every row of this list.
        myViewHolder.editTV.setVisibility(View.GONE);
        myViewHolder.editTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AddNewAppointmentActivity.class);
                intent.putExtra(VideoConstants.APPOINTMENTOBJ, mAppointments.get(i));
                mContext.startActivity(intent);

            }
        });


        // The label resets to confirm first because rows are recycled. A lawyer then always gets
        // start session, and a customer gets it only for a confirmed appointment. Example: a
        // customer with mIsConfirmed false keeps confirm, while a lawyer with mIsConfirmed false
        // gets start session. A user who is neither keeps confirm.
        myViewHolder.confirmTV.setText(mContext.getString(R.string.confirm));
        if (UserInfo.getInstance(mContext).isLawyer()) { // Lawyer side

            myViewHolder.confirmTV.setText(mContext.getString(R.string.startSessionTxt));

        } else if (UserInfo.getInstance(mContext).isCustomer() && mAppointments.get(i).mIsConfirmed) { // Client side
            myViewHolder.confirmTV.setText(mContext.getString(R.string.startSessionTxt));
        }

        myViewHolder.confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Branching on the shown label keeps click behavior in step with the bind logic
                // above, so changing either string or the labels set there changes which path
                // runs. The confirm path passes the appointment, client and lawyer ids to
                // initConfirmAppointment.
                if (((TextView) view).getText().equals(mContext.getString(R.string.confirm))) {
                    ((UpcomingAppointmentsActivity) mContext).initConfirmAppointment(mAppointments.get(i).mAppointId, mAppointments.get(i).mClientId, mAppointments.get(i).mLawyerId); // from client side.

                } else {
                    // Any label other than confirm starts a session. The name sent is the other
                    // party's full name: the client's when the user is a lawyer, the lawyer's
                    // otherwise. It is passed with the session id and the appointment id as a
                    // String.
                    String senderName = "";
                    if (UserInfo.getInstance(mContext).isLawyer()) { // Sending senders name
                        senderName = mAppointments.get(i).mClientName + " " + mAppointments.get(i).mClientLastName;
                    } else {
                        senderName = mAppointments.get(i).mLawyerName + " " + mAppointments.get(i).mLawyerLastName;
                    }
                    ((UpcomingAppointmentsActivity) mContext).getTokenId(mAppointments.get(i).mSessionId, mAppointments.get(i).mAppointId + "", senderName);
                }

            }
        });


        // Cancel is wired on every row regardless of role or confirmation status, and sends the
        // appointment id as a String.
        myViewHolder.cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((UpcomingAppointmentsActivity) mContext).cancelAppointment(mAppointments.get(i).mAppointId + "");
            }
        });

    }

    @Override
    public int getItemCount() {
        return mAppointments.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView lawyerNameTV, dateTimeStampTV, appointStatusTV, descriptionTV;
        public TextView editTV, cancelTV, confirmTV;


        public MyViewHolder(View itemView) {
            super(itemView);

            // The ids come from client_appointment_item. confirmTV is the startSessionBtn view,
            // whose text doubles as the action state.
            lawyerNameTV = itemView.findViewById(R.id.lawyerNameTV);
            dateTimeStampTV = itemView.findViewById(R.id.timeStampTV);
            appointStatusTV = itemView.findViewById(R.id.appointmentStatus);
            descriptionTV = itemView.findViewById(R.id.descriptionTV);
            editTV = itemView.findViewById(R.id.editBtn);
            cancelTV = itemView.findViewById(R.id.cancelBtn);
            confirmTV = itemView.findViewById(R.id.startSessionBtn);


        }
    }
}
