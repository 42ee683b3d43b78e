/*
 * Checks that the stock priority of an item to replace comes from the quality grade of the item's
 * customer. The fixture gives a customer a grade whose PRIORITY is 3. The test builds a non-pool
 * item that points at that customer, and getPriorityForActualStock must answer 3. The rows are
 * inserted once before all tests and removed after them.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemNonPool;

/** The stock that replaces a wearer's garment is taken at the priority of the customer's quality grade. */
class GradePriorityTest {

	/**
	 * The customer row names grade 96301 as its quality grade, and the wearer and its employment
	 * hang under that customer, so the item's wearer employment leads back to the same grade.
	 */
	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
		TestServer.execute("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY) values (96301, 'USED-96301', 3)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, QUALITYGRADE_ID) values (96301, 96301, 'Grade client', 1, 96301)",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER) values (96301, 96301, 'G. Grade', 1)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (96301, 96301, 1)");
	}

	@AfterAll
	static void endSession() throws Exception {
		// Rows are deleted in the reverse order of their inserts, each after the rows that refer
		// to it, and the session ends only once the data is gone.
		TestServer.execute("delete from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = 96301", "delete from WEARER where WEARER_ID = 96301",
				"delete from CUSTOMER where CUSTOMER_ID = 96301", "delete from QUALITYGRADE where QUALITYGRADE_ID = 96301");
		TestServer.endSession();
	}

	@Test
	void aReplacementTakesStockAtThePriorityOfTheCustomersGrade() throws Exception {
		UniqueItemNonPool item = new UniqueItemNonPool(96301);
		item.setCustomer(new Customer(96301));
		item.setWearerEmployment(new WearerEmployment(96301));
		item.setWearerInventory(new WearerInventory(96301));
		item.setProduct(new Product(96301));
		item.setSizeDefinition(new SizeDefinition(96301));

		// The grade row's PRIORITY 3 is what the returned priority's ID must equal.
		assertEquals(3, Main.getBean(IStockRoomMgr.class).getPriorityForActualStock(item, null).getID());
	}
}
