package com.adventnet.ncm.api;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders configlet templates written in the Velocity template language's common part: references $NAME, ${NAME}
 * and $!{NAME} (a reference without a value stays as written, the quiet form $!... becomes empty),
 * #foreach($item in $LIST) ... #end over an array, a collection or a single value, and #if($NAME) ... #else ... #end
 * (true for a value that is not null, false, an empty text or an empty list). A directive line that holds nothing else
 * leaves no empty line behind.
 */
public class CLIConfigletUtil {

	private static final CLIConfigletUtil INSTANCE = new CLIConfigletUtil();
	/**
	 * Group 1 is the quiet mark "!", group 2 a braced name and group 3 a bare name; a name starts
	 * with a letter.
	 */
	private static final Pattern REFERENCE = Pattern.compile("\\$(!?)(?:\\{([A-Za-z]\\w*)\\}|([A-Za-z]\\w*))");
	/**
	 * \b keeps e.g. #endif from being read as #end. Group 3 runs only to the first ")" on the
	 * line, so an argument cannot hold ")".
	 */
	private static final Pattern DIRECTIVE = Pattern.compile("#(foreach|if|else|end)\\b[ \\t]*(\\((.*?)\\))?");
	/**
	 * Accepts the variable and the list with or without braces, e.g. "$d in ${DEVICES}".
	 */
	private static final Pattern FOREACH = Pattern.compile("\\s*\\$\\{?([A-Za-z]\\w*)\\}?\\s+in\\s+\\$\\{?([A-Za-z]\\w*)\\}?\\s*");

	public CLIConfigletUtil() {
	}

	public static CLIConfigletUtil getInstance() {
		return INSTANCE;
	}

	/** The template with its references and directives replaced from the parameters; IllegalArgumentException on a directive without #end. */
	public String parseTemplate(String template, Map parameters) {
		if (template == null) {
			return null;
		}
		// The parameters are copied because #foreach writes its loop variable into the map.
		return render(template, new HashMap(parameters == null ? new HashMap() : parameters));
	}

	private String render(String text, Map vars) {
		StringBuilder out = new StringBuilder();
		int pos = 0;
		Matcher d = DIRECTIVE.matcher(text);
		while (d.find(pos)) {
			// Text before the directive is substituted without the blanks that open its line;
			// Math.max keeps the cut from reaching back before pos.
			out.append(substitute(text.substring(pos, Math.max(pos, trimLineStart(text, d.start()))), vars));
			String kind = d.group(1);
			// In a well-formed template, block() consumes each #else and #end, so one met here has
			// no opening directive.
			if (!kind.equals("foreach") && !kind.equals("if")) {
				throw new IllegalArgumentException("#" + kind + " without #if or #foreach");
			}
			int[] block = block(text, d.end());
			String body = text.substring(skipLineEnd(text, d.end()), block[0]);
			String elseBody = block[1] < 0 ? null : text.substring(block[1], block[2]);
			if (kind.equals("foreach")) {
				Matcher f = FOREACH.matcher(d.group(3) == null ? "" : d.group(3));
				if (!f.matches()) {
					throw new IllegalArgumentException("Bad #foreach(" + d.group(3) + ")");
				}
				// The loop variable hides an outer value of the same name only inside the loop;
				// afterwards that value is restored, or the name removed.
				Object saved = vars.get(f.group(1));
				// A missing list runs the body zero times, and a single value runs it once.
				for (Object item : items(vars.get(f.group(2)))) {
					vars.put(f.group(1), item);
					out.append(render(body, vars));
				}
				if (saved == null) {
					vars.remove(f.group(1));
				} else {
					vars.put(f.group(1), saved);
				}
			} else {
				String cond = d.group(3) == null ? "" : d.group(3).trim();
				Matcher ref = REFERENCE.matcher(cond);
				// Only a leading "!" negates, e.g. #if(!$A) renders the #else part when A is set.
				// Only the first reference in the condition is tested.
				boolean negate = cond.startsWith("!");
				// A condition with no reference counts as false.
				boolean truth = ref.find() && isTrue(vars.get(name(ref)));
				String chosen = truth != negate ? body : elseBody;
				if (chosen != null) {
					out.append(render(chosen, vars));
				}
			}
			// Go on after #end, past its line end when nothing else follows on that line.
			pos = skipLineEnd(text, block[3]);
		}
		out.append(substitute(text.substring(pos), vars));
		return out.toString();
	}

	/** {end of the body, start of the #else body or -1, end of the #else body, end of #end} of the block starting at from. */
	private static int[] block(String text, int from) {
		// depth counts nested blocks, so their #else and #end are passed over.
		int depth = 0, elseStart = -1, elseEnd = -1;
		Matcher d = DIRECTIVE.matcher(text);
		int pos = from;
		while (d.find(pos)) {
			String kind = d.group(1);
			if (kind.equals("foreach") || kind.equals("if")) {
				depth++;
			} else if (kind.equals("else") && depth == 0) {
				elseStart = d.start();
				elseEnd = d.end();
			} else if (kind.equals("end")) {
				if (depth == 0) {
					return new int[] {trimLineStart(text, elseStart >= 0 ? elseStart : d.start()), elseStart >= 0 ? skipLineEnd(text, elseEnd) : -1,
							trimLineStart(text, d.start()), d.end()};
				}
				depth--;
			}
			pos = d.end();
		}
		// Reached when the text ends before the matching #end.
		throw new IllegalArgumentException("#if or #foreach without #end");
	}

	/** After a directive: past the line end when only blanks follow it. */
	private static int skipLineEnd(String text, int pos) {
		int i = pos;
		while (i < text.length() && (text.charAt(i) == ' ' || text.charAt(i) == '\t')) {
			i++;
		}
		if (i < text.length() && text.charAt(i) == '\r') {
			i++;
		}
		// E.g. "  \r\n" after a directive skips past "\n", blanks up to the text end skip to the
		// end, and any other character leaves pos unchanged.
		return i < text.length() && text.charAt(i) == '\n' ? i + 1 : i == text.length() ? i : pos;
	}

	/** Before a directive: back to the line start when only blanks precede it. */
	private static int trimLineStart(String text, int pos) {
		int i = pos;
		while (i > 0 && (text.charAt(i - 1) == ' ' || text.charAt(i - 1) == '\t')) {
			i--;
		}
		// Moves back only when the blanks reach the line start; otherwise the directive keeps its
		// position.
		return i == 0 || text.charAt(i - 1) == '\n' ? i : pos;
	}

	private static String substitute(String text, Map vars) {
		Matcher m = REFERENCE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object value = vars.get(name(m));
			// A missing value keeps $NAME as written but makes $!NAME empty. quoteReplacement
			// keeps $ and \ in values literal.
			String replacement = value != null ? String.valueOf(value) : m.group(1).isEmpty() ? m.group() : "";
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static String name(Matcher reference) {
		return reference.group(2) != null ? reference.group(2) : reference.group(3);
	}

	private static List<Object> items(Object value) {
		List<Object> list = new ArrayList<Object>();
		if (value instanceof Collection) {
			list.addAll((Collection<?>) value);
		} else if (value != null && value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				list.add(Array.get(value, i));
			}
		} else if (value != null) {
			list.add(value);
		}
		return list;
	}

	private static boolean isTrue(Object value) {
		return value != null && !Boolean.FALSE.equals(value) && !"".equals(value) && !(value instanceof Collection && ((Collection) value).isEmpty())
				&& !(value.getClass().isArray() && Array.getLength(value) == 0);
	}
}
