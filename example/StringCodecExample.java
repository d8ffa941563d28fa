/*
 * Reads a text and a delimiter from the command line and prints what each StringCodec conversion
 * makes of the text, showing byte results as space-separated hex.
 */
import dortalia.astdts.codec.StringCodec;

import java.util.Arrays;

// Passes TEXT through each call of StringCodec. Run after the build:
//   java -cp target/classes example/StringCodecExample.java TEXT DELIMITER
public final class StringCodecExample {
  public static void main(String[] args) {
    // Needs two arguments, and the second must be non-empty, or the indexing here and at charAt(0)
    // throws.
    String text = args[0];
    byte[] utf8 = StringCodec.encodeUtf8(text);
    System.out.println("utf-8 bytes:    " + hex(utf8));
    System.out.println("decoded back:   " + StringCodec.decodeUtf8(utf8));
    System.out.println("upper case:     " + StringCodec.toUpperAscii(text));
    System.out.println("lower case:     " + StringCodec.toLowerAscii(text));
    System.out.println("narrowed bytes: " + hex(StringCodec.stringToBytes(text)));
    System.out.println("split parts:    " + Arrays.toString(StringCodec.splitOnChar(text, args[1].charAt(0))));
  }

  private static String hex(byte[] bytes) {
    StringBuilder out = new StringBuilder();
    for (byte b : bytes) {
      // Negative bytes print unsigned, so (byte) 0xE9 shows as E9 and not as a sign-extended
      // value.
      out.append(String.format("%02X ", b));
    }
    return out.toString().trim();
  }
}
