package com.pelrelio.browser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenPageTest {
    @Test
    public void typedUrlLoadsInActiveTab() {
        MainActivity activity = Browser.started();
        activity.urlInput.setText("https://example.org/a");
        activity.urlInput.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        Browser.idle();
        assertEquals("https://example.org/a", MainActivity.tabManager.getActiveTab().getCurrentUri());
    }
}
