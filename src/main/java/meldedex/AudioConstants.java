/*
 * String keys sorted under the existing AUDIO_TYPE and AUDIO_CODE comments, where each value is
 * the same text as the constant's name. Because this is an interface, every field is implicitly
 * public, static and final, and it has no behaviour. Besides the task, countdown and description
 * codes, it defines keys for the ten group letters A to J and for rounds 1 to 30. The rounds
 * appear both as single constants and as an array.
 */
package meldedex;

/**
 * A class that implements this interface can use these keys without qualifying them. They are
 * compile-time constants, so a changed value only reaches classes that are recompiled.
 */
public interface AudioConstants
{
	// AUDIO_TYPE
	public static final String TASK = "TASK";
	
	/**
	 * TASK and HEAT are the only two values under AUDIO_TYPE.
	 */
	public static final String HEAT = "HEAT";
	
	// AUDIO_CODE
	public static final String SEVEN_MINUTE_WINDOW = "SEVEN_MINUTE_WINDOW";
	public static final String TEN_MINUTE_WINDOW = "TEN_MINUTE_WINDOW";
	/**
	 * Each countdown code names one fixed pairing of preparation time and working time as plain
	 * text. Nothing here derives a duration from the string, so a new timing needs a new constant.
	 */
	public static final String COUNTDOWN_3_MIN_PREP_7_MIN_WORKING_TIME = "COUNTDOWN_3_MIN_PREP_7_MIN_WORKING_TIME";
	public static final String COUNTDOWN_3_MIN_PREP_10_MIN_WORKING_TIME = "COUNTDOWN_3_MIN_PREP_10_MIN_WORKING_TIME";
	public static final String COUNTDOWN_3_MIN_PREP_10_MIN_POKER = "COUNTDOWN_3_MIN_PREP_10_MIN_POKER";
	public static final String COUNTDOWN_3_MIN_PREP_3_MIN_ALL_UP = "COUNTDOWN_3_MIN_PREP_3_MIN_ALL_UP";
	public static final String COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP = "COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP";
	public static final String COUNTDOWN_30_SEC_LANDING = "COUNTDOWN_30_SEC_LANDING";
	
	/**
	 * The task description codes cover letters A to H, and B and C each have variants that differ
	 * by flight time or flight count.
	 */
	public static final String DESCRIPTION_TASK_A_LAST_FLIGHT = "DESCRIPTION_TASK_A_LAST_FLIGHT";
	public static final String DESCRIPTION_TASK_B_LAST_TWO_4_MIN = "DESCRIPTION_TASK_B_LAST_TWO_4_MIN";
	public static final String DESCRIPTION_TASK_B_LAST_TWO_3_MIN = "DESCRIPTION_TASK_B_LAST_TWO_3_MIN";
	public static final String DESCRIPTION_TASK_C_ALL_UP_3_FLIGHTS = "DESCRIPTION_TASK_C_ALL_UP_3_FLIGHTS";
	public static final String DESCRIPTION_TASK_C_ALL_UP_4_FLIGHTS = "DESCRIPTION_TASK_C_ALL_UP_4_FLIGHTS";
	public static final String DESCRIPTION_TASK_C_ALL_UP_5_FLIGHTS = "DESCRIPTION_TASK_C_ALL_UP_5_FLIGHTS";
	public static final String DESCRIPTION_TASK_D_LADDER = "DESCRIPTION_TASK_D_LADDER";
	public static final String DESCRIPTION_TASK_E_POKER = "DESCRIPTION_TASK_E_POKER";
	public static final String DESCRIPTION_TASK_F_3_OF_6 = "DESCRIPTION_TASK_F_3_OF_6";
	public static final String DESCRIPTION_TASK_G_5X2 = "DESCRIPTION_TASK_G_5X2";
	public static final String DESCRIPTION_TASK_H_1_2_3_4 = "DESCRIPTION_TASK_H_1_2_3_4";
	
	/**
	 * These ten letters are the same strings, in the same order, as Competition.groupLetters, and
	 * their count matches Competition.MAX_NUM_GROUPS.
	 */
	public static final String A = "A";
	public static final String B = "B";
	public static final String C = "C";
	public static final String D = "D";
	public static final String E = "E";
	public static final String F = "F";
	public static final String G = "G";
	public static final String H = "H";
	public static final String I = "I";
	public static final String J = "J";
	
	/**
	 * SILENCE_1_MINUTE is the only code in this interface that is neither a task, countdown,
	 * description, letter nor round key.
	 */
	public static final String SILENCE_1_MINUTE = "SILENCE_1_MINUTE";

	/**
	 * Single round constants run from ROUND_1 to ROUND_30, and the array below repeats the same
	 * thirty strings in order.
	 */
	public static final String ROUND_1 = "ROUND_1"; 
	public static final String ROUND_2 = "ROUND_2"; 
	public static final String ROUND_3 = "ROUND_3"; 
	public static final String ROUND_4 = "ROUND_4"; 
	public static final String ROUND_5 = "ROUND_5"; 
	public static final String ROUND_6 = "ROUND_6";
	public static final String ROUND_7 = "ROUND_7";
	public static final String ROUND_8 = "ROUND_8";
	public static final String ROUND_9 = "ROUND_9";
	public static final String ROUND_10 = "ROUND_10";
	public static final String ROUND_11 = "ROUND_11";
	public static final String ROUND_12 = "ROUND_12";
	public static final String ROUND_13 = "ROUND_13";
	public static final String ROUND_14 = "ROUND_14";
	public static final String ROUND_15 = "ROUND_15";
	public static final String ROUND_16 = "ROUND_16";
	public static final String ROUND_17 = "ROUND_17";
	public static final String ROUND_18 = "ROUND_18";
	public static final String ROUND_19 = "ROUND_19";
	public static final String ROUND_20 = "ROUND_20";
	public static final String ROUND_21 = "ROUND_21";
	public static final String ROUND_22 = "ROUND_22";
	public static final String ROUND_23 = "ROUND_23";
	public static final String ROUND_24 = "ROUND_24";
	public static final String ROUND_25 = "ROUND_25";
	public static final String ROUND_26 = "ROUND_26";
	public static final String ROUND_27 = "ROUND_27";
	public static final String ROUND_28 = "ROUND_28";
	public static final String ROUND_29 = "ROUND_29";
	/**
	 * The array is zero-based, so ROUND[n - 1] holds the key for round n. For example ROUND[0] is
	 * "ROUND_1" and ROUND[29] is "ROUND_30", and index 30 throws ArrayIndexOutOfBoundsException.
	 */
	public static final String ROUND_30 = "ROUND_30";
	// Add 1-indexed rounds:
	public static final String[] ROUND = {
		"ROUND_1", "ROUND_2", "ROUND_3", "ROUND_4", "ROUND_5", "ROUND_6", "ROUND_7", "ROUND_8", "ROUND_9", "ROUND_10",
		"ROUND_11", "ROUND_12", "ROUND_13", "ROUND_14", "ROUND_15", "ROUND_16", "ROUND_17", "ROUND_18", "ROUND_19", "ROUND_20",
		"ROUND_21", "ROUND_22", "ROUND_23", "ROUND_24", "ROUND_25", "ROUND_26", "ROUND_27", "ROUND_28", "ROUND_29", "ROUND_30"
	};
}
