/*
 * Shared constants: server endpoint URLs, pay-type and envelope-type codes, and keys for Intent
 * extras and locally stored values. Each endpoint is JRMF_BASE_URL joined to a path. Interface
 * fields are implicitly static final, so every URL is fixed once, when the interface is first
 * initialized.
 */
package com.velnetor.rylib.util;

public interface ConstantUtil {
    String JRMF_PARTNER_NAME = "云红包";//合作商名称
    /**
     * Read from the jrmf.base.url system property, with a built-in default. It must end with a
     * slash because the paths below are appended without one. It must also be set before this
     * interface initializes, since later changes to the property are not seen.
     */
    String JRMF_BASE_URL = System.getProperty("jrmf.base.url", "https://api.redpacket.example/");
    String JRMF_PARTNER_URL = "api/v1/rongcloud/";

    /**
     * Endpoints built with JRMF_PARTNER_URL share that partner path, while the H5 and protocol
     * pages below hang directly off the base URL.
     */
    String JRMF_JD_GET_CODE = JRMF_BASE_URL + JRMF_PARTNER_URL +"jdpaySign.shtml";

    String H5_WALLET = JRMF_BASE_URL + "h5/v1/redEnvelope/wallets/index.shtml";         //钱包首页
    String H5_OPEN_ENVELOPE = JRMF_BASE_URL + "h5/v1/redEnvelope/index.shtml";//拆红包获取html的url

    String H5_PROTOCOL_URL = JRMF_BASE_URL + "static/protocol/agreement.html";//协议的url

    String JRMF_GET_TOKEN = JRMF_BASE_URL + JRMF_PARTNER_URL + "findUserToken.shtml";//获取token
    String JRMF_GET_WEB_TOKEN = JRMF_BASE_URL + JRMF_PARTNER_URL + "getWebToken.shtml";//获取token（web）
    String JRMF_GET_RONGCLOUD_TOKEN_BY_YLCY = JRMF_BASE_URL + JRMF_PARTNER_URL + "findThirdUserToken.shtml";//第三方获取token

    String JRMF_SEND_SINGLE_ENVELOPES = JRMF_BASE_URL + JRMF_PARTNER_URL + "single.shtml";//发单个红包
    String JRMF_SEND_GROUP_ENVELOPES = JRMF_BASE_URL + JRMF_PARTNER_URL + "group.shtml";//发组群红包  &&  拼手气红包
    String JRMF_PAY = JRMF_BASE_URL + JRMF_PARTNER_URL + "pay.shtml";//支付
    String JRMF_SEND_CODE = JRMF_BASE_URL + JRMF_PARTNER_URL + "vailCardSendCode.shtml";//获取短信验证码
    String JRMF_BIND_CARD = JRMF_BASE_URL + JRMF_PARTNER_URL + "bindCardVailCode.shtml";//绑定卡
    String JRMF_BANK_LIST = JRMF_BASE_URL + JRMF_PARTNER_URL + "banklist.shtml";//获取银行列表
    String JRMF_REALNAME_IDENTIFYNO = JRMF_BASE_URL + JRMF_PARTNER_URL + "certify.shtml";//填写身份证提交
    String JRMF_VAIL_BANK_INFO = JRMF_BASE_URL + JRMF_PARTNER_URL + "vailBankInfo.shtml";//验证银行数据是否合法

    String JRMF_SETTING_PSWD = JRMF_BASE_URL + JRMF_PARTNER_URL + "setTranPwd.shtml";  //设置交易密码
    String JRMF_SET_PSWD_CODE = JRMF_BASE_URL + JRMF_PARTNER_URL + "resetTranPwdSendCode.shtml";  //设置发送验证码
    String JRMF_SET_PSWD_SUBMIT = JRMF_BASE_URL + JRMF_PARTNER_URL + "resetTranPwd.shtml";  //设置交易密码提交

    String JRMF_UPDATE_USER_INFO = JRMF_BASE_URL + JRMF_PARTNER_URL + "updateUserInfo.shtml";  //更新用户信息

    //支付方式常量
    int PAY_TYPE_CHANGE = 0;
    /**
     * The pay-type codes run from 0 to 5 with each value used once, so a stored code maps back to
     * exactly one type even though the declarations are not in numeric order.
     */
    int PAY_TYPE_OLD_CARD = 1;
    int PAY_TYPE_JD = 5;
    int PAY_TYPE_ALIPAY = 2;
    int PAY_TYPE_WE_CHAT = 3;
    int PAY_TYPE_NEW_CARD = 4;

    //本地键值的常量
    String LAST_PAY_TYPE = "lastPayType";   //上次支付方式
    String LAST_CARD_NUM = "lastCardNum";   //上次银行卡的位数

    //红包类型：普通，拼手气，单个
    int ENVELOPES_TYPE_SINGLE = 2;
    /**
     * The envelope types are normal 0, pin 1 and single 2, and SendSingleEnvelopesActivity passes
     * ENVELOPES_TYPE_SINGLE to jumpPayTypeActivity.
     */
    int ENVELOPES_TYPE_PIN = 1;
    int ENVELOPES_TYPE_NORMAL = 0;

    /**
     * The Intent extra key that SendSingleEnvelopesActivity reads to get the recipient id.
     */
    String RY_TATGET_ID = "TargetId";   //融云会话ID
    String A = "samplepartner";
    String ENVELOPES_TYPE = "envelopestype";
    String AMOUNT = "amount";
    String NUMBER = "number";
    /**
     * Same text as the RedEnvelopeModel field that SendSingleEnvelopesActivity tests, although
     * that check reads the field directly rather than using this key.
     */
    String isVailPwd = "isVailPwd";//是否跳过密码设置
    String GROUP_NUM = "group_num";//群红包的人数
}
