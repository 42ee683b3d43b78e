package obvatia.bl.billing;
import obvatia.bl.GenericService;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class BillingService extends GenericService {
	
	private IPDARTransaction pdARTransaction;
	private IPDReasonCode pdReasonCode;

	public ARAgingControlDTO populateAgeAmounts(ArrayList data, Date refferenceDate) throws obvatia.exceptions.ServerArchipelException{
		// An empty or null list yields a DTO whose amounts have not been set.
		if(data == null || data.size() == 0) return new ARAgingControlDTO();
		
		// With no reference date, ages are measured from the current system time.
		Date currentDate = refferenceDate == null ? new Date(System.currentTimeMillis()) : refferenceDate;
		Date dueDateMin = null;

		boolean isAMM = isAMM(); 
		
		double am_current = 0 ,
			   am_30days = 0,
			   am_60days = 0,
			   am_90days = 0,
			   am_unapplied = 0,
			   am_120days = 0;
		
		Date startDate = null;
		Date startDate30 = null;
		Date startDate60 = null;
		Date startDate90 = null;
		
		int currentMonth = ABSUtil.getMonthNumber(currentDate);
		int currentYear = ABSUtil.getYearNumber(currentDate);
		int settingAragingMethod = 1;
		
		settingAragingMethod = getARAggingMethod();
		if(settingAragingMethod == 2){
			// Method 2 ages by calendar months: the first days of the previous four months
			startDate = getStartDate(1, currentMonth, currentYear);
			// Each boundary is the first day of a month; with a current month of March, the four
			// boundaries are 1 Feb, 1 Jan, 1 Dec and 1 Nov of the prior year.
			startDate30 = getStartDate(2, currentMonth, currentYear);
			startDate60 = getStartDate(3, currentMonth, currentYear);
			startDate90 = getStartDate(4, currentMonth, currentYear);
		}
		
		long age;
		

		Iterator it = data.iterator();
		while(it.hasNext()){
			ARTransaction at = (ARTransaction)it.next();
			
			// The open balance is the amount minus everything applied to it; debits feed the age
			// buckets and credits feed the unapplied total.
			double amount = at.getAmount() - at.getTotalAppliedAmount();
			if(settingAragingMethod == 1) {
				// Integer division truncates partial days, so a transaction 29.9 days old still
				// counts as 29 days and stays in the current bucket.
				age = (currentDate != null && at.getArtransactionDate() != null)? (currentDate.getTime() - at.getArtransactionDate().getTime())/(1000*60*60*24) : 0;
				
				if(at.getDebitCredit().equals("D")){
					am_current += age < 30 ? amount : 0;
					am_30days += age >= 30 && age < 60 ? amount : 0;
					am_60days += age >= 60 && age < 90 ? amount : 0;
					am_90days += age >= 90 && age < 120 ? amount : 0;
					am_120days += age >= 120 ? amount : 0;
				}
			} else if(settingAragingMethod == 2) {
				if(at.getDebitCredit().equals("D")){
					// A strict comparison means a transaction dated exactly on the boundary falls
					// into the older bucket, not the current one.
					if(ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate) > 0){
						am_current += amount;
					} else if(ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate30) > 0 && ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate) <= 0){	
						am_30days += amount;
					} else if(ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate60) > 0 && ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate30) <= 0){
						am_60days += amount;						
					} else if(ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate90) > 0 && ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate60) <= 0){
						am_90days += amount;
					} else if(ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate90) <= 0 ){
							am_120days += amount;
					}
				}
			} else {
				// Any setting other than 1 or 2 ages by due date, taking the transaction date when
				// there is no invoice header.
				Date dueDate = null;
				
				if(at.getInvoiceHeader() == null){
					dueDate = at.getArtransactionDate();
				}else{
					dueDate = at.getInvoiceHeader() != null ? at.getInvoiceHeader().getPaymentTermsDueDate() : null;
				}
				// Transactions without a due date are skipped entirely, so their credits are never
				// added to the unapplied amount either.
				if(dueDate == null) continue;
				
				// Min due date is needed for the AMM client only
				if(isAMM){
					try{
						Date dueDateSql = new Date(dueDate.getTime());
						dueDateMin = dueDateMin == null ? dueDateSql : ABSUtil.getMinDate(dueDateMin, dueDateSql);
					}catch(Exception ex){}
				}
					
				age = ABSUtil.getNoDaysInBetween(currentDate, dueDate);
					
				// A due date on or after the reference date counts as current whatever the day
				// count is.
				boolean currentDayMinor = ABSUtil.compareSQLDates(currentDate, dueDate) <= 0;
				if(at.getDebitCredit().equals("D")){
					am_current += currentDayMinor ? amount : 0;
					am_30days += !currentDayMinor && age <= 30L ? amount : 0;
					am_60days += !currentDayMinor && (age > 30L && age <= 60L) ? amount : 0;
					am_90days += !currentDayMinor && (age > 60L && age <= 90L) ? amount : 0;
					am_120days += !currentDayMinor && age > 90L ? amount : 0;
				}
			}
			// Credits are added up the same way under all three methods, after the bucket step.
			if(at.getDebitCredit().equals("C")) {
				am_unapplied += amount;
			}				
		}
		
		ARAgingControlDTO arAgingControlDTO = new ARAgingControlDTO();
		arAgingControlDTO.setAmountCurrent( am_current );
		arAgingControlDTO.setAmount30( am_30days );
		arAgingControlDTO.setAmount60( am_60days );
		arAgingControlDTO.setAmount90( am_90days );
		arAgingControlDTO.setAmount120( am_120days );
		arAgingControlDTO.setAmountUnapplied( am_unapplied );
		if(isAMM){
			arAgingControlDTO.setDueDateMin(dueDateMin);
		}
		
		return arAgingControlDTO;
	}
	
	
	public ArrayList getARTransForAragingControl(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList data = null;
		try{
		    data = pdARTransaction.getARTransForAragingControl(sc);
		}catch(ServerArchipelException e){
		    // A failed lookup yields null rather than an empty list, so callers must check for
		    // null.
		    data = null;
		    ExceptionHandlerServer.handle(e);
		}
		return data;
	}

	 public boolean isAMM() throws ServerArchipelException{
	    	boolean isAMM = false;
	    	try{
	    		// A failure to read the company name is reported and treated as a non-AMM company.
	    		isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
	    	}catch(Exception ex){
				isAMM = false;
				ExceptionHandlerServer.handle(ex);
			} 	
			return isAMM;
	    }

	 public int getARAggingMethod() throws ServerArchipelException{
		 		 
		 try{
			 // Falls back to method 1 when the setting cannot be read; the error is still passed
			 // to the handler.
			 return AppServer.getIntSettingValue("ARAGINGMETHOD");
		 } catch(Exception ex){
			 ExceptionHandlerServer.handle(ex, "Error getting ARAGINGMETHOD System setting", getSession()); 
		 }
		 return 1;
	 }	 

	 /**
	  * Returns the first day of the month that lies <code>minus</code> months before the given month.
	  */
	 public Date getStartDate(int minus, int currentMonth, int currentYear){
		// A month of zero or less wraps into the previous year; with currentMonth 2 and minus 3,
		// month becomes 11 of currentYear - 1.
		int month = currentMonth - minus;
		int year = currentYear;
		if(month <= 0){
			month = 12 + month;
			year = currentYear - 1;
		}
		// The month is passed as month - 1, which is zero-based, so January is 0.
		return ABSUtil.getDateFromYearMonthDay(year, month - 1, 1);
	 }
	     
		
		/**
		 * Returns the adjustment reason of the first invoice in the list.
		 */
		public ReasonCode getAdjustmentReasonForStop( ArrayList invoiceList ) throws Exception {
			if ( invoiceList == null || invoiceList.size() == 0 ) return null;
			InvoiceHeaderXML invoiceXML = (InvoiceHeaderXML) invoiceList.get(0);
			if ( invoiceXML == null ) return null;
			return getAdjustmentReason(invoiceXML.getAdjustmentReasonCode());

		}

		/**
		 * Looks up the reason code with the given code; throws if none is found.
		 */
		public ReasonCode getAdjustmentReason(String reasonCode) throws Exception {
			if ( reasonCode == null || reasonCode.trim().equals("") ) return null;
			SelectionCriteria sc = new SelectionCriteria();
			// Only the first match is used when several reason codes share the code.
			sc.addCondition("code", 1, reasonCode, 9);
			ArrayList reasonCodes = pdReasonCode.getCollection(sc);
			if ( reasonCodes != null && reasonCodes.size() > 0 ) {
				return (ReasonCode) reasonCodes.get(0);
			} else {
				throw new Exception("Reason code " + reasonCode + " not found !");						
			}
		}

	
}
