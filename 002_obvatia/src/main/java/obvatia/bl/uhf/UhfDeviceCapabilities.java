/*
 * Carries a reader's reported limits and feature flags as a plain serializable value, with no id
 * and no persistence of its own. Every field has a getter and a setter that store and return it
 * unchanged, and related fields are never checked against each other. A new object reports 0 for
 * every count and limit, false for every feature, and null for the mode list and firmware string.
 * These defaults cannot be told apart from a reader that reported those same values.
 */
package obvatia.bl.uhf;

import java.io.Serializable;
import java.util.ArrayList;

/** The capabilities a UHF reader reports beyond its configuration, as NewRFIDReader reads them. */
public class UhfDeviceCapabilities implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The getter returns this same list and the setter keeps the caller's list, so a change made
	 * through either reference is seen by the other; null until set.
	 */
	private ArrayList<Integer> availableReaderModes;
	/**
	 * Boolean getters keep the can, has and supports words after is (isCanDoRFSurvey,
	 * isHasUTCClockCapability), so the bean property names match the field names.
	 */
	private boolean canDoRFSurvey;
	private boolean canDoTagInventoryStateAwareSingulation;
	private boolean canReportBufferFillWarning;
	private boolean canSetAntennaProperties;
	/**
	 * Stored independently of supportsClientRequestOpSpec, so a timeout can be set while that flag
	 * is false; the unit is not fixed here.
	 */
	private int clientRequestOpSpecTimeout;
	/**
	 * A numeric code, not interpreted in this class.
	 */
	private int countryCode;
	private boolean hasUTCClockCapability;
	/**
	 * The maxNum fields are counts with 0 as their default, so 0 may mean a reported zero or a
	 * value that was never set.
	 */
	private int maxNumAccessSpecs;
	private int maxNumInventoryParameterSpecsPerAISpec;
	private int maxNumOpSpecsPerAccessSpec;
	private int maxNumPriorityLevelsSupported;
	private int maxNumROSpecs;
	private int maxNumSpecsPerROSpec;
	/**
	 * The minimum and maximum sensitivities and their indexes are four separate fields. Nothing
	 * checks that the minimum is at most the maximum, or that each index matches its value.
	 */
	private int maxRxSensitivity;
	private int maxRxSensitivityIndex;
	private int minRxSensitivity;
	private int minRxSensitivityIndex;
	/**
	 * Kept as the text given; null until set.
	 */
	private String readerFirmwareVersion;
	/**
	 * Stored on its own, not derived from the minimum and maximum values.
	 */
	private int rxSensitivityStep;
	private boolean supportsClientRequestOpSpec;
	private boolean supportsEventAndReportHolding;

	public ArrayList<Integer> getAvailableReaderModes() {
		return availableReaderModes;
	}

	/**
	 * null is accepted, and getAvailableReaderModes then returns null.
	 */
	public void setAvailableReaderModes(ArrayList<Integer> availableReaderModes) {
		this.availableReaderModes = availableReaderModes;
	}

	public boolean isCanDoRFSurvey() {
		return canDoRFSurvey;
	}

	public void setCanDoRFSurvey(boolean canDoRFSurvey) {
		this.canDoRFSurvey = canDoRFSurvey;
	}

	public boolean isCanDoTagInventoryStateAwareSingulation() {
		return canDoTagInventoryStateAwareSingulation;
	}

	public void setCanDoTagInventoryStateAwareSingulation(boolean canDoTagInventoryStateAwareSingulation) {
		this.canDoTagInventoryStateAwareSingulation = canDoTagInventoryStateAwareSingulation;
	}

	public boolean isCanReportBufferFillWarning() {
		return canReportBufferFillWarning;
	}

	public void setCanReportBufferFillWarning(boolean canReportBufferFillWarning) {
		this.canReportBufferFillWarning = canReportBufferFillWarning;
	}

	public boolean isCanSetAntennaProperties() {
		return canSetAntennaProperties;
	}

	public void setCanSetAntennaProperties(boolean canSetAntennaProperties) {
		this.canSetAntennaProperties = canSetAntennaProperties;
	}

	public int getClientRequestOpSpecTimeout() {
		return clientRequestOpSpecTimeout;
	}

	public void setClientRequestOpSpecTimeout(int clientRequestOpSpecTimeout) {
		this.clientRequestOpSpecTimeout = clientRequestOpSpecTimeout;
	}

	public int getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(int countryCode) {
		this.countryCode = countryCode;
	}

	public boolean isHasUTCClockCapability() {
		return hasUTCClockCapability;
	}

	public void setHasUTCClockCapability(boolean hasUTCClockCapability) {
		this.hasUTCClockCapability = hasUTCClockCapability;
	}

	public int getMaxNumAccessSpecs() {
		return maxNumAccessSpecs;
	}

	public void setMaxNumAccessSpecs(int maxNumAccessSpecs) {
		this.maxNumAccessSpecs = maxNumAccessSpecs;
	}

	public int getMaxNumInventoryParameterSpecsPerAISpec() {
		return maxNumInventoryParameterSpecsPerAISpec;
	}

	public void setMaxNumInventoryParameterSpecsPerAISpec(int maxNumInventoryParameterSpecsPerAISpec) {
		this.maxNumInventoryParameterSpecsPerAISpec = maxNumInventoryParameterSpecsPerAISpec;
	}

	public int getMaxNumOpSpecsPerAccessSpec() {
		return maxNumOpSpecsPerAccessSpec;
	}

	public void setMaxNumOpSpecsPerAccessSpec(int maxNumOpSpecsPerAccessSpec) {
		this.maxNumOpSpecsPerAccessSpec = maxNumOpSpecsPerAccessSpec;
	}

	public int getMaxNumPriorityLevelsSupported() {
		return maxNumPriorityLevelsSupported;
	}

	public void setMaxNumPriorityLevelsSupported(int maxNumPriorityLevelsSupported) {
		this.maxNumPriorityLevelsSupported = maxNumPriorityLevelsSupported;
	}

	public int getMaxNumROSpecs() {
		return maxNumROSpecs;
	}

	public void setMaxNumROSpecs(int maxNumROSpecs) {
		this.maxNumROSpecs = maxNumROSpecs;
	}

	public int getMaxNumSpecsPerROSpec() {
		return maxNumSpecsPerROSpec;
	}

	public void setMaxNumSpecsPerROSpec(int maxNumSpecsPerROSpec) {
		this.maxNumSpecsPerROSpec = maxNumSpecsPerROSpec;
	}

	public int getMaxRxSensitivity() {
		return maxRxSensitivity;
	}

	public void setMaxRxSensitivity(int maxRxSensitivity) {
		this.maxRxSensitivity = maxRxSensitivity;
	}

	public int getMaxRxSensitivityIndex() {
		return maxRxSensitivityIndex;
	}

	public void setMaxRxSensitivityIndex(int maxRxSensitivityIndex) {
		this.maxRxSensitivityIndex = maxRxSensitivityIndex;
	}

	public int getMinRxSensitivity() {
		return minRxSensitivity;
	}

	public void setMinRxSensitivity(int minRxSensitivity) {
		this.minRxSensitivity = minRxSensitivity;
	}

	public int getMinRxSensitivityIndex() {
		return minRxSensitivityIndex;
	}

	public void setMinRxSensitivityIndex(int minRxSensitivityIndex) {
		this.minRxSensitivityIndex = minRxSensitivityIndex;
	}

	public String getReaderFirmwareVersion() {
		return readerFirmwareVersion;
	}

	public void setReaderFirmwareVersion(String readerFirmwareVersion) {
		this.readerFirmwareVersion = readerFirmwareVersion;
	}

	public int getRxSensitivityStep() {
		return rxSensitivityStep;
	}

	public void setRxSensitivityStep(int rxSensitivityStep) {
		this.rxSensitivityStep = rxSensitivityStep;
	}

	public boolean isSupportsClientRequestOpSpec() {
		return supportsClientRequestOpSpec;
	}

	public void setSupportsClientRequestOpSpec(boolean supportsClientRequestOpSpec) {
		this.supportsClientRequestOpSpec = supportsClientRequestOpSpec;
	}

	public boolean isSupportsEventAndReportHolding() {
		return supportsEventAndReportHolding;
	}

	public void setSupportsEventAndReportHolding(boolean supportsEventAndReportHolding) {
		this.supportsEventAndReportHolding = supportsEventAndReportHolding;
	}

}
