package obvatia.scan.multiread;

/** The tag container of a scanning screen type. */
public final class MultiReadTagContainerFactory {
	private MultiReadTagContainerFactory() {
	}

	public static MultiReadTagContainer getMultiReadTagContainer(int screen) {
		return new MultiReadTagContainer(screen);
	}
}
