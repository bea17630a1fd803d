package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrevo.mystock.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as a person would: starts the stub servers, launches the manifest's launcher
 * activity under Robolectric, then types, taps and reads the screen by view id name. Network
 * replies arrive on other threads, so waiting pumps the main looper until a condition holds.
 */
public final class AppDriver {
    public StubServer stub;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public static AppDriver start() throws Exception {
        AppDriver driver = new AppDriver();
        driver.stub = StubServer.start();
        // Each start is a fresh install: the settings singleton would keep an earlier run's preferences.
        app.date.SettingsStore.instance = null;
        // On a device the first WebView allows CookieSyncManager.getInstance(); Robolectric's
        // WebView does not, so the host does it here.
        android.webkit.CookieSyncManager.createInstance(org.robolectric.RuntimeEnvironment.getApplication());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.zenrevo.mystock", MainActivity.class.getName());
        driver.controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        driver.activity = driver.controller.get();
        driver.idle();
        return driver;
    }

    public void stop() throws Exception {
        try {
            controller.pause().stop().destroy();
            idle();
        } finally {
            stub.shutdown();
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pumps the main looper until the condition holds; false when it has not within the time. */
    public boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis() - 20;
        while (true) {
            // The app's clock (SystemClock, delayed messages) moves by the real time since the previous pass.
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public void pause(long millis) {
        waitUntil(() -> false, millis);
    }

    /** Logs in as a person does, in two steps, and waits for the dashboard; false when it does not open. */
    public boolean login(String user, String password) {
        pause(1100);
        type("login_userID", user);
        click("login_btn");
        waitUntil(() -> view("login_password").isShown(), 5000);
        pause(1100);
        type("login_password", password);
        click("login_btn");
        return waitUntil(() -> screen().contains("Dashboard"), 8000);
    }

    /** The screen on top of the activity's stack. */
    public androidx.fragment.app.Fragment top() {
        return activity.fragmentStack.lastElement();
    }

    /** Searches from the toolbar and opens the first result's stock page; false when it does not open. */
    public boolean openStock(String query) {
        click("btnSearch");
        type("txt_search", query);
        if (!waitUntil(() -> view("resultList").isShown(), 5000)) {
            return false;
        }
        clickRow("resultList", 0);
        return waitUntil(() -> top() instanceof com.zenrevo.mystock.fragment.StockFragment, 3000);
    }

    /** Opens the classic menu and taps the entry with that title. */
    public void openMenu(String title) {
        pause(1100);
        click("iconMenu");
        clickText(view("menu_frame"), title);
    }

    public int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The shown view with that id name, looked for in the open dialog first, then in the activity. */
    public View view(String name) {
        Dialog dialog = openDialog();
        if (dialog != null) {
            View v = dialog.findViewById(id(name));
            if (v != null) {
                return v;
            }
        }
        return activity.findViewById(id(name));
    }

    public void type(String name, String text) {
        EditText field = (EditText) view(name);
        field.requestFocus();
        field.setText(text);
        idle();
    }

    public void click(String name) {
        View v = view(name);
        if (v == null) {
            throw new IllegalArgumentException("No view " + name + " on the screen");
        }
        v.performClick();
        idle();
    }

    /** Taps the row at that position of the shown list with that id name. */
    public void clickRow(String name, int position) {
        android.widget.ListView list = (android.widget.ListView) view(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The open dialog's shown window, or else the activity's. */
    private Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View shownRoot() {
        Dialog dialog = openDialog();
        return (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView();
    }

    public void clickText(String text) {
        clickText(shownRoot(), text);
    }

    /** Taps the text shown in that view: a list or grid row by its position, else the clickable view holding it. */
    public void clickText(View root, String text) {
        if (clickRow(root, text)) {
            idle();
            return;
        }
        View v = find(root, text);
        if (v == null) {
            throw new IllegalArgumentException("No text " + text + " on the screen");
        }
        tap(v);
    }

    /** Taps the view where it stands: the clickable view holding it. */
    public void tap(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** Taps the row of a shown list or grid whose view shows the text, scrolled into view or not. */
    private static boolean clickRow(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) view).getAdapter() != null) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                View hit = find(row, text);
                if (hit != null) {
                    if (list.getOnItemClickListener() != null) {
                        list.performItemClick(row, i, list.getItemIdAtPosition(i));
                        return true;
                    }
                    // A row that handles its own taps: the clickable view around the text.
                    while (!hit.isClickable() && hit != row) {
                        hit = (View) hit.getParent();
                    }
                    hit.performClick();
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickRow(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The shown view with that text, in the open dialog or else the activity; null when there is none. */
    public View find(String text) {
        return find(shownRoot(), text);
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a person would see: the open dialog's, or else the activity's shown views. */
    public List<String> screen() {
        List<String> texts = new ArrayList<>();
        collect(shownRoot(), texts);
        if (openDialog() != null) {
            texts.add(0, "[dialog]");
        }
        return texts;
    }

    public String screenText() {
        return String.join(" | ", screen());
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            CharSequence text = t.getText();
            if (text.length() == 0 && t.getHint() != null) {
                text = "<" + t.getHint() + ">";
            }
            if (text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Runs a script of steps separated by ';': type:viewId=text, click:viewId, wait:millis,
     * print. The screen is printed after the last step.
     */
    public void run(String steps) {
        if (steps != null) {
            for (String step : steps.split(";")) {
                step = step.trim();
                if (step.startsWith("type:")) {
                    String[] p = step.substring(5).split("=", 2);
                    type(p[0], p[1]);
                } else if (step.startsWith("click:")) {
                    click(step.substring(6));
                } else if (step.startsWith("wait:")) {
                    pause(Long.parseLong(step.substring(5)));
                } else if (step.equals("print")) {
                    System.out.println(screenText());
                }
            }
        }
        System.out.println(screenText());
    }
}
