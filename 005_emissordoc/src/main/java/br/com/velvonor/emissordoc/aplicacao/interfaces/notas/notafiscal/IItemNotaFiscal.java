package br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal;

import br.com.velvonor.emissordoc.aplicacao.enuns.IdentificacaoContribuicaoICMSEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstIpiEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.IndicadorPresencaNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.MotivoDesoneracaoIcmsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.ProducaoEscalaRelevanteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoFaturamentoNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IItemDocumentoFiscalVenda;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IMunicipioDocumentoFiscal;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Item of a fiscal note carrying its tax, import, export and medicine details.
 */
public interface IItemNotaFiscal extends IItemDocumentoFiscalVenda {
    INotaFiscal getNotaFiscal();

    BigDecimal getQuantidadeTributada();

    BigDecimal getValorUnitarioTributado();

    BigDecimal getValorFrete();

    BigDecimal getValorOutros();

    BigDecimal getValorTotalOutros();

    BigDecimal getValorSeguro();

    @Override
    BigDecimal getValorTotalTributacao();

    @Override
    String getCodigoBeneficioFiscal();

    BigDecimal getValorIcmsEfetivo();

    BigDecimal getAliquotaMva();

    MotivoDesoneracaoIcmsEnum getMotivoDesoneracaoIcms();

    BigDecimal getValorDesoneracaoIcms();

    BigDecimal getValorIcmsOperacao();

    BigDecimal getPercentualDiferimento();

    BigDecimal getValorIcmsDiferido();

    /**
     * Percentual de Redução de base de cálculo do ICMS por substituição tributária.
     * @return
     */
    BigDecimal getReducaoBCIcmsST();

    /**
     *
     * Base de cálculo do FCP
     * @return
     */
    BigDecimal getBaseCalculoFcp();

    /**
     * Base de cálculo do FCP por substituição tributária.
     * @return
     */
    BigDecimal getBaseCalculoFcpST();

    /**
     * Percentual do FCP
     * @return
     */
    BigDecimal getPercentualFcp();

    /**
     * Percentual do FCP por substituição tributária
     * @return
     */
    BigDecimal getPercentualFcpST();

    /**
     * Valor do FCP
     * @return
     */
    BigDecimal getValorFcp();

    /**
     * Valor do FCP por substituição tributária
     * @return
     */
    BigDecimal getValorFcpST();

    /**
     * Valor do FCP da UF de destino.
     * @return
     */
    BigDecimal getValorFcpDest();

    /**
     *
     * Valor do ICMS interestadual para a UF de destino
     * @return
     */
    BigDecimal getValorIcmsUfDest();

    /**
     *
     * Valor Icms UF Remetente
     * @return
     */
    BigDecimal getValorIcmsUfRemet();

    BigDecimal getValorBCFcpUfDest();

    /**
     * Alíquota referente ao ICMS ST para a UF de destino.
     * @return
     */
    BigDecimal getAliquotaIcmsSTDestino();

    /**
     * Base de cálculo ICMS ST Destino
     * @return
     */
    BigDecimal getBaseCalculoIcmsSTDest();

    /**
     * Valor do ICMS ST Destino
     * @return
     */
    BigDecimal getValorIcmsSTDest();

    /**
     * Alíquota interna da UF de destino.
     * @return
     */
    BigDecimal getAliquotaInternaUfDest();

    /**
     * Alíquota interestadual
     * @return
     */
    BigDecimal getAliquotaIcmsInter();

    /**
     * Percentual do FCP na UF de Destino.
     * @return
     */
    BigDecimal getPercFCPUfDest();

    /**
     * Base de Calculo ICMS UF Destino.
     * @return
     */
    BigDecimal getValorBCIcmsUfDest();

    /**
     * Percentual de ICMS Interestadual para a UF de destino
     * @return
     */
    BigDecimal getPercIcmsInterPart();

    /**
     *
     * Base de Calculo FCP ST Retido
     * @return
     */
    BigDecimal getBaseCalculoFcpSTRet();
	
	/**
     *
     * Percentual do FCP ST Retido
     * @return
     */
    BigDecimal getPercentualFcpSTRet();
	
	/**
     * Valor do FCP ST Retido
     * @return
     */
    BigDecimal getValorFcpSTRet();
	
	CstIpiEnum getCodigoCstIpi();
	
	BigDecimal getAliquotaIpi();
	
	BigDecimal getValorIpi();
	
	String getCodigoEnquadramentoIpi();
	
	BigDecimal getAliquotaIpiDevolvido();
	
	BigDecimal getValorIpiDevolvido();
	
	/**
	 * Export declarations attached to this item; each points back to the item.
	 */
	List<? extends IDeclaracaoExportacaoNotaFiscal> getDeclaracoesExportacao();
	
	/**
	 * Import declarations for this item, each holding its own list of additions.
	 */
	List<? extends IDeclaracaoImportacaoNotaFiscal> getDeclaracoesImportacao();
	
	boolean isIndicadorEscalaRelevante();
	
	ProducaoEscalaRelevanteEnum getProducaoEscalaRelevante();
	
	String getCnpjFabricante();
	
	String getNumeroPedido();
	
	String getNumeroItemPedido();
	
	String getCodigoProdutoAnvisa();
	
	BigDecimal getPrecoMaximoConsumidorAnvisa();
	
	String getMotivoInsencaoAnvisa();
	
	String getNumeroLote();
	
	BigDecimal getQuantidadeLote();
	
	String getCodigoAgregacao();
	
	Date getDataFabricacaoProdMedicamento();
	
	Date getDataValidadeProdMedicamento();

    /**
     * True only when the recipient exists, is outside "EX", the note is not ENTRADA, any petroleum
     * product has a listed ANP code, and the sale is non-presential to a non-contributing final
     * consumer in another state.
     */
    default boolean isItemNotaComIcmsPartilha() {
        if(this.getNotaFiscal().getDestinatario() == null) {
			return false;
		} else {
			IMunicipioDocumentoFiscal municipioDest = this.getNotaFiscal().getEnderecoDestinatario() != null ?
					this.getNotaFiscal().getEnderecoDestinatario().getMunicipio() :
					this.getNotaFiscal().getDestinatario().getMunicipio();
			
			// Destination municipality comes from the delivery address when the note has one,
			// otherwise from the recipient's own registration; both must yield a municipality, or
			// this line throws.
			if(municipioDest.getEstado().getSigla().equals("EX")) {
				return false;				
			}
			// Equality is called on the enum value, so a null billing type throws instead of
			// returning false.
			if(this.getNotaFiscal().getTipoFaturamentoNota().equals(TipoFaturamentoNotaEnum.ENTRADA)) {
				return false;
			}
			
			// Petroleum-derived products take part only when their ANP code is in this fixed list;
			// any other code makes the item ineligible, and a null fuel here throws.
			if(this.getProduto().isDerivadoPetroleo() 
				&& !Arrays.asList("820101001", "820101010", "810102001", "810102004", "810102002", "810102003", "810101002", "810101001", "810101003", "220101003", "220101004", "220101002", "220101001", "220101005", "220101006", "560101001")
						.contains(this.getProduto().getCombustivel().getCodigoAnp())) {
				return false;
			}
			// All four conditions must hold together; a single failing one leaves the item without
			// partilha.
			if(this.getNotaFiscal().isConsumidorFinal() && this.getNotaFiscal().getDestinatario().getIdentificacaoContribuicaoICMS().equals(IdentificacaoContribuicaoICMSEnum.NAO_CONTRIBUINTE)
					&& !this.getNotaFiscal().getEmitente().getMunicipio().getEstado().equals(municipioDest.getEstado())
					&& !this.getNotaFiscal().getIndicadorPresenca().equals(IndicadorPresencaNotaEnum.OPERACAO_PRESENCIAL)) {
				return true;
			}
			
			return false;
		}
	}
}
