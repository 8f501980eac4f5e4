/*
 * Builds the accountant line for the company of the logged-in user. The constructor fetches that
 * company's Contador through EmpresaHelper, so it must run where a logged company is available.
 * getLinha then cuts, pads and strips each field to a fixed width with inherited helpers before
 * appending it.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.dominio.modelo.contador.Contador;

import org.apache.commons.lang3.StringUtils;

public class Registro0100 extends Registro {
	
	private Contador contador;
	
	public Registro0100() {
		
		// The Contador is captured once here, so edits made to the company after construction do
		// not reach this line.
		contador = EmpresaHelper.getEmpresaLogada().getContador();
		
	}
	
	public String getNomeContabilista(){
		// normalizeSpace trims the name and collapses inner runs of whitespace, e.g. "  X   Y "
		// becomes "X Y".
		return StringUtils.normalizeSpace(contador.getNome());
	}
	
	public String getCpf(){
		return contador.getCpf();
	}
	
	public String getCrc(){
		return contador.getCrc();
	}
	
	public String getCnpj(){
		return contador.getCnpjEmpresa();
	}
	
	public String getCep(){
		return contador.getCep();
	}
	
	public String getEndereco(){
		return contador.getEndereco();
	}
	
	public String getNumero(){
		return contador.getNumero();
	}
	
	public String getComplemento(){
		return contador.getComplemento();
	}
	
	public String getBairro(){
		return contador.getBairro();
	}
	
	public String getFone(){
		return contador.getTelefone();
	}
	
	public String getFax(){
		return contador.getFax();
	}
	
	public String getEmail(){
		return contador.getEmail();
	}
	
	public Long getCodigoMunicipal(){
		return contador.getMunicipio().getId();
	}
	
	@Override
	public String getLinha() {
		
		append(getRegistro());
		// The name is limited to 100 characters; CRC to 15; address, complement and district to
		// 60. The cut is made before normalizarString runs.
		append(normalizarString(cortarInicioString(getNomeContabilista(), 100)));
		append(formatarCampoSemCaracteresEspeciais(cortarFinalPreencherZero(getCpf(), 11)));
	    append(formatarCampoSemCaracteresEspeciais(cortarInicioString(getCrc(), 15)));
	    append(formatarCampoSemCaracteresEspeciais(cortarFinalString(getCnpj(), 14)));
	    append(cortarFinalPreencherZero(getCep(), 8));
	    append(normalizarString(cortarInicioString(getEndereco(), 60)));
	    append(getNumero());
	    append(normalizarString(cortarInicioString(getComplemento(), 60)));
	    append(normalizarString(cortarInicioString(getBairro(), 60)));
	    // Only digits are kept from phone and fax through FormatterHelper.getNumbers, then each is
	    // fitted to 10 characters.
	    append(cortarFinalPreencherZero(FormatterHelper.getNumbers(getFone()), 10));
	    append(cortarFinalPreencherZero(FormatterHelper.getNumbers(getFax()), 10));	    
	    append(getEmail());
	    // The municipality id is fitted to 7 characters. A Contador whose municipality or id is
	    // null throws here.
	    append(cortarFinalPreencherZero(getCodigoMunicipal().toString(), 7));
		
		return getLinhaResultado().toString();
	}

}
