package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerRentPrice;

/**
 * The rent price per number of changes a week that a run at invoice frequency 112 turns into a monthly price (price x
 * coefficient) is the customer's own one with its stored coefficient (CUSTOMERRENTPRICE.COEFFICIENT).
 */
class CustomerRentPriceCoefficientTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.openSession("rentcoefficient");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	@Test
	void theCustomersOwnRentPriceCarriesItsCoefficient() throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (96030, 960300, 'Clinic', 1, 110)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (96030, 'COAT', 2)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (96030, 'M')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (96030, 96030, 96030, 96030, 1, DATE '2024-01-01', 1)",
				"insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, PRICE, COEFFICIENT, TYPEOFRENT, CHANGESPERWEEK)"
						+ " values (96030, 96030, 96030, 96030, 96030, DATE '2024-01-01', 2.5, 4.5, 2, 2)");

		CustomerRentPrice price = (CustomerRentPrice) TestServer.inTransaction("InvoiceGenerator", () -> Main.getBean(IPricesPDHelper.class)
				.findChangesPerWeekFuturePrice(2, 2, 96030, 96030, 96030, 1, Date.valueOf("2024-06-30"), null, null));

		assertEquals("2.5 x 4.5", price.getPrice() + " x " + price.getCoefficient());
	}
}
