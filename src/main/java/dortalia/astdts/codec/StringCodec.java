/*
 * Converts between strings and UTF-8 byte arrays, folds ASCII case, narrows chars to bytes and
 * splits text on a delimiter. Decoding makes two passes: one sizes the char array from each lead
 * byte, the other fills it and turns four-byte sequences into surrogate pairs. Encoding writes
 * into a growing byte stream. Several methods pick their loop path from the shared flag
 * CodecConfig.enabled, decodeUtf8 bumps CodecState.count when that flag is set, and splitOnChar
 * inverts the flag once that count is nonzero, so the flag a call sees can depend on calls made
 * before it.
 */
package dortalia.astdts.codec;

import dortalia.astdts.core.base.CodecState;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class StringCodec {
  /**
   * Message for both IllegalStateExceptions in encodeUtf8Chars; set once by the static block
   * below.
   */
  private static final String errorMessage;

  static {
    char[] encoded = "".toCharArray();
    int pos2 = 0;
    int total = encoded.length;
    // A one-char array starts straight in the XOR branch; any other length checks the bound first,
    // so a zero-length array is left untouched.
    int stepSize = total != 1 ? 1 : 0;
    int i = pos2;
    int pos = stepSize;
    char[] array = encoded;
    while (true) {
      if (pos == 0) {
        pos2 = i;
        int mask;
        // The mask cycles with the index modulo 5, so index 6 gives 6 % 5 = 1 and is XORed with 1.
        switch (i % 5) {
          case 0: {
            mask = 46;
            break;
          }
          case 1: {
            mask = 1;
            break;
          }
          case 2: {
            mask = 24;
            break;
          }
          case 3: {
            mask = 24;
            break;
          }
          default: {
            mask = 41;
          }
        }
        array[pos2] = (char) (array[pos2] ^ mask);
        pos = 1;
        i++;
        pos2 = total;
        if (pos2 != 0) continue;
        i = total;
        array = encoded;
        continue;
      }
      if (total <= i) break;
      pos = 0;
    }
    // Interned so every use shares one String instance.
    errorMessage = new String(array).intern();
  }

  public static String decodeUtf8(byte[] utf8) {
    boolean enabled = CodecConfig.enabled;
    int pos = 0;
    int len = 0;
    int check;
    // Each decode with the flag set is counted, and splitOnChar reads this count.
    if (enabled) {
      ++CodecState.count;
      check = 0;
    } else {
      check = 1;
    }
    // First pass: count the chars needed for the decoded string
    while (true) {
      if (check != 0) {
        if (pos >= utf8.length) break;
        check = 0;
        continue;
      }
      ++len;
      // A four-byte lead yields two chars, since the code point needs a surrogate pair; only lead
      // bytes are read because pos jumps over continuation bytes.
      if ((utf8[pos] & 0xF0) == 240) {
        ++len;
        pos += 4;
        if (!enabled) {
          check = 1;
          continue;
        }
      }
      if ((utf8[pos] & 0xE0) == 224) {
        pos += 3;
        if (!enabled) {
          check = 1;
          continue;
        }
      }
      if ((utf8[pos] & 0xC0) == 192) {
        pos += 2;
        if (!enabled) {
          check = 1;
          continue;
        }
      }
      ++pos;
      check = 1;
    }
    // When the flag is clear, a truncated final sequence still counts here, but the second pass
    // then reads past the end and throws ArrayIndexOutOfBoundsException.
    char[] result = new char[len];
    int src = 0;
    int dst = 0;
    check = enabled ? 0 : 1;
    // Second pass: decode, writing surrogate pairs for 4-byte sequences
    while (true) {
      if (check != 0) {
        if (src >= utf8.length) break;
        check = 0;
        continue;
      }
      char c;
      decode: {
        if ((utf8[src] & 0xF0) == 240) {
          // Example: F0 9F 98 80 gives 0x1F600, minus 0x10000 is 0xF600, so the high char is
          // D800|0x3D = D83D and the low char is DC00|0x200 = DE00.
          int codePoint = ((utf8[src] & 7) << 18 | (utf8[src + 1] & 63) << 12 | (utf8[src + 2] & 63) << 6
              | utf8[src + 3] & 63) - 65536;
          result[dst++] = (char) (0xD800 | codePoint >> 10);
          c = (char) (0xDC00 | codePoint & 1023);
          src += 4;
          if (!enabled) break decode;
        }
        if ((utf8[src] & 0xE0) == 224) {
          c = (char) ((utf8[src] & 15) << 12 | (utf8[src + 1] & 63) << 6 | utf8[src + 2] & 63);
          src += 3;
          if (!enabled) break decode;
        }
        if ((utf8[src] & 0xD0) == 208) {
          c = (char) ((utf8[src] & 31) << 6 | utf8[src + 1] & 63);
          src += 2;
          if (!enabled) break decode;
        }
        if ((utf8[src] & 0xC0) == 192) {
          c = (char) ((utf8[src] & 31) << 6 | utf8[src + 1] & 63);
          src += 2;
          if (!enabled) break decode;
        }
        // Masking with 0xFF keeps the value 0 to 255 instead of sign-extending a negative byte.
        c = (char) (utf8[src] & 0xFF);
        ++src;
      }
      result[dst++] = c;
      check = 1;
    }
    return new String(result);
  }

  public static byte[] encodeUtf8(String string) {
    return encodeUtf8Chars(string.toCharArray());
  }

  /**
   * Chars below 0x80 take one byte, below 0x800 two, surrogate pairs four, and all others three;
   * for example 'é' (0xE9) becomes C3 A9.
   */
  public static byte[] encodeUtf8Chars(char[] chars) {
    boolean enabled = CodecConfig.enabled;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    int i = 0;
    int check = enabled ? 0 : 1;
    while (true) {
      if (check == 0) {
        char ch = chars[i];
        encode: {
          if (ch < '\u0080') {
            baos.write(ch);
            if (!enabled) break encode;
          }
          if (ch < '\u0800') {
            baos.write(192 | ch >> 6);
            baos.write(128 | ch & 63);
            if (!enabled) break encode;
          }
          // A surrogate at the last index, or a low surrogate seen first (above DBFF), has no
          // partner and throws.
          if (ch >= '\ud800' && ch <= '\udfff') {
            if (i + 1 >= chars.length) {
              throw new IllegalStateException(errorMessage);
            }
            char high = ch;
            i++;
            ch = chars[i];
            if (high > '\udbff') {
              throw new IllegalStateException(errorMessage);
            }
            // Example: D83D DE00 gives (0x3D<<10 | 0x200) + 0x10000 = 0x1F600, written as F0 9F 98
            // 80.
            int codePoint = ((high & 1023) << 10 | ch & 1023) + 65536;
            baos.write(240 | codePoint >> 18);
            baos.write(128 | codePoint >> 12 & 63);
            baos.write(128 | codePoint >> 6 & 63);
            baos.write(128 | codePoint & 63);
            if (!enabled) break encode;
          }
          baos.write(224 | ch >> 12);
          baos.write(128 | ch >> 6 & 63);
          baos.write(128 | ch & 63);
        }
        ++i;
        check = 1;
        continue;
      }
      if (i >= chars.length) break;
      check = 0;
    }
    return baos.toByteArray();
  }

  public static String toUpperAscii(String str) {
    char[] chars = str.toCharArray();
    boolean dirty = false;
    int i = 0;
    while (i != chars.length) {
      char c = chars[i];
      // Only a to z change, so non-ASCII letters pass through unchanged.
      if ('a' <= c && 'z' >= c) {
        dirty = true;
        chars[i] = (char)((c - 97) + 65);
      }
      ++i;
    }
    // Returns the same instance when nothing changed, which saves a copy.
    if (!dirty) {
      return str;
    }
    return new String(chars);
  }

  public static String toLowerAscii(String str) {
    char[] chars = str.toCharArray();
    boolean dirty = false;
    int i = 0;
    while (i != chars.length) {
      char c = chars[i];
      // Only A to Z are lowered, and the unchanged input comes back as is.
      if ('A' <= c && 'Z' >= c) {
        dirty = true;
        chars[i] = (char)((c - 65) + 97);
      }
      ++i;
    }
    if (!dirty) {
      return str;
    }
    return new String(chars);
  }

  public static byte[] charsToBytes(char[] chars) {
    boolean enabled = CodecConfig.enabled;
    byte[] bytes = new byte[chars.length];
    int i = 0;
    int check = enabled ? 0 : 1;
    while (true) {
      if (check != 0) {
        if (i == bytes.length) break;
        check = 0;
        continue;
      }
      // Keeps only the low 8 bits, so 'é' (0xE9) becomes byte -23 and chars above 0xFF lose their
      // high bits.
      bytes[i] = (byte) chars[i];
      i++;
      check = 1;
    }
    return bytes;
  }

  public static byte[] stringToBytes(String string) {
    byte[] bytes = new byte[string.length()];
    int i = 0;
    while (i != bytes.length) {
      // Same narrowing as charsToBytes, but it reads the String directly.
      bytes[i] = (byte) string.charAt(i);
      i++;
    }
    return bytes;
  }

  public static String[] splitOnChar(String sequence, char delimiter) {
    boolean enabled = CodecConfig.enabled;
    Vector<String> parts = new Vector<String>();
    boolean splitting = true;
    int check = enabled ? 0 : 1;
    while (true) {
      if (check != 0) {
        if (!splitting) break;
        check = 0;
        continue;
      }
      // When the flag is clear, the code cuts at each delimiter in turn, and the remainder is
      // always added last, so "a,,b" on ',' gives ["a", "", "b"] and text with no delimiter gives
      // one element.
      int partEnd = sequence.indexOf(delimiter);
      if (partEnd >= 0) {
        parts.addElement(sequence.substring(0, partEnd));
        sequence = sequence.substring(partEnd + 1);
        if (!enabled) {
          check = 1;
          continue;
        }
      }
      splitting = false;
      parts.addElement(sequence);
      check = 1;
    }
    String[] result = new String[parts.size()];
    int i = 0;
    int checkCopy = enabled ? 0 : 1;
    while (true) {
      if (checkCopy != 0) {
        if (i == result.length) break;
        checkCopy = 0;
        continue;
      }
      result[i] = parts.elementAt(i);
      ++i;
      checkCopy = 1;
    }
    // Once any decode has been counted, every split call inverts the shared flag, which changes
    // the path of the next flag-reading call.
    if (CodecState.count != 0) {
      CodecConfig.enabled = !enabled;
    }
    return result;
  }
}
