/*
 * One ranking row; the constructor sets all four fields.
 */
package app.model;

public class RankEntry {
	public String id;
	public String name;
	public int score;
	public int rank;
	public RankEntry(String id_, String name_,int score_,int rank_)
	{
		id=id_;
		name=name_;
		score=score_;
		rank=rank_;
	}
}
