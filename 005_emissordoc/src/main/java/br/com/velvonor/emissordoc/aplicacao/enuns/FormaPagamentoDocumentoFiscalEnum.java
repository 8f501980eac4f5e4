/*
 * Lists payment methods, each with a two-digit code, display text and an on-the-spot flag, plus a
 * static test that groups some methods as card-like.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns;

/**
 * 01 - Dinheiro;<br>
 * 02 - Cheque;<br>
 * 03 - Cartão de Crédito;<br>
 * 04 - Cartão de Débito;<br>
 * 05 - Crédito de Cliente;<br>
 * 10 - Vale Alimentação;<br>
 * 11 - Vale Refeição;<br>
 * 12 - Vale;<br>
 * 13 - Vale Combustível;<br>
 * 14 - Duplicata;<br>
 * 15 - Boleto Bancário;<br>
 * 17 - PIX;<br>
 * 90 - Sem pagamento;<br>
 * 99 - Outros;<br>
 */
public enum FormaPagamentoDocumentoFiscalEnum {

	DINHEIRO("01", "Dinheiro" , true),
	CHEQUE("02", "Cheque" , false),
	CARTAO_CREDITO("03", "Cartão de Crédito" , false),
	CARTAO_DEBITO("04", "Cartão de Débito", true),
	CREDITO_CLIENTE("05", "Crédito de Cliente" , false),
	
	VALE_ALIMENTACAO("10", "Vale Alimentação" , true),
	VALE_REFEICAO("11", "Vale Refeição", true ),
	VALE("12", "Vale", true),
	VALE_COMBUSTIVEL("13", "Vale Combustível", true),
	
	DUPLICATA("14", "Duplicata" , false),
	BOLETO_BANCARIO("15", "Boleto Bancário" , false),
	PIX("17", "PIX" , true),
	
	SEM_PAGAMENTO("90", "Sem pagamento" , false),
	OUTROS("99", "Outros" , false);
	
	private String codigo;
	private String descricao;
	/**
	 * True for cash, debit card, the four voucher kinds and PIX; false for every other constant,
	 * including credit card.
	 */
	private boolean isAvista;
	
	

	private FormaPagamentoDocumentoFiscalEnum(String codigo, String descricao , boolean isAvista) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.isAvista = isAvista;
	}
	
	public boolean isAvista() {
		return isAvista;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}
	
	/**
	 * Returns true only for credit card, debit card, VALE_ALIMENTACAO, VALE_REFEICAO and PIX;
	 * VALE, VALE_COMBUSTIVEL and every other constant give false, and a null argument also gives
	 * false because equals is called on the constants.
	 */
	public static boolean isCartao(FormaPagamentoDocumentoFiscalEnum forma) {
		if (CARTAO_CREDITO.equals(forma) || CARTAO_DEBITO.equals(forma) ||
				VALE_ALIMENTACAO.equals(forma) || VALE_REFEICAO.equals(forma) || 
				PIX.equals(forma)) {
			return true;
		}
		return false;
	}
	
}
