/*
 * Builds a Sicredi CNAB 240 payment remittance file for one company and a list of movements, then
 * copies it into the caller's folder. The one batch is written in this order: file header, batch
 * header, an A and a B segment for each movement, batch trailer and file trailer. adicionarLinha
 * ends each line with CR LF. numeroRegistro numbers the segments across the loop and feeds both
 * trailers, and somaValores adds up the payment amounts for the batch trailer. The lines go first
 * to a temporary file, which is copied to a named .REM file in the system temp directory and from
 * there to arquivo.getCaminho().
 */
package br.com.velvonor.pagamentos;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.pagamentos.bancos.TrailerArquivoCNAB240;
import br.com.velvonor.pagamentos.bancos.sicredi.HeaderArquivoSicrediCNAB240;
import br.com.velvonor.pagamentos.bancos.sicredi.HeaderLotePagamentoSicrediCNAB240;
import br.com.velvonor.pagamentos.bancos.sicredi.SegmentoASicrediCNAB240;
import br.com.velvonor.pagamentos.bancos.sicredi.SegmentoBSicrediCNAB240;
import br.com.velvonor.pagamentos.bancos.sicredi.TrailerLoteSicrediCNAB240;
import br.com.velvonor.pagamentos.common.Arquivo;
import br.com.velvonor.pagamentos.common.Empresa;
import br.com.velvonor.pagamentos.common.GeradorArquivoPagamentos;
import br.com.velvonor.pagamentos.common.Movimentacao;
import br.com.velvonor.remessaRetorno.common.enums.SicrediMesEnum;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GeradorArquivoPagamentosAPI implements GeradorArquivoPagamentos {

	/**
	 * Delegates with a null daily sequence, so the generated name ends in 00.REM.
	 */
	public File gerarArquivoPagamento(BancosEnum banco, Empresa empresa, Arquivo arquivo, List<Movimentacao> movimentos) throws IOException {
		return gerarArquivoPagamento(banco, empresa, arquivo, movimentos, null);
	}

	@Override
	public File gerarArquivoPagamento(BancosEnum banco, Empresa empresa, Arquivo arquivo, List<Movimentacao> movimentos, String sequenciaDiaria) throws IOException {


		// Used only in the temporary file prefix; formatterDia supplies the day of month used in
		// the remittance file name.
		Format formatter = new SimpleDateFormat("yyyy-MM-dd  HH-mm-ss");
		Format formatterDia = new SimpleDateFormat("dd");

		String tmpDir = System.getProperty("java.io.tmpdir");
		File fileTemp = File.createTempFile("Pagamento - " + formatter.format(new Date()) + " - " + System.currentTimeMillis(), ".tmp");
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter( new FileOutputStream(fileTemp)));

		int numeroLoteServico = 1;
		int numeroRegistro = 1;

		BigDecimal somaValores = BigDecimal.ZERO;

		try {

		// Only SICREDI writes records; any other bank reaches default and returns null once the
		// finally block has closed the writer, so no .REM file is produced.
		switch (BancosEnum.findByCodigo(banco.getCodigoBanco())) {

			case SICREDI:

				HeaderArquivoSicrediCNAB240 headerArquivo = new HeaderArquivoSicrediCNAB240(banco, empresa, arquivo);
				writer.write(adicionarLinha(headerArquivo.getLinha()));

				// The lot number is passed as text; numeroLoteServico stays 1, so every record in
				// the file belongs to lot 1.
				HeaderLotePagamentoSicrediCNAB240 headerLote = new HeaderLotePagamentoSicrediCNAB240(new StringBuilder().append(numeroLoteServico).toString(), banco, empresa);
				writer.write(adicionarLinha(headerLote.getLinha()));

				// Each movement takes two consecutive numbers, A then B: two movements give
				// segments 1, 2, 3 and 4 and leave numeroRegistro at 5.
				for (Movimentacao movimentacao : movimentos) {

					SegmentoASicrediCNAB240 segmentoA = new SegmentoASicrediCNAB240(banco, new StringBuilder().append(numeroLoteServico).toString(), new StringBuilder().append(numeroRegistro).toString(), movimentacao);
					writer.write(adicionarLinha(segmentoA.getLinha()));
					numeroRegistro++;

					SegmentoBSicrediCNAB240 segmentoB = new SegmentoBSicrediCNAB240(banco, new StringBuilder().append(numeroLoteServico).toString(), new StringBuilder().append(numeroRegistro).toString(), movimentacao);
					writer.write(adicionarLinha(segmentoB.getLinha()));
					numeroRegistro++;

					somaValores = somaValores.add(movimentacao.getCredito().getValorPagamento());
				}

				//REGISTROS DO LOTE: SEGMENTOS + HEADER E TRAILER DE LOTE
				TrailerLoteSicrediCNAB240 trailerLote = new TrailerLoteSicrediCNAB240(banco, new StringBuilder().append(numeroLoteServico).toString(), new StringBuilder().append(numeroRegistro+1).toString(), somaValores);
				// The batch trailer built above receives numeroRegistro + 1, which counts the
				// segments plus the batch header and trailer: two movements give 5 + 1 = 6, and an
				// empty list gives 2.
				writer.write(adicionarLinha(trailerLote.getLinha()));

				//REGISTROS DO ARQUIVO: REGISTROS DO LOTE + HEADER E TRAILER DE ARQUIVO
				TrailerArquivoCNAB240 trailerArquivo = new TrailerArquivoCNAB240(banco,  new StringBuilder().append(numeroLoteServico).toString(),  new StringBuilder().append(numeroRegistro+3).toString(), "");
				// The file trailer adds the file header and trailer to the batch count, hence
				// numeroRegistro + 3 (8 for two movements), with numeroLoteServico as the lot
				// count and an empty reconciliation count.
				writer.write(adicionarLinha(trailerArquivo.getLinha()));

				break;


			default:
				return null;

		  }

		} finally {
			writer.flush();
			writer.close();
		}

		// The name is the company's convenio, the day of month, the SicrediMesEnum month code and
		// then sequenciaDiaria as given, or "00" when it is null, followed by .REM.
		File arquivoRemessa = new File(tmpDir,String.valueOf(empresa.getConvenioBanco()) + formatterDia.format(new Date()) + SicrediMesEnum.codigoMes(new Date()).getCodigo() + (sequenciaDiaria != null ? String.valueOf(sequenciaDiaria) + ".REM" : "00.REM"));

		FileChannel src = new FileInputStream(fileTemp).getChannel();
		FileChannel dest = new FileOutputStream(arquivoRemessa).getChannel();

		dest.transferFrom(src, 0, src.size());
		src.close();
		dest.close();

		// deleteOnExit covers the case where the immediate delete below does not remove the file.
		fileTemp.deleteOnExit();
		fileTemp.delete();

		InputStream input = null;
		OutputStream output = null;

		// The second copy goes into the caller's folder under the same name; missing parent
		// directories are created first.
		File arquivoDestino = new File(arquivo.getCaminho() + "/" + arquivoRemessa.getName());

	 	if(!new File(arquivoDestino.getParent()).exists()) {
			new File(arquivoDestino.getParent()).mkdirs();
		}
		input = new FileInputStream(arquivoRemessa);
		output = new FileOutputStream(arquivoDestino);

		int bytesRead;

		byte[] buf = new byte[1024];

		while ((bytesRead = input.read(buf)) > 0) {
			output.write(buf, 0, bytesRead);
		}

		input.close();
		output.close();

		// Returns the copy in the temp directory, not the one under arquivo.getCaminho().
		return arquivoRemessa;
	}

	/**
	 * Each record is terminated with a CR LF pair.
	 */
	private String adicionarLinha(String linha) {

		linha += "\r";
		linha += "\n";

		return linha;
	}

}
