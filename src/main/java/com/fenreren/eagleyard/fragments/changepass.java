package com.fenreren.eagleyard.fragments;

import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * The change-password screen; its hosts implement OnFragmentInteractionListener.
 */
public class changepass extends Fragment {
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
