/*
 * Maps an ICMS CST code to the CSOSN record used instead when the logged-in company is under
 * Simples Nacional. Each constant holds the CST code and two replacement codes chosen by the
 * company's revenue parameter. findCSOSNConvertidoByCST finds the constant, checks the tax regime,
 * then loads the chosen record through CSTService.
 */
package br.com.velvonor.ecf.dominio.modelo.cst;

import br.com.velvonor.ecf.aplicacao.exceptions.CstConverterException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.CSTService;
import br.com.velvonor.ecf.aplicacao.services.RegimeTributarioService;

public enum ConversaoCstCsosnEnum {
	
	CST_00("00", "103","102"), 
	CST_10("10", "500","500"), 
	CST_20("20", "103","102"), 
	CST_30("30", "500","500"), 
	CST_40("40", "103","102"), 
	CST_41("41", "103","102"), 
	CST_50("50", "103","102"), 
	CST_51("51", "103","102"), 
	CST_60("60", "500","500"), 
	CST_70("70", "500","500"), 
	CST_90("90", "103","102");
	
	private String cst;
	private String csosnFaturamentoMenor;
	private String csosnFaturamentoMaior;
	
	/**
	 * Created once when the enum class loads and shared by all calls.
	 */
	private static CSTService cstService = new CSTService();
	private static RegimeTributarioService regimeEmpresaService = new RegimeTributarioService();
	
	private ConversaoCstCsosnEnum(String cst, String csosnFaturamentoMenor, String csosnFaturamentoMaior) {
		this.cst = cst;
		this.csosnFaturamentoMenor = csosnFaturamentoMenor;
		this.csosnFaturamentoMaior = csosnFaturamentoMaior;
	}
	
	public String getCst() {
		return cst;
	}

	public String getCsosnFaturamentoMenor() {
		return csosnFaturamentoMenor;
	}

	public String getCsosnFaturamentoMaior() {
		return csosnFaturamentoMaior;
	}
	
	/**
	 * Linear scan matching the CST's code to a constant; returns null when no constant has that
	 * code.
	 */
	private static ConversaoCstCsosnEnum getConversao(CST cst) {
		for(ConversaoCstCsosnEnum conversao : values()) {
			if(conversao.getCst().equals(cst.getCodigo())) {
				return conversao;
			}
		}
		return null;
	}
	
	/**
	 * Trace for CST "00" at a Simples Nacional company outside São Paulo: a false revenue flag
	 * gives "103", a true one gives "102". A null input returns null, and a code with no constant
	 * returns the input unchanged.
	 */
	public static CST findCSOSNConvertidoByCST(CST cst) throws CstConverterException {
		if (cst == null) {
			return null;
		}
		
		ConversaoCstCsosnEnum conversao = getConversao(cst);
		if (conversao == null) {
			return cst;
		}
		
		// For companies outside both Simples regimes, the record is reloaded by its own CST code
		// instead of being converted.
		if (!regimeEmpresaService.isEmpresaSimplesNacional() && !regimeEmpresaService.isEmpresaSimplesNacionalMEI()) {
			return cstService.findByCodigo(conversao.getCst(), "ICMS");
		}
		
		Boolean isFaturamentoSuperior360Mil = EmpresaHelper.getParametrosEmpresaLogada().getFaturamentoSuperior360Mil();
		// This check runs before the São Paulo test, so a São Paulo company without the parameter
		// also gets the exception.
		if(isFaturamentoSuperior360Mil == null){
			throw new CstConverterException("A empresa não possui parâmetro de Faturamento Anual.\n Verifique o parâmetro da empresa!");
		}
		
		// In São Paulo the second code is used regardless of the revenue flag; for "10" both codes
		// are "500" anyway.
		if(EmpresaHelper.getEstadoEmpresaLogada().isSaoPaulo()){
			return cstService.findByCodigo(conversao.getCsosnFaturamentoMaior(), "ICMS");
		}
		
		if(isFaturamentoSuperior360Mil){
			return cstService.findByCodigo(conversao.getCsosnFaturamentoMaior(), "ICMS");
		}
		else{
			return cstService.findByCodigo(conversao.getCsosnFaturamentoMenor(), "ICMS");
		}
	}
}
