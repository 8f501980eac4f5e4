/*
 * Hides viewer rows that fail a text search over named properties or that any registered
 * FilterListener rejects, and can refresh total labels for the rows that remain. setSearchText
 * parses the query into a PropertyBooleanLogic and split terms. The inherited filter loop then
 * calls select per element. Finally filter may pass the survivors to TotalizadorFilter and keeps
 * the grand total for getTotalGeral. Until setSearchText is called, the terms are null and only
 * listeners can hide rows.
 */
package br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter;

import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.model.FilterListener;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.model.HasSearchText;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.model.PropertyBooleanLogic;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Label;

public class PropertyViewerFilter extends ViewerFilter implements HasSearchText {
	
	/**
	 * Property names handed to logic.compare for each element.
	 */
	private String[] properties;
	private String[] searchStrings;
	private PropertyBooleanLogic logic;
	private Map<String, Label> mapLabelTotais;
	private Class<?> classTotal;
	private List<FilterListener> listeners = Lists.newArrayList();
	/**
	 * Keeps the value from the last recompute; stays zero until one happens.
	 */
	private BigDecimal totalGeral = BigDecimal.ZERO;
	private RoundingMode roundingMode; 
	private int scale;
	private String widgetText;
	
	/**
	 * The two constructors without totals leave mapLabelTotais and classTotal null. filter then
	 * calls setarTotais only on an empty result, and that returns zero at once for a null map.
	 */
	public PropertyViewerFilter(List<String> properties) {
		this.properties = properties.toArray(new String[properties.size()]);
	}
	public PropertyViewerFilter(String... properties) {
		this.properties = properties;
	}
	public PropertyViewerFilter(Map<String, Label> mapTotais, Class<?> total, String... properties) {
		this(RoundingMode.HALF_DOWN, 2, mapTotais, total, properties);
	}
	/**
	 * scale and roundingMode only shape the label text; totalGeral stays unrounded.
	 */
	public PropertyViewerFilter(RoundingMode roundingMode, int scale, Map<String, Label> mapTotais, Class<?> total, String... properties) {
		this.roundingMode = roundingMode;
		this.scale = scale;
		this.mapLabelTotais = mapTotais;
		this.classTotal = total;
		this.properties = properties;
	}
	
	@Override
	public Object[] filter(Viewer viewer, Object parent, Object[] elementosNaoFiltrados) {
		// The inherited loop calls select on each element, so totals below see only surviving
		// rows.
		elementosNaoFiltrados = super.filter(viewer, parent, elementosNaoFiltrados);
		// Totals are recomputed when nothing survived, which resets labels to zero, or when the
		// first survivor is a classTotal instance. Otherwise totalGeral keeps its previous value.
		if(elementosNaoFiltrados.length == 0 || (classTotal != null && classTotal.isInstance(elementosNaoFiltrados[0])))
			totalGeral = TotalizadorFilter.setarTotais(mapLabelTotais, elementosNaoFiltrados, scale, roundingMode);
		return elementosNaoFiltrados;
	}
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Listeners are checked first and in the order added. Any false hides the element even
		// when the search text is empty.
		for (FilterListener filter : listeners) {
			if(!filter.filter(element, searchStrings))
				return false;
		}
		
		// An empty query shows every row that passed the listeners. logic is reached only after
		// setSearchText has also set searchStrings.
		if (searchStrings == null || searchStrings.length == 0 || searchStrings[0].isEmpty())
			return true;
		// Nested rows are not matched against the terms.
		if(isSubElement(parentElement))
			return true;
		
		return logic.compare(searchStrings, element, properties);
	}
	
	/**
	 * Any non-null parent that is not a List, such as a tree parent object, marks the element as
	 * nested.
	 */
	private boolean isSubElement(Object parentElement) {
		if (parentElement != null && !(parentElement instanceof List))
			return true;
		return false;
	}
	
	@Override
	public String getSearchText() {
		return widgetText;
	}

	@Override
	public void setSearchText(final String searchString) {
		// Raw text is kept for getSearchText, and the parsed form drives select.
		this.widgetText = searchString;
		logic = PropertyBooleanLogic.getLogic(searchString);
		searchStrings = PropertyBooleanLogic.splitString(searchString);
	}

	public void addFilterListener(FilterListener listener){
		listeners.add(listener);
	}
	
	public void removeFilterListener(FilterListener listener){
		listeners.remove(listener);
	}
	
	public void removeAllListeners(){
		listeners.clear();
	}
	
	public BigDecimal getTotalGeral() {
		return totalGeral;
	}
}
