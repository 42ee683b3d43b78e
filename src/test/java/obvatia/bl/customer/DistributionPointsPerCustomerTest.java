/*
 * Inserts two departments of customer 35501 with three distribution points between them. It checks
 * that the customer manager, called with the true flag, returns all three point IDs in order.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.proxy.ProxyAppServer;

/**
 * The distribution points of a customer over the client's link, with no delivery date: the points of each of its
 * departments, whatever days the departments are delivered on.
 */
class DistributionPointsPerCustomerTest {

	@Test
	void everyPointOfTheCustomersDepartmentsIsListed() throws Exception {
		// No CUSTOMER row is inserted; the departments refer to customer ID 35501 directly. The
		// combined transportation numbers 1, 2 and 3 run in the same order as department and point
		// numbers.
		TestServer.start("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (35501, 35501, 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (35502, 35501, 2)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COMBINEDTRANSPORTATIONNR) values (35501, 35501, 1, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COMBINEDTRANSPORTATIONNR) values (35502, 35501, 2, 2)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COMBINEDTRANSPORTATIONNR) values (35503, 35502, 1, 3)");

		// The raw list is streamed and mapped to IDs; the expected Long values match the boxed
		// getID results.
		assertEquals(List.of(35501L, 35502L, 35503L), ProxyAppServer.getInstance().getCustomerMgr().getAllDistributionPointsPerCustomer(35501, true).stream()
				.map(point -> ((DistributionPoint) point).getID()).toList());
	}
}
