/*
 * Exercises the history list, which groups uploaded records by day and loads them a page at a
 * time. The shared helper uploads nine daily records, and the first page shows eight days.
 * Scrolling to the bottom loads the ninth. The tests then delete one record with a long press,
 * clear all records through the title's right button and the confirm dialog, and check that a page
 * asked for twice is added only once.
 */
package com.velrivik.moduledevice.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velrivik.moduledevice.DeviceTest;
import com.velrivik.moduledevice.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class HistoryTest extends DeviceTest {

    /**
     * The number of day groups the expandable list currently holds, that is, the days loaded so
     * far.
     */
    private static int groups(HistoryItemActivity history) {
        return history.expandListView.getExpandableListAdapter().getGroupCount();
    }

    /** Logs in with a device, uploads a care on each of nine days and opens the history with its first page. */
    private HistoryItemActivity nineDaysShown(String phone, String dayPrefix) {
        loggedInWithDevice(phone);
        // Each day gets the same 12:30 to 12:45 care, so each record's work time is 15:00.
        for (int day = 1; day <= 9; day++) {
            assertTrue(upload(dayPrefix + day + " 12:30:00", dayPrefix + day + " 12:45:00"));
        }
        HistoryItemActivity history = launch(new Intent(app, HistoryItemActivity.class));
        // Eight of the nine days arrive with the first page; the ninth is left for the next page.
        assertTrue(waitUntil(() -> groups(history) == 8));
        return history;
    }

    @Test
    public void pagesDeleteOneAndClearAll() {
        HistoryItemActivity history = nineDaysShown("13800000805", "2024-05-0");
        ExpandableListView list = history.expandListView;
        assertEquals(View.VISIBLE, history.right_text.getVisibility());

        // scrolled to the bottom: the next page comes
        list.setSelection(list.getCount() - 1);
        idle(Duration.ofMillis(50));
        // Robolectric does not scroll on its own, so the list's private scroll listener is read by
        // reflection and told directly that scrolling has stopped.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(waitUntil(() -> groups(history) == 9));

        // long press a record, tap delete
        list.setSelection(0);
        idle(Duration.ofMillis(50));
        // Child 1 is the first record row below the top day's header once the list is scrolled
        // back to the top.
        View row = list.getChildAt(1);
        assertEquals("15:00", ((TextView) row.findViewById(R.id.worktime_text)).getText().toString());
        // Calls the long-click listener directly, which shows this row's delete button.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
        idle(Duration.ofMillis(50));
        View delete = list.getChildAt(1).findViewById(R.id.delete_rlt);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertTrue(waitUntil(() -> groups(history) == 8));
        // Counts the records left on the server by splitting on a key each record carries. For
        // example, "a reportIndex b reportIndex c" splits into 3 pieces, meaning 2 records.
        assertEquals(8, server.records("13800000805").split("reportIndex").length - 1);

        // clear all
        history.findViewById(com.tb.library_base.R.id.right_rlt).performClick();
        // Clearing all asks for confirmation first; confirm taps the top dialog's confirm button.
        confirm();
        assertTrue(waitUntil(() -> groups(history) == 0));
        assertEquals(View.VISIBLE, history.noDataLayout.getVisibility());
        assertEquals("[]", server.records("13800000805"));
    }

    @Test
    public void aPageAskedForTwiceBeforeItsAnswerIsAddedOnce() throws InterruptedException {
        HistoryItemActivity history = nineDaysShown("13800000851", "2024-06-0");
        ExpandableListView list = history.expandListView;

        // scrolling stops at the bottom twice before the next page has come
        list.setSelection(list.getCount() - 1);
        idle(Duration.ofMillis(50));
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second stop at the bottom comes before the first request's answer, so both may ask
        // for the same page.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(waitUntil(() -> groups(history) >= 9));
        // Waits past the first answer so that a second answer, if one was sent, has time to arrive
        // and be applied before the count is checked again.
        Thread.sleep(300);
        idle(Duration.ofMillis(50));
        assertEquals(9, groups(history));
    }
}
