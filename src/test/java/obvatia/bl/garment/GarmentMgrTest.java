/*
 * Each test starts the server on the same named setup with its own rows and then calls a manager
 * bean, through Main or the proxy, comparing the answer or rows read back with SQL. The tests
 * cover sound lookup by event, invoice categories, return flags on a wearer's unique items and the
 * search for another finishing method, flag listing by criteria, phase-out conversion, reason code
 * descriptions per language, and budgets seen by a web user. The ids helper reduces the loaded
 * objects to their IDs so that whole lists can be compared.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;


import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.applicationaccess.IWebPortalMgr;
import obvatia.bl.customer.ICustomerMgr;
import obvatia.bl.customer.Language;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.SelectionCriteria;

/**
 * The sound that the scanning screens play for an event is read from its configuration by the
 * garment manager of the server's context; the surplus garments of a wearer's inventory line get the flag to be
 * returned and lose it again, and another finishing method of the wearer's product and size is found. The wearer
 * inventory screen lists the active flags of a type, and finds for a line added phased out (with the line
 * of the product it converts to) the line that phases it in. The web's reason codes carry their description in the
 * web user's language, and a web user limited to departments sees only their budgets.
 */
class GarmentMgrTest {

	@Test
	void soundOfAnEventComesFromItsConfiguration() throws Exception {
		TestServer.startOn("garmentmgrtest", "insert into SOUND (SOUND_ID, SOUNDDATA) values (1, 'good.wav')",
				"insert into SOUNDCONFIGURATION (SOUNDCONFIGURATION_ID, CATEGORY, EVENT, SOUND_ID) values (1, 'Scanning', 'Good Scan', 1)");
		IGarmentMgr mgr = Main.getBean(IGarmentMgr.class);
		// The configuration row links the event to sound 1, whose data is read through the
		// configuration.
		assertEquals("good.wav", mgr.getSoundConfigurationForEvent("Scanning", "Good Scan").getSound().getSoundData());
		// An event with no configuration row answers null rather than throwing.
		assertNull(mgr.getSoundConfigurationForEvent("Scanning", "Error Scan"));
	}

	@Test
	void aWearerInventorysInvoiceCategoryIsOneOfItsCustomerForTheProduct() throws Exception {
		TestServer.startOn("garmentmgrtest", "insert into WEARERINVOICECATEGORY (WEARERINVOICECATEGORY_ID, CUSTOMER_ID, PRODUCT_ID, CODE) values (86601, 86601, 86602, 'STAFF')");
		IGarmentMgr mgr = Main.getBean(IGarmentMgr.class);
		// The same customer and code with another product, 86603, finds no category.
		assertTrue(mgr.existsWearerInvoiceCategory(86601, 86602, "STAFF"));
		assertFalse(mgr.existsWearerInvoiceCategory(86601, 86603, "STAFF"));
	}

	@Test
	void aWearerInventorysSurplusGarmentsGetTheReturnFlagAndAnotherFinishingMethodOfTheWearerIsFound() throws Exception {
		TestServer.startOn("garmentmgrtest", "insert into FLAG (FLAG_ID, CODE, AUTOFLAGTYPE) values (86610, 'RETURN', 7)",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (86611, 'FOLD')",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID) values (86610, 86601)", "insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (86610, 86610)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (86610, 86610, 86602, 86603, 86611)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, WEARERINVENTORY_ID, CUSTOMEROWNED) values (86611, 86610, 1)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, WEARERINVENTORY_ID) values (86612, 86610)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, WEARERINVENTORY_ID) values (86613, 86610)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, WEARERINVENTORY_ID) values (86614, 86610)");
		IGarmentMgr mgr = Main.getBean(IGarmentMgr.class);
		WearerInventory line = new WearerInventory(86610);
		// The line is identified by ID alone. Asking for 2 to be returned flags two of the three
		// unique items that are not owned by the customer, using the flag with AUTOFLAGTYPE 7.
		line.setQtyToBeReturnedDecreaseMax(2);
		mgr.attachOrRemoveFlagUniqueItem(line, false, false, null);
		// The assertion pins the chosen pair as 86612 and 86613: the customer-owned 86611 is
		// passed over and 86614 stays unflagged.
		assertEquals("86612 86613", String.join(" ", TestServer.rows("select UNIQUEITEMNONPOOL_ID from UNIQUEITEMNONPOOL where FLAG_ID = 86610 order by 1")));
		// Setting the quantity back to 0 takes the flag off all the items again.
		line.setQtyToBeReturnedDecreaseMax(0);
		mgr.attachOrRemoveFlagUniqueItem(line, false, false, null);
		assertEquals("0", TestServer.value("select count(*) from UNIQUEITEMNONPOOL where FLAG_ID = 86610"));

		// The last argument is a finishing method. Passing 86612, which differs from the line's
		// FOLD (86611), finds the line and returns its finishing method's code.
		assertEquals("FOLD", mgr.existsWearerInventoryWithDifferentFinishMethod(86601, 86610, 86610, 86602, 86603, 86612));
		// Passing the line's own finishing method, 86611, leaves no other one to find, so the
		// answer is null.
		assertNull(mgr.existsWearerInventoryWithDifferentFinishMethod(86601, 86610, 86610, 86602, 86603, 86611));
		assertNull(mgr.existsWearerInventoryWithDifferentFinishMethod(86601, 86610, 86619, 86602, 86603, 86612), "the wearer's other employment holds no line");
	}

	@Test
	void theActiveFlagsOfATypeAreListed() throws Exception {
		TestServer.startOn("garmentmgrtest", "insert into FLAG (FLAG_ID, CODE, DESCRIPTION, FLAGTYPE, ACTIVE) values (86620, 'DAMAGED', 'Damaged', 1, 'Y')",
				"insert into FLAG (FLAG_ID, CODE, FLAGTYPE, ACTIVE) values (86621, 'OLD', 1, 'N')", "insert into FLAG (FLAG_ID, CODE, FLAGTYPE) values (86622, 'SORT', 2)");
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("FLAGTYPE", SelectionCriteria.EQUAL, Integer.valueOf(1), SelectionCriteria.AND);
		sc.addCondition("ACTIVE", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
		// The criteria combine FLAGTYPE 1 and ACTIVE 'Y' with AND. Flag 86621 is inactive and flag
		// 86622 is of type 2, so both drop out.
		ArrayList flags = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, Flag.class);
		assertEquals(1, flags.size());
		assertEquals("Damaged", ((Flag) flags.get(0)).getDescription());
	}

	@Test
	void aLineAddedPhasedOutGivesTheLineThatPhasesItIn() throws Exception {
		TestServer.startOn("garmentmgrtest", "insert into PRODUCT (PRODUCT_ID, CODE) values (86620, 'JACKET-NEW')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (86620, 'XL')");
		// The phase-out line is given ID -1 and only employment, product and size before it is
		// added.
		WearerInventory phaseOutLine = new WearerInventory(-1L);
		phaseOutLine.setWearerEmployment(new WearerEmployment(86620));
		phaseOutLine.setProduct(new Product(86602));
		phaseOutLine.setSizeDefinition(new SizeDefinition(86603));
		// The phase-in line starts as a copy of the phase-out line, then gets the new product and
		// size and its own active date.
		WearerInventory phaseInLine = (WearerInventory) phaseOutLine.makeCopy();
		phaseInLine.setProduct(new Product(86620));
		phaseInLine.setSizeDefinition(new SizeDefinition(86620));
		phaseInLine.setDateActive(Date.valueOf("2026-03-01"));
		DTOPhaseOutWearerInventory conversion = new DTOPhaseOutWearerInventory();
		conversion.setPhaseInWearerInventory(phaseInLine);
		// The returned ID is that of the phase-out record, which is why it is loaded below as a
		// PhaseOutWearerInventory.
		long phaseOutID = ProxyAppServer.getInstance().getGarmentMgr().addWearerInventoryWithProductConversion(phaseOutLine, conversion);
		PhaseOutWearerInventory phaseOut = (PhaseOutWearerInventory) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(phaseOutID,
				PhaseOutWearerInventory.class, false);
		assertEquals("JACKET-NEW", phaseOut.getPhaseInWearerInventory().getProduct().getCode());
		assertEquals("XL", phaseOut.getPhaseInWearerInventory().getSizeDefinition().getCode());
		long phaseInID = phaseOut.getPhaseInWearerInventory().getID();
		// The phase-in line's own ID does not load as a phase-out record, which shows that it is a
		// separate row from the one returned.
		assertThrows(Exception.class, () -> ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(phaseInID, PhaseOutWearerInventory.class, false));
	}

	@Test
	void theWebsReasonCodesCarryTheirDescriptionInTheWebUsersLanguage() throws Exception {
		TestServer.startOn("garmentmgrtest", "insert into REASONCODE (REASONCODE_ID, CODE, ISGARMENTREASON, ISWEBREASON, ISSALESREASON) values (86620, 'WEB-SALE', 'Y', 'Y', 'Y')",
				"insert into REASONCODEDESC (REASONCODE_ID, LANGUAGE_ID, DESCRIPTION) values (86620, 1, 'Sold')",
				"insert into REASONCODEDESC (REASONCODE_ID, LANGUAGE_ID, DESCRIPTION) values (86620, 2, 'Verkocht')");
		// Language 2 is asked for. findFirst().get() throws if code 86620 is missing, and that
		// fails the test.
		ReasonCode sale = Main.getBean(IWebPortalMgr.class).getAllReasonCodesForWEB(2, true, false).stream().filter(code -> code.getID() == 86620).findFirst().get();
		assertEquals("Verkocht", sale.getDescription(new Language(2)).getDescription());
		// Only the description of the requested language is loaded, so language 1's 'Sold' is
		// absent here.
		assertNull(sale.getDescription(new Language(1)));
		// The move-to-employment list, asked for language 1, carries 'Sold' for the same code.
		ReasonCode move = Main.getBean(ICustomerMgr.class).getReasonCodesForWebMoveToEmployment(1).stream().filter(code -> code.getID() == 86620).findFirst().get();
		assertEquals("Sold", move.getDescription(new Language(1)).getDescription());
	}

	@Test
	void aWebUserLimitedToDepartmentsSeesOnlyTheirBudgets() throws Exception {
		TestServer.startOn("garmentmgrtest", "insert into BUDGET2 (BUDGET2_ID, CUSTOMER_ID, BUDGETYEAR, PERIOD, DEPARTMENT_ID) values (86630, 86630, 2030, 0, 86631)",
				"insert into BUDGET2 (BUDGET2_ID, CUSTOMER_ID, BUDGETYEAR, PERIOD, DEPARTMENT_ID) values (86631, 86630, 2030, 0, 86632)",
				"insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, WEBUSER_ID, CUSTOMER_ID) values (86630, 86630, 86630)",
				"insert into WEBUSERDEPARTMENT (WEBUSERCUSTOMER_ID, DEPARTMENT_ID) values (86630, 86632)");
		ICustomerMgr mgr = Main.getBean(ICustomerMgr.class);
		// Web user 86630 is limited to department 86632, so of the customer's two budgets for the
		// year, only 86631 (department 86632) is returned.
		assertEquals(List.of(86631L), ids(mgr.getAllBudgetsPerYearCustomers(2030, 86630, 1, 86630, -1, true, false)));
		// Web user 86639 has no WEBUSERDEPARTMENT rows and gets both budgets.
		assertEquals(List.of(86630L, 86631L), ids(mgr.getAllBudgetsPerYearCustomers(2030, 86630, 1, 86639, -1, true, false)), "a web user limited to none sees all");
	}

	private static List<Long> ids(List<?> rows) {
		List<Long> ids = new ArrayList<>();
		for (Object row : rows) {
			// Each loaded row is cast to PersistentObject to read its ID; the order of the rows is
			// kept.
			ids.add(((PersistentObject) row).getID());
		}
		return ids;
	}
}
