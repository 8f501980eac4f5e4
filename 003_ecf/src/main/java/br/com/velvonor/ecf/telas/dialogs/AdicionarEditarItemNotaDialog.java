package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.ParametroBeneficioFiscalService;
import br.com.velvonor.ecf.aplicacao.services.TipoItemService;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresa;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/*
 * Dialog for adding or editing an item of a fiscal note.
 */
public class AdicionarEditarItemNotaDialog extends VelvonorDialog {

	/**
	 * Parameters of the logged-in company are captured when the dialog is created; later changes
	 * are not seen.
	 */
	private ParametrosEmpresa parametrosEmpresaLogada = EmpresaHelper.getParametrosEmpresaLogada();

	private static Logger log = Logger
			.getLogger(AdicionarEditarItemNotaDialog.class);

	protected final FormToolkit formToolkit = new FormToolkit(
			Display.getDefault());
	private DataBindingContext bindingContext;

	private NotaFiscal notaFiscal;
	private ItemNotaFiscal itemNotaFiscal;
	private String mensagemErroCalcularImposto = "Ocorreu um erro ao calcular o imposto";
	private boolean shouldCarregar = false;

	private Button btSelecionarIcms;
	private Button btSelecionarIpi;
	private Button btSelecionarPisCofins;
	private Button btSelecionarProduto;

	private Button btnEmbutirImpostoBc;
	private Button btnIpiUnitario;

	private Button btnLimpar;
	private Button btnIndicadorEscalaRelevante;
	private Button btnSelecionarBeneficioFiscal;

	private Combo comboModalidadeBc;
	private Combo comboTipoItem;

	private ComboViewer cvModalidadeBc;
	private ComboViewer cvMotivoDesoneracao;
	private ComboViewer cvTipoItem;
	private ComboViewer cvEscalaRelevante;

	private Composite compositeSubstTributria;

	private Integer quantidadeCasas;

	private Label lblValorIcmsStF;
	private Label txtValorCofins;
	private Label txtValorIcms;
	private Label txtValorIpi;
	private Label txtValorPisCofins;
	private Label lblValorFcp;
	private Label lblValorIpiDevolvido;
	/**
	 * Codes offered for the ICMS-ST base calculation modality; they run from "0" to "6" with no
	 * gaps.
	 */
	private List<String> modalidadesSTIcms = Arrays.asList("0", "1", "2", "3",
			"4", "5", "6");

	/**
	 * Codes offered as the ICMS exemption reason; the list starts at "00" and skips several
	 * values, so entries cannot be derived from a numeric range.
	 */
	private List<String> motivosDesoneracao = Arrays.asList("00", "1", "3",
			"4", "5", "6", "7", "8", "9", "10", "11", "16", "90");

	/**
	 * Loaded once when the dialog is built, so item types added afterwards appear only in a new
	 * dialog.
	 */
	private List<TipoItem> tiposItens = new TipoItemService().findAll();

	/**
	 * CFOP code-to-id map is read at construction and not refreshed while the dialog is open.
	 */
	private Map<String, Long> mapCodigoDescricaoCfop =
			new CFOPService().getMapCodigoCfop();

	/**
	 * Fiscal benefit code-to-id map, read once at construction; the field is final but the map
	 * itself is not copied.
	 */
	private final Map<String, Long> mapCodigoDescricaoBeneficio =
			new ParametroBeneficioFiscalService().getMapCodigoBeneficio();

	private MoneyTextField txtAliquotaMVA;

	private MoneyTextField txtIcmsSTDestino;

	private MoneyTextField txtValorMVA;

	private MoneyTextField txtValorTotal;

	private MoneyTextField txtValorLiquido;

	private MoneyTextField txtPerceFCPStRet;

	private MoneyTextField txtPerceFCPSt;

	private Section sctnDiferimentoIcms;

	private TabFolder tabFolder;

	private TabItem tbtmTributaoDiferenciada;

	private Table tableDeclaracoes;

	private TableViewer tvDeclaracoes;

	private TableViewer tvExportacao;

	private Text txtAliqCofins;

	private Text txtAliqIcms;

	private Text txtAliqIpi;

	private Text txtAliqPisCofins;

	private Text txtAliquotaInterestadual;

	private Text txtAliquotaInternaUfDest;

	private Text txtAliquotaPartilhaDestino;

	/**
	 * Static, so every instance of this dialog shares one base-calculation field; opening a second
	 * dialog overwrites the reference held by the first.
	 */
	private static Text txtBaseCalc;

	private Text txtBaseCalcRetidoSt;

	private Text txtBaseCalcReducaoICMS;

	private Text txtBcIcmsUfDestino;

	private Text txtCfop;

	private Text txtCodInterno;

	private Text txtCstIcms;

	private Text txtCstIpi;

	private Text txtCstPisCofins;

	private Text txtDescCfop;

	private Text txtDescProd;

	private Text txtDesconto;

	private Text txtIcmsSTOrigem;

	private Text txtIcmsUfDest;

	private Text txtIcmsUfRemet;

	private Text txtInfAdicional;

	private Text txtPercFcp;

	private Text txtQtde;
	private Text txtRedPercBase;

	private Text txtValorICMSEditable;

	private Text txtValorBaseCalcIcmsSt;

	private Text txtValorDesoneracao;

	private Text txtValorIcmsDiferimento;

	private Text txtValorIcmsFcpDest;

	private Text txtValorIcmsOperacao;

	private Text txtValorIcmsRetidoSt;

	private Text txtValorIcmsST;

	private Text txtValorUnitario;

	private Text txtAliqFcp;

	private Text txtAliqIpiDevolvido;

	private Text txtBaseCalculoIcmsStRetRepasse;

	private Text txtValorIcmsStRetRepasse;

	private Text txtBaseCalculoIcmsStDestRepasse;

	private Text txtValorIcmsStDestRepasse;

	private Text txtEanTrib;

	private Text txtValorUnitarioTributario;

	private Text txtQtdeTrib;

	private Text txtUniTrib;

	private Text txtCnpjFabricante;

	private Text txtBeneficioFiscal;

	private Text txtNumeroPedidoCompra;

	private Text txtNumeroItemPedidoCompra;

	private Text txtEnquadramentoIpi;

	private KitProduto kitProduto;

	/**
	 * Static flag shared by all instances of the dialog, not reset per item.
	 */
	private static boolean isCstPermiteAlterarBaseIcms = false;

	private static Button btnBaseICMS;

	private boolean alteradoBaseIcmsManualmente = false;

	/**
	 * Static flag shared across instances; its value outlives a single dialog.
	 */
	private static boolean isFechandoDialog = false;

	private boolean isEditandoFinalizandoProduto = false;

	/**
	 * Counts how many times the screen has been opened; starts at zero for each instance.
	 */
	private int contadorAberturaTela = 0;

	/**
	 * Null until a base value has been recorded; code reading it must handle the null case.
	 */
	private BigDecimal valorBaseCalculoAntigo = null;

	private boolean isAlteradoBasePeloUsuario = false;

	/**
	 * Creates a new item for the note. The item is bound to the note and product before the
	 * decimal-place count and kit values are updated, since both steps read from it.
	 */
	public AdicionarEditarItemNotaDialog(NotaFiscal notaFiscal,
			Produto produto, KitProduto kitProduto) {
		super();
		this.kitProduto = kitProduto;

		this.itemNotaFiscal = new ItemNotaFiscal();
		this.itemNotaFiscal.setNotaFiscal(notaFiscal);
		this.itemNotaFiscal.setProduto(produto);
		this.notaFiscal = notaFiscal;
		atualizarQuantidadeCasasDecimaisValorUnitario();
		// Runs only on this add path; the edit constructor leaves kit values as they are stored on
		// the item.
		atualizarValoresItemKit();

	}

	/**
	 * Edits an existing item. shouldCarregar is set so the stored values are loaded into the
	 * fields; kitProduto stays null on this path.
	 */
	public AdicionarEditarItemNotaDialog(ItemNotaFiscal itf, NotaFiscal nf) {
		super();

		this.itemNotaFiscal = itf;
		this.notaFiscal = nf;
		this.shouldCarregar = true;
		atualizarQuantidadeCasasDecimaisValorUnitario();
	}

	/**
	 * Previous tax rates start at zero, so the first comparison always treats any nonzero rate as
	 * a change.
	 */
	private BigDecimal aliquotaIcmsAnterior = BigDecimal.ZERO;

	private BigDecimal aliquotaIPIAnterior = BigDecimal.ZERO;

	private BigDecimal aliquotaPISAnterior = BigDecimal.ZERO;

	private BigDecimal aliquotaCONFISAnterior = BigDecimal.ZERO;

	private BigDecimal aliquotaFPCAnterior = BigDecimal.ZERO;

	private boolean resetarBaseCalculo = false;
}
