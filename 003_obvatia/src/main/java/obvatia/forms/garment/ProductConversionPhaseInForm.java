/*
 * A modal dialog asks whether a product that a customer converts should be added together with its
 * phase-in product. The constructor looks up today's customer product list line for the
 * destination product, size and source finishing method, and keeps that line's ID and finishing
 * method. The caller shows the dialog, then reads getAction and the IDs once it closes. Yes stores
 * 1 and No stores 0 before disposing; closing the window leaves the initial 0.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.sql.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Asked when a product that a customer converts to another one is added to a wearer: the product
 * is added with the converted (phase-in) product (action 1), or the addition is cancelled (action 0,
 * also when the dialog is closed). The phase-in line takes
 * the destination size and the finishing method of the customer's product list line for it.
 */
public class ProductConversionPhaseInForm extends JDialog {

	private static final long serialVersionUID = 1L;

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
	/**
	 * -1 when no destination size definition is given; it is also passed to the lookup as the
	 * size.
	 */
	private final long specialSizeID;
	/**
	 * Stays -1 when the lookup fails or finds no list line.
	 */
	private long destinationFinishingMethodID = -1;
	private long plpcID = -1;
	private int action = 0;

	public ProductConversionPhaseInForm(Frame owner, String productCode, long destinationProductID, String productDescription,
			long customerID, long sourceProductID, long sourceSizeID, long sourceFinishingMethodID,
			SizeDefinition destinationSizeDefinition, EmblemTemplate emblemTemplate, long productConversionID) {
		super(owner, true);
		setTitle(res.getString("titleProductConversion"));
		// Set before the lookup, which filters on it.
		specialSizeID = destinationSizeDefinition != null ? destinationSizeDefinition.getID() : -1;
		try {
			// The lookup is dated now. A failure is only logged, so the dialog still opens with
			// the -1 IDs.
			ProductListPerCustomer plpc = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(
					new Date(System.currentTimeMillis()), customerID, destinationProductID, specialSizeID, sourceFinishingMethodID);
			if (plpc != null) {
				plpcID = plpc.getID();
				// A list line without its own finishing method carries the source finishing method
				// over.
				destinationFinishingMethodID = plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getID() : sourceFinishingMethodID;
			}
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "no product list line for the phase-in product " + productCode);
		}
		JPanel info = new JPanel(new GridLayout(0, 1));
		info.add(new JLabel(res.getString("msgPhaseInProduct")));
		// Code and description come first, then the size code and the template code only when
		// present, e.g. "P100 Jacket XL" with a size and no template.
		info.add(new JLabel(productCode + " " + productDescription
				+ (destinationSizeDefinition != null ? " " + destinationSizeDefinition.getCode() : "")
				+ (emblemTemplate != null && emblemTemplate.getCode() != null ? " " + emblemTemplate.getCode() : "")));
		JButton btnYes = new JButton(res.getString("btnYes"));
		btnYes.addActionListener(e -> close(1));
		JButton btnNo = new JButton(res.getString("btnNo"));
		btnNo.addActionListener(e -> close(0));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnYes);
		buttons.add(btnNo);
		getContentPane().add(info, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * The action is stored before dispose, so a caller waiting on this modal dialog reads the
	 * choice as soon as it returns.
	 */
	private void close(int chosenAction) {
		action = chosenAction;
		dispose();
	}

	/** 1: the phase-in product is added as well; 0: the addition is cancelled. */
	public int getAction() {
		return action;
	}

	public long getSpecialSizeID() {
		return specialSizeID;
	}

	/**
	 * Returns the destination finishing method ID, or -1 when no list line was found.
	 */
	public long getDestinationFinishimgMethod() {
		return destinationFinishingMethodID;
	}

	public long getPlpcID() {
		return plpcID;
	}
}
