// Stand-in for RoboBinding's @ItemPresentationModel annotation (obfuscated org.a.a.b_2): names the item model of a list property.
package org.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface b_2 {
    Class<?> a();
}
