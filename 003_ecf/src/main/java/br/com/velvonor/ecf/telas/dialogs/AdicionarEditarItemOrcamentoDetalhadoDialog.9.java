package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.services.EstadoService;
import br.com.velvonor.ecf.aplicacao.services.ParametroBeneficioFiscalService;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.ParametroBeneficioFiscal;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.produto.ItemKitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.text.NumberFormat;
import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;

public class AdicionarEditarItemOrcamentoDetalhadoDialog extends VelvonorDialog {

private static Logger log = Logger.getLogger(AdicionarEditarItemOrcamentoDetalhadoDialog.class);
private ItemOrcamento itemOrcamento;
private String mensagemErroCalcularImposto = "Ocorreu um erro ao calcular o imposto";
private Button btSelecionarIcms;
private Button btSelecionarIpi;
private Button btSelecionarPisCofins;
private Button btnEmbutirImpostoBc;
private Button btnSelecionarBeneficioFiscal;
private Combo comboTipoItem;
private Label lblValorIcmsStF;
private MoneyTextField txtValorMVA;
private TabFolder tabFolder;
private Text txtAliquotaInternaUfDest;
private Text txtBcIcmsUfDestino;
private Text txtCfop;
private Text txtCodInterno;
private Text txtCstIcms;
private Text txtCstIpi;
private Text txtCstPisCofins;
private Text txtDescCfop;
private Text txtDescProd;
private Text txtDesconto;
private Text txtPercFcp;
private Text txtQtde;
private Text txtValorUnitario;
private Text txtBeneficioFiscal;
private KitProduto kitProduto;

/**
 * Enables the interstate partilha fields only when the item needs partilha, and only then fills
 * defaults and recalculates.
 */
private void grupoOperacoesInterestaduais() {
	boolean ativar = itemOrcamento.isItemNotaComIcmsPartilha();
	
	txtAliquotaInternaUfDest.setEnabled(ativar);
	txtPercFcp.setEnabled(ativar);
	btnEmbutirImpostoBc.setEnabled(ativar);
	txtBcIcmsUfDestino.setEnabled(ativar);
	
	if (ativar) {
		// A null or zero destination rate is replaced by 17.00, so any rate the user already
		// entered is kept.
		if (itemOrcamento.getAliquotaInternaUfDest() == null || itemOrcamento.getAliquotaInternaUfDest().compareTo(BigDecimal.ZERO) == 0) 
			itemOrcamento.setAliquotaInternaUfDest(new BigDecimal("17.00"));
		
		// Imported goods always get the fixed 4.00 interstate rate; otherwise the rate comes from
		// the emitter and recipient states of the nota fiscal.
		if (itemOrcamento.getProduto().getOrigemMercadoria().isImportacao()) 
			itemOrcamento.setAliquotaIcmsInter(new BigDecimal("4.00")); 
		else 
			itemOrcamento.setAliquotaIcmsInter(EstadoService.aliquotaInterestadual(itemOrcamento.getNotaFiscal().getEmitente().getMunicipio().getEstado(), itemOrcamento.getNotaFiscal().getDestinatario().getMunicipio().getEstado()));
		
		// The partilha percentage is the destination internal rate minus the interstate rate, e.g.
		// 17.00 - 12.00 = 5.00. Both rates must be set before this line, so it stays after the two
		// defaults above.
		itemOrcamento.setPercIcmsInterPart(itemOrcamento.getAliquotaInternaUfDest().subtract(itemOrcamento.getAliquotaIcmsInter()));
		
		// A null or zero destination base starts at the unit value; a base already set is left as
		// it is.
		if (itemOrcamento.getValorBCIcmsUfDest() == null || itemOrcamento.getValorBCIcmsUfDest().compareTo(BigDecimal.ZERO) == 0)
			itemOrcamento.setValorBCIcmsUfDest(itemOrcamento.getValorUnitario());
		// Bindings are refreshed before the calculation and again inside
		// calcularICMSInterestadual, so the screen shows the defaults and then the computed
		// values.
		initDataBindings();
		calcularICMSInterestadual();	
	}
}

private void substituicaoTributariaInterestadual(Orcamento orcamento) {
	// The ST rates are set only when emitter and recipient share a state; for a different state
	// the current values stay untouched.
	boolean ativar = orcamento.isMesmoUfDestinatarioEmitente(); // teste verifica se a venda é interna ou interestadual
	if (ativar) {
		itemOrcamento.setAliquotaIcmsST(new BigDecimal("17.00"));
		if (itemOrcamento.getProduto().getOrigemMercadoria().isImportacao())  
			itemOrcamento.setAliquotaIcmsSTDestino(new BigDecimal("4.00")); 
		else 
			itemOrcamento.setAliquotaIcmsSTDestino(EstadoService.aliquotaInterestadual(itemOrcamento.getOrcamento().getEmpresa().getMunicipio().getEstado(), itemOrcamento.getOrcamento().getCliente().getMunicipio().getEstado()));
		initDataBindings();
	}
}

private void calcularBcUfDestino(boolean embutir) {
	BigDecimal baseCalculo = itemOrcamento.getValorUnitario();
	if (embutir) {
		// Embedding adds the destination rate on top of the unit value, e.g. 100.00 at 17.00%
		// gives a base of 117.00.
		baseCalculo = baseCalculo.add(MoneyHelper.calcularValorPercentual(baseCalculo, itemOrcamento.getAliquotaInternaUfDest()));
	}
	itemOrcamento.setValorBCIcmsUfDest(baseCalculo);
	calcularICMSInterestadual();
}

public void calcularICMSInterestadual() {
	NotaFiscalViewModel.calcularICMSInterestadual(itemOrcamento);
	initDataBindings();
}

public void calcularValorIcmsSt() {
	try {
		if (	(itemOrcamento.getValorMva() != null) && (itemOrcamento.getValorMva().compareTo(BigDecimal.ZERO) > 0)) {
			// The ST value is MVA / 100 times the ST rate, e.g. an MVA of 50.00 at 17.00 gives
			// 8.50, rounded to two places. A null or non-positive MVA keeps the stored ST value.
			BigDecimal valorIcmsSt = itemOrcamento.getValorMva().divide(MoneyHelper.ONE_HUNDRED).multiply(itemOrcamento.getAliquotaIcmsST());
			itemOrcamento.setValorIcmsST(MoneyHelper.arredondarDuasCasas(valorIcmsSt));
		}
		// The label always shows the stored ST value, even when it was not recalculated above.
		lblValorIcmsStF.setText(NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(itemOrcamento.getValorIcmsST()));
		initDataBindings();
		
	} catch (Exception e1) {
		log.error(e1.getMessage());
		MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e1.getMessage(), ExceptionHelper.getStackTrace(e1));	
	}
}

private void calcularIsmsDestinatario() {
	ImpostoHelper.calcularIcmsDestinatario(itemOrcamento);
	lblValorIcmsStF.setText(NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(itemOrcamento.getValorIcmsST()));
	initDataBindings();	
}

private void carregarDadosProduto() {
	txtCodInterno.setText(itemOrcamento.getProduto().getCodigoInterno());
	txtValorUnitario.setText(FormatterHelper.getDecimalFormatDuasCasas().format(itemOrcamento.getValorUnitario()));

	txtCfop.setText(itemOrcamento.getCfop().getCodigo());
	txtDescCfop.setText(itemOrcamento.getCfop().getDescricao());
	
	initDataBindings();
}

private void carregarLabelCstIcms() {
	CST cst = itemOrcamento.getCstIcms();
	if(cst != null) {
		String codigo = cst.getCodigo();
		txtCstIcms.setText(codigo + " - " + cst.getDescricao());
		
		// ST fields follow the ICMS CST, so they are only switched when a CST is present.
		ativarSubst(isIcmsSubstituicaoTributaria());
	}
}

private void carregarLabelCstIpi() {
	CST cst = itemOrcamento.getCstIpi();
	if (cst != null) {
		itemOrcamento.setCstIpi(cst);
		txtCstIpi.setText(cst.getCodigo() + " - " + cst.getDescricao());
	}
}
private void carregarLabelCstPisCofins() {
	CST cst = itemOrcamento.getCstPisCofins();
	if (cst != null) {
		itemOrcamento.setCstPisCofins(cst);
		txtCstPisCofins.setText(cst.getCodigo() + " - " + cst.getDescricao());
	}
}

private void carregarLabelBeneficioFiscal() {
	// The code shown is looked up again; when no parameter matches, the field is cleared and the
	// stored code stays unchanged.
	ParametroBeneficioFiscal parametro = new ParametroBeneficioFiscalService().getParametroByCodigo(itemOrcamento.getCodigoBeneficioFiscal());
	if(parametro != null) {
		itemOrcamento.setCodigoBeneficioFiscal(parametro.getCodigo());
		txtBeneficioFiscal.setText(parametro.getCodigoDescricao());
	} else {
		txtBeneficioFiscal.setText("");
	}
}


private void liberarEdicaoItem() {
	// Every field stays read only until an item with a product is loaded.
	boolean editar = ((itemOrcamento != null) && (itemOrcamento.getProduto() != null));
	
	txtDescProd.setEditable(editar);
	txtValorUnitario.setEditable(editar);
	txtQtde.setEditable(editar);
	txtDesconto.setEditable(editar);
	txtCfop.setEditable(editar);
	comboTipoItem.setEnabled(editar);
	
	//Impostos
	txtCstIcms.setEditable(editar);
	txtCstIpi.setEditable(editar);
	txtCstPisCofins.setEditable(editar);
	
	btSelecionarIcms.setEnabled(editar);
	btSelecionarIpi.setEnabled(editar);
	btSelecionarPisCofins.setEnabled(editar);

	tabFolder.setEnabled(editar);
	// The MVA field is always disabled here whatever the item state.
	txtValorMVA.setEnabled(false);
	
	// The fiscal benefit can only be edited outside Simples Nacional.
	if(!EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional()) {
		txtBeneficioFiscal.setEnabled(editar);
		btnSelecionarBeneficioFiscal.setEnabled(editar);	
	}
	else {
		txtBeneficioFiscal.setEnabled(false);
		btnSelecionarBeneficioFiscal.setEnabled(false);
	}
}

public void atualizarValoresItemKit() {
		if (kitProduto != null) {
			for (ItemKitProduto itemKitProduto : kitProduto.getItemKit()) {
				// Only the first kit entry with a matching product is applied, then the loop
				// stops.
				if (itemKitProduto.getProduto().equals(itemOrcamento.getProduto())) {
					itemOrcamento.setDescricaoProduto("Kit[" + kitProduto. getCodigoInterno()+ "] " + itemKitProduto.getProduto().getDescricao());
					itemOrcamento.setValorDesconto(itemKitProduto.getDesconto());
					itemOrcamento.setQuantidade(itemKitProduto.getQuantidade());
					itemOrcamento.setKitProduto(kitProduto.getProduto());
					itemOrcamento.setValorItem(itemKitProduto.getValorProduto());
					// Total is quantity times unit value minus discount, e.g. 3 x 10.00 - 2.00 =
					// 28.00.
					itemOrcamento.setValorTotal(itemKitProduto.getQuantidade().multiply(itemKitProduto.getValorProduto()).subtract(itemKitProduto.getDesconto()));
					break;
				}
			}
		}
	}

private void zeraSubTributaria() {
	itemOrcamento.setAliquotaIcmsST(BigDecimal.ZERO);
	itemOrcamento.setAliquotaIcmsSTDestino(BigDecimal.ZERO);
	itemOrcamento.setAliquotaIcmsST(BigDecimal.ZERO);
	itemOrcamento.setAliquotaIcmsSTDestino(BigDecimal.ZERO);
	itemOrcamento.setReducaoBCIcmsST(BigDecimal.ZERO);
	itemOrcamento.setValorIcmsST(BigDecimal.ZERO);
	itemOrcamento.setValorIcmsSTDest(BigDecimal.ZERO);
	itemOrcamento.setValorIcmsSTRet(BigDecimal.ZERO);
	itemOrcamento.setValorBCIcmsSTRet(BigDecimal.ZERO);
	itemOrcamento.setAliquotaMva(BigDecimal.ZERO);
	itemOrcamento.setValorMva(BigDecimal.ZERO);
	itemOrcamento.setBaseCalculoIcmsSTDest(BigDecimal.ZERO);
	itemOrcamento.setValorBCST(BigDecimal.ZERO);
	// Clears every ST value together, including the BC modality, so no stale ST data remains on
	// the item.
	itemOrcamento.setModalidadeBCST(null);		
}

private void adicionarReducaoBase() {
	ParametroProduto p = ImpostoHelper.parametroProduto(itemOrcamento.getProduto());
	
	// A null reduction leaves the item's current percentage in place.
	if(p.getReducaoBaseCalculo() != null) {
		itemOrcamento.setPercentualRedBCIcms(p.getReducaoBaseCalculo());
	}
}

private void adicionarReducaoBaseNcm() {
	TributacaoPorNCM t = ImpostoHelper.tributacaoNcm(itemOrcamento);
	
	// A null NCM reduction keeps the previous percentage, which may come from the product
	// parameter.
	if (t.getReducaoBaseCalculo() != null) {
		itemOrcamento.setPercentualRedBCIcms(t.getReducaoBaseCalculo());
	}
}

}
