/*
 * Form that ends a general price list's link to its contract. It shows the list's code and
 * description read-only, and the current end date of its contract price list, which the user must
 * fill in. Saving writes the date onto the contract price list. Only a link that is already stored
 * is then sent to the server, together with its price list, in one update.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Ends a general price list's connection to its contract: the price list is shown with the date its
 * contract price list ends, which the user sets; a stored connection is changed at once.
 */
public class JDisconnectGeneralPriceList extends JABSPresentationObject {

	protected transient ABSResourceBundle res;
	protected JABSRedisplayField txtPriceList;
	protected JABSDateField dfEndDate;

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("Contract_Res");
		txtPriceList = new JABSRedisplayField();
		dfEndDate = new JABSDateField();
		dfEndDate.setNotNull(true);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblPriceList")), 1, 1);
		txtPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		panel.addComponent(txtPriceList, 1, 2);
		JLabel lblEndDate = new JLabel(res.getString("lblEndDate"));
		lblEndDate.setLabelFor(dfEndDate);
		dfEndDate.setPreferredSize(ABSGridBagPanel.DATE_FIELD);
		panel.addComponent(lblEndDate, 2, 1);
		panel.addComponent(dfEndDate, 2, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		GeneralPriceList gpl = (GeneralPriceList) po;
		// A missing description shows as empty, so code GPL1 with no description shows "GPL1 ".
		txtPriceList.setText(gpl.getCode() + " " + (gpl.getDescription() == null ? "" : gpl.getDescription()));
		// A list without a contract price list leaves the date empty.
		dfEndDate.setDate(gpl.getContractPriceList() == null ? null : gpl.getContractPriceList().getEndDate());
	}

	protected void mapScreenToObject(PersistentObject po) {
		ContractPriceList cpl = ((GeneralPriceList) po).getContractPriceList();
		// A list without a contract price list keeps nothing of the typed date.
		if (cpl != null) {
			cpl.setEndDate(dfEndDate.getSQLDate());
		}
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, GeneralPriceList.class);
	}

	/** A stored connection gets its end date at once. */
	public void store() throws Exception {
		ContractPriceList cpl = ((GeneralPriceList) currentObject).getContractPriceList();
		// An ID above 0 marks a stored link; an unstored one is changed only in memory.
		if (cpl != null && cpl.getID() > 0) {
			// The price list itself is sent, and its contract price list travels with it.
			ProxyAppServer.getInstance().getContractMgr().updateGeneralAndContractPriceList(currentObject);
		}
	}
}
