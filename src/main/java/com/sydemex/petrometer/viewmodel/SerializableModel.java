package com.sydemex.petrometer.viewmodel;

import java.io.Serializable;

public class SerializableModel extends org.a.h.a_2 implements Serializable {

    public SerializableModel() {
    }
}
