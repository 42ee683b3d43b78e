/*
 * Seeds a wash list with two lines and a weight list with one, then handles each list through the
 * proxy in turn. For each list it reads the lines, lists them for the ratification dialog,
 * confirms them all, and reads the lines again to compare their ratification user before and
 * after.
 */
package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericPrice;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.proxy.ProxyAppServer;

/**
 * The price lines of a contract's price lists (a wash and a weight list alike) carry the user who ratified them, which the contract screen reads before
 * it lets the contract move to status 20: none before the ratification, the ratifying user after it.
 */
class PriceLineRatificationTest {

	@Test
	void ratifiedPriceLinesCarryTheirRatificationUser() throws Exception {
		// The products and the weighing category that the lines name have no rows of their own.
		TestServer.start("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (95931, 'GPL959', 1), (93401, 'GPL934', 5)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values "
						+ "(95932, 95931, 95933, DATE '2026-01-01', 1.5), (95934, 95931, 95935, DATE '2026-01-01', 2.5)",
				"insert into GENERALWEIGHTPRICE (GENERALWEIGHTPRICE_ID, GENERALPRICELIST_ID, WEIGHINGCATEGORY_ID, STARTDATE, PRICE) values "
						+ "(93402, 93401, 93403, DATE '2026-01-01', 0.4)");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		// a wash and a weight list: each line is listed for the ratification, ratified and read back with its user
		for (int priceType : new int[] { 1, 5 }) {
			// The list object carries both the ID and the price type, so one loop body serves both
			// kinds of list.
			GeneralPriceList priceList = new GeneralPriceList(priceType == 1 ? 95931 : 93401);
			priceList.setPriceType(priceType);
			for (Object line : contractMgr.loadAllPriceLines(priceList, null)) {
				assertEquals(0, ((GenericPrice) line).getRatificationUserID());
			}
			List<DTOPriceRatification> prices = contractMgr.getGeneralPricesForRatificationDialog(priceType, priceList.getID(), 0);
			// Every line is still unratified, so the dialog lists all of them: two for the wash
			// list and one for the weight list.
			assertEquals(priceType == 1 ? 2 : 1, prices.size());
			// The DTOs from the dialog are passed back unchanged to be confirmed.
			contractMgr.confirmRatificationForGeneralPrices(prices);
			// The lines are loaded again by a new call, so the user checked below is the one that
			// was stored, not one set on the DTOs.
			for (Object line : contractMgr.loadAllPriceLines(priceList, null)) {
				assertEquals(1, ((GenericPrice) line).getRatificationUserID());
			}
		}
	}
}
