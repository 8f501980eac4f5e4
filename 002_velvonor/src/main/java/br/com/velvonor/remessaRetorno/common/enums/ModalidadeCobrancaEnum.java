package br.com.velvonor.remessaRetorno.common.enums;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Modalidade de cobrança do convênio, enviada no campo "tipo de cobrança" do detalhe CNAB 400 do
 * Banco do Brasil; a cobrança simples vai com o campo em branco.
 */
public enum ModalidadeCobrancaEnum {

	/**
	 * Simple collection has an empty code, so its field goes out blank.
	 */
	COBRANCA_SIMPLES("", "Cobrança Simples", BancosEnum.BANCO_DO_BRASIL, TipoArquivoCNABEnum.CNAB_400),
	COBRANCA_VINCULADA("02VIN", "Cobrança Vinculada", BancosEnum.BANCO_DO_BRASIL, TipoArquivoCNABEnum.CNAB_400),
	COBRANCA_DESCONTADA("04DSC", "Cobrança Descontada", BancosEnum.BANCO_DO_BRASIL, TipoArquivoCNABEnum.CNAB_400),
	COBRANCA_VENDOR("08VDR", "Cobrança BBVendor", BancosEnum.BANCO_DO_BRASIL, TipoArquivoCNABEnum.CNAB_400);

	private String codigo;
	private String descricao;
	private BancosEnum banco;
	private TipoArquivoCNABEnum tipoArquivo;

	ModalidadeCobrancaEnum(String codigo, String descricao, BancosEnum banco, TipoArquivoCNABEnum tipoArquivo) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.banco = banco;
		this.tipoArquivo = tipoArquivo;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public static List<ModalidadeCobrancaEnum> getListByBanco(BancosEnum banco) {
		List<ModalidadeCobrancaEnum> lista = new ArrayList<ModalidadeCobrancaEnum>();
		for (ModalidadeCobrancaEnum modalidade : values()) {
			// A null banco matches nothing and gives an empty list. Each call builds a new list.
			if (modalidade.banco.equals(banco)) {
				lista.add(modalidade);
			}
		}
		return lista;
	}

	public static boolean isBancoModalidade(BancosEnum banco) {
		return !getListByBanco(banco).isEmpty();
	}

	/**
	 * A modalidade é obrigatória quando o banco a envia no layout escolhido para a remessa.
	 */
	public static boolean isObrigatorioModalidade(BancosEnum banco, TipoArquivoCNABEnum tipoArquivo) {
		// With the current constants, this is true only for BANCO_DO_BRASIL with CNAB_400.
		for (ModalidadeCobrancaEnum modalidade : getListByBanco(banco)) {
			if (modalidade.tipoArquivo.equals(tipoArquivo)) {
				return true;
			}
		}
		return false;
	}

}
