/*
 * Parses sample references with ContentReference and checks each part the content handlers read.
 * It also checks which references are valid and which count as collections.
 */
package com.lormeno.twintv.data2.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The parts of "zw:type/id/relation?params#fragment" as the content handlers read them. */
public class ContentReferenceTest {

    @Test
    public void splitsTargetParametersAndFragment() {
        ContentReference ref = new ContentReference("zw:channels/12/events?state=All&keywords:a=b#id=7");
        assertEquals("zw", ref.getScheme());
        // The path is everything between "zw:" and "?".
        assertEquals("channels/12/events", ref.getPath());
        assertEquals("channels", ref.getTarget().getType());
        assertEquals("12", ref.getTarget().getId());
        assertEquals("events", ref.getTarget().getRelation());
        // Parameters are split on '&'.
        assertEquals("All", ref.getParams().get("state"));
        // the name ends at the first '=' or ':', the rest is the value
        assertEquals("a=b", ref.getParams().get("keywords"));
        assertEquals("7", ref.getFragment().get("id"));
        // toString gives back the exact input string.
        assertEquals("zw:channels/12/events?state=All&keywords:a=b#id=7", ref.toString());
    }

    @Test
    public void typeAloneHasNoIdAndEmptyParts() {
        ContentReference ref = new ContentReference("zw:assets?#a.png");
        assertEquals("assets", ref.getTarget().getType());
        // With only a type, the id is null, not empty.
        assertNull(ref.getTarget().getId());
        assertTrue(ref.getParams().isEmpty());
        // A fragment part with no '=' still becomes a key.
        assertTrue(ref.getFragment().containsKey("a.png"));
        assertTrue(ref.isValid());
    }

    @Test
    public void onlyTypedZwReferencesAreValid() {
        assertFalse(new ContentReference(null).isValid());
        assertFalse(new ContentReference("gc://vod?node=3").isValid());
        // A zw scheme with no type is as invalid as a missing reference or one with another
        // scheme.
        assertFalse(new ContentReference("zw:").isValid());
    }

    @Test
    public void collectionMeansOneCatalogById() {
        // Only this form, catalogs with an id and nothing after it, is a collection. A relation, a
        // missing id or another type each rules it out.
        assertTrue(new ContentReference("zw:catalogs/5").isCollection());
        assertFalse(new ContentReference("zw:assetcatalogs/12/children?a=1").isCollection());
        assertFalse(new ContentReference("zw:channelcatalogs?type=operator").isCollection());
        assertFalse(new ContentReference("zw:channels/5").isCollection());
    }
}
