/*
 * Edits one invoice comment of a contract, always stored as type 1, with a validity period and a
 * text whose lines per comment and characters per line come from server settings. load, create and
 * store go through the server proxy. mapObjectToScreen and mapScreenToObject move the dates and
 * text between the fields and the object, taking the contract from getParentObject. Editing the
 * start date refreshes the compliancy shown by lblValidFrom, which is tied to the comment field
 * along with both date fields.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractBillingComments;
import obvatia.bl.contract.IContractFields;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCompliancyComment;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * This class defines the Comments on Invoice of a contract. 
 * For a new comment, Date From defaults to today (or the contract start date, if later) and Date To to the contract end date. 
 * Date From must lie within the contract period, and Date To must not be before Date From 
 * nor after the end date of the contract.
 */
public class JContractCommentsOnInvoice extends JAbsPresentationObjectForCompliency<ContractBillingComments> implements DateChangeListener {
	
	private transient ABSResourceBundle res;
	/**
	 * Lines per comment, read from the server setting; jbInit also uses it for the height of the
	 * comment field, and it stays 0 if the lookup fails.
	 */
	private int settingNoRows;
	
	private JABSFaddingLabel flContractCommentsOnInvoice;
	private JABSCompliancyLabel lblValidFrom;
	private JABSDateField dfStartDate;
	private JLabel lblTo;
	private JABSDateField dfEndDate;
	private JLabel lblComments;
	private JABSCompliancyComment btnCommentOnInvoice;

	public JContractCommentsOnInvoice() {
		super();
		
		// The -1 ID marks an unsaved comment, so mapObjectToScreen fills in default dates for it
		// instead of stored ones.
		setCurrentObject(new ContractBillingComments(-1L));
		
		try {
			settingNoRows = ProxyAppServer.getInstance().getIntegerSettingValue("INVNOOFLINESPERCOMMENT");
			// btnCommentOnInvoice is used here, so initialize must already have created it.
			btnCommentOnInvoice.setMaxCharsPerLine(ProxyAppServer.getInstance().getIntegerSettingValue("INVNOCHARPERLINE"));
			btnCommentOnInvoice.setMaxLines(settingNoRows);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
	
	@Override
	public ContractBillingComments load(long id, boolean logNoDataFound) throws Exception {
		// Only type 1 comments are loaded, the same type that mapScreenToObject writes.
		return ProxyAppServer.getInstance().getCustomerMgr().getContractBillingCommentsForIDAndType(id, 1);
	}
	
	@Override
	public void create() throws Exception {
		// The ID returned by genericCreate replaces the -1 placeholder on the current object.
		getCurrentObject().setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(getCurrentObject()));
	}

	@Override
	public void store() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
	}
	
	@Override
	protected void mapScreenToObject(ContractBillingComments po) {
		ContractBillingComments contractBillingComments = po;
		Contract contract = (Contract) getParentObject();
		
		contractBillingComments.setContract(contract);
		contractBillingComments.setType(1);
		// An empty date field is saved as ABSUtil.getABSMaxDate rather than null; since
		// validateObject lets empty dates through, such a comment is still stored with both dates
		// set.
		contractBillingComments.setStartDate(
				dfStartDate.getSQLDate() != null ? dfStartDate.getSQLDate() : ABSUtil.getABSMaxDate() 
				);
		contractBillingComments.setEndDate(
				dfEndDate.getSQLDate() != null ? dfEndDate.getSQLDate() : ABSUtil.getABSMaxDate() 
				);
		contractBillingComments.setDescription(btnCommentOnInvoice.getText());
	}
	
	@Override
	protected void mapObjectToScreen(ContractBillingComments po) {
		if (po == null)
			return;
		else if (getParentObject() == null)
			return;
		
		Contract contract = (Contract) getParentObject();
		ContractBillingComments contractBillingComments = po;
		
		// Stored dates are shown only for a saved comment that has both dates set; every other
		// case gets the defaults below.
		if (contractBillingComments.getID() > 0L && 
				contractBillingComments.getStartDate() != null &&
				contractBillingComments.getEndDate() != null) {
			dfStartDate.setDate(contractBillingComments.getStartDate());
			dfEndDate.setDate(contractBillingComments.getEndDate());
		}
		else {
			Date currentDate = new Date(System.currentTimeMillis());
			
			if (contract != null) {
				dfStartDate.setDate(
						ABSUtil.compareSQLDates(currentDate, contract.getStartDate()) >= 0 ? currentDate : contract.getStartDate()
						);
			}
			else {
				dfStartDate.setDate(currentDate);
			}
			
			dfEndDate.setDate(
					contract != null ? contract.getEndDate() : currentDate
					);
		}
		// The compliancy label is refreshed last, after both dates and the text are in place.
		btnCommentOnInvoice.setText(contractBillingComments.getDescription());
		
		lblValidFrom.refreshCompliancy();
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("ContractComponents_Res");
		
		flContractCommentsOnInvoice = new JABSFaddingLabel(res.getString("flCommentsOnInvoice"), UIManager.getFont("FaddingLabel.font"));
		
		lblValidFrom = new JABSCompliancyLabel();
		lblValidFrom.setName("lblValidFrom");
		lblValidFrom.setText(res.getString("lblValidFrom"));
		dfStartDate = new JABSDateField();
		// Only the start date has this listener, so editing just the end date does not refresh
		// lblValidFrom.
		dfStartDate.addDateChangeListener(this);
		lblValidFrom.setLabelFor(dfStartDate);
		
		lblTo = new JLabel();
		lblTo.setText(res.getString("lblTo"));
		dfEndDate = new JABSDateField();
		lblTo.setLabelFor(dfEndDate);
		
		lblComments = new JLabel();
		lblComments.setText(res.getString("lblComments"));
		btnCommentOnInvoice = new JABSCompliancyComment(IContractFields.FIELDS.btnCommentOnInvoice.getName());
		btnCommentOnInvoice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		btnCommentOnInvoice.setNoOfChars(300);
		btnCommentOnInvoice.setPreferredSize(new Dimension (300, 150));
		// The comment field gets both date fields and type 1, the same type used in load and
		// mapScreenToObject.
		btnCommentOnInvoice.setDfStartDate(dfStartDate);
		btnCommentOnInvoice.setDfEndDate(dfEndDate);
		btnCommentOnInvoice.setType(1);
		lblComments.setLabelFor(btnCommentOnInvoice);
		lblValidFrom.setCompliancyLabelFor(btnCommentOnInvoice);
	}

	protected void jbInit() {
		initialize();
		
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		// index counts grid rows: the heading goes on row 1, the valid-from label and date panel
		// on row 2, the comments label on row 3, and the comment field on row 4 with a height
		// taken from settingNoRows.
		int index = 1;
		gridBagPanel.addFilledComponent(flContractCommentsOnInvoice, index++, 1, 3, 1, 2);
		gridBagPanel.addComponent(lblValidFrom, index, 1);
		
		ABSGridBagPanel gridBagPanelDates = new ABSGridBagPanel();
		// Start date, the 'to' label and end date sit side by side in one nested panel, so they
		// share a single cell of the outer grid.
		gridBagPanelDates.addComponent(dfStartDate, 1, 1);
		gridBagPanelDates.addComponent(lblTo, 1, 2);
		gridBagPanelDates.addComponent(dfEndDate, 1, 3);
		gridBagPanel.addComponent(gridBagPanelDates, index++, 2);
		gridBagPanel.addComponent(lblComments, index++, 1);
		gridBagPanel.addFilledComponent(btnCommentOnInvoice, index++, 1, 2, settingNoRows, 2);
		
		this.setLayout(new BorderLayout());
		this.add(gridBagPanel, BorderLayout.NORTH);
	}
	
	@Override
	protected boolean validateObject() {
		if (!super.validateObject())
			return false;
		
		// If either date or the comment text is empty, the date rules are skipped and the object
		// passes; mapScreenToObject then stores the max date for any empty date.
		if (dfStartDate.getSQLDate() == null ||
			dfEndDate.getSQLDate() == null ||
			"".equals(btnCommentOnInvoice.getText().trim())
			)
			return true;
		
		// getParentObject must return a Contract at this point, since its start and end dates
		// bound both checks below.
		Contract contract = (Contract) getParentObject();
		
		if (ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), contract.getStartDate()) < 0 ||
			ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), contract.getEndDate()) > 0
				) {
			JOptionPane.showMessageDialog(null, res.getString("startDateNotValid"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// With a start on the 10th, an end on the 9th fails, as does any end after the contract's
		// end date; an end equal to the start passes.
		if (ABSUtil.compareSQLDates(dfEndDate.getSQLDate(), dfStartDate.getSQLDate()) < 0 ||
			ABSUtil.compareSQLDates(dfEndDate.getSQLDate(), contract.getEndDate()) > 0
				) {
			JOptionPane.showMessageDialog(null, res.getString("endDateNotValid"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}

	public void dateChanged(DateChangeEvent e) {
		// Keeps lblValidFrom current while the start date is edited; the end date field does not
		// call this.
		lblValidFrom.refreshCompliancy();		
	}
}
