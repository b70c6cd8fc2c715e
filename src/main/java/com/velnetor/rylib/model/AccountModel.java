/*
 * One bound bank card as returned by the server, with owner ids, phone, bank details and logo.
 */
package com.velnetor.rylib.model;

public class AccountModel extends BaseResModel {
    public String id;

    public String mobileNo;

    public String userId;

    public String bankName;

    //标记卡号
    public String bankCardNo;

    public String bankCardNoDesc;

    public String bankNo;

    public String logo_url;
}
