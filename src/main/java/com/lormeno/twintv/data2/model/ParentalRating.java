package com.lormeno.twintv.data2.model;

/**
 * A parental rating of the operator configuration. A channel that has one is not offered.
 */
public class ParentalRating {
    private final String id;
    private final String name;
    private final int ranking;

    public ParentalRating(String id, String name, int ranking) {
        this.id = id;
        this.name = name;
        this.ranking = ranking;
    }
}
