/*
 * Checks that the stock room manager refuses to lock a pick list whose INPROCESSATWORKSTATION_ID
 * already names a workstation. The refusal's message must carry the list number with that
 * workstation's code and description. The call goes through the proxy app server, so the exception
 * checked is the one a client receives.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

/** A pick list that another workstation is processing is refused, naming that workstation by code and description. */
class PickListLockTest {

	@Test
	void aPickListHeldByAnotherWorkstationIsRefusedWithItsName() throws Exception {
		TestServer.start("insert into WORKSTATION (WORKSTATION_ID, PLANT_ID, CODE, DESCRIPTION) values (95961, 1, 'WS959', 'Packing table 2')",
				"insert into PICKLIST (PICKLIST_ID, PICKLISTNUMBER, INPROCESSATWORKSTATION_ID) values (95962, 95962, 95961)");
		ServerArchipelException refusal = assertThrows(ServerArchipelException.class,
				() -> ProxyAppServer.getInstance().getStockRoomMgr().lockPickListForWorkStation(95962));
		// The message itself is the assertion's failure text, so a mismatch prints what actually
		// came back.
		assertTrue(refusal.getMessage().contains("95962 is being processed by workstation WS959 Packing table 2."), refusal.getMessage());
	}
}
