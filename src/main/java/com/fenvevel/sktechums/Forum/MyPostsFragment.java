package com.fenvevel.sktechums.Forum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenvevel.sktechums.R;

/**
 * A page with only a layout. It backs the Posts, Profile and Misc tabs.
 */
public class MyPostsFragment extends Fragment {

    View rootView;

    public MyPostsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.forummyposts, container, false);


        return rootView;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Showing this page marks the pager as changed, so back returns to page 0 rather than
        // closing the forum.
        if (isVisibleToUser)
            forumLandingPage.FragmentChanged = true; // keeps record of fragments when back press are hit
    }
}
