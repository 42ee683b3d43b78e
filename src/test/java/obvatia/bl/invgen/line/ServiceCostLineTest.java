/*
 * Builds by hand the state a periodical invoice run has when it reaches its service cost lines,
 * then checks the lines it produces. A transaction loads the customer and has a customer generator
 * left in the session. The test gives that generator its global parameters, its period and
 * week-end helper dates, and an invoice header, which it sets by reflection. It then calls the
 * service cost bean's line creation on that header and reads back each line's sub type, billed
 * quantity and amount. BeforeAll adds line types 1 and 28 for plant 1; AfterAll removes them and
 * clears the session's generator.
 */
package obvatia.bl.invgen.line;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.util.SessionCache;

/**
 * The service cost lines (line type 28) of a periodical run of the new mechanism come behind the SERVICECOSTS licence
 * module, which no licence here gives: the test begins behind that check, with the customer generator of the run as
 * the session's current one, holding the invoice header that the run made.
 */
class ServiceCostLineTest {

	@BeforeAll
	static void openSession() throws Exception {
		// The session is opened under its own name, and the class-level setup and teardown bracket
		// every test here, so the line types exist only while this class runs.
		TestServer.openSession("servicecostline");
		// Plant 1 gets a type 1 line type at sequence 1 and a type 28 one at sequence 2. The test
		// later fetches the type 28 entry by its type from the generator's invoice line types, so
		// without these rows that lookup would have nothing to give.
		TestServer.execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (96731, 1, 0), (96738, 28, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (96731, 1, 96731, 1), (96738, 1, 96738, 2)");
	}

	@AfterAll
	static void endSession() throws Exception {
		// The plant rows point at the line types, so they are deleted first and the line types
		// second.
		TestServer.execute("delete from PLANTINVOICELINETYPE where PLANTINVOICELINETYPE_ID in (96731, 96738)", "delete from INVOICELINETYPE where INVOICELINETYPE_ID in (96731, 96738)");
		// The generator put into the session during the test is cleared before the session ends,
		// so it cannot outlive this class.
		SessionCache.setSessionVariable(AbstractCustomerInvoiceGenerator.class, "CustomerInvoiceGenerator", null);
		TestServer.endSession();
	}

	/**
	 * A garment line rented on its inventory (billing method 3) that charges service costs at its own price (2) on the
	 * maximum quantity (for 1) is charged the maximum inventory of the week's status quo at that price, on a line of
	 * sub type 5.
	 */
	@Test
	void aLineChargingItsOwnServiceCostsOnTheMaximumIsChargedTheMaximumInventory() throws Exception {
		// The data chain runs customer (charges service costs 'Y'), cost centre, department,
		// distribution point, product COAT, size 52, and then a product list line with billing
		// method 3, charging 2 for 1. Its service cost price of 1.5 starts before the period. A
		// status quo row dated on the run's first week end holds 12 at most and 10 rented.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CHARGESERVICECOSTS) values (96731, 967310, 'Factory', 1, 'Y')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (96731, 96731, 'MAIN')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (96731, 96731, 1, 96731)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (96731, 96731, 1, 96731)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (96731, 'COAT', 2)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (96731, '52')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD,"
						+ " CHARGESERVICECOSTS, CHARGESERVICECOSTSFOR) values (96731, 96731, 96731, 96731, 1, DATE '2024-01-01', 3, 2, 1)",
				"insert into PLPCSERVICECOSTSPRICE (PLPCSERVICECOSTSPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, STARTDATE, PRICE) values (96731, 96731, 0, DATE '2024-01-01', 1.5)",
				"insert into STATUSQUOHEADER (STATUSQUOHEADER_ID, PROCESSBUSINESSUNIT_ID, STATUSQUODATE, WEEK, STATUSQUOYEAR, SQTYPE) values (96731, 1, DATE '2024-06-09', 23, 2024, 1)",
				// 12 coats at most, 10 rented
				"insert into SQITEMINCIRCULATION (SQITEMINCIRCULATION_ID, STATUSQUOHEADER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, SQSUBTYPE, TOTALCIRCINV, MAXINV, QTYRENTEDPERPIECE)"
						+ " values (96731, 96731, 96731, 96731, 96731, 1, 0, 12, 12, 10)");
		// The run covers one whole month. The end date also serves as the invoice date, both for
		// the parameters and for the header.
		Date startDate = Date.valueOf("2024-06-01");
		Date endDate = Date.valueOf("2024-06-30");
		// Everything that touches the generator runs in one transaction. The header comes back out
		// of it so its lines can be checked after the commit.
		InvoiceHeader invoiceHeader = TestServer.inTransaction("InvoiceGenerator", () -> {
			Customer customer = new Customer(96731);
			// loadInfo fills the customer from the database, which the header needs further down,
			// for example for its currency.
			Main.getBean(IPDCustomer.class).loadInfo(customer);
			// This call leaves a generator for the customer and end date in the session. The next
			// line reads it back under the key "CustomerInvoiceGenerator".
			BudgetProtectionLineTest.customerGeneratorFor(customer, endDate);
			AbstractCustomerInvoiceGenerator<?> customerGenerator = (AbstractCustomerInvoiceGenerator<?>) SessionCache.getSessionVariable(AbstractCustomerInvoiceGenerator.class, "CustomerInvoiceGenerator", null);
			InvoiceParametersForPeriodicalInvoiceDTO param = new InvoiceParametersForPeriodicalInvoiceDTO();
			// The invoice business unit is the session's current one. The header copies it from
			// these parameters further down.
			param.setInvoiceBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
			param.setInvoiceFrequency(new InvoiceFrequency(110L));
			param.setInvoiceDate(endDate);
			customerGenerator.setGlobalParam(param);
			// the run's period and its week ends
			customerGenerator.getInvoiceEntities().setStartDate(startDate);
			customerGenerator.getInvoiceEntities().setEndDate(endDate);
			// These are the four week ends of the period. The first equals the status quo date
			// inserted above, which is how the status quo row falls inside the run. The list is a
			// mutable ArrayList rather than the immutable List.of.
			customerGenerator.getInvoiceEntities().setHelperDates(new ArrayList<Date>(List.of(Date.valueOf("2024-06-09"), Date.valueOf("2024-06-16"), Date.valueOf("2024-06-23"), Date.valueOf("2024-06-30"))));
			InvoiceHeader header = new InvoiceHeader();
			header.setCustomer(customer);
			header.setCurrency(customer.getCurrency());
			header.setInvoiceBusinessUnit(param.getInvoiceBU());
			header.setInvoiceType(1);
			header.setInvoiceFrequency(param.getInvoiceFrequency());
			header.setStartDate(startDate);
			header.setEndDate(endDate);
			header.setInvoiceDate(endDate);
			// The header starts with an empty, mutable list. The lines that the service cost code
			// creates are appended to it, and the assertions below read them from it.
			header.setInvoiceLines(new ArrayList<InvoiceLine>());
			set(AbstractCustomerInvoiceGenerator.class, customerGenerator, "invoiceHeader", header);

			// what InvoiceLineServiceCost.doGeneratePeriodicalLines does past its check of the module
			InvoiceLineServiceCost serviceCost = Main.getBean(InvoiceLineServiceCost.class);
			set(InvoiceLineServiceCost.class, serviceCost, "ilType", customerGenerator.getInvoiceEntities().getInvoiceLineTypes().get(28));
			// Before this call, the bean's private ilType was set by reflection to the type 28
			// line type, since the run would have set it before its module check. Lines are
			// created straight onto the header passed in.
			serviceCost.createSERVICE_COSTS_InvoiceLines(header);
			return header;
		});

		// Each line is turned into "subType qty amount" so that one list comparison checks all
		// three values and also the number of lines.
		List<String> lines = new ArrayList<String>();
		for (InvoiceLine line : invoiceHeader.getInvoiceLines())
			lines.add(line.getInvoiceLineSubType() + " " + line.getBilledQty() + " " + line.getAmount());
		// 12 at 1.50
		assertEquals(List.of("5 12.0 18.0"), lines);
	}

	/** Sets a field that the run sets before the module check. */
	private static void set(Class<?> declaringClass, Object target, String name, Object value) throws Exception {
		// getDeclaredField searches only the class it is given, not its superclasses, so the
		// caller names the class that declares the field. For invoiceHeader, that is the abstract
		// generator.
		Field field = declaringClass.getDeclaredField(name);
		// The fields set here are not public, so access checks have to be lifted before the write.
		field.setAccessible(true);
		field.set(target, value);
	}
}
