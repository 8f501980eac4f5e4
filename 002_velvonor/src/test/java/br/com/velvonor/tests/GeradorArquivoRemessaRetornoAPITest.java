/*
 * Tests GeradorArquivoRemessaRetornoAPI in both directions. The remessa tests build movements
 * through movimentacao and remessa and have the API write a file for each bank that accepts the
 * layout. They read the lines back and check fixed columns. The retorno tests build fixed-width
 * lines with linha, write them with arquivo, and check what lerArquivoRetorno and
 * lerArquivosLiquidados extract. Movement data is constant, so a value such as 1234.56 can be
 * asserted across banks as zero-padded cents, for example 000000000123456.
 */
package br.com.velvonor.tests;

import br.com.velvonor.boletos.GeradorBoletoAPI;
import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Banco;
import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.remessaRetorno.GeradorArquivoRemessaRetornoAPI;
import br.com.velvonor.remessaRetorno.common.Arquivo;
import br.com.velvonor.remessaRetorno.common.ArquivoRetorno;
import br.com.velvonor.remessaRetorno.common.BoletoRetorno;
import br.com.velvonor.remessaRetorno.common.Cobranca;
import br.com.velvonor.remessaRetorno.common.Desconto;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Juros;
import br.com.velvonor.remessaRetorno.common.Movimentacao;
import br.com.velvonor.remessaRetorno.common.Multa;
import br.com.velvonor.remessaRetorno.common.Protesto;
import br.com.velvonor.remessaRetorno.common.enums.AceiteEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoCarteiraEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoDescontoEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoJurosMoraEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMoedaEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMultaEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoProtestoEnum;
import br.com.velvonor.remessaRetorno.common.enums.EspecieTituloEnum;
import br.com.velvonor.remessaRetorno.common.enums.ModalidadeCobrancaEnum;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoArquivoCNABEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoCadastramentoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoInscricaoEmpresaEnum;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Remessa files of every bank and layout the API writes, and retorno files read back into
 * BoletoRetorno, through GeradorArquivoRemessaRetornoAPI as 003 calls it.
 */
public class GeradorArquivoRemessaRetornoAPITest {

	/**
	 * JUnit 4 creates a new test instance for each test method, so this API object is never shared
	 * between tests.
	 */
	private GeradorArquivoRemessaRetornoAPI api = new GeradorArquivoRemessaRetornoAPI();

	/**
	 * Builds one movement with fixed title data, where only the nosso número and the movement code
	 * vary. The payer name has accents and an apostrophe, which the Banco do Brasil assertion
	 * expects transliterated.
	 */
	private static Movimentacao movimentacao(String nossoNumero, CodigoMovimentacaoRemessaEnum codigo) {
		// The boleto API is used here only to create the Pagador and its address.
		GeradorBoletoAPI boletos = new GeradorBoletoAPI();
		Pagador sacado = boletos.criarPagador("José D'Ávila", "12345678909",
				boletos.criarEndereco("Rua Sete de Setembro, nº 1", "100", "Centro", "89010000", "Blumenau", "SC"), TipoInscricaoEmpresaEnum.CPF,
				"4733330000");
		Movimentacao m = new Movimentacao();
		m.setCodigoMovimentacao(codigo);
		m.setNossoNumero(nossoNumero);
		m.setNumeroDocumento("1001");
		// The CNAB 240 test expects this due date as ddMMyyyy at columns 78-85 of segment P.
		m.setDataVencimento(GeradorBoletoAPITest.data(2025, 3, 10));
		m.setDataEmissaoTitulo(GeradorBoletoAPITest.data(2025, 3, 1));
		// In cents this is 123456, padded to 15 digits in CNAB 240 and to 13 digits in CNAB 400.
		m.setValorTitulo(new BigDecimal("1234.56"));
		m.setValorIOF(BigDecimal.ZERO);
		m.setValorAbatimento(BigDecimal.ZERO);
		m.setAceite(AceiteEnum.NAO_ACEITE);
		m.setEspecieTitulo(EspecieTituloEnum.DM_DUPLICATA_MERCANTIL);
		m.setCodigoMoeda(CodigoMoedaEnum.REAL);
		m.setTipoCadastramento(TipoCadastramentoEnum.COM_CADASTRAMENTO_COBRANCA_REGISTRADA);
		m.setCodigoCarteira(CodigoCarteiraEnum.COBRANCA_CAUCIONADA);
		m.setSacado(sacado);
		m.setJuros(new Juros(CodigoJurosMoraEnum.VALOR_POR_DIA, GeradorBoletoAPITest.data(2025, 3, 11), new BigDecimal("0.41")));
		// This fixed discount stays unless remessa is given a Desconto, which then replaces it on
		// every movement.
		m.setDesconto(new Desconto(CodigoDescontoEnum.VALOR_FIXO_ATE_A_DATA_INFORMADA, GeradorBoletoAPITest.data(2025, 3, 10), new BigDecimal("12.34")));
		m.setMulta(new Multa(CodigoMultaEnum.PERCENTUAL, GeradorBoletoAPITest.data(2025, 3, 11), new BigDecimal("2.00")));
		m.setProtesto(new Protesto(CodigoProtestoEnum.NAO_PROTESTAR, "00"));
		return m;
	}

	/**
	 * Two titles of boletos issued by GeradorBoletoAPI, with the company built from the same
	 * account as 003's BoletoGeradoViewModel does.
	 */
	private File remessa(TipoArquivoCNABEnum tipo, BancosEnum banco, CodigoMovimentacaoRemessaEnum... outros) throws Exception {
		// Passing null keeps the per-movement discount set in movimentacao.
		return remessa(tipo, banco, null, outros);
	}

	private File remessa(TipoArquivoCNABEnum tipo, BancosEnum banco, Desconto desconto, CodigoMovimentacaoRemessaEnum... outros) throws Exception {
		Banco conta = GeradorBoletoAPITest.banco(banco);
		// The company takes agreement, agency, account and wallet data from the same test account
		// used to issue the boleto, so the remessa matches what was printed.
		Empresa empresa = new Empresa(TipoInscricaoEmpresaEnum.CGC_CNPJ, "12345678000195", conta.getNumeroConvenio(),
				conta.getDigitoNumeroConvenio(), conta.getAgencia(), conta.getDigitoAgencia(), conta.getContaCorrente(),
				conta.getDigitoContaCorrente(), null, "Loja Exemplo Ltda", conta.getCarteira(), conta.getVariacaoCarteira());
		// The nosso número comes from a boleto really issued for this bank and document 1001, so
		// its format is the bank's own.
		String nossoNumero = GeradorBoletoAPITest.boleto(new GeradorBoletoAPI(), banco, "12345678909", "1001").getNossoNumeroFormatado();
		// For CRESOL only slashes are removed, so "12/345-6" becomes "12345-6". Every other bank
		// keeps only letters and digits, which gives "123456".
		nossoNumero = banco == BancosEnum.CRESOL ? nossoNumero.replaceAll("/", "") : nossoNumero.replaceAll("[^0-9A-Za-z]", "");
		List<Movimentacao> movimentos = new ArrayList<Movimentacao>();
		// Every file starts with an entry and a write-off for the same title, and extra codes come
		// after them. The line indexes asserted in the tests depend on this order.
		movimentos.add(movimentacao(nossoNumero, CodigoMovimentacaoRemessaEnum.ENTRADA_DE_TITULOS));
		movimentos.add(movimentacao(nossoNumero, CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA));
		for (CodigoMovimentacaoRemessaEnum codigo : outros) {
			movimentos.add(movimentacao(nossoNumero, codigo));
		}
		if (desconto != null) {
			for (Movimentacao m : movimentos) {
				m.setDesconto(desconto);
			}
		}
		// The last argument is 1 only for SICREDI and BRADESCO and null for every other bank.
		return api.gerarArquivoRemessa(tipo, "7", banco, empresa, new Arquivo("3", null), movimentos,
				new Cobranca(CodigoCarteiraEnum.COBRANCA_SIMPLES, null, null, null, null, ModalidadeCobrancaEnum.COBRANCA_SIMPLES),
				banco == BancosEnum.SICREDI || banco == BancosEnum.BRADESCO ? 1 : null);
	}

	/**
	 * CNAB 240: fixed-width lines, file and lot headers and trailers whose counts match the file.
	 */
	@Test
	public void remessaCnab240DeCadaBanco() throws Exception {
		// Goes through every bank in the enum and skips any bank that does not list CNAB 240 among
		// its accepted remessa types.
		for (BancosEnum banco : BancosEnum.values()) {
			if (!banco.getTiposAceitosRemessa().contains(TipoArquivoCNABEnum.CNAB_240)) {
				continue;
			}
			File arquivo = remessa(TipoArquivoCNABEnum.CNAB_240, banco);
			// ISO-8859-1 maps each byte to one char, so the length checks below count bytes.
			List<String> linhas = Files.readAllLines(arquivo.toPath(), StandardCharsets.ISO_8859_1);
			// The file is deleted before the assertions, so a failing bank does not leave it
			// behind.
			arquivo.delete();
			for (String linha : linhas) {
				Assert.assertEquals(banco + " " + linha, 240, linha.length());
				Assert.assertEquals(banco + " " + linha, banco.getCodigoBanco(), linha.substring(0, 3));
			}
			int total = linhas.size();
			// Index 7 is the record type: 0 is the file header, 1 the lot header, 5 the lot
			// trailer and 9 the file trailer.
			Assert.assertEquals(banco.toString(), "0", linhas.get(0).substring(7, 8));
			Assert.assertEquals(banco.toString(), "1", linhas.get(1).substring(7, 8));
			Assert.assertEquals(banco.toString(), "5", linhas.get(total - 2).substring(7, 8));
			Assert.assertEquals(banco.toString(), "9", linhas.get(total - 1).substring(7, 8));
			// The lot count excludes the two file-level records; a file of 8 lines must report 6.
			Assert.assertEquals(banco.toString(), total - 2, Integer.parseInt(linhas.get(total - 2).substring(17, 23)));
			// The file trailer holds the total line count, header and trailer included.
			Assert.assertEquals(banco.toString(), total, Integer.parseInt(linhas.get(total - 1).substring(23, 29)));
			// The line after the two headers must be the first title's segment P.
			String segmentoP = linhas.get(2);
			Assert.assertEquals(banco.toString(), "P", segmentoP.substring(13, 14));
			Assert.assertEquals(banco.toString(), "10032025", segmentoP.substring(77, 85));
			// The title value is in cents, padded to 15 digits.
			Assert.assertEquals(banco.toString(), "000000000123456", segmentoP.substring(85, 100));
		}
	}

	/**
	 * CNAB 400: fixed-width lines numbered 1..n in positions 395-400, header "0", trailer "9".
	 */
	@Test
	public void remessaCnab400DeCadaBanco() throws Exception {
		for (BancosEnum banco : BancosEnum.values()) {
			if (!banco.getTiposAceitosRemessa().contains(TipoArquivoCNABEnum.CNAB_400)) {
				continue;
			}
			File arquivo = remessa(TipoArquivoCNABEnum.CNAB_400, banco);
			List<String> linhas = Files.readAllLines(arquivo.toPath(), StandardCharsets.ISO_8859_1);
			arquivo.delete();
			for (int i = 0; i < linhas.size(); i++) {
				Assert.assertEquals(banco + " " + linhas.get(i), 400, linhas.get(i).length());
				// The last six columns number the lines from 1, so the header carries 000001 and
				// the n-th line carries n.
				Assert.assertEquals(banco + " " + linhas.get(i), i + 1, Integer.parseInt(linhas.get(i).substring(394, 400)));
			}
			Assert.assertTrue(banco.toString(), linhas.get(0).startsWith("01REMESSA"));
			Assert.assertTrue(banco.toString(), linhas.get(linhas.size() - 1).startsWith("9"));
			// The first title line must hold the value in cents, padded to 13 digits.
			Assert.assertTrue(banco.toString(), linhas.get(1).contains("0000000123456"));
		}
		// Itaú writes the fine record right after each title.
		File arquivoItau = remessa(TipoArquivoCNABEnum.CNAB_400, BancosEnum.ITAU);
		List<String> itau = Files.readAllLines(arquivoItau.toPath());
		arquivoItau.delete();
		// There is 1 header, then two titles each followed by its fine record, then 1 trailer: 1 +
		// 2×2 + 1 = 6.
		Assert.assertEquals(6, itau.size());
		// Index 2 is the fine record of the first title, checked by its first 22 columns, which
		// include the fine date as ddMMyyyy.
		Assert.assertEquals("2211032025000000000020", itau.get(2).substring(0, 22));
		// Banco do Brasil: the payer name is followed by spaces; a due-date change keeps 400 columns.
		File arquivoBB = remessa(TipoArquivoCNABEnum.CNAB_400, BancosEnum.BANCO_DO_BRASIL, CodigoMovimentacaoRemessaEnum.ALTERACAO_DE_VENCIMENTO);
		List<String> bb = Files.readAllLines(arquivoBB.toPath(), StandardCharsets.ISO_8859_1);
		arquivoBB.delete();
		// The payer's CPF is padded to 14 digits, and the name follows without accent or
		// apostrophe and is padded with spaces.
		Assert.assertTrue(bb.get(1), bb.get(1).contains("00012345678909Jose D Avila" + " ".repeat(25)));
		Assert.assertEquals(bb.get(3), 400, bb.get(3).length());
		// Itaú: 07 changes the participant control number ("uso da empresa"), 08 the title number.
		File arquivoItauControle = remessa(TipoArquivoCNABEnum.CNAB_400, BancosEnum.ITAU, CodigoMovimentacaoRemessaEnum.ALTERAR_NUMERO_CONTROLE_DO_PARTICIPANTE);
		List<String> itauControle = Files.readAllLines(arquivoItauControle.toPath());
		arquivoItauControle.delete();
		// With a fine record after each of the first two titles, index 5 is the third title.
		// Columns 109-110 of that line carry its movement code.
		Assert.assertEquals("07", itauControle.get(5).substring(108, 110));
		// A percentage discount is sent as that share of the title value: 5% of 1234.56 is 61.73.
		Desconto percentual = new Desconto(CodigoDescontoEnum.PERCENTUAL_ATE_A_DATA_INFORMADA, GeradorBoletoAPITest.data(2025, 3, 10), new BigDecimal("5"));
		for (BancosEnum banco : new BancosEnum[] { BancosEnum.SAFRA, BancosEnum.BRADESCO, BancosEnum.BANCO_DO_BRASIL, BancosEnum.NORDESTE }) {
			File arquivo = remessa(TipoArquivoCNABEnum.CNAB_400, banco, percentual);
			List<String> linhas = Files.readAllLines(arquivo.toPath(), StandardCharsets.ISO_8859_1);
			arquivo.delete();
			Assert.assertTrue(banco + " " + linhas.get(1), linhas.get(1).contains("1003250000000006173"));
		}
	}

	/**
	 * Builds a line of tamanho spaces, then overwrites it with each pair of 0-based position and
	 * text. For example, (0, "748", 7, "0") puts 748 in columns 1-3 and 0 in column 8. The
	 * arguments must alternate Integer and String, or the casts fail. A text that runs past the
	 * end lengthens the line.
	 */
	private static String linha(int tamanho, Object... posicoesValores) {
		StringBuilder sb = new StringBuilder(" ".repeat(tamanho));
		for (int i = 0; i < posicoesValores.length; i += 2) {
			int posicao = (Integer) posicoesValores[i];
			String valor = (String) posicoesValores[i + 1];
			sb.replace(posicao, posicao + valor.length(), valor);
		}
		return sb.toString();
	}

	private static File arquivo(String... linhas) throws Exception {
		File arquivo = File.createTempFile("retorno", ".RET");
		// Lines are joined by CRLF with no break after the last one, and written as ISO-8859-1.
		Files.write(arquivo.toPath(), String.join("\r\n", linhas).getBytes(StandardCharsets.ISO_8859_1));
		return arquivo;
	}

	/**
	 * A CNAB 240 retorno: segment T and U pairs, a liquidation and a rejected entry.
	 */
	@Test
	public void leRetornoCnab240() throws Exception {
		// The header has bank 748 in the first columns, record type 0, the company CNPJ, and the
		// generation date as ddMMyyyy at index 143, which retorno.getDataGeracao must return.
		String header = linha(240, 0, "748", 7, "0", 17, "2", 18, "12345678000195", 143, "11032025", 157, "000003", 163, "081");
		// Segment T carries movement 06, the nosso número, the due date and the 1234.56 title
		// value.
		String liquidadoT = linha(240, 0, "748", 7, "3", 13, "T", 15, "06", 37, "250200042", 73, "10032025", 81, "000000000123456");
		// Segment U carries the paid value 124000 cents, which is read as 1240.00. It also carries
		// two dates; the one at index 137 must become the occurrence date.
		String liquidadoU = linha(240, 0, "748", 7, "3", 13, "U", 15, "06", 77, "000000000124000", 137, "11032025", 145, "12032025");
		// A 03 pair with no values, which must land in the rejected list.
		String rejeitadoT = linha(240, 0, "748", 7, "3", 13, "T", 15, "03", 37, "250200043");
		String rejeitadoU = linha(240, 0, "748", 7, "3", 13, "U", 15, "03");
		File arquivo = arquivo(header, liquidadoT, liquidadoU, rejeitadoT, rejeitadoU, linha(240, 0, "748", 7, "9"));

		ArquivoRetorno retorno = api.lerArquivoRetorno(arquivo);
		Assert.assertEquals(GeradorBoletoAPITest.data(2025, 3, 11), retorno.getDataGeracao());
		Assert.assertEquals(1, retorno.getMovimentosLiquidados().size());
		BoletoRetorno liquidado = retorno.getMovimentosLiquidados().get(0);
		Assert.assertEquals(BancosEnum.SICREDI, liquidado.getBanco());
		// trim removes the spaces that fill the rest of the nosso número field.
		Assert.assertEquals("250200042", liquidado.getNossoNumero().trim());
		Assert.assertEquals(new BigDecimal("1240.00"), liquidado.getValorPago());
		Assert.assertEquals(GeradorBoletoAPITest.data(2025, 3, 11), liquidado.getDataOcorrencia());
		Assert.assertEquals("06", liquidado.getCodigoMovimentoRetorno().getCodigo());
		Assert.assertEquals(1, retorno.getMovimentosRejeitados().size());
		Assert.assertEquals(SituacaoBoletoEnum.BOLETO_REJEITADO, retorno.getMovimentosRejeitados().get(0).getSituacaoBoleto());
		// Reading the same file through lerArquivosLiquidados must return only the one 06 title.
		Assert.assertEquals(1, api.lerArquivosLiquidados(arquivo).size());
		arquivo.delete();
	}

	/**
	 * CNAB 400 retornos of Itaú and Bradesco: the liquidation with its values and dates.
	 */
	@Test
	public void leRetornoCnab400() throws Exception {
		// The Itaú header has 341 at index 76 and the date as ddMMyy at index 94. The first detail
		// holds movement 06, the title values and dates, the paid value 124000 at index 253, the
		// addition 344 at index 266, the credit date at index 295 and the payer name at index 324.
		// The second detail is a 03.
		File itau = arquivo(linha(400, 0, "02RETORNO01COBRANCA", 76, "341", 94, "110325"),
				linha(400, 0, "1", 62, "00000042", 108, "06", 110, "110325", 116, "1001", 146, "100325", 152, "0000000123456", 165,
						"341", 253, "0000000124000", 266, "0000000000344", 295, "120325", 324, "JOSE DA SILVA"),
				linha(400, 0, "1", 62, "00000043", 108, "03", 110, "110325"), linha(400, 0, "9"));
		ArquivoRetorno retorno = api.lerArquivoRetorno(itau);
		itau.delete();
		Assert.assertEquals(GeradorBoletoAPITest.data(2025, 3, 11), retorno.getDataGeracao());
		Assert.assertEquals(1, retorno.getMovimentosLiquidados().size());
		BoletoRetorno liquidado = retorno.getMovimentosLiquidados().get(0);
		Assert.assertEquals(BancosEnum.ITAU, liquidado.getBanco());
		Assert.assertEquals("00000042", liquidado.getNossoNumero());
		Assert.assertEquals(new BigDecimal("1240.00"), liquidado.getValorPago());
		// 0000000000344 cents is read as 3.44.
		Assert.assertEquals(new BigDecimal("3.44"), liquidado.getValorAcrecimo());
		Assert.assertEquals(GeradorBoletoAPITest.data(2025, 3, 12), liquidado.getDataCredito());
		Assert.assertEquals("JOSE DA SILVA", liquidado.getSacadoNome());
		Assert.assertEquals(1, retorno.getMovimentosRejeitados().size());

		// The Bradesco details put a 12-digit nosso número at index 70 and a 10-digit document
		// number at index 116, both returned unpadded-trimmed as written.
		File bradesco = arquivo(linha(400, 0, "02RETORNO01COBRANCA", 76, "237", 94, "110325"),
				linha(400, 0, "1", 70, "000000000428", 108, "06", 110, "110325", 116, "0000001001", 146, "100325", 152, "0000000123456", 253,
						"0000000124000", 295, "120325", 318, "00"),
				linha(400, 0, "1", 70, "000000000429", 108, "09", 110, "110325", 318, "00"),
				linha(400, 0, "9"));
		List<BoletoRetorno> liquidados = api.lerArquivosLiquidados(bradesco);
		bradesco.delete();
		// Only the "06" is liquidated; "09" is a write-off.
		Assert.assertEquals(1, liquidados.size());
		Assert.assertEquals("000000000428", liquidados.get(0).getNossoNumero());
		Assert.assertEquals("0000001001", liquidados.get(0).getNumeroDocumento());
		Assert.assertEquals(GeradorBoletoAPITest.data(2025, 3, 12), liquidados.get(0).getDataCredito());
	}

}
