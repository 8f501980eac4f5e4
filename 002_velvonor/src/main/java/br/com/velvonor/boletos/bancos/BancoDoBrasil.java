/*
 * Builds the barcode, typed line and printable slip for one bank on top of BancoAbstract. The free
 * field is chosen by the length of the agreement number (convênio). The barcode check digit is a
 * modulo 11 sum and each typed-line field gets a modulo 10 digit, and the base class calls back
 * into both. montarBoletoRelatorio only copies and formats data that must already be on the
 * boleto, including the stored barcode and typed line. The 7-digit branch rewrites nossoNumero, so
 * generating the barcode before the slip changes the printed nosso número.
 */
package br.com.velvonor.boletos.bancos;

import br.com.velvonor.boletos.BoletoRelatorio;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.boletos.util.FormatterHelper;

import java.math.BigDecimal;

public class BancoDoBrasil extends BancoAbstract {
	
	private static final String AMP = "&amp;";
	
	@Override
	protected String getComposicaoCampoLivreCodigoBarras(Boleto boleto) {

		// Verificando se é um Convênio de 6 posições
		if (boleto.getBanco().getNumeroConvenio().length() == 6) {
			return gerarCamploLivreConvenio6Posicoes(boleto);
		
		} else if (boleto.getBanco().getNumeroConvenio().length() == 7){
			
			// Campo Nosso Número deve conter 10 posições
			boleto.getBanco().setNossoNumero(
					FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(), 10));
			return gerarCampoLivreConvenio7Posicoes(boleto);
		}
		
		return null;
	}
	
	/**
	 * Joins convênio, nosso número, agency, account and wallet without padding, so the stored
	 * values must already have widths that make the free field fill positions 19-44 of the
	 * barcode.
	 */
	private String gerarCamploLivreConvenio6Posicoes(Boleto boleto) {
		StringBuilder cb = new StringBuilder();
		cb.append(boleto.getBanco().getNumeroConvenio());
		cb.append(boleto.getBanco().getNossoNumero());
		cb.append(boleto.getBanco().getAgencia());
		cb.append(boleto.getBanco().getContaCorrente());
		cb.append(boleto.getBanco().getCarteira());
		
		return cb.toString();
	}
	
	/**
	 * Layout is a zero filler of six characters, the 7-digit convênio, the 10-digit nosso número
	 * and the wallet; a 2-digit wallet gives 6+7+10+2 = 25 digits.
	 */
	private String gerarCampoLivreConvenio7Posicoes(Boleto boleto) {
		StringBuilder cb = new StringBuilder();
		cb.append(FormatterHelper.preencherZeroEsquerda("0", 6));
		cb.append(boleto.getBanco().getNumeroConvenio());
		cb.append(boleto.getBanco().getNossoNumero());
		cb.append(boleto.getBanco().getCarteira());
		
		return cb.toString();
	}
	
	@Override
	public String calcularDvCodigoDeBarras(String codigoBarras) {

		// Computes a modulo 11 check digit over the first 43 characters. A non-digit character
		// raises NumberFormatException, and a shorter string raises
		// StringIndexOutOfBoundsException.
		int peso, soma, paraMultiplicar, auxDv;
		peso = 4;
		soma = 0;
		
		// Weights run 4,3,2 and then 9 down to 2 repeatedly from the left, so the rightmost digit
		// (index 42) gets weight 2: 3 + 5 cycles of 8 = 43.
		for (int i = 1; i <= 43; i++) {
			paraMultiplicar = Integer.parseInt(codigoBarras
					.substring(i - 1, i));
			soma += (paraMultiplicar * peso);
			--peso;

			if (peso < 2) {
				peso = 9;
			}
		}
		auxDv = 11 - (soma % 11);

		// A remainder of 1 gives 10 and a remainder of 0 gives 11; both become 1, so the digit is
		// always between 1 and 9.
		if (auxDv == 0 || auxDv == 10 || auxDv == 11) {
			auxDv = 1;
		}
			
		// The digit goes in at index 4, after the bank code and currency, which gives 44
		// characters.
		return codigoBarras.substring(0, 4) + auxDv + codigoBarras.substring(4, codigoBarras.length());
	}
	
	@Override
	public String calcularDvCampos(String campo) {
		int peso, soma, multi;

        // The starting weight depends on length so that the rightmost digit gets 2: a 9-digit
        // field runs 2,1,2,... and a 10-digit field runs 1,2,1,...,2.
        peso = 11 - campo.length();
        soma = 0;

        multi = 0;

        for (int i = 1; i <= campo.length(); i++) {
            multi = Integer.parseInt(campo.substring(i - 1, i)) * peso;
            // A product above 9 adds the sum of its two digits, e.g. 7 × 2 = 14 adds 1 + 4 = 5.
            if (multi > 9) {
                String s = String.valueOf(multi);
                soma = soma + Integer.parseInt(s.substring(0, 1)) + Integer.parseInt(s.substring(1, 2));
            } else {
                soma += multi;
            }
            --peso;

            if (peso < 1) {
                peso = 2;
            }
        }

        // The digit tops the sum up to the next multiple of 10: a sum of 37 gives 3, and a sum
        // ending in 0 gives 10, which becomes 0.
        soma = 10 - (soma % 10);

        if (soma == 10) {
        	soma = 0;
        }

        return campo + soma;

	}
	
	@Override
	public BoletoRelatorio montarBoletoRelatorio(Boleto boleto) {
		
		// Fills the receipt (recibo) half and the payment slip (ficha de compensação) half. Both
		// halves build the bank code, typed line, due date, value and agency/account text the same
		// way.
		BoletoRelatorio boletoRelatorio = new BoletoRelatorio();
		
		// The "-9" after the bank code is a fixed literal, not computed from the code.
		boletoRelatorio.setReciboCodigoBanco(new StringBuilder(String.valueOf(boleto.getBanco().getCodigoBanco())).append("-9").toString());
		// Copies the stored typed line, so the result of montarLinhaDigitavel must have been saved
		// on the boleto before this call.
		boletoRelatorio.setReciboLinhaDigitavel(boleto.getLinhaDigitavel());
		// Ampersands are escaped as &amp; in names, presumably for a markup-based report;
		// addresses are not escaped.
		boletoRelatorio.setReciboCedente(new StringBuilder(String.valueOf(boleto.getCedente().getNomeBeneficiario().replaceAll("&", AMP))).append(" - ").append(boleto.getCedente().getEndereco().getLogradouro()).append(" nº ").append(boleto.getCedente().getEndereco().getNumero()).append(", ").append(boleto.getCedente().getEndereco().getBairro()).append(" CEP: ").append(boleto.getCedente().getEndereco().getCep()).append(" - ").append(boleto.getCedente().getEndereco().getCidade()).append("/").append(boleto.getCedente().getEndereco().getUf()).toString());
		boletoRelatorio.setReciboAgenciaCodigoCedente(new StringBuilder(String.valueOf(boleto.getBanco().getAgencia())).append("-").append(boleto.getBanco().getDigitoAgencia()).append(" / ").append(boleto.getBanco().getContaCorrente()).append("-").append(boleto.getBanco().getDigitoContaCorrente()).toString());
		boletoRelatorio.setReciboEspecie("REAL");
		// The printed nosso número is the convênio followed by nossoNumero, with the 10-digit
		// padding if the 7-digit barcode branch has already run.
		boletoRelatorio.setReciboNossoNumero(new StringBuilder(String.valueOf(boleto.getBanco().getNumeroConvenio())).append(boleto.getBanco().getNossoNumero()).toString());
		boletoRelatorio.setReciboNumeroDocumento(boleto.getNumeroDocumento());
		boletoRelatorio.setReciboCpfCnpj(FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento()));
		boletoRelatorio.setReciboDataVencimento(FormatterHelper.parseDateToString(boleto.getDataVencimento()));
		boletoRelatorio.setReciboValorBoleto(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorBoleto())));
		boletoRelatorio.setReciboSacado(new StringBuilder(String.valueOf(boleto.getSacado().getNome().replaceAll("&", AMP))).append(boleto.getSacado().isCpf() ? " - CPF: " : " - CNPJ: ").append(FormatterHelper.formatarCpfCnpj(boleto.getSacado().getDocumento())).toString());
		boletoRelatorio.setReciboParcelaAtual(String.valueOf(boleto.getParcelaAtual()));
		boletoRelatorio.setReciboParcelaTotal(String.valueOf(boleto.getParcelaTotal()));
	
		boletoRelatorio.setFichaCompensacaoCodigoBanco(new StringBuilder(String.valueOf(boleto.getBanco().getCodigoBanco())).append("-9").toString());
		boletoRelatorio.setFichaCompensacaoLinhaDigitavel(boleto.getLinhaDigitavel());
		boletoRelatorio.setFichaCompensacaoDataVencimento(FormatterHelper.parseDateToString(boleto.getDataVencimento()));
		boletoRelatorio.setFichaCompensacaoDataDocumento(FormatterHelper.parseDateToString(boleto.getDataDocumento()));
		boletoRelatorio.setFichaCompensacaoDataProcessamento(FormatterHelper.parseDateToString(boleto.getDataProcessamento()));
		boletoRelatorio.setFichaCompensacaoLocalPagamento(boleto.getLocal());
		boletoRelatorio.setFichaCompensacaoCedente(new StringBuilder(String.valueOf(boleto.getCedente().getNomeBeneficiario().replaceAll("&", AMP))).append(" - CNPJ: ").append(FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento())).toString());
		boletoRelatorio.setFichaCompensacaoAgenciaCodigoCedente(new StringBuilder(String.valueOf(boleto.getBanco().getAgencia())).append("-").append(boleto.getBanco().getDigitoAgencia()).append(" / ").append(boleto.getBanco().getContaCorrente()).append("-").append(boleto.getBanco().getDigitoContaCorrente()).toString());
		boletoRelatorio.setFichaCompensacaoNumeroDocumento(boleto.getNumeroDocumento());
		boletoRelatorio.setFichaCompensacaoEspecieDocumento("DM");
		boletoRelatorio.setFichaCompensacaoAceite(boleto.isAceite() ? "S" : "N");
		boletoRelatorio.setFichaCompensacaoNossoNumero(new StringBuilder(String.valueOf(boleto.getBanco().getNumeroConvenio())).append(boleto.getBanco().getNossoNumero()).toString());
		
		// Verificando se é necessário adicionar váriação da carteira
		if (boleto.getBanco().getVariacaoCarteira() != null && !boleto.getBanco().getVariacaoCarteira().equals("")) {
			boletoRelatorio.setFichaCompensacaoCarteira(new StringBuilder(String.valueOf(boleto.getBanco().getCarteira())).append("-").append(boleto.getBanco().getVariacaoCarteira()).toString());
		} else {
			boletoRelatorio.setFichaCompensacaoCarteira(boleto.getBanco().getCarteira());
		}
		boletoRelatorio.setFichaCompensacaoEspecie("REAL");
		boletoRelatorio.setFichaCompensacaoInstrucoes1(boleto.getInstrucoes1());
		boletoRelatorio.setFichaCompensacaoInstrucoes2(boleto.getInstrucoes2());
		boletoRelatorio.setFichaCompensacaoInstrucoes3(boleto.getInstrucoes3());
		boletoRelatorio.setFichaCompensacaoInstrucoes4(boleto.getInstrucoes4());
		boletoRelatorio.setFichaCompensacaoInstrucoes5(boleto.getInstrucoes5());
		boletoRelatorio.setFichaCompensacaoInstrucoes6(boleto.getInstrucoes6());
		boletoRelatorio.setFichaCompensacaoInstrucoes7(boleto.getInstrucoes7());
		boletoRelatorio.setFichaCompensacaoInstrucoes8(boleto.getInstrucoes8());
		boletoRelatorio.setFichaCompensacaoInstrucoes9(boleto.getInstrucoes9());
		boletoRelatorio.setFichaCompensacaoValorBoleto(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorBoleto())));
		
		// Verificando se há valor de descontos
		if (boleto.getValorDescontos() != null && boleto.getValorDescontos().compareTo(BigDecimal.ZERO) > 0) {
			boletoRelatorio.setFichaCompensacaoValorDescontos(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorDescontos())));
		}
		
		// Verificando se há valor de deduções
		if (boleto.getValorDeducoes() != null && boleto.getValorDeducoes().compareTo(BigDecimal.ZERO) > 0) {
			boletoRelatorio.setFichaCompensacaoValorDeducoes(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorDeducoes())));
		}
		
		// Verificando se há valor de multa
		if (boleto.getValorMulta() != null && boleto.getValorMulta().compareTo(BigDecimal.ZERO) > 0) {
			boletoRelatorio.setFichaCompensacaoValorMulta(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorMulta())));
		}
		
		// Verificando se há valor de acréscimos
		if (boleto.getValorAcrescimos() != null && boleto.getValorAcrescimos().compareTo(BigDecimal.ZERO) > 0) {
			boletoRelatorio.setFichaCompensacaoValorAcrescimos(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorAcrescimos())));
		}
		
		boletoRelatorio.setFichaCompensacaoSacadoLinha1(new StringBuilder(String.valueOf(boleto.getSacado().getNome().replaceAll("&", AMP))).append(boleto.getSacado().isCpf() ? " - CPF: " : " - CNPJ: ").append(FormatterHelper.formatarCpfCnpj(boleto.getSacado().getDocumento())).toString());
		boletoRelatorio.setFichaCompensacaoSacadoLinha2(new StringBuilder(String.valueOf(boleto.getSacado().getEndereco().getLogradouro())).append(" nº ").append(boleto.getSacado().getEndereco().getNumero()).append(" CEP: ").append(boleto.getSacado().getEndereco().getCep()).toString());
		boletoRelatorio.setFichaCompensacaoSacadoLinha3(new StringBuilder(String.valueOf(boleto.getSacado().getEndereco().getBairro())).append(" - ").append(boleto.getSacado().getEndereco().getCidade()).append("/").append(boleto.getSacado().getEndereco().getUf()).toString());
		// The stored barcode string is passed on unchanged, so it too must have been saved on the
		// boleto before this call.
		boletoRelatorio.setFichaCompensacaoCodigoDeBarras(boleto.getCodigoDeBarras());

		return boletoRelatorio;
	}
}
