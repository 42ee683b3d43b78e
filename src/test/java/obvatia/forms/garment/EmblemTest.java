package obvatia.forms.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.forms.ScreenServer;
import obvatia.forms.contract.GenericContractSalesPriceTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSStringTextField;

/** A user-defined line of a customer's emblem template entered in the emblem screen, in a font, fabric, colour and placement of its lists, is stored and read back from the server. */
class EmblemTest {

	@BeforeAll
	static void startServerAndRows() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (8901, 89001, 'Dock canteen')",
				"insert into EMBLEMTEMPLATE (EMBLEMTEMPLATE_ID, CODE, CUSTOMER_ID, DESCRIPTION) values (8901, 'LOGO', 8901, 'Company logo')",
				"insert into EMBLEMFONT (EMBLEMFONT_ID, DESCRIPTION) values (8901, 'Block letters')",
				"insert into FABRIC (FABRIC_ID, CODE, DESCRIPTION, USEDFOREMBLEM) values (8901, 'TW', 'Twill', 'Y')",
				"insert into COLOR (COLOR_ID, CODE, DESCRIPTION, USEDFOREMBLEM) values (8901, 'NV', 'Navy', 'Y')",
				"insert into PLACEMENT (PLACEMENT_ID, CODE, DESCRIPTION) values (8901, 'LC', 'Left chest')",
				// the customer's emblems are already made on a navy background
				"insert into EMBLEMTEMPLATELINE (EMBLEMTEMPLATELINE_ID, EMBLEMTEMPLATE_ID, CUSTOMER_ID, BKGCOLOR_ID, DESCRIPTION) values (8902, 8901, 8901, 8901, 'Name tag')");
	}

	@Test
	@Timeout(40)
	void storesAnEmblemTemplateLineEnteredInTheScreen() throws Exception {
		long[] stored = new long[1];
		// the screen warns that the customer is not charged for emblems; the warning is closed as a user would
		Timer closeWarnings = new Timer(300, event -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					window.dispose();
		});
		closeWarnings.start();
		SwingUtilities.invokeAndWait(() -> {
			try {
				Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(8901, Customer.class);
				customer.setCurrency(new Currency(1));
				EmblemTemplate template = new EmblemTemplate(8901);
				template.setCustomer(customer);
				template.setCode("LOGO");
				JEmblem form = new JEmblem();
				form.setParentObject(template);
				form.setMode(JABSPresentationObjectGeneric.MODE_ADD);
				form.init();
				form.setCurrentObject(new EmblemTemplateLine());
				form.rbEmblemType.setSelectedValue(1);
				form.txtDescription.setText("Logo left chest");
				form.sfQtyGarment.setIntValue(2);
				form.cmbFont.setSelectedItemByID(8901);
				form.cmbFabric.setSelectedItemByID(8901);
				form.cmbBackgroundColor.setSelectedItemByID(8901);
				form.cmbPlacement.setSelectedItemByID(8901);
				// the emblem type's listener never runs (ABSRBBtnGroup fires no change yet): the lettering box, ticked and
				// cleared, locks the lettering lines as the type would
				Field lettering = JEmblem.class.getDeclaredField("cbEmbroideryLettering");
				lettering.setAccessible(true);
				((JABSCheckBox) lettering.get(form)).setSelected(true);
				((JABSCheckBox) lettering.get(form)).setSelected(false);
				Field palette = JEmblem.class.getDeclaredField("txtColorPalette");
				palette.setAccessible(true);
				((JABSStringTextField) palette.get(form)).setText("navy, white");
				assertTrue(form.actionSave());
				stored[0] = form.getCurrentObject().getID();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		closeWarnings.stop();
		EmblemTemplateLine line = ProxyAppServer.getInstance().getGarmentMgr().getEmblemTemplateLine(stored[0]);
		assertEquals("Logo left chest", line.getDescription());
		assertEquals(2, line.getQtyPerGarment());
		assertEquals("navy, white", line.getColorPalette());
		assertEquals(8901, line.getEmblemTemplate().getID());
		assertEquals(8901, line.getFont().getID());
		assertEquals(8901, line.getFabric().getID());
		assertEquals(8901, line.getBkgColor().getID());
		assertEquals(8901, line.getPlacement().getID());
	}

	/** With emblems on the sales note, the line's sales price opens the sales prices by volume (GenericContractSalesPriceTable). */
	@Test
	@Timeout(40)
	void opensTheSalesPricesByVolumeOfTheLine() throws Exception {
		ScreenServer.execute("update SYSTEMSETTING set VALUE = '1' where NAME = 'EMBLEMSONSALESNOTE'");
		try {
			JEmblem[] form = new JEmblem[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(8901, Customer.class);
					customer.setCurrency(new Currency(1));
					EmblemTemplate template = new EmblemTemplate(8901);
					template.setCustomer(customer);
					form[0] = new JEmblem();
					form[0].setParentObject(template);
					form[0].setMode(JABSPresentationObjectGeneric.MODE_ADD);
					form[0].init();
					form[0].setCurrentObject(new EmblemTemplateLine());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			SwingUtilities.invokeLater(() -> form[0].salesPrice.openDialog());
			GenericContractSalesPriceTable[] grid = new GenericContractSalesPriceTable[1];
			for (long end = System.currentTimeMillis() + 20000; grid[0] == null && System.currentTimeMillis() < end; Thread.sleep(100))
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing() && grid[0] == null)
						grid[0] = find(window, GenericContractSalesPriceTable.class);
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing())
						window.dispose();
			});
			// the volume is the grid's third column
			assertEquals("Volume", find(grid[0], JTable.class).getColumnName(2));
		} finally {
			ScreenServer.execute("update SYSTEMSETTING set VALUE = '0' where NAME = 'EMBLEMSONSALESNOTE'");
		}
	}

	private static <T> T find(Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container && find((Container) child, type) != null)
				return find((Container) child, type);
		}
		return null;
	}
}
