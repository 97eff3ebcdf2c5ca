/*
 * RoboBinding presentation model base that is also Serializable, adding no members.
 */
package com.sydemex.petrometer.viewmodel;

import org.robobinding.presentationmodel.AbstractPresentationModel;

import java.io.Serializable;

public class SerializableModel extends AbstractPresentationModel implements Serializable {

    public SerializableModel() {
    }
}
