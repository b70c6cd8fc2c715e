/*
 * Token reply; getToken returns the private thirdUserToken, not the public userToken or webToken.
 */
package com.velnetor.rylib.model;

public class TokenModel extends BaseResModel {

    //最大可发红包金额
    public String maxLimitMoney;

    //交易token
    public String userToken;

    public String webToken;

    public String getToken(){
        return thirdUserToken;
    }

    private String thirdUserToken;
}
