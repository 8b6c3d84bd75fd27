package com.belvovik.mobileads;

import com.belvovik.mobileads.models.BelvovikReward;

import org.w3c.dom.Element;

/**
 * A rewarded video's reward, from the VAST element
 * {@code <Reward type="coins" amount="5" image="..." preRollMessage="true"/>}.
 */
public final class Reward {

    public final String type;
    public final int amount;
    public final String imageUrl;
    /**
     * Whether the reward screen is shown before the video starts.
     */
    public final boolean hasPreRollMessage;
    /**
     * Set once the video has played to its end.
     */
    public boolean eligible = false;

    Reward(Element reward) {
        type = reward.getAttribute("type");
        String amount = reward.getAttribute("amount");
        // getAttribute returns "" for a missing attribute, which counts as 0. Any other non-number
        // throws NumberFormatException.
        this.amount = amount.isEmpty() ? 0 : Integer.parseInt(amount);
        imageUrl = reward.getAttribute("image");
        // Only "true", in any case, turns this on; a missing attribute means false.
        hasPreRollMessage = Boolean.parseBoolean(reward.getAttribute("preRollMessage"));
    }

    public BelvovikReward toBelvovikReward() {
        return new BelvovikReward(type, amount);
    }
}
