/*
 * Hosts the forum screen: a collapsing app bar, then a sign-in gate and a one-time terms sheet,
 * and only after both, a four-tab pager. onCreate chooses among those steps; accepting the terms
 * stores a flag and recreates the activity, so the pager is built on the second pass. Back presses
 * go first to BackFragment handlers by priority, then return the pager to its first tab when
 * FragmentChanged is set, and only then leave. Server data is refetched on resume and two seconds
 * after creation whenever MainActivity.ServerFetchStatus is false.
 */
package com.fenvevel.sktechums.Forum;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.auth.FirebaseAuth;
import com.marcoscg.dialogsheet.DialogSheet;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.fenvevel.sktechums.AppUtils;
import com.fenvevel.sktechums.LoginActivity;
import com.fenvevel.sktechums.MainActivity;
import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.about.AboutActivity;

import net.skoumal.fragmentback.BackFragment;

import es.dmoral.toasty.Toasty;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class forumLandingPage extends androidx.appcompat.app.AppCompatActivity {

    static AppBarLayout appBarLayout;
    /**
     * Set to true by MyPostsFragment when it becomes visible, and cleared once back has returned
     * the pager to page 0.
     */
    static boolean FragmentChanged;

    CollapsingToolbarLayout collapsingToolbarLayout;

    ViewPager viewPager;
    FragmentPagerItemAdapter adapter;

    // snackbar resources
    CoordinatorLayout snackLayout;


    @Override
    public void onBackPressed() {

        // Only one level of children is gathered, so fragments nested inside a child fragment are
        // never asked.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        // collect the fragments together with their nested fragments
        ArrayList<Fragment> allFragments;
        if (fragments != null && fragments.size() > 0) {
            allFragments = new ArrayList<Fragment>(fragments.size());
            for (Fragment ft : fragments) {
                if (ft != null) {
                    allFragments.add(ft);
                    List<Fragment> nested = ft.getChildFragmentManager().getFragments();
                    if (nested != null && nested.size() > 0)
                        allFragments.addAll(nested);
                }
            }
        } else {
            allFragments = new ArrayList<Fragment>(0);
        }

        // Find the fragments that should be called
        ArrayList<BackFragment> backTargets = new ArrayList<BackFragment>(allFragments.size());
        for (Fragment fragment : allFragments) {
            if (fragment instanceof BackFragment)
                backTargets.add((BackFragment) fragment);

        }

        // Highest getBackPriority first: with priorities 5 and 1, the handler with 5 is asked
        // first, and the loop stops at the first handler that returns true.
        Collections.sort(backTargets, (lhs, rhs) -> rhs.getBackPriority() - lhs.getBackPriority());

        boolean consumed = false;
        for (BackFragment target : backTargets) {
            consumed = target.onBackPressed();
            if (consumed)
                break;

        }

        // Reads as viewPager != null && FragmentChanged. The pager stays null when sign-in or the
        // terms stopped setup, so back then falls through to the default and leaves.
        if (!consumed && (!(viewPager == null || !FragmentChanged))) {
            viewPager.setCurrentItem(0);
            // Cleared so the next back press, already on page 0, closes the activity.
            FragmentChanged = false;
        } else if (!consumed) {
            super.onBackPressed();
        }

    }

	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);

		setContentView(R.layout.forumlandingpage);


		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);


		if (getSupportActionBar() != null){

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// snackbar resources
		snackLayout = findViewById(R.id.container);


		collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.collapsingtoolbar);
		appBarLayout = (AppBarLayout)findViewById(R.id.appbar);



		// swap the action bar title as the app bar collapses and expands
		try {
			// isShow and scrollRange belong to the listener and persist across callbacks;
			// scrollRange is read once, on the first callback, and then cached.
			appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
				boolean isShow = true;
				int scrollRange = -1;

				@Override
				public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

					// The title change runs later from the app bar's message queue, not inside the
					// offset callback.
					appBarLayout.post(new Runnable() {

						@Override
						public void run() {

							if (scrollRange == -1)
								scrollRange = appBarLayout.getTotalScrollRange();

							// verticalOffset grows more negative as the bar collapses. With
							// scrollRange 300, an offset of -250 gives 50, so the title is
							// blanked; -100 gives 200, and the forum title is set only if the
							// blank branch ran since, which isShow tracks.
							if (scrollRange + verticalOffset <= 70) {
								getSupportActionBar().setTitle(" ");
								isShow = true;
							} else if(isShow) {
								getSupportActionBar().setTitle(getString(R.string.forumtitle));
								isShow = false;
							}

						}
					});

				}
			});
		} catch (Exception ig) {

		}



		try{
			// Keeps the keyboard hidden when the screen opens.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} catch (Exception ig) {

		}



        // With no signed-in user, a sheet that cannot be dismissed forces a choice, and the pager
        // is never built.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {

            DialogSheet sheet = new DialogSheet(this);
            sheet.setTitle("Please Log In");
            sheet.setMessage("You must be authenticated in order to access this page!");
            sheet.setColoredNavigationBar(true);
            sheet.setCancelable(false);
            sheet.setPositiveButton("LOGIN", new DialogSheet.OnPositiveClickListener() {

                @Override
                public void onClick(View v) {

                    Intent login = new Intent(forumLandingPage.this, LoginActivity.class);
                    startActivity(login);

                }
            });

            sheet.setNegativeButton("GO BACK", new DialogSheet.OnNegativeClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls AppCompatActivity's back handling directly, skipping this class's
                    // fragment and pager logic.
                    forumLandingPage.super.onBackPressed();

                }
            });

            sheet.show();
        } else {

            // The acceptance flag lives under key "forum" in the "policy_accept" preferences and
            // persists across launches.
            final SharedPreferences user_acceptance = getSharedPreferences("policy_accept", MODE_PRIVATE);

            if (!user_acceptance.getBoolean("forum", false)) {

                DialogSheet sheet = new DialogSheet(this);
                sheet.setTitle("Terms and Conditions");
                sheet.setMessage(getString(R.string.forumterms));
                sheet.setColoredNavigationBar(true);
                sheet.setCancelable(false);
                sheet.setPositiveButton("ACCEPT", new DialogSheet.OnPositiveClickListener() {
                    @Override
                    public void onClick(View v) {

                        user_acceptance.edit().putBoolean("forum", true).apply();
                        // recreate reruns onCreate, which now finds the flag true and builds the
                        // tabs.
                        recreate();


                    }
                });

                sheet.setNegativeButton("DECLINE", new DialogSheet.OnNegativeClickListener() {
                    @Override
                    public void onClick(View v) {

                        Toasty.info(forumLandingPage.this,"User must accept the conditions to continue.",
                                Toast.LENGTH_SHORT, true).show();
                        // kickOut
                        forumLandingPage.super.onBackPressed();


                    }
                });
                sheet.show();


            }

            // set up the tabs once the terms are accepted
            if (user_acceptance.getBoolean("forum", false)) {



				// Four tabs, three of which share the MyPostsFragment class.
				FragmentPagerItems forum_pages = new FragmentPagerItems(this);
                forum_pages.add(FragmentPagerItem.of("Home", ForumPostsFragment.class));
                forum_pages.add(FragmentPagerItem.of("Posts", MyPostsFragment.class));
                forum_pages.add(FragmentPagerItem.of("Profile", MyPostsFragment.class));
                forum_pages.add(FragmentPagerItem.of("Misc", MyPostsFragment.class));

                //initialize the pager adapter
                adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), forum_pages);
                viewPager = (ViewPager) findViewById(R.id.viewpager);
                viewPager.setAdapter(adapter);
                SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
                viewPagerTab.setViewPager(viewPager);
                // A limit of 5 exceeds the three neighbours any tab can have, so all four pages
                // stay alive while swiping.
                viewPager.setOffscreenPageLimit(5);
                viewPager.setCurrentItem(0);

            }

        }

		// Runs whatever branch was taken, signed in or not; onResume makes the same check, so this
		// repeats the fetch only if the flag is still false after 2000 ms.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if (!MainActivity.ServerFetchStatus)
					AppUtils.fetch_servers(forumLandingPage.this, null);

			}
		}, 2000);

        AppUtils.showsnackbar(snackLayout, 9);

    }

    public void onPageSelected(int position) {

        Reference<Fragment> ref = new WeakReference<Fragment>(adapter.getPage(position));
        if (ref != null) {
            Fragment referenceFragment = ref.get();
        }

    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.social_net, menu);
		return true;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
        // The slide-left transition is applied after super.onDestroy.
        Animatoo.animateSlideLeft(forumLandingPage.this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Both handled items fall through to the superclass, whose result is returned.
		switch (id) {
            case R.id.about:
                startActivity(new Intent(forumLandingPage.this, AboutActivity.class));
                break;
            case R.id.share:
                MainActivity.shareit(forumLandingPage.this, null, "");
                break;
            default:
                break;
        }


		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!MainActivity.ServerFetchStatus)
			AppUtils.fetch_servers(this, null);

		// onResume also runs right after onCreate, so backState is set to 1 on every entry as well
		// as every return.
		ForumPostsFragment.backState = 1;

	}

}
