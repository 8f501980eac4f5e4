/*
 * Builds one line of opening-record fields from an Empresa and from a purpose code, period dates,
 * profile and layout code supplied by the caller. The constructor only stores these values.
 * getLinha reads each field through its getter in a fixed order and appends it to the line kept by
 * the inherited Registro, then returns that line as text.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.util.Date;

public class Registro0000 extends Registro {

	private Empresa	empresa;
	private Date dataInicial;
	private Date dataFinal;
	private String finalidade;
	/**
	 * Starts at 1, and nothing in this class changes it, so every line ends with 1.
	 */
	private Integer tipoAtividade = 1;
	private String perfil;
	private String leiaute;
	
	public Registro0000(Empresa empresa, String finalidade, Date dataInicial, Date dataFinal, String perfil, String leiaute) {
		this.empresa = empresa;
		this.finalidade = finalidade;
		this.dataInicial = dataInicial;
		this.dataFinal = dataFinal;
		this.perfil = perfil;
		this.leiaute = leiaute;
	}
	
	public String getCodigoVersao() {
		return leiaute;
	}
	
	public String getCodigoFinalidade() {
		return finalidade;
	}
	
	public String getDataInicial() {
		// Both period dates go through the inherited formatarDiaMesAno exactly as stored, without
		// any null check here.
		return formatarDiaMesAno(dataInicial);
	}
	
	public String getDataFinal() {
		return formatarDiaMesAno(dataFinal);
	}
	
	public String getNome() {
		// Trimmed so that padding stored with the company name does not reach the field. A null
		// razão social throws NullPointerException.
		return empresa.getRazaoSocial().trim();
	}
	
	public String getCnpj() {
		return empresa.getCnpj();
	}

	public String getCpf() {
		// Always empty, because the company is identified by the CNPJ in the previous field.
		return "";
	}
	
	public String getUf() {
		return empresa.getMunicipio().getEstado().getSigla();
	}
	
	public String getIe() {
		return empresa.getInscricaoEstadual();
	}
	
	public String getCodigoMunicipio() {
		// The municipality code is the Municipio id as text, so a company without a municipality
		// throws here.
		return empresa.getMunicipio().getId().toString();
	}
	
	public String getInscricaoMunicipal() {
		return empresa.getInscricaoMunicipal();
	}
	
	public String getSuframa() {
		return "";
	}
	
	public String getPerfil() {
		return perfil;
	}

	public Integer getTipoAtividade() {
		return tipoAtividade;
	}
	
	@Override
	public String getLinha() {		
		append(getRegistro());
		append(getCodigoVersao());
		append(getCodigoFinalidade());
		append(getDataInicial());
		append(getDataFinal());
		append(getNome());
		append(getCnpj());
		append(getCpf());
		append(getUf());
		append(getIe());
		append(getCodigoMunicipio());
		append(getInscricaoMunicipal());
		append(getSuframa());
		append(getPerfil());
		append(getTipoAtividade());
		
		return getLinhaResultado().toString(); 
	}

}
