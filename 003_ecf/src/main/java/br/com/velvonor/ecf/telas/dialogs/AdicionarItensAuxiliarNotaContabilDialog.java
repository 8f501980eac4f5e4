/*
 * Shows a dialog where the user picks product lines from sale auxiliaries in a date range and
 * hands the checked lines back to the caller. createDialogArea builds three parts: a filter bar, a
 * checkbox table and a row of totals. It then fills in default dates and starts the first search.
 * buscarAuxiliares loads the sales on a background Job, then on the UI thread flattens each sale's
 * products into the table input. Checking rows, by hand or with "Selecionar Tudo", recomputes the
 * four total labels. okPressed copies the checked lines into itensNota, which the caller reads
 * through getProdutoAuxiliar.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.services.AuxiliarVendaService;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.telas.filtros.AuxiliarVendaNotaContabilFilter;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Tela de importar {@link ProdutoAuxiliarVenda} dos {@link AuxiliarVenda} para lançar em uma nota.
 */
public class AdicionarItensAuxiliarNotaContabilDialog extends VelvonorDialog {
	/**
	 * Built on the default display and used to give every widget below the forms look, including
	 * borders and background.
	 */
	protected final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Shared by the search text listener, which stores the typed text in it, and by the viewer,
	 * which applies it as a filter on every refresh.
	 */
	private AuxiliarVendaNotaContabilFilter filtro = new AuxiliarVendaNotaContabilFilter();

	/**
	 * Stays null until OK is pressed, so a cancelled dialog gives the caller null rather than an
	 * empty list.
	 */
	private List<ProdutoAuxiliarVenda> itensNota;

	private Text txtFiltro;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Table tbAuxiliares;
	private CheckboxTableViewer tvAuxiliares;
	/**
	 * Replaced by a new list on each search. The Job fills it on a worker thread and the UI
	 * runnable then reads it.
	 */
	private List<AuxiliarVenda> vendasAux;
	/**
	 * Copied out of the date widgets by setarData so the Job reads plain fields. SWT widgets may
	 * only be touched on the UI thread.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private Button btnSelecionarTudo;
	private Label lblQtdItens;
	private Label lblTotal;
	private Label lblTotaldesconto;
	private Label lblTotalLiquido;

	/**
	 * Create the dialog area.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite content = (Composite) super.createDialogArea(parent);
		content.setLayout(new FillLayout());

		Composite scrolledComposite = new Composite(content, SWT.NONE);
		scrolledComposite.setLayout(new GridLayout(1, false));

		Section sctnFiltros = formToolkit.createSection(scrolledComposite, Section.TITLE_BAR);
		sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnFiltros);
		sctnFiltros.setText("Filtros");
		sctnFiltros.setExpanded(true);

		Composite composite = new Composite(sctnFiltros, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnFiltros.setClient(composite);
		composite.setLayout(new GridLayout(5, false));

		Label lblBuscar = new Label(composite, SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");

		txtFiltro = new Text(composite, SWT.BORDER);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Runs on every key release and only re-filters the rows already loaded. No new
				// query is made; a new query needs the Buscar button.
				filtro.setSearchText(txtFiltro.getText());
				tvAuxiliares.refresh();
			}
		});
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		formToolkit.adapt(txtFiltro, true, true);

		// This second row of the 5-column grid is full with De, start date, "até", end date and
		// Buscar.
		Label lblDe = new Label(composite, SWT.NONE);
		lblDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDe, true, true);
		lblDe.setText("De");

		dtInicial = new DateChooserComboAdapter(composite, null);
		GridData gddtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gddtInicial.widthHint = 90;
		dtInicial.setLayoutData(gddtInicial);
		dtInicial.setLayoutData(gddtInicial);
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);

		Label lblAt = new Label(composite, SWT.NONE);
		formToolkit.adapt(lblAt, true, true);
		lblAt.setText("até");

		dtFinal = new DateChooserComboAdapter(composite);
		GridData gddtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gddtFinal.widthHint = 90;
		dtFinal.setLayoutData(gddtFinal);
		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);

		Button btnBuscar = new Button(composite, SWT.NONE);
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Re-reads both dates through setarData inside buscarAuxiliares, so changed dates
				// take effect here.
				buscarAuxiliares();
			}
		});
		formToolkit.adapt(btnBuscar, true, true);
		btnBuscar.setText("Buscar");
		btnBuscar.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/selecionar16.png"));

		btnSelecionarTudo = new Button(composite, SWT.CHECK);
		btnSelecionarTudo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Setting checks from code does not fire JFace check-state listeners, so the
				// totals must be recomputed by hand here.
				tvAuxiliares.setAllChecked(btnSelecionarTudo.getSelection());
				atualizarTotais();
			}
		});
		btnSelecionarTudo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnSelecionarTudo, true, true);
		btnSelecionarTudo.setText("Selecionar Tudo");
		// The select-all box spans 2 cells, and these three empty labels fill cells 3 to 5. This
		// makes the table start on a fresh row.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		// Its input is a flat list of ProdutoAuxiliarVenda, and every label provider below casts
		// its element to that type.
		tvAuxiliares = CheckboxTableViewer.newCheckList(composite, SWT.BORDER | SWT.FULL_SELECTION);
		tvAuxiliares.setContentProvider(ArrayContentProvider.getInstance());
		tvAuxiliares.addFilter(filtro);
		tvAuxiliares.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Fired for user clicks on a row's check box and keeps the total labels in step
				// with the checked rows.
				atualizarTotais();
			}
		});

		tbAuxiliares = tvAuxiliares.getTable();
		tbAuxiliares.setLinesVisible(true);
		tbAuxiliares.setHeaderVisible(true);
		// Spans all 5 grid columns so the table takes a full row under the filters.
		GridData gd_tbAuxiliares = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
		gd_tbAuxiliares.heightHint = 259;
		tbAuxiliares.setLayoutData(gd_tbAuxiliares);
		formToolkit.paintBordersFor(tbAuxiliares);

		TableViewerColumn tvcFlag = new TableViewerColumn(tvAuxiliares, SWT.NONE);
		tvcFlag.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Left blank so the first column shows only the row's check box under the flag
				// header image.
				return "";
			}
		});
		TableColumn tblclmnFlag = tvcFlag.getColumn();
		tblclmnFlag.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/aboutFlag16.png"));
		tblclmnFlag.setWidth(34);

		TableViewerColumn tvcDataEmissao = new TableViewerColumn(tvAuxiliares, SWT.NONE);
		tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Each product line shows the emission date of the sale it belongs to.
				return FormatterHelper.formatDate(((ProdutoAuxiliarVenda) element).getAuxiliarVenda().getDataEmissao());
			}
		});
		TableColumn tblclmnDataEmissao = tvcDataEmissao.getColumn();
		tblclmnDataEmissao.setWidth(90);
		tblclmnDataEmissao.setText("Data Emissão");

		TableViewerColumn tvcProduto = new TableViewerColumn(tvAuxiliares, SWT.NONE);
		tvcProduto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ProdutoAuxiliarVenda) element).getDescricaoProduto();
			}
		});
		TableColumn tblclmnProduto = tvcProduto.getColumn();
		tblclmnProduto.setWidth(390);
		tblclmnProduto.setText("Produto");

		TableViewerColumn tvcQuantidade = new TableViewerColumn(tvAuxiliares, SWT.NONE);
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatarValorSemSimbolo(((ProdutoAuxiliarVenda) element).getQuantidade());
			}
		});
		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setWidth(75);
		tblclmnQuantidade.setText("Quant.");

		TableViewerColumn tvcValorUnitario = new TableViewerColumn(tvAuxiliares, SWT.NONE);
		tvcValorUnitario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Currency format follows the JVM default locale, as do the other money columns
				// and the total labels.
				return NumberFormat.getCurrencyInstance().format(((ProdutoAuxiliarVenda) element).getValor());
			}
		});
		TableColumn tblclmnValorUnitario = tvcValorUnitario.getColumn();
		tblclmnValorUnitario.setWidth(75);
		tblclmnValorUnitario.setText("Valor Un.");

		TableViewerColumn tvcValorDesconto = new TableViewerColumn(tvAuxiliares, SWT.NONE);
		tvcValorDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return NumberFormat.getCurrencyInstance().format(((ProdutoAuxiliarVenda) element).getDesconto());
			}
		});
		TableColumn tblclmnValorDesconto = tvcValorDesconto.getColumn();
		tblclmnValorDesconto.setWidth(80);
		tblclmnValorDesconto.setText("Desconto");

		TableViewerColumn tvcValorTotal = new TableViewerColumn(tvAuxiliares, SWT.NONE);
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Uses the same getter that feeds "Total Liquido" in atualizarTotais, so the
				// column sum of checked rows matches that label.
				return NumberFormat.getCurrencyInstance().format(((ProdutoAuxiliarVenda) element).getValorTotalCalculado());
			}
		});
		TableColumn tblclmnValorTotal = tvcValorTotal.getColumn();
		tblclmnValorTotal.setWidth(75);
		tblclmnValorTotal.setText("Valor Total");

		// Five cells in one row: Total Itens, an empty spacer label, Total, Total Descontos and
		// Total Liquido.
		Composite compositeTotais = formToolkit.createComposite(scrolledComposite, SWT.NONE);
		compositeTotais.setLayout(new GridLayout(5, false));
		compositeTotais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(compositeTotais);

		Section sctnTotalItens = formToolkit.createSection(compositeTotais, Section.TITLE_BAR);
		sctnTotalItens.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalItens);
		sctnTotalItens.setText("Total Itens");

		Composite compositeTotalItens = formToolkit.createComposite(sctnTotalItens, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalItens);
		sctnTotalItens.setClient(compositeTotalItens);
		compositeTotalItens.setLayout(new GridLayout(1, false));

		lblQtdItens = new Label(compositeTotalItens, SWT.NONE);
		lblQtdItens.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblQtdItens.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(lblQtdItens, true, true);
		// Spacer that takes the second cell of the totals row, between "Total Itens" and "Total".
		new Label(compositeTotais, SWT.NONE);

		Section sctnTotalGeral = formToolkit.createSection(compositeTotais, Section.TITLE_BAR);
		sctnTotalGeral.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalGeral);
		sctnTotalGeral.setText("Total");

		Composite compositeTotal = formToolkit.createComposite(sctnTotalGeral, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotal);
		sctnTotalGeral.setClient(compositeTotal);
		compositeTotal.setLayout(new GridLayout(1, false));

		lblTotal = new Label(compositeTotal, SWT.NONE);
		lblTotal.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblTotal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(lblTotal, true, true);

		Section sctnTotalDesconto = formToolkit.createSection(compositeTotais, Section.TITLE_BAR);
		sctnTotalDesconto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalDesconto);
		sctnTotalDesconto.setText("Total Descontos");

		Composite compositeTotalDesconto = formToolkit.createComposite(sctnTotalDesconto, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalDesconto);
		sctnTotalDesconto.setClient(compositeTotalDesconto);
		compositeTotalDesconto.setLayout(new GridLayout(1, false));

		lblTotaldesconto = new Label(compositeTotalDesconto, SWT.NONE);
		lblTotaldesconto.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblTotaldesconto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(lblTotaldesconto, true, true);

		Section sctnTotalLiquido = formToolkit.createSection(compositeTotais, Section.TITLE_BAR);
		sctnTotalLiquido.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalLiquido);
		sctnTotalLiquido.setText("Total Liquido");
		sctnTotalLiquido.setExpanded(true);

		Composite compositeTotalLiquido = formToolkit.createComposite(sctnTotalLiquido, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalLiquido);
		sctnTotalLiquido.setClient(compositeTotalLiquido);
		compositeTotalLiquido.setLayout(new GridLayout(1, false));

		lblTotalLiquido = new Label(compositeTotalLiquido, SWT.NONE);
		lblTotalLiquido.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblTotalLiquido.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(lblTotalLiquido, true, true);

		// An empty date field becomes today, so the first query covers today to today unless the
		// adapter already had values.
		setarData();
		buscarAuxiliares();

		// Runs right after the Job is scheduled but does not wait for it. Nothing is checked when
		// rows load, so zero is the right start.
		lblQtdItens.setText("0");
		lblTotal.setText(NumberFormat.getCurrencyInstance().format(BigDecimal.ZERO));
		lblTotaldesconto.setText(NumberFormat.getCurrencyInstance().format(BigDecimal.ZERO));
		lblTotalLiquido.setText(NumberFormat.getCurrencyInstance().format(BigDecimal.ZERO));

		return scrolledComposite;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed width and height in pixels for the dialog when it first opens.
		return new Point(891, 728);
	}

	/**
	 * Gives the lines that were checked when OK was pressed, in the order the viewer returned
	 * them.
	 */
	public List<ProdutoAuxiliarVenda> getProdutoAuxiliar() {
		return itensNota;
	}

	private void buscarAuxiliares() {
		// A fresh list per search, filled by the Job below.
		vendasAux = Lists.newArrayList();
		setarData();

		// Runs the service query off the UI thread so the dialog stays responsive while sales
		// load.
		Job jobConsultarNotas = new Job("Buscando vendas auxiliar do período") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Buscando vendas auxiliar do perído", IProgressMonitor.UNKNOWN);

				vendasAux.clear();
				// Gets the sales for the inclusive-or-exclusive range as the service defines it,
				// using the dates captured before scheduling.
				vendasAux.addAll(new AuxiliarVendaService().getVendasPeriodo(dataInicial, dataFinal));

				return Status.OK_STATUS;
			}
		};

		// done is called on a non-UI thread whatever the Job's outcome, so the table update is
		// posted to the display with asyncExec.
		jobConsultarNotas.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// When no sales are found, the table is emptied and the method returns
						// early.
						if (vendasAux.isEmpty()) {
							// The dialog may close before the Job ends, and touching a disposed
							// table would throw. Each update therefore checks disposal first.
							if (tvAuxiliares != null && !tvAuxiliares.getTable().isDisposed()) {
								tvAuxiliares.setInput(Lists.newArrayList());
							}
							return;
						}

						// Flattens the sales in order, for example two sales with 3 and 2 products
						// give 5 rows.
						List<ProdutoAuxiliarVenda> produtos = Lists.newArrayList();

						for (AuxiliarVenda aux : vendasAux) {
							produtos.addAll(aux.getProdutos());
						}

						if (tvAuxiliares != null && !tvAuxiliares.getTable().isDisposed()) {
							// New input drops the earlier check states. The total labels are not
							// recomputed here and keep their last values.
							tvAuxiliares.setInput(produtos);
							tvAuxiliares.refresh();
						}
					}
				});
			}
		});
		// Marks this as a system job, so the platform shows no modal progress dialog for it.
		jobConsultarNotas.setUser(false);
		jobConsultarNotas.schedule();
	}

	/**
	 * Puts today in any empty date field, then copies both values into the fields that the
	 * background Job reads.
	 */
	private void setarData() {
		if (dtInicial.getValue() == null) {
			dtInicial.setValue(new Date());
		}
		if (dtFinal.getValue() == null) {
			dtFinal.setValue(new Date());
		}

		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	/**
	 * Sums over the checked rows only, for example rows (quantity 2, valorTotal 18, desconto 2)
	 * and (quantity 1.5, valorTotal 10, desconto 0) give items 3.5, total 30, discounts 2 and
	 * liquid as the sum of getValorTotalCalculado.
	 */
	private void atualizarTotais() {
		BigDecimal qtdItens = BigDecimal.ZERO;
		BigDecimal valorTotal = BigDecimal.ZERO;
		BigDecimal valorTotalDesc = BigDecimal.ZERO;
		BigDecimal valorLiquido = BigDecimal.ZERO;

		for (Object obj : tvAuxiliares.getCheckedElements()) {
			ProdutoAuxiliarVenda aux = (ProdutoAuxiliarVenda) obj;
			// Adds quantities rather than counting rows, so fractional quantities give a decimal
			// count.
			qtdItens = qtdItens.add(aux.getQuantidade());
			// Total is each line's getValorTotal plus its discount, for example 18 + 2 adds 20 to
			// the total.
			valorTotal = valorTotal.add(aux.getValorTotal()
					.add(aux.getDesconto()));
			valorTotalDesc = valorTotalDesc.add(aux.getDesconto());
			valorLiquido = valorLiquido.add(aux.getValorTotalCalculado());
		}

		// BigDecimal.toString keeps the sum's scale, so quantities of 1.000 and 2.000 show as
		// "3.000".
		lblQtdItens.setText(String.valueOf(qtdItens));
		lblTotal.setText(NumberFormat.getCurrencyInstance().format(valorTotal));
		lblTotaldesconto.setText(NumberFormat.getCurrencyInstance().format(valorTotalDesc));
		lblTotalLiquido.setText(NumberFormat.getCurrencyInstance().format(valorLiquido));
	}

	private void buscarItensAuxiliaresSelecionados() {
		// A new list is built on each OK, holding the checked rows as they are at that moment.
		itensNota = Lists.newArrayList();

		for (Object obj : tvAuxiliares.getCheckedElements()) {
			ProdutoAuxiliarVenda aux = (ProdutoAuxiliarVenda) obj;
			itensNota.add(aux);
		}
	}

	@Override
	protected void okPressed() {
		// Must run before super.okPressed, which closes the dialog and disposes the table whose
		// checked rows are read here.
		buscarItensAuxiliaresSelecionados();
		super.okPressed();
	}

	@Override
	public String getTitleDialog() {
		// Title text for the dialog header.
		return "Importar Produtos de Auxiliares de Venda";
	}

	@Override
	public String getMessageDialog() {
		// Instruction text shown under the title.
		return "Marque os auxiliares de venda que deseja importar os produtos para a nota.";
	}

	@Override
	public Image getImageDialog() {
		// Header icon, loaded through the application's image cache.
		return ImageCache.getImage("produto/box48.png");
	}
}
