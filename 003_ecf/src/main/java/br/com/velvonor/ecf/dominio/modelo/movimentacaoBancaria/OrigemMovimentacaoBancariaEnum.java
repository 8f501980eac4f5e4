/*
 * Enumerates the origins a bank movement can have, each carrying a display label, a debit flag and
 * an avulso flag. The constructor takes primitive booleans, so the Boolean.TRUE and Boolean.FALSE
 * arguments are unboxed once and stored. isDebito maps a stored label back to its debit flag by
 * scanning the constants.
 */
package br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria;

public enum OrigemMovimentacaoBancariaEnum {
	
	/**
	 * Arguments are, in order, label, debit, avulso; for example SAQUE_DINHEIRO is both a debit
	 * and avulso, while PAGAMENTO_ONLINE is a debit but not avulso.
	 */
	CHEQUE_COMPENSADO("Cheque compensado", Boolean.TRUE, Boolean.FALSE), SAQUE_DINHEIRO("Saque em dinheiro", Boolean.TRUE, Boolean.TRUE), PAGAMENTO_ONLINE("Pagamento on-line", Boolean.TRUE, Boolean.FALSE), 
	TRANSFERENCIA_CONTAS("Transferência entre contas", Boolean.TRUE, Boolean.TRUE), TARIFAS_BANCARIAS("Tarifas bancárias", Boolean.TRUE, Boolean.TRUE), JUROS_DEBITADOS("Juros debitados", Boolean.TRUE, Boolean.TRUE), 
	RECEBIMENTO_ANTECIPADO_CLIENTE("Recebimento antecipado de cliente", Boolean.FALSE, Boolean.FALSE), RECEBIMENTO_DUPLICATA("Recebimento de duplicata", Boolean.FALSE, Boolean.FALSE), 
	DEPOSITO_CAIXA("Depósito do caixa da empresa", Boolean.FALSE, Boolean.FALSE), RESGATE_APLICACAO("Resgate de aplicação", Boolean.FALSE, Boolean.TRUE), 
	RECEBIMENTO_TRANSFERENCIA_CONTA("Recebimento de transferência de conta", Boolean.FALSE, Boolean.TRUE), RECEBIMENTO_CONTA("Recebimento de conta", Boolean.FALSE, Boolean.FALSE), 
	PAGAMENTO_CONTA("Pagamento de conta", Boolean.TRUE, Boolean.FALSE), EMPRESTIMO_BANCARIO("Empréstimo bancário", Boolean.FALSE, Boolean.TRUE), 
	PAGAMENTO_SALARIOS("Pagamento de salários", Boolean.TRUE, Boolean.FALSE), CREDITO_EM_CONTA("Crédito em conta", Boolean.TRUE, Boolean.TRUE), DOC_TED("DOC/TED", Boolean.TRUE, Boolean.TRUE), 
	CHEQUE_DEVOLVIDO("Cheque devolvido", Boolean.TRUE, Boolean.FALSE), OUTROS("Outros", Boolean.TRUE, Boolean.TRUE), 
	APLICACAO("Aplicação", Boolean.TRUE, Boolean.TRUE), 
	/**
	 * The credit counterpart of CREDITO_EM_CONTA; its label differs so a lookup by label can tell
	 * the two apart.
	 */
	CREDITO_EM_CONTA_CREDITO("Crédito em conta (Entrada)", Boolean.FALSE, Boolean.TRUE),
	/**
	 * These two adjustment origins differ only in the debit flag and the label suffix, which keeps
	 * every label distinct for the label lookup.
	 */
	ACERTO_SALDO_CONTA_CREDITO("Acerto de saldo de conta (Entrada)", Boolean.FALSE, Boolean.TRUE),
	ACERTO_SALDO_CONTA_DEBITO("Acerto de saldo de conta (Saída)", Boolean.TRUE, Boolean.TRUE), 
	DEVOLUCAO_CHEQUE_EMITIDO("Devolução cheque emitido", Boolean.FALSE, Boolean.FALSE), 
	ESTORNO_RECEBIMENTO_CONTA("Estorno de recebimento de conta", Boolean.TRUE, Boolean.FALSE),
	ESTORNO_PAGAMENTO_CONTA("Estorno de pagamento de conta", Boolean.FALSE, Boolean.FALSE),
	ESTORNO_NOTA_COMPRA("Estorno de nota de compra", Boolean.TRUE, Boolean.FALSE);
	
	
	private String origem;
	
	private boolean debito;
	
	private boolean avulso;
	
	
	private OrigemMovimentacaoBancariaEnum(String origem, boolean debito, boolean avulso) {
		this.origem = origem;
		this.debito = debito;
		this.avulso = avulso;
	}
	
	public String getOrigem() {
		return origem;
	}
	
	/**
	 * Boxes the primitive field, so unlike isDebito this never returns null.
	 */
	public Boolean getDebito() {
		return debito;
	}
	
	/**
	 * Matches on the display label, not the constant name; the first match in declaration order
	 * wins. Returns null when no label matches, so callers must not unbox blindly.
	 */
	public static Boolean isDebito(String origem) {
		// values() returns a fresh copy of the constants on each call, and the scan is linear over
		// all of them.
		for(OrigemMovimentacaoBancariaEnum item : OrigemMovimentacaoBancariaEnum.values()) {
			// Comparison is exact and case-sensitive, accents included; a null argument matches no
			// constant, so the loop falls through to null.
			if(item.origem.equals(origem)) {
				return item.getDebito();
			}
		}
		
		return null;
	}
	
	public boolean isAvulso() {
		return avulso;
	}
}
