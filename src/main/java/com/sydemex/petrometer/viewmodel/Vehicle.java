package com.sydemex.petrometer.viewmodel;

public class Vehicle {
    /**
     * 车型
     */
    public int vehicleType;

    /**
     * 油箱容量
     */
    public double tankCapacity;

    /**
     * 油价
     */
    public double fuelCost;

    /**
     * 基准消耗
     */
    public double baseCost;

    /**
     * 平均消耗
     */
    public double consumption;
}
