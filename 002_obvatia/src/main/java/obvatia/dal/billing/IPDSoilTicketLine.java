package obvatia.dal.billing;

import obvatia.bl.billing.SoilTicketLine;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;

public interface IPDSoilTicketLine extends IPDPOChild<SoilTicketLine> {

	ArrayList changeFinishingMethod(long customerID, long productID, long sizeDefinitionID, long oldFinishingMethodID, long newFinishingMethodID, long sizeStarID) throws ServerArchipelException;

}
