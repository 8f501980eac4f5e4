/*
 * Maps the two-character motive codes read from a CNAB 240 return file to a readable Portuguese
 * description and a boleto status. Each constant stores its code, description and status in fields
 * that only the private constructor assigns, and the three getters fulfil the
 * CodigoMovimentacaoRetornoEnum contract. findByCodigo turns a raw code string into a constant by
 * scanning values() in declaration order, and yields null when no constant has that code. Every
 * constant declared here carries SituacaoBoletoEnum.BOLETO_REJEITADO.
 */
package br.com.velvonor.remessaRetorno.common.enums;

/**
 * Implementing CodigoMovimentacaoRetornoEnum lets these constants be passed wherever that
 * interface type is expected, exposing code, description and boleto status through the overridden
 * getters below.
 */
public enum CodigoMotivoOcorrenciaCNAB240Enum implements CodigoMovimentacaoRetornoEnum {
	/**
	 * Constructor arguments are, in order, the code as a string, the description and the resulting
	 * boleto status; codes keep their leading zero, so findByCodigo("01") finds this constant but
	 * findByCodigo("1") returns null.
	 */
	CODIGO_BANCO_INVALIDO("01", "Código do Banco Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CODIGO_DO_REGISTRO_DETALHE_INVALIDO("02", "Código do Registro Detalhe Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CODIGO_SEGUIMENTO_INVALIDO("03", "Código do Segmento Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CODIGO_DE_OCORRENCIA_NAO_PERMITIDA_PARA_A_CARTEIRA("04", "Código de Movimento Não Permitido para Carteira",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CODIGO_MOVIMENTO_INVALIDO("05", "Código de Movimento Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TIPO_NUMERO_INSCRICAO_CEDENTE_INVALIDO("06", "Tipo/Número de Inscrição do Cedente Inválida",SituacaoBoletoEnum.BOLETO_REJEITADO),
	AGENCIA_CONTA_DV_INVALIDO("07", "Agência/Conta/DV Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	NOSSO_NUMERO_INVALIDO("08", "Nosso Número Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	NOSSO_NUMERO_DUPLICADO("09", "Nosso Número Duplicado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CARTEIRA_INVALIDA("10", "Carteira Inválida",SituacaoBoletoEnum.BOLETO_REJEITADO),
	FORMA_CADASTRAMENTO_TITULO_INVALIDO("11", "Forma de Cadastramento do Título Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TIPO_DOCUMENTO_INVALIDO("12", "Tipo de Documento Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	IDENTIFICACAO_EMISSAO_BLOQUEIO_INVALIDO("13", "Identificação da Emissão do Bloqueio Inválida",SituacaoBoletoEnum.BOLETO_REJEITADO),
	IDENTIFICACAO_DISTRIBUICAO_BLOQUEIO_INVALIDO("14", "Identificação da Distribuição do Bloqueio Inválida",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CARACTERISTICAS_COBRANCA_INVALIDA("15", "Características da Cobrança Incompatíveis",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DATA_VENCIMENTO_INVALIDA("16", "Data de Vencimento Inválida",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DATA_VENCIMENTO_ANTERIOR_DATA_EMISSAO("17", "Data de Vencimento Anterior a Data de Emissão",SituacaoBoletoEnum.BOLETO_REJEITADO),
	VENCIMENTO_FORA_PRAZO_OPERACAO("18", "Vencimento Fora do Prazo de Operação",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TITULO_CARGO_BANCO_CORRESPONDENTE_VENCIMENTO_INFERIOR_XX_DIAS("19", "Título a Cargo de Bancos Correspondentes com Vencimento Inferior a XX Dias",SituacaoBoletoEnum.BOLETO_REJEITADO),
	VALOR_TITULO_INVALIDO("20", "Valor do Título Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	ESPECIE_TITULO_INVALIDA("21", "Espécie do Título Inválida",SituacaoBoletoEnum.BOLETO_REJEITADO),
	ESPECIE_TITULO_NAO_PERMITIDA_CARTEIRA("22", "Espécie do Título Não Permitida para a Carteira",SituacaoBoletoEnum.BOLETO_REJEITADO),
	ACEITE_INVALIDO("23", "Aceite Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DATA_EMISSAO_INVALIDA("24", "Data da Emissão Inválida",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DATA_EMISSAO_POSTERIOR_DATA_ENTRADA("25", "Data da Emissão Posterior a Data de Entrada",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CODIGO_JUROS_MORA_INVALIDO("26", "Código de Juros de Mora Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	VALOR_TAXA_JUROS_MORA_INVALIDO("27", "Valor/Taxa de Juros de Mora Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CODIGO_DESCONTO_INVALIDO("28", "Código do Desconto Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	VALOR_DESCONTO_MAIOR_IGUAL_VALOR_TITULO("29", "Valor do Desconto Maior ou Igual ao Valor do Título",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DESCONTO_CEDENTE_NAO_CONFERE("30", "Desconto a Conceder Não Confere",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CONCESSAO_DESCONTO("31", "Concessão de Desconto - Já Existe Desconto Anterior",SituacaoBoletoEnum.BOLETO_REJEITADO),
	VALOR_IOF_INVALIDO("32", "Valor do IOF Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	VALOR_ABATIMENTO_INVALIDO("33", "Valor do Abatimento Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	VALOR_ABATIMENTO_MAIOR_IGUAL_VALOR_TITULO("34", "Valor do Abatimento Maior ou Igual ao Valor do Título",SituacaoBoletoEnum.BOLETO_REJEITADO),
	VALOR_CONCEDER_NAO_CONFERE("35", "Valor a Conceder Não Confere",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CONCESSAO_ABATIMENTO("36", "Concessão de Abatimento - Já Existe Abatimento Anterior",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CODIGO_PROTESTO_INVALIDO("37", "Código para Protesto Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	PRAZO_PROTESTO_INVALIDO("38", "Prazo para Protesto Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	PEDIDO_PROTESTO_NAO_PERMITIDO("39", "Pedido de Protesto Não Permitido para o Título",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TITULO_ORDEM_PROTESTO_EMITADA("40", "Título com Ordem de Protesto Emitida",SituacaoBoletoEnum.BOLETO_REJEITADO),
	PEDIDO_CANCELAMENTO_SUSTACAO_TITULOS_SEM_INSTRUCAO_PROTESTO("41", "Pedido de Cancelamento/Sustação para Títulos sem Instrução de Protesto",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CODIGO_BAIXA_DEVOLUCAO_INVALIDO("42", "Código para Baixa/Devolução Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	PRAZO_BAIXA_DEVOLUCAO_INVALIDO("43", "Prazo para Baixa/Devolução Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CODIGO_MOEDA_INVALIDO("44", "Código da Moeda Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	NOME_SACADO_NAO_INFORMADO("45", "Nome do Sacado Não Informado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TIPO_NUMERICO_SACADO_INVALIDO("46", "Tipo/Número de Inscrição do Sacado Inválidos",SituacaoBoletoEnum.BOLETO_REJEITADO),
	ENDERECO_SACADO_NAO_INFORMADO("47", "Endereço do Sacado Não Informado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CEP_INVALIDO("48", "CEP Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CEP_SEM_PRACA_COBRANCA("49", "CEP Sem Praça de Cobrança (Não Localizado)",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CEP_REFERENTE_BANCO_CORRESPONDENTE("50", "CEP Referente a um Banco Correspondente",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CEP_INCOMPATIVEL_UNIDADE_FEDERACAO("51", "CEP incompatível com a Unidade da Federação",SituacaoBoletoEnum.BOLETO_REJEITADO),
	UNIDADE_FEDERACAO_INVALIDA("52", "Unidade da Federação Inválida",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TIPO_NUMERO_INSCRICAO_SACADOR_AVALISTA_INVALIDO("53", "Tipo/Número de Inscrição do Sacador/Avalista Inválidos",SituacaoBoletoEnum.BOLETO_REJEITADO),
	SACADOR_AVALISTA_NAO_INFORMADO("54", "Sacador/Avalista Não Informado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	NOSSO_NUMERO_BANCO_CORRESPONDENTE_NAO_INFORMADO("55", "Nosso número no Banco Correspondente Não Informado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CODIGO_BANCO_CORRESPONDENTE_NAO_INFORMADO("56", "Código do Banco Correspondente Não Informado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CODIGO_MULTA_INVALIDO("57", "Código da Multa Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DATA_MULTA_INVALIDA("58", "Data da Multa Inválida",SituacaoBoletoEnum.BOLETO_REJEITADO),
	VALOR_PERCENTUAL_MULTA_INVALIDO("59", "Valor/Percentual da Multa Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	MOVIMENTO_TITULO_NAO_CADASTRADO("60", "Movimento para Título Não Cadastrado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	ALTERACAO_AGENCIA_COBRADORA_DV_INVALIDA("61", "Alteração da Agência Cobradora/DV Inválida",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TIPO_IMPRESSAO_INVALIDA("62", "Tipo de Impressão Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	ENTRADA_PARA_TITULO_JA_CADASTRADA("63", "Entrada para Título já Cadastrado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	NUMERO_LINHA_INVALIDA("64", "Número da Linha Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CODIGO_BANCO_DEBITO_INVALIDO("65", "Código do Banco para Débito Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	AGENCIA_CONTA_DV_PARA_DEBITO_INVALIDO("66", "Agência/Conta/DV para Débito Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DADOS_PARA_DEBITO_INCOMPATIVEL_COM_IDENTIDICAO_EMISSAO_BOLETO("67", "Dados para Débito incompatível com a Identificação da Emissão do Bloqueto",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DEBITO_AUTOMATICO_AGENDADO("68", "Débito Automático Agendado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DEBITO_NAO_AGENDADO_ERROS_NOS_DADOS_REMESSA("69", "Débito Não Agendado - Erro nos Dados da Remessa",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DEBITO_NAO_AGENDADO_SACADO_NAO_CONSTA_NO_CADASTRO_AUTORIZADO("70", "Débito Não Agendado - Sacado Não Consta do Cadastro de Autorizante",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DEBITO_NAO_AGENDADO_CEDENTE_NAO_AUTORIZADO_PELO_SACADO("71", "Débito Não Agendado - Cedente Não Autorizado pelo Sacado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DEBITO_NAO_AGENDADO_CEDETENTE_NAO_PARTICIPA_DA_MODALIDADE_DEBITO_AUTOMATICO("72", "Débito Não Agendado - Cedente Não Participa da Modalidade Débito Automático",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DEBITO_NAO_AGENDADO_CODIGO_DE_MOEDA_DIFERE_REAL("73", "Débito Não Agendado - Código de Moeda Diferente de Real (R$)",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DEBITO_NAO_AGENDADO_DATA_VENCIMENTO_INVALIDA("74", "Débito Não Agendado - Data Vencimento Inválida",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DEBITO_NAO_AGENDADO_CONFORME_PEDIDO_TITULO_NAO_AGENDADO("75", "Débito Não Agendado, Conforme seu Pedido, Título Não Registrado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DEBITO_NAO_AGENDADO_TIPO_NUM_INSCRICAO_DEBITADO_INVALIDO("76", "Débito Não Agendado, Tipo/Num. Inscrição do Debitado, Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TRANSFERENCIA_DESCONTO_NAO_PERMITIDO_PARA_CARTEIRA_DO_TITULO("77", "Transferência para Desconto Não Permitida para a Carteira do Título",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DATA_INFERIO_IGUAL_VENCIMENTO_PARA_DEBITO_AUTOMATICO("78", "Data Inferior ou Igual ao Vencimento para Débito Automático",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DATA_JUROS_MORA_INVALIDA("79", "Data Juros de Mora Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DATA_DESCONTO_INVALIDA("80", "Data do Desconto Inválida",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TENTATIVA_DEBITO_ESGOTADA_BAIXADO("81", "Tentativas de Débito Esgotadas - Baixado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TENTATIVA_DEBITO_ESGOTADA_PENDENTE("82", "Tentativas de Débito Esgotadas - Pendente",SituacaoBoletoEnum.BOLETO_REJEITADO),
	LIMITE_EXCEDIDO("83", "Limite Excedido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	NUMERO_AUTORIZACAO_INEXISTENTE("84", "Número Autorização Inexistente",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TITULO_COM_PAGAMENTO_VINCULADO("85", "Título com Pagamento Vinculado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	SEU_NUMERO_INVALIDO("86", "Seu Número Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	EMAIL_SMS_ENVIADO("87", "e-mail/SMS enviado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	EMAIL_LIDO("88", "e-mail Lido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	EMAIL_SMS_DEVOLVIDO_ENDERECO_EMAIL_NUMERO_CELULAR_INCORRETOS("89", "e-mail/SMS devolvido - endereço de e-mail ou número do celular incorreto",SituacaoBoletoEnum.BOLETO_REJEITADO),
	EMAIL_DEVOLVIDO_CAIXA_POSTAL_CHEIA("90", "e-mail devolvido - caixa postal cheia",SituacaoBoletoEnum.BOLETO_REJEITADO),
	EMAIL_NUMERO_CELULAR_SACADO_NAO_INFORMADO("91", "e-mail/número do celular do sacado não informado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	SACADO_OPTANTE_POR_BLOQUEIO_ELETRONICO_EMAIL_NAO_ENVIADO("92", "Sacado optante por Bloqueio Eletrônico - e-mail não enviado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CODIGO_PARA_EMISSAO_DE_BLOQUEIO_NAO_PERMITE_ENVIO_EMAIL("93", "Código para emissão de bloqueio não permite envio de e-mail",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CODIGO_CARTEIRA_INVALIDA_PARA_ENVIO_EMAIL("94", "Código da Carteira inválido para envio e-mail",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CONTRATANTE_NAO_PERMITE_ENVIO_EMAIL("95", "Contrato não permite o envio de e-mail",SituacaoBoletoEnum.BOLETO_REJEITADO),
	NUMERO_CONTRATO_INVALIDO("96", "Número de contrato inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	REJEICAO_ALTERACAO_PRAZO_LIMITE_RECEBIMENTO("97", "Rejeição da alteração do prazo limite de recebimento (a data deve ser informada no campo 28.3.p)",SituacaoBoletoEnum.BOLETO_REJEITADO),
	REJEICAO_DISPENSA_PRAZO_LIMITE_RECEBIMENTO("98", "Rejeição de dispensa de prazo limite de recebimento",SituacaoBoletoEnum.BOLETO_REJEITADO),
	REJEICAO_ALTERACAO_NUMERO_TITULO_DADO_PELO_CEDENTE("99", "Rejeição da alteração do número do título dado pelo cedente",SituacaoBoletoEnum.BOLETO_REJEITADO),
	/**
	 * After the numeric range "01" to "99", codes continue with a letter prefix, A1 to A9 and then
	 * B1 to B5, so every code in this enum is exactly two characters long.
	 */
	REJEICAO_ALTERACAO_CONTROLE_PARTICIPANTE("A1", "Rejeição da alteração do número controle do participante",SituacaoBoletoEnum.BOLETO_REJEITADO),
	REJEICAO_ALTERACAO_DADOS_SACADO("A2", "Rejeição da alteração dos dados do sacado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	REJEICAO_ALTERACAO_DADOS_SACADOR_AVALISTA("A3", "Rejeição da alteração dos dados do sacador/avalista",SituacaoBoletoEnum.BOLETO_REJEITADO),
	SACADO_DDA("A4", "Sacado DDA",SituacaoBoletoEnum.BOLETO_REJEITADO),
	REGISTRO_REJEITADO_TITULO_JA_LIQUIDADO("A5", "Registro Rejeitado – Título já Liquidado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CODIGO_DO_CONVENENTE_INVALIDO_OU_ENCERRADO("A6", "Código do Convenente Inválido ou Encerrado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TITULO_JA_SE_ENCONTRA_NA_SITUACAO_PRETENDIDA("A7", "Título já se encontra na situação Pretendida",SituacaoBoletoEnum.BOLETO_REJEITADO),
	VALOR_DO_ABATIMENTO_INVALIDO_PARA_CANCELAMENTO("A8", "Valor do Abatimento inválido para cancelamento",SituacaoBoletoEnum.BOLETO_REJEITADO),
	NAO_AUTORIZA_PAGAMENTO_PARCIAL("A9", "Não autoriza pagamento parcial",SituacaoBoletoEnum.BOLETO_REJEITADO),
	/**
	 * The B series follows A9 directly; no constant uses "A0" or "B0", so looking up either string
	 * returns null.
	 */
	AUTORIZA_RECEBIMENTO_PARCIAL("B1", "Autoriza recebimento parcial",SituacaoBoletoEnum.BOLETO_REJEITADO),
	VALOR_NOMINAL_DO_TITULO_CONFLITANTE("B2", "Valor Nominal do Título Conflitante",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TIPO_DE_PAGAMENTO_INVALIDO("B3", "Tipo de Pagamento Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	VALOR_MAXIMO_PERCENTUAL_INVALIDO("B4", "Valor Máximo/Percentual Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	/**
	 * The semicolon on the next line closes the constant list, and new motives go before it. Each
	 * needs a code no other constant uses, because findByCodigo returns the first match in
	 * declaration order and would never reach a later duplicate.
	 */
	VALOR_MINIMO_PERCENTUAL_INVALIDO("B5", "Valor Mínimo/Percentual Inválido",SituacaoBoletoEnum.BOLETO_REJEITADO)
	;

	/**
	 * Two-character code that findByCodigo compares against; every constant passes a string
	 * literal, so it is never null.
	 */
	private String codigo;

	/**
	 * Text returned unchanged by getDescricao, including the literal "XX" and the field reference
	 * kept in some descriptions.
	 */
	private String descricao;

	/**
	 * Status the boleto takes when this motive is reported; all 113 constants pass
	 * BOLETO_REJEITADO, so getSituacaoBoleto returns the same value whatever the code.
	 */
	private SituacaoBoletoEnum situacaoBoleto;

	/**
	 * Java runs this once per constant during class initialization. Because the constructor is
	 * private, no motive can be created outside the list above.
	 */
	private CodigoMotivoOcorrenciaCNAB240Enum(String codigo, String descricao, SituacaoBoletoEnum situacaoBoleto) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.situacaoBoleto = situacaoBoleto;
	}

	/**
	 * Returns the same string that findByCodigo matches, so findByCodigo(c.getCodigo()) gives back
	 * c for every constant c.
	 */
	@Override
	public String getCodigo() {
		return this.codigo;
	}

	@Override
	public String getDescricao() {
		return this.descricao;
	}

	/**
	 * The result comes from the third constructor argument and is read directly from the field.
	 */
	@Override
	public SituacaoBoletoEnum getSituacaoBoleto() {
		return situacaoBoleto;
	}
	
	/**
	 * Resolves a raw code by linear scan over the 113 constants in declaration order. For example,
	 * "A5" sits at position 104 (99 numeric codes, then A1 to A5), so the loop passes 103
	 * constants before returning REGISTRO_REJEITADO_TITULO_JA_LIQUIDADO. A null argument does not
	 * throw; it falls through to the null return like any unknown code.
	 */
	public static CodigoMotivoOcorrenciaCNAB240Enum findByCodigo(String codigo) {
		// values() returns a new copy of the constant array on each call, so each lookup allocates
		// an array, and callers cannot change the table through it.
		for (CodigoMotivoOcorrenciaCNAB240Enum codigoEnum : CodigoMotivoOcorrenciaCNAB240Enum.values()) {
			// The comparison is exact and case-sensitive, and the constant's code is the receiver,
			// so a null argument yields false instead of a NullPointerException. Inputs such as
			// "a1", " 01" or "01 " match nothing, so any trimming or upper-casing has to happen
			// before the call.
			if (codigoEnum.getCodigo().equals(codigo)) {
				return codigoEnum;
			}
		}
		// Reached for unknown, lower-case, padded or null codes, and also for "00"; callers must
		// check for null before calling getDescricao or getSituacaoBoleto on the result.
		return null;
	}
	
}
