/*
 * Edits a text file of key-separator-value lines whose values may be comma-separated name=value
 * lists. String helpers locate, read, add, replace and remove pairs inside one value, skipping
 * commas within double-quoted values and dropping text after '#' when stripComments is set.
 * Key-based file methods read the whole file, match lines by the text before the separator
 * ignoring case, and rewrite the file without empty lines, only when a line matched except in
 * insertParameter. Subclasses override matchesLine and transformLine to drive transformLines and
 * hasMarkedLine.
 */
package app.dialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ParameterFile {
	public File file;
	/**
	 * Separates a file line's key from its value; pairs inside a value use '=' and ','.
	 */
	public String separator;
	public boolean stripComments = true;
	
	/**
	 * Thrown when no file line has the requested key; as an inner class it needs an enclosing
	 * ParameterFile instance.
	 */
	public class ParameterNotFoundException extends Exception {
		public ParameterNotFoundException() {
			super("Parameter not found");
		}
	}

	/**
	 * Replaces param when getParameterValue finds it; otherwise appends param=value after a comma,
	 * or inserts it before the first occurrence of afterParam. Examples: 'a=1,b=2' with c, 3 and
	 * afterParam b gives 'a=1,c=3,b=2'; without afterParam, 'a=1,b=2,c=3'; an empty line gives
	 * 'c=3'.
	 */
	public String buildLine(String line, String param, String value,
			String afterParam) {
		line = stripComment(line);

		String suffix = "";
		if (value == null)
			value = "";

		if (getParameterValue(line, param) != null) {
			line = replaceParameter(line, param, value);
		} else {
			int point = findValueEnd(line, 0);
			if (point == -1)
				point = line.length();
			String p2;
			if (point == 0)
				p2 = null;
			else
				p2 = line.substring(0, point).split("=")[0];
			// atBeg is true when the line is empty or its first name=value pair is param itself;
			// then no leading comma is added before the appended pair.
			boolean atBeg = p2 == null || param.equals(p2.toLowerCase());
			if (afterParam != null && afterParam.length() != 0) {
				int insPos = line.toLowerCase().indexOf(
						afterParam.toLowerCase());
				if (insPos != -1) {
					p2 = line.substring(0, insPos);
					String suf = line.substring(insPos);
					line = p2 + param + "=" + value + "," + suf;
					return line;
				}
				if (!atBeg)
					suffix = ",";
			} else if (!atBeg)
				suffix = ",";
			line = line + suffix + param + "=" + value;
		}
		return line;
	}

	public ParameterFile(File f, String sep) {
		file = f;
		separator = sep;
	}

	/**
	 * An existing key is replaced in place by updateValue, which returns early; otherwise the file
	 * is rewritten with the new line before the first line keyed beforeKey, or at the end. Example
	 * with separator '=': 'x=1', 'y=2' plus (k, v, y) gives 'x=1', 'k=v', 'y=2'.
	 */
	public void insertParameter(String key, String value, String beforeKey)
			throws IOException {
		int relStart = (beforeKey != null && beforeKey.length() != 0) ? 1 : 0;
		String buffer = "";
		boolean found = false;
		BufferedReader in = null;
		FileWriter out = null;
		int point;
		String tk;

		if (updateValue(key, value))
			return;

		try {
			in = new BufferedReader(new FileReader(file));

			while (true) {
				String line = in.readLine();
				if (line == null)
					break;

				if (line.length() == 0)
					continue;

				// The empty check runs before trimming, so a line of only spaces is kept as an
				// empty line.
				line = line.trim();

				if (relStart != 0 && !found) {
					point = line.indexOf(separator);
					
					if (point != -1) {
						tk = line.substring(0, point);
						if (tk.length() != 0
								&& (tk.equalsIgnoreCase(beforeKey)
								|| tk.equals(beforeKey))) {
							buffer += key + separator + value + "\n";
							found = true;
						}
					}
				}

				buffer += line + "\n";
			}

			if (!found) {
				tk = key + separator + value;
				buffer += tk + "\n";
			}

			out = new FileWriter(file);
			out.write(buffer);
			out.close();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}

		return;
	}

	/**
	 * Hook for subclasses: the replacement for a line that matchesLine accepted; returning null
	 * drops that line from the rewritten file.
	 */
	public String transformLine(String line) {
		return null;
	}
	
	/**
	 * Hook for subclasses; the default matches nothing, so transformLines returns false and writes
	 * nothing.
	 */
	public boolean matchesLine(String line) {
		return false;
	}
	
	/**
	 * Returns whether any line matched; only then is the file rewritten, with trimmed, non-empty
	 * lines.
	 */
	public boolean transformLines() throws IOException {
		String buffer = "";
		boolean matched = false;
		BufferedReader in = null;
		FileWriter out = null;

		try {
			in = new BufferedReader(new FileReader(file));

			while (true) {
				String line = in.readLine();
				if (line == null)
					break;

				line = line.trim();
				if (line.length() == 0)
					continue;
				
				if (matchesLine(line)) {
					matched = true;
					line = transformLine(line);
				}
				
				if (line != null)
					buffer += line + "\n";
			}
			
			if (matched) {
				out = new FileWriter(file);
				out.write(buffer);
			}
			
			return matched;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}
	
	public boolean hasMarkedLine() throws IOException {
		BufferedReader in = null;
		
		try {
			in = new BufferedReader(new FileReader(file));

			while (true) {
				String line = in.readLine();
				if (line == null)
					break;

				line = line.trim();
				if (line.length() == 0)
					continue;
				
				if (matchesLine(line))
					return true;
			}
			
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	// Returns the index of the comma ending the value after the first '='
	// at or past searchPos (quoted values may contain commas), or -1.
	public int findValueEnd(String value, int searchPos) {
		value = stripComment(value);
		int point = value.indexOf("=", searchPos);
		if (point == -1)
			return -1;

		// Spaces after '=' are skipped so a quoted value is still recognised.
		do {
			point++;
		} while (point < value.length() && value.charAt(point) == ' ');

		if (point == value.length())
			return -1;

		// Example: in 'a="x,y",b=2' the quote at index 2 is followed to its partner at 6, so the
		// search returns 7, not the comma at 4; an unterminated quote gives -1.
		if (value.charAt(point) == '"') {
			do {
				point++;
			} while (point < value.length() && value.charAt(point) != '"');

			if (point == value.length())
				return -1;
		}

		return value.indexOf(",", point);
	}

	/**
	 * Finds the first case-insensitive occurrence of param anywhere in the text, cuts to the end
	 * of that pair and returns what follows its '='. Example: 'a=1,b=2' with b gives 'b=2', so
	 * '2'; 'b=' gives ''; an absent param gives null.
	 */
	public String getParameterValue(String value, String param) {
		value = stripComment(value);
		String key;

		int point = value.toLowerCase().indexOf(param.toLowerCase());
		if (point == -1)
			return null;

		int value_end = findValueEnd(value, point);
		key = value.substring(point, (value_end == -1) ? value.length()
				: value_end);
		key = key.trim();
		point = key.indexOf("=") + 1;
		if (point >= key.length())
			return "";
		else
			return key.substring(point);
	}

	/**
	 * Returns the text after the separator on the first line whose key matches, '' when nothing
	 * follows it, or null when no line matches.
	 */
	public String readValue(String key) throws IOException {
		BufferedReader in = null;
		String result = null;

		try {
			in = new BufferedReader(new FileReader(file));

			while (true) {
				String line = in.readLine();
				if (line == null)
					break;

				if (line.length() == 0)
					continue;

				line = line.trim();
				int point = line.indexOf(separator);

				if (point == -1)
					continue;

				String tk = line.substring(0, point);
				if (tk.length() == 0)
					continue;

				if (tk.equalsIgnoreCase(key) || tk.equals(key)) {
					point++;
					result = (point >= line.length()) ? "" : line
							.substring(point);
					break;
				}
			}
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * The first argument is used as the file key, and its value is searched for key as a pair
	 * name. Throws when the file key is absent; returns null when only the pair is missing.
	 */
	public String getRequiredValue(String line, String key)
			throws ParameterNotFoundException, IOException {
		line = readValue(line);
		if (line == null)
			throw new ParameterNotFoundException();

		return getParameterValue(line, key);
	}

	/**
	 * Splits the value at pair-ending commas: 'A=1,b="x,y"' gives {a=1, b="x,y"}, names lowercased
	 * and trimmed, quotes kept. A pair without '=' maps to null, text after a second '=' is
	 * dropped, an empty value gives '' mapped to null, and a repeated name keeps its first
	 * position with the last value.
	 */
	public Map<String, String> readParameters(String line)
			throws ParameterNotFoundException, IOException {
		line = readValue(line);
		if (line == null) {
			throw new ParameterNotFoundException();
		} else {
			Map<String, String> result = new LinkedHashMap<String, String>();
			ArrayList<String> al = new ArrayList<String>();
			int point = 0;

			do {
				int start = point;
				point = findValueEnd(line, start);
				if (point == -1)
					point = line.length();

				al.add(line.substring(start, point));
				point++;
			} while (point < line.length());

			for (String s : al) {
				String[] arg = s.split("=");
				String s2 = arg[0].toLowerCase();
				if (arg.length == 1)
					result.put(s2.trim(), null);
				else
					result.put(s2.trim(), arg[1].trim());
			}

			return result;
		}
	}

	/**
	 * A missing separator or one at index 0 gives null; the key is trimmed and lowercased.
	 */
	public String getKey(String line) {
		int point = line.indexOf(separator);
		if (point <= 0)
			return null;

		String key = line.substring(0, point);
		key = key.trim().toLowerCase();
		return key;
	}

	/**
	 * null without a separator, '' when the separator ends the line, otherwise the trimmed
	 * remainder.
	 */
	public String getValue(String line) {
		int start = line.indexOf(separator);
		if (start < 0)
			return null;

		start++;
		if (line.length() == start)
			return "";

		return line.substring(start).trim();
	}

	/**
	 * A pair that is not last is removed with its trailing comma; the last pair goes together with
	 * the comma before it. Example: from 'a=1,b=2,c=3', b gives 'a=1,c=3' and c gives 'a=1,b=2';
	 * removing a from 'a=1' leaves ''.
	 */
	public String removeParameter(String line, String key) {
		line = stripComment(line);
		int value_start = line.toLowerCase().indexOf(key.toLowerCase());

		if (value_start == -1)
			return line;

		int value_end = findValueEnd(line, value_start);
		if (value_end == -1) {
			for (int i = value_start; i >= 0; i--) {
				String substr = line.substring(i, i + 1);
				if (substr.equals(",")) {
					value_start = i;
					break;
				}
			}
		}

		String portion1 = line.substring(0, value_start);
		String portion2;
		if (value_end == -1) {
			portion2 = "";
		} else {
			portion2 = line.substring(value_end + 1);
		}

		line = portion1 + portion2;
		return line;
	}

	/**
	 * Drops only the first line whose key matches, and rewrites the file only when one was
	 * dropped.
	 */
	public boolean removeEntry(String key) throws IOException {
		BufferedReader in = null;
		FileWriter out = null;
		String buffer = "";
		boolean removed = false;

		try {
			in = new BufferedReader(new FileReader(file));

			while (true) {
				String line = in.readLine();
				if (line == null)
					break;

				if (line.length() == 0)
					continue;

				line = line.trim();
				boolean skip = false;

				if (!removed) {
					int point = line.indexOf(separator);

					if (point != -1) {
						String tk = line.substring(0, point);
						if (tk.length() != 0
								&& (tk.equalsIgnoreCase(key) || tk.equals(key))) {
							skip = true;
							removed = true;
						}
					}
				}

				if (!skip)
					buffer += line + "\n";
			}

			if (removed) {
				out = new FileWriter(file);
				out.write(buffer);
			}

			return removed;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Every line whose key matches has param removed from its value and is rewritten with key as
	 * passed; lines are not trimmed here. The file is written only if some line matched.
	 */
	public void deleteParameter(String key, String param) throws IOException {
		BufferedReader in = null;
		FileWriter out = null;
		String buffer = "";
		boolean success = false;

		try {
			in = new BufferedReader(new FileReader(file));

			while (true) {
				String line = in.readLine();
				if (line == null)
					break;

				if (line.length() == 0)
					continue;

				String tk = getKey(line);
				String val = getValue(line);
				if (tk != null && val != null
						&& (tk.equalsIgnoreCase(key) || tk.equals(key))) {
					success = true;
					val = removeParameter(val, param);
					line = key + separator + val;
				}

				if (line != null)
					buffer += line + "\n";
			}

			if (success) {
				out = new FileWriter(file);
				out.write(buffer);
			}
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}

		String val = readValue(key);
		if (val == null)
			return;

		val = removeParameter(val, param);
	}

	/**
	 * Example: 'a=1,b=2' with key a and value 9 gives 'a=9,b=2'. The key keeps the caller's
	 * spelling, so 'A=1' becomes 'a=9'.
	 */
	public String replaceParameter(String line, String key, String new_value) {
		String rest;
		line = stripComment(line);
		if (new_value == null)
			new_value = "";

		int value_start = line.toLowerCase().indexOf(key.toLowerCase());
		if (value_start == -1)
			return line;

		int value_end = findValueEnd(line, value_start);

		if (value_end == -1)
			rest = "";
		else
			rest = line.substring(value_end);

		// Text after the old value, including its comma, is kept; for the last pair rest is
		// empty.
		line = line.substring(0, value_start) + key + "=" + new_value + rest;
		return line;
	}

	/**
	 * Every matching line, not just the first, becomes key, separator and override; the file is
	 * rewritten and true returned only if one matched.
	 */
	public boolean updateValue(String key, String override) throws IOException {
		BufferedReader in = null;
		FileWriter out = null;
		boolean found = false;
		String buffer = "";

		try {
			in = new BufferedReader(new FileReader(file));

			while (true) {
				String line = in.readLine();
				if (line == null)
					break;

				if (line.length() == 0)
					continue;

				line = line.trim();
				int point = line.indexOf(separator);

				if (point != -1) {
					String tk = line.substring(0, point);
					if (tk.length() != 0
							&& (tk.equalsIgnoreCase(key) || tk.equals(key))) {
						line = key + separator + override;
						found = true;
					}
				}

				buffer += line + "\n";
			}

			if (found) {
				out = new FileWriter(file);
				out.write(buffer);
			}

			return found;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs buildLine on the value of each matching line, with section as the name to insert
	 * before. No match throws ParameterNotFoundException and leaves the file unwritten.
	 */
	public void editParameter(String key, String editParam,
			String editValue, String section) throws ParameterNotFoundException,
			IOException {
		BufferedReader in = null;
		FileWriter out = null;
		String buffer = "";
		boolean success = false;

		try {
			in = new BufferedReader(new FileReader(file));

			while (true) {
				String line = in.readLine();
				if (line == null)
					break;

				if (line.length() == 0)
					continue;

				String tk = getKey(line);
				String val = getValue(line);
				if (tk != null && val != null
						&& (tk.equalsIgnoreCase(key) || tk.equals(key))) {
					success = true;
					val = buildLine(val, editParam, editValue, section);
					line = key + separator + val;
				}

				if (line != null)
					buffer += line + "\n";
			}

			if (success) {
				out = new FileWriter(file);
				out.write(buffer);
			} else
				throw new ParameterNotFoundException();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Entries are applied in map order to each matching line: null removes the pair, anything else
	 * adds or replaces it. Example: 'net=a=1,b=2' with {b=null, c=3} gives 'a=1', then
	 * 'net=a=1,c=3'.
	 */
	public void updateParameters(String key, Map<String, String> params)
			throws ParameterNotFoundException, IOException {
		BufferedReader in = null;
		FileWriter out = null;
		String buffer = "";
		boolean success = false;

		try {
			in = new BufferedReader(new FileReader(file));

			while (true) {
				String line = in.readLine();
				if (line == null)
					break;
				if (line.length() == 0)
					continue;

				String tk = getKey(line);
				String val = getValue(line);
				if (tk == null || val == null
						|| !(tk.equalsIgnoreCase(key) || tk.equals(key))) {
					if (line != null)
						buffer += line + "\n";
					continue;
				}

				success = true;

				for (String param : params.keySet()) {
					String v = params.get(param);

					if (v == null)
						val = removeParameter(val, param);
					else
						val = buildLine(val, param, v, null);
				}

				line = key + separator + val;
				if (line != null)
					buffer += line + "\n";
			}

			if (success) {
				out = new FileWriter(file);
				out.write(buffer);
			} else
				throw new ParameterNotFoundException();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Cuts from the first '#', even inside quotes: 'a=1 # x' gives 'a=1 ' with its trailing space,
	 * and a leading '#' gives ''.
	 */
	public String stripComment(String line) {
		if (!stripComments)
			return line;
	
		if (line == null)
			return line;

		int point = line.indexOf("#");
		if (point == -1)
			return line;

		if (point == 0)
			return "";

		return line.substring(0, point);
	}
}
