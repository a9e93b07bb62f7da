/*
 * Builds the about screen. onCreate shows a greeting toast, loads the developer picture from a URL
 * stored in preferences, and reads the team list once from the "newyumsteam" database node. Each
 * member's names are shuffled before the list is handed to TeamAdapter. onClick maps the social
 * and store icons to view intents, or to a mail composer for the developer's mail icon.
 */
package com.fenvevel.sktechums.about;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvevel.sktechums.AppUtils;
import com.fenvevel.sktechums.R;
import com.wang.avi.AVLoadingIndicatorView;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;

import es.dmoral.toasty.Toasty;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {


    NestedScrollView scrollView;
    CircleImageView devImage;
    ImageView appfacebook, appinsta, playstore,devlinkedin,devgmail,devtelegram;
    TextView privacyPolicy;
    AVLoadingIndicatorView avi;
    RecyclerView recyclerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("About Developer");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        Bundle extras=getIntent().getExtras();
        String msg="Want to Contact Us or Report Any Bugs?\nChoose your desired application to do so.";
        if(extras!=null)
        {
            // getString returns null when the extras lack "msg", so the default text is restored
            // in that case as well.
            msg=extras.getString("msg");
            if(msg==null)
            msg="Want to Contact Us or Report Any Bugs?\nChoose your desired application to do so.";
        }

        SharedPreferences sharedPreferences = getSharedPreferences("policy_accept", MODE_PRIVATE);
        SharedPreferences notificationPrefs=getSharedPreferences("notifications",MODE_PRIVATE);
        // Clears the "forum" flag in the policy_accept preferences each time this screen opens.
        sharedPreferences.edit().putBoolean("forum",false).apply();
        Toasty.success(this, msg, Toast.LENGTH_SHORT,false).show();

        scrollView = (NestedScrollView) findViewById(R.id.scrollview);
        devImage = (CircleImageView) findViewById(R.id.developerUrl);

        playstore = (ImageView) findViewById(R.id.playstore);

        appinsta = (ImageView) findViewById(R.id.appinstagram);
        appfacebook = (ImageView) findViewById(R.id.appfacebook);
        privacyPolicy = (TextView) findViewById(R.id.appprivacypolicy);
        devlinkedin=(ImageView)findViewById(R.id.devlinkedin);
        devgmail=(ImageView) findViewById(R.id.devgmail);
        devtelegram=(ImageView) findViewById(R.id.devtelegram);

        avi=(AVLoadingIndicatorView) findViewById(R.id.avi);
        recyclerView=(RecyclerView) findViewById(R.id.recycler_view);

        avi.setVisibility(View.VISIBLE);
        String developerImageUrl = notificationPrefs.getString("developerUrl", null);
        // With no stored developerUrl, the picture keeps whatever the layout sets; Picasso shows
        // R.drawable.image when loading fails.
        if (developerImageUrl != null && developerImageUrl.length() != 0) {
            try
            {
                Picasso.get().load(developerImageUrl).error(R.drawable.image).into(devImage);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                devImage.setImageResource(R.drawable.image);
            }
        }


        Query mRef= FirebaseDatabase.getInstance().getReference("newyumsteam");
        // keepSynced keeps a local copy of this node up to date, so the one-shot read below can be
        // answered from the cache.
        mRef.keepSynced(true);
        mRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot)
            {

                ArrayList<TeamMember> teamMembers = new ArrayList<>();
               // An exception partway through keeps the members already added, for example when a
               // child's value is null and shuffleusers is called on it; those members are still
               // shown after the error toast.
               try {
                   // walk the children of the snapshot
                   for (DataSnapshot child : snapshot.getChildren()) {
                       TeamMember member = child.getValue(TeamMember.class);
                       // shuffleusers returns a new string, so the result must be assigned back
                       // for the shuffled order to show.
                       member.users=member.shuffleusers(member.users);
                       teamMembers.add(member);

                   }
               }
               catch (Exception e)
               {
                   e.printStackTrace();
                   Toasty.error(AboutActivity.this,"Error while fetching team members:"+e.getMessage(),Toast.LENGTH_LONG,false).show();
               }

                avi.setVisibility(View.GONE);
                // With no members, the RecyclerView gets no adapter and stays empty.
                if(teamMembers.size()>0) {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AboutActivity.this);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    TeamAdapter teamAdapter = new TeamAdapter(AboutActivity.this, teamMembers);
                    recyclerView.setAdapter(teamAdapter);

                }

            }

            @Override
            public void onCancelled(DatabaseError error) {
                avi.setVisibility(View.GONE);
                Toasty.error(AboutActivity.this,"Error while getting YUMS Team Members : "+error,Toast.LENGTH_SHORT,false).show();
            }
        });

        playstore.setOnClickListener(this);

        appinsta.setOnClickListener(this);

        appfacebook.setOnClickListener(this);

        privacyPolicy.setOnClickListener(this);
        devlinkedin.setOnClickListener(this);
        devgmail.setOnClickListener(this);
        devtelegram.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        Intent i = null;

        // Each case sets the intent for one icon; the mail case starts its own activity through
        // AppUtils and leaves i null, so it skips the shared start and animation below.
        switch (v.getId()) {

            case R.id.playstore:

                i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.download_url)));

                break;


            case R.id.appinstagram:

                i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.instagram)));
                break;

            case R.id.appfacebook:
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.facebook)));

                break;

            case R.id.devlinkedin:
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.devlinkedin)));

                break;
            case R.id.devtelegram:
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.devtelegram)));

                break;
                case R.id.devgmail:
                AppUtils.sendMail(this, "YUMS APP", "Do mention your details.", "");
                break;

            case R.id.appprivacypolicy:

                i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.privacy_policy_link)));
                break;
        }

        if (null != i) {
            // startActivity throws when no installed app can handle the link; the error is shown
            // as a toast instead.
            try {
                startActivity(i);
                Animatoo.animateSlideLeft(this);

            }
            catch (Exception e) {
                Toasty.error(this,"Failed !"+e.getMessage(),Toast.LENGTH_SHORT,true).show();

            }

        }
    }

}
