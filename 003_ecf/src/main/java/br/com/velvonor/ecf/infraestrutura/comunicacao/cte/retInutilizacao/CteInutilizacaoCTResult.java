/*
 * JAXB binding for the cteInutilizacaoCTResult root element, holding one TRetInutCTe reply.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retInutilizacao;

import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TRetInutCTe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An empty type name makes the type anonymous, tied to its root element; propOrder lists the
 * single field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "retInutCTe"
})
@XmlRootElement(name = "cteInutilizacaoCTResult")
public class CteInutilizacaoCTResult {

	// The blank namespace keeps this child unqualified despite the package default.
	@XmlElement(namespace = "", required = true)
	protected TRetInutCTe retInutCTe;

	public TRetInutCTe getRetInutCTe() {
		return retInutCTe;
	}

	public void setRetInutCTe(TRetInutCTe value) {
		this.retInutCTe = value;
	}

}
