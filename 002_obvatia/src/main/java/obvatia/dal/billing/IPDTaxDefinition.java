/*
 * Lookup-only contract, not a persistence delegate: it gives the tax groups that a States object
 * says to suppress.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.billing.States;
import obvatia.bl.billing.TaxGroup;
import obvatia.exceptions.ServerArchipelException;

public interface IPDTaxDefinition {

	ArrayList<TaxGroup> getTaxGroupsToSuppress(States states) throws ServerArchipelException;

}
