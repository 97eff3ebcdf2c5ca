// Stand-in for WizarDroid's WizardStep (org.codepond.wizardroid.WizardStep): one page of a wizard,
// a support-v4 Fragment told when the user leaves it.
package org.codepond.wizardroid;

import android.support.v4.app.Fragment;

public abstract class WizardStep extends Fragment {
    /** The user leaves the step forwards */
    public static final int EXIT_NEXT = 0;
    /** The user leaves the step backwards */
    public static final int EXIT_PREVIOUS = 1;

    /** Called as the user leaves the step */
    public void onExit(int exitCode) {
    }

    /** Whether the step may be left with this exit code (EXIT_NEXT, EXIT_PREVIOUS); the wizard stays when not. */
    public boolean canExit(int exitCode) {
        return true;
    }
}
