/*
 * Turns chosen fields of a payable/receivable account into display text for its change history.
 * Each constant pairs a label with a property path on the account object. getObject reads that
 * path through ReflectionHelper and formats the value by its runtime type.
 */
package br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico;

import br.com.velvonor.ecf.aplicacao.helpers.ReflectionHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

public enum CampoHistoricoContaPagarReceberEnum {

	TIPO("Tipo", "tipo"), 
	ORIGEM("Origem", "origem"), 
	GRUPO_DESPESA_RECEITA("Grupo Despesa/Receita", "grupoDespesaReceita"), 
	NATUREZA("Natureza", "natureza"), 
	CLIENTE_FORNECEDOR("Cliente/Fornecedor", "clienteFornecedor"), 
	NOME_CLIFOR("Nome do Cliente/Fornecedor", "nomeClifor"),
	ENDERECO_CLIFOR("Endereço do Cliente/Fornecedor", "enderecoClifor"),
	DATA_VENCIMENTO("Data de Vencimento", "dataVencimento"), 
	VALOR("Valor", "valor"), 
	OBSERVACAO("Observação", "observacao"), 
	NUMERO_NFE("Nº NF-e", "numeroNfe"), 
	DATA_EMISSAO_NFE("Data emissão NF-e", "dtEmissaoNfe"), 
	NUMERO_DUPLICATA("Nº duplicata", "duplicataNota.numeroDuplicata"), 
	NUMERO_OUTRO("Nº outro documento", "numeroOutroDoc"), 
	DATA_EMISSAO_OUTRO("Data emissão outro documento", "dtEmissaoOutroDoc"),
	NOSSO_NUMERO_BOLETO("Nosso número", "nossoNumero"),
	DATA_EMISSAO_BOLETO("Data emissão boleto", "dtEmissaoBoleto"),
	NUMERO_NFCE("Nº NFC-e", "numeroNfce"),
	DATA_EMISSAO_NFCE("Data emissão NFC-e", "dtEmissaoNfce"),
	FORMA_PAGAMENTO("Forma de pagamento", "formaPagamento"),
	NUMERO_AUX_VENDA("Nº auxiliar de vendas", "numeroAuxVenda"),
	NUMERO_ORDEM_SERVICO("Nº ordem de serviço", "numeroOrdemServico"),
	DATA_ORDEM_SERVICO("Data ordem de serviço", "dataOrdemServico"),
	DATA_RPS("Data RPS", "dtEmissaoRps"),
	NUMERO_RPS("Nº RPS", "numeroRps"),
	DATA_PAGAMENTO("Data de Pagamento", "dataPagamento"),
	CONTA_BAIXA("Conta Baixa", "contaBaixa"),
	JUROS("Juros" , "juros"),
	MULTA("Multa", "multa"),
	DESCONTO("Desconto", "desconto");

	/**
	 * The label shown to users; toString returns it as well, so the constant prints as its label
	 * in lists and combo boxes.
	 */
	private final String descricao;
	/**
	 * Passed unchanged to ReflectionHelper.getValue; most entries are plain property names, but
	 * NUMERO_DUPLICATA holds the dotted path "duplicataNota.numeroDuplicata".
	 */
	private final String field;
	
	private CampoHistoricoContaPagarReceberEnum(String descricao, String field) {
		this.descricao = descricao;
		this.field = field;
	}

	public String getDescricao() {
		return descricao;
	}

	@Override
	public String toString() {
		return descricao;
	}
	
	/**
	 * Takes the account as Object, so any type that ReflectionHelper can read works; a missing
	 * value yields an empty string rather than null, so callers can concatenate or compare results
	 * directly.
	 */
	public String getObject(Object contaPagarReceber) {
		Object value = ReflectionHelper.getValue(contaPagarReceber, field);
		if (value == null) {
			return "";
		} else if (value instanceof Date) {
			return DateFormat.getDateInstance().format(value);
		} else if (value instanceof BigDecimal) {
			return NumberFormat.getCurrencyInstance().format(value);
		} else if (value instanceof Conta) {
			return ((Conta) value).getCodigoDescricao();
		} else if (value instanceof Natureza) {
			return ((Natureza) value).getCodigoDescricao();
		} else if (value instanceof GrupoDespesaReceita) {
			return ((GrupoDespesaReceita) value).getCodigoDescricao();
		} else if (value instanceof ClienteFornecedor) {
			return ((ClienteFornecedor) value).getCodigoDescricao();
		} else if (value instanceof PagarReceberEnum) {
			return ((PagarReceberEnum) value).getDescricao();
		}
		return value.toString();
	}

}
