// Rewrites the android.support references of pre-AndroidX library classes to their AndroidX names, in place
// (what AGP's jetifier does). usage: java -cp asm.jar:asm-commons.jar Jetify.java <classes dir>
import java.io.IOException;
import java.nio.file.*;
import java.util.Map;
import java.util.stream.Stream;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

public class Jetify {
    static final Map<String, String> PREFIXES = Map.of(
        "android/support/annotation/", "androidx/annotation/",
        "android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager",
        "android/support/v4/view/", "androidx/core/view/",
        "android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView",
        "android/support/v4/content/", "androidx/core/content/",
        "android/support/v4/app/", "androidx/fragment/app/",
        "android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView",
        "android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout",
        "android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout");

    static String map(String name) {
        String best = null;
        for (String prefix : PREFIXES.keySet())
            if (name.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        return best == null ? name : PREFIXES.get(best) + name.substring(best.length());
    }

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override public String map(String internalName) { return Jetify.map(internalName); }
        };
        try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassReader reader = new ClassReader(Files.readAllBytes(file));
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassRemapper(writer, remapper), 0);
                Files.write(file, writer.toByteArray());
            }
        }
    }
}
