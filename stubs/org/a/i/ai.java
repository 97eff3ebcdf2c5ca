// Stand-in for RoboBinding's ValueModel (obfuscated org.a.i.ai): the model side a two-way view attribute writes to.
package org.a.i;

public interface ai<T> {
    void setValue(T value);
}
