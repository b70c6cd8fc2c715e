package com.velnetor.rylib.model;

import java.util.List;

public class RedEnvelopeModel extends BaseResModel {

    /**
     * Kept as a string as received, not parsed to a number.
     */
    public String balance;                //balance  钱包红利余额

    public String bSetPwd;                //bSetPwd  钱包有没有设置过支付密码

    public String envelopeId;             //envelopeId 红包ID

    /**
     * Per the existing note, 3 means verification.
     */
    public String isVailPwd;              //3 校验

    public List<AccountModel> myBankcards;//已绑定银行卡列表

    //控制多卡支付
    public String isSupportMulCard;

    //微信支付
    public String isSupportWeChat;

    //支付宝支付
    public String isSupportAliPay;
}
