/*
 * Writes one R.java per .aar in the directory, taken in sorted order, under the package its
 * manifest declares, with one nested class per resource type in its R.txt. Ids sit in a map shared
 * by all archives, so a (type, name) pair met in several archives gets one id everywhere, and
 * styleable arrays are filled from that map.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.ZipFile;

/**
 * Writes the library R classes (package from each aar's AndroidManifest.xml,
 * fields from its R.txt) that aapt/AGP would normally generate. AAR classes
 * reference e.g. androidx.lifecycle.runtime.R$id at run time. R.txt values
 * are placeholders (0x0), so each (type, name) gets a unique 0x7f id
 * (View.setTag(int, Object) requires app-range ids).
 * Usage: java GenerateR.java <aar dir> <output source dir>
 */
public class GenerateR {
  public static void main(String[] args) throws IOException {
    Path aarDir = Paths.get(args[0]), out = Paths.get(args[1]);
    // Keys are "type/name", for example "id/toolbar", and each is filled once across all archives.
    Map<String, Integer> ids = new HashMap<>();
    Map<String, Integer> typeIndex = new HashMap<>();
    Pattern pkgRe = Pattern.compile("package=\"([^\"]+)\"");
    List<Path> aars = new ArrayList<>();
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(aarDir, "*.aar")) { ds.forEach(aars::add); }
    // Sorting fixes the archive order, and so the ids handed out, whatever order the directory
    // listing returns.
    Collections.sort(aars);
    for (Path aar : aars) {
      String pkg, rtxt;
      try (ZipFile z = new ZipFile(aar.toFile())) {
        Matcher m = pkgRe.matcher(read(z, "AndroidManifest.xml"));
        if (!m.find()) throw new IOException("no package in " + aar);
        pkg = m.group(1);
        rtxt = z.getEntry("R.txt") == null ? "" : read(z, "R.txt");
      }
      // type -> lines of the nested class
      Map<String, List<String[]>> byType = new TreeMap<>();
      for (String line : rtxt.split("\n")) {
        // Limit 4 keeps a value that contains spaces whole in p[3], and blank lines have fewer
        // parts and are skipped.
        String[] p = line.trim().split(" ", 4);
        if (p.length < 4) continue;
        // TreeMap orders types by name, so "attr" comes before "styleable" and an archive's attrs
        // have ids before its arrays are written.
        byType.computeIfAbsent(p[1], k -> new ArrayList<>()).add(p);
      }
      StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n  private R() {}\n");
      for (Map.Entry<String, List<String[]>> e : byType.entrySet()) {
        String type = e.getKey();
        sb.append("  public static final class ").append(type).append(" {\n    private ").append(type).append("() {}\n");
        for (String[] p : e.getValue()) {
          String name = p[2];
          if (p[0].equals("int[]")) {
            // elements ordered by the "int styleable <name>_<attr> <index>" entries
            TreeMap<Integer, String> attrs = new TreeMap<>();
            // Picks int entries named "<array>_<attr>" keyed by their decimal index, so Foo_b 1
            // and Foo_a 0 give the order [a, b].
            for (String[] q : e.getValue())
              if (q[0].equals("int") && q[2].startsWith(name + "_")) attrs.put(Integer.parseInt(q[3].trim()), q[2].substring(name.length() + 1));
            StringJoiner j = new StringJoiner(", ", "{ ", " }");
            // An attr with no id in the map yet becomes 0x0.
            for (String a : attrs.values()) j.add("0x" + Integer.toHexString(ids.getOrDefault("attr/" + a, 0)));
            sb.append("    public static int[] ").append(name).append(" = ").append(j).append(";\n");
          } else if (type.equals("styleable")) {
            sb.append("    public static int ").append(name).append(" = ").append(p[3].trim()).append(";\n");
          } else {
            int ti = typeIndex.computeIfAbsent(type, k -> typeIndex.size() + 1);
            // The lowest bits count the ids of this type already in the map, so the third id of
            // type index 3 is 0x7f000000 | 0x30000 | 2 = 0x7f030002, and a known key keeps its id.
            int id = ids.computeIfAbsent(type + "/" + name, k -> 0x7f000000 | (ti << 16) | (int) ids.keySet().stream().filter(s -> s.startsWith(type + "/")).count());
            sb.append("    public static int ").append(name).append(" = 0x").append(Integer.toHexString(id)).append(";\n");
          }
        }
        sb.append("  }\n");
      }
      sb.append("}\n");
      Path f = out.resolve(pkg.replace('.', '/')).resolve("R.java");
      Files.createDirectories(f.getParent());
      Files.write(f, sb.toString().getBytes(StandardCharsets.UTF_8));
    }
  }

  private static String read(ZipFile z, String name) throws IOException {
    try (InputStream in = z.getInputStream(z.getEntry(name))) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
