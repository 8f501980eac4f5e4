/*
 * Read contract through which the emitter pulls an NFC-e's identification, contingency,
 * intermediary, recipient, transport, volume, protocol and total data. The only write it offers is
 * the complementary information.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor;

import br.com.velvonor.emissordoc.aplicacao.enuns.nota.FinalidadeNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.IndicadorIntermediadorNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.TipoFreteNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEmissaoNfceEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IPessoaDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.ICfop;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IEspecieVolumeDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IVeiculoNotaFiscal;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * An NFC-e (model 65) as the emitter reads it.
 */
public interface INotaFiscalConsumidor extends IDocumentoFiscal {

	String getChaveAcessoSemDV();

	String getNumeroChaveAcesso();

	Long getCodigoNf();

	String getDescricaoNatureza();

	ICfop getCfop();

	FinalidadeNotaEnum getFinalidadeNota();

	/**
	 * QrCodeHelper compares this with CONTINGENCIA_OFFLINE to choose the longer offline parameter
	 * set, which then requires getDigestValue.
	 */
	TipoEmissaoNfceEnum getTipoEmissaoNota();

	Date getDataContingencia();

	String getJustificativaContingencia();

	boolean isIdentificadorIntermediador();

	IndicadorIntermediadorNotaEnum getIndicadorIntermediador();

	String getCnpjIntermed();

	String getIdenticadorIntermed();

	String getCpfDestinatario();

	String getNomeDestinatario();

	String getCpfCnpjContabilidade();

	List<? extends IItemNotaFiscalConsumidor> getItensNotaFiscalConsumidor();

	ILoteNfce getLote();

	String getNumeroProtocolo();

	String getProtocoloNfe();

	/**
	 * Base64 DigestValue of the note's signature. montarQrCode passes it unchanged to the QR code,
	 * where an offline note without it fails with QrCodeException.
	 */
	String getDigestValue();

	String getInformacoesComplementares();

	/**
	 * The only setter here, letting the emitter replace the complementary text while building the
	 * note.
	 */
	void setInformacoesComplementares(String informacoesComplementares);

	TipoFreteNotaEnum getTipoFrete();

	IPessoaDocumentoFiscal getTransportador();

	IVeiculoNotaFiscal getVeiculo();

	Integer getQuantidadeVolumes();

	IEspecieVolumeDocumentoFiscal getEspecieVolumes();

	String getMarcaVolumes();

	String getNumeracaoVolumes();

	BigDecimal getPesoBruto();

	BigDecimal getPesoLiquido();

	BigDecimal getBaseCalculoIcms();

	BigDecimal getValorIcms();

	BigDecimal getBaseCalculoIcmsST();

	BigDecimal getValorIcmsST();

	BigDecimal getValorTotalProdutos();

	BigDecimal getValorFrete();

	BigDecimal getValorSeguro();

	BigDecimal getValorDesconto();

	BigDecimal getValorOutrasDespesas();

	BigDecimal getValorPis();

	BigDecimal getValorCofins();

	/**
	 * QrCodeHelper formats this value as the vNF field of the offline QR code, so its scale
	 * affects the hash.
	 */
	BigDecimal getValorTotal();

	BigDecimal getValorTotalNota();

	BigDecimal getValorTotalTributacao();

}
