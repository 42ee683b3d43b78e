/*
 * Runs a whole monthly invoice run and then a statement run for one customer billed to a debtor,
 * and checks what the debtor contributes to each. The setup gives the customer a fixed rent
 * quantity of a priced product, so the run has a line to invoice. It gives the debtor a debit of
 * 300, so the statement run has something to state. The invoice frequency is filled from the
 * database before the invoice run, and the statement run follows the invoice run in the same
 * session.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.Address;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * A customer without an invoice address of its own, billed to a debtor (another customer row): its invoice goes to
 * the debtor's invoice address under the debtor's extra names, and the debtor's statement carries the debtor's
 * statement comment.
 */
class DebtorValuesTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.openSession("debtorvalues");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	@Test
	void theInvoiceGoesToTheDebtorsAddressAndTheStatementCarriesItsComment() throws Exception {
		// The debtor 96021 owns the invoice address, both extra names, the payment terms, a
		// billing comment of type 2 and statement frequency 110. The clinic 96020 has no invoice
		// address and names 96021 as its debtor. The clinic's 10 sheets reach it through product
		// list, department, distribution point and standard delivery line rows, all keyed 96020,
		// at a rent price of 0.25.
		TestServer.execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (1, 1, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (96020, 1, 1, 1)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (96020, 'LINEN', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, PRODUCTGROUP_ID) values (96020, 'SHEET', 1, 96020)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (96020, 'L')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (96020, 'RENT', 2)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (96020, 96020, 96020, DATE '2026-01-01', 0.25)",
				"insert into ADDRESS (ADDRESS_ID, STREET, ZIPCODE, CITY) values (96021, 'Market 1', '9000', 'Ghent')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEADDRESS_ID, EXTRANAME1, EXTRANAME2)"
						+ " values (96021, 960210, 'Hospital group', 1, 96021, 'Accounts payable', 'Building B')",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (96021, 'N30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID, STATEMENTFREQUENCY_ID) values (96021, 96021, 96021, 110)",
				"insert into CUSTOMERBILLINGCOMMENT (CUSTOMERBILLINGCOMMENT_ID, CUSTOMER_ID, TYPE, DESCRIPTION) values (96021, 96021, 2, 'Pay within 30 days')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DATEACTIVE) values (96020, 960200, 'Clinic', 1, 110, DATE '2026-01-01')",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (96020, 96021, 96021)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE) values (96020, 96020, 1, 1, 1, DATE '2026-04-30')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (96020, 96020, 'MAIN')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (96020, 96020, 96020, 96020, 1, DATE '2026-01-01', 1)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (96020, 96020, 96020, 2, 1, DATE '2026-01-01')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (96020, 96020, 1, 96020)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (96020, 96020, 1, 96020)",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (96020, 1, 3, 1)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
						+ " values (96020, 96020, 96020, 96020, 96020, 1)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE, FIXEDRENTQUANTITY)"
						+ " values (96020, 96020, 96020, 96020, DATE '2026-01-01', 10)",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONDATE, DEBITCREDIT, ARTRANSACTIONTYPE_ID, AMOUNT, INVOICENUMBER)"
						+ " values (96020, 1, 96021, DATE '2026-04-01', 'D', 1, 300, '7001')");
		// The frequency object is built from its id only; loadInfo fills it inside a transaction
		// before the run receives it.
		InvoiceFrequency monthly = new InvoiceFrequency(110L);
		TestServer.inTransaction("InvoiceGenerator", () -> {
			Main.getBean(IPDInvoiceFrequency.class).loadInfo(monthly);
			return null;
		});

		// The two 960200 arguments match the clinic's customer number, 96020 x 10, so only that
		// customer number is covered. The returned list is read as invoice headers.
		ArrayList<?> invoices = ProxyAppServer.getInstance().getBillingMgr().generateInvoices((CallbackObject) null, AppServer.getCurrentSession().getCurrentBusinessUnit(),
				null, monthly, 960200, 960200, false, Date.valueOf("2026-05-31"), Date.valueOf("2026-05-01"), Date.valueOf("2026-05-31"), Date.valueOf("2026-05-31"), false,
				null, null, false, true, 0, false, 0, 0, false, false, false, Boolean.FALSE, false, "", false, false, null, null, null, false, null);
		// The StatementGenerator bean is called directly inside its own transaction, after the
		// invoices exist.
		TestServer.inTransaction("StatementGeneratorProcess", () -> {
			Main.getBean(StatementGenerator.class).generateStatementsOnTrans(new ProxyCallbackProgressListener(null), 0, Date.valueOf("2026-05-31"),
					Date.valueOf("2026-06-01"), -1, -1, -1, false, null, null, -1, 1, 106);
			return null;
		});

		// The first header returned is the clinic's invoice. TestServer.field reads its address
		// field, which has no getter used here.
		InvoiceHeader invoice = (InvoiceHeader) invoices.get(0);
		assertEquals(Arrays.asList("Ghent", "Accounts payable", "Building B"),
				Arrays.asList(((Address) TestServer.field(invoice, "address")).getCity(), invoice.getExtraName1(), invoice.getExtraName2()));
		// The statement is found as the header of document type 2 billed to the debtor. Its
		// comments must hold the debtor's billing comment.
		assertEquals("Pay within 30 days", TestServer.value("select INVOICECOMMENTS from INVOICEHEADER where DOCUMENTTYPE = 2 and BILLTOCUSTOMER_LINK_ID = 96021"));
	}
}
