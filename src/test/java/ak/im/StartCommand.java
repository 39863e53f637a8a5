/*
 * Drives the app under Robolectric as one scripted walk: run reads the steps from a system
 * property, launch starts StandInServer and the manifest's launcher screen, and each step goes
 * through perform and then report. The list stack mirrors Android's back stack of
 * ActivityControllers, bottom first. open pushes onto it; follow pops finished screens, hands
 * results back through resultTo, and records foreign intents in outside and the last picker
 * request in picker. settle lets the main looper and background threads run between changes, for
 * less time when quick is set. launch must come before any step; close, or restart, which is close
 * then launch, ends the process-wide state.
 */
package ak.im;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the program as Android would (the application and the launcher activity
 * from the manifest) and carries out the steps given in -Dsteps, separated by ';':
 * click ID [TEXT], longclick ID [TEXT] (the view with that id, showing TEXT when given),
 * type ID TEXT, ime ID next|done (the keyboard's action key in that field), swipe ID left|right, scroll ID, back,
 * sms ID PHONE (types the code the stand-in's SMS gateway last sent to PHONE), start CLASS [key=value ...],
 * shot NAME, restart,
 * message FROM TO TEXT (the stand-in server delivers a message from user, bot or channel FROM to user TO),
 * server down|up (the stand-in's XMPP side stops or starts again), file FROM TO PATH (the server
 * delivers that file: .png/.jpg/.gif an image, .mp4 a video, .amr a voice message, else a file; TO a group: into it), article FROM TO TITLE
 * (an article that may not be shared; "article FROM TO shareable TITLE" one that may; TO a group: into it), burn FROM TO TEXT|PATH (a burn-after-read text, or picture or video),
 * end ID (the video in that view plays to its end: nothing decodes here), card FROM TO TYPE NAME (a card of a user, group, bot or channel), groupmessage FROM GROUP TEXT (a member's message in a group),
 * invite INVITER GROUP USER (the server sends USER an invitation into the group),
 * call FROM TO (user FROM invites user TO to a call, a new chat id), review FROM ID SCORE,... [FEEDBACK] (member FROM
 * gives the group review ID a score for each item, and feedback),
 * press (the Bluetooth key's button, see stubs/device/ak/im/module/ABKey.java), grant PERMISSION (the
 * person allows android.permission.PERMISSION, as in the system's settings),
 * view URL (another app opens a link), share MIME TEXT|PATH (another app shares a text, or the file at PATH):
 * the intent goes to the activity whose filter takes it, as Android delivers it; pick PATH (the system's file or
 * picture picker answers the app's last request with that file); crop (the system's crop screen
 * answers the app's last crop request with the picture at the size asked).
 * After each step it follows the activity the app started, prints the visible texts of the screen
 * on top (and of a dialog or popup, and the notifications posted since the last step) and writes its PNG under target/screens/. The stand-in server runs beside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {
    /**
     * Bottom screen first, top last; only the last one is resumed, and close and follow rely on
     * that when they tear controllers down.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for the system's or other apps' screens (no component here), oldest first. */
    public final List<Intent> outside = new ArrayList<>();
    /** A screen started for a result: who started it, and with which request code. */
    private final Map<ActivityController<?>, Object[]> resultTo = new HashMap<>();
    /** The last request for a file or picture (the system's picker): who asked, and with which request code. */
    private Object[] picker;
    /** The notifications already printed. */
    private final java.util.Set<android.app.Notification> notified = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /**
     * Counts the printed screens to prefix PNG names (00, 01, ...); it is never reset, so after
     * restart the numbering goes on and earlier files stay.
     */
    private int shots;
    /**
     * Set only by run; when other code drives these methods without run, report still follows the
     * app but prints and draws nothing.
     */
    private boolean print;
    /**
     * When true, settle runs 4 rounds instead of 40: step sets it after type and swipe, until sets
     * it for each of its rounds, and launch clears it before its first report.
     */
    private boolean quick;
    /**
     * Limits the start-and-stop of StandInServer to the first launch of this instance; restart
     * calls launch again without that stop.
     */
    private boolean launched;

    @Test
    public void run() throws Exception {
        // Turned on here only, so a walk started from the command line prints and draws each
        // screen.
        print = true;
        // Robolectric writes every broadcast to standard error; only the screens are worth reading here
        System.setErr(new java.io.PrintStream(new java.io.ByteArrayOutputStream()));
        // The start screen is reported as shot 00-start before any step runs.
        launch();
        // Blank pieces, such as those from a trailing ';' or an unset property, are skipped, so an
        // empty steps value only shows the start screen.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                step(step.trim());
            }
        }
    }

    /**
     * Starts the program; the screen on top after it settled. A walk's first start also starts the
     * stand-in server afresh from its seed.
     */
    public Activity launch() throws Exception {
        // Only warnings and worse from the XMPP library's loggers under org.jivesoftware reach the
        // output.
        java.util.logging.Logger.getLogger("org.jivesoftware").setLevel(java.util.logging.Level.WARNING);
        if (!launched) {
            // On the first launch the server is stopped once before the start below; later
            // launches skip this.
            StandInServer.start().stop();
            launched = true;
        }
        StandInServer.start();
        // FileProvider keeps the folders of the first app it served (a static cache); each walk's app has folders of its own
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it needs setAccessible and is read with get(null).
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // the PDF preview (a stand-in viewer) answers the app's binding as Android would bind its service
        android.app.Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app.comm.IpcService.DESCRIPTOR).setPackage(application.getPackageName()),
                new android.content.ComponentName(application, app.comm.PdfPreviewService.class), app.comm.PdfPreviewService.BINDER);
        // the phone's gallery (a stand-in over stubs/gallery) answers the app's MediaStore queries
        Robolectric.setupContentProvider(app.comm.GalleryProvider.class, android.provider.MediaStore.AUTHORITY);
        // open reads the component's class name, so this has to be the explicit launcher intent
        // from the manifest, not a bare action.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        // The first report settles fully: 40 rounds, about one second of real sleep and four
        // seconds of main-looper clock.
        quick = false;
        report("start");
        return top();
    }

    /**
     * Ends the program as when its process ends: every screen goes, and the connection and login
     * state of the process with them; stored settings stay.
     */
    @After
    public void close() {
        // only the screen on top is resumed; those under it were paused when it opened
        for (boolean top = true; !stack.isEmpty(); top = false) {
            // Each controller is removed before it is torn down, so the stack is empty at the end
            // and a later launch starts from a bare stack.
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            (top ? c.pause() : c).stop().destroy();
        }
        // These are process-wide singletons that outlive the destroyed screens in the same JVM, so
        // they are reset by hand to match a fresh process.
        ak.im.sdk.manager.ConnectionManager.getInstance().resetConnection();
        ak.application.AKApplication.setAppHadLogin(false);
        ak.im.sdk.manager.AKeyManager.getInstance().setSecMode(RuntimeEnvironment.getApplication(), "stop"); // held by the process only
    }

    /**
     * Lets the program go on (up to forty seconds) until the condition holds, for what waits on the
     * server on a slow or loaded machine.
     */
    public Activity until(java.util.function.BooleanSupplier condition) throws Exception {
        // The deadline is fixed once and the condition is checked before each round: a condition
        // that already holds returns at once without following, and at the deadline the loop just
        // ends and top() is returned whether or not the condition held.
        for (long end = System.currentTimeMillis() + 40_000; System.currentTimeMillis() < end && !condition.getAsBoolean(); ) {
            // Each round settles only 4 times, so with the sleep below the condition is checked
            // roughly every 250 ms of real time.
            quick = true;
            follow();
            // The real sleep gives the app's background threads and the server time to answer
            // between rounds.
            Thread.sleep(150);
        }
        return top();
    }

    /** A first start past the guide, with server 10001 chosen: the login form. */
    public Activity loginForm() throws Exception {
        launch();
        // Two swipes left move guide_pager forward two pages before start_use_btn is clicked.
        step("swipe guide_pager left");
        step("swipe guide_pager left");
        step("click start_use_btn");
        step("click tv_server");
        step("type input 10001");
        step("click ensureSearch");
        // The server search answers through StandInServer, so selectServerTV may show only after
        // several rounds.
        until(() -> top().findViewById(ak.im.R.id.selectServerTV).isShown());
        return step("click selectServerTV");
    }

    /** Types the account and password on the login form and logs in. */
    public Activity login(String account, String password) throws Exception {
        step("type accountInput " + account);
        step("type passwordInput " + password);
        return step("click btn_login");
    }

    /** A first start, logged in as account: the main screen. */
    public Activity loginAs(String account, String password) throws Exception {
        loginForm();
        login(account, password);
        // Login waits on the server, so this polls for up to forty seconds until MainActivity is
        // on top; if it never comes, the caller gets whatever screen is on top.
        return until(() -> top() instanceof app.im.ui.activity.MainActivity);
    }

    /** On the main screen of a first login: secure mode on, the key's passcode 1234 set (entered twice). */
    public Activity secureMode() throws Exception {
        step("click tv_secure_mode");
        // For i = 1..4 this issues "type edittext1 1" through "type edittext4 4", one digit per
        // box, which gives the passcode 1234 that passcode_again repeats.
        for (int i = 1; i <= 4; i++) {
            step("type edittext" + i + " " + i);
        }
        step("click confirm");
        step("type passcode_again 1234");
        return step("click confirm");
    }

    /** Carries out one step; the screen on top after it settled. */
    public Activity step(String step) throws Exception {
        // Splits into at most three words, so the rest of the line stays whole in words[2]:
        // "message alice bob hi there" gives [message, alice, "bob hi there"], which perform
        // splits again.
        String[] words = step.split("\\s+", 3);
        perform(words);
        // typing and paging run on the main thread alone; other steps may wait on the server
        quick = words[0].equals("type") || words[0].equals("swipe");
        report(step);
        return top();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // The intent must name a component; an intent with none fails here with a
        // NullPointerException.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            // The old top is only paused, not stopped; close and follow call stop themselves on
            // the screens below the top.
            stack.get(stack.size() - 1).pause();
        }
        // setup takes the new screen through create, start, resume and visible, so it becomes the
        // one resumed screen.
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** The screen on top, null when none is left (the phone shows its home). */
    public Activity top() {
        // get() is the controller's activity instance; an empty stack means the last screen has
        // finished.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * The view with that id in the dialog on top if one shows, else in the activity on top; with a
     * text, the one of them that shows the text (e.g. a row of a list).
     */
    private View find(String idName, String text) {
        // The id name is looked up in the app's resources first and then in the framework's, so
        // framework ids such as button1 of a system AlertDialog also resolve.
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        if (id == 0) {
            id = top().getResources().getIdentifier(idName, "id", "android");
        }
        Dialog dialog = dialog();
        // A showing dialog is searched first, then a showing popup, then the screen, so a view in
        // a dialog wins over one with the same id underneath.
        View view = dialog != null ? find(dialog.getWindow().getDecorView(), id, text) : null;
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        view = view == null && popup != null && popup.isShowing() ? find(popup.getContentView(), id, text) : view;
        return view != null ? view : find(top().getWindow().getDecorView(), id, text);
    }

    /** The latest dialog while it shows over the screen on top (a dialog shows over its own screen only). */
    private Dialog dialog() {
        // Only the latest dialog is considered; an older one still showing under it is not found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.content.Context owner = dialog != null ? dialog.getContext() : null;
        // A dialog's context may be a wrapper around its activity, so wrappers are unwound until
        // an Activity or a context that is not a wrapper is reached.
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        // A dialog whose context leads to no Activity counts over any screen; one owned by a
        // screen other than the top is ignored.
        return dialog != null && dialog.isShowing() && (!(owner instanceof Activity) || owner == top()) ? dialog : null;
    }

    /** The view once the screen on top shows it (a screen may still be opening on a slow machine). */
    private View await(String idName, String text) throws Exception {
        // Waits up to forty seconds; if the view never shows, the second find returns null and the
        // caller's cast or call then throws.
        until(() -> find(idName, text) != null);
        return find(idName, text);
    }

    /**
     * Searches depth first in child order, parent before children, and returns the first match;
     * with a text, the view must be a TextView whose whole text equals it exactly.
     */
    private static View find(View view, int id, String text) {
        if (view.getId() == id && (text == null || view instanceof TextView && ((TextView) view).getText().toString().equals(text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap goes to the view, or up to the first clickable view around it, as a touch would. */
    private static View target(View view) {
        // Climbs until it reaches a clickable view or the root, and returns the root even when the
        // root is not clickable.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    private void perform(String[] step) throws Exception {
        switch (step[0]) {
            case "click": {
                View view = await(step[1], step.length > 2 ? step[2] : null);
                View row = view;
                // The climb stops below an AdapterView, because a row there takes its click
                // through the list's item-click handling rather than its own.
                while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) {
                    row = (View) row.getParent();
                }
                // Only a non-clickable row directly inside an AdapterView becomes an item click,
                // with its position and the adapter's id for that position.
                if (!row.isClickable() && row.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else {
                    // Otherwise the first clickable view up from the found view takes the click.
                    target(view).performClick();
                }
                break;
            }
            case "longclick": { // the view that takes the touch: a row that takes none leaves it to its list
                View view = await(step[1], step.length > 2 ? step[2] : null);
                // A view that is clickable but not long-clickable also stops the climb, so the
                // long press does not reach a parent.
                while (!view.isLongClickable() && !view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof android.widget.AdapterView)) {
                    view = (View) view.getParent();
                }
                // The list path needs an item long-click listener; the listener is called directly
                // with the row's position and id.
                if (!view.isLongClickable() && !view.isClickable() && view.getParent() instanceof android.widget.AdapterView
                        && ((android.widget.AdapterView<?>) view.getParent()).getOnItemLongClickListener() != null) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
                } else if (view.isLongClickable()) { // a view that takes only clicks hears no long-press
                    view.performLongClick();
                }
                break;
            }
            // Without TEXT the field is cleared with an empty string; the view must be an EditText
            // or the cast throws.
            case "type":
                ((EditText) await(step[1], null)).setText(step.length > 2 ? step[2] : "");
                break;
            // Any word other than done sends IME_ACTION_NEXT; find is used directly, so the field
            // must already show.
            case "ime":
                ((TextView) find(step[1], null)).onEditorAction("done".equals(step[2])
                        ? android.view.inputmethod.EditorInfo.IME_ACTION_DONE : android.view.inputmethod.EditorInfo.IME_ACTION_NEXT);
                break;
            // The code is whatever standin.server.SignupApi last recorded for the PHONE in
            // step[2].
            case "sms":
                ((EditText) find(step[1], null)).setText(standin.server.SignupApi.lastSms(step[2]));
                break;
            case "message": {
                // step[2] is "TO TEXT": "message alice bob hi there" delivers "hi there" from
                // alice to bob; a missing TEXT throws ArrayIndexOutOfBoundsException.
                String[] words = step[2].split("\\s+", 2);
                StandInServer.start().deliver(step[1], words[0], words[1]);
                break;
            }
            case "burn": {
                String[] words = step[2].split("\\s+", 2);
                File file = new File(words[1]);
                // An existing file goes as an attachment with the burn flag true and its kind
                // taken from the extension; any other second word is taken as the burn text.
                if (file.isFile()) { // a picture or a video
                    StandInServer.start().deliverAttachment(step[1], words[0], type(words[1]), file.getName(), java.nio.file.Files.readAllBytes(file.toPath()), true);
                } else {
                    StandInServer.start().deliverBurn(step[1], words[0], words[1]);
                }
                break;
            }
            case "end": {
                // No player runs here, so the listener the view registered is called directly with
                // a null player; if none is registered, nothing happens.
                android.media.MediaPlayer.OnCompletionListener end = shadowOf((android.widget.VideoView) await(step[1], null)).getOnCompletionListener();
                if (end != null) {
                    end.onCompletion(null);
                }
                break;
            }
            case "groupmessage": {
                String[] words = step[2].split("\\s+", 2);
                // step[1] is FROM and words[0] the group, so deliverGroup gets FROM, GROUP, TEXT.
                StandInServer.start().deliverGroup(step[1], words[0], words[1]);
                break;
            }
            case "invite": {
                String[] words = step[2].split("\\s+", 2);
                // The order changes here: inviteToGroup gets GROUP, USER, INVITER.
                StandInServer.start().inviteToGroup(words[0], words[1], step[1]);
                break;
            }
            case "review": {
                // "review bob 7 5,4,3 nice work" gives member bob, id 7, scores [5, 4, 3] and
                // feedback "nice work"; without feedback, words has two entries and null is
                // passed.
                String[] words = step[2].split("\\s+", 3);
                List<Integer> scores = new ArrayList<>();
                // Each comma-separated score must be an integer, or parseInt throws.
                for (String score : words[1].split(",")) scores.add(Integer.parseInt(score));
                StandInServer.start().giveReview(step[1], Long.parseLong(words[0]), scores, words.length > 2 ? words[2] : null);
                break;
            }
            case "call":
                // A fresh random UUID each time, so every call has a new chat id.
                StandInServer.start().sendCallControl(step[1], step[2], "launch_unstablechat", java.util.UUID.randomUUID().toString());
                break;
            case "file":
            case "article": {
                String[] words = step[2].split("\\s+", 2);
                if ("article".equals(step[0])) { // TITLE, or "shareable TITLE" for one that may be shared
                    boolean shareable = words[1].startsWith("shareable ");
                    // "shareable " is ten characters: "bob shareable Weekly news" gives title
                    // "Weekly news" and shareable true, while a plain title is kept whole.
                    StandInServer.start().deliverArticle(step[1], words[0], words[1].substring(shareable ? 10 : 0), shareable);
                    break;
                }
                String type = type(words[1]);
                File file = new File(words[1]);
                // When TO names a group in the server's data, the file goes into that group, sent
                // as from member FROM.
                if (StandInServer.start().data().group(words[0]) != null) { // a member's file in a group
                    StandInServer.start().deliverGroupAttachment(step[1], words[0], type, file.getName(), java.nio.file.Files.readAllBytes(file.toPath()));
                    break;
                }
                // The whole file is read into memory; a missing path throws from readAllBytes.
                StandInServer.start().deliverAttachment(step[1], words[0], type, file.getName(), java.nio.file.Files.readAllBytes(file.toPath()));
                break;
            }
            case "card": { // FROM TO TYPE NAME: a card of a user, group, bot or channel
                // Split without a limit: words[0] is TO, words[1] TYPE and words[2] NAME, so a
                // name with spaces keeps only its first word; the JSON body goes where a file name
                // would, with no bytes.
                String[] words = step[2].split("\\s+");
                StandInServer.start().deliverAttachment(step[1], words[0], "card",
                        "{\"type\":\"" + words[1] + "\",\"userName\":\"" + words[2] + "\"}", null);
                break;
            }
            case "server":
                // Any word other than down starts the XMPP side again.
                if ("down".equals(step[1])) {
                    StandInServer.start().stopXmpp();
                } else {
                    StandInServer.start().startXmpp();
                }
                break;
            case "swipe": {
                ViewPager pager = (ViewPager) find(step[1], null);
                // left moves forward one page (+1) and right moves back one page (-1) from the
                // current item.
                pager.setCurrentItem(pager.getCurrentItem() + ("left".equals(step[2]) ? 1 : -1));
                break;
            }
            case "scroll": { // to the list's end
                android.widget.AbsListView list = (android.widget.AbsListView) find(step[1], null);
                // Selects the last position of the list; an empty list passes -1.
                list.setSelection(list.getCount() - 1);
                break;
            }
            case "back":
                // the key itself, so a screen that handles the back key (onKeyDown) sees it
                top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                break;
            case "start": {
                // The class name is taken in the app's own package, and every extra is passed as a
                // String.
                Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), step[1]);
                if (step.length > 2) {
                    for (String pair : step[2].split("\\s+")) {
                        // Splits at the first '=', so "url=a=b" gives key url and value a=b; a
                        // pair without '=' throws from substring.
                        intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                    }
                }
                open(intent);
                break;
            }
            case "view":
            case "share": {
                // view takes a URL in step[1]; share takes the MIME type in step[1] and TEXT or
                // PATH in step[2].
                Intent intent = "view".equals(step[0]) ? new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(step[1]))
                        : new Intent(Intent.ACTION_SEND).setType(step[1]);
                if ("share".equals(step[0])) {
                    File file = new File(step[2]);
                    if (file.isFile()) { // the other app's file, kept on the phone's shared storage
                        // The copy replaces an earlier file of the same name, and the intent
                        // carries a file: Uri to the copy.
                        File shared = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), file.getName());
                        shared.getParentFile().mkdirs();
                        java.nio.file.Files.copy(file.toPath(), shared.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                        intent.putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(shared));
                    } else {
                        intent.putExtra(Intent.EXTRA_TEXT, step[2]);
                    }
                }
                // MATCH_DEFAULT_ONLY accepts only filters with the DEFAULT category; when nothing
                // matches, activityInfo is read from null and the step throws.
                android.content.pm.ActivityInfo to = RuntimeEnvironment.getApplication().getPackageManager()
                        .resolveActivity(intent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
                intent.setClassName(to.packageName, to.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // a running instance hears it (onNewIntent) if its launch mode says so (singleTop: only on top), else a new one opens
                int at = -1;
                // at ends as the highest stack index of a screen of that class, or -1 when there
                // is none.
                for (int i = 0; i < stack.size(); i++) {
                    at = stack.get(i).get().getClass().getName().equals(to.name) ? i : at;
                }
                // singleTop: only an instance on top receives the intent; singleTask and
                // singleInstance: any instance, the uppermost; standard (LAUNCH_MULTIPLE): always
                // a new screen. For example, singleTop with its instance under another screen
                // opens a second one.
                if (to.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP ? at == stack.size() - 1
                        : to.launchMode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE && at >= 0) {
                    // newIntent delivers onNewIntent to the running instance without opening a
                    // screen.
                    stack.get(at).newIntent(intent);
                } else {
                    open(intent);
                }
                break;
            }
            case "pick": { // the system's picker answers the last request with that file
                // Runs follow first, so a request made by the previous step is recorded in picker
                // before it is answered.
                follow();
                Object[] asked = picker;
                // Cleared so each request is answered once; a pick with no pending request reads
                // asked[0] from null and throws.
                picker = null;
                // The answer is RESULT_OK with a file: Uri of PATH, sent to the screen and request
                // code that asked.
                shadowOf((Activity) asked[0]).callOnActivityResult((Integer) asked[1], Activity.RESULT_OK,
                        new Intent().setData(android.net.Uri.fromFile(new File(step[1]))));
                break;
            }
            case "crop": { // the system's crop screen answers the app's last crop request: the picture at the size asked
                follow();
                Intent crop = null;
                // outside is oldest first, so the last crop intent wins; with none, crop stays
                // null and the step throws.
                for (Intent asked : outside) crop = "com.android.camera.action.CROP".equals(asked.getAction()) ? asked : crop;
                Bitmap picture = android.graphics.BitmapFactory.decodeStream(top().getContentResolver().openInputStream(crop.getData()));
                try (FileOutputStream out = new FileOutputStream(crop.<android.net.Uri>getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT).getPath())) {
                    // outputX and outputY default to 250 each; the scaled picture is written as
                    // JPEG at quality 90 to the EXTRA_OUTPUT path, replacing what was there.
                    Bitmap.createScaledBitmap(picture, crop.getIntExtra("outputX", 250), crop.getIntExtra("outputY", 250), true)
                            .compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                // receiveResult matches the crop intent to the request code the top screen used
                // when it started it.
                shadowOf(top()).receiveResult(crop, Activity.RESULT_OK, new Intent());
                break;
            }
            // Nothing to do here: report after every step prints and draws, and NAME only names
            // the PNG.
            case "shot":
                break;
            case "press":
                ak.im.module.ABKey.press();
                break;
            case "grant":
                // step[1] is the bare name: "grant CAMERA" grants android.permission.CAMERA.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + step[1]);
                break;
            case "restart":
                // launched stays true, so this launch does not stop StandInServer first.
                close();
                launch();
                break;
            default:
                // An unknown first word ends the walk with this exception.
                throw new IllegalArgumentException("unknown step " + step[0]);
        }
    }

    /** The kind of message a file makes, by its name: image, video, audio or file. */
    private static String type(String path) {
        // The whole path must end in a lowercase extension: a.png is an image, while a.PNG or
        // a.jpeg is a file.
        return path.matches(".*\\.(png|jpg|gif)") ? "image" : path.endsWith(".mp4") ? "video" : path.endsWith(".amr") ? "audio" : "file";
    }

    /** Lets the app's threads and timers run: real time for background work, clock time for the main looper. */
    private void settle() throws Exception {
        // A full settle is 40 rounds of 25 ms real sleep and 100 ms of looper clock, about 1 s
        // real and 4 s clock; quick starts at 36, so 4 rounds, about 0.1 s real and 0.4 s clock.
        for (int i = quick ? 36 : 0; i < 40; i++) {
            Thread.sleep(25);
            // idleFor advances the main looper's clock and runs the tasks and timers that fall
            // due; the sleep before it gives real threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void report(String step) throws Exception {
        // follow runs even when nothing is printed, so stack keeps up with the app's screens.
        follow();
        if (print) {
            print(step);
        }
    }

    /**
     * Opens what the screen on top started and closes the screens that finished, handing their
     * results back, until nothing changes.
     */
    private void follow() throws Exception {
        // The app runs for a while first, so the starts and finishes caused by the last step have
        // happened.
        settle();
        boolean changed = true;
        // Each pass handles one change, then settles and looks again; the loop ends after a pass
        // with no change or when no screen is left.
        while (changed && !stack.isEmpty()) {
            changed = false;
            Activity caller = top();
            // A started service is created and given one start command (flags 0, start id 1); one
            // without a component is taken off the queue and dropped. A service start alone does
            // not set changed.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                // Android creates a started service
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service)
                        .create().startCommand(0, 1);
            }
            // Starts made by the top screen come first, then those made through the application
            // context.
            Intent next = shadowOf(caller).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // An intent with no component or with a component of another package stands for a
            // screen outside the app.
            if (next != null && (next.getComponent() == null || !next.getComponent().getPackageName().equals(caller.getPackageName()))) {
                // a screen of the system or of another app (permission request, settings, dialer, SMS, a viewer): kept, not opened
                outside.add(next);
                ShadowActivity.IntentForResult asked = shadowOf(caller).peekNextStartedActivityForResult();
                // A matching for-result record is consumed so it is not paired with a later start;
                // only GET_CONTENT and PICK requests are kept for pick.
                if (asked != null && asked.intent.filterEquals(next)) {
                    shadowOf(caller).getNextStartedActivityForResult();
                    if (Intent.ACTION_GET_CONTENT.equals(next.getAction()) || Intent.ACTION_PICK.equals(next.getAction())) {
                        picker = new Object[]{caller, asked.requestCode};
                    }
                }
                if (print) {
                    System.out.println("   [outside] " + next.getAction() + " " + next.getDataString());
                }
                changed = true;
            } else if (next != null) {
                // The record is peeked and the caller's controller taken before open pushes the
                // new one, because resultTo is keyed by the new top.
                ShadowActivity.IntentForResult forResult = shadowOf(caller).peekNextStartedActivityForResult();
                ActivityController<? extends Activity> callerController = stack.get(stack.size() - 1);
                open(next);
                if (forResult != null && forResult.intent.filterEquals(next)) {
                    shadowOf(caller).getNextStartedActivityForResult();
                    // Only a start that matches the caller's for-result record gets its result
                    // delivered when it finishes.
                    resultTo.put(stack.get(stack.size() - 1), new Object[]{callerController, forResult.requestCode});
                }
                changed = true;
            } else if (finished() >= 0) {
                // a finished screen goes wherever it stands; only the one on top was resumed
                int at = finished();
                boolean onTop = at == stack.size() - 1;
                ActivityController<? extends Activity> done = stack.remove(at);
                (onTop ? done.pause() : done).stop().destroy();
                Object[] to = resultTo.remove(done);
                if (to != null) {
                    // The finished screen's result code and data go back to the caller's
                    // onActivityResult with its request code, even when the screen set no result.
                    shadowOf(((ActivityController<?>) to[0]).get()).callOnActivityResult((Integer) to[1],
                            shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                }
                changed = true;
                if (!onTop || stack.isEmpty()) {
                    continue; // nothing shown changed (or no screen is left): no need to let the app run first
                }
                // A finished top uncovers the screen under it, which is resumed.
                stack.get(stack.size() - 1).resume();
            }
            if (changed) {
                // The app runs after each change, so the next pass sees what the new or uncovered
                // screen started.
                settle();
            }
        }
    }

    /** Where the uppermost finished screen stands in the stack, or -1 when none has finished. */
    private int finished() {
        // Searches from the top down, so the uppermost finishing screen is removed first and the
        // others are found on later passes.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                return i;
            }
        }
        return -1;
    }

    private void print(String step) throws Exception {
        Activity activity = top();
        // With no screen left there is nothing to draw, and shots is not advanced.
        if (activity == null) {
            System.out.println("== " + step + " -> no screen left (the phone shows its home)");
            return;
        }
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        collect(root, texts);
        Dialog dialog = dialog();
        if (dialog != null) {
            texts.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), texts);
            // When a dialog shows, the PNG shows its window alone, while its texts come after the
            // screen's under [dialog].
            root = dialog.getWindow().getDecorView();
        }
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            texts.add("[popup]");
            // A popup's texts are listed, but its window is not drawn into the PNG.
            collect(popup.getContentView(), texts);
        }
        for (android.app.Notification n : shadowOf((android.app.NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // The set compares by identity, so each Notification object prints once; a new object
            // posted later prints again.
            if (notified.add(n)) {
                texts.add("[notification] " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            texts.add("[toast] " + toast);
            // Only the latest toast is read, and reset clears it so the next step does not print
            // it again.
            ShadowToast.reset();
        }
        // A two-digit counter, then the step with each run of other characters turned into one
        // underscore: shot 3 of "click btn_login" gives 03-click_btn_login.
        String name = String.format("%02d-%s", shots++, step.replaceAll("[^A-Za-z0-9_]+", "_"));
        System.out.println("== " + step + " -> " + activity.getClass().getSimpleName() + " (target/screens/" + name + ".png)");
        for (String text : texts) {
            System.out.println("   " + text);
        }
        shot(root, name);
    }

    private static void collect(View view, List<String> texts) {
        // INVISIBLE and GONE both keep the view and all of its children out of the list.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            boolean secret = tv.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod;
            // Password fields print one bullet per character, and an empty field prints its hint
            // in parentheses; a field with neither is left out. Buttons and EditTexts are
            // TextViews too.
            String text = tv.getText().length() > 0 ? (secret ? tv.getText().toString().replaceAll(".", "•") : tv.getText().toString())
                    : tv.getHint() != null ? "(" + tv.getHint() + ")" : "";
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void shot(View root, String name) throws Exception {
        // A root that was never laid out has width or height 0 and falls back to 480 by 800.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        // Measured and laid out at exactly that size before drawing, so the picture is w by h.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // A file with the same name is overwritten.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
