// Stand-in for WizarDroid's WizardFlow (org.codepond.wizardroid.WizardFlow, obfuscated as d_2): the ordered step
// classes of a wizard, made with its Builder (a_2: a(Class) = addStep, a() = create).
package org.codepond.wizardroid;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    private final List<Class<? extends f>> steps;

    private d_2(List<Class<? extends f>> steps) {
        this.steps = steps;
    }

    public List<Class<? extends f>> getSteps() {
        return steps;
    }

    public static class a_2 {
        private final List<Class<? extends f>> steps = new ArrayList<>();

        /** addStep(Class) */
        public a_2 addStep(Class<? extends f> stepClass) {
            steps.add(stepClass);
            return this;
        }

        /** create() */
        public d_2 create() {
            return new d_2(steps);
        }
    }
}
