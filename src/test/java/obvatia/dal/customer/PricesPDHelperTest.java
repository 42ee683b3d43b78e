/*
 * Drives a customer's own prices for one product-list line through the ContractMgr bean inside an
 * opened session. A rent price saved under price type 2 and a sales price under type 4, both
 * flagged I, are read back, and then the rent price is deleted. Next, the wash prices are taken
 * from the customer's type-1 price list. Last, the price-list priorities per price type are read
 * at a date. The line object is built in memory with the seeded row's ids, so every call addresses
 * that row.
 */
package obvatia.dal.customer;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.contract.ContractMgr;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.util.ABSUtil;

/**
 * A customer's own prices of a product-list line through the contract manager: saved by their db flag (a rent price
 * on the line, a sales price on the line's customer, product and size), read back per price type, deleted; the wash
 * prices of a line without an own wash price come from its price list, with the size of the list's row; the priorities
 * of the customer's own price lists per price type.
 */
class PricesPDHelperTest {

	@Test
	void aLinesOwnPricesAreSavedReadBackAndDeletedAndItsWashPriceComesFromItsListWithTheRowsSize() throws Exception {
		TestServer.openSession();
		try {
			// Customer 91001 has list 91001 for type 1 with priority 2 and, for type 2, a row with
			// no general list and priority 1. The general wash price in list 91001 matches the
			// line's product 91002 and size 91003.
			TestServer.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE) values (91001, 91001, 91002, 91003, 91004, DATE '2020-01-01')",
					"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE)"
							+ " values (91001, 91001, 91001, 1, 2, DATE '2020-01-01')",
					"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (91002, 91001, 2, 1, DATE '2020-01-01')",
					"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, PRICE)"
							+ " values (91001, 91001, 91002, 91003, DATE '2020-01-01', 0.8)");
			ContractMgr contractMgr = Main.getBean(ContractMgr.class);
			ProductListPerCustomer plpc = new ProductListPerCustomer(91001);
			plpc.setCustomer(new Customer(91001));
			plpc.setProduct(new Product(91002));
			plpc.setSizeDefinition(new SizeDefinition(91003));
			plpc.setFinishingMethod(new FinishingMethod(91004));
			CustomerRentPrice rent = new CustomerRentPrice(-1L);
			rent.setStartDate(Date.valueOf("2021-01-01"));
			rent.setPrice(4.5);
			rent.setDbFlag('I');
			CustomerSalesPrice sales = new CustomerSalesPrice(-1L);
			sales.setStartDate(Date.valueOf("2021-01-01"));
			sales.setPrice(30);
			sales.setDbFlag('I');

			contractMgr.saveAllCustomerPrices(2, plpc, new ArrayList<>(List.of(rent)));
			contractMgr.saveAllCustomerPrices(4, plpc, new ArrayList<>(List.of(sales)));

			// The rent row takes customer, product and size from the line, not only the line's id.
			assertEquals("91001 91001 91002 91003 4.5", value("select CUSTOMER_ID || ' ' || PRODUCTLISTPERCUSTOMER_ID || ' ' || PRODUCT_ID || ' ' || SIZEDEFINITION_ID"
					+ " || ' ' || PRICE from CUSTOMERRENTPRICE where PRODUCTLISTPERCUSTOMER_ID = 91001"));
			ArrayList rents = contractMgr.getAllCustomerPrices(2, plpc);
			assertEquals(1, rents.size());
			assertEquals(4.5, ((CustomerRentPrice) rents.get(0)).getPrice());
			assertEquals(30.0, ((CustomerSalesPrice) contractMgr.getAllCustomerPrices(4, plpc).get(0)).getPrice());

			// Once the one rent price is deleted, type 2 lists nothing for the line.
			contractMgr.deleteCustomerPrice(2, (CustomerRentPrice) rents.get(0));
			assertTrue(contractMgr.getAllCustomerPrices(2, plpc).isEmpty());

			// The line has no own wash price, so the price comes from list 91001: 0.8, with the
			// size 91003 of that list's row.
			ArrayList washPrices = contractMgr.getCurrentWashPrices(plpc);
			assertEquals(1, washPrices.size());
			assertEquals(0.8, ((GeneralWashPrice) washPrices.get(0)).getPrice());
			assertEquals(91003, ((GeneralWashPrice) washPrices.get(0)).getSizeDefinition().getID());

			// The map is keyed by price type; at a date after both rows became active, type 2 has
			// priority 1. The date goes in as a long from ABSUtil.fromDateToLong.
			assertEquals(Integer.valueOf(1), contractMgr.getSpecificPriceListPriorities(91001, ABSUtil.fromDateToLong(Date.valueOf("2022-01-01"))).get(2));
		} finally {
			TestServer.endSession();
		}
	}
}
