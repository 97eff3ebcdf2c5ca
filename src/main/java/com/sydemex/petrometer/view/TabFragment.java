/*
 * Inflates the layout whose id it was created with and hands the resulting view to its host
 * activity for wiring. newInstance stores the id in the arguments, onCreate reads it back and
 * onCreateView inflates it. onViewCreated then tags the view with that id before calling the
 * host's Initialize, so one initializer can tell several tabs apart.
 */
package com.sydemex.petrometer.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TabFragment
        extends Fragment {

    public static final TabFragment newInstance(int layoutId) {
        TabFragment fragment = new TabFragment();
        Bundle args = new Bundle(1);
        args.putInt("Layout_Id", layoutId);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Zero means no layout, in which case onCreateView returns a null view.
     */
    private int layoutId = 0;

    public TabFragment.TabInitializer listener;

    public TabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        if (layoutId != 0) {
            view = inflater.inflate(layoutId, container, false);
        }
        return view;
    }

    /**
     * The host activity must implement TabInitializer; any other host fails here with a
     * ClassCastException naming that activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (TabInitializer)activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TabFragmentInitialize");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the argument bundle set by newInstance.
        Bundle args = getArguments();
        layoutId = args.getInt("Layout_Id");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setTag(Integer.valueOf(layoutId));
        listener.Initialize(view);
    }

    public interface TabInitializer{
        void Initialize(View view);
    }
}
