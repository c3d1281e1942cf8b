/*
 * Immutable event carrying one payment type, which is compared against the three constants;
 * toString shows the raw number for logging.
 */
package unnamed;

/**
 * The payment method picked in the payment dialog: 11001 Alipay, 11002 WeChat, 11003 Google.
 */
public class AliPayEvent {

    public static final int PAY_TYPE_ALIPAY = 11001;
    public static final int PAY_TYPE_WECHAT = 11002;
    public static final int PAY_TYPE_GOOGLE = 11003;

    public final int payType;

    public AliPayEvent(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }

    @Override
    public String toString() {
        return "AliPayEvent{payType=" + payType + '}';
    }
}
