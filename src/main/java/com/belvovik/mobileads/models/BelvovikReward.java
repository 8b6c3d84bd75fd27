package com.belvovik.mobileads.models;

/**
 * The reward a rewarded video gives, e.g. 5 "coins".
 */
public final class BelvovikReward {

    public final String type;
    /**
     * How many of the reward type are given, e.g. 5 for 5 coins.
     */
    public final int amount;

    public BelvovikReward(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }
}
