package com.lormeno.twintv.data2.interfaces;

import com.lormeno.twintv.data.entities.ContentItem2;

/**
 * A recommendation handler (setting RecommendationInterface): told what the user likes.
 */
public interface RatingHandler {

    void rate(ContentItem2 item, boolean positive);
}
