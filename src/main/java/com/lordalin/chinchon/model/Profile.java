/*
 * Holds one player's identity, denounce counters and single and multiplayer stats, and moves them
 * between memory, libGDX Preferences and Redis. Locally the profile is stored as JSON under
 * "prefs_profile" in "PREFS_CHINCHON", next to a SHA-1 hash of the ranking stats under
 * "prefs_profile_hash". The static loaders rebuild a Profile from that JSON through the shared
 * parser, and the instance savers write both keys back. isValid compares the two stored keys.
 * Redis gets the JSON in the "profile" hash and supplies denounce counters back through an
 * asynchronous callback. Achievements live in one comma-separated string of integer keys.
 */
package com.lordalin.chinchon.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.JsonWriter;
import com.lordalin.chinchon.enums.Achievement;
import com.lordalin.chinchon.enums.Gender;
import com.lordalin.chinchon.enums.MapIcon;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.Tools;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;

public class Profile {
	
	//PERSONAL DATA
	public String emailId;
	public int version;
	public String registrationId;
	public String facebookId;
	public String name;
	public String avatar;
	public String gender;
	public String lang;
	public long creationDate;
	public long lastLogin;
	public boolean toHundred;
	//DENOUNCES PART
	public int denouncesLanguage;
	public int denouncesAvatar;
	public int denouncesCheat;
	public int denouncesName;
	//SINGLE
	public int singleTotalWon;
	public int singleTotalPlayed;
	public int singleLevel;
	/**
	 * Comma-separated achievement keys such as "3,7", appended by saveAchievement and parsed by
	 * getAchievements.
	 */
	public String singleAchievements;
	
	//MULTIPLAYER
	public int multiplayerGlicko;
	public int multiplayerDeviation;
	public double multiplayerVolatility;
	public int multiplayerPts;
	public int multiplayerTotalWon;
	public int multiplayerTotalPlayed;
	public int multiplayerAbandoned;
	
	/**
	 * Parses whatever string is stored; any exception is swallowed and null is returned. libGDX
	 * returns "" for a missing key.
	 */
	public static Profile getProfile(){
		Profile profile = null;
		try{
			Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
			String prof = prefs.getString("prefs_profile");
			profile = ScreenManager.getJsonParser().parseProfileFromJson(prof);
		}catch(Exception e){}
		return profile;
    }
	
	public static Profile getProfile(String json){
		Profile profile = null;
		try{
			profile = ScreenManager.getJsonParser().parseProfileFromJson(json);
		}catch(Exception e){}
		return profile;
    }

	/**
	 * The fields of this instance are not used: the stored JSON is parsed again and its recomputed
	 * hash is compared with the stored hash. Editing a hashed stat in the JSON without the hash
	 * makes this false.
	 */
	public boolean isValid(){
		Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		String hashKeyPrefs = prefs.getString("prefs_profile_hash");
		String prof = prefs.getString("prefs_profile");
		Profile profile = ScreenManager.getJsonParser().parseProfileFromJson(prof);
		return hashKeyPrefs.equals(profile.getHashKey());
	}
	
	/**
	 * Reads only the local Preferences copy, through getProfile().
	 */
	public static Profile getRedisProfile(){
		Profile profile = null;
		try{
			profile = getProfile();
		}catch(Exception e){}
		return profile;
    }
	
	
	/**
	 * Same parse as getProfile(String), but the exception is logged before null is returned.
	 */
	public static Profile toProfile(String pJson){
		Profile profile = null;
		try{
			profile  = ScreenManager.getJsonParser().parseProfileFromJson(pJson);
		}catch(Exception e){
			LogUtil.i(e);
		}
		return profile;
	}
	

	
	/**
	 * Both keys are written before one flush, so the JSON and its hash stay paired for isValid.
	 */
	public void saveLocal(){
		String encoded = getHashKey();
		String s = getJson();
		Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		prefs.putString("prefs_profile", s);
		prefs.putString("prefs_profile_hash", encoded);
		prefs.flush();
		LogUtil.i("Local profile updated: "+s);
	}
	
	// Integrity hash over the stats that affect ranking, checked by isValid()
	private String getHashKey(){
		return ScreenManager.getPlatformUtils().encodeToSHA1(""+multiplayerAbandoned+
				multiplayerTotalWon+multiplayerTotalPlayed+
				singleLevel+multiplayerGlicko+"HASH_SALT_PLACEHOLDER");
	}
	
	/**
	 * Skipped for the default email id and when no Redis connection is available; otherwise the
	 * JSON is stored under field emailId of hash "profile".
	 */
	public void saveInRedis(){
		if(!"default@game.example".equals(emailId) && JedisService.isShotAvailable()){
			JsonValue val = Json.parse(getJson());
			JedisService.shot.hset("profile", emailId, val);
		}
	}
	
	public static void saveInRedis(Profile profile){
		if("default@game.example".equals(profile.emailId)) return ;
	}
	

	
	/**
	 * Same parser format that parseProfileFromJson reads back.
	 */
	public String getJson(){
		String s = ScreenManager.getJsonParser().parseProfile(this);
		return s;
	}
	
	/**
	 * Uses libGDX reflection serialization with strict JSON output, not the app parser used by
	 * getJson().
	 */
	public static String getJson(Profile pProfile){
		com.badlogic.gdx.utils.Json json = new com.badlogic.gdx.utils.Json();
		json.setOutputType(JsonWriter.OutputType.json);
		String s = json.toJson(pProfile);
		
		return s;
	}
	
	/**
	 * Raw stored string, "" when nothing has been saved.
	 */
	public static String getJsonFromPrefs(){
		Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		String prof = prefs.getString("prefs_profile");
		return prof;
	}
	
	/**
	 * Same writes as saveLocal, for any given profile, without logging.
	 */
	public static void save(Profile pProfile){
    	String s = ScreenManager.getJsonParser().parseProfile(pProfile);
		Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		prefs.putString("prefs_profile", s);
		prefs.putString("prefs_profile_hash", pProfile.getHashKey());
		prefs.flush();
	}
	
	/**
	 * Returns the email of the stored profile, not of this instance.
	 */
	public String getEmail(){
		return Profile.getProfile().emailId;
	}
	
	/**
	 * Double.valueOf forces floating division. For example, 7 won of 9 gives 77.78, which rounds
	 * to 78. Zero played returns 0 instead of dividing.
	 */
	public int getLocalEficciency(){
		double ef = 0; 
		if(singleTotalPlayed!= 0){
			ef = Double.valueOf(singleTotalWon)/singleTotalPlayed*100;
		}
		return (int)Math.round(ef);
	}
	
	public int getMultiplayerEficciency(){
		double ef = 0;
		if(multiplayerTotalPlayed != 0){
			// Math.round rounds halves up: 3 of 8 gives 37.5, which becomes 38.
			ef = (double)multiplayerTotalWon/multiplayerTotalPlayed*100;
		}
		return (int)Math.round(ef);
	}
	
	public int getTournamentEficciency(TournamentData tData){
		double ef = 0;
		if(tData.played != 0){
			ef = Double.valueOf(tData.wins)/tData.played*100;
		}
		return (int)Math.round(ef);
	}
	
	public int getTotalLocalPoints(){
		return singleLevel;
	}
	
	public int getTotalPlayed(){
		return singleTotalPlayed+multiplayerTotalPlayed;
	}
	
	public int getTotalPoints(){
		return getTotalLocalPoints()+multiplayerGlicko;
	}
	
	public boolean hasFacebook(){
		return facebookId != null && !facebookId.equals("");
	}
	
	public String toString(){
		return emailId;
	}
	
	public String getFirstName(){
		// The threshold is strict: 21 or more name denounces show the censored text, and 20 still
		// shows the name.
		return (denouncesName > 20) ? Tools.getString("censored") : Tools.getFirstName(name);
	}
	
	/**
	 * More than 30 cheat denounces resets the counter, halves glicko with integer division (1501
	 * becomes 750) and saves both locally and to Redis. A second call then returns false.
	 */
	public boolean isCheater(){
		boolean result = false;
		if(denouncesCheat > 30){
			denouncesCheat = 0;
			multiplayerGlicko = multiplayerGlicko/2;
			saveLocal();
			saveInRedis();
			result = true;
		}
		return result;
	}
	
	public int getTotalDenounces(){
		return denouncesAvatar+denouncesCheat+denouncesLanguage+denouncesName;
	}
	
	public boolean isFemale(){
		return Gender.FEMALE.toString().equals(gender);
	}
	
	public String getName(){
		// Censoring takes precedence over the Facebook short name.
		if (denouncesName > 20){
			return Tools.getString("censored");
		}
		if(hasFacebook()){
			return Tools.getShortName(name);
		}
		return name;
	}
	
	public boolean isGuest(){
		boolean isGuest = emailId.contains("guest");
		return isGuest;
	}
	
	/**
	 * Loads the stored profile, changes only the field whose name matches key, and saves it, which
	 * also recomputes the hash. An unknown key re-saves the profile unchanged. A non-numeric value
	 * for an int field throws NumberFormatException before anything is saved.
	 */
	public static void updateField(String key, String value){
		Profile prof = getProfile();
		if("singleTotalPlayed".equals(key)){
			prof.singleTotalPlayed = Integer.valueOf(value);
		}else if("singleTotalWon".equals(key)){
			prof.singleTotalWon = Integer.valueOf(value);
		}else if("singleLevel".equals(key)){
			prof.singleLevel = Integer.valueOf(value);
		}else if("singleAchievements".equals(key)){
			prof.singleAchievements = value;
		}else if("multiplayerTotalPlayed".equals(key)){
			prof.multiplayerTotalPlayed = Integer.valueOf(value);
		}else if("multiplayerTotalWon".equals(key)){
			prof.multiplayerTotalWon = Integer.valueOf(value);
		}else if("multiplayerAbandoned".equals(key)){
			prof.multiplayerAbandoned = Integer.valueOf(value);
		}else if("denouncesLanguage".equals(key)){
			prof.denouncesLanguage = Integer.valueOf(value);
		}else if("denouncesAvatar".equals(key)){
			prof.denouncesAvatar = Integer.valueOf(value);
		}else if("denouncesCheat".equals(key)){
			prof.denouncesCheat = Integer.valueOf(value);
		}else if("denouncesName".equals(key)){
			prof.denouncesName = Integer.valueOf(value);
		}else if("multiplayerGlicko".equals(key)){
			prof.multiplayerGlicko = Integer.valueOf(value);
		}else if("multiplayerDeviation".equals(key)){
			prof.multiplayerDeviation = Integer.valueOf(value);
		}else if("multiplayerVolatility".equals(key)){
			prof.multiplayerVolatility = Double.valueOf(value);
		}
		prof.saveLocal();
	}
	
	/**
	 * Saved immediately so later getProfile() calls find a stored profile.
	 */
	public static Profile createLocal(){
		Profile profile = new Profile();
		profile.creationDate = Tools.getCurrentTime();
		profile.lastLogin = Tools.getCurrentTime();
		profile.emailId = "default@game.example";
		profile.name = Tools.getNoName();
		profile.facebookId ="";
		profile.gender = Gender.MALE.toString();
		profile.lang = "es";
		profile.toHundred = false;
		profile.avatar = "avatar_m-1";
		profile.saveLocal();
		return profile;
	}
	
	public boolean isDefaultEmail(){
		return "default@game.example".equals(emailId);
	}
	
	public String getAvatar(){
		// Legacy names map to the first male or female avatar. Null or empty falls back to gender,
		// where anything other than MALE, including null, gets the female avatar.
		if((avatar != null) && (!"".equals(avatar))){
			if("default_man".equals(avatar)){
				return "avatar_m-1";
			}else if("default_woman".equals(avatar)){
				return "avatar_w-1";
			}else {
				return avatar;
			}
		}
		return (Gender.MALE.toString().equals(gender))? "avatar_m-1" : "avatar_w-1";
	}
	
	public String getVolatilityAsString(){
		return ScreenManager.getPlatformUtils().parseDoubleAsString(multiplayerVolatility);
	}
	
	/**
	 * The local profile is read now and changed later when Redis answers.
	 */
	public static void updateDenouncesFromRedis(){
		final Profile actualProfile = getProfile();
		Callback<String> callback = new Callback<String>(){
			@Override
			public void onCallback(String pCallbackValue) {
				// An empty answer leaves the local profile and flags untouched.
				if(!Tools.isEmptyString(pCallbackValue)){
					Profile redisProfile = Profile.toProfile(pCallbackValue);
					// Only the four denounce counters are copied from Redis; local stats are kept.
					actualProfile.denouncesAvatar = redisProfile.denouncesAvatar;
					actualProfile.denouncesCheat = redisProfile.denouncesCheat;
					actualProfile.denouncesLanguage = redisProfile.denouncesLanguage;
					actualProfile.denouncesName = redisProfile.denouncesName;
					actualProfile.saveLocal();
					LogUtil.i("Profile updated with denounces from redis: "+actualProfile.name);
					Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
					// Each flag is set to true above 20 and never cleared here.
					if(actualProfile.denouncesLanguage > 20){
						LogUtil.i("Chat blocked for denounces");
						prefs.putBoolean("prefs_language_blocked", true);
					}
					if(actualProfile.denouncesName > 20){
						LogUtil.i("Name blocked for denounces");
						prefs.putBoolean("prefs_name_blocked", true);
					}
					if(actualProfile.denouncesAvatar > 20){
						LogUtil.i("Avatar blocked for denounces");
						prefs.putBoolean("prefs_avatar_blocked", true);
					}
					if(actualProfile.denouncesCheat > 20){
						
					}
					prefs.flush();
					int total = actualProfile.getTotalDenounces();
					// Profiles with any denounce are ranked by their total in the Redis sorted set
					// "denounces".
					if(total >=1){
						JedisService.zadd("denounces", total, actualProfile.emailId, null);
					}
				}
			}};
			JedisService.getProfile(actualProfile.emailId, callback);
	}
	
	public ArrayList<Achievement> getAchievements(){
		ArrayList<Achievement> achievements = new ArrayList<Achievement>();
		if(Tools.isValidString(singleAchievements)){
			// Appending to a null string yields text such as "null12", so "null" is stripped
			// before splitting. The cleaned string is also kept in the field.
			singleAchievements = singleAchievements.replace("null","");
			String[] achs = singleAchievements.split(",");
			for (String string : achs) {
				Integer integer = Integer.valueOf(string);
				Achievement ach = Achievement.getAchievement(integer);
				achievements.add(ach);
			}
		}
		return achievements;
	}
	
	public boolean hasAchievement(Achievement ach){
		ArrayList<Achievement> achs = getAchievements();
		return achs.contains(ach);
	}
	
	public boolean hasAchievement(MapIcon icon){
		if(!icon.isAchievement()) return false;
		// The icon's enum name must match an Achievement constant name. Icons not marked as
		// achievements return false first.
		Achievement ach = Achievement.valueOf(icon.toString());
		ArrayList<Achievement> achs = getAchievements();
		return achs.contains(ach);
	}
	
	public void saveAchievement(Achievement achievement){
		int achKey = Achievement.getAchievementKey(achievement);
		// The first key is appended without a comma: "" becomes "3", then "3,7".
		if(Tools.isValidString(singleAchievements)){
			singleAchievements += ","+achKey;
		}else{
			singleAchievements += achKey;
		}
		saveLocal();
	}

	@Override
	public boolean equals(Object obj) {
		Profile p = (Profile)obj;
		return p.emailId.equals(emailId);
	}
}
