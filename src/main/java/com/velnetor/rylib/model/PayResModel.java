/*
 * Payment reply with a limit amount, a parameter string, a real-name check flag and the user name.
 */
package com.velnetor.rylib.model;

public class PayResModel extends BaseResModel {
    // 如果没有实名认证，则表示实名认证的金额，否则，为空
    public String limitMoney;

    public String paramStr;

    //是否有过实名认证信息 1 有
    public String hasCompInfo;

    //用户名称
    public String realName;

}
