/*
 * Holds one protocol pair, an opcode byte and a short parameter, fixed at construction. toString
 * shows both in decimal followed by Convert's byte2Hexa and short2Hexa forms.
 */
package lanvivex;

public class message {
    
    private byte codeOp;
    private short param;
    
    public message(byte c, short p) {
        codeOp = c;
        param = p;
    }
    
    public message(int c, int p) {
        codeOp = Convert.int2codeOp(c);
        param = Convert.int2param(p);
    }
    
    public String toString() {
        return codeOp + "-" + param + "(" + Convert.byte2Hexa(codeOp) + " - " + Convert.short2Hexa(param) + ")";
    }
    
    public byte getCodeOp() {
        return codeOp;
    }
    
    public short getParam() {
        return param;
    }
}
