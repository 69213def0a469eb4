/*
 * Runs a loop that exchanges three-byte frames (one opcode byte, one short parameter) with a
 * client over a socket. Each pass reads whatever bytes are available, stitches frames that were
 * split across reads, logs each one and records its value per opcode until an end opcode hands the
 * collected flags and values to the Control object. After that it sends the next Trame supplied by
 * Control and sleeps for Control's delay. closeConnection raises the stop flag and clears every
 * reference, so the loop ends after the current pass.
 */
package lanvivex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class ReturningThread extends Thread {
    
    private DataInputStream inStream = null;
    private DataOutputStream outStream = null;
    private MesTraces messagesTrace = null;
    private int delay = 0;
    private Socket toClientSocket = null;
    private Control simul = null;
    /**
     * Starts true and is cleared only by the constructor; run loops while it is false and
     * closeConnection sets it back.
     */
    private boolean stopProcess = true;
    
    public ReturningThread(DataInputStream inStream, DataOutputStream outStream, MesTraces messagesTrace, int delay, Socket toClientSocket, Control simul) {
        this.inStream = inStream;
        this.outStream = outStream;
        this.messagesTrace = messagesTrace;
        this.delay = delay; 
        this.toClientSocket = toClientSocket;
        this.simul = simul;
        stopProcess = false;
        Protocol.initMessages(false);
    }
    
    /**
     * Logs the stop and notifies Control first, because both calls need fields that are nulled
     * afterwards; raising stopProcess makes run leave its loop at the next check.
     */
    public void closeConnection() {
        messagesTrace.write("[Stopping listening thread]\n");
        simul.threadStopped();
        stopProcess = true;
        inStream = null;
        outStream = null;
        messagesTrace = null;
        delay = 1000;
        toClientSocket = null;
        simul = null;
    }
    
    /**
     * Envoi d'une trame simple au cilent.
     * @param codeOp code opération à envoyer.
     * @param data paramètre associé à envoyer.
     * @param mesg String correspondant à la commande envoyée.
    **/
    private void sendFrame(byte codeOp, short data, String mesg) {
        // Writes exactly three bytes: the opcode, then the parameter high byte first as
        // DataOutputStream.writeShort does; on failure the connection is closed instead of
        // rethrowing.
        try {
            outStream.writeByte(codeOp);
            outStream.writeShort(data);
            outStream.flush();
            messagesTrace.write("[Out] " + Convert.byte2Hexa(codeOp) + " - " + Convert.short2Hexa(data) + " // " + mesg + "\n");
        } catch (IOException e) {
            messagesTrace.write("[Out] Error while sending (" + mesg + ").\n");
            this.closeConnection();
        }
    }
    
    /**
     * Envoi d'une trame au client.
     * @param t trame de message pour le client.
    **/
    private void sendTrame(Trame t) {
        try {
            message m;
            String trace;
            t.getAll();
            // getNext removes each message as it returns it, so the Trame is empty once sent; the
            // stream is flushed once after the whole batch rather than per message.
            while((m = t.getNext()) != null) {
                outStream.writeByte(m.getCodeOp());
                outStream.writeShort(m.getParam());
                trace = "[Out] " + Convert.byte2Hexa(m.getCodeOp()) + " - " + Convert.short2Hexa(m.getParam()) + " (" + String.format("%6d", m.getParam()) +")";
                // Ces codes sont affichés comme valeurs non signées.
                if(m.getCodeOp() == 30
                || m.getCodeOp() == 31
                || m.getCodeOp() == 37
                || m.getCodeOp() == 38
                || m.getCodeOp() == 39
                || m.getCodeOp() == Protocol.interleaveCodeOp
                || m.getCodeOp() == Protocol.errorCodeOp
                || m.getCodeOp() == Protocol.endCodeOp
                ) {
                    trace = "[Out] " + Convert.byte2Hexa(m.getCodeOp()) + " - " + Convert.short2Hexa(m.getParam()) + " (" + String.format("%6d", Convert.short2UnsignedInt(m.getParam())) +")";
                }
                // Opcode bytes of 128 or more read as negative in Java and get no description
                // appended.
                if(m.getCodeOp() >= 0)
                    trace += "// " + Protocol.getMessage(m.getCodeOp());
                messagesTrace.write(trace + "\n");
            }
            messagesTrace.write("// Fin de trame\n\n");
            outStream.flush();
        } catch (IOException e) {
            messagesTrace.write("[Out] Error while sending.\n");
            this.closeConnection();
        }
    }
    
    /**
     * Thread de boucle d'échange entre le simulateur et le client.
    **/
    public void run() {
        byte[] data = new byte[2048];
        // reste keeps the one or two trailing bytes of an incomplete frame until the next read,
        // and nb_reste counts them.
        byte[] reste = new byte[3];
        String trace = null;
        int i;
        int nb_reste = 0;
        int size = 0;
        byte codeOp;
        short param;
        boolean [] status = new boolean[Protocol.maxCodeOp];// Tableau des valeurs reçues ou non à chaque trame (true si reçu, faux sinon)
        short [] values = new short[Protocol.maxCodeOp];// Tableau des dernières valeurs reçues à chaque nouvelle trame
        while( ! stopProcess) {
            try {
                // Any closed or half-shut socket ends the thread through closeConnection before it
                // tries to read.
                if( ! toClientSocket.isConnected() || toClientSocket.isClosed() || toClientSocket.isInputShutdown() || toClientSocket.isOutputShutdown()) {
                    closeConnection();
                    return;
                }
                size = 0;
                // Reading only when available() is positive keeps read from blocking, so the send
                // and sleep steps still run while the client is silent.
                if( 0 < inStream.available() ) {
                    size = inStream.read(data);
                    messagesTrace.write("[In " + size + " bytes] \n");
                    // Starting at minus nb_reste lets leftover bytes join the new data: with
                    // nb_reste 1 and 5 new bytes, i = -1 takes reste[0] plus data[0..1], i = 2
                    // takes data[2..4], and the loop stops at i = 5 because 7 is not below 5.
                    for(i = 0 - nb_reste; i+2 < size; i+=3) {
                        // Two leftovers: the opcode and the first parameter byte come from reste,
                        // the second parameter byte from data[0].
                        if(i == -2) {
                            codeOp = reste[0];
                            param = Convert.bytebyte2short(reste[1], data[0]);
                        }
                        else if(i == -1) {
                            codeOp = reste[0];
                            param = Convert.bytebyte2short(data[0], data[1]);
                        }
                        else {
                            codeOp = data[i];
                            param = Convert.bytebyte2short(data[i+1], data[i+2]);
                        }
                        trace = "[In] " + Convert.byte2Hexa(codeOp) + " - " + Convert.short2Hexa(param) + " (" + String.format("%6d", param) +")" + " // ";
                        // Ces codes sont affichés comme valeurs non signées.
                        if(codeOp == 30
                        || codeOp == 31
                        || codeOp == 37
                        || codeOp == 38
                        || codeOp == 39
                        || codeOp == Protocol.interleaveCodeOp
                        || codeOp == Protocol.errorCodeOp
                        || codeOp == Protocol.endCodeOp
                        ) {
                            trace = "[In] " + Convert.byte2Hexa(codeOp) + " - " + Convert.short2Hexa(param) + " (" + String.format("%6d", Convert.short2UnsignedInt(param)) +")" + " // ";
                        }
                        if(codeOp == Protocol.errorCodeOp) 
                            trace += Protocol.getErrorMessage(param);
                        else if(codeOp == Protocol.endCodeOp) {
                            if(param == Protocol.endParam)
                                trace += "Réception de fin de la trame";
                            else
                                trace += "Réception erronée de fin de la trame";
                            
                            // The end opcode closes a frame: Control receives the flags and values
                            // collected since the previous end, whether or not the parameter
                            // matched endParam.
                            simul.updateValues(status, values);
                            
                            //Rénitialise la capture de valeurs.
                            status = new boolean[Protocol.maxCodeOp];
                            values = new short[Protocol.maxCodeOp];
                            for(int j = 0; j < status.length; j++)
                                status[j] = false;
                            trace += "\n// Fin de la mise à jour de l'affichage\n";
                            
                        }
                        else if (codeOp >= 0 && codeOp < Protocol.maxCodeOp) {
                            trace += Protocol.getMessage(codeOp);
                            status[codeOp] = true;// Indique que la valeur correspondant au codeOp a été reçu.
                            if(codeOp == 4 || codeOp == 5) {
                                values[codeOp] = (short)Math.max(0, Math.min(255, param));// Bloque l'intervalle des valeurs à [0..255].
                                if(param < 0 || param > 255)
                                    trace += "// Warning : Débordement de l'intervalle [0..255]."; 
                            }
                            else
                                values[codeOp] = param;// Conserve la valeur correspondant au codeOp sans modification d'intervalle.
                        }
                        else
                            trace += Protocol.getErrorMessage(0);
                        messagesTrace.write(trace + "\n");
                    }
                    // Saves the unconsumed tail, with i as the first unread index: 7 bytes read
                    // with nb_reste 0 end at i = 6, so data[6] is kept and nb_reste becomes 1.
                    if(i+1 < size) {
                        // When i is still negative the old reste[0] is kept; one leftover byte
                        // plus a one-byte read gives two leftovers this way.
                        reste[0] = i < 0 ? reste[0] : data[i];
                        reste[1] = data[i+1];
                        nb_reste = 2;
                    }
                    else if(i < size) {
                        reste[0] = data[i];
                        nb_reste = 1;
                    }
                    else
                        nb_reste = 0;
                }
            }
            catch(IOException e) {
                // A read error is only logged; the loop goes on and the next trame is still sent.
                messagesTrace.write("[In Err] Getting error\n");
            }
            // Sending happens on every pass, whether or not anything was read; a send failure
            // calls closeConnection, which ends the loop after this pass.
            this.sendTrame(simul.getNextTrame());
            try {
                // Pacing comes from Control on each pass, and any exception from the sleep is
                // ignored.
                sleep(simul.getDelay());
            }
            catch(Exception ex) {}
        }
    }
}
