/*
 * Pins each resource that the given res folders define to the hex id the committed R.java gives
 * it. The R.java passes come first, as a map from type to name to id, then a scan of the res
 * folders collects the names each type defines. Ids that appear only as @+id are written to
 * ids_pinned.xml and added to the defined set, so public.xml pins them too. Names that R.java
 * lacks are reported, and the run exits with status 1 only after both files are written.
 */
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: pins every resource that the res folders define to the id that the committed R.java gives it.
 * Usage: java tools/PinResources.java R.java outValuesDir resDir...
 * Writes public.xml (and ids_pinned.xml for ids that only layouts declare with @+id) into outValuesDir.
 */
public class PinResources {

	public static void main(String[] args) throws Exception {
		// Maps an R.java inner class name such as string to field name and hex literal; only
		// lowercase hex literals match.
		Map<String, Map<String, String>> ids = new TreeMap<String, Map<String, String>>();
		String type = null;
		Matcher m;
		for (String line : Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8)) {
			if ((m = Pattern.compile("class (\\w+) \\{").matcher(line)).find()) {
				type = m.group(1);
				ids.put(type, new TreeMap<String, String>());
			} else if ((m = Pattern.compile("int (\\w+) ?= ?(0x[0-9a-f]+);").matcher(line)).find() && type != null) {
				// Fields met before any class line are skipped because type is still null.
				ids.get(type).put(m.group(1), m.group(2));
			}
		}
		Map<String, TreeSet<String>> defined = new TreeMap<String, TreeSet<String>>();
		TreeSet<String> layoutIds = new TreeSet<String>();
		Pattern valueItem = Pattern.compile("<(string|color|dimen|style|array|string-array|integer-array|bool|integer|attr|item|plurals|drawable)\\b([^>]*)>");
		for (int i = 2; i < args.length; i++) {
			for (File dir : new File(args[i]).listFiles()) {
				// Qualifiers are dropped, so drawable-hdpi gives drawable and values-fr gives
				// values.
				String dirType = dir.getName().split("-")[0];
				for (File f : dir.listFiles()) {
					String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
					if (dirType.equals("values")) {
						m = valueItem.matcher(text);
						while (m.find()) {
							String name = attr(m.group(2), "name");
							if (name == null || name.contains(":")) {
								continue;
							}
							// An item's type attribute names its type, so an item with type dimen
							// counts as a dimen; an item with no type is skipped.
							String t = m.group(1).equals("item") ? attr(m.group(2), "type") : m.group(1);
							if (t == null) {
								continue;
							}
							// string-array and integer-array fold into array, matching the single
							// array class in R.java.
							define(defined, t.endsWith("array") ? "array" : t, name);
						}
					} else {
						// bg.9.png becomes bg and main.xml becomes main.
						define(defined, dirType, f.getName().replaceAll("(\\.9)?\\.\\w+$", ""));
					}
					// Runs on every file, values files included.
					m = Pattern.compile("@\\+id/(\\w+)").matcher(text);
					while (m.find()) {
						layoutIds.add(m.group(1));
					}
				}
			}
		}
		File out = new File(args[1]);
		out.mkdirs();
		PrintWriter idsXml = new PrintWriter(new File(out, "ids_pinned.xml"), "UTF-8");
		idsXml.println("<resources>");
		for (String name : layoutIds) {
			// Ids that a values file already defines are not declared again.
			if (defined.get("id") == null || !defined.get("id").contains(name)) {
				idsXml.println("\t<item type=\"id\" name=\"" + name + "\"/>");
				define(defined, "id", name);
			}
		}
		idsXml.println("</resources>");
		idsXml.close();
		PrintWriter publicXml = new PrintWriter(new File(out, "public.xml"), "UTF-8");
		publicXml.println("<resources>");
		int missing = 0;
		for (Map.Entry<String, TreeSet<String>> e : defined.entrySet()) {
			for (String name : e.getValue()) {
				// A type with no class in R.java also yields null and counts as missing.
				String id = ids.containsKey(e.getKey()) ? ids.get(e.getKey()).get(name) : null;
				if (id == null) {
					System.err.println("not in R.java: " + e.getKey() + "/" + name);
					missing++;
				} else {
					publicXml.println("\t<public type=\"" + e.getKey() + "\" name=\"" + name + "\" id=\"" + id + "\"/>");
				}
			}
		}
		publicXml.println("</resources>");
		publicXml.close();
		if (missing > 0) {
			System.exit(1);
		}
	}

	private static void define(Map<String, TreeSet<String>> defined, String type, String name) {
		if (!defined.containsKey(type)) {
			defined.put(type, new TreeSet<String>());
		}
		defined.get(type).add(name);
	}

	private static String attr(String attrs, String key) {
		Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]+)\"").matcher(attrs);
		// Takes the first match only; an empty value gives null because the group needs at least
		// one character.
		return m.find() ? m.group(1) : null;
	}
}
