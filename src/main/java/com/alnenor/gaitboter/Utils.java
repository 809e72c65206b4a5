package com.alnenor.gaitboter;

import java.util.Locale;

public class Utils {

    /**
     * Puts a device address into the "XX:XX:XX:XX:XX:XX" upper-case form that
     * BluetoothAdapter.getRemoteDevice takes. Separators and a leading '^' marker are dropped, so
     * "^aa:bb:cc:dd:ee:ff" and "aabbccddeeff" both give "AA:BB:CC:DD:EE:FF".
     */
    public static String formatAddress(String address) {
        String hex = address.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0) sb.append(':');
            sb.append(hex, i, Math.min(i + 2, hex.length()));
        }
        return sb.toString();
    }
}
