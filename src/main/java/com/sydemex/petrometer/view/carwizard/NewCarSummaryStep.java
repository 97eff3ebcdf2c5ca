/*
 * Last wizard step: it shows the shared car view model in the summary layout. When the step is
 * left with action 0, it saves the car, saves the shared picture list as the car's attachments and
 * then syncs the car. Nothing is shown if the wizard context holds no car.
 */
package com.sydemex.petrometer.view.carwizard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import org.codepond.wizardroid.WizardStep;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.PicAttachment;
import com.sydemex.petrometer.viewmodel.CarInfoViewModel;

import java.util.List;

import org.codepond.wizardroid.persistence.ContextVariable;

public class NewCarSummaryStep extends WizardStep {
    @ContextVariable
    private CarInfoViewModel thenewcar;
    @ContextVariable
    private List<PicAttachment> picList;

    /**
     * Saves in a fixed order: the car, then the attachments from picList, then the sync.
     */
    private void saveCar(){
       thenewcar.saveCar();
       thenewcar.saveAttachments(picList);
       thenewcar.syncCar();
    }

    /**
     * The keyboard is hidden through the focused view's window token, so nothing happens when no
     * view has focus.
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
        if (thenewcar == null)
            return null;

        return App.getBinderFactory().createViewBinder(getActivity()).inflateAndBind(R.layout.newcar_step4, thenewcar);
    }

    @Override
    public void onExit(int action) {
        hideKeyboard();
        switch (action){
            case 0:
                // Only action 0 saves; any other action just hides the keyboard.
                saveCar();
                break;
            case 1:
        }
    }
}
