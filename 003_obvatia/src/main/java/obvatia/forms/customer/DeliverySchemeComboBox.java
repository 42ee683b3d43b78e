/*
 * Swing combo box that lists delivery schemes through a code and description table model. The
 * factory methods build it: createComboBox loads every scheme from the contract manager at once,
 * while createEmptyComboBox leaves the model empty until a refresh call. Each refresh overload
 * replaces the model's rows with the result of a different server query and clears the rows if the
 * query throws. The selection and lookup helpers then search whatever rows the model holds at that
 * moment.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.dto.customer.DeliverySchemeProceduresUtil;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class DeliverySchemeComboBox extends JABSComboBox{
	private POCodeMLDescriptionTableModel model;
	private ArrayList allInfo;

	private int previousYear;
	private int previousWeek;

	DeliverySchemeComboBox(POCodeMLDescriptionTableModel model) {
		this(model, false);
	}

	DeliverySchemeComboBox(POCodeMLDescriptionTableModel model,
			boolean optimisedCombo) {
		super(model);
		this.model = model;
		// optimiseCombo is an inherited field. When it is true, refresh reuses the cached allInfo
		// list (if one is set) instead of querying the server again.
		this.optimiseCombo = optimisedCombo;

		this.previousYear = Integer.MIN_VALUE;
		this.previousWeek = Integer.MIN_VALUE;

	}

	public static DeliverySchemeComboBox createComboBox() {
		return createComboBox(false);
	}

	public static DeliverySchemeComboBox createComboBox(boolean optimisedCombo) {
		POCodeMLDescriptionTableModel myModel = new POCodeMLDescriptionTableModel(
				true);
		DeliverySchemeComboBox cmbDeliveryScheme = new DeliverySchemeComboBox(
				myModel, optimisedCombo);
		cmbDeliveryScheme.refresh();
		return cmbDeliveryScheme;
	}

	/**
	 * The model stays empty until one of the refresh overloads is called.
	 */
	public static DeliverySchemeComboBox createEmptyComboBox() {
		POCodeMLDescriptionTableModel myModel = new POCodeMLDescriptionTableModel(
				true);
		return new DeliverySchemeComboBox(
				myModel);
	}

	/**
	 * A scheme is valid for a week only if that week is one of its delivery weeks for the year. A
	 * frequency of zero or less, a year of zero or less, or a negative offset is rejected before
	 * any server call. If the week lookup throws, the exception is handled and false is returned.
	 */
	private boolean isValidDS(int year, DeliveryScheme ds, int weekStart){
		if (ds.getFrequency()<=0||
			    year<=0||
				ds.getOffsetWeek()<0){
			return false;
		}
		
		ArrayList delWeeks = null;
		try{
	         // The client locale is saved before the delivery-week query and restored after it, so
	         // the server call does not leave the client in a different locale.
	         Locale currentLocale = DeliverySchemeProceduresUtil.preserveCurrentClientLocale(ProxyAppServer.getInstance());
	         delWeeks = DeliverySchemeProceduresUtil.getDeliveryWeeksForYear(ProxyAppServer.getInstance(), year, ds.getFrequency(), ds.getOffsetWeek());
	         DeliverySchemeProceduresUtil.restoreCurrentClientLocale(currentLocale);   
	         
		    boolean isValid = false;
		    if (delWeeks!=null && delWeeks.size()>0){
		    	Iterator it = delWeeks.iterator();
		    	Integer weekNo = null;
		    		// The scan stops at the first week equal to or greater than weekStart. For
		    		// example, with weeks [3, 7, 11], weekStart 7 matches and gives true, and
		    		// weekStart 5 stops at 7 and gives false. If weekStart is greater than every
		    		// week, the loop ends with false.
		    		while (it.hasNext()){
		    			 weekNo = (Integer)it.next();
		    			if (weekStart==weekNo.intValue()){
		    				isValid = true;
		    				break;
		    			}else if (weekStart<weekNo.intValue()){
		    				isValid = false;
		    				break;
		    			}
		    		}
		    }
		    return isValid;
		}catch (Exception e){
			ExceptionHandler.handle(e);
			return false;
		}
	}

	public void refresh() {
		this.refresh(-1, -1);
	}

	/**
	 * A year and week of -1 each, as passed by the no-argument refresh, mean no filtering.
	 * Otherwise every scheme is kept only if isValidDS accepts it for that year and week.
	 */
	public void refresh(int year, int week) {
		ArrayList delArray = null;
		try {
			if (this.optimiseCombo) {
				 
				if (allInfo != null) {
					delArray = this.allInfo;
				} else {
					delArray = ProxyAppServer.getInstance().getContractMgr()
							.genericGetAll(null, DeliveryScheme.class);
				}
			} else {
				delArray = ProxyAppServer.getInstance().getContractMgr()
						.genericGetAll(null, DeliveryScheme.class);
			}
			if (year!=-1 && week!=-1 && delArray!=null && delArray.size()!=0){
				Iterator it = delArray.iterator();
				ArrayList validDelArray = new ArrayList();
				while (it.hasNext()){
					DeliveryScheme ds = (DeliveryScheme)it.next();
					if (isValidDS(year, ds, week)){
						validDelArray.add(ds);		
					}
				}
				// This can set an empty list when no scheme delivers in the requested week.
				model.setDataArray(validDelArray);				
			}else{
				model.setDataArray(delArray);	
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			model.removeAllRows();
		}
	}

	public void setDefaultDeliveryScheme() {
		ArrayList data = model.getDataArray();
		if (data == null || data.size() == 0)
			return;
		Iterator it = data.iterator();
		while (it.hasNext()) {
			DeliveryScheme ds = (DeliveryScheme) it.next();
			if (ds.isDefault()) {
				this.setSelectedItem(ds);
				break;
			}
		}
	}

	/**
	 * Selects the first row whose frequency equals the argument. If no row matches, the current
	 * selection is left as it is.
	 */
	public void setDefaultDeliverySchemeFromFreq(int frequency){
		ArrayList data = model.getDataArray();
		if (data == null || data.size() == 0)
			return;
		Iterator it = data.iterator();
		while (it.hasNext()) {
			DeliveryScheme ds = (DeliveryScheme) it.next();
			if (ds.getFrequency() == frequency ) {
				this.setSelectedItem(ds);
				break;
			}
		}
	}

	public void clear() {
		this.model.removeAllRows();
	}

	@Override
	public void setSelectedItem(Object anObject) {
		super.setSelectedItem(anObject);
	}

	/**
	 * Loads the schemes returned for the four given ids. If the call fails, the model is cleared.
	 */
	public void refresh(long dipID, long prodID, long sizeID, long fmID) {
		ArrayList delArray = null;
		try {

			delArray = ProxyAppServer.getInstance().getDeliveryMgr()
					.getDeliverySchemesThroughPLPDP(dipID, prodID, sizeID, fmID);

			model.setDataArray(delArray);

		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			model.removeAllRows();
		}
	}

	/**
	 * Returns the row with the smallest getFrequency value; on a tie, the earliest row wins.
	 * Returns null when the model has no data. Each row is cast to CustomerDeliverySchemePerWeek.
	 */
	public CustomerDeliverySchemePerWeek getMostFrequencyScheme() {

		ArrayList data = this.model.getDataArray();

		CustomerDeliverySchemePerWeek maxDS = null;
		if (data != null) {
			Iterator<CustomerDeliverySchemePerWeek> it = data.iterator();

			while (it.hasNext()) {
				CustomerDeliverySchemePerWeek ds = it.next();
				if (maxDS == null || ds.getFrequency() < maxDS.getFrequency()) {
					maxDS = ds;
				}
			}
		}
		return maxDS;
	}

	/**
	 * Loads the schemes available for the given day and customer. If the call fails, the model is
	 * cleared.
	 */
	public void refreshForExchangeCartDay(long dayID, long customerID) {
		ArrayList delArray = null;
		try {
		
			delArray = ProxyAppServer.getInstance().getDeliveryMgr()
					.getDeliverySchemesForExchangeCartDay(dayID, customerID);
		
			model.setDataArray(delArray);

		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			model.removeAllRows();
		}
	}
	
}
