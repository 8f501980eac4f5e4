package br.com.velvonor.remessaRetorno.bancos.CNAB400.itau;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.HeaderCNAB400;
import br.com.velvonor.remessaRetorno.common.Arquivo;
import br.com.velvonor.remessaRetorno.common.Empresa;

import java.util.Date;

/**
 * Header do arquivo de remessa CNAB 400 do Itaú: agência, conta e DAC da empresa nas posições
 * 27-38, o nome nas 47-76 e a data de gravação nas 95-100. O Itaú não leva número de remessa no
 * header, então as posições 101-394 ficam em branco.
 */
public class HeaderItauCNAB400 extends HeaderCNAB400 {

	public HeaderItauCNAB400(BancosEnum banco, Empresa empresa, Arquivo arquivo, String numeroRemessaRetorno) {
		super(banco, empresa, arquivo, numeroRemessaRetorno);
	}

	@Override
	protected String getDadosEmpresa() {
		StringBuilder sb = new StringBuilder();
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 4));
		// Two zeros between agency and account, the same as in the type 1 record.
		sb.append("00");
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 5));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getDvConta(), 1));
		sb.append(FormatterHelper.espacoDireita("", 8));
		// The name is not normalized, only padded or cut to 30.
		sb.append(FormatterHelper.espacoDireita(empresa.getNomeEmpresa(), 30));
		return sb.toString();
	}

	@Override
	protected String getDadosBanco() {
		StringBuilder sb = new StringBuilder();
		sb.append(banco.getCodigoBanco());
		// Fixed bank name, padded to 15.
		sb.append(FormatterHelper.espacoDireita("BANCO ITAU SA", 15));
		return sb.toString();
	}

	@Override
	protected String getDataGravacaoArquivoAndOutros() {
		// The date the file is built, in the JVM default time zone. Building the same file again
		// on another day changes the header.
		return FormatterHelper.parseDateToString(new Date(), "ddMMyy");
	}

	@Override
	protected String getNumeroSequencialArquivo() {
		return FormatterHelper.espacoDireita("", 7);
	}

	@Override
	protected String getExtraInformation() {
		// Together with the 7 blanks before it, this fills the 294 positions 101-394.
		return FormatterHelper.espacoDireita("", 287);
	}

}
