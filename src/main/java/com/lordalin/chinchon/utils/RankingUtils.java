/*
 * Updates a player's stored standings after a match ends, with the work chosen by the match mode:
 * singleplayer map level and achievements, multiplayer points plus a Glicko rating, or tournament
 * round advancement and reset. Every path starts at updateRankings, which acts only when the local
 * profile is valid. Results go both to the local profile and to Redis through JedisService, and
 * the tournament writes report back through callbacks that set the match's acknoledged flag.
 * LocalCache carries shared state: the WON, LOST and CHAMPION flags written here and the
 * connectionMode read by the multiplayer path.
 */
package com.lordalin.chinchon.utils;

import com.badlogic.gdx.utils.Array;
import com.lordalin.chinchon.enums.Achievement;
import com.lordalin.chinchon.enums.TournamentRound;
import com.lordalin.chinchon.glicko2.Rating;
import com.lordalin.chinchon.glicko2.RatingCalculator;
import com.lordalin.chinchon.glicko2.RatingPeriodResults;
import com.lordalin.chinchon.model.CPU;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.TournamentData;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.services.JedisService;

import java.util.ArrayList;

public class RankingUtils {
		
	/**
	 * Update user's score when a match is completed
	 */
	public static void updateRankings(final Match pMatch){
		LogUtil.i("******updateRankings()******");
		Profile profile = Profile.getProfile();
		if (profile.isValid()){
			// EXHIBITION only logs, and with no default branch any other mode does nothing either.
			switch (pMatch.mode) {
			case SINGLEPLAYER:
				doSingleplayerRankings(pMatch);
				break;
			case MULTIPLAYER:
				doMultiplayerRankings(pMatch);
				break;
			case TOURNAMENT:
				doTournamentRankings(pMatch);
				break;
			case EXHIBITION:
				LogUtil.i("Exhibition mode. Ignore points and rankings.");
				break;
			}
		}
	}
	
	
	///TOURNAMENT////////////////////////////////////////////////////////////////
	
	
	private static void doTournamentRankings(final Match pMatch) {

		LogUtil.i("******doTournamentRankings()******");
		// A too-short tournament match records nothing, and LocalCache.WON is left at whatever
		// value it held before.
		if (pMatch.isMatchTooShort()){
			LogUtil.i("Match was too short. Avoid rankings.");
		}
		else{
			final User opponent = pMatch.opponent;
			final User user = pMatch.user;
			final boolean userWon = pMatch.isUserWinner();
			LocalCache.WON = userWon;
			if (userWon){
				updateTournyWon(pMatch, user, opponent);
			}
			else{
				// On a loss, the user's own tournament record is fetched and passed to
				// updateTournyLost together with the user's own profile, so it is the user's run
				// that gets reset.
				JedisService.getTournament(Tools.getTournamentString() + user.profile.emailId, new Callback<TournamentData>() {
					@Override
					public void onCallback(TournamentData pTournyData) {
						LocalCache.LOST = true;
						updateTournyLost(pMatch, pTournyData, user.profile, null);				
					}
				});
			}
		}
	}
	
	public static void updateTournyWon(final Match pMatch, final User user, final User opponent) {
		// Won 
		LogUtil.i("updateTournyWon");
		JedisService.getTournament(Tools.getTournamentString() + user.profile.emailId, new Callback<TournamentData>() {
			@Override
			public void onCallback(TournamentData pTournyData) {
				LogUtil.i("Current tourny data, before update in user: " + pTournyData);
				// If no record exists for the key, nothing is written and the match is not
				// acknowledged by this path.
				if (pTournyData != null){
					String key = Tools.getTournamentString() + user.profile.emailId;
					
					// Moving to the next round comes before the CHAMPION check, so the title is
					// counted on the win that completes the last round. That win adds 1 to the
					// tournament ranking score and increments the played and wins fields.
					pTournyData.currentRound = pTournyData.currentRound.getNextRound();
					if (TournamentRound.CHAMPION == pTournyData.currentRound){
						LocalCache.CHAMPION = true;
						JedisService.zincrby(Tools.getTournamentRankingString(), 1, user.profile.emailId, null);
						Array<String> vals = new Array<String>();
						vals.add("played");
						vals.add("wins");
						JedisService.incrFieldsTournament(key, vals, null);
					}
					// The draw list is created on the user's first win. Each win appends the
					// beaten opponent's email, so the list holds the opponents in the order they
					// were beaten.
					if (pTournyData.draw == null){
						pTournyData.draw = new Array<String>();
					}
					pTournyData.draw.add(opponent.profile.emailId);
					LogUtil.i("***** USER TOURNAMENT AFTER UPDATE*****");
					LogUtil.i(pTournyData);
					
					JedisService.updateDrawRoundTournament(pTournyData, Tools.getTournamentString() + user.profile.emailId, new Callback<String>() {
						@Override
						public void onCallback(String pCallbackValue) {
							if (pMatch != null) {
								pMatch.acknoledged = true;
								LogUtil.i(" ACKNOLADGED updateTournyWon!!!");
							}
						}
					});
				}
			}
		});
	}


	/**
	 * Returns true whenever the record is non-null, meaning the writes were requested; it does not
	 * wait for them to finish. Every loss increments played. A loss while the current round is
	 * FINAL, SEMIFINAL or QUARTERFINAL also increments that round's counter.
	 */
	public static boolean updateTournyLost(final Match pMatch, TournamentData pTournyDataOpp, Profile prof, final Callback<String> callback) {
		LogUtil.i("updateTournyLost");
		boolean result = false;
		//User has lost the tournament
		if (pTournyDataOpp != null){
			result = true;
			LogUtil.i("Current tourny data, before update in opponent: " + pTournyDataOpp);
			Array<String> vals = new Array<String>();
			vals.add("played");
			if (TournamentRound.FINAL == pTournyDataOpp.currentRound){
				vals.add("finals");
			}
			else if (TournamentRound.SEMIFINAL == pTournyDataOpp.currentRound){
				vals.add("semifinals");
			}
			else if (TournamentRound.QUARTERFINAL == pTournyDataOpp.currentRound){
				vals.add("quarterfinals");
			}
			JedisService.incrFieldsTournament(Tools.getTournamentString() + prof.emailId, vals, null);
			
			if (pTournyDataOpp.draw != null){
				// The draw is emptied and the round set back to NO_START, so the next tournament
				// starts from the beginning.
				pTournyDataOpp.draw.clear();
			}
			pTournyDataOpp.currentRound = TournamentRound.NO_START;
			LogUtil.i("***** OPPONENT TOURNAMENT *****");
			LogUtil.i(pTournyDataOpp);
			JedisService.updateDrawRoundTournament(pTournyDataOpp, Tools.getTournamentString() + prof.emailId, new Callback<String>() {
				@Override
				public void onCallback(String pCallbackValue) {
					// The match is acknowledged first, and then the caller's callback, if one was
					// given, receives the same value.
					if (pMatch != null) {
						pMatch.acknoledged = true;
						LogUtil.i(" ACKNOLADGED updateTournyLost!!!");
					}
					if (callback != null){
						callback.onCallback(pCallbackValue);
					}
				}
			});
		}
		else{
			LogUtil.i("TOURNAMENT opp data WAS NULL, ERROR!!!");
		}
		return result;
	}





	///SINGLEPLAYER RANKINGS /////////////////////////////////////////////////////
	

	/**
	 * Update singleplayer profile
	 * @param pMatch
	 */
	private static void doSingleplayerRankings(final Match pMatch) {
		LogUtil.i("----------- doSingleplayerRankings() ------------");
		final User user = pMatch.user;
		final boolean iWon = pMatch.isUserWinner();
		// Save total played
		user.profile.singleTotalPlayed++;				
		
		// Save achievements
		if (pMatch.currentLevel.mapIcon.isAchievement() && iWon){
			// The map icon's name must match an Achievement constant exactly, because valueOf
			// throws for any name with no matching constant.
			Achievement achievement = Achievement.valueOf(pMatch.currentLevel.mapIcon.toString());
			boolean accomp = MapUtils.isAchievementAccomplished(achievement, pMatch);
			if (accomp){
				int achKey = Achievement.getAchievementKey(achievement);					
				// Achievements are stored as comma-separated keys: the first key is appended with
				// no comma, and later keys with a leading comma, e.g. "3" then "3,7".
				if (Tools.isValidString(user.profile.singleAchievements)){
					user.profile.singleAchievements += "," + achKey;
				}
				else{
					user.profile.singleAchievements += achKey;
				}
			}
		}
		
		if (iWon){
			// Save total won
			user.profile.singleTotalWon++;
			// Save wins and update my current level on the map
			int levels = MapUtils.getWonLevels(pMatch);
			// The level is kept within 1..80. For example, level 78 plus 5 won levels gives 83,
			// which is clamped to 80; level 2 minus 3 lost levels gives -1, which is raised to 1.
			user.profile.singleLevel += levels;
			if (user.profile.singleLevel > 80){
				user.profile.singleLevel = 80;
			}
			LogUtil.i("I won! Move forward " + levels + " levels");
		}
		else{
			// We lost :(
			int levels = MapUtils.getLostLevels(pMatch.currentLevel);
			user.profile.singleLevel -= levels;
			if (user.profile.singleLevel < 1){
				user.profile.singleLevel = 1;
			}
			LogUtil.i("I lost! Move backwards " + levels + " levels");
		}
		LogUtil.i("Achievements: " + user.profile.singleAchievements);
		LogUtil.i("Level: " + user.profile.singleLevel);
		LogUtil.i("Won: " + user.profile.singleTotalWon);
		LogUtil.i("Played: " + user.profile.singleTotalPlayed);
		
		// Save in profile and online
		user.profile.saveLocal();
		// The profile is saved locally before it is pushed to Redis.
		user.profile.saveInRedis();
	}
	
	
	///MULTIPLAYER RANKINGS////////////////////////////////////////////////////////////

	/**
	 * Update ranking based on match score
	 * @param pMatch the finished match
	 */
	private static void doMultiplayerRankings(final Match pMatch) {
		
		LogUtil.remark("----------- doMultiplayerRankings() ------------");
		
		try {
			
			// Only the REDIS mode records results. A loss only increments the played count; it
			// takes no points and leaves the Glicko rating unchanged.
			switch (LocalCache.connectionMode) {
			case REDIS:
				if (pMatch.isMatchTooShort()){
					LogUtil.i("Match was too short. Avoid rankings.");
				}
				else{
					boolean userWinner = pMatch.isUserWinner();
					
					User user = pMatch.user;
					
					// Achieved played!!
					user.profile.multiplayerTotalPlayed++;
					
					// Update points on profile
					if (userWinner){
						
						user.profile.multiplayerTotalWon++;
						
						int pts = getWinnerPoints(pMatch);
						
						user.profile.multiplayerPts += pts;
						// Keeps the stored points from ever dropping below zero, whatever
						// getWinnerPoints returns.
						if (user.profile.multiplayerPts < 0){
							user.profile.multiplayerPts = 0;
						}
						
						// and in Redis server
						JedisService.zincrby("ranking_regular", pts, user.profile.emailId, null);
						
						//do glicko rankings
						doGlickoRanking(user);
					}
					
					// Save user in profile and online
					user.profile.saveLocal();
					user.profile.saveInRedis();
				}
				
				break;
			case BLUETOOTH:
				LogUtil.i("Mode is Bluetooth. Ignore rankings.");
				break;
			}
		} catch (Exception e) {
			// Any exception is logged and stops the remaining steps, so the profile may not be
			// saved.
			LogUtil.e(e);
		}
	}



	/**
	 * Loads the stored rating, deviation and volatility into a Rating, runs an update over a
	 * results set that holds no games, and stores the values back. The new rating is also written
	 * to the "ranking" sorted set, and any exception is ignored without logging.
	 */
	private static void doGlickoRanking(User user) {
		//update ranking
		try{
			LogUtil.i("doGlickoRanking()");
			
			// create a new instance of the rating calculator
			RatingCalculator ratingSystem = new RatingCalculator(0.06, 0.5);
	        
			// create a list of results for the rating period
			RatingPeriodResults results = new RatingPeriodResults();
			
			// Create rating with the player for update his rating ( this have no opponents for only update his rating)
			Rating userPlayer = new Rating(user.profile.emailId, ratingSystem);
			userPlayer.setRating(user.profile.multiplayerGlicko);
			userPlayer.setRatingDeviation(user.profile.multiplayerDeviation);
			userPlayer.setVolatility(user.profile.multiplayerVolatility);
			
			// update the player's ratings based on the rating period's results
			ratingSystem.updateRatings(results);
			
			//Save new glicko on user profile
			user.profile.multiplayerGlicko = (int)userPlayer.getRating();
			user.profile.multiplayerDeviation = (int)userPlayer.getRatingDeviation();
			user.profile.multiplayerVolatility = userPlayer.getVolatility();
			
			//Add user to ranking
			JedisService.zadd("ranking", user.profile.multiplayerGlicko, user.profile.emailId, null);
			
			LogUtil.i("Rankings updated...");
		}
		catch(Exception e){}	
	}
	
	
	///RANKING POSITION  //////////////////////////////////////////

	public static int getWinnerPoints(Match pMatch) {
		// Integer division truncates. For example, with 75 total points the base is 37. A complete
		// match doubles it to 74, and if the opponent has 0 points it becomes 74 / 3 = 24.
		int tot = pMatch.totalPoints / 2;
		if (pMatch.isComplete()){
			// Double the points
			tot *= 2;
			// but if the rival left
			if (pMatch.opponent.totalPoints == 0){
				tot /= 3;// (you win 1/3 points)
			}
		}
		return tot;
	}

	public static int getAbandonedPoints(Match pMatch) {
		// Gives 0 at singleplayer level 1 and 1 at any other level.
		return pMatch.user.profile.singleLevel == 1 ? 0 : 1;
	}
	
	/**
	 * Returns the 1-based position of the first human in the list, or the list size if there is
	 * none. For example, [CPU, CPU, human] gives 3, and an empty list gives 0.
	 */
	public static int getUserRank(ArrayList<CPU> users) {
		int i = 0;
		for (CPU user : users) {
			if (user.isHuman()){
				return ++i;
			}
			++i;
		}
		return i;
	}
}
