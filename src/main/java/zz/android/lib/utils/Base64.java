package zz.android.lib.utils;

import java.util.Arrays;

/**
 * Class containing static methods for base64 encoding/decoding.
 */
public final class Base64 {

  /**
   * Alphabet as char array.
   */
  private static final char[] ALPHABET =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
          .toCharArray();

  /**
   * Decoding table.
   */
  private static final int[] DECODE_TABLE = new int[256];

  /**
   * Static initializer, constructing the decoding table.
   */
  static {
    Arrays.fill(DECODE_TABLE, -1);
    for (int i = 0, iS = ALPHABET.length; i < iS; i++) {
      DECODE_TABLE[ALPHABET[i]] = i;
    }
    DECODE_TABLE['='] = 0;
  }

  /**
   * Encode a byte array.
   * @param binaryData Byte array containing data
   * @return Base64 encoded data as byte array
   */
  public static byte[] encode(final byte[] binaryData)
  {
    if (binaryData == null) {
      return new byte[0];
    }
    final int oDataLen = (binaryData.length * 4 + 2) / 3;
    final int oLen = ((binaryData.length + 2) / 3) * 4;
    final byte[] out = new byte[oLen];

    int ip = 0;
    final int iEnd = binaryData.length;
    int op = 0;
    while (ip < iEnd) {
      final int i0 = binaryData[ip++] & 0xff;
      final int i1 = ip < iEnd ? binaryData[ip++] & 0xff : 0;
      final int i2 = ip < iEnd ? binaryData[ip++] & 0xff : 0;
      final int o0 = i0 >>> 2;
      final int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
      final int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
      final int o3 = i2 & 0x3f;
      out[op++] = (byte) ALPHABET[o0];
      out[op++] = (byte) ALPHABET[o1];
      out[op] = op < oDataLen ? (byte) ALPHABET[o2] : (byte) '=';
      op++;
      out[op] = op < oDataLen ? (byte) ALPHABET[o3] : (byte) '=';
      op++;

      }
    return out;
  }  
  
  /**
   * Decodes a byte array.
   * @param baseEncodedData Base64 encoded byte array to decode
   * @return Decoded data
   */
  public static byte[] decode(final byte[] baseEncodedData)
  {
    int iLen = baseEncodedData.length;
    int ip = 0;

    // Count characters that's not in the alphabet
    int invalidCharacters = 0;
    for (int i = 0; i < iLen; i++) {
      final int chDecoded = DECODE_TABLE[baseEncodedData[i] & 0xFF];
      if (chDecoded < 0) {
        invalidCharacters++;
      }
    }
    if ((iLen - invalidCharacters) % 4 != 0) {
      return null;
    }

    int paddingCount = 0;
    while (iLen > 1 && DECODE_TABLE[(byte) baseEncodedData[--iLen] & 0xFF] <= 0) {
      if (baseEncodedData[iLen] == '=') {
        paddingCount++;
      }
    }

    // Calculate output length without padding
    final int oLen = ((baseEncodedData.length - invalidCharacters) * 6 >> 3) - paddingCount;

    // Calculate output and do actual conversion
    final byte[] out = new byte[oLen];
    for (int op = 0; op < oLen;) {
      int i0 = 0;
      for(int i = 0; i < 4; i++) {
        final int chDecoded = DECODE_TABLE[baseEncodedData[ip++] & 0xFF];
        if (chDecoded >= 0) {
          i0 |= (chDecoded << (18 - i * 6));
        } else {
          i--;
        }
      }

      out[op++] = (byte) (i0 >> 16);
      if (op < oLen) {
        out[op++] = (byte) (i0 >> 8);
        if (op < oLen) {
          out[op++] = (byte) i0;
        }
      }
    }

    return out;
  }
  
  
/**
 * Decodes a String.
 * @param baseEncodedData String containing Base64 encoded data
 * @return Array containing decoded data.
 */
  public static byte[] decode(final String baseEncodedData)
  {
    int iLen = baseEncodedData != null ? baseEncodedData.length() : 0;
    final byte[] out;
    if (iLen != 0) {
      int ip = 0;

      int invalidCharacters = 0;
      for (int i = 0; i < iLen; i++) {
        // Characters above 255 are looked up as 255, which is invalid like them
        final int chDecoded = DECODE_TABLE[Math.min(baseEncodedData.charAt(i), 255)];
        if (chDecoded < 0) {
          invalidCharacters++;
        }
      }
      if ((iLen - invalidCharacters) % 4 != 0) {
        return null;
      }

      int paddingCount = 0;
      while (iLen > 1
          && DECODE_TABLE[Math.min(baseEncodedData.charAt(--iLen), 255)] <= 0) {
        if (baseEncodedData.charAt(iLen) == '=') {
          paddingCount++;
        }
      }

      final int oLen = ((baseEncodedData.length() - invalidCharacters) * 6 >> 3) - paddingCount;

      out = new byte[oLen];
      for (int op = 0; op < oLen;) {
        int i0 = 0;
        for(int i = 0; i < 4; i++) {
          final int chDecoded = DECODE_TABLE[Math.min(baseEncodedData.charAt(ip++), 255)];
          if (chDecoded >= 0) {
            i0 |= (chDecoded << (18 - i * 6));
          } else {
            i--;
          }
        }

        out[op++] = (byte) (i0 >> 16);
        if (op < oLen) {
          out[op++] = (byte) (i0 >> 8);
          if (op < oLen) {
            out[op++] = (byte) i0;
          }
        }
      }
      } else {
        out = new byte[0];
    }

    return out;
  }
}
