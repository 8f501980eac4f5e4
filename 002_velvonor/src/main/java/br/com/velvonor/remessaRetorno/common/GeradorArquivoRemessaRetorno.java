/*
 * Contract for a bank file service. Implementations build remittance files from a company, a file
 * header, a movement list and billing options. They also read return files and produce a status
 * report for a file, either as a JasperReports print or as a file.
 */
package br.com.velvonor.remessaRetorno.common;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoArquivoCNABEnum;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import net.sf.jasperreports.engine.JasperPrint;

public interface GeradorArquivoRemessaRetorno {

	File gerarArquivoRemessa(TipoArquivoCNABEnum tipoArquivo, String nomeArquivo, BancosEnum banco,
			Empresa empresa, Arquivo arquivo, List<Movimentacao> movimentacao, Cobranca cobranca)
			throws IOException;

	/**
	 * Same as the overload above, plus an explicit sequence number.
	 */
	File gerarArquivoRemessa(TipoArquivoCNABEnum tipoArquivo, String nomeArquivo, BancosEnum banco,
			Empresa empresa, Arquivo arquivo, List<Movimentacao> movimentacoes, Cobranca cobranca,
			Integer numeroSequencial) throws IOException;

	/**
	 * Takes varargs, so it accepts zero or more files in one call.
	 */
	List<BoletoRetorno> lerArquivosLiquidados(File... files) throws ParseException, IOException;
	
	JasperPrint relatorioStatusArquivoJasper(File arquivo);
	
	File relatorioStatusArquivo(File arquivo);
	
	ArquivoRetorno lerArquivoRetorno(File arquivo) throws ParseException, IOException;

}
