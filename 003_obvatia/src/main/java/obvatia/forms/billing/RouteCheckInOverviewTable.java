/*
 * Shows the stops of the route that is this panel's parent object as a read-only check-in table,
 * and lets a user settle that route. getCollection narrows the caller's criteria to the parent
 * route and fetches rows from the billing manager, and configureTable attaches amount and
 * stop-status renderers by model column. refreshToolbar enables the settle button only for a route
 * in the required settlement and handheld state, with full access and no pending orders. The
 * settle action checks for open contract transactions, asks for confirmation and hands the work to
 * a CompleteSettlementThread. actionAfterCompleteSettlement then marks the parent route settled
 * and re-runs refreshToolbar.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.models.billing.RouteCheckInOverviewTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.FooterAmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RouteCheckInOverviewTable extends JABSTablePanel
{
	private ABSResourceBundle res;
	private JABSButton btnSettleSelectedRoute;
	/**
	 * Number of invoice-amount decimals for the default currency of the current business unit's
	 * plant country. It is read once in the constructor and shared by the footer and
	 * AmountCellRenderer.
	 */
	private int decimals; 
	private JGenerationProgress progressDlg;
	
	String formName;
	
	public RouteCheckInOverviewTable(JABSPresentationObject parentDataEntryForm)
	{
		super(true, 112, false, true, false);
		// This uses res, which only getButtonsToolBarSpecial assigns, so that method must already
		// have run before this line.
		setTitle(res.getString("titleRouteCheckInOverview_Text"));
		setParentPresentationObject((JABSPresentationObjectGeneric)parentDataEntryForm);
		decimals = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency().getInvoiceAmountDecimals();
		formName = getFormName();
  	// Kept after decimals is assigned, because the footer built in getCollection and
  	// AmountCellRenderer both read that field.
  	populate();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// This panel supplies no data-entry dialog.
		return null;
	}

	protected ArrayList getButtonsToolBarSpecial()
	{
		if (res == null)
			res = ABSResourceBundle.getBundle("RouteCheckIn_Res");
  	ArrayList list = new ArrayList();
  	//creation of buttons
  	btnSettleSelectedRoute = new JABSButton(true);
  	btnSettleSelectedRoute.setToolTipText(res.getString("btnSettleSelectedRouteJustOne"));
  	btnSettleSelectedRoute.setText(res.getString("btnSettleSelectedRouteJustOne"));
    btnSettleSelectedRoute.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Complete.gif"));
  	//action linked with the button
  	AbstractAction actionReprocess = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
      	actionSettleSelectedRoute();
      }
  	};
  	// Releasing F4 with no modifiers triggers the same settle action as clicking the button.
  	linkActionToButton(actionReprocess, btnSettleSelectedRoute, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true));
  	//addition to the list
  	list.add(btnSettleSelectedRoute);
  	return list;
	}

	protected IABSTableModel initTableModel()
	{
		return new RouteCheckInOverviewTableModel();
	}

	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
	    
	    // Model columns 0 to 13 are shown with fixed preferred widths in pixels, and any further
	    // model columns stay out of view.
	    tcm.addColumn(new TableColumn(0, 60));
	    tcm.addColumn(new TableColumn(1, 90));
	    tcm.addColumn(new TableColumn(2, 160));
	    tcm.addColumn(new TableColumn(3, 100));	
	    tcm.addColumn(new TableColumn(4, 80));
	    tcm.addColumn(new TableColumn(5, 80));
	    tcm.addColumn(new TableColumn(6, 140));
	    tcm.addColumn(new TableColumn(7, 90));
	    tcm.addColumn(new TableColumn(8, 100));	
	    tcm.addColumn(new TableColumn(9, 100));
	    tcm.addColumn(new TableColumn(10, 80));
	    tcm.addColumn(new TableColumn(11, 100));
	    tcm.addColumn(new TableColumn(12, 80));
	    tcm.addColumn(new TableColumn(13, 80));
	    
	    return tcm;
	}

	protected void configureTable() 
	{
		// Renderers are keyed by model column index: columns 7 to 11 get currency formatting and
		// column 18 gets the coloured stop status.
		table.setCellRenderer(7, new AmountCellRenderer());
	    table.setCellRenderer(8, new AmountCellRenderer());
	    table.setCellRenderer(9, new AmountCellRenderer());
	    table.setCellRenderer(10, new AmountCellRenderer());
	    table.setCellRenderer(11, new AmountCellRenderer());
	    table.setCellRenderer(18, new StopStatusCellRenderer());
	    table.setCellRenderer(27, new AmountCellRenderer());
	    table.setCellRenderer(28, new AmountCellRenderer());
	    table.setCellRenderer(29, new AmountCellRenderer());
	    table.setCellRenderer(30, new AmountCellRenderer());
	    table.setCellRenderer(31, new AmountCellRenderer());
	    table.setCellRenderer(32, new AmountCellRenderer());
	    table.setCellRenderer(33, new AmountCellRenderer());
	    table.setCellRenderer(34, new AmountCellRenderer());
	    table.setCellRenderer(35, new AmountCellRenderer());
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		ArrayList data = null;
		
		//If there is no parent route, return null
		RouteControl rc = (RouteControl)getParentObject();
		// Without a parent route there is nothing to filter on, so no rows are returned.
		if (rc == null)
			return null;
		
		//If there are no conditions, start with an empty set
		if(conditions == null)
			conditions = new SelectionCriteria();
		
		// Any settlement status filter from the caller is dropped, so the list is not narrowed by
		// settlement status.
		SelectionCriteria.ConditionObject co = conditions.getConditionForField("settlementstatus");
		if (co != null)
			conditions.removeCondition(co);
		
		// The parent route filter is ANDed onto whatever conditions remain.
		conditions.addCondition("routeControl", SelectionCriteria.EQUAL, Long.valueOf(rc.getID()), SelectionCriteria.AND);
			
		// The amount footer, formatted with the currency decimals, is added each time rows are
		// fetched.
		addFooter(new FooterAmountCellRenderer(this, decimals), true);
		try 
		{
			data = ProxyAppServer.getInstance().getBillingMgr().getStopsPerRouteForCheckInScreen(conditions);
		}
		catch (Exception ex) 
		{
		  // A failed fetch is reported and null is returned instead of rethrowing.
		  ExceptionHandler.handle(ex);
		}		
		return data;
	}

	public void deleteRecord(long id) throws Exception
	{
	}

	/**
	 * Refresh the toolbar button depending on access level assigned
	 */
	protected void refreshToolbar()
	{
		boolean fullAccess = (getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL);
		boolean hasOrderPending = false;
		boolean shouldSettleBeEnabled = true;
    	RouteControl rc = (RouteControl)getParentObject();
    	
    	// With no parent route, the button keeps whatever enabled state it already had.
    	if (rc == null)
    		return;
    	
    	try 
        {
    		// A positive count of pending orders for the route disables settling. If the check
    		// throws, the error is reported and settling stays allowed.
    		hasOrderPending = ProxyAppServer.getInstance().getBillingMgr().hasOrdersPending(Long.valueOf(rc.getID()), 2L) > 0;
    		if(hasOrderPending)
    			shouldSettleBeEnabled = false;
        }
        catch (Exception ex) 
        {
          ExceptionHandler.handle(ex);
        }	
		

		// All four conditions must hold. Once actionAfterCompleteSettlement sets the status to 3,
		// the first condition fails and the button turns off.
		boolean enableSettleBtn = rc.getSettlementstatus() == 1 && fullAccess && 
		rc.getPocketPCStatus() == 2 && shouldSettleBeEnabled ;
		
	    btnSettleSelectedRoute.setEnabled(enableSettleBtn);
	}

	private void actionSettleSelectedRoute()
	{
		RouteControl rc = (RouteControl)getParentObject();
    	long routeControlID;
    	
    	if (rc == null) return;
	    
    	routeControlID = rc.getID();
    	
    	// Open contract transactions block settlement before the user is even asked to confirm.
    	if(existOpenTransForContract(routeControlID))
    	{
    		JOptionPane.showMessageDialog(this,res.getString("msgContractRouteTransPending"),res.getString("msgWarning1"),JOptionPane.WARNING_MESSAGE);
    		return;
    	}
    	    	
    	// Any answer other than Yes, including closing the dialog, cancels the settlement.
    	if (JOptionPane.showConfirmDialog(this, res.getString("msgCompleteRoute"), 
				res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
    	
    	try {
    		// Settlement runs on its own thread, which is given this panel and the route ID.
    		CompleteSettlementThread getOrderDataThread = new CompleteSettlementThread(this, routeControlID);
    		getOrderDataThread.start();
			} 
    	catch (Exception ex) 
			{
				ExceptionHandler.handle(ex);
			}
	}//end actionSettleSelectedRoute

	private boolean existOpenTransForContract(long routeControlID)
	{
		try{
			List<Long> routeControlIDList = new ArrayList<Long>();
			// The single ID is wrapped in a list because the billing manager call takes a list.
			routeControlIDList.add(Long.valueOf(routeControlID));
			return ProxyAppServer.getInstance().getBillingMgr().existOpenTransactionsForContract(routeControlIDList);
		}catch(Exception ex){
			ExceptionHandler.handle(ex);
			// On error this reports false, so the settle flow goes on to the confirmation dialog.
			return false;
		}
	}//end existOpenTransForContract

	public void actionAfterCompleteSettlement(boolean completeSuceeded)
	{
		// Only a successful run updates the parent. Setting status 3 makes refreshToolbar disable
		// the settle button, since it requires status 1.
		if(completeSuceeded) {
			((RouteControl)getParentObject()).setSettlementstatus(3);
			refreshToolbar();
		}
	}

	class AmountCellRenderer extends DefaultTableCellRenderer 
	 {
		 public AmountCellRenderer()
		   {
		     super();
		   }
		 public Component getTableCellRendererComponent(JTable table, Object value,
		                boolean isSelected, boolean hasFocus, int row, int col) 
		  {
		        setHorizontalAlignment(SwingConstants.RIGHT);
		        // Null cells render blank and drop any tooltip left over from an earlier cell,
		        // because the same renderer instance is reused.
		        if (value == null)
		        {
		             Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
		             setToolTipText(null);
		             return comp;
		        }
		        // Non-null values must be Double, and anything else fails the cast.
		        Double amount = (Double)value;
		        // A new locale-default formatter is built per cell, with its minimum and maximum
		        // fraction digits both set to decimals. For example, with decimals 2, 1234.5
		        // becomes 1,234.50 in an English locale.
		        NumberFormat numberFormat=NumberFormat.getInstance();
		        numberFormat.setMaximumFractionDigits(decimals);
		        numberFormat.setMinimumFractionDigits(decimals);
		        return super.getTableCellRendererComponent(table, 
		                numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);
		    }
	 }	
	
			
	
	class StopStatusCellRenderer extends DefaultTableCellRenderer 
	{
		/**
		 * Supplies the display text for each stop status code.
		 */
		private RouteCheckInOverviewTableModel.StopStatusRBBtnGroup stopStatusRBBtnGroup = new RouteCheckInOverviewTableModel.StopStatusRBBtnGroup();
		
		public StopStatusCellRenderer()
		{
			super();
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value,
                						boolean isSelected, boolean hasFocus, int row, int col)
		{
			int priority;
		    // Starting from the current foreground means that a null value, or a code outside 0 to
		    // 4, keeps whatever colour the renderer last had.
		    Color color = this.getForeground();
		    
		    if(value != null)
		    {
		    	priority = ((Integer)value).intValue();
		    	// The integer code is replaced by its option text before the superclass paints it.
		    	value = stopStatusRBBtnGroup.getOptionText(priority);
		    	switch(priority)
		    	{
			    	case 0 : color = Color.BLACK;
																				 break;
				 	case 1 : color = Color.GRAY;
				 																 break;
					case 2 : color = ABSStyleProperties.NEW_RED_COLOR;
																										break;
					case 3 : color = ABSStyleProperties.NEW_GREEN_COLOR;
																												break;
					case 4 : color = Color.BLUE;
																													break;
		    	}
		    	// The colour is stored on the renderer and used for unselected cells, while
		    	// selected cells take the table's selection foreground.
		    	this.setForeground(color);	
		    }

	        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		}
	}
}
