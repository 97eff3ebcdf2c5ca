// Stand-in for RoboBinding's ValueModel: the model side a two-way view attribute writes to.
package org.robobinding.property;

/**
 * This stub only sets values; RoboBinding's ValueModel can also read them.
 */
public interface ValueModel<T> {
    void setValue(T value);
}
