/*
 * Holds the result of a rating fetch: an average rating plus an ordered list of Comment entries. A
 * Comment is either a normal entry with rater, date, content and rating, or a "more" marker with
 * no data. The constructor is private, so the two factory methods are the only way to make one,
 * and isMore tells the two kinds apart.
 */
package com.evrovan.valdatra.framework.rating;

import java.util.ArrayList;

public class RatingInfo {

	private String tag;
	private float avgRating;
	/**
	 * Starts empty and is never null. getCommtents returns this same list, so changes made by
	 * callers change this object.
	 */
	private ArrayList<Comment> comments = new ArrayList<RatingInfo.Comment>();
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public String getTag() {
		return tag;
	}
	
	public void setAvgRating(float avgRating) {
		this.avgRating = avgRating;
	}
	
	public float getAvgRating() {
		return avgRating;
	}
	
	public void addComment(Comment comment) {
		comments.add(comment);
	}
	
	public ArrayList<Comment> getCommtents() {
		return comments;
	}
	
	public static class Comment {
		
		private static final int TYPE_NORMAL = 1;
		private static final int TYPE_MORE = 5;
		private int type;
		private String rater;
		private long date;
		private String commentContent;
		private float rating;
		
		private Comment(){
			
		}
		
		public void setRater(String rater) {
			this.rater = rater;
		}
		
		public String getRater() {
			return rater;
		}
		
		public void setRating(float rating) {
			this.rating = rating;
		}
		
		public float getRating() {
			return rating;
		}
		
		public void setDate(long date) {
			this.date = date;
		}
		
		public long getDate() {
			return date;
		}
		
		public void setCommentContent(String commentContent) {
			this.commentContent = commentContent;
		}
		
		public String getCommentContent() {
			return commentContent;
		}
		
		public static Comment createNormalItem(){
			Comment result = new Comment();
			result.type = TYPE_NORMAL;
			return result;
		}
		
		public static Comment createMoreItem(){
			Comment result = new Comment();
			result.type = TYPE_MORE;
			return result;
		}
		
		/**
		 * A more item keeps default fields (null strings, 0 date and rating), so check this before
		 * reading them.
		 */
		public boolean isMore() {
			return type == TYPE_MORE;
		}
	}
}
