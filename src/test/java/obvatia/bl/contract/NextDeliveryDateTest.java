package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.stereotype.Service;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;

/**
 * The next delivery date of a customer, through the server's context on an in-memory H2 loaded from
 * schema.sql: the first day from the date on that the customer's delivery scheme delivers (a suspended
 * day is not delivered), passing over a day that the customer is closed when asked to; by one of the
 * customer's delivery schemes, a day of that scheme.
 */
class NextDeliveryDateTest {

	/** Asks the contract service in a transaction, as the contract manager does. */
	@Service
	@AbsTransactional
	public static class NextDeliveryDate {
		public Date from(String date, long customerID, boolean checkNonBusinessDays) throws Exception {
			return Main.getBean(ContractService.class).getNextDeliveryDate(Date.valueOf(date), customerID, -1L, 1, checkNonBusinessDays);
		}

		/** As the billing service asks for the next delivery of a product by one delivery scheme. */
		public Date byScheme(String date, long customerID, long deliverySchemeID, long plantID) throws Exception {
			return Main.getBean(DeliverySchemeProcedures.class).getNextDeliveryDateAccordingToDeliveryScheme(new DeliveryScheme(deliverySchemeID),
					new Plant(plantID), customerID, null, 1, Date.valueOf(date));
		}
	}

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void theNextDeliveryDateFollowsTheDeliverySchemeAndPassesOverAClosedDay() throws Exception {
		long plantID = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getID();
		// weekly on Tuesday and Friday, Wednesday suspended; closed on Friday 9 January 2026
		TestServer.execute("insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (4001, 1, 2, " + plantID + ")",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (4001, 1, 5, " + plantID + ")",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID, SUSPENDED) values (4001, 1, 3, " + plantID + ", 1)",
				"insert into NONBUSINESSDAY (NONBUSINESSDAY_ID, PARENTOBJTYPE, PARENT_ID, NONBUSINESSDATE, CLOSESTATUS) values (1, 2, 4001, DATE '2026-01-09', 1)");
		NextDeliveryDate next = Main.getBean(NextDeliveryDate.class);

		assertEquals(Date.valueOf("2026-01-06"), next.from("2026-01-06", 4001, true));
		assertEquals(Date.valueOf("2026-01-09"), next.from("2026-01-07", 4001, false));
		assertEquals(Date.valueOf("2026-01-13"), next.from("2026-01-07", 4001, true));
		assertEquals(Date.valueOf("2026-01-13"), next.byScheme("2026-01-07", 4001, 1, plantID));
		assertEquals(null, next.byScheme("2026-01-07", 4001, 2, plantID));
	}
}
