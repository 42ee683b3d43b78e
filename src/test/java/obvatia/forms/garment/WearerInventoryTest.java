package obvatia.forms.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.forms.ScreenServer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSStringTextField;

/**
 * A wearer opens in its dialog with the inventory of its employment in the grid; a line changed in its form is
 * stored on the server; a line moved to another wearer of the customer belongs to that wearer's current employment.
 */
class WearerInventoryTest {

	@BeforeAll
	static void startServerAndRows() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9501, 95001, 'Harbour kitchen')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9501, 'JACKET', 2)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, DESCRIPTION) values (9501, 'L', 'Large')",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (9501, 9501, 1, 1)",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, DESCRIPTION) values (9501, 'FOLD', 'Folded')",
				"insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (9501, 9501)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, BILLINGMETHOD, DATEACTIVE) values (9501, 9501, 9501, 9501, 9501, 1, DATE '2020-01-01')",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER) values (9501, 9501, 'Ann Cook', 1)",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER) values (9502, 9501, 'Bob Baker', 2)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (9501, 9501, 1)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (9502, 9502, 1)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (9503, 9502, 2)",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER) values (9503, 9501, 'Cy Chef', 3)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (9504, 9503, 1)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINVENTORY, ISACTIVE, DATEACTIVE, DATEINACTIVE) "
						+ "values (9502, 9504, 9501, 9501, 9501, 2, 'Y', DATE '2020-01-01', DATE '9999-12-31')",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINVENTORY, ISACTIVE, DATEACTIVE, DATEINACTIVE) "
						+ "values (9501, 9501, 9501, 9501, 9501, 4, 'Y', DATE '2020-01-01', DATE '9999-12-31')");
	}

	@Test
	@Timeout(40)
	void showsTheInventoryOfTheWearerAndStoresAChangedLine() throws Exception {
		Object[] shown = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(9501, Customer.class);
				WearerDialog dialog = new WearerDialog(JABSPresentationObjectGeneric.ACCESS_FULL, null);
				dialog.setRedisplayField(customer);
				JWearer wearerForm = (JWearer) dialog.getPresentationObject();
				wearerForm.setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
				wearerForm.actionLoad(9501);
				shown[0] = Integer.valueOf(wearerForm.inventoryTable.getTableModel().getRowCount());
				WearerInventory line = (WearerInventory) wearerForm.inventoryTable.getTableModel().getObjectAt(0);
				shown[1] = wearerForm.inventoryTable.getTableModel().getValueAt(0, 1);

				WearerInventoryDialog lineDialog = new WearerInventoryDialog(wearerForm.inventoryTable, JABSPresentationObjectGeneric.ACCESS_FULL,
						wearerForm.inventoryTable.getTableModel());
				lineDialog.setRedisplayFields(customer, line.getWearerEmployment());
				JWearerInventory lineForm = (JWearerInventory) lineDialog.getPresentationObject();
				lineForm.setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
				lineForm.setCurrentObject(line);
				Field remark = JWearerInventory.class.getDeclaredField("txtRemark");
				remark.setAccessible(true);
				((JABSStringTextField) remark.get(lineForm)).setText("Left sleeve torn");
				shown[0] = Boolean.valueOf(lineForm.actionSave()) + " " + shown[0];
				lineDialog.actionDestroy();
				dialog.actionDestroy();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals("true 1", shown[0]);
		assertEquals("JACKET", shown[1]);
		WearerEmployment stored = ProxyAppServer.getInstance().getGarmentMgr().getDetailWearerEmployment(9501);
		assertEquals("Left sleeve torn", stored.getWearerInventories().get(0).getRemark());
	}

	@Test
	@Timeout(40)
	void movesALineToTheCurrentEmploymentOfAnotherWearer() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(9501, Customer.class);
				WearerDialog dialog = new WearerDialog(JABSPresentationObjectGeneric.ACCESS_FULL, null);
				dialog.setRedisplayField(customer);
				JWearer wearerForm = (JWearer) dialog.getPresentationObject();
				wearerForm.actionLoad(9504);
				WearerInventory line = ProxyAppServer.getInstance().getGarmentMgr().getWearerInventoryAndEmployment(9502);
				line.getWearerEmployment().setWearer(wearerForm.wearer);
				MoveWearerInventoryDialog move = new MoveWearerInventoryDialog(null, customer, line, wearerForm.inventoryTable);
				move.cmbWearer.setSelectedItemByID(9502);
				move.actionMove();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		WearerEmployment current = null;
		for (int i = 0; i < 50 && (current == null || current.getWearerInventories().isEmpty()); i++) {
			Thread.sleep(200);
			current = ProxyAppServer.getInstance().getGarmentMgr().getDetailWearerEmployment(9503);
		}
		assertEquals(9502, current.getWearerInventories().get(0).getID());
		assertEquals(0, ProxyAppServer.getInstance().getGarmentMgr().getDetailWearerEmployment(9504).getWearerInventories().size());
	}
}
