/*
 * Builds a database of its own and turns on the packing-note web service's licence flag by
 * reflection. It then adds a packing note for distribution point 82001 through addPackingNote on
 * two delivery dates and loads each note back through the application access manager to read its
 * two remarks. All dates are counted from today, so the remark end dates and delivery dates keep
 * the same order on any run. The flag is reset and the session ended in finally, before the notes
 * are read back.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.Advised;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.webservice.blweb.InterfaceBOSGenericWebSrv;
import obvatia.bl.webservice.process.WebServiceProcess;
import obvatia.proxy.ProxyAppServer;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.addpackingnoterequest.AddPackingNoteRequest;

/**
 * The packing note that the packing-note web service (behind its licence, WS_DELIVERYVARIATION_PACKINGNOTE) adds for
 * a distribution point is read back with the point's remarks that are in force on its delivery date, each by its own
 * end date: the delivery-note remark as the note's remark, the packing-note remark as its packing-note remark.
 */
class PackingNoteWebServiceTest {

	@Test
	void theNoteOfAPointWithRemarksInForceIsReadBackWithThem() throws Exception {
		// Every date in the test is built from tomorrow: the packing-note remark ends a month
		// after it and the delivery-note remark a year after it.
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		// a database of its own, for the setting: its notes make no route control
		TestServer.startOn("packingnoteremarks", "insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE) values (82001, 'ROUTECONTROLCREATION', '1')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, LANGUAGE_ID, DATEACTIVE) values (82001, 82001, 'Harbour inn', 1, DATE '2025-01-01')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (82001, 82001, 1, 1)",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, ACTIVE) values (82001, 82001, 'HARB', 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DELIVERYPOINT_ID, ACTIVE, REMARKONPACKINGNOTE, PACKREMARKENDDATE, REMARKONDELIVERYNOTE,"
						+ " DELIVERREMARKENDDATE) values (82001, 82001, 1, 82001, 1, 'Pack in blue bags', DATE '" + tomorrow.plusMonths(1) + "', 'Ring twice', DATE '" + tomorrow.plusYears(1) + "')",
				"insert into ACTIVITY (ACTIVITY_ID, CODE) values (82001, 'LINEN82')",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values (82001, 82001, 82001, 1, 1)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (82001, 'SHEETS82', 82001)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, PRODUCTGROUP_ID) values (82001, 'SHEET82', 1, 82001)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (82011, 'S82')",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID) values (82001, 82011)",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (82001, 'FOLD82')",
				"insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (82001, 82001)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
						+ " values (82001, 82001, 82001, 82011, 82001, DATE '2025-01-01')");
		// The session opens on the database that startOn has just filled.
		TestServer.openSession("packingnoteremarks");
		InterfaceBOSWebSrv service = Main.getBean(InterfaceBOSWebSrv.class);
		// the web service's licence flag, off again when the notes are added
		Field licensed = InterfaceBOSGenericWebSrv.class.getDeclaredField("hasWS_DELIVERYVARIATION_PACKINGNOTE");
		licensed.setAccessible(true);
		// The bean is a Spring AOP proxy, so the field is set on the target object behind it,
		// whose field the service's code reads.
		Object target = ((Advised) service).getTargetSource().getTarget();
		try {
			licensed.set(target, true);
			// tomorrow both remarks are in force; in two months only the delivery-note remark, each by its own end date
			for (LocalDate deliveryDate : Arrays.asList(tomorrow, tomorrow.plusMonths(2))) {
				// The delivery date's epoch day serves as the message id, so the two requests
				// carry different ids.
				service.addPackingNote(request(deliveryDate), header(deliveryDate.toEpochDay()));
				// The response code must read OK; the response's code is shown as the failure
				// message.
				assertEquals("OK", service.getABSServerResponse().getResponseCode(), service.getABSServerResponse().getCode());
			}
		} finally {
			licensed.set(target, false);
			TestServer.endSession();
		}

		// For tomorrow's delivery, both the delivery-note remark and the packing-note remark come
		// back.
		assertEquals(Arrays.asList("Ring twice", "Pack in blue bags"), remarks(tomorrow));
		// Two months on is past the packing-note remark's end (a month after tomorrow) but not the
		// delivery-note remark's, so only the packing-note remark is null.
		assertEquals(Arrays.asList("Ring twice", null), remarks(tomorrow.plusMonths(2)));
	}

	private static List<String> remarks(LocalDate deliveryDate) throws Exception {
		// Finds the note by point and delivery date; the two delivery dates differ, so each query
		// reaches its own note.
		long noteID = Long.parseLong(TestServer.value("select PACKINGNOTE_ID from PACKINGNOTE where DISTRIBUTIONPOINT_ID = 82001 and DELIVERYDATE = DATE '" + deliveryDate + "'"));
		PackingNote note = (PackingNote) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(noteID, PackingNote.class, true);
		return Arrays.asList(note.getRemark(), note.getPnRemark());
	}

	/**
	 * The header names application BOS, function AddPackingNote and transaction type New, and is
	 * parsed from XML by the same converter as the request.
	 */
	private static ABSServiceHeader header(long messageID) throws Exception {
		return (ABSServiceHeader) WebServiceProcess.convertXMLToObject(ABSServiceHeader.class.getPackage().getName(),
				"<ABSServiceHeader><application>BOS</application><function>AddPackingNote</function><messageID>" + messageID + "</messageID>"
						+ "<transactionType>New</transactionType><webuser>web</webuser></ABSServiceHeader>");
	}

	/**
	 * The request names customer 82001, department 1, point 1 and delivery point HARB from the
	 * fixture, with one line of 4 of SHEET82 in size S82 and finishing method FOLD82. The delivery
	 * date goes in as separate year, month and day.
	 */
	private static AddPackingNoteRequest request(LocalDate deliveryDate) throws Exception {
		return (AddPackingNoteRequest) WebServiceProcess.convertXMLToObject(AddPackingNoteRequest.class.getPackage().getName(),
				"<AddPackingNoteRequest><packingnote><customerNumber>82001</customerNumber><departmentNumber>1</departmentNumber><distributionPointNumber>1"
						+ "</distributionPointNumber><deliveryPointCode>HARB</deliveryPointCode><businessUnitCode>BU1</businessUnitCode><plantdepartmentCode>PACK"
						+ "</plantdepartmentCode><transportarticleCode>TROLLEY</transportarticleCode><deliverydate><year>" + deliveryDate.getYear() + "</year><month>"
						+ deliveryDate.getMonthValue() + "</month><day>" + deliveryDate.getDayOfMonth() + "</day></deliverydate><packingnoteLines><packingnoteLine>"
						+ "<productCode>SHEET82</productCode><sizeCode>S82</sizeCode><finishingMethodCode>FOLD82</finishingMethodCode><quantityLOG>4</quantityLOG>"
						+ "</packingnoteLine></packingnoteLines></packingnote></AddPackingNoteRequest>");
	}
}
