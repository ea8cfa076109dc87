package com.lordalin.chinchon.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lordalin.chinchon.enums.ChinchonAction;
import com.lordalin.chinchon.enums.MessageType;
import com.lordalin.chinchon.enums.Order;
import com.lordalin.chinchon.model.Card;
import com.lordalin.chinchon.model.Chat;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.model.WebData;
import com.lordalin.chinchon.screens.modals.WaitingModal;
import com.lordalin.chinchon.utils.JSONUtils;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.SoundsPlayer;
import com.lordalin.chinchon.utils.Tools;

import java.util.ArrayList;

public class GameplayScreen extends BaseScreen implements InputProcessor
{
	private static float CARDS_WIDTH;
	
	private boolean mCutProcessing;
	private boolean mDiscarding;
	private boolean mDoingColado;
	private boolean mFlippingDiscard;
	private Match mMatch;
	private Chat mChat;
	private WaitingModal mDisconnectedOppModal;
	private ImageButton mDeck;
	private Image mDiscardCardImage;
	private Image mCutImage;
	private Rectangle mCutRect;
	private Rectangle mTableRect;
	private Rectangle mHoleTableRect;
	private TextureAtlas.AtlasRegion mDorsoRegion;
	private Group GROUP_TABLE; // Actors in the deck, discard and cut placeholder.
	private Group GROUP_CARDS; // Player's cards.
	private Group GROUP_OPPONENT_CARDS; // Opponent's cards.
	
	/*
	 * Sets all the listeners.
	 */
	private ClickListener mClickDiscardCardListener;
	private ClickListener mDoubleClick;
	private DragListener mDragCardListener;
	private void createListeners()
	{
		// To allow the card being dragged.
		mDragCardListener = new DragListener()
		{
			private boolean mIsDorso;
			@Override
			public void dragStart(InputEvent event, float x, float y, int pointer)
			{
				if((!mCutProcessing || mDoingColado) && !mDiscarding && !mDisconnectedOppModal.isShowing())
				{
					LogUtil.i("mMatch.isRoundWinner(mMatch.user): " + mMatch.isRoundWinner(mMatch.user));
					LogUtil.i("mDoingColado: " + mDoingColado);
					if(!mDoingColado || !mMatch.isRoundWinner(mMatch.user))
					{
						Image card = (Image) event.getListenerActor();
						xOrigin = card.getX();
						yOrigin = card.getY();
						Vector3 pos = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
						mStage.getCamera().unproject(pos);
						xStart = pos.x;
						yStart = pos.y;
						
						card.toFront();
						super.dragStart(event, x, y, pointer);
					}
				}
			}
	
			@Override
			public void drag(InputEvent event, float x, float y, int pointer)
			{
				if(mCutProcessing && !mDoingColado || mDiscarding || mDisconnectedOppModal.isShowing() || (mDoingColado && mMatch.isRoundWinner(mMatch.user)))
				{
					return;
				}
				
				Actor actor = event.getListenerActor();
				Image imgCard = ((Image) actor);
				// Object coordinates.
				Vector3 pos = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
				mStage.getCamera().unproject(pos);
				float xSub = pos.x - xStart;
				float ySub = pos.y - yStart;
				xStart = pos.x;
				yStart = pos.y;
				Card c = (Card) imgCard.getUserObject();
				int iCard = mMatch.user.getCardPos(c);
				int leftPos = iCard-1 > 0 ? iCard-1 : 0;

				Card leftCard = mMatch.user.cards.get(leftPos);
				Image imgLeftCard = (Image) GROUP_CARDS.findActor(leftCard.toString());
				if(imgLeftCard != null && imgCard.getX() < imgLeftCard.getX() && !isOverCutCard(imgCard))
				{
					swapCard(c, leftCard);
				}

				int cardsSize = mMatch.user.cards.size()-1;
				int rightPos = iCard+1 < cardsSize ? iCard+1 : cardsSize;
				
				Card rightCard = mMatch.user.cards.get(rightPos);
				Image imgRightCard = (Image) GROUP_CARDS.findActor(rightCard.toString());
				if(imgRightCard != null && imgCard.getRight() > imgRightCard.getRight() && !isOverCutCard(imgCard))
				{
					swapCard(c, rightCard);
				}
				
				// Rotate the card.
				float rot = getCardRotation(imgCard.getX());
				actor.addAction(Actions.rotateTo(rot));
				
				// Show the card back while it is over the cut card.
				if(isOverCutCard(imgCard))
				{
					mIsDorso = true;
					imgCard.setDrawable(new TextureRegionDrawable(mDorsoRegion));
				}
				else if(mIsDorso)
				{
					imgCard.setDrawable(new TextureRegionDrawable(c.region));
					mIsDorso = false;
				}
				imgCard.setPosition(imgCard.getX()+xSub, imgCard.getY()+ySub);
			}

			@Override
			public void dragStop(InputEvent event, float x, float y, int pointer)
			{
				dragStopped(event, x, y, xOrigin, yOrigin, false);
			}
		};
		
		mDoubleClick = new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				if(!mDisconnectedOppModal.isShowing() && (Tools.hasInternetConnection() || !Tools.isMultiplayer(mMatch.mode)) && getTapCount() == 2 && mMatch.isUserTurn())
				{
					LogUtil.i("DOUBLE CLICK");
					Image card = (Image) event.getListenerActor();
					xOrigin = card.getX();
					yOrigin = card.getY();
					dragStopped(event, x, y, true);
				}
			}
		};
		
		mClickDiscardCardListener = new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				if((Tools.hasInternetConnection() || !Tools.isMultiplayer(mMatch.mode)) && mMatch.isUserTurn())
				{
					if(mFlippingDiscard)
					{
						LogUtil.i("*** FLIPPING CARD, AVOID CLICK");
					}
					else
					{
						Image actor = (Image) event.getListenerActor();
						Card c = (Card) actor.getUserObject();
						pickCardFromDiscard(c);
					}
				}
			}
		};
	}
	private float xOrigin, xStart, yOrigin, yStart;

	/*
	 * Swaps the two cards when dragging.
	 */
	private void swapCard(Card pCardOne, Card pCardTwo)
	{
		if(!mDoingColado)
		{
			try
			{
				int iCardOne = mMatch.user.getCardPos(pCardOne);
				int iCardTwo = mMatch.user.getCardPos(pCardTwo);
				mMatch.user.cards.set(iCardOne, pCardTwo);
				mMatch.user.cards.set(iCardTwo, pCardOne);
				Image imgCardTwo = (Image) GROUP_CARDS.findActor(pCardTwo.toString());
				
				setUserCardData(imgCardTwo, iCardOne, 0.3f);
			}
			catch(Exception e)
			{
				LogUtil.e(e);
			}
		}
	}

	/*
	 * Get the position of the card over the given x.
	 */
	protected int getPosOver(float x)
	{
		int cardPos = 0;
		for(Card card : mMatch.user.cards)
		{
			Image image = (Image) GROUP_CARDS.findActor(card.toString());
			if(image.getX() > x && image.getWidth()/2f < x)
			{
				cardPos = mMatch.user.getCardPos(card);
				break;
			}
		}
		return cardPos;
	}
	
	/*
	 * Get the rotation angle for the card in hand.
	 */
	private float getCardRotation(float x)
	{
		float in_min = Tools.getScreenPixels(0);
		float in_max = Tools.getScreenPixels(CARDS_WIDTH*7);
		float out_min = 18;
		float out_max = -31;
		if(Tools.isMedDensity())
		{
			out_min = 20;
			out_max = -7;
		}
		if(Tools.isLowDensity())
		{
			out_min = 25;
			out_max = 10;
		}
		
		// Maps x linearly from the input range to the angle range.
		float ret = (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
		return ret;
	}
	
	/*
	 * Get the rotation angle for the opponent.
	 */
	private float getOppCardRotation(float x)
	{
		float angle = getCardRotation(x);
		
		return 175f - angle;
	}
	
	/*
	 * Check if the card is being over the cut card.
	 */
	protected boolean isOverCutCard(Image actor)
	{
		if(mDoingColado)
		{
			return false;
		}
		
		Rectangle actorRect = new Rectangle(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
		
		return Intersector.overlaps(mCutRect, actorRect);
	}
	
	/*
	 * Check if the card is being over the table.
	 */
	protected boolean isOverTable(Image actor)
	{
		Rectangle actorRect = new Rectangle(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
		
		return Intersector.overlaps(mTableRect, actorRect);
	}
	
	/*
	 * Check if the card is being over the hole table.
	 */
	protected boolean isOverHoleTable(Image actor)
	{
		Rectangle actorRect = new Rectangle(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
		
		return Intersector.overlaps(mHoleTableRect, actorRect);
	}
	
	private Order mOrder;
	private boolean mOrderdByStraights;
	protected void orderCards()
	{
		try
		{
			if(mMatch.user.straights.size() > mMatch.user.sets.size())
			{
				mMatch.user.sortCardsByStraights(mOrder);
			}
			else if(mMatch.user.sets.size() > mMatch.user.straights.size())
			{
				mMatch.user.sortCardsBySets(mOrder);
			}
			else if(mMatch.user.sets.size() == mMatch.user.straights.size() && !mMatch.user.straights.isEmpty())
			{
				if(mOrderdByStraights)
				{
					mMatch.user.sortCardsBySets(mOrder);
				}
				else
				{
					mMatch.user.sortCardsByStraights(mOrder);
				}
			}
			else
			{
				mMatch.user.orderRegularArray(mOrder, mMatch.user.cards);
			}
		}
		catch(Exception e){}
	}
	
	private void postOrderCards()
	{
		int pos = 0;
		for(Card card : mMatch.user.cards)
		{
			Image image = (Image) GROUP_CARDS.findActor(card.toString());
			if(image != null)
			{
				image.toFront();
				setUserCardData(image, pos, 0.3f);
				pos++;
			}
		}
	}
	
	private void postOrderUserCardsWithoutDiscard(Card discardedCard)
	{
		int pos = 0;
		ArrayList<Card> cards = new ArrayList<Card>();
		for(Card card : mMatch.user.cards)
		{
			if(!card.equals(discardedCard))
			{
				cards.add(card);
			}
		}
		for(Card card : cards)
		{
			Image image = (Image) GROUP_CARDS.findActor(card.toString());
			image.toFront();
			setUserCardData(image, pos, 0.3f);
			pos++;
		}
	}
	
	private void postOrderOppCards(Card discardedCard)
	{
		int pos = 0;
		ArrayList<Card> cards = new ArrayList<Card>();
		for(Card card : mMatch.opponent.cards)
		{
			if(discardedCard == null || !card.equals(discardedCard))
			{
				cards.add(card);
			} 
		}
		for(Card card : cards)
		{
			Image image = (Image) GROUP_OPPONENT_CARDS.findActor(card.toString());
			if(image != null)
			{
				image.toFront();
				setOpponentCardData(image, pos, 0.3f);
				pos++;
			}
		}
	}

	/*
	 * Moves the card onto the cut spot, then ends the round or passes the turn.
	 */
	private boolean mOppLastPlayed;
	private void doCutAction(final User user, final Image cardImage, boolean pSend)
	{
		LogUtil.i("doCutAction()");
		mCutProcessing = true;
		cardImage.toFront();
		
		if(mChat.isShowing())
		{
			mChat.hide();
		}

		final Card card = (Card) cardImage.getUserObject();

		if(Tools.isMultiplayer(mMatch.mode) && pSend && !mMatch.opponent.bot)
		{
			WebData webData = JSONUtils.getObject(MessageType.GAME, ChinchonAction.END_ROUND.toString());
			webData.data = card.getSuit() + "_" + card.getRank();
			sendMessage(webData);
		}
		
		final Action move = Actions.moveTo(GROUP_TABLE.getX() + mCutImage.getX(), GROUP_TABLE.getY() + mCutImage.getY(), 0.3f);
		final Action end = Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				cardImage.setDrawable(new TextureRegionDrawable(mDorsoRegion));
				// Remove card from user's hand.
				user.cards.remove(card);
				if(mMatch.ended)
				{
					user.updateCardsStatus(mMatch);
					
					mDeck.setVisible(false);
					cardImage.setVisible(false);
					mCutImage.setVisible(false);
					processCut();
					mDiscardCardImage.remove();
				}
				else
				{
					changeTurns();
					
					if(mOppLastPlayed)
					{
						mOppLastPlayed = false;
					}
					else
					{
						user.updateCardsStatus(mMatch);
						playOpponent();
					}
				}
			}
		});
		final Action moveTableElements = Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				SoundsPlayer.getInstance().playSound("card_regular");
				mCutImage.setVisible(false);
				mDeck.addAction(Actions.sequence(Actions.delay(0.5f), Actions.moveTo(-GROUP_TABLE.getX() - mDeck.getWidth(), mDeck.getY(), 0.3f)));
				mDiscardCardImage.addAction(Actions.sequence(Actions.delay(0.5f), Actions.moveTo(-GROUP_TABLE.getX() - mDiscardCardImage.getWidth(), mDeck.getY(), 0.3f)));
			}
		});
		final Action parallel = Actions.parallel(move, Actions.scaleTo(0.67f, 0.67f, 0.3f), Actions.rotateTo(0, 0.3f));
		final Action moveOut = Actions.moveTo(mStage.getWidth(), cardImage.getY(), 0.3f);
		cardImage.addAction(Actions.sequence(
				parallel,
				moveTableElements,
				Actions.delay(0.5f),
				moveOut,
				end));
	}
}
