/*
 * Exercises the contract manager's route check-in calls. Three tests seed ROUTETRANSACTION or
 * compliancy rows and call through the client proxy; the last loads a row with the bean inside a
 * server session. Corrections are sent as RouteTransaction objects and read back with SQL, so each
 * assertion sees what was stored rather than the object that was passed in.
 */
package obvatia.bl.contract;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteTransaction;
import obvatia.proxy.ProxyAppServer;

/**
 * The route assistant's contract adjustments on the route check-in, through the contract manager over the client's
 * bridge: an adjustment corrected on the check-in keeps the corrected values (on the delivery screen, so do the other
 * pending ones of its type at the stop), and the adjustments are then approved or rejected by the user. An adjustment
 * loaded and then corrected keeps the values that the correction leaves as they were.
 * The check-in may correct the values of each compliancy group that the contract, or the contract product that
 * made the line, does not enforce.
 */
class RouteContractAdjustmentsTest {

	@Test
	void aCorrectedAdjustmentKeepsItsValuesAndIsApprovedOrRejected() throws Exception {
		// There are two pending adjustments of type 500 at one route control, with 5 and 2 as
		// NUMBERVALUE3.
		TestServer.start("insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, ROUTETRANSACTIONTYPE_ID, NUMBERVALUE3, APPROVALSTATUS) values (7801, 7801, 500, 5, 0)",
				"insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, ROUTETRANSACTIONTYPE_ID, NUMBERVALUE3, APPROVALSTATUS) values (7802, 7801, 500, 2, 0)");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		// A new object for 7801 is given only the three corrected values, and the check reads back
		// only those three.
		RouteTransaction corrected = new RouteTransaction(7801);
		corrected.setNumberValue3(8);
		corrected.setDoubleValue2(2.5);
		corrected.setStringValue1("weekly");
		contractMgr.updateContractAdjustmentsTransactionsForCheckInScreen(corrected);
		// The double is cast so that the concatenated text shows 2.5.
		assertEquals("8 2.5 weekly", value("select NUMBERVALUE3 || ' ' || CAST(DOUBLEVALUE2 AS DOUBLE PRECISION) || ' ' || STRINGVALUE1 from ROUTETRANSACTION where ROUTETRANSACTION_ID = 7801"));

		// The corrected object itself is approved, and 7802 is rejected through a new object that
		// carries only its ID.
		contractMgr.approveRouteTransactions(List.of(corrected));
		contractMgr.rejectRouteTransactions(List.of(new RouteTransaction(7802)));
		// Status 1 with approving user 1 for the approved row, against status 2 with no approver
		// checked for the rejected one.
		assertEquals("1 1", value("select APPROVALSTATUS || ' ' || APPROVEDBYSYSTEMUSER_ID from ROUTETRANSACTION where ROUTETRANSACTION_ID = 7801"));
		assertEquals("2", value("select APPROVALSTATUS from ROUTETRANSACTION where ROUTETRANSACTION_ID = 7802"));
	}

	@Test
	void theCheckInMayCorrectWhatTheContractOrItsProductDoesNotEnforce() throws Exception {
		TestServer.start("insert into CONTRACTATTRIBUTE (CONTRACTATTRIBUTE_ID, CODE) values (7811, 'pricingGroup'), (7812, 'billingGroup')",
				"insert into CONTRACTCOMPLIANCY (CONTRACTCOMPLIANCY_ID, CONTRACT_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (7811, 7810, 7811, 1), (7812, 7810, 7812, 0)",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID) values (7810, 7810, 1)",
				"insert into CONTRACTPRODUCTBILLING (CONTRACTPRODUCT_ID, COMPLIANCYRULE) values (7810, 1)",
				"insert into CONTRACTPRODUCTPLPC (CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID) values (7810, 7810)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID) values (7810, 7810, 7810)");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		// The first two entries follow the pricingGroup and billingGroup rules, and the other four
		// stay true in every answer. From the contract alone, only pricing is locked.
		assertEquals(List.of(false, true, true, true, true, true), contractMgr.getEditableValuesFromContractForContractAdjustmentOnRouteCheckIn(7810));
		// The line adds the product's billing rule, so both pricing and billing are locked.
		assertEquals(List.of(false, false, true, true, true, true), contractMgr.getEditableValuesFromPLPCForContractAdjustmentOnRouteCheckIn(7810));
		// Setting every contract product's pricing rule to 0 lets the line reached through the
		// distribution point correct pricing again. Billing stays locked by the product's rule 1.
		contractMgr.updateCompliancyRulePricingForAllContractProducts(7810, 0);
		assertEquals(List.of(true, false, true, true, true, true), contractMgr.getEditableValuesFromPLDPForContractAdjustmentOnRouteCheckIn(7810));
		assertEquals(List.of(true, true, true, true, true, true), contractMgr.getEditableValuesFromPLPCForContractAdjustmentOnRouteCheckIn(7819));
	}

	@Test
	void aCorrectionOnTheDeliveryScreenHoldsForThePendingAdjustmentsOfItsTypeAtTheStop() throws Exception {
		// There are three adjustments of type 504 at stop 7811, two pending and one approved, plus
		// a pending one at stop 7812.
		TestServer.start("insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, STOP_ID, ROUTETRANSACTIONTYPE_ID, NUMBERVALUE3, APPROVALSTATUS) values (7811, 7811, 7811, 504, 5, 0)",
				"insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, STOP_ID, ROUTETRANSACTIONTYPE_ID, NUMBERVALUE3, APPROVALSTATUS) values (7812, 7811, 7811, 504, 2, 0)",
				"insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, STOP_ID, ROUTETRANSACTIONTYPE_ID, NUMBERVALUE3, APPROVALSTATUS) values (7813, 7811, 7811, 504, 3, 1)",
				"insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, STOP_ID, ROUTETRANSACTIONTYPE_ID, NUMBERVALUE3, APPROVALSTATUS) values (7814, 7811, 7812, 504, 4, 0)");
		// Only NUMBERVALUE3 is set, on a new object for 7811.
		RouteTransaction corrected = new RouteTransaction(7811);
		corrected.setNumberValue3(6);
		ProxyAppServer.getInstance().getContractMgr().updateContractAdjustmentsTransactionsForCheckInDeliveryScreen(corrected);
		// the other pending one of the stop takes the correction; an approved one and one of another stop keep theirs
		assertEquals(List.of("7811 6", "7812 6", "7813 3", "7814 4"), TestServer.rows("select ROUTETRANSACTION_ID, NUMBERVALUE3 from ROUTETRANSACTION"
				+ " where ROUTETRANSACTION_ID between 7811 and 7814 order by 1"));
	}

	@Test
	void aLoadedAdjustmentKeepsTheValuesThatItsCorrectionLeaves() throws Exception {
		// Here the bean is called inside a session, and the check runs after the session has
		// ended.
		TestServer.openSession();
		try {
			TestServer.execute("insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, ROUTETRANSACTIONTYPE_ID, NUMBERVALUE1, NUMBERVALUE3, DOUBLEVALUE2, STRINGVALUE1,"
					+ " APPROVALSTATUS) values (7821, 7821, 500, 1, 5, 2.5, 'weekly', 0)");
			ContractMgr contractMgr = Main.getBean(ContractMgr.class);
			// The row is loaded first, so the object holds all the stored values before one of
			// them is changed.
			RouteTransaction corrected = (RouteTransaction) contractMgr.genericLoad(7821, RouteTransaction.class);
			corrected.setNumberValue1(4);
			// Only NUMBERVALUE1 differs from what was loaded.
			contractMgr.updateContractAdjustmentsTransactionsForCheckInScreen(corrected);
		} finally {
			TestServer.endSession();
		}
		// The changed 4 is stored, while NUMBERVALUE3, DOUBLEVALUE2 and STRINGVALUE1 keep the
		// loaded 5, 2.5 and weekly.
		assertEquals("4 5 2.5 weekly", value("select NUMBERVALUE1 || ' ' || NUMBERVALUE3 || ' ' || CAST(DOUBLEVALUE2 AS DOUBLE PRECISION) || ' ' || STRINGVALUE1"
				+ " from ROUTETRANSACTION where ROUTETRANSACTION_ID = 7821"));
	}
}
