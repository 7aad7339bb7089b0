/*
 * Holds one competitor's details and a RoundScore per round, and derives scores and rank on each
 * call rather than storing them. Round scores come from Competition.getTaskScore over the rounds
 * counted by getDoneRoundCount. The lowest discard-count scores are then dropped from the total,
 * and the same selection is repeated in getDiscardScore, isDiscardRound and getTotalScore.
 * getPosition compares this competitor's total with every other competitor's, so ranking the whole
 * field does work that grows with the square of the field size.
 */
package meldedex;

import java.io.Serializable;
import java.util.ArrayList;

public class Competitor implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Keys for getProperty and setProperty. They are compared with equals, so callers must pass
	 * these exact strings.
	 */
	public static final String FIRST_NAME = "First Name";
	public static final String LAST_NAME = "Last Name";
	public static final String FULL_NAME = "Name";
	public static final String CLASS = "Class";
	public static final String COUNTRY = "Country";
	public static final String CLUB = "Club";
	public static final String INFO = "Info";
	public static final String PENALTY = "Penalty";
	public static final String FREQ1 = "Freq 1";
	public static final String FREQ2 = "Freq 2";
	public static final String FREQ3 = "Freq 3";
	public static final String MODELS = "Models";
	public static final String EMAIL = "E-mail";
	public static final String TEAM = "Team";
	
	/**
	 * The back-reference is not transient, so it is saved together with the competitor.
	 */
	private Competition competition;
	private String firstName;
	private String lastName;
	private String name; // Used only to read in old competition files
	private String competitorClass;
	private String country;
	private String club;
	private String info;
	private int penalty;
	private String freq1;
	private String freq2;
	private String freq3;
	private String models;
	private String email;
	private String team;
	
  private ArrayList<RoundScore> scores;

  /**
   * Other text fields start as empty strings. The score list is sized to the competition's current
   * round count, taking each round's task from the competition.
   */
  public Competitor(Competition competition, String firstName, String lastName)
  {
		this.firstName = firstName;
		this.lastName = lastName;
		this.competition = competition;
		this.competitorClass = "";
		this.country = "";
		this.club = "";
		this.info = "";
		this.freq1 = "";
		this.freq2 = "";
		this.freq3 = "";
		this.models = "";
		this.email = "";
		this.team = "";
  	scores = new ArrayList<RoundScore>();
  	int numRounds = competition.getNumberOfRounds();
  	setNumberOfRounds(numRounds);
  }
  
  /**
   * Equality uses the full name only. ArrayList.contains, remove and removeAll in Competition
   * therefore match any competitor with the same full name.
   */
  @Override
 public boolean equals(Object obj)
  {
  	if (obj instanceof Competitor)
  	{
  		Competitor other = (Competitor)obj;
  		return other.getFullName().equals(getFullName());
  	}
  	else
  		return false;
  }
  
  /**
   * Shrinking drops scores from the end. Growing appends fresh RoundScores for the new round
   * indices only, so existing rounds keep their times.
   */
  public void setNumberOfRounds(int numRounds)
  {
  	while ((scores.size()) > numRounds)
  	{
  		scores.remove(numRounds);
  	}
  	for (int i=scores.size(); i<numRounds; i++)
  	{
  			scores.add(new RoundScore(competition, i, competition.getRoundTask(i)));
  	}
  }
	
	public String getProperty(String propName)
	{
		// A LAST_NAME request falls back to the old name field. An unrecognized key returns an
		// empty string.
		if (propName.equals(FIRST_NAME))
			return (firstName != null ? firstName : "");
		else if (propName.equals(LAST_NAME))
			return (lastName != null ? lastName : (name != null ? name : ""));
		else if (propName.equals(FULL_NAME))
			return getFullName();
		else if (propName.equals(CLASS))
			return competitorClass;
		else if (propName.equals(COUNTRY))
			return country;
		else if (propName.equals(CLUB))
			return club;
		else if (propName.equals(INFO))
			return info;
		else if (propName.equals(PENALTY))
			return "" + penalty;
		else if (propName.equals(FREQ1))
			return freq1;
		else if (propName.equals(FREQ2))
			return freq2;
		else if (propName.equals(FREQ3))
			return freq3;
		else if (propName.equals(MODELS))
			return models;
		else if (propName.equals(EMAIL))
			return email;
		else if (propName.equals(TEAM))
			return team;
	  else
	  	return "";
	}
	
	public void setProperty(String propName, String propVal)
	{
		if (propName.equals(LAST_NAME))
		{
			// An empty last name is ignored. A real name change resets the competition's results,
			// because results are ordered by competitor.
			if (propVal.equals(""))
				return;
			lastName = propVal;
			competition.setResultDirty();
		}
		if (propName.equals(FIRST_NAME))
		{
			firstName = propVal;
			competition.setResultDirty();
		}
		if (propName.equals(CLASS))
			competitorClass = propVal;
		if (propName.equals(COUNTRY))
			country = propVal;
		if (propName.equals(CLUB))
			club = propVal;
		if (propName.equals(INFO))
			info = propVal;
		// parseInt throws NumberFormatException on any value that is not an integer, leaving the
		// penalty unchanged.
		if (propName.equals(PENALTY))
			penalty = Integer.parseInt(propVal);
		if (propName.equals(FREQ1))
			freq1 = propVal;
		if (propName.equals(FREQ2))
			freq2 = propVal;
		if (propName.equals(FREQ3))
			freq3 = propVal;
		if (propName.equals(MODELS))
			models = propVal;
		if (propName.equals(EMAIL))
			email = propVal;
		if (propName.equals(TEAM))
			team = propVal;
	}

	public String getFullName()
	{
		// For example "Ann" and "Lee" give "Ann Lee". If both parts are null, the old name field
		// is used, and failing that an empty string.
		if (firstName != null && lastName != null)
		return firstName + " " + lastName;
		else if (firstName != null)
			return firstName;
		else if (lastName != null)
			return lastName;
		else if (name != null)
			return name;
		else
		  return "";
	}
	
	public String getCountry()
	{
		return country;
	}
	
	public String getCompetitorClass()
	{
		return competitorClass;
	}
	
	public String getClub()
	{
		return club;
	}
	
	public String getInfo()
	{
		return info;
	}
	
	public int getPenalty()
	{
		// A nonzero overall penalty replaces the per-round ones. Otherwise per-round penalties of
		// 100 and 50 give 150.
		if (penalty != 0)
			return penalty;
		else
		{
			int sum = 0;
			for (RoundScore score : scores)
				sum += score.getPenalty();
			return sum;
		}
	}
	
	public String getPenaltyRounds()
	{
		// Round numbers are one-based and comma separated, so penalties in round indices 0 and 2
		// give "1,3".
		StringBuffer result = new StringBuffer();
		
		for (int i=0; i < scores.size(); i++)
		{
			if (scores.get(i).getPenalty() > 0)
			{
				if (result.length() > 0)
					result.append(',');
				result.append(i+1);
			}
		}
		
		return result.toString();
	}
	

	public int getPenalty(int taskIndex)
	{
  	return scores.get(taskIndex).getPenalty();
	}

	public void setPenalty(int taskIndex, int penalty)
	{
		scores.get(taskIndex).setPenalty(penalty);
	}
	
	public void setGroup(int roundIndex, int group)
	{
		scores.get(roundIndex).setGroup(group);
	}
	
	public int getGroup(int roundIndex)
	{
		return scores.get(roundIndex).getGroup();
	}
	
	public void setTaskTime(int roundIndex, int flightIndex, int newTime)
	{
		scores.get(roundIndex).setTime(flightIndex, newTime);
	}
	
	public int getTaskTime(int roundIndex, int flightIndex)
	{
		return scores.get(roundIndex).getTime(flightIndex);
	}
	
	public int getTaskTotalTime(int roundIndex)
	{
		return scores.get(roundIndex).getTotalTime();
	}

  public int getStartNumber()
  {
  	// The start number is the zero-based index found by identity. A competitor missing from the
  	// list also gets 0.
  	for (int c = 0; c < competition.getCompetitorCount(); c++)
  	{
  		if (competition.getCompetitor(c) == this)
  			return c;
  	}
  	return 0;
  }

	/**
	 * The position is zero-based and counts others ranked ahead. On equal totals, discarded scores
	 * are compared from highest to lowest, and the first higher one puts the other ahead. If every
	 * discard is equal, the lower start number goes ahead. Example with two discards: if this
	 * competitor dropped 600 and 400 and the other dropped 600 and 500, the first comparison ties,
	 * then 500 beats 400, so the other ranks ahead.
	 */
	public int getPosition()
	{
		int myScore = getTotalScore();
		int pos = 0;
		
		for (int c = 0; c < competition.getCompetitorCount(); c++)
		{
			Competitor comp = competition.getCompetitor(c);
			
			if (comp != this)
			{
				int score = comp.getTotalScore();
				
				if (score > myScore)
					pos++;
				else if (score == myScore)
				{
					int discardCount = competition.getDiscardCount();
					
					int discardIndex = 0;
					while (comp.getDiscardScore(discardIndex) == this.getDiscardScore(discardIndex) && discardIndex < discardCount)
						discardIndex++;
					
					if (discardIndex < discardCount)
					{
						if (comp.getDiscardScore(discardIndex) > this.getDiscardScore(discardIndex))					
							pos++;
					}
					else if (this.getStartNumber() > comp.getStartNumber())
						pos++;
				}
			}
		}
		
		return pos;
	}
	
	public float getPercent()
	{
		// The best total includes this competitor's own. If the best is not above zero, the result
		// is 0.
		int myTotal = getTotalScore();
		int maxTotal = myTotal;
		
		for (int c = 0; c < competition.getCompetitorCount(); c++)
		{
			Competitor comp = competition.getCompetitor(c);
			
			if (comp != this)
			{
				int tot = comp.getTotalScore();
				if (tot > maxTotal)
					maxTotal = tot;
			}
		}
		
		if (maxTotal > 0)
			return myTotal * 100.0f / maxTotal;
		else
			return 0;
	}
	
	public int getDiscardScore(int discardIndex)
	{
    int nRounds = competition.getDoneRoundCount();
    int roundScores[] = new int[nRounds];
    
    for (int i = 0; i < nRounds; i++)
    	roundScores[i] = competition.getTaskScore(i, getGroup(i), getTaskTotalTime(i));
    
    int discardCount = competition.getDiscardCount();
    int discardScores[] = new int[discardCount];
    
    // An index at or past the discard count returns 0 without selecting anything.
    if (discardIndex < discardCount)
    {    
    	for (int d = 0; d < discardCount; d++)
    	{
    		// Each pass picks the lowest unmarked score, and the later round wins when scores are
    		// equal. Marking a score as -score - 1 makes it negative, even a 0 (which becomes -1),
    		// so later passes skip it.
    		int lowest = 1000;
    		int lowIx = 0;
    		for (int b = 0; b < nRounds; b++)
    		{
    			if (roundScores[b] >= 0)
    				if (roundScores[b] <= lowest)
    				{
    					lowest = roundScores[b];
    					lowIx = b;
    				}
    		}
    		discardScores[d] = lowest;
    		roundScores[lowIx] = -lowest - 1;
    	}
    	// discardScores ascends, so index 0 returns the highest discarded score, index 1 the next
    	// and so on.
    	return discardScores[discardCount - 1 - discardIndex];
    }
    else
    	return 0;
	}
	
	public boolean isDiscardRound(int round)
	{
  	int nRounds = competition.getDoneRoundCount();
  	
  	// A round that is not yet counted as done is never a discard.
  	if (round >= nRounds)
  		return false;
  	
    int roundScores[] = new int[nRounds];
    
    for (int i = 0; i < nRounds; i++)
    	roundScores[i] = competition.getTaskScore(i, getGroup(i), getTaskTotalTime(i));

    int discardCount = competition.getDiscardCount();
        
  	for (int d = 0; d < discardCount; d++)
  	{
  		int lowest = 1000;
  		int lowIx = 0;
  		for (int b = 0; b < nRounds; b++)
  		{
  			if (roundScores[b] >= 0)
  				if (roundScores[b] <= lowest)
  				{
  					lowest = roundScores[b];
  					lowIx = b;
  				}
  		}
  		roundScores[lowIx] = -lowest - 1;
  	}

  	// Only rounds marked in the discard loop are negative here.
  	if (roundScores[round] < 0)
  		return true;
  	else
  		return false;
	}

	public int getTotalScore()
	{
  	int nRounds = competition.getDoneRoundCount();
    
    int roundScores[] = new int[nRounds];
    
    for (int i = 0; i < nRounds; i++)
    	roundScores[i] = competition.getTaskScore(i, getGroup(i), getTaskTotalTime(i));

    int discardCount = competition.getDiscardCount();
        
  	for (int d = 0; d < discardCount; d++)
  	{
  		int lowest = 1000;
  		int lowIx = 0;
  		for (int b = 0; b < nRounds; b++)
  		{
  			if (roundScores[b] >= 0)
  				if (roundScores[b] <= lowest)
  				{
  					lowest = roundScores[b];
  					lowIx = b;
  				}
  		}
  		roundScores[lowIx] = -lowest - 1;
  	}

  	// Discarded rounds are negative and skipped. For example, scores 1000, 800, 900, 700 and 1000
  	// over 5 done rounds drop one round (700), giving 3700 before the penalty is subtracted. The
  	// total can go below zero.
  	int total = 0;
    for (int c = 0; c < nRounds; c++)
    	if (roundScores[c] > 0)
    		total += roundScores[c];
    
  	return total - getPenalty();
	}
}
