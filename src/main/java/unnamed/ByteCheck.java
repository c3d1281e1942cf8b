package unnamed;

/**
 * ByteCheck checks a range of bytes.
 */
public abstract class ByteCheck {
    /** Checks buf[offset : offset + len]. */
    public abstract int checkBuffer(
            int pos,   // byte offset to start checking
            byte[] buf,
            int offset,
            int len);  // length in bytes to check

    /** Returns true if checkBuffer returns 0 for the given range. */
    public final boolean checkBytes(byte[] buf, int offset, int len) {
        // Only a zero result passes; the check always starts with pos 0.
        return checkBuffer(0, buf, offset, len) == 0;
    }
}
