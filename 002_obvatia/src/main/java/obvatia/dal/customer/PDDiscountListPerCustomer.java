package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

import obvatia.bl.session.AppServer;

import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The customers' own discounts (on their product-list lines) and their links to the general discount lists. */
@Repository
public class PDDiscountListPerCustomer implements IPDDiscountListPerCustomer {

	/** The tables of the customers' own discounts, by price type (wash, rent). */
	private static final Map<Integer, String> CUSTOMER_DISCOUNT_TABLES = Map.of(1, "CUSTOMERWASHDISCOUNT", 2, "CUSTOMERRENTDISCOUNT");

	/** Ratifies the customers' own discounts: each is marked ratified by this user now. */
	@Override
	public void confirmRatification(List<DTOPriceRatification> prices) throws ServerArchipelException {
		PDGeneralPriceList.ratify(CUSTOMER_DISCOUNT_TABLES, prices, AppServer.getCurrentSysUserID());
	}

	/** Deletes the customers' own discounts that the ratification refused. */
	@Override
	public void deleteForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException {
		PDGeneralPriceList.removeUnratified(CUSTOMER_DISCOUNT_TABLES, prices);
	}

	/** No class holds a DISCOUNTLISTPERCUSTOMER row. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollection");
	}

	/** The customer's own discounts of the price type that are not ratified yet, with the product and size of their product-list line, by product, size and start. */
	@Override
	public List<DTOPriceRatification> getCustomerDiscountsForRatificationDialog(long customerID, int priceType) throws ServerArchipelException {
		String table = CUSTOMER_DISCOUNT_TABLES.get(Integer.valueOf(priceType));
		if (table == null) {
			return new ArrayList<DTOPriceRatification>();
		}
		return PDGeneralPriceList.unratified(priceType, "SELECT P." + table + "_ID, L.PRODUCT_ID, PR.CODE, L.SIZEDEFINITION_ID, S.CODE, P.STARTDATE, P.DISCOUNT FROM "
				+ table + " P JOIN PRODUCTLISTPERCUSTOMER L ON L.PRODUCTLISTPERCUSTOMER_ID = P.PRODUCTLISTPERCUSTOMER_ID LEFT JOIN PRODUCT PR ON PR.PRODUCT_ID = L.PRODUCT_ID"
				+ " LEFT JOIN SIZEDEFINITION S ON S.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID WHERE P.RATIFICATIONUSER_ID IS NULL AND L.CUSTOMER_ID = ?"
				+ " ORDER BY PR.CODE, S.CODE, P.STARTDATE", Long.valueOf(customerID));
	}
}
