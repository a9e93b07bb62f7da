/*
 * Turns a list of registeredEventsModel records into RecyclerView rows, inflating one events_card
 * per row and filling its text views from the record. The owning screen passes in the list and a
 * header TextView. Each bind makes that header visible, so it appears only once a row is actually
 * drawn. The status text is coloured by its content, and the combined date-time and
 * registration-date strings are split on "&&" before they are shown.
 */
package com.fenvevel.sktechums.EventReg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvevel.sktechums.R;

import java.util.ArrayList;

/**
 * Binds registeredEventsModel rows into events_card views, and reveals the topText header as soon as
 * any row is bound.
 */
public final class RegisteredEventsAdapter extends RecyclerView.Adapter<RegisteredEventsAdapter.RegisteredEventViewHolder> {
    /**
     * Used only to look up the red and green colour resources while binding.
     */
    Context context;
    /**
     * The constructor stores this reference as given, and rows are read from it by position, so
     * changes to the list must be reported to the adapter.
     */
    ArrayList<registeredEventsModel> events;
    TextView topText;

    public RegisteredEventsAdapter(Context context, ArrayList<registeredEventsModel> events, TextView topText) {
        this.context = context;
        this.events = events;
        this.topText = topText;
    }

    @Override
    public int getItemCount() {
        // The row count is read from the same list the binder indexes into, so every position
        // passed to onBindViewHolder is within range.
        return events.size();
    }

    @Override
    public void onBindViewHolder(RegisteredEventViewHolder holder, int position) {
        try {
            // The catch lets binding go on when topText is null, so rows still fill in when no
            // header was supplied.
            topText.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
        registeredEventsModel event = events.get(position);
        holder.name.setText(event.name);
        holder.status.setText(event.status);
        // contains is case-sensitive: "payment failed" turns red, while "Failed" and every other
        // status turn green.
        if (event.status.contains("failed")) {
            holder.status.setTextColor(context.getResources().getColor(R.color.red_start));
        } else {
            holder.status.setTextColor(context.getResources().getColor(R.color.green_start));


        }
try {
    // datetime holds the date and the time joined by "&&", so "12-03&&10:00" shows "12-03" and
    // "10:00". Without "&&", the [1] lookup throws after the date is already set, so the time text
    // is left blank.
    holder.time.setText("");
    holder.date.setText(event.datetime.split("&&")[0]);
    holder.time.setText(event.datetime.split("&&")[1]);
}catch (Exception e){

}
        holder.fee.setText(event.fee);
        holder.orderid.setText(event.orderid);
        try {
            // Only the part of rdate after "&&" is shown. Without "&&" the lookup throws and the
            // text is left blank.
            holder.rdate.setText("");
            holder.rdate.setText(event.rdate.split("&&")[1]);
        } catch (Exception e) {

        }
        holder.email.setText(event.clubemail);
        holder.whatsapp.setText(event.clubwhatsapp);
// Concatenation turns a null location into the text "Location : null" rather than throwing.
try {
    holder.location.setText("Location : " + event.location);
}  catch (Exception e) {

}

    }

    @Override
    public RegisteredEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new RegisteredEventViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.events_card, parent, false));
    }

    public static final class RegisteredEventViewHolder extends RecyclerView.ViewHolder {
        TextView name, status, date, time, fee, orderid, rdate, email, whatsapp, location;
        CardView card;

        /**
         * Looks up each text view once per holder, so binding only sets text and colour.
         */
        public RegisteredEventViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            status = itemView.findViewById(R.id.status);
            date = itemView.findViewById(R.id.date);
            time = itemView.findViewById(R.id.time);
            fee = itemView.findViewById(R.id.fee);
            orderid = itemView.findViewById(R.id.orderid);
            rdate = itemView.findViewById(R.id.rdate);
            email = itemView.findViewById(R.id.email);
            whatsapp = itemView.findViewById(R.id.whatsapp);
            location = itemView.findViewById(R.id.location);
        }


    }
}
