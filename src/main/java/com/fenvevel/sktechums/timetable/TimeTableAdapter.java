/*
 * Shows ClassEntry items as cards in a RecyclerView, one card per entry. onBindViewHolder picks
 * the card form from entry.code: 5 gives a free-time card with just the subject text and time, any
 * other code gives a class card with block, room, course name, code and section, and 2 adds a
 * notice about more classes. Cards are recycled, so each branch sets the visibility of every view
 * it toggles.
 */
package com.fenvevel.sktechums.timetable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvevel.sktechums.R;

import java.util.ArrayList;

public final class TimeTableAdapter extends RecyclerView.Adapter<TimeTableAdapter.CardViewHolder> {

    Context context;
    /**
     * The constructor replaces this with the caller's list itself, not a copy, so changes the
     * caller makes appear after a notify call.
     */
    ArrayList<ClassEntry> timetable = new ArrayList<>();

    /**
     * Looks up each card's views once when the card is inflated, so binding only sets text and
     * visibility.
     */
    public static final class CardViewHolder extends RecyclerView.ViewHolder{
        public TextView time, block, code, section, name, freetime, extra, room;
        public LinearLayout blockroom;
        public CardViewHolder(View itemView) {
            super(itemView);
            //            view hooks
            blockroom = (LinearLayout) itemView.findViewById(R.id.block_room);
            code = (TextView) itemView.findViewById(R.id.card_code);
            block = (TextView) itemView.findViewById(R.id.card_block);
            room = (TextView) itemView.findViewById(R.id.card_room);
            time = (TextView) itemView.findViewById(R.id.card_time);
            section = (TextView) itemView.findViewById(R.id.card_section);
            name = (TextView) itemView.findViewById(R.id.card_course);
            freetime = (TextView) itemView.findViewById(R.id.freetime);
            extra = (TextView) itemView.findViewById(R.id.card_extra);
        }
    }

    public TimeTableAdapter(Context context, ArrayList<ClassEntry> entries) {
        this.context = context;
        this.timetable = entries;
    }

    @Override
    public int getItemCount() {
        return timetable.size();
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the card itself.
        View v = inflater.inflate(R.layout.new_card_layout, parent, false);
        CardViewHolder viewHolder = new CardViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        ClassEntry entry = timetable.get(position);

        // Any exception, e.g. a null room or subname, is swallowed, leaving the card only partly
        // bound with the recycled view's old values.
        try {
            switch (entry.code){
                // Free-time card: the subject text goes into the freetime view and the
                // class-detail views are hidden.
                case 5:
                    holder.blockroom.setVisibility(View.GONE);
                    holder.name.setVisibility(View.GONE);
                    holder.freetime.setVisibility(View.VISIBLE);
                    holder.freetime.setText(entry.subject);
                    holder.code.setVisibility(View.GONE);
                    holder.section.setVisibility(View.GONE);
                    holder.extra.setVisibility(View.GONE);
                    holder.time.setText(entry.time);
                    break;
                // Codes 1, 2 and every other value share the class card.
                case 1:
                case 2:
                default:
                    holder.freetime.setVisibility(View.GONE);
                    holder.blockroom.setVisibility(View.VISIBLE);
                    holder.name.setVisibility(View.VISIBLE);
                    holder.code.setVisibility(View.VISIBLE);
                    holder.section.setVisibility(View.VISIBLE);
                    // room must look like "block-room", e.g. "34-201" gives block "34" and room
                    // "201". Without a hyphen blockAndRoom[1] throws, the catch below swallows it, and the
                    // card keeps whatever the recycled view showed.
                    String[] blockAndRoom = entry.room.split("-");
                    holder.block.setText(blockAndRoom[0]);
                    holder.room.setText(blockAndRoom[1]);
                    // course name in lower case with its first letter in title case
                    String subname = entry.subname.toLowerCase().trim();
                    // E.g. "DATA STRUCTURES" becomes "data structures" and then "Data structures";
                    // the length check keeps an empty name from throwing.
                    if (subname.length() != 0 && !Character.isTitleCase(subname.charAt(0))) {
                        subname = Character.toTitleCase(subname.charAt(0)) + subname.substring(1);
                    }
                    holder.name.setText(subname);
                    holder.code.setText(entry.subject);
                    // Section and roll are shown joined by " - ".
                    holder.section.setText(entry.section + " - " + entry.roll);
                    holder.time.setText(entry.time);
                    // Only code 2 shows the extra notice; every other code hides it so a recycled
                    // card loses an earlier notice.
                    if(entry.code == 2){
                        holder.extra.setVisibility(View.VISIBLE);
                        holder.extra.setText("More classes in this hour. Check your UMS");
                    }else {
                        holder.extra.setVisibility(View.GONE);
                    }
                    break;
            }
        }catch (Exception e){
        }

    }
}
