/*
 * Adds plant lookups to the generic delegate, mostly keyed by plant id or business unit id. They
 * cover code and name, the business unit's plant, the plant used for tax, and the turnover group
 * for credit squeezes. It also writes a plant's logo as raw bytes and reads it back as an
 * InternalImage.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.util.InternalImage;

import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link Plant}.
 */
public interface IPDPlant extends IPersistenceDelegate<Plant> {

	/**
	 * The code of the plant with the given id.
	 */
	String getPlantCodeByID(long plantID) throws ServerArchipelException;

	/**
	 * Stores the plant's logo (null removes it).
	 */
	void storeImage(long plantID, byte[] imageData) throws ServerArchipelException;

	/**
	 * Reads the plant's logo back as an InternalImage; storeImage is the write side for the same
	 * plant id.
	 */
	InternalImage loadImage(long plantID) throws ServerArchipelException;

	/**
	 * The code of the plant of the business unit.
	 */
	String getPlantCodeForBusinessUnit(long businessUnitID) throws ServerArchipelException;

	/**
	 * The plant's id with its code and name.
	 */
	DTOCode getPlantCodeAndNameByID(Long plantID) throws ServerArchipelException;

	/**
	 * The id of the plant of the business unit (-1 when it has none).
	 */
	long getPlantForBusinessUnit(long businessUnitID) throws ServerArchipelException;

	/**
	 * The first plant (by id) that has its own tax definition (system setting TAXDEFINITION), or null.
	 */
	Plant getFirstPlantForTax() throws ServerArchipelException;

	/** The turnover group that the business unit books credit squeezes on, or null. */
	PersistentObject creditSqueezeTGOfBU(long businessUnitID) throws ServerArchipelException;
}
