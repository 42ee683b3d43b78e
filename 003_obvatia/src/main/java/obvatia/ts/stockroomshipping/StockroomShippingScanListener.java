/*
 * Base class for scan handling on the stockroom shipping screen. scanPerformed runs a fixed order:
 * look up the scanned object, validate it, fill the screen, show flags, then process it, with
 * subclasses supplying each step through the abstract methods. Each outcome gives a sound and a
 * green or red field background, and errors appear in dialogs via processException or showError. A
 * Swing Timer started after each scan clears the ID-code field when it fires. setParentFrame must
 * be called before any scan, as the parent frame supplies the cursor and dialog owner.
 */
package obvatia.ts.stockroomshipping;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.ScanException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.IScanListener;
import obvatia.scan.ScanEvent;
import obvatia.ts.UI.JABSOptionPane;
import obvatia.ts.UI.JIDCodeFieldTS;
import obvatia.ts.UI.JIDCodeFieldUI;
import obvatia.ts.newts.TSSettingsNewTS;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ExceptionHandler;
import obvatia.util.SoundPlayer;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.Timer;

public abstract class StockroomShippingScanListener implements IScanListener, ActionListener {

    protected ScreenStockroomShipping parentFrame;
    protected Timer timer;
    /**
     * True only while scanPerformed runs; it stops a timer tick from clearing the field mid-scan.
     */
    protected boolean processing = false;

    private JTextField idCodeField;
    private ABSResourceBundle res;

    public StockroomShippingScanListener(JTextField idCodeField) {
        //initialize message Timer
        int scanMessageTime = 0;
        try {
            scanMessageTime = ProxyAppServer.getInstance().getIntegerSettingValue("SCANMESSAGETIME");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            scanMessageTime = 800;
        }
        // The timer notifies this listener's actionPerformed; it is stopped on its first tick, so
        // it acts as a one-shot delay.
        timer = new Timer(scanMessageTime, this);
        this.idCodeField = idCodeField;
        res = ABSResourceBundle.getBundle("StockroomShipping_Res");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        //when timer stops, delete text from idcode-field
        if (e.getSource() == timer) {
            if (timer.isRunning()) {
                timer.stop();
            }
            if (!processing) {
                clearIDCode(idCodeField);
            }
        }
    }

    public void scanPerformed(ScanEvent se) {
        /******************************************************
         * Get scanned object for entered ID-Code
         *******************************************************/
        PersistentObject po = null;
        String idCode = se.getIDCode();
        try {
            parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The field is locked and processing set before the lookup, so neither new typing nor
            // the timer can clear the code while it is handled.
            idCodeField.setEditable(false);
            processing = true;
            boolean scanOk = se.isScanOk();

            if (scanOk) {
                try {
                    po = getScannedObject(idCode);
                    //validate the scanned object
                    if (validateScannedObject(po)) {
                        //set the data for the scanned object into the screen fields
                        setScreenFieldsForScannedObject(po);
                    } else {
                        scanOk = false;
                    }
                } catch (Exception e) {
                    // In this class processException always returns true, so this early return
                    // only happens in a subclass that returns false. The finally block still
                    // resets the flag, clears the field and restores the cursor.
                    if (!processException(e, se)) {
                        parentFrame.setCursor(Cursor.getDefaultCursor());
                        return;
                    } else {
                        scanOk = false;
                    }
                }
            }
            if (scanOk) {
                //good scan: play sound
                SoundPlayer.playSound(ABSSoundsProvider.getInstance().getGoodScanningSound(false), true);
                //change border color
                idCodeField.setBackground(TSSettingsNewTS.COLOR_LIGHT_GREEN);
                /******************************************************
                 * Show alerts for the returned object
                 *******************************************************/
                if (showFlags(po)) {
                    /**
                     * Process the scan and update the screen
                     */
                    try {
                        processScanAndUpdateScreen(po);
                    } catch (Exception ex) {
                        // Passes a null ScanEvent; processException in this class does not use it.
                        processException(ex, null);
                        wrongScan();
                    }
                } else {
                    wrongScan();
                }
            } else {
                wrongScan();
                // Rechecks the scanner's own result: the scanner's error message is shown only for
                // a failed read. A rejected validation only turns the field red, and a failed
                // lookup was already reported by processException.
                if (!se.isScanOk()) {
                    showError(se.getErrorMessage());
                }
            }// end of if(ok) ... else
            // Started on each path that gets here, so the field is cleared once the delay ends;
            // the finally block clears it at once only when the timer is not running.
            timer.start();
        } finally {
            processing = false;
            if (!timer.isRunning()) {
                clearIDCode(idCodeField);
            }
            parentFrame.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Clears the field at once, before the sound and red background; the timer later clears it
     * again.
     */
    protected void wrongScan() {
        clearIDCode(idCodeField);
        //wrong Scan : Play sound for wrong scanning
        SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound(), true);
        //change border color
        idCodeField.setBackground(TSSettingsNewTS.COLOR_LIGHT_RED);
    }

    protected void clearIDCode(JTextField idCodeField) {
        // For both reader field types the input device is restarted after each scan; a failure to
        // reopen is only logged, and the field is still made editable and emptied.
        if (idCodeField instanceof JIDCodeFieldTS) {
            ((JIDCodeFieldTS) idCodeField).shutdown();
            try {
                ((JIDCodeFieldTS) idCodeField).initializeAndStartReading();
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, res.getString("msgCannotOpenComports"));
            }
        }
        if (idCodeField instanceof JIDCodeFieldUI) {
            ((JIDCodeFieldUI) idCodeField).closeComPorts();
            try {
                ((JIDCodeFieldUI) idCodeField).openComPorts();
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, res.getString("msgCannotOpenComports"));
            }
        }
        idCodeField.setEditable(true);
        idCodeField.setText("");
    }

    /**
     * Shows a dialog matching the exception type, then logs it. It always returns true here, which
     * tells scanPerformed to treat the scan as wrong.
     */
    protected boolean processException(Throwable thr, ScanEvent se) {
        if (thr instanceof NoDataFoundException) {
            JABSOptionPane.showConfirmDialog(parentFrame, res.getString("msgIDNotExists"), res.getString("msgError"),
                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        } else if (thr instanceof ScanException) {
            // Falls back to toString when the ScanException has no message, so the dialog never
            // shows null.
            JABSOptionPane.showConfirmDialog(parentFrame, thr.getMessage() != null ? thr.getMessage() : thr.toString(),
                    res.getString("msgError"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        } else {
            showError(thr.getMessage());
        }
        ExceptionHandler.handleWithLogOnly(thr, null);
        return true;
    }

    protected void showError(String message) {
        JABSOptionPane.showConfirmDialog(parentFrame, message, res.getString("msgError"),
                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
    }

    public Timer getTimer() {
        return timer;
    }

    public void setParentFrame(ScreenStockroomShipping parentFrame) {
        this.parentFrame = parentFrame;
    }

    protected abstract PersistentObject getScannedObject(String idCode) throws Exception;

    protected abstract void setScreenFieldsForScannedObject(PersistentObject po) throws Exception;

    protected abstract boolean validateScannedObject(PersistentObject po) throws Exception;

    protected abstract boolean showFlags(PersistentObject po);

    protected abstract void processScanAndUpdateScreen(PersistentObject po) throws Exception;
}
