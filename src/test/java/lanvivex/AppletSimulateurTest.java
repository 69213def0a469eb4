/*
 * Drives a live AppletSimulateur through its Swing components and a real TCP socket on the
 * loopback address. Setup builds the applet on the Swing thread as Lanceur does, and helpers read
 * private fields by reflection, poll for conditions, start the server and read outgoing frames.
 * The tests cover frames sent and applied, split or byte-by-byte input, a taken port, a client
 * leaving and codes typed by hand.
 */
package lanvivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * L'applet telle que Lanceur la monte (init crée MesTraces et Control), pilotée par ses composants
 */
public class AppletSimulateurTest {

    private AppletSimulateur applet;

    @Before
    public void setUp() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {

            public void run() {
                applet = new AppletSimulateur();
                applet.init();
                applet.start();
            }
        });
    }

    /**
     * Private components are reached by field name, so renaming a field in the applet breaks these
     * tests at run time.
     */
    private Object field(String name) throws Exception {
        Field f = AppletSimulateur.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(applet);
    }

    private String status() throws Exception {
        return ((JCheckBox) field("networkStatus")).getText();
    }

    /**
     * Polls every 20 ms and fails once 10 s pass without the condition holding.
     */
    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Presses Start Server on port and returns the client connected to serverPort. */
    private Socket startServer(int port, int serverPort) throws Exception {
        ((JTextField) field("portField")).setText("" + port);
        final AbstractButton start = (AbstractButton) field("connectButton");
        assertEquals("Start Server", start.getText());
        // The button blocks the Swing thread until a client arrives.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                start.doClick();
            }
        });
        // The server starts asynchronously, so refused connections are retried every 50 ms; the
        // 102nd refusal is rethrown.
        for (int essai = 0; ; essai++) {
            try {
                Socket client = new Socket("127.0.0.1", serverPort);
                waitFor("TCP connected", () -> status().equals("TCP connected"));
                return client;
            } catch (java.net.ConnectException e) {
                if (essai > 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    /**
     * Binding port 0 lets the system pick an unused port, which is released again when the socket
     * closes.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Each message is a code byte and an unsigned 16-bit value, so the list alternates code and
     * value; reading stops after code 0x80 ends the frame.
     */
    private static List<Integer> readFrame(DataInputStream in) throws Exception {
        List<Integer> frame = new ArrayList<Integer>();
        int op;
        do {
            op = in.readUnsignedByte();
            frame.add(op);
            frame.add(in.readUnsignedShort());
        } while (op != 0x80);
        return frame;
    }

    @Test
    public void servesAClientFramesAndAppliesItsFrames() throws Exception {
        applet.interleaves.setText("30");
        applet.jButton1.setSelected(true);
        applet.jButton3.setSelected(true);
        applet.pot1.setValue(700);
        int port = freePort();
        try (Socket client = startServer(port, port)) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            List<Integer> frame = readFrame(in);
            // With jButton1 and jButton3 selected the frame begins with code 0, then code 1
            // carrying 5 and code 2 carrying pot1's 700.
            assertEquals(0, (int) frame.get(0));
            assertEquals(1, (int) frame.get(2));
            assertEquals(5, (int) frame.get(3));
            assertEquals(2, (int) frame.get(4));
            assertEquals(700, (int) frame.get(5));
            assertEquals(0x8080, (int) frame.get(frame.size() - 1));

            // kp 40000, kd 50000, période 100 ms, fin de trame; le code 32 est coupé entre deux envois
            OutputStream out = client.getOutputStream();
            out.write(new byte[] {0x1E, (byte) 0x9C, 0x40, 0x1F, (byte) 0xC3, 0x50, 0x32});
            out.flush();
            // The pause lets the first bytes be read alone, so code 0x32 must wait for its value
            // in the next write.
            Thread.sleep(200);
            // Its value 0x0064 is 100, the new period, and 0x80 with 0x8080 closes the frame.
            out.write(new byte[] {0x00, 0x64, (byte) 0x80, (byte) 0x80, (byte) 0x80});
            out.flush();
            waitFor("the client's values", () -> applet.interleaves.getText().equals("100"));
            assertEquals(40000, applet.kp.getValue());
            assertEquals(50000, applet.kd.getValue());

            // Période effacée : les trames continuent, avec la période par défaut (10 ms)
            applet.interleaves.setText("");
            // A read timeout makes the loop fail instead of hanging if frames stop.
            client.setSoTimeout(5000);
            do {
                frame = readFrame(in);
            } while (frame.get(frame.size() - 3) != 10);
        }
    }

    @Test
    public void takenPortMovesOnAndClientLeavingStopsTheServer() throws Exception {
        applet.interleaves.setText("20");
        int port = freePort();
        // Holding the chosen port open makes the applet fall back to the next port, where the
        // client connects.
        try (ServerSocket taken = new ServerSocket(port)) {
            Socket client = startServer(port, port + 1);
            // One byte a read: the message is rebuilt from the bytes kept between reads.
            OutputStream out = client.getOutputStream();
            // 0x1E with 0x04D2 sets kp to 1234, then 0x80 with 0x8080 ends the frame.
            for (int b : new int[] {0x1E, 0x04, 0xD2, 0x80, 0x80, 0x80}) {
                out.write(b);
                out.flush();
                Thread.sleep(100);
            }
            waitFor("kp 1234", () -> applet.kp.getValue() == 1234);
            // Closing the client must stop the server: the status returns to not connected and
            // Start Server is enabled again.
            client.close();
        }
        waitFor("TCP not connected", () -> status().equals("TCP not connected"));
        assertTrue(((AbstractButton) field("connectButton")).isEnabled());
    }

    @Test
    public void typedCodesAreAppliedAtTheEndCode() throws Exception {
        final JTextField toSend = (JTextField) field("toSend");
        final AbstractButton send = (AbstractButton) field("send");
        // invokeAndWait returns only after the click is handled on the Swing thread, so the
        // asserts see its effect.
        SwingUtilities.invokeAndWait(new Runnable() {

            public void run() {
                toSend.setText("1E04D2 3201F4 808080");
                send.doClick();
            }
        });
        assertEquals(1234, applet.kp.getValue());
        // 0x32 with 0x01F4 sets the period to 500; nothing is applied until 808080, after which
        // the field is cleared.
        assertEquals("500", applet.interleaves.getText());
        assertEquals("", toSend.getText());

        SwingUtilities.invokeAndWait(new Runnable() {

            public void run() {
                toSend.setText("1E0010");
                send.doClick();
            }
        });
        assertEquals(1234, applet.kp.getValue());
        // Without the end code nothing is applied and the typed text stays.
        assertEquals("1E0010", toSend.getText());
    }
}
