package obvatia.forms.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import obvatia.bl.Main;
import obvatia.bl.RemoteBridge;
import obvatia.forms.MainFrame;
import obvatia.proxy.IRemoteBridge;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSProperties;

/**
 * F5: an invoice line sub-type opened against a server started here shows its description in the
 * user's language, and a changed description is saved through the billing manager.
 */
class JInvoiceLineSubTypeTest {

	private static final String URL = "jdbc:h2:mem:invoicelinesubtypetest;MODE=Oracle;DB_CLOSE_DELAY=-1;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE";
	private static Registry registry;

	@AfterAll
	static void stopServer() throws Exception {
		if (registry != null)
			UnicastRemoteObject.unexportObject(registry, true);
	}

	@Test
	void showsAndSavesTheDescription() throws Exception {
		Main.createContext(URL, "sa", "");
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		registry = LocateRegistry.createRegistry(port);
		registry.rebind(IRemoteBridge.BINDING_NAME, new RemoteBridge(0));
		try (Connection con = DriverManager.getConnection(URL, "sa", ""); Statement st = con.createStatement()) {
			st.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE) values (500, 'TAXDEFINITION', 'EU')");
			st.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE) values (501, 'USETURNOVERGROUP', 'N')");
			st.executeUpdate("insert into TAXGROUP (TAXGROUP_ID, CODE) values (1, 'HIGH')");
			st.executeUpdate("insert into INVOICELINESUBTYPE (INVOICELINESUBTYPE_ID, SUBTYPE, CODE, TAXGROUP_ID) values (5, 2, 'Rent', 1)");
			st.executeUpdate("insert into INVOICELINESUBTYPEDESC (INVOICELINESUBTYPEDESC_ID, INVOICELINESUBTYPE_ID, LANGUAGE_ID, DESCRIPTION) values (1, 5, 1, 'Rent of linen')");
		}
		ABSProperties prop = new ABSProperties();
		prop.load(MainFrame.getPropertyFileName());
		prop.setProperty("ServerPort", String.valueOf(port));
		MainFrame.login(prop, "ADMIN", "admin");

		JDataEntryDialog[] dialog = new JDataEntryDialog[1];
		String[] shown = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				dialog[0] = new JDataEntryDialog(JABSPresentationObjectGeneric.ACCESS_FULL, null, false) {
					protected JABSPresentationObject createPresentationObject() {
						return new JInvoiceLineSubType();
					}
				};
				dialog[0].actionOpen(JABSPresentationObjectGeneric.MODE_MODIFY, null);
				dialog[0].getPresentationObject().actionLoad(5);
				JABSDescriptionField description = find(dialog[0].getPresentationObject());
				shown[0] = description.getText();
				description.setText("Rent of bed linen");
				assertTrue(dialog[0].saveCurrentRecord());
				dialog[0].dispose();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals("Rent of linen", shown[0]);
		try (Connection con = DriverManager.getConnection(URL, "sa", "");
				ResultSet rs = con.createStatement().executeQuery(
						"select d.DESCRIPTION, s.TAXGROUP_ID from INVOICELINESUBTYPEDESC d, INVOICELINESUBTYPE s"
								+ " where s.INVOICELINESUBTYPE_ID = d.INVOICELINESUBTYPE_ID and s.INVOICELINESUBTYPE_ID = 5 and d.LANGUAGE_ID = 1")) {
			assertTrue(rs.next());
			assertEquals("Rent of bed linen", rs.getString(1));
			assertEquals(1, rs.getLong(2));
		}
	}

	private static JABSDescriptionField find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JABSDescriptionField)
				return (JABSDescriptionField) child;
			if (child instanceof Container) {
				JABSDescriptionField f = find((Container) child);
				if (f != null)
					return f;
			}
		}
		return null;
	}
}
