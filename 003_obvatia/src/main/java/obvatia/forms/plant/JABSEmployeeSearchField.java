/*
 * Provides a numeric employee-number search field that resolves a typed number to an Employee
 * through the plant manager on the application server, and opens a JABSEmployeeSearchDialog for
 * browsing. Filter setters store flags that feed createSelectionCriteriaFromFilters. They are also
 * forwarded to the dialog, at once if it exists or later in actionsAfterCreatingDlg.
 * getPersistentObjectForCode builds criteria from those filters plus the number, queries the
 * server and caches the last number and result in prevEmployeeNumber and prevPo.
 * setPersistentObject shows the result, optionally masked with asterisks, and colours inactive
 * employees.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.Plant;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.models.plant.SearchEmployeeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSOptionPanel;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSEmployeeSearchField extends JABSExclusiveSearchField {
	ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");
	String strTitle = res.getString("titleSearch_Employee");
	String fdTitle = res.getString("titleSearch_Employee");
	
	/**
	 * Values for plantSearchType; the default 0 means current plant, but the plant filter is
	 * applied only once filterOnPlantSet is true.
	 */
	public static final int PLANT_SEARCH_TYPE_CURRENT_PLANT = 0;
	public static final int PLANT_SEARCH_TYPE_ALL_PLANTS = 1;

	private int plantSearchType;
	private String dialogCode;
	private boolean activeOnly;
	private EmployeeFunction employeeFunction = null;
	private boolean filterForActivePlantAndDialog;
	private long filterForActivePlantAndDialogSpecificPlantID;
	private boolean filterActiveSet = false;
	private boolean filterOnPlantSet = false;
	/**
	 * A negative value means no single employee number is singled out; the first constructor sets
	 * -1, and setEmployeeNumberAllowed stores a specific number.
	 */
	protected long employeeNumberAllowed = -2;
	/**
	 * Set when the allowed number was found only by a fallback query that ignores plant, activity
	 * and dialog filters.
	 */
	protected boolean employeeDoesNotCorespond;
	private boolean changeBackgroundColorOnInactive;
	private boolean showInactiveBackgroungColor;
	private boolean filterForNotEmptyEmail;
	private Employee previousEmployee;
	
    // currently displayed dialog
    private JABSOptionPanel dlg2;

    /**
     * Taken from the settings when the field is built; createSelectionCriteriaFromFilters uses it
     * for the current-plant condition, and setCurrentPlant can replace it.
     */
    private Plant currentPlant = ABSSettings.getCurrentBusinessUnit().getPlant();
    
    // used to avoiding requesting from server if employee number did not change
    private String prevEmployeeNumber;
    private PersistentObject prevPo;

    /**
     * Public constructor.
     *
     * @param dialogCode Dialog code used for filtering; it is wrapped in single
     *                        quotes, so more codes can be passed like this:
     *                        <code>"Dialog1', 'Dialog2"</code>.
     *                        If <code>null</code> is passed then no filtering by
     *                        dialog code is used at all.
     */
    public JABSEmployeeSearchField(String dialogCode) {
        // Wrapping in quotes turns "A" into "'A'", so the value can be passed as a quoted list to
        // the server query.
        this.dialogCode = dialogCode;
        if(this.dialogCode != null){
        	this.dialogCode = "'" + this.dialogCode + "'";
        }
        setErrorMessageNotFound(res.getString("msgErrorMessageNotFound"));
        setTitle(strTitle);
        setFaddingLabelText(fdTitle);
        setNoOfChars(9);
        setAllowOnlyDigits(true);
        setInnerFaddingLabelText(res.getString("msgFound"));
        employeeNumberAllowed = -1;
    }
    
    /**
     * Constructor which sets valid dialogCode(s).
     *
     * @param dialogs An <code>ArrayList</code> consisted of Strings which are
     *                Dialog codes. If only one dialog is allowed, then ArrayList
     *                should contain one string, but if more are allowed (this is
     *                case when personal code is wanted also of Employees from
     *                dialog "Dialog2" dialog, then it should contain strings
     *                "Dialog1" and "Dialog2".
     */
    public JABSEmployeeSearchField(ArrayList dialogs) {
        // An empty list returns before anything is set, so dialogCode stays null and none of the
        // titles or input limits are applied.
        if(dialogs.size() == 0)
            return;
        dialogCode = "";

        // Each code gets quotes and a trailing comma, e.g. ["A","B"] gives "'A','B',", and the
        // substring below drops the last comma.
        for(Iterator it = dialogs.iterator(); it.hasNext(); )
            dialogCode += "'" + it.next() + "',";

        dialogCode = dialogCode.substring(0, dialogCode.length() - 1);

        setErrorMessageNotFound(res.getString("msgErrorMessageNotFound"));
        setTitle(strTitle);
        setFaddingLabelText(fdTitle);
        setNoOfChars(9);
        setAllowOnlyDigits(true);
        setInnerFaddingLabelText(res.getString("msgFound"));
    }

	/**
	 * The choice is recorded only as a flag here; it reaches the query through
	 * createSelectionCriteriaFromFilters and reaches an already created dialog through the cast
	 * call.
	 */
	public void setFilterForCurrentPlantOnly(boolean searchForCurrentPlant) {
		plantSearchType = searchForCurrentPlant ? PLANT_SEARCH_TYPE_CURRENT_PLANT
				: PLANT_SEARCH_TYPE_ALL_PLANTS;
		filterOnPlantSet = true;
		if (dialog != null) {
			((JABSEmployeeSearchDialog) dialog)
					.restrictForCurrentPlantOnly(searchForCurrentPlant);
		}
	}

	public boolean isFilterForCurrentPlantOnly() {
		return plantSearchType == PLANT_SEARCH_TYPE_CURRENT_PLANT;
	}

	/**
	 * filterActiveSet marks the filter as explicitly chosen, so actionsAfterCreatingDlg and the
	 * criteria builder act on it even when active is false.
	 */
	public void setFilterForActiveOnly(boolean active) {
		this.activeOnly = active;
        filterActiveSet = true;
        if(dialog != null)
        	((JABSEmployeeSearchDialog)dialog).restrictForActiveOnly(active);
    }

	public boolean isFilterForActiveOnly() {
		return this.activeOnly;
	}
	
	/**
	 * Turning this on also turns on the active-only filter, and turning it off clears it.
	 */
	public void setFilterForActivePlantAndDialog(boolean b){
		this.filterForActivePlantAndDialog = b;
		this.setFilterForActiveOnly(b);
	}  

	/**
	 * A positive plant ID enables the combined plant-and-dialog filter for that plant; zero or a
	 * negative value disables it, and the lookup then falls back to the current business unit's
	 * plant.
	 */
	public void setFilterForActivePlantAndDialogSpecificPlant(long plantID){
		this.filterForActivePlantAndDialogSpecificPlantID = plantID;
		if(plantID>0){
			this.setFilterForActivePlantAndDialog(true);
		}else{
			setFilterForActivePlantAndDialog(false);
		}
	}
    /**
     * Passing null clears the function filter; an existing dialog is updated straight away.
     */
    public void setFilterForEmployeeFunction(EmployeeFunction ef) {
        if(ef == null)
            this.employeeFunction = null;
        else
            this.employeeFunction = ef;

        if(dialog != null)
            ((JABSEmployeeSearchDialog)dialog).restrictForEmployeeFunction(ef);
    }

    public boolean isFilterForEmployeeFunction() {
        return (this.employeeFunction != null);
    }
    
    /**
     * Produces one asterisk per character of the number's decimal form, e.g. 12345 gives "*****".
     */
    public String showAsterix(long employeeNumber) {
		StringBuffer secretNumber = new StringBuffer("");
		for (int i = 0; i < String.valueOf(employeeNumber).length(); i++) {
			secretNumber.append("*");
		}
		return secretNumber.toString();
	}

    /**
     * Casts po to Employee, so any non-null object passed in must be an Employee.
     */
    @Override
    public void setPersistentObject(PersistentObject po) {
        this.po = po;
        Employee emp = (Employee) po;
		if(isAsterixAllowed()) {
    		// Both branches show an empty code for null or for employee number 0; otherwise the
    		// number is masked or shown in full.
    		setDisplayedCode((po == null || ((Employee) po).getEmployeeNumber() == 0) ? ""
    				: showAsterix(((Employee) po).getEmployeeNumber()));
    	} else {
    		setDisplayedCode((po == null || ((Employee) po).getEmployeeNumber() == 0) ? ""
    				: Long.toString(((Employee) po).getEmployeeNumber()));
    	}
        setDisplayedDescription((po == null) ? null : ((Employee)po).getName());
        ((JABSSearchField.ABSSearchControlEditor)editor).setItemFocusLost();
        // The default colour is applied first, so the inactive colour set below can overwrite it.
        setDefaultColor(searchField.isEnabled());
        
        showInactiveBackgroungColor = false;
        
        // Inactive colouring needs the option, an employee flagged to display as inactive, an
        // enabled field, and either no specific allowed number or an exact match with it.
        if(isChangeBackgroundColorOnInactive() && shouldDisplayInactive(emp) && isEnabled()) {
        	if(emp != null && (employeeNumberAllowed < 0 || emp.getEmployeeNumber() == employeeNumberAllowed)) {
        		showInactiveBackgroungColor = true;
        		setEditorBackgroundColor(ABSSettings.COLOR_INACTIVE);
        	}
        }

        if (isNotNull() && (po == null)) {
            setEditorForegroundColor(notNullColor);
        }
        
        // Only employees with a positive ID are cached, so a later lookup of the same number
        // returns prevPo without a server call.
        if (emp != null && emp.getID() > 0) {
        	this.prevEmployeeNumber = String.valueOf(emp.getEmployeeNumber());
        	this.prevPo = po;
        }
    }

    protected boolean shouldDisplayInactive(Employee emp) {
    	return emp != null && emp.isDisplayInactive();
    }
    
    public void setDefaultColor(boolean b) {
        if (!b) {
            setEditorBackgroundColor(bgColorDisabled);
        } else {
            setEditorBackgroundColor(bgColor);
        }
    }

    @Override
    public void setEnabled(boolean b) {
        // setDefaultColor resets the background, so the inactive colour has to be reapplied
        // afterwards.
        super.setEnabled(b);
		setDefaultColor(b);
		if (showInactiveBackgroungColor) {
			setEditorBackgroundColor(ABSSettings.COLOR_INACTIVE);
		}

        // Restores the placeholder colour when the field still shows the not-null text.
        if((getDisplayedText() != null) && getDisplayedText().equals(notNullText))
            setEditorForegroundColor(notNullColor);
    }


    /**
     * Eight columns for model indexes 0 to 7 with fixed widths in pixels, used when no saved grid
     * layout exists or the saved one fails.
     */
    private TableColumnModel getDefaultColumns() {
        DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();
        tcmDefault.addColumn(new TableColumn(0, 50));
        tcmDefault.addColumn(new TableColumn(1, 50));
        tcmDefault.addColumn(new TableColumn(2, 80));
        tcmDefault.addColumn(new TableColumn(3, 80));
        tcmDefault.addColumn(new TableColumn(4, 70));
        tcmDefault.addColumn(new TableColumn(5, 70));
        tcmDefault.addColumn(new TableColumn(6, 60));
        tcmDefault.addColumn(new TableColumn(7, 80));
        return tcmDefault;
    }

	@Override
	public void installDefaultforDialog() {
		if (tblSearchResultsModel != null) {
            tblSearchResults.setModel(tblSearchResultsModel);
			tableSorter = (ABSTableSorter) tblSearchResults.getModel();

            if (dialog.getGridInfo() == null) {
                tableColumnModel = getDefaultColumns();
                tblSearchResults.setColumnModel(tableColumnModel);
            } else {
                // If the saved layout cannot build a column model for the current column count,
                // the defaults are used and the saved layout is deleted so it is not tried again.
                try {
                    tableColumnModel = this.dialog.getGridInfo()
                                                       .getTableColumnModel(tblSearchResultsModel.getColumnCount());
                    tblSearchResults.setColumnModel(tableColumnModel);
                } catch (Exception e) {
                    tableColumnModel = getDefaultColumns();
                    tblSearchResults.setColumnModel(tableColumnModel);
                    dialog.deleteSavedGridInfo();
                }
            }
		}
        // Runs whether or not a model exists, replacing the table with a new one built from the
        // current model and column model, and taking the sorter from it.
        tblSearchResults = new JABSTable(tblSearchResultsModel, tableColumnModel);
        tableSorter = (ABSTableSorter) tblSearchResults.getModel();
	}

    /**
     * The five labels are in the same order as the indexes handled by getPropertyNameForListIndex,
     * so the two must change together.
     */
    public void addRowsInListModel() {
		try {
            columnSelectionModel.removeAllElements();
            columnSelectionModel.addElement(res.getString("colSrchEmplSearchName"));
            columnSelectionModel.addElement(res.getString("colSrchEmplName"));
            columnSelectionModel.addElement(res.getString("colSrchEmplNr"));
            columnSelectionModel.addElement(res.getString("colSrchFunction"));
            columnSelectionModel.addElement(res.getString("colSrchFunctionDesc"));
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public void initTableModel() {
        tblSearchResultsModel = new SearchEmployeeTableModel();
    }

    /**
     * Maps a criteria row to the query property name; any index outside 0 to 4 throws.
     */
    public String getPropertyNameForListIndex(int selectionCriteriaRow) {
        switch (selectionCriteriaRow) {
            case 0:
                return "searchname";
			case 1:
				return "name";
			case 2:
                return "number";
            case 3:
                return "FUNCTIONCODE";
			case 4:
				return "FUNCTIONDESC";
			default:
				throw new IllegalArgumentException(res.getString("msgEmployee_search_field") + selectionCriteriaRow);
		}
    }
    
    @Override
    public void addRowsInTableModelForCondition(CallbackObject pl,
													SelectionCriteria sc) throws Exception {
        // Result rows come back in a remote data container that destroyDataRemoteContainer later
        // releases.
        setRemoteDataContainer(ProxyAppServer.getInstance().getPlantMgr().getEmployeeSRCDataContainer(pl, sc, this.dialogCode));
    }

	@Override
	public SelectionCriteria createSelectionCriteriaFromFilters() {
		SelectionCriteria sc;
		// Additional criteria are copied before use so that conditions added here do not build up
		// on the shared object across calls.
		if (getAdditionalSelectionCriteria() == null) {
			sc = new SelectionCriteria();
		} else {
			sc = (SelectionCriteria) getAdditionalSelectionCriteria().makeCopy();
		}
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		// The active filter compares dateactive and dateinactive with today's date.
		if (this.filterActiveSet && this.isFilterForActiveOnly()) {
            sc.addCondition("dateactive", 5, today, 9);
            sc.addCondition("dateinactive", 4, today, 9);
		}
		// if the plantfilter was set and if it is set to The Current Plant only
		if (this.filterOnPlantSet) {
			if (this.isFilterForCurrentPlantOnly()) {
				sc.addCondition("plant_id", 1, Long.valueOf(currentPlant.getID()), 9);
			} else {
				// When all plants are allowed, a WORKSPOT condition is added instead; its presence
				// also stops getPersistentObjectForCode from adding a plant_id default.
				sc.addCondition("WORKSPOT", 1, Integer.valueOf(1), 9);
			}
		}
		if(filterForNotEmptyEmail){
			sc.addCondition("EMPL_EMAIL", 14, null, 9);
		}
		return sc;
	}

	@Override
	public PersistentObject getPersistentObjectForCode(String employeeNumber) {
		return getPersistentObjectForCode(employeeNumber, true);
	}

	/**
	 * Lookup order: close an open dialog, replace a masked entry with the stored secret value,
	 * return the cache on an unchanged number, reject empty or non-digit input, build criteria,
	 * query, then fall back or report on a warning.
	 */
	public PersistentObject getPersistentObjectForCode(String employeeNumber, boolean showErrorMessage) {
		if(dlg2 != null)
			dlg2.actionClose();
		// A leading asterisk means the editor shows a masked value; the saved secret value wins,
		// and the live secret value is used only when none is saved.
		if(employeeNumber != null && !employeeNumber.isEmpty() && employeeNumber.charAt(0) == '*') {
			if (((JABSStringTextField)getEditor().getEditorComponent()).getSavedSecretValue() != null 
					&& !((JABSStringTextField)getEditor().getEditorComponent()).getSavedSecretValue().isEmpty()) {
				employeeNumber = ((JABSStringTextField)getEditor().getEditorComponent()).getSavedSecretValue();
			} else {
				employeeNumber = ((JABSStringTextField)getEditor().getEditorComponent()).getSecretValue();
			}
		}
		// Repeating the last number, including null after null, returns prevPo even if the earlier
		// lookup failed and left it null.
		if((prevEmployeeNumber == null && employeeNumber == null)
				|| (prevEmployeeNumber != null && prevEmployeeNumber.equals(employeeNumber))) {
			return prevPo;
		}
		if (employeeNumber == null || employeeNumber.trim().equals("")) {
			prevEmployeeNumber = null;
			prevPo = null;
			return null;
		}
		// The first non-digit shows an error, returns focus to the editor and returns null,
		// leaving the cache as it was.
		if(employeeNumber != null && employeeNumber.charAt(0) != '*') {
			char[] source = employeeNumber.toCharArray();
			for (int i = 0; i < employeeNumber.length(); i++) {
				if (!Character.isDigit(source[i])) {
					JOptionPane.showMessageDialog(this, 
							res.getString("msgEmployeeDigit") + " " + employeeNumber, res.getString("msgError"), 
							JOptionPane.ERROR_MESSAGE);
					((JABSTextField) this.getEditor().getEditorComponent()).grabFocus();
					return null;
				}
			}
		}
		// Recorded before the query, so a failed query is also cached as that number with a null
		// result.
		prevEmployeeNumber = employeeNumber;
		SelectionCriteria sc = createSelectionCriteriaFromFilters();
		if (sc == null) {
			sc = new SelectionCriteria();
		}
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		// The combined filter discards every condition built so far and sends one condition
		// holding plant ID, today's date as a long and the quoted dialog codes.
		if(filterForActivePlantAndDialog){
			sc = new SelectionCriteria();
			ArrayList values = new ArrayList();
			long plantID = filterForActivePlantAndDialogSpecificPlantID;
			if(plantID <=0){
				plantID = ABSSettings.getCurrentBusinessUnit().getPlant().getID();
			}
			values.add(Long.valueOf(plantID));
			values.add(Long.valueOf(ABSUtil.fromDateToLong(today)));
			values.add(dialogCode);
			sc.addCondition("filterForActivePlantAndDialog", 1, values, 9);
		}
		// Without the combined filter or any plant or WORKSPOT condition, the search is limited to
		// the current business unit's plant.
		if(!filterForActivePlantAndDialog && sc.getConditionForField("plant_id") == null 
				&& sc.getConditionForField("WORKSPOT") == null) {
		 sc.addCondition("plant_id", 1, 
				Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
		}
		sc.addCondition("number", 1, employeeNumber, 9);
        // Asks the server for the first matching record only; the code uses element 0 of the
        // result.
        sc.addCondition("justFirstRecord", 1, true, 9);
        if(filterForNotEmptyEmail){
			sc.addCondition("EMPL_EMAIL", 14, null, 9);
		}
        this.employeeDoesNotCorespond = false;
        ArrayList collection = null;
        try {
			collection = ProxyAppServer.getInstance().getPlantMgr().getAllEmployeesForSearchField(null, sc, dialogCode);
		} catch (ServerArchipelException sae) {
			// A warning means the number exists but fails the other conditions; only the allowed
			// number is retried without filters or dialog code, and any other number is reported
			// if showErrorMessage is set.
			if (((Object) sae) instanceof WarningException) {// if the employees exists but not 
				// fulfilling other (non-basic) conditions like plant_ID/active/(dialogCode)
				if(employeeNumberAllowed == ABSUtil.toLong(employeeNumber, -999)) {
					SelectionCriteria sc2 = new SelectionCriteria();
			        sc2.addCondition("number", 1, employeeNumber, 9);
			        sc2.addCondition("justFirstRecord", 1, true, 9);
		
			        try {
						collection = ProxyAppServer.getInstance().getPlantMgr().getAllEmployeesForSearchField(null, sc2, null);
					} catch (Exception ex) {
						ExceptionHandler.handle(ex);
						prevPo = null;
						return null;
					}
					if (collection != null && collection.size() >= 1) {
						// Marks that the employee was found only by ignoring the filters, so
						// callers can tell it apart from a normal match.
						employeeDoesNotCorespond = true;
						prevPo = (Employee) collection.get(0);
						return prevPo;
					}
			        
					prevPo = null;
					return null;
				} else if(showErrorMessage) {
					JOptionPane.showMessageDialog(this, 
							res.getString("msgEmployee") + " " + 
							(isAsterixAllowed() ? "" : employeeNumber) + " " +
							res.getString("msgReasonsNotFound") + 
							sae.getMessage(), res.getString("msgWarning"), 
							JOptionPane.ERROR_MESSAGE);
				}
			} else {
				ExceptionHandler.handle(sae);
			}
			((JABSTextField) this.getEditor().getEditorComponent()).grabFocus();
			prevPo = null;
			return null;
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			prevPo = null;
			return null;
		}
        if (collection != null && collection.size() >= 1) {
        	prevPo = (Employee) collection.get(0);
        	return prevPo;
        }
        
        prevPo = null;
        return null;
	}
	
	public Employee getSelectedEmployee() {
		return (Employee) po;
	}
    
    @Override
    public JABSSearchDialog createDialog() {
        
        // A new search dialog closes any open option panel and disables the field; the subclassed
        // dialog calls setOnTop(true) after closing.
        if(dlg2 != null)
            dlg2.actionClose();
        setEnabled(false);
        return new JABSEmployeeSearchDialog(this, createDummyFrame(), dialogCode) {
            @Override
            public void close_Dialog(int selectedRow) {
            	super.close_Dialog(selectedRow);
            	
            	JABSEmployeeSearchField.this.setOnTop(true);
            }
        };
    }
    
	@Override
	public void actionDestroy() {
		this.actionDestroy(false);
	}
	
	@Override
	public void actionDestroy(boolean jpoPool) {
		super.actionDestroy(jpoPool);
		if(dlg2 != null){
			dlg2.dispose();
		}
	}
	
	public void resetPreviousEmployee() {
		previousEmployee = null;
	}
	
	/**
	 * Filters set before the dialog existed are applied here; only those explicitly set or
	 * non-null are pushed.
	 */
	@Override
	public void actionsAfterCreatingDlg() {
		// here we will restrict the filtration in the dialog for the
		// active, employee function and current plant
    	if(filterActiveSet) {
    		((JABSEmployeeSearchDialog)dialog).restrictForActiveOnly(activeOnly);
	    }
    	if(this.isFilterForEmployeeFunction()) {
	        ((JABSEmployeeSearchDialog) dialog).restrictForEmployeeFunction(this.employeeFunction);
		}
    	if(filterOnPlantSet) {
    		((JABSEmployeeSearchDialog)dialog).restrictForCurrentPlantOnly(isFilterForCurrentPlantOnly());
	    }
    	
    	setOnTop(false);
	}
    
    /**
     * Hook that subclasses can override; the dialog calls it with false after creation and with
     * true after closing.
     */
    public void setOnTop(boolean onTop) {
    	// does nothing here
    }
    
    /**
     * Returns the employee with the lowest or highest number under the current filters, taking the
     * first record in ascending or descending order; any failure returns null.
     */
    public PersistentObject getMinMaxValue(boolean min) {
    	SelectionCriteria sc = createSelectionCriteriaFromFilters();
        sc.addCondition("justFirstRecord", 1, true, 9);
        sc.addCondition("orderByColumnName", 1, "number", 9);
        sc.addCondition("orderType", 1, min ? "ASC" : "DESC", 9);
    	
        ArrayList collection = null;
        try {
			collection = ProxyAppServer.getInstance().getPlantMgr().getAllEmployeesForSearchField(null, sc, dialogCode);
		} catch (Exception ex) {
			return null;
		}
        if (collection != null && collection.size() >= 1) {
        	return (Employee) collection.get(0);
        }
        
        return null;
    }

    @Override
    protected void destroyDataRemoteContainer() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().destroyEmployeeSRCDataContainer();
    }
    

	/**
	 * A positive number triggers an immediate lookup that fills the cache and
	 * employeeDoesNotCorespond; zero or less only clears that flag.
	 */
	public void setEmployeeNumberAllowed(long employeeNumberAllowed) {
		this.employeeNumberAllowed = employeeNumberAllowed;
		if(employeeNumberAllowed > 0){
			this.getPersistentObjectForCode(String.valueOf(employeeNumberAllowed));
		}else{
			employeeDoesNotCorespond = false;
		}
	}

	public boolean isChangeBackgroundColorOnInactive() {
		return changeBackgroundColorOnInactive;
	}

	public void setChangeBackgroundColorOnInactive(boolean changeBackgroundColorOnInactive) {
		this.changeBackgroundColorOnInactive = changeBackgroundColorOnInactive;
	}

	public void setCurrentPlant(Plant currentPlant) {
		this.currentPlant = currentPlant;
	}
	
	public Plant getCurrentPlant(){
		return currentPlant;
	}

	public boolean isFilterForNotEmptyEmail() {
		return filterForNotEmptyEmail;
	}

	public void setFilterForNotEmptyEmail(boolean filterForNotEmptyEmail) {
		this.filterForNotEmptyEmail = filterForNotEmptyEmail;
	}
}
