/*
 * Drives the container form on the event thread. A container with code C100 and type BAG is added
 * and saved, then read back through the delivery manager. It is found again by a simulated scan of
 * its code, given another type and saved once more. The server is started once for the class.
 */
package obvatia.forms.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.forms.ScreenServer;
import obvatia.bl.delivery.Container;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ScanEvent;

/**
 * Container registration: a container added in the form is stored on the screen tests' server, and
 * scanning its code next shows its type, which can be changed and saved.
 */
class ContainerFormTest {

	@BeforeAll
	static void startServerAndLogIn() throws Exception {
		ScreenServer.start();
	}

	@Test
	void addsContainerAndShowsItWhenScanned() throws Exception {
		ContainerForm[] form = new ContainerForm[1];
		SwingUtilities.invokeAndWait(() -> {
			form[0] = new ContainerForm(null);
			// actionAdd has to return true before the registration fields are filled for the new
			// container.
			assertTrue(form[0].actionAdd());
			JContainerReg reg = (JContainerReg) form[0].getPresentationObject();
			reg.txtPrimaryID.setText("C100");
			reg.cmbContainerType.setSelectedItem("BAG");
			assertTrue(form[0].actionSave());
		});
		Container stored = (Container) ProxyAppServer.getInstance().getDeliveryMgr().getContainer("C100");
		assertEquals("BAG", stored.getContainerType());

		SwingUtilities.invokeAndWait(() -> {
			// The scan event carries the container code, and the form then shows the stored
			// container with the same ID and type BAG.
			form[0].actionScanPerformed(new ScanEvent("C100", true, null));
			JContainerReg reg = (JContainerReg) form[0].getPresentationObject();
			assertEquals("BAG", reg.cmbContainerType.getSelectedItem());
			assertEquals(stored.getID(), reg.getCurrentObject().getID());
			// its type is changed and saved
			reg.cmbContainerType.setSelectedIndex(reg.cmbContainerType.getSelectedIndex() == 0 ? 1 : 0);
			assertTrue(form[0].actionSave());
		});
		assertNotEquals("BAG", ((Container) ProxyAppServer.getInstance().getDeliveryMgr().getContainer("C100")).getContainerType());
	}
}
