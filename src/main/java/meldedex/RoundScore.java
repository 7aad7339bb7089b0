/*
 * Holds one competitor's results for one round: a group number, a fixed-size array of flight
 * times, a cached total and a penalty. Setting a time recomputes the total. Setting a time or a
 * group also marks the competition's results dirty. getTotalTime re-sums the times when the
 * competition's task for the round is no longer the one stored here.
 */
package meldedex;

import java.io.Serializable;
import java.util.Arrays;

public class RoundScore implements Serializable {
	private static final long serialVersionUID = 1L;

	private int groupNumber;
	private Competition competition;
	private Task task;
	private int roundNumber;
	private int[] flightTimes;
	/**
	 * Cached sum of the flight times, kept current by calcTotalTime.
	 */
	private int totalTime;
	private int penalty;

	public RoundScore(Competition competition, int roundIndex, Task task) {
		this.competition = competition;
		this.task = task;
		roundNumber = roundIndex;
		groupNumber = 1;
		// Room for up to 20 flight times; -1 marks an empty entry.
		flightTimes = new int[Task.MAX_FLIGHT_TIMES];
		Arrays.fill(flightTimes, -1);
	}

	/**
	 * Only positive entries count, so empty slots (-1) and zeros add nothing. For example, times
	 * {120, -1, 90} give 210. Without a task the total is 0.
	 */
	private void calcTotalTime() {
		totalTime = 0;
		if (task != null) {
			for (int time : flightTimes) {
				if (time > 0) {
					totalTime += time;
				}
			}
		}
	}

	public int getTotalTime() {
		// The check compares by identity, so a replaced task object triggers a re-sum; the stored
		// times are kept.
		if (competition.getRoundTask(roundNumber) != task) {
			task = competition.getRoundTask(roundNumber);
			calcTotalTime();
		}
		return totalTime;
	}

	public int getPenalty() {
		return penalty;
	}

	public void setPenalty(int penalty) {
		this.penalty = penalty;
	}

	public int getGroup() {
		return groupNumber;
	}

	public void setGroup(int inGroup) {
		// Groups are numbered from 1 up to Competition.MAX_NUM_GROUPS inclusive.
		if (inGroup < 1 || inGroup > Competition.MAX_NUM_GROUPS)
			throw new IllegalArgumentException("Group assignment is " + inGroup
					+ ", must be between 1 and " + Competition.MAX_NUM_GROUPS);
		groupNumber = inGroup;
		competition.setResultDirty();
	}

	public int getTime(int timeIndex) {
		return flightTimes[timeIndex];
	}

	public void setTime(int timeIndex, int time) {
		// The index must lie below the array size set in the constructor.
		flightTimes[timeIndex] = time;
		calcTotalTime();
		competition.setResultDirty();
	}
}
