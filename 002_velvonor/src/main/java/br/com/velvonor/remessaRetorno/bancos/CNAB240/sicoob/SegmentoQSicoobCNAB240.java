/*
 * Fills segment Q of a CNAB240 remessa for Sicoob with the payer's identification and address,
 * taken from the Pagador passed to the constructor. It writes a fixed empty guarantor block.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.sicoob;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoQCNAB240;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoInscricaoEmpresaEnum;

public class SegmentoQSicoobCNAB240 extends SegmentoQCNAB240{

	public SegmentoQSicoobCNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Pagador sacado, CodigoMovimentacaoRemessaEnum codigoMovimentacao){
		super(banco, numeroLoteServico, numeroRegistro, sacado, codigoMovimentacao);
	}
		
	/**
	 * No guarantor is ever sent: the block is the ISENTO_NAOINFORMADO code, 15 zeros and 40
	 * spaces, the same for every payer.
	 */
	@Override
	public String getSacadoAvalista(){
		StringBuilder sacadoAvalista = new StringBuilder();
		sacadoAvalista.append(TipoInscricaoEmpresaEnum.ISENTO_NAOINFORMADO.getCodigo());
		sacadoAvalista.append(FormatterHelper.preencherZeroEsquerda("", 15)); // número inscrição
		sacadoAvalista.append(FormatterHelper.espacoDireita("", 40));
		return sacadoAvalista.toString();
	}
	
	/**
	 * Each payer field is normalized with normalizarString and then padded to its fixed width:
	 * document 15 with zeros, name 40, street plus number 40, district 15, postcode 8, city 15 and
	 * state 2. Street and number are joined as "<street> N <number>". Dots and hyphens are removed
	 * from the postcode, so the pattern 99.999-999 becomes 99999999, and the state is upper-cased.
	 * The assembled string is normalized once more before it is returned.
	 */
	@Override
	public String getDadosSacado(){
		StringBuilder dadosSacado = new StringBuilder();
		dadosSacado.append(sacado.getTipoInscricaoSacado().getCodigo());
		dadosSacado.append(FormatterHelper.preencherZeroEsquerda(FormatterHelper.normalizarString(sacado.getDocumento()), 15));
		dadosSacado.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getNome()), 40));
		dadosSacado.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco().getLogradouro() + " N " + sacado.getEndereco().getNumero()) , 40));
		dadosSacado.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco().getBairro()), 15));
		dadosSacado.append(FormatterHelper.espacoEsquerda(FormatterHelper.normalizarString(sacado.getEndereco().getCep().replace(".", "").replace("-", "")), 8));
		dadosSacado.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco().getCidade()), 15));
		dadosSacado.append(FormatterHelper.espacoEsquerda(FormatterHelper.normalizarString(sacado.getEndereco().getUf().toUpperCase()), 2));		
		
		return FormatterHelper.normalizarString(dadosSacado.toString());
	}
}
