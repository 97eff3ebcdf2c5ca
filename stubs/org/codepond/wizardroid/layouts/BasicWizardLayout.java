// Stand-in for WizarDroid's BasicWizardLayout (org.codepond.wizardroid.layouts.BasicWizardLayout):
// a support-v4 Fragment that shows the steps of the flow from onSetup() one at a time above a back and a
// next/finish button, carries the steps' @ContextVariable fields from step to step, and calls onWizardComplete() when the last
// step is left forwards.
package org.codepond.wizardroid.layouts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import org.codepond.wizardroid.WizardFlow;
import org.codepond.wizardroid.WizardStep;
import org.codepond.wizardroid.persistence.ContextVariable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class BasicWizardLayout extends Fragment {
    private WizardFlow flow;
    private int position = -1;
    private WizardStep currentStep;
    /**
     * Carried values live only in this map, not in saved instance state as in the library. A
     * recreated fragment therefore starts again at step 0 with none of them.
     */
    private final Map<String, Object> context = new HashMap<>();
    private int containerId;
    private Button backButton;
    private Button nextButton;
    private String backText = "上一步";
    private boolean backOnFirstStep;

    /** The wizard's flow of steps. */
    public abstract WizardFlow onSetup();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout stepFrame = new FrameLayout(getActivity());
        containerId = View.generateViewId();
        stepFrame.setId(containerId);
        root.addView(stepFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setGravity(Gravity.CENTER);
        backButton = new Button(getActivity());
        nextButton = new Button(getActivity());
        buttons.addView(backButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(nextButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });
        flow = onSetup();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (position < 0)
            showStep(0);
    }

    /**
     * The text shows only on the first step and only while setBackOnFirstStep is on, and every
     * other step keeps the fixed back label. The library's setBackButtonText labels the back
     * button on all steps.
     */
    public void setBackButtonText(String text) {
        backText = text;
        updateButtons();
    }

    /** Whether the back button is offered on the first step too (leaving it with EXIT_PREVIOUS). */
    public void setBackOnFirstStep(boolean enabled) {
        backOnFirstStep = enabled;
        updateButtons();
    }

    /** Moves one step forwards (direction > 0) or backwards. */
    public void moveStep(float direction) {
        showStep(position + (direction > 0 ? 1 : -1));
    }

    /** The last step was left forwards. */
    public void onWizardComplete() {
    }

    private void goNext() {
        if (currentStep == null || !currentStep.canExit(WizardStep.EXIT_NEXT))
            return;
        currentStep.onExit(WizardStep.EXIT_NEXT);
        saveContext(currentStep);
        if (position == flow.getSteps().size() - 1)
            onWizardComplete();
        else
            moveStep(1f);
    }

    private void goBack() {
        if (currentStep == null || !currentStep.canExit(WizardStep.EXIT_PREVIOUS))
            return;
        if (position == 0 && !backOnFirstStep)
            return;
        currentStep.onExit(WizardStep.EXIT_PREVIOUS);
        saveContext(currentStep);
        if (position > 0)
            moveStep(-1f);
    }

    private void showStep(int index) {
        if (flow == null || index < 0 || index >= flow.getSteps().size())
            return;
        try {
            WizardStep step = flow.getSteps().get(index).getDeclaredConstructor().newInstance();
            loadContext(step);
            position = index;
            currentStep = step;
            getFragmentManager().beginTransaction().replace(containerId, step).commit();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot make wizard step " + flow.getSteps().get(index), e);
        }
        updateButtons();
    }

    private void updateButtons() {
        if (backButton == null)
            return;
        backButton.setText(position == 0 && backOnFirstStep ? backText : "上一步");
        backButton.setEnabled(position > 0 || backOnFirstStep);
        // The back, next and finish labels are fixed Chinese strings here, while the library takes
        // its labels from string resources and lets the next and finish texts be changed.
        nextButton.setText(flow != null && position == flow.getSteps().size() - 1 ? "完成" : "下一步");
    }

    private void saveContext(WizardStep step) {
        for (Field field : step.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(ContextVariable.class)) {
                try {
                    field.setAccessible(true);
                    context.put(field.getName(), field.get(step));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private void loadContext(WizardStep step) {
        for (Field field : step.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(ContextVariable.class) && context.containsKey(field.getName())) {
                try {
                    field.setAccessible(true);
                    field.set(step, context.get(field.getName()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
