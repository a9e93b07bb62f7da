/*
 * Supplies a ViewPager with four pages, each built the same way from one dashboard card layout.
 * instantiateItem fills the card from the "user_det" shared preferences and from a profile image
 * stored in the app's private "image" directory. With no signed-in user, the card shows a login
 * prompt and a button that opens LoginActivity instead. Each card is added to the container when
 * it is created and removed again in destroyItem, and the card view itself serves as the page key.
 */
package com.fenvevel.sktechums.DashboardInfiniteScroll;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.google.firebase.auth.FirebaseUser;
import com.fenvevel.sktechums.LoginActivity;
import com.fenvevel.sktechums.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;

public final class DashboardPagerAdapter extends PagerAdapter {
    public Context context;
    /**
     * Chooses the card content: null gives the login prompt, non-null gives the personal summary.
     */
    public FirebaseUser firebaseUser;

    public DashboardPagerAdapter(Context mcontext, FirebaseUser user) {
        context = mcontext;
        firebaseUser = user;
    }

    @Override
    public int getCount() {
        // Four identical pages; instantiateItem never reads position, so every page shows the same
        // content.
        return 4;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the page key, so the key matches only its own
        // view.
        return view.equals(object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The PagerAdapter default is POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild
        // pages that already exist.
        return super.getItemPosition(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        android.content.SharedPreferences settings = context.getSharedPreferences("user_det", Context.MODE_PRIVATE);
        ViewGroup myCardView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.activity_main_card1, container, false);
        CircleImageView userImg = myCardView.findViewById(R.id.userimg);
        TextView userName = myCardView.findViewById(R.id.username);
        TextView dailymsg = myCardView.findViewById(R.id.dailmsg);
        TextView AttText = myCardView.findViewById(R.id.attendance);
        TextView CgpaText = myCardView.findViewById(R.id.cgpa);
        TextView AttSync = myCardView.findViewById(R.id.att_last_sync);
        Button logButton = myCardView.findViewById(R.id.log_but);
        // Signed out: the greeting becomes a prompt, and the daily quote is hidden in favour of
        // the login button.
        if (firebaseUser == null) {
            userName.setText("Login to Access All Features!");
            dailymsg.setVisibility(View.GONE);
            logButton.setVisibility(View.VISIBLE);
            logButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent logact = new Intent(context, LoginActivity.class);
                    context.startActivity(logact);
                    // Adds the slide-left transition for the LoginActivity just started.
                    Animatoo.animateSlideLeft(context);
                }
            });
        } else {
            try {
                // The profile picture is read from the app's private "image" directory. If that
                // file is missing, the built-in avatar is used instead.
                File f = new File(context.getDir("image", Context.MODE_PRIVATE), "profile.jpg");
                FileInputStream in = new FileInputStream(f);
                Bitmap b = BitmapFactory.decodeStream(in);
                // A failed close is ignored because the bitmap has already been decoded.
                try {
                    in.close();
                } catch (IOException ignored) {
                }
                userImg.setImageBitmap(b);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                userImg.setImageResource(R.drawable.avatar1);
            }
            String firstName = "User";
            // Greets the user by the first word of the trimmed stored name. A first word of 15
            // characters or more is cut to 15 characters and ".." is added, so "Maximilianostrom"
            // becomes "Maximilianostro..".
            String name = settings.getString("name", "User");
            name = name.trim();
            try {
                firstName = name.split(" ")[0];
                if (firstName.length() >= 15) {
                    firstName = firstName.substring(0, 15) + "..";
                }
            } catch (Exception ignore) {
            }
            userName.setText("Hi ," + firstName);
            logButton.setVisibility(View.GONE);
            // Shows the stored aggregate attendance. If none is stored, this shows "- %".
            AttText.setText(settings.getString("agg_per", "-") + " %");
            String cgpa = settings.getString("calc_cgpa", "-");
            // A CGPA from the server takes priority. Otherwise the locally calculated value is
            // shown, and "-" if neither is stored.
            CgpaText.setText(settings.getString("cgpa_server", cgpa));
            AttSync.setText(settings.getString("att_date", "NAN"));
            String[] quotes = context.getResources().getStringArray(R.array.dailymsg);
            String quote = "\"Perseverance is failing 19 times and succeeding the 20th time.\"";
            if (quotes.length > 0) {
                // The quote rotates with the "opened" count, for example opened=7 with 5 quotes
                // gives index 2. The hard-coded quote is used only if the array is empty.
                quote = quotes[settings.getInt("opened", 0) % quotes.length];
            }
            dailymsg.setText(quote);
        }
        // PagerAdapter expects instantiateItem to attach the page to the container itself before
        // returning its key.
        container.addView(myCardView);
        return myCardView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object
            object) {
        // The key here is the card view added in instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }
}
