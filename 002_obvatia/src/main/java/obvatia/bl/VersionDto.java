/*
 * Immutable version value of major, minor and micro numbers plus an optional build hash. ServerMgr
 * builds it from the server's version string, and it is compared for compatibility and formatted
 * for script names.
 */
package obvatia.bl;

import java.io.Serializable;

/**
 * A version of the server or of its database: major.minor.micro, and the hash of the build.
 */
public class VersionDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int major;
	private final int minor;
	private final int micro;
	private final String hash;

	public VersionDto(int major, int minor, int micro, String hash) {
		this.major = major;
		this.minor = minor;
		this.micro = micro;
		this.hash = hash;
	}

	public String getMajor() {
		return String.valueOf(major);
	}

	public int getMinor() {
		return minor;
	}

	public int getMicro() {
		return micro;
	}

	public String getHash() {
		return hash;
	}

	/** Whether a server of this version can work on a database of the other: the same major and minor version. */
	public boolean isVersionCompatibleTo(VersionDto other) {
		return other != null && major == other.major && minor == other.minor;
	}

	/** major.minor (minor in two digits), with .micro and the build's hash when asked, as the update scripts are named. */
	public String toString(boolean withMicro, boolean withHash) {
		// Pads minor and micro to two digits. For 3, 4, 12, abc with both flags the result is
		// 3.04.12.abc; with neither flag it is 3.04.
		return major + "." + (minor < 10 ? "0" : "") + minor + (withMicro ? "." + (micro < 10 ? "0" : "") + micro : "")
				+ (withHash && hash != null ? "." + hash : "");
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + micro;
	}
}
