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
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresa;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.produto.ItemKitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.ProducaoEscalaRelevanteEnum;

import java.math.BigDecimal;
import java.text.NumberFormat;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class AdicionarEditarItemNotaDialog extends VelvonorDialog {
	
	private ParametrosEmpresa parametrosEmpresaLogada = EmpresaHelper.getParametrosEmpresaLogada();
    private static Logger log = Logger.getLogger(AdicionarEditarItemNotaDialog.class);
    private NotaFiscal notaFiscal;
    private ItemNotaFiscal itemNotaFiscal;
    private String mensagemErroCalcularImposto = "Ocorreu um erro ao calcular o imposto";
    private Button btSelecionarIcms;
    private Button btSelecionarIpi;
    private Button btSelecionarPisCofins;
    private Button btnEmbutirImpostoBc;
    private Button btnIndicadorEscalaRelevante;
    private Button btnSelecionarBeneficioFiscal;
    private Combo comboModalidadeBc;
    private  Combo comboTipoItem;
    private  ComboViewer cvEscalaRelevante;
    private  Label lblValorIcmsStF;
    private MoneyTextField txtAliquotaMVA;
    private MoneyTextField txtValorMVA;
    private TabFolder tabFolder;
    private Table tableDeclaracoes;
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
    private Text txtInfAdicional;
    private Text txtPercFcp;
    private Text txtQtde;
    private Text txtValorUnitario;
    private Text txtCnpjFabricante;
    private Text txtBeneficioFiscal;
    private KitProduto kitProduto;
    

    private void liberarEdicaoEscalaRelevante() {
    	cvEscalaRelevante.getCombo().setEnabled(btnIndicadorEscalaRelevante.getSelection());
    	txtCnpjFabricante.setEnabled(btnIndicadorEscalaRelevante.getSelection() && itemNotaFiscal.getProducaoEscalaRelevante().equals(ProducaoEscalaRelevanteEnum.NAO));
    }
    
    private void grupoOperacoesInterestaduais(){
    	
        // Partilha fields are enabled only for partilha items, and a Simples Nacional issuer also
        // needs a destinatário that is not NAO_CONTRIBUINTE. This is the same condition
        // calcularICMSInterestadual checks.
        boolean habilitarCampos = itemNotaFiscal.isItemNotaComIcmsPartilha() && ( !EmpresaHelper.isEmpresaSimplesNacional() || !ContribuicaoICMSEnum.NAO_CONTRIBUINTE.equals(notaFiscal.getDestinatario().getContribuicaoIcms()) );
        setCamposHabilitados(habilitarCampos);
        
        BigDecimal aliquotaInter = calcularAliquotaInterestadual();
        if (habilitarCampos) {
            configurarCamposHabilitados(aliquotaInter);
        } else {
            configurarCamposDesabilitados();
        }
        // Bindings are refreshed after the item values are set and before the calculation runs.
        // calcularICMSInterestadual refreshes them again when it does calculate.
        initDataBindings();
        calcularICMSInterestadual();
    }

    
	
    private void setCamposHabilitados(boolean habilitar) {
    	txtAliquotaInternaUfDest.setEnabled(habilitar);
    	txtPercFcp.setEnabled(habilitar);
    	btnEmbutirImpostoBc.setEnabled(habilitar);
    	txtBcIcmsUfDestino.setEnabled(habilitar);
    	
    }

    private BigDecimal calcularAliquotaInterestadual() {
        // Imported goods always get 4.00, and EstadoService is not consulted for them.
        if (itemNotaFiscal.getProduto().getOrigemMercadoria().isImportacao()) {
            return new BigDecimal("4.00");
        } else {
            return EstadoService.aliquotaInterestadual(notaFiscal.getEmitente().getMunicipio().getEstado(), notaFiscal.getDestinatario().getMunicipio().getEstado());
        }
    }
    

    private void configurarCamposHabilitados(BigDecimal aliquotaInter) {
        itemNotaFiscal.setAliquotaIcmsInter(aliquotaInter);
        
        // A null or zero destination internal rate defaults to 17.00, so a value the user entered
        // earlier is kept.
        if(itemNotaFiscal.getAliquotaInternaUfDest() == null || itemNotaFiscal.getAliquotaInternaUfDest().compareTo(BigDecimal.ZERO) == 0){
        	itemNotaFiscal.setAliquotaInternaUfDest(new BigDecimal("17.00"));
        }
        
        // The partilha percentage is the destination internal rate minus the interstate rate. For
        // example, 17.00 - 12.00 = 5.00, and an imported product gives 17.00 - 4.00 = 13.00.
        itemNotaFiscal.setPercIcmsInterPart(itemNotaFiscal.getAliquotaInternaUfDest().subtract(aliquotaInter));
        
        // A null or zero destination base defaults to the unit value, not the item total.
        if (itemNotaFiscal.getValorBCIcmsUfDest() == null || itemNotaFiscal.getValorBCIcmsUfDest().compareTo(BigDecimal.ZERO) == 0) {
            itemNotaFiscal.setValorBCIcmsUfDest(itemNotaFiscal.getValorUnitario());
        }
    }
    
    

    private void configurarCamposDesabilitados() {
        itemNotaFiscal.setAliquotaIcmsInter(BigDecimal.ZERO);
        itemNotaFiscal.setAliquotaInternaUfDest(BigDecimal.ZERO);
        itemNotaFiscal.setValorBCIcmsUfDest(BigDecimal.ZERO);
        // When partilha does not apply, all rates and values are zeroed, but the partilha
        // percentage is set to 100.00 rather than zero.
        itemNotaFiscal.setPercIcmsInterPart(new BigDecimal("100.00"));
        itemNotaFiscal.setValorIcmsUfDest(BigDecimal.ZERO);
        itemNotaFiscal.setValorIcmsUfRemet(BigDecimal.ZERO);
    }
    
    private void substituicaoTributariaInterestadual(NotaFiscal nota) {
    	// The ST rates are filled only when emitente and destinatário share a state. Otherwise the
    	// method returns without touching the item.
    	if( !nota.isMesmoUfDestinatarioEmitente())
    		return;
    	
    	itemNotaFiscal.setAliquotaIcmsST(new BigDecimal("17.00"));
    	
    	if(itemNotaFiscal.getProduto().getOrigemMercadoria().isImportacao())
    		itemNotaFiscal.setAliquotaIcmsSTDestino(new BigDecimal("4.00"));
    	else
    		itemNotaFiscal.setAliquotaIcmsSTDestino(EstadoService.aliquotaInterestadual(itemNotaFiscal.getNotaFiscal().getEmitente().getMunicipio().getEstado(), itemNotaFiscal.getNotaFiscal().getDestinatario().getMunicipio().getEstado()));
    	
    	initDataBindings();
    }
    
    
    private void calcularBcUfDestino(boolean embutir){
    	BigDecimal baseCalculo = itemNotaFiscal.getValorUnitario();
    	if(embutir){
    		BigDecimal aliquota = itemNotaFiscal.getAliquotaInternaUfDest();
    		// When the tax is embedded, the base grows by the internal rate applied to itself. For
    		// example, 100.00 at 17.00 becomes 117.00.
    		baseCalculo = baseCalculo.add(MoneyHelper.calcularValorPercentual(baseCalculo, aliquota));
    	}
    	itemNotaFiscal.setValorBCIcmsUfDest(baseCalculo);
    	calcularICMSInterestadual();
    }

	public void calcularICMSInterestadual() {    	 
		 // The calculation is skipped only for a Simples Nacional issuer selling to a
		 // NAO_CONTRIBUINTE destinatário. In that case neither values nor bindings are refreshed.
		 if (!EmpresaHelper.isEmpresaSimplesNacional() || !notaFiscal.getDestinatario().getContribuicaoIcms().equals(ContribuicaoICMSEnum.NAO_CONTRIBUINTE)) {
			 NotaFiscalViewModel.calcularICMSInterestadual(itemNotaFiscal);
			 initDataBindings();
		 }
	}
	
	public void calcularValorIcmsSt() {
		// A failure in the ST calculation is logged and shown to the user instead of being
		// propagated, so the label and bindings keep their previous values.
		try {
			ImpostoHelper.calcularValorIcmsSt(itemNotaFiscal);
			lblValorIcmsStF.setText( NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format( itemNotaFiscal.getValorIcmsST() ) );
			initDataBindings();
		} catch (Exception e1) {
			log.error(e1.getMessage());
			MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e1.getMessage(), ExceptionHelper.getStackTrace(e1));
		}
	}
	
	/**
	 * Unlike calcularValorIcmsSt, an exception here is not caught and reaches the caller.
	 */
	private void calcularIsmsDestinatario() {
		ImpostoHelper.calcularIcmsDestinatario(itemNotaFiscal);
		lblValorIcmsStF.setText( NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format( itemNotaFiscal.getValorIcmsST() ) );
		initDataBindings();
	}
	
	private void carregarDadosProduto() {
		txtCodInterno.setText( itemNotaFiscal.getProduto().getCodigoInterno() );
		txtValorUnitario.setText( FormatterHelper.getDecimalFormatDuasCasas().format( itemNotaFiscal.getValorUnitario() ) );
		txtCfop.setText( itemNotaFiscal.getCfop().getCodigo() );
		txtDescCfop.setText( itemNotaFiscal.getCfop().getDescricao() );
		
		initDataBindings();
	}
	
	private void carregarLabelCstIcms() {
		CST icms = itemNotaFiscal.getCstIcms();
		if (icms != null) {
			String codigo = icms.getCodigo();
			txtCstIcms.setText(codigo + " - " + icms.getDescricao());
			// The substitution fields are switched only when a CST is present, so a null CST
			// leaves their current state as it is.
			ativarSubst(isIcmsSubstituicaoTributaria());
		}
	}
	
	private void carregarLabelCstIpi() {
		CST ipi = itemNotaFiscal.getCstIpi();
		if (ipi != null) {
			itemNotaFiscal.setCstIpi(ipi);
			txtCstIpi.setText(ipi.getCodigo() + " - " + ipi.getDescricao());
		}
	}

	private void carregarLabelCstPisCofins() {
		CST pis = itemNotaFiscal.getCstPisCofins();
		if (pis != null) {
			itemNotaFiscal.setCstPisCofins(pis);
			txtCstPisCofins.setText(pis.getCodigo() + " - " + pis.getDescricao());
		}
	}
	
	private void carregarLabelBeneficioFiscal() {
		ParametroBeneficioFiscalService service = new ParametroBeneficioFiscalService();
		// When no benefício matches the item's code, the text is cleared but the code on the item
		// is left unchanged.
		ParametroBeneficioFiscal beneficio = service.getParametroByCodigo(itemNotaFiscal.getCodigoBeneficioFiscal());
		if (beneficio != null) {
			itemNotaFiscal.setCodigoBeneficioFiscal(beneficio.getCodigo());
			txtBeneficioFiscal.setText(beneficio.getCodigoDescricao());
		} else {
			txtBeneficioFiscal.setText("");
		}
	}
	
	private void liberarEdicaoItem() {
		// Fields become editable only once a product is chosen. The same null checks guard the
		// derivados de petróleo case below.
		boolean editar = itemNotaFiscal != null && itemNotaFiscal.getProduto() != null;
		txtDescProd.setEditable(editar);
		txtInfAdicional.setEditable(editar);
		txtValorUnitario.setEditable(editar);
		txtQtde.setEditable(editar);
		txtDesconto.setEditable(editar);
		txtCfop.setEditable(editar);
		comboTipoItem.setEnabled(editar);
		btSelecionarIcms.setEnabled(editar);
		txtCstIcms.setEditable(editar);
		txtCstIpi.setEditable(editar);
		txtCstPisCofins.setEditable(editar);
		if(itemNotaFiscal != null && itemNotaFiscal.getProduto() != null){
			// For a derivado de petróleo under Simples Nacional, the ICMS selection button stays
			// enabled even when other editing is off.
			if (itemNotaFiscal.getProduto().isDerivadoPetroleo() && EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional()){
				btSelecionarIcms.setEnabled(true);
				txtCstIcms.setEditable(editar);
			}
		}
		btSelecionarIpi.setEnabled(editar && !EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi());
		btSelecionarPisCofins.setEnabled(editar);
		tabFolder.setEnabled(editar);
		tableDeclaracoes.setEnabled(editar);
		txtValorMVA.setEnabled(false);
		
		// The MVA rate is editable only when the modalidade combo text contains "4". The MVA value
		// field is always disabled.
		if(comboModalidadeBc.getText().contains("4"))
			txtAliquotaMVA.setEnabled(true);
		else
			txtAliquotaMVA.setEnabled(false);
		// Benefício fiscal can be edited only outside Simples Nacional.
		if(!parametrosEmpresaLogada.getRegimeTributario().isSimplesNacional()) {
			txtBeneficioFiscal.setEnabled(editar);
			btnSelecionarBeneficioFiscal.setEnabled(editar);
		} else {
			txtBeneficioFiscal.setEnabled(false);
			btnSelecionarBeneficioFiscal.setEnabled(false);
		}
	}
        
	public void atualizarValoresItemKit() {
		if (kitProduto != null) {
			for (ItemKitProduto itemKitProduto : kitProduto.getItemKit()) {
				// Only the first kit entry whose product equals the item's product is applied.
				if (itemKitProduto.getProduto().equals(itemNotaFiscal.getProduto())) {
					itemNotaFiscal.setDescricaoProduto("Kit[" + kitProduto.getCodigoInterno() + "] " + itemKitProduto.getProduto().getDescricao());
					itemNotaFiscal.setValorDesconto(itemKitProduto.getDesconto());
					itemNotaFiscal.setQuantidade(itemKitProduto.getQuantidade());
					itemNotaFiscal.setKitProduto(kitProduto.getProduto());
					itemNotaFiscal.setValorUnitario(itemKitProduto.getValorProduto());
					// The total is quantity times unit value minus discount. For example, 3 ×
					// 10.00 - 2.00 = 28.00.
					itemNotaFiscal.setValorTotal(itemKitProduto.getQuantidade().multiply(itemKitProduto.getValorProduto()).subtract(itemKitProduto.getDesconto()));
					break;
				}
			}

		}
	}
	
	/**
	 * Clears every ST value and the modalidade, so stale ST figures do not remain on the item.
	 */
	private void zeraSubTributaria(){
		BigDecimal zero = BigDecimal.ZERO;
		
		itemNotaFiscal.setAliquotaIcmsST(zero);
		itemNotaFiscal.setAliquotaIcmsSTDestino(zero);
		itemNotaFiscal.setReducaoBCIcmsST(zero);
		itemNotaFiscal.setValorIcmsST(zero);
		itemNotaFiscal.setValorIcmsSTDest(zero);
		itemNotaFiscal.setValorIcmsSTRet(zero);
		itemNotaFiscal.setValorBCIcmsSTRet(zero);
		itemNotaFiscal.setAliquotaMva(zero);
		itemNotaFiscal.setValorMva(zero);
		itemNotaFiscal.setBaseCalculoIcmsSTDest(zero);
		itemNotaFiscal.setValorBCST(zero);
		itemNotaFiscal.setModalidadeBCST(null);
		
	}
	
	private void adicionarReducaoBase(){
		ParametroProduto p = ImpostoHelper.parametroProduto(itemNotaFiscal.getProduto());
		// The product's reduction replaces the item's only when it is non-null, so a missing value
		// keeps the current reduction.
		if(p.getReducaoBaseCalculo() != null)
			itemNotaFiscal.setPercentualRedBCIcms(p.getReducaoBaseCalculo());
	}
	
	private void adicionarReducaoBaseNcm(){
		TributacaoPorNCM t = ImpostoHelper.tributacaoNcm(itemNotaFiscal);
		// The NCM reduction likewise applies only when it is non-null, and it overwrites any
		// reduction set from the product parameters.
		if(t.getReducaoBaseCalculo() != null)
			itemNotaFiscal.setPercentualRedBCIcms(t.getReducaoBaseCalculo());
	}
	
	/***
	 * Seta ou não o valor original.
	 * @param valorReducaoInformado
	 */
	private void setarValorBaseCalcIcmsOriginal(BigDecimal valorReducaoInformado){
		BigDecimal percentualRedBCIcmsAtual = itemNotaFiscal.getPercentualRedBCIcms();
		BigDecimal baseCalcIcmsOriginal = itemNotaFiscal.getBaseCalcIcmsOriginal();
		
		
		// Only runs when the newly entered reduction percentage differs from the stored one, using
		// equals, so 10.0 and 10.00 count as different. A nonzero saved original base is restored
		// to baseCalcIcms, while a zero original captures the current base, with a null base
		// stored as zero.
		if(!valorReducaoInformado.equals(percentualRedBCIcmsAtual)){
			//se há valor original informado (Diferente de 0) seta ela novamente 
			if(baseCalcIcmsOriginal.compareTo(BigDecimal.ZERO) != 0){
				itemNotaFiscal.setBaseCalcIcms(baseCalcIcmsOriginal);
			} 
			//Se o valor original está zero, então deve ser guardado
			else if(baseCalcIcmsOriginal.compareTo(BigDecimal.ZERO) == 0){
				//Pega a base de calculo atual, pois o usuário informou um valor de desconto(esse desconto está salvo em baseCalcIcms) 
				BigDecimal baseCalcIcmsAtual = itemNotaFiscal.getBaseCalcIcms();
				itemNotaFiscal.setBaseCalcIcmsOriginal( (baseCalcIcmsAtual!=null ? baseCalcIcmsAtual : BigDecimal.ZERO) );
			}
		}
	}
}
