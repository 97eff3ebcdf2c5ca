// Stand-in for WizarDroid's WizardFlow (org.codepond.wizardroid.WizardFlow): the ordered step
// classes of a wizard, made with its Builder (addStep, create).
package org.codepond.wizardroid;

import java.util.ArrayList;
import java.util.List;

public class WizardFlow {
    private final List<Class<? extends WizardStep>> steps;

    private WizardFlow(List<Class<? extends WizardStep>> steps) {
        this.steps = steps;
    }

    public List<Class<? extends WizardStep>> getSteps() {
        return steps;
    }

    public static class Builder {
        private final List<Class<? extends WizardStep>> steps = new ArrayList<>();

        public Builder addStep(Class<? extends WizardStep> stepClass) {
            steps.add(stepClass);
            return this;
        }

        public WizardFlow create() {
            return new WizardFlow(steps);
        }
    }
}
