/*
 * Each public method names one endpoint from ConstantUtil and one response model class, then
 * passes alternating field names and values to post. post form-encodes the fields, sends them as a
 * single POST and parses the reply with Gson into that class. A network, encoding or JSON error is
 * logged and returned as null, so callers must check for null before reading a response.
 */
package com.velnetor.rylib.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.velnetor.rylib.model.BankModel;
import com.velnetor.rylib.model.BaseResModel;
import com.velnetor.rylib.model.CodeModel;
import com.velnetor.rylib.model.PayResModel;
import com.velnetor.rylib.model.RedEnvelopeModel;
import com.velnetor.rylib.model.SubmitCardNumModel;
import com.velnetor.rylib.model.TokenModel;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 红包接口请求：表单POST到ConstantUtil中的地址，Gson解析返回的JSON；网络异常时返回null
 */
public class ReqApi {

    private static final String TAG = "ReqApi";
    /**
     * Fifteen seconds, applied to both connecting and reading.
     */
    private static final int TIMEOUT = 15000;
    /**
     * One Gson instance is shared by all calls; Gson objects are thread-safe.
     */
    private static final Gson GSON = new Gson();

    /**
     * isWeb picks between the web and the normal token endpoint; the four fields are sent the same
     * way for both.
     */
    public static TokenModel getToken(String rongCloudToken, String userid, String username, String usericon, boolean isWeb) {
        return post(isWeb ? ConstantUtil.JRMF_GET_WEB_TOKEN : ConstantUtil.JRMF_GET_TOKEN, TokenModel.class,
                "rongCloudToken", rongCloudToken, "userid", userid, "username", username, "usericon", usericon);
    }

    public static SubmitCardNumModel submitCardno(String token, String cardNo) {
        return post(ConstantUtil.JRMF_VAIL_BANK_INFO, SubmitCardNumModel.class, "token", token, "cardNo", cardNo);
    }

    public static CodeModel sendCode(String token, String realName, String identityNo, String bankNo, String bankCardNo, String mobile) {
        return post(ConstantUtil.JRMF_SEND_CODE, CodeModel.class, "token", token, "realName", realName,
                "identityNo", identityNo, "bankNo", bankNo, "bankCardNo", bankCardNo, "mobile", mobile);
    }

    public static BaseResModel bindCard(String mobileToken, String token, String realName, String identityNo, String bankNo,
                                        String bankCardNo, String mobile, String code) {
        return post(ConstantUtil.JRMF_BIND_CARD, BaseResModel.class, "mobileToken", mobileToken, "token", token,
                "realName", realName, "identityNo", identityNo, "bankNo", bankNo, "bankCardNo", bankCardNo,
                "mobile", mobile, "code", code);
    }

    public static BankModel getBankList() {
        // Sends no fields, so the request body is empty and Content-Length is 0.
        return post(ConstantUtil.JRMF_BANK_LIST, BankModel.class);
    }

    public static CodeModel jdGetCode(String token, String envelopeId, String bankCardNo, String tradeId) {
        return post(ConstantUtil.JRMF_JD_GET_CODE, CodeModel.class, "token", token, "envelopeId", envelopeId,
                "bankCardNo", bankCardNo, "tradeId", tradeId);
    }

    /**
     * payType is sent as decimal text, the only field here that starts as a number.
     */
    public static PayResModel exePay(String token, int payType, String envelopeId, String bankCardNo, String password, String tradeId) {
        return post(ConstantUtil.JRMF_PAY, PayResModel.class, "token", token, "payType", String.valueOf(payType),
                "envelopeId", envelopeId, "bankCardNo", bankCardNo, "password", password, "tradeId", tradeId);
    }

    public static BaseResModel submitNameAndIdentityno(String token, String realName, String identityNo) {
        return post(ConstantUtil.JRMF_REALNAME_IDENTIFYNO, BaseResModel.class, "token", token, "realName", realName,
                "identityNo", identityNo);
    }

    public static CodeModel sendResetPswdCode(String token, String realName, String identityNo, String mobile) {
        return post(ConstantUtil.JRMF_SET_PSWD_CODE, CodeModel.class, "token", token, "realName", realName,
                "identityNo", identityNo, "mobile", mobile);
    }

    public static BaseResModel reSetPswd(String serialId, String token, String mobile, String code, String password) {
        return post(ConstantUtil.JRMF_SET_PSWD_SUBMIT, BaseResModel.class, "serialId", serialId, "token", token,
                "mobile", mobile, "code", code, "password", password);
    }

    public static RedEnvelopeModel sendSinglePeak(String token, String amount, String summary, String receiveUserId) {
        return post(ConstantUtil.JRMF_SEND_SINGLE_ENVELOPES, RedEnvelopeModel.class, "token", token, "amount", amount,
                "summary", summary, "receiveUserId", receiveUserId);
    }

    public static BaseResModel setPswd(String password, String token) {
        return post(ConstantUtil.JRMF_SETTING_PSWD, BaseResModel.class, "password", password, "token", token);
    }

    /**
     * fields为字段名与值交替排列，null值按空串发送
     */
    private static <T> T post(String url, Class<T> type, String... fields) {
        // fields must have an even length. An odd count reads past the end at fields[i + 1] and
        // throws ArrayIndexOutOfBoundsException, which is not caught here.
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Each pair is URL-encoded as UTF-8 and the pairs are joined with &. For example,
            // token, a b, cardNo, null gives token=a+b&cardNo=.
            for (int i = 0; i < fields.length; i += 2) {
                if (body.length() > 0) {
                    body.append('&');
                }
                String value = fields[i + 1] == null ? "" : fields[i + 1];
                body.append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            // Encoded before connecting, so the exact byte count is known for fixed-length mode.
            byte[] data = body.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length streaming sends a Content-Length header and writes the body without
            // buffering all of it in the connection.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }

            // HttpURLConnection throws an IOException here for error status codes, so such replies
            // also end up as null.
            Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
            try {
                return GSON.fromJson(in, type);
            } finally {
                in.close();
            }
        } catch (IOException | JsonParseException e) {
            LogUtil.e(TAG, e);
            return null;
        } finally {
            if (conn != null) {
                // The connection is released in every case, including after an exception.
                conn.disconnect();
            }
        }
    }
}
