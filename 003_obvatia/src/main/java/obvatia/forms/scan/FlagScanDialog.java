/*
 * A non-modal dialog that loads the flags from the ORS manager into a combo and opens the scanner
 * ports of an OutscanForm. For each good scan it sends the scanned ID code with the chosen flag's
 * ID to the server and shows the outcome in the form. Combo indexes line up with the flags array,
 * which is how the chosen text is turned back into an ID. The ports close when the window closes
 * or when actionDestroy is called.
 */
package obvatia.forms.scan;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.dto.DTOCode;
import obvatia.forms.ors.CleanroomBatchViewDetailsDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ScanEvent;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * The flag scan of a cleanroom batch: each item scanned gets the flag chosen (FLAG). Shown as it is made, over the
 * batch's details.
 */
public class FlagScanDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchPacking_Res");
	private final JComboBox<String> cmbFlag = new JComboBox<String>();
	private final OutscanForm flagForm;
	private DTOCode[] flags;

	public FlagScanDialog(Frame owner, CleanroomBatchViewDetailsDialog cleanroomBatchDlg, CleanroomBatch cleanroomBatch) throws Exception {
		super(owner, false);
		setTitle(res.getString("btnFlag") + " " + cleanroomBatch.getBatchNumber());
		// The server is asked inside the constructor, so a failure here is thrown to the caller
		// and no dialog appears.
		flags = ProxyAppServer.getInstance().getOrsMgr().getFlags().toArray(new DTOCode[0]);
		for (DTOCode flag : flags) {
			// Items are added in array order, so combo index i stands for flags[i].
			cmbFlag.addItem(flag.getStringValue());
		}
		flagForm = new OutscanForm(this::flag);
		JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
		north.add(new JLabel(res.getString("lblFlag")));
		north.add(cmbFlag);
		JButton btnClose = new JButton(res.getString("btnExit"));
		btnClose.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnClose);
		getContentPane().add(north, BorderLayout.NORTH);
		getContentPane().add(flagForm, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Both the exit button and the close box dispose the dialog, and windowClosed then closes
		// the ports.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				flagForm.closeComports();
			}
		});
		pack();
		setLocationRelativeTo(cleanroomBatchDlg);
		try {
			// A port failure is reported, and the dialog still opens.
			flagForm.openComports();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		setVisible(true);
	}

	private void flag(ScanEvent se) {
		if (!se.isScanOk()) {
			return;
		}
		// An empty flag list leaves no selection, index -1.
		if (cmbFlag.getSelectedIndex() < 0) {
			flagForm.showResult(res.getString("msgNoFlag"));
			return;
		}
		try {
			// The index picks the flag's ID, and the selected text is used only in the message.
			ProxyAppServer.getInstance().getOrsMgr().flagItem(se.getIDCode(), flags[cmbFlag.getSelectedIndex()].getID());
			flagForm.showResult(se.getIDCode() + " " + res.getString("msgFlagged") + " " + cmbFlag.getSelectedItem());
		} catch (Exception e) {
			flagForm.showResult(e.getMessage());
		}
	}

	public void actionDestroy() {
		flagForm.closeComports();
		flags = null;
	}
}
