/*
 * Checks that adding a new product-list line through the client proxy writes two garment dispenser
 * transactions for the customer's dispenser. It then reads those transactions back from
 * GDTRANSACTION as space-joined rows ordered by type.
 */
package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;

/**
 * A garment added to the product list of a customer with a garment dispenser, as the client adds it through the
 * contract manager: the dispenser gets the new product (transaction 30, with the size code for its interface 2) and
 * its size (transaction 33, by the size's legacy code), each with the dispenser's code.
 */
class GarmentDispenserTransactionTest {

	@Test
	void aGarmentAddedToTheListOfACustomerWithADispenserGoesToTheDispenser() throws Exception {
		// The dispenser and the customer's dispenser settings share the customer's ID, and
		// interface 2 is what the size code of transaction 30 rests on. The size has both a code
		// and a legacy code, so the two transactions can be told apart.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, LANGUAGE_ID) values (96101, 96101, 'Clinic', 1)",
				"insert into CUSTOMERGARMENTDISPENSER (CUSTOMERGARMENTDISPENSER_ID, INTERFACEI) values (96101, 2)",
				"insert into GARMENTDISPENSER (GARMENTDISPENSER_ID, CUSTOMER_ID, CODE) values (96101, 96101, 'GD961')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (96102, 'JKT961', 2)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, LEGACYSIZECODE) values (96103, 'L', '52')");
		// The line gets ID -1 rather than one of the inserted IDs; its customer, product and size
		// are given by ID only, and finishing method 96104 has no inserted row.
		ProductListPerCustomer plpc = new ProductListPerCustomer(-1L);
		plpc.setCustomerID(96101);
		plpc.setCustomer(new Customer(96101));
		plpc.setProduct(new Product(96102));
		plpc.setSizeDefinition(new SizeDefinition(96103));
		plpc.setFinishingMethod(new FinishingMethod(96104));
		plpc.setDateActive(Date.valueOf("2026-01-01"));
		// Apart from the line, the call gets an empty list, null and -1. Since the assertion
		// expects exactly two rows for the customer, nothing passed here may add a third
		// transaction.
		ProxyAppServer.getInstance().getContractMgr().addProductListPerCustomerAndSDL(plpc, new ArrayList<>(), null, -1L);
		// Ordering by type puts 30 before 33, and the differing size codes (L against 52) show
		// that 30 took the size's code and 33 its legacy code.
		assertEquals(List.of("30 GD961 JKT961 L", "33 GD961 JKT961 52"), TestServer.rows("select GDTRANSACTIONTYPE, GARMENTDISPENSERCODE, PRODUCTCODE, SIZECODE"
				+ " from GDTRANSACTION where CUSTOMER_ID = 96101 order by GDTRANSACTIONTYPE"));
	}
}
