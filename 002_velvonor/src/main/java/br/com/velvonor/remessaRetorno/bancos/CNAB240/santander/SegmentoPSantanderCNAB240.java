/*
 * Fills the Santander variant of CNAB240 segment P by overriding field getters of SegmentoPCNAB240
 * with data from the movimentacao and empresa given to the constructor. The agency-collector
 * fields reuse the base class defaults, and several fields are constants. The company-use
 * identification is built from getNossoNumero, so both fields come from the same value.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.santander;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoPCNAB240;
import br.com.velvonor.remessaRetorno.common.Cobranca;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Movimentacao;
import br.com.velvonor.remessaRetorno.common.enums.CodigoDescontoEnum;

import java.math.BigDecimal;

public class SegmentoPSantanderCNAB240 extends SegmentoPCNAB240 {
	
	public SegmentoPSantanderCNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Movimentacao movimentacao, Empresa empresa, Cobranca cobranca) {
		super(banco, numeroLoteServico, numeroRegistro, movimentacao, empresa, cobranca);
	}
	
	@Override
	public String getAgenciaCobradora(){
		return getAgenciaCobradoraPadrao();
	}
	
	@Override
	public String getDvAgenciaCobradora(){
		return getDvAgenciaCobradoraPadrao();
	}
	
	@Override
	public String getUsoEmpresaBeneficiarioIdentificacaoTitulo(){
		// getNossoNumero pads to 13 characters, and this pads again to 25, so the field holds the
		// nosso número followed by 12 spaces when it fits.
		return FormatterHelper.espacoDireita(getNossoNumero(), 25);
	}
	
	@Override
	public String getContaCorrente(){
		StringBuilder sb = new StringBuilder();
		// The block is a 4-digit agency, one agency check character, the account and its digit
		// written twice, and two spaces: 27 characters when the inputs fit.
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 4));
		// usa apenas o último caractere do dígito da agência
		if(empresa.getDvAgencia() != null && !empresa.getDvAgencia().isEmpty()){
			// A trimmed digit of "12" yields "2", and a single "x" yields "X". A null or empty
			// value becomes one space.
			if( empresa.getDvAgencia().trim().length() > 1 ){
				sb.append( empresa.getDvAgencia().trim().substring(empresa.getDvAgencia().trim().length()-1).toUpperCase() );
			}else{
				sb.append( empresa.getDvAgencia().trim().toUpperCase() );
			}			
		}else{
			sb.append(" ");
		}
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 9));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getDvConta(), 1));
		//conta e dígito são repetidos
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 9));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getDvConta(), 1));
		sb.append(FormatterHelper.espacoDireita("",2));
		return sb.toString();
	}
	
	@Override
	public String getCodigoProtesto(){
		return "0";
	}
	
	@Override
	public String getCodigoParaBaixarDevolucao(){
		return "2";
	}
	
	@Override
	public String getPrazoParaBaixarDevolucao(){
		return FormatterHelper.preencherZeroEsquerda("",3);
	}
	
	@Override
	public String getNumeroDocumento(){
		return FormatterHelper.espacoEsquerda(movimentacao.getNumeroDocumento(), 15);
	}
	
	@Override
	public String getJuros(){
		StringBuilder sb = new StringBuilder();
		// getJuros() and its code must be non-null, or these calls throw NullPointerException. The
		// code, the date and the 15-digit value are joined with no separators.
		sb.append(movimentacao.getJuros().getCodioJurosMulta().getCodigo());
		sb.append(FormatterHelper.dateToString(movimentacao.getJuros().getDataJurosMora()));
		sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getJuros().getValorJuros(), 15));
		return sb.toString();
	}
	
	@Override
	public String getDesconto(){
		StringBuilder sb = new StringBuilder();
		// A zero or negative discount value uses the ISENTO code, with eight zeros in place of the
		// date. The value itself is still appended in 15 digits in both cases.
		if(movimentacao.getDesconto().getValorDesconto().compareTo(BigDecimal.ZERO) <= 0){
			sb.append(CodigoDescontoEnum.ISENTO.getCodigo());
			sb.append(FormatterHelper.preencherZeroEsquerda("",8));
		}else{
			sb.append(movimentacao.getDesconto().getCodioDesconto().getCodigo());
			sb.append(FormatterHelper.dateToString(movimentacao.getDesconto().getDataLimiteDesconto()));
		}		
		sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getDesconto().getValorDesconto(), 15));		
		return sb.toString();
	}
	
	@Override
	public String getEspecieTitulo(){
		return movimentacao.getEspecieTitulo().getCodigo();
	}
	
	@Override
	public String getNossoNumero(){
		return FormatterHelper.espacoDireita(movimentacao.getNossoNumero(), 13);
	}
	
	@Override
	public String getCodigoMoeda(){
		return "00";
	}
	
}
