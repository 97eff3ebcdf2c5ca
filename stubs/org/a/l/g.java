// Stand-in for RoboBinding's ViewAddOn (obfuscated org.a.l.g): per-view helper built with the view (constructor(View)).
package org.a.l;

public interface g {
}
