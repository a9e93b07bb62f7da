/*
 * Binds the entries listed by CourseFilesFragment as cards, one per Firebase Storage reference and
 * labelled with its name. A tap on a file shows the shared loading indicator, fetches the file's
 * download URL asynchronously and starts pdfViewerActivity with the course code, link and file
 * name. A tap on a folder swaps FileListFragment into fragment_container with the folder name and
 * the entry itself. The indicator and its text belong to the fragment's layout and are handed in
 * so the adapter can drive them.
 */
package com.fenvevel.sktechums.reading;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.fenvevel.sktechums.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import model.FileEntry;
import es.dmoral.toasty.Toasty;

public final class FileFolderAdapter extends RecyclerView.Adapter<FileFolderAdapter.FileViewHolder> {
    public Context context;
    public Activity activity;
    /**
     * In the order the caller built them, files before folders; each holds a storage reference and
     * an isfile flag.
     */
    ArrayList<FileEntry> items;
    String coursecode;
    AVLoadingIndicatorView avi;
    TextView aviText;
    public FileFolderAdapter(Context context, Activity activity,ArrayList<FileEntry> items,String coursecode,AVLoadingIndicatorView avi,TextView aviText) {
        this.context = context;
        this.items = items;
        this.activity = activity;
        // A null or empty course code becomes the literal "NULL", so pdfViewerActivity receives a
        // non-empty "coursecode" extra.
        this.coursecode = coursecode==null || TextUtils.isEmpty(coursecode)?"NULL":coursecode;
        this.avi = avi;
        this.aviText = aviText;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder,int position) {
        // entry and ref are captured by the click listener, so each bind of a recycled holder
        // replaces the listener with one for the new position.
        FileEntry entry = items.get(position);
        StorageReference ref = entry.sf;
        holder.head.setVisibility(View.VISIBLE);
        holder.head.setText(ref.getName());
        holder.card.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                if(entry.isfile){
                    // The fragment's listing or an earlier tap may have hidden these views, so
                    // both are made visible again before the indicator is shown.
                    aviText.setVisibility(View.VISIBLE);
                    avi.setVisibility(View.VISIBLE);
                    avi.show();
                    aviText.setText("Fetching Link...");
                    ref.getDownloadUrl().addOnSuccessListener(
                            new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    // The indicator is hidden on success and on failure alike, so
                                    // it stops whichever way the request ends.
                                    avi.hide();
                                    aviText.setVisibility(View.GONE);
                                    // Built with activity but started through context;
                                    // CourseFilesFragment passes the same object for both.
                                    Intent intent = new Intent(activity,pdfViewerActivity.class);
                                    String filename = ref.getName();
                                    intent.putExtra("coursecode",coursecode);
                                    // The URL is resolved only now, at tap time, not when the list
                                    // was built.
                                    intent.putExtra("link",uri.toString());
                                    intent.putExtra("filename",filename);
                                    context.startActivity(intent);
                                }
                            }
                    ).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Handle any errors
                            avi.hide();
                            aviText.setVisibility(View.GONE);
                            Toasty.error(context,"Failed To getUrl",Toast.LENGTH_SHORT,true).show();
                        }
                    });
                }else {

                    Bundle bundle = new Bundle();
                    bundle.putString("foldername",ref.getName());
                    // FileListFragment receives the folder name and the whole entry under "data";
                    // putSerializable requires FileEntry to be Serializable.
                    bundle.putSerializable("data",entry);
                    // The cast requires the card's context to be an AppCompatActivity.
                    AppCompatActivity hostActivity = (AppCompatActivity) view.getContext();
                    Fragment fragment = new FileListFragment();
                    fragment.setArguments(bundle);
                    FragmentManager fm = hostActivity.getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(R.id.fragment_container, fragment);
                    // On the back stack, so Back returns to this listing.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the card itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_reaidng_file_folder_card, parent, false);
        return new FileViewHolder(view);
    }

    /**
     * Caches the card, head and foot views; onBindViewHolder sets only card and head.
     */
    public final class FileViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        TextView head;
        TextView foot;

        public FileViewHolder(View item) {
            super(item);
            card = (CardView) item.findViewById(R.id.card);
            head = (TextView) item.findViewById(R.id.card_head);
            foot = (TextView) item.findViewById(R.id.card_foot);
        }
    }
}
