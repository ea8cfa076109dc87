/*
 * Static helpers shared across the game: density setup that scales every hard-coded pixel amount,
 * builders that add headers, backgrounds and buttons to a scene2d Stage, name and text formatting,
 * and wrappers around the single PREFS_CHINCHON preferences file. It also works through
 * JedisService to tag the player as online or playing, to push friend-match and push-notification
 * messages, and to load remote avatar pictures into Images with an optional cache.
 * setGameDefinition has to run before any layout code, because getScreenPixels, getDefFolder,
 * getViewport and the baseline sizes all read the density it picks. Work that follows a network
 * callback and touches actors or textures is posted to the render thread with
 * Gdx.app.postRunnable.
 */
package com.lordalin.chinchon.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.lordalin.chinchon.enums.ConnectionMode;
import com.lordalin.chinchon.enums.Emoticon;
import com.lordalin.chinchon.enums.GameStatus;
import com.lordalin.chinchon.enums.Gender;
import com.lordalin.chinchon.enums.LoginMode;
import com.lordalin.chinchon.enums.MapIcon;
import com.lordalin.chinchon.enums.MessageType;
import com.lordalin.chinchon.enums.Mode;
import com.lordalin.chinchon.enums.Provider;
import com.lordalin.chinchon.enums.Tag;
import com.lordalin.chinchon.interfaces.IPlatformUtils;
import com.lordalin.chinchon.model.CPU;
import com.lordalin.chinchon.model.Content;
import com.lordalin.chinchon.model.Data;
import com.lordalin.chinchon.model.MapLevel;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.model.WebData;
import com.lordalin.chinchon.screens.BaseScreen;
import com.lordalin.chinchon.screens.GameplayScreen;
import com.lordalin.chinchon.screens.modals.GenericModal;
import com.lordalin.chinchon.screens.modals.NotificationsBar;
import com.lordalin.chinchon.services.JedisService;
import com.eclipsesource.json.JsonObject;

import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {

    /**
     * Real-pixel height thresholds that setGameDefinition uses to choose a density; isBiggerBase
     * compares the screen width against BASE_HEIGHT.
     */
    public static final int BASE_HEIGHT = 900;
    public static final int BASE_LOW_HEIGHT = 450;

    /**
     * Virtual world size for the viewports. setGameDefinition recomputes it as 900 and 600 times
     * the chosen density, so high density gives 1800x1200, medium 900x600 and low 450x300.
     */
    public static float BASELINE_WIDTH = 900;
    public static float BASELINE_HEIGHT = 600;

	/**
	 * Last round-trip time in milliseconds from updateLatency, or Integer.MAX_VALUE when the ping
	 * got no answer.
	 */
	public static long latency;
	/**
	 * Starts at the high-density value, so getScreenPixels returns its argument unchanged until
	 * setGameDefinition runs. getScreenPixels and the isXDensity checks compare with == against
	 * the three constants below, so this field must hold exactly one of them.
	 */
	public static float usedDensity = 2;
    public static float LOWDEF_DENSITY = .5f;
    public static float MEDDEF_DENSITY = 1f;
    public static float HIDEF_DENSITY = 2;

    /**
     * A single-word name longer than this is trimmed by getShortLastName.
     */
    public static final int MAX_NAME_CHARACTERS = 14;

    /**
     * Lowercase fragments that isValidLanguage matches as substrings, so any text that merely
     * contains one is rejected; entries that appear twice change nothing.
     */
    public static final String[] INSULTS = {"culieao", "culieado", "culiar", "erecto", "puta", "concha", "pija", "cojer", "coger", "trola", "trolo", "puto", "puta", "putito", "putita", "trolita", "coger", "cojo", "pijazo", "pijaso", "pijita", "verga", "garcha", "vagina", "pelotudo", "vergazo", "forro", "conchudo", "conchita", "idiota", "mierda", "pene", "culear", "anal", "pij", "pendejo", "pene", "sorete", "pajero", "paja", "lesbiana", "homosexual", "sexo", "gay", "chota", "lesbi", "lesb", "sexx", "sex", "sexxo", "caliente", "petera", "cogedor", "cogemos", "petero", "pij@", "pij-@", "bisex", "bisexual", "conch@", "pijudo", "larga", "gruesa", "pndja", "lesviana", "japi", "cola", "chupas", "chupa", "lesv", "sex", "pendja", "hot", "queres", "chupo", "chupa", "chupar", "whatsapp", "verg@", "verg", "peteame", "cojemos", "chat", "verg", "tedoy", "te.doy", "te..doy", "culo", "s.e.x", "grande", "tengo", "paji", "xxx", "tort", "amante", "leche", "veinte", "veintiuno", "pendej", "dura", "venosa", "veintidos", "veintitres", "veinticuatro", "veinticinco", "veintiseis", "veintisiete", "veintiocho", "veintinueve", "cinco", "cuatro", "seis", "diecisiete", "dieciocho", "diecinueve", "tocar", "tocandome", "tocando", "tocamos", "tocás", "tocas", "veinti", "venti", "casado", "mujer", "busca", "pajea", "pete", "ponerla", "semen", "pito", "pdjas", "pndjas", "pndejas", "pedejas", "tngo"};

	/**
	 * Chooses the density from the real window height. Low needs a height under 450 on a platform
	 * other than desktop. Medium needs a height under 900 off desktop, or WebGL. Everything else
	 * gets high. The baseline size is then scaled to match.
	 */
	public static void setGameDefinition(){
		if (Gdx.graphics.getHeight() < BASE_LOW_HEIGHT && !isDesktop()){
            LogUtil.i("Using LOWDEF Density");
			usedDensity = LOWDEF_DENSITY;
		}else if(Gdx.graphics.getHeight() < BASE_HEIGHT && !isDesktop() || isHtml5()){
            usedDensity = MEDDEF_DENSITY;
            LogUtil.i("Using MEDIUM Density");
		}else {
            LogUtil.i("Using HIDEF Density");
			usedDensity = HIDEF_DENSITY;
		}

        // Desktop overrides whichever branch matched, so desktop always runs at medium density
        // whatever the window size.
        if(isDesktop()){
            usedDensity = MEDDEF_DENSITY;
        }

        BASELINE_WIDTH = 900 * usedDensity;
        BASELINE_HEIGHT = 600 * usedDensity;
	}

    /**
     * Ignores its argument and always reports landscape, so every isLandscape branch in this class
     * is always taken, such as the doubled header bar and the second background copy.
     */
    public static boolean isLandscape(IPlatformUtils platformUtils){
       return true;
    }

    public static boolean isMediumSize(){
        return Gdx.graphics.getWidth() <= 480;
    }

	/**
	 * Always true.
	 */
	public static boolean isIPad(){
        return true;
	}

    /**
     * Compares the width, not the height, against the 900-pixel threshold.
     */
    public static boolean isBiggerBase(){
        return Gdx.graphics.getWidth() > BASE_HEIGHT;
    }

    /**
     * Converts a distance written for high density (2) to the current density: unchanged at high,
     * halved at medium, quartered at low. For example, 60 becomes 30 at medium and 15 at low.
     * Every layout offset in this class passes through here.
     */
    public static float getScreenPixels(float i) {
        if(usedDensity == MEDDEF_DENSITY){
            i = i / 2;
        }else if(usedDensity == LOWDEF_DENSITY){
            i = i / 4;
        }

		return i;
	}

    public static boolean isHighDensity(){
        return usedDensity == HIDEF_DENSITY;
    }

    public static boolean isMedDensity(){
        return usedDensity == MEDDEF_DENSITY;
    }

    public static boolean isLowDensity(){
        return usedDensity == LOWDEF_DENSITY;
    }

    /**
     * Asset subfolder for the current density; any value that is neither high nor medium maps to
     * lowdef/.
     */
    public static String getDefFolder(){
        return usedDensity == HIDEF_DENSITY ?
                "hidef/" : usedDensity == MEDDEF_DENSITY ? "meddef/" : "lowdef/";
    }

    /**
     * Returns the first space-separated word, unless that word is exactly two characters long;
     * then getLastName supplies the second word. "Al Pacino" gives "Pacino", "Juan Perez" gives
     * "Juan", and "Al" alone gives "Al". Any exception, including one from a null name, is
     * swallowed and the input comes back unchanged.
     */
    public static String getFirstName(String name) {
        try{
            String[] split = name.split(" ");
            if(split[0].length() == 2){
                name = getLastName(name);
            }else{
                name = split[0];
            }
        }catch (Exception e){}

        return name;
    }

    /**
     * Both no-argument overloads take the platform helper from ScreenManager.
     */
    public static boolean isLandscape(){
        return isLandscape(ScreenManager.getPlatformUtils());
    }

    public static boolean isTablet(){
        return isTablet(ScreenManager.getPlatformUtils());
    }

    public static boolean isTablet(IPlatformUtils platformUtils){
        return platformUtils.isTablet();
    }

    /**
     * Returns the second word, not the last one, so "Ana Maria Lopez" gives "Maria". A one-word
     * name, or any failure, returns the input unchanged.
     */
    public static String getLastName(String name){
        try{
            String[] split = name.split(" ");
            if(split.length > 1){
                name = split[1];
            }
        }catch (Exception e){}

        return name;
    }

    /**
     * Each platform check compares the type reported by Gdx.app, so Gdx.app must already be set.
     */
    public static boolean isAndroid(){
        return Application.ApplicationType.Android.equals(Gdx.app.getType());
    }

    public static String getAppType(){
        return Gdx.app.getType().toString();
    }

    public static boolean isIOS(){
        return Application.ApplicationType.iOS.equals(Gdx.app.getType());
    }

    public static boolean isHtml5(){
        return Application.ApplicationType.WebGL.equals(Gdx.app.getType());
    }

    /**
     * Builds the first word plus the capitalised initial of the last word, so "Juan Carlos perez"
     * gives "Juan P.". A single word longer than MAX_NAME_CHARACTERS loses only its final
     * character, so a 20-letter name becomes 19 letters. Unlike getFirstName, a null name throws.
     */
    public static String getShortLastName(String name) {
        String[] split = name.split(" ");
        String n = split[0];

        if(split.length > 1){
            n = split[0] + " " + split[split.length -1].substring(0, 1).toUpperCase() + ".";
        }else if(split[0].length() > MAX_NAME_CHARACTERS){
            n = split[0].substring(0, split[0].length() - 1);
        }

        return n;
    }

    /**
     * Returns the text before the first @; an address without an @ comes back whole.
     */
    public static String getEmailPrefix(String email){
        return email.split("@")[0];
    }

    /**
     * Keeps at most the first 12 characters.
     */
    public static String cutName(String name) {
        if (name.length() > 12) {
            return name.substring(0, 12);
        }

        return name;
    }

    /**
     * Treats null and the literal strings "null", "" and "error" as empty. It is not the exact
     * opposite of isValidString, which also rejects "[]".
     */
    public static boolean isEmptyString(String str) {
        return str == null || "null".equals(str) || "".equals(str) || "error".equals(str);
    }

    /**
     * Fisher-Yates shuffle in place: position i swaps with a random index between i and the end.
     * Given a uniform random source, every order is equally likely. An empty list is left alone.
     */
    public static void shuffle(List<?> cards) {
        for(int i=0;i < cards.size();i++){
            Collections.swap(cards, i, i + MathUtils.random.nextInt(cards.size() - i));
        }
    }

    public static boolean isDesktop(){
        return Application.ApplicationType.Desktop.equals(Gdx.app.getType());
    }

    /**
     * Adds a centred title 30 scaled pixels below the top of the stage. It is a white label over a
     * darker copy, grouped so callers can move or remove both together. The group is named
     * "label_header" and is returned.
     */
    public static Group addHeader(Stage mStage, String header) {
        BitmapFont bmpFontHeader = AssetsHandler.getInstance().findBitmapFont("burbank_huge");
        float scale = 1.2f;
        Label.LabelStyle labelStyleHeader = new Label.LabelStyle(bmpFontHeader, Color.WHITE);
        Label labelHeader = new Label(header, labelStyleHeader);
        labelHeader.setScale(scale);
        labelHeader.setTouchable(Touchable.disabled);
        labelHeader.setName("label_header");

        Label.LabelStyle lblStyleTitleStroke = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), new Color(46f / 255f, 65f / 255f, 100f / 255f, 1f));

        // Darker copy drawn behind the title as a shadow
        Label mLabelStrokeTitle = new Label(header, lblStyleTitleStroke);
        mLabelStrokeTitle.setScale(scale);
        // Both labels are still at the origin here, so the shadow sits 5 scaled pixels right of
        // and below the title inside the group.
        mLabelStrokeTitle.setPosition(labelHeader.getX() + Tools.getScreenPixels(5), labelHeader.getY() - getScreenPixels(5));
        mLabelStrokeTitle.setTouchable(Touchable.disabled);

        Group g = new Group();
        g.setName("label_header");
        g.setWidth(labelHeader.getWidth());
        // The group is 60 scaled pixels taller than the label.
        g.setHeight(labelHeader.getHeight() + getScreenPixels(60));

        // Added before the white label so that it draws underneath.
        g.addActor(mLabelStrokeTitle);
        g.addActor(labelHeader);
        // Disabling touch on the group and both labels stops the header from taking clicks meant
        // for actors behind it.
        g.setTouchable(Touchable.disabled);
        g.setPosition(mStage.getWidth() / 2 - labelHeader.getWidth() / 2, mStage.getHeight() - labelHeader.getHeight() - Tools.getScreenPixels(30));

        mStage.addActor(g);

        return g;
    }

    /**
     * Adds a title with an ornament on each side, a top bar and a decorative strip straight onto
     * the stage, not into a group. The names "bottom_bar" and "guarda" let screens find the bar
     * and the strip later.
     */
    public static void addDarkHeader(Stage mStage, String header){
        BitmapFont bmpFontHeader = AssetsHandler.getInstance().findBitmapFont("menu_font_large");
        Label.LabelStyle labelStyleHeader = new Label.LabelStyle(bmpFontHeader, Color.WHITE);
        Label labelHeader = new Label(header,labelStyleHeader);
        labelHeader.setPosition(mStage.getWidth() / 2 - labelHeader.getWidth() / 2, mStage.getHeight() - labelHeader.getHeight() - Tools.getScreenPixels(30));

        Image firulet = new Image(AssetsHandler.getInstance().findRegion("firulet"));
        // The flipped copy is placed left of the title and the unflipped one right of it. Each
        // sits 30 scaled pixels from the label and 15 above its bottom.
        TextureRegion tr = new TextureRegion(AssetsHandler.getInstance().findRegion("firulet"));
        tr.flip(true, false);
        Image firuletRight = new Image(tr);
        // The ornaments are positioned before the 7.5-pixel label shift further down, so at medium
        // and low density they keep their unshifted spots.
        firuletRight.setPosition(labelHeader.getX() - firulet.getWidth() - Tools.getScreenPixels(30),
                labelHeader.getY() + Tools.getScreenPixels(15));

        firulet.setPosition(labelHeader.getX() + labelHeader.getWidth() + Tools.getScreenPixels(30),
                labelHeader.getY() + Tools.getScreenPixels(15));

        Image bottomBar = new Image(AssetsHandler.getInstance().findRegion("bottom_bar"));
        bottomBar.setName("bottom_bar");

        String guardaRegionName = "guarda";
        float scale = 1;
        // isLandscape always returns true, so the bar is always stretched to double width and the
        // long strip is used.
        if(isLandscape()){
            scale = 2;
            guardaRegionName = "guarda_long";
        }

        bottomBar.setScaleX(scale);

        // Centring uses the scaled width, because setScaleX leaves getWidth unchanged.
        bottomBar.setPosition(mStage.getWidth() / 2 - bottomBar.getWidth() * scale / 2,
                mStage.getHeight() - bottomBar.getHeight());

        Image guardaImage = new Image(AssetsHandler.getInstance().findRegion(guardaRegionName));
        guardaImage.setPosition(mStage.getWidth() / 2 - guardaImage.getWidth() / 2,
                bottomBar.getY() - guardaImage.getHeight() + Tools.getScreenPixels(35));
        guardaImage.setName("guarda");

        // At medium and low density the label moves down and left by 7.5 scaled pixels, which is
        // 3.75 at medium.
        if(!Tools.isHighDensity()){
            labelHeader.setY(labelHeader.getY() - Tools.getScreenPixels(7.5f));
            labelHeader.setX(labelHeader.getX() - Tools.getScreenPixels(7.5f));
        }

        guardaImage.setTouchable(Touchable.disabled);
        labelHeader.setTouchable(Touchable.disabled);
        firuletRight.setTouchable(Touchable.disabled);
        firulet.setTouchable(Touchable.disabled);

        bottomBar.setTouchable(Touchable.disabled);

        // The order of adding is the drawing order: the bar sits at the back and the strip in
        // front of everything else.
        mStage.addActor(bottomBar);
        mStage.addActor(labelHeader);
        mStage.addActor(firulet);
        mStage.addActor(firuletRight);
        mStage.addActor(guardaImage);
    }

	/**
	 * Adds the base background centred on the stage. In landscape, which isLandscape always
	 * reports, it moves to the origin and a second copy is laid 60 scaled pixels into its right
	 * edge to cover wider stages.
	 */
	public static void addBaseBackground(Stage mStage){
            Image bkgImage = new Image(AssetsHandler.getInstance().findRegion("background_base"));
            bkgImage.setPosition(mStage.getWidth() / 2 - bkgImage.getWidth() / 2, mStage.getHeight() / 2 - bkgImage.getHeight() / 2);
            bkgImage.setTouchable(Touchable.disabled);
            bkgImage.setName("background_base");

            if(isLandscape()){
                // A second copy extends the background to the right
                bkgImage.setPosition(0, 0);
                Image bkgImageTwo = new Image(AssetsHandler.getInstance().findRegion("background_base"));
                bkgImageTwo.setPosition(bkgImage.getWidth() - Tools.getScreenPixels(60), 0);
                bkgImageTwo.setTouchable(Touchable.disabled);
                // The second copy is added before the first, so the first one draws over the
                // overlap.
                mStage.addActor(bkgImageTwo);
            }

            mStage.addActor(bkgImage);
	}

    /**
     * Adds a back button to the bottom-right corner, 20 scaled pixels from the right and 10 from
     * the bottom. A click plays the menu sound and pops the current screen off ScreenManager's
     * stack.
     */
    public static ImageButton addBackButton(final Stage stage) {
        ImageButton backButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("back_button")),
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("back_button_over")));
        backButton.padBottom(Tools.getScreenPixels(15));

        backButton.setName("back_button");

        backButton.addListener(new ClickListener(){
            @Override
            public void clicked (InputEvent event,float x,float y){
                Tools.playMenuClick();
                ScreenManager.getInstance().popScreen();
            }
        });

        backButton.setPosition(stage.getWidth() - backButton.getWidth() - Tools.getScreenPixels(20), Tools.getScreenPixels(10));

        stage.addActor(backButton);

        return backButton;
    }

    /**
     * The first avatar of each gender counts as the default; getStringAvatar returns these same
     * two names.
     */
    public static boolean isDefaultAvatar(String avatar) {
        return "avatar_m-1".equals(avatar) || "avatar_w-1".equals(avatar);
    }
    /**
     * MathUtils.random(10) is inclusive, so one of 11 keys, def_name_0 to def_name_10, is looked
     * up; each of them must exist in the language files.
     */
    public static String getNoName(){
        int rnd = MathUtils.random(10);
        String key = "def_name_" + rnd;
        String value = ScreenManager.getLanguagesManager().getString(key);
        return value;
    }

    /**
     * Maps a 0-100 value to a step from 0 to 5 in bands of 20. 0 gives 0, 1-20 gives 1, 35 gives
     * 2, and 81 or more gives 5. A negative value passes the first <= test and gives 1.
     */
    public static int getNumberFromPercentage(int lierEnvido) {
        return lierEnvido == 0 ? 0 : lierEnvido <= 20 ? 1 : lierEnvido <= 40 ? 2 : lierEnvido <= 60 ? 3 : lierEnvido <= 80 ? 4 : 5;
    }

    /**
     * Each sound must already be loaded in the asset manager, since get throws for an asset that
     * is not loaded.
     */
    public static void playMenuClick() {
        SoundsPlayer.getInstance().playSound(AssetsHandler.getInstance().assetManager.get("sfx/menu_click.mp3", Sound.class));
    }

    public static void playGenericClick() {
        SoundsPlayer.getInstance().playSound(AssetsHandler.getInstance().assetManager.get("sfx/generic_click.mp3", Sound.class));
    }

    public static void playPopupDilaog() {
        SoundsPlayer.getInstance().playSound(AssetsHandler.getInstance().assetManager.get("sfx/dialog.mp3", Sound.class));
    }

    /**
     * The ternary binds looser than ||. On Android, either the platform network check or an active
     * Bluetooth mode counts as connected; other platforms ask JedisService.
     */
    public static boolean hasInternetConnection() {
        return isAndroid() ? ScreenManager.getPlatformUtils().hasInternetConnection()
                       || ConnectionMode.BLUETOOTH.equals(LocalCache.connectionMode) : hasConnection();
    }

    public static boolean hasConnection(){
        return JedisService.isShotConnected();
    }

    /**
     * Times a JedisService ping from the moment of the call. latency only changes when the
     * callback runs, so a read straight after calling sees the previous value.
     */
    public static void updateLatency() {
        final long timestamp = System.currentTimeMillis();
        JedisService.ping(new Callback<String>() {
            @Override
            public void onCallback(String pCallbackValue) {
                if(pCallbackValue == null){
                    latency = Integer.MAX_VALUE;
                }else {
                    long t = System.currentTimeMillis();
                    latency = t - timestamp;
                }
            }
        });
    }

    /**
     * Values above 10000 are shown in thousands, rounded to one decimal. 12345 becomes 12.345*10 =
     * 123.45, then rint gives 123, so the result is "12.3k". 20000 gives "20.0k" because a double
     * is printed. 10000 and below stay as plain digits.
     */
    public static String getSimplifiedPoints(int n){
        String str = String.valueOf(n);
        if(n > 10000){
            double r = Math.rint(((double)n/1000) * 10) / 10;
            str = r + "k";
        }

        return str;
    }

    /**
     * Picks one of the keys prefix0 to prefix30 at random. A value equal to its key counts as
     * unresolved and triggers another random pick, so at least one key with this prefix must
     * resolve or the retries never end.
     */
    public static String getLieMessage(String prefix){
        int rnd = MathUtils.random(30);
        String key = prefix + rnd;
        String value = ScreenManager.getLanguagesManager().getString(key);

        if(key.equals(value)){
            value = getLieMessage(prefix);
        }

        return value;
    }

    /**
     * random(2) yields 0, 1 or 2, so each of the three tracks is equally likely.
     */
    public static String getGameplayMusicName(){
        int random = MathUtils.random(2);
        LogUtil.i("Random for gameplay music: " + random);

        return random == 0 ? "gaucho" : random == 1 ? "generic" : random == 2 ? "saloon" : "gaucho";
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the input's ISO-8859-1 bytes, or null if
     * hashing fails.
     */
    public static String MD5(String md5) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes("iso-8859-1"));
            result =  convertToHex(array);
        } catch (Exception e){}

        return result;
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first. The loop body runs twice
     * per byte, because two_halfs++ < 1 is true at 0 and false at 1. Byte 0xA3 gives "a3". A
     * negative byte such as -16 is masked with 0x0F after the shift, so it still gives "f0".
     */
    public static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            // High nibble first, then low nibble
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Counts as purchased when the stored prefs_purchased value equals the MD5 of a fixed literal,
     * or the literal itself if hashing failed. The full-version configuration flag also counts.
     * Any exception yields false.
     */
    public static boolean hasPurchased(){
        try {
            Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
            String hash = Tools.MD5("1912");
            String prefsHash = prefs.getString("prefs_purchased", "");

            boolean hasPurchased;
            if(hash == null){
                hasPurchased = prefsHash.equals("1912");
            }else{
                hasPurchased = prefsHash.equals(hash);
            }
            return hasPurchased || Configuration.isFullVersion;
        }catch (Exception e){}

        return false;
    }

    public static void forceLeaveConnectedList() {
    }

    /**
     * Works like getShortLastName, but adds a space after the initial and only trims single words
     * longer than 15 characters.
     */
    public static String getShortName(String name) {
        String[] split = name.split(" ");
        String n = split[0];

        if(split.length > 1){
            n = split[0] + " " + split[split.length -1].substring(0, 1).toUpperCase() + ". ";
        }else if(split[0].length() > 15){
            n = split[0].substring(0, split[0].length() - 1);
        }
        return n;
    }

    /**
     * Decodes with the project's Base64 class and builds a String in the platform default charset;
     * a decoding error yields "".
     */
    public static String decode(String value) {
        String s = "";

        try {
            byte[] g = Base64.decode(value);
            s = new String(g);
        } catch (Base64DecoderException e) {
        }

        return s;
    }

    /**
     * The reverse of decode, using the platform default charset. Any failure, including one from a
     * null value, yields "".
     */
    public static String encode(String value) {
        String s = "";

        try {
            s = Base64.encode(value.getBytes());
        } catch (Exception e) {
        }

        return s;
    }

    /**
     * Height set aside for ads, in stage units. Android phones get 0. Elsewhere a nonzero
     * Cache.ADS_HEIGHT is used, plus 30 on non-tablets; when it is 0, 110 is used instead, plus 30
     * on Android tablets. iOS adds another 30 when the aspect ratio is under 1.5. Example: an iOS
     * phone at medium density, cache 0, 4:3 screen gives 55 + 15 = 70.
     */
    public static float getAdsHeight(){
        float height = 0;

        if(isAndroid() && !isTablet()){
            height = 0;
        }else {
            height = Cache.ADS_HEIGHT;

            if(height == 0){
                height = Tools.getScreenPixels(110);

                if(isAndroid() && isTablet()){
                    height += Tools.getScreenPixels(30);
                }
            }else if(!isTablet()){
                height += Tools.getScreenPixels(30);
            }

            if(isIOS() && !keepAspectRatio()){
                height += Tools.getScreenPixels(30);
            }
        }

            return height;
    }

    /**
     * True when the long side divided by the short side is at least 1.5, whatever the orientation.
     * 1920x1080 gives 1.78 (true); 1024x768 gives 1.33 (false). getViewport and getAdsHeight
     * branch on it.
     */
    public static boolean keepAspectRatio() {
        float val;

        if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
            val = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
        } else {
            val = (float) Gdx.graphics.getHeight() / Gdx.graphics.getWidth();
        }

        return val >= 1.5;
    }

    /**
     * Builds a style with only a vertical track and knob; their nine-patch borders are 3 and 5
     * pixels of the region.
     */
    public static ScrollPane.ScrollPaneStyle getScrollPane() {
        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();

        NinePatch nPatch = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y")), 3, 3, 3, 3);
        NinePatch nPatchKnob = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y_knob-2")), 5, 5, 5, 5);

        style.vScroll = new NinePatchDrawable(nPatch);
        style.vScrollKnob = new NinePatchDrawable(nPatchKnob);

        return style;
    }

    public static String getString(String value) {
        return ScreenManager.getLanguagesManager().getString(value);
    }

    /**
     * Formats the localised text with the given arguments.
     */
    public static String getString(String value, Object ...args) {
        return ScreenManager.getLanguagesManager().getString(value, args);
    }

    /**
     * Always 0.
     */
    public static int getTodayAsInt() {
        return 0;
    }

    /**
     * Rejects null and the literal strings "", "null", "[]" and "error"; it is used to filter ids,
     * URLs and server answers.
     */
    public static boolean isValidString(String str) {
        return str != null && !"".equals(str) && !"null".equals(str) && !"[]".equals(str) && !"error".equals(str);
    }

    public static boolean isValidEmailAddress(String email) {
        Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Passes straight to the project's Base64 decoder, and its exceptions propagate.
     */
    public static byte[] base64_url_decode(String input) throws Exception {
        return com.lordalin.chinchon.utils.Base64.decode(input);
    }

    /**
     * Applies a one-hour limit and turns any failure into the exception's text. The returned
     * string is therefore either the token or an error description.
     */
    public static String parse_signed_request(String signed_request, String secret) {
        String res;
        try {
            res = parse_signed_request(signed_request, secret, 3600);
        }catch (Exception e){
            res = e.toString();
        }

        return res;
    }

    /**
     * Checks a "signature.payload" string. The first part is decoded and compared in constant
     * time, through MessageDigest.isEqual, with the HMAC-SHA256 of the still-encoded payload under
     * the secret. Only after that is the payload decoded as JSON, its issued_at checked against
     * max_age in seconds, and oauth_token returned.
     */
    public static String parse_signed_request(String signed_request, String secret, int max_age) throws Exception {
        // A limit of 2 splits at the first dot only; input without a dot makes parts[1] throw.
        String[] parts = signed_request.split("[.]", 2);

        String encoded_envelope = parts[1];

        byte[] signature = base64_url_decode(parts[0]);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
        byte[] expected = mac.doFinal(encoded_envelope.getBytes("UTF-8"));
        // Throws before any of the payload is parsed.
        if(!MessageDigest.isEqual(signature, expected)){
            throw new Exception("Invalid signed request signature");
        }

        String decoded = new String(base64_url_decode(encoded_envelope));
        JsonReader reader = new JsonReader();
        JsonValue jsonValue = reader.parse(decoded);

        // Counts seconds since issued_at. A request issued 4000 seconds ago, checked with max_age
        // 3600, throws.
        if(System.currentTimeMillis() / 1000 - jsonValue.getLong("issued_at") > max_age){
            throw new Exception("Signed request expired");
        }

        String authToken = jsonValue.getString("oauth_token").toString();
        return authToken;
    }

    public static long getCurrentTime(){
        return System.currentTimeMillis();
    }

    public static boolean isSingleplayer(Mode mode) {
        return Mode.SINGLEPLAYER.equals(mode);
    }

    public static boolean isExhibition(Mode mode) {
        return Mode.EXHIBITION.equals(mode);
    }

    public static boolean isTournament(Mode mode) {
        return Mode.TOURNAMENT.equals(mode);
    }

    /**
     * Tournament counts as multiplayer here and in isRedis, but not in isBluetooth.
     */
    public static boolean isMultiplayer(Mode mode) {
        return Mode.MULTIPLAYER.equals(mode) || Mode.TOURNAMENT.equals(mode);
    }

    /**
     * The single preferences file that every read and write in this class uses.
     */
    public static Preferences getPreferences(){
        return Gdx.app.getPreferences("PREFS_CHINCHON");
    }

    /**
     * Logged in means a stored login mode other than EMPTY or LOGGED_OUT.
     */
    public static boolean isLoggedIn(){
        LoginMode m = getLoginMode();
        return m != null && !LoginMode.EMPTY.equals(m) && !LoginMode.LOGGED_OUT.equals(m);
    }

    /**
     * Also depends on the global LocalCache.connectionMode, which startGameplay sets to REDIS.
     */
    public static boolean isRedis(Mode mode) {
        return (Mode.MULTIPLAYER.equals(mode) || Mode.TOURNAMENT.equals(mode))
                && ConnectionMode.REDIS.equals(LocalCache.connectionMode);
    }

    public static boolean isBluetooth(Mode mode) {
        return Mode.MULTIPLAYER.equals(mode) && ConnectionMode.BLUETOOTH.equals(LocalCache.connectionMode);
    }

    /**
     * A missing or empty value reads as LOGGED_OUT. Any other text must be the name of a LoginMode
     * constant, or valueOf throws.
     */
    public static LoginMode getLoginMode() {
        String mode = Tools.getPreferences().getString("prefs_login_mode", LoginMode.LOGGED_OUT.toString());

        return "".equals(mode) ? LoginMode.LOGGED_OUT: LoginMode.valueOf(mode);
    }

    /**
     * Hands each top-level JSON member to Profile.updateField as a name and a string value. A
     * parse or update failure is logged, and members applied before it stay applied.
     */
    public static void updateLocalInfo(String pJsonData) {
        LogUtil.i("&&&&&&&&&&&&&&** updateLocalInfo called **&&&&&&&&&&&&&&&&&&&");
        LogUtil.i("Data to update is: " + pJsonData);
        try {
            JsonValue jsonValue = new JsonReader().parse(pJsonData);

            Iterator<JsonValue> iterator = jsonValue.iterator();
            while (iterator.hasNext()){
                JsonValue v = iterator.next();
                String value = v.asString();
                String key = v.name();

                Profile.updateField(key, value);
            }

            LogUtil.i("Update success!");
        } catch (Exception e) {
            LogUtil.i("updateLocalInfo failed.");
            LogUtil.e(e);
        }
    }

    /**
     * Update preferences based off a json
     */
    public static void updatePrefs(String pJsonData) {
        LogUtil.i("******* updatePrefs called *******");
        LogUtil.i("Data to update is: " + pJsonData);
        Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
        try {
            JsonValue jsonValue = new JsonReader().parse(pJsonData);

            // Two passes are needed because data_type may appear anywhere in the object. Every
            // other member is then written with that one type, so {"data_type":"int","coins":"5"}
            // stores coins as the integer 5. A missing or unknown type writes nothing.
            String dataType = "";
            Iterator<JsonValue> iterator = jsonValue.iterator();
            while (iterator.hasNext()){
                JsonValue v = iterator.next();
                String key = v.name();
                String value = v.asString();

                if("data_type".equals(key)){
                    dataType = value;
                }
            }

            iterator = jsonValue.iterator();
            while (iterator.hasNext()){
                JsonValue v = iterator.next();
                String key = v.name();
                String value = v.asString();

                if(!"data_type".equals(key)){
                    if("int".equals(dataType)){
                        // A non-numeric value throws here and skips the flush, so this call does
                        // not persist the earlier puts.
                        prefs.putInteger(key, Integer.valueOf(value));
                    }else if("string".equals(dataType)){
                        prefs.putString(key, value);
                    }else if("boolean".equals(dataType)){
                        prefs.putBoolean(key, Boolean.valueOf(value));
                    }
                }
            }

            prefs.flush();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Tags the player as Online when the JedisService connection is available; otherwise it does
     * nothing.
     */
    public static void addToConnectedList() {
        if(JedisService.isShotAvailable()){
            JedisService.shot.tagSet(Tag.Online);
        }
    }

    /**
     * A guest is a profile whose email id contains "guest". No profile means not a guest, but a
     * profile with a null email id throws.
     */
    public static boolean isUserGuest() {
        Profile prof = Profile.getProfile();
        return prof == null ? false : prof.emailId.contains("guest");
    }

    /**
     * Calls tagSet with no tags, which replaces the Online tag set by addToConnectedList.
     */
    public static void leaveConnectedList() {
        if(JedisService.isShotAvailable()){
            JedisService.shot.tagSet();
        }
    }

    /**
     * Builds a profile with default values and a random localised name, resets the stored login
     * mode to LOGGED_OUT, then saves the profile locally. Any failure, such as the language
     * manager not being ready, returns null.
     */
    public static Profile createNewProfile() {
        Profile profile;

        try {
            LogUtil.i("Create a new profile.");

            profile = new Profile();
            profile.creationDate = Tools.getCurrentTime();
            profile.lastLogin = Tools.getCurrentTime();
            profile.emailId = "default@game.example";
            profile.name = Tools.getNoName();
            profile.facebookId = "";
            profile.version = ScreenManager.getPlatformUtils().getVersionCode();
            profile.gender = Gender.MALE.toString();
            profile.lang = "es";
            profile.avatar = "avatar_m-1";

            profile.singleAchievements = "";
            profile.singleLevel = 1;
            profile.singleTotalPlayed = 0;
            profile.singleTotalWon = 0;

            Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
            prefs.putString("prefs_login_mode", LoginMode.LOGGED_OUT.toString());
            prefs.flush();

            profile.saveLocal();
            LogUtil.i("New rofile saved!");
            LogUtil.i("Profile is: " + Profile.getProfile());
        }catch (Exception e){
            LogUtil.i("Error: createNewProfile");
            LogUtil.e(e);
           profile = null;
        }

        return profile;
    }

    /**
     * Looks up the atlas region named by the profile's avatar.
     */
    public static TextureRegion getAvatarRegion(Profile pProfile) {
        return AssetsHandler.getInstance().findRegion(pProfile.getAvatar());
    }

    /**
     * Uses the cached drawable when the id is already in the cache. Otherwise it downloads the
     * picture, crops it to 65% of the Image's current size, sets it on the Image and caches it. An
     * invalid id does nothing.
     */
    public static void loadFacebookImage(final String facebookId, final Image pImage, final ObjectMap<String, TextureRegionDrawable> imagesCache) {
        if(Tools.isValidString(facebookId)){
            try {
                TextureRegionDrawable tr = null;
                if(imagesCache != null){
                    tr = imagesCache.get(facebookId);
                }

                if (tr == null) {
                    String url = getFacebookUrl(facebookId);

                    try {
                        ScreenManager.getPlatformUtils().getRemotePixmap(url, new Callback<Pixmap>() {
                            @Override
                            public void onCallback(final Pixmap pPixmap) {
                                // Creating textures and changing actors both happen on the render
                                // thread, which owns the GL context.
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(pPixmap != null){
                                            TextureRegion tr = ImageUtils.getCroppedTextureRegion(pPixmap, (int) (pImage.getWidth() * .65f),
                                                    (int) (pImage.getHeight() * .65f));

                                            if(tr != null){
                                                pPixmap.dispose();
                                                TextureRegionDrawable trd = new TextureRegionDrawable(tr);
                                                pImage.setDrawable(trd);

                                                if(imagesCache != null){
                                                    imagesCache.put(facebookId, trd);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }catch (Exception e){
                        LogUtil.e(e);
                    }
                } else {
                    // The cached drawable is wrapped in a new drawable rather than shared between
                    // Images.
                    pImage.setDrawable(new TextureRegionDrawable(tr));
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Follows the same flow as loadFacebookImage, but skips profiles whose avatar has more than 20
     * denounces and crops to the Image's full size instead of 65%.
     */
    public static void loadFixedSizeFacebookImage(final Profile profile, final Image pImage, final ObjectMap<String, TextureRegionDrawable> imagesCache) {
        if(profile.denouncesAvatar > 20){
            LogUtil.i("Facebook avatar forbidden. More than 20 denounces found for: " + profile.name);
        }else {
            final String facebookId = profile.facebookId;

            if(Tools.isValidString(facebookId)){
                try {
                    TextureRegionDrawable tr = null;
                    if(imagesCache != null){
                        tr = imagesCache.get(facebookId);
                    }

                    if (tr == null) {
                        String url = getFacebookUrl(facebookId);

                        try {
                            ScreenManager.getPlatformUtils().getRemotePixmap(url, new Callback<Pixmap>() {
                                @Override
                                public void onCallback(final Pixmap pPixmap) {
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(pPixmap != null){
                                                TextureRegion tr = ImageUtils.getCroppedTextureRegion(pPixmap, (int) pImage.getWidth(),
                                                        (int) pImage.getHeight());

                                                if(tr != null){
                                                    pPixmap.dispose();
                                                    TextureRegionDrawable trd = new TextureRegionDrawable(tr);
                                                    pImage.setDrawable(trd);

                                                    if(imagesCache != null){
                                                        imagesCache.put(facebookId, trd);
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }catch (Exception e){
                            LogUtil.e(e);
                        }
                    } else {
                        pImage.setDrawable(new TextureRegionDrawable(tr));
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }
    }

    /**
     * iOS and desktop use one image endpoint with a fixed 170x170 size. WebGL goes through the
     * JedisService base URL. Every other platform asks the Facebook Graph API directly.
     */
    public static String getFacebookUrl(String facebookId) {
        String url;
        if(isIOS() || isDesktop()){
            url = "http://studio.example/image/get?fb_id=%s&w=170&h=170".replace("%s", facebookId);
        }else if(isHtml5()){
            url = JedisService.getBaseUrl() + "/fb/%s/picture?type=large".replace("%s", facebookId);
        }else{
            url = "http://graph.facebook.com/%s/picture?type=large".replace("%s", facebookId);
        }
        return url;
    }

    /**
     * Leaving the playing list restores the plain Online tag and drops Playing.
     */
    public static void leavePlayingList() {
        if(JedisService.isShotAvailable()){
            JedisService.shot.tagSet(Tag.Online);
        }
    }

    /**
     * Extend keeps the baseline aspect and adds space along the longer side, while Stretch
     * distorts the image to fill. Create it after setGameDefinition so the baseline matches the
     * density.
     */
    public static Viewport getViewport(){
        return keepAspectRatio() ? new ExtendViewport(BASELINE_WIDTH, BASELINE_HEIGHT)
                            : new StretchViewport(BASELINE_WIDTH, BASELINE_HEIGHT);
    }

    /**
     * Always returns 0.
     */
    public static float getBaseY() {
        if(showAds()){
        }
        return 0;
    }

    /**
     * When ads show, returns 110 plus 25 high-density pixels, which is 67.5 at medium density;
     * otherwise 0.
     */
    public static float getBaseExtraY(){
        return showAds() ? (getScreenPixels(110) +  getScreenPixels(25)) : 0;
    }

    /**
     * Matches case-insensitively against Emoticon constant names. Any failure, including one from
     * null text, gives false.
     */
    public static boolean isEmoticon(String text) {
        boolean res = false;

        try{
            text = text.toUpperCase();
            Emoticon.valueOf(text);

            res = true;
        }catch (Exception e){

        }

        return res;
    }

    /**
     * random(100) covers 0 to 100, so 30 of 101 outcomes give a random emoticon name. The rest
     * pick one of the keys cpu_automatic_response_0 to _40.
     */
    public static String getCPUAutomaticChatResponse() {
        String value;

        if(MathUtils.random(100) < 30){
            Emoticon emoticon = Emoticon.getRandom();
            value = emoticon.toString();
        }else{
            int rnd = MathUtils.random(40);
            String key = "cpu_automatic_response_" + rnd;
            value = ScreenManager.getLanguagesManager().getString(key);
        }

        return value;
    }

    /**
     * Each save opens the shared file and flushes at once, so every call persists its value.
     */
    public static void savePreference(String prefName, String prefValue){
        Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
        prefs.putString(prefName, prefValue);
        prefs.flush();
    }

    public static void savePreference(String prefName, int prefValue){
        Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
        prefs.putInteger(prefName, prefValue);
        prefs.flush();
    }

    public static void savePreference(String prefName, boolean prefValue){
        Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
        prefs.putBoolean(prefName, prefValue);
        prefs.flush();
    }

    /**
     * Without a default, libGDX returns "" for a missing string, false for a missing boolean and 0
     * for a missing integer.
     */
    public static String getPreference(String prefName){
        Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
        return prefs.getString(prefName);
    }

    public static boolean getPreferenceBool(String prefName) {
        Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
        return prefs.getBoolean(prefName);
    }

    public static int getPreferenceInt(String prefName) {
        Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
        return prefs.getInteger(prefName);
    }

    public static String getPreference(String prefName, String def){
        Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
        return prefs.getString(prefName, def);
    }

    /**
     * Lays two halves side by side, with the first ending at the stage centre, then tints both.
     * The tint is set after adding and copied onto the second image.
     */
    public static void addMenuBackground(Stage pStage) {
        Image bkg1 = new Image(AssetsHandler.getInstance().findRegion("game_background-1"));
        Image bkg2 = new Image(AssetsHandler.getInstance().findRegion("game_background-2"));

        bkg1.setPosition(pStage.getWidth() / 2 - bkg1.getWidth(), 0);
        bkg2.setPosition(bkg1.getRight(), 0);

        pStage.addActor(bkg1);
        pStage.addActor(bkg2);

        bkg1.setColor(new Color(65f / 255f, 94f / 255f, 146f / 255f, 1f));
        bkg2.setColor(bkg1.getColor());
    }

    /**
     * Same layout as the menu background, with a different tint.
     */
    public static void addGameplayBackground(Stage pStage) {
        Image bkg1 = new Image(AssetsHandler.getInstance().findRegion("game_background-1"));
        Image bkg2 = new Image(AssetsHandler.getInstance().findRegion("game_background-2"));

        bkg1.setPosition(pStage.getWidth() / 2 - bkg1.getWidth(), 0);
        bkg2.setPosition(bkg1.getRight(), 0);

        pStage.addActor(bkg1);
        pStage.addActor(bkg2);

        bkg1.setColor(new Color(124f / 255f, 65f / 255f, 146f / 255f, 1f));
        bkg2.setColor(bkg1.getColor());

    }

    /**
     * && binds tighter than ||. Ads show on Android or iOS without a purchase, for any account
     * that isAdminDeviceAccount accepts, and always on desktop.
     */
    public static boolean showAds() {
        return   (isAndroid() || isIOS()) && !hasPurchased() || isAdminDeviceAccount() || isDesktop();
    }

    // True only for listed team accounts on Android
    public static boolean isAdminDeviceAccount() {
        // Returns false when there is no profile or when the email id is one of the listed ones.
        // Any other email id returns isAndroid(), so on Android an unlisted account gives true.
        return Profile.getProfile() == null ? false :
        !("admin.a@mail.example".equals(Profile.getProfile().emailId)
                || "admin.a@social.example".equals(Profile.getProfile().emailId)
                || "admin.b@social.example".equals(Profile.getProfile().emailId)
                || "admin.b@mail.example".equals(Profile.getProfile().emailId)
                || "admin.c@mail.example".equals(Profile.getProfile().emailId)
                || "admin.c@social.example".equals(Profile.getProfile().emailId)
                || "admin.team@mail.example".equals(Profile.getProfile().emailId))
                ? false : isAndroid();
    }

    /**
     * Adds Playing next to Online.
     */
    public static void addToPlayingList() {
        if(JedisService.isShotAvailable()){
            JedisService.shot.tagSet(Tag.Online, Tag.Playing);
        }
    }

    /**
     * Lowercases the text and rejects it if any INSULTS entry appears anywhere in it.
     */
    public static boolean isValidLanguage(String text) {
        boolean isValid = true;
        for(String insult : INSULTS){
            if(text.toLowerCase().contains(insult)){
                isValid = false;
                break;
            }
        }

        return isValid;
    }

    /**
     * False when any ASCII digit appears in the text.
     */
    public static boolean isValidNameNumber(String text) {
        return !(text.contains("0") || text.contains("1") || text.contains("2") || text.contains("3")
        || text.contains("4") || text.contains("5") || text.contains("6") || text.contains("7") || text.contains("8")
        || text.contains("9"));
    }

    public static String getStringAvatar(Gender gender) {
        return Gender.FEMALE.equals(gender) ? "avatar_w-1" : "avatar_m-1";
    }

    /**
     * Builds a new map of the 80 level nodes, keyed 1 to 80, each with a map position and, for
     * some, an icon. Every call returns a fresh map, so callers can change it freely.
     */
    public static HashMap<Integer, MapLevel> getMapLevels() {
        HashMap<Integer, MapLevel> levels = new HashMap<>();

        levels.put(1, new MapLevel(1, 612, 280));
        levels.put(2, new MapLevel(2, 482, 372));
        levels.put(3, new MapLevel(3, 406, 505, MapIcon.QUESTION_BLUE));
        levels.put(4, new MapLevel(4, 384, 662));
        levels.put(5, new MapLevel(5, 415, 816, MapIcon.PRESENT_RED));

        levels.put(6, new MapLevel(6, 515, 948));
        levels.put(7, new MapLevel(7, 639, 1026, MapIcon.BRIDGE));
        levels.put(8, new MapLevel(8, 784, 1056, MapIcon.QUESTION_PURPLE));
        levels.put(9, new MapLevel(9, 934, 1040, MapIcon.PRESENT_BLUE));
        levels.put(10, new MapLevel(10,1062, 988, MapIcon.WIN_ZERO_POINTS));
        levels.put(11, new MapLevel(11,1144, 856));

        levels.put(12, new MapLevel(12, 1144, 720, MapIcon.QUESTION_RED));
        levels.put(13, new MapLevel(13, 1132, 580, MapIcon.BOMB));
        levels.put(14, new MapLevel(14, 1206, 448, MapIcon.ONLY_SETS));
        levels.put(15, new MapLevel(15, 1338, 364, MapIcon.PRESENT_PURPLE));
        levels.put(16, new MapLevel(16, 1494, 372, MapIcon.TWO_PURPLE));

        levels.put(17, new MapLevel(17, 1620, 452, MapIcon.BACK_BLUE));
        levels.put(18, new MapLevel(18, 1672, 576));
        levels.put(19, new MapLevel(19, 1715, 718, MapIcon.BACK_RED));
        levels.put(20, new MapLevel(20,1760, 972, MapIcon.CUPS_TROPHY));
        levels.put(21, new MapLevel(21, 2043, 917));

        levels.put(22, new MapLevel(22, 2159, 792, MapIcon.TWO_PURPLE));
        levels.put(23, new MapLevel(23, 2169, 648, MapIcon.PRESENT_RED));
        levels.put(24, new MapLevel(24, 2140, 514, MapIcon.ONLY_DECK_CARDS));
        levels.put(25, new MapLevel(25, 2212, 368, MapIcon.QUESTION_PURPLE));
        levels.put(26, new MapLevel(26, 2338, 276));

        levels.put(27, new MapLevel(27, 2504, 264, MapIcon.BRIDGE));
        levels.put(28, new MapLevel(28, 2638, 360, MapIcon.BOMB));
        levels.put(29, new MapLevel(29, 2712, 502, MapIcon.BOMB));
        levels.put(30, new MapLevel(30, 2730, 660, MapIcon.BOMB));
        levels.put(31, new MapLevel(31, 2753, 808, MapIcon.ONLY_STRAIGHTS));
        levels.put(32, new MapLevel(32, 2842, 953));

        levels.put(33, new MapLevel(33, 3018, 1024, MapIcon.BACK_RED));
        levels.put(34, new MapLevel(34, 3210, 1028, MapIcon.TWO_ORANGE));
        levels.put(35, new MapLevel(35, 3380, 972));
        levels.put(36, new MapLevel(36, 3515, 855, MapIcon.PRESENT_YELLOW));
        levels.put(37, new MapLevel(37, 3562, 700, MapIcon.QUESTION_ORANGE));

        levels.put(38, new MapLevel(38, 3500, 558, MapIcon.ONLY_FOUR_CARDS));
        levels.put(39, new MapLevel(39, 3338, 488));
        levels.put(40, new MapLevel(40, 3098, 388, MapIcon.SWORDS_TROPHY));
        levels.put(41, new MapLevel(41, 3290, 242));
        levels.put(42, new MapLevel(42, 3472, 208, MapIcon.PRESENT_BLUE));

        levels.put(43, new MapLevel(43, 3658, 220, MapIcon.BACK_BLUE));
        levels.put(44, new MapLevel(44, 3860, 260, MapIcon.QUESTION_BLUE));
        levels.put(45, new MapLevel(45, 4018, 366, MapIcon.BACK_RED));
        levels.put(46, new MapLevel(46, 4030, 564, MapIcon.ONLY_SETS_FIGURES));
        levels.put(47, new MapLevel(47, 3909, 708));

        levels.put(48, new MapLevel(48, 3904, 920, MapIcon.BRIDGE));
        levels.put(49, new MapLevel(49, 4070, 1036, MapIcon.BOMB));
        levels.put(50, new MapLevel(50, 4290, 1084));
        levels.put(51, new MapLevel(51, 4512, 990, MapIcon.TWO_PURPLE));
        levels.put(52, new MapLevel(52, 4545, 805));

        levels.put(53, new MapLevel(53, 4510, 636));
        levels.put(54, new MapLevel(54, 4551, 483, MapIcon.ONLY_DISCARDED_CARDS));
        levels.put(55, new MapLevel(55, 4680, 366, MapIcon.BOMB));
        levels.put(56, new MapLevel(56, 4887, 396, MapIcon.PRESENT_PURPLE));
        levels.put(57, new MapLevel(57, 5010, 552, MapIcon.QUESTION_ORANGE));

        levels.put(58, new MapLevel(58, 5107, 728));
        levels.put(59, new MapLevel(59, 5312, 767, MapIcon.BOMB));
        levels.put(60, new MapLevel(60, 5560, 680, MapIcon.CLUBS_TROPHY));
        levels.put(61, new MapLevel(61, 5867, 680));
        levels.put(62, new MapLevel(62, 5922, 510, MapIcon.TWO_BLUE));

        levels.put(63, new MapLevel(63, 5890, 342));
        levels.put(64, new MapLevel(64, 6046, 230, MapIcon.PRESENT_RED));
        levels.put(65, new MapLevel(65, 6255, 240, MapIcon.FULL_STRAIGHT));
        levels.put(66, new MapLevel(66, 6420, 366, MapIcon.QUESTION_RED));
        levels.put(67, new MapLevel(67, 6382, 554, MapIcon.BOMB));

        levels.put(68, new MapLevel(68, 6274, 684, MapIcon.BOMB));
        levels.put(69, new MapLevel(69, 6185, 858, MapIcon.BACK_PURPLE));
        levels.put(70, new MapLevel(70, 6285, 1022, MapIcon.ONLY_STRAIGHTS_FIGURES));
        levels.put(71, new MapLevel(71, 6498, 1035, MapIcon.QUESTION_PURPLE));
        levels.put(72, new MapLevel(72, 6706, 960));

        levels.put(73, new MapLevel(73, 6830, 818, MapIcon.PRESENT_BLUE));
        levels.put(74, new MapLevel(74, 6870, 640, MapIcon.ROYAL_STRAIGHT));
        levels.put(75, new MapLevel(75, 6916, 480, MapIcon.BOMB));
        levels.put(76, new MapLevel(76, 7082, 390, MapIcon.BACK_BLUE));
        levels.put(77, new MapLevel(77, 7267, 424, MapIcon.BOMB));

        levels.put(78, new MapLevel(78, 7394, 572, MapIcon.BACK_RED));
        levels.put(79, new MapLevel(79, 7482, 784));
        levels.put(80, new MapLevel(80, 7756, 888, MapIcon.GOLDS_TROPHY));

        return levels;
    }

    /**
     * Loads friends through the Facebook helper, then passes the list to
     * JedisService.getFacebookUsers, which answers finalCallback. The callback value is cast to
     * ArrayList without a check.
     */
    public static void getFacebookFriends(final Callback<Object> finalCallback) {

        Callback<Object> callback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                ArrayList<User> allFbFriends = (ArrayList) pCallbackValue;
                LogUtil.i("Fb Friends: " + allFbFriends);
                JedisService.getFacebookUsers(allFbFriends, finalCallback);
            }
        };

        ScreenManager.getFacebook().loadFriends(callback);
    }

    /**
     * Always returns 11 names, numbered 1 to 11. Any gender string other than the name of MALE,
     * including null, gives the female set.
     */
    public static ArrayList<String> getAvatars(String gender) {
        ArrayList<String> avatars = new ArrayList<>();

        for (int i = 1; i < 12; i += 1) {
            String name;
            if (Gender.MALE.toString().equals(gender)) {
                name = "avatar_m-" + i;
            } else {
                name = "avatar_w-" + i;
            }
            avatars.add(name);
        }

        return avatars;
    }

    /**
     * Both store checks compare the configured provider.
     */
    public static boolean isGooglePlay() {
        return Provider.GOOGLE_PLAY.equals(Configuration.provider);
    }

    public static boolean isAmazon() {
        return Provider.AMAZON_APPSTORE.equals(Configuration.provider);
    }

    /**
     * Keeps only ASCII letters, ñ and the accented vowels; spaces, digits and everything else are
     * removed, so "José 2!" gives "José".
     */
    public static String removeSymbols(String name) {
        return name.replaceAll("[^A-Za-zñáéíóúÑÁÉÍÓÚ]", "");
    }

    public static boolean getDefaultJoker(){
        return isJokerAvailable();
    }

    /**
     * Always true, so getDefaultJoker is always true as well.
     */
    public static boolean isJokerAvailable() {
        return true;
    }

    /**
     * Deletes the prefs_saved_game entry and flushes the removal at once.
     */
    public static void removeSavedGame() {
        Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
        prefs.remove("prefs_saved_game");
        prefs.flush();
    }

    /**
     * Parses the profile JSON and hands it to the top screen. If that screen is not a BaseScreen,
     * the ClassCastException is only logged.
     */
    public static void processFriendRequest(String prof) {
        try {
            LogUtil.i("Got to process friend request!!!");
            Profile profile = Profile.toProfile(prof);

            BaseScreen screen = (BaseScreen) ScreenManager.getInstance().peekScreen();
            screen.showFriendRequest(profile);
        }catch (Exception e){
            LogUtil.e(e);
        }
    }

    /**
     * Same flow as processFriendRequest, but cancels the request on the top screen.
     */
    public static void processFriendCancelled(String prof) {
        try {
            LogUtil.i("Got to process friend cancellation!!!");
            Profile profile = Profile.toProfile(prof);

            BaseScreen screen = (BaseScreen) ScreenManager.getInstance().peekScreen();
            screen.cancelFriendRequest(profile);
        }catch (Exception e){
            LogUtil.e(e);
        }
    }

    /**
     * Only hides the request modal, leaving it on the stage, then shows a notification. When there
     * is no modal, nothing happens.
     */
    public static void cancelFriendRequest(final Stage stage, final Profile profile) {
        Actor requestModal = stage.getRoot().findActor("friend_request_modal");

        if(requestModal != null){
            requestModal.setVisible(false);

            NotificationsBar bar = new NotificationsBar(stage);
            bar.setName("friends_notif");
            bar.show(Tools.getString("match_canceled", profile.getFirstName()), true);
        }
    }

    /**
     * On the render thread, first removes any existing modal with the same name, so at most one is
     * shown; closing is disabled, so the player must answer. Accepting sends START_GAME and starts
     * a game with host false. Rejecting sends REJECT_GAME. The body shows 100 or 50 according to
     * the opponent's toHundred flag.
     */
    public static void showFriendRequestModal(final BaseScreen baseScreen, final Stage pStage, final Profile oppProfile) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Actor requestModal = pStage.getRoot().findActor("friend_request_modal");
                if(requestModal != null){
                    requestModal.remove();
                }

                final GenericModal requestMatchModal = new GenericModal(pStage);
                requestMatchModal.disableClose();
                requestMatchModal.setName("friend_request_modal");

                requestMatchModal.positiveCallback = new Callback<Object>() {
                    @Override
                    public void onCallback(Object pCallbackValue) {
                        requestMatchModal.close();
                        sendMessage(oppProfile, GameStatus.START_GAME);
                        startGameplay(oppProfile, false);
                    }
                };
                requestMatchModal.negativeCallback = new Callback<Object>() {
                    @Override
                    public void onCallback(Object pCallbackValue) {
                        sendMessage(oppProfile, GameStatus.REJECT_GAME);
                        requestMatchModal.close();
                    }
                };
                Tools.playPopupDilaog();
                requestMatchModal.show(Tools.getString("modal_request_friend_match_title"), Tools.getString("modal_request_friend_match_body",
                        oppProfile.getFirstName(), oppProfile.toHundred ? 100 : 50), Tools.getString("ok"), Tools.getString("reject"));
            }
        });
    }

    /**
     * Sends a FRIENDS message carrying the status and the local profile JSON by pushing it onto
     * the recipient's list, "queue_" plus their email id. Failures, including one from a missing
     * local profile, are only logged.
     */
    public static void sendMessage(Profile profile, GameStatus status) {
        try {
            WebData data = JSONUtils.getObject(MessageType.FRIENDS, status.toString());
            LogUtil.i("Sending message: " + data);
            LogUtil.i("TO: " + profile.emailId);
            data.data = Profile.getProfile().getJson();

            JedisService.rpush("queue_" + profile.emailId, data.getJson(), new Callback<String>() {
                @Override
                public void onCallback(String pCallbackValue) {
                    LogUtil.i("Message sent response: " + pCallbackValue);
                }
            });
        }catch (Exception e){
            LogUtil.e(e);
        }
    }

    /**
     * On the render thread, sets the global connection mode to REDIS, so isRedis and
     * hasInternetConnection now see a JedisService match. It wraps the opponent profile in a CPU
     * player, takes the opponent avatar from the image cache by email id, and pushes a multiplayer
     * GameplayScreen.
     */
    public static void startGameplay(final Profile oppProfile, final boolean host) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("Starting game!!");
                SoundsPlayer.getInstance().pauseMenuMusic();
                LocalCache.connectionMode = ConnectionMode.REDIS;

                User user = new User();
                user.avatarTextureRegion = LocalCache.imagesCache.get(oppProfile.emailId);
                user.profile = Profile.getProfile();

                CPU opponent = new CPU();
                opponent.profile = oppProfile;

                GameplayScreen.FROM_LOBBY = false;
                ScreenManager.getInstance().pushScreen(new GameplayScreen(user, opponent, Mode.MULTIPLAYER, host, null, null, true, true, true));
            }
        });
    }

    /**
     * Works like loadFacebookImage, but takes the URL directly and caches under the given id; a
     * null or empty URL does nothing.
     */
    public static void loadFacebookImageFromURL(final String id, String url, final Image pImage, final ObjectMap<String, TextureRegionDrawable> imagesCache) {
        try {
            if(url != null && !"".equals(url)){
                TextureRegionDrawable tr = null;

                if(imagesCache != null){
                    tr = imagesCache.get(id);
                }

                if(tr == null){
                    try {
                        ScreenManager.getPlatformUtils().getSingleRemotePixmap(url, new Callback<Pixmap>() {
                            @Override
                            public void onCallback(final Pixmap pixmap) {
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(pixmap != null){
                                            TextureRegion tr = ImageUtils.getCroppedTextureRegion(pixmap,
                                                    (int) (pImage.getWidth() * .65f),
                                                    (int) (pImage.getHeight() * .65f));

                                            if(tr != null){
                                                pixmap.dispose();
                                                TextureRegionDrawable trd = new TextureRegionDrawable(tr);
                                                pImage.setDrawable(trd);

                                                if(imagesCache != null){
                                                    imagesCache.put(id, trd);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }catch (Exception e){
                        LogUtil.e(e);
                    }
                }else{
                    pImage.setDrawable(new TextureRegionDrawable(tr));
                }
            }
        }catch (Exception e){
            LogUtil.e(e);
        }
    }

    /**
     * Joins at most 48 Facebook ids with commas. With 48 or fewer users, all are taken in order.
     * With more, 48 random indices are drawn independently, so the same user can appear twice.
     * Null or empty input gives "".
     */
    public static String getRandomFriendsAsString(ArrayList<User> pUsers) {
        String ids = "";

        if(pUsers == null){
            ids = "";
        }else {
            ArrayList<String> values = new ArrayList<>();

            // At most 48 ids; picked at random when there are more
            int limit;
            if(pUsers.size() > 48){
                limit = 48;
            }else{
                limit = pUsers.size();
            }

            for(int i=0;i<limit;i++){
                int rnd;
                if(pUsers.size() > 48){
                    rnd = MathUtils.random(pUsers.size() -1);
                }else{
                    rnd = i;
                }

                User user = pUsers.get(rnd);
                ids += user.facebookId + ",";
                values.add(user.facebookId);
            }

            if(!"".equals(ids)){
                // Drops the trailing comma, so "a,b," becomes "a,b".
                ids = ids.substring(0, ids.lastIndexOf(","));
            }
        }

        return ids;
    }

    /**
     * Asks the server for the time. A response body is passed on as a string, while failure or
     * cancellation passes null.
     */
    public static void getServerTime(final Callback<Object> callback) {
        final Net.HttpRequest request = new Net.HttpRequest("GET");
        request.setUrl("http://app.example/time");

        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                final String result = httpResponse.getResultAsString();

                callback.onCallback(result);
            }

            @Override
            public void failed(Throwable t) {
                LogUtil.i("Failed http: " + t);

                if(callback != null){
                    callback.onCallback(null);
                }
            }

            @Override
            public void cancelled() {
                LogUtil.i("cancelled http");

                if(callback != null){
                    callback.onCallback(null);
                }
            }
        });
    }

    public static boolean getPreferenceBool(String prefName, boolean def) {
        Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
        boolean result = prefs.getBoolean(prefName, def);
        return result;
    }

    public static void setPreferenceBool(String prefName, boolean val) {
        Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
        prefs.putBoolean(prefName, val);
        prefs.flush();
    }

    public static void removePreference(String prefName) {
        Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
        prefs.remove(prefName);
        prefs.flush();
    }

    /**
     * The beta preference flag decides which key names the tournament code uses, in all three
     * methods.
     */
    public static String getTournamentString() {
        boolean inBeta = getPreferenceBool("prefs_tourny_beta", false);

        return inBeta ? "tourny_beta" : "tourny_real";
    }

    public static String getTournamentWaitingString() {
        boolean inBeta = getPreferenceBool("prefs_tourny_beta", false);

        return inBeta ? "tourny_waiting_beta" : "tourny_waiting_r_shot";
    }

    public static String getTournamentRankingString() {
        boolean inBeta = getPreferenceBool("prefs_tourny_beta", false);

        return inBeta ? "tourny_ranking_beta" : "tourny_ranking_real";
    }

    /**
     * Sends the message without an extra key.
     */
    public static void sendGcmMessage(String matchId, String regId, String emailId, String oppEmailId, String title, String body) {
        sendGcmMessage(matchId, regId, emailId, oppEmailId, title, body, null);
    }

    /**
     * Queues a push message on the "gcm_messages" list. The callback only logs whether the push
     * answer was a valid string.
     */
    public static void sendGcmMessage(String matchId, final String regId, String emailId, String oppEmailId, String title, String body, String key) {
        Content content = new Content();
        content.registrationId = regId;
        content.title = title;

        content.body = body;

        // Sender and receiver are swapped from the recipient's point of view
        Data data = new Data();
        data.matchId = matchId;
        data.emailId = oppEmailId;
        data.oppEmailId = emailId;

        if(key != null){
            data.key = key;
        }
        content.data = data;

        JedisService.rpush("gcm_messages", content.toJson(), new Callback<String>() {
            @Override
            public void onCallback(String pCallbackValue) {
                if (isValidString(pCallbackValue)) {
                    LogUtil.i("Message added to queue. Reg id: " + regId);
                } else {
                    LogUtil.i("Message COULD NOT be added to queue.");
                }
            }
        });
    }

    /**
     * Counts the members of a JSON object; a value that is not an object throws.
     */
    public static int countJson(com.eclipsesource.json.JsonValue jsonValue) {
        JsonObject obj = jsonValue.asObject();
        return obj.size();
    }

    /**
     * Both buttons just close and remove the modal; neither one tries to reconnect.
     */
    public static void showDisconnectedModal(Stage mStage) {
        final GenericModal modal = new GenericModal(mStage);
        modal.setName("disconnected_shot_modal");

        modal.positiveCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                modal.close();
                modal.remove();
            }
        };

        modal.negativeCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                modal.close();
                modal.remove();
            }
        };

        modal.show(Tools.getString("modal_no_conection_title"), Tools.getString("modal_no_conection_body"),
                Tools.getString("connect"), Tools.getString("cancel"));
    }
}
