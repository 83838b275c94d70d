package com.example.newjowinway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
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
 * Every layout inflates, and every id a source file looks up (a cast findViewById or an
 * {@code @ViewInject} field) is found, as the class the code expects, in a layout that file names.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    private static final Pattern LAYOUT = Pattern.compile("(?<!android\\.)R\\.layout\\.(\\w+)");
    private static final Pattern CAST = Pattern.compile(
            "\\(\\s*([A-Z]\\w*)\\s*\\)\\s*(?:[\\w.()]*?\\s*\\.\\s*)?findViewById\\(\\s*R\\.id\\.(\\w+)\\s*\\)");
    private static final Pattern INJECT = Pattern.compile("@ViewInject\\s*\\([^)]*?R\\.id\\.(\\w+)[^)]*\\)"
            + "(?:\\s*//[^\\n]*)*\\s*(?:(?:private|public|protected|static|final)\\s+)*([A-Z]\\w*)");

    /** Views a class finds in another class's layout: its ticket tab, its parent, its adapter's rows. */
    private static final Map<String, String> ELSEWHERE = Map.of("MainActivity.java", "main_body_ticket",
            "YueZCActivity.java", "activity_main", "ChoosePassenger.java", "chooseqpr_item");

    @Test
    public void everyLayoutInflatesWithTheViewsItsCodeLooksUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        File[] layouts = new File("src/main/res/layout").listFiles();
        assertTrue(layouts.length > 0);
        for (File xml : layouts) {
            String name = xml.getName().replace(".xml", "");
            System.out.println("LAYOUT " + name);
            inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), false);
        }

        List<String> faults = new ArrayList<>();
        List<File> sources;
        try (Stream<java.nio.file.Path> walk = Files.walk(new File("src/main/java").toPath())) {
            sources = walk.filter(p -> p.toString().endsWith(".java")).map(java.nio.file.Path::toFile)
                    .collect(Collectors.toList());
        }
        for (File source : sources) {
            String text = new String(Files.readAllBytes(source.toPath()), "UTF-8");
            List<View> roots = new ArrayList<>();
            String extra = ELSEWHERE.get(source.getName());
            if (extra != null) text += "R.layout." + extra;
            for (Matcher m = LAYOUT.matcher(text); m.find(); ) {
                roots.add(inflater.inflate(R.layout.class.getField(m.group(1)).getInt(null),
                        new FrameLayout(activity), false));
            }
            for (Pattern lookup : new Pattern[] {CAST, INJECT}) {
                for (Matcher m = lookup.matcher(text); m.find(); ) {
                    boolean cast = lookup == CAST;
                    String type = m.group(cast ? 1 : 2), id = m.group(cast ? 2 : 1);
                    if (!found(roots, R.id.class.getField(id).getInt(null), type)) {
                        faults.add(source.getName() + ": " + id + " as " + type);
                    }
                }
            }
        }
        assertEquals("ids missing or of another class", "[]", faults.toString());
    }

    /** Whether some root holds a view with this id whose class (or a superclass) is named type. */
    private static boolean found(List<View> roots, int id, String type) {
        for (View root : roots) {
            View view = root.findViewById(id);
            for (Class<?> c = view == null ? null : view.getClass(); c != null; c = c.getSuperclass()) {
                if (c.getSimpleName().equals(type)) return true;
            }
        }
        return false;
    }
}
