/*
 * Checks Tools helpers under Robolectric: a user record saved by SynMobinauteResponse reads back
 * whole from the secure preferences and from the plain ones, and is removed by deleteMobinaute;
 * distances are formatted, YouTube identifiers are extracted and link strings are classified and
 * split. The storage test works on the static preference fields of SynApplication, so its order
 * matters: the secure store is set up first, then cleared so the plain path is taken.
 */
package com.solvarix.app.libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvarix.app.SynApplication;
import com.solvarix.app.services.object.SynMobinauteResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /** What SynMobinauteResponse stores through Tools it reads back, from the secure store and from the plain one. */
    @Test
    public void storedUserReadsBackFromBothStores() throws Exception {
        SynApplication.setApplicationPreferences("argens-7f3a9c");
        assertTrue(SynApplication._securePrefs != null);
        new SynMobinauteResponse().setMobinaute(5, "marie", "p@ss é", "marie@engine.example", "Marie", "Durand", "argens-7f3a9c");
        SynMobinauteResponse secure = new SynMobinauteResponse();
        secure.getMobinaute("argens-7f3a9c");
        assertEquals(5, secure.identifiant);
        assertEquals("p@ss é", secure.password);
        assertEquals("Durand", secure.lastname);
        // nothing is kept in clear in the secure store
        assertFalse(SynApplication._securePrefs.getAll().toString().contains("marie"));

        // Clearing _securePrefs and installing the plain preferences sends the next save and read
        // down the other path, where the stored password must still differ from its clear text.
        SynApplication._securePrefs = null;
        SynApplication._sharedPrefs = Tools.getSharedPreferences();
        new SynMobinauteResponse().setMobinaute(7, "paul", "secret", "paul@engine.example", "Paul", "Martin", "argens-7f3a9c");
        assertNotEquals("secret", SynApplication._sharedPrefs.getString("password", ""));
        SynMobinauteResponse plain = new SynMobinauteResponse();
        plain.getMobinaute("argens-7f3a9c");
        assertEquals(7, plain.identifiant);
        assertEquals("secret", plain.password);
        assertEquals("paul@engine.example", plain.email);

        plain.deleteMobinaute("argens-7f3a9c");
        SynMobinauteResponse deleted = new SynMobinauteResponse();
        deleted.getMobinaute("argens-7f3a9c");
        // Deletion is checked by the identifiant reading back as 0 instead of the stored 7.
        assertEquals(0, deleted.identifiant);
    }

    @Test
    public void distanceFormat() {
        assertEquals("850 m", Tools.distanceFormat(850));
        // 1234 m gives "1,2 km", kilometres with one decimal and a comma, while 850 stays in
        // metres.
        assertEquals("1,2 km", Tools.distanceFormat(1234));
    }

    @Test
    public void youtubeIdentifier() {
        assertEquals("Ab_12-cdEFg", Tools.extractYoutubeIdentifier("https://youtu.be/Ab_12-cdEFg"));
        // A link that is not in a YouTube form yields null, not an empty identifier.
        assertNull(Tools.extractYoutubeIdentifier("https://engine.example/video"));
    }

    /** The link rules the pages and the web views rest on. */
    @Test
    public void linkRules() {
        assertTrue(Tools.isUrlString("https://engine.example/a"));
        assertFalse(Tools.isUrlString("item://42"));
        assertFalse(Tools.isUrlString("mailto:a@b.c"));
        assertTrue(Tools.isUrlMail("mailto:a@b.c"));
        assertEquals("42", Tools.splitAndReturnAtIndex("item://42", "://", 1));
        // Without the "://" separator there is no part at index 1, so null comes back.
        assertNull(Tools.splitAndReturnAtIndex("item", "://", 1));
    }
}
