package com.sydemex.petrometer.viewmodel;

public class StringViewModel extends org.a.h.a_2 implements org.a.g.b_2<String> {

    private String value;

    public StringViewModel() {
    }

    @Override
    public void updateData(int position, String obj) {
        value = obj;
    }

    public String getValue()
    {
        return value;
    }

}
