package br.com.velvonor.remessaRetorno.bancos.CNAB240.itau;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.HeaderArquivoCNAB240;
import br.com.velvonor.remessaRetorno.common.Arquivo;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.enums.CodigoArquivoEnum;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * Itaú file header for CNAB 240 remittance; each getter returns a fixed-width slice of the record,
 * so every appended piece must keep its exact width or later fields shift.
 */
public class HeaderArquivoItauCNAB240 extends HeaderArquivoCNAB240 {

	/**
	 * 
	 * <p>Constroi um objeto do tipo <code>HeaderArquivo</code>.</p>
	 * 
	 * @param banco Objeto do banco sacador. Não deve ser <code>Null</code>.
	 *        
	 * @param empresa Objeto com os dados do beneficiário. Não deve ser <code>Null</code>.
	 * 
	 * @param arquivo Objeto com os dados do arquivo.
	 */
	public HeaderArquivoItauCNAB240(BancosEnum banco, Empresa empresa,
			Arquivo arquivo) {
		super(banco, empresa, arquivo);
	}

	@Override
	public String getEmpresa() {
		// Builds the company block: type, 14-digit registration, 20 filler, "0" plus 4-digit
		// agency, agency DV, 7 zeros, 5-digit account, account DV, ag/account DV, 30-char name.
		StringBuilder empresaStr = new StringBuilder();

		// Tipo de inscrição da empresa.
		empresaStr.append(empresa.getTipoInscricao().getCodigo());

		// Número de inscrição da empresa com 14 digitos.
		empresaStr.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroInscricao(),
				14));

		// Código do convênio no banco
		empresaStr.append(getCNAB(20));

		// Agência
		empresaStr.append("0");
		// The literal "0" plus a 4-digit agency gives a 5-position field, e.g. agency "123"
		// becomes "00123".
		empresaStr.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 4));

		// Dígito verificador da agência
		empresaStr.append(getCNAB(1));

		// Completando 12 posições com zeros
		empresaStr.append(FormatterHelper.preencherZeroEsquerda("0", 7));

		// Conta corrente
		empresaStr.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 5));

		// Dígito verificador da conta
		empresaStr.append(getCNAB(1));

		// Dígito verificador da ag/conta
		if (empresa.getDvContaAgencia() == null) {
			// A single space keeps the field one position wide when no DV is set; a non-null DV is
			// assumed to be one character.
			empresaStr.append(" ");
		} else {
			empresaStr.append(empresa.getDvContaAgencia());
		}

		// Nome da empresa
		if (empresa.getNomeEmpresa().length() <= 30) {
			// Names longer than 30 are cut before normalizing; a null name throws here.
			empresaStr.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(empresa
					.getNomeEmpresa()), 30));
		} else {
			empresaStr.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(empresa
					.getNomeEmpresa().substring(0, 30)), 30));
		}

		return empresaStr.toString();
	}

	@Override
	public String getArquivo() {
		StringBuilder arquivoStr = new StringBuilder();

		// Código do arquivo: Remessa.
		arquivoStr.append(CodigoArquivoEnum.REMESSA.getCodigo());

		// Data de geração do arquivo com formato DDMMAAAA.
		// Dia.
		if (arquivo.getDataHoraGeracaoArquvio().get(Calendar.DAY_OF_MONTH) < 10) {
			arquivoStr.append("0");
		}
		arquivoStr.append(arquivo.getDataHoraGeracaoArquvio().get(
				Calendar.DAY_OF_MONTH));

		// Mes.
		if (arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH) < 9) {
			arquivoStr.append("0");
		}
		arquivoStr
				.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH) + 1);

		// Ano.
		arquivoStr.append(arquivo.getDataHoraGeracaoArquvio()
				.get(Calendar.YEAR));

		// Hora de geração do arquivo com formato HHMMSS.
		// Hora.
		if (arquivo.getDataHoraGeracaoArquvio().get(Calendar.HOUR_OF_DAY) < 10) {
			arquivoStr.append("0");
		}
		arquivoStr.append(arquivo.getDataHoraGeracaoArquvio().get(
				Calendar.HOUR_OF_DAY));

		// Minutos.
		if (arquivo.getDataHoraGeracaoArquvio().get(Calendar.MINUTE) < 10) {
			arquivoStr.append("0");
		}
		arquivoStr.append(arquivo.getDataHoraGeracaoArquvio().get(
				Calendar.MINUTE));

		// Segundos.
		if (arquivo.getDataHoraGeracaoArquvio().get(Calendar.SECOND) < 10) {
			arquivoStr.append("0");
		}
		arquivoStr.append(arquivo.getDataHoraGeracaoArquvio().get(
				Calendar.SECOND));

		// Número sequencial do arquivo com seis dígitos.
		arquivoStr.append(FormatterHelper.preencherZeroEsquerda(arquivo.getNumeroSequencial(),
				6));

		// Número da versão do layout do arquivo.
		arquivoStr.append("040");

		// Retorna o objeto <code>StringBuilder</code> convertido para uma String.
		return arquivoStr.toString();
	}

	@Override
	public String getNomeBanco() {
		return FormatterHelper.espacoDireita("BANCO ITAU SA", 30);
	}

	@Override
	public String getDensidade() {
		// Density is sent as five zeros instead of a real value.
		return "00000";
	}

	@Override
	public String getReservadoBanco() {
		// Fifty-four spaces for the bank-reserved area.
		return StringUtils.leftPad("", 54, ' ');
	}

	@Override
	public String getReservadoEmpresa() {
		return "000";
	}

	@Override
	public String complementoFebraban() {
		return getCNAB(12);
	}

}
