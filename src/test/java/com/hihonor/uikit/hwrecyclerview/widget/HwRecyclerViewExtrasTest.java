/*
 * Exercises several list add-ons in a Robolectric activity: a header/footer/loader wrapper around
 * a plain adapter, multiple choice with an action-mode listener, a linear snap helper, an alpha
 * index scroller's overlay fade, and an expandable view attached to a measured item. A shared
 * stable-id adapter supplies 200 by 100 px text rows labelled "row N" with id 100 + N. show()
 * installs a linear layout manager and puts the list in a 1000 by 1000 content view. text() reads
 * a child's label, and tap() sends a down/up pair 10 px inside a child's top-left corner.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HwRecyclerViewExtrasTest {
    /**
     * Built as an instance field, so JUnit's new test instance per test method gives every test
     * its own activity.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    private static class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int mCount;

        TextAdapter(int count) {
            mCount = count;
            // Stable ids make getItemId part of what RecyclerView reports; the choice-mode test
            // expects these ids (101, 102) in its listener events.
            setHasStableIds(true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // Fixed row size keeps the geometry predictable: ten rows fill the 1000 px vertical
            // list, and five columns fill the horizontal one.
            view.setLayoutParams(new RecyclerView.LayoutParams(200, 100));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public long getItemId(int position) {
            // Offsetting by 100 keeps ids distinct from positions, so an event that mixed them up
            // would show; row 1 has id 101.
            return 100 + position;
        }

        @Override
        public int getItemCount() {
            return mCount;
        }
    }

    private <T extends RecyclerView> T show(T list, int orientation) {
        list.setLayoutManager(new LinearLayoutManager(mActivity, orientation, false));
        // A fixed 1000 by 1000 size makes the snap test's centre of 500 px exact, whatever the
        // default window size.
        mActivity.setContentView(list, new ViewGroup.LayoutParams(1000, 1000));
        // Layout runs as posted main-looper work; idling makes the children exist before the tests
        // call getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String text(RecyclerView list, int index) {
        View child = list.getChildAt(index);
        // Rows, header and footer are TextViews, but the loader is a plain View, so it is
        // identified by its tag instead.
        return child instanceof TextView ? ((TextView) child).getText().toString() : child.getTag().toString();
    }

    @Test
    public void headerRecyclerViewShowsHeaderRowsFooterAndLoader() {
        HeaderRecyclerView list = new HeaderRecyclerView(mActivity) {
        };
        TextView header = new TextView(mActivity);
        header.setText("header");
        TextView footer = new TextView(mActivity);
        footer.setText("footer");
        View loader = new View(mActivity);
        loader.setTag("loader");
        list.addHeaderView(header);
        list.addFooterView(footer);
        list.setLoaderView(loader);
        TextAdapter rows = new TextAdapter(3);
        list.setAdapter(rows);
        show(list, RecyclerView.VERTICAL);

        // Six children in this order (header, three rows, footer, loader) show that the wrapper
        // places the rows between header and footer and puts the loader last.
        assertEquals(6, list.getChildCount());
        String[] expected = {"header", "row 0", "row 1", "row 2", "footer", "loader"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(list, i));
        }
        // setAdapter wrapped rows in a HeaderRecyclerAdapter; getAdapter on that wrapper hands
        // back the very same inner adapter.
        assertSame(rows, ((HeaderRecyclerView.HeaderRecyclerAdapter) list.getAdapter()).getAdapter());

        // A row moved in the wrapped adapter moves below the header.
        List<String> events = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                events.add("changed " + positionStart + " " + itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                events.add("moved " + fromPosition + " " + toPosition + " " + itemCount);
            }
        });
        // Moves in the wrapped adapter are re-announced shifted by the one header: 0 to 2 arrives
        // as 1 to 3, and 2 to 0 as 3 to 1, with no change events recorded.
        rows.notifyItemMoved(0, 2);
        rows.notifyItemMoved(2, 0);
        assertEquals(List.of("moved 1 3 1", "moved 3 1 1"), events);

        // Rows added to the wrapped adapter show between the header and the footer.
        assertTrue(list.removeLoaderView());
        assertTrue(list.removeHeaderView(header));
        // One second of looper time lets the posted relayout after the removals finish before the
        // children are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, list.getChildCount());
        assertEquals("row 0", text(list, 0));
        assertEquals("footer", text(list, 3));
    }

    @Test
    public void multipleChoiceModeTracksTheCheckedItems() {
        HwRecyclerView list = new HwRecyclerView(mActivity);
        list.setAdapter(new TextAdapter(5));
        show(list, RecyclerView.VERTICAL);
        List<String> events = new ArrayList<>();
        list.setChoiceMode(3);
        // Only creation, destruction and check changes are recorded; prepare and action-item
        // clicks return false and leave no trace.
        list.setMultiChoiceModeListener(new HwRecyclerView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                events.add(position + ":" + id + ":" + checked);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                events.add("create");
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                events.add("destroy");
            }
        });

        // The first check starts the action mode; taps then toggle items.
        list.setItemChecked(1, true);
        // Child indices equal adapter positions here because the list is unscrolled and all five
        // 100 px rows fit in 1000 px.
        tap(list, 2);
        assertEquals(2, list.getCheckedItemCount());
        assertTrue(list.isItemChecked(1) && list.isItemChecked(2));
        // Activated state reaches the item views on a later pass, so the looper is idled before
        // checking that checked row 2 is activated and unchecked row 3 is not.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getChildAt(2).isActivated());
        assertFalse(list.getChildAt(3).isActivated());

        // Unchecking the last checked item ends the action mode and clears the choices.
        tap(list, 1);
        tap(list, 2);
        // The expected order has create before the first check event, ids reported as 100 +
        // position, and destroy only after the last checked item was unchecked.
        assertEquals(List.of("create", "1:101:true", "2:102:true", "1:101:false", "2:102:false", "destroy"), events);
        assertEquals(0, list.getCheckedItemCount());
        assertFalse(list.isItemChecked(2));
    }

    /**
     * Child left and top are relative to the list, which is the coordinate space
     * list.dispatchTouchEvent expects, so the point lands 10 px inside the child.
     */
    private static void tap(RecyclerView list, int index) {
        View child = list.getChildAt(index);
        float x = child.getLeft() + 10;
        float y = child.getTop() + 10;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void linearSnapHelperCentresTheNearestItemAfterScrolling() {
        RecyclerView list = new RecyclerView(mActivity);
        list.setAdapter(new TextAdapter(20));
        show(list, RecyclerView.HORIZONTAL);
        new HwLinearSnapHelper() {
        }.attachToRecyclerView(list);

        // Item i starts at 200i - 330 after this scroll: item 3 is centred at 370 and item 4 at
        // 570. Item 4 is nearer to 500 (70 px against 130), so the snap should add 70 px to centre
        // it.
        list.smoothScrollBy(330, 0);
        // Three seconds of looper time lets both the smooth scroll and the snap helper's follow-up
        // scroll finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Items are 200 px wide in a 1000 px list: one of them now sits at the centre.
        int centre = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Integer centre of the child's frame; an exact match with half the 1000 px width
            // marks the snapped item.
            if ((child.getLeft() + child.getRight()) / 2 == 500) {
                centre = list.getChildAdapterPosition(child);
            }
        }
        assertEquals(4, centre);
    }

    @Test
    public void alphaIndexOverlayFadesWhenTheListScrolls() {
        RecyclerView list = new RecyclerView(mActivity);
        list.setAdapter(new TextAdapter(30));
        show(list, RecyclerView.VERTICAL);
        List<String> events = new ArrayList<>();
        AlphaIndexScroller scroller = new AlphaIndexScroller() {
        };
        scroller.setOnIndexedListener(new AlphaIndexScroller.OnIndexedListener() {
            @Override
            public void onIndexed(String letter, boolean isBeyond, boolean isLast) {
            }

            @Override
            public void onCancelFadeOverlayView() {
            }

            @Override
            public void onFadeOverlayView() {
                events.add("fade");
            }

            @Override
            public void onIndexScrolled(int dir, int sectionPosition) {
            }

            @Override
            public boolean isOverlayViewShow() {
                // isOverlayViewShow reports true until the first fade is recorded and false
                // afterwards, so the scroller sees a visible overlay only once.
                return events.isEmpty();
            }
        });
        scroller.attachToRecyclerView(list);

        // Two separate 300 px scrolls still yield exactly one fade, because after the first one
        // the listener reports the overlay as no longer shown.
        list.scrollBy(0, 300);
        list.scrollBy(0, 300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("fade"), events);
    }

    @Test
    public void expandableViewFollowsTheAttachedItem() {
        // The item is only measured, at 100 by 80 px. Once the expandable view is attached, its
        // total expand height equals the 80 px measured height, and detaching drops it to 0.
        ExpandableView expandable = AbstractExpandableView.createExpandableView();
        TextView item = new TextView(mActivity);
        item.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        assertNotNull(expandable.initExpandableViewWhenAttached(item));
        assertTrue(expandable.isExpandableViewExists());
        assertEquals(80, expandable.getTotalExpandHeight());
        expandable.destroyExpandableViewWhenDetached();
        assertEquals(0, expandable.getTotalExpandHeight());
    }
}
