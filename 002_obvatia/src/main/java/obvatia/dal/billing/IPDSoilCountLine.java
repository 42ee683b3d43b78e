/*
 * Child persistence for soil count lines, adding getUnique, which answers a long for a given line.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SoilCountLine;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSoilCountLine extends IPDPOChild<SoilCountLine> {

	long getUnique(SoilCountLine soilCountLine) throws ServerArchipelException;

}
