/*
 * Ranking result; findRank returns the first entry with the given rank, or null if none matches.
 */
package app.model;

public class RankBoard {
	public int playerRank;
	public int totalCount;
	public RankEntry[] ranks;
	public RankEntry findRank(int aRank)
	{
		for(int i=0;i<ranks.length;i++){
			if(ranks[i].rank==aRank) return ranks[i];
		}
		return null;
	}
}
