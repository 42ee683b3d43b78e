/*
 * Holds the settings of a stack check station as a persistent record. These cover sensor and grid
 * timing, input and buzzer port numbers, four outputs A to D with the same four timing values
 * each, and two tag-reader interfaces, each switched by a flag and given a host, port and
 * read-tags timeout. Every field is a plain value with a getter and a setter, and nothing checks
 * or links the fields. A stored record therefore holds exactly what was stored, and a new one
 * holds 0, false and null.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StackCheckProperties extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as given, with no unit or range check; only gridRefreshRateMilliseconds names its
	 * unit in this class.
	 */
	private int delayForInputSensor;
	/**
	 * Boolean fields keep an is prefix that their accessors drop (isAutoReleaseNoButton and
	 * setAutoReleaseNoButton), so the bean property is autoReleaseNoButton. Mapping by field name
	 * and mapping by property therefore see different names.
	 */
	private boolean isAutoReleaseNoButton;
	/**
	 * Milliseconds, by its name; 0 is stored as 0, since no minimum is enforced here.
	 */
	private int gridRefreshRateMilliseconds;
	/**
	 * This port number and the two buzzer port numbers are plain ints with no range check, so -1
	 * or 70000 would be stored unchanged.
	 */
	private int inputConfirmPortNumber;
	private boolean isConfirmValidStacks;
	private boolean isCreateBundles;
	/**
	 * The YN suffix is part of the name; the value is an ordinary boolean, false until set.
	 */
	private boolean isFindPackYN;
	/**
	 * This flag and jensenHost are set independently, so true with a null host, or a host with
	 * false, can both be stored.
	 */
	private boolean isJensenInterface;
	private boolean isRefreshUponRemovedItems;
	/**
	 * Like isJensenInterface, this flag does not require wilgengroepHost or wilgengroepPort to be
	 * set.
	 */
	private boolean isWilgengroepInterface;
	/**
	 * 0 is the unset value, so a stored 0 and a value that was never set look the same.
	 */
	private int jensenConveyorIdentifier;
	/**
	 * null until set; neither host string is parsed or resolved in this class.
	 */
	private String jensenHost;
	private int jensenPort;
	/**
	 * Its unit is not fixed here, and the same holds for wilgengroepReadTagsTimeout.
	 */
	private int jensenReadTagsTimeout;
	/**
	 * Outputs A, B, C and D each have a delay, a delay start, a pulse high time and a trigger,
	 * kept as separate fields. Adding a setting to one output therefore means adding a field, a
	 * getter and a setter for each of the four outputs.
	 */
	private int outputADelay;
	private int outputADelayStart;
	private int outputAPulseHighTime;
	/**
	 * An int code whose values are not interpreted in this class.
	 */
	private int outputATrigger;
	private int outputBDelay;
	private int outputBDelayStart;
	private int outputBPulseHighTime;
	private int outputBTrigger;
	private int outputCDelay;
	private int outputCDelayStart;
	private int outputCPulseHighTime;
	private int outputCTrigger;
	private int outputDDelay;
	private int outputDDelayStart;
	private int outputDPulseHighTime;
	private int outputDTrigger;
	/**
	 * The error and OK buzzers each have their own port number, and equal values are accepted.
	 */
	private int outputPortNumberErrorBuzzer;
	private int outputPortNumberOkBuzzer;
	private String wilgengroepHost;
	private int wilgengroepPort;
	private int wilgengroepReadTagsTimeout;

	/**
	 * Leaves every field at its default of 0, false or null.
	 */
	public StackCheckProperties() {
	}

	/**
	 * Passes the id to PersistentObject; the settings still start at their defaults until the
	 * setters fill them.
	 */
	public StackCheckProperties(long id) {
		super(id);
	}

	public int getDelayForInputSensor() {
		return delayForInputSensor;
	}

	public int getGridRefreshRateMilliseconds() {
		return gridRefreshRateMilliseconds;
	}

	public int getInputConfirmPortNumber() {
		return inputConfirmPortNumber;
	}

	public int getJensenConveyorIdentifier() {
		return jensenConveyorIdentifier;
	}

	public String getJensenHost() {
		return jensenHost;
	}

	public int getJensenPort() {
		return jensenPort;
	}

	public int getJensenReadTagsTimeout() {
		return jensenReadTagsTimeout;
	}

	public int getOutputADelay() {
		return outputADelay;
	}

	public int getOutputADelayStart() {
		return outputADelayStart;
	}

	public int getOutputAPulseHighTime() {
		return outputAPulseHighTime;
	}

	public int getOutputATrigger() {
		return outputATrigger;
	}

	public int getOutputBDelay() {
		return outputBDelay;
	}

	public int getOutputBDelayStart() {
		return outputBDelayStart;
	}

	public int getOutputBPulseHighTime() {
		return outputBPulseHighTime;
	}

	public int getOutputBTrigger() {
		return outputBTrigger;
	}

	public int getOutputCDelay() {
		return outputCDelay;
	}

	public int getOutputCDelayStart() {
		return outputCDelayStart;
	}

	public int getOutputCPulseHighTime() {
		return outputCPulseHighTime;
	}

	public int getOutputCTrigger() {
		return outputCTrigger;
	}

	public int getOutputDDelay() {
		return outputDDelay;
	}

	public int getOutputDDelayStart() {
		return outputDDelayStart;
	}

	public int getOutputDPulseHighTime() {
		return outputDPulseHighTime;
	}

	public int getOutputDTrigger() {
		return outputDTrigger;
	}

	public int getOutputPortNumberErrorBuzzer() {
		return outputPortNumberErrorBuzzer;
	}

	public int getOutputPortNumberOkBuzzer() {
		return outputPortNumberOkBuzzer;
	}

	public String getWilgengroepHost() {
		return wilgengroepHost;
	}

	public int getWilgengroepPort() {
		return wilgengroepPort;
	}

	public int getWilgengroepReadTagsTimeout() {
		return wilgengroepReadTagsTimeout;
	}

	public boolean isConfirmValidStacks() {
		return isConfirmValidStacks;
	}

	public boolean isCreateBundles() {
		return isCreateBundles;
	}

	public boolean isFindPackYN() {
		return isFindPackYN;
	}

	public boolean isJensenInterface() {
		return isJensenInterface;
	}

	public boolean isRefreshUponRemovedItems() {
		return isRefreshUponRemovedItems;
	}

	public boolean isWilgengroepInterface() {
		return isWilgengroepInterface;
	}

	public boolean isAutoReleaseNoButton() {
		return isAutoReleaseNoButton;
	}

	/**
	 * Setters store the argument as given, with no check and no effect on other fields.
	 */
	public void setDelayForInputSensor(int delayForInputSensor) {
		this.delayForInputSensor = delayForInputSensor;
	}

	public void setGridRefreshRateMilliseconds(int gridRefreshRateMilliseconds) {
		this.gridRefreshRateMilliseconds = gridRefreshRateMilliseconds;
	}

	public void setInputConfirmPortNumber(int inputConfirmPortNumber) {
		this.inputConfirmPortNumber = inputConfirmPortNumber;
	}

	public void setConfirmValidStacks(boolean isConfirmValidStacks) {
		this.isConfirmValidStacks = isConfirmValidStacks;
	}

	public void setCreateBundles(boolean isCreateBundles) {
		this.isCreateBundles = isCreateBundles;
	}

	public void setFindPackYN(boolean isFindPackYN) {
		this.isFindPackYN = isFindPackYN;
	}

	public void setJensenInterface(boolean isJensenInterface) {
		this.isJensenInterface = isJensenInterface;
	}

	public void setRefreshUponRemovedItems(boolean isRefreshUponRemovedItems) {
		this.isRefreshUponRemovedItems = isRefreshUponRemovedItems;
	}

	public void setWilgengroepInterface(boolean isWilgengroepInterface) {
		this.isWilgengroepInterface = isWilgengroepInterface;
	}

	public void setJensenConveyorIdentifier(int jensenConveyorIdentifier) {
		this.jensenConveyorIdentifier = jensenConveyorIdentifier;
	}

	public void setJensenHost(String jensenHost) {
		this.jensenHost = jensenHost;
	}

	public void setJensenPort(int jensenPort) {
		this.jensenPort = jensenPort;
	}

	public void setJensenReadTagsTimeout(int jensenReadTagsTimeout) {
		this.jensenReadTagsTimeout = jensenReadTagsTimeout;
	}

	public void setOutputADelay(int outputADelay) {
		this.outputADelay = outputADelay;
	}

	public void setOutputADelayStart(int outputADelayStart) {
		this.outputADelayStart = outputADelayStart;
	}

	public void setOutputAPulseHighTime(int outputAPulseHighTime) {
		this.outputAPulseHighTime = outputAPulseHighTime;
	}

	public void setOutputATrigger(int outputATrigger) {
		this.outputATrigger = outputATrigger;
	}

	public void setOutputBDelay(int outputBDelay) {
		this.outputBDelay = outputBDelay;
	}

	public void setOutputBDelayStart(int outputBDelayStart) {
		this.outputBDelayStart = outputBDelayStart;
	}

	public void setOutputBPulseHighTime(int outputBPulseHighTime) {
		this.outputBPulseHighTime = outputBPulseHighTime;
	}

	public void setOutputBTrigger(int outputBTrigger) {
		this.outputBTrigger = outputBTrigger;
	}

	public void setOutputCDelay(int outputCDelay) {
		this.outputCDelay = outputCDelay;
	}

	public void setOutputCDelayStart(int outputCDelayStart) {
		this.outputCDelayStart = outputCDelayStart;
	}

	public void setOutputCPulseHighTime(int outputCPulseHighTime) {
		this.outputCPulseHighTime = outputCPulseHighTime;
	}

	public void setOutputCTrigger(int outputCTrigger) {
		this.outputCTrigger = outputCTrigger;
	}

	public void setOutputDDelay(int outputDDelay) {
		this.outputDDelay = outputDDelay;
	}

	public void setOutputDDelayStart(int outputDDelayStart) {
		this.outputDDelayStart = outputDDelayStart;
	}

	public void setOutputDPulseHighTime(int outputDPulseHighTime) {
		this.outputDPulseHighTime = outputDPulseHighTime;
	}

	public void setOutputDTrigger(int outputDTrigger) {
		this.outputDTrigger = outputDTrigger;
	}

	public void setOutputPortNumberErrorBuzzer(int outputPortNumberErrorBuzzer) {
		this.outputPortNumberErrorBuzzer = outputPortNumberErrorBuzzer;
	}

	public void setOutputPortNumberOkBuzzer(int outputPortNumberOkBuzzer) {
		this.outputPortNumberOkBuzzer = outputPortNumberOkBuzzer;
	}

	public void setWilgengroepHost(String wilgengroepHost) {
		this.wilgengroepHost = wilgengroepHost;
	}

	public void setWilgengroepPort(int wilgengroepPort) {
		this.wilgengroepPort = wilgengroepPort;
	}

	public void setWilgengroepReadTagsTimeout(int wilgengroepReadTagsTimeout) {
		this.wilgengroepReadTagsTimeout = wilgengroepReadTagsTimeout;
	}

	public void setAutoReleaseNoButton(boolean isAutoReleaseNoButton) {
		this.isAutoReleaseNoButton = isAutoReleaseNoButton;
	}
}
