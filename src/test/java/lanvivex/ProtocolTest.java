/*
 * Checks the byte and short conversions behind messages, and the operation and error labels
 * Protocol returns under each message setting.
 */
package lanvivex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Les règles sous les échanges : conversions des messages et libellés du protocole
 */
public class ProtocolTest {

    @Test
    public void conversions() {
        // 0x8080 is -32640 as a signed short; masking gives 32896.
        assertEquals(32896, Convert.short2UnsignedInt((short)0x8080));
        assertEquals(1234, Convert.short2UnsignedInt((short)1234));
        assertEquals("1E", Convert.byte2Hexa((byte)30));
        assertEquals("80", Convert.byte2Hexa((byte)-128));
        assertEquals("04D2", Convert.short2Hexa((short)1234));
        assertEquals("8080", Convert.short2Hexa((short)-32640));
        // 128 does not fit a byte and wraps to -128.
        assertEquals(-128, Convert.int2codeOp(128));
        assertEquals(30, Convert.int2codeOp(30));
        assertEquals(-32640, Convert.int2param(32896));
        // 40000 exceeds 32767, so it wraps to 40000 - 65536 = -25536.
        assertEquals(-25536, Convert.int2param(40000));
        assertEquals(1234, Convert.bytebyte2short((byte)0x04, (byte)0xD2));
        assertEquals(-32640, Convert.bytebyte2short((byte)0x80, (byte)0x80));
    }

    @Test
    public void libelles() {
        Protocol.initMessages(false);
        assertEquals("kp - Constante proportionnelle de la régulation PD", Protocol.getMessage(30));
        assertEquals("Code opération invalide. Opération ignorée", Protocol.getMessage(7));
        // Codes without a label, such as 51 and -128, get the English default.
        assertEquals("Unrecognized code operation", Protocol.getMessage(51));
        assertEquals("Unrecognized code operation", Protocol.getMessage(-128));
        assertEquals("Trame reçue erronée", Protocol.getErrorMessage(-1));
        assertEquals("Unrecognized error code", Protocol.getErrorMessage(5));

        // The other setting gives the shorter operation label and a different text for error -1.
        Protocol.initMessages(true);
        assertEquals("kp", Protocol.getMessage(30));
        assertEquals("Erreur de réception de trame", Protocol.getErrorMessage(-1));
        // Restored so later tests see the first setting.
        Protocol.initMessages(false);
    }
}
