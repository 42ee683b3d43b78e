/*
 * Lists the purchase orders of a contract customer and colours two columns as warnings.
 * populateGrid fetches the contract's purchase orders from the contract manager, stores them on
 * the parent ContractCustomer and pushes them into the table model. getCollection instead returns
 * the list held by the contractCustomer field. That field and customer are taken from the parent
 * form in the constructor when it is a JContractPurchaseOrdersCustomer, or are set later through
 * the setters. The two renderers read extra model columns for their thresholds and paint cells
 * red, yellow or green.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.customer.Customer;
import obvatia.models.customer.ContractPOCustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSColourCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractPOCustomerTable extends JABSTablePanel 
{
	
	/**
	 * The bundle is loaded in the constructor, and being transient it is left out when the panel
	 * is serialized.
	 */
	transient ABSResourceBundle res;
    private Customer customer;
    private ContractCustomer contractCustomer;

	public ContractPOCustomerTable(JABSPresentationObject parentDataEntryForm)
	{
		super(false, 96);
		
		res = ABSResourceBundle.getBundle("ContractPOCustomer_Res");		
		
		setTitle(res.getString("title"));		    
		setAccessLevel(parentDataEntryForm.getAccessLevel());
	    setParentPresentationObject((JABSPresentationObjectGeneric)parentDataEntryForm);

	    // For any other parent, both fields stay null, so getCollection returns null until
	    // setContractCustomer is called.
	    if (parentDataEntryForm instanceof JContractPurchaseOrdersCustomer )
	    {
	      customer = ((JContractPurchaseOrdersCustomer)parentDataEntryForm).getCustomer();
	      contractCustomer = ((JContractPurchaseOrdersCustomer)parentDataEntryForm).getContractCustomer();
	    }
	    
	}
	    
	
	public void populate(ArrayList data)
	{
		// Requires the model from initTableModel to be an ABSPOChildTableModel, otherwise the cast
		// fails.
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
	    poChildTM.populate(data);
	    
	  }

	public void populateGrid()
	{
	  	// The parent object must be a non-null ContractCustomer. It is both the source of the
	  	// filter ID and the place where the fetched list is stored.
	  	ContractCustomer contract = (ContractCustomer)getParentObject();

	  	SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CONTRACT_ID", SelectionCriteria.EQUAL, Long.valueOf(contract.getID()), SelectionCriteria.AND);
		
		try {
			contract.setContractPurchaseOrderList(ProxyAppServer.getInstance().getContractMgr().getAllContractPurchaseOrders(sc, false));
			// The grid is populated from the list just stored on the contract, so the contract and
			// the grid hold the same purchase orders.
			populate(contract.getContractPurchaseOrderList());
		} catch (Exception e) {
			// Failures are only logged, and the grid is not cleared.
			ExceptionHandler.handleWithLogOnly(e,e.getMessage());
		}
		
	}
	  
	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		//The list held by the contract customer is used instead of querying the server.
		if(contractCustomer != null)
			return contractCustomer.getContractPOCustomerList();
		else return null;
	}
	
	public void deleteRecord(long id) throws Exception {
		//Does nothing
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		//No dialog to add new items, so there is nothing here.
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ContractPOCustomerTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Only model columns 0 to 4 are shown, while the renderers still read columns 6 and 7 from
		// the model for their thresholds.
		tcm.addColumn(new TableColumn(0, 75) );
		tcm.addColumn(new TableColumn(1, 300) );
		tcm.addColumn(new TableColumn(2, 100) );
		tcm.addColumn(new TableColumn(3, 75) );
		tcm.addColumn(new TableColumn(4, 75) );
		return tcm;
	  }
	
	  public void setCustomer(Customer customer) {
	    this.customer = customer;
	  }

	  public void setContractCustomer(ContractCustomer contractCustomer) {
	    this.contractCustomer = contractCustomer;
	  }

	  public Customer getCustomer() {
	    return customer;
	  }

	  public ContractCustomer getContractCustomer() {
	    return contractCustomer;
	  }
	  
	  @Override
	protected void configureTable() {
		// Model column 2, the expiry date, and model column 4, the invoiced amount, get red,
		// yellow or green backgrounds.
		table.setCellRenderer(2, new ContractPoExpirationDateCellRenderer());
		table.setCellRenderer(4, new ContractPoInvoicedAmountCellRenderer());
	}
	  
	class ContractPoInvoicedAmountCellRenderer extends DefaultTableCellRenderer implements IABSColourCellRenderer{
		
		public ContractPoInvoicedAmountCellRenderer()
		{
			super();
		}
				
		public Component getTableCellRendererComponent(JTable table, Object value,
	            boolean isSelected, boolean hasFocus, int row, int col)
	{
			
			// Row lookups need JABSTable's view-to-model conversion, so any other table, or a null
			// value, falls through to the plain branch at the end.
			JABSTable absTable = (table instanceof JABSTable) ?  (JABSTable)table : null; 
	
			if((value != null) && (absTable != null))
			{
				// The view row is converted because sorting or filtering can order rows
				// differently from the model.
				int modelRow = absTable.convertViewRowToModelRow(row);
				Object rowData = ((ABSPOChildTableModel) getTableModel()).getValueAt(modelRow, 4);
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
				
				// The warning percentage comes from model column 6 and the purchase order value
				// from model column 3.
				Double warnPercentage =(Double) ((ABSPOChildTableModel)getTableModel()).getValueAt(modelRow, 6);

				Double contractPOvalue= (Double)((ABSPOChildTableModel)getTableModel()).getValueAt(modelRow, 3);
				
				if(rowData != null){
					// Check if the committed Amount <= the invoiced Amount. If true -> Set the color to red
					if( (Double)rowData >= contractPOvalue ){
						comp.setBackground(ABSStyleProperties.NEW_RED_COLOR);
					}else{
						//Check to see if the % already invoiced is more than the configured value on the PO. 
						if( contractPOvalue.doubleValue() != 0.0 && ((Double)rowData / contractPOvalue) * 100 >= warnPercentage ){
							comp.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
						}else{
							comp.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
						}
					}
				}else{
					comp.setBackground(Color.WHITE);
				}
				
				//If the row is selected, have the font in black so we can read it.
				if(isSelected)
				{
					comp.setForeground(Color.BLACK);
				}
				// Opaque so that the coloured background is painted. The colour set through comp
				// stays on this renderer until the fallback branch resets it.
				setOpaque(true);
				return comp;
			}
			// A blank cell in the table's normal or selection background, which also clears any
			// colour left from an earlier row.
			Component comp = super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, col);
			comp.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			
			return comp;
		}
	}
	
	class ContractPoExpirationDateCellRenderer extends DefaultTableCellRenderer implements IABSColourCellRenderer
	{

		public ContractPoExpirationDateCellRenderer()
		{
			super();
		}
			
		public Component getTableCellRendererComponent(JTable table, Object value,
			            boolean isSelected, boolean hasFocus, int row, int col)
		{
			// Today's date is taken fresh on every paint, so the colours move as days pass.
			Date sysDate = new Date(System.currentTimeMillis());
			JABSTable absTable = (table instanceof JABSTable) ?  (JABSTable)table : null; 

			if((value != null) && (absTable != null))
			{
				int modelRow = absTable.convertViewRowToModelRow(row);
				Object rowData = ((ABSPOChildTableModel) getTableModel()).getValueAt(modelRow, 2);
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
				
				// The number of warning days comes from model column 7.
				Integer warnDays =(Integer) ((ABSPOChildTableModel)getTableModel()).getValueAt(modelRow, 7);

				if(rowData != null){
					//Check if the expiration date has already been reached. I.e. the expiration date is on or before today's date => RED.
					if(ABSUtil.compareSQLDates(sysDate,(Date)rowData) >= 0 ){
						comp.setBackground(ABSStyleProperties.NEW_RED_COLOR);
					}else{
						//Check if the warning days will reach the expiry date. I.e If TodaysDate + warning number = expiration date (or after) => YELLOW!
						if( ABSUtil.compareSQLDates( ABSUtil.getDatePlusDays(sysDate, warnDays), (Date)rowData) >= 0){
							comp.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
						}else{
							//If its still valid, set the cell to green.
							comp.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
						}
					}
				}else{
					comp.setBackground(Color.WHITE);
				}

				//If the row is selected, have the font in black so we can read it.
				if(isSelected)
				{
					comp.setForeground(Color.BLACK);
				}
				setOpaque(true);
				return comp;
			}
			// The same plain fallback as in the invoiced-amount renderer.
			Component comp = super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, col);
			comp.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			return comp;
		}
	}
}
