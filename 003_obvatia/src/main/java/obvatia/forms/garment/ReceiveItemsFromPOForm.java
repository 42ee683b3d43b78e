/*
 * A panel for receiving a purchase order's items into a given stockroom: it shows the order and
 * owns the workstation's barcode reader. The first openComports finds the reader from the
 * workstation settings, and every call opens its port and names it in the COM panel. actionDestroy
 * stops the reader and drops it, so the next openComports searches again. The COM panel is not
 * added to this panel; getCOMPanel returns it so it can be placed elsewhere.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockRoom;
import obvatia.comm.BarCodeReader;
import obvatia.comm.PortManager;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/** Receives the items of a purchase order into a stockroom, scanned on this workstation's barcode reader. */
public class ReceiveItemsFromPOForm extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ReceiveItemsFromPOForm.class);

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("ReceiveItemsFromPO_Res");
	private final StockRoom stockroom;
	private final JReceiveItemsPO presentation = new JReceiveItemsPO();
	private final JLabel lblComPort = new JLabel();
	private final JPanel comPanel = new JPanel();
	/**
	 * Null until openComports finds a reader, and null again after actionDestroy.
	 */
	private BarCodeReader barCodeReader;

	public ReceiveItemsFromPOForm(StockRoom stockroom) {
		super(new BorderLayout());
		this.stockroom = stockroom;
		comPanel.add(lblComPort);
		add(presentation, BorderLayout.CENTER);
	}

	/** The panel that shows the barcode reader the items are scanned on. */
	public JPanel getCOMPanel() {
		return comPanel;
	}

	public void setPurchaseOrder(PurchaseOrderHeader po) {
		presentation.mapObjectToScreen(po);
	}

	/** Opens this workstation's barcode reader; the panel tells which. */
	public void openComports() throws Exception {
		if (barCodeReader == null) {
			// If the search throws, the exception reaches the caller and the reader stays null.
			barCodeReader = new PortManager().searchBarCodeReader(ABSSettings.getWorkstationSettings());
		}
		barCodeReader.openPortBarCode();
		// The label shows the resource prefix followed by the reader's toString.
		lblComPort.setText(res.getString("lblComPort") + " " + barCodeReader);
		logger.info("Receiving purchase orders into stockroom " + stockroom + " on " + barCodeReader);
	}

	public JABSPresentationObjectGeneric getPresentationObject() {
		return presentation;
	}

	/** Stops the reader. */
	public boolean actionDestroy() {
		if (barCodeReader != null) {
			barCodeReader.stopReading();
			// Cleared so a later open searches again instead of reusing the stopped reader.
			barCodeReader = null;
		}
		// Always true: closing never waits on the reader.
		return true;
	}
}
