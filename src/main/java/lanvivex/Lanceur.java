/*
 * Runs the simulator applet inside a frame on the Swing thread, calling init and start itself as
 * an applet viewer would.
 */
package lanvivex;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Lance l'applet dans une fenêtre, à la place d'un visualiseur d'applets
 */
public class Lanceur {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                JFrame frame = new JFrame("Simulateur gyropode");
                AppletSimulateur applet = new AppletSimulateur();
                applet.init();
                applet.start();
                frame.add(applet);
                // pack sizes the frame from preferred sizes, so the applet's current size is
                // copied there first.
                applet.setPreferredSize(applet.getSize());
                frame.pack();
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setVisible(true);
            }
        });
    }
}
