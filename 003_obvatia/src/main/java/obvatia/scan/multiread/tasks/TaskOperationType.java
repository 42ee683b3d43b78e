/*
 * Passed to a task's constructor together with the screen and the read events.
 */
package obvatia.scan.multiread.tasks;

/** What a ValidateAndProcessTask does with a batch of read tags. */
public enum TaskOperationType {
	VALIDATE, PROCESS, VALIDATE_AND_PROCESS
}
