/*
 * ScanCallback subclass for BLE scans on Android 5.0 and later, carrying a 16-bit checksum helper
 * over a string's ASCII bytes.
 */
package kr.co.renlavel.otoride.lib;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanCallback;
import android.os.Build;

import java.nio.charset.Charset;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleScanCallback extends ScanCallback {
    /**
     * The low byte is a fixed seed XORed with every byte. The high byte is that XOR result plus
     * the sum of all bytes, wrapping at 8 bits.
     */
    private String getCRC(String src) {
        String out = "";

        byte[] strBytes = src.getBytes(Charset.forName("ASCII"));
        byte crc1 = 0x4A;

        for (int i = 0; i < strBytes.length; i++) {
            crc1 ^= strBytes[i];
        }

        byte crc2 = crc1;

        for (int i = 0; i < strBytes.length; i++) {
            crc2 += strBytes[i];
        }

        // The 0xFFFF mask drops sign bits from byte widening, and the loop below zero-pads to four
        // hex digits.
        out = Integer.toHexString((crc2 << 8 | (crc1 & 0xFF)) & 0xFFFF).toUpperCase();
        while(out.length() < 4) out = "0" + out;
        return out;
    }
}
