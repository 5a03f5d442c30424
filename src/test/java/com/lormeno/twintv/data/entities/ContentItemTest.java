/*
 * Checks the base rules of content items: equality by class and id, natural order by title, image
 * address building, session registration and guest access through a provider's main contract. Each
 * test builds its entities directly and needs no Android runtime.
 */
package com.lormeno.twintv.data.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.lormeno.twintv.data2.model.Contract;

/** Identity and order of items, image addresses, session registration and guest access. */
public class ContentItemTest {

    @Test
    public void itemsOfOneClassWithOneIdAreEqual() {
        // Equality and hash code ignore the title: the same id in the same class is enough.
        assertEquals(new Asset("a1"), new Asset("a1", "Title"));
        assertEquals(new Asset("a1").hashCode(), new Asset("a1", "Title").hashCode());
        assertFalse(new Asset("a1").equals(new Asset("a2")));
        // The same id in a different class is not equal.
        assertFalse(new Message2("a1", "").equals(new Asset("a1")));
    }

    @Test
    public void naturalOrderIsByTitleIgnoringCase() {
        List<ContentItem2> items = new ArrayList<ContentItem2>(
                Arrays.asList(new Asset("1", "beta"), new Asset("2", "Alpha"), new Asset("3")));
        // The untitled item "3" sorts first, then "Alpha", then "beta".
        Collections.sort(items);
        assertEquals(Arrays.asList("3", "2", "1"),
                Arrays.asList(items.get(0).getId(), items.get(1).getId(), items.get(2).getId()));
    }

    @Test
    public void imageAddressJoinsPathAndName() {
        assertEquals("http://h/1/logo.png", new Image("http://h/1", "logo.png", null, -1, -1).getUrl());
        // A trailing slash on the path is not doubled.
        assertEquals("http://h/1/logo.png", new Image("http://h/1/", "logo.png", null, -1, -1).getUrl());
        // With a null path, the name is used as the complete address.
        assertEquals("http://x/p.jpg", new Image(null, "http://x/p.jpg", "320dpi", -1, -1).getUrl());
    }

    @Test
    public void eachNewSessionBecomesTheInstance() {
        // The constructor registers each session as the instance, replacing the previous one.
        Session first = new Session();
        assertSame(first, Session.getInstance());
        Session second = new Session();
        assertSame(second, Session.getInstance());
        assertNotSame(first, second);
    }

    @Test
    public void guestsMayUseAProviderUnlessItsContractAllowsOnlySubscribers() {
        Community subscribers = new Community("c1", "Town", "en", null);
        Community guests = new Community("c2", "Guests", "en", null);
        guests.setAnonymousCredentials(true, "guest", "secret");
        Provider provider = new Provider("p", "P");
        // A provider without a main contract admits guests.
        assertTrue(provider.isGuestAllowed());
        Contract contract = new Contract("k", "K");
        contract.setAllowedCommunities(Arrays.asList(subscribers));
        provider.setMainContract(contract);
        // The only allowed community has no anonymous credentials, so guests are refused.
        assertFalse(provider.isGuestAllowed());
        contract.setAllowedCommunities(Arrays.asList(subscribers, guests));
        // Adding the community with anonymous credentials admits guests again.
        assertTrue(provider.isGuestAllowed());
    }
}
