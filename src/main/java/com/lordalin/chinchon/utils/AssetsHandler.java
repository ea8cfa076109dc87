/*
 * Keeps one libGDX AssetManager behind a shared instance that is created lazily, plus a map from
 * string keys to objects that callers fill. The load methods only queue atlases, fonts and sounds
 * by path. Callers must let the manager finish loading before any get-based lookup such as
 * findBitmapFont, findRegion or findRegions. Each are...Loaded check tests one marker file per
 * group, so callers can decide whether that group still needs queuing. clear empties the manager
 * and drops the shared instance, so the next getInstance call builds a fresh handler.
 */
package com.lordalin.chinchon.utils;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

public class AssetsHandler {
    /**
     * Holds every queued and loaded asset; clear sets it to null, so this object cannot be used
     * for loading or lookup after that call.
     */
    public AssetManager assetManager;
    /**
     * Shared handle created on the first getInstance call and reset to null by clear.
     */
    public static AssetsHandler instance;
    public Map<String, BitmapFont> fontsCache;
    /**
     * Maps string keys to any objects. loadGenericAssets creates it empty, discarding earlier
     * entries, and putImage creates it if it is still null.
     */
    public Map<String, Object> imagesCache;
    /**
     * One parameter object shared by every font queued in loadGenericAssets, so all fonts get the
     * same filtering.
     */
    private BitmapFontLoader.BitmapFontParameter mFontParam;

    public AssetsHandler() {
        assetManager = new AssetManager();
    }

    /**
     * Creation is lazy and unsynchronized: the first caller builds the handler, and later callers
     * get the same one until clear resets it.
     */
    public static AssetsHandler getInstance() {
        if (instance == null) {
            instance = new AssetsHandler();
        }
        return instance;
    }

    /**
     * Only queues loads; none of these assets can be fetched until the manager's update or
     * finishLoading has completed them. Calling this again also replaces imagesCache with an empty
     * map.
     */
    public void loadGenericAssets() {
        imagesCache = new HashMap<String, Object>();

        // Each graphics path is "gfx/" plus the folder returned by Tools.getDefFolder() plus the
        // file name, the same prefix that the lookup and check methods rebuild.
        assetManager.load("gfx/" + Tools.getDefFolder() + "commons.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "cards_swords.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "cards_clubs.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "cards_golds.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "cards_cups.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "gameplay.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "gameplay_bases-1.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "gameplay_bases-2.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "modals.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "modals_body.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "menu.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "lobby.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "ranking.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "backgrounds-1.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "backgrounds-2.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "chat.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "levels.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "loading.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "profile.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "card_flip.atlas", TextureAtlas.class);
        // Inclusive bounds queue seven files, maps_1.atlas through maps_7.atlas.
        for (int i = 1; i <= 7; i++) {
            assetManager.load("gfx/" + Tools.getDefFolder() + "maps_" + i + ".atlas", TextureAtlas.class);
        }
        assetManager.load("gfx/" + Tools.getDefFolder() + "icons_map.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "avatars.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "chat_global.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "achievements_modal.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "achievements_icons.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "tournaments.atlas", TextureAtlas.class);


        // Linear min and mag filters smooth the glyph textures when text is drawn scaled rather
        // than at its native pixel size.
        mFontParam = new BitmapFontLoader.BitmapFontParameter();
        mFontParam.minFilter = Texture.TextureFilter.Linear;
        mFontParam.magFilter = Texture.TextureFilter.Linear;
        assetManager.load("fnt/" + Tools.getDefFolder() + "burbank.fnt", BitmapFont.class, mFontParam);
        assetManager.load("fnt/" + Tools.getDefFolder() + "burbank_chat.fnt", BitmapFont.class, mFontParam);
        assetManager.load("fnt/" + Tools.getDefFolder() + "burbank_huge.fnt", BitmapFont.class, mFontParam);
        assetManager.load("fnt/" + Tools.getDefFolder() + "burbank_bold.fnt", BitmapFont.class, mFontParam);
        assetManager.load("fnt/" + Tools.getDefFolder() + "burbank_bold_54.fnt", BitmapFont.class, mFontParam);
        assetManager.load("fnt/" + Tools.getDefFolder() + "burbank_shadow.fnt", BitmapFont.class, mFontParam);
        assetManager.load("fnt/" + Tools.getDefFolder() + "burbank_small.fnt", BitmapFont.class, mFontParam);

        // Sound paths use a fixed "sfx/" folder without the getDefFolder segment.
        assetManager.load("sfx/card_joker.mp3", Sound.class);
        assetManager.load("sfx/menu_click.mp3", Sound.class);
        assetManager.load("sfx/generic_click.mp3", Sound.class);
        assetManager.load("sfx/message_sent.mp3", Sound.class);
        assetManager.load("sfx/message_received.mp3", Sound.class);
        assetManager.load("sfx/beep.mp3", Sound.class);
        assetManager.load("sfx/card_regular.mp3", Sound.class);
        assetManager.load("sfx/card_special.mp3", Sound.class);
        assetManager.load("sfx/dialog.mp3", Sound.class);
        assetManager.load("sfx/disconnected.mp3", Sound.class);
        assetManager.load("sfx/end_of_time.mp3", Sound.class);
        assetManager.load("sfx/match_lose.mp3", Sound.class);
        assetManager.load("sfx/match_win.mp3", Sound.class);
        assetManager.load("sfx/request_match.mp3", Sound.class);
        assetManager.load("sfx/card_cups.mp3", Sound.class);
        assetManager.load("sfx/card_golds.mp3", Sound.class);
        assetManager.load("sfx/card_clubs.mp3", Sound.class);
        assetManager.load("sfx/card_swords.mp3", Sound.class);
        assetManager.load("sfx/tic_tac.mp3", Sound.class);
        assetManager.load("sfx/achievement_alert_1.mp3", Sound.class);
        assetManager.load("sfx/achievement_completed.mp3", Sound.class);

        assetManager.load("sfx/back.mp3", Sound.class);
        assetManager.load("sfx/bomb.mp3", Sound.class);
        assetManager.load("sfx/bridge.mp3", Sound.class);
        assetManager.load("sfx/present.mp3", Sound.class);
        assetManager.load("sfx/question.mp3", Sound.class);
        assetManager.load("sfx/two.mp3", Sound.class);
        assetManager.load("sfx/scroll.mp3", Sound.class);

    }

    /**
     * Takes the bare file name with no folder or extension, so "burbank_bold" becomes "fnt/" plus
     * the folder plus "burbank_bold.fnt". AssetManager.get throws if that font has not finished
     * loading.
     */
    public BitmapFont findBitmapFont(String name) {
        return assetManager.get("fnt/" + Tools.getDefFolder() + name + ".fnt");
    }


    /**
     * Uses cards_swords.txt as the marker for the group from loadCardAssets. isLoaded is true only
     * after loading completes, so this stays false while the group is merely queued.
     */
    public boolean areCardsLoaded() {
        return assetManager.isLoaded("gfx/" + Tools.getDefFolder() + "cards_swords.txt");
    }

    /**
     * regions.txt is the marker for the three atlases queued by loadNationalTourAssets.
     */
    public boolean areNationalTourAssetsLoaded() {
        return assetManager.isLoaded("gfx/" + Tools.getDefFolder() + "regions.txt");
    }

    public void loadNationalTourAssets() {
        assetManager.load("gfx/" + Tools.getDefFolder() + "regions.txt", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "regions_bkg.txt", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "region_background_full.txt", TextureAtlas.class);
    }

    /**
     * malvinas_end.txt is the single file queued by loadEndOfGameTourAssets, so it is also the
     * marker for that group.
     */
    public boolean areEndOfGameAssetsLoaded() {
        return assetManager.isLoaded("gfx/" + Tools.getDefFolder() + "malvinas_end.txt");
    }

    public void loadEndOfGameTourAssets() {
        assetManager.load("gfx/" + Tools.getDefFolder() + "malvinas_end.txt", TextureAtlas.class);
    }

    public void loadCardAssets() {
        assetManager.load("gfx/" + Tools.getDefFolder() + "cards_swords.txt", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "cards_clubs.txt", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "cards_golds.txt", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "cards_cups.txt", TextureAtlas.class);
    }

    /**
     * gameplay.txt is the marker for the atlases and sounds queued by loadGameplayGenericAssets.
     */
    public boolean areGameplayAssetsLoaded() {
        return assetManager.isLoaded("gfx/" + Tools.getDefFolder() + "gameplay.txt");
    }

    /**
     * Several sounds here, such as card_joker.mp3 and beep.mp3, are also queued by
     * loadGenericAssets. AssetManager keeps one copy per path and counts the extra request as
     * another reference rather than loading the file twice.
     */
    public void loadGameplayGenericAssets() {
        assetManager.load("gfx/" + Tools.getDefFolder() + "gameplay.txt", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "menu_bars.txt", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "hand.txt", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "points.txt", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "points_screen.txt", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "chat.txt", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "drinks.txt", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "gameplay_backgrounds.txt", TextureAtlas.class);


        assetManager.load("sfx/card_joker.mp3", Sound.class);
        assetManager.load("sfx/card_regular.mp3", Sound.class);
        assetManager.load("sfx/card_special.mp3", Sound.class);
        assetManager.load("sfx/seven_swords.mp3", Sound.class);
        assetManager.load("sfx/one_swords.mp3", Sound.class);
        assetManager.load("sfx/seven_golds.mp3", Sound.class);
        assetManager.load("sfx/one_clubs.mp3", Sound.class);
        assetManager.load("sfx/message_sent.mp3", Sound.class);
        assetManager.load("sfx/disconnected.mp3", Sound.class);
        assetManager.load("sfx/message_received.mp3", Sound.class);
        assetManager.load("sfx/beep.mp3", Sound.class);
        assetManager.load("sfx/match_lose.mp3", Sound.class);
        assetManager.load("sfx/match_win.mp3", Sound.class);
        assetManager.load("sfx/new_level.mp3", Sound.class);
        assetManager.load("sfx/score.mp3", Sound.class);
    }

    /**
     * Returns null for an unknown key. imagesCache must already exist, through loadGenericAssets
     * or putImage, because this method does not create it.
     */
    public Object getImage(String key) {
        return (imagesCache.containsKey(key) ? imagesCache.get(key) : null);
    }

    /**
     * Replaces any object already stored under the same key.
     */
    public void putImage(String key, Object object) {
        if (imagesCache == null) {
            imagesCache = new HashMap<String, Object>();
        }
        imagesCache.put(key, object);
    }

    /**
     * True once a non-null object is stored under "region_atlas". Like getImage, it needs
     * imagesCache to exist first.
     */
    public boolean areRegLoaded() {
        return (imagesCache.get("region_atlas") != null);
    }

    /**
     * Walks every asset name the manager lists, skips assets that are not atlases, and stops at
     * the first atlas that contains the region. If two atlases hold the same region name, the one
     * listed first wins. Returns null when no atlas has it.
     */
    public TextureAtlas.AtlasRegion findRegion(String keyRegion) {
        TextureAtlas textureAtlas;
        TextureAtlas.AtlasRegion region = null;
        Array<String> assetNames = assetManager.getAssetNames();
        for (String assetName : assetNames) {
            if (assetManager.getAssetType(assetName) == TextureAtlas.class) {
                textureAtlas = assetManager.get(assetName, TextureAtlas.class);
                region = textureAtlas.findRegion(keyRegion);
                if (region != null) {
                    break;
                }
            }
        }

        return region;
    }

    /**
     * Returns every region with that name from the first atlas that has at least one; regions with
     * that name in later atlases are not merged in. Returns null, not an empty Array, when no
     * atlas matches.
     */
    public Array<TextureAtlas.AtlasRegion> findRegions(String keyRegion) {
        TextureAtlas textureAtlas;
        Array<TextureAtlas.AtlasRegion> regions;
        Array<String> assetNames = assetManager.getAssetNames();
        for (String assetName : assetNames) {
            if (assetManager.getAssetType(assetName) == TextureAtlas.class) {
                textureAtlas = assetManager.get(assetName, TextureAtlas.class);
                regions = textureAtlas.findRegions(keyRegion);
                if (regions.size > 0) {
                    return regions;
                }
            }
        }

        return null;
    }

    /**
     * Releases every asset the manager holds, while this object and the shared instance stay
     * referenced.
     */
    public void dispose() {
        assetManager.dispose();
    }

    /**
     * Clears the manager through the shared instance, then drops both the manager and the shared
     * handle. Anything still holding this object is left with a null assetManager. The next
     * getInstance call creates a new handler whose imagesCache stays null until loadGenericAssets
     * or putImage runs.
     */
    public void clear() {
        getInstance().assetManager.clear();
        assetManager = null;
        instance = null;
    }

}
