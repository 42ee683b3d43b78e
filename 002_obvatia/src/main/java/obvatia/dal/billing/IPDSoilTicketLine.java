package obvatia.dal.billing;

import obvatia.bl.billing.SoilTicketLine;
import obvatia.dal.IPDPOChild;

public interface IPDSoilTicketLine extends IPDPOChild<SoilTicketLine> {



}
