package com.dalrator.sdk.ui.module.lazyboss.bean;

/**
 * One income record: the day (yyyy-MM-dd), the order number, the amount due and the amount
 * received. Stored as JSON by IncomeInfoTools, so it keeps bean getters and setters.
 */
public class IncomeInfo {
    /**
     * yyyy-MM-dd text sorts by date when compared as strings.
     */
    private String date;
    private String orderNumber;
    /**
     * Doubles, so totals over many records can show rounding error in the last digits.
     */
    private double dueFrom;
    private double realIncome;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public double getDueFrom() {
        return dueFrom;
    }

    public void setDueFrom(double dueFrom) {
        this.dueFrom = dueFrom;
    }

    public double getRealIncome() {
        return realIncome;
    }

    public void setRealIncome(double realIncome) {
        this.realIncome = realIncome;
    }
}
