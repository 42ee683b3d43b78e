/*
 * A pop-up dialog that shows the rail a work order belongs on. When a PLC is used, it reads lines
 * from a socket connection to the PLC until the matching rail input arrives. Either setPLCRail or
 * setRailInfoWithoutPLC fills the rail text from a WorkstationPLCConfig. After setPLCRail,
 * openPLCConnection maps each active input line to a number and compares it with the target relay
 * number. A match plays the good-rail sound, closes the socket, waits five seconds and disposes
 * the dialog with processWorkOrder true. The reject button closes the socket with the flag false,
 * and callers read the outcome through isProcessWorkOrder.
 */
package obvatia.ts.stockroomshipping;

import obvatia.bl.applicationaccess.WorkstationPLCConfig;
import obvatia.bl.garment.Sound;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.ts.UI.ButtonTSUI;
import obvatia.ts.cgp.TSSettingsCGP;
import obvatia.ts.newts.JBasePopUpDialogNewTS;
import obvatia.ts.newts.TSSettingsNewTS;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SoundPlayer;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class JStockroomShippingConfirmRail extends JBasePopUpDialogNewTS {

    private JLabel lblRailMessage1;
    private JLabel lblPLCRail;
    private JLabel lblRailMessage2;
    private ButtonTSUI btnRejectWO;
    private ABSGridBagPanel contentPanel;
    private String titleBorder;
    private int railNumber;
    /**
     * Opened by setPLCConnection and closed by closePLCSocket; transient keeps the live connection
     * out of any serialization of the dialog.
     */
    private transient Socket plcSocket = null;
    private transient BufferedReader plcIN = null;
    private WorkstationPLCConfig targetPLC;
    private Sound soundGoodRail;
    private Sound soundWrongRail;
    /**
     * Outcome read by the caller: setPLCConnection and actionProcessWO set it true, and only
     * actionRejectWO sets it false.
     */
    private boolean processWorkOrder;

    public JStockroomShippingConfirmRail(Frame parent) {
        super(parent);
        res = ABSResourceBundle.getBundle("StockroomShipping_Res");
        // The title depends only on whether a PLC IP address is set in the workstation settings,
        // the same test that later shows the reject button.
        if (ABSSettings.getWorkstationSettings().getPlcIPAddress() != null) {
            titleBorder = res.getString("titleConfirmRail");
        } else {
            titleBorder = res.getString("titlePlaceOnRail");
        }
        initializeAndAddComponents();
        setContent(contentPanel);
        // Each sound is looked up in its own try so that one failing lookup does not prevent the
        // other; a null sound is simply not played later.
        try {
            SoundConfiguration soundGoodRailConfig = ProxyAppServer.getInstance().getGarmentMgr()
                    .getSoundConfigurationForEvent("Miscellaneous", "Right Rail Button Pressed");
            if (soundGoodRailConfig != null) {
                soundGoodRail = soundGoodRailConfig.getSound();
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            soundGoodRail = null;
        }
        try {
            SoundConfiguration soundWrongRailConfig = ProxyAppServer.getInstance().getGarmentMgr()
                    .getSoundConfigurationForEvent("Miscellaneous", "Wrong Rail Button Pressed");
            if (soundWrongRailConfig != null) {
                soundWrongRail = soundWrongRailConfig.getSound();
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            soundWrongRail = null;
        }
        // Packed last, after the content panel is set, so the dialog sizes itself to the labels
        // and button.
        this.pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the reject button is handled: it ends the PLC wait with processWorkOrder false and
        // closes the dialog.
        if (e.getSource() == btnRejectWO) {
            actionRejectWO();
            dispose();
        }
    }

    @Override
    public String getDialogTitle() {
        return titleBorder;
    }

    @Override
    protected void initializeAndAddComponents() {
        contentPanel = new ABSGridBagPanel();
        lblRailMessage1 = new JLabel();
        lblRailMessage1.setFont(TSSettingsNewTS.LABEL_BOX2);
        lblRailMessage1.setText(res.getString("lblRailMessage1"));
        lblRailMessage1.setHorizontalAlignment(SwingConstants.CENTER);

        lblPLCRail = new JLabel();
        lblPLCRail.setFont(TSSettingsNewTS.LABEL_HEADER_SCREEN);
        lblPLCRail.setBackground(TSSettingsNewTS.COLOR_LIGHT_GREEN);
        lblPLCRail.setOpaque(true);
        lblPLCRail.setHorizontalAlignment(SwingConstants.CENTER);

        lblRailMessage2 = new JLabel();
        lblRailMessage2.setFont(TSSettingsNewTS.LABEL_BOX2);
        lblRailMessage2.setText(res.getString("lblRailMessage2"));
        lblRailMessage2.setVisible(false);
        lblRailMessage2.setHorizontalAlignment(SwingConstants.CENTER);

        btnRejectWO = new ButtonTSUI(res.getString("btnRejectWO"), true);
        btnRejectWO.setPreferredSize(TSSettingsCGP.DIM_MENU_BUTTON);
        btnRejectWO.setFont(TSSettingsCGP.MENU_FONT);
        btnRejectWO.addActionListener(this);
        btnRejectWO.setVisible(false);
        btnRejectWO.setHorizontalAlignment(SwingConstants.CENTER);

        JPanel panel1 = new JPanel();
        panel1.setLayout(new FlowLayout(FlowLayout.CENTER));
        panel1.add(lblRailMessage1);

        JPanel panel2 = new JPanel();
        panel2.setLayout(new FlowLayout(FlowLayout.CENTER));
        panel2.add(lblPLCRail);

        JPanel panel3 = new JPanel();
        panel3.setLayout(new FlowLayout(FlowLayout.CENTER));
        panel3.add(lblRailMessage2);

        JPanel panel4 = new JPanel();
        panel4.setLayout(new FlowLayout(FlowLayout.CENTER));
        panel4.add(btnRejectWO);

        // The four calls differ only in the first position argument, 1 to 4, which puts the
        // centred panels in top-to-bottom order.
        contentPanel.addFilledComponent(panel1, 1, 1, 1, 1, 2);
        contentPanel.addFilledComponent(panel2, 2, 1, 1, 1, 2);
        contentPanel.addFilledComponent(panel3, 3, 1, 1, 1, 2);
        contentPanel.addFilledComponent(panel4, 4, 1, 1, 1, 2);
    }

    public void setPLCRail(WorkstationPLCConfig workstationPLCConfig) {
        try {
            // A null config returns at once and leaves the labels and any earlier target
            // unchanged.
            if (workstationPLCConfig == null) {
                return;
            }
            targetPLC = workstationPLCConfig;
            railNumber = targetPLC.getRelaisNumber();
            String plcRail;
            // The rail text is the business unit description, falling back to the depot. A config
            // with neither ends in an exception that the handler below takes.
            if (targetPLC.getBusinessUnit() != null) {
                plcRail = targetPLC.getBusinessUnit().getDescription();
            } else {
                plcRail = targetPLC.getDepot().getDescription();
            }
            lblPLCRail.setText(plcRail);
            //the second message and the reject button are only shown when a PLC is configured
            lblRailMessage2.setVisible(ABSSettings.getWorkstationSettings().getPlcIPAddress() != null);
            btnRejectWO.setVisible(ABSSettings.getWorkstationSettings().getPlcIPAddress() != null);
            //play sound if set
            Sound sound = targetPLC.getSound();
            if (sound != null) {
                SoundPlayer.playSound(sound, true);
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    private void actionRejectWO() {
        processWorkOrder = false;
        closePLCSocket();
    }

    /**
     * Blocks the calling thread until the right input arrives, the stream ends or an error occurs.
     * Closing the socket from actionRejectWO makes the blocked read throw, and the catch below
     * handles it.
     */
    public void openPLCConnection() {
        try {
            setPLCConnection();
            String inputStr;
            while ((inputStr = plcIN.readLine()) != null) {
                int ioAddressNr = getIOAddress(inputStr);
                //only addresses between 200 and 400 (exclusive) are inputs
                boolean isInput = ioAddressNr > 200 && ioAddressNr < 400;
                if (isInput && inputStr.endsWith(",1")) {
                    int inputNr = getInputNr(ioAddressNr);
                    // A wrong rail only plays the warning sound; the loop keeps reading for the
                    // correct one.
                    if (inputNr != targetPLC.getRelaisNumber()) {
                        if (soundWrongRail != null) {
                            SoundPlayer.playSound(soundWrongRail, true);
                        }
                    } else {
                        if (soundGoodRail != null) {
                            SoundPlayer.playSound(soundGoodRail, true);
                        }
                        actionProcessWO();
                        // The socket is already closed by actionProcessWO, so the loop must not
                        // read again.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Also catches a connection failure and a line that getIOAddress cannot parse; either
            // ends the wait.
            ExceptionHandler.handle(e);
        }
    }

    private void setPLCConnection() throws IOException {
        // Set to true before connecting, so it stays true unless the reject button clears it.
        processWorkOrder = true;
        String plcHostName = ABSSettings.getWorkstationSettings().getPlcIPAddress();
        int plcPortNumber = ABSSettings.getWorkstationSettings().getPlcPortNumber();
        plcSocket = new Socket(plcHostName, plcPortNumber);
        plcIN = new BufferedReader(new InputStreamReader(plcSocket.getInputStream()));
    }

    /**
     * Maps 201–299 to 1–99 and 300–399 to 0–99; any other address gives 0.
     */
    private int getInputNr(int ioAddressNr) {
        int inputNr = 0;
        if (ioAddressNr < 300) {
            inputNr = ioAddressNr - 200;
        } else if (ioAddressNr < 400) {
            inputNr = ioAddressNr - 300;
        }
        return inputNr;
    }

    /**
     * Expects at least two comma-separated fields with an integer second. Otherwise
     * Integer.parseInt or the array access throws, ending openPLCConnection's loop.
     */
    private int getIOAddress(String inputStr) {
        String[] ioAddress = inputStr.split(",");
        return Integer.parseInt(ioAddress[1]);
    }

    /**
     * Can be called more than once: a socket that is already closed is skipped, and closing the
     * reader again does nothing.
     */
    public void closePLCSocket() {
        try {
            if (plcSocket != null && !plcSocket.isClosed()) {
                plcSocket.close();
            }
            if (plcIN != null) {
                plcIN.close();
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Sleeps five seconds on the calling thread before dispose, so the dialog stays visible; an
     * interruption is ignored and the dialog still closes.
     */
    public void actionProcessWO() {
        closePLCSocket();
        processWorkOrder = true;
        try {
            TimeUnit.SECONDS.sleep(5);
        } catch (Exception e) {
        }
        dispose();
    }

    public boolean isProcessWorkOrder() {
        return processWorkOrder;
    }

    /**
     * Unlike setPLCRail there is no null check; a null config ends in the handled exception
     * without disposing. A valid config adds the rail text to the first message and finishes at
     * once through actionProcessWO.
     */
    public void setRailInfoWithoutPLC(WorkstationPLCConfig workstationPLCConfig) {
        try {
            targetPLC = workstationPLCConfig;
            railNumber = targetPLC.getRelaisNumber();
            String plcRail;
            if (targetPLC.getBusinessUnit() != null) {
                plcRail = targetPLC.getBusinessUnit().getDescription();
            } else {
                plcRail = targetPLC.getDepot().getDescription();
            }
            lblRailMessage1.setText(lblRailMessage1.getText() + " " + plcRail);
            btnRejectWO.setVisible(false);
            //play sound if set
            Sound sound = targetPLC.getSound();
            if (sound != null) {
                SoundPlayer.playSound(sound, true);
            }
            actionProcessWO();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }
}
