/*
 * Shows the files and folders of one course. onCreateView reads the course from its arguments; if
 * its CourseData was not fetched yet, it reads the Realtime Database node "reading/<course code>"
 * once and caches the result. fetchStorage then lists the matching Firebase Storage folder and
 * fills the recycler view with a FileFolderAdapter. The loading indicator, its text and the
 * not-found panel are fields so the asynchronous callbacks can update them after onCreateView
 * returns, and each way a load ends hides the indicator. An options menu entry opens
 * AboutActivity.
 */
package com.fenvevel.sktechums.reading;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.ListResult;
import com.irozon.sneaker.Sneaker;
import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.about.AboutActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import fonts.FontHelper;
import model.CourseData;
import model.FileEntry;
import es.dmoral.toasty.Toasty;

public class CourseFilesFragment extends Fragment {

    /**
     * Read from the "title" argument; used as the database key and passed on to FileFolderAdapter.
     */
    String coursecode = null;
    /**
     * Each fragment keeps its own; it is reset to -1 before the arguments are read.
     */
    int pos;
    /**
     * Kept so fetchStorage, running later in a callback, can find the recycler view.
     */
    View rootView;
    /**
     * Shown when the course has no data, no entries, or the listing fails.
     */
    LinearLayout filenotfound;
    AVLoadingIndicatorView avi;
    TextView aviText;

    /**
     * Depends on onCreateView having set rootView, avi, aviText and filenotfound, since its
     * callbacks touch all of them.
     */
    public void fetchStorage(Context context,Activity activity,CourseData data){

        // A tip banner appears only for a note longer than two characters: "ab" shows nothing,
        // "abc" shows an 8000 ms banner. The null check comes first so length() is never called on
        // null.
        if(data.note!=null && !TextUtils.isEmpty(data.note) && data.note.length()>2) {
            Sneaker sneaker = Sneaker.with(activity);
            sneaker.setTitle("Tip", R.color.normalColor);
            sneaker.setMessage(data.note, R.color.normalColor);
            sneaker.setDuration(8000);
            sneaker.autoHide(true);
            sneaker.setHeight(80);
            sneaker.setIcon(R.drawable.lamp);
            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "font/singlet_regular.ttf");
            sneaker.setTypeface(typeface);
            sneaker.setCornerRadius(5, 15);
            sneaker.sneak(R.color.green_start);
        }

        aviText.setText("Fetching Resources...");
        // listAll returns the direct files under the course's location as items and its subfolders
        // as prefixes, in one asynchronous result.
        ReadingActivityStart.storageRef.child(data.getLocation()).listAll().addOnSuccessListener(new OnSuccessListener<ListResult>() {
            @Override
            public void onSuccess(ListResult listResult) {
                // Hidden before the list is checked, so the empty case also ends with the
                // indicator gone.
                avi.hide();
                aviText.setVisibility(View.GONE);

                ArrayList<FileEntry> entries = new ArrayList<>();
                // Items are added as files and prefixes as folders, so files come
                // first in the list.
                for(int i=0;i<listResult.getItems().size();i++){
                    entries.add(new FileEntry(true,listResult.getItems().get(i)));
                }
                for(int i=0;i<listResult.getPrefixes().size();i++){
                    entries.add(new FileEntry(false,listResult.getPrefixes().get(i)));
                }
                int entryCount = entries.size();
                if(entryCount>0) {
                    RecyclerView rcv = rootView.findViewById(R.id.files_folder_recycler_view);
                    rcv.setHasFixedSize(true);
                    // The adapter gets this fragment's indicator and text, so a later tap on a
                    // file can show them while its link loads.
                    rcv.setAdapter(new FileFolderAdapter(context, activity,entries,coursecode,avi,aviText));
                }else {
                    avi.hide();
                    aviText.setVisibility(View.GONE);
                    filenotfound.setVisibility(View.VISIBLE);
                    Toasty.error(context, "No Files/Folders Found.", Toast.LENGTH_SHORT,true).show();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Handle any errors
                avi.hide();
                aviText.setVisibility(View.GONE);
                // A failed listing shows the same not-found panel as an empty one, plus an error
                // toast.
                filenotfound.setVisibility(View.VISIBLE);
                Toasty.error(context, "Error while fetching Files", Toast.LENGTH_SHORT,true).show();
            }
        });
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_reading_choice, container, false);
        final Context context = rootView.getContext();
        // The inflated view's context is cast to the host activity, which must be an
        // AppCompatActivity; its action bar title is set to the course code below.
        final AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        // Override Font
        AssetManager mgr = context.getAssets();
        String fontName = "font/singlet_regular.ttf";
        Typeface typeface = Typeface.createFromAsset(mgr, fontName);
        // Applies the font to the whole activity window, not only this fragment's views.
        FontHelper.applyTypeface(activity.getWindow().getDecorView(), typeface);
        filenotfound = (LinearLayout) rootView.findViewById(R.id.filenotfound);
        avi = (AVLoadingIndicatorView) rootView.findViewById(R.id.avl);
        aviText = (TextView) rootView.findViewById(R.id.loadper);
        avi.show();
        aviText.setText("Getting Resources...");
        pos = -1;
        CourseData data = null;
        boolean fetched = false;
        // Final so the database callback can mark these same arguments as fetched.
        final Bundle bundle = this.getArguments();
        if(bundle!=null){
            coursecode = bundle.get("title").toString();
            // The boxed value is unboxed, so "fetched" must be present whenever arguments exist.
            fetched = (boolean)bundle.get("fetched");
            pos = bundle.getInt("position");
            data = (CourseData) bundle.getSerializable("filedata");
            activity.getSupportActionBar().setTitle(coursecode);
        }
        // With no cached data, a single-value listener reads the course node once instead of
        // watching it.
        if(!fetched){
            // not fetched
            FirebaseDatabase.getInstance().getReference("reading").child(coursecode).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if(snapshot.exists()){
                        CourseData data = snapshot.getValue(CourseData.class);
                        // The result is cached in ReadingFragment.data at pos and in these
                        // arguments, so reopening or recreating the fragment skips the read. pos
                        // must still index the same course, and -1 throws
                        // IndexOutOfBoundsException.
                        // A pinned or searched card gives its own list's position, so the cache
                        // is written only where pos holds this very course.
                        if (pos < ReadingFragment.data.size() && coursecode.equals(ReadingFragment.data.get(pos).coursecode)) {
                            ReadingFragment.data.get(pos).fetched = true;
                            ReadingFragment.data.get(pos).filedata = data;
                        }
                        bundle.putBoolean("fetched",true);
                        bundle.putSerializable("filedata",data);
                        fetchStorage(context,activity,data);
                    }else {
                        // A missing node shows the not-found panel without querying storage.
                        avi.hide();
                        aviText.setVisibility(View.GONE);
                        filenotfound.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // A cancelled read shows a toast but leaves the not-found panel hidden.
                    avi.hide();
                    aviText.setVisibility(View.GONE);
                    Toasty.error(context,"Error While Fetching..",Toast.LENGTH_SHORT,true).show();
                }
            });
        }else {
            // fetched is true but no data came with it, so the course is shown as not found rather
            // than read again.
            if(data!=null){
                fetchStorage(context,activity,data);
            }else {
                avi.hide();
                aviText.setVisibility(View.GONE);
                filenotfound.setVisibility(View.VISIBLE);
            }

        }
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.reading_menu, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // Opens AboutActivity with a "msg" extra describing what material to send.
            case R.id.addfiles:
                Intent intent = new Intent(getContext(), AboutActivity.class);
                String msg = "Choose any one application to send the PPT's/Notes/Questions or Books";
                intent.putExtra("msg", msg);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
