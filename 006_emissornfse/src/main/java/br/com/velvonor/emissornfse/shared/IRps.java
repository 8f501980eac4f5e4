/*
 * Describes one service invoice record: its numbering and series, issuer and recipient, service
 * items, totals, retained taxes with their rates, and tax settings. Unlike the other shared
 * read-only interfaces, it also declares setters, so the NFS-e number, the authentication and
 * verification codes, the issue and cancellation data and the protocol can be written onto the
 * same object.
 */
package br.com.velvonor.emissornfse.shared;

import br.com.velvonor.emissornfse.shared.enums.ExigibilidadeISSEnum;
import br.com.velvonor.emissornfse.shared.enums.OperacaoEnum;
import br.com.velvonor.emissornfse.shared.enums.StatusNFSeRpsEnum;
import br.com.velvonor.emissornfse.shared.enums.TipoTributacaoEnum;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Interface para uma nota fiscal de serviço
 */
public interface IRps {

	Long getNumeroRps();
	Long getHandleTecnoSpeed();
	String getNumeroEmissorRps();
	String getCodigoVerificacao();
	String getSerieRps();
	Date getDataEmissaoRps();
	StatusNFSeRpsEnum getStatusRps();
	boolean isIssRetido();
	IEntidade getTomador();
	IEntidade getPrestador();
	List<? extends IItemNotaServico> getItensServico();
	BigDecimal getValorTotalRps();
	BigDecimal getValorLiquidoRps();
	String getDescricaoImposto();
	BigDecimal getValorCofinsRetido();
	BigDecimal getValorCsllRetido();
	BigDecimal getValorInssRetido();
	BigDecimal getValorIrpfRetido();
	BigDecimal getValorPisRetido();
	BigDecimal getValorIssRetido();
	BigDecimal getAliquotaCofinsRetido();
	BigDecimal getAliquotaCsllRetido();
	BigDecimal getAliquotaInssRetido();
	BigDecimal getAliquotaIrpfRetido();
	BigDecimal getAliquotaPisRetido();
	BigDecimal getValorTotalDesconto();

	/**
	 * These three describe the issued NFS-e rather than the record itself; each has a matching
	 * setter below.
	 */
	Long getNumeroNfse();
	String getCodigoAutenticacao();
	Date getDataEmissaoNfse();

	String getMotivoCancelamento();
	Date getDataCancelamento();

	/**
	 * Protocol number, which setNumeroProtocolo can also write.
	 */
	String getNumeroProtocolo();

	String getInformacoesAdicionais();
	TipoTributacaoEnum getTipoTributacao();

	/**
	 * Only these seven setters exist; every other property is read-only through this interface.
	 */
	void setNumeroNfse(Long numero);
	void setCodigoAutenticacao(String codigo);
	void setDataEmissaoNfse(Date data);
	void setMotivoCancelamento(String motivo);
	void setDataCancelamento(Date data);
	void setNumeroProtocolo(String numeroProtocolo);
	void setCodigoVerificacao(String codigoVerificacao);
	
	IEndereco getEnderecoTomador();
	/**
	 * Operation type for the DSF provider, given as one of the OperacaoEnum letter codes.
	 */
	OperacaoEnum getTipoOperacaoDSF();
	ExigibilidadeISSEnum getExigibilidadeIss();
	
	boolean isIncentivoFiscal();
	boolean isIncentivadorCultural();
}
