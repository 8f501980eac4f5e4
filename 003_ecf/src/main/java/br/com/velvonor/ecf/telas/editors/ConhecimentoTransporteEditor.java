/*
 * Editor that builds the whole CT-e form with FormToolkit widgets and keeps it in step with the
 * Cte held by ConhecimentoTransporteViewModel. init takes the Cte from the input and fills in its
 * null lists. It also sets liberado, which most actions check and which sets the enabled state of
 * every control registered in camposEdicao. Any change made outside the bindings (a dialog, a
 * combo choice, a table add or remove) is followed by updateDataBind. That method rebuilds the
 * DataBindingContext from scratch against the current Cte and reloads each table from the Cte's
 * own lists, which sincronizarListas also hands to the view model. Saving goes through the view
 * model, prepares the saved Cte again, counts an attempt and transmits.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.SerieService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.cte.ConhecimentoTransporteViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.FormaPagamentoCTE;
import br.com.velvonor.ecf.dominio.modelo.cte.ItemServico;
import br.com.velvonor.ecf.dominio.modelo.cte.NotaFiscalCte;
import br.com.velvonor.ecf.dominio.modelo.cte.NotaProdutorCte;
import br.com.velvonor.ecf.dominio.modelo.cte.ObsContribuinteCte;
import br.com.velvonor.ecf.dominio.modelo.cte.ObsFiscoCte;
import br.com.velvonor.ecf.dominio.modelo.cte.OutroDocumento;
import br.com.velvonor.ecf.dominio.modelo.cte.QuantidadeCarga;
import br.com.velvonor.ecf.dominio.modelo.cte.documentoAnterior.DocumentoAnterior;
import br.com.velvonor.ecf.dominio.modelo.cte.documentoAnterior.EmissorDocumentoAnterior;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.AmbienteConhecimentoTransporteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.CstIcmsCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoDocumentosCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoServicoCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoTomadorCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.ModalRodoviario;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.OrdemColetaCte;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.telas.dialogs.AdicionarEditarEmissorAnteriorDialog;
import br.com.velvonor.ecf.telas.dialogs.DadosCteAnulacaoDialog;
import br.com.velvonor.ecf.telas.dialogs.DadosCteComplementarDialog;
import br.com.velvonor.ecf.telas.dialogs.DadosCteSubstitutoDialog;
import br.com.velvonor.ecf.telas.dialogs.DadosExpedidorRecebidorDialog;
import br.com.velvonor.ecf.telas.dialogs.NotaFiscalCteDialog;
import br.com.velvonor.ecf.telas.dialogs.NotaProdutorCteDialog;
import br.com.velvonor.ecf.telas.dialogs.OrdemColetaCteDialog;
import br.com.velvonor.ecf.telas.dialogs.OutroDocumentoCteDialog;
import br.com.velvonor.ecf.telas.dialogs.QuantidadeCargaCteDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.ConhecimentoTransporteEditorInput;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.text.ParseException;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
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

/**
 * Editor de emissão do conhecimento de transporte eletrônico (CT-e), aberto com o id
 * "br.com.velvonor.ecf.telas.editors.EmitirCTeEditor". Mostra e liga os dados do CT-e do
 * ConhecimentoTransporteViewModel: identificação, partes (remetente, destinatário, tomador,
 * expedidor e recebedor), prestação, valores e componentes, ICMS, carga, documentos, modal
 * rodoviário, observações e pagamento. Salvar valida e grava pelo view model e em seguida
 * transmite (transmitirAposSalvo). Um CT-e autorizado, cancelado, denegado ou inutilizado abre só
 * para consulta.
 */
public class ConhecimentoTransporteEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.ecf.telas.editors.EmitirCTeEditor";

	private static Logger log = Logger.getLogger(ConhecimentoTransporteEditor.class);

	/**
	 * There is one toolkit per editor, tied to the default display. Sections, tabs and most
	 * widgets are created through it so that they share the form look.
	 */
	protected FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * The view model owns the Cte. getCte always reads through it, so a Cte that the view model
	 * replaces is picked up on the next call.
	 */
	private ConhecimentoTransporteViewModel viewModel = new ConhecimentoTransporteViewModel();
	/**
	 * This is null until the first updateDataBind from addComponents, and it is replaced by a new
	 * context on every call after that.
	 */
	private DataBindingContext bindingContext;
	/**
	 * This is set only in init, from isLiberadoTransmissaoCte, and is not computed again after a
	 * save or a transmission.
	 */
	private boolean liberado;

	private ComboViewer cvSerie;
	private Text txtNumero;
	private Text txtEmissao;
	private ComboViewer cvTipoCte;
	private ComboViewer cvTipoServico;
	private Text txtCfop;
	private Text txtNatureza;
	private Button btnGlobalizado;
	private Text txtRetorno;

	private Text txtRemetente;
	private Text txtDestinatario;
	private ComboViewer cvTipoTomador;
	private Text txtTomador;
	private Button btnSelecionarTomador;
	private Button btnTomadorContribuinte;
	private Text txtExpedidor;
	private Text txtRecebedor;
	private Text txtMunicipioInicio;
	private Text txtMunicipioTermino;
	private Button btnRetira;
	private Text txtDetalheRetira;

	private MoneyTextField txtValorPrestacao;
	private MoneyTextField txtValorRecebido;
	private Text txtNomeComponente;
	private MoneyTextField txtValorComponente;
	private Text txtTotalComponentes;
	private Text txtSaldoComponentes;

	private ComboViewer cvCstIcms;
	private MoneyTextField txtBcIcms;
	private MoneyTextField txtPercRedBc;
	private MoneyTextField txtAliquotaIcms;
	private MoneyTextField txtValorIcms;
	private MoneyTextField txtCreditoIcms;
	/**
	 * These are the eight sharing fields in creation order. initDataBinding binds index i to
	 * PROPRIEDADES_PARTILHA[i], so this list, the rotulos array in criarAbaImpostos and
	 * PROPRIEDADES_PARTILHA must keep the same order and length.
	 */
	private List<MoneyTextField> camposPartilha = new ArrayList<>();
	private static final String[] PROPRIEDADES_PARTILHA = { "valorBcIcmsUfFin", "percFCPUfFim", "aliquotaUfFim", "aliquotaUFInter",
			"aliquotaUFInterPart", "valorFcpFim", "valorICMSUfFimPart", "valorICMSUfInicPart" };

	private MoneyTextField txtValorCarga;
	private Text txtProdutoPredominante;
	private Text txtOutrasInfCarga;

	private ComboViewer cvTipoDocumento;
	private Text txtRntrc;
	private Text txtObservacoesGerais;
	private Text txtCampoObservacao;
	private Text txtTextoObservacao;
	private Text txtTotalPago;
	private Text txtTroco;

	private TableViewer tvComponentes;
	private TableViewer tvQuantidades;
	private TableViewer tvDocumentos;
	private TableViewer tvEmissoresAnteriores;
	private TableViewer tvOrdensColeta;
	private TableViewer tvObsContribuinte;
	private TableViewer tvObsFisco;
	private TableViewer tvPagamentos;

	/**
	 * habilitarCampos enables or disables all of these together according to liberado. criarTexto,
	 * criarValor, criarBotao, criarBotaoTexto and criarCombo register their controls here;
	 * criarTextoLeitura does not.
	 */
	private List<Control> camposEdicao = new ArrayList<>();

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input must be a ConhecimentoTransporteEditorInput, or the cast throws
		// ClassCastException.
		Cte cte = ((ConhecimentoTransporteEditorInput) input).getCte();
		// The Cte goes into the view model before prepararCte, because prepararCte reads it back
		// through getCte and may renumber it through the view model.
		viewModel.setCte(cte);
		prepararCte(cte);
		// This is decided after the preparation, on the same Cte the form will show.
		liberado = ConhecimentoTransporteViewModel.isLiberadoTransmissaoCte(cte);
		// Delete is never offered. Save is offered only when the Cte can still be edited.
		setShowExcluir(false);
		setShowSalvar(liberado);
		setSite(site);
		setInput(input);
	}

	/** Listas vazias no lugar de nulas, o tomador padrão e a série/número de um CT-e novo. */
	private void prepararCte(Cte cte) {
		// Empty lists let the tables, the add and remove actions and sincronizarListas work
		// without null checks.
		if (cte.getNotasFiscais() == null) {
			cte.setNotasFiscais(new ArrayList<>());
		}
		if (cte.getOutrosDocumentos() == null) {
			cte.setOutrosDocumentos(new ArrayList<>());
		}
		if (cte.getNotasFiscaisProdutor() == null) {
			cte.setNotasFiscaisProdutor(new ArrayList<>());
		}
		if (cte.getQuantidadesCargas() == null) {
			cte.setQuantidadesCargas(new ArrayList<>());
		}
		if (cte.getItensServicos() == null) {
			cte.setItensServicos(new ArrayList<>());
		}
		if (cte.getObservacoesContribuinte() == null) {
			cte.setObservacoesContribuinte(new ArrayList<>());
		}
		if (cte.getObservacoesFisco() == null) {
			cte.setObservacoesFisco(new ArrayList<>());
		}
		// The Cte must already have a ModalRodoviario; only its list of collection orders is
		// created here.
		if (cte.getModalRodoviario().getOrdensColetas() == null) {
			cte.getModalRodoviario().setOrdensColetas(new ArrayList<>());
		}
		// With no payer type, REMETENTE is used, so the combo starts with a selection and the
		// other-payer button starts disabled.
		if (cte.getTipoTomador() == null) {
			cte.setTipoTomador(TipoTomadorCteEnum.REMETENTE);
		}
		// Only an unsaved Cte with no series gets one. atualizarNumeroCTe receives the first
		// series from SerieService; when the service returns none, the Cte stays without a series.
		if (!cte.isSalvo() && cte.getSerie() == null) {
			List<Integer> series = new SerieService().getSeries();
			if (!series.isEmpty()) {
				viewModel.atualizarNumeroCTe(series.get(0));
			}
		}
		// This runs last so that the view model receives the lists created above and not the
		// earlier nulls.
		sincronizarListas();
	}

	/**
	 * Os diálogos de documentos consultam e acrescentam nas listas do view model; elas passam a
	 * ser as próprias listas do CT-e, para que o que entra por um lado apareça pelo outro.
	 */
	private void sincronizarListas() {
		// Run this again after any step that may replace the Cte or one of its lists. Otherwise
		// the dialogs would add to lists that the form no longer shows.
		Cte cte = getCte();
		viewModel.setNotasFiscais(cte.getNotasFiscais());
		viewModel.setOutrosDocumentos(cte.getOutrosDocumentos());
		viewModel.setNotasProdutor(cte.getNotasFiscaisProdutor());
		viewModel.setQuantidadesCargas(cte.getQuantidadesCargas());
		// Observations, service items and payments are not handed over here; the form reads those
		// straight from the Cte.
		viewModel.setOrdensColetaCte(cte.getModalRodoviario().getOrdensColetas());
	}

	@Override
	protected void salvarRegistro() {
		// A read-only CT-e ignores Save completely.
		if (!liberado) {
			return;
		}
		// When the save fails, nothing is transmitted. The bindings are rebuilt so the widgets
		// show the state the view model left.
		if (!viewModel.salvarRegistro().isOK()) {
			updateDataBind();
			return;
		}
		// salvarRegistro recarrega o CT-e salvo: as listas e as ligações passam para ele.
		prepararCte(getCte());
		// The attempt is counted after a successful save and before transmission, so it is counted
		// even when transmission then fails.
		registrarQtTentativasDeTransmissao();
		updateDataBind();
		// After a failed transmission the editor closes. After a successful one it stays open on
		// the saved Cte.
		if (!viewModel.transmitirAposSalvo().isOK()) {
			closeThisEditor();
		}
	}

	/** Conta mais uma tentativa de transmissão (nula conta como zero). */
	public void registrarQtTentativasDeTransmissao() {
		Integer qt = getCte().getQtVezesTransmissao();
		// A null count starts at zero: null becomes 1, and 2 becomes 3.
		getCte().setQtVezesTransmissao((qt != null ? qt : 0) + 1);
	}

	@Override
	protected void excluirDesativarRegistro() {
	}

	@Override
	public int promptToSaveOnClose() {
		// A read-only editor closes without asking.
		if (!liberado) {
			return ISaveablePart2.NO;
		}
		// A Cte that was already saved gets the "changed" question; a new one gets the "not saved"
		// question.
		String questao = getCte().isSalvo() ? "O conhecimento de transporte foi alterado. Deseja salvar?"
				: "O conhecimento de transporte não foi salvo! Deseja salvá-lo antes de fechar?";
		int ret = MessageHelper.openQuestionYesNoCancel(questao);
		if (ret == IDialogConstants.YES_ID) {
			salvarRegistro();
		}
		// NO discards the pending changes through EntityManagerHelper.revertChanges and lets the
		// editor close unsaved.
		if (ret == IDialogConstants.NO_ID) {
			EntityManagerHelper.revertChanges();
			return ISaveablePart2.NO;
		}
		// Every answer other than NO ends here with CANCEL.
		return ISaveablePart2.CANCEL;
	}

	@Override
	public boolean isDirty() {
		// There is nothing to save before init or for a read-only document.
		if (getCte() == null || !liberado) {
			return false;
		}
		// A Cte that was never saved always counts as dirty, so closing it always prompts. A saved
		// one asks the view model.
		return getCte().isSalvo() ? viewModel.isDirty() : true;
	}

	@Override
	protected void addComponents(Composite compositeTop) {
		setTitulo("Emissão de CT-e");
		setImagem(ResourceManager.getPluginImage("cte/cte32.png"));
		// Two columns: the identification section spans both, and the parties and service sections
		// sit side by side under it.
		compositeTop.setLayout(new GridLayout(2, false));

		criarSecaoIdentificacao(compositeTop);
		criarSecaoPartes(compositeTop);
		criarSecaoPrestacao(compositeTop);

		// The tabs span both columns and take all the space that is left.
		TabFolder tabFolder = new TabFolder(compositeTop, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(tabFolder);
		criarAbaValores(tabFolder);
		criarAbaImpostos(tabFolder);
		criarAbaCarga(tabFolder);
		criarAbaDocumentos(tabFolder);
		criarAbaModalRodoviario(tabFolder);
		criarAbaObservacoes(tabFolder);
		criarAbaPagamento(tabFolder);

		// Toolbar buttons, the header warning and the first binding come after every widget
		// exists, because updateDataBind and habilitarCampos touch the tables and buttons created
		// above.
		criarBotoes();
		setInformacaoAvisoForm();

		updateDataBind();
	}

	private void criarSecaoIdentificacao(Composite compositeTop) {
		// This is a 10-column grid spanning both top columns. The first row uses 10 cells: four
		// label and field pairs, the data button and one empty label.
		Composite composite = criarSecao(compositeTop, "Conhecimento de transporte", 10, 2);

		criarRotulo(composite, "Série");
		cvSerie = new ComboViewer(composite, SWT.READ_ONLY);
		cvSerie.setContentProvider(ArrayContentProvider.getInstance());
		cvSerie.setInput(new SerieService().getSeries());
		cvSerie.getCombo().setLayoutData(larguraFixa(60));
		// Picking a series renumbers the Cte through the view model. The rebind then shows the new
		// number in txtNumero.
		aoSelecionar(cvSerie, () -> {
			Integer serie = (Integer) SelectionHelper.getObject(cvSerie.getSelection());
			if (serie != null) {
				viewModel.atualizarNumeroCTe(serie);
				updateDataBind();
			}
		});
		// The series combo is not built with criarCombo, so it is registered for enabling by hand.
		camposEdicao.add(cvSerie.getCombo());
		criarRotulo(composite, "Número");
		txtNumero = criarTextoLeitura(composite, 1);
		criarRotulo(composite, "Emissão");
		txtEmissao = criarTextoLeitura(composite, 1);
		criarRotulo(composite, "Tipo");
		cvTipoCte = criarCombo(composite, TipoCteEnum.values(), element -> ((TipoCteEnum) element).getDescricao(), 1);
		// Choosing a type opens the matching reference dialog at once; the button next to it opens
		// it again later.
		aoSelecionar(cvTipoCte, this::abrirDadosTipoCte);
		criarBotao(composite, ImageEnum.ICONE_BUSCAR.getImage(), "Dados do CT-e complementado, anulado ou substituído", this::abrirDadosTipoCte);
		// The empty label fills the tenth cell of the row.
		new Label(composite, SWT.NONE);

		criarRotulo(composite, "Serviço");
		cvTipoServico = criarCombo(composite, TipoServicoCteEnum.values(), element -> ((TipoServicoCteEnum) element).getDescricao(), 1);
		criarRotulo(composite, "CFOP");
		txtCfop = criarTextoLeitura(composite, 3);
		// A cancelled dialog changes nothing. The nature is filled from the CFOP description only
		// when it is blank, so text already typed is kept.
		criarBotao(composite, ImageEnum.ICONE_BUSCAR.getImage(), "Selecionar o CFOP", () -> {
			CFOP cfop = DialogHelper.openNaturezaCfopSelectionDialog();
			if (cfop != null) {
				getCte().setCfop(cfop);
				if (StringUtils.isBlank(getCte().getNatureza())) {
					getCte().setNatureza(cfop.getDescricao());
				}
				updateDataBind();
			}
		});
		criarRotulo(composite, "Natureza");
		txtNatureza = criarTexto(composite, 2);

		// The checkbox is not bound. Its listener writes globalizado, and updateDataBind sets the
		// check from the Cte.
		btnGlobalizado = new Button(composite, SWT.CHECK);
		btnGlobalizado.setText("CT-e globalizado");
		btnGlobalizado.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnGlobalizado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getCte().setGlobalizado(btnGlobalizado.getSelection());
				// The view model adjusts the sender and recipient for the globalizado case, and
				// the rebind then shows the result.
				viewModel.atualizarRemetenteDestinatarioGlobalizado();
				updateDataBind();
			}
		});
		formToolkit.adapt(btnGlobalizado, true, true);
		camposEdicao.add(btnGlobalizado);
		criarRotulo(composite, "Retorno");
		// The span of 7 completes the row: checkbox (2) plus label (1) plus 7 gives 10 cells.
		txtRetorno = criarTextoLeitura(composite, 7);
	}

	private void criarSecaoPartes(Composite compositeTop) {
		// Four columns per row: label, a read-only text spanning 2, and a search button.
		Composite composite = criarSecao(compositeTop, "Remetente, destinatário e tomador", 4, 1);
		txtRemetente = criarCampoSelecao(composite, "Remetente | F8", () -> abrirSelecaoRemetente(null));
		txtDestinatario = criarCampoSelecao(composite, "Destinatário | F9", () -> abrirSelecaoDestinatario(null));

		criarRotulo(composite, "Tomador");
		cvTipoTomador = criarCombo(composite, TipoTomadorCteEnum.values(), element -> ((TipoTomadorCteEnum) element).getDescricao(), 1);
		// Any type other than OUTROS clears a payer chosen earlier. habilitarCampos then enables
		// the payer search only for OUTROS.
		aoSelecionar(cvTipoTomador, () -> {
			if (!TipoTomadorCteEnum.OUTROS.equals(getCte().getTipoTomador())) {
				getCte().setTomador(null);
			}
			viewModel.atualizarRemetenteDestinatarioGlobalizado();
			habilitarCampos();
		});
		// The checkbox spans 2, so the label, the combo and the checkbox fill the 4 columns. It is
		// bound to tomadorContribuinteIcms.
		btnTomadorContribuinte = new Button(composite, SWT.CHECK);
		btnTomadorContribuinte.setText("Contribuinte do ICMS");
		btnTomadorContribuinte.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnTomadorContribuinte, true, true);
		camposEdicao.add(btnTomadorContribuinte);
		criarRotulo(composite, "Outro tomador");
		txtTomador = criarTextoLeitura(composite, 2);
		// Passing null always opens the selection dialog. The chosen payer goes to the Cte with
		// its optional extra address, and also to the view model.
		btnSelecionarTomador = criarBotao(composite, ImageEnum.ICONE_BUSCAR.getImage(), "Selecionar o tomador", () -> {
			ClienteFornecedor tomador = selecionarParte(null);
			if (tomador != null) {
				getCte().setTomador(tomador);
				getCte().setEnderecoTomador(selecionarEndereco(tomador));
				viewModel.setTomadorCte(tomador);
				updateDataBind();
			}
		});

		criarRotulo(composite, "Expedidor");
		txtExpedidor = criarTextoLeitura(composite, 2);
		// The expeditor and receiver buttons open the same dialog, which covers both parties.
		criarBotao(composite, ImageEnum.ICONE_BUSCAR.getImage(), "Informar expedidor e recebedor", this::abrirExpedidorRecebedor);
		criarRotulo(composite, "Recebedor");
		txtRecebedor = criarTextoLeitura(composite, 2);
		criarBotao(composite, ImageEnum.ICONE_BUSCAR.getImage(), "Informar expedidor e recebedor", this::abrirExpedidorRecebedor);
	}

	private void criarSecaoPrestacao(Composite compositeTop) {
		Composite composite = criarSecao(compositeTop, "Prestação do serviço", 4, 1);
		// A cancelled municipality dialog leaves the Cte unchanged and skips the rebind.
		txtMunicipioInicio = criarCampoSelecao(composite, "Início", () -> {
			Municipio municipio = DialogHelper.openMunicipioSelectionDialog();
			if (municipio != null) {
				getCte().setMunicipioInicio(municipio);
				updateDataBind();
			}
		});
		txtMunicipioTermino = criarCampoSelecao(composite, "Término", () -> {
			Municipio municipio = DialogHelper.openMunicipioSelectionDialog();
			if (municipio != null) {
				getCte().setMunicipioTermino(municipio);
				updateDataBind();
			}
		});
		// The checkbox spans all 4 columns and is not bound; updateDataBind checks it when
		// retirada equals 0.
		btnRetira = new Button(composite, SWT.CHECK);
		btnRetira.setText("Recebedor retira no aeroporto, filial, porto ou estação");
		btnRetira.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		btnRetira.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Na tag retira do CT-e, 0 é "sim" e 1 é "não".
				getCte().setRetirada(btnRetira.getSelection() ? 0 : 1);
			}
		});
		formToolkit.adapt(btnRetira, true, true);
		camposEdicao.add(btnRetira);
		criarRotulo(composite, "Detalhes");
		txtDetalheRetira = criarTexto(composite, 3);
	}

	private void criarAbaValores(TabFolder tabFolder) {
		// Six-column grid.
		Composite composite = criarAba(tabFolder, "Valores", 6);
		criarRotulo(composite, "Valor da prestação");
		txtValorPrestacao = criarValor(composite);
		criarRotulo(composite, "Valor a receber");
		txtValorRecebido = criarValor(composite);
		// Two empty labels complete the first row: four cells are used, and two more make six.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		criarRotulo(composite, "Componente");
		txtNomeComponente = criarTexto(composite, 1);
		criarRotulo(composite, "Valor");
		txtValorComponente = criarValor(composite);
		// The component needs a name that is not blank and a value above zero. Text that will not
		// parse, zero or a negative value all give the warning. A valid item is linked to the Cte,
		// added to its list, and the input fields are cleared.
		criarBotao(composite, ImageEnum.ICONE_ADICIONAR.getImage(), "Adicionar o componente do valor", () -> {
			BigDecimal valor = valorInformado(txtValorComponente);
			if (StringUtils.isBlank(txtNomeComponente.getText()) || valor == null || valor.compareTo(BigDecimal.ZERO) <= 0) {
				NotifierHelper.notifyWarn("Atenção!", "Informe o nome e o valor do componente.");
				return;
			}
			ItemServico item = new ItemServico();
			item.setNomeServico(txtNomeComponente.getText());
			item.setValor(valor);
			item.setCte(getCte());
			getCte().getItensServicos().add(item);
			txtNomeComponente.setText("");
			txtValorComponente.setText("");
			atualizarTotaisComponentes();
		});
		criarBotao(composite, ImageEnum.ICONE_REMOVER.getImage(), "Remover o componente selecionado", () -> {
			// The selected object itself is removed from the Cte's list, and the table and totals
			// are then reloaded.
			Object item = SelectionHelper.getObject(tvComponentes.getSelection());
			if (item != null) {
				getCte().getItensServicos().remove(item);
				atualizarTotaisComponentes();
			}
		});
		// The table spans the full row of 6.
		tvComponentes = criarTabela(composite, 6);
		criarColuna(tvComponentes, "Componente", 300, element -> ((ItemServico) element).getNomeServico());
		criarColuna(tvComponentes, "Valor", 120, element -> moeda(((ItemServico) element).getValor()));
		// The total and the balance come from the view model and are written again by
		// atualizarTotaisComponentes after each change.
		criarRotulo(composite, "Total dos componentes");
		txtTotalComponentes = criarTextoLeitura(composite, 1);
		criarRotulo(composite, "Saldo");
		txtSaldoComponentes = criarTextoLeitura(composite, 1);
	}

	private void criarAbaImpostos(TabFolder tabFolder) {
		Composite composite = criarAba(tabFolder, "ICMS", 6);
		criarRotulo(composite, "CST");
		// The combo spans 5, so the CST row fills all 6 columns.
		cvCstIcms = criarCombo(composite, CstIcmsCteEnum.values(), element -> ((CstIcmsCteEnum) element).getCodigoDescricao(), 5);
		criarRotulo(composite, "Base de cálculo");
		txtBcIcms = criarValor(composite);
		criarRotulo(composite, "% Redução BC");
		txtPercRedBc = criarValor(composite);
		criarRotulo(composite, "Alíquota");
		txtAliquotaIcms = criarValor(composite);
		criarRotulo(composite, "Valor do ICMS");
		txtValorIcms = criarValor(composite);
		criarRotulo(composite, "Crédito outorgado");
		txtCreditoIcms = criarValor(composite);
		// Five label and field pairs use 10 cells; two empty labels round this up to two full rows
		// of 6.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		Label lblPartilha = new Label(composite, SWT.NONE);
		lblPartilha.setText("Partilha do ICMS (destinatário não contribuinte em outra UF)");
		lblPartilha.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		// There is one label per sharing field, in the order of PROPRIEDADES_PARTILHA. Eight pairs
		// take 16 cells, so they wrap into two full rows and four cells of a third.
		String[] rotulos = { "BC UF término", "% FCP UF término", "Alíq. UF término", "Alíq. interestadual", "% partilha", "Valor FCP",
				"ICMS UF término", "ICMS UF início" };
		for (String rotulo : rotulos) {
			criarRotulo(composite, rotulo);
			camposPartilha.add(criarValor(composite));
		}
	}

	private void criarAbaCarga(TabFolder tabFolder) {
		Composite composite = criarAba(tabFolder, "Carga", 6);
		criarRotulo(composite, "Valor da carga");
		txtValorCarga = criarValor(composite);
		criarRotulo(composite, "Produto predominante");
		txtProdutoPredominante = criarTexto(composite, 3);
		criarRotulo(composite, "Outras características");
		txtOutrasInfCarga = criarTexto(composite, 5);
		Composite botoes = criarLinhaBotoes(composite, 6);
		// The quantity is added only when the dialog returns OK. It is linked to the Cte first,
		// and refresh is enough because the table's input is this same list.
		criarBotaoTexto(botoes, "Adicionar quantidade", () -> {
			QuantidadeCargaCteDialog dialog = new QuantidadeCargaCteDialog();
			if (dialog.open() == Window.OK) {
				QuantidadeCarga quantidade = dialog.getQuantidadeCarga();
				quantidade.setCte(getCte());
				getCte().getQuantidadesCargas().add(quantidade);
				tvQuantidades.refresh();
			}
		});
		criarBotaoTexto(botoes, "Remover quantidade", () -> {
			Object quantidade = SelectionHelper.getObject(tvQuantidades.getSelection());
			if (quantidade != null) {
				getCte().getQuantidadesCargas().remove(quantidade);
				tvQuantidades.refresh();
			}
		});
		tvQuantidades = criarTabela(composite, 6);
		criarColuna(tvQuantidades, "Unidade", 100, element -> ((QuantidadeCarga) element).getCodigoMedida());
		criarColuna(tvQuantidades, "Tipo da medida", 200, element -> ((QuantidadeCarga) element).getTipoMedida());
		// The quantity is formatted with FormatterHelper's decimal format, not as money.
		criarColuna(tvQuantidades, "Quantidade", 120, element -> FormatterHelper.getDecimalFormat().format(((QuantidadeCarga) element).getQuantidade()));
	}

	private void criarAbaDocumentos(TabFolder tabFolder) {
		Composite composite = criarAba(tabFolder, "Documentos", 6);
		criarRotulo(composite, "Documentos transportados");
		// The type decides which of the Cte's three document lists the single table shows.
		// Changing it only swaps the table input.
		cvTipoDocumento = criarCombo(composite, TipoDocumentosCteEnum.values(), element -> ((TipoDocumentosCteEnum) element).getDescricao(), 2);
		aoSelecionar(cvTipoDocumento, this::atualizarTabelaDocumentos);
		Composite botoes = criarLinhaBotoes(composite, 3);
		criarBotaoTexto(botoes, "Adicionar", this::adicionarDocumento);
		// Importing an NF-e XML may change the Cte's lists, so on success the lists are handed
		// over again and the form is rebound.
		criarBotaoTexto(botoes, "Importar XML da NF-e", () -> {
			if (viewModel.importarNfeXml().isOK()) {
				sincronizarListas();
				updateDataBind();
			}
		});
		criarBotaoTexto(botoes, "Remover", this::removerDocumento);
		tvDocumentos = criarTabela(composite, 6);
		criarColuna(tvDocumentos, "Documento", 150, this::descricaoDocumento);
		criarColuna(tvDocumentos, "Chave / número", 330, element -> {
			// Elements that are neither NotaFiscalCte nor OutroDocumento are treated as
			// NotaProdutorCte, matching the three lists the table can show.
			if (element instanceof NotaFiscalCte) {
				return ((NotaFiscalCte) element).getChaveAcesso();
			} else if (element instanceof OutroDocumento) {
				return String.valueOf(((OutroDocumento) element).getNumero());
			}
			NotaProdutorCte nota = (NotaProdutorCte) element;
			return nota.getSerie() + " / " + nota.getNumero();
		});
		criarColuna(tvDocumentos, "Valor", 120, element -> {
			if (element instanceof NotaFiscalCte) {
				return moeda(((NotaFiscalCte) element).getValorNota());
			} else if (element instanceof OutroDocumento) {
				return moeda(((OutroDocumento) element).getValor());
			}
			return moeda(((NotaProdutorCte) element).getValorTotalNf());
		});

		Composite botoesAnteriores = criarLinhaBotoes(composite, 6);
		criarBotaoTexto(botoesAnteriores, "Adicionar emissor de documento anterior", () -> {
			AdicionarEditarEmissorAnteriorDialog dialog = new AdicionarEditarEmissorAnteriorDialog();
			if (dialog.open() == Window.OK) {
				// The DocumentoAnterior is created when the first emitter is added.
				if (getCte().getDocumentoAnterior() == null) {
					getCte().setDocumentoAnterior(new DocumentoAnterior());
				}
				EmissorDocumentoAnterior emissor = dialog.getEmissor();
				getCte().getDocumentoAnterior().getEmissores().add(emissor);
				atualizarTabelaEmissores();
			}
		});
		criarBotaoTexto(botoesAnteriores, "Remover emissor", () -> {
			Object emissor = SelectionHelper.getObject(tvEmissoresAnteriores.getSelection());
			if (emissor != null) {
				// A selection can only exist when the table was filled from a DocumentoAnterior,
				// so getDocumentoAnterior is not null here.
				getCte().getDocumentoAnterior().getEmissores().remove(emissor);
				atualizarTabelaEmissores();
			}
		});
		tvEmissoresAnteriores = criarTabela(composite, 6);
		criarColuna(tvEmissoresAnteriores, "Emissor de documento anterior", 330, element -> ((EmissorDocumentoAnterior) element).getClienteFornecedor().getRazaoCpfCnpj());
		criarColuna(tvEmissoresAnteriores, "Documentos", 100, element -> String.valueOf(((EmissorDocumentoAnterior) element).getIdentificacaoDocAnteriors().size()));
	}

	private void criarAbaModalRodoviario(TabFolder tabFolder) {
		Composite composite = criarAba(tabFolder, "Modal rodoviário", 4);
		criarRotulo(composite, "RNTRC");
		txtRntrc = criarTexto(composite, 1);
		// RNTRC is limited to 8 characters.
		txtRntrc.setTextLimit(8);
		Composite botoes = criarLinhaBotoes(composite, 2);
		criarBotaoTexto(botoes, "Adicionar ordem de coleta", () -> {
			// The dialog starts from a new order. On OK, the returned order is linked to the modal
			// before it joins the list the table shows.
			OrdemColetaCteDialog dialog = new OrdemColetaCteDialog(new OrdemColetaCte());
			if (dialog.open() == Window.OK) {
				ModalRodoviario modal = getCte().getModalRodoviario();
				OrdemColetaCte ordem = dialog.getOrdemColeta();
				ordem.setModalRodo(modal);
				modal.getOrdensColetas().add(ordem);
				tvOrdensColeta.refresh();
			}
		});
		criarBotaoTexto(botoes, "Remover ordem de coleta", () -> {
			Object ordem = SelectionHelper.getObject(tvOrdensColeta.getSelection());
			if (ordem != null) {
				getCte().getModalRodoviario().getOrdensColetas().remove(ordem);
				tvOrdensColeta.refresh();
			}
		});
		tvOrdensColeta = criarTabela(composite, 4);
		criarColuna(tvOrdensColeta, "Série", 60, element -> String.valueOf(((OrdemColetaCte) element).getSerie()));
		criarColuna(tvOrdensColeta, "Número", 100, element -> String.valueOf(((OrdemColetaCte) element).getNumero()));
		// The issue date is shown as dd/MM/yyyy.
		criarColuna(tvOrdensColeta, "Emissão", 100, element -> FormatterHelper.formatDataMask(((OrdemColetaCte) element).getDataEmissao(), "dd/MM/yyyy"));
		criarColuna(tvOrdensColeta, "CNPJ", 150, element -> ((OrdemColetaCte) element).getCnpj());
	}

	private void criarAbaObservacoes(TabFolder tabFolder) {
		Composite composite = criarAba(tabFolder, "Observações", 6);
		criarRotulo(composite, "Observações gerais");
		// This field is created directly, not through criarTexto, because it needs a multi-line
		// style, a 5-cell span and a 50-pixel height. It is therefore registered by hand.
		txtObservacoesGerais = formToolkit.createText(composite, "", SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		GridData gdObservacoes = new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1);
		gdObservacoes.heightHint = 50;
		txtObservacoesGerais.setLayoutData(gdObservacoes);
		camposEdicao.add(txtObservacoesGerais);

		criarRotulo(composite, "Campo");
		txtCampoObservacao = criarTexto(composite, 1);
		// The field name is limited to 20 characters.
		txtCampoObservacao.setTextLimit(20);
		criarRotulo(composite, "Texto");
		txtTextoObservacao = criarTexto(composite, 1);
		Composite botoes = criarLinhaBotoes(composite, 2);
		criarBotaoTexto(botoes, "Obs. do contribuinte", () -> {
			// Both buttons use the same campo and texto fields, and blanks are rejected. The view
			// model adds the observation, and limparObservacao clears the inputs and reloads both
			// tables.
			if (observacaoInformada()) {
				ObsContribuinteCte observacao = new ObsContribuinteCte();
				observacao.setCampo(txtCampoObservacao.getText());
				observacao.setTexto(txtTextoObservacao.getText());
				observacao.setCte(getCte());
				viewModel.adicionarObservacaoContribuinte(observacao);
				limparObservacao();
			}
		});
		criarBotaoTexto(botoes, "Obs. do fisco", () -> {
			if (observacaoInformada()) {
				ObsFiscoCte observacao = new ObsFiscoCte();
				observacao.setCampo(txtCampoObservacao.getText());
				observacao.setTexto(txtTextoObservacao.getText());
				observacao.setCte(getCte());
				viewModel.adicionarObservacaoFisco(observacao);
				limparObservacao();
			}
		});

		// The two observation tables span 3 columns each and sit side by side.
		tvObsContribuinte = criarTabela(composite, 3);
		criarColuna(tvObsContribuinte, "Contribuinte: campo", 130, element -> ((ObsContribuinteCte) element).getCampo());
		criarColuna(tvObsContribuinte, "Texto", 300, element -> ((ObsContribuinteCte) element).getTexto());
		tvObsFisco = criarTabela(composite, 3);
		criarColuna(tvObsFisco, "Fisco: campo", 130, element -> ((ObsFiscoCte) element).getCampo());
		criarColuna(tvObsFisco, "Texto", 300, element -> ((ObsFiscoCte) element).getTexto());
		Composite remover = criarLinhaBotoes(composite, 6);
		// One button removes whatever is selected in either table, in both, or in neither, and
		// then refreshes both.
		criarBotaoTexto(remover, "Remover observação selecionada", () -> {
			Object contribuinte = SelectionHelper.getObject(tvObsContribuinte.getSelection());
			Object fisco = SelectionHelper.getObject(tvObsFisco.getSelection());
			if (contribuinte != null) {
				viewModel.removeObservacaoContribuinte((ObsContribuinteCte) contribuinte);
			}
			if (fisco != null) {
				viewModel.removerObservacaoFisco((ObsFiscoCte) fisco);
			}
			tvObsContribuinte.refresh();
			tvObsFisco.refresh();
		});
	}

	private void criarAbaPagamento(TabFolder tabFolder) {
		Composite composite = criarAba(tabFolder, "Pagamento", 6);
		Composite botoes = criarLinhaBotoes(composite, 6);
		// This button runs the same action as F7 and as the toolbar payment button.
		criarBotaoTexto(botoes, "Adicionar pagamento | F7", this::abrirFormaPagamento);
		criarBotaoTexto(botoes, "Remover pagamento", () -> {
			Object forma = SelectionHelper.getObject(tvPagamentos.getSelection());
			if (forma != null) {
				viewModel.removerFormaPagamento((FormaPagamentoCTE) forma);
				// The rebind reloads the payment table and the bound paid and change totals.
				updateDataBind();
			}
		});
		tvPagamentos = criarTabela(composite, 6);
		criarColuna(tvPagamentos, "Forma de pagamento", 250, element -> ((FormaPagamentoCTE) element).getForma().getDescricaoForma());
		criarColuna(tvPagamentos, "Valor pago", 120, element -> moeda(((FormaPagamentoCTE) element).getValorPago()));
		criarRotulo(composite, "Total pago");
		txtTotalPago = criarTextoLeitura(composite, 1);
		criarRotulo(composite, "Troco");
		txtTroco = criarTextoLeitura(composite, 1);
	}

	private void criarBotoes() {
		// The last argument enables the button. Sender, recipient and payment need liberado; DACTE
		// needs an authorized return code.
		addBotao("Remetente | F8", acao(() -> abrirSelecaoRemetente(null)), "assets/fornecedor/fornecedor32.png", liberado);
		addBotao("Destinatário | F9", acao(() -> abrirSelecaoDestinatario(null)), "assets/fornecedor/fornecedor32.png", liberado);
		addBotao("Pagamento | F7", acao(this::abrirFormaPagamento), "assets/financeiro/financeiro32.png", liberado);
		// The DACTE action is not wrapped by acao, so it also runs on a read-only authorized CT-e.
		addBotao("DACTE", new Action() {
			@Override
			public void run() {
				ConhecimentoTransporteViewModel.gerarDACTE(getCte());
			}
		}, "assets/relatorio/report32.png", CodigoRetornoHelper.isAutorizado(getCte().getCodigoRetorno()));
	}

	private Action acao(Runnable runnable) {
		return new Action() {
			@Override
			public void run() {
				// liberado is checked again when the action runs, not only through the button's
				// enabled state.
				if (liberado) {
					runnable.run();
				}
			}
		};
	}

	/* ************************************************************************************* */
	/* Ações chamadas pelos comandos F7, F8 e F9                                             */
	/* ************************************************************************************* */

	/**
	 * F8: escolhe o remetente (ou usa o informado), com o endereço adicional quando houver, e o
	 * município de início da prestação passa a ser o dele.
	 */
	public void abrirSelecaoRemetente(ClienteFornecedor remetente) {
		// A sender passed in skips the dialog but still goes through the view model's validation.
		ClienteFornecedor selecionado = selecionarParte(remetente);
		if (selecionado == null) {
			return;
		}
		getCte().setRemetente(selecionado);
		getCte().setEnderecoRemetente(selecionarEndereco(selecionado));
		Endereco endereco = getCte().getEnderecoRemetente();
		// The starting municipality comes from the chosen extra address when there is one,
		// otherwise from the party's own registration.
		getCte().setMunicipioInicio(endereco != null ? endereco.getMunicipio() : selecionado.getMunicipio());
		viewModel.atualizarRemetenteDestinatarioGlobalizado();
		updateDataBind();
	}

	/** F9: como o remetente, para o destinatário e o município de término. */
	public void abrirSelecaoDestinatario(ClienteFornecedor destinatario) {
		ClienteFornecedor selecionado = selecionarParte(destinatario);
		if (selecionado == null) {
			return;
		}
		getCte().setDestinatario(selecionado);
		getCte().setEnderecoDestinatario(selecionarEndereco(selecionado));
		Endereco endereco = getCte().getEnderecoDestinatario_2();
		getCte().setMunicipioTermino(endereco != null ? endereco.getMunicipio() : selecionado.getMunicipio());
		// The recipient's name and CPF/CNPJ are also copied into the Cte's own recipient fields.
		getCte().setRazaoSocialDestinatario(selecionado.getNomeRazao());
		getCte().setCnpjDestinatario(selecionado.getCpfCnpj());
		viewModel.atualizarRemetenteDestinatarioGlobalizado();
		updateDataBind();
	}

	/** F7: formas de pagamento do tomador. */
	public void abrirFormaPagamento() {
		// The guard is needed because the F7 command calls this public method directly.
		if (!liberado) {
			return;
		}
		viewModel.adicionarFormaPagamento();
		updateDataBind();
	}

	public ConhecimentoTransporteViewModel getViewModel() {
		return viewModel;
	}

	private ClienteFornecedor selecionarParte(ClienteFornecedor informado) {
		// Null is returned for a cancelled dialog or a failed validation, and callers then change
		// nothing.
		ClienteFornecedor cliFor = informado != null ? informado : DialogHelper.openClientesFornecedoresSelectionDialog();
		if (cliFor == null || !viewModel.validarClienteFornecedor(cliFor).isOK()) {
			return null;
		}
		return cliFor;
	}

	/** Endereço adicional, só quando as preferências permitem e o cadastro tem mais de um. */
	private Endereco selecionarEndereco(ClienteFornecedor cliFor) {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional() && cliFor.temVariosEnderecos()) {
			Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(cliFor.getAllEnderecos());
			// A null address or an address without an id counts as no choice. The caller then
			// falls back to the party's own municipality.
			if (endereco != null && endereco.getId() != null) {
				return endereco;
			}
		}
		return null;
	}

	private void abrirExpedidorRecebedor() {
		if (!liberado) {
			return;
		}
		// The second argument is true only when tipoServico is NORMAL. The form is rebound after
		// the dialog closes, whatever its result.
		new DadosExpedidorRecebidorDialog(getCte(), TipoServicoCteEnum.NORMAL.equals(getCte().getTipoServico())).open();
		updateDataBind();
	}

	/** Os dados do CT-e de referência, conforme o tipo: complemento, anulação ou substituição. */
	private void abrirDadosTipoCte() {
		if (!liberado) {
			return;
		}
		// Types other than these three, including NORMAL, open no dialog.
		TipoCteEnum tipo = getCte().getTipoCTE();
		if (TipoCteEnum.COMPLEMENTO_VALORES.equals(tipo)) {
			new DadosCteComplementarDialog(getCte()).open();
		} else if (TipoCteEnum.ANULACAO_VALORES.equals(tipo)) {
			new DadosCteAnulacaoDialog(getCte()).open();
		} else if (TipoCteEnum.SUBSTITUTO.equals(tipo)) {
			new DadosCteSubstitutoDialog(getCte()).open();
		}
	}

	private void adicionarDocumento() {
		if (!liberado) {
			return;
		}
		// Handing the lists over first makes the dialog see the Cte's current lists.
		sincronizarListas();
		TipoDocumentosCteEnum tipo = getCte().getTipoDocumento();
		// Anything other than NFE or OUTROS_DOCUMENTOS, including no type, opens the producer note
		// dialog.
		if (TipoDocumentosCteEnum.NFE.equals(tipo)) {
			new NotaFiscalCteDialog(viewModel).open();
		} else if (TipoDocumentosCteEnum.OUTROS_DOCUMENTOS.equals(tipo)) {
			new OutroDocumentoCteDialog(viewModel).open();
		} else {
			new NotaProdutorCteDialog(viewModel).open();
		}
		// O diálogo da NF-e e o de outros documentos podem trocar a lista do CT-e por uma nova.
		sincronizarListas();
		// The table is reloaded whether or not the dialog added anything.
		atualizarTabelaDocumentos();
	}

	private void removerDocumento() {
		Object documento = SelectionHelper.getObject(tvDocumentos.getSelection());
		if (documento == null || !liberado) {
			return;
		}
		// An NF-e is removed through the view model's removerDadosNfeImportada plus a rebind. The
		// other two kinds are removed straight from the Cte lists.
		if (documento instanceof NotaFiscalCte) {
			viewModel.removerDadosNfeImportada((NotaFiscalCte) documento);
			updateDataBind();
		} else if (documento instanceof OutroDocumento) {
			getCte().getOutrosDocumentos().remove(documento);
		} else {
			getCte().getNotasFiscaisProdutor().remove(documento);
		}
		atualizarTabelaDocumentos();
	}

	private String descricaoDocumento(Object element) {
		if (element instanceof NotaFiscalCte) {
			return "NF-e";
		} else if (element instanceof OutroDocumento) {
			OutroDocumento documento = (OutroDocumento) element;
			// A blank description falls back to the text of getTipoDocumentoOrigem.
			return StringUtils.defaultIfBlank(documento.getDescricaoOutros(), String.valueOf(documento.getTipoDocumentoOrigem()));
		}
		return "Nota fiscal " + ((NotaProdutorCte) element).getModelo();
	}

	private boolean observacaoInformada() {
		if (StringUtils.isBlank(txtCampoObservacao.getText()) || StringUtils.isBlank(txtTextoObservacao.getText())) {
			NotifierHelper.notifyWarn("Atenção!", "Informe o campo e o texto da observação.");
			return false;
		}
		return true;
	}

	private void limparObservacao() {
		txtCampoObservacao.setText("");
		txtTextoObservacao.setText("");
		// The inputs are set again, instead of refreshed, so the tables follow the Cte's lists
		// even if the view model replaced them.
		tvObsContribuinte.setInput(getCte().getObservacoesContribuinte());
		tvObsFisco.setInput(getCte().getObservacoesFisco());
	}

	private void atualizarTabelaDocumentos() {
		// No type shows producer notes, as adicionarDocumento does.
		TipoDocumentosCteEnum tipo = getCte().getTipoDocumento();
		if (TipoDocumentosCteEnum.NFE.equals(tipo)) {
			tvDocumentos.setInput(getCte().getNotasFiscais());
		} else if (TipoDocumentosCteEnum.OUTROS_DOCUMENTOS.equals(tipo)) {
			tvDocumentos.setInput(getCte().getOutrosDocumentos());
		} else {
			tvDocumentos.setInput(getCte().getNotasFiscaisProdutor());
		}
	}

	private void atualizarTabelaEmissores() {
		DocumentoAnterior documento = getCte().getDocumentoAnterior();
		// With no DocumentoAnterior the table shows an empty list instead of keeping old rows.
		tvEmissoresAnteriores.setInput(documento != null ? documento.getEmissores() : new ArrayList<>());
	}

	private void atualizarTotaisComponentes() {
		tvComponentes.setInput(getCte().getItensServicos());
		txtTotalComponentes.setText(moeda(viewModel.getTotalizadorComponente()));
		txtSaldoComponentes.setText(moeda(viewModel.getSaldoComponente()));
	}

	/** Aviso no cabeçalho para CT-e em homologação e para o retorno da SEFAZ. */
	private void setInformacaoAvisoForm() {
		// The warning is set only for the homologation environment; for any other environment the
		// header message is left as it is.
		if (AmbienteConhecimentoTransporteEnum.HOMOLOGACAO.getCodigo().equals(getCte().getAmbiente())) {
			form.setMessage("CT-E EMITIDO EM AMBIENTE DE HOMOLOGAÇÃO - SEM VALOR FISCAL", IMessageProvider.WARNING);
		}
	}

	/** O tomador "outros" só se escolhe com esse tipo; nada se edita fora da transmissão. */
	private void habilitarCampos() {
		for (Control campo : camposEdicao) {
			// Null or disposed controls are skipped, so this is harmless while widgets are being
			// disposed.
			if (campo != null && !campo.isDisposed()) {
				campo.setEnabled(liberado);
			}
		}
		// This runs after the loop, because the loop has already enabled the payer button with
		// every other registered button.
		btnSelecionarTomador.setEnabled(liberado && TipoTomadorCteEnum.OUTROS.equals(getCte().getTipoTomador()));
	}

	public void updateDataBind() {
		// Disposing the old context first stops its bindings from writing to a Cte that may have
		// been replaced.
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		// The new bindings observe whatever getCte returns now.
		bindingContext = initDataBinding();
		atualizarTabelaDocumentos();
		atualizarTabelaEmissores();
		atualizarTotaisComponentes();
		// Tables are reloaded from the current Cte's lists, not refreshed, for the same reason.
		tvQuantidades.setInput(getCte().getQuantidadesCargas());
		tvOrdensColeta.setInput(getCte().getModalRodoviario().getOrdensColetas());
		tvObsContribuinte.setInput(getCte().getObservacoesContribuinte());
		tvObsFisco.setInput(getCte().getObservacoesFisco());
		tvPagamentos.setInput(getCte().getFormasPagamento());
		// The two checkboxes without bindings are set by hand from the Cte.
		btnGlobalizado.setSelection(getCte().isGlobalizado());
		btnRetira.setSelection(Integer.valueOf(0).equals(getCte().getRetirada()));
		// This comes last so the enabled state reflects the payer type that was just bound.
		habilitarCampos();
	}

	private Cte getCte() {
		return viewModel.getCte();
	}

	@Override
	protected void setAsyncFocus() {
		// Focus is only moved while the field still exists.
		if (txtNatureza != null && !txtNatureza.isDisposed()) {
			txtNatureza.setFocus();
		}
	}

	/* ************************************************************************************* */
	/* Construção dos campos                                                                 */
	/* ************************************************************************************* */

	private Composite criarSecao(Composite parent, String titulo, int colunas, int span) {
		// Each section is a title bar whose client composite gets its own grid with the given
		// column count.
		Section secao = formToolkit.createSection(parent, Section.TITLE_BAR);
		secao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, span, 1));
		secao.setText(titulo);
		Composite composite = formToolkit.createComposite(secao, SWT.NONE);
		composite.setLayout(new GridLayout(colunas, false));
		secao.setClient(composite);
		formToolkit.paintBordersFor(composite);
		return composite;
	}

	private Composite criarAba(TabFolder tabFolder, String titulo, int colunas) {
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(titulo);
		// The composite must be a child of the TabFolder for TabItem.setControl to accept it.
		Composite composite = formToolkit.createComposite(tabFolder, SWT.NONE);
		composite.setLayout(new GridLayout(colunas, false));
		tabItem.setControl(composite);
		formToolkit.paintBordersFor(composite);
		return composite;
	}

	private Label criarRotulo(Composite parent, String texto) {
		Label label = formToolkit.createLabel(parent, texto, SWT.NONE);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		return label;
	}

	private Text criarTexto(Composite parent, int span) {
		Text txt = formToolkit.createText(parent, "", SWT.BORDER);
		txt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1));
		// Editable texts are registered so that read-only documents disable them.
		camposEdicao.add(txt);
		return txt;
	}

	private Text criarTextoLeitura(Composite parent, int span) {
		Text txt = formToolkit.createText(parent, "", SWT.BORDER);
		// Read-only texts are not registered, so habilitarCampos never changes them.
		txt.setEditable(false);
		txt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1));
		return txt;
	}

	private MoneyTextField criarValor(Composite parent) {
		MoneyTextField txt = new MoneyTextField(parent, SWT.BORDER);
		// The value field has a fixed 100-pixel width.
		txt.setLayoutData(larguraFixa(100));
		formToolkit.adapt(txt, true, true);
		camposEdicao.add(txt);
		return txt;
	}

	/** Rótulo, texto só de leitura (span 2) e botão de busca. */
	private Text criarCampoSelecao(Composite parent, String rotulo, Runnable acao) {
		criarRotulo(parent, rotulo);
		Text txt = criarTextoLeitura(parent, 2);
		criarBotao(parent, ImageEnum.ICONE_BUSCAR.getImage(), rotulo, acao);
		return txt;
	}

	private Button criarBotao(Composite parent, org.eclipse.swt.graphics.Image imagem, String dica, Runnable acao) {
		Button botao = new Button(parent, SWT.NONE);
		botao.setImage(imagem);
		botao.setToolTipText(dica);
		botao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acao.run();
			}
		});
		formToolkit.adapt(botao, true, true);
		// Search and action buttons are registered, so a read-only document disables them all.
		camposEdicao.add(botao);
		return botao;
	}

	private Composite criarLinhaBotoes(Composite parent, int span) {
		Composite botoes = formToolkit.createComposite(parent, SWT.NONE);
		botoes.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, span, 1));
		// The row has 4 columns and no side margin, so up to four buttons line up on the left with
		// the grid.
		GridLayout layout = new GridLayout(4, false);
		layout.marginWidth = 0;
		botoes.setLayout(layout);
		return botoes;
	}

	private void criarBotaoTexto(Composite parent, String texto, Runnable acao) {
		Button botao = formToolkit.createButton(parent, texto, SWT.NONE);
		botao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acao.run();
			}
		});
		camposEdicao.add(botao);
	}

	private ComboViewer criarCombo(Composite parent, Object[] valores, Function<Object, String> texto, int span) {
		ComboViewer cv = new ComboViewer(parent, SWT.READ_ONLY);
		cv.setContentProvider(ArrayContentProvider.getInstance());
		cv.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return texto.apply(element);
			}
		});
		cv.setInput(valores);
		cv.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1));
		// Combos are registered so they follow liberado.
		camposEdicao.add(cv.getCombo());
		return cv;
	}

	/**
	 * Ação da escolha feita pelo usuário no combo (não das mudanças feitas pelas ligações); o
	 * ComboViewer já passou a escolha para o CT-e quando ela roda.
	 */
	private void aoSelecionar(ComboViewer cv, Runnable acao) {
		cv.getCombo().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acao.run();
			}
		});
	}

	private GridData larguraFixa(int largura) {
		// Without grabbing extra space, the width hint is the actual width.
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd.widthHint = largura;
		return gd;
	}

	private TableViewer criarTabela(Composite parent, int span) {
		TableViewer tv = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = tv.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, span, 1);
		// Each table starts 110 pixels high and fills the cells it spans.
		gd.heightHint = 110;
		table.setLayoutData(gd);
		tv.setContentProvider(ArrayContentProvider.getInstance());
		return tv;
	}

	private void criarColuna(TableViewer tv, String titulo, int largura, Function<Object, String> texto) {
		TableViewerColumn coluna = new TableViewerColumn(tv, SWT.NONE);
		coluna.getColumn().setText(titulo);
		coluna.getColumn().setWidth(largura);
		coluna.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// defaultString turns a null label into an empty cell.
				return StringUtils.defaultString(texto.apply(element));
			}
		});
	}

	/** O valor digitado no campo, ou null quando vazio ou inválido. */
	private BigDecimal valorInformado(Text txt) {
		try {
			// Blank text returns null without parsing. Text that throws ParseException also gives
			// null, so callers treat text that will not parse as no value.
			return StringUtils.isBlank(txt.getText()) ? null : FormatterHelper.parseBigDecimal(txt.getText());
		} catch (ParseException e) {
			return null;
		}
	}

	private String moeda(BigDecimal valor) {
		// A null amount shows as empty.
		return valor != null ? FormatterHelper.getCurrencyFormatter().format(valor) : "";
	}

	/* ************************************************************************************* */
	/* Ligações                                                                              */
	/* ************************************************************************************* */

	protected DataBindingContext initDataBinding() {
		// A null strategy in bindValue uses the default update policy for that direction.
		DataBindingContext contexto = new DataBindingContext();
		Cte cte = getCte();
		contexto.bindValue(ViewerProperties.singleSelection().observe(cvSerie), PojoProperties.value("serie").observe(cte), null, null);
		// text(SWT.NONE) listens to no widget event, so these read-only fields only receive values
		// from the Cte. The text(SWT.Modify) bindings push each edit into the Cte.
		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtNumero), PojoProperties.value("numero").observe(cte), null, null);
		// The converter only formats the date for display, as dd/MM/yyyy HH:mm.
		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtEmissao), PojoProperties.value("dataEmissao").observe(cte), null,
				DataBindHelper.dateToStringConverter("dd/MM/yyyy HH:mm"));
		contexto.bindValue(ViewerProperties.singleSelection().observe(cvTipoCte), PojoProperties.value("tipoCTE").observe(cte), null, null);
		contexto.bindValue(ViewerProperties.singleSelection().observe(cvTipoServico), PojoProperties.value("tipoServico").observe(cte), null, null);
		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtCfop), PojoProperties.value("cfop.codigoDescricao").observe(cte), null, null);
		contexto.bindValue(WidgetProperties.text(SWT.Modify).observe(txtNatureza), PojoProperties.value("natureza").observe(cte), null, null);
		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtRetorno), PojoProperties.value("mensagemRetorno").observe(cte), null, null);

		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtRemetente), PojoProperties.value("remetente.razaoCpfCnpj").observe(cte), null, null);
		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtDestinatario), PojoProperties.value("destinatario.razaoCpfCnpj").observe(cte), null, null);
		contexto.bindValue(ViewerProperties.singleSelection().observe(cvTipoTomador), PojoProperties.value("tipoTomador").observe(cte), null, null);
		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtTomador), PojoProperties.value("tomador.razaoCpfCnpj").observe(cte), null, null);
		contexto.bindValue(WidgetProperties.selection().observe(btnTomadorContribuinte), PojoProperties.value("tomadorContribuinteIcms").observe(cte), null, null);
		// The property path is "expeditor", as the Cte names it.
		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtExpedidor), PojoProperties.value("expeditor.razaoCpfCnpj").observe(cte), null, null);
		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtRecebedor), PojoProperties.value("recebedor.razaoCpfCnpj").observe(cte), null, null);
		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtMunicipioInicio), PojoProperties.value("municipioInicio.municipioSiglaEstado").observe(cte), null, null);
		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtMunicipioTermino), PojoProperties.value("municipioTermino.municipioSiglaEstado").observe(cte), null, null);
		contexto.bindValue(WidgetProperties.text(SWT.Modify).observe(txtDetalheRetira), PojoProperties.value("detalheRetira").observe(cte), null, null);

		bindValor(contexto, txtValorPrestacao, "valorPrestacaoServico");
		bindValor(contexto, txtValorRecebido, "valorRecebido");
		contexto.bindValue(ViewerProperties.singleSelection().observe(cvCstIcms), PojoProperties.value("cstIcmsCte").observe(cte), null, null);
		bindValor(contexto, txtBcIcms, "valorBcIcms");
		bindValor(contexto, txtPercRedBc, "percRedBcIcms");
		bindValor(contexto, txtAliquotaIcms, "aliquotaIcms");
		bindValor(contexto, txtValorIcms, "valorIcms");
		bindValor(contexto, txtCreditoIcms, "valorCreditoIcms");
		// Index i of camposPartilha is bound to PROPRIEDADES_PARTILHA[i].
		for (int i = 0; i < PROPRIEDADES_PARTILHA.length; i++) {
			bindValor(contexto, camposPartilha.get(i), PROPRIEDADES_PARTILHA[i]);
		}

		bindValor(contexto, txtValorCarga, "valorCarga");
		contexto.bindValue(WidgetProperties.text(SWT.Modify).observe(txtProdutoPredominante), PojoProperties.value("produtoPredominante").observe(cte), null, null);
		contexto.bindValue(WidgetProperties.text(SWT.Modify).observe(txtOutrasInfCarga), PojoProperties.value("outrasInfCarga").observe(cte), null, null);
		contexto.bindValue(ViewerProperties.singleSelection().observe(cvTipoDocumento), PojoProperties.value("tipoDocumento").observe(cte), null, null);
		contexto.bindValue(WidgetProperties.text(SWT.Modify).observe(txtRntrc), PojoProperties.value("modalRodoviario.rntrc").observe(cte), null, null);
		contexto.bindValue(WidgetProperties.text(SWT.Modify).observe(txtObservacoesGerais), PojoProperties.value("observacoesGerais").observe(cte), null, null);
		// The paid and change totals use a money format with exactly 2 decimal places.
		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtTotalPago), PojoProperties.value("valorTotalPago").observe(cte),
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		contexto.bindValue(WidgetProperties.text(SWT.NONE).observe(txtTroco), PojoProperties.value("valorTroco").observe(cte),
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		return contexto;
	}

	private void bindValor(DataBindingContext contexto, MoneyTextField txt, String propriedade) {
		// Money fields update the Cte on each modification and convert between text and BigDecimal
		// in both directions.
		contexto.bindValue(WidgetProperties.text(SWT.Modify).observe(txt), PojoProperties.value(propriedade).observe(getCte()),
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
	}
}
