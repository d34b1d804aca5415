package com.teltevel.lib.util;

public class Crypto {

  public static String  SHARED_KEY = "YOUR_SHARED_KEY";

  /**
   * Flips the low 8 bits of each char with XOR 0xFF, e.g. 'A' (0x41) becomes 0xBE. Applying it
   * twice returns the input, so it serves both directions.
   */
  public static String decode( String token) {


    String key = "";
    for (int i = 0; i < token.length(); i++) {

      int toNumber = (int)token.charAt(i) ^ 0xFF;
      key+= (char)toNumber;

    }
    return key;
  }

  // To encrypt, simply reverse the bits (flip the bit values) making a string, ^0xFF? Each ascii char
  // has 8bits, so flipping bits is through xor with 1.
  public static String encrypt( String jsonData ) {
     // Same operation as decode, since XOR with 0xFF is its own inverse.
     return  Crypto.decode(jsonData);
  }

  /**
   * Function that encodes the provided data string and returns the encoded form
   *
   * @param data
   *            the data to be encoded
   * @return the encoded string
   */
  public static String encodeAlphaNum(String data, int  deltaKey) {

    // Each char, shifted by deltaKey, becomes one of two forms. An A-Z result is that letter plus
    // a random digit. Anything else becomes a random prefix, a length letter and its distance from
    // 'A' or 'Z' in letters. E.g. '0' (48) with key 0 gives "cAQ", where 'c' is random. The output
    // differs between calls for the same input.
    String token = "";
    for (int i = 0; i < data.length(); i++) {
      int ascii = (int)data.charAt(i);
      ascii+=deltaKey; // keep an arbitrary incrementing key with which to authenticate data

      // Outside of alphabet -> encode to a-z or A-Z
      String deltaStr;
      if (ascii < 'A') {

        // Convert to a-z
        int lessThanCode = 'a' + Math.round((float) Math.random() * 9);
        String lessThanKey = ""+((char)lessThanCode);
        token += lessThanKey;
        deltaStr = _calcDeltaStr(('A' - ascii));
        token += (char)(('A' + deltaStr.length()) - 1);
        token += deltaStr;

      } else if (ascii > 'Z') {

        // Convert to A-Z
        int greaterThanCode = 'z' - Math.round((float) Math.random() * 9);
        String greaterThanKey = ""+((char)greaterThanCode);
        token += greaterThanKey;
        deltaStr = _calcDeltaStr((ascii - 'Z'));
        token += (char)(('A' + deltaStr.length()) - 1);
        token += deltaStr;

      } else { // A/a-Z/z

        int num = Math.round((float) Math.random() * 9); // The num right after the A-z
        token += ((char) ascii);
        token += String.valueOf(num);
      }
    }
    return token;
  }

  /**
   * Function that decodes and returns data from a given token
   *
   * @param token
   *            the token from which to decode
   * @return the decoded data
   */
  public static String decodeAlphaNum(String token, int deltaKey) {

    String data = "";
    for (int i = 0; i < token.length(); i++) {

      int ascii = (int)token.charAt(i);
      if (ascii <= 'Z' && ascii >= 'A') { // valid letter
        data += (char) (ascii - deltaKey);
        // The digit after an A-Z letter is random padding and carries no data.
        i++; // skip the number
      } else { // a-z
        i++; // skip to get key
        int codeLen = ((int)token.charAt(i) - 'A') + 1; // 'length' of the delta
        i++; // moves to delta frame
        int lessThanCode = 'a' + 9;
        // Prefixes 'a'-'j' mark chars below 'A' and 'q'-'z' mark chars above 'Z', so the two
        // ranges never overlap.
        if (ascii <= lessThanCode) { // Should be less than this
          int delta = 0;
          for (int j = 0; j < codeLen; j++) {
            delta += ((int) token.charAt(i) - 'A') + 1;
            i++;
          }
          ascii = (('A' - delta)-deltaKey);
          data += (char)ascii;
          // Steps back one because the outer loop's i++ would otherwise skip the next char.
          i--;
        } else { // Should be more
          int greaterThanCode = 'z' - 9;
          if (ascii >= greaterThanCode) {
            int delta = 0;
            for (int j = 0; j < codeLen; j++) {
              delta += ((int) token.charAt(i) - 'A') + 1;
              i++;
            }
            ascii = (('Z' + delta)-deltaKey);
            data += (char)ascii;
            i--;
          }
        }
      }
    }
    return(data);
  }

  /**
   * Writes delta as a run of 'Z' (26 each) plus one letter for the remainder, with 'A' = 1. E.g.
   * 30 gives "ZD" and 26 gives "Z".
   */
  private static String _calcDeltaStr(int delta) {
    String deltaStr = "";
    int mult = delta / 26;
    int rd = delta % 26;
    while (mult > 0) {
      deltaStr += 'Z';
      mult--;
    }
    if (rd != 0) deltaStr += (char)(('A' + rd) - 1);
    return(deltaStr);
  }
}
