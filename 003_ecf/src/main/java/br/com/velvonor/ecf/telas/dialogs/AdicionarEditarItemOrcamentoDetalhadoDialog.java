package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.ParametroBeneficioFiscalService;
import br.com.velvonor.ecf.aplicacao.services.TipoItemService;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Dialog for adding or editing a detailed budget item.
 */
public class AdicionarEditarItemOrcamentoDetalhadoDialog extends VelvonorDialog {
	private static Logger log = Logger.getLogger(AdicionarEditarItemOrcamentoDetalhadoDialog.class);
	protected final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private DataBindingContext bindingContext;

	private ItemOrcamento itemOrcamento;
	private Orcamento orcamento;
	private boolean shouldCarregar = false;
	private Button btSelecionarProduto;

	private Combo comboTipoItem;

	private Text txtDescProd;
	private Text txtCodInterno;
	private Button btSelecionarIcms;
	private Button btSelecionarPisCofins;
	private Button btSelecionarIpi;

	private List<String> modalidadesSTIcms = Arrays.asList("0", "1", "2", "3", "4", "5", "6");
	private List<String> motivosDesoneracao = Arrays.asList("00", "1", "3", "4", "5", "6", "7", "8", "9", "10", "11", "16", "90");
	private Button btnEmbutirImpostoBc;

	private ComboViewer cvMotivoDesoneracao;
	private ComboViewer cvModalidadeBc;
	private ComboViewer cvTipoItem;
	/**
	 * Loaded once when the dialog is created, so item types added later are not seen by an already
	 * open dialog.
	 */
	private List<TipoItem> tiposItens = new TipoItemService().findAll();

	private Text txtValorIcmsOperacao;
	private Text txtBaseCalcReducaoICMS;
	private Text txtValorDesoneracao;
	private Text txtDesconto;
	private Text txtBaseCalc;
	private Text txtAliqIcms;
	private Text txtRedPercBase;
	private Text txtIcmsUfDest;
	private Text txtIcmsUfRemet;
	private Text txtBcIcmsUfDestino;
	private Text txtValorIcmsRetidoSt;
	private Text txtValorBaseCalcIcmsSt;
	private Text txtBaseCalcRetidoSt;
	private Text txtAliquotaInternaUfDest;
	private Text txtAliquotaInterestadual;
	private Text txtValorIcmsFcpDest;
	private Text txtAliqFcp;
	private Text txtAliquotaPartilhaDestino;
	private Text txtIcmsSTOrigem;
	private Text txtValorIcmsST;

	private String mensagemErroCalcularImposto = "Ocorreu um erro ao calcular o imposto";

	private Text txtValorUnitario;
	private Text txtQtde;
	private MoneyTextField txtAliquotaMVA;
	private MoneyTextField txtIcmsSTDestino;
	private Text txtValorIcmsDiferimento;
	private Text txtPercFcp;
	private MoneyTextField txtValorMVA;
	private MoneyTextField txtValorTotal;
	private MoneyTextField txtValorLiquido;

	private Button btnIpiUnitario;
	private TabFolder tabFolder;
	private Composite compositeSubstTributria;
	private TabItem tbtmTributaoDiferenciada;
	private Button btnLimpar;

	private Label txtValorIpi;
	private Text txtAliqIpi;
	private Label lblValorIcmsStF;
	private Combo comboModalidadeBc;
	private Text txtCfop;
	private Text txtDescCfop;
	private Text txtCstIcms;
	private Text txtCstPisCofins;
	private Text txtCstIpi;
	private Text txtAliqPisCofins;
	private Text txtAliqCofins;
	private Text txtValorIcmsStRetRepasse;
	private Text txtBaseCalculoIcmsStRetRepasse;
	private Text txtValorIcmsStDestRepasse;
	private Text txtBaseCalculoIcmsStDestRepasse;
	private Text txtBeneficioFiscal;

	private Label txtValorCofins;
	private Label txtValorPisCofins;
	private Label txtValorIcms;
	private Button btnSelecionarBeneficioFiscal;

	/**
	 * Built once per dialog from the CFOP service and keyed by the CFOP code.
	 */
	private Map<String, Long> mapCodigoDescricaoCfop = new CFOPService().getMapCodigoCfop();
	/**
	 * Built once per dialog and keyed by the benefit code.
	 */
	private final Map<String, Long> mapCodigoDescricaoBeneficio = new ParametroBeneficioFiscalService().getMapCodigoBeneficio();

	private KitProduto kitProduto;
	private Text txtValorUnitarioTributario;
	private Text txtUniTrib;
	private Text txtQtdeTrib;
	private Section sctnDiferimentoIcms;
	private Label lblValorFcp;
	private Label lblValorIpiDevolvido;

	private Integer quantidadeCasas;
	private Text txtEanTrib;
	private Text txtEnquadramentoIpi;

	/**
	 * Create the dialog.
	 */
	public AdicionarEditarItemOrcamentoDetalhadoDialog(Orcamento orcamento, Produto produto, KitProduto kitProduto) {
		// The kit is stored before the item is built so that atualizarValoresItemKit, called last,
		// can read it; a null kit is passed through as is.
		this.kitProduto = kitProduto;
		// Add mode always starts from a fresh item bound to the given budget and product;
		// shouldCarregar stays false, so no existing values are loaded into the fields.
		itemOrcamento = new ItemOrcamento();
		itemOrcamento.setOrcamento(orcamento);
		itemOrcamento.setProduto(produto);
		this.orcamento = orcamento;

		// Runs after the product is set on the item, since the number of decimal places for the
		// unit value is derived from the item being edited.
		atualizarQuantidadeCasasDecimaisValorUnitario();

		// Must run last in the constructor, after the item, budget and kit are all assigned,
		// because it fills the item's values from those fields.
		this.atualizarValoresItemKit();
	}

	/**
	 * constructor - the dialog is called for edit
	 */
	public AdicionarEditarItemOrcamentoDetalhadoDialog(ItemOrcamento item, Orcamento orcamento) {
		// Edit mode works on the given item itself rather than a copy, so changes made through the
		// dialog apply to the caller's object.
		itemOrcamento = item;
		this.orcamento = orcamento;
		// Marks that the dialog fields are to be loaded from the existing item; the kit stays null
		// here, so the kit handling of the add constructor does not apply.
		shouldCarregar = true;
		atualizarQuantidadeCasasDecimaisValorUnitario();

	}
}
