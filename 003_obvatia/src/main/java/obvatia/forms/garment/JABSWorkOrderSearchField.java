/*
 * Looks up a work order from the number typed into the field and runs the search dialog that lists
 * work orders. For a direct lookup, the text is optionally padded with the business-unit prefix,
 * parsed as a long and combined with the enabled filter flags into a SelectionCriteria; the
 * garment manager is then queried and its first match becomes the displayed object. The dialog
 * path installs a WorkOrderTableModelForSearch with saved or default columns, then fills rows
 * through a remote data container that destroyDataRemoteContainer releases. The filter flags,
 * status codes, origins and garment type are read at query time, so they must be set before a
 * search runs.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrder;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.WarningException;
import obvatia.models.garment.WorkOrderTableModelForSearch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSWorkOrderSearchField extends JABSExclusiveSearchField
{
  /**
   * Garment-type filter passed unchanged to both server queries through getFilterForGarments; it
   * starts at 0.
   */
  int typeOfGarments = 0;
  ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");
  /**
   * Both lists are passed to the server exactly as held, including null when never set.
   */
  private ArrayList possibleStatusCodes = null;
  private ArrayList possibleOrigins = null;
  boolean enableCheckBoxes = true;
  Customer customer;
  /**
   * Only assigned in the constructor when automatic prefixing is on; otherwise it stays 0.
   */
  int maxLength;
  boolean filterForStockroomManagedByBU = false;
  boolean filterForBUorStockroomManagedByBU = false;
  /**
   * Acts as a switch through isFilterCreationBusinessUnit: any positive id enables the creation
   * business-unit condition, and the default 0 leaves it off.
   */
  long filterCreationBusinessUnit;
  boolean filterForOnlySalesAndCreditNotes = false;
  boolean filterForSalesOnly = false;
  boolean filterForReceivePO = false;
  boolean filterForNotSalesAndCreditNotes = false;
  boolean filterForNotStockDeliveryAndInternalPO = false;
  /**
   * Read only by addRowsInTableModelForCondition, and only when filterForReceivePO is set and this
   * id is above zero.
   */
  long receivePOID;


  /**
   * With automatic prefixing, the field width is the business unit's work order number length.
   * Filtering by the current business unit is switched on by default.
   */
  public JABSWorkOrderSearchField()
  {
    setErrorMessageNotFound(res.getString("msgWork_Order_not_found_"));//NOI18N
    setTitle(res.getString("msgFind_Work_Order"));//NOI18N
    setFaddingLabelText(getTitle());
    setDisplayOneColumn(true);
    if(ABSSettings.getWorkstationSettings().isAutomaticAddPrefix())
    {
      maxLength = ABSSettings.getCurrentBusinessUnit().getWorkOrderNumberLength();
      setNoOfChars(maxLength);
    }
    setInnerFaddingLabelText(res.getString("msgFound"));//NOI18N
    setFilterForBusinessUnit(true);
  }


  /**
   * get the WorkOrder for the code.
   */
  @Override
  public PersistentObject getPersistentObjectForCode(String text)
  {
    // Blank text or "0" returns null at once, with no server call and no message.
    if (text.trim().equals("") || text.trim().equals("0"))//NOI18N
    {
      return null;
    }

    SelectionCriteria sc = null;
    if(searchField.getAdditionalSelectionCriteria() != null)
    {
      // The additional criteria are copied so that the conditions added below do not pile up in
      // the shared object across repeated lookups.
      sc = (SelectionCriteria)searchField.getAdditionalSelectionCriteria().makeCopy();
    }

    if(sc == null)
    {
      sc = new SelectionCriteria();
    }

    if(ABSSettings.getWorkstationSettings().isAutomaticAddPrefix())
    {
      try
      {
        // If padding throws, the error is shown in a dialog and no lookup is made.
        text = addPrefixToNoteNumber(text, ABSSettings.getCurrentBusinessUnit().getWorkOrderNumberPrefix(), ABSSettings.getCurrentBusinessUnit().getWorkOrderNumberLength());
      }
      catch(Exception e)
      {
        ExceptionHandler.handleWithDialog(e, res.getString("msgWork_Order_not_found_1"));//NOI18N
        return null;
      }
    }

    // Checked again because the padded text, not the typed text, is what gets parsed.
    if (text.trim().equals("") || text.trim().equals("0"))//NOI18N
    {
      return null;
    }

    Long workOrderNo = null;

    try
    {
      // Non-numeric text such as "A12" makes Long.valueOf throw, which leads to the wrong-format
      // dialog.
      workOrderNo = Long.valueOf(text);
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(this, res.getString("msgWork_Order_not_found_1")+"\n"+res.getString("msgWrongFormat")+"\n"+e.getMessage(), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);//NOI18N
      return null;
    }

    sc.addCondition("workOrderNumber", 1, workOrderNo, 9);//NOI18N
    if (isFilterForBusinessUnit())
    {
      // This and the creation business-unit condition below are independent, so both are added
      // when both filters are on.
      sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);//NOI18N
    }

    if (isFilterCreationBusinessUnit()) 
    {
      sc.addCondition("businessUnit", 1, Long.valueOf(filterCreationBusinessUnit), 9);
    }


    if(isFilterForStockroomManagedByBU())
    {
      // The two stockroom filters carry the current business unit id as their value, while the
      // remaining flag conditions carry "Y".
      sc.addCondition("filterForStockroomManagedByBU", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);//NOI18N
    }
    
    if(isFilterForBUorStockroomManagedByBU())
    {
         sc.addCondition("filterForBUorStockroomManagedByBU", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
    }

    if(isFilterForNotSalesAndCreditNotes())
    {
      sc.addCondition("filterForNotSalesAndCreditNotes", 1, "Y", 9);
    }

    if(isFilterForOnlySalesAndCreditNotes())
    {
      sc.addCondition("filterForOnlySalesAndCreditNotes", 1, "Y", 9);
    }
    if(isFilterForSalesOnly())
    {
      sc.addCondition("filterForSalesOnly", 1, "Y", 9);
    }
    if(isFilterForNotStockDeliveryAndInternalPO())
    {
      sc.addCondition("filterForNotStockDeliveryAndInternalPO", 1, "Y", 9);
    }  
  
    ArrayList collection = null;
    try
    {
      // A WarningException shows its own message as the reason; any other exception goes to
      // ExceptionHandler. Each failure path returns focus to the editor text field and gives null.
      collection = ProxyAppServer.getInstance().getGarmentMgr().getAllWorkOrdersForSearchField(null, sc,  possibleStatusCodes, possibleOrigins, getFilterForGarments());
    }
    catch (WarningException e)
    {
      JOptionPane.showMessageDialog(this, res.getString("msgWorkOrder")+" " + workOrderNo + " " + res.getString("msgNotFoundReasons") + e.getMessage(), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);//NOI18N
      ((JABSTextField)getEditor().getEditorComponent()).grabFocus();
      return null;
    }
    catch (Exception ex)
    {
      ExceptionHandler.handleWithDialog(ex, res.getString("msgWork_Order_not_found_1"));//NOI18N
      ((JABSTextField)getEditor().getEditorComponent()).grabFocus();
      return null;
    }

    if (collection == null || collection.size() < 1)
    {
      JOptionPane.showMessageDialog(this, res.getString("msgWorkOrder")+" " +text + " "+ res.getString("msgnotFound"));//NOI18N
      ((JABSTextField)getEditor().getEditorComponent()).grabFocus();
      return null;
    }
    else
    {
      // Only the first result is used; any further matches are ignored.
      return ((WorkOrder)collection.get(0));
    }
  }


  /**
   * set the po and fill the code and name
   * @param po the work order to show
   */
  @Override
  public void setPersistentObject(PersistentObject po)
  {
    // The object is stored before the cast, so null clears the displayed code and description.
    this.po = po;

    WorkOrder wo = (WorkOrder)po;
    if (wo == null) 
    {
      if(ABSSettings.getWorkstationSettings().isAutomaticAddPrefix())
      {
        setNoOfChars(maxLength);
      }

      setDisplayedCode(null);
      setDisplayedDescription(null);
    }
    else
    {
      if(ABSSettings.getWorkstationSettings().isAutomaticAddPrefix())
      {
        // The width grows to fit a longer number. For example, maxLength 6 with number 1234567
        // gives width 7, and number 42 gives width 6.
        if(maxLength < Long.toString(wo.getWorkOrderNumber()).length())
        {
          setNoOfChars(Long.toString(wo.getWorkOrderNumber()).length());
        } 
        else 
        {
          setNoOfChars(maxLength);
        }
      }
      setDisplayedCode(Long.toString(wo.getWorkOrderNumber()));
      // The description stays empty because the field shows a single column, as set in the
      // constructor.
      setDisplayedDescription("");//NOI18N
    }
    ((JABSSearchField.ABSSearchControlEditor)editor).setItemFocusLost();
  }


  @Override
  public void initTableModel()
  {
     // installDefaultforDialog picks up this model when the dialog is built.
     tblSearchResultsModel = new WorkOrderTableModelForSearch();

  }

 
  public void addRowsInListModel()
  {
    // Rows are added in addRowsInTableModelForCondition 
  } 

  public String getPropertyNameForListIndex(int property)
   {
     // Maps list indexes 0 to 4 to work order date property names. Any other index throws
     // IllegalArgumentException, with the index added to the message.
     switch (property)
     {
         case 0:
           return "completionDate";//NOI18N
         case 1:
           return "entryDate";//NOI18N
         case 2:
           return "expectedCompleteDate";//NOI18N
         case 3:
           return "neededDate";//NOI18N
         case 4:
           return "requestDate";//NOI18N
       default:
           throw new IllegalArgumentException(res.getString("msgWork_order_search") + property);
     }
  }


  @Override
  public JABSSearchDialog createDialog()
  {
    // The field is disabled before the dialog is built.
    setEnabled(false);

    return new JABSWorkOrderSearchDialog(this, createDummyFrame());
  }


 private TableColumnModel getDefaultColumns()
 {
    // Each column is TableColumn(model index, preferred width). Model index 9 is shown second and
    // index 10 last, so the view order differs from the model order.
    DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();
    tcmDefault.addColumn(new TableColumn(0, 70));      
    tcmDefault.addColumn(new TableColumn(9, 80));   
    tcmDefault.addColumn(new TableColumn(1, 100));
    tcmDefault.addColumn(new TableColumn(2, 100));
    tcmDefault.addColumn(new TableColumn(3, 60));
    tcmDefault.addColumn(new TableColumn(4, 70));
    tcmDefault.addColumn(new TableColumn(5, 70));
    tcmDefault.addColumn(new TableColumn(6, 60));
    tcmDefault.addColumn(new TableColumn(7, 100));
    tcmDefault.addColumn(new TableColumn(8, 70));
    tcmDefault.addColumn(new TableColumn(10, 70));
    return tcmDefault;
 }

 @Override
 public void installDefaultforDialog()
 {
    if(tblSearchResultsModel != null)
    {
      tblSearchResults.setModel(tblSearchResultsModel);

      tableSorter = (ABSTableSorter) tblSearchResults.getModel();

      // Without saved grid info the default layout is used. If the saved info fails to build a
      // column model for the current column count, the defaults are used and the saved info is
      // deleted, so the next opening does not hit the same failure.
      if (dialog.getGridInfo() == null)
      {
        tableColumnModel = getDefaultColumns();
        tblSearchResults.setColumnModel(tableColumnModel);
      }
      else
      {
        try
        {
          tableColumnModel = dialog.getGridInfo().getTableColumnModel(tblSearchResultsModel.getColumnCount());
          tblSearchResults.setColumnModel(tableColumnModel);
        }
        catch (Exception e)
        {
          tableColumnModel = getDefaultColumns();
          tblSearchResults.setColumnModel(tableColumnModel);
          dialog.deleteSavedGridInfo();
        }
      }
    }

    // The table is rebuilt from the model and column model after the branch in every case. When
    // the model is null, tableColumnModel keeps whatever value it already had.
    tblSearchResults     = new JABSTable(tblSearchResultsModel, tableColumnModel);
    tableSorter          = (ABSTableSorter) tblSearchResults.getModel();
  }


  @Override
  public void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc) throws Exception
  {
    // Unlike the direct lookup, a supplied criteria object is changed in place rather than copied.
    // The business-unit and stockroom filters are not added on this path.
    if(sc == null)
    {
      sc = new SelectionCriteria();
    }

    if(isFilterForOnlySalesAndCreditNotes())
    {
       sc.addCondition("filterForOnlySalesAndCreditNotes", 1, "Y", 9);
     }

    if(isFilterForNotSalesAndCreditNotes())
    {
       sc.addCondition("filterForNotSalesAndCreditNotes", 1, "Y", 9);
     }

    if(isFilterForSalesOnly())
    {
      sc.addCondition("filterForSalesOnly", 1, "Y", 9);
    }

    // The receive purchase order filter exists only on this path and needs both the flag and a
    // positive id.
    if(filterForReceivePO && receivePOID > 0)
    {
      sc.addCondition("filterForReceivePurchaseOrder", 1, Long.valueOf(receivePOID), 9);
     }
    if(isFilterForNotStockDeliveryAndInternalPO())
    {
      sc.addCondition("filterForNotStockDeliveryAndInternalPO", 1, "Y", 9);
    }

    // The container stays on the server until destroyDataRemoteContainer releases it.
    setRemoteDataContainer(ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderSRCDataContainer(pl, sc, possibleStatusCodes, possibleOrigins, getFilterForGarments()));
  }


  /**
   * @return Returns the possibleStatusCodes.
   */
  public ArrayList getPossibleStatusCodes()
  {
    return possibleStatusCodes;
  }


  public void setPossibleStatusCodes(ArrayList possibleStatusCodes)
  {
    this.possibleStatusCodes = possibleStatusCodes;
  }


  public void setEnableCheckBoxes(boolean enableCheckBoxes)
  {
    this.enableCheckBoxes = enableCheckBoxes;
  }

  public boolean isEnableCheckBoxes()
  {
    return enableCheckBoxes;
  }

  /**
   * Returns the garment type given to both server queries.
   */
  public int getFilterForGarments()
  {
    return typeOfGarments;
  }


  public void setFilterForGarments(int typeOfGarments)
  {
    this.typeOfGarments = typeOfGarments;
  }


  @Override
  protected void destroyDataRemoteContainer() throws Exception
  {
      // Releases the server-side container created by addRowsInTableModelForCondition.
      ProxyAppServer.getInstance().getGarmentMgr().destroyWorkOrderSRCDataContainer();
  }


  public void setFixedCustomer(Customer customer)
  {
    this.customer = customer;
  }


  public Customer getFixedCustomer()
  {
    return customer;
  }


  public void setFilterForStockroomManagedByBU(boolean filterValue)
  {
    filterForStockroomManagedByBU = filterValue;
  }


  public boolean isFilterForStockroomManagedByBU()
  {
    return filterForStockroomManagedByBU;
  }

    public void setFilterForBUorStockroomManagedByBU(boolean filterValue) {
        filterForBUorStockroomManagedByBU = filterValue;
    }

    public boolean isFilterForBUorStockroomManagedByBU() {
        return filterForBUorStockroomManagedByBU;
    }
  
  
  
  
  public void setPossibleOrigins(ArrayList possibleOrigins)
  {
    this.possibleOrigins = possibleOrigins;
  }


  public ArrayList getPossibleOrigins()
  {
    return possibleOrigins;
  }

  public void setFilterCreationBusinessUnit(long BUID)
  {
    this.filterCreationBusinessUnit = BUID;
  }

  public boolean isFilterCreationBusinessUnit()
  {
    // Any positive id counts as enabled; setting 0 or a negative id turns the filter off.
    return (filterCreationBusinessUnit > 0);
  }

  /**
   * @return the filterForOnlySalesAndCreditNotes
   */
  public boolean isFilterForOnlySalesAndCreditNotes() {
    return filterForOnlySalesAndCreditNotes;
  }

  /**
   * @param filterForOnlySalesAndCreditNotes the filterForOnlySalesAndCreditNotes to set
   */
  public void setFilterForOnlySalesAndCreditNotes(boolean filterForOnlySalesAndCreditNotes) {
    this.filterForOnlySalesAndCreditNotes = filterForOnlySalesAndCreditNotes;
  }

  /**
   * @return the filterForNotSalesAndCreditNotes
   */
  public boolean isFilterForNotSalesAndCreditNotes() {
    return filterForNotSalesAndCreditNotes;
  }

  /**
   * @param filterForNotSalesAndCreditNotes the filterForNotSalesAndCreditNotes to set
   */
  public void setFilterForNotSalesAndCreditNotes(boolean filterForNotSalesAndCreditNotes) {
    this.filterForNotSalesAndCreditNotes = filterForNotSalesAndCreditNotes;
  }

  public void setFilterForSalesOnly(boolean filterForSalesOnly) {
    this.filterForSalesOnly = filterForSalesOnly;
  }

  public boolean isFilterForSalesOnly() {
    return filterForSalesOnly;
  }

  /**
   * Has an effect only together with a positive id from setReceivePoID.
   */
  public void setFilterForReceivePO(boolean filterForReceivePO) {
    this.filterForReceivePO = filterForReceivePO;
  }

  public boolean isFilterForReceivePO()
  {
    return filterForReceivePO;
  }


  public boolean isFilterForNotStockDeliveryAndInternalPO()
  {
    return filterForNotStockDeliveryAndInternalPO;
  }

  public void setFilterForNotStockDeliveryAndInternalPO(boolean filterForNotStockDeliveryAndInternalPO)
  {
    this.filterForNotStockDeliveryAndInternalPO = filterForNotStockDeliveryAndInternalPO;
  }

  /**
   * The id is read when the dialog requests rows, so it must be set before the search runs.
   */
  public void setReceivePoID(long receivePOID) {
    this.receivePOID = receivePOID;
  }

  public long getReceivePoID() {
    return receivePOID;
  }
}
