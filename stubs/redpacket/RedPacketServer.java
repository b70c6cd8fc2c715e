// Stand-in for the red-packet API server, which can't be had here: a small HTTP server on 127.0.0.1 keeping everything in memory.
package redpacket;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velnetor.rylib.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class RedPacketServer {
    private static final String API = "/api/v1/rongcloud/";
    private static final BigDecimal MAX_LIMIT = new BigDecimal("200");
    private static final BigDecimal REAL_NAME_LIMIT = new BigDecimal("50.00");
    private static final int[] LOGO_COLORS = {0xC8102E, 0x0066B3, 0x009A61, 0xD7000F, 0xF5A623};
    private static final Gson GSON = new Gson();

    static class Bank {
        int id;
        String bankname;
        String prefix;
    }

    static class Card {
        String id;
        String cardNo;
        String mobile;
    }

    static class User {
        String name;
        String icon;
        BigDecimal balance = BigDecimal.ZERO;
        String password;
        String realName;
        String identityNo;
        List<Card> cards = new ArrayList<>();
    }

    static class Seed {
        List<Bank> banks;
        Map<String, User> users;
    }

    static class Packet {
        String sender;
        String receiver;
        BigDecimal amount;
        String summary;
        boolean paid;
    }

    /** 已发出的短信验证码，kind为 bind / reset / pay */
    static class Pending {
        String kind;
        String userId;
        String mobile;
        String code;
        String cardNo;
        String envelopeId;
        String realName;
        String identityNo;

        Pending(String kind, String userId, String mobile) {
            this.kind = kind;
            this.userId = userId;
            this.mobile = mobile;
        }
    }

    static class Fail extends RuntimeException {
        final String stat;

        Fail(String stat, String msg) {
            super(msg);
            this.stat = stat;
        }
    }

    private final List<Bank> banks;
    private final Map<String, User> users;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Packet> packets = new HashMap<>();
    private final Map<String, Pending> pendings = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private int cardSeq;
    private String lastCode;

    private RedPacketServer(Seed seed) {
        banks = seed.banks;
        users = seed.users;
        for (User u : users.values()) {
            for (Card c : u.cards) {
                c.id = String.valueOf(++cardSeq);
            }
        }
    }

    public static RedPacketServer start(String seedPath) {
        try {
            String json = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
            RedPacketServer s = new RedPacketServer(GSON.fromJson(json, Seed.class));
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.server.createContext("/", s::handle);
            s.server.start();
            System.out.println("红包服务已启动: " + s.baseUrl());
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String lastCode() {
        return lastCode;
    }

    public synchronized String balanceOf(String userId) {
        User u = users.get(userId);
        return u == null ? null : money(u.balance);
    }

    public synchronized String passwordOf(String userId) {
        User u = users.get(userId);
        return u == null ? null : u.password;
    }

    public synchronized List<String> cardsOf(String userId) {
        List<String> list = new ArrayList<>();
        User u = users.get(userId);
        if (u != null) {
            for (Card c : u.cards) {
                list.add(c.cardNo);
            }
        }
        return list;
    }

    public synchronized String realNameOf(String userId) {
        User u = users.get(userId);
        return u == null ? null : u.realName;
    }

    public synchronized Map<String, String> packet(String envelopeId) {
        Packet p = packets.get(envelopeId);
        if (p == null) {
            return null;
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("sender", p.sender);
        m.put("receiver", p.receiver);
        m.put("amount", money(p.amount));
        m.put("summary", p.summary);
        m.put("paid", p.paid ? "1" : "0");
        return m;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            String type;
            // Serves a flat single-colour 16x16 PNG picked from LOGO_COLORS by bank id in place of
            // a real bank logo; an unknown id gives 404.
            if (path.startsWith("/logo/") && path.endsWith(".png")) {
                Bank b = bankById(path.substring(6, path.length() - 4));
                body = b == null ? null : png(LOGO_COLORS[Math.abs(b.id) % LOGO_COLORS.length]);
                type = "image/png";
            } else {
                Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Map<String, Object> answer;
                synchronized (this) {
                    answer = answer(path, f);
                }
                body = answer == null ? null : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                type = "application/json;charset=UTF-8";
            }
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> f) {
        try {
            switch (path) {
                case API + "findUserToken.shtml":
                    return token(f, "userToken");
                case API + "getWebToken.shtml":
                    return token(f, "webToken");
                case API + "single.shtml":
                    return single(f);
                case API + "pay.shtml":
                    return pay(f);
                case API + "jdpaySign.shtml":
                    return jdpaySign(f);
                case API + "vailBankInfo.shtml":
                    return vailBankInfo(f);
                case API + "vailCardSendCode.shtml":
                    return vailCardSendCode(f);
                case API + "bindCardVailCode.shtml":
                    return bindCard(f);
                case API + "banklist.shtml":
                    return bankList();
                case API + "certify.shtml":
                    return certify(f);
                case API + "setTranPwd.shtml":
                    return setTranPwd(f);
                case API + "resetTranPwdSendCode.shtml":
                    return resetSendCode(f);
                case API + "resetTranPwd.shtml":
                    return resetPwd(f);
                default:
                    return null;
            }
        } catch (Fail e) {
            return result(e.stat, e.getMessage());
        }
    }

    private Map<String, Object> token(Map<String, String> f, String key) {
        String userId = f.get("userid");
        check(!f.get("rongCloudToken").isEmpty() && !userId.isEmpty(), "R0002", "参数错误：缺少用户标识");
        User u = users.computeIfAbsent(userId, k -> new User());
        if (!f.get("username").isEmpty()) {
            u.name = f.get("username");
        }
        if (!f.get("usericon").isEmpty()) {
            u.icon = f.get("usericon");
        }
        String token = newId();
        tokens.put(token, userId);
        Map<String, Object> r = ok();
        r.put(key, token);
        r.put("maxLimitMoney", MAX_LIMIT.toPlainString());
        return r;
    }

    private Map<String, Object> single(Map<String, String> f) {
        String userId = login(f);
        User u = users.get(userId);
        BigDecimal amount;
        try {
            amount = new BigDecimal(f.get("amount"));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        check(amount.signum() > 0 && amount.compareTo(MAX_LIMIT) <= 0 && amount.stripTrailingZeros().scale() <= 2,
                "R0003", "红包金额须在0.01元到" + MAX_LIMIT + "元之间");
        check(!f.get("receiveUserId").isEmpty(), "R0002", "参数错误：缺少收红包的用户");
        Packet p = new Packet();
        p.sender = userId;
        p.receiver = f.get("receiveUserId");
        p.amount = amount.setScale(2);
        p.summary = f.get("summary");
        String envelopeId = newId();
        packets.put(envelopeId, p);

        List<Map<String, Object>> cards = new ArrayList<>();
        for (Card c : u.cards) {
            Bank b = bankOf(c.cardNo);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.id);
            m.put("mobileNo", c.mobile);
            m.put("userId", userId);
            m.put("bankName", b.bankname);
            m.put("bankCardNo", c.cardNo);
            m.put("bankCardNoDesc", "尾号" + c.cardNo.substring(c.cardNo.length() - 4));
            m.put("bankNo", String.valueOf(b.id));
            m.put("logo_url", logoUrl(b));
            cards.add(m);
        }
        boolean hasPwd = u.password != null;
        Map<String, Object> r = ok();
        r.put("envelopeId", envelopeId);
        r.put("balance", money(u.balance));
        r.put("myBankcards", cards);
        r.put("isSupportAliPay", "1");
        r.put("isSupportWeChat", "0");
        r.put("isSupportMulCard", "1");
        r.put("isVailPwd", hasPwd ? "1" : "0");
        r.put("bSetPwd", !hasPwd && (u.balance.signum() > 0 || !u.cards.isEmpty()) ? "1" : "0");
        return r;
    }

    private Map<String, Object> pay(Map<String, String> f) {
        String userId = login(f);
        User u = users.get(userId);
        String envelopeId = f.get("envelopeId");
        Packet p = packetOf(userId, envelopeId);
        switch (f.get("payType")) {
            case "0":
                checkPassword(u, f);
                if (u.realName == null && p.amount.compareTo(REAL_NAME_LIMIT) > 0) {
                    Map<String, Object> r = result("R0015", "未实名认证，单笔支付不能超过" + money(REAL_NAME_LIMIT) + "元");
                    r.put("limitMoney", money(REAL_NAME_LIMIT));
                    return r;
                }
                check(u.balance.compareTo(p.amount) >= 0, "R0006", "零钱余额不足");
                u.balance = u.balance.subtract(p.amount);
                p.paid = true;
                return ok();
            // Card payment here only checks the code issued by jdpaySign and marks the packet
            // paid; no bank card is charged, unlike a real card payment.
            case "1":
                Card c = cardOf(u, f.get("bankCardNo"));
                Pending t = pending(f.get("tradeId"), "pay", userId, f.get("password"));
                check(c.cardNo.equals(t.cardNo) && envelopeId.equals(t.envelopeId), "R0010", "验证码与本次支付不符");
                pendings.remove(f.get("tradeId"));
                p.paid = true;
                return ok();
            case "2":
                Map<String, Object> r = ok();
                r.put("paramStr", "out_trade_no=\"" + envelopeId + "\"&total_fee=\"" + money(p.amount) + "\"&subject=\"云红包\"");
                return r;
            case "4":
                checkPassword(u, f);
                Map<String, Object> info = ok();
                info.put("hasCompInfo", u.realName != null ? "1" : "0");
                if (u.realName != null) {
                    info.put("realName", u.realName);
                }
                return info;
            default:
                throw new Fail("R0016", "不支持该支付方式");
        }
    }

    private Map<String, Object> jdpaySign(Map<String, String> f) {
        String userId = login(f);
        Card c = cardOf(users.get(userId), f.get("bankCardNo"));
        packetOf(userId, f.get("envelopeId"));
        String tradeId = f.get("tradeId").isEmpty() ? newId() : f.get("tradeId");
        Pending t = new Pending("pay", userId, c.mobile);
        t.cardNo = c.cardNo;
        t.envelopeId = f.get("envelopeId");
        return sendCode(tradeId, t, "trade_id");
    }

    private Map<String, Object> vailBankInfo(Map<String, String> f) {
        User u = users.get(login(f));
        String cardNo = f.get("cardNo");
        Bank b = bankOf(cardNo);
        Map<String, Object> r = ok();
        r.put("bankNo", String.valueOf(b.id));
        r.put("bankName", b.bankname);
        r.put("bankCardNo", cardNo);
        r.put("isAuthentication", u.cards.isEmpty() ? "0" : "1");
        if (u.realName != null) {
            r.put("realName", u.realName);
            r.put("identityNo", u.identityNo);
        }
        return r;
    }

    private Map<String, Object> vailCardSendCode(Map<String, String> f) {
        String userId = login(f);
        User u = users.get(userId);
        String cardNo = f.get("bankCardNo");
        check(StringUtil.isMobile(f.get("mobile")), "R0009", "手机号码不正确");
        bankOf(cardNo);
        check(findCard(u, cardNo) == null, "R0017", "该银行卡已绑定");
        Pending t = new Pending("bind", userId, f.get("mobile"));
        if (u.realName == null) {
            check(!f.get("realName").isEmpty() && StringUtil.isIDCard(f.get("identityNo")), "R0013", "姓名或身份证号不正确");
        }
        t.realName = f.get("realName");
        t.identityNo = f.get("identityNo");
        t.cardNo = cardNo;
        return sendCode(newId(), t, "mobileToken");
    }

    private Map<String, Object> bindCard(Map<String, String> f) {
        String userId = login(f);
        User u = users.get(userId);
        Pending t = pending(f.get("mobileToken"), "bind", userId, f.get("code"));
        check(t.cardNo.equals(f.get("bankCardNo")) && t.mobile.equals(f.get("mobile")), "R0002", "银行卡或手机号与获取验证码时不一致");
        check(t.realName.equals(f.get("realName")) && t.identityNo.equals(f.get("identityNo")), "R0002", "姓名或身份证号与获取验证码时不一致");
        check(findCard(u, t.cardNo) == null, "R0017", "该银行卡已绑定");
        pendings.remove(f.get("mobileToken"));
        Card c = new Card();
        c.id = String.valueOf(++cardSeq);
        c.cardNo = t.cardNo;
        c.mobile = t.mobile;
        u.cards.add(c);
        if (u.realName == null) {
            u.realName = t.realName;
            u.identityNo = t.identityNo;
        }
        return ok();
    }

    private Map<String, Object> bankList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Bank b : banks) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", b.id);
            m.put("bankname", b.bankname);
            m.put("logo_url", logoUrl(b));
            list.add(m);
        }
        Map<String, Object> r = ok();
        r.put("bankList", list);
        return r;
    }

    private Map<String, Object> certify(Map<String, String> f) {
        User u = users.get(login(f));
        check(!f.get("realName").isEmpty() && StringUtil.isIDCard(f.get("identityNo")), "R0013", "姓名或身份证号不正确");
        u.realName = f.get("realName");
        u.identityNo = f.get("identityNo");
        return ok();
    }

    private Map<String, Object> setTranPwd(Map<String, String> f) {
        User u = users.get(login(f));
        check(f.get("password").matches("\\d{6}"), "R0014", "支付密码须为6位数字");
        u.password = f.get("password");
        return ok();
    }

    private Map<String, Object> resetSendCode(Map<String, String> f) {
        String userId = login(f);
        User u = users.get(userId);
        check(f.get("realName").equals(u.realName) && f.get("identityNo").equalsIgnoreCase(u.identityNo),
                "R0013", "姓名或身份证号与实名信息不符");
        String mobile = f.get("mobile").trim();
        boolean known = false;
        for (Card c : u.cards) {
            known |= c.mobile.equals(mobile);
        }
        check(known, "R0018", "该手机号不是已绑定银行卡的预留手机号");
        return sendCode(newId(), new Pending("reset", userId, mobile), "mobileToken");
    }

    private Map<String, Object> resetPwd(Map<String, String> f) {
        String userId = login(f);
        Pending t = pending(f.get("serialId"), "reset", userId, f.get("code").trim());
        check(t.mobile.equals(f.get("mobile").trim()), "R0002", "手机号与获取验证码时不一致");
        check(f.get("password").matches("\\d{6}"), "R0014", "支付密码须为6位数字");
        pendings.remove(f.get("serialId"));
        users.get(userId).password = f.get("password");
        return ok();
    }

    private String login(Map<String, String> f) {
        String userId = tokens.get(f.get("token"));
        check(userId != null, "R0001", "用户未登录或登录已失效");
        return userId;
    }

    private Packet packetOf(String userId, String envelopeId) {
        Packet p = packets.get(envelopeId);
        check(p != null && p.sender.equals(userId), "R0004", "红包不存在");
        check(!p.paid, "R0005", "红包已支付");
        return p;
    }

    /** 设了支付密码的用户须带上它 */
    private static void checkPassword(User u, Map<String, String> f) {
        check(u.password == null || u.password.equals(f.get("password")), "R0012", "支付密码错误");
    }

    private Card findCard(User u, String cardNo) {
        for (Card c : u.cards) {
            if (c.cardNo.equals(cardNo)) {
                return c;
            }
        }
        return null;
    }

    private Card cardOf(User u, String cardNo) {
        Card c = findCard(u, cardNo);
        check(c != null, "R0011", "未绑定该银行卡");
        return c;
    }

    private Bank bankOf(String cardNo) {
        check(StringUtil.checkBankCard(cardNo), "R0007", "银行卡号不正确");
        for (Bank b : banks) {
            if (cardNo.startsWith(b.prefix)) {
                return b;
            }
        }
        throw new Fail("R0008", "不支持该银行卡");
    }

    private Bank bankById(String id) {
        for (Bank b : banks) {
            if (String.valueOf(b.id).equals(id)) {
                return b;
            }
        }
        return null;
    }

    private String logoUrl(Bank b) {
        return baseUrl() + "logo/" + b.id + ".png";
    }

    private Pending pending(String key, String kind, String userId, String code) {
        Pending t = pendings.get(key);
        check(t != null && t.kind.equals(kind) && t.userId.equals(userId) && t.code.equals(code), "R0010", "验证码错误或已失效");
        return t;
    }

    /** 发送验证码并保存待验证的操作，应答中以answerName带回key */
    private Map<String, Object> sendCode(String key, Pending t, String answerName) {
        // In place of a text message, the six-digit code is printed to standard output and kept in
        // lastCode.
        t.code = String.format("%06d", random.nextInt(1000000));
        pendings.put(key, t);
        lastCode = t.code;
        System.out.println("[短信] " + t.mobile + " 验证码 " + t.code);
        Map<String, Object> r = ok();
        r.put(answerName, key);
        return r;
    }

    private String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void check(boolean ok, String stat, String msg) {
        if (!ok) {
            throw new Fail(stat, msg);
        }
    }

    private static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static Map<String, Object> ok() {
        return result("0000", "成功");
    }

    private static Map<String, Object> result(String stat, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("respstat", stat);
        r.put("respmsg", msg);
        return r;
    }

    /** 表单字段，缺少的字段读作空串 */
    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                String v = super.get(key);
                return v == null ? "" : v;
            }
        };
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                f.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    /** 单色16x16的PNG */
    private static byte[] png(int rgb) throws IOException {
        int size = 16;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(raw.toByteArray());
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(d, "IHDR", header.toByteArray());
        chunk(d, "IDAT", zipped.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
