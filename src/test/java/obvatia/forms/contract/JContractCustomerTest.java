package obvatia.forms.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.comm.ServerBridgeStandIn;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;

/**
 * F1: a contract customer opened in its data-entry dialog loads the record from the customer
 * manager and fills its price-lists-per-contract grid from the server (a stand-in bridge here).
 */
class JContractCustomerTest {

	@Test
	void opensContractCustomerWithItsPriceLists() throws Exception {
		Contract contract = new Contract();
		contract.setCode("C1");
		contract.setDescription("Hospital linen");
		contract.setStartDate(Date.valueOf("2026-01-01"));
		Customer customer = new Customer();
		customer.setNumber(1001);
		customer.setName("City hospital");
		ContractCustomer cc = new ContractCustomer(5);
		cc.setContract(contract);
		cc.setCustomer(customer);
		cc.setStartDateCustomerContract(Date.valueOf("2026-02-01"));
		cc.setEndDateCustomerContract(Date.valueOf("2026-12-31"));
		PriceListPerCustomer plpc = new PriceListPerCustomer(9);
		plpc.setPriority((short) 3);
		ArrayList<PriceListPerCustomer> priceLists = new ArrayList<>();
		priceLists.add(plpc);

		Plant plant = new Plant();
		plant.setCode("P1");
		BusinessUnit bu = new BusinessUnit();
		bu.setPlant(plant);
		ABSSettings.setCurrentBusinessUnit(bu);
		Map<String, Object> answers = new HashMap<>();
		answers.put("hasModule", Boolean.TRUE);
		answers.put("genericLoad", cc);
		answers.put("populatePriceListsPerContractTable", priceLists);
		answers.put("getContractPurchaseOrdersForPurchaseOrderToCustomerCombo", new ArrayList<>());
		ServerBridgeStandIn.connectClient(answers);

		JDataEntryDialog[] dialog = new JDataEntryDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				dialog[0] = new JDataEntryDialog(JABSPresentationObjectGeneric.ACCESS_FULL, null, false) {
					protected JABSPresentationObject createPresentationObject() {
						return new JContractCustomer(this);
					}
				};
				dialog[0].actionOpen(JABSPresentationObjectGeneric.MODE_MODIFY, null);
				dialog[0].getPresentationObject().actionLoad(5);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});

		JContractCustomer form = (JContractCustomer) dialog[0].getPresentationObject();
		JTabbedPane tabs = findTabs(form);
		JABSTablePanel priceListGrid = (JABSTablePanel) tabs.getComponentAt(tabs.getTabCount() - 1);
		assertEquals(1, priceListGrid.getTableModel().getRowCount());
		assertEquals(3, priceListGrid.getTableModel().getValueAt(0, 0));
		SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
	}

	private static JTabbedPane findTabs(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JTabbedPane) {
				return (JTabbedPane) child;
			}
			if (child instanceof java.awt.Container) {
				JTabbedPane t = findTabs((java.awt.Container) child);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
