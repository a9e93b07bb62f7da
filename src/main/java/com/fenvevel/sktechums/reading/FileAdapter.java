/*
 * Lists the files of one storage folder in a RecyclerView and opens a tapped file in
 * pdfViewerActivity. Each row shows the name of its FileEntry's StorageReference. A tap shows the
 * caller's loading indicator and label, then asks Firebase Storage for a download URL; on success
 * it passes that URL, the course code, the file name and the folder name to the viewer as Intent
 * extras. Both the success and failure paths hide the indicator again, so every row's request
 * shares the one loader owned by the host screen.
 */
package com.fenvevel.sktechums.reading;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.fenvevel.sktechums.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import model.FileEntry;
import es.dmoral.toasty.Toasty;

public final class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
    /**
     * The list is read at bind and count time rather than copied, so later changes appear only
     * after the adapter is notified.
     */
    ArrayList<FileEntry> files;
    Context context;
    Activity activity;
    String coursecode,foldername;
    /**
     * The indicator and its label belong to the host screen; rows only show and hide them.
     */
    AVLoadingIndicatorView avi;
    TextView loadper;

    public FileAdapter(Context context, Activity activity, ArrayList<FileEntry> files, String coursecode, String foldername, AVLoadingIndicatorView avi, TextView loadper) {
        this.context = context;
        this.activity = activity;
        this.files = files;
        this.coursecode=coursecode;
        this.foldername=foldername;
        this.avi=avi;
        this.loadper=loadper;
    }

    @Override
    public FileAdapter.FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.activity_reading_showfiles_recyclerlayout, parent, false);
        return new FileViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final FileAdapter.FileViewHolder holder, final int position) {

        // The click handler captures this row's StorageReference, so the URL request targets the
        // file that was shown when the row was bound.
        final StorageReference storageRef=files.get(position).sf;

        holder.name.setText(storageRef.getName());

        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                // The shared loader stays visible until the download URL request ends either way.
                loadper.setVisibility(View.VISIBLE);
                avi.setVisibility(View.VISIBLE);
                avi.show();
                loadper.setText("Fetching Link");
                storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {

                        // The row's view context must be an AppCompatActivity or this cast throws;
                        // it serves only as the Intent's source context.
                        AppCompatActivity viewActivity = (AppCompatActivity)view.getContext();

                        avi.hide();
                        loadper.setVisibility(View.GONE);


                        Intent i = new Intent(viewActivity, pdfViewerActivity.class);

                        String filename = storageRef.getName();

                        i.putExtra("coursecode",coursecode);
                        i.putExtra("link",uri.toString());
                        i.putExtra("filename",filename);
                        i.putExtra("foldername",foldername);


                        // The Intent is started from the adapter's context rather than
                        // viewActivity, with its extras put under the keys coursecode, link,
                        // filename and foldername.
                        FileAdapter.this.context.startActivity(i);
                    }
                })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                avi.hide();
                                loadper.setVisibility(View.GONE);
                                // On failure no activity starts; the user sees only an error
                                // toast.
                                Toasty.error(context,"Failed To getUrl",Toast.LENGTH_SHORT,true).show();
                            }
                        });



            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public final class FileViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView name;

        public FileViewHolder(View itemview) {

            super(itemview);

            // The ids come from activity_reading_showfiles_recyclerlayout; the whole LinearLayout
            // takes the tap, not just the name.
            layout=itemview.findViewById(R.id.showFilesrecyclerlayout);
            name=itemview.findViewById(R.id.name);
        }
    }
}
