/*
 * Stand-in for the maker's native dictionary engine (libLexDic.so, which can't be had here): a
 * Robolectric shadow of com.weldalio.LexDic, registered in robolectric.properties, that does the
 * engine's work in Java over the text files of an installed dictionary package (the sample one is
 * stubs/package/data; README.md describes the format). Only the members the app calls are here.
 */
package com.weldalio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@Implements(LexDic.class)
public class ShadowLexDic {
	/** Heads of the groups in result arrays. */
	static final long RELS = 0x1000000, WORDS = 0x2000000, FTX = 0x4000000, FIRST = 0x8000000;
	static final int HOME = 0x7FFFFF;
	static final int BOTH = 1, MORF = 2, FONETIC = 4, FULLTEXT = 8;
	static final int WHISPERS = 10, FIRST_ENTRIES = 30;

	static class Entry {
		String word;
		List<String> trans = new ArrayList<String>();
		/** Each section: title, then label and form pairs. */
		List<List<String>> forms = new ArrayList<List<String>>();
		List<String> examples = new ArrayList<String>();
		List<String> related = new ArrayList<String>();
		String sound = "";
	}

	private static String dataDir;
	private static String startLang;
	private static List<String[]> sets;
	private static Map<String, String[]> strings;
	private static String[] codes, names;
	private static List<List<Entry>> dirs;
	private static int actSet, actLoc, options, show, first;
	private static long soundIdx;
	private static String lastFind;

	@Resetter
	public static void reset() {
		dataDir = null;
		sets = new ArrayList<String[]>();
		strings = new HashMap<String, String[]>();
		codes = names = new String[0];
		dirs = null;
		actSet = actLoc = options = show = first = 0;
		soundIdx = 0;
		lastFind = "";
	}

	static {
		reset();
	}

	/**
	 * The empty body keeps LexDic's own static initializer from running under Robolectric, whereas
	 * the real class runs it when it is loaded.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void initSci(String data_dir, String hw_key, String lang, String user_data) {
		dataDir = data_dir;
		startLang = lang;
	}

	@Implementation
	protected static void initDict() {
		sets = new ArrayList<String[]>();
		strings = new HashMap<String, String[]>();
		for (String line : lines("sets.tsv"))
			sets.add(line.split("\t"));
		for (String line : lines("strings.tsv")) {
			String[] s = line.split("\t");
			strings.put(s[0], Arrays.copyOfRange(s, 1, s.length));
		}
		codes = strings.get("code");
		names = strings.get("name");
		actLoc = Math.max(0, Arrays.asList(codes).indexOf(startLang));
		actSet = 0;
		load();
	}

	private static List<String> lines(String name) {
		try {
			List<String> ret = new ArrayList<String>();
			for (String l : Files.readAllLines(new File(dataDir + "data/" + name).toPath(), StandardCharsets.UTF_8))
				if (!l.isEmpty() && !l.startsWith("#"))
					ret.add(l);
			return ret;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads the active set: its entries, and the second direction built from their translations. */
	private static void load() {
		List<Entry> one = new ArrayList<Entry>();
		Map<String, Entry> two = new TreeMap<String, Entry>(Collator.getInstance(Locale.ROOT));
		for (String line : lines(sets.get(actSet)[2])) {
			String[] c = line.split("\t", -1);
			Entry e = new Entry();
			e.word = c[0];
			e.trans = split(c[1], ";");
			for (String section : split(c[2], ";")) {
				List<String> f = new ArrayList<String>();
				f.add(section.substring(0, section.indexOf(':')));
				for (String pair : split(section.substring(section.indexOf(':') + 1), ","))
					f.addAll(Arrays.asList(pair.split("=", 2)));
				e.forms.add(f);
			}
			e.examples = split(c[3], "|");
			e.related = split(c[4], ",");
			e.sound = c[5];
			one.add(e);
			for (String t : e.trans) {
				if (!two.containsKey(t)) {
					two.put(t, new Entry());
					two.get(t).word = t;
				}
				two.get(t).trans.add(e.word);
			}
		}
		dirs = new ArrayList<List<Entry>>();
		dirs.add(one);
		dirs.add(new ArrayList<Entry>(two.values()));
		first = 0;
	}

	private static List<String> split(String s, String sep) {
		List<String> ret = new ArrayList<String>();
		for (String p : s.split(Pattern.quote(sep)))
			if (!p.trim().isEmpty())
				ret.add(p.trim());
		return ret;
	}

	private static int capabs() {
		return dirs == null ? 0 : Integer.parseInt(sets.get(actSet)[1]);
	}

	/** The find options the set supports. */
	private static boolean on(int option) {
		return (options & capabs() & option) != 0;
	}

	private static long id(int dir, int num) {
		return dir == 0 ? num : (int) (0x80000000 | num);
	}

	private static int dir(long id) {
		return id < 0 ? 1 : 0;
	}

	private static boolean valid(long id) {
		return dirs != null && id == (int) id && (id & 0x7F800000L) == 0;
	}

	private static boolean home(long id) {
		return valid(id) && (id & HOME) == HOME;
	}

	/** The entry with this id, or null for a home page, a head or anything else. */
	private static Entry entry(long id) {
		if (!valid(id))
			return null;
		List<Entry> d = dirs.get(dir(id));
		int num = (int) (id & HOME);
		return num >= 1 && num <= d.size() ? d.get(num - 1) : null;
	}

	private static long find(Entry e) {
		for (int d = 0; d < 2; d++)
			if (dirs.get(d).contains(e))
				return id(d, dirs.get(d).indexOf(e) + 1);
		return 0;
	}

	private static long find(int dir, String word) {
		for (int i = 0; i < dirs.get(dir).size(); i++)
			if (dirs.get(dir).get(i).word.equals(word))
				return id(dir, i + 1);
		return 0;
	}

	/** The directions to search, the first one first. */
	private static int[] searched() {
		return on(BOTH) ? new int[] { first, 1 - first } : new int[] { first };
	}

	/** Lower case, and without accents with phonetic search. */
	private static String fold(String s) {
		s = s.toLowerCase(Locale.ROOT);
		return on(FONETIC) ? Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "") : s;
	}

	private static String string(String key) {
		String[] s = strings.get(key);
		return s == null ? key : s[Math.min(actLoc, s.length - 1)];
	}

	private static String title(int dir) {
		return sets.get(actSet)[3 + dir];
	}

	private static String hex(long id) {
		return Long.toHexString(id & 0xFFFFFFFFL);
	}

	private static String link(String cmd, String param, String text) {
		return "<a href=\"call?cmd=" + cmd + "&param=" + param + "\">" + text + "</a>";
	}

	@Implementation
	protected static boolean isMono() {
		return (capabs() & BOTH) == 0;
	}

	@Implementation
	protected static String getString(int id) {
		return strings.containsKey(String.valueOf(id)) ? string(String.valueOf(id)) : "";
	}

	@Implementation
	protected static String[] getAllDictSet() {
		String[] ret = new String[sets.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = sets.get(i)[0];
		return ret;
	}

	@Implementation
	protected static int getSetCapabs() {
		return capabs();
	}

	@Implementation
	protected static void setActDictSet(int set) {
		if (dirs != null && set >= 0 && set < sets.size()) {
			actSet = set;
			load();
		}
	}

	@Implementation
	protected static String getStringActDictSet() {
		return dirs == null ? "" : sets.get(actSet)[0];
	}

	@Implementation
	protected static String[] getAllLocalizations(String lang) {
		return Arrays.copyOf(names, names.length);
	}

	@Implementation
	protected static void setActLocalization(int lang) {
		if (lang >= 0 && lang < codes.length)
			actLoc = lang;
	}

	@Implementation
	protected static String getActLocalizationString() {
		return codes.length == 0 ? "" : codes[actLoc];
	}

	@Implementation
	protected static void setFindOptions(int find_options) {
		options = find_options;
	}

	@Implementation
	protected static String[] fillNeib(String word) {
		List<String> ret = new ArrayList<String>();
		if (dirs == null)
			return new String[0];
		for (int d : searched()) {
			int n = 0;
			for (Entry e : dirs.get(d))
				if (n < WHISPERS && fold(e.word).startsWith(fold(word))) {
					ret.add(e.word);
					n++;
				}
		}
		return ret.toArray(new String[0]);
	}

	@Implementation
	protected static long[] entrFind(String text, int type) {
		List<Long> words = new ArrayList<Long>(), ftx = new ArrayList<Long>();
		String t = fold(text.trim());
		if (dirs == null || t.isEmpty())
			return new long[0];
		lastFind = text.trim();
		for (int d : searched())
			for (int n = 0; n < dirs.get(d).size(); n++) {
				Entry e = dirs.get(d).get(n);
				boolean hit = fold(e.word).equals(t);
				for (List<String> f : e.forms)
					for (int i = 2; i < f.size(); i += 2)
						hit |= on(MORF) && fold(f.get(i)).equals(t);
				if (hit)
					words.add(id(d, n + 1));
			}
		for (int n = 0; on(FULLTEXT) && n < dirs.get(0).size(); n++)
			for (String ex : dirs.get(0).get(n).examples)
				if (contains(ex, text.trim())) {
					ftx.add(id(0, n + 1));
					break;
				}
		if (words.isEmpty() && ftx.isEmpty())
			return new long[0];
		words.add(0, WORDS);
		if (!ftx.isEmpty()) {
			words.add(FTX);
			words.addAll(ftx);
		}
		return toArray(words);
	}

	private static Pattern word(String w) {
		return Pattern.compile("(?<!\\p{L})" + Pattern.quote(w) + "(?!\\p{L})", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}

	private static boolean contains(String text, String w) {
		return word(fold(w)).matcher(fold(text)).find();
	}

	/** Marks the whole-word occurrences of w. */
	private static String mark(String text, String w) {
		return word(w).matcher(text).replaceAll("<mark>$0</mark>");
	}

	private static long[] toArray(List<Long> l) {
		long[] ret = new long[l.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = l.get(i);
		return ret;
	}

	@Implementation
	protected static boolean hasNext(long curr_id) {
		Entry e = entry(curr_id);
		return e != null && (curr_id & HOME) < dirs.get(dir(curr_id)).size();
	}

	@Implementation
	protected static boolean hasPrev(long curr_id) {
		return entry(curr_id) != null && (curr_id & HOME) > 1;
	}

	@Implementation
	protected static int existMrf(long curr_id) {
		if ((capabs() & MORF) == 0)
			return -1;
		Entry e = entry(curr_id);
		int n = 0;
		if (e != null)
			for (List<String> f : e.forms)
				n += f.size() / 2;
		return n;
	}

	@Implementation
	protected static short getMark(long curr_id) {
		return (short) (curr_id == RELS || curr_id == WORDS || curr_id == FTX || curr_id == FIRST ? 2 : dir(curr_id));
	}

	@Implementation
	protected static long[] MkFirst() {
		List<Long> ret = new ArrayList<Long>();
		ret.add(FIRST);
		for (int i = 1; dirs != null && i <= Math.min(FIRST_ENTRIES, dirs.get(first).size()); i++)
			ret.add(id(first, i));
		return toArray(ret);
	}

	@Implementation
	protected static long[] MkRels(long id, int ext) {
		Entry e = entry(id);
		LinkedHashSet<Long> ret = new LinkedHashSet<Long>();
		if (e == null)
			return new long[0];
		for (String r : e.related)
			ret.add(find(dir(id), r));
		for (Entry o : dirs.get(dir(id)))
			if (o != e && !Collections.disjoint(o.trans, e.trans))
				ret.add(find(o));
		ret.remove(0L);
		if (ret.isEmpty())
			return new long[0];
		List<Long> l = new ArrayList<Long>(ret);
		l.add(0, RELS);
		return toArray(l);
	}

	@Implementation
	protected static String[] showMrf(long itemid, String text) {
		Entry e = entry(itemid);
		List<String> ret = new ArrayList<String>();
		int loc = Math.max(0, Arrays.asList(codes).indexOf(text));
		if (e != null)
			for (List<String> f : e.forms) {
				String[] t = strings.get(f.get(0));
				ret.add(t == null ? f.get(0) : t[loc]);
				ret.add(String.valueOf(f.size() / 2));
				for (int i = 1; i < f.size(); i += 2) {
					ret.add(f.get(i));
					ret.add("<div class=\"hw\">" + f.get(i + 1) + "</div><div>" + f.get(i) + ": "
							+ link("goto", hex(itemid), e.word) + "</div>");
				}
			}
		return ret.toArray(new String[0]);
	}

	@Implementation
	protected static String redraw(long id, int nt2List, int shw) {
		Entry e = entry(id);
		soundIdx = 0;
		if (home(id))
			return "<div class=\"hw\">" + title(dir(id)) + "</div>";
		if (e == null)
			return "";
		StringBuilder b = new StringBuilder("<div class=\"hw\">" + e.word + "</div>");
		if (!e.sound.isEmpty()) {
			soundIdx = id;
			b.append("<a class=\"snd\" href=\"call?cmd=sound&param=" + id + "\">&#9835;</a>");
		}
		List<String> t = new ArrayList<String>();
		for (String tr : e.trans)
			t.add(link("goto", hex(find(1 - dir(id), tr)), tr));
		b.append("<div class=\"tr\">" + String.join(", ", t) + "</div>");
		for (String ex : e.examples)
			b.append("<div class=\"ex\">" + (show == 1 && !lastFind.isEmpty() ? mark(ex, lastFind) : ex) + "</div>");
		if (!e.related.isEmpty()) {
			List<String> r = new ArrayList<String>();
			for (String rel : e.related)
				r.add(link("find", rel, rel));
			b.append("<div class=\"rel\">" + string(String.valueOf(Dict.IDS_SRELS)) + ": " + String.join(", ", r) + "</div>");
		}
		return b.toString();
	}

	@Implementation
	protected static String makeFtxSamp(long id, int ext) {
		Entry e = entry(id);
		StringBuilder b = new StringBuilder();
		if (e == null)
			return "";
		for (Entry o : dirs.get(0))
			for (String ex : o.examples)
				if (o != e && contains(ex, e.word))
					b.append("<div class=\"ex\">" + link("goto", hex(find(o)), mark(ex, e.word)) + "</div>");
		return b.toString();
	}

	@Implementation
	protected static String wordRead(long id, int lang) {
		if (id == WORDS)
			return getString(Dict.IDS_RESULT);
		if (id == FTX)
			return getString(Dict.IDS_SFULL);
		if (id == RELS)
			return getString(Dict.IDS_SRELS);
		if (id == FIRST)
			return title(first);
		Entry e = entry(id);
		if (e == null)
			return home(id) ? title(dir(id)) : "";
		return lang == 0 ? e.word : "<b>" + e.word + "</b> - " + e.trans.get(0);
	}

	@Implementation
	protected static long getSoundIndx() {
		return soundIdx;
	}

	@Implementation
	protected static byte[] getSoundBuffer(long id) {
		Entry e = entry(id);
		try {
			return e == null || e.sound.isEmpty() ? new byte[0] : Files.readAllBytes(new File(dataDir + "data/sounds/" + e.sound).toPath());
		} catch (IOException ex) {
			return new byte[0];
		}
	}

	@Implementation
	protected static long[] SwitchDict() {
		first = 1 - first;
		return MkFirst();
	}

	@Implementation
	protected static void setShow(int mode) {
		show = mode;
	}

	@Implementation
	protected static String getRequest(int actionType, String param2, String param3, String param4, String param5) {
		return actionType + "|" + param2 + "|" + param3 + "|" + param4 + "|" + param5;
	}

	@Implementation
	protected static int extractPackage(String zip_file, String dest, String hw_key) {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip_file))) {
			for (ZipEntry z; (z = in.getNextEntry()) != null;) {
				File f = new File(dest, z.getName());
				if (z.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(f)) {
					in.transferTo(out);
				}
			}
			return 0;
		} catch (IOException e) {
			return 1;
		}
	}
}
