/*
 * Bundles a MultiReadScanBatch with a set of strings and optional settings for a multi-read scan.
 * The settings are container and virtual-bundle flags, a parameter map and a reader configuration
 * ID. The two-argument constructor fixes the batch and set, which have no setters; the no-argument
 * one leaves them null.
 */
package obvatia.dto.multiread;

import obvatia.bl.scan.MultiReadScanBatch;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class MultiReadDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean container;
	private MultiReadScanBatch multiReadScanBatch;
	/**
	 * Stored as given, not copied, so later changes the caller makes to the map show through
	 * getParams.
	 */
	private Map<String,String> params;
	private Set<String> set;
	/**
	 * A boxed Long, so it can be null, which a primitive 0 could not express.
	 */
	private Long uhfReaderConfigurationID;
	private boolean virtualBundles;

	public MultiReadDTO() {
	}

	public MultiReadDTO(MultiReadScanBatch multiReadScanBatch, Set<String> set) {
		this.multiReadScanBatch = multiReadScanBatch;
		// The set is kept by reference, so the caller and this DTO share it.
		this.set = set;
	}

	public boolean isContainer() {
		return container;
	}

	public MultiReadScanBatch getMultiReadScanBatch() {
		return multiReadScanBatch;
	}

	public Map<String,String> getParams() {
		return params;
	}

	public Set<String> getSet() {
		return set;
	}

	public Long getUhfReaderConfigurationID() {
		return uhfReaderConfigurationID;
	}

	public boolean isVirtualBundles() {
		return virtualBundles;
	}

	public void setContainer(boolean container) {
		this.container = container;
	}

	public void setParams(Map<String,String> params) {
		this.params = params;
	}

	public void setUhfReaderConfigurationID(Long uhfReaderConfigurationID) {
		this.uhfReaderConfigurationID = uhfReaderConfigurationID;
	}

	public void setVirtualBundles(boolean virtualBundles) {
		this.virtualBundles = virtualBundles;
	}
}
