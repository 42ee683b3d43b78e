package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.Color;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDColor extends IPersistenceDelegate<Color> {

	ArrayList<Color> getAllColorsForWeb(long languageID) throws ServerArchipelException;
	ArrayList<Color> getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;
}
