/*
 * Groups six int ids for one level card. They are passed in through the constructor and can each
 * be replaced through a setter, and nothing here checks that they are valid.
 */
package com.lanterel.mishufresh.entity;

public class LevelCard {
    private int bgResId;
    private int titleResId;
    private int phraseStrId;
    private int expenseStrId;
    /**
     * The class never chooses between medalNotResId and medalHadResId; the caller decides which
     * one to use.
     */
    private int medalNotResId;
    private int medalHadResId;

    /**
     * The fourth parameter is called expenseResId but is stored in expenseStrId. All six are ints,
     * so the compiler does not check argument order.
     */
    public LevelCard(int bgResId, int titleResId, int phraseStrId, int expenseResId, int medalNotResId, int medalHadResId) {
        this.bgResId = bgResId;
        this.titleResId = titleResId;
        this.phraseStrId = phraseStrId;
        this.expenseStrId = expenseResId;
        this.medalNotResId = medalNotResId;
        this.medalHadResId = medalHadResId;
    }

    public int getBgResId() {
        return bgResId;
    }

    public void setBgResId(int bgResId) {
        this.bgResId = bgResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getPhraseStrId() {
        return phraseStrId;
    }

    public void setPhraseStrId(int phraseStrId) {
        this.phraseStrId = phraseStrId;
    }

    public int getExpenseStrId() {
        return expenseStrId;
    }

    public void setExpenseStrId(int expenseStrId) {
        this.expenseStrId = expenseStrId;
    }

    public int getMedalNotResId() {
        return medalNotResId;
    }

    public void setMedalNotResId(int medalNotResId) {
        this.medalNotResId = medalNotResId;
    }

    public int getMedalHadResId() {
        return medalHadResId;
    }

    public void setMedalHadResId(int medalHadResId) {
        this.medalHadResId = medalHadResId;
    }
}
