/*
 * Serializable holder for a played ticket with plain getters and setters, so it can be serialized
 * along with the objects that hold it.
 */
package com.mitario.baseapp.api;

import java.io.Serializable;

/**
 * A played ticket: from start_date on, the linked draw is played number_of_games_played times.
 */
public class GamesPlayed implements Serializable {

    /**
     * Integer, so it stays null until set.
     */
    private Integer played_id;
    /**
     * A primitive, so it reads 0 until set, unlike the two Integer fields.
     */
    private long start_date;
    /**
     * Integer, so it can be null when no count was set.
     */
    private Integer number_of_games_played;

    public Integer getPlayed_id() {
        return played_id;
    }

    public void setPlayed_id(Integer played_id) {
        this.played_id = played_id;
    }

    public long getStart_date() {
        return start_date;
    }

    public void setStart_date(long start_date) {
        this.start_date = start_date;
    }

    public Integer getNumber_of_games_played() {
        return number_of_games_played;
    }

    public void setNumber_of_games_played(Integer number_of_games_played) {
        this.number_of_games_played = number_of_games_played;
    }
}
