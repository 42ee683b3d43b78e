package obvatia.ts.packing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.comm.ServerBridgeStandIn;
import obvatia.swing.ABSSettings;

import org.junit.jupiter.api.Test;

/**
 * D10: the packing screen's dialog prints container stickers (no printer here: the printing
 * engine's stand-in writes the sticker into a folder) with the stop number that the server gives.
 */
class ScreenTSPackingTest {
	@Test
	void printsOneStickerRunWithTheServersStopNumber() throws Exception {
		Path folder = Files.createTempDirectory("stickers");
		System.setProperty("obvatia.print.folder", folder.toString());
		Map<String, Object> answers = new HashMap<String, Object>();
		answers.put("getRouteStopForCustRouteDelPoint", null);
		answers.put("getStopNumberAndRouteForDelDateCustDelPoint", new ArrayList<Object>(Arrays.asList("R", 7, 42L)));
		answers.put("genericLoad", new Language(3L));
		answers.put("createReportParams", 99L);
		ServerBridgeStandIn.connectClient(answers);
		Plant plant = new Plant(1L);
		plant.setName("Plant A");
		plant.setLanguage(new Language(3L));
		BusinessUnit bu = new BusinessUnit(1L);
		bu.setPlant(plant);
		bu.setDescription("Linen");
		ABSSettings.setCurrentBusinessUnit(bu);
		ABSSettings.setCurrentLanguage(new Language(2L));

		JFrame frame = new JFrame();
		ScreenTSPacking screen = new ScreenTSPacking(frame);
		frame.add(screen);
		ScreenTSPacking.PrintContainerStickerDialog dialog = screen.new PrintContainerStickerDialog(new PackingNote(1L));
		assertTrue(dialog.printContainerStickers(10L, 20L, 30L, 40L, java.sql.Date.valueOf("2026-12-14"), 2));
		dialog.dispose();
		frame.dispose();

		File[] texts = folder.toFile().listFiles((d, n) -> n.endsWith(".txt"));
		assertEquals(1, texts.length);
		List<String> sticker = Files.readAllLines(texts[0].toPath());
		assertEquals("ContainerSticker.rpt", sticker.get(0));
		assertTrue(sticker.contains("PARAM_DELIVERYDATE=2026-12-14"));
		assertTrue(sticker.contains("PARAM_STOP_NUMBER=7"));
		assertTrue(sticker.contains("PARAM_PLANT_PHONE_NO="));
		assertTrue(sticker.contains("PARAM_REPORT_RUN_ID=99"));
		assertEquals(1, folder.toFile().listFiles((d, n) -> n.endsWith(".png")).length);
	}
}
