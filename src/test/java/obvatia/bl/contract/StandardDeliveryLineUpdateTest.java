/*
 * Moves a standard delivery line onto scheme 1 through the contract manager bean, inside a server
 * session that the finally block always ends. The fixture holds the line, its product-list line,
 * the customer's scheme 1 row for day 3 and a straight even return still on scheme 2. That return
 * is for the line's distribution point, product, size and finishing method. The test then checks
 * three things: the scheme stored for the line, the line found as delivering most often, and the
 * return's scheme and pickup date, read straight from the database.
 */
package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.TransactionManager;
import obvatia.dal.customer.IPDProductListPerCustomer;

/**
 * A standard delivery line moved to another delivery scheme through the contract manager keeps the scheme, read back
 * with the days it delivers the line's customer (the line that delivers the product most often); its outstanding
 * straight even returns follow it, to be picked up on the line's next delivery by its new scheme, which passes over the
 * line's temporary delivery stop.
 */
class StandardDeliveryLineUpdateTest {

	@Test
	void outstandingReturnsArePickedUpOnTheNextDeliveryAfterTheLinesTemporaryStop() throws Exception {
		TestServer.openSession();
		try {
			// The return row is inserted with the session's current business unit, the unit in
			// which the update below runs.
			long businessUnitID = AppServer.getCurrentSession().getCurrentBusinessUnit().getID();
			LocalDate today = LocalDate.now();
			TestServer.execute("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE)"
					+ " values (8321, 8321, 8321, DATE '2026-01-01')",
					"insert into STRAIGHTEVENRETURN (STRAIGHTEVENRETURN_ID, BUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID,"
							+ " FINISHINGMETHOD_ID, DELIVERYSCHEME_ID) values (8321, " + businessUnitID + ", 8321, 8322, 8323, 8324, 2)",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (8321, 8321, 8322, DATE '2026-01-01')",
					"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID) values (8321, 1, 3)");
			// The object graph ties the line, through department and customer 8321, to
			// distribution point 8321, product 8322, size 8323 and finishing method 8324, the same
			// keys the straight even return row carries.
			Department department = new Department(8321);
			department.setCustomer(new Customer(8321));
			DistributionPoint distributionPoint = new DistributionPoint(8321);
			distributionPoint.setDepartment(department);
			ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(8321);
			plpdp.setDistributionPoint(distributionPoint);
			plpdp.setProduct(new Product(8322));
			plpdp.setSizeDefinition(new SizeDefinition(8323));
			plpdp.setFinishingMethod(new FinishingMethod(8324));
			CustomerDeliverySchemePerWeek everyDay = new CustomerDeliverySchemePerWeek(1);
			everyDay.setFrequency(1);
			everyDay.setAllDays(new ArrayList<>(List.of(new Day(1), new Day(2), new Day(3), new Day(4), new Day(5), new Day(6), new Day(7))));
			// The stop runs from today to today plus two days, both ends included, so with a
			// scheme that delivers on all seven days the first delivery after it is today plus
			// three.
			TemporaryDeliveryStop stop = new TemporaryDeliveryStop();
			stop.setStartDate(Date.valueOf(today));
			stop.setEndDate(Date.valueOf(today.plusDays(2)));
			StandardDeliveryLine sdl = new StandardDeliveryLine(8321);
			sdl.setStandardDelivery(new StandardDelivery(8321));
			sdl.setProductListPerCustomerID(8321);
			sdl.setProductListPerDistrPoint(plpdp);
			sdl.setDateActive(Date.valueOf("2026-01-01"));
			sdl.setDeliveryScheme(everyDay);
			sdl.setTemporaryDeliveryStops(new ArrayList<>(List.of(stop)));

			// The line is passed with its new scheme and stop held in memory; the 2 matches the
			// DELIVERYSCHEME_ID the straight even return carries before the update.
			Main.getBean(ContractMgr.class).updateStandardDeliveryLine(sdl, true, 2);
			CustomerDeliverySchemePerWeek stored = ((StandardDeliveryLine) Main.getBean(ContractMgr.class).getAllStandardDeliveryLinesForPLPC(8321).get(0))
					.getDeliveryScheme();
			assertEquals(8321, TestServer.inTransaction("test", () -> Main.getBean(IPDProductListPerCustomer.class).getMinFrequencyPerPLPC(8321, Date.valueOf(today))).getID());
			// Read back, the scheme has code WEEKLY and frequency 1 but only day 3, the day of the
			// CUSTOMERDELIVERYSCHEME row for customer 8321 and scheme 1, not the seven days set in
			// memory.
			assertEquals("WEEKLY 1 [3]", stored.getCode() + " " + stored.getFrequency() + " " + stored.getAllDays().stream().map(day -> ((Day) day).getID()).toList());

			// The return is read over a separate connection from the data source to see what the
			// update wrote.
			try (Connection con = TransactionManager.getDataSource().getConnection(); ResultSet rs = con.createStatement().executeQuery(
					"select DELIVERYSCHEME_ID, PICKUPDATE from STRAIGHTEVENRETURN where STRAIGHTEVENRETURN_ID = 8321")) {
				rs.next();
				// The return has moved from scheme 2 to scheme 1, and its pickup date is the first
				// day after the stop, today plus three.
				assertEquals(1, rs.getLong(1));
				assertEquals(Date.valueOf(today.plusDays(3)), rs.getDate(2));
			}
		} finally {
			TestServer.endSession();
		}
	}
}
