/*
 * Serializable holder for one spending record: amount, balance, description and time, all kept as
 * plain strings with no parsing or checks. Each getter returns exactly what its setter last
 * stored, or null if it was never set.
 */
package com.net.sordy.bean;

import java.io.Serializable;

/**
 * 花费信息实体类
 */
public class AcountInfo implements Serializable{
    private String amount;//金额
    private String balunce;//余额
    private String des;//描述
    private String dtime;//时间

    public String getDtime() {
        return dtime;
    }

    public void setDtime(String dtime) {
        this.dtime = dtime;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBalunce() {
        return balunce;
    }

    public void setBalunce(String balunce) {
        this.balunce = balunce;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
