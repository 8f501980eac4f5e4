/*
 * Maps the short reason codes in a boleto return record to constants that carry a display
 * description and a flag separating rejection reasons from the rest. The same two-character code
 * can mean different things in each group: "01" is CODIGO_BANCO_INVALIDO among rejections and
 * POR_SALDO among the others, so a code alone does not identify a reason. getRejeicao settles this
 * by deriving the group from the return movement code. It then scans the constants for one with
 * both the matching code and the matching flag, falling back to MOTIVO_DESCONHECIDO.
 */
package br.com.velvonor.ecf.dominio.modelo.boleto;

import java.util.Arrays;

/**
 * The third constructor argument splits the constants into two groups: up to and including
 * MOTIVO_DESCONHECIDO they are flagged as rejections, and from POR_SALDO on they are not. Within
 * each group every code appears once, so a pair of code and flag picks out at most one constant.
 */
public enum MotivoRetornoEnum {
	
	/**
	 * Rejection codes run from "01" to "99" and continue with "A1" to "A4". Lookups compare
	 * strings exactly, so "1" does not match "01" and "a1" does not match "A1".
	 */
	CODIGO_BANCO_INVALIDO("01", "Código do Banco Inválido", true),
	CODIGO_DO_REGISTRO_DETALHE_INVALIDO("02", "Código do Registro Detalhe Inválido", true),
	CODIGO_SEGUIMENTO_INVALIDO("03", "Código do Segmento Inválido", true),
	CODIGO_DE_OCORRENCIA_NAO_PERMITIDA_PARA_A_CARTEIRA("04", "Código de Movimento Não Permitido para Carteira", true),
	CODIGO_MOVIMENTO_INVALIDO("05", "Código de Movimento Inválido", true),
	TIPO_NUMERO_INSCRICAO_CEDENTE_INVALIDO("06", "Tipo/Número de Inscrição do Cedente Inválida", true),
	AGENCIA_CONTA_DV_INVALIDO("07", "Agência/Conta/DV Inválido", true),
	NOSSO_NUMERO_INVALIDO("08", "Nosso Número Inválido", true),
	NOSSO_NUMERO_DUPLICADO("09", "Nosso Número Duplicado", true),
	CARTEIRA_INVALIDA("10", "Carteira Inválida", true),
	FORMA_CADASTRAMENTO_TITULO_INVALIDO("11", "Forma de Cadastramento do Título Inválido", true),
	TIPO_DOCUMENTO_INVALIDO("12", "Tipo de Documento Inválido", true),
	IDENTIFICACAO_EMISSAO_BLOQUEIO_INVALIDO("13", "Identificação da Emissão do Bloqueio Inválida", true),
	IDENTIFICACAO_DISTRIBUICAO_BLOQUEIO_INVALIDO("14", "Identificação da Distribuição do Bloqueio Inválida", true),
	CARACTERISTICAS_COBRANCA_INVALIDA("15", "Características da Cobrança Incompatíveis", true),
	DATA_VENCIMENTO_INVALIDA("16", "Data de Vencimento Inválida", true),
	DATA_VENCIMENTO_ANTERIOR_DATA_EMISSAO("17", "Data de Vencimento Anterior a Data de Emissão", true),
	VENCIMENTO_FORA_PRAZO_OPERACAO("18", "Vencimento Fora do Prazo de Operação", true),
	TITULO_CARGO_BANCO_CORRESPONDENTE_VENCIMENTO_INFERIOR_XX_DIAS("19", "Título a Cargo de Bancos Correspondentes com Vencimento Inferior a XX Dias",true),
	VALOR_TITULO_INVALIDO("20", "Valor do Título Inválido", true),
	ESPECIE_TITULO_INVALIDA("21", "Espécie do Título Inválida", true),
	ESPECIE_TITULO_NAO_PERMITIDA_CARTEIRA("22", "Espécie do Título Não Permitida para a Carteira", true),
	ACEITE_INVALIDO("23", "Aceite Inválido", true),
	DATA_EMISSAO_INVALIDA("24", "Data da Emissão Inválida", true),
	DATA_EMISSAO_POSTERIOR_DATA_ENTRADA("25", "Data da Emissão Posterior a Data de Entrada", true),
	CODIGO_JUROS_MORA_INVALIDO("26", "Código de Juros de Mora Inválido", true),
	VALOR_TAXA_JUROS_MORA_INVALIDO("27", "Valor/Taxa de Juros de Mora Inválido", true),
	CODIGO_DESCONTO_INVALIDO("28", "Código do Desconto Inválido", true),
	VALOR_DESCONTO_MAIOR_IGUAL_VALOR_TITULO("29", "Valor do Desconto Maior ou Igual ao Valor do Título", true),
	DESCONTO_CEDENTE_NAO_CONFERE("30", "Desconto a Conceder Não Confere", true),
	CONCESSAO_DESCONTO("31", "Concessão de Desconto - Já Existe Desconto Anterior", true),
	VALOR_IOF_INVALIDO("32", "Valor do IOF Inválido", true),
	VALOR_ABATIMENTO_INVALIDO("33", "Valor do Abatimento Inválido", true),
	VALOR_ABATIMENTO_MAIOR_IGUAL_VALOR_TITULO("34", "Valor do Abatimento Maior ou Igual ao Valor do Título", true),
	VALOR_CONCEDER_NAO_CONFERE("35", "Valor a Conceder Não Confere", true),
	CONCESSAO_ABATIMENTO("36", "Concessão de Abatimento - Já Existe Abatimento Anterior", true),
	CODIGO_PROTESTO_INVALIDO("37", "Código para Protesto Inválido", true),
	PRAZO_PROTESTO_INVALIDO("38", "Prazo para Protesto Inválido", true),
	PEDIDO_PROTESTO_NAO_PERMITIDO("39", "Pedido de Protesto Não Permitido para o Título", true),
	TITULO_ORDEM_PROTESTO_EMITADA("40", "Título com Ordem de Protesto Emitida", true),
	PEDIDO_CANCELAMENTO_SUSTACAO_TITULOS_SEM_INSTRUCAO_PROTESTO("41", "Pedido de Cancelamento/Sustação para Títulos sem Instrução de Protesto", true),
	CODIGO_BAIXA_DEVOLUCAO_INVALIDO("42", "Código para Baixa/Devolução Inválido", true),
	PRAZO_BAIXA_DEVOLUCAO_INVALIDO("43", "Prazo para Baixa/Devolução Inválido", true),
	CODIGO_MOEDA_INVALIDO("44", "Código da Moeda Inválido", true),
	NOME_SACADO_NAO_INFORMADO("45", "Nome do Sacado Não Informado", true),
	TIPO_NUMERICO_SACADO_INVALIDO("46", "Tipo/Número de Inscrição do Sacado Inválidos", true),
	ENDERECO_SACADO_NAO_INFORMADO("47", "Endereço do Sacado Não Informado", true),
	CEP_INVALIDO("48", "CEP Inválido", true),
	CEP_SEM_PRACA_COBRANCA("49", "CEP Sem Praça de Cobrança (Não Localizado)", true),
	CEP_REFERENTE_BANCO_CORRESPONDENTE("50", "CEP Referente a um Banco Correspondente", true),
	CEP_INCOMPATIVEL_UNIDADE_FEDERACAO("51", "CEP incompatível com a Unidade da Federação", true),
	UNIDADE_FEDERACAO_INVALIDA("52", "Unidade da Federação Inválida", true),
	TIPO_NUMERO_INSCRICAO_SACADOR_AVALISTA_INVALIDO("53", "Tipo/Número de Inscrição do Sacador/Avalista Inválidos", true),
	SACADOR_AVALISTA_NAO_INFORMADO("54", "Sacador/Avalista Não Informado", true),
	NOSSO_NUMERO_BANCO_CORRESPONDENTE_NAO_INFORMADO("55","Nosso número no Banco Correspondente Não Informado", true),
	CODIGO_BANCO_CORRESPONDENTE_NAO_INFORMADO("56", "Código do Banco Correspondente Não Informado", true),
	CODIGO_MULTA_INVALIDO("57", "Código da Multa Inválido", true),
	DATA_MULTA_INVALIDA("58", "Data da Multa Inválida", true),
	VALOR_PERCENTUAL_MULTA_INVALIDO("59", "Valor/Percentual da Multa Inválido", true),
	MOVIMENTO_TITULO_NAO_CADASTRADO("60", "Movimento para Título Não Cadastrado", true),
	ALTERACAO_AGENCIA_COBRADORA_DV_INVALIDA("61", "Alteração da Agência Cobradora/DV Inválida", true),
	TIPO_IMPRESSAO_INVALIDA("62", "Tipo de Impressão Inválido", true),
	ENTRADA_PARA_TITULO_JA_CADASTRADA("63", "Entrada para Título já Cadastrado", true),
	NUMERO_LINHA_INVALIDA("64", "Número da Linha Inválido", true),
	CODIGO_BANCO_DEBITO_INVALIDO("65", "Código do Banco para Débito Inválido", true),
	AGENCIA_CONTA_DV_PARA_DEBITO_INVALIDO("66", "Agência/Conta/DV para Débito Inválido", true),
	DADOS_PARA_DEBITO_INCOMPATIVEL_COM_IDENTIDICAO_EMISSAO_BOLETO("67", "Dados para Débito incompatível com a Identificação da Emissão do Bloqueto", true),
	DEBITO_AUTOMATICO_AGENDADO("68", "Débito Automático Agendado", true),
	DEBITO_NAO_AGENDADO_ERROS_NOS_DADOS_REMESSA("69", "Débito Não Agendado - Erro nos Dados da Remessa", true),
	DEBITO_NAO_AGENDADO_SACADO_NAO_CONSTA_NO_CADASTRO_AUTORIZADO("70", "Débito Não Agendado - Sacado Não Consta do Cadastro de Autorizante", true),
	DEBITO_NAO_AGENDADO_CEDENTE_NAO_AUTORIZADO_PELO_SACADO("71", "Débito Não Agendado - Cedente Não Autorizado pelo Sacado", true),
	DEBITO_NAO_AGENDADO_CEDETENTE_NAO_PARTICIPA_DA_MODALIDADE_DEBITO_AUTOMATICO("72", "Débito Não Agendado - Cedente Não Participa da Modalidade Débito Automático", true),
	DEBITO_NAO_AGENDADO_CODIGO_DE_MOEDA_DIFERE_REAL("73", "Débito Não Agendado - Código de Moeda Diferente de Real (R$)", true),
	DEBITO_NAO_AGENDADO_DATA_VENCIMENTO_INVALIDA("74", "Débito Não Agendado - Data Vencimento Inválida", true),
	DEBITO_NAO_AGENDADO_CONFORME_PEDIDO_TITULO_NAO_AGENDADO("75", "Débito Não Agendado, Conforme seu Pedido, Título Não Registrado", true),
	DEBITO_NAO_AGENDADO_TIPO_NUM_INSCRICAO_DEBITADO_INVALIDO("76", "Débito Não Agendado, Tipo/Num. Inscrição do Debitado, Inválido", true),
	TRANSFERENCIA_DESCONTO_NAO_PERMITIDO_PARA_CARTEIRA_DO_TITULO("77", "Transferência para Desconto Não Permitida para a Carteira do Título", true),
	DATA_INFERIO_IGUAL_VENCIMENTO_PARA_DEBITO_AUTOMATICO("78", "Data Inferior ou Igual ao Vencimento para Débito Automático", true),
	DATA_JUROS_MORA_INVALIDA("79", "Data Juros de Mora Inválido", true),
	DATA_DESCONTO_INVALIDA("80", "Data do Desconto Inválida", true),
	TENTATIVA_DEBITO_ESGOTADA_BAIXADO("81", "Tentativas de Débito Esgotadas - Baixado", true),
	TENTATIVA_DEBITO_ESGOTADA_PENDENTE("82", "Tentativas de Débito Esgotadas - Pendente", true),
	LIMITE_EXCEDIDO("83", "Limite Excedido", true),
	NUMERO_AUTORIZACAO_INEXISTENTE("84", "Número Autorização Inexistente", true),
	TITULO_COM_PAGAMENTO_VINCULADO("85", "Título com Pagamento Vinculado", true),
	SEU_NUMERO_INVALIDO("86", "Seu Número Inválido", true),
	EMAIL_SMS_ENVIADO("87", "e-mail/SMS enviado", true),
	EMAIL_LIDO("88", "e-mail Lido", true),
	EMAIL_SMS_DEVOLVIDO_ENDERECO_EMAIL_NUMERO_CELULAR_INCORRETOS("89", "e-mail/SMS devolvido - endereço de e-mail ou número do celular incorreto",true),
	EMAIL_DEVOLVIDO_CAIXA_POSTAL_CHEIA("90", "e-mail devolvido - caixa postal cheia", true),
	EMAIL_NUMERO_CELULAR_SACADO_NAO_INFORMADO("91", "e-mail/número do celular do sacado não informado", true),
	SACADO_OPTANTE_POR_BLOQUEIO_ELETRONICO_EMAIL_NAO_ENVIADO("92", "Sacado optante por Bloqueio Eletrônico - e-mail não enviado", true),
	CODIGO_PARA_EMISSAO_DE_BLOQUEIO_NAO_PERMITE_ENVIO_EMAIL("93", "Código para emissão de bloqueio não permite envio de e-mail", true),
	CODIGO_CARTEIRA_INVALIDA_PARA_ENVIO_EMAIL("94", "Código da Carteira inválido para envio e-mail", true),
	CONTRATANTE_NAO_PERMITE_ENVIO_EMAIL("95", "Contrato não permite o envio de e-mail", true),
	NUMERO_CONTRATO_INVALIDO("96", "Número de contrato inválido", true),
	REJEICAO_ALTERACAO_PRAZO_LIMITE_RECEBIMENTO("97", "Rejeição da alteração do prazo limite de recebimento (a data deve ser informada no campo 28.3.p)", true),
	REJEICAO_DISPENSA_PRAZO_LIMITE_RECEBIMENTO("98", "Rejeição de dispensa de prazo limite de recebimento", true),
	REJEICAO_ALTERACAO_NUMERO_TITULO_DADO_PELO_CEDENTE("99", "Rejeição da alteração do número do título dado pelo cedente", true),
	REJEICAO_ALTERACAO_CONTROLE_PARTICIPANTE("A1", "Rejeição da alteração do número controle do participante", true),
	REJEICAO_ALTERACAO_DADOS_SACADO("A2", "Rejeição da alteração dos dados do sacado", true),
	REJEICAO_ALTERACAO_DADOS_SACADOR_AVALISTA("A3", "Rejeição da alteração dos dados do sacador/avalista", true),
	SACADO_DDA("A4", "Sacado DDA", true),
	/**
	 * Fallback returned by getRejeicao when nothing matches. With "NN" under a rejection movement
	 * it is returned by a direct match. With "NN" under any other movement it is still the result,
	 * but only through the fallback, since its flag is true.
	 */
	MOTIVO_DESCONHECIDO("NN", "Motivo da rejeição desconhecido", true),
	/**
	 * Start of the non-rejection group, whose descriptions name how a title was settled or written
	 * off. These codes reuse numbers already taken by rejections ("01" to "15", "30", "31"), which
	 * is why the flag must be checked alongside the code.
	 */
	POR_SALDO("01", "Por saldo", false),
	POR_CONTA("02", "Por conta", false),
	LIQUIDACAO_BANCO_DINHEIRO("03", "Liquidação no banco em dinheiro", false),
	COMPENSACAO_ELETRONICA("04", "Compensação eletrônica", false),
	COMPENSACAO_CONVENCIONAL("05", "Compensação convencional", false),
	POR_MEIO_ELETRONICO("06", "Por meio eletrônico", false),
	APOS_FERIADO_LOCAL("07", "Após feriado local", false),
	EM_CARTORIO("08", "Em cartório", false),
	/**
	 * "30" and "31" sit between "08" and "09". Codes are unique within this group, so their
	 * position does not change what getRejeicao returns.
	 */
	LIQUIDACAO_BANCO_CHEQUE("30", "Liquidação no banco em cheque", false),
	LIQUIDADO_BANCO_CORRESPONDENTE_BAIXA("31", "Liquidação em banco correspondente Baixa", false),
	COMANDADA_BANCO("09", "Comandada banco", false),
	COMANDADA_CLIENTE_ARQUIVO("10", "Comandada cliente arquivo", false),
	COMANDADA_CLIENTE_ONLINE("11", "Comandada cliente on-line", false),
	DECURSO_PRAZO_CLIENTE("12", "Decurso prazo - cliente", false),
	DECURSO_PRAZO_BANCO("13", "Decurso prazo - banco", false),
	PROTESTADO("14", "Protestado", false),
	TITULO_EXCLUIDO("15", "Título excluído", false);

	/**
	 * Assigned only in the constructor; no method writes to these fields afterwards.
	 */
	private String codigo;
	private String descricao;
	/**
	 * True for every constant declared up to and including MOTIVO_DESCONHECIDO and false for the
	 * rest. getRejeicao compares it with the group implied by the movement code.
	 */
	private boolean rejeicao;

	private MotivoRetornoEnum(String codigo, String descricao, boolean rejeicao) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.rejeicao = rejeicao;
	}
	
	public String getCodigo() {
		return codigo;
	}


	public String getDescricao() {
		return descricao;
	}
	
	/**
	 * Names the group the constant belongs to. Callers need it together with getCodigo to tell
	 * apart constants that share a code.
	 */
	public boolean isRejeicao() {
		return rejeicao;
	}

	/**
	 * Walks values() in declaration order and returns the first constant whose code equals codigo
	 * and whose flag equals the group implied by codigoMovimentacaoRetorno. With codigo "01",
	 * movement "03" gives CODIGO_BANCO_INVALIDO and movement "06" gives POR_SALDO. A code found
	 * only in the other group, such as "16" or "A4" with movement "06", gives MOTIVO_DESCONHECIDO.
	 * Because each code and flag pair is unique, declaration order never changes the result.
	 */
	public static MotivoRetornoEnum getRejeicao(String codigo, String codigoMovimentacaoRetorno) {
		for (MotivoRetornoEnum motivo : MotivoRetornoEnum.values()) {
			// Movement codes "02", "03", "26" and "30" mark the reason as a rejection. Any other
			// value means non-rejection, including null, for which contains returns false on this
			// list. The value does not depend on the loop variable, so it is the same on every
			// pass.
			boolean isTipoRejeicao = Arrays.asList("02", "03", "26", "30").contains(codigoMovimentacaoRetorno);
			// getCodigo() is non-null for every constant, so equals is called on it rather than on
			// codigo, and a null codigo simply fails to match. Both conditions are needed:
			// matching on the code alone would return the rejection constant for the shared codes
			// "01" to "15", "30" and "31", because the rejection group is declared first.
			if (motivo.getCodigo().equals(codigo) && motivo.isRejeicao() == isTipoRejeicao) {
				return motivo;
			}
		}
		
		// Reached when no constant has both the code and the flag, which includes a null, unknown
		// or differently formatted code. Callers therefore always receive a constant, never null.
		return MOTIVO_DESCONHECIDO;
	}
}
