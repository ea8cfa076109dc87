package com.lordalin.chinchon.glicko2;

/**
 * Game over (Win, lose, draw results) */
public interface IGameOver {

    int WIN = 1;
    int LOSE = 2;
    int DRAW = 3;
    int USER_RESIGNS = 4;
    int AGREED_DRAW = 5;

    // to use inside serialization
    String[] RESULTS = {"W", "L", "D", "UR", "AD"};

}
