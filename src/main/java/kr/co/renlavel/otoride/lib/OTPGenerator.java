/*
 * Produces time-based one-time codes from a shared secret, rewrites each digit onto a five-key
 * keypad, and keeps the OTP settings in the app's stored string values. generateTOTP turns the
 * current time into an 8-byte counter and signs it with HMAC-SHA1 through getHMACwithSHA1. It then
 * cuts the digest down to a decimal code and passes that through convertAcceptableKeypadPassword.
 * The other static methods read, save and remove the "otp_key" and "otp_able" entries through
 * GlobalApplication.
 */
package kr.co.renlavel.otoride.lib;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kr.co.renlavel.otoride.GlobalApplication;

/**
 * TOTP code generator.
 */
public class OTPGenerator {

    static String TAG = "OTPGenerator";

    /**
     * Maps each digit onto the keypad range 1-5 (1/6 -> 1, 2/7 -> 2, 3/8 -> 3, 4/9 -> 4, 5/0 -> 5).
     */
    public static String convertAcceptableKeypadPassword(String otpStr) {

        // Each digit maps to its value mod 5, with 0 becoming 5, so the output is as long as the
        // input; for example "907215" becomes "452215".
        StringBuilder acceptableKeypadNumber= new StringBuilder();
        for (int i=0; i< otpStr.length(); i++) {
            // A non-digit character makes Integer.valueOf throw NumberFormatException; the cases
            // cover 0 to 9, so each digit appends exactly one character.
            int digit = Integer.valueOf(otpStr.charAt(i) + "");
            switch (digit) {
                case 1:
                case 6:
                    acceptableKeypadNumber.append("1");
                    break;
                case 2:
                case 7:
                    acceptableKeypadNumber.append("2");
                    break;
                case 3:
                case 8:
                    acceptableKeypadNumber.append("3");
                    break;
                case 4:
                case 9:
                    acceptableKeypadNumber.append("4");
                    break;
                case 5:
                case 0:
                    acceptableKeypadNumber.append("5");
                    break;
            }
        }
        return acceptableKeypadNumber.toString();
    }

    /**
     * This method uses the JCE to provide the crypto algorithm.
     * HMAC computes a Hashed Message Authentication Code with the
     * crypto hash algorithm as a parameter.
     *
     * @return The code mapped onto the keypad digits.
     */
    public static String generateTOTP(String secret, Boolean isHex, int digits, int period) throws Exception{
        // A zero period would divide by zero on the next line, so it is rejected here; negative
        // periods are not checked.
        if (period == 0) {
            throw new Exception("Invalid Period.");
        }
        // T counts whole periods since the epoch, e.g. 95 s with period 30 gives T = 3, so every
        // call within one 30-second window yields the same code.
        long T = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())/period;
        byte[] timerBytearray = new byte[8];

        // Writes T big-endian, most significant byte first, so T = 3 becomes 00 00 00 00 00 00 00
        // 03.
        for (int i = 0; i < 8; i++) {
            int offset = 8 - 1 - i;
            timerBytearray[i] =  (byte) ((T >> (offset * 8)) & 0xFF);
        }

        // With isHex the secret is decoded as hex pairs; otherwise getBytes uses the platform
        // default charset.
        byte[] hash = getHMACwithSHA1(isHex ? hexStringToByteArray(secret) : secret.getBytes(), timerBytearray);

        if (hash == null) {
            throw new Exception("HMAC Failed.");
        }

        // An HMAC-SHA1 digest is 20 bytes, and the low nibble of its last byte gives an offset of
        // 0 to 15, so offset+3 reaches at most index 18.
        int offset = hash[hash.length-1] & 0xF;

        // Masking the top byte with 0x7f clears the sign bit, so trunHash and the remainders taken
        // below are never negative.
        int trunHash = ((hash[offset]&0x7f)<<24)
                |((hash[offset+1]&0xff)<<16)
                |((hash[offset+2]&0xff)<<8)
                |(hash[offset+3]&0xff);

        // Eight digits is the default; only 6 or 7 replace it, and any other value keeps 8. Zero
        // padding keeps leading zeros, e.g. 42 with 6 digits gives "000042", which becomes
        // "555542" on the keypad.
        String result = String.format("%08d", trunHash % 100000000);
        if (digits == 6) {
            result = String.format("%06d", trunHash % 1000000);
        } else if (digits == 7) {
            result = String.format("%07d", trunHash % 10000000);
        }

        return convertAcceptableKeypadPassword(result);
    }

    /**
     * Returns null when the algorithm is missing or the key is rejected, which generateTOTP turns
     * into an exception; any other exception propagates.
     */
    private static byte[] getHMACwithSHA1(byte[] key, byte[] message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            SecretKeySpec keySpec = new SecretKeySpec(key, "RAW");

            mac.init(keySpec);
            return mac.doFinal(message);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getOTPKEY() {
        return GlobalApplication.loadStringValue("otp_key");
    }

    /**
     * Each pair of hex characters becomes one byte, high nibble first, so "1f" gives 0x1F; an
     * odd-length string throws StringIndexOutOfBoundsException on its last character.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Any non-empty stored value counts as enabled; setUnlockDoor stores "use" and
     * removeUnlockDoor deletes the entry.
     */
    public static boolean isUnlockDoor() {
        String value = GlobalApplication.loadStringValue("otp_able");
        return !(value == null || "".equals(value));
    }

    public static void removeUnlockDoor() {
        GlobalApplication.removeValue("otp_able");
    }

    public static void setUnlockDoor() {
        GlobalApplication.saveStringValue("otp_able", "use");
    }

    /**
     * Only the exact string "Y" stores the key; any other value, null included, removes it, so
     * useOTP then reports false.
     */
    public static void updateInfo(String useOTP, String OTPKEY) {
        if ("Y".equals(useOTP)) {
            GlobalApplication.saveStringValue("otp_key", OTPKEY);
        } else {
            GlobalApplication.removeValue("otp_key");
        }
    }

    public static boolean useOTP() {
        String key = GlobalApplication.loadStringValue("otp_key");
        return !(key == null || "".equals(key));
    }
}
