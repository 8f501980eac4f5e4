/*
 * Describes a payment method from ProVendas, with its code, description, reference, avista flag
 * and active flag. It carries the FormaPagamentoEnum it maps to on the ECF side. Only that link
 * has a setter; the other fields are read-only here.
 */
package br.com.velvonor.ecf.dominio.modelo.proVendas.formaPagamento;

import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;

public class FormaPagamentoProVendas {

	private Long codigo;
	private String descricao;
	private boolean avista;
	private String referencia;
	private boolean ativo;
	private FormaPagamentoEnum formaPagamentoEcf;

	public FormaPagamentoEnum getFormaPagamentoEcf() {
		return formaPagamentoEcf;
	}

	public void setFormaPagamentoEcf(FormaPagamentoEnum formaPagamentoEcf) {
		this.formaPagamentoEcf = formaPagamentoEcf;
	}

	public Long getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public boolean isAvista() {
		return avista;
	}

	public String getReferencia() {
		return referencia;
	}

	public boolean isAtivo() {
		return ativo;
	}

}
