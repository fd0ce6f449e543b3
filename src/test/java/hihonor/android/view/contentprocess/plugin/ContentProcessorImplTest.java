/*
 * Tests the content processor that finds the view under a touch point and pulls text, bitmaps,
 * file paths, sticker URLs, web images and live-photo paths out of it as ViewInfo rules direct.
 * setUp loads the implementation by class name through its private Context constructor and gives
 * it an activity token. Tests build views, showing them in a window when hit-testing needs one,
 * and build rules with rule(), which fills a ViewInfo through a Parcel. findTouchView takes a
 * window point from inside() and the decor view, after initializeViewInfoLists has set the white
 * and black rule lists.
 */
package hihonor.android.view.contentprocess.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hncontentrecognizer.ViewInfo;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.text.Selection;
import android.text.Spannable;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import hihonor.android.view.contentprocess.utils.ActivityToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentProcessorImplTest {
    private Context context;
    private ViewContentProcessor processor;

    /** A rule read from its 17 values in ViewInfo.writeToParcel order. */
    private static ViewInfo rule(String viewName, String type, String target, String targetField,
                                 String path, String field, int flag) {
        // Values must be written in exactly the order ViewInfo reads them: eight strings (name,
        // type, six empties), an int, the four target strings, the flag int and three empty
        // strings; a missing or extra value shifts every later field.
        Parcel p = Parcel.obtain();
        for (String s : new String[] {viewName, type, "", "", "", "", "", ""}) {
            p.writeString(s);
        }
        p.writeInt(0);
        for (String s : new String[] {target, targetField, path, field}) {
            p.writeString(s);
        }
        p.writeInt(flag);
        for (String s : new String[] {"", "", ""}) {
            p.writeString(s);
        }
        // Rewinds to the start so createFromParcel reads from the first written value.
        p.setDataPosition(0);
        ViewInfo info = ViewInfo.CREATOR.createFromParcel(p);
        p.recycle();
        return info;
    }

    private static ViewInfo rule(String viewName, String type) {
        // Shorthand for a rule with empty target fields and flag 0, enough for the tests that
        // match only by view name and type.
        return rule(viewName, type, "", "", "", "", 0);
    }

    /** Shows root in an activity's window, laid out. */
    private View show(View root) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        // The decor view is returned so findTouchView searches from the window root, matching the
        // window coordinates that inside() produces.
        return activity.getWindow().getDecorView();
    }

    private static float[] inside(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // 10 px in from the view's top-left corner in window coordinates, inside any view larger
        // than 10 px each way.
        return new float[] {xy[0] + 10, xy[1] + 10};
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The host loads the class by name and reaches the private constructor.
        Constructor<?> constructor = Class.forName(ViewContentProcessor.VIEW_ANALYZER_PLUGIN_NAME)
                .getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        processor = (ViewContentProcessor) constructor.newInstance(context);
        // Every test then runs with this activity token already set.
        processor.refreshActivityToken(new ActivityToken("com.example", "MainActivity", "1", true));
    }

    @Test
    public void findTouchViewFollowsWhiteAndBlackRules() {
        FrameLayout frame = new FrameLayout(context);
        TextView textView = new TextView(context);
        textView.setText("hello");
        frame.addView(textView, new FrameLayout.LayoutParams(100, 100));
        View root = show(frame);
        ContentProcessorImpl impl = (ContentProcessorImpl) processor;

        processor.initializeViewInfoLists(Arrays.asList(rule("TextView", "text")), Collections.emptyList());
        // With TextView only in the white list, the touched TextView is found.
        assertSame(textView, processor.findTouchView(inside(textView), root));
        // The first lookup's touch handling is cancelled before the rules are replaced and the
        // second lookup is made.
        impl.cancelHandleTouchView();

        processor.initializeViewInfoLists(Arrays.asList(rule("TextView", "text")),
                Arrays.asList(rule("TextView", "text")));
        // The same rule in the black list makes the lookup return null, so the black list
        // overrides the white list.
        assertNull(processor.findTouchView(inside(textView), root));
    }

    @Test
    public void globalDragTakesImageViewsWithoutRule() {
        FrameLayout frame = new FrameLayout(context);
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        frame.addView(imageView, new FrameLayout.LayoutParams(100, 100));
        View root = show(frame);
        // The only white rule names Button, so the ImageView matches no rule; it is returned only
        // because global drag is switched on next.
        processor.initializeViewInfoLists(Arrays.asList(rule("Button", "text")), Collections.emptyList());
        processor.setGlobalDragEnable(true);
        assertSame(imageView, processor.findTouchView(inside(imageView), root));
    }

    @Test
    public void touchedWebViewIsTakenWholeAndMadeSelectable() throws Exception {
        FrameLayout frame = new FrameLayout(context);
        WebView webView = new WebView(context);
        frame.addView(webView, new FrameLayout.LayoutParams(100, 100));
        View root = show(frame);
        // Robolectric's WebView ignores layout (its setFrame does nothing), so its frame is set directly.
        for (String edge : new String[] {"mRight", "mBottom"}) {
            Field field = View.class.getDeclaredField(edge);
            field.setAccessible(true);
            // Setting right and bottom to 100, with left and top left at 0, gives the WebView a
            // 100 by 100 frame that the inside() point hits.
            field.setInt(webView, 100);
        }
        // The white list names only TextView, yet the touched WebView is still returned.
        processor.initializeViewInfoLists(Arrays.asList(rule("TextView", "text")), Collections.emptyList());
        assertSame(webView, processor.findTouchView(inside(webView), root));
        // After idling, the processor must have enabled JavaScript and evaluated a script that
        // sets userSelect to 'text', which makes the page text selectable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("userSelect = 'text'"));
    }

    @Test
    public void analyzeTextViewGivesSelection() {
        TextView textView = new TextView(context);
        textView.setTextIsSelectable(true);
        textView.setText("hello");
        Selection.setSelection((Spannable) textView.getText(), 0, 2);
        // With 0..2 of "hello" selected, analyzeTextView returns only the selection, "he", rather
        // than the whole text.
        assertEquals("he", processor.analyzeTextView(textView, rule("TextView", "text")).toString());

        View other = new View(context);
        other.setContentDescription("a picture");
        // A plain View with a null rule falls back to its content description.
        assertEquals("a picture", processor.analyzeTextView(other, null).toString());
    }

    @Test
    public void analyzeImageViewGivesBitmap() {
        ImageView imageView = new ImageView(context);
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        imageView.setImageBitmap(bitmap);
        // The very Bitmap set on the view comes back; assertSame rules out a copy.
        assertSame(bitmap, processor.analyzeImageView(imageView, rule("ImageView", "image")));
    }

    /** A click listener of a chat app that keeps the attachment's path. */
    static class PathListener implements View.OnClickListener {
        /**
         * The field name matches the rule's field value "filePath" below, which is how the
         * processor finds it.
         */
        String filePath = "/sdcard/x.mp4";

        @Override
        public void onClick(View v) {
        }
    }

    @Test
    public void analyzeFileViewGivesPathFromClickListener() {
        View view = new View(context);
        view.setOnClickListener(new PathListener());
        // The target "onclicklistener" and field "filePath" make the processor read the view's
        // click listener and then that listener's filePath field, giving "/sdcard/x.mp4".
        ViewInfo info = rule("View", "file", "onclicklistener", "", "", "filePath", 0);
        assertEquals("/sdcard/x.mp4", processor.analyzeFileView(view, info));
        // a rule that names no target finds no file
        assertNull(processor.analyzeFileView(view, rule("View", "file", null, null, null, null, 0)));
    }

    static class Request {
        /**
         * Two URIs, a local file one first and an http one second, so the test can tell which one
         * the processor chooses.
         */
        List<String> uris = Arrays.asList("file:///cache/b.gif", "http://a/b.gif");
    }

    static class DataSource {
        Request request = new Request();
    }

    static class Controller {
        DataSource getDataSource() {
            return new DataSource();
        }
    }

    public static class StickerView extends View {
        public StickerView(Context context) {
            super(context);
        }

        public Controller getController() {
            return new Controller();
        }
    }

    @Test
    public void analyzeEmojiViewGivesHttpUrlWhileGifDragIsOn() {
        // The target and target field name the methods called in turn, getController and then
        // getDataSource; the rest of the chain leads to request.uris. The flag 12 is passed as
        // given.
        ViewInfo info = rule("StickerView", "emoji", "getController", "getDataSource", "", "", 12);
        View sticker = new StickerView(context);
        // With the gif_drag_switch global setting at 1, the http URI is chosen over the earlier
        // file URI; at 0, nothing is returned even though the rule still matches.
        Settings.Global.putInt(context.getContentResolver(), "gif_drag_switch", 1);
        assertEquals("http://a/b.gif", processor.analyzeEmojiView(sticker, info));
        Settings.Global.putInt(context.getContentResolver(), "gif_drag_switch", 0);
        assertNull(processor.analyzeEmojiView(sticker, info));
    }

    @Test
    public void analyzeWebViewGivesImageUrlAndLoadsIt() throws Exception {
        // A one-element array lets the anonymous WebView read an extra that the test replaces
        // later.
        String[] extra = {"http://x.png"};
        WebView webView = new WebView(context) {
            @Override
            public HitTestResult getHitTestResult() {
                HitTestResult result = new HitTestResult();
                result.setType(HitTestResult.IMAGE_TYPE);
                result.setExtra(extra[0]);
                return result;
            }
        };
        // An image-type hit test with an http extra makes analyzeWebView return that extra
        // unchanged.
        assertEquals("http://x.png", processor.analyzeWebView(webView, null));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 4 by 3 PNG is encoded into a data URI so the async fetch can decode a bitmap without
        // network; its width of 4 identifies it in the assertion.
        extra[0] = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        Bitmap[] fetched = new Bitmap[1];
        processor.getWebViewBitmapAsync(webView, null, bitmap -> fetched[0] = bitmap);
        // The callback may arrive through work posted back to the main looper, so the loop sleeps
        // and idles up to 100 times, about two seconds, until the bitmap is set.
        for (int i = 0; i < 100 && fetched[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, fetched[0].getWidth());
    }

    public static class LivePhotoView extends View {
        public LivePhotoView(Context context) {
            super(context);
        }

        public String getPath() {
            return "/x/a.jpg";
        }
    }

    @Test
    public void analyzeLivePhotoViewEvaluatesRuleExpressions() throws Exception {
        // The rule target is URL-encoded JSON that maps the key "img" to a list of expressions;
        // calling with key "img" evaluates getPath() on the view and returns its results as a
        // list.
        String target = URLEncoder.encode("{\"img\":[\"getPath()\"]}", "UTF-8");
        ViewInfo info = rule("LivePhotoView", "image", target, "", "", "", 0);
        assertEquals(Arrays.asList("/x/a.jpg"),
                processor.analyzeLivePhotoView(new LivePhotoView(context), info, "img"));
    }
}
