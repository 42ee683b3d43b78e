/*
 * Dialog form that links a chosen general price list to the parent contract. mapObjectToScreen
 * loads all general price lists into the combo and takes the start date from the contract.
 * mapScreenToObject copies the chosen list onto the current record and attaches a new
 * ContractPriceList. That link runs from the start date to the contract's end, or to the maximum
 * date if there is none. create stores the link only when the contract already has an ID.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Connects an existing general price list to the contract that is the parent record, from a start
 * date on until the contract ends. A contract that is stored already gets the link at once; a new
 * contract stores it with itself.
 */
public class JConnectGeneralPriceList extends JABSPresentationObject {

	protected transient ABSResourceBundle res;
	protected JABSComboBox cmbPriceList;
	protected JABSDateField dfStartDate;

	public JConnectGeneralPriceList() {
		super();
		// The form starts with an empty GeneralPriceList as its record; mapScreenToObject
		// overwrites it with the chosen list's values.
		setCurrentObject(new GeneralPriceList());
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("Contract_Res");
		cmbPriceList = new JABSComboBox(new POCodeMLDescriptionTableModel(true));
		cmbPriceList.setNotNull(true);
		dfStartDate = new JABSDateField();
		dfStartDate.setNotNull(true);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		JLabel lblPriceList = new JLabel(res.getString("lblPriceList"));
		lblPriceList.setLabelFor(cmbPriceList);
		cmbPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		panel.addComponent(lblPriceList, 1, 1);
		panel.addComponent(cmbPriceList, 1, 2);
		JLabel lblStartDate = new JLabel(res.getString("lblStartDate"));
		lblStartDate.setLabelFor(dfStartDate);
		dfStartDate.setPreferredSize(ABSGridBagPanel.DATE_FIELD);
		panel.addComponent(lblStartDate, 2, 1);
		panel.addComponent(dfStartDate, 2, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}

	/** The general price lists to choose from, and the contract's start date. */
	protected void mapObjectToScreen(PersistentObject po) {
		Contract contract = (Contract) getParentObject();
		try {
			// Null criteria fetch every general price list; on failure the error is handled and
			// the combo is not refilled.
			cmbPriceList.setDataArray(ProxyAppServer.getInstance().getContractMgr().genericGetAll(null, GeneralPriceList.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		// No list is preselected, so the required combo forces a choice each time the form is
		// shown.
		cmbPriceList.setSelectedNullItem();
		dfStartDate.setDate(contract == null ? null : contract.getStartDate());
	}

	/** The record becomes the chosen price list with its new link to the contract. */
	protected void mapScreenToObject(PersistentObject po) {
		GeneralPriceList chosen = (GeneralPriceList) cmbPriceList.getSelectedItem();
		GeneralPriceList gpl = (GeneralPriceList) po;
		// The ID is copied too, so the record stands for the existing price list rather than a new
		// one.
		gpl.setID(chosen.getID());
		gpl.setCode(chosen.getCode());
		gpl.setDescription(chosen.getDescription());
		gpl.setPriceType(chosen.getPriceType());
		gpl.setCurrency(chosen.getCurrency());
		gpl.setActive(chosen.isActive());
		Contract contract = (Contract) getParentObject();
		ContractPriceList cpl = new ContractPriceList();
		cpl.setGeneralPriceList(gpl);
		cpl.setContract(contract);
		// The link takes the chosen list's price type, narrowed to short.
		cpl.setPriceType((short) chosen.getPriceType());
		cpl.setStartDate(dfStartDate.getSQLDate());
		// A missing parent contract, or a contract without an end date, gives the link the maximum
		// date, so it never runs out on its own.
		cpl.setEndDate(contract != null && contract.getEndDate() != null ? contract.getEndDate() : ABSUtil.getABSMaxDate());
		gpl.setContractPriceList(cpl);
	}

	protected PersistentObject newObject() {
		return new GeneralPriceList();
	}

	/** Stores the link when the contract is stored already. */
	public void create() throws Exception {
		ContractPriceList cpl = ((GeneralPriceList) currentObject).getContractPriceList();
		// An ID above 0 marks a stored contract; for an unstored one nothing is sent to the server
		// here.
		if (cpl.getContract() != null && cpl.getContract().getID() > 0) {
			// The server returns the new link's ID, which is written back so later changes refer
			// to the stored row.
			cpl.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(cpl));
		}
	}
}
