package com.sydemex.petrometer.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.c.ab;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydemex.petrometer.App;

import org.a.m_2;

public class PresentationFragment extends android.support.v4.c.ab {
	private int layoutId = 0;
	private org.a.h.a_2 presentationModel;
	public TabHostFragment.ViewInitializer initializer;
	public static final PresentationFragment newInstance(int layoutId, Parcelable pageModel) {
        Bundle bundle = new Bundle(2);
        bundle.putInt("Layout_Id", layoutId);
        bundle.putParcelable("viewmodel", pageModel);
        final PresentationFragment fragment = new PresentationFragment();
        fragment.g(bundle);
        return fragment;
    } 
	
	@Override
    public void M() {
        presentationModel = null;
        initializer = null;
        super.M();
    }
	
	@Override
	public View a(LayoutInflater aInflater, ViewGroup aContainer,
			Bundle savedInstanceState) {
		m_2 wr = App.getWidgetRegistry().a(r());
		return (layoutId == 0) ? null : wr.a(layoutId, presentationModel);
	}
	
	@Override
	public void a(Activity activity) {
		super.a(activity);
		
		ab parentFragment = w();
		try {
			if (parentFragment != null){
				initializer = (TabHostFragment.ViewInitializer)parentFragment;
			}
			else
			{
				initializer = (TabHostFragment.ViewInitializer)activity;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(" must implement TabFragmentInitialize");
		}
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		Bundle bundle = n();    
		layoutId = bundle.getInt("Layout_Id");
		
		Parcelable tmp = bundle.getParcelable("viewmodel");
		try {
			presentationModel = (org.a.h.a_2)tmp;
		}
		catch (ClassCastException ex) {
			throw new ClassCastException(tmp.toString() + " must extends AbstractPresentationModel");
		}
	}
	
	@Override
	public void a(View view, Bundle savedInstanceState) {
		super.a(view, savedInstanceState);
		view.setTag(layoutId);
		
		initializer.Initialize(view);
	}
}
