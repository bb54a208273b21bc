/*
 * Computes the MD5 digest of a file by streaming it through MessageDigest in 1 KB chunks, and can
 * format the 16-byte result as a 32-character lowercase hex string.
 */
package com.pelbero.remobackup.helper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Helper class used to compute the MD5 checksum of a file
 */
public class MD5Checksum {

    public byte[] createChecksum(String filename) throws Exception {
        // The stream is closed also when read throws.
        try (InputStream fis = new FileInputStream(filename)) {

            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead;

            do {
                numRead = fis.read(buffer);
                if (numRead > 0) {
                    digest.update(buffer, 0, numRead);
                }
            } while (numRead != -1);

            return digest.digest();
        }
    }

    public String getMD5Checksum(String filename) throws Exception {
        byte[] checksum = createChecksum(filename);
        String result = "";
        for (int i = 0; i < checksum.length; i++) {
            // Adding 0x100 keeps a leading zero: byte 0x0a gives 266, hex "10a", and dropping the
            // first character leaves "0a".
            result += Integer.toString((checksum[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }
}
