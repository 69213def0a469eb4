/*
 * Builds a two-tab Swing applet used as a gyropode simulator panel: one tab shows a scrolling text
 * trace and a field for typed hexadecimal codes, the other shows sliders and toggle buttons for
 * sensors, actuators and tuning constants. init lays out every component through jbInit, then
 * creates the MesTraces wrapper around the trace area and the Control object, which is given this
 * applet. The bottom bar starts a server on the typed port through Control. The networkStatus
 * checkbox holds the connection state, and networkStatus_actionPerformed mirrors that state in
 * colour, text and button enabling. Typed codes are decoded into per-code flags and values and
 * passed to Control only when an end code arrives.
 */
package lanvivex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import oracle.jdeveloper.layout.VerticalFlowLayout;

/**
 * Applet de simulation d'un gyropode, avec une interface graphique
 */
public class AppletSimulateur extends JApplet {

    /** Composants de l'interface graphique */
    private JTextArea messagesTrace = new JTextArea();

    private JPanel jPanel1 = new JPanel();
    private JLabel jLabel1 = new JLabel();
    private JTextField portField = new JTextField();
    private JButton connectButton = new JButton();
    private JCheckBox networkStatus = new JCheckBox();
    /**
     * Wraps messagesTrace; created in init after the layout, so it stays null until init runs.
     */
    private MesTraces traces;

    /**
     * Created in init with traces and this applet; the button handlers call into it, so they
     * depend on init having finished without an exception.
     */
    private Control ctrl;
    private JTabbedPane jTabbedPane1 = new JTabbedPane();
    private JPanel hwPanel = new JPanel();
    private VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    private JPanel BtnsPanel = new JPanel();
    private JLabel jLabel2 = new JLabel();
    private JLabel jLabel3 = new JLabel();
    /**
     * The eight toggle buttons, labelled 0 to 7, and the sliders below are package-private rather
     * than private, so code elsewhere in the package can read or set them through the applet
     * reference.
     */
    JToggleButton jButton1 = new JToggleButton();
    JToggleButton jButton2 = new JToggleButton();
    JToggleButton jButton3 = new JToggleButton();
    JToggleButton jButton4 = new JToggleButton();
    JToggleButton jButton5 = new JToggleButton();
    JToggleButton jButton6 = new JToggleButton();
    JToggleButton jButton7 = new JToggleButton();
    JToggleButton jButton8 = new JToggleButton();
    private JPanel jPanel2 = new JPanel();
    private JLabel jLabel5 = new JLabel();
    /**
     * Period in milliseconds, kept as free text with a default of 2000; nothing in this class
     * parses it.
     */
    JTextField interleaves = new JTextField();
    private JLabel jLabel6 = new JLabel();
    private JLabel jLabel7 = new JLabel();
    private JPanel jPanel3 = new JPanel();
    private VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
    private VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
    private JPanel jPanel5 = new JPanel();
    private VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
    private JLabel jLabel8 = new JLabel();
    /**
     * Rotor sliders span 0 to 255, while the potentiometer and sensor sliders span 0 to 1023, all
     * set in jbInit.
     */
    JSlider rotor1 = new JSlider();
    JSlider rotor2 = new JSlider();
    private JPanel jPanel6 = new JPanel();
    private JLabel jLabel9 = new JLabel();
    private JLabel jLabel10 = new JLabel();
    JSlider pot1 = new JSlider();
    JSlider pot2 = new JSlider();
    private JPanel jp = new JPanel();
    private JPanel textualPanel = new JPanel();
    private BorderLayout bl1 = new BorderLayout();
    private BorderLayout bl2 = new BorderLayout();
    private JLabel jl = new JLabel();
    private JTextField toSend = new JTextField();
    private JButton send = new JButton();
    private JPanel jPanel4 = new JPanel();
    private JLabel jLabel4 = new JLabel();
    private VerticalFlowLayout verticalFlowLayout5 = new VerticalFlowLayout();
    private JPanel jPanel8 = new JPanel();
    private JPanel jPanel9 = new JPanel();
    private JLabel jLabel13 = new JLabel();
    private VerticalFlowLayout verticalFlowLayout6 = new VerticalFlowLayout();
    private JLabel jLabel14 = new JLabel();
    private JLabel jLabel15 = new JLabel();
    JSlider gyroscope = new JSlider();
    JSlider accelerometer = new JSlider();
    private JLabel jLabel16 = new JLabel();
    JSlider direction = new JSlider();
    private JLabel jLabel17 = new JLabel();
    JToggleButton presenceB1 = new JToggleButton();
    JToggleButton presenceB0 = new JToggleButton();
    private JLabel jLabel18 = new JLabel();
    private JLabel jLabel19 = new JLabel();
    /**
     * angle runs from -90 to 90 and speed over the full signed 16-bit range, -32768 to 32767.
     */
    JSlider angle = new JSlider();
    JSlider speed = new JSlider();
    private JLabel jLabel20 = new JLabel();
    private JLabel jLabel21 = new JLabel();
    private JLabel jLabel22 = new JLabel();
    JSlider commandBattery = new JSlider();
    JSlider powerBattery = new JSlider();
    private JPanel jPanel7 = new JPanel();
    private GridLayout gridLayout1 = new GridLayout();
    private JPanel jPanel15 = new JPanel();
    private GridLayout gridLayout2 = new GridLayout();
    private GridLayout gridLayout3 = new GridLayout();
    /**
     * Tuning sliders: kp, kd, k7, k8 and k9 go up to 65535, kacc to 10000, and acc0, gyro0 and
     * dir0 to 1023; ks keeps the JSlider default range of 0 to 100.
     */
    JSlider kp = new JSlider();
    private JLabel jLabel11 = new JLabel();
    JSlider kd = new JSlider();
    private JLabel jLabel12 = new JLabel();
    JSlider kacc = new JSlider();
    private JLabel jLabel23 = new JLabel();
    JSlider ks = new JSlider();
    private JLabel jLabel24 = new JLabel();
    JSlider acc0 = new JSlider();
    private JLabel jLabel25 = new JLabel();
    JSlider gyro0 = new JSlider();
    private JLabel jLabel26 = new JLabel();
    JSlider dir0 = new JSlider();
    private JLabel jLabel27 = new JLabel();
    private JSeparator jSeparator1 = new JSeparator();
    JSlider k7 = new JSlider();
    private JLabel jLabel28 = new JLabel();
    JSlider k8 = new JSlider();
    private JLabel jLabel29 = new JLabel();
    JSlider k9 = new JSlider();

    /** Initialisation des composants de la fenêtre */
    private void jbInit() throws Exception {

        // BorderLayout lets the tabs fill CENTER while the server bar sits in SOUTH.
        this.getContentPane().setLayout(new java.awt.BorderLayout());

        this.setSize(new Dimension(500, 525));

        // Fixed display text only; this class never reads the address back.
        jLabel1.setText("127.0.0.1    ");

        portField.setPreferredSize(new Dimension(100, 24));
        portField.setMinimumSize(new Dimension(70, 24));
        // Default port; connectButton_actionPerformed parses this text with Integer.parseInt, so a
        // non-numeric entry throws NumberFormatException there.
        portField.setText("5000");
        portField.setSize(new Dimension(70, 24));
        connectButton.setText("Start Server");
        connectButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                connectButton_actionPerformed(e);
            }
        });

        // Starting unselected and calling the refresh directly gives the red "TCP not connected"
        // look before any event, because setSelected alone fires no ActionListener.
        networkStatus.setSelected(false);
        networkStatus_actionPerformed();
        // A user click toggles the checkbox itself, so this listener redraws the status to match
        // whatever state the click left.
        networkStatus.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                networkStatus_actionPerformed();
            }
        });

        hwPanel.setLayout(verticalFlowLayout1);

        BtnsPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        BtnsPanel.setLayout(verticalFlowLayout2);

        jLabel2.setText("Rotor 1:");
        jLabel3.setText("Rotor 2:");
        jButton1.setText("0");
        jButton2.setText("1");
        jButton3.setText("2");
        jButton4.setText("3");
        jButton5.setText("4");
        jButton6.setText("5");
        jButton7.setText("6");
        jButton8.setText("7");

        jLabel5.setText("Messages interleaves:");
        interleaves.setColumns(5);
        interleaves.setText("2000");
        interleaves.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel6.setText("ms");
        jLabel7.setText("Buttons card");

        jPanel5.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        jPanel5.setLayout(verticalFlowLayout4);
        jLabel8.setText("Status ");
        rotor1.setPreferredSize(new Dimension(100, 16));
        rotor1.setMaximum(255);
        rotor2.setPreferredSize(new Dimension(100, 16));
        rotor2.setMaximum(255);
        // gridLayout3 gets 4 columns and 2 rows below, which fits the eight components added to
        // jPanel6: four labels, each followed by its slider.
        jPanel6.setLayout(gridLayout3);
        jLabel9.setText("Potentiometer 1:");
        jLabel10.setText("Potentiometer 2:");
        pot1.setPreferredSize(new Dimension(100, 16));
        pot1.setMaximum(1023);
        pot2.setPreferredSize(new Dimension(100, 16));
        pot2.setMaximum(1023);
        jp.setLayout(bl2);
        // Zone textuelle et ScrollBar
        messagesTrace.setFont(new Font("Monospaced", Font.PLAIN, 14));

        // The scroll pane wraps the trace area so that long traces scroll instead of growing the
        // tab.
        JScrollPane traceScrollPane = new JScrollPane(messagesTrace);

        jl.setText("Code hexadécial à envoyer");
        send.setText("Send");
        // The Send button and pressing Enter in toSend (listener further down) run the same
        // decoder.
        send.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                send_actionPerformed();
            }
        });

        jPanel4.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        jPanel4.setLayout(verticalFlowLayout5);
        jLabel4.setText("Gyropode insight");

        jPanel8.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        jPanel8.setLayout(verticalFlowLayout6);
        jPanel9.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        jPanel9.setLayout(verticalFlowLayout6);
        jLabel13.setText("Gyropode constants");
        jLabel14.setText("Accelerometer X");
        jLabel15.setText("Gyroscope Y");
        gyroscope.setPreferredSize(new Dimension(100, 16));
        gyroscope.setMaximum(1023);
        accelerometer.setPreferredSize(new Dimension(100, 16));
        accelerometer.setMaximum(1023);
        jLabel16.setText("Direction");
        direction.setMaximum(1023);
        direction.setPreferredSize(new Dimension(100, 16));
        jLabel17.setText("Presence");
        presenceB1.setText("B1");
        // The small size keeps the B0 and B1 buttons narrow enough to share one grid cell.
        presenceB1.setFont(new Font("Dialog", Font.PLAIN, 9));
        presenceB0.setText("B0");
        presenceB0.setFont(new Font("Dialog", Font.PLAIN, 9));
        jLabel18.setText("Estimated angle");
        jLabel19.setText("Rotation speed");
        angle.setPreferredSize(new Dimension(100, 16));
        angle.setMinimum(-90);
        angle.setMaximum(90);
        speed.setPreferredSize(new Dimension(100, 16));
        // Maximum is set before minimum; both values fit the default range transition without
        // clamping the other bound.
        speed.setMaximum(32767);
        speed.setMinimum(-32768);
        jLabel20.setText("Power battery");
        jLabel21.setText("Command battery");
        jLabel22.setText("Kp");
        commandBattery.setPreferredSize(new Dimension(100, 16));
        commandBattery.setMaximum(300);
        powerBattery.setPreferredSize(new Dimension(100, 16));
        powerBattery.setMaximum(300);
        jPanel7.setLayout(gridLayout1);
        // 4 columns by 4 rows gives exactly 16 cells for the eight label and control pairs added
        // to jPanel7 further down, including the presence sub-panel.
        gridLayout1.setColumns(4);

        gridLayout1.setRows(4);

        jPanel15.setLayout(gridLayout2);
        // 4 columns by 5 rows gives 20 cells, one for each label and slider of the ten constants
        // kp through k9.
        gridLayout2.setColumns(4);

        gridLayout2.setRows(5);
        gridLayout3.setColumns(4);
        gridLayout3.setRows(2);
        kp.setMaximum(65535);
        jLabel11.setText("Kd");
        kd.setMaximum(65535);
        jLabel12.setText("Kacc");
        kacc.setMaximum(10000);
        jLabel23.setText("Ks");
        jLabel24.setText("Acc0");
        acc0.setMaximum(1023);
        jLabel25.setText("Gyro0");
        gyro0.setMaximum(1023);
        jLabel26.setText("Dir0");
        dir0.setMaximum(1023);
        jLabel27.setText("K7");
        k7.setMaximum(65535);
        jLabel28.setText("K8");
        k8.setMaximum(65535);
        jLabel29.setText("K9");
        k9.setMaximum(65535);

        // Twenty columns sets the preferred width of the typing field; in the CENTER slot it still
        // stretches with the panel.
        toSend.setColumns(20);
        toSend.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                send_actionPerformed();
            }
        });

        // Typing row: label on the left, field stretching in the middle, Send button on the right.
        jp.add(jl, BorderLayout.WEST);
        jp.add(toSend, BorderLayout.CENTER);
        jp.add(send, BorderLayout.EAST);
        textualPanel.setLayout(bl1);
        textualPanel.add(jp, BorderLayout.NORTH);
        textualPanel.add(traceScrollPane, BorderLayout.CENTER);
        // Added first, so the trace tab is the one shown when the applet starts.
        jTabbedPane1.addTab("Textual trace", textualPanel);
        jPanel3.add(jButton1, null);
        jPanel3.add(jButton2, null);
        jPanel3.add(jButton3, null);
        jPanel3.add(jButton4, null);
        jPanel3.add(jButton5, null);
        jPanel3.add(jButton6, null);
        jPanel3.add(jButton7, null);
        jPanel3.add(jButton8, null);

        BtnsPanel.add(jLabel7, null);
        BtnsPanel.add(jPanel3, null);
        hwPanel.add(BtnsPanel, null);

        jPanel2.add(jLabel5, null);
        jPanel2.add(interleaves, null);
        jPanel2.add(jLabel6, null);
        jPanel5.add(jLabel8, null);

        jPanel5.add(jPanel6, null);
        jPanel6.add(jLabel9, null);
        jPanel6.add(pot1, null);
        jPanel6.add(jLabel10, null);
        jPanel6.add(pot2, null);
        jPanel6.add(jLabel2, null);
        jPanel6.add(rotor1, null);
        jPanel6.add(jLabel3, null);
        jPanel6.add(rotor2, null);

        jPanel5.add(jPanel2);
        hwPanel.add(jPanel5, null);

        jPanel4.add(jLabel4, null);

        jPanel7.add(jLabel14, null);
        jPanel7.add(accelerometer, null);
        jPanel7.add(jLabel15, null);
        jPanel7.add(gyroscope, null);
        jPanel7.add(jLabel16, null);
        jPanel7.add(direction, null);
        jPanel7.add(jLabel17, null);


        // Groups B0 and B1 so that they occupy a single cell of jPanel7, keeping its count at 16.
        JPanel jPanel112 = new JPanel();

        jPanel112.add(presenceB0, null);
        jPanel112.add(presenceB1, null);
        jPanel7.add(jPanel112, null);
        jPanel7.add(jLabel18, null);
        jPanel7.add(angle, null);
        jPanel7.add(jLabel19, null);
        jPanel7.add(speed, null);
        jPanel7.add(jLabel20, null);
        jPanel7.add(powerBattery, null);
        jPanel7.add(jLabel21, null);
        jPanel7.add(commandBattery, null);
        jPanel4.add(jPanel7, null);
        hwPanel.add(jPanel4, null);

        jPanel9.add(jLabel13, null);
        jPanel15.add(jLabel22, null); // kp
        jPanel15.add(kp, null);
        jPanel15.add(jLabel11, null); // kd
        jPanel15.add(kd, null);
        jPanel15.add(jLabel12, null); // kacc
        jPanel15.add(kacc, null);
        jPanel15.add(jLabel23, null); // ks
        jPanel15.add(ks, null);
        jPanel15.add(jLabel24, null); // acc0
        jPanel15.add(acc0, null);
        jPanel15.add(jLabel25, null); // gyr0
        jPanel15.add(gyro0, null);
        jPanel15.add(jLabel26, null); // dir0
        jPanel15.add(dir0, null);
        jPanel15.add(jLabel27, null); // K7
        jPanel15.add(k7, null);
        jPanel15.add(jLabel28, null); // K8
        jPanel15.add(k8, null);
        jPanel15.add(jLabel29, null); //K9
        jPanel15.add(k9, null);
        jPanel9.add(jPanel15, null);
        hwPanel.add(jPanel9, null);

        // The hardware tab holds, top to bottom, the buttons card, the status panel, the insight
        // panel and the constants panel, in the order they were added to hwPanel.
        jTabbedPane1.addTab("Hardware interface", hwPanel);
        jTabbedPane1.setEnabled(true);

        this.getContentPane().add(jTabbedPane1, BorderLayout.CENTER);
        this.jPanel1.add(jLabel1, null);
        this.jPanel1.add(portField, null);
        this.jPanel1.add(connectButton, null);
        this.jPanel1.add(networkStatus, null);
        this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
        // The separator fills NORTH, so the tabs sit between it and the server bar.
        this.getContentPane().add(jSeparator1, BorderLayout.NORTH);

    }

    /**
     * Initialisation de l'interface graphique
     */
    @Override
    public void init() {
        try {
            // jbInit must run first so that every component is configured before the helpers are
            // built.
            jbInit();
            // traces is built before ctrl because Control takes it in its constructor.
            traces = new MesTraces(this.messagesTrace);
            ctrl = new Control(traces, this);
        } catch (Exception e) {
            // Any exception is only printed; if it happens before Control is created, ctrl stays
            // null.
            e.printStackTrace();
        }
    }

    /**
     * Effectué au lancemment de l'applet
     */
    @Override
    public void start() {
    }

    /**
     * Effectué à l'arrêt de l'applet
     */
    @Override
    public void stop() {
    }

    /**
     * Effectué à la destruction de l'applet
     */
    @Override
    public void destroy() {
    }

    /**
     * Effectué lors de l'arrêt du serveur
     */ 
    public void serverStopped() {
        // Called from outside this class when the server ends; it clears the status and reuses the
        // refresh so the button becomes usable again.
        this.networkStatus.setSelected(false);
        this.networkStatus_actionPerformed();
    }

    /**
     * Déclanché lors du clic sur le bouton
     * @param e L'ActionEvent associé
     */
    private void connectButton_actionPerformed(ActionEvent e) {
        boolean res = false;
        // The server is started only when the status is unselected; while connected the refresh
        // disables this button, so the else branch just leaves the state false.
        if (!this.networkStatus.isSelected()) {
            // The boolean returned by startServer becomes the checkbox state, so a false return
            // keeps the red look and the enabled button.
            res = ctrl.startServer(Integer.parseInt(this.portField.getText()));
        } else {
            res = false;
        }
        this.networkStatus.setSelected(res);
        this.networkStatus_actionPerformed();
    }

    /**
     * Met à jour l'affichage selon l'état de la connexion
     */
    private void networkStatus_actionPerformed() {
        // Connected: green, and the button is disabled so that no second server can be started
        // from it.
        if (this.networkStatus.isSelected()) {
            this.networkStatus.setBackground(java.awt.Color.GREEN);
            this.networkStatus.setText("TCP connected");
            this.connectButton.setEnabled(false);
        } else {
            this.networkStatus.setBackground(Color.RED);
            this.networkStatus.setText("TCP not connected");
            // Restores the button label each time the state returns to disconnected.
            this.connectButton.setText("Start Server");
            this.connectButton.setEnabled(true);
        }
    }

    /**
     * Décode les codes hexadécimaux saisis et transmet les valeurs au contrôleur
     */
    private void send_actionPerformed() {
        // Codes are separated by spaces, but one code may be split over several tokens and several
        // codes may be packed into one token; the loops below regroup them.
        String[] messages = this.toSend.getText().split(" ");
        // Valeurs stockées des données
        boolean[] status = new boolean[52];
        short[] values = new short[52];
        // status est reseté
        for (int i = 0; i < status.length; i++) {
            status[i] = false;
        }
        // Lecture du texte
        if (messages.length == 0) {
            return;
        }
        String message = "";
        for (int i = 0; i < messages.length; i++) {

            message = messages[i];

            // Ajout du mot suivant
            while (message.length() < 6 && messages.length > i + 1 && message.length() + messages[i + 1].length() <= 6) {
                message += messages[++i];
            }

            // Traitement du code
            while (message.length() > 0) {

                // Extraction d'un code
                int intMessage = 0;
                // Each code is six hex digits; a longer string is cut every six characters, so
                // "0500FF808080" yields 0x0500FF and then 0x808080. A shorter piece is parsed as
                // it is, so "5FF" means 0x0005FF. Non-hex text throws NumberFormatException out of
                // the handler.
                if (message.length() <= 6) {
                    intMessage = Integer.parseInt(message, 16);
                    message = "";
                } else {
                    intMessage = Integer.parseInt(message.substring(0, 6), 16);
                    message = message.substring(6);
                }
                // The top byte is the operation and the low 16 bits are the data. For 0x0500FF,
                // 0x0500FF / 65536 = 5 and 0x0500FF % 65536 = 0x00FF = 255. Top bytes 0x80 to 0xFF
                // become negative after the byte cast.
                byte codeOp = (byte) (intMessage / (256 * 256));
                short data = (short) (intMessage % (256 * 256));

                // Sauvegarde du message si approprié
                if (codeOp >= 0 && codeOp < status.length) {
                    status[codeOp] = true;
                    values[codeOp] = data;
                } else {
                    // Code de fin : transmission des valeurs
                    if (codeOp == Protocol.endCodeOp && data == Protocol.endParam) {
                        // Values reach Control only here; the field is then emptied and the method
                        // returns, so any text after the end code is discarded.
                        ctrl.updateValues(status, values);
                        this.toSend.setText("");
                        this.repaint();
                        return;
                    }
                }
            }
        }
        // Reached when no end code was found; the decoded values are dropped and the text stays in
        // the field for editing.
        this.repaint();
    }
}
