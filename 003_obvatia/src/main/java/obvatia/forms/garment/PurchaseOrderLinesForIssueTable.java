/*
 * Shows purchase order lines for direct issue in a Swing table panel and filters which lines
 * appear. Building the tool panel reads three system settings. When RECEIVEPOBYWO is 1, it offers
 * a choice between receiving by product or by work order. It always adds a checkbox that hides
 * fulfilled lines. The table model is built inline and maps visible rows to positions in
 * objectList. It admits a line when the filter is off, or when the line is issue-active and passes
 * checkAllActive. populate loads the data, reapplies the checkbox filter and selects the first
 * row.
 */
package obvatia.forms.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.models.garment.PurchaseOrderLineTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//a table with the purchase order lines for direct issue
public class PurchaseOrderLinesForIssueTable extends JABSTablePanel {
	/**
	 * The null check in getColumnName covers calls made before this initializer runs, because Java
	 * runs field initializers only after the superclass constructor returns.
	 */
	ABSResourceBundle res=ABSResourceBundle.getBundle("ReceiveItemsFromPO_Res");	
	JCheckBox cbHideFullfilledLines;
	//==========================================================================
	//for RECEIVEPOBYWO
	ABSRBBtnGroup rbPoReceiveOption;
	boolean scanInProgress;
	JABSWorkOrderSearchField srfWO;
	//==========================================================================
	int ssReceivePObyWO;
	boolean ssUseWorkOrderPicking;
	boolean ssRegisterPickingFromStock;
	
	public PurchaseOrderLinesForIssueTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 96);
		this.setTitle(res.getString("titleProducts"));
	}
	//==========================================================================
	protected void createAddToolPanel(){
		addToolPanel=new JPanel();
		// Each setting loads in its own try block, so one failure only logs and leaves that field
		// at its default (0 or false) while the others still load.
		try {
			ssReceivePObyWO=ProxyAppServer.getInstance().getIntegerSettingValue("RECEIVEPOBYWO");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error loading system setting RECEIVEPOBYWO");			
		}
		try {
			ssUseWorkOrderPicking=ProxyAppServer.getInstance().getBooleanSettingValue("USEWORKORDERPICKING");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error loading system setting USEWORKORDERPICKING");			
		}
		try {
			ssRegisterPickingFromStock=ProxyAppServer.getInstance().getBooleanSettingValue("REGISTERPICKINGFROMSTOCK");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error loading system setting REGISTERPICKINGFROMSTOCK");			
		}
		rbPoReceiveOption=(new PoReceiveOptionModel()).createABSRBBtnGroup();
		// Preselects the radio whose value equals the setting. The group is enabled only when
		// isSettingUsedAsDefaultNoMsg reports true.
		rbPoReceiveOption.setSelectedValue(ssReceivePObyWO);
		rbPoReceiveOption.setEnabled(ProxyAppServer.getInstance().isSettingUsedAsDefaultNoMsg("RECEIVEPOBYWO"));
		rbPoReceiveOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionPoReceiveOptionSelected(e);
			}
		});	
		
		srfWO=new JABSWorkOrderSearchField();
		// The work order search field accepts only work orders whose status code is in this list.
		ArrayList possibleStatusCodes=new ArrayList();
		possibleStatusCodes.add("10");
		possibleStatusCodes.add("20");
		possibleStatusCodes.add("25");
		//work orders in picking status are allowed only when picking is not registered from stock
		if(ssUseWorkOrderPicking && !ssRegisterPickingFromStock){
			possibleStatusCodes.add("15");
		}
		srfWO.setPossibleStatusCodes(possibleStatusCodes);
		srfWO.setFilterForReceivePO(true);
		srfWO.setFilterForBusinessUnit(false);
		srfWO.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionWorkOrderSelected();
			}
		});
		cbHideFullfilledLines=new JCheckBox();
		cbHideFullfilledLines.setText(res.getString("cbHideFullfilledLines_Text"));
		cbHideFullfilledLines.addItemListener(new MyItemListener());
		// The listener is attached before this call, so the change to selected already fires
		// itemStateChanged and pushes the active-only filter into tableModel.
		cbHideFullfilledLines.setSelected(true);		
		// The option radios and the work order field are added only when the setting is 1. The
		// hide checkbox is added in every case.
		if(ssReceivePObyWO==1){
			addToolPanel.add(rbPoReceiveOption.getRBButton(0));
			addToolPanel.add(rbPoReceiveOption.getRBButton(1));
			addToolPanel.add(srfWO);
		}
		addToolPanel.add(cbHideFullfilledLines);	
	}
	//filter the table to show only the lines that are active
	private class MyItemListener implements ItemListener {
		/**
		 * Casts tableModel to ABSPOActiveChildTableModel, which the model from initTableModel must
		 * be. Each toggle reapplies the filter.
		 */
		public void itemStateChanged(ItemEvent ie) {
			((ABSPOActiveChildTableModel)tableModel).setShowOnlyActive(cbHideFullfilledLines.isSelected());
		}
	}
	//==========================================================================
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}
	public void deleteRecord(long id) throws Exception {			
	}
	protected IABSTableModel initTableModel() {		
		return new PurchaseOrderLineTableModel(){
			// Columns 5 and 15 take their labels from this panel's bundle, and all other columns
			// fall back to the base model.
			public String getColumnName(int col) {
				if(PurchaseOrderLinesForIssueTable.this.res==null){
					PurchaseOrderLinesForIssueTable.this.res=ABSResourceBundle.getBundle("ReceiveItemsFromPO_Res");
				}
				switch (col) {
					case 5:	
						return PurchaseOrderLinesForIssueTable.this.res.getString("Ordered_Direct_Issue");
					case 15:
						return PurchaseOrderLinesForIssueTable.this.res.getString("Quantity_Received");
					default:
						return super.getColumnName(col);
				}
			}
			//override to apply the active lines filter
			public void addObject(Object obj) throws TableModelConstraintException {
				// Flags the line 'I' when it is an IPOChild and always stores it in objectList.
				// Only a line the filter admits gets a visible row.
				PurchaseOrderLine poActive=(PurchaseOrderLine)obj;
				if(obj instanceof IPOChild){
					((IPOChild)poActive).setDbFlag('I');
				}
				objectList.add(poActive);
				// vIndex is the line's position in objectList. For example, a third line lands at
				// index 2, and if two rows were visible before, it becomes visible row 2 with
				// fireTableRowsInserted(2, 2).
				int vIndex=objectList.size()-1;
				if((showOnlyActive && poActive.isIssueActive()
						&& checkAllActive(poActive))
						|| !showOnlyActive){
					visibleIndexes.add(new Integer(vIndex));
					fireTableRowsInserted(visibleIndexes.size()-1, visibleIndexes.size()-1);
				}	
			}	
			public void updateVisibleRows() {
				visibleIndexes = new ArrayList();
				Iterator it = objectList.iterator();
				IPOChild poChild;
				PurchaseOrderLine poActive;
				int index=0;
				while (it.hasNext()) {
					poChild=(IPOChild)it.next();
					poActive=(PurchaseOrderLine)poChild;
					if (poChild.getDbFlag() != 'D') {
						if((showOnlyActive && poActive.isIssueActive()
								&& checkAllActive(poActive))
								|| !showOnlyActive){
							visibleIndexes.add(new Integer(index));
						}
					}
					index++;
				}
				// A single data-changed event is fired because the whole mapping was replaced.
				fireTableDataChanged();
			}	
		};		
	}

	/**
	 * Shows only model columns 0, 1, 2, 6 and 9 with these pixel widths, so the relabelled columns
	 * 5 and 15 are not displayed here.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 90));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 90));
		tcm.addColumn(new TableColumn(6, 120));
		tcm.addColumn(new TableColumn(9, 120));		
		return tcm;
	}
	public void populate(ArrayList data) {
		ABSPOActiveChildTableModel poChildTM=(ABSPOActiveChildTableModel)tableModel;
		poChildTM.populate(data);
		// Reapplies the checkbox state after loading so the visible rows match what the checkbox
		// shows.
		poChildTM.setShowOnlyActive(cbHideFullfilledLines.isSelected());
		// Selecting the first row only when a row is shown avoids an out-of-range selection on an
		// empty table; row 0 is the first visible row after the active-lines filter is reapplied.
		if(table.getRowCount() > 0){
			table.setRowSelectionInterval(0, 0);
		}		
	}
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return null;
	}
	//==========================================================================
	//utilitati pentru recepetia dupa Comanda Productie
	protected void actionPoReceiveOptionSelected(ActionEvent e) {
		// Option 1 (by work order) enables the work order field and makes it required. Option 0
		// disables the field and clears any chosen work order.
		srfWO.setEnabled(rbPoReceiveOption.getSelectedValue()==1);
		srfWO.setNotNull(rbPoReceiveOption.getSelectedValue()==1);
		if(rbPoReceiveOption.getSelectedValue()==0){
			srfWO.setPersistentObject(null);
		}
	}
	protected void actionWorkOrderSelected() {

	}
	//==========================================================================
	private class PoReceiveOptionModel extends ABSRBBtnGroupModel{
		/**
		 * The two option values, 0 and 1, match the RECEIVEPOBYWO values, which is what lets
		 * setSelectedValue(ssReceivePObyWO) pick the right radio.
		 */
		public PoReceiveOptionModel(){
			optionText=new String[2];
			optionValues=new int[2];
			optionText[0]=res.getString("lblReceiveByProduct");
			optionValues[0]=0;
			optionText[1]=res.getString("lblReceiveByWorkOrder");
			optionValues[1]=1;
		}
	}		
}
