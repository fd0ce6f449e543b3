/*
 * Runs a whole drag session through DragHost. A test registers catalogue services, share targets
 * and what the brain service returns, starts a drag with a ClipData from a source package, moves
 * it to the right edge to open the dock, and drops it on a dock entry by title. Assertions read
 * the requests sent to the brain, the dock lists held by the logic center's BrainConnectUtil, and
 * the activity, toast or app clip call that each drop produces. The host's controller is destroyed
 * after every test so no session carries into the next.
 */
package com.hihonor.hntransgate.ui.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.hihonor.android.appclip.AppClipBase;
import com.hihonor.android.appclip.AppClipHolderService;
import com.hihonor.android.appclip.AppClipInfo;
import com.hihonor.android.appclip.AppClipManager;
import com.hihonor.android.appclip.AppClipProxy;
import com.hihonor.android.appclip.ParameterValue;
import com.hihonor.android.appclip.PerformCallback;
import com.hihonor.android.appclip.PerformResult;
import com.hihonor.android.appclip.extraInfo.HISPBaseInfo;
import com.hihonor.android.appclip.extraInfo.components.ParameterInfo;
import com.hihonor.brain.IBrain;
import com.hihonor.brain.IBrainCallback;
import com.hihonor.hntransgate.DragHost;
import com.hihonor.hntransgate.TestProcess;
import com.hihonor.hntransgate.instruction.GuideState;
import com.hihonor.hntransgate.serviceload.BrainConnectUtil;
import com.hihonor.hntransgate.ui.view.dock.DockItemInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class TransGateLogicCenterTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    private static final ComponentName NOTES =
            new ComponentName("com.hihonor.notepad", "com.hihonor.notepad.NoteEditorActivity");

    private static final ComponentName CHAT = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");

    private final DragHost host = new DragHost();

    @After
    public void endSession() {
        // controller stays null when a test never started a drag.
        if (host.controller != null) {
            host.controller.destroy();
        }
    }

    @Test
    public void brainRecommendationFillsTheDock() throws Exception {
        host.catalogue("1001", "Notes", "com.hihonor.intent.utilities.note.TAKE", NOTES);
        AppClipInfo translate = host.service("3001", "Translate", "com.hihonor.intent.education.translation.TEXT",
                new ComponentName("com.example.translate", "com.example.translate.Translate"));
        // The brain's answer fills the dock, so only Translate appears even though Notes is in the
        // catalogue.
        host.brainRecommends(translate);

        host.startDrag(ClipData.newPlainText("text", "bonjour"), "com.example.reader");
        host.dragToRightEdge();

        // The first request names the business and the ability that the logic center asks the
        // brain for.
        assertEquals("transferGate", host.brainRequests.get(0).get("business"));
        assertEquals("RECOMMEND_EXEC", host.brainRequests.get(0).get("abilityName"));
        assertTrue(brain().isConnect());
        assertEquals(List.of("Translate"), host.dock());
    }

    @Test
    public void brainThatNeverAnswersFallsBackToTheDefaultDockAfterItsTimeout() throws Exception {
        host.shareTarget(NOTES, "text/*");
        host.catalogue("1001", "Notes", "com.hihonor.intent.utilities.note.TAKE", NOTES);
        host.catalogue("3001", "Translate", "com.hihonor.intent.education.translation.TEXT",
                new ComponentName("com.example.translate", "com.example.translate.Translate"));
        // A brain that accepts the request and never calls back, which leaves the session waiting
        // for its timeout.
        host.brain(new IBrain() {
            @Override
            public void executeTrigger(Map map, IBrainCallback callback) {
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });

        host.startDrag(ClipData.newPlainText("text", "bonjour"), "com.example.reader");
        // The over-time type is "0" right after the drag starts, before the timeout has run.
        assertEquals("0", brain().getOverTimeType());
        // Advancing 2.2 s passes the brain timeout, after which the type reads "2" and the default
        // dock is used.
        host.idle(2200);

        assertEquals("2", brain().getOverTimeType());
        // Only Notes is both in the catalogue and a text share target; Translate has no share
        // target.
        assertEquals(List.of("Notes"), titles(brain().getDockItems()));
    }

    @Test
    public void brainThatCannotTakeTheRequestFallsBackToTheDefaultDockAfterItsTimeout() throws Exception {
        host.shareTarget(NOTES, "text/*");
        host.catalogue("1001", "Notes", "com.hihonor.intent.utilities.note.TAKE", NOTES);
        host.catalogue("3001", "Translate", "com.hihonor.intent.education.translation.TEXT",
                new ComponentName("com.example.translate", "com.example.translate.Translate"));
        // Throwing from executeTrigger leads to the same fallback as silence, after the same
        // timeout.
        host.brain(new IBrain() {
            @Override
            public void executeTrigger(Map map, IBrainCallback callback) {
                throw new IllegalStateException("brain is busy");
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });

        host.startDrag(ClipData.newPlainText("text", "bonjour"), "com.example.reader");
        host.idle(2200);

        assertEquals("2", brain().getOverTimeType());
        assertEquals(List.of("Notes"), titles(brain().getDockItems()));
    }

    @Test
    public void defaultDockOffersTheCatalogueShareTargetsThatTakeTheContent() throws Exception {
        // Notes takes text and is in the catalogue; Chat takes only images; the viewer takes text
        // but is not in the catalogue; Mail is in the catalogue without a share target, so only
        // Notes qualifies.
        host.shareTarget(NOTES, "text/*");
        host.shareTarget(CHAT, "image/*");
        host.shareTarget(new ComponentName("com.example.viewer", "com.example.viewer.Open"), "text/*");
        host.catalogue("1001", "Notes", "com.hihonor.intent.utilities.note.TAKE", NOTES);
        host.catalogue("1003", "Chat", "com.hihonor.intent.social_networking.social.SHARE", CHAT);
        host.catalogue("1002", "Mail", "com.hihonor.intent.utilities.email.SEND",
                new ComponentName("com.example.mail", "com.example.mail.Compose"));

        host.startDrag(ClipData.newPlainText("text", "hello"), "com.example.reader");

        assertEquals(List.of("Notes"), titles(brain().getDefaultDockItems()));
    }

    @Test
    public void droppedImageStartsTheDockServiceWithTheImage() throws Exception {
        host.shareTarget(CHAT, "image/*");
        host.catalogue("1003", "Chat", "com.hihonor.intent.social_networking.social.SHARE", CHAT);
        host.catalogue("1001", "Notes", "com.hihonor.intent.utilities.note.TAKE", NOTES);
        // image() gives a content Uri that the drop can pass on to the started activity.
        Uri image = host.image("drag.png");

        host.startDrag(ClipData.newUri(host.app.getContentResolver(), "image", image), "com.example.gallery");
        host.dragToRightEdge();
        host.dropOn("Chat");

        // The drop starts Chat with ACTION_SEND and the image as EXTRA_STREAM, plus startfrom 120
        // and the drag's source package.
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(CHAT, started.getComponent());
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals(image, started.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertEquals(120, started.getIntExtra("startfrom", 0));
        assertEquals("com.example.gallery", started.getStringExtra("source_package"));
    }

    @Test
    public void serviceWhoseAppIsTooOldAsksForAnUpdateAndStartsNothing() throws Exception {
        // A plain service gets an empty parameter.
        dropOnATooOldApp("com.hihonor.intent.utilities.note.TAKE", new ParameterInfo());
    }

    @Test
    public void codeServiceWhoseAppIsTooOldAsksForAnUpdateAndStartsNothing() throws Exception {
        // The code-recognition service carries a token parameter holding the dragged text.
        ParameterInfo token = new ParameterInfo();
        token.name = "token";
        token.value = "bonjour";
        dropOnATooOldApp("com.hihonor.intent.utilities.recognize.RECOGNIZE_CODE", token);
    }

    /** Text dropped on a service whose installed app is older than the service needs. */
    private void dropOnATooOldApp(String action, ParameterInfo parameter) throws Exception {
        ComponentName translate = new ComponentName("com.example.translate", "com.example.translate.Translate");
        PackageInfo installed = new PackageInfo();
        installed.packageName = translate.getPackageName();
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = translate.getPackageName();
        installed.applicationInfo.nonLocalizedLabel = "Translator";
        // Installed version 3 is below the minVersion of 5 that the service sets below.
        installed.setLongVersionCode(3);
        shadowOf(host.app.getPackageManager()).installPackage(installed);
        host.catalogue("1001", "Notes", "com.hihonor.intent.utilities.note.TAKE", NOTES);
        AppClipInfo service = host.service("3001", "Translate", action, translate);
        service.baseInfo = new HISPBaseInfo();
        service.baseInfo.cpCode = "taobao";
        // The update toast names the app by this appName.
        service.deepLinkInfo.nativeAppActivity.appName = "Translator";
        service.deepLinkInfo.nativeAppActivity.minVersion = 5;
        service.deepLinkInfo.nativeAppActivity.parameterList = new ArrayList<>(List.of(parameter));
        host.brainRecommends(service);

        host.startDrag(ClipData.newPlainText("text", "bonjour"), "com.example.reader");
        host.dragToRightEdge();
        host.dropOn("Translate");

        // The toast names the app, and the loop drains every recorded start to check that none
        // went to the translate package.
        assertEquals("Update Translator to use this service", ShadowToast.getTextOfLatestToast());
        for (Intent started; (started = shadowOf(host.app).getNextStartedActivity()) != null; ) {
            assertNotEquals(translate.getPackageName(), started.getComponent().getPackageName());
        }
    }

    @Test
    public void textDroppedOnAUniversalFavoritesClipIsPerformedWithIt() throws Exception {
        host.catalogue("2001", "Favorites", "com.hihonor.intent.utilities.favorites.ADD",
                new ComponentName("com.example.favorites", "com.example.favorites.Add"));
        host.catalogue("1001", "Notes", "com.hihonor.intent.utilities.note.TAKE", NOTES);
        AppClipInfo favorites = service("2001", "com.hihonor.intent.utilities.favorites.ADD");
        // appClipType 1 together with universalAppClipInfo sends the drop to the clip's holder
        // service in its package instead of to an activity.
        favorites.appClipType = 1;
        favorites.universalAppClipInfo = new AppClipInfo.UniversalAppClipInfo();
        favorites.universalAppClipInfo.pkg = "com.example.favorites";
        favorites.universalAppClipInfo.uuid = "favorites-clip";
        AppClipManager.setAppClipInfos(List.of(favorites));
        List<Bundle> performed = new ArrayList<>();
        // Binding to the clip holder action in com.example.favorites returns an AppClipProxy over
        // this AppClipBase, whose onPerform records each data bundle.
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AppClipHolderService.ACTION_APP_CLIP_HOLDER).setPackage("com.example.favorites"), null,
                new AppClipProxy(new AppClipBase(favorites, host.app) {
                    @Override
                    public void onSetDisplaySize(int orientation, int width, int height) {
                    }

                    @Override
                    public PerformResult onPerform(Bundle data, int index, PerformCallback callback) {
                        performed.add(data);
                        return new PerformResult();
                    }

                    @Override
                    public List onGetParameters(int index) {
                        return null;
                    }
                }));
        host.brainRecommends(favorites);

        host.startDrag(ClipData.newPlainText("text", "keep this"), "com.example.reader");
        host.dragToRightEdge();
        host.dropOn("Favorites");

        Bundle bundle = performed.get(0);
        // The performed bundle carries the session id and three slots in order: source package,
        // content type and content.
        assertEquals("session-1", bundle.getString("sessionId"));
        List<String> slots = new ArrayList<>();
        for (ParameterValue value : bundle.getParcelableArrayList("listParameters", ParameterValue.class)) {
            slots.add(value.slotName + "=" + value.value);
        }
        assertEquals(List.of("source_package=com.example.reader", "content_type=string", "content=keep this"), slots);
    }

    private static BrainConnectUtil brain() {
        return GuideState.getInstance().getTransGateLogicCenter().getBrainConnectUtil();
    }

    private static List<String> titles(List items) {
        List<String> titles = new ArrayList<>();
        for (Object item : items) {
            titles.add(((DockItemInfo) item).getServiceTitle());
        }
        return titles;
    }

    /**
     * Builds a bare service with a single action; appClipType stays 2 unless the caller changes
     * it.
     */
    private static AppClipInfo service(String id, String action) {
        AppClipInfo info = new AppClipInfo();
        info.appClipId = id;
        info.appClipType = 2;
        info.actions = new ArrayList<>(List.of(action));
        return info;
    }
}
