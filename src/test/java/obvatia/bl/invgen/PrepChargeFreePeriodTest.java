/*
 * Checks that a periodical run skips the prep charge of garments issued inside a customer's
 * prep-charge-free days and charges the rest. The class setup gives plant 1 a type 1 and a type 12
 * invoice line type under ids of its own, and the teardown deletes exactly those rows. The test
 * inserts one customer with a prep-charge price, a reason code and two issues. It then runs June's
 * periodical invoicing for that customer alone through CustomerMgr and reads back its lines of the
 * type 12 line type.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.CustomerMgr;
import obvatia.bl.session.AppServer;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;

/**
 * A periodical run charges the prep charges of the garments issued to a customer (line type 12, sub type 9) at the
 * customer's prep charge price, but for those issued in the customer's first days without prep charge.
 */
class PrepChargeFreePeriodTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("prepchargefreeperiod");
		// Both line types are put on plant 1 at sequence numbers 1 and 2; the fixed ids 96731 and
		// 96732 let the teardown remove just these rows and nothing another test inserted.
		TestServer.execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (96731, 1, 0), (96732, 12, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (96731, 1, 96731, 1), (96732, 1, 96732, 2)");
	}

	@AfterAll
	static void endSession() throws Exception {
		// The plant rows refer to the line types, so they are deleted before the INVOICELINETYPE
		// rows they point at.
		TestServer.execute("delete from PLANTINVOICELINETYPE where PLANTINVOICELINETYPE_ID in (96731, 96732)", "delete from INVOICELINETYPE where INVOICELINETYPE_ID in (96731, 96732)");
		TestServer.endSession();
	}

	@Test
	void theGarmentsIssuedInTheDaysWithoutPrepChargeAreNotCharged() throws Exception {
		// active from 27 May, 14 days without prep charge: up to 10 June
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, RENTPERIOD, DATEACTIVE, DAYSNOPREPCHARGE)"
						+ " values (96731, 967310, 'Workshop', 1, 110, 0, DATE '2024-05-27', 14)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (96731, 'N30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (96731, 96731, 96731)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE) values (96731, 96731, 1, 1, 1, DATE '2024-05-31')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (96731, 96731, 'MAIN')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (96731, 96731, 1, 96731)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (96731, 96731, 1, 96731)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (96731, 'JACKET', 2)",
				"insert into REASONCODE (REASONCODE_ID, CODE, ISALLOWPREPCHARGES) values (96731, 'NEW', 'Y')",
				"insert into CUSTOMERPREPCHARGE (CUSTOMERPREPCHARGE_ID, CUSTOMER_ID, REASONCODE_ID, STARTDATE, PRICE) values (96731, 96731, 96731, DATE '2024-01-01', 4)",
				// 2 jackets issued on 5 June, 3 on 20 June
				"insert into ISSUEHISTORY (ISSUEHISTORY_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID, PRODUCT_ID, REASONCODE_ID, ASSIGNDATE, INCIRCDATE, QUANTITY)"
						+ " values (96731, 96731, 96731, 1, 96731, 96731, DATE '2024-06-05', DATE '2024-06-05', 2), (96732, 96731, 96731, 1, 96731, 96731, DATE '2024-06-20', DATE '2024-06-20', 3)");
		InvoiceParametersForPeriodicalInvoiceDTO param = new InvoiceParametersForPeriodicalInvoiceDTO();
		param.setInvoiceBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
		// Frequency 110 is the INVOICEFREQUENCY_ID given to the customer, so the run picks this
		// customer up.
		param.setInvoiceFrequency(new InvoiceFrequency(110L));
		// Equal minimum and maximum customer numbers confine the run to customer 967310.
		param.setMinCustomerNo(967310);
		param.setMaxCustomerNo(967310);
		// The period covers both issues, 5 and 20 June, so only the free days can keep the first
		// one off the invoice.
		param.setFromDate(Date.valueOf("2024-06-01"));
		param.setToDate(Date.valueOf("2024-06-30"));
		param.setInvoiceDate(Date.valueOf("2024-06-30"));
		param.setCutOffDate(Date.valueOf("2024-06-30"));
		param.setPwbCustomers(true);
		param.setProcessingFileName("PrepChargeFreePeriod");
		// Trace of the expected line: active from 27 May plus 14 free days runs to 10 June, so the
		// 2 jackets of 5 June fall inside and are not charged. The 3 of 20 June fall outside and
		// are charged at 4 each, 3 × 4 = 12.0, on one line of sub type 9.
		TestServer.inTransaction("CustomerMgr", () -> Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(param));

		// the 3 of 20 June at 4.00
		assertEquals(Arrays.asList("9 3.0 12.0"), TestServer.rows("select L.INVOICELINESUBTYPE, L.BILLEDQTY, L.AMOUNT from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 96731 and L.INVOICELINETYPE_ID = 96732"));
	}
}
