/*
 * Reply to a submitted card number, passed between the add-card screens as the "resultObj" extra.
 */
package com.velnetor.rylib.model;

public class SubmitCardNumModel extends BaseResModel {
    public String realName;

    public String identityNo;

    public String isAuthentication;// 0 进行认证流程,1 不进行认证流程

    public String bankNo;

    public String bankCardNo;

    public String bankName;
}
