package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.PlantService;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism {
	
	private int[] lineNoForColumn;
	private ScheduledProcessLogFile logProcessing = null;
	private boolean hasSoilTickets;

	// HUE only
	private boolean forCompanyHUE;


	/**
	 * The price -999 marks a price that was not found; a warning is logged but the line is still
	 * kept if zeroLines is set. A line with a zero price or quantity is kept only when zeroLines
	 * is set.
	 */
	private boolean checkInvoiceLineData(ProxyCallbackProgressListener proxyPL,  Product product, SizeDefinition sizeDefinition, FinishingMethod finMethod, double price, double billQuantity, String priceType, long customerNumber) {
		// The warning reads sizeDefinition and finMethod, so both must be non-null whenever
		// product is non-null.
		if (price == -999d && product != null) {
			showWarningMessage(proxyPL, this.logProcessing, "\t\tCustomer " + customerNumber + ": " + priceType + " price not found for : Product " + product.getCode() + ", Size " + sizeDefinition.getCode() + ", Finishing Method " + finMethod.getCode() + ", Bill Quantity " + billQuantity);
		}
		if (price != 0d && billQuantity != 0.0) {
			return true;
		} else {
			return this.zeroLines;
		}
	}

	/**
	 * Same rule as the product variant: -999 logs a warning, and zero price or quantity keeps the
	 * line only when zeroLines is set.
	 */
	private boolean checkInvoiceLineData(ProxyCallbackProgressListener proxyPL, WeighingCategory wCategory, double price, double billQuantity) {
		if (price == -999d) {
			showWarningMessage(proxyPL, this.logProcessing, "\t\tWeighing price not found for : Weighing category " + wCategory.getCode() + ", Bill Quantity " + billQuantity);
		}
		if (price != 0d && billQuantity != 0.0) {
			return true;
		} else {
			return this.zeroLines;
		}
	}

	/**
	 * Returns the index of the line for this wearer employment in the column mapped to lineSeq
	 * with the same product; otherwise the index of the last line that matched apart from the
	 * product, or -1 if none matched.
	 */
	private int findMatchingLineNumber(WearerEmployment wEmp, ArrayList invoiceLines, int lineSeq, long productID) {
		if (invoiceLines == null || invoiceLines.size() == 0)
			return -1;
		Iterator it = invoiceLines.iterator();
		int index = 0;
		int foundindex = -1;
		while (it.hasNext()) {
			InvoiceLine invoiceLine = (InvoiceLine) it.next();
			if (invoiceLine instanceof InvoiceLineProduct) {
				InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
				// The quantity column indexes lineNoForColumn, so a column outside the array
				// throws.
				if (invoiceLineProduct.getWearerEmployment() != null && invoiceLineProduct.getWearerEmployment().equals(wEmp) && lineNoForColumn[(int)invoiceLineProduct.getInvoiceQtyColumn()] == lineSeq) {
						if (invoiceLineProduct.getProduct().getID() == productID)
							return index;
						else foundindex = index;
				}
			}
			index++;
		}
		return foundindex;
	}

	/**
	 * Sorts the lines, gives them new line numbers and returns the rounded total of the extended
	 * lines. The list is changed in place.
	 */
	private double updateLineNumbers(ArrayList invoiceLines, int decimals, String spChargeAppliedToSpecialCharge) {
		
		if (forCompanyHUE){
			Collections.sort(invoiceLines, new MyHUEInvoiceLineComparator(this.invoiceLineSequences));
 		}else{
			Collections.sort(invoiceLines, new MyInvoiceLineComparator(this.invoiceLineSequences, spChargeAppliedToSpecialCharge));
		}

		int newLineNumber = 0;
		int lastLineNumber = 0;
		int lastType = 0;
		int normal_sequence=0;
	
		double amount = 0.0;
		Iterator it = invoiceLines.iterator();
		while (it.hasNext()) {
			InvoiceLine invoiceLine = (InvoiceLine) it.next();
			// Lines already renumbered share the previous line's old number and type here, so they
			// stay with it; subtype 2 and type 18 lines keep the number set by the line before
			// them.
			if ((lastLineNumber == invoiceLine.getLineNumber()) && (lastType == invoiceLine.getInvoiceLineType().getType())) {
				if (invoiceLine.getInvoiceLineSubType() != 2 && invoiceLine.getInvoiceLineType().getID() != 18) {
					if ((invoiceLine.getInvoiceLineType().getID() == 18) || (invoiceLine.getInvoiceLineType().getID() == 16) || (invoiceLine.getInvoiceLineType().getID() == 17))
                   			newLineNumber++;
					else{ 
							normal_sequence++;
							// Normal lines use their own counter, so a type 16, 17 or 18 block
							// pushed to 8000 or higher does not shift the numbering of later
							// normal lines.
							newLineNumber = normal_sequence; 
					}
				}
			} else {
				if ((invoiceLine.getInvoiceLineType().getID() == 18) || (invoiceLine.getInvoiceLineType().getID() == 16) || (invoiceLine.getInvoiceLineType().getID() == 17))
                   			newLineNumber++;
				else{ 
						normal_sequence++;
						newLineNumber = normal_sequence; }
				
				// Type 18 lines are never numbered below 9500; later type 18 lines count up from
				// there, e.g. 9500, 9501, 9502.
				if ((invoiceLine.getInvoiceLineType().getID() == 18) && (newLineNumber < 9500))
					newLineNumber = 9500;
				
				int startMin = 0, startSpecial = 0;
				// Lines of type 17 start at 8000 and lines of type 16 at 9000 when type 17 comes
				// first in the line sequences, otherwise the other way round
				if (invoiceLineSequences[17] < invoiceLineSequences[16]) {
					startMin = 8000;
					startSpecial = 9000;
				} else {
					startMin = 9000;
					startSpecial = 8000;
				}
				if ((invoiceLine.getInvoiceLineType().getID() == 17) && (newLineNumber < startMin))
					newLineNumber = startMin;
				if ((invoiceLine.getInvoiceLineType().getID() == 16) && (newLineNumber < startSpecial))
					newLineNumber = startSpecial;
				// Only lines that open a new group record their old number, so every following
				// line with the same old number and type joins that group.
				lastLineNumber = invoiceLine.getLineNumber();
			}
			lastType = invoiceLine.getInvoiceLineType().getType();
			invoiceLine.setLineNumber(newLineNumber);

			// Amounts are rounded before summing, so the total equals the sum of the printed line
			// amounts.
			invoiceLine.setAmount(ABSUtil.round(invoiceLine.getAmount(), decimals));
			// Type 14 lines and lines that are not extended are renumbered but left out of the
			// returned total.
			if (invoiceLine.isExtend() && invoiceLine.getInvoiceLineType().getID() != 14)
				amount += invoiceLine.getAmount();
		}
		return amount;
	}

	// Comparator class
	private static class MyInvoiceLineComparator implements Comparator {

		int[] invoiceLineSequences;
		String spCode;

		MyInvoiceLineComparator(int[] invoiceLineSequences) {
			this(invoiceLineSequences, null);
		}

		MyInvoiceLineComparator(int[] invoiceLineSequences, String spCode) {
			// The sequences are copied, so later changes to the generator's array do not affect a
			// running sort.
			this.invoiceLineSequences = new int[invoiceLineSequences.length];
			System.arraycopy(invoiceLineSequences, 0, this.invoiceLineSequences, 0, invoiceLineSequences.length);
			this.spCode = spCode;
		}

		public int compare(Object o1, Object o2) {

			int compValue;
			InvoiceLine invoiceLine1 = (InvoiceLine) o1;
			InvoiceLine invoiceLine2 = (InvoiceLine) o2;

			InvoiceLineType type1 = invoiceLine1.getParentInvoiceLineType() == null ? invoiceLine1.getInvoiceLineType() : invoiceLine1.getParentInvoiceLineType();
			InvoiceLineType type2 = invoiceLine2.getParentInvoiceLineType() == null ? invoiceLine2.getInvoiceLineType() : invoiceLine2.getParentInvoiceLineType();

			// 1st step: sort by invoice line types according to their defined sequence

			compValue = compareNumbers(this.invoiceLineSequences[type1.getType()], this.invoiceLineSequences[type2.getType()]);
			if (compValue != 0) {
				return compValue;
			}

			// 2nd step - for product lines sort by wearer number

			if (invoiceLine1 instanceof InvoiceLineProduct && invoiceLine2 instanceof InvoiceLineProduct) {
				InvoiceLineProduct invoiceLineProduct1 = (InvoiceLineProduct) invoiceLine1;
				InvoiceLineProduct invoiceLineProduct2 = (InvoiceLineProduct) invoiceLine2;
				// A missing employment or wearer counts as wearer number 0, so such lines sort
				// first.
				long wn1 = (invoiceLineProduct1.getWearerEmployment() != null && invoiceLineProduct1.getWearerEmployment().getWearer() != null ? invoiceLineProduct1.getWearerEmployment().getWearer().getWearerNumber() : 0);
				long wn2 = (invoiceLineProduct2.getWearerEmployment() != null && invoiceLineProduct2.getWearerEmployment().getWearer() != null ? invoiceLineProduct2.getWearerEmployment().getWearer().getWearerNumber() : 0);
				compValue = compareNumbers(wn1, wn2);
				if (compValue != 0) {
					return compValue;
				}
			}

			// 3rd step - for product lines of the same wearer, product lines of subtype 2
			// come before lines of other types

			if (invoiceLine1 instanceof InvoiceLineProduct && invoiceLine2 instanceof InvoiceLineProduct) {
				InvoiceLineProduct invoiceLineProduct1 = (InvoiceLineProduct) invoiceLine1;
				InvoiceLineProduct invoiceLineProduct2 = (InvoiceLineProduct) invoiceLine2;
				if (invoiceLineProduct1.getWearerEmployment() != null && invoiceLineProduct2.getWearerEmployment() != null && invoiceLineProduct1.getWearerEmployment().equals(invoiceLineProduct2.getWearerEmployment())) {
					// Two subtype 2 product lines with the same line number are equal, which keeps
					// them together for the group handling in updateLineNumbers.
					if (invoiceLineProduct1.getInvoiceLineType().getType() == 1 && invoiceLineProduct2.getInvoiceLineType().getType() == 1 && invoiceLineProduct1.getInvoiceLineSubType() == 2 && invoiceLineProduct2.getInvoiceLineSubType() == 2 && invoiceLineProduct1.getLineNumber() == invoiceLineProduct2.getLineNumber()) {
						return 0;
					}
					else if (invoiceLineProduct1.getInvoiceLineType().getType() == 1 && invoiceLineProduct1.getInvoiceLineSubType() == 2 && invoiceLineProduct2.getInvoiceLineType().getType() != 1) {
						return -1;
					}
					else if (invoiceLineProduct2.getInvoiceLineType().getType() == 1 && invoiceLineProduct2.getInvoiceLineSubType() == 2 && invoiceLineProduct1.getInvoiceLineType().getType() != 1) {
						return 1;
					}
				}
			}
			
			// 4th step - for product lines sort by product group code
			if (invoiceLine1 instanceof InvoiceLineProduct && invoiceLine2 instanceof InvoiceLineProduct) {
				InvoiceLineProduct invoiceLineProduct1 = (InvoiceLineProduct) invoiceLine1;
				InvoiceLineProduct invoiceLineProduct2 = (InvoiceLineProduct) invoiceLine2;
										
				compValue = compareStrings(invoiceLineProduct1.getProductGroup() != null ? invoiceLineProduct1.getProductGroup().getCode() : null, invoiceLineProduct2.getProductGroup() != null ? invoiceLineProduct2.getProductGroup().getCode() : null);
				if (compValue != 0) {
					return compValue;
				}	
			
			}

			// 5th step - special charge lines with the given code come after the other
			// special charge lines

			if (this.spCode != null && invoiceLine1.getInvoiceLineType().getType() == 16 && invoiceLine2.getInvoiceLineType().getType() == 16) {
				// A null code on a type 16 line throws here when spCode is set.
				if (!invoiceLine1.getCode().equals(spCode) && invoiceLine2.getCode().equals(spCode)) {
					return -1;
				} else if (invoiceLine1.getCode().equals(spCode) && !invoiceLine2.getCode().equals(spCode)) {
					return 1;
				}
			}

			// This result is overwritten or ignored below unless no later step returns, so type 18
			// lines fall through to the parent type test.
			if ((invoiceLine1.getInvoiceLineType().getType() == 18) && (invoiceLine2.getInvoiceLineType().getType() == 18)) {
				compValue = compareNumbers(invoiceLine1.getLineNumber(), invoiceLine2.getLineNumber());
			}

			// Sort by code unless a line is of type 12 or 18, but do when both are of type 12
			if ((invoiceLine1.getInvoiceLineType().getType() != 12 && invoiceLine2.getInvoiceLineType().getType() != 12) && (invoiceLine1.getInvoiceLineType().getType() != 18 && invoiceLine2.getInvoiceLineType().getType() != 18)
					||	
				(invoiceLine1.getInvoiceLineType().getType() == 12 && invoiceLine2.getInvoiceLineType().getType() == 12)) {  
					compValue = compareStrings(invoiceLine1.getCode(), invoiceLine2.getCode());
					
					if (compValue != 0) {
						return compValue;
					}		
			} 

			if (invoiceLine1.getParentInvoiceLineType() == null && invoiceLine2.getParentInvoiceLineType() != null)
				return -1;
			if (invoiceLine1.getParentInvoiceLineType() != null && invoiceLine2.getParentInvoiceLineType() == null)
				return 1;

			return 0;
		}

		private int compareNumbers(long n1, long n2) {
			if (n1 == n2)
				return 0;
			return (n1 < n2) ? -1 : 1;
		}

		private int compareStrings(String s1, String s2) {
			if (s1 == null && s2 == null)
				return 0;
			if (s1 == null)
				return -1;
			if (s2 == null)
				return 1;
			return s1.compareTo(s2);
		}
	}

	/**
	 * 
	 * Sort logic for HUE only
	 * 
	 */
	private static class MyHUEInvoiceLineComparator implements Comparator {

		int[] invoiceLineSequences;

		MyHUEInvoiceLineComparator(int[] invoiceLineSequences) {
			
			this.invoiceLineSequences = new int[invoiceLineSequences.length];
			for(int i = 0; i < invoiceLineSequences.length; i++) {
				this.invoiceLineSequences[i] = invoiceLineSequences[i];
			} 
			
		
		}

		public int compare(Object o1, Object o2) {

			int compValue;
			InvoiceLine invoiceLine1 = (InvoiceLine) o1;
			InvoiceLine invoiceLine2 = (InvoiceLine) o2;

			// 1st step - for product lines sort by wearer number

			if (invoiceLine1 instanceof InvoiceLineProduct && invoiceLine2 instanceof InvoiceLineProduct) {
				InvoiceLineProduct invoiceLineProduct1 = (InvoiceLineProduct) invoiceLine1;
				InvoiceLineProduct invoiceLineProduct2 = (InvoiceLineProduct) invoiceLine2;
				// Unlike the general comparator, this does not check for a null wearer, so an
				// employment without a wearer throws.
				long wn1 = invoiceLineProduct1.getWearerEmployment() == null ? 0 : invoiceLineProduct1.getWearerEmployment().getWearer().getWearerNumber();
				long wn2 = invoiceLineProduct2.getWearerEmployment() == null ? 0 : invoiceLineProduct2.getWearerEmployment().getWearer().getWearerNumber();
				compValue = compareNumbers(wn1, wn2);
				if (compValue != 0) {
					return compValue;
				}
			}

			// 2nd step - if both are product Lines sort by product code
			if (invoiceLine1 instanceof InvoiceLineProduct && invoiceLine2 instanceof InvoiceLineProduct) {
				InvoiceLineProduct invoiceLineProduct1 = (InvoiceLineProduct) invoiceLine1;
				InvoiceLineProduct invoiceLineProduct2 = (InvoiceLineProduct) invoiceLine2;
				compValue = compareStrings(invoiceLineProduct1.getProduct() != null ? invoiceLineProduct1.getProduct().getCode() : null, invoiceLineProduct2.getProduct() != null ? invoiceLineProduct2.getProduct().getCode() : null);
				if (compValue != 0) {
					return compValue;
				}
			}
			// 3rd step - if both are product Lines sort by size code
			if (invoiceLine1 instanceof InvoiceLineProduct && invoiceLine2 instanceof InvoiceLineProduct) {
				InvoiceLineProduct invoiceLineProduct1 = (InvoiceLineProduct) invoiceLine1;
				InvoiceLineProduct invoiceLineProduct2 = (InvoiceLineProduct) invoiceLine2;
				compValue = compareStrings(invoiceLineProduct1.getSizeDefinition() != null ? invoiceLineProduct1.getSizeDefinition().getCode() : null, invoiceLineProduct2.getSizeDefinition() != null ? invoiceLineProduct2.getSizeDefinition().getCode() : null);
				if (compValue != 0) {
					return compValue;
				}
			}
			int type1 = invoiceLine1.getParentInvoiceLineType() == null ? invoiceLine1.getInvoiceLineType().getType() : invoiceLine1.getParentInvoiceLineType().getType();
			int type2 = invoiceLine2.getParentInvoiceLineType() == null ? invoiceLine2.getInvoiceLineType().getType() : invoiceLine2.getParentInvoiceLineType().getType();
			compValue = compareNumbers(this.invoiceLineSequences[type1], this.invoiceLineSequences[type2]);
			
			if (compValue != 0) {
				return compValue;
			}

			
			if (invoiceLine1.getParentInvoiceLineType() == null && invoiceLine2.getParentInvoiceLineType() != null)
				return -1;
			if (invoiceLine1.getParentInvoiceLineType() != null && invoiceLine2.getParentInvoiceLineType() == null)
				return 1;



			return 0;
		}

		private int compareNumbers(long n1, long n2) {
			if (n1 == n2)
				return 0;
			return (n1 < n2) ? -1 : 1;
		}

		private int compareStrings(String s1, String s2) {
			if (s1 == null && s2 == null)
				return 0;
			if (s1 == null)
				return -1;
			if (s2 == null)
				return 1;
			return s1.compareTo(s2);
		}
	}


	
	/**
	 * The soil ticket sequence and the session stay locked until the finally block, including on
	 * the early returns, so concurrent runs cannot hand out the same ticket numbers.
	 */
	private void generateSoilTickets(final ProxyCallbackProgressListener proxyPL, RouteControl routeControl, final boolean ascending, final boolean routeList, final boolean completeIt) throws ServerArchipelException {
		try {
			this.hasSoilTickets = false;
			PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_SOILTICKET");
			session.lock();
			
			showMessage(proxyPL, this.logProcessing, "\tGenerate Soil Tickets ");
			pdRouteControl.load(routeControl);
			// Tickets are never generated twice for a route that is already marked as printed.
			if (routeControl.isSoilTicketPrinted()) {
				showErrorMessage(proxyPL, this.logProcessing, "\t\tSoil tickets already printed.");
				return;
			}
			ArrayList invoices = pdInvoiceHeader.getInvoicesWithoutSWTicket(routeControl.getID());
			if (invoices == null || invoices.size() == 0) {
				showWarningMessage(proxyPL, this.logProcessing, "\t\tNo invoice without soil ticket found.");
				return;
			}
			// Set before the loop, so it is true even if every invoice yields zero tickets.
			this.hasSoilTickets = true;
			Iterator it = invoices.iterator();
			while (it.hasNext()) {
				InvoiceHeader invoiceHeader = (InvoiceHeader) it.next();
				int noOfTickets = generateSoilTicketsOneInvoice(proxyPL, routeControl, invoiceHeader);
				if (noOfTickets == 0) {
					showMessage(proxyPL, this.logProcessing, "\t\tInvoice Header " + invoiceHeader.getInvoiceNumber() + " No soil lines found ");
				}
			}
			// Without completeIt the tickets are generated but the route is not marked, so a later
			// run can generate them again.
			if (completeIt){
				routeControl.setSoilTicketPrinted(true);
			}
			
			if (routeList && completeIt){
				routeControl.setRouteListPrinted(true);
			}
			pdRouteControl.storeInfo(routeControl);
			// Committed inside the locked section so the sequence is released only after the new
			// tickets are stored.
			Transaction.commit();
		} finally {
			PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_SOILTICKET");
			session.unlock();
		}
	}

	
	/**
	 * Returns true if the group is already known or has a soil receiving department; in that case
	 * it is registered once in pgKey and once in that department's list in soilDepKey. Returns
	 * false and registers nothing for a group without a department.
	 */
	private boolean checkProductGroup(final ProxyCallbackProgressListener proxyPL, ProductGroup pg, HashMap pgKey, HashMap soilDepKey) throws ServerArchipelException{
		// Check if product group was already inserted in existing Soil Tickets
		if (pgKey.containsKey(pg)) return true;
	
		pdProductGroup.loadInfo(pg);

		if (pg.getSoilReceivingPlantDepartment() != null){
			pgKey.put(pg, new ArrayList());
			if (!soilDepKey.containsKey(pg.getSoilReceivingPlantDepartment())) 
				soilDepKey.put(pg.getSoilReceivingPlantDepartment(), new ArrayList());
			ArrayList al = (ArrayList)soilDepKey.get(pg.getSoilReceivingPlantDepartment());
			if (al != null && !al.contains(pg)) {
				showDebugMessage(proxyPL, this.logProcessing,4,"Add Product Group: "+pg.getCode() + " to "+pg.getSoilReceivingPlantDepartment().getID());
				al.add(pg);
			}
			return true;
		}
		return false;
	}
	
	
}
