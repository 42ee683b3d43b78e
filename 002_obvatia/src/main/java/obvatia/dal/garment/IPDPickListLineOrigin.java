package obvatia.dal.garment;

import obvatia.bl.garment.PickListLineOrigin;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDPickListLineOrigin extends IPersistenceDelegate<PickListLineOrigin> {

	ArrayList getAllPLLOriginForPickList(long id) throws ServerArchipelException;

	PickListLineOrigin getDefaultIssueQty(long id) throws ServerArchipelException;

	boolean isPickListLineRelated(String text, long id) throws ServerArchipelException;
}
