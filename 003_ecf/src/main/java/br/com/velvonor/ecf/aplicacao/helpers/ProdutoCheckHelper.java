/*
 * Builds an editable JFace table column whose cells show and change one enum-valued property of
 * Produto rows through a read-only combo box. criarColumnComboBox supplies a label provider that
 * turns a combo item or a row into the enum's getImprimir text. criarColunaComboBoxEditable puts
 * that provider on both the column and the combo, adds an editing support that reads and writes
 * the property through reflective getter and setter calls, and sets the column title.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.ExportacaoProdutoBalancaDialog;
import br.com.velvonor.ecf.telas.editingSupport.AbstractEditingSupport;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

public class ProdutoCheckHelper {

	public static ComboBoxViewerCellEditor criarColumnComboBox(TableViewerColumn tvc, final Class<?> clazz, final String property, Object[] values, String titulo) {
		return criarColunaComboBoxEditable(tvc, clazz, property, values, titulo, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The same provider labels both the combo items, which are the enum values
				// themselves, and the table rows, so instances of clazz are printed directly and
				// anything else is read through its property getter; clazz must therefore be the
				// ImportarValidadeProdutoBalancaEnum type or the casts fail.
				if (clazz.isInstance(element)) {
					ExportacaoProdutoBalancaDialog.ImportarValidadeProdutoBalancaEnum value = (ExportacaoProdutoBalancaDialog.ImportarValidadeProdutoBalancaEnum) element;
					return value.getImprimir();
				} else {
					ExportacaoProdutoBalancaDialog.ImportarValidadeProdutoBalancaEnum value = (ExportacaoProdutoBalancaDialog.ImportarValidadeProdutoBalancaEnum) ReflectionHelper.getValue(element, property);
					return value == null ? "" : value.getImprimir();
				}
				
			}
		});
	}

	
	private static ComboBoxViewerCellEditor criarColunaComboBoxEditable(final TableViewerColumn tvc, final Class<?> clazz, final String property, Object[] values,
			String titulo, ColumnLabelProvider labelProvider) {
		tvc.setLabelProvider(labelProvider);

		// READ_ONLY limits the user to the entries of the values array, which ArrayContentProvider
		// lists as combo items.
		ComboBoxViewerCellEditor comboCellEditor = new ComboBoxViewerCellEditor((Composite) tvc.getViewer().getControl(), SWT.READ_ONLY);
		comboCellEditor.setContentProvider(ArrayContentProvider.getInstance());
		comboCellEditor.setInput(values);
		comboCellEditor.setLabelProvider(labelProvider);

		CustomAbstractEditingSupport<Produto> editingSupport = new CustomAbstractEditingSupport<Produto>((TableViewer) tvc.getViewer(), comboCellEditor) {
			@Override
			protected void doSetValue(Produto element, Object value) {
				// A value that is not an instance of clazz, such as null, is ignored and the row
				// keeps its old value; otherwise the method named set plus the capitalized
				// property is invoked on the row.
				if (clazz.isInstance(value)) {
					ReflectionHelper.setValue(element, property, value);
				}
			}
			
			@Override
			protected Object doGetValue(Produto element) {
				ExportacaoProdutoBalancaDialog.ImportarValidadeProdutoBalancaEnum value = (ExportacaoProdutoBalancaDialog.ImportarValidadeProdutoBalancaEnum) ReflectionHelper.getValue(element, property);
				return value == null ? "" : value.getImprimir();
			}
		};
		tvc.setEditingSupport(editingSupport);

		TableColumn tc = tvc.getColumn();
		tc.setText(titulo);
		return comboCellEditor;
	}

	public static abstract class CustomAbstractEditingSupport<T> extends AbstractEditingSupport<T> {

		public CustomAbstractEditingSupport(TableViewer viewer) {
			super(viewer);
		}
		
		public CustomAbstractEditingSupport(TableViewer viewer, CellEditor cellEditor) {
			super(viewer,cellEditor);
		}
		
		@Override
		public void setValue(Object element, Object value) {
			super.setValue(element, value);
		}

		@Override
		protected boolean canEdit(Object element) {
			return true;
		}

	}

}
