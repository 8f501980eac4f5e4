/*
 * Contract for a complete fiscal note built on IDocumentoFiscal. It exposes items, batch, CFOP,
 * emission, purpose and presence enums, tax and FCP totals, freight and volume data, contingency
 * and protocol fields, duplicates, referenced documents, intermediary data and unloading-place
 * data. Apart from setInformacoesComplementares, every member is a getter or a default query.
 * Items, referenced access keys and rural-producer notes each reach back to this note through
 * their own getNotaFiscal. IItemNotaFiscal.isItemNotaComIcmsPartilha reads several of these values
 * to decide ICMS sharing for each item.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal;

import br.com.velvonor.emissordoc.aplicacao.enuns.nota.FinalidadeNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.FormatoDanfeEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.IndicadorIntermediadorNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.IndicadorPresencaNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.TipoFreteNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoEmissaoNfeEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoFaturamentoNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IEnderecoPessoaDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IEstadoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IObservacaoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IPessoaDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.ICfop;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IEspecieVolumeDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IVeiculoNotaFiscal;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface INotaFiscal extends IDocumentoFiscal {
    List<? extends IItemNotaFiscal> getItensNotaFiscal();

    ILoteNfe getLote();

    Long getCodigoNf();

    Date getDataHoraSaida();

    /**
     * A value of ENTRADA makes isItemNotaComIcmsPartilha return false for every item of the note.
     */
    TipoFaturamentoNotaEnum getTipoFaturamentoNota();

    /**
     * This is one of four conditions that must all hold for isItemNotaComIcmsPartilha to return
     * true. The other three are a NAO_CONTRIBUINTE recipient, an emitter state that differs from
     * the destination state, and a presence indicator other than OPERACAO_PRESENCIAL.
     */
    boolean isConsumidorFinal();

    boolean isRetirada();

    String getDescricaoNatureza();

    ICfop getCfop();

    String getChaveAcessoSemDV();

    TipoEmissaoNfeEnum getTipoEmissaoNota();

    FinalidadeNotaEnum getFinalidadeNota();

    String getNumeroChaveAcesso();

    IndicadorPresencaNotaEnum getIndicadorPresenca();

    BigDecimal getBaseCalculoIcms();

    BigDecimal getValorIcms();

    BigDecimal getBaseCalculoIcmsST();

    BigDecimal getValorIcmsST();

    BigDecimal getValorDesoneracao();

    BigDecimal getValorFundoPobrezaUfDest();

    BigDecimal getValorIcmsUfDest();

    BigDecimal getValorIcmsUfRemet();

    BigDecimal getValorFundoPobreza();

    BigDecimal getValorFundoPobrezaST();

    BigDecimal getValorFundoPobrezaSTRet();

    BigDecimal getValorIpiDevolucao();
	
    BigDecimal getValorII();

    BigDecimal getValorIpi();

    BigDecimal getValorPis();

    BigDecimal getValorCofins();

    BigDecimal getValorTotalProdutos();

    BigDecimal getValorTotalNota();

    BigDecimal getValorFrete();

    BigDecimal getValorOutrasDespesas();

    BigDecimal getValorSeguro();

    BigDecimal getValorDesconto();

    BigDecimal getValorTotalTributacao();

    TipoFreteNotaEnum getTipoFrete();

    IPessoaDocumentoFiscal getTransportador();

    IVeiculoNotaFiscal getVeiculo();

    IEspecieVolumeDocumentoFiscal getEspecieVolumes();

    String getMarcaVolumes();

    String getNumeracaoVolumes();

    BigDecimal getPesoBruto();

    BigDecimal getPesoLiquido();

    Integer getQuantidadeVolumes();

    String getCpfCnpjContabilidade();

    String getInformacoesComplementares();
	
	/**
	 * This is the only setter on the interface, so complementary information can be replaced after
	 * the note is built, while everything else stays read-only through this type.
	 */
	void setInformacoesComplementares(String informacoesComplementares);

    Date getDataContingencia();

    String getJustificativaContingencia();

    String getNumeroProtocolo();

    String getDigestValue();

    String getProtocoloNfe();
	
	IEstadoDocumentoFiscal getUFSaidaPais();
	
	String getLocDespacho();
	
	String getLocExporta();
	
	List<? extends IDuplicataNotaFiscal> getDuplicatas();
	
	List<String> getCnpjAutoXML();
	
	BigDecimal getValorTotalDuplicatas();
	
	List<? extends IObservacaoDocumentoFiscal> getObservacoesContribuinte();
	
	List<? extends INotaProdutorRuralReferenciada> getNotasProdutorRuralReferenciadas();
	
	FormatoDanfeEnum getFormatoDanfe();
	
	/**
	 * When this address is non-null, its municipality is used as the destination in
	 * isItemNotaComIcmsPartilha instead of the recipient's own municipality. That check returns
	 * false before reaching this getter if the recipient is null.
	 */
	IEnderecoPessoaDocumentoFiscal getEnderecoDestinatario();

    boolean isExibirCreditoICMSPorItem();

    BigDecimal getPercentualCreditoICMSSN();

    /**
     * Returns true when at least one rural-producer note or one access key is referenced. Null and
     * empty lists both count as no reference. Example: a null rural list and a key list with one
     * element fail the first check, pass the second, and give true.
     */
    default boolean isNotaFiscalComNotaReferenciada() {
        if (this.getNotasProdutorRuralReferenciadas() != null && !this.getNotasProdutorRuralReferenciadas().isEmpty()) {
            return true;
        }
        if (this.getChavesAcessoReferenciadas() != null && !this.getChavesAcessoReferenciadas().isEmpty()) {
            return true;
        }

        return false;
    }

    IndicadorIntermediadorNotaEnum getIndicadorIntermediador();

    String getCnpjIntermed();

    String getIdenticadorIntermed();

    String getTipoEmissao();

    /**
     * isNotaFiscalComNotaReferenciada treats a null result here the same as an empty list.
     */
    List<? extends IChaveAcessoReferenciada> getChavesAcessoReferenciadas();

    boolean isPermitirSemPagamento();

    boolean isBrinde();

	boolean isIdentificadorIntermediador();
	
	/**
	 * Informações de Local de Descarga
	 */
	
	/**
	 * CPF ou CNPJ do Local de Descarga
	 */
	String getCpfCnpjLocalDescarga();
	
	/**
	 * Inscrição Estadual do Local de Descarga
	 */
	String getInscricaoEstLocalDescarga();
	
	/**
	 * Telefone do Local de Descarga
	 */
	String getTelefoneLocalDescarga();
	
	/**
	 * Razão Social do Local de Descarga
	 */
	String getRazaoSocialLocalDescarga();
	
	/**
	 * CEP do Local de Descarga
	 */
	String getCepLocalDescarga();
	
	/**
	 * Número do Local de Descarga
	 */
	String getNumeroLocalDescarga();
	
	/**
	 * Bairro do Local de Descarga
	 */
	String getBairroLocalDescarga();
	
	/**
	 * IBGE do Local de Descarga
	 */
	String getCodigoIbgeMuncLocalDesc();
	
	/**
	 * Municipio do Local de Descarga
	 */
	String getMunicipioLocalDescarga();
	
	/**
	 * UF do Local de Descarga
	 */
	String getUfLocalDescarga();
	
	/**
	 * Informação de endereço do Local de Descarga
	 */
	String getEnderecoLocalDescarga();
}
