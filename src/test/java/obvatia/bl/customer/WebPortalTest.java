/*
 * Seeds shared rows once for the class and keeps one server session open across all tests, ending
 * it after the last. Each test calls the portal manager found by its interface. The ids helper
 * joins the returned ids with spaces, so the order of a result is part of each assertion. Tests
 * that need more rows insert them into the same open session, where they remain for the rest of
 * the class.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.IWebPortalMgr;
import obvatia.bl.ors.OrderedUsedORPack;
import obvatia.dto.pwb.DTOUniqueResidentialItemWeb;
import obvatia.exceptions.NoDataFoundException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * The web portal's calls to the server (the web portal manager by its interface, in a server session, as the bridge
 * runs them): a web user signs in, a password of an old scheme is stored anew; the user's customers, the departments he
 * is limited to, the work order approvers and the users of a garment dispenser; the residents' items found by a text;
 * target usages per budget unit listed with the standard delivery lines still without one, and stored; a customer's
 * consignment notes by number, and the OR packs its department ordered and used, with the product's text; a distribution
 * point's product sequence with its products' texts in the web user's language.
 */
class WebPortalTest {

	@BeforeAll
	static void rows() throws Exception {
		// Both customers have DEFAULTBUSINESSUNIT_ID 1, and customer 79301 has two active
		// departments. east.nurse (79301) has scheme PBKDF2SHA256 recorded, while head.nurse
		// (79302) has none. East.nurse's link to 79301 requires work order approval and is limited
		// to department 79301. Head.nurse's link marks him as an approver.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (79301, 79301, 'Nursing home', 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (79302, 79302, 'Day clinic', 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE) values (79301, 79301, 1, 'East wing', 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE) values (79302, 79301, 2, 'West wing', 1)",
				"insert into WEBUSER (WEBUSER_ID, LOGINNAME, PASSWORD, PASSWORDENCRYPTION, PLANT_ID) values (79301, 'east.nurse', 'care2026', 'PBKDF2SHA256', 1)",
				"insert into WEBUSER (WEBUSER_ID, LOGINNAME, PASSWORD, PLANT_ID) values (79302, 'head.nurse', 'lead2026', 1)",
				"insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, WEBUSER_ID, CUSTOMER_ID, WORKORDERAPPROVALREQUIRED) values (79301, 79301, 79301, 'Y')",
				"insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, WEBUSER_ID, CUSTOMER_ID, WORKORDERAPPROVER) values (79302, 79302, 79301, 'Y')",
				"insert into WEBUSERDEPARTMENT (WEBUSERCUSTOMER_ID, DEPARTMENT_ID) values (79301, 79301)",
				"insert into GARMENTDISPENSER (GARMENTDISPENSER_ID, CUSTOMER_ID, CODE) values (79301, 79301, 'GD1')");
		// Opened only after the rows are in. The session serves every test and is ended in
		// endSession.
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	private static IWebPortalMgr portal() {
		return Main.getBean(IWebPortalMgr.class);
	}

	@Test
	void aWebUserSignsInAndAPasswordOfAnOldSchemeIsStoredAnew() throws Exception {
		// Signing in with the stored password returns user 79301. Afterwards the row holds no
		// scheme and PASSWORD reads care2026, so signing in rewrote the row that was inserted with
		// PBKDF2SHA256.
		assertEquals(79301, portal().getWEBUserByLoginInfo("east.nurse", "care2026").getID());
		assertEquals("null care2026", TestServer.value("select coalesce(PASSWORDENCRYPTION, 'null') || ' ' || PASSWORD from WEBUSER where WEBUSER_ID = 79301"));
		assertEquals("east.nurse", portal().getWEBUserByLoginNameForForgotPassword("east.nurse").getLoginName());
		// A wrong password throws NoDataFoundException rather than returning null.
		assertThrows(NoDataFoundException.class, () -> portal().getWEBUserByLoginInfo("east.nurse", "care2025"));
	}

	@Test
	void aWebUsersCustomersDepartmentsAndApproversAreHisOwn() throws Exception {
		IWebPortalMgr portal = portal();
		assertEquals("79301", ids(portal.getAllCustomersForWEBPortalUser(79301, true)));
		// East.nurse is limited by a WEBUSERDEPARTMENT row to department 79301. Head.nurse has no
		// such row, so he gets both departments of customer 79301.
		assertEquals("79301", ids(portal.getAllDepartmentsPerWEBCustomer(79301, 79301)));
		assertEquals("79301 79302", ids(portal.getAllDepartmentsPerWEBCustomer(79302, 79301)));
		assertEquals("79301 79302", ids(portal.getWebUsersForCustomer(79301)));
		// No web user is linked to customer 79302, so the pair that names 79302 finds no link and
		// returns null instead of throwing.
		assertEquals(79301, portal.getWebUserCustomer(79301, 79301).getCustomer().getID());
		assertNull(portal.getWebUserCustomer(79302, 79301));
		// Only head.nurse's link has WORKORDERAPPROVER 'Y'. He therefore gets customer 79301 to
		// approve, and east.nurse gets an empty list.
		assertEquals("79301", ids(portal.getWebUserCustomersForApproval(79302)));
		assertTrue(portal.getWebUserCustomersForApproval(79301).isEmpty());
		assertTrue(portal.hasWorkorderApprover(79301));
		// Both users come back for 1, the PLANT_ID both rows carry. Customer 79301 owns dispenser
		// GD1.
		assertEquals("79301 79302", ids(portal.getWebUsersThatUseItemDispense(1)));
		// BU1 is not inserted here. It is the code of business unit 1, the DEFAULTBUSINESSUNIT_ID
		// given to customer 79301.
		assertEquals("BU1", portal.loadCustomerForMoveWearer(79301).getDefaultBU().getCode());

		// There is no planned quantity yet, so the list is empty. A product-list line at a point
		// of department 79302 with PLANNEDDELQTYCURRENTYEAR 40 then makes customer 79301 appear.
		assertTrue(portal.getAllCustomersWithWebPlannedData(79301).isEmpty());
		TestServer.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (79331, 79302, 1)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, "
						+ "PLANNEDDELQTYCURRENTYEAR) values (79331, 79301, 79331, 40)");
		assertEquals("79301", ids(portal.getAllCustomersWithWebPlannedData(79301)));
	}

	@Test
	void theResidentsItemsAreFoundByTheTextsOfTheFilter() throws Exception {
		// There is one client per customer. Mrs Smith of 79301 owns BLOUSE-1 and SKIRT-1; Mr Jones
		// of 79302 owns BLOUSE-2.
		TestServer.execute("insert into CLIENT (CLIENT_ID, CUSTOMER_ID, CLIENTNUMBER, NAME) values (79301, 79301, 1, 'Mrs Smith')",
				"insert into CLIENT (CLIENT_ID, CUSTOMER_ID, CLIENTNUMBER, NAME) values (79302, 79302, 1, 'Mr Jones')",
				"insert into UNIQUERESIDENTIALITEM (UNIQUERESIDENTIALITEM_ID, CLIENT_ID, IDCODE) values (79301, 79301, 'BLOUSE-1')",
				"insert into UNIQUERESIDENTIALITEM (UNIQUERESIDENTIALITEM_ID, CLIENT_ID, IDCODE) values (79302, 79301, 'SKIRT-1')",
				"insert into UNIQUERESIDENTIALITEM (UNIQUERESIDENTIALITEM_ID, CLIENT_ID, IDCODE) values (79303, 79302, 'BLOUSE-2')");
		SelectionCriteria sc = new SelectionCriteria();
		// The condition names the column through the alias C, which the portal's query must use
		// for the customer table.
		sc.addCondition("C.CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(79301), SelectionCriteria.AND);

		// The lower-case "blouse" still finds BLOUSE-1. BLOUSE-2 is left out by the customer
		// condition.
		List<DTOUniqueResidentialItemWeb> items = portal().getUniqueGarmentsForWeb(sc, List.of("blouse"));
		assertEquals("BLOUSE-1 Mrs Smith", items.get(0).getIdCode() + " " + items.get(0).getClientName());
		assertEquals(1, items.size());
		// With an empty text list, the count covers both of Mrs Smith's items.
		assertEquals(2, portal().countUniqueGarmentsForWeb(sc, new ArrayList<Object>()));
	}

	@Test
	void targetUsagesAreListedWithTheStandardDeliveryLinesStillWithoutOneAndStored() throws Exception {
		// One standard delivery line at department 79301 for product 79301, size 79311 and
		// finishing method 79321, with no target usage stored yet.
		TestServer.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (79301, 79301, 1)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID) values (79301, 79301)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
						+ " values (79301, 79301, 79301, 79311, 79321, DATE '2025-01-01')",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE) values (79301, 79301, 79301, DATE '2025-01-01')");
		// 1 May 2026 in the long form ABSUtil gives, passed as both of the first two arguments.
		long may = ABSUtil.fromDateToLong(Date.valueOf("2026-05-01"));
		IWebPortalMgr portal = portal();

		// The line without a target usage comes back as an unsaved row: id -1 and a null usage,
		// carrying the product, size and finishing method of its product-list line.
		List<TargetUsagePerBudgetUnitDTO> open = portal.getTargetUsagePerBudgetUnit(may, may, 79301, 79350, 1, 1, 0, 0, 0);
		assertEquals("-1 79301 79311 79321 null", open.get(0).getId() + " " + open.get(0).getProductID() + " " + open.get(0).getSizeDefinitionID() + " "
				+ open.get(0).getFinishingMethodID() + " " + open.get(0).getTargetUsage());
		assertEquals(1, open.size());

		open.get(0).setTargetUsage(3.5);
		// Read again, there is still one row, now with an id above 0 and usage 3.5. So storing
		// inserted the -1 row rather than adding a second one.
		portal.updateTargetUsagesPerBudgetUnit(open);
		List<TargetUsagePerBudgetUnitDTO> stored = portal.getTargetUsagePerBudgetUnit(may, may, 79301, 79350, 1, 1, 0, 0, 0);
		assertEquals("3.5", String.valueOf(stored.get(0).getTargetUsage()));
		assertEquals(1, stored.size());
		assertTrue(stored.get(0).getId() > 0);
	}

	@Test
	void aCustomersConsignmentNotesAndItsDepartmentsOrderedAndUsedORPacksAreListed() throws Exception {
		TestServer.execute("insert into CONSIGNMENTNOTE (CONSIGNMENTNOTE_ID, NOTENUMBER, CUSTOMER_ID, CONSIGNMENTDATE) values (79341, 12, 79301, DATE '2026-05-02')",
				"insert into CONSIGNMENTNOTE (CONSIGNMENTNOTE_ID, NOTENUMBER, CUSTOMER_ID, CONSIGNMENTDATE) values (79342, 11, 79301, DATE '2026-05-01')",
				"insert into CONSIGNMENTNOTE (CONSIGNMENTNOTE_ID, NOTENUMBER, CUSTOMER_ID, CONSIGNMENTDATE) values (79343, 13, 79302, DATE '2026-05-01')",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (79341, 'ORPACK1')", "insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (79341, 1, 'Knee pack')",
				"insert into ORDEREDUSEDORPACK (ORDEREDUSEDORPACK_ID, CUSTOMER_ID, DEPARTMENT_ID, PRODUCT_ID, ORDERDATE, ORDEREDQUANTITY, USEDQUANTITY)"
						+ " values (79341, 79301, 79301, 79341, DATE '2026-05-01', 4, 3)",
				"insert into ORDEREDUSEDORPACK (ORDEREDUSEDORPACK_ID, CUSTOMER_ID, DEPARTMENT_ID, PRODUCT_ID, ORDERDATE, ORDEREDQUANTITY, USEDQUANTITY)"
						+ " values (79342, 79301, 79302, 79341, DATE '2026-05-01', 2, 2)");
		// 79342 (note 11, 1 May) comes before 79341 (note 12, 2 May). Customer 79302's note 13 is
		// left out.
		assertEquals("79342 79341", ids(portal().getConsignmentNotesForWeb(null, 79301)));
		SelectionCriteria sc = new SelectionCriteria();
		// Department 79301 keeps the pack ordered 4 and used 3 and drops department 79302's pack.
		// The text comes from PRODUCT_DESC in language 1.
		sc.addCondition("department", SelectionCriteria.EQUAL, Long.valueOf(79301), SelectionCriteria.AND);
		List<OrderedUsedORPack> packs = portal().getAllOrderedUsedORPackForORScanWebDialog(sc, new Language(1));
		assertEquals(1, packs.size());
		assertEquals("ORPACK1 Knee pack 4 3", packs.get(0).getProduct().getCode() + " " + packs.get(0).getProductDescription() + " " + packs.get(0).getOrderedQuantity() + " "
				+ packs.get(0).getUsedQuantity());
	}

	@Test
	void aDistributionPointsProductSequenceCarriesTheProductsTextsInTheWebUsersLanguage() throws Exception {
		// Product 79351 has texts in languages 1 and 79351; product 79352 has none. At point
		// 79351, 79351 has count sequence 2 and 79352 has sequence 1.
		TestServer.execute("insert into PRODUCT (PRODUCT_ID, CODE) values (79351, 'APRON79351')", "insert into PRODUCT (PRODUCT_ID, CODE) values (79352, 'TOWEL79352')",
				"insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (79351, 1, 'Apron')",
				"insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (79351, 79351, 'Schort')",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, COUNTSEQUENCE)"
						+ " values (79351, 79351, 79351, 79351, 2)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, COUNTSEQUENCE)"
						+ " values (79352, 79352, 79351, 79352, 1)");
		List<ProductListPerDistributionPoint> sequence = portal().getAllProductSequencesForWeb(79351, 79351);
		// The list is ordered by count sequence, so 79352, with sequence 1, comes first.
		assertEquals("79352 79351", ids(sequence));
		// Product 79352 has no text in language 79351, so the result is null. Product 79351
		// returns its own 'Schort' rather than the language 1 text.
		assertNull(sequence.get(0).getProduct().getDescription(new Language(79351)));
		assertEquals("Schort", sequence.get(1).getProduct().getDescription(new Language(79351)).getDescription());
	}

	/**
	 * Joins the ids with single spaces in list order; an empty list gives the empty string. Every
	 * element must be a PersistentObject, or the cast throws ClassCastException.
	 */
	private static String ids(List<?> objects) {
		StringBuilder ids = new StringBuilder();
		for (Object object : objects) {
			ids.append(' ').append(((PersistentObject) object).getID());
		}
		return ids.toString().trim();
	}
}
