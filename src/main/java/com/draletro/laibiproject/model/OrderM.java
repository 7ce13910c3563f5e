package com.draletro.laibiproject.model;

/**
 * One line of the orderInfo sent with Pay.
 */
public class OrderM {
    public String mealId;
    public int mealCtn;
    public int week;
}
