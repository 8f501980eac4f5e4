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

public class ManifestoEditor extends VelvonorEditor {
	private DataBindingContext bindingContext;
	public static final String ID = "br.com.velvonor.ecf.manifestoEditor";
	private Logger log = Logger.getLogger(ManifestoEditor.class);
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
	 * Narrower screens (under 1400 px of shell width) get a default size of 300 instead of 450.
	 */
	private double defaultSize = ScreenSizeHelper.getWidthOfShellSize() < 1400 ? 300 : 450;
	private Image mapa = ResourceManager.getPluginImage("manifesto/mapa.png");
	private ManifestoEletronicoViewModel viewModel;
	private MunicipioCarregamentoService serviceMunicipioCarregamento = new MunicipioCarregamentoService();
	private PercursoManifestoService servicePerursoManifesto = new PercursoManifestoService();
	private UnidadeTransporteService serviceUnidadeTransporte = new UnidadeTransporteService();
	private DocumentoFiscalManifestoService serviceDocumentoFiscal = new DocumentoFiscalManifestoService();
	private MunicipioDescarregamentoService serviceMunicipioDescarregamento = new MunicipioDescarregamentoService();
	private AutorizacaoXml autorizadoXml = new AutorizacaoXml();
	private LacresMDFe lacresMDFe = new LacresMDFe();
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

	public ManifestoEditor() {
		super();
		// Each editor instance owns its own view model, which holds the manifest edited and saved
		// here.
		this.viewModel = new ManifestoEletronicoViewModel();
	}

	@Override
	protected void salvarRegistro() {
		// Vale-pedágio entries require the vehicle combination category; saving stops here with a
		// warning and nothing is persisted or transmitted.
		if (!viewModel.getManifesto().getModalRodoviario().getValePedagio().isEmpty()
				&& viewModel.getManifesto().getModalRodoviario().getCategCombVeic() == null) {
			MessageHelper.openWarning("É necessário infomar a categoria de combinação veicular no vale-pedágio!");
			return;
		}

		// On a failed save the bindings are rebuilt so the widgets show the view model's current
		// state again, and transmission is skipped.
		if (!viewModel.salvarRegistro().isOK()) {
			this.initDataBinding();
			return;
		}

		// The attempt counter is raised before transmitting, so a transmission that fails still
		// counts as one attempt.
		registrarQtTentativasDeTransmissao();
		// The editor closes only when transmission after saving is not OK; on success it stays
		// open.
		if (!viewModel.transmitirAposSalvo().isOK()) {
			closeThisEditor();
		}

	}

	/**
	 * Increments the manifest's transmission attempt count, treating a null count as zero, so the
	 * first call stores 1.
	 */
	public void registrarQtTentativasDeTransmissao() {
		// Starts from zero so a manifest that was never transmitted gets a count of 1 rather than
		// failing on unboxing a null.
		int qt = 0;
		if (viewModel.getManifesto().getQtVezesTransmissao() != null) {
			qt = viewModel.getManifesto().getQtVezesTransmissao();
		}
		viewModel.getManifesto().setQtVezesTransmissao(qt + 1);
	}

	/**
	 * Manifests are neither deleted nor deactivated from this editor; the action does nothing.
	 */
	@Override
	protected void excluirDesativarRegistro() {

	}

	@Override
	public int promptToSaveOnClose() {
		String questao = "O manifesto não foi salvo! Deseja salvar este manifesto antes de fechar?";
		// Manifests that can no longer be edited close without asking; nothing from the screen can
		// be saved for them.
		if (!viewModel.getManifesto().isManifestoEditable()) {

			return ISaveablePart2.NO;
		} else if (viewModel.getManifesto().isSalvo()) {
			questao = "O manifesto foi alterado. Deseja salvar?";

		}

		int ret = MessageHelper.openQuestionYesNoCancel(questao);
		// Reply code 2 means "yes": save, then still report CANCEL, so the editor stays open and a
		// failed save or the warning about vale-pedágio is not lost.
		if (ret == 2) {
			this.salvarRegistro();
		}

		// Reply code 3 means "no": pending entity changes are reverted before answering NO, so
		// edits dropped by the user do not linger in the shared persistence context. Any other
		// reply, including cancel, returns CANCEL.
		if (ret == 3) {
			EntityManagerHelper.revertChanges();
			return ISaveablePart2.NO;
		}

		return ISaveablePart2.CANCEL;
	}

	/**
	 * Builds the warning banner for the form: the contingency emission line and the homologation
	 * (no fiscal value) line, one per row. With neither condition the existing form message is
	 * left untouched.
	 */
	private void setInformacaoAvisoForm() {
		StringBuilder sbInfo = new StringBuilder();
		if (viewModel.getManifesto().getTipoEmissao().equals(TipoEmissaoManifestoEnum.CONTINGENCIA)) {
			sbInfo.append("FORMA DE EMISSÃO: CONTINGÊNCIA");
		}
		if (viewModel.getManifesto().getAmbiente().equals(AmbienteManifestoEnum.HOMOLOGACAO)) {
			// The newline is added only when a contingency line came before, so a single line
			// never starts with a blank row.
			if(!sbInfo.toString().isEmpty()) {
				sbInfo.append("\n");
			}
			sbInfo.append("MDF-E EMITIDO EM AMBIENTE DE HOMOLOGAÇÃO - SEM VALOR FISCAL");
		}
		if (!sbInfo.toString().isEmpty()) {
			form.setMessage(sbInfo.toString(), IMessageProvider.WARNING);
		}

	}
}
