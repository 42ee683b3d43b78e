/*
 * Starts a server on the confirmpicking data with one pick list line and a location that has
 * picked 1 of 4. It confirms 2 more through the stock room manager and reads the stored rows back
 * over JDBC.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.garment.IStockRoomMgr;
import obvatia.dal.TransactionManager;

/** A picked quantity confirmed at a pick list line's location is added to what it picked, and a difference is kept on the line. */
class ConfirmPickingTest {

	@Test
	void theConfirmedQuantityIsAddedToThePickedOne() throws Exception {
		TestServer.startOn("confirmpicking", "insert into PICKLISTLINE (PICKLISTLINE_ID) values (9101)",
				"insert into PICKLISTLINELOCATION (PICKLISTLINELOCATION_ID, QTYPICKED, QTYTOPICK) values (9102, 1, 4)");
		Main.getBean(IStockRoomMgr.class).processConfirmPicking(true, "E2001111", 2, 9100, 9101, 9102);
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select L.QTYPICKED, P.ISPICKWITHDIFF from PICKLISTLINELOCATION L, PICKLISTLINE P where L.PICKLISTLINELOCATION_ID = 9102 and P.PICKLISTLINE_ID = 9101")) {
			// Each table is filtered to one id, so the join gives a single row. It holds the
			// location's picked quantity, 1 + 2 = 3, which is still short of the 4 to pick, and
			// the line's difference flag.
			rs.next();
			assertEquals(3, rs.getInt(1));
			assertEquals("Y", rs.getString(2));
		}
	}
}
