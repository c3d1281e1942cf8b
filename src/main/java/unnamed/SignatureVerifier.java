/*
 * Declares one boolean signature check and six string loaders; callers depend only on this
 * contract, and the implementing class supplies every value.
 */
package unnamed;

/**
 * The checks and keys that the native signature library provides. NingSignature implements every
 * method natively.
 */
public interface SignatureVerifier {

    boolean checkAppSignature();

    String loadAppSignature();

    String loadAppKey();

    String loadBaiduOCRAK();

    String loadBaiduOCRSK();

    String loadBaiduTransAK();

    String loadBaiduTransSK();
}
