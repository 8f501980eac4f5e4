/*
 * Carries the values a boleto report needs as a plain mutable bean, with one getter and setter per
 * field and no logic of its own. The fields fall into two groups, the recibo fields and the
 * fichaCompensacao fields, plus one bank logo image. Every value except the logo is a String, so
 * amounts, dates and codes must already be formatted by whoever fills the bean. Nothing here
 * parses or checks a value, or derives one field from another. The two groups are set
 * independently, and only the two recibo installment fields start non-null.
 */
package br.com.velvonor.boletos;

import java.awt.Image;

/**
 * No constructor is declared, so the implicit no-argument one yields an instance whose fields are
 * all null apart from the two recibo installment defaults. Fields are then filled through the
 * setters in any order.
 */
public class BoletoRelatorio {
	
	/**
	 * Many recibo fields have a fichaCompensacao counterpart: bank code, digitable line, due date
	 * and the amounts. The two copies are separate fields, so a caller that changes one must also
	 * set its counterpart, or the two groups will hold different values.
	 */
	private String reciboCodigoBanco;
	private String reciboLinhaDigitavel;
	/**
	 * Defaults to "1", so a caller that never sets either recibo installment field reads "1" and
	 * "1". The value is text, so nothing keeps it at or below reciboParcelaTotal.
	 */
	private String reciboParcelaAtual = "1";
	private String reciboParcelaTotal = "1";
	private String reciboCedente;
	private String reciboAgenciaCodigoCedente;
	private String reciboEspecie;
	private String reciboQuantidade;
	private String reciboNossoNumero;
	private String reciboNumeroDocumento;
	/**
	 * reciboCpfCnpj and reciboCpfCnpjPagador are separate fields, and neither is formatted or
	 * validated here, so any mask or check digit must be applied before setting.
	 */
	private String reciboCpfCnpj;
	private String reciboEnderecoCedente;
	private String reciboCpfCnpjPagador;
	private String reciboDataVencimento;
	/**
	 * The recibo amount fields are independent strings, and reciboValorCobrado is never computed
	 * from the others. A caller that takes 5.00 off 100.00 must set "95.00" itself.
	 */
	private String reciboValorBoleto;
	private String reciboValorDescontos;
	private String reciboValorDeducoes;
	private String reciboValorMulta;
	private String reciboValorAcrescimos;
	private String reciboValorCobrado;
	private String reciboSacado;
	private String reciboInstrucaoAoSacado;
	private String fichaCompensacaoCodigoBanco;
	private String fichaCompensacaoLinhaDigitavel;
	/**
	 * Unlike the recibo installment fields, the two ficha installment fields have no initializer
	 * and stay null until set. Copying the recibo values across is left to the caller.
	 */
	private String fichaCompensacaoParcelaAtual;
	/**
	 * The field and its accessors are spelled Partela, so any code that reaches them by name must
	 * use that spelling.
	 */
	private String fichaCompensacaoPartelaTotal;
	/**
	 * The due, document and processing dates are plain text, so their order is not checked: a
	 * processing date later than the due date is stored as given.
	 */
	private String fichaCompensacaoDataVencimento;
	private String fichaCompensacaoDataDocumento;
	private String fichaCompensacaoDataProcessamento;
	private String fichaCompensacaoLocalPagamento;
	private String fichaCompensacaoCedente;
	private String fichaCompensacaoAgenciaCodigoCedente;
	private String fichaCompensacaoNumeroDocumento;
	private String fichaCompensacaoEspecieDocumento;
	private String fichaCompensacaoAceite;
	private String fichaCompensacaoNossoNumero;
	private String fichaCompensacaoCarteira;
	private String fichaCompensacaoEspecie;
	private String fichaCompensacaoQuantidade;
	private String fichaCompensacaoValor;
	/**
	 * Nine fixed instruction slots with no list behind them. Text beyond nine lines has nowhere to
	 * go, and splitting longer instructions across the slots is the caller's job.
	 */
	private String fichaCompensacaoInstrucoes1;
	private String fichaCompensacaoInstrucoes2;
	private String fichaCompensacaoInstrucoes3;
	private String fichaCompensacaoInstrucoes4;
	private String fichaCompensacaoInstrucoes5;
	private String fichaCompensacaoInstrucoes6;
	private String fichaCompensacaoInstrucoes7;
	private String fichaCompensacaoInstrucoes8;
	private String fichaCompensacaoInstrucoes9;
	/**
	 * The ficha amount fields repeat the recibo ones, but a value set on reciboValorBoleto does
	 * not reach fichaCompensacaoValorBoleto.
	 */
	private String fichaCompensacaoValorBoleto;
	private String fichaCompensacaoValorDescontos;
	private String fichaCompensacaoValorDeducoes;
	private String fichaCompensacaoValorMulta;
	private String fichaCompensacaoValorAcrescimos;
	private String fichaCompensacaoValorCobrado;
	/**
	 * Eight fixed slots for the sacado block, each set on its own. Slots the caller leaves unset
	 * stay null rather than empty.
	 */
	private String fichaCompensacaoSacadoLinha1;
	private String fichaCompensacaoSacadoLinha2;
	private String fichaCompensacaoSacadoLinha3;
	private String fichaCompensacaoSacadoLinha4;
	private String fichaCompensacaoSacadoLinha5;
	private String fichaCompensacaoSacadoLinha6;
	private String fichaCompensacaoSacadoLinha7;
	private String fichaCompensacaoSacadoLinha8;
	/**
	 * Held only as a string: no barcode image is produced here, and the value is never checked
	 * against the digitable line.
	 */
	private String fichaCompensacaoCodigoDeBarras;
	/**
	 * The only field that is not a String. The setter keeps the java.awt.Image reference it is
	 * given without copying it.
	 */
	private Image imagemLogoBanco;

	/**
	 * Accessor pairs follow the JavaBeans get/set naming, so any reader that finds properties by
	 * reflection takes the property name (reciboCodigoBanco here) from the method name. Renaming a
	 * method therefore renames that property for such readers.
	 */
	public String getReciboCodigoBanco() {
		return reciboCodigoBanco;
	}
	
	/**
	 * Setters accept any string, null or empty included, and overwrite the previous value without
	 * checks.
	 */
	public void setReciboCodigoBanco(String reciboCodigoBanco) {
		this.reciboCodigoBanco = reciboCodigoBanco;
	}
	
	public String getReciboLinhaDigitavel() {
		return reciboLinhaDigitavel;
	}
	
	public void setReciboLinhaDigitavel(String reciboLinhaDigitavel) {
		this.reciboLinhaDigitavel = reciboLinhaDigitavel;
	}
	
	public String getReciboCedente() {
		return reciboCedente;
	}
	
	public void setReciboCedente(String reciboCedente) {
		this.reciboCedente = reciboCedente;
	}
	
	public String getReciboAgenciaCodigoCedente() {
		return reciboAgenciaCodigoCedente;
	}
	
	public void setReciboAgenciaCodigoCedente(String reciboAgenciaCodigoCedente) {
		this.reciboAgenciaCodigoCedente = reciboAgenciaCodigoCedente;
	}
	
	public String getReciboEspecie() {
		return reciboEspecie;
	}
	
	public void setReciboEspecie(String reciboEspecie) {
		this.reciboEspecie = reciboEspecie;
	}
	
	public String getReciboQuantidade() {
		return reciboQuantidade;
	}
	
	public void setReciboQuantidade(String reciboQuantidade) {
		this.reciboQuantidade = reciboQuantidade;
	}
	
	public String getReciboNossoNumero() {
		return reciboNossoNumero;
	}
	
	public void setReciboNossoNumero(String reciboNossoNumero) {
		this.reciboNossoNumero = reciboNossoNumero;
	}
	
	public String getReciboNumeroDocumento() {
		return reciboNumeroDocumento;
	}
	
	public void setReciboNumeroDocumento(String reciboNumeroDocumento) {
		this.reciboNumeroDocumento = reciboNumeroDocumento;
	}
	
	public String getReciboCpfCnpj() {
		return reciboCpfCnpj;
	}
	
	public void setReciboCpfCnpj(String reciboCpfCnpj) {
		this.reciboCpfCnpj = reciboCpfCnpj;
	}
	
	public String getReciboEnderecoCedente() {
		return reciboEnderecoCedente;
	}
	
	public void setReciboEnderecoCedente(String reciboEnderecoCedente) {
		this.reciboEnderecoCedente = reciboEnderecoCedente;
	}
	
	public String getReciboCpfCnpjPagador() {
		return reciboCpfCnpjPagador;
	}
	
	public void setReciboCpfCnpjPagador(String reciboCpfCnpjPagador) {
		this.reciboCpfCnpjPagador = reciboCpfCnpjPagador;
	}
	
	public String getReciboDataVencimento() {
		return reciboDataVencimento;
	}
	
	public void setReciboDataVencimento(String reciboDataVencimento) {
		this.reciboDataVencimento = reciboDataVencimento;
	}
	
	public String getReciboValorBoleto() {
		return reciboValorBoleto;
	}
	
	public void setReciboValorBoleto(String reciboValorBoleto) {
		this.reciboValorBoleto = reciboValorBoleto;
	}
	
	public String getReciboValorDescontos() {
		return reciboValorDescontos;
	}
	
	public void setReciboValorDescontos(String reciboValorDescontos) {
		this.reciboValorDescontos = reciboValorDescontos;
	}
	
	public String getReciboValorDeducoes() {
		return reciboValorDeducoes;
	}
	
	public void setReciboValorDeducoes(String reciboValorDeducoes) {
		this.reciboValorDeducoes = reciboValorDeducoes;
	}
	
	public String getReciboValorMulta() {
		return reciboValorMulta;
	}
	
	public void setReciboValorMulta(String reciboValorMulta) {
		this.reciboValorMulta = reciboValorMulta;
	}
	
	public String getReciboValorAcrescimos() {
		return reciboValorAcrescimos;
	}
	
	public void setReciboValorAcrescimos(String reciboValorAcrescimos) {
		this.reciboValorAcrescimos = reciboValorAcrescimos;
	}
	
	public String getReciboValorCobrado() {
		return reciboValorCobrado;
	}
	
	/**
	 * Nothing recalculates this when the other amount setters run, so it must be set with the
	 * final amount.
	 */
	public void setReciboValorCobrado(String reciboValorCobrado) {
		this.reciboValorCobrado = reciboValorCobrado;
	}
	
	public String getReciboSacado() {
		return reciboSacado;
	}
	
	public void setReciboSacado(String reciboSacado) {
		this.reciboSacado = reciboSacado;
	}
	
	public String getReciboInstrucaoAoSacado() {
		return reciboInstrucaoAoSacado;
	}
	
	public void setReciboInstrucaoAoSacado(String reciboInstrucaoAoSacado) {
		this.reciboInstrucaoAoSacado = reciboInstrucaoAoSacado;
	}
	
	public String getFichaCompensacaoCodigoBanco() {
		return fichaCompensacaoCodigoBanco;
	}
	
	public void setFichaCompensacaoCodigoBanco(String fichaCompensacaoCodigoBanco) {
		this.fichaCompensacaoCodigoBanco = fichaCompensacaoCodigoBanco;
	}
	
	public String getFichaCompensacaoLinhaDigitavel() {
		return fichaCompensacaoLinhaDigitavel;
	}
	
	/**
	 * Set separately from reciboLinhaDigitavel, and nothing keeps the two equal.
	 */
	public void setFichaCompensacaoLinhaDigitavel(String fichaCompensacaoLinhaDigitavel) {
		this.fichaCompensacaoLinhaDigitavel = fichaCompensacaoLinhaDigitavel;
	}
	
	public String getFichaCompensacaoDataVencimento() {
		return fichaCompensacaoDataVencimento;
	}
	
	public void setFichaCompensacaoDataVencimento(String fichaCompensacaoDataVencimento) {
		this.fichaCompensacaoDataVencimento = fichaCompensacaoDataVencimento;
	}
	
	public String getFichaCompensacaoDataDocumento() {
		return fichaCompensacaoDataDocumento;
	}
	
	public void setFichaCompensacaoDataDocumento(String fichaCompensacaoDataDocumento) {
		this.fichaCompensacaoDataDocumento = fichaCompensacaoDataDocumento;
	}
	
	public String getFichaCompensacaoDataProcessamento() {
		return fichaCompensacaoDataProcessamento;
	}
	
	public void setFichaCompensacaoDataProcessamento(String fichaCompensacaoDataProcessamento) {
		this.fichaCompensacaoDataProcessamento = fichaCompensacaoDataProcessamento;
	}
	
	public String getFichaCompensacaoLocalPagamento() {
		return fichaCompensacaoLocalPagamento;
	}
	
	public void setFichaCompensacaoLocalPagamento(String fichaCompensacaoLocalPagamento) {
		this.fichaCompensacaoLocalPagamento = fichaCompensacaoLocalPagamento;
	}
	
	public String getFichaCompensacaoCedente() {
		return fichaCompensacaoCedente;
	}
	
	public void setFichaCompensacaoCedente(String fichaCompensacaoCedente) {
		this.fichaCompensacaoCedente = fichaCompensacaoCedente;
	}
	
	public String getFichaCompensacaoAgenciaCodigoCedente() {
		return fichaCompensacaoAgenciaCodigoCedente;
	}
	
	public void setFichaCompensacaoAgenciaCodigoCedente(String fichaCompensacaoAgenciaCodigoCedente) {
		this.fichaCompensacaoAgenciaCodigoCedente = fichaCompensacaoAgenciaCodigoCedente;
	}
	
	public String getFichaCompensacaoNumeroDocumento() {
		return fichaCompensacaoNumeroDocumento;
	}
	
	public void setFichaCompensacaoNumeroDocumento(String fichaCompensacaoNumeroDocumento) {
		this.fichaCompensacaoNumeroDocumento = fichaCompensacaoNumeroDocumento;
	}
	
	public String getFichaCompensacaoEspecieDocumento() {
		return fichaCompensacaoEspecieDocumento;
	}
	
	public void setFichaCompensacaoEspecieDocumento(String fichaCompensacaoEspecieDocumento) {
		this.fichaCompensacaoEspecieDocumento = fichaCompensacaoEspecieDocumento;
	}
	
	public String getFichaCompensacaoAceite() {
		return fichaCompensacaoAceite;
	}
	
	public void setFichaCompensacaoAceite(String fichaCompensacaoAceite) {
		this.fichaCompensacaoAceite = fichaCompensacaoAceite;
	}
	
	public String getFichaCompensacaoNossoNumero() {
		return fichaCompensacaoNossoNumero;
	}
	
	public void setFichaCompensacaoNossoNumero(String fichaCompensacaoNossoNumero) {
		this.fichaCompensacaoNossoNumero = fichaCompensacaoNossoNumero;
	}
	
	public String getFichaCompensacaoCarteira() {
		return fichaCompensacaoCarteira;
	}
	
	public void setFichaCompensacaoCarteira(String fichaCompensacaoCarteira) {
		this.fichaCompensacaoCarteira = fichaCompensacaoCarteira;
	}
	
	public String getFichaCompensacaoEspecie() {
		return fichaCompensacaoEspecie;
	}
	
	public void setFichaCompensacaoEspecie(String fichaCompensacaoEspecie) {
		this.fichaCompensacaoEspecie = fichaCompensacaoEspecie;
	}
	
	public String getFichaCompensacaoQuantidade() {
		return fichaCompensacaoQuantidade;
	}
	
	public void setFichaCompensacaoQuantidade(String fichaCompensacaoQuantidade) {
		this.fichaCompensacaoQuantidade = fichaCompensacaoQuantidade;
	}
	
	public String getFichaCompensacaoValor() {
		return fichaCompensacaoValor;
	}
	
	public void setFichaCompensacaoValor(String fichaCompensacaoValor) {
		this.fichaCompensacaoValor = fichaCompensacaoValor;
	}
	
	public String getFichaCompensacaoInstrucoes1() {
		return fichaCompensacaoInstrucoes1;
	}
	
	/**
	 * Each instruction slot has its own accessor pair and there is no indexed setter. Code that
	 * fills the slots from a list must map index 0 to Instrucoes1, and so on up to index 8 to
	 * Instrucoes9.
	 */
	public void setFichaCompensacaoInstrucoes1(String fichaCompensacaoInstrucoes1) {
		this.fichaCompensacaoInstrucoes1 = fichaCompensacaoInstrucoes1;
	}
	
	public String getFichaCompensacaoInstrucoes2() {
		return fichaCompensacaoInstrucoes2;
	}
	
	public void setFichaCompensacaoInstrucoes2(String fichaCompensacaoInstrucoes2) {
		this.fichaCompensacaoInstrucoes2 = fichaCompensacaoInstrucoes2;
	}
	
	public String getFichaCompensacaoInstrucoes3() {
		return fichaCompensacaoInstrucoes3;
	}
	
	public void setFichaCompensacaoInstrucoes3(String fichaCompensacaoInstrucoes3) {
		this.fichaCompensacaoInstrucoes3 = fichaCompensacaoInstrucoes3;
	}
	
	public String getFichaCompensacaoInstrucoes4() {
		return fichaCompensacaoInstrucoes4;
	}
	
	public void setFichaCompensacaoInstrucoes4(String fichaCompensacaoInstrucoes4) {
		this.fichaCompensacaoInstrucoes4 = fichaCompensacaoInstrucoes4;
	}
	
	public String getFichaCompensacaoInstrucoes5() {
		return fichaCompensacaoInstrucoes5;
	}
	
	public void setFichaCompensacaoInstrucoes5(String fichaCompensacaoInstrucoes5) {
		this.fichaCompensacaoInstrucoes5 = fichaCompensacaoInstrucoes5;
	}
	
	public String getFichaCompensacaoInstrucoes6() {
		return fichaCompensacaoInstrucoes6;
	}
	
	public void setFichaCompensacaoInstrucoes6(String fichaCompensacaoInstrucoes6) {
		this.fichaCompensacaoInstrucoes6 = fichaCompensacaoInstrucoes6;
	}
	
	public String getFichaCompensacaoInstrucoes7() {
		return fichaCompensacaoInstrucoes7;
	}
	
	public void setFichaCompensacaoInstrucoes7(String fichaCompensacaoInstrucoes7) {
		this.fichaCompensacaoInstrucoes7 = fichaCompensacaoInstrucoes7;
	}
	
	public String getFichaCompensacaoInstrucoes8() {
		return fichaCompensacaoInstrucoes8;
	}
	
	public void setFichaCompensacaoInstrucoes8(String fichaCompensacaoInstrucoes8) {
		this.fichaCompensacaoInstrucoes8 = fichaCompensacaoInstrucoes8;
	}
	
	public String getFichaCompensacaoInstrucoes9() {
		return fichaCompensacaoInstrucoes9;
	}
	
	public void setFichaCompensacaoInstrucoes9(String fichaCompensacaoInstrucoes9) {
		this.fichaCompensacaoInstrucoes9 = fichaCompensacaoInstrucoes9;
	}
	
	public String getFichaCompensacaoValorBoleto() {
		return fichaCompensacaoValorBoleto;
	}
	
	public void setFichaCompensacaoValorBoleto(String fichaCompensacaoValorBoleto) {
		this.fichaCompensacaoValorBoleto = fichaCompensacaoValorBoleto;
	}
	
	public String getFichaCompensacaoValorDescontos() {
		return fichaCompensacaoValorDescontos;
	}
	
	public void setFichaCompensacaoValorDescontos(String fichaCompensacaoValorDescontos) {
		this.fichaCompensacaoValorDescontos = fichaCompensacaoValorDescontos;
	}
	
	public String getFichaCompensacaoValorDeducoes() {
		return fichaCompensacaoValorDeducoes;
	}
	
	public void setFichaCompensacaoValorDeducoes(String fichaCompensacaoValorDeducoes) {
		this.fichaCompensacaoValorDeducoes = fichaCompensacaoValorDeducoes;
	}
	
	public String getFichaCompensacaoValorMulta() {
		return fichaCompensacaoValorMulta;
	}
	
	public void setFichaCompensacaoValorMulta(String fichaCompensacaoValorMulta) {
		this.fichaCompensacaoValorMulta = fichaCompensacaoValorMulta;
	}
	
	public String getFichaCompensacaoValorAcrescimos() {
		return fichaCompensacaoValorAcrescimos;
	}
	
	public void setFichaCompensacaoValorAcrescimos(String fichaCompensacaoValorAcrescimos) {
		this.fichaCompensacaoValorAcrescimos = fichaCompensacaoValorAcrescimos;
	}
	
	public String getFichaCompensacaoValorCobrado() {
		return fichaCompensacaoValorCobrado;
	}
	
	public void setFichaCompensacaoValorCobrado(String fichaCompensacaoValorCobrado) {
		this.fichaCompensacaoValorCobrado = fichaCompensacaoValorCobrado;
	}
	
	public String getFichaCompensacaoSacadoLinha1() {
		return fichaCompensacaoSacadoLinha1;
	}
	
	/**
	 * Like the instruction slots, the sacado lines map by number: element 0 of a caller's list
	 * goes to Linha1 and element 7 to Linha8.
	 */
	public void setFichaCompensacaoSacadoLinha1(String fichaCompensacaoSacadoLinha1) {
		this.fichaCompensacaoSacadoLinha1 = fichaCompensacaoSacadoLinha1;
	}
	
	public String getFichaCompensacaoSacadoLinha2() {
		return fichaCompensacaoSacadoLinha2;
	}
	
	public void setFichaCompensacaoSacadoLinha2(String fichaCompensacaoSacadoLinha2) {
		this.fichaCompensacaoSacadoLinha2 = fichaCompensacaoSacadoLinha2;
	}
	
	public String getFichaCompensacaoSacadoLinha3() {
		return fichaCompensacaoSacadoLinha3;
	}
	
	public void setFichaCompensacaoSacadoLinha3(String fichaCompensacaoSacadoLinha3) {
		this.fichaCompensacaoSacadoLinha3 = fichaCompensacaoSacadoLinha3;
	}
	
	public String getFichaCompensacaoSacadoLinha4() {
		return fichaCompensacaoSacadoLinha4;
	}
	
	public void setFichaCompensacaoSacadoLinha4(String fichaCompensacaoSacadoLinha4) {
		this.fichaCompensacaoSacadoLinha4 = fichaCompensacaoSacadoLinha4;
	}
	
	public String getFichaCompensacaoSacadoLinha5() {
		return fichaCompensacaoSacadoLinha5;
	}
	
	public void setFichaCompensacaoSacadoLinha5(String fichaCompensacaoSacadoLinha5) {
		this.fichaCompensacaoSacadoLinha5 = fichaCompensacaoSacadoLinha5;
	}
	
	public String getFichaCompensacaoSacadoLinha6() {
		return fichaCompensacaoSacadoLinha6;
	}
	
	public void setFichaCompensacaoSacadoLinha6(String fichaCompensacaoSacadoLinha6) {
		this.fichaCompensacaoSacadoLinha6 = fichaCompensacaoSacadoLinha6;
	}
	
	public String getFichaCompensacaoSacadoLinha7() {
		return fichaCompensacaoSacadoLinha7;
	}
	
	public void setFichaCompensacaoSacadoLinha7(String fichaCompensacaoSacadoLinha7) {
		this.fichaCompensacaoSacadoLinha7 = fichaCompensacaoSacadoLinha7;
	}
	
	public String getFichaCompensacaoSacadoLinha8() {
		return fichaCompensacaoSacadoLinha8;
	}
	
	public void setFichaCompensacaoSacadoLinha8(String fichaCompensacaoSacadoLinha8) {
		this.fichaCompensacaoSacadoLinha8 = fichaCompensacaoSacadoLinha8;
	}
	
	public String getFichaCompensacaoCodigoDeBarras() {
		return fichaCompensacaoCodigoDeBarras;
	}
	
	/**
	 * Takes the barcode as text; its length and check digit are not verified here.
	 */
	public void setFichaCompensacaoCodigoDeBarras(String fichaCompensacaoCodigoDeBarras) {
		this.fichaCompensacaoCodigoDeBarras = fichaCompensacaoCodigoDeBarras;
	}

	public Image getImagemLogoBanco() {
		return imagemLogoBanco;
	}

	/**
	 * A null argument is stored as given, and the getter then returns null.
	 */
	public void setImagemLogoBanco(Image imagemLogoBanco) {
		this.imagemLogoBanco = imagemLogoBanco;
	}

	/**
	 * Returns "1" until the setter is called, because of the field initializer. A later
	 * setReciboParcelaAtual(null) replaces that default with null.
	 */
	public String getReciboParcelaAtual() {
		return reciboParcelaAtual;
	}

	public void setReciboParcelaAtual(String reciboParcelaAtual) {
		this.reciboParcelaAtual = reciboParcelaAtual;
	}

	public String getReciboParcelaTotal() {
		return reciboParcelaTotal;
	}

	/**
	 * Setting only one of the two recibo installment fields leaves the other at its default.
	 * Setting just the total to "3", for example, makes the getters return "1" and "3".
	 */
	public void setReciboParcelaTotal(String reciboParcelaTotal) {
		this.reciboParcelaTotal = reciboParcelaTotal;
	}

	/**
	 * Returns null until set, since this field has no initializer.
	 */
	public String getFichaCompensacaoParcelaAtual() {
		return fichaCompensacaoParcelaAtual;
	}

	public void setFichaCompensacaoParcelaAtual(String fichaCompensacaoParcelaAtual) {
		this.fichaCompensacaoParcelaAtual = fichaCompensacaoParcelaAtual;
	}

	public String getFichaCompensacaoPartelaTotal() {
		return fichaCompensacaoPartelaTotal;
	}

	/**
	 * Setter for the Partela-spelled field; it does not affect reciboParcelaTotal.
	 */
	public void setFichaCompensacaoPartelaTotal(String fichaCompensacaoPartelaTotal) {
		this.fichaCompensacaoPartelaTotal = fichaCompensacaoPartelaTotal;
	}
	
}
