package br.com.velvonor.ecf.telas.editors;
import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ItemNotaFiscalServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaFiscalServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoNFS;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.telas.editingSupport.CustomAbstractEditingSupport;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescontoNotaFiscalServico;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter.ItemNotaFiscalServicoFilter;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador.TotalizadorItemNotaFiscalServico;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Editor for service invoices (NFS-e).
 */
public class NotaFiscalServicoEditor extends VelvonorEditor {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Viewer and its table are created together in createTableServicos; tableServicos is always
	 * tvServicos.getTable(), so neither is usable before that method runs.
	 */
	private Table tableServicos;
	private TableViewer tvServicos;
	private NotaFiscalServicoViewModel notaFiscalViewModel;
	private ItemNotaFiscalServicoViewModel itemNotaViewModel;

	/**
	 * Create and configure the service grid
	 * 
	 * @param compositeServicos
	 */
	private void createTableServicos(Composite compositeServicos) {
		tvServicos = new TableViewer(compositeServicos, SWT.BORDER | SWT.FULL_SELECTION);
		
		tvServicos.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// The selection may be a totalizer row as well as a real item; the cast only
				// succeeds because the check below runs before any item-specific access, and a
				// null selection passes through to the null check.
				ItemNotaFiscalServico itemServico = (ItemNotaFiscalServico) SelectionHelper.getObject(tvServicos.getSelection());
				
				// Validate whether it is a total
				if (isTotalizador(itemServico)) {
					return;
				}

				if (itemServico != null) {
					adicionarItemNota(itemServico);
				}
			}
		});

		
		tableServicos = tvServicos.getTable();
		// Every row the grid shows passes through ItemNotaFiscalServicoFilter first, so what the
		// user sees can be a subset of getItensServico().
		tvServicos.addFilter(new ItemNotaFiscalServicoFilter());

		tableServicos.setLinesVisible(true);
		tableServicos.setHeaderVisible(true);
		tableServicos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.paintBordersFor(tableServicos);

		TableViewerColumn tvcCodigoInterno = new TableViewerColumn(tvServicos, SWT.NONE);

		TableColumn tblclmnCdInterno = tvcCodigoInterno.getColumn();

		tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (isTotalizador(element)) {
					return "";
				}

				// Throws if the item has no service or the service has no code; only totalizer
				// rows are exempt from this lookup.
				return ((ItemNotaFiscalServico) element).getServico().getCodigoServico().toString();
			}

		});

		tblclmnCdInterno.setWidth(80);
		tblclmnCdInterno.setText("Cód. Interno");

		TableViewerColumn tvcServicoSubServico = new TableViewerColumn(tvServicos, SWT.NONE);
		TableColumn tblclmnServio = tvcServicoSubServico.getColumn();
		
		tvcServicoSubServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (isTotalizador(element)) {
					return "";
				}

				return ((ItemNotaFiscalServico) element).getServico().getCodigoServicoSubServicoNfse();
			}

		});
		
		tblclmnServio.setToolTipText("Código do Serviço e Sub Serviço da NFS-e");
		tblclmnServio.setWidth(52);
		tblclmnServio.setText("Serviço");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvServicos, SWT.NONE);

		// Creates the descrição item
		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				// The cast runs before the totalizer check, so it relies on the totalizer row
				// being assignable to ItemNotaFiscalServico, since it also reaches
				// getDescricaoServico() below.
				ItemNotaFiscalServico itemNotaFiscalServico = (ItemNotaFiscalServico) element;

				if (isTotalizador(element)) {
					return element == null ? "" : itemNotaFiscalServico.getDescricaoServico();
				}

				return itemNotaFiscalServico.getDescricaoServico();
			}

			public Font getFont(Object element) {
				return getFontItemNotaFiscal(element);
			}

		});
		tvcDescricao.setEditingSupport(new CustomAbstractEditingSupport<ItemNotaFiscalServico>(tvServicos) {

			@Override
			protected void doSetValue(ItemNotaFiscalServico element, Object value) {
				// Only update when the description has changed
				if (value != null && !doGetValue(element).equals(value)) {
					element.setDescricaoServico((String) value);
				}
			}

			@Override
			protected Object doGetValue(ItemNotaFiscalServico element) {
				return element.getDescricaoServico() == null ? "" : element.getDescricaoServico();
			}

		});

		tblclmnDescrio.setWidth(330);
		tblclmnDescrio.setText("Descrição");

		// Creates the formatter and fixes the fractions to 2
		final DecimalFormat formatter = FormatterHelper.createFormatter(2);

		TableViewerColumn tvcValor = new TableViewerColumn(tvServicos, SWT.NONE);

		// Creates the value item
		TableColumn tblclmnValor = tvcValor.getColumn();
		tvcValor.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				// Null and totalizer rows are handled before the item cast; a totalizer with no
				// sum yet shows an empty cell instead of zero.
				if (element == null) {
					return "";
				}

				if (isTotalizador(element)) {
					BigDecimal valorServico = ((TotalizadorItemNotaFiscalServico) element).getValorServico();

					return valorServico == null ? "" : formatterMoney(valorServico);
				}

				return formatterMoney(((ItemNotaFiscalServico) element).getValorServico());
			}

			public Font getFont(Object element) {
				return getFontItemNotaFiscal(element);
			}

		});
		tvcValor.setEditingSupport(new CustomAbstractEditingSupport<ItemNotaFiscalServico>(tvServicos) {

			@Override
			protected void doSetValue(ItemNotaFiscalServico element, Object value) {
				// Get the value entered on the unit value item
				BigDecimal valorUnitario = EditingSupportHelper.getValorUnitInformado(value);

				// If the entered value is an accepted value
				if (valorUnitario != null) {
					element.setValorServico(valorUnitario);

					// Recalculates the item values
					if (validarObject(value)) {
						recalcularItem(element);
					}
				}
			}

			@Override
			protected Object doGetValue(ItemNotaFiscalServico element) {
				return (element.getValorServico() == null) ? "" : formatter.format(element.getValorServico());
			}

		});

		tblclmnValor.setWidth(105);
		tblclmnValor.setText("Valor bruto");

		TableViewerColumn tvcDesconto = new TableViewerColumn(tvServicos, SWT.NONE);

		// Creates the discount item
		TableColumn tblclmnDesconto = tvcDesconto.getColumn();
		// Discount editing is delegated with a reference to this editor, so that class can call
		// back into the editor's recalculation methods.
		tvcDesconto.setEditingSupport(new EditarDescontoNotaFiscalServico(tvServicos, this));
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (element == null) {
					return "";
				}

				if (isTotalizador(element)) {
					BigDecimal valorDesconto = ((TotalizadorItemNotaFiscalServico) element).getValorDesconto();

					return valorDesconto == null ? "" : formatterMoney(valorDesconto);
				}

				return formatterMoney(((ItemNotaFiscalServico) element).getValorDesconto());
			}

			public Font getFont(Object element) {
				return getFontItemNotaFiscal(element);
			}

		});

		tblclmnDesconto.setWidth(75);
		tblclmnDesconto.setText("Desconto");

		TableViewerColumn tvcValorLiquido = new TableViewerColumn(tvServicos, SWT.NONE);

		// Creates the liquid value item
		TableColumn tblclmnValorLiquido = tvcValorLiquido.getColumn();
		tvcValorLiquido.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (element == null) {
					return "";
				}

				if (isTotalizador(element)) {
					BigDecimal valorServico = ((TotalizadorItemNotaFiscalServico) element).getValorServicoLiquido();

					return valorServico == null ? "" : formatterMoney(valorServico);
				}

				return formatterMoney(((ItemNotaFiscalServico) element).getValorServicoLiquido());
			}

			public Font getFont(Object element) {
				return getFontItemNotaFiscal(element);
			}

		});

		tblclmnValorLiquido.setWidth(105);
		tblclmnValorLiquido.setText("Valor líquido");

		TableViewerColumn tvcBaseCalculo = new TableViewerColumn(tvServicos, SWT.NONE);

		// Creates the calculation base item
		TableColumn tblclmnBaseCalc = tvcBaseCalculo.getColumn();
		tvcBaseCalculo.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (isTotalizador(element)) {
					return "";
				}

				return formatterMoney(((ItemNotaFiscalServico) element).getValorBaseCalculo());
			}

		});
		tvcBaseCalculo.setEditingSupport(new CustomAbstractEditingSupport<ItemNotaFiscalServico>(tvServicos) {

			@Override
			protected void doSetValue(ItemNotaFiscalServico element, Object value) {
				// If the value filled in the base calculation item has changed
				if (value != null && !doGetValue(element).equals(value)) {
					element.setValorBaseCalculo(parseBigDecimal(((String) value)));

					// Calculates the gross value, liquid value and ISS value
					// of the item
					if (validarObject(value)) {
						// Recalculates the base calculation item
						itemNotaViewModel.getCalcularValorItem(element);

						// Calculates the ISS value to be charged
						itemNotaViewModel.getCalcularISSItem(element);

						// Recalculates the total amount of all liquid items
						notaFiscalViewModel.getCalcularValorTotalNota(notaFiscalViewModel.getNotaFiscalServico());

						// Recalculate the ISS value of the invoice from the
						// items
						notaFiscalViewModel.getCalcularValorTotalIssNota(notaFiscalViewModel.getNotaFiscalServico());

						// Update table data and data binding
						initDataBinding();
					}
				}
			}

			@Override
			protected Object doGetValue(ItemNotaFiscalServico element) {
				return (element.getValorBaseCalculo() == null) ? "" : formatter.format(element.getValorBaseCalculo());
			}

		});

		tblclmnBaseCalc.setWidth(75);
		tblclmnBaseCalc.setText("Base calc.");

		TableViewerColumn tvcAliquota = new TableViewerColumn(tvServicos, SWT.NONE);

		// Creates the tax rate item
		TableColumn tblclmnAlquota = tvcAliquota.getColumn();
		tvcAliquota.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (isTotalizador(element)) {
					return "";
				}

				// Throws if the item has no rate, unlike the editor, which maps a null rate to "".
				return new StringBuilder(((ItemNotaFiscalServico) element).getAliquota().toString()).append("%").toString();
			}

		});
		tvcAliquota.setEditingSupport(new CustomAbstractEditingSupport<ItemNotaFiscalServico>(tvServicos) {

			@Override
			protected void doSetValue(ItemNotaFiscalServico element, Object value) {
				// If the rate entered is different from the previous one
				if (value != null && !doGetValue(element).equals(value)) {
					element.setAliquota(parseBigDecimal((String) value));

					if (validarObject(value)) {
						// Recalculates the item values
						recalcularItem(element);
					}
				}
			}

			@Override
			protected Object doGetValue(ItemNotaFiscalServico element) {
				return (element.getAliquota() == null) ? "" : formatter.format(element.getAliquota());
			}

		});

		tblclmnAlquota.setWidth(58);
		tblclmnAlquota.setText("Alíquota");

		TableViewerColumn tvcDeducao = new TableViewerColumn(tvServicos, SWT.NONE);

		// Creates the deduction item
		TableColumn tblclmnDeduo = tvcDeducao.getColumn();
		tvcDeducao.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (isTotalizador(element)) {
					return "";
				}

				return formatterMoney(((ItemNotaFiscalServico) element).getValorDeducao());
			}

		});
		tvcDeducao.setEditingSupport(new CustomAbstractEditingSupport<ItemNotaFiscalServico>(tvServicos) {

			@Override
			protected void doSetValue(ItemNotaFiscalServico element, Object value) {
				// Only for a valid item
				if (element != null) {
					// The deduction is always stored, even when the typed text equals the old
					// value; the recalculation alone is skipped in that case.
					element.setValorDeducao(parseBigDecimal((String) value));
					
					// If the value entered is a value equal to the previous
					// one, do nothing
					if (value != null && !doGetValue(element).equals(value)) {
						recalcularItem(element);
					}
				}
			}

			@Override
			protected Object doGetValue(ItemNotaFiscalServico element) {
				return (element.getValorDeducao() == null) ? "" : formatter.format(element.getValorDeducao());
			}

			@Override
			protected boolean canEdit(Object element) {
				// Deduction is editable only for items flagged for ISS deduction; a null flag
				// would throw on unboxing.
				return ((ItemNotaFiscalServico) element).getDeducaoIss();
			}

		});

		tblclmnDeduo.setWidth(60);
		tblclmnDeduo.setText("Dedução");

		TableViewerColumn tvcValorIss = new TableViewerColumn(tvServicos, SWT.NONE);

		// Creates the item value of the ISS
		TableColumn tblclmnValorIss = tvcValorIss.getColumn();
		tvcValorIss.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (element == null) {
					return "";
				}

				if (isTotalizador(element)) {
					BigDecimal valorIss = ((TotalizadorItemNotaFiscalServico) element).getValorIss();

					return valorIss == null ? "" : formatterMoney(valorIss);
				}

				return formatterMoney(((ItemNotaFiscalServico) element).getValorIss());
			}

			public Font getFont(Object element) {
				return getFontItemNotaFiscal(element);
			}

		});

		tblclmnValorIss.setWidth(70);
		tblclmnValorIss.setText("Valor ISS");

		Menu menu = new Menu(tableServicos);
		tableServicos.setMenu(menu);

		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Right-clicking a totalizer row reaches this cast too; only a null selection is
				// filtered out here.
				ItemNotaFiscalServico itemSelecionado = (ItemNotaFiscalServico) SelectionHelper.getObject(tvServicos.getSelection());

				// Checks if a valid item was returned, if it fails to
				// return, it exits the method
				if (itemSelecionado == null) {
					return;
				}

				removerItemNota(itemSelecionado);
			}

		});

		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.setText("Remover");
	}

	/**
	 * Method that recalculates the values of taxes withheld
	 */
	private void recalcularImpostosRetidos() {
		// Calculates the IRPF value of the tax withheld
		notaFiscalViewModel.getNotaFiscalServico().setValorIrpfRetido(notaFiscalViewModel.getCalcularValorImpostoNota(notaFiscalViewModel.getNotaFiscalServico().getAliquotaIrpfRetido(), notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps()));

		// Calculates the PIS value of the tax withheld
		notaFiscalViewModel.getNotaFiscalServico().setValorPisRetido(notaFiscalViewModel.getCalcularValorImpostoNota(notaFiscalViewModel.getNotaFiscalServico().getAliquotaPisRetido(), notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps()));

		// Calculates the CSLL value of the tax withheld
		notaFiscalViewModel.getNotaFiscalServico().setValorCsllRetido(notaFiscalViewModel.getCalcularValorImpostoNota(notaFiscalViewModel.getNotaFiscalServico().getAliquotaCsllRetido(), notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps()));

		// Calculates the value of the INSS of the tax withheld
		notaFiscalViewModel.getNotaFiscalServico().setValorInssRetido(notaFiscalViewModel.getCalcularValorImpostoNota(notaFiscalViewModel.getNotaFiscalServico().getAliquotaInssRetido(), notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps()));

		// Calculates the COFINS value of the tax withheld
		notaFiscalViewModel.getNotaFiscalServico().setValorCofinsRetido(notaFiscalViewModel.getCalcularValorImpostoNota(notaFiscalViewModel.getNotaFiscalServico().getAliquotaCofinsRetido(), notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps()));

		// Each withheld tax is the rate applied to getValorTotalRps(), so that total must be up to
		// date before this method is called.
		updateDataBind();
	}

	/**
	 * Method that opens the payment form to be applied in the invoice
	 */
	public void abrirFormaPagamento() {
		// The false argument is passed through unchanged to the selection dialog; a null result
		// means nothing was chosen, but the totals below are still recalculated.
		List<IFormaPagamento> iFormasPagamento = FormaPagamentoViewModel.selecionarFormaPagamento(notaFiscalViewModel.getNotaFiscalServico(), new FormaPagamentoNFS(),
				false);

		if (iFormasPagamento != null) {
			for (IFormaPagamento iForma : iFormasPagamento) {
				FormaPagamentoNFS formaPagamento = (FormaPagamentoNFS) iForma;

				if ((formaPagamento != null)) {
					// A payment form whose discount is not authorized is silently skipped and
					// never added to the invoice.
					if (VendasHelper.isDescontoAutorizado(formaPagamento.getDesconto(), notaFiscalViewModel.getNotaFiscalServico())) {
						// Add the payment form to the invoice
						notaFiscalViewModel.getNotaFiscalServico().getFormasPagamentos().add(formaPagamento);

						// The payment form is added before the discount is spread over the items,
						// so if spreading fails the form stays on the invoice.
						try {
							// Launches the general discount on items
							VendasHelper.lancarDescontoItem(iForma.getDesconto(), false, notaFiscalViewModel.getNotaFiscalServico().getValorTotalDocumento(), notaFiscalViewModel.getNotaFiscalServico().getItensServico());
						} catch (Exception e) {
							// Any failure aborts the rest of the method, skipping the item and
							// total recalculation, the binding update and the focus move below.
							return;
						}
					}
				}
			}
		}

		// Update the data on the invoice items grid
		for (ItemNotaFiscalServico element : notaFiscalViewModel.getNotaFiscalServico().getItensServico()) {
			// Each item is recalculated so the discount spread over the items is reflected in its
			// net value and ISS before the invoice total is computed.
			recalcularItem(element);
		}

		// Calculate the total value of the note
		notaFiscalViewModel.getCalcularValorTotalNota(notaFiscalViewModel.getNotaFiscalServico());

		// Calculate the total value paid and the change
		notaFiscalViewModel.getCalcularValorTotalPagoETroco(notaFiscalViewModel.getNotaFiscalServico());

		// Update the databind of all objects on the page
		updateDataBind();

		// Focus the save button
		btnSalvar.forceFocus();
	}

	/**
	 * Method that removes an item from the invoice
	 * 
	 * @param itemServico
	 */
	public void removerItemNota(ItemNotaFiscalServico itemServico) {
		// The order below matters: totals are recomputed from the remaining items before withheld
		// taxes, which read getValorTotalRps(), and before payments and change are recalculated.
		NotaFiscalServico notaFiscalServico = notaFiscalViewModel.getNotaFiscalServico();

		// Remove the item from the invoice
		notaFiscalServico.getItensServico().remove(itemServico);

		// Recalculates the total ISS value of the invoice
		notaFiscalViewModel.getCalcularValorTotalIssNota(notaFiscalServico);

		// Recalculates the total value of the note
		notaFiscalViewModel.getCalcularValorTotalNota(notaFiscalServico);

		// Recalculates the position of all items from the removed item
		recalcularPosicaoItens(itemServico.getPosicaoItem());

		// Sorts the items
		sortItens();

		// Recalculates the withheld taxes
		recalcularImpostosRetidos();

		// Recalculates the total value paid and the change
		notaFiscalViewModel.getCalcularValorTotalPagoETroco(notaFiscalServico);

		// Calculates the withheld ISS
		calcularIssRetido();

		// Update table data and data binding
		updateDataBind();
	}

}
