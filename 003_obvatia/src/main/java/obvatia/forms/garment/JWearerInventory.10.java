package obvatia.forms.garment;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.contract.ContractPurchaseOrderComboBox;
import obvatia.forms.contract.ContractPurchaseOrderLineComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ModificationComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JWearerInventory extends JABSPresentationObject{
	
/** Resource bundle for the texts of this form */
private transient ABSResourceBundle res;

/** ComboBox for the product */
private ProductComboBox cmbProduct; 

/** ComboBox for size definition*/
private SizeDefinitionComboBox cmbSizeDefinition;

/** ComboBox for finishing method */
private FinishingMethodComboBox cmbFinishingMethod;

/** ComboBoxes for the modification */
private ModificationComboBox[] cmbModification;

private EmblemTemplateComboBox cmbEmblem;
private JABSButton btnViewEmblemTemplate;
private EmblemTemplateDialog emblemTemplateDialog;

private JABSDateField dfDateActive;
private JABSDateField dfDateInactive;

private Customer customer;

private long prevProductID = -1;

WearerInventory wearerinventory;

private JLabel lblInvoiceCategory;
private WearerInvoiceCategoryComboBox cmbInvoiceCategory;


/**
 *			 START - Phase in / Phase out functionality
 * 
 */
JTabbedPane tabbedPanel;

/**	Tab that displays the information of the underlying PhaseInWearerInventory.
 */
JPanel phaseInProductPanel;

private JLabel lblPiPProduct;
JABSRedisplayField txtPiPProduct;
private JLabel lblPiPSize;
JABSRedisplayField txtPiPSize;
private JLabel lblPiPEmblemTemplate;
JABSRedisplayField txtPiPEmblemTemplate;
private JLabel lblPiPStartDate;
JABSDateField txtPiPStartDate;
/* the real credit info may be several credit rows */
JABSRedisplayField txtInvoiceCredited2;
JABSRedisplayDate txtDateCredited2;
WearerInventoryCreditsDialog creditsDialog;

private boolean refreshProduct=true;
private long curProdIDForSizeRefresh=-1;         
private boolean setICChanged=false;


/**
 * Sums the amounts of credits already tied to an invoice (invoice header ID above zero); credits
 * without an invoice are skipped. Returns 0 when the credit list is null. Example: credits of 2, 3
 * and an uninvoiced 1 give 5.
 */
private double getReturnedToBeCreditedAmount2(WearerInventory wi) {
	if (wi.getAllWearerInventoryCredits()==null)
		return 0;
	double qty=0;
	Iterator it = wi.getAllWearerInventoryCredits().iterator();
	while (it.hasNext()) {
		WearerInventoryCredit wic = (WearerInventoryCredit) it.next();
		if ( wic.getInvoiceHeaderID()>0 ) 
			qty += wic.getAmount();                       
	}

	return qty;
}


/**
 * Shows the invoice that the wearer inventory was credited on. The fields are cleared first, so a
 * null credit list or credits with no invoice leave them empty.
 */
private void fillInvoiceInfoAlreadyCredited(  WearerInventory wi  ){
	
	txtInvoiceCredited2.setText("");  
	txtDateCredited2.setText("");
	
	if (wi.getAllWearerInventoryCredits()==null) return;
	ArrayList<InvoiceHeader> invoiceHeaders = new ArrayList<InvoiceHeader>();
	Iterator it = wi.getAllWearerInventoryCredits().iterator();
	
	// collect the invoice headers of the invoiced credits
	while (it.hasNext()) {
		WearerInventoryCredit wic = (WearerInventoryCredit) it.next();
		if ( wic.getInvoiceHeaderID()>0 ) {
			invoiceHeaders.add(wic.getInvoiceHeader());  
		}                     
	}
	
	// More than one invoiced credit shows the "multiple" text and leaves the date empty; the
	// credits dialog lists the individual rows.
	if (invoiceHeaders.size()>1)
		txtInvoiceCredited2.setText( res.getString("lblMultiple") );  
	
	if (invoiceHeaders.size()==1){
		InvoiceHeader invHeader = ( InvoiceHeader ) invoiceHeaders.get(0);
		// An invoice number of 0 counts as valid here; only a missing header or a negative number
		// shows "Unknown".
		if (invHeader!=null && invHeader.getInvoiceNumber()>=0){
			txtInvoiceCredited2.setText( invHeader.getInvoiceNumber()+"" );  
			txtDateCredited2.setDate( invHeader.getInvoiceDate() );
		}
		else
			txtInvoiceCredited2.setText( res.getString("Unknown") );  
	}
	
	
}


/**
 * Any open credits dialog is destroyed before a new one is made, so only one stays open at a time,
 * showing the current wearer inventory.
 */
private void actionDisplayWearerInventoryCredits(){
	if (creditsDialog!=null){
		creditsDialog.actionDestroy();
		creditsDialog.dispose();
	}
	creditsDialog = new WearerInventoryCreditsDialog(this.getParentFrame(), wearerinventory);
	creditsDialog.setVisible(true);
}


/**
 * Closes the credits and emblem dialogs before the parent's own check, so neither is left behind
 * when the form closes.
 */
public boolean canCloseChildDialogs(){
	if (creditsDialog!=null){
		creditsDialog.actionDestroy();
		creditsDialog.dispose();
	}
	if (emblemTemplateDialog!=null){
		emblemTemplateDialog.actionDestroy();
		emblemTemplateDialog.dispose();
	}
	return super.canCloseChildDialogs();
}

public void setRefreshProduct(boolean b){   
	
	if (getMode()==1 && cmbProduct.getEditor().getEditorComponent().hasFocus() && !b 
			&& cmbProduct.getSelectedItem() != null	&& ((Product)cmbProduct.getSelectedItem()).getID() != prevProductID) {
		// Only reached when b is false, so this always sets refreshProduct to true: in new mode, a
		// focused product editor whose selection differs from prevProductID keeps the product
		// refresh on.
		refreshProduct = !b;
	}
	else if (getMode()==2) {
		
		Product product = (Product)cmbProduct.getSelectedItem();
        // -2 stands for "no product", so an empty selection never matches the initial -1 in
        // curProdIDForSizeRefresh and still forces a refresh.
        long prodID = (product==null ? -2 : product.getID());         
		
		// A product other than the one the sizes were last refreshed for always forces a refresh,
		// whatever b is.
		if (curProdIDForSizeRefresh != prodID){
			refreshProduct = true;
		}
		else{
			refreshProduct =  b;	
		}		
	}
	else{
		refreshProduct =  b;	
	}
}  


public void setMode(int mode) {
	super.setMode(mode);
	// Entering mode 4 clears the loss charge and replacement displays. Tab index 4 is disabled
	// only when both the garment dispenser and loss charges tabs exist, since the index is only
	// right with both present.
	if(mode == 4) {
		emptyLossChargeInfoDisplay();
		emptyReplacementInfoDisplay();
		if(existsTabTitle(res.getString("tabGarmentDispenser")) && existsTabTitle(res.getString("tabLossCharges")))			
			tabbedPanel.setEnabledAt(4, false);		
				
	}
}

private void emblemSelectionChanged() {
	btnViewEmblemTemplate.setEnabled( cmbEmblem.getSelectedItem()!=null );
}

private class ActionShowEmblemTemplate extends AbstractAction {
	public void actionPerformed(ActionEvent e) {
		actionShowEmblemTemplate();
	}
}


private void actionShowEmblemTemplate() {
	EmblemTemplate et = (EmblemTemplate)cmbEmblem.getSelectedItem();
	// An earlier emblem dialog is hidden and disposed first, so selecting again replaces it
	// instead of stacking windows.
	if(emblemTemplateDialog != null) {		
		emblemTemplateDialog.setVisible(false);
		emblemTemplateDialog.actionDestroy();		
		emblemTemplateDialog.dispose();
	}
	
	// With nothing selected the view button is disabled again and no dialog opens.
	if (et==null) {
		btnViewEmblemTemplate.setEnabled( false );
		return;
	}
	
	emblemTemplateDialog = new EmblemTemplateDialog(this.getParentFrame(), this, et);		
	emblemTemplateDialog.setVisible(true);
}


/**
 * Dialog that shows the selected emblem template.
 */
public class EmblemTemplateDialog extends ABSSimpleDialog {

	private JABSPresentationObject parentDataEntryForm;
	private EmblemTemplate emblemTemplate;	
	private Frame frame;
	private JEmblemTemplate absPresentationObject;
	
	public EmblemTemplateDialog(Frame frame, JABSPresentationObject parentDataEntryForm, EmblemTemplate emblemTemplate) {
		super(frame);
		this.frame = frame;		
		this.emblemTemplate = emblemTemplate;
		this.parentDataEntryForm = parentDataEntryForm;		
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The constructor already makes the dialog visible; the setVisible(true) call that follows
		// in actionShowEmblemTemplate is repeated.
		pack();
		centerDialog();	
		setVisible(true);		
	}
	
	public void jbInit() throws Exception {
		super.jbInit();		
		setTitleDialog (res.getString("lblEmblem_Text"));

		absPresentationObject = new JEmblemTemplate();	
		absPresentationObject.setParentFrame(frame);
		absPresentationObject.setParentPresentationObject(null);
		absPresentationObject.setAccessLevel(1);
		// The template is reloaded by ID, so the dialog shows the stored state rather than the
		// combobox item.
		this.emblemTemplate = ( EmblemTemplate ) absPresentationObject.load(emblemTemplate.getID()); 
		absPresentationObject.mapObjectToScreen(emblemTemplate);

		JPanel centerPanel1 = new JPanel(new BorderLayout());
		centerPanel1.add (absPresentationObject, BorderLayout.CENTER);		
		getContentPane().add( centerPanel1, BorderLayout.CENTER);		
	}
	
	public boolean actionsBeforeClosing(){
		return true;
	}
	
	/**
	 * actionDestroy and dispose both tear down the nested form and set it to null, so calling
	 * both, as the callers do, does the cleanup only once.
	 */
	public void actionDestroy() {
		super.actionDestroy();
        if (absPresentationObject != null) {
        	absPresentationObject.canCloseChildDialogs();
        	absPresentationObject.actionDestroy();
        	absPresentationObject = null;
        }       
	}
	
	public boolean actionClose() {		
		return super.actionClose();
	}
	
	public void dispose() {
		if (absPresentationObject != null) {
        	absPresentationObject.canCloseChildDialogs();
        	absPresentationObject.actionDestroy();
        	absPresentationObject = null;
        }		
		super.dispose();
	}
}




/**
 * Tab titles are compared ignoring case. getTabNoForTitle returns -1 when no tab matches.
 */
protected boolean existsTabTitle(String title ){
	for (int i=0; i<tabbedPanel.getTabCount(); i++){
		if ( tabbedPanel.getTitleAt(i).equalsIgnoreCase( title ) ){
			return true;
		}
	}
	return false;
}

protected int getTabNoForTitle(String title ){
	for (int i=0; i<tabbedPanel.getTabCount(); i++){
		if ( tabbedPanel.getTitleAt(i).equalsIgnoreCase( title ) ){
			return i;
		}
	}
	return -1;
}



/**
 * Builds the tab that shows the phase-in product.
 */
private void initializePhaseInProductTab(){
	ABSGridBagPanel gridPhaseIn = new ABSGridBagPanel();		
	
	gridPhaseIn.addComponent( lblPiPProduct, 1, 1);
	gridPhaseIn.addComponent( txtPiPProduct, 1, 2);

	gridPhaseIn.addComponent( lblPiPSize, 2, 1);
	gridPhaseIn.addComponent( txtPiPSize, 2, 2);
	
	gridPhaseIn.addComponent( lblPiPEmblemTemplate, 3, 1);
	gridPhaseIn.addComponent( txtPiPEmblemTemplate, 3, 2);
	
	gridPhaseIn.addComponent( lblPiPStartDate, 4, 1);
	gridPhaseIn.addComponent( txtPiPStartDate, 4, 2);

	
	
	JPanel phaseInProductPanelInner = new JPanel(new BorderLayout());
	phaseInProductPanelInner.add(gridPhaseIn, BorderLayout.WEST); 	
	
	phaseInProductPanel = new JPanel(new BorderLayout ());
	phaseInProductPanel.add(phaseInProductPanelInner, BorderLayout.NORTH);
}

 


/**
 * Refreshes the invoice category combobox for the customer and product,
 * and shows it only if invoice categories exist for them.
 */
 private void displayAndRefreshWearerInvoiceCateg(WearerInvoiceCategory curWearerInvoiceCategory, long productID){
 	// The flag is reset on every call; it is set again only when a category must still be chosen.
 	setICChanged=false;
	if (!(cmbInvoiceCategory!=null && customer!=null)) return;
	// first check whether the customer has any invoice categories at all
	cmbInvoiceCategory.refresh(customer.getID(), -1);
	if (((ABSPOTableModel)cmbInvoiceCategory.getModel()).getDataArray().size()==0){
		lblInvoiceCategory.setVisible(false);
		cmbInvoiceCategory.setVisible(false);	
		cmbInvoiceCategory.setNotNull( false );
	}
	
	else{		
		
		// Refreshed again for the product: the field is shown and required only if categories
		// exist for this product.
		cmbInvoiceCategory.refresh( customer.getID(), productID);
		boolean existsWInvCategForProduct = ((ABSPOTableModel)cmbInvoiceCategory.getModel()).getDataArray().size()!=0;

		lblInvoiceCategory.setVisible( existsWInvCategForProduct );
		cmbInvoiceCategory.setVisible( existsWInvCategForProduct );
		cmbInvoiceCategory.setNotNull( existsWInvCategForProduct );
		
		if (curWearerInvoiceCategory!=null){
			// The argument is only checked for null; the value actually used is the wearer
			// inventory's stored category.
			curWearerInvoiceCategory = wearerinventory.getWearerInvoiceCategory();
			try{
				// this is to ensure that the current wearer's invoice category is proposed in the combobox, even if it can be currently not applied.
				if (ProxyAppServer.getInstance().getGarmentMgr().existsWearerInvoiceCategory(customer.getID(), productID, curWearerInvoiceCategory.getCode()) )
					cmbInvoiceCategory.setSelectedItem(curWearerInvoiceCategory);
				else 
					cmbInvoiceCategory.refreshExtraObjectAndSelect(curWearerInvoiceCategory);
			}
			catch(Exception e){ExceptionHandler.handle(e);}		
		}
		else{
			// With no current category the form is marked changed and focus goes to the combobox,
			// so the user has to pick one before saving.
			setICChanged=true;
			this.setSomethingChanged(true);
			cmbInvoiceCategory.requestFocus();
		}								
	}
}

private void displayPhaseOutWearerInventory(PhaseOutWearerInventory powi){
	// Without a phase-out or its phase-in inventory, all phase-in fields are cleared.
	if (powi==null || powi.getPhaseInWearerInventory()==null){
		txtPiPProduct.clearField();
		txtPiPSize.clearField();
		txtPiPEmblemTemplate.clearField();
		txtPiPStartDate.clearField();
		return;
	}
	if (powi.getPhaseInWearerInventory().getProduct()!=null)
		txtPiPProduct.setText( powi.getPhaseInWearerInventory().getProduct().getCode() , powi.getPhaseInWearerInventory().getProduct().getDescription(ABSSettings.getCurrentLanguage())!=null ? powi.getPhaseInWearerInventory().getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription():null);

	if (powi.getPhaseInWearerInventory().getSizeDefinition()!=null)
		txtPiPSize.setText( powi.getPhaseInWearerInventory().getSizeDefinition().getCode() , powi.getPhaseInWearerInventory().getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage())!=null ? powi.getPhaseInWearerInventory().getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription():null);
	
	if (powi.getPhaseInWearerInventory().getEmblemTemplate()!=null)
		txtPiPEmblemTemplate.setText( powi.getPhaseInWearerInventory().getEmblemTemplate().getCode() , powi.getPhaseInWearerInventory().getEmblemTemplate().getDescription());
	
	// The start date comes from the wearer inventory itself, not from the phase-in inventory.
	txtPiPStartDate.setDate( wearerinventory.getStartDateProductConversion() );	
}


/** 
 * Colors the modification combobox when the selected modification is inactive
 * or moved from its group.
 */
private void actionModificationChanged(int i) {
	Modification m = (Modification)cmbModification[i].getSelectedItem();
	// Modifications that are inactive or moved from their group are shown in orange; otherwise the
	// product combobox background is used.
	boolean inactive = (m != null && (!m.isActive() || m.isMovedFromGroup()));
	cmbModification[i].getEditor().getEditorComponent().setBackground(inactive ? Color.ORANGE : cmbProduct.getBackground());		
	cmbModification[i].setNeedsColoring(inactive);					
	cmbModification[i].backgroundColorForTextEditor(); // neded for metal renderer, otherwise the bakground is stil grey
	cmbModification[i].setColoredStandard();
}

private JABSCheckBox cbSpecificPurchaseOrderNumber;
private ContractPurchaseOrderComboBox cmbPurchaseOrderNumber;
private ContractPurchaseOrderLineComboBox cmbPurchaseOrderLine;
private boolean hasContractPo;

private void actionSpecificPurchaseOrder () {
		// Editing is allowed only outside mode 3 and at access level 0.
		boolean fullAccess = (getMode() != 3 &&	getAccessLevel() == 0);
		boolean selected = cbSpecificPurchaseOrderNumber.isSelected();
		
		// Clearing the check box also clears the chosen order and line, so no hidden selection is
		// kept.
		if (!selected) {
			// Remove selected data
			cmbPurchaseOrderNumber.clearField();
			cmbPurchaseOrderLine.clearField();
		}

		// Refresh components
		cmbPurchaseOrderNumber.setEnabled(fullAccess && selected);
		
		// If it is turn on and there is only 1 PO select it.
		if ( selected && cmbPurchaseOrderNumber.getModel().getSize() == 1 ) {
			// A single available purchase order is selected automatically.
			cmbPurchaseOrderNumber.setSelectedIndex(0);
		}
		
}

private void actionSpecificPurchaseOrderShowMessage(){
		boolean fullAccess = (getMode() != 3 &&	getAccessLevel() == 0);
		
		if(cbSpecificPurchaseOrderNumber.isSelected() && fullAccess && cmbPurchaseOrderNumber.getModel().getSize() == 0){
			JOptionPane.showMessageDialog(this, res.getString("msgNoActivePO"), res.getString("msgError"), JOptionPane.WARNING_MESSAGE);
		}
}

/**
 * Runs only when the customer has contract purchase orders. A missing product, size or finishing
 * method is passed as -1.
 */
private void refreshPurchaseOrders () {
	if( hasContractPo == true ) {
		long productId = (Product)cmbProduct.getSelectedItem() == null ? -1 : ((Product)cmbProduct.getSelectedItem()).getID();
		long sizeDefinitionId = (SizeDefinition)cmbSizeDefinition.getSelectedItem() == null ? -1 : ((SizeDefinition)cmbSizeDefinition.getSelectedItem()).getID();
		long finishingMethodId = (FinishingMethod)cmbFinishingMethod.getSelectedItem() == null ? -1 : ((FinishingMethod)cmbFinishingMethod.getSelectedItem()).getID();

		cmbPurchaseOrderNumber.refresh(customer.getID(), productId, dfDateActive.getSQLDate(), dfDateInactive.getSQLDate(), -1, sizeDefinitionId, finishingMethodId);
			
		// In new mode, exactly one matching order forces the specific order on and locks both the
		// check box and the combobox; otherwise the user chooses.
		if (getMode() == 1) {
			if( cmbPurchaseOrderNumber.getModel().getSize() == 1 ) {
				cbSpecificPurchaseOrderNumber.setSelected(true);
				cbSpecificPurchaseOrderNumber.setEnabled(false);
				
				actionSpecificPurchaseOrder();
				cmbPurchaseOrderNumber.setEnabled(false);
			} else {
				cbSpecificPurchaseOrderNumber.setSelected(false);
				cbSpecificPurchaseOrderNumber.setEnabled(true);
				
				actionSpecificPurchaseOrder();
			}
		}
	}
}

private void actionPurchaseOrderNumber() {
	if( hasContractPo == true ) {
		boolean fullAccess = (getMode() != 3 && getAccessLevel() == 0);
		ContractPurchaseOrder contractPurchaseOrder = (ContractPurchaseOrder)cmbPurchaseOrderNumber.getSelectedItem();
		if (contractPurchaseOrder != null) {
			// Order lines are refreshed only when product, size and finishing method are all
			// selected; otherwise the earlier list stays.
			if( (Product)cmbProduct.getSelectedItem() != null && (SizeDefinition)cmbSizeDefinition.getSelectedItem() != null && (FinishingMethod)cmbFinishingMethod.getSelectedItem() != null ) {
				cmbPurchaseOrderLine.refresh( contractPurchaseOrder.getID(), ((Product)cmbProduct.getSelectedItem()).getID(), ((SizeDefinition)cmbSizeDefinition.getSelectedItem()).getID(), ((FinishingMethod)cmbFinishingMethod.getSelectedItem()).getID() );
			}
		} else {
			cmbPurchaseOrderLine.clearField();
		}
		
		// The line combobox is usable only with full access, a chosen order and at least one line.
		cmbPurchaseOrderLine.setEnabled(fullAccess && contractPurchaseOrder != null && cmbPurchaseOrderLine.getModel().getSize() > 0);

		// If a purchase order is selected and only one line which meets the requirements exists, then automatically select that purchase order line
		if (contractPurchaseOrder != null && cmbPurchaseOrderLine.getModel().getSize() == 1) {
			cmbPurchaseOrderLine.setSelectedIndex(0);
		}
	}
}

}
