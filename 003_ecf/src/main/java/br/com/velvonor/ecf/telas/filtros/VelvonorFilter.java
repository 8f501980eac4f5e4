package br.com.velvonor.ecf.telas.filtros;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Base for the JFace table filters: subclasses read searchString as a case-insensitive regex and
 * let every row through while it is empty.
 */
public abstract class VelvonorFilter extends ViewerFilter {
	protected String searchString = "";

	public String getSearchText() {
		return getCleanSearchString();
	}

	/**
	 * A non-blank term becomes a wildcard regex, e.g. "joao  silva" gives ".*(?i)joao.*silva.*",
	 * so words match in order with anything between. The characters \ [ ] ( ) { } * + ? are
	 * escaped so they match as typed; a dot still matches any character. A blank or null term is
	 * kept as given, which turns the filter off.
	 */
	public void setSearchText(String s) {
		if (!StringUtils.isBlank(s)) {
			this.searchString = new StringBuilder(".*(?i)").append(s.replaceAll("[\\\\\\[\\](){}*+?]", "\\\\$0").replaceAll("[\\s]+", ".*")).append(".*").toString();
		} else {
			this.searchString = s;
		}
	}

	/**
	 * True for null or "", so the filter passes every row. A whitespace-only term is stored as is
	 * and is not caught here.
	 */
	protected boolean verificarNull() {
		return StringUtils.isEmpty(this.searchString);
	}

	protected String removeRegex(String searchString) {
		return searchString.replace(".*", "");
	}

	/**
	 * Strips every ".*" from the pattern, so ".*(?i)joao.*silva.*" reads back as "(?i)joaosilva".
	 * The "(?i)" flag stays and the word gap is lost.
	 */
	protected String getCleanSearchString() {
		return removeRegex(this.searchString);
	}
}
