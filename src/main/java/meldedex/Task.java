/*
 * Defines a flight task: its short and long names, per-flight maximum and optional minimum time
 * cuts in seconds, a working window in seconds, a speed flag, optional score card labels and an
 * ordered list of audio playlist keys. initializeTaskPool fills the shared static taskPool with
 * the predefined tasks. It must run before anything reads taskPool; TasksPane's configurePanel,
 * for example, iterates it to build its task chooser. The flight count is taken from the length of
 * the max-times array and capped at MAX_FLIGHT_TIMES. The getters hand back the stored values and
 * arrays directly, and the time-cut getters return 0 for absent data.
 */
package meldedex;

import java.io.Serializable;
import java.util.ArrayList;

public class Task implements Serializable, AudioConstants  {
	//-------------------------------------------------------
	//data
	//-------------------------------------------------------
	private static final long serialVersionUID = 1;
	
	/**
	 * Upper bound on flights per task; the constructor throws when the max-times array is longer
	 * than this.
	 */
	public static final int MAX_FLIGHT_TIMES = 20;

	/**
	 * Null until initializeTaskPool runs; entries keep the order they are added in, indexed from
	 * 0.
	 */
	public static ArrayList<Task> taskPool;
	
	private int fIndex;
	private int numFlights;
	private String name;
	private String longName;
	/**
	 * Seconds per flight, indexed by flight number; its length sets numFlights, so it must not be
	 * null.
	 */
	private int[] maxTimes;
	/**
	 * May be null, in which case getMinTimeCut reports 0 for every flight.
	 */
	private int[] minTimes;
	/**
	 * The only constructor always assigns this field, so the initializer value is always replaced;
	 * all-up and speed entries pass 0.
	 */
	private int windowTime = 600; //default to the F3K standard 10 minute window
	private boolean isSpeedTask;
	/**
	 * Per-flight labels for the score card; null when the task has none.
	 */
	private String[] scoreCardTextTips;
	/**
	 * Ordered playlist keys; all-up entries repeat a prep and landing pair per flight, e.g. 3
	 * flights give one 3-minute prep and then two 1-minute preps, each followed by a 30-second
	 * landing key.
	 */
	private String[] playList;

	//-------------------------------------------------------
	//methods
	//-------------------------------------------------------
	public static void initializeTaskPool() {
		// Each call replaces the whole list with freshly built Task objects.
		taskPool = new ArrayList<Task>();
		//add F3K task pool
		taskPool.add(new Task("\"A\" - Last Flight (5:00 in 7:00)",
				"Task \"A\" - Last flight, 5:00 max, 7:00 window",
				new int[]{300},
				null,
				420,
				false,
				null,
				new String[]{
				"TASK",
				"A",
				"SEVEN_MINUTE_WINDOW",
				"DESCRIPTION_TASK_A_LAST_FLIGHT",
				"COUNTDOWN_3_MIN_PREP_7_MIN_WORKING_TIME",
				"COUNTDOWN_30_SEC_LANDING"
				}));
		taskPool.add(new Task("\"B\" - Last Two, (2 x 4:00)",
				"Task \"B\" - Last two flights, 4:00 max, 10:00 window",
				new int[]{240, 240},
				null,
				600,
				false,
				null,
				new String[]{
				"TASK",
				"B",
				"TEN_MINUTE_WINDOW",
				"DESCRIPTION_TASK_B_LAST_TWO_4_MIN",
				"COUNTDOWN_3_MIN_PREP_10_MIN_WORKING_TIME",
				"COUNTDOWN_30_SEC_LANDING"
				}));
		taskPool.add(new Task("\"C\" - All Up (3 x 3:00)",
				"Task \"C\" - All up, 3 flights, 3:00 max",
				new int[]{180, 180, 180},
				null,
				0,
				false,
				null, 
				new String[]{
				"TASK",
				"C",
				"DESCRIPTION_TASK_C_ALL_UP_3_FLIGHTS",
				"COUNTDOWN_3_MIN_PREP_3_MIN_ALL_UP",
				"COUNTDOWN_30_SEC_LANDING",				
				"COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP",
				"COUNTDOWN_30_SEC_LANDING",
				"COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP",
				"COUNTDOWN_30_SEC_LANDING"
				}));
		// Ladder: min and max arrays are equal, so each flight index has one fixed target time,
		// e.g. flight 2 is 60 seconds.
		taskPool.add(new Task("\"D\" - Ladder +15 sec",
				"Task \"D\" - Increasing times: 0:30, 0:45, 1:00, 1:15, 1:30, 1:45, 2:00, 10:00 window",
				new int[]{30, 45, 60, 75, 90, 105, 120},
				new int[]{30, 45, 60, 75, 90, 105, 120},
				600,
				false,
				new String[]{"0:30", "0:45", "1:00", "1:15", "1:30", "1:45", "2:00"}, 
				new String[]{
				"TASK",
				"D",
				"TEN_MINUTE_WINDOW",
				"DESCRIPTION_TASK_D_LADDER",
				"COUNTDOWN_3_MIN_PREP_10_MIN_WORKING_TIME",
				"COUNTDOWN_30_SEC_LANDING"
				}));
		// Poker: max cuts are all 0, so getMaxTimeCut returns 0 for each of the five flights.
		taskPool.add(new Task("\"E\" - Poker",
				"Task \"E\" - Poker, 5 self nominated targets, 10:00 window",
				new int[]{0, 0, 0, 0, 0},
				null,
				600,
				false,
				new String[]{"Target #1", "Target #2", "Target #3", "Target #4", "Target #5"},
				new String[]{
				"TASK",
				"E",
				"TEN_MINUTE_WINDOW",
				"DESCRIPTION_TASK_E_POKER",
				"COUNTDOWN_3_MIN_PREP_10_MIN_POKER",
				"COUNTDOWN_30_SEC_LANDING"
				}));
		taskPool.add(new Task("\"F\" - 3 of 6",
				"Task \"F\" - 3 best flights, 3:00 max, 6 launches only, 10:00 window",
				new int[]{180, 180, 180},
				null,
				600,
				false,
				null,
				new String[]{
				"TASK",
				"F",
				"TEN_MINUTE_WINDOW",
				"DESCRIPTION_TASK_F_3_OF_6",
				"COUNTDOWN_3_MIN_PREP_10_MIN_WORKING_TIME",				
				"COUNTDOWN_30_SEC_LANDING"
				}));
		taskPool.add(new Task("\"G\" - 5 x 2:00",
				"Task \"G\" - 5 best flights, 2:00 max, 10:00 window",
				new int[]{120, 120, 120, 120, 120},
				null,
				600,
				false,
				null,
				new String[]{
				"TASK",
				"G",
				"TEN_MINUTE_WINDOW",
				"DESCRIPTION_TASK_G_5X2",
				"COUNTDOWN_3_MIN_PREP_10_MIN_WORKING_TIME",				
				"COUNTDOWN_30_SEC_LANDING"
				}));
		taskPool.add(new Task("\"H\" - 1:00, 2:00, 3:00, 4:00",
				"Task \"H\" - 4 best flights, 1:00, 2:00, 3:00, 4:00 max in any order, 10:00 window",
				new int[]{60, 120, 180, 240},
				null,
				600,
				false,
				new String[]{"Max=1min", "Max=2min", "Max=3min", "Max=4min"},
				new String[]{
				"TASK",
				"H",
				"TEN_MINUTE_WINDOW",
				"DESCRIPTION_TASK_H_1_2_3_4",
				"COUNTDOWN_3_MIN_PREP_10_MIN_WORKING_TIME",				
				"COUNTDOWN_30_SEC_LANDING"
				}));
		// Variants of A, B and C with other windows or flight counts follow the base set, so pool
		// order is not alphabetical.
		taskPool.add(new Task("\"A\" - Last Flight (5:00 in 10:00)",
				"Task \"A\" - Last flight, 5:00 max, 10:00 window",
				new int[]{300},
				null,
				600,
				false,
				null,
				new String[]{
				"TASK",
				"A",
				"TEN_MINUTE_WINDOW",
				"DESCRIPTION_TASK_A_LAST_FLIGHT",
				"COUNTDOWN_3_MIN_PREP_10_MIN_WORKING_TIME",	
				"COUNTDOWN_30_SEC_LANDING"
				}));
		taskPool.add(new Task("\"B\" - Last Two, (2 x 3:00)",
				"Task \"B\" - Last two flights, 3:00 max, 7:00 window",
				new int[]{180, 180},
				null,
				420,
				false,
				null,
				new String[]{
				"TASK",
				"B",
				"SEVEN_MINUTE_WINDOW",
				"DESCRIPTION_TASK_B_LAST_TWO_3_MIN",
				"COUNTDOWN_3_MIN_PREP_7_MIN_WORKING_TIME",
				"COUNTDOWN_30_SEC_LANDING"
				}));
		taskPool.add(new Task("\"C\" - All Up (4 x 3:00)",
				"Task \"C\" - All up, 4 flights, 3:00 max",
				new int[]{180, 180, 180, 180},
				null,
				0,
				false,
				null,
				new String[]{
				"TASK",
				"C",
				"DESCRIPTION_TASK_C_ALL_UP_4_FLIGHTS",
				"COUNTDOWN_3_MIN_PREP_3_MIN_ALL_UP",
				"COUNTDOWN_30_SEC_LANDING",				
				"COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP",
				"COUNTDOWN_30_SEC_LANDING",				
				"COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP",
				"COUNTDOWN_30_SEC_LANDING",				
				"COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP",
				"COUNTDOWN_30_SEC_LANDING"				
				}));
		taskPool.add(new Task("\"C\" - All Up (5 x 3:00)",
				"Task \"C\" - All up, 5 flights, 3:00 max",
				new int[]{180, 180, 180, 180, 180},
				null,
				0,
				false,
				null,
				new String[]{
				"TASK",
				"C",
				"DESCRIPTION_TASK_C_ALL_UP_5_FLIGHTS",
				"COUNTDOWN_3_MIN_PREP_3_MIN_ALL_UP",
				"COUNTDOWN_30_SEC_LANDING",				
				"COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP",
				"COUNTDOWN_30_SEC_LANDING",				
				"COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP",
				"COUNTDOWN_30_SEC_LANDING",				
				"COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP",
				"COUNTDOWN_30_SEC_LANDING",				
				"COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP",
				"COUNTDOWN_30_SEC_LANDING"									
				}));		
		// Speed entry: one flight slot, zero window, no tips and no playlist.
		taskPool.add(new Task("F3B Speed", 
				"F3F/F3B type speed task",
				new int[]{0},
				null,
				0,
				true,
				null,
				null));
	}
	
	/**
	 * Stores the arrays as given without copying. Reading _maxTimes.length means a null array
	 * throws; 21 entries exceed the limit of 20 and raise IllegalArgumentException.
	 */
	public Task(String _name, String _description, int[] _maxTimes, int[] _minTimes, int _windowTime, boolean _isSpeedTask, String[] _scoreCardTextTips, String [] _playList) {
		name = _name;
		longName = _description;
		maxTimes = _maxTimes;
		minTimes = _minTimes;
		windowTime = _windowTime;
		isSpeedTask = _isSpeedTask;
		numFlights = maxTimes.length;
		if (numFlights > MAX_FLIGHT_TIMES) {
			throw new IllegalArgumentException("Too many flight times " + numFlights + 
					". Max # flight times = " + MAX_FLIGHT_TIMES);
		}
		scoreCardTextTips = _scoreCardTextTips;
		playList = _playList;
	}

	public boolean isSpeedTask() {
		return isSpeedTask;
	}

	public int getPoolIndex() {
		// fIndex is never assigned, so this returns 0 for every task.
		return fIndex;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return longName;
	}

	public int getNumFlights() {
		return numFlights;

	}

	public String toString() {
		return name;
	}

	/**
	 * Returns 0 when there is no array or the index is past its end, e.g. the one-flight task "A"
	 * with flightIndex 1 gives 0; a negative index is not guarded.
	 */
	public int getMaxTimeCut(int flightIndex) {
		if (maxTimes == null) return 0;
		if (maxTimes.length <= flightIndex) return 0;
		return maxTimes[flightIndex];
	}

	/**
	 * Same rule as getMaxTimeCut; most pool tasks pass null here, so they report 0.
	 */
	public int getMinTimeCut(int flightIndex) {
		if (minTimes == null) return 0;
		if (minTimes.length <= flightIndex) return 0;
		return minTimes[flightIndex];
	}

	
	public int getWindowTime() {
		return windowTime;
	}
	
	/**
	 * Returns the stored array itself, which may be null.
	 */
	public String[] getScoreCardTextTips() {
		return scoreCardTextTips;
	}
	
	public String[] getPlaylist() {
		return playList;
	}
}
