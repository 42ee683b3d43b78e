package obvatia.forms.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import obvatia.bl.Main;
import obvatia.bl.RemoteBridge;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.forms.MainFrame;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.IRemoteBridge;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSProperties;
import obvatia.util.SelectionCriteria;

/**
 * F7/C10: the size selection of a product, opened against a server started here, offers the sizes
 * of the product's size type that the server reads from the database, without the star size.
 */
class AvailableProductSizeDefinitionsTest {

	private static final String URL = "jdbc:h2:mem:productsizestest;MODE=Oracle;DB_CLOSE_DELAY=-1;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE";
	private static Registry registry;

	@AfterAll
	static void stopServer() throws Exception {
		if (registry != null)
			UnicastRemoteObject.unexportObject(registry, true);
	}

	@Test
	void offersTheSizesOfTheSizeTypeWithoutTheStar() throws Exception {
		Main.createContext(URL, "sa", "");
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		registry = LocateRegistry.createRegistry(port);
		registry.rebind(IRemoteBridge.BINDING_NAME, new RemoteBridge(0));
		try (Connection con = DriverManager.getConnection(URL, "sa", ""); Statement st = con.createStatement()) {
			st.executeUpdate("insert into SIZETYPE (SIZETYPE_ID, CODE) values (1, 'TOPS')");
			st.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (10, 1, '*', 0)");
			st.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (12, 1, 'L', 2)");
			st.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (11, 1, 'M', 1)");
			st.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (20, 2, 'XL', 1)");
		}
		ABSProperties prop = new ABSProperties();
		prop.load(MainFrame.getPropertyFileName());
		prop.setProperty("ServerPort", String.valueOf(port));
		MainFrame.login(prop, "ADMIN", "admin");

		Product product = new Product(5);
		product.setCode("SHIRT");
		product.setSizeType(new SizeType(1));
		product.setTypeOfMerchandise(1);
		List<String> codes = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			JABSTablePanel productSizes = new ProductSizesPanel();
			productSizes.setParentObject(product);
			AvailableProductSizeDefinitions dialog = new AvailableProductSizeDefinitions(JABSPresentationObjectGeneric.ACCESS_FULL, productSizes);
			dialog.initialSettings();
			for (Object o : dialog.getCollectionAvailable())
				codes.add(((SizeDefinition) o).getCode());
			dialog.dispose();
		});
		assertEquals(List.of("M", "L"), codes);
	}

	/** The product's sizes grid (no size chosen yet) that opens the selection. */
	private static class ProductSizesPanel extends JABSTablePanel {
		ProductSizesPanel() {
			super(false, 0);
		}

		protected IABSTableModel initTableModel() {
			return new POCodeMLDescriptionTableModel(true);
		}

		protected TableColumnModel initTableColumnModel() {
			TableColumnModel tcm = new DefaultTableColumnModel();
			tcm.addColumn(new TableColumn(0, 60));
			return tcm;
		}

		protected DataEntryFormIC createDataEntryDialog() {
			return null;
		}

		public Collection getCollection(SelectionCriteria conditions) {
			return new ArrayList();
		}

		public void deleteRecord(long id) {
		}
	}
}
