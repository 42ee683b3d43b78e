/*
 * Each test moves the one server onto the labelprint database, seeding its own rows through
 * startOn. It then calls the managers through the client's ProxyAppServer, as the client does.
 * Results are checked directly in the database and, in the first test, in the label printer's
 * file. Each test uses its own IDs (41–50, 96861–96863, 96871), so the tests can share the
 * database in any order.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.ServerMgr;
import obvatia.bl.billing.IBillingMgr;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.dal.TransactionManager;
import obvatia.proxy.ProxyAppServer;

/**
 * A label printed for a wearer's unique item from the print preview is put on the print queue with the item's
 * customer, the reason code marked as the default for labeling and the code of the client's workstation, is written to the label printer's print file,
 * and takes the automatic "new label" flag (21) off the item. A resident (client) keeps its free labels in its billing
 * info, which is stored and read with it.
 */
class LabelPrintTest {

	@Test
	void aPrintedLabelIsQueuedWithTheDefaultReasonAndTakesTheNewLabelFlagOff() throws Exception {
		// Reason 42 is the only reason marked ISDEFAULTFORLABELING, so the queue row must carry
		// it. Flag 43 has automatic type 21 and sits on item 44, so the print must remove it.
		TestServer.startOn("labelprint", "insert into LABELPRINTER (LABELPRINTER_ID, GENERATEPRINTFILE) values (41, 0)",
				"insert into REASONCODE (REASONCODE_ID, CODE, ISDEFAULTFORLABELING) values (42, 'RELABEL', 'Y')",
				"insert into FLAG (FLAG_ID, CODE, AUTOFLAGTYPE) values (43, 'NEWLABEL', 21)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, POOLITEM) values (44, 'LBL44', 0)",
				"insert into UNIQUEITEMFLAG (UNIQUEITEMFLAG_ID, UNIQUEITEM_ID, FLAG_ID) values (45, 44, 43)");
		File printFile = new File(ServerMgr.getInstance().getProperty("labelprint.folder", ""), "labelprinter_41.txt");
		// Deleting any file left by an earlier run means the one-line check below counts only this
		// print.
		printFile.delete();
		// The objects carry only IDs and the values the label and queue row must repeat: customer
		// 47, employment 48, product code SHIRT49 and size 50.
		Wearer wearer = new Wearer(46);
		wearer.setCustomer(new Customer(47));
		WearerEmployment wearerEmployment = new WearerEmployment(48);
		wearerEmployment.setWearer(wearer);
		UniqueItemNonPool uniqueItem = new UniqueItemNonPool(44);
		uniqueItem.setWearerEmployment(wearerEmployment);
		Product product = new Product(49);
		product.setCode("SHIRT49");
		uniqueItem.setProduct(product);
		uniqueItem.setSizeDefinition(new SizeDefinition(50));
		ArrayList<UniqueItemNonPool> uniqueItems = new ArrayList<UniqueItemNonPool>();
		uniqueItems.add(uniqueItem);

		ProxyAppServer.getInstance().getApplicationAccessMgr().getWorkstation("WS1");
		// Printer 41 is the one whose file is labelprinter_41.txt. The 2 passed here becomes the
		// queue row's QUANTITY, and the label line begins 1;2;.
		ProxyAppServer.getInstance().getApplicationAccessHelperMgr().printUniqueItemLabels(uniqueItems, 1, 41, -1, 2, false);

		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select CUSTOMER_ID, REASONCODE_ID, PROCESSED, QUANTITY, WEAREREMPLOYMENT_ID, STATIONNUMBER,"
						+ " (select count(*) from UNIQUEITEMFLAG where UNIQUEITEM_ID = 44) from PRINTQUEUE where UNIQUEITEM_ID = 44")) {
			rs.next();
			// Joining the columns checks them in one assertion: customer 47, reason 42, PROCESSED
			// 1, quantity 2, employment 48, station WS1, and 0 flags left on item 44.
			assertEquals("47 42 1 2 48 WS1 0", rs.getLong(1) + " " + rs.getLong(2) + " " + rs.getInt(3) + " " + rs.getInt(4) + " " + rs.getLong(5) + " " + rs.getString(6) + " " + rs.getInt(7));
		}
		List<String> labels = Files.readAllLines(printFile.toPath());
		assertEquals(1, labels.size());
		// Only the start and end of the line are fixed. The end lists product code SHIRT49, size
		// 50, customer 47, item 44, an empty field and employment 48, and the message shows the
		// whole line on failure.
		assertTrue(labels.get(0).startsWith("1;2;") && labels.get(0).endsWith(";SHIRT49;50;47;44;;48"), labels.get(0));
		printFile.delete();
	}

	@Test
	void aPackLabelOfAUniqueOrPackIsQueuedForThePacksCustomer() throws Exception {
		// A pool item carries no wearer here. The customer 96861 expected on the queue row can
		// only come from the UNIQUEORPACK row that links item 96861 to that customer.
		TestServer.startOn("labelprint", "insert into LABELPRINTER (LABELPRINTER_ID, GENERATEPRINTFILE) values (96861, 0)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE) values (96861, 'PACKLABELPRINTING', '1')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (96861, 96861, 'Hospital')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION) values (96861, 96861, 1, 'Theatre')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (96861, 96861, 1)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, POOLITEM) values (96861, 'OR96861', 1)",
				"insert into UNIQUEORPACK (UNIQUEORPACK_ID, UNIQUEITEM_ID, CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID) values (96861, 96861, 96861, 96861, 96861)");
		UniqueItemPool pack = new UniqueItemPool(96861);
		pack.setProduct(new Product(96862));
		pack.setSizeDefinition(new SizeDefinition(96863));
		ArrayList<UniqueItemPool> packs = new ArrayList<UniqueItemPool>();
		packs.add(pack);

		ProxyAppServer.getInstance().getApplicationAccessHelperMgr().printUniqueItemLabels(packs, 6, 96861, -1, 1, false);

		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select CUSTOMER_ID from PRINTQUEUE where UNIQUEITEM_ID = 96861")) {
			rs.next();
			assertEquals(96861, rs.getLong(1));
		}
	}

	@Test
	void aClientsFreeLabelsAreStoredAndReadWithTheClient() throws Exception {
		// No rows are needed: startOn only moves the server onto this database and logs the client
		// in again.
		TestServer.startOn("labelprint");
		IBillingMgr mgr = ProxyAppServer.getInstance().getBillingMgr();
		Client client = new Client();
		client.setCustomer(new Customer(96871));
		client.setClientNumber(7);
		client.setName("Resident");
		ClientBillingInfo billingInfo = new ClientBillingInfo();
		billingInfo.setLabelsFreeOfCharge(3);
		client.setBillingInfo(billingInfo);
		// The billing info is passed inside the client and saved with it.
		long id = mgr.genericCreate(client);

		Client loaded = (Client) mgr.genericLoad(id, Client.class);
		// The free labels go from 3 to 2 and the name changes, both saved in one update of the
		// loaded client.
		loaded.getBillingInfo().setLabelsFreeOfCharge(loaded.getBillingInfo().getLabelsFreeOfCharge() - 1);
		loaded.setName("Resident Room 7");
		mgr.genericUpdate(loaded);

		// Customer 96871 is used only by this test, so the join matches one row. Its expected text
		// pairs the new name with the 2 labels left.
		assertEquals("Resident Room 7 2", TestServer.value("select C.NAME || ' ' || B.LABELSFREEOFCHARGE from CLIENT C, CLIENTBILLINGINFO B"
				+ " where B.CLIENT_ID = C.CLIENT_ID and C.CUSTOMER_ID = 96871"));
	}
}
