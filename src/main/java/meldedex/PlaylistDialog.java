/*
 * Builds an m3u audio playlist for the competition held by the MeldeDex editor, shows it read-only
 * in a text area and writes it to a file on request. Every control sends its action command to
 * actionPerformed. Each change of directory, pattern, silence or pilot option calls
 * generatePlaylist, which reads the fields afresh and rebuilds the whole text. Sound keys from the
 * round tasks and from AudioConstants become file names through soundFilesMap in
 * getPlaylistFileEntry, which prefixes the sound directory read by the latest generatePlaylist
 * run. Saving writes exactly what the text area shows, so the file reflects the last regeneration,
 * not text typed into a field without pressing Enter.
 */
package meldedex;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * The dialog is its own listener for every control it creates, and AudioConstants supplies the
 * ROUND key array used in generatePlaylist.
 */
public class PlaylistDialog extends javax.swing.JDialog implements ActionListener, AudioConstants 
{
	private javax.swing.JTextArea   playlistText;
	private javax.swing.JTextField  txtSoundFilesDir;
	private javax.swing.JButton     btnBrowseSoundFilesDir;
	private javax.swing.JButton     btnRegeneratePlaylist;
	private javax.swing.JButton     btnSavePlaylist;
	private javax.swing.JCheckBox   chkAddSilence;
	private javax.swing.JComboBox   cmboAddSilence;
	private javax.swing.JCheckBox   chkAddPilotNames;
	private javax.swing.JTextField  txtPilotNameFilesDir;
	private javax.swing.JButton     btnBrowsePilotNameFilesDir;
	private javax.swing.JTextField  txtPilotNamePattern;
	
	/**
	 * Number of one-minute silence entries written between consecutive groups; 0 while the
	 * checkbox is off, otherwise the combo index plus one.
	 */
	private int                     silenceMinutes;
	/**
	 * These three hold trimmed copies of the field texts, refreshed at the start of every
	 * generatePlaylist run; getPlaylistFileEntry reads soundFilesDirName, so lookups must come
	 * after that refresh.
	 */
	private String                  soundFilesDirName;
	private String                  pilotFilesDirName;
	private String                  pilotNamePattern;
	
	/**
	 * Maps playlist keys to sound file names; filled once in the constructor before the first
	 * playlist is generated.
	 */
	private HashMap<String, String> soundFilesMap;
	private javax.swing.JLabel      lblPilotNamePattern;

	private F3kFileFilter m3uFilter;
	/**
	 * Kept between saves so the chooser proposes the last chosen file again.
	 */
	private java.io.File  playListFile;
	
	/**
	 * Source of the competition data, the loaded file name and currentDir; the pilot and save
	 * choosers write currentDir back.
	 */
	private MeldeDex editor;
	
	/**
	 * Lays out eight rows in a single-column GridBagLayout, then fills the key map, generates the
	 * first playlist and shows the dialog; the map must exist before generatePlaylist, because
	 * every lookup goes through it.
	 */
	public PlaylistDialog(MeldeDex editor) 
	{
		super(editor, "MeldeDex: Audio Playlist Generator");
		this.editor = editor;
		super.setLayout(new java.awt.GridBagLayout());
		super.setSize(650, 650);
		super.setLocationRelativeTo(editor);
		
		javax.swing.JLabel lblSoundFilesDir = new javax.swing.JLabel("Directory with sound files (absolute or relative path):");
		txtSoundFilesDir = new javax.swing.JTextField();
		// Pressing Enter in the field fires REGENERATE, so a typed directory takes effect only
		// then.
		txtSoundFilesDir.addActionListener(this);
		txtSoundFilesDir.setActionCommand("REGENERATE");		
		btnBrowseSoundFilesDir = createButton("Browse...", "BROWSE_DIR", new Dimension(70,22));
		
		javax.swing.JPanel frmSoundFilesDir = new javax.swing.JPanel(new java.awt.GridBagLayout());
		frmSoundFilesDir.add(txtSoundFilesDir, new GridBagConstraints(0,0,1,1,1.0,0.0,GridBagConstraints.SOUTHEAST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0), 0,0));
		frmSoundFilesDir.add(btnBrowseSoundFilesDir, new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,5,0,0), 0,0));
		
		playlistText = new javax.swing.JTextArea(30, 20);
		playlistText.setMargin(new java.awt.Insets(10, 10, 10, 10));
		playlistText.setFont(new Font(null, Font.PLAIN, 12));
		playlistText.setLineWrap(false);
		javax.swing.JScrollPane scrollPane = new javax.swing.JScrollPane(playlistText, javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,  javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Only generatePlaylist changes the text, so the saved file always matches the last
		// generated playlist.
		playlistText.setEditable(false);

		Dimension dim = new Dimension(90, 25);
		btnRegeneratePlaylist = createButton("Regenerate", "REGENERATE", dim );
		btnSavePlaylist = createButton("Save As...", "SAVE_AS", dim );
		
		javax.swing.JPanel frmButtons = new javax.swing.JPanel();		
		frmButtons.add(btnRegeneratePlaylist);
		frmButtons.add(btnSavePlaylist);
		
		chkAddSilence = new javax.swing.JCheckBox("Add breaks between groups:", false);
		chkAddSilence.setMargin(new Insets(0,0,0,0));
		chkAddSilence.addActionListener(this);
		// Checkbox and combo share one command, so changing either recomputes silenceMinutes.
		chkAddSilence.setActionCommand("ADD_SILENCE");
		cmboAddSilence = new javax.swing.JComboBox(new String[] {"1 minute", "2 minutes", "3 minutes", "4 minutes", "5 minutes"});
		cmboAddSilence.setPreferredSize(new Dimension(90, 22));
		cmboAddSilence.addActionListener(this);
		cmboAddSilence.setActionCommand("ADD_SILENCE");
		// Stays disabled until the silence checkbox is ticked; the pilot controls below likewise
		// wait for ADD_PILOTS.
		cmboAddSilence.setEnabled(false);
		
		javax.swing.JPanel frmAddSilence = new javax.swing.JPanel(new java.awt.GridBagLayout());
		frmAddSilence.add(chkAddSilence, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,0,0), 0,0));
		frmAddSilence.add(cmboAddSilence, new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,10,0,0), 0,0));
		// Empty filler with weight 1.0 takes all spare width, which keeps the checkbox and combo
		// packed at the left.
		frmAddSilence.add(new javax.swing.JPanel(), new GridBagConstraints(2,0,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0), 0,0));

		chkAddPilotNames = new javax.swing.JCheckBox("Include pilot name sound files from this directory (absolute or relative path):", false);
		chkAddPilotNames.setMargin(new Insets(0,0,0,0));
		chkAddPilotNames.addActionListener(this);
		chkAddPilotNames.setActionCommand("ADD_PILOTS");
		txtPilotNameFilesDir = new javax.swing.JTextField();
		txtPilotNameFilesDir.addActionListener(this);
		txtPilotNameFilesDir.setActionCommand("REGENERATE");		
		txtPilotNameFilesDir.setEnabled(false);
		btnBrowsePilotNameFilesDir = createButton("Browse...", "BROWSE_PILOTS", new Dimension(70,22));
		btnBrowsePilotNameFilesDir.setEnabled(false);
		
		javax.swing.JPanel frmPilotNames = new javax.swing.JPanel(new java.awt.GridBagLayout());
		frmPilotNames.add(txtPilotNameFilesDir, new GridBagConstraints(0,0,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0), 0,0));
		frmPilotNames.add(btnBrowsePilotNameFilesDir, new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,5,0,0), 0,0));
	
		lblPilotNamePattern = new javax.swing.JLabel("Pattern for pilot name sound files:");
		lblPilotNamePattern.setEnabled(false);
		// FIRSTNAME and LASTNAME in this default text are the tokens generatePlaylist replaces.
		txtPilotNamePattern = new javax.swing.JTextField("FIRSTNAME-LASTNAME.wav");
		txtPilotNamePattern.addActionListener(this);
		txtPilotNamePattern.setActionCommand("REGENERATE");		
		txtPilotNamePattern.setEnabled(false);
		
		javax.swing.JPanel frmPilotNamePattern = new javax.swing.JPanel(new java.awt.GridBagLayout());
		frmPilotNamePattern.add(lblPilotNamePattern, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,0,0), 0,0));
		frmPilotNamePattern.add(txtPilotNamePattern, new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(0,10,0,0), 0,0));

		// row is post-incremented on each add, giving rows 0 to 7 in order; only the scroll pane,
		// added last with weighty 1.0, grows vertically.
		int row = 0;
		super.add(lblSoundFilesDir, new GridBagConstraints(0,row++,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(10, 10, 0, 10), 0,0));
		super.add(frmSoundFilesDir, new GridBagConstraints(0,row++,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(0, 10, 0, 10), 0,0));
		super.add(frmAddSilence, new GridBagConstraints(0,row++,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(7, 10, 0, 10), 0,0));
		super.add(chkAddPilotNames, new GridBagConstraints(0,row++,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(5, 10, 0, 10), 0,0));
		super.add(frmPilotNames, new GridBagConstraints(0,row++,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(0, 10, 0, 10), 0,0));
		super.add(frmPilotNamePattern, new GridBagConstraints(0,row++,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets( 2, 10, 0, 10), 0,0));
		super.add(frmButtons, new GridBagConstraints(0,row++,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(15, 0, 0, 0), 0,0));
		super.add(scrollPane, new GridBagConstraints(0,row++,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.BOTH,new Insets(5, 5, 5, 5), 0,0));

		// Used as the file filter of the save chooser.
		this.m3uFilter = new F3kFileFilter("m3u", "m3u playlist files (.m3u)");

		initializeSoundFilesMap();
		generatePlaylist();
		setVisible(true);
	}	
	/**
	 * With a dimension the margin is reset to zero and the preferred size fixed; otherwise the
	 * button keeps 5-pixel side margins.
	 */
	private JButton createButton(String text, String command, Dimension dim)
	{
		JButton btn = new javax.swing.JButton(text);
		btn.addActionListener(this);
		btn.setActionCommand(command);
		btn.setMargin(new Insets(0,5,0,5));
		if (dim != null) {
			btn.setMargin(new Insets(0,0,0,0));
			btn.setPreferredSize(dim);
		}
		
		return btn;
	}
	
	/**
	 * Dispatches on the command string set on each control.
	 */
	@Override
	public void actionPerformed(ActionEvent action)
	{
		if (action.getActionCommand().equals("REGENERATE")) {
			this.generatePlaylist();
		}
		else if (action.getActionCommand().equals("SAVE_AS")) {
			browseSavePlaylist();
		}
		else if (action.getActionCommand().equals("CLOSE")) {
			this.setVisible(false);
		}
		else if (action.getActionCommand().equals("BROWSE_DIR")) {
			browseSoundFilesDir();
		}
		else if (action.getActionCommand().equals("BROWSE_PILOTS")) {
			browsePilotNameFilesDir();
		}
		else if (action.getActionCommand().equals("ADD_PILOTS")) {
			// The four pilot controls follow the checkbox state together, and regenerating adds or
			// drops the name entries at once.
			boolean enabled = this.chkAddPilotNames.isSelected();
			this.txtPilotNameFilesDir.setEnabled(enabled);
			this.txtPilotNamePattern.setEnabled(enabled);
			this.lblPilotNamePattern.setEnabled(enabled);
			this.btnBrowsePilotNameFilesDir.setEnabled(enabled);
			this.generatePlaylist();
		}
		else if (action.getActionCommand().equals("ADD_SILENCE")) {
			boolean enabled = this.chkAddSilence.isSelected();		
			this.cmboAddSilence.setEnabled(enabled);
			// For example the entry "3 minutes" sits at index 2 and gives 3 silence entries per
			// gap.
			this.silenceMinutes = enabled? this.cmboAddSilence.getSelectedIndex()+1: 0;
			this.generatePlaylist();
		}		
	}

	/**
	 * Keys absent from this map, such as round keys past ROUND_30, make getPlaylistFileEntry emit
	 * a comment line instead of a file.
	 */
	private void initializeSoundFilesMap()
	{
		soundFilesMap = new HashMap<String, String>();

		soundFilesMap.put("SILENCE_1_MINUTE", "silence_1_minute.mp3");
		soundFilesMap.put("ROUND_1", "round_1.mp3");
		soundFilesMap.put("ROUND_2", "round_2.mp3");
		soundFilesMap.put("ROUND_3", "round_3.mp3");
		soundFilesMap.put("ROUND_4", "round_4.mp3");
		soundFilesMap.put("ROUND_5", "round_5.mp3");
		soundFilesMap.put("ROUND_6", "round_6.mp3");
		soundFilesMap.put("ROUND_7", "round_7.mp3");
		soundFilesMap.put("ROUND_8", "round_8.mp3");
		soundFilesMap.put("ROUND_9", "round_9.mp3");
		soundFilesMap.put("ROUND_10", "round_10.mp3");
		soundFilesMap.put("ROUND_11", "round_11.mp3");
		soundFilesMap.put("ROUND_12", "round_12.mp3");
		soundFilesMap.put("ROUND_13", "round_13.mp3");
		soundFilesMap.put("ROUND_14", "round_14.mp3");
		soundFilesMap.put("ROUND_15", "round_15.mp3");
		soundFilesMap.put("ROUND_16", "round_16.mp3");
		soundFilesMap.put("ROUND_17", "round_17.mp3");
		soundFilesMap.put("ROUND_18", "round_18.mp3");
		soundFilesMap.put("ROUND_19", "round_19.mp3");
		soundFilesMap.put("ROUND_20", "round_20.mp3");
		soundFilesMap.put("ROUND_21", "round_21.mp3");
		soundFilesMap.put("ROUND_22", "round_22.mp3");
		soundFilesMap.put("ROUND_23", "round_23.mp3");
		soundFilesMap.put("ROUND_24", "round_24.mp3");
		soundFilesMap.put("ROUND_25", "round_25.mp3");
		soundFilesMap.put("ROUND_26", "round_26.mp3");
		soundFilesMap.put("ROUND_27", "round_27.mp3");
		soundFilesMap.put("ROUND_28", "round_28.mp3");
		soundFilesMap.put("ROUND_29", "round_29.mp3");
		soundFilesMap.put("ROUND_30", "round_30.mp3");
		soundFilesMap.put("TASK", "task.mp3");
		soundFilesMap.put("HEAT", "heat.mp3");
		soundFilesMap.put("SEVEN_MINUTE_WINDOW", "7_minute_window.mp3");
		soundFilesMap.put("TEN_MINUTE_WINDOW", "10_minute_window.mp3");
		soundFilesMap.put("COUNTDOWN_3_MIN_PREP_7_MIN_WORKING_TIME", "countdown_3_min_prep_7_min_working_time.mp3");
		soundFilesMap.put("COUNTDOWN_3_MIN_PREP_10_MIN_WORKING_TIME", "countdown_3_min_prep_10_min_working_time.mp3");
		soundFilesMap.put("COUNTDOWN_3_MIN_PREP_10_MIN_POKER", "countdown_3_min_prep_10_min_poker.mp3");
		soundFilesMap.put("COUNTDOWN_3_MIN_PREP_3_MIN_ALL_UP", "countdown_3_min_prep_3_min_all_up.mp3");
		soundFilesMap.put("COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP", "countdown_1_min_prep_3_min_all_up.mp3");
		soundFilesMap.put("COUNTDOWN_30_SEC_LANDING", "30_sec_landing.mp3");
		soundFilesMap.put("A", "A.mp3");
		soundFilesMap.put("B", "B.mp3");
		soundFilesMap.put("C", "C.mp3");
		soundFilesMap.put("D", "D.mp3");
		soundFilesMap.put("E", "E.mp3");
		soundFilesMap.put("F", "F.mp3");
		soundFilesMap.put("G", "G.mp3");
		soundFilesMap.put("H", "H.mp3");
		soundFilesMap.put("I", "I.mp3");
		soundFilesMap.put("J", "J.mp3");
		soundFilesMap.put("DESCRIPTION_TASK_A_LAST_FLIGHT", "description_task_A_last_flight.mp3");
		soundFilesMap.put("DESCRIPTION_TASK_B_LAST_TWO_4_MIN", "description_task_B_last_two_4min.mp3");
		soundFilesMap.put("DESCRIPTION_TASK_B_LAST_TWO_3_MIN", "description_task_B_last_two_3min.mp3");
		soundFilesMap.put("DESCRIPTION_TASK_C_ALL_UP_3_FLIGHTS", "description_task_C_all_up_3_flights.mp3");
		soundFilesMap.put("DESCRIPTION_TASK_C_ALL_UP_4_FLIGHTS", "description_task_C_all_up_4_flights.mp3");
		soundFilesMap.put("DESCRIPTION_TASK_C_ALL_UP_5_FLIGHTS", "description_task_C_all_up_5_flights.mp3");
		soundFilesMap.put("DESCRIPTION_TASK_D_LADDER", "description_task_D_ladder.mp3");
		soundFilesMap.put("DESCRIPTION_TASK_E_POKER", "description_task_E_poker.mp3");		
		soundFilesMap.put("DESCRIPTION_TASK_F_3_OF_6", "description_task_F_3_of_6.mp3");
		soundFilesMap.put("DESCRIPTION_TASK_G_5X2", "description_task_G_5x2.mp3");		
		soundFilesMap.put("DESCRIPTION_TASK_H_1_2_3_4", "description_task_H_1_2_3_4.mp3");
	}

	/**
	 * Rebuilds the playlist from scratch: header comments, then for each round and each group a
	 * silence block, a comment header, round, heat and group-letter announcements, optional pilot
	 * names and the task's own sound keys.
	 */
	public void generatePlaylist()
	{
		ArrayList<String> playList = new ArrayList<String>();
		
		// Trimmed texts are cached before any lookup, since getPlaylistFileEntry prefixes
		// soundFilesDirName.
		soundFilesDirName = this.txtSoundFilesDir.getText().trim();
		pilotFilesDirName = this.txtPilotNameFilesDir.getText().trim();
		pilotNamePattern = this.txtPilotNamePattern.getText().trim();

		// The competition name line appears only when a name is set.
		if (editor.competition.getCompetitionName() != null) {
			playList.add("# "+editor.competition.getCompetitionName());
		}
		playList.add("# Playlist generated " + new Date(System.currentTimeMillis()));

		int nRounds = editor.competition.getNumberOfRounds();
		for (int roundIndex = 0; roundIndex < nRounds; roundIndex++) {
			// Fetched once per round and reused for every group of that round.
			String[] taskPlayList = editor.competition.getRoundTask(roundIndex).getPlaylist();
			
			// Together with the group check below, this puts exactly silenceMinutes entries
			// between any two consecutive groups; with 2 rounds of 2 groups and 2 minutes there
			// are 3 gaps and 6 silence lines.
			if (roundIndex > 0) {
				for (int i = 0; i < silenceMinutes; i++) {
					playList.add(getPlaylistFileEntry("SILENCE_1_MINUTE"));
				}
			}

			// Groups are numbered from 1, so group - 1 indexes groupLetters.
			int nGroups = editor.competition.getGroupCount(roundIndex);
			for (int group = 1; group <= nGroups; group++) {
				
				if (group > 1) {
					for (int i = 0; i < silenceMinutes; i++) {
						playList.add(getPlaylistFileEntry("SILENCE_1_MINUTE"));
					}
				}
				
				// Lines beginning with # are comments in an m3u file, so players skip these
				// headers.
				playList.add("#");
				playList.add("# ROUND " + (roundIndex + 1) + ", GROUP " + group);
				playList.add("# "+editor.competition.getRoundTask(roundIndex).getDescription());
				playList.add("#");

				// ROUND comes from AudioConstants and holds keys for 30 rounds; a later round gets
				// a key with no file mapping, listed as a comment.
				playList.add(getPlaylistFileEntry(roundIndex < ROUND.length ? ROUND[roundIndex] : "ROUND_" + (roundIndex + 1)));
				playList.add(getPlaylistFileEntry("HEAT"));
				// A letter without a map entry yields a KEY not found comment line rather than a
				// file.
				playList.add(getPlaylistFileEntry(Competition.groupLetters.get(group - 1)));
				
				// Reads the checkbox directly each run rather than a cached flag.
				if (this.chkAddPilotNames.isSelected()) {
					// Competitors of this group in this round; null slots are skipped.
					CompetitorGroup compGroup = new CompetitorGroup(editor.competition, group, roundIndex);
					int nPilots = compGroup.getCompetitorCount();
					for (int i = 0; i < nPilots; i++) {
						Competitor comp = compGroup.getCompetitor(i);
						if (comp != null) {
							String firstName = comp.getProperty(Competitor.FIRST_NAME);
							String lastName = comp.getProperty(Competitor.LAST_NAME);
							// Each occurrence of FIRSTNAME and LASTNAME in the pattern is replaced
							// by the name as written.
							String pilotName = pilotNamePattern.replace("FIRSTNAME", firstName).replace("LASTNAME", lastName);
							// Pilot files bypass the key map, so their names are never checked;
							// with a directory "names", first name F and last name L the default
							// pattern gives names + separator + "F-L.wav".
							if (pilotFilesDirName != null && pilotFilesDirName.length() > 0) {
								pilotName = pilotFilesDirName + File.separator + pilotName;
							}
							playList.add(pilotName);
						}
					}
				}

				// The warning block is written for each group, in place of its task entries.
				if (taskPlayList == null || taskPlayList.length == 0) { // older data files have no playlist for the task
					playList.add("#############################################################################");
					playList.add("# WARNING: playlist cannot be correctly generated for old MeldeDex data files!");
					playList.add("# Task specific sound files are not listed here.");
					playList.add("#############################################################################");
				}
				else {
					// Each task key goes through the same lookup, so unknown keys show up as
					// comment lines.
					for (int i = 0; i < taskPlayList.length; i++) {
						playList.add(getPlaylistFileEntry(taskPlayList[i]));
					}
				}
			}
		}
		
		// A newline follows every line, including the last one.
		playlistText.setText(null);
		for (String line : playList) {
			playlistText.append(line);
			playlistText.append("\n");
		}
		// Moving the caret to the start scrolls the view back to the top after appending.
		playlistText.setCaretPosition(0);
	}
	
	/**
	 * Returns the mapped file name; an unknown key gives an unprefixed comment line, and for
	 * example HEAT with directory "sounds" gives "sounds" + separator + "heat.mp3".
	 */
	private String getPlaylistFileEntry(String key)
	{
		String txt = soundFilesMap.get(key);
		if (txt == null) {
			return "# KEY not found: " + key;
		}
		// A non-empty directory is joined onto the file name.
		if (soundFilesDirName != null && soundFilesDirName.trim().length() > 0) {
			txt = soundFilesDirName + File.separator + txt;
		}
		return txt;
	}
	
	/**
	 * Starts from the working directory rather than editor.currentDir and leaves currentDir
	 * unchanged; on approval the absolute path fills the field and the playlist is regenerated,
	 * while cancelling changes nothing.
	 */
	public void browseSoundFilesDir()
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Select directory with audio files");
		fileChooser.setCurrentDirectory(new File("."));
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setAcceptAllFileFilterUsed(false);

		int returnVal = fileChooser.showDialog(this, "Select directory with audio files");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			txtSoundFilesDir.setText(file.getAbsolutePath());
			generatePlaylist();
		}
	}	
	/**
	 * Unlike the sound directory chooser, this one starts from editor.currentDir and stores the
	 * chooser's directory back into it.
	 */
	public void browsePilotNameFilesDir()
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Select directory with pilot name audio files");
		fileChooser.setCurrentDirectory(editor.currentDir);
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setAcceptAllFileFilterUsed(false);

		int returnVal = fileChooser.showDialog(this, "Select directory with pilot name audio files");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			editor.currentDir = fileChooser.getCurrentDirectory();
			File file = fileChooser.getSelectedFile();
			txtPilotNameFilesDir.setText(file.getAbsolutePath());
			generatePlaylist();
		}
	}
	/**
	 * Proposes a file name only on the first save, from the loaded data file with .f3k replaced by
	 * .m3u, for example data.f3k becomes data.m3u.
	 */
	private void browseSavePlaylist()
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Select file name for saving the playlist");
		fileChooser.setFileFilter(m3uFilter);
		fileChooser.setCurrentDirectory(editor.currentDir);
		if (playListFile == null && editor.loadedFile != null) {
			playListFile = new File( editor.loadedFile.getName().replace(".f3k", ".m3u") );
		}
		fileChooser.setSelectedFile(playListFile);
		int returnVal = fileChooser.showDialog(this, "Save playlist");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			editor.currentDir = fileChooser.getCurrentDirectory();
			playListFile = fileChooser.getSelectedFile();
			if (playListFile == null) {
				return;
			}

			// When the extension F3kFileFilter reports is not m3u in any case, .m3u is appended to
			// the full path, so list.txt becomes list.txt.m3u.
			if (!F3kFileFilter.getExtension(playListFile).equalsIgnoreCase("m3u")) {
				playListFile = new File(playListFile.getAbsolutePath() + ".m3u");
			}

			// Any reply other than Yes, including closing the prompt, aborts without writing.
			if (playListFile.exists()) {
				int reply = JOptionPane.showConfirmDialog(this, "File \"" + playListFile.getName()
							+ "\" exists.\nDo you want to overwrite it?", "File exists", JOptionPane.YES_NO_OPTION);
				if (reply != JOptionPane.YES_OPTION) {
					return;
				}
			}
			
			// The stream is closed by try-with-resources; getBytes encodes the text with the
			// platform default charset.
			try (java.io.FileOutputStream fs = new java.io.FileOutputStream(playListFile)) {
				fs.write(playlistText.getText().getBytes());
			} catch (java.io.IOException ex) {
				JOptionPane.showMessageDialog(this, "Failed when writing to file \"" + playListFile.getName()
						+ "\":" + "\n\n" + ex.getLocalizedMessage());				
			}
		}
	}
}
