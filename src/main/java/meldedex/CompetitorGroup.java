/*
 * Gathers one round's members of one group in start order, then rotates them by a group- and
 * round-dependent offset; arrays hold 400 competitors.
 */
package meldedex;

public class CompetitorGroup
{
	private Competitor groupList[] = new Competitor[400];
	private int competitorCount;

	public Competitor getCompetitor(int index)
	{
		return groupList[index];
	}

	public int getCompetitorCount()
	{
		return competitorCount;
	}

	
	public CompetitorGroup(Competition comp, int group, int round)
	{
		Competitor matchingList[] = new Competitor[400];
		competitorCount = 0;
		
		for (int c=0; c<comp.getCompetitorCount(); c++)
		{
			if (comp.getCompetitor(c).getGroup(round) == group)
			{
				matchingList[competitorCount] = comp.getCompetitor(c);
				competitorCount++;
			}
		}
		
		// Group 1 in round 2 gives a shift of 36, so with five members slot 0 takes member 1. An
		// empty group skips the modulo.
		int shift = (group + 17) * round;
		for (int c=0; c < competitorCount; c++)
		{
			groupList[c] = matchingList[(c + shift) % competitorCount];
		}
	}
}
