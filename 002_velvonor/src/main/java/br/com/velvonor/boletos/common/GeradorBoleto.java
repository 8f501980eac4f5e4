/*
 * Declares the contract for building boleto data objects and rendering them. Endereco instances
 * feed criarPagador and criarBeneficiario, and those results plus a Banco feed criarBoleto.
 * boletoJurosMultaDesconto takes a built Boleto together with interest, fine and discount. The
 * gerar methods turn one or more finished Boletos into a PDF, a zip or a JasperPrint.
 */
package br.com.velvonor.boletos.common;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.remessaRetorno.common.Desconto;
import br.com.velvonor.remessaRetorno.common.Juros;
import br.com.velvonor.remessaRetorno.common.Multa;
import br.com.velvonor.remessaRetorno.common.enums.TipoBoletoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoInscricaoEmpresaEnum;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

public interface GeradorBoleto {

	public Pagador criarPagador(String nome, String documento, Endereco endereco);

	/**
	 * The overloads widen step by step: this one adds the payer's inscription type, and the next
	 * also adds a phone number.
	 */
	public Pagador criarPagador(String nome, String documento, Endereco endereco,
			TipoInscricaoEmpresaEnum tipoInscricaoSacado);

	public Pagador criarPagador(String nome, String documento, Endereco endereco,
			TipoInscricaoEmpresaEnum tipoInscricaoSacado, String telefone);

	public Beneficiario criarBeneficiario(String nome, String documento, Endereco endereco);

	public Endereco criarEndereco(String logradouro, String numero, String bairro, String cep, String cidade,
			String uf);

	/**
	 * Same argument order as the Banco constructor.
	 */
	public Banco criarBanco(String agencia, String digitoAgencia, String conta, String digitoConta, String carteira,
			String variacaoCarteira, String nossoNumero, String codigoCedente, String numeroConvenio,
			String digitoNumeroConvenio, BancosEnum banco);

	/**
	 * Takes the monetary values as BigDecimal, nine free-text instruction lines, and the
	 * installment position as parcelaAtual of parcelaTotal, for example 2 of 3.
	 */
	public Boleto criarBoleto(TipoBoletoEnum tipo, Pagador pagador, Beneficiario beneficiario, Banco banco,
			Date dataDocumento, Date dataVencimento, Date dataProcessamento, BigDecimal valorBoleto,
			BigDecimal valorDescontos, BigDecimal valorDeducoes, BigDecimal valorMulta, BigDecimal valorAcrescimos,
			String instrucoes1, String instrucoes2, String instrucoes3, String instrucoes4, String instrucoes5,
			String instrucoes6, String instrucoes7, String instrucoes8, String instrucoes9, String numeroDocumento,
			int parcelaAtual, int parcelaTotal);

	public Boleto boletoJurosMultaDesconto(Boleto boleto, Juros juros, Multa multa, Desconto desconto);

	/**
	 * Varargs lets several boletos go into a single call; JasperReports failures surface as
	 * JRException and file failures as IOException.
	 */
	public File gerarBoletoPDF(Boleto... boleto) throws JRException, IOException;

	public File gerarSegundaViaPdf(Boleto... boleto) throws JRException, IOException;

	public File gerarZipBoletoSeparadoPorSacado(Boleto... boleto) throws JRException, IOException;

	public File gerarSegundaViaZipSeparadoPorSacado(Boleto... boleto) throws JRException, IOException;
	
	/**
	 * Returns the filled report rather than a file, leaving export to the caller.
	 */
	public JasperPrint gerarBoletoJasperPrint(Boleto... boleto) throws JRException, IOException;

	public JasperPrint gerarSegundaViaJasperPrint(Boleto... boleto) throws JRException, IOException;

}
