/*
 * Builds a new distribution point for department 95001 of customer 95001, adds it through the
 * customer manager and loads it again with genericLoad. It then compares twelve values in the
 * fixed order that saved produces. Next it changes the packing-note remark, clears that remark's
 * end date, stores the point through updateDistributionPointInactivateSDL and loads it a second
 * time. This checks both the add path and the update path.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.proxy.ProxyAppServer;

/**
 * What the distribution point screen saves through the customer manager (adding the point, then storing it) is read
 * back when the point is loaded again: its transport-label settings (behind PRINTTRANSPORTLABELSINADV), legacy number,
 * packing- and delivery-note remarks with their end dates and its driver instruction (behind the route assistant
 * modules).
 */
class DistributionPointNotesTest {

	@Test
	void theRemarksAndLabelSettingsOfAPointAreReadBackAfterSave() throws Exception {
		// These rows give the new point an existing customer, department and delivery point to
		// refer to.
		TestServer.startOn("screenvalues", "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, LANGUAGE_ID, DATEACTIVE) values (95001, 95001, 'Dune hotel', 1, DATE '2025-01-01')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (95001, 95001, 1, 1)",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, ACTIVE) values (95001, 95001, 'DUNE', 1)");
		ICustomerMgr mgr = ProxyAppServer.getInstance().getCustomerMgr();
		// The department and its customer are built by ID only; the point refers to the rows
		// inserted above.
		Department department = new Department(95001);
		department.setCustomer(new Customer(95001));
		// The end dates are taken relative to today, so they always lie after the day the test
		// runs.
		Date inAMonth = Date.valueOf(LocalDate.now().plusMonths(1));
		Date inAYear = Date.valueOf(LocalDate.now().plusYears(1));
		DistributionPoint point = new DistributionPoint();
		point.setDepartment(department);
		point.setDistributionPointNumber(2);
		point.setDeliveryPoint(new DeliveryPoint(95001));
		point.setActive(true);
		point.setLabelColor("FF0000");
		point.setNoOfTransportLabels(3);
		point.setInternalRemarkForTranspLabel("Fragile");
		point.setExternalRemarkForTranspLabel("Back door");
		point.setTransLabInternalRemarkEndDate(inAMonth);
		point.setTransLabExternalRemarkEndDate(inAYear);
		point.setLegacyDistributionPointNumber("OLD-7");
		point.setRemarkOnPackingNote("Pack in blue bags");
		point.setPackRemarkEndDate(inAMonth);
		point.setRemarkOnDeliveryNote("Ring twice");
		point.setDeliverRemarkEndDate(inAYear);
		point.setDriverInstruction("Key at the desk");
		// The point must carry the ID returned by the add before genericLoad can read it back.
		point.setID(mgr.addDistributionPoint(point));

		DistributionPoint loaded = (DistributionPoint) mgr.genericLoad(point.getID(), DistributionPoint.class);
		// The expected values follow the order in saved: label colour, label count, the two label
		// remarks and their end dates, legacy number, packing remark and date, delivery remark and
		// date, and driver instruction.
		assertEquals(List.of("FF0000", 3, "Fragile", "Back door", inAMonth, inAYear, "OLD-7", "Pack in blue bags", inAMonth, "Ring twice", inAYear, "Key at the desk"),
				saved(loaded));

		loaded.setRemarkOnPackingNote("Pack in red bags");
		loaded.setPackRemarkEndDate(null);
		// The whole loaded point is stored again, so every other field is saved unchanged and only
		// the packing-note pair differs.
		mgr.updateDistributionPointInactivateSDL(loaded, false);
		loaded = (DistributionPoint) mgr.genericLoad(point.getID(), DistributionPoint.class);
		// subList(7, 9) picks indexes 7 and 8, the packing remark and its end date. Arrays.asList
		// is used because List.of would reject the null date.
		assertEquals(Arrays.asList("Pack in red bags", null), saved(loaded).subList(7, 9));
	}

	/**
	 * Collects the compared fields in one fixed order; Arrays.asList keeps null entries, which
	 * List.of would refuse.
	 */
	private static List<Object> saved(DistributionPoint point) {
		return Arrays.asList(point.getLabelColor(), point.getNoOfTransportLabels(), point.getInternalRemarkForTranspLabel(), point.getExternalRemarkForTranspLabel(),
				point.getTransLabInternalRemarkEndDate(), point.getTransLabExternalRemarkEndDate(), point.getLegacyDistributionPointNumber(),
				point.getRemarkOnPackingNote(), point.getPackRemarkEndDate(), point.getRemarkOnDeliveryNote(), point.getDeliverRemarkEndDate(),
				point.getDriverInstruction());
	}
}
