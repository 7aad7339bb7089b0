/*
 * Drives the Export and Print menus of a running MeldeDex window and checks what they produce.
 * Export goes through dialogs, which answers the file chooser with a file in a temporary folder,
 * and the written file is then read back line by line. The tests expect ".csv" to be added where
 * the name has none, and semicolons to be used under a locale that writes decimal commas. Printing
 * replaces the window's printerJob field with an ImagePrinterJob, so each print menu entry draws
 * its pages into images whose count and ink the tests check.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExportPrintTest extends GuiTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private List<String> export(String tab, String fileName) throws Exception {
		dialogs(() -> menu("Export", tab), new File(folder.getRoot(), fileName));
		// A name without an extension is read back with ".csv" added, so "pilots" becomes
		// pilots.csv, while "tasks.txt" is read as given.
		String name = fileName.contains(".") ? fileName : fileName + ".csv";
		return Files.readAllLines(new File(folder.getRoot(), name).toPath());
	}

	@Test
	public void eachTabExportsAsCsvOrTxt() throws Exception {
		addPilot("Ann, Jr", "Lee", "35");
		addPilot("Bob", "Kim", "40");
		// The first pilot's cell is quoted because its comma would otherwise split it, and every
		// row is expected to end with a trailing separator.
		assertEquals(Arrays.asList(",First Name,Last Name,Class,Freq 1,Freq 2,Team,Country,Club,Models,E-mail,Info,",
				"1,\"Ann, Jr\",Lee,,35,,,,,,,,", "2,Bob,Kim,,40,,,,,,,,"), export("Pilot List", "pilots"));
		assertEquals("1\t\"A\" - Last Flight (5:00 in 7:00)\tTask \"A\" - Last flight, 5:00 max, 7:00 window",
				export("Task List", "tasks.txt").get(1));
		assertEquals("Name,1,2,3,4,5,6,7,8,", export("Flight Matrix", "matrix").get(0));
		assertTrue(export("Start List", "start").get(1).startsWith("\"Round 1 - Task \"\"A\"\""));
		assertEquals("Name,T-1 (max 300),Sum,Score,Penalty,", export("Round Scores", "round").get(0));
		// One header line plus one line for each of the two pilots gives three.
		assertEquals(3, export("Total Scores", "total").size());
	}

	@Test
	public void csvUsesSemicolonsWhereTheLocaleWritesADecimalComma() throws Exception {
		// The default locale is saved and then restored in finally, so the German setting cannot
		// reach later tests.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			addPilot("Ann", "Lee", "2,4");
			assertEquals("1;Ann;Lee;;2,4;;;;;;;;", export("Pilot List", "pilots").get(1));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/**
	 * Sets MeldeDex's private printerJob by reflection, so printing that goes through that field
	 * draws into the returned job's pages.
	 */
	private ImagePrinterJob printer() throws Exception {
		ImagePrinterJob job = new ImagePrinterJob();
		Field field = MeldeDex.class.getDeclaredField("printerJob");
		field.setAccessible(true);
		field.set(app, job);
		return job;
	}

	@Test
	public void everyPrintMenuEntryPrintsItsPages() throws Exception {
		ImagePrinterJob job = printer();
		// With no pilots, printing the Start List is refused with a message, and the answer 0
		// closes it.
		assertEquals(Arrays.asList("You have no competition data to print."),
				dialogs(() -> menu("Print", "Start List"), 0));
		addPilot("Ann", "Lee", "35");
		addPilot("Bob", "Kim", "40").setGroup(0, 2);
		addPilot("Cid", "Roe", "45").setPenalty(0, 100);
		// Each entry is a menu path under Print followed by the page count expected for these
		// three pilots. print clears pages on every call, so the count belongs to the latest entry
		// only.
		Object[][] entries = { { "Flight Matrix", 1 }, { "Pilot Score Books", "8 Cards per Page", 8 },
				{ "Pilot Score Books", "6 Cards per Page", 8 }, { "Pilot Score Books", "4 Cards per Page", 8 },
				{ "Pilot Score Books", "2 Cards per Page", 16 },
				{ "Official Timechecker Cards", "8 Cards per Page", 8 },
				{ "Official Timechecker Cards", "2 Cards per Page", 8 },
				{ "Pilot Bib Numbers", "Full Page Size", 3 }, { "Pilot Bib Numbers", "Half Page Size", 3 },
				{ "Start List", 1 }, { "Round Scores", 1 }, { "Total Scores", 1 } };
		for (Object[] entry : entries) {
			String[] path = new String[entry.length];
			path[0] = "Print";
			// Copies every element except the last, which is the page count, after "Print".
			for (int i = 0; i < entry.length - 1; i++)
				path[i + 1] = (String) entry[i];
			// noDialogs answers any dialog with CANCEL, and the empty list shows that none
			// appeared.
			assertTrue(noDialogs(() -> menu(path)).isEmpty());
			assertEquals(Arrays.toString(path), entry[entry.length - 1], job.pages.size());
			assertTrue(job.allPagesInked());
		}
	}

	@Test
	public void scoreBooksOfAnUnnamedCompetitionPrintOneSetPerRound() throws Exception {
		ImagePrinterJob job = printer();
		onEdt(() -> menu("File", "New"));
		for (int i = 0; i < 9; i++)
			addPilot("Pilot", "" + i, "");
		assertTrue(noDialogs(() -> app.printScoreCards(8)).isEmpty());
		// Nine pilots at eight cards per page fill two pages for each round.
		assertEquals(2 * app.competition.getNumberOfRounds(), job.pages.size());
	}
}
