/*
 * Third wizard step: it binds the shared car view model to the unit layout and lets a tap on the
 * unit row open the unit type spinner. Leaving the step only hides the soft keyboard; no check or
 * saving is done here. Nothing is shown if the wizard context holds no car.
 */
package com.sydemex.petrometer.view.carwizard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;
import org.codepond.wizardroid.WizardStep;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.viewmodel.CarInfoViewModel;

import org.codepond.wizardroid.persistence.ContextVariable;

public class NewCarUnitStep extends WizardStep {
    @ContextVariable
    private CarInfoViewModel thenewcar;

    /**
     * The keyboard is hidden through the focused view's window token, so when no view has focus
     * there is nothing to hide.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        View currentView = getActivity().getCurrentFocus();
        if (currentView != null) {
            inputManager.hideSoftInputFromWindow(currentView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a car view model there is nothing to bind, so no view is created.
        if (thenewcar == null)
            return null;

        View v = App.getBinderFactory().createViewBinder(getActivity()).inflateAndBind(R.layout.newcar_step3, thenewcar);
        // A tap anywhere on the unit row opens the spinner's dropdown.
        v.findViewById(R.id.newcar_llUnit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectUnitType();
            }
        });
        return v;
    }

    @Override
    public void onExit(int action) {
        hideKeyboard();
        switch (action){
            case 0:
            case 1:
        }
    }

    public void selectUnitType(){

        // Found among the activity's views rather than this step's view; if it is absent the tap
        // is ignored.
        Spinner spinUnit = (Spinner)getActivity().findViewById(R.id.newcar_spinPUnitType);
        if( spinUnit != null )
            spinUnit.performClick();
    }
}
