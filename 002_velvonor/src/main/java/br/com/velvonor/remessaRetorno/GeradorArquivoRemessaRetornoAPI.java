/*
 * Builds bank remittance files in the fixed-width CNAB 240 and CNAB 400 layouts, and reads the
 * return files that come back. On the writing side, the public gerarArquivoRemessa picks a layout
 * and hands off to a private builder. The builder picks per-bank record classes from the bank
 * code. It writes their lines to a temp file while counting sequence numbers for the trailers,
 * then names a final file in java.io.tmpdir and copies the temp file into it. On the reading side,
 * the layout is taken from the length of the first line. A private reader then fills an
 * ArquivoRetorno from the header and sorts detail records into liquidated and rejected lists. The
 * Cobranca, Empresa and Movimentacao objects passed to the builders are modified in place for some
 * banks, so callers see those changes after the call returns.
 */
package br.com.velvonor.remessaRetorno;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FileHelper;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.boletos.util.Helper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.HeaderArquivoCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.HeaderLoteCobrancaCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoPCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoQCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoRCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoTCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoUCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.TrailerArquivoCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.TrailerLoteCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.bancoBrasil.HeaderArquivoBancoDoBrasilCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.bancoBrasil.HeaderLoteCobrancaBancoDoBrasilCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.bancoBrasil.SegmentoPBancoDoBrasilCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.bancoBrasil.SegmentoQBancoDoBrasilCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.banrisul.HeaderArquivoBanrisulCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.banrisul.HeaderLoteCobrancaBanrisulCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.banrisul.SegmentoPBanrisulCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.banrisul.SegmentoQBanrisulCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.banrisul.SegmentoRBanrisulCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.banrisul.TrailerLoteBanrisulCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.bradesco.HeaderArquivoBradescoCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.bradesco.HeaderLoteCobrancaBradescoCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.bradesco.SegmentoPBradescoCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.bradesco.SegmentoQBradescoCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.caixa.HeaderArquivoCaixaCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.caixa.HeaderLoteCobrancaCaixaCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.caixa.SegmentoPCaixaCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.caixa.SegmentoQCaixaCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.caixa.SegmentoRCaixaCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.caixa.TrailerLoteCaixaCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.cresol.HeaderArquivoCresolCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.cresol.HeaderLoteCobrancaCresolCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.cresol.SegmentoPCresolCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.cresol.SegmentoQCresolCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.cresol.TrailerLoteCresolCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.itau.HeaderArquivoItauCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.itau.HeaderLoteCobrancaItauCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.itau.SegmentoPItauCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.itau.SegmentoQItauCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.santander.HeaderArquivoSantanderCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.santander.HeaderLoteCobrancaSantanderCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.santander.SegmentoPSantanderCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.santander.SegmentoQSantanderCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.santander.SegmentoRSantanderCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.santander.SegmentoTSantanderCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.santander.TrailerLoteSantanderCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.sicoob.HeaderArquivoSicoobCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.sicoob.HeaderLoteCobrancaSicoobCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.sicoob.SegmentoPSicoobCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.sicoob.SegmentoQSicoobCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.sicoob.SegmentoRSicoobCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.sicoob.SegmentoTSicoobCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.sicoob.TrailerLoteSicoobCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.sicredi.HeaderArquivoSicrediCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.sicredi.HeaderLoteCobrancaSicrediCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.sicredi.SegmentoPSicrediCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.sicredi.SegmentoQSicrediCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.sicredi.TrailerLoteSicrediCNAB240;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.DetalheCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.HeaderCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.TrailerLoteCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.bancoBrasil.DetalheBancoDoBrasilCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.bancoBrasil.HeaderBancoDoBrasilCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.bancoBrasil.TrailerBancoDoBrasilCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.bradesco.DetalheBradescoCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.bradesco.HeaderBradescoCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.bradesco.TrailerBradescoCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.itau.DetalheItauCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.itau.DetalheMultaItauCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.itau.HeaderItauCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.itau.TrailerItauCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.nordeste.DetalheNordesteCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.nordeste.HeaderNordesteCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.nordeste.TrailerNordesteCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.safra.DetalheSafraCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.safra.HeaderSafraCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.safra.TrailerSafraCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.sicredi.DetalheSicrediCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.sicredi.HeaderSicrediCNAB400;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.sicredi.TrailerSicrediCNAB400;
import br.com.velvonor.remessaRetorno.common.Arquivo;
import br.com.velvonor.remessaRetorno.common.ArquivoRetorno;
import br.com.velvonor.remessaRetorno.common.BoletoRetorno;
import br.com.velvonor.remessaRetorno.common.Cobranca;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.GeradorArquivoRemessaRetorno;
import br.com.velvonor.remessaRetorno.common.Movimentacao;
import br.com.velvonor.remessaRetorno.common.enums.CodigoCarteiraEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoJurosMoraEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoCNAB240Enum;
import br.com.velvonor.remessaRetorno.common.enums.DistribuicaoBloquetoEnum;
import br.com.velvonor.remessaRetorno.common.enums.EmissaoBloquetoEnum;
import br.com.velvonor.remessaRetorno.common.enums.SicrediMesEnum;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoArquivoCNABEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoCadastramentoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoDocumentoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoInscricaoEmpresaEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoRegistroControleEnum;
import br.com.velvonor.remessaRetorno.common.enums.banrisul.CodigoMovimentacaoRetornoBanrisulCNAB240Enum;

import com.google.common.collect.Lists;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.log4j.Logger;

/**
 * Implementation of GeradorArquivoRemessaRetorno whose only field besides the constant is the
 * logger, so every counter, writer and file lives inside a single call and nothing carries over
 * between calls.
 */
public class GeradorArquivoRemessaRetornoAPI implements GeradorArquivoRemessaRetorno {

	private Logger log = Logger.getLogger(GeradorArquivoRemessaRetornoAPI.class);

	/**
	 * Prefix shared by the temp file names and by the default final remittance file names in both
	 * layouts.
	 */
	private static final String REMESSA = "Remessa - ";

	/**
	 * Ends each record with CR LF no matter what the platform line separator is, and that includes
	 * the last record of the file, since every write below goes through here.
	 */
	private String adicionarLinha(String linha) {
		linha = new StringBuilder(String.valueOf(linha)).append("\r").append("\n").toString();
		return linha;
	}

	/**
	 * Convenience overload that passes a null sequence, so the final file always gets the generic
	 * timestamped name, or the date name for Itaú CNAB 400, and never the Sicredi or Bradesco
	 * naming.
	 */
	@Override
	public File gerarArquivoRemessa(TipoArquivoCNABEnum tipoCNAB, String numeroRemessaRetorno, BancosEnum banco, Empresa empresa, Arquivo arquivo, List<Movimentacao> movimentos, Cobranca cobranca) throws IOException {
		return gerarArquivoRemessa(tipoCNAB, numeroRemessaRetorno, banco, empresa, arquivo, movimentos, cobranca, null);
	}

	@Override
	public File gerarArquivoRemessa(TipoArquivoCNABEnum tipoCNAB, String numeroRemessaRetorno, BancosEnum banco, Empresa empresa, Arquivo arquivo, List<Movimentacao> movimentos, Cobranca cobranca, Integer sequenciaSicredi) throws IOException {
		// Only CNAB_240 goes to the 240 builder and any other value is treated as CNAB 400;
		// tipoCNAB must not be null, because equals is called on it.
		if (tipoCNAB.equals(TipoArquivoCNABEnum.CNAB_240)) {
			return gerarArquivoRemessaCNAB240(numeroRemessaRetorno, banco, empresa, arquivo, movimentos, cobranca, sequenciaSicredi);
		} else {
			return gerarArquivoRemessaCNAB400(numeroRemessaRetorno, banco, empresa, arquivo, movimentos, cobranca, sequenciaSicredi);
		}
	}

	/**
	 * Writes a file with one header, one lot and one trailer, with the lot holding segments P and
	 * Q (and an optional R for some banks) for each movement in list order. Both counters start at
	 * 1 and numeroRegistro goes up once per segment written, so the trailers can derive their
	 * record counts from it. Nothing is written for a bank without a case here. Otherwise the temp
	 * file is copied to its final name and that File is returned. An IOException is logged and
	 * rethrown.
	 */
	private File gerarArquivoRemessaCNAB240(String numeroRemessaRetorno, BancosEnum banco, Empresa empresa, Arquivo arquivo, List<Movimentacao> movimentos, Cobranca cobranca, Integer sequenciaSicredi) throws IOException {
		// Timestamp for file names; the time part uses hyphens in place of colons so the text is
		// valid in a file name on common file systems. Both formats are local, so no
		// SimpleDateFormat instance is shared between calls.
		Format formatter = new SimpleDateFormat("yyyy-MM-dd  HH-mm-ss");
		// Two-digit day of the month, used only in the Sicredi file name.
		Format formatterDia = new SimpleDateFormat("dd");

		String tmpDir = System.getProperty("java.io.tmpdir");
		// The temp name carries the timestamp plus the current milliseconds, and createTempFile
		// adds its own unique part on top, so two calls never write into the same temp file.
		File fileTemp = File.createTempFile(new StringBuilder(REMESSA).append(formatter.format(new Date())).append(" - ").append(System.currentTimeMillis()).toString() , ".tmp");

		// A single lot per file: this stays 1 and is passed to every lot record and to the file
		// trailer.
		int numeroLoteServico = 1;
		// Sequence number of the next segment inside the lot; after n movements with only P and Q
		// it is 2n + 1.
		int numeroRegistro = 1;

		// OutputStreamWriter has no charset given here, so text is encoded with the platform
		// default charset; the try-with-resources flushes and closes the writer before the copy
		// further down reads the temp file.
		try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileTemp)));) {

			// Left empty for every bank except Caixa, and passed as is to the file trailer.
			String quantidadeContasConciliacao = "";

			// The switch uses the constant looked up from the bank's code, and each case builds
			// its own header, lot header, segments and lot trailer in that fixed order.
			switch (BancosEnum.findByCodigo(banco.getCodigoBanco())) {
			case BANCO_DO_BRASIL:
				log.info("Gerando o arquivo de remessa (CNAB240) do Banco do Brasil");
				HeaderArquivoCNAB240 headerArquivo = new HeaderArquivoBancoDoBrasilCNAB240(banco, empresa, arquivo);
				writer.write(adicionarLinha(headerArquivo.getLinha()));

				HeaderLoteCobrancaCNAB240 headerLote = new HeaderLoteCobrancaBancoDoBrasilCNAB240(String.valueOf(numeroLoteServico), banco, empresa, numeroRemessaRetorno);
				writer.write(adicionarLinha(headerLote.getLinha()));

				// Segment P and then Q for each movement, each taking the current sequence number
				// before the increment, so the first movement gets 1 and 2 and the second 3 and 4.
				for (Movimentacao m : movimentos) {
					SegmentoPBancoDoBrasilCNAB240 segmentoP = new SegmentoPBancoDoBrasilCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m, empresa, cobranca);					
					writer.write(adicionarLinha(segmentoP.getLinha()));
					numeroRegistro++;

					SegmentoQBancoDoBrasilCNAB240 segmentoQ = new SegmentoQBancoDoBrasilCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m.getSacado(), m.getCodigoMovimentacao());
					writer.write(adicionarLinha(segmentoQ.getLinha()));
					numeroRegistro++;
				}

				// The lot count covers the lot header, all segments and this trailer. Example:
				// with 3 movements numeroRegistro ends at 7, so the trailer gets 8 (1 + 6 + 1).
				TrailerLoteCNAB240 trailerLote = new TrailerLoteCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro + 1));
				writer.write(adicionarLinha(trailerLote.getLinha()));

				break;
			case SANTANDER:
				log.info("Gerando o arquivo de remessa (CNAB240) do Santander");
				headerArquivo = new HeaderArquivoSantanderCNAB240(banco, empresa, arquivo);				
				writer.write(adicionarLinha(headerArquivo.getLinha()));

				headerLote = new HeaderLoteCobrancaSantanderCNAB240(String.valueOf(numeroLoteServico), banco, empresa, numeroRemessaRetorno);
				writer.write(adicionarLinha(headerLote.getLinha()));

				for (Movimentacao m : movimentos) {
					// These setters change the caller's Cobranca object; they are applied again on
					// every pass with the same values before the segment P that reads them is
					// built.
					cobranca.setCodigoCarteira(CodigoCarteiraEnum.COBRANCA_VENDOR);
					cobranca.setTipoCadastramento(TipoCadastramentoEnum.COM_CADASTRAMENTO_COBRANCA_REGISTRADA);
					cobranca.setTipoDocumento(TipoDocumentoEnum.TRADICIONAL);

					SegmentoPCNAB240 segmentoP = new SegmentoPSantanderCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m, empresa, cobranca);					
					writer.write(adicionarLinha(segmentoP.getLinha()));
					numeroRegistro++;

					SegmentoQCNAB240 segmentoQ = new SegmentoQSantanderCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m.getSacado(), m.getCodigoMovimentacao());
					writer.write(adicionarLinha(segmentoQ.getLinha()));
					numeroRegistro++;

					// Segment R is written only when the movement asks for it, and the counter
					// moves only when it is written. Example: two movements with R on the first
					// only give P1 Q2 R3 P4 Q5, so the lot trailer gets 7.
					if (m.isGerarSegmentoR()) {
						SegmentoRCNAB240 segmentoR = new SegmentoRSantanderCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m.getSacado(), m.getCodigoMovimentacao(),
								empresa, m.getDesconto(), m.getMulta(), m.getInstrucoes());
						writer.write(adicionarLinha(segmentoR.getLinha()));
						numeroRegistro++;
					}
				}

				trailerLote = new TrailerLoteSantanderCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro + 1));
				writer.write(adicionarLinha(trailerLote.getLinha()));

				break;
			case BANRISUL:
				log.info("Gerando o arquivo de remessa (CNAB240) do Banrisul");
				headerArquivo = new HeaderArquivoBanrisulCNAB240(banco, empresa, arquivo);				
				writer.write(adicionarLinha(headerArquivo.getLinha()));

				headerLote = new HeaderLoteCobrancaBanrisulCNAB240(String.valueOf(numeroLoteServico), banco, empresa, numeroRemessaRetorno);
				writer.write(adicionarLinha(headerLote.getLinha()));

				for (Movimentacao m : movimentos) {
					// For Banrisul the carteira, cadastramento and emissão values on the caller's
					// Cobranca are overwritten before each segment P; tipoDocumento and
					// distribuição keep whatever the caller set.
					cobranca.setCodigoCarteira(CodigoCarteiraEnum.COBRANCA_SIMPLES);
					cobranca.setTipoCadastramento(TipoCadastramentoEnum.COM_CADASTRAMENTO_COBRANCA_REGISTRADA);
					cobranca.setEmissaoBloqueto(EmissaoBloquetoEnum.CLIENTE_EMITE);
					SegmentoPCNAB240 segmentoP = new SegmentoPBanrisulCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m, empresa, cobranca);					
					writer.write(adicionarLinha(segmentoP.getLinha()));
					numeroRegistro++;

					SegmentoQCNAB240 segmentoQ = new SegmentoQBanrisulCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m.getSacado(), m.getCodigoMovimentacao());
					writer.write(adicionarLinha(segmentoQ.getLinha()));
					numeroRegistro++;

					if (m.isGerarSegmentoR()) {
						SegmentoRCNAB240 segmentoR = new SegmentoRBanrisulCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m.getSacado(), m.getCodigoMovimentacao(),
								empresa, m.getDesconto(), m.getMulta(), m.getInstrucoes());
						writer.write(adicionarLinha(segmentoR.getLinha()));
						numeroRegistro++;
					}
				}

				trailerLote = new TrailerLoteBanrisulCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro + 1));
				writer.write(adicionarLinha(trailerLote.getLinha()));

				break;
			case CAIXA_ECONOMICA_FEDERAL:
				headerArquivo = new HeaderArquivoCaixaCNAB240(banco, empresa, arquivo);				
				writer.write(adicionarLinha(headerArquivo.getLinha()));

				headerLote = new HeaderLoteCobrancaCaixaCNAB240(String.valueOf(numeroLoteServico), banco, empresa, numeroRemessaRetorno);
				writer.write(adicionarLinha(headerLote.getLinha()));

				// For Caixa the Cobranca values are set once before the loop, since they do not
				// change per movement, and they remain set on the caller's object afterwards.
				cobranca.setCodigoCarteira(CodigoCarteiraEnum.COBRANCA_SIMPLES);
				cobranca.setTipoCadastramento(TipoCadastramentoEnum.COM_CADASTRAMENTO_COBRANCA_REGISTRADA);
				cobranca.setTipoDocumento(TipoDocumentoEnum.ESCRITURAL);
				cobranca.setEmissaoBloqueto(EmissaoBloquetoEnum.CLIENTE_EMITE);
				cobranca.setDistribuicaoBloqueto(DistribuicaoBloquetoEnum.CLIENTE_DISTRIBUI_CAIXA);

				// Running sum of the face values of all movements, passed to the Caixa lot trailer
				// along with the movement count, which is not the segment count. Every
				// getValorTitulo must be non-null, or add throws.
				BigDecimal valorTotal = BigDecimal.ZERO;

				for (Movimentacao m : movimentos) {

					// An exempt interest code is changed to the monthly-rate code on the caller's
					// movement before segment P is built, so the P line carries the changed code
					// and the movement keeps it after the call. getJuros must not return null for
					// any movement.
					if (m.getJuros().getCodioJurosMulta().equals(CodigoJurosMoraEnum.ISENTO)) {
						m.getJuros().setCodioJurosMulta(CodigoJurosMoraEnum.TAXA_MENSAL);
					}

					SegmentoPCaixaCNAB240 segmentoP = new SegmentoPCaixaCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m, empresa, cobranca);					
					writer.write(adicionarLinha(segmentoP.getLinha()));
					numeroRegistro++;

					SegmentoQCaixaCNAB240 segmentoQ = new SegmentoQCaixaCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m.getSacado(), m.getCodigoMovimentacao());
					writer.write(adicionarLinha(segmentoQ.getLinha()));
					numeroRegistro++;

					if (m.isGerarSegmentoR()) {
						SegmentoRCaixaCNAB240 segmentoR = new SegmentoRCaixaCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m.getSacado(), m.getCodigoMovimentacao(),
								empresa, m.getDesconto(), m.getMulta(), m.getInstrucoes());
						writer.write(adicionarLinha(segmentoR.getLinha()));
						numeroRegistro++;
					}

					valorTotal = valorTotal.add(m.getValorTitulo());
				}

				// The Caixa trailer gets the same record count as the other banks plus the two
				// totals. Example: 2 movements of 10.00 and 5.50 without R give count 6, total
				// 15.50 and quantity 2.
				trailerLote = new TrailerLoteCaixaCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro + 1), valorTotal, movimentos.size());
				writer.write(adicionarLinha(trailerLote.getLinha()));

				// Only Caixa fills this value for the file trailer; the number given is the width
				// handed to Helper.getCNAB.
				quantidadeContasConciliacao = Helper.getCNAB(6);
				break;
			case ITAU:
				headerArquivo = new HeaderArquivoItauCNAB240(banco, empresa, arquivo);				
				writer.write(adicionarLinha(headerArquivo.getLinha()));

				headerLote = new HeaderLoteCobrancaItauCNAB240(String.valueOf(numeroLoteServico), banco, empresa, numeroRemessaRetorno);
				writer.write(adicionarLinha(headerLote.getLinha()));

				for (Movimentacao m : movimentos) {
					SegmentoPCNAB240 segmentoP = new SegmentoPItauCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m, empresa, cobranca);					
					writer.write(adicionarLinha(segmentoP.getLinha()));
					numeroRegistro++;

					SegmentoQCNAB240 segmentoQ = new SegmentoQItauCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m.getSacado(), m.getCodigoMovimentacao());
					writer.write(adicionarLinha(segmentoQ.getLinha()));
					numeroRegistro++;
				}

				trailerLote = new TrailerLoteCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro + 1));
				writer.write(adicionarLinha(trailerLote.getLinha()));

				break;
			case SICREDI:
				log.info("Gerando o arquivo de remessa (CNAB240) do Sicredi");

				headerArquivo = new HeaderArquivoSicrediCNAB240(banco, empresa, arquivo);				
				writer.write(adicionarLinha(headerArquivo.getLinha()));

				headerLote = new HeaderLoteCobrancaSicrediCNAB240(String.valueOf(numeroLoteServico), banco, empresa, numeroRemessaRetorno);
				writer.write(adicionarLinha(headerLote.getLinha()));

				for (Movimentacao m : movimentos) {
					cobranca.setCodigoCarteira(CodigoCarteiraEnum.COBRANCA_SIMPLES);
					cobranca.setTipoCadastramento(TipoCadastramentoEnum.COM_CADASTRAMENTO_COBRANCA_REGISTRADA);
					cobranca.setTipoDocumento(TipoDocumentoEnum.TRADICIONAL);
					cobranca.setEmissaoBloqueto(EmissaoBloquetoEnum.CLIENTE_EMITE);
					cobranca.setDistribuicaoBloqueto(DistribuicaoBloquetoEnum.CLIENTE_DISTRIBUI);

					SegmentoPSicrediCNAB240 segmentoP = new SegmentoPSicrediCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m, empresa, cobranca);					
					writer.write(adicionarLinha(segmentoP.getLinha()));
					numeroRegistro++;

					SegmentoQSicrediCNAB240 segmentoQ = new SegmentoQSicrediCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m.getSacado(), m.getCodigoMovimentacao());
					writer.write(adicionarLinha(segmentoQ.getLinha()));
					numeroRegistro++;
				}

				trailerLote = new TrailerLoteSicrediCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro + 1));
				writer.write(adicionarLinha(trailerLote.getLinha()));

				break;
			case SICOOB:
				log.info("Gerando o arquivo de remessa (CNAB240) do Sicoob");

				headerArquivo = new HeaderArquivoSicoobCNAB240(banco, empresa, arquivo);				
				// For Sicoob, the header, lot header, P and Q lines are uppercased and then passed
				// through FormatterHelper.normalizarString before writing. The R line is written
				// as built, and the lot trailer is only uppercased.
				writer.write(adicionarLinha(FormatterHelper.normalizarString(headerArquivo.getLinha().toUpperCase())));

				headerLote = new HeaderLoteCobrancaSicoobCNAB240(String.valueOf(numeroLoteServico), banco, empresa, numeroRemessaRetorno);
				writer.write(adicionarLinha(FormatterHelper.normalizarString(headerLote.getLinha().toUpperCase())));

				for (Movimentacao m : movimentos) {
					// These Cobranca values, including the Sicoob-specific cadastramento type, are
					// set on the caller's object on each pass before segment P reads them.
					cobranca.setEmissaoBloqueto(EmissaoBloquetoEnum.CLIENTE_EMITE);
					cobranca.setDistribuicaoBloqueto(DistribuicaoBloquetoEnum.CLIENTE_DISTRIBUI);
					cobranca.setCodigoCarteira(CodigoCarteiraEnum.COBRANCA_SIMPLES);
					cobranca.setTipoCadastramento(TipoCadastramentoEnum.ALTERNATIVA_SICOOB);

					// Clears the combined agency/account check digit on the caller's Empresa
					// before each segment P. The file and lot headers were already built above
					// with the original value, and the Empresa keeps null after return.
					empresa.setDvContaAgencia(null);

					SegmentoPSicoobCNAB240 segmentoP = new SegmentoPSicoobCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m, empresa, cobranca);					
					writer.write(adicionarLinha(FormatterHelper.normalizarString(segmentoP.getLinha().toUpperCase())));
					numeroRegistro++;

					SegmentoQSicoobCNAB240 segmentoQ = new SegmentoQSicoobCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m.getSacado(), m.getCodigoMovimentacao());
					writer.write(adicionarLinha(FormatterHelper.normalizarString(segmentoQ.getLinha().toUpperCase())));

					numeroRegistro++;
					if (m.isGerarSegmentoR()) {
						SegmentoRSicoobCNAB240 segmentoR = new SegmentoRSicoobCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m.getSacado(), m.getCodigoMovimentacao(),
								empresa, m.getDesconto(), m.getMulta(), m.getInstrucoes());
						writer.write(adicionarLinha(segmentoR.getLinha()));
						numeroRegistro++;
					}
				}

				trailerLote = new TrailerLoteSicoobCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro + 1));
				writer.write(adicionarLinha(trailerLote.getLinha().toUpperCase()));

				break;
			case BRADESCO:
				log.info("Gerando o arquivo de remessa (CNAB240) do Bradesco");

				headerArquivo = new HeaderArquivoBradescoCNAB240(banco, empresa, arquivo);				
				writer.write(adicionarLinha(headerArquivo.getLinha()));

				headerLote = new HeaderLoteCobrancaBradescoCNAB240(String.valueOf(numeroLoteServico), banco, empresa, numeroRemessaRetorno);
				writer.write(adicionarLinha(headerLote.getLinha()));

				// For Bradesco the Cobranca values are set once before the loop; the loop writes
				// only P and Q, so the trailer count follows the 2n + 2 rule.
				cobranca.setCodigoCarteira(CodigoCarteiraEnum.COBRANCA_SIMPLES);
				cobranca.setTipoCadastramento(TipoCadastramentoEnum.COM_CADASTRAMENTO_COBRANCA_REGISTRADA);
				cobranca.setTipoDocumento(TipoDocumentoEnum.TRADICIONAL);
				cobranca.setEmissaoBloqueto(EmissaoBloquetoEnum.CLIENTE_EMITE);
				cobranca.setDistribuicaoBloqueto(DistribuicaoBloquetoEnum.CLIENTE_DISTRIBUI);

				for (Movimentacao m : movimentos) {
					SegmentoPBradescoCNAB240 segmentoP = new SegmentoPBradescoCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m, empresa, cobranca);					
					writer.write(adicionarLinha(segmentoP.getLinha()));
					numeroRegistro++;

					SegmentoQBradescoCNAB240 segmentoQ = new SegmentoQBradescoCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m.getSacado(), m.getCodigoMovimentacao());
					writer.write(adicionarLinha(segmentoQ.getLinha()));
					numeroRegistro++;
				}

				trailerLote = new TrailerLoteCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro + 1));
				writer.write(adicionarLinha(trailerLote.getLinha()));

				break;
			case CRESOL:
				log.info("Gerando o arquivo de remessa (CNAB240) do Cresol");

				headerArquivo = new HeaderArquivoCresolCNAB240(banco, empresa, arquivo);				
				writer.write(adicionarLinha(headerArquivo.getLinha()));

				headerLote = new HeaderLoteCobrancaCresolCNAB240(String.valueOf(numeroLoteServico), banco, empresa, numeroRemessaRetorno);
				writer.write(adicionarLinha(headerLote.getLinha()));

				// For Cresol the caller's Cobranca is used as given, and segment R is added when
				// the movement asks for it.
				for (Movimentacao m : movimentos) {

					SegmentoPCNAB240 segmentoP = new SegmentoPCresolCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m, empresa, cobranca);					
					writer.write(adicionarLinha(segmentoP.getLinha()));
					numeroRegistro++;

					SegmentoQCNAB240 segmentoQ = new SegmentoQCresolCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m.getSacado(), m.getCodigoMovimentacao());
					writer.write(adicionarLinha(segmentoQ.getLinha()));
					numeroRegistro++;

					if (m.isGerarSegmentoR()) {
						SegmentoRCNAB240 segmentoR = new SegmentoRSantanderCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m.getSacado(), m.getCodigoMovimentacao(),
								empresa, m.getDesconto(), m.getMulta(), m.getInstrucoes());
						writer.write(adicionarLinha(segmentoR.getLinha()));
						numeroRegistro++;
					}
				}

				trailerLote = new TrailerLoteCresolCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro + 1));
				writer.write(adicionarLinha(trailerLote.getLinha()));

				break;

			default:
				// Banks without a CNAB 240 case get null back. try-with-resources still closes the
				// writer, and the temp file is neither copied nor deleted.
				return null;
			}

			// File-level count: the lot count of 2n + 2 plus the file header and file trailer.
			// Example: 3 movements without R end with numeroRegistro 7, so the value passed is 10.
			TrailerArquivoCNAB240 trailerArquivo = new TrailerArquivoCNAB240(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro + 3), quantidadeContasConciliacao);
			writer.write(adicionarLinha(trailerArquivo.getLinha()));
		}

		File arquivoRemessa = null; //Apenas inicializar a variavel como null

		// The generic timestamped name is used whenever no sequence is given, or the bank is
		// neither Sicredi nor Bradesco; so sequenciaSicredi also drives the Bradesco name, and
		// other banks ignore it.
		if (sequenciaSicredi == null || (!banco.equals(BancosEnum.SICREDI) && !banco.equals(BancosEnum.BRADESCO))) {
			arquivoRemessa = new File(tmpDir, new StringBuilder(REMESSA).append(formatter.format(new Date())).append(" .REM").toString());
		} else {

			// Sicredi name: the agreement number, or the account number when the agreement is
			// null, left-padded with zeros to 5, then the month code from SicrediMesEnum and the
			// two-digit day. The extension is .CRM for sequence 1 and .RM followed by the number
			// otherwise, so sequence 3 ends in .RM3.
			if (banco.equals(BancosEnum.SICREDI)) {
				// essa logica deve ser usada para todos os arquivos do Sicredi
				arquivoRemessa = new File(tmpDir, FormatterHelper.preencherZeroEsquerda((empresa.getConvenioBanco() != null ? empresa.getConvenioBanco() : empresa.getNumeroConta()), 5) + SicrediMesEnum.codigoMes(new Date()).getCodigo() + formatterDia.format(new Date())
						+ (sequenciaSicredi == 1 ? ".CRM" : new StringBuilder(".RM").append(sequenciaSicredi).toString()));
			}

			// Bradesco name: CB, the day and month from FormatterHelper.dateToStringDDMM, then the
			// sequence zero-padded to 2 and .REM, so sequence 7 contributes 07.
			if (banco.equals(BancosEnum.BRADESCO)) {
				arquivoRemessa = new File(tmpDir, new StringBuilder("CB").append(FormatterHelper.dateToStringDDMM(new Date())).append(FormatterHelper.preencherZeroEsquerda(sequenciaSicredi.toString(), 2)).append(".REM").toString());
			}

		}

		// Copies the closed temp file byte for byte into the final file, creating it or truncating
		// an existing file of the same name.
		try (FileChannel src = new FileInputStream(fileTemp).getChannel();
				FileChannel dest = new FileOutputStream(arquivoRemessa).getChannel();) {

			dest.transferFrom(src, 0, src.size());
			// The temp file is removed right away if possible, and deleteOnExit registered just
			// before serves as a fallback when that delete fails, for example while the source
			// channel is still open on systems that lock open files.
			fileTemp.deleteOnExit();

			if (fileTemp.delete()) {
				log.info("Arquivo temporÃ¡rio deletado com sucesso!");
			}

			return arquivoRemessa;
		} catch (IOException e) {
			log.error("Erro ao gerar o arquivo de remessa padrÃ£o CNAB240", e);
			// The exception is rethrown after logging, so callers get no File on a failed copy.
			throw e;
		}
	}

	/**
	 * Writes a flat CNAB 400 file with no lots: one header, one detail per movement (Itaú may add
	 * a fine record after a detail), and one trailer. Each record's sequence number equals its
	 * position in the file, starting at 1 for the header. Naming, copying, temp-file cleanup and
	 * error handling follow the same steps as the CNAB 240 builder, with an Itaú-specific default
	 * name.
	 */
	private File gerarArquivoRemessaCNAB400(String numeroRemessaRetorno, BancosEnum banco, Empresa empresa, Arquivo arquivo, List<Movimentacao> movimentos, Cobranca cobranca, Integer sequenciaSicredi) throws IOException, FileNotFoundException {
		Format formatter = new SimpleDateFormat("yyyy-MM-dd  HH-mm-ss");
		Format formatterDia = new SimpleDateFormat("dd");

		String tmpDir = System.getProperty("java.io.tmpdir");
		File fileTemp = File.createTempFile(new StringBuilder(REMESSA).append(formatter.format(new Date())).append(" - ").append(System.currentTimeMillis()).toString() , ".tmp");

		// Kept at 1 only to feed the detail and trailer constructors, since this layout has no lot
		// structure of its own.
		int numeroLoteServico = 1;
		int numeroRegistro = 1;

		try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileTemp)));) {
			switch (BancosEnum.findByCodigo(banco.getCodigoBanco())) {
			case BANCO_DO_BRASIL:
				log.info("Gerarando o arquivo de remessa (CNAB400) do Bando do Brasil");

				HeaderCNAB400 headerArquivo = new HeaderBancoDoBrasilCNAB400(banco, empresa, arquivo, numeroRemessaRetorno);
				writer.write(adicionarLinha(headerArquivo.getLinha()));
				// The header takes sequence 1 implicitly, so the counter is advanced to 2 before
				// the first detail is built.
				numeroRegistro++;

				for (Movimentacao m : movimentos) {
					DetalheCNAB400 detalheSegmento = new DetalheBancoDoBrasilCNAB400(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m, empresa, cobranca);					
					writer.write(adicionarLinha(detalheSegmento.getLinha()));
					numeroRegistro++;
				}

				// The trailer's number is its own position in the file. Example: 2 movements give
				// header 1, details 2 and 3, and the trailer receives 4.
				TrailerLoteCNAB400 trailerLote = new TrailerBancoDoBrasilCNAB400(banco, empresa, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro));
				writer.write(adicionarLinha(trailerLote.getLinha()));

				break;
			case NORDESTE:
				log.info("Gerarando o arquivo de remessa (CNAB400) do Banco do Nordeste");

				headerArquivo = new HeaderNordesteCNAB400(banco, empresa, arquivo, numeroRemessaRetorno);
				writer.write(adicionarLinha(headerArquivo.getLinha()));
				numeroRegistro++;

				for (Movimentacao m : movimentos) {
					DetalheCNAB400 detalheSegmento = new DetalheNordesteCNAB400(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m, empresa, cobranca);					
					writer.write(adicionarLinha(detalheSegmento.getLinha()));
					numeroRegistro++;
				}

				// Same numbering as the other banks: n movements leave numeroRegistro at n + 2,
				// which is the trailer's position.
				trailerLote = new TrailerNordesteCNAB400(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro));
				writer.write(adicionarLinha(trailerLote.getLinha()));

				break;
			case ITAU:
				log.info("Gerarando o arquivo de remessa (CNAB400) do Itaú");

				headerArquivo = new HeaderItauCNAB400(banco, empresa, arquivo, numeroRemessaRetorno);
				writer.write(adicionarLinha(headerArquivo.getLinha()));
				numeroRegistro++;

				for (Movimentacao m : movimentos) {
					DetalheCNAB400 detalheSegmento = new DetalheItauCNAB400(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m, empresa, cobranca);					
					writer.write(adicionarLinha(detalheSegmento.getLinha()));
					numeroRegistro++;

					if (m.getMulta() != null) { //Tem multa, colocar um registro a mais para multa na linha abaixo do detalhe
						// The fine record uses its own sequence number right after its detail, so
						// it is also counted in the trailer value. Example: 2 movements with a
						// fine on the first give 1 header, 2 detail, 3 fine, 4 detail and trailer
						// 5.
						detalheSegmento = new DetalheMultaItauCNAB400(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m, empresa, cobranca);					
						writer.write(adicionarLinha(detalheSegmento.getLinha()));
						numeroRegistro++;	
					}
				}

				trailerLote = new TrailerItauCNAB400(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro));
				writer.write(adicionarLinha(trailerLote.getLinha()));

				break;
			case SICREDI:
				log.info("Gerarando o arquivo de remessa (CNAB400) do Sicredi");

				headerArquivo = new HeaderSicrediCNAB400(banco, empresa, arquivo, numeroRemessaRetorno);
				writer.write(adicionarLinha(headerArquivo.getLinha()));
				numeroRegistro++;

				for (Movimentacao m : movimentos) {
					DetalheCNAB400 detalheSegmento = new DetalheSicrediCNAB400(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m, empresa, cobranca);					
					writer.write(adicionarLinha(detalheSegmento.getLinha()));
					numeroRegistro++;

				}

				// The Sicredi trailer also receives the Empresa, which the Nordeste, Itaú,
				// Bradesco and Safra trailers do not.
				trailerLote = new TrailerSicrediCNAB400(banco, empresa, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro));
				writer.write(adicionarLinha(trailerLote.getLinha()));

				break;
			case SICOOB:

				// banco nao implementado
				log.warn("Não implementado a exportação de arquivo de remessa CNAB 400 para o Sicoob");

				break;
			case BRADESCO:
				log.info("Gerarando o arquivo de remessa (CNAB400) do Bradesco");

				headerArquivo = new HeaderBradescoCNAB400(banco, empresa, arquivo, numeroRemessaRetorno);
				writer.write(adicionarLinha(headerArquivo.getLinha()));
				numeroRegistro++;

				for (Movimentacao m : movimentos) {
					DetalheCNAB400 detalheSegmento = new DetalheBradescoCNAB400(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m, empresa, cobranca);					
					writer.write(adicionarLinha(detalheSegmento.getLinha()));
					numeroRegistro++;

				}

				trailerLote = new TrailerBradescoCNAB400(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro));
				writer.write(adicionarLinha(trailerLote.getLinha()));

				break;
			case SAFRA:
				log.info("Gerarando o arquivo de remessa (CNAB400) do Safra");

				headerArquivo = new HeaderSafraCNAB400(banco, empresa, arquivo, numeroRemessaRetorno);
				writer.write(adicionarLinha(headerArquivo.getLinha()));
				numeroRegistro++;

				// Safra totals the face values of the details and passes the total, the remittance
				// number and the movement count to its trailer; the remittance number also goes
				// into each detail.
				BigDecimal valorTotal = BigDecimal.ZERO;

				for (Movimentacao m : movimentos) {
					DetalheCNAB400 detalheSegmento = new DetalheSafraCNAB400(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), m, empresa, cobranca, numeroRemessaRetorno);					
					writer.write(adicionarLinha(detalheSegmento.getLinha()));
					valorTotal = valorTotal.add(m.getValorTitulo());
					numeroRegistro++;
				}

				trailerLote = new TrailerSafraCNAB400(banco, String.valueOf(numeroLoteServico), String.valueOf(numeroRegistro), valorTotal, numeroRemessaRetorno, movimentos.size());
				writer.write(adicionarLinha(trailerLote.getLinha()));

				break;

			default:
				// Banks without a CNAB 400 case get null back, and the closed temp file is not
				// copied or deleted.
				return null;
			}

		}

		File arquivoRemessa = null; //Apenas inicializar a variavel como null

		// The naming choice matches the CNAB 240 builder, except that Itaú without a Sicredi or
		// Bradesco sequence gets a name built from FormatterHelper.dateToString plus .REM.
		if (sequenciaSicredi == null || (!banco.equals(BancosEnum.SICREDI) && !banco.equals(BancosEnum.BRADESCO))) {

			if (banco.equals(BancosEnum.ITAU)) {
				arquivoRemessa = new File(tmpDir, new StringBuilder(String.valueOf(FormatterHelper.dateToString(new Date()))).append(".REM").toString());

			} else {
				arquivoRemessa = new File(tmpDir, new StringBuilder(REMESSA).append(formatter.format(new Date())).append(" .REM").toString());
			}

		} else {

			// The Sicredi CNAB 400 name is built the same way as in CNAB 240, but it uses only the
			// agreement number and has no fallback to the account number.
			if (banco.equals(BancosEnum.SICREDI)) {
				// essa logica deve ser usada para todos os arquivos do Sicredi
				arquivoRemessa = new File(tmpDir, FormatterHelper.preencherZeroEsquerda(empresa.getConvenioBanco(), 5) + SicrediMesEnum.codigoMes(new Date()).getCodigo() + formatterDia.format(new Date())
						+ (sequenciaSicredi == 1 ? ".CRM" : new StringBuilder(".RM").append(sequenciaSicredi).toString()));
			}

			// The Bradesco name is CB, day and month, the sequence zero-padded to 2, then .REM, as
			// in CNAB 240.
			if (banco.equals(BancosEnum.BRADESCO)) {
				arquivoRemessa = new File(tmpDir, new StringBuilder("CB").append(FormatterHelper.dateToStringDDMM(new Date())).append(FormatterHelper.preencherZeroEsquerda(sequenciaSicredi.toString(), 2)).append(".REM").toString());
			}

		}

		try (FileChannel src = new FileInputStream(fileTemp).getChannel();
				FileChannel dest = new FileOutputStream(arquivoRemessa).getChannel();) {

			dest.transferFrom(src, 0, src.size());
			// As in the CNAB 240 builder, deleteOnExit backs up the immediate delete when the temp
			// file cannot be removed while it is still open.
			fileTemp.deleteOnExit();

			if (fileTemp.delete()) {
				log.info("Arquivo temporário deletado com sucesso!");
			}

			return arquivoRemessa;
		} catch (IOException e) {
			log.error("Erro ao gerar o arquivo de remessa padrão CNAB240", e);
			throw e;
		}
	}

	/**
	 * Reads every given file and returns only the liquidated return entries, flattened in file
	 * order and then record order. An empty argument list gives an empty list. A file with no
	 * tokens adds nothing, and a file whose reader returns null for an unrecognised bank is
	 * skipped. An IOException or ParseException stops the whole call, so later files are not read.
	 */
	@Override
	public List<BoletoRetorno> lerArquivosLiquidados(File... arquivo) throws ParseException, IOException {
		List<ArquivoRetorno> arquivosRetorno = Lists.newArrayList();

		for (File arquivoTemp : arquivo) {

			// This Scanner uses the detected charset only to detect the layout. The
			// readers below open the file again with the detected charset.
			try (Scanner input = new Scanner(arquivoTemp, FileHelper.detectCharset(arquivoTemp.getAbsolutePath()));) {

				if (input.hasNext()) {
					String primeiraLinha = input.nextLine();

					// The layout is chosen only by whether the first line is exactly 240
					// characters long. Any other length, not just 400, is sent to the CNAB 400
					// reader.
					if (primeiraLinha.length() == 240) {
						arquivosRetorno.add(lerArquivoRetorno240(arquivoTemp));
					} else {
						arquivosRetorno.add(lerArquivoRetorno400(arquivoTemp));
					}
				}

			}

		}

		List<BoletoRetorno> listaMovimentos = Lists.newArrayList();

		// Skips the null results that the readers return for banks they do not handle, so one such
		// file does not stop the others from being gathered.
		for (ArquivoRetorno ar : arquivosRetorno) {
			if (ar == null) {
				continue;
			}
			for (BoletoRetorno br : ar.getMovimentosLiquidados()) {
				listaMovimentos.add(br);
			}
		}

		return listaMovimentos;
	}

	/**
	 * Same layout detection as lerArquivosLiquidados, but it returns the whole ArquivoRetorno with
	 * both lists. It returns null when the file has no tokens or the matching reader does not
	 * handle the bank.
	 */
	@Override
	public ArquivoRetorno lerArquivoRetorno(File arquivo) throws ParseException, IOException {
		ArquivoRetorno arquivoLido = null;

		try (Scanner input = new Scanner(arquivo, FileHelper.detectCharset(arquivo.getAbsolutePath()));) {
			if (input.hasNext()) {
				String primeiraLinha = input.nextLine();
				if (primeiraLinha.length() == 240) {
					log.info("Lendo arquivo de retorno, no layout CNAB 240");
					arquivoLido = lerArquivoRetorno240(arquivo);
				} else {
					log.info("Lendo arquivo de retorno, no layout CNAB 400");
					arquivoLido = lerArquivoRetorno400(arquivo);
				}
			}
		} catch (IOException e) {
			// Only the message is logged, with no stack trace, before the exception goes on to the
			// caller.
			log.error(new StringBuilder("Ocorreu um erro ao ler o arquivo de retorno: ").append(e.getMessage()).toString());
			throw e;
		}

		return arquivoLido;
	}

	/**
	 * Reads a CNAB 240 return line by line. The file header fills the dates, sequence, layout and
	 * an Empresa. Detail lines are dispatched by the bank code in each line's first three
	 * characters; segment T starts an entry and the following segment U completes it. Entries are
	 * sorted into liquidated or rejected by a bank-specific rule. Any other record type is
	 * ignored. A detail line from a bank without a case makes the whole method return null.
	 */
	private ArquivoRetorno lerArquivoRetorno240(File arquivo) throws ParseException, IOException {
		ArquivoRetorno arquivoRetorno = new ArquivoRetorno();
		List<BoletoRetorno> movimentosLiquidados = Lists.newArrayList();
		List<BoletoRetorno> movimentosRejeitados = Lists.newArrayList();

		// Holds the most recent segment T across loop iterations, so each segment U is combined
		// with the T read just before it. A U with no earlier T is combined with this empty
		// initial object.
		BoletoRetorno boleto = new BoletoRetorno();

		try (Scanner input = new Scanner(arquivo, FileHelper.detectCharset(arquivo.getAbsolutePath()));) {

			while (input.hasNextLine()) {

				String linha = input.nextLine();
				// Zero-based, end-exclusive positions: bank code in columns 1 to 3, record type in
				// column 8, segment code in column 14. Every line, including any blank line, must
				// therefore have at least 14 characters or substring throws.
				String banco = linha.substring(0, 3);
				String registroLote = linha.substring(7, 8);
				String codigoSegmento = linha.substring(13, 14);

				// Header Arquivo
				if (registroLote.equals(TipoRegistroControleEnum.HEADER_DE_ARQUIVO.getCodigo())) {
					// Header fields: generation date as DDMMAAAA in columns 144 to 151, file
					// sequence in 158 to 163 and layout version in 164 to 166.
					arquivoRetorno.setDataGeracao(FormatterHelper.stringToDateDDMMAAAA(linha.substring(143, 151)));
					arquivoRetorno.setNumeroSequencialArquivo(linha.substring(157, 163));
					arquivoRetorno.setLayoutArquivo(linha.substring(163, 166));

					Empresa empresa = new Empresa();
					// The company's registration, agreement, agency, account and check digits are
					// read straight from columns 18 to 72 of the file header, with no trimming.
					empresa.setTipoInscricao(TipoInscricaoEmpresaEnum.findByCodigo(linha.substring(17, 18)));
					empresa.setNumeroInscricao(linha.substring(18, 32));
					empresa.setNomeEmpresa(linha.substring(72, 102));
					empresa.setConvenioBanco(linha.substring(32, 52));
					empresa.setNumeroAgencia(linha.substring(52, 57));
					empresa.setDvAgencia(linha.substring(57, 58));
					empresa.setNumeroConta(linha.substring(58, 70));
					empresa.setDvConta(linha.substring(70, 71));
					empresa.setDvContaAgencia(linha.substring(71, 72));

					arquivoRetorno.setEmrpesa(empresa);
				}

				//RETORNO240 - Detalhe
				else if (registroLote.equals(TipoRegistroControleEnum.DETALHE240.getCodigo())) {

					// The bank comes from each detail line itself, not from the file header, so a
					// file's lines are dispatched one by one.
					switch (BancosEnum.findByCodigo(banco)) {

					case BANCO_DO_BRASIL:
						// Banco do Brasil, Caixa, Bradesco, Cresol, Santander and Sicredi count an
						// entry as liquidated only when the U parser sets the liquidated status;
						// any other status, including null, goes to rejected.
						if (codigoSegmento.equals("T")) { //s2T
							boleto = new SegmentoTCNAB240().leituraLinha(linha);
						} else if (codigoSegmento.equals("U")) { //s2U pertence ao lote-s do S2T
							BoletoRetorno br = new SegmentoUCNAB240().leituraLinha(linha, boleto);
							if (SituacaoBoletoEnum.BOLETO_LIQUIDADO.equals(br.getSituacaoBoleto())) {
								movimentosLiquidados.add(br);
							} else {
								movimentosRejeitados.add(br);
							}
						}
						break;
					case CAIXA_ECONOMICA_FEDERAL:
						if (codigoSegmento.equals("T")) { //s2T
							boleto = new SegmentoTCNAB240().leituraLinha(linha);
						} else if (codigoSegmento.equals("U")) { //s2U pertence ao S2T
							BoletoRetorno br = new SegmentoUCNAB240().leituraLinha(linha, boleto);
							if (SituacaoBoletoEnum.BOLETO_LIQUIDADO.equals(br.getSituacaoBoleto())) {
								movimentosLiquidados.add(br);
							} else {
								movimentosRejeitados.add(br);
							}
						}
						break;
					case BRADESCO:
						if (codigoSegmento.equals("T")) { //s2T
							boleto = new SegmentoTCNAB240().leituraLinha(linha);
						} else if (codigoSegmento.equals("U")) { //s2U pertence ao lote-s do S2T
							BoletoRetorno br = new SegmentoUCNAB240().leituraLinha(linha, boleto);
							if (SituacaoBoletoEnum.BOLETO_LIQUIDADO.equals(br.getSituacaoBoleto())) {
								movimentosLiquidados.add(br);
							} else {
								movimentosRejeitados.add(br);
							}
						}
						break;
					case BANRISUL:
						if (codigoSegmento.equals("T")) { //s2T
							boleto = new SegmentoTCNAB240().leituraLinha(linha);
						} else if (codigoSegmento.equals("U")) { //s2U pertence ao lote-s do S2T
							BoletoRetorno br = new SegmentoUCNAB240().leituraLinha(linha, boleto);
							if (SituacaoBoletoEnum.BOLETO_LIQUIDADO.equals(br.getSituacaoBoleto())) {
								movimentosLiquidados.add(br);
							} else {
								// A Banrisul entry whose return code is the tariff-debit code goes
								// into neither list, so it is left out of both counts. Any other
								// non-liquidated Banrisul entry is rejected.
								if (br.getCodigoMovimentoRetorno().getCodigo().equals(CodigoMovimentacaoRetornoBanrisulCNAB240Enum.DEBITO_DE_TARIFAS_CUSTO.getCodigo())) {
									// debito de tarifas nao entra como rejeitado
								} else {
									movimentosRejeitados.add(br);
								}
							}
						}
						break;
					case CRESOL:
						if (codigoSegmento.equals("T")) { //s2T
							boleto = new SegmentoTCNAB240().leituraLinha(linha);
						} else if (codigoSegmento.equals("U")) { //s2U pertence ao lote-s do S2T
							BoletoRetorno br = new SegmentoUCNAB240().leituraLinha(linha, boleto);
							if (SituacaoBoletoEnum.BOLETO_LIQUIDADO.equals(br.getSituacaoBoleto())) {
								movimentosLiquidados.add(br);
							} else {
								movimentosRejeitados.add(br);
							}
						}
						break;
					case ITAU:
						if (codigoSegmento.equals("T")) { //s2T
							boleto = new SegmentoTCNAB240().leituraLinha(linha);
						} else if (codigoSegmento.equals("U")) { //s2U pertence ao lote-s do S2T
							BoletoRetorno br = new SegmentoUCNAB240().leituraLinha(linha, boleto);
							// Itaú is judged by the return movement code rather than by status:
							// liquidation and liquidation after write-off both count as
							// liquidated, while a null code or any other code is rejected.
							if (br.getCodigoMovimentoRetorno() != null && (br.getCodigoMovimentoRetorno().getCodigo().equals(CodigoMovimentacaoRetornoCNAB240Enum.LIQUIDACAO_APOS_BAIXA_OU_LIQUIDACAO_TITULO_NAO_REGISTRADO.getCodigo())
									|| br.getCodigoMovimentoRetorno().getCodigo().equals(CodigoMovimentacaoRetornoCNAB240Enum.LIQUIDACAO.getCodigo()))) {
								movimentosLiquidados.add(br);
							} else {
								movimentosRejeitados.add(br);
							}
						}
						break;
					case SANTANDER:
						if (codigoSegmento.equals("T")) { //s2T
							// Santander reads segment T with its own parser but uses the common
							// segment U parser and the status rule.
							boleto = new SegmentoTSantanderCNAB240().leituraLinha(linha);
						} else if (codigoSegmento.equals("U")) { //s2U pertence ao lote-s do S2T
							BoletoRetorno br = new SegmentoUCNAB240().leituraLinha(linha, boleto);
							if (SituacaoBoletoEnum.BOLETO_LIQUIDADO.equals(br.getSituacaoBoleto())) {
								movimentosLiquidados.add(br);
							} else {
								movimentosRejeitados.add(br);
							}
						}
						break;
					case SICOOB:
						if (codigoSegmento.equals("T")) { //s2T
							boleto = new SegmentoTSicoobCNAB240().leituraLinha(linha);
						} else if (codigoSegmento.equals("U")) { //s2U pertence ao lote-s do S2T
							BoletoRetorno br = new SegmentoUCNAB240().leituraLinha(linha, boleto);
							// Sicoob counts only the plain liquidation code as liquidated; every
							// other code, including liquidation after write-off, goes to rejected.
							if (br.getCodigoMovimentoRetorno() != null && br.getCodigoMovimentoRetorno().getCodigo().equals(CodigoMovimentacaoRetornoCNAB240Enum.LIQUIDACAO.getCodigo())) {
								movimentosLiquidados.add(br);
							} else {
								movimentosRejeitados.add(br);
							}
						}
						break;
					case SICREDI:
						if (codigoSegmento.equals("T")) { //s2T
							boleto = new SegmentoTCNAB240().leituraLinha(linha);
						} else if (codigoSegmento.equals("U")) { //s2U pertence ao lote-s do S2T
							BoletoRetorno br = new SegmentoUCNAB240().leituraLinha(linha, boleto);
							if (SituacaoBoletoEnum.BOLETO_LIQUIDADO.equals(br.getSituacaoBoleto())) {
								movimentosLiquidados.add(br);
							} else {
								movimentosRejeitados.add(br);
							}
						}
						break;
					default:
						// An unhandled bank ends the read at once with null, and every entry
						// parsed so far is dropped.
						return null;
					}
				}
			}

		} catch (IOException e) {
			log.error("Ocorreu um erro ao ler o arquivo de retorno CNAB 240", e);
			throw e;
		}

		// Both lists are attached only after the whole file has been read, so an exception
		// mid-file yields no partial ArquivoRetorno.
		arquivoRetorno.setMovimentosLiquidados(movimentosLiquidados);
		arquivoRetorno.setMovimentosRejeitados(movimentosRejeitados);

		log.info(new StringBuilder("Quantidade de boletos liquidados: ").append(movimentosLiquidados.size()).toString());
		log.info(new StringBuilder("Quantidade de boletos rejeitados: ").append(movimentosRejeitados.size()).toString());

		return arquivoRetorno;
	}

	/**
	 * Reads a CNAB 400 return line by line. The header record gives the bank code, kept for all
	 * later lines, and fills an Empresa from the few fields this layout carries. Each line that
	 * the bank's detail rule accepts is parsed by that bank's static parser, given the bank if the
	 * parser left it unset, and sorted by status. A detail line from an unhandled bank makes the
	 * method return null.
	 */
	private ArquivoRetorno lerArquivoRetorno400(File arquivo) throws ParseException, IOException {
		ArquivoRetorno arquivoRetorno = new ArquivoRetorno();
		List<BoletoRetorno> movimentosLiquidados = Lists.newArrayList();
		List<BoletoRetorno> movimentosRejeitados = Lists.newArrayList();
		BoletoRetorno boleto = new BoletoRetorno();

		// Stays null until the header is read, so the header must come first for later lines to be
		// recognised as details of the right bank.
		String banco = null;

		try (Scanner input = new Scanner(arquivo, FileHelper.detectCharset(arquivo.getAbsolutePath()));) {

			while (input.hasNextLine()) {

				String linha = input.nextLine();
				// In this layout the record type is the first character of the line, and every
				// line must have at least one character.
				String registroLote = linha.substring(0, 1);

				// Header Arquivo
				if (registroLote.equals(TipoRegistroControleEnum.HEADER_DE_ARQUIVO.getCodigo())) {
					// Bank code from columns 77 to 79 of the header; the generation date as DDMMAA
					// is in 95 to 100, the sequence in 111 to 117 and the layout in 390 to 394.
					banco = linha.substring(76, 79);

					arquivoRetorno.setDataGeracao(FormatterHelper.stringToDateDDMMAA(linha.substring(94, 100)));
					arquivoRetorno.setNumeroSequencialArquivo(linha.substring(110, 117));
					arquivoRetorno.setLayoutArquivo(linha.substring(389, 394));

					Empresa empresa = new Empresa();
					// Registration type is always set from code 2. Name, agency and check digits
					// are left null, and both the agreement number and the account number get the
					// same columns 27 to 31.
					empresa.setTipoInscricao(TipoInscricaoEmpresaEnum.findByCodigo("2"));
					empresa.setNumeroInscricao(linha.substring(31, 45));
					empresa.setNomeEmpresa(null);
					empresa.setConvenioBanco(linha.substring(26, 31));
					empresa.setNumeroAgencia(null);
					empresa.setDvAgencia(null);
					empresa.setNumeroConta(linha.substring(26, 31));
					empresa.setDvConta(null);
					empresa.setDvContaAgencia(null);

					arquivoRetorno.setEmrpesa(empresa);
				}

				else if (TipoRegistroControleEnum.isSeguintoAtualDetalhe(registroLote, BancosEnum.findByCodigo(banco))) {

					// The constant is looked up again from the header's bank code for each detail
					// line; the same code also picks the detail rule in the condition above.
					switch (BancosEnum.findByCodigo(banco)) {

					case BANCO_DO_BRASIL:
						boleto = DetalheBancoDoBrasilCNAB400.leituraLinhaCNAB400(linha);
						atribuirBancoSeAusente(boleto, banco);
						// An entry counts as liquidated only when its status is set and equals the
						// liquidated status; a null status sends it to rejected. Itaú, Sicredi,
						// Nordeste and Bradesco follow the same rule.
						if (boleto.getSituacaoBoleto() != null && boleto.getSituacaoBoleto().equals(SituacaoBoletoEnum.BOLETO_LIQUIDADO)) {
							movimentosLiquidados.add(boleto);
						} else {
							movimentosRejeitados.add(boleto);
						}
						break;
					case ITAU:
						boleto = DetalheItauCNAB400.leituraLinhaCNAB400(linha);
						atribuirBancoSeAusente(boleto, banco);
						if (boleto.getSituacaoBoleto() != null && boleto.getSituacaoBoleto().equals(SituacaoBoletoEnum.BOLETO_LIQUIDADO)) {
							movimentosLiquidados.add(boleto);
						} else {
							movimentosRejeitados.add(boleto);
						}
						break;
					case SANTANDER:
						log.info("Não implementado a leitura do arquivo de retorno do Santander, para o padrão CNAB 400");
						break;
					case SICOOB:
						log.warn("Não implementado a leitura do arquivo de retorno do Sicoob, para o padrão CNAB 400");
						break;
					case SICREDI:
						boleto = DetalheSicrediCNAB400.leituraLinhaCNAB400(linha);
						atribuirBancoSeAusente(boleto, banco);
						if (boleto.getSituacaoBoleto() != null && boleto.getSituacaoBoleto().equals(SituacaoBoletoEnum.BOLETO_LIQUIDADO)) {
							movimentosLiquidados.add(boleto);
						} else {
							movimentosRejeitados.add(boleto);
						}
						break;
					case NORDESTE:
						boleto = DetalheNordesteCNAB400.leituraLinhaCNAB400(linha);
						atribuirBancoSeAusente(boleto, banco);
						if (boleto.getSituacaoBoleto() != null && boleto.getSituacaoBoleto().equals(SituacaoBoletoEnum.BOLETO_LIQUIDADO)) {
							movimentosLiquidados.add(boleto);
						} else {
							movimentosRejeitados.add(boleto);
						}
						break;
					case BRADESCO:
						boleto = DetalheBradescoCNAB400.leituraLinhaCNAB400(linha);
						atribuirBancoSeAusente(boleto, banco);
						if (boleto.getSituacaoBoleto() != null && boleto.getSituacaoBoleto().equals(SituacaoBoletoEnum.BOLETO_LIQUIDADO)) {
							movimentosLiquidados.add(boleto);
						} else {
							movimentosRejeitados.add(boleto);
						}
						break;
					default:
						// A bank without a CNAB 400 case ends the read with null, discarding what
						// was parsed.
						return null;
					}
				}
			}

		} catch (IOException e) {
			log.error("Ocorreu um erro ler o arquivo de retorno CNAB 400", e);
			throw e;
		}

		// Lists are attached only once the file has been read to the end, as in the CNAB 240
		// reader.
		arquivoRetorno.setMovimentosLiquidados(movimentosLiquidados);
		arquivoRetorno.setMovimentosRejeitados(movimentosRejeitados);

		log.info(new StringBuilder("Quantidade de boletos liquidados: ").append(movimentosLiquidados.size()).toString());
		log.info(new StringBuilder("Quantidade de boletos rejeitados: ").append(movimentosRejeitados.size()).toString());

		return arquivoRetorno;
	}

	/**
	 * 
	 * Atribui o banco no boleto-retorno caso ele esteja ausente.
	 *                                                     
	 * @param boleto Boleto-Retorno que podera conter o banco
	 * @param codigoBanco Codigo do banco para atribuir
	 * 
	 */
	private void atribuirBancoSeAusente(BoletoRetorno boleto, String codigoBanco) {
		// A bank already set by the parser is kept, so only entries the parser left without one
		// are filled.
		if (boleto == null || boleto.getBanco() != null) {
			return;
		}
		// A missing or empty code, for example when no header line came before the details, leaves
		// the entry unchanged.
		if (codigoBanco == null || codigoBanco.isEmpty()) {
			return;
		}
		BancosEnum bancoEnum = BancosEnum.findByCodigo(codigoBanco);
		// The lookup can return null for an unknown code, and in that case the entry keeps its
		// null bank rather than getting a wrong one.
		if (bancoEnum != null) {
			boleto.setBanco(bancoEnum);
		}
	}

	@Override
	public JasperPrint relatorioStatusArquivoJasper(File arquivo) {
		return null;
	}

	@Override
	public File relatorioStatusArquivo(File arquivo) {
		return null;
	}
}
