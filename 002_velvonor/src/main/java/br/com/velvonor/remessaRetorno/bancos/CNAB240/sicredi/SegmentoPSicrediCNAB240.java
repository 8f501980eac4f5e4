/*
 * Fills the P segment of a CNAB 240 remittance (the title detail) for one bank, overriding hooks
 * of SegmentoPCNAB240 with values from the inherited movimentacao. It remaps one title species and
 * pads the nosso número and document number. It builds the interest and discount blocks as code,
 * date and a 15-wide value, and fixes the write-off code and term.
 * getUsoEmpresaBeneficiarioIdentificacaoTitulo reuses getNossoNumero, so both fields change
 * together.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.sicredi;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoPCNAB240;
import br.com.velvonor.remessaRetorno.common.Cobranca;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Movimentacao;
import br.com.velvonor.remessaRetorno.common.enums.EspecieTituloEnum;

import java.math.BigDecimal;

public class SegmentoPSicrediCNAB240 extends SegmentoPCNAB240 {

	public SegmentoPSicrediCNAB240 (BancosEnum banco, String numeroLoteServico, String numeroRegistro, Movimentacao movimentacao, Empresa empresa, Cobranca cobranca) {
		super(banco, numeroLoteServico, numeroRegistro, movimentacao, empresa, cobranca);
	}
	
	/**
	 * Only the DM code is swapped for the DMI code, compared as code strings. Every other species
	 * code passes through unchanged.
	 */
	public String getEspecieTitulo() {
		if (movimentacao.getEspecieTitulo().getCodigo().equals(EspecieTituloEnum.DM_DUPLICATA_MERCANTIL.getCodigo())) {
			return EspecieTituloEnum.DMI_DUPLICATA_MERCANTIL_PARA_INDICACAO.getCodigo();	
		}
		return movimentacao.getEspecieTitulo().getCodigo();		
	}
	
	@Override
	public String getContaCorrente() {
		//	INFORMAR COMPLETA A "CONTA"
		return this.getContaCorrentePadrao();
	}
	
	public String getAgenciaCobradora() {
		//	INFORMAR O NÚMERO DA AGENCIA DO BENEFICIÁRIO
		return this.getAgenciaCobradoraPadrao();
	}
	
	public String getDvAgenciaCobradora() {
		//	INFORMAR O DV DA AGENCIA DO BENEFICIÁRIO
		return this.getDvAgenciaCobradoraPadrao();
	}
	
	public String getNossoNumero() {
		return FormatterHelper.espacoDireita(movimentacao.getNossoNumero(), 20);
	}
	
	public String getNumeroDocumento() {
		return FormatterHelper.espacoDireita(movimentacao.getNumeroDocumento(), 15);
	}

	/**
	 * The interest block is the code, then an eight-zero date placeholder, then the value at width
	 * 15. No interest date is read from movimentacao.
	 */
	public String getJuros() {
		StringBuilder sb = new StringBuilder();
		sb.append(movimentacao.getJuros().getCodioJurosMulta().getCodigo());
		sb.append(FormatterHelper.preencherZeroEsquerda("", 8));	//	DATA - NAO INFORMADO OBRIGATORIO
		sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getJuros().getValorJuros(), 15));
		return sb.toString(); 
	}
	
	@Override
	public String getDesconto() {
		StringBuilder sb = new StringBuilder();
		sb.append(movimentacao.getDesconto().getCodioDesconto().getCodigo());
		// The limit date is written only for a positive discount value. Zero or a negative value
		// gives eight zeros instead, so a value of 0.00 yields the code, then "00000000", then the
		// zero value.
		if (movimentacao.getDesconto().getValorDesconto().compareTo(BigDecimal.ZERO) > 0) {
			sb.append(FormatterHelper.dateToString(movimentacao.getDesconto().getDataLimiteDesconto()));	//	DATA LIMITE DO DESC
		} else {
			sb.append(FormatterHelper.preencherZeroEsquerda("", 8));
		}
		sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getDesconto().getValorDesconto(), 15));		//	VALOR DO DESC
		return sb.toString();
	}
	
	@Override
	public String getCodigoParaBaixarDevolucao() {
		return "1";
	}
	
	@Override
	public String getPrazoParaBaixarDevolucao() {
		return "060";
	}
	
	/**
	 * This is the nosso número field from getNossoNumero followed by five spaces, giving 25
	 * characters when that field is exactly 20 wide.
	 */
	@Override
	public String getUsoEmpresaBeneficiarioIdentificacaoTitulo() {
		return new StringBuilder(String.valueOf(this.getNossoNumero())).append("     ").toString();
	}
	
	
}
