/*
 * Grid of budget-protection prices belonging to the parent general price list, built on
 * GeneralPriceTable. It creates its own model, columns, dialog and print header. getPriceLines
 * fetches rows from the contract manager, restricted to the parent list's id when a list is given.
 * Rows are deleted through the contract manager's generic delete, and column 5 is shown with an
 * amount renderer.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.customer.GeneralBudgetProtectionPriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GeneralBudgetProtectionPriceTable extends GeneralPriceTable {
	ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
	
	public GeneralBudgetProtectionPriceTable(final JABSPresentationObject parentDataEntryForm) {
		 super(parentDataEntryForm);	
	}
	
	public GeneralBudgetProtectionPriceTable(final JABSPresentationObject parentDataEntryForm, boolean populateOnOpen) {
		 super(parentDataEntryForm, populateOnOpen);	
	}
	
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new GeneralBudgetProtectionPriceDialog(this ,this.getAccessLevel(), tableModel);
	}

	/**
	 * Delete a general budget protection price from the database
	 *
	 * @param id The general budget protection price id
	 *  
	 */
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id, GeneralBgProtectionPrice.class);
	}
	 
	/**
	 * Initialize the table model
	 */
	protected IABSTableModel initTableModel() {
		return new GeneralBudgetProtectionPriceTableModel();
	}

	/**
	 * Initialize the columns
	 */
	protected TableColumnModel initTableColumnModel() 
	{
		TableColumnModel tcm = new DefaultTableColumnModel();		
		// Model column 2 has no column here, so it is not displayed.
		tcm.addColumn(new TableColumn(0, 75));		
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(5, 75));
		tcm.addColumn(new TableColumn(6, 75));
		return tcm;
	}

	/**
	 * The parent object is cast to GeneralPriceList and dereferenced, so a parent price list must
	 * be set before printing.
	 */
	public ArrayList getHeaderForPrint(){
		ArrayList header = new ArrayList();
		GeneralPriceList gpl = (GeneralPriceList) this.getParentObject();
		header.add(new ABSPrintGridHeaderRow(res.getString("titleGeneral_Price_ListBudgetProtection"), gpl.getCode(), gpl.getDescription()));
		return header;
	}
	
	protected void configureTable(){
		// acr is an inherited field; here it holds the amount renderer for column 5.
		acr = new AmountCellRenderer(); 		
		table.setCellRenderer(5, acr);
	}
	
	/**
	 * A null criteria object is replaced by a new one. The condition is added to the caller's
	 * criteria, not to a copy. When gpl is null there is no list filter, and -1 is passed as the
	 * id.
	 */
	protected Collection getPriceLines(SelectionCriteria sc, GeneralPriceList gpl) throws ServerArchipelException{
		if (sc==null){
			sc = new SelectionCriteria();
		}
		if (gpl!=null){
			sc.addCondition("GENERALPRICELIST_ID", SelectionCriteria.EQUAL, new Long(gpl.getID()), SelectionCriteria.AND);
		}
		Collection lines = ProxyAppServer.getInstance().getContractMgr().getAllGeneralBgProtectionPrices(sc, gpl!=null?gpl.getID():-1L);
		
		return lines; 
	}
	
}
