/*
 * Builds read-only combo box cell editors for JFace table columns and connects them to the
 * column's editing support. The generic criarColunaComboBoxEditable does the shared work. It sets
 * the column label provider and header title, creates a ComboBoxViewerCellEditor over a fixed
 * array of options drawn by that same label provider, and can install an editing support. The two
 * specialised factories pass it either the measurement units from UnidadeMedidaService or the
 * FinalidadeNota constants. Each then attaches a CustomAbstractEditingSupport that reads and
 * writes the chosen value on a Produto or an ItemNotaFiscalEntrada.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.services.UnidadeMedidaService;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.FinalidadeNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Holds only static factories; the private constructor throws, so even a reflective instantiation
 * fails.
 */
public abstract class AbstractComboBoxViewerCellEditor {

	private AbstractComboBoxViewerCellEditor() {
		throw new IllegalStateException("Utility class");
	}

	public static ComboBoxViewerCellEditor criarColumnComboBoxUnidadeProduto(final TableViewerColumn tvc) {
		// The unit list is fetched once, while the column is built, and turned into the array that
		// becomes the combo's input.
		ComboBoxViewerCellEditor comboBoxViewer = criarColunaComboBoxEditable(tvc,
				new UnidadeMedidaService().findAll().toArray(), "Unidade", new ColumnLabelProvider() {

					@Override
					public String getText(final Object element) {
						UnidadeMedida unidade = (UnidadeMedida) element;
						return unidade.getSigla();
					}
				});

		CustomAbstractEditingSupport<Produto> editingSupport = new CustomAbstractEditingSupport<Produto>(
				(TableViewer) tvc.getViewer(), comboBoxViewer) {

			@Override
			protected void doSetValue(final Produto element, final Object value) {
				// A null selection leaves the product untouched; otherwise the selection is
				// compared with what doGetValue returns before it is stored.
				if (value != null && !doGetValue(element).equals(value)) {
					UnidadeMedida unidade = (UnidadeMedida) value;
					element.setUnidadeMedidaComercial(unidade);
				}
			}

			@Override
			protected Object doGetValue(final Produto element) {
				UnidadeMedida value = element.getUnidadeMedidaComercial();
				// A product without a unit shows an empty string instead of null.
				return value == null ? "" : value.getSigla();
			}
		};
		// The support is installed here, so the four-argument overload above passes null as its
		// editing support.
		tvc.setEditingSupport(editingSupport);
		return comboBoxViewer;
	}

	public static ComboBoxViewerCellEditor criarColumnComboBoxFinalidadeItemNota(final TableViewerColumn tvc) {
		ComboBoxViewerCellEditor comboBoxViewer = criarColunaComboBoxEditable(tvc, FinalidadeNota.values(),
				"Finalidade", new ColumnLabelProvider() {

					@Override
					public String getText(final Object element) {
						FinalidadeNota item = (FinalidadeNota) element;
						return item.getDescricao();
					}
				});

		CustomAbstractEditingSupport<ItemNotaFiscalEntrada> editingSupport = new CustomAbstractEditingSupport<ItemNotaFiscalEntrada>(
				(TableViewer) tvc.getViewer(), comboBoxViewer) {

			@Override
			protected void doSetValue(final ItemNotaFiscalEntrada element, final Object value) {
				// A null selection leaves the item's finalidade as it was.
				if (value != null && !doGetValue(element).equals(value)) {
					FinalidadeNota finalidade = (FinalidadeNota) value;
					element.setFinalidade(finalidade);
				}
			}

			@Override
			protected Object doGetValue(final ItemNotaFiscalEntrada element) {
				FinalidadeNota value = element.getFinalidade();
				// An item without a finalidade shows an empty string, and one with a finalidade
				// shows its description.
				return value == null ? "" : value.getDescricao();
			}
		};
		tvc.setEditingSupport(editingSupport);
		return comboBoxViewer;
	}

	public static ComboBoxViewerCellEditor criarColunaComboBoxEditable(final TableViewerColumn tvc,
			final Object values[], final String titulo, final ColumnLabelProvider labelProvider) {

		return criarColunaComboBoxEditable(tvc, values, titulo, labelProvider, null);
	}

	public static ComboBoxViewerCellEditor criarColunaComboBoxEditable(final TableViewerColumn tvc,
			final Object values[], final String titulo, final ColumnLabelProvider labelProvider,
			final CustomAbstractEditingSupport<?> editingSupport) {

		tvc.setLabelProvider(labelProvider);

		// SWT.READ_ONLY limits the user to the listed options. The viewer's control is cast to
		// Composite so it can parent the combo.
		ComboBoxViewerCellEditor comboCellEditor = new ComboBoxViewerCellEditor(
				(Composite) tvc.getViewer().getControl(), SWT.READ_ONLY);
		// ArrayContentProvider makes one combo entry per array element. The same label provider
		// draws both the cell and each entry, so their text matches.
		comboCellEditor.setContentProvider(ArrayContentProvider.getInstance());
		comboCellEditor.setInput(values);
		comboCellEditor.setLabelProvider(labelProvider);

		TableColumn tc = tvc.getColumn();
		tc.setText(titulo);
		// With a null editing support the column keeps whatever editing support it already had.
		if (editingSupport != null) {
			tvc.setEditingSupport(editingSupport);
		}

		return comboCellEditor;
	}
}
