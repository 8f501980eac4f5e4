/*
 * Contract for producing a payment file for one bank from company, file data and movements at the
 * given path; may throw IOException.
 */
package br.com.velvonor.pagamentos.common;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface GeradorArquivoPagamentos {

	public File gerarArquivoPagamento(BancosEnum banco, Empresa empresa, Arquivo arquivo,
			List<Movimentacao> movimentacoes, String enderecoCompletoArquivo) throws IOException;
}
