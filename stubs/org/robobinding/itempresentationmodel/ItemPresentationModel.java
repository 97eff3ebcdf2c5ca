// Stand-in for RoboBinding's ItemPresentationModel: a row's model, given its index and bean.
package org.robobinding.itempresentationmodel;

public interface ItemPresentationModel<T> {
    void updateData(int index, T bean);
}
