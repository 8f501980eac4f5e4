/*
 * Produces the body of a Sicredi CNAB400 trailer: the type code "1", the literal bank code "748",
 * the empresa convenio zero-padded to five digits, then blank filler.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB400.sicredi;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.TrailerLoteCNAB400;
import br.com.velvonor.remessaRetorno.common.Empresa;

public class TrailerSicrediCNAB400 extends TrailerLoteCNAB400{

	public TrailerSicrediCNAB400(BancosEnum banco, Empresa empresa, String numeroLoteServico, String quantidadeRegistros) {
		super(banco, empresa, numeroLoteServico, quantidadeRegistros);
	}
	
	@Override
	protected String getDados() {
		StringBuilder sb = new StringBuilder();
		sb.append("1");
		sb.append("748");
		sb.append(FormatterHelper.preencherZeroEsquerda(this.empresa.getConvenioBanco(), 5));
		// The blanks bring the fragment to 393 characters: 1 + 3 + 5 + 384.
		sb.append(FormatterHelper.espacoDireita("", 384));
		return sb.toString();
	}

}
