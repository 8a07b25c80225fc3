/*
 * Saves and removes stories through Util and checks the order in which a freshly created main
 * activity lists them. shownIds builds a new activity on each call, so each result reflects what
 * Util had stored by then.
 */
package com.lordeLio.instaZoomForInstagram;

import static org.junit.Assert.assertEquals;

import com.lordeLio.instaZoomForInstagram.Activity.MainActivity;
import com.lordeLio.instaZoomForInstagram.Util.StoryInfo;
import com.lordeLio.instaZoomForInstagram.Util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved stories as the next start of the main screen shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedStoriesTest {

    /**
     * Only the id and the story flag are set, enough for the order checks below.
     */
    static StoryInfo story(String id) {
        StoryInfo si = new StoryInfo();
        si.id = id;
        si.isStory = true;
        return si;
    }

    static List<String> shownIds() {
        List<String> ids = new ArrayList<>();
        for (StoryInfo si : Robolectric.buildActivity(MainActivity.class).setup().get().getStories()) {
            ids.add(si.id);
        }
        return ids;
    }

    @Test
    public void theNextStartShowsWhatWasAddedNewestFirstAndNotWhatWasRemoved() {
        Util.AddAndSaveStory(story("A"));
        Util.AddAndSaveStory(story("B"));
        Util.AddAndSaveStory(story("C"));
        Util.RemoveAndSaveStory(story("B"));
        // A, B and C come back newest first as C, B, A; removing B leaves C, A.
        assertEquals("[C, A]", shownIds().toString());

        Util.AddAndSaveStory(story("A"));
        // Adding A again moves it to the front instead of listing it twice.
        assertEquals("[A, C]", shownIds().toString());
    }
}
