/*
 * Drives the customer manager bean inside one server session, opened before all tests and ended
 * after them, so both tests share its data. The search test checks that the contract-usage
 * customer search keeps to the business units of the user group. The contract test creates a
 * customer and a contract with HelperMgr and inserts price lists, contract products with billing
 * rows, and purchase orders. It then links the customer for 2026 and checks each table the link
 * fills and which list prices the product. Last, it ends the link on 30 June 2026 and checks what
 * that closes.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.bl.HelperMgr;
import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.IContractMgr;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.util.SelectionCriteria;

/**
 * Adding a customer to a contract through the customer manager (processAddCustomerToContract), on an in-memory H2 loaded from
 * schema.sql: the customer gets its contract link, the contract's purchase orders that run in its
 * period, the contract's price list (at the first free priority of its price type, within the link's
 * dates) and a product-list line for each contract product that is billed; the price of the customer's product then comes from the contract's list
 * while the customer is on the contract, and from its own list afterwards. Ending the customer's
 * contract ends the link, the contract's price list and the product lines it brought.
 */
class AddCustomerToContractTest {

	/**
	 * Builds the customer's product-list line for product 50, size 11, finishing method 7 with the
	 * prices active on the given day, and returns getCurrentPriceValue(2) of it.
	 */
	private static double rentPriceOn(long customerID, Date date) throws Exception {
		return Main.getBean(IContractMgr.class).getProductListPerCustomerAndActivePrices(customerID, 50, 11, 7, date.getTime(), true)
				.getCurrentPriceValue(2);
	}

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * Customers 79351 and 79352 both have contract usage 1, but only business unit 79351 is linked
	 * to user group 1, so the filter keeps customer 79351. The id range ignores customers stored
	 * elsewhere in the shared database.
	 */
	@Test
	void theDialogsCustomerSearchFindsTheContractCustomersOfTheBusinessUnitsOfTheUsersGroup() throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CONTRACTUSAGE) values (79351, 79351, 'Group home', 79351, 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CONTRACTUSAGE) values (79352, 79352, 'Other home', 79352, 1)",
				"insert into BUSINESSUNITPERUSERGROUP (BUSINESSUNITPERUSERGROUP_ID, BUSINESSUNIT_ID, USERGROUP_ID) values (79351, 79351, 1)");
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("contractusage", SelectionCriteria.EQUAL, 1, SelectionCriteria.AND);
		sc.addCondition("filterForBUOfCurrentUserGroup", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
		List<?> found = Main.getBean(ICustomerMgr.class).getAllCustomersForSearchField(null, sc, false, false);
		assertEquals(List.of(79351L), found.stream().map(c -> ((Customer) c).getID()).filter(id -> id > 79350 && id < 79353).toList());
	}

	@Test
	void theCustomerGetsItsContractLinkPriceListsAndProductLines() throws Exception {
		HelperMgr mgr = Main.getBean(HelperMgr.class);
		// Customer and contract are built with id -1 and stored by genericCreate, which returns
		// the new id; genericLoad then reads each back, so later calls get the stored object.
		Customer customer = new Customer(-1L);
		customer.setNumber(3001);
		customer.setName("Nursing home");
		customer.setDefaultBU(new BusinessUnit(1L));
		long customerID = mgr.genericCreate(customer);
		customer = (Customer) mgr.genericLoad(customerID, Customer.class);
		Contract contract = new Contract(-1L);
		contract.setCode("C-300");
		contract.setStartDate(Date.valueOf("2025-01-01"));
		contract.setEndDate(Date.valueOf("2027-12-31"));
		long contractID = mgr.genericCreate(contract);
		contract = (Contract) mgr.genericLoad(contractID, Contract.class);
		// The customer's own list 1 holds priority 1 for price type 2 from 2024 to 2030, and the
		// contract's list 2 spans the contract's term. Product 50 is billed with method 2 and sits
		// in product group 3; product 51 is billed with method 0. PO-OLD ends on 30 June 2025,
		// before the link starts.
		TestServer.execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (1, 'RENT-OLD', 2)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (2, 'RENT-C300', 2)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY,"
					+ " DATEACTIVE, DATEINACTIVE) values (1, " + customerID + ", 1, 2, 1, DATE '2024-01-01', DATE '2030-01-01')",
				"insert into CONTRACTPRICELIST (CONTRACTPRICELIST_ID, CONTRACT_ID, GENERALPRICELIST_ID, STARTDATE, ENDDATE, PRIORITY)"
					+ " values (1, " + contractID + ", 2, DATE '2025-01-01', DATE '2027-12-31', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE) values (50, 'SHIRT', 3, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (51, 'APRON', 1)",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " STARTDATE, ENDDATE) values (1, " + contractID + ", 50, 11, 7, DATE '2025-01-01', DATE '2027-12-31')",
				"insert into CONTRACTPRODUCTBILLING (CONTRACTPRODUCT_ID, BILLINGMETHOD) values (1, 2)",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " STARTDATE, ENDDATE) values (2, " + contractID + ", 51, 11, 7, DATE '2025-01-01', DATE '2027-12-31')",
				"insert into CONTRACTPRODUCTBILLING (CONTRACTPRODUCT_ID, BILLINGMETHOD) values (2, 0)",
				"insert into CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, CONTRACT_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE)"
					+ " values (1, " + contractID + ", 'PO-1', DATE '2025-01-01', DATE '2026-09-30')",
				"insert into CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, CONTRACT_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE)"
					+ " values (2, " + contractID + ", 'PO-OLD', DATE '2025-01-01', DATE '2025-06-30')");

		ICustomerMgr customerMgr = Main.getBean(ICustomerMgr.class);
		customerMgr.processAddCustomerToContract(new CallbackObject("addcustomer"), contract, customer, Date.valueOf("2026-01-01").getTime(),
				Date.valueOf("2026-12-31").getTime(), 0, null, 0, null, 0, null);

		// The link takes the dates passed in, 2026, not the contract's 2025 to 2027 term.
		assertEquals(List.of(contractID + " 2026-01-01 2026-12-31"),
				TestServer.rows("select CONTRACT_ID, STARTDATE, ENDDATE from CONTRACTCUSTOMER where CUSTOMER_LINK_ID = " + customerID));
		// Priority 1 of price type 2 is taken by the customer's own list, so the contract's list
		// gets 2 with its dates cut to the link's 2026 period; list 1 is left as it was.
		assertEquals(List.of("1 1 2024-01-01 2030-01-01", "2 2 2026-01-01 2026-12-31"),
				TestServer.rows("select GENERALPRICELIST_ID, PRIORITY, DATEACTIVE, DATEINACTIVE from PRICELISTPERCUSTOMER where CUSTOMER_ID = "
						+ customerID + " order by PRIORITY"));
		// Only contract product 1 (product 50, billing method 2) gets a product-list line, with
		// the link's dates and a CONTRACTPRODUCTPLPC row back to it; product 51, billing method 0,
		// gets none.
		assertEquals(List.of("50 11 7 2 2026-01-01 2026-12-31 1"),
				TestServer.rows("select PL.PRODUCT_ID, PL.SIZEDEFINITION_ID, PL.FINISHINGMETHOD_ID, PL.BILLINGMETHOD, PL.DATEACTIVE, PL.DATEINACTIVE,"
						+ " CPP.CONTRACTPRODUCT_ID from PRODUCTLISTPERCUSTOMER PL join CONTRACTPRODUCTPLPC CPP"
						+ " on CPP.PRODUCTLISTPERCUSTOMER_ID = PL.PRODUCTLISTPERCUSTOMER_ID where PL.CUSTOMER_ID = " + customerID));
		// Product 50's group 3 is added to the customer's product groups; product 51 has no group.
		assertEquals(List.of("3"), TestServer.rows("select PRODUCTGROUP_ID from PRODUCTGROUPPERCUSTOMER where CUSTOMER_ID = " + customerID));
		// PO-1 is linked from the link's start to its own expiry, 30 September 2026; PO-OLD
		// expired before the link began and is not linked.
		assertEquals(List.of("1 2026-01-01 2026-09-30"), TestServer.rows("select POC.CONTRACTPURCHASEORDER_ID, POC.STARTDATE, POC.ENDDATE from CONTRACTPOCUSTOMER POC"
				+ " join CONTRACTCUSTOMER CC on CC.CONTRACTCUSTOMER_ID = POC.CONTRACTCUSTOMER_ID where CC.CUSTOMER_LINK_ID = " + customerID));

		// the rent price comes from the contract's list while the customer is on the contract, before its
		// own list of a lower priority number; afterwards from its own list
		TestServer.execute("insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE)"
					+ " values (1, 1, 50, DATE '2024-01-01', 10.0)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, PRICE)"
					+ " values (2, 2, 50, 11, DATE '2025-01-01', 8.5)");
		// On 1 June 2026 both lists are active, and the result is the contract list's 8.5, a price
		// given for size 11, not the own list's 10.0.
		assertEquals(8.5, rentPriceOn(customerID, Date.valueOf("2026-06-01")));
		// 1 February 2027 is after the contract list's end of 31 December 2026, so only list 1 is
		// active and 10.0 applies.
		assertEquals(10.0, rentPriceOn(customerID, Date.valueOf("2027-02-01")));

		// ending the customer's contract ends its link, the contract's price list and the product line it brought
		long contractCustomerID = Long.parseLong(TestServer.rows("select CONTRACTCUSTOMER_ID from CONTRACTCUSTOMER where CUSTOMER_LINK_ID = " + customerID).get(0));
		ContractCustomer onContract = new ContractCustomer(contractCustomerID);
		onContract.setContractID(contractID);
		// Before the link ends, the purchase order combo for it offers PO-1 first.
		assertEquals("PO-1", customerMgr.getContractPurchaseOrdersForPurchaseOrderToCustomerCombo(onContract).get(0).getPurchaseOrderNumber());
		customerMgr.processEndCustomerContract(new CallbackObject("endcustomercontract"), onContract, Date.valueOf("2026-06-30").getTime());
		// The link keeps its start and now ends on 30 June 2026.
		assertEquals(List.of(contractID + " 2026-01-01 2026-06-30"),
				TestServer.rows("select CONTRACT_ID, STARTDATE, ENDDATE from CONTRACTCUSTOMER where CUSTOMER_LINK_ID = " + customerID));
		// Only the contract's list 2 is ended on 30 June; the customer's own list keeps
		// 2030-01-01.
		assertEquals(List.of("1 2030-01-01", "2 2026-06-30"),
				TestServer.rows("select GENERALPRICELIST_ID, DATEINACTIVE from PRICELISTPERCUSTOMER where CUSTOMER_ID = " + customerID + " order by PRIORITY"));
		// The single product-list line the contract brought ends on the same day.
		assertEquals(List.of("2026-06-30"), TestServer.rows("select DATEINACTIVE from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = " + customerID));
	}
}
