package com.fenvevel.sktechums.Forum;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.fenvevel.sktechums.AppUtils;
import com.fenvevel.sktechums.LoginActivity;
import com.fenvevel.sktechums.MainActivity;
import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.about.AboutActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Forum host activity. It builds the tab pager only for a signed-in user who has accepted the
 * forum terms.
 */
public class forumLandingPage extends f.d_2 {

    /**
     * Static so fragments can reach them. MyPostsFragment sets FragmentChanged.
     */
    static AppBarLayout appBarLayout;
    static boolean FragmentChanged;

    CollapsingToolbarLayout collapsingToolbarLayout;

    ViewPager viewPager;
    ne.b_2 adapter;

    // snackbar resources
    CoordinatorLayout snackLayout;


    /**
     * Back press goes first to fragment handlers, then returns the pager to page 0, and only then
     * leaves the activity.
     */
    @Override
    public void onBackPressed() {

        List<Fragment> fragments = getSupportFragmentManager().c.f();

        // collect the fragments together with their nested fragments
        ArrayList<Fragment> allFragments;
        // Only one level of nested fragments is collected.
        if (fragments != null && fragments.size() > 0) {
            allFragments = new ArrayList<Fragment>(fragments.size());
            for (Fragment ft : fragments) {
                if (ft != null) {
                    allFragments.add(ft);
                    List<Fragment> nested = ft.getChildFragmentManager().c.f();
                    if (nested != null && nested.size() > 0)
                        allFragments.addAll(nested);
                }
            }
        } else {
            allFragments = new ArrayList<Fragment>(0);
        }

        // Find the fragments that should be called
        ArrayList<yh.a_2> backTargets = new ArrayList<yh.a_2>(allFragments.size());
        for (Fragment fragment : allFragments) {
            if (fragment instanceof yh.a_2)
                backTargets.add((yh.a_2) fragment);

        }

        // The sort order decides which handler is asked first. The first one returning true stops
        // the rest.
        Collections.sort(backTargets, new yh.b_2());

        boolean consumed = false;
        for (yh.a_2 target : backTargets) {
            consumed = target.onBackPressed();
            if (consumed)
                break;

        }

        // Unconsumed back with FragmentChanged set returns to page 0 instead of leaving. Clearing
        // the flag lets the next back leave.
        if (!consumed && (!(viewPager == null || !FragmentChanged))) {
            viewPager.x(0);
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

			getSupportActionBar().o(true);
		}

		// snackbar resources
		snackLayout = findViewById(R.id.container);


		collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.collapsingtoolbar);
		appBarLayout = (AppBarLayout)findViewById(R.id.appbar);



		// swap the action bar title as the app bar collapses and expands
		try {
			appBarLayout.a(new AppBarLayout.f_2() {
				boolean isShow = true;
				int scrollRange = -1;

				@Override
				public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

					// Posted so the layout is measured first. A scrollRange of -1 means not yet
					// read, and it is read only once.
					appBarLayout.post(new Runnable() {

						@Override
						public void run() {

							if (scrollRange == -1)
								scrollRange = appBarLayout.getTotalScrollRange();

							// With 70 px or less left before full collapse, the title becomes a
							// space. isShow makes the full title be set once per expansion rather
							// than on every offset.
							if (scrollRange + verticalOffset <= 70) {
								getSupportActionBar().u(" ");
								isShow = true;
							} else if(isShow) {
								getSupportActionBar().u(getString(R.string.forumtitle));
								isShow = false;
							}

						}
					});

				}
			});
		} catch (Exception ig) {

		}



		try{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} catch (Exception ig) {

		}



        // Not signed in. The sheet cannot be cancelled, so the user must either log in or leave.
        if (FirebaseAuth.getInstance().f == null) {

            zd.c_2 sheet = new zd.c_2(this);
            sheet.e("Please Log In");
            sheet.b("You must be authenticated in order to access this page!");
            sheet.f = true;
            sheet.b.setCancelable(false);
            sheet.d("LOGIN", new zd.c_2.b_2() {

                @Override
                public void onClick(View v) {

                    Intent login = new Intent(forumLandingPage.this, LoginActivity.class);
                    startActivity(login);

                }
            });

            sheet.c("GO BACK", new zd.c_2.a_2() {
                @Override
                public void onClick(View v) {
                    // Calls the superclass directly, skipping this class's fragment back handling.
                    forumLandingPage.super.onBackPressed();

                }
            });

            sheet.g();
        } else {

            final SharedPreferences user_acceptance = getSharedPreferences("policy_accept", 0);

            // Acceptance is stored under "forum" in the "policy_accept" preferences and defaults
            // to false.
            if (!user_acceptance.getBoolean("forum", false)) {

                zd.c_2 sheet = new zd.c_2(this);
                sheet.e("Terms and Conditions");
                sheet.b(getString(R.string.forumterms));
                sheet.f = true;
                sheet.b.setCancelable(false);
                sheet.d("ACCEPT", new zd.c_2.b_2() {
                    @Override
                    public void onClick(View v) {

                        user_acceptance.edit().putBoolean("forum", true).apply();
                        // Recreating reruns onCreate, which now takes the accepted branch and
                        // builds the tabs.
                        recreate();


                    }
                });

                sheet.c("DECLINE", new zd.c_2.a_2() {
                    @Override
                    public void onClick(View v) {

                        hf.e_2.a(forumLandingPage.this,"User must accept the conditions to continue.", oe.e_2.G(
                                forumLandingPage.this, hf.b_2.ic_info_outline_white_24dp), c0.a_2.getColor(forumLandingPage.this, hf.a_2.infoColor), c0.a_2.getColor(forumLandingPage.this, hf.a_2.defaultTextColor) ,0, true).show();
                        // kickOut
                        forumLandingPage.super.onBackPressed();


                    }
                });
                sheet.g();


            }

            // set up the tabs once the terms are accepted
            if (user_acceptance.getBoolean("forum", false)) {



				ne.c_2 forum_pages = new ne.c_2(this);
                forum_pages.add(ne.a_2.a("Home", ForumPostsFragment.class));
                forum_pages.add(ne.a_2.a("Posts", MyPostsFragment.class));
                forum_pages.add(ne.a_2.a("Profile", MyPostsFragment.class));
                forum_pages.add(ne.a_2.a("Misc", MyPostsFragment.class));

                //initialize the pager adapter
                adapter = new ne.b_2(getSupportFragmentManager(), forum_pages);
                viewPager = (ViewPager) findViewById(R.id.viewpager);
                viewPager.setAdapter(adapter);
                SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
                viewPagerTab.setViewPager(viewPager);
                // A limit of 5 covers all four pages, so none of them is destroyed when switching
                // tabs.
                viewPager.setOffscreenPageLimit(5);
                viewPager.x(0);

            }

        }

		// Waits 2 s, then fetches servers only if that has not already succeeded. onResume repeats
		// the same check.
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

        Reference<Fragment> ref = (WeakReference<Fragment>) adapter.g.d(position, null);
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
        oe.e_2.v(forumLandingPage.this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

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

		// Set on every resume, including the first one.
		ForumPostsFragment.backfromfragment = 1;

	}

}
