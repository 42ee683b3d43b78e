package obvatia.forms.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.bl.Main;
import obvatia.bl.RemoteBridge;
import obvatia.bl.delivery.Container;
import obvatia.forms.MainFrame;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ScanEvent;
import obvatia.util.ABSProperties;

/**
 * F3 container registration: a container added in the form is stored on a server started here, and
 * scanning its code next shows its type.
 */
class ContainerFormTest {

	private static Registry registry;

	@BeforeAll
	static void startServerAndLogIn() throws Exception {
		Main.createContext("jdbc:h2:mem:containerformtest;MODE=Oracle;DB_CLOSE_DELAY=-1;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE", "sa", "");
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		registry = LocateRegistry.createRegistry(port);
		registry.rebind(IRemoteBridge.BINDING_NAME, new RemoteBridge(0));
		ABSProperties prop = new ABSProperties();
		prop.load(MainFrame.getPropertyFileName());
		prop.setProperty("ServerPort", String.valueOf(port));
		MainFrame.login(prop, "ADMIN", "admin");
	}

	@AfterAll
	static void stopServer() throws Exception {
		if (registry != null)
			UnicastRemoteObject.unexportObject(registry, true);
	}

	@Test
	void addsContainerAndShowsItWhenScanned() throws Exception {
		ContainerForm[] form = new ContainerForm[1];
		SwingUtilities.invokeAndWait(() -> {
			form[0] = new ContainerForm(null);
			assertTrue(form[0].actionAdd());
			JContainerReg reg = (JContainerReg) form[0].getPresentationObject();
			reg.txtPrimaryID.setText("C100");
			reg.cmbContainerType.setSelectedItem("BAG");
			assertTrue(form[0].actionSave());
		});
		Container stored = (Container) ProxyAppServer.getInstance().getDeliveryMgr().getContainer("C100");
		assertEquals("BAG", stored.getContainerType());

		SwingUtilities.invokeAndWait(() -> {
			form[0].actionScanPerformed(new ScanEvent("C100", true, null));
			JContainerReg reg = (JContainerReg) form[0].getPresentationObject();
			assertEquals("BAG", reg.cmbContainerType.getSelectedItem());
			assertEquals(stored.getID(), reg.getCurrentObject().getID());
		});
	}
}
