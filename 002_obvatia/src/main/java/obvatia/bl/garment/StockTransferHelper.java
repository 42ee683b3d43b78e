package obvatia.bl.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.garment.IPDStockTransferHeader;
import obvatia.dal.garment.IPDStockTransferLine;
import obvatia.dal.garment.IPDStockTransferUniqueItem;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * This class contains business logic that needs to be called from the Business Process Receive Items in Stock.
 *
 */
@Service
@Scope("prototype")
public class StockTransferHelper implements MethodObject {

	/** Current session */
	private Session session = AppServer.getCurrentSession();

	private IPDStockTransferHeader pdStockTransferHeader;

	private IPDStockTransferLine pdStockTransferLine;

	private IPDStockTransferUniqueItem pdStockTransferUniqueItem;

	/**
	 * This method updates the transfer internal order when a transfer internal stock is being performed.<br>
	 * UPDATE TRANSFER HEADER<br>
	 * If the label has been assigned to StockTransferUniqueItem then<br>
	 * If the Label Has not already been received then<br>
	 * If all the Purchase Order Items have been Processed <br>
	 * Then the Transfer can be complete<br>
	 * If the label has not been assigned<br>
	 * UPDATE TRANSFER LINE RECORD<br>
	 * If the quantity left to be accepted is sufficient to complete<br>
	 * Then add the quantity to the transfer Line and update the header accordingly<br>
	 *
	 * @param quantity
	 * @param customerId
	 * @param productID
	 * @param sizeDefinitionID
	 * @param qualityGradeID
	 * @param stockTransferHeaderID
	 * @param primaryID
	 * @param isUnique
	 * @param isReceiveItemIntoStockPO
	 * @param isBillToCustomerRelated
	 * @param isGenerate
	 * @param polUniqueItem
	 * @return A boolean indicating wether the operation was successful
	 * @throws ServerArchipelException
	 */
	public boolean updateTransferStock(int quantity, long customerId, long productID, long sizeDefinitionID, long qualityGradeID,
																		 long stockTransferHeaderID, String primaryID, boolean isUnique, boolean isReceiveItemIntoStockPO,
																		 boolean isBillToCustomerRelated, boolean isGenerate, boolean polUniqueItem) throws ServerArchipelException {
		boolean ret = false;
		// A header ID of 0 means no transfer was selected, so nothing is updated and the call
		// reports failure.
		if(stockTransferHeaderID == 0) {
			return false;
		}
		// Only a unique item generated from a unique purchase order line is matched by its label;
		// every other case goes through the quantity-based path.
		if (isUnique && !isGenerate && polUniqueItem) {
			ret = updateTransferStockUnique(quantity, customerId, productID, sizeDefinitionID, qualityGradeID, stockTransferHeaderID, primaryID, isReceiveItemIntoStockPO);
		} else {
			if (isUnique && !isGenerate && !polUniqueItem) {
				// A unique item received against a non-unique line always counts as exactly one
				// piece, whatever quantity was passed in.
				quantity = 1;
			}
			ret = updateTransferStockNonUnique(quantity, customerId, productID, sizeDefinitionID, qualityGradeID, stockTransferHeaderID, primaryID, isBillToCustomerRelated, isReceiveItemIntoStockPO);
		}
		return ret;
	}


	/**
	 * This is the counterpart to updateTransferStockNonUnique method.<br>
	 * If the label has been assigned<br>
	 * Then If the Label Has not already been received<br>
	 * If all the Purchase Order Items have been Processed<br>
	 * Then the Transfer can be complete
	 *
	 * @param quantity
	 * @param customerId
	 * @param productID
	 * @param sizeDefinitionID
	 * @param qualityGradeID
	 * @param stockTransferHeaderID
	 * @param primaryID
	 * @param isReceiveItemIntoStockPO
	 * @return A boolean indicating wether the operation was successful
	 * @throws ServerArchipelException
	 */
	private boolean updateTransferStockUnique(double quantity, long customerId, long productID, long sizeDefinitionID,
																						long qualityGradeID, long stockTransferHeaderID, String primaryID, boolean isReceiveItemIntoStockPO) throws ServerArchipelException {

		boolean ret = false;

		/** UPDATE TRANSFER LINE RECORD,
		 * If A Valid Transfer has been selected <br>
		 * If the quantity left to be accepted is sufficient to complete</b> <br>
		 * then add the quantity to the transfer Line and update the header accordingly*/

		String sql = "Select StockTransferLine_ID  from STOCKTRANSFERUNIQUEITEM STU " +
			" where STU.StockTransferHeader_ID =  " + String.valueOf(stockTransferHeaderID) + " and STU.Primary_ID = " + String.valueOf("'" + (primaryID == null ? null : primaryID.replace("'", "''")) + "'");
		// The line the label belongs to, or 0 when the label is not assigned to any line on this
		// transfer.
		int lineId = ABSUtil.toInt(pdStockTransferUniqueItem.selectOneColumnGeneric(sql), 0);

		SelectionCriteria sc = new SelectionCriteria();
		// Only labels not yet accepted qualify, so receiving the same label twice finds no row and
		// returns false.
		sc.addCondition("accepted", SelectionCriteria.EQUAL, "N", SelectionCriteria.AND);
		sc.addCondition("stocktransferheader_id", SelectionCriteria.EQUAL, String.valueOf(stockTransferHeaderID), SelectionCriteria.AND);
		sc.addCondition("primary_id", SelectionCriteria.EQUAL, primaryID, SelectionCriteria.AND);
		ArrayList stuList = pdStockTransferUniqueItem.getCollection(sc);

		// Exactly one matching label is required; zero or several leave everything untouched and
		// return false.
		if (stuList.size() == 1) {

			StockTransferUniqueItem stockTransferUniqueItem = (StockTransferUniqueItem) stuList.get(0);
			stockTransferUniqueItem.setAccepted(true);
			pdStockTransferUniqueItem.store(stockTransferUniqueItem);
			if (lineId > 0) {
				StockTransferLine stl = new StockTransferLine(lineId);
				pdStockTransferLine.load(stl);
				// Adds one piece only while accepted plus rejected stays below shipped, e.g.
				// shipped 5, accepted 4, rejected 0 allows one more; at 5 the line is left as is.
				if (stl.getQtyAccepted() + stl.getQtyRejected() <= stl.getQtyShipped() - 1) {
					stl.setQtyAccepted(stl.getQtyAccepted() + 1);
					pdStockTransferLine.store(stl);
				}
			}
		ret = true;
		}
	return ret;

	}


	private boolean updateTransferStockNonUnique(int quantity, long customerId, long productID, long sizeDefinitionID,
																							 long qualityGradeID, long stockTransferHeaderID, String primaryID,
																							 boolean isBillToCustomerRelated, boolean isReceiveItemIntoStockPO) throws ServerArchipelException {
		boolean result = false;
		int linesNotComplete;

		// Customer-owned lines (stock type 2) are tried first when a customer is given; stock type
		// 1 is then tried only if that found no lines, because of the short-circuit OR.
		if (customerId > -1) {
			result = processLinesForTransferStockNonUnique(quantity, customerId, productID, sizeDefinitionID,
																										 qualityGradeID, stockTransferHeaderID, primaryID, 2
				, isBillToCustomerRelated, isReceiveItemIntoStockPO);
		}
		result = result || processLinesForTransferStockNonUnique(quantity, customerId, productID, sizeDefinitionID,
																														 qualityGradeID, stockTransferHeaderID, primaryID, 1
			, isBillToCustomerRelated, isReceiveItemIntoStockPO);

		// If all the Purchase Order Items have been Processed

		String sqlCount = " Select count(*) lines_not_complete from STOCKTRANSFERHEADER STH, STOCKTRANSFERLINE STL " +
			"Where   STH.StockTransferHeader_ID  in " +
			"( " +
			"   Select sth.stocktransferheader_id\n" +
			"    from stocktransferheader sthint, stocktransferheader sth\n" +
			"   where sth.stocktransferheader_id = STL.Stocktransferheader_Id \n" +
			"   and sthint.INTERNALPURCHASEORDERHEADER_ID = sth.INTERNALPURCHASEORDERHEADER_ID\n" +
			"    and sthint.stocktransferheader_id =  " + String.valueOf(stockTransferHeaderID) + " " +
			" ) " +
			" And STL.StockTransferHeader_ID = STH.StockTransferHeader_ID And STH.Accepted = 'N' And (STL.QtyAccepted + STL.QtyRejected) < STL.QtyShipped";
		linesNotComplete = ABSUtil.toInt(pdStockTransferUniqueItem.selectOneColumnGeneric(sqlCount), 0);

		// The header is marked accepted only once no line of any related open transfer still has
		// an outstanding quantity.
		if (linesNotComplete == 0) {
			StockTransferHeader sth = new StockTransferHeader(stockTransferHeaderID);
			pdStockTransferHeader.loadInfo(sth);
			sth.setAccepted(true);

			pdStockTransferHeader.store(sth);
		}



		return result;
	}


	/**
	 * This is the non-unique equivalent of the updateTransferStockUnique method.<br>
	 * If a Valid Transfer has been selected then<br>
	 * If the quantity left to be accepted is sufficient to complete<br>
	 * Then add the quantity to the transfer lines<br>
	 *
	 * @param quantity
	 * @param customerId
	 * @param productID
	 * @param sizeDefinitionID
	 * @param qualityGradeID
	 * @param stockTransferHeaderID
	 * @param primaryID
	 * @param stockType
	 * @param isBillToCustomerRelated
	 * @param isReceiveItemIntoStockPO
	 * @return A boolean indicating wether the operation was successful
	 * @throws ServerArchipelException
	 */
	private boolean processLinesForTransferStockNonUnique(int quantity, long customerId, long productID,
																												long sizeDefinitionID, long qualityGradeID, long stockTransferHeaderID, String primaryID, int stockType,
																												boolean isBillToCustomerRelated, boolean isReceiveItemIntoStockPO) throws ServerArchipelException {
		ABSResourceBundle res = null;
		res = ABSResourceBundle.getBundle("ReceiveItemsInStock_Res", session.getLocale());

		int qtyRemaining = quantity;
		int qtyOutstanding = 0;
		int qtyToFill = 0;
		boolean result = false;
		int quantitySTL = -1;

		SelectionCriteria sc = new SelectionCriteria();
		// The header ID passed in is compared with the internal purchase order ID column.
		sc.addCondition("sth.INTERNALPURCHASEORDERHEADER_ID", SelectionCriteria.EQUAL, String.valueOf(stockTransferHeaderID), SelectionCriteria.AND);
		sc.addCondition("PRODUCT_LINK_ID", SelectionCriteria.EQUAL, String.valueOf(productID), SelectionCriteria.AND);
		sc.addCondition("SIZEDEFINITION_LINK_ID", SelectionCriteria.EQUAL, String.valueOf(sizeDefinitionID), SelectionCriteria.AND);
		sc.addCondition("QUALITYGRADE_ID", SelectionCriteria.EQUAL, String.valueOf(qualityGradeID), SelectionCriteria.AND);
		sc.addCondition("UNIQUELYCODED", SelectionCriteria.EQUAL, Long.valueOf(0L), SelectionCriteria.AND);
		if (stockType == 1) {
			sc.addCondition("CUSTOMER_LINK_ID", SelectionCriteria.IS_NULL, "null", SelectionCriteria.AND);
			sc.addCondition("CUSTOMEROWNED", SelectionCriteria.EQUAL, "N", SelectionCriteria.AND);
		} else {
			sc.addCondition("CUSTOMER_LINK_ID", SelectionCriteria.EQUAL, String.valueOf(customerId), SelectionCriteria.AND);
			sc.addCondition("CUSTOMEROWNED", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
		}
		// sorts the lines by their outstanding quantity
		sc.addCondition("order by QTYSHIPPED - (QTYACCEPTED + QTYREJECTED)", SelectionCriteria.EQUAL, "order by QTYSHIPPED - (QTYACCEPTED + QTYREJECTED)", SelectionCriteria.AND);

		ArrayList stLinesList = pdStockTransferLine.getCollection(sc);

		if (stLinesList.size() > 0) {
			result = true;
			quantitySTL = 0;
			for (Iterator it = stLinesList.iterator(); it.hasNext(); ) {
				StockTransferLine stl = (StockTransferLine) it.next();
				// Outstanding is shipped minus accepted plus rejected, e.g. shipped 10, accepted
				// 3, rejected 1 gives 6.
				qtyOutstanding = stl.getQtyShipped() - (stl.getQtyAccepted() + stl.getQtyRejected());
				quantitySTL += qtyOutstanding;

				// The received quantity is spread greedily: each line takes what it can until
				// nothing remains, e.g. 8 over outstanding 2 and 6 fills 2 then 6.
				if (qtyRemaining <= qtyOutstanding) {
					qtyToFill = qtyRemaining;
					qtyRemaining = 0;
				} else {
					qtyToFill = qtyOutstanding;
					qtyRemaining -= qtyToFill;
				}

				// Lines are only stored when the stock type matches the bill-to-customer flag;
				// otherwise they are counted but left unchanged.
				if ((stockType == 1 && !isBillToCustomerRelated)
					|| (stockType == 2 && isBillToCustomerRelated)) {

					if (stl.getQtyAccepted() + stl.getQtyRejected() <= stl.getQtyShipped() - qtyToFill) {
						stl.setQtyAccepted(stl.getQtyAccepted() + qtyToFill);
					}
					pdStockTransferLine.store(stl);

				}

			}
		}
		// No outstanding quantity on the matching lines means the goods were already received; an
		// empty result leaves quantitySTL at -1 and skips both checks.
		if (quantitySTL == 0) {
			throw new ServerArchipelException(res.getString("msgAlreadyReceived"));
		}
		// Receiving more than is outstanding is rejected, but only after lines may already have
		// been stored above, e.g. 8 against 5 outstanding reports 5.
		if (quantitySTL > 0 && quantitySTL < quantity) {
			throw new ServerArchipelException(res.getString("msgLargerQuantity") + " " + quantitySTL);
		}
		return result;
	}


}
