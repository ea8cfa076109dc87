/*
 * Builds a medal badge for a rank: the atlas region chosen by RankUtils.getMedal for that rank,
 * with the rank's level number in white on top. The group takes the medal's size and adds itself
 * to the given parent, so callers need no further call. The levels atlas must already be loaded,
 * because AssetManager.get throws for an asset that is not loaded.
 */
package com.lordalin.chinchon.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.RankUtils;
import com.lordalin.chinchon.utils.Tools;

/**
 * Medal of a rank with its level number, added to the given parent
 * 
 */
public class Level extends Group {

	public Level(Group pParent, Rank pRank) {
		TextureAtlas atlas = AssetsHandler.getInstance().assetManager.get("gfx/" + Tools.getDefFolder() + "levels.atlas");

		Image medalImage = new Image(atlas.findRegion("medal_" + RankUtils.getMedal(pRank)));
		medalImage.setTouchable(Touchable.disabled);

		Label.LabelStyle lblStyle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_bold"), Color.WHITE);
		Label levelLabel = new Label("" + pRank.level, lblStyle);
		levelLabel.setAlignment(Align.center);
		// The label's bounds equal the medal's, so centre alignment puts the number in the middle
		// of the medal.
		levelLabel.setBounds(0, 0, medalImage.getWidth(), medalImage.getHeight());
		levelLabel.setTouchable(Touchable.disabled);

		addActor(medalImage);
		addActor(levelLabel);
		setSize(medalImage.getWidth(), medalImage.getHeight());

		pParent.addActor(this);
	}
}
