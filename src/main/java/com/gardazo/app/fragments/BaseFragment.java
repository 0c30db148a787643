package com.gardazo.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.gardazo.app.GardaZoApplication;

/**
 * All the fragments that our application has, regardless of whether they're used to expose
 * information to the user, should extend from this base fragment object. This will offer
 * functionality that will be available to all the views.
 */
public abstract class BaseFragment extends Fragment {

    // Variable to hold the application object that is shared amongst all the activities
    protected GardaZoApplication application;

    /**
     * When this fragment is created, get a reference to the application
     * @param savedState A Bundle object that contains information about the saved instance of the fragment.
     */
    @Override
    public void onCreate(Bundle savedState) {
        // Fragments created by the system are attached before onCreate, so getActivity() is
        // non-null here.
        super.onCreate(savedState);

        // Get a reference to the application
        application = (GardaZoApplication)getActivity().getApplication();
    }
}
