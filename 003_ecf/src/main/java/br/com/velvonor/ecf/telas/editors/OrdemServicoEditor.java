/*
 * Runs the editor screen for one service order, built with SWT and JFace widgets on a form
 * toolkit. init gives the order to the view model, and every method then reads it through
 * getOrdem. addComponents builds the sections, tabs, totals and action buttons, then binds the
 * widgets to the order. After each change, the screen calls the view model to recalculate and
 * rebuilds the bindings through updateDataBind. verificaLiberacaoBotoes, run after each change and
 * before each action, turns the edit fields and buttons on or off. The billing actions close this
 * editor and open the new document's editor, with the order's id as its origin.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.commands.OpenAuxiliarServicoEditorCommand;
import br.com.velvonor.ecf.aplicacao.commands.OpenAuxiliarVendaEditorCommand;
import br.com.velvonor.ecf.aplicacao.commands.OpenEmissaoNFeCommand;
import br.com.velvonor.ecf.aplicacao.commands.OpenNotaFiscalServicoCommand;
import br.com.velvonor.ecf.aplicacao.commands.OpenPontoDeVendaNFCeCommand;
import br.com.velvonor.ecf.aplicacao.commands.OpenPontoDeVendaSATCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SatFiscalHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.services.TipoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.AdiantamentoOrdemServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.AuxiliarServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.AuxiliarVendaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrdemServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroOrdemServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.SituacaoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaFiscalServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.CupomFiscalViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.AdiantamentoOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemUsoConsumo;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.impressao.ParametroImpressao;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.dominio.modelo.situacao.TipoArquivoEnum;
import br.com.velvonor.ecf.dominio.modelo.tipo.Tipo;
import br.com.velvonor.ecf.telas.dialogs.AdiantamentoOrdemServicoDialog;
import br.com.velvonor.ecf.telas.dialogs.EquipamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.LancarDescontoPdvDialog;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter.AdiantamentoOrdemServicoFilter;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter.ItemOrdemServicoFilter;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter.ItemUsoConsumoFilter;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter.TotalizadorPropertyViewerFilter;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador.TotalizadorAdiantamentoOrdemServico;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador.TotalizadorItemOrdemServico;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador.TotalizadorItemOrdemServicoUsoConsumo;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrdemServicoEditorInput;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Editor de uma ordem de serviço: dados da ordem, cliente, equipamento, serviços e produtos, itens
 * de uso e consumo, adiantamentos, problemas e observações, com os totais da ordem. As regras
 * (itens, totais, liberações, faturamento) ficam no OrdemServicoViewModel; o editor mostra e liga
 * os dados da ordem e abre o documento faturado (NF-e, NFS-e, NFC-e, CF-e SAT, auxiliares) no seu
 * editor, com a ordem como origem.
 */
public class OrdemServicoEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.ecf.telas.editors.OrdemServicoEditor";

	private static Logger log = Logger.getLogger(OrdemServicoEditor.class);

	/**
	 * One toolkit builds every section, label, text and composite on the screen, so they all share
	 * its form look.
	 */
	protected FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Holds the order being edited; getOrdem always reads it from here, so init must set it before
	 * addComponents or any binding runs.
	 */
	private OrdemServicoViewModel viewModel = new OrdemServicoViewModel();
	/**
	 * Replaced as a whole by updateDataBind; the old context is disposed first, so only one set of
	 * bindings is ever live.
	 */
	private DataBindingContext bindingContext;

	/** Técnico dado aos serviços lançados (F5); começa com o funcionário do usuário logado. */
	private Funcionario responsavel = UsuarioHelper.getUsuarioLogado().getFuncionario();

	private Text txtNumero;
	private Text txtStatus;
	private ComboViewer cvSituacao;
	private DateChooserComboAdapter dataEmissao;
	private DateChooserComboAdapter prazoConclusao;
	private DateChooserComboAdapter dataConclusao;
	private Text txtTipo;
	private Text txtVendedor;
	private Text txtResponsavel;
	private Text txtTabelaPreco;
	private Text txtCliente;
	private Text txtTelefone;
	private Text txtTelefoneAdicional;
	private Text txtCelular;
	private Text txtContato;
	private Text txtIdentificacaoEquipamento;
	private Text txtDescricaoEquipamento;
	private Text txtProblemaInformado;
	private Text txtProblemaConstatado;
	private Text txtServicoExecutado;
	private Text txtObservacao;
	private Text txtHistoricoNegociacao;
	private Text txtValorServicos;
	private Text txtValorProdutos;
	private Text txtValorDesconto;
	private Text txtValorAcrescimo;
	private Text txtValorTotal;
	private Text txtValorAdiantado;
	private Text txtSaldo;

	private TableViewer tvItens;
	private TableViewer tvUsoConsumo;
	private TableViewer tvAdiantamentos;

	private Button btnCliente;
	private Button btnServico;
	private Button btnProduto;
	private Button btnDesconto;
	private Button btnUsoConsumo;
	private Button btnAdiantamento;
	/**
	 * Holds only the billing buttons that modules and permissions allowed criarBotoes to create;
	 * verificaLiberacaoBotoes enables them by a rule separate from the edit fields.
	 */
	private List<Button> botoesFaturamento = new ArrayList<>();
	/**
	 * Every control that must be disabled as a whole when the order is not open for editing;
	 * selection buttons, the situation combo, the dates and the text tabs register themselves here
	 * as they are built.
	 */
	private List<Control> camposEdicao = new ArrayList<>();

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The cast fails with a ClassCastException for any other input type, so this editor only
		// opens through an OrdemServicoEditorInput.
		OrdemServicoEditorInput editorInput = (OrdemServicoEditorInput) input;
		OrdemServico ordem = editorInput.getOrdemServico();
		// Uma ordem nova mostra o próximo número livre; salvarRegistro o confirma ao salvar.
		if (ordem.getId() == null && ordem.getNumeroOrdem() == null) {
			ordem.setNumeroOrdem(viewModel.getNextNumero());
		}
		// Must come before the widgets are built, because addComponents and initDataBinding read
		// the order only through the view model.
		viewModel.setOrdemServico(ordem);
		// The base editor's delete action is relabelled as cancelling the order, and it is shown
		// only for an order that already has an id.
		setTextoExcluir("Cancelar | F11");
		setMensagemExcluir("Tem certeza que deseja cancelar a ordem de serviço?");
		setShowExcluir(ordem.getId() != null);
		setSite(site);
		setInput(input);
	}

	@Override
	protected void salvarRegistro() {
		// A closed order is never saved; the warning uses the lower-cased description of its
		// status, for example a concluded order.
		if (isFechado()) {
			NotifierHelper.notifyWarn("Atenção!", "A ordem de serviço está " + getOrdem().getStatus().getDescricao().toLowerCase() + " e não pode ser alterada.");
			return;
		}
		// Read before the save, so that imprimirAposSalvar knows whether the user was saving a new
		// order; only a new order triggers the checklist print.
		boolean nova = getOrdem().getId() == null;
		// A false result from the minimum value check stops the save and leaves the editor open
		// with its changes.
		if (!viewModel.validarValorAbaixoMinimoItensOrdemServico()) {
			return;
		}
		// On success the editor closes; on a failed save it stays open and nothing is printed.
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "A ordem de serviço foi salva com sucesso!");
			imprimirAposSalvar(nova);
			closeThisEditor();
		}
	}

	/** Impressões automáticas configuradas nos parâmetros de impressão e da ordem de serviço. */
	private void imprimirAposSalvar(boolean nova) {
		// All three prints share one try, so a failure in one skips the prints that follow it and
		// shows a single error dialog.
		try {
			ParametroImpressao parametro = ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada();
			if (parametro.isImprimirAutomaticamenteOrdemServico()) {
				viewModel.imprimirOrdemServico(getOrdem(), parametro.getModeloOrdemServico());
			}
			if (parametro.isImprimirEtiquetaOrdemServico()) {
				viewModel.imprimirEtiquetaOrdemServico(Arrays.asList(getOrdem()));
			}
			if (nova) {
				viewModel.imprimirVisualizarChecklist(getOrdem());
			}
		} catch (Exception e) {
			log.error("Erro ao imprimir a ordem de serviço", e);
			MessageHelper.openErrorStatus("Não foi possível imprimir a ordem de serviço", e.getMessage(), ExceptionHelper.getStackTrace(e));
		}
	}

	@Override
	protected void excluirDesativarRegistro() {
		// The view model decides whether the order may still be cancelled; otherwise only a
		// warning is shown and nothing changes.
		if (!viewModel.getOrdemLiberadoCancelamento()) {
			NotifierHelper.notifyWarn("Atenção!", "Somente uma ordem de serviço em aberto pode ser cancelada.");
			return;
		}
		try {
			// The status and the cancelled situation for service orders are both set on the order
			// before the view model saves it.
			getOrdem().setStatus(Status.CANCELADO);
			getOrdem().setSituacao(new SituacaoViewModel().findStatusCancelado(TipoArquivoEnum.ORDEMSERVICO));
			viewModel.saveOrUpdate();
			NotifierHelper.notifySuccess("Cancelada com sucesso", "A ordem de serviço foi cancelada com sucesso.");
			closeThisEditor();
		} catch (Exception e) {
			log.error("Erro ao cancelar a ordem de serviço", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao cancelar a ordem de serviço.", e.getMessage(), ExceptionHelper.getStackTrace(e));
		}
	}

	@Override
	public int promptToSaveOnClose() {
		// A clean editor closes without asking.
		if (!isDirty()) {
			return ISaveablePart2.NO;
		}
		int ret = MessageHelper.openQuestionYesNoCancel("Deseja salvar as alterações não salvas na ordem de serviço?");
		// Choosing No discards the pending entity changes before the editor closes, so the unsaved
		// edits do not stay in the shared persistence context.
		if (ret == IDialogConstants.NO_ID) {
			EntityManagerHelper.revertChanges();
			return ISaveablePart2.NO;
		} else if (ret == IDialogConstants.YES_ID) {
			salvarRegistro();
		}
		// Returned after Yes as well as after Cancel. A successful salvarRegistro has already
		// closed the editor itself, and a failed save keeps it open with its changes.
		return ISaveablePart2.CANCEL;
	}

	@Override
	public boolean isDirty() {
		OrdemServico ordem = getOrdem();
		// A closed or missing order never counts as dirty, so closing it never prompts.
		if (ordem == null || isFechado()) {
			return false;
		}
		if (ordem.getId() != null) {
			return viewModel.isDirty();
		}
		// A new order counts as changed once it has a line in produtos (services and products), a
		// line in itens (the use and consumption list) or a client.
		return !ordem.getProdutos().isEmpty() || !ordem.getItens().isEmpty() || ordem.getCliente() != null;
	}

	@Override
	protected void addComponents(Composite compositeTop) {
		setTitulo("Ordem de serviço");
		setImagem(ResourceManager.getPluginImage("ordemServico/ordemServico32.png"));
		// Three columns: data, client and equipment sit side by side, and the tab folder and the
		// totals span all three.
		compositeTop.setLayout(new GridLayout(3, false));

		criarSecaoDados(compositeTop);
		criarSecaoCliente(compositeTop);
		criarSecaoEquipamento(compositeTop);

		TabFolder tabFolder = new TabFolder(compositeTop, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.adapt(tabFolder);
		criarAbaItens(tabFolder);
		criarAbaUsoConsumo(tabFolder);
		criarAbaAdiantamentos(tabFolder);
		// Each call adds a tab after the three tables, so the tabs appear in this order; the
		// returned texts are bound later in initDataBinding.
		txtProblemaInformado = criarAbaTexto(tabFolder, "Problema informado");
		txtProblemaConstatado = criarAbaTexto(tabFolder, "Problema constatado");
		txtServicoExecutado = criarAbaTexto(tabFolder, "Serviço executado");
		txtObservacao = criarAbaTexto(tabFolder, "Observação");
		txtHistoricoNegociacao = criarAbaTexto(tabFolder, "Histórico de negociação");

		criarSecaoTotais(compositeTop);
		criarBotoes();

		// The bindings need every widget created above, so this runs after all the sections and
		// buttons exist.
		bindingContext = initDataBinding();
		// The technician text is not bound to the order; it is filled from the responsavel field
		// here and after each change of technician.
		atualizarResponsavel();
		// Runs last because it enables or disables buttons created by criarBotoes.
		verificaLiberacaoBotoes();
	}

	private void criarSecaoDados(Composite compositeTop) {
		// Eight grid columns. The first row is number (2 cells), status (2) and situation (1 label
		// plus a combo spanning 3). The dates take 6 cells and two empty labels fill the row. Each
		// selection field with span 3 takes 4 cells, so type and seller share a row.
		Composite compositeDados = criarSecao(compositeTop, "Ordem de serviço", 8, 1);

		criarRotulo(compositeDados, "Número");
		txtNumero = new Text(compositeDados, SWT.BORDER);
		txtNumero.setEditable(false);
		txtNumero.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		txtNumero.setLayoutData(larguraFixa(70));
		criarRotulo(compositeDados, "Status");
		txtStatus = new Text(compositeDados, SWT.BORDER);
		txtStatus.setEditable(false);
		txtStatus.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		// Colour is fixed by the status at creation and reset in updateDataBind after each change.
		txtStatus.setForeground(SWTResourceManager.getColor(corStatus()));
		txtStatus.setLayoutData(larguraFixa(110));
		criarRotulo(compositeDados, "Situação");
		cvSituacao = new ComboViewer(compositeDados, SWT.READ_ONLY);
		cvSituacao.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		cvSituacao.setContentProvider(ArrayContentProvider.getInstance());
		cvSituacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Situacao) element).getDescricao();
			}
		});
		// The situation list is loaded once, for the status the order has when the editor opens;
		// updateDataBind does not reload it.
		cvSituacao.setInput(new SituacaoViewModel().findByStatus(getOrdem().getStatus(), TipoArquivoEnum.ORDEMSERVICO));
		camposEdicao.add(cvSituacao.getCombo());

		criarRotulo(compositeDados, "Emissão");
		// Each date widget starts with the order's current date and is kept in step by the
		// DateChooserComboAdapterObservableValue bindings.
		dataEmissao = new DateChooserComboAdapter(compositeDados, SWT.BORDER, getOrdem().getDataEmissao());
		dataEmissao.setLayoutData(larguraFixa(100));
		criarRotulo(compositeDados, "Prazo");
		prazoConclusao = new DateChooserComboAdapter(compositeDados, SWT.BORDER, getOrdem().getPrazoConclusao());
		prazoConclusao.setLayoutData(larguraFixa(100));
		criarRotulo(compositeDados, "Conclusão");
		dataConclusao = new DateChooserComboAdapter(compositeDados, SWT.BORDER, getOrdem().getDataConclusao());
		dataConclusao.setLayoutData(larguraFixa(100));
		camposEdicao.addAll(Arrays.asList(dataEmissao, prazoConclusao, dataConclusao));
		// Two empty cells complete the 8-column row after the three date pairs, so the next field
		// starts a new row.
		new Label(compositeDados, SWT.NONE);
		new Label(compositeDados, SWT.NONE);

		// A cancelled dialog returns null and leaves the order's type unchanged.
		txtTipo = criarCampoSelecao(compositeDados, "Tipo", 3, () -> {
			Tipo tipo = DialogHelper.openTipoOrdemServico(new TipoService().findAllAtivos());
			if (tipo != null) {
				getOrdem().setTipo(tipo);
				updateDataBind();
			}
		});
		txtVendedor = criarCampoSelecao(compositeDados, "Vendedor", 3, () -> {
			// A password is asked only when the company allows changing the seller and the order
			// is already saved; a new order changes seller freely.
			boolean exigirSenha = PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor() && getOrdem().getId() != null;
			if (DialogHelper.openTrocaFuncionarioOrdemServico(getOrdem(), exigirSenha) != null) {
				updateDataBind();
			}
		});
		txtResponsavel = criarCampoSelecao(compositeDados, "Técnico", 3, () -> {
			Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
			if (funcionario != null) {
				responsavel = funcionario;
				// Os serviços já lançados passam para o novo técnico.
				viewModel.atualizarResponsavelServicoOrdem(funcionario);
				atualizarResponsavel();
				tvItens.refresh();
			}
		});
		// With price tables on, the technician field (4 cells) and this field (label, text, search
		// button, clear button, also 4 cells) fill one row; without them, the technician row is
		// half empty.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			txtTabelaPreco = criarCampoSelecao(compositeDados, "Tab. preço", 2, this::selecionarTabelaPreco);
			Button btnLimparTabela = new Button(compositeDados, SWT.NONE);
			btnLimparTabela.setImage(ImageEnum.ICONE_LIMPAR.getImage());
			btnLimparTabela.setToolTipText("Remover a tabela de preço da ordem");
			btnLimparTabela.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Removing the table is followed by repricing every item and recomputing the
					// order, so the totals follow the new prices.
					viewModel.removerTabelaPreco();
					viewModel.recalcularTodosItens();
					atualizarTotais();
				}
			});
			camposEdicao.add(btnLimparTabela);
		}
	}

	private void criarSecaoCliente(Composite compositeTop) {
		// The client name spans all four columns, and the phone and contact fields follow as label
		// and text pairs, two pairs per row.
		Composite compositeCliente = criarSecao(compositeTop, "Cliente", 4, 1);
		txtCliente = new Text(compositeCliente, SWT.BORDER);
		txtCliente.setEditable(false);
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		criarRotulo(compositeCliente, "Telefone");
		// The phone and contact texts are not in camposEdicao; verificaLiberacaoBotoes toggles
		// their editable flag instead, so they stay selectable when the order is locked.
		txtTelefone = criarTextoEditavel(compositeCliente, SWT.BORDER, 1);
		criarRotulo(compositeCliente, "Tel. adicional");
		txtTelefoneAdicional = criarTextoEditavel(compositeCliente, SWT.BORDER, 1);
		criarRotulo(compositeCliente, "Celular");
		txtCelular = criarTextoEditavel(compositeCliente, SWT.BORDER, 1);
		criarRotulo(compositeCliente, "Contato");
		txtContato = criarTextoEditavel(compositeCliente, SWT.BORDER, 1);
	}

	private void criarSecaoEquipamento(Composite compositeTop) {
		// The section title comes from the service order parameters, and criarSecao shows an empty
		// title when that value is null.
		Composite compositeEquipamento = criarSecao(compositeTop, new ParametroOrdemServicoViewModel().getNomeEquipamento(), 4, 1);
		criarRotulo(compositeEquipamento, "Identificação");
		txtIdentificacaoEquipamento = new Text(compositeEquipamento, SWT.BORDER);
		txtIdentificacaoEquipamento.setEditable(false);
		txtIdentificacaoEquipamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		criarRotulo(compositeEquipamento, "Descrição");
		txtDescricaoEquipamento = new Text(compositeEquipamento, SWT.BORDER);
		txtDescricaoEquipamento.setEditable(false);
		txtDescricaoEquipamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		Composite compositeBotoes = formToolkit.createComposite(compositeEquipamento);
		compositeBotoes.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 4, 1));
		// Four equal columns, one per equipment button, aligned to the right of the section.
		compositeBotoes.setLayout(new GridLayout(4, true));
		criarBotaoEquipamento(compositeBotoes, "funcoes/new16.png", "Cadastrar equipamento", () -> {
			EquipamentoDialog dialog = new EquipamentoDialog();
			if (dialog.open() == Window.OK) {
				getOrdem().setEquipamento(dialog.getEquipamento());
				updateDataBind();
			}
		}, true);
		criarBotaoEquipamento(compositeBotoes, "funcoes/selecionar16.png", "Selecionar um equipamento do cliente", () -> {
			Equipamento equipamento = DialogHelper.openEquipamentoVinculadoSelecionDialog(getOrdem().getCliente());
			if (equipamento != null) {
				getOrdem().setEquipamento(equipamento);
				updateDataBind();
			}
		}, true);
		criarBotaoEquipamento(compositeBotoes, "funcoes/deletarCancelar16.png", "Remover o equipamento", () -> {
			getOrdem().setEquipamento(null);
			updateDataBind();
		}, true);
		// Passed false so it stays out of camposEdicao: the read-only details dialog stays usable
		// on a locked order, and nothing happens when there is no equipment.
		criarBotaoEquipamento(compositeBotoes, "funcoes/about.png", "Informações do equipamento", () -> {
			if (getOrdem().getEquipamento() != null) {
				new EquipamentoDialog(getOrdem().getEquipamento(), false).open();
			}
		}, false);
	}

	/**
	 * Wraps the Runnable in a selection listener; edicao decides whether the button is locked
	 * along with the other edit fields.
	 */
	private void criarBotaoEquipamento(Composite parent, String imagem, String dica, Runnable acao, boolean edicao) {
		Button botao = new Button(parent, SWT.NONE);
		botao.setImage(ResourceManager.getPluginImage(imagem));
		botao.setToolTipText(dica);
		botao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acao.run();
			}
		});
		formToolkit.adapt(botao, true, true);
		if (edicao) {
			camposEdicao.add(botao);
		}
	}

	private void criarAbaItens(TabFolder tabFolder) {
		TabItem tbtmItens = new TabItem(tabFolder, SWT.NONE);
		tbtmItens.setText("Serviços e produtos");
		// Lists the order's produtos list, which holds both services and products as
		// ItemOrdemServico; the filter adds the totals row at the end.
		tvItens = criarTabela(tabFolder, tbtmItens);
		tvItens.addFilter(new ItemOrdemServicoFilter());
		// The item's isServico flag picks the label here, and in the code column it picks between
		// the service code and the product's internal code.
		criarColuna(tvItens, "Tipo", 60, element -> ((ItemOrdemServico) element).isServico() ? "Serviço" : "Produto");
		criarColuna(tvItens, "Código", 60, element -> {
			ItemOrdemServico item = (ItemOrdemServico) element;
			return item.isServico() ? String.valueOf(item.getServico().getCodigoServico()) : String.valueOf(item.getProduto().getCodigoInterno());
		});
		criarColuna(tvItens, "Descrição", 260, element -> ((ItemOrdemServico) element).getDescricaoItem());
		criarColuna(tvItens, "Técnico", 120, element -> {
			ItemOrdemServico item = (ItemOrdemServico) element;
			return item.getResponsavel() != null ? item.getResponsavel().getNome() : "";
		});
		// Quantities use the shared decimal format and money columns go through moeda, which shows
		// an empty cell for a null value.
		criarColuna(tvItens, "Qtde", 60, element -> FormatterHelper.getDecimalFormat().format(((ItemOrdemServico) element).getQuantidade()));
		criarColuna(tvItens, "Valor unit.", 90, element -> moeda(((ItemOrdemServico) element).getValorItem()));
		criarColuna(tvItens, "Desconto", 80, element -> moeda(((ItemOrdemServico) element).getDesconto()));
		criarColuna(tvItens, "Acréscimo", 80, element -> moeda(((ItemOrdemServico) element).getAcrescimoTotal()));
		criarColuna(tvItens, "Total", 90, element -> moeda(((ItemOrdemServico) element).getValorTotalLiquido()));
		criarColuna(tvItens, "Faturado", 70, element -> ((ItemOrdemServico) element).getFaturaItem() != null ? "Sim" : "Não");

		// Duplo clique edita o item no diálogo da ordem; Delete ou o menu o removem.
		tvItens.addDoubleClickListener(event -> {
			ItemOrdemServico item = itemSelecionado();
			// verificaLiberacaoBotoes runs only once an item is selected, refreshing the enabled
			// state; the view model then refuses items it does not allow to be changed, such as
			// invoiced ones.
			if (item != null && verificaLiberacaoBotoes() && viewModel.getLiberadoAlterarRemoverItem(item)) {
				viewModel.editarItemOrdemServico(item);
				atualizarTotais();
			}
		});
		tvItens.getTable().addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The key is matched on the typed character, which SWT reports as DEL for the
				// Delete key.
				if (e.character == SWT.DEL) {
					removerItemSelecionado();
				}
			}
		});
		Menu menu = new Menu(tvItens.getTable());
		tvItens.getTable().setMenu(menu);
		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.setText("Remover");
		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removerItemSelecionado();
			}
		});
		// The viewer gets the order's own list, so items added to or removed from it appear on the
		// next refresh.
		tvItens.setInput(getOrdem().getProdutos());
	}

	private void criarAbaUsoConsumo(TabFolder tabFolder) {
		TabItem tbtmUsoConsumo = new TabItem(tabFolder, SWT.NONE);
		tbtmUsoConsumo.setText("Uso e consumo");
		tvUsoConsumo = criarTabela(tabFolder, tbtmUsoConsumo);
		tvUsoConsumo.addFilter(new ItemUsoConsumoFilter());
		criarColuna(tvUsoConsumo, "Código", 60, element -> String.valueOf(((ItemUsoConsumo) element).getProduto().getCodigoInterno()));
		// This column and Custo handle the totals row inside their own functions;
		// valorDeTotalizador lets those two columns through for this table.
		criarColuna(tvUsoConsumo, "Descrição", 300, element -> isTotalizador(element) ? "TOTAL" : ((ItemUsoConsumo) element).getProduto().getDescricao());
		criarColuna(tvUsoConsumo, "Qtde", 60, element -> FormatterHelper.getDecimalFormat().format(((ItemUsoConsumo) element).getQuantidade()));
		criarColuna(tvUsoConsumo, "Custo", 90, element -> {
			if (element instanceof TotalizadorItemOrdemServicoUsoConsumo) {
				return moeda(((TotalizadorItemOrdemServicoUsoConsumo) element).getValorItem());
			}
			ItemUsoConsumo item = (ItemUsoConsumo) element;
			// Cost is the product's purchase price times the quantity, for example 4.50 × 3 =
			// 13.50.
			return moeda(item.getProduto().getValorCompra().multiply(item.getQuantidade()));
		});
		tvUsoConsumo.getTable().addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				Object item = SelectionHelper.getObject(tvUsoConsumo.getSelection());
				// The checks short-circuit, so verificaLiberacaoBotoes runs only for a Delete on a
				// real use-and-consumption item; there is no invoiced check here, unlike the
				// service and product table.
				if (e.character == SWT.DEL && item instanceof ItemUsoConsumo && !isTotalizador(item) && verificaLiberacaoBotoes()) {
					viewModel.removerItemUsoConsumo((ItemUsoConsumo) item);
					atualizarTotais();
				}
			}
		});
		tvUsoConsumo.setInput(getOrdem().getItens());
	}

	private void criarAbaAdiantamentos(TabFolder tabFolder) {
		TabItem tbtmAdiantamentos = new TabItem(tabFolder, SWT.NONE);
		tbtmAdiantamentos.setText("Adiantamentos");
		tvAdiantamentos = criarTabela(tabFolder, tbtmAdiantamentos);
		tvAdiantamentos.addFilter(new AdiantamentoOrdemServicoFilter());
		// The date column shows TOTAL on the totals row, and the value and balance columns show
		// the totalizer's own amounts.
		criarColuna(tvAdiantamentos, "Data", 110, element -> isTotalizador(element) ? "TOTAL"
				: FormatterHelper.formatDataMask(((AdiantamentoOrdemServico) element).getDataAdiantamento(), "dd/MM/yyyy"));
		criarColuna(tvAdiantamentos, "Forma", 160, element -> {
			AdiantamentoOrdemServico adiantamento = (AdiantamentoOrdemServico) element;
			return adiantamento.getForma() != null ? adiantamento.getForma().getDescricaoForma() : "";
		});
		criarColuna(tvAdiantamentos, "Valor", 100, element -> moeda(((AdiantamentoOrdemServico) element).getValor()));
		criarColuna(tvAdiantamentos, "Saldo", 100, element -> moeda(((AdiantamentoOrdemServico) element).getSaldo()));
		tvAdiantamentos.getTable().addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				Object adiantamento = SelectionHelper.getObject(tvAdiantamentos.getSelection());
				// Anything other than Delete on a real advance, including the totals row, is
				// ignored.
				if (e.character != SWT.DEL || !(adiantamento instanceof AdiantamentoOrdemServico) || isTotalizador(adiantamento)) {
					return;
				}
				// The view model decides whether the advance was already used; a used advance
				// stays and only a warning is shown.
				if (!viewModel.getLiberadoRemoverAdiantamento((AdiantamentoOrdemServico) adiantamento)) {
					NotifierHelper.notifyWarn("Atenção!", "O adiantamento já foi utilizado e não pode ser removido.");
					return;
				}
				viewModel.removerAdiantamentoOrdemServico((AdiantamentoOrdemServico) adiantamento);
				atualizarTotais();
			}
		});
		// Bound to the order's advance list, which abrirAdiantamento also adds to directly.
		tvAdiantamentos.setInput(getOrdem().getAdiantamento());
	}

	private Text criarAbaTexto(TabFolder tabFolder, String titulo) {
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(titulo);
		// Multi-line, wrapping and vertically scrolling; the text is both the tab's control and an
		// edit field that gets disabled when the order is locked.
		Text txt = new Text(tabFolder, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		tabItem.setControl(txt);
		camposEdicao.add(txt);
		return txt;
	}

	private void criarSecaoTotais(Composite compositeTop) {
		// Fourteen columns hold the seven label and value pairs in one row, spanning the three top
		// columns.
		Composite compositeTotais = criarSecao(compositeTop, "Totais", 14, 3);
		txtValorServicos = criarTotal(compositeTotais, "Serviços");
		txtValorProdutos = criarTotal(compositeTotais, "Produtos");
		txtValorDesconto = criarTotal(compositeTotais, "Desconto");
		txtValorAcrescimo = criarTotal(compositeTotais, "Acréscimo");
		txtValorTotal = criarTotal(compositeTotais, "Total");
		txtValorAdiantado = criarTotal(compositeTotais, "Adiantado");
		txtSaldo = criarTotal(compositeTotais, "Saldo");
		txtValorTotal.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
	}

	private void criarBotoes() {
		// Each editing button runs through acao, so nothing happens on a cancelled order or when
		// the order is not open for editing.
		btnCliente = addBotao("Cliente | F8", acao(() -> {
			if (!viewModel.getLiberadoTrocarClienteOrdem()) {
				NotifierHelper.notifyWarn("Atenção!", "O cliente não pode ser trocado: a ordem já possui itens faturados.");
				return;
			}
			ClienteFornecedor cliente = DialogHelper.openClientesSelectionDialog();
			if (cliente != null) {
				viewModel.setDadosClienteOrdem(getOrdem(), cliente);
				updateDataBind();
			}
		}), "assets/fornecedor/fornecedor32.png", true);
		// New services receive the current technician from responsavel; the discount button is
		// re-evaluated because the item list is no longer empty.
		btnServico = addBotao("Serviço | F5", acao(() -> {
			viewModel.adicionarServicoOrdem(getResponsavel());
			habilitarDesconto();
			updateDataBind();
		}), "assets/servico/servico32.png", true);
		btnProduto = addBotao("Produto | F6", acao(() -> {
			viewModel.adicionarProdutoOrdem();
			habilitarDesconto();
			updateDataBind();
		}), "assets/produto/produto32.png", true);
		// Discount and advance are method references wrapped by the same guard as the other
		// editing buttons.
		btnDesconto = addBotao("Desconto | F2", acao(this::abrirDialogDesconto), "assets/produto/procomao32.png", true);
		btnUsoConsumo = addBotao("Uso e consumo", acao(() -> {
			viewModel.adicionarItemOrdem();
			updateDataBind();
		}), "assets/estoque/estoque32.png", true);
		btnAdiantamento = addBotao("Adiantamento", acao(this::abrirAdiantamento), "assets/financeiro/financeiro32.png", true);
		// A plain Action without the edit guard, so printing works on closed orders too; imprimir
		// checks on its own that the order is saved.
		addBotao("Imprimir", new Action() {
			@Override
			public void run() {
				imprimir();
			}
		}, "assets/impressora/impressora32.png", true);

		// A billing button exists only when the module is present, and for NF-e, NFC-e and CF-e
		// SAT also when the user's role allows issuing it.
		if (ModuloHelper.containsNotaFiscalServico()) {
			botoesFaturamento.add(addBotao("NFS-e", acaoFaturar(this::faturarNFSe), "assets/nfse/nfseLogo32.png", true));
		}
		if (ModuloHelper.containsNotaFiscal() && UsuarioHelper.getPapelUsuarioLogado().isPermissaoNfEmitir()) {
			botoesFaturamento.add(addBotao("NF-e", acaoFaturar(this::faturarNFe), "assets/nfe/nfeLogo32.png", true));
		}
		if (ModuloHelper.containsNotaFiscalConsumidor() && UsuarioHelper.getPapelUsuarioLogado().isPermissaoNfcEmitir()) {
			botoesFaturamento.add(addBotao("NFC-e", acaoFaturar(this::faturarNFCe), "assets/nfc/nfceLogo32.png", true));
		}
		if (ModuloHelper.containsCupomFiscalSAT() && UsuarioHelper.getPapelUsuarioLogado().isEmitirCupomFiscal()) {
			botoesFaturamento.add(addBotao("CF-e SAT", acaoFaturar(this::faturarCFeSat), "assets/sat/cfeSatLogo32.png", true));
		}
		// The two auxiliary documents depend only on the user's role, not on a module.
		if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoVendaAbrirAuxiliarVenda()) {
			botoesFaturamento.add(addBotao("Aux. Venda", acaoFaturar(this::faturarAuxiliarVenda), "assets/venda/pdv32.png", true));
		}
		if (UsuarioHelper.getPapelUsuarioLogado().isAuxiliarServico()) {
			botoesFaturamento.add(addBotao("Aux. Serviço", acaoFaturar(this::faturarAuxiliarServico), "assets/servico/servico32.png", true));
		}
	}

	/** Ação que só roda com a ordem liberada para edição. */
	private Action acao(Runnable runnable) {
		// Checks cancellation first, then verificaLiberacaoBotoes, which also refreshes which
		// widgets are enabled before the action decides.
		return new Action() {
			@Override
			public void run() {
				if (!isCancelado() && verificaLiberacaoBotoes()) {
					runnable.run();
				}
			}
		};
	}

	/**
	 * Lets the billing methods throw checked exceptions, so acaoFaturar can catch them in one
	 * place.
	 */
	private interface Faturamento {
		void faturar() throws Exception;
	}

	/**
	 * Faturamento: o caixa precisa estar aberto; o view model valida, salva a ordem, abre a seleção
	 * dos itens e devolve o documento (ou null se cancelado). A ordem fecha e o documento abre no
	 * seu editor.
	 */
	private Action acaoFaturar(Faturamento faturamento) {
		return new Action() {
			@Override
			public void run() {
				// Checks run in order: order cancelled or locked, then a missing client, then the
				// cash register. A refused register opening stops billing with nothing changed.
				if (isCancelado() || !verificaLiberacaoBotoes()) {
					return;
				}
				if (getOrdem().getCliente() == null) {
					NotifierHelper.notifyWarn("Atenção!", "Informe o cliente da ordem de serviço antes de faturar.");
					return;
				}
				if (!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois faturar a ordem de serviço.")) {
					return;
				}
				try {
					faturamento.faturar();
				} catch (ValidationException e) {
					showValidationDialog(e.getMessage());
				} catch (Exception e) {
					log.error("Erro ao faturar a ordem de serviço", e);
					MessageHelper.openErrorStatus("Não foi possível faturar a ordem de serviço.", e.getMessage(), ExceptionHelper.getStackTrace(e));
				}
			}
		};
	}

	private void faturarNFSe() throws Exception {
		// A null result means the user did not complete the item selection; the editor stays open
		// and nothing is issued.
		NotaFiscalServico nota = viewModel.novaNotaFiscalServicoByOrdemServico(getOrdem(), new NotaFiscalServicoViewModel().getNovaNotaFiscalServico());
		if (nota == null) {
			return;
		}
		// The order's id is taken before the editor closes and is handed to the command as the
		// document's origin.
		Long origem = getOrdem().getId();
		closeThisEditor();
		OpenNotaFiscalServicoCommand command = new OpenNotaFiscalServicoCommand();
		command.setNotaFiscalServico(nota);
		command.setOrigemOrdemServico(origem);
		command.execute(null);
	}

	private void faturarNFe() throws Exception {
		NotaFiscal nota = viewModel.novaNotaFiscalByOrdemServico(getOrdem(), new NotaFiscalViewModel().novaNotaFiscal());
		if (nota == null) {
			return;
		}
		Long origem = getOrdem().getId();
		closeThisEditor();
		OpenEmissaoNFeCommand command = new OpenEmissaoNFeCommand();
		command.setNotaFiscal(nota);
		command.setOrigemOrdemServico(origem);
		command.execute(null);
	}

	private void faturarNFCe() throws Exception {
		NotaFiscalConsumidor nota = viewModel.novaNotaFiscalConsumidorByOrdemServico(getOrdem(), new NotaFiscalConsumidorViewModel().novaNotaFiscalConsumidor());
		if (nota == null) {
			return;
		}
		Long origem = getOrdem().getId();
		closeThisEditor();
		OpenPontoDeVendaNFCeCommand command = new OpenPontoDeVendaNFCeCommand();
		command.setNotaFiscalConsumidor(nota);
		command.setOrigemOrdemServico(origem);
		command.execute(null);
	}

	private void faturarCFeSat() throws Exception {
		CupomFiscal cupom = new CupomFiscalViewModel().novoCupomFiscal();
		// O número de série vem do SAT cadastrado para a empresa, como na venda pelo pedido.
		cupom.setNumeroSerieSAT(SatFiscalHelper.getSat().getNumeroSerie());
		// The view model receives the cupom with its SAT serial already set and returns the filled
		// cupom, or null.
		cupom = viewModel.novoCupomCFeSatByOrdemServico(getOrdem(), cupom);
		if (cupom == null) {
			return;
		}
		Long origem = getOrdem().getId();
		closeThisEditor();
		OpenPontoDeVendaSATCommand command = new OpenPontoDeVendaSATCommand();
		command.setCupomFiscal(cupom);
		command.setOrigemOrdemServico(origem);
		command.execute(null);
	}

	private void faturarAuxiliarVenda() throws Exception {
		AuxiliarVenda auxiliar = viewModel.novoAuxiliarVendaByOrdemServico(getOrdem(), new AuxiliarVendaViewModel().novoAuxiliarVenda());
		if (auxiliar == null) {
			return;
		}
		Long origem = getOrdem().getId();
		closeThisEditor();
		// The origin id is given both to the command's constructor and through
		// setOrigemOrdemServico.
		OpenAuxiliarVendaEditorCommand command = new OpenAuxiliarVendaEditorCommand(origem);
		command.setAuxiliarVenda(auxiliar, false);
		command.setOrigemOrdemServico(origem);
		command.execute(null);
	}

	private void faturarAuxiliarServico() throws Exception {
		AuxiliarServico auxiliar = viewModel.novoAuxiliarServicoByOrdemServico(getOrdem(), new AuxiliarServicoViewModel().getNovaAuxiliarServico());
		if (auxiliar == null) {
			return;
		}
		Long origem = getOrdem().getId();
		closeThisEditor();
		OpenAuxiliarServicoEditorCommand command = new OpenAuxiliarServicoEditorCommand();
		command.setAuxiliarServico(auxiliar);
		command.setOrigemOrdemServico(origem);
		command.execute(null);
	}

	/**
	 * Adiantamento com o crédito do cliente: o valor vai até o crédito que ainda não está
	 * reservado em adiantamentos desta ordem.
	 */
	private void abrirAdiantamento() {
		// An advance needs a client with a credit record; without either, only a warning is shown.
		ClienteFornecedor cliente = getOrdem().getCliente();
		if (cliente == null) {
			NotifierHelper.notifyWarn("Atenção!", "Informe o cliente da ordem de serviço para lançar um adiantamento.");
			return;
		}
		if (cliente.getCreditoCliente() == null) {
			NotifierHelper.notifyWarn("Atenção!", "O cliente selecionado não possui crédito disponível.");
			return;
		}
		// The limit passed to the dialog is the client's credit minus everything already advanced
		// on this order, for example 500.00 − 200.00 = 300.00.
		BigDecimal saldo = cliente.getCreditoCliente().getValorCredito().subtract(getOrdem().getValorTotalAdiantado());
		AdiantamentoOrdemServico adiantamento = new AdiantamentoOrdemServicoViewModel().newAdiantamento(getOrdem(), FormaPagamentoEnum.CREDITOCLIENTE);
		AdiantamentoOrdemServicoDialog dialog = new AdiantamentoOrdemServicoDialog(adiantamento, cliente, saldo);
		if (dialog.open() == Window.OK) {
			// The dialog's advance is added to the order's list, and the totals are recomputed so
			// the advanced amount and the balance update.
			getOrdem().getAdiantamento().add(dialog.getAdiantamentoOrdem());
			atualizarTotais();
		}
	}

	private void imprimir() {
		// Printing needs a saved order with no pending changes, so the printout matches what is
		// stored.
		if (getOrdem().getId() == null || isDirty()) {
			NotifierHelper.notifyWarn("Atenção!", "Salve a ordem de serviço antes de imprimir.");
			return;
		}
		ParametroImpressao parametro = ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada();
		// The printer type set for service orders picks A4 or the other layout, and the chosen
		// model is passed along.
		viewModel.visualizarOrdemServico(getOrdem(), TipoImpressoraEnum.isFolhaA4(parametro.getTipoImpressoraOrdemServico()), parametro.getModeloOrdemServico());
	}

	public void selecionarTabelaPreco() {
		TabelaPreco tabela;
		ClienteFornecedor cliente = getOrdem().getCliente();
		// The client's own price tables are offered when there are any; otherwise every table of
		// the logged company is offered.
		if (cliente != null && !cliente.getCliforTabelasPreco().isEmpty()) {
			tabela = DialogHelper.openClienteFornecedorTabelasPrecoSelectionDialogList(cliente.getCliforTabelasPreco());
		} else {
			tabela = DialogHelper.openTabelasPrecoSelectionDialogList(new TabelaPrecoService().findAll(EmpresaHelper.getEmpresaLogada()), true);
		}
		// A chosen table reprices all items before the totals are recomputed; cancelling the
		// dialog changes nothing.
		if (tabela != null) {
			viewModel.setarTabelaPreco(tabela);
			viewModel.recalcularTodosItens();
			atualizarTotais();
		}
	}

	/** F2: desconto sobre os itens ainda não faturados da ordem. */
	public void abrirDialogDesconto() {
		// Stops when VendasHelper refuses the discount; otherwise the order is marked as
		// authorised before any item is touched.
		if (!VendasHelper.isDescontoAutorizado(getOrdem())) {
			return;
		}
		getOrdem().setDescontoAutorizado(true);
		// Only services and products not yet invoiced receive the discount; with none, the dialog
		// never opens.
		List<ItemOrdemServico> itens = new ArrayList<>(viewModel.getServicosOrdemPendenteFaturado(getOrdem()));
		itens.addAll(viewModel.getProdutosOrdemPendenteFaturado(getOrdem()));
		if (itens.isEmpty()) {
			return;
		}
		// Gross value of those items, quantity times unit value, for example 2 × 50.00 + 1 × 30.00
		// = 130.00. It is the base for a percentage discount.
		BigDecimal valorItens = BigDecimal.ZERO;
		for (ItemOrdemServico item : itens) {
			valorItens = valorItens.add(item.getQuantidade().multiply(item.getValorItem()));
		}
		// The dialog starts with the order's current discount, or zero when it has none.
		LancarDescontoPdvDialog dialog = new LancarDescontoPdvDialog(getOrdem().getValorDesconto() != null ? getOrdem().getValorDesconto() : BigDecimal.ZERO);
		if (dialog.open() != Dialog.OK) {
			return;
		}
		try {
			// The dialog's value is taken as a percentage when its type is PERCENTUAL, and as an
			// amount otherwise, and is spread over the listed items.
			VendasHelper.lancarDescontoItem(dialog.getValor(), TipoDescontoEnum.PERCENTUAL.equals(dialog.getTipoDesconto()), valorItens, itens);
			// If any item would fall below its minimum value, the whole discount is undone instead
			// of being kept in part.
			if (!viewModel.validarValorAbaixoMinimoItensOrdemServico()) {
				viewModel.zerarDesconto();
			}
		} catch (Exception e) {
			// lancarDescontoItem já avisou o motivo.
			log.debug("Desconto recusado", e);
		}
		// Runs even after a refused discount, so items and totals always reflect the current
		// state.
		viewModel.recalcularTodosItens();
		atualizarTotais();
	}

	/** O desconto só faz sentido com itens na ordem e a ordem liberada. */
	public void habilitarDesconto() {
		// The button may not exist yet during construction or may already be disposed; both cases
		// are skipped.
		if (btnDesconto != null && !btnDesconto.isDisposed()) {
			btnDesconto.setEnabled(viewModel.getOrdemLiberadaEdicao() && !getOrdem().getProdutos().isEmpty());
		}
	}

	/**
	 * Habilita os campos e botões conforme a ordem pode ser editada e faturada, e devolve se a
	 * ordem está liberada para edição.
	 */
	public boolean verificaLiberacaoBotoes() {
		// Called before most actions and after each rebind; it both changes the widgets and
		// returns whether editing is allowed, so callers use it as their guard.
		boolean liberada = viewModel.getOrdemLiberadaEdicao();
		for (Control campo : camposEdicao) {
			if (campo != null && !campo.isDisposed()) {
				campo.setEnabled(liberada);
			}
		}
		// Phone and contact texts are made read-only rather than disabled.
		for (Text texto : new Text[] { txtTelefone, txtTelefoneAdicional, txtCelular, txtContato }) {
			if (texto != null && !texto.isDisposed()) {
				texto.setEditable(liberada);
			}
		}
		for (Button botao : new Button[] { btnCliente, btnServico, btnProduto, btnUsoConsumo, btnAdiantamento }) {
			if (botao != null && !botao.isDisposed()) {
				botao.setEnabled(liberada);
			}
		}
		// Must come after the loop above: it overrides the client button, which also needs the
		// view model to allow changing the client.
		if (btnCliente != null && !btnCliente.isDisposed()) {
			btnCliente.setEnabled(liberada && viewModel.getLiberadoTrocarClienteOrdem());
		}
		// Billing depends only on whether products or services can still be invoiced, not on the
		// edit flag, so a locked order can still be billed when the view model allows it.
		boolean faturavel = viewModel.getLiberadoFaturarProdutos() || viewModel.getLiberadoFaturarServicos();
		for (Button botao : botoesFaturamento) {
			if (botao != null && !botao.isDisposed()) {
				botao.setEnabled(faturavel);
			}
		}
		// Re-evaluated here so the discount button follows both the edit flag and the item list.
		habilitarDesconto();
		return liberada;
	}

	private void removerItemSelecionado() {
		ItemOrdemServico item = itemSelecionado();
		if (item == null || !verificaLiberacaoBotoes()) {
			return;
		}
		// Invoiced items, or any item the view model does not allow to be changed, stay in the
		// order with a warning.
		if (!viewModel.getLiberadoAlterarRemoverItem(item)) {
			NotifierHelper.notifyWarn("Atenção!", "O item já foi faturado e não pode ser removido.");
			return;
		}
		viewModel.removerItemOrdem(item);
		// arrumarPosicaoProduto runs after the removal and before the totals are recomputed.
		viewModel.arrumarPosicaoProduto();
		atualizarTotais();
	}

	private ItemOrdemServico itemSelecionado() {
		// Returns null for an empty selection, for the totals row, and for anything that is not an
		// ItemOrdemServico.
		Object selecionado = SelectionHelper.getObject(tvItens.getSelection());
		return selecionado instanceof ItemOrdemServico && !isTotalizador(selecionado) ? (ItemOrdemServico) selecionado : null;
	}

	private void atualizarTotais() {
		// Recompute first, then rebind, so the totals texts show the new values.
		viewModel.recalcularOrdem(getOrdem());
		updateDataBind();
	}

	private void atualizarResponsavel() {
		// Shows the code and name of the current technician, or an empty text when there is none.
		txtResponsavel.setText(responsavel != null ? responsavel.getCodigoNome() : "");
	}

	/** Refaz as ligações e redesenha as tabelas com os dados atuais da ordem. */
	public void updateDataBind() {
		// The order is observed through plain POJO properties, which do not report changes, so the
		// bindings are rebuilt to copy the current values into the widgets.
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = initDataBinding();
		// Tables are refreshed separately because their content comes from the order's lists, not
		// from the bindings.
		for (TableViewer tabela : new TableViewer[] { tvItens, tvUsoConsumo, tvAdiantamentos }) {
			if (tabela != null && !tabela.getTable().isDisposed()) {
				tabela.refresh();
			}
		}
		// Status colour and widget enablement are redone after each rebind, since the status or
		// the items may have changed.
		txtStatus.setForeground(SWTResourceManager.getColor(corStatus()));
		verificaLiberacaoBotoes();
	}

	public OrdemServicoViewModel getViewModel() {
		return viewModel;
	}

	public Funcionario getResponsavel() {
		return responsavel;
	}

	public boolean isCancelado() {
		// Only the CANCELADO status counts; other closed states are covered by isFechado.
		return Status.CANCELADO.equals(getOrdem().getStatus());
	}

	private boolean isFechado() {
		// The view model decides what counts as closed; salvarRegistro and isDirty rely on it.
		return viewModel.isFechado(getOrdem());
	}

	private OrdemServico getOrdem() {
		return viewModel.getOrdemServico();
	}

	private int corStatus() {
		// Red for cancelled, blue for concluded, dark yellow for partly concluded; every other
		// status, an open order included, is dark green.
		Status status = getOrdem().getStatus();
		if (Status.CANCELADO.equals(status)) {
			return SWT.COLOR_RED;
		} else if (Status.CONCLUIDO.equals(status)) {
			return SWT.COLOR_BLUE;
		} else if (Status.PARCIAL_CONCLUIDO.equals(status)) {
			return SWT.COLOR_DARK_YELLOW;
		}
		return SWT.COLOR_DARK_GREEN;
	}

	@Override
	protected void setAsyncFocus() {
		// Focus goes to the items table, once the client text exists and is not disposed.
		if (txtCliente != null && !txtCliente.isDisposed()) {
			tvItens.getTable().setFocus();
		}
	}

	/* ************************************************************************************* */
	/* Construção dos campos                                                                 */
	/* ************************************************************************************* */

	private Composite criarSecao(Composite parent, String titulo, int colunas, int span) {
		// Each section has a title bar and one composite client with its own grid of the given
		// columns; span sets how many top-level columns it takes.
		Section secao = formToolkit.createSection(parent, Section.TITLE_BAR);
		secao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, span, 1));
		secao.setText(titulo != null ? titulo : "");
		Composite composite = formToolkit.createComposite(secao, SWT.NONE);
		composite.setLayout(new GridLayout(colunas, false));
		secao.setClient(composite);
		formToolkit.paintBordersFor(composite);
		return composite;
	}

	private Label criarRotulo(Composite parent, String texto) {
		Label label = formToolkit.createLabel(parent, texto, SWT.NONE);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		return label;
	}

	private Text criarTextoEditavel(Composite parent, int estilo, int span) {
		Text txt = formToolkit.createText(parent, "", estilo);
		txt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1));
		return txt;
	}

	/** Rótulo, texto só de leitura e botão de busca. */
	private Text criarCampoSelecao(Composite parent, String rotulo, int span, Runnable acao) {
		// Takes span + 1 grid cells: the label, a read-only text spanning span − 1, and the search
		// button. With span 3 that is 4 cells.
		criarRotulo(parent, rotulo);
		Text txt = formToolkit.createText(parent, "", SWT.BORDER);
		txt.setEditable(false);
		txt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, span - 1, 1));
		Button btn = new Button(parent, SWT.NONE);
		btn.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acao.run();
			}
		});
		formToolkit.adapt(btn, true, true);
		// Only the search button is locked with the edit fields; the read-only text stays as it
		// is.
		camposEdicao.add(btn);
		return txt;
	}

	private Text criarTotal(Composite parent, String rotulo) {
		criarRotulo(parent, rotulo);
		// Totals are read-only, right aligned and in bold, each with a fixed width of 90.
		Text txt = formToolkit.createText(parent, "", SWT.BORDER | SWT.RIGHT);
		txt.setEditable(false);
		txt.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		txt.setLayoutData(larguraFixa(90));
		return txt;
	}

	private GridData larguraFixa(int largura) {
		// Fixed width hint and no extra horizontal space, so these fields keep their size when the
		// editor is resized.
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd.widthHint = largura;
		return gd;
	}

	private TableViewer criarTabela(TabFolder tabFolder, TabItem tabItem) {
		// Each table fills its tab, with a preferred height of 180 and full-row selection.
		TableViewer tv = new TableViewer(tabFolder, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = tv.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd.heightHint = 180;
		table.setLayoutData(gd);
		// ArrayContentProvider reads the list given to setInput at each refresh, after the
		// filters, which add the totals row.
		tv.setContentProvider(ArrayContentProvider.getInstance());
		tabItem.setControl(table);
		return tv;
	}

	/**
	 * Coluna cujo texto vem da função; na linha de totais (a última, posta pelos filtros) só as
	 * colunas de valor mostram algo, e em negrito.
	 */
	private void criarColuna(TableViewer tv, String titulo, int largura, Function<Object, String> texto) {
		TableViewerColumn coluna = new TableViewerColumn(tv, SWT.NONE);
		coluna.getColumn().setText(titulo);
		coluna.getColumn().setWidth(largura);
		coluna.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// On the totals row, columns not listed in valorDeTotalizador show nothing, except
				// the item table's description column, which reads TOTAL. Other rows use the
				// column function, with null shown as empty.
				if (isTotalizador(element) && !valorDeTotalizador(element, titulo)) {
					return (element instanceof TotalizadorItemOrdemServico && "Descrição".equals(titulo)) ? "TOTAL" : "";
				}
				String valor = texto.apply(element);
				return valor != null ? valor : "";
			}

			@Override
			public Font getFont(Object element) {
				// Totals rows are drawn in bold; other rows return null and keep the table's font.
				return isTotalizador(element) ? SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD) : null;
			}
		});
	}

	/** As colunas de valor que os totalizadores preenchem. */
	private boolean valorDeTotalizador(Object element, String titulo) {
		// The column title decides. Item totals fill unit value, discount, surcharge and total;
		// advance totals fill date, value and balance; any other totalizer, such as the
		// use-and-consumption one, fills description and cost.
		if (element instanceof TotalizadorItemOrdemServico) {
			return Arrays.asList("Valor unit.", "Desconto", "Acréscimo", "Total").contains(titulo);
		} else if (element instanceof TotalizadorAdiantamentoOrdemServico) {
			return Arrays.asList("Data", "Valor", "Saldo").contains(titulo);
		}
		return Arrays.asList("Descrição", "Custo").contains(titulo);
	}

	private boolean isTotalizador(Object element) {
		// Every totals row implements the shared Totalizador interface, whatever table it belongs
		// to.
		return element instanceof TotalizadorPropertyViewerFilter.Totalizador;
	}

	private String moeda(BigDecimal valor) {
		// Money uses the shared currency formatter; a null value shows as an empty cell instead of
		// failing.
		return valor != null ? FormatterHelper.getCurrencyFormatter().format(valor) : "";
	}

	/* ************************************************************************************* */
	/* Ligações                                                                              */
	/* ************************************************************************************* */

	protected DataBindingContext initDataBinding() {
		// Builds a new context each time, bound to the order the view model holds right now.
		DataBindingContext contexto = new DataBindingContext();
		OrdemServico ordem = getOrdem();
		// Read-only fields bind with SWT.NONE, so they only show the order's value and are never
		// written back from the widget.
		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtNumero), PojoProperties.value("numeroOrdem").observe(ordem), null, null);
		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtStatus), PojoProperties.value("status.descricao").observe(ordem), null, null);
		// The combo's selected Situacao is bound directly to the order's situation, in both
		// directions.
		contexto.bindValue(ViewerProperties.singleSelection().observe(cvSituacao), PojoProperties.value("situacao").observe(ordem), null, null);
		// Date widgets use a custom observable that wraps the DateChooserComboAdapter.
		contexto.bindValue(new DateChooserComboAdapterObservableValue(dataEmissao), PojoProperties.value("dataEmissao").observe(ordem), null, null);
		contexto.bindValue(new DateChooserComboAdapterObservableValue(prazoConclusao), PojoProperties.value("prazoConclusao").observe(ordem), null, null);
		contexto.bindValue(new DateChooserComboAdapterObservableValue(dataConclusao), PojoProperties.value("dataConclusao").observe(ordem), null, null);
		// Nested paths such as tipo.descricao are read through the related object, so changing the
		// type or seller needs a rebind to show.
		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtTipo), PojoProperties.value("tipo.descricao").observe(ordem), null, null);
		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtVendedor), PojoProperties.value("vendedor.codigoNome").observe(ordem), null, null);
		// The price table field exists only when price tables are enabled, so its binding is
		// skipped otherwise.
		if (txtTabelaPreco != null) {
			contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtTabelaPreco), PojoProperties.value("tabelaPreco.nome").observe(ordem), null, null);
		}
		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtCliente), PojoProperties.value("cliente.codigoDescricao").observe(ordem), null, null);
		// Editable texts bind on SWT.Modify, so each keystroke reaches the order; the phone fields
		// pass their text through the phone converters in both directions.
		contexto.bindValue(WidgetProperties.text(SWT.Modify).observe(txtTelefone), PojoProperties.value("telefone").observe(ordem),
				DataBindHelper.foneToStringConvert(), DataBindHelper.stringToFoneConvert());
		contexto.bindValue(WidgetProperties.text(SWT.Modify).observe(txtTelefoneAdicional), PojoProperties.value("telefoneAdicional").observe(ordem),
				DataBindHelper.foneToStringConvert(), DataBindHelper.stringToFoneConvert());
		contexto.bindValue(WidgetProperties.text(SWT.Modify).observe(txtCelular), PojoProperties.value("celular").observe(ordem),
				DataBindHelper.foneToStringConvert(), DataBindHelper.stringToFoneConvert());
		contexto.bindValue(WidgetProperties.text(SWT.Modify).observe(txtContato), PojoProperties.value("contato").observe(ordem), null, null);
		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtIdentificacaoEquipamento), PojoProperties.value("equipamento.identificacao").observe(ordem), null, null);
		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtDescricaoEquipamento), PojoProperties.value("equipamento.descricao").observe(ordem), null, null);
		// The five text tabs write straight into the order's text fields as the user types.
		contexto.bindValue(WidgetProperties.text(SWT.Modify).observe(txtProblemaInformado), PojoProperties.value("problemaInformado").observe(ordem), null, null);
		contexto.bindValue(WidgetProperties.text(SWT.Modify).observe(txtProblemaConstatado), PojoProperties.value("problemaConstatado").observe(ordem), null, null);
		contexto.bindValue(WidgetProperties.text(SWT.Modify).observe(txtServicoExecutado), PojoProperties.value("servicoExecutado").observe(ordem), null, null);
		contexto.bindValue(WidgetProperties.text(SWT.Modify).observe(txtObservacao), PojoProperties.value("observacao").observe(ordem), null, null);
		contexto.bindValue(WidgetProperties.text(SWT.Modify).observe(txtHistoricoNegociacao), PojoProperties.value("historicoNegociacao").observe(ordem), null, null);
		// Totals are bound in one direction of display: the order's value becomes money text with
		// two decimals.
		bindTotal(contexto, txtValorServicos, "valorServico");
		bindTotal(contexto, txtValorProdutos, "valorProdutos");
		bindTotal(contexto, txtValorDesconto, "valorDesconto");
		bindTotal(contexto, txtValorAcrescimo, "valorAcrescimo");
		bindTotal(contexto, txtValorTotal, "valorTotal");
		bindTotal(contexto, txtValorAdiantado, "valorTotalAdiantado");
		bindTotal(contexto, txtSaldo, "saldoTotal");
		return contexto;
	}

	private void bindTotal(DataBindingContext contexto, Text txt, String propriedade) {
		// The first strategy handles widget text to the order, the second the order's BigDecimal
		// to money text with two fixed decimals.
		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txt), PojoProperties.value(propriedade).observe(getOrdem()),
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
	}
}
