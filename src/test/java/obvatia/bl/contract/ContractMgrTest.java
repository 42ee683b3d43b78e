/*
 * Runs the contract manager, and for some calls the price helper bean, against a freshly started
 * test server. Each test seeds its own rows through SQL given to TestServer.start, then calls the
 * manager obtained from ProxyAppServer. Results are checked through the objects the manager
 * returns or by querying tables directly, through TestServer.rows and value or the JDBC helpers
 * near the end of the class. Calls to PricesPDHelper need a session opened beforehand and run each
 * inside TestServer.inTransaction; the session is ended in a finally block so that a failed
 * assertion still closes it. Each test uses its own range of ids for its seeded rows.
 */
package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.PriceIndex;
import obvatia.bl.customer.CustomerWeightDiscount;
import obvatia.bl.customer.DiscountListPerCustomer;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentDiscount;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ResValSchemePerPLPCReasonCode;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.delivery.ReferenceWeighing;
import obvatia.bl.delivery.ReferenceWeighingDetails;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.dal.TransactionManager;
import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import obvatia.bl.PersistentObject;

/**
 * The contract screen's calls to the contract manager over the client's bridge: its combos offer the user groups
 * with contract rights and the contract types; a new contract with its customer, address, validity, renegotiation and price-increase dates, account manager, purchase order, term of notice and agreed price index is stored and read back with them,
 * and so are its comments on invoices; a contract with a general price list is read back with it (the price-list tab
 * leaves out its ended lists when asked), and a customer
 * with that list has it among its active lists and gets its price from it on a date it is active; a compliancy
 * template applied to a contract gives it the template's rules. A line's price comes from the first of the given
 * price lists that holds one, the newest on the date; a special charge's from the customer's own price before
 * the lists; the days its price lists change on are listed. A terminated contract ends its customers, price
 * lists and products (and the customers' lists from it) that run past its termination date on that date; a customer
 * ended on a contract ends its lines of the contract's own price lists, and a general list names the contracts that
 * use it with their owner's number. The
 * prices saved for a contract go into a new active price list of the contract, which later prices join; so do its
 * discounts into a discount list of the contract's code. A
 * contract's products are listed with the codes of their product, size and finishing method, and those valid in a
 * customer's period are offered to it. The grids of a customer's product list and standard deliveries and of the
 * general price lists give their rows in the order asked by a column.
 */
class ContractMgrTest {

	@Test
	void aContractWithItsAddressAndValidityDatesIsStoredAndReadBack() throws Exception {
		// The seeded employee, contract type, price index, protection row and customer all use id
		// 7101, so each combo entry and load below can be matched by that id or its description.
		TestServer.start("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME) values (7101, 7101, 'Anna Manager')",
				"insert into CONTRACTTYPE (CONTRACTTYPE_ID, CODE, DESCRIPTION) values (7101, 'RENTAL', 'Rental')",
				"insert into PRICEINDEX (PRICEINDEX_ID, CODE, DESCRIPTION) values (7101, 'CPI', 'Consumer prices')",
				"insert into CONTRACTCOMPONENTBGPROTECTION (CONTRACTCOMPONENTBGPROTECTION_ID, GARMENTLOSS) values (7101, 'Y')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7101, 7101, 'Harbour Hotel')");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		// The combo result is a list of lists read by position: index 0 holds user groups, index 1
		// contract types and index 6 price indexes; the other positions are not checked here.
		ArrayList combos = contractMgr.getFixedInfoForCombosInContractScreen();
		// ADMIN is expected first among the user groups, which rests on the base data the test
		// server starts with.
		assertEquals("ADMIN", ((UserGroup) ((ArrayList) combos.get(0)).get(0)).getCode());
		ContractType rental = (ContractType) ((ArrayList) combos.get(1)).get(0);
		assertEquals("Rental", rental.getDescription());
		assertEquals("Consumer prices", ((PriceIndex) ((ArrayList) combos.get(6)).get(0)).getDescription());
		// Loaded through the customer manager's generic load: GARMENTLOSS was seeded as 'Y' and
		// GARMENTSETUP left unset, so the two flags read true and false.
		ContractComponentBgProtection protection = (ContractComponentBgProtection) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(7101,
				ContractComponentBgProtection.class);
		assertTrue(protection.isGarmentLoss());
		assertFalse(protection.isGarmentSetup());
		// The contract, and the address below, are built with id -1 and handed to the add call
		// together, so one call stores both.
		Contract contract = new Contract(-1L);
		contract.setCode("CM-1");
		contract.setDescription("Hotel linen");
		contract.setStartDate(Date.valueOf("2026-01-01"));
		contract.setEndDate(Date.valueOf("2028-12-31"));
		contract.setRenegotiationDate(Date.valueOf("2028-06-30"));
		contract.setStartDatePriceIncrease(Date.valueOf("2027-01-01"));
		Address address = new Address(-1L);
		address.setStreet("Harbour road");
		address.setCity("Rotterdam");
		contract.setAddress(address);
		// Employee and price index are given by id only; the read-back below expects the
		// employee's name filled in from the seeded row.
		contract.setAccountManager(new Employee(7101));
		contract.setPurchaseOrder("PO-4471");
		contract.setPurchaseOrderValue(12500);
		contract.setPurchaseOrderExpirationDate(Date.valueOf("2027-03-31"));
		contract.setTermOfNotice((short) 6);
		contract.setAgreedPriceIndex(new PriceIndex(7101));
		contract.setCustomer(new Customer(7101));
		// Every test in this class that adds a contract sets these three lists first, even when
		// they are empty.
		contract.setContractGeneralPricelist(new ArrayList());
		contract.setContractAmendments(new ArrayList());
		contract.setContractPurchaseOrderList(new ArrayList());
		// Here the returned value is used as the contract id for the reads and the count below.
		long id = contractMgr.addContractAndBothPricelists(contract);

		// The first argument is 0 in every call of this class, and the second is the contract id.
		Contract read = (Contract) contractMgr.getContractAndBothPricelists(0, id);
		assertEquals("Hotel linen", read.getDescription());
		assertEquals(Date.valueOf("2026-01-01"), read.getStartDate());
		assertEquals(Date.valueOf("2028-12-31"), read.getEndDate());
		assertEquals(Date.valueOf("2028-06-30"), read.getRenegotiationDate());
		assertEquals(Date.valueOf("2027-01-01"), read.getStartDatePriceIncrease());
		assertEquals("Rotterdam", read.getAddress().getCity());
		assertEquals("Anna Manager", read.getAccountManager().getName());
		assertEquals("PO-4471", read.getPurchaseOrder());
		assertEquals(12500, read.getPurchaseOrderValue());
		assertEquals(Date.valueOf("2027-03-31"), read.getPurchaseOrderExpirationDate());
		assertEquals(6, read.getTermOfNotice());
		assertEquals(7101, read.getAgreedPriceIndex().getID());
		// Only the agreed index was set, so the not-agreed index must come back null.
		assertNull(read.getNotAgreedPriceIndex());
		// the contract's customer is linked to it once
		assertEquals("1", TestServer.value("select count(*) from CONTRACTCUSTOMER where CONTRACT_ID = " + id + " and CUSTOMER_LINK_ID = 7101"));

		// A comment on invoices is created through the generic create with type 1, then found
		// again by contract id and type 1 through the customer manager.
		ContractBillingComments comments = new ContractBillingComments(-1L);
		comments.setContract(read);
		comments.setType(1);
		comments.setDescription("Deliver at the back door");
		contractMgr.genericCreate(comments);
		assertEquals("Deliver at the back door", ProxyAppServer.getInstance().getCustomerMgr().getContractBillingCommentsForIDAndType(id, 1).getDescription());
	}

	@Test
	void aContractIsStoredWithItsGeneralPriceListAndTheCustomersPriceComesFromIt() throws Exception {
		// Nothing is seeded: the contract, its general price list and the link between them are
		// all created by the add call.
		TestServer.start();
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		Contract contract = new Contract(-1L);
		contract.setCode("CM-2");
		contract.setStartDate(Date.valueOf("2026-01-01"));
		contract.setEndDate(Date.valueOf("2028-12-31"));
		GeneralPriceList rentList = new GeneralPriceList(-1L);
		rentList.setCode("RENT-CM2");
		// Price type 2 is used for the list, the link, the customer's list link and the lookups
		// below, and it goes with the GENERALRENTPRICE row seeded further down.
		rentList.setPriceType(2);
		rentList.setActive(true);
		// The link carries the priority and copies the contract's start and end, so the list
		// covers the contract's whole span.
		ContractPriceList link = new ContractPriceList(-1L);
		link.setContract(contract);
		link.setPriceType((short) 2);
		link.setPriority((short) 1);
		link.setStartDate(contract.getStartDate());
		link.setEndDate(contract.getEndDate());
		// The link is attached to the list, not to the contract; the contract only holds the list
		// in its general-price-list collection.
		rentList.setContractPriceList(link);
		contract.setContractGeneralPricelist(new ArrayList(List.of(rentList)));
		contract.setContractAmendments(new ArrayList());
		contract.setContractPurchaseOrderList(new ArrayList());
		// The value returned here is checked below as the general price list's id, so the contract
		// itself is looked up by its code instead.
		long rentListID = contractMgr.addContractAndBothPricelists(contract);

		Contract read = (Contract) contractMgr.getContractAndBothPricelists(0, contractIDOf("CM-2"));
		GeneralPriceList readList = read.getContractGeneralPricelist().get(0);
		assertEquals(rentListID, readList.getID());
		assertEquals("RENT-CM2", readList.getCode());
		// The end date read back is the one copied from the contract onto the link.
		assertEquals(Date.valueOf("2028-12-31"), readList.getContractPriceList().getEndDate());
		// the price-list tab's "only active" box leaves out a list of the contract that has ended
		TestServer.execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, ACTIVE) values (7202, 'OLD-CM2', 2, 'Y')",
				"insert into CONTRACTPRICELIST (CONTRACTPRICELIST_ID, CONTRACT_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, STARTDATE, ENDDATE)"
						+ " values (7202, " + read.getID() + ", 7202, 2, 2, DATE '2025-01-01', DATE '2025-12-31')");
		// ActivePriceListCond is a named condition key, not a column. TRUE leaves only the list
		// created above, without the one that ended the year before. FALSE returns both lists, so
		// the size is 2.
		SelectionCriteria onlyActive = new SelectionCriteria();
		onlyActive.addCondition("ActivePriceListCond", SelectionCriteria.EQUAL, Boolean.TRUE, SelectionCriteria.AND);
		assertEquals(List.of(rentListID), idsOf(contractMgr.getContractPriceLists(onlyActive, read.getID())));
		SelectionCriteria all = new SelectionCriteria();
		all.addCondition("ActivePriceListCond", SelectionCriteria.EQUAL, Boolean.FALSE, SelectionCriteria.AND);
		assertEquals(2, contractMgr.getContractPriceLists(all, read.getID()).size());

		// Customer 7201 has no CUSTOMER row; only its link to the rent list, with an active date
		// and no inactive date, and one rent price of 4.25 for product 7201 exist.
		TestServer.execute("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE)"
					+ " values (7201, 7201, " + rentListID + ", 2, 1, DATE '2026-01-01')",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (7201, " + rentListID + ", 7201, DATE '2026-01-01', 4.25)");
		// The manager's findPrice takes the date as a long made by ABSUtil.fromDateToLong, while
		// the helper's methods take a java.sql.Date.
		long onDate = ABSUtil.fromDateToLong(Date.valueOf("2026-06-01"));
		// The helper bean is called directly rather than through the proxy, so this test opens the
		// session itself and wraps each call in its own transaction.
		TestServer.openSession();
		try {
			PricesPDHelper prices = Main.getBean(PricesPDHelper.class);
			// The link became active at the start of the year and has no inactive date: a mid-year
			// date finds the list, and a date in the year before finds nothing.
			assertEquals(List.of(rentListID), TestServer.inTransaction("InvoiceGenerator", () -> generalPriceListIDsOf(prices.getAllActivePriceLists(new Customer(7201), 2, Date.valueOf("2026-06-01"), true))));
			assertEquals(List.of(), TestServer.inTransaction("InvoiceGenerator", () -> generalPriceListIDsOf(prices.getAllActivePriceLists(new Customer(7201), 2, Date.valueOf("2025-06-01"), true))));
		} finally {
			TestServer.endSession();
		}
		// A line that is not stored, carrying only customer and product, is enough for the lookup.
		ProductListPerCustomer line = new ProductListPerCustomer(-1L);
		line.setCustomer(new Customer(7201));
		line.setProduct(new Product(7201));
		// 4.25 is the only rent price for the product, and its start date precedes the lookup
		// date.
		assertEquals(4.25, contractMgr.findPrice(2, line, onDate).getPrice());
	}

	@Test
	void theGridsOfACustomersProductListAndStandardDeliveriesAndOfTheGeneralPriceListsGiveTheirRowsInTheAskedOrder() throws Exception {
		// Two product-list lines with billing methods 2 and 4, two standard deliveries with
		// sequence numbers 1 and 2, and two general price lists coded GPL-9370x. Each grid below
		// therefore has exactly two rows whose order can be checked.
		TestServer.start("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE, BILLINGMETHOD) values (93701, 93701, 93701, DATE '2025-01-01', 2)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE, BILLINGMETHOD) values (93702, 93701, 93702, DATE '2025-01-01', 4)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (93701, 93701, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (93701, 93701, 1)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (93701, 93701, 1)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (93702, 93701, 2)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (93701, 'GPL-93701', 1)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (93702, 'GPL-93702', 2)");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		// The container is built on the server and its rows are then fetched by its uuid through
		// getRows; "0,1,10" is the column string and "10 DESC" the sort asked for.
		List<List<?>> lines = ProxyAppServer.getInstance().getRows(contractMgr.getProductListPerCustDataContainer(null, 93701, true, false, "0,1,10").getUuid(),
				null, "10 DESC", 0);
		// Columns 0 and 1 both hold the line id and column 10 the billing method, so sorting
		// descending on it puts 93702 (4) before 93701 (2).
		assertEquals(List.of(List.of(93702L, 93702L, 4), List.of(93701L, 93701L, 2)), lines.stream().map(row -> List.of(row.get(0), row.get(1), row.get(10))).toList());
		// Column 4 descending gives 93702 before 93701 for the two deliveries of distribution
		// point 93701.
		assertEquals(List.of(93702L, 93701L), idsOfRows(ProxyAppServer.getInstance().getRows(contractMgr.getStandardDeliveryDataContainer(93701, true).getUuid(), null, "4 DESC", 0)));
		SelectionCriteria ofCode = new SelectionCriteria();
		// The LIKE filter keeps only the two seeded codes, so lists from the base data cannot
		// enter the order.
		ofCode.addCondition("CODE", SelectionCriteria.LIKE, "GPL-937%", SelectionCriteria.AND);
		assertEquals(List.of(93702L, 93701L), idsOfRows(ProxyAppServer.getInstance().getRows(contractMgr.getAllGeneralPriceLists("0,2", ofCode).getUuid(), "0,2", "2 DESC", 0)));
	}

	/**
	 * Takes each row's id; a row that is not a PersistentObject makes the cast throw.
	 */
	private static List<Long> idsOfRows(ArrayList<?> rows) {
		return rows.stream().map(row -> ((PersistentObject) row).getID()).toList();
	}

	@Test
	void aCompliancyTemplateGivesTheContractItsRulesAndReplacesTheRuleOfAnAttributeItHolds() throws Exception {
		// Attribute 7301 already holds contract rule 0 before the template is applied, and
		// attribute 7302 holds none, so applying the template must both replace one rule and add
		// another.
		TestServer.start("insert into CONTRACT (CONTRACT_ID, CODE) values (7301, 'CM-3')",
				"insert into CONTRACTATTRIBUTE (CONTRACTATTRIBUTE_ID, CODE, GROUPNUMBER, SEQUENCENUMBER) values (7301, 'RentPrice', 10, 1)",
				"insert into CONTRACTATTRIBUTE (CONTRACTATTRIBUTE_ID, CODE, GROUPNUMBER, SEQUENCENUMBER) values (7302, 'WashPrice', 10, 2)",
				"insert into COMPLIANCYTEMPLATE (COMPLIANCYTEMPLATE_ID) values (7301)",
				"insert into COMPLIANCYTEMPLATELINE (COMPLIANCYTEMPLATELINE_ID, COMPLIANCYTEMPLATE_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (7301, 7301, 7301, 2)",
				"insert into COMPLIANCYTEMPLATELINE (COMPLIANCYTEMPLATELINE_ID, COMPLIANCYTEMPLATE_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (7302, 7301, 7302, 1)",
				"insert into CONTRACTCOMPLIANCY (CONTRACTCOMPLIANCY_ID, CONTRACT_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (7301, 7301, 7301, 0)");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		// The template and the contract share id 7301, so this call alone does not show which
		// argument is which.
		contractMgr.applyCompliancyTemplateToContract(7301, 7301);

		List<String> rules = new ArrayList<String>();
		// Each compliancy row is turned into code=rule on contract code, so values, the contract
		// link and the order are checked together.
		for (ContractCompliancy compliancy : contractMgr.getAllContractCompliancyForContract(7301))
			rules.add(compliancy.getContractAttribute().getCode() + "=" + compliancy.getCompliancyRule() + " on " + compliancy.getContract().getCode());
		// RentPrice went from its own 0 to the template's 2, and WashPrice gained the template's
		// 1; both rows belong to CM-3.
		assertEquals(List.of("RentPrice=2 on CM-3", "WashPrice=1 on CM-3"), rules);
	}

	@Test
	void aPriceComesFromTheFirstGivenListHoldingOneAndASpecialChargeFromTheCustomersOwnPriceFirst() throws Exception {
		// List WASH-A holds no wash price. WASH-B holds two for product 7401: 3 from the start of
		// the year and 4 from the first of July. WASH-B's special-charge percentage is 2 from
		// January, and the customer's own is 5 from March. The customer is linked only to WASH-A,
		// from February to September.
		TestServer.start("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (7401, 'WASH-A', 1)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (7402, 'WASH-B', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (7401, 7402, 7401, DATE '2026-01-01', 3)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (7402, 7402, 7401, DATE '2026-07-01', 4)",
				"insert into GENERALSPECIALCHARGEPRICE (GENERALSPECIALCHARGEPRICE_ID, GENERALPRICELIST_ID, SPECIALCHARGE_ID, STARTDATE, PERCENTAGE) values (7401, 7402, 7401, DATE '2026-01-01', 2)",
				"insert into CUSTOMERSPECIALCHARGEPRICE (CUSTOMER_ID, SPECIALCHARGE_ID, STARTDATE, PERCENTAGE) values (7401, 7401, DATE '2026-03-01', 5)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE, DATEINACTIVE)"
					+ " values (7401, 7401, 7401, 1, 1, DATE '2026-02-01', DATE '2026-09-01')");
		ProductListPerCustomer line = new ProductListPerCustomer(-1L);
		line.setProduct(new Product(7401));
		// The order matters: 7401 is asked first but has no price for the product, so the lookup
		// falls through to 7402.
		ArrayList lists = new ArrayList(List.of(new GeneralPriceList(7401), new GeneralPriceList(7402)));
		PricesPDHelper prices = Main.getBean(PricesPDHelper.class);
		TestServer.openSession();
		try {
			// The day before the later row starts still gives 3; on its start day the newer row,
			// 4, is taken.
			assertEquals(3.0, TestServer.inTransaction("InvoiceGenerator", () -> prices.findPrice(1, lists, line, Date.valueOf("2026-06-30"))).getPrice());
			assertEquals(4.0, TestServer.inTransaction("InvoiceGenerator", () -> prices.findPrice(1, lists, line, Date.valueOf("2026-07-01"))).getPrice());
			// Before the customer's own percentage starts, the list's 2 is used; from its start
			// day the customer's 5 is used even though the list also has one.
			assertEquals(2.0, TestServer.inTransaction("InvoiceGenerator",
					() -> prices.findSpecialChargePrice(lists, new SpecialCharge(7401), new Customer(7401), Date.valueOf("2026-02-01"))).getPercentage());
			assertEquals(5.0, TestServer.inTransaction("InvoiceGenerator",
					() -> prices.findSpecialChargePrice(lists, new SpecialCharge(7401), new Customer(7401), Date.valueOf("2026-03-01"))).getPercentage());
			// Only the customer's link to 7401 yields days, its active and inactive dates; list
			// 7402 is not linked to the customer, so its price starts are not listed.
			assertEquals(List.of(Date.valueOf("2026-02-01"), Date.valueOf("2026-09-01")), TestServer.inTransaction("InvoiceGenerator",
					() -> prices.getAllChangingDaysForPriceLists(new Customer(7401), Date.valueOf("2026-01-01"), Date.valueOf("2026-12-31"), true)));
		} finally {
			TestServer.endSession();
		}
	}

	@Test
	void theContractsPricesGoIntoANewActivePriceListOfTheContractThatLaterPricesJoin() throws Exception {
		// The contract has no price list yet, so the first save below has none to join.
		TestServer.start("insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE, ENDDATE) values (7501, 'CM-5', DATE '2020-01-01', DATE '2099-12-31')");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		Contract contract = (Contract) contractMgr.getContractAndBothPricelists(0, 7501);
		// Each save passes one new rent price for a different product; the lists of the two
		// returned links are compared below.
		ContractPriceList created = contractMgr.saveAllGeneralContractPrices(2, contract, new ArrayList(List.of(rentPrice(7501, 2.5))));
		ContractPriceList found = contractMgr.saveAllGeneralContractPrices(2, contract, new ArrayList(List.of(rentPrice(7502, 3.5))));

		// The second save returns the list the first one created instead of making another.
		assertEquals(created.getGeneralPriceList().getID(), found.getGeneralPriceList().getID());
		// Both prices sit in that one list, ordered by product id 7501 then 7502.
		assertEquals(List.of("2.5", "3.5"), TestServer.rows("select PRICE from GENERALRENTPRICE where GENERALPRICELIST_ID = "
				+ created.getGeneralPriceList().getID() + " order by PRODUCT_ID"));
		// The list created for the contract carries the contract's code, ACTIVE 'Y' and USAGE 1,
		// and exactly one list has that code.
		assertEquals(List.of("Y 1"), TestServer.rows("select ACTIVE || ' ' || USAGE from GENERALPRICELIST where CODE = 'CM-5'"));

		// Discounts behave like prices: the second save returns the same contract discount list as
		// the first.
		ContractDiscountList discounts = contractMgr.saveAllGeneralContractDiscounts(2, contract, new ArrayList(List.of(rentDiscount(7501, 5))));
		assertEquals(discounts.getID(), contractMgr.saveAllGeneralContractDiscounts(2, contract, new ArrayList(List.of(rentDiscount(7502, 7)))).getID());
		// The join goes from each discount through the contract's discount link to the general
		// discount list; both discounts land in the list coded CM-5, and ROUND gives them as whole
		// numbers.
		assertEquals(List.of("CM-5 5", "CM-5 7"), TestServer.rows("select GDL.CODE || ' ' || ROUND(D.DISCOUNT) from GENERALRENTDISCOUNT D join CONTRACTDISCOUNTLIST CDL"
				+ " on CDL.GENERALDISCOUNTLIST_ID = D.GENERALDISCOUNTLIST_ID join GENERALDISCOUNTLIST GDL on GDL.GENERALDISCOUNTLIST_ID = D.GENERALDISCOUNTLIST_ID"
				+ " where CDL.CONTRACT_ID = 7501 order by D.PRODUCT_ID"));
	}

	/**
	 * Builds an unsaved rent discount starting on the contract's start date and marked with db
	 * flag 'I', like every row handed to the save calls in this class.
	 */
	private static GeneralRentDiscount rentDiscount(long productID, double discount) {
		GeneralRentDiscount rentDiscount = new GeneralRentDiscount(-1L);
		rentDiscount.setProduct(new Product(productID));
		rentDiscount.setStartDate(Date.valueOf("2020-01-01"));
		rentDiscount.setDiscount(discount);
		rentDiscount.setDbFlag('I');
		return rentDiscount;
	}

	/**
	 * Same shape as rentDiscount, for a rent price.
	 */
	private static GeneralRentPrice rentPrice(long productID, double price) {
		GeneralRentPrice rentPrice = new GeneralRentPrice(-1L);
		rentPrice.setProduct(new Product(productID));
		rentPrice.setStartDate(Date.valueOf("2020-01-01"));
		rentPrice.setPrice(price);
		rentPrice.setDbFlag('I');
		return rentPrice;
	}

	@Test
	void aTerminatedContractEndsItsCustomersPriceListsAndProductsOnItsTerminationDate() throws Exception {
		// Customer 7601's link, the product, the contract list and the customer's own list all run
		// to the contract's end. Customer 7602's link already ends before the termination date.
		TestServer.start("insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE, ENDDATE) values (7601, 'CM-6', DATE '2026-01-01', DATE '2028-12-31')",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (7601, 7601, 7601, DATE '2026-01-01', DATE '2028-12-31')",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (7602, 7601, 7602, DATE '2026-01-01', DATE '2026-03-31')",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, STARTDATE, ENDDATE) values (7601, 7601, 7601, DATE '2026-01-01', DATE '2028-12-31')",
				"insert into CONTRACTPRICELIST (CONTRACTPRICELIST_ID, CONTRACT_ID, GENERALPRICELIST_ID, STARTDATE, ENDDATE) values (7601, 7601, 7601, DATE '2026-01-01', DATE '2028-12-31')",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE, DATEINACTIVE) values (7601, 7601, 7601, 2, 1, DATE '2026-01-01', DATE '2028-12-31')");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		Contract contract = (Contract) contractMgr.getContractAndBothPricelists(0, 7601);
		// Only the termination date is changed; the update call must then cut every row that runs
		// past it.
		contract.setTerminationDate(Date.valueOf("2026-06-30"));
		contractMgr.updateContractAndBothPricelists(contract);

		// 7601's link is cut to the termination date, while 7602's earlier end is kept because it
		// does not run past it.
		assertEquals(List.of("2026-06-30", "2026-03-31"), dates("select ENDDATE from CONTRACTCUSTOMER where CONTRACT_ID = 7601 order by CONTRACTCUSTOMER_ID"));
		assertEquals(List.of("2026-06-30"), dates("select ENDDATE from CONTRACTPRODUCT where CONTRACT_ID = 7601"));
		assertEquals(List.of("2026-06-30"), dates("select ENDDATE from CONTRACTPRICELIST where CONTRACT_ID = 7601"));
		// The customer's own list line for the contract's general list 7601 is ended too, through
		// its inactive date.
		assertEquals(List.of("2026-06-30"), dates("select DATEINACTIVE from PRICELISTPERCUSTOMER where CUSTOMER_ID = 7601"));
	}

	@Test
	void anEndedContractCustomerEndsItsListsOfTheContractAndAGeneralListNamesTheContractsOwner() throws Exception {
		// Contract CM-11 is owned by customer 7611, number 761100, and has two lists. One is coded
		// like the contract with USAGE 1; the other is a general one with USAGE 0. The customer's
		// list lines use both, and both end two years later.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7611, 761100, 'Owner')",
				"insert into CONTRACT (CONTRACT_ID, CODE, CUSTOMER_LINK_ID, CONTRACTTYPE_ID) values (7611, 'CM-11', 7611, 1)",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (7611, 7611, 7611, DATE '2026-01-01', DATE '2028-12-31')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, USAGE) values (7611, 'CM-11', 2, 1)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, USAGE) values (7612, 'GENERAL-11', 1, 0)",
				"insert into CONTRACTPRICELIST (CONTRACTPRICELIST_ID, CONTRACT_ID, GENERALPRICELIST_ID) values (7611, 7611, 7611)",
				"insert into CONTRACTPRICELIST (CONTRACTPRICELIST_ID, CONTRACT_ID, GENERALPRICELIST_ID) values (7612, 7611, 7612)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEINACTIVE) values (7611, 7611, 7611, 2, 1, DATE '2028-12-31')",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEINACTIVE) values (7612, 7611, 7612, 1, 1, DATE '2028-12-31')");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		// The contract-customer object is built in memory with the link's id and the contract and
		// customer ids; only its end date is new.
		ContractCustomer contractCustomer = new ContractCustomer(7611);
		contractCustomer.setContractID(7611);
		contractCustomer.setCustomerID(7611);
		contractCustomer.setEndDateCustomerContract(Date.valueOf("2026-06-30"));
		// Only the line of the contract's own list is ended; the general list's line keeps its
		// later inactive date, and the link's end date is set as well.
		contractMgr.putEndDateOnCustPriceLists(contractCustomer, false);

		assertEquals(List.of("2026-06-30", "2028-12-31"), dates("select DATEINACTIVE from PRICELISTPERCUSTOMER where CUSTOMER_ID = 7611 order by PRICELISTPERCUSTOMER_ID"));
		assertEquals(List.of("2026-06-30"), dates("select ENDDATE from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = 7611"));
		// Asked for the contracts using general list 7612, the manager returns a link whose
		// contract carries its code and its owner's customer number.
		ContractPriceList contractList = (ContractPriceList) contractMgr.getAllContractPriceLists(7612).get(0);
		assertEquals("CM-11 761100", contractList.getContract().getCode() + " " + contractList.getContract().getCustomer().getNumber());
	}

	@Test
	void theProductsInServiceAreTheCustomersProductListLinesWithTheirPrices() throws Exception {
		TestServer.start("insert into PRODUCT (PRODUCT_ID, CODE) values (88301, 'INSERVICE')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (88302, 88303, 88301)",
				"insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, STARTDATE, PRICE) values (88304, 88302, DATE '2020-01-01', 4)");
		SelectionCriteria sc = new SelectionCriteria();
		// This filter is keyed on the column name CUSTOMER_ID rather than a property name.
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(88303), SelectionCriteria.AND);

		// Returns product-list lines for the customer, not grid rows, so each element can be cast
		// and its product read.
		ArrayList lines = ProxyAppServer.getInstance().getContractMgr().getProductsInServiceDataContainer(sc, true, false);

		assertEquals(88301, ((ProductListPerCustomer) lines.get(0)).getProduct().getID());
		// getCurrentPrice(1) goes with the CUSTOMERWASHPRICE row of 4, which started years before;
		// the delta absorbs floating-point rounding.
		assertEquals(4, ((ProductListPerCustomer) lines.get(0)).getCurrentPrice(1).getPrice(), 0.001);
	}

	@Test
	void aContractsProductsAreListedWithTheirCodesAndWhetherItAllowsOtherProductsIsReadBack() throws Exception {
		TestServer.start("insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE, ENDDATE) values (7701, 'CM-7', DATE '2026-01-01', DATE '2028-12-31')",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (7701, 'SHIRT-CM7')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (7701, 'XL')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (7701, 'FOLDED')",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STARTDATE, ENDDATE)"
						+ " values (7701, 7701, 7701, 7701, 7701, DATE '2026-01-01', DATE '2028-12-31')");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		SelectionCriteria sc = new SelectionCriteria();
		// The operator and the joiner are given here as the raw ints 1 and 9 instead of the
		// SelectionCriteria constants used elsewhere.
		sc.addCondition("contract_id", 1, Long.valueOf(7701), 9);
		ContractProduct product = (ContractProduct) contractMgr.genericGetAll(sc, ContractProduct.class).get(0);
		assertEquals(List.of("SHIRT-CM7", "XL", "FOLDED"),
				List.of(product.getProduct().getCode(), product.getSizeDefinition().getCode(), product.getFinishingMethod().getCode()));

		// A period that starts before the product's end and ends after it still offers the
		// product, while one that starts after its end offers nothing; so overlap decides, not
		// containment.
		assertEquals(1, ProxyAppServer.getInstance().getCustomerMgr().getAvailableContractProducts(7701,
				ABSUtil.fromDateToLong(Date.valueOf("2028-06-01")), ABSUtil.fromDateToLong(Date.valueOf("2029-06-01"))).size());
		assertEquals(0, ProxyAppServer.getInstance().getCustomerMgr().getAvailableContractProducts(7701,
				ABSUtil.fromDateToLong(Date.valueOf("2029-01-01")), ABSUtil.fromDateToLong(Date.valueOf("2029-06-01"))).size());

		// Called on the product manager with the contract id and true, after which the contract
		// read back must allow non-contract products.
		ProxyAppServer.getInstance().getProductMgr().updateContractForComponentsProducts(7701, true);
		assertTrue(((Contract) contractMgr.getContractAndBothPricelists(0, 7701)).isAllowNonContractProducts());
	}

	@Test
	void aContractsNumbersMaintainersCommentsPurchaseOrdersAndCompliancyAreCheckedByItsRules() throws Exception {
		// Contract 7801 has customers 7801 and 7802 with default business units 1 and 2. It has
		// two products, one of size 11 with EAN and NAN numbers. It has an open order and a fully
		// invoiced one, the open one linked to both customers. It also has an invoice comment and
		// a template rule 2 for the attribute btnCommentOnInvoice.
		TestServer.start("insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE, ENDDATE, USERGROUP_ID) values (7801, 'CM-8', DATE '2020-01-01', DATE '2099-12-31', 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (7801, 78001, 'Clinic', 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (7802, 78002, 'Annex', 2)",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (7801, 7801, 7801, DATE '2020-01-01', DATE '2099-12-31')",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (7802, 7801, 7802, DATE '2020-01-01', DATE '2099-12-31')",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE) values (7801, 7801, 78, 11, DATE '2020-01-01')",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, STARTDATE) values (7802, 7801, 79, DATE '2020-01-01')",
				"insert into CONTRACTPRODUCTMISCELLANEOUS (CONTRACTPRODUCT_ID, EANNUMBER, NANNUMBER) values (7801, 8712345, 501)",
				"insert into CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, CONTRACT_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE, VALUE, INVOICEDAMOUNT)"
						+ " values (7801, 7801, 'PO-OPEN', DATE '2020-01-01', DATE '2099-12-31', 1000, 200)",
				"insert into CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, CONTRACT_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE, VALUE, INVOICEDAMOUNT)"
						+ " values (7802, 7801, 'PO-SPENT', DATE '2020-01-01', DATE '2099-12-31', 1000, 1000)",
				"insert into CONTRACTPOCUSTOMER (CONTRACTPURCHASEORDER_ID, CONTRACTCUSTOMER_ID) values (7801, 7801)",
				"insert into CONTRACTPOCUSTOMER (CONTRACTPURCHASEORDER_ID, CONTRACTCUSTOMER_ID) values (7801, 7802)",
				"insert into CONTRACTPOCUSTOMER (CONTRACTPURCHASEORDER_ID, CONTRACTCUSTOMER_ID) values (7802, 7801)",
				"insert into CONTRACTBILLINGCOMMENTS (CONTRACTBILLINGCOMMENTS_ID, CONTRACT_ID, TYPE, DESCRIPTION, STARTDATE) values (7801, 7801, 1, 'Quote the PO', DATE '2020-01-01')",
				"insert into CONTRACTATTRIBUTE (CONTRACTATTRIBUTE_ID, CODE) values (7801, 'btnCommentOnInvoice')",
				"insert into COMPLIANCYTEMPLATE (COMPLIANCYTEMPLATE_ID) values (7801)",
				"insert into COMPLIANCYTEMPLATELINE (COMPLIANCYTEMPLATELINE_ID, COMPLIANCYTEMPLATE_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (7801, 7801, 7801, 2)");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();

		// EAN 8712345 belongs to contract product 7801: checked for 7802 it is not unique, and
		// checked for 7801 itself it is.
		assertFalse(contractMgr.isEANNumberUnique(7801, 7802, 8712345));
		assertTrue(contractMgr.isEANNumberUnique(7801, 7801, 8712345));
		// NAN 501 is held by contract product 7801 of product 78: checked with product 79 it is
		// not unique, and with product 78 it is.
		assertFalse(contractMgr.isNANNumberUnique(7801, 79, 7802, 501));
		assertTrue(contractMgr.isNANNumberUnique(7801, 78, 7802, 501));
		// System user 1 passes and user 7899 fails against the contract's user group 1.
		assertTrue(contractMgr.isSystemUserInMaintenanceGroup(7801, 1));
		assertFalse(contractMgr.isSystemUserInMaintenanceGroup(7801, 7899));
		// True for 7801, whose open order links customers with business units 1 and 2; false for
		// 7802.
		assertTrue(contractMgr.existDifferentDefBUForCustLinkedToPO(7801));
		assertFalse(contractMgr.existDifferentDefBUForCustLinkedToPO(7802));

		// the invoice comment binds the customers once the contract enforces it
		assertFalse(contractMgr.isInvoiceCommentFromContractAndIsEnforced(7801));
		// A contract rule 1 for the attribute turns the check true; before this row only the
		// template held a rule for it.
		TestServer.execute("insert into CONTRACTCOMPLIANCY (CONTRACTCOMPLIANCY_ID, CONTRACT_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (7801, 7801, 7801, 1)");
		assertTrue(contractMgr.isInvoiceCommentFromContractAndIsEnforced(7801));
		// The statement comment has no compliancy row on the contract, so it stays false.
		assertFalse(contractMgr.isStatementCommentFromContractAndIsEnforced(7801));
		assertTrue(contractMgr.getNonContractSuggestedRulesForTemplate(7801));

		SelectionCriteria filters = new SelectionCriteria();
		// The three keys are named conditions. With the open-order flag, PO-OPEN (200 of 1000
		// invoiced) remains, and PO-SPENT (1000 of 1000) drops out.
		filters.addCondition("FILTER_ON_CONTRACT_STARTDATE", SelectionCriteria.EQUAL, Date.valueOf("2026-05-01"), SelectionCriteria.AND);
		filters.addCondition("FILTER_ON_CUST_ACTIVITIES", SelectionCriteria.EQUAL, Long.valueOf(78), SelectionCriteria.AND);
		filters.addCondition("FILTER_ON_OPEN_CONTRACT_PO", SelectionCriteria.EQUAL, Boolean.TRUE, SelectionCriteria.AND);
		ArrayList<ContractPurchaseOrder> open = ProxyAppServer.getInstance().getCustomerMgr().getAllContractPurchaseOrdersForCombo(7801, filters);
		assertEquals(1, open.size());
		assertEquals("PO-OPEN", open.get(0).getPurchaseOrderNumber());

		// a product-list line from a contract product: its billing method against the contract product's
		TestServer.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, BILLINGMETHOD) values (7801, 7801, 78, 11, 1)",
				"insert into CONTRACTPRODUCTPLPC (CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID) values (7801, 7801)",
				"insert into CONTRACTPRODUCTBILLING (CONTRACTPRODUCT_ID, BILLINGMETHOD) values (7801, 2)");
		List<DTOProductCompliancyStatus> billing = contractMgr.getProductBillingCompliancyStatus(7801, 7801);
		assertEquals(1, billing.size());
		assertFalse(billing.get(0).isCompliant());
		assertEquals("billingGroup", billing.get(0).getNonCompliantAttributes());
		// Matching custom codes on the line and on the contract product's miscellaneous row make
		// the miscellaneous check compliant.
		TestServer.execute("update PRODUCTLISTPERCUSTOMER set CUSTOMCODE = 'CC-1' where PRODUCTLISTPERCUSTOMER_ID = 7801",
				"update CONTRACTPRODUCTMISCELLANEOUS set CUSTOMCODE = 'CC-1' where CONTRACTPRODUCT_ID = 7801");
		assertTrue(contractMgr.getProductMiscellaneousCompliancyStatus(7801, 7801).get(0).isCompliant());
		// the customer's billing or all-inclusive contract (a category other than 1) that it is on today
		TestServer.execute("update CONTRACT set CATEGORY = 1 where CONTRACT_ID = 7801");
		// Category 1 is left out, so no contract is found; with category 2 the same contract is
		// returned.
		assertNull(ProxyAppServer.getInstance().getCustomerMgr().getActiveBillingOrAllInclusiveContractIDForCustomer(7801));
		TestServer.execute("update CONTRACT set CATEGORY = 2 where CONTRACT_ID = 7801");
		assertEquals("CM-8", ProxyAppServer.getInstance().getCustomerMgr().getActiveBillingOrAllInclusiveContractIDForCustomer(7801).getCode());
	}

	@Test
	void aRouteServiceContractKeepsItsPlantsAndTheDefaultTransportArticleIsOffered() throws Exception {
		TestServer.start();
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		Contract contract = new Contract(-1L);
		contract.setCode("CM-RS");
		contract.setDescription("Route service");
		contract.setStartDate(Date.valueOf("2026-01-01"));
		// Category 4 is set together with a plants list, which is stored by the same add call.
		contract.setCategory(4);
		contract.setContractGeneralPricelist(new ArrayList());
		contract.setContractAmendments(new ArrayList());
		contract.setContractPurchaseOrderList(new ArrayList());
		contract.setPlantsPerRSContractList(new ArrayList(List.of(new Plant(1))));
		long id = contractMgr.addContractAndBothPricelists(contract);
		// Here the returned id is used as the contract id, and plant 1 must be stored against it.
		assertEquals(List.of("1"), TestServer.rows("select PLANT_ID from PLANTSPERRSCONTRACT where CONTRACT_ID = " + id));

		// TROLLEY is expected from the base data the test server starts with.
		assertEquals("TROLLEY", ((TransportArticle) contractMgr.getDefaultTransportArticle()).getCode());
	}

	@Test
	void aContractProductsBillingRuleIsItsOwnOrElseTheContractsRuleForTheBillingGroup() throws Exception {
		// Contract product 7951 has its own billing rule 2 and 7952 has null; the contract's rule
		// for the billingGroup attribute is 3.
		TestServer.start("insert into CONTRACT (CONTRACT_ID, CODE) values (7951, 'CM-BILL')",
				"insert into CONTRACTATTRIBUTE (CONTRACTATTRIBUTE_ID, CODE) values (7951, 'billingGroup')",
				"insert into CONTRACTCOMPLIANCY (CONTRACTCOMPLIANCY_ID, CONTRACT_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (7951, 7951, 7951, 3)",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID) values (7951, 7951, 1), (7952, 7951, 1)",
				"insert into CONTRACTPRODUCTBILLING (CONTRACTPRODUCT_ID, BILLINGMETHOD, COMPLIANCYRULE) values (7951, 1, 2), (7952, 1, null)");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();

		// 7951 keeps its own 2, while 7952 falls back to the contract's 3.
		assertEquals(2, contractMgr.loadContractProductAddBilling(7951, false).getCompliancyRule());
		assertEquals(3, contractMgr.loadContractProductAddBilling(7952, false).getCompliancyRule());

		// The object is stored twice, the second time after one more flag changes, then loaded
		// with true; all four values must survive both stores.
		ContractProductAddBilling billing = contractMgr.loadContractProductAddBilling(7952, false);
		billing.setSeasonalRent(2);
		billing.setSrcPercentageInventory(12.5f);
		billing.setCompliancyRule(1);
		contractMgr.storeContractProductAddBilling(billing);
		billing.setDeliverReplacementQty(true);
		contractMgr.storeContractProductAddBilling(billing);
		billing = contractMgr.loadContractProductAddBilling(7952, true);
		assertEquals(List.of(2, 12.5f, true, 1), List.of(billing.getSeasonalRent(), billing.getSrcPercentageInventory(), billing.isDeliverReplacementQty(),
				billing.getCompliancyRule()));
	}

	@Test
	void aContractsAndACustomersDiscountListsAreReadAndTheirUnratifiedDiscountsAreRatifiedOrDeleted() throws Exception {
		// List 7981 belongs to the contract and holds rent discounts of 5 and 7. The customer has
		// two discount-list links, one with no inactive date and one inactive for years, and one
		// wash discount of 3 on its line.
		TestServer.start("insert into CONTRACT (CONTRACT_ID, CODE) values (7981, 'CM-DISC')",
				"insert into GENERALDISCOUNTLIST (GENERALDISCOUNTLIST_ID, CODE, DISCOUNTTYPE) values (7981, 'CM-DISC', 2), (7982, 'OTHER', 2)",
				"insert into CONTRACTDISCOUNTLIST (CONTRACTDISCOUNTLIST_ID, CONTRACT_ID, GENERALDISCOUNTLIST_ID, PRICETYPE) values (7981, 7981, 7981, 2)",
				"insert into GENERALRENTDISCOUNT (GENERALRENTDISCOUNT_ID, GENERALDISCOUNTLIST_ID, PRODUCT_ID, STARTDATE, DISCOUNT)"
						+ " values (7981, 7981, 1, DATE '2026-01-01', 5), (7982, 7981, 1, DATE '2026-07-01', 7)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (7981, 7981, 1)",
				"insert into CUSTOMERWASHDISCOUNT (CUSTOMERWASHDISCOUNT_ID, PRODUCTLISTPERCUSTOMER_ID, STARTDATE, DISCOUNT) values (7981, 7981, DATE '2026-01-01', 3)",
				"insert into DISCOUNTLISTPERCUSTOMER (DISCOUNTLISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALDISCOUNTLIST_ID, PRICETYPE, DATEINACTIVE)"
						+ " values (7981, 7981, 7981, 2, NULL), (7982, 7981, 7982, 2, DATE '2020-01-01')");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		// Only the contract's own discount list comes back, not the general list OTHER.
		ArrayList lists = contractMgr.getContractDiscountLists(new SelectionCriteria(), 7981);
		assertEquals(List.of(7981L), List.of(((GeneralDiscountList) lists.get(0)).getID()));
		SelectionCriteria ofCustomer = new SelectionCriteria();
		ofCustomer.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(7981), SelectionCriteria.AND);
		// With false both links come back; with true only the one with no inactive date.
		assertEquals(2, contractMgr.getAllDiscountListPerCustomers(ofCustomer, false).size());
		lists = contractMgr.getAllDiscountListPerCustomers(ofCustomer, true);
		assertEquals(List.of(7981L), List.of(((DiscountListPerCustomer) lists.get(0)).getGeneralDiscountList().getID()));

		// Both discounts of list 7981 await ratification, returned as 5 then 7.
		List<DTOPriceRatification> discounts = contractMgr.getGeneralDiscountsForRatificationDialog(2, 7981);
		assertEquals(List.of(5.0, 7.0), List.of(discounts.get(0).getPrice(), discounts.get(1).getPrice()));
		contractMgr.confirmRatificationForGeneralDiscounts(new ArrayList<DTOPriceRatification>(discounts.subList(0, 1)));
		// Only the first was ratified, so deleting both removes just the one still unratified: row
		// 7981 remains and nothing is left to ratify.
		contractMgr.deleteGeneralDiscountsForRatification(discounts);
		assertEquals(List.of("7981"), TestServer.rows("select GENERALRENTDISCOUNT_ID from GENERALRENTDISCOUNT where GENERALDISCOUNTLIST_ID = 7981"));
		assertEquals(0, contractMgr.getGeneralDiscountsForRatificationDialog(2, 7981).size());

		// The customer's wash discount of 3 is the one pending; after it is confirmed none remain.
		discounts = contractMgr.getCustomerDiscountsForRatificationDialog(7981, 1);
		assertEquals(1, discounts.size());
		contractMgr.confirmRatificationForCustomerDiscounts(discounts);
		assertEquals(0, contractMgr.getCustomerDiscountsForRatificationDialog(7981, 1).size());
	}

	@Test
	void aProductListLinesResidualValueSchemePerReasonCodeIsStoredFoundAndDeleted() throws Exception {
		TestServer.start("insert into RESIDUALVALUESCHEME (RESIDUALVALUESCHEME_ID, CODE) values (7985, 'RV-LOST')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (7985, 7985, 1)");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		ResValSchemePerPLPCReasonCode scheme = new ResValSchemePerPLPCReasonCode();
		scheme.setProductListPerCustomer(new ProductListPerCustomer(7985));
		scheme.setReasonCode(new ReasonCode(7986));
		scheme.setResidualValueScheme(new ResidualValueScheme(7985));
		long id = contractMgr.addResValSchemePerPLPCReasonCode(scheme);

		assertEquals("RV-LOST", contractMgr.getResidualValSchemeForPLPCReasonCode(7985, 7986).getCode());
		// A reason code with no link gives null, not an exception.
		assertNull(contractMgr.getResidualValSchemeForPLPCReasonCode(7985, 7987));
		assertEquals(7986, ((ResValSchemePerPLPCReasonCode) contractMgr.getResValSchemePerPLPCReasonCode(id)).getReasonCode().getID());
		assertEquals(1, contractMgr.loadAllResValSchemePerPLPCReasonCode(7985).size());
		// Deleting by the returned id leaves the line with no schemes.
		contractMgr.deleteResValSchemePerPLPCReasonCode(id);
		assertEquals(0, contractMgr.loadAllResValSchemePerPLPCReasonCode(7985).size());
	}

	/**
	 * Reads the first column of each row as a SQL date and keeps its year-month-day text, or
	 * "null" for a null value; connection and result set close afterwards.
	 */
	private static List<String> dates(String sql) throws Exception {
		List<String> dates = new ArrayList<String>();
		try (Connection con = TransactionManager.getDataSource().getConnection(); ResultSet rs = con.createStatement().executeQuery(sql)) {
			while (rs.next())
				dates.add(String.valueOf(rs.getDate(1)));
		}
		return dates;
	}

	/**
	 * Casts each element to GeneralPriceList and keeps its id, in list order.
	 */
	private static List<Long> idsOf(ArrayList priceLists) {
		List<Long> ids = new ArrayList<Long>();
		for (Object priceList : priceLists)
			ids.add(((GeneralPriceList) priceList).getID());
		return ids;
	}

	/**
	 * Maps customer list links to the ids of their general lists, in list order.
	 */
	private static List<Long> generalPriceListIDsOf(ArrayList customerPriceLists) {
		List<Long> ids = new ArrayList<Long>();
		for (Object priceList : customerPriceLists)
			ids.add(((PriceListPerCustomer) priceList).getGeneralPriceList().getID());
		return ids;
	}

	/**
	 * Reads only the first matching row; if no contract has the code, rs.next() is false and
	 * reading the column fails.
	 */
	private static long contractIDOf(String code) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection();
				ResultSet rs = con.createStatement().executeQuery("select CONTRACT_ID from CONTRACT where CODE = '" + code + "'")) {
			rs.next();
			return rs.getLong(1);
		}
	}


	@Test
	void aPriceListsEmblemAndSpecialChargeLinesAreReadByItsPriceType() throws Exception {
		// Only the two price lines are seeded; the lists 9312 and 9315 they point at exist only as
		// the in-memory objects below.
		TestServer.start("insert into GENERALEMBLEMPRICE (GENERALEMBLEMPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (9311, 9312, 9313, DATE '2026-01-01', 1.5)",
				"insert into GENERALSPECIALCHARGEPRICE (GENERALSPECIALCHARGEPRICE_ID, GENERALPRICELIST_ID, SPECIALCHARGE_ID, STARTDATE, PERCENTAGE) values (9314, 9315, 9316, DATE '2026-01-01', 3)");
		GeneralPriceList emblems = new GeneralPriceList(9312);
		// The price type set on the list, 7 or 10, decides which kind of line loadAllPriceLines
		// reads and so which class each element is cast to.
		emblems.setPriceType(7);
		GeneralPriceList specialCharges = new GeneralPriceList(9315);
		specialCharges.setPriceType(10);
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();

		GeneralEmblemPrice emblem = (GeneralEmblemPrice) contractMgr.loadAllPriceLines(emblems, new SelectionCriteria()).get(0);
		assertEquals("9313 1.5 2026-01-01", emblem.getProduct().getID() + " " + emblem.getPrice() + " " + emblem.getStartDate());
		GeneralSpecialChargePrice charge = (GeneralSpecialChargePrice) contractMgr.loadAllPriceLines(specialCharges, new SelectionCriteria()).get(0);
		// The percentage prints as 3.0 because it is a floating value.
		assertEquals("9316 3.0", charge.getSpecialCharge().getID() + " " + charge.getPercentage());
	}

	@Test
	void aCustomersWeightDiscountIsSavedAndAProductListLinesCostReportPriceFoundOnADate() throws Exception {
		TestServer.start("insert into CUSTOMERCOSTREPORTPRICE (CUSTOMERCOSTREPORTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, STARTDATE, PRICE) values (9321, 9322, DATE '2026-01-01', 4)",
				"insert into CUSTOMERCOSTREPORTPRICE (CUSTOMERCOSTREPORTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, STARTDATE, PRICE) values (9323, 9322, DATE '2026-07-01', 5)");
		// The weight discount is tied to weighing category link 9324 and marked with db flag 'I'
		// like the other saved rows.
		CustomerWeightDiscount discount = new CustomerWeightDiscount();
		discount.setWeighingCategoryPerCustomer(new WeighingCategoryPerCustomer(9324));
		discount.setStartDate(Date.valueOf("2026-01-01"));
		discount.setDiscount(10);
		discount.setDbFlag('I');
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();

		// The first argument, 5, goes with the CUSTOMERWEIGHTDISCOUNT table checked below.
		contractMgr.saveAllCustomerDiscounts(5, new ArrayList(List.of(discount)));
		assertEquals(List.of("2026-01-01 10.0"), TestServer.rows("select STARTDATE, DISCOUNT from CUSTOMERWEIGHTDISCOUNT where WEIGHINGCATEGPERCUSTOMER_ID = 9324"));
		// The late-June date falls under the row starting at the year's start (4), not the July
		// one (5); a date before any row gives null.
		assertEquals(4.0, contractMgr.getActualPriceForPLPC(9322, ABSUtil.fromDateToLong(Date.valueOf("2026-06-30"))).getPrice());
		assertNull(contractMgr.getActualPriceForPLPC(9322, ABSUtil.fromDateToLong(Date.valueOf("2025-12-31"))));
	}

	@Test
	void aReferenceWeighingGivesTheProductsPieceWeightUntilALaterOneReplacesIt() throws Exception {
		TestServer.start();
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		// Both weighings use customer 96821 and weighing category 96823; their details use product
		// 96821 and size 96822.
		long first = contractMgr.addReferenceWeighingPerCustomer(referenceWeighing(Date.valueOf("2026-03-01")));
		contractMgr.addReferenceWeighingDetails(pieceWeight(first, 0.4));
		// With a single weighing, its piece weight of 0.4 is returned.
		assertEquals(0.4, contractMgr.getPieceWeight(96821, 96822), 0.0001);
		// No other weighing of this customer and category has a later date than the first, leaving
		// the first itself out, so the check is false.
		assertFalse(contractMgr.existAnotherReferenceWeighingWithHigherDate(96821, 96823, ABSUtil.fromDateToLong(Date.valueOf("2026-03-01")), first));

		long later = contractMgr.addReferenceWeighingPerCustomer(referenceWeighing(Date.valueOf("2026-04-01")));
		contractMgr.addReferenceWeighingDetails(pieceWeight(later, 0.5));
		// The later weighing's 0.5 replaces the earlier weight, and the check now finds a later
		// weighing.
		assertEquals(0.5, contractMgr.getPieceWeight(96821, 96822), 0.0001);
		assertTrue(contractMgr.existAnotherReferenceWeighingWithHigherDate(96821, 96823, ABSUtil.fromDateToLong(Date.valueOf("2026-03-01")), first));
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(96821), SelectionCriteria.AND);
		assertEquals(2, contractMgr.getAllReferenceWeighingPerCustomers(sc).size());

		// Deleting the later weighing leaves one for the customer; the piece weight is not checked
		// again.
		contractMgr.deleteReferenceWeighingPerCustomer(later);
		assertEquals(1, contractMgr.getAllReferenceWeighingPerCustomers(sc).size());
	}

	private static ReferenceWeighing referenceWeighing(Date date) {
		// Builds an unsaved weighing, id -1, for the fixed customer and category on the given
		// date.
		ReferenceWeighing weighing = new ReferenceWeighing(-1);
		weighing.setCustomerID(96821);
		weighing.setWeighingCategoryID(96823);
		weighing.setWeighingDate(date);
		return weighing;
	}

	private static ReferenceWeighingDetails pieceWeight(long referenceWeighingID, double weight) {
		// Builds an unsaved detail row giving the piece weight for the fixed product and size
		// under the given weighing.
		ReferenceWeighingDetails details = new ReferenceWeighingDetails(-1);
		details.setReferenceWeighingID(referenceWeighingID);
		details.setProductID(96821);
		details.setSizeDefinitionID(96822);
		details.setPieceWeight(weight);
		return details;
	}
}
