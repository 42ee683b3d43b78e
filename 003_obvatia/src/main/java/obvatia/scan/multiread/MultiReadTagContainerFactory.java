/*
 * Picks the tag container for a scanning screen type: the stack check screen gets its own
 * container and every other screen gets the general one.
 */
package obvatia.scan.multiread;

/** The tag container of a scanning screen type. */
public final class MultiReadTagContainerFactory {
	private MultiReadTagContainerFactory() {
	}

	/** The screen type of the stack check (ContinuousStackCheckReadingMultiReadPanel). */
	public static final int STACK_CHECK_SCREEN = 21;

	public static MultiReadTagContainer getMultiReadTagContainer(int screen) {
		if (screen == STACK_CHECK_SCREEN)
			return new StackCheckMultiReadTagContainer(screen);
		return new MultiReadTagContainer(screen);
	}
}
