// Stand-in for RoboBinding's PresentationModelPropertyChangeListener (obfuscated org.a.i.y).
package org.a.i;

public interface y {
    void propertyChanged();
}
