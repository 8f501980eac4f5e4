/*
 * Holds the carregamento and descarregamento locations as an embeddable value. Its columns live in
 * the table of whichever entity embeds it. Each side has a required 8-character CEP, optional
 * latitude and longitude strings of up to 6 characters, and a free-text address. The class has no
 * identity, equality or behaviour beyond its accessors.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;

import br.com.velvonor.ecf.aplicacao.annotations.Number;

@Embeddable
public class InformacaoLotacao implements Serializable {

	private static final long serialVersionUID = 3670752666570941509L;

	@Column(length = 10)
	@Number(message = "Valor inválido para o CEP")
	@Length(min = 8, max = 8, message = "CEP deve ter 8 digitos")
	@NotEmpty(message="Informe o CEP do local de carregamento")
	private String cepLocalCarregamento;
	
	@Column(length = 6)
	@Length(min = 2, max = 6, message = "Latitude do carregamento deve possuir 2-6 caracteres")
	private String latitudeLocalCarregamento;
	
	/**
	 * Validated as 2 to 6 characters. A value such as -12.5 (5 characters) passes, while -12.345
	 * (7 characters) fails and would also exceed the column length.
	 */
	@Column(length = 6)
	@Length(min = 2, max = 6, message = "Longitude do carregamento deve possuir 3-6 caracteres")
	private String longitudeLocalCarregamento;
	
	/**
	 * Follows the same rules as the carregamento CEP: required, and exactly 8 characters in a
	 * 10-character column.
	 */
	@Column(length = 10)
	@Number(message = "Valor inválido para o CEP")
	@Length(min = 8, max = 8, message = "CEP deve ter 8 digitos")
	@NotEmpty(message="Informe o CEP do local de descarregamento")
	private String cepLocalDescarregamento;
	
	@Column(length = 6)
	@Length(min = 2, max = 6, message = "Latitude do descarregamento deve possuir 2-6 caracteres")
	private String latitudeLocalDescarregamento;
	
	/**
	 * The minimum here is 3 characters, unlike the 2-character minimum on the other coordinates,
	 * so a 2-character value such as -9 fails.
	 */
	@Column(length = 6)
	@Length(min = 3, max = 6, message = "Longitude do descarregamento deve possuir 3-6 caracteres")
	private String longitudeLocalDescarregamento;
	
	/**
	 * Carries no length or presence rule, so the column takes the JPA default length of 255.
	 */
	@Column
	private String enderecoCarregamento;
	
	@Column
	private String enderecoDescarregamento;

	public String getCepLocalCarregamento() {
		return cepLocalCarregamento;
	}

	public void setCepLocalCarregamento(String cepLocalCarregamento) {
		this.cepLocalCarregamento = cepLocalCarregamento;
	}

	public String getLatitudeLocalCarregamento() {
		return latitudeLocalCarregamento;
	}

	public void setLatitudeLocalCarregamento(String latitudeLocalCarregamento) {
		this.latitudeLocalCarregamento = latitudeLocalCarregamento;
	}

	public String getLongitudeLocalCarregamento() {
		return longitudeLocalCarregamento;
	}

	public void setLongitudeLocalCarregamento(String longitudeLocalCarregamento) {
		this.longitudeLocalCarregamento = longitudeLocalCarregamento;
	}

	public String getCepLocalDescarregamento() {
		return cepLocalDescarregamento;
	}

	public void setCepLocalDescarregamento(String cepLocalDescarregamento) {
		this.cepLocalDescarregamento = cepLocalDescarregamento;
	}

	public String getLatitudeLocalDescarregamento() {
		return latitudeLocalDescarregamento;
	}

	public void setLatitudeLocalDescarregamento(String latitudeLocalDescarregamento) {
		this.latitudeLocalDescarregamento = latitudeLocalDescarregamento;
	}

	public String getLongitudeLocalDescarregamento() {
		return longitudeLocalDescarregamento;
	}

	public void setLongitudeLocalDescarregamento(String longitudeLocalDescarregamento) {
		this.longitudeLocalDescarregamento = longitudeLocalDescarregamento;
	}

	public String getEnderecoCarregamento() {
		return enderecoCarregamento;
	}

	public void setEnderecoCarregamento(String enderecoCarregamento) {
		this.enderecoCarregamento = enderecoCarregamento;
	}

	public String getEnderecoDescarregamento() {
		return enderecoDescarregamento;
	}

	public void setEnderecoDescarregamento(String enderecoDescarregamento) {
		this.enderecoDescarregamento = enderecoDescarregamento;
	}
	
}
