/*
 * Lists the CT-e fields a correction letter may change, each with its tag name, a label and the
 * group it belongs to. The nested group enum carries the parent tag and label for each group.
 * getTagsPorGrupo filters the constants by group, so a screen or message builder can show or emit
 * the fields group by group.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.enuns;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Each constant's group decides which getTagsPorGrupo result it appears in, so a new field needs
 * the right group to be offered.
 */
public enum CartaCorrecaoTagsCteEnum {
	
	CFOP("CFOP", "CFOP", CartaCorrecaoGrupoCteEnum.IDE),
	NATUREZA_OPERACAO("natOp", "Natureza da Operação", CartaCorrecaoGrupoCteEnum.IDE),
	FORMA_PAGAMENTO("forPag", "Forma de Pagamento", CartaCorrecaoGrupoCteEnum.IDE),
	MUNICIPIO_ENVIO("xMunEnv", "Município de Envio", CartaCorrecaoGrupoCteEnum.IDE),
	MUNICIPIO_INICIO("xMunIni", "Municipio de Inicio", CartaCorrecaoGrupoCteEnum.IDE),
	MUNICIPIO_FIM("xMunFim", "Municipio de Fim", CartaCorrecaoGrupoCteEnum.IDE),
	
	INFORMACOES_ADICIONAIS_TRANSPORTE("xCaracAd", "Informações adicionais do transporte", CartaCorrecaoGrupoCteEnum.COMPLEMENTO),
	INFORMACOES_ADICIONAIS_SERVICO("xCaracSer", "Informações adicionais do serviço", CartaCorrecaoGrupoCteEnum.COMPLEMENTO),
	OBSERVACOES("xObs", "Observações", CartaCorrecaoGrupoCteEnum.COMPLEMENTO),
	OBSERVACOES_CONTRIBUINTE("obsCont", "Observações do contribuinte", CartaCorrecaoGrupoCteEnum.COMPLEMENTO),
	OBSERVACOES_FISCO("obsFisco", "Observações do fisco", CartaCorrecaoGrupoCteEnum.COMPLEMENTO),
	
	VALOR_RECEBER("vRec", "Valor a receber", CartaCorrecaoGrupoCteEnum.VALOR_PRESTACAO),
	;
	
	
	private String tag;
	private String descricao;
	private CartaCorrecaoGrupoCteEnum grupo;
	
	/**
	 * Three groups, each with the name of its parent element and a label; every tag constant above
	 * points to one of them.
	 */
	public enum CartaCorrecaoGrupoCteEnum {
		IDE("ide", "Dados gerais"),
		COMPLEMENTO("compl", "Complemento/Observações"),
		VALOR_PRESTACAO("vPrest", "Valor de Prestação"),
		;
		private String tag;
		private String descricao;

		private CartaCorrecaoGrupoCteEnum(String tag, String descricao) {
			this.tag = tag;
			this.descricao = descricao;
		}
		
		public String getTag() {
			return tag;
		}
		
		public String getDescricao() {
			return descricao;
		}
	}

	private CartaCorrecaoTagsCteEnum(String tag, String descricao, CartaCorrecaoGrupoCteEnum grupo) {
		this.tag = tag;
		this.descricao = descricao;
		this.grupo = grupo;
	}
	
	public String getTag() {
		return tag;
	}
	
	public String getDescricao() {
		return descricao;
	}
	
	public CartaCorrecaoGrupoCteEnum getGrupo() {
		return grupo;
	}
	
	/**
	 * Builds a new mutable list on each call, in declaration order. For COMPLEMENTO the result is
	 * xCaracAd, xCaracSer, xObs, obsCont, obsFisco; for VALOR_PRESTACAO only vRec. A null group
	 * matches nothing and gives an empty list.
	 */
	public static List<CartaCorrecaoTagsCteEnum> getTagsPorGrupo(CartaCorrecaoGrupoCteEnum grupo) {
		List<CartaCorrecaoTagsCteEnum> grupoIde = Lists.newArrayList();
		for (CartaCorrecaoTagsCteEnum tag : CartaCorrecaoTagsCteEnum.values()) {
			if (tag.getGrupo().equals(grupo)) {
				grupoIde.add(tag);
			}
		}
		return grupoIde;
	}
	
}
