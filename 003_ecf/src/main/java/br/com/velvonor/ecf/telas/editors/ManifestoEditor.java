/*
 * Builds and runs the Eclipse form editor for an electronic transport manifesto (MDF-e).
 * addComponents lays out five tabs of SWT widgets, and each button, menu item, key or selection
 * listener edits either the Manifesto held by the view model or the fiscal document currently held
 * by serviceDocumentoFiscal. The model is observed through PojoProperties, which cannot see
 * changes made in code. For that reason nearly every handler ends with updateDataBind, which
 * throws away the binding context and binds every widget and table again to the current objects.
 * Entry buffers (autorizadoXml, lacresMDFe and the current document) are swapped for fresh
 * instances after each add, and the rebind retargets the entry fields to them. addComponents reads
 * the manifesto that init takes from the editor input, and saving, closing and dirtiness are
 * decided from that manifesto and from the status results the view model returns.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ScreenSizeHelper;
import br.com.velvonor.ecf.aplicacao.services.DocumentoFiscalManifestoService;
import br.com.velvonor.ecf.aplicacao.services.MunicipioCarregamentoService;
import br.com.velvonor.ecf.aplicacao.services.MunicipioDescarregamentoService;
import br.com.velvonor.ecf.aplicacao.services.PercursoManifestoService;
import br.com.velvonor.ecf.aplicacao.services.UnidadeTransporteService;
import br.com.velvonor.ecf.aplicacao.viewmodel.mdfe.ManifestoEletronicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.AutorizacaoXml;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.DocumentoFiscalManifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.AmbienteManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.TipoEmissaoManifestoEnum;
import br.com.velvonor.ecf.telas.widgets.MunicipioAutoComplete;

import com.google.common.collect.Lists;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.EstadoService;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.aplicacao.services.VeiculoCteService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.TipoDocumentoEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.InformacoesCiotMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.InformacoesContratanteMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.MunicipioCarregamento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.MunicipioDescarregamento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.PercursoManifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.SeguroMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeTransporte;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.ValePedagio;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.CategoriaCombinacaoVeicularEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.EmissorManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.TipoCargaManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.UnidadeMedidaEnum;
import br.com.velvonor.ecf.telas.dialogs.ImagemDialog;
import br.com.velvonor.ecf.telas.dialogs.SeguroMdfeDialog;
import br.com.velvonor.ecf.telas.dialogs.UnidadeTransporteMDFeDialog;
import br.com.velvonor.ecf.telas.dialogs.ValePedagioDialog;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedCepText;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.nebula.widgets.formattedtext.DateTimeFormatter;
import org.eclipse.nebula.widgets.formattedtext.FormattedText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CEPWebService;
import br.com.velvonor.ecf.telas.editors.editorsInput.ManifestoEditorInput;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.progress.UIJob;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ViewerProperties;

/**
 * Editor part that fills in the VelvonorEditor hooks it overrides (salvarRegistro,
 * excluirDesativarRegistro, addComponents, init, isDirty, promptToSaveOnClose) for a single
 * Manifesto.
 */
public class ManifestoEditor extends VelvonorEditor {
	/**
	 * Holds every value binding and table input built by initDataBinding. updateDataBind disposes
	 * it before building the next one, so bindings to objects that have since been replaced stop
	 * writing into them.
	 */
	private DataBindingContext bindingContext;
	/**
	 * Public editor id string, so other code can refer to this editor by id.
	 */
	public static final String ID = "br.com.velvonor.ecf.manifestoEditor";
	private Logger log = Logger.getLogger(ManifestoEditor.class);
	/**
	 * Toolkit on the default display that adapts and paints the borders of every section,
	 * composite and control in the editor, giving them one form style.
	 */
	private FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtNumeroMDFe;
	private Text txtDataHoraSaida;
	private Text txtDataHoraInicioViagem;
	private Text txtRntrc;
	private Text txtCiot;
	private Text txtPlaca;
	private Text txtRenavam;
	private Text txtTara;
	private Text txtCpfCnpjProprietario;
	private Text txtInscricaoEstadualProprietario;
	private Text txtNomeProprietarioTracao;
	private Table tableCondutores;
	private Text txtUfVeiculos;
	private Table tableReboques;
	private Table tableUfPercurso;
	/**
	 * Table of the loading municipalities, taken from tvMunicipioCarregamento. Under this generic
	 * name it receives its remove menu in addComponents and its enabled binding in
	 * initDataBindingsEnable.
	 */
	private Table table;
	private Table tableMunicipiosDescarregamento;
	private Table tableMunicipiosInfDoc;
	private Text txtChaveAcesso;
	private Label labelValidaChave;
	private Text txtInformacaoInteresseFisco;
	private Text txtInformacaoInteresseContribuinte;
	private Text txtTotalCteRelacionados;
	private Text txtTotalNfRelacionado;
	private Text txtTotalMdfeRelacionada;
	private Text txtValorTotalCargaMercadoria;
	private Text txtPesoBrutoTotalCarga;
	private Text txtCpfCnpj;
	private Table tableAutorizadoDownloadXml;
	private Text txtRazaoSocialEmpresa;
	private Text txtCnpj;
	private Text txtInscricaoEstadual;
	private Text txtEndereco;
	private Text txtBairro;
	private TableViewer tvAutorizadoXml;
	private Text txtCep;
	private Text txtCidade;
	private Text txtUFEnderecoEmpresa;
	private Text txtNumeroLacre;
	private Table tableLacresMdfe;
	private TableViewer tvReboques;
	private TableViewer tvCondutores;
	private TableViewer tvMunicipioCarregamento;
	private TableViewer tvUfPercurso;
	private TableViewer tvMunicipiosDescarregamento;
	private TableViewer tvMunicipiosInfDoc;
	private TableViewer tvDocumentosManifesto;
	private Text txtSerie;
	private ComboViewer cvTipoEmitente;
	private ComboViewer cvTipoRodado;
	private ComboViewer cvTipoCarroceria;
	private ComboViewer cvUfCarregamento;
	private ComboViewer cvUfDescarregamento;
	private TableViewer tvUnidadeTransporte;
	private Text txtMunicipioSelecionadoDoc;
	private ComboViewer cvTipoDoc;
	private ComboViewer cvUnidadeMedidaPesoBrutoCarga;
	private TableViewer tvLacresMdfe;
	/**
	 * Current map zoom value. It starts at 300 on shells narrower than 1400 pixels and at 450
	 * otherwise. Each zoom step multiplies or divides it by 1.1. The image is drawn at defaultSize
	 * / 2.5, so 450 gives 180, and redrawComposite uses the truncated value as the label's width
	 * and height hint.
	 */
	private double defaultSize = ScreenSizeHelper.getWidthOfShellSize() < 1400 ? 300 : 450;
	/**
	 * Source map image. Every zoom step redraws a resized copy of this original instead of
	 * resizing the label's current image, so repeated steps do not build on an already scaled
	 * copy.
	 */
	private Image mapa = ResourceManager.getPluginImage("manifesto/mapa.png");

	// VIEW MODEL
	private ManifestoEletronicoViewModel viewModel;

	// SERVICES
	private MunicipioCarregamentoService serviceMunicipioCarregamento = new MunicipioCarregamentoService();
	private PercursoManifestoService servicePerursoManifesto = new PercursoManifestoService();
	private UnidadeTransporteService serviceUnidadeTransporte = new UnidadeTransporteService();
	/**
	 * Besides building documents, this service object carries the fiscal document currently edited
	 * on the documents tab. The chave, tipo, municipality and unidade de transporte bindings
	 * observe whichever document it holds at the last rebind.
	 */
	private DocumentoFiscalManifestoService serviceDocumentoFiscal = new DocumentoFiscalManifestoService();
	private MunicipioDescarregamentoService serviceMunicipioDescarregamento = new MunicipioDescarregamentoService();
	/**
	 * Entry buffer behind the CPF/CNPJ field of the XML download authorisation section. An add
	 * puts this very object into the manifesto's list and a new instance replaces it, so later
	 * typing does not alter the entry already listed.
	 */
	private AutorizacaoXml autorizadoXml = new AutorizacaoXml();
	/**
	 * Entry buffer behind the seal number field, handled the same way as autorizadoXml: it is
	 * added as is, then replaced. The Editar menu can point it at a listed seal or, with no
	 * selection, set it to null.
	 */
	private LacresMDFe lacresMDFe = new LacresMDFe();
	/**
	 * Flat list of all fiscal documents across every unloading municipality; tvDocumentosManifesto
	 * displays it. carregarDocumentos fills it once. After that the handlers keep it in step by
	 * hand with each municipality's own document list whenever a document or municipality is added
	 * or removed.
	 */
	private List<DocumentoFiscalManifesto> documentosList = Lists.newArrayList();
	private Combo comboTipoEmitente;
	private Button btnRemoverAutorizado;
	private Button btnAdicionarautorizadoxml;
	private Button btnSelecionarReboque;
	private Button btnSelecionarCondutores;
	private Button btnRemoverCondutores;
	private Button btnRemoverReboque;
	private Button btnRemoverVeiculo;
	private Button btnSelecionarVeiculoTracao;
	private Combo comboUfCarregamento;
	private Combo comboUfDescarregamento;
	private Combo comboTipoDoc;
	private Button btnRemoverDocumento;
	private Button btnAdicionarDocumento;
	private Button btnRemoverUnidadeTransporte;
	private Button btnAdicionarUnidadeTransporte;
	private Button btnRemoverLacre;
	private Button btnAdicionarlacre;
	private Combo comboUnidadeMedidaPesoBrutoCarga;
	private TabItem tbtmSeguros;
	private Table tableSeguros;
	private Button btnAdicionarSeguro;
	private TableViewer tvSeguros;
	private Text txtCpfCnpjContratante;
	private Table tableContratantes;
	private TableViewer tvContratantes;
	private Button btnAdicionarContratante;
	private Text txtNomeContratante;
	private Text txtCpfCnpjRespCiot;
	private Button btnAdicionarCiot;
	private TableViewer tvCiots;
	private Table tableCiots;
	private Text txtMunicipioCarregamento;
	private MunicipioAutoComplete acMunicipioCarregamento;
	private MunicipioAutoComplete acMunicipioDescarregamento;
	private Text txtEstadoPercurso;
	private Text txtMunicipioDescarregamento;
	private ScrolledComposite scrolledComposite;
	private Label lblImageMapa;
	private Text txtDescricaoProdutoPredominante;
	private Text txtNcmProduto;
	private Text txtEanProduto;
	private ComboViewer cvTipoCarga;
	private Text txtCepCarregamento;
	private Text txtCepDescarregamento;
	private Label lblInfoEnderecoCepCarregamento;
	private Label lblInfoEnderecoCepDescarregamento;
	private TabItem tbtmValesPedagios;
	private Button btnAdicionarVale;
	private TableViewer tvVales;
	private Table tableVales;
	private Combo comboCategoria;
	private ComboViewer cvCategoria;

	/**
	 * Only creates the view model; init later hands it the manifesto from the editor input, before
	 * any widget is built.
	 */
	public ManifestoEditor() {
		super();
		this.viewModel = new ManifestoEletronicoViewModel();
	}

	@Override
	protected void salvarRegistro() {
		// A manifesto with at least one vale-pedágio must carry a vehicle combination category.
		// Without one, the save is refused with a warning before the view model is asked to save.
		if (!viewModel.getManifesto().getModalRodoviario().getValePedagio().isEmpty()
				&& viewModel.getManifesto().getModalRodoviario().getCategCombVeic() == null) {
			MessageHelper.openWarning("É necessário infomar a categoria de combinação veicular no vale-pedágio!");
			return;
		}

		// When the save status is not OK, nothing is transmitted and the bindings are rebuilt, so
		// the widgets show whatever the failed save left in the model.
		if (!viewModel.salvarRegistro().isOK()) {
			this.updateDataBind();
			return;
		}

		// The transmission counter is raised in memory only after a successful save, just before
		// transmitting.
		registrarQtTentativasDeTransmissao();
		// The editor is closed when the transmission status is not OK; with an OK status it stays
		// open on the same manifesto.
		if (!viewModel.transmitirAposSalvo().isOK()) {
			closeThisEditor();
		}

	}

	/**
	 * Adds one to the manifesto's transmission counter and treats a null counter as zero, so null
	 * becomes 1 and 2 becomes 3.
	 */
	public void registrarQtTentativasDeTransmissao() {
		int qt = 0;
		if (viewModel.getManifesto().getQtVezesTransmissao() != null) {
			qt = viewModel.getManifesto().getQtVezesTransmissao();
		}
		viewModel.getManifesto().setQtVezesTransmissao(qt + 1);
	}

	/**
	 * Left empty; init hides the delete action through setShowExcluir(false).
	 */
	@Override
	protected void excluirDesativarRegistro() {

	}

	/**
	 * Decides what the workbench does with unsaved changes when the editor closes, returning one
	 * of the ISaveablePart2 codes.
	 */
	@Override
	public int promptToSaveOnClose() {
		String questao = "O manifesto não foi salvo! Deseja salvar este manifesto antes de fechar?";
		// A manifesto that can no longer be edited closes without any question, since there is
		// nothing it could save.
		if (!viewModel.getManifesto().isManifestoEditable()) {

			return ISaveablePart2.NO;
		} else if (viewModel.getManifesto().isSalvo()) {
			questao = "O manifesto foi alterado. Deseja salvar?";

		}

		int ret = MessageHelper.openQuestionYesNoCancel(questao);
		// Reply code YES_ID means "yes": save, then still report CANCEL, so the editor stays open and a
		// failed save or the warning about vale-pedágio is not lost.
		if (ret == IDialogConstants.YES_ID) {
			this.salvarRegistro();
		}

		// Reply code NO_ID means "no": pending entity changes are reverted before answering NO, so
		// edits dropped by the user do not linger in the shared persistence context. Any other
		// reply, including cancel, returns CANCEL.
		if (ret == IDialogConstants.NO_ID) {
			EntityManagerHelper.revertChanges();
			return ISaveablePart2.NO;
		}

		return ISaveablePart2.CANCEL;
	}

	/**
	 * Builds the form header warning. Contingency emission and the homologation environment each
	 * add one line, joined by a newline when both hold; when neither holds no message is set.
	 */
	private void setInformacaoAvisoForm() {
		StringBuilder sbInfo = new StringBuilder();
		if (viewModel.getManifesto().getTipoEmissao().equals(TipoEmissaoManifestoEnum.CONTINGENCIA)) {
			sbInfo.append("FORMA DE EMISSÃO: CONTINGÊNCIA");
		}
		if (viewModel.getManifesto().getAmbiente().equals(AmbienteManifestoEnum.HOMOLOGACAO)) {
			// Only a second line needs the separator, so a lone homologation warning starts
			// without a leading newline.
			if(!sbInfo.toString().isEmpty()) {
				sbInfo.append("\n");
			}
			sbInfo.append("MDF-E EMITIDO EM AMBIENTE DE HOMOLOGAÇÃO - SEM VALOR FISCAL");
		}
		// An empty builder means a normal emission in production, which leaves the form without
		// any warning message.
		if (!sbInfo.toString().isEmpty()) {
			form.setMessage(sbInfo.toString(), IMessageProvider.WARNING);
		}

	}

	/**
	 * Builds every widget of the five tabs and wires their listeners. It then seeds RNTRC, series
	 * and number for a new manifesto, collects the existing documents and defers the first binding
	 * to the UI queue.
	 */
	@Override
	protected void addComponents(Composite compositeTop) {
		compositeTop.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		compositeTop.setLayout(new GridLayout(1, false));

		// Top-level tabs in order: general data, road modal, trip, document information and
		// totals.
		TabFolder tabFolder = new TabFolder(compositeTop, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		// Needs only the manifesto set by init, so the header warning can be written before any
		// tab content exists.
		this.setInformacaoAvisoForm();
		this.setTitulo("Manifesto eletrônico de documentos fiscais (MDF-e)");
		this.setImagem(ImageCache.getImage("mdfe/mdfe32.png"));

		// SEÇÃO DADOS GERAIS
		TabItem tbtmDadosGerais = new TabItem(tabFolder, SWT.NONE);
		tbtmDadosGerais.setImage(ImageCache.getImage("nfe/nfe16.png"));
		tbtmDadosGerais.setText("Dados gerais");

		Composite compositeDadosGerais = new Composite(tabFolder, SWT.NONE);
		tbtmDadosGerais.setControl(compositeDadosGerais);
		formToolkit.paintBordersFor(compositeDadosGerais);
		compositeDadosGerais.setLayout(new GridLayout(3, false));

		Section sctnCabealho = formToolkit.createSection(compositeDadosGerais, Section.TITLE_BAR);
		sctnCabealho.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		formToolkit.paintBordersFor(sctnCabealho);
		sctnCabealho.setText("Cabeçalho MDF-e");

		Composite compositeCabecalho = new Composite(sctnCabealho, SWT.NONE);
		formToolkit.adapt(compositeCabecalho);
		formToolkit.paintBordersFor(compositeCabecalho);
		sctnCabealho.setClient(compositeCabecalho);
		compositeCabecalho.setLayout(new GridLayout(10, false));

		Label lblSrie = new Label(compositeCabecalho, SWT.NONE);
		lblSrie.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSrie, true, true);
		lblSrie.setText("Série");

		// Series and number are display-only; for a new manifesto atualizarSerieNumeroMdf fills
		// them at the end of addComponents, and the binding shows them.
		txtSerie = new Text(compositeCabecalho, SWT.BORDER);
		GridData gdTxtSerie = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtSerie.widthHint = 63;
		txtSerie.setLayoutData(gdTxtSerie);
		formToolkit.adapt(txtSerie, true, true);
		txtSerie.setEnabled(false);

		Label lblNmero = new Label(compositeCabecalho, SWT.NONE);
		lblNmero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNmero, true, true);
		lblNmero.setText("Número");

		txtNumeroMDFe = new Text(compositeCabecalho, SWT.BORDER);
		GridData gdTxtNumeroMDFe = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumeroMDFe.widthHint = 72;
		txtNumeroMDFe.setLayoutData(gdTxtNumeroMDFe);
		txtNumeroMDFe.setEnabled(false);
		formToolkit.adapt(txtNumeroMDFe, true, true);

		Label lblDataEHora = new Label(compositeCabecalho, SWT.NONE);
		lblDataEHora.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataEHora, true, true);
		lblDataEHora.setText("Data e hora emissão");

		// The formatted text keeps the dd/MM/yyyy HH:mm:ss mask. The data binding observes the
		// plain Text control it wraps and converts through the timestamp converters in
		// initDataBinding.
		FormattedText formattedTxtEmissao = new FormattedText(compositeCabecalho, SWT.BORDER);
		formattedTxtEmissao.setFormatter(new DateTimeFormatter("dd/MM/yyyy HH:mm:ss"));
		txtDataHoraSaida = formattedTxtEmissao.getControl();
		// The emission date is disabled. Only the trip start date below is editable, and only
		// while manifestoEditable holds, through initDataBindingsEnable.
		txtDataHoraSaida.setEnabled(false);
		GridData gdTxtDataHoraSaida = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataHoraSaida.widthHint = 115;
		txtDataHoraSaida.setLayoutData(gdTxtDataHoraSaida);

		Label lblDataEHoraViagem = new Label(compositeCabecalho, SWT.NONE);
		formToolkit.adapt(lblDataEHoraViagem, true, true);
		lblDataEHoraViagem.setText("Data e hora início viagem");

		FormattedText formattedTxtSaida = new FormattedText(compositeCabecalho, SWT.BORDER);
		formattedTxtSaida.setFormatter(new DateTimeFormatter("dd/MM/yyyy HH:mm:ss"));
		txtDataHoraInicioViagem = formattedTxtSaida.getControl();
		GridData gdTxtDataHoraInicioViagem = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataHoraInicioViagem.widthHint = 115;
		txtDataHoraInicioViagem.setLayoutData(gdTxtDataHoraInicioViagem);

		Label lblTipoEmitente = new Label(compositeCabecalho, SWT.NONE);
		lblTipoEmitente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoEmitente, true, true);
		lblTipoEmitente.setText("Tipo emitente");

		cvTipoEmitente = new ComboViewer(compositeCabecalho, SWT.READ_ONLY);
		comboTipoEmitente = cvTipoEmitente.getCombo();
		// Besides the selection binding, this listener writes the chosen emitter type straight
		// into the manifesto and rebinds, so everything bound to the manifesto is refreshed at
		// once.
		comboTipoEmitente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EmissorManifestoEnum emissor = (EmissorManifestoEnum) SelectionHelper.getObject(cvTipoEmitente.getSelection());
				viewModel.getManifesto().setTipoEmissor(emissor);
				updateDataBind();
			}
		});
		GridData gdComboTipoEmitente = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboTipoEmitente.widthHint = 230;
		comboTipoEmitente.setLayoutData(gdComboTipoEmitente);
		formToolkit.paintBordersFor(comboTipoEmitente);
		cvTipoEmitente.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoEmitente.setInput(EmissorManifestoEnum.values());
		// Each enum constant is shown by its description, and the enum constant itself is the
		// element the tipoEmissor binding writes.
		cvTipoEmitente.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((EmissorManifestoEnum) element).getDescricao();
			}
		});

		Section sctnEmitente = formToolkit.createSection(compositeDadosGerais, Section.TITLE_BAR);
		sctnEmitente.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(sctnEmitente);
		sctnEmitente.setText("Emitente");

		Composite compositeEmitente = new Composite(sctnEmitente, SWT.NONE);
		formToolkit.adapt(compositeEmitente);
		formToolkit.paintBordersFor(compositeEmitente);
		sctnEmitente.setClient(compositeEmitente);
		compositeEmitente.setLayout(new GridLayout(6, false));

		Label lblNomerazoSocial = new Label(compositeEmitente, SWT.NONE);
		lblNomerazoSocial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNomerazoSocial, true, true);
		lblNomerazoSocial.setText("Nome/Razão social");

		// The emitter fields are disabled and bound with text(SWT.NONE) in initDataBinding, so
		// they only display the manifesto's emitente data.
		txtRazaoSocialEmpresa = new Text(compositeEmitente, SWT.BORDER);
		txtRazaoSocialEmpresa.setEnabled(false);
		txtRazaoSocialEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtRazaoSocialEmpresa, true, true);

		Label lblCnpj = new Label(compositeEmitente, SWT.NONE);
		lblCnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCnpj, true, true);
		lblCnpj.setText("CNPJ");

		txtCnpj = new Text(compositeEmitente, SWT.BORDER);
		txtCnpj.setEnabled(false);
		GridData gdTxtCnpj = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCnpj.widthHint = 155;
		txtCnpj.setLayoutData(gdTxtCnpj);
		formToolkit.adapt(txtCnpj, true, true);

		Label lblInscrioEstadual = new Label(compositeEmitente, SWT.NONE);
		lblInscrioEstadual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblInscrioEstadual, true, true);
		lblInscrioEstadual.setText("Inscrição estadual");

		txtInscricaoEstadual = new Text(compositeEmitente, SWT.BORDER);
		txtInscricaoEstadual.setEnabled(false);
		GridData gdTxtInscricaoEstadual = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtInscricaoEstadual.widthHint = 200;
		txtInscricaoEstadual.setLayoutData(gdTxtInscricaoEstadual);
		formToolkit.adapt(txtInscricaoEstadual, true, true);
		// Two empty labels fill the last cells of the six-column grid (CNPJ label, CNPJ, IE label,
		// IE, blank, blank), so Endereço starts on a fresh row.
		new Label(compositeEmitente, SWT.NONE);
		new Label(compositeEmitente, SWT.NONE);

		Label lblEndereo = new Label(compositeEmitente, SWT.NONE);
		lblEndereo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEndereo, true, true);
		lblEndereo.setText("Endereço");

		txtEndereco = new Text(compositeEmitente, SWT.BORDER);
		txtEndereco.setEnabled(false);
		txtEndereco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtEndereco, true, true);

		Label lblBairro = new Label(compositeEmitente, SWT.NONE);
		lblBairro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBairro, true, true);
		lblBairro.setText("Bairro");

		txtBairro = new Text(compositeEmitente, SWT.BORDER);
		txtBairro.setEnabled(false);
		txtBairro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
		formToolkit.adapt(txtBairro, true, true);

		Label lblCep = new Label(compositeEmitente, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCep, true, true);
		lblCep.setText("CEP");

		txtCep = new Text(compositeEmitente, SWT.BORDER);
		txtCep.setEnabled(false);
		txtCep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCep, true, true);

		Label lblCidade = new Label(compositeEmitente, SWT.NONE);
		lblCidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCidade, true, true);
		lblCidade.setText("Cidade");

		txtCidade = new Text(compositeEmitente, SWT.BORDER);
		txtCidade.setEnabled(false);
		txtCidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCidade, true, true);

		Label lblUfEmpresa = new Label(compositeEmitente, SWT.NONE);
		lblUfEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUfEmpresa, true, true);
		lblUfEmpresa.setText("UF");

		txtUFEnderecoEmpresa = new Text(compositeEmitente, SWT.BORDER);
		txtUFEnderecoEmpresa.setEnabled(false);
		txtUFEnderecoEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUFEnderecoEmpresa, true, true);

		Section sctnAutorizadosDownload = formToolkit.createSection(compositeDadosGerais, Section.TITLE_BAR);
		sctnAutorizadosDownload.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		formToolkit.paintBordersFor(sctnAutorizadosDownload);
		sctnAutorizadosDownload.setText("Autorizados para download do XML do MDF-e");

		Composite compositeAutorizadosDownload = new Composite(sctnAutorizadosDownload, SWT.NONE);
		formToolkit.adapt(compositeAutorizadosDownload);
		formToolkit.paintBordersFor(compositeAutorizadosDownload);
		sctnAutorizadosDownload.setClient(compositeAutorizadosDownload);
		compositeAutorizadosDownload.setLayout(new GridLayout(4, false));

		Label lblCpfCnpjAut = new Label(compositeAutorizadosDownload, SWT.NONE);
		lblCpfCnpjAut.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCpfCnpjAut, true, true);
		lblCpfCnpjAut.setText("CPF/CNPJ");

		txtCpfCnpj = new Text(compositeAutorizadosDownload, SWT.BORDER);
		// Enter in the CPF/CNPJ field adds the buffered authorisation with the same steps as the
		// add button: the value must be non-empty and not already listed (by the entity's equals);
		// it is then validated, linked to the manifesto and appended.
		txtCpfCnpj.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character == '\r') {
					List<AutorizacaoXml> autorizadosXmlList = viewModel.getManifesto().getAutorizacaoXml();

					// The buffer holds what was typed because its cpfCnpj is bound to this field
					// with a Modify binding.
					if (!autorizadoXml.getCpfCnpj().isEmpty() && !autorizadosXmlList.contains(autorizadoXml)) {
						try {
							validar(autorizadoXml);

							autorizadoXml.setManifesto(viewModel.getManifesto());
							autorizadosXmlList.add(autorizadoXml);
						} catch (ValidationException ex) {
							showValidationDialog(ex.getMessage());
						}
					}
					// The buffer is replaced whether or not the add happened. The rebind then ties
					// the field to the new entry instead of a rejected or duplicate one.
					autorizadoXml = new AutorizacaoXml();

					updateDataBind();
				}
			}
		});
		// Hint text shown while the field is empty; it is not a value.
		txtCpfCnpj.setMessage("Informe apenas números!");
		txtCpfCnpj.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCpfCnpj, true, true);

		btnAdicionarautorizadoxml = new Button(compositeAutorizadosDownload, SWT.NONE);
		btnAdicionarautorizadoxml.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<AutorizacaoXml> autorizadosXmlList = viewModel.getManifesto().getAutorizacaoXml();

				// Same steps as the Enter handler above, so a change to the add rule belongs in
				// both places.
				if (!autorizadoXml.getCpfCnpj().isEmpty() && !autorizadosXmlList.contains(autorizadoXml)) {
					try {
						validar(autorizadoXml);

						autorizadoXml.setManifesto(viewModel.getManifesto());
						autorizadosXmlList.add(autorizadoXml);
					} catch (ValidationException ex) {
						showValidationDialog(ex.getMessage());
					}
				}

				autorizadoXml = new AutorizacaoXml();
				updateDataBind();
			}
		});
		btnAdicionarautorizadoxml.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarautorizadoxml, true, true);

		btnRemoverAutorizado = new Button(compositeAutorizadosDownload, SWT.NONE);
		btnRemoverAutorizado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes the selected entries from the manifesto list. The table has no SWT.MULTI
				// style, so at most one row can be selected.
				List<AutorizacaoXml> autorizacaoXml = SelectionHelper.getObjects(tvAutorizadoXml.getSelection());
				viewModel.getManifesto().getAutorizacaoXml().removeAll(autorizacaoXml);

				updateDataBind();
			}
		});
		btnRemoverAutorizado.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnRemoverAutorizado, true, true);

		// Its content provider and input are set on every rebind in initDataBinding, from the
		// manifesto's autorizacaoXml list.
		tvAutorizadoXml = new TableViewer(compositeAutorizadosDownload, SWT.BORDER | SWT.FULL_SELECTION);
		tableAutorizadoDownloadXml = tvAutorizadoXml.getTable();
		tableAutorizadoDownloadXml.setLinesVisible(true);
		tableAutorizadoDownloadXml.setHeaderVisible(true);
		tableAutorizadoDownloadXml.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableAutorizadoDownloadXml);

		TableViewerColumn tvcCpfCnpjAut = new TableViewerColumn(tvAutorizadoXml, SWT.NONE);
		// A null CPF/CNPJ shows as an empty cell instead of the text "null".
		tvcCpfCnpjAut.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				AutorizacaoXml autXml = (AutorizacaoXml) element;
				if (autXml.getCpfCnpj() != null) {
					return autXml.getCpfCnpj();
				}
				return "";
			}
		});
		TableColumn tblclmnCpfcnpjAutorizado = tvcCpfCnpjAut.getColumn();
		tblclmnCpfcnpjAutorizado.setWidth(270);
		tblclmnCpfcnpjAutorizado.setText("CPF/CNPJ do autorizado");

		// MENU DA TABELA
		Menu menu = new Menu(tableAutorizadoDownloadXml);
		tableAutorizadoDownloadXml.setMenu(menu);

		MenuItem menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Points the entry buffer at the listed object itself. After the rebind, typing in
				// the field changes that entry in place, and a later add finds it already
				// contained and only swaps in a fresh buffer.
				AutorizacaoXml autorizado = (AutorizacaoXml) SelectionHelper.getObject(tvAutorizadoXml.getSelection());
				if (autorizado != null) {
					autorizadoXml = autorizado;
					updateDataBind();
				}
			}
		});
		menuItem.setText("Editar");
		menuItem.setImage(ImageEnum.ICONE_EDITAR.getImage());

		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<AutorizacaoXml> autorizacaoXml = SelectionHelper.getObjects(tvAutorizadoXml.getSelection());
				viewModel.getManifesto().getAutorizacaoXml().removeAll(autorizacaoXml);

				updateDataBind();
			}
		});
		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.setText("Remover");

		// Spans all three columns of the general data tab and holds the two text groups beside the
		// logo section.
		Composite compositeInfoAdic = formToolkit.createComposite(compositeDadosGerais, SWT.NONE);
		compositeInfoAdic.setLayout(new GridLayout(2, false));
		compositeInfoAdic.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 3, 1));
		formToolkit.paintBordersFor(compositeInfoAdic);

		Section sctnInformaesAdicionais = formToolkit.createSection(compositeInfoAdic, Section.TITLE_BAR);
		sctnInformaesAdicionais.setText("Informações adicionais");
		sctnInformaesAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnInformaesAdicionais);

		Composite compositeInformacoesAdicionais = formToolkit.createComposite(sctnInformaesAdicionais, SWT.NONE);
		formToolkit.paintBordersFor(compositeInformacoesAdicionais);
		sctnInformaesAdicionais.setClient(compositeInformacoesAdicionais);
		compositeInformacoesAdicionais.setLayout(new GridLayout(1, false));

		Group grpInformaesAdicionaisDe = new Group(compositeInformacoesAdicionais, SWT.NONE);
		grpInformaesAdicionaisDe.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		grpInformaesAdicionaisDe.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		grpInformaesAdicionaisDe.setText("Informações adicionais de interesse do fisco");
		formToolkit.adapt(grpInformaesAdicionaisDe);
		formToolkit.paintBordersFor(grpInformaesAdicionaisDe);
		grpInformaesAdicionaisDe.setLayout(new GridLayout(1, false));

		txtInformacaoInteresseFisco = new Text(grpInformaesAdicionaisDe, SWT.BORDER | SWT.WRAP | SWT.MULTI);
		txtInformacaoInteresseFisco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Both information fields accept at most 1000 characters.
		txtInformacaoInteresseFisco.setTextLimit(1000);
		formToolkit.adapt(txtInformacaoInteresseFisco, true, true);

		Group grpInformaesComplementaresDe = new Group(compositeInformacoesAdicionais, SWT.NONE);
		grpInformaesComplementaresDe.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		grpInformaesComplementaresDe.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		grpInformaesComplementaresDe.setText("Informações complementares de interesse do contribuinte");
		formToolkit.adapt(grpInformaesComplementaresDe);
		formToolkit.paintBordersFor(grpInformaesComplementaresDe);
		grpInformaesComplementaresDe.setLayout(new GridLayout(1, false));

		txtInformacaoInteresseContribuinte = new Text(grpInformaesComplementaresDe, SWT.BORDER | SWT.WRAP | SWT.MULTI);
		txtInformacaoInteresseContribuinte.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		txtInformacaoInteresseContribuinte.setTextLimit(1000);
		formToolkit.adapt(txtInformacaoInteresseContribuinte, true, true);

		Section sectionLogo = formToolkit.createSection(compositeInfoAdic, Section.TITLE_BAR);
		sectionLogo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		formToolkit.paintBordersFor(sectionLogo);

		Composite compositeLogoEmpresa = formToolkit.createComposite(sectionLogo, SWT.NONE);
		formToolkit.paintBordersFor(compositeLogoEmpresa);
		sectionLogo.setClient(compositeLogoEmpresa);
		compositeLogoEmpresa.setLayout(new GridLayout(1, false));

		// The logo comes from getImagem, which resizes the PDV logo to a square or a wide box.
		Label lblLogo = new Label(compositeLogoEmpresa, SWT.NONE);
		lblLogo.setImage(getImagem());
		lblLogo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		formToolkit.adapt(lblLogo, true, true);
		// SEÇÃO RODOVIÁRIO
		TabItem tbtmRodovirio = new TabItem(tabFolder, SWT.NONE);
		tbtmRodovirio.setImage(ResourceManager.getPluginImage("transportadora/transp16.png"));
		tbtmRodovirio.setText("Rodoviário");

		Composite compositeRodoviario = new Composite(tabFolder, SWT.NONE);
		tbtmRodovirio.setControl(compositeRodoviario);
		formToolkit.paintBordersFor(compositeRodoviario);
		compositeRodoviario.setLayout(new GridLayout(5, false));

		Section sctnVeiculoTrao = formToolkit.createSection(compositeRodoviario, Section.TITLE_BAR);
		sctnVeiculoTrao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		formToolkit.paintBordersFor(sctnVeiculoTrao);
		sctnVeiculoTrao.setText("Veículo tração");

		Composite compositeVeiculoTracao = formToolkit.createComposite(sctnVeiculoTrao, SWT.NONE);
		formToolkit.paintBordersFor(compositeVeiculoTracao);
		sctnVeiculoTrao.setClient(compositeVeiculoTracao);
		compositeVeiculoTracao.setLayout(new GridLayout(7, false));

		btnSelecionarVeiculoTracao = new Button(compositeVeiculoTracao, SWT.NONE);
		btnSelecionarVeiculoTracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		btnSelecionarVeiculoTracao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog's choice, or null when none is made; null skips straight to the final
				// rebind.
				VeiculoCte veiculoCte = DialogHelper.openVeiculoTracaoSelectionDialog();

				// Picking the current traction vehicle again does nothing, so its trailers, driver
				// and RNTRC are not offered a second time.
				if (viewModel.getManifesto().getModalRodoviario().getVeiculoTracao() != null
						&& viewModel.getManifesto().getModalRodoviario().getVeiculoTracao().equals(veiculoCte)) {
					return;
				}

				if (veiculoCte != null) {
					// A traction vehicle with rodado code "00" (shown as Não aplicável in
					// cvTipoRodado) is rejected with a warning, and the manifesto is left
					// unchanged.
					if (veiculoCte.getTipoRodado().equals("00")) {
						NotifierHelper.notifyWarn("Atenção!", "O veículo tração não deve conter o tipo de rodado \"Não aplicável\"");
						return;
					}

					// When the vehicle has linked vehicles, the user is asked whether to bring
					// them in as trailers.
					if (veiculoCte.getVeiculosVinculado() != null && !veiculoCte.getVeiculosVinculado().isEmpty()) {
						int openQuestionYesNo = MessageHelper.openQuestionYesNo(new StringBuilder()
								.append("Deseja inserir os veículos vinculado ao veículo [")
								.append(veiculoCte.getDadosVeiculo())
								.append("]\n\n Veículos vinculados: ")
								.append(veiculoCte.getDadosVeiculosVinculado()).toString());

						// The trailer list is cleared first, so accepting replaces the trailers
						// instead of merging them. Inactive linked vehicles are skipped, and
						// contains keeps any vehicle from being listed twice.
						if (!veiculoCte.getDadosVeiculosVinculado().isEmpty() && openQuestionYesNo == IDialogConstants.YES_ID) {
							viewModel.getManifesto().getModalRodoviario().getVeiculoReboque().clear();
							for (VeiculoCte veiculoVinculado : veiculoCte.getVeiculosVinculado()) {
								if (!veiculoVinculado.getAtivo())
									continue;

								if (!viewModel.getManifesto().getModalRodoviario().getVeiculoReboque().contains(veiculoVinculado)) {
									viewModel.getManifesto().getModalRodoviario().getVeiculoReboque().add(veiculoVinculado);
								}
							}
						}
					}

					// The traction vehicle is stored and rebound before the driver question, so
					// its fields already show the new choice while that dialog is open.
					viewModel.getManifesto().getModalRodoviario().setVeiculoTracao(veiculoCte);
					updateDataBind();

					if (veiculoCte.getMotorista() != null) {
						int openYesNo = MessageHelper.openQuestionYesNo(new StringBuilder()
								.append("O veículo selecionado está vinculado ao motorista [")
								.append(veiculoCte.getMotorista().getNome())
								.append("], deseja adiciona-lo ao manifesto?").toString());

						// The driver is added only when the user agrees and is not already a
						// conductor; the question is asked even when they already are one.
						if (!viewModel.getManifesto().getModalRodoviario().getCondutor().contains(veiculoCte.getMotorista()) && openYesNo == IDialogConstants.YES_ID) {
							viewModel.getManifesto().getModalRodoviario().getCondutor().add(veiculoCte.getMotorista());
						}
						updateDataBind();
					}

					// Setting the text pushes the value into modalRodoviario.RNTRC through the
					// Modify binding. The owner's RNTRC is used when the vehicle has an owner,
					// otherwise the logged company's.
					if (veiculoCte.getProprietario() != null) {
						txtRntrc.setText(veiculoCte.getProprietario().getRntrc());
					} else {
						txtRntrc.setText(EmpresaHelper.getEmpresaLogada().getRntrc());
					}
				}
				updateDataBind();
			}
		});
		btnSelecionarVeiculoTracao.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarVeiculoTracao, true, true);

		btnRemoverVeiculo = new Button(compositeVeiculoTracao, SWT.NONE);
		btnRemoverVeiculo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the traction vehicle resets RNTRC to the logged company's, as in the
				// no-owner case above. Trailers and conductors are left untouched.
				viewModel.getManifesto().getModalRodoviario().setVeiculoTracao(null);
				viewModel.getManifesto().getModalRodoviario().setRNTRC(EmpresaHelper.getEmpresaLogada().getRntrc());
				updateDataBind();
			}
		});
		btnRemoverVeiculo.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnRemoverVeiculo, true, true);
		// Three empty labels complete the first row of the seven-column grid after the two
		// buttons.
		new Label(compositeVeiculoTracao, SWT.NONE);
		new Label(compositeVeiculoTracao, SWT.NONE);
		new Label(compositeVeiculoTracao, SWT.NONE);

		Label lblRntrc = new Label(compositeVeiculoTracao, SWT.NONE);
		lblRntrc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblRntrc, true, true);
		lblRntrc.setText("RNTRC (ANTT)");

		// Numeric field limited to 8 characters, bound to modalRodoviario.RNTRC.
		txtRntrc = new NumberTextField(compositeVeiculoTracao, SWT.BORDER);
		txtRntrc.setTextLimit(8);
		txtRntrc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtRntrc, true, true);

		Label lblNewLabel = new Label(compositeVeiculoTracao, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNewLabel, true, true);
		lblNewLabel.setText("Placa");

		// Vehicle detail fields are disabled and bound one way to modalRodoviario.veiculoTracao,
		// so they change only when the traction vehicle changes.
		txtPlaca = new Text(compositeVeiculoTracao, SWT.BORDER);
		txtPlaca.setEnabled(false);
		txtPlaca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtPlaca, true, true);
		new Label(compositeVeiculoTracao, SWT.NONE);

		Label lblTipo = new Label(compositeVeiculoTracao, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipo, true, true);
		lblTipo.setText("Tipo rodado");

		// Disabled combo that only displays the traction vehicle's tipoRodado through the
		// selection binding. Its elements are the code strings stored on the vehicle.
		cvTipoRodado = new ComboViewer(compositeVeiculoTracao, SWT.READ_ONLY);
		Combo comboTipoRodado = cvTipoRodado.getCombo();
		comboTipoRodado.setEnabled(false);
		comboTipoRodado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboTipoRodado);
		cvTipoRodado.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoRodado.setInput(Arrays.asList("00", "01", "02", "03", "04", "05", "06"));
		cvTipoRodado.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Known codes get their labels; any other string, including "06", falls through to
				// the last label.
				if (element.equals("00"))
					return "00 - Não aplicável";
				if (element.equals("01"))
					return "01 - Truck";
				if (element.equals("02"))
					return "02 - Toco";
				if (element.equals("03"))
					return "03 - Cavalo Mecânico";
				if (element.equals("04"))
					return "04 - VAN";
				if (element.equals("05"))
					return "05 - Utilitário";
				return "06 - Outros";
			}
		});

		Label lblTipoCarroceria = new Label(compositeVeiculoTracao, SWT.NONE);
		lblTipoCarroceria.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoCarroceria, true, true);
		lblTipoCarroceria.setText("Tipo carroceria");

		// Display-only like the rodado combo: it shows the traction vehicle's tipoCarroceria code.
		cvTipoCarroceria = new ComboViewer(compositeVeiculoTracao, SWT.READ_ONLY);
		Combo comboTipoCarroceria = cvTipoCarroceria.getCombo();
		comboTipoCarroceria.setEnabled(false);
		comboTipoCarroceria.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboTipoCarroceria);
		cvTipoCarroceria.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoCarroceria.setInput(Arrays.asList("00", "01", "02", "03", "04", "05"));
		cvTipoCarroceria.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element.equals("00"))
					return "00 - Não aplicável";
				if (element.equals("01"))
					return "01 - Aberta";
				if (element.equals("02"))
					return "02 - Fechada/Baú";
				if (element.equals("03"))
					return "03 - Granelera";
				if (element.equals("04"))
					return "04 - Porta Container";
				// Any code other than "00" to "04", including "05", falls through to this label.
				return "05 - Sider";
			}
		});

		Label lblRenavam = new Label(compositeVeiculoTracao, SWT.NONE);
		lblRenavam.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblRenavam, true, true);
		lblRenavam.setText("RENAVAM");

		txtRenavam = new Text(compositeVeiculoTracao, SWT.BORDER);
		txtRenavam.setEnabled(false);
		txtRenavam.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtRenavam, true, true);
		new Label(compositeVeiculoTracao, SWT.NONE);

		Label lblTara = formToolkit.createLabel(compositeVeiculoTracao, "Tara", SWT.NONE);
		lblTara.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtTara = new Text(compositeVeiculoTracao, SWT.BORDER);
		txtTara.setEnabled(false);
		txtTara.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtTara, true, true);

		Label lblUf = new Label(compositeVeiculoTracao, SWT.NONE);
		lblUf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUf, true, true);
		lblUf.setText("UF");

		txtUfVeiculos = new Text(compositeVeiculoTracao, SWT.BORDER);
		txtUfVeiculos.setEnabled(false);
		txtUfVeiculos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUfVeiculos, true, true);

		Section sctnCondutores = formToolkit.createSection(compositeRodoviario, Section.TITLE_BAR);
		// Spans two rows, so the conductors list sits beside both the traction vehicle and the
		// owner sections in the five-column tab.
		sctnCondutores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2));
		formToolkit.paintBordersFor(sctnCondutores);
		sctnCondutores.setText("Condutores");

		Composite compositeCondutores = new Composite(sctnCondutores, SWT.NONE);
		formToolkit.adapt(compositeCondutores);
		formToolkit.paintBordersFor(compositeCondutores);
		sctnCondutores.setClient(compositeCondutores);
		compositeCondutores.setLayout(new GridLayout(2, false));

		btnSelecionarCondutores = new Button(compositeCondutores, SWT.NONE);

		btnSelecionarCondutores.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Motorista motorista = DialogHelper.openMotoristaSelectionDialog();

				// Dismissing the dialog leaves the conductors and vehicles as they were.
				if (motorista == null) {
					return;
				}

				// contains keeps the same driver from being listed twice.
				if (!viewModel.getManifesto().getModalRodoviario().getCondutor().contains(motorista)) {
					viewModel.getManifesto().getModalRodoviario().getCondutor().add(motorista);
				}

				// A driver linked to vehicles may bring one in. With several linked vehicles the
				// user picks one; with exactly one, that vehicle is taken directly.
				if (!motorista.getVeiculosVinculado().isEmpty() && MessageHelper.openConfirm("O motorista contém veículos vinculado, deseja adicionar no manifesto?")) {

					VeiculoCte veiculoSelecionado = motorista.getVeiculosVinculado().size() > 1 ? (VeiculoCte) DialogHelper.openVeiculoSelectionDialog(motorista.getVeiculosVinculado()) : motorista.getVeiculosVinculado().get(0);
					// The chosen vehicle is reloaded by id through VeiculoCteService. It then
					// becomes the traction vehicle, and its linked vehicles replace the whole
					// trailer list.
					veiculoSelecionado = new VeiculoCteService().find(veiculoSelecionado.getId());
					viewModel.getManifesto().getModalRodoviario().setVeiculoTracao(veiculoSelecionado);
					viewModel.getManifesto().getModalRodoviario().setVeiculoReboque(veiculoSelecionado.getVeiculosVinculado());
				}
				updateDataBind();
			}
		});

		btnSelecionarCondutores.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarCondutores, true, true);

		btnRemoverCondutores = new Button(compositeCondutores, SWT.NONE);
		btnRemoverCondutores.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes the selected conductor from the road modal's list; the rebind refreshes
				// the table.
				Motorista motorista = (Motorista) SelectionHelper.getObject(tvCondutores.getSelection());
				viewModel.getManifesto().getModalRodoviario().getCondutor().remove(motorista);

				updateDataBind();
			}
		});
		btnRemoverCondutores.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnRemoverCondutores, true, true);

		// Single-selection table; its input is the modal's condutor list, set on each rebind.
		tvCondutores = new TableViewer(compositeCondutores, SWT.BORDER | SWT.FULL_SELECTION);
		tableCondutores = tvCondutores.getTable();
		tableCondutores.setLinesVisible(true);
		tableCondutores.setHeaderVisible(true);
		tableCondutores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableCondutores);

		TableViewerColumn tvcCpfCondutor = new TableViewerColumn(tvCondutores, SWT.NONE);
		tvcCpfCondutor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Motorista motorista = (Motorista) element;
				return motorista.getCpf();
			}
		});
		TableColumn tblclmnCpf = tvcCpfCondutor.getColumn();
		tblclmnCpf.setWidth(110);
		tblclmnCpf.setText("CPF");

		TableViewerColumn tvcNomeCondutor = new TableViewerColumn(tvCondutores, SWT.NONE);
		tvcNomeCondutor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Motorista motorista = (Motorista) element;
				return motorista.getNome();
			}
		});
		TableColumn tblclmnNome = tvcNomeCondutor.getColumn();
		tblclmnNome.setWidth(270);
		tblclmnNome.setText("Nome");

		// MENU DA TABELA
		Menu menuCondutores = new Menu(tableCondutores);
		tableCondutores.setMenu(menuCondutores);

		// The context menu does the same removal as the remove button beside the table.
		MenuItem mntmRemoverCondutor = new MenuItem(menuCondutores, SWT.NONE);
		mntmRemoverCondutor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Motorista motorista = (Motorista) SelectionHelper.getObject(tvCondutores.getSelection());
				viewModel.getManifesto().getModalRodoviario().getCondutor().remove(motorista);

				updateDataBind();
			}
		});
		mntmRemoverCondutor.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverCondutor.setText("Remover");

		Section sctnProprietario = formToolkit.createSection(compositeRodoviario, Section.TITLE_BAR);
		sctnProprietario.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		formToolkit.paintBordersFor(sctnProprietario);
		sctnProprietario.setText("Proprietário");

		Composite compositeProprietario = formToolkit.createComposite(sctnProprietario, SWT.NONE);
		formToolkit.paintBordersFor(compositeProprietario);
		sctnProprietario.setClient(compositeProprietario);
		// Nine columns: name spans four, followed by the CPF/CNPJ and IE label and field pairs.
		compositeProprietario.setLayout(new GridLayout(9, false));

		Label lblNome = formToolkit.createLabel(compositeProprietario, "Nome", SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtNomeProprietarioTracao = new Text(compositeProprietario, SWT.BORDER);
		txtNomeProprietarioTracao.setEnabled(false);
		GridData gdTxtNomeProprietarioTracao = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		gdTxtNomeProprietarioTracao.widthHint = 264;
		txtNomeProprietarioTracao.setLayoutData(gdTxtNomeProprietarioTracao);
		formToolkit.adapt(txtNomeProprietarioTracao, true, true);

		Label lblCpfcnpj = formToolkit.createLabel(compositeProprietario, "CPF/CNPJ", SWT.NONE);
		lblCpfcnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtCpfCnpjProprietario = new Text(compositeProprietario, SWT.BORDER);
		txtCpfCnpjProprietario.setEnabled(false);
		txtCpfCnpjProprietario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCpfCnpjProprietario, true, true);

		Label lblIncricaoEstadual = new Label(compositeProprietario, SWT.NONE);
		lblIncricaoEstadual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblIncricaoEstadual, true, true);
		lblIncricaoEstadual.setText("Inscrição estadual");

		txtInscricaoEstadualProprietario = new Text(compositeProprietario, SWT.BORDER);
		txtInscricaoEstadualProprietario.setEnabled(false);
		txtInscricaoEstadualProprietario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtInscricaoEstadualProprietario, true, true);

		// Nested tab folder spanning all five columns, with trailers, insurance, CIOTs,
		// contracting parties and vale-pedágio.
		TabFolder tabReboqueVale = new TabFolder(compositeRodoviario, SWT.NONE);
		tabReboqueVale.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		formToolkit.adapt(tabReboqueVale);
		formToolkit.paintBordersFor(tabReboqueVale);

		TabItem tbtmReboques = new TabItem(tabReboqueVale, SWT.NONE);
		tbtmReboques.setImage(ResourceManager.getPluginImage("transportadora/transp16.png"));
		tbtmReboques.setText("Reboque");

		Composite compositeReboque = new Composite(tabReboqueVale, SWT.NONE);
		tbtmReboques.setControl(compositeReboque);
		formToolkit.paintBordersFor(compositeReboque);
		compositeReboque.setLayout(new GridLayout(1, false));

		Section sectionInfVeiculoReboque = formToolkit.createSection(compositeReboque, Section.TITLE_BAR);
		sectionInfVeiculoReboque.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sectionInfVeiculoReboque);
		sectionInfVeiculoReboque.setText("Informações dos veículos (reboque)");

		Composite compositeInfVeiculos = new Composite(sectionInfVeiculoReboque, SWT.NONE);
		formToolkit.adapt(compositeInfVeiculos);
		formToolkit.paintBordersFor(compositeInfVeiculos);
		sectionInfVeiculoReboque.setClient(compositeInfVeiculos);
		compositeInfVeiculos.setLayout(new GridLayout(3, false));

		Group grpReboquesInformados = new Group(compositeInfVeiculos, SWT.NONE);
		grpReboquesInformados.setLayout(new GridLayout(2, false));
		grpReboquesInformados.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		grpReboquesInformados.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		grpReboquesInformados.setText("Reboques Informados");
		formToolkit.adapt(grpReboquesInformados);
		formToolkit.paintBordersFor(grpReboquesInformados);

		btnSelecionarReboque = new Button(grpReboquesInformados, SWT.NONE);
		btnSelecionarReboque.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				VeiculoCte veiculo = DialogHelper.openVeiculoReboqueSelectionDialog();
				// The picked trailer is appended unless it is null or already listed.
				if (!viewModel.getManifesto().getModalRodoviario().getVeiculoReboque().contains(veiculo) && veiculo != null) {
					viewModel.getManifesto().getModalRodoviario().getVeiculoReboque().add(veiculo);
				}

				VeiculoCte veiculoTracao = null;
				// With no traction vehicle yet, every traction vehicle from the service is scanned
				// for the first one whose linked vehicles include this trailer, and the user is
				// offered to set it.
				if (viewModel.getManifesto().getModalRodoviario().getVeiculoTracao() == null) {
					List<VeiculoCte> findAllTracao = new VeiculoCteService().findAllTracao();

					for (VeiculoCte veiculoCte : findAllTracao) {
						if (veiculoCte.getVeiculosVinculado().contains(veiculo)) {
							// The match is remembered even if the user declines, so the driver
							// offer below can still appear.
							veiculoTracao = veiculoCte;
							int resposta = MessageHelper.openQuestionYesNo(new StringBuilder()
									.append("Deseja inserir o veículo de tração vinculado?\n\n Veículos vinculados: \n")
									.append(veiculoCte.getDadosVeiculo()).toString());

							if (resposta == IDialogConstants.YES_ID) {
								viewModel.getManifesto().getModalRodoviario().setVeiculoTracao(veiculoCte);
							}
							// Only the first matching traction vehicle is considered, whatever the
							// answer.
							break;
						}
					}
				}

				// That vehicle's driver is offered only when the manifesto has no conductors yet.
				if ((viewModel.getManifesto().getModalRodoviario().getCondutor() == null || viewModel.getManifesto().getModalRodoviario().getCondutor().isEmpty()) && veiculoTracao != null) {
					if (veiculoTracao.getMotorista() != null && !viewModel.getManifesto().getModalRodoviario().getCondutor().contains(veiculoTracao.getMotorista())) {
						if (MessageHelper.openConfirm(new StringBuilder()
								.append("O veículo selecionado está vinculado ao motorista [")
								.append(veiculoTracao.getMotorista().getNome())
								.append("], deseja adiciona-lo ao manifesto?").toString())) {
							viewModel.getManifesto().getModalRodoviario().getCondutor().add(veiculoTracao.getMotorista());
						}
					}
				}

				updateDataBind();
			}
		});
		btnSelecionarReboque.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarReboque, true, true);

		// The remove button and the context menu below both remove the selected trailer, then
		// rebind.
		btnRemoverReboque = new Button(grpReboquesInformados, SWT.NONE);
		btnRemoverReboque.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				VeiculoCte veiculo = (VeiculoCte) SelectionHelper.getObject(tvReboques.getSelection());
				viewModel.getManifesto().getModalRodoviario().getVeiculoReboque().remove(veiculo);

				updateDataBind();
			}
		});
		btnRemoverReboque.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnRemoverReboque, true, true);

		// Columns show the trailer's plate, RENAVAM, rodado and carroceria descriptions, tara, UF
		// and owner data.
		tvReboques = new TableViewer(grpReboquesInformados, SWT.BORDER | SWT.FULL_SELECTION);
		tableReboques = tvReboques.getTable();
		tableReboques.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		tableReboques.setLinesVisible(true);
		tableReboques.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableReboques);

		TableViewerColumn tvcPlacaReboque = new TableViewerColumn(tvReboques, SWT.NONE);
		tvcPlacaReboque.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				return veiculo.getPlaca();
			}
		});
		TableColumn tblclmnPlaca = tvcPlacaReboque.getColumn();
		tblclmnPlaca.setWidth(79);
		tblclmnPlaca.setText("Placa");

		TableViewerColumn tvcRenavamReboque = new TableViewerColumn(tvReboques, SWT.NONE);
		tvcRenavamReboque.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				return veiculo.getRenavam();
			}
		});
		TableColumn tblclmnRenavam = tvcRenavamReboque.getColumn();
		tblclmnRenavam.setWidth(100);
		tblclmnRenavam.setText("RENAVAM");

		TableViewerColumn tvcTipoRodadoReboque = new TableViewerColumn(tvReboques, SWT.NONE);
		tvcTipoRodadoReboque.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				return veiculo.getDescricaoTipoRodado();
			}
		});
		TableColumn tblclmnTipoRodado = tvcTipoRodadoReboque.getColumn();
		tblclmnTipoRodado.setWidth(100);
		tblclmnTipoRodado.setText("Tipo rodado");

		TableViewerColumn tvcTipoCarroceriaReboque = new TableViewerColumn(tvReboques, SWT.NONE);
		tvcTipoCarroceriaReboque.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				return veiculo.getDescricaoTipoCarroceria();
			}
		});
		TableColumn tblclmnTipoCarroceria = tvcTipoCarroceriaReboque.getColumn();
		tblclmnTipoCarroceria.setWidth(100);
		tblclmnTipoCarroceria.setText("Tipo carroceria");

		TableViewerColumn tvcTaraReboque = new TableViewerColumn(tvReboques, SWT.NONE);
		tvcTaraReboque.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				return veiculo.getTara();
			}
		});
		TableColumn tblclmnTara = tvcTaraReboque.getColumn();
		tblclmnTara.setWidth(70);
		tblclmnTara.setText("Tara (KG)");

		TableViewerColumn tvcUfReboque = new TableViewerColumn(tvReboques, SWT.NONE);
		tvcUfReboque.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				// UF is read through the trailer's municipality and its state.
				return veiculo.getMunicipio().getEstado().getSigla();
			}
		});
		TableColumn tblclmnUf = tvcUfReboque.getColumn();
		tblclmnUf.setWidth(100);
		tblclmnUf.setText("UF");

		TableViewerColumn tvcProprietarioReboque = new TableViewerColumn(tvReboques, SWT.NONE);
		tvcProprietarioReboque.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				// Trailers without an owner show empty owner cells in this column and the next
				// two.
				if (veiculo.getProprietario() != null)
					return veiculo.getProprietario().getNome();
				return "";
			}
		});
		TableColumn tblclmnProprietario = tvcProprietarioReboque.getColumn();
		tblclmnProprietario.setWidth(200);
		tblclmnProprietario.setText("Proprietário");

		TableViewerColumn tvcCpfCnpjPropReboque = new TableViewerColumn(tvReboques, SWT.NONE);
		tvcCpfCnpjPropReboque.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				if (veiculo.getProprietario() != null)
					return veiculo.getProprietario().getCpfCnpj();
				return "";
			}
		});
		TableColumn tblclmnCpfcnpj = tvcCpfCnpjPropReboque.getColumn();
		tblclmnCpfcnpj.setWidth(100);
		tblclmnCpfcnpj.setText("CPF/CNPJ");

		TableViewerColumn tvcIePropReboque = new TableViewerColumn(tvReboques, SWT.NONE);
		tvcIePropReboque.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				if (veiculo.getProprietario() != null)
					return veiculo.getProprietario().getInscricaoEstadual();
				return "";
			}
		});
		TableColumn tblclmnIe = tvcIePropReboque.getColumn();
		tblclmnIe.setWidth(85);
		tblclmnIe.setText("IE");

		// MENU DA TABELA
		Menu menuReboque = new Menu(tableReboques);
		tableReboques.setMenu(menuReboque);

		MenuItem mntmRemoverReboque = new MenuItem(menuReboque, SWT.NONE);
		mntmRemoverReboque.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				VeiculoCte veiculo = (VeiculoCte) SelectionHelper.getObject(tvReboques.getSelection());
				viewModel.getManifesto().getModalRodoviario().getVeiculoReboque().remove(veiculo);

				updateDataBind();
			}
		});
		mntmRemoverReboque.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverReboque.setText("Remover");

		// ABA SEGUROS
		tbtmSeguros = new TabItem(tabReboqueVale, SWT.NONE);
		tbtmSeguros.setImage(ResourceManager.getPluginImage("seguradora/seguradora16.png"));
		tbtmSeguros.setText("Seguros");

		Composite compositeSeguros = new Composite(tabReboqueVale, SWT.NONE);
		tbtmSeguros.setControl(compositeSeguros);
		formToolkit.paintBordersFor(compositeSeguros);
		compositeSeguros.setLayout(new GridLayout(1, false));

		Section sctnInfSeguros = formToolkit.createSection(compositeSeguros, Section.TITLE_BAR);
		sctnInfSeguros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnInfSeguros);
		sctnInfSeguros.setText("Informações dos seguros");

		Composite compositeInfSeguros = formToolkit.createComposite(sctnInfSeguros, SWT.NONE);
		formToolkit.paintBordersFor(compositeInfSeguros);
		sctnInfSeguros.setClient(compositeInfSeguros);
		compositeInfSeguros.setLayout(new GridLayout(3, false));

		btnAdicionarSeguro = formToolkit.createButton(compositeInfSeguros, "Adicionar seguro", SWT.NONE);

		btnAdicionarSeguro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog receives the manifesto. On OK its insurance entry is added through
				// addSeguro; the rebind runs after a cancel as well.
				SeguroMdfeDialog seguroDialog = new SeguroMdfeDialog(viewModel.getManifesto());
				if (seguroDialog.open() == Dialog.OK) {
					SeguroMdfe seguro = seguroDialog.getSeguro();

					viewModel.getManifesto().addSeguro(seguro);
				}

				updateDataBind();
			}
		});
		btnAdicionarSeguro.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		// Two empty labels fill the rest of the three-column row after the add button.
		new Label(compositeInfSeguros, SWT.NONE);
		new Label(compositeInfSeguros, SWT.NONE);

		// The content provider is set once here; initDataBinding gives it the manifesto's seguros
		// list on each rebind.
		tvSeguros = new TableViewer(compositeInfSeguros, SWT.BORDER | SWT.FULL_SELECTION);
		tvSeguros.setContentProvider(ArrayContentProvider.getInstance());
		tableSeguros = tvSeguros.getTable();
		tableSeguros.setTouchEnabled(true);
		tableSeguros.setLinesVisible(true);
		tableSeguros.setHeaderVisible(true);
		tableSeguros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.paintBordersFor(tableSeguros);

		TableViewerColumn tvcResponsavelSeguro = new TableViewerColumn(tvSeguros, SWT.NONE);
		tvcResponsavelSeguro.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SeguroMdfe seguro = (SeguroMdfe) element;
				// The responsible party is shown through its description.
				return seguro.getReponsavelSeguro().getDescricao();
			}
		});
		TableColumn tblclmnResponsavelSeguro = tvcResponsavelSeguro.getColumn();
		tblclmnResponsavelSeguro.setMoveable(true);
		tblclmnResponsavelSeguro.setWidth(200);
		tblclmnResponsavelSeguro.setText("Responsável");

		TableViewerColumn tvcCnpjRespSeguro = new TableViewerColumn(tvSeguros, SWT.NONE);
		tvcCnpjRespSeguro.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SeguroMdfe seguro = (SeguroMdfe) element;
				return seguro.getCpfCnpjResponsavel();
			}
		});
		TableColumn tblclmnCnpjRespSeguro = tvcCnpjRespSeguro.getColumn();
		tblclmnCnpjRespSeguro.setMoveable(true);
		tblclmnCnpjRespSeguro.setWidth(120);
		tblclmnCnpjRespSeguro.setText("CNPJ reponsável");

		TableViewerColumn tvcApoliceSeguro = new TableViewerColumn(tvSeguros, SWT.NONE);
		tvcApoliceSeguro.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SeguroMdfe seguro = (SeguroMdfe) element;
				if (seguro.getNumeroApolice() != null) {
					return seguro.getNumeroApolice();
				}
				return "";
			}
		});
		TableColumn tblclmnApoliceSeguro = tvcApoliceSeguro.getColumn();
		tblclmnApoliceSeguro.setMoveable(true);
		tblclmnApoliceSeguro.setWidth(100);
		tblclmnApoliceSeguro.setText("Apólice");

		TableViewerColumn tvcSeguradoras = new TableViewerColumn(tvSeguros, SWT.NONE);
		tvcSeguradoras.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SeguroMdfe seguro = (SeguroMdfe) element;
				return seguro.getSeguradorasList();
			}
		});
		TableColumn tblclmnSeguradoras = tvcSeguradoras.getColumn();
		tblclmnSeguradoras.setMoveable(true);
		tblclmnSeguradoras.setWidth(180);
		tblclmnSeguradoras.setText("Seguradoras");

		Menu menuSeguro = new Menu(tableSeguros);
		tableSeguros.setMenu(menuSeguro);

		MenuItem mntmRemoverSeguro = new MenuItem(menuSeguro, SWT.NONE);
		mntmRemoverSeguro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SeguroMdfe seguro = (SeguroMdfe) SelectionHelper.getObject(tvSeguros.getSelection());
				// The selected entry is removed through the manifesto's removeSeguro, then the
				// table is rebound.
				viewModel.getManifesto().removeSeguro(seguro);

				updateDataBind();
			}
		});
		mntmRemoverSeguro.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverSeguro.setText("Remover");
		// FIM ABA SEGUROS

		// ABA CIOT
		TabItem tbtmCiots = new TabItem(tabReboqueVale, SWT.NONE);
		// CIOT tab; entries are added from two unbound text fields and listed from the road modal.
		tbtmCiots.setImage(ImageCache.getImage("serie/serie16.png"));
		tbtmCiots.setText("CIOTs");

		Composite compositeCiots = new Composite(tabReboqueVale, SWT.NONE);
		tbtmCiots.setControl(compositeCiots);
		formToolkit.paintBordersFor(compositeCiots);
		compositeCiots.setLayout(new GridLayout(1, false));

		Section sctnInfCiots = formToolkit.createSection(compositeCiots, Section.TITLE_BAR);
		sctnInfCiots.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnInfCiots);
		sctnInfCiots.setText("Informações dos CIOTs");

		Composite compositeInfCiots = formToolkit.createComposite(sctnInfCiots, SWT.NONE);
		formToolkit.paintBordersFor(compositeInfCiots);
		sctnInfCiots.setClient(compositeInfCiots);
		compositeInfCiots.setLayout(new GridLayout(5, false));

		Label lblCiot = new Label(compositeInfCiots, SWT.NONE);
		lblCiot.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCiot, true, true);
		lblCiot.setText("CIOT");

		txtCiot = new Text(compositeInfCiots, SWT.BORDER);
		GridData gdTxtCiot = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCiot.widthHint = 110;
		txtCiot.setLayoutData(gdTxtCiot);
		txtCiot.setToolTipText("Informe o Código Identificador da Operação de Transporte (obrigatório)");
		formToolkit.adapt(txtCiot, true, true);

		Label lblCpfCnpjRespCiot = new Label(compositeInfCiots, SWT.NONE);
		lblCpfCnpjRespCiot.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCpfCnpjRespCiot, true, true);
		lblCpfCnpjRespCiot.setText("CPF/CNPJ");

		txtCpfCnpjRespCiot = new Text(compositeInfCiots, SWT.BORDER);
		GridData gdTxtCpfCnpjRespCiot = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCpfCnpjRespCiot.widthHint = 110;
		txtCpfCnpjRespCiot.setLayoutData(gdTxtCpfCnpjRespCiot);
		txtCpfCnpjRespCiot.setToolTipText("Informe o CPF ou CNPJ responsável pela geração do CIOT (obrigatório)");
		formToolkit.adapt(txtCpfCnpjRespCiot, true, true);

		btnAdicionarCiot = new Button(compositeInfCiots, SWT.NONE);
		btnAdicionarCiot.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The view model checks and adds the CIOT from the raw texts. On a non-OK status
				// the fields keep what was typed, so it can be corrected.
				if (!viewModel.adicionarCiot(txtCiot.getText(), txtCpfCnpjRespCiot.getText()).isOK()) {
					return;
				}
				updateDataBind();

				// These fields are not bound, so clearing them does not touch the model; they are
				// emptied only after a successful add.
				txtCpfCnpjRespCiot.setText("");
				txtCiot.setText("");
			}
		});
		btnAdicionarCiot.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		btnAdicionarCiot.setAlignment(SWT.RIGHT);
		formToolkit.adapt(btnAdicionarCiot, true, true);
		btnAdicionarCiot.setText("Adicionar CIOT");

		// The table input is the modal's contasFrete list, set in initDataBinding.
		tvCiots = new TableViewer(compositeInfCiots, SWT.BORDER | SWT.FULL_SELECTION);
		tvCiots.setContentProvider(ArrayContentProvider.getInstance());
		tableCiots = tvCiots.getTable();
		tableCiots.setLinesVisible(true);
		tableCiots.setHeaderVisible(true);
		tableCiots.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		formToolkit.paintBordersFor(tableCiots);

		TableViewerColumn tvcCiot = new TableViewerColumn(tvCiots, SWT.NONE);
		tvcCiot.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				InformacoesCiotMdfe ciot = (InformacoesCiotMdfe) element;
				return ciot.getCiot();
			}
		});
		TableColumn tblclmnCiot = tvcCiot.getColumn();
		tblclmnCiot.setResizable(true);
		tblclmnCiot.setMoveable(true);
		tblclmnCiot.setWidth(120);
		tblclmnCiot.setText("CIOT");

		TableViewerColumn tvcCpfCnpjRespCiot = new TableViewerColumn(tvCiots, SWT.NONE);
		tvcCpfCnpjRespCiot.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				InformacoesCiotMdfe ciot = (InformacoesCiotMdfe) element;
				// The CPF/CNPJ is shown through the formatter, not as stored.
				return FormatterHelper.formatarCpfCnpj(ciot.getCpfCnpj());
			}
		});
		TableColumn tblclmnCpfCnpjRespCiot = tvcCpfCnpjRespCiot.getColumn();
		tblclmnCpfCnpjRespCiot.setResizable(true);
		tblclmnCpfCnpjRespCiot.setMoveable(true);
		tblclmnCpfCnpjRespCiot.setWidth(160);
		tblclmnCpfCnpjRespCiot.setText("CPF/CNPJ do responsável");

		Menu menuCiots = new Menu(tableCiots);
		tableCiots.setMenu(menuCiots);

		MenuItem mntmRemoverCiot = new MenuItem(menuCiots, SWT.NONE);
		mntmRemoverCiot.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				InformacoesCiotMdfe ciot = (InformacoesCiotMdfe) SelectionHelper.getObject(tvCiots.getSelection());
				// The selected CIOT leaves through the modal's removeCiot.
				viewModel.getManifesto().getModalRodoviario().removeCiot(ciot);
				updateDataBind();
			}
		});
		mntmRemoverCiot.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverCiot.setText("Remover");

		// ABA CONTRATANTES
		TabItem tbtmContratantes = new TabItem(tabReboqueVale, SWT.NONE);
		tbtmContratantes.setImage(ImageCache.getImage("fornecedor/fornecedor16.png"));
		tbtmContratantes.setText("Contratantes");

		Composite compositeContratantes = new Composite(tabReboqueVale, SWT.NONE);
		tbtmContratantes.setControl(compositeContratantes);
		formToolkit.paintBordersFor(compositeContratantes);
		compositeContratantes.setLayout(new GridLayout(1, false));

		Section sctnInfContratantes = formToolkit.createSection(compositeContratantes, Section.TITLE_BAR);
		sctnInfContratantes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnInfContratantes);
		sctnInfContratantes.setText("Informações dos contratantes do serviço de transporte");

		Composite compositeInfContrantes = formToolkit.createComposite(sctnInfContratantes, SWT.NONE);
		formToolkit.paintBordersFor(compositeInfContrantes);
		sctnInfContratantes.setClient(compositeInfContrantes);
		compositeInfContrantes.setLayout(new GridLayout(5, false));

		Label lblCpfcnpjContratante = new Label(compositeInfContrantes, SWT.NONE);
		lblCpfcnpjContratante.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCpfcnpjContratante, true, true);
		lblCpfcnpjContratante.setText("CPF/CNPJ");

		txtCpfCnpjContratante = new Text(compositeInfContrantes, SWT.BORDER);
		GridData gdTxtCpfCnpjContratante = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCpfCnpjContratante.widthHint = 110;
		txtCpfCnpjContratante.setLayoutData(gdTxtCpfCnpjContratante);
		txtCpfCnpjContratante.setToolTipText("Informe o CPF ou CNPJ do contratante do serviço de transporte (obrigatório)");
		formToolkit.adapt(txtCpfCnpjContratante, true, true);

		Label lblNomeContratante = new Label(compositeInfContrantes, SWT.NONE);
		lblNomeContratante.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNomeContratante, true, true);
		lblNomeContratante.setText("Nome");

		txtNomeContratante = new Text(compositeInfContrantes, SWT.BORDER);
		GridData gdTxtNomeContratante = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNomeContratante.widthHint = 110;
		txtNomeContratante.setLayoutData(gdTxtNomeContratante);
		txtNomeContratante.setToolTipText("Informe o nome do contratante do serviço de transporte (opcional)");
		formToolkit.adapt(txtNomeContratante, true, true);

		btnAdicionarContratante = new Button(compositeInfContrantes, SWT.NONE);
		btnAdicionarContratante.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same pattern as the CIOT add: the view model validates and adds, a non-OK status
				// keeps the typed texts, and success clears them.
				if (!viewModel.adicionarContratante(txtCpfCnpjContratante.getText(), txtNomeContratante.getText()).isOK()) {
					return;
				}
				updateDataBind();

				txtCpfCnpjContratante.setText("");
				txtNomeContratante.setText("");
			}
		});
		btnAdicionarContratante.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		btnAdicionarContratante.setAlignment(SWT.RIGHT);
		formToolkit.adapt(btnAdicionarContratante, true, true);
		btnAdicionarContratante.setText("Adicionar Contratante");

		tvContratantes = new TableViewer(compositeInfContrantes, SWT.BORDER | SWT.FULL_SELECTION);
		tvContratantes.setContentProvider(ArrayContentProvider.getInstance());
		tableContratantes = tvContratantes.getTable();
		tableContratantes.setLinesVisible(true);
		tableContratantes.setHeaderVisible(true);
		tableContratantes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		formToolkit.paintBordersFor(tableContratantes);

		TableViewerColumn tvcCpfCnpjContratante = new TableViewerColumn(tvContratantes, SWT.NONE);
		tvcCpfCnpjContratante.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				InformacoesContratanteMdfe contratante = (InformacoesContratanteMdfe) element;
				return FormatterHelper.formatarCpfCnpj(contratante.getCpfCnpj());
			}
		});
		TableColumn tblclmnCpfCnpjContratante = tvcCpfCnpjContratante.getColumn();
		tblclmnCpfCnpjContratante.setResizable(true);
		tblclmnCpfCnpjContratante.setMoveable(true);
		tblclmnCpfCnpjContratante.setWidth(160);
		tblclmnCpfCnpjContratante.setText("CPF/CNPJ do contratante");

		TableViewerColumn tvcNomeContratante = new TableViewerColumn(tvContratantes, SWT.NONE);
		tvcNomeContratante.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				InformacoesContratanteMdfe contratante = (InformacoesContratanteMdfe) element;
				// The name is optional, so a null name shows as an empty cell.
				return contratante.getNome() != null ? contratante.getNome() : "";
			}
		});
		TableColumn tblclmnNomeContratante = tvcNomeContratante.getColumn();
		tblclmnNomeContratante.setResizable(true);
		tblclmnNomeContratante.setMoveable(true);
		tblclmnNomeContratante.setWidth(160);
		tblclmnNomeContratante.setText("Nome do contratante");

		Menu menuContratante = new Menu(tableContratantes);
		tableContratantes.setMenu(menuContratante);

		MenuItem mntmRemoverContratante = new MenuItem(menuContratante, SWT.NONE);
		mntmRemoverContratante.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				InformacoesContratanteMdfe contratante = (InformacoesContratanteMdfe) SelectionHelper.getObject(tvContratantes.getSelection());
				// The selected party leaves through the modal's removeContratante.
				viewModel.getManifesto().getModalRodoviario().removeContratante(contratante);
				updateDataBind();
			}
		});
		mntmRemoverContratante.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverContratante.setText("Remover");

		// Vale-pedágio tab; initDataBinding sets its input only while this tab item is not
		// disposed.
		tbtmValesPedagios = new TabItem(tabReboqueVale, SWT.NONE);
		tbtmValesPedagios.setImage(ResourceManager.getPluginImage("manifesto/valePedagio.png"));
		tbtmValesPedagios.setText("Vale-pedágio");

		Composite compositeValePedagio = new Composite(tabReboqueVale, SWT.NONE);
		tbtmValesPedagios.setControl(compositeValePedagio);
		formToolkit.paintBordersFor(compositeValePedagio);
		compositeValePedagio.setLayout(new GridLayout(1, false));

		Section sctnInfVales = formToolkit.createSection(compositeValePedagio, Section.TITLE_BAR);
		sctnInfVales.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnInfVales);
		sctnInfVales.setText("Informações dos vales-pedágios");

		Composite compositeInfVales = formToolkit.createComposite(sctnInfVales, SWT.NONE);
		formToolkit.paintBordersFor(compositeInfSeguros);
		sctnInfVales.setClient(compositeInfVales);
		compositeInfVales.setLayout(new GridLayout(3, false));

		btnAdicionarVale = formToolkit.createButton(compositeInfVales, "Adicionar vale", SWT.NONE);

		btnAdicionarVale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// On OK the vale is linked back to the road modal before being added. The category
				// combo is then enabled, because salvarRegistro requires a category once any vale
				// exists.
				ValePedagioDialog valeDialog = new ValePedagioDialog();
				if (valeDialog.open() == Dialog.OK) {
					ValePedagio valePedagio = valeDialog.getVale();
					valePedagio.setModalRodoviarioMDFe(viewModel.getManifesto().getModalRodoviario());
					viewModel.getManifesto().getModalRodoviario().addValePedagio(valePedagio);
					
					comboCategoria.setEnabled(true);
				}
				updateDataBind();
			}
		});
		btnAdicionarVale.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		// Enabled from the editable flag once, at build time; this button is not among the widgets
		// in initDataBindingsEnable.
		btnAdicionarVale.setEnabled(viewModel.getManifesto().isManifestoEditable());

		Label lblCategoria = new Label(compositeInfVales, SWT.NONE);
		lblCategoria.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCategoria.setText("Categoria de combinação veicular");
		formToolkit.adapt(lblCategoria, true, true);

		// The combination category is bound to modalRodoviario.categCombVeic by single selection.
		cvCategoria = new ComboViewer(compositeInfVales, SWT.READ_ONLY);
		cvCategoria.setContentProvider(ArrayContentProvider.getInstance());
		cvCategoria.setInput(CategoriaCombinacaoVeicularEnum.values());
		cvCategoria.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((CategoriaCombinacaoVeicularEnum) element).getDescricao();
			}
		});
		comboCategoria = cvCategoria.getCombo();
		GridData gd_comboCategoria = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_comboCategoria.widthHint = 263;
		comboCategoria.setLayoutData(gd_comboCategoria);
		formToolkit.paintBordersFor(comboCategoria);

		// Initial state of the category combo: it starts enabled only for a saved (id present),
		// editable manifesto that already has vales. New or locked manifestos start with it
		// disabled, and adding a vale enables it.
		if (viewModel.getManifesto().getId() != null) {
			if (viewModel.getManifesto().isManifestoEditable()) {
				comboCategoria.setEnabled(!viewModel.getManifesto().getModalRodoviario().getValePedagio().isEmpty());
			} else {
				comboCategoria.setEnabled(false);
			}
		} else {
			comboCategoria.setEnabled(false);
		}

		tvVales = new TableViewer(compositeInfVales, SWT.BORDER | SWT.FULL_SELECTION);
		tvVales.setContentProvider(ArrayContentProvider.getInstance());
		tableVales = tvVales.getTable();
		tableVales.setTouchEnabled(true);
		tableVales.setLinesVisible(true);
		tableVales.setHeaderVisible(true);
		tableVales.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.paintBordersFor(tableVales);
		// Like the add button, the table's enabled state is fixed once from the editable flag.
		tableVales.setEnabled(viewModel.getManifesto().isManifestoEditable());

		TableViewerColumn tvcFornecedoraVale = new TableViewerColumn(tvVales, SWT.NONE);
		tvcFornecedoraVale.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ValePedagio valePedagio = (ValePedagio) element;
				// Supplier and payer CNPJs go through the CPF/CNPJ formatter.
				return FormatterHelper.formatarCpfCnpj(valePedagio.getCnpjFornecedora());
			}
		});
		TableColumn tblclmnFornecedoraVale = tvcFornecedoraVale.getColumn();
		tblclmnFornecedoraVale.setMoveable(true);
		tblclmnFornecedoraVale.setWidth(200);
		tblclmnFornecedoraVale.setText("Fornecedor");

		TableViewerColumn tvcResponsavelVale = new TableViewerColumn(tvVales, SWT.NONE);
		tvcResponsavelVale.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ValePedagio valePedagio = (ValePedagio) element;
				return FormatterHelper.formatarCpfCnpj(valePedagio.getCnpjPagamento());
			}
		});
		TableColumn tblclmnResponsavelVale = tvcResponsavelVale.getColumn();
		tblclmnResponsavelVale.setMoveable(true);
		tblclmnResponsavelVale.setWidth(200);
		tblclmnResponsavelVale.setText("Responsável");

		TableViewerColumn tvcNumeroComprovante = new TableViewerColumn(tvVales, SWT.NONE);
		tvcNumeroComprovante.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ValePedagio valePedagio = (ValePedagio) element;
				if (valePedagio.getNumeroComprovante() != null)
					return valePedagio.getNumeroComprovante();
				return "";
			}
		});
		TableColumn tblclmnNumeroComprovante = tvcNumeroComprovante.getColumn();
		tblclmnNumeroComprovante.setMoveable(true);
		tblclmnNumeroComprovante.setWidth(200);
		tblclmnNumeroComprovante.setText("Número Comprovante");

		TableViewerColumn tvcValorVale = new TableViewerColumn(tvVales, SWT.NONE);
		tvcValorVale.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ValePedagio valePedagio = (ValePedagio) element;
				// The value is shown with its plain toString, without a money format.
				return valePedagio.getValorVale().toString();
			}
		});
		TableColumn tblclmnValorVale = tvcValorVale.getColumn();
		tblclmnValorVale.setMoveable(true);
		tblclmnValorVale.setWidth(180);
		tblclmnValorVale.setText("Valor");

		Menu menuVale = new Menu(tableVales);
		tableVales.setMenu(menuVale);

		MenuItem mntmRemoverVale = new MenuItem(menuVale, SWT.NONE);
		mntmRemoverVale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ValePedagio valePedagio = (ValePedagio) SelectionHelper.getObject(tvVales.getSelection());
				// The selected vale leaves through the modal's removeValePedagio.
				viewModel.getManifesto().getModalRodoviario().removeValePedagio(valePedagio);

				updateDataBind();
			}
		});
		mntmRemoverVale.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverVale.setText("Remover");

		// SEÇÃO VIAGEM
		TabItem tbtmViagem = new TabItem(tabFolder, SWT.NONE);
		// Trip tab with four columns: loading place, route states, unloading place and an
		// informative map.
		tbtmViagem.setImage(ResourceManager.getPluginImage("mdfe/map16.png"));
		tbtmViagem.setText("Viagem");

		Composite compositeViagem = new Composite(tabFolder, SWT.NONE);
		tbtmViagem.setControl(compositeViagem);
		formToolkit.paintBordersFor(compositeViagem);
		compositeViagem.setSize(500, 400);
		// Zero spacing and margins let the four sections sit edge to edge.
		GridLayout glCompositeViagem = new GridLayout(4, false);
		glCompositeViagem.verticalSpacing = 0;
		glCompositeViagem.horizontalSpacing = 0;
		glCompositeViagem.marginHeight = 0;
		glCompositeViagem.marginWidth = 0;
		compositeViagem.setLayout(glCompositeViagem);

		// SEÇÃO LOCAL CARREGAMENTO
		Composite compositeLocalCarregamento = new Composite(compositeViagem, SWT.NONE);
		GridData gdCompositeLocalCarregamento = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gdCompositeLocalCarregamento.widthHint = 320;
		compositeLocalCarregamento.setLayoutData(gdCompositeLocalCarregamento);
		formToolkit.adapt(compositeLocalCarregamento);
		formToolkit.paintBordersFor(compositeLocalCarregamento);
		GridLayout glCompositeLocalCarregamento = new GridLayout(1, false);
		compositeLocalCarregamento.setLayout(glCompositeLocalCarregamento);

		Section sctnLocalDeCarregamento = formToolkit.createSection(compositeLocalCarregamento, Section.TITLE_BAR);
		sctnLocalDeCarregamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnLocalDeCarregamento);
		sctnLocalDeCarregamento.setText("Local de carregamento");

		Composite compositeCarregamento = new Composite(sctnLocalDeCarregamento, SWT.NONE);
		compositeCarregamento.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		formToolkit.adapt(compositeCarregamento);
		formToolkit.paintBordersFor(compositeCarregamento);
		sctnLocalDeCarregamento.setClient(compositeCarregamento);
		compositeCarregamento.setLayout(new GridLayout(2, true));

		Group grpUfCarregamento = new Group(compositeCarregamento, SWT.NONE);
		GridData gdCrpUfCarregamento = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdCrpUfCarregamento.widthHint = 188;
		grpUfCarregamento.setLayoutData(gdCrpUfCarregamento);
		grpUfCarregamento.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		grpUfCarregamento.setLayout(new GridLayout(1, false));
		grpUfCarregamento.setText("UF carregamento");
		formToolkit.adapt(grpUfCarregamento);
		formToolkit.paintBordersFor(grpUfCarregamento);

		// The UF combo lists every state loaded once from EstadoService when the tab is built,
		// labelled "name - abbreviation".
		cvUfCarregamento = new ComboViewer(grpUfCarregamento, SWT.READ_ONLY);
		comboUfCarregamento = cvUfCarregamento.getCombo();
		comboUfCarregamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(comboUfCarregamento);
		cvUfCarregamento.setContentProvider(ArrayContentProvider.getInstance());
		cvUfCarregamento.setInput(new EstadoService().findAll());
		cvUfCarregamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				Estado estado = (Estado) element;
				return new StringBuilder().append(estado.getNome()).append(" - ").append(estado.getSigla()).toString();
			}
		});
		comboUfCarregamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Refreshes the municipality autocomplete with the chosen state's municipalities.
				// It reads the UF from the manifesto, so it depends on the selection binding
				// having written the new UF first.
				acMunicipioCarregamento.updateProposals(new MunicipioService().getListaProposal(viewModel.getManifesto().getUfCarregamento()));
			}
		});

		Group grpMunicipios = new Group(compositeCarregamento, SWT.NONE);
		GridData gdGrpMunicipios = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdGrpMunicipios.heightHint = 305;
		grpMunicipios.setLayoutData(gdGrpMunicipios);
		grpMunicipios.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		grpMunicipios.setLayout(new GridLayout(2, false));
		grpMunicipios.setText("Municipios");
		formToolkit.adapt(grpMunicipios);
		formToolkit.paintBordersFor(grpMunicipios);

		txtMunicipioCarregamento = new Text(grpMunicipios, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		txtMunicipioCarregamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtMunicipioCarregamento.setMessage("Informe o Município");
		txtMunicipioCarregamento.setToolTipText("Informe o Município de carregamento ou pressione \"seta para baixo\" para ver todos");
		formToolkit.adapt(txtMunicipioCarregamento, true, true);

		// Accepting a proposal turns the chosen municipality into a loading entry of the
		// manifesto.
		acMunicipioCarregamento = new MunicipioAutoComplete(txtMunicipioCarregamento, new IContentProposalListener() {
			
			@Override
			public void proposalAccepted(IContentProposal proposal) {
				// Proposals read "City - UF"; only the text before the first " - " is used as the
				// city name.
				String[] cidadeEstado = proposal.getContent().split(" - ");

				// The city is matched within the UF chosen in the combo by that state's name, so a
				// UF must be selected first.
				Municipio municipio = new MunicipioService().getByCidadeEstado(cidadeEstado[0], viewModel.getManifesto().getUfCarregamento().getNome());
				// An unknown city leaves the list and the typed text unchanged.
				if (municipio == null)
					return;

				// The service builds the entry for this manifesto and municipality; contains keeps
				// an equal entry from being listed twice.
				MunicipioCarregamento novoMunicipioCarregamento = serviceMunicipioCarregamento.getNovoMunicipioCarregamento(viewModel.getManifesto(), municipio);
				if (!viewModel.getManifesto().getMunicipioCarregamento().contains(novoMunicipioCarregamento)) {
					viewModel.getManifesto().getMunicipioCarregamento().add(novoMunicipioCarregamento);
				}

				updateDataBind();
				// The search field is cleared only after a successful lookup, ready for the next
				// municipality.
				txtMunicipioCarregamento.setText("");
			}
		});

		Composite composite = new Composite(grpMunicipios, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 2));
		composite.setLayout(new GridLayout(1, false));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);

		Button btnUp = new Button(composite, SWT.NONE);
		btnUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MunicipioCarregamento selecao = (MunicipioCarregamento) SelectionHelper.getObject(tvMunicipioCarregamento.getSelection());

				// Sequences are 1-based and the list is kept sorted by them, so sequence n sits at
				// index n-1. The entry with sequence 1 cannot move up.
				if (selecao.getSequencia().compareTo(1L) <= 0)
					return;

				// Index sequence-2 holds the preceding entry: with sequence 3 selected it reads
				// index 1, the entry with sequence 2. The two sequences are swapped, and the sort
				// makes index and sequence agree again.
				MunicipioCarregamento municipioAnterior = viewModel.getManifesto().getMunicipioCarregamento().get(selecao.getSequencia().intValue() - 2);
				// Both old values are captured before either setter runs, so the swap reads the
				// original numbers.
				Long seqAnterior = new Long(municipioAnterior.getSequencia());
				Long seqPosterior = new Long(selecao.getSequencia());

				selecao.setSequencia(seqAnterior);
				municipioAnterior.setSequencia(seqPosterior);

				// Re-sorting by sequence puts the swapped pair back in list order, which the next
				// up or down press relies on.
				Collections.sort(viewModel.getManifesto().getMunicipioCarregamento(), (MunicipioCarregamento o1, MunicipioCarregamento o2) -> o1.getSequencia().compareTo(o2.getSequencia()));
				updateDataBind();
			}
		});
		btnUp.setImage(ImageCache.getImage("funcoes/arrow_up16.png"));
		formToolkit.adapt(btnUp, true, true);

		Button btnDown = new Button(composite, SWT.NONE);
		btnDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MunicipioCarregamento selecao = (MunicipioCarregamento) SelectionHelper.getObject(tvMunicipioCarregamento.getSelection());

				// The last entry (sequence equal to the list size) cannot move down.
				if (selecao.getSequencia().compareTo(Long.valueOf(viewModel.getManifesto().getMunicipioCarregamento().size())) == 0)
					return;

				// Index sequence holds the following entry: with four entries and sequence 2
				// selected, index 2 holds sequence 3, and the two swap to 3 and 2.
				MunicipioCarregamento municipioPosterior = viewModel.getManifesto().getMunicipioCarregamento().get(selecao.getSequencia().intValue());
				Long seqPsterior = new Long(municipioPosterior.getSequencia());
				Long seqAnterior = new Long(selecao.getSequencia());

				selecao.setSequencia(seqPsterior);
				municipioPosterior.setSequencia(seqAnterior);

				Collections.sort(viewModel.getManifesto().getMunicipioCarregamento(), new Comparator<MunicipioCarregamento>() {
					public int compare(MunicipioCarregamento o1, MunicipioCarregamento o2) {
						return o1.getSequencia().compareTo(o2.getSequencia());
					}
				});

				updateDataBind();
			}
		});

		btnDown.setImage(ImageCache.getImage("funcoes/arrow_down16.png"));
		formToolkit.adapt(btnDown, true, true);

		// Its input is the manifesto's municipioCarregamento list, set on each rebind with an
		// observable list content provider.
		tvMunicipioCarregamento = new TableViewer(grpMunicipios, SWT.BORDER | SWT.FULL_SELECTION);
		table = tvMunicipioCarregamento.getTable();
		GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTable.heightHint = 239;
		gdTable.widthHint = 205;
		table.setLayoutData(gdTable);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		formToolkit.paintBordersFor(table);

		TableViewerColumn tvcSeqCarregamento = new TableViewerColumn(tvMunicipioCarregamento, SWT.NONE);
		tvcSeqCarregamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				MunicipioCarregamento municipio = (MunicipioCarregamento) element;
				// An entry without a sequence shows an empty number cell.
				if (municipio.getSequencia() != null) {
					return municipio.getSequencia().toString();
				}
				return "";
			}
		});
		TableColumn tblclmnSeqCarregamento = tvcSeqCarregamento.getColumn();
		tblclmnSeqCarregamento.setWidth(35);
		tblclmnSeqCarregamento.setText("N°");

		TableViewerColumn tvcUfCarregamento = new TableViewerColumn(tvMunicipioCarregamento, SWT.NONE);
		tvcUfCarregamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				MunicipioCarregamento municipio = (MunicipioCarregamento) element;
				if (municipio.getMunicipio() != null) {
					return municipio.getMunicipio().getEstado().getSigla();
				}
				return "";
			}
		});
		TableColumn tblclmnUfCarregamento = tvcUfCarregamento.getColumn();
		tblclmnUfCarregamento.setWidth(33);
		tblclmnUfCarregamento.setText("UF");

		TableViewerColumn tvcMunicipioCarregamento = new TableViewerColumn(tvMunicipioCarregamento, SWT.NONE);
		tvcMunicipioCarregamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				MunicipioCarregamento municipio = (MunicipioCarregamento) element;
				if (municipio.getMunicipio() != null) {
					return municipio.getMunicipio().getNome();
				}
				return "";
			}
		});
		TableColumn tblclmnMunicipio = tvcMunicipioCarregamento.getColumn();
		tblclmnMunicipio.setWidth(160);
		tblclmnMunicipio.setText("Municipio");

		// MENU MUNICÍPIO DE CARREGAMENTO
		Menu menuMunicipioCarreg = new Menu(table);
		table.setMenu(menuMunicipioCarreg);

		MenuItem mntmRemoverMunicipioCarreg = new MenuItem(menuMunicipioCarreg, SWT.NONE);
		mntmRemoverMunicipioCarreg.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MunicipioCarregamento municipio = (MunicipioCarregamento) SelectionHelper.getObject(tvMunicipioCarregamento.getSelection());				
				// Only the selected entry leaves the list; the other entries keep their sequence
				// numbers.
				viewModel.getManifesto().getMunicipioCarregamento().remove(municipio);

				updateDataBind();
			}
		});
		mntmRemoverMunicipioCarreg.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverMunicipioCarreg.setText("Remover");

		// SEÇÃO ESTADOS DE PERCURSO

		Composite compositeEstadosPercurso = new Composite(compositeViagem, SWT.NONE);
		GridData gdCompositeEstadosPercurso = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gdCompositeEstadosPercurso.widthHint = 320;
		compositeEstadosPercurso.setLayoutData(gdCompositeEstadosPercurso);
		formToolkit.adapt(compositeEstadosPercurso);
		formToolkit.paintBordersFor(compositeEstadosPercurso);
		GridLayout glCompositeEstadosPercurso = new GridLayout(1, false);
		compositeEstadosPercurso.setLayout(glCompositeEstadosPercurso);

		Section sctnUfsPercurso = formToolkit.createSection(compositeEstadosPercurso, Section.TITLE_BAR);
		sctnUfsPercurso.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnUfsPercurso);
		sctnUfsPercurso.setText("UF's do percurso");

		Composite compositePercurso = new Composite(sctnUfsPercurso, SWT.NONE);
		formToolkit.adapt(compositePercurso);
		formToolkit.paintBordersFor(compositePercurso);
		sctnUfsPercurso.setClient(compositePercurso);
		compositePercurso.setLayout(new GridLayout(2, false));

		Group grpEstados = new Group(compositePercurso, SWT.NONE);
		grpEstados.setLayout(new GridLayout(2, false));

		GridData gdGrpEstados = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdGrpEstados.heightHint = 339;
		grpEstados.setLayoutData(gdGrpEstados);
		grpEstados.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD));
		grpEstados.setText("Estados");
		formToolkit.adapt(grpEstados);
		formToolkit.paintBordersFor(grpEstados);

		// Search field whose autocomplete proposes the state names from EstadoService.
		this.txtEstadoPercurso = new Text(grpEstados, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		this.txtEstadoPercurso.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		this.txtEstadoPercurso.setMessage("Informe o Estado");
		this.txtEstadoPercurso.setToolTipText("Informe o Estado do percurso ou pressione \"seta para baixo\" para ver todos");
		formToolkit.adapt(this.txtEstadoPercurso, true, true);

		new SimpleAutoComplete(this.txtEstadoPercurso, new EstadoService().getListEstado(), new IContentProposalListener() {
			@Override
			public void proposalAccepted(IContentProposal proposal) {
				// The accepted name is shown, then looked up as a state; an unknown name returns
				// and leaves the text in place.
				String user = proposal.getContent();
				txtEstadoPercurso.setText(user);

				Estado estado = new EstadoService().findByEstado(user);

				if (estado == null)
					return;

				// The service builds the route entry for this manifesto and state, and addPercurso
				// appends it.
				PercursoManifesto percurso = servicePerursoManifesto.getNovoPercursoManifesto(viewModel.getManifesto(), estado);
				viewModel.getManifesto().addPercurso(percurso);

				updateDataBind();
				// The field is emptied after the add, ready for the next state.
				txtEstadoPercurso.setText("");
			}
		});

		this.tvUfPercurso = new TableViewer(grpEstados, SWT.BORDER | SWT.FULL_SELECTION);
		tableUfPercurso = tvUfPercurso.getTable();
		tableUfPercurso.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tableUfPercurso.setLinesVisible(true);
		tableUfPercurso.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableUfPercurso);

		TableViewerColumn tvcSeqEstados = new TableViewerColumn(tvUfPercurso, SWT.NONE);
		tvcSeqEstados.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				PercursoManifesto percurso = (PercursoManifesto) element;
				// Null-safe labels: a missing entry or sequence shows an empty cell.
				if (percurso != null && percurso.getSequencia() != null) {
					return percurso.getSequencia().toString();
				}
				return "";
			}
		});
		TableColumn tblclmnSeqEstados = tvcSeqEstados.getColumn();
		tblclmnSeqEstados.setWidth(35);
		tblclmnSeqEstados.setText("N°");

		TableViewerColumn tvcUfPercurso = new TableViewerColumn(tvUfPercurso, SWT.NONE);
		tvcUfPercurso.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				PercursoManifesto percurso = (PercursoManifesto) element;
				if (percurso != null && percurso.getEstadoPercorrido() != null) {
					return percurso.getEstadoPercorrido().getSigla();
				}
				return "";
			}
		});
		TableColumn tblclmnUfPercurso = tvcUfPercurso.getColumn();
		tblclmnUfPercurso.setWidth(33);
		tblclmnUfPercurso.setText("UF");

		TableViewerColumn tvcEstadoPercurso = new TableViewerColumn(tvUfPercurso, SWT.NONE);
		tvcEstadoPercurso.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				PercursoManifesto percurso = (PercursoManifesto) element;
				if (percurso != null && percurso.getEstadoPercorrido() != null) {
					return percurso.getEstadoPercorrido().getNome();
				}
				return "";
			}
		});
		TableColumn tblclmnEstadoPercurso = tvcEstadoPercurso.getColumn();
		tblclmnEstadoPercurso.setWidth(160);
		tblclmnEstadoPercurso.setText("Estado");

		// MENU UF's DO PERCURSO
		Menu menuPercurso = new Menu(tableUfPercurso);
		tableUfPercurso.setMenu(menuPercurso);

		MenuItem mntmRemoverPercurso = new MenuItem(menuPercurso, SWT.NONE);
		mntmRemoverPercurso.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PercursoManifesto percursoManifesto = (PercursoManifesto) SelectionHelper.getObject(tvUfPercurso.getSelection());
				// The selected route state leaves through the manifesto's removePercurso.
				viewModel.getManifesto().removePercurso(percursoManifesto);

				updateDataBind();
			}
		});
		mntmRemoverPercurso.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverPercurso.setText("Remover");

		Composite compositeUfPercurso = new Composite(grpEstados, SWT.NONE);
		compositeUfPercurso.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		formToolkit.adapt(compositeUfPercurso);
		formToolkit.paintBordersFor(compositeUfPercurso);
		compositeUfPercurso.setLayout(new GridLayout(1, false));

		Button btnUppercurso = new Button(compositeUfPercurso, SWT.NONE);
		btnUppercurso.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PercursoManifesto selecao = (PercursoManifesto) SelectionHelper.getObject(tvUfPercurso.getSelection());

				// Same 1-based index arithmetic as the loading municipalities, applied to
				// percursoManifesto. A missing selection or sequence 1 returns early.
				if (selecao == null || selecao.getSequencia().compareTo(1L) <= 0)
					return;

				PercursoManifesto percusroAnterior = viewModel.getManifesto().getPercursoManifesto().get(selecao.getSequencia().intValue() - 2);
				Long seqAnterior = new Long(percusroAnterior.getSequencia());
				Long seqPosterior = new Long(selecao.getSequencia());

				selecao.setSequencia(seqAnterior);
				percusroAnterior.setSequencia(seqPosterior);

				Collections.sort(viewModel.getManifesto().getPercursoManifesto(), new Comparator<PercursoManifesto>() {
					public int compare(PercursoManifesto o1, PercursoManifesto o2) {
						return o1.getSequencia().compareTo(o2.getSequencia());
					}
				});

				updateDataBind();
			}
		});
		btnUppercurso.setImage(ImageCache.getImage("funcoes/arrow_up16.png"));
		formToolkit.adapt(btnUppercurso, true, true);

		Button btnDownPercusro = new Button(compositeUfPercurso, SWT.NONE);
		btnDownPercusro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PercursoManifesto selecao = (PercursoManifesto) SelectionHelper.getObject(tvUfPercurso.getSelection());
				// An entry whose sequence equals the list size is last and cannot move down.
				if (selecao.getSequencia().compareTo(Long.valueOf(viewModel.getManifesto().getPercursoManifesto().size())) == 0)
					return;

				PercursoManifesto percursoPosterior = viewModel.getManifesto().getPercursoManifesto().get(selecao.getSequencia().intValue());
				Long seqPsterior = new Long(percursoPosterior.getSequencia());
				Long seqAnterior = new Long(selecao.getSequencia());

				selecao.setSequencia(seqPsterior);
				percursoPosterior.setSequencia(seqAnterior);

				Collections.sort(viewModel.getManifesto().getPercursoManifesto(), new Comparator<PercursoManifesto>() {
					public int compare(PercursoManifesto o1, PercursoManifesto o2) {
						return o1.getSequencia().compareTo(o2.getSequencia());
					}
				});
				updateDataBind();
			}
		});
		btnDownPercusro.setImage(ImageCache.getImage("funcoes/arrow_down16.png"));
		formToolkit.adapt(btnDownPercusro, true, true);

		// SEÇÃO LOCAL DE DESCARREGAMENTO
		Composite compositeLocalDesc = new Composite(compositeViagem, SWT.NONE);
		compositeLocalDesc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		formToolkit.adapt(compositeLocalDesc);
		formToolkit.paintBordersFor(compositeLocalDesc);
		GridLayout glCompositeLocalDesc = new GridLayout(1, false);
		compositeLocalDesc.setLayout(glCompositeLocalDesc);

		Section sctnLocalDeDescarregamento = formToolkit.createSection(compositeLocalDesc, Section.TITLE_BAR);
		sctnLocalDeDescarregamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnLocalDeDescarregamento);
		sctnLocalDeDescarregamento.setText("Local de descarregamento");

		Composite compositeDescarregamento = new Composite(sctnLocalDeDescarregamento, SWT.NONE);
		formToolkit.adapt(compositeDescarregamento);
		formToolkit.paintBordersFor(compositeDescarregamento);
		sctnLocalDeDescarregamento.setClient(compositeDescarregamento);
		compositeDescarregamento.setLayout(new GridLayout(2, false));

		Group groupDescarregamento = new Group(compositeDescarregamento, SWT.NONE);
		groupDescarregamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		groupDescarregamento.setText("UF descarregamento");
		groupDescarregamento.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(groupDescarregamento);
		formToolkit.paintBordersFor(groupDescarregamento);
		groupDescarregamento.setLayout(new GridLayout(1, false));

		cvUfDescarregamento = new ComboViewer(groupDescarregamento, SWT.READ_ONLY);
		comboUfDescarregamento = cvUfDescarregamento.getCombo();
		comboUfDescarregamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboUfDescarregamento);
		cvUfDescarregamento.setContentProvider(ArrayContentProvider.getInstance());
		cvUfDescarregamento.setInput(new EstadoService().findAll());
		cvUfDescarregamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				Estado estado = (Estado) element;
				return new StringBuilder().append(estado.getNome()).append(" - ").append(estado.getSigla()).toString();
			}
		});
		// Refreshes the unloading autocomplete from the UF the selection binding has written into
		// ufDescarregamento.
		comboUfDescarregamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acMunicipioDescarregamento.updateProposals(new MunicipioService().getListaProposal(viewModel.getManifesto().getUfDescarregamento()));
			}
		});

		Group grpMunicipiosDescarregamento = new Group(compositeDescarregamento, SWT.NONE);
		grpMunicipiosDescarregamento.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		grpMunicipiosDescarregamento.setLayout(new GridLayout(2, false));
		grpMunicipiosDescarregamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		grpMunicipiosDescarregamento.setText("Municipios");
		formToolkit.adapt(grpMunicipiosDescarregamento);
		formToolkit.paintBordersFor(grpMunicipiosDescarregamento);

		txtMunicipioDescarregamento = new Text(grpMunicipiosDescarregamento, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		txtMunicipioDescarregamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtMunicipioDescarregamento.setMessage("Informe o Município");
		txtMunicipioDescarregamento.setToolTipText("Informe o Município de descarregamento ou pressione \"seta para baixo\" para ver todos");
		formToolkit.adapt(txtMunicipioDescarregamento, true, true);
		
		acMunicipioDescarregamento = new MunicipioAutoComplete(txtMunicipioDescarregamento, new IContentProposalListener() {
			
			@Override
			public void proposalAccepted(IContentProposal proposal) {

				// Same "City - UF" parsing as for loading: the city is the text before the first "
				// - ", matched within the chosen unloading UF.
				String[] cidadeEstado = proposal.getContent().split(" - ");

				Municipio municipio = new MunicipioService().getByCidadeEstado(cidadeEstado[0], viewModel.getManifesto().getUfDescarregamento().getNome());
				if (municipio == null)
					return;

				// Unloading municipalities live in the manifesto's documentosFiscais, not on the
				// manifesto itself. The service receives the municipality, that container and the
				// manifesto.
				MunicipioDescarregamento municipioDescarregamento = serviceMunicipioDescarregamento.getNovoMunicipioDescarregamento(municipio, viewModel.getManifesto().getDocumentosFiscais(), viewModel.getManifesto());
				if (!viewModel.getManifesto().getDocumentosFiscais().getMunicipioDescarregamento().contains(municipioDescarregamento)) {
					viewModel.getManifesto().getDocumentosFiscais().getMunicipioDescarregamento().add(municipioDescarregamento);
				}

				updateDataBind();
				txtMunicipioDescarregamento.setText("");
			}
		});

		Composite compositeMunicipioDesc = new Composite(grpMunicipiosDescarregamento, SWT.NONE);
		compositeMunicipioDesc.setLayout(new GridLayout(1, false));
		compositeMunicipioDesc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		formToolkit.adapt(compositeMunicipioDesc);
		formToolkit.paintBordersFor(compositeMunicipioDesc);

		// MOVER MUNÍCIPIO DESCARREGAMENTO
		Button btnUpDescarregamento = new Button(compositeMunicipioDesc, SWT.NONE);
		btnUpDescarregamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MunicipioDescarregamento selecao = (MunicipioDescarregamento) SelectionHelper.getObject(tvMunicipiosDescarregamento.getSelection());

				// Same 1-based swap as the other ordered lists, applied to
				// documentosFiscais.municipioDescarregamento.
				if (selecao == null || selecao.getSequencia().compareTo(1L) <= 0)
					return;

				MunicipioDescarregamento municipioAnterior = viewModel.getManifesto().getDocumentosFiscais().getMunicipioDescarregamento().get(selecao.getSequencia().intValue() - 2);
				Long seqAnterior = new Long(municipioAnterior.getSequencia());
				Long seqPosterior = new Long(selecao.getSequencia());

				selecao.setSequencia(seqAnterior);
				municipioAnterior.setSequencia(seqPosterior);

				Collections.sort(viewModel.getManifesto().getDocumentosFiscais().getMunicipioDescarregamento(), new Comparator<MunicipioDescarregamento>() {
					public int compare(MunicipioDescarregamento o1, MunicipioDescarregamento o2) {
						return o1.getSequencia().compareTo(o2.getSequencia());
					}
				});
				updateDataBind();
			}
		});
		formToolkit.adapt(btnUpDescarregamento, true, true);
		btnUpDescarregamento.setImage(ImageCache.getImage("funcoes/arrow_up16.png"));

		Button btnDownDescarregamento = new Button(compositeMunicipioDesc, SWT.NONE);
		btnDownDescarregamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MunicipioDescarregamento selecao = (MunicipioDescarregamento) SelectionHelper.getObject(tvMunicipiosDescarregamento.getSelection());
				// The entry whose sequence equals the list size is last and stays put.
				if (selecao.getSequencia().compareTo(Long.valueOf(viewModel.getManifesto().getDocumentosFiscais().getMunicipioDescarregamento().size())) == 0)
					return;

				MunicipioDescarregamento municipioPosterior = viewModel.getManifesto().getDocumentosFiscais().getMunicipioDescarregamento().get(selecao.getSequencia().intValue());
				Long seqPsterior = new Long(municipioPosterior.getSequencia());
				Long seqAnterior = new Long(selecao.getSequencia());

				selecao.setSequencia(seqPsterior);
				municipioPosterior.setSequencia(seqAnterior);

				Collections.sort(viewModel.getManifesto().getDocumentosFiscais().getMunicipioDescarregamento(), new Comparator<MunicipioDescarregamento>() {
					public int compare(MunicipioDescarregamento o1, MunicipioDescarregamento o2) {
						return o1.getSequencia().compareTo(o2.getSequencia());
					}
				});
				updateDataBind();
			}
		});

		formToolkit.adapt(btnDownDescarregamento, true, true);
		btnDownDescarregamento.setImage(ImageCache.getImage("funcoes/arrow_down16.png"));

		// Its input is the same municipioDescarregamento list that the documents tab shows, so
		// both tables reflect one list.
		tvMunicipiosDescarregamento = new TableViewer(grpMunicipiosDescarregamento, SWT.BORDER | SWT.FULL_SELECTION);
		tableMunicipiosDescarregamento = tvMunicipiosDescarregamento.getTable();
		tableMunicipiosDescarregamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tableMunicipiosDescarregamento.setLinesVisible(true);
		tableMunicipiosDescarregamento.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableMunicipiosDescarregamento);

		TableViewerColumn tvcSeqDescarregamento = new TableViewerColumn(tvMunicipiosDescarregamento, SWT.NONE);
		tvcSeqDescarregamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				MunicipioDescarregamento municipio = (MunicipioDescarregamento) element;
				if (municipio.getSequencia() != null) {
					return municipio.getSequencia().toString();
				}
				return "";
			}
		});
		TableColumn tblclmnSeqDescarregamento = tvcSeqDescarregamento.getColumn();
		tblclmnSeqDescarregamento.setWidth(35);
		tblclmnSeqDescarregamento.setText("N°");

		TableViewerColumn tvcUFDescarregamento = new TableViewerColumn(tvMunicipiosDescarregamento, SWT.NONE);
		tvcUFDescarregamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				MunicipioDescarregamento municipio = (MunicipioDescarregamento) element;
				if (municipio.getMunicipio() != null) {
					return municipio.getMunicipio().getEstado().getSigla();
				}
				return "";
			}
		});
		TableColumn tableColumnUFDescarregamento = tvcUFDescarregamento.getColumn();
		tableColumnUFDescarregamento.setWidth(33);
		tableColumnUFDescarregamento.setText("UF");

		TableViewerColumn tvcMunicipioDescarregamento = new TableViewerColumn(tvMunicipiosDescarregamento, SWT.NONE);
		tvcMunicipioDescarregamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				MunicipioDescarregamento municipio = (MunicipioDescarregamento) element;
				if (municipio.getMunicipio() != null) {
					return municipio.getMunicipio().getNome();
				}
				return "";
			}
		});
		TableColumn tableColumnMunicipioDesc = tvcMunicipioDescarregamento.getColumn();
		tableColumnMunicipioDesc.setWidth(160);
		tableColumnMunicipioDesc.setText("Municipio");

		// MENU MUNICIPIO DESCARREGAMENTO
		Menu menuMunicipioDesc = new Menu(tableMunicipiosDescarregamento);
		tableMunicipiosDescarregamento.setMenu(menuMunicipioDesc);

		MenuItem mntmRemoverMunicipioDescarregamento = new MenuItem(menuMunicipioDesc, SWT.NONE);
		mntmRemoverMunicipioDescarregamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A municipality without documents is removed at once.
				MunicipioDescarregamento municipioDescarregamento = (MunicipioDescarregamento) SelectionHelper.getObject(tvMunicipiosDescarregamento.getSelection());
				if (municipioDescarregamento.getDocumentoFiscalManifesto().isEmpty()) {
					viewModel.getManifesto().getDocumentosFiscais().getMunicipioDescarregamento().remove(municipioDescarregamento);
				} else {
					// One with documents needs confirmation. On yes, its documents leave
					// documentosList, its own list is emptied, it is removed and the manifesto
					// totals are recalculated; on no, nothing changes.
					if (MessageHelper.openConfirm("O Município informado possui documentos atrelados!\n"
							+ "Ao remover o município será removido seus respectivos documentos.\n" + "Deseja continuar?")) {
						
						for (DocumentoFiscalManifesto documentoFiscalManifesto : municipioDescarregamento.getDocumentoFiscalManifesto())
							documentosList.remove(documentoFiscalManifesto);

						municipioDescarregamento.getDocumentoFiscalManifesto().clear();
						viewModel.getManifesto().getDocumentosFiscais().getMunicipioDescarregamento().remove(municipioDescarregamento);
						
						// Totals are recalculated only here, because only this branch removed
						// documents.
						viewModel.calculaTotalDocumentosManifesto(viewModel.getManifesto());						
					}
				}

				updateDataBind();
			}
		});
		mntmRemoverMunicipioDescarregamento.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverMunicipioDescarregamento.setText("Remover");

		// SEÇÃO MAPA INFORMATIVO
		Composite compositeMapa = new Composite(compositeViagem, SWT.NONE);
		compositeMapa.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(compositeMapa);
		formToolkit.paintBordersFor(compositeMapa);
		GridLayout glCompositeMapa = new GridLayout(1, false);
		glCompositeMapa.verticalSpacing = 0;
		glCompositeMapa.horizontalSpacing = 0;
		glCompositeMapa.marginHeight = 0;
		glCompositeMapa.marginWidth = 3;
		compositeMapa.setLayout(glCompositeMapa);

		Section sctnMapa = formToolkit.createSection(compositeMapa, Section.TITLE_BAR);
		GridData gd_sctnMapa = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_sctnMapa.heightHint = 44;

		sctnMapa.setLayoutData(gd_sctnMapa);
		formToolkit.paintBordersFor(sctnMapa);
		sctnMapa.setText("Mapa Informativo");

		// Scrolling container for the map. Wheel events from it and from the image label both
		// reach mouseScrolledEvent, so the wheel zooms wherever the pointer is over the map.
		scrolledComposite = new ScrolledComposite(sctnMapa, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseScrolled(MouseEvent e) {
				mouseScrolledEvent(e);
			}
		});
		// Scroll bars appear only when the zoomed image exceeds the visible area.
		scrolledComposite.setAlwaysShowScrollBars(false);
		formToolkit.adapt(scrolledComposite);
		formToolkit.paintBordersFor(scrolledComposite);
		sctnMapa.setClient(scrolledComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		Composite compositeImageMapa = formToolkit.createComposite(scrolledComposite, SWT.NONE);
		formToolkit.paintBordersFor(compositeImageMapa);
		GridLayout glCompositeImageMapa = new GridLayout(1, false);
		glCompositeImageMapa.verticalSpacing = 0;
		glCompositeImageMapa.horizontalSpacing = 0;
		glCompositeImageMapa.marginHeight = 0;
		glCompositeImageMapa.marginWidth = 0;
		compositeImageMapa.setLayout(glCompositeImageMapa);

		lblImageMapa = new Label(compositeImageMapa, SWT.NONE);
		// A click opens the larger map image in its own dialog.
		lblImageMapa.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				ImagemDialog dialog = new ImagemDialog(ShellHelper.getActiveShell(), "Mapa Informativo", ResourceManager.getPluginImage("manifesto/mapa-maior.png"), 650);
				dialog.open();
			}
		});

		// The first image is drawn at defaultSize / 2.5: 120 on narrow shells and 180 on wide
		// ones.
		lblImageMapa.setImage(ImageHelper.getRedrawImagem(mapa, defaultSize / 2.5));
		lblImageMapa.addMouseWheelListener(e -> mouseScrolledEvent(e));

		GridData gdLblImageMapa = new GridData(SWT.CENTER, SWT.FILL, true, true, 1, 1);
		// Same 1400-pixel threshold as defaultSize. redrawComposite replaces this layout data on
		// the first zoom.
		gdLblImageMapa.widthHint = ScreenSizeHelper.getWidthOfShellSize() < 1400 ? 300 : 450;
		gdLblImageMapa.heightHint = 38;
		lblImageMapa.setLayoutData(gdLblImageMapa);
		formToolkit.adapt(lblImageMapa, true, true);
		scrolledComposite.setContent(compositeImageMapa);
		// The minimum size comes from the content, so the scroller knows when to show scroll bars.
		scrolledComposite.setMinSize(compositeImageMapa.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		Composite compositeZoon = new Composite(sctnMapa, SWT.NONE);
		formToolkit.adapt(compositeZoon);
		formToolkit.paintBordersFor(compositeZoon);
		// Zoom buttons sit in the section's title bar as its text client.
		sctnMapa.setTextClient(compositeZoon);
		GridLayout glCompositeZoon = new GridLayout(2, false);
		glCompositeZoon.verticalSpacing = 0;
		glCompositeZoon.horizontalSpacing = 0;
		glCompositeZoon.marginHeight = 0;
		glCompositeZoon.marginWidth = 0;
		compositeZoon.setLayout(glCompositeZoon);

		Button btnZoomIn = new Button(compositeZoon, SWT.NONE);
		btnZoomIn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 0, 1));
		btnZoomIn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Zoom in stops once defaultSize reaches 700. The check runs before the multiply,
				// so the last step can pass 700: from 450 the steps are 495, 544.5, 598.95,
				// 658.85, 724.73, then no more.
				if (defaultSize >= 700)
					return;
				defaultSize *= 1.1;
				// The redraw runs later on the UI queue; the lambda reads defaultSize when it
				// runs, not when it was queued.
				Display.getDefault().asyncExec(() -> {
					lblImageMapa.setImage(ImageHelper.getRedrawImagem(mapa, defaultSize / 2.5));
					redrawComposite(scrolledComposite);
				});
			}
		});
		btnZoomIn.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/zoonIn-13.png"));
		formToolkit.adapt(btnZoomIn, true, true);

		Button btnZoonOut = new Button(compositeZoon, SWT.NONE);
		btnZoonOut.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false, 1, 1));
		btnZoonOut.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Zoom out stops below 300: from 450 the steps are 409.1, 371.9, 338.1, 307.4,
				// 279.4, then no more. The wheel's lower limit in mouseScrolledEvent is 100, so
				// the wheel can shrink further than this button.
				if (defaultSize < 300)
					return;

				defaultSize /= 1.1;
				Display.getDefault().asyncExec(() -> {
					lblImageMapa.setImage(ImageHelper.getRedrawImagem(mapa, defaultSize / 2.5));
					redrawComposite(scrolledComposite);
				});
			}
		});
		btnZoonOut.setImage(ResourceManager.getPluginImage("funcoes/zoonOut-13.png"));
		formToolkit.adapt(btnZoonOut, true, true);
		// FIM SEÇÃO VIAGEM

		// SEÇÃO INFORMAÇÕES DOS DOCUMENTOS
		TabItem tabInformacoesDocumentos = new TabItem(tabFolder, SWT.NONE);
		tabInformacoesDocumentos.setImage(ImageCache.getImage("funcoes/menuImportar.png"));
		tabInformacoesDocumentos.setText("Informações dos Documentos");

		// Document information tab: document entry per unloading municipality, predominant
		// product, the manifesto's document list and full-load CEPs.
		Composite compositeInfDocs = new Composite(tabFolder, SWT.NONE);
		tabInformacoesDocumentos.setControl(compositeInfDocs);
		formToolkit.paintBordersFor(compositeInfDocs);
		compositeInfDocs.setLayout(new GridLayout(2, false));

		Section sctnNewSection = formToolkit.createSection(compositeInfDocs, Section.TITLE_BAR);
		GridData gdSctnNewSection = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdSctnNewSection.minimumHeight = 250;
		sctnNewSection.setLayoutData(gdSctnNewSection);
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setText("Documentos MDF-e (CT-e / NF-e / MDF-e)");

		Composite compositeDocMDFe = new Composite(sctnNewSection, SWT.NONE);
		formToolkit.adapt(compositeDocMDFe);
		formToolkit.paintBordersFor(compositeDocMDFe);
		sctnNewSection.setClient(compositeDocMDFe);
		compositeDocMDFe.setLayout(new GridLayout(5, false));

		// The municipality group spans three rows on the left of the five-column entry area.
		Group grpMunicpios = new Group(compositeDocMDFe, SWT.NONE);
		grpMunicpios.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		grpMunicpios.setLayout(new GridLayout(1, false));
		GridData gd_grpMunicpios = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 3);
		gd_grpMunicpios.widthHint = 416;
		grpMunicpios.setLayoutData(gd_grpMunicpios);
		grpMunicpios.setText("Municípios");
		formToolkit.adapt(grpMunicpios);
		formToolkit.paintBordersFor(grpMunicpios);

		tvMunicipiosInfDoc = new TableViewer(grpMunicpios, SWT.BORDER | SWT.FULL_SELECTION);

		tableMunicipiosInfDoc = tvMunicipiosInfDoc.getTable();
		// Selecting an unloading municipality starts a new document for it.
		tableMunicipiosInfDoc.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MunicipioDescarregamento municipio = (MunicipioDescarregamento) SelectionHelper.getObject(tvMunicipiosInfDoc.getSelection());
				// The key indicator is reset to the invalid icon, because the new document has no
				// key yet.
				alertaChaveAcesso("");
				// createOrUpdateDocumento(null, ...) yields a document for the chosen
				// municipality, and it becomes the current document. The rebind then points the
				// chave, tipo, municipality and unidade bindings at it, and editing is switched
				// on.
				serviceDocumentoFiscal.setDocumentoFiscalManifesto(serviceDocumentoFiscal.createOrUpdateDocumento(null, municipio, viewModel.getManifesto().getDocumentosFiscais()));
				updateDataBind();
				
				editarDocumento(true);
			}
		});

		tableMunicipiosInfDoc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tableMunicipiosInfDoc.setLinesVisible(true);
		tableMunicipiosInfDoc.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableMunicipiosInfDoc);

		TableViewerColumn tvcMunicipioDoc = new TableViewerColumn(tvMunicipiosInfDoc, SWT.NONE);
		TableColumn tblclmnMunicipio1 = tvcMunicipioDoc.getColumn();
		tvcMunicipioDoc.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((MunicipioDescarregamento) element).getMunicipio().getNome();
			}

			@Override
			public Color getForeground(Object element) {
				// A municipality is drawn red while isDocumentosCompletosMunicipio is false, as
				// the italic note below the table explains.
				boolean isDadosCompletos = ((MunicipioDescarregamento) element).isDocumentosCompletosMunicipio();
				if (isDadosCompletos)
					return ResourceManager.getColor(SWT.COLOR_BLACK);

				return ResourceManager.getColor(SWT.COLOR_RED);
			}
		});
		tblclmnMunicipio1.setWidth(280);
		tblclmnMunicipio1.setText("Municipio");

		TableViewerColumn tvcUfMunicipio = new TableViewerColumn(tvMunicipiosInfDoc, SWT.NONE);
		TableColumn tblclmnUf3 = tvcUfMunicipio.getColumn();
		tvcUfMunicipio.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((MunicipioDescarregamento) element).getMunicipio().getEstado().getNome();
			}

			@Override
			public Color getForeground(Object element) {
				boolean isDadosCompletos = ((MunicipioDescarregamento) element).isDocumentosCompletosMunicipio();
				if (isDadosCompletos)
					return ResourceManager.getColor(SWT.COLOR_BLACK);

				return ResourceManager.getColor(SWT.COLOR_RED);
			}
		});
		tblclmnUf3.setWidth(120);
		tblclmnUf3.setText("Estado");

		Label lblMunicpiosEmVermelho = formToolkit.createLabel(grpMunicpios, "*Municípios em vermelho não possuí documentos atrelados", SWT.NONE);
		lblMunicpiosEmVermelho.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));

		Group grpMunicpioSelecionado = new Group(compositeDocMDFe, SWT.NONE);
		grpMunicpioSelecionado.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		grpMunicpioSelecionado.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		grpMunicpioSelecionado.setText("Município selecionado");
		formToolkit.adapt(grpMunicpioSelecionado);
		formToolkit.paintBordersFor(grpMunicpioSelecionado);
		grpMunicpioSelecionado.setLayout(new GridLayout(1, false));

		txtMunicipioSelecionadoDoc = new Text(grpMunicpioSelecionado, SWT.BORDER);
		// Read-only text bound to the current document's municipality label; only its enabled
		// state changes.
		txtMunicipioSelecionadoDoc.setEditable(false);
		txtMunicipioSelecionadoDoc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMunicipioSelecionadoDoc, true, true);

		Group grpChaveAcesso = new Group(compositeDocMDFe, SWT.NONE);
		GridData gdGrpChaveAcesso = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		gdGrpChaveAcesso.widthHint = 208;
		grpChaveAcesso.setLayoutData(gdGrpChaveAcesso);
		grpChaveAcesso.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		grpChaveAcesso.setText("Tipo documento");
		formToolkit.adapt(grpChaveAcesso);
		formToolkit.paintBordersFor(grpChaveAcesso);
		grpChaveAcesso.setLayout(new GridLayout(1, false));

		cvTipoDoc = new ComboViewer(grpChaveAcesso, SWT.READ_ONLY);
		comboTipoDoc = cvTipoDoc.getCombo();
		GridData gdComboTipoDoc = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdComboTipoDoc.widthHint = 172;
		comboTipoDoc.setLayoutData(gdComboTipoDoc);
		formToolkit.paintBordersFor(comboTipoDoc);
		cvTipoDoc.setContentProvider(ArrayContentProvider.getInstance());
		// Only the document types the enum offers for manifestos are listed.
		cvTipoDoc.setInput(TipoDocumentoEnum.getTipoDocumentosManifesto());
		cvTipoDoc.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoDocumentoEnum) element).getDescricao();
			}
		});

		Group grpChaveAcessoDoc = new Group(compositeDocMDFe, SWT.NONE);
		grpChaveAcessoDoc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		grpChaveAcessoDoc.setLayout(new GridLayout(2, false));
		GridData gdGrpChaveAcessoDoc = new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1);
		gdGrpChaveAcessoDoc.widthHint = 319;
		grpChaveAcessoDoc.setLayoutData(gdGrpChaveAcessoDoc);
		grpChaveAcessoDoc.setText("Chave de acesso");
		formToolkit.adapt(grpChaveAcessoDoc);
		formToolkit.paintBordersFor(grpChaveAcessoDoc);

		txtChaveAcesso = new NumberTextField(grpChaveAcessoDoc, SWT.BORDER);
		// After each key the indicator reads the key from the current document, which the Modify
		// binding has already updated from this field.
		txtChaveAcesso.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				alertaChaveAcesso(serviceDocumentoFiscal.getDocumentoFiscalManifesto().getChaveAcesso());
			}
		});
		GridData gdTxtChaveAcesso = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtChaveAcesso.widthHint = 275;
		txtChaveAcesso.setLayoutData(gdTxtChaveAcesso);
		formToolkit.adapt(txtChaveAcesso, true, true);

		// Holds only the check or warning icon set by alertaChaveAcesso.
		labelValidaChave = formToolkit.createLabel(grpChaveAcessoDoc, "", SWT.NONE);
		labelValidaChave.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Group grpUnidadesDeTransporte = new Group(compositeDocMDFe, SWT.NONE);
		grpUnidadesDeTransporte.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		grpUnidadesDeTransporte.setText("Unidades de Transporte");
		grpUnidadesDeTransporte.setLayout(new GridLayout(2, false));
		grpUnidadesDeTransporte.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.adapt(grpUnidadesDeTransporte);
		formToolkit.paintBordersFor(grpUnidadesDeTransporte);

		btnAdicionarUnidadeTransporte = new Button(grpUnidadesDeTransporte, SWT.NONE);
		btnAdicionarUnidadeTransporte.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new transport unit is built for the current document and edited in the dialog;
				// only on OK is it appended to that document's units.
				UnidadeTransporteMDFeDialog utmd = new UnidadeTransporteMDFeDialog(ManifestoEditor.this.serviceUnidadeTransporte.getNovaUnidadeTransporte(serviceDocumentoFiscal.getDocumentoFiscalManifesto()));
				if (utmd.open() == Dialog.OK) {
					ManifestoEditor.this.serviceDocumentoFiscal.getDocumentoFiscalManifesto().getUnidadeTransporte().add(utmd.getUnidadeTrasnporte());
					updateDataBind();
				}
			}
		});
		btnAdicionarUnidadeTransporte.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarUnidadeTransporte, true, true);

		btnRemoverUnidadeTransporte = new Button(grpUnidadesDeTransporte, SWT.NONE);
		btnRemoverUnidadeTransporte.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				UnidadeTransporte unidadeTransporte = (UnidadeTransporte) SelectionHelper.getObject(tvUnidadeTransporte.getSelection());

				// Removes the selected unit only when it belongs to the current document and the
				// user confirms.
				if (unidadeTransporte != null && serviceDocumentoFiscal.getDocumentoFiscalManifesto().getUnidadeTransporte().contains(unidadeTransporte))
					if (MessageHelper.openConfirm("Deseja remover a unidade de transporte selecionada"))
						serviceDocumentoFiscal.getDocumentoFiscalManifesto().getUnidadeTransporte().remove(unidadeTransporte);

				updateDataBind();
			}
		});
		btnRemoverUnidadeTransporte.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnRemoverUnidadeTransporte.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnRemoverUnidadeTransporte, true, true);

		tvUnidadeTransporte = new TableViewer(grpUnidadesDeTransporte, SWT.BORDER | SWT.FULL_SELECTION);
		// Double-clicking edits the selected unit in its dialog and rebinds on OK.
		tvUnidadeTransporte.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				UnidadeTransporte unidadeTransporte = (UnidadeTransporte) SelectionHelper.getObject(tvUnidadeTransporte.getSelection());
				UnidadeTransporteMDFeDialog utmd = new UnidadeTransporteMDFeDialog(unidadeTransporte);

				if (utmd.open() == Dialog.OK) {
					updateDataBind();
				}
			}
		});

		Table tableUnidadesTransporte = tvUnidadeTransporte.getTable();
		tableUnidadesTransporte.setLinesVisible(true);
		tableUnidadesTransporte.setHeaderVisible(true);
		tableUnidadesTransporte.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableUnidadesTransporte);

		TableViewerColumn tvcTipoTransporte = new TableViewerColumn(tvUnidadeTransporte, SWT.NONE);
		tvcTipoTransporte.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				UnidadeTransporte unidadeTransporte = (UnidadeTransporte) element;
				return unidadeTransporte.getTipoUnidadeTransporte().getDescricao();
			}
		});
		TableColumn tblclmnNewColumn = tvcTipoTransporte.getColumn();
		tblclmnNewColumn.setWidth(140);
		tblclmnNewColumn.setText("Tipo Transporte");

		TableViewerColumn tvcIdentificacaoUnidade = new TableViewerColumn(tvUnidadeTransporte, SWT.NONE);
		tvcIdentificacaoUnidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				UnidadeTransporte unidadeTransporte = (UnidadeTransporte) element;
				return unidadeTransporte.getIdentificacaoUnidadeTransporte();
			}
		});
		TableColumn tblclmnIdentificaounidade = tvcIdentificacaoUnidade.getColumn();
		tblclmnIdentificaounidade.setWidth(180);
		tblclmnIdentificaounidade.setText("Identificação unidade");

		TableViewerColumn tvcLacresUnidadeTransp = new TableViewerColumn(tvUnidadeTransporte, SWT.NONE);
		tvcLacresUnidadeTransp.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				UnidadeTransporte unidadeTransporte = (UnidadeTransporte) element;
				return unidadeTransporte.getShowLacres();
			}
		});
		TableColumn tblclmnLacresUnidadeTransporte = tvcLacresUnidadeTransp.getColumn();
		tblclmnLacresUnidadeTransporte.setWidth(320);
		tblclmnLacresUnidadeTransporte.setText("Lacres unidade transporte");

		Menu menuUnidadeTransporte = new Menu(tableUnidadesTransporte);
		tableUnidadesTransporte.setMenu(menuUnidadeTransporte);

		MenuItem mntmRemoverUnidadeTransp = new MenuItem(menuUnidadeTransporte, SWT.NONE);
		mntmRemoverUnidadeTransp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				UnidadeTransporte unidadeTransporte = (UnidadeTransporte) SelectionHelper.getObject(tvUnidadeTransporte.getSelection());
				// Same guarded removal as the remove button above.
				if (unidadeTransporte != null && serviceDocumentoFiscal.getDocumentoFiscalManifesto().getUnidadeTransporte().contains(unidadeTransporte)) {
					if (MessageHelper.openConfirm("Deseja remover a unidade de transporte selecionada")) {
						serviceDocumentoFiscal.getDocumentoFiscalManifesto().getUnidadeTransporte().remove(unidadeTransporte);
					}
				}
				updateDataBind();
			}
		});
		mntmRemoverUnidadeTransp.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverUnidadeTransp.setText("Remover");

		btnAdicionarDocumento = new Button(compositeDocMDFe, SWT.NONE);
		btnAdicionarDocumento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnAdicionarDocumento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				try {
					// Validation failures are logged and shown in a dialog, and the current
					// document stays in place for correction.
					validar(serviceDocumentoFiscal.getDocumentoFiscalManifesto());

					// A document already in documentosList (one being edited) is not re-added. A
					// new one goes into the flat list and into its own municipality's document
					// list.
					if (!documentosList.contains(serviceDocumentoFiscal.getDocumentoFiscalManifesto())) {
						documentosList.add(serviceDocumentoFiscal.getDocumentoFiscalManifesto());
						serviceDocumentoFiscal.getDocumentoFiscalManifesto().getMunicipioDescarregamento().getDocumentoFiscalManifesto().add(serviceDocumentoFiscal.getDocumentoFiscalManifesto());
					}
					// Totals are recalculated after every add, covering edits to an existing
					// document as well.
					viewModel.calculaTotalDocumentosManifesto(viewModel.getManifesto());
					// A blank document becomes current so the next entry starts empty. The rebind
					// retargets the entry fields to it, and the indicator is refreshed from its
					// key.
					serviceDocumentoFiscal.setDocumentoFiscalManifesto(new DocumentoFiscalManifesto());
					updateDataBind();

					alertaChaveAcesso(serviceDocumentoFiscal.getDocumentoFiscalManifesto().getChaveAcesso());
				} catch (ValidationException ex) {
					log.error(ex.getMessage());
					showValidationDialog(ex.getMessage());
				}
			}
		});
		btnAdicionarDocumento.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarDocumento, true, true);
		btnAdicionarDocumento.setText("Adicionar documento");

		btnRemoverDocumento = new Button(compositeDocMDFe, SWT.NONE);

		btnRemoverDocumento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removal needs a selected document that is in documentosList, plus confirmation.
				DocumentoFiscalManifesto documentoManifesto = (DocumentoFiscalManifesto) SelectionHelper.getObject(tvDocumentosManifesto.getSelection());
				if (documentoManifesto != null
						&& documentosList.contains(documentoManifesto) 
						&& MessageHelper.openConfirm("Deseja remover o documento fiscal selecionado?")) {
					documentosList.remove(documentoManifesto);
					// The document is removed from the current document's municipality. That is
					// the selected one, because selecting a row in the documents table makes it
					// current.
					serviceDocumentoFiscal.getDocumentoFiscalManifesto().getMunicipioDescarregamento().getDocumentoFiscalManifesto().remove(documentoManifesto);
					// After removal no document is current.
					serviceDocumentoFiscal.setDocumentoFiscalManifesto(null);
				}
				// Totals are recalculated even when nothing was removed.
				viewModel.calculaTotalDocumentosManifesto(viewModel.getManifesto());
								
				updateDataBind();
			}
		});
		btnRemoverDocumento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		btnRemoverDocumento.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnRemoverDocumento, true, true);
		btnRemoverDocumento.setText("Remover documento");

		// Initial indicator state, before any document is selected.
		alertaChaveAcesso("");

		Section sctnProdutoPredominante = formToolkit.createSection(compositeInfDocs, Section.TITLE_BAR);
		GridData gdSctnProdutoPredominante = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdSctnProdutoPredominante.widthHint = 433;
		sctnProdutoPredominante.setLayoutData(gdSctnProdutoPredominante);
		formToolkit.paintBordersFor(sctnProdutoPredominante);
		sctnProdutoPredominante.setText("Produto predominante");

		Composite compositeProdutoPredominante = new Composite(sctnProdutoPredominante, SWT.NONE);
		formToolkit.adapt(compositeProdutoPredominante);
		formToolkit.paintBordersFor(compositeProdutoPredominante);
		sctnProdutoPredominante.setClient(compositeProdutoPredominante);
		compositeProdutoPredominante.setLayout(new GridLayout(4, false));

		Label lblDescricaoProdutoPredominante = new Label(compositeProdutoPredominante, SWT.NONE);
		lblDescricaoProdutoPredominante.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescricaoProdutoPredominante, true, true);
		lblDescricaoProdutoPredominante.setText("Descrição");

		txtDescricaoProdutoPredominante = new Text(compositeProdutoPredominante, SWT.BORDER);
		txtDescricaoProdutoPredominante.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		// The description is limited to 120 characters; GTIN below allows 14 digits and NCM 8,
		// both optional.
		txtDescricaoProdutoPredominante.setTextLimit(120);
		txtDescricaoProdutoPredominante.setMessage("Informe a descrição do produto predominante");
		formToolkit.adapt(txtDescricaoProdutoPredominante, true, true);

		Label lblTipoDaCarga = new Label(compositeProdutoPredominante, SWT.NONE);
		lblTipoDaCarga.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoDaCarga, true, true);
		lblTipoDaCarga.setText("Tipo da carga");

		// Cargo type of the predominant product, bound to produtoPredominante.tipoCarga by
		// selection.
		cvTipoCarga = new ComboViewer(compositeProdutoPredominante, SWT.READ_ONLY);
		cvTipoCarga.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoCarga.setInput(TipoCargaManifestoEnum.values());
		cvTipoCarga.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				TipoCargaManifestoEnum tipo = (TipoCargaManifestoEnum) element;
				return tipo.getDescricao();
			}
		});

		Combo comboTipoCarga = cvTipoCarga.getCombo();
		comboTipoCarga.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.paintBordersFor(comboTipoCarga);

		Label lblEan = new Label(compositeProdutoPredominante, SWT.NONE);
		lblEan.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEan, true, true);
		lblEan.setText("GTIN");

		txtEanProduto = new NumberTextField(compositeProdutoPredominante, SWT.BORDER);
		GridData gdTxtEanProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtEanProduto.widthHint = 110;
		txtEanProduto.setLayoutData(gdTxtEanProduto);
		txtEanProduto.setTextLimit(14);
		txtEanProduto.setMessage("Opcional");
		formToolkit.adapt(txtEanProduto, true, true);

		Label lblNcm = new Label(compositeProdutoPredominante, SWT.NONE);
		lblNcm.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNcm, true, true);
		lblNcm.setText("NCM");

		txtNcmProduto = new NumberTextField(compositeProdutoPredominante, SWT.BORDER);
		GridData gdTxtNcmProduto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtNcmProduto.widthHint = 80;
		txtNcmProduto.setLayoutData(gdTxtNcmProduto);
		txtNcmProduto.setTextLimit(8);
		txtNcmProduto.setMessage("Opcional");
		formToolkit.adapt(txtNcmProduto, true, true);

		Section sctnDocumentosDoManifesto = formToolkit.createSection(compositeInfDocs, Section.TITLE_BAR);
		sctnDocumentosDoManifesto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		formToolkit.paintBordersFor(sctnDocumentosDoManifesto);
		sctnDocumentosDoManifesto.setText("Documentos do manifesto");

		Composite compositeDocumentosManifesto = new Composite(sctnDocumentosDoManifesto, SWT.NONE);
		formToolkit.adapt(compositeDocumentosManifesto);
		formToolkit.paintBordersFor(compositeDocumentosManifesto);
		sctnDocumentosDoManifesto.setClient(compositeDocumentosManifesto);
		compositeDocumentosManifesto.setLayout(new GridLayout(1, false));

		tvDocumentosManifesto = new TableViewer(compositeDocumentosManifesto, SWT.BORDER | SWT.FULL_SELECTION);

		Table tableDocumentosManifesto = tvDocumentosManifesto.getTable();
		// Selecting a row makes that document current and shows it with editing switched off. The
		// Editar menu item switches editing on.
		tableDocumentosManifesto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DocumentoFiscalManifesto documentoManifesto = (DocumentoFiscalManifesto) SelectionHelper.getObject(tvDocumentosManifesto.getSelection());
				if (documentoManifesto != null)
					serviceDocumentoFiscal.setDocumentoFiscalManifesto(documentoManifesto);

				updateDataBind();
				alertaChaveAcesso(serviceDocumentoFiscal.getDocumentoFiscalManifesto().getChaveAcesso());
				editarDocumento(false);				
			}
		});
		tableDocumentosManifesto.setLinesVisible(true);
		tableDocumentosManifesto.setHeaderVisible(true);
		tableDocumentosManifesto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableDocumentosManifesto);

		TableViewerColumn tvcMunicipio = new TableViewerColumn(tvDocumentosManifesto, SWT.NONE);
		TableColumn tblclmnMunicipioDoc = tvcMunicipio.getColumn();
		tvcMunicipio.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The municipality column shows the municipality and state label of the document's
				// unloading municipality.
				return ((DocumentoFiscalManifesto) element).getMunicipioDescarregamento().getMunicipio().getMunicipioSiglaEstado();
			}
		});
		tblclmnMunicipioDoc.setWidth(180);
		tblclmnMunicipioDoc.setText("Municipio");

		TableViewerColumn tvcTipoDoc = new TableViewerColumn(tvDocumentosManifesto, SWT.NONE);
		TableColumn tblclmnTipoDocumento = tvcTipoDoc.getColumn();
		tvcTipoDoc.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((DocumentoFiscalManifesto) element).getTipoDocumento().getDescricao();
			}
		});
		tblclmnTipoDocumento.setWidth(210);
		tblclmnTipoDocumento.setText("Tipo documento");

		TableViewerColumn tvcChaveAcesso = new TableViewerColumn(tvDocumentosManifesto, SWT.NONE);
		TableColumn tblclmnChaveDeAcesso = tvcChaveAcesso.getColumn();
		tvcChaveAcesso.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((DocumentoFiscalManifesto) element).getChaveAcesso();
			}
		});
		tblclmnChaveDeAcesso.setWidth(300);
		tblclmnChaveDeAcesso.setText("Chave de acesso");

		Menu menuDocumentoManifesto = new Menu(tableDocumentosManifesto);
		tableDocumentosManifesto.setMenu(menuDocumentoManifesto);

		MenuItem menuItemEditarDocumento = new MenuItem(menuDocumentoManifesto, SWT.NONE);
		menuItemEditarDocumento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Same as a row selection, but editing is switched on so the document can be
				// changed and added again.
				DocumentoFiscalManifesto documentoManifesto = (DocumentoFiscalManifesto) SelectionHelper.getObject(tvDocumentosManifesto.getSelection());
				if (documentoManifesto != null) {
					serviceDocumentoFiscal.setDocumentoFiscalManifesto(documentoManifesto);
				}

				updateDataBind();
				alertaChaveAcesso(serviceDocumentoFiscal.getDocumentoFiscalManifesto().getChaveAcesso());
				editarDocumento(true);
			}
		});
		menuItemEditarDocumento.setText("Editar");
		// The edit and remove menu items get their enabled state once, from the editable flag at
		// build time.
		menuItemEditarDocumento.setEnabled(viewModel.getManifesto().isManifestoEditable());
		menuItemEditarDocumento.setImage(ImageEnum.ICONE_EDITAR.getImage());

		MenuItem mntmRemoverDocumento = new MenuItem(menuDocumentoManifesto, SWT.NONE);
		mntmRemoverDocumento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				DocumentoFiscalManifesto documentoManifesto = (DocumentoFiscalManifesto) SelectionHelper.getObject(tvDocumentosManifesto.getSelection());
				if (documentoManifesto != null 
						&& documentosList.contains(documentoManifesto) 
						&& MessageHelper.openConfirm("Deseja remover o documento fiscal selecionado?")) {
					documentosList.remove(documentoManifesto);
					serviceDocumentoFiscal.getDocumentoFiscalManifesto().getMunicipioDescarregamento().getDocumentoFiscalManifesto().remove(documentoManifesto);
					serviceDocumentoFiscal.setDocumentoFiscalManifesto(null);
				}
				// As with the button, totals are recalculated whether or not a document was
				// removed.
				viewModel.calculaTotalDocumentosManifesto(viewModel.getManifesto());

				updateDataBind();
			}
		});
		mntmRemoverDocumento.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverDocumento.setEnabled(viewModel.getManifesto().isManifestoEditable());
		mntmRemoverDocumento.setText("Remover");

		// SEÇÃO INFORMAÇÕES DA CARGA DE LOTAÇÃO
		Section sctnInformacoesDaLotacaoCarga = formToolkit.createSection(compositeInfDocs, Section.TITLE_BAR);
		sctnInformacoesDaLotacaoCarga.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnInformacoesDaLotacaoCarga);
		// Full-load section. bindingsEnableCarregamento enables its CEP fields only for a
		// full-load manifesto.
		sctnInformacoesDaLotacaoCarga.setText("Informações da carga lotação (somente 01 documento no manifesto)");

		Composite compositeInformacaoLotacaoCarga = new Composite(sctnInformacoesDaLotacaoCarga, SWT.NONE);
		formToolkit.adapt(compositeInformacaoLotacaoCarga);
		formToolkit.paintBordersFor(compositeInformacaoLotacaoCarga);
		sctnInformacoesDaLotacaoCarga.setClient(compositeInformacaoLotacaoCarga);
		compositeInformacaoLotacaoCarga.setLayout(new GridLayout(4, false));

		Label lblCepCarregamento = new Label(compositeInformacaoLotacaoCarga, SWT.NONE);
		lblCepCarregamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCepCarregamento, true, true);
		lblCepCarregamento.setText("CEP de Carregamento");

		// CEP entry with a mask. Its text is bound to informacaoLotacao.cepLocalCarregamento
		// through the CEP converters in initDataBinding.
		txtCepCarregamento = new VelvonorFormattedCepText(compositeInformacaoLotacaoCarga, SWT.BORDER).getControl();
		GridData gdCepCarregamento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdCepCarregamento.widthHint = 60;
		txtCepCarregamento.setLayoutData(gdCepCarregamento);
		txtCepCarregamento.setToolTipText("Insira o CEP, sem traço, pressione TAB para validar o CEP informado.");
		// Nine characters fit an eight-digit CEP with its dash.
		txtCepCarregamento.setTextLimit(9);
		txtCepCarregamento.addFocusListener(new FocusAdapter() {

			// Text as it stood when focus arrived; compared on focus loss to tell whether the CEP
			// changed.
			String stringCep;

			public void focusLost(FocusEvent e) {
				// A lookup runs only when the model holds a non-blank CEP that differs from the
				// entry text without its dash. Entering on 12345-678 and leaving with 87654321 in
				// the model compares 12345678 with 87654321 and triggers a lookup; leaving
				// unchanged does not.
				if (StringUtils.isNotBlank(viewModel.getManifesto().getInformacaoLotacao().getCepLocalCarregamento())
						&& (!stringCep.replace("-", "").equals(viewModel.getManifesto().getInformacaoLotacao().getCepLocalCarregamento()))) {
					// true selects the loading CEP in buscarCepLotacao.
					buscarCepLotacao(true);
				}
			}

			public void focusGained(FocusEvent e) {
				stringCep = txtCepCarregamento.getText();
			}
		});

		formToolkit.adapt(txtCepCarregamento, true, true);

		Label lblCepDescarregamento = new Label(compositeInformacaoLotacaoCarga, SWT.NONE);
		lblCepDescarregamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCepDescarregamento, true, true);
		lblCepDescarregamento.setText("CEP de Descarregamento");

		txtCepDescarregamento = new VelvonorFormattedCepText(compositeInformacaoLotacaoCarga, SWT.BORDER).getControl();
		GridData gdCepDescarregamento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdCepDescarregamento.widthHint = 60;
		txtCepDescarregamento.setLayoutData(gdCepDescarregamento);
		txtCepDescarregamento.setToolTipText("Insira o CEP, sem traço, pressione TAB para validar o CEP informado.");
		txtCepDescarregamento.setTextLimit(9);
		txtCepDescarregamento.addFocusListener(new FocusAdapter() {

			String stringCep;

			public void focusLost(FocusEvent e) {
				// Same check for the unloading CEP, which calls the lookup with false.
				if (StringUtils.isNotBlank(viewModel.getManifesto().getInformacaoLotacao().getCepLocalDescarregamento())
						&& (!stringCep.replace("-", "").equals(viewModel.getManifesto().getInformacaoLotacao().getCepLocalDescarregamento()))) {
					buscarCepLotacao(false);
				}
			}

			public void focusGained(FocusEvent e) {
				stringCep = txtCepDescarregamento.getText();
			}
		});

		formToolkit.adapt(txtCepDescarregamento, true, true);

		// Wrapping label showing the address found for the loading CEP, bound to
		// enderecoCarregamento.
		lblInfoEnderecoCepCarregamento = new Label(compositeInformacaoLotacaoCarga, SWT.WRAP);
		GridData gdLblInfoEnderecoCepCarrregamento = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		gdLblInfoEnderecoCepCarrregamento.heightHint = 40;
		lblInfoEnderecoCepCarregamento.setLayoutData(gdLblInfoEnderecoCepCarrregamento);
		formToolkit.adapt(lblInfoEnderecoCepCarregamento, true, true);
		// Placeholder text shown until the first binding writes the stored address.
		lblInfoEnderecoCepCarregamento.setText("<nada>");

		lblInfoEnderecoCepDescarregamento = new Label(compositeInformacaoLotacaoCarga, SWT.WRAP);
		lblInfoEnderecoCepDescarregamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		formToolkit.adapt(lblInfoEnderecoCepDescarregamento, true, true);
		lblInfoEnderecoCepDescarregamento.setText("<nada>");
		// FIM SEÇÃO INFORMAÇÕES DA CARGA DE LOTAÇÃO
		// FIM SEÇÃO INFORMAÇÕES DOS DOCUMENTOS

		// SEÇÃO TOTALIZADORES
		TabItem tbtmTotalizadores = new TabItem(tabFolder, SWT.NONE);
		tbtmTotalizadores.setImage(ResourceManager.getPluginImage("caixa/cash16.png"));
		tbtmTotalizadores.setText("Totalizadores");

		Composite compositeTotalizador = new Composite(tabFolder, SWT.NONE);
		tbtmTotalizadores.setControl(compositeTotalizador);
		formToolkit.paintBordersFor(compositeTotalizador);
		compositeTotalizador.setLayout(new GridLayout(2, false));

		Section sctnTotaisDeDocumentos = formToolkit.createSection(compositeTotalizador, Section.TITLE_BAR);
		GridData gdSctnTotaisDeDocumentos = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdSctnTotaisDeDocumentos.widthHint = 280;
		sctnTotaisDeDocumentos.setLayoutData(gdSctnTotaisDeDocumentos);
		formToolkit.paintBordersFor(sctnTotaisDeDocumentos);
		sctnTotaisDeDocumentos.setText("Totais de documentos informados");

		Composite compositeTotalizadorDocs = new Composite(sctnTotaisDeDocumentos, SWT.NONE);
		formToolkit.adapt(compositeTotalizadorDocs);
		formToolkit.paintBordersFor(compositeTotalizadorDocs);
		sctnTotaisDeDocumentos.setClient(compositeTotalizadorDocs);
		compositeTotalizadorDocs.setLayout(new GridLayout(1, false));

		Group grpTotalDeCte = new Group(compositeTotalizadorDocs, SWT.NONE);
		grpTotalDeCte.setLayout(new GridLayout(1, false));
		GridData gdGrpTotalDeCte = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdGrpTotalDeCte.widthHint = 250;
		grpTotalDeCte.setLayoutData(gdGrpTotalDeCte);
		grpTotalDeCte.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		grpTotalDeCte.setText("Total de CT-e relacionados");
		formToolkit.adapt(grpTotalDeCte);
		formToolkit.paintBordersFor(grpTotalDeCte);

		// Read-only money-style fields showing the document totals the view model computes, bound
		// to quantidadeCTe, quantidadeNFe and quantidadeMDFe.
		txtTotalCteRelacionados = new MoneyTextField(grpTotalDeCte, SWT.BORDER | SWT.READ_ONLY);
		txtTotalCteRelacionados.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtTotalCteRelacionados, true, true);

		Group grpTotalDeNfe = new Group(compositeTotalizadorDocs, SWT.NONE);
		GridData gdGrpTotalDeNfe = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdGrpTotalDeNfe.widthHint = 250;
		grpTotalDeNfe.setLayoutData(gdGrpTotalDeNfe);
		grpTotalDeNfe.setText("Total de NF-e relacionados");
		grpTotalDeNfe.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(grpTotalDeNfe);
		formToolkit.paintBordersFor(grpTotalDeNfe);
		grpTotalDeNfe.setLayout(new GridLayout(1, false));

		txtTotalNfRelacionado = new MoneyTextField(grpTotalDeNfe, SWT.BORDER | SWT.READ_ONLY);
		txtTotalNfRelacionado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtTotalNfRelacionado, true, true);

		Group grpTotalDeMdfe = new Group(compositeTotalizadorDocs, SWT.NONE);
		GridData gdGrpTotalDeMdfe = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdGrpTotalDeMdfe.widthHint = 250;
		grpTotalDeMdfe.setLayoutData(gdGrpTotalDeMdfe);
		grpTotalDeMdfe.setText("Total de MDF-e relacionados");
		grpTotalDeMdfe.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(grpTotalDeMdfe);
		formToolkit.paintBordersFor(grpTotalDeMdfe);
		grpTotalDeMdfe.setLayout(new GridLayout(1, false));

		txtTotalMdfeRelacionada = new MoneyTextField(grpTotalDeMdfe, SWT.BORDER | SWT.READ_ONLY);
		txtTotalMdfeRelacionada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtTotalMdfeRelacionada, true, true);

		Section sctnTotalizadorDaCarga = formToolkit.createSection(compositeTotalizador, Section.TITLE_BAR);
		sctnTotalizadorDaCarga.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalizadorDaCarga);
		sctnTotalizadorDaCarga.setText("Totalizador da carga transportada");

		Composite compositeTotalizadorCargaTransportada = new Composite(sctnTotalizadorDaCarga, SWT.NONE);
		formToolkit.adapt(compositeTotalizadorCargaTransportada);
		formToolkit.paintBordersFor(compositeTotalizadorCargaTransportada);
		sctnTotalizadorDaCarga.setClient(compositeTotalizadorCargaTransportada);
		compositeTotalizadorCargaTransportada.setLayout(new GridLayout(1, false));

		Group grpValorTotalCargamercadorias = new Group(compositeTotalizadorCargaTransportada, SWT.NONE);
		grpValorTotalCargamercadorias.setText("Valor total carga / mercadorias transportada");
		grpValorTotalCargamercadorias.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(grpValorTotalCargamercadorias);
		formToolkit.paintBordersFor(grpValorTotalCargamercadorias);
		grpValorTotalCargamercadorias.setLayout(new GridLayout(1, false));

		// Editable cargo value, bound to valorCarga through the BigDecimal converters.
		txtValorTotalCargaMercadoria = new MoneyTextField(grpValorTotalCargamercadorias, SWT.BORDER);
		txtValorTotalCargaMercadoria.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValorTotalCargaMercadoria, true, true);

		Group grpUnidadeMedidaPeso = new Group(compositeTotalizadorCargaTransportada, SWT.NONE);
		grpUnidadeMedidaPeso.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		grpUnidadeMedidaPeso.setText("Unidade medida peso bruto carga");
		grpUnidadeMedidaPeso.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(grpUnidadeMedidaPeso);
		formToolkit.paintBordersFor(grpUnidadeMedidaPeso);
		grpUnidadeMedidaPeso.setLayout(new GridLayout(1, false));

		cvUnidadeMedidaPesoBrutoCarga = new ComboViewer(grpUnidadeMedidaPeso, SWT.READ_ONLY);
		comboUnidadeMedidaPesoBrutoCarga = cvUnidadeMedidaPesoBrutoCarga.getCombo();
		comboUnidadeMedidaPesoBrutoCarga.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboUnidadeMedidaPesoBrutoCarga);
		cvUnidadeMedidaPesoBrutoCarga.setContentProvider(ArrayContentProvider.getInstance());
		cvUnidadeMedidaPesoBrutoCarga.setInput(UnidadeMedidaEnum.values());
		cvUnidadeMedidaPesoBrutoCarga.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Units show their code and description.
				return ((UnidadeMedidaEnum) element).getCodigoDescricao();
			}
		});

		Group grpPesoBrutoTotal = new Group(compositeTotalizadorCargaTransportada, SWT.NONE);
		grpPesoBrutoTotal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		grpPesoBrutoTotal.setText("Peso bruto total carga");
		grpPesoBrutoTotal.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(grpPesoBrutoTotal);
		formToolkit.paintBordersFor(grpPesoBrutoTotal);
		grpPesoBrutoTotal.setLayout(new GridLayout(1, false));

		// Editable gross weight, bound to quantidadeCarga.
		txtPesoBrutoTotalCarga = new MoneyTextField(grpPesoBrutoTotal, SWT.BORDER);
		txtPesoBrutoTotalCarga.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtPesoBrutoTotalCarga, true, true);

		Section sctnLacresMdfe = formToolkit.createSection(compositeTotalizador, Section.TITLE_BAR);
		sctnLacresMdfe.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
		formToolkit.paintBordersFor(sctnLacresMdfe);
		sctnLacresMdfe.setText("Lacres do MDF-e");

		Composite compositeLacresMDfe = formToolkit.createComposite(sctnLacresMdfe, SWT.NONE);
		formToolkit.paintBordersFor(compositeLacresMDfe);
		sctnLacresMdfe.setClient(compositeLacresMDfe);
		compositeLacresMDfe.setLayout(new GridLayout(4, false));

		Label lblNLacre = new Label(compositeLacresMDfe, SWT.NONE);
		lblNLacre.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNLacre, true, true);
		lblNLacre.setText("N° lacre");

		txtNumeroLacre = new Text(compositeLacresMDfe, SWT.BORDER);
		txtNumeroLacre.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter adds the buffered seal the same way as the add button: the number must be
				// non-empty and not already listed, then it is validated, linked to the manifesto
				// and appended.
				if (e.character == '\r') {
					List<LacresMDFe> lacresMdfeList = viewModel.getManifesto().getLacresMDFe();

					// The null check covers the Editar menu item, which leaves the buffer null
					// when nothing was selected.
					if (lacresMDFe != null && !lacresMDFe.getNumeroLacre().isEmpty() && !lacresMdfeList.contains(lacresMDFe)) {
						try {
							validar(lacresMDFe);

							lacresMDFe.setManifesto(viewModel.getManifesto());
							lacresMdfeList.add(lacresMDFe);
						} catch (ValidationException ex) {
							showValidationDialog(ex.getMessage());
						}
					}
					// A fresh buffer replaces the old one whatever happened, and the rebind ties
					// the field to it.
					lacresMDFe = new LacresMDFe();

					updateDataBind();
				}
			}
		});
		txtNumeroLacre.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNumeroLacre, true, true);

		btnAdicionarlacre = new Button(compositeLacresMDfe, SWT.NONE);

		btnAdicionarlacre.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<LacresMDFe> lacresMdfeList = viewModel.getManifesto().getLacresMDFe();

				// Same steps as the Enter handler above.
				if (lacresMDFe != null && !lacresMDFe.getNumeroLacre().isEmpty() && !lacresMdfeList.contains(lacresMDFe)) {
					try {
						validar(lacresMDFe);

						lacresMDFe.setManifesto(viewModel.getManifesto());
						lacresMdfeList.add(lacresMDFe);
					} catch (ValidationException ex) {
						showValidationDialog(ex.getMessage());
					}
				}
				lacresMDFe = new LacresMDFe();

				updateDataBind();
			}
		});
		btnAdicionarlacre.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarlacre, true, true);

		btnRemoverLacre = new Button(compositeLacresMDfe, SWT.NONE);
		btnRemoverLacre.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				LacresMDFe lacresMdfe = (LacresMDFe) SelectionHelper.getObject(tvLacresMdfe.getSelection());
				// Removal only takes out a seal that is actually in the manifesto's list.
				if (lacresMdfe != null && viewModel.getManifesto().getLacresMDFe().contains(lacresMdfe)) {
					viewModel.getManifesto().getLacresMDFe().remove(lacresMdfe);
				}

				updateDataBind();
			}
		});
		btnRemoverLacre.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnRemoverLacre, true, true);

		// Its input is the manifesto's lacresMDFe list, set on each rebind.
		this.tvLacresMdfe = new TableViewer(compositeLacresMDfe, SWT.BORDER | SWT.FULL_SELECTION);

		tableLacresMdfe = tvLacresMdfe.getTable();
		tableLacresMdfe.setLinesVisible(true);
		tableLacresMdfe.setHeaderVisible(true);
		tableLacresMdfe.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableLacresMdfe);

		TableViewerColumn tvcLacres = new TableViewerColumn(tvLacresMdfe, SWT.NONE);
		tvcLacres.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				LacresMDFe veiculo = (LacresMDFe) element;
				return veiculo.getNumeroLacre();
			}
		});
		TableColumn tblclmnNLacre = tvcLacres.getColumn();
		tblclmnNLacre.setWidth(430);
		tblclmnNLacre.setText("N° lacre");

		Menu menuLacre = new Menu(tableLacresMdfe);
		tableLacresMdfe.setMenu(menuLacre);

		MenuItem mntmEditar = new MenuItem(menuLacre, SWT.NONE);
		mntmEditar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Points the entry buffer at the selected seal, so after the rebind typing changes
				// that seal in place. With no selection the buffer becomes null without a rebind,
				// and the next add press only swaps in a fresh buffer.
				lacresMDFe = (LacresMDFe) SelectionHelper.getObject(tvLacresMdfe.getSelection());
				if (lacresMDFe != null) {
					updateDataBind();
				}
			}
		});
		mntmEditar.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		mntmEditar.setText("Editar");

		MenuItem mntmNewItem = new MenuItem(menuLacre, SWT.NONE);
		mntmNewItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same guarded removal as the remove button.
				LacresMDFe lacresMdfe = (LacresMDFe) SelectionHelper.getObject(tvLacresMdfe.getSelection());
				if (lacresMdfe != null && viewModel.getManifesto().getLacresMDFe().contains(lacresMdfe)) {
					viewModel.getManifesto().getLacresMDFe().remove(lacresMdfe);
				}

				updateDataBind();
			}
		});
		mntmNewItem.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmNewItem.setText("Remover");
		// FIM SEÇÃO TOTALIZADORES

		// PREENCHIMENTO AUTOMÁTICO DO RNTRC
		if (viewModel.getManifesto().getId() == null) {
			// A new manifesto (no id) starts with the logged company's RNTRC.
			viewModel.getManifesto().getModalRodoviario().setRNTRC(EmpresaHelper.getEmpresaLogada().getRntrc());
		}

		txtRntrc.setEnabled((viewModel.getManifesto().getModalRodoviario().getRNTRC() == null || viewModel.getManifesto().getModalRodoviario().getRNTRC().isEmpty()) && viewModel.getManifesto().isManifestoEditable());
		txtRntrc.setEnabled(true);

		// The flat document list is built before the first binding, so the documents table is
		// filled on first display.
		carregarDocumentos(viewModel.getManifesto());

		// Only a new manifesto gets series and number from the view model.
		if (viewModel.getManifesto().getId() == null) {
			viewModel.atualizarSerieNumeroMdf();
		}

		// The first binding waits on the UI queue until addComponents has returned and the widget
		// tree is complete. updateDataBind runs before initDataBindingsEnable, so on first display
		// the editable flag decides the UF combos and CEP fields; later rebinds apply the loading
		// and full-load flags again through bindingsEnableCarregamento.
		Display.getDefault().asyncExec(() -> {
			updateDataBind();
			initDataBindingsEnable();
		});
	}

	/**
	 * Mouse wheel zoom: a positive count grows the map by 1.1 unless it is already above 700, and
	 * a negative count shrinks it by 1.1 unless it is at or below 100.
	 */
	private void mouseScrolledEvent(MouseEvent e) {
		// A zero count changes nothing, but a redraw is still scheduled below.
		if (e.count > 0) {
			if (defaultSize > 700) {
				return;
			}
			defaultSize *= 1.1;
		} else if (e.count < 0) {
			// The floor of 100 lets the wheel shrink the map further than the zoom-out button,
			// which stops below 300.
			if (defaultSize <= 100) {
				return;
			}
			defaultSize /= 1.1;
		}

		// Redraw is queued on the UI thread; the lambda reads defaultSize when it runs.
		Display.getDefault().asyncExec(() -> {
			lblImageMapa.setImage(ImageHelper.getRedrawImagem(mapa, defaultSize / 2.5));
			this.redrawComposite(scrolledComposite);
		});
	}
	
	/**
	 * Gives the label a square size hint equal to the truncated defaultSize, so 658.85 becomes 658
	 * by 658, then lays out the scroller.
	 */
	private void redrawComposite(ScrolledComposite scrolledComposite) {
		GridData gdLblImagem = new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1);
		gdLblImagem.widthHint = (int) defaultSize;
		gdLblImagem.heightHint = (int) defaultSize;
		lblImageMapa.setLayoutData(gdLblImagem);
		lblImageMapa.redraw();

		scrolledComposite.layout(true, true);
		// The minimum size follows the label's new computed size, so scroll bars match the zoom
		// level.
		scrolledComposite.setMinSize(lblImageMapa.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	/**
	 * Shows a check icon for a non-null key of exactly 44 characters, and a warning icon with a
	 * tooltip otherwise; only length and null are tested.
	 */
	private void alertaChaveAcesso(String chave) {
		if (chave != null && chave.length() == 44) {
			labelValidaChave.setImage(ResourceManager.getPluginImage("funcoes/check16.png"));
			labelValidaChave.setToolTipText(null);
		} else {
			labelValidaChave.setImage(ResourceManager.getPluginImage("funcoes/att12.png"));
			labelValidaChave.setToolTipText("Chave de acesso inválida");
		}
	}

	/**
	 * Looks up the loading (true) or unloading (false) CEP in a background job, so the UI thread
	 * does not wait on the web service, then refreshes or clears the screen in a UI job.
	 */
	protected void buscarCepLotacao(boolean carregamento) {
		Job jobBuscarCep = new Job("Buscando pelo CEP...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The task is declared as 100 units; 20 and 30 are reported before done closes
					// it.
					monitor.beginTask("Aguarde enquanto o sistema valida o CEP", 100);
					// The CEP read from the full-load info is the one the text binding wrote,
					// chosen by the carregamento flag.
					IBuscaCEP buscaCep = CEPWebService.getCep(
							carregamento ? 
									viewModel.getManifesto().getInformacaoLotacao().getCepLocalCarregamento() :
									viewModel.getManifesto().getInformacaoLotacao().getCepLocalDescarregamento()
					);
					monitor.worked(20);
					
					// The lookup result fills the address on the full-load info for the chosen
					// side.
					buscaCep.setLogradouroManifestoLotacao(viewModel.getManifesto().getInformacaoLotacao(), carregamento);
					monitor.worked(30);
					
					monitor.done();
					
					return Status.OK_STATUS;
				} catch (Exception e) {
					// Any failure is logged. The warning is queued on the UI thread, because this
					// job runs outside it.
					log.error("Ocorreu um erro ao buscar o CEP do cliente", e);
					Display.getDefault().asyncExec(
							() -> NotifierHelper.notifyWarn(
									"CEP inválido",
									"O CEP inserido não foi encontrado. Verifique se foi digitado corretamente")
					);
					// CANCEL_STATUS sends the listener below to the branch that clears the
					// address.
					return Status.CANCEL_STATUS;
				}
			}
		};

		// A user job, so the workbench shows its progress to the user.
		jobBuscarCep.setUser(true);
		jobBuscarCep.schedule();

		jobBuscarCep.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {
				// The screen update is wrapped in a UIJob, because done may run outside the UI
				// thread.
				UIJob job = new UIJob("Atualizando tela") {

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							// The editor may have been closed while the lookup ran; disposed or
							// missing fields end the job without touching widgets.
							if (txtCepCarregamento == null || 
									txtCepDescarregamento == null || 
									txtCepCarregamento.isDisposed() || 
									txtCepDescarregamento.isDisposed()) {
								return Status.CANCEL_STATUS;
							}
							// After a loading lookup, focus moves on to the unloading CEP.
							if (carregamento) {
								txtCepDescarregamento.forceFocus();
							}
							// The rebind shows the address the lookup wrote into the model.
							updateDataBind();
							return Status.OK_STATUS;
						} catch (Exception e) {
							log.error("Ocorreu um erro ao buscar o CEP", e);
							Display.getDefault().asyncExec(
									() -> NotifierHelper.notifyWarn(
											"CEP inválido",
											"O CEP inserido não foi encontrado. Verifique se foi digitado corretamente")
							);
							return Status.CANCEL_STATUS;
						}
					}

				};

				// An OK result refreshes the screen; any other result clears the address for that
				// side.
				if (event.getResult().isOK()) {
					job.schedule();
				} else {
					UIJob justClearTextCep = new UIJob("") {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							if (txtCepCarregamento == null || 
									txtCepDescarregamento == null || 
									txtCepCarregamento.isDisposed() || 
									txtCepDescarregamento.isDisposed()) {
								return Status.CANCEL_STATUS;
							}
							
							// On failure the label and the model address for that side are
							// emptied, and the CEP text is selected so it can be retyped.
							if (carregamento) {
								lblInfoEnderecoCepCarregamento.setText("");
								viewModel.getManifesto().getInformacaoLotacao().setEnderecoCarregamento("");
								txtCepCarregamento.selectAll();
							} else {
								lblInfoEnderecoCepDescarregamento.setText("");
								viewModel.getManifesto().getInformacaoLotacao().setEnderecoDescarregamento("");
								txtCepDescarregamento.selectAll();
							}

							updateDataBind();
							return Status.OK_STATUS;
						}
					};
					justClearTextCep.schedule();
				}
			}

		});
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input must be a ManifestoEditorInput; any other input type fails this cast.
		ManifestoEditorInput oei = (ManifestoEditorInput) input;
		this.viewModel.setManifesto(oei.getManifesto());

		this.setShowExcluir(false);
		// The save action is offered only while the manifesto can be edited; delete is never
		// offered.
		this.setShowSalvar(this.viewModel.getManifesto().isManifestoEditable());

		// Site and input are stored as every IEditorPart init must do.
		setSite(site);
		setInput(input);
	}
	
	/**
	 * Collects the documents of every unloading municipality into documentosList, then applies the
	 * enabling bindings for the UF combos and CEP fields.
	 */
	private void carregarDocumentos(Manifesto manifesto) {
		for (MunicipioDescarregamento municipioCarregamento : manifesto.getDocumentosFiscais().getMunicipioDescarregamento()) {
			documentosList.addAll(municipioCarregamento.getDocumentoFiscalManifesto());
		}
		
		bindingsEnableCarregamento();
	}
	
	@Override
	public boolean isDirty() {
		Manifesto manifesto = viewModel.getManifesto();
		
		if (manifesto == null) {
			return false;
		}
		
		if (manifesto.isSalvo()) {
			return viewModel.isDirty();
		}
		
		return true;
	}

	/**
	 * Rebuilds all bindings. The old context is disposed first, so it stops syncing into objects
	 * that may have been replaced. initDataBinding then observes the current manifesto, buffers
	 * and current document, and the UF and CEP enabling bindings are applied again.
	 */
	private void updateDataBind() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}

		bindingContext = initDataBinding();
		bindingsEnableCarregamento();
	}
	
	/**
	 * Resizes the PDV logo: a square image becomes 130 by 130, and any other shape is fitted to
	 * 320 by 130.
	 */
	private Image getImagem() {
		Image pluginImage = ImageHelper.getLogoPDV();

		int widthDefault = 320;
		int heightDefault = 130;
		int sizeDefault = 130;

		if (pluginImage.getImageData().width == pluginImage.getImageData().height) {
			pluginImage = ImageHelper.resizeImagem(pluginImage, sizeDefault, sizeDefault);
		} else {
			pluginImage = ImageHelper.resizeImagem(pluginImage, widthDefault, heightDefault);
		}

		return pluginImage;
	}
	
	/**
	 * Sorts documents by the name of their unloading municipality. Collections.sort is stable, so
	 * documents of one municipality keep their insertion order.
	 */
	private void ordenarDocsLista(List<DocumentoFiscalManifesto> docs) {
		Collections.sort(docs, new Comparator<DocumentoFiscalManifesto>() {

			@Override
			public int compare(DocumentoFiscalManifesto doc1, DocumentoFiscalManifesto doc2) {
				return doc1.getMunicipioDescarregamento().getMunicipio().getNome().compareTo(doc2.getMunicipioDescarregamento().getMunicipio().getNome());
			}
		});
	}


	/**
	 * Creates the widget-to-model value bindings and sets the table inputs. Each bindValue first
	 * copies the model value into the widget, which is how a rebind refreshes the screen.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();


		// text(SWT.Modify) follows every edit, so typing writes straight into the model.
		IObservableValue observeTextTxtNumeroMDFeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroMDFe);
		IObservableValue numeroServiceManifestogetManifestoObserveValue = PojoProperties.value("numero").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtNumeroMDFeObserveWidget, numeroServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtDataHoraSaidaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataHoraSaida);
		IObservableValue dataEmissaoServiceManifestogetManifestoObserveValue = PojoProperties.value("dataEmissao").observe(viewModel.getManifesto());
		// Date fields convert between the masked text and the timestamp properties in both
		// directions.
		bindingContext.bindValue(observeTextTxtDataHoraSaidaObserveWidget, dataEmissaoServiceManifestogetManifestoObserveValue, DataBindHelper.stringToTimestampConverter(), DataBindHelper.timestampToStringConverter());

		IObservableValue observeTextTxtDataHoraInicioViagemObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataHoraInicioViagem);
		IObservableValue dataInicioViagemServiceManifestogetManifestoObserveValue = PojoProperties.value("dataInicioViagem").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtDataHoraInicioViagemObserveWidget, dataInicioViagemServiceManifestogetManifestoObserveValue, DataBindHelper.stringToTimestampConverter(), DataBindHelper.timestampToStringConverter());

		// text(SWT.NONE) listens to no widget event, so these emitter fields only display model
		// values.
		IObservableValue observeTextTxtRazaoSocialEmpresaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtRazaoSocialEmpresa);
		IObservableValue emitentecodigoDescricaoServiceManifestogetManifestoObserveValue = PojoProperties.value("emitente.nome").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtRazaoSocialEmpresaObserveWidget, emitentecodigoDescricaoServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtCnpjObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCnpj);
		IObservableValue emitentecpfCnpjServiceManifestogetManifestoObserveValue = PojoProperties.value("emitente.cpfCnpj").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtCnpjObserveWidget, emitentecpfCnpjServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtInscricaoEstadualObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtInscricaoEstadual);
		IObservableValue emitenteinscricaoEstadualServiceManifestogetManifestoObserveValue = PojoProperties.value("emitente.inscricaoEstadual").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtInscricaoEstadualObserveWidget, emitenteinscricaoEstadualServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtEnderecoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEndereco);
		IObservableValue emitenteenderecoServiceManifestogetManifestoObserveValue = PojoProperties.value("emitente.endereco").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtEnderecoObserveWidget, emitenteenderecoServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtBairroObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtBairro);
		IObservableValue emitentebairroServiceManifestogetManifestoObserveValue = PojoProperties.value("emitente.bairro").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtBairroObserveWidget, emitentebairroServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtCepObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCep);
		IObservableValue emitentecepServiceManifestogetManifestoObserveValue = PojoProperties.value("emitente.cep").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtCepObserveWidget, emitentecepServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtCidadeObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCidade);
		IObservableValue emitentemunicipionomeServiceManifestogetManifestoObserveValue = PojoProperties.value("emitente.municipio.nome").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtCidadeObserveWidget, emitentemunicipionomeServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtUFEnderecoEmpresaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUFEnderecoEmpresa);
		// The bean class is given explicitly for this deep nested path.
		IObservableValue emitentemunicipiosiglaEstadoMuncipioServiceManifestogetManifestoObserveValue = PojoProperties.value(Manifesto.class, "emitente.municipio.estado.sigla").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtUFEnderecoEmpresaObserveWidget, emitentemunicipiosiglaEstadoMuncipioServiceManifestogetManifestoObserveValue, null, null);


		IObservableValue observeTextTxtInformacaoInteresseFiscoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInformacaoInteresseFisco);
		IObservableValue informacaoAdicionalFiscoServiceManifestogetManifestoObserveValue = PojoProperties.value("informacaoAdicionalFisco").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtInformacaoInteresseFiscoObserveWidget, informacaoAdicionalFiscoServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtInformacaoInteresseContribuinteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInformacaoInteresseContribuinte);
		IObservableValue informacaoComplementarContribuinteServiceManifestogetManifestoObserveValue = PojoProperties.value("informacaoComplementarContribuinte").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtInformacaoInteresseContribuinteObserveWidget, informacaoComplementarContribuinteServiceManifestogetManifestoObserveValue, null, null);
		
		// RNTRC is the one road modal field that is typed and written back; the vehicle and owner
		// fields below are display-only.
		IObservableValue observeTextTxtRntrcObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRntrc);
		IObservableValue modalRodoviarioRNTRCServiceManifestogetManifestoObserveValue = PojoProperties.value("modalRodoviario.RNTRC").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtRntrcObserveWidget, modalRodoviarioRNTRCServiceManifestogetManifestoObserveValue, null, null);
		
		IObservableValue observeTextTxtPlacaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtPlaca);
		IObservableValue modalRodoviarioveiculoplacaServiceManifestogetManifestoObserveValue = PojoProperties.value("modalRodoviario.veiculoTracao.placa").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtPlacaObserveWidget, modalRodoviarioveiculoplacaServiceManifestogetManifestoObserveValue, null, null);
		
		IObservableValue observeTextTxtRenavamObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtRenavam);
		IObservableValue modalRodoviarioveiculoTracaorenavamServiceManifestogetManifestoObserveValue = PojoProperties.value("modalRodoviario.veiculoTracao.renavam").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtRenavamObserveWidget, modalRodoviarioveiculoTracaorenavamServiceManifestogetManifestoObserveValue, null, null);
		
		IObservableValue observeTextTxtTaraObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTara);
		IObservableValue modalRodoviarioveiculoTracaotaraServiceManifestogetManifestoObserveValue = PojoProperties.value("modalRodoviario.veiculoTracao.tara").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtTaraObserveWidget, modalRodoviarioveiculoTracaotaraServiceManifestogetManifestoObserveValue, null, null);
		
		IObservableValue observeTextTxtUfVeiculosObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUfVeiculos);
		IObservableValue modalRodoviarioveiculoTracaomunicipiosiglaEstadoMuncipioServiceManifestogetManifestoObserveValue = PojoProperties.value(Manifesto.class, "modalRodoviario.veiculoTracao.municipio.siglaEstadoMunicipio").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtUfVeiculosObserveWidget, modalRodoviarioveiculoTracaomunicipiosiglaEstadoMuncipioServiceManifestogetManifestoObserveValue, null, null);
		
		IObservableValue observeTextTxtNomeProprietarioTracaoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNomeProprietarioTracao);
		IObservableValue modalRodoviarioveiculoTracaoproprietarionomeServiceManifestogetManifestoObserveValue = PojoProperties.value("modalRodoviario.veiculoTracao.proprietario.nome").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtNomeProprietarioTracaoObserveWidget, modalRodoviarioveiculoTracaoproprietarionomeServiceManifestogetManifestoObserveValue, null, null);
		
		IObservableValue observeTextTxtCPFCNPJObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCpfCnpjProprietario);
		IObservableValue modalRodoviarioveiculoTracaoproprietariocpfCnpjServiceManifestogetManifestoObserveValue = PojoProperties.value("modalRodoviario.veiculoTracao.proprietario.cpfCnpj").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtCPFCNPJObserveWidget, modalRodoviarioveiculoTracaoproprietariocpfCnpjServiceManifestogetManifestoObserveValue, null, null);
		
		IObservableValue observeTextTxtInscricaoEstadualProprietarioObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtInscricaoEstadualProprietario);
		IObservableValue modalRodoviarioveiculoTracaoproprietarioinscricaoEstadualServiceManifestogetManifestoObserveValue = PojoProperties.value("modalRodoviario.veiculoTracao.proprietario.inscricaoEstadual").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtInscricaoEstadualProprietarioObserveWidget, modalRodoviarioveiculoTracaoproprietarioinscricaoEstadualServiceManifestogetManifestoObserveValue, null, null);
		
		// The category combo writes the chosen enum straight into modalRodoviario.categCombVeic.
		IObservableValue observeTextComboCategoriaObserveWidget = ViewerProperties.singleSelection().observe(cvCategoria);
		IObservableValue CategoriaCombinacaoVeiculoObserveValue = PojoProperties.value("modalRodoviario.categCombVeic").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextComboCategoriaObserveWidget, CategoriaCombinacaoVeiculoObserveValue, null, null);

		IObservableValue observeTextTxtValorTotalCargaMercadoriaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalCargaMercadoria);

		IObservableValue valorCargaServiceManifestogetManifestoObserveValue = PojoProperties.value("valorCarga").observe(viewModel.getManifesto());

		// Money-style fields convert text to BigDecimal on the way in and format it on the way
		// out.
		bindingContext.bindValue(observeTextTxtValorTotalCargaMercadoriaObserveWidget, valorCargaServiceManifestogetManifestoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue observeTextTxtPesoBrutoTotalCargaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPesoBrutoTotalCarga);

		IObservableValue quantidadeCargaServiceManifestogetManifestoObserveValue = PojoProperties.value("quantidadeCarga").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeTextTxtPesoBrutoTotalCargaObserveWidget, quantidadeCargaServiceManifestogetManifestoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue observeTextTxtTotalMdfeRelacionadaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTotalMdfeRelacionada);

		IObservableValue quantidadeMDFeServiceManifestogetManifestoObserveValue = PojoProperties.value("quantidadeMDFe").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeTextTxtTotalMdfeRelacionadaObserveWidget, quantidadeMDFeServiceManifestogetManifestoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue observeTextTxtTotalNfRelacionadoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTotalNfRelacionado);

		IObservableValue quantidadeNFeServiceManifestogetManifestoObserveValue = PojoProperties.value("quantidadeNFe").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeTextTxtTotalNfRelacionadoObserveWidget, quantidadeNFeServiceManifestogetManifestoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue observeTextTxtTotalCteRelacionadosObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTotalCteRelacionados);

		IObservableValue quantidadeCTeServiceManifestogetManifestoObserveValue = PojoProperties.value("quantidadeCTe").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeTextTxtTotalCteRelacionadosObserveWidget, quantidadeCTeServiceManifestogetManifestoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		// The series binding uses Modify, but the field is disabled, so in practice the value only
		// flows from the model.
		IObservableValue observeTextTxtSerieObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSerie);

		IObservableValue serieServiceManifestogetManifestoObserveValue = PojoProperties.value("serie").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeTextTxtSerieObserveWidget, serieServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeSingleSelectionCvTipoEmitente = ViewerProperties.singleSelection().observe(cvTipoEmitente);

		IObservableValue tipoEmissorServiceManifestogetManifestoObserveValue = PojoProperties.value("tipoEmissor").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeSingleSelectionCvTipoEmitente, tipoEmissorServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeSingleSelectionCvTipoRodado = ViewerProperties.singleSelection().observe(cvTipoRodado);

		IObservableValue modalRodoviarioveiculoTracaotipoRodadoServiceManifestogetManifestoObserveValue = PojoProperties.value("modalRodoviario.veiculoTracao.tipoRodado").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeSingleSelectionCvTipoRodado, modalRodoviarioveiculoTracaotipoRodadoServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeSingleSelectionCvTipoCarroceria = ViewerProperties.singleSelection().observe(cvTipoCarroceria);

		IObservableValue modalRodoviarioveiculoTracaotipoCarroceriaServiceManifestogetManifestoObserveValue = PojoProperties.value("modalRodoviario.veiculoTracao.tipoCarroceria").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeSingleSelectionCvTipoCarroceria, modalRodoviarioveiculoTracaotipoCarroceriaServiceManifestogetManifestoObserveValue, null, null);

		// The UF combos write the chosen state into the manifesto, which the autocomplete
		// listeners then read.
		IObservableValue observeSingleSelectionCvUfCarregamento = ViewerProperties.singleSelection().observe(cvUfCarregamento);

		IObservableValue ufCarregamentoServiceManifestogetManifestoObserveValue = PojoProperties.value("ufCarregamento").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeSingleSelectionCvUfCarregamento, ufCarregamentoServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeSingleSelectionCvUfDescarregamento = ViewerProperties.singleSelection().observe(cvUfDescarregamento);

		IObservableValue ufDescarregamentoServiceManifestogetManifestoObserveValue = PojoProperties.value("ufDescarregamento").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeSingleSelectionCvUfDescarregamento, ufDescarregamentoServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtChaveAcessoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtChaveAcesso);

		// Document-side bindings observe the object serviceDocumentoFiscal holds at this moment.
		// After the service gets another document, only a rebind points these widgets at it.
		IObservableValue chaveAcessoDocumentoFiscalModelObserveValue = PojoProperties.value("chaveAcesso").observe(serviceDocumentoFiscal.getDocumentoFiscalManifesto());

		bindingContext.bindValue(observeTextTxtChaveAcessoObserveWidget, chaveAcessoDocumentoFiscalModelObserveValue, null, null);

		IObservableValue observeTextTxtMunicipioSelecionadoDocObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtMunicipioSelecionadoDoc);

		IObservableValue municipioDescarregamentomunicipiomunicipioSiglaEstadoDocumentoFiscalModelObserveValue = PojoProperties.value("municipioDescarregamento.municipio.municipioSiglaEstado").observe(serviceDocumentoFiscal.getDocumentoFiscalManifesto());

		bindingContext.bindValue(observeTextTxtMunicipioSelecionadoDocObserveWidget, municipioDescarregamentomunicipiomunicipioSiglaEstadoDocumentoFiscalModelObserveValue, null, null);

		IObservableValue observeSingleSelectionCvTipoDoc = ViewerProperties.singleSelection().observe(cvTipoDoc);

		IObservableValue tipoDocumentoDocumentoFiscalModelObserveValue = PojoProperties.value("tipoDocumento").observe(serviceDocumentoFiscal.getDocumentoFiscalManifesto());

		bindingContext.bindValue(observeSingleSelectionCvTipoDoc, tipoDocumentoDocumentoFiscalModelObserveValue, null, null);

		IObservableValue observeSingleSelectionCvUnidadeMedidaPesoBrutoCarga = ViewerProperties.singleSelection().observe(cvUnidadeMedidaPesoBrutoCarga);

		IObservableValue unidadeMedidaServiceManifestogetManifestoObserveValue = PojoProperties.value("unidadeMedida").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeSingleSelectionCvUnidadeMedidaPesoBrutoCarga, unidadeMedidaServiceManifestogetManifestoObserveValue, null, null);

		// Predominant product fields bind to the manifesto's produtoPredominante object, not to
		// the manifesto itself.
		IObservableValue observeTextTxtDescricaoProdutoPredominanteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricaoProdutoPredominante);

		IObservableValue produtoPredominanteServiceManifestogetManifestoObserveValue = PojoProperties.value("descricaoProduto").observe(viewModel.getManifesto().getProdutoPredominante());

		bindingContext.bindValue(observeTextTxtDescricaoProdutoPredominanteObserveWidget, produtoPredominanteServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeSingleSelectionCvTipoCarga = ViewerProperties.singleSelection().observe(cvTipoCarga);

		IObservableValue tipoCargaDocumentoFiscalModelObserveValue = PojoProperties.value("tipoCarga").observe(viewModel.getManifesto().getProdutoPredominante());

		bindingContext.bindValue(observeSingleSelectionCvTipoCarga, tipoCargaDocumentoFiscalModelObserveValue, null, null);

		IObservableValue observeTextTxtNcmProdutoPredominanteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNcmProduto);

		IObservableValue ncmProdutoPredominanteServiceManifestogetManifestoObserveValue = PojoProperties.value("ncmProduto").observe(viewModel.getManifesto().getProdutoPredominante());

		bindingContext.bindValue(observeTextTxtNcmProdutoPredominanteObserveWidget, ncmProdutoPredominanteServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtEanProdutoPredominanteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEanProduto);

		IObservableValue eanProdutoPredominanteServiceManifestogetManifestoObserveValue = PojoProperties.value("eanProduto").observe(viewModel.getManifesto().getProdutoPredominante());

		bindingContext.bindValue(observeTextTxtEanProdutoPredominanteObserveWidget, eanProdutoPredominanteServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtCepCarregamentoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCepCarregamento);

		IObservableValue cepCarregamentoServiceManifestogetManifestoObserveValue = PojoProperties.value("cepLocalCarregamento").observe(viewModel.getManifesto().getInformacaoLotacao());

		// CEP text and the stored CEP pass through dedicated converters in each direction.
		bindingContext.bindValue(observeTextTxtCepCarregamentoObserveWidget, cepCarregamentoServiceManifestogetManifestoObserveValue, DataBindHelper.cepToStringConvert(), DataBindHelper.stringToCepConvert());

		// Address labels are bound only to show the address stored after a CEP lookup.
		IObservableValue observeTextLblEnderecoCepCarregamentoObserveWidget = WidgetProperties.text().observe(lblInfoEnderecoCepCarregamento);

		IObservableValue enderecoCepCarregamentoServiceManifestogetManifestoObserveValue = PojoProperties.value("enderecoCarregamento").observe(viewModel.getManifesto().getInformacaoLotacao());

		bindingContext.bindValue(observeTextLblEnderecoCepCarregamentoObserveWidget, enderecoCepCarregamentoServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtCepDescarregamentoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCepDescarregamento);

		IObservableValue cepDescarregamentoServiceManifestogetManifestoObserveValue = PojoProperties.value("cepLocalDescarregamento").observe(viewModel.getManifesto().getInformacaoLotacao());

		bindingContext.bindValue(observeTextTxtCepDescarregamentoObserveWidget, cepDescarregamentoServiceManifestogetManifestoObserveValue, DataBindHelper.cepToStringConvert(), DataBindHelper.stringToCepConvert());

		IObservableValue observeTextLblEnderecoCepDescarregamentoObserveWidget = WidgetProperties.text().observe(lblInfoEnderecoCepDescarregamento);

		IObservableValue enderecoCepDescarregamentoServiceManifestogetManifestoObserveValue = PojoProperties.value("enderecoDescarregamento").observe(viewModel.getManifesto().getInformacaoLotacao());

		bindingContext.bindValue(observeTextLblEnderecoCepDescarregamentoObserveWidget, enderecoCepDescarregamentoServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtCpfCnpjObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpfCnpj);

		// The authorisation field is bound to whatever object autorizadoXml holds now, which is
		// why the add handlers rebind after replacing it.
		IObservableValue cpfCnpjAutorizadoXmlObserveValue = PojoProperties.value("cpfCnpj").observe(autorizadoXml);

		bindingContext.bindValue(observeTextTxtCpfCnpjObserveWidget, cpfCnpjAutorizadoXmlObserveValue, null, null);

		// Same for seals: the field follows the current lacresMDFe buffer.
		IObservableValue observeTextTxtNumeroLacreObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroLacre);

		IObservableValue numeroLacreLacresMDFeObserveValue = PojoProperties.value("numeroLacre").observe(lacresMDFe);

		bindingContext.bindValue(observeTextTxtNumeroLacreObserveWidget, numeroLacreLacresMDFeObserveValue, null, null);

		// Table inputs are re-observed on each rebind, so tables always show the lists of the
		// current objects.
		tvAutorizadoXml.setContentProvider(new ObservableListContentProvider());

		tvAutorizadoXml.setInput(PojoProperties.list("autorizacaoXml").observe(viewModel.getManifesto()));

		tvMunicipioCarregamento.setContentProvider(new ObservableListContentProvider());
		
		
		tvMunicipioCarregamento.setInput(PojoProperties.list("municipioCarregamento").observe(viewModel.getManifesto()));
		
		tvMunicipiosDescarregamento.setContentProvider(new ObservableListContentProvider());

		// The unloading table and the documents tab's municipality table below observe the same
		// list.
		tvMunicipiosDescarregamento.setInput(PojoProperties.list("municipioDescarregamento").observe(viewModel.getManifesto().getDocumentosFiscais()));
		
		tvMunicipiosInfDoc.setContentProvider(new ObservableListContentProvider());

		tvMunicipiosInfDoc.setInput(PojoProperties.list("municipioDescarregamento").observe(viewModel.getManifesto().getDocumentosFiscais()));

		tvCondutores.setContentProvider(new ObservableListContentProvider());
		
		tvCondutores.setInput(PojoProperties.list("condutor").observe(viewModel.getManifesto().getModalRodoviario()));
		
		tvReboques.setContentProvider(new ObservableListContentProvider());
		
		tvReboques.setInput(PojoProperties.list("veiculoReboque").observe(viewModel.getManifesto().getModalRodoviario()));

		tvUfPercurso.setContentProvider(new ObservableListContentProvider());

		tvUfPercurso.setInput(PojoProperties.list("percursoManifesto").observe(viewModel.getManifesto()));
		
		tvUnidadeTransporte.setContentProvider(new ObservableListContentProvider());

		// Units shown are those of the current document only.
		tvUnidadeTransporte.setInput(PojoProperties.list("unidadeTransporte").observe(serviceDocumentoFiscal.getDocumentoFiscalManifesto()));
		
		// Documents use a plain list, so changes to documentosList appear only when this part runs
		// again.
		tvDocumentosManifesto.setContentProvider(ArrayContentProvider.getInstance());
		
		// Sorted by municipality name before display on every rebind.
		ordenarDocsLista(documentosList);
		
		tvDocumentosManifesto.setInput(documentosList);

		tvLacresMdfe.setContentProvider(ArrayContentProvider.getInstance());

		tvLacresMdfe.setInput(PojoProperties.list("lacresMDFe").observe(viewModel.getManifesto()));

		// Insurance and vale tables get their input only while their tab items exist and are not
		// disposed.
		if (tbtmSeguros != null && !tbtmSeguros.isDisposed()) {

			tvSeguros.setInput(PojoProperties.list("seguros").observe(viewModel.getManifesto()));

		}
		
		tvContratantes.setInput(PojoProperties.list("contratantes").observe(viewModel.getManifesto().getModalRodoviario()));

		// CIOTs are listed from the modal's contasFrete property.
		tvCiots.setInput(PojoProperties.list("contasFrete").observe(viewModel.getManifesto().getModalRodoviario()));

		if (tbtmValesPedagios != null && !tbtmValesPedagios.isDisposed()) {

			tvVales.setInput(PojoProperties.list("valePedagio").observe(viewModel.getManifesto().getModalRodoviario()));

		}
		

		return bindingContext;
	}

	/*
 * Editor for the electronic manifesto. Holds the widget fields and the helpers
 * that enable or disable the manifesto's controls, both directly and through
 * data bindings to the manifesto's editable state.
 */
	
	protected void editarDocumento(boolean estado) {
		// Sets the document entry controls' enabled state directly. The editable-flag bindings in
		// initDataBindingsEnable observe a POJO that fires no change events, so they set these
		// widgets only when created and do not override this later call.
		comboTipoDoc.setEnabled(estado);
		btnRemoverDocumento.setEnabled(estado);
		btnAdicionarDocumento.setEnabled(estado);
		txtChaveAcesso.setEnabled(estado);
		
		btnRemoverUnidadeTransporte.setEnabled(estado);
		txtMunicipioSelecionadoDoc.setEnabled(estado);
		btnAdicionarUnidadeTransporte.setEnabled(estado);
		tvUnidadeTransporte.getTable().setEnabled(estado);
	}
	
	/**
	 * Binds the enabled state of the editable widgets to the manifesto's manifestoEditable
	 * property. The context it creates is not stored, and it is built once, from addComponents'
	 * queued task.
	 */
	protected DataBindingContext initDataBindingsEnable() {
		DataBindingContext bindingContext = new DataBindingContext();
		// One observable of the editable flag is shared by every binding below.
		IObservableValue<Object> ObserveEnableviewModelGetManifestoObserveValue = PojoProperties
				.value("manifestoEditable").observe(viewModel.getManifesto());
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtDataHoraInicioViagem),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboTipoEmitente),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);

		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverAutorizado),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnAdicionarautorizadoxml),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtInformacaoInteresseFisco),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtInformacaoInteresseContribuinte),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnSelecionarReboque),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnSelecionarCondutores),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverCondutores),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);

		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverReboque),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverVeiculo),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnSelecionarVeiculoTracao),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		// The UF combos and CEP fields are also bound by bindingsEnableCarregamento; whichever
		// binding is created last sets their enabled state.
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboUfCarregamento),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboUfDescarregamento),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboTipoDoc),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverDocumento),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnAdicionarDocumento),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtChaveAcesso),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverUnidadeTransporte),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtMunicipioSelecionadoDoc),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnAdicionarUnidadeTransporte),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableMunicipiosInfDoc),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);

		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverLacre),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorTotalCargaMercadoria),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtTotalMdfeRelacionada),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtTotalNfRelacionado),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnAdicionarlacre),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboUnidadeMedidaPesoBrutoCarga),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableLacresMdfe),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtPesoBrutoTotalCarga),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtNumeroLacre),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtTotalCteRelacionados),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCpfCnpj),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableAutorizadoDownloadXml),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableReboques),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableCondutores),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableMunicipiosDescarregamento),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableUfPercurso),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		// The loading municipality table, stored in the generically named field.
		bindingContext.bindValue(WidgetProperties.enabled().observe(table),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);

		bindingContext.bindValue(WidgetProperties.enabled().observe(btnAdicionarSeguro),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableSeguros),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCpfCnpjContratante),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtNomeContratante),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnAdicionarContratante),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableContratantes),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);

		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCpfCnpjRespCiot),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCiot),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnAdicionarCiot),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableCiots),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtDescricaoProdutoPredominante),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtEanProduto),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtNcmProduto),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		// The cargo type combo is reached through its viewer, since it has no field of its own.
		bindingContext.bindValue(WidgetProperties.enabled().observe(cvTipoCarga.getCombo()),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCepCarregamento),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCepDescarregamento),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		
		
		// Returned, but its only caller does not keep it.
		return bindingContext;
	}
	
	/**
	 * Enables the loading and unloading UF combos from estadoCarregamentoEnable and
	 * estadoDescarregamentoEnable, and the two CEP fields from manifestoCargaLotacao. It runs from
	 * carregarDocumentos and after every rebind.
	 */
	protected DataBindingContext bindingsEnableCarregamento() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<Object> ObserveUfCarregamentoEnableviewModelGetManifestoObserveValue = PojoProperties
				.value("estadoCarregamentoEnable").observe(viewModel.getManifesto());
		// The manifesto's estadoCarregamentoEnable flag decides whether the loading UF can be
		// changed.
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboUfCarregamento),
				ObserveUfCarregamentoEnableviewModelGetManifestoObserveValue, null, null);
		
		IObservableValue<Object> ObserveUfDescarregamentoEnableviewModelGetManifestoObserveValue = PojoProperties
				.value("estadoDescarregamentoEnable").observe(viewModel.getManifesto());
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboUfDescarregamento),
				ObserveUfDescarregamentoEnableviewModelGetManifestoObserveValue, null, null);
		
		// The CEP fields are only enabled for a full-load (lotacao) manifesto
		IObservableValue<Object> ObserveCepCarregamentoEnableviewModelGetManifestoObserveValue = PojoProperties
				.value("manifestoCargaLotacao").observe(viewModel.getManifesto());
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCepCarregamento),
				ObserveCepCarregamentoEnableviewModelGetManifestoObserveValue, null, null);
		
		IObservableValue<Object> ObserveCepDescarregamentoEnableviewModelGetManifestoObserveValue = PojoProperties
				.value("manifestoCargaLotacao").observe(viewModel.getManifesto());
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCepDescarregamento),
				ObserveCepDescarregamentoEnableviewModelGetManifestoObserveValue, null, null);

		// A new context per call; callers do not keep it.
		return bindingContext;
	}
}
