/*
 * Turns the judgement of a stack into timed valve pulses. triggerValvesForStack reads the settings
 * of the four valves and passes each set to triggerValve. triggerValve skips a valve whose trigger
 * does not match the outcome and schedules the rest through the inherited triggerOutput, using one
 * opening time and one closing time per valve.
 */
package obvatia.scan.multiread;

import obvatia.bl.uhf.StackCheckProperties;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.view.ContinuousStackCheckReadingMultiReadPanel;

import java.util.Arrays;

/**
 * The conveyor belt behind the stack check: outputs 1 to 4 of the readers are valves A to D. A valve opens for the
 * stacks its trigger names (1 a correct stack, 2 a wrong one), its delay (ms) after the sensor went high or, with
 * delay start 1, after the stack was judged, for its pulse high time (ms; -1: until the open valves are closed).
 */
public class StackCheckConveyorBeltController extends ConveyorBeltController {

	public static final int CORRECT_STACK = 1;
	public static final int WRONG_STACK = 2;

	private final StackCheckProperties properties;

	public StackCheckConveyorBeltController(ContinuousStackCheckReadingMultiReadPanel panel) {
		super(panel.getController().getDevices(), Arrays.asList(1, 2, 3, 4));
		// The settings are read once, when the controller is made, so later changes to the stack
		// check settings are not seen by this controller.
		properties = ConfigurationFactory.getConfigurationManager().getStackCheckProperties();
	}

	/** Opens the valves of the stack's outcome; sensorHighTime is when the stack reached the reader. */
	public void triggerValvesForStack(boolean stackCorrect, long sensorHighTime) {
		int outcome = stackCorrect ? CORRECT_STACK : WRONG_STACK;
		// One timestamp serves all four valves, so valves delayed from the judgement all count
		// from the same moment.
		long now = System.currentTimeMillis();
		triggerValve(1, outcome, properties.getOutputATrigger(), properties.getOutputADelay(), properties.getOutputADelayStart(), properties.getOutputAPulseHighTime(), sensorHighTime, now);
		triggerValve(2, outcome, properties.getOutputBTrigger(), properties.getOutputBDelay(), properties.getOutputBDelayStart(), properties.getOutputBPulseHighTime(), sensorHighTime, now);
		triggerValve(3, outcome, properties.getOutputCTrigger(), properties.getOutputCDelay(), properties.getOutputCDelayStart(), properties.getOutputCPulseHighTime(), sensorHighTime, now);
		triggerValve(4, outcome, properties.getOutputDTrigger(), properties.getOutputDDelay(), properties.getOutputDDelayStart(), properties.getOutputDPulseHighTime(), sensorHighTime, now);
	}

	private void triggerValve(int valve, int outcome, int trigger, int delay, int delayStart, int pulseHighTime, long sensorHighTime, long now) {
		if (trigger != outcome)
			return;
		// Delay start 1 counts from the judgement and any other value counts from the sensor; a
		// negative delay counts as 0. For example, with the sensor at 10000, now at 10300 and a
		// delay of 200, start 0 opens at 10200 and start 1 opens at 10500.
		long openTime = (delayStart == 1 ? now : sensorHighTime) + Math.max(0, delay);
		// The close time is openTime plus the pulse time clamped at 0, so a pulse of -1 closes at
		// openTime itself; the last argument is true only in that case.
		triggerOutput(valve, true, openTime, openTime + Math.max(0, pulseHighTime), pulseHighTime == -1);
	}
}
