/*
 * Plain data holder with no parsing; appraisalTime is boxed and may be null.
 */
package com.velbevan.pinshe.bean;

public class RecentAppraisalOrders {
    public String appraisalOrderNum;
    public String portrait;
    public String nickName;
    public String appraisalType;
    public Long appraisalTime;
}
