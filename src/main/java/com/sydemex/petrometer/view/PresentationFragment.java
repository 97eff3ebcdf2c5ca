/*
 * Shows one layout bound to a presentation model, with both the layout id and the model passed in
 * through the fragment's arguments. The lifecycle sets the order: onAttach picks the initializer,
 * onCreate reads the arguments, onCreateView inflates and binds, and onViewCreated hands the
 * finished view to the initializer. The initializer is the target fragment when one is set, and
 * otherwise the host activity. onDetach drops both the model and the initializer.
 */
package com.sydemex.petrometer.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import org.robobinding.ViewBinder;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.App;

public class PresentationFragment extends android.support.v4.app.Fragment {
	private int layoutId = 0;
	private AbstractPresentationModel presentationModel;
	public PageFragment.ViewInitializer initializer;
	/**
	 * onCreate reads these two keys from the arguments, so the fragment has to be built through
	 * this factory rather than with the bare constructor.
	 */
	public static final PresentationFragment newInstance(int layoutId, Parcelable pageModel) {
        Bundle bundle = new Bundle(2);
        bundle.putInt("Layout_Id", layoutId);
        bundle.putParcelable("viewmodel", pageModel);
        final PresentationFragment fragment = new PresentationFragment();
        fragment.setArguments(bundle);
        return fragment;
    } 
	
	@Override
    public void onDetach() {
        // Clearing both references keeps a detached fragment from holding on to the host's
        // initializer and to the bound model.
        presentationModel = null;
        initializer = null;
        super.onDetach();
    }
	
	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
			Bundle savedInstanceState) {
		ViewBinder wr = App.getBinderFactory().createViewBinder(getActivity());
		// A layout id of 0 means no view is inflated or bound, and null is returned.
		return (layoutId == 0) ? null : wr.inflateAndBind(layoutId, presentationModel);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// A target fragment takes precedence, so a fragment hosted inside another page can set up
		// its views through that page instead of the activity.
		Fragment parentFragment = getTargetFragment();
		try {
			if (parentFragment != null){
				initializer = (PageFragment.ViewInitializer)parentFragment;
			}
			else
			{
				initializer = (PageFragment.ViewInitializer)activity;
			}
		} catch (ClassCastException e) {
			// Any cast failure becomes a new exception carrying only this message.
			throw new ClassCastException(" must implement TabFragmentInitialize");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();    
		// getInt returns 0 when the key is absent, which onCreateView treats as having no layout.
		layoutId = bundle.getInt("Layout_Id");
		
		Parcelable tmp = bundle.getParcelable("viewmodel");
		try {
			presentationModel = (AbstractPresentationModel)tmp;
		}
		catch (ClassCastException ex) {
			throw new ClassCastException(tmp.toString() + " must extends AbstractPresentationModel");
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The initializer receives only the view, so tagging it with the layout id lets it tell
		// which layout it is setting up.
		view.setTag(layoutId);
		
		initializer.Initialize(view);
	}
}
