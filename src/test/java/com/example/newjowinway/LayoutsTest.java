/*
 * Checks that every layout XML under the main resource folder inflates, and that each Java
 * source's id lookups resolve in the layouts that source names. It inflates every layout once,
 * then scans each source with three regexes: one for the layouts it names, and two for the ids it
 * looks up together with the class each lookup expects. Each id is then searched in the inflated
 * roots. A root matches when the view's class, or any of its superclasses, has the expected simple
 * name. Mismatches are gathered into one list, so a single failure reports all of them.
 */
package com.example.newjowinway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every layout inflates, and every id a source file looks up (a findViewById, with its cast, or an
 * {@code @ViewInject} field) is found, as the class the code expects, in a layout that file names.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * The lookbehind skips android.R.layout references, because they are not fields of the app's
     * R.layout, so getField would throw on them.
     */
    private static final Pattern LAYOUT = Pattern.compile("(?<!android\\.)R\\.layout\\.(\\w+)");
    /**
     * The optional cast may be followed by a receiver chain such as "root." or "getView()." before
     * findViewById. For example, "(Button) root.findViewById(R.id.ok)" gives type Button and id
     * ok. Without a cast, the type group is null.
     */
    private static final Pattern CAST = Pattern.compile(
            "(?:\\(\\s*(?<type>[A-Z]\\w*)\\s*\\)\\s*(?:[\\w.()\\s]*?\\.\\s*)?)?findViewById\\(\\s*R\\.id\\.(?<id>\\w+)\\s*\\)");
    private static final Pattern INJECT = Pattern.compile("@ViewInject\\s*\\([^)]*?R\\.id\\.(?<id>\\w+)[^)]*\\)"
            + "(?:\\s*//[^\\n]*)*\\s*(?:(?:private|public|protected|static|final)\\s+)*(?<type>[A-Z]\\w*)");

    /** Views a class finds in another class's layout: its ticket tab, its parent, its adapter's rows. */
    private static final Map<String, String> ELSEWHERE = Map.of("MainActivity.java", "main_body_ticket",
            "YueZCActivity.java", "activity_main", "ChoosePassenger.java", "chooseqpr_item");

    @Test
    public void everyLayoutInflatesWithTheViewsItsCodeLooksUp() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(Robolectric.buildActivity(Activity.class).setup().get());
        // The path is relative, so it resolves against the working directory the tests run in.
        File[] layouts = new File("src/main/res/layout").listFiles();
        assertTrue(layouts.length > 0);
        for (File xml : layouts) {
            // Stripping ".xml" leaves the R.layout field name. A layout that fails to inflate
            // throws here and fails the test before any source is scanned.
            inflate(inflater, xml.getName().replace(".xml", ""));
        }

        List<String> faults = new ArrayList<>();
        List<Path> sources;
        try (Stream<Path> walk = Files.walk(Paths.get("src/main/java"))) {
            sources = walk.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
        for (Path source : sources) {
            String name = source.getFileName().toString();
            // Appending " R.layout.<name>" lets the LAYOUT matcher pick up the extra layout for
            // the files in ELSEWHERE. Other files add no match, because the pattern needs at least
            // one word character after the dot.
            String text = Files.readString(source) + " R.layout." + ELSEWHERE.getOrDefault(name, "");
            List<View> roots = new ArrayList<>();
            for (Matcher m = LAYOUT.matcher(text); m.find(); ) {
                // A layout named twice is inflated twice; the duplicate root changes no result.
                roots.add(inflate(inflater, m.group(1)));
            }
            for (Pattern lookup : new Pattern[] {CAST, INJECT}) {
                for (Matcher m = lookup.matcher(text); m.find(); ) {
                    // An uncast lookup only needs some view with the id, since every view's class
                    // chain reaches View.
                    String type = m.group("type") == null ? "View" : m.group("type");
                    // An id missing from R.id makes getField throw, which fails the test outright
                    // instead of adding a fault.
                    if (!found(roots, R.id.class.getField(m.group("id")).getInt(null), type)) {
                        faults.add(name + ": " + m.group("id") + " as " + type);
                    }
                }
            }
        }
        // Comparing against "[]" puts every fault in the failure message.
        assertEquals("ids missing or of another class", "[]", faults.toString());
    }

    private static View inflate(LayoutInflater inflater, String layout) throws Exception {
        // Passing a FrameLayout parent with attachToRoot false lets the root's layout attributes
        // resolve, while the layout's own root is still returned.
        return inflater.inflate(R.layout.class.getField(layout).getInt(null),
                new FrameLayout(inflater.getContext()), false);
    }

    /** Whether some root holds a view with this id whose class (or a superclass) is named type. */
    private static boolean found(List<View> roots, int id, String type) {
        // The root's own findViewById also matches the root itself.
        for (View root : roots) {
            View view = root.findViewById(id);
            // Walking the superclasses lets, for example, an EditText satisfy a lookup cast to
            // TextView.
            for (Class<?> c = view == null ? null : view.getClass(); c != null; c = c.getSuperclass()) {
                if (c.getSimpleName().equals(type)) return true;
            }
        }
        return false;
    }
}
