// Stand-in for WizarDroid's WizardStep (org.codepond.wizardroid.WizardStep, obfuscated as f): one page of a wizard,
// a support-v4 Fragment told when the user leaves it.
package org.codepond.wizardroid;

import android.support.v4.app.Fragment;

public abstract class f extends Fragment {
    /** EXIT_NEXT: the user leaves the step forwards */
    public static final int EXIT_NEXT = 0;
    /** EXIT_PREVIOUS: the user leaves the step backwards */
    public static final int EXIT_PREVIOUS = 1;

    /** onExit(int exitCode): called as the user leaves the step */
    public void onExit(int exitCode) {
    }

    /** Whether the step may be left with this exit code (EXIT_NEXT, EXIT_PREVIOUS); the wizard stays when not. */
    public boolean canExit(int exitCode) {
        return true;
    }
}
