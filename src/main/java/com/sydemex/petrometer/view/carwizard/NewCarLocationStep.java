/*
 * Second wizard step: it binds the shared car view model to the location layout, makes a tap on
 * the province or city row open the matching spinner, and starts province loading once the view is
 * bound. Leaving the step hides the soft keyboard. The wizard may leave position 0 only when the
 * view model's input check passes. The car comes from the wizard context, so nothing is shown
 * until the context holds one.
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

import java.io.Serializable;

import org.codepond.wizardroid.persistence.ContextVariable;

public class NewCarLocationStep extends WizardStep implements Serializable {
    private static final long serialVersionUID = 1L;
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

        View v = App.getBinderFactory().createViewBinder(getActivity()).inflateAndBind(R.layout.newcar_step2, thenewcar);
        // Taps on the whole province and city rows go to their spinners, so the dropdown opens
        // from anywhere in the row.
        v.findViewById(R.id.newcar_llProv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectProvince(view);
            }
        });
        v.findViewById(R.id.newcar_llCity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCity(view);
            }
        });
        // Province loading starts only after the layout is bound to the view model.
        thenewcar.loadProvinces();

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

    @Override
    public boolean canExit(int position) {
        // Any position other than 0 may exit unchecked; at 0 the result of validateInput decides.
        boolean retval = true;
        switch (position) {
            case 0:
                retval = thenewcar.validateInput();
                break;
        }
        return retval;
    }

    public void selectProvince(View view){

        // Looked up among the activity's views, not this step's view; if the spinner isn't found
        // the tap does nothing.
        Spinner spinProv = (Spinner)getActivity().findViewById(R.id.newcar_spinProvince);
        if( spinProv != null )
            spinProv.performClick();
    }

    public void selectCity(View view){

        Spinner spinCi = (Spinner)getActivity().findViewById(R.id.newcar_spinCity);
        if( spinCi != null )
            spinCi.performClick();

    }
}
