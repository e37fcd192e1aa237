// Rewrites the android.support references of pre-AndroidX library classes to their AndroidX names, in place
// (what AGP's jetifier does). usage: java -cp asm.jar:asm-commons.jar Jetify.java <classes dir>
import java.io.IOException;
import java.nio.file.*;
import java.util.Map;
import java.util.stream.Stream;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Rewrites every .class file under one directory in place, replacing android.support type names
 * with their AndroidX or Material names by prefix, using ASM to re-emit each class with the new
 * names.
 */
public class Jetify {
    /**
     * Keys are internal names with slashes, and a key ending in "/" maps a whole package. A full
     * class-name key overrides its package entry because map() picks the longest match.
     */
    static final Map<String, String> PREFIXES = Map.ofEntries(
        Map.entry("android/support/annotation/", "androidx/annotation/"),
        Map.entry("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
        Map.entry("android/support/v4/view/", "androidx/core/view/"),
        Map.entry("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"),
        Map.entry("android/support/v4/content/", "androidx/core/content/"),
        Map.entry("android/support/v4/app/", "androidx/fragment/app/"),
        Map.entry("android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat"),
        Map.entry("android/support/v4/app/ActivityOptionsCompat", "androidx/core/app/ActivityOptionsCompat"),
        Map.entry("android/support/v4/app/AlarmManagerCompat", "androidx/core/app/AlarmManagerCompat"),
        Map.entry("android/support/v4/app/AppOpsManagerCompat", "androidx/core/app/AppOpsManagerCompat"),
        Map.entry("android/support/v4/app/BundleCompat", "androidx/core/app/BundleCompat"),
        Map.entry("android/support/v4/app/NotificationCompat", "androidx/core/app/NotificationCompat"),
        Map.entry("android/support/v4/app/NotificationManagerCompat", "androidx/core/app/NotificationManagerCompat"),
        Map.entry("android/support/v4/app/ServiceCompat", "androidx/core/app/ServiceCompat"),
        Map.entry("android/support/v4/app/ShareCompat", "androidx/core/app/ShareCompat"),
        Map.entry("android/support/v4/app/NavUtils", "androidx/core/app/NavUtils"),
        Map.entry("android/support/v4/app/TaskStackBuilder", "androidx/core/app/TaskStackBuilder"),
        Map.entry("android/support/v4/app/RemoteInput", "androidx/core/app/RemoteInput"),
        Map.entry("android/support/v4/app/JobIntentService", "androidx/core/app/JobIntentService"),
        Map.entry("android/support/v4/app/SharedElementCallback", "androidx/core/app/SharedElementCallback"),
        Map.entry("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"),
        Map.entry("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"),
        Map.entry("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"));

    /**
     * Longest matching key wins, whatever the map's order. For example,
     * "android/support/v4/app/NotificationCompat$Builder" matches both the v4/app package key and
     * the NotificationCompat key. The longer key wins and gives
     * "androidx/core/app/NotificationCompat$Builder".
     */
    static String map(String name) {
        String best = null;
        for (String prefix : PREFIXES.keySet())
            if (name.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        // With no match the name is returned unchanged. No target starts with "android/support/",
        // so a second run over the same classes changes nothing.
        return best == null ? name : PREFIXES.get(best) + name.substring(best.length());
    }

    /**
     * args[0] is the root directory; it is walked recursively.
     */
    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override public String map(String internalName) { return Jetify.map(internalName); }
        };
        try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
            // The method-reference cast turns the stream into an Iterable so a for loop can
            // consume it lazily, while try-with-resources closes the directory walk.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassReader reader = new ClassReader(Files.readAllBytes(file));
                // Flags 0 mean ASM does not recompute frames or max stack sizes; the visited
                // values are written with their type names remapped.
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassRemapper(writer, remapper), 0);
                Files.write(file, writer.toByteArray());
            }
        }
    }
}
