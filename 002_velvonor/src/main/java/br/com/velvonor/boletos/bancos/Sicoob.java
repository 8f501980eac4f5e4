/*
 * Builds the bank-specific pieces of a Sicoob boleto. These are the barcode free field, the mod-11
 * barcode check digit, the mod-10 typeable-line field check digits, and the nosso número with a
 * weighted mod-11 DV. That DV covers agency, client code, client DV and the number itself. Every
 * nosso número form, whether taken from a Boleto or from loose strings, ends in
 * calcularDvNossoNumero(String, String, String, String). montarBoletoRelatorio turns the Boleto
 * into a BoletoRelatorio, copying the stored linha digitável and código de barras unchanged.
 */
package br.com.velvonor.boletos.bancos;

import br.com.velvonor.boletos.BoletoRelatorio;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.boletos.util.FormatterHelper;

import java.math.BigDecimal;

public class Sicoob extends BancoAbstract {
	/**
	 * Text put in place of every & in beneficiary and payer names on the report.
	 */
	private static final String AMP = "&amp;";
	
	/**
	 * Free field: carteira, agência, carteira variation, convênio and its DV, all appended as
	 * stored without padding. Then come the 8-character nosso número (7 padded digits plus DV) and
	 * a fixed 001. Its total length therefore depends on the lengths of the Banco fields.
	 */
	@Override
	protected String getComposicaoCampoLivreCodigoBarras(Boleto boleto) {
		StringBuilder cb = new StringBuilder();
		
		cb.append(boleto.getBanco().getCarteira());//Carteira
		cb.append(boleto.getBanco().getAgencia());// Agência
		cb.append(boleto.getBanco().getVariacaoCarteira());// Variacao da Carteira
		
		cb.append(boleto.getBanco().getNumeroConvenio());// cedente
		// Dv cedente - 1 dígito	
		cb.append(boleto.getBanco().getDigitoNumeroConvenio());
		
		cb.append(montarNossoNumero(boleto));// Nosso Número
		cb.append("001");
		
		return cb.toString();
	}
	
	/**
	 * Inserts a mod-11 DV after the first four characters of the 43-digit barcode. Weights go
	 * 4,3,2 and then 9 down to 2 repeatedly, left to right. Fewer than 43 characters or a
	 * non-digit among them makes substring or parseInt throw.
	 */
	@Override
	public String calcularDvCodigoDeBarras(String codigoBarras){
		int peso = 4;
		int soma = 0;
		for(int i = 1; i <= 43; i++){
			soma = soma + Integer.parseInt(codigoBarras.substring(i-1, i)) * peso;
			peso--;
			if(peso < 2){
				peso = 9;
			}
		}
		// 11 minus the remainder gives 1 to 11. Remainders 1 and 0 give 10 and 11, and both become
		// 1; remainder 4 gives 7.
		soma = 11 - (soma % 11);
		if(soma == 0 || soma > 9){
			soma = 1;
		}
		return codigoBarras.substring(0, 4) + soma + codigoBarras.substring(4, codigoBarras.length());
	}
	
	/**
	 * Collects the four DV inputs from the Banco; padding of client code and nosso número is done
	 * by the overload.
	 */
	public String calcularDvNossoNumero(Boleto boleto){
		return calcularDvNossoNumero(boleto.getBanco().getAgencia(), boleto.getBanco().getNumeroConvenio(), 
									 boleto.getBanco().getDigitoNumeroConvenio(),
									 boleto.getBanco().getNossoNumero());
	}
	
	/**
	 * The DV input is built by concatenation: agência as given, client code padded to 9 digits,
	 * client DV as given, and nosso número padded to 7 digits.
	 */
	public String calcularDvNossoNumero(String agencia, String codigoCliente, String dvCodigoCliente, String nossoNumero){
		/*
		 * Agência + código do cliente (9) + DV do cliente + nosso número (7),
		 * cada algarismo multiplicado pelos pesos 3 1 9 7 em ciclo, efetuando a soma.
		 */
		int peso = 3;
		int soma = 0;
		//Preencher com zero a esquerda
		String linha = agencia + FormatterHelper.preencherZeroEsquerda(codigoCliente, 9) + dvCodigoCliente + FormatterHelper.preencherZeroEsquerda(nossoNumero,7);
		
		// Only the first 21 characters are weighed, which is exactly 4+9+1+7 when the agência has
		// four digits and the client DV one. A longer agência pushes the last nosso-número digits
		// out of the sum, and a shorter one makes substring throw.
		for (int i = 1; i <= 21; i++) {
			soma += Integer.parseInt(linha.substring((i - 1), i)) * peso;
			// Weights cycle 3,1,9,7, so digits 1, 5, 9, … get 3 and digit 4 gets 7.
			if(peso == 3){
				peso = 1;
			}else if(peso == 1){
				peso = 9;
			}else if(peso == 9){
				peso = 7;
			}else if(peso == 7){
				peso = 3;
			}
		}
		// A sum of 105 leaves remainder 6 and gives DV 5. Remainder 1 gives 10 and remainder 0
		// gives 11, and both become DV 0 through the check below.
		soma = 11 - (soma % 11);
		if(soma > 9){//resto 0 ou 1 resulta em DV 0
			soma = 0;
		}
		return ""+soma;
	}
	
	/**
	 * Appends a mod-10 DV to one typeable-line field. The starting weight 11 - length makes the
	 * weights alternate 2 and 1 so the last digit of a 9- or 10-digit field gets weight 2.
	 * Two-digit products add their digits, so 8*2 = 16 adds 7. The result is 10 minus the sum's
	 * remainder mod 10, with 10 turned into 0.
	 */
	@Override
	public String calcularDvCampos(String campo) {
		int peso = 11 - campo.length();
		int soma = 0;
		int multi = 0;
		for(int i = 1; i <= campo.length(); i++){
			multi = Integer.parseInt(campo.substring(i-1, i)) * peso;
			if(multi > 9){
				String s = String.valueOf(multi);
				soma = soma + Integer.parseInt(s.substring(0, 1)) + Integer.parseInt(s.substring(1, 2));
			}else{
				soma = soma + multi;
			}
			peso--;
			if(peso < 1){
				peso = 2;
			}
		}
		soma = 10 - (soma % 10);
		if(soma == 10){
			soma = 0;
		}
		return campo+soma;
	}
	
	/**
	 * The barcode form is the nosso número padded to 7 digits with its DV appended and no
	 * separator.
	 */
	public String montarNossoNumero(Boleto boleto){
		String nn = FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(), 7);
		return nn + calcularDvNossoNumero(boleto);
	}
	
	public String montarNossoNumeroFormatado(Boleto boleto) {
		String nn = FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(), 7); 
		return nn + "-" + calcularDvNossoNumero(boleto);
	}
	
	/**
	 * Padding here only shapes the displayed digits; calcularDvNossoNumero pads the raw nosso
	 * número itself before weighing it.
	 */
	public String montarNossoNumeroFormatado(String agencia, String codigoCliente, String dvCodigoCliente, String nossoNumero) {

		String nn = FormatterHelper.preencherZeroEsquerda(nossoNumero, 7); 
		return nn + "-" + calcularDvNossoNumero(agencia, codigoCliente,dvCodigoCliente , nossoNumero);
	}

	@Override
	public BoletoRelatorio montarBoletoRelatorio(Boleto boleto) {
		
		BoletoRelatorio relatorio = new BoletoRelatorio();
		
		//Recibo Sacado
		relatorio.setReciboCodigoBanco(boleto.getBanco().getCodigoBanco() + "-9");
		relatorio.setReciboLinhaDigitavel(boleto.getLinhaDigitavel());
		relatorio.setReciboCedente( boleto.getCedente().getNomeBeneficiario().replaceAll("&", AMP) 
									+ " - " + (boleto.getCedente().getEndereco().getLogradouro()) + " nº " + boleto.getCedente().getEndereco().getNumero() 
									+ ", " + boleto.getCedente().getEndereco().getBairro() + " CEP: " + boleto.getCedente().getEndereco().getCep()
									+ " - " + boleto.getCedente().getEndereco().getCidade() + "/" + (boleto.getCedente().getEndereco().getUf()) );
		
		// Agency and client code appear as agência/convênio-DV, the same text used again on the
		// slip.
		relatorio.setReciboAgenciaCodigoCedente(boleto.getBanco().getAgencia() + "/" + boleto.getBanco().getNumeroConvenio() + "-" + boleto.getBanco().getDigitoNumeroConvenio());
		relatorio.setReciboEspecie("REAL");
		// Receipt and slip both take the nosso número computed here, so they always carry the same
		// value and DV.
		relatorio.setReciboNossoNumero(montarNossoNumeroFormatado(boleto));
		relatorio.setReciboNumeroDocumento(boleto.getNumeroDocumento());
		relatorio.setReciboCpfCnpj(FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento()));
		relatorio.setReciboDataVencimento(FormatterHelper.parseDateToString(boleto.getDataVencimento()));
		relatorio.setReciboValorBoleto(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorBoleto())));
		relatorio.setReciboSacado(boleto.getSacado().getNome().replaceAll("&", AMP) 
									+ (boleto.getSacado().isCpf() ? " - CPF: " : " - CNPJ: ") + FormatterHelper.formatarCpfCnpj(boleto.getSacado().getDocumento()));
		relatorio.setReciboParcelaAtual(String.valueOf(boleto.getParcelaAtual()));
		relatorio.setReciboParcelaTotal(String.valueOf(boleto.getParcelaTotal()));
	        
		//Ficha de Compensação Sacado
	        relatorio.setFichaCompensacaoCodigoBanco(String.valueOf(boleto.getBanco().getCodigoBanco())+"-9");
		relatorio.setFichaCompensacaoLinhaDigitavel(boleto.getLinhaDigitavel());
		relatorio.setFichaCompensacaoDataVencimento(FormatterHelper.parseDateToString(boleto.getDataVencimento()));
		relatorio.setFichaCompensacaoDataDocumento(FormatterHelper.parseDateToString(boleto.getDataDocumento()));
		relatorio.setFichaCompensacaoDataProcessamento(FormatterHelper.parseDateToString(boleto.getDataProcessamento()));
		relatorio.setFichaCompensacaoLocalPagamento(boleto.getLocal());
		relatorio.setFichaCompensacaoCedente(boleto.getCedente().getNomeBeneficiario().replaceAll("&", AMP) + " - CNPJ: "+ FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento()));
		
		relatorio.setFichaCompensacaoAgenciaCodigoCedente(boleto.getBanco().getAgencia() + "/" + boleto.getBanco().getNumeroConvenio() + "-" + boleto.getBanco().getDigitoNumeroConvenio());
		relatorio.setFichaCompensacaoNumeroDocumento(boleto.getNumeroDocumento());
		relatorio.setFichaCompensacaoEspecieDocumento("DM");
		relatorio.setFichaCompensacaoAceite(boleto.isAceite() ? "S" : "N");
		relatorio.setFichaCompensacaoNossoNumero(montarNossoNumeroFormatado(boleto));
		// The carteira is shown as carteira-variation only when a non-empty variation exists,
		// otherwise as the carteira alone.
		if( boleto.getBanco().getVariacaoCarteira() != null && !boleto.getBanco().getVariacaoCarteira().equals("")) {
		    relatorio.setFichaCompensacaoCarteira(boleto.getBanco().getCarteira() + "-" + boleto.getBanco().getVariacaoCarteira());
		}else{
		    relatorio.setFichaCompensacaoCarteira(boleto.getBanco().getCarteira());    
		}
		relatorio.setFichaCompensacaoEspecie("REAL");
		
		relatorio.setFichaCompensacaoInstrucoes1(boleto.getInstrucoes1());
		relatorio.setFichaCompensacaoInstrucoes2(boleto.getInstrucoes2());
		relatorio.setFichaCompensacaoInstrucoes3(boleto.getInstrucoes3());
		relatorio.setFichaCompensacaoInstrucoes4(boleto.getInstrucoes4());
		relatorio.setFichaCompensacaoInstrucoes5(boleto.getInstrucoes5());
		relatorio.setFichaCompensacaoInstrucoes6(boleto.getInstrucoes6());
		relatorio.setFichaCompensacaoInstrucoes7(boleto.getInstrucoes7());
		relatorio.setFichaCompensacaoInstrucoes8(boleto.getInstrucoes8());
		relatorio.setFichaCompensacaoInstrucoes9(boleto.getInstrucoes9());
		
		relatorio.setFichaCompensacaoValorBoleto(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorBoleto())));
		// Optional amounts are written only when non-null and above zero. Otherwise the slip
		// leaves those fields as the new BoletoRelatorio holds them.
		if(boleto.getValorDescontos() != null 
					&& boleto.getValorDescontos().compareTo(BigDecimal.ZERO) > 0){
			relatorio.setFichaCompensacaoValorDescontos(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorDescontos())));		
		}
		
		if(boleto.getValorDeducoes() != null 
				&& boleto.getValorDeducoes().compareTo(BigDecimal.ZERO) > 0){
			relatorio.setFichaCompensacaoValorDeducoes(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorDeducoes())));		
		}
		
		if(boleto.getValorMulta() != null 
									&& boleto.getValorMulta().compareTo(BigDecimal.ZERO) > 0){
			relatorio.setFichaCompensacaoValorMulta(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorMulta())));
		}
		
		if(boleto.getValorAcrescimos() != null 
								&& boleto.getValorAcrescimos().compareTo(BigDecimal.ZERO) > 0){
			relatorio.setFichaCompensacaoValorAcrescimos(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorAcrescimos())));
		}
		
		relatorio.setFichaCompensacaoSacadoLinha1(boleto.getSacado().getNome().replaceAll("&", AMP) 
													+ (boleto.getSacado().isCpf() ? " - CPF: "  : " - CNPJ: ") 
													+ FormatterHelper.formatarCpfCnpj(boleto.getSacado().getDocumento()));
	        // The payer address is split over two lines: street, number and CEP, then district,
	        // city and UF.
	        relatorio.setFichaCompensacaoSacadoLinha2(boleto.getSacado().getEndereco().getLogradouro() + " nº " + boleto.getSacado().getEndereco().getNumero() + " CEP: " 
					 							+ (boleto.getSacado().getEndereco().getCep()));
	        relatorio.setFichaCompensacaoSacadoLinha3(boleto.getSacado().getEndereco().getBairro() + " - " + (boleto.getSacado().getEndereco().getCidade() + "/" 
	        		+ boleto.getSacado().getEndereco().getUf()));
		
	        // The slip receives the barcode digits exactly as stored on the Boleto; nothing in
	        // this method computes or checks them.
	        relatorio.setFichaCompensacaoCodigoDeBarras(boleto.getCodigoDeBarras());
	        
		return relatorio;
	}
}
