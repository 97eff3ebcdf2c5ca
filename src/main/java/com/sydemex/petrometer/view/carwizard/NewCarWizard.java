/*
 * Defines the new car wizard: four steps run in the order picture, location, unit and summary. The
 * back button is shown even on the first step, with its own label. The host activity's background
 * slides with each step move, and completing the wizard closes the activity.
 */
package com.sydemex.petrometer.view.carwizard;

import android.util.Log;
import org.codepond.wizardroid.WizardFlow;
import org.codepond.wizardroid.layouts.BasicWizardLayout;

import com.sydemex.petrometer.R;
import com.sydemex.petrometer.view.NewCarWizardActivity;

public class NewCarWizard extends BasicWizardLayout {
    @Override
    public void moveStep(float direction) {

        // Any direction not above 0, including 0, is logged as previous. The host activity must be
        // a NewCarWizardActivity for the background slide cast to work.
        if (direction > 0)
            Log.i("wizard","move next");
        else {
            Log.i("wizard","move previous");
        }

        ((NewCarWizardActivity)getActivity()).slideBackground(direction);


        // The background slides before the base class moves to the next or previous step.
        super.moveStep(direction);
    }

    @Override
    public void onWizardComplete() {
        super.onWizardComplete();

        getActivity().finish();

    }

    @Override
    public WizardFlow onSetup() {
        // The back button takes the newcar_default_setting label, and the next call enables it on
        // the first step.
        setBackButtonText(getResources().getString(R.string.newcar_default_setting));

        setBackOnFirstStep(true);

        //Define wizard flow
        return new WizardFlow.Builder()
            .addStep(NewCarPictureStep.class)
            .addStep(NewCarLocationStep.class)
            .addStep(NewCarUnitStep.class)
            .addStep(NewCarSummaryStep.class)
            .create();
    }

}
