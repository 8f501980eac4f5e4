/*
 * Builds one Sicredi company and two payments, one to a Sicredi account and one to an Itaú
 * account, both for the same date. It generates the payment file into a temporary folder, reads it
 * back as ISO-8859-1, and checks fixed positions of the CNAB 240 layout. Finally it removes the
 * copy, the folder and the returned file.
 */
package br.com.velvonor.tests;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Endereco;
import br.com.velvonor.pagamentos.GeradorArquivoPagamentosAPI;
import br.com.velvonor.pagamentos.common.Arquivo;
import br.com.velvonor.pagamentos.common.Credito;
import br.com.velvonor.pagamentos.common.Empresa;
import br.com.velvonor.pagamentos.common.Favorecido;
import br.com.velvonor.pagamentos.common.Movimentacao;
import br.com.velvonor.remessaRetorno.common.enums.TipoInscricaoEmpresaEnum;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * The Sicredi CNAB 240 payment file: headers, A and B segments per payment, lot trailer with the
 * sum, copied to the chosen folder.
 */
public class GeradorArquivoPagamentosAPITest {

	@Test
	public void arquivoPagamentoSicrediCnab240() throws Exception {
		Endereco endereco = new Endereco("Rua das Flores", "100", "Centro", "89010000", "Blumenau", "SC");
		Empresa empresa = new Empresa(TipoInscricaoEmpresaEnum.CGC_CNPJ, "12345678000195", "12345", null, "0165", "2", "00623", "0", null,
				"Loja Exemplo Ltda", endereco);
		List<Movimentacao> movimentos = Arrays.asList(
				new Movimentacao(new Favorecido("José da Silva", "12345678909", BancosEnum.SICREDI, "0165", "2", "12345", "6", endereco),
						new Credito(GeradorBoletoAPITest.data(2025, 3, 10), new BigDecimal("1500.00")), "FOLHA000000000000001"),
				new Movimentacao(new Favorecido("Ana Souza", "98765432100", BancosEnum.ITAU, "0057", null, "54321", "7", endereco),
						new Credito(GeradorBoletoAPITest.data(2025, 3, 10), new BigDecimal("234.56")), "FOLHA000000000000002"));
		// A fresh temporary folder keeps the copy of the file away from the output of other runs.
		File pasta = Files.createTempDirectory("pagamentos").toFile();

		File arquivo = new GeradorArquivoPagamentosAPI().gerarArquivoPagamento(BancosEnum.SICREDI, empresa,
				new Arquivo("4", null, pasta.getPath()), movimentos, "01");

		List<String> linhas = Files.readAllLines(arquivo.toPath(), StandardCharsets.ISO_8859_1);
		// Eight lines make up the file: file header, lot header, A and B segments for each of the
		// two payments, lot trailer and file trailer.
		Assert.assertEquals(8, linhas.size());
		for (String linha : linhas) {
			Assert.assertEquals(linha, 240, linha.length());
			// Every line starts with 748, the Sicredi code, even for the payment to Itaú.
			Assert.assertEquals(linha, "748", linha.substring(0, 3));
		}
		// Index 2 is the first A segment; its segment letter is at position 14.
		Assert.assertEquals("A", linhas.get(2).substring(13, 14));
		// Index 4 is the second payment's A segment. Positions 21 to 23 hold the receiving bank,
		// 341 for the Itaú favorecido.
		Assert.assertEquals("341", linhas.get(4).substring(20, 23));
		// 234.56 is written in cents, 23456, zero-padded to 15 digits at positions 120 to 134.
		Assert.assertEquals("000000000023456", linhas.get(4).substring(119, 134));
		Assert.assertEquals("B", linhas.get(5).substring(13, 14));
		// The lot trailer sums both payments: 1500.00 + 234.56 = 1734.56. Of the 18-digit field at
		// positions 24 to 41, the last 15 digits give 000000000173456.
		Assert.assertEquals("000000000173456", linhas.get(6).substring(23, 41).substring(3));
		// The file trailer at positions 24 to 29 counts every record in the file, which is 8.
		Assert.assertEquals(8, Integer.parseInt(linhas.get(7).substring(23, 29)));
		// The name starts with 12345 and ends with the sequence "01" passed to the generator, plus
		// .REM.
		Assert.assertTrue(arquivo.getName().startsWith("12345"));
		Assert.assertTrue(arquivo.getName().endsWith("01.REM"));
		Assert.assertEquals(linhas, Files.readAllLines(new File(pasta, arquivo.getName()).toPath(), StandardCharsets.ISO_8859_1));
		// The copy goes first, because File.delete removes a folder only when it is empty.
		new File(pasta, arquivo.getName()).delete();
		pasta.delete();
		arquivo.delete();
	}

}
