/*
 * Immutable holder for one payment result code, readable through the public final field or the
 * getter; toString includes the code.
 */
package unnamed;

/**
 * Result of a WeChat payment: errCode 0 paid, -1 failed, -2 cancelled by the user.
 */
public class WeChatPayEvent {

    public final int errCode;

    public WeChatPayEvent(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }

    @Override
    public String toString() {
        return "WeChatPayEvent{errCode=" + errCode + '}';
    }
}
