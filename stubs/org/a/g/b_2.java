// Stand-in for RoboBinding's ItemPresentationModel (obfuscated org.a.g.b_2): a row's model, given its index and bean.
package org.a.g;

public interface b_2<T> {
    void updateData(int index, T bean);
}
