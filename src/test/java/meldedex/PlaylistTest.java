/*
 * Drives the audio playlist dialog from the Tools menu and checks its text line by line: the
 * announcement block for one round and group, the effect of the break and pilot-name checkboxes,
 * the saved M3U file, and the fallback line for a round with no sound key. lines() rereads the
 * dialog's text area, so it must be called again after anything that regenerates the playlist.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlaylistTest extends GuiTest {
	/**
	 * Gives the test a fresh directory for the saved playlist.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private List<String> lines() {
		JTextArea text = field(app.playlistDialog, "playlistText");
		// One list element per playlist line, in order, so indexOf can locate header lines.
		return Arrays.asList(text.getText().split("\n"));
	}

	@Test
	public void playlistAnnouncesEveryRoundAndGroupAndIsSavedAsM3u() throws Exception {
		addPilot("Ann", "Lee", "");
		// Moving Bob into group 2 of the first round makes round 1 have a second group, whose
		// announcement block is checked below.
		addPilot("Bob", "Kim", "").setGroup(0, 2);
		onEdt(() -> menu("Tools", "Generate Audio Playlist"));
		assertTrue(app.playlistDialog.isShowing());
		List<String> lines = lines();
		// The slice starts at the "#" line before the round 1, group 2 header and ends at the next
		// header, so it pins down one group's whole block.
		assertEquals(Arrays.asList("#", "# ROUND 1, GROUP 2", "# Task \"A\" - Last flight, 5:00 max, 7:00 window",
				"#", "round_1.mp3", "heat.mp3", "B.mp3", "task.mp3", "A.mp3", "7_minute_window.mp3",
				"description_task_A_last_flight.mp3", "countdown_3_min_prep_7_min_working_time.mp3",
				"30_sec_landing.mp3", "#", "# ROUND 2, GROUP 1"),
				lines.subList(lines.indexOf("# ROUND 1, GROUP 2") - 1, lines.indexOf("# ROUND 2, GROUP 1") + 1));
		assertTrue(lines.contains("# ROUND 8, GROUP 1"));

		onEdt(() -> {
			find(app.playlistDialog, JCheckBox.class, "Add breaks between groups:").doClick();
			find(app.playlistDialog, JCheckBox.class,
					"Include pilot name sound files from this directory (absolute or relative path):").doClick();
		});
		lines = lines();
		// With breaks on, the silence file sits two lines above the header, directly before its
		// leading "#" line.
		assertEquals("silence_1_minute.mp3", lines.get(lines.indexOf("# ROUND 1, GROUP 2") - 2));
		// With names on, Bob's sound file lands six lines below the header, one past where B.mp3
		// stood, so the name follows the group letter.
		assertEquals("Bob-Kim.wav", lines.get(lines.indexOf("# ROUND 1, GROUP 2") + 6));
		assertEquals(8, lines.stream().filter(l -> l.equals("silence_1_minute.mp3")).count());

		JButton save = find(app.playlistDialog, JButton.class, "Save As...");
		// Only cup is given, yet cup.m3u is read back, so saving adds the extension; the file must
		// match the dialog text exactly.
		dialogs(() -> save.doClick(), new File(folder.getRoot(), "cup"));
		assertEquals(lines, Files.readAllLines(new File(folder.getRoot(), "cup.m3u").toPath()));

		onEdt(() -> {
			app.competition.setNumberOfRounds(31);
			app.playlistDialog.generatePlaylist();
		});
		// Three lines below a header is where round_1.mp3 stood, so for round 31 the missing key
		// is reported in place of the round sound file.
		assertEquals("# KEY not found: ROUND_31", lines().get(lines().indexOf("# ROUND 31, GROUP 1") + 3));
	}
}
