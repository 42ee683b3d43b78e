/*
 * Saves a new contract through the contract manager and reloads it. It then changes every screen
 * value, adds an amendment, saves again and reloads, comparing the values at each step.
 * setScreenValues sets the values from a variant number, so the second pass differs in each field
 * from the first, and any field the update leaves unwritten shows up as a mismatch. screenValues
 * lists the same fields in a fixed order, so one assertEquals compares them all.
 */
package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.delivery.Status;
import obvatia.proxy.ProxyAppServer;

/**
 * The contract screen's header (with the user group that alone maintains it), validity, price-settings, contact and
 * amendments values and its external owner's details, saved through the contract manager as the screen saves a new and
 * then a loaded contract, are read back when the contract is loaded again; amendments added to a saved contract are
 * stored with it, and one taken out of its list is removed.
 */
class ContractScreenValuesTest {

	/**
	 * Contact persons 94001 and 94002 exist so that variants 1 and 2 each point at a stored
	 * contact.
	 */
	@Test
	void aContractsScreenValuesAreStoredWhenAddedAndWhenUpdatedAndReadBackOnReload() throws Exception {
		TestServer.start("insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, NAME) values (94001, 94001, 'Contact 1')",
				"insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, NAME) values (94002, 94001, 'Contact 2')");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		// The contract is built with id -1, and the id it is stored under is taken from the
		// manager's return value.
		Contract contract = new Contract(-1L);
		contract.setCode("CM-94001");
		// The price list and purchase order lists start empty but mutable. The amendments list
		// holds one new amendment, which the reload later counts.
		contract.setContractGeneralPricelist(new ArrayList());
		contract.setContractAmendments(new ArrayList(List.of(new ContractAmendment())));
		contract.setContractPurchaseOrderList(new ArrayList());
		setScreenValues(contract, 1);
		long id = contractMgr.addContractAndBothPricelists(contract);

		Contract read = (Contract) contractMgr.getContractAndBothPricelists(0, id);
		assertEquals(screenValues(contract), screenValues(read));
		// Variant 2 overwrites every value on the reloaded contract, and one more amendment makes
		// two.
		setScreenValues(read, 2);
		read.getContractAmendments().add(new ContractAmendment());
		contractMgr.updateContractAndBothPricelists(read);

		Contract reloaded = (Contract) contractMgr.getContractAndBothPricelists(0, id);
		assertEquals(screenValues(read), screenValues(reloaded));
		// The status was set only by type and code. After the update the reloaded status has code
		// '20' and id 91, so the manager resolved it to a stored status row.
		assertEquals(Arrays.asList("20", 91L), Arrays.asList(reloaded.getStatus().getCode(), reloaded.getStatus().getID()));
		assertEquals(2, reloaded.getContractAmendments().size());
		// Taking the first amendment out and updating must delete it from storage. The reload is
		// compared with the remaining list through the amendments' equals.
		reloaded.getContractAmendments().remove(0);
		contractMgr.updateContractAndBothPricelists(reloaded);
		assertEquals(reloaded.getContractAmendments(), ((Contract) contractMgr.getContractAndBothPricelists(0, id)).getContractAmendments());
	}

	/** The values as the screen sets them; the status as its code (the manager finds its row). */
	private static void setScreenValues(Contract contract, int variant) {
		// A fresh Status with only type 'CO' and a code: variant 1 gives '10' and variant 2 gives
		// '20'.
		Status status = new Status();
		status.setStatusType("CO");
		status.setCode(variant * 10 + "");
		contract.setStatus(status);
		contract.setAutExtensionPeriod((short) (variant * 12));
		contract.setGainReason(new GainLostReason(94000 + variant));
		contract.setGainCompetitor(new Competitor(94000 + variant));
		contract.setUpdateEvery((short) (variant * 6));
		// The variant becomes a single month digit, so only variants 1 to 9 give valid values.
		contract.setPreviousPriceIncrease(Date.valueOf("2025-0" + variant + "-01"));
		contract.setNextSchedulePriceIncrease(Date.valueOf("2027-0" + variant + "-01"));
		// Boolean flags are true for variant 1 and false otherwise, so the update flips each of
		// them.
		contract.setWarnPriceIncrease(variant == 1);
		contract.setWarnPriceIncreaseDays((short) (variant * 10));
		contract.setAllowNotAgreedPriceLists(variant == 1);
		contract.setUseProdSizeSurchargePricing(variant == 1);
		contract.setContractDocument("contract-" + variant + ".pdf");
		contract.setCommisionPayableSales(variant == 1);
		contract.setCommisionPayableAccMgr(variant == 1);
		contract.setContactPerson(new ContactPerson(94000 + variant));
		contract.setContactPersonName("Contact " + variant);
		contract.setEstimatedweeklysales((short) (variant * 100));
		contract.setEmail("owner" + variant + "@example.com");
		contract.setCountry(new Country(94000 + variant));
		contract.setCvrNumber("DK-" + variant);
		contract.setPhoneNumber("+45 " + variant);
		contract.setUserGroup(new UserGroup(94000 + variant));
	}

	/**
	 * Related records are compared by ID and the status by code, so the comparison doesn't depend
	 * on those objects being loaded in full.
	 */
	private static List<Object> screenValues(Contract contract) {
		return Arrays.asList(contract.getStatus().getCode(), contract.getAutExtensionPeriod(), contract.getGainReason().getID(),
				contract.getGainCompetitor().getID(), contract.getUpdateEvery(), contract.getPreviousPriceIncrease(), contract.getNextSchedulePriceIncrease(),
				contract.isWarnPriceIncrease(), contract.getWarnPriceIncreaseDays(), contract.isAllowNotAgreedPriceLists(),
				contract.isUseProdSizeSurchargePricing(), contract.getContractDocument(), contract.isCommisionPayableSales(),
				contract.isCommisionPayableAccMgr(), contract.getContactPerson().getID(), contract.getContactPersonName(), contract.getEstimatedweeklysales(),
				contract.getEmail(), contract.getCountry().getID(), contract.getCvrNumber(), contract.getPhoneNumber(),
				contract.getUserGroup().getID());
	}
}
