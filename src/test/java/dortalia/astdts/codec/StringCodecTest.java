/*
 * Checks StringCodec against the JDK and hand-worked bytes: UTF-8 encoding and decoding agree with
 * String.getBytes, broken surrogates throw, case changes touch only ASCII letters, narrowing keeps
 * each char's low byte, and splitting keeps empty fields.
 */
package dortalia.astdts.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

final class StringCodecTest {
  // 1-, 2-, 3- and 4-byte sequences: A, é, €, U+1F600
  private static final String TEXT = "A\u00e9\u20ac\ud83d\ude00";

  @Test
  void decodesUtf8OfEveryLength() {
    assertEquals(TEXT, StringCodec.decodeUtf8(TEXT.getBytes(StandardCharsets.UTF_8)));
    assertEquals("", StringCodec.decodeUtf8(new byte[0]));
    // U+10FFFF, the highest code point, written as a surrogate pair, must survive an encode-decode
    // round trip.
    assertEquals("\udbff\udfff", StringCodec.decodeUtf8(StringCodec.encodeUtf8("\udbff\udfff")));
  }

  @Test
  void encodesUtf8OfEveryLength() {
    byte[] expected = TEXT.getBytes(StandardCharsets.UTF_8);
    assertArrayEquals(expected, StringCodec.encodeUtf8(TEXT));
    // The char-array entry point must yield the same bytes as the String one.
    assertArrayEquals(expected, StringCodec.encodeUtf8Chars(TEXT.toCharArray()));
  }

  @Test
  void encodeRejectsBrokenSurrogates() {
    assertThrows(IllegalStateException.class, () -> StringCodec.encodeUtf8("a\ud83d"));
    // A low surrogate before a high one is a reversed pair and not a valid character.
    assertThrows(IllegalStateException.class, () -> StringCodec.encodeUtf8("\ude00\ud83d"));
  }

  @Test
  void changesAsciiCaseOnly() {
    assertEquals("ABC\u00e9Z1", StringCodec.toUpperAscii("aBc\u00e9z1"));
    assertEquals("abc\u00c9z1", StringCodec.toLowerAscii("aBc\u00c9Z1"));
  }

  @Test
  void narrowsToLowBytes() {
    // Narrowing keeps the low 8 bits, so U+00E9 gives 0xE9 and U+20AC gives 0xAC.
    byte[] expected = {0x41, (byte) 0xE9, (byte) 0xAC};
    assertArrayEquals(expected, StringCodec.charsToBytes("A\u00e9\u20ac".toCharArray()));
    assertArrayEquals(expected, StringCodec.stringToBytes("A\u00e9\u20ac"));
  }

  @Test
  void splitsOnChar() {
    assertArrayEquals(new String[] {"a", "bc", "d"}, StringCodec.splitOnChar("a,bc,d", ','));
    assertArrayEquals(new String[] {"abc"}, StringCodec.splitOnChar("abc", ','));
    // Leading and adjacent delimiters each yield an empty string in place.
    assertArrayEquals(new String[] {"", "a", "", "b"}, StringCodec.splitOnChar(",a,,b", ','));
  }
}
