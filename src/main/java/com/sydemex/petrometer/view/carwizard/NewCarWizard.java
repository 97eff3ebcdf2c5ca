package com.sydemex.petrometer.view.carwizard;

import android.util.Log;

import com.sydemex.petrometer.R;
import com.sydemex.petrometer.view.NewCarWizardActivity;

public class NewCarWizard extends org.codepond.wizardroid.b.b_2 {
    @Override
    public void a(float direction) {

        if (direction > 0)
            Log.i("wizard","move next");
        else {
            Log.i("wizard","move previous");
        }

        ((NewCarWizardActivity)getActivity()).slideBackground(direction);


        super.a(direction);
    }

    @Override
    public void a() {
        super.a();

        getActivity().finish();

    }

    @Override
    public org.codepond.wizardroid.d_2 onSetup() {
        f(getResources().getString(R.string.newcar_default_setting));

        a(true);

        //Define wizard flow
        return new org.codepond.wizardroid.d_2.a_2()
            .a(NewCarPictureStep.class)
            .a(NewCarLocationStep.class)
            .a(NewCarUnitStep.class)
            .a(NewCarSummaryStep.class)
            .a();
    }

}
