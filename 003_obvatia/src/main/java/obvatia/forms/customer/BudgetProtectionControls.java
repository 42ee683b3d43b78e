/*
 * Builds a panel of check boxes and price fields and wires them together. The constructor lays out
 * six rows. It then hooks each garment check box to enablePriceFields, the material maintenance
 * and specific check boxes to setMMPercentage, and the percentage field's focus loss to
 * actionMaterialMaintenance. Subclasses supply the price look-ups through the four abstract
 * methods, and getRentPrice gives them today's rent price from the contract manager. The controls
 * are public, so other classes read and set them directly, and clearFields resets them all.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSGridBagPanelCompliancy;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRealTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;

/**
 * The budget protection of a product line: one check box and price per garment protection (setup,
 * maintenance, loss, repair) and the material maintenance protection, a percentage of the rent
 * price (the customer's default or a specific one). The subclasses look the prices up for a
 * customer's product line or for a contract product.
 */
public abstract class BudgetProtectionControls extends ABSGridBagPanelCompliancy {

	private static final long serialVersionUID = 1L;

	/** The price component of each garment protection. */
	public static final int COMPONENT_MAINTENANCE = 1;
	public static final int COMPONENT_SETUP = 2;
	public static final int COMPONENT_LOSS = 3;
	public static final int COMPONENT_REPAIR = 4;

	/**
	 * The field initializer runs after super(name, groupName) returns and before the constructor
	 * body reads the labels from it. The superclass constructor therefore cannot use it.
	 */
	protected transient ABSResourceBundle res = ABSResourceBundle.getBundle("BudgetProtection_Res");

	public JABSCheckBox cbGarmentSetupProtection;
	public JABSCheckBox cbGarmentMaintenanceProtection;
	public JABSCheckBox cbGarmentLossProtection;
	public JABSCheckBox cbGarmentRepairProtection;
	public JABSCheckBox cbMaterialMaintenanceProtection;
	public JABSCheckBox cbSpecific;
	public JABSRealTextField txtMaintenancePercentage;
	public JBudgetProtectionPriceField gspPriceField;
	public JBudgetProtectionPriceField gmpPriceField;
	public JBudgetProtectionPriceField glpPriceField;
	public JBudgetProtectionPriceField grpPriceField;
	public JABSRealTextField mmpPriceField;

	public BudgetProtectionControls() {
		this("budgetProtection", "budgetProtection");
	}

	public BudgetProtectionControls(String name, String groupName) {
		super(name, groupName);
		cbGarmentSetupProtection = new JABSCheckBox(res.getString("cbGarmentSetupProtection"));
		cbGarmentMaintenanceProtection = new JABSCheckBox(res.getString("cbGarmentMaintenanceProtection"));
		cbGarmentLossProtection = new JABSCheckBox(res.getString("cbGarmentLossProtection"));
		cbGarmentRepairProtection = new JABSCheckBox(res.getString("cbGarmentRepairProtection"));
		cbMaterialMaintenanceProtection = new JABSCheckBox(res.getString("cbMaterialMaintenanceProtection"));
		cbSpecific = new JABSCheckBox(res.getString("cbSpecific"));
		txtMaintenancePercentage = new JABSRealTextField(6, 2);
		txtMaintenancePercentage.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		gspPriceField = priceField();
		gmpPriceField = priceField();
		glpPriceField = priceField();
		grpPriceField = priceField();
		// The material maintenance price is read-only because it is derived from the percentage,
		// not typed.
		mmpPriceField = new JABSRealTextField(10, 2);
		mmpPriceField.setEditable(false);
		mmpPriceField.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

		// line is increased only after each price field is placed, so every check box shares a row
		// with its field. Setup is row 1, maintenance 2, loss 3, repair 4 and material maintenance
		// 5. The specific check box, the percentage and the "%" label share row 6.
		int line = 1;
		addComponent(cbGarmentSetupProtection, line, 1);
		addComponent(gspPriceField, line++, 2);
		addComponent(cbGarmentMaintenanceProtection, line, 1);
		addComponent(gmpPriceField, line++, 2);
		addComponent(cbGarmentLossProtection, line, 1);
		addComponent(glpPriceField, line++, 2);
		addComponent(cbGarmentRepairProtection, line, 1);
		addComponent(grpPriceField, line++, 2);
		addComponent(cbMaterialMaintenanceProtection, line, 1);
		addComponent(mmpPriceField, line++, 2);
		addComponent(cbSpecific, line, 1);
		addComponent(txtMaintenancePercentage, line, 2);
		addComponent(new JLabel("%"), line, 3);

		// A change to any garment check box re-evaluates all four price fields, not just its own.
		cbGarmentSetupProtection.addActionListener(e -> enablePriceFields());
		cbGarmentMaintenanceProtection.addActionListener(e -> enablePriceFields());
		cbGarmentLossProtection.addActionListener(e -> enablePriceFields());
		cbGarmentRepairProtection.addActionListener(e -> enablePriceFields());
		cbMaterialMaintenanceProtection.addActionListener(e -> setMMPercentage());
		// Selecting "specific" opens the percentage field for typing. In both cases the subclass
		// sets the applicable percentage again.
		cbSpecific.addActionListener(e -> {
			txtMaintenancePercentage.setEnabled(cbSpecific.isSelected());
			setMMPercentage();
		});
		// A typed percentage updates the price only when the field loses focus, not on each
		// keystroke.
		txtMaintenancePercentage.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				actionMaterialMaintenance();
			}
		});
	}

	/**
	 * All four garment price fields share one preferred size.
	 */
	private static JBudgetProtectionPriceField priceField() {
		JBudgetProtectionPriceField field = new JBudgetProtectionPriceField();
		field.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		return field;
	}

	/** Looks up and shows the price of one price component in its field. */
	protected abstract void setBudgetPrice(JBudgetProtectionPriceField genericPriceField, int priceComponent);

	/** Puts the material maintenance percentage that applies in its field, and the price with it. */
	protected abstract void setMMPercentage();

	/** Works out the material maintenance price from the percentage. */
	protected abstract void actionMaterialMaintenance();

	/** Enables and selects the material maintenance check boxes for the line shown. */
	protected abstract void setCbMaterialMaintenanceProtection();

	/** The rent price (price type 2) of the line today; null when it has none. */
	protected GenericPrice getRentPrice(ProductListPerCustomer plpc) {
		try {
			// The date passed is now, as a java.sql.Date turned into a long by
			// ABSUtil.fromDateToLong.
			return ProxyAppServer.getInstance().getContractMgr().findPrice(2, plpc,
					ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())));
		} catch (Exception ex) {
			// Failures are only logged, never shown. Callers get null and must treat it like a
			// line without a rent price.
			ExceptionHandler.handleWithLogOnly(ex, "Cannot find the rent price for the budget protection.");
			return null;
		}
	}

	/** A price field is open only while its protection is selected. */
	public void enablePriceFields() {
		// Each field's enabled state follows its check box. Deselecting a protection greys out its
		// price but does not clear it.
		gspPriceField.setEnabled(cbGarmentSetupProtection.isSelected());
		gmpPriceField.setEnabled(cbGarmentMaintenanceProtection.isSelected());
		glpPriceField.setEnabled(cbGarmentLossProtection.isSelected());
		grpPriceField.setEnabled(cbGarmentRepairProtection.isSelected());
	}

	/**
	 * Unticks every check box, sets the percentage and the material maintenance price to 0.0, and
	 * clears the four garment price fields. It calls neither enablePriceFields nor setMMPercentage
	 * itself.
	 */
	public void clearFields() {
		cbGarmentSetupProtection.setSelected(false);
		cbGarmentMaintenanceProtection.setSelected(false);
		cbGarmentLossProtection.setSelected(false);
		cbGarmentRepairProtection.setSelected(false);
		cbMaterialMaintenanceProtection.setSelected(false);
		cbSpecific.setSelected(false);
		txtMaintenancePercentage.setValue(0.0);
		mmpPriceField.setValue(0.0);
		gspPriceField.clearField();
		gmpPriceField.clearField();
		glpPriceField.clearField();
		grpPriceField.clearField();
	}
}
