package com.sydemex.petrometer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way Android would: the launcher activity from the manifest first, then every activity
 * that the current one starts; a finished activity hands its result back to the one that started it.
 * Steps name views by their id: click:id, tick:id, type:id=text, page:id=n, item:id=n, back; or by their text:
 * tap:text (on a shown dialog or popup first, else on the screen).
 */
public class AppDriver {
    /**
     * stack and requests run in step: requests at index i is the intent that started stack[i] for
     * a result, or null.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> requests = new ArrayList<>();
    /** intents for other apps (mail, browser, market), which the driver does not follow */
    public final List<Intent> external = new ArrayList<>();

    public AppDriver() {
        // background tasks (AsyncTask) run at once, so that each step's work is done when the step returns
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public AppDriver launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.sydemex.petrometer");
        start(launcher, null);
        return settle();
    }

    public AppDriver start(Intent intent, Intent request) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // CLEAR_TASK empties the whole stack; CLEAR_TOP clears only when an activity of the
            // same class is already on it.
            boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            // Walks top down, so remove(i) never shifts an index still to visit. Finishing
            // activities are dropped too.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                // E.g. stack [Main, List, Detail] and a CLEAR_TOP start of List: Detail and List
                // go, Main stays, then a new List is pushed.
                boolean cleared = clearTask || (clearTop && stack.subList(0, i + 1).stream().anyMatch(c -> c.get().getClass() == cls));
                if (a.isFinishing() || cleared) {
                    stack.remove(i).pause().stop().destroy();
                    requests.remove(i);
                }
            }
            // setup() takes the new activity through create, start and resume, so it is on screen
            // when start returns.
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            requests.add(request);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    /** Lets queued work run, follows started activities and pops finished ones. */
    public AppDriver settle() {
        // At most 50 rounds, so activities that keep starting others cannot loop forever.
        for (int round = 0; round < 50; round++) {
            // 50 ms of main looper time each round lets posted and delayed work run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ShadowActivity top = shadowOf(current());
            ShadowActivity.IntentForResult forResult = top.getNextStartedActivityForResult();
            // every start is logged in both queues: take it from both, so that it starts once
            Intent started = top.getNextStartedActivity();
            if (forResult != null) started = forResult.intent;
            if (started != null && started.getComponent() != null) {
                // A negative request code is a plain start, so no result is routed back.
                start(started, forResult != null && forResult.requestCode >= 0 ? started : null);
                continue;
            }
            // No component means an implicit intent for another app; it is recorded, not started.
            if (started != null) {
                external.add(started);
                continue;
            }
            // The root activity is never popped, so a finished launcher stays current.
            if (current().isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                Intent request = requests.remove(requests.size() - 1);
                ShadowActivity doneShadow = shadowOf(done.get());
                done.pause().stop().destroy();
                if (request != null) {
                    // The result reaches the caller before it resumes, as on Android.
                    shadowOf(current()).receiveResult(request, doneShadow.getResultCode(), doneShadow.getResultIntent());
                }
                stack.get(stack.size() - 1).restart().start().resume();
                continue;
            }
            return this;
        }
        return this;
    }

    /** Settles until the condition holds, for work that background threads finish; gives up after 10 s. */
    public AppDriver await(java.util.function.BooleanSupplier condition) {
        // 200 rounds of 50 ms sleep give the 10 s limit. The driver returns without failing if the
        // condition never holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            settle();
        }
        return this;
    }

    public View find(String idName) {
        Activity a = current();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = a.getWindow().getDecorView().findViewById(id);
        if (v == null) {
            throw new IllegalStateException("no view " + idName + " on " + a.getClass().getSimpleName());
        }
        return v;
    }

    public AppDriver click(String id) { find(id).performClick(); return settle(); }

    public AppDriver tick(String id) { ((CompoundButton) find(id)).setChecked(true); return settle(); }

    public AppDriver type(String id, String text) { ((TextView) find(id)).setText(text); return settle(); }

    public AppDriver item(String id, int position) {
        AdapterView<?> list = (AdapterView<?>) find(id);
        // The adapter builds a fresh row for the click, so the item need not be on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        return settle();
    }

    public AppDriver page(String id, int page) {
        try {
            View pager = find(id);
            pager.getClass().getMethod("setCurrentItem", int.class).invoke(pager, page);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return settle();
    }

    public AppDriver back() { current().onBackPressed(); return settle(); }

    /** Recreates the current activity from its saved state, as turning the phone does. */
    public AppDriver recreate() { stack.get(stack.size() - 1).recreate(); return settle(); }

    /** The window shown over the screen: a dialog, else a popup (a spinner's list, a menu), else null. */
    public View shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A showing dialog wins over a popup.
        if (d != null && d.isShowing()) return d.getWindow().getDecorView();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p.getContentView().getRootView() : null;
    }

    /** Taps the visible view showing this text, on a shown dialog or popup first, else on the screen; a list's row through its list. */
    public AppDriver tap(String text) {
        View v = shown() != null ? withText(shown(), text) : null;
        if (v == null) v = withText(current().getWindow().getDecorView(), text);
        if (v == null) throw new IllegalStateException("no view \"" + text + "\" on " + current().getClass().getSimpleName());
        View row = v;
        while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AbsListView)) row = (View) row.getParent();
        if (!row.isClickable() && row.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) row.getParent();
            list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        } else {
            (row.isClickable() ? row : v).performClick();
        }
        return settle();
    }

    private static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // Matches only the whole text. The first visible match in depth-first order wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Runs steps such as "tick:checkbox_accept page:viewPager=2 click:start_button". */
    public AppDriver run(String steps) {
        // Splits at ';' or at spaces before the next verb: "type:title=Oil change click:ok" gives
        // two steps and keeps the typed space.
        for (String step : steps.trim().split("\\s*;\\s*|\\s+(?=[a-z]+:|back\\b)")) {
            if (step.isEmpty()) continue;
            String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            // Only the first '=' splits, so a typed value may contain more.
            String id = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
            String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
            switch (verb) {
                case "click": click(id); break;
                case "tick": tick(id); break;
                case "type": type(id, value); break;
                case "page": page(id, Integer.parseInt(value)); break;
                case "item": item(id, Integer.parseInt(value)); break;
                case "back": back(); break;
                case "tap": tap(arg); break;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
        }
        return this;
    }

    /** The visible views of the current screen, one a line: class, #id and text. */
    public String screen() {
        StringBuilder out = new StringBuilder(current().getClass().getSimpleName()).append('\n');
        dump(current().getWindow().getDecorView(), 1, out);
        if (shown() != null) dump(shown(), 1, out.append("Dialog or popup\n"));
        return out.toString();
    }

    private void dump(View v, int depth, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder();
        // A top byte of 0x7f marks the app's own resource ids, so framework ids are left out.
        if (v.getId() != View.NO_ID && v.getId() >>> 24 == 0x7f) {
            line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
        }
        if (v instanceof CompoundButton) line.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        // A view with no app id, box or text gets no line, but its children are still listed.
        if (line.length() > 0) {
            out.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(line).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, out);
        }
    }

    /** Draws the current screen into a PNG (needs @GraphicsMode(NATIVE)). */
    public void savePng(String path) throws IOException {
        View decor = current().getWindow().getDecorView();
        int w = decor.getResources().getDisplayMetrics().widthPixels;
        int h = decor.getResources().getDisplayMetrics().heightPixels;
        // Measured and laid out to the full display size first, so the drawing has real bounds.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream file = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }
}
