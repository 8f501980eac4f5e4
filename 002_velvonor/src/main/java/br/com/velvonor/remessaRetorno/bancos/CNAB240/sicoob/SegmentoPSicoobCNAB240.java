/*
 * Builds the Sicoob-specific fields of segment P of a CNAB240 remessa. It reads the Movimentacao
 * and Empresa passed to the constructor through inherited fields and computes the nosso número
 * check digit with Sicoob. The company-use field reuses getNossoNumero, so both fields carry the
 * same identification text.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.sicoob;

import br.com.velvonor.boletos.bancos.Sicoob;
import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoPCNAB240;
import br.com.velvonor.remessaRetorno.common.Cobranca;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Movimentacao;
import br.com.velvonor.remessaRetorno.common.enums.CodigoDescontoEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoJurosMoraEnum;

import java.math.BigDecimal;

public class SegmentoPSicoobCNAB240  extends SegmentoPCNAB240{

	public SegmentoPSicoobCNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Movimentacao movimentacao, Empresa empresa, Cobranca cobranca){
		super(banco, numeroLoteServico, numeroRegistro, movimentacao, empresa, cobranca);
	}

	@Override
	public String getContaCorrente() {
		return getContaCorrentePadrao();
	}

	@Override
	public String getNumeroDocumento() {
		return FormatterHelper.preencherZeroEsquerda(movimentacao.getNumeroDocumento(), 15);		
	}
	
	/**
	 * When the interest code is ISENTO, the record uses the ALTERNATIVA_SICOOB code with eight
	 * zeros in place of a date. Any other code is written with its own interest date. The interest
	 * value follows in every case, padded to 15 digits.
	 */
	@Override
	public String getJuros(){
		StringBuilder juros = new StringBuilder();
		if (movimentacao.getJuros().getCodioJurosMulta().equals(CodigoJurosMoraEnum.ISENTO)){
			juros.append(CodigoJurosMoraEnum.ALTERNATIVA_SICOOB.getCodigo());
			juros.append(FormatterHelper.preencherZeroEsquerda("", 8));
		}else {
			juros.append(movimentacao.getJuros().getCodioJurosMulta().getCodigo());
			juros.append(FormatterHelper.dateToString(movimentacao.getJuros().getDataJurosMora()));
		}
		juros.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getJuros().getValorJuros(), 15));				
		return juros.toString();
	}
	
	/**
	 * A discount is sent only when its value is greater than zero, and then it is written with its
	 * own code and limit date. A zero or negative value switches to the ISENTO code with eight
	 * zeros as the date. The value is still appended, so a zero discount yields ISENTO, 00000000
	 * and a zero-filled 15-character amount.
	 */
	@Override
	public String getDesconto(){
		StringBuilder desconto = new StringBuilder();
		if (movimentacao.getDesconto().getValorDesconto().compareTo(BigDecimal.ZERO) > 0){
			desconto.append(movimentacao.getDesconto().getCodioDesconto().getCodigo());
			desconto.append(FormatterHelper.dateToString(movimentacao.getDesconto().getDataLimiteDesconto()));
		}else {
			desconto.append(CodigoDescontoEnum.ISENTO.getCodigo());
			desconto.append(FormatterHelper.preencherZeroEsquerda("", 8));
		}		
		desconto.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getDesconto().getValorDesconto(), 15));				
		return desconto.toString();
	}

	@Override
	public String getCodigoParaBaixarDevolucao(){
		return "0";
	}

	@Override
	public String getPrazoParaBaixarDevolucao(){
		return "   ";
	}

	@Override
	public String getEspecieTitulo() {
		return movimentacao.getEspecieTitulo().getCodigo();
	}

	/**
	 * Strips hyphens from the stored nosso número and zero-pads it to 9. It then appends the check
	 * digit from Sicoob.calcularDvNossoNumero, which receives the stripped but unpadded number
	 * together with the agency, the convênio and its check digit. For example, 1234-5 becomes
	 * 000012345 plus that digit, followed by the literal 01, modality 01, emission form 4 and five
	 * spaces.
	 */
	@Override
	public String getNossoNumero(){
		StringBuilder nossoNumero = new StringBuilder();
		nossoNumero.append(FormatterHelper.preencherZeroEsquerda(movimentacao.getNossoNumero().replace("-", ""), 9));
		nossoNumero.append(new Sicoob().calcularDvNossoNumero(
				empresa.getNumeroAgencia(), 
				empresa.getConvenioBanco(),
				empresa.getDvConvenio(), 
				movimentacao.getNossoNumero().replace("-", "")));
		nossoNumero.append("01");
		nossoNumero.append("01"); // Letra B (Modalidade)					
		nossoNumero.append("4"); // Letra C (Forma De Emissão)
		nossoNumero.append("     ");
		return nossoNumero.toString();
	}

	@Override
	public String getAgenciaCobradora(){
		return getAgenciaCobradoraPadrao();
	}
	
	@Override
	public String getDvAgenciaCobradora(){
		return getDvAgenciaCobradoraPadrao();
	}

	/**
	 * Repeats the full nosso número from getNossoNumero, which recomputes the check digit with a
	 * new Sicoob instance, and adds five spaces.
	 */
	@Override
	public String getUsoEmpresaBeneficiarioIdentificacaoTitulo(){
		StringBuilder usoEmpresa = new StringBuilder();
		usoEmpresa.append(getNossoNumero());
		usoEmpresa.append("     ");
		return usoEmpresa.toString();
	}	
}
