/*
 * JPA entity storing an access key, an emission timestamp, a registration timestamp, the imported
 * XML text and an Empresa. The Empresa defaults to EmpresaHelper.getEmpresaLogada() when the
 * object is built. CadastroFacilLancadoRepository.findByChaveAcesso looks records up by the access
 * key.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.cadastrofacil;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class CadastroFacilLancado implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String chaveAcesso;

	/**
	 * TIMESTAMP keeps both date and time, unlike the DATE-only fields used for promotion periods.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataEmissao;

	@Temporal(TemporalType.TIMESTAMP)
	private Date datacadastro;

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * The whole XML text is held as one String, both in memory and in a single column.
	 */
	private String xmlImportado;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public Date getDatacadastro() {
		return datacadastro;
	}

	public void setDatacadastro(Date datacadastro) {
		this.datacadastro = datacadastro;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getXmlImportado() {
		return xmlImportado;
	}

	public void setXmlImportado(String xmlImportado) {
		this.xmlImportado = xmlImportado;
	}
}
