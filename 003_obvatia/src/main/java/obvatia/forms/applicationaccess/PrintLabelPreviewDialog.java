/*
 * Lists the labels about to be printed, one line per unique item, lets the user pick a label
 * printer and sends the print request to the server. The printer combo holds printer ids as Long
 * values, not printer objects; actionPrint reads the chosen id and hands it to
 * printUniqueItemLabels with the items, label type, layout id, quantity and free-of-charge flag
 * kept from construction. Both public constructors end in the private one, which builds the whole
 * window and shows it.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows the labels of unique items before they are printed: a line per item (its ID code and product), the
 * label printer (the one given, or one chosen among the server's) and Print, which puts each label on that
 * printer's print queue, and Close. The dialog shows itself when made.
 */
public class PrintLabelPreviewDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("PrintLabelPreviewDialog_Res");
	private final ArrayList uniqueItems;
	private final int labelType;
	private final LabelLayout labelLayout;
	private final int quantity;
	private final boolean freeOfCharge;
	private final JComboBox cmbLabelPrinter = new JComboBox();

	/** One item's label; reasonCode, when given, is shown with it. */
	public PrintLabelPreviewDialog(Frame owner, UniqueItemNonPool uniqueItem, int labelType, LabelPrinter labelPrinter, LabelLayout labelLayout,
			int quantity, ReasonCode reasonCode, boolean modal, boolean freeOfCharge) {
		// Wraps the single item in a one-element list and passes the reason code on, so one code
		// path builds both cases.
		this(owner, items(uniqueItem), labelType, labelPrinter, labelLayout, quantity, modal, freeOfCharge, reasonCode);
	}

	public PrintLabelPreviewDialog(Frame owner, ArrayList uniqueItems, int labelType, LabelPrinter labelPrinter, LabelLayout labelLayout,
			int quantity, boolean modal, boolean freeOfCharge) {
		this(owner, uniqueItems, labelType, labelPrinter, labelLayout, quantity, modal, freeOfCharge, null);
	}

	private PrintLabelPreviewDialog(Frame owner, ArrayList uniqueItems, int labelType, LabelPrinter labelPrinter, LabelLayout labelLayout,
			int quantity, boolean modal, boolean freeOfCharge, ReasonCode reasonCode) {
		super(owner, modal);
		this.uniqueItems = uniqueItems;
		this.labelType = labelType;
		this.labelLayout = labelLayout;
		this.quantity = quantity;
		this.freeOfCharge = freeOfCharge;
		setTitle(res.getString("titlePrintLabels"));
		DefaultListModel lines = new DefaultListModel();
		for (Object item : uniqueItems) {
			UniqueItem uniqueItem = (UniqueItem) item;
			// Each line is the primary ID, the product code (empty when the item has no product),
			// the reason code when given and the quantity; for ID A1, product P, quantity 2 and no
			// reason code it reads "A1  P  x2".
			lines.addElement(uniqueItem.getPrimaryID() + "  " + (uniqueItem.getProduct() != null ? uniqueItem.getProduct().getCode() : "")
					+ (reasonCode != null ? "  " + reasonCode.getCode() : "") + "  x" + quantity);
		}
		try {
			for (Object printer : ProxyAppServer.getInstance().getApplicationAccessHelperMgr().getAllLabelPrinters()) {
				// Only the printer ids go into the combo; the first one added becomes the
				// selection.
				cmbLabelPrinter.addItem(Long.valueOf(((LabelPrinter) printer).getID()));
			}
		} catch (Exception ex) {
			// If the printers cannot be read the list stays empty, which disables Print below.
			ExceptionHandler.handle(ex);
		}
		if (labelPrinter != null) {
			// Long compares by value, so this selects the given printer when its id was read; an
			// id not in the list leaves the first printer selected.
			cmbLabelPrinter.setSelectedItem(Long.valueOf(labelPrinter.getID()));
		}
		JPanel printerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		printerPanel.add(new JLabel(res.getString("lblLabelPrinter")));
		printerPanel.add(cmbLabelPrinter);
		JABSButton btnPrint = new JABSButton(res.getString("btnPrint"));
		// Print needs a selected id, so it is off when no printer was read.
		btnPrint.setEnabled(cmbLabelPrinter.getItemCount() > 0);
		btnPrint.addActionListener(e -> actionPrint());
		JABSButton btnClose = new JABSButton(res.getString("btnClose"));
		btnClose.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnPrint);
		buttons.add(btnClose);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(printerPanel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(new JList(lines)), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
		// Shown as soon as it is built; a modal dialog blocks the constructor's caller here until
		// it closes.
		setVisible(true);
	}

	private static ArrayList items(UniqueItemNonPool uniqueItem) {
		ArrayList items = new ArrayList();
		items.add(uniqueItem);
		return items;
	}

	/** Puts the labels on the chosen printer's print queue and closes. */
	public void actionPrint() {
		try {
			ProxyAppServer.getInstance().getApplicationAccessHelperMgr().printUniqueItemLabels(uniqueItems, labelType,
					((Long) cmbLabelPrinter.getSelectedItem()).longValue(), labelLayout != null ? labelLayout.getID() : -1L, quantity, freeOfCharge);
			// The dialog closes only after the request succeeds; on failure it stays open so
			// printing can be tried again.
			dispose();
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgPrintFailed"));
		}
	}
}
