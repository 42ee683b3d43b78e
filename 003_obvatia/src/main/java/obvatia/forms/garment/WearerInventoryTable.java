/*
 * Shows a wearer's garment inventory lines in a table and lets the user add, view or modify,
 * delete, replace, rent-stop and move them, including an add wizard that steps through a wearer
 * function's standard inventory one item at a time. Lines are kept in memory in a map from
 * employment sequence, as a string key, to a list. populateGrid shows either the current sequence
 * or sequences 0 to 4 together, so the grid stays empty until the parent hands over the customer,
 * the employment and the lines through setRedisplayFields, populate or addInventory. Defaults,
 * wizard flags and the wearer function are stored in fields and passed to the data-entry dialog if
 * it exists. createDataEntryDialog applies them again, so they survive when the dialog is rebuilt.
 * Deleting a line first checks its circulation count, its product conversion links to other lines
 * and any open work order lines before the server call.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Modification;
import obvatia.bl.product.ProductSize;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.garment.WearerInventoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Registers itself in configureTable as listener on its own table selection, so the toolbar is
 * refreshed on every selection change.
 */
public class WearerInventoryTable extends JABSTablePanel implements ListSelectionListener
{

	/**
	 * Field initializers run only after the super constructor returns, so code the base class runs
	 * during construction sees these bundles as null; createAddToolPanel, getButtonsToolBarSpecial
	 * and changeModifyBtnTOViewBtn reload them when null.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
	ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");
	private long wearerEmploymentID = 0L;

	private Customer cust;
	private WearerEmployment we;

	protected JCheckBox cbOnlyCurrent;
	/**
	 * True while cbOnlyCurrent is unchecked; populateGrid then merges every stored sequence
	 * instead of only currentSeq.
	 */
	protected boolean all = false;

	protected JABSButton btnWizard;
	private long wearerFunctionID;
	/**
	 * Standard inventories still to be offered by the wizard; removeExistingGarments filters it
	 * and openWizard takes off one entry per call.
	 */
	private ArrayList stdInv;

	private boolean useWizard = false;
	private boolean showWizardButton = false;
	/**
	 * Map from employment sequence (0-based, as a decimal string such as "0") to an ArrayList of
	 * WearerInventory; created lazily by addInventory, clearInventory or populateGrid.
	 */
	private HashMap inventoryList;
	private int currentSeq;
	/**
	 * Read by openWizard once the list is used up: a cancelled wizard leaves btnWizard usable, a
	 * completed one disables it.
	 */
	private boolean wizardCancelled = false;
	private boolean wizardSet = false;
	/**
	 * Defaults for the next added line, kept here so createDataEntryDialog can give them to a new
	 * dialog; -1 marks "none" for the product, emblem template, finishing method and season IDs.
	 */
	private long prodID = -1;
	private long templID = -1;
	private int inUse = 0;
	private int chgs = 0;
	private IPOPrice pr = null;
	private java.util.ArrayList defPrices = null;
	private PriceCellRenderer cellRenderer;

	protected JABSButton btnReplace;
	protected JABSButton btnRentStop;
	protected JABSButton btnMove;
    TemporaryRentStopForm temporaryRSForm;
    WearerInventoryReplacementDialog wid;
    int dispenseCredit;

    boolean calledFromUniqueItem = false;

    protected JCheckBox cbOnlyShowActive;

    private int presentationObjectMode = -1;
    private int wearerMode = -1;

    private MoveWearerInventoryDialog moveForm = null;
    private boolean moveInactiveInventory;
    /**
     * Only written and read through the static accessors near the end of the class.
     */
    private int difCircMethod = -1;
    private long fmID = -1;
    private int fmChangeMode = 0;
    private long seasonID = -1;
    private int seasonChangeMode = 0;

    /**
     * Set when the user confirms deleting a line that another row names as its phase-in product;
     * actionsAfterDelete then reloads the grid from the server and clears it.
     */
    private boolean refreshAfterDeleteForProdConvPhaseIn = false;

	public WearerInventoryTable(JABSPresentationObject parentDataEntryForm)
	{
		super(true, 111);
		setTitle(res.getString("Wearer_Inventory"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject((JABSPresentationObjectGeneric)parentDataEntryForm);

		setTitleFont(UIManager.getFont("FaddingLabel.font"));

		// btnMove is assigned only in getButtonsToolBarSpecial, so the base constructor has
		// already built the toolbar by here. Giving the button or checkbox fields an initializer
		// would reset them once super returns.
		btnMove.setEnabled(false);
		moveInactiveInventory=false;
		// If the setting can't be read, the exception is only logged and the value stays false, so
		// inactive lines and inactive wearers can't be moved.
		try{
			moveInactiveInventory=ProxyAppServer.getInstance().getBooleanSettingValue("MOVEINACTIVEINVENTORY");
		}
		catch(Exception e){
			ExceptionHandler.handleWithLogOnly(e, "system setting moveInactiveInventory not loaded ");
		}
	}

    /**
     * Refreshes the toolbar and sets the enable state of the move and view buttons
     * for the current selection.
     */
    @Override
	public void valueChanged(ListSelectionEvent e)
    {
		// Runs before the adjusting check, so Replace, RentStop and the wizard button also follow
		// intermediate selection states.
		refreshToolbar();
        if (e.getValueIsAdjusting())
            return;

        // Move is enabled only for exactly one selected row that passes every test in order: the
        // customer isn't displayed as inactive, the wearer isn't inactive (unless moving inactive
        // inventory is allowed) and isn't the pool dummy, the line is active (same exception), and
        // the panel isn't in view-only mode.
        if (table.getSelectedRowCount() == 1) {
			int row = table.convertViewRowToModelRow(table.getSelectedRow());
            if (row >= 0) {
				WearerInventory wi = (WearerInventory)tableModel.getObjectAt(row);
				if(cust!=null && cust.isDisplayInactive())
					btnMove.setEnabled(false);
				else if((we.getWearer().isDisplayInactive() && !moveInactiveInventory) || we.getWearer().isDummyForPool())
					btnMove.setEnabled(false);
				else if(!wi.isActive() && !moveInactiveInventory)
					btnMove.setEnabled(false);
				else if(btnModify.getText().equals(resButtons.getString("btnView")))
		            btnMove.setEnabled(false);
				else
		            btnMove.setEnabled(true);
				// The button's text doubles as the read-only flag: when it reads View it needs one
				// selected row to open; in Modify mode its state is left to the base
				// refreshToolbar.
				if(btnModify.getText().equals(resButtons.getString("btnView")))
		            btnModify.setEnabled(true);
			} else {
                btnMove.setEnabled(false);
                if(btnModify.getText().equals(resButtons.getString("btnView")))
                    btnModify.setEnabled(false);
            }
        } else {
            btnMove.setEnabled(false);
            if(btnModify.getText().equals(resButtons.getString("btnView")))
            	btnModify.setEnabled(false);
            }
    }

	public void setWearerMode(int mode)
	{
		// Only mode 4 is kept; any other value is stored as -1. An existing dialog is updated at
		// once, and openDialogFromExistingRow applies the value again before each open.
		if (mode == 4)
		{
		  wearerMode = 4;
		  if (dataEntryDialog != null)
		    ((WearerInventoryDialog)dataEntryDialog).setPresentationObjectMode(wearerMode);
		}
        else
		{
		  wearerMode = -1;
		  if (dataEntryDialog != null)
		    ((WearerInventoryDialog)dataEntryDialog).setPresentationObjectMode(-1);
		}
	}
	public void changeModifyBtnTOViewBtn(boolean b)
	{
		if(resButtons==null)resButtons= ABSResourceBundle.getBundle("Buttons_Res");
		boolean gridFilled = (tableModel.getRowCount() != 0);
		boolean fullAccess = (getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL);
        // Shows Modify only when b is false and there is no customer or the customer isn't
        // displayed as inactive; otherwise it shows View, which valueChanged and
        // openDialogFromExistingRow then treat as read-only.
        if(b == false &&(cust== null || (cust!= null && cust.isDisplayInactive() == false)))
        {
		    btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Modify.gif"));
		    btnModify.setText(resButtons.getString("btnModify"));
		    btnModify.setToolTipText(resButtons.getString("btnModify_ToolTipText"));
		    if(ABSSettings.isShowToolbarText())
			    btnModify.setABSText();
        }else{
		    btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
		    btnModify.setText(resButtons.getString("btnView"));
		    btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
		    if(ABSSettings.isShowToolbarText())
			    btnModify.setABSText();
            // Only the View branch enables the button here; the Modify branch leaves its enabled
            // state unchanged.
            btnModify.setEnabled(true);
        }
	}
    public void actionView()
    {
        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Mode 3 is the same mode openDialogFromExistingRow forces whenever the button reads
            // View; the dialog is also set to read-only access after it opens.
            int mode=3;
            openDialogFromExistingRow(mode);
            dataEntryDialog.setAccessLevel(JABSPresentationObjectGeneric.ACCESS_READ_ONLY);

        }catch(Exception ex)
        {
            ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
            return;
        }
        finally
        {
            setCursor(Cursor.getDefaultCursor());
        }
    }
    protected void openDialogFromExistingRow(int mode) throws Exception
    {
        // A reused dialog may still carry the presentation mode of an earlier open, so it is reset
        // from wearerMode every time; a new dialog gets its mode in createDataEntryDialog.
        if (dataEntryDialog == null)
            dataEntryDialog = createDataEntryDialog();
        else
            if (wearerMode != 4) {
                ((WearerInventoryDialog)dataEntryDialog).setPresentationObjectMode(-1);
            } else {
                ((WearerInventoryDialog)dataEntryDialog).setPresentationObjectMode(wearerMode);
            }
        if(btnModify.getText().equals(resButtons.getString("btnView")))
            mode = 3;
        super.openDialogFromExistingRow(mode);
    }
	public  java.util.ArrayList getHeaderForPrint() {
		java.util.ArrayList header = new java.util.ArrayList();
        // Assumes the parent is a JWearer and that cust has been set through setRedisplayFields;
        // the header holds three rows: customer, wearer and the "only current" checkbox state.
        Wearer wearer = ((JWearer)getParentPresentationObject()).wearer;
		header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), Long.valueOf(cust.getNumber()), cust.getName()));
		header.add(new ABSPrintGridHeaderRow(res.getString("Wearer"), Long.valueOf(wearer.getWearerNumber()), wearer.getFullName()));
		header.add(new ABSPrintGridHeaderRow(res.getString("Only_Inventory_for"), Boolean.valueOf(cbOnlyCurrent.isSelected())));
		return header;
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		try
		{
			// Any failure is passed to the exception handler and null is returned instead of
			// throwing.
			return ProxyAppServer.getInstance().getGarmentMgr().getAllWearerInventorys(conditions);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		return null;
	}

	public void populate(SelectionCriteria sc)
	{
		// The selection criteria are not used; the lines come from the employment given to
		// setRedisplayFields.
		if (we == null)
			return;
        // Employment sequence numbers start at 1 and map keys at 0, so sequence 3 is stored under
        // "2". The grid is then refreshed from the map.
        inventoryList.put(Integer.toString(we.getSequenceNumber()-1), we.getWearerInventories());
        addInventory(we.getSequenceNumber()-1, we.getWearerInventories());
        actionRefreshGrid();
	}

  protected boolean actionsBeforeDelete(Object obj)
  {
	  	// In duplicate mode the row only exists in the copy being built, so it can be removed
	  	// without any check.
	  	if(getParentPresentationObject().getMode() == JABSPresentationObjectGeneric.MODE_DUPLICATE)
			return true;

	    // Without a selected row or with an empty model nothing is deleted.
	    if(table.getSelectedRow() >=0 && tableModel.getRowCount() > 0)
	    {

	      WearerInventory wi = (WearerInventory)obj;
	      // A line that still has items in circulation can't be deleted.
	      if(wi.getCircInventory()>0){
		    JOptionPane.showMessageDialog(
	    			    WearerInventoryTable.this,
	            		res.getString("There_are_still1"),
	    			    res.getString("Error"),
	    			    JOptionPane.ERROR_MESSAGE);
	    		  return false;
	      }
	      else{
              //Check if product related to product conversion. [BEGIN]
              Iterator it = tableModel.getDataArray().iterator();
              while ( it.hasNext() ) {

                  WearerInventory nextWi = (WearerInventory)it.next();

                  if ( nextWi.getProduct().getCode().equals(wi.getPhaseInProductCode())
                       && nextWi.getSizeDefinition().getCode().equals(wi.getPhaseInSizeCode()) ) {
                      int optSel = JOptionPane.showConfirmDialog(
                              WearerInventoryTable.this,
                              res.getString("msgWarningDeleteProdConvPhaseOut1") + nextWi.getProduct().getCode() + " / "
                                      + nextWi.getSizeDefinition().getCode() + "\n" + "\t"
                                      + res.getString("msgWarningDeleteProdConvPhaseOut2") + "\n"
                                      + res.getString("msgWarningDeleteProdConvPhaseOut3"),
                              res.getString("Warning"),
                              JOptionPane.YES_NO_OPTION);
                      // Any answer but Yes cancels the delete; Yes marks the phase-in table for
                      // reloading after the delete succeeds.
                      if ( optSel != JOptionPane.YES_OPTION ) {
                          refreshAfterDeleteForProdConvPhaseIn = false;
                          return false;
                      } else {
                          //at successful of record(s) deleting, must refresh Product Conversion - Phase In Table.
                          refreshAfterDeleteForProdConvPhaseIn = true;
                      }
                  }

                  if ( wi.getProduct().getCode().equals(nextWi.getPhaseInProductCode())
                       && wi.getSizeDefinition().getCode().equals(nextWi.getPhaseInSizeCode()) ) {
                      JOptionPane.showMessageDialog(
                              WearerInventoryTable.this,
                              res.getString("msgErrorDeleteProdConvPhaseIn") + nextWi.getProduct().getCode() + " / "
                                      + nextWi.getSizeDefinition().getCode(),
                              res.getString("Error"),
                              JOptionPane.ERROR_MESSAGE);
                      return false;
                  }
              }
              //Check if product related to product conversion. [END]

	    	  ArrayList workOrdersLines=null;
	    	  // If loading the work order lines fails, the error is shown and the list stays null,
	    	  // so the delete goes ahead.
	    	  try{
				workOrdersLines= ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderLinesAmounts(wi.getWearerEmployment().getID());
			  }catch(Exception e){
				 ExceptionHandler.handle(e);
			  }
			  int qty=0;
	    	  if(workOrdersLines!=null&&workOrdersLines.size()>0){

		    	  // Counts the employment's work order lines with the same finishing method,
		    	  // product and size IDs as this line; one match is enough to stop the delete.
		    	  for(int j=0;j<workOrdersLines.size();j++){
		    	  	  WorkOrderLine wol=(WorkOrderLine)workOrdersLines.get(j);
		    	  	  if(wol!=null){
			    			qty+=((wol.getFinishingMethod().getID()==wi.getFinishingMethod().getID()) &&(wol.getProduct().getID()==wi.getProduct().getID())&&
			    					(wol.getSizeDefinition().getID()==wi.getSizeDefinition().getID()))?1:0;
			    		}
		    	  }
		    	  if(qty>0){
			    	 JOptionPane.showMessageDialog(
			    			    WearerInventoryTable.this,
			            		res.getString("msgThere_are_still"),
			    			    res.getString("Warning"),
			    			    JOptionPane.WARNING_MESSAGE);
			    		  return false;
		    	  }else{
		    	  	  return true;
		    	  }
	    	  }else
	    	  {
	    	  	  return true;
	    	  }
	      }
	    }
      return false;
  }

  public void deleteRecord(long id) throws Exception
  {
    // IDs of 0 or less have no server record, so only the table row is removed.
    if (id > 0)
      ProxyAppServer.getInstance().getGarmentMgr().deleteWearerInventory(id);
  }


    @Override
	protected void actionsAfterDelete() {
        // The local we shadows the field; the field only provides the employment ID for the
        // reload.
        try {
            if ( refreshAfterDeleteForProdConvPhaseIn == true ) {
                // The grid is rebuilt from a fresh copy of the employment so the phase-in links of
                // the remaining lines reflect the delete.
                WearerEmployment we = ProxyAppServer.getInstance().getGarmentMgr().getDetailWearerEmployment(this.we.getID());
                getTableModel().removeAllRows();
                getTableModel().populate(we.getWearerInventories());
            }
        } catch ( Exception ex ) {
            ExceptionHandler.handleWithLogOnly(ex, "Failed to refresh AfterDelete for ProdConv PhaseIn record(s).");
        } finally {
            // Cleared in every case, so a failed reload doesn't carry over into the next delete.
            refreshAfterDeleteForProdConvPhaseIn = false;
        }
    }

  protected void configureTable()
  {
	// Must run before setRedisplayFields, which sets the number of decimals on this renderer.
	cellRenderer =new PriceCellRenderer(this);
    WearerInventoryTableModel wcpcTM = (WearerInventoryTableModel)tableModel;
    table.setCellRenderer(9,cellRenderer);

    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    table.getSelectionModel().addListSelectionListener(this);
    // These column indices are the model columns that MyColorCellRenderer tests; the two lists
    // must change together.
    MyColorCellRenderer mcr = new MyColorCellRenderer();
    table.setCellRenderer(1, mcr);
    table.setCellRenderer(2, mcr);
    table.setCellRenderer(4, mcr);
    table.setCellRenderer(8, mcr);
    table.setCellRenderer(11, mcr);
	table.setCellRenderer(23, mcr);
  }

	public void setWearerEmploymentID(long id)
	{
		wearerEmploymentID = id;
	}

  public void setNrEmployments(int nrEmploy)
  {
    // The "only current" filter is offered only when the wearer has more than one employment.
    cbOnlyCurrent.setVisible(nrEmploy > 1);
  }

	public void setRedisplayFields(Customer customer, WearerEmployment we) {
		cust = customer;
		this.we = we;
		// Prices in column 9 are shown with as many decimals as the customer's currency defines.
		if(cust != null && cust.getCurrency() != null)
			cellRenderer.setNoOfDecimals(cust.getCurrency().getDecimals());
	    if (dataEntryDialog != null)
			((WearerInventoryDialog)dataEntryDialog).setRedisplayFields(cust,we);
	}

	public void setWearerFunctionID(long id)
	{
		wearerFunctionID = id;
		if(dataEntryDialog != null)
			((WearerInventoryDialog)dataEntryDialog).setWearerFunction(id);
	}

	public void setWizard(boolean b)
	{
		wizardSet = b;
		if(dataEntryDialog != null)
			((WearerInventoryDialog)dataEntryDialog).setWizard(b);
	}

	public void setDefaults(long productID, long templateID, int inUse, short changes, int dispenseCredit, IPOPrice price, java.util.ArrayList defaultPrices, long fmID, int fmChangeMode, long seasonID, int seasonChangeMode)
	{
		prodID = productID;
		templID = templateID;
		this.inUse = inUse;
		chgs = changes;
		pr = price;
		defPrices = defaultPrices;
		this.dispenseCredit = dispenseCredit;
        this.fmID = fmID;
        this.fmChangeMode = fmChangeMode;
        this.seasonID = seasonID;
        this.seasonChangeMode = seasonChangeMode;
		// The values are also kept in fields above, because openWizard destroys and recreates the
		// dialog for each item.
		if(dataEntryDialog != null)
			((WearerInventoryDialog)dataEntryDialog).setDefaults(productID,templateID,inUse,changes, dispenseCredit, price, defaultPrices, fmID, fmChangeMode, seasonID, seasonChangeMode);
	}

	public void setShowWizardButton(boolean b)
	{
		showWizardButton = b;
	}

	public void actionWizard()
	{
		// Resets the flags, then proceeds only if actionsBeforeAdd agrees and a wearer function is
		// set (ID above 0).
		useWizard = true;
		wizardCancelled = false;
		try {
			setWizard(true);
			if (actionsBeforeAdd() && wearerFunctionID > 0) {
				WearerFunction wf = ProxyAppServer.getInstance().getGarmentMgr().getWearerFunctionInventoryAndPrice(wearerFunctionID);
				stdInv = wf.getDefaultInventories();
				// Standard items the current sequence already holds are skipped before the first
				// dialog opens.
				removeExistingGarments();
				openWizard();
			}
		} catch (Exception e1) {
			ExceptionHandler.handle(e1);
		}
	}

	protected void removeExistingGarments()
	{
		if (stdInv == null || stdInv.size() <= 0) {
			return;
		} else {
		 	// The result starts as a copy of every standard item. Items whose product ID matches a
		 	// line of the current sequence are then dropped, whatever the size. Example: standard
		 	// products 10, 20, 30 and a line with product 20 leave 10 and 30.
		 	ArrayList returned = new ArrayList();
		 	Iterator it = stdInv.iterator();
		 	while (it.hasNext()) {
		 		returned.add((StandardInventory)it.next());
		 	}
        if (inventoryList.containsKey(Integer.toString(currentSeq))) {
        	ArrayList inv = (ArrayList)inventoryList.get(Integer.toString(currentSeq));
        	// With no lines for the current sequence, stdInv is kept as it is.
        	if (inv == null || inv.size() <= 0) return;
        	Iterator its = stdInv.iterator();
        	StandardInventory stdi = null;
        	while (its.hasNext()) {
        		stdi = (StandardInventory)its.next();
        		Iterator iti = inv.iterator();
        		WearerInventory wi = null;
        		while (iti.hasNext()) {
        			wi = (WearerInventory)iti.next();
				if (wi.getProduct().getID() == stdi.getProduct().getID()) returned.remove(stdi);
        		}
        	}
        }
		 stdInv = returned;
		}
	}

	protected void openWizard()
	{
		try {
		// Each call opens the dialog for the first remaining item and removes it from stdInv. With
		// nothing left, the wizard state is cleared instead.
		if (stdInv != null && stdInv.size() > 0) {
			Iterator it = stdInv.iterator();
			StandardInventory std = null;
			if (it.hasNext()) {
				std = (StandardInventory)it.next();
				// With no emblem template the template ID is -1; a missing finishing method or
				// season is likewise passed as -1.
				if (std.getEmblemTemplate() == null){
				    setDefaults(std.getProduct().getID(), -1, std.getPutInUse(), std.getChangesPerWeek(), std.getDispenseCredit(), std.getActualPrice(), std.getDefaultPrices(), std.getFinishingMethod() != null ? std.getFinishingMethod().getID(): -1, std.getFmChangeMode(), std.getSeason() != null?std.getSeason().getID():-1, std.getSeasonChangeMode());
                }
				else{
                    setDefaults(std.getProduct().getID(), std.getEmblemTemplate().getID(), std.getPutInUse(), std.getChangesPerWeek(), std.getDispenseCredit(), std.getActualPrice(), std.getDefaultPrices(), std.getFinishingMethod() != null ? std.getFinishingMethod().getID(): -1, std.getFmChangeMode(), std.getSeason() != null?std.getSeason().getID():-1, std.getSeasonChangeMode());
                }
				// The old dialog is destroyed and a new one built so it takes the defaults just
				// set.
				if (dataEntryDialog != null) dataEntryDialog.actionDestroy();
				dataEntryDialog = createDataEntryDialog();
				if (dataEntryDialog != null) ((WearerInventoryDialog)dataEntryDialog).setWearerFunction(wearerFunctionID);
				openDialog(JABSPresentationObjectGeneric.MODE_ADD);
            	setWizard(true);
					useWizard = true;
					// Marks the new dialog as changed so the prefilled line counts as an edit to
					// save or discard.
					if (dataEntryDialog != null) ((WearerInventoryDialog)dataEntryDialog).getPresentationObject().setSomethingChanged(true);
					JFrame frame = (JFrame)dataEntryDialog;
            	// An iconified dialog is restored and then put back at its earlier location and
            	// size.
            	if (frame != null && frame.getState() == JFrame.ICONIFIED) {
					Point p = frame.getLocation();
					Dimension size = frame.getSize();
	            		frame.setState(JFrame.NORMAL);
	            		frame.setLocation(p);
	            		frame.setSize(size);
	            		frame.setVisible(true);
					}
					if (frame != null) frame.requestFocus();
					// Removes the item just opened, so the next call moves to the following
					// standard item.
					it.remove();
			}
			} else {
				setWizard(false);
				useWizard = false;
			// A cancelled wizard keeps btnWizard enabled; a finished one disables it and hides it
			// from refreshToolbar.
			if (wizardCancelled) {
				btnWizard.setEnabled(true);
				showWizardButton = true;
			} else {
					btnWizard.setEnabled(false);
					showWizardButton = false;
			}
			}
		} catch (Exception e) {
           ExceptionHandler.handle(e);
	}
	}

	public void addInventory(int sequence, ArrayList list)
	{
	    if (inventoryList == null) inventoryList = new HashMap();
        // Replaces any list already stored under this sequence.
        inventoryList.put(Integer.toString(sequence), list);
	}

	public void clearInventory()
	{
	    if (inventoryList == null) {
        inventoryList = new HashMap();
		} else {
		inventoryList.clear();
		}
	}

	public void removeInventory(int sequence, int max)
	{
		// Removes one sequence and moves each higher key down by one up to max. Example: keys 0 to
		// 3 with removeInventory(1, 3): 1 is dropped, 2 becomes 1 and 3 becomes 2, so key 3 no
		// longer exists.
		if (inventoryList != null && inventoryList.containsKey(Integer.toString(sequence))) {
		inventoryList.remove(Integer.toString(sequence));
		}
		ArrayList al = null;
		for (int i = sequence+1; i <= max; i++) {
		 al = (ArrayList)inventoryList.remove(Integer.toString(i));
		 inventoryList.put(Integer.toString(i-1), al);
		}
	}

	public void setCurrentSequence(int seq)
	{
		currentSeq = seq;
	}

	protected void populateGrid()
    {
	    if (inventoryList == null) {
        inventoryList = new HashMap();
        }
	  // The merged view reads only keys 0 to 4; lines stored under a higher sequence don't appear
	  // in it.
	  if (all) {
		ArrayList allInventoryList = new ArrayList();
		ArrayList dum = null;
		for (int seq = 0; seq < 5; seq++) {
			if (inventoryList.containsKey(Integer.toString(seq))) {
    			dum = (ArrayList)inventoryList.get(Integer.toString(seq));
			if (dum != null && dum.size() > 0) allInventoryList.addAll(dum);
			}
		}
      		tableModel.populate(allInventoryList);
      } else if (inventoryList.containsKey(Integer.toString(currentSeq))) {
        tableModel.populate((ArrayList)inventoryList.get(Integer.toString(currentSeq)));
      } else {
		// Without an entry for the current sequence the grid is emptied.
		tableModel.populate(null);
      }
    }

  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
    WearerInventoryDialog wid = new WearerInventoryDialog(this, getAccessLevel(), tableModel);
    wid.setCustomer(cust);
    wid.setRedisplayFields(cust,we);
    wid.setWizard(wizardSet);
	wid.setDefaults(prodID,templID,inUse,chgs, dispenseCredit, pr, defPrices, fmID, fmChangeMode, seasonID, seasonChangeMode);
	long wfID = wearerFunctionID;
      // The wearer function comes from the employment panel currently selected in the parent
      // JWearer and overrides wearerFunctionID; with nothing chosen there, -1 is used.
      if(((JWearer.EmploymentPanel)((JWearer)getParentPresentationObject()).panels.get(((JWearer)getParentPresentationObject()).employmentPanel.getSelectedIndex())).cmbWearerFunction.getSelectedItem()!=null)
			wfID =((PersistentObject)((JWearer.EmploymentPanel)((JWearer)getParentPresentationObject()).panels.get(((JWearer)getParentPresentationObject()).employmentPanel.getSelectedIndex())).cmbWearerFunction.getSelectedItem()).getID();
		else
    		wfID =-1;
    wid.setWearerFunction(wfID);
    // A dialog created while this panel is in duplicate mode gets presentation mode 4, the value
    // setWearerMode keeps.
    if (getMode() == JABSPresentationObjectGeneric.MODE_DUPLICATE)
    {
        wid.setPresentationObjectMode(4);
    }
    else
    {
        wid.setPresentationObjectMode(-1);
    }
    return wid;
  }

  protected void createAddToolPanel()
  {
    if (res == null)
      res = ABSResourceBundle.getBundle("Wearer_Res");
    addToolPanel = new JPanel();
    cbOnlyCurrent = new JCheckBox(res.getString("Show_Only_Inventory"));
    // Selected before the listener is added, so no event fires and the grid starts with the
    // current sequence only.
    cbOnlyCurrent.setSelected(true);
    cbOnlyCurrent.addItemListener(new MyItemListener());
    addToolPanel.add(cbOnlyCurrent);

    cbOnlyShowActive = new JCheckBox(res.getString("Show_Only_Active1"));
	// Here the listener is added first, so selecting fires it; the filter is then set again
	// directly on the model.
	cbOnlyShowActive.addItemListener(new MyItemListener2());
	cbOnlyShowActive.setSelected(true);
    ((ABSPOActiveChildTableModel)tableModel).setShowOnlyActive(cbOnlyShowActive.isSelected());
	addToolPanel.add(cbOnlyShowActive);
  }

	public void setShowOnly(boolean b)
	{
		// While opened from a unique item the checkbox must stay disabled, so this request is
		// ignored.
		if (!calledFromUniqueItem)
			cbOnlyCurrent.setEnabled(b);
	}
	/**
	 * This method can be overwriten in the child classes.
	 *
	 */
	public void actionAfterReplacementWOGenerated(){}

    @Override
	protected ArrayList getButtonsToolBarSpecial()
	{
		if (res == null)
			res = ABSResourceBundle.getBundle("Wearer_Res");
		ArrayList listToolBar = new ArrayList();

		btnWizard = new JABSButton(true);
		btnWizard.setText(res.getString("btnWizard_Text"));
		btnWizard.setTABTraverseable(false);
		btnWizard.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/AddWizard.gif"));
	AbstractAction wizardAction = new WearerInventoryTableWizardKeyAction(this, "wizard");
      // F9 triggers the wizard from anywhere in the focused window, on key release.
      btnWizard.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0, true),"wizard");
      btnWizard.getActionMap().put(wizardAction.getValue(Action.NAME), wizardAction);
      btnWizard.addActionListener(new WearerInventoryTableWizardListener(this));
    	listToolBar.add(btnWizard);

	  	btnReplace = new JABSButton(true);
	 	btnReplace.setText(res.getString("btnReplace_Text"));
	  	btnReplace.setTABTraverseable(false);
	  	btnReplace.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/replaceitem.gif"));
      	btnReplace.addActionListener(new WearerInventoryTableReplaceListener(this));
    	listToolBar.add(btnReplace);

		btnRentStop = new JABSButton(true);
	  	btnRentStop.setText(res.getString("btnRentStop_Text"));
	  	btnRentStop.setTABTraverseable(false);
	  	btnRentStop.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/rentstop.gif"));
    	btnRentStop.addActionListener(new WearerInventoryTableRentStopListener(this));
    	listToolBar.add(btnRentStop);
		btnMove = new JABSButton(true);
	  	btnMove.setText(res.getString("btnMove_Text"));
	  	btnMove.setTABTraverseable(false);
	  	btnMove.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveStop.gif"));
    	btnMove.addActionListener(new WearerInventoryTableMoveListener(this));
    	listToolBar.add(btnMove);
        return listToolBar;
    }

    @Override
	protected void refreshToolbar()
    {
		super.refreshToolbar();
	  	// The wizard is usable only while showWizardButton is set and access is full.
	  	if (showWizardButton && getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL)
		{
		  	btnWizard.setEnabled(true);
		} else
		{
			btnWizard.setEnabled(false);
		}

		boolean fullAccess = (getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL);
		btnReplace.setEnabled(false);
		if(table.getSelectedRowCount() == 1)
		{
			try {
            WearerInventory wi = (WearerInventory)tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
			// Replace needs exactly one row, full access, a parent in modify or view mode, items
			// in circulation, a pending order and no work order yet; any exception while checking
			// keeps it disabled.
			btnReplace.setEnabled(fullAccess
						   && (getParentPresentationObject().getMode() == JABSPresentationObjectGeneric.MODE_MODIFY
						   || getParentPresentationObject().getMode() == JABSPresentationObjectGeneric.MODE_VIEW)
						   && wi.getCircInventory() > 0 && wi.getPendingOrder() > 0
						   && wi.getWorkOrder() == null);
			} catch (Exception e) {
			btnReplace.setEnabled(false);
			}
		}

		btnRentStop.setEnabled(fullAccess
						   && table.getSelectedRowCount() >= 1);
		// The base class enabled these for the selection; with several rows they are turned off,
		// since they act on one line.
		if(table.getSelectedRowCount() > 1)
		{
           btnModify.setEnabled(false);
		   btnDuplicate.setEnabled(false);
		   btnDelete.setEnabled(false);
		}

		if (table.getSelectedRowCount() == 1) {
	    	((JWearer)getParentPresentationObject()).enableShowGarments(true);
		} else {
			if (getParentPresentationObject() != null) ((JWearer)getParentPresentationObject()).enableShowGarments(false);
		}
    }

  protected IABSTableModel initTableModel()
  {
    return new WearerInventoryTableModel();
  }

  protected TableColumnModel initTableColumnModel()
  {
    // Creates 25 columns, model indices 0 to 24 with widths in pixels. The indices used by
    // configureTable and the renderers refer to these.
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 50));
    tcm.addColumn(new TableColumn(1, 75));
    tcm.addColumn(new TableColumn(2, 50));
  	tcm.addColumn(new TableColumn(3, 200));
    tcm.addColumn(new TableColumn(4, 85));

    tcm.addColumn(new TableColumn(5, 50));
    tcm.addColumn(new TableColumn(6, 50));
    tcm.addColumn(new TableColumn(7, 50));
    tcm.addColumn(new TableColumn(8, 100));
    tcm.addColumn(new TableColumn(9, 75));
    tcm.addColumn(new TableColumn(10, 98));
    tcm.addColumn(new TableColumn(11, 52));
    tcm.addColumn(new TableColumn(12, 94));
    tcm.addColumn(new TableColumn(13, 75));
    tcm.addColumn(new TableColumn(14, 75));
    tcm.addColumn(new TableColumn(15, 75));
    tcm.addColumn(new TableColumn(16, 75));
    tcm.addColumn(new TableColumn(17, 75));
    tcm.addColumn(new TableColumn(18, 75));
    tcm.addColumn(new TableColumn(19, 75));
    tcm.addColumn(new TableColumn(20, 75));
    tcm.addColumn(new TableColumn(21, 75));
    tcm.addColumn(new TableColumn(22, 150));
	  tcm.addColumn(new TableColumn(23, 52));
    tcm.addColumn(new TableColumn(24, 94));
    return tcm;
  }


  /**
   * Actions on closing the dialog window.
   *
   */
    @Override
	public void dialogClosed()
    {
		super.dialogClosed();
        // After the dialog closes, the "only current" checkbox is disabled unless the parent is in
        // modify mode.
        if(getParentPresentationObject().getMode() != JABSPresentationObjectGeneric.MODE_MODIFY)
		    setShowOnly(false);
    }

	public HashMap getAllInventories()
	{
		// Returns the map itself, so changes made by the caller affect this panel.
		return inventoryList;
	}

	  /**
   *
   * Replaces a wearer inventory item.
   */

	protected void actionReplace()
	{
		WearerInventory wi = (WearerInventory)tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
		// Outside the pool dummy, only personalized garments can be replaced.
		if(!((JWearer)getParentPresentationObject()).getDummyForPool() && !wi.isPersonalizedGarment())
		{
			JOptionPane.showMessageDialog(WearerInventoryTable.this, res.getString("msgCannotReplace"));
			return;
		}
		try{
			// Each server check below shows its own error and lets the flow continue if the call
			// itself fails.
			if(ProxyAppServer.getInstance().getGarmentMgr().hasWearerInventorySubstitutes(wi.getID())){
				JOptionPane.showMessageDialog(WearerInventoryTable.this, res.getString("msgCannotReplaceSubstitute"));
				return;
			}
		}catch(Exception e){ExceptionHandler.handle(e);}
	    try
	    {
	        // A non-null result "A" (customer-owned items) or "B" (lease items) asks for
	        // confirmation first; Cancel stops the replacement.
	        String option = ProxyAppServer.getInstance().getScanMgr().existsCustomerOwnedOrLeaseItemsInCirculation(wi.getID());
	        if(option != null)
	        {
	          if(option.equals("A"))
	          {
	            int ret = JOptionPane.showConfirmDialog(WearerInventoryTable.this, res.getString("msgCustomerOwnedItems"), res.getString("Warning"), JOptionPane.OK_CANCEL_OPTION);
	            if(ret == JOptionPane.CANCEL_OPTION) return;
	          }
	          if(option.equals("B"))
	          {
	            int ret = JOptionPane.showConfirmDialog(WearerInventoryTable.this, res.getString("msgLeaseItems"), res.getString("Warning"), JOptionPane.OK_CANCEL_OPTION);
	            if(ret == JOptionPane.CANCEL_OPTION) return;
	          }
	        }
	    }
	    catch(Exception e){ExceptionHandler.handle(e);}
		if (!JReplacementRenewal.checkProductConversionReplacementRenewal(cust.getID() ,wi.getProduct().getID(), false))
			return;
		try{
			// An existing work order line must be cancelled before a replacement can be ordered.
			if(ProxyAppServer.getInstance().getGarmentMgr().existsWorkOrderLineForWearerInventory(wi))
			{
				JOptionPane.showMessageDialog(WearerInventoryTable.this, res.getString("msgCancelWO"));
				return;
			}
		}catch(Exception exception)
				{ExceptionHandler.handle(exception);}
	    try
	    {

       		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      		// Only one replacement dialog is kept; an earlier one is destroyed first.
      		if(wid != null)
       		{
         		wid.actionDestroy();
         		wid.dispose();
       		}

      		wid = new WearerInventoryReplacementDialog(this, getAccessLevel(), tableModel);
      		wid.setRedisplayFields(cust);
              wid.setParentObject(wi.getWearerEmployment());
      		wid.setAccessLevel(getAccessLevel());
			// Full access opens the replacement in modify mode; any other access level opens it in
			// view mode.
			int mode = (getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL)
          			? JABSPresentationObjectGeneric.MODE_MODIFY
          			: JABSPresentationObjectGeneric.MODE_VIEW;
      		wid.actionOpen(mode, this, getParentPresentationObject());
	    }catch (Exception ex)
	    {
	      ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
		}
	    finally
		{
	      setCursor(Cursor.getDefaultCursor());
	    }
  }
	/**
   *
   * Opens the temporary rent stop form for the selected wearer inventories.
   */
	protected void actionRentStop(){
		WearerInventory wi;
		ArrayList selWI = new ArrayList();
		ArrayList indexSelectedRows = new ArrayList();
		int[] selected = table.getSelectedRows();
		boolean findLease=false;
		// Stops at the first line that fails the product list check and rejects the whole
		// selection; the message is singular or plural by the number of selected rows.
		for (int i = 0; i < selected.length; i++){
			wi = (WearerInventory)tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
			if(checkProductListPerCustomer(wi)==false){
				findLease=true;
				break;
			}
			else{
                selWI.add(wi);
                // Model row indices, added in the same order as selWI, so both lists match
                // position by position.
                indexSelectedRows.add(table.convertViewRowToModelRow(selected[i]));
            }
		}
		if(findLease){
			JOptionPane.showMessageDialog(WearerInventoryTable.this, selected.length==1 ? res.getString("msgRentStop") : res.getString("msgRentStop2") );
			return;
		}
		try {
				if(temporaryRSForm!=null)
					temporaryRSForm.dispose();
				temporaryRSForm = new TemporaryRentStopForm(this, selWI, indexSelectedRows);
				temporaryRSForm.setVisible(true);
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgFailedRentStop"));
		}
	}

		/**
   *
   * Move a wearer Inventory to another customer/wearer
   */
	protected void actionMove(){
		try {
				if(temporaryRSForm!=null)
					temporaryRSForm.dispose();
				WearerInventory wi = (WearerInventory)tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
				// When moving inactive lines is allowed, the user must still confirm for an
				// inactive line; No stops the move.
				if(moveInactiveInventory&&!wi.isActive()){
					int option=JOptionPane.showConfirmDialog(this, res.getString("inactiveWearerInvMag"), res.getString("inactiveWearerInvMag"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					if(option==JOptionPane.NO_OPTION)
						return;
				}

                // Open work orders for the same employment, product, size and finishing method
                // block the move.
                ArrayList wos = ProxyAppServer.getInstance().getGarmentMgr().getOutstandingWO(wi.getWearerEmployment().getID(), wi.getProduct().getID(), wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID());
                if(wos!=null&&wos.size()>0){
                    StringBuffer result=new StringBuffer("");
                    Iterator it=wos.iterator();
                    while(it.hasNext()){
                        // Each number is added with a leading ", " and substring(2) drops the
                        // first one: [101, 102] gives ", 101, 102", then "101, 102".
                        result.append(", ").append(it.next());
                    }
                    JOptionPane.showMessageDialog(WearerInventoryTable.this,
                    res.getString("msgYouShouldCancel")+result.toString().substring(2),
                    res.getString("Error1"),
                    JOptionPane.ERROR_MESSAGE);
                    return;
                }

                if(moveForm!=null)
					moveForm.dispose();
				moveForm = new MoveWearerInventoryDialog(getParentFrame(), cust, wi, this);
				moveForm.setVisible(true);
		}
		catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgFailedMoveStop"));
		}
	}

	public boolean actionDestroy()
	{
	    return actionDestroy(false);
	}

    @Override
	public boolean actionDestroy(boolean poolJPO)
	{
        // The base cleanup runs first; the move form and data-entry dialog are then released as
        // well.
        boolean b = super.actionDestroy(poolJPO);
	    if(moveForm != null)
	      moveForm.dispose();
	    if(dataEntryDialog != null)
	      dataEntryDialog.actionDestroy();
		return b;
	}

    @Override
	public boolean actionCloseDataEntryDialog() {
        // The extra windows are closed only when the base close succeeds.
        if(super.actionCloseDataEntryDialog()){
            if(temporaryRSForm != null)
                temporaryRSForm.dispose();
            if(wid != null) {
                wid.actionDestroy();
                wid.dispose();
            }
	    	return true;
        } else
            return false;
	}

    @Override
	public void actionRefreshGrid()
    {
		// Fills the grid from the in-memory map via populateGrid, between the before and after
		// refresh hooks; no server call happens here.
		if(!actionsBeforeRefresh())
	  		return;
		this.populateGrid();
		actionsAfterRefresh();
	}

    @Override
	protected void setHeaderControlsEnabled(boolean enabled)
	{
		super.setHeaderControlsEnabled(enabled);
        // When called from UniqueItem, cbOnlyCurrent stays checked and disabled
        if ( calledFromUniqueItem ) {
            cbOnlyCurrent.setEnabled(false);
        }
	}

    /**
     * @param calledFromUniqueItem The calledFromUniqueItem to set.
     */
    public void setCalledFromUniqueItem(boolean calledFromUniqueItem) {
        this.calledFromUniqueItem = calledFromUniqueItem;
        // Forces the current-employment view and locks the checkbox; setShowOnly and
        // setHeaderControlsEnabled keep it locked.
        if ( calledFromUniqueItem ) {
            cbOnlyCurrent.setSelected(true);
            cbOnlyCurrent.setEnabled(false);
        }
    }

	public boolean checkProductListPerCustomer(WearerInventory wi){
   		try {
   			// Looks up the customer's product list entry for this product, size and finishing
   			// method as of today.
   			ProductListPerCustomer plpc=ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(
   				cust.getID(),
   				wi.getProduct().getID(),
   				wi.getSizeDefinition().getID(),
   				wi.getFinishingMethod().getID(),
   				ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())));
   				// A missing entry or billing method 5 refuses the rent stop, and so does any
   				// failed lookup.
   				if(plpc==null||plpc.getBillingMethod()==5 )
   					return false;
			else
   				return true;
		   }
		   catch(Exception e){
		   	 ExceptionHandler.handle(e);
		   	 return false;
		   }
	}

	public void refreshButtonGenerateWorkOrders() {
	}

	/**
	 * Static accessors let inner and listener classes read or write the private wizard, function,
	 * customer and employment state; each setter returns the value it stored.
	 */
	static boolean getUseWizard(WearerInventoryTable table) {
		return table.useWizard;
	}

	static boolean setWizardCancelled(WearerInventoryTable table, boolean wizardCancelled) {
		table.wizardCancelled = wizardCancelled;
		return wizardCancelled;
	}

	static boolean setUseWizard(WearerInventoryTable table, boolean useWizard) {
		table.useWizard = useWizard;
		return useWizard;
	}

	static long getWearerFunctionID(WearerInventoryTable table) {
		return table.wearerFunctionID;
	}

	static IABSTableModel getTableModel(WearerInventoryTable table) {
		return table.tableModel;
	}

	static Customer getCust(WearerInventoryTable table) {
		return table.cust;
	}

	static int setDifCircMethod(WearerInventoryTable table, int difCircMethod) {
		table.difCircMethod = difCircMethod;
		return difCircMethod;
	}

	static int getDifCircMethod(WearerInventoryTable table) {
		return table.difCircMethod;
	}

	static WearerEmployment getWe(WearerInventoryTable table) {
		return table.we;
	}

	/**
	 *  Cell renderer that marks undefined or inactive product data.
	 *
	 */
	private class MyColorCellRenderer extends DefaultTableCellRenderer
	{
	  MyColorCellRenderer()
	  {
	    super();
	  }

	  @Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	  {
           // The background is cleared before every cell; otherwise the grey of one flagged cell
           // would stay the renderer's background for later cells.
           setBackground(null);
           if(value != null)
    	    {
				// A flag is true when the line has no modification in that slot, when the product
				// has no group for it, or when the line's code appears in the group. Example: slot
				// 1 holding a code not listed in group 1 leaves present1 false and greys column 8.
				boolean present1=false;
				boolean present2=false;
				boolean present3=false;
      			int modelRow = ((JABSTable)table).convertViewRowToModelRow(row);
      			WearerInventory wi = (WearerInventory)getTableModel().getObjectAt(modelRow);
				// A failure here shows an error dialog from inside painting, and the flags that
				// are still false grey their columns.
				try{

					if(wi.getModification((short)1)!=null&&wi.getProduct().getModificationGroup((short)1)!=null){
						ArrayList lines=wi.getProduct().getModificationGroup((short)1).getModifications();
						if(lines==null) lines=new ArrayList();
						Iterator it=lines.iterator();
						while(it.hasNext ()){
							Object obj=it.next ();
							if(obj!=null&&obj instanceof Modification&&((Modification)obj).getCode().equals(wi.getModification((short)1).getCode())){
								present1=true;
								break;
							}
						}
					}
					else
						present1=true;

					if(wi.getModification((short)2)!=null&&wi.getProduct().getModificationGroup((short)2)!=null){
						ArrayList lines=wi.getProduct().getModificationGroup((short)2).getModifications();
						if(lines==null) lines=new ArrayList();
						Iterator it=lines.iterator();
						while(it.hasNext ()){
							Object obj=it.next ();
							if(obj!=null&&obj instanceof Modification&&((Modification)obj).getCode().equals(wi.getModification((short)2).getCode())){
								present2=true;
								break;
							}
						}
					}
					else
						present2=true;

					if(wi.getModification((short)3)!=null&&wi.getProduct().getModificationGroup((short)3)!=null){
						ArrayList lines=wi.getProduct().getModificationGroup((short)3).getModifications();
						if(lines==null) lines=new ArrayList();
						Iterator it=lines.iterator();
						while(it.hasNext ()){
							Object obj=it.next ();
							if(obj!=null&&obj instanceof Modification&&((Modification)obj).getCode().equals(wi.getModification((short)3).getCode())){
								present3=true;
								break;
							}
						}
					}
					else
						present3=true;
				}
				catch(Exception e){ExceptionHandler.handleWithDialog(e, res.getString("msgFailedMoveStop"));}
           // The grey stays the renderer's unselected background for the cells after it, so it is cleared
           // at the top: only a failing cell is greyed, the base renderer call gives the others the table's colours.
           if(wi != null)
           {
             // Tests use model indices, so the columns keep their meaning when the user reorders
             // them: 1 product, 2 size, 4 finishing method, 8, 11 and 23 modification slots 1 to
             // 3.
             int colIdx = table.convertColumnIndexToModel(col);
	         if((colIdx == 1 && wi.getProduct() != null && !wi.getProduct().isProductDefined()) ||
	            (colIdx == 2 && wi.getSizeDefinition() != null && !isActiveProductSizeDefined(wi)) ||
	            (colIdx == 4 && wi.getFinishingMethod() != null && !wi.getFinishingMethod().isProductFinishingMethodDefined()) ||
				(colIdx == 8 && wi.getModification((short)1) != null && !present1) ||
				(colIdx == 11 && wi.getModification((short)2) != null && !present2) ||
				(colIdx == 23 && wi.getModification((short)3) != null && !present3) )
	         {
				   setOpaque(true);

				   setBackground(ABSSettings.COLOR_INACTIVE);
	         }
           }
    	}
    	return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
  	  }
	private boolean isActiveProductSizeDefined(WearerInventory wi)
	{
	    // A size counts as active only if it is defined for the product and the server returns an
	    // active product size; a missing size or a lookup error greys the cell.
	    if(wi.getSizeDefinition().isProductSizeDefined())
		{
            try {
				long productId = wi.getProduct().getID();
				long sizeDefinitionId = wi.getSizeDefinition().getID();
                ProductSize ps = ProxyAppServer.getInstance().getContractMgr().getProductSize(productId, sizeDefinitionId);
                return ps != null ? ps.isActive() : false;
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
				return false;
			}
        }
        return false;
	}

	}


	/** "Only the inventory of this employment": unchecked, the grid shows the inventory of every employment. */
	private class MyItemListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			// Calls populateGrid directly, so the refresh hooks of actionRefreshGrid aren't run on
			// this toggle.
			all = !cbOnlyCurrent.isSelected();
			populateGrid();
		}
	}

	/** "Only active": the grid hides the inactive lines while it is checked. */
	private class MyItemListener2 implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			((ABSPOActiveChildTableModel)tableModel).setShowOnlyActive(cbOnlyShowActive.isSelected());
		}
	}
}
