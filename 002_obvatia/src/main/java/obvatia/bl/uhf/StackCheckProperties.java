package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StackCheckProperties extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int delayForInputSensor;
	private int gridRefreshRateMilliseconds;
	private int inputConfirmPortNumber;
	private boolean isConfirmValidStacks;
	private boolean isCreateBundles;
	private boolean isFindPackYN;
	private boolean isJensenInterface;
	private boolean isRefreshUponRemovedItems;
	private boolean isWilgengroepInterface;
	private int jensenConveyorIdentifier;
	private String jensenHost;
	private int jensenPort;
	private int jensenReadTagsTimeout;
	private int outputADelay;
	private int outputADelayStart;
	private int outputAPulseHighTime;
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
	private int outputPortNumberErrorBuzzer;
	private int outputPortNumberOkBuzzer;
	private String wilgengroepHost;
	private int wilgengroepPort;
	private int wilgengroepReadTagsTimeout;

	public StackCheckProperties() {
	}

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
}
