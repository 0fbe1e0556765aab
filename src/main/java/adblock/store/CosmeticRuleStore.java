/*
 * Keeps cosmetic selectors per domain key and turns a selector set into a JavaScript snippet that
 * sets display to none on every matching element. It works in one of two modes: while selectorSets
 * is null, addSelectors and removeSelectors copy a domain's array from selectorsByDomain into a
 * HashSet, edit it and write it back; once selectorSets is assigned, its sets are edited in place
 * and the arrays are left alone. Both methods take a comma-separated selector list.
 */
package adblock.store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CosmeticRuleStore implements RuleStore {
	public final HashMap<String, String[]> selectorsByDomain = new HashMap<>();
	/**
	 * Null by default; assigning a map switches addSelectors and removeSelectors to editing these
	 * sets directly.
	 */
	public Map<String, Set<String>> selectorSets = null;
	/** The name ResourceBlockingClient reads selectorsByDomain under (the same map). */
	public final HashMap<String, String[]> selectors = selectorsByDomain;

	public final void removeSelectors(String selectors, String domain) {
		if (selectors != null && !selectors.isEmpty()) {
			Map<String, Set<String>> selectorSets = this.selectorSets;
			Set<String> selectorSet;
			if (selectorSets != null) {
				selectorSet = selectorSets.get(domain);
				if (selectorSet == null) {
					return;
				}
			} else {
				String[] selectorList = selectorsByDomain.get(domain);
				if (selectorList == null) {
					return;
				}

				selectorSet = new HashSet<>(Arrays.asList(selectorList));
			}

			int pos = 0;
			do {
				int commaIndex = selectors.indexOf(',', pos);
				if (commaIndex < 0) {
					commaIndex = selectors.length();
				}

				// Single quotes are mapped to double quotes so removal matches what addSelectors
				// stored. Example: "a,b" removes "a", then "b", and the loop ends at pos 4.
				selectorSet.remove(selectors.substring(pos, commaIndex).replace('\'', '"'));
				pos = commaIndex + 1;
			} while (pos < selectors.length());

			// In set mode the set was already edited in place, so only array mode writes back; an
			// emptied set drops the domain from whichever map is active.
			if (!selectorSet.isEmpty()) {
				if (this.selectorSets == null) {
					selectorsByDomain.put(domain, selectorSet.toArray(new String[0]));
				}
			} else {
				(this.selectorSets == null ? selectorsByDomain : this.selectorSets).remove(domain);
			}

		}
	}

	public final void addSelectors(String selectors, String domain) {
		if (selectors != null && !selectors.isEmpty()) {
			Map<String, Set<String>> selectorSets = this.selectorSets;
			Set<String> selectorSet;
			if (selectorSets != null) {
				selectorSet = selectorSets.get(domain);
				if (selectorSet == null) {
					selectorSet = new HashSet<>();
					this.selectorSets.put(domain, selectorSet);
				}
			} else {
				String[] selectorList = selectorsByDomain.get(domain);
				selectorSet = new HashSet<>(selectorList == null ? new ArrayList<>() : Arrays.asList(selectorList));
			}

			// The segment count is commas plus one. For "a,b" the count is 2, and the loop below
			// cuts [0,1) and then [2,3), with last holding the previous comma's index.
			int count = 1;

			for(int i = 0; i < selectors.length(); ++i) {
				if (selectors.charAt(i) == ',') {
					++count;
				}
			}

			String[] selectorArray;
			if (count == 1) {
				selectorArray = new String[]{selectors};
			} else {
				selectorArray = new String[count];
				int pos = 0;
				int last = -1;

				for(int index = 0; index < count; ++index, ++pos, last = pos - 1) {
					while(pos < selectors.length() && selectors.charAt(pos) != ',') {
						++pos;
					}

					selectorArray[index] = selectors.substring(last + 1, pos);
				}
			}

			for (String selector : selectorArray) {
				// Stored selectors never contain a single quote, so none can end the single-quoted
				// literal that buildHideScript builds.
				selectorSet.add(selector.replace('\'', '"'));
			}

			if (this.selectorSets == null) {
				selectorsByDomain.put(domain, selectorSet.toArray(new String[0]));
			}
		}

	}

	public final CharSequence buildHideScript(Set<String> selectors) {
		StringBuilder b = new StringBuilder();
		if (selectors != null && !selectors.isEmpty()) {
			b.append("(function(){const b=[");
			Iterator<String> itr = selectors.iterator();
			while (itr.hasNext()) {

				b.append('\'').append(escapeForLiteral(itr.next())).append("',");
			}
			// Drops the comma after the last entry; the set is non-empty here, so at least one
			// comma was appended.
			b.deleteCharAt(b.length() - 1);
			b.append("];" +
				"b.forEach(a=>{try{document.querySelectorAll(a)?.forEach(n=>{n.style.display='none'})}catch(e){}})})();");
		}

		return b;
	}

	private static String escapeForLiteral(String s) {
		return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}
}
