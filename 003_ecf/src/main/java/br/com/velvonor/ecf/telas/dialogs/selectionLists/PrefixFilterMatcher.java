/*
 * Matches list elements whose label starts with a fixed prefix followed by the typed pattern,
 * optionally comparing both without accents. With ignoreAccents set, the pattern "sao" matches the
 * label "São Paulo", because both sides are normalised before matching.
 */
package br.com.velvonor.ecf.telas.dialogs.selectionLists;

import java.text.Normalizer;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.ui.dialogs.FilteredList;
import org.eclipse.core.text.StringMatcher;

public class PrefixFilterMatcher implements FilteredList.FilterMatcher {
	
	private StringMatcher stringMatcher;
	private ILabelProvider labelProvider;
	private String prefix;
	/**
	 * Read inside setFilter, so it must be set before the filter is built to affect the pattern.
	 */
	private boolean ignoreAccents = false;
	
	public PrefixFilterMatcher(ILabelProvider labelProvider, String prefix) {
		this.labelProvider = labelProvider;
		this.prefix = prefix;
	}

	@Override
	public void setFilter(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
		String text = pattern;
		if(ignoreAccents) {
			text = norm(pattern);
		}
		// The trailing '*' turns the match into a starts-with match, e.g. an empty prefix and
		// pattern "ab" give "ab*".
		stringMatcher = new StringMatcher(prefix + text + '*', ignoreCase, ignoreWildCards);
	}

	@Override
	public boolean match(Object element) {
		// Labels, like the pattern, have accents stripped only when ignoreAccents is set.
		String label = labelProvider.getText(element);
		return stringMatcher.match(ignoreAccents ? norm(label) : label);
	}

	/**
	 * Returns this so it can be chained after the constructor.
	 */
	public PrefixFilterMatcher setIgnoreAccents(boolean ignoreAccents) {
		this.ignoreAccents = ignoreAccents;
		return this;
	}

	// Strips diacritical marks from the text
	private String norm(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}
}
