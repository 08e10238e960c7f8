import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by exec-maven-plugin at generate-sources): puts the classes of the AARs that
 * maven-dependency-plugin copied to target/aar/{main,test} on the class path, and compiles the
 * app's resources with the AARs' ones through Debian's aapt into R.java and target/resources.ap_.
 * Usage: java tools/AndroidResources.java TARGET_DIR FRAMEWORK_RES_APK
 */
public class AndroidResources {
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[0]);
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", args[1],
                "-J", target.resolve("generated-sources/r").toString(), "-F", target.resolve("resources.ap_").toString(),
                "-A", "src/main/assets", "-S", "src/main/res"));
        List<String> packages = new ArrayList<>();
        Files.createDirectories(target.resolve("generated-sources/r"));
        for (Path aar : list(target.resolve("aar/main"))) {
            Path res = target.resolve("aar-res").resolve(aar.getFileName().toString());
            String pkg = unpack(aar, target.resolve("classes"), res);
            if (Files.isDirectory(res)) {
                command.add("-S");
                command.add(res.toString());
                packages.add(pkg);
            }
        }
        for (Path aar : list(target.resolve("aar/test"))) {
            if (!Files.exists(target.resolve("aar/main").resolve(aar.getFileName()))) {
                unpack(aar, target.resolve("test-classes"), null);
            }
        }
        command.add("--extra-packages");
        command.add(String.join(":", packages));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + command);
        }
    }

    private static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
    }

    /** Unzips the AAR's jars into classes and its res/ into res (when given); returns its package. */
    private static String unpack(Path aar, Path classes, Path res) throws IOException {
        String pkg = "";
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : zip.stream().toList()) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    unjar(zip.getInputStream(entry), classes);
                } else if (name.equals("AndroidManifest.xml")) {
                    Matcher m = PACKAGE.matcher(new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
                    pkg = m.find() ? m.group(1) : "";
                } else if (res != null && name.startsWith("res/")) {
                    Path out = res.resolve(name.substring(4));
                    Files.createDirectories(out.getParent());
                    byte[] data = zip.getInputStream(entry).readAllBytes();
                    if (name.startsWith("res/values") && name.endsWith(".xml")) {
                        data = aaptValues(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(out, data);
                }
            }
        }
        return pkg;
    }

    /** aapt 1 rejects <id name="..."/> and a format on a framework attribute in a declare-styleable. */
    private static String aaptValues(String xml) {
        return xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<attr format=\"[a-z|]+\" (name=\"android:[A-Za-z]+\")", "<attr $1")
                .replaceAll("(<attr name=\"android:[A-Za-z]+\") format=\"[a-z|]+\"", "$1");
    }

    private static void unjar(InputStream in, Path classes) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                Path out = classes.resolve(entry.getName());
                Files.createDirectories(out.getParent());
                Files.copy(jar, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
