package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericPrice;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.proxy.ProxyAppServer;

/**
 * The price lines of a contract's price list carry the user who ratified them, which the contract screen reads before
 * it lets the contract move to status 20: none before the ratification, the ratifying user after it.
 */
class PriceLineRatificationTest {

	@Test
	void ratifiedPriceLinesCarryTheirRatificationUser() throws Exception {
		TestServer.start("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (95931, 'GPL959', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values "
						+ "(95932, 95931, 95933, DATE '2026-01-01', 1.5), (95934, 95931, 95935, DATE '2026-01-01', 2.5)");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		GeneralPriceList priceList = new GeneralPriceList(95931);
		priceList.setPriceType(1);
		List<DTOPriceRatification> prices = new ArrayList<DTOPriceRatification>();
		for (Object line : contractMgr.loadAllPriceLines(priceList, null)) {
			assertEquals(0, ((GenericPrice) line).getRatificationUserID());
			DTOPriceRatification price = new DTOPriceRatification();
			price.setPriceType(1);
			price.setPriceID(((GenericPrice) line).getID());
			prices.add(price);
		}
		assertEquals(2, prices.size());
		contractMgr.confirmRatificationForGeneralPrices(prices);
		for (Object line : contractMgr.loadAllPriceLines(priceList, null)) {
			assertEquals(1, ((GenericPrice) line).getRatificationUserID());
		}
	}
}
