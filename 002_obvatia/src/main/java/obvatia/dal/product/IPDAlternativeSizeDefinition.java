package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDAlternativeSizeDefinition {

	ArrayList getAllAlternativeSizesForProductSize(long p0, long p1) throws ServerArchipelException;
	ArrayList getAllFinishedSizeDefinitions(long p0, boolean p1) throws ServerArchipelException;
	boolean isAlternativeForSize(long p0, long p1) throws ServerArchipelException;
}
