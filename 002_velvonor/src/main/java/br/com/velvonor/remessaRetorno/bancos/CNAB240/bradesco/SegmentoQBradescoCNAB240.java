/*
 * Writes the payer and guarantor blocks of a CNAB 240 segment Q record from the Pagador given to
 * the constructor. The guarantor block is always a fixed blank pattern, while the payer block pads
 * each field to its width after normalizing it.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.bradesco;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoQCNAB240;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

public class SegmentoQBradescoCNAB240 extends SegmentoQCNAB240{
	
	
	public SegmentoQBradescoCNAB240(BancosEnum banco,
			String numeroLoteServico, String numeroRegistro,
			Pagador sacado,
			CodigoMovimentacaoRemessaEnum codigoMovimentacao ){
		super(banco, numeroLoteServico, numeroRegistro, sacado, codigoMovimentacao);
	}

	@Override
	public String getSacadoAvalista(){
		StringBuilder sb = new StringBuilder();
		// No guarantor is sent: a "0" inscription type, fifteen zeros and forty blank positions.
		sb.append("0");
		sb.append(FormatterHelper.preencherZeroEsquerda("0", 15));
		sb.append(FormatterHelper.espacoEsquerda(" ", 40));
		return sb.toString();
	}

	@Override
	public String getDadosSacado(){
		StringBuilder sb  = new StringBuilder();
		sb.append(sacado.getTipoInscricaoSacado().getCodigo());
		sb.append( FormatterHelper.preencherZeroEsquerda(sacado.getDocumento()  , 15 ));
		sb.append( FormatterHelper.espacoDireita( FormatterHelper.normalizarString( sacado.getNome()  ) , 40 ));
		// Street and number are joined around the literal "/N " before normalizing and padding to
		// 40.
		sb.append( FormatterHelper.espacoDireita( FormatterHelper.normalizarString( sacado.getEndereco().getLogradouro() + "/N " + sacado.getEndereco().getNumero()   ) , 40 ));
		sb.append( FormatterHelper.espacoDireita( FormatterHelper.normalizarString( sacado.getEndereco().getBairro()   ) , 15 ));
		// Dots and hyphens are removed before the value is padded to 8 positions.
		sb.append( FormatterHelper.espacoDireita( FormatterHelper.normalizarString( sacado.getEndereco().getCep().replace(".","").replace("-","")  ) , 8 ));
		sb.append( FormatterHelper.espacoDireita( FormatterHelper.normalizarString( sacado.getEndereco().getCidade()   ) , 15 ));
		sb.append( FormatterHelper.espacoDireita( FormatterHelper.normalizarString( sacado.getEndereco().getUf().toUpperCase()   ) , 2 ));
		// The whole block is normalized once more after assembly.
		return  FormatterHelper.normalizarString( sb.toString() );
	}

}
