package com.mitario.baseapp.api;

import com.mitario.baseapp.util.UtilityFn;

/**
 * The number drawn on a BallView and its colour code (BallView picks a palette from code % 7).
 * Until a colour is set the code follows the number.
 */
public class Ball {

    private String number;
    private int color;
    private boolean isBallColored;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getColor() {
        return isBallColored ? color : UtilityFn.getStringAsInt(number);
    }

    public void setColor(int color) {
        this.color = color;
        this.isBallColored = true;
    }

    public void setIsBallColored(boolean isBallColored) {
        this.isBallColored = isBallColored;
    }

    @Override
    public String toString() {
        return "Ball{number='" + number + "', color=" + getColor() + '}';
    }
}
