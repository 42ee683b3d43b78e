/*
 * Sizes the scan info panel's fonts and panels to the screen by sorting the default toolkit's
 * screen width into one of five width buckets once, in the constructor. Each build method then
 * fills its own map, keyed by the bucket constants, with an Arial font or a Dimension. Each getter
 * looks up its map with the stored bucket. Every map gets all five keys, so a getter never returns
 * null. The bucket is not recomputed, so a resolution change after construction is not seen.
 */
package obvatia.scan.multiread.view.infopanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.util.HashMap;

public class MultiReadLabelsFont {

	/**
	 * Bucket keys shared by every map. Each range includes its lower bound and excludes its upper
	 * one: below 1024, 1024 to 1279, 1280 to 1365, 1366 to 1919, and 1920 or wider.
	 */
	private static final int WIDTH_1024 = 0;
	private static final int WIDTH_1024_1280 = 1;
	private static final int WIDTH_1280_1366 = 2;
	private static final int WIDTH_1366_1920 = 3;
	private static final int WIDTH_1920 = 4;
	
	/**
	 * Every map below is filled by one build method and read by one getter, always with
	 * currentScreenWidth as the key.
	 */
	private HashMap<Integer, Font> tagsScannedLabelFont = new HashMap<Integer, Font>();
	private HashMap<Integer, Font> tagsScannedValueLabelFont = new HashMap<Integer, Font>();
	private HashMap<Integer, Font> vitualTagsScannedLabelFont = new HashMap<Integer, Font>();
	private HashMap<Integer, Font> readerStatusFont = new HashMap<Integer, Font>();
	private HashMap<Integer, Dimension> readerScanInfoPanelDimension = new HashMap<Integer, Dimension>();
	private HashMap<Integer, Font> labelApprovedRejectedValueFont = new HashMap<Integer, Font>();
	private HashMap<Integer, Font> progressLabelValueFont = new HashMap<Integer, Font>();
	private HashMap<Integer, Font> labelFont = new HashMap<Integer, Font>();
	private HashMap<Integer, Font> stackCheckProcessInfoLabelFont = new HashMap<Integer, Font>();
	private HashMap<Integer, Dimension> processScanInfoPanelPreferredDimension = new HashMap<Integer, Dimension>();
	private HashMap<Integer, Dimension> processScanInfoStackCheckPanelPreferredDimension = new HashMap<Integer, Dimension>();
	
	/**
	 * Holds a bucket key from 0 to 4, not a pixel width.
	 */
	private int currentScreenWidth;
	
	public MultiReadLabelsFont() {
		
		// The bucket must be computed here because the getters rely on it. The build calls that
		// follow each fill a separate map, so their order does not matter.
		currentScreenWidth = getCurrentScreenWidth();
		buildTagsScannedLabelFont();
		buildTagsScannedValueLabelFont();
		buildVitualTagsScannedLabelFont();
		buildReaderStatusFont();
		buildReaderScanInfoPanelDimension();
		buildLabelApprovedRejectedValueFont();
		buildProgressLabelValueFont();
		buildLabelFont();
		buildProcessScanInfoPanelPreferredDimension();
		buildStackCheckProcessInfoLabelFont();
		buildProcessScanInfoStackCheckPanelPreferredDimension();
	}
	
	/**
	 * Plain weight; the two middle buckets share size 30, and the sizes grow up to 65 on screens
	 * 1920 or wider.
	 */
	private void buildTagsScannedLabelFont() {
		
		tagsScannedLabelFont.put(WIDTH_1024, new Font("Arial", Font.PLAIN, 22));
		tagsScannedLabelFont.put(WIDTH_1024_1280, new Font("Arial", Font.PLAIN, 30));
		tagsScannedLabelFont.put(WIDTH_1280_1366, new Font("Arial", Font.PLAIN, 30));
		tagsScannedLabelFont.put(WIDTH_1366_1920, new Font("Arial", Font.PLAIN, 40));
		tagsScannedLabelFont.put(WIDTH_1920, new Font("Arial", Font.PLAIN, 65));
		
	}
	
	private void buildTagsScannedValueLabelFont() {
		
		// Bold weight, from 80 on the narrowest bucket to 230 on the widest.
		tagsScannedValueLabelFont.put(WIDTH_1024, new Font("Arial", Font.BOLD, 80));
		tagsScannedValueLabelFont.put(WIDTH_1024_1280, new Font("Arial", Font.BOLD, 90));
		tagsScannedValueLabelFont.put(WIDTH_1280_1366, new Font("Arial", Font.BOLD, 90));
		tagsScannedValueLabelFont.put(WIDTH_1366_1920, new Font("Arial", Font.BOLD, 114));
		tagsScannedValueLabelFont.put(WIDTH_1920, new Font("Arial", Font.BOLD, 230));	
	}
	
	private void buildVitualTagsScannedLabelFont() {
		
		vitualTagsScannedLabelFont.put(WIDTH_1024, new Font("Arial", Font.BOLD, 15));
		vitualTagsScannedLabelFont.put(WIDTH_1024_1280, new Font("Arial", Font.BOLD, 20));
		vitualTagsScannedLabelFont.put(WIDTH_1280_1366, new Font("Arial", Font.BOLD, 22));
		vitualTagsScannedLabelFont.put(WIDTH_1366_1920, new Font("Arial", Font.BOLD, 18));
		vitualTagsScannedLabelFont.put(WIDTH_1920, new Font("Arial", Font.BOLD, 36));
	}
	
	private void buildReaderStatusFont() {
		
		readerStatusFont.put(WIDTH_1024, new Font("Arial", Font.BOLD, 22));
		readerStatusFont.put(WIDTH_1024_1280, new Font("Arial", Font.BOLD, 30));
		readerStatusFont.put(WIDTH_1280_1366, new Font("Arial", Font.BOLD, 30));
		readerStatusFont.put(WIDTH_1366_1920, new Font("Arial", Font.BOLD, 40));
		readerStatusFont.put(WIDTH_1920, new Font("Arial", Font.BOLD, 65));
	}
	
	private void buildLabelApprovedRejectedValueFont() {
		
		labelApprovedRejectedValueFont.put(WIDTH_1024, new Font("Arial", Font.BOLD, 45));
		labelApprovedRejectedValueFont.put(WIDTH_1024_1280, new Font("Arial", Font.BOLD, 50));
		labelApprovedRejectedValueFont.put(WIDTH_1280_1366, new Font("Arial", Font.BOLD, 60));
		labelApprovedRejectedValueFont.put(WIDTH_1366_1920, new Font("Arial", Font.BOLD, 70));
		labelApprovedRejectedValueFont.put(WIDTH_1920, new Font("Arial", Font.BOLD, 120));	
	}
	
	/**
	 * All buckets below 1920 use 45; only the widest bucket differs, at 75.
	 */
	private void buildProgressLabelValueFont() {
		
		progressLabelValueFont.put(WIDTH_1024, new Font("Arial", Font.BOLD, 45));
		progressLabelValueFont.put(WIDTH_1024_1280, new Font("Arial", Font.BOLD, 45));
		progressLabelValueFont.put(WIDTH_1280_1366, new Font("Arial", Font.BOLD, 45));
		progressLabelValueFont.put(WIDTH_1366_1920, new Font("Arial", Font.BOLD, 45));
		progressLabelValueFont.put(WIDTH_1920, new Font("Arial", Font.BOLD, 75));	
	}
	
	private void buildLabelFont() {
		
		labelFont.put(WIDTH_1024, new Font("Arial", Font.BOLD, 28));
		labelFont.put(WIDTH_1024_1280, new Font("Arial", Font.BOLD, 30));
		labelFont.put(WIDTH_1280_1366, new Font("Arial", Font.BOLD, 32));
		labelFont.put(WIDTH_1366_1920, new Font("Arial", Font.BOLD, 40));
		labelFont.put(WIDTH_1920, new Font("Arial", Font.BOLD, 65));
	}

	
	private void buildStackCheckProcessInfoLabelFont(){
		
		stackCheckProcessInfoLabelFont.put(WIDTH_1024, new Font("Arial", Font.PLAIN, 20));
		stackCheckProcessInfoLabelFont.put(WIDTH_1024_1280, new Font("Arial", Font.PLAIN, 25));
		stackCheckProcessInfoLabelFont.put(WIDTH_1280_1366, new Font("Arial", Font.PLAIN, 26));
		stackCheckProcessInfoLabelFont.put(WIDTH_1366_1920, new Font("Arial", Font.PLAIN, 35));
		stackCheckProcessInfoLabelFont.put(WIDTH_1920, new Font("Arial", Font.PLAIN, 55));		
	}
	
	/**
	 * Width stays 330 for the three narrowest buckets and only the height changes, from 154 to
	 * 190.
	 */
	private void buildReaderScanInfoPanelDimension() {

		readerScanInfoPanelDimension.put(WIDTH_1024, new Dimension(330, 154));
		readerScanInfoPanelDimension.put(WIDTH_1024_1280, new Dimension(330, 190));
		readerScanInfoPanelDimension.put(WIDTH_1280_1366, new Dimension(330, 190));
		readerScanInfoPanelDimension.put(WIDTH_1366_1920, new Dimension(430, 190));
		readerScanInfoPanelDimension.put(WIDTH_1920, new Dimension(850, 321));
	}
	
	/**
	 * Same widths as the reader panel map, with height 200 instead of 190 in the three middle
	 * buckets.
	 */
	private void buildProcessScanInfoPanelPreferredDimension(){
		
		processScanInfoPanelPreferredDimension.put(WIDTH_1024, new Dimension(330, 154));
		processScanInfoPanelPreferredDimension.put(WIDTH_1024_1280, new Dimension(330, 200));
		processScanInfoPanelPreferredDimension.put(WIDTH_1280_1366, new Dimension(330, 200));
		processScanInfoPanelPreferredDimension.put(WIDTH_1366_1920, new Dimension(430, 200));
		processScanInfoPanelPreferredDimension.put(WIDTH_1920, new Dimension(850, 321));
	}
	
	private void buildProcessScanInfoStackCheckPanelPreferredDimension(){
		
		// Both width and height grow with the bucket, from 200 by 200 up to 850 by 520.
		processScanInfoStackCheckPanelPreferredDimension.put(WIDTH_1024, new Dimension(200, 200));
		processScanInfoStackCheckPanelPreferredDimension.put(WIDTH_1024_1280, new Dimension(330, 300));
		processScanInfoStackCheckPanelPreferredDimension.put(WIDTH_1280_1366, new Dimension(330, 350));
		processScanInfoStackCheckPanelPreferredDimension.put(WIDTH_1366_1920, new Dimension(430, 435));
		processScanInfoStackCheckPanelPreferredDimension.put(WIDTH_1920, new Dimension(850, 520));
	}
	
	/**
	 * Reads the primary screen size from the toolkit, which throws HeadlessException when no
	 * display is present. For example, a width of 1366.0 fails the first three tests and passes
	 * the fourth, giving WIDTH_1366_1920, while 1280.0 gives WIDTH_1280_1366.
	 */
	private int getCurrentScreenWidth() {
		
		double width = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		
		// Each branch's lower bound equals the previous branch's upper bound, so the ranges
		// neither overlap nor leave gaps.
		if (width < 1024)
			return WIDTH_1024;
		else if (width >= 1024 && width < 1280)
			return WIDTH_1024_1280;
		else if (width >= 1280 && width < 1366)
			return WIDTH_1280_1366;
		else if (width >= 1366 && width < 1920)
			return WIDTH_1366_1920;
		else
			return WIDTH_1920;
	}
	
	/**
	 * Returns the Font stored in the map, so every call gets the same instance.
	 */
	public Font getTagsScannedLabelFont() {
		return tagsScannedLabelFont.get(currentScreenWidth);	
	}
	
	public Font getTagsScannedValueLabelFont() {
		return tagsScannedValueLabelFont.get(currentScreenWidth);	
	}
	
	public Font getVitualTagsScannedLabelFont() {
		return vitualTagsScannedLabelFont.get(currentScreenWidth);
	}

	public Font getreaderStatusFont() {
		return readerStatusFont.get(currentScreenWidth);
	}

	/**
	 * Returns the stored Dimension itself, which is mutable. A caller that changes it alters what
	 * later calls return.
	 */
	public Dimension getReaderScanInfoPanelDimension() {
		return readerScanInfoPanelDimension.get(currentScreenWidth);
	}
	
	public Font getLabelApprovedRejectedValueFont() {
		return labelApprovedRejectedValueFont.get(currentScreenWidth);		
	}
	
	public Font getProgressLabelValueFont() {
		return progressLabelValueFont.get(currentScreenWidth);
	}
	
	public Font getLabelFont() {
		return labelFont.get(currentScreenWidth);
	}
	
	/**
	 * Plain weight, from 20 to 55, for the stack check labels.
	 */
	public Font getStackCheckProcessInfoLabelFontFont() {
		return stackCheckProcessInfoLabelFont.get(currentScreenWidth);
	}
	
	public Dimension getProcessScanInfoPanelPreferredDimension(){
		return processScanInfoPanelPreferredDimension.get(currentScreenWidth);
	}
	
	public Dimension getProcessScanInfoStackCheckPanelPreferredDimension(){
		return processScanInfoStackCheckPanelPreferredDimension.get(currentScreenWidth);
	}	
}
