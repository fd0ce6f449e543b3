/*
 * Robolectric tests of card lists in a recycler view, where neighbouring items with the same group
 * digit share one card background. The test adapter keeps "group/name" strings, takes the group
 * from the first character and sets each row's card background through HnCardEffectUtils on bind.
 * The cards helper reads every shown row's text and card type into one string for comparison. One
 * test checks card types, padding and drawn corners, then removes a group with the card item
 * animator. The other drags an item with HnItemTouchHelper and checks which card it joins and that
 * the rows settle. Each step idles the main looper so animations end.
 */
package com.hihonor.uikit.hwrecyclerview.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter;
import com.hihonor.uikit.hwrecyclerview.card.drawable.HnCardDrawable;
import com.hihonor.uikit.hwrecyclerview.card.touchhelper.HnCardItemAnimator;
import com.hihonor.uikit.hwrecyclerview.card.touchhelper.HnCardItemTouchCallback;
import com.hihonor.uikit.hwrecyclerview.card.touchhelper.HnItemTouchHelper;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardEffectUtils;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HnCardListTest {
    /**
     * JUnit creates one instance per test method, so each test gets its own activity.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Items "group/name": items of one group share a card.
     */
    private static class CardAdapter extends HnAbsCardAdapter<RecyclerView.ViewHolder> {
        private final List<String> mItems;

        private final HwRecyclerView mList;

        CardAdapter(HwRecyclerView list, String... items) {
            mList = list;
            // Copied into an ArrayList so the tests can remove and insert items.
            mItems = new ArrayList<>(Arrays.asList(items));
        }

        @Override
        public int getCardGroupId(int position) {
            // Out-of-range positions give −1; otherwise the digit before the slash, so "2/e" gives
            // 2.
            return position < 0 || position >= mItems.size() ? -1 : mItems.get(position).charAt(0) - '0';
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(mItems.get(position));
            // The card background is set on every bind, using the list's card drawable id.
            HnCardEffectUtils.drawCardBackground(holder.itemView, this, position, mList.getCardDrawableId());
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    private HwRecyclerView showList() {
        HwRecyclerView list = new HwRecyclerView(mActivity);
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        // At 1000 × 1500 px, all rows of 120 px fit at once (six rows use 720 px), so every item
        // is a child and cards() sees them all.
        mActivity.setContentView(list, new ViewGroup.LayoutParams(1000, 1500));
        return list;
    }

    private static void idle() {
        // Two seconds of looper time lets item animations end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String cards(RecyclerView list) {
        StringBuilder cards = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Every child must have an HnCardDrawable background, or the cast throws.
            cards.append(((TextView) child).getText()).append(':')
                    .append(((HnCardDrawable) child.getBackground()).getCardType()).append(' ');
        }
        // trim drops the trailing space left after the last entry.
        return cards.toString().trim();
    }

    @Test
    public void cardListDrawsGroupsAsCardsAndAnimatesARemovedGroup() {
        HwRecyclerView list = showList();
        CardAdapter adapter = new CardAdapter(list, "0/a", "0/b", "0/c", "1/d", "2/e", "2/f");
        list.setAdapter(adapter);
        HnCardDefaultItemAnimator animator = new HnCardDefaultItemAnimator(list, mActivity);
        List<Boolean> finished = new ArrayList<>();
        // Records each finish flag that the animator reports.
        animator.setCardItemAnimatorListener(finished::add);
        list.setItemAnimator(animator);
        idle();

        // Card types: 1 head, 2 middle, 3 tail, 0 a whole card.
        assertEquals("0/a:1 0/b:2 0/c:3 1/d:0 2/e:1 2/f:3", cards(list));
        // A head card gains the list card's top padding and rounds its top corners only.
        View head = list.getChildAt(0);
        int topPadding = mActivity.getResources().getDimensionPixelSize(
                com.hihonor.hnmagicportal.R.dimen.magic_dimens_listcard_padding_top);
        assertEquals(topPadding, head.getPaddingTop());
        // 360 px covers the first three rows, the whole card of group 0.
        Bitmap bitmap = Bitmap.createBitmap(1000, 360, Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(bitmap));
        int inset = mActivity.getResources().getDimensionPixelSize(
                com.hihonor.hnmagicportal.R.dimen.magic_dimens_max_start) - mActivity.getResources()
                .getDimensionPixelSize(com.hihonor.hnmagicportal.R.dimen.magic_dimens_listcard_padding_start);
        // inset is the gap between the list edge and the card edge. (inset + 1, 1) lies in the
        // rounded top-left corner and stays transparent. (inset + 60, 60) inside the head row and
        // (inset + 1, 239) at the left edge of the middle row are white.
        assertEquals(0, Color.alpha(bitmap.getPixel(inset + 1, 1)));
        assertEquals(Color.WHITE, bitmap.getPixel(inset + 60, 60));
        assertEquals(Color.WHITE, bitmap.getPixel(inset + 1, 239));

        // Removing the single card "1/d" animates it away; its neighbours keep their cards.
        adapter.mItems.remove(3);
        // The item is removed from the data first, then the animator is told that one item at
        // position 3 disappeared.
        animator.dynamicDisappearCardItems(3, 1);
        idle();
        assertEquals("0/a:1 0/b:2 0/c:3 2/e:1 2/f:3", cards(list));
        // At least one finish was reported with true.
        assertTrue(finished.contains(true));
    }

    @Test
    public void cardTouchCallbackMovesADraggedItemIntoTheOtherCard() {
        HwRecyclerView list = showList();
        CardAdapter adapter = new CardAdapter(list, "0/a", "0/b", "0/c", "1/d", "1/e");
        list.setAdapter(adapter);
        list.setItemAnimator(new HnCardItemAnimator(mActivity));
        HnItemTouchHelper helper = new HnItemTouchHelper(new HnCardItemTouchCallback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only vertical drags are allowed, and swiping is off.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                    RecyclerView.ViewHolder target) {
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();
                // The moved item is removed, then reinserted at the target with the group digit of
                // the item now at that index, clamped to the last item. Moving "0/a" from 1 to 2
                // in [0/b, 0/a, 0/c, 1/d, 1/e] removes it, reads "1/d" at index 2 and inserts
                // "1/a" there.
                String moved = adapter.mItems.remove(from);
                // The item joins the card of the place it is dropped at.
                adapter.mItems.add(to, adapter.mItems.get(Math.min(to, adapter.mItems.size() - 1)).charAt(0)
                        + moved.substring(1));
                adapter.notifyItemMoved(from, to);
                return true;
            }
        });
        helper.attachToRecyclerView(list);
        idle();

        // Drag "0/a" down past "0/b", "0/c" and "1/d".
        long time = SystemClock.uptimeMillis();
        // The down event at y = 60 falls in the first row (0 to 119) and comes before startDrag on
        // that row's holder.
        touch(list, MotionEvent.ACTION_DOWN, time, 60);
        helper.startDrag(list.findViewHolderForAdapterPosition(0));
        // Ten moves from 100 to 460 px in 40 px steps, 16 ms apart, with 50 ms of looper time
        // after each. 460 lies in the fourth row (360 to 479).
        for (int y = 100; y <= 460; y += 40) {
            time += 16;
            touch(list, MotionEvent.ACTION_MOVE, time, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        touch(list, MotionEvent.ACTION_UP, time + 16, 460);
        idle();

        assertEquals(Arrays.asList("0/b", "0/c", "1/d", "1/a", "1/e"), adapter.mItems);
        // The dropped view (not rebound, so still labelled "0/a") takes the middle card of group 1.
        assertEquals("0/b:1 0/c:3 1/d:1 0/a:2 1/e:3", cards(list));
        // Once settled, each row sits at 120 × its index, so no drag offset or gap is left.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(120f * i, list.getChildAt(i).getY(), 0.01f);
        }
        // The dropped row at index 3 is back to full scale.
        assertEquals(1f, list.getChildAt(3).getScaleX(), 0.01f);
    }

    private static void touch(RecyclerView list, int action, long time, float y) {
        // A single-pointer event at x = 500, the middle of the 1000 px list, with no meta state.
        MotionEvent event = MotionEvent.obtain(time, time, action, 500, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }
}
