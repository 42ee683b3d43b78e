package obvatia.forms;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentListener;

public class GenericAddressPanel
{
    protected transient ABSResourceBundle res;

	private ABSGridBagPanel parentPanel;

    public JABSLabel lblAddress1;
    public JABSStringTextField txtAddress1;
    public JABSLabel lblAddress2;
    public JABSStringTextField txtAddress2;
    public JABSLabel lblCity_State_ZipCode;
	public JABSStringTextField txtZipCode;
	public JABSStringTextField txtCity;
	public JABSStringTextField txtCounty;
	public JABSStringTextField txtState;
	
	public JABSLabel lblStreetHouse;

	public JABSNumberTextField txtHouse;
	public JABSStringTextField txtHouseNrExt;
	
	
	boolean displayStreet2;
	boolean separateHouseNr;
	boolean is_US_address;
	boolean is_CA_address;
	boolean is_GB_address;
	boolean is_IE_address;
	boolean isBillingAddress;

	/**
     * Constructor of the GenericAddressPanel for a non-billing address
     * <p>
     * @param country a country
     */
	public GenericAddressPanel(Country country)	{
        this(country, false);
	} 
	
	
	/**
     * Constructor of the GenericAddressPanel
     * <p>
     * @param country a country
     * @param isBillingAddress true if this panel shows a billing address
     */
	public GenericAddressPanel(Country country, boolean isBillingAddress)	{
		// The country flags are mutually exclusive and at most one is set; any other code leaves
		// all four false and uses the generic zip-then-city layout. country must not be null.
		this.isBillingAddress = isBillingAddress;	
		if ("US".equals(country.getCode()))	{
			is_US_address = true;
		} else if ("CA".equals(country.getCode())) {
			is_CA_address = true;
		} else if ("GB".equals(country.getCode())) {
			is_GB_address = true;
		} else if ("IE".equals(country.getCode())) {
			is_IE_address = true;
		}
		// Construction failures are passed to the handler, so the instance may exist with fields
		// still null.
		try {
			 jbInit();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Reads settings that decide layout; must run before setComponentsOnPanel. A failed
	 * DISPLAYSTREET2 lookup is only logged and falls back to false, while a failed SEPARATEHOUSENR
	 * lookup goes through the full handler and leaves it false.
	 */
	private void retrieveSystemSettings(){
		displayStreet2 = false;
		try {
			displayStreet2 = ProxyAppServer.getInstance().getBooleanSettingValue("DISPLAYSTREET2");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
			displayStreet2 = false;
		}
		
		separateHouseNr = false;
		try {
			separateHouseNr = ProxyAppServer.getInstance().getBooleanSettingValue("SEPARATEHOUSENR");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
     * Put the data contained in the address object in this panel
     * <p>
     * @param address an address
     */
	public void mapObjectToPanel(Address address) {
		// A null address leaves the panel contents unchanged.
		if (address == null) return;
		txtAddress1.setText(address.getStreet());
		txtAddress2.setText(address.getStreet2());
		txtCity.setText(address.getCity());
		txtZipCode.setText(address.getZipCode());
		txtState.setText(address.getState());
		txtCounty.setText(address.getCounty());
		
		txtHouse.setValue(address.getHouseNr());	
		txtHouseNrExt.setText(address.getHouseNrExt());
	}

    /**
     * Put the data in this panel in the given address object
     * <p>
     * @param address an address
     */
	public void mapPanelToObject(Address address) {
		address.setStreet(txtAddress1.getText());
		address.setStreet2(txtAddress2.getText());
		address.setCity(txtCity.getText());
		address.setZipCode(txtZipCode.getText());
		address.setState(txtState.getText());
		address.setCounty(txtCounty.getText());
		address.setHouseNr(txtHouse.getValue());
		address.setHouseNrExt(txtHouseNrExt.getText());
	}
	
    /**
     * Enable or disable this panel
     * <p>
     * @param enabled
     */
	public void setEnabled(boolean enabled) {
		txtAddress1.setEnabled(enabled);
		txtAddress2.setEnabled(enabled);
		txtCity.setEnabled(enabled);
		txtState.setEnabled(enabled);
		txtZipCode.setEnabled(enabled);
		txtCounty.setEnabled(enabled);
		txtHouse.setEnabled(enabled);
		txtHouseNrExt.setEnabled(enabled);
		// For GB and IE the zip/county flags depend on isEnabled, so they are recomputed after
		// every enable change.
		if (is_GB_address || is_IE_address) setZipCountyNotNull();
		
	}
	
	/**
     * Enables or disables the not-null flag for the mandatory fields in the panel.
     * Empty fields are cleared afterwards.
     * <p>
     * @param flag True to set the not-null flags, false otherwise.
     */
	public void setNotNull(boolean flag) {
		
		if (flag) {
			txtAddress1.setNotNull(true);
			txtCity.setNotNull(true);
			if (is_GB_address || is_IE_address) {
				txtZipCode.setNotNull(false);
			} else {
				txtZipCode.setNotNull(true);
			}
			
			if (is_US_address || is_CA_address) {
				txtState.setNotNull(true);
			} else {
				txtState.setNotNull(false);
			}
		} else {
			txtAddress1.setNotNull(false);
			txtCity.setNotNull(false);
			txtZipCode.setNotNull(false);
			txtState.setNotNull(false);
		}
		// Runs after the GB/IE zip code flag was forced to false above, so for those countries the
		// final zip and county flags come from setZipCountyNotNull, which depends on txtAddress1
		// having just been set.
		if (is_GB_address || is_IE_address) setZipCountyNotNull();

		
		if (txtAddress1.isFilled() == false) {
			txtAddress1.clearField();
		}
		if (txtCity.isFilled() == false) {
			txtCity.clearField();
		}
		if (txtZipCode.isFilled() == false) {
			txtZipCode.clearField();
		}
		if (txtState.isFilled() == false) {
			txtState.clearField();
		}
	}
	
	public void setZipCountyNotNull() {
		if ( !(is_GB_address || is_IE_address) ) return;
		if (txtAddress1.isNotNull() ) {
			// Either zip code or county satisfies the rule: each becomes mandatory only while the
			// other is empty and it is itself enabled, and only while the street is mandatory.
			// Example: county filled, zip empty gives zip not mandatory and county mandatory.
			txtZipCode.setNotNull(txtZipCode.isEnabled() && !txtCounty.isFilled());
			txtCounty.setNotNull(txtCounty.isEnabled() && !txtZipCode.isFilled());
		} else {
			txtZipCode.setNotNull(false);
			txtCounty.setNotNull(false);
		}
		
		// Empty fields are cleared after the flags change so the field display reflects the new
		// not-null state.
		if (txtZipCode.isFilled() == false) {
			txtZipCode.clearField();
		}
		if (txtCounty.isFilled() == false) {
			txtCounty.clearField();
		}
		
	}

    /**
     * Common initializer
     * </p>
     * @throws Exception
     */
	protected void jbInit() throws Exception {
        // The bundle is loaded only once; a subclass may set res before jbInit runs to supply its
        // own.
        if(res==null){
            res = ABSResourceBundle.getBundle("AddressPanel_Res");
        }

        // Settings are loaded before the fields are built so later layout decisions see them.
        retrieveSystemSettings();
	
		lblAddress1 = new JABSLabel();
		lblAddress1.setText(res.getString("lblAddress1_Text"));
		txtAddress1 = new JABSStringTextField();
		txtAddress1.setNoOfChars(30);
		txtAddress1.getAccessibleContext().setAccessibleName(res.getString("lblAddress1_Text"));
		txtAddress1.setName("txtAddress1");
		lblAddress1.setLabelFor(txtAddress1);
		lblAddress2 = new JABSLabel();
		lblAddress2.setText(res.getString("lblAddress2_Text"));
		txtAddress2 = new JABSStringTextField();
		txtAddress2.setNoOfChars(30);
		txtAddress2.getAccessibleContext().setAccessibleName(res.getString("lblAddress2_Text"));
		txtAddress2.setName("txtAddress2");
		lblAddress2.setLabelFor(txtAddress2);
        
		lblCity_State_ZipCode = new JABSLabel();
		if (is_US_address) {
			lblCity_State_ZipCode.setText(res.getString("lblCity_State_ZipCode_Text"));
		} else if (is_CA_address) {
			lblCity_State_ZipCode.setText(res.getString("lblCity_Province_ZipCode_Text"));
		} else if (is_GB_address || is_IE_address) {
			lblCity_State_ZipCode.setText(res.getString("lblCity_ZipCode_County_Text"));
		} else {
			lblCity_State_ZipCode.setText(res.getString("lblZipCode_City_Text"));
		}

		txtCity = new JABSStringTextField();
		txtCity.setNoOfChars(30);
		txtCity.getAccessibleContext().setAccessibleName(res.getString("lblCity_Text"));
		txtCity.setName("txtCity");

		txtZipCode = new JABSStringTextField();
		txtZipCode.setNoOfChars(15);
		txtZipCode.getAccessibleContext().setAccessibleName(res.getString("lblZipcode_Text"));
		txtZipCode.setName("txtZipCode");

		txtCounty = new JABSStringTextField();
		txtCounty.setNoOfChars(20);
		txtCounty.setName("txtCounty");

		
		txtState = new JABSStringTextField();
		txtState.setNoOfChars(20);
		txtState.getAccessibleContext().setAccessibleName(res.getString("lblState_Text"));
		txtState.setName("txtState");
		
		lblStreetHouse = new JABSLabel();
		lblStreetHouse.setText( res.getString("lblStreet_Text") + " / " + res.getString("lblHouse_Text")+ " / " + res.getString("lblHouseExt_Text"));
		
		lblStreetHouse.setLabelFor(txtAddress1);
		
		txtHouse = new JABSNumberTextField();
		txtHouse.setNoOfChars(5);
		txtHouse.setName("txtHouse");
		
		txtHouseNrExt = new JABSStringTextField();
		txtHouseNrExt.setNoOfChars(6);
		txtHouseNrExt.setNotNull(false);
		txtHouseNrExt.setName("txtHouseNrExt");

		// Called only after every field exists, because setNotNull and setZipCountyNotNull touch
		// txtAddress1, txtCity, txtZipCode, txtState and txtCounty.
		setNotNull(true);
		
		if (is_GB_address || is_IE_address) {
			txtZipCode.getAccessibleContext().setAccessibleName(res.getString("lblZipcodeOrCounty_Text"));
			txtCounty.getAccessibleContext().setAccessibleName(res.getString("lblZipcodeOrCounty_Text"));
			
			// either zip code or county is mandatory, so recompute the flags on each text change
			PropertyChangeListener listener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if ("text".equals(evt.getPropertyName()))	{
						setZipCountyNotNull();
					}
				}
			};

			txtZipCode.addPropertyChangeListener(listener);
			txtCounty.addPropertyChangeListener(listener);
		}
	}

	/**
	 * Add all the components on the panel at the correct place. Extend this
	 * method when this panel is extended with some additional components and
	 * keep the same parameters.
	 *
	 * @param parentPanel the panel to add the components on
	 * @param indx the row to put the street line(s) on
	 * @param colStart the column the components starts at
	 * @param colEnd the last column the components may range over
	 * @return the next free row
	 */
	public int setComponentsOnPanel(ABSGridBagPanel parentPanel,  int indx,
				 					   int colStart, int colEnd) {
		// Kept as the owner of the warning dialog in checkNotNullFields; before this call the
		// dialog has no parent.
		this.parentPanel = parentPanel;
		// The split street/house-number layout is used only for billing addresses with
		// SEPARATEHOUSENR enabled; otherwise house number and extension are never placed on the
		// panel.
		if (separateHouseNr && isBillingAddress) {
			// house nr and extension are placed on the same line as the street
			txtAddress1.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
			txtHouse.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
			txtHouseNrExt.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
	
			parentPanel.addAnchoredComponent(lblStreetHouse, indx, colStart, 1, 1, GridBagConstraints.WEST);
			setAddressLineOnPanel(parentPanel, indx, colStart, colStart + 3, 1, GridBagConstraints.HORIZONTAL);
			parentPanel.addFilledComponent(txtHouse, indx, colStart + 4, 1, 1, GridBagConstraints.HORIZONTAL);

			// The range check runs after the street and house components are already added, so a
			// failing call leaves them on the parent panel.
			if (colStart + 3 > colEnd) {
				throw new IllegalArgumentException("please review your parameters");
			}
			// Span runs from colStart+5 through colEnd inclusive. Example: colStart 0, colEnd 7
			// gives width 3 (columns 5 to 7). The check above only ensures colEnd >= colStart+3,
			// so a colEnd below colStart+5 yields a zero or negative width here.
			parentPanel.addFilledComponent(txtHouseNrExt, indx, colStart + 5, colEnd - colStart - 5 + 1, 1, GridBagConstraints.HORIZONTAL);
		} else {
			txtAddress1.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			parentPanel.addAnchoredComponent(lblAddress1, indx, colStart, GridBagConstraints.WEST);
			// The helper places the field one column further, so the street field starts at
			// colStart+1 and spans colEnd-colStart columns.
			setAddressLineOnPanel(parentPanel, indx, colStart, colEnd, 1, GridBagConstraints.HORIZONTAL);
			
			if (colStart + 3 > colEnd) {
				throw new IllegalArgumentException("please review your parameters");
			}
		}
		indx += 1;

		if(this.displayStreet2){
			txtAddress2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			parentPanel.addAnchoredComponent(lblAddress2, indx, colStart, GridBagConstraints.WEST);
			parentPanel.addFilledComponent(txtAddress2, indx, 
								   colStart + 1, colEnd - colStart, 1, GridBagConstraints.HORIZONTAL);
			indx += 1;
			if (colStart + 3 > colEnd) {
				throw new IllegalArgumentException("please review your parameters");
			}

		}
	
		//completo il pannello
		parentPanel.addAnchoredComponent(lblCity_State_ZipCode, indx,colStart, GridBagConstraints.WEST);
	
		final JPanel zipCodeCityPanel = new JPanel();
		zipCodeCityPanel.setLayout(new BorderLayout());
		
		// US and CA show city, state and zip code; GB and IE show city, zip code and county; all
		// others zip code then city with no state field.
		if (is_US_address || is_CA_address) {
			txtCity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			txtState.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
			txtZipCode.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
			zipCodeCityPanel.add(txtCity, BorderLayout.WEST);
			zipCodeCityPanel.add(txtState, BorderLayout.CENTER);
			zipCodeCityPanel.add(txtZipCode, BorderLayout.EAST); 
			parentPanel.addFilledComponent(zipCodeCityPanel, indx, 
									   colStart + 1, colEnd - colStart, 1, GridBagConstraints.HORIZONTAL);
		} else if (is_GB_address || is_IE_address) {
			txtCity.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
			
			txtZipCode.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
			txtCounty.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
			zipCodeCityPanel.add(txtCity, BorderLayout.WEST);
			zipCodeCityPanel.add(txtZipCode, BorderLayout.CENTER);
			zipCodeCityPanel.add(txtCounty, BorderLayout.EAST); 
			parentPanel.addFilledComponent(zipCodeCityPanel, indx, 
				    colStart + 1, colEnd - colStart, 1, GridBagConstraints.HORIZONTAL);
		} else {
			txtCity.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
			txtZipCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			zipCodeCityPanel.add(txtZipCode, BorderLayout.WEST);
			zipCodeCityPanel.add(txtCity); 
			parentPanel.addFilledComponent(zipCodeCityPanel, indx, 
									   colStart + 1, colEnd - colStart, 1, GridBagConstraints.HORIZONTAL);
		}
		if (colStart + 3 > colEnd) {
			throw new IllegalArgumentException("please review your parameters");
		}
		// Returns the first free row: indx+2 without the second street line, indx+3 with it.
		indx += 1;
		return indx;
	}


	/**
	 * Add the first address line field on the surrounding panel. This is a
	 * helper method to guarantee a consistent layout.
	 *
	 * @param panel  the panel to add the address line on
	 * @param indx   the row to add the components on
	 * @param colStart the starting colum in the specified row; the field is placed one column further.
	 * @param colEnd the last column the field is expected to range over
	 * @param height the number of rows the field ranges over
	 * @param fill   the fill constraint of the field
	 */
	protected void setAddressLineOnPanel(ABSGridBagPanel panel,
						   		int indx, int colStart, int colEnd, int height, int fill) {
		panel.addFilledComponent(txtAddress1, indx, 
							   colStart + 1, colEnd - colStart, height, fill);
	}
	

	/**
	 * Check the 'not null' fields of this panel. For an Irish address either
	 * the zip code or the county must be filled; if neither is, a message is
	 * displayed and false is returned. Otherwise true is returned.
	 *
	 * @return false in case the required fields are not filled.
	 */
	public boolean checkNotNullFields() {
		// Only an Irish address is checked here; a GB address passes even with both zip code and
		// county empty.
		if (is_IE_address) {
			if (txtZipCode.isFilled() || txtCounty.isFilled()) {
				return true;
			} else {
				JOptionPane.showMessageDialog(parentPanel, 
						res.getString("lblZipcodeOrCounty_Text") + " " +
						res.getString("msgshould_be_filled_"),
						res.getString("msgWarning"),
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return true;
	}

    /**
     * This method allows us to implement our generic document listener specifying
     * which components' text streams area we're interested in
     * of this panel  .
     * @param dl to bind all the field of the address doc listener
     */
	public void addDocumentListener(DocumentListener dl) {
		txtAddress1.getDocument().addDocumentListener(dl);
		txtAddress2.getDocument().addDocumentListener(dl);
		txtCity.getDocument().addDocumentListener(dl);
		txtZipCode.getDocument().addDocumentListener(dl);
		txtState.getDocument().addDocumentListener(dl);
		txtHouse.getDocument().addDocumentListener(dl);
		txtHouseNrExt.getDocument().addDocumentListener(dl);

	}

	/**
	 * Synchronize its own fields with another instance's ones
	 *
	 * @param address           the other address to fetch field informations fom.
	 */
	public void synchronizeWithAddress(GenericAddressPanel address) {
		try {
				txtAddress1.setText(address.txtAddress1.getText());
				txtAddress2.setText(address.txtAddress2.getText());
				txtCity.setText(address.txtCity.getText());
				txtZipCode.setText(address.txtZipCode.getText());
				txtState.setText(address.txtState.getText());
				txtHouse.setValue(address.txtHouse.getValue());
				txtHouseNrExt.setText(address.txtHouseNrExt.getText());
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Unable to retrieve address");
		}	
	}
	
	/**
	 * The house number is reset to 0 rather than left empty; county is not cleared.
	 */
	public void emptyFields(){
		txtAddress1.setText("");
		txtAddress2.setText("");
		txtCity.setText("");
		txtZipCode.setText("");
		txtState.setText("");
		txtHouse.setValue(0L);
		txtHouseNrExt.setText("");
	}
	
}
