/*
 * Builds the program's main Swing window around one Competition model, which six editor panels
 * show as tabs and which every print and export command reads. The model is created new or read by
 * Java object deserialization, then handed to each panel through fireChangeEvent. Saving
 * serializes it back and clears its changes flag, which the exit, new and open commands check
 * first. Each print command passes a Printable to printData, which counts pages by calling print
 * with a null Graphics, so each layout repeats its arithmetic but guards every drawing call.
 * Exports write a panel's table model as separated text.
 */
package meldedex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/********************************************************************************
 * Main routine for the MeldeDex program.
 * Presents a main window with JTabbedPane for keeping the competition data.
 * Includes menus for loading/saving data, and for printing/exporting.
 *
 ********************************************************************************/

public class MeldeDex extends JFrame
{
	// Font selection for printed pages
	private static Font fontPlain12pt  = new Font ( "Serif",      Font.PLAIN, 12 );
	private static Font fontBold12pt   = new Font ( "Serif",      Font.BOLD,  12 );
	/**
	 * Starts as a plain bold copy. The constructor replaces this static field with an underlined
	 * derivative, so the underline only exists once a MeldeDex has been constructed.
	 */
	private static Font fontBoldUnderlined12pt = new Font ( "Serif",      Font.BOLD,  12 );  // will be underlined
	private static Font fontPlain10pt  = new Font ( "Serif",      Font.PLAIN, 10 );
	private static Font fontBold10pt   = new Font ( "Serif",      Font.BOLD,  10 );
	private static Font fontPlain8pt   = new Font ( "Serif",      Font.PLAIN, 8 );
	private static Font fontBold8pt    = new Font ( "Serif",      Font.BOLD,  8 );

	private final JMenuBar mainMenuBar = new JMenuBar();
	/**
	 * Replaced as a whole by createNewCompetition and loadFromFile. The panels keep their own
	 * reference until fireChangeEvent passes them the new object, so code that replaces this field
	 * must call fireChangeEvent afterwards.
	 */
	public  Competition competition;
	/**
	 * Holds the editor panels in construction order. fireChangeEvent and fireDataChangeEvent walk
	 * this list, so a panel left out of it would never see a new, reloaded or edited Competition.
	 */
	private ArrayList<AbstractMeldeDexEditorPanel> editorPanels;
	private AbstractMeldeDexEditorPanel registrationPane;
	private AbstractMeldeDexEditorPanel tasksPane;
	private AbstractMeldeDexEditorPanel startListPane;
	private AbstractMeldeDexEditorPanel groupsPane;
	private AbstractMeldeDexEditorPanel timesPane;
	private AbstractMeldeDexEditorPanel totalPane;
	
	private JTabbedPane tabbedPane;
	/**
	 * Target of the Save command. It is null for a competition that was never saved or loaded, and
	 * in that case save falls through to saveAs. It is set after a successful load and after Save
	 * As.
	 */
	public  File loadedFile;
	private Image f3kIcon;
	private Image f3kLogo;
	/**
	 * Created on the first print and then reused. Together with format, this means a page setup
	 * accepted in one print run becomes the starting setup of the next.
	 */
	private PrinterJob printerJob;
	private JLabel lblCompName;
	private JTextField txtCompName;
	private F3kFileFilter f3kFilter;
	private F3kFileFilter csvFilter;
	private F3kFileFilter txtFilter;
	/**
	 * Start directory for every file chooser. It is updated after each approved chooser, and from
	 * the parent of a command-line file that exists.
	 */
	public  File currentDir;
	private PageFormat format;

    /**
     * Created lazily by the Tools menu action and kept, so later uses show the same dialog again.
     */
    protected PlaylistDialog playlistDialog;


    /************************************************************************
     * Main method
     ************************************************************************/
    
    public static void main (String[] args)
    {
        // An optional first argument names a competition file to open at startup; any further
        // arguments are ignored.
        String fName = null;
        if (args.length > 0)
           fName = args[0];
        new MeldeDex(fName);
    }
	
    /************************************************************************
     * Constructor.
     * Creates the main window of the program.
     ************************************************************************/
    
	public MeldeDex (String fName)
	{
		// Make the 12pts bold font underlined
		Map<TextAttribute, Object> map = new Hashtable<TextAttribute, Object>();
		// Deriving with this attribute map adds a one-pixel low underline to the bold 12-point
		// font. The score cards use it for the Pilot, Group and Penalty write-in lines.
		map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
		fontBoldUnderlined12pt = fontBoldUnderlined12pt.deriveFont(map);
		
		// Set up Swing custom components		
		super.setTitle("MeldeDex");
		// Both images are resolved as resources relative to the MeldeDex class's package. The
		// first becomes the window icon, and the second is painted in the About dialog.
		URL imgURL = MeldeDex.class.getResource("f3k_logo.png");
		f3kIcon = new ImageIcon(imgURL).getImage();
		super.setIconImage(f3kIcon);
		imgURL = MeldeDex.class.getResource("meldedex.png");
		f3kLogo = new ImageIcon(imgURL).getImage();
		lblCompName = new JLabel("Competition:");
		txtCompName = new JTextField();
		// On every key release, the trimmed field text is copied into the model and the data is
		// marked changed. The exit, new and open commands then prompt before discarding it.
		txtCompName.addKeyListener(new KeyListener()
		{
			public void keyTyped(KeyEvent e) {}

			public void keyPressed(KeyEvent e) {}

			public void keyReleased(KeyEvent e)
			{
				competition.setCompetitionName(txtCompName.getText().trim());
				competition.setChangesMade(true);			
			}
		});
		// The menu is built before the model exists. This works because every action reads
		// competition only when it is invoked, not when it is created.
		createMenuBar();

		// Initialize the main model for all data related to a competition.
		competition = new Competition(this);
		
		// Three filters are shared by all file choosers: the f3k filter for open and save, and the
		// csv and txt filters for exports. chooseFileExport compares the chooser's selected filter
		// against these fields by identity.
		f3kFilter = new F3kFileFilter("f3k", "MeldeDex files (.f3k)");
		csvFilter = new F3kFileFilter("csv", "Comma separated value files (.csv)");
		txtFilter = new F3kFileFilter("txt", "Text files (.txt)");
		
		// Initialize all the editor panes.
		editorPanels = new ArrayList<AbstractMeldeDexEditorPanel>();
		
		// Each panel is constructed with the initial Competition. Models that replace it later
		// reach the panels only through fireChangeEvent.
		registrationPane = new RegistrationPane(competition);
		editorPanels.add(registrationPane);
		
		tasksPane = new TasksPane(competition);
		editorPanels.add(tasksPane);
		
        startListPane = new StartListPane(competition);
        editorPanels.add(startListPane);
		
        groupsPane = new GroupsPane(competition);
		editorPanels.add(groupsPane);

        timesPane = new RoundScoresPane(competition);
        editorPanels.add(timesPane);

		totalPane = new TotalScoresPane(competition);
		editorPanels.add(totalPane);

        // The tab order differs from the editorPanels order: Flight Matrix comes before Start List
        // here. A tab index therefore cannot be used to index editorPanels.
        tabbedPane = new JTabbedPane();
	    tabbedPane.addTab("Pilot List",    registrationPane);
		tabbedPane.addTab("Task List",     tasksPane);
		tabbedPane.addTab("Flight Matrix", groupsPane);
		tabbedPane.addTab("Start List",    startListPane);
		tabbedPane.addTab("Round Scores",  timesPane);
		tabbedPane.addTab("Total Scores",  totalPane);

		// Row 0 holds the label, and a name field that takes all horizontal growth through weightx
		// 1.0. Row 1 holds the tabs, spanning both columns and taking all extra space in both
		// directions.
		JPanel contentPane = new JPanel(new GridBagLayout());
		contentPane.add(lblCompName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
		    GridBagConstraints.WEST,       GridBagConstraints.NONE,       new Insets(3, 10, 3,  3), 0, 0));
		contentPane.add(txtCompName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
		    GridBagConstraints.WEST,       GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 10), 0, 0));
		contentPane.add(tabbedPane,  new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
		    GridBagConstraints.CENTER,     GridBagConstraints.BOTH,       new Insets(3, 3,  3, 3),  0, 0));
		contentPane.setOpaque(true);
		super.setContentPane(contentPane);		
		super.setSize(950, 600);
		super.setLocationRelativeTo(null);
		super.setVisible(true);
		// Closing the window does nothing by itself. The listener routes the close to
		// exitApplication, which can cancel it after the save prompt.
		super.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				exitApplication();
			}
		});
		// A file named on the command line is read later on the event thread through invokeLater,
		// after the window is visible, so any error dialog has a shown parent. A missing file
		// leaves currentDir unchanged, and its read fails with an IOException that is reported
		// like any other read error.
		if (fName != null)
		  {
		    File file = new File(fName);
		     if(file.exists())
		        currentDir = file.getParentFile();
	        SwingUtilities.invokeLater(new Runnable()
	        {
	            public void run()
	            {
	                try
                    {
                        loadFromFile(file);
                    }
                    catch (IOException ex)
                    {
                        JOptionPane.showMessageDialog(MeldeDex.this,
                            "Failed when trying to read file \"" + (file.getName()) +
                            "\"\nError message:\n\n\"" + ex.getLocalizedMessage() + "\"",
                            "Error reading data file", JOptionPane.ERROR_MESSAGE);
                    }
	            }
	        });
		}
	 }


    /************************************************************************
     * Prompt to save data and then terminate the program.
     ************************************************************************/
    
	private void exitApplication()
	{
		// Only unsaved changes lead to the prompt. Yes saves to loadedFile, or through saveAs when
		// there is none. Cancel keeps the program running, and No goes straight to exit.
		if (competition.changesMade())
		{
			int reply = JOptionPane.showConfirmDialog(this,
					"You are about to close your data.\nSave changes before closing?",
					"Save data?", JOptionPane.YES_NO_CANCEL_OPTION);
			
			if (reply == JOptionPane.YES_OPTION)
			{
				// save clears the changes flag only after a successful write. A flag still set
				// here means the write failed or the Save As chooser was dismissed, and returning
				// then keeps the data open instead of exiting.
				save(loadedFile);
				if (competition.changesMade())
					return;
			}
			else if (reply == JOptionPane.CANCEL_OPTION)
			{
				return;
			}
		}
		
		// User elected to close without saving, or data were saved
		System.exit(0);
	}

	/**
	 * Print Preparation
	 */
	
	private void printData(Printable printer)
	{
		// Every print command passes through here, so all layouts are refused while the competitor
		// list is empty, including the ones driven by rounds.
		if (competition.getCompetitorCount() == 0)
		{
			JOptionPane.showMessageDialog(this, "You have no competition data to print.",
					"No competition data", JOptionPane.ERROR_MESSAGE);
			return;
		}

	    // The job and the page format are created once and kept in fields. Later print runs start
	    // from the page setup the user accepted last time.
	    if (printerJob == null)
	        printerJob = PrinterJob.getPrinterJob();

	    if (format == null)
	        format = printerJob.defaultPage(new PageFormat());

	    try
	    {
	        // getPrintService is called only to find out whether a print system is reachable. The
	        // returned service is discarded.
	        printerJob.getPrintService();
	    }
	    catch (Exception ex)
	    {
	        JOptionPane.showMessageDialog(this,
	            "Unable to get Print Service. Verify that Print Service is running.",
	            "Printing Error", JOptionPane.ERROR_MESSAGE);
	        return;
	    }

	    // Call print Dialog Window
	    
	    PageFormat pf = printerJob.pageDialog(format);
	    // pageDialog returns the very same object when the user cancels and a new one when they
	    // accept, so an identity test tells the two apart. On cancel nothing is printed and format
	    // keeps the earlier setup.
	    if (pf == format) return;
	    format = pf;
	    
	    // The page count is found by rendering pages 0, 1, 2 and so on with a null Graphics until
	    // the Printable answers NO_SUCH_PAGE, with a cap of 999. Every page uses the accepted
	    // format pf and the same Printable object.
	    Pageable myPages = new Pageable()
	    {
	        public int getNumberOfPages()
	        {
                int nPages = 0;
	            while (nPages < 999)
	            {
	                try
                    {
                        int rc = printer.print(null, pf, nPages);
                        if (rc == Printable.NO_SUCH_PAGE)
                            break;
                    }
                    catch (PrinterException ex)
                    {
                    }
	                nPages++;
	            }
	            return nPages;
	        }
	        public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException
	        {
	            return pf;
	        }
	        public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException
	        {
	            return printer;
	        }
	    };

	    // The job must receive the Pageable before the print dialog opens. This lets the dialog
	    // show the counted page range.
	    printerJob.setPageable(myPages);
	    boolean doPrint = printerJob.printDialog();

	    // Print using pageable
	    
	    if (doPrint)
	    {
	        try
            {
	            // Holds the Printable's monitor, the same lock its synchronized print method
	            // takes, for the whole job.
	            synchronized (printer) {
	                printerJob.print();
	            }
            }
            catch (PrinterException ex)
            {
                JOptionPane.showMessageDialog(this,
                    "Failed to print data:\n\n" + ex.getLocalizedMessage(),
                    "Print error", JOptionPane.ERROR_MESSAGE);
            }
	    }
	}


    /************************************************************************
     * Flight matrix printing.
     ************************************************************************/
	
	public void printFlightMatrix()
	{
	    printData(new Printable()
	    {
	        // Lays the matrix out from page 0 on every call and draws only the rows that fall on
	        // the requested page. Page n is therefore found by walking through all earlier pages
	        // without drawing them.
	        public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException
	        {
	            float fontSize      = fontPlain10pt.getSize2D();
	            float charWidth     = 0.5f * fontSize;
                // The last table-model column is not printed.
                int   colCount      = groupsPane.getTableModel().getColumnCount()-1;
	            int   rowHeight     = (int)(1.1f * fontSize);
                float topMargin     = 10;
                float bottomMargin  = 10;
                float y0            = topMargin + rowHeight;
                float leftMargin    = 50f;
	            float x0, y;

	            Graphics2D g2d = (Graphics2D)g;
	            int height = (int)pf.getImageableHeight();

	            // Up to 20 columns print in the page's own orientation. Wider matrices are turned
	            // a quarter turn: the origin moves to the right edge of the imageable area and is
	            // rotated by 90 degrees, so the imageable width becomes the usable height. The
	            // left margin shrinks to 20 points above 20 columns and to 0 above 30.
	            if (colCount <= 20)
	            {
    	            if (g != null) g2d.translate(pf.getImageableX(), pf.getImageableY());
	            }
	            else
	            {
	                leftMargin = 20f;
	                if (colCount > 30) leftMargin = 0f;
	                height = (int)pf.getImageableWidth();
	                if (g != null) g2d.translate(pf.getImageableX()+height, pf.getImageableY());
	                if (g != null) g2d.rotate(Math.PI/2);
	            }

	            y           = y0;
	            x0          = leftMargin;

	            // Widths are counted in characters of 5 points, half the 10-point font size. The
	            // first column gets 20 characters (100 points) and every other column 3 (15
	            // points). With 25 printed columns, a row spans 100 + 24 × 15 = 460 points.
	            int[] columnWidthChars  = new int[colCount];
	            Arrays.fill(columnWidthChars,  3);
	            columnWidthChars[0]     = 20;
	            
	            // rowIx and pageCount carry the layout across pages inside a single call. The
	            // outer loop runs once per page until it reaches the requested one.
	            int rowIx = 0;
	            int pageCount = 0;
	            while (true)
	            {
                    // Print title on page 1, if any

	                if ( pageCount == 0 &&
                         competition.getCompetitionName() != null &&
	                     competition.getCompetitionName().length() > 0 )
    	            {
                        // The title is drawn only on page 0. Its space, rowHeight + 5, is reserved
                        // whenever pageCount is 0 whatever page is requested, so the row split is
                        // identical on every call.
                        if ((page == 0) && (g != null))
                        {
                            g.setFont(fontBold10pt);
                            String title = competition.getCompetitionName() + " - Flight Matrix";
                            g.drawString(title, (int)x0, (int)y);
                        }
                        y += (rowHeight + 5);
    	            }
	                // y1 is the baseline of the previous line, which is the top end of the
	                // vertical grid lines drawn for the current row.
	                float y1 = y - rowHeight;
	                
	                int row0 = rowIx;
	                if (g != null) g.setFont(fontBold10pt);
	                // header is set again on each page, so the column names repeat at the top of
	                // every page.
	                boolean header=true;
	                while (rowIx < groupsPane.getTableModel().getRowCount())
                    {
                        // A row that would reach the bottom margin starts the next page. y is
                        // reset and rowIx stays on this row, so the row is printed first there.
                        if (y >= height - bottomMargin)
	                    {
	                        y = y0;
	                        break;
	                    }
	                    float  x = x0;
	                    for (int colIx=0; colIx<colCount; colIx++)
	                    {
	                        float colWidth = charWidth * columnWidthChars[colIx];
	                        if (pageCount == page)
	                        {
	                            String s;
	                            if (header)
	                            {
	                                s = groupsPane.getTableModel().getColumnName(colIx);                        
                                    if (g != null) g.drawString(s, (int)x, (int)y);
	                            }
	                            else
	                            {
	                                s = (String)groupsPane.getTableModel().getValueAt(rowIx, colIx);
	                                // Text longer than the column's character count is cut to one
	                                // character fewer plus an ellipsis. With 20 characters, a
	                                // 25-character name keeps (int)(20 − 0.5) = 19 characters
	                                // followed by three dots.
	                                if (s.length() > (colWidth / charWidth))
	                                	s = s.substring(0, (int)((colWidth / charWidth)-.5)) + "...";
                                    if (g != null) g.drawString(s, (int)x, (int)y);
	                            }
	                        }
	                        x += colWidth;
	                    }
	                    // The header pass used no table row, so rowIx is decremented to cancel the
	                    // increment at the bottom of the loop; the first data row is printed next.
	                    // A rule goes under the names, with 2 extra points of space.
	                    if (header)
	                    {
                    		header = false;
                            if (g != null) g.setFont(fontPlain10pt);
	                        if (pageCount == page)
	                            if (g != null) g.drawLine((int)x0, (int)y+3, (int)x, (int)y+3);
	                        y += 2;
	                        rowIx--;	                    	
	                    }
	                    else if (((rowIx+1-row0) >= 3) && (((rowIx+1-row0) % 3) == 0))
	                    {
	                        // Counting from row0, the first row of the page, a rule and 2 extra
	                        // points follow every third data row. With row0 = 0, these are rows 2,
	                        // 5 and 8, where (rowIx + 1 − row0) % 3 == 0.
	                        if (pageCount == page)
	                            if (g != null) g.drawLine((int)x0, (int)y+3, (int)x, (int)y+3);
	                        y += 2;
	                    }

	                    // A vertical line sits 4 points left of each column's right edge and runs
	                    // from the previous baseline to just below this row, so the lines separate
	                    // the columns and close the last one.
	                    if ((pageCount == page) && (g != null))
	                    {
	                        x = x0 - 4;
	                        for (int colW : columnWidthChars)
	                        {
	                            x += (int)(colW*charWidth);
		                        g.drawLine((int)x, (int)y1, (int)x, (int)y+2);
	                        }
	                        g.setColor(Color.BLACK);
	                    }
	                    
	                    y1 = y;
	                    y += rowHeight;
	                    rowIx++;
	                }
	                   
	                // If this is the requested page it exists. If the rows ran out before it was
	                // reached it does not exist. Otherwise the layout continues with the next
	                // page.
	                if (pageCount == page)
	                    return PAGE_EXISTS;
	            	if (rowIx >= groupsPane.getTableModel().getRowCount())
                        return NO_SUCH_PAGE;
	                pageCount++;
	            }
	        }
	    });
	}


    /************************************************************************
     * Total Scores printing.
     ************************************************************************/
	
	public void printTotalScores()
	{
	    printData(new Printable()
	    {
	        // Always printed turned a quarter turn onto the long side, with the imageable width
	        // serving as height and the imageable height as width. Rows that overflow the height
	        // start a new row of pages; columns that overflow the width move to the next page
	        // within that row. The requested page number decides which cells are drawn.
	        @SuppressWarnings("boxing")
            public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException
	        {
	            try
	            {
	                Graphics2D g2d = (Graphics2D)g;

	                int   height         = (int)pf.getImageableWidth();
	                int   width          = (int)pf.getImageableHeight();
	                if (g != null) g2d.translate(pf.getImageableX()+height, pf.getImageableY());
	                if (g != null) g2d.rotate(Math.PI/2);

	                float fontSize       = fontPlain10pt.getSize2D();
	                float charWidth      = 0.5f * fontSize;
	                // The last four table-model columns are not printed.
	                int   colCount       = totalPane.getTableModel().getColumnCount()-4;
	                int   rowHeight      = (int)(1.1f * fontSize);
	                float topMargin      = 10;
	                float bottomMargin   = 10;
	                float y0             = topMargin + rowHeight;
	                float leftMargin     = 20;
	                float rightMargin    = 20;
	                float x0 = leftMargin, x, y;
	                y = y0;

	                // Preliminary calculations for rows wrap

	                int[] columnWidth = new int[colCount];
	                // The printed column width is three fifths of the on-screen preferred width
	                // plus 3 points. A 100-pixel column prints 63 points wide.
	                for (int i=0; i<colCount; i++)
	                    columnWidth[i] = 3*(totalPane.getTable().getColumnModel().getColumn(i).getPreferredWidth())/5 + 3;

	                int pageRow = 0;
	                int pageCol, pageCount = 0;
	                
	                int pagesPerRow = 0;
	                int totalTableWidth = 0;
	                for(int i=0; i < colCount;i++)
	                    totalTableWidth+= columnWidth[i];
	                // An int total divided by a float width gives a float quotient, so ceil really
	                // rounds up. A 900-point table across 730 usable points needs ceil(1.23) = 2
	                // pages per page row.
	                pagesPerRow = (int) Math.ceil(totalTableWidth/(width-leftMargin-rightMargin));

                    // Print title on page 0, if any
                    
                    if ( competition.getCompetitionName() != null &&
                         competition.getCompetitionName().length() > 0 )
                    {
                        // Title space is reserved at the top of the first page row only. Later
                        // page rows restart at y0, and only page 0 draws the name.
                        if ((page == 0) && (g != null))
                        {
                            g.setFont(fontBold10pt);
                            g.drawString(competition.getCompetitionName(), 20, (int)y);
                        }
                        y += (rowHeight + 5);
                    }
                    float y1 = y - rowHeight;
                    
	                boolean header = true;
	                int row0 = 0;
	                // Body of the table
	                for (int rowIx=0; rowIx<totalPane.getTableModel().getRowCount(); rowIx++)
	                {
	                    // Check if running out of the page length
                        if (y >= height - bottomMargin)
	                    {
	                        y = y0;
	                        pageRow++;
	                        header = true;
	                        row0 = rowIx;
	                    }
	                    pageCol = 0;
	                    x = x0;

	                    // A row of the table
	                    for (int colIx=0; colIx<colCount; colIx++)
	                    {
	                        // A column that would cross the right margin moves to the left edge of
	                        // the next page in the same page row, which increments pageCol.
	                        float colWidth = columnWidth[colIx];
	                        
	                        // Check if running out of the page width
	                        if (x + colWidth > (width - rightMargin))
	                        {
	                            x = x0;
	                            pageCol++;
	                        }
	                        // The page number of a cell is pageRow × pagesPerRow + pageCol. With 2
	                        // pages per row, a cell in page row 1 and page column 1 lands on page
	                        // 3.
	                        pageCount = pageRow*pagesPerRow+pageCol;

	                        // If on the right page
	                        if (pageCount == page)
	                        {
	                            if (g != null) 
	                            {
	                            	if (header)
	                            	{
		                                g.setFont(fontBold10pt);
		                                String s = totalPane.getTableModel().getColumnName(colIx);
		                                g.drawString(s, (int)x, (int)y);
		                                g.drawLine((int)x, (int)y + 3, (int)(x + colWidth), (int)y + 3);
	                            	}
	                                else
		                            {
		                                g.setFont(fontPlain10pt);
		                                String s = (String)totalPane.getTableModel().getValueAt(rowIx, colIx);
		                                if (s.length() > (colWidth / charWidth))
		                                {
		                                	s = s.substring(0, (int)((colWidth / charWidth)-.5)) + "...";
		                                }
		                                // A value wrapped in parentheses loses the parentheses and
		                                // gets a diagonal stroke across the cell instead. The help
		                                // text describes parenthesised totals as discarded scores.
		                                if (s.startsWith("(") && s.endsWith(")"))
		                                {
		                                	s = s.substring(1, s.length()-1);
		                                	g.drawLine((int)x, (int)y - 6, (int)(x + colWidth - 12), (int)y);
		                                }
		                                g.drawString(s, (int)x, (int)y);

		                                // Every third data row of a page, counted from row0, gets
		                                // a rule under each of its cells.
		                                if (((rowIx+1-row0) >= 3) && (((rowIx+1-row0) % 3) == 0))
		    	                            g.drawLine((int)x, (int)y + 3, (int)(x + colWidth), (int)y + 3);
		                            }
	                            }

	                            // Separators are drawn only between columns, 4 points left of each
	                            // column after the first on the page.
	                            if (x > x0)
	                                if (g != null) g.drawLine((int)(x - 4), (int)y1, (int)(x - 4), (int)y+2);
		                    }
	                        
	                        x += colWidth;
	                    }

	                    // As in the flight matrix, the header pass consumes no row, so rowIx is
	                    // stepped back to repeat this row as data.
	                    if (header)
	                    {
                    		header = false;
	                        y += 2;
	                        rowIx--;	                    	
	                    }
	                    else if (((rowIx+1-row0) >= 3) && (((rowIx+1-row0) % 3) == 0))
	                        y += 2;
	                    
	                    y1 = y;
	                    y += rowHeight;
	                }
	                
	                // Whether a page exists depends only on how many page rows the layout used.
	                // With pagesPerRow 2 and two page rows (pageRow ends at 1), pages 0 to 3
	                // exist, and page 4 gives NO_SUCH_PAGE because 5 > 4.
	                if (page+1 > (pageRow+1)*pagesPerRow)
	                    return NO_SUCH_PAGE;
	                else
	                    return PAGE_EXISTS;
	            }
	            catch (Exception e)
	            {
	            	// A runtime failure is shown to the user, logged, and converted to a
	            	// PrinterException, the only checked exception print may throw.
	            	JOptionPane.showMessageDialog(MeldeDex.this, e.getMessage());
	                e.printStackTrace();
	                throw new PrinterException(e.getMessage());
	            }
	        }
	    });
	}

	/************************************************************************
     * Pilot score cards printing, cardsPerPage cards on each page.
     * One set of pages per round.
     ************************************************************************/
    
    public void printScoreCards(final int cardsPerPage)
	{
	    printData(new Printable()
	    {
	        // Pages run through all rounds for one block of competitors before the next block
	        // starts. With 3 rounds, 20 competitors and 8 cards per page, ceil(20 / 8) = 3 blocks
	        // give 9 pages.
	        public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException
	        {
	            // One card per competitor and round
	            
	            int roundCount = competition.getNumberOfRounds();
	            int pageCount = roundCount * (int)Math.ceil((double)competition.getCompetitorCount() / cardsPerPage);
	            if (page >= pageCount)
	                return NO_SUCH_PAGE;

	            // The orientation is set on the passed format before its imageable size is read.
	            // Four cards print landscape; every other count prints portrait.
	            if (cardsPerPage == 4)
	                pf.setOrientation(PageFormat.LANDSCAPE);
	            else
	                pf.setOrientation(PageFormat.PORTRAIT);
	            
	            int width  = (int)pf.getImageableWidth();
	            int height = (int)pf.getImageableHeight();

	            Graphics2D g2d = (Graphics2D)g;
	            if (g != null) g2d.translate(pf.getImageableX(), pf.getImageableY());
	            
	            Font font       = fontPlain12pt;
	            int  rowHeight  = (int)(1.2f * font.getSize2D());
	            // With 8 cards the page is 2 columns by 4 rows, with 6 it is 2 by 3, and with 4 it
	            // is 2 by 2. Two cards stack in one column of two rows.
	            int  nCols      = 2;  // 2 cards side by side
	            int  nRows      = cardsPerPage/2;
	            if (cardsPerPage == 2)
	            {
	                nCols = 1;  // 1 card one top of another
	                nRows = 2;
	            }
	            int  cardWidth     = width  / nCols;
	            int  cardHeight    = height / nRows;
	            int  xOffset, yOffset, compIx, roundIx;
	            // roundIx is page % roundCount and the block is page / roundCount. Page 4 with 3
	            // rounds prints round index 1, shown as Round 2, for competitors 8 to 15.
	            roundIx   = page % roundCount;
	            for (int card=0; card<cardsPerPage; card++)
	            {
	                // Card positions past the last competitor become −1, which prints a blank card
	                // with write-in lines.
	                compIx = (card + cardsPerPage*(page/roundCount));
	                if (compIx >= competition.getCompetitorCount())
	                    compIx = -1;    // will result in an empty card to be printed 
	                // Cards in the second half are drawn at the same left-column coordinates after
	                // the page is rotated 180 degrees about its far corner. This puts them in the
	                // right column, upside down. Two cards get no rotation and stack through card
	                // % nRows.
	                if ((card == (cardsPerPage/2)) && (cardsPerPage > 2))
	                {
	            // flip deck over to print second row upside down
	                    if (g != null) g2d.translate(cardWidth*nCols, cardHeight*nRows);
	                    if (g != null) g2d.rotate(Math.PI);
	                }
	                
	                int row = card%nRows;
	                xOffset = 0;
	                yOffset = row * cardHeight;

	                // The frame sits 1 point in from the left and 2 from the top, and is slightly
	                // smaller than the cell so neighbouring frames do not overlap.
	                if (g != null) g.drawRect(1+xOffset, 2+yOffset, cardWidth-5,
	                              cardHeight-4);

	                xOffset += 20;
					int yShift;
	                // Tall cards push their content down by cardHeight / 5 − 35 points. A
	                // 324-point card shifts by 29 points, and cards 175 points tall or less do not
	                // shift. When the shift is positive, the competition name and the signature
	                // lines subtract it again so they stay near the card's top and bottom edges.
	                yShift = cardHeight/5-35;
	                yOffset += (yShift > 0) ? yShift : 0;
	                String compName = competition.getCompetitionName();
	                if (compName == null)
	                	compName = "";

	                // Cut short descriptions to prevent overlapping
	                
	                float fontSize = fontPlain8pt.getSize2D();
	                // A string is cut when its length times 8 points exceeds 2 × cardWidth / 1.1.
	                // A 270-point card allows (int)(490.9 / 8) = 61 characters before the
	                // ellipsis.
	                if (compName.length()*fontSize > (2*cardWidth/1.1))
	                	compName = compName.substring(0, (int)(2*cardWidth/1.1/fontSize)) + "...";

	                // Blank cards show an underlined Pilot label padded with spaces, so the
	                // underline serves as a write-in line.
	                String name  = "Pilot:                                                    ";
	                String groupString = "";
	                if (compIx >= 0)
	                {
	                    name = competition.getCompetitor(compIx).getFullName();

						int group = competition.getCompetitor(compIx).getGroup(roundIx);
	                	groupString = "" + group;
	                	// With letter group names, group 1 maps to the first entry of
	                	// Competition.groupLetters, group 2 to the second, and so on.
	                	if (competition.useLetterGroupNames())
	                  	{
	                		groupString = Competition.groupLetters.get(group - 1);
	               	}
	                }
					String task      = competition.getRoundTask(roundIx).getDescription();
					// Optional hints for the boxes, taken from the round's task. Boxes beyond the
					// length of the array stay unlabelled, and a null array labels none.
					String [] textTips = competition.getRoundTask(roundIx).getScoreCardTextTips();
					
	                if (g != null)
	                {
	                    g.setFont(fontBold8pt);
	                    g.setColor(Color.LIGHT_GRAY);
	                    g.drawString(compName, xOffset + cardWidth/10, yOffset+15 - (yShift > 0 ? yShift : 0));
	                    g.setColor(Color.BLACK);
	                    g.setFont(fontBoldUnderlined12pt);
	                    g.drawString(name, xOffset + cardWidth/10, yOffset+15 + rowHeight*1);
	                    g.setFont(fontBold12pt);
	                    g.drawString("Round:  " + (roundIx+1)           , xOffset + cardWidth/10, yOffset+20 + rowHeight*2);
	                    g.drawString("Group:  " + groupString      , xOffset + cardWidth/2, yOffset+20 + rowHeight*2);
	                    g.setFont(fontPlain8pt);

	                    // Cut short descriptions to prevent overlapping
	                    float taskFontSize = fontPlain8pt.getSize2D();
	                    if (task.length()*taskFontSize > (2*cardWidth/1.1))
	                    	task = task.substring(0, (int)(2*cardWidth/1.1/taskFontSize)) + "...";
	                    
	                    g.drawString(task,
	                        xOffset + cardWidth/10, yOffset+20+rowHeight*3);
	                }
	                    
	                // Print 8 score boxes
	                
	                int xr = xOffset + cardWidth / 10;
	                int yr = yOffset + rowHeight*5 - cardHeight / 6;
	                // The eight boxes form two rows of four. At c = 0 and c = 4, where c & 3 is 0,
	                // x returns to the left edge and y moves down by cardHeight / 6 − 3. With
	                // rowHeight 14, the first box row starts 67 points below yOffset.
	                for (int c=0; c<8; c++)
	                {
	                    if ((c & 3) == 0)
	                    {
	                        xr = xOffset + cardWidth / 10;
	                        yr += (cardHeight / 6) - 3;
	                    }

	                    if (g != null)
	                    {
		                    g.drawRect(xr, yr, cardWidth / 5, cardHeight / 6 - 3);
			                // Hints are drawn in grey, 1 point in from the box's left edge and 8
			                // points below its top, and the colour goes back to black for the next
			                // drawing.
			                if ((textTips != null) && (c < textTips.length))
			                {
			                	g.setFont(fontPlain8pt);
					            g.setColor(Color.GRAY);
					            g.drawString(textTips[c], xr + 1, yr + 8);
					            g.setColor(Color.BLACK);
			                }
	                    }
	                    
	                    xr += (cardWidth / 5);
	                }
	                if (g != null)
	                {
	                    g.setFont(fontBold12pt);
	                    g.drawString("Penalty:_________", xOffset + cardWidth / 10, yr + cardHeight / 6 + rowHeight + 5);
	                }

	                if (g != null)
	                {
	                    g.setFont(fontBold12pt);
	                    
	                    g.drawString("Sign Pilot:________", xOffset + cardWidth / 10, yOffset + cardHeight - 15 - yShift);
	                    g.drawString("Timer:_______", xOffset + cardWidth / 2 + 5, yOffset + cardHeight - 15 - yShift);
	                }
	            }
	            return PAGE_EXISTS;
	        }
	    });
	}

    
    /************************************************************************
     * Official timechecker cards printing. One page per round
     ************************************************************************/
    
    public void printOfficialScoreCards(final int cardsPerPage)
	{
	    printData(new Printable()
	    {
	        // Uses the same card grid as the pilot cards, but one page per round. Every card
	        // leaves the pilot and group blank to be written in, so the competitor count plays no
	        // part.
	        public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException
	        {
	            // Require one page for each round of the contest

	            int roundCount = competition.getNumberOfRounds();
	            int pageCount  = roundCount;
	            if (page >= pageCount)
	                return NO_SUCH_PAGE;

	            if (cardsPerPage == 4)
	                pf.setOrientation(PageFormat.LANDSCAPE);
	            else
	                pf.setOrientation(PageFormat.PORTRAIT);
	            
	            int width  = (int)pf.getImageableWidth();
	            int height = (int)pf.getImageableHeight();

	            Graphics2D g2d = (Graphics2D)g;
	            if (g != null) g2d.translate(pf.getImageableX(), pf.getImageableY());
	            
	            Font font       = fontPlain12pt;
	            int  rowHeight  = (int)(1.2f * font.getSize2D());
	            int  nCols      = 2;  // 2 cards side by side
	            int  nRows      = cardsPerPage/2;
	            if (cardsPerPage == 2)
	            {
	                nCols = 1;
	                nRows = 2;
	            }
	            int  cardWidth     = width  / nCols;
	            int  cardHeight    = height / nRows;
	           	// The page index is used directly as the round index, so page r prints cards for
	           	// round r + 1.
	           	final int roundIx = page;
	            for (int card=0; card<cardsPerPage; card++)
	            {
	                if ((card == (cardsPerPage/2)) && (cardsPerPage > 2))
	                {
	            // flip deck over to print second row upside down
	                    if (g != null) g2d.translate(cardWidth*nCols, cardHeight*nRows);
	                    if (g != null) g2d.rotate(Math.PI);
	                }
	                
	                int row = card%nRows;
	                int xOffset = 0;
	                int yOffset = row * cardHeight;

	                if (g != null) g.drawRect(1+xOffset, 2+yOffset, cardWidth-5,
	                              cardHeight-4);

	                xOffset += 20;
					int yShift;
	                yShift = cardHeight/5-35;
	                yOffset += (yShift > 0) ? yShift : 0;

	                String name  = "Pilot:                                                    ";
	                String groupString = "";

					String task      = competition.getRoundTask(roundIx).getDescription();
					
	                if (g != null)
	                {
	                    g.setFont(fontBoldUnderlined12pt);
	                    g.drawString(name, xOffset + cardWidth/10, yOffset+20 + rowHeight*0);
	                    g.setFont(fontBold12pt);
	                    g.drawString("Round:  " + (roundIx+1)           , xOffset + cardWidth/10, yOffset+25 + rowHeight*1);
	                    g.drawString("Group:  " + groupString      , xOffset + cardWidth/2, yOffset+25 + rowHeight*1);
	                    g.setFont(fontPlain8pt);

	                    // Cut short descriptions to prevent overlapping
	                    float taskFontSize = fontPlain8pt.getSize2D();
	                    if (task.length()*taskFontSize > (2*cardWidth/1.1))
	                    	task = task.substring(0, (int)(2*cardWidth/1.1/taskFontSize)) + "...";
	                    
	                    g.drawString(task,
	                        xOffset + cardWidth/10, yOffset+25+rowHeight*2);
	                }
	                    
	                // Print 8 score boxes
	                
	                int xr = xOffset + cardWidth / 10;
	                // The boxes start one row higher than on the pilot cards, because these cards
	                // have no competition-name line; the 3 extra points offset the first row.
	                int yr = yOffset + rowHeight*4 - cardHeight / 6 + 3;
	                for (int c=0; c<8; c++)
	                {
	                    if ((c & 3) == 0)
	                    {
	                        xr = xOffset + cardWidth / 10;
	                        yr += (cardHeight / 6) - 3;
	                    }
	                    if (g != null) g.drawRect(xr, yr, cardWidth / 5, cardHeight / 6 - 3);
	                    xr += (cardWidth / 5);
	                }
	                if (g != null)
	                {
	                    g.setFont(fontBold12pt);
	                    g.drawString("Penalty:_________", xOffset + cardWidth / 10, yr + cardHeight / 6 + rowHeight + 5);
	                }

	                if (g != null)
	                {
	                    g.setFont(fontBold12pt);
	                    
	                    g.drawString("Official Timechecker:______________", xOffset + cardWidth / 10, yOffset + cardHeight - 15 - yShift);
	                }
	            }
	            return PAGE_EXISTS;
	        }
	    });
	}

    
    /************************************************************************
     * Official timer cards printing. One page with 8 cards per round
     ************************************************************************/
    
    public void printOfficialScoreCards()
	{
	    printData(new Printable()
	    {
	        // Always prints eight cards per page in a fixed 2-by-4 grid, with one page per round.
	        public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException
	        {
	            // Require one page per round

	            int roundCount = competition.getNumberOfRounds();
	            int pageCount  = roundCount;
	            if (page >= pageCount)
	                return NO_SUCH_PAGE;
	            
	            Graphics2D g2d = (Graphics2D)g;
	            // The grid is widened 5 points beyond each imageable edge: 10 points are added to
	            // both dimensions and the origin shifts by −5, so the cards fill slightly more
	            // than the imageable area.
	            int  width  = (int)pf.getImageableWidth()  + 10;
	            int  height = (int)pf.getImageableHeight() + 10;
	            if (g != null) g2d.translate(pf.getImageableX()-5, pf.getImageableY()-5);
	            
	            Font font       = fontPlain12pt;
	            int  rowHeight  = (int)(1.2f * font.getSize2D());
	            int  nCols      = 2;  // 2 cards side by side
	            int  nRows      = 4;
	            int  cardWidth     = width  / nCols;
	            int  cardHeight    = height / nRows;
	            int  xOffset, yOffset, roundIx;
	            roundIx   = page;
	            for (int card=0; card<8; card++)
	            {
	                // card & 1 picks the column and card / 2 the row, so card 5 sits in the right
	                // column of the third row.
	                xOffset = (card&1) * cardWidth;
	                yOffset = ((card&7)/2) * cardHeight;

	                if (g != null) g.drawRect(0+xOffset, 0+yOffset, cardWidth,
	                              cardHeight);

	                xOffset += 25;
	                String name  = "Pilot:                                              ";

					String task      = competition.getRoundTask(roundIx).getDescription();
					
	                if (g != null)
	                {
	                    g.setFont(fontBoldUnderlined12pt);
	                    g.drawString(name, xOffset + cardWidth/10, yOffset+25 + rowHeight*0);
	                    g.setFont(fontBold12pt);
	                    g.drawString("Round:  " + (roundIx+1)           , xOffset + cardWidth/10, yOffset+25 + rowHeight*1);
	                    g.setFont(fontBoldUnderlined12pt);
	                    g.drawString("Group:           "               , xOffset + cardWidth/2 , yOffset+25 + rowHeight*1);
	                    g.setFont(fontPlain8pt);

	                    // Cut short descriptions to prevent overlapping
	                    float taskFontSize = fontPlain8pt.getSize2D();
	                    if (task.length()*taskFontSize > (2*cardWidth/1.1))
	                    	task = task.substring(0, (int)(2*cardWidth/1.1/taskFontSize)) + "...";
	                    
	                    g.drawString(task,
	                        xOffset + cardWidth/10, yOffset+25+rowHeight*2);
	                }
	                    
	                // Print 8 score boxes
	                
	                int xr = xOffset + cardWidth / 10;
	                int yr = yOffset + rowHeight*4 - cardHeight / 6 + 3;
	                for (int c=0; c<8; c++)
	                {
	                    if ((c & 3) == 0)
	                    {
	                        xr = xOffset + cardWidth / 10;
	                        yr += (cardHeight / 6) - 3;
	                    }
	                    if (g != null) g.drawRect(xr, yr, cardWidth / 5, cardHeight / 6 - 3);
	                    xr += (cardWidth / 5);
	                }
	                if (g != null)
	                {
	                    g.setFont(fontBoldUnderlined12pt);
	                    // The Penalty label is padded with spaces under the underlined font,
	                    // forming a write-in line like the Pilot and Group labels above it.
	                    g.drawString("Penalty:              ", xOffset + cardWidth / 10, yr + cardHeight / 6 + rowHeight + 10);
	                }

	                if (g != null)
	                {
	                    g.setFont(fontBold12pt);
	                    
	                    g.drawString("Official Timer:", xOffset + cardWidth / 10, yOffset + cardHeight - 15);
	                }
	            }
	            return PAGE_EXISTS;
	        }
	    });
	}

    
    /************************************************************************
     * Competitor bib numbers printing (one page for one number)
     ************************************************************************/
    
    public void printBibNumbersFullPage()
	{
	    printData(new Printable()
	    {
	        // Prints one page per competitor, numbered by list position as page + 1.
	        public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException
	        {
	            int pageCount  = competition.getCompetitorCount();
	            
	            if (page >= pageCount)
	                return NO_SUCH_PAGE;
	            // During page counting the Graphics is null and the page simply exists, so the
	            // font measurements below run only when actually drawing.
	            if (g == null)
	                return PAGE_EXISTS;

	            Graphics2D g2d = (Graphics2D)g;
	            // Turned a quarter turn like the total scores: the imageable width becomes the
	            // page height used for sizing and the imageable height becomes the width.
	            int    pageHeight     = (int)pf.getImageableWidth();
	            int    pageWidth     = (int)pf.getImageableHeight();
	            g2d.translate(pf.getImageableX()+pageHeight, pf.getImageableY());
	            g2d.rotate(Math.PI/2);
	            
	            int    fontSize;
	            // The name font is a tenth of the height, the number font five sixths, and the
	            // competition-name font a twenty-fifth. Each string is centred horizontally using
	            // the bounds of its TextLayout and placed below the previous one with a gap of a
	            // twenty-fifth or a twentieth of the height.
	            Font   nameFont = new Font ( "Arial Black", Font.BOLD, pageHeight/10);
	            
	            FontRenderContext frc = g2d.getFontRenderContext();
	            TextLayout layout;
	            String nameString = competition.getCompetitor(page).getFullName();
	            layout = new TextLayout(nameString, nameFont, frc);
	            int nameWidth  = (int)layout.getBounds().getWidth();
	            int nameHeight = (int)layout.getBounds().getHeight();
	            int nameX = pageWidth/2-nameWidth/2;
	            int nameY = nameHeight + pageHeight/25;
	            g.setFont(nameFont);
	            g.drawString(nameString, nameX, nameY);

	            fontSize = 5*pageHeight/6;
	            Font  numberFont  = new Font ( "Arial Black", Font.BOLD,  fontSize );
	            String numberString = "" + (page+1);
	            layout = new TextLayout(numberString, numberFont, frc);
	            int numberWidth  = (int)layout.getBounds().getWidth();
	            int numberHeight = (int)layout.getBounds().getHeight();
	            int numberX = pageWidth/2-numberWidth/2;
	            // Numbers that start with 1 move left by an eighth of the font size. A 420-point
	            // number font moves them 52 points.
	            if (numberString.startsWith("1"))
	                numberX -= fontSize/8;
	            int numberY = nameY + numberHeight + pageHeight/25;
	            g.setFont(numberFont);
	            g.drawString(numberString, numberX, numberY);

	            
	            nameFont = new Font (   "Arial Black", Font.BOLD, pageHeight/25);
	            nameString = competition.getCompetitionName();
	            // Without a competition name, only the pilot name and the number are printed.
	            if (nameString != null)
	            {
	                layout = new TextLayout(nameString, nameFont, frc);
	                nameWidth  = (int)layout.getBounds().getWidth();
	                nameHeight = (int)layout.getBounds().getHeight();
	                nameX = pageWidth/2-nameWidth/2;
	                nameY = numberY + nameHeight + pageHeight/20;
	                g.setFont(nameFont);
	                g.drawString(nameString, nameX, nameY);
	                
	            }

	            return PAGE_EXISTS;
	        }
	    });
	}
    
    
    /************************************************************************
     * Competitor bib numbers printing (two copies of one number per sheet)
     ************************************************************************/
    
    public void printBibNumbersHalfPage()
	{
	    printData(new Printable()
	    {
	        public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException
	        {
	            int pageCount  = competition.getCompetitorCount();
	            
	            if (page >= pageCount)
	                return NO_SUCH_PAGE;
	            if (g == null)
	                return PAGE_EXISTS;

                Graphics2D g2d = (Graphics2D)g;
                // Each sheet is split into two portrait halves, and pageHeight is half the
                // imageable height. The first copy starts a twentieth of a half above the top, and
                // the second 1.2 halves further down. A line across the middle separates the two.
                int    pageHeight     = (int)pf.getImageableHeight()/2;
                int    pageWidth      = (int)pf.getImageableWidth();
                g2d.translate(pf.getImageableX(), pf.getImageableY());

                int  offsetY = -pageHeight/20;
	            for (int i=0; i < 2; i++, offsetY += 12*pageHeight/10)
	            {
	                int    fontSize;
	                Font   nameFont = new Font ( "Arial Black", Font.BOLD, pageHeight/10);
	                
	                FontRenderContext frc = g2d.getFontRenderContext();
	                TextLayout layout;
	                String nameString = competition.getCompetitor(page).getFullName();
	                layout = new TextLayout(nameString, nameFont, frc);
	                int nameWidth  = (int)layout.getBounds().getWidth();
	                int nameHeight = (int)layout.getBounds().getHeight();
	                int nameX = pageWidth/2-nameWidth/2;
	                int nameY = offsetY + nameHeight + pageHeight/25;
	                g.setFont(nameFont);
	                g.drawString(nameString, nameX, nameY);

	                fontSize = 5*pageHeight/6;
	                Font  numberFont  = new Font ( "Arial Black", Font.BOLD,  fontSize );
	                String numberString = "" + (page+1);
	                layout = new TextLayout(numberString, numberFont, frc);
	                int numberWidth  = (int)layout.getBounds().getWidth();
	                int numberHeight = (int)layout.getBounds().getHeight();
	                int numberX = pageWidth/2-numberWidth/2;
	                if (numberString.startsWith("1"))
	                    numberX -= fontSize/8;
	                int numberY = nameY + numberHeight + pageHeight/25;
	                g.setFont(numberFont);
	                g.drawString(numberString, numberX, numberY);

	                
	                nameFont = new Font (   "Arial Black", Font.BOLD, pageHeight/25);
	                nameString = competition.getCompetitionName();
	                if (nameString != null)
	                {
	                    layout = new TextLayout(nameString, nameFont, frc);
	                    nameWidth  = (int)layout.getBounds().getWidth();
	                    nameHeight = (int)layout.getBounds().getHeight();
	                    nameX = pageWidth/2-nameWidth/2;
	                    nameY = numberY + nameHeight + pageHeight/25;
	                    g.setFont(nameFont);
	                    g.drawString(nameString, nameX, nameY);
	                    
	                }
	            }
	            // The dividing line is drawn once per sheet, after both copies.
	            g.drawLine(0, pageHeight, pageWidth, pageHeight);

	            return PAGE_EXISTS;
	        }
	    });
	}
	
    
    /************************************************************************
     * Start List printing.
     ************************************************************************/
    
    public void printStartList()
	{
	    printData(new Printable()
	    {
	        // Like the flight matrix, lays the list out from page 0 on every call and draws only
	        // the requested page.
	        public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException
	        {
                Graphics2D g2d = (Graphics2D)g;
                if (g != null) g2d.translate(pf.getImageableX(), pf.getImageableY());

                int           width, height;
	            width         = (int)pf.getImageableWidth();
	            height        = (int)pf.getImageableHeight();
	            Font font     = fontPlain8pt;
	            float fontSize= font.getSize2D();
	            int rowHeight = (int)(1.1f * fontSize);
                float topMargin     = 10;
                float bottomMargin  = 10;
                float y0            = topMargin + rowHeight;
                float x0            = 20, y;
	            int colCount = startListPane.getTableModel().getColumnCount();
	            // All columns share the width equally after 20-point margins on both sides: 572
	            // points across 4 columns gives (572 − 40) / 4 = 133 points each.
	            int colWidth = (int)((width-2*x0)/colCount);
	            
	            float  x;
	            y = y0;

	            // The expected number of rows per group is ceil(competitors / max groups). With 22
	            // pilots in 4 groups this is 6, so a group needs 7 rows including its heading.
	            int nPilotsInGroup = (int)Math.ceil(
	                      (double) competition.getCompetitorCount() / competition.getMaxGroupCount());

                int pageCount = 0;
                int rowIx = 0;
                while (true)
                {
                    // Print title on page 1, if any

                    if ( pageCount == 0 &&
                         competition.getCompetitionName() != null &&
                         competition.getCompetitionName().length() > 0 )
                    {
                        if ((page == 0) && (g != null))
                        {
                            g.setFont(fontBold10pt);
                            g.drawString(competition.getCompetitionName(), 20, (int)y);
                        }
                        y += (rowHeight + 5);
                    }
                    int row0 = rowIx;
                    while (rowIx < startListPane.getTableModel().getRowCount())
                    {
                        if (y >= height - bottomMargin)
                        {
                            y = y0;
                            break;
                        }
                        x  = x0;
                        for (int colIx=0; colIx<colCount; colIx++)
                        {
                            String s;
                            s = (String)startListPane.getTableModel().getValueAt(rowIx, colIx);
                            // A cell starting with five underscores is a group heading: the marker
                            // is stripped and the text is set bold. If the heading and its group
                            // would cross the bottom margin, y is set to the full height and rowIx
                            // is decremented. After the loop's increment, the same row hits the
                            // page-end test and opens the next page, which keeps the group
                            // together.
                            if (s.startsWith("_____"))
                            {
                                s = s.substring(5);
                                font = fontBold8pt;
                                // Must start a group at the top of a page
                                if (colIx == 0)
                                {
                                    y += 5;
                                }
                                int n = nPilotsInGroup+1;
                                if (y + n*rowHeight >= height - bottomMargin)
                                {
                                     y = height; // for page break after the group
                                     rowIx--;
                                     break;
                                }
                            }
                            else if (s.startsWith("Round"))
                            {
                                // Round headings get the same keep-together test, with 5 more
                                // points of slack. They add their 5-point gap on every column, not
                                // only the first.
                                font = fontBold8pt;
                                // Must keep round descriptions at the top of a page
                                y += 5;
                                int n = nPilotsInGroup+1;
                                if (y + n*rowHeight + 5 >= height - bottomMargin)
                                {
                                     y = height; // for page break after the group
                                     rowIx--;
                                     break;
                                }
                            }
                            else{
                                // Plain cells are cut at 2 × colWidth / 8 characters. With
                                // 133-point columns, names of 34 characters or more keep 32
                                // characters plus an ellipsis.
                                font = fontPlain8pt;
                                // Cut short names to prevent overlapping
                                if (s.length() > (2*colWidth/fontSize))
                                	s = s.substring(0, (int)(2*colWidth/fontSize-.5)) + "...";
                            }
                            
                            // The cell's font is set just before drawing because headings and
                            // plain rows switch between the bold and plain fonts from one cell to
                            // the next.
                            if (pageCount == page)
                            {
                                if (g != null) g.setFont(font);
                                if (g != null) g.drawString(s, (int)x, (int)y);
                            }
                            x += colWidth;
                        }
                        y += rowHeight;
                        rowIx++;
                    }
                    if (pageCount == page)
                        return PAGE_EXISTS;
                    if (rowIx >= startListPane.getTableModel().getRowCount())
                        return NO_SUCH_PAGE;
                    pageCount++;
                }
	        }
	    });
	}
	
	
    /************************************************************************
     * Print Selected Round Scores
     ************************************************************************/
	public void printSelectedRoundScores()
    {
        printData(new Printable()
        {
            // Prints the round selected in the model. The first column gets colWidth + 80 points,
            // and the other columns share the width less 140 points. 572 points with 4 printed
            // columns gives 108-point columns and a 188-point name column.
            public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException
            {
                Graphics2D g2d = (Graphics2D)g;
                if (g != null) g2d.translate(pf.getImageableX(), pf.getImageableY());

                int           width, height;
                width         = (int)pf.getImageableWidth();
                height        = (int)pf.getImageableHeight();
                Font font     = fontPlain8pt;
                float fontSize= font.getSize2D();
                int rowHeight = (int)(1.1f * fontSize);
                float topMargin     = 10;
                float bottomMargin  = 10;
                float y0            = topMargin + rowHeight;
                float x0            = 20, y;
                // The last table-model column is not printed.
                int colCount = timesPane.getTableModel().getColumnCount()-1;

                int colWidth = (int)((width-2*x0-100)/colCount);
                
                float  x;
                y = y0;

                int nPilotsInGroup = (int)Math.ceil(
                          (double) competition.getCompetitorCount() / competition.getMaxGroupCount());

                int pageCount = 0;
                int rowIx = 0;
                while (true)
                {
                    // Print title on page 1, if any

                    if ( pageCount == 0 &&
                         competition.getCompetitionName() != null &&
                         competition.getCompetitionName().length() > 0 )
                    {
                        if ((page == 0) && (g != null))
                        {
                            g.setFont(fontBold10pt);
                            g.drawString(competition.getCompetitionName(), 20, (int)y);
                        }
                        y += (rowHeight + 10);
                    }
                    // The round heading is drawn only on page 0. Its space is reserved on every
                    // page, because y advances outside the condition.
                    if ((page == 0) && (g != null))
                    {
                        g.setFont(fontBold10pt);
                        g.drawString(
                        		"Round " + (competition.getSelectedRoundIndex() + 1) +
                                " - " + competition.getSelectedTask().getDescription(),
                                20, (int)y);
                    }
                    y += (rowHeight + 10);

                    int row0 = rowIx;
                    int nameRow = 0;
                    while (rowIx < timesPane.getTableModel().getRowCount())
                    {
                        if (y >= height - bottomMargin)
                        {
                            y = y0;
                            break;
                        }
                        x  = x0;
                        for (int colIx=0; colIx<colCount; colIx++)
                        {
                            String s;
                            s = (String)timesPane.getTableModel().getValueAt(rowIx, colIx);
                            // A row whose value starts with five # marks is a group heading. The
                            // first three characters are dropped and the remaining # marks become
                            // spaces. As in the start list, a group that would not fit is pushed
                            // to the next page.
                            if (s.startsWith("#####"))
                            {
                                s = s.substring(3);
                                s = s.replaceAll("#", " ");
                                font = fontBold8pt;
                                // Must start a group at the top of a page
                                if (colIx == 0)
                                {
                                    y += 5;
                                }
                                int n = nPilotsInGroup+1;
                                if (y + n*rowHeight >= height - bottomMargin)
                                {
                                     y = height; // for page break after the group
                                     rowIx--;
                                     break;
                                }
                                if(colIx > 0)
                                {
                                	// Heading cells after the first show the first word of their
                                	// column name instead of the cell text.
                                	s = timesPane.getTableModel().getColumnName(colIx).split("\\s+")[0];
                                }
                                
                                // nameRow remembers the latest heading row, which sets the rhythm
                                // of the rules drawn below.
                                nameRow = rowIx;
                            }
                            else{
                                font = fontPlain8pt;
                                // Cut short names to prevent overlapping
                                if(colIx == 0)
                                {
                                    // Only the wider name column is truncated, at 2 × (colWidth +
                                    // 80) / 8 characters.
                                    if (s.length() > (2*(colWidth+80)/fontSize))
                                    	s = s.substring(0, (int)(2*(colWidth+80)/fontSize-.5)) + "...";
                                }
                            }
                            
                            if (pageCount == page)
                            {
                                if (g != null) g.setFont(font);
                                if (g != null) g.drawString(s, (int)x, (int)y);
                            }
                            x += colWidth;
                            // The first column gets 80 extra points on top of the common width.
                            if(colIx == 0)
                            {
                                x += 80;
                            }
                        }
                        // A one-point rule follows the heading row and every third row after it,
                        // where (rowIx − nameRow) % 3 is 0.
                        if ((rowIx-nameRow) % 3 == 0)
                        {
                            if (pageCount == page)
                                if (g != null) g.fillRect((int)x0, (int)y+2, (int)(x-x0), 1);
                            y += 2;
                        }
                        y += rowHeight;
                        rowIx++;
                    }
                    if (pageCount == page)
                        return PAGE_EXISTS;
                    if (rowIx >= timesPane.getTableModel().getRowCount())
                        return NO_SUCH_PAGE;
                    pageCount++;
                }
            }
        });
    }


	/**
	 * Exporting contest data.
	 */

	public File chooseFileExport(String dlgTitle)
	{
		// Returns the chosen file, or null when the chooser is dismissed or overwriting is
		// refused. The chooser offers the txt and csv filters and starts in currentDir.
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(dlgTitle);
		fileChooser.addChoosableFileFilter(txtFilter);
		fileChooser.addChoosableFileFilter(csvFilter);
		fileChooser.setCurrentDirectory(currentDir);
		int returnVal = fileChooser.showDialog(this, "Export");
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			currentDir = fileChooser.getCurrentDirectory();
			File file = fileChooser.getSelectedFile();
			
			// Get file name and add extension when NECESSARY
			String ext = F3kFileFilter.getExtension(file);
			// A name not ending in csv or txt gets the extension of the selected filter, with csv
			// for any other filter. For example, report with the text filter becomes report.txt.
			if (!(ext.equalsIgnoreCase("csv") || ext.equalsIgnoreCase("txt")))
			{
				if (fileChooser.getFileFilter() == txtFilter)
					file = new File(file.getAbsolutePath() + ".txt");
				else if (fileChooser.getFileFilter() == csvFilter)
					file = new File(file.getAbsolutePath() + ".csv");
				else
					file = new File(file.getAbsolutePath() + ".csv");  // default is CSV
			}
			if (file.exists())
			{
				int reply = JOptionPane.showConfirmDialog(this,
						"File \"" + file.getName() + "\" exists.\nDo you want to overwrite it?",
						"File exists", JOptionPane.YES_NO_CANCEL_OPTION);
				// Any reply except Yes, including No and Cancel, abandons the export.
				if (reply != JOptionPane.YES_OPTION)
					return null;
			}
			return file;                        
		}
		return null;
	}

    private void exportTable(TableModel tableModel, File file, int maxRows)
    {
        // A null file, which chooseFileExport returns on cancel or refusal, writes nothing.
        if (file == null)
            return;
        // try-with-resources closes the writer on every path. Lines end with a single newline
        // character.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file)))
        {
            String val;
            int ncol = tableModel.getColumnCount();
            int nrow = tableModel.getRowCount();
            // A maxRows above zero replaces the model's row count. The pilot list passes the
            // competitor count; the other exports pass −1 to keep every row.
            if (maxRows > 0)
            	nrow = maxRows;
            String separator = ",";

            // Use semicolons where the locale uses a decimal comma
            
    		NumberFormat format = NumberFormat.getNumberInstance();
    		// Only a DecimalFormat exposes its separator symbols; any other NumberFormat keeps the
    		// comma.
    		if (format instanceof DecimalFormat)
    		{
    			DecimalFormat f = (DecimalFormat)format;
    			if (f.getDecimalFormatSymbols().getDecimalSeparator() == ',')
    				separator = ";";
    		}
    		
    		// Files with a txt extension are tab separated whatever the locale, which overrides
    		// the comma or semicolon chosen above.
    		if(F3kFileFilter.getExtension(file).equals("txt"))
    			separator = "\t";
    		
            // Print column names
            writer.write(tableModel.getColumnName(0));
            for (int i=1; i<ncol; i++)
            {
                writer.write(separator+tableModel.getColumnName(i));
            }
            writer.write("\n");

            // Print each row
            for (int row=0; row<nrow; row++)
            {
                val = tableModel.getValueAt(row, 0).toString();
                // Quoting applies only with the comma separator. A value containing a comma or a
                // quote has its quotes doubled and is wrapped in quotes, so 5,5 becomes "5,5" and
                // a"b becomes "a""b".
                if (separator.equals(",") &&
                    ((val.indexOf(',') >= 0) || (val.indexOf('"') >= 0)))
                {
                    val = val.replace("\"", "\"\"");
                    val = "\""+val+"\"";
                }
                writer.write(val);
                for (int col=1; col<ncol; col++)
                {
                    // Null cells in the columns after the first are written as empty strings.
                    val = tableModel.getValueAt(row, col) == null ? "" :
                            tableModel.getValueAt(row, col).toString();
                    if (separator.equals(",") &&
                        ((val.indexOf(',') >= 0) || (val.indexOf('"') >= 0)))
                    {
                        val = val.replace("\"", "\"\"");
                        val = "\""+val+"\"";
                    }
                    writer.write(separator+val);
                }
                writer.write("\n");
            }
        }
        catch (IOException ex)
        {
            JOptionPane.showMessageDialog(this,
                "Failed when writing to file \"" + file.getName() +
                "\":\n\n" + ex.getLocalizedMessage());
        }
    }

	private void exportPilotList()
	{
		File file = chooseFileExport("Select file name for exporting Pilot List");
		// Limits the pilot list export to the first competitor-count rows of the registration
		// table.
		exportTable(registrationPane.getTableModel(), file, competition.getCompetitorCount());
	}
	
	private void exportTaskList()
	{
		File file = chooseFileExport("Select file name for exporting Task List");
		exportTable(tasksPane.getTableModel(), file, -1);
	}
	
    private void exportFlightMatrix()
    {
        File file = chooseFileExport("Select file name for exporting Flight Matrix");
        exportTable(groupsPane.getTableModel(), file, -1);
    }

    private void exportStartList()
    {
        File file = chooseFileExport("Select file name for exporting Start List");
        exportTable(startListPane.getTableModel(), file, -1);
    }
    
    private void exportRoundScores()
    {
        File file = chooseFileExport("Select file name for exporting Round Scores");
        exportTable(timesPane.getTableModel(), file, -1);
    }
    
    private void exportTotalScores()
    {
        File file = chooseFileExport("Select file name for exporting Total Scores");
        exportTable(totalPane.getTableModel(), file, -1);
    }

	/**
	 * Menu bar creation
	 */
	
	public void createMenuBar()
	{
		JMenu fileMenu = new JMenu("File");

        JMenuItem newMenuItem = new JMenuItem(
        		new AbstractAction("New")
        {
        	{
        		// The instance initializer attaches the Ctrl+N accelerator to this action. Open
        		// and Save get Ctrl+O and Ctrl+S the same way.
        		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
        	}
        	public void actionPerformed(ActionEvent e)
        	{
        		createNewCompetition();
        	}
        });
        fileMenu.add(newMenuItem);
        
        JMenuItem openMenuItem = new JMenuItem(
                new AbstractAction("Open")
        {
            {
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
            }
            public void actionPerformed(ActionEvent e)
            {
    	        chooseFileOpen();
            }
        });
        fileMenu.add(openMenuItem);
        
        JMenuItem saveMenuItem = new JMenuItem(
                new AbstractAction("Save")
        {
            {
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
            }
            public void actionPerformed(ActionEvent e)
            {
	            save(loadedFile);
            }
        });
        fileMenu.add(saveMenuItem);
        
        JMenuItem saveAsMenuItem = new JMenuItem(
                new AbstractAction("Save As...")
        {
            public void actionPerformed(ActionEvent e)
            {
                saveAs();
            }
        });
        fileMenu.add(saveAsMenuItem);

        JMenuItem exitMenuItem = new JMenuItem(
                new AbstractAction("Exit")
        {
            public void actionPerformed(ActionEvent e)
            {
	            exitApplication();
            }
        });
        fileMenu.add(exitMenuItem);

		mainMenuBar.add(fileMenu);

		JMenu printMenu = new JMenu("Print");

        JMenuItem flightMenuItem = new JMenuItem(
                new AbstractAction("Flight Matrix")
        {
            public void actionPerformed(ActionEvent e)
            {
                printFlightMatrix();
            }
        });
		printMenu.add(flightMenuItem);
        
        // Pilot score books come in 8, 6, 4 and 2 cards per page, the counts that printScoreCards
        // lays out.
        JMenu scoreCardsMenu = new JMenu("Pilot Score Books"); 
		
        JMenuItem card8MenuItem = new JMenuItem(
                new AbstractAction("8 Cards per Page")
        {
            public void actionPerformed(ActionEvent e)
            {
                printScoreCards(8);
            }
        });
        scoreCardsMenu.add(card8MenuItem);

        JMenuItem card6MenuItem = new JMenuItem(
                new AbstractAction("6 Cards per Page")
        {
            public void actionPerformed(ActionEvent e)
            {
                printScoreCards(6);
            }
        });
        scoreCardsMenu.add(card6MenuItem);

        JMenuItem card4MenuItem = new JMenuItem(
                new AbstractAction("4 Cards per Page")
        {
            public void actionPerformed(ActionEvent e)
            {
                printScoreCards(4);
            }
        });
        scoreCardsMenu.add(card4MenuItem);

        JMenuItem card2MenuItem = new JMenuItem(
                new AbstractAction("2 Cards per Page")
        {
            public void actionPerformed(ActionEvent e)
            {
                printScoreCards(2);
            }
        });
        scoreCardsMenu.add(card2MenuItem);

        printMenu.add(scoreCardsMenu);
        
        // Timechecker cards offer the same four counts. Each count prints one page per round,
        // without competitor names.
        JMenu officialCardsMenu = new JMenu("Official Timechecker Cards"); 
		
        JMenuItem card8MenuItem1 = new JMenuItem(
                new AbstractAction("8 Cards per Page")
        {
            public void actionPerformed(ActionEvent e)
            {
                printOfficialScoreCards(8);
            }
        });
        officialCardsMenu.add(card8MenuItem1);

        JMenuItem card6MenuItem1 = new JMenuItem(
                new AbstractAction("6 Cards per Page")
        {
            public void actionPerformed(ActionEvent e)
            {
                printOfficialScoreCards(6);
            }
        });
        officialCardsMenu.add(card6MenuItem1);

        JMenuItem card4MenuItem1 = new JMenuItem(
                new AbstractAction("4 Cards per Page")
        {
            public void actionPerformed(ActionEvent e)
            {
                printOfficialScoreCards(4);
            }
        });
        officialCardsMenu.add(card4MenuItem1);

        JMenuItem card2MenuItem1 = new JMenuItem(
                new AbstractAction("2 Cards per Page")
        {
            public void actionPerformed(ActionEvent e)
            {
                printOfficialScoreCards(2);
            }
        });
        officialCardsMenu.add(card2MenuItem1);

        printMenu.add(officialCardsMenu);
        
        
        // Bib numbers print one competitor per sheet, either as one full-size copy or as two
        // half-size copies.
        JMenu bibNumbersMenu = new JMenu("Pilot Bib Numbers"); 

        JMenuItem bibNumberFullPageMenuItem = new JMenuItem(
                new AbstractAction("Full Page Size")
        {
            public void actionPerformed(ActionEvent e)
            {
                printBibNumbersFullPage();
            }
        });
        bibNumbersMenu.add(bibNumberFullPageMenuItem);

        JMenuItem bibNumberHalfPageMenuItem = new JMenuItem(
                new AbstractAction("Half Page Size")
        {
            public void actionPerformed(ActionEvent e)
            {
                printBibNumbersHalfPage();
            }
        });
        bibNumbersMenu.add(bibNumberHalfPageMenuItem);

        printMenu.add(bibNumbersMenu);

        JMenuItem startMenuItem = new JMenuItem(
                new AbstractAction("Start List")
        {
            public void actionPerformed(ActionEvent e)
            {
                printStartList();
            }
        });
		printMenu.add(startMenuItem);
        
        JMenuItem resultsMenuItem = new JMenuItem(
                new AbstractAction("Round Scores")
        {
            public void actionPerformed(ActionEvent e)
            {
                printSelectedRoundScores();
            }
        });
		printMenu.add(resultsMenuItem);

		JMenuItem totalMenuItem = new JMenuItem(
                new AbstractAction("Total Scores")
        {
            public void actionPerformed(ActionEvent e)
            {
                printTotalScores();
            }
        });
		printMenu.add(totalMenuItem);

		mainMenuBar.add(printMenu);

        
        JMenu exportMenu = new JMenu("Export");
        JMenuItem pilotsMenuItem = new JMenuItem(
                new AbstractAction("Pilot List")
        {
            public void actionPerformed(ActionEvent e)
            {
                exportPilotList();
            }
        });
		exportMenu.add(pilotsMenuItem);
        JMenuItem taskListMenuItem = new JMenuItem(
                new AbstractAction("Task List")
        {
            public void actionPerformed(ActionEvent e)
            {
                exportTaskList();
            }
        });
		exportMenu.add(taskListMenuItem);
        JMenuItem matrixMenuItem = new JMenuItem(
                new AbstractAction("Flight Matrix")
        {
            public void actionPerformed(ActionEvent e)
            {
                exportFlightMatrix();
            }
        });
		exportMenu.add(matrixMenuItem);
        JMenuItem startListMenuItem = new JMenuItem(
                new AbstractAction("Start List")
        {
            public void actionPerformed(ActionEvent e)
            {
                exportStartList();
            }
        });
		exportMenu.add(startListMenuItem);
		
        JMenuItem exportRoundScoresItem = new JMenuItem(
                new AbstractAction("Round Scores")
        {
            public void actionPerformed(ActionEvent e)
            {
                exportRoundScores();
            }
        });
		exportMenu.add(exportRoundScoresItem);
		
		JMenuItem exportTotalScoresItem = new JMenuItem(
                new AbstractAction("Total Scores")
        {
            public void actionPerformed(ActionEvent e)
            {
                exportTotalScores();
            }
        });
		exportMenu.add(exportTotalScoresItem);
		
		mainMenuBar.add(exportMenu);
		
		
		JMenu toolsMenu = new JMenu("Tools");
        JMenuItem menuItem = new JMenuItem(
                new AbstractAction("Generate Audio Playlist")
        {
            public void actionPerformed(ActionEvent e)
            {
                // The first use only constructs the dialog. Later uses show it again and
                // regenerate the playlist.
                if (playlistDialog == null)
                    playlistDialog = new PlaylistDialog(MeldeDex.this);
                else
                {
                    playlistDialog.setVisible(true);
                    playlistDialog.generatePlaylist();
                }
            }
        });
        toolsMenu.add(menuItem);

        // Disabled menu entry without an action
        menuItem = new JMenuItem(
                new AbstractAction("Merge Results Into F3K Tour Table")
        {
            public void actionPerformed(ActionEvent e)
            {
            }
        });
        toolsMenu.add(menuItem);
        menuItem.setEnabled(false);
        
		mainMenuBar.add(toolsMenu);

		
        JMenu helpMenu = new JMenu("Help");

        JMenuItem helpMenuItem = new JMenuItem(
                new AbstractAction("Help")
        {
            public void actionPerformed(ActionEvent e)
            {
                showHelpDialog();
            }
        });
        helpMenu.add(helpMenuItem);

        JMenuItem aboutMenuItem = new JMenuItem(
                new AbstractAction("About MeldeDex")
        {
            public void actionPerformed(ActionEvent e)
            {
                showAboutDialog();
            }
        });
        helpMenu.add(aboutMenuItem);

		mainMenuBar.add(helpMenu);

        setJMenuBar(mainMenuBar);
	}

	
    /************************************************************************
     * Creates a new competition from scratch.
     ************************************************************************/
	
	public void createNewCompetition()
	{
		if (competition.changesMade())
		{
			int reply = JOptionPane.showConfirmDialog(this,
					"You are about to close your data.\nAll unsaved changes will be lost.\nContinue?",
					"Discard unsaved changes?", JOptionPane.YES_NO_OPTION);
			
			// JOptionPane.OK_OPTION has the same value as YES_OPTION, so only Yes continues; No or
			// closing the prompt keeps the current data.
			if (reply != JOptionPane.OK_OPTION)
			{
				return;
			}
		}
		
		// Opening a new file
		competition = new Competition(this);
		// Dropping loadedFile makes the next Save ask for a name through saveAs. fireChangeEvent
		// then binds every panel to the new model and refreshes the name field.
		loadedFile = null;
		setTitle("MeldeDex");
		fireChangeEvent();
	}
	
	
    /************************************************************************
     * Opens an existing competition from a file.
     ************************************************************************/
	
	public void chooseFileOpen()
	{
		if (competition.changesMade())
		{
			int reply = JOptionPane.showConfirmDialog(this,
					"You are about to close your data.\nAll unsaved changes will be lost.\nContinue?",
					"Discard unsaved changes?", JOptionPane.YES_NO_OPTION);
			
			if (reply != JOptionPane.OK_OPTION)
			{
				return;
			}
		}
		
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Select MeldeDex file to open");
		fileChooser.setFileFilter(f3kFilter);
		fileChooser.setCurrentDirectory(currentDir);
		int returnVal = fileChooser.showDialog(this, "Open");
	    // Only an approved chooser loads. A read failure is reported in a dialog and the exception
	    // does not propagate.
	    if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			currentDir = fileChooser.getCurrentDirectory();
			File file = fileChooser.getSelectedFile();
			
			try
			{
			    loadFromFile(file);
			}
			catch (IOException ex)
			{
				JOptionPane.showMessageDialog(this,
					"Failed when trying to read file \"" + (file.getName()) +
					"\"\nError message:\n\n\"" + ex.getLocalizedMessage() + "\"",
					"Error reading data file", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Reads a whole Competition by Java object deserialization. setEditor links it back to this
	 * frame, and setResultDirty is called before the panels are refreshed. A missing class is
	 * rethrown as an IOException so callers handle one exception type. The stream is closed in
	 * finally.
	 */
	public void loadFromFile(File file)
		throws IOException
	{
		FileInputStream fs = new FileInputStream(file);
		try
		{
			ObjectInputStream ois = new ObjectInputStream(fs);
			competition = (Competition)ois.readObject();
			competition.setEditor(this);
			competition.setResultDirty();
			txtCompName.setText(competition.getCompetitionName());
			fireChangeEvent();
		}
		catch (ClassNotFoundException e)
		{
			throw new IOException(e);
		}
		finally
		{
			fs.close();
		}
	    
	    // These lines run only after a successful read, so a failure leaves loadedFile, the title
	    // and the selected tab unchanged.
	    loadedFile = file;
	    setTitle("MeldeDex: " + file.getName());
	    tabbedPane.setSelectedIndex(0);
	}

    
    /************************************************************************
     * Saves the competition data to a file with new name.
     ************************************************************************/

    public void saveAs()
    {
        // Adds .f3k when it is missing, then asks before overwriting. No reopens the chooser
        // through a recursive call; Cancel gives up.
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle("Select file name for saving MeldeDex data");
        fileChooser.setFileFilter(f3kFilter);
        fileChooser.setCurrentDirectory(currentDir);
        int returnVal = fileChooser.showDialog(this, "Save");
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            currentDir = fileChooser.getCurrentDirectory();
            File file = fileChooser.getSelectedFile();

            // No file selected means nothing is saved.
            if (file == null) {
               return;
            }

            // add extension when NECESSARY
            String ext = F3kFileFilter.getExtension(file);
            if (!ext.equalsIgnoreCase("f3k"))
            {
                file = new File(file.getAbsolutePath() + ".f3k");
               }
            if (file.exists())
            {
               int reply = JOptionPane.showConfirmDialog(this,
                  "File \"" + file.getName() + "\" exists.\nDo you want to overwrite it?",
                  "File exists", JOptionPane.YES_NO_CANCEL_OPTION);
               if (reply == JOptionPane.NO_OPTION)
               {
                  saveAs();
                  return;
               }
               if (reply == JOptionPane.CANCEL_OPTION)
                  return;
            }
            save(file);
            // loadedFile and the title switch to the new name after save, so the next plain Save
            // writes here.
            loadedFile = file;
            setTitle("MeldeDex: " + file.getName());
        }
    }
    
	
    /************************************************************************
     * Saves the competition data to a file with existing name, or calls
     * saveAs if file does not exist yet.
     ************************************************************************/

    public void save(File file)
	{
        // A null target falls back to saveAs. The model is written as one serialized object.
        if (file == null)
        {
            saveAs();
            return;
        }
	    try (FileOutputStream fs = new FileOutputStream(file))
        {
            ObjectOutputStream oos = new ObjectOutputStream(fs);
            oos.writeObject(competition);
            oos.close();
            // The changes flag is cleared only after writeObject and close succeed. A failure
            // leaves it set, and exitApplication relies on that flag.
            competition.setChangesMade(false);
        }
        catch (IOException ex)
        {
            JOptionPane.showMessageDialog(this,
                "Failed when writing to file \"" + file.getName() +
                "\":\n\n" + ex.getLocalizedMessage());
        }
	}
	
    
    /************************************************************************
     * Refreshes data on the Tabs after a creation of empty data structure
     ************************************************************************/
    
    public void fireChangeEvent()
	{
		// Meant for a new or replaced Competition: every panel receives the model object itself.
		// The name field is then refilled and focus moves off it.
		for (AbstractMeldeDexEditorPanel aPanel : editorPanels)
			aPanel.dataStructureChanged(competition);
		txtCompName.setText(competition.getCompetitionName());
		txtCompName.transferFocus();
	}
	
	
    /************************************************************************
     * Refreshes data on the Tabs after a modification to existing data
     ************************************************************************/
    
    public void fireDataChangeEvent()
    {
        // Meant for edits within the same model: the panels only refresh through dataChanged and
        // receive no new reference.
        for (AbstractMeldeDexEditorPanel aPanel : editorPanels)
            aPanel.dataChanged();
        txtCompName.setText(competition.getCompetitionName());
        txtCompName.transferFocus();
    }

  
    private void showAboutDialog()
    {
        // Paints the logo and its text lines inside paint, at fixed offsets beside the image. The
        // dialog is modal, so this method returns only after it is closed.
        JDialog aboutDialog = new JDialog(this)
        {
            public void paint(Graphics g)
            {
                super.paint(g);
                g.setColor(Color.black);
                g.setFont(new Font("Serif", Font.BOLD, 32)); 
                int x = 30;
                int y = 60;
                g.drawImage(f3kLogo, x, y, null);
                x += 20;
                g.drawString("MeldeDex", x+120, y+10);

                g.setFont(new Font("Serif", Font.BOLD, 16)); 
                g.drawString("Version 8.4,   February-2011", x+120, y+30);
                g.drawString("FAI F3K Scoring Software", x+120, y+50);
                g.drawString("2007-2009,  Alex Example", x+120, y+70);
                g.drawString("2010-2011,  Sam Example", x+120, y+90);
            }
        };
        aboutDialog.setTitle("About MeldeDex");
        aboutDialog.setSize(380, 200);
        aboutDialog.setResizable(false);
        aboutDialog.setLocationRelativeTo(this);
        aboutDialog.setModal(true);
        aboutDialog.setVisible(true);
    }
    

    private void showHelpDialog()
    {
    	// A local dialog class that holds a read-only, line-wrapped text area inside a scroll pane
    	// with an always-visible vertical scroll bar. It is not modal.
    	final class HelpDialog extends JDialog
    	{
    		public HelpDialog(JFrame parent)
    		{
    	        super(parent, "MeldeDex: Help");
    	        setSize(860, 650);
    	        setLocationRelativeTo(parent);
    	        JTextArea textArea = new JTextArea(30, 20);
    	        textArea.setMargin(new Insets(10, 10, 10, 10));
    	        textArea.setFont(new Font(null, Font.PLAIN, 13));
    	        textArea.setLineWrap(true);
    	        textArea.append("MeldeDex is a program for managing F3K contests.\n");
    	        textArea.append("\n");
    	        textArea.append("Functional description:\n");
    	        textArea.append(" \n");
    	        textArea.append("Pilot List:\tAdd new competitor by entering a name in any empty row or paste a new list of pilots copied from Excel.\n");
    	        textArea.append("\tWhen pasting data from Excel, copy a block of data (names, freqiencies, etc.) using Ctr+C keys, \n");
    	        textArea.append("\tthen select the left-top destination cell in the pilots table and paste using Ctr+V keys.\n");
    	        textArea.append("\tTo delete competitors from the list, highlight the names, then hit DELETE button.\n");
    	        textArea.append("\tFirst frequency is used for generating the flight groups. Frequencies \"2.4\" and \"2,4\" are not checked for conflicts.\n");
    	        textArea.append("\tSecond frequency is not used for generating the flight groups. It is there only for keeping records of the backup channels.\n");
    	        textArea.append("\tTo use team protection when generating groups, use the same team name for 2 or more pilots, e.g. \"TeamA\", \"TeamB\".\n");
    	        textArea.append("\n");
    	        textArea.append("Task List:\tEnter desired number of rounds in the text box.\n");
    	        textArea.append("\tClick on the task name  and select a task from the drop-down list to assign a task for each round.\n");
    	        textArea.append("\n");
    	        textArea.append("Flight Matrix:\tEnter desired number of flight groups in the text box.\n");
    	        textArea.append("\tClick checkbox \"Use team protection when generating groups\" to enable team protection.\n");
    	        textArea.append("\tClick button \"Generate random groups\" to generate new random groups.\n");
    	        textArea.append("\tClick checkbox \"Use letters for group names\" to change how groups are displayed (1,2,3 or A,B,C).\n");
    	        textArea.append("\tGroups can be assigned manually by entering a letter or number directly in the table, or pasted from Excel.\n");
    	        textArea.append("\n");
    	        textArea.append("Start List:\tDisplays the names of the pilots for each round/group.\n");
    	        textArea.append("\n");
    	        textArea.append("Round Scores:\tFlight times and penalties for each pilot and each round are entered on this page.\n");
    	        textArea.append("\tFlight time can be entered as seconds, or as minutes and seconds (formats \"1:12\" or \"1.12\" are equivalent).\n");
    	        textArea.append("\tAll times will be automatically converted to seconds.\n");
    	        textArea.append("\tAll times will be truncated to the max value according to the definition of the task.\n");
    	        textArea.append("\tATTENTION: 1:00,2:00,3:00,4:00 task times must be entered in the correct order to avoid incorrect truncation.\n");
    	        textArea.append("\n");
    	        textArea.append("Total Scores:\tPilot names and results are sorted by the total scores.\n");
    	        textArea.append("\tDiscarded scores are shown in parantheses.\n");
    	        textArea.append("\tPenalty values are shown together with the round numbers where they were incurred.\n");
    	        textArea.append("\n");
    	        JScrollPane scrollPane = new JScrollPane(textArea, 
    	        		JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
    	        		JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    	        // The caret is reset after all the text is appended, so the view opens at the top
    	        // instead of at the end.
    	        textArea.setCaretPosition(0);
    	        textArea.setEditable(false);
    	        add(scrollPane);
    	        setVisible(true);
    		}
    	} 
        new HelpDialog(this);
    }
  
}
