/*
 * Plain holder of a year and four double amounts in public fields, with no behavior.
 */
package com.sydemex.petrometer.viewmodel;

public class Vehicle {
    /**
     * 保险年度
     */
    public int year;

    /**
     * 保险费
     */
    public double premium;

    /**
     * 自付金额
     */
    public double ownPayment;

    /**
     * 保险赔付
     */
    public double claimAmount;

    /**
     * 其他金额
     */
    public double otherAmount;
}
