/*
 * Stores a lost reason and a gain reason, then selects on the LOSTREASON flag to show that only
 * the lost one returns, with both flags intact. It also round-trips a competitor through create,
 * load and select-all. Everything goes through the generic calls of the HelperMgr bean on a server
 * started with no seeded rows.
 */
package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.HelperMgr;
import obvatia.bl.Main;
import obvatia.bl.contract.Competitor;
import obvatia.bl.customer.GainLostReason;
import obvatia.util.SelectionCriteria;

/**
 * Recording lost business: the lost reasons that the contract screens offer are stored and read
 * back through the server's context and their delegate, apart from the gain reasons; so are the
 * competitors the business is lost to.
 */
class PDGainLostReasonTest {

	@BeforeAll
	static void startServer() throws Exception {
		TestServer.start();
	}

	@Test
	void theLostReasonsAreStoredAndOfferedApartFromTheGainReasons() throws Exception {
		HelperMgr mgr = Main.getBean(HelperMgr.class);
		GainLostReason price = new GainLostReason(-1L);
		price.setCode("PRICE");
		price.setLostReason(true);
		GainLostReason referral = new GainLostReason(-1L);
		referral.setCode("REFERRAL");
		referral.setGainReason(true);
		// The id returned here is the one the selected row must carry.
		long id = mgr.genericCreate(price);
		mgr.genericCreate(referral);

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("LOSTREASON", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
		ArrayList lost = mgr.genericGetAll(sc, GainLostReason.class);
		assertEquals(1, lost.size());
		GainLostReason loaded = (GainLostReason) lost.get(0);
		assertEquals(id, loaded.getID());
		assertEquals("PRICE", loaded.getCode());
		assertTrue(loaded.isLostReason() && !loaded.isGainReason());

		Competitor competitor = new Competitor(-1L);
		competitor.setCode("CLEANCO");
		long competitorID = mgr.genericCreate(competitor);
		assertEquals("CLEANCO", ((Competitor) mgr.genericLoad(competitorID, Competitor.class)).getCode());
		// An empty criteria selects all competitors, so the count of one holds only while no other
		// competitor is stored on this server.
		assertEquals(1, mgr.genericGetAll(new SelectionCriteria(), Competitor.class).size());
	}
}
