/*
 * Produces the company name, address and contact line from an Empresa, reading every value from it
 * when getLinha runs rather than when the object is built.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

public class Registro0005 extends Registro {

	private Empresa empresa;
		
	public Registro0005(Empresa empresa) {
		this.empresa = empresa;
	}
	
	public String getFantasia(){
		// Falls back to the trimmed razão social only when the trade name is null. An empty trade
		// name is still used as is.
		if (empresa.getNomeFantasia() == null) {
			return empresa.getRazaoSocial().trim();
		}
		return empresa.getNomeFantasia().trim();
	}
	
	public String getCep(){
		return empresa.getCep();
	}
	
	public String getEndereco(){
		return empresa.getEndereco();
	}
	
	public String getNumero(){
		return empresa.getNumero();
	}
	
	public String getComplemento(){
		return empresa.getComplemento();
	}
	
	public String getBairro(){
		return empresa.getBairro();
	}
	
	public String getFone(){
		return empresa.getTelefone();
	}
	
	public String getFax(){
		return empresa.getFax();
	}
	
	public String getEmail(){
		return empresa.getEmail();
	}
	
	@Override
	public String getLinha() {
		append(getRegistro());
		append(getFantasia());
		append(getCep());
		append(getEndereco());
		append(getNumero());
		append(getComplemento());
		append(getBairro());
		// Phone and fax are the only fields reshaped: each is padded to 11 characters with
		// preencherZero. All other values are appended unchanged.
		append(preencherZero(getFone(), 11));
		append(preencherZero(getFax(), 11));
		append(getEmail());
		
		return getLinhaResultado().toString();
	}

}
