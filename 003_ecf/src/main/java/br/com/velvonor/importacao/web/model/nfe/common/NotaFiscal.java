/*
 * Shared model of one NF-e. NFeImporter.converterXml fills it in full, and DistribuicaoDFeImporter
 * fills part of it from a distribution summary. The totals object and both lists start as empty
 * instances, so the converters add to them through the getters without creating them.
 */
package br.com.velvonor.importacao.web.model.nfe.common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Nota fiscal eletrônica lida do XML (nfeProc) ou do resumo da distribuição de DF-e (resNFe).
 */
public class NotaFiscal {

	private String chaveAcesso;
	/**
	 * Set only by the distribution import, from the docZip NSU attribute; null after a single-key
	 * import.
	 */
	private String nsu;
	private String modelo;
	private String serie;
	/**
	 * Null when nNF is not numeric; for summaries it is taken from the access key.
	 */
	private Long numero;
	private String naturezaOperacao;
	private Date dataEmissao;
	/**
	 * Receipt time from dhRecbto; null when a note XML has no infProt.
	 */
	private Date dataResp;
	private TipoOperacao tipoOperacao;
	private FormaPagamento formaPagamento;
	/**
	 * This default is kept only when nothing sets it, as with a note XML without infProt.
	 */
	private SituacaoNota situacao = SituacaoNota.AUTORIZADA;
	private Entidade emitente;
	private Entidade destinatario;
	/**
	 * Equals totais.getValorTotalNota() for full notes; for summaries it is the only total filled,
	 * from vNF.
	 */
	private BigDecimal valorTotalNF;
	/**
	 * Created here because converterXml fills it through getTotais without creating one; summaries
	 * leave it as created.
	 */
	private Totais totais = new Totais();
	/**
	 * Pre-created because converterXml appends through getItens and getDuplicatas; both lists stay
	 * empty for summaries.
	 */
	private List<ItemNotaFiscal> itens = new ArrayList<ItemNotaFiscal>();
	private List<Duplicata> duplicatas = new ArrayList<Duplicata>();

	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public String getNsu() {
		return nsu;
	}

	public void setNsu(String nsu) {
		this.nsu = nsu;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public Long getNumero() {
		return numero;
	}

	public void setNumero(Long numero) {
		this.numero = numero;
	}

	public String getNaturezaOperacao() {
		return naturezaOperacao;
	}

	public void setNaturezaOperacao(String naturezaOperacao) {
		this.naturezaOperacao = naturezaOperacao;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public Date getDataResp() {
		return dataResp;
	}

	public void setDataResp(Date dataResp) {
		this.dataResp = dataResp;
	}

	public TipoOperacao getTipoOperacao() {
		return tipoOperacao;
	}

	public void setTipoOperacao(TipoOperacao tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
	}

	public FormaPagamento getFormaPagamento() {
		return formaPagamento;
	}

	public void setFormaPagamento(FormaPagamento formaPagamento) {
		this.formaPagamento = formaPagamento;
	}

	public SituacaoNota getSituacao() {
		return situacao;
	}

	public void setSituacao(SituacaoNota situacao) {
		this.situacao = situacao;
	}

	public Entidade getEmitente() {
		return emitente;
	}

	public void setEmitente(Entidade emitente) {
		this.emitente = emitente;
	}

	public Entidade getDestinatario() {
		return destinatario;
	}

	public void setDestinatario(Entidade destinatario) {
		this.destinatario = destinatario;
	}

	public BigDecimal getValorTotalNF() {
		return valorTotalNF;
	}

	public void setValorTotalNF(BigDecimal valorTotalNF) {
		this.valorTotalNF = valorTotalNF;
	}

	public Totais getTotais() {
		return totais;
	}

	public void setTotais(Totais totais) {
		this.totais = totais;
	}

	public List<ItemNotaFiscal> getItens() {
		return itens;
	}

	public void setItens(List<ItemNotaFiscal> itens) {
		this.itens = itens;
	}

	public List<Duplicata> getDuplicatas() {
		return duplicatas;
	}

	public void setDuplicatas(List<Duplicata> duplicatas) {
		this.duplicatas = duplicatas;
	}
}
