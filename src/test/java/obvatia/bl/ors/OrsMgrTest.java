package obvatia.bl.ors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.billing.SoilLine;
import obvatia.bl.product.IProductMgr;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * The autocomplete of a cleanroom batch through the client's OR-set manager: a row's count out is raised to its count
 * in plus its scans in less its scans out, never lowered; only the rows delivered sterile get the date of the
 * sterilization run, which a count for the batch then finds; a sterilization date is asked only for what was counted
 * for a customer that gets deliveries sterile.
 */
class OrsMgrTest {

	@Test
	void autocompleteRaisesTheCountsOutAndDatesOnlyTheSterileRows() throws Exception {
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7361, 73601, 'Sterile clinic')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7362, 73602, 'Plain clinic')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (7361, 7361, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (7361, 7361, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (7362, 7361, 2)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, DELIVERSTERILE) values (7361, 7361, 'Y')",
				"insert into CLEANROOMBATCH (CLEANROOMBATCH_ID, BATCHNUMBER, BATCHSTATUS) values (7361, 736, 0)",
				"insert into CLEANROOMBATCHDETAIL (CLEANROOMBATCHDETAIL_ID, CLEANROOMBATCH_ID, DISTRIBUTIONPOINT_ID, COUNTIN, COUNTOUT, SCANIN, SCANOUT) values (7361, 7361, 7361, 5, 2, 1, 0)",
				"insert into CLEANROOMBATCHDETAIL (CLEANROOMBATCHDETAIL_ID, CLEANROOMBATCH_ID, DISTRIBUTIONPOINT_ID, COUNTIN, COUNTOUT, SCANIN, SCANOUT) values (7362, 7361, 7362, 3, 4, 0, 0)");
		IOrsMgr orsMgr = ProxyAppServer.getInstance().getOrsMgr();
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CLEANROOMBATCH_ID", SelectionCriteria.EQUAL, 7361L, SelectionCriteria.AND);
		ArrayList<DTOCleanroomBatchDetails> rows = orsMgr.getCleanroomBatchDetails(sc);
		assertTrue(rows.get(0).isSterilizationRequired());
		assertFalse(rows.get(1).isSterilizationRequired());
		Date runDate = ABSUtil.getDateClear(new Date());

		orsMgr.updateCleanCountDeliveryForAutocomplete(7361, rows, runDate);

		rows = orsMgr.getCleanroomBatchDetails(sc);
		assertEquals(6, rows.get(0).getCountOut());
		assertEquals(0, rows.get(0).getDiff());
		assertEquals(4, rows.get(1).getCountOut());
		assertEquals(CleanroomBatch.STATUS_AUTOCOMPLETED, orsMgr.genericLoad(7361, CleanroomBatch.class).getBatchStatus());
		assertEquals(runDate.getTime(), orsMgr.getSterilizationDateIfRequired(7361, 7361));
		assertEquals(0, orsMgr.getSterilizationDateIfRequired(7361, 7362));

		SoilLine counted = new SoilLine();
		counted.setCounted(2);
		assertTrue(orsMgr.isSterilizationDateRequired(List.of(counted), 7361));
		assertFalse(orsMgr.isSterilizationDateRequired(List.of(counted), 7362));
		assertFalse(orsMgr.isSterilizationDateRequired(List.of(), 7361));
	}

	@Test
	void anORPacksContentsLineHasAlternativesAndAFabricChargeInUseIsSeen() throws Exception {
		TestServer.start("insert into PACKCONTENTSALTERNATIVE (PACKCONTENTSALTERNATIVE_ID, PACKCONTENTS_ID, PRODUCT_ID) values (7371, 7371, 1)",
				"insert into UNIQUEITEMFABRICCHARGE (UNIQUEITEMFABRICCHARGE_ID, UNIQUEITEM_ID, FABRICCHARGE_ID) values (7371, 7371, 7371)");
		IProductMgr productMgr = ProxyAppServer.getInstance().getProductMgr();
		assertTrue(productMgr.existAlternativeProducts(7371));
		assertFalse(productMgr.existAlternativeProducts(7372));
		assertTrue(productMgr.isFabricChargeUsedOnUniqueItem(7371));
		assertFalse(productMgr.isFabricChargeUsedOnUniqueItem(7372));
	}
}
