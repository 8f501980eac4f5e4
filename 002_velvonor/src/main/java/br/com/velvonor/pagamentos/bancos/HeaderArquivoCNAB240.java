/*
 * Abstract base for the CNAB 240 file header record. getLinha joins fixed parts in a set order:
 * the control code (bank code, lot 0000, file-header type), blank fillers of 9, 10 and 29
 * positions, and 20-space bank and company reserved fields. Around these it places the company,
 * bank name, file and density parts that each subclass supplies, then passes the whole text
 * through FormatterHelper.normalizarString.
 */
package br.com.velvonor.pagamentos.bancos;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.pagamentos.common.Arquivo;
import br.com.velvonor.pagamentos.common.Empresa;
import br.com.velvonor.remessaRetorno.common.enums.TipoRegistroControleEnum;

import org.apache.commons.lang3.StringUtils;

public abstract class HeaderArquivoCNAB240 {
	
	protected BancosEnum banco;	
	protected Empresa empresa;
	protected Arquivo arquivo;
	
	public HeaderArquivoCNAB240(BancosEnum banco, Empresa empresa, Arquivo arquivo) {
		this.banco = banco;
		this.empresa = empresa;
		this.arquivo = arquivo;
	}
	
	/**
	 * The lot position is the literal 0000 for the file header.
	 */
	public String getControle() {
		StringBuilder sb = new StringBuilder();
		sb.append(banco.getCodigoBanco());
		sb.append("0000");
		sb.append(TipoRegistroControleEnum.HEADER_DE_ARQUIVO.getCodigo());
		return sb.toString();
	}
	
	public String getCNAB(int tamanho) {
		return StringUtils.leftPad("",tamanho,' ');
	}

	public abstract String getEmpresa();

	public abstract String getNomeBanco();

	public abstract String getArquivo();

	public abstract String getDensidade();
	
	public String getReservadoBanco() {
		return StringUtils.leftPad("",20,' ');
	}

	public String getReservadoEmpresa() {
		return StringUtils.leftPad("",20,' ');
	}

	/**
	 * Field positions follow only from this append order and the widths returned, so any change in
	 * a subclass getter shifts every later field.
	 */
	public String getLinha() {
		StringBuilder sb = new StringBuilder();
		sb.append(getControle());
		sb.append(getCNAB(9));
		sb.append(getEmpresa());
		sb.append(getNomeBanco());
		sb.append(getCNAB(10));
		sb.append(getArquivo());
		sb.append(getDensidade());
		sb.append(getReservadoBanco());
		sb.append(getReservadoEmpresa());
		sb.append(getCNAB(29));
		return FormatterHelper.normalizarString(sb.toString());
	}


}
