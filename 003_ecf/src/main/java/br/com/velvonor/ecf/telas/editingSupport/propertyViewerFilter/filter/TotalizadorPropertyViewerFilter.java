package br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ReflectionHelper;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.model.formatterEditing.NullStringValueFormatter;
import br.com.velvonor.ecf.telas.filtros.propertyViewerFilter.PropertySorter;

import com.google.common.collect.Lists;

import de.ralfebert.rcputils.properties.IValueFormatter;
import de.ralfebert.rcputils.properties.PropertyEditingSupport;
import de.ralfebert.rcputils.properties.PropertyValue;

import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Filtra os dados de uma Property Viewer adicionando uma linha de totalização.
 * 
 * @param <T> Classe que representa os totalizadores
 */
public class TotalizadorPropertyViewerFilter<T> extends PropertyViewerFilter {
	
	private Logger log = Logger.getLogger(getClass());

	/**
	 * Names of the numeric properties that are summed over the filtered rows and written onto the
	 * totals row.
	 */
	private final List<String> totais;
	/**
	 * A single instance reused on every filter pass, so its summed values are overwritten each
	 * time rather than a new row being created.
	 */
	private T objTotalizador;

	/**
	 * clazzTotalizador needs a public no-argument constructor. If creating it throws, the error is
	 * only logged.
	 */
	public TotalizadorPropertyViewerFilter(List<String> properties, List<String> totais, Class<T> clazzTotalizador) {
		super(properties);
		this.totais = totais;
		
		try {
			objTotalizador = clazzTotalizador.newInstance();
		} catch (Exception e) {
			log.error("Erro ao criar totalizador.", e);
		}
	}

	@Override
	public Object[] filter(Viewer viewer, Object parent, Object[] elements) {
		// The parent filter runs first, so totals cover only the rows that remain visible.
		List<Object> objs = Lists.newArrayList(super.filter(viewer, parent, elements));

		// Each property is summed by reflection over the visible rows, and the result is set on
		// the totals row under the same property name.
		for (String tot : totais) {
			BigDecimal sum = ReflectionHelper.sumValue(objs, tot);
			ReflectionHelper.setValue(objTotalizador, tot, sum);
		}

		// The totals row is appended last, after the sums are computed, so it is never included in
		// its own totals.
		objs.add(objTotalizador);
		return objs.toArray();
	}

	/**
	 * Marker interface. Row classes that implement it are treated as the totals row: they cannot
	 * be edited and are shown in bold.
	 */
	public static interface Totalizador {
	}
	
	/**
	 * @see TotalizadorPropertyViewerFilter#adaptTableViewerColumn(TableViewerColumn, String, boolean)
	 */
	public static void adaptTableViewerColumn(TableViewerColumn tvc, String property) {
		// Defaults to an editable column.
		adaptTableViewerColumn(tvc, property, true);
	}
	
	/**
	 * Especialização do {@link adaptTableViewerColumn} para adaptar as classes de ordenação e TotalizadorPropertyViewerFilter.
	 */
	public static void adaptTableViewerColumn(TableViewerColumn tvc, String property, boolean editable) {
		// Cria os componentes necessários para edição ou somente visualização da coluna de acordo com o valor de editable.
		if (editable) {
			// Editable path: the same null-tolerant formatter is used for display and for editing,
			// with no OnSetValue callback.
			adaptTableViewerColumn(tvc, property, new NullStringValueFormatter(), new NullStringValueFormatter(), null);
		} else {
			// Face o controle da visualização da coluna
			adaptTableViewerColumn(tvc, createLabelProviderAndSorter(tvc, property, new NullStringValueFormatter()), null);
		}
	}
	
	/**
	 * @see TotalizadorPropertyViewerFilter#adaptTableViewerColumn(TableViewerColumn, String, IValueFormatter, EditingSupport)
	 */
	public static void adaptTableViewerColumn(TableViewerColumn tvc, String property, EditingSupport editingSupport) {
		// The label is shown through the null-tolerant formatter.
		adaptTableViewerColumn(tvc, property, new NullStringValueFormatter(), editingSupport);
	}

	/**
	 * Especialização do {@link adaptTableViewerColumn} para adaptar as classes de ordenação e TotalizadorPropertyViewerFilter.
	 */
	public static void adaptTableViewerColumn(TableViewerColumn tvc, String property, IValueFormatter<?, ?> labelFormatter, EditingSupport editingSupport) {
		// The sorter is registered on the column as a side effect of building the label provider.
		adaptTableViewerColumn(tvc, createLabelProviderAndSorter(tvc, property, labelFormatter), editingSupport);
	}
	
	/**
	 * @see TotalizadorPropertyViewerFilter#adaptTableViewerColumn(TableViewerColumn, String, IValueFormatter, IValueFormatter, OnSetValue)
	 */
	public static void adaptTableViewerColumn(TableViewerColumn tvc, String property, IValueFormatter<?, ?> labelFormatter) {
		// Edits go through the null-tolerant formatter.
		adaptTableViewerColumn(tvc, property, labelFormatter, new NullStringValueFormatter(), null);
	}
	
	/**
	 * @see TotalizadorPropertyViewerFilter#adaptTableViewerColumn(TableViewerColumn, String, IValueFormatter, IValueFormatter, OnSetValue)
	 */
	public static void adaptTableViewerColumn(TableViewerColumn tvc, IValueFormatter<?, ?> editingSupportFormatter, String property) {
		// The label is shown through the null-tolerant formatter, while the given formatter is
		// used only for editing.
		adaptTableViewerColumn(tvc, property, new NullStringValueFormatter(), editingSupportFormatter, null);
	}

	/**
	 * @see TotalizadorPropertyViewerFilter#adaptTableViewerColumn(TableViewerColumn, String, IValueFormatter, IValueFormatter, OnSetValue)
	 */
	public static void adaptTableViewerColumnForBigDecimalValue(TableViewerColumn tvc, String property, int numeroCasas, boolean isEditable, OnSetValue onSetValue) {
		// Cria os componentes necessários para edição ou somente visualização da coluna de acordo com o valor de editable.
		if(isEditable){
			// The same formatter, with numeroCasas decimal places, converts values both for
			// display and for editing.
			adaptTableViewerColumn(tvc, property, FormatterHelper.getBigDecimalValueFormatter(numeroCasas), FormatterHelper.getBigDecimalValueFormatter(numeroCasas), onSetValue);
		} else{
			// Face o controle da visualização da coluna
			adaptTableViewerColumn(tvc, property, FormatterHelper.getBigDecimalValueFormatter(numeroCasas), null);
		}
	}
	
	/**
	 * @see TotalizadorPropertyViewerFilter#adaptTableViewerColumn(TableViewerColumn, String, IValueFormatter, IValueFormatter, OnSetValue)
	 */
	public static void adaptTableViewerColumnForBigDecimalValue(TableViewerColumn tvc, String property) {
		// Read-only column with 2 decimal places.
		adaptTableViewerColumnForBigDecimalValue(tvc, property, 2, false, null);
	}

	/**
	 * @see TotalizadorPropertyViewerFilter#adaptTableViewerColumn(TableViewerColumn, String, IValueFormatter, IValueFormatter, OnSetValue)
	 */
	public static void adaptTableViewerColumnForBigDecimalValue(TableViewerColumn tvc, String property, boolean isEditable, OnSetValue onSetValue) {
		// Uses 2 decimal places.
		adaptTableViewerColumnForBigDecimalValue(tvc, property, 2, isEditable, onSetValue);
	}
	
	/**
	 * @see TotalizadorPropertyViewerFilter#adaptTableViewerColumn(TableViewerColumn, String, IValueFormatter, IValueFormatter, OnSetValue)
	 */
	public static void adaptTableViewerColumnForBigDecimalValue(TableViewerColumn tvc, String property, OnSetValue onSetValue) {
		// Editable column with 2 decimal places.
		adaptTableViewerColumnForBigDecimalValue(tvc, property, true, onSetValue);
	}

	/**
	 * Especialização do {@link adaptTableViewerColumn} para adaptar as classes de ordenação e TotalizadorPropertyViewerFilter.
	 * Responsável por criar o ColumnLabelProvider e repassar a criação do EdititingSupport.
	 */
	public static void adaptTableViewerColumn(TableViewerColumn tvc, String property, IValueFormatter<?, ?> labelFormatter, IValueFormatter<?, ?> editingSupportFormatter, OnSetValue onSetValue) {
		// The label provider, and with it the sorter, is created before the editing support.
		adaptTableViewerColumn(tvc, createLabelProviderAndSorter(tvc, property, labelFormatter), property, editingSupportFormatter, onSetValue);
	}

	/**
	 * Especialização do {@link adaptTableViewerColumn} para adaptar as classes de ordenação e TotalizadorPropertyViewerFilter.
	 * Responsável por criar o EdititingSupport e atribuir para o uso da coluna.
	 */
	public static void adaptTableViewerColumn(TableViewerColumn tvc, ColumnLabelProvider labelProvider, String property, IValueFormatter<?, ?> editingSupportFormatter, OnSetValue onSetValue) {
		// The editing support is always created here, so this path always gives an editable
		// column.
		adaptTableViewerColumn(tvc, labelProvider, crateEdititingSupport(tvc, property, editingSupportFormatter, onSetValue));
	}
	
	/**
	 * Especialização do {@link adaptTableViewerColumn} para adaptar as classes de ordenação e TotalizadorPropertyViewerFilter.
	 * Responsável por atribuir o ColumnLabelProvider e EdititingSupport para a coluna.
	 */
	public static void adaptTableViewerColumn(TableViewerColumn tvc, ColumnLabelProvider labelProvider, EditingSupport editingSupport) {
		// A null editingSupport leaves the column read-only.
		tvc.setLabelProvider(labelProvider);
		tvc.setEditingSupport(editingSupport);
	}
	
	/**
	 * Text cell editor bound to the property. The parent class runs first, and onSetValue is then
	 * called with the same element and value.
	 */
	private static PropertyEditingSupport crateEdititingSupport(TableViewerColumn tvc, String property, IValueFormatter<?, ?> editingSupportFormatter, OnSetValue onSetValue) {
		return new PropertyEditingSupport(tvc.getViewer(), new PropertyValue(property),
				(IValueFormatter) editingSupportFormatter, new TextCellEditor((Composite) tvc.getViewer().getControl())) {
			
			@Override
			protected void setValue(Object element, Object value) {
				// The value is written to the element before the callback runs, so the callback
				// sees the element already updated.
				super.setValue(element, value);
				if(onSetValue != null)
					onSetValue.setValue(element, value);
			}
			
			// The totals row is never editable, whatever the parent class would allow.
			@Override
			protected boolean canEdit(Object element) {
				return (isTotalizador(element)) ? false : super.canEdit(element);
			}
			
		};
	}
	
	/**
	 * Creates a PropertySorter for the column as a side effect. The label text comes from the
	 * formatter applied to the value read by reflection.
	 */
	private static ColumnLabelProvider createLabelProviderAndSorter(TableViewerColumn tvc, String property, IValueFormatter labelFormatter) {
		new PropertySorter(tvc, property);
		return new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return labelFormatter.format(ReflectionHelper.getValue(element, property)).toString();
			}

			// The totals row uses a bold version of the table's font, and every other row keeps
			// the table font unchanged.
			public Font getFont(Object element) {
				Font font = ((TableViewer) tvc.getViewer()).getTable().getFont();
				return (isTotalizador(element)) ? ResourceManager.getBoldFont(font) : font;
			}

		};
	}
	
	/**
	 * Checa se o objeto é do tipo totalizador.
	 * @param element é o elemento de leitura.
	 * @return retorna <code>verdadeiro</code> quando o elemento é do interface do tipo totalizador.
	 */
	public static boolean isTotalizador(Object element){
		return element instanceof Totalizador;
	}
	
	public static interface OnSetValue{
		void setValue(Object element, Object value);
	}
}
