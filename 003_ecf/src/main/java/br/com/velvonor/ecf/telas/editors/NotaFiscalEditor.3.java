package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;
import br.com.velvonor.ecf.telas.dialogs.ObservacoesContribuinteNfeDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import java.text.DecimalFormat;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class NotaFiscalEditor extends VelvonorEditor
{
	private static Logger log = Logger.getLogger(NotaFiscalEditor.class);
	private NotaFiscalViewModel viewModel = new NotaFiscalViewModel();
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	private Text txtCfop;
	private Composite cmpTabPreco;
	private Text txtBaseDeCalculoICMS;
	private Text txtValorDoICMS;
	private Text txtBaseCalculoICMSST;
	private Text txtValorICMSSubst;
	private DataBindingContext bindingContext;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Composite compositeIcms;
	private Composite compositePagamento;
	private TableViewer tvPagamento;
	private Menu menu;
	private Text txtValorIcmsOperacional;
	private Text txtValorIcmsDiferido;
	private Button btnSelecionarTabPreco;
	private Button btnLimparTabPreco;
	private Composite compositeTbTotalizadores;

	public void abrirObservacoesContribuinte() {
		// Notes that cannot be transmitted return without opening the observations dialog or
		// showing any message.
		if (!viewModel.getNotaFiscal().podeTransmitir()) {
			return;
		}

		ObservacoesContribuinteNfeDialog obsDialog = new ObservacoesContribuinteNfeDialog(viewModel.getNotaFiscal());
		obsDialog.open();
	}

	private void criarSectionPagamento(Composite composite)
	{
		// Notes marked contábil get no ICMS or payment sections at all.
		if(viewModel.getNotaFiscal().isContabil())
		{
			return;
		}

		// The ICMS section is added to compositeTbTotalizadores, not to the composite passed in,
		// so that field must already be created.
		Section sctnIcms = formToolkit.createSection(compositeTbTotalizadores, Section.TITLE_BAR);
		sctnIcms.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnIcms);
		sctnIcms.setText("ICMS");

		compositeIcms = formToolkit.createComposite(sctnIcms, SWT.NONE);
		formToolkit.paintBordersFor(compositeIcms);
		sctnIcms.setClient(compositeIcms);
		compositeIcms.setLayout(new GridLayout(4, false));

		Label lblBaseDeCalculo = new Label(compositeIcms, SWT.NONE);
		lblBaseDeCalculo.setText("Base de cálculo do ICMS");
		formToolkit.adapt(lblBaseDeCalculo, true, true);

		Label lblValorDoIcms = new Label(compositeIcms, SWT.NONE);
		lblValorDoIcms.setText("Valor do ICMS");
		formToolkit.adapt(lblValorDoIcms, true, true);


		Label lblBaseDeCalculoIcms = new Label(compositeIcms, SWT.NONE);
		lblBaseDeCalculoIcms.setText("Base de cálculo do ICMS ST");
		formToolkit.adapt(lblBaseDeCalculoIcms, true, true);

		Label lblValorDoIcmsSubst = new Label(compositeIcms, SWT.NONE);
		lblValorDoIcmsSubst.setText("Valor do ICMS ST");
		formToolkit.adapt(lblValorDoIcmsSubst, true, true);

		txtBaseDeCalculoICMS = new Text(compositeIcms, SWT.BORDER);
		txtBaseDeCalculoICMS.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtBaseDeCalculoICMS.setEditable(false);

		txtValorDoICMS = new Text(compositeIcms, SWT.BORDER);
		txtValorDoICMS.setEditable(false);
		GridData gdtxtValorDoICMS = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorDoICMS.widthHint = 150;
		txtValorDoICMS.setLayoutData(gdtxtValorDoICMS);

		txtBaseCalculoICMSST = new Text(compositeIcms, SWT.BORDER);
		GridData gdtxtBaseCalculoICMSST = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtBaseCalculoICMSST.widthHint = 150;
		txtBaseCalculoICMSST.setLayoutData(gdtxtBaseCalculoICMSST);
		txtBaseCalculoICMSST.setEditable(false);

		txtValorICMSSubst = new Text(compositeIcms, SWT.BORDER);
		GridData gdtxtValorICMSSubst = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorICMSSubst.widthHint = 150;
		txtValorICMSSubst.setLayoutData(gdtxtValorICMSSubst);
		txtValorICMSSubst.setEditable(false);

		Label lblValorIcmsOperacional = new Label(compositeIcms, SWT.NONE);
		formToolkit.adapt(lblValorIcmsOperacional, true, true);
		lblValorIcmsOperacional.setText("Valor do ICMS operacional");
		formToolkit.adapt(lblValorIcmsOperacional, true, true);

		Label lblValorIcmsDiferido = new Label(compositeIcms, SWT.NONE);
		formToolkit.adapt(lblValorIcmsDiferido, true, true);
		lblValorIcmsDiferido.setText("Valor do ICMS diferido");
		formToolkit.adapt(lblValorIcmsDiferido, true, true);

		// Two empty labels fill the last two cells of the 4-column grid, so the next row of text
		// fields lines up under their labels.
		new Label(compositeIcms, SWT.NONE);
		new Label(compositeIcms, SWT.NONE);

		txtValorIcmsOperacional = new Text(compositeIcms, SWT.BORDER);
		GridData gdtxtValorIcmsOperacional = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorIcmsOperacional.widthHint = 150;
		txtValorIcmsOperacional.setLayoutData(gdtxtValorIcmsOperacional);
		txtValorIcmsOperacional.setEditable(false);

		txtValorIcmsDiferido = new Text(compositeIcms, SWT.BORDER);
		txtValorIcmsDiferido.setEditable(false);
		GridData gdtxtValorIcmsDiferido = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorIcmsDiferido.widthHint = 150;
		txtValorIcmsDiferido.setLayoutData(gdtxtValorIcmsDiferido);

		// These fillers also complete the 4-column row after the two ICMS fields.
		new Label(compositeIcms, SWT.NONE);
		new Label(compositeIcms, SWT.NONE);

		Section sctnPagamento = formToolkit.createSection(composite, Section.TITLE_BAR);
		// The payment section spans two rows of the parent grid and takes the extra horizontal
		// space.
		sctnPagamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2));
		formToolkit.paintBordersFor(sctnPagamento);
		sctnPagamento.setText("Pagamento");
		sctnPagamento.clientVerticalSpacing = 0;

		compositePagamento = new Composite(sctnPagamento, SWT.NONE);
		formToolkit.adapt(compositePagamento);
		formToolkit.paintBordersFor(compositePagamento);
		sctnPagamento.setClient(compositePagamento);
		compositePagamento.setLayout(new GridLayout(1, false));

		tvPagamento = new TableViewer(compositePagamento, SWT.BORDER | SWT.FULL_SELECTION);
		// ArrayContentProvider expects an array or collection as input, presumably the note's
		// payment forms.
		tvPagamento.setContentProvider(ArrayContentProvider.getInstance());

		Table table = tvPagamento.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_table.widthHint = 250;
		table.setLayoutData(gd_table);
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e)
			{
				// Only the Delete key removes a payment. Exceptions are logged so a failed removal
				// does not escape the key handler.
				if(e.keyCode == SWT.DEL)
				{
					try {
						removerPagamento();
						bloquearBtnSalvar();
						bloquearProdutos();
					} catch (Exception e1) {
						log.error(e1);
					}
				}

			}
		});
		formToolkit.paintBordersFor(table);

		menu = new Menu(table);
		table.setMenu(menu);

		MenuItem mntmRemoverPgto = new MenuItem(menu, SWT.NONE);
		// The context-menu removal runs the same steps as the Delete key. Errors are logged in the
		// same way.
		mntmRemoverPgto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					removerPagamento();
					bloquearBtnSalvar();
					bloquearProdutos();
					desativarCamposValores(viewModel.getNotaFiscal().getFormasPagamento());
				} catch (Exception e1) {
					log.error(e1);
				}
			}
		});
		mntmRemoverPgto.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverPgto.setText("Remover pagamento");

		TableViewerColumn tvcFormaPgto = new TableViewerColumn(tvPagamento, SWT.NONE);
		tvcFormaPgto.setLabelProvider(new ColumnLabelProvider()
		{
			public String getText(Object element)
			{
				FormaPagamentoNF forma = (FormaPagamentoNF) element;
				// Payments in a foreign currency get a " ($)" suffix so they stand apart from
				// local-currency rows of the same form.
				return forma.getForma().getDescricaoForma() + (forma.getMoedaEstrangeira() != null ? " ($)" : "");
			}

			public Image getImage(Object element)
			{
				FormaPagamentoNF forma = (FormaPagamentoNF) element;
				return FormaPagamentoViewModel.getImageFormaPagamento(forma.getForma());
			}
		});

		TableColumn tblclmnFormaPgto = tvcFormaPgto.getColumn();
		tblclmnFormaPgto.setWidth(200);
		tblclmnFormaPgto.setText("Forma");

		TableViewerColumn tvcValorPgto = new TableViewerColumn(tvPagamento, SWT.NONE);
		tvcValorPgto.setLabelProvider(new ColumnLabelProvider()
		{
			public String getText(Object element)
			{
				FormaPagamentoNF forma = (FormaPagamentoNF) element;

				// When the note total is less than or equal to this row's paid value, the value
				// fields are disabled each time the cell text is rendered.
				if(viewModel.getNotaFiscal().getValorTotalNota().compareTo(forma.getValorPago()) <= 0) {
					desativarCamposValores(viewModel.getNotaFiscal().getFormasPagamento());
				}

				// Formats with the default locale's currency format.
				return DecimalFormat.getCurrencyInstance().format(forma.getValorPago());
			}
		});

		TableColumn tblclmnValorPgto = tvcValorPgto.getColumn();
		tblclmnValorPgto.setWidth(100);
		tblclmnValorPgto.setText("Valor");
	}

	/**
	 * Builds the read-only ICMS totals panel with the same widgets and fields as the ICMS part of
	 * the payment section. It adds no payment table.
	 */
	private void criarSectionTotalizador(Composite composite)
	{
		Section sctnIcms = formToolkit.createSection(compositeTbTotalizadores, Section.TITLE_BAR);
		sctnIcms.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnIcms);
		sctnIcms.setText("ICMS");

		compositeIcms = formToolkit.createComposite(sctnIcms, SWT.NONE);
		formToolkit.paintBordersFor(compositeIcms);
		sctnIcms.setClient(compositeIcms);
		compositeIcms.setLayout(new GridLayout(4, false));

		Label lblBaseDeCalculo = new Label(compositeIcms, SWT.NONE);
		lblBaseDeCalculo.setText("Base de cálculo do ICMS");
		formToolkit.adapt(lblBaseDeCalculo, true, true);

		Label lblValorDoIcms = new Label(compositeIcms, SWT.NONE);
		lblValorDoIcms.setText("Valor do ICMS");
		formToolkit.adapt(lblValorDoIcms, true, true);


		Label lblBaseDeCalculoIcms = new Label(compositeIcms, SWT.NONE);
		lblBaseDeCalculoIcms.setText("Base de cálculo do ICMS ST");
		formToolkit.adapt(lblBaseDeCalculoIcms, true, true);

		Label lblValorDoIcmsSubst = new Label(compositeIcms, SWT.NONE);
		lblValorDoIcmsSubst.setText("Valor do ICMS ST");
		formToolkit.adapt(lblValorDoIcmsSubst, true, true);

		txtBaseDeCalculoICMS = new Text(compositeIcms, SWT.BORDER);
		txtBaseDeCalculoICMS.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtBaseDeCalculoICMS.setEditable(false);

		txtValorDoICMS = new Text(compositeIcms, SWT.BORDER);
		txtValorDoICMS.setEditable(false);
		GridData gdtxtValorDoICMS = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorDoICMS.widthHint = 150;
		txtValorDoICMS.setLayoutData(gdtxtValorDoICMS);

		txtBaseCalculoICMSST = new Text(compositeIcms, SWT.BORDER);
		GridData gdtxtBaseCalculoICMSST = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtBaseCalculoICMSST.widthHint = 150;
		txtBaseCalculoICMSST.setLayoutData(gdtxtBaseCalculoICMSST);
		txtBaseCalculoICMSST.setEditable(false);

		txtValorICMSSubst = new Text(compositeIcms, SWT.BORDER);
		GridData gdtxtValorICMSSubst = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorICMSSubst.widthHint = 150;
		txtValorICMSSubst.setLayoutData(gdtxtValorICMSSubst);
		txtValorICMSSubst.setEditable(false);

		Label lblValorIcmsOperacional = new Label(compositeIcms, SWT.NONE);
		formToolkit.adapt(lblValorIcmsOperacional, true, true);
		lblValorIcmsOperacional.setText("Valor do ICMS operacional");
		formToolkit.adapt(lblValorIcmsOperacional, true, true);

		Label lblValorIcmsDiferido = new Label(compositeIcms, SWT.NONE);
		formToolkit.adapt(lblValorIcmsDiferido, true, true);
		lblValorIcmsDiferido.setText("Valor do ICMS diferido");
		formToolkit.adapt(lblValorIcmsDiferido, true, true);

		// Empty labels pad the 4-column grid so the operational and deferred fields sit under
		// their labels.
		new Label(compositeIcms, SWT.NONE);
		new Label(compositeIcms, SWT.NONE);

		txtValorIcmsOperacional = new Text(compositeIcms, SWT.BORDER);
		GridData gdtxtValorIcmsOperacional = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorIcmsOperacional.widthHint = 150;
		txtValorIcmsOperacional.setLayoutData(gdtxtValorIcmsOperacional);
		txtValorIcmsOperacional.setEditable(false);

		txtValorIcmsDiferido = new Text(compositeIcms, SWT.BORDER);
		txtValorIcmsDiferido.setEditable(false);
		GridData gdtxtValorIcmsDiferido = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorIcmsDiferido.widthHint = 150;
		txtValorIcmsDiferido.setLayoutData(gdtxtValorIcmsDiferido);

		new Label(compositeIcms, SWT.NONE);
		new Label(compositeIcms, SWT.NONE);
	}

	private void criarSelecaoTabelaPreco(Composite compositeTop)
	{
		cmpTabPreco = new Composite(compositeTop, SWT.NONE);
		// The price-table block spans two rows of the top grid. Its layout has zero margins so it
		// lines up with the neighbouring controls.
		cmpTabPreco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2));
		formToolkit.adapt(cmpTabPreco);
		formToolkit.paintBordersFor(cmpTabPreco);
		GridLayout gl_cmpTabPreco = new GridLayout(2, false);
		gl_cmpTabPreco.marginHeight = 0;
		gl_cmpTabPreco.marginWidth = 0;
		cmpTabPreco.setLayout(gl_cmpTabPreco);

		Label lblTabPreo = new Label(cmpTabPreco, SWT.NONE);
		lblTabPreo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblTabPreo.setText("Tabela de Preço");
		formToolkit.adapt(lblTabPreo, true, true);

		btnSelecionarTabPreco = new Button(cmpTabPreco, SWT.NONE);
		// The button text shows F5 as the shortcut for opening the table picker.
		btnSelecionarTabPreco.setText("| F5");
		btnSelecionarTabPreco.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		btnSelecionarTabPreco.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarTabPreco, true, true);
		btnSelecionarTabPreco.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				selecionarTabelaPreco();
			}
		});

		btnLimparTabPreco = new Button(cmpTabPreco, SWT.NONE);
		btnLimparTabPreco.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/clear16.png"));
		formToolkit.adapt(btnLimparTabPreco, true, true);
		btnLimparTabPreco.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Clearing the table reprices the items and rebuilds the bindings in the same
				// order as when a table is selected, but without confirmation or password.
				viewModel.removerTabelaPreco();
				atualizarTabelaProdutos();
				initDataBinding();

				bindingContext.updateTargets();
			}
		});
	}

	@Override
	protected void setAsyncFocus() {
		// Focus is set asynchronously, so the field may be unset or already disposed by the time
		// this runs.
		if (txtCfop != null && !txtCfop.isDisposed()) {
			txtCfop.forceFocus();
		}
	}

	/**
	 * Applies a chosen price table after the item-change confirmation and the optional password
	 * check. Either refusal leaves the note as it was.
	 */
	private void selecionarTabelaPreco(TabelaPreco tabela)
	{
		// Asks for confirmation only when the note already has items, because only existing item
		// prices can change. On an empty note the switch goes ahead without asking.
		if (!viewModel.getNotaFiscal().getItensNotaFiscal().isEmpty() && !MessageHelper.openConfirm("Os valores dos produtos podem sofrer alterações. Deseja realmente alterar a tabela de preço?")) {
			return;
		}

		SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TABELA_PRECO);
		// The password dialog opens only when the logged-in company's preference asks for it. The
		// short-circuit skips cid.open() otherwise, so the dialog is built but never shown.
		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaTabelaPreco() || cid.open() == Window.OK)
		{
			// A null table keeps the current one, but the bindings are still rebuilt and refreshed
			// below.
			if(tabela != null) {
				viewModel.setarTabelaPreco(tabela);
			}

			// Item prices are recalculated only when there are items to reprice.
			if (!viewModel.getNotaFiscal().getItensNotaFiscal().isEmpty()) {
				atualizarTabelaProdutos();
			}

			// Bindings are rebuilt before updateTargets so the widgets show the new table's values
			// rather than the old binding state.
			initDataBinding();

			bindingContext.updateTargets();
		}
	}

	/**
	 * Opens the price-table picker and, if a table is picked, applies it through the overload
	 * above.
	 */
	public void selecionarTabelaPreco()
	{
		TabelaPreco selecionado;

		// A recipient with its own price tables is offered only those tables. Without a recipient,
		// or with an empty list, all of the logged-in company's tables are offered.
		if(viewModel.getNotaFiscal().getDestinatario()!= null && !viewModel.getNotaFiscal().getDestinatario().getCliforTabelasPreco().isEmpty()) {
			selecionado = DialogHelper.openClienteFornecedorTabelasPrecoSelectionDialogList(viewModel.getNotaFiscal().getDestinatario().getCliforTabelasPreco());
		} else {
			//seleciona tabela de preço comum (painel de seleção)
			selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);
		}

		// A closed or cancelled dialog returns null and leaves the note untouched.
		if(selecionado != null) {
			selecionarTabelaPreco(selecionado);
		}
	}

	/**
	 * Removes only the first selected payment, even when several rows are selected. It then
	 * refreshes the dependent controls and widgets.
	 */
	private void removerPagamento()
	{
		IStructuredSelection selecao = ((IStructuredSelection) tvPagamento.getSelection());

		// With nothing selected, the user gets a message and the note is not changed.
		if(selecao.isEmpty())
		{
			MessageHelper.openInformation("Nenhum pagamento selecionado!");
			return;
		}

		FormaPagamentoNF formaPagto = (FormaPagamentoNF) selecao.getFirstElement();
		viewModel.removerPagamento(formaPagto);

		// Refreshes the viewer so the removed row disappears before the controls below are
		// recalculated.
		tvPagamento.refresh();

		// verifica se usa o parâmetro para retirar o valor a Prazo
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo() && viewModel.getNotaFiscal().getFormasPagamento().isEmpty()) {
			viewModel.atualizarValorItens(false);
		}

		bloquearBtnSalvar();
		bloquearFormaPagamento();
		verificaBtnDescontoCancelarItem();
		desativarCamposValores(viewModel.getNotaFiscal().getFormasPagamento());

		// Pushes the model's new totals into the bound widgets after all the state changes above.
		bindingContext.updateTargets();
	}

}
