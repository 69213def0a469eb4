/*
 * Static helpers move between signed byte and short values and unsigned integers, upper-case hex
 * text and two-byte words; the narrowing casts keep only the low bits.
 */
package lanvivex;

public class Convert {
    
    public static int short2UnsignedInt(short s) {
        return s & 0xFFFF;
    }
    
    public static String byte2Hexa(byte b) {
        return String.format("%02X", b & 0xFF);
    }
    
    public static String short2Hexa(short s) {
        return String.format("%04X", short2UnsignedInt(s));
    }
    
    public static byte int2codeOp(int i) {
        return (byte)i;
    }
    
    public static short int2param(int i) {
        return (short)i;
    }
    
    public static short bytebyte2short(byte high, byte low) {
        // Masking each byte stops sign extension, so bytes 0x80 and 0x80 give 0x8080.
        return (short)(((high & 0xFF) << 8) | (low & 0xFF));
    }
}
