// Stand-in for WizarDroid's @ContextVariable (org.codepond.wizardroid.persistence.ContextVariable): a step field that
// the wizard carries from step to step by its name.
package org.codepond.wizardroid.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ContextVariable {
}
