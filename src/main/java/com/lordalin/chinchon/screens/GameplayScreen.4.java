package com.lordalin.chinchon.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.lordalin.chinchon.enums.ChinchonAction;
import com.lordalin.chinchon.enums.MessageType;
import com.lordalin.chinchon.model.CPU;
import com.lordalin.chinchon.model.Card;
import com.lordalin.chinchon.model.Chat;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.model.WebData;
import com.lordalin.chinchon.screens.modals.GenericModal;
import com.lordalin.chinchon.screens.modals.IngameModal;
import com.lordalin.chinchon.screens.modals.NotificationsBar;
import com.lordalin.chinchon.screens.modals.UserInfoMapModal;
import com.lordalin.chinchon.screens.modals.UserInfoModal;
import com.lordalin.chinchon.ui.FlipActor;
import com.lordalin.chinchon.ui.RectActor;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.JSONUtils;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.SoundsPlayer;
import com.lordalin.chinchon.utils.Tools;

import java.util.ArrayList;

public class GameplayScreen extends BaseScreen implements InputProcessor {

	private boolean mDoingColado, mCutProcessing, mWithAds;
	private boolean flipping;

	private ArrayList<Card> mColadoStraightCards;
	private ArrayList<Image> mColadoSetCards;

	private UserInfoMapModal mUserMapInfoModal;

	private Match mMatch;


	private Image mCutImage;
	private GenericModal mGenericModal;
	private IngameModal mIngameModal;
	private RectActor mAdActor;
	private NotificationsBar mNotificationsBar;
	private UserInfoModal mUserInfoModal;
	private Chat mChat;
	private Group GROUP_TABLE, GROUP_CHAT, GROUP_CARDS, GROUP_OPPONENT_CARDS;


	private void doColadoAction(final User user, final Group groupCards, final Image cardImage) {
        try {
            LogUtil.i("doColadoAction()");

            if (cardImage == null) {
                LogUtil.i("Could not do colado, image card was null!!");
            } else {
                cardImage.toFront();

                if (mChat.isShowing()) {
                    mChat.hide();
                }

                final Card card = (Card) cardImage.getUserObject();
                final User colatingUser;

                if (user.isUser(mMatch)) {
                    colatingUser = mMatch.opponent;
                } else {
                    colatingUser = mMatch.user;
                }

                final Group groupCardsLoser;

                if (user.isUser(mMatch)) {
                    groupCardsLoser = GROUP_OPPONENT_CARDS;
                } else {
                    groupCardsLoser = GROUP_CARDS;
                }

                LogUtil.i("USER IS: " + user);
                LogUtil.i("COLATING IS: " + colatingUser);
                LogUtil.i("REMOVING CARD: " + card);
                LogUtil.i("DISCARDED CARDS NOW: " + user.discardedCards);
                LogUtil.i("GROUP CARDS ARE: " + groupCards.getName());

                if (Tools.isMultiplayer(mMatch.mode)) {
                    // ---------------------------------------
                    // --- Send message to colado opponent ---
                    // ---------------------------------------
                    if (colatingUser.isUser(mMatch)) {
                        // --- The user is doing the colado ---
                        if (!mMatch.opponent.bot) {
                            LogUtil.i("**** **************************** ***");
                            LogUtil.i("**** ABOUT TO SEND COLADO MESSAGE ***");
                            LogUtil.i("**** **************************** ***");

                            final WebData webData = JSONUtils.getObject(MessageType.GAME, ChinchonAction.COLADO.toString());
                            webData.data = card.getSuit() + "_" + card.getRank();
                            sendMessage(webData);
                        }
                    }
                }

                //
                // --- Check if the discarded card will be colado to a straight or a set ---
                //
                boolean colado_to_straight = false;
                float finalX = 0f;

                // ------------------------------------------------------
                // --- Loop each straight to see if card is colado to ---
                // ------------------------------------------------------
                for (final ArrayList<Card> straight : user.straights) {
                    // --- Find cards on this straight ---
                    final Card c1 = straight.get(0);
                    final Card c2 = straight.get(1);
                    final Card c3 = straight.get(straight.size() - 1);

                    // --- Get the card that holds the current suit of the straight ---
                    final Card c;

                    if (c1.isJoker()) {
                        c = c2;
                    } else {
                        c = c1;
                    }

                    // --- Check if the card has the same suit or is a joker ---
                    if (c.getSuit().equals(card.getSuit()) || c.isJoker()) {

                        // -----------------------------------------------------------------
                        // --- Check if it is colado to the right or to the left           --
                        // --- colado to the right -> card value is C3.value + 1          --
                        // --- colado to the left -> card value is C1.value - 1           --
                        // --- isJoker -> If the card is a joker, it could go to the left --
                        // --   to the right                                              --
                        // -----------------------------------------------------------------
                        final int diff1 = Math.abs(c1.getRank().getValue() - card.getRank().getValue());
                        final int diff2 = Math.abs(c3.getRank().getValue() - card.getRank().getValue());

                        if (diff1 == 1 || diff2 == 1 || card.isJoker()) {
                            // --- Colado to the right or to the left? ---
                            final boolean toTheRight = card.getRank().getValue() > c3.getRank().getValue();

                            // --- Add actor to the main group ---
                            groupCards.addActor(cardImage);
                            final Card newCard = (Card) cardImage.getUserObject();

                            // --- Add card to the straight ---
                            if (toTheRight) {
                                final Image imageC3 = (Image) groupCards.findActor(c3.toString());
                                finalX = imageC3.getX() + Tools.getScreenPixels(80);
                                straight.add(newCard);
                                mColadoStraightCards.add(newCard);
                            } else {
                                final Image imageC1 = (Image) groupCards.findActor(c1.toString());
                                finalX = imageC1.getX() - Tools.getScreenPixels(80);
                                straight.add(0, newCard);
                                mColadoStraightCards.add(0, newCard);
                            }

                            // --- Remove the card from the user's card pile ---
                            colatingUser.cards.remove(card);
                            colatingUser.updateCardsStatus(mMatch);
                            newCard.colado = true;
                            colado_to_straight = true;

                            // --- Bring colado cards to front ---
                            for (final Card colado_card : mColadoStraightCards) {
                                Image colado_card_image = (Image) groupCards.findActor(colado_card.toString());
                                colado_card_image.toFront();
                            }
                        }
                    }
                }

                // ---------------------------------------
                // --- Card was not added to straights ---
                // ---------------------------------------
                if (!colado_to_straight) {
                    // ----------------------------------------
                    // --- Find the correct set if possible ---
                    // ----------------------------------------
                    for (final ArrayList<Card> set : user.sets) {
                        final Card c = set.get(0);

                        // --- Check if the card has the same value as the set ---
                        if (c.getRank().equals(card.getRank())) {
                            final Card middleCard = set.get(1);
                            final Image image = (Image) groupCards.findActor(middleCard.toString());

                            // --- Get the new X coordinate for the card ---
                            finalX = image.getX();

                            // --- Add image to card group and add colado set cards list ---
                            mColadoSetCards.add(cardImage);
                            groupCards.addActor(cardImage);

                            // --- Remove the card from the user's card pile ---
                            colatingUser.cards.remove(card);
                            colatingUser.updateCardsStatus(mMatch);

                            // --- Add card to the set ---
                            set.add(card);
                            break;
                        }
                    }
                }

                if (colatingUser.isUser(mMatch)) {
                    // ---------------------------------------------------
                    // --- Reorder cards in order to close the gap off ---
                    // ---------------------------------------------------
                    postOrderCards();
                } else {
                    LogUtil.i("Ordering OPPS CARDS NOW!");
                    postOrderOppCards(null);
                }

                // --- Move down a little bit the card ---
                final Action action_move = Actions.moveTo(finalX, GROUP_TABLE.getY() + mCutImage.getY() - Tools.getScreenPixels(80), 0.3f);
                final Action action_alpha = Actions.color(Color.WHITE, 0.25f);

                final Group group = groupCardsLoser;

                // ------------------------------------------------------
                // --- Clean actor from that player's card group.     ---
                // ------------------------------------------------------
                final Action action_end = Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        group.removeActor(cardImage);

                        // --- Check if it's the opponent doing the colado move ---
                        if (!colatingUser.isUser(mMatch)) {
                            // --- Flip the card face up ---
                            flipColadoCard(cardImage);
                        }
                    }
                });

                // --- Move, scale, rotate and tint together, then finish ---
                final Action actions = Actions.parallel(action_move, Actions.scaleTo(0.57f, 0.57f, 0.3f), Actions.rotateTo(0, 0.3f), action_alpha);

                cardImage.addAction(Actions.sequence(actions, action_end));
            }
        } catch (Exception e) {
            LogUtil.i("Colado action crashed");
            LogUtil.e(e);
        }
	}



	/*
	    Flip a "colado" card to show its face

	     Argument:
	        image (Image) - The image of the card to flip

	 */
	protected void flipColadoCard(final Image image) {
		final Card card = (Card) image.getUserObject();
		image.toFront();

		// --- Hide the image while the flip plays ---
		image.setVisible(false);

        final float scale = .4288f;
    	final FlipActor flip = new FlipActor(card);

    	Callback<Object> endCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {

				image.setDrawable(new TextureRegionDrawable(new TextureRegion(card.region)));
                image.setVisible(true);
                image.toFront();
                flip.remove();

                // --- Play flip sound ---
    			SoundsPlayer.getInstance().playSound("card_special");
			}
		};

		flip.setCallback(endCallback);

		flip.setPosition(image.getX() + ((image.getWidth()/2f) * scale) + Tools.getScreenPixels(22), image.getY() + ((image.getHeight()/2f) * scale) + Tools.getScreenPixels(30));
	    flip.setScale(scale);
	    flip.start();

	    // --- Add actor to stage and send to front ---
	    mStage.addActor(flip);
	    flip.toFront();

	    // --- Send all modals to front ---
	    GROUP_CHAT.toFront();
	    mGenericModal.toFront();
	    mUserInfoModal.toFront();
		mUserMapInfoModal.toFront();
        mNotificationsBar.toFront();
	}



	/*
	 *	Called when a round is cut
	 *
	 */
	protected void processCut() {

		// --- Hide ads banner ---
    	ScreenManager.getHandler().showAds(false);
    	if (mAdActor != null) {
    		mAdActor.setVisible(false);
    	}

    	LogUtil.i("processCut()");
		LogUtil.i("processCut()");
		LogUtil.i("*********************************");
		LogUtil.i("processCut()");
		LogUtil.i("processCut()");

		mDoingColado = false;
		turnOffTimers();

		mCutProcessing = true;

		// --- Look for winner and loser ---
		final Group groupCardsWinner, groupCardsLoser;

		if (mMatch.userWinner) {
			groupCardsWinner = GROUP_CARDS;
        } else {
        	groupCardsWinner = GROUP_OPPONENT_CARDS;
        }

		if (mMatch.userWinner) {
			groupCardsLoser = GROUP_OPPONENT_CARDS;
		} else {
			groupCardsLoser = GROUP_CARDS;
		}

		final User winner = mMatch.getRoundWinner();
		final User loser = mMatch.getRoundLoser();

		LogUtil.i("WINNER IS: " + winner);
		LogUtil.i("LOSER IS: " + loser);


		String text;
		// ---------------------------------------------
		// --- Fetch label object from the TABLE Bg. ---
		// ---------------------------------------------
		if (mMatch.userWinner) {
			text = Tools.getString("no_game_user");
		} else {
			text = Tools.getString("no_game_opponent", mMatch.opponent.profile.getFirstName());
		}

		final Label label = (Label) mStage.getRoot().findActor("table_message_text");
		label.setText(text);

		final Group messageGroup = ((Group) mStage.getRoot().findActor("group_message"));

		if (winner.straights.isEmpty() && winner.sets.isEmpty()) {
			messageGroup.addAction(Actions.fadeIn(0.3f));
		}

		flipping = false;

        /*
            NO GAME
            Show the winner's cards
         */
        showCards(groupCardsWinner, winner);

        if (!mMatch.withColado) {
			// -----------------------------------------
			// --- No colado in this match. Finish. ---
			// -----------------------------------------
			doFinalProcessCut(3f);
		} else if (winner.straights.size() == 0 && winner.hasFullSet()) {
			// ---------------------------------------------------------
			// --- Winner cut with full sets only, no colado allowed ---
			// ---------------------------------------------------------
			LogUtil.i("WINNER CUT WITH FULL SET/S. DO NOT DO COLADO.");
            doFinalProcessCut(3f);
		} else {
			int pointsWinner = mMatch.calculatePoints(mMatch, winner);

			// ---------------------------------------------------------------------
			// --- Single player against a CPU loser that has no colado to play ---
			// ---------------------------------------------------------------------
			if (pointsWinner > 0 && !Tools.isMultiplayer(mMatch.mode) && (mMatch.checkAnyColado(loser) == false) && (loser.isHuman() == false)) {
				doFinalProcessCut(3f);
			} else {
				LogUtil.i("pointsWinner: "+ pointsWinner);
				LogUtil.i("Is user winner: "+ winner.isUser(mMatch));
				LogUtil.i("Is user loser: "+ loser.isUser(mMatch));

				// ----------------------------------------
				// --- Get loser's discarded card value ---
				// ----------------------------------------
				int loserDeadwood = loser.getDiscardValue(mMatch);

				// --- Loser has no deadwood, no need of colado here. Do final process ---
				if (loserDeadwood == 0) {
                    doFinalProcessCut(3f);
				} else {
					// ----------------------------------------------------
					// --- Loser has deadwood. Give time to do colado. ---
					// ----------------------------------------------------
					if (pointsWinner > 0) {
					    final Group group = groupCardsLoser;

					    // --- Process colado ---
					    final Action actionColado = Actions.run(new Runnable() {

							@Override
							public void run() {
								LogUtil.i("Do colado here!");

								// --- Show a notification message ---
				            	Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										if (loser.isUser(mMatch)) {
											mNotificationsBar.show(Tools.getString("colado_mge"), 4f, false, false);
										}
									}
								});

				            	SoundsPlayer.getInstance().playSound("tic_tac");

								// --- Set doing colado ---
								mDoingColado = true;

								// --------------------
								// --- Change turns ---
								// --------------------
								changeTurns();

								// ----------------------------------------
								// --- The CPU loser plays its colados ---
								// ----------------------------------------
								if (winner.isUser(mMatch) && ( !Tools.isMultiplayer(mMatch.mode) || (Tools.isMultiplayer(mMatch.mode) && mMatch.opponent.bot))) {
									LogUtil.i("**** CPU is doing colado!");
									final CPU cpu = (CPU)loser;
									final Array<Card> coladoCards = cpu.getColadoCards(mMatch);

									final SequenceAction sequence = Actions.sequence();

									for (final Card card : coladoCards) {
										final Action action = Actions.run(new Runnable() {

											@Override
											public void run() {
												doPlayOpponent(ChinchonAction.COLADO, null, card);
											}
										});

										sequence.addAction(action);
										sequence.addAction(Actions.delay(0.5f));
									}

									// --- Run action ---
									mStage.addAction(sequence);
								}

								// ------------------------------------------------------------
								// --- If user is not the winner then alpha loser all cards ---
								// ------------------------------------------------------------
								if (!winner.isUser(mMatch)) {
									LogUtil.i("ALPHAING CARDS!!!!!!!!");
									alphaCards( loser , group, true, 0.5f );
								}
							}
						});


						// --- Run colado action now ---
						mStage.addAction(Actions.sequence(Actions.delay(1.2f), actionColado));
					} else {
						// --------------------
						// --- No Colado! ---
						// --- End of game ---
						// --------------------
						doFinalProcessCut(3f);
					}
				}
			}
		}
	}



	/*
        Final part of the cut:
			- Show No Game message
			- Move the winner's cards away
			- Show the loser's cards and move them away
			- Update points

		Arguments:
			firstDelay  (float) -  The delay time in seconds before starting the final process

	 */
	private void doFinalProcessCut(float firstDelay) {
		LogUtil.i("doFinalProcessCut()");

		final Group groupCardsWinner, groupCardsLoser;

		if (mMatch.userWinner) {
			groupCardsWinner = GROUP_CARDS;
        } else {
        	groupCardsWinner = GROUP_OPPONENT_CARDS;
        }

		if (mMatch.userWinner) {
			groupCardsLoser = GROUP_OPPONENT_CARDS;
		} else {
			groupCardsLoser = GROUP_CARDS;
		}

		// ------------------------------------------
		// --- Get winner and loser from match    ---
		// --- and bring loser's cards back white ---
		// ------------------------------------------
		final User winner = mMatch.getRoundWinner();
		final User loser = mMatch.getRoundLoser();

		loser.updateCardsStatus(mMatch);

		LogUtil.i("---------------------------------");

		alphaCards( loser, groupCardsLoser, false, 0.25f);

		// ---------------------------------------------
		// --- Fetch label object from the TABLE Bg. ---
		// ---------------------------------------------
		final String text;
		if (mMatch.userWinner) {
			text = Tools.getString("no_game_user");
		} else {
			text = Tools.getString("no_game_opponent", mMatch.opponent.profile.getFirstName());
		}

		final Label label = (Label) mStage.getRoot().findActor("table_message_text");
		label.setText(text);

		final Group messageGroup = ((Group) mStage.getRoot().findActor("group_message"));

		if (winner.straights.isEmpty() && winner.sets.isEmpty()) {
			messageGroup.addAction(Actions.fadeIn(0.3f));
		}

        /*
            First action: move the WINNER cards away
         */

		Action actionMoveCardsAway = Actions.run(new Runnable() {

			@Override
			public void run() {
				messageGroup.addAction(Actions.fadeOut(0.3f));

				// ------------------------
				// --- Move cards away. ---
				// ------------------------
				for (final Card card : winner.cards) {
					final Image image = (Image) groupCardsWinner.findActor(card.toString());
                    image.addAction(Actions.moveTo(-image.getWidth() * 2, image.getY(), 0.3f));
				}

				// ------------------------------------------
				// --- Move colado cards away as well.    ---
				// ------------------------------------------
				for (final Image image : mColadoSetCards) {
					image.addAction(Actions.moveTo(-image.getWidth() * 2, image.getY(), 0.3f));
				}
				for (final Card d : mColadoStraightCards) {
					final Image image = (Image) groupCardsWinner.findActor(d.toString());
					image.addAction(Actions.moveTo(-image.getWidth() * 2, image.getY(), 0.3f));
				}
			}
		});

        /*
			Second action: show the loser's cards
		 */

		Action actionShowOpponentsCards = Actions.run(new Runnable() {

			@Override
			public void run() {
                // --- Label is changed to show opponents cards message ---
                String text = mMatch.userWinner? Tools.getString("no_game_opponent", mMatch.opponent.profile.getFirstName()): Tools.getString("no_game_user");
                label.setText(text);

                if (loser.straights.isEmpty() && loser.sets.isEmpty()) {
                    // --- Visible again ---
                    label.setVisible(true);

                    // --- Fade in text ---
                    messageGroup.addAction(Actions.fadeIn(0.3f));
                }

                showCards(groupCardsLoser, loser);
			}
		});

        /*
			Third action: move the loser's cards away
         */

		Action actionMoveOppsCardsAway = Actions.run(new Runnable() {

			@Override
			public void run() {
				for (Card card : loser.cards) {
	        		Image image = (Image) groupCardsLoser.findActor(card.toString());
					if (image != null) {
						image.addAction(Actions.moveTo(-image.getWidth() * 2, image.getY(), 0.3f));
					}
				}
			}
		});

		/*
		 	Last action, update points here.
		 */

		Action runFour = Actions.run(new Runnable() {

			@Override
			public void run() {
				// --- Show ads banner ---
		    	ScreenManager.getHandler().showAds(mWithAds);
		    	if (mAdActor != null) {
		    		mAdActor.setVisible(mWithAds);
		    	}

				// --- Cut processing finished ---
				mCutProcessing = false;

				// --- Hide NO GAME message ---
				messageGroup.addAction(Actions.fadeOut(0.3f));

				// --- Check if modal window is open already ---
				if (mIngameModal.isShowing()) {
					// --- Exit showing cards process ---
					LogUtil.i("Ingame modal already showing. Exit showing cards process.");
				} else {
					// --- Opponent abandoned the match ---
					if (mMatch.opponentAbandoned) {

						// --------------------------------------------------------------------------
						// --- Do not call the update points. Instead update the stats and points ---
						// --------------------------------------------------------------------------
						doUpdatePoints();

						showEndOfMatch();
					} else {
						// --- Animations completed, update points now ---
						 updatePoints();
					}
				}
			}
		});

		final Action actions = Actions.sequence(Actions.delay(firstDelay), actionMoveCardsAway, Actions.delay(1.0f),
                actionShowOpponentsCards, Actions.delay(3f),
                actionMoveOppsCardsAway, Actions.delay(0.3f),
                runFour);
		mStage.addAction(actions);
	}



	protected void alphaCards(User user, Group groupCards, boolean gray, float pTime) {

		final com.badlogic.gdx.graphics.Color gColor = new com.badlogic.gdx.graphics.Color(0.63f, 0.63f, 0.63f, 1.0f);

		// ----------------------------------------
		// --- Grey out or restore all sets.   ---
		// ----------------------------------------
		for (final ArrayList<Card> set : user.sets) {
			boolean gameHasJoker = mMatch.gameHasJoker(set);

			// ----------------------------------------------
			// --- Only sets that have no joker ---
			// ----------------------------------------------
			if (gameHasJoker == false) {
				for (final Card card : set) {
					final Image image = (Image) groupCards.findActor(card.toString());
					if (image != null) {

						if (gray) {
							image.addAction(Actions.color(gColor, pTime));
						} else {
							image.addAction(Actions.color(com.badlogic.gdx.graphics.Color.WHITE, pTime));
						}
					}
				}
			}
		}

		// -------------------------------------------
		// --- Grey out or restore all straights. ---
		// -------------------------------------------
		for (final ArrayList<Card> straight : user.straights) {

			boolean gameHasJoker = mMatch.gameHasJoker(straight);

			// ---------------------------------------------
			// --- Only straights that have no joker ---
			// ---------------------------------------------
			if (gameHasJoker == false) {

				for (final Card card : straight) {
					final Image image = (Image) groupCards.findActor(card.toString());

					if (image != null) {
						if (gray) {
							image.addAction(Actions.color(gColor, pTime));
						} else {
							image.addAction(Actions.color(com.badlogic.gdx.graphics.Color.WHITE, pTime));
						}
					}
				}
			}
		}
	}



}
