package br.com.velvonor.remessaRetorno.bancos.CNAB400.itau;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.TrailerLoteCNAB400;

/**
 * Trailer do arquivo CNAB 400 do Itaú: "9", brancos e o número sequencial do registro.
 */
public class TrailerItauCNAB400 extends TrailerLoteCNAB400 {

	public TrailerItauCNAB400(BancosEnum banco, String numeroLoteServico, String quantidadeRegistros) {
		// No Empresa is passed, since this trailer carries no company data.
		super(banco, null, numeroLoteServico, quantidadeRegistros);
	}

	@Override
	protected String getDados() {
		// 393 blanks after the "9", so this record fills 394 positions like the detail records.
		return FormatterHelper.espacoDireita("", 393);
	}

}
