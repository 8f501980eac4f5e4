/*
 * Supplies the batch-header fragments of a CNAB 240 collection batch for one bank by overriding
 * hooks of HeaderLoteCobrancaCNAB240. The overrides give a fixed layout code, a zeroed credit
 * date, a company block built from the inherited empresa, and a two-position filler from getCNAB.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.sicredi;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.HeaderLoteCobrancaCNAB240;
import br.com.velvonor.remessaRetorno.common.Empresa;

import org.apache.commons.lang3.StringUtils;

public class HeaderLoteCobrancaSicrediCNAB240 extends HeaderLoteCobrancaCNAB240 {
		
		public HeaderLoteCobrancaSicrediCNAB240 (String numeroLoteServico, BancosEnum banco, Empresa empresa, String numeroRemessaRetorno) {
			super(numeroLoteServico, banco, empresa, numeroRemessaRetorno);
		}
		
		public String getLayoutLote() {
			return "040";	//	VERSAO DO LEIAUTE DO LOTE
		}
		
		/**
		 * StringUtils.leftPad on an empty string yields "00000000", so the credit date is always
		 * eight zeros.
		 */
		public String getDataCredito() {
			return StringUtils.leftPad("", 8, '0');
		}
		
		/**
		 * This has the same shape as the file header's company block, but the inscription is
		 * padded to 15, and the agency/account check digit is taken from empresa when it is set.
		 */
		public String getEmpresa() {
			StringBuilder sb = new StringBuilder();
			sb.append(empresa.getTipoInscricao().getCodigo());
			sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroInscricao(), 15));
			sb.append(FormatterHelper.espacoEsquerda("", 20));
			sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 5));	//	OBRIGATORIO COM 4
			sb.append(" ");																		//	DV AGENCIA, NAO PREENCHER
			sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 12));		//	OBRIGATORIO PELO FEBRABAN
			sb.append(empresa.getDvConta());	
			// A null agency/account digit falls back to one blank, so the field keeps its single
			// position.
			if (empresa.getDvContaAgencia() == null) {
				sb.append(" ");																		//	DV DO COD. DA AGENCIA/CONTA, NAO PREENCHER
			} else {
				sb.append(empresa.getDvContaAgencia());												//	DV DO COD. DA AGENCIA/CONTA
			}
			if (empresa.getNomeEmpresa().length() <= 30){
				sb.append(FormatterHelper.espacoDireita(empresa.getNomeEmpresa(), 30));
			} else {
				sb.append(empresa.getNomeEmpresa().substring(0, 30));
			}
			return sb.toString();
		}	
		
		@Override
		public String getFillerServico() {
			return this.getCNAB(2);
		}

}
