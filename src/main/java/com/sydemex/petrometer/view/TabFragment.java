package com.sydemex.petrometer.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.c.ab;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TabFragment
        extends ab {

    public static final TabFragment newInstance(int layoutId) {
        TabFragment fragment = new TabFragment();
        Bundle args = new Bundle(1);
        args.putInt("Layout_Id", layoutId);
        fragment.g(args);
        return fragment;

    }

    private int layoutId = 0;

    public TabFragment.TabInitializer listener;

    public TabFragment() {
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        if (layoutId != 0) {
            view = inflater.inflate(layoutId, container, false);
        }
        return view;
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        try {
            listener = (TabInitializer)activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TabFragmentInitialize");
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        Bundle args = n();
        layoutId = args.getInt("Layout_Id");
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        view.setTag(Integer.valueOf(layoutId));
        listener.Initialize(view);
    }

    public interface TabInitializer{
        void Initialize(View view);
    }
}
