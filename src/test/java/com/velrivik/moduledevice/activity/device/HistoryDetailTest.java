/*
 * Uploads one care record, opens it from the history list, and checks the detail screen's per-head
 * energy totals. With A at 50 J and B at 10 J, the total reads 60 J. It also checks the start time
 * and the list of parts, first for all heads and then for head B alone. The last checks confirm
 * that the tab colour moves with the picked head.
 */
package com.velrivik.moduledevice.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivik.moduledevice.DeviceTest;
import com.velrivik.moduledevice.R;

import org.junit.Test;

import java.time.Duration;

public class HistoryDetailTest extends DeviceTest {

    /**
     * Builds a fresh row view for `row` through the adapter and reads its times text, so rows off
     * screen can be read too.
     */
    private static String times(ListView parts, int row) {
        return ((TextView) parts.getAdapter().getView(row, null, parts).findViewById(R.id.times_text)).getText().toString();
    }

    /**
     * Reads the colour of the tab background's current state drawable. This is the colour actually
     * shown for the tab's present pressed or selected state, and it needs that drawable to be a
     * GradientDrawable.
     */
    private static int shown(View tab) {
        return ((GradientDrawable) tab.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void aRecordOpensItsDetailWithBothHeads() {
        loggedInWithDevice("13800000806");
        // One record from 12:30 to 12:45, a 15-minute care.
        assertTrue(upload("2024-05-01 12:30:00", "2024-05-01 12:45:00"));
        HistoryItemActivity history = launch(new Intent(app, HistoryItemActivity.class));
        assertTrue(waitUntil(() -> history.expandListView.getExpandableListAdapter().getGroupCount() == 1));
        idle(Duration.ofMillis(50));
        // Position 1 is the first record row below the one day's header at position 0.
        history.expandListView.performItemClick(history.expandListView.getChildAt(1), 1, 0);
        HistoryDetailActivity detail = launch(nextStarted());
        // The detail loads from the server, so the report is polled until it is set.
        assertTrue(waitUntil(() -> detail.reportDetail != null));
        assertEquals("A:50.0J", detail.aTotalText.getText().toString());
        assertEquals("B:10.0J", detail.bTotalText.getText().toString());
        assertEquals("60.0J", detail.totalText.getText().toString());
        // the server's 24-hour time: 12:30 stays 12:30
        String start = detail.startTimeText.getText().toString();
        // Ends with 15:00, matching the 15 minutes between the upload's start and end, as the
        // history row's work time also shows.
        assertTrue(start, start.contains("05月01日 12:30") && start.endsWith("15:00"));
        ListView parts = detail.listView;
        assertEquals(2, parts.getAdapter().getCount());
        // With no head picked, both parts are listed, and the first row shows 120.
        assertEquals("120", times(parts, 0));
        detail.bModelButton.performClick();
        // Picking head B filters the list down to B's single part.
        assertEquals(1, parts.getAdapter().getCount());
        assertEquals("50", times(parts, 0));
        // the picked head's tab shows in its own colour, and the colour follows the pick
        int picked = shown(detail.bModelButton);
        assertNotEquals(picked, shown(detail.aModelButton));
        detail.aModelButton.performClick();
        assertEquals(picked, shown(detail.aModelButton));
    }
}
