/*
 * Reads resource ids from R.java files into a map keyed "type/name", then collects the names the
 * res folder defines from file names, values tags and @+id references. Each found name becomes a
 * public entry carrying its R.java id in values/public.xml under the output folder. A name with no
 * id ends the run with status 1. Sorted collections keep the output order stable from run to run.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: writes a values/public.xml that gives every resource defined under the res folder the id
 * that the committed R.java files hold, so that aapt's resource table matches the R that is compiled.
 * Fails, naming them, on defined resources that R.java lacks.
 *
 * Usage: java PublicXml.java OUT_RES_DIR RES_DIR R.java [R.java ...]
 */
public class PublicXml {
	private static final Pattern CLASS = Pattern.compile("public static final class (\\w+)");
	private static final Pattern FIELD = Pattern.compile("public static final int (\\w+) = (0x[0-9a-fA-F]+|\\d+);");
	private static final Pattern VALUE = Pattern.compile("<(string-array|integer-array|string|color|dimen|integer|bool|array|style|attr|plurals|item|enum|flag)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
	private static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");
	private static final Pattern TYPE_ATTR = Pattern.compile("\\btype=\"(\\w+)\"");

	public static void main(String[] args) throws Exception {
		Map<String, Long> ids = new TreeMap<String, Long>();
		for (int i = 2; i < args.length; i++) {
			String type = null;
			for (String line : Files.readAllLines(new File(args[i]).toPath(), StandardCharsets.UTF_8)) {
				Matcher c = CLASS.matcher(line);
				if (c.find()) {
					type = c.group(1);
					continue;
				}
				Matcher f = FIELD.matcher(line);
				// styleable ints are indexes into attribute arrays, not resource ids, so they are
				// left out.
				if (type != null && !type.equals("styleable") && f.find()) {
					long id = Long.decode(f.group(2));
					// The same name in two R.java files must carry the same number; the Long and
					// the long compare by value.
					Long old = ids.put(type + "/" + f.group(1), id);
					if (old != null && old != id) {
						throw new IllegalStateException("two ids for " + type + "/" + f.group(1));
					}
				}
			}
		}
		TreeSet<String> defined = new TreeSet<String>();
		TreeSet<String> newIds = new TreeSet<String>();
		for (File dir : new File(args[1]).listFiles()) {
			// The resource type is the folder name up to its first dash: drawable-hdpi gives
			// drawable.
			String dirType = dir.getName().split("-")[0];
			for (File file : dir.listFiles()) {
				String name = file.getName();
				if (!dirType.equals("values")) {
					// Named by the file name up to its first dot: in drawable-hdpi, icon.9.png
					// gives drawable/icon.
					defined.add(dirType + "/" + name.substring(0, name.indexOf('.')));
				}
				if (!name.endsWith(".xml")) {
					continue;
				}
				// Comments are removed first so that commented-out tags and ids are not counted.
				String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replaceAll("(?s)<!--.*?-->", "");
				Matcher m = NEW_ID.matcher(text);
				while (m.find()) {
					newIds.add(m.group(1));
				}
				if (!dirType.equals("values")) {
					continue;
				}
				m = VALUE.matcher(text);
				while (m.find()) {
					String tag = m.group(1);
					String attrs = m.group(2) + m.group(4);
					if (tag.equals("item")) {
						Matcher t = TYPE_ATTR.matcher(attrs);
						// An item counts only when it has a type attribute and lies outside a
						// style; if the last "<style" before the tag comes after the last
						// "</style>", the tag is inside a style.
						if (!t.find() || text.lastIndexOf("<style", m.start()) > text.lastIndexOf("</style>", m.start())) {
							continue;
						}
						tag = t.group(1);
					}
					// Attributes named android: refer to framework attributes rather than defining
					// one here.
					if (tag.equals("attr") && m.group(3).startsWith("android:")) {
						continue;
					}
					if (tag.equals("enum") || tag.equals("flag")) {
						tag = "id";
					}
					if (tag.endsWith("-array")) {
						tag = "array";
					}
					defined.add(tag + "/" + m.group(3));
				}
			}
		}
		for (String id : newIds) {
			defined.add("id/" + id);
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		StringBuilder missing = new StringBuilder();
		for (String res : defined) {
			String type = res.substring(0, res.indexOf('/'));
			String name = res.substring(res.indexOf('/') + 1);
			// R.java field names use _ where resource names use dots, so style Theme.Dark is
			// looked up as style/Theme_Dark.
			Long id = ids.get(type + "/" + name.replace('.', '_'));
			if (id == null) {
				missing.append(' ').append(res);
				continue;
			}
			// An id also gets a declaring item, so that its public entry names an id that exists.
			if (type.equals("id")) {
				xml.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
			}
			xml.append("  <public type=\"").append(type).append("\" name=\"").append(name)
					.append("\" id=\"0x").append(Long.toHexString(id)).append("\"/>\n");
		}
		// Exits before the file is written, so a failed run leaves any earlier public.xml
		// untouched.
		if (missing.length() > 0) {
			System.err.println("Resources defined under " + args[1] + " that R.java lacks:" + missing);
			System.exit(1);
		}
		File out = new File(args[0], "values");
		out.mkdirs();
		Files.write(new File(out, "public.xml").toPath(), xml.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
	}
}
