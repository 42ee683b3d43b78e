/*
 * Holds one filter rule as a persistent record of plain values. Nothing in this class matches a
 * code against scanPrefixFilter, applies RSSIOffset or rewrites replacePrefix to replaceWith.
 */
package obvatia.bl.uhf;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

/**
 * A filter on the UHF tags read: for codes starting with the prefix, the RSSI offset, whether they
 * are container tags, and the prefix rewrite.
 */
public class UHFTagFilter extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean containerTag;
	private String replacePrefix;
	private String replaceWith;

	private String scanPrefixFilter;
	/**
	 * Starts at 0, and negative values are accepted.
	 */
	private int RSSIOffset;

	public UHFTagFilter() {
	}

	public UHFTagFilter(long id) {
		// Sets the id through setID after the no-argument superclass constructor, where
		// HFReaderConfiguration and the other uhf records pass it to super(id).
		setID(id);
	}

	public String getScanPrefixFilter() {
		return scanPrefixFilter;
	}

	public void setScanPrefixFilter(String scanPrefixFilter) {
		this.scanPrefixFilter = scanPrefixFilter;
	}

	public int getRSSIOffset() {
		return RSSIOffset;
	}

	public void setRSSIOffset(int RSSIOffset) {
		this.RSSIOffset = RSSIOffset;
	}

	public boolean isContainerTag() {
		return containerTag;
	}

	public void setContainerTag(boolean containerTag) {
		this.containerTag = containerTag;
	}

	public String getReplacePrefix() {
		return replacePrefix;
	}

	public void setReplacePrefix(String replacePrefix) {
		this.replacePrefix = replacePrefix;
	}

	public String getReplaceWith() {
		return replaceWith;
	}

	public void setReplaceWith(String replaceWith) {
		this.replaceWith = replaceWith;
	}
}
