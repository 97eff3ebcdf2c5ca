// Stand-in for RoboBinding's ViewAddOn: per-view helper built with the view (constructor(View)).
package org.robobinding.widgetaddon;

public interface ViewAddOn {
}
