/*
 * Contract for the rating service: local storage of the user's own ratings, an asynchronous fetch
 * of others' ratings delivered through fetchRatingFinished, and tracking of when the rating dialog
 * was shown per number.
 */
package com.evrovan.valdatra.framework.rating;

public interface IRatingService {

	public RatingItem getMyRating(final String incomingNumber);
	
	public void getOthersRating(String incomingNumber, int sta, fetchRatingFinished frf);
	
	public void addNewRating(RatingItem item);
	
	public void ratingDialogPopedInc(String number);
	
	public boolean isRatingDialogPoped(String number);
	
	public interface fetchRatingFinished {
		
		public void fetchFinished(RatingInfo comments);
	}
}
