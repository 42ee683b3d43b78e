/*
 * Builds an allocation status, creates it through HelperMgr and then stores a changed status on
 * the same object. It reads it back by distribution point link with a SelectionCriteria. The test
 * checks that the stored row keeps the created id, the changed status and the date, and how an
 * empty schedule link and web user come back.
 */
package obvatia.dal.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.HelperMgr;
import obvatia.bl.Main;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.AllocationStatus;
import obvatia.bl.delivery.StockCountScheduleLink;
import obvatia.util.SelectionCriteria;

/**
 * Stock counting: the allocation status of a consumption point for a day, created, changed and
 * read back through the server's context and its delegate.
 */
class PDAllocationStatusTest {

	@BeforeAll
	static void startServer() throws Exception {
		// startOn runs once for the class, before any test.
		TestServer.startOn("allocationstatus");
	}

	@Test
	void theStatusOfAConsumptionPointIsStoredChangedAndFoundAgain() throws Exception {
		// The id -1 marks a new object; genericCreate returns the id it is stored under.
		AllocationStatus status = new AllocationStatus(-1L);
		status.setAllocationDate(Date.valueOf("2024-05-06"));
		status.setDistributionPointLink(new DistributionPointLink(40L));
		status.setStockCountScheduleLink(new StockCountScheduleLink(-1L));
		status.setStatus(1);
		status.setOrigin(2);

		HelperMgr mgr = Main.getBean(HelperMgr.class);
		long id = mgr.genericCreate(status);
		// The status changes from 1 to 3 after creation, so reading back 3 proves that
		// genericStore updated the row.
		status.setStatus(3);
		mgr.genericStore(status);

		SelectionCriteria sc = new SelectionCriteria();
		// The test expects exactly one status for link 40, so the database must hold no other row
		// for that link.
		sc.addCondition("DISTRIBUTIONPOINT_LINK_ID", SelectionCriteria.EQUAL, Long.valueOf(40L), SelectionCriteria.AND);
		ArrayList found = mgr.genericGetAll(sc, AllocationStatus.class);
		assertEquals(1, found.size());
		AllocationStatus loaded = (AllocationStatus) found.get(0);
		assertEquals(id, loaded.getID());
		assertEquals(3, loaded.getStatus());
		assertEquals(Date.valueOf("2024-05-06"), loaded.getAllocationDate());
		// a schedule link of -1 is stored as no schedule, and no web user as none
		assertEquals(0L, loaded.getStockCountScheduleLink().getID());
		assertNull(loaded.getWebUser());
	}
}
