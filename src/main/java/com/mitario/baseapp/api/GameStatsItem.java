package com.mitario.baseapp.api;

/**
 * One value of a statistic column (a ball, a sum, a count) with how many draws had it and the date
 * of the latest of them (epoch milliseconds, 0 when none).
 */
public class GameStatsItem {

    private Integer value;
    private Integer number_of_draws = 0;
    private Long last_date;

    public GameStatsItem(Integer value, Long last_date) {
        this.value = value;
        this.last_date = last_date;
    }

    public Integer getValue() {
        return value;
    }

    public Integer getNumber_of_draws() {
        return number_of_draws;
    }

    public void incrementNumberOfDraws() {
        number_of_draws++;
    }

    public Long getLast_date() {
        return last_date;
    }

    /**
     * Keeps the later of the stored date and date.
     */
    public void updateLastDate(Long date) {
        if (date != null && (last_date == null || date > last_date))
            last_date = date;
    }

    @Override
    public String toString() {
        return "GameStatsItem{value=" + value + ", number_of_draws=" + number_of_draws + ", last_date=" + last_date + '}';
    }
}
