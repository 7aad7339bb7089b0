/*
 * Holds a contest's competitors and the task flown in each round, and derives rankings from their
 * recorded times. Mutators mark the results dirty and notify the editor through fireChangeEvent,
 * so the editor must be set first, including via setEditor after deserialization.
 * getCompetitorAtPosition recomputes lazily: it counts completed rounds, then places each
 * competitor by the position that Competitor computes. Task scores come from getTaskScore, which
 * scales each time against the best in the same group and round so the group winner gets 1000.
 */
package meldedex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Competition implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * A mutable static list shared by every Competition, with one letter per possible group (ten,
	 * as MAX_NUM_GROUPS).
	 */
	public static ArrayList<String> groupLetters = new ArrayList<String>(Arrays.asList(
		new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"}));        

	public static final int MAX_NUM_GROUPS = 10;
	/**
	 * Transient fields are not serialized, so after loading a saved Competition the editor is null
	 * and doneRoundCount is 0 until calcResultList runs.
	 */
	private transient MeldeDex editor;
	private transient int selectedRoundIndex;
	private transient boolean changesMade;
	private transient int doneRoundCount;

	private String competitionName;
  /**
   * The order of competitorList is the start order, since Competitor.getStartNumber uses the index
   * in this list.
   */
  private ArrayList<Competitor> competitorList;
  private ArrayList<Competitor> resultsList;
  private ArrayList<Task> taskList;
  private boolean resultDirty;
  private boolean useLetterGroupNames;
    
  public Competition(MeldeDex editor)
  {
  	this.editor = editor;
    competitorList = new ArrayList<Competitor>();
    resultsList = new ArrayList<Competitor>();
    taskList = new ArrayList<Task>();
    resultDirty = true;
    useLetterGroupNames = true;
    
    // Add the available tasks to this Competition:
    Task.initializeTaskPool();
    taskList.add(Task.taskPool.get(0));
    taskList.add(Task.taskPool.get(1));
    taskList.add(Task.taskPool.get(2));
    taskList.add(Task.taskPool.get(3));
    taskList.add(Task.taskPool.get(4));
    taskList.add(Task.taskPool.get(5));
    taskList.add(Task.taskPool.get(6));
    taskList.add(Task.taskPool.get(7));
  }
  
  public String getCompetitionName()
  {
  	return competitionName;
  }

	public void setCompetitionName(String name)
	{
		competitionName = name;
		changesMade = true;
	}
  
  /**
   * contains uses Competitor.equals, which compares full names, so a second competitor with the
   * same full name is refused and no change event fires.
   */
  public boolean addCompetitor(Competitor newCompetitor)
  {
  	// Check whether newCompetitor is already in the list:
  	if (competitorList.contains(newCompetitor))
  		return false;
  	
    competitorList.add(newCompetitor);
    setResultDirty();
    changesMade = true;
    editor.fireChangeEvent();
    return true;
  }

  public void removeCompetitor(Competitor competitor)
  {
    competitorList.remove(competitor);
    setResultDirty();
    editor.fireChangeEvent();
  }

  public void removeCompetitors(List<Competitor> competitors)
  {
  	competitorList.removeAll(competitors);
  	setResultDirty();
  	editor.fireChangeEvent();
  }
  
  public void setEditor(MeldeDex editor)
  {
  	this.editor = editor;
  }
  
  /**
   * Refilling resultsList with every competitor in start order gives it the right size for the set
   * calls in calcResultList. The real ordering is built on the next getCompetitorAtPosition.
   */
  public void setResultDirty()
  {
  	resultDirty = true;
  	resultsList.clear();
  	resultsList.addAll(competitorList);
  }

  private void calcResultList()
  {
  	// Rounds count as done from the first round onward, stopping at the first round where no
  	// competitor has a time above zero. With times only in rounds 0, 1 and 3, doneRoundCount is 2.
  	doneRoundCount = 0;
  	boolean done = true;
  	while (done && doneRoundCount < taskList.size())
  	{
  		boolean anyTime = false;
  		for (int c = 0; c < competitorList.size(); c++)
  		{
  			if (getCompetitor(c).getTaskTotalTime(doneRoundCount) > 0)
  			{
  				anyTime = true;
  				break;
  			}
  		}
  		
  		if (anyTime)
  			doneRoundCount++;
  		else
  			done = false;
  	}
  	
  	for (int c = 0; c < competitorList.size(); c++)
  	{
  		// A position is the count of competitors ranked ahead, so it lies between 0 and the
  		// competitor count minus one and indexes resultsList directly.
  		int pos = competitorList.get(c).getPosition();
  		resultsList.set(pos, competitorList.get(c));
  	}
  	
  	resultDirty = false;
  }
  
  public Competitor getCompetitorAtPosition(int pos)
  {
  	if (resultDirty)
  		calcResultList();
  	
  	return resultsList.get(pos);
  }

  public void setSelectedRoundIndex(int selectedRoundIndex)
  {
  	this.selectedRoundIndex = selectedRoundIndex;
  }
  
  public int getSelectedRoundIndex()
  {
  	return selectedRoundIndex;
  }

  public Competitor getCompetitor(int index)
  {
  	// An index at or past the end yields null instead of throwing, but a negative index still
  	// throws.
  	if (index < competitorList.size())
  		return competitorList.get(index);
 
  	return null;
  }

  public Task getRoundTask(int roundIndex)
  {
  	return taskList.get(roundIndex);
  }
  
  public void setRoundTask(int roundIndex, Task task)
  {
  	taskList.set(roundIndex, task);
  	setResultDirty();
  	editor.fireChangeEvent();
  }

	public Task getSelectedTask()
	{
		return getRoundTask(selectedRoundIndex);
	}

  public int getCompetitorCount()
  {
  	return competitorList.size();
  }

  public int getNumberOfRounds()
  {
  	return taskList.size();
  }
  
  public int getDoneRoundCount()
  {
  	return doneRoundCount;
  }

  /**
   * Discards grow with completed rounds. For example 4 done rounds give 0 discards, 9 give 2 and
   * 24 or more give 5.
   */
  public int getDiscardCount()
  {
  	int nRounds = getDoneRoundCount();

  	if (nRounds >= 24)
  		return 5;
  	else if (nRounds >= 19)
  		return 4;
  	else if (nRounds >= 14)
  		return 3;
  	else if (nRounds >= 9)
  		return 2;
  	else if (nRounds >= 5)
  		return 1;
  	else
  		return 0;
  }
  
  public int getGroupCount(int roundIndex)
  {
  	// Groups are numbered from 1, and the result is the highest group number used in the round. It
  	// is never below 1, even with no competitors.
  	int groupCount = 1;
  	
  	for (int c=0; c<competitorList.size(); c++)
  	{
  		if (competitorList.get(c).getGroup(roundIndex) > groupCount)
  			groupCount = competitorList.get(c).getGroup(roundIndex);
  	}
  	
  	return groupCount;
  }
  
  public int getTaskScore(int round, int group, int totalTime)
  {
  	CompetitorGroup compGroup = new CompetitorGroup(this, group, round);
  	// In a speed task a shorter time is better, so times are inverted as 99999 / time before
  	// comparing, and a zero time scores 0.
  	boolean isSpeedTask = getRoundTask(round).isSpeedTask();
  	
  	// We need an noticeably large number for speed score calculations here.
  	final int LARGE_INT = 99999; 
  	
  	if (isSpeedTask)
  	{
  		if (totalTime > 0)
  			totalTime = LARGE_INT / totalTime;
  		else
  			totalTime = 0;
  	}
  	
  	int maxTime = 0;
  	for (int c=0; c<compGroup.getCompetitorCount(); c++)
  	{
  		int time = compGroup.getCompetitor(c).getTaskTotalTime(round);
  		if (isSpeedTask)
  		{
  			if (time > 0)
  				time = LARGE_INT / time;
  			else
  				time = 0;
  		}
  		
  		if (time > maxTime)
  			maxTime = time;
  	}
  	
  	// The score is the time relative to the group best, times 1000. Duration example: group times
  	// 300 and 240 give the 240 flight 240000 / 300 = 800. Speed example: 40 s becomes 2499 and 50
  	// s becomes 1999, so 50 s scores 1999000 / 2499 = 799. If every time is zero, the result is 0,
  	// which avoids dividing by zero.
  	if (maxTime > 0)
  		return (totalTime * 1000) / maxTime;
  	else
  		return 0;
  }

  /**
   * The result is 0 only when there are no rounds.
   */
  public int getMaxGroupCount()
  {
  	int max = 0;
  	
  	for (int c = 0; c < getNumberOfRounds(); c++)
  	{
  		if (getGroupCount(c) > max)
  			max = getGroupCount(c);
  	}
  	
  	return max;
  }

  /**
   * The table lists groups from 1 upward, each as one header row (returned as null) followed by
   * its members in CompetitorGroup order. If group 1 has 3 members, row 0 is its header, rows 1 to
   * 3 are competitors and row 4 is group 2's header. A group with no members still takes its
   * header row.
   */
  public Competitor getCompetitorInRoundScoresTable(int round, int row)
  {
  	int group = 1;
  	int index = 0;
  	while (true)
  	{
  		CompetitorGroup compGroup = new CompetitorGroup(this, group, round);
  		int rowCount = compGroup.getCompetitorCount() + 1;
  		if (row < index + rowCount)
  		{
  			if (row == index)
  				return null;
  			else
  				return compGroup.getCompetitor(row - index - 1);
  		}
  		index += rowCount;
  		group++;
  	}
  }
  
  /**
   * This walks the same rows as getCompetitorInRoundScoresTable, and a header row belongs to the
   * group it opens.
   */
  public int getGroupInRound(int round, int row)
  {
  	int group = 1;
  	int index = 0;
  	while (true)
  	{
  		CompetitorGroup compGroup = new CompetitorGroup(this, group, round);
  		int rowCount = compGroup.getCompetitorCount() + 1;
  		if (row < index + rowCount)
  			return group;
  		index += rowCount;
  		group++;
  	}
  }

  public void setNumberOfRounds(int numRounds)
  {
  	// Growing appends the task list to itself until it is long enough, then trims. With 8 tasks
  	// and 20 rounds the list goes to 16, then 32, then back to 20, so round 9 reuses round 1's
  	// task.
  	while (taskList.size() < numRounds)
  		taskList.addAll(taskList);

  	while (taskList.size() > numRounds)
  		taskList.remove(numRounds);

  	// Competitors are resized only after taskList, because each new RoundScore reads its task from
  	// getRoundTask.
  	for (Competitor competitor : competitorList)
  		competitor.setNumberOfRounds(numRounds);

  	// The selected round must stay one that exists.
  	if (selectedRoundIndex >= numRounds)
  		selectedRoundIndex = numRounds - 1;

  	setResultDirty();
  	editor.fireChangeEvent();
  }

	public void fireChangeEvent()
	{
		editor.fireChangeEvent();		
	}
 
	public boolean useLetterGroupNames()
	{
		return useLetterGroupNames;
	}

	public void setUseLetterGroupNames(boolean useLetterGroupNames)
	{
		this.useLetterGroupNames = useLetterGroupNames;
	}

	/**
	 * changesMade is transient, so a loaded competition starts with it false.
	 */
	public void setChangesMade(boolean changesMade)
	{
		this.changesMade = changesMade;
	}

	public boolean changesMade()
	{
		return changesMade;
	}
}
