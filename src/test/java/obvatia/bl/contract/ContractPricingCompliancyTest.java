/*
 * Seeds contract, customer and product list rows through TestServer.start, then asks the contract
 * and customer managers, through the ProxyAppServer singleton, how a contract's customers and
 * lines compare with the contract's pricing, billing, budget protection and logistics settings,
 * and what the contract's customers carry. Each test starts the server with its own rows, and
 * every manager call comes after that. Results are turned into 'number flag' strings so that one
 * assertEquals checks the whole answer. Where the manager's order isn't part of the rule, the
 * strings are sorted first.
 */
package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.proxy.ProxyAppServer;

/**
 * The pricing compliancy of a contract's customers, as the contract's components screen asks the contract manager
 * for it over the client's bridge: of the customers with product list lines of the contract's products, one with a
 * rent discount of its own on a product of the contract's rent discount list does not keep to the contract; the
 * contract's rules come back by the code of their attribute. A customer whose line changes otherwise per week than
 * the contract product's billing part does is not billing compliant, for the contract and for the product. The
 * contract screen's customers come back with their
 * billing settings (getAllCustomersForContract).
 */
class ContractPricingCompliancyTest {

	@Test
	void aCustomerWithItsOwnRentDiscountOnAContractProductIsNotCompliant() throws Exception {
		TestServer.start("insert into CONTRACTATTRIBUTE (CONTRACTATTRIBUTE_ID, CODE, GROUPNUMBER, SEQUENCENUMBER) values (8601, 'RentDiscount', 3, 1)",
				"insert into COMPLIANCYGROUPATTRIBUTES (CONTRACT_ID, CONTRACTATTRIBUTE_ID) values (8601, 8601)",
				"insert into CONTRACTCOMPLIANCY (CONTRACTCOMPLIANCY_ID, CONTRACT_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (8601, 8601, 8601, 1)",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID) values (8601, 8601, 8601)",
				"insert into CONTRACTDISCOUNTLIST (CONTRACTDISCOUNTLIST_ID, CONTRACT_ID, GENERALDISCOUNTLIST_ID, PRICETYPE) values (8601, 8601, 8601, 2)",
				"insert into GENERALRENTDISCOUNT (GENERALRENTDISCOUNT_ID, GENERALDISCOUNTLIST_ID, PRODUCT_ID, DISCOUNT) values (8601, 8601, 8601, 5)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (8601, 8601, 'Keeps to the contract')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (8602, 8602, 'Own discount')",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID) values (8601, 8601, 8601)",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID) values (8602, 8601, 8602)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (8601, 8601, 8601)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (8602, 8602, 8601)",
				"insert into CONTRACTPRODUCTPLPC (CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID) values (8601, 8601)",
				"insert into CONTRACTPRODUCTPLPC (CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID) values (8601, 8602)",
				"insert into DISCOUNTLISTPERCUSTOMER (DISCOUNTLISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALDISCOUNTLIST_ID, PRICETYPE) values (8601, 8601, 8601, 2)",
				"insert into DISCOUNTLISTPERCUSTOMER (DISCOUNTLISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALDISCOUNTLIST_ID, PRICETYPE) values (8602, 8602, 8601, 2)",
				"insert into DISCOUNTLISTPERCUSTOMER (DISCOUNTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE) values (8603, 8601, 2)",
				"insert into DISCOUNTLISTPERCUSTOMER (DISCOUNTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE) values (8604, 8602, 2)",
				"insert into CUSTOMERRENTDISCOUNT (CUSTOMERRENTDISCOUNT_ID, PRODUCTLISTPERCUSTOMER_ID, DISCOUNT) values (8601, 8602, 20)");

		// The list is compared without sorting, so the test holds the manager to returning
		// customer 8601 before 8602.
		List<DTOCustomerContractCompliancy> customers = ProxyAppServer.getInstance().getContractMgr().getCommonProductsPricingCompliancy(8601);
		assertEquals(List.of("8601 true", "8602 false"),
				customers.stream().map(customer -> customer.getNumber() + " " + customer.isPricingGroupCompliant()).collect(Collectors.toList()));
		// CONTRACTCOMPLIANCY links contract 8601 to attribute 8601 with rule 1, and the map comes
		// back keyed by that attribute's CODE rather than by its id.
		assertEquals(Map.of("RentDiscount", 1), ProxyAppServer.getInstance().getCustomerMgr().getComplianceRulesForContractAttribute(8601));
	}

	/**
	 * The contract product's billing row says CHANGESPERWEEK 'Y'. Customer 8641's line says 'Y' as
	 * well and customer 8642's says 'N', which is the only difference between the two customers.
	 */
	@Test
	void aCustomerWhoseLineChangesOtherwiseThanTheContractProductIsNotBillingCompliant() throws Exception {
		TestServer.start("insert into CONTRACTATTRIBUTE (CONTRACTATTRIBUTE_ID, CODE, INTERNALNAME, GROUPNUMBER, SEQUENCENUMBER) values (8641, 'ChangesPerWeek', 'rbChangesPerWeek', 10, 1)",
				"insert into COMPLIANCYGROUPATTRIBUTES (CONTRACT_ID, CONTRACTATTRIBUTE_ID) values (8641, 8641)",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID) values (8641, 8641, 8641)",
				"insert into CONTRACTPRODUCTBILLING (CONTRACTPRODUCT_ID, BILLINGMETHOD, CHANGESPERWEEK) values (8641, 1, 'Y')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (8641, 8641, 'Same changes')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (8642, 8642, 'Other changes')",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID) values (8641, 8641, 8641)",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID) values (8642, 8641, 8642)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, CHANGESPERWEEK) values (8641, 8641, 8641, 'Y')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, CHANGESPERWEEK) values (8642, 8642, 8641, 'N')",
				"insert into CONTRACTPRODUCTPLPC (CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID) values (8641, 8641)",
				"insert into CONTRACTPRODUCTPLPC (CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID) values (8641, 8642)");
		// Both answers go into one list so that a single assertion covers them, and the second
		// pass prefixes 'product ' to tell its rows apart.
		List<String> read = new ArrayList<>();
		for (DTOCustomerContractCompliancy customer : ProxyAppServer.getInstance().getContractMgr().getCustomerContractProductBillingCompliancy(8641)) {
			read.add(customer.getNumber() + " " + customer.isBillingGroup());
		}
		// The same check narrowed to contract 8641's contract product 8641, which must give the
		// same verdicts as the contract-wide call.
		for (DTOCustomerContractCompliancy customer : ProxyAppServer.getInstance().getContractMgr().getCustomerBillingCompliancyForContractProduct(8641, 8641)) {
			read.add("product " + customer.getNumber() + " " + customer.isBillingGroup());
		}
		// Sorting frees the test from the managers' order: plain numbers sort before the 'product
		// ' entries, giving the expected sequence.
		Collections.sort(read);
		assertEquals(List.of("8641 true", "8642 false", "product 8641 true", "product 8642 false"), read);
	}

	@Test
	void theContractsCustomersComeBackWithTheirBillingSettings() throws Exception {
		// Only customer 8631 gets a CUSTOMERBILLINGINFO row and the SOILCOUNT and
		// CHARGELOSSFORPOOLITEMS values. Customer 8632 has none of them, so its result shows what
		// the manager returns when those settings are absent.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, SOILCOUNT, CHARGELOSSFORPOOLITEMS) values (8631, 8631, 'Hotel', 'Y', 1)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, SENDSTATEMENTBYEMAIL, SENDSTATEMENT) values (8631, 'Y', 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (8632, 8632, 'Clinic')",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID) values (8631, 8631, 8631)",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID) values (8632, 8631, 8632)");
		List<String> read = new ArrayList<>();
		for (DTOCustomerContractCompliancy customer : ProxyAppServer.getInstance().getCustomerMgr().getAllCustomersForContract(8631)) {
			// The values are read by field name through TestServer.field and each becomes text in
			// the string. A customer without billing info therefore yields false, false, null,
			// false, false, as in the expected list.
			read.add(customer.getNumber() + " " + TestServer.field(customer, "customerBillingInfo") + " " + TestServer.field(customer, "sendStatementByEmail")
					+ " " + TestServer.field(customer, "sendStatement") + " " + TestServer.field(customer, "soilCount") + " "
					+ TestServer.field(customer, "chargeLossForPoolItems"));
		}
		Collections.sort(read);
		assertEquals(List.of("8631 true true 1 true true", "8632 false false null false false"), read);
	}

	@Test
	void aLineWhoseBudgetProtectionLacksAComponentOfItsContractProductIsNotCompliant() throws Exception {
		TestServer.start("insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID) values (8611, 8611, 8611)",
				"insert into CONTRACTPRODUCTBGPROTECTION (CONTRACTPRODUCT_ID, GARMENTMAINTENANCE, GARMENTLOSS) values (8611, 'Y', 'Y')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (8611, 8611, 8611)",
				"insert into PLPCBUDGETPROTECTION (PRODUCTLISTPERCUSTOMER_ID, GARMENTMAINTENANCE, GARMENTLOSS) values (8611, 'N', 'Y')",
				"insert into CONTRACTPRODUCTPLPC (CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID) values (8611, 8611)");
		// One status comes back per contract product linked to the line. Its non-compliant
		// attributes are given as the text 'Guaranteed minimum price' for the single differing
		// component.
		List<DTOProductCompliancyStatus> statuses = ProxyAppServer.getInstance().getContractMgr().getProductBgProtectionCompliancyStatus(8611, 8611);
		assertEquals(List.of("8611 false Guaranteed minimum price"), statuses.stream()
				.map(status -> status.getContractProductID() + " " + status.isCompliant() + " " + status.getNonCompliantAttributes()).collect(Collectors.toList()));
	}

	/**
	 * The contract product has ORDERVIAWEB 1 and delivery scheme 2, while the line has ORDERVIAWEB
	 * 0 and delivery frequency 2, so only the ordering setting differs.
	 */
	@Test
	void aLineOrderedOtherwiseThanItsContractProductIsNotCompliantInItsLogistics() throws Exception {
		TestServer.start("insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID) values (8621, 8621, 8621)",
				"insert into CONTRACTPRODUCTORDERDELIVERY (CONTRACTPRODUCT_ID, ORDERVIAWEB, DEEDELIVERYSCHEME) values (8621, 1, 2)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, ORDERVIAWEB, DEEDELIVERYFREQUENCY) values (8621, 8621, 8621, 0, 2)",
				"insert into CONTRACTPRODUCTPLPC (CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID) values (8621, 8621)");
		List<DTOProductCompliancyStatus> statuses = ProxyAppServer.getInstance().getContractMgr().getProductLogisticsCompliancyStatus(8621, 8621);
		// The mismatch is reported by the name cbOrderViaWeb, and the matching delivery value adds
		// nothing to the list.
		assertEquals(List.of("8621 false cbOrderViaWeb"), statuses.stream()
				.map(status -> status.getContractProductID() + " " + status.isCompliant() + " " + status.getNonCompliantAttributes()).collect(Collectors.toList()));
	}
}
