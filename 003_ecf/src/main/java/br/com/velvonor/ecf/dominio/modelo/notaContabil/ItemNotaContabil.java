package br.com.velvonor.ecf.dominio.modelo.notaContabil;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemNFe;
import br.com.velvonor.ecf.aplicacao.interfaces.INFe;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresa;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstIcmsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstIpiEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstPisCofinsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.ModalidadeBaseCalculoIcmsSTEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.MotivoDesoneracaoIcmsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.ProducaoEscalaRelevanteEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IDeclaracaoExportacaoNotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IDeclaracaoImportacaoNotaFiscal;

import com.ibm.icu.text.DecimalFormat;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;

import org.hibernate.validator.constraints.Length;

/**
 * Accounting-note line item used as an NF-e item. It holds quantities, prices and per-tax values
 * that are calculated elsewhere and stored here. Fields that are not supported return null, zero
 * or false.
 */
public class ItemNotaContabil implements Cloneable, IItemNFe {
	private NotaContabil notaContabil;
	private Produto produto;
	private Produto kitProduto;
	private String descricaoProduto;
	private String infAdicional;

	private CFOP cfop;
	private BigDecimal valorUnitario;

	//ICMS
	private BigDecimal baseCalcIcms = BigDecimal.ZERO;
	private BigDecimal percentualRedBCIcms = BigDecimal.ZERO;
	private BigDecimal valorIcms = BigDecimal.ZERO;
	private BigDecimal aliquotaIcms = BigDecimal.ZERO;

	private BigDecimal aliquotaIpi = BigDecimal.ZERO;
	private BigDecimal valorIpi = BigDecimal.ZERO;
	/**
	 * Boolean wrapper that defaults to false. A later setter call can still make it null.
	 */
	private Boolean ipiUnitario = false;

	private CST cstIcms;
	private CST cstIpi;

	private BigDecimal valorPis = BigDecimal.ZERO;
	private BigDecimal valorCofins = BigDecimal.ZERO;
	private BigDecimal aliquotaPis = BigDecimal.ZERO;
	private BigDecimal aliquotaCofins = BigDecimal.ZERO;
	
	private CST cstPisCofins;
	private TipoItem tipoItem;
	/**
	 * A new item defaults to quantity 1. Most tax values start at zero. The MVA, deferral, ICMS
	 * operation and FCP ST fields start as null, so callers must handle null on those.
	 */
	private BigDecimal quantidade = new BigDecimal(1);
	private BigDecimal valorFrete = BigDecimal.ZERO;
	private BigDecimal valorSeguro = BigDecimal.ZERO;
	private BigDecimal valorOutros = BigDecimal.ZERO;
	private BigDecimal valorTotal = BigDecimal.ZERO;
	
	private BigDecimal valorDesconto = BigDecimal.ZERO;
	private BigDecimal valorDescontoPrazo = BigDecimal.ZERO;
	
	private BigDecimal aliquotaMva;
	private BigDecimal valorMva;
	private BigDecimal valorBCIcmsUfDest = BigDecimal.ZERO;
	private BigDecimal valorDesoneracaoIcms = BigDecimal.ZERO;
	private BigDecimal valorIcmsOperacao;
	private BigDecimal valorIcmsDiferido;
	private BigDecimal valorFcpDest = BigDecimal.ZERO;

	private BigDecimal valorIcmsUfRemet = BigDecimal.ZERO;
	private BigDecimal valorIcmsUfDest = BigDecimal.ZERO;

	private BigDecimal percFCPUfDest = BigDecimal.ZERO; 

	//REFATORAR
	private BigDecimal aliquotaInternaUfDest = BigDecimal.ZERO;
	private BigDecimal aliquotaIcmsInter = BigDecimal.ZERO;
	private BigDecimal percIcmsInterPart = BigDecimal.ZERO;

	private BigDecimal percentualDiferimento;

	private String modalidadeBCST;
	/**
	 * The default desoneration code is "00".
	 */
	private String motivoDesoneracao = "00";

	private BigDecimal aliquotaIcmsST = BigDecimal.ZERO;
	private BigDecimal aliquotaIcmsSTDestino = BigDecimal.ZERO;
	private BigDecimal valorIcmsST = BigDecimal.ZERO;
	private BigDecimal valorBCST = BigDecimal.ZERO;

	//ICMS ST retido nas operacoes anteriores
	private BigDecimal valorBCIcmsSTRet = BigDecimal.ZERO;
	private BigDecimal valorIcmsSTRet = BigDecimal.ZERO;

	private BigDecimal valorTotalTributacao = BigDecimal.ZERO;

	// ICMS
	private BigDecimal percentualFcp = BigDecimal.ZERO;
	private BigDecimal percentualFcpST;
	private BigDecimal percentualFcpSTRet;

	private BigDecimal valorFcp = BigDecimal.ZERO;
	private BigDecimal valorFcpST;
	private BigDecimal valorFcpSTRet;
	private BigDecimal baseCalculoFcp;
	private BigDecimal baseCalculoFcpST;
	private BigDecimal baseCalculoFcpSTRet;

	// IPI devolucao
	private BigDecimal aliquotaIpiDevolvido = BigDecimal.ZERO;
	private BigDecimal valorIpiDevolvido = BigDecimal.ZERO;
	
	private BigDecimal valorTaxaServico = BigDecimal.ZERO;
	
	/**
	 * The length of the benefit code is checked by the validator, not by the setter. The message
	 * expects 8 or 10 characters, but the constraint also accepts 9.
	 */
	@Column
	@Length(min = 8, max = 10, message = "O código de benefício fiscal deve possuir 8 ou 10 caracteres")
	private String codigoBeneficioFiscal;
	
	/**
	 * @return the notaContabil
	 */
	public NotaContabil getNotaContabil() {
		return notaContabil;
	}
	/**
	 * @param notaContabil the notaContabil to set
	 */
	public void setNotaContabil(NotaContabil notaContabil) {
		this.notaContabil = notaContabil;
	}
	/**
	 * @return the produto
	 */
	@Override
	public Produto getProduto() {
		return produto;
	}
	/**
	 * @param produto the produto to set
	 */
	public void setProduto(Produto produto) {
		this.produto = produto;
	}
	/**
	 * @return the descricaoProduto
	 */
	public String getDescricaoProduto() {
		return descricaoProduto;
	}
	/**
	 * @param descricaoProduto the descricaoProduto to set
	 */
	public void setDescricaoProduto(String descricaoProduto) {
		this.descricaoProduto = descricaoProduto;
	}
	/**
	 * @return the infAdicional
	 */
	public String getInfAdicional() {
		return infAdicional;
	}
	/**
	 * @param infAdicional the infAdicional to set
	 */
	public void setInfAdicional(String infAdicional) {
		this.infAdicional = infAdicional;
	}
	/**
	 * @return the cfop
	 */
	@Override
	public CFOP getCfop() {
		return cfop;
	}
	/**
	 * @param cfop the cfop to set
	 */
	@Override
	public void setCfop(CFOP cfop) {
		this.cfop = cfop;
	}
	/**
	 * @return the valorUnitario
	 */
	@Override
	public BigDecimal getValorUnitario() {
		return valorUnitario;
	}
	/**
	 * @param valorUnitario the valorUnitario to set
	 */
	public void setValorUnitario(BigDecimal valorUnitario) {
		this.valorUnitario = valorUnitario;
	}
	/**
	 * @return the baseCalcIcms
	 */
	@Override
	public BigDecimal getBaseCalcIcms() {
		return baseCalcIcms;
	}
	/**
	 * @param baseCalcIcms the baseCalcIcms to set
	 */
	@Override
	public void setBaseCalcIcms(BigDecimal baseCalcIcms) {
		this.baseCalcIcms = baseCalcIcms;
	}
	/**
	 * @return the percentualRedBCIcms
	 */
	@Override
	public BigDecimal getPercentualRedBCIcms() {
		return percentualRedBCIcms;
	}
	/**
	 * @param percentualRedBCIcms the percentualRedBCIcms to set
	 */
	@Override
	public void setPercentualRedBCIcms(BigDecimal percentualRedBCIcms) {
		this.percentualRedBCIcms = percentualRedBCIcms;
	}
	/**
	 * @return the valorIcms
	 */
	public BigDecimal getValorIcms() {
		return valorIcms;
	}
	/**
	 * @param valorIcms the valorIcms to set
	 */
	@Override
	public void setValorIcms(BigDecimal valorIcms) {
		this.valorIcms = valorIcms;
	}
	/**
	 * @return the aliquotaIcms
	 */
	@Override
	public BigDecimal getAliquotaIcms() {
		return aliquotaIcms;
	}
	/**
	 * @param aliquotaIcms the aliquotaIcms to set
	 */
	@Override
	public void setAliquotaIcms(BigDecimal aliquotaIcms) {
		this.aliquotaIcms = aliquotaIcms;
	}
	/**
	 * @return the cstIcms
	 */
	@Override
	public CST getCstIcms() {
		return cstIcms;
	}
	/**
	 * @param cstIcms the cstIcms to set
	 */
	@Override
	public void setCstIcms(CST cstIcms) {
		this.cstIcms = cstIcms;
	}
	/**
	 * @return the valorPis
	 */
	public BigDecimal getValorPis() {
		return valorPis;
	}
	/**
	 * @param valorPis the valorPis to set
	 */
	@Override
	public void setValorPis(BigDecimal valorPis) {
		this.valorPis = valorPis;
	}
	/**
	 * @return the valorCofins
	 */
	public BigDecimal getValorCofins() {
		return valorCofins;
	}
	/**
	 * @param valorCofins the valorCofins to set
	 */
	@Override
	public void setValorCofins(BigDecimal valorCofins) {
		this.valorCofins = valorCofins;
	}
	/**
	 * @return the aliquotaPis
	 */
	@Override
	public BigDecimal getAliquotaPis() {
		return aliquotaPis;
	}
	/**
	 * @param aliquotaPis the aliquotaPis to set
	 */
	@Override
	public void setAliquotaPis(BigDecimal aliquotaPis) {
		this.aliquotaPis = aliquotaPis;
	}
	/**
	 * @return the aliquotaCofins
	 */
	@Override
	public BigDecimal getAliquotaCofins() {
		return aliquotaCofins;
	}
	/**
	 * @param aliquotaCofins the aliquotaCofins to set
	 */
	@Override
	public void setAliquotaCofins(BigDecimal aliquotaCofins) {
		this.aliquotaCofins = aliquotaCofins;
	}
	/**
	 * @return the cstPisCofins
	 */
	@Override
	public CST getCstPisCofins() {
		return cstPisCofins;
	}
	/**
	 * @param cstPisCofins the cstPisCofins to set
	 */
	@Override
	public void setCstPisCofins(CST cstPisCofins) {
		this.cstPisCofins = cstPisCofins;
	}
	/**
	 * @return the tipoItem
	 */
	@Override
	public TipoItem getTipoItem() {
		return tipoItem;
	}
	/**
	 * @param tipoItem the tipoItem to set
	 */
	@Override
	public void setTipoItem(TipoItem tipoItem) {
		this.tipoItem = tipoItem;
	}
	/**
	 * @return the quantidade
	 */
	@Override
	public BigDecimal getQuantidade() {
		return quantidade;
	}
	/**
	 * @param quantidade the quantidade to set
	 */
	@Override
	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}
	/**
	 * @return the valorFrete
	 */
	public BigDecimal getValorFrete() {
		return valorFrete;
	}
	/**
	 * @param valorFrete the valorFrete to set
	 */
	public void setValorFrete(BigDecimal valorFrete) {
		this.valorFrete = valorFrete;
	}
	/**
	 * @return the valorSeguro
	 */
	public BigDecimal getValorSeguro() {
		return valorSeguro;
	}
	/**
	 * @param valorSeguro the valorSeguro to set
	 */
	public void setValorSeguro(BigDecimal valorSeguro) {
		this.valorSeguro = valorSeguro;
	}
	/**
	 * @return the valorOutros
	 */
	public BigDecimal getValorOutros() {
		return valorOutros;
	}
	/**
	 * @param valorOutros the valorOutros to set
	 */
	public void setValorOutros(BigDecimal valorOutros) {
		this.valorOutros = valorOutros;
	}
	/**
	 * @return the valorTotal
	 */
	@Override
	public BigDecimal getValorTotal() {
		return valorTotal;
	}
	/**
	 * @param valorTotal the valorTotal to set
	 */
	@Override
	public void setValorTotal(BigDecimal valorTotal) {
		this.valorTotal = valorTotal;
	}
	/**
	 * @return the valorDesconto
	 */
	@Override
	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}
	/**
	 * @param valorDesconto the valorDesconto to set
	 */
	@Override
	public void setValorDesconto(BigDecimal valorDesconto) {
		this.valorDesconto = valorDesconto;
	}
	/**
	 * @return the modalidadeBCST
	 */
	public String getModalidadeBCST() {
		return modalidadeBCST;
	}
	/**
	 * @param modalidadeBCST the modalidadeBCST to set
	 */
	@Override
	public void setModalidadeBCST(String modalidadeBCST) {
		this.modalidadeBCST = modalidadeBCST;
	}
	/**
	 * @return the aliquotaIcmsST
	 */
	@Override
	public BigDecimal getAliquotaIcmsST() {
		return aliquotaIcmsST;
	}
	/**
	 * @param aliquotaIcmsST the aliquotaIcmsST to set
	 */
	public void setAliquotaIcmsST(BigDecimal aliquotaIcmsST) {
		this.aliquotaIcmsST = aliquotaIcmsST;
	}
	/**
	 * @return the aliquotaIcmsSTDestino
	 */
	@Override
	public BigDecimal getAliquotaIcmsSTDestino() {
		return aliquotaIcmsSTDestino;
	}
	/**
	 * @param aliquotaIcmsSTDestino the aliquotaIcmsSTDestino to set
	 */
	public void setAliquotaIcmsSTDestino(BigDecimal aliquotaIcmsSTDestino) {
		this.aliquotaIcmsSTDestino = aliquotaIcmsSTDestino;
	}
	/**
	 * @return the valorIcmsST
	 */
	public BigDecimal getValorIcmsST() {
		return valorIcmsST;
	}
	/**
	 * @param valorIcmsST the valorIcmsST to set
	 */
	@Override
	public void setValorIcmsST(BigDecimal valorIcmsST) {
		this.valorIcmsST = valorIcmsST;
	}
	/**
	 * @return the valorBCST
	 */
	@Override
	public BigDecimal getValorBCST() {
		return valorBCST;
	}
	/**
	 * @param valorBCST the valorBCST to set
	 */
	@Override
	public void setValorBCST(BigDecimal valorBCST) {
		this.valorBCST = valorBCST;
	}

	
	
	
	/**
	 * @return the valorBCIcmsSTRet
	 */
	@Override
	public BigDecimal getValorBCIcmsSTRet() {
		return valorBCIcmsSTRet;
	}
	/**
	 * @param valorBCIcmsSTRet the valorBCIcmsSTRet to set
	 */
	public void setValorBCIcmsSTRet(BigDecimal valorBCIcmsSTRet) {
		this.valorBCIcmsSTRet = valorBCIcmsSTRet;
	}
	/**
	 * @return the valorIcmsSTRet
	 */
	public BigDecimal getValorIcmsSTRet() {
		return valorIcmsSTRet;
	}
	/**
	 * @param valorIcmsSTRet the valorIcmsSTRet to set
	 */
	public void setValorIcmsSTRet(BigDecimal valorIcmsSTRet) {
		this.valorIcmsSTRet = valorIcmsSTRet;
	}
	/**
	 * @return the valorTotalTributacao
	 */
	public BigDecimal getValorTotalTributacao() {
		return valorTotalTributacao;
	}
	/**
	 * @param valorTotalTributacao the valorTotalTributacao to set
	 */
	@Override
	public void setValorTotalTributacao(BigDecimal valorTotalTributacao) {
		this.valorTotalTributacao = valorTotalTributacao;
	}
	/**
	 * @return the aliquotaIpi
	 */
	@Override
	public BigDecimal getAliquotaIpi() {
		return aliquotaIpi;
	}
	/**
	 * @param aliquotaIpi the aliquotaIpi to set
	 */
	@Override
	public void setAliquotaIpi(BigDecimal aliquotaIpi) {
		this.aliquotaIpi = aliquotaIpi;
	}
	/**
	 * @return the valorIpi
	 */
	@Override
	public BigDecimal getValorIpi() {
		return valorIpi;
	}
	/**
	 * @param valorIpi the valorIpi to set
	 */
	@Override
	public void setValorIpi(BigDecimal valorIpi) {
		this.valorIpi = valorIpi;
	}
	/**
	 * @return the ipiUnitario
	 */
	@Override
	public Boolean getIpiUnitario() {
		return ipiUnitario;
	}
	/**
	 * @param ipiUnitario the ipiUnitario to set
	 */
	public void setIpiUnitario(Boolean ipiUnitario) {
		this.ipiUnitario = ipiUnitario;
	}
	/**
	 * @return the aliquotaMva
	 */
	@Override
	public BigDecimal getAliquotaMva() {
		return aliquotaMva;
	}
	/**
	 * @param aliquotaMva the aliquotaMva to set
	 */
	@Override
	public void setAliquotaMva(BigDecimal aliquotaMva) {
		this.aliquotaMva = aliquotaMva;
	}
	/**
	 * @return the valorMva
	 */
	@Override
	public BigDecimal getValorMva() {
		return valorMva;
	}
	/**
	 * @param valorMva the valorMva to set
	 */
	@Override
	public void setValorMva(BigDecimal valorMva) {
		this.valorMva = valorMva;
	}
	/**
	 * @return the aliquotaInternaUfDest
	 */
	@Override
	public BigDecimal getAliquotaInternaUfDest() {
		return aliquotaInternaUfDest;
	}
	/**
	 * @param aliquotaInternaUfDest the aliquotaInternaUfDest to set
	 */
	public void setAliquotaInternaUfDest(BigDecimal aliquotaInternaUfDest) {
		this.aliquotaInternaUfDest = aliquotaInternaUfDest;
	}
	/**
	 * @return the percFCPUfDest
	 */
	@Override
	public BigDecimal getPercFCPUfDest() {
		return percFCPUfDest;
	}
	/**
	 * @param percFCPUfDest the percFCPUfDest to set
	 */
	public void setPercFCPUfDest(BigDecimal percFCPUfDest) {
		this.percFCPUfDest = percFCPUfDest;
	}
	/**
	 * @return the valorBCIcmsUfDest
	 */
	@Override
	public BigDecimal getValorBCIcmsUfDest() {
		return valorBCIcmsUfDest;
	}
	/**
	 * @param valorBCIcmsUfDest the valorBCIcmsUfDest to set
	 */
	public void setValorBCIcmsUfDest(BigDecimal valorBCIcmsUfDest) {
		this.valorBCIcmsUfDest = valorBCIcmsUfDest;
	}
	/**
	 * @return the cstIpi
	 */
	@Override
	public CST getCstIpi() {
		return cstIpi;
	}
	/**
	 * @param cstIpi the cstIpi to set
	 */
	@Override
	public void setCstIpi(CST cstIpi) {
		this.cstIpi = cstIpi;
	}

	public String getMotivoDesoneracao() {
		return motivoDesoneracao;
	}

	public void setMotivoDesoneracao(String motivoDesoneracao) {
		this.motivoDesoneracao = motivoDesoneracao;
	}

	/**
	 * @return the valorDesoneracaoIcms
	 */
	public BigDecimal getValorDesoneracaoIcms() {
		return valorDesoneracaoIcms;
	}
	/**
	 * @param valorDesoneracaoIcms the valorDesoneracaoIcms to set
	 */
	public void setValorDesoneracaoIcms(BigDecimal valorDesoneracaoIcms) {
		this.valorDesoneracaoIcms = valorDesoneracaoIcms;
	}
	/**
	 * @return the valorIcmsDiferido
	 */
	@Override
	public BigDecimal getValorIcmsDiferido() {
		return valorIcmsDiferido;
	}
	/**
	 * @param valorIcmsDiferido the valorIcmsDiferido to set
	 */
	@Override
	public void setValorIcmsDiferido(BigDecimal valorIcmsDiferido) {
		this.valorIcmsDiferido = valorIcmsDiferido;
	}
	/**
	 * @return the valorIcmsOperacao
	 */
	@Override
	public BigDecimal getValorIcmsOperacao() {
		return valorIcmsOperacao;
	}
	/**
	 * @param valorIcmsOperacao the valorIcmsOperacao to set
	 */
	@Override
	public void setValorIcmsOperacao(BigDecimal valorIcmsOperacao) {
		this.valorIcmsOperacao = valorIcmsOperacao;
	}
	/**
	 * @return the valorFcpDest
	 */
	public BigDecimal getValorFcpDest() {
		return valorFcpDest;
	}
	/**
	 * @param valorFcpDest the valorFcpDest to set
	 */
	@Override
	public void setValorFcpDest(BigDecimal valorFcpDest) {
		this.valorFcpDest = valorFcpDest;
	}
	/**
	 * @return the valorIcmsUfRemet
	 */
	public BigDecimal getValorIcmsUfRemet() {
		return valorIcmsUfRemet;
	}
	/**
	 * @param valorIcmsUfRemet the valorIcmsUfRemet to set
	 */
	@Override
	public void setValorIcmsUfRemet(BigDecimal valorIcmsUfRemet) {
		this.valorIcmsUfRemet = valorIcmsUfRemet;
	}
	/**
	 * @return the valorIcmsUfDest
	 */
	public BigDecimal getValorIcmsUfDest() {
		return valorIcmsUfDest;
	}
	/**
	 * @param valorIcmsUfDest the valorIcmsUfDest to set
	 */
	@Override
	public void setValorIcmsUfDest(BigDecimal valorIcmsUfDest) {
		this.valorIcmsUfDest = valorIcmsUfDest;
	}
	/**
	 * @return the aliquotaIcmsInter
	 */
	@Override
	public BigDecimal getAliquotaIcmsInter() {
		return aliquotaIcmsInter;
	}
	/**
	 * @param aliquotaIcmsInter the aliquotaIcmsInter to set
	 */
	@Override
	public void setAliquotaIcmsInter(BigDecimal aliquotaIcmsInter) {
		this.aliquotaIcmsInter = aliquotaIcmsInter;
	}
	/**
	 * @return the percIcmsInterPart
	 */
	@Override
	public BigDecimal getPercIcmsInterPart() {
		return percIcmsInterPart;
	}
	/**
	 * @param percIcmsInterPart the percIcmsInterPart to set
	 */
	@Override
	public void setPercIcmsInterPart(BigDecimal percIcmsInterPart) {
		this.percIcmsInterPart = percIcmsInterPart;
	}
	/**
	 * @return the percentualDiferimento
	 */
	@Override
	public BigDecimal getPercentualDiferimento() {
		return percentualDiferimento;
	}
	/**
	 * @param percentualDiferimento the percentualDiferimento to set
	 */
	@Override
	public void setPercentualDiferimento(BigDecimal percentualDiferimento) {
		this.percentualDiferimento = percentualDiferimento;
	}
	/**
	 * @return the percentualFcp
	 */
	public BigDecimal getPercentualFcp() {
		return percentualFcp;
	}
	/**
	 * @param percentualFcp the percentualFcp to set
	 */
	public void setPercentualFcp(BigDecimal percentualFcp) {
		this.percentualFcp = percentualFcp;
	}
	/**
	 * @return the percentualFcpST
	 */
	@Override
	public BigDecimal getPercentualFcpST() {
		return percentualFcpST;
	}
	/**
	 * @param percentualFcpST the percentualFcpST to set
	 */
	public void setPercentualFcpST(BigDecimal percentualFcpST) {
		this.percentualFcpST = percentualFcpST;
	}
	/**
	 * @return the percentualFcpSTRet
	 */
	@Override
	public BigDecimal getPercentualFcpSTRet() {
		return percentualFcpSTRet;
	}
	/**
	 * @param percentualFcpSTRet the percentualFcpSTRet to set
	 */
	public void setPercentualFcpSTRet(BigDecimal percentualFcpSTRet) {
		this.percentualFcpSTRet = percentualFcpSTRet;
	}
	/**
	 * @return the valorFcp
	 */
	@Override
	public BigDecimal getValorFcp() {
		return valorFcp;
	}
	/**
	 * @param valorFcp the valorFcp to set
	 */
	@Override
	public void setValorFcp(BigDecimal valorFcp) {
		this.valorFcp = valorFcp;
	}
	/**
	 * @return the valorFcpST
	 */
	@Override
	public BigDecimal getValorFcpST() {
		return valorFcpST;
	}
	/**
	 * @param valorFcpST the valorFcpST to set
	 */
	@Override
	public void setValorFcpST(BigDecimal valorFcpST) {
		this.valorFcpST = valorFcpST;
	}
	/**
	 * @return the valorFcpSTRet
	 */
	@Override
	public BigDecimal getValorFcpSTRet() {
		return valorFcpSTRet;
	}
	/**
	 * @param valorFcpSTRet the valorFcpSTRet to set
	 */
	@Override
	public void setValorFcpSTRet(BigDecimal valorFcpSTRet) {
		this.valorFcpSTRet = valorFcpSTRet;
	}
	/**
	 * @return the baseCalculoFcp
	 */
	public BigDecimal getBaseCalculoFcp() {
		return baseCalculoFcp;
	}
	/**
	 * @param baseCalculoFcp the baseCalculoFcp to set
	 */
	public void setBaseCalculoFcp(BigDecimal baseCalculoFcp) {
		this.baseCalculoFcp = baseCalculoFcp;
	}
	/**
	 * @return the baseCalculoFcpST
	 */
	public BigDecimal getBaseCalculoFcpST() {
		return baseCalculoFcpST;
	}
	/**
	 * @param baseCalculoFcpST the baseCalculoFcpST to set
	 */
	@Override
	public void setBaseCalculoFcpST(BigDecimal baseCalculoFcpST) {
		this.baseCalculoFcpST = baseCalculoFcpST;
	}
	/**
	 * @return the baseCalculoFcpSTRet
	 */
	public BigDecimal getBaseCalculoFcpSTRet() {
		return baseCalculoFcpSTRet;
	}
	/**
	 * @param baseCalculoFcpSTRet the baseCalculoFcpSTRet to set
	 */
	@Override
	public void setBaseCalculoFcpSTRet(BigDecimal baseCalculoFcpSTRet) {
		this.baseCalculoFcpSTRet = baseCalculoFcpSTRet;
	}
	
	/**
	 * Line total from quantity times unit price, minus the whole-line discount, rounded to two
	 * places. A null quantity, price or discount counts as zero, so a missing price gives 0.00 and
	 * not an exception. Example: 3 x 10.00 with a discount of 2.50 gives 27.50. The discount is
	 * taken once from the line, not per unit.
	 */
	public BigDecimal getValorTotalCalculado() {
		BigDecimal quantidade = NumberHelper.zeroIfNull(getQuantidade());
		BigDecimal valorUnitario = NumberHelper.zeroIfNull(getValorUnitario());
		BigDecimal desconto = NumberHelper.zeroIfNull(getValorDesconto());
		
		// Both branches multiply the same way. The discount is subtracted only when it is
		// non-zero, and the rounding below applies to either result.
		if (desconto.compareTo(BigDecimal.ZERO) != 0) {
			valorUnitario = MoneyHelper.multiplicar(quantidade, valorUnitario);
			valorUnitario = valorUnitario.subtract(desconto);
		}else{
			valorUnitario = MoneyHelper.multiplicar(quantidade, valorUnitario);
		}
		
		return MoneyHelper.arredondarDuasCasas(valorUnitario);
	}
	
	/**
	 * One-line label in the form "code | description - price", with the price formatted as
	 * currency in the default locale. This requires a non-null produto.
	 */
	public String getDadosItem() {
		return new StringBuilder().append(produto.getCodigoInterno())
				.append(" | ").append(getDescricaoProduto())
				.append(" - ").append( DecimalFormat.getCurrencyInstance().format(valorUnitario) ).toString();
	}
	
	public Integer getPosicaoItem() {
		return 1; //TODO: retornar o posicao do item na nota
	}
	
	/**
	 * Both getDocumentoFiscal and getNotaFiscal expose the owning notaContabil.
	 */
	@Override
	public IDocFiscal getDocumentoFiscal() {
		return this.notaContabil;
	}
	
	/**
	 * The clone is shallow. It shares notaContabil, produto, kitProduto, cfop and the CST
	 * references with the source. The BigDecimal and String fields are immutable, so sharing them
	 * is harmless.
	 */
	@Override
	public ItemNotaContabil clone() throws CloneNotSupportedException {
		return (ItemNotaContabil) super.clone();
	}
	/**
	 * The ST base reduction is always reported as zero. The matching setter discards its argument.
	 */
	@Override
	public BigDecimal getReducaoBCIcmsST() {
		//TODO usar percentualRedBCICMSST
		return BigDecimal.ZERO;
	}
	@Override
	public void setReducaoBCIcmsST(BigDecimal reducaoBCIcmsST) {
		//TODO usar percentualRedBCICMSST
	}
	/**
	 * @return the aliquotaIpiDevolvido
	 */
	@Override
	public BigDecimal getAliquotaIpiDevolvido() {
		return aliquotaIpiDevolvido;
	}
	/**
	 * @param aliquotaIpiDevolvido the aliquotaIpiDevolvido to set
	 */
	@Override
	public void setAliquotaIpiDevolvido(BigDecimal aliquotaIpiDevolvido) {
		this.aliquotaIpiDevolvido = aliquotaIpiDevolvido;
	}
	/**
	 * @return the valorIpiDevolvido
	 */
	@Override
	public BigDecimal getValorIpiDevolvido() {
		return valorIpiDevolvido;
	}
	/**
	 * @param valorIpiDevolvido the valorIpiDevolvido to set
	 */
	@Override
	public void setValorIpiDevolvido(BigDecimal valorIpiDevolvido) {
		this.valorIpiDevolvido = valorIpiDevolvido;
	}
	
	/**
	 * @return the percentualFcp
	 */
	@Override
	public BigDecimal getAliquotaFcp() {
		return percentualFcp;
	}
	@Override
	public boolean isReducaoBaseIcmsJaAplicado() {
		return false;
	}
	@Override
	public Produto getKitProduto() {
		return kitProduto;
	}
	public void setKitProduto(Produto kitProduto) {
		this.kitProduto = kitProduto;
	}
		
	/**
	 * @param percentualFcp the percentualFcp to set
	 */
	@Override
	public void setAliquotaFcp(BigDecimal percentualFcp) {
		this.percentualFcp = percentualFcp;
	}
	/* Atributos nao mapeados */
	@Override
	public PromocaoProduto getPromocaoProduto() {
		return null;
	}
	@Override
	public void setPromocaoProduto(PromocaoProduto promocao) {

	}
	@Override
	public void setValorIcmsSTDest(BigDecimal valorIcmsSTDest) {	
		
	}
	
	@Override
	public Servico getServico() {
		return null;
	}
	
	@Override	
	public BigDecimal getValorTaxaServico() {
		return valorTaxaServico;
	}
	@Override
	public void setValorTaxaServico(BigDecimal valorTaxaServico) {
		this.valorTaxaServico = valorTaxaServico;
	}
	
	public String getCodigoBeneficioFiscal() {
		return codigoBeneficioFiscal;
	}
	@Override
	public void setCodigoBeneficioFiscal(String codigoBeneficioFiscal) {
		this.codigoBeneficioFiscal = codigoBeneficioFiscal;		
	}	
	@Override
	public INFe getNotaFiscal() {	
		return getNotaContabil();
	}
	/**
	 * The commercial unit text on the product wins over the linked unit's abbreviation. Both are
	 * upper-cased, and an empty string is returned when neither is set. A null product throws
	 * NullPointerException.
	 */
	@Override
	public String getUnidadeMedida() {
		return getProduto().getUnidadeComercial() != null ? getProduto().getUnidadeComercial().toUpperCase() : 
			getProduto().getUnidadeMedidaComercial() != null ? getProduto().getUnidadeMedidaComercial().getSigla().toUpperCase() : "";
	}
	
	/**
	 * Maps the code of the linked ICMS CST to its enum. A null cstIcms throws
	 * NullPointerException.
	 */
	public CstIcmsEnum getCodigoCstIcms() {
		return CstIcmsEnum.getCStIcmsByCodigo(getCstIcms().getCodigo());
	}

	/**
	 * PIS and COFINS share the single cstPisCofins field, so this getter and getCodigoCstCofins
	 * always return the same enum value.
	 */
	public CstPisCofinsEnum getCodigoCstPis() {
		return CstPisCofinsEnum.getCstPisCofinsByCodigo(getCstPisCofins().getCodigo());
	}
	
	public CstPisCofinsEnum getCodigoCstCofins() {
		return CstPisCofinsEnum.getCstPisCofinsByCodigo(getCstPisCofins().getCodigo());
	}
	
	/**
	 * Reads the percentage from the parameters of the currently logged-in company, not from this
	 * item or its note. It returns null when no company parameters are available.
	 */
	public BigDecimal getPercentualCreditoICMSSN() {
		ParametrosEmpresa parametroEmpresa = EmpresaHelper.getParametrosEmpresaLogada();
		if (parametroEmpresa != null) {
			return parametroEmpresa.getPercentualCreditoICMSSN();
		}
		return null;
	}
	
	/**
	 * Simples Nacional credit as valorTotal times the percentage of the logged-in company divided
	 * by 100. Example: total 200.00 at 1.25 gives 2.5000. The result is not rounded here. It
	 * returns null when there are no company parameters or no percentage. getValorTotal() is used
	 * as stored and is not the value from getValorTotalCalculado().
	 */
	public BigDecimal getValorCreditoICMSSN() {
		ParametrosEmpresa parametroEmpresa = EmpresaHelper.getParametrosEmpresaLogada();
		if (parametroEmpresa != null && parametroEmpresa.getPercentualCreditoICMSSN() != null) {
			// BigDecimal.divide without a scale or rounding mode throws ArithmeticException when
			// the quotient has no exact decimal form. Percentages with finite decimals, such as
			// 1.25 / 100 = 0.0125, divide exactly.
			return getValorTotal().multiply(parametroEmpresa.getPercentualCreditoICMSSN().divide(new BigDecimal( 100 )));
		}
		return null;
	}
	
	/**
	 * Converts modalidadeBCST into its enum. modalidadeBCST starts as null until it is set.
	 */
	public ModalidadeBaseCalculoIcmsSTEnum getModalidadeBaseCalculo() {
		return br.com.velvonor.emissordoc.aplicacao.enuns.nota.ModalidadeBaseCalculoIcmsSTEnum.getModalidadeBaseCalculoByCodigo(getModalidadeBCST());
	}
	
	/* Atributos sem função (PENDENTES) */
	public BigDecimal getAliquotaIcmsEfetivo() {
		return null; //TODO: não habilitado no sistema
	}
	public BigDecimal getPercentualRedBCEfetivo() {
		return null; //TODO: não habilitado no sistema
	}
	public BigDecimal getValorBCEfetivo() {
		return null; //TODO: não habilitado no sistema
	}
	/**
	 * Always null. The quantity is read from getQuantidade instead.
	 */
	public BigDecimal getQuantidadeTributada() {
		return null; // redundancia com a quantidade do produto
	}
	public BigDecimal getValorUnitarioTributado() {
		return null; //TODO: não habilitado no sistema
	}
	public BigDecimal getValorIcmsEfetivo() {
		return null; //TODO: não habilitado no sistema
	}
	/**
	 * Converts the stored two-character code, which defaults to "00", into its enum.
	 */
	public MotivoDesoneracaoIcmsEnum getMotivoDesoneracaoIcms() {
		return MotivoDesoneracaoIcmsEnum.getMotivoDesoneracaoByCodigo(getMotivoDesoneracao());
	}
	public BigDecimal getValorBCFcpUfDest() {
		return null; //TODO: não mapeado no sistema.
	}
	public BigDecimal getBaseCalculoIcmsSTDest() {
		return null; //TODO: mapear este campo
	}
	public BigDecimal getValorIcmsSTDest() {
		return null; //TODO: mapear este campo
	}
	public CstIpiEnum getCodigoCstIpi() {
		return null; //TODO: mapear esse campo
	}
	public String getCodigoEnquadramentoIpi() {
		return null; //TODO: mapear esse campo
	}
	public List<? extends IDeclaracaoExportacaoNotaFiscal> getDeclaracoesExportacao() {
		return null; //TODO: não está sendo utilizado atualmente.
	}
	public List<? extends IDeclaracaoImportacaoNotaFiscal> getDeclaracoesImportacao() {
		return null; //TODO: não está sendo utilizado atualmente.
	}
	public boolean isIndicadorEscalaRelevante() {
		return false; //TODO: não está sendo utilizado atualmente.
	}
	public ProducaoEscalaRelevanteEnum getProducaoEscalaRelevante() {
		return null; //TODO: não está sendo utilizado atualmente.
	}
	public String getCnpjFabricante() {
		return null; //TODO: atualmente não é utilizado
	}
	public String getNumeroPedido() {
		return null; //TODO: atualmente não é utilizado
	}
	public String getNumeroItemPedido() {
		return null; //TODO: atualmente não é utilizado
	}
	public BigDecimal getValorTotalOutros() {
		return null; //TODO: atualmente não é utilizado
	}
	@Override
	public void setPercentualFcpSt(BigDecimal percentualFcpSt) {
		
	}
	@Override
	public void setPercentualFcpStRet(BigDecimal percentualFcpStRet) {
		
	}
	
	/* Campos Médicos !! */
	public String getCodigoProdutoAnvisa() {
		return null; //TODO: atualmente não é utilizado
	}
	public BigDecimal getPrecoMaximoConsumidorAnvisa() {
		return null; //TODO: atualmente não é utilizado
	}
	public String getMotivoInsencaoAnvisa() {
		return null; //TODO: atualmente não é utilizado
	}
	public String getNumeroLote() {
		return null; //TODO: atualmente não é utilizado
	}
	public BigDecimal getQuantidadeLote() {
		return null; //TODO: atualmente não é utilizado
	}
	public String getCodigoAgregacao() {
		return null; //TODO: atualmente não é utilizado
	}
	public Date getDataFabricacaoProdMedicamento() {
		return null; //TODO: atualmente não é utilizado
	}
	public Date getDataValidadeProdMedicamento() {
		return null; //TODO: atualmente não é utilizado
	}
	@Override
	public BigDecimal getValorDescontoPrazo() {
		return valorDescontoPrazo;
	}
	@Override
	public void setValorDescontoPrazo(BigDecimal valorDescontoPrazo) {
		this.valorDescontoPrazo = valorDescontoPrazo;
	}
	@Override
	public BigDecimal getValorTaxaServicoPrazo() {
		return null; //TODO: mapear este campo
	}
	@Override
	public void setValorTaxaServicoPrazo(BigDecimal valorTaxaServicoPrazo) {
		
	}
	
}
