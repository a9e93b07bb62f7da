/*
 * Shows contacts in a RecyclerView, one row per ContactModel, with the name and up to two phone
 * numbers. Tapping a number row copies that number to the system clipboard, labelled with the
 * contact name, and confirms with a toast. The adapter keeps the list it is given, so that list's
 * size is the row count and its order is the row order. Rows are inflated in onCreateViewHolder
 * and their views are looked up once in ContactViewHolder. onBindViewHolder then refills them for
 * each position.
 */
package com.fenvevel.sktechums.emergencyContact;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvevel.sktechums.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public final class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    ArrayList<ContactModel> contactModels;
    /**
     * Serves the clipboard service and the toasts in the click listeners. Rows are inflated with
     * the parent's context instead.
     */
    Context context;

    public ContactAdapter(Context context, ArrayList<ContactModel> contactModels){

        this.context = context;
        this.contactModels = contactModels;
    }

    @Override
    public int getItemCount() {
        return contactModels.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {

        // Final so both click listeners can read this contact. Each bind attaches new listeners,
        // which replace those of the row's previous contact.
        final ContactModel contactModel = contactModels.get(position);
        holder.name.setText(contactModel.name);

        // Every bind sets both rows, so a recycled row keeps nothing: a contact with no number shows
        // neither. The first number always goes in layout1 and the second in layout2.
        if(contactModel.number.size() == 1){
            holder.layout1.setVisibility(View.VISIBLE);
            holder.layout2.setVisibility(View.GONE);
            holder.number1.setText(contactModel.number.get(0));
        }
        else if(contactModel.number.size() >= 2){
            holder.layout1.setVisibility(View.VISIBLE);
            holder.layout2.setVisibility(View.VISIBLE);
            holder.number1.setText(contactModel.number.get(0));
            holder.number2.setText(contactModel.number.get(1));
        }
        else {
            holder.layout1.setVisibility(View.GONE);
            holder.layout2.setVisibility(View.GONE);
        }

        // layout1 is hidden when the contact has no number, so this listener only runs when index
        // 0 exists. Any exception while copying is caught and shown in an error toast instead of
        // being thrown.
        holder.layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                    // The clip label is the contact name and the clip text is the number.
                    ClipData clip = ClipData.newPlainText(contactModel.name,contactModel.number.get(0));
                    clipboard.setPrimaryClip(clip);

                    Toasty.success(context,"Number copied to clipboard." , Toast.LENGTH_SHORT, false).show();

                } catch (Exception e) {

                    Toasty.error(context,"failed to copy number :"+e.getMessage(),Toast.LENGTH_SHORT, false).show();
                }

            }
        });

        // layout2 is made visible only for contacts of two numbers or more, which keeps index 1 in range for
        // this listener.
        holder.layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {

                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(contactModel.name,contactModel.number.get(1));
                    clipboard.setPrimaryClip(clip);

                    Toasty.success(context,"Number copied to clipboard." , Toast.LENGTH_SHORT, false).show();

                } catch (Exception e) {

                    Toasty.error(context,"failed to copy number :"+e.getMessage(),Toast.LENGTH_SHORT, false).show();
                }



            }
        });

    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // With attachToRoot false, RecyclerView adds the row itself, while passing the parent
        // still applies its layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.emergency2, parent, false);
        ContactViewHolder viewHold = new ContactViewHolder(v);
        return viewHold;
    }





    /**
     * Caches the row's views so a bind does not repeat findViewById lookups.
     */
    public static final class ContactViewHolder extends RecyclerView.ViewHolder {

        TextView name,number1,number2;

        LinearLayout layout1, layout2;


        public ContactViewHolder(View v) {
            super(v);

            name = (TextView) v.findViewById(R.id.name);
            number1 = (TextView) v.findViewById(R.id.number1);
            number2 = (TextView) v.findViewById(R.id.number2);
            layout1 = (LinearLayout) v.findViewById(R.id.layout1);
            layout2 = (LinearLayout) v.findViewById(R.id.layout2);

        }
    }

}
