package obvatia.bl.customer;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.sql.Date;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.Advised;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.delivery.InterfaceBOSWebSrv;
import obvatia.bl.webservice.blweb.InterfaceBOSGenericWebSrv;
import obvatia.bl.webservice.process.WebServiceProcess;
import obvatia.proxy.ProxyAppServer;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.addpackingnoterequest.AddPackingNoteRequest;

/**
 * What the distribution point screen saves through the customer manager (adding the point, then storing it) is read
 * back when the point is loaded again: its transport-label settings (behind PRINTTRANSPORTLABELSINADV), legacy number,
 * packing- and delivery-note remarks with their end dates and its driver instruction (behind the route assistant
 * modules). The packing-note web service (behind its licence, WS_DELIVERYVARIATION_PACKINGNOTE) puts the point's
 * delivery-note remark on the note it adds while that remark is in force.
 */
class DistributionPointNotesTest {

	@Test
	void theRemarksAndLabelSettingsOfAPointAreReadBackAfterSave() throws Exception {
		TestServer.startOn("screenvalues", "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, LANGUAGE_ID, DATEACTIVE) values (95001, 95001, 'Dune hotel', 1, DATE '2025-01-01')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (95001, 95001, 1, 1)",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, ACTIVE) values (95001, 95001, 'DUNE', 1)",
				// a product of the customer's list that the packing note web service is sent; its notes make no route control
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE) values (95001, 'ROUTECONTROLCREATION', '1')",
				"insert into ACTIVITY (ACTIVITY_ID, CODE) values (95001, 'LINEN95')",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values (95001, 95001, 95001, 1, 1)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (95001, 'SHEETS95', 95001)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, PRODUCTGROUP_ID) values (95001, 'SHEET95', 1, 95001)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (95001, 'S95')",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID) values (95001, 95001)",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (95001, 'FOLD95')",
				"insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (95001, 95001)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
						+ " values (95001, 95001, 95001, 95001, 95001, DATE '2025-01-01')");
		ICustomerMgr mgr = ProxyAppServer.getInstance().getCustomerMgr();
		Department department = new Department(95001);
		department.setCustomer(new Customer(95001));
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
		point.setID(mgr.addDistributionPoint(point));

		DistributionPoint loaded = (DistributionPoint) mgr.genericLoad(point.getID(), DistributionPoint.class);
		assertEquals(List.of("FF0000", 3, "Fragile", "Back door", inAMonth, inAYear, "OLD-7", "Pack in blue bags", inAMonth, "Ring twice", inAYear, "Key at the desk"),
				saved(loaded));

		loaded.setRemarkOnPackingNote("Pack in red bags");
		loaded.setPackRemarkEndDate(null);
		mgr.updateDistributionPointInactivateSDL(loaded, false);
		loaded = (DistributionPoint) mgr.genericLoad(point.getID(), DistributionPoint.class);
		assertEquals(Arrays.asList("Pack in red bags", null), saved(loaded).subList(7, 9));
		// the delivery-note remark is in force (its own end date), whatever the packing-note remark's
		assertEquals("Ring twice", packingNoteRemark(95001));
	}

	private static List<Object> saved(DistributionPoint point) {
		return Arrays.asList(point.getLabelColor(), point.getNoOfTransportLabels(), point.getInternalRemarkForTranspLabel(), point.getExternalRemarkForTranspLabel(),
				point.getTransLabInternalRemarkEndDate(), point.getTransLabExternalRemarkEndDate(), point.getLegacyDistributionPointNumber(),
				point.getRemarkOnPackingNote(), point.getPackRemarkEndDate(), point.getRemarkOnDeliveryNote(), point.getDeliverRemarkEndDate(),
				point.getDriverInstruction());
	}

	/** The remark of the packing note that the web service adds, for tomorrow, to the point (customer 95001, department 1, point 2) without a remark of its own. */
	private static String packingNoteRemark(long messageID) throws Exception {
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		ABSServiceHeader header = (ABSServiceHeader) WebServiceProcess.convertXMLToObject(ABSServiceHeader.class.getPackage().getName(),
				"<ABSServiceHeader><application>BOS</application><function>AddPackingNote</function><messageID>" + messageID
						+ "</messageID><transactionType>New</transactionType><webuser>web</webuser></ABSServiceHeader>");
		AddPackingNoteRequest request = (AddPackingNoteRequest) WebServiceProcess.convertXMLToObject(AddPackingNoteRequest.class.getPackage().getName(),
				"<AddPackingNoteRequest><packingnote><customerNumber>95001</customerNumber><departmentNumber>1</departmentNumber><distributionPointNumber>2"
						+ "</distributionPointNumber><deliveryPointCode>DUNE</deliveryPointCode><businessUnitCode>BU1</businessUnitCode><plantdepartmentCode>PACK"
						+ "</plantdepartmentCode><transportarticleCode>TROLLEY</transportarticleCode><deliverydate><year>" + tomorrow.getYear() + "</year><month>"
						+ tomorrow.getMonthValue() + "</month><day>" + tomorrow.getDayOfMonth() + "</day></deliverydate><packingnoteLines><packingnoteLine>"
						+ "<productCode>SHEET95</productCode><sizeCode>S95</sizeCode><finishingMethodCode>FOLD95</finishingMethodCode><quantityLOG>4</quantityLOG>"
						+ "</packingnoteLine></packingnoteLines></packingnote></AddPackingNoteRequest>");
		TestServer.openSession("screenvalues");
		try {
			InterfaceBOSWebSrv service = Main.getBean(InterfaceBOSWebSrv.class);
			Field licensed = InterfaceBOSGenericWebSrv.class.getDeclaredField("hasWS_DELIVERYVARIATION_PACKINGNOTE");
			licensed.setAccessible(true);
			licensed.set(((Advised) service).getTargetSource().getTarget(), true);
			service.addPackingNote(request, header);
			assertEquals("OK", service.getABSServerResponse().getResponseCode(), service.getABSServerResponse().getCode());
		} finally {
			TestServer.endSession();
		}
		return value("select REMARK from PACKINGNOTE where DISTRIBUTIONPOINT_ID = (select DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT where DEPARTMENT_ID = 95001"
				+ " and DISTRIBUTIONPOINTNUMBER = 2)");
	}
}
