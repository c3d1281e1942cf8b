/*
 * Stand-in for the app's backend logic, held in memory for ApiServer: devices and their guest
 * users, accounts (mobile / e-mail + password, WeChat binding), verification codes (printed on the
 * console as the SMS or mail gateway would deliver them), recognize counts, VIP levels, orders
 * (they stay unpaid; only markOrderPaid, a test's own call, pays one), gift coupons, promotion
 * codes, push tokens and the published release. Replies have the app's shape
 * {code, message, value}; a code above 0 is an error whose message the app shows.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public class Backend {

    /** Normal recognitions a new device gets; -100 means unlimited. */
    public static final int DEFAULT_NORMAL = 3;
    public static final int DEFAULT_BATCH = 0;
    public static final int DEFAULT_TRANSLATE = 0;
    public static final int DEFAULT_SHARE = 1;
    public static final int UNLIMITED = -100;
    /** The app's own version (its manifest's versionName): the release published at start. */
    public static final String APP_VERSION = "1.1.0";
    public static final int COUPON_PAGE = 10;

    static class User {
        long id;
        String nickname = "";
        String gender = "secret";
        long birthday;
        String avatar = "";
        String mobile = "";
        String email = "";
        String passwordHash = "";
        String weChatOpenId;
        long weChatBindTime;
        int remainNormal = DEFAULT_NORMAL;
        int remainShare = DEFAULT_SHARE;
        long vipLevelId;
        long createdTime = now();

        boolean isAccount() {
            return !mobile.isEmpty() || !email.isEmpty() || weChatOpenId != null;
        }
    }

    static class Level {
        final long id;
        final int seq;
        final String name;
        final double monthPrice;
        final double yearPrice;

        Level(long id, int seq, String name, double monthPrice, double yearPrice) {
            this.id = id;
            this.seq = seq;
            this.name = name;
            this.monthPrice = monthPrice;
            this.yearPrice = yearPrice;
        }
    }

    static class Order {
        long id;
        String sn;
        String status = "created";
        String title;
        String targetType;
        long targetId;
        double amount;
        int isGift;
        long userId;
        String payment = "";
        long paidTime;
        long createdTime = now();
    }

    static class Coupon {
        long id;
        String code;
        String status = "未使用";
        double rate;
        long buyUserId;
        long deadline;
        long targetId;
        long orderId;
        long orderTime;
        long createdTime = now();
    }

    private final Supplier<String> baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> guestByDevice = new HashMap<>();
    /** "address|type" to the code sent for it. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodeByAddress = new HashMap<>();
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final List<Coupon> coupons = new ArrayList<>();
    private final Map<Long, String> promotionCodes = new HashMap<>();
    private final Map<Long, String> pushTokens = new HashMap<>();
    private final List<Level> levels = new ArrayList<>();
    private long nextUserId = 10001;
    private long nextOrderId = 1;
    private long nextCouponId = 1;
    private String releaseVersion = APP_VERSION;
    private String releaseDescription = "";
    private boolean releaseForced;

    public Backend(Supplier<String> baseUrl) {
        this.baseUrl = baseUrl;
        levels.add(new Level(1, 1, "VIP", 6, 30));
    }

    /** The reply to a POST on this path, or null for a path the backend does not have. */
    public synchronized JsonObject handle(String path, JsonObject req) {
        switch (path) {
            case "api/v2.user/appLaunchWithUser":
            case "api/v2.order/addCoinUser":
                return appLaunch(req);
            case "api/v2.user/loginByMobile":
                return login("mobile", req);
            case "api/v2.user/loginByEmail":
                return login("email", req);
            case "api/v2.user/registerByMobile":
                return register("mobile", req);
            case "api/v2.user/registerByEmail":
                return register("email", req);
            case "api/v2.user/setupPassword":
                return setupPassword("mobile", req);
            case "api/v2.user/setupPasswordByEmail":
                return setupPassword("email", req);
            case "api/v2.user/bindMobile":
                return bind("mobile", req);
            case "api/v2.user/bindEmail":
                return bind("email", req);
            case "api/v2.user/unBindMobile":
                return unbind("mobile", req);
            case "api/v2.user/unBindEmail":
                return unbind("email", req);
            case "api/v2.user/unBindWeixin":
                return unbind("weixin", req);
            case "api/v2.user/loginByWeixin":
                return loginByWeixin(req);
            case "api/v2.user/bindWeixin":
                return bindWeixin(req);
            case "api/sms/smsSend":
                return sendCode(str(req, "mobile"), str(req, "sms_type"), req, "sms");
            case "api/v2.user/sendVerifyEmailCode":
                return sendCode(str(req, "email"), str(req, "email_type"), req, "email");
            case "api/v2.user/setUserInfo":
                return setUserInfo(req);
            case "api/v2.user/setUserAvatar":
                return setUserAvatar(req);
            case "api/v2.user/logout":
                return userReply(guestFor(str(req, "imei")));
            case "api/v2.user/cleanAccount":
                return cleanAccount(req);
            case "api/v2.user/checkAppVersion":
                return checkAppVersion();
            case "api/v2.user/promotionEnable":
                return promotionEnable(req);
            case "api/recognize/recognizeInfo":
                return recognizeInfo();
            case "api/recognize/recognize":
                return recognize(req);
            case "api/oss/getSts":
                return getSts();
            case "order_show_app":
                return createOrder(req);
            case "pay_center_ali_app":
                return payAlipay(req);
            case "pay_center_wxpay_app":
                return payWxpay(req);
            case "api/order/info":
                return orderInfo(req);
            case "api/v2.order/createGoogleOrder":
                return createGoogleOrder(req);
            case "api/order/coinOrderUsers":
                return coinOrderUsers();
            case "api/coupon/getUserGivenCoupons":
                return givenCoupons(req);
            case "api/advertising/get":
                return ok(new JsonArray());
            case "api/advertising/clickAd":
                return error(113, "广告不存在");
            case "api/wifi_transfer/get":
                return ok(JsonNull.INSTANCE);
            case "api/message_push/bindToken":
                return bindToken(req);
            default:
                return null;
        }
    }

    // ---- users and accounts ----

    private JsonObject appLaunch(JsonObject req) {
        User user = users.get(num(req, "userId"));
        if (user == null) {
            user = guestFor(str(req, "imei"));
        }
        return userReply(user);
    }

    /** The device's own user without an account; made on first use. */
    private User guestFor(String device) {
        Long id = guestByDevice.get(device);
        User guest = id == null ? null : users.get(id);
        if (guest == null || guest.isAccount()) {
            guest = newUser();
            guestByDevice.put(device, guest.id);
        }
        return guest;
    }

    private User newUser() {
        User user = new User();
        user.id = nextUserId++;
        users.put(user.id, user);
        return user;
    }

    private User findBy(String kind, String address) {
        if (address.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (address.equals(kind.equals("mobile") ? user.mobile : user.email)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject login(String kind, JsonObject req) {
        User user = findBy(kind, str(req, kind));
        if (user == null || user.passwordHash.isEmpty() || !user.passwordHash.equals(hash(str(req, "password")))) {
            return error(103, "账号或密码错误");
        }
        return userReply(user);
    }

    private JsonObject register(String kind, JsonObject req) {
        String address = str(req, kind);
        String password = str(req, "password");
        if (address.isEmpty() || password.isEmpty()) {
            return error(101, "参数错误");
        }
        if (findBy(kind, address) != null) {
            return error(105, "该账号已注册");
        }
        if (!takeCode(address, kind.equals("mobile") ? "sms_registration" : "email_registration", str(req, "code"))) {
            return error(104, "验证码错误");
        }
        // The device's guest user becomes the account and keeps its counts.
        User user = users.get(num(req, "userId"));
        if (user == null || user.isAccount()) {
            user = newUser();
        }
        setAddress(user, kind, address);
        user.passwordHash = hash(password);
        if (user.nickname.isEmpty()) {
            user.nickname = kind.equals("mobile") ? "用户" + address.substring(Math.max(0, address.length() - 4)) : address.split("@")[0];
        }
        return userReply(user);
    }

    private JsonObject setupPassword(String kind, JsonObject req) {
        String address = str(req, kind);
        User user = findBy(kind, address);
        if (user == null) {
            return error(106, "该账号未注册");
        }
        if (!takeCode(address, kind.equals("mobile") ? "sms_forget_password" : "email_forget_password", str(req, "code"))) {
            return error(104, "验证码错误");
        }
        String password = str(req, "password");
        if (password.isEmpty()) {
            return error(101, "参数错误");
        }
        user.passwordHash = hash(password);
        return ok(JsonNull.INSTANCE, "密码已设置");
    }

    private JsonObject bind(String kind, JsonObject req) {
        String address = str(req, kind);
        User user = users.get(num(req, "userId"));
        if (user == null) {
            return error(102, "用户不存在");
        }
        User owner = findBy(kind, address);
        if (owner != null && owner != user) {
            return error(107, "该账号已被其他用户绑定");
        }
        if (!takeCode(address, kind.equals("mobile") ? "sms_bind" : "email_bind", str(req, "code"))) {
            return error(104, "验证码错误");
        }
        setAddress(user, kind, address);
        String password = str(req, "password");
        if (!password.isEmpty()) {
            user.passwordHash = hash(password);
        }
        return userReply(user);
    }

    private JsonObject unbind(String kind, JsonObject req) {
        User user = users.get(num(req, "userId"));
        if (user == null || !user.isAccount()) {
            return error(102, "用户不存在");
        }
        int methods = (user.mobile.isEmpty() ? 0 : 1) + (user.email.isEmpty() ? 0 : 1) + (user.weChatOpenId == null ? 0 : 1);
        if (methods < 2) {
            return error(108, "至少保留一种登录方式");
        }
        if (kind.equals("weixin")) {
            user.weChatOpenId = null;
            return userReply(user);
        }
        String address = str(req, kind);
        if (!address.equals(kind.equals("mobile") ? user.mobile : user.email)) {
            return error(101, "参数错误");
        }
        if (!takeCode(address, "system_remind", str(req, "code"))) {
            return error(104, "验证码错误");
        }
        setAddress(user, kind, "");
        return userReply(user);
    }

    /** The WeChat authorisation code stands for the WeChat account that granted it. */
    private JsonObject loginByWeixin(JsonObject req) {
        // WeChat issues a fresh one-time code on every authorisation, so real codes would never
        // find a bound user here; only the same string sent again reaches the same user.
        String openId = str(req, "code");
        if (openId.isEmpty()) {
            return error(101, "参数错误");
        }
        for (User user : users.values()) {
            if (openId.equals(user.weChatOpenId)) {
                return userReply(user);
            }
        }
        User user = newUser();
        user.weChatOpenId = openId;
        user.weChatBindTime = now();
        user.nickname = "微信用户";
        return userReply(user);
    }

    private JsonObject bindWeixin(JsonObject req) {
        String openId = str(req, "code");
        User user = users.get(num(req, "userId"));
        if (user == null) {
            return error(102, "用户不存在");
        }
        if (openId.isEmpty()) {
            return error(101, "参数错误");
        }
        for (User other : users.values()) {
            if (other != user && openId.equals(other.weChatOpenId)) {
                return error(107, "该微信已被其他用户绑定");
            }
        }
        user.weChatOpenId = openId;
        user.weChatBindTime = now();
        return userReply(user);
    }

    private JsonObject sendCode(String address, String type, JsonObject req, String channel) {
        if (address.isEmpty() || type.isEmpty()) {
            return error(101, "参数错误");
        }
        String kind = channel.equals("sms") ? "mobile" : "email";
        User owner = findBy(kind, address);
        if (type.endsWith("_registration") && owner != null) {
            return error(105, "该账号已注册");
        }
        if (type.endsWith("_forget_password") && owner == null) {
            return error(106, "该账号未注册");
        }
        if (type.endsWith("_bind") && owner != null && owner.id != num(req, "userId")) {
            return error(107, "该账号已被其他用户绑定");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(address + "|" + type, code);
        lastCodeByAddress.put(address, code);
        System.out.println("[standin] " + (channel.equals("sms") ? "SMS" : "E-mail") + " to " + address
                + " (" + type + "): verification code " + code);
        return ok(JsonNull.INSTANCE, "验证码已发送");
    }

    /** A code is good once, for the address and purpose it was sent for. */
    private boolean takeCode(String address, String type, String code) {
        String key = address + "|" + type;
        if (code.isEmpty() || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    public synchronized String sentCode(String address) {
        return lastCodeByAddress.get(address);
    }

    private static void setAddress(User user, String kind, String address) {
        if (kind.equals("mobile")) {
            user.mobile = address;
        } else {
            user.email = address;
        }
    }

    private JsonObject setUserInfo(JsonObject req) {
        User user = users.get(num(req, "userId"));
        if (user == null) {
            return error(102, "用户不存在");
        }
        if (req.has("avatar")) {
            user.avatar = str(req, "avatar");
        }
        if (req.has("gender")) {
            user.gender = str(req, "gender");
        }
        if (req.has("birthday")) {
            user.birthday = num(req, "birthday");
        }
        if (req.has("nickname")) {
            user.nickname = str(req, "nickname");
        }
        return userReply(user);
    }

    private JsonObject setUserAvatar(JsonObject req) {
        User user = users.get(num(req, "userId"));
        if (user == null) {
            return error(102, "用户不存在");
        }
        user.avatar = str(req, "avatar");
        return userReply(user);
    }

    private JsonObject cleanAccount(JsonObject req) {
        User user = users.get(num(req, "userId"));
        if (user == null || !user.isAccount()) {
            return error(102, "用户不存在");
        }
        users.remove(user.id);
        promotionCodes.remove(user.id);
        pushTokens.remove(user.id);
        return userReply(guestFor(str(req, "imei")));
    }

    private JsonObject promotionEnable(JsonObject req) {
        User user = users.get(num(req, "userId"));
        if (user == null || !user.isAccount()) {
            return error(102, "用户不存在");
        }
        String code = promotionCodes.computeIfAbsent(user.id, id -> randomCode(6));
        JsonObject promotion = new JsonObject();
        promotion.addProperty("id", user.id);
        promotion.addProperty("status", "enabled");
        promotion.addProperty("promotionChar", code);
        promotion.addProperty("createdTime", user.createdTime);
        return ok(promotion);
    }

    private JsonObject bindToken(JsonObject req) {
        User user = users.get(num(req, "userId"));
        if (user == null) {
            return error(102, "用户不存在");
        }
        pushTokens.put(user.id, str(req, "token"));
        return ok(JsonNull.INSTANCE);
    }

    // ---- recognize counts ----

    private JsonObject recognizeInfo() {
        JsonObject defaults = new JsonObject();
        defaults.addProperty("defaultNormal", DEFAULT_NORMAL);
        defaults.addProperty("defaultBatch", DEFAULT_BATCH);
        defaults.addProperty("defaultTranslate", DEFAULT_TRANSLATE);
        defaults.addProperty("recognizeTranslateAll", DEFAULT_TRANSLATE);
        JsonArray list = new JsonArray();
        for (Level level : levels) {
            list.add(levelJson(level));
        }
        JsonObject value = new JsonObject();
        value.add("defaultRecognize", defaults);
        value.add("levels", list);
        return ok(value);
    }

    private JsonObject recognize(JsonObject req) {
        User user = users.get(num(req, "userId"));
        if (user == null) {
            return error(102, "用户不存在");
        }
        String type = str(req, "recognizeType");
        if (type.equals("share")) {
            if (user.remainShare <= 0) {
                return error(109, "分享奖励已领取");
            }
            user.remainShare--;
            if (user.remainNormal != UNLIMITED) {
                user.remainNormal++;
            }
        } else if (type.equals("normal")) {
            if (user.remainNormal == 0) {
                return error(109, "识别次数已用完");
            }
            if (user.remainNormal != UNLIMITED) {
                user.remainNormal--;
            }
        } else {
            return error(101, "参数错误");
        }
        return ok(recognizeJson(user));
    }

    // ---- object storage credentials ----

    private JsonObject getSts() {
        JsonObject credentials = new JsonObject();
        // These keys are random, so Aliyun OSS would refuse them; they serve only for uploads to
        // ApiServer's object store, which checks no signature.
        credentials.addProperty("AccessKeyId", "STS." + randomCode(16));
        credentials.addProperty("AccessKeySecret", randomCode(30));
        credentials.addProperty("SecurityToken", randomCode(40));
        credentials.addProperty("Expiration", Instant.ofEpochSecond(now() + 3600).toString());
        JsonObject value = new JsonObject();
        value.addProperty("RequestId", randomCode(24));
        value.add("Credentials", credentials);
        return ok(value);
    }

    // ---- orders, payment, coupons ----

    private JsonObject createOrder(JsonObject req) {
        User user = users.get(num(req, "userId"));
        if (user == null) {
            return error(102, "用户不存在");
        }
        Order order = new Order();
        order.targetType = str(req, "targetType");
        order.targetId = num(req, "targetId");
        order.isGift = (int) num(req, "isGive");
        if (order.targetType.equals("vip")) {
            Level level = level(order.targetId);
            if (level == null) {
                return error(112, "会员等级不存在");
            }
            long duration = Math.max(1, num(req, "duration"));
            boolean month = str(req, "unit").equals("month");
            order.amount = (month ? level.monthPrice : level.yearPrice) * duration;
            order.title = level.name + " " + duration + (month ? "个月" : "年") + (order.isGift == 1 ? "（赠送）" : "");
        } else if (order.targetType.equals("coin")) {
            double amount;
            try {
                amount = Double.parseDouble(str(req, "coinType"));
            } catch (NumberFormatException e) {
                return error(101, "参数错误");
            }
            if (amount <= 0) {
                return error(101, "参数错误");
            }
            order.amount = amount;
            order.title = "赞赏 " + str(req, "coinType") + " 元";
        } else {
            return error(101, "参数错误");
        }
        order.id = nextOrderId++;
        order.sn = String.format("%d%06d", now(), order.id);
        order.userId = user.id;
        orders.put(order.id, order);
        return ok(orderJson(order));
    }

    private Order ownOrder(JsonObject req) {
        Order order = orders.get(num(req, "orderId"));
        return order != null && order.userId == num(req, "userId") ? order : null;
    }

    /**
     * The pay parameters for the Alipay app. The stand-in has no merchant account, so the app id
     * and signature are empty; nothing pays the order.
     */
    private JsonObject payAlipay(JsonObject req) {
        Order order = ownOrder(req);
        if (order == null) {
            return error(110, "订单不存在");
        }
        if (!order.status.equals("created")) {
            return error(111, "订单状态错误");
        }
        order.payment = "alipay";
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", order.sn);
        biz.addProperty("total_amount", String.format("%.2f", order.amount));
        biz.addProperty("subject", order.title);
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", "");
        params.put("biz_content", biz.toString());
        params.put("charset", "utf-8");
        params.put("format", "json");
        params.put("method", "alipay.trade.app.pay");
        params.put("notify_url", "");
        params.put("sign_type", "RSA2");
        params.put("timestamp", Instant.ofEpochSecond(now()).toString().replace('T', ' ').replace("Z", ""));
        params.put("version", "1.0");
        JsonObject alipay = new JsonObject();
        StringBuilder orderString = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            alipay.addProperty(entry.getKey(), entry.getValue());
            if (orderString.length() > 0) {
                orderString.append('&');
            }
            orderString.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }
        // The sign stays out of alipayStr, while an Alipay order string carries its URL-encoded
        // sign as a parameter.
        alipay.addProperty("sign", "");
        JsonObject value = new JsonObject();
        value.add("order", orderJson(order));
        value.add("alipay", alipay);
        value.addProperty("alipayStr", orderString.toString());
        return ok(value);
    }

    /**
     * The pay request for the WeChat app. The stand-in has no merchant account, so the app id,
     * partner id and signature are empty; nothing pays the order.
     */
    private JsonObject payWxpay(JsonObject req) {
        Order order = ownOrder(req);
        if (order == null) {
            return error(110, "订单不存在");
        }
        if (!order.status.equals("created")) {
            return error(111, "订单状态错误");
        }
        order.payment = "wxpay";
        JsonObject wxpay = new JsonObject();
        wxpay.addProperty("appid", "");
        wxpay.addProperty("partnerid", "");
        wxpay.addProperty("prepayid", "wx" + randomCode(28).toLowerCase());
        wxpay.addProperty("package", "Sign=WXPay");
        wxpay.addProperty("noncestr", randomCode(32));
        wxpay.addProperty("timestamp", now());
        wxpay.addProperty("sign", "");
        JsonObject value = new JsonObject();
        value.add("order", orderJson(order));
        value.add("wxpay", wxpay);
        return ok(value);
    }

    private JsonObject orderInfo(JsonObject req) {
        Order order = ownOrder(req);
        if (order == null) {
            return error(110, "订单不存在");
        }
        return ok(orderJson(order));
    }

    /** Google Play billing: the order counts only once its payment has arrived. */
    private JsonObject createGoogleOrder(JsonObject req) {
        Order order = ownOrder(req);
        if (order == null) {
            return error(110, "订单不存在");
        }
        if (!order.status.equals("paid")) {
            return error(111, "订单未支付");
        }
        return userReply(users.get(order.userId));
    }

    public synchronized boolean markOrderPaid(long orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        if (order.status.equals("paid")) {
            return true;
        }
        order.status = "paid";
        order.paidTime = now();
        User user = users.get(order.userId);
        if (order.targetType.equals("vip")) {
            if (order.isGift == 1) {
                Coupon coupon = new Coupon();
                coupon.id = nextCouponId++;
                coupon.code = randomCode(10);
                coupon.rate = level(order.targetId).yearPrice;
                coupon.buyUserId = order.userId;
                coupon.deadline = order.paidTime + 365L * 24 * 3600;
                coupon.targetId = order.targetId;
                coupon.orderId = order.id;
                coupon.orderTime = order.paidTime;
                coupons.add(coupon);
            } else if (user != null) {
                user.vipLevelId = order.targetId;
                user.remainNormal = UNLIMITED;
            }
        }
        System.out.println("[standin] order " + order.sn + " paid by test");
        return true;
    }

    private JsonObject coinOrderUsers() {
        Set<Long> payers = new LinkedHashSet<>();
        for (Order order : orders.values()) {
            if (order.targetType.equals("coin") && order.status.equals("paid") && users.containsKey(order.userId)) {
                payers.add(order.userId);
            }
        }
        JsonArray list = new JsonArray();
        for (long id : payers) {
            list.add(userJson(users.get(id)));
        }
        return ok(list, String.valueOf(payers.size()));
    }

    private JsonObject givenCoupons(JsonObject req) {
        long userId = num(req, "userId");
        long skip = Math.max(0, num(req, "cursor")) * COUPON_PAGE;
        JsonArray list = new JsonArray();
        for (Coupon coupon : coupons) {
            if (coupon.buyUserId == userId && skip-- <= 0 && list.size() < COUPON_PAGE) {
                list.add(couponJson(coupon));
            }
        }
        return ok(list);
    }

    private Level level(long id) {
        for (Level level : levels) {
            if (level.id == id) {
                return level;
            }
        }
        return null;
    }

    // ---- release ----

    /** Publishes the newest release: its version, description and whether the update is forced. */
    public synchronized void publishRelease(String version, String description, boolean forced) {
        releaseVersion = version;
        releaseDescription = description;
        releaseForced = forced;
    }

    private JsonObject checkAppVersion() {
        String url = baseUrl.get() + "download/app-" + releaseVersion + ".apk";
        JsonObject value = new JsonObject();
        value.addProperty("version", releaseVersion);
        value.addProperty("newVersion", releaseVersion);
        value.addProperty("currentVersion", releaseVersion);
        value.addProperty("url", url);
        value.addProperty("newVersionUrl", url);
        // The app URL-decodes the text it shows.
        value.addProperty("description", URLEncoder.encode(releaseDescription, StandardCharsets.UTF_8));
        value.addProperty("forceUpdate", releaseForced);
        value.addProperty("forcePromptInLaunch", releaseForced);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("memo", "");
        reply.add("value", value);
        return reply;
    }

    /** The published release package that download/ serves. */
    public synchronized byte[] releaseFile() {
        byte[] file = new byte[256 * 1024];
        byte[] name = ("standin release " + releaseVersion + "\n").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < file.length; i++) {
            file[i] = name[i % name.length];
        }
        return file;
    }

    // ---- reply shapes ----

    private JsonObject userReply(User user) {
        return ok(userJson(user));
    }

    private JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("login", user.isAccount());
        json.addProperty("nickname", user.nickname);
        json.addProperty("gender", user.gender);
        json.addProperty("birthday", user.birthday);
        json.addProperty("largeAvatar", user.avatar);
        json.addProperty("smallAvatar", user.avatar);
        json.addProperty("verifiedMobile", user.mobile);
        json.addProperty("email", user.email);
        json.addProperty("bindMobile", !user.mobile.isEmpty());
        json.addProperty("bindEmail", !user.email.isEmpty());
        if (user.weChatOpenId != null) {
            JsonObject bind = new JsonObject();
            bind.addProperty("id", user.id);
            bind.addProperty("type", "weixin");
            bind.addProperty("fromId", user.weChatOpenId);
            bind.addProperty("toId", user.id);
            bind.addProperty("openId", user.weChatOpenId);
            bind.addProperty("username", user.nickname);
            bind.addProperty("createdTime", user.weChatBindTime);
            json.add("weChatBind", bind);
        }
        json.add("recognize", recognizeJson(user));
        json.addProperty("createdTime", user.createdTime);
        return json;
    }

    private static JsonObject recognizeJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("remainNormal", user.remainNormal);
        json.addProperty("remainShare", user.remainShare);
        return json;
    }

    private static JsonObject levelJson(Level level) {
        JsonObject json = new JsonObject();
        json.addProperty("id", level.id);
        json.addProperty("seq", level.seq);
        json.addProperty("name", level.name);
        json.addProperty("monthPrice", level.monthPrice);
        json.addProperty("yearPrice", level.yearPrice);
        json.addProperty("recognizeNormal", UNLIMITED);
        json.addProperty("enabled", 1);
        return json;
    }

    private static JsonObject orderJson(Order order) {
        JsonObject json = new JsonObject();
        json.addProperty("id", order.id);
        json.addProperty("sn", order.sn);
        json.addProperty("status", order.status);
        json.addProperty("title", order.title);
        json.addProperty("targetType", order.targetType);
        json.addProperty("targetId", order.targetId);
        json.addProperty("amount", order.amount);
        json.addProperty("totalPrice", order.amount);
        json.addProperty("isGift", order.isGift);
        json.addProperty("userId", order.userId);
        json.addProperty("payment", order.payment);
        json.addProperty("paidTime", order.paidTime);
        json.addProperty("createdTime", order.createdTime);
        return json;
    }

    private static JsonObject couponJson(Coupon coupon) {
        JsonObject json = new JsonObject();
        json.addProperty("id", coupon.id);
        json.addProperty("code", coupon.code);
        json.addProperty("type", "vip");
        json.addProperty("status", coupon.status);
        json.addProperty("rate", coupon.rate);
        json.addProperty("buyUserId", coupon.buyUserId);
        json.addProperty("deadline", coupon.deadline);
        json.addProperty("targetType", "vip");
        json.addProperty("targetId", String.valueOf(coupon.targetId));
        json.addProperty("orderId", coupon.orderId);
        json.addProperty("orderTime", coupon.orderTime);
        json.addProperty("createdTime", coupon.createdTime);
        return json;
    }

    static JsonObject ok(JsonElement value) {
        return ok(value, "ok");
    }

    static JsonObject ok(JsonElement value, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("message", message);
        reply.add("value", value);
        return reply;
    }

    static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    // ---- helpers ----

    private static String str(JsonObject req, String key) {
        JsonElement value = req.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static long num(JsonObject req, String key) {
        try {
            return Long.parseLong(str(req, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String randomCode(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            code.append(chars.charAt(random.nextInt(chars.length())));
        }
        return code.toString();
    }

    private static String hash(String password) {
        return digestHex("SHA-256", password.getBytes(StandardCharsets.UTF_8));
    }

    static String md5Hex(byte[] bytes) {
        return digestHex("MD5", bytes);
    }

    private static String digestHex(String algorithm, byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
