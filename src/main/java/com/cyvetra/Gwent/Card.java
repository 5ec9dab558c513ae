package com.cyvetra.Gwent;

/**
 * One bestiary card as WitcherHelper builds it: name, strength, range (WITCHER, MAGE or HUMAN)
 * and the drawable of its portrait.
 */
public class Card {
    private String name;
    private int strength;
    private int range;
    private int resourceId;

    /**
     * Values are stored as given; no check is made on strength or range here.
     */
    public Card(String name, int strength, int range, int resourceId) {
        this.name = name;
        this.strength = strength;
        this.range = range;
        this.resourceId = resourceId;
    }
}
