package br.com.velvonor.remessaRetorno.bancos.CNAB240;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.common.Arquivo;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.enums.TipoRegistroControleEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the file header record of a CNAB240 file by appending fixed-width fields in layout order;
 * subclasses supply the bank-specific pieces.
 */
public abstract class HeaderArquivoCNAB240 {

	protected BancosEnum banco;

	protected Empresa empresa;

	protected Arquivo arquivo;

	public HeaderArquivoCNAB240(BancosEnum banco, Empresa empresa,
	        Arquivo arquivo) {
		this.banco = banco;
		this.empresa = empresa;
		this.arquivo = arquivo;
	}

	/**
	 * Controle do header de arquivo: código do banco, lote 0000 e tipo de
	 * registro
	 */
	public String getControle() {

		// Bank code, then lot "0000" and the header record type; the file header always uses lot
		// zero, unlike the lot and detail records.
		final StringBuilder sb = new StringBuilder();

		sb.append(this.banco.getCodigoBanco()); // Código do banco
		sb.append("0000"); // Código do lote

		sb.append(TipoRegistroControleEnum.HEADER_DE_ARQUIVO.getCodigo()); // Tipo de registro

		return sb.toString();
	}

	/**
	 * Returns exactly quantidade spaces, used for blank filler fields; zero gives an empty string.
	 */
	public String getCNAB(int quantidade) {
		return StringUtils.leftPad("", quantidade, ' ');
	}

	/**
	 * Informações da empresa
	 */
	public abstract String getEmpresa();

	/**
	 * Nome do banco
	 */
	public abstract String getNomeBanco();

	/**
	 * Informações do arquivo
	 */
	public abstract String getArquivo();

	/**
	 * Densidade de gravação do arquivo
	 */
	public abstract String getDensidade();

	/**
	 * Uso reservado da empresa
	 */
	public abstract String getReservadoEmpresa();

	/**
	 * 20A - Uso reservado do banco
	 */
	public String getReservadoBanco() {
		return StringUtils.leftPad("", 20, ' ');
	}

	/**
	 * 20A - Uso reservado da empresa (Padrão)
	 */
	public String getReservadoEmpresaDefault() {
		return StringUtils.leftPad("", 20, ' ');
	}

	/**
	 * Captura a linha formatada conforme padrão CNAB240
	 *
	 * @return String
	 */

	public String getLinha() {

		// Field order is the record layout, so moving any append shifts every later column; each
		// subclass getter must return a value of the exact width.
		final StringBuilder linha = new StringBuilder();
		linha.append(getControle()); // Controle do header de arquivo
		linha.append(getReservado()); // Reservado CNAB
		// Only some parts are normalized; the density and reserved-company values are appended as
		// returned.
		linha.append(FormatterHelper.normalizarString(this.getEmpresa()));
		linha.append(FormatterHelper.normalizarString(this.getNomeBanco()));
		linha.append(getCNAB(10)); // Reservado CNAB
		linha.append(FormatterHelper.normalizarString(this.getArquivo()));
		linha.append(this.getDensidade());
		linha.append(FormatterHelper.normalizarString(this.getReservadoBanco()));
		linha.append(this.getReservadoEmpresa());
		linha.append(complementoFebraban());
		return linha.toString();
	}

	/**
	 * 29 blank positions close the record after the company reserved field.
	 */
	public String complementoFebraban() {
		return getCNAB(29);
	}

	public String getReservado() {
		return getCNAB(9);
	}
}
