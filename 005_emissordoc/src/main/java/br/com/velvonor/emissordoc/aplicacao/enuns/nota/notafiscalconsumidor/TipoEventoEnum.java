/*
 * Lists the fiscal event types, each with its numeric event code, a service name without accents,
 * an accented description and a flag for recipient manifestation events. getEventosManifestacao
 * walks the constants in declaration order and keeps those whose flag is set.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor;

import com.google.common.collect.Lists;

import java.util.List;

public enum TipoEventoEnum {
	
	CANCELAMENTO("110111", "Cancelamento", "Cancelamento", false),
	CANCELAMENTO_COM_SUBSTITUICAO("110112", "Cancelamento por substituicao", "Cancelamento por substituição", false),
	CARTA_CORRECAO("110110", "Carta de Correcao", "Carta de Correção", false),
	CONFIRMACAO_OPERACAO("210200", "Confirmacao da Operacao", "Confirmação da Operação", true),
	CIENCIA_EMISSAO("210210", "Ciencia da Operacao", "Ciência da Operação", true),
	DESCONHECIMENTO_OPERACAO("210220", "Desconhecimento da Operacao", "Desconhecimento da Operação", true),
	OPERACAO_NAO_REALIZADA("210240", "Operacao nao Realizada", "Operação não Realizada", true);
	
	private String codigo;
	private String servico;
	private String descricao;
	/**
	 * True only for the four 2102xx codes; the cancellation and correction events carry false.
	 */
	private boolean manifestacaoDestinatario;
	
	TipoEventoEnum(String codigo, String servico, String descricao, boolean manifestacaoDestinatario){
		this.codigo = codigo;
		this.servico = servico;
		this.descricao = descricao;
		this.manifestacaoDestinatario = manifestacaoDestinatario;
	}


	
	public String getCodigo() {
		return codigo;
	}



	public String getDescricao() {
		return descricao;
	}



	public String getServico() {
		return servico;
	}


	public boolean isManifestacaoDestinatario() {
		return manifestacaoDestinatario;
	}

	
	/**
	 * Returns a new mutable list on every call, so a caller may change it without touching other
	 * callers. With the current constants it holds CONFIRMACAO_OPERACAO, CIENCIA_EMISSAO,
	 * DESCONHECIMENTO_OPERACAO and OPERACAO_NAO_REALIZADA.
	 */
	public static List<TipoEventoEnum> getEventosManifestacao() {
		List<TipoEventoEnum> eventos = Lists.newArrayList();
		for(TipoEventoEnum evento : values()){
			if(evento.isManifestacaoDestinatario())
				eventos.add(evento);
		}
		return eventos;
	}
	
}
