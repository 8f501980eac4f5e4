/*
 * Shows purchase invoices (NotaFiscalEntrada) in an Eclipse form view, loaded for a chosen date
 * range and narrowed by a text filter. The constructor builds the toolbar actions, and
 * createPartControl lays out the search row, the date range, two radio buttons, the table and its
 * context menu. Searches go through setarData and buscarPorPeriodo. The query runs in a background
 * Job, and the result is handed back to the table on the UI thread. Typing in the filter only
 * re-filters the rows already loaded, through the shared NotaFiscalCompraFilter, without a new
 * query.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.notacompra.NotaFiscalEntradaViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.FinalidadeNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.telas.dialogs.GerarNotaDevolucaoDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmitirNfeEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.NotaFiscalCompraEditorInput;
import br.com.velvonor.ecf.telas.filtros.NotaFiscalCompraFilter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;
import com.ibm.icu.text.DecimalFormat;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class NotaFiscalCompraView extends ViewPart {
	/**
	 * Identifier the workbench uses to find this view; it equals the class's fully qualified name.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.NotaFiscalCompraView"; //$NON-NLS-1$

	/**
	 * Every data call from this view goes through this model: the period query, reloading a single
	 * note, labels and the Sieg upload.
	 */
	private NotaFiscalEntradaViewModel viewModel = new NotaFiscalEntradaViewModel();
	/**
	 * Attached to the table viewer as its filter; atualizatSearchText feeds it the typed text, and
	 * it is applied again on every refresh.
	 */
	private NotaFiscalCompraFilter filtro = new NotaFiscalCompraFilter();
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Action actionAtualizar;
	private TableViewer tvNotaEntrada;
	private Text txtFiltro;
	private Action actionEntradaProd;
	private Button btnEmisso;
	/**
	 * Replaced by the background job's result and then read on the UI thread when the table's
	 * input is set.
	 */
	private List<NotaFiscalEntrada> notas;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Copied from the date choosers by setarData on the UI thread, so the job thread never has to
	 * touch the widgets.
	 */
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Only created when the Sieg integration parameter is active when the view is built; otherwise
	 * it stays null.
	 */
	private MenuItem mntmEnviarXmlApiSieg;

	public NotaFiscalCompraView() {
		// Actions are built here, before createPartControl, because the toolbar adds them and
		// setFocus runs actionAtualizar.
		createActions();
	}

	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// Reads the date choosers first, so the search uses what is shown on screen now
				// rather than values from an earlier search.
				setarData();
				if (dataInicial != null && dataFinal != null) {
					buscarPorPeriodo();
				} else {
					// Reached when either date is empty; no query is started.
					NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para que seja feita a busca!");
				}

			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		actionEntradaProd = new Action("Lançar nota de compra") {
			@Override
			public void run() {
				// An input built without a note opens the purchase editor for a new entry.
				VelvonorEditor.abrirEditor(new NotaFiscalCompraEditorInput(),
						"br.com.velvonor.ecf.telas.editors.NotaFiscalCompraEditor");
			}
		};
		actionEntradaProd.setImageDescriptor(ResourceManager.getPluginImageDescriptor("produto/produtoAdd16.png"));
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmEntradaProdNF = formToolkit.createForm(container);
		frmEntradaProdNF.setImage(ResourceManager.getPluginImage("nfe/nfe32.png"));
		formToolkit.paintBordersFor(frmEntradaProdNF);
		frmEntradaProdNF.setText("Notas de compras lançadas");
		frmEntradaProdNF.getBody().setLayout(new GridLayout(7, false));

		Label lblBuscar = new Label(frmEntradaProdNF.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");

		txtFiltro = new Text(frmEntradaProdNF.getBody(), SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Re-filters on every key release against the rows already in memory, with no new
				// query.
				atualizatSearchText();
			}
		});
		txtFiltro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Handles the search field's cancel icon, so the table follows the field when it
				// is cancelled.
				if (e.detail == SWT.CANCEL)
					atualizatSearchText();
			}
		});
		txtFiltro.setMessage("Filtro...");
		txtFiltro.setToolTipText("Digite o que deseja ser filtrado");
		GridData gdFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1);
		gdFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdFiltro);
		formToolkit.adapt(txtFiltro, true, true);

		Label lblDe = new Label(frmEntradaProdNF.getBody(), SWT.NONE);
		lblDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDe, true, true);
		lblDe.setText("De");

		dtInicial = new DateChooserComboAdapter(frmEntradaProdNF.getBody(),
				DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 90;
		dtInicial.setLayoutData(gdDtInicial);
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);

		Label lblAt = new Label(frmEntradaProdNF.getBody(), SWT.NONE);
		formToolkit.adapt(lblAt, true, true);
		lblAt.setText("até");

		dtFinal = new DateChooserComboAdapter(frmEntradaProdNF.getBody(), DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtFinal.widthHint = 90;
		dtFinal.setLayoutData(gdDtFinal);
		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);

		// Selected by default. Both radios share one parent, so picking Importação clears this
		// one, and buscarPorPeriodo only needs to read this button.
		btnEmisso = new Button(frmEntradaProdNF.getBody(), SWT.RADIO);
		btnEmisso.setSelection(true);
		formToolkit.adapt(btnEmisso, true, true);
		btnEmisso.setText("Emissão");

		// Kept local because its state is implied: whenever it is chosen, btnEmisso reads false.
		Button btnImportao = new Button(frmEntradaProdNF.getBody(), SWT.RADIO);
		formToolkit.adapt(btnImportao, true, true);
		btnImportao.setText("Importação");

		Button btnBuscar = new Button(frmEntradaProdNF.getBody(), SWT.NONE);
		btnBuscar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same path as the Atualizar toolbar action: copy the dates, then search only when
				// both are set.
				setarData();
				if (dataInicial != null && dataFinal != null) {
					buscarPorPeriodo();
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para que seja feita a busca!");
				}
			}
		});
		formToolkit.adapt(btnBuscar, true, true);
		btnBuscar.setText("Buscar");
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		tvNotaEntrada = new TableViewer(frmEntradaProdNF.getBody(), SWT.FULL_SELECTION | SWT.BORDER);
		// Opening a note by double click reloads it first, so the edit lock is checked against
		// stored data and not against the possibly stale table row.
		tvNotaEntrada.addDoubleClickListener(event -> {

			NotaFiscalEntrada notaEntradaSelecionada = (NotaFiscalEntrada) SelectionHelper
					.getObject(tvNotaEntrada.getSelection());

			if (notaEntradaSelecionada == null)
				return;

			// Replaces the table row with a fresh copy by id; both the lock check and the editor
			// use this copy.
			notaEntradaSelecionada = viewModel.find(notaEntradaSelecionada.getId());

			if (notaEntradaSelecionada.isBloqueadoEdicao()) {
				// A note locked by another user is refused with a warning naming that user. A note
				// that is unlocked, or locked by the logged-in user, opens.
				if (!notaEntradaSelecionada.getUsuarioEdicao().equals(UsuarioHelper.getUsuarioLogado())) {
					MessageHelper.openWarning(String.format(
							"A nota de compra nº %s já está em processo de lançamento pelo usuário %s",
							notaEntradaSelecionada.getNumero(), notaEntradaSelecionada.getUsuarioEdicao().getNome()));
					return;
				}
			}

			VelvonorEditor.abrirEditor(new NotaFiscalCompraEditorInput(notaEntradaSelecionada),
					"br.com.velvonor.ecf.telas.editors.NotaFiscalCompraEditor");
		});
		tvNotaEntrada.addFilter(filtro);
		// ArrayContentProvider lets the List from buscarPorPeriodo be passed directly to setInput.
		tvNotaEntrada.setContentProvider(ArrayContentProvider.getInstance());
		Table tableNotaEntrada = tvNotaEntrada.getTable();
		tableNotaEntrada.setLinesVisible(true);
		tableNotaEntrada.setHeaderVisible(true);
		tableNotaEntrada.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));
		formToolkit.paintBordersFor(tableNotaEntrada);

		TableViewerColumn tvcDataEmissao = new TableViewerColumn(tvNotaEntrada, SWT.NONE);
		tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				NotaFiscalEntrada nota = (NotaFiscalEntrada) element;
				// Formatted with the default locale's medium date style.
				return DateFormat.getDateInstance().format(nota.getDataEmissao());
			}

			@Override
			public Color getForeground(Object element) {
				NotaFiscalEntrada nota = (NotaFiscalEntrada) element;
				// The colour comes from the note itself; the footer label tells the user that red
				// rows have unlinked products. The other coloured columns repeat this call.
				return nota.colorSemProduto();
			}

		});
		// Created only to attach header-click sorting to the column; the instance is not kept.
		new TableViewerColumnSorter(tvcDataEmissao) {

			@Override
			protected Object getValue(Object o) {
				return ((NotaFiscalEntrada) o).getDataEmissao();
			}

		};

		TableColumn tblclmnDataEmissao = tvcDataEmissao.getColumn();
		tblclmnDataEmissao.setWidth(85);
		tblclmnDataEmissao.setText("Data emissão");

		TableViewerColumn tvcDataImportaaco = new TableViewerColumn(tvNotaEntrada, SWT.NONE);
		tvcDataImportaaco.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				// Import date may be missing, so it shows as an empty cell instead of being
				// formatted.
				if (((NotaFiscalEntrada) element).getDataImportacao() != null) {
					return DateFormat.getDateInstance().format(((NotaFiscalEntrada) element).getDataImportacao());
				}

				return "";
			}

			@Override
			public Color getForeground(Object element) {
				NotaFiscalEntrada nota = (NotaFiscalEntrada) element;
				return nota.colorSemProduto();
			}

		});

		TableColumn tblclmnDataImportacao = tvcDataImportaaco.getColumn();
		tblclmnDataImportacao.setWidth(100);
		tblclmnDataImportacao.setText("Data importação");

		TableViewerColumn tvcSerie = new TableViewerColumn(tvNotaEntrada, SWT.NONE);
		tvcSerie.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				NotaFiscalEntrada nota = (NotaFiscalEntrada) element;
				return nota.getSerie();
			}

			@Override
			public Color getForeground(Object element) {
				NotaFiscalEntrada nota = (NotaFiscalEntrada) element;
				return nota.colorSemProduto();
			}
		});

		new TableViewerColumnSorter(tvcSerie) {

			protected Object getValue(Object o) {
				return ((NotaFiscalEntrada) o).getSerie();
			}

		};
		TableColumn tblclmnSerie = tvcSerie.getColumn();
		tblclmnSerie.setWidth(50);
		tblclmnSerie.setText("Série");

		TableViewerColumn tvcNumero = new TableViewerColumn(tvNotaEntrada, SWT.NONE);
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				NotaFiscalEntrada nota = (NotaFiscalEntrada) element;
				// Shown as text, but its sorter compares the raw getNumero value.
				return nota.getNumero().toString();
			}

			@Override
			public Color getForeground(Object element) {
				NotaFiscalEntrada nota = (NotaFiscalEntrada) element;
				return nota.colorSemProduto();
			}
		});
		new TableViewerColumnSorter(tvcNumero) {

			@Override
			protected Object getValue(Object o) {
				return ((NotaFiscalEntrada) o).getNumero();
			}

		};
		TableColumn tblclmnNumero = tvcNumero.getColumn();
		tblclmnNumero.setWidth(70);
		tblclmnNumero.setText("Número");

		TableViewerColumn tvcFornecedor = new TableViewerColumn(tvNotaEntrada, SWT.NONE);
		tvcFornecedor.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				NotaFiscalEntrada nota = (NotaFiscalEntrada) element;
				// Shows the fantasy name when it is non-null and non-empty, otherwise the company
				// name. For example, a fantasy name of "" falls back to getRazaoSocial.
				if (nota.getFornecedor().getNomeFantasia() != null
						&& !nota.getFornecedor().getNomeFantasia().isEmpty()) {
					return nota.getFornecedor().getNomeFantasia();
				}
				return nota.getFornecedor().getRazaoSocial();
			}

			@Override
			public Color getForeground(Object element) {
				NotaFiscalEntrada nota = (NotaFiscalEntrada) element;
				return nota.colorSemProduto();
			}
		});
		new TableViewerColumnSorter(tvcFornecedor) {

			@Override
			protected Object getValue(Object o) {
				// The sort key is the fantasy name alone, even for rows that display the company
				// name.
				return ((NotaFiscalEntrada) o).getFornecedor().getNomeFantasia();
			}

		};
		TableColumn tblclmnFornecedor = tvcFornecedor.getColumn();
		tblclmnFornecedor.setWidth(260);
		tblclmnFornecedor.setText("Fornecedor");

		TableViewerColumn tvcValor = new TableViewerColumn(tvNotaEntrada, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				NotaFiscalEntrada nota = (NotaFiscalEntrada) element;
				// Formatted with ICU's currency format for the default locale; sorting uses the
				// raw total.
				return DecimalFormat.getCurrencyInstance().format(nota.getValorTotalNF());
			}

			@Override
			public Color getForeground(Object element) {
				NotaFiscalEntrada nota = (NotaFiscalEntrada) element;
				return nota.colorSemProduto();
			}
		});
		new TableViewerColumnSorter(tvcValor) {

			@Override
			protected Object getValue(Object o) {
				return ((NotaFiscalEntrada) o).getValorTotalNF();
			}

		};
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor");

		TableViewerColumn tvcFormaPagto = new TableViewerColumn(tvNotaEntrada, SWT.NONE);
		tvcFormaPagto.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				NotaFiscalEntrada nota = (NotaFiscalEntrada) element;

				// With no payment code the cell is empty.
				if (nota.getFormaPagamento() == null)
					return "";

				// Code "0" maps to à vista, "1" maps to a prazo, and any other string, such as "2"
				// or "5", falls into "2 - Outros".
				if (nota.getFormaPagamento().equals("0")) {
					return "0 - À Vista";
				} else if (nota.getFormaPagamento().equals("1")) {
					return "1 - À prazo";
				} else {
					return "2 - Outros";
				}
			}

			@Override
			public Color getForeground(Object element) {
				NotaFiscalEntrada nota = (NotaFiscalEntrada) element;
				return nota.colorSemProduto();
			}

		});
		new TableViewerColumnSorter(tvcFormaPagto) {

			@Override
			protected Object getValue(Object o) {
				// Sorts by the raw code string, so the order is "0", "1", then the rest, not by
				// label text.
				return ((NotaFiscalEntrada) o).getFormaPagamento();
			}

		};
		TableColumn tblclmnFormaPagamento = tvcFormaPagto.getColumn();
		tblclmnFormaPagamento.setWidth(90);
		tblclmnFormaPagamento.setText("Pagamento");

		TableViewerColumn tvcChaveDeAcesso = new TableViewerColumn(tvNotaEntrada, SWT.NONE);
		tvcChaveDeAcesso.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				NotaFiscalEntrada nota = (NotaFiscalEntrada) element;
				return nota.getChaveAcesso();
			}

			@Override
			public Color getForeground(Object element) {
				NotaFiscalEntrada nota = (NotaFiscalEntrada) element;
				return nota.colorSemProduto();
			}
		});
		new TableViewerColumnSorter(tvcChaveDeAcesso) {

			@Override
			protected Object getValue(Object o) {
				return ((NotaFiscalEntrada) o).getChaveAcesso();
			}

		};
		TableColumn tblclmnChaveDeAcesso = tvcChaveDeAcesso.getColumn();
		tblclmnChaveDeAcesso.setWidth(100);
		tblclmnChaveDeAcesso.setText("Chave de acesso");

		TableViewerColumn tvcFinalidade = new TableViewerColumn(tvNotaEntrada, SWT.NONE);
		tvcFinalidade.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				NotaFiscalEntrada nota = (NotaFiscalEntrada) element;

				FinalidadeNota finalidade = nota.getFinalidade();
				// With no finalidade set the cell is empty.
				return finalidade != null ? finalidade.getDescricao() : "";
			}

			@Override
			public Color getForeground(Object element) {
				NotaFiscalEntrada nota = (NotaFiscalEntrada) element;
				return nota.colorSemProduto();
			}

		});

		TableColumn tcFinalidade = tvcFinalidade.getColumn();
		tcFinalidade.setWidth(200);
		tcFinalidade.setText("Finalidade");

		TableViewerColumn tvcNotasDevolucoes = new TableViewerColumn(tvNotaEntrada, SWT.NONE);
		tvcNotasDevolucoes.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				NotaFiscalEntrada nota = (NotaFiscalEntrada) element;

				// Shows the return-invoice reference held on the note; the null check guards
				// against an empty row element.
				if (nota != null)
					return nota.getNfeDevolucao();

				return "";
			}

			@Override
			public Color getForeground(Object element) {
				NotaFiscalEntrada nota = (NotaFiscalEntrada) element;
				return nota.colorSemProduto();
			}

		});

		TableColumn tcNotasDevolucoes = tvcNotasDevolucoes.getColumn();
		tcNotasDevolucoes.setWidth(100);
		tcNotasDevolucoes.setText("NF-e devolução");

		// Context menu on the table. Each item below acts on the single selected row and does
		// nothing when no row is selected.
		Menu menu = new Menu(tableNotaEntrada);
		tableNotaEntrada.setMenu(menu);

		MenuItem mntmGerarDevolucao = new MenuItem(menu, SWT.NONE);
		mntmGerarDevolucao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				NotaFiscalEntrada selecionada = (NotaFiscalEntrada) SelectionHelper
						.getObject(tvNotaEntrada.getSelection());

				if (selecionada == null)
					return;

				GerarNotaDevolucaoDialog dialog = new GerarNotaDevolucaoDialog(selecionada);
				// The emission editor only opens when the dialog ends with OK, using the return
				// invoice the dialog built.
				if (dialog.open() == Window.OK) {
					NotaFiscal nota = dialog.getNfeDevolucao();
					VelvonorEditor.abrirEditor(new EmitirNfeEditorInput(nota),
							"br.com.velvonor.nfe.emitirNfeEditor");
				}

				// Reloads the list whether the dialog was confirmed or cancelled, so columns such
				// as the return reference show the current state.
				actionAtualizar.run();
			}
		});
		mntmGerarDevolucao.setImage(ResourceManager.getPluginImage("funcoes/check16.png"));
		mntmGerarDevolucao.setText("Gerar NF-e de devolução");

		MenuItem mntmGerarEtiquetas = new MenuItem(menu, SWT.NONE);
		mntmGerarEtiquetas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				NotaFiscalEntrada selecionada = (NotaFiscalEntrada) SelectionHelper
						.getObject(tvNotaEntrada.getSelection());

				if (selecionada == null)
					return;

				viewModel.gerarEtiquetasItens(selecionada);
			}
		});
		mntmGerarEtiquetas.setText("Gerar etiquetas");
		mntmGerarEtiquetas.setImage(ResourceManager.getPluginImage("etiqueta/etiqueta16.png"));

		// Checked once when the view is built. Changing the integration parameter later does not
		// add or remove the item until the view is recreated.
		if (EmpresaHelper.getParametroIntegracaoContabilidade() != null
				&& EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoSiegAtiva()) {
			mntmEnviarXmlApiSieg = new MenuItem(menu, SWT.NONE);
			mntmEnviarXmlApiSieg.setImage(ResourceManager.getPluginImage("integracao/apiSieg16.png"));
			mntmEnviarXmlApiSieg.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					NotaFiscalEntrada selecionada = (NotaFiscalEntrada) SelectionHelper
							.getObject(tvNotaEntrada.getSelection());

					if (selecionada == null)
						return;

					viewModel.enviarXmlApiSieg(selecionada, true);
				}
			});
			mntmEnviarXmlApiSieg.setText("Enviar XML para Sieg");
		}		

		// Added after the menu but still the last table column, since columns appear in creation
		// order. It has no sorter and no colour.
		TableViewerColumn tvcUsuario = new TableViewerColumn(tvNotaEntrada, SWT.NONE);
		tvcUsuario.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				// Walks the log to the registering user's name for display.
				return ((NotaFiscalEntrada) element).getLog().getUsuarioCadastro().getNome();
			}

		});
		TableColumn tblclmnUsurio = tvcUsuario.getColumn();
		tblclmnUsurio.setWidth(100);
		tblclmnUsurio.setText("Usuário");

		// Spans all 7 columns so the note sits on its own row under the table.
		Label lblInfoNotaCompra = new Label(frmEntradaProdNF.getBody(), SWT.NONE);
		lblInfoNotaCompra.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 7, 1));
		lblInfoNotaCompra.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		formToolkit.adapt(lblInfoNotaCompra, true, true);
		lblInfoNotaCompra.setText("Obs: Notas de entrada listadas em vermelho possuem produtos não vinculados");
		// Seven empty labels fill one full row of the 7-column grid below the note.
		new Label(frmEntradaProdNF.getBody(), SWT.NONE);
		new Label(frmEntradaProdNF.getBody(), SWT.NONE);
		new Label(frmEntradaProdNF.getBody(), SWT.NONE);
		new Label(frmEntradaProdNF.getBody(), SWT.NONE);
		new Label(frmEntradaProdNF.getBody(), SWT.NONE);
		new Label(frmEntradaProdNF.getBody(), SWT.NONE);
		new Label(frmEntradaProdNF.getBody(), SWT.NONE);

		frmEntradaProdNF.getToolBarManager().add(actionAtualizar);
		frmEntradaProdNF.getToolBarManager().add(actionEntradaProd);
		// Forces the toolbar to rebuild now that both actions were added after the form was
		// created.
		frmEntradaProdNF.getToolBarManager().update(true);
	}

	@Override
	public void setFocus() {
		// Runs a search each time the view gains focus, with whatever dates are set. Empty dates
		// produce the error notification on each activation.
		actionAtualizar.run();
	}

	private void setarData() {
		// Must run on the UI thread before buscarPorPeriodo, which reads only these fields.
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	public void buscarPorPeriodo() {
		// Gives the job a fresh list to clear before the query result replaces it.
		notas = Lists.newArrayList();

		// Read here on the UI thread, since SWT widgets cannot be queried from the job thread.
		// True means the Emissão radio is selected.
		final boolean emissao = btnEmisso.getSelection();

		Job jobConsultaNota = new Job("Buscando notas...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				// UNKNOWN gives an indeterminate progress bar, since the size of the result is not
				// known beforehand.
				monitor.beginTask("Buscando notas de entrada no período informado", IProgressMonitor.UNKNOWN);

				notas.clear();

				// Both callers in this class check the dates first. The fallback to all notes only
				// applies when this public method is called with a date missing.
				if (dataInicial != null && dataFinal != null) {
					notas = viewModel.getNotasFiscaisEntradaPeriodo(dataInicial, dataFinal, emissao);
				} else {
					notas = viewModel.getNotasEntrada();
				}

				return Status.OK_STATUS;
			}
		};
		jobConsultaNota.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// done runs on the job's thread, so the table update is posted to the UI thread
				// with asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// The view may have been closed while the query ran; a disposed table is
						// left alone.
						if (tvNotaEntrada != null && !tvNotaEntrada.getTable().isDisposed()) {
							tvNotaEntrada.setInput(notas);
							tvNotaEntrada.refresh();
						}
					}
				});
			}
		});
		// A user job, so Eclipse shows its progress to the user rather than running it silently.
		jobConsultaNota.setUser(true);
		jobConsultaNota.schedule();
	}

	protected void atualizatSearchText() {
		// Only updates the filter text and re-filters the loaded rows; the date range and the
		// query are untouched.
		filtro.setSearchText(txtFiltro.getText());
		tvNotaEntrada.refresh();
	}
}
