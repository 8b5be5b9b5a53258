/*
 * Posted by the grid's long-click handler after a drag starts; when run, it passes the dragged
 * view to ClickGuard.reset and ignores any exception.
 */
package com.pelrelio.browser.component;

import android.view.View;

import app.cache.ClickGuard;

public final class DragViewRunnable implements Runnable
    {
        public final View view;

        public DragViewRunnable(View view)
        {
            this.view = view;
        }

        @Override
        public final void run()
        {
            try
            {
                ClickGuard.reset(view);
            }
            catch (Exception ex)
            {
            }
        }
    }
