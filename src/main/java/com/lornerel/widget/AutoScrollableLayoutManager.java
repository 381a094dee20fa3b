package com.lornerel.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical, non-reversed list whose smooth scroll puts the target at the top by pixel offsets. If
 * the target is not fully shown, it scrolls in steps and repeats until it is.
 */
public class AutoScrollableLayoutManager extends LinearLayoutManager {

    public AutoScrollableLayoutManager(Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView,
                                       final RecyclerView.State state, final int position) {
        int position_first = findFirstCompletelyVisibleItemPosition();
        int position_last = findLastCompletelyVisibleItemPosition();

        // Inclusive test: a target equal to the first or last fully visible position counts as
        // fully visible.
        if (position >= position_first && position_last >= position) {
            // The target is fully visible: scroll it to the place of the first visible item
            View v1 = findViewByPosition(position_first);
            float y1 = v1.getY();
            View v2 = findViewByPosition(position);
            float y2 = v2.getY();
            // A positive distance scrolls down. For example, y1 = 0 and y2 = 240 scrolls 240 px,
            // so the target takes the first item's place.
            recyclerView.smoothScrollBy(0, (int) (y2 - y1));
        } else if (position_first == position_last) {
            // One fully visible item, or none (both NO_POSITION), gives no span to step by:
            // LinearLayoutManager's own smooth scroll brings the target into view.
            super.smoothScrollToPosition(recyclerView, state, position);
        } else {
            // Scroll until the target view becomes visible
            // Remember the current position of 'first' and 'last' view
            View v1 = findViewByPosition(position_first);
            float y1 = v1.getY();
            View v2 = findViewByPosition(position_last);
            float y2 = v2.getY();

            // setOnScrollListener replaces any listener set before, so at most one chase toward a
            // target is pending at a time.
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                // Holds the previous state, so a restart happens only when a settling scroll comes
                // to rest, not when a drag ends.
                int currentState = RecyclerView.SCROLL_STATE_IDLE;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // When the scroll is stopped
                    if (currentState == RecyclerView.SCROLL_STATE_SETTLING &&
                            newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Start scroll again
                        smoothScrollToPosition(recyclerView, state, position);
                    }

                    // Updated after the check, so the comparison above sees the state before this
                    // change.
                    currentState = newState;
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Stop listening once the target became fully visible in the scroll direction
                    int position_first = findFirstCompletelyVisibleItemPosition();
                    int position_last = findLastCompletelyVisibleItemPosition();

                    // A negative dy scrolls up, so the target is done once it is the first fully
                    // visible item. A positive dy scrolls down, so it is done once it is the last.
                    if (dy < 0 && position_first == position ||
                            dy > 0 && position_last == position) {
                        // Removing the listener stops the restart in onScrollStateChanged.
                        recyclerView.setOnScrollListener(null);
                    }
                }
            });

            // y1 - y2 is negative or zero, so this scrolls up by the span between the first and
            // last fully visible items.
            if (position < position_first) {
                // the target is above: scroll up by the visible span
                recyclerView.smoothScrollBy(0, (int) (y1 - y2));
            } else {
                // the target is below: scroll down by the visible span
                recyclerView.smoothScrollBy(0, (int) (y2 - y1));
            }
        }
    }
}
