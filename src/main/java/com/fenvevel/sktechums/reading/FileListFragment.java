/*
 * Shows the files in one storage folder of a course chosen on an earlier screen. The folder's name
 * and its FileEntry arrive as fragment arguments. The course code is read from the action bar
 * title left there by the previous screen, and the title is then extended with the folder name.
 * The folder is listed asynchronously through Firebase Storage. Once entries arrive, a FileAdapter
 * takes over the same loader views, so a tapped row reuses them while it fetches its link. Without
 * a FileEntry the fragment pops itself off the back stack.
 */
package com.fenvevel.sktechums.reading;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.ListResult;
import androidx.appcompat.app.AppCompatActivity;
import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.about.AboutActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import model.FileEntry;
import es.dmoral.toasty.Toasty;

public class FileListFragment extends Fragment {
    /**
     * Stays null when no arguments were passed.
     */
    String foldername=null;

    View rootView;
    AVLoadingIndicatorView avi;
    TextView loadper;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_reading_show_files, container, false);

        avi=(AVLoadingIndicatorView)rootView.findViewById(R.id.avl);
        loadper=(TextView)rootView.findViewById(R.id.loadper);
        final AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        final Context context=getContext();
        FileEntry data=null;
        Bundle bundle=getArguments();

        if(bundle!=null)
        {
            // When arguments exist they must hold a foldername entry, because toString() is called
            // on its value.
            foldername=bundle.get("foldername").toString();
            data=(FileEntry) bundle.getSerializable("data");


        }

        // The title must already be the course code here, because it is read back before it is
        // changed: a title of "CSE101" with folder "Notes" becomes "CSE101 : Notes".
        final String coursecode= activity.getSupportActionBar().getTitle().toString();
        activity.getSupportActionBar().setTitle(coursecode+" : "+foldername);


        avi.show();
        loadper.setText("Fetching Files");
        loadper.setVisibility(View.VISIBLE);

        // With no FileEntry there is nothing to list, so the fragment pops the back stack and
        // returns its view without making a request or asking for an options menu.
        if(data==null) {
            FragmentManager fm = getFragmentManager();
            fm.popBackStack();
            return rootView;
        }

        final StorageReference sf=data.sf;

        Objects.toString(sf.list(5));

        // listAll gathers every page of results into one task, and its callbacks run after
        // onCreateView has returned.
        sf.listAll().addOnSuccessListener(new OnSuccessListener<ListResult>() {
            @Override
            public void onSuccess(ListResult listResult) {
                avi.hide();
                loadper.setVisibility(View.GONE);

                ArrayList<FileEntry> children=new ArrayList<>();

                // getItems holds only files; sub-folders come back separately as prefixes and are
                // not shown.
                List<StorageReference> items=listResult.getItems();

                for(int i=0;i<items.size();i++){
                    children.add(new FileEntry(true,items.get(i)));
                }

                // The RecyclerView is set up only once items exist; an empty folder leaves it
                // without an adapter and shows a toast instead.
                if(children.size()>0){
                    RecyclerView recyclerView=rootView.findViewById(R.id.showfilesrecyclerview);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    // The same avi and loadper are handed to the adapter, so row taps show their
                    // progress in this fragment's views.
                    recyclerView.setAdapter(new FileAdapter(context,activity,children,coursecode,foldername,avi,loadper));
                } else {
                    avi.hide();
                    loadper.setVisibility(View.GONE);
                    Toasty.error(context,"No Files Found...",Toast.LENGTH_SHORT,true).show();
                }
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        avi.hide();
                        loadper.setVisibility(View.GONE);
                        Toasty.error(context,"Error while fetching Files",Toast.LENGTH_SHORT,false).show();
                    }
                });


        // This line is reached only when a FileEntry was given, so only then does reading_menu
        // appear.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.reading_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The addfiles item opens AboutActivity and passes the message under "msg"; any other item
        // falls through to the default handling.
        if (item.getItemId() == R.id.addfiles) {
            Intent intent=new Intent(getContext(), AboutActivity.class);
            intent.putExtra("msg","Choose any one application to send the PPT's/Notes/Questions or Books");
            startActivity(intent);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
