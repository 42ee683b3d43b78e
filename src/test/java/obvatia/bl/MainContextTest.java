/*
 * Builds its own context on the in-memory database maincontext and calls beans through it. It
 * checks that the transaction aspect commits writes or rolls them back, and that the remote bridge
 * dispatches by interface and method name within a session. It also checks that a reused key maps
 * to UniqueConstrainedException, and that AppServer serves a RemoteDataContainer in sorted chunks.
 */
package obvatia.bl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.stereotype.Service;

import obvatia.bl.billing.ARTransactionShadow;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.billing.IPDARTransactionShadow;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.ProxyAppServerCommon;
import obvatia.util.ITableRowHelper;
import obvatia.util.RemoteDataContainer;
import obvatia.util.SelectionCriteria;

/**
 * The server's start: the context that Main builds, on an in-memory H2 loaded from schema.sql.
 */
class MainContextTest {

	/** A bean whose method fails after its delegate wrote a row, inside the aspect's transaction. */
	@Service
	@AbsTransactional(doCommit = true)
	public static class FailingAfterWrite {
		IPDARTransactionShadow pdARTransactionShadow;

		public void createThenFail(ARTransactionShadow shadow) throws ServerArchipelException {
			pdARTransactionShadow.create(shadow);
			// The exception comes after the row is written. Finding no row for customer 8
			// afterwards therefore shows the aspect rolled the write back.
			throw new ServerArchipelException("after the write");
		}
	}

	@BeforeAll
	static void startServerContext() throws Exception {
		Main.startLog("target/obvatia-test-logs");
		// Making a new context current here replaces the IApplicationAccessMgr bean, which
		// TestServer.startOn detects and answers by rebuilding its own context.
		Main.createContext("jdbc:h2:mem:maincontext;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "");
	}

	/**
	 * Everything except the customer and the amount is fixed. Two shadows for one customer
	 * therefore share the day, the type and the remit identification R-<id>.
	 */
	private static ARTransactionShadow shadow(long customerID, double amount) {
		ARTransactionShadow shadow = new ARTransactionShadow(-1L);
		shadow.setBusinessUnit(new BusinessUnit(1L));
		shadow.setBillToCustomerLink(new CustomerLink(customerID));
		shadow.setDelToCustomerLink(new CustomerLink(customerID));
		shadow.setArtransactionDate(Date.valueOf("2024-03-01"));
		shadow.setDebitCredit("C");
		shadow.setArtransactionType(new ARTransactionType(3L));
		shadow.setCurrency(new Currency(1L));
		shadow.setAmount(amount);
		shadow.setRemitIdentification("R-" + customerID);
		return shadow;
	}

	@Test
	void aDelegateCreatesRowsInTheAspectsTransactionAndLoadsThemBack() throws Exception {
		HelperMgr mgr = Main.getBean(HelperMgr.class);
		// A proxy means the calls pass through Spring AOP, which the annotations hook into.
		assertTrue(AopUtils.isAopProxy(mgr));

		long first = mgr.genericCreate(shadow(7L, 12.5));
		long second = mgr.genericCreate(shadow(7L, 20.0));
		ARTransactionShadow loaded = (ARTransactionShadow) mgr.genericLoad(second, ARTransactionShadow.class);

		// IDs come from a sequence, so the later create gets the larger one.
		assertTrue(second > first);
		assertEquals(7L, loaded.getBillToCustomerLink().getID());
		assertEquals(20.0, loaded.getAmount());
		// the second remittance of the customer, day and type gets the next sequence number
		assertEquals(2, loaded.getRemitIdSequenceNumber());
		// A count of 0 after the calls shows each call's transaction ended when it returned.
		assertEquals(0, Transaction.count());
	}

	@Test
	void aFailingCallIsRolledBack() throws Exception {
		FailingAfterWrite bean = Main.getBean(FailingAfterWrite.class);

		assertThrows(ServerArchipelException.class, () -> bean.createThenFail(shadow(8L, 5.0)));

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("BILLTOCUSTOMER_LINK_ID", SelectionCriteria.EQUAL, Long.valueOf(8L), SelectionCriteria.AND);
		assertEquals(0, Main.getBean(HelperMgr.class).genericGetAll(sc, ARTransactionShadow.class).size());
	}

	@Test
	void theRemoteBridgeRunsACallOnTheBeanUnderTheCallersSession() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Main.bindRemoteBridge(port);
		// The client reaches the bridge just bound on the loopback address, without going through
		// the client's login.
		IRemoteBridge bridge = ProxyAppServerCommon.retreiveRemoteBridge(false, "127.0.0.1", port);
		// Parameter types travel with the arguments so the bridge can pick the method by
		// signature.
		Class<?>[] types = { String.class, String.class, String.class, Object.class };
		Object[] args = { "SYSUSERPROFILE", "NAME", "SYSUSERPROFILE_ID", "PROCESS" };

		long session = bridge.openSession();
		assertEquals(2L, bridge.invoke(session, IHelperMgr.class.getName(), "getIDByCode", types, args));
		// The number session + 1000 was never opened, so the same call is refused.
		assertThrows(ServerArchipelException.class,
				() -> bridge.invoke(session + 1000, IHelperMgr.class.getName(), "getIDByCode", types, args));
	}

	@Test
	void aDuplicateKeyOnH2IsAUniqueConstraintViolation() throws Exception {
		HelperMgr mgr = Main.getBean(HelperMgr.class);
		long id = mgr.genericCreate(shadow(9L, 1.0));
		try (Connection con = TransactionManager.getDataSource().getConnection()) {
			// Restarting the sequence at the ID just used makes the next create reuse that key.
			// Restarting it at id + 1000 afterwards moves past it, so later creates on this
			// database get fresh IDs.
			con.createStatement().execute("alter sequence ARTRANSACTIONSHADOW_SEQ restart with " + id);
			assertThrows(UniqueConstrainedException.class, () -> mgr.genericCreate(shadow(9L, 2.0)));
			con.createStatement().execute("alter sequence ARTRANSACTIONSHADOW_SEQ restart with " + (id + 1000));
		}
	}

	@Test
	void aDataContainerHandsOutItsRowsSortedInChunks() throws Exception {
		ITableRowHelper helper = new ITableRowHelper() {
			@Override
			public ArrayList mapObjectToRow(Object obj) {
				// Each object is already a list, so its row is a copy of it.
				return new ArrayList((List) obj);
			}
		};
		List<List<?>> objects = Arrays.asList(Arrays.asList("a", 2, "x", "p"), Arrays.asList("b", 1, "y", "q"), Arrays.asList("c", 2, "z", "r"));
		RemoteDataContainer container = new RemoteDataContainer(objects, helper);
		AppServer.registerRemoteDataContainer("testContainer", container);
		String uuid = container.getDTORemoteDataContainerInfo("testContainer").getUuid();
		AppServer appServer = Main.getBean(AppServer.class);

		// With a chunk size of 2, the three rows need two calls. The first call returns the rows
		// of b and c, and the second returns the remaining row of a.
		assertEquals(Arrays.asList(Arrays.asList("b", 1, "q"), Arrays.asList("c", 2, "r")), appServer.getRows(uuid, "2,0,", "0 ASC,2 DESC", 2));
		assertTrue(!appServer.isFetchAllDone(uuid));
		assertEquals(Arrays.asList(Arrays.asList("a", 2, "x", "p")), appServer.getRows(uuid, null, "0 ASC,2 DESC", 2));
		assertTrue(appServer.isFetchAllDone(uuid));
		AppServer.destroyRemoteDataContainer("testContainer");
		// Once destroyed, the container's uuid is unknown and any query on it fails.
		assertThrows(ServerArchipelException.class, () -> appServer.isFetchAllDone(uuid));
	}
}
