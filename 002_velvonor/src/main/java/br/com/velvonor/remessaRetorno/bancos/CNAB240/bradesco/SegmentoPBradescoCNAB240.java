/*
 * Fills the bank-specific fields of a CNAB 240 segment P detail record from the Movimentacao and
 * Empresa supplied to the constructor. Some overrides return the base class's standard helpers and
 * others return fixed codes. getJuros, getDesconto and getNossoNumero build composite fields by
 * concatenation.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.bradesco;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoPCNAB240;
import br.com.velvonor.remessaRetorno.common.Cobranca;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Movimentacao;
import br.com.velvonor.remessaRetorno.common.enums.CodigoDescontoEnum;

import java.math.BigDecimal;

public class SegmentoPBradescoCNAB240 extends SegmentoPCNAB240{

	
	public SegmentoPBradescoCNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Movimentacao movimentacao, Empresa empresa, Cobranca cobranca) {
		super(banco, numeroLoteServico, numeroRegistro, movimentacao, empresa, cobranca);
	}

	//Pos: 59/71 - 13
	@Override
	public String getContaCorrente(){
		return getContaCorrentePadrao();
	}
	
	//Pos: 106/120 - 15
	@Override
	public String getNumeroDocumento(){
		// Passed to espacoEsquerda, not the zero-fill helper, with width 15.
		return FormatterHelper.espacoEsquerda(movimentacao.getNumeroDocumento() ,    15 );
	}
	
	@Override
	public String getJuros(){
		StringBuilder sb = new StringBuilder();
		sb.append(movimentacao.getJuros().getCodioJurosMulta().getCodigo());
		sb.append(FormatterHelper.dateToString(movimentacao.getJuros().getDataJurosMora()));
		sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getJuros().getValorJuros(), 15  ));
		return sb.toString();
	}
	

	@Override
	public String getDesconto(){
		StringBuilder sb = new StringBuilder();
		// A discount of zero or less is sent with the ISENTO code and eight zeros in place of the
		// limit date, whatever discount code the movement carries; the value is appended in both
		// cases.
		if(movimentacao.getDesconto().getValorDesconto().compareTo(BigDecimal.ZERO) <= 0 ){
			sb.append( CodigoDescontoEnum.ISENTO.getCodigo() );
			sb.append (FormatterHelper.preencherZeroEsquerda( "", 8   ));
		}else{
			sb.append (movimentacao.getDesconto().getCodioDesconto().getCodigo() );
			sb.append(FormatterHelper.dateToString(movimentacao.getDesconto().getDataLimiteDesconto()));
		}
		sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getDesconto().getValorDesconto() , 15  ));
		return sb.toString();
	}
	
	//Pos: 203 - 1
	@Override
	public String getCodigoParaBaixarDevolucao(){
		return "1";
	}
	
	//Pos: 204/206 - 3
	@Override
	public String getPrazoParaBaixarDevolucao() {
		return "060";
	}
	
	//Pos: 212/213 - 2
	@Override
	public String getEspecieTitulo(){
		// The species code is written as the enum returns it, with no padding applied here.
		return movimentacao.getEspecieTitulo().getCodigo();
	}
	
	//Pos: 38/57 - 20
	@Override
	public String getNossoNumero(){
		// Built as the carteira padded to 3, then five zeros from padding "0" to 5, then the nosso
		// número. The two substring appends together write it whole, splitting off its last
		// character. An empty nosso número makes substring throw.
		StringBuilder sb = new StringBuilder();
		sb.append( FormatterHelper.preencherZeroEsquerda(empresa.getCarteira(), 3));
		sb.append(FormatterHelper.preencherZeroEsquerda("0" , 5 ));
		sb.append(movimentacao.getNossoNumero().substring(0, movimentacao.getNossoNumero().length() - 1));
		sb.append(movimentacao.getNossoNumero().substring(movimentacao.getNossoNumero().length() - 1, movimentacao.getNossoNumero().length()) );
		return sb.toString();
	}
	
	//Pos: 72/76 - 05
	@Override
	public String getAgenciaCobradora(){
		return getAgenciaCobradoraPadrao();
	}
	
	//Pos: 77 - 01
	@Override
	public String getDvAgenciaCobradora(){
		return getDvAgenciaCobradoraPadrao();
	}
	
	//Pos: 182/201 - 20
	@Override
	public String getUsoEmpresaBeneficiarioIdentificacaoTitulo() {
		return getUsoEmpresaBeneficiarioDefault();
	}

}
