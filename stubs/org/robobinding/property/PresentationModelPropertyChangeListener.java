// Stand-in for RoboBinding's PresentationModelPropertyChangeListener.
package org.robobinding.property;

public interface PresentationModelPropertyChangeListener {
    void propertyChanged();
}
